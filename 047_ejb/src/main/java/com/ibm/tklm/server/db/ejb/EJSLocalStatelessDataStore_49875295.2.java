package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;

import java.rmi.RemoteException;

/**
 * Local wrapper for DataStoreLocal. Each method makes one DataStoreBean call between container
 * preInvoke and postInvoke, under a number of its own, and returns the EJSDeployedSupport to the
 * container at the end. Every method repeats this pattern exactly, so a change to one usually
 * belongs in all of them.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
  implements DataStoreLocal
{
  /**
   * Passes backupDir to the bean unchanged, under number 19 in both preInvoke and postInvoke.
   */
  public com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem backup(java.lang.String backupDir)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    // Stays null when the bean call does not complete, and that null is what the caller gets back
    // unless an exception leaves the method.
    com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem result = null;
    Object bean;
    try
    {
      // Arguments are packed only when the container asks for them; otherwise preInvoke receives
      // null. When packed, the array holds the parameters in declaration order.
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = backupDir;
      }

      // The instance returned by preInvoke is used only for this one call, inside the preInvoke
      // and postInvoke bracket.
      bean = (DataStoreBean)this.container.preInvoke(this, 19, deployedSupport, args);

      result = ((DataStoreBean)bean).backup(backupDir);
    }
    catch (TklmDataStoreException e)
    {
      // Recorded as checked before the rethrow, so the container can tell it apart from the
      // unchecked failures recorded below. postInvoke in the finally still runs before the
      // exception leaves.
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      // Recorded on deployedSupport but not rethrown here. Unless a container call throws, the
      // method goes on to return result, which is still null because the assignment never
      // happened.
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      // Also catches a ClassCastException from the DataStoreBean cast above, and anything the bean
      // throws unchecked. It is recorded the same way as a RemoteException.
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        // This runs on every path, including after the checked exception is rethrown. The number
        // must equal the one given to preInvoke in this method, 19 here.
        this.container.postInvoke(this, 19, deployedSupport);
      }
      catch (RemoteException re)
      {
        // A RemoteException from postInvoke is recorded, not thrown, and the inner finally still
        // runs.
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        // The support object is fetched once at the top of the call and must be handed back
        // exactly once. This inner finally returns it even when postInvoke throws.
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Passes certMaterial through under number 20 and returns the bean's certificate, or null on an
   * unchecked failure.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate geCertificateMaterialBySKI(com.ibm.tklm.common.vobjects.KLMCertificate certMaterial)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = certMaterial;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 20, deployedSupport, args);

      result = ((DataStoreBean)bean).geCertificateMaterialBySKI(certMaterial);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 20, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Single-argument lookup by alias under number 21.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate getCertificateMaterialByAlias(java.lang.String alias)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = alias;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 21, deployedSupport, args);

      result = ((DataStoreBean)bean).getCertificateMaterialByAlias(alias);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 21, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, alias then certUsage, under number 22.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate lookupCertificateByAlias(java.lang.String alias, java.lang.String certUsage)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = alias;
        args[1] = certUsage;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 22, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupCertificateByAlias(alias, certUsage);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 22, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, alias then the boxed deviceType, under number 23.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate lookupCertificateByAliasAndDeviceTypeId(java.lang.String alias, int deviceType)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = alias;
        // Boxed because args is Object[]; a deviceType of 3 is stored as Integer 3.
        args[1] = new Integer(deviceType);
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 23, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupCertificateByAliasAndDeviceTypeId(alias, deviceType);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 23, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, uuid then alias, under number 24. This order matches the parameter order, not
   * the order in the method name.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate lookupCertificateByPrivateKey(java.lang.String uuid, java.lang.String alias)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = uuid;
        args[1] = alias;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 24, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupCertificateByPrivateKey(uuid, alias);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 24, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, uuid then certUsage, under number 25.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate lookupCertificateByUUID(java.lang.String uuid, java.lang.String certUsage)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = uuid;
        args[1] = certUsage;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 25, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupCertificateByUUID(uuid, certUsage);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 25, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, alias then keyStore, under number 26.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate searchCertificateMeta(java.lang.String alias, com.ibm.tklm.common.vobjects.KLMKeyStore keyStore)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = alias;
        args[1] = keyStore;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 26, deployedSupport, args);

      result = ((DataStoreBean)bean).searchCertificateMeta(alias, keyStore);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 26, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Overload taking a KLMKey, under number 27. The uuid overload below uses 28, so the number, not
   * the method name, tells the two apart.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertChainMeta(com.ibm.tklm.common.vobjects.KLMKey klmKey)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate[] result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = klmKey;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 27, deployedSupport, args);

      result = ((DataStoreBean)bean).searchCertChainMeta(klmKey);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 27, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Overload taking a uuid string, under number 28, distinct from the KLMKey overload's 27.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertChainMeta(java.lang.String uuid)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate[] result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = uuid;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 28, deployedSupport, args);

      result = ((DataStoreBean)bean).searchCertChainMeta(uuid);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 28, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Array result under number 29; null when the bean call does not complete.
   */
  public com.ibm.tklm.common.vobjects.KLMCertificate[] searchCertificates(java.lang.String alias)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMCertificate[] result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = alias;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 29, deployedSupport, args);

      result = ((DataStoreBean)bean).searchCertificates(alias);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 29, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Passes inputClient through under number 30 and returns the client the bean gives back.
   */
  public com.ibm.tklm.common.vobjects.KLMClient addClient(com.ibm.tklm.common.vobjects.KLMClient inputClient)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClient result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = inputClient;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 30, deployedSupport, args);

      result = ((DataStoreBean)bean).addClient(inputClient);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 30, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, tenantName then the boxed entityId, under number 31.
   */
  public com.ibm.tklm.common.vobjects.KLMClient getClient(java.lang.String tenantName, int entityId)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClient result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = tenantName;
        // Boxed because args is Object[]; an entityId of 7 is stored as Integer 7.
        args[1] = new Integer(entityId);
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 31, deployedSupport, args);

      result = ((DataStoreBean)bean).getClient(tenantName, entityId);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 31, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Single-argument lookup by objectName under number 32.
   */
  public com.ibm.tklm.common.vobjects.KLMClient getClientToAnObject(java.lang.String objectName)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClient result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = objectName;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 32, deployedSupport, args);

      result = ((DataStoreBean)bean).getClientToAnObject(objectName);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 32, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Single-argument lookup by groupName under number 33.
   */
  public com.ibm.tklm.common.vobjects.KLMClient lookupByGroupName(java.lang.String groupName)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClient result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = groupName;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 33, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupByGroupName(groupName);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 33, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Array result keyed by userId under number 34.
   */
  public com.ibm.tklm.common.vobjects.KLMClientPolicyAccess[] getPolicyAccessByEntity(java.lang.String userId)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClientPolicyAccess[] result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = userId;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 34, deployedSupport, args);

      result = ((DataStoreBean)bean).getPolicyAccessByEntity(userId);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 34, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Passes clientUser through under number 35.
   */
  public com.ibm.tklm.common.vobjects.KLMClientUser addUserToClient(com.ibm.tklm.common.vobjects.KLMClientUser clientUser)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMClientUser result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[1];
        args[0] = clientUser;
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 35, deployedSupport, args);

      result = ((DataStoreBean)bean).addUserToClient(clientUser);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 35, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }

  /**
   * Two arguments, uuid then the boxed replicaUpload flag, under number 36.
   */
  public com.ibm.tklm.common.vobjects.KLMDevice lookupDevice(java.lang.String uuid, boolean replicaUpload)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
    Object[] args = (Object[])null;
    com.ibm.tklm.common.vobjects.KLMDevice result = null;
    Object bean;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        args = new Object[2];
        args[0] = uuid;
        // Boxed because args is Object[]; true is stored as Boolean.TRUE's value.
        args[1] = new Boolean(replicaUpload);
      }

      bean = (DataStoreBean)this.container.preInvoke(this, 36, deployedSupport, args);

      result = ((DataStoreBean)bean).lookupDevice(uuid, replicaUpload);
    }
    catch (TklmDataStoreException e)
    {
      deployedSupport.setCheckedException(e);
      throw e;
    }
    catch (RemoteException re)
    {
      deployedSupport.setUncheckedLocalException(re);
    }
    catch (Throwable ex)
    {
      deployedSupport.setUncheckedLocalException(ex);
    }
    finally
    {
      try
      {
        this.container.postInvoke(this, 36, deployedSupport);
      }
      catch (RemoteException re)
      {
        deployedSupport.setUncheckedLocalException(re);
      }
      finally
      {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }

    return result;
  }
}
