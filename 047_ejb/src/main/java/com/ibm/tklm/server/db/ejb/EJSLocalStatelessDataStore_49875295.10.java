package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.util.Collection;

/**
 * Local business view of the data store. Each method routes one DataStoreLocal call through the
 * inherited container to a DataStoreBean instance. Each method has its own numeric method id,
 * which must be the same in preInvoke and postInvoke within that method and must differ between
 * methods.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal
{
    
    /**
     * Searches certificate metadata with private keys. The arguments pass through to the bean
     * unchanged. The int and boolean arguments are boxed only when the authorization check needs
     * them as objects.
     */
    public Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate arg0,
                                                           java.lang.String[] arg1, int arg2, int arg3,
                                                           java.lang.String arg4, java.util.Map arg5, boolean arg6,
                                                           com.ibm.tklm.server.api.rest.CountHolder arg7)
        throws TklmDataStoreException
    {
        // Per-call support state comes from the container first. preInvoke, the catch blocks and
        // postInvoke all record into it, and it is handed back only in the innermost finally.
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        // Left null unless the authorization check asks for the arguments. preInvoke then receives
        // null instead of an array.
        java.lang.Object[] args = null;
        // Stays null until the bean call returns, so a path that skips the bean call returns null.
        java.util.Collection result0 = null;
        try
        {
            // The argument array is built only when the container says JACC needs the EJB
            // arguments, so calls that need no check avoid the allocation.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The length must equal the method's parameter count, eight here, indexed 0 to 7
                // in declaration order.
                args = new java.lang.Object[8];
                // An Object[] cannot hold primitives, so each int is boxed. For example, arg2 = 5
                // is stored as Integer 5 at index 2, and the boolean at index 6 becomes a Boolean.
                args[0] = arg0; args[1] = arg1; args[2] = new Integer
                (arg2); args[3] = new Integer(arg3); args[4] = arg4;
                args[5] = arg5; args[6] = new Boolean(arg6); args[7] = arg7;
                
            }
            // preInvoke must run before any bean code. The object it returns is the bean instance
            // for this call, cast to DataStoreBean. Id 165 identifies this overload.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,165, s, args);
            // The bean gets the original primitives, not the boxed copies kept for the
            // authorization check.
            result0 = dataStoreBean.searchCertificatesMetaWithPrivateKey
            (arg0,arg1,arg2,arg3,arg4,arg5,arg6,arg7);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared checked exception is recorded on s as checked and then rethrown
            // unchanged, so callers still catch TklmDataStoreException.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            // RemoteException is not declared on this local method, so it is recorded on s as an
            // unchecked local exception rather than rethrown here.
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            // Any other failure, including runtime exceptions and errors, is recorded the same way
            // as an unchecked local exception.
            s.setUncheckedLocalException(th);
        }
        finally
        {
            // postInvoke sits in finally so it runs on every path, normal or exceptional, after
            // preInvoke was attempted.
            try
            {
                // Uses the same id, 165, that preInvoke used, so the container closes the matching
                // invocation.
                container.postInvoke(this,165, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                // Nested finally, so s is returned to the container even when postInvoke throws. s
                // must not be touched after this line.
                container.putEJSDeployedSupport(s);
            }
        }
        // Holds the bean's result on a normal return.
        return result0;
    }
    
    /**
     * Keystore certificate search with three parameters. Id 166 keeps it apart from the
     * four-parameter overload below.
     */
    public Collection searchCertsInKeyStore(java.lang.String arg0, java.lang.String
                                                arg1, int arg2)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            // As above, the array is built only when the authorization check needs the arguments.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[3];
                args[0] = arg0; args[1] = arg1; args[2] = new Integer
                (arg2);
            }
            // Id 166 here and in postInvoke. Changing one without the other would leave the
            // container with mismatched invocations.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,166, s, args);
            result0 = dataStoreBean.searchCertsInKeyStore(arg0,arg1,arg2);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,166, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Overload with an extra String[] argument. It takes id 167 so the container can tell it apart
     * from the three-parameter version.
     */
    public Collection searchCertsInKeyStore(java.lang.String arg0, java.lang.String
                                                arg1, int arg2,
                                            java.lang.String[] arg3)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Four slots. The String[] at index 3 is stored as the array reference, while the
                // int at index 2 is boxed.
                args = new java.lang.Object[4];
                args[0] = arg0; args[1] = arg1; args[2] = new Integer
                (arg2); args[3] = arg3;
            }
            // Id 167 must match the postInvoke call in this method.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,167, s, args);
            result0 = dataStoreBean.searchCertsInKeyStore(arg0,arg1,arg2,arg3);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,167, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Client search by a KLMClient template. It shares its name with the KMTObjectToClient
     * overload and is told apart by id 168.
     */
    public Collection searchClient(com.ibm.tklm.common.vobjects.KLMClient arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            // Id 168, paired with the postInvoke below.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,168, s, args);
            result0 = dataStoreBean.searchClient(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,168, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Client search by a KMTObjectToClient. It uses id 169, distinct from the KLMClient overload.
     */
    public Collection searchClient(com.ibm.tklm.common.vobjects.KMTObjectToClient
                                       arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            // Id 169, paired with the postInvoke below.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,169, s, args);
            result0 = dataStoreBean.searchClient(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,169, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Client certificate metadata search with a single template argument. Id 170.
     */
    public Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate
                                                       arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,170, s, args);
            result0 = dataStoreBean.searchClientCertificatesMeta(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,170, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Client certificate metadata search with paging-style ints, a String, a Map, a boolean and a
     * CountHolder. Id 171.
     */
    public Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate
                                                       arg0, int arg1, int arg2,
                                                   java.lang.String arg3,
                                                   java.util.Map arg4,
                                                   boolean arg5,
                                                   com.ibm.tklm.server.api.rest.CountHolder
                                                       arg6)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Seven slots in parameter order. The ints at indices 1 and 2 and the boolean at
                // index 5 are boxed, and the other values are stored as given.
                args = new java.lang.Object[7];
                args[0] = arg0; args[1] = new Integer(arg1); args[2] = new Integer
                (arg2); args[3] = arg3; args[4] = arg4; args[5] = new Boolean
                (arg5); args[6] = arg6;
            }
            // Id 171 must match the postInvoke call in this method.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,171, s, args);
            result0 = dataStoreBean.searchClientCertificatesMeta(arg0,arg1,arg2,arg3,arg4,arg5,arg6);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,171, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Client certificate metadata search taking a String[] as well. Id 172.
     */
    public Collection searchClientCertificatesMeta(com.ibm.tklm.common.vobjects.KLMClientCertificate
                                                       arg0,
                                                   java.lang.String[] arg1)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Two object arguments, so nothing needs boxing.
                args = new java.lang.Object[2];
                args[0] = arg0; args[1] = arg1;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,172, s, args);
            result0 = dataStoreBean.searchClientCertificatesMeta(arg0,arg1);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,172, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Search by a KLMClientKeyCertRelation template. Id 173.
     */
    public Collection searchClientKeyCertRelation(com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation
                                                      arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,173, s, args);
            result0 = dataStoreBean.searchClientKeyCertRelation(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,173, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Relation search keyed by a client String. Id 174.
     */
    public Collection searchClientKeyCertRelationByClient(java.lang.String arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,174, s, args);
            result0 = dataStoreBean.searchClientKeyCertRelationByClient(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,174, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Relation search keyed by a key or certificate String. Id 175.
     */
    public Collection searchClientKeyCertRelationByKeyCert(java.lang.String arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,175, s, args);
            result0 = dataStoreBean.searchClientKeyCertRelationByKeyCert(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,175, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device audit metadata search by template only. Id 176.
     */
    public Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit
                                                arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,176, s, args);
            result0 = dataStoreBean.searchDeviceAuditMeta(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,176, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device audit search with two int arguments, which are boxed only for the authorization
     * check. Id 177.
     */
    public Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit
                                                arg0, int arg1, int arg2)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[3];
                args[0] = arg0; args[1] = new Integer(arg1); args[2] = new
                Integer(arg2);
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,177, s, args);
            result0 = dataStoreBean.searchDeviceAuditMeta(arg0,arg1,arg2);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,177, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device audit search whose second argument is already an Integer object, so it is stored
     * without boxing and may be null. Id 178.
     */
    public Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit
                                                arg0, java.lang.Integer arg1)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[2];
                // arg1 goes in as the same reference the caller passed.
                args[0] = arg0; args[1] = arg1;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,178, s, args);
            result0 = dataStoreBean.searchDeviceAuditMeta(arg0,arg1);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,178, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device type search by template only. Id 179.
     */
    public Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType
                                                     arg0)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[1];
                args[0] = arg0;
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,179, s, args);
            result0 = dataStoreBean.searchDeviceTypeByTemplate(arg0);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,179, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device type search with two ints. Id 180.
     */
    public Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType
                                                     arg0, int arg1, int arg2)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new java.lang.Object[3];
                args[0] = arg0; args[1] = new Integer(arg1); args[2] = new
                Integer(arg2);
            }
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,180, s, args);
            result0 = dataStoreBean.searchDeviceTypeByTemplate(arg0,arg1,arg2);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,180, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
    /**
     * Device type search with the full argument set, matching the seven-parameter client
     * certificate search in shape. Id 181.
     */
    public Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType
                                                     arg0, int arg1, int arg2,
                                                 java.lang.String arg3,
                                                 java.util.Map arg4,
                                                 boolean arg5,
                                                 com.ibm.tklm.server.api.rest.CountHolder
                                                     arg6)
        throws TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = (com.ibm.ejs.container.EJSDeployedSupport)
            container.getEJSDeployedSupport(this);
        java.lang.Object[] args = null;
        java.util.Collection result0 = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Seven slots. The ints at indices 1 and 2 and the boolean at index 5 are boxed.
                args = new java.lang.Object[7];
                args[0] = arg0; args[1] = new Integer(arg1); args[2] = new
                Integer(arg2); args[3] = arg3; args[4] = arg4; args[5] = new
                Boolean(arg5); args[6] = arg6;
            }
            // Id 181 must match the postInvoke call in this method.
            DataStoreBean dataStoreBean = (DataStoreBean)
                container.preInvoke(this,181, s, args);
            result0 = dataStoreBean.searchDeviceTypeByTemplate(arg0,arg1,arg2,arg3,arg4,arg5,arg6);
        }
         catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException re)
        {
            s.setUncheckedLocalException(re);
        }
        catch (java.lang.Throwable th)
        {
            s.setUncheckedLocalException(th);
        }
        finally
        {
            try
            {
                container.postInvoke(this,181, s);
            }
            catch (java.rmi.RemoteException re)
            {
                s.setUncheckedLocalException(re);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result0;
    }
    
}
