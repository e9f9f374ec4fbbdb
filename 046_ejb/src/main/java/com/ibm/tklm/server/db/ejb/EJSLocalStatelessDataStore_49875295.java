package com.ibm.tklm.server.db.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMCertificate;

import java.rmi.RemoteException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.json.java.JSONArray;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import java.security.Key;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import java.util.List;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import java.sql.Connection;

/**
 * Local view of the data store bean. Each method runs the matching DataStoreBean method between
 * container.preInvoke and container.postInvoke. Every method follows the same shape: take a
 * support object, call preInvoke, cast its result to DataStoreBean, call the bean, record any
 * exception, then run postInvoke and return the support object.
 */
public class EJSLocalStatelessDataStore_49875295
    extends EJSLocalWrapper
    implements DataStoreLocal
{

    /**
     * Asks the bean whether a certificate alias already exists. Uses method index 0.
     */
    public boolean checkCertAliasExists(String certAlias)
        throws TklmDataStoreException
    {
        // One support object serves the whole call. It is taken before the try so that the catch
        // and finally blocks can always record into it and give it back.
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        // Stays false unless the bean call returns a value.
        boolean flag = false;
        try
        {
            // Arguments are copied into an array only when the container asks for them for JACC
            // authorization. Otherwise aobj stays null and preInvoke receives null.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = certAlias;
            }
            // The index passed to preInvoke names this method to the container and must equal the
            // index given to postInvoke below. Each method in this class has its own index, 0
            // through 17 in declaration order, so adding or reordering methods means renumbering
            // both calls together.
            flag = ((DataStoreBean) (container.preInvoke(this, 0, ejsdeployedsupport, aobj))).checkCertAliasExists(certAlias);
        }
        catch(TklmDataStoreException exception2)
        {
            // The declared checked exception is recorded on the support object before it is
            // rethrown unchanged, so postInvoke can see how the call ended.
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            // RemoteException and any other Throwable are recorded as unchecked local failures and
            // are not rethrown here. If postInvoke then returns normally, the method returns the
            // initial false.
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            // Throwable is caught last, after the narrower types, so the declared exception keeps
            // its own handling; Java rejects a catch for a subtype placed after a catch for its
            // supertype.
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                // postInvoke sits in finally so it follows every preInvoke, whether the bean
                // returned, threw its declared exception or failed otherwise. It must use the same
                // index as the preInvoke call above.
                container.postInvoke(this, 0, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                // This inner finally hands the support object back to the container even when
                // postInvoke throws something other than RemoteException, which the catch above
                // would not stop.
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Asks the bean whether a key alias already exists. Uses method index 1.
     */
    public boolean checkKeyAliasExists(String keyAlias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = keyAlias;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 1, ejsdeployedsupport, aobj))).checkKeyAliasExists(keyAlias);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 2. Takes no arguments, so only an empty argument array can be built.
     */
    public boolean existCertificatesWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            // For a method without parameters, an empty array rather than null is passed when the
            // container asks for arguments.
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 2, ejsdeployedsupport, aobj))).existCertificatesWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 3. Takes no arguments; same wrapping as existCertificatesWithNoBackup.
     */
    public boolean existKeysWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 3, ejsdeployedsupport, aobj))).existKeysWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 4. Takes no arguments; same wrapping as existCertificatesWithNoBackup.
     */
    public boolean existObjectsWithNoBackup()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 4, ejsdeployedsupport, aobj))).existObjectsWithNoBackup();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 5. Takes no arguments. The result stays false if the bean call fails and postInvoke
     * does not throw.
     */
    public boolean isDBReadonly()
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                aobj = new Object[0];
            flag = ((DataStoreBean) (container.preInvoke(this, 5, ejsdeployedsupport, aobj))).isDBReadonly();
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 6. Passes three strings straight through to the bean.
     */
    public boolean isMachineAffinity(String deviceId, String machineId, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // The three arguments are stored in parameter order: deviceId, machineId,
                // groupName. The array must follow the method signature.
                aobj = new Object[3];
                aobj[0] = deviceId;
                aobj[1] = machineId;
                aobj[2] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 6, ejsdeployedsupport, aobj))).isMachineAffinity(deviceId, machineId, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 7. Same three arguments, in the same order, as isMachineAffinity.
     */
    public boolean isRelationshipPending(String deviceId, String machineId, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[3];
                aobj[0] = deviceId;
                aobj[1] = machineId;
                aobj[2] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 7, ejsdeployedsupport, aobj))).isRelationshipPending(deviceId, machineId, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 8. Passes uid and groupName, in that order.
     */
    public boolean memberExists(String uid, String groupName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        boolean flag = false;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = uid;
                aobj[1] = groupName;
            }
            flag = ((DataStoreBean) (container.preInvoke(this, 8, ejsdeployedsupport, aobj))).memberExists(uid, groupName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return flag;
    }

    /**
     * Index 9. Unlike the boolean methods, this one declares two checked exceptions, and each gets
     * its own catch.
     */
    public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        // Stays null unless the bean call returns. A null result can therefore also mean a failure
        // that was recorded as unchecked.
        ImportConflicts importconflicts = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = summaryManifest;
            }
            importconflicts = ((DataStoreBean) (container.preInvoke(this, 9, ejsdeployedsupport, aobj))).getChangeSetImportConflicts(summaryManifest);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(KLMException exception3)
        {
            ejsdeployedsupport.setCheckedException(exception3);
            throw exception3;
        }
        catch(RemoteException exception4)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception4);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return importconflicts;
    }

    /**
     * Index 10. Same argument and exception handling as getChangeSetImportConflicts, but a
     * different bean method and index.
     */
    public ImportConflicts getImportConflicts(SummaryManifest summaryManifest)
        throws TklmDataStoreException, KLMException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        ImportConflicts importconflicts = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = summaryManifest;
            }
            importconflicts = ((DataStoreBean) (container.preInvoke(this, 10, ejsdeployedsupport, aobj))).getImportConflicts(summaryManifest);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(KLMException exception3)
        {
            ejsdeployedsupport.setCheckedException(exception3);
            throw exception3;
        }
        catch(RemoteException exception4)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception4);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return importconflicts;
    }

    /**
     * Index 11. The handle passed in and the handle returned are separate variables. The caller
     * receives whatever the bean returns, or null if the call fails without a checked exception.
     */
    public AliasHandle createAliasHandle(AliasHandle aliasHandle)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        AliasHandle aliashandle = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = aliasHandle;
            }
            aliashandle = ((DataStoreBean) (container.preInvoke(this, 11, ejsdeployedsupport, aobj))).createAliasHandle(aliasHandle);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 11, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return aliashandle;
    }

    /**
     * Index 12. Passes aliasPrefix through unchanged.
     */
    public AliasHandle getAliasHandleByPrefix(String aliasPrefix)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        AliasHandle aliashandle = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = aliasPrefix;
            }
            aliashandle = ((DataStoreBean) (container.preInvoke(this, 12, ejsdeployedsupport, aobj))).getAliasHandleByPrefix(aliasPrefix);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 12, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return aliashandle;
    }

    /**
     * Index 13. Passes the file name through unchanged. The result stays null unless the bean
     * returns one.
     */
    public KLMBackupDatabaseItem backup(String fileName)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMBackupDatabaseItem klmbackupdatabaseitem = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = fileName;
            }
            klmbackupdatabaseitem = ((DataStoreBean) (container.preInvoke(this, 13, ejsdeployedsupport, aobj))).backup(fileName);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 13, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmbackupdatabaseitem;
    }

    /**
     * Index 14. The method name is kept as declared in DataStoreLocal, and the bean method of the
     * same name is called.
     */
    public KLMCertificate geCertificateMaterialBySKI(KLMCertificate klmcert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = klmcert;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 14, ejsdeployedsupport, aobj))).geCertificateMaterialBySKI(klmcert);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 14, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 15. Looks up certificate material by alias.
     */
    public KLMCertificate getCertificateMaterialByAlias(String alias)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[1];
                aobj[0] = alias;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 15, ejsdeployedsupport, aobj))).getCertificateMaterialByAlias(alias);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 15, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 16. Passes alias and certState, in that order.
     */
    public KLMCertificate lookupCertificateByAlias(String alias, String certState)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = alias;
                aobj[1] = certState;
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 16, ejsdeployedsupport, aobj))).lookupCertificateByAlias(alias, certState);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 16, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }

    /**
     * Index 17, the highest index in this class.
     */
    public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(String alias, int deviceTypeid)
        throws TklmDataStoreException
    {
        EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
        Object aobj[] = null;
        KLMCertificate klmcertificate = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                aobj = new Object[2];
                aobj[0] = alias;
                // The int argument is boxed because the argument array holds objects. The bean
                // call below still receives the primitive value.
                aobj[1] = new Integer(deviceTypeid);
            }
            klmcertificate = ((DataStoreBean) (container.preInvoke(this, 17, ejsdeployedsupport, aobj))).lookupCertificateByAliasAndDeviceTypeId(alias, deviceTypeid);
        }
        catch(TklmDataStoreException exception2)
        {
            ejsdeployedsupport.setCheckedException(exception2);
            throw exception2;
        }
        catch(RemoteException exception3)
        {
            ejsdeployedsupport.setUncheckedLocalException(exception3);
        }
        catch(Throwable throwable)
        {
            ejsdeployedsupport.setUncheckedLocalException(throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 17, ejsdeployedsupport);
            }
            catch(RemoteException exception1)
            {
                ejsdeployedsupport.setUncheckedLocalException(exception1);
            }
            finally
            {
                container.putEJSDeployedSupport(ejsdeployedsupport);
            }
        }
        return klmcertificate;
    }


	 public KLMCertificate lookupCertificateByUUID(String id, String className) throws TklmDataStoreException
	 {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		KLMCertificate result = null;
		try
		{
			java.lang.Object[] parms = null;
			if (container.doesJaccNeedsEJBArguments(this)) {
				parms = new java.lang.Object[] { id, className };
			}
			result = ((DataStoreBean) container.preInvoke(this, 18, s, parms)).lookupCertificateByUUID(id, className);
		}
		catch (TklmDataStoreException e)
		{
			s.setCheckedException(e);
			throw e;
		}
		catch (RemoteException e)
		{
			s.setUncheckedLocalException(e);
		}
		catch (Throwable e)
		{
			s.setUncheckedLocalException(e);
		}
		finally
		{
			try
			{
				container.postInvoke(this, 18, s);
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
		return result;
	}

	public KLMCertificate searchCertificateMeta(String alias, KLMKeyStore keystore)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate klmcertificatemetadata = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						alias, keystore
					});
			klmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 19, ejsdeployedsupport, parms)).searchCertificateMeta(alias, keystore);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 19, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmcertificatemetadata;
	}

	public KLMCertificate[] searchCertChainMeta(KLMKey parentkey)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmcertificatemetadata[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						parentkey
					});
			aklmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 20, ejsdeployedsupport, parms)).searchCertChainMeta(parentkey);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 20, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmcertificatemetadata;
	}

	public KLMCertificate[] searchCertChainMeta(String uuid)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmcertificatemetadata[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						uuid
					});
			aklmcertificatemetadata = ((DataStoreBean)container.preInvoke(this, 21, ejsdeployedsupport, parms)).searchCertChainMeta(uuid);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 21, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmcertificatemetadata;
	}

	public KLMCertificate[] searchCertificates(String query)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMCertificate aklmsavedcertificate[] = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						query
					});
			aklmsavedcertificate = ((DataStoreBean)container.preInvoke(this, 22, ejsdeployedsupport, parms)).searchCertificates(query);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 22, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmsavedcertificate;
	}

	public KLMClient addClient(KLMClient klmclient) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmclient
					});
			klmclient1 = ((DataStoreBean)container.preInvoke(this, 23, ejsdeployedsupport, parms)).addClient(klmclient);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 23, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient1;
	}

	public KLMClient getClient(String name, int mode) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						name, new Integer(mode)
					});
			klmclient = ((DataStoreBean)container.preInvoke(this, 24, ejsdeployedsupport, parms)).getClient(name, mode);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 24, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient;
	}

	public KLMClient getClientToAnObject(String objectId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClient klmclient = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						objectId
					});
			klmclient = ((DataStoreBean)container.preInvoke(this, 25, ejsdeployedsupport, parms)).getClientToAnObject(objectId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 25, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclient;
	}

	public KLMClientPolicyAccess[] getPolicyAccessByEntity(String entity)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClientPolicyAccess[] aklmclientpolicyaccess = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						entity
					});
			aklmclientpolicyaccess = ((DataStoreBean)container.preInvoke(this, 26, ejsdeployedsupport, parms)).getPolicyAccessByEntity(entity);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 26, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return aklmclientpolicyaccess;
	}

	public KLMClientUser addUserToClient(KLMClientUser klmclientuser)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMClientUser klmclientuser1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmclientuser
					});
			klmclientuser1 = ((DataStoreBean)container.preInvoke(this, 27, ejsdeployedsupport, parms)).addUserToClient(klmclientuser);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 27, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmclientuser1;
	}

	public KLMDevice lookupDevice(String deviceId, boolean flag)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDevice klmdevice = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceId, new Boolean(flag)
					});
			klmdevice = ((DataStoreBean)container.preInvoke(this, 28, ejsdeployedsupport, parms)).lookupDevice(deviceId, flag);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 28, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevice;
	}

	public KLMDevice lookupDeviceByAlias1(String alias, boolean flag)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDevice klmdevice = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						alias, new Boolean(flag)
					});
			klmdevice = ((DataStoreBean)container.preInvoke(this, 29, ejsdeployedsupport, parms)).lookupDeviceByAlias1(alias, flag);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 29, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevice;
	}

	public KLMDeviceAudit lookupDeviceAuditMeta(String deviceId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceAudit klmdeviceauditmetadata = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceId
					});
			klmdeviceauditmetadata = ((DataStoreBean)container.preInvoke(this, 30, ejsdeployedsupport, parms)).lookupDeviceAuditMeta(deviceId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 30, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdeviceauditmetadata;
	}

	public KLMDeviceType createDeviceType(KLMDeviceType klmdevicetype)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmdevicetype
					});
			klmdevicetype1 = ((DataStoreBean)container.preInvoke(this, 31, ejsdeployedsupport, parms)).createDeviceType(klmdevicetype);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 31, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype1;
	}

	public KLMDeviceType lookupDeviceType(int typeId)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						new Integer(typeId)
					});
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 32, ejsdeployedsupport, parms)).lookupDeviceType(typeId);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 32, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype;
	}

	public KLMDeviceType lookupDeviceType(String typeName)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceType klmdevicetype = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						typeName
					});
			klmdevicetype = ((DataStoreBean)container.preInvoke(this, 33, ejsdeployedsupport, parms)).lookupDeviceType(typeName);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 33, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetype;
	}

	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmdevicetypemasterkey)
			throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceTypeMasterKey klmdevicetypemasterkey1 = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						klmdevicetypemasterkey
					});
			klmdevicetypemasterkey1 = ((DataStoreBean)container.preInvoke(this, 34, ejsdeployedsupport, parms)).createNewDGMKEntry(klmdevicetypemasterkey);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 34, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetypemasterkey1;
	}

	public KLMDeviceTypeMasterKey getDGMKEntry(String deviceGroup) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		KLMDeviceTypeMasterKey klmdevicetypemasterkey = null;
		try {
			Object parms[] = null;
			if(container.doesJaccNeedsEJBArguments(this))
				parms = (new Object[] {
						deviceGroup
					});
			klmdevicetypemasterkey = ((DataStoreBean)container.preInvoke(this, 35, ejsdeployedsupport, parms)).getDGMKEntry(deviceGroup);
		} catch(TklmDataStoreException tklmdatastoreexception) {
			ejsdeployedsupport.setCheckedException(tklmdatastoreexception);
			throw tklmdatastoreexception;
		} catch(RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch(Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 35, ejsdeployedsupport);
			} catch(RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return klmdevicetypemasterkey;
	}

