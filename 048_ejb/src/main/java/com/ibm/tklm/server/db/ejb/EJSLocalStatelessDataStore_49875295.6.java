package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Local view of the data store that routes every call through the inherited container. Each method
 * wraps the bean call between preInvoke and postInvoke under a fixed method index and returns the
 * bean's result. Each index must stay tied to the same bean method in both calls. The methods here
 * use 90 through 106, one per overload, so two overloads of one name never share an index.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{
    /**
     * Calls the bean under index 90. The two arguments are passed on unchanged and in the same
     * order.
     */
    public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit kser, Integer off)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // The support object is taken before the try so the finally block can always return it.
        // Every path below ends with this same object going back through putEJSDeployedSupport.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container reports that JACC needs the arguments. In that case
        // preInvoke receives null and no array is built.
        Object[] args = null;
        // Starts as null. If an unchecked failure is caught below and nothing rethrows it, the
        // caller receives this null instead of a collection.
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Slot order must match the parameter order, because this array is all the
                // container sees of the call's arguments.
                args = new Object[2];
                args[0] = kser;
                args[1] = off;
            }
            // preInvoke and postInvoke must carry the same index. Changing one without the other
            // ties the closing step to a different method.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 90, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceAuditMeta(kser, off);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // postInvoke runs on every path, including after the checked exception is rethrown. A
            // RemoteException from it is recorded the same way as one from the bean call.
            try { container.postInvoke(this, 90, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Calls the bean under index 91 with the single template argument. The wrapping and exception
     * handling match the method above.
     */
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = tmpl;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 91, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 91, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 92. offset and limit are boxed into Integer objects only for the JACC argument array,
     * while the bean receives the primitives.
     */
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = tmpl;
                // new Integer and new Boolean create a distinct object on each call, so anything
                // comparing these slots must use equals, not identity.
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 92, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 92, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 93, seven arguments. The int and boolean parameters are boxed for the argument array.
     * countHolder goes into slot 6 as the same reference the bean receives, so the array and the
     * bean see one object.
     */
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType tmpl, int offset, int limit, String matchcriteria, java.util.Map sortKeys, boolean filterflag, com.ibm.tklm.server.api.rest.CountHolder countHolder)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[7];
                args[0] = tmpl;
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
                args[3] = matchcriteria;
                args[4] = sortKeys;
                args[5] = new Boolean(filterflag);
                args[6] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 93, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDeviceTypeByTemplate(tmpl, offset, limit, matchcriteria, sortKeys, filterflag, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 93, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 94, single device argument.
     */
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = kmember;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 94, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 94, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 95. grpIds is stored in slot 1 as the same array reference the bean receives, not a
     * copy.
     */
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = kmember;
                args[1] = grpIds;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 95, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 95, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 96. Group ids sit at slot 1, with offset and limit boxed at slots 2 and 3.
     */
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[4];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 96, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 96, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 97, eight arguments. includeMode is boxed at slot 6 and count is placed at slot 7,
     * matching the parameter order.
     */
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder count)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[8];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
                args[4] = matchCriteria;
                args[5] = sortKeys;
                args[6] = new Boolean(includeMode);
                args[7] = count;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 97, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 97, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 98, nine arguments. skipenronerror is boxed into the last slot, 8, after count,
     * following the parameter list.
     */
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice kmember, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder count, boolean skipenronerror)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[9];
                args[0] = kmember;
                args[1] = grpIds;
                args[2] = new Integer(offset);
                args[3] = new Integer(limit);
                args[4] = matchCriteria;
                args[5] = sortKeys;
                args[6] = new Boolean(includeMode);
                args[7] = count;
                args[8] = new Boolean(skipenronerror);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 98, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchDevicesMeta(kmember, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, count, skipenronerror);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 98, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 99. expandgrps is boxed into slot 1 for the argument array, and the bean receives the
     * primitive.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 99, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 99, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 100. grpIds follows expandgrps at slot 2, the same order as the parameters.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 100, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 100, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 101, five arguments. offset and limit take slots 3 and 4 after the group id array.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[5];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
                args[3] = new Integer(offset);
                args[4] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 101, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 101, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 102, nine arguments. The boolean parameters take slots 1 and 7, and chObj is last at
     * slot 8.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup grpTmplt, boolean expandgrps, String[] grpIds, int offset, int limit, String matchCriteria, java.util.Map sortKeys, boolean includeMode, com.ibm.tklm.server.api.rest.CountHolder chObj)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[9];
                args[0] = grpTmplt;
                args[1] = new Boolean(expandgrps);
                args[2] = grpIds;
                args[3] = new Integer(offset);
                args[4] = new Integer(limit);
                args[5] = matchCriteria;
                args[6] = sortKeys;
                args[7] = new Boolean(includeMode);
                args[8] = chObj;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 102, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchGroups(grpTmplt, expandgrps, grpIds, offset, limit, matchCriteria, sortKeys, includeMode, chObj);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 102, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 103. Both strings are passed through, and size is boxed at slot 2.
     */
    public java.util.Collection searchKeysInKeyStore(String keyAlias, String aliasValue, int size)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = keyAlias;
                args[1] = aliasValue;
                args[2] = new Integer(size);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 103, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysInKeyStore(keyAlias, aliasValue, size);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 103, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 104, single key argument.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey kmember)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = kmember;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 104, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(kmember);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 104, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 105. offset and limit are boxed at slots 1 and 2 after the key.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey key, int offset, int limit)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key;
                args[1] = new Integer(offset);
                args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 105, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(key, offset, limit);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 105, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

    /**
     * Index 106. deviceids is stored in slot 1 as the same array reference the bean receives.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey key, String[] deviceids)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        java.util.Collection _EJS_result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = key;
                args[1] = deviceids;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 106, s, args);
            _EJS_result = (java.util.Collection)beanRef.searchKeysMeta(key, deviceids);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _EJS_ex) {
            s.setCheckedException(_EJS_ex);
            throw _EJS_ex; }
          catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
          catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try { container.postInvoke(this, 106, s); }
            catch (java.rmi.RemoteException _EJS_ex) {
            s.setUncheckedLocalException(_EJS_ex); }
            finally {
                container.putEJSDeployedSupport(s);
        } }
        return _EJS_result;
    }

}
