package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.websphere.scheduler.TaskStatus;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;

/**
 * Each method forwards a local DataStoreLocal call to a DataStoreBean instance through the
 * container, using the same preInvoke, call and postInvoke sequence. Each method has one fixed
 * integer index, from 314 through 331 here, and it must be the same in that method's preInvoke and
 * postInvoke calls.
 */
public class EJSLocalStatelessDataStore_49875295
  extends EJSLocalWrapper
  implements DataStoreLocal
{
  public void updateDeviceGroupMasterKeyMaterial(String KeyAlias, byte[] subgroupName)
    throws TklmDataStoreException
  {
    // The support object taken here is handed back in the innermost finally block, so every path
    // returns it, including a failing postInvoke.
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    // Stays null unless the container asks for the arguments, and preInvoke then receives null.
    Object[] targetMethodArgs = null;
    try
    {
      // The argument array is built only when the JACC check needs the call's arguments, so
      // ordinary calls allocate nothing for it.
      if (container.doesJaccNeedsEJBArguments(this))
      {
        // Elements follow the parameter order of the bean method, first KeyAlias and then
        // subgroupName.
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = KeyAlias;
        targetMethodArgs[1] = subgroupName;
      }
      // The returned object is the bean instance to call. The cast assumes the container hands
      // back a DataStoreBean for this wrapper.
      Object ignore = container.preInvoke(this, 314, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateDeviceGroupMasterKeyMaterial(KeyAlias, subgroupName);
    }
    catch (TklmDataStoreException ex)
    {
      // This is recorded before the rethrow so postInvoke sees it as the bean's declared
      // exception. This clause must stay ahead of the Throwable clause, or the declared exception
      // would be caught there and go down the unchecked path.
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      // This is treated the same as any other Throwable below, and no throw of this method's own
      // follows it.
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      // Anything else from preInvoke or the bean, including runtime exceptions and errors, is
      // passed to the support object as unchecked. This method does not rethrow it itself.
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        // This runs after a normal return and after every failure, with the same index as the
        // matching preInvoke.
        container.postInvoke(this, 314, s);
      }
      catch (RemoteException e)
      {
        // A RemoteException from postInvoke is recorded too, rather than escaping from the finally
        // block.
        s.setUncheckedLocalException(e);
      }
      finally
      {
        // This has its own finally block so the support object goes back even when postInvoke
        // throws something other than RemoteException.
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateDeviceMeta(String key, KLMDevice device)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = key;
        targetMethodArgs[1] = device;
      }
      // Index 315 belongs to this method and is repeated at postInvoke below. Changing only one of
      // the two would pair the call with another method's entry.
      Object ignore = container.preInvoke(this, 315, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateDeviceMeta(key, device);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 315, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateDeviceTypeAttribute(int devId, String oid, String code)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[3];
        // The int is boxed because the argument array holds objects, so a devId of 7 becomes
        // Integer 7.
        targetMethodArgs[0] = new Integer(devId);
        targetMethodArgs[1] = oid;
        targetMethodArgs[2] = code;
      }
      Object ignore = container.preInvoke(this, 316, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateDeviceTypeAttribute(devId, oid, code);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 316, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateDeviceTypeAttributes(int devId, Properties attributes)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        // Boxed like the other int arguments. The Properties object itself goes in, not a copy.
        targetMethodArgs[0] = new Integer(devId);
        targetMethodArgs[1] = attributes;
      }
      Object ignore = container.preInvoke(this, 317, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateDeviceTypeAttributes(devId, attributes);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 317, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateExportKeyGroupOperationEntry(String state, KMTExportKeyGroup exportGroup)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = state;
        targetMethodArgs[1] = exportGroup;
      }
      Object ignore = container.preInvoke(this, 318, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateExportKeyGroupOperationEntry(state, exportGroup);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 318, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateGroup(String key, KLMGroup group)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = key;
        targetMethodArgs[1] = group;
      }
      Object ignore = container.preInvoke(this, 319, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateGroup(key, group);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 319, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateInstanceEntry(String state, KMTMultiMasterInstance instance)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = state;
        targetMethodArgs[1] = instance;
      }
      Object ignore = container.preInvoke(this, 320, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateInstanceEntry(state, instance);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 320, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateInstanceStatusEntry(String state, KMTMultiMasterInstanceStatus instance)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = state;
        targetMethodArgs[1] = instance;
      }
      Object ignore = container.preInvoke(this, 321, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateInstanceStatusEntry(state, instance);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 321, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateKeyMaterial(String devId, byte[] encryptedPassword, int keyType)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[3];
        targetMethodArgs[0] = devId;
        // The byte array reference itself is stored, not a copy, so later changes to the array
        // show in the argument list.
        targetMethodArgs[1] = encryptedPassword;
        // keyType is boxed into the third slot after the two reference arguments.
        targetMethodArgs[2] = new Integer(keyType);
      }
      Object ignore = container.preInvoke(this, 322, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateKeyMaterial(devId, encryptedPassword, keyType);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 322, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateKeyMeta(String key, KLMKey metaKey)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = key;
        targetMethodArgs[1] = metaKey;
      }
      Object ignore = container.preInvoke(this, 323, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateKeyMeta(key, metaKey);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 323, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateKeyStoreMeta(String key, KLMKeyStore entry)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = key;
        targetMethodArgs[1] = entry;
      }
      Object ignore = container.preInvoke(this, 324, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateKeyStoreMeta(key, entry);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 324, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateLastBackupDate(Date backupDate)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[1];
        // A one-element array for the single parameter, and a null date is stored as null.
        targetMethodArgs[0] = backupDate;
      }
      Object ignore = container.preInvoke(this, 325, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateLastBackupDate(backupDate);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 325, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateMachine(String location, String ipversion, String ip)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[3];
        targetMethodArgs[0] = location;
        targetMethodArgs[1] = ipversion;
        targetMethodArgs[2] = ip;
      }
      Object ignore = container.preInvoke(this, 326, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateMachine(location, ipversion, ip);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 326, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  /**
   * This method declares no checked exception, so it has no TklmDataStoreException clause. Every
   * failure takes the unchecked path.
   */
  public void updateObjectsOwnerValue(String oldOwnerValue, String newOwnerValue)
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[2];
        targetMethodArgs[0] = oldOwnerValue;
        targetMethodArgs[1] = newOwnerValue;
      }
      // Index 327 is the same as in the postInvoke call of this method.
      Object ignore = container.preInvoke(this, 327, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateObjectsOwnerValue(oldOwnerValue, newOwnerValue);
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 327, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateSchedulerTask(TaskStatus status)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[1];
        targetMethodArgs[0] = status;
      }
      Object ignore = container.preInvoke(this, 328, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateSchedulerTask(status);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 328, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateSchedulerTaskUpdateTime(TaskStatus status)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[1];
        targetMethodArgs[0] = status;
      }
      Object ignore = container.preInvoke(this, 329, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateSchedulerTaskUpdateTime(status);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 329, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateTaskUpdateTime()
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this)) {
        // A zero-length array rather than null, because the call has no parameters but the
        // arguments were still requested.
        targetMethodArgs = new Object[0];
      }
      Object ignore = container.preInvoke(this, 330, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateTaskUpdateTime();
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 330, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
  
  public void updateTemplateMeta(KLMTemplate template)
    throws TklmDataStoreException
  {
    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
    Object[] targetMethodArgs = null;
    try
    {
      if (container.doesJaccNeedsEJBArguments(this))
      {
        targetMethodArgs = new Object[1];
        targetMethodArgs[0] = template;
      }
      // Index 331 is the highest in this class and is repeated at postInvoke below.
      Object ignore = container.preInvoke(this, 331, s, targetMethodArgs);
      ((DataStoreBean)ignore).updateTemplateMeta(template);
    }
    catch (TklmDataStoreException ex)
    {
      s.setCheckedException(ex);
      throw ex;
    }
    catch (RemoteException ex)
    {
      s.setUncheckedLocalException(ex);
    }
    catch (Throwable ex)
    {
      s.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        container.postInvoke(this, 331, s);
      }
      catch (RemoteException e)
      {
        s.setUncheckedLocalException(e);
      }
      finally
      {
        container.putEJSDeployedSupport(s);
      }
    }
  }
}