// Local wrappers for the data store operations on device master keys, groups, keys, key stores,
// machines, templates and export groups, each routed through the container's pre-invoke and
// post-invoke steps.

    public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceId) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // This stays null unless the container's JACC check needs the call's arguments, and
        // preInvoke gets null in that case.
        Object[] fullyQualifiedMethodArgs = null;

        // ret starts as null so that a value is defined for the return even when the call fails.
        KLMDeviceTypeMasterKey ret = null;
        try {
            // The argument array is built only when the container asks for it, so ordinary calls
            // skip the allocation.
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                // The int parameter is boxed because the array holds objects; its slot matches its
                // position in the parameter list.
                fullyQualifiedMethodArgs[0] = new Integer(deviceId);
            }
            // Id 36 marks this method for the container, and each method in this class uses its
            // own id, 36 through 53 in declaration order. Adding or reordering methods means
            // keeping each preInvoke id equal to its postInvoke id. The object preInvoke returns
            // is cast to DataStoreBean before the data store call is made on it.
            ret = ((DataStoreBean) container.preInvoke(this, 36, s, fullyQualifiedMethodArgs)).getDGMKEntryByDeviceId(deviceId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            // The data store's own checked exception is recorded on s and then rethrown unchanged,
            // so callers see it as declared; the finally block still runs postInvoke before it
            // leaves.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // RemoteException is recorded as an unchecked local failure and is not rethrown here;
            // whether the caller sees an exception then rests on postInvoke.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            // Every other failure, including runtime exceptions and errors, takes the same
            // unchecked path as RemoteException above.
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                // postInvoke sits in finally so the container always closes the call that
                // preInvoke opened, even when the bean method throws. It must get the same id as
                // preInvoke, 36 here, or the two steps would refer to different methods.
                container.postInvoke(this, 36, s);
            } catch (java.rmi.RemoteException ex2) {
                // A failure in postInvoke itself is recorded on the same s, which may already hold
                // the failure from the call.
                s.setUncheckedLocalException(ex2);
            } finally {
                // The nested finally hands s back to the container even when postInvoke fails with
                // something other than RemoteException; s must not be touched after this line.
                container.putEJSDeployedSupport(s);
            }
        }

        // ret is still null here whenever the bean call failed and nothing was thrown out of the
        // finally block.
        return ret;
    } // getDGMKEntryByDeviceId

    public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey dgmkKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMDeviceTypeMasterKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = dgmkKey;
            }
            // Id 37 here and in postInvoke below; the entry passed in is handed to the bean as is.
            ret = ((DataStoreBean) container.preInvoke(this, 37, s, fullyQualifiedMethodArgs)).modifyDGMKEntry(dgmkKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 37 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 37, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // modifyDGMKEntry

    public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey dgmkKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMDeviceTypeMasterKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = dgmkKey;
            }
            // Id 38 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 38, s, fullyQualifiedMethodArgs)).removeDGMKEntry(dgmkKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 38 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 38, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // removeDGMKEntry

    public KLMGroup lookupGroup(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 39 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 39, s, fullyQualifiedMethodArgs)).lookupGroup(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 39, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupGroup

    public KLMKey getKeyMaterialBySKI(KLMKey keyObject) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = keyObject;
            }
            // Id 40 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 40, s, fullyQualifiedMethodArgs)).getKeyMaterialBySKI(keyObject);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 40, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialBySKI

    public KLMKey getKeyMaterialByUUID(java.lang.String uuid, com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes objectType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Arguments go into the array in parameter order: uuid first, objectType second.
                fullyQualifiedMethodArgs[0] = uuid;
                fullyQualifiedMethodArgs[1] = objectType;
            }
            // Id 41 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 41, s, fullyQualifiedMethodArgs)).getKeyMaterialByUUID(uuid, objectType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 41, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialByUUID

    public KLMKey searchKeys(java.lang.String criteria) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = criteria;
            }
            // Id 42 here and in postInvoke below; a single KLMKey comes back, not an array.
            ret = ((DataStoreBean) container.preInvoke(this, 42, s, fullyQualifiedMethodArgs)).searchKeys(criteria);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 42, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchKeys

    public KLMKeyStore getKeyStoreMeta(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 43 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 43, s, fullyQualifiedMethodArgs)).getKeyStoreMeta(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 43, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyStoreMeta

    public KLMKeyStore lookupKeyStore(java.lang.String uuid) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = uuid;
            }
            // Id 44 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 44, s, fullyQualifiedMethodArgs)).lookupKeyStore(uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 44, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupKeyStore

    public KLMKeyStore[] searchAllKeyStoreMeta() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKeyStore[] allKeyStore = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // When arguments are needed but the method takes none, an empty array is passed
                // rather than null, so null keeps meaning that no arguments were asked for.
                fullyQualifiedMethodArgs = new Object[0];   // No arguments
            }
            // Id 45 here and in postInvoke below. The whole array comes back as the bean returns
            // it, and it stays null on a failure that is not rethrown.
            allKeyStore = ((DataStoreBean) container.preInvoke(this, 45, s, fullyQualifiedMethodArgs)).searchAllKeyStoreMeta();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 45 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 45, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return allKeyStore;
    } // searchAllKeyStoreMeta

    public KLMKey[] getKeyMaterialByAlias(java.lang.String alias, com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes objectType) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey[] ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: alias at 0, objectType at 1.
                fullyQualifiedMethodArgs[0] = alias;
                fullyQualifiedMethodArgs[1] = objectType;
            }
            // Id 46 here and in postInvoke below; the array result stays null on a failure that is
            // not rethrown.
            ret = ((DataStoreBean) container.preInvoke(this, 46, s, fullyQualifiedMethodArgs)).getKeyMaterialByAlias(alias, objectType);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 46, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getKeyMaterialByAlias

    public KLMKey[] lookupKeyByAlias(java.lang.String alias, java.lang.String serialNumber) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMKey[] allKey = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: alias at 0, serialNumber at 1.
                fullyQualifiedMethodArgs[0] = alias;
                fullyQualifiedMethodArgs[1] = serialNumber;
            }
            // Id 47 here and in postInvoke below; allKey stays null on a failure that is not
            // rethrown.
            allKey = ((DataStoreBean) container.preInvoke(this, 47, s, fullyQualifiedMethodArgs)).lookupKeyByAlias(alias, serialNumber);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 47, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return allKey;
    } // lookupKeyByAlias

    public KLMMachineIdentifier lookupMachine(java.lang.String name) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMMachineIdentifier ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = name;
            }
            // Id 48 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 48, s, fullyQualifiedMethodArgs)).lookupMachine(name);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 48, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // lookupMachine

    public KLMTemplate[] searchTemplateMeta(java.lang.String name, java.lang.String uuid) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KLMTemplate[] ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[2];
                // Slots follow the parameter list: name at 0, uuid at 1.
                fullyQualifiedMethodArgs[0] = name;
                fullyQualifiedMethodArgs[1] = uuid;
            }
            // Id 49 here and in postInvoke below; the array result stays null on a failure that is
            // not rethrown.
            ret = ((DataStoreBean) container.preInvoke(this, 49, s, fullyQualifiedMethodArgs)).searchTemplateMeta(name, uuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 49, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchTemplateMeta

    public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup operationEntry) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = operationEntry;
            }
            // Id 50 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 50, s, fullyQualifiedMethodArgs)).createExportKeyGroupOperationEntry(operationEntry);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 50, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // createExportKeyGroupOperationEntry

    public KMTExportKeyGroup getSummary(java.lang.String masterKey) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = masterKey;
            }
            // Id 51 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 51, s, fullyQualifiedMethodArgs)).getSummary(masterKey);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 51, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // getSummary

    public KMTExportKeyGroup searchExportKeyGroupOperationEntry(java.lang.String status) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTExportKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = status;
            }
            // Id 52 here and in postInvoke below.
            ret = ((DataStoreBean) container.preInvoke(this, 52, s, fullyQualifiedMethodArgs)).searchExportKeyGroupOperationEntry(status);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 52, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // searchExportKeyGroupOperationEntry

    public KMTKeyGroup addKeyGroup(KMTKeyGroup kGroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {

        //
        // Get deployed support required to invoke a method 
        //
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        Object[] fullyQualifiedMethodArgs = null;

        KMTKeyGroup ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                fullyQualifiedMethodArgs = new Object[1];
                fullyQualifiedMethodArgs[0] = kGroup;
            }
            // Id 53 here and in postInvoke below; this is the highest id used in this class.
            ret = ((DataStoreBean) container.preInvoke(this, 53, s, fullyQualifiedMethodArgs)).addKeyGroup(kGroup);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
            s.setCheckedException(ex);
            // The checked data store exception is rethrown after being recorded, and postInvoke
            // with id 53 still runs first.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 53, s);
            } catch (java.rmi.RemoteException ex2) {
                s.setUncheckedLocalException(ex2);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    } // addKeyGroup

/**
 * Local-view wrapper for the data store. Every method follows one pattern: borrow an
 * EJSDeployedSupport, ask the container for a DataStoreBean through preInvoke, delegate the call,
 * then always run postInvoke and return the support object. Each method uses its own integer id,
 * and that id must be identical in its preInvoke and postInvoke calls.
 */


	    public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus kmtinstancestatus) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        // The support object is borrowed here and handed back only in the innermost finally below,
        // so every path through the method, including a rethrown exception, returns it to the
        // container.
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstanceStatus localKMTMultiMasterInstanceStatus = null;
        try {    
            // The argument array is built only when the container asks for it, and null is passed
            // otherwise. When it is built, the elements must follow the parameter order of the
            // delegated method.
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtinstancestatus;
            }

            // The bean instance comes from preInvoke and is not held between calls. A different id
            // here than in postInvoke would pair this call's begin and end with two different
            // methods.
            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 67, localEJSDeployedSupport, arrayOfObject);

            // The result stays null unless this call returns, and that null is what the method
            // returns on any path that does not rethrow.
            localKMTMultiMasterInstanceStatus = localDataStoreBean.createInstanceStatusEntry(kmtinstancestatus);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	// The checked exception is recorded on the support object before rethrowing, so
        	// postInvoke in the finally block sees it as the outcome of this call. It is the only
        	// exception this method rethrows directly.
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			// A RemoteException from the bean or from preInvoke is recorded as an unchecked local
			// exception rather than rethrown, because the local interface does not declare it.
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			// This clause must stay after the two narrower catches. Otherwise it would also
			// capture TklmDataStoreException and the declared exception would no longer be
			// rethrown.
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        // postInvoke runs on success, after a recorded exception and after the rethrow alike,
	        // with the same id as preInvoke.
	        try {
	            this.container.postInvoke(this, 67, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            // A RemoteException from postInvoke is recorded in the same way as one from the
	            // call itself. Any other exception from postInvoke is not caught here.
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            // This sits in an inner finally so the support object is returned even when
	            // postInvoke throws something not caught above.
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        // This is reached only when no exception has propagated. It is null if the bean call never
        // completed.
        return localKMTMultiMasterInstanceStatus;

    }






	    /**
	     * Uses id 54 for both preInvoke and postInvoke. The key group argument is passed through
	     * as given.
	     */
	    public KMTKeyGroup createKeyGroup(KMTKeyGroup kmtkeygroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            // The argument array is built only on the container's request, and it holds the key
            // group as its single element.
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtkeygroup;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 54, localEJSDeployedSupport, arrayOfObject);

            // The returned key group is whatever the bean returns. The wrapper adds nothing to it.
            localKMTKeyGroup = localDataStoreBean.createKeyGroup(kmtkeygroup);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 54, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 55 for both preInvoke and postInvoke. The string is passed through unchanged,
	     * including null.
	     */
	    public KMTKeyGroup searchKeyGroup(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 55, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.searchKeyGroup(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 55, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 56 for both preInvoke and postInvoke. The name lookup is delegated unchanged.
	     */
	    public KMTKeyGroup searchKeyGroupByName(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 56, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.searchKeyGroupByName(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 56, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 57 for both preInvoke and postInvoke. The bean's return value, not the argument,
	     * is handed back.
	     */
	    public KMTKeyGroup updateKeyGroup(KMTKeyGroup kmtkeygroup) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroup localKMTKeyGroup = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtkeygroup;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 57, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroup = localDataStoreBean.updateKeyGroup(kmtkeygroup);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 57, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroup;

    }




	    /**
	     * Uses id 58 for both preInvoke and postInvoke. This is the only two-argument method apart
	     * from the three-string search.
	     */
	    public KMTKeyGroupMember addKeyGroupMember(String s, KMTKeyGroupMember kmtkeygroupmember) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTKeyGroupMember localKMTKeyGroupMember = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // The string goes at index 0 and the member at index 1, matching the order of the
	            // delegated call below. Swapping them would give the container arguments that do
	            // not line up with the parameters.
	            arrayOfObject = new Object[2];
	            arrayOfObject[0] = s;
	            arrayOfObject[1] = kmtkeygroupmember;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 58, localEJSDeployedSupport, arrayOfObject);

            localKMTKeyGroupMember = localDataStoreBean.addKeyGroupMember(s, kmtkeygroupmember);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 58, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTKeyGroupMember;

    }




	    /**
	     * Uses id 59 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtmasterkeymgmt) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtmasterkeymgmt;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 59, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.createNewMKMEntry(kmtmasterkeymgmt);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 59, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 60 for both preInvoke and postInvoke. It takes no arguments.
	     */
	    public KMTMasterKeyMgmt searchMKMEntry() throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // With no parameters the container still gets an empty array rather than null when
	            // it asks for arguments, so a request for arguments is never answered with null
	            // here.
	            arrayOfObject = new Object[0];
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 60, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.searchMKMEntry();  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 60, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 61 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int i) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            // The int is boxed because the argument array holds only objects. The bean itself
	            // still receives the primitive value.
	            arrayOfObject[0] = new Integer(i);
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 61, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.searchMKMEntryWITHSRNO(i);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 61, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 62 for both preInvoke and postInvoke.
	     */
	    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtmasterkeymgmt) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMasterKeyMgmt localKMTMasterKeyMgmt = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtmasterkeymgmt;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 62, localEJSDeployedSupport, arrayOfObject);

            localKMTMasterKeyMgmt = localDataStoreBean.updateMKMEntry(kmtmasterkeymgmt);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 62, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMasterKeyMgmt;

    }




	    /**
	     * Uses id 63 for both preInvoke and postInvoke.
	     */
	    public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance kmtinstance) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtinstance;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 63, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.createInstanceEntry(kmtinstance);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 63, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 64 for both preInvoke and postInvoke. The int argument is boxed for the argument
	     * array, as in searchMKMEntryWITHSRNO.
	     */
	    public KMTMultiMasterInstance getInstanceEntry(int i) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = new Integer(i);
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 64, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.getInstanceEntry(i);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 64, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 65 for both preInvoke and postInvoke. The host string is passed through
	     * unchanged.
	     */
	    public KMTMultiMasterInstance getInstanceForIpHostName(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 65, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.getInstanceForIpHostName(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 65, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 66 for both preInvoke and postInvoke.
	     */
	    public KMTMultiMasterInstance lookupInstanceEntry(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstance localKMTMultiMasterInstance = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 66, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstance = localDataStoreBean.lookupInstanceEntry(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 66, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstance;

    }




	    /**
	     * Uses id 68 for both preInvoke and postInvoke. The ids here are not in source order,
	     * since createInstanceStatusEntry at the top of the class uses 67.
	     */
	    public KMTMultiMasterInstanceStatus lookupInstanceStatus(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTMultiMasterInstanceStatus localKMTMultiMasterInstanceStatus = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 68, localEJSDeployedSupport, arrayOfObject);

            localKMTMultiMasterInstanceStatus = localDataStoreBean.lookupInstanceStatus(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 68, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTMultiMasterInstanceStatus;

    }




	    /**
	     * Uses id 69 for both preInvoke and postInvoke.
	     */
	    public KMTObject addKMTObject(KMTObject kmtobject) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObject localKMTObject = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = kmtobject;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 69, localEJSDeployedSupport, arrayOfObject);

            localKMTObject = localDataStoreBean.addKMTObject(kmtobject);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 69, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObject;

    }




	    /**
	     * Uses id 70 for both preInvoke and postInvoke. The three strings keep their order at
	     * indexes 0, 1 and 2 of the argument array and in the delegated call.
	     */
	    public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String s, String s1, String s2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObjectToClient localKMTObjectToClient = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            // The array length must equal the parameter count. For example, three strings give
	            // an array of length three, and a length of two would leave the last string out of
	            // what the container sees.
	            arrayOfObject = new Object[3];
	            arrayOfObject[0] = s;
	            arrayOfObject[1] = s1;
	            arrayOfObject[2] = s2;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 70, localEJSDeployedSupport, arrayOfObject);

            localKMTObjectToClient = localDataStoreBean.getAllKMTObjectsContainingSpecificPatternsToAClient(s, s1, s2);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 70, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObjectToClient;

    }




	    /**
	     * Uses id 71 for both preInvoke and postInvoke. Only the first id pairs with its own
	     * method, so copying a block without changing both ids would pair the call with another
	     * method's entry.
	     */
	    public KMTObjectToClient getAllKMTObjectsToAClient(String s) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
        EJSDeployedSupport localEJSDeployedSupport = container.getEJSDeployedSupport(this);
        Object[] arrayOfObject = null;
        KMTObjectToClient localKMTObjectToClient = null;
        try {    
            if (container.doesJaccNeedsEJBArguments(this)) {
	            arrayOfObject = new Object[1];
	            arrayOfObject[0] = s;
            }

            DataStoreBean localDataStoreBean = (DataStoreBean)container.preInvoke(this, 71, localEJSDeployedSupport, arrayOfObject);

            localKMTObjectToClient = localDataStoreBean.getAllKMTObjectsToAClient(s);  
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException exception) {  
        	localEJSDeployedSupport.setCheckedException(exception);
        	throw exception;
		} catch (RemoteException exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);
		} catch (Throwable exception) {  
			localEJSDeployedSupport.setUncheckedLocalException(exception);

        } finally {
	        try {
	            this.container.postInvoke(this, 71, localEJSDeployedSupport);
	        } catch (RemoteException exception) {  
	            localEJSDeployedSupport.setUncheckedLocalException(exception);
	        } finally {
	            this.container.putEJSDeployedSupport(localEJSDeployedSupport);
	        }
        }

        return localKMTObjectToClient;

    }


