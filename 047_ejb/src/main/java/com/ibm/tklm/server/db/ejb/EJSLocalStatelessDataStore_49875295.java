package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;

import java.rmi.RemoteException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import java.util.Collection;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Properties;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import java.sql.Connection;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import java.security.Key;
import javax.crypto.Cipher;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.websphere.scheduler.TaskStatus;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;

/**
 * This wrapper implements DataStoreLocal by handing each call to a DataStoreBean that the
 * container returns from preInvoke. Each method has its own fixed index, 0 through 18 in the order
 * the methods appear here, and no two methods share one.
 */
public class EJSLocalStatelessDataStore_49875295 extends EJSLocalWrapper
                implements DataStoreLocal
{
  // Business interface methods: each call runs on the bean between the
  // container's preInvoke and postInvoke, using the method's index.
  
  public boolean checkCertAliasExists(String alias)
    throws TklmDataStoreException
  {
    // This is obtained before the try. If this call throws, neither postInvoke nor the return to
    // the container runs for it.
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    // This stays null when the container does not ask for the call's arguments. Otherwise it holds
    // the parameters in declaration order.
    Object[] jaccArguments = null;
    // This starts as false, so a value is defined on the path where an unchecked exception was
    // only recorded and not rethrown.
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = alias;
      }
      // The cast assumes the container gives back a DataStoreBean for this wrapper. A
      // ClassCastException here is caught by the Throwable clause and recorded like any other
      // unchecked failure.
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 0, deployedSupport, jaccArguments);
      result = bean.checkCertAliasExists(alias);
    } catch (TklmDataStoreException dataStoreException) {
      // A declared checked exception is recorded on the deployed support before it is rethrown.
      // The caller gets it unchanged, and postInvoke in the finally still sees it.
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      // This clause must stay above the Throwable clause because RemoteException is a subclass of
      // Throwable. Neither clause rethrows; each only records the exception. If postInvoke then
      // throws nothing, the method goes on to return false.
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        // postInvoke must get the same index that preInvoke got above. Because preInvoke and the
        // bean call both sit inside the try, postInvoke runs even when either of them throws.
        this.container.postInvoke(this, 0, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        // The nested finally returns the deployed support to the container even when postInvoke
        // throws something other than RemoteException. It is returned only after postInvoke has
        // finished with it.
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 1. The argument array has two slots, client then permission, matching the
   * parameter order.
   */
  public boolean checkKMIPClientPermission(String client, String permission)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[2];
        jaccArguments[0] = client;
        jaccArguments[1] = permission;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 1, deployedSupport, jaccArguments);
      result = bean.checkKMIPClientPermission(client, permission);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 1, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 2 and has the same shape as checkCertAliasExists, but with its own index.
   */
  public boolean checkKeyAliasExists(String alias)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = alias;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 2, deployedSupport, jaccArguments);
      result = bean.checkKeyAliasExists(alias);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 2, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 3. Like the KMIP check, it puts client then permission into the argument
   * array.
   */
  public boolean checkRESTClientPermission(String client, String permission)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[2];
        jaccArguments[0] = client;
        jaccArguments[1] = permission;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 3, deployedSupport, jaccArguments);
      result = bean.checkRESTClientPermission(client, permission);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 3, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 4, takes no parameters, and returns false if an unchecked failure is only
   * recorded.
   */
  public boolean existCertificatesWithNoBackup()
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this)) {
        // For a method without parameters, an empty array is passed once the container asks for
        // arguments. This keeps "asked, none given" distinct from "not asked", which is null.
        jaccArguments = new Object[0];
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 4, deployedSupport, jaccArguments);
      result = bean.existCertificatesWithNoBackup();
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 4, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 5 and takes no parameters.
   */
  public boolean existKeysWithNoBackup()
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this)) {
        jaccArguments = new Object[0];
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 5, deployedSupport, jaccArguments);
      result = bean.existKeysWithNoBackup();
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 5, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 6 and takes no parameters.
   */
  public boolean existObjectsWithNoBackup()
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this)) {
        jaccArguments = new Object[0];
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 6, deployedSupport, jaccArguments);
      result = bean.existObjectsWithNoBackup();
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 6, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 7. An unchecked failure that is only recorded also comes back as false, the
   * same value a real negative answer gives.
   */
  public boolean isConnectedToDB()
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this)) {
        jaccArguments = new Object[0];
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 7, deployedSupport, jaccArguments);
      result = bean.isConnectedToDB();
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 7, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 8 and takes no parameters. A recorded unchecked failure comes back as false.
   */
  public boolean isDBReadonly()
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this)) {
        jaccArguments = new Object[0];
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 8, deployedSupport, jaccArguments);
      result = bean.isDBReadonly();
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 8, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 9. The three arguments go into the argument array in the order first, second,
   * third.
   */
  public boolean isMachineAffinity(String first, String second, String third)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[3];
        jaccArguments[0] = first;
        jaccArguments[1] = second;
        jaccArguments[2] = third;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 9, deployedSupport, jaccArguments);
      result = bean.isMachineAffinity(first, second, third);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 9, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 10 and takes the same three-argument shape as isMachineAffinity.
   */
  public boolean isRelationshipPending(String first, String second, String third)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[3];
        jaccArguments[0] = first;
        jaccArguments[1] = second;
        jaccArguments[2] = third;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 10, deployedSupport, jaccArguments);
      result = bean.isRelationshipPending(first, second, third);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 10, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 11. The argument array holds groupName, then memberName.
   */
  public boolean memberExists(String groupName, String memberName)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    boolean result = false;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[2];
        jaccArguments[0] = groupName;
        jaccArguments[1] = memberName;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 11, deployedSupport, jaccArguments);
      result = bean.memberExists(groupName, memberName);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 11, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return result;
  }

  /**
   * This uses index 12. It is one of two methods that can throw KLMException as well as
   * TklmDataStoreException.
   */
  public ImportConflicts getChangeSetImportConflicts(SummaryManifest manifest)
    throws TklmDataStoreException, KLMException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    // This starts as null. When an unchecked failure is recorded and not rethrown, null is what
    // gets returned.
    ImportConflicts conflicts = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = manifest;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 12, deployedSupport, jaccArguments);
      conflicts = bean.getChangeSetImportConflicts(manifest);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (KLMException klmException) {
      deployedSupport.setCheckedException(klmException);
      throw klmException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 12, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return conflicts;
  }

  /**
   * This uses index 13 and handles exceptions the same way as getChangeSetImportConflicts.
   */
  public ImportConflicts getImportConflicts(SummaryManifest manifest)
    throws TklmDataStoreException, KLMException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    ImportConflicts conflicts = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = manifest;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 13, deployedSupport, jaccArguments);
      conflicts = bean.getImportConflicts(manifest);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (KLMException klmException) {
      deployedSupport.setCheckedException(klmException);
      throw klmException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 13, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return conflicts;
  }

  /**
   * This uses index 14. The caller receives the handle returned by the bean, not the handle that
   * was passed in.
   */
  public AliasHandle createAliasHandle(AliasHandle handle)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    AliasHandle createdHandle = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = handle;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 14, deployedSupport, jaccArguments);
      createdHandle = bean.createAliasHandle(handle);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 14, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return createdHandle;
  }

  /**
   * This uses index 15. It returns null when an unchecked failure is only recorded, and also
   * whenever the bean itself returns null.
   */
  public AliasHandle getAliasHandleByPrefix(String prefix)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    AliasHandle handle = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = prefix;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 15, deployedSupport, jaccArguments);
      handle = bean.getAliasHandleByPrefix(prefix);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 15, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return handle;
  }

  /**
   * This uses index 16, with the role name as the single argument.
   */
  public KLMAppRoleDetails getRolesAssociations(String roleName)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    KLMAppRoleDetails roleDetails = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = roleName;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 16, deployedSupport, jaccArguments);
      roleDetails = bean.getRolesAssociations(roleName);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 16, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return roleDetails;
  }

  /**
   * This uses index 17, with the group name as the single argument.
   */
  public KLMAppUserGroupProfile getGroupAssociations(String groupName)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    KLMAppUserGroupProfile groupProfile = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = groupName;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 17, deployedSupport, jaccArguments);
      groupProfile = bean.getGroupAssociations(groupName);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 17, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return groupProfile;
  }

  /**
   * This uses index 18, the highest index in this class. A new method would need an index not used
   * by any method above.
   */
  public KLMAppUserProfile getUserAssociations(String userName)
    throws TklmDataStoreException
  {
    EJSDeployedSupport deployedSupport =
      this.container.getEJSDeployedSupport(this);

    Object[] jaccArguments = null;
    KLMAppUserProfile userProfile = null;
    try
    {
      if (this.container.doesJaccNeedsEJBArguments(this))
      {
        jaccArguments = new Object[1];
        jaccArguments[0] = userName;
      }
      DataStoreBean bean =
        (DataStoreBean)
          this.container.
            preInvoke(this, 18, deployedSupport, jaccArguments);
      userProfile = bean.getUserAssociations(userName);
    } catch (TklmDataStoreException dataStoreException) {
      deployedSupport.setCheckedException(dataStoreException);
      throw dataStoreException;
    } catch (RemoteException remoteException) {
      deployedSupport.setUncheckedLocalException(remoteException);
    } catch (Throwable throwable) {
      deployedSupport.setUncheckedLocalException(throwable);
    } finally {
      try {
        this.container.postInvoke(this, 18, deployedSupport);
      } catch (RemoteException postInvokeException) {
        deployedSupport.setUncheckedLocalException(postInvokeException);
      } finally {
        this.container.putEJSDeployedSupport(deployedSupport);
      }
    }
    return userProfile;
  }

/**
 * Local wrapper for DataStoreLocal. Each method makes one DataStoreBean call between container
 * preInvoke and postInvoke, under a number of its own, and returns the EJSDeployedSupport to the
 * container at the end. Every method repeats this pattern exactly, so a change to one usually
 * belongs in all of them.
 */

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

