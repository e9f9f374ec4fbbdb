package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.util.Collection;
import java.util.Map;

// Generated EJB local wrapper: the local delegating methods that search certificates,
// clients, key-cert relations and device audits, each forwarding the call to the bean
// through the container.
public class EJSLocalStatelessDataStore_49875295
                extends EJSLocalWrapper
                implements DataStoreLocal
{
    //---------------------------------------------------------------------
    //  Implementation of interface methods
    //---------------------------------------------------------------------

    public Collection searchCertificatesMeta(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit)
        throws TklmDataStoreException
    {
        // Each call takes its own support object from the container. That object carries any
        // exception recorded by the catch blocks into postInvoke, and it is returned in the
        // innermost finally.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // Arguments are packed only when the container reports that JACC needs them, with the
            // ints boxed. Otherwise preInvoke receives null.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit) } : callParms;

            // preInvoke takes the method index and returns the bean instance to call. The index is
            // the only thing that tells this overload apart from the one using 74. Each method
            // keeps its own number in both preInvoke and postInvoke.
            _EJS_result = ((DataStoreBean)container.preInvoke(this, 73, s, callParms)).searchCertificatesMeta(alias, requiredAttribute, i_offset, i_limit);
        }
        catch (TklmDataStoreException e)
        {
            // The application exception is recorded as checked before it is rethrown unchanged.
            // This lets postInvoke see the outcome while the caller still receives the original
            // TklmDataStoreException.
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            // A RemoteException from preInvoke or from the bean is recorded on the support object
            // and not rethrown here. Control falls through to the finally block. If postInvoke
            // then raises nothing, the method returns null, because _EJS_result was never
            // assigned.
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            // Any other Throwable, including a runtime error from the bean, is handled the same
            // way. It is recorded as an unchecked local exception, and the support object carrying
            // it is handed to postInvoke.
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // This runs after every outcome: a normal return, the checked exception, or a
                // recorded failure. It must use the same method index, 73, that was given to
                // preInvoke.
                container.postInvoke(this, 73, s);
            }
            catch (java.rmi.RemoteException e)
            {
               // A failure while ending the call is recorded but not rethrown. An exception
               // already leaving the try block therefore keeps propagating and is not replaced by
               // this one.
               s.setUncheckedLocalException(e);
            }
            finally
            {
                // This sits in the innermost finally so the support object is always handed back
                // to the container, even if postInvoke throws something other than a
                // RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * This is the paged, sorted overload with extended attributes. o_total is forwarded by
     * reference in both the argument array and the bean call, so any change the bean makes to that
     * object is visible to the caller.
     */
    public Collection searchCertificatesMeta(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // The array order matches the bean call's parameter order, with the int and boolean
            // arguments boxed.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 74, s, callParms)).searchCertificatesMeta(alias, requiredAttribute, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                // This index must stay equal to the 74 passed to preInvoke above.
                container.postInvoke(this, 74, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        // null unless the bean call completed. A recorded unchecked failure does not stop this
        // line from being reached if postInvoke does not throw.
        return _EJS_result;
    }

    /**
     * This single-filter overload uses method index 75 in both preInvoke and postInvoke.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 75, s, callParms)).searchCertificatesMetaWithPrivateKey(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 75, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * This overload adds the requiredAttribute array, which is forwarded as the same reference,
     * and uses method index 76.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 76, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 76, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * This is the paged form of the overload above and uses method index 77. Offset comes before
     * limit here.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit) } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 77, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute, i_offset, i_limit);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 77, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * This takes the same argument list as the full searchCertificatesMeta overload but uses
     * method index 78. o_total is again passed by reference.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate alias, java.lang.String[] requiredAttribute, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 78, s, callParms)).searchCertificatesMetaWithPrivateKey(alias, requiredAttribute, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 78, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * The key store name, last alias and maximum count are forwarded unchanged under method index
     * 79. Any paging rule based on lastCertAlias is applied in the bean.
     */
    public Collection searchCertsInKeyStore(String keyStoreName, String lastCertAlias, int maxNumberOfCerts)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyStoreName, lastCertAlias, new Integer( maxNumberOfCerts) } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 79, s, callParms)).searchCertsInKeyStore(keyStoreName, lastCertAlias, maxNumberOfCerts);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 79, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * This is the same as the three-argument form plus the keyFilters array, which goes to the
     * bean as the same reference, under method index 80.
     */
    public Collection searchCertsInKeyStore(String keyStoreName, String lastCertAlias, int maxNumberOfCerts, String[] keyFilters)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyStoreName, lastCertAlias, new Integer( maxNumberOfCerts), keyFilters } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 80, s, callParms)).searchCertsInKeyStore(keyStoreName, lastCertAlias, maxNumberOfCerts, keyFilters);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 80, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * A single client filter is forwarded under method index 81.
     */
    public Collection searchClient(KLMClient client)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ client } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 81, s, callParms)).searchClient(client);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 81, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * A single filter is forwarded under method index 82.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 82, s, callParms)).searchClientCertificatesMeta(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 82, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Unlike the full certificate overloads, this one has no requiredAttribute, so the packed
     * array holds seven entries in bean-call order. It uses method index 83.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate alias, int i_offset, int i_limit, String sortMembers, Map extendedSearchAttributes, boolean b_includeDeleted, CountHolder o_total)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // The boolean and int arguments are boxed here only for the JACC array. The bean
            // receives the primitives directly.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, new Integer( i_offset), new Integer( i_limit), sortMembers, extendedSearchAttributes, new Boolean( b_includeDeleted), o_total } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 83, s, callParms)).searchClientCertificatesMeta(alias, i_offset, i_limit, sortMembers, extendedSearchAttributes, b_includeDeleted, o_total);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 83, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * The filter and requiredAttribute array are forwarded under method index 84.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate alias, java.lang.String[] requiredAttribute)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias, requiredAttribute } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 84, s, callParms)).searchClientCertificatesMeta(alias, requiredAttribute);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 84, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * A relation filter is forwarded under method index 85.
     */
    public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 85, s, callParms)).searchClientKeyCertRelation(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 85, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * The client string is forwarded unchanged under method index 86.
     */
    public Collection searchClientKeyCertRelationByClient(String client)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ client } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 86, s, callParms)).searchClientKeyCertRelationByClient(client);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 86, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * The keyCert string is forwarded unchanged under method index 87.
     */
    public Collection searchClientKeyCertRelationByKeyCert(String keyCert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ keyCert } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 87, s, callParms)).searchClientKeyCertRelationByKeyCert(keyCert);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 87, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * A single audit filter is forwarded under method index 88.
     */
    public Collection searchDeviceAuditMeta(KLMDeviceAudit alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ alias } : callParms;

            _EJS_result = ((DataStoreBean)container.preInvoke(this, 88, s, callParms)).searchDeviceAuditMeta(alias);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 88, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Unlike the other paged searches in this class, this overload takes the limit before the
     * offset. The packed argument array and the bean call keep that order. Both values are plain
     * ints, so a caller who swaps them gets no error; the swapped values are simply passed on.
     */
    public Collection searchDeviceAuditMeta(KLMDeviceAudit filter, int i_limit, int i_offset)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] callParms = null;

        Collection _EJS_result = null;

        try
        {
            // The boxed values follow the limit-then-offset order of this method's parameters.
            callParms = container.doesJaccNeedsEJBArguments( this ) ? new Object[]{ filter, new Integer( i_limit), new Integer( i_offset) } : callParms;

            // Method index 89. The bean call passes i_limit before i_offset, matching this
            // overload's signature rather than the offset-first order used elsewhere.
            _EJS_result = ((DataStoreBean)container.preInvoke(this, 89, s, callParms)).searchDeviceAuditMeta(filter, i_limit, i_offset);
        }
        catch (TklmDataStoreException e)
        {
            s.setCheckedException(e);
            throw e;
        }
        catch (java.rmi.RemoteException e)
        {
            s.setUncheckedLocalException(e);
        }
        catch (Throwable e)
        {
            s.setUncheckedLocalException(e);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 89, s);
            }
            catch (java.rmi.RemoteException e)
            {
               s.setUncheckedLocalException(e);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

}