/**
 * Local view of the data store that runs each business call through the container. Every method
 * takes a per-call support object, lets the container start the call under a fixed method index,
 * and delegates to the DataStoreBean instance the container hands back. Whichever way the bean
 * call exits, it then ends the call and returns the support object.
 */

    /**
     * Delegates to the bean with the arguments in their declared order. The container tracks this
     * call as method index 72.
     */
    public KMTObjectToClient getAllKMTObjectsToAClient(
            String clientUniqueId,
            KMTObject kmtobject, int nextHopCount,
            int offset, boolean needCount, CountHolder count)
            throws TklmDataStoreException {
        // Taken from the container first, so every exit path below has the same object to record
        // exceptions on and to give back. That includes a failing preInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KMTObjectToClient _EJB_result = null;
        try {
            // The argument array is built only when the container reports that JACC needs it.
            // Otherwise null is passed and no boxing or array allocation happens. Primitives are
            // boxed because the array holds Objects.
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { clientUniqueId, kmtobject,
                        new Integer(nextHopCount), new Integer(offset),
                        new Boolean(needCount), count };
            // The index passed here must match the one given to postInvoke below. A mismatch would
            // pair the end of this call with the start of a different method.
            wrapper = container.preInvoke(this, 72, s, args);
            // The object preInvoke returns is the bean instance itself, so the business call runs
            // on it directly.
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getAllKMTObjectsToAClient(clientUniqueId,
                    kmtobject, nextHopCount, offset, needCount, count);
        } catch (TklmDataStoreException ex) {
            // Declared checked exceptions are recorded as checked and then rethrown unchanged to
            // the caller.
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            // Any other failure, remote or not, is recorded as an unchecked local exception. If
            // control still reaches the return below, the result keeps its initial null.
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            // postInvoke runs on every path, even after a rethrow, so the call opened by preInvoke
            // is always closed.
            try {
                container.postInvoke(this, 72, s);
            } catch (RemoteException ex) {
                // A RemoteException from ending the call is recorded the same way as one from the
                // call itself.
                s.setUncheckedLocalException(ex);
            } finally {
                // Returning the support object sits in an inner finally, so it happens even when
                // postInvoke throws something other than RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 73. Two checked types are declared, so each gets its own record-and-rethrow clause
     * ahead of the RemoteException and Throwable clauses.
     */
    public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(
            String deviceGroupName, String hostToken,
            String operation, Key key)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KeyGroupDBManifestInfo _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { deviceGroupName, hostToken,
                        operation, key };
            wrapper = container.preInvoke(this, 73, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.exportDeviceBasedKeyGroup(deviceGroupName,
                    hostToken, operation, key);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (KLMException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 73, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 74. The bean's result is returned, not the instance that was passed in.
     */
    public SKLMInstance createSKLMInstance(SKLMInstance instance)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        SKLMInstance _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { instance };
            wrapper = container.preInvoke(this, 74, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.createSKLMInstance(instance);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 74, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 75. No checked exception is declared, so this method has no record-and-rethrow clause.
     * Every failure goes to the unchecked branches, and a caller sees a null array if control
     * reaches the return after one.
     */
    public TklmStoreStatus[] updateCertificatesMeta(
            KLMCertificate oldcert,
            KLMCertificate newcert) {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmStoreStatus[] _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { oldcert, newcert };
            wrapper = container.preInvoke(this, 75, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.updateCertificatesMeta(oldcert, newcert);
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 75, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 76. Both strings go to the bean as given; null is not checked here.
     */
    public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(
            String instanceName, String raAlias) throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TrustoreEntry _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { instanceName, raAlias };
            wrapper = container.preInvoke(this, 76, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getAgentTrustoreEntryForInstanceWithAlias(
                    instanceName, raAlias);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 76, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 77. The JSON array is passed through as given, without copying or inspection.
     */
    public DeleteConflicts getDeleteImportConflicts(JSONArray jsonarray)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        DeleteConflicts _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { jsonarray };
            wrapper = container.preInvoke(this, 77, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getDeleteImportConflicts(jsonarray);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 77, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Indices 78 to 80 belong to the three add methods. Each returns the object the bean gives
     * back, which may differ from the argument.
     */
    public ConflictChange addConflictChange(ConflictChange conflictchange)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        ConflictChange _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { conflictchange };
            wrapper = container.preInvoke(this, 78, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addConflictChange(conflictchange);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 78, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    public KLMClientKeyCertRelation addClientKeyCertRelation(
            KLMClientKeyCertRelation klmclientkeycertrelation)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KLMClientKeyCertRelation _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] {
                    klmclientkeycertrelation };
            wrapper = container.preInvoke(this, 79, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addClientKeyCertRelation(
                    klmclientkeycertrelation);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 79, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    public KMTObjectToClientRelation addKMTObjectToClientRelation(
            KMTObjectToClientRelation kmtobjectstoclientrelation)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        KMTObjectToClientRelation _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] {
                    kmtobjectstoclientrelation };
            wrapper = container.preInvoke(this, 80, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addKMTObjectToClientRelation(
                    kmtobjectstoclientrelation);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 80, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 81. The bean's array result is returned as given; an empty or null array is not
     * distinguished here.
     */
    public TklmCertStoreRelation[] getCertAliasbyCertId(String certId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmCertStoreRelation[] _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { certId };
            wrapper = container.preInvoke(this, 81, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.getCertAliasbyCertId(certId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 81, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 82. A template that cannot be found shows up as whatever the bean returns or throws;
     * this method adds no handling of its own.
     */
    public TklmTemplate searchTemplateMetaByName(String templateName)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        TklmTemplate _EJB_result = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { templateName };
            wrapper = container.preInvoke(this, 82, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.searchTemplateMetaByName(templateName);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 82, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 83. This overload and the three-argument one below share a name but use distinct
     * indices, 83 and 84, which is how the container tells the two calls apart.
     */
    public int addDeviceTypeAttribute(int listId, int defId,
            String set, String value)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        // The int result starts at 0. A path that reaches the return after an unchecked failure
        // therefore yields 0, which cannot be told apart from a bean that returned 0.
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { new Integer(listId),
                        new Integer(defId), set, value };
            wrapper = container.preInvoke(this, 83, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addDeviceTypeAttribute(listId, defId, set,
                    value);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 83, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 84, the overload without defId. Only listId needs boxing for the argument array.
     */
    public int addDeviceTypeAttribute(int listId, String set,
            String value)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { new Integer(listId), set, value };
            wrapper = container.preInvoke(this, 84, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.addDeviceTypeAttribute(listId, set, value);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 84, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Indices 85 to 87 belong to the three countDevicesReferencing methods. Each boxes subType as
     * an Integer and keeps type first, matching parameter order.
     */
    public int countDevicesReferencingCertificate(String type,
            int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 85, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingCertificate(type,
                    subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 85, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 86. A count of 0 is both the value for no referencing devices and the initial value
     * left after an unchecked failure.
     */
    public int countDevicesReferencingKey(String type, int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 86, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingKey(type, subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 86, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 87. Same shape as the certificate and key counts above, differing only in the bean
     * method and index.
     */
    public int countDevicesReferencingKeyGroup(String type,
            int subType)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { type, new Integer(subType) };
            wrapper = container.preInvoke(this, 87, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.countDevicesReferencingKeyGroup(type,
                    subType);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 87, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

    /**
     * Index 88. As in every method here, the same constant goes to preInvoke and postInvoke.
     */
    public int deleteClientUserData(String clientId)
            throws TklmDataStoreException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] args = null;
        Object wrapper = null;
        DataStoreBean beanRef = null;
        int _EJB_result = 0;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                args = new Object[] { clientId };
            wrapper = container.preInvoke(this, 88, s, args);
            beanRef = (DataStoreBean) wrapper;
            _EJB_result = beanRef.deleteClientUserData(clientId);
        } catch (TklmDataStoreException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 88, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return _EJB_result;
    }

/**
 * Local view of DataStoreLocal. Every method runs its call on a DataStoreBean between
 * container.preInvoke and container.postInvoke. Each method passes one index to both calls, and no
 * two methods share an index, so the two numbers in a method must stay equal.
 */

    /**
     * deleteTableData shows the wrapping every method below repeats. The later methods differ only
     * in index, arguments, result type and declared exceptions.
     */
    public int deleteTableData()
            throws TklmDataStoreException {
        // Taken before the try so the finally can always hand it back. If this call itself throws,
        // nothing was taken and nothing is handed back.
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        // Stays 0 if the bean call fails with an unchecked exception and neither
        // setUncheckedLocalException nor postInvoke throws. In that case 0 is what the caller
        // receives.
        int _EJS_result = 0;
        // Left null unless the container asks for the arguments, so the array is only built when
        // it is needed.
        Object[] _EJS_params = null;
        try {
            // A method without parameters still passes an empty array, not null, once the
            // container asks for arguments.
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            // preInvoke returns the instance the call runs on. The cast holds only while this
            // wrapper is bound to a DataStoreBean.
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 89, _EJS_s, _EJS_params)).deleteTableData();
        } catch (TklmDataStoreException ex) {
            // The declared exception is recorded on the support object and rethrown unchanged, so
            // the caller can still catch it. The finally below runs before it leaves this method.
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Handled the same way as Throwable, but kept as its own clause. Anything else,
            // including runtime exceptions and errors, falls to the next clause.
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                // Runs on every path, including after a checked exception is rethrown. It takes
                // the same index that was given to preInvoke.
                container.postInvoke(this, 89, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                // A RemoteException from postInvoke is recorded like one from the bean. Any other
                // throwable from postInvoke escapes, but only after the inner finally.
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                // Inner finally, so the support object goes back to the container even when
                // postInvoke throws.
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        // Reached only when no exception left the blocks above. Holds the bean's result or the
        // initial 0.
        return _EJS_result;
    }

    /**
     * Same wrapping with index 90. The name goes into the argument array as given, null included,
     * since nothing here checks it.
     */
    public int getClientCount(String name)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 90, _EJS_s, _EJS_params)).getClientCount(name);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 90, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Returns a single int, unlike getDeviceTypeIdsByAttribute, which takes the same two arguments
     * but returns an array under a different index.
     */
    public int getDeviceTypeIdByAttribute(String attrName, String attrValue)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{attrName, attrValue};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 91, _EJS_s, _EJS_params)).getDeviceTypeIdByAttribute(attrName, attrValue);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 91, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    public int getKeyCountInGroup(String name, String group)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name, group};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 92, _EJS_s, _EJS_params)).getKeyCountInGroup(name, group);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 92, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The arrays v and aName go into the argument array and to the bean as the same references.
     * Nothing here copies them.
     */
    public int getKeyCountInKeyStore(String ks, String ksUUID, int v[], String aName[])
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ks, ksUUID, v, aName};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 93, _EJS_s, _EJS_params)).getKeyCountInKeyStore(ks, ksUUID, v, aName);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 93, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * This overload adds tagQuery and uses index 94, separate from the four-argument form's 93.
     */
    public int getKeyCountInKeyStore(String ks, String ksUUID, int v[], String aName[], String tagQuery)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ks, ksUUID, v, aName, tagQuery};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 94, _EJS_s, _EJS_params)).getKeyCountInKeyStore(ks, ksUUID, v, aName, tagQuery);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 94, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    public int getKeyGroupType(String groupName)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{groupName};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 95, _EJS_s, _EJS_params)).getKeyGroupType(groupName);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 95, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The int arguments are boxed into Integer only for the argument array. The bean itself
     * receives the primitive values.
     */
    public int removeDeviceTypeAttribute(int keyId, int deviceTypeId, String attr)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{new Integer(keyId), new Integer(deviceTypeId), attr};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 96, _EJS_s, _EJS_params)).removeDeviceTypeAttribute(keyId, deviceTypeId, attr);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 96, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Shares its name with the three-argument form but uses index 97. Keep the indexes apart when
     * editing either one.
     */
    public int removeDeviceTypeAttribute(int keyId, String attr)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        int _EJS_result = 0;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{new Integer(keyId), attr};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 97, _EJS_s, _EJS_params)).removeDeviceTypeAttribute(keyId, attr);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 97, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The Boolean result starts as null, so a failed call that falls through returns null rather
     * than false. Callers that unbox it must allow for that.
     */
    public Boolean isIncrementalBackupRequired()
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Boolean _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 98, _EJS_s, _EJS_params)).isIncrementalBackupRequired();
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 98, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Like isIncrementalBackupRequired, this can return null instead of a Boolean value. The int
     * type is boxed only for the argument array.
     */
    public Boolean isOneKeyInNonCompromisedState(String name, int type)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Boolean _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{name, new Integer(type)};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 99, _EJS_s, _EJS_params)).isOneKeyInNonCompromisedState(name, type);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 99, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Declares two checked exceptions. Each one is recorded and rethrown, while every other
     * throwable is treated as unchecked.
     */
    public Integer getObjectCountsToAClient(String clientName, KMTObjectTypeEnum clientType)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Integer _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{clientName, clientType};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 100, _EJS_s, _EJS_params)).getObjectCountsToAClient(clientName, clientType);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (KLMException ex) {
            // KLMException gets its own clause so it is rethrown to the caller instead of being
            // absorbed by the Throwable clause.
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 100, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * On a failed call that falls through, this returns null, not an empty array.
     */
    public Integer[] getDeviceTypeIdsByAttribute(String attrName, String attrValue)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        Integer _EJS_result[] = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{attrName, attrValue};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 101, _EJS_s, _EJS_params)).getDeviceTypeIdsByAttribute(attrName, attrValue);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 101, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The String result is null when the bean call fails and the failure is absorbed above.
     */
    public String archiveDevAuditTable()
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 102, _EJS_s, _EJS_params)).archiveDevAuditTable();
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 102, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * backupPassword is placed in the argument array together with adminUser whenever the
     * container asks for arguments, so the container receives it as a plain String.
     */
    public String backup(String adminUser, String backupPassword)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{adminUser, backupPassword};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 103, _EJS_s, _EJS_params)).backup(adminUser, backupPassword);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 103, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * The audit object is passed by reference both to the bean and into the argument array.
     * Nothing here copies it.
     */
    public String createDeviceAuditMeta(KLMDeviceAudit auditVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{auditVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 104, _EJS_s, _EJS_params)).createDeviceAuditMeta(auditVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 104, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 105. The device object is handed over as is, and null is returned
     * on an absorbed failure.
     */
    public String createDeviceMeta(KLMDevice deviceVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{deviceVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 105, _EJS_s, _EJS_params)).createDeviceMeta(deviceVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 105, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 106. groupVObj is passed through without checks.
     */
    public String createGroup(KLMGroup groupVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{groupVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 106, _EJS_s, _EJS_params)).createGroup(groupVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 106, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

    /**
     * Same wrapping with index 107, the highest index in this class. A method added here needs an
     * index not already used above.
     */
    public String createKeyStoreMeta(KLMKeyStore ksVObj)
            throws TklmDataStoreException {
        EJSDeployedSupport _EJS_s = container.getEJSDeployedSupport(this);
        String _EJS_result = null;
        Object[] _EJS_params = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this))
                _EJS_params = new Object[]{ksVObj};
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 107, _EJS_s, _EJS_params)).createKeyStoreMeta(ksVObj);
        } catch (TklmDataStoreException ex) {
            _EJS_s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            _EJS_s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 107, _EJS_s);
            } catch (java.rmi.RemoteException ex) {
                _EJS_s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(_EJS_s);
            }
        }
        return _EJS_result;
    }