// Local wrapper methods that forward data store calls to the bean, with the container
// handling argument capture, pre- and post-invocation and the deployed support object.

    /**
     * This forwards to the bean's lookupDeviceByAlias1 between the container's pre- and
     * post-invocation. The methods below follow the same steps and differ only in method number,
     * argument array, bean call and return type.
     */
    @Override
    public KLMDevice lookupDeviceByAlias1(String clientid,
            boolean withClientId) throws TklmDataStoreException {
        // The support object is taken per call and handed back in the innermost finally. The same
        // object goes to preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // This stays null unless the bean call completes, so a recorded unchecked failure leaves
        // it null at the return.
        KLMDevice result = null;

        Object[] userArgs = null;
        try {

            // Arguments are copied into an array only when the container asks for them. Otherwise
            // userArgs stays null and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[2];
                userArgs[0] = clientid;
                // The primitive flag is boxed because the argument array holds objects; its
                // position matches the parameter order.
                userArgs[1] = new java.lang.Boolean(withClientId);
            }
            // The number given to preInvoke identifies this method to the container and must equal
            // the one passed to postInvoke below. Each wrapper method here uses its own value, 37
            // through 54 in declaration order.
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 37, s, userArgs);
            result = target.lookupDeviceByAlias1(clientid, withClientId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on the support object, which postInvoke receives.
            // It then reaches the caller unchanged once the finally block has run.
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException and every other Throwable are only recorded on the support object,
            // not rethrown here. If postInvoke then returns normally, the caller gets the null
            // result set above.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // This catch-all comes after the specific catches. Java takes the first matching
            // clause, so a TklmDataStoreException never reaches it.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // This runs on every path, including when preInvoke itself threw, so each call
                // gets a postInvoke with the same method number and support object.
                container.postInvoke(this, 37, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                // The nested finally hands the support object back to the container even when
                // postInvoke throws. It is taken once at the start of the call and put back once
                // here.
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupDeviceAuditMeta with method number 38; the uuid is the only captured
     * argument.
     */
    public KLMDeviceAudit lookupDeviceAuditMeta(String uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceAudit result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = uuid;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 38, s, userArgs);
            result = target.lookupDeviceAuditMeta(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 38, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards createDeviceType with method number 39 and returns the bean's result.
     */
    public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = deviceType;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 39, s, userArgs);
            result = target.createDeviceType(deviceType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 39, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupDeviceType by int with method number 40.
     */
    public KLMDeviceType lookupDeviceType(int uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                // The int is boxed for the argument array.
                userArgs[0] = new java.lang.Integer(uuid);
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 40, s, userArgs);
            result = target.lookupDeviceType(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 40, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * This overload of lookupDeviceType takes a name. Its method number 41, not the method name,
     * keeps it distinct from the int overload's 40 at the container.
     */
    public KLMDeviceType lookupDeviceType(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceType result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 41, s, userArgs);
            result = target.lookupDeviceType(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 41, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards createNewDGMKEntry with method number 42.
     */
    public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 42, s, userArgs);
            result = target.createNewDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 42, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getDGMKEntry by name with method number 43.
     */
    public KLMDeviceTypeMasterKey getDGMKEntry(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 43, s, userArgs);
            result = target.getDGMKEntry(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 43, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getDGMKEntryByDeviceId with method number 44.
     */
    public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                // The device id is boxed for the argument array.
                userArgs[0] = new java.lang.Integer(deviceId);
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 44, s, userArgs);
            result = target.getDGMKEntryByDeviceId(deviceId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 44, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards modifyDGMKEntry with method number 45 and returns the bean's result.
     */
    public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 45, s, userArgs);
            result = target.modifyDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 45, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards removeDGMKEntry with method number 46 and returns the bean's result.
     */
    public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey dgmkEntry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMDeviceTypeMasterKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = dgmkEntry;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 46, s, userArgs);
            result = target.removeDGMKEntry(dgmkEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 46, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupGroup with method number 47.
     */
    @Override
    public KLMGroup lookupGroup(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMGroup result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = groupName;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 47, s, userArgs);
            result = target.lookupGroup(groupName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 47, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchKeyGroupByUuid with method number 48.
     */
    public KLMGroup searchKeyGroupByUuid(String groupId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMGroup result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = groupId;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 48, s, userArgs);
            result = target.searchKeyGroupByUuid(groupId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 48, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyMaterialBySKI with method number 49; the key object itself is the captured
     * argument.
     */
    public KLMKey getKeyMaterialBySKI(KLMKey skey)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = skey;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 49, s, userArgs);
            result = target.getKeyMaterialBySKI(skey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 49, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyMaterialByUUID with method number 50.
     */
    public KLMKey getKeyMaterialByUUID(String keyUuid, ObjectType.ObjectTypes type)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // The array order matches the parameter order: key uuid first, then the object
                // type.
                userArgs = new Object[2];
                userArgs[0] = keyUuid;
                userArgs[1] = type;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 50, s, userArgs);
            result = target.getKeyMaterialByUUID(keyUuid, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 50, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchKeys with method number 51 and returns a single key.
     */
    public KLMKey searchKeys(String keyname)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKey result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = keyname;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 51, s, userArgs);
            result = target.searchKeys(keyname);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 51, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards getKeyStoreMeta with method number 52.
     */
    public KLMKeyStore getKeyStoreMeta(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 52, s, userArgs);
            result = target.getKeyStoreMeta(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 52, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards lookupKeyStore with method number 53.
     */
    @Override
    public KLMKeyStore lookupKeyStore(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                userArgs = new Object[1];
                userArgs[0] = name;
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 53, s, userArgs);
            result = target.lookupKeyStore(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 53, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Forwards searchAllKeyStoreMeta with method number 54. The array result is null when an
     * unchecked failure was recorded and postInvoke returned normally.
     */
    public KLMKeyStore[] searchAllKeyStoreMeta()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        KLMKeyStore[] result = null;

        Object[] userArgs = null;
        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // With no parameters, the container gets an empty array rather than null when it
                // asks for arguments.
                userArgs = new Object[0];
            }
            DataStoreBean target = (DataStoreBean) container.preInvoke(this, 54, s, userArgs);
            result = target.searchAllKeyStoreMeta();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException) ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 54, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

/**
 * Local implementation of DataStoreLocal. Every method follows the same bracket: take a support
 * object from the container, optionally collect the arguments, call preInvoke with a fixed method
 * index, call the DataStoreBean it returns, record any failure, call postInvoke with the same
 * index, and hand the support object back. In this class the indices run from 55 to 72 in
 * declaration order, one per method.
 */


    public com.ibm.tklm.common.vobjects.KLMKey [] getKeyMaterialByAlias(String key_alias, ObjectType.ObjectTypes objType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Each call takes its own support object from the container. It carries this call's state
        // from preInvoke through postInvoke and is not kept once the method ends.
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for argument values, and preInvoke is given
        // whichever of the two it ends up as.
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMKey [] _result = null;
        try
        {
            // The argument array is built only when the container asks for it; otherwise null goes
            // to preInvoke. The slots follow the parameter order, so slot 0 is key_alias and slot
            // 1 is objType.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = key_alias;
                ___EJSPARAMS[1] = objType;
            }
            // The index 55 passed here must match the one given to postInvoke below, since both
            // calls refer to the same method. A copied method that changes only one of them leaves
            // the pair mismatched. The instance returned by preInvoke is cast to DataStoreBean,
            // and the call goes to that bean, not to this wrapper.
            _result = ((DataStoreBean) container.preInvoke(this, 55, ___s, ___EJSPARAMS)).getKeyMaterialByAlias(key_alias, objType);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            // The checked data-store exception is recorded on the support object before it is
            // rethrown. postInvoke then sees it as a declared failure, and the caller still
            // receives the original exception object.
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            // RemoteException is caught ahead of Throwable because Java rejects a subclass catch
            // placed after its superclass. It is recorded as an unchecked local failure, not
            // passed on as a checked one.
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            // Any other failure is recorded the same way, whether a runtime exception or an error
            // from the bean or from preInvoke. Nothing is rethrown inside this block itself.
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                // postInvoke runs on every path, including after a failed bean call or a failed
                // preInvoke, so the container can close out what preInvoke began. A
                // RemoteException from it is recorded on the support object rather than thrown
                // from here.
                container.postInvoke(this, 55, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                // This runs even when postInvoke throws, so the support object taken at the top of
                // the method is always handed back to the container, exactly once per call.
                container.putEJSDeployedSupport(___s);
            }
        }
        // _result keeps its null starting value on every path where the bean call did not return.
        // A null result therefore does not by itself show whether the bean ran.
        return _result;
    }

    /**
     * Same bracket as getKeyMaterialByAlias, under method index 56. arg0 and arg1 reach the bean
     * in the order they arrive.
     */
    public com.ibm.tklm.common.vobjects.KLMKey [] lookupKeyByAlias(String arg0, String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMKey [] _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            // Index 56 here and in postInvoke must stay equal.
            _result = ((DataStoreBean) container.preInvoke(this, 56, ___s, ___EJSPARAMS)).lookupKeyByAlias(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 56, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 57, with a single String argument.
     */
    public com.ibm.tklm.common.vobjects.KLMMachineIdentifier lookupMachine(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMMachineIdentifier _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 57, ___s, ___EJSPARAMS)).lookupMachine(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 57, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 58. Both String arguments are passed unchanged and in order.
     */
    public com.ibm.tklm.common.vobjects.KLMTemplate [] searchTemplateMeta(String arg0, String arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KLMTemplate [] _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 58, ___s, ___EJSPARAMS)).searchTemplateMeta(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 58, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 59. The group object is passed to the bean as given, and
     * whatever the bean returns is returned to the caller.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup createExportKeyGroupOperationEntry(com.ibm.tklm.common.vobjects.KMTExportKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 59, ___s, ___EJSPARAMS)).createExportKeyGroupOperationEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 59, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 60, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup getSummary(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 60, ___s, ___EJSPARAMS)).getSummary(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 60, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 61, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTExportKeyGroup searchExportKeyGroupOperationEntry(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTExportKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 61, ___s, ___EJSPARAMS)).searchExportKeyGroupOperationEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 61, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 62. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup addKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 62, ___s, ___EJSPARAMS)).addKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 62, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 63. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup createKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 63, ___s, ___EJSPARAMS)).createKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 63, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 64, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup searchKeyGroup(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 64, ___s, ___EJSPARAMS)).searchKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 64, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 65, with one String argument.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup searchKeyGroupByName(String arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 65, ___s, ___EJSPARAMS)).searchKeyGroupByName(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 65, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 66. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroup updateKeyGroup(com.ibm.tklm.common.vobjects.KMTKeyGroup arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroup _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 66, ___s, ___EJSPARAMS)).updateKeyGroup(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 66, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 67. The String comes first and the member second, both in
     * the argument array and in the bean call.
     */
    public com.ibm.tklm.common.vobjects.KMTKeyGroupMember addKeyGroupMember(String arg0, com.ibm.tklm.common.vobjects.KMTKeyGroupMember arg1) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTKeyGroupMember _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[2];
                ___EJSPARAMS[0] = arg0;
                ___EJSPARAMS[1] = arg1;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 67, ___s, ___EJSPARAMS)).addKeyGroupMember(arg0, arg1);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 67, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 68. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt createNewMKMEntry(com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 68, ___s, ___EJSPARAMS)).createNewMKMEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 68, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 69, for a method that takes no parameters.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt searchMKMEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // An empty array, not null, is passed when the container requests arguments,
                // because this method has none to supply.
                ___EJSPARAMS = new Object[0];
            }
            _result = ((DataStoreBean) container.preInvoke(this, 69, ___s, ___EJSPARAMS)).searchMKMEntry();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 69, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 70, with one int argument.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                // The int is boxed only for the argument array; the bean itself receives the
                // primitive arg0. For example, arg0 = 3 is stored as an Integer holding 3 in slot
                // 0.
                ___EJSPARAMS[0] = new java.lang.Integer(arg0);
            }
            _result = ((DataStoreBean) container.preInvoke(this, 70, ___s, ___EJSPARAMS)).searchMKMEntryWITHSRNO(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 70, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 71. The result comes from the bean, not from arg0.
     */
    public com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt updateMKMEntry(com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 71, ___s, ___EJSPARAMS)).updateMKMEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 71, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }

    /**
     * Same bracket under method index 72, the last index used in this class.
     */
    public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance createInstanceEntry(com.ibm.tklm.common.vobjects.KMTMultiMasterInstance arg0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ___s = container.getEJSDeployedSupport(this);
        Object ___EJSPARAMS[] = null;
        com.ibm.tklm.common.vobjects.KMTMultiMasterInstance _result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ___EJSPARAMS = new Object[1];
                ___EJSPARAMS[0] = arg0;
            }
            _result = ((DataStoreBean) container.preInvoke(this, 72, ___s, ___EJSPARAMS)).createInstanceEntry(arg0);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ___ex)
        {
            ___s.setCheckedException(___ex);
            throw ___ex;
        }
        catch (java.rmi.RemoteException ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        catch (Throwable ___ex)
        {
            ___s.setUncheckedLocalException(___ex);
        }
        finally
        {
            try
            {
                // Index 72 here must match the one passed to preInvoke above.
                container.postInvoke(this, 72, ___s);
            }
            catch (java.rmi.RemoteException ex)
            {
                ___s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(___s);
            }
        }
        return _result;
    }


/**
 * Local view of the DataStore stateless bean. Every method runs the same sequence: borrow an
 * EJSDeployedSupport, call preInvoke, delegate to DataStoreBean, record any failure on s, then run
 * postInvoke and hand s back, each in its own finally.
 */

	/**
	 * If the bean call fails with anything other than TklmDataStoreException, the failure is only
	 * recorded on s. If control then reaches the return, result is still null.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance getInstanceEntry(int dimId) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        // The argument array is built only when the container asks for it. Otherwise preInvoke
	        // receives null, so nothing here may rely on ivParms being set.
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            // dimId is boxed because the array holds Objects.
	            ivParms[0] = new Integer(dimId);
	        } // end if

	        // 73 names this method to the container and must match the value given to postInvoke
	        // below. Each method in this class uses its own value. preInvoke sits inside the try,
	        // so its failures are recorded on s too.
	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 73, s, ivParms);

	        result = ivBean.getInstanceEntry(dimId);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        // RemoteException and every other Throwable are handed to s as unchecked. Whether they
	        // propagate depends on setUncheckedLocalException, not on this method.
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        // postInvoke runs on every path, including after preInvoke or the bean call has
	        // failed, and always after the failure has been recorded on s.
	        try {
	            container.postInvoke(this, 73, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 74. ipHostName is forwarded as given, null included, with no check
	 * here.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance getInstanceForIpHostName(java.lang.String ipHostName) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = ipHostName;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 74, s, ivParms);

	        result = ivBean.getInstanceForIpHostName(ipHostName);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 74, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 75. hostName is forwarded without any check.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstance lookupInstanceEntry(java.lang.String hostName) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = hostName;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 75, s, ivParms);

	        result = ivBean.lookupInstanceEntry(hostName);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 75, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 76. Callers get the bean's return value, or null if a recorded
	 * unchecked failure does not propagate.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus createInstanceStatusEntry(com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus statusobj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = statusobj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 76, s, ivParms);

	        result = ivBean.createInstanceStatusEntry(statusobj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 76, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 77. instName_ is forwarded unchanged.
	 */
	public com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus lookupInstanceStatus(java.lang.String instName_) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = instName_;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 77, s, ivParms);

	        result = ivBean.lookupInstanceStatus(instName_);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 77, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 78. Callers get the bean's return value rather than kmtObj itself.
	 */
	public com.ibm.tklm.common.vobjects.KMTObject addKMTObject(com.ibm.tklm.common.vobjects.KMTObject kmtObj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObject result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = kmtObj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 78, s, ivParms);

	        result = ivBean.addKMTObject(kmtObj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 78, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 79, with three string arguments.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(java.lang.String clientServer, java.lang.String clientIp, java.lang.String clientIpDecoded) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            // The slots follow parameter order, so argument-based checks see the values in
	            // declared order.
	            ivParms = new Object[3];
	            ivParms[0] = clientServer;
	            ivParms[1] = clientIp;
	            ivParms[2] = clientIpDecoded;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 79, s, ivParms);

	        result = ivBean.getAllKMTObjectsContainingSpecificPatternsToAClient(clientServer, clientIp, clientIpDecoded);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 79, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * One-argument overload with index 80. The paged overload below uses 81, and the two must not
	 * share an index.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String clientIp) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = clientIp;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 80, s, ivParms);

	        result = ivBean.getAllKMTObjectsToAClient(clientIp);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 80, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Paged overload with index 81. offset, limit, pagination and chObj are forwarded unchanged.
	 * No range check happens here, so zero or negative values reach the bean as is.
	 */
	public com.ibm.tklm.common.vobjects.KMTObjectToClient getAllKMTObjectsToAClient(java.lang.String clientIp, com.ibm.tklm.common.vobjects.KMTObject modelobj, int offset, int limit, boolean pagination, com.ibm.tklm.server.api.rest.CountHolder chObj) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KMTObjectToClient result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[6];
	            ivParms[0] = clientIp;
	            ivParms[1] = modelobj;
	            // Primitives are boxed into the array in declaration order, six slots for six
	            // parameters.
	            ivParms[2] = new Integer(offset);
	            ivParms[3] = new Integer(limit);
	            ivParms[4] = new Boolean(pagination);
	            ivParms[5] = chObj;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 81, s, ivParms);

	        result = ivBean.getAllKMTObjectsToAClient(clientIp, modelobj, offset, limit, pagination, chObj);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 81, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Declares two checked exceptions. Each is recorded as checked and rethrown unchanged, and
	 * anything else is recorded as unchecked.
	 */
	public com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(java.lang.String kmtObjName, java.lang.String wrappingCert, java.lang.String exportCert, java.security.Key signingKey) throws TklmDataStoreException, KLMException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[4];
	            ivParms[0] = kmtObjName;
	            ivParms[1] = wrappingCert;
	            ivParms[2] = exportCert;
	            // The signing key goes into the argument array like any other parameter whenever
	            // the container asks for arguments.
	            ivParms[3] = signingKey;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 82, s, ivParms);

	        result = ivBean.exportDeviceBasedKeyGroup(kmtObjName, wrappingCert, exportCert, signingKey);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (KLMException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 82, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 83. inst is forwarded unchanged.
	 */
	public com.ibm.tklm.common.vobjects.SKLMInstance createSKLMInstance(com.ibm.tklm.common.vobjects.SKLMInstance inst) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.SKLMInstance result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = inst;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 83, s, ivParms);

	        result = ivBean.createSKLMInstance(inst);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 83, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Declares no checked exception, so there is no rethrow path. Every failure from preInvoke or
	 * the bean is recorded as unchecked.
	 */
	public com.ibm.tklm.common.vobjects.TklmStoreStatus[] updateCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate previousMC, com.ibm.tklm.common.vobjects.KLMCertificate newMC) {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.TklmStoreStatus[] result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[2];
	            ivParms[0] = previousMC;
	            ivParms[1] = newMC;
	        } // end if

	        // Index 84. Both certificates are forwarded in the order given, previous first.
	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 84, s, ivParms);

	        result = ivBean.updateCertificatesMeta(previousMC, newMC);

	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 84, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 85. instanceName and alias are forwarded unchanged in that order.
	 */
	public com.ibm.tklm.common.vobjects.TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(java.lang.String instanceName, java.lang.String alias) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.TrustoreEntry result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[2];
	            ivParms[0] = instanceName;
	            ivParms[1] = alias;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 85, s, ivParms);

	        result = ivBean.getAgentTrustoreEntryForInstanceWithAlias(instanceName, alias);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 85, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 86. ids is forwarded unchanged, so empty or null arrays are left to the
	 * bean.
	 */
	public com.ibm.tklm.common.vobjects.cs.DeleteConflicts getDeleteImportConflicts(com.ibm.json.java.JSONArray ids) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.common.vobjects.cs.DeleteConflicts result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = ids;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 86, s, ivParms);

	        result = ivBean.getDeleteImportConflicts(ids);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 86, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 87. cf is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.ConflictChange addConflictChange(com.ibm.tklm.server.db.vobjects.ConflictChange cf) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.ConflictChange result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = cf;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 87, s, ivParms);

	        result = ivBean.addConflictChange(cf);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 87, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 88. tentry is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation addClientKeyCertRelation(com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation tentry) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = tentry;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 88, s, ivParms);

	        result = ivBean.addClientKeyCertRelation(tentry);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 88, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

	/**
	 * Same sequence, index 89, the last index used in this class. relation is forwarded unchanged.
	 */
	public com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation addKMTObjectToClientRelation(com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation relation) throws TklmDataStoreException {
	    EJSDeployedSupport s = container.getEJSDeployedSupport(this);
	    com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation result = null;
	    Object[] ivParms = null;

	    try {
	        if (container.doesJaccNeedsEJBArguments(this)) {
	            ivParms = new Object[1];
	            ivParms[0] = relation;
	        } // end if

	        DataStoreBean ivBean = (DataStoreBean) container.preInvoke(this, 89, s, ivParms);

	        result = ivBean.addKMTObjectToClientRelation(relation);

	    } catch (TklmDataStoreException e_) {
	        s.setCheckedException(e_);
	        throw e_;
	    } catch (java.rmi.RemoteException e_) {
	        s.setUncheckedLocalException(e_);
	    } catch (Throwable e_) {
	        s.setUncheckedLocalException(e_);
	    } finally {
	        try {
	            container.postInvoke(this, 89, s);
	        } catch (java.rmi.RemoteException e_) {
	            s.setUncheckedLocalException(e_);
	        } finally {
	            container.putEJSDeployedSupport(s);
	        } // end finally
	    }

	    return result;
	}

