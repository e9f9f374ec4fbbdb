package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

// Local stateless data store wrapper methods that forward calls to the bean
// through the container, covering group, key, audit, change set and device
// family lookups.
public class EJSLocalStatelessDataStore_49875295
    extends com.ibm.ejs.container.EJSLocalWrapper
    implements DataStoreLocal
{
	
    /**
     * Forwards searchGroups to the bean inside a container invocation. Every method in this class
     * follows the same steps: take a support object, preInvoke, call the bean, record any failure,
     * then postInvoke and hand the support object back.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup arg0, boolean arg1, String[] arg2, int arg3, int arg4)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        // The support object taken here is returned through putEJSDeployedSupport on every path by
        // the nested finally below.
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            // The argument array is built only when the container needs the arguments for its JACC
            // checks. Otherwise args stays null and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[5];
                args[0] = arg0;
                // Primitives are boxed because the array holds Objects. Slot order matches the
                // bean method's parameter order.
                args[1] = Boolean.valueOf(arg1);
                args[2] = arg2;
                args[3] = Integer.valueOf(arg3);
                args[4] = Integer.valueOf(arg4);
            }
            // 145 is this method's index for the container. It must equal the value passed to
            // postInvoke in the same method, and no other method here uses it.
            beanRef = (DataStoreBean)container.preInvoke(this, 145, ejsS, args);
            __rc = beanRef.searchGroups(arg0, arg1, arg2, arg3, arg4);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            // The data store exception is the one declared checked exception. It is recorded as
            // checked and rethrown unchanged. This catch must stay ahead of the Throwable catch,
            // or it would be taken there as unchecked.
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            // Remote and all other failures are handed to the support object as unchecked local
            // exceptions. This method does not rethrow them itself, so the code after the finally
            // block can still be reached.
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            // postInvoke runs whether or not the bean call succeeded, so every invocation opened
            // by preInvoke is closed.
            try
            {
                container.postInvoke(this, 145, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                // A failure in postInvoke is recorded like other unchecked failures instead of
                // escaping the finally block.
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                // The inner finally returns the support object to the container even if postInvoke
                // throws something the catch above does not cover. Every path through this method
                // must give it back.
                container.putEJSDeployedSupport(ejsS);
            }
        }
        // __rc is still null whenever the bean call did not complete normally.
        return __rc;
    }

    /**
     * This nine-parameter overload of searchGroups follows the same invocation steps as the
     * five-parameter one, under its own index.
     */
    public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup arg0, boolean arg1, String[] arg2, int arg3, int arg4, java.lang.String arg5, java.util.Map arg6, boolean arg7, com.ibm.tklm.server.api.rest.CountHolder arg8)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // There are nine slots, one per parameter in declared order. The two booleans and
                // two ints are boxed, and the rest are stored as given.
                args = new Object[9];
                args[0] = arg0;
                args[1] = Boolean.valueOf(arg1);
                args[2] = arg2;
                args[3] = Integer.valueOf(arg3);
                args[4] = Integer.valueOf(arg4);
                args[5] = arg5;
                args[6] = arg6;
                args[7] = Boolean.valueOf(arg7);
                args[8] = arg8;
            }
            // 146 differs from the other overload's 145 so the container can tell the overloads
            // apart. postInvoke below uses the same value.
            beanRef = (DataStoreBean)container.preInvoke(this, 146, ejsS, args);
            __rc = beanRef.searchGroups(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 146, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards searchKeysInKeyStore to the bean under index 147. The int argument is boxed only
     * when the container asks for arguments.
     */
    public java.util.Collection searchKeysInKeyStore(java.lang.String arg0, java.lang.String arg1, int arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = Integer.valueOf(arg2);
            }
            // This index must match the one passed to postInvoke in this method.
            beanRef = (DataStoreBean)container.preInvoke(this, 147, ejsS, args);
            __rc = beanRef.searchKeysInKeyStore(arg0, arg1, arg2);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 147, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload and the three that follow are told apart only by their indexes,
     * 148 to 151. The indexes must stay distinct and paired with their own postInvoke calls.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            // Index 148 is for the single-key overload.
            beanRef = (DataStoreBean)container.preInvoke(this, 148, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 148, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes two ints that are passed through unchanged, under index
     * 149.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, int arg1, int arg2)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = arg0;
                args[1] = Integer.valueOf(arg1);
                args[2] = Integer.valueOf(arg2);
            }
            // Index 149 must match the postInvoke call below.
            beanRef = (DataStoreBean)container.preInvoke(this, 149, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1, arg2);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 149, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes a string array, under index 150. The array reference is
     * stored in args as is, not copied here.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = arg0;
                args[1] = arg1;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 150, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 150, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This searchKeysMeta overload takes both a string array and two ints, under index 151.
     */
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey arg0, String[] arg1, int arg2, int arg3)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The slots follow the parameter order: key, array, then the two boxed ints.
                args = new Object[4];
                args[0] = arg0;
                args[1] = arg1;
                args[2] = Integer.valueOf(arg2);
                args[3] = Integer.valueOf(arg3);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 151, ejsS, args);
            __rc = beanRef.searchKeysMeta(arg0, arg1, arg2, arg3);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 151, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards searchLatestDeviceAuditMetaForDevice to the bean under index 152.
     */
    public java.util.Collection searchLatestDeviceAuditMetaForDevice(java.lang.String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Collection __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 152, ejsS, args);
            __rc = beanRef.searchLatestDeviceAuditMetaForDevice(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 152, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getLastBackupDate under index 153. The method takes no parameters, so only an empty
     * args array can be built.
     */
    public java.util.Date getLastBackupDate()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.Date __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // When the container wants arguments for a method that takes none, it gets an
                // empty array, not null. Null stays reserved for the case where no arguments are
                // needed.
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 153, ejsS, args);
            __rc = beanRef.getLastBackupDate();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 153, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getAllNodesLatestStatus under index 154.
     */
    public java.util.List getAllNodesLatestStatus()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 154, ejsS, args);
            __rc = beanRef.getAllNodesLatestStatus();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 154, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getAllNodesStatus under index 155. It is kept apart from the latest-status call by
     * its own index.
     */
    public java.util.List getAllNodesStatus()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 155, ejsS, args);
            __rc = beanRef.getAllNodesStatus();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 155, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getChangeSets under index 156.
     */
    public java.util.List getChangeSets()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 156, ejsS, args);
            __rc = beanRef.getChangeSets();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 156, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getCommitedChangeSetRecords under index 157. The name is used as the bean declares
     * it.
     */
    public java.util.List getCommitedChangeSetRecords()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 157, ejsS, args);
            __rc = beanRef.getCommitedChangeSetRecords();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 157, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getConflictChangeSets under index 158.
     */
    public java.util.List getConflictChangeSets()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 158, ejsS, args);
            __rc = beanRef.getConflictChangeSets();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 158, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getDetailledRecords under index 159, passing the record holder through unchanged.
     */
    public java.util.List getDetailledRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 159, ejsS, args);
            __rc = beanRef.getDetailledRecords(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 159, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This one-argument getDeviceFamilyList overload runs under index 160. The Integer argument is
     * already an object, so it needs no boxing.
     */
    public java.util.List getDeviceFamilyList(java.lang.Integer arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 160, ejsS, args);
            __rc = beanRef.getDeviceFamilyList(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 160, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * This ten-parameter getDeviceFamilyList overload runs under index 161, which keeps it apart
     * from the one-argument form.
     */
    public java.util.List getDeviceFamilyList(java.lang.Integer arg0, int arg1, int arg2, java.lang.String arg3, java.util.Map arg4, boolean arg5, com.ibm.tklm.server.api.rest.CountHolder arg6, java.lang.String arg7, java.util.Collection arg8, java.util.Collection arg9)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // There are ten slots in parameter order. The two ints and the boolean are boxed,
                // and the remaining references are stored as given.
                args = new Object[10];
                args[0] = arg0;
                args[1] = Integer.valueOf(arg1);
                args[2] = Integer.valueOf(arg2);
                args[3] = arg3;
                args[4] = arg4;
                args[5] = Boolean.valueOf(arg5);
                args[6] = arg6;
                args[7] = arg7;
                args[8] = arg8;
                args[9] = arg9;
            }
            // Index 161 must match the postInvoke call in this method.
            beanRef = (DataStoreBean)container.preInvoke(this, 161, ejsS, args);
            __rc = beanRef.getDeviceFamilyList(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 161, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

    /**
     * Forwards getInstancesForCluster under index 162, the last index used in this class.
     */
    public java.util.List getInstancesForCluster(java.lang.String arg0)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsS = null;
        DataStoreBean beanRef = null;
        java.util.List __rc = null;
        ejsS = (EJSDeployedSupport) container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = arg0;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 162, ejsS, args);
            __rc = beanRef.getInstancesForCluster(arg0);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException __ex)
        {
            ejsS.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        catch(java.lang.Throwable __ex)
        {
            ejsS.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 162, ejsS);
            }
            catch(java.rmi.RemoteException __ex)
            {
                ejsS.setUncheckedLocalException(__ex);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsS);
            }
        }
        return __rc;
    }

}