/**
 * Local wrapper that routes each DataStoreLocal call through the EJB container to a DataStoreBean
 * instance. Every method follows the same sequence: get the deployed-support object, call
 * preInvoke, call the bean, record any exception, call postInvoke, then return the support object.
 */

    public String createTemplateMeta(KLMTemplate template)
            throws TklmDataStoreException {
        // This is acquired before the try block. If it throws, nothing has been obtained that the
        // finally block would need to return.
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            // The arguments are copied into an array only when the container asks for them for its
            // authorization check. Otherwise null is passed to preInvoke.
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = template;
            }

            // The number passed to preInvoke must be the same one passed to postInvoke in this
            // method, and it differs for every method in this class. Reusing or mismatching it
            // would pair this call with another method's container state.
            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 108, s, additionalInfo);
            ret = ivObject.createTemplateMeta(template);
        } catch (TklmDataStoreException ex) {
            // The checked exception is recorded on the support object before it is rethrown, so
            // postInvoke in the finally block sees it as a declared exception. The caller still
            // receives it unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            // RemoteException is caught before Throwable because Java requires the narrower type
            // first. It is recorded as unchecked here and is not rethrown from this block.
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            // Any other failure from preInvoke or the bean is recorded on the support object and
            // is not rethrown from this block. If control leaves normally, ret is still null.
            s.setUncheckedLocalException(ex);
        }
        finally
        {
        	// postInvoke runs in the outer finally, so it is reached after a normal return, a
        	// recorded unchecked exception, or a rethrown checked exception. The inner finally
        	// still hands the support object back to the container if postInvoke itself throws
        	// RemoteException.
        	try {
        		container.postInvoke(this, 108, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        // ret is null unless the bean call completed, for example when an unchecked exception was
        // recorded above.
        return ret;
    }

    public String getAliasBySKI(KLMKey key)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = key;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 109, s, additionalInfo);
            ret = ivObject.getAliasBySKI(key);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 109, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String getDGMKUUID(int deviceGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                // The int is boxed so it can sit in the Object array. The bean call below still
                // receives the primitive.
                additionalInfo[0] = new Integer(deviceGroupId);
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 110, s, additionalInfo);
            ret = ivObject.getDGMKUUID(deviceGroupId);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 110, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String getLastKeyAlias(String aliasPrefix)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = aliasPrefix;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 111, s, additionalInfo);
            ret = ivObject.getLastKeyAlias(aliasPrefix);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 111, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String incrementalBackup(String backupDir, String password, Date sinceDate)
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Array slots follow the parameter order of incrementalBackup: directory,
                // password, date.
                additionalInfo = new Object[3];
                additionalInfo[0] = backupDir;
                additionalInfo[1] = password;
                additionalInfo[2] = sinceDate;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 112, s, additionalInfo);
            ret = ivObject.incrementalBackup(backupDir, password, sinceDate);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 112, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    public String lookupDBVersion()
            throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // This method has no parameters, so an empty, non-null array is passed when
                // arguments are requested. Null means they were not requested.
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 113, s, additionalInfo);
            ret = ivObject.lookupDBVersion();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 113, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    /**
     * testA declares no checked exception, so there is no rethrow path. Every failure is recorded
     * as unchecked.
     */
    public String testA(String input) {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = input;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 114, s, additionalInfo);
            ret = ivObject.testA(input);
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
        	try {
        		container.postInvoke(this, 114, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

    /**
     * Same shape as testA, with its own number for preInvoke and postInvoke.
     */
    public String testB(String input) {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.lang.String ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = input;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 115, s, additionalInfo);
            ret = ivObject.testB(input);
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
        	try {
        		container.postInvoke(this, 115, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
    }

	/**
	 * Passes the certificate UUID and alias to the bean in that order. The Timestamp the bean
	 * returns comes back unchanged.
	 */
	public Timestamp getLastUsedDate(String certUUID, String alias)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.sql.Timestamp ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Two slots in parameter order: certUUID, then alias.
                additionalInfo = new Object[2];
                additionalInfo[0] = certUUID;
                additionalInfo[1] = alias;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 116, s, additionalInfo);
            ret = ivObject.getLastUsedDate(certUUID, alias);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 116, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * Returns the bean's Collection as received. It is null if the bean call did not complete.
	 */
	public Collection countLicense(String product)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = product;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 117, s, additionalInfo);
            ret = ivObject.countLicense(product);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 117, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * Same pattern as the other single-argument methods. The group name is both the authorization
	 * argument and the bean argument.
	 */
	public Collection deleteGroup(String groupName)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = groupName;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 118, s, additionalInfo);
            ret = ivObject.deleteGroup(groupName);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 118, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection findGroupMembers(String groupName)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[1];
                additionalInfo[0] = groupName;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 119, s, additionalInfo);
            ret = ivObject.findGroupMembers(groupName);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 119, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	/**
	 * No-argument lookup. The empty argument array and the number used with preInvoke and
	 * postInvoke follow the same rules as the other methods.
	 */
	public Collection getAllExportKeyGroupOperationEntry() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 120, s, additionalInfo);
            ret = ivObject.getAllExportKeyGroupOperationEntry();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 120, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection getAllInstanceEntries() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 121, s, additionalInfo);
            ret = ivObject.getAllInstanceEntries();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 121, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}

	public Collection getAllInstanceStatus() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 122, s, additionalInfo);
            ret = ivObject.getAllInstanceStatus();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 122, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;		
	}
	
	public Collection getClientList() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 123, s, additionalInfo);
            ret = ivObject.getClientList();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 123, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getClientList(KLMClient clientFilter, int offset, int limit,
			Map attributes, boolean ascending, CountHolder countHolder)
			throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // Six slots in parameter order. offset, limit and ascending are boxed, and the
                // remaining values are placed in the array as they were received.
                additionalInfo = new Object[6];
                additionalInfo[0] = clientFilter;
                additionalInfo[1] = new Integer(offset);
                additionalInfo[2] = new Integer(limit);
                additionalInfo[3] = attributes;
                additionalInfo[4] = new Boolean(ascending);
                additionalInfo[5] = countHolder;
            }

            // This overload uses its own number, different from the no-argument getClientList, so
            // the two are kept apart in preInvoke and postInvoke.
            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 124, s, additionalInfo);
            // The CountHolder is passed through to the bean as received. Any count the bean stores
            // in it is visible to the caller after return.
            ret = ivObject.getClientList(clientFilter, offset, limit, attributes, ascending, countHolder);
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 124, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getConflictChanges() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 125, s, additionalInfo);
            ret = ivObject.getConflictChanges();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 125, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getDGMKDueForRotation() throws TklmDataStoreException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                additionalInfo = new Object[0];
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 126, s, additionalInfo);
            ret = ivObject.getDGMKDueForRotation();
        } catch (TklmDataStoreException ex) {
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
        	try {
        		container.postInvoke(this, 126, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

	public Collection getKeyMaterialByDeviceType(int deviceType, String deviceGroup)
			throws KLMException {
        EJSDeployedSupport s =
            container.getEJSDeployedSupport(this);
        Object[] additionalInfo = null;
        java.util.Collection ret = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                // deviceType is boxed into slot 0 and deviceGroup goes into slot 1, matching the
                // parameter order.
                additionalInfo = new Object[2];
                additionalInfo[0] = new Integer(deviceType);
                additionalInfo[1] = deviceGroup;
            }

            DataStoreBean ivObject = (DataStoreBean) container.preInvoke(this, 127, s, additionalInfo);
            ret = ivObject.getKeyMaterialByDeviceType(deviceType, deviceGroup);
        } catch (KLMException ex) {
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
        	try {
        		container.postInvoke(this, 127, s);           
        	} catch (java.rmi.RemoteException ex) {
        		s.setUncheckedLocalException(ex);
        	} finally {
        		container.putEJSDeployedSupport(s);
        	}
        }
        
        return ret;
	}

/**
 * Local wrapper for DataStoreLocal. Each method brackets one call on a DataStoreBean instance with
 * container preInvoke and postInvoke, and passes the caller's arguments and result through
 * unchanged. Every method follows the same order of steps, so a change made to one should be made
 * to all of them.
 */

	/**
	 * Forwards to DataStoreBean.getObjects. Returns null, not an empty collection, when the bean
	 * call did not complete and the container raised nothing further.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getObjects() throws TklmDataStoreException {
		// The support object is fetched before the try so the finally block can always hand it
		// back. If this call itself throws, there is nothing to release.
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			// The argument array is built only when the container asks for it; otherwise null goes
			// to preInvoke. The array must list the parameters in declared order, with primitives
			// boxed.
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			// The same id must be passed to postInvoke below. Each method in this class uses its
			// own id, from 128 for getObjects up to 145 for searchCertificatesMeta with fields,
			// and ids must stay distinct between methods.
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 128, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.getObjects();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			// postInvoke runs on every path, including after the rethrow above, and it uses the
			// same id as preInvoke.
			try {
				container.postInvoke(this, 128, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence as getObjects with id 129, forwarding to getPolicyAccess.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getPolicyAccess() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 129, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.getPolicyAccess();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 129, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 130. userid and realm reach the bean as given, including null.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listDevices(String userid, String realm) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { userid, realm };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 130, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listDevices(userid, realm);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 130, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Paged overload, id 131. This wrapper does no range check on index or size, so negative or
	 * zero values reach the bean as given.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listDevices(String userid, String realm, int index, int size) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// index and size are boxed only for the argument array; the bean receives the
				// primitive values.
				Object[] oParameters = { userid, realm, new Integer(index), new Integer(size) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 131, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listDevices(userid, realm, index, size);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 131, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 132.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 132, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 132, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Paged overload, id 133. It must keep an id distinct from the other listMachines overloads.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username, int index, int size) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username, new Integer(index), new Integer(size) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 133, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username, index, size);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 133, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 134. The same searchCriteria and countHolder objects are handed to the bean, not copies,
	 * so any change the bean makes to them is visible to the caller.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachines(String username, int index, int size, String orderBy, Map searchCriteria, boolean numberOfResults, CountHolder countHolder) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// numberOfResults is boxed as a Boolean for the argument array only, at its
				// declared position.
				Object[] oParameters = { username, new Integer(index), new Integer(size), orderBy, searchCriteria, new Boolean(numberOfResults), countHolder };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 134, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachines(username, index, size, orderBy, searchCriteria, numberOfResults, countHolder);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 134, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 135.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachinesAffinities(String deviceID) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { deviceID };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 135, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachinesAffinities(deviceID);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 135, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 136. It has the same parameter layout as the filtered listMachines, with deviceID first,
	 * and the same objects are passed through to the bean.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listMachinesAffinities(String deviceID, int index, int size, String orderBy, Map searchCriteria, boolean numberOfResults, CountHolder countHolder) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { deviceID, new Integer(index), new Integer(size), orderBy, searchCriteria, new Boolean(numberOfResults), countHolder };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 136, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listMachinesAffinities(deviceID, index, size, orderBy, searchCriteria, numberOfResults, countHolder);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 136, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 137. It takes no arguments, so the array is empty when the container
	 * requests it.
	 */
	@SuppressWarnings("rawtypes")
	public Collection listPendingMachineDevices() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 137, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.listPendingMachineDevices();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 137, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 138.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupClientByUser(String userid) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { userid };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 138, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupClientByUser(userid);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 138, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 139. maxResults is passed unchanged, with no check on zero or negative values here.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupMachines(String username, String deviceID, int maxResults) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { username, deviceID, new Integer(maxResults) };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 139, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupMachines(username, deviceID, maxResults);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 139, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 140.
	 */
	@SuppressWarnings("rawtypes")
	public Collection lookupUserByClient(String sessionID) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { sessionID };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 140, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.lookupUserByClient(sessionID);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 140, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 141. It takes no arguments.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchAllDevices() throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = {};
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 141, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchAllDevices();
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 141, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 142. deviceType is boxed first in the argument array to keep the declared parameter
	 * order.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesByDeviceTypeAndAliasPrefix(int deviceType, String aliasPrefix, String username) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { new Integer(deviceType), aliasPrefix, username };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 142, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, aliasPrefix, username);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 142, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 143. A null searchParams reaches the bean as given.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { searchParams };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 143, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesByFilter(searchParams);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 143, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Same sequence with id 144. It is the one-argument overload and must keep an id distinct from
	 * the fields overload.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesMeta(KLMCertificate metaObject) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				Object[] oParameters = { metaObject };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 144, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesMeta(metaObject);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 144, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

	/**
	 * Id 145, the highest id in this class.
	 */
	@SuppressWarnings("rawtypes")
	public Collection searchCertificatesMeta(KLMCertificate metaObject, String[] fields) throws TklmDataStoreException {
		EJSDeployedSupport ejsdeployedsupport = container.getEJSDeployedSupport(this);
		Object object = null;
		Collection ret = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				// The fields array is placed in the argument array as one element, not spread out,
				// so the array length stays at the two declared parameters.
				Object[] oParameters = { metaObject, fields };
				object = oParameters;
			}
			DataStoreBean dataStoreBeanRef = (DataStoreBean) container.preInvoke(this, 145, ejsdeployedsupport, (Object[]) object);
			ret = dataStoreBeanRef.searchCertificatesMeta(metaObject, fields);
		} catch (TklmDataStoreException e) {
			ejsdeployedsupport.setCheckedException(e);
			throw e;
		} catch (java.rmi.RemoteException remoteexception) {
			ejsdeployedsupport.setUncheckedLocalException(remoteexception);
		} catch (Throwable throwable) {
			ejsdeployedsupport.setUncheckedLocalException(throwable);
		} finally {
			try {
				container.postInvoke(this, 145, ejsdeployedsupport);
			} catch (java.rmi.RemoteException remoteexception1) {
				ejsdeployedsupport.setUncheckedLocalException(remoteexception1);
			} finally {
				container.putEJSDeployedSupport(ejsdeployedsupport);
			}
		}
		return ret;
	}