/**
 * Local wrapper that routes every DataStoreLocal call through the container. Each method takes a
 * per-call support object, lets preInvoke supply the DataStoreBean instance, calls the bean,
 * always runs postInvoke, and then hands the support object back. Every method keeps this order
 * and passes its own fixed id, 90 to 108 here, to both preInvoke and postInvoke.
 */

    // <p>Implementation of getCertAliasbyCertId.</p>
   public com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation[] getCertAliasbyCertId(java.lang.String certId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation[] _EJSRetVal = null;
       // This is taken before the try block, so if the call throws there is nothing to hand back
       // and the finally block is never entered.
       s = super.container.getEJSDeployedSupport(this);
       try {
           // The argument array is built only when the container asks for it; otherwise preInvoke
           // receives null. Elements go in parameter order.
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = certId;
           }
           // The id passed here must match the one in the postInvoke call below, so that this
           // call's setup and teardown stay paired.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 90, s, p);
           _EJSRetVal = beanInstance.getCertAliasbyCertId(certId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           // The exception is recorded before it is rethrown, so postInvoke can see that the call
           // ended with an application exception. The caller still receives the same
           // TklmDataStoreException object.
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           // A RemoteException or any other Throwable is only recorded here; this method does not
           // rethrow it. If the container call returns normally, control reaches the return below
           // with the result still null.
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           // postInvoke runs whether the bean call returned, threw the checked exception, or
           // failed in some other way.
           try {
               super.container.postInvoke(this, 90, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null when the bean call did not complete; otherwise it is the array the bean
       // returned.
       return _EJSRetVal;
   }// End of method - getCertAliasbyCertId
   
   
   
    // <p>Implementation of searchTemplateMetaByName.</p>
   public com.ibm.tklm.server.db.vobjects.TklmTemplate searchTemplateMetaByName(java.lang.String templateName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       com.ibm.tklm.server.db.vobjects.TklmTemplate _EJSRetVal = null;
       // The same call sequence as above, with its own id, 91.
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = templateName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 91, s, p);
           _EJSRetVal = beanInstance.searchTemplateMetaByName(templateName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 91, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null if the bean call did not complete, so a null result alone does not show that
       // no template matched.
       return _EJSRetVal;
   }// End of method - searchTemplateMetaByName
   
   
   
    // <p>Implementation of addDeviceTypeAttribute.</p>
   public int addDeviceTypeAttribute(int dtype, int isRequired, java.lang.String attrName, java.lang.String attrValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       // The result stays 0 if the bean call does not complete, so callers cannot tell that from a
       // bean result of 0 by the value alone.
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[4];
               // Primitive ints are boxed because the argument array holds only objects. For
               // example, dtype 5 becomes Integer 5 at index 0.
               p[0] = new Integer(dtype);
               p[1] = new Integer(isRequired);
               p[2] = attrName;
               p[3] = attrValue;
           }
           // This overload uses id 92 and the three-argument overload uses 93. The ids tell the
           // two apart, since both share the method name.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 92, s, p);
           _EJSRetVal = beanInstance.addDeviceTypeAttribute(dtype, isRequired, attrName, attrValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 92, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - addDeviceTypeAttribute
   
   
   
    // <p>Implementation of addDeviceTypeAttribute.</p>
   public int addDeviceTypeAttribute(int dtype, java.lang.String attrName, java.lang.String attrValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[3];
               // Without isRequired, attrName sits at index 1 here rather than index 2 as in the
               // four-argument overload.
               p[0] = new Integer(dtype);
               p[1] = attrName;
               p[2] = attrValue;
           }
           // Id 93 is used for both preInvoke and postInvoke in this overload.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 93, s, p);
           _EJSRetVal = beanInstance.addDeviceTypeAttribute(dtype, attrName, attrValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 93, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - addDeviceTypeAttribute
   
   
   
    // <p>Implementation of countDevicesReferencingCertificate.</p>
   public int countDevicesReferencingCertificate(java.lang.String certAlias, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = certAlias;
               // dtypeId is boxed and placed after the String, following the parameter order.
               p[1] = new Integer(dtypeId);
           }
           // The three countDevicesReferencing methods share one shape and differ only in id, 94
           // to 96, and in the bean method called.
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 94, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingCertificate(certAlias, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 94, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // A result of 0 can mean either that no device was counted or that the bean call did not
       // complete.
       return _EJSRetVal;
   }// End of method - countDevicesReferencingCertificate
   
   
   
    // <p>Implementation of countDevicesReferencingKey.</p>
   public int countDevicesReferencingKey(java.lang.String keyAlias, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = keyAlias;
               p[1] = new Integer(dtypeId);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 95, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingKey(keyAlias, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 95, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - countDevicesReferencingKey
   
   
   
    // <p>Implementation of countDevicesReferencingKeyGroup.</p>
   public int countDevicesReferencingKeyGroup(java.lang.String groupName, int dtypeId)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               p[1] = new Integer(dtypeId);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 96, s, p);
           _EJSRetVal = beanInstance.countDevicesReferencingKeyGroup(groupName, dtypeId);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 96, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - countDevicesReferencingKeyGroup
   
   
   
    // <p>Implementation of deleteClientUserData.</p>
   public int deleteClientUserData(java.lang.String clientKeyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = clientKeyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 97, s, p);
           // The delete runs inside the preInvoke/postInvoke pair, so any work the container wraps
           // around the call covers it too.
           _EJSRetVal = beanInstance.deleteClientUserData(clientKeyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 97, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - deleteClientUserData
   
   
   
    // <p>Implementation of deleteTableData.</p>
   public int deleteTableData()
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // There are no parameters, but an empty array rather than null is passed when
               // arguments are requested. So a null array always means the arguments were not
               // gathered.
               p = new java.lang.Object[0];
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 98, s, p);
           // The returned int comes straight from the bean; this wrapper does not check or adjust
           // it.
           _EJSRetVal = beanInstance.deleteTableData();
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 98, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - deleteTableData
   
   
   
    // <p>Implementation of getClientCount.</p>
   public int getClientCount(java.lang.String clientKeyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = clientKeyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 99, s, p);
           _EJSRetVal = beanInstance.getClientCount(clientKeyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 99, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is 0 when the bean call did not complete.
       return _EJSRetVal;
   }// End of method - getClientCount
   
   
   
    // <p>Implementation of getDeviceTypeIdByAttribute.</p>
   public int getDeviceTypeIdByAttribute(java.lang.String attributeName, java.lang.String attributeValue)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // Both arguments are Strings, so nothing needs boxing.
               p = new java.lang.Object[2];
               p[0] = attributeName;
               p[1] = attributeValue;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 100, s, p);
           _EJSRetVal = beanInstance.getDeviceTypeIdByAttribute(attributeName, attributeValue);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 100, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is 0 when the bean call did not complete; whether 0 is also a valid type id is
       // decided by the bean.
       return _EJSRetVal;
   }// End of method - getDeviceTypeIdByAttribute
   
   
   
    // <p>Implementation of getKeyCountInGroup.</p>
   public int getKeyCountInGroup(java.lang.String groupName, java.lang.String keyAlias)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               p[1] = keyAlias;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 101, s, p);
           _EJSRetVal = beanInstance.getKeyCountInGroup(groupName, keyAlias);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 101, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInGroup
   
   
   
    // <p>Implementation of getKeyCountInKeyStore.</p>
   public int getKeyCountInKeyStore(java.lang.String groupName, java.lang.String keyAlias, int[] status, java.lang.String[] groups)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[4];
               p[0] = groupName;
               p[1] = keyAlias;
               // The int[] and String[] are stored by reference, not copied, so the argument array
               // holds the same arrays the bean receives.
               p[2] = status;
               p[3] = groups;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 102, s, p);
           // The four-argument overload uses id 102; the five-argument overload below uses 103.
           _EJSRetVal = beanInstance.getKeyCountInKeyStore(groupName, keyAlias, status, groups);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 102, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInKeyStore
   
   
   
    // <p>Implementation of getKeyCountInKeyStore.</p>
   public int getKeyCountInKeyStore(java.lang.String groupName, java.lang.String keyAlias, int[] status, java.lang.String[] groups, java.lang.String[] usageMasks)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // This is a five-element array for the overload that adds usageMasks. Arrays are
               // placed as given, in parameter order.
               p = new java.lang.Object[5];
               p[0] = groupName;
               p[1] = keyAlias;
               p[2] = status;
               p[3] = groups;
               p[4] = usageMasks;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 103, s, p);
           // This calls the bean's five-argument overload, not the four-argument one, even though
           // the name is the same.
           _EJSRetVal = beanInstance.getKeyCountInKeyStore(groupName, keyAlias, status, groups, usageMasks);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 103, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyCountInKeyStore
   
   
   
    // <p>Implementation of getKeyGroupType.</p>
   public int getKeyGroupType(java.lang.String groupName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[1];
               p[0] = groupName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 104, s, p);
           // The group type comes back from the bean as an int; it is 0 if the call did not
           // complete.
           _EJSRetVal = beanInstance.getKeyGroupType(groupName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 104, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - getKeyGroupType
   
   
   
    // <p>Implementation of removeDeviceTypeAttribute.</p>
   public int removeDeviceTypeAttribute(int dtype, int isRequired, java.lang.String attrName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[3];
               p[0] = new Integer(dtype);
               // isRequired is boxed like dtype and sits at index 1, ahead of attrName.
               p[1] = new Integer(isRequired);
               p[2] = attrName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 105, s, p);
           // This overload uses id 105 and the two-argument form uses 106; they must stay distinct
           // because the name is shared.
           _EJSRetVal = beanInstance.removeDeviceTypeAttribute(dtype, isRequired, attrName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 105, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - removeDeviceTypeAttribute
   
   
   
    // <p>Implementation of removeDeviceTypeAttribute.</p>
   public int removeDeviceTypeAttribute(int dtype, java.lang.String attrName)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       int _EJSRetVal = 0;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               // Without isRequired, attrName moves to index 1.
               p[0] = new Integer(dtype);
               p[1] = attrName;
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 106, s, p);
           _EJSRetVal = beanInstance.removeDeviceTypeAttribute(dtype, attrName);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 106, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       return _EJSRetVal;
   }// End of method - removeDeviceTypeAttribute
   
   
   
    // <p>Implementation of isIncrementalBackupRequired.</p>
   public java.lang.Boolean isIncrementalBackupRequired()
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       // The declared result is a Boolean object, so this method can return null as well as true
       // or false. Null is also the value left when the bean call does not complete.
       java.lang.Boolean _EJSRetVal = null;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               // An empty array is used here for the same reason as in deleteTableData.
               p = new java.lang.Object[0];
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 107, s, p);
           _EJSRetVal = beanInstance.isIncrementalBackupRequired();
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 107, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // Callers that unbox this result must allow for null.
       return _EJSRetVal;
   }// End of method - isIncrementalBackupRequired
   
   
   
    // <p>Implementation of isOneKeyInNonCompromisedState.</p>
   public java.lang.Boolean isOneKeyInNonCompromisedState(java.lang.String groupName, int keyStatus)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
   {
       DataStoreBean beanInstance = null;
       com.ibm.ejs.container.EJSDeployedSupport s;
       java.lang.Object[] p = null;
       java.lang.Boolean _EJSRetVal = null;
       s = super.container.getEJSDeployedSupport(this);
       try {
           if (super.container.doesJaccNeedsEJBArguments(this)) {
               p = new java.lang.Object[2];
               p[0] = groupName;
               // keyStatus is boxed for the argument array only; the bean call below receives the
               // plain int.
               p[1] = new Integer(keyStatus);
           }
           beanInstance = (DataStoreBean) super.container.preInvoke(this, 108, s, p);
           _EJSRetVal = beanInstance.isOneKeyInNonCompromisedState(groupName, keyStatus);
       } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
           s.setCheckedException(ex);
           throw ex;
       } catch (java.rmi.RemoteException ex) {
           s.setUncheckedLocalException(ex);
       } catch (java.lang.Throwable ex) {
           s.setUncheckedLocalException(ex);
       } finally {
           try {
               super.container.postInvoke(this, 108, s);
           } catch (java.rmi.RemoteException ex) {
               s.setUncheckedLocalException(ex);
           } finally {
               super.container.putEJSDeployedSupport(s);
           }
       }
       // This is null, not false, when the bean call did not complete.
       return _EJSRetVal;
   }// End of method - isOneKeyInNonCompromisedState
   
   

