package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
// Class EJSLocalStatelessDataStore_49875295
//------------------------------------------------------------------------------
public class EJSLocalStatelessDataStore_49875295
 extends EJSLocalWrapper
 implements DataStoreLocal
{

    //----------------------------------------------------------------------
    // Business methods implementation.
    // Each call goes through the container's preInvoke/postInvoke; the
    // argument array is only built when JACC needs the EJB arguments.
    //----------------------------------------------------------------------
    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateClientName(java.lang.String, java.lang.String)
     */
    public void updateClientName(java.lang.String clientName, java.lang.String newClientName)
            throws TklmDataStoreException
    {
        // Taken before the try so that both finally blocks can reach it, and handed back on every
        // path. This method passes 276 to both preInvoke and postInvoke, and the two values are
        // kept in step.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for the EJB arguments, in which case preInvoke
        // receives null.
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Slots follow the parameter order, with clientName first and newClientName
                // second.
                args = new Object[2];
                args[0] = clientName;
                args[1] = newClientName;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 276, support, args)).updateClientName(clientName, newClientName);
        }
        catch (TklmDataStoreException ex)
        {
            // This catch sits above the Throwable catch, which would otherwise take this exception
            // and record it as unchecked. The checked exception is recorded on support and
            // rethrown, so the caller still gets it after postInvoke has run.
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // Recorded, not rethrown. Once this catch has run, anything that leaves the method can
            // only come from postInvoke or putEJSDeployedSupport.
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Also covers a failed cast of preInvoke's result and any unchecked failure in the
            // bean call. These are recorded the same way as a RemoteException.
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Runs on every path: after success, after the rethrown checked exception and
                // after a recorded unchecked one. It gets the same value that preInvoke got.
                container.postInvoke(this, 276, support);
            }
            catch (RemoteException ex)
            {
                // Recorded on support instead of thrown. The finally can then complete, and a
                // checked exception rethrown above still reaches the caller rather than being
                // replaced.
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                // Innermost finally, so the support object goes back even when postInvoke throws
                // something other than a RemoteException.
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateClientObjectsOwnerValue(java.lang.String, java.util.List)
     */
    public void updateClientObjectsOwnerValue(java.lang.String owner, java.util.List objects)
            throws TklmDataStoreException
    {
        // Same flow as updateClientName, with 277 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = owner;
                // The list reference itself goes into the array and is not copied.
                args[1] = objects;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 277, support, args)).updateClientObjectsOwnerValue(owner, objects);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 277, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateDeviceGroupMasterKeyMaterial(java.lang.String, byte[] )
     */
    public void updateDeviceGroupMasterKeyMaterial(java.lang.String groupName, byte keyMaterial[] )
            throws TklmDataStoreException
    {
        // Same flow, with 278 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = groupName;
                // The same array reference goes into the argument array and to the bean. No copy
                // is made here, so the bean and the caller share one array.
                args[1] = keyMaterial;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 278, support, args)).updateDeviceGroupMasterKeyMaterial(groupName, keyMaterial);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 278, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateDeviceMeta(java.lang
     *      .String, com.ibm.tklm.common.vobjects.KLMDevice)
     */
    public void updateDeviceMeta(java.lang.String uuid,
            com.ibm.tklm.common.vobjects.KLMDevice device)
            throws TklmDataStoreException
    {
        // Same flow, with 279 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = uuid;
                args[1] = device;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 279, support, args)).updateDeviceMeta(uuid,
                    device);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 279, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateDeviceTypeAttribute(int, java.lang.String, java.lang.String)
     */
    public void updateDeviceTypeAttribute(int deviceType, java.lang.String name, java.lang.String value)
            throws TklmDataStoreException
    {
        // Same flow, with 280 passed to both preInvoke and postInvoke. The argument array has
        // three slots here.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                // An int cannot be stored in an Object[], so it is boxed for the argument array
                // only. The bean call below still takes the primitive.
                args[0] = new Integer(deviceType);
                args[1] = name;
                args[2] = value;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 280, support, args)).updateDeviceTypeAttribute(deviceType, name, value);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 280, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateDeviceTypeAttributes(int, java.util.Properties)
     */
    public void updateDeviceTypeAttributes(int deviceType, java.util.Properties attributes)
            throws TklmDataStoreException
    {
        // Same flow, with 281 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                // Boxed as in updateDeviceTypeAttribute. The Properties object is passed by
                // reference.
                args[0] = new Integer(deviceType);
                args[1] = attributes;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 281, support, args)).updateDeviceTypeAttributes(deviceType, attributes);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 281, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateExportKeyGroupOperationEntry(java.lang.String, com.ibm.tklm.common.vobjects.KMTExportKeyGroup)
     */
    public void updateExportKeyGroupOperationEntry(java.lang.String id, com.ibm.tklm.common.vobjects.KMTExportKeyGroup group)
            throws TklmDataStoreException
    {
        // Same flow, with 282 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = id;
                args[1] = group;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 282, support, args)).updateExportKeyGroupOperationEntry(id,
                    group);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 282, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateGroup(java.lang.String, com.ibm.tklm.common.vobjects.KLMGroup)
     */
    public void updateGroup(java.lang.String id, com.ibm.tklm.common.vobjects.KLMGroup group)
            throws TklmDataStoreException
    {
        // Same flow, with 283 passed to both preInvoke and postInvoke. The cast below uses the
        // short DataStoreBean name, which is the same class in this package.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = id;
                args[1] = group;
            }
            ((DataStoreBean)container.preInvoke(this, 283, support, args)).updateGroup(id,
                    group);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 283, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateInstanceEntry(java.lang.String, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance)
     */
    public void updateInstanceEntry(java.lang.String id, com.ibm.tklm.common.vobjects.KMTMultiMasterInstance instance)
            throws TklmDataStoreException
    {
        // Same flow, with 284 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = id;
                args[1] = instance;
            }
            ((DataStoreBean)container.preInvoke(this, 284, support, args)).updateInstanceEntry(id,
                    instance);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 284, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateInstanceStatusEntry(java.lang.String, com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus)
     */
    public void updateInstanceStatusEntry(java.lang.String id, com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus status)
            throws TklmDataStoreException
    {
        // Same flow, with 285 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = id;
                args[1] = status;
            }
            ((DataStoreBean)container.preInvoke(this, 285, support, args)).updateInstanceStatusEntry(id,
                    status);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 285, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateKeyMaterial(java.lang
     *      .String, byte[], int)
     */
    public void updateKeyMaterial(java.lang.String alias, byte[] keyMaterial, int type)
            throws TklmDataStoreException
    {
        // Same flow, with 286 passed to both preInvoke and postInvoke. The argument array has
        // three slots here.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = alias;
                // As in updateDeviceGroupMasterKeyMaterial, the caller's array is shared with the
                // bean and not copied.
                args[1] = keyMaterial;
                // type takes the last slot to match the parameter order, and it is boxed because
                // the array holds objects only.
                args[2] = new Integer(type);
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 286, support, args)).updateKeyMaterial(
                    alias, keyMaterial, type);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 286, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateKeyMeta(java.lang
     *      .String, com.ibm.tklm.common.vobjects.KLMKey)
     */
    public void updateKeyMeta(java.lang.String alias,
            com.ibm.tklm.common.vobjects.KLMKey key) throws TklmDataStoreException
    {
        // Same flow, with 287 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = alias;
                args[1] = key;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 287, support, args)).updateKeyMeta(alias,
                    key);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 287, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateKeyStoreMeta(java.lang.String, com.ibm.tklm.common.vobjects.KLMKeyStore)
     */
    public void updateKeyStoreMeta(java.lang.String name, com.ibm.tklm.common.vobjects.KLMKeyStore keyStore)
            throws TklmDataStoreException
    {
        // Same flow, with 288 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = name;
                args[1] = keyStore;
            }
            ((DataStoreBean)container.preInvoke(this, 288, support, args)).updateKeyStoreMeta(name,
                    keyStore);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 288, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateLastBackupDate(java.util.Date)
     */
    public void updateLastBackupDate(java.util.Date date)
            throws TklmDataStoreException
    {
        // Same flow, with 289 passed to both preInvoke and postInvoke. The argument array has a
        // single slot.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = date;
            }
            ((DataStoreBean)container.preInvoke(this, 289, support, args)).updateLastBackupDate(date);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 289, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateMachine(java.lang.String, java.lang.String, java.lang.String)
     */
    public void updateMachine(java.lang.String machineId, java.lang.String name, java.lang.String value)
            throws TklmDataStoreException
    {
        // Same flow, with 290 passed to both preInvoke and postInvoke. Three String arguments are
        // placed in parameter order.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = machineId;
                args[1] = name;
                args[2] = value;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 290, support, args)).updateMachine(machineId,
                    name, value);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 290, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateObjectsOwnerValue(java.lang.String, java.lang.String)
     */
    public void updateObjectsOwnerValue(java.lang.String oldOwner, java.lang.String newOwner)
    {
        // This method declares no checked exception, so it has no TklmDataStoreException catch.
        // Every failure from preInvoke, the cast or the bean call is recorded on support as
        // unchecked and is not rethrown here. 291 is passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = oldOwner;
                args[1] = newOwner;
            }
            ((DataStoreBean)container.preInvoke(this, 291, support, args)).updateObjectsOwnerValue(oldOwner,
                    newOwner);
        }
        catch (RemoteException ex)
        {
            // With no checked catch above it, only this catch and the Throwable catch handle
            // failures in this method.
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 291, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus)
     */
    public void updateSchedulerTask(com.ibm.websphere.scheduler.TaskStatus status)
            throws TklmDataStoreException
    {
        // Same flow, with 292 passed to both preInvoke and postInvoke. The TaskStatus object is
        // passed by reference.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = status;
            }
            ((DataStoreBean)container.preInvoke(this, 292, support, args)).updateSchedulerTask(status);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 292, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateSchedulerTaskUpdateTime(com.ibm.websphere.scheduler.TaskStatus)
     */
    public void updateSchedulerTaskUpdateTime(com.ibm.websphere.scheduler.TaskStatus status)
            throws TklmDataStoreException
    {
        // Same flow, with 293 passed to both preInvoke and postInvoke.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = status;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 293, support, args)).updateSchedulerTaskUpdateTime(status);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 293, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * @see com.ibm.tklm.server.db.ejb.DataStoreLocal#updateTemplateMeta(com.ibm
     *      .tklm.common.vobjects.KLMTemplate)
     */
    public void updateTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate template)
            throws TklmDataStoreException
    {
        // Same flow, with 294 passed to both preInvoke and postInvoke. The argument array has a
        // single slot.
        EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = template;
            }
            ((com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 294, support, args)).updateTemplateMeta(template);
        }
        catch (TklmDataStoreException ex)
        {
            support.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            support.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            support.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 294, support);
            }
            catch (RemoteException ex)
            {
                support.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

}