/**
 * Local wrapper for DataStoreLocal. Every method follows one pattern: take an EJSDeployedSupport
 * from the container, get a DataStoreBean from preInvoke, delegate the call, then call postInvoke
 * and hand s back whatever the outcome.
 */

    public Collection searchCertificatesMeta(KLMCertificate vobject, String fields[], int start, int count)
        throws TklmDataStoreException
    {
        // s is obtained before the try so the finally block can always pass it to postInvoke and
        // putEJSDeployedSupport. It serves this one call only.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            // The argument array is built only when the container reports that JACC needs the EJB
            // arguments. Otherwise args stays null and preInvoke receives null. Entries follow the
            // parameter order, and primitives are boxed because the array holds Objects.
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = vobject;
                args[1] = ((Object) (fields));
                args[2] = new Integer(start);
                args[3] = new Integer(count);
            }
            // 146 identifies this method to the container and must be the same number in preInvoke
            // and postInvoke. Each overload below has its own number, so a copied method body
            // needs the number changed in both places.
            beanRef = (DataStoreBean)container.preInvoke(this, 146, s, args);
            // beanRef is local and set only from preInvoke, so no bean reference outlives the
            // call.
            __result = beanRef.searchCertificatesMeta(vobject, fields, start, count);
        }
        catch(TklmDataStoreException __ex)
        {
            // The declared exception is recorded as checked on s before it is rethrown. postInvoke
            // in the finally block then sees it as an application exception, and the caller still
            // receives it.
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            // A RemoteException from the delegated call is recorded as an unchecked local
            // exception and not rethrown here, so what the caller sees is left to postInvoke. If
            // the bean call threw, __result stays null.
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            // Any other failure, including runtime exceptions and errors, is recorded the same
            // way. This catch must stay after the two narrower ones, because Java rejects a catch
            // that can never be reached.
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                // postInvoke runs on every path, including after the checked exception is
                // rethrown, so the container can complete what preInvoke began.
                container.postInvoke(this, 146, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                // A RemoteException from postInvoke is recorded on s rather than thrown.
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                // The nested finally hands s back even when postInvoke throws something other than
                // RemoteException. s must not be used after this.
                container.putEJSDeployedSupport(s);
            }
        }
        // Holds null unless the bean call returned normally.
        return __result;
    }

    /**
     * Paged and sorted variant. thisPage, start, sortKey, sortCriterias, subTree and sizeTracker
     * reach the bean unchanged. sizeTracker is the caller's own object, so anything the bean
     * records in it is visible to the caller once this returns.
     */
    public Collection searchCertificatesMeta(KLMCertificate vobject, String fields[], int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[8];
                args[0] = vobject;
                args[1] = ((Object) (fields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
                args[4] = ((Object) (sortKey));
                args[5] = ((Object) (sortCriterias));
                // subTree is boxed as a Boolean so it can sit in the Object array.
                args[6] = new Boolean(subTree);
                args[7] = ((Object) (sizeTracker));
            }
            // 147 is this overload's own number and is used again in postInvoke.
            beanRef = (DataStoreBean)container.preInvoke(this, 147, s, args);
            __result = beanRef.searchCertificatesMeta(vobject, fields, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 147, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Same wrapper pattern under method number 148. Only vobject is passed to the bean.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 148, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 148, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 149. requestedFields goes into args as one element, not spread out.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 149, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 149, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 150. thisPage and start are boxed only for args and reach the bean as ints.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[], int thisPage, int start)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 150, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields, thisPage, start);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 150, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 151. As with the paged certificate search, sizeTracker is the caller's object
     * and reflects whatever the bean records in it.
     */
    public Collection searchCertificatesMetaWithPrivateKey(KLMCertificate vobject, String requestedFields[], int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[8];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
                args[2] = new Integer(thisPage);
                args[3] = new Integer(start);
                args[4] = ((Object) (sortKey));
                args[5] = ((Object) (sortCriterias));
                args[6] = new Boolean(subTree);
                args[7] = ((Object) (sizeTracker));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 151, s, args);
            __result = beanRef.searchCertificatesMetaWithPrivateKey(vobject, requestedFields, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 151, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 152. KSName, KSPassword and maxResults reach the bean unchanged, and
     * maxResults is boxed only for args.
     */
    public Collection searchCertsInKeyStore(String KSName, String KSPassword, int maxResults)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[3];
                args[0] = ((Object) (KSName));
                args[1] = ((Object) (KSPassword));
                args[2] = new Integer(maxResults);
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 152, s, args);
            __result = beanRef.searchCertsInKeyStore(KSName, KSPassword, maxResults);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 152, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 153. requestedFields is the last parameter, so it lands in args[3] after the
     * boxed maxResults.
     */
    public Collection searchCertsInKeyStore(String KSName, String KSPassword, int maxResults, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[4];
                args[0] = ((Object) (KSName));
                args[1] = ((Object) (KSPassword));
                args[2] = new Integer(maxResults);
                args[3] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 153, s, args);
            __result = beanRef.searchCertsInKeyStore(KSName, KSPassword, maxResults, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 153, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * The two searchClient overloads differ only by the type of vobject. Java chooses between them
     * at compile time, and each has its own method number, 154 here and 155 below.
     */
    public Collection searchClient(KLMClient vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 154, s, args);
            __result = beanRef.searchClient(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 154, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 155. It must not share 154 with the KLMClient overload, or the container could
     * not tell the two apart.
     */
    public Collection searchClient(KMTObjectToClient vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 155, s, args);
            __result = beanRef.searchClient(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 155, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 156. Only vobject is passed to the bean.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 156, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 156, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 157. This variant has no field array, so the indices shift: vobject is at 0
     * and thisPage at 1.
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject, int thisPage, int start, String sortKey, Map sortCriterias, boolean subTree, CountHolder sizeTracker)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[7];
                args[0] = vobject;
                args[1] = new Integer(thisPage);
                args[2] = new Integer(start);
                args[3] = ((Object) (sortKey));
                args[4] = ((Object) (sortCriterias));
                args[5] = new Boolean(subTree);
                args[6] = ((Object) (sizeTracker));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 157, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject, thisPage, start, sortKey, sortCriterias, subTree, sizeTracker);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 157, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 158. requestedFields is stored as a single element in args[1].
     */
    public Collection searchClientCertificatesMeta(KLMClientCertificate vobject, String requestedFields[])
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[2];
                args[0] = vobject;
                args[1] = ((Object) (requestedFields));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 158, s, args);
            __result = beanRef.searchClientCertificatesMeta(vobject, requestedFields);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 158, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 159. Only vobject is passed to the bean.
     */
    public Collection searchClientKeyCertRelation(KLMClientKeyCertRelation vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 159, s, args);
            __result = beanRef.searchClientKeyCertRelation(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 159, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 160. The client string is passed unchanged, including when it is null.
     */
    public Collection searchClientKeyCertRelationByClient(String client)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = ((Object) (client));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 160, s, args);
            __result = beanRef.searchClientKeyCertRelationByClient(client);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 160, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 161. KeyCert is passed unchanged to the bean.
     */
    public Collection searchClientKeyCertRelationByKeyCert(String KeyCert)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = ((Object) (KeyCert));
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 161, s, args);
            __result = beanRef.searchClientKeyCertRelationByKeyCert(KeyCert);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 161, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

    /**
     * Method number 162. Only vobject is passed to the bean.
     */
    public Collection searchDeviceAuditMeta(KLMDeviceAudit vobject)
        throws TklmDataStoreException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;
        java.util.Collection __result = null;
        DataStoreBean beanRef;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = vobject;
            }
            beanRef = (DataStoreBean)container.preInvoke(this, 162, s, args);
            __result = beanRef.searchDeviceAuditMeta(vobject);
        }
        catch(TklmDataStoreException __ex)
        {
            s.setCheckedException(__ex);
            throw __ex;
        }
        catch(java.rmi.RemoteException __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        catch(Throwable __ex)
        {
            s.setUncheckedLocalException(__ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 162, s);
            }
            catch(java.rmi.RemoteException rex)
            {
                s.setUncheckedLocalException(rex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return __result;
    }

/**
 * Local stateless data store wrapper, which forwards search calls to the bean
 * behind the container's pre- and post-invoke handling.
 */

	public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit p0,int p1,int p2)
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		// s is obtained before the try so that both finally blocks can always reach it and return
		// it.
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// The argument array is built only when the container asks for it; otherwise args
			// stays null and preInvoke receives null. Primitives are boxed because the array holds
			// objects. Index order and array length follow the parameter list, for example 3 slots
			// for (p0, p1, p2).
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// preInvoke hands back the bean instance as a plain Object, so it is cast to
			// DataStoreBean before use. The number 163 identifies this overload. Each method has
			// its own number, from 163 for the first method to 179 for the last, in declaration
			// order.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 163, s, args);
			_EJS_result = beanRef.searchDeviceAuditMeta(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			// The exception is recorded on s before it is rethrown, so postInvoke can see it in
			// the outer finally and the caller still gets the original exception.
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			// Any other failure, including runtime errors raised by the bean, is recorded on s as
			// unchecked. There is no rethrow in this method, so what the caller sees depends on
			// that call. If it returns normally, control reaches the return with _EJS_result still
			// null.
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs after the catch blocks, so a data store exception is already recorded
				// on s when postInvoke runs. It passes the same number, 163, as preInvoke; the two
				// calls bracket one invocation, so keep them in step when editing.
				container.postInvoke(this, 163, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				// The inner finally returns s to the container even when postInvoke throws. Only
				// RemoteException is recorded here; any other throwable from postInvoke still
				// propagates, but only after s is put back.
				container.putEJSDeployedSupport(s);
			}
		}

		// This is the bean's collection as returned, or null when the bean call never completed.
		return _EJS_result;
	}
    public java.util.Collection searchDeviceAuditMeta(com.ibm.tklm.common.vobjects.KLMDeviceAudit p0, Integer deletedDays) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				// deletedDays is already an Integer, so it goes in as is, including a null value,
				// with no boxing.
				args[1] = deletedDays; 
			}
			// The number 164 is this overload's own and must match the one passed to postInvoke
			// below.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 164, s, args);
			_EJS_result = beanRef.searchDeviceAuditMeta(p0, deletedDays);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 164, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 165 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 165, s, args);
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 165, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0, int p1, int p2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// The number 166 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 166, s, args);
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 166, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
    public java.util.Collection searchDeviceTypeByTemplate(com.ibm.tklm.common.vobjects.KLMDeviceType p0, int p1, int p2, java.lang.String p3, java.util.Map p4, boolean p5, CountHolder holder) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Seven slots, with p1, p2 and p5 boxed. holder is stored as the same reference passed
			// to the bean.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[7];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
				args[3] = p3; 
				args[4] = p4; 
				args[5] = new java.lang.Boolean(p5); 
				args[6] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 167, s, args);
			// holder is passed by reference, so anything the bean sets on it is visible to the
			// caller after this returns.
			_EJS_result = beanRef.searchDeviceTypeByTemplate(p0, p1, p2, p3, p4, p5, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 167, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 168 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 168, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 168, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				// The String array goes in as the same reference; it is not copied here.
				args[1] = p1; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 169, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 169, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[4];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
			}
			// The number 170 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 170, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 170, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3, java.lang.String p4, java.util.Map p5, boolean deep, CountHolder holder) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Eight slots in parameter order; p2, p3 and deep are boxed, and p1, p4, p5 and holder
			// are stored as is.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[8];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
				args[4] = p4; 
				args[5] = p5; 
				args[6] = new java.lang.Boolean(deep); 
				args[7] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 171, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3, p4, p5, deep, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 171, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchDevicesMeta(com.ibm.tklm.common.vobjects.KLMDevice p0,
            java.lang.String[] p1, int p2, int p3, java.lang.String p4, java.util.Map p5, boolean deep, CountHolder holder, boolean includeSubGroups) 
            throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Nine slots, the same layout as the eight-argument overload plus includeSubGroups
			// boxed at index 8.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[9];
				args[0] = p0; 
				args[1] = p1; 
				args[2] = new java.lang.Integer(p2); 
				args[3] = new java.lang.Integer(p3); 
				args[4] = p4; 
				args[5] = p5; 
				args[6] = new java.lang.Boolean(deep); 
				args[7] = holder; 
				args[8] = new java.lang.Boolean(includeSubGroups); 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 172, s, args);
			_EJS_result = beanRef.searchDevicesMeta(p0,p1,p2,p3, p4, p5, deep, holder, includeSubGroups);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 172, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// p1 is boxed to Boolean because the array holds objects.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[2];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 173, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 173, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
			}
			// The number 174 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 174, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 174, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2, int p3, int p4) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[5];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
				args[3] = new java.lang.Integer(p3); 
				args[4] = new java.lang.Integer(p4); 
			}
			// The number 175 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 175, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2, p3, p4);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 175, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
	public java.util.Collection searchGroups(com.ibm.tklm.common.vobjects.KLMGroup p0, boolean p1, java.lang.String[] p2, int p3, int p4, java.lang.String p5, java.util.Map p6, boolean deep, CountHolder holder) 
		throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			// Nine slots in parameter order; p1, p3, p4 and deep are boxed, the rest are stored as
			// is.
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[9];
				args[0] = p0; 
				args[1] = new java.lang.Boolean(p1); 
				args[2] = p2; 
				args[3] = new java.lang.Integer(p3); 
				args[4] = new java.lang.Integer(p4); 
				args[5] = p5; 
				args[6] = p6; 
				args[7] = new java.lang.Boolean(deep); 
				args[8] = holder; 
			}
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 176, s, args);
			_EJS_result = beanRef.searchGroups(p0, p1, p2, p3, p4, p5, p6, deep, holder);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 176, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    /**
     * This follows the same pattern as the other methods, using the imported short names for
     * Collection and TklmDataStoreException. The keyStore and certTemplate references go to the
     * bean unchanged, and limitExport is boxed only for the argument array.
     */
    public Collection searchKeysInKeyStore(String keyStore, String certTemplate, int limitExport) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = keyStore; 
				args[1] = certTemplate; 
				args[2] = new java.lang.Integer(limitExport); 
			}
			// The number 177 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 177, s, args);
			_EJS_result = beanRef.searchKeysInKeyStore(keyStore, certTemplate, limitExport);
		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 177, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
    }
    
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey p0) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[1];
				args[0] = p0; 
			}
			// The number 178 is paired with the postInvoke call in the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 178, s, args);
			_EJS_result = beanRef.searchKeysMeta(p0);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 178, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}
	
    public java.util.Collection searchKeysMeta(com.ibm.tklm.common.vobjects.KLMKey p0,int p1, int p2) throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
	{
		EJSDeployedSupport s = 
			container.getEJSDeployedSupport(this);
		
		java.lang.Object [] args = null;
		
		com.ibm.tklm.server.db.ejb.DataStoreBean beanRef = null;
		java.util.Collection _EJS_result = null;

		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				args = new java.lang.Object[3];
				args[0] = p0; 
				args[1] = new java.lang.Integer(p1); 
				args[2] = new java.lang.Integer(p2); 
			}
			// The number 179 is the last in the sequence and is paired with the postInvoke call in
			// the finally block.
			beanRef = (com.ibm.tklm.server.db.ejb.DataStoreBean)container.preInvoke(this, 179, s, args);
			_EJS_result = beanRef.searchKeysMeta(p0, p1, p2);

		} catch(com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch(java.lang.Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 179, s);
			} catch(java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}

		return _EJS_result;
	}

