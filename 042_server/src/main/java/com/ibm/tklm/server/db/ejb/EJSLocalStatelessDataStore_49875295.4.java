package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.rmi.RemoteException;

/**
 * Generated local wrapper that forwards data store calls to the bean,
 * handling pre- and post-invocation bookkeeping.
 */
public class EJSLocalStatelessDataStore_49875295
        extends EJSLocalWrapper
      implements DataStoreLocal
{
    //-------------------------------------------------------------------------
    // Method implementations...
    //-------------------------------------------------------------------------

    /**************************************************************************
      implementation of DataStoreLocal.getAllKMTObjectsContainingSpecificPatternsToAClient
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(java.lang.String p0,
                                                                                                               java.lang.String p1,
                                                                                                               java.lang.String p2)
            throws TklmDataStoreException
    {
        // The deployed-support object carries this call's state from preInvoke through postInvoke.
        // It is handed back to the container in the innermost finally, so every path out of this
        // method returns it exactly once, including a rethrown checked exception and a failing
        // postInvoke.
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        // This stays null unless the container asks for the arguments, so preInvoke then receives
        // null rather than an array.
        Object[] methodArgs = null;
        // This stays null if preInvoke throws. In that case the bean is never called, but
        // postInvoke still runs in the finally block.
        DataStoreBean beanRef = null;

        // It starts as null so that a call failing with a remote or unchecked exception still has
        // a value to return after the finally block.
        com.ibm.tklm.common.vobjects.KMTObjectToClient __rObj = null;
        try {

            // The arguments are copied into an array only when the container reports that JACC
            // authorization needs them, which keeps the allocation off the usual path. Slot order
            // must match the parameter order p0, p1, p2.
            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[3];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
                methodArgs[2] = p2;
            }

            // preInvoke and postInvoke of one method receive the same number, 55 here, and no two
            // methods in this class share a number. A new or copied method must change both
            // occurrences together.
            beanRef = (DataStoreBean)container.preInvoke(this, 55, __s, methodArgs);
            // This runs only after preInvoke has returned a bean. Anything it throws goes to one
            // of the catch blocks below before postInvoke sees the recorded outcome.
            __rObj = beanRef.getAllKMTObjectsContainingSpecificPatternsToAClient(p0, p1, p2);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // The checked exception reaches the caller unchanged, but only after the finally block
            // has run postInvoke and released the deployed-support object. It is recorded first so
            // that postInvoke sees it.
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            // Any other failure, runtime exceptions and errors included, is only recorded on the
            // deployed-support object. This method does not rethrow it, so whether the caller sees
            // a failure depends on what postInvoke does with the recorded exception.
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            // postInvoke must run whether the bean call succeeded, threw a checked exception or
            // failed otherwise. It runs after any exception has been recorded, since it is given
            // the same deployed-support object.
            try {
                // This must use the same number as the preInvoke call above.
                container.postInvoke(this, 55, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                // This sits in its own finally so the deployed-support object goes back to the
                // container even when postInvoke throws something other than a RemoteException.
                // Moving it into the outer finally after postInvoke would skip it in that case.
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is reached only when no checked exception was rethrown. After a recorded failure it
        // is still null.
        return __rObj;

    } // getAllKMTObjectsContainingSpecificPatternsToAClient

    /**************************************************************************
      implementation of DataStoreLocal.getAllKMTObjectsToAClient
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.KMTObjectToClient __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                // One parameter gives a one-element array, and the slot index must match the
                // parameter position.
                methodArgs[0] = p0;
            }

            // Number 56 belongs to this method and is repeated in the postInvoke call below.
            beanRef = (DataStoreBean)container.preInvoke(this, 56, __s, methodArgs);
            __rObj = beanRef.getAllKMTObjectsToAClient(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 56, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is null when the bean did not return normally.
        return __rObj;

    } // getAllKMTObjectsToAClient

    /**************************************************************************
      implementation of DataStoreLocal.exportDeviceBasedKeyGroup
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(java.lang.String p0,
                                                                                         java.lang.String p1,
                                                                                         java.lang.String p2,
                                                                                         java.security.Key p3)
            throws TklmDataStoreException, KLMException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // There are four slots, one per parameter. The Key goes into the array as the same
                // reference the caller passed, like the strings.
                methodArgs = new Object[4];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
                methodArgs[2] = p2;
                methodArgs[3] = p3;
            }

            // Number 57 belongs to this method; keep it in step with the postInvoke call.
            beanRef = (DataStoreBean)container.preInvoke(this, 57, __s, methodArgs);
            __rObj = beanRef.exportDeviceBasedKeyGroup(p0, p1, p2, p3);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // TklmDataStoreException is caught before KLMException, and both are recorded and
            // rethrown the same way. Swapping the two clauses changes behaviour only if one type
            // extends the other, and in that case Java rejects a subclass clause placed after its
            // superclass.
            throw __ex;
        } // catch
        catch (com.ibm.tklm.common.exception.KLMException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            // KLMException is the second checked type this method declares, so it is rethrown to
            // the caller rather than recorded as unchecked and swallowed.
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 57, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is null after a recorded failure. Checked failures of either declared type never
        // reach this line.
        return __rObj;

    } // exportDeviceBasedKeyGroup

    /**************************************************************************
      implementation of DataStoreLocal.createSKLMInstance
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.SKLMInstance createSKLMInstance(com.ibm.tklm.common.vobjects.SKLMInstance p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.SKLMInstance __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 58, __s, methodArgs);
            // The instance returned is whatever the bean returns. On a recorded failure the caller
            // gets null, not p0 back.
            __rObj = beanRef.createSKLMInstance(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 58, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // createSKLMInstance

    /**************************************************************************
      implementation of DataStoreLocal.updateCertificatesMeta
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.TklmStoreStatus[] updateCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate p0,
                                                                                  com.ibm.tklm.common.vobjects.KLMCertificate p1)
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.TklmStoreStatus[] __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
            }

            // This method declares no checked exceptions, so there is no rethrowing catch. Every
            // failure from preInvoke or the bean is recorded as unchecked, and the method falls
            // through to its return.
            beanRef = (DataStoreBean)container.preInvoke(this, 59, __s, methodArgs);
            __rObj = beanRef.updateCertificatesMeta(p0, p1);
        } // try
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 59, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // After a recorded failure this is null, which by value alone looks the same as a bean
        // that returned null.
        return __rObj;

    } // updateCertificatesMeta

    /**************************************************************************
      implementation of DataStoreLocal.getAgentTrustoreEntryForInstanceWithAlias
    **************************************************************************/
    public com.ibm.tklm.common.vobjects.TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(java.lang.String p0,
                                                                                               java.lang.String p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.common.vobjects.TrustoreEntry __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = p1;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 60, __s, methodArgs);
            // Number 60 pairs with the postInvoke call below. A null result here can mean either
            // no entry or a recorded failure.
            __rObj = beanRef.getAgentTrustoreEntryForInstanceWithAlias(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 60, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getAgentTrustoreEntryForInstanceWithAlias

    /**************************************************************************
      implementation of DataStoreLocal.addConflictChange
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.ConflictChange addConflictChange(com.ibm.tklm.server.db.vobjects.ConflictChange p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.ConflictChange __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 61, __s, methodArgs);
            // The returned ConflictChange comes from the bean. It is null if the call failed with
            // anything other than TklmDataStoreException.
            __rObj = beanRef.addConflictChange(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 61, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addConflictChange

    /**************************************************************************
      implementation of DataStoreLocal.addClientKeyCertRelation
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation addClientKeyCertRelation(com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 62, __s, methodArgs);
            // Same pairing rule as the other methods: 62 here and in postInvoke.
            __rObj = beanRef.addClientKeyCertRelation(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 62, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addClientKeyCertRelation

    /**************************************************************************
      implementation of DataStoreLocal.addKMTObjectToClientRelation
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation addKMTObjectToClientRelation(com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 63, __s, methodArgs);
            // Same pairing rule: 63 here and in postInvoke.
            __rObj = beanRef.addKMTObjectToClientRelation(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 63, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addKMTObjectToClientRelation

    /**************************************************************************
      implementation of DataStoreLocal.searchTemplateMetaByName
    **************************************************************************/
    public com.ibm.tklm.server.db.vobjects.TklmTemplate searchTemplateMetaByName(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        com.ibm.tklm.server.db.vobjects.TklmTemplate __rObj = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 64, __s, methodArgs);
            // A null result can come from the bean or from a recorded failure.
            __rObj = beanRef.searchTemplateMetaByName(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 64, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // searchTemplateMetaByName

    /**************************************************************************
      implementation of DataStoreLocal.addDeviceTypeAttribute
    **************************************************************************/
    public int addDeviceTypeAttribute(int p0,
                                      int p1,
                                      java.lang.String p2,
                                      java.lang.String p3)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        // The return type is primitive, so a recorded failure yields 0 rather than null. Callers
        // cannot tell that apart from a bean result of 0 by the value alone.
        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[4];
                // The int parameters are boxed because the argument array holds objects only. Slot
                // order still follows p0 to p3.
                methodArgs[0] = new java.lang.Integer(p0);
                methodArgs[1] = new java.lang.Integer(p1);
                methodArgs[2] = p2;
                methodArgs[3] = p3;
            }

            // The two overloads of addDeviceTypeAttribute use different numbers, 65 here and 66
            // below. The number therefore tells the exact signature apart, not just the method
            // name.
            beanRef = (DataStoreBean)container.preInvoke(this, 65, __s, methodArgs);
            __rObj = beanRef.addDeviceTypeAttribute(p0, p1, p2, p3);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 65, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addDeviceTypeAttribute

    /**************************************************************************
      implementation of DataStoreLocal.addDeviceTypeAttribute
    **************************************************************************/
    public int addDeviceTypeAttribute(int p0,
                                      java.lang.String p1,
                                      java.lang.String p2)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[3];
                methodArgs[0] = new java.lang.Integer(p0);
                methodArgs[1] = p1;
                methodArgs[2] = p2;
            }

            // Number 66 belongs to this three-argument overload and must also appear in its
            // postInvoke call.
            beanRef = (DataStoreBean)container.preInvoke(this, 66, __s, methodArgs);
            __rObj = beanRef.addDeviceTypeAttribute(p0, p1, p2);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 66, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // addDeviceTypeAttribute

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingCertificate
    **************************************************************************/
    public int countDevicesReferencingCertificate(java.lang.String p0,
                                                  int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                // The int is boxed so it fits the object array. The string stays in slot 0 to
                // match p0.
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 67, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingCertificate(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 67, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingCertificate

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingKey
    **************************************************************************/
    public int countDevicesReferencingKey(java.lang.String p0,
                                          int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 68, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingKey(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 68, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingKey

    /**************************************************************************
      implementation of DataStoreLocal.countDevicesReferencingKeyGroup
    **************************************************************************/
    public int countDevicesReferencingKeyGroup(java.lang.String p0,
                                               int p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                methodArgs[1] = new java.lang.Integer(p1);
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 69, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.countDevicesReferencingKeyGroup(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 69, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // countDevicesReferencingKeyGroup

    /**************************************************************************
      implementation of DataStoreLocal.deleteTableData
    **************************************************************************/
    public int deleteTableData()
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // The array is allocated even though there are no parameters. preInvoke therefore
                // receives a non-null array whenever the container asked for arguments, as in
                // every other method here.
                methodArgs = new Object[0];
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 70, __s, methodArgs);
            __rObj = beanRef.deleteTableData();
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 70, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        // This is 0 after a recorded failure, which is the same value as a bean that deleted
        // nothing.
        return __rObj;

    } // deleteTableData

    /**************************************************************************
      implementation of DataStoreLocal.getClientCount
    **************************************************************************/
    public int getClientCount(java.lang.String p0)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[1];
                methodArgs[0] = p0;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 71, __s, methodArgs);
            // A count of 0 is also what a recorded failure returns.
            __rObj = beanRef.getClientCount(p0);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 71, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getClientCount

    /**************************************************************************
      implementation of DataStoreLocal.getKeyCountInGroup
    **************************************************************************/
    public int getKeyCountInGroup(java.lang.String p0,
                                  java.lang.String p1)
            throws TklmDataStoreException
    {
        final EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] methodArgs = null;
        DataStoreBean beanRef = null;

        int __rObj = 0;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                methodArgs = new Object[2];
                methodArgs[0] = p0;
                // Two string parameters fill two slots in parameter order.
                methodArgs[1] = p1;
            }

            beanRef = (DataStoreBean)container.preInvoke(this, 72, __s, methodArgs);
            // Number 72 pairs with the postInvoke call below. A result of 0 is also what a
            // recorded failure returns.
            __rObj = beanRef.getKeyCountInGroup(p0, p1);
        } // try
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex) {
            /**
            * Record the checked exception and re-throw it.
            */
            __s.setCheckedException(__ex);
            throw __ex;
        } // catch
        catch(RemoteException __ex) {
            /**
            * Record the exception instead of re-throwing it.
            */
            __s.setUncheckedLocalException(__ex);
        } // catch
        catch(Throwable __ex) {
            __s.setUncheckedLocalException(__ex);
        } // catch
        finally {
            try {
                container.postInvoke(this, 72, __s);
            }
            catch (RemoteException __postEx) {
                /**
                * Record any failure of postInvoke().
                */
                __s.setUncheckedLocalException(__postEx);
            } finally {
                container.putEJSDeployedSupport(__s);
            }
         } // finally

        return __rObj;

    } // getKeyCountInGroup

} // EJSLocalStatelessDataStore_49875295