/**
 * Local wrapper for DataStoreBean. Every method follows one pattern: borrow an EJSDeployedSupport,
 * call preInvoke with a fixed method id, call the bean, record any exception on s, then call
 * postInvoke with the same id and hand s back.
 */

	// Component interface methods

	public Integer getObjectCountsToAClient(String method, com.ibm.tklm.common.vobjects.KMTObjectTypeEnum objectType_) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.KLMException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		// s is taken before the try and must go back exactly once. The nested finally below is the
		// only place that does it.
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Integer result = null;
        
		try {
			// The argument array is built only when the container asks for it. Otherwise preInvoke
			// receives null, so nothing may assume args is set.
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = method;
				args[1] = objectType_;
			}
            // preInvoke sits inside the try so that a failure here still reaches the finally,
            // which calls postInvoke and returns s. Its result is cast to DataStoreBean. A failed
            // cast lands in the Throwable clause.
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 109, s, args);

			result = target.getObjectCountsToAClient(method, objectType_);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on s before being rethrown, so s carries it into
            // postInvoke. The caller gets the same instance. If TklmDataStoreException subclasses
            // KLMException, this clause must stay first, or Java rejects the later clause as
            // unreachable.
            s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.tklm.common.exception.KLMException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			// RemoteException and every other throwable are recorded as unchecked on s and are not
			// rethrown by this method. Whatever reaches the caller from here is decided through s
			// and the container.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This id must match the one given to preInvoke in this method (109 here). Each
				// method has its own number, 109 through 127 in this class. Changing only one side
				// makes the two calls name different methods.
				container.postInvoke(this, 109, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				// The inner finally returns s to the container even when postInvoke throws. Only
				// RemoteException from postInvoke is caught, so any other throwable still
				// propagates, but only after this line runs.
				container.putEJSDeployedSupport(s);
			}
		}

		// This is still null when the bean call never completed and an unchecked failure was
		// recorded instead of thrown.
		return result;
	}

	/**
	 * Same pattern with id 110. Only TklmDataStoreException is declared, so it is the only
	 * exception rethrown as is.
	 */
	public Integer[] getDeviceTypeIdsByAttribute(String name, String value) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Integer[] result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = name;
				args[1] = value;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 110, s, args);

			result = target.getDeviceTypeIdsByAttribute(name, value);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 110, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 111 and no arguments.
	 */
	public String archiveDevAuditTable() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// This method has no parameters, so the container gets a zero-length array rather
				// than null when it asks for arguments.
				args = new Object[0];
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 111, s, args);

			result = target.archiveDevAuditTable();
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 111, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 112. backupFile and backupPath go to the bean and into args in
	 * signature order.
	 */
	public String backup(String backupFile, String backupPath) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = backupFile;
				args[1] = backupPath;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 112, s, args);

			result = target.backup(backupFile, backupPath);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 112, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 113. The single argument sits at index 0.
	 */
	public String createDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit devAud) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = devAud;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 113, s, args);

			result = target.createDeviceAuditMeta(devAud);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 113, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 114.
	 */
	public String createDeviceMeta(com.ibm.tklm.common.vobjects.KLMDevice device) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = device;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 114, s, args);

			result = target.createDeviceMeta(device);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 114, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 115.
	 */
	public String createGroup(com.ibm.tklm.common.vobjects.KLMGroup group) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = group;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 115, s, args);

			result = target.createGroup(group);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 115, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 116.
	 */
	public String createKeyStoreMeta(com.ibm.tklm.common.vobjects.KLMKeyStore objKeyStore) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = objKeyStore;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 116, s, args);

			result = target.createKeyStoreMeta(objKeyStore);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 116, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 117.
	 */
	public String createTemplateMeta(com.ibm.tklm.common.vobjects.KLMTemplate objTemplate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = objTemplate;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 117, s, args);

			result = target.createTemplateMeta(objTemplate);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 117, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 118.
	 */
	public String getAdminUserName(String adminClient) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = adminClient;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 118, s, args);

			result = target.getAdminUserName(adminClient);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 118, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 119.
	 */
	public String getAliasBySKI(com.ibm.tklm.common.vobjects.KLMKey key_) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = key_;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 119, s, args);

			result = target.getAliasBySKI(key_);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 119, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 120. The primitive parameter must be wrapped before it can go into
	 * args.
	 */
	public String getDGMKUUID(int DGMKID) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				// The int is boxed because args is an Object array. The bean itself still receives
				// the primitive.
				args[0] = new Integer(DGMKID);
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 120, s, args);

			result = target.getDGMKUUID(DGMKID);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 120, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 121.
	 */
	public String getLastKeyAlias(String alias) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = alias;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 121, s, args);

			result = target.getLastKeyAlias(alias);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 121, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 122, and the only method here with three arguments.
	 */
	public String incrementalBackup(String backupFile, String backupPath, java.util.Date date) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// The array order must follow the parameter order of the signature, so date goes
				// last at index 2.
				args = new Object[3];
				args[0] = backupFile;
				args[1] = backupPath;
				args[2] = date;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 122, s, args);

			result = target.incrementalBackup(backupFile, backupPath, date);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 122, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 123 and no arguments.
	 */
	public String lookupDBVersion() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				// As with archiveDevAuditTable, an empty array stands for "no arguments" when
				// arguments are requested.
				args = new Object[0];
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 123, s, args);

			result = target.lookupDBVersion();
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 123, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 124. No checked exception is declared, so there is no rethrowing
	 * clause, and any failure is only recorded on s.
	 */
	public String testA(String param) {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = param;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 124, s, args);

			result = target.testA(param);
		
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 124, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same as testA but with id 125. The two must keep distinct ids.
	 */
	public String testB(String param) {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		String result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = param;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 125, s, args);

			result = target.testB(param);
		
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 125, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 126. The Timestamp result is null when the bean call did not complete.
	 */
	public java.sql.Timestamp getLastUsedDate(String objectName, String objectId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		java.sql.Timestamp result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[2];
				args[0] = objectName;
				args[1] = objectId;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 126, s, args);

			result = target.getLastUsedDate(objectName, objectId);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 126, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Same pattern with id 127, the highest id used in this class. A new method here needs an id
	 * that no other method in the class uses.
	 */
	public Collection countLicense(String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s;
		Object[] args;
		args = null;
		s = container.getEJSDeployedSupport(this);
      com.ibm.tklm.server.db.ejb.DataStoreBean target = null;
		Collection result = null;
        
		try {
			if (container.doesJaccNeedsEJBArguments(this))
			{
				args = new Object[1];
				args[0] = name;
			}
            target = (com.ibm.tklm.server.db.ejb.DataStoreBean)
                        container.preInvoke(this, 127, s, args);

			result = target.countLicense(name);
		
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 127, s);
			} catch (java.rmi.RemoteException ex2) {
				s.setUncheckedLocalException(ex2);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return result;
	}

