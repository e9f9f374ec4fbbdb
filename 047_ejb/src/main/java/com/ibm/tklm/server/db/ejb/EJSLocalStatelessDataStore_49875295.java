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
}
