package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

/**
 * Local wrapper of the stateless data store bean. Its methods forward data
 * store calls (delete, import, remove and update operations) to the bean
 * through the container's pre-invoke and post-invoke hooks, passing the
 * container the index of the invoked method.
 *
 * Members used from its base:
 *   container  (inherited from EJSLocalWrapper)
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
                implements com.ibm.tklm.server.db.ejb.DataStoreLocal
{
    /**
     * @inheritDoc
     */
    public void deleteKeyStoreMeta(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // s carries the per-call state between preInvoke and postInvoke. It is taken before the
        // try so that the finally blocks below can always report on it and hand it back.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for the arguments. When it does, the array holds
        // them in parameter order.
        Object[] args = null;
        try
        {
            // The array is built only when the container will read it, so calls that do not need
            // it skip the allocation.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // preInvoke gets this method's index, 142, and returns the bean instance to call.
            // postInvoke below gets the same index, so change the two together. Each method in
            // this class has its own index, one per method in declaration order, from 142 here to
            // 160 for updateTemplateMeta.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            142,
                            s, args);
            // The bean is fetched anew on every call and never kept in a field.
            bean.deleteKeyStoreMeta(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared exception is recorded on s as checked and then rethrown unchanged, so
            // the caller gets the same object. This catch must stay ahead of the Throwable catch.
            // Otherwise the exception would be recorded as unchecked and not rethrown.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // RemoteException has to be caught before Throwable, because a RemoteException catch
            // placed after it would be unreachable and would not compile.
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            // Any other failure, including one from preInvoke or from the cast, is handed to s as
            // an unchecked local exception instead of being rethrown here.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Runs on every path, including after the rethrow above, so the container sees the
                // end of each call it started with preInvoke.
                container.postInvoke(
                                this,
                                142,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke itself is recorded on s the same way as one
                // from the bean call.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This is the innermost finally, so s goes back to the container even when
                // postInvoke fails with something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void deleteMachine(String arg0, String arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Both arguments go in, in the order the method declares them.
                args = new Object[] { arg0, arg1 };
            }
            // Index 143. The flow is the same as in deleteKeyStoreMeta, and postInvoke below uses
            // the same value.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            143,
                            s, args);
            // Any exception from this call other than TklmDataStoreException reaches the caller
            // only through s, not through a throw in this method.
            bean.deleteMachine(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                143,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void importLicense(com.ibm.tklm.common.vobjects.KLMLicenseInfo arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // Index 144, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            144,
                            s, args);
            // The license object is passed straight through; no copy is made here.
            bean.importLicense(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                144,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void removeCertificateMaterial(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // Index 145, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            145,
                            s, args);
            bean.removeCertificateMaterial(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                145,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void removeDevice(String arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Three arguments, in declared order. A null argument is stored as a null element,
                // not skipped, so positions stay fixed.
                args = new Object[] { arg0, arg1, arg2 };
            }
            // Index 146, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            146,
                            s, args);
            bean.removeDevice(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                146,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void removeGroupMembers(java.util.Collection arg0, String arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The int is boxed into an Integer because the array holds only objects. The
                // collection reference goes in directly, with no copy made here.
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            // Index 147, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            147,
                            s, args);
            // The primitive arg2 is what reaches the bean, not the boxed copy in args.
            bean.removeGroupMembers(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                147,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void removeKeyMaterial(String arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // Index 148, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            148,
                            s, args);
            bean.removeKeyMaterial(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                148,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateCertificateMaterial(String arg0, byte[] arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The byte array reference is placed in args as is. Anything that reads args sees
                // the same array the bean later receives, and the int is boxed at position 2.
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            // Index 149, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            149,
                            s, args);
            bean.updateCertificateMaterial(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                149,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateCertificateMeta(String arg0, com.ibm.tklm.common.vobjects.KLMCertificate arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            // Index 150, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            150,
                            s, args);
            bean.updateCertificateMeta(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                150,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateDeviceMeta(String arg0, com.ibm.tklm.common.vobjects.KLMDevice arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            // Index 151, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            151,
                            s, args);
            bean.updateDeviceMeta(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                151,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateDeviceTypeAttribute(int arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Here the int comes first, so args[0] is an Integer and the two strings follow at
                // positions 1 and 2.
                args = new Object[] { new java.lang.Integer(arg0), arg1, arg2 };
            }
            // Index 152, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            152,
                            s, args);
            bean.updateDeviceTypeAttribute(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                152,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateGroup(String arg0, com.ibm.tklm.common.vobjects.KLMGroup arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            // Index 153, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            153,
                            s, args);
            bean.updateGroup(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                153,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateKeyMaterial(String arg0, byte[] arg1, int arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Same layout as updateCertificateMaterial: name, byte array reference, then the
                // boxed int.
                args = new Object[] { arg0, arg1, new java.lang.Integer(arg2) };
            }
            // Index 154, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            154,
                            s, args);
            bean.updateKeyMaterial(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                154,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateKeyMeta(String arg0, com.ibm.tklm.common.vobjects.KLMKey arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            // Index 155, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            155,
                            s, args);
            bean.updateKeyMeta(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                155,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateKeyStoreMeta(String arg0, com.ibm.tklm.common.vobjects.KLMKeyStore arg1)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1 };
            }
            // Index 156, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            156,
                            s, args);
            bean.updateKeyStoreMeta(arg0, arg1);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                156,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateLastBackupDate(java.util.Date arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The Date reference is placed directly, so args and the bean share the same Date
                // object.
                args = new Object[] { arg0 };
            }
            // Index 157, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            157,
                            s, args);
            bean.updateLastBackupDate(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                157,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateMachine(String arg0, String arg1, String arg2)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0, arg1, arg2 };
            }
            // Index 158, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            158,
                            s, args);
            bean.updateMachine(arg0, arg1, arg2);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                158,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // Index 159, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            159,
                            s, args);
            bean.updateSchedulerTask(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                159,
                                s);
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
    }

    /**
     * @inheritDoc
     */
    public void updateTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate arg0)
                    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[] { arg0 };
            }
            // Index 160, the last in this class, matching postInvoke below.
            DataStoreBean bean = (DataStoreBean) container.preInvoke(this,
                            160,
                            s, args);
            bean.updateTemplateMeta(arg0);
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
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(
                                this,
                                160,
                                s);
            }
            catch (java.rmi.RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // As in every method here, s is returned last. Nothing in this method may use it
                // after this line.
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