/**
 * Local view of DataStoreBean. Every method wraps one bean call in the same container sequence:
 * take an EJSDeployedSupport, call preInvoke, call the bean, record any exception on s, call
 * postInvoke, then hand s back. Each method owns one index and passes the same value to preInvoke
 * and postInvoke. In this class the indices run from 128 to 146 in method-name order, with
 * overloads ordered by parameter count.
 */

    /**
     * deleteGroup, index 128. Returns whatever the bean returns. Returns null when the bean call
     * fails with anything other than TklmDataStoreException and no later container call throws.
     */
    public java.util.Collection deleteGroup(java.lang.String bName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken before the try so the finally block can always return it, even when preInvoke
        // fails.
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for arguments, so preInvoke then receives null.
        Object[] o = null;
        java.util.Collection _EJS_result = null;
        try {
            // When arguments are requested, they are passed in declaration order, so preInvoke
            // sees exactly what the bean will receive.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bName };

            // The bean is obtained only through preInvoke, so every bean call here is bracketed by
            // a matching postInvoke with the same index.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 128, s, o);

            _EJS_result = (java.util.Collection) beanRef.deleteGroup(bName);
        } catch (TklmDataStoreException ex) {
            // The declared checked exception is recorded on s before postInvoke runs, then
            // rethrown unchanged to the caller.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Not rethrown here. The failure is left on s for the container, and _EJS_result stays
            // null.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // Throwable must stay the last catch, after the narrower types, or those branches
            // become unreachable and the class no longer compiles. This branch also catches
            // Errors.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, including after the checked exception is rethrown.
                container.postInvoke(this, 128, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is also recorded on s rather than thrown from
                // here.
                s.setUncheckedLocalException(ex);
            } finally {
                // This is the innermost finally, so s returns to the container even if postInvoke
                // throws something other than RemoteException. Do not use s after this line.
                container.putEJSDeployedSupport(s);
            }
        }

        // Null whenever the bean call did not complete.
        return _EJS_result;
    }

    /**
     * findGroupMembers, index 129. Same sequence as deleteGroup.
     */
    public java.util.Collection findGroupMembers(java.lang.String bName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 129, s, o);

            _EJS_result = (java.util.Collection) beanRef.findGroupMembers(bName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 129, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * getAllApplicationRoles, index 130. Takes no arguments.
     */
    public java.util.Collection getAllApplicationRoles() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 130, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllApplicationRoles();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 130, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllExportKeyGroupOperationEntry, index 131.
     */
    public java.util.Collection getAllExportKeyGroupOperationEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 131, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllExportKeyGroupOperationEntry();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 131, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceEntries, index 132.
     */
    public java.util.Collection getAllInstanceEntries() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 132, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 132, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceStatus, index 133. Its filtered counterpart getAllInstanceStatusOfType has its
     * own index, 134.
     */
    public java.util.Collection getAllInstanceStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 133, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceStatus();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 133, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getAllInstanceStatusOfType, index 134. bType is handed to the bean unchecked, including
     * null.
     */
    public java.util.Collection getAllInstanceStatusOfType(java.lang.String bType)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bType };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 134, s, o);

            _EJS_result = (java.util.Collection) beanRef.getAllInstanceStatusOfType(bType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 134, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getClientList with no parameters, index 135. The six-parameter overload uses 136. Overloads
     * never share an index.
     */
    public java.util.Collection getClientList() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 135, s, o);

            _EJS_result = (java.util.Collection) beanRef.getClientList();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 135, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * Paged getClientList, index 136. bCountHolder is the caller's own object, passed straight
     * through without a copy, so anything the bean stores in it reaches the caller.
     */
    public java.util.Collection getClientList(KLMClient bClient,
            int bStart,
            int bLimit,
            java.util.Map bFilter,
            boolean bInitialLoad,
            CountHolder bCountHolder)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // Primitives are boxed for the argument array. For example, bStart 0, bLimit 25 and
            // bInitialLoad true give {bClient, 0, 25, bFilter, TRUE, bCountHolder}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bClient, new java.lang.Integer(bStart), new java.lang.Integer(bLimit), bFilter,
                        new Boolean(bInitialLoad), bCountHolder };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 136, s, o);

            // No checks happen here. Zero or negative bStart and bLimit, and a null bFilter, go to
            // the bean as given.
            _EJS_result = (java.util.Collection) beanRef.getClientList(bClient, bStart, bLimit, bFilter, bInitialLoad,
                    bCountHolder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 136, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getClientsAssociatedWithGroup, index 137.
     */
    public java.util.Collection getClientsAssociatedWithGroup(java.lang.String bGroupName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bGroupName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 137, s, o);

            _EJS_result = (java.util.Collection) beanRef.getClientsAssociatedWithGroup(bGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 137, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getConflictChanges, index 138.
     */
    public java.util.Collection getConflictChanges() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 138, s, o);

            _EJS_result = (java.util.Collection) beanRef.getConflictChanges();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 138, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getDGMKDueForRotation, index 139.
     */
    public java.util.Collection getDGMKDueForRotation() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 139, s, o);

            _EJS_result = (java.util.Collection) beanRef.getDGMKDueForRotation();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 139, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getKeyMaterialByDeviceType, index 140. Unlike the other methods, it declares KLMException,
     * so only that type is recorded as checked and rethrown. Every other exception type falls to
     * the unchecked branches.
     */
    public java.util.Collection getKeyMaterialByDeviceType(int bDeviceType,
            java.lang.String bDeviceSerial)
            throws com.ibm.tklm.common.exception.KLMException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // bDeviceType is boxed. For example, 3 with serial "A1" gives {3, "A1"}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { new java.lang.Integer(bDeviceType),
                        bDeviceSerial };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 140, s, o);

            _EJS_result = (java.util.Collection) beanRef.getKeyMaterialByDeviceType(bDeviceType,
                    bDeviceSerial);
        } catch (com.ibm.tklm.common.exception.KLMException ex) {
            // The checked exception for this method is KLMException. The other methods use
            // TklmDataStoreException here.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 140, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getObjects, index 141.
     */
    public java.util.Collection getObjects() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 141, s, o);

            _EJS_result = (java.util.Collection) beanRef.getObjects();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 141, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * getPolicyAccess, index 142.
     */
    public java.util.Collection getPolicyAccess() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[0];

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 142, s, o);

            _EJS_result = (java.util.Collection) beanRef.getPolicyAccess();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 142, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * getRoleUsers, index 143.
     */
    public java.util.Collection getRoleUsers(java.lang.String bRoleName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bRoleName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 143, s, o);

            _EJS_result = (java.util.Collection) beanRef.getRoleUsers(bRoleName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 143, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * Two-parameter listDevices, index 144. The paged overload uses 145.
     */
    public java.util.Collection listDevices(java.lang.String bDeviceType, java.lang.String bAlias)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bDeviceType, bAlias };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 144, s, o);

            _EJS_result = (java.util.Collection) beanRef.listDevices(bDeviceType, bAlias);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 144, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Paged listDevices, index 145. bStart and bLimit reach the bean unchecked.
     */
    public java.util.Collection listDevices(java.lang.String bDeviceType,
            java.lang.String bAlias,
            int bStart,
            int bLimit)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            // For example, type "T", alias null, bStart 10 and bLimit 20 give {"T", null, 10, 20}.
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bDeviceType, bAlias, new java.lang.Integer(bStart),
                        new java.lang.Integer(bLimit) };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 145, s, o);

            _EJS_result = (java.util.Collection) beanRef.listDevices(bDeviceType, bAlias, bStart, bLimit);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 145, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

    /**
     * listMachines, index 146. This is the highest index used in this class.
     */
    public java.util.Collection listMachines(java.lang.String bGroupName)
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object o[] = null;
        java.util.Collection _EJS_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                o = new Object[] { bGroupName };

            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this, 146, s, o);

            _EJS_result = (java.util.Collection) beanRef.listMachines(bGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 146, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

/*
 * Generated EJB local wrapper for the data store bean. Each method forwards a data store query
 * to the bean through the container, handling argument capture, checked and unchecked
 * exceptions, and post-invocation cleanup.
 */

    /**
     * Forwards to the bean's three-argument listMachines through the container. A
     * TklmDataStoreException from the bean reaches the caller unchanged. Any other failure goes to
     * the deployed-support object, and this method does not rethrow it.
     */
    public java.util.Collection listMachines(java.lang.String criteria, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Taken before the try so the innermost finally can always hand this same object back
        // through putEJSDeployedSupport, whichever path the call takes.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null when the bean call does not complete and no exception leaves the method, so
        // the final return can yield null.
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            // Arguments are captured only when the container asks for them. Otherwise args stays
            // null, and preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The array length equals the parameter count, and the slots follow the parameter
                // order.
                args = new Object[3];
                args[0] = criteria;
                // The array holds objects, so primitives are boxed: a startIndex of 5 goes in as
                // Integer 5.
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 147, s, args);
            // Runs only after preInvoke has returned. If preInvoke throws, the bean is never
            // called and result stays null.
            result = currentBean.listMachines(criteria, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            // Recorded on the support object before being rethrown, so postInvoke sees it. The
            // finally block still runs before the exception leaves the method.
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            // Not rethrown here. Unless setUncheckedLocalException itself throws, control falls
            // through to the return with result still null.
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            // Catches everything else, including a failed cast of the preInvoke result and runtime
            // errors from the bean. Java accepts this catch only after the narrower ones above.
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, both success and failure. It passes the same number that was
                // given to preInvoke, so change the two together.
                container.postInvoke(this, 147, s);
            } catch (java.rmi.RemoteException ex2) {
                // If the recorder throws here, Java discards any exception already leaving the
                // method and propagates the new one instead.
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                // This is the innermost finally, so the support object is returned even when
                // postInvoke or the recorder throws.
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached on success, or after an unchecked failure that the recorder did not turn into a
        // throw.
        return result;
    }

    //------------------------------------------------------------------------
    // listMachines
    //------------------------------------------------------------------------

    public java.util.Collection listMachines(java.lang.String criteria,
                                             int startIndex,
                                             int count,
                                             java.lang.String sortField,
                                             java.util.Map filters,
                                             boolean ascending,
                                             com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Seven-argument listMachines overload, following the same pattern. Here 148 is passed to
        // both preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Seven slots in parameter order. filters and countHolder are stored as the same
                // references later passed to the bean, and no copy is made here.
                args = new Object[7];
                args[0] = criteria;
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
                args[3] = sortField;
                args[4] = filters;
                // The boolean is boxed, so an ascending of false goes in as Boolean false.
                args[5] = new Boolean(ascending);
                args[6] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 148, s, args);
            result = currentBean.listMachines(criteria, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Must carry the same number as the preInvoke call above.
                container.postInvoke(this, 148, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listMachinesAffinities
    //------------------------------------------------------------------------

    public java.util.Collection listMachinesAffinities(java.lang.String criteria) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Single-argument listMachinesAffinities. A null criteria is stored in slot 0 as null and
        // passed on to the bean unchanged.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = criteria;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 149, s, args);
            result = currentBean.listMachinesAffinities(criteria);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 149 given to preInvoke.
                container.postInvoke(this, 149, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listMachinesAffinities
    //------------------------------------------------------------------------

    public java.util.Collection listMachinesAffinities(java.lang.String criteria,
                                                       int startIndex,
                                                       int count,
                                                       java.lang.String sortField,
                                                       java.util.Map filters,
                                                       boolean ascending,
                                                       com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Seven-argument listMachinesAffinities, with the same slot layout as the seven-argument
        // listMachines.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[7];
                args[0] = criteria;
                args[1] = new Integer(startIndex);
                args[2] = new Integer(count);
                args[3] = sortField;
                args[4] = filters;
                // Boxed the same way as in listMachines, so true becomes Boolean true.
                args[5] = new Boolean(ascending);
                args[6] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 150, s, args);
            result = currentBean.listMachinesAffinities(criteria, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 150 given to preInvoke.
                container.postInvoke(this, 150, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // listPendingMachineDevices
    //------------------------------------------------------------------------

    public java.util.Collection listPendingMachineDevices() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Takes no parameters. When capture is requested, args becomes a zero-length array rather
        // than staying null.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 151, s, args);
            result = currentBean.listPendingMachineDevices();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 151 given to preInvoke.
                container.postInvoke(this, 151, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // lookupClientByUser
    //------------------------------------------------------------------------

    public java.util.Collection lookupClientByUser(java.lang.String userName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Forwards lookupClientByUser. userName goes in slot 0 as is, null included.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = userName;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 152, s, args);
            result = currentBean.lookupClientByUser(userName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 152 given to preInvoke.
                container.postInvoke(this, 152, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // lookupMachines
    //------------------------------------------------------------------------

    public java.util.Collection lookupMachines(java.lang.String criteria, java.lang.String value, int type) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two strings then an int, so slot 2 holds the boxed type. For example, a type of 2 goes
        // in as Integer 2.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = criteria;
                args[1] = value;
                args[2] = new Integer(type);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 153, s, args);
            result = currentBean.lookupMachines(criteria, value, type);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 153 given to preInvoke.
                container.postInvoke(this, 153, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Forwards lookupUserByClient. clientName goes in slot 0 as is.
     */
    public java.util.Collection lookupUserByClient(java.lang.String clientName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = clientName;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 154, s, args);
            result = currentBean.lookupUserByClient(clientName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 154 given to preInvoke.
                container.postInvoke(this, 154, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchAllDevices
    //------------------------------------------------------------------------

    public java.util.Collection searchAllDevices() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Takes no parameters, and like listPendingMachineDevices it captures a zero-length array
        // when asked.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 155, s, args);
            result = currentBean.searchAllDevices();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 155 given to preInvoke.
                container.postInvoke(this, 155, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesByDeviceTypeAndAliasPrefix
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesByDeviceTypeAndAliasPrefix(int deviceType, java.lang.String aliasPrefix, java.lang.String filter) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // deviceType is the first parameter here, so its boxed Integer sits in slot 0, ahead of
        // the two strings.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = new Integer(deviceType);
                args[1] = aliasPrefix;
                args[2] = filter;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 156, s, args);
            result = currentBean.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, aliasPrefix, filter);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 156 given to preInvoke.
                container.postInvoke(this, 156, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesByFilter
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesByFilter(com.ibm.tklm.common.vobjects.TklmSearchParameters parameters) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // The whole TklmSearchParameters object is one argument. It takes a single slot and is not
        // expanded into its fields.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = parameters;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 157, s, args);
            result = currentBean.searchCertificatesByFilter(parameters);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 157 given to preInvoke.
                container.postInvoke(this, 157, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // One-argument searchCertificatesMeta. certificate is stored by reference in slot 0.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = certificate;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 158, s, args);
            result = currentBean.searchCertificatesMeta(certificate);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 158 given to preInvoke.
                container.postInvoke(this, 158, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two-argument searchCertificatesMeta. It gets its own preInvoke number, distinct from the
        // other overloads.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = certificate;
                // The attributes array fills one slot as a single element and is not spread across
                // slots. A three-name array still gives args a length of 2.
                args[1] = attributes;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 159, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 159 given to preInvoke.
                container.postInvoke(this, 159, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Four-argument searchCertificatesMeta, adding paging to the two-argument form.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = certificate;
                args[1] = attributes;
                // Both paging ints are boxed in order. For example, startIndex 0 and count 50
                // become Integer 0 in slot 2 and Integer 50 in slot 3.
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 160, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 160 given to preInvoke.
                container.postInvoke(this, 160, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMeta
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMeta(com.ibm.tklm.common.vobjects.KLMCertificate certificate,
                                                       java.lang.String[] attributes,
                                                       int startIndex,
                                                       int count,
                                                       java.lang.String sortField,
                                                       java.util.Map filters,
                                                       boolean ascending,
                                                       com.ibm.tklm.server.api.rest.CountHolder countHolder) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Eight-argument searchCertificatesMeta, the largest signature in this wrapper.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Eight slots. The leading certificate and attributes shift the paging, sorting
                // and filter values one place later than in the seven-argument list methods.
                args = new Object[8];
                args[0] = certificate;
                args[1] = attributes;
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
                args[4] = sortField;
                args[5] = filters;
                // ascending is boxed into slot 6, and countHolder follows it as the last slot.
                args[6] = new Boolean(ascending);
                args[7] = countHolder;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 161, s, args);
            result = currentBean.searchCertificatesMeta(certificate, attributes, startIndex, count, sortField, filters, ascending, countHolder);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 161 given to preInvoke.
                container.postInvoke(this, 161, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // One-argument searchCertificatesMetaWithPrivateKey. Its slot layout matches the
        // one-argument searchCertificatesMeta, but it uses its own number.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = certificate;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 162, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 162 given to preInvoke.
                container.postInvoke(this, 162, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Two-argument searchCertificatesMetaWithPrivateKey. The attributes array again takes a
        // single slot.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = certificate;
                args[1] = attributes;
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 163, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate, attributes);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 163 given to preInvoke.
                container.postInvoke(this, 163, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // searchCertificatesMetaWithPrivateKey
    //------------------------------------------------------------------------

    public java.util.Collection searchCertificatesMetaWithPrivateKey(com.ibm.tklm.common.vobjects.KLMCertificate certificate, java.lang.String[] attributes, int startIndex, int count) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Four-argument searchCertificatesMetaWithPrivateKey, with the same slot layout as the
        // four-argument searchCertificatesMeta.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        java.util.Collection result = null;
        Throwable ex = null;
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = certificate;
                args[1] = attributes;
                args[2] = new Integer(startIndex);
                args[3] = new Integer(count);
            }
            // preInvoke returns the bean instance that serves this call.
            DataStoreBean currentBean = (DataStoreBean) container.preInvoke(this, 164, s, args);
            result = currentBean.searchCertificatesMetaWithPrivateKey(certificate, attributes, startIndex, count);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex2) {
            s.setCheckedException(ex2);
            throw ex2;
        } catch (java.rmi.RemoteException ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex2) {
            ex = ex2;
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Paired with the 164 given to preInvoke.
                container.postInvoke(this, 164, s);
            } catch (java.rmi.RemoteException ex2) {
                ex = ex2;
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

/**
 * Local business view of the data store. Each method routes one DataStoreLocal call through the
 * inherited container to a DataStoreBean instance. Each method has its own numeric method id,
 * which must be the same in preInvoke and postInvoke within that method and must differ between
 * methods.
 */
    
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
    

/**
 * Local wrapper for DataStoreLocal. Every method uses the same bracket: take a support object from
 * the container, get the DataStoreBean from preInvoke, delegate with the same arguments, record
 * any failure, call postInvoke, and return the support object to the container. When changing a
 * method, keep the number, the args array and the delegated call in line with each other.
 */

    /**
     * Device search with only the device as criteria. It uses 182 in both preInvoke and
     * postInvoke.
     */
    public Collection searchDevicesMeta(KLMDevice device)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // Each invocation takes its own support object. It carries the exception state from the
        // catch blocks to postInvoke and is handed back in the inner finally.
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            // Arguments are collected only when the container asks for them; otherwise preInvoke
            // gets null. Entries follow the parameter order of the bean method.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = device;
            }
            // preInvoke returns the bean instance to call. The number passed here must match the
            // one passed to postInvoke for this method, and each method of this class uses its own
            // number.
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 182, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared checked exception is marked as checked and then rethrown unchanged, so
            // the caller gets the same exception object. It is the only exception these methods
            // rethrow themselves.
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // A RemoteException from the bean call is recorded as an unchecked local exception,
            // not rethrown here. The record on ejsDeployedSupport is what postInvoke receives in
            // the finally block below.
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            // Any other Throwable, including runtime exceptions and errors, is recorded the same
            // way. If postInvoke then returns normally, this method returns ret, which is still
            // null because the assignment never completed.
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // postInvoke runs whether the bean call returned, threw its checked exception, or
                // failed in some other way.
                container.postInvoke(this, 182, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                // A RemoteException from postInvoke itself is recorded rather than thrown, so it
                // cannot skip the inner finally.
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              // The support object taken at the start goes back to the container on every path,
              // even when postInvoke throws something other than RemoteException.
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        // Null here means either the bean returned null or the call failed and postInvoke did not
        // throw.
        return ret;
    }

    /**
     * Adds an array of strings passed straight to the bean and placed second in args. It uses 183.
     */
    public Collection searchDevicesMeta(KLMDevice device, String sanpRefList[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = device;
              args[1] = sanpRefList;
            }
            // The array reference is passed to the bean as is; this wrapper makes no copy.
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 183, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device, sanpRefList);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 183, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged form of the previous overload. It uses 184.
     */
    public Collection searchDevicesMeta(KLMDevice device, String sanpRefList[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[4];
              args[0] = device;
              args[1] = sanpRefList;
              // offset and limit are boxed only for the args array; the bean receives the
              // primitive values.
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 184, ejsDeployedSupport, args);
            ret = beanRef.searchDevicesMeta(device, sanpRefList, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 184, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Adds range, filter and count parameters. It uses 185, and args has eight entries in
     * parameter order.
     */
    public Collection searchDevicesMeta(KLMDevice device, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[8];
              args[0] = device;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
              args[4] = rangeParm;
              args[5] = filterCriteria;
              // recordCountRequired is boxed so it can sit in the Object array.
              args[6] = new Boolean(recordCountRequired);
              args[7] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 185, ejsDeployedSupport, args);
            // countHolder is the caller's own reference, passed through without a copy, so
            // anything the bean stores in it reaches the caller.
            ret = beanRef.searchDevicesMeta(device, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 185, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Same as the previous overload plus hasConnectedKeyServer, which becomes the ninth and last
     * entry of args. It uses 186.
     */
    public Collection searchDevicesMeta(KLMDevice device, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder, boolean hasConnectedKeyServer)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[9];
              args[0] = device;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
              args[4] = rangeParm;
              args[5] = filterCriteria;
              args[6] = new Boolean(recordCountRequired);
              args[7] = countHolder;
              args[8] = new Boolean(hasConnectedKeyServer);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 186, ejsDeployedSupport, args);
            // Every argument is forwarded in declaration order; keep this call and the args array
            // in step when parameters change.
            ret = beanRef.searchDevicesMeta(device, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder, hasConnectedKeyServer);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 186, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Group search. searchService is a primitive flag and is boxed at index 1 of args. It uses
     * 187.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = group;
              args[1] = new Boolean(searchService);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 187, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 187, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Adds serviceProviders as the third argument. It uses 188.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 188, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService, serviceProviders);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 188, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged group search. offset and limit sit at indexes 3 and 4 because searchService and
     * serviceProviders come first. It uses 189.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[5];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
              args[3] = new Integer(offset);
              args[4] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 189, ejsDeployedSupport, args);
            ret = beanRef.searchGroups(group, searchService, serviceProviders, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 189, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Group search with range, filter and count parameters. Unlike the device overloads, the
     * boolean searchService comes second, so every later index is shifted by one. It uses 190.
     */
    public Collection searchGroups(KLMGroup group, boolean searchService, String serviceProviders[], int offset, int limit, String rangeParm, Map filterCriteria, boolean recordCountRequired, CountHolder countHolder)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[9];
              args[0] = group;
              args[1] = new Boolean(searchService);
              args[2] = serviceProviders;
              args[3] = new Integer(offset);
              args[4] = new Integer(limit);
              args[5] = rangeParm;
              args[6] = filterCriteria;
              args[7] = new Boolean(recordCountRequired);
              args[8] = countHolder;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 190, ejsDeployedSupport, args);
            // countHolder is passed by reference, as in the device overloads, so the bean's
            // updates reach the caller.
            ret = beanRef.searchGroups(group, searchService, serviceProviders, offset, limit, rangeParm, filterCriteria, recordCountRequired, countHolder);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 190, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key search within a key store. keyState is boxed at index 2 of args. It uses 191.
     */
    public Collection searchKeysInKeyStore(String keystoreLabel, String serialNumber, int keyState)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = keystoreLabel;
              args[1] = serialNumber;
              args[2] = new Integer(keyState);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 191, ejsDeployedSupport, args);
            ret = beanRef.searchKeysInKeyStore(keystoreLabel, serialNumber, keyState);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 191, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key metadata search with only the key as criteria. It uses 192.
     */
    public Collection searchKeysMeta(KLMKey key)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = key;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 192, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 192, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged key search without service providers. It uses 193.
     */
    public Collection searchKeysMeta(KLMKey key, int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[3];
              args[0] = key;
              args[1] = new Integer(offset);
              args[2] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 193, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 193, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Key search limited by serviceProviders. It uses 194.
     */
    public Collection searchKeysMeta(KLMKey key, String serviceProviders[])
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[2];
              args[0] = key;
              args[1] = serviceProviders;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 194, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, serviceProviders);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 194, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Paged key search with serviceProviders. It uses 195.
     */
    public Collection searchKeysMeta(KLMKey key, String serviceProviders[], int offset, int limit)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[4];
              args[0] = key;
              args[1] = serviceProviders;
              args[2] = new Integer(offset);
              args[3] = new Integer(limit);
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 195, ejsDeployedSupport, args);
            ret = beanRef.searchKeysMeta(key, serviceProviders, offset, limit);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 195, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * Audit lookup for one device id. It uses 196.
     */
    public Collection searchLatestDeviceAuditMetaForDevice(String deviceId)
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Collection ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[1];
              args[0] = deviceId;
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 196, ejsDeployedSupport, args);
            ret = beanRef.searchLatestDeviceAuditMetaForDevice(deviceId);
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 196, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * No parameters. It uses 197, and returns null when the bean call failed and postInvoke did
     * not throw.
     */
    public Date getLastBackupDate()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        Date ret = null;
        try
        {
            // With no parameters, args is an empty array rather than null whenever the container
            // asks for arguments.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 197, ejsDeployedSupport, args);
            ret = beanRef.getLastBackupDate();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 197, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

    /**
     * No parameters. It uses 198. The map is the bean's own object; no copy is made here.
     */
    public HashMap getGroupRoles()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        HashMap ret = null;
        try
        {
            // As in getLastBackupDate, an empty array is passed when the container asks for
            // arguments.
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 198, ejsDeployedSupport, args);
            ret = beanRef.getGroupRoles();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 198, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        // Null when the bean call failed and postInvoke did not throw.
        return ret;
    }

    /**
     * No parameters. It uses 199. The returned map is passed through unchanged.
     */
    public HashMap getRoleUsers()
    throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        com.ibm.ejs.container.EJSDeployedSupport ejsDeployedSupport = container.getEJSDeployedSupport(this);
        Object args[] = null;
        HashMap ret = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this)) {
              args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean)
                container.preInvoke(this, 199, ejsDeployedSupport, args);
            ret = beanRef.getRoleUsers();
        }
        catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            ejsDeployedSupport.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            ejsDeployedSupport.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 199, ejsDeployedSupport);
            }
            catch (java.rmi.RemoteException ex)
            {
                ejsDeployedSupport.setUncheckedLocalException(ex);
            }
            finally
            {
              container.putEJSDeployedSupport(ejsDeployedSupport);
            }
        }
        return ret;
    }

// Local wrapper methods that forward data store calls to the bean through the inherited
// container, calling the DataStoreBean methods of the same names.

    /**
     * Every method here follows one pattern. It borrows an EJSDeployedSupport, calls preInvoke
     * with the method's index, calls the bean and records any failure on s. It then calls
     * postInvoke and hands s back. Within a method, preInvoke and postInvoke must get the same
     * index, and no two methods may share one. getRolesGroups uses 200.
     */
    public HashMap getRolesGroups() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // Stays null unless the bean call completes, and is returned as is on any path that does
        // not throw.
        HashMap _EJS_result = null;

        // Obtained before the try so that the finally block can always hand it back, even when
        // preInvoke itself fails.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            // The argument array is built only when the container reports that JACC authorization
            // needs the EJB arguments. Otherwise preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                // A no-argument method passes an empty array rather than null when arguments are
                // required.
                parameters = new Object[0];
            }
            // The cast relies on preInvoke returning a DataStoreBean, as every method in this
            // wrapper does.
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 200, s, parameters);
            _EJS_result = EJB.getRolesGroups();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The checked exception is recorded on s before the rethrow, so postInvoke runs with
            // it already set. The caller receives the original exception object.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException and any other Throwable are both recorded as unchecked local
            // exceptions. This method does not rethrow them itself.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // Runs on every path, including after a checked exception has been rethrown. It takes
            // the same index, 200, as preInvoke.
            try {
                container.postInvoke(this, 200, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded the same way as one from the bean
                // call.
                s.setUncheckedLocalException(ex);
            } finally {
                // The nested finally returns s to the container even when postInvoke throws
                // something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 201. Both calls below must keep using it.
     */
    public HashMap getUserRoles() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        HashMap _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 201, s, parameters);
            _EJS_result = EJB.getUserRoles();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 201, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 202. Same no-argument pattern as getRolesGroups.
     */
    public List getAllNodesLatestStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 202, s, parameters);
            _EJS_result = EJB.getAllNodesLatestStatus();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 202, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 203. It is distinct from getAllNodesLatestStatus at 202, although both return node
     * status lists.
     */
    public List getAllNodesStatus() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 203, s, parameters);
            _EJS_result = EJB.getAllNodesStatus();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 203, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 204.
     */
    public List getAllTrustoreEntities() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 204, s, parameters);
            _EJS_result = EJB.getAllTrustoreEntities();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 204, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 205. appName goes in slot 0 of the JACC argument array, the same position it has in
     * the bean call.
     */
    public List getAppUserGroups(String appName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                // Stored even when null, so the array length always matches the method's arity of
                // 1.
                parameters[0] = appName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 205, s, parameters);
            _EJS_result = EJB.getAppUserGroups(appName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 205, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }

        }

        return _EJS_result;
    }

    /**
     * Index 206.
     */
    public List getChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 206, s, parameters);
            _EJS_result = EJB.getChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 206, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 207.
     */
    public List getCommitedChangeSetRecords() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 207, s, parameters);
            _EJS_result = EJB.getCommitedChangeSetRecords();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 207, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 208.
     */
    public List getConflictChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 208, s, parameters);
            _EJS_result = EJB.getConflictChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 208, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 209. It is separate from getConflictChangeSets at 208.
     */
    public List getDeleteConflictChangeSets() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 209, s, parameters);
            _EJS_result = EJB.getDeleteConflictChangeSets();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 209, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 210. The JACC array holds the same ChangeSetRecordHolder reference that the bean
     * receives.
     */
    public List getDetailledRecords(com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder cr) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = cr;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 210, s, parameters);
            _EJS_result = EJB.getDetailledRecords(cr);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 210, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * First getDeviceFamilyList overload, index 211. The paged overload below uses 212, so the
     * container can tell the two apart by index alone.
     */
    @SuppressWarnings("rawtypes")
    public List getDeviceFamilyList(Integer deviceFamily) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = deviceFamily;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 211, s, parameters);
            _EJS_result = EJB.getDeviceFamilyList(deviceFamily);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 211, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Paged overload, index 212. Its arguments pass through unchanged, so paging, sorting and
     * filtering are left entirely to the bean.
     */
    @SuppressWarnings("rawtypes")
    public List getDeviceFamilyList(Integer deviceFamily, int pageNumber, int recordsPerPage, String sort, Map filters, boolean descending, com.ibm.tklm.server.api.rest.CountHolder countHolder,
            String preferredUserGroup, Collection managedKeyGroups, java.util.Collection managedKeyStores) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Ten slots, in the same order as the bean-call arguments. Reordering either one
                // without the other would misalign what JACC sees.
                parameters = new Object[10];
                parameters[0] = deviceFamily;
                // int and boolean arguments are boxed because the array holds objects. For
                // example, pageNumber 3 is stored as Integer 3 and descending true as
                // Boolean.TRUE.
                parameters[1] = Integer.valueOf(pageNumber);
                parameters[2] = Integer.valueOf(recordsPerPage);
                parameters[3] = sort;
                parameters[4] = filters;
                parameters[5] = descending ? Boolean.TRUE : Boolean.FALSE;
                // countHolder is passed by reference. Whatever the bean writes into it is visible
                // to the caller after return.
                parameters[6] = countHolder;
                parameters[7] = preferredUserGroup;
                parameters[8] = managedKeyGroups;
                parameters[9] = managedKeyStores;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 212, s, parameters);
            _EJS_result = EJB.getDeviceFamilyList(deviceFamily, pageNumber, recordsPerPage, sort, filters, descending, countHolder, preferredUserGroup, managedKeyGroups, managedKeyStores);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 212, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 213.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public java.util.List getInstancesForCluster(String clustername) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = clustername;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 213, s, parameters);
            _EJS_result = EJB.getInstancesForCluster(clustername);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 213, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 214.
     */
    public List getKeyGroupMembersForAKeyGroup(String groupName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = groupName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 214, s, parameters);
            _EJS_result = EJB.getKeyGroupMembersForAKeyGroup(groupName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 214, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 215. This is the only method here with two declared checked exceptions, and each is
     * recorded and rethrown as its own type.
     */
    public List getKeyMaterial(String certLabel, Integer fromVersion, Integer toVersion) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException, com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException {
        List _EJS_result = null;


        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Three slots in call order: certLabel, fromVersion, toVersion. Null versions are
                // stored as null.
                parameters = new Object[3];
                parameters[0] = certLabel;
                parameters[1] = fromVersion;
                parameters[2] = toVersion;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 215, s, parameters);
            _EJS_result = EJB.getKeyMaterial(certLabel, fromVersion, toVersion);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 215, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }


    /**
     * Index 216.
     */
    public java.util.List getLatestRechableAgents(String instanceName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = instanceName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 216, s, parameters);
            _EJS_result = EJB.getLatestRechableAgents(instanceName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 216, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 217. It takes no instance argument, unlike getLatestRechableAgents at 216.
     */
    public List getLatestTrustoreEntitiesForAnInstance() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        List _EJS_result = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[0];
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 217, s, parameters);
            _EJS_result = EJB.getLatestTrustoreEntitiesForAnInstance();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 217, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJS_result;
    }

    /**
     * Index 218, the highest in this wrapper. A new method needs an index that no other method
     * here uses.
     */
    @SuppressWarnings("rawtypes")
    public java.util.List getRoles(String appName) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        java.util.List _EJS_result = null;

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] parameters = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                parameters = new Object[1];
                parameters[0] = appName;
            }
            DataStoreBean EJB = (DataStoreBean) container.preInvoke(this, 218, s, parameters);
            _EJS_result = EJB.getRoles(appName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 218, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return _EJS_result;
    }