//------------------------------------------------------------------------------
// Local proxy for bean DataStore
//------------------------------------------------------------------------------

    // Methods for DataStore
    public Collection searchKeysMeta(KLMKey klmKey, String[] statusFilter) throws TklmDataStoreException
    {
        // Each call borrows one EJSDeployedSupport from the container and hands it back in the
        // innermost finally, so s must not be used after putEJSDeployedSupport. It is fetched
        // before the try because the finally blocks need it.
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;

        // Set the method parameters only if the bean's bindings require EJB arguments.
        if (container.doesJaccNeedsEJBArguments(this)) {
            // Elements follow the declared parameter order, and the array length equals the
            // parameter count. Adding a parameter means growing the array and appending it in the
            // same position.
            parms = new Object[2];
            parms[0] = klmKey;
            parms[1] = statusFilter;
        } else {
            // When the container does not ask for arguments it gets null, not an empty array, and
            // no array is built.
            parms = null;
        }

        // This stays null if preInvoke throws. The dispatch is then skipped, but the finally block
        // still runs.
        DataStoreBean _result = null;

        // The value given to preInvoke is given again to postInvoke. Each method here uses its own
        // value, rising by one per method from 180 to 198. Keep both calls in a method equal when
        // editing.
        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 180, s, parms);

            // Dispatch the method.

            Collection ___r = _result.searchKeysMeta(klmKey, statusFilter);

            // The result is computed before the finally block runs, so postInvoke and the release
            // of s happen before the caller receives it.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            // The checked exception declared by the interface is recorded on s before it is
            // rethrown, so postInvoke in the finally block sees it while it is still in flight.
            // The caller receives the same exception object.
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            // RemoteException from preInvoke or from the bean is recorded as an unchecked local
            // exception. This handler does not rethrow it, so control passes to the finally block
            // and then to the trailing return.
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            // This catch also takes RuntimeException and Error. Nothing thrown by preInvoke or the
            // dispatch gets past these handlers without being recorded on s.
            s.setUncheckedLocalException(___ex);
        }
        finally {

            // postInvoke runs on every path, including a normal return, a rethrown checked
            // exception and a preInvoke failure. It receives the same s that preInvoke filled.
            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 180, s);
            } catch (RemoteException ___ex) {
                // A RemoteException from postInvoke itself is recorded on the same s. The inner
                // finally returns s to the container even if postInvoke throws something else.
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This overload adds ordering and a record limit. It uses 181 for both container calls,
     * distinct from the two-argument form's 180.
     */
    public Collection searchKeysMeta(KLMKey klmKey, String[] statusFilter, int order,
                                     int maxRecords) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[4];
            parms[0] = klmKey;
            parms[1] = statusFilter;
            // order and maxRecords are primitives and are boxed to Integer so they fit in the
            // Object array. Any int value, including zero or negative, is passed through
            // unchanged.
            parms[2] = new Integer(order);
            parms[3] = new Integer(maxRecords);
        } else {
            parms = null;
        }

        // Same pattern as the two-argument overload. This stays null if preInvoke for 181 throws.
        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 181, s, parms);

            // Dispatch the method.

            Collection ___r = _result.searchKeysMeta(klmKey, statusFilter, order, maxRecords);

            // The bean's collection is returned as the bean produced it, null included.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 181, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 182. agentId goes to the bean exactly as given, null
     * included.
     */
    public Collection searchLatestDeviceAuditMetaForDevice(String agentId) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // One element, holding the only parameter.
            parms = new Object[1];
            parms[0] = agentId;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 182, s,
                                                          parms);

            // Dispatch the method.

            Collection ___r = _result.searchLatestDeviceAuditMetaForDevice(agentId);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 182, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This method takes no arguments and uses 183. When arguments are requested, the container
     * gets an empty array, not null.
     */
    public Date getLastBackupDate() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // A zero-length array still signals that arguments were requested; null is reserved
            // for the case where they were not.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 183, s, parms);

            // Dispatch the method.

            Date ___r = _result.getLastBackupDate();

            // A null Date from the bean reaches the caller unchanged, just as the trailing return
            // does after a recorded unchecked exception.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 183, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 184. It follows the same exception and release order as the
     * methods above.
     */
    public List getAllNodesLatestStatus() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // An empty array is used when arguments are requested, in line with the other
            // no-argument methods.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 184, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllNodesLatestStatus();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 184, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 185.
     */
    public List getAllNodesStatus() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 185, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllNodesStatus();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 185, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 186.
     */
    public List getAllTrustoreEntities() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 186, s, parms);

            // Dispatch the method.

            List ___r = _result.getAllTrustoreEntities();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 186, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 187.
     */
    public List getChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 187, s, parms);

            // Dispatch the method.

            List ___r = _result.getChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 187, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 188.
     */
    public List getCommitedChangeSetRecords() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 188, s, parms);

            // Dispatch the method.

            List ___r = _result.getCommitedChangeSetRecords();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 188, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 189.
     */
    public List getConflictChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 189, s, parms);

            // Dispatch the method.

            List ___r = _result.getConflictChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 189, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 190.
     */
    public List getDeleteConflictChangeSets() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 190, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeleteConflictChangeSets();

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 190, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 191. The holder is passed by reference, so the bean works on
     * the caller's object, not a copy made here.
     */
    public List getDetailledRecords(ChangeSetRecordHolder aChangeSetRecordHolder) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;

        // Set the method parameters only if the bean's bindings require EJB arguments.
        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            // The same reference is placed in the array and passed to the bean.
            parms[0] = aChangeSetRecordHolder;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 191, s, parms);

            // Dispatch the method.

            List ___r = _result.getDetailledRecords(aChangeSetRecordHolder);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 191, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This overload uses 192, distinct from the ten-argument form's 193. name is already an
     * Integer and goes into the array without boxing, null included.
     */
    public List getDeviceFamilyList(Integer name) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = name;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 192, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeviceFamilyList(name);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 192, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * The ten-argument overload uses 193. The array order below must match the parameter order
     * exactly, because the container sees arguments only by position.
     */
    public List getDeviceFamilyList(Integer name, int offset, int rowCount, String search, Map filter, boolean exportToExcel,
                                    CountHolder totatl, String state, Collection excludeBy,
                                    Collection includeByFamily) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[10];
            parms[0] = name;
            // offset and rowCount are boxed to Integer. They are passed through unchanged, so any
            // range checks happen in the bean or not at all.
            parms[1] = new Integer(offset);
            parms[2] = new Integer(rowCount);
            parms[3] = search;
            parms[4] = filter;
            // exportToExcel is boxed to Boolean so it fits in the Object array.
            parms[5] = new Boolean(exportToExcel);
            // totatl is the same CountHolder reference the bean receives. Anything the bean sets
            // on it is visible to the caller after return.
            parms[6] = totatl;
            parms[7] = state;
            parms[8] = excludeBy;
            // The two collections are passed by reference, so an empty or null collection reaches
            // the bean as given.
            parms[9] = includeByFamily;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 193, s, parms);

            // Dispatch the method.

            List ___r = _result.getDeviceFamilyList(name, offset, rowCount, search, filter, exportToExcel, totatl, state, excludeBy, includeByFamily);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 193, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 194.
     */
    public List getInstancesForCluster(String agent) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = agent;
        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 194, s, parms);

            // Dispatch the method.

            List ___r = _result.getInstancesForCluster(agent);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 194, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 195.
     */
    public List getKeyGroupMembersForAKeyGroup(String groupName) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = groupName;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 195, s, parms);

            // Dispatch the method.

            List ___r = _result.getKeyGroupMembersForAKeyGroup(groupName);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 195, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * This is the only method here declaring two checked types, and it uses 196. Each declared
     * type gets its own handler, so both reach the caller unchanged.
     */
    public List getKeyMaterial(String guid, Integer version, Integer mkId) throws TklmDataStoreException, TklmStoreSqlException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // version and mkId are already Integer objects and go in as given, with no boxing and
            // null passed through.
            parms = new Object[3];
            parms[0] = guid;
            parms[1] = version;
            parms[2] = mkId;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 196, s, parms);

            // Dispatch the method.

            List ___r = _result.getKeyMaterial(guid, version, mkId);

            // As in the other methods, postInvoke runs after this value is computed and before it
            // is returned.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmStoreSqlException ___ex) {
            // TklmStoreSqlException is caught before TklmDataStoreException. If it is a subtype of
            // that class, Java rejects the reverse order as an unreachable catch, so this handler
            // has to stay first.
            s.setCheckedException(___ex);
            throw ___ex;
        } catch (TklmDataStoreException ___ex) {
            // Both declared checked types are recorded on s and rethrown unchanged. The finally
            // block below still runs postInvoke and releases s before either exception reaches the
            // caller.
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 196, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * Single-argument dispatch using 197.
     */
    public List getLatestRechableAgents(String instanceName) throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            parms = new Object[1];
            parms[0] = instanceName;

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 197, s, parms);

            // Dispatch the method.

            List ___r = _result.getLatestRechableAgents(instanceName);

            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 197, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

    /**
     * No-argument dispatch using 198, the highest value in this class.
     */
    public List getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException
    {
        final EJSDeployedSupport s = (EJSDeployedSupport) container.getEJSDeployedSupport(this);

        // Create an array of the method parameters.
        final Object[] parms;
        // Set the method parameters only if the bean's bindings require EJB arguments.

        if (container.doesJaccNeedsEJBArguments(this)) {
            // An empty array is used when arguments are requested, as in the other no-argument
            // methods.
            parms = new Object[0];

        } else {
            parms = null;
        }

        DataStoreBean _result = null;

        try
        {

            // Call preInvoke before method dispatch.
            _result = (DataStoreBean) container.preInvoke(this, 198, s,
                                                          parms);

            // Dispatch the method.

            List ___r = _result.getLatestTrustoreEntitiesForAnInstance();

            // The list is returned only after postInvoke for 198 completes and s is released.
            return ___r;

            // Handle exceptions from the dispatch.
        } catch (TklmDataStoreException ___ex) {
            s.setCheckedException(___ex);
            throw ___ex;
        }

        catch (RemoteException ___ex) {
            s.setUncheckedLocalException(___ex);
        } catch (Throwable ___ex) {
            s.setUncheckedLocalException(___ex);
        }
        finally {

            try {
                // Call postInvoke after the dispatch.
                container.postInvoke(this, 198, s);
            } catch (RemoteException ___ex) {
                s.setUncheckedLocalException(___ex);
            } finally {
                // Release the deployed support.
                container.putEJSDeployedSupport(s);
            }

        }

        // Reached only if an exception handler above returns normally.
        return null;
    }

