package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

// Local wrapper that forwards data store calls to the bean. Each call runs through
// the container's pre- and post-invoke steps.
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper implements DataStoreLocal {
    /**
     * Forwards restore to the bean under container id 220. The same id must go to both preInvoke
     * and postInvoke. Ids run from 220 to 238, one per method in this class, so an added or
     * reordered method must keep both calls in step.
     */
    public void restore(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // s is taken before the try so the finally can always hand it back. If
        // getEJSDeployedSupport itself throws, nothing was borrowed and postInvoke is not run.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            // The argument array is built only when the container's JACC check wants the call
            // arguments. Otherwise args stays null and preInvoke gets null, which skips the
            // allocation on every call.
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            // preInvoke returns the bean instance as Object. If the cast fails, the
            // ClassCastException lands in the Throwable catch like any other unchecked failure.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 220, s, args);
            _EJB.restore(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // Recording it as checked before rethrowing lets postInvoke treat it as an application
            // exception, while the caller still receives the declared type.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            // RemoteException and every other throwable are only recorded on s and not rethrown
            // here. The failure reaches postInvoke through s.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // postInvoke runs on every path, including when preInvoke threw before the bean was
            // called.
            try {
                container.postInvoke(this, 220, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                // Returning s in an inner finally means it goes back even when postInvoke throws.
                // s must not be used after this call.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards restoreDatabase under id 221. It has the same exception handling as restore, with
     * three arguments passed to JACC.
     */
    public void restoreDatabase(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 221, s, args);
            _EJB.restoreDatabase(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 221, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateAliasForCertificate under id 222. Both preInvoke and postInvoke must use that
     * id.
     */
    public void updateAliasForCertificate(java.lang.String arg0, java.lang.String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 222, s, args);
            _EJB.updateAliasForCertificate(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 222, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateCertificateMaterial under id 223. The byte array goes into args as the same
     * reference the bean receives.
     */
    public void updateCertificateMaterial(java.lang.String arg0, byte[] arg1, int arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                // An Object[] cannot hold an int, so arg2 is boxed. For example, arg2 = 3 is
                // stored as Integer 3, and the bean still gets the primitive.
                args[2] = new Integer(arg2);
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 223, s, args);
            _EJB.updateCertificateMaterial(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 223, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateCertificateMeta under id 224, with the id matched in both container calls.
     */
    public void updateCertificateMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMCertificate arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 224, s, args);
            _EJB.updateCertificateMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 224, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateDeviceMeta under id 225, with the id matched in both container calls.
     */
    public void updateDeviceMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMDevice arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 225, s, args);
            _EJB.updateDeviceMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 225, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateDeviceTypeAttribute under id 226. Here the int is the first argument, so it
     * is args[0] that gets boxed.
     */
    public void updateDeviceTypeAttribute(int arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                // This is boxed for the Object[] only. The bean call below passes the primitive
                // arg0 unchanged.
                args[0] = new Integer(arg0);
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 226, s, args);
            _EJB.updateDeviceTypeAttribute(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 226, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateExportKeyGroupOperationEntry under id 227, with the id matched in both
     * container calls.
     */
    public void updateExportKeyGroupOperationEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTExportKeyGroup arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 227, s, args);
            _EJB.updateExportKeyGroupOperationEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 227, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateGroup under id 228, with the id matched in both container calls.
     */
    public void updateGroup(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMGroup arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 228, s, args);
            _EJB.updateGroup(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 228, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateInstanceEntry under id 229, with the id matched in both container calls.
     */
    public void updateInstanceEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 229, s, args);
            _EJB.updateInstanceEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 229, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateInstanceStatusEntry under id 230, with the id matched in both container
     * calls.
     */
    public void updateInstanceStatusEntry(java.lang.String arg0, com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 230, s, args);
            _EJB.updateInstanceStatusEntry(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 230, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyMaterial under id 231. It has the same boxing of the trailing int as
     * updateCertificateMaterial.
     */
    public void updateKeyMaterial(java.lang.String arg0, byte[] arg1, int arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                // The int is boxed only so JACC can see it in args. For example, arg2 = 16 is
                // stored as Integer 16.
                args[2] = new Integer(arg2);
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 231, s, args);
            _EJB.updateKeyMaterial(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 231, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyMeta under id 232, with the id matched in both container calls.
     */
    public void updateKeyMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMKey arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 232, s, args);
            _EJB.updateKeyMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 232, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateKeyStoreMeta under id 233, with the id matched in both container calls.
     */
    public void updateKeyStoreMeta(java.lang.String arg0, com.ibm.tklm.common.vobjects.KLMKeyStore arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 233, s, args);
            _EJB.updateKeyStoreMeta(arg0, arg1);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 233, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateLastBackupDate under id 234. Its single Date argument is the only entry in
     * args.
     */
    public void updateLastBackupDate(java.util.Date arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 234, s, args);
            _EJB.updateLastBackupDate(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 234, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateMachine under id 235, with three String arguments passed to JACC.
     */
    public void updateMachine(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = arg2;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 235, s, args);
            _EJB.updateMachine(arg0, arg1, arg2);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 235, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateObjectsOwnerValue under id 236. It declares no checked exception, so there is
     * no checked catch, and every bean failure takes the unchecked path and is recorded on s.
     */
    public void updateObjectsOwnerValue(java.lang.String arg0, java.lang.String arg1)
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }

            // The id 236 here must match the postInvoke call below.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 236, s, args);

            _EJB.updateObjectsOwnerValue(arg0, arg1);
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 236, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateSchedulerTask under id 237. It passes the scheduler TaskStatus through
     * unchanged.
     */
    public void updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 237, s, args);
            _EJB.updateSchedulerTask(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 237, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Forwards updateTemplateMeta under id 238, the last id used in this class. A new method would
     * take the next free number.
     */
    public void updateTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args;
        args = null;

        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = arg0;
            }

            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 238, s, args);
            _EJB.updateTemplateMeta(arg0);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 238, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