/**
 * Local view of the data store. Every method here follows one sequence: borrow a deployed-support
 * object from the container, call preInvoke to obtain the DataStoreBean, forward the call, then
 * call postInvoke and return the support object, in that order, whatever fails.
 */

	/**
	 * Forwards to the bean's method of the same name, through the container sequence described on
	 * the class.
	 */
	public List getSKLMAuthenticationServiceProvidersUsers(String serviceProviderId, boolean retrieveAdditionalData)
	throws TklmDataStoreException {
		// s is taken before the try block so the finally clauses can always reach it.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			// The argument array is built only when the container asks for it; otherwise null is
			// passed to preInvoke. Its element order must match the parameter order of the method.
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = serviceProviderId;
				// The array holds Objects, so the primitive boolean is boxed before it is stored.
				_EJS_params[1] = new Boolean(retrieveAdditionalData);
			}

			// The bean reference comes only from preInvoke. The forwarded call cannot move above
			// this line.
			_EJS_ref = (DataStoreBean) container.preInvoke(this, 219, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					getSKLMAuthenticationServiceProvidersUsers(serviceProviderId, retrieveAdditionalData);
		} catch (TklmDataStoreException ex) {
			// The declared exception is recorded on s as checked and then rethrown unchanged, so
			// callers see the TklmDataStoreException itself.
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			// Other exceptions are only recorded on s as unchecked and are not rethrown by this
			// code. What the caller then sees depends on how the container treats s.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs in finally, so it also runs when preInvoke threw before any bean was
				// obtained. The number passed here is the same one given to preInvoke in this
				// method, and each method in this class uses a different number. Changing one
				// without the other would pair the calls inconsistently.
				container.postInvoke(this, 219, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				// This sits in the innermost finally so that s goes back to the container even
				// when postInvoke itself throws. Moving it into the outer try would leave s
				// unreturned on that path.
				container.putEJSDeployedSupport(s);
			}
		}
		// The bean returns a plain Object, and it is cast to List only here at the single return
		// point. If the assignment in the try block was never reached, _EJS_result is still null
		// at this point.
		return (List) _EJS_result;
	}

	public List getUsers(String userID) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = userID;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 220, s, _EJS_params);
			// The result is forwarded as returned by the bean.
			_EJS_result = _EJS_ref.getUsers(userID);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 220, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List getUsersList() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				// When arguments are requested for this no-argument method, an empty array is
				// passed, not null.
				_EJS_params = new Object[0];
			}

			// No arguments, so preInvoke receives either the empty array or null.
			_EJS_ref = (DataStoreBean) container.preInvoke(this, 221, s, _EJS_params);
			_EJS_result = _EJS_ref.getUsersList();
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 221, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List lookupDeviceByWWN(String wwn) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = wwn;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 222, s, _EJS_params);
			_EJS_result = _EJS_ref.lookupDeviceByWWN(wwn);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 222, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeyGroups(int deviceType) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = new Integer(deviceType);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 223, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeyGroups(deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 223, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The roles array is stored in the argument array as it is; only deviceType is boxed.
	 */
	public List searchKeyGroups(int deviceType, int[] userSecurityRoles) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = new Integer(deviceType);
				_EJS_params[1] = userSecurityRoles;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 224, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeyGroups(deviceType, userSecurityRoles);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 224, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Each of the 8 parameters takes one argument slot, in parameter order. The int and boolean
	 * values are boxed; the arrays, map, string and CountHolder are stored as they are.
	 */
	public List searchKeyGroups(int deviceType, int[] userRoles, int fromIndex, int toIndex, String querySQL, 
			Map filterMap, boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[8];
				_EJS_params[0] = new Integer(deviceType);
				_EJS_params[1] = userRoles;
				_EJS_params[2] = new Integer(fromIndex);
				_EJS_params[3] = new Integer(toIndex);
				_EJS_params[4] = querySQL;
				_EJS_params[5] = filterMap;
				_EJS_params[6] = new Boolean(retrieveTotalCount);
				_EJS_params[7] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 225, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
			searchKeyGroups(deviceType, userRoles, fromIndex, toIndex, querySQL, filterMap, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 225, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeysInGroup(String keyGroup, String userId, int deviceType) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = keyGroup;
				_EJS_params[1] = userId;
				_EJS_params[2] = new Integer(deviceType);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 226, s, _EJS_params);
			_EJS_result = _EJS_ref.searchKeysInGroup(keyGroup, userId, deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 226, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The 6 argument slots follow parameter order, with deviceType, fromIndex and
	 * retrieveTotalCount boxed.
	 */
	public List searchKeysInGroup(String keyGroup, String userId, int deviceType, int fromIndex, 
			boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = keyGroup;
				_EJS_params[1] = userId;
				_EJS_params[2] = new Integer(deviceType);
				_EJS_params[3] = new Integer(fromIndex);
				_EJS_params[4] = new Boolean(retrieveTotalCount);
				_EJS_params[5] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 227, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchKeysInGroup(keyGroup, userId, deviceType, fromIndex, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 227, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * The two arrays are stored in the argument array as they are; only operationMode is boxed.
	 */
	public List searchKeysInKeyStore(String userId, String keyStoreBackend, int[] securityRoles, String[] deviceTypes, 
			int operationMode) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[5];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 228, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStore(userId, keyStoreBackend, securityRoles, deviceTypes, operationMode);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 228, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	public List searchKeysInKeyStore(String userId, String keyStoreBackend, int[] securityRoles, String[] deviceTypes, 
			int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 229, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStore(userId, keyStoreBackend, securityRoles, deviceTypes, 
							operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 229, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload declares no checked exception, so it has no TklmDataStoreException branch.
	 * Anything thrown by the bean goes through the unchecked path below.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, int fromIndex, String[] correlationIds) {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[7];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = new Integer(fromIndex);
				_EJS_params[6] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 230, s, _EJS_params);
			
			_EJS_result =
				_EJS_ref.searchKeysInKeyStoreUsingAliasPattern(userId, keyStoreBackend, securityRoles, deviceTypes, 
						operationMode, fromIndex, correlationIds);
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 230, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload also declares no checked exception, so any exception from the bean is recorded
	 * as unchecked.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, int fromIndex, String[] correlationIds, String querySQL, 
			boolean retrieveTotalCount, CountHolder count) {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[10];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = new Integer(fromIndex);
				_EJS_params[6] = correlationIds;
				_EJS_params[7] = querySQL;
				_EJS_params[8] = new Boolean(retrieveTotalCount);
				_EJS_params[9] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 231, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchKeysInKeyStoreUsingAliasPattern(
					userId, keyStoreBackend, securityRoles, deviceTypes, operationMode, 
					fromIndex, correlationIds, querySQL, retrieveTotalCount, count);
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 231, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Unlike the other two overloads of this name, this one declares TklmDataStoreException and
	 * rethrows it after recording it as checked.
	 */
	public List searchKeysInKeyStoreUsingAliasPattern(String userId, String keyStoreBackend, int[] securityRoles, 
			String[] deviceTypes, int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = userId;
				_EJS_params[1] = keyStoreBackend;
				_EJS_params[2] = securityRoles;
				_EJS_params[3] = deviceTypes;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 232, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchKeysInKeyStoreUsingAliasPattern(userId, keyStoreBackend, securityRoles, deviceTypes, 
							operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 232, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This overload and the next differ only in the type of their last parameter, String here and
	 * String[] there. A call passing a bare null literal in that position matches both, and the
	 * compiler rejects it as ambiguous.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
											int operationMode, String keywordFilter) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				// advanceDays is already an Integer, so it is stored as it is, null included, with
				// no boxing.
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = keywordFilter;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 233, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, 
							operationMode, keywordFilter);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 233, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * Same as the previous overload, except that it filters by an array of correlation ids instead
	 * of a keyword.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
			int operationMode, String[] correlationIds) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[6];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 234, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
				searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, operationMode, correlationIds);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 234, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

	/**
	 * This is the largest overload. Its argument array has 11 entries, indexed 0 to 10 in
	 * parameter order.
	 */
	public List searchToBeExpiredCertificates(Date startDate, Date endDate, String useValidPeriod, Integer advanceDays, 
			int operationMode, String[] correlationIds, int fromIndex, String querySQL, Map paramterMap, 
			boolean retrieveTotalCount, CountHolder count) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean _EJS_ref = null;

		try {
			if(container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[11];
				_EJS_params[0] = startDate;
				_EJS_params[1] = endDate;
				_EJS_params[2] = useValidPeriod;
				_EJS_params[3] = advanceDays;
				_EJS_params[4] = new Integer(operationMode);
				_EJS_params[5] = correlationIds;
				_EJS_params[6] = new Integer(fromIndex);
				_EJS_params[7] = querySQL;
				_EJS_params[8] = paramterMap;
				_EJS_params[9] = new Boolean(retrieveTotalCount);
				_EJS_params[10] = count;
			}

			_EJS_ref = (DataStoreBean) container.preInvoke(this, 235, s, _EJS_params);
			
			_EJS_result = _EJS_ref.
					searchToBeExpiredCertificates(startDate, endDate, useValidPeriod, advanceDays, 
							operationMode, correlationIds, fromIndex, querySQL, paramterMap, retrieveTotalCount, count);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 235, s);
			} catch (RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return (List) _EJS_result;
	}

/**
 * Local view of the data store bean. Every method follows one sequence: borrow an
 * EJSDeployedSupport, start the call with preInvoke, call the bean it returns, record any
 * exception on the support object, end the call with postInvoke, then hand the support object
 * back. Each method has its own index, from 236 to 255, passed to both preInvoke and postInvoke.
 */

    /**
     * Index 236. The bean's map is passed through as returned, or null if the bean call fails and
     * no exception leaves this method.
     */
    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {
        // Taken before the try so the finally block always has an object to give back.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            // The argument array is built only when the container needs arguments for JACC
            // authorization; otherwise preInvoke gets null. With no arguments it is an empty
            // array, not null.
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            // preInvoke and postInvoke must carry the same index. A different number on either
            // side would end the call as some other method.
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 236, s,
                    params)).getAllCertsWithCertMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            // The declared exception is recorded as checked and rethrown unchanged, so callers see
            // the original TklmDataStoreException. Java requires this catch to come before the
            // Throwable catch.
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            // RemoteException and any other Throwable are both handed to the container as
            // unchecked local failures. Nothing here rethrows them, so what the caller sees
            // depends on setUncheckedLocalException.
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            // postInvoke runs on every path, even when preInvoke or the bean call threw. The
            // invocation that was started is therefore always ended.
            try {
                container.postInvoke(this, 236, s);
            } catch (RemoteException _EJP_ex) {
                // A failure while ending the call is recorded on the same support object before
                // that object is released.
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                // Inner finally: the support object returns to the container even if postInvoke
                // throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached only when no exception propagated. If a failure was recorded without a throw,
        // the caller gets the initial null.
        return _EJP_return;
    }

    /**
     * Index 237. Same flow as the form without arguments.
     */
    public Map getAllCertsWithCertMaterial(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                // The int is boxed only for the authorization array; the bean still receives the
                // primitive.
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 237, s,
                    params)).getAllCertsWithCertMaterial(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 237, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 238. Returns null when a failure is recorded without a throw.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 238, s,
                    params)).getAllKeysWithKeyMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 238, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 239. The int argument is boxed only when the authorization array is built.
     */
    public Map getAllKeysWithKeyMaterial(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 239, s,
                    params)).getAllKeysWithKeyMaterial(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 239, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 240. Returns null when a failure is recorded without a throw.
     */
    public Map getAllPolicies() throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 240, s,
                    params)).getAllPolicies();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 240, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 241. Returns null when a failure is recorded without a throw.
     */
    public Map getAllWithDeviceGroupMasterKeyMaterial()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Map _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 241, s,
                    params)).getAllWithDeviceGroupMasterKeyMaterial();
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 241, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 242. The Properties result stays null if the bean call fails and nothing propagates.
     */
    public Properties getDeviceTypeAttributes(int _EJP_arg0)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        Properties _EJP_return = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[1];
                params[0] = new Integer(_EJP_arg0);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 242, s,
                    params)).getDeviceTypeAttributes(_EJP_arg0);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 242, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 243. The string goes into the authorization array as the same reference that the bean
     * receives.
     */
    public long setAliasHandleCounterOffset(String _EJP_arg0, long _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        // Starts at 0L, so a failure that is recorded without a throw yields 0 rather than a
        // counter value.
        long _EJP_return = 0L;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                // The long is boxed only for the authorization array.
                params[1] = new Long(_EJP_arg1);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 243, s,
                    params)).setAliasHandleCounterOffset(_EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 243, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 244. Same flow and 0L default as setAliasHandleCounterOffset.
     */
    public long updateAliasHandleCounterOffset(String _EJP_arg0, long _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        long _EJP_return = 0L;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = new Long(_EJP_arg1);
            }
            _EJP_return = ((DataStoreBean) container.preInvoke(this, 244, s,
                    params)).updateAliasHandleCounterOffset(_EJP_arg0,
                    _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 244, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJP_return;
    }

    /**
     * Index 245. There is no return value, so a failure recorded without a throw ends silently for
     * the caller.
     */
    public void acceptDevice(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 245, s, params))).acceptDevice(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 245, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 246. Both strings go into the authorization array in parameter order.
     */
    public void addAppAdminUser(String _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 246, s, params))).addAppAdminUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 246, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 247. Array positions follow parameter order, with the flag last.
     */
    public void addDevice(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2,
            boolean _EJP_arg3) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[4];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
                // The boolean is boxed only for the authorization array.
                params[3] = new Boolean(_EJP_arg3);
            }
            (((DataStoreBean) container.preInvoke(this, 247, s, params))).addDevice(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2, _EJP_arg3);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 247, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 248.
     */
    public void addGroupMembers(Collection _EJP_arg0, String _EJP_arg1,
            int _EJP_arg2) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                // The collection goes into the array as the same reference that the bean receives.
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                // The int is boxed only for the authorization array.
                params[2] = new Integer(_EJP_arg2);
            }
            (((DataStoreBean) container.preInvoke(this, 248, s, params))).addGroupMembers(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 248, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 249. The three strings go into the array in parameter order.
     */
    public void addMachine(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 249, s, params))).addMachine(
                    _EJP_arg0, _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 249, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 250.
     */
    public void addRemoveGroupsToUser(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                // The String array goes in as one element, as the same reference passed to the
                // bean, not spread into separate entries.
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 250, s, params))).addRemoveGroupsToUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 250, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 251. The String array is one element of the authorization array.
     */
    public void addRemoveRoleFromGroup(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 251, s, params))).addRemoveRoleFromGroup(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 251, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 252. The String array is one element of the authorization array.
     */
    public void addRemoveRoleToUser(String[] _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 252, s, params))).addRemoveRoleToUser(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 252, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 253. The two strings go into the array in parameter order.
     */
    public void changeCertificateAlias(String _EJP_arg0, String _EJP_arg1)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[2];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
            }
            (((DataStoreBean) container.preInvoke(this, 253, s, params))).changeCertificateAlias(
                    _EJP_arg0, _EJP_arg1);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 253, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 254. The three strings go into the array in parameter order.
     */
    public void changeName(String _EJP_arg0, String _EJP_arg1, String _EJP_arg2)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                params = new Object[3];
                params[0] = _EJP_arg0;
                params[1] = _EJP_arg1;
                params[2] = _EJP_arg2;
            }
            (((DataStoreBean) container.preInvoke(this, 254, s, params))).changeName(_EJP_arg0,
                    _EJP_arg1, _EJP_arg2);
        } catch (TklmDataStoreException _EJP_ex) {
            s.setCheckedException(_EJP_ex);
            throw _EJP_ex;
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 254, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 255. This method declares no checked exception, so it has no TklmDataStoreException
     * branch. Every failure goes to setUncheckedLocalException.
     */
    public void clearDGMKCache() {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object params[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                params = new Object[0];
            (((DataStoreBean) container.preInvoke(this, 255, s, params))).clearDGMKCache();
        } catch (RemoteException _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } catch (Throwable _EJP_ex) {
            s.setUncheckedLocalException(_EJP_ex);
        } finally {
            try {
                container.postInvoke(this, 255, s);
            } catch (RemoteException _EJP_ex) {
                s.setUncheckedLocalException(_EJP_ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

/**
 * Local view of the data store bean. Each method runs the container's pre-invoke step, forwards
 * the call unchanged to a DataStoreBean instance, then runs the post-invoke step. Every method has
 * the same shape, so a change to one usually has to be repeated in all of them.
 */

    /**
     * Delegates to DataStoreBean.commitChangeSet inside a container call. The value 256 is this
     * method's identifier: preInvoke and postInvoke must get the same value, and no other method
     * in this class uses it.
     */
    public void commitChangeSet(ChangeSetContext cs)
            throws TklmDataStoreException {
        // The support object holds state for this one call. The innermost finally below hands it
        // back to the container on every path.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Stays null unless the container asks for the arguments, so the array is built only when
        // something will read it.
        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = cs;
            }
            // preInvoke returns the bean instance as Object, hence the cast. If preInvoke throws,
            // the bean is never called, but the finally block still runs postInvoke for this call.
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    256, s, args);
            // The bean receives the original parameter, not the args array. That array is only for
            // the container.
            beanRef.commitChangeSet(cs);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            // postInvoke runs whether the bean call succeeded, threw, or was never reached. It
            // must use the same identifier passed to preInvoke.
            try {
                container.postInvoke(this,
                        256, s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded instead of thrown. An exception
                // escaping a finally block would replace one already in flight.
                s.setUncheckedLocalException(ex);
            } finally {
                // The finally is nested so the support object is returned even when postInvoke
                // throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Each method below follows the commitChangeSet pattern, with identifiers rising from 257 in
     * declaration order. A new method needs an unused identifier, repeated in both container
     * calls.
     */
    public void createAgentTruststoreEntry(TrustoreEntry entry)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = entry;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    257, s, args);
            beanRef.createAgentTruststoreEntry(entry);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        257, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void createAppUserGroup(KLMAppUserGroup uGroup)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uGroup;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    258, s, args);
            beanRef.createAppUserGroup(uGroup);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        258, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void createRole(KLMAppRole role)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = role;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    259, s, args);
            beanRef.createRole(role);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        259, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteAllInstanceEntries()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // A method with no parameters still passes an empty array, not null, when the
                // container wants arguments. The container then always gets a non-null array
                // whenever it asked for one.
                args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    260, s, args);
            beanRef.deleteAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        260, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteAppUserGroup(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = groupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    261, s, args);
            beanRef.deleteAppUserGroup(groupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        261, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteCertificateMeta(String uid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uid;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    262, s, args);
            beanRef.deleteCertificateMeta(uid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        262, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Overload of deleteCertificateMeta(String) with its own identifier, 263 rather than 262, so
     * the two overloads never share one.
     */
    public void deleteCertificateMeta(String vendor, String vendorSerial, boolean includeCMS)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = vendor;
                args[1] = vendorSerial;
                // The boolean is boxed because the array holds objects. The bean call below still
                // receives the primitive value.
                args[2] = new Boolean(includeCMS);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    263, s, args);
            beanRef.deleteCertificateMeta(vendor, vendorSerial, includeCMS);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        263, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteChangeSetRecords(ChangeSetRecordHolder holder)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = holder;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    264, s, args);
            beanRef.deleteChangeSetRecords(holder);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        264, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteClient(String clientName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = clientName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    265, s, args);
            beanRef.deleteClient(clientName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        265, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteClientCert(String clientCert)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = clientCert;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    266, s, args);
            beanRef.deleteClientCert(clientCert);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        266, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteCommitedChangeSetRecords()
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Same empty-array case as deleteAllInstanceEntries.
                args = new Object[0];
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    267, s, args);
            beanRef.deleteCommitedChangeSetRecords();
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        267, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDataFromTables(String key1, String key2, String location)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key1;
                args[1] = key2;
                args[2] = location;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    268, s, args);
            beanRef.deleteDataFromTables(key1, key2, location);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        268, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Overload that takes a caller-supplied Connection instead of a location string, with
     * identifier 269 against 268 for the other overload.
     */
    public void deleteDataFromTables(String key1, String key2, Connection conn)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key1;
                args[1] = key2;
                // The connection is passed through as is and is not closed here, so the caller
                // keeps ownership of it.
                args[2] = conn;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    269, s, args);
            beanRef.deleteDataFromTables(key1, key2, conn);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        269, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDevice(String deviceName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    270, s, args);
            beanRef.deleteDevice(deviceName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        270, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDeviceAuditMeta(String uid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = uid;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    271, s, args);
            beanRef.deleteDeviceAuditMeta(uid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        271, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteDeviceType(int deviceType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                // The int is boxed for the same reason. For example, device type 3 goes into the
                // array as an Integer holding 3, while deleteDeviceType gets the int 3.
                args[0] = new Integer(deviceType);
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    272, s, args);
            beanRef.deleteDeviceType(deviceType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        272, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteInstanceEntry(String instanceName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = instanceName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    273, s, args);
            beanRef.deleteInstanceEntry(instanceName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        273, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteKeyGroup(String keyGroupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    274, s, args);
            beanRef.deleteKeyGroup(keyGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        274, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void deleteKeyGroupMembers(String keyGroupName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] args = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupName;
            }
            DataStoreBean beanRef = (DataStoreBean) container.preInvoke(this,
                    275, s, args);
            beanRef.deleteKeyGroupMembers(keyGroupName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {
            try {
                container.postInvoke(this,
                        275, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

/**
 * Local view of the data-store bean. Each method asks the container for a DataStoreBean in
 * preInvoke and calls the bean method of the same name with the same arguments. It then closes the
 * call with postInvoke. Each business method passes its own integer to both container calls, 276
 * through 294 here, and every overload has a separate one.
 */

    // Business interface methods
    public void deleteKeyMeta(String keyName) throws TklmDataStoreException { 
        // Taken before the try so both finally blocks can reach it. It is always handed back to
        // the container in the innermost finally.
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        // Stays null unless the container reports that JACC needs the call's arguments, so
        // preInvoke may receive null.
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= keyName;
            }

            // The integer given here must match the one passed to postInvoke in the finally.
            // Anything preInvoke throws is handled by the catches below, and postInvoke still
            // runs.
            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 276, s, args);
            bean.deleteKeyMeta(keyName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            // The declared exception is recorded on s before it is rethrown unchanged, so
            // postInvoke in the finally already sees it. This catch must stay ahead of the
            // Throwable catch, because the reverse order does not compile.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            // Any other throwable, such as a RuntimeException or Error from the bean or from
            // preInvoke, is only recorded on s here. This catch does not rethrow it.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            // postInvoke runs on every path: after a normal return, after a checked exception is
            // rethrown, and after the unchecked path.
            try
            {
                container.postInvoke(this, 276, s);
            }
            catch(RemoteException ex)
            {
                // A RemoteException from postInvoke is recorded on s instead of propagating. Any
                // other throwable from postInvoke leaves the method once the inner finally has
                // run.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                // Hands s back to the container even if postInvoke throws something other than
                // RemoteException. It has to stay in the innermost finally for that to hold.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same call sequence as the one-argument overload, under 277.
     */
    public void deleteKeyMeta(String keyName, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= keyName;
                // args holds Objects, so the primitive flag is boxed. A flag of false puts a
                // Boolean equal to false in args[1].
                args [1]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 277, s, args);
            bean.deleteKeyMeta(keyName, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 277, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 278. keyName and keyGroup fill args[0] and args[1], and the boxed flag
     * fills args[2].
     */
    public void deleteKeyMeta(String keyName, String keyGroup, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= keyName;
                args [1]= keyGroup;
                args [2]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 278, s, args);
            bean.deleteKeyMeta(keyName, keyGroup, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 278, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 279. key, uuid and the boxed flag fill args in parameter order.
     */
    public void deleteKeyMetabyUUID(KLMKey key, String uuid, boolean flag) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= key;
                args [1]= uuid;
                args [2]= new Boolean(flag);
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 279, s, args);
            bean.deleteKeyMetabyUUID(key, uuid, flag);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 279, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 280.
     */
    public void deleteKeyStoreMeta(String keyStoreName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= keyStoreName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 280, s, args);
            bean.deleteKeyStoreMeta(keyStoreName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 280, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 281. machineId and machineName fill args in parameter order.
     */
    public void deleteMachine(String machineId, String machineName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= machineId;
                args [1]= machineName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 281, s, args);
            bean.deleteMachine(machineId, machineName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 281, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 282.
     */
    public void deleteObject(String objectId) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= objectId;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 282, s, args);
            bean.deleteObject(objectId);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 282, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 283.
     */
    public void deleteRole(String roleName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= roleName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 283, s, args);
            bean.deleteRole(roleName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 283, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 284. This is the only method here with two declared checked exceptions.
     * Each one is recorded on s and rethrown as is, and anything else takes the unchecked path.
     */
    public void importDeviceBasedKeyGroup(String groupName, String alias, Key key, KLMDeviceType deviceType) throws TklmDataStoreException, KLMException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[4];
                args [0]= groupName;
                args [1]= alias;
                args [2]= key;
                args [3]= deviceType;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 284, s, args);
            bean.importDeviceBasedKeyGroup(groupName, alias, key, deviceType);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(KLMException ex)
        {
            // KLMException is handled just like TklmDataStoreException. If either type extends the
            // other, the subtype's catch must come first or the code will not compile.
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 284, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 285.
     */
    public void importLicense(KLMLicenseInfo licenseInfo) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= licenseInfo;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 285, s, args);
            bean.importLicense(licenseInfo);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 285, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 286. records and instance fill args in parameter order.
     */
    public void mergeRecords(List records, KMTMultiMasterInstance instance) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                args [0]= records;
                args [1]= instance;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 286, s, args);
            bean.mergeRecords(records, instance);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 286, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 287, with no parameters.
     */
    public void purgeDevAuditTable() throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                // When arguments are required, a zero-length array is passed rather than null.
                // This keeps args non-null whenever the JACC check is true, as in every other
                // method.
                args = new Object[0];
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 287, s, args);
            bean.purgeDevAuditTable();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 287, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 288.
     */
    public void reencryptCertsForDeviceGroup(int groupId, Cipher cipher, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                // The primitive groupId is boxed for args. A groupId of 7 goes in as an Integer
                // equal to 7, and the Cipher and groupName follow in parameter order.
                args [0]= new Integer(groupId);
                args [1]= cipher;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 288, s, args);
            bean.reencryptCertsForDeviceGroup(groupId, cipher, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 288, s);
            }
            catch(RemoteException ex)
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
     * Same sequence and argument layout as reencryptCertsForDeviceGroup, under 289.
     */
    public void reencryptKeysForDeviceGroup(int groupId, Cipher cipher, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= new Integer(groupId);
                args [1]= cipher;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 289, s, args);
            bean.reencryptKeysForDeviceGroup(groupId, cipher, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 289, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 290, with no parameters. Like purgeDevAuditTable, it passes a
     * zero-length array when arguments are required.
     */
    public void reloadDGMKCache() throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[0];
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 290, s, args);
            bean.reloadDGMKCache();
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 290, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 291.
     */
    public void removeCertificateFromAgentTrusStore(String alias) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= alias;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 291, s, args);
            bean.removeCertificateFromAgentTrusStore(alias);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 291, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 292.
     */
    public void removeCertificateMaterial(String alias) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[1];
                args [0]= alias;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 292, s, args);
            bean.removeCertificateMaterial(alias);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 292, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 293. deviceId, deviceType and groupName fill args in parameter order.
     */
    public void removeDevice(String deviceId, String deviceType, String groupName) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[3];
                args [0]= deviceId;
                args [1]= deviceType;
                args [2]= groupName;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 293, s, args);
            bean.removeDevice(deviceId, deviceType, groupName);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 293, s);
            }
            catch(RemoteException ex)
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
     * Same sequence under 294.
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, List attributes) throws TklmDataStoreException { 
        EJSDeployedSupport s = 
            container.getEJSDeployedSupport(this);
        Object[] args = null;
        try
        {            
            if (container.doesJaccNeedsEJBArguments(this) == true) {
                args = new Object[2];
                // deviceTypeId is boxed to an Integer at index 0, and the attributes list goes in
                // at index 1 as passed.
                args [0]= new Integer(deviceTypeId);
                args [1]= attributes;
            }

            DataStoreBean bean = (DataStoreBean) (Object)
                container.preInvoke(this, 294, s, args);
            bean.removeDeviceTypeAttributes(deviceTypeId, attributes);
        }
        catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch(Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 294, s);
            }
            catch(RemoteException ex)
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
 * Local-interface wrapper for DataStoreBean. Every method follows one fixed sequence: take a
 * support object from the container, optionally build an argument array, call preInvoke to get the
 * bean, delegate, record any failure on the support object, then call postInvoke and hand the
 * support object back. Keep that order when adding a method.
 */

    /**
     * Wraps removeGroupMembers under method id 295; this method is the reference for the shared
     * pattern described below.
     */
    public void removeGroupMembers(java.util.Collection productSerials,
            String productFamily, int productFlag)
            throws TklmDataStoreException {
        // Obtained before the try so the finally blocks can always reach it; it must be handed
        // back exactly once, which the innermost finally guarantees.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // Stays null unless the container asks for the arguments, so preInvoke may receive a null
        // array.
        Object param[] = null;
        try {
            // The int flag is boxed because the array only holds objects; argument order must
            // match the delegate call.
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { productSerials, productFamily,
                        new Integer(productFlag) });
            // The id passed here must equal the one passed to postInvoke below. Each method uses
            // its own value, rising from 295 to 313 in declaration order. A failed cast lands in
            // the Throwable branch.
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 295,
                    s, param);
            _EJB.removeGroupMembers(productSerials, productFamily, productFlag);
        } catch (TklmDataStoreException ex) {
            // The declared checked exception is the only one rethrown to the caller; it is first
            // recorded on s so postInvoke sees it.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // The compiler requires this branch to come before the Throwable branch. Remote
            // failures are only recorded on s, not rethrown by this method.
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            // Catches everything else, including failures from preInvoke itself; these are
            // recorded on s and not rethrown here.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs even when preInvoke failed and the bean was never called, so postInvoke
                // receives whatever s recorded.
                container.postInvoke(this, 295, s);
            } catch (java.rmi.RemoteException ex) {
                // If a checked exception is already propagating, recording this one lets the
                // finally complete normally, so the original exception still reaches the caller.
                s.setUncheckedLocalException(ex);
            } finally {
                // Runs whatever postInvoke does, including an unchecked throw, so the support
                // object is always returned.
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 296; certId reaches the bean unchanged.
     */
    public void removeKeyMaterial(String certId) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certId });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 296,
                    s, param);
            _EJB.removeKeyMaterial(certId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 296, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 297.
     */
    public void removeSKLMUserAdminRoles(String userName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 297,
                    s, param);
            _EJB.removeSKLMUserAdminRoles(userName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 297, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 298, a separate id from the admin-role variant above even though both
     * take only a user name.
     */
    public void removeSKLMUserRoles(String userName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 298,
                    s, param);
            _EJB.removeSKLMUserRoles(userName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 298, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 299; oldType and newType keep the same order in the argument array
     * and in the delegate call.
     */
    public void renameDeviceType(String oldType, String newType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldType, newType });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 299,
                    s, param);
            _EJB.renameDeviceType(oldType, newType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 299, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 300; alias comes before uuid in both places.
     */
    public void renewKeyAlias(String alias, String uuid)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { alias, uuid });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 300,
                    s, param);
            _EJB.renewKeyAlias(alias, uuid);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 300, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 301; the old value precedes the new one in both the array and the
     * call.
     */
    public void renewUUID(String oldUUID, String newUUID)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldUUID, newUUID });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 301,
                    s, param);
            _EJB.renewUUID(oldUUID, newUUID);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 301, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 302.
     */
    public void restore(String file, String tag) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { file, tag });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 302,
                    s, param);
            _EJB.restore(file, tag);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 302, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 303; the three paths appear in the same order in the array and in the
     * delegate call.
     */
    public void restoreDatabase(String workareaPath, String dbConfigFile,
            String paraFile) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { workareaPath, dbConfigFile, paraFile });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 303,
                    s, param);
            _EJB.restoreDatabase(workareaPath, dbConfigFile, paraFile);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 303, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 304; the full snapshot id precedes the incremental one in both
     * places.
     */
    public void restoreIncrementalBackup(String fullBackupSnapshotId,
            String currentIncrementalSnapshotId) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { fullBackupSnapshotId,
                        currentIncrementalSnapshotId });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 304,
                    s, param);
            _EJB.restoreIncrementalBackup(fullBackupSnapshotId,
                    currentIncrementalSnapshotId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 304, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 305; new_alias comes first, then certificate_id.
     */
    public void updateAliasForCertificate(String new_alias, String certificate_id)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { new_alias, certificate_id });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 305,
                    s, param);
            _EJB.updateAliasForCertificate(new_alias, certificate_id);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 305, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 306.
     */
    public void updateAppUserGroup(String userName,
            KLMAppUserGroup curGroupInfo) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userName, curGroupInfo });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 306,
                    s, param);
            _EJB.updateAppUserGroup(userName, curGroupInfo);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 306, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 307; userID, userName and oldUserName keep one order throughout.
     */
    public void updateAppUserName(String userID, String userName,
            String oldUserName) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { userID, userName, oldUserName });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 307,
                    s, param);
            _EJB.updateAppUserName(userID, userName, oldUserName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 307, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 308. The argument array holds the cert array reference itself, and
     * size is boxed.
     */
    public void updateCertificateMaterial(String certID, byte cert[], int size)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certID, cert, new Integer(size) });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 308,
                    s, param);
            _EJB.updateCertificateMaterial(certID, cert, size);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 308, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 309.
     */
    public void updateCertificateMeta(String certID, KLMCertificate curCert)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { certID, curCert });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 309,
                    s, param);
            _EJB.updateCertificateMeta(certID, curCert);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 309, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 310. This method declares KLMException, so that is the type it
     * records and rethrows, unlike the other methods.
     */
    public void updateChangeSetFordelete(TaskStatus status) throws KLMException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { status });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 310,
                    s, param);
            _EJB.updateChangeSetFordelete(status);
        } catch (KLMException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 310, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 311.
     */
    public void updateClientGroupRelationship(KLMClient curClient)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { curClient });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 311,
                    s, param);
            _EJB.updateClientGroupRelationship(curClient);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 311, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 312.
     */
    public void updateClientName(String clientID,
            String new_client_name) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { clientID, new_client_name });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 312,
                    s, param);
            _EJB.updateClientName(clientID, new_client_name);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 312, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same sequence under id 313, the last id used by this wrapper; a new method would need its
     * own value.
     */
    public void updateClientObjectsOwnerValue(String oldValue,
            java.util.List update_records) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object param[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                param = (new Object[] { oldValue, update_records });
            DataStoreBean _EJB = (DataStoreBean) container.preInvoke(this, 313,
                    s, param);
            _EJB.updateClientObjectsOwnerValue(oldValue, update_records);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (java.lang.Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 313, s);
            } catch (java.rmi.RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

/**
 * Each method forwards a local DataStoreLocal call to a DataStoreBean instance through the
 * container, using the same preInvoke, call and postInvoke sequence. Each method has one fixed
 * integer index, from 314 through 331 here, and it must be the same in that method's preInvoke and
 * postInvoke calls.
 */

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