// Local wrapper methods that forward key group, key and certificate search calls to the data store bean.

     public List lookupDeviceByWWN(String wwn) throws TklmDataStoreException{

        // s is obtained before the try so that the finally block can always hand it back. Every
        // path through this method ends in exactly one putEJSDeployedSupport(s), and s must not be
        // used after that.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            // The argument array is built only when the container asks for it; otherwise null goes
            // to preInvoke. The slots follow the parameter order of the bean method, so adding or
            // reordering a parameter means changing both the array and the call.
            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                __currentParms[0] = wwn;
            }

            // The id 199 given to preInvoke must match the one given to postInvoke below. Each
            // method here has its own id, from 199 to 215. Reusing another method's id would pair
            // this call's setup and teardown with the wrong method.
            _EJS_result = ((DataStoreBean) container.preInvoke(this, 199, s, __currentParms)).lookupDeviceByWWN(wwn);


        } catch (TklmDataStoreException e) {
            // The checked exception is recorded on s before it leaves the method. That way
            // postInvoke, which runs in the finally block, already knows the call ended with a
            // declared exception.
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            // This catch block does not rethrow; the throwable is handed to s, which postInvoke
            // then sees. Only TklmDataStoreException is rethrown directly from this method.
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            // The nested finally makes putEJSDeployedSupport run even when postInvoke throws. A
            // RemoteException from postInvoke is recorded on s rather than thrown past the release
            // of s.
            try {
                container.postInvoke(this, 199, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        // _EJS_result keeps its initial null unless the bean call returned. So if a failure still
        // leads here, the method returns null rather than a partial list.
        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                // Primitive arguments are boxed because the array holds Objects; an algorithm of 7
                // is stored as Integer.valueOf(7).
                __currentParms[0] = Integer.valueOf(algorithm);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 200, s, __currentParms)).searchKeyGroups(algorithm);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 200, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm, int[] states) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[2];
                __currentParms[0] = Integer.valueOf(algorithm);
                // states is stored as the same array reference the bean receives. Any change the
                // bean makes to its elements is therefore also visible through __currentParms.
                __currentParms[1] = states;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 201, s, __currentParms)).searchKeyGroups(algorithm, states);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 201, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeyGroups(int algorithm, int[] states, int start, int max, String filter, Map filters, boolean includeProtectionKeys, CountHolder holder)
    throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            // Eight slots, in the bean's parameter order, run from algorithm at index 0 to holder
            // at index 7. The boolean includeProtectionKeys is boxed with Boolean.valueOf.
            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[8];
                __currentParms[0] = Integer.valueOf(algorithm);
                __currentParms[1] = states;
                __currentParms[2] = Integer.valueOf(start);
                __currentParms[3] = Integer.valueOf(max);
                __currentParms[4] = filter;
                __currentParms[5] = filters;
                __currentParms[6] = Boolean.valueOf(includeProtectionKeys);
                // The caller's CountHolder object itself goes into the array and to the bean. Both
                // refer to the one instance the caller passed in.
                __currentParms[7] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 202, s, __currentParms)).searchKeyGroups(algorithm, states, start, max, filter, filters, includeProtectionKeys, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 202, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * No range check is made here on max; zero or negative values are forwarded unchanged.
     */
    public List searchKeysInGroup(String gName, String alias, int max) throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[3];
                __currentParms[0] = gName;
                __currentParms[1] = alias;
                __currentParms[2] = Integer.valueOf(max);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 203, s, __currentParms)).searchKeysInGroup(gName, alias, max);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 203, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInGroup(String gName, String alias, int algorithm, int start, boolean includePublicKeyMaterial, CountHolder holder)
    throws TklmDataStoreException{

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = gName;
                __currentParms[1] = alias;
                __currentParms[2] = Integer.valueOf(algorithm);
                __currentParms[3] = Integer.valueOf(start);
                __currentParms[4] = Boolean.valueOf(includePublicKeyMaterial);
                __currentParms[5] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 204, s, __currentParms)).searchKeysInGroup(gName, alias, algorithm, start, includePublicKeyMaterial, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 204, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInKeyStore(String keyStoreName, String alias, int[] algorithms, String[] states, int max) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[5];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = alias;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 205, s, __currentParms)).searchKeysInKeyStore(keyStoreName, alias, algorithms, states, max);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 205, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    public List searchKeysInKeyStore(String keyStoreName, String alias, int[] algorithms, String[] states, int max, String[] attrs)throws TklmDataStoreException{
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = alias;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
                __currentParms[5] = attrs;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 206, s, __currentParms)).searchKeysInKeyStore(keyStoreName, alias, algorithms, states, max, attrs);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 206, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * This overload declares no checked exception, so there is no TklmDataStoreException catch.
     * Every failure, including one from the bean, goes through setUncheckedLocalException.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern, int[] algorithms, String[] states, int start, int max, String[] status)
    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[7];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(start);
                __currentParms[5] = Integer.valueOf(max);
                __currentParms[6] = status;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 207, s, __currentParms)).searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, start, max, status);


        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 207, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * Like the seven-argument overload above, this one has no throws clause. Its ten parameters
     * fill slots 0 to 9, with start at index 4 and max at index 5.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern, int[] algorithms, String[] states, int start, int max, String[] status,
            String filter, boolean includePublicKeyMaterial, CountHolder holder) {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[10];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(start);
                __currentParms[5] = Integer.valueOf(max);
                __currentParms[6] = status;
                __currentParms[7] = filter;
                __currentParms[8] = Boolean.valueOf(includePublicKeyMaterial);
                __currentParms[9] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 208, s, __currentParms)).searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, start, max,
                    status, filter, includePublicKeyMaterial, holder);


        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 208, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    /**
     * This overload has no start argument and, unlike the two above it, declares
     * TklmDataStoreException. Here max sits at slot 4 rather than slot 5.
     */
    public List searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String aliasPattern,
        int[] algorithms, String[] states, int max, String[] status) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = keyStoreName;
                __currentParms[1] = aliasPattern;
                __currentParms[2] = algorithms;
                __currentParms[3] = states;
                __currentParms[4] = Integer.valueOf(max);
                __currentParms[5] = status;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 209, s, __currentParms))
            .searchKeysInKeyStoreUsingAliasPattern(keyStoreName, aliasPattern, algorithms, states, max, status);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 209, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * This overload and the next differ only in the last parameter type, String orderedBy versus
     * String[] specialAttributes. A call that passes a bare null literal there matches both and
     * will not compile without a cast.
     */
    public List searchToBeExpiredCertificates(Date start, Date end,
        String algorithm, Integer status, int maxCount, String orderedBy)
        throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(maxCount);
                __currentParms[5] = orderedBy;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 210, s, __currentParms))
            .searchToBeExpiredCertificates(start, end, algorithm, status,
                    maxCount, orderedBy);


        } catch (TklmDataStoreException e) {
            // Only the declared TklmDataStoreException reaches the caller as itself. Runtime
            // exceptions and errors from the bean take the unchecked path below instead.
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 210, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    public List searchToBeExpiredCertificates(Date start, Date end, String algorithm,
        Integer status, int maxCount, String[] specialAttributes)
        throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[6];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(maxCount);
                __currentParms[5] = specialAttributes;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 211, s, __currentParms))
            .searchToBeExpiredCertificates(start, end, algorithm, status,
                    maxCount, specialAttributes);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 211, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }
    /**
     * start and end are Dates bounding the search, while start_index is the paging offset. Slot 4
     * holds start_index and slot 6 holds maxCount, following this parameter order. In the two
     * shorter overloads, maxCount sits in slot 4 instead.
     */
    public List searchToBeExpiredCertificates(Date start, Date end, String algorithm,
            Integer status, int start_index, String[] specialAttributes, int maxCount,
            String sortField, Map filter, boolean ascendOrder, CountHolder holder)
            throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        List _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[11];
                __currentParms[0] = start;
                __currentParms[1] = end;
                __currentParms[2] = algorithm;
                __currentParms[3] = status;
                __currentParms[4] = Integer.valueOf(start_index);
                __currentParms[5] = specialAttributes;
                __currentParms[6] = Integer.valueOf(maxCount);
                __currentParms[7] = sortField;
                __currentParms[8] = filter;
                // ascendOrder is boxed into slot 9. sortField, filter and holder are passed as the
                // caller gave them, including null.
                __currentParms[9] = Boolean.valueOf(ascendOrder);
                __currentParms[10] = holder;
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 212, s, __currentParms))
                    .searchToBeExpiredCertificates(start, end, algorithm, status, start_index,
                            specialAttributes, maxCount, sortField, filter, ascendOrder, holder);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 212, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (List) _EJS_result;
    }

    /**
     * The two getAllCertsWithCertMaterial overloads share a name but use ids 213 and 214. The
     * container tells them apart by id, so the ids must not be swapped between them.
     */
    public Map getAllCertsWithCertMaterial() throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                // When arguments are requested, a zero-length array is passed rather than null.
                // preInvoke then receives an empty argument list for this no-argument method.
                __currentParms = new Object[0];
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 213, s, __currentParms)).getAllCertsWithCertMaterial();


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 213, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map) _EJS_result;
    }

    /**
     * No range check is made here on maxRows; zero or negative values are forwarded to the bean
     * unchanged.
     */
    public Map getAllCertsWithCertMaterial(int maxRows) throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[1];
                __currentParms[0] = Integer.valueOf(maxRows);
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 214, s, __currentParms)).getAllCertsWithCertMaterial(maxRows);


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 214, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map) _EJS_result;
    }

    /**
     * This method uses id 215, the last in the range used by this class. A new method added here
     * needs an id that none of the methods above already uses.
     */
    public Map getAllKeysWithKeyMaterial() throws TklmDataStoreException {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object[] __currentParms = null;

        Map _EJS_result = null;

        try {

            if (container.doesJaccNeedsEJBArguments(this)) {
                __currentParms = new Object[0];
            }

            _EJS_result = ((DataStoreBean) container.preInvoke(this, 215, s, __currentParms)).getAllKeysWithKeyMaterial();


        } catch (TklmDataStoreException e) {
            s.setCheckedException(e);
            throw e;
        } catch (java.rmi.RemoteException e) {
            s.setUncheckedLocalException(e);
        } catch (Throwable e) {
            s.setUncheckedLocalException(e);
        } finally {

            try {
                container.postInvoke(this, 215, s);
            } catch (java.rmi.RemoteException e) {
                s.setUncheckedLocalException(e);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return (Map)_EJS_result;
    }

// Local wrapper methods that forward data store calls to the DataStoreBean through the
// container, handling pre-invoke, post-invoke and exception reporting for each call.

	/**
	 * Every method here follows the same sequence: borrow s, optionally box the arguments,
	 * preInvoke, call the bean, record any failure on s, postInvoke, and return s. The steps below
	 * are noted once on this method and hold for the others.
	 */
	public java.util.Map getAllKeysWithKeyMaterial(int master_key_type) throws TklmDataStoreException {
		// One s is taken per invocation and is tied to this call only. It goes back to the
		// container at the end, so it must not be kept or shared across calls.
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			// The argument array is built only when the container asks for it. When it doesn't,
			// null is passed to preInvoke and nothing is allocated.
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				// The int is boxed because the array holds objects. Entries follow the declared
				// parameter order.
				_EJS_params[0] = new Integer(master_key_type);
			}
			// 216 identifies this method to the container. The same number must be passed to
			// postInvoke below. Each wrapper method has its own number, running 216 to 235 in the
			// order shown.
			beanRef = (DataStoreBean) container.preInvoke(this, 216, s, _EJS_params);
			_EJS_result = beanRef.getAllKeysWithKeyMaterial(master_key_type);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			// The checked exception is recorded on s before it is rethrown. postInvoke runs
			// afterwards in the finally block with the same s.
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			// This catch must come before the Throwable catch, because Java rejects a subtype
			// catch placed after its supertype. Neither branch rethrows here; the failure is only
			// recorded on s.
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				// This runs on every path, including after the rethrow above, so each preInvoke is
				// always paired with a postInvoke using the same number and s.
				container.postInvoke(this, 216, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				// This sits in the inner finally so that s is returned even when postInvoke
				// throws.
				container.putEJSDeployedSupport(s);
			}
		}
		// This stays null unless the bean call completed.
		return _EJS_result;
	}

	public Map getAllPolicies() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this))
				_EJS_params = new Object[0];
			beanRef = (DataStoreBean) container.preInvoke(this, 217, s, _EJS_params);
			_EJS_result = beanRef.getAllPolicies();
		} catch (TklmDataStoreException ex) {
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

	public java.util.Map getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Map _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[0];
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 218, s, _EJS_params);
			_EJS_result = beanRef.getAllWithDeviceGroupMasterKeyMaterial();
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

	public java.util.Properties getDeviceTypeAttributes(int typeId) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		java.util.Properties _EJS_result = null;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = new Integer(typeId);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 219, s, _EJS_params);
			_EJS_result = beanRef.getDeviceTypeAttributes(typeId);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 219, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public long setAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		// The result stays 0 unless the bean call completed. A primitive return cannot fall back
		// to null.
		long _EJS_result = (long) 0;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				// The long offset is boxed for the argument array. The alias goes in as is, even
				// when null.
				_EJS_params[1] = new Long(offset);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 220, s, _EJS_params);
			// Whatever value the bean returns is passed straight through without checks.
			_EJS_result = beanRef.setAliasHandleCounterOffset(alias, offset);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedLocalException(ex);
		} catch (Throwable ex) {
			s.setUncheckedLocalException(ex);
		} finally {
			try {
				container.postInvoke(this, 220, s);
			} catch (java.rmi.RemoteException ex) {
				s.setUncheckedLocalException(ex);
			} finally {
				container.putEJSDeployedSupport(s);
			}
		}
		return _EJS_result;
	}

	public long updateAliasHandleCounterOffset(String alias, long offset) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		// As in setAliasHandleCounterOffset, 0 is returned unless the bean call completed.
		long _EJS_result = (long) 0;
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				_EJS_params[1] = new Long(offset);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 221, s, _EJS_params);
			_EJS_result = beanRef.updateAliasHandleCounterOffset(alias, offset);
		} catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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
		return _EJS_result;
	}

	/**
	 * A void method keeps no result variable. Otherwise the pre-invoke, post-invoke and exception
	 * handling match the methods that return values.
	 */
	public void acceptDevice(String serialNumber, String deviceType, String deviceId) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = serialNumber;
				_EJS_params[1] = deviceType;
				_EJS_params[2] = deviceId;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 222, s, _EJS_params);
			beanRef.acceptDevice(serialNumber, deviceType, deviceId);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void addDevice(String deviceSerial, String deviceTypeString, String deviceAlias, boolean enforceLimit)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[4];
				_EJS_params[0] = deviceSerial;
				_EJS_params[1] = deviceTypeString;
				_EJS_params[2] = deviceAlias;
				// The boolean is boxed for the argument array, in fourth position to match the
				// parameters.
				_EJS_params[3] = new Boolean(enforceLimit);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 223, s, _EJS_params);
			beanRef.addDevice(deviceSerial, deviceTypeString, deviceAlias, enforceLimit);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void addGroupMembers(java.util.Collection deviceSerials, String groupName, int deviceType)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				// The collection reference itself is placed in the array, not its elements.
				_EJS_params[0] = deviceSerials;
				_EJS_params[1] = groupName;
				_EJS_params[2] = new Integer(deviceType);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 224, s, _EJS_params);
			beanRef.addGroupMembers(deviceSerials, groupName, deviceType);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void addMachine(String machName, String machType, String machAlias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = machName;
				_EJS_params[1] = machType;
				_EJS_params[2] = machAlias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 225, s, _EJS_params);
			beanRef.addMachine(machName, machType, machAlias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void changeCertificateAlias(String alias, String newAlias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[2];
				_EJS_params[0] = alias;
				_EJS_params[1] = newAlias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 226, s, _EJS_params);
			beanRef.changeCertificateAlias(alias, newAlias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void changeName(String oldName, String newName, String table) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = oldName;
				_EJS_params[1] = newName;
				_EJS_params[2] = table;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 227, s, _EJS_params);
			beanRef.changeName(oldName, newName, table);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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
	 * This method declares no checked exception, so it has no TklmDataStoreException branch. Every
	 * failure goes to setUncheckedLocalException.
	 */
	public void clearDGMKCache() {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this))
				_EJS_params = new Object[0];
			beanRef = (DataStoreBean) container.preInvoke(this, 228, s, _EJS_params);
			beanRef.clearDGMKCache();
		} catch (java.rmi.RemoteException ex) {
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

	public void commitChangeSet(ChangeSetContext cCtx) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				// The context object is passed to the container and to the bean as the same
				// reference.
				_EJS_params[0] = cCtx;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 229, s, _EJS_params);
			beanRef.commitChangeSet(cCtx);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void createAgentTruststoreEntry(com.ibm.tklm.common.vobjects.TrustoreEntry entry)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = entry;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 230, s, _EJS_params);
			beanRef.createAgentTruststoreEntry(entry);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[0];
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 231, s, _EJS_params);
			beanRef.deleteAllInstanceEntries();
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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
	 * The two deleteCertificateMeta overloads share a name but use different method numbers, 232
	 * and 233. The container tells them apart only by number.
	 */
	public void deleteCertificateMeta(String serialNumber) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = serialNumber;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 232, s, _EJS_params);
			beanRef.deleteCertificateMeta(serialNumber);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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
	 * This overload passes three arguments and boxes validate. Its number, 233, must stay distinct
	 * from the one-argument form.
	 */
	public void deleteCertificateMeta(String serialNumber, String clientId, boolean validate)
			throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[3];
				_EJS_params[0] = serialNumber;
				_EJS_params[1] = clientId;
				_EJS_params[2] = new Boolean(validate);
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 233, s, _EJS_params);
			// The call goes to the three-argument bean method, matching this overload.
			beanRef.deleteCertificateMeta(serialNumber, clientId, validate);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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
	 * The holder is handed over unchanged. Any checked failure from the bean comes back as
	 * TklmDataStoreException after it is recorded on s.
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder cHolder) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = cHolder;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 234, s, _EJS_params);
			beanRef.deleteChangeSetRecords(cHolder);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

	public void deleteClient(String alias) throws TklmDataStoreException {
		EJSDeployedSupport s = container.getEJSDeployedSupport(this);
		Object[] _EJS_params = null;
		DataStoreBean beanRef = null;
		try {
			if (container.doesJaccNeedsEJBArguments(this)) {
				_EJS_params = new Object[1];
				_EJS_params[0] = alias;
			}
			beanRef = (DataStoreBean) container.preInvoke(this, 235, s, _EJS_params);
			beanRef.deleteClient(alias);
		} catch (TklmDataStoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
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

// Local wrapper that forwards each call to the DataStoreBean through the EJB container.

    /**
     * Wraps DataStoreBean.deleteClientCert in the container's pre-invoke, bean call and
     * post-invoke sequence. Every method in this class repeats this shape; only the argument list,
     * the declared checked exceptions and the method index differ.
     */
    public void deleteClientCert(String certId)
            throws TklmDataStoreException {
        // The support object is taken from the container here and handed back in the innermost
        // finally. Every path out of the method, normal or failing, returns it exactly once.
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        // This stays null unless the container asks for the arguments, so the array is built only
        // when something will read it.
        Object[] args = null;
        try {
            // Arguments are copied in parameter order. The array length must equal the bean
            // method's parameter count.
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = certId;
            }
            // Index 236 names this method to the container and is passed again to postInvoke
            // below, so the two values must stay equal. preInvoke returns the bean instance the
            // call goes to. The cast holds only while this wrapper fronts DataStoreBean.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 236, deployedSupport, args);

            // The bean receives the caller's arguments directly, not the args array.
            bean.deleteClientCert(certId);
        } catch (TklmDataStoreException dataStoreException) {
            // The declared checked exception is recorded on the support object and then rethrown
            // unchanged, so the caller sees the same type the bean threw.
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            // Unchecked failures are not rethrown in this method. They are only recorded on
            // deployedSupport, and any further handling is left to postInvoke.
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            // Any other Throwable, including errors, is recorded the same way as a
            // RemoteException.
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                // postInvoke runs on every path, including after a recorded failure, and must
                // receive the same index as preInvoke.
                this.container.postInvoke(this, 236, deployedSupport);
            } catch (RemoteException postRemoteException) {
                // A RemoteException from postInvoke is recorded in the same way as one from the
                // bean call.
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                // This sits in an inner finally so the support object is still returned when
                // postInvoke throws something other than RemoteException.
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteCommitedChangeSetRecords under index 237, used for both preInvoke and
     * postInvoke.
     */
    public void deleteCommitedChangeSetRecords()
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                // The bean method takes no parameters. When the container asks for arguments it
                // gets an empty array of length 0, not null.
                args = new Object[0];
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 237, deployedSupport, args);

            bean.deleteCommitedChangeSetRecords();
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 237, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the three-string overload of deleteDataFromTables, under index 238. The Connection
     * overload below uses 239, so the container can tell the two apart even though the name is
     * shared.
     */
    public void deleteDataFromTables(String first, String second, String third)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = first;
                args[1] = second;
                args[2] = third;
            }
            // Index 238 must match the postInvoke call in this method, not the one in the
            // Connection overload.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 238, deployedSupport, args);

            bean.deleteDataFromTables(first, second, third);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 238, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the deleteDataFromTables overload that takes a Connection, under index 239.
     */
    public void deleteDataFromTables(String first, String second, Connection connection)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = first;
                args[1] = second;
                // The Connection reference itself goes into the argument array when requested, and
                // the same object is passed on to the bean.
                args[2] = connection;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 239, deployedSupport, args);

            bean.deleteDataFromTables(first, second, connection);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 239, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDevice under index 240.
     */
    public void deleteDevice(String deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 240, deployedSupport, args);

            bean.deleteDevice(deviceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 240, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDeviceAuditMeta under index 241.
     */
    public void deleteDeviceAuditMeta(String deviceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = deviceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 241, deployedSupport, args);

            bean.deleteDeviceAuditMeta(deviceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 241, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteDeviceType under index 242. Its one parameter is a primitive.
     */
    public void deleteDeviceType(int deviceTypeId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                // The int is boxed because the argument array holds only objects. The bean still
                // receives the primitive value, for example 7 as an Integer in args but as the int
                // 7 in the call.
                args[0] = new Integer(deviceTypeId);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 242, deployedSupport, args);

            bean.deleteDeviceType(deviceTypeId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 242, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteInstanceEntry under index 243.
     */
    public void deleteInstanceEntry(String instanceId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = instanceId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 243, deployedSupport, args);

            bean.deleteInstanceEntry(instanceId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 243, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyGroup under index 244.
     */
    public void deleteKeyGroup(String keyGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 244, deployedSupport, args);

            bean.deleteKeyGroup(keyGroupId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 244, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyGroupMembers under index 245.
     */
    public void deleteKeyGroupMembers(String keyGroupId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyGroupId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 245, deployedSupport, args);

            bean.deleteKeyGroupMembers(keyGroupId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 245, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the one-argument deleteKeyMeta, under index 246. The three overloads use 246, 247
     * and 248 in order of parameter count, and each index belongs to exactly one signature.
     */
    public void deleteKeyMeta(String keyId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 246, deployedSupport, args);

            bean.deleteKeyMeta(keyId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 246, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the two-argument deleteKeyMeta, under index 247.
     */
    public void deleteKeyMeta(String keyId, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = keyId;
                // The boolean is boxed for the object array, while the bean call below still
                // passes the primitive.
                args[1] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 247, deployedSupport, args);

            bean.deleteKeyMeta(keyId, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 247, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * This is the three-argument deleteKeyMeta, under index 248.
     */
    public void deleteKeyMeta(String keyId, String secondId, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = keyId;
                args[1] = secondId;
                // The boolean is boxed only for the argument array, at position 2 to match its
                // parameter position.
                args[2] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 248, deployedSupport, args);

            bean.deleteKeyMeta(keyId, secondId, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 248, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyMetabyUUID under index 249. The KLMKey reference is placed in the argument
     * array as is.
     */
    public void deleteKeyMetabyUUID(KLMKey key, String name, boolean flag)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3];
                args[0] = key;
                args[1] = name;
                args[2] = new Boolean(flag);
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 249, deployedSupport, args);

            bean.deleteKeyMetabyUUID(key, name, flag);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 249, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteKeyStoreMeta under index 250.
     */
    public void deleteKeyStoreMeta(String keyStoreId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = keyStoreId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 250, deployedSupport, args);

            bean.deleteKeyStoreMeta(keyStoreId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 250, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteMachine under index 251. The two strings keep their parameter order in the
     * argument array.
     */
    public void deleteMachine(String first, String second)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                args[0] = first;
                args[1] = second;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 251, deployedSupport, args);

            bean.deleteMachine(first, second);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 251, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps deleteObject under index 252.
     */
    public void deleteObject(String objectId)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = objectId;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 252, deployedSupport, args);

            bean.deleteObject(objectId);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 252, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps importDeviceBasedKeyGroup under index 253. This is the only method here that declares
     * two checked exceptions, and each has its own catch that records and rethrows it.
     */
    public void importDeviceBasedKeyGroup(String first, String second, Key key, KLMDeviceType deviceType)
            throws TklmDataStoreException, KLMException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[4];
                args[0] = first;
                args[1] = second;
                args[2] = key;
                args[3] = deviceType;
            }
            // Index 253 must also be the value passed to postInvoke in this method.
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 253, deployedSupport, args);

            bean.importDeviceBasedKeyGroup(first, second, key, deviceType);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (KLMException klmException) {
            // Any TklmDataStoreException is handled by the earlier clause, so only other
            // KLMException types reach this one. It is recorded and rethrown unchanged, like the
            // first.
            deployedSupport.setCheckedException(klmException);

            throw klmException;
        } catch (RemoteException remoteException) {
            // Failures that are not one of the two declared checked types fall through to here or
            // to the Throwable clause and are not rethrown.
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 253, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps importLicense under index 254. The license object is passed by reference both to the
     * container arguments and to the bean.
     */
    public void importLicense(KLMLicenseInfo licenseInfo) throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1];
                args[0] = licenseInfo;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 254, deployedSupport, args);

            bean.importLicense(licenseInfo);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 254, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

    /**
     * Wraps mergeRecords under index 255, the highest index used in this class.
     */
    public void mergeRecords(List records, KMTMultiMasterInstance instance)
            throws TklmDataStoreException {
        EJSDeployedSupport deployedSupport = this.container.getEJSDeployedSupport(this);
        Object[] args = null;
        try {
            if (this.container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2];
                // The list reference itself is placed in the argument array, with no copy made
                // here. The container and the bean therefore see the same list object.
                args[0] = records;
                args[1] = instance;
            }
            DataStoreBean bean = (DataStoreBean) this.container.preInvoke(this, 255, deployedSupport, args);

            bean.mergeRecords(records, instance);
        } catch (TklmDataStoreException dataStoreException) {
            deployedSupport.setCheckedException(dataStoreException);

            throw dataStoreException;
        } catch (RemoteException remoteException) {
            deployedSupport.setUncheckedLocalException(remoteException);
        } catch (Throwable throwable) {
            deployedSupport.setUncheckedLocalException(throwable);
        } finally {
            try {
                this.container.postInvoke(this, 255, deployedSupport);
            } catch (RemoteException postRemoteException) {
                deployedSupport.setUncheckedLocalException(postRemoteException);
            } finally {
                this.container.putEJSDeployedSupport(deployedSupport);
            }
        }
    }

/**
 * Local wrapper for the stateless DataStore session bean: each method runs the
 * container's pre/post invocation around the matching call on {@link DataStoreBean}.
 */

    /**
     * purgeDevAuditTable runs under method id 256 and takes no arguments. Only
     * TklmDataStoreException reaches the caller as a declared exception.
     */
    public void purgeDevAuditTable()
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        // ejsds is fetched before the try block so that every exit reaches the finally block that
        // hands it back to the container. This includes a throw from preInvoke.
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            // The argument array is built only when the container reports that JACC authorization
            // needs the call's arguments. Otherwise preInvoke receives null.
            if (container.doesJaccNeedsEJBArguments(this)) {
                // With no parameters, an empty array is passed rather than null. This keeps
                // "arguments collected, none present" distinct from "arguments not collected".
                args = new Object[0] ;
            }
            ((DataStoreBean) container.preInvoke(this, 256 , ejsds, args)).purgeDevAuditTable();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            // The declared checked exception is recorded on ejsds and then rethrown unchanged, so
            // postInvoke in the finally block runs with it already set. This catch has to stay
            // ahead of the Throwable catch, because Java rejects a catch of a subtype placed after
            // its supertype.
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            // RemoteException and every other Throwable go to setUncheckedLocalException and are
            // not rethrown in this method. What the caller sees for them rests with that call.
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            // postInvoke must carry the same method id that preInvoke used, 256 here. Each wrapper
            // method has its own id, and the ids in this class run from 256 to 275 in method
            // order.
            try {
                container.postInvoke(this, 256 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                // Returning ejsds sits in an inner finally so it happens even when postInvoke
                // throws. ejsds must not be touched after this line.
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reencryptCertsForDeviceGroup runs under method id 257. The same id has to appear in both
     * preInvoke and postInvoke.
     */
    public void reencryptCertsForDeviceGroup(int devGrpId, javax.crypto.Cipher cipher, java.lang.String algo)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                // The int is boxed because the argument array holds objects. Array positions
                // follow the parameter order exactly.
                args[0] = new Integer(devGrpId) ;
                // The cipher and algorithm name are stored by reference. The array and the bean
                // call see the same objects.
                args[1] = cipher;
                args[2] = algo;
            }
            ((DataStoreBean) container.preInvoke(this, 257 , ejsds, args)).reencryptCertsForDeviceGroup(devGrpId,  cipher,  algo);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 257 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reencryptKeysForDeviceGroup runs under method id 258 and has the same three-argument shape
     * as the certificate variant above.
     */
    public void reencryptKeysForDeviceGroup(int devGrpId, javax.crypto.Cipher cipher, java.lang.String algo)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                // The group id is boxed and kept at index 0 to match the parameter order.
                args[0] = new Integer(devGrpId) ;
                args[1] = cipher;
                args[2] = algo;
            }
            ((DataStoreBean) container.preInvoke(this, 258 , ejsds, args)).reencryptKeysForDeviceGroup(devGrpId,  cipher,  algo);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 258 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * reloadDGMKCache runs under method id 259 and has no arguments, so the JACC array is empty
     * when requested.
     */
    public void reloadDGMKCache()
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[0] ;
            }
            ((DataStoreBean) container.preInvoke(this, 259 , ejsds, args)).reloadDGMKCache();
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 259 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeCertificateFromAgentTrusStore runs under method id 260. The alias is the only
     * argument.
     */
    public void removeCertificateFromAgentTrusStore(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                // The alias is passed as given. A null alias reaches the container and the bean
                // unchanged.
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 260 , ejsds, args)).removeCertificateFromAgentTrusStore(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 260 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeCertificateMaterial runs under method id 261, with the single alias argument at index
     * 0.
     */
    public void removeCertificateMaterial(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 261 , ejsds, args)).removeCertificateMaterial(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 261 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeDevice runs under method id 262. Type, serial and name keep their parameter order in
     * the array.
     */
    public void removeDevice(java.lang.String devType, java.lang.String devSerial, java.lang.String devName)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = devType;
                args[1] = devSerial;
                args[2] = devName;
            }
            ((DataStoreBean) container.preInvoke(this, 262 , ejsds, args)).removeDevice(devType,  devSerial,  devName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 262 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeDeviceTypeAttributes runs under method id 263.
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, java.util.List attributeRemoveList)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                // The type id is boxed for the object array. The list is stored by reference at
                // index 1.
                args[0] = new Integer(deviceTypeId) ;
                args[1] = attributeRemoveList;
            }
            ((DataStoreBean) container.preInvoke(this, 263 , ejsds, args)).removeDeviceTypeAttributes(deviceTypeId,  attributeRemoveList);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 263 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeGroupMembers runs under method id 264. Unlike most methods here, the boxed int is the
     * last parameter, so it sits at index 2.
     */
    public void removeGroupMembers(java.util.Collection ids, java.lang.String groupTable, int groupId)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = ids;
                args[1] = groupTable;
                args[2] = new Integer(groupId) ;
            }
            ((DataStoreBean) container.preInvoke(this, 264 , ejsds, args)).removeGroupMembers(ids,  groupTable,  groupId);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 264 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * removeKeyMaterial runs under method id 265, with one alias argument.
     */
    public void removeKeyMaterial(java.lang.String alias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = alias;
            }
            ((DataStoreBean) container.preInvoke(this, 265 , ejsds, args)).removeKeyMaterial(alias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 265 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renameDeviceType runs under method id 266. The original name stays at index 0 and the new
     * name at index 1.
     */
    public void renameDeviceType(java.lang.String origName, java.lang.String newName)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = origName;
                args[1] = newName;
            }
            ((DataStoreBean) container.preInvoke(this, 266 , ejsds, args)).renameDeviceType(origName,  newName);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 266 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renewKeyAlias runs under method id 267. The old alias precedes the new one in the array.
     */
    public void renewKeyAlias(java.lang.String oldAlias, java.lang.String newAlias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = oldAlias;
                args[1] = newAlias;
            }
            ((DataStoreBean) container.preInvoke(this, 267 , ejsds, args)).renewKeyAlias(oldAlias,  newAlias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 267 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * renewUUID runs under method id 268. The device name and the new UUID keep their parameter
     * order.
     */
    public void renewUUID(java.lang.String devName, java.lang.String newUuid)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = devName;
                args[1] = newUuid;
            }
            ((DataStoreBean) container.preInvoke(this, 268 , ejsds, args)).renewUUID(devName,  newUuid);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 268 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restore runs under method id 269 and takes a backup directory and a service name.
     */
    public void restore(java.lang.String backupDir, java.lang.String service)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = backupDir;
                args[1] = service;
            }
            ((DataStoreBean) container.preInvoke(this, 269 , ejsds, args)).restore(backupDir,  service);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 269 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restoreDatabase runs under method id 270. Location, database name and user are placed in
     * parameter order.
     */
    public void restoreDatabase(java.lang.String backupLocation, java.lang.String dbName, java.lang.String dbUser)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = backupLocation;
                args[1] = dbName;
                args[2] = dbUser;
            }
            ((DataStoreBean) container.preInvoke(this, 270 , ejsds, args)).restoreDatabase(backupLocation,  dbName,  dbUser);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 270 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * restoreIncrementalBackup runs under method id 271. The directory is at index 0 and the file
     * at index 1.
     */
    public void restoreIncrementalBackup(java.lang.String backupDir, java.lang.String backupFile)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = backupDir;
                args[1] = backupFile;
            }
            ((DataStoreBean) container.preInvoke(this, 271 , ejsds, args)).restoreIncrementalBackup(backupDir,  backupFile);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 271 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateAliasForCertificate runs under method id 272. The old alias precedes the new one.
     */
    public void updateAliasForCertificate(java.lang.String oldAlias, java.lang.String newAlias)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = oldAlias;
                args[1] = newAlias;
            }
            ((DataStoreBean) container.preInvoke(this, 272 , ejsds, args)).updateAliasForCertificate(oldAlias,  newAlias);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 272 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateCertificateMaterial runs under method id 273.
     */
    public void updateCertificateMaterial(java.lang.String alias, byte materialData[], int sequence)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[3] ;
                args[0] = alias;
                // The byte array goes into the argument array by reference. Any later change to
                // its contents is visible through both.
                args[1] = materialData;
                // The sequence number is boxed so it can sit in the object array at index 2.
                args[2] = new Integer(sequence) ;
            }
            ((DataStoreBean) container.preInvoke(this, 273 , ejsds, args)).updateCertificateMaterial(alias,  materialData,  sequence);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 273 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateCertificateMeta runs under method id 274. The certificate metadata object is stored by
     * reference at index 1.
     */
    public void updateCertificateMeta(java.lang.String alias, com.ibm.tklm.common.vobjects.KLMCertificate kmipMeta)
        throws com.ibm.tklm.common.exception.db.dao.TklmDataStoreException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[2] ;
                args[0] = alias;
                args[1] = kmipMeta;
            }
            ((DataStoreBean) container.preInvoke(this, 274 , ejsds, args)).updateCertificateMeta(alias,  kmipMeta);
        } catch (com.ibm.tklm.common.exception.db.dao.TklmDataStoreException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 274 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

    /**
     * updateChangeSetFordelete runs under method id 275. It is the only method here whose declared
     * checked exception is KLMException rather than TklmDataStoreException.
     */
    public void updateChangeSetFordelete(com.ibm.websphere.scheduler.TaskStatus status)
        throws com.ibm.tklm.common.exception.KLMException
    {
        EJSDeployedSupport ejsds = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try {
            if (container.doesJaccNeedsEJBArguments(this)) {
                args = new Object[1] ;
                args[0] = status;
            }
            ((DataStoreBean) container.preInvoke(this, 275 , ejsds, args)).updateChangeSetFordelete(status);
        } catch (com.ibm.tklm.common.exception.KLMException _ex) {
            ejsds.setCheckedException(_ex);
            throw _ex;
        } catch (java.rmi.RemoteException _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } catch (Throwable _ex) {
            ejsds.setUncheckedLocalException(_ex);
        } finally {
            try {
                container.postInvoke(this, 275 , ejsds);
            } catch (java.rmi.RemoteException _ex) {
                ejsds.setUncheckedLocalException(_ex);
            } finally {
                container.putEJSDeployedSupport(ejsds);
            } 
        } 
    }

//------------------------------------------------------------------------------
// Class EJSLocalStatelessDataStore_49875295
//------------------------------------------------------------------------------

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
