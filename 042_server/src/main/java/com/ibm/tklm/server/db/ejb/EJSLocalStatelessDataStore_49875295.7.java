package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Local view of DataStoreBean. Every DataStoreLocal method brackets exactly one call on the bean
 * between container.preInvoke and container.postInvoke, using an EJSDeployedSupport taken for that
 * call alone. A new method has to repeat the whole pattern, with an id that no other method here
 * uses.
 */
public class EJSLocalStatelessDataStore_49875295
                extends EJSLocalWrapper
                implements DataStoreLocal
{
    public java.util.Collection lookupMachines(java.lang.String vol, java.lang.String extentIndex, int codeSet)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // s holds the state of this one call. It is taken on entry and handed back in the
        // innermost finally.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             // The argument array is built only when the container asks for it. Otherwise
             // preInvoke receives null.
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Entries follow parameter order, and primitives are boxed. For example, codeSet
                 // 5 becomes Integer 5 at index 2. The array length must equal the parameter
                 // count.
                 _jacc_objectArray = new Object[3]; _jacc_objectArray[0] = (Object)vol; _jacc_objectArray[1] = (Object)extentIndex; _jacc_objectArray[2] = (Object) (new Integer(codeSet)); 
             }
            // preInvoke and postInvoke both receive 111, and the two must always carry the same
            // id. Each method here has its own id, 111 to 127, one per overload. Reusing or
            // swapping an id would make the container treat the call as a different method. If
            // preInvoke throws, beanRef is never assigned and the bean method is not called, but
            // the finally block still runs postInvoke.
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 111, s, _jacc_objectArray);
            // The bean's result is passed back as the same reference, with no check for null or
            // empty.
            __r = beanRef.lookupMachines(vol, extentIndex, codeSet);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // Only the declared checked exception is rethrown straight from the try path. It is
            // recorded on s first, so that postInvoke sees how the call ended.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // RemoteException gets the same handling as any Throwable. This catch and the
            // checked-exception catch must stay ahead of the Throwable catch, or Java rejects them
            // as unreachable.
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Any other failure from preInvoke or the bean, including runtime exceptions and
            // errors, is recorded on s and not rethrown by this block. If control then reaches the
            // return, __r is still null.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                // This runs on every path, including after the checked exception is rethrown, so
                // the bracket opened by preInvoke is always closed.
                container.postInvoke(this, 111, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke is recorded, not thrown. If this catch
                // completes normally while the checked exception is already propagating, that
                // checked exception still leaves the method.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This nested finally hands the support object back even if postInvoke throws
                // something other than RemoteException. After this call, s belongs to the
                // container again and must not be touched.
                container.putEJSDeployedSupport(s);
            }

        }
        // This is the bean's result, or null when a failure was recorded on s and no exception
        // left the method.
        return __r;
    }

    /**
     * Same bracket as above under id 112, for a method without parameters.
     */
    public java.util.Collection searchAllDevices()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // With no parameters, the container still gets a zero-length array, not null,
                 // when it asks for arguments.
                 _jacc_objectArray = new Object[0]; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 112, s, _jacc_objectArray);
            __r = beanRef.searchAllDevices();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 112, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * Same bracket under id 113. params is handed to the bean as the same reference.
     */
    public java.util.Collection searchCertificatesByFilter(com.ibm.tklm.common.vobjects.TklmSearchParameters params)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)params; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 113, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesByFilter(params);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 113, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * The searchCertificatesMeta overloads use ids 114 to 117 in order of increasing parameter
     * count.
     */
    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 114, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMeta(searchCriteria);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 114, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[2]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 115, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMeta(searchCriteria, certAttrs);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 115, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs, int start, int count)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // start and count are boxed at indexes 2 and 3 after the criteria and attribute
                 // list.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; _jacc_objectArray[2] = (Object) (new Integer(start)); _jacc_objectArray[3] = (Object) (new Integer(count)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 116, s, _jacc_objectArray);
            // start and count are forwarded as given. The wrapper does no range or negative check
            // on them.
            __r = beanRef.searchCertificatesMeta(searchCriteria, certAttrs, start, count);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 116, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * Id 117. The eight arguments are forwarded in declaration order.
     */
    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] outputCertAttrs, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // searchType and conditionType are boxed as Integer and extendOP as Boolean.
                 // countHolder goes in as the same reference that the bean receives.
                 _jacc_objectArray = new Object[8]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)outputCertAttrs; _jacc_objectArray[2] = (Object) (new Integer(searchType)); _jacc_objectArray[3] = (Object) (new Integer(conditionType)); _jacc_objectArray[4] = (Object)boolOP; _jacc_objectArray[5] = (Object)multiFieldsInfo; _jacc_objectArray[6] = (Object) (new Boolean(extendOP)); _jacc_objectArray[7] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 117, s, _jacc_objectArray);
            // countHolder is passed through unread. Any value the bean places in it is visible to
            // the caller only because the reference is shared.
            __r = beanRef.searchCertificatesMeta(searchCriteria, outputCertAttrs, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 117, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * The WithPrivateKey overloads mirror the searchCertificatesMeta parameter lists but have
     * their own ids, 118 to 121. Reusing an id from the other family would pair them wrongly with
     * the container.
     */
    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 118, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 118, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[2]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 119, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, certAttrs);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 119, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] certAttrs, int start, int count)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Same layout as the searchCertificatesMeta paging overload: criteria,
                 // attributes, boxed start, boxed count.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)certAttrs; _jacc_objectArray[2] = (Object) (new Integer(start)); _jacc_objectArray[3] = (Object) (new Integer(count)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 120, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, certAttrs, start, count);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 120, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate searchCriteria, java.lang.String[] outputCertAttrs, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // The index layout matches the eight-argument searchCertificatesMeta overload, so
                 // both can be read the same way.
                 _jacc_objectArray = new Object[8]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object)outputCertAttrs; _jacc_objectArray[2] = (Object) (new Integer(searchType)); _jacc_objectArray[3] = (Object) (new Integer(conditionType)); _jacc_objectArray[4] = (Object)boolOP; _jacc_objectArray[5] = (Object)multiFieldsInfo; _jacc_objectArray[6] = (Object) (new Boolean(extendOP)); _jacc_objectArray[7] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 121, s, _jacc_objectArray);
            __r = beanRef.searchCertificatesMetaWithPrivateKey(searchCriteria, outputCertAttrs, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 121, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * The searchCertsInKeyStore overloads use ids 122 and 123. The second adds an attribute list.
     */
    public java.util.Collection searchCertsInKeyStore(java.lang.String vaultSlot, java.lang.String alias, int status)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // status is boxed at index 2, after vaultSlot and alias.
                 _jacc_objectArray = new Object[3]; _jacc_objectArray[0] = (Object)vaultSlot; _jacc_objectArray[1] = (Object)alias; _jacc_objectArray[2] = (Object) (new Integer(status)); 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 122, s, _jacc_objectArray);
            __r = beanRef.searchCertsInKeyStore(vaultSlot, alias, status);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 122, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchCertsInKeyStore(java.lang.String vaultSlot, java.lang.String alias, int status, java.lang.String[] attributes)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // attributes takes index 3, after the boxed status, matching the parameter order.
                 _jacc_objectArray = new Object[4]; _jacc_objectArray[0] = (Object)vaultSlot; _jacc_objectArray[1] = (Object)alias; _jacc_objectArray[2] = (Object) (new Integer(status)); _jacc_objectArray[3] = (Object)attributes; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 123, s, _jacc_objectArray);
            __r = beanRef.searchCertsInKeyStore(vaultSlot, alias, status, attributes);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 123, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * The searchClient overloads differ only in parameter type, KLMClient here and
     * KMTObjectToClient below. They use ids 124 and 125 so the container can tell them apart.
     */
    public java.util.Collection searchClient(com.ibm.tklm.common.vobjects.KLMClient klmClient)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)klmClient; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 124, s, _jacc_objectArray);
            __r = beanRef.searchClient(klmClient);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 124, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * Id 125. The parameter name matches the other overload, but the type differs.
     */
    public java.util.Collection searchClient(com.ibm.tklm.common.vobjects.KMTObjectToClient klmClient)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)klmClient; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 125, s, _jacc_objectArray);
            __r = beanRef.searchClient(klmClient);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 125, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    /**
     * The searchClientCertificatesMeta overloads use ids 126 and 127.
     */
    public java.util.Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate searchCriteria)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 _jacc_objectArray = new Object[1]; _jacc_objectArray[0] = (Object)searchCriteria; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 126, s, _jacc_objectArray);
            __r = beanRef.searchClientCertificatesMeta(searchCriteria);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 126, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }

    public java.util.Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate searchCriteria, int searchType, int conditionType, java.lang.String boolOP, java.util.Map multiFieldsInfo, boolean extendOP, com.ibm.tklm.server.api.rest.CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.lang.Object[] _jacc_objectArray = null;
        java.util.Collection __r = null;
        try
        {
             if (container.doesJaccNeedsEJBArguments(this)) {
                 // Seven entries. There is no output attribute list, so every index after
                 // searchCriteria is one lower than in the eight-argument searchCertificatesMeta
                 // overloads. For example, searchType sits at index 1 here instead of 2.
                 _jacc_objectArray = new Object[7]; _jacc_objectArray[0] = (Object)searchCriteria; _jacc_objectArray[1] = (Object) (new Integer(searchType)); _jacc_objectArray[2] = (Object) (new Integer(conditionType)); _jacc_objectArray[3] = (Object)boolOP; _jacc_objectArray[4] = (Object)multiFieldsInfo; _jacc_objectArray[5] = (Object) (new Boolean(extendOP)); _jacc_objectArray[6] = (Object)countHolder; 
             }
            DataStoreBean beanRef = (DataStoreBean)container.preInvoke(this, 127, s, _jacc_objectArray);
            // countHolder is again shared with the bean and not read by this wrapper.
            __r = beanRef.searchClientCertificatesMeta(searchCriteria, searchType, conditionType, boolOP, multiFieldsInfo, extendOP, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try {
                container.postInvoke(this, 127, s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }

        }
        return __r;
    }



}
