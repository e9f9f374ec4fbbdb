/*
 * Exposes a session-bean facade over the key manager's data store. Most public methods fetch a
 * singleton entity, search or helper object through its getInstance method, forward one call and
 * hand back its result. When that call fails with a TklmDataStoreException, the method marks the
 * container transaction rollback-only through the SessionContext stored by setSessionContext, then
 * rethrows. Other KLMException failures are often wrapped in a TklmDataStoreException, sometimes
 * without that mark. Backup, restore and delete-from-backup paths lower the static
 * ConnectionFactory.restrictAccess flag and raise it in a finally block, so that flag is state
 * shared with the whole process. A few methods do real work: machine-device helpers first resolve
 * a machine UUID, getKeyMaterial runs paged JDBC queries and decrypts rows with device group
 * master keys, and commitChangeSet builds a change-set record.
 */
package com.ibm.tklm.server.db.ejb;

import com.ibm.sklm.server.export.DBExportImport;
import com.ibm.sklm.server.migrate.db.backup.DBBackup;
import com.ibm.sklm.server.migrate.db.backup.IDBBackupV2V;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMBackupDatabaseItem;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.Db2Backup;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.KeyStoreMetaDataEntity;
import com.ibm.tklm.server.db.dao.jdbc.ConnectionFactory;

import java.lang.reflect.Method;
import java.security.Key;
import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.TklmStoreStatus;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.DeviceAuditMetaDataEntity;
import com.ibm.tklm.server.db.dao.TemplateMetaDataEntity;
import com.ibm.tklm.server.db.vobjects.TklmTemplate;
import java.util.Map;
import java.util.Properties;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.LicenseEntity;
import com.ibm.tklm.server.db.dao.LicenseMetaDataSearch;
import com.ibm.tklm.server.db.dao.MachineDeviceFactory;
import com.ibm.tklm.server.db.dao.MachineDeviceSearch;
import com.ibm.tklm.server.db.dao.MachineDeviceUpdate;
import com.ibm.tklm.server.db.dao.MachineMetaDataEntity;
import com.ibm.tklm.server.db.dao.MachineMetaDataSearch;
import com.ibm.tklm.server.db.dao.MachineMetaDataUpdate;
import java.util.ArrayList;
import java.util.Iterator;
import com.ibm.tklm.common.exception.db.dao.TklmStoreSqlException;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelation;
import com.ibm.tklm.server.db.dao.ClientKeyCertRelationSearch;
import com.ibm.tklm.server.db.dao.SchedulerTaskDataUpdate;
import com.ibm.tklm.server.db.dao.SystemInfoSearch;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.scheduler.TaskStatus;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import com.ibm.sklm.server.export.ImportConflicts;
import com.ibm.sklm.server.export.SummaryManifest;
import com.ibm.tklm.common.vobjects.AliasHandle;
import com.ibm.tklm.common.vobjects.KMTExportKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.SKLMInstance;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.server.db.dao.AliasHandleEntity;
import com.ibm.tklm.server.db.dao.CertStoreRelation;
import com.ibm.tklm.server.db.dao.ConflictChangeEntity;
import com.ibm.tklm.server.db.dao.ConflictResolutionEntity;
import com.ibm.tklm.server.db.dao.ExportKeyGroupSummaryEntity;
import com.ibm.tklm.server.db.dao.KMTObjectEntity;
import com.ibm.tklm.server.db.dao.KMTObjectToClientRelationEntity;
import com.ibm.tklm.server.db.dao.KeyGroupEntity;
import com.ibm.tklm.server.db.dao.KeyGroupMembersEntity;
import com.ibm.tklm.server.db.dao.KeyStoreRelation;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.sql.Timestamp;
import javax.crypto.spec.SecretKeySpec;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.CertificateMetaDataSearch;
import com.ibm.tklm.server.db.dao.ChangeSetEntity;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceStatusEntity;
import com.ibm.tklm.server.db.daokmip.KmipOpaqueObjectEntity;
import com.ibm.tklm.server.db.daokmip.KmipSecretDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipTemplateEntity;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;
import javax.crypto.Cipher;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.server.db.dao.ClientPolicyAccessEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyEntity;
import com.ibm.tklm.server.db.dao.ClientUsersEntity;
import com.ibm.tklm.server.db.dao.MasterKeyMgmtEntity;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import java.util.Set;

/**
 * Holds no data of its own beyond the container's SessionContext and two logging handles; all
 * records live behind the entity singletons, so any instance of this bean can serve any caller
 * once the container has set its context.
 */
public class DataStoreBean implements SessionBean {

	/**
	 * Canonical name of the runtime class, passed as the class argument to every debug call and to
	 * Utils.defaultSqlExceptionHandler so log lines and SQL error reports identify this bean.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Logger obtained once per bean instance; the entry, exit and trace calls below pass a
	 * component tag such as klmstoreapi or klmapi as their first argument.
	 */
	private KMSDebug debug = KMSDebug.getDebug();

	private static final long serialVersionUID = -5210773340843262141L;
    private static final String KEY_TYPE_IDENTIFER_SYMMETRIC = "SYMMETRIC";
	/**
	 * Set by the container through setSessionContext before business methods run; every failure
	 * handler calls setRollbackOnly on it, so it must be non-null by the time any data store call
	 * can fail.
	 */
	private SessionContext mySessionCtx;

	/**
	 * 
	 * @param entityIds
	 * @param groupId
	 * @param memberType
	 */
	
	public void addGroupMembers(Collection<String> entityIds,  String groupId,  int memberType) 
			throws TklmDataStoreException {

		// Duplicate checks and memberType validation are left to GroupEntity.addMembers; this
		// method forwards the ID collection, the group and the type exactly as received.
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.addMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * 
	 * @param backupDirectory
	 * @param backupFileName
	 * @return
	 * @throws TklmDataStoreException
	 */
	
	public String backup(String backupDirectory, String backupFileName)
			throws TklmDataStoreException {
		// The singleton is fetched before the try, so a failure inside DBBackup.getInstance is not
		// caught here; the fixed arguments false, null and an empty string are passed through
		// unchanged.
		DBBackup db2Backup = com.ibm.sklm.server.migrate.db.backup.DBBackup.getInstance();
		try {
			return db2Backup.backupDatabase(backupDirectory, backupFileName, false, null, "");
		} catch (TklmDataStoreException tdse) {
			// Only this narrower exception marks the transaction rollback-only; the KLMException
			// branch below wraps the failure without marking, leaving the transaction outcome
			// unchanged by this bean.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * 
	 * @param backupDirectory
	 * @param backupFileName
	 * @param incrementFromTime
	 * @return
	 * @throws TklmDataStoreException
	 */
    public String incrementalBackup(String backupDirectory,
                                    String backupFileName,
                                    Date   incrementFromTime)
           throws TklmDataStoreException {

            // Passes the same three fixed arguments as backup, then true and incrementFromTime,
            // which selects the seven-argument overload of backupDatabase; a null start time is
            // handed on as is.
            DBBackup db2Backup = com.ibm.sklm.server.migrate.db.backup.DBBackup.getInstance();
            try {
                       return db2Backup.backupDatabase(backupDirectory,
                                                       backupFileName,
                                                       false,
                                                       null,
                                                       "",
                                                       true,
                                                       incrementFromTime);
                       }
            catch (TklmDataStoreException tdse) {
                       mySessionCtx.setRollbackOnly();
                       throw tdse;
                       }
            catch (KLMException e) {
                       // Wrap KLMException to TklmDataStoreException and throw.
                       throw new TklmDataStoreException(e);
                       }
            }

	/**
	 * 
	 * @param backupDir
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMBackupDatabaseItem backup(String backupDir)
			throws TklmDataStoreException {
		KLMBackupDatabaseItem backDbItem = null;
		// Uses the Db2Backup helper rather than DBBackup and returns the KLMBackupDatabaseItem it
		// builds for backupDir instead of a file name; only TklmDataStoreException is handled, so
		// there is no wrapping branch.
		Db2Backup db2Backup = Db2Backup.getInstance();
		try {
			backDbItem = db2Backup.backup(backupDir);
			return backDbItem;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

    /**
     * 
     * @param exportRootDir
     * @param exportFileName
     * @param keyGroupId
     * @param exportKey
     * @return
     * @throws TklmDataStoreException
     */

    public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(String exportRootDir,
                                                            String exportFileName,
                             								String keyGroupId,
                             								Key exportKey) 
    			throws TklmDataStoreException, KLMException {
    	
        // Both helpers are fetched before the try, so their getInstance failures bypass the
        // rollback and wrapping logic below.
        DBExportImport dbexport = com.ibm.sklm.server.export.DBExportImport.getInstance();
        
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        try {
        	KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
       		// keyGroupId must be a decimal device type ID: "12" selects device type 12, while
       		// "abc" throws an unchecked NumberFormatException that neither catch below handles.
       		int deviceId = Integer.parseInt(keyGroupId);
       		// The device type record is read before any master key checks and is what the export
       		// receives, together with the optional master key.
       		KLMDeviceType devType = deviceTypeEntity.lookup(deviceId);

            // A type with the device group master key enabled but still pending is refused; the
            // KLMException raised here is caught by the last catch and leaves wrapped in a
            // TklmDataStoreException, without the rollback mark.
            if (deviceTypeEntity.isDGMKEnabled(deviceId)) {
            	if (deviceTypeEntity.isDGMKPending(deviceId)) {
            		throw new KLMException("CTGKM3343E");
            	}
            	// Look up DGMK for the given device type id.
            	klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(Integer.parseInt(keyGroupId));
            }        
        	// klmDeviceTypeMasterKey stays null when the master key is not enabled for this type,
        	// and that null is what the export receives.
        	return dbexport.exportDeviceBasedKeyGroup(exportRootDir, exportFileName, devType, exportKey, klmDeviceTypeMasterKey);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}    
    }
    
	/**
	 * Deletes the data from the tables using the given backup file and
	 * connection.
	 * 
	 * @param restoreDir
	 * @param restoreFile
	 * @param conn
	 * @throws TklmDataStoreException
	 */
    
    public void deleteDataFromTables(String restoreDir, String restoreFile, Connection conn)
            throws TklmDataStoreException {
    // The singleton is fetched outside the try, so a failure in DBBackup.getInstance happens while
    // restrictAccess is still true and is not handled here.
    DBBackup db2Backup = DBBackup.getInstance();
        try {
        	// restrictAccess is a static field on ConnectionFactory, so lowering it affects every
        	// user of that class in the process until it is raised again; it is set to true
        	// afterwards, not restored to whatever value it held before this call.
        	ConnectionFactory.restrictAccess = false;
        	// The caller's Connection is passed to the helper along with a fixed false argument,
        	// so the deletes run with whatever transaction state that connection already has.
        	db2Backup.deleteDataFromTables(restoreDir, restoreFile, false, conn);
        	// Raised here on success and again in finally, so the flag is true on every exit path,
        	// including the KLMException wrap.
        	ConnectionFactory.restrictAccess = true;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }  catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		} finally {
			// Runs after either catch has built its exception, so the flag is already raised when
			// the exception reaches the caller.
			ConnectionFactory.restrictAccess = true;
		}
    }
    
    /**
     * Version-aware variant: klmVersion goes to a backup helper loaded by class name through
     * getInstance, so this bean depends only on the IDBBackupV2V interface for it.
     */
    public void deleteDataFromTables(String restoreDir, String restoreFile, String klmVersion)
            throws TklmDataStoreException {
        try {
            	// The flag is lowered before the helper is even loaded, so the lookup and the
            	// delete both run with access unrestricted. It is raised again in the finally
            	// block, whether or not the delete succeeds.
            	ConnectionFactory.restrictAccess = false;
                // A class that loads but does not implement IDBBackupV2V fails this cast with an
                // unchecked ClassCastException; neither catch handles it, but the finally still
                // raises the flag.
                IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");
                db2backupInterface.deleteDataFromTables(restoreDir, restoreFile, klmVersion, false);    
        		ConnectionFactory.restrictAccess = true;
            } catch (TklmDataStoreException tdse) {
                mySessionCtx.setRollbackOnly();
               throw tdse;
           }  catch (KLMException e) {
    			// Wrap KLMException to TklmDataStoreException and throw.
    			throw new TklmDataStoreException(e);
        } finally {
        		ConnectionFactory.restrictAccess = true;
        }
    }
    
    /**
     * Same flag handling and reflective loading as the version-aware deleteDataFromTables, but it
     * calls restoreDatabase on the helper; the helper is looked up anew on each call rather than
     * cached in a field.
     */
    public void restoreDatabase(String restoreDir, String restoreFile, String klmVersion)
            throws TklmDataStoreException {
        try {
            	// Lowered before the reflective lookup, so a ClassNotFoundException wrapped by
            	// getInstance also passes through the finally that raises the flag again.
            	ConnectionFactory.restrictAccess = false;
                IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");
                db2backupInterface.restoreDatabase(restoreDir, restoreFile, klmVersion, false);    
        		ConnectionFactory.restrictAccess = true;
            } catch (TklmDataStoreException tdse) {
                mySessionCtx.setRollbackOnly();
               throw tdse;
           }  catch (KLMException e) {
    			// Wrap KLMException to TklmDataStoreException and throw.
    			throw new TklmDataStoreException(e);
           } finally {
        		ConnectionFactory.restrictAccess = true;
           }
     }
        
        // Loads the provider class by name and returns the result of its static getInstance method.
        private static Object getInstance(String providerClass) throws KLMException {
    		// Both failure stages wrap the cause in a message-less KLMException, so callers see
    		// the reason only in the cause chain; initCause returns Throwable, which is why each
    		// result is cast back.
    		Class<?> classObj = null;
    		Object obj = null;
    		try {
    			// Class.forName with one argument resolves the name through this class's own class
    			// loader, so the provider must be visible from it.
    			classObj = Class.forName(providerClass);
    		} catch (ClassNotFoundException ex) {
    			throw (KLMException) new KLMException().initCause(ex);
    		}
    		try {
    			// getMethod finds only a public getInstance with no parameters, and invoking it
    			// with a null receiver works only if it is static; anything thrown inside it
    			// arrives as an InvocationTargetException and is wrapped like any other failure
    			// here.
    			Method method = classObj.getMethod("getInstance");
    			obj = method.invoke(null, (Object[]) null);
    		} catch (Exception ex) {
    			throw (KLMException) new KLMException().initCause(ex);
    		}
    		return obj;
    	}
    
    /**
     * Restores the database
     * 
     * @param restoreDir
     * @param restoreFile
     * @throws TklmDataStoreException
     */

	public void restore(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
       // The singleton is fetched before the flag is lowered, so a failure in DBBackup.getInstance
       // never touches restrictAccess.
       DBBackup db2Backup = DBBackup.getInstance();
		try {
			// restore database 
	    	ConnectionFactory.restrictAccess = false;
			// The restore runs with the access restriction lowered. The flag is set back to true
			// once restoreDatabase ends, even if it fails.
			db2Backup.restoreDatabase(restoreDir, restoreFile, false, null, "");
			ConnectionFactory.restrictAccess = true;

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	/**
	 * restoreIncrementalBackup
	 * 
	 * @param restoreDir
	 * @param restoreFile
	 * @throws TklmDataStoreException
	 */
	public void restoreIncrementalBackup(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		// Mirrors restore but calls restoreIncrementalDatabaseBackup with the same fixed false,
		// null and empty-string arguments; restrictAccess is lowered and raised in the same way.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// restore database
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreIncrementalDatabaseBackup(
					restoreDir, restoreFile, false, null, "");
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			// Wrap KLMException to TklmDataStoreException and throw.
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	/**
	 * 
	 * @param pattern
	 * @return
	 * @throws TklmDataStoreException
	 */
	
	public String getLastKeyAlias(String pattern) 
			throws TklmDataStoreException {
		
		// Both the pattern matching and the choice of which alias counts as the last one happen in
		// KeyMetaDataEntity.getLastKeyAlias; the result is returned as that call produced it.
		KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
		String lastKeyAlias = null;
		
		try {
			lastKeyAlias = kmde.getLastKeyAlias(pattern);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

       return lastKeyAlias;
	}

	/**
	 * createDeviceMeta method to create a new entity bean representing the
	 * deviceMeta information.
	 * 
	 * params device object that contains Device information that is persisted
	 * by the creation of a new DeviceMeta entity bean
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createDeviceMeta(KLMDevice device)
			throws TklmDataStoreException {

		// The returned ID is read from device after create has run, so a UUID that create sets on
		// the object is what the caller receives.
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			deviceMetaDataEntity.create(device);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// Checked only after create, so create itself receives a null device unguarded; a null
		// device here simply yields a null return.
		if (device != null) {
			return device.getDeviceUuid();
		}
		return null;
	}

	/**
	 * createGroup method is used to create new entity bean representing the
	 * Group information.
	 * 
	 * @param group
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createGroup(KLMGroup group)
			throws TklmDataStoreException {

		// Follows the createDeviceMeta pattern: GroupEntity.create runs first and the group's UUID
		// is read afterwards.
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.create(group);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// A null group yields null only after create has already been called with it.
		if (group != null) {
			return group.getUuid();
		}
		return null;
	}

	/**
	 * createKeyStoreMeta method is used to create an entity bean which
	 * represents a key store data.
	 * 
	 * @param klmKeyStore
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createKeyStoreMeta(KLMKeyStore klmKeyStore)
			throws TklmDataStoreException {

		// Follows the same pattern: the key store's UUID is read from the argument after
		// KeyStoreMetaDataEntity.create has run.
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			keyStoreMetaDataEntity.create(klmKeyStore);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		if (klmKeyStore != null) {
			return klmKeyStore.getKeyStoreUuid();
		}
		return null;
	}

	/**
	 * createTemplateMeta method is not supported and always throws
	 * UnsupportedOperationException.
	 * 
	 * @param klmTemplate
	 * @return
	 * @throws TklmDataStoreException
	 */

	public String createTemplateMeta(KLMTemplate klmTemplate)
			throws TklmDataStoreException {

		try {
			throw new UnsupportedOperationException("Unimplemented method");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteCertificateMeta method is used to delete the entity bean from the
	 * datastore the bean representing the certificate mta data.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteCertificateMeta(String uuid) throws TklmDataStoreException {

		// Deletes by certificate UUID; the three-argument overload below deletes by alias within a
		// named key store.
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			certMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * 
	 * @param certAlias
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteCertificateMeta(String certAlias, String keyStoreName,
			boolean isSearch) throws TklmDataStoreException {

		// isSearch is passed to CertificateMetaDataEntity.delete as given, and that method decides
		// how certAlias and keyStoreName are matched.
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			certMetaDataEntity.delete(certAlias, keyStoreName, isSearch);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * updateAliasForCertificate() updates certificate alias for given certificate uuid
	 * @param certUUID uuid of the certificate which uniquely identifies certificate
	 * @param aliasToSet certificate alias to set 
	 * 
	 * @throws TklmDataStoreException
	 */
	
    public void updateAliasForCertificate(String certUUID, String aliasToSet) throws TklmDataStoreException {
        
    	// The certificate is located by certUUID inside updateAliasOfCertificateForCertUUID, so
    	// only the alias value changes from the caller's point of view.
    	try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            certMetaDataEntity.updateAliasOfCertificateForCertUUID(certUUID, aliasToSet);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        
    }
	
	/**
	 * deleteDevice method is used to delete from datastore based on uuid.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteDevice(String uuid) throws TklmDataStoreException {

		// Deletes the device row by UUID through DeviceMetaDataEntity.delete.
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			deviceMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteGroup method deletes the group with the given uuid and returns
	 * its members.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */
	
	public Collection<Object> deleteGroup(String uuid)
			throws TklmDataStoreException {

		// The collection returned is whatever GroupEntity.delete yields for the removed group; it
		// stays null only when the entity returns null.
		Collection<Object> members = null;
		
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			members = groupEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
       return members;
	}

	/**
	 * deleteKeyMeta from the entity bean that represents the meta data for the
	 * key based on uuid.
	 * 
	 * @param uuid
	 * @throws TklmDataStoreException
	 */

	public void deleteKeyMeta(String uuid) throws TklmDataStoreException {

		// Three overloads reach KeyMetaDataEntity.delete: by UUID, by UUID with isSoft, and by
		// alias within a key store with isAlias; each passes its flags through unchanged.
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			keyMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	
	/**
	 * deleteKeyMeta from the entity bean that represents the meta data for the
	 * key based on uuid.
	 * 
	 * @param uuid
	 * @param isSoft
	 * @throws TklmDataStoreException
	 */

	public void deleteKeyMeta(String uuid, boolean isSoft) throws TklmDataStoreException {

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// isSoft is forwarded to the two-argument delete, which decides how the row is
			// removed.
			keyMetaDataEntity.delete(uuid, isSoft);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	
	/**
	 * 
	 * @param alias
	 * @throws TklmDataStoreException
	 * 
	 */
	public void deleteKeyMeta(String alias, String keyStoreName,
			boolean isAlias) throws TklmDataStoreException {

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// isAlias is forwarded together with keyStoreName, so the entity decides whether the
			// first argument is read as an alias.
			keyMetaDataEntity.delete(alias, keyStoreName, isAlias);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * deleteKeyStoreMeta based on keyStoreName
	 * 
	 * @param keyStoreName
	 * @throws TklmDataStoreException
	 */


	public void deleteKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {

		// Deletion is keyed by key store name here, while updateKeyStoreMeta selects the row by
		// UUID.
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			keyStoreMetaDataEntity.delete(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * ejbActivate method
	 */

	public void ejbActivate() {
	}

	/**
	 * ejbCreate method
	 * 
	 * @throws TklmDataStoreException
	 * @throws CreateException
	 */
	public void ejbCreate() throws CreateException, TklmDataStoreException {
	}

	/**
	 * ejbPassivate method.
	 */

	public void ejbPassivate() {
	}

	/**
	 * ejbRemove method
	 */
	public void ejbRemove() {
	}

	/**
	 * getKeyStoreMeta method is used to retrieve the keyStoreMeta information
	 * from the KeyStoreMetaDataEntity bean representation.
	 * 
	 * @param keyStoreName
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore getKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {

		// searchByName takes a key store name, while lookupKeyStore below takes an ID; both return
		// a single KLMKeyStore.
		KLMKeyStore klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			klmKeyStore = keyStoreMetaDataEntity.searchByName(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	/**
	 * Returns the context set by setSessionContext, or null if the container has not called it
	 * yet.
	 */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	/**
	 * lookupCertificateByAlias per external api spec that returns a
	 * KLMCertificate object.
	 * 
	 * @param alias
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMCertificate lookupCertificateByAlias(String alias,
			String realmName) throws TklmDataStoreException {
		// Both alias and realmName go to CertificateMetaDataEntity.lookupCertificateByAlias.
		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			klmCert = certMetaDataEntity.lookupCertificateByAlias(alias,
					realmName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupCertificateByAliasAndDeviceTypeId returns a KLMCertificate object
	 * for the given alias and device type id.
	 * 
	 * @param alias
	 * @param deviceTypeId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(String alias,
			int deviceTypeId) throws TklmDataStoreException {

		// The device type ID narrows the alias lookup done by
		// lookupCertificateByAliasAndDeviceType.
		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			klmCert = certMetaDataEntity.lookupCertificateByAliasAndDeviceType(alias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupCertificateByUUID that returns the KLMCertificate bean associated.
	 * 
	 * @param uuid
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMCertificate lookupCertificateByUUID(String uuid, String realmName)
			throws TklmDataStoreException {
		// The lookup is made by uuid; addClientKeyCertRelation calls this method with a null
		// realmName.
		KLMCertificate klmCert = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			klmCert = certMetaDataEntity.lookup(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	/**
	 * lookupDevice method is used to lookup an entity bean based on the
	 * deviceId.
	 * 
	 * @param deviceId
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMDevice lookupDevice(String deviceId, boolean doSearch)
			throws TklmDataStoreException {

		// doSearch is forwarded to DeviceMetaDataEntity.lookup together with the device ID.
		KLMDevice klmDevice = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			klmDevice = deviceMetaDataEntity.lookup(deviceId, doSearch);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevice;
	}

	/**
	 * 
	 * @param alias
	 * @param doSearch
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMDevice lookupDeviceByAlias1(String alias, boolean doSearch)
			throws TklmDataStoreException {

		KLMDevice klmDevice = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			klmDevice = deviceMetaDataEntity.lookupByAliasOne(alias, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevice;
	}

	/**
	 * lookupDeviceByWWN method is used to get the klmDevice based on SAN wwn.
	 * 
	 * @param wwn
	 * @return
	 * @throws TklmDataStoreException
	 */

	public List<KLMDevice> lookupDeviceByWWN(String wwn)
			throws TklmDataStoreException {

		// Returns the list from DeviceMetaDataEntity.lookupByWWN unchanged.
		List<KLMDevice> klmDevices = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			klmDevices = deviceMetaDataEntity.lookupByWWN(wwn);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmDevices;
	}

	/**
	 * lookupKeyByAlias method is used to return an array of KLMKey.
	 * 
	 * @param alias
	 * @return an array of KLMKey objects
	 * @throws TklmDataStoreException
	 */

	public KLMKey[] lookupKeyByAlias(String alias, String keyStoreName)
			throws TklmDataStoreException {

		// Returns the entity's array unchanged; the search is scoped by both alias and
		// keyStoreName.
		KLMKey[] klmKey = null;

		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKey = keyMetaDataEntity.lookupKeyByAlias(alias, keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKey;
	}

	/**
	 * lookupKeyStore method is used to return the KeyStore object associated
	 * with the keyStoreId
	 * 
	 * @param keyStoreId
	 * @return
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore lookupKeyStore(String keyStoreId)
			throws TklmDataStoreException {

		// Looks the key store up by ID; getKeyStoreMeta is the by-name counterpart.
		KLMKeyStore klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			klmKeyStore = keyStoreMetaDataEntity.lookup(keyStoreId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	/**
	 * 
	 * @param entityIds
	 * @param groupId
	 * @param memberType
	 */
	
	public void removeGroupMembers(Collection<String> entityIds,  String groupId,  int memberType) 
			throws TklmDataStoreException {

		// Counterpart of addGroupMembers, passing the same three arguments to
		// GroupEntity.deleteMembers.
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.deleteMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * searchAllKeyStoreMeta method is used to return an array if KLMKeyStore
	 * objects.
	 * 
	 * @return an array of KLMKeyStore objects.
	 * @throws TklmDataStoreException
	 */

	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException {

		// Returns every key store record that KeyStoreMetaDataEntity.searchAll reports, as an
		// array.
		KLMKeyStore[] klmKeyStore = null;

		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity.getInstance();
			klmKeyStore = keyStoreMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}


	/**
	 * Retrieve all registered devices in Database.
	 *
	 * @return collection of all devices
	 */
	
	public Collection<KLMDevice> searchAllDevices() throws TklmDataStoreException {
		
		// Returns the collection from DeviceMetaDataEntity.searchAll without filtering.
		Collection<KLMDevice> devices = null;
		
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
       return devices;
	}

/**
 * Session bean operations on the data store. Each operation that reaches the
 * data store marks the session for rollback when a data store failure occurs.
 */

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate)
			throws TklmDataStoreException {
		// Delegates to the two-argument overload with deviceTypeNames null; that overload has
		// already marked rollback before rethrowing, so marking again here has no further effect.
		Collection<KLMDevice> result = null;
		try {
			result = searchDevicesMeta(searchTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}

	public KLMCertificate[] searchCertChainMeta(KLMKey privateKey)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate[] searchCertChainMeta(String privateKeyAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate searchCertificateMeta(String certificateAlias,
			KLMKeyStore keyStore) throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public KLMCertificate[] searchCertificates(String certificateAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");
	}

	public Collection<KLMCertificate> searchCertificatesMeta(
			KLMCertificate certificateTemplate) throws TklmDataStoreException {
		// Delegates with deviceTypeNames null to the overload that calls
		// searchCertificateByTemplate.
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertificatesMeta(certificateTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate clientCertTemplate)
			throws TklmDataStoreException {
		// Delegates with deviceTypeNames null to the overload that calls
		// searchClientCertificateByTemplate.
		Collection<KLMClientCertificate> result = null;
		try {
			result = searchClientCertificatesMeta(clientCertTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMClientCertificate> searchClientCertificatesMeta(
			KLMClientCertificate clientCertTemplate, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		// Inserts a null deviceTypeNames after the template and forwards the paging, sorting,
		// filter and count arguments unchanged.
		Collection<KLMClientCertificate> result = null;
		try {
			result = searchClientCertificatesMeta(clientCertTemplate, null,
					offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public KLMCertificate[] searchCertificatesMeta(String certificateAlias)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName,
			String keyAlias, int keyState) throws TklmDataStoreException {
		// Single-state overload: keyState is one int here, whereas the next overload takes arrays
		// of states and key types plus a result limit.
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName,
					keyAlias, keyState);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public List<KLMKey> searchKeysInKeyStore(String keyStoreName,
			String keyAlias, int[] keyState, String[] keyType,
			int numOfKeys) throws TklmDataStoreException {
		// Passes null deviceTypeNames and false as the last two arguments; the alias-pattern
		// methods further down pass true in that last position.
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName,
					keyAlias, keyState,keyType,numOfKeys,null,false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName,
			String certAlias, int certState)
			throws TklmDataStoreException {
		// Delegates with deviceTypeNames null to the four-argument searchCertsInKeyStore.
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertsInKeyStore(keyStoreName,
					certAlias, certState, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate)
			throws TklmDataStoreException {
		// Delegates to the two-argument searchKeysMeta with deviceTypeNames null.
		Collection<KLMKey> result = null;
		try {
			result = searchKeysMeta(keyTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, int offset,
			int count) throws TklmDataStoreException {
		// Delegates to the four-argument overload with deviceTypeNames null, keeping offset and
		// count.
		Collection<KLMKey> result = null;
		try {
			result = searchKeysMeta(keyTemplate, null, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate,
			String[] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {
		// Paged template search; offset and count are forwarded to searchKeyByTemplate without
		// range checks here.
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate,
					deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate,
			boolean populateMembers) throws TklmDataStoreException {
		// populateMembers is forwarded; deviceTypeNames is null in this overload.
		Collection<KLMGroup> klmGroup = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			klmGroup = groupEntity.searchByTemplate(groupTemplate,
					populateMembers, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmGroup;
	}

	public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix,
			int numOfKeys) throws TklmDataStoreException {
		// numOfKeys is passed as the limit for searchKeysInGroup along with the alias prefix.
		List<KLMKey> members = null;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			members = kmde.searchKeysInGroup(groupId, aliasPrefix, numOfKeys);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix,
			int offset, int numOfKeys, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// cntHolder is the caller's own object passed by reference, so any count the entity
		// records in it when needCount is true is visible to the caller after return.
		List<KLMKey> members = null;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			members = kmde.searchKeysInGroup(groupId, aliasPrefix,
					offset, numOfKeys, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}



	public Boolean isOneKeyInNonCompromisedState(String groupId, int numOfKeys)
			throws TklmDataStoreException {
		// Starts at Boolean.FALSE but is replaced by the entity's result, which is returned as a
		// Boolean object, so a null from the entity comes back as null.
		Boolean isOneKeyInNonCompromisedState = Boolean.FALSE;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			isOneKeyInNonCompromisedState = kmde.isOneKeyInNonCompromisedState(
					groupId, numOfKeys);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return isOneKeyInNonCompromisedState;
	}

	public Collection<String> findGroupMembers(String groupId)
			throws TklmDataStoreException {
		// Returns the member IDs that GroupEntity.findAllMembers reports for groupId.
		Collection<String> members = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			members = groupEntity.findAllMembers(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	public int getKeyCountInGroup(String groupId, String aliasPrefix)
			throws TklmDataStoreException {
		int count = 0;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			count = groupEntity.getMemberCountInGroup(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	public KLMGroup lookupGroup(String groupId) throws TklmDataStoreException {
		// Looks the group up by its ID through GroupEntity.lookup.
		KLMGroup group = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			group = groupEntity.lookup(groupId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return group;
	}

	public void updateGroup(String uuid, KLMGroup groupChanges)
			throws TklmDataStoreException {
		// uuid selects the group and groupChanges carries the new values for GroupEntity.update.
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.update(uuid, groupChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMTemplate[] searchTemplateMeta(String parameterName,
			String parameterType) throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public TklmTemplate searchTemplateMetaByName(String tempName)
			throws TklmDataStoreException {
		// Returns the server-side TklmTemplate found by name, not a KLMTemplate.
		TklmTemplate klmTemplate = null;
		try {
			TemplateMetaDataEntity templateMetaDataEntity = TemplateMetaDataEntity
					.getInstance();
			klmTemplate = templateMetaDataEntity.searchByName(tempName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmTemplate;
	}

	public void setSessionContext(SessionContext ctx) {
		// Called by the container before business methods; the stored context is the one every
		// failure handler uses to mark rollback.
		mySessionCtx = ctx;
	}
	
	public String testA(String msg) {
		// Builds a string from the current time's Date.toString, in the default time zone, and
		// msg; no data store access takes place.
		return "testA: " + (new java.util.Date()).toString() + ", message: " + msg;
	}
	
	public String testB(String msg) {
		// Same format as testA with a different prefix; no data store access takes place.
		return "testB: " + (new java.util.Date()).toString() + ", message: " + msg;
	}

	public void updateCertificateMeta(String uuid,
			KLMCertificate certificateChanges) throws TklmDataStoreException {
		// uuid selects the row and certificateChanges carries the new values;
		// removeCertificateMaterial calls this with only a version and the empty-key-data flag
		// set.
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity
					.getInstance();
			cmde.update(uuid, certificateChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public TklmStoreStatus[] updateCertificatesMeta(
			KLMCertificate certificateTemplate,
			KLMCertificate certificateModifiedAttrs) {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public void updateKeyMeta(String uuid, KLMKey keyChanges)
			throws TklmDataStoreException {
		// uuid selects the row and keyChanges carries the new values; removeKeyMaterial calls this
		// with only a version and the empty-key-data flag set.
		try {
			KeyMetaDataEntity cmde = KeyMetaDataEntity.getInstance();
			cmde.update(uuid, keyChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void updateKeyStoreMeta(String uuid, KLMKeyStore keyStoreChanges)
			throws TklmDataStoreException {
		// Forwards the key store changes to KeyStoreMetaDataEntity.update, keyed by uuid.
		try {
			KeyStoreMetaDataEntity cmde = KeyStoreMetaDataEntity.getInstance();
			cmde.update(uuid, keyStoreChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateDeviceMeta(String uuid, KLMDevice deviceChanges)
			throws TklmDataStoreException {
		// Forwards the device changes to DeviceMetaDataEntity.update, keyed by uuid.
		try {
			DeviceMetaDataEntity cmde = DeviceMetaDataEntity.getInstance();
			cmde.update(uuid, deviceChanges);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateTemplateMeta(KLMTemplate kLMTemplate)
			throws TklmDataStoreException {
		throw new UnsupportedOperationException("Unimplemented method");

	}

	public String createDeviceAuditMeta(KLMDeviceAudit deviceAudit)
			throws TklmDataStoreException {
		// The audit record is created first, then its UUID is read from the argument object.
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAuditMetaDataEntity.create(deviceAudit);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		// A null deviceAudit yields null, but only after create has already been called with it.
		if (deviceAudit != null) {
			return deviceAudit.getUuid();
		} else {
			return null;
		}
	}

	public KLMDeviceAudit lookupDeviceAuditMeta(String deviceAuditId)
			throws TklmDataStoreException {
		// Looks one audit record up by its ID through DeviceAuditMetaDataEntity.lookup.
		KLMDeviceAudit klmDeviceAudit = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			klmDeviceAudit = deviceAuditMetaDataEntity.lookup(deviceAuditId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmDeviceAudit;
	}

	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate) throws TklmDataStoreException {

		// Fixes outputCount at 2000 for the overload below; that overload marks rollback itself,
		// so no catch is needed here.
		return searchDeviceAuditMeta(searchTemplate, Integer.valueOf(2000));
	}

	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate, Integer outputCount)
			throws TklmDataStoreException {
		Collection<KLMDeviceAudit> deviceAudits = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			// outputCount is unboxed with intValue, so a null Integer throws NullPointerException
			// before the entity is reached; that exception is not a TklmDataStoreException and
			// skips the rollback mark.
			deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(
					searchTemplate, outputCount.intValue());
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return deviceAudits;
	}

	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(
			KLMDeviceAudit searchTemplate, int offset, int count)
			throws TklmDataStoreException {
		// Paged variant; offset and count are passed to searchByTemplate without range checks
		// here.
		Collection<KLMDeviceAudit> deviceAudits = null;
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(
					searchTemplate, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return deviceAudits;
	}

	public void deleteDeviceAuditMeta(String uuid)
			throws TklmDataStoreException {
		// Deletes one audit record by UUID through DeviceAuditMetaDataEntity.delete.
		try {
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			deviceAuditMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceSerialNumber) throws TklmDataStoreException {
		Collection<KLMDeviceAudit> result = null;
		try {
			// Passes the serial number to getLatestKeyForDevice and returns its collection of
			// KLMDeviceAudit records.
			DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity
					.getInstance();
			result = deviceAuditMetaDataEntity
					.getLatestKeyForDevice(deviceSerialNumber);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern,
			int[] keyState, String[] keyType) throws TklmDataStoreException {
		// -1 is only the starting value: it is overwritten by the five-argument overload's result
		// or the method leaves by exception, so callers see -1 only if that overload returns it.
		int count = -1;
		try {
			count = getKeyCountInKeyStore(keystoreName, keyAliasPattern, keyState,
					keyType, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate,
			Date endDate, String owner, Integer notify, int numOfCerts,
			String deviceTypeName) throws TklmDataStoreException {
		// This overload takes a single deviceTypeName string; the overloads further down take an
		// array of names and optionally paging.
		List<KLMCertificate> certList = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity
					.getInstance();
			certList = cmde.searchToBeExpiredCertificate(startDate, endDate,
					owner, notify, numOfCerts, deviceTypeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return certList;
	}

	public List<KLMKeyGroup> searchKeyGroups(int percentage)
			throws TklmDataStoreException {
		// Forwards with deviceTypeIds null and no local catch; the two-argument overload does the
		// rollback marking.
		return searchKeyGroups(percentage, null);
	}

	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName,
			String attributeValue) throws TklmDataStoreException {
		// The returned int is whatever DeviceTypeEntity.addDeviceTypeAttribute reports; -1 is
		// replaced on every normal return.
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().addDeviceTypeAttribute(
					deviceTypeId, attributeName, attributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int addDeviceTypeAttribute(int deviceTypeId, int version,
			String attributeName, String attributeValue)
			throws TklmDataStoreException {
		// Versioned variant: version is forwarded between the type ID and the attribute name.
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().addDeviceTypeAttribute(
					deviceTypeId, version, attributeName, attributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public void updateDeviceTypeAttribute(int deviceTypeId,
			String attributeName, String newAttributeValue)
			throws TklmDataStoreException {
		// Replaces the value of one named attribute of the device type through
		// updateDeviceTypeAttribute.
		try {
			DeviceTypeEntity.getInstance().updateDeviceTypeAttribute(
					deviceTypeId, attributeName, newAttributeValue);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName)
			throws TklmDataStoreException {
		// The returned int comes from removeDeviceTypeAttribute; -1 is replaced on every normal
		// return.
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(
					deviceTypeId, attributeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int removeDeviceTypeAttribute(int deviceTypeId, int version,
			String attributeName) throws TklmDataStoreException {
		// Versioned variant of removeDeviceTypeAttribute, with version forwarded as given.
		int result = -1;
		try {
			result = DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(
					deviceTypeId, version, attributeName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Properties getDeviceTypeAttributes(int deviceTypeId)
			throws TklmDataStoreException {
		// Returns the device type's attributes as the Properties object built by DeviceTypeEntity.
		Properties result = null;
		try {
			result = DeviceTypeEntity.getInstance().getDeviceTypeAttributes(
					deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


    // -------------------------------------------
	// DeviceType related operations
	// -------------------------------------------
	public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws TklmDataStoreException {
		// Returns the KLMDeviceType that create hands back, which need not be the argument object.
		KLMDeviceType result = null;
		try {
			result = DeviceTypeEntity.getInstance().create(deviceType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public void deleteDeviceType(int deviceTypeId) throws TklmDataStoreException {
		try {
			// Deletes the device type by its numeric ID.
			DeviceTypeEntity.getInstance().delete(deviceTypeId);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Overloaded on argument type: an int selects lookup by ID, a String lookup by name;
	 * updateMachine, listMachines and countLicense use the String form to map a family or group
	 * name to an instance ID.
	 */
	public KLMDeviceType lookupDeviceType(int deviceTypeId) throws TklmDataStoreException {
		KLMDeviceType result = null;
		try {
			result = DeviceTypeEntity.getInstance().lookup(deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Name-based lookup; the result is returned as DeviceTypeEntity.lookup produced it.
	 */
	public KLMDeviceType lookupDeviceType(String deviceType) throws TklmDataStoreException {
		KLMDeviceType result = null;
		try {
			result = DeviceTypeEntity.getInstance().lookup(deviceType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Unpaged template search over device types.
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Paged template search; offset and count pass through unchanged.
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset, int count) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Adds sorting, filters and an optional count through cntHolder to the paged search.
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMDeviceType> result = null;
		try {
			result = DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate)
			throws TklmDataStoreException {
		// Passes null deviceTypeNames straight to searchCertificateWithPrivateKeyByTemplate rather
		// than going through the two-argument overload.
		Collection<KLMCertificate> klmCert = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			klmCert = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmCert;
	}

	// Get the device count for a certificate label
	public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
		// The result is the entity's device count; -1 is only the start value and is replaced on
		// every normal return.
		int result = -1;
		try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingCertificate(certAlias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// Get the device count for a key Label
	public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
		// Same pattern as the certificate count, for devices referencing a key alias within the
		// given device type.
		int result = -1;
		try {
            result = DeviceTypeEntity.getInstance().countDevicesReferencingKey(keyAlias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
		// Same pattern again, for devices referencing a key group name within the given device
		// type.
		int deviceCount = -1;
		try {
            deviceCount = DeviceTypeEntity.getInstance().countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return deviceCount;
	}
	// -------------------------------------------
	// Certificate related operations
	// -------------------------------------------
	/**
	 * Search for certificates matching the given search parameters.
	 */
	public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams) throws TklmDataStoreException {
		// All filtering criteria travel inside searchParams to
		// CertificateMetaDataEntity.searchByFilter.
		Collection<KLMCertificate> result = null;
		try {
			result = CertificateMetaDataEntity.getInstance().searchByFilter(searchParams);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState,
                                                            String[] deviceTypeNames) throws TklmDataStoreException {
		// deviceTypeNames narrows the key store search in the entity; the three-argument overload
		// passes null here.
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certificateMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certificateMetaDataEntity.searchCertsInKeyStore(keyStoreName, certAlias, certState, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for certificates.
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
                                                             String[] deviceTypeNames) throws TklmDataStoreException {
		// Template search restricted to the given device type names.
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for client certificates.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate, String[] deviceTypeNames)
			throws TklmDataStoreException {
		// Client certificate template search restricted to the given device type names.
		Collection<KLMClientCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for client certificates.
	 */
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate, String[] deviceTypeNames,int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// Only this overload logs an entry; the logged array holds deviceTypeNames, offset, count,
		// sortCol and filters, with offset and count autoboxed, and leaves out the template.
		final String METHOD_NAME = "searchClientCertificatesMeta";
		debug.entry("klmapi",CLASS_NAME, METHOD_NAME, new Object[] {deviceTypeNames,offset,count,sortCol,filters});
		Collection<KLMClientCertificate> result = null;

		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames,offset,count,sortCol,filters,needCount,cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
                                                                           String[] deviceTypeNames) throws TklmDataStoreException {

		// Template search for certificates that have a private key, restricted to the given device
		// type names.
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	/**
	 * Search for certificates.
	 */
	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate, String[] deviceTypeNames, int offSet, int numRecords)
			throws TklmDataStoreException {
		// Paged variant; offSet and numRecords pass through unchanged.
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames, offSet, numRecords);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate, String[] deviceTypeNames, int offSet, int numRecords, String sortCol, Map<String,String> filters,
                                                                           boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// Adds sorting, filters and the optional count holder to the paged private-key search.
		Collection<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate, deviceTypeNames, offSet, numRecords, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	/**
	 * Search for certificates that are going to expire soon.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts,
                                                             String[] deviceTypeNames) throws TklmDataStoreException {
		// Array form of the expiry search: several device type names can be given at once.
		List<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts,
                                                              String[] deviceTypeNames, int offset, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// numOfCerts is followed by deviceTypeNames and then offset, sortCol, filters, needCount
		// and cntHolder, in the order the entity expects.
		List<KLMCertificate> result = null;
		try {
			CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			result = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames, offset, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}


	public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState, String[] keyType,
                                             int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		// The trailing false is the only difference from searchKeysInKeyStoreUsingAliasPattern
		// called with the same arguments, which passes true.
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState, keyType, numOfKeys,
                    deviceTypeNames, false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
			int[] keyState, String[] keyType, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		// Same argument list as the six-argument searchKeysInKeyStore but with true as the last
		// flag, so keyAliasPattern is handed on as a pattern.
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType,
					numOfKeys, deviceTypeNames, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}


	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
		// Adds offSet before numOfKeys, which selects the entity overload that takes a starting
		// row.
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType, offSet,
	                	numOfKeys, deviceTypeNames, true);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
			int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames, String sortCol,
               boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// Appends sortCol, needCount and cntHolder after the pattern flag; cntHolder is filled in
		// place if the entity records a count.
		List<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState, keyType, offSet,
                	numOfKeys, deviceTypeNames, true, sortCol, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
    }

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
		// Template search for keys restricted to the given device type names.
		Collection<KLMKey> klmKeys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeys;
	}

	// -------------------------------------------
	// Group related operations
	// -------------------------------------------

	// Search key groups by percentage for the given device types
	public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
		// Forwards percentage and deviceTypeIds to GroupEntity.searchKeyGroups.
		List<KLMKeyGroup> result = null;
		try {
			GroupEntity ge = GroupEntity.getInstance();
			result = ge.searchKeyGroups(percentage, deviceTypeIds);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// Search key groups by percentage for the given device types
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds, int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        // Paged, sorted and filtered form of searchKeyGroups, with the optional count holder.
        List<KLMKeyGroup> result = null;
        try {
            GroupEntity ge = GroupEntity.getInstance();
            result = ge.searchKeyGroups(percentage,deviceTypeIds,offset,count,sortCol,filters,needCount,cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return result;
    }

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames)
			throws TklmDataStoreException {
		// Group search restricted to the given device type names, with member population
		// controlled by populateMembers.
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
                                             int offset, int count) throws TklmDataStoreException {
		// Paged group search; offset and count pass through unchanged.
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
											 int offset, int count, String sortCol, Map<String,String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// Adds sorting, filters and the count holder to the paged group search.
		Collection<KLMGroup> result = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			result = groupEntity.searchByTemplate(groupTemplate, populateMembers, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	// -------------------------------------------
	// Device related operations
	// -------------------------------------------

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames)
			throws TklmDataStoreException {
		// Template search for devices restricted to the given device type names.
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
			int count) throws TklmDataStoreException {
		// Paged device search; offset and count pass through unchanged.
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
			int count, String sortCol, Map filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// filters is a raw Map in this overload, unlike the Map<String,String> used elsewhere, and
		// is forwarded without type checks.
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}



	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames,
			int offset, int count, String sortCol, Map filters, boolean needCount, 
			CountHolder cntHolder, boolean caller) throws TklmDataStoreException {

		Collection<KLMDevice> devices = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate,
					deviceTypeNames, offset, count, sortCol, filters, needCount, 
					cntHolder, true);

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public int getKeyCountInKeyStore(String keystoreName,
			String keyAliasPattern, int[] keyState,
			String[] keyType, String[] deviceTypeNames)
			throws TklmDataStoreException {
		// Counts keys by store, alias pattern, states, key types and device type names in one
		// entity call; -1 is only the start value.
		int count = -1;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			count = kmde.getKeyCountInKeyStore(keystoreName, keyAliasPattern,
					keyState, keyType, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	public void addMachine(String machineID, String machineText,
			String familyType) throws TklmDataStoreException {
		// Only machineID and machineText come from the arguments; the family value is set
		// separately below.
		KLMMachineIdentifier mi = new KLMMachineIdentifier();
		mi.setMachineID(machineID);
		mi.setMachineText(machineText);
		
		// The familyType argument is ignored; a fixed family is assigned
		int familyTypeInt = 4;

		mi.setFamilyType(familyTypeInt);
		try {
			// Duplicate handling is left to MachineMetaDataEntity.create, which receives the
			// assembled identifier.
			MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
			mmde.create(mi);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void deleteMachine(String machineUuid, String machineText)
			throws TklmDataStoreException {
		// The singleton is fetched outside the try, but the search and every delete run inside it,
		// so their data store failures mark rollback.
		MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
		try {
			// Without a UUID the machine is found by its text: only the first match from
			// searchByTemplate is deleted, and no match means nothing is deleted and no error is
			// raised.
			if (machineUuid == null) {
				KLMMachineIdentifier mi = new KLMMachineIdentifier();
				mi.setMachineText(machineText);
				MachineMetaDataSearch mmds = MachineMetaDataSearch.getInstance();
				Collection<KLMMachineIdentifier> mir = mmds.searchByTemplate(mi);
				if (mir != null && !mir.isEmpty()) {
					Iterator miriter = mir.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					mmde.delete(mirout.getUuid());
				}
			} else {
				mmde.delete(machineUuid);
			}
			
			} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateMachine(String machineUuid, String machineText,
			String familyType) throws TklmDataStoreException {
		// Builds a sparse change object: the UUID is always set, and text and family only when
		// given, so a null argument sets nothing on the change object for that field.
		MachineMetaDataUpdate mmdu = MachineMetaDataUpdate.getInstance();
		KLMMachineIdentifier machID = new KLMMachineIdentifier();
		int version = 0;
		machID.setUuid(machineUuid);
		
		if (machineText != null) {
			machID.setMachineText(machineText);
		}

		// familyType is a device type name; it is mapped to that type's instance ID, and an
		// unknown name leaves the family unset on the change object.
		if (familyType != null) {
			// This lookup and the machine lookup below run outside the try, so their failures
			// propagate without the rollback mark.
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				machID.setFamilyType(type.getInstanceId());
			}
		}
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// The current record supplies the version sent with the update, e.g. a stored version of 5
		// is copied into machID as 5; if no machine has this UUID the method returns without
		// updating or reporting anything.
		KLMMachineIdentifier test = mds.lookup(machineUuid);
		try {
			if (test != null) {
				version = test.getVersion();
				machID.setVersion(version);
				mmdu.update(machineUuid, machID);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public void addDevice(String deviceUuid, String machineID,
			String machineText, boolean pendingAuto) throws TklmDataStoreException {
		// Resolves the machine UUID from machineID when given, otherwise from machineText, taking
		// the first match either way; the same block recurs in removeDevice, acceptDevice,
		// isMachineAffinity, isRelationshipPending and both listDevices methods.
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol!= null && !midCol.isEmpty()) { 
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		// The relation is built from new objects carrying only the device UUID and the resolved
		// machine UUID; when nothing matched, that machine UUID is null.
		KLMMachineDevice kmd = new KLMMachineDevice();
		KLMDevice dev = new KLMDevice();
		KLMMachineIdentifier mach = new KLMMachineIdentifier();
		dev.setDeviceUuid(deviceUuid);
		mach.setUuid(machUUID);
		kmd.setMachineID(mach);
		kmd.setDevice(dev);
		// pendingAuto marks the new relation pending and stamps it with the current time; without
		// it the relation keeps the defaults of a new KLMMachineDevice.
		if (pendingAuto){
			kmd.setPending(true);
			kmd.setPendingDate(new Date());
		}

		if (pendingAuto){
			kmd.setPendingDate(new Date());
		}

		// Only the create is inside the try, so failures in the machine searches above propagate
		// without marking rollback.
		try {
			mdf.create(kmd);

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void removeDevice(String deviceUuid, String machineID, String machineText)
	throws TklmDataStoreException {
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol!= null && !midCol.isEmpty()) { 
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		try {
			// The delete is skipped without any error when no machine matched.
			if(machUUID != null){
				KLMMachineDevice kmd = new KLMMachineDevice();
				KLMDevice dev = new KLMDevice();
				KLMMachineIdentifier mach = new KLMMachineIdentifier();
				dev.setDeviceUuid(deviceUuid);
				mach.setUuid(machUUID);
				kmd.setMachineID(mach);
				kmd.setDevice(dev);

				mdf.delete(kmd);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void acceptDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException {
		MachineDeviceUpdate mdu = MachineDeviceUpdate.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Declared outside the branches so the matched machine's version can be read after the
		// search.
		KLMMachineIdentifier mirout = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		try {
			if (machUUID != null){
				// The relation's new version is the matched machine record's version plus one,
				// e.g. 3 becomes 4, and pending is cleared; the update is keyed by machine UUID
				// and device UUID.
				int version = mirout.getVersion();
				KLMMachineDevice kmd = new KLMMachineDevice();
				kmd.setPending(false);
				kmd.setVersion(version + 1);
				mdu.update(machUUID, deviceUuid, kmd);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public boolean isMachineAffinity(String deviceUuid, String machineID,
			String machineText) throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		// Runs even when no machine matched, passing a null machine UUID to the relation lookup;
		// any relation found counts as affinity, pending or not.
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		if (kmd != null) {
			return true;
		} else {
			return false;
		}
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		// Asks MachineDeviceSearch for relations whose pending flag is true; there is no rollback
		// handling on this path.
		return mdevs.searchByPending(true);
	}

	public boolean isRelationshipPending(String deviceUuid, String machineID,
			String machineText) throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		// Returns true only when a relation exists and is still pending; a missing relation and an
		// accepted one both give false.
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		if (kmd != null) {
			if (kmd.isPending()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public Collection<KLMMachineIdentifier> lookupMachines(String machineID,
			String machineText, int familyType) throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		KLMMachineIdentifier machine = new KLMMachineIdentifier();
		// A negative familyType means no family filter, so -1 leaves the family unset; empty
		// strings for machineID or machineText are treated like null and left out of the template.
		if (familyType >= 0) {
			machine.setFamilyType(familyType);
		}
		if (machineID != null && !"".equals(machineID)) {
			machine.setMachineID(machineID);
		}
		if (machineText != null && !"".equals(machineText)) {
			machine.setMachineText(machineText);
		}
		return (mds.searchByTemplate(machine));

	}

	public Collection<KLMMachineIdentifier> listMachines(String familyType)
	throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// With a family name, an unknown name returns null rather than an empty collection; with
		// null or an empty string, searchAll returns every machine.
		if (familyType != null && !"".equals(familyType)) {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
				return (mds.searchByTemplate(machID));
			} else {
				return null;
			}
		} else {
			return mds.searchAll();
		}
	}

	public KLMMachineIdentifier lookupMachine(String machineUUID)
	throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// Looks one machine up by UUID; failures propagate without a rollback mark.
		return mds.lookup(machineUUID);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(
			String deviceUuid) throws TklmDataStoreException {
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		// Returns every machine that has a relation with the given device.
		return (mds.findAllMachines(deviceUuid));
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid,
								int offset, int count, String sortCol, Map<String, String> filters, 
								boolean needCount, CountHolder cntHolder) 
								throws TklmDataStoreException {
		
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		// Paged, sorted and filtered form of the affinity listing, with the optional count holder.
		return (mds.findAllMachines(deviceUuid, offset, count, sortCol, filters, needCount, cntHolder));
	}

	public Collection<KLMDevice> listDevices(String machineID, String machineText)
	throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Unlike the other resolvers, this one returns null when both machineID and machineText
		// are null; if a value was given but matched nothing, findAllDevices is called with a null
		// UUID.
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol != null && !midCol.isEmpty()) {
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
			else {
				return null;
			}

		return (mdevs.findAllDevices(machUUID));

	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType)
	throws TklmDataStoreException {

		// The empty list created here is discarded; the caller receives the entity's list, cast to
		// ArrayList.
		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();

		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try {
			result = (ArrayList<KLMDeviceType>) dte.getDeviceFamilyList(deviceFamilyType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType, int offset, int count,
			String sortCol, Map<String, String> filters, boolean needCount, 
			CountHolder cntHolder, String type, Collection excludedFamilies, Collection permissions) 
				throws TklmDataStoreException {

		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();

		try {
			// Forwards the family type, paging, sorting, filters, count holder, type string,
			// excluded families and permissions to the entity in that order.
			result = (ArrayList<KLMDeviceType>) dte.getDeviceFamilyList(deviceFamilyType,
					offset, count, sortCol, filters, needCount, cntHolder, type, 
					excludedFamilies, permissions);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	

	public void importLicense(KLMLicenseInfo licenseInfo)
			throws TklmDataStoreException {
		LicenseEntity licenseEntity = LicenseEntity.getInstance();
		try {
			// Imported license data is written through LicenseEntity.update rather than a create
			// call.
			licenseEntity.update(licenseInfo);
			
		} catch (TklmDataStoreException ex) {
				mySessionCtx.setRollbackOnly();
			throw ex;
		}
		
	}

	public Collection<KLMLicenseInfo> countLicense(String deviceGroup)
			throws TklmDataStoreException {
		LicenseMetaDataSearch licenseSearch = LicenseMetaDataSearch.getInstance();
		try {
			// A null deviceGroup returns every license; a named group returns null when the group
			// or its license is unknown, and otherwise a list holding that one license.
			if(deviceGroup != null) {
				DeviceTypeEntity devTypeEntity = DeviceTypeEntity.getInstance();
				KLMDeviceType type = devTypeEntity.lookup(deviceGroup);
				if (type == null) {
					return null;
				} else {
					// Licenses are keyed by the device type's instance ID, so the group name is
					// resolved to that ID first.
					KLMLicenseInfo singleLicense = licenseSearch.lookup(type.getInstanceId());
					if (singleLicense == null) {
						return null;
					} else {
						 
						Collection<KLMLicenseInfo> klmLicenses = new ArrayList<KLMLicenseInfo>();
						klmLicenses.add(singleLicense);
						return klmLicenses;
					}
					
				}
						
			} else {
				return licenseSearch.searchAll();
			}
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}
	
	public boolean existKeysWithNoBackup() throws TklmDataStoreException {
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			// Reports what KeyMetaDataEntity.existKeysWithNoBackup finds about keys not yet
			// covered by a backup.
			return keyEntity.existKeysWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException {
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			// Certificate counterpart of existKeysWithNoBackup.
			return certEntity.existCertificatesWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}
	
    public boolean existObjectsWithNoBackup() throws TklmDataStoreException {
    	try
        {
    		// The checks use short-circuit ||, so once devices report unbacked records the device
    		// type, client and machine checks are skipped; a failure in a later check can surface
    		// only when every earlier one returned false.
    		boolean exists =
    				DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup() 
    				|| DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup()
    				|| ClientEntity.getInstance().existsClientWithNoBackup()
    				|| MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup();
           return exists;
        }
        catch( TklmDataStoreException ex )
        {
           mySessionCtx.setRollbackOnly();
           throw ex;
        }    	
    }


	public Boolean isIncrementalBackupRequired() throws TklmDataStoreException {
		// If all are null
		// i.e there was no trans from last backup then we return null.
		// If one of them is tru then we return true else we return false.
		if (Insert.isDBUpdatedAfterIncrementalBackup() == null && Update.isDBUpdatedAfterIncrementalBackup() == null
				&& Delete.isDBUpdatedAfterIncrementalBackup() == null) {
			return null;
		} else {
			// Three-valued result: for example Insert FALSE with Update and Delete null yields
			// false, any single TRUE yields true, and all three null is handled above; each static
			// getter is read again in this branch.
			return Boolean.TRUE.equals(Insert.isDBUpdatedAfterIncrementalBackup())
					|| Boolean.TRUE.equals(Update.isDBUpdatedAfterIncrementalBackup())
					|| Boolean.TRUE.equals(Delete.isDBUpdatedAfterIncrementalBackup());
		}
	}

	public Date getLastBackupDate() throws TklmDataStoreException {
		// Reads the stored last backup date through Db2Backup.
		Db2Backup backup = Db2Backup.getInstance();
		try {
			return backup.getLastBackupDate();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public void updateLastBackupDate(Date lastBackupDate) throws TklmDataStoreException {
		// Stores lastBackupDate through Db2Backup; it is paired with getLastBackupDate.
		Db2Backup backup = Db2Backup.getInstance();
		try {
			backup.updateLastBackupDate(lastBackupDate);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public void updateSchedulerTask(TaskStatus taskStatus) throws TklmDataStoreException {
		// Passes only the task ID from taskStatus; a null taskStatus throws NullPointerException,
		// and data store failures on this path are not marked for rollback.
		SchedulerTaskDataUpdate.getInstance().update(taskStatus.getTaskId());
	}

	public void updateSchedulerTaskUpdateTime(TaskStatus taskStatus) throws TklmDataStoreException {
		// Same task-ID-only forwarding as updateSchedulerTask, to updateSchedulerTaskUpdateTime.
		SchedulerTaskDataUpdate.getInstance().updateSchedulerTaskUpdateTime(taskStatus.getTaskId());
	}

	public void updateChangeSetFordelete(TaskStatus taskStatus) throws KLMException {
		// Declares KLMException and passes the task ID to updateChangeSetFordelete without any
		// catch.
		SchedulerTaskDataUpdate.getInstance().updateChangeSetFordelete(taskStatus.getTaskId());
	}

	public String lookupDBVersion() throws TklmDataStoreException {

		// Reads the database version string through SystemInfoSearch, with no rollback handling.
		String db2Version = SystemInfoSearch.getInstance().lookupDBVersion();
		return db2Version;
	}

	public KLMCertificate getCertificateMaterialByAlias(String alias) throws TklmDataStoreException {

		// Returns the certificate with its material, which addClientKeyCertRelation needs after
		// looking the certificate up by UUID.
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.getCertificateMaterialByAlias(alias);

		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes keyType) throws TklmDataStoreException {
		// keyType selects which object type the alias lookup considers; the entity returns an
		// array of matches.
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getKeyMaterialByAlias(alias, keyType);

		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public void removeKeyMaterial(String uuid) throws TklmDataStoreException {
		// The template combines UUID and state, so a match requires the key to be in that state;
		// DESTROYED is tried first and LIMITED_ACTIVE second.
		KLMKey keyTemplate = new KLMKey();
		keyTemplate.setUUID(uuid);
		keyTemplate.setState(KeyState.DESTROYED);
		// Calls this bean's own searchKeysMeta, so a failure there has already marked rollback
		// before it propagates.
		Collection<KLMKey> thisKeys = (Collection<KLMKey>) searchKeysMeta(keyTemplate);
		KLMKey thisKey = null;
		if (!thisKeys.isEmpty()) {
			thisKey = thisKeys.iterator().next();
		} else {
			// Not destroyed; look for a limited active key instead
			keyTemplate.setState(KeyState.LIMITED_ACTIVE);
			thisKeys = (Collection<KLMKey>) searchKeysMeta(keyTemplate);
			if (!thisKeys.isEmpty()) {
				thisKey = thisKeys.iterator().next();
			}
		}
		if (thisKey != null) {
			KLMKey keyChanges = new KLMKey();
			// The change object holds only the found key's version and the empty-key-data flag; a
			// key in neither state is left untouched and no error is raised.
			keyChanges.setVersion(thisKey.getVersion());
			keyChanges.setEmptyKeyData(true);
			updateKeyMeta(uuid, keyChanges);
		}
	}

	public void removeCertificateMaterial(String uuid) throws TklmDataStoreException {
		// Check whether the key is destroyed

		KLMCertificate certTemplate = new KLMCertificate();
		// Only a certificate in DESTROYED state qualifies; there is no LIMITED_ACTIVE fallback as
		// in removeKeyMaterial.
		certTemplate.setUUID(uuid);
		certTemplate.setState(KeyState.DESTROYED);
		Collection<KLMCertificate> thisCerts = (Collection<KLMCertificate>) searchCertificatesMeta(certTemplate);

		KLMCertificate thisCert = thisCerts.isEmpty() ? null : thisCerts.iterator().next();
		if (thisCert != null) {
			KLMCertificate certChanges = new KLMCertificate();
			// The found certificate's version accompanies the change, as in removeKeyMaterial.
			certChanges.setVersion(thisCert.getVersion());
			certChanges.setEmptyKeyData(true);
			updateCertificateMeta(uuid, certChanges);
		}

	}

	public Collection<KLMDevice> listDevices(String machineID, String machineText, int offset, int count)
			throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Same resolution and null return as the unpaged listDevices; offset and count go to
		// findAllDevices.
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else if (machineText != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else {
			return null;
		}
		return mdevs.findAllDevices(machUUID, offset, count);
	}

	public KLMKey getKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
		// Fills in key material for the key identified by the SKI carried in keyWithSki.
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getKeyMaterialBySKI(keyWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public String getAliasBySKI(KLMKey keyWithSki) throws TklmDataStoreException {
		// Returns only the alias for the key identified by the SKI in keyWithSki.
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.getAliasBySKI(keyWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public KLMCertificate geCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException {
		// Certificate counterpart of getKeyMaterialBySKI.
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.getCertificateMaterialBySKI(certWithSki);
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count)
			throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// With no family name the paging arguments are not applied and searchAll returns every
		// machine.
		if (familyType == null || "".equals(familyType)) {
			return mds.searchAll();
		}
		// An unknown family name returns null; a known one becomes a family filter on a paged
		// template search.
		KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
		if (type != null) {
			KLMMachineIdentifier machID = new KLMMachineIdentifier();
			machID.setFamilyType(type.getInstanceId());
			return mds.searchByTemplate(machID, offset, count);
		} else {
			return null;
		}
	}

	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// Same rules as the paged listMachines above, adding sorting, filters and the count holder
		// only when a family is named.
		if (familyType == null || "".equals(familyType)) {
			return mds.searchAll();
		}
		KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
		if (type != null) {
			KLMMachineIdentifier machID = new KLMMachineIdentifier();
			machID.setFamilyType(type.getInstanceId());
			return mds.searchByTemplate(machID, offset, count, sortCol, filters, needCount, cntHolder);
		} else {
			return null;
		}
	}

	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, int offset, int count)
			throws TklmDataStoreException {
		// Delegates with deviceTypeNames null to the paged four-argument overload.
		Collection<KLMCertificate> result = null;
		try {
			result = searchCertificatesMeta(certificateTemplate, null, offset, count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
			String[] deviceTypeNames, int offset, int count) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			// Paged template search restricted to the given device type names.
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset,
					count);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, String[] deviceTypeNames,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			// Adds sorting, filters and the count holder to the paged certificate search.
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			result = certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count,
					sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public KLMClient getClient(String host, int port) throws TklmDataStoreException {
		// Looks a client up by host and port; client methods without a try pass failures through
		// unmarked.
		return ClientEntity.getInstance().lookup(host, port);
	}

	public void updateClientName(String UUID, String clientName) throws TklmDataStoreException {
		// Renames the client identified by UUID.
		ClientEntity.getInstance().updateClientName(UUID, clientName);
	}

	public Collection<KLMClient> getClientList() throws TklmDataStoreException {
		// Returns every client record from ClientEntity.getAll.
		return ClientEntity.getInstance().getAll();
	}

	public Collection<KLMClient> getClientList(KLMClient clientTemplate, int offset, int count,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// Template-based, paged and filtered client listing with the optional count holder.
		return ClientEntity.getInstance().getAll(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	public Collection<KLMClient> searchClient(KLMClient client) throws TklmDataStoreException {
		// Template search for clients.
		return ClientEntity.getInstance().searchClient(client);
	}

	public KLMClient addClient(KLMClient client) throws TklmDataStoreException {
		try {
			// Returns the client as ClientEntity.create produces it.
			return ClientEntity.getInstance().create(client);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public void deleteClient(String uuid) throws TklmDataStoreException {
		try {
			// Deletes the client by UUID.
			ClientEntity.getInstance().delete(uuid);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws TklmDataStoreException {
		try {

			ClientEntity entity = ClientEntity.getInstance();
			// Existing relations for this key or certificate are fetched first, so a repeat call
			// for the same client returns the stored relation instead of creating another.
			Collection<KLMClientKeyCertRelation> allClientsCertRelations = ClientKeyCertRelationSearch.getInstance()
					.searchByKeyCert(clientKeyCertRelation.getKeyCertUUID());
			// Check whether this is already added. If added to existing
			// clientKeyCertRelation

			for (KLMClientKeyCertRelation clientRel : allClientsCertRelations) {
				// Client UUIDs are compared ignoring case, so AB12 and ab12 count as the same
				// client.
				if (clientRel.getClientUUID().equalsIgnoreCase(clientKeyCertRelation.getClientUUID())) {
					return clientRel;
				}
			}
			KLMClientKeyCertRelation createdRel = ClientKeyCertRelation.getInstance()
					.create(clientKeyCertRelation);
			String certUUID = createdRel.getKeyCertUUID();
			// The new relation's certificate UUID drives two lookups: first by UUID to get the
			// alias, then by alias to load the material.
			KLMCertificate cert = lookupCertificateByUUID(certUUID, null);
			// This is to get back material from KLMCertificate
			cert = getCertificateMaterialByAlias(cert.getAlias());
			ThumbCredential thumb = null;
			// Without certificate material no ThumbCredential is built and the owner update is
			// skipped, but the new relation is still returned.
			if (cert.getCertificateMaterial() != null) {
				thumb = new ThumbCredential(cert.getCertificateMaterial());
			}

			if (thumb != null) {
				// Rewrites the owner value of the client's objects to the string form of the
				// certificate's thumb credential.
				entity.updateClientObjectsOwnerValue(thumb.toString(), createdRel.getClientUUID());
			}

			return createdRel;

		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public int getClientCount(String keyCertUUID) throws TklmDataStoreException {
		// Counts clients related to the given key or certificate UUID.
		return ClientKeyCertRelation.getInstance().getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByClient(String clientUUID)
			throws TklmDataStoreException {
		// Returns the key and certificate relations of one client.
		return ClientKeyCertRelation.getInstance().searchByClient(clientUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByKeyCert(String keyCertUUID)
			throws TklmDataStoreException {
		// Returns the client relations of one key or certificate.
		return ClientKeyCertRelation.getInstance().searchByKeyCert(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation)
			throws TklmDataStoreException {
		// Template search over client key and certificate relations.
		return ClientKeyCertRelation.getInstance().searchClientKeyCertRelation(clientKeyCertRelation);
	}

	public boolean memberExists(String memberId, String groupId) throws TklmDataStoreException {
		// Passes a fixed memberType of 1 to GroupEntity.memberExists along with the two IDs.
		return GroupEntity.getInstance().memberExists(memberId, groupId, 1);
	}

	public List<KLMKey> getKeyMaterial(String usageSet, Integer offsetInt, Integer countInt)
			throws TklmDataStoreException, TklmStoreSqlException {
		final String METHOD_NAME = "getKeyMaterial";
		PreparedStatement st = null;
		ResultSet rs = null;
		PreparedStatement st1 = null;
		ResultSet rs1 = null;
		String uuid = null;
		KLMKey key = null;
		// First query maps the usage set name to a device type UUID; if several rows match, the
		// loop below keeps the last one.
		String sql1 = "SELECT UUID FROM KMT_DEVICE_TYPE WHERE NAME = ?";
		List<KLMKey> klmKeyList = new ArrayList<KLMKey>();

		try {

			try {
				st = prepareStatement(sql1);
				st.setString(1, usageSet);
				debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "selectCmd=" + sql1);
				rs = st.executeQuery();
			} catch (java.sql.SQLException sqlException) {

				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
				try {
					if (st != null) {
						st.close();
					}
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sql1Exception);
				}
			}

			// No matching device type leaves uuid null, which is then bound as the device type
			// parameter of the key query.
			while (rs.next()) {
				uuid = rs.getString("UUID");
			}

			try {

				String sql2 = "SELECT t1.UUID, t1.ALGORITHM, t1.LENGTH, t1.KEY_DATA FROM KMT_KEY t1, KMT_KEYSTR_RN t2  WHERE t1.UUID = t2.UUID AND t2.DEVICE_TYPE_ID = ?";
				// offsetInt is a 1-based page number and countInt a page size: with offsetInt 3
				// and countInt 10, startRowNum is 20 and endRowNum 30, so rows 21 through 30 come
				// back. Both Integers are unboxed here, so a null throws NullPointerException.
				int startRowNum = (offsetInt - 1) * countInt;
				int endRowNum = (offsetInt) * countInt;

				// The inner query keeps the first endRowNum rows of the join and numbers them with
				// ROW_NUMBER; the outer filter drops those numbered at or below startRowNum. Only
				// computed integers are concatenated into the text, and the device type UUID is
				// bound as a parameter.
				String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM(" + sql2
						+ "  FETCH FIRST " + String.valueOf(endRowNum) + " ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "
						+ String.valueOf(startRowNum);

				st1 = prepareStatement(pagingSQL);
				st1.setString(1, uuid);
				debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "selectCmd=" + sql2);
				rs1 = st1.executeQuery();
			} catch (java.sql.SQLException sqlException) {

				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
				try {
					if (st1 != null) {
						st1.close();
					}
				} catch (SQLException sql1Exception) {
					Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sql1Exception);
				}
			}

			// Each row becomes a KLMKey through processKeyRow, which decrypts KEY_DATA when
			// present.
			while (rs1.next()) {
				key = processKeyRow(rs1);
				klmKeyList.add(key);
			}

		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);

		} finally {
			try {

				// Each result set's own statement is closed here; these are the only handles to
				// the two prepared queries.
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
				if (rs1 != null) {
					rs1.getStatement().close();
					rs1.close();
					rs1 = null;
				}

			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
			}

		}
		return klmKeyList;

	}

	private static PreparedStatement prepareStatement(String sql)
			throws SQLException, TklmDataStoreException, TklmStoreSqlException {
		// Borrows a connection by creating a throwaway Statement through Utils, prepares the SQL
		// on that statement's connection, then closes the throwaway; closing a Statement does not
		// close its Connection, so the returned PreparedStatement stays usable.
		Statement holder = Utils.createStatement();
		try {
			return holder.getConnection().prepareStatement(sql);
		} finally {
			holder.close();
		}
	}

/*
 * Session bean that forwards key, object, group, alias and export requests to the entity
 * classes, rolling back the session on data store failures.
 */
      
    private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {
        // Rows with KEY_DATA are decrypted and wrapped as a SecretKeySpec; rows without it carry
        // only algorithm, length and UUID, with the algorithm stored as an Algorithm object
        // instead of a string.
        String methodName = "processKeyRow(ResultSet)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        KLMKey klmKey = new KLMKey();
        try {
            byte[] arrKeyEnc = rs.getBytes("KEY_DATA");
            if (arrKeyEnc != null) {
                String uuid = rs.getString("UUID");
                byte[] decrypted = null;
                // Decryption depends on the key's UUID, which getDecryptedKey uses to find the
                // device group and its master key.
                decrypted = this.getDecryptedKey(arrKeyEnc, uuid);
                String strKeyAlg = rs.getString("ALGORITHM");
                int length = rs.getInt("LENGTH");
                // Every key row here is treated as symmetric, matching the symmetric-only branch
                // of getKeyFromEncodedBytes.
                String keyType = "SYMMETRIC_KEY";
                Key key = getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);						
                klmKey.setKeyMaterial(key);
                klmKey.setLength(length);
                klmKey.setUUID(uuid);
                klmKey.setAlgorithm(strKeyAlg);
            } else {
                String strKeyAlg = rs.getString("ALGORITHM");
                // A null ALGORITHM leaves the key's algorithm unset rather than building an
                // Algorithm from null.
                if (strKeyAlg != null) {
                    Algorithm algorithm = new Algorithm(strKeyAlg);
                    klmKey.setAlgorithm(algorithm);
                }
                int length = rs.getInt("LENGTH");
                klmKey.setLength(length);
                String uuid = rs.getString("UUID");
                klmKey.setUUID(uuid);
            }
        } catch (SQLException sqle) {
            // Column read errors go to the shared handler; the partly filled key is still logged
            // and returned if the handler does not throw.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());
        return klmKey;
    }

    private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws TklmDataStoreException {
        String methodName = "getKeyFromEncodedBytes";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        Key key = null;                
            // Case-insensitive substring test on keyType; any type without SYMMETRIC in it returns
            // null. The bytes become raw key material under the column's algorithm name, e.g. an
            // AES row yields a SecretKeySpec with algorithm AES.
            if (keyType.toUpperCase().contains("SYMMETRIC")) {
                    key = new SecretKeySpec(encodedBytes, algorithm);
            } 
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return key;
    }

    public Timestamp getLastUsedDate(String alias, String uuid) throws TklmDataStoreException {
        // Reads the last-used timestamp from the device audit entity by alias and UUID, with no
        // rollback handling.
        DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
        Timestamp date = deviceAuditMetaDataEntity.getLastUsedDate(alias, uuid);
        return date;
    }

    /**
     *
     * @return Map of all keys stored in key_meta_data with their key material
     * @throws TklmDataStoreException
     */
    public Map<String, byte[]> getAllKeysWithKeyMaterial() throws TklmDataStoreException {
        // Pairs with updateKeyMaterial, which writes material back per UUID together with a
        // version.
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial();
    }

    public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
        // uuid, material and version go straight to the entity, with no try on this path.
        KeyMetaDataEntity.getInstance().updateKeyMaterial(uuid, keyMaterial, version);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial() throws TklmDataStoreException {
        // Certificate counterpart of getAllKeysWithKeyMaterial; pairs with
        // updateCertificateMaterial.
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial();
    }

    public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version) throws TklmDataStoreException {
        // Writes certificate material back by UUID and version, with no rollback handling.
        CertificateMetaDataEntity.getInstance().updateCertificateMaterial(uuid, certMaterial, version);
    }

    public KMTObject addKMTObject(KMTObject kmtObject) throws TklmDataStoreException {
        try {
            // Returns the object as KMTObjectEntity.create produces it.
            return KMTObjectEntity.getInstance().create(kmtObject);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTObjectToClientRelation addKMTObjectToClientRelation(KMTObjectToClientRelation objectToClient) throws TklmDataStoreException {
        try {
            // Records which client an object belongs to and returns the stored relation.
            return KMTObjectToClientRelationEntity.getInstance().create(objectToClient);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid) throws TklmDataStoreException {
        // Returns all objects related to one client in a single KMTObjectToClient holder.
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid);
    }

    public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid, KMTObject kmtTemplate, int offset, int count, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        // Template-filtered and paged form of the per-client object listing, with the optional
        // count holder.
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid, kmtTemplate, offset, count, needCount, cntHolder);
    }

    public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String client_uuid, String namePattern, String uuidPattern) throws TklmDataStoreException {
        // Narrows the per-client listing by name pattern and UUID pattern.
        return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsContainingSpecificPatternsToAClient(client_uuid, namePattern, uuidPattern);
    }

    public KLMClient getClientToAnObject(String objectUUID) throws TklmDataStoreException {
        // Returns the client related to one object UUID.
        return KMTObjectToClientRelationEntity.getInstance().getClientToAnObject(objectUUID);
    }

    public Integer getObjectCountsToAClient(String clientUUID,
            KMTObjectTypeEnum objectType) throws TklmDataStoreException,
            KLMException {
        // Counts one client's objects of the given type through getObjectsCountToAClient.
        return KMTObjectToClientRelationEntity.getInstance().getObjectsCountToAClient(clientUUID, objectType);
    }

    public Collection<KMTObjectToClient> searchClient(KMTObjectToClient objToClientParam) throws TklmDataStoreException {
        // Searches object-to-client relations using the given holder as a template.
        return KMTObjectToClientRelationEntity.getInstance().searchClient(objToClientParam);
    }

    public Collection<KMTObject> getObjects() throws TklmDataStoreException {
        // Returns every object record from KMTObjectEntity.getAllObjects.
        return KMTObjectEntity.getInstance().getAllObjects();
    }

    public void deleteObject(String objUuid) throws TklmDataStoreException {
        try {
            // Deletes the object by UUID.
            KMTObjectEntity.getInstance().delete(objUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteClientCert(String clientUUID) throws TklmDataStoreException {
        try {
            // The argument is a client UUID, so the delete is driven by the client rather than by
            // a key or certificate.
            ClientKeyCertRelation.getInstance().delete(clientUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup addKeyGroup(KMTKeyGroup keyGroup) throws SQLException, KLMException {
        // Declares SQLException and KLMException, but only TklmDataStoreException marks rollback;
        // a SQLException from create passes straight through.
        try {
            return KeyGroupEntity.getInstance().create(keyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteKeyGroup(String groupId) throws TklmDataStoreException, SQLException {
        try {
            // Deletes the key group by ID; a SQLException passes through unmarked.
            KeyGroupEntity.getInstance().delete(groupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroupMember addKeyGroupMember(String groupId, KMTKeyGroupMember keyGroupMember) throws TklmDataStoreException {
        try {
            // The member is attached to groupId, which is passed separately from the member
            // object.
            return KeyGroupMembersEntity.getInstance().create(groupId, keyGroupMember);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteKeyGroupMembers(String groupId) throws TklmDataStoreException {
        try {
            // Removes members through KeyGroupMembersEntity.delete using groupId alone.
            KeyGroupMembersEntity.getInstance().delete(groupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup searchKeyGroup(String keyGroupId) throws TklmDataStoreException {
        try {
            // Lookup by key group ID; searchKeyGroupByName below looks up by name.
            return KeyGroupEntity.getInstance().lookup(keyGroupId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup searchKeyGroupByName(String keyGroupName) throws TklmDataStoreException {
        try {
            // Lookup by key group name through lookupByName.
            return KeyGroupEntity.getInstance().lookupByName(keyGroupName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public int getKeyGroupType(String groupUuid) throws TklmDataStoreException {
        try {
            // Returns the group type code stored for the key group UUID.
            return KeyGroupEntity.getInstance().getKeyGroupType(groupUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(String groupUuid) throws TklmDataStoreException {
        try {
            // Returns the group's members in the list order produced by findAllMembers.
            return KeyGroupMembersEntity.getInstance().findAllMembers(groupUuid);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public SKLMInstance createSKLMInstance(SKLMInstance sklmInstance) throws TklmDataStoreException {
        // Returns the same object that was passed in, after the entity has created its record, so
        // any values the entity set on it are visible to the caller.
        try {
            SKLMInstanceEntity.getInstance().createSKLMInstance(sklmInstance);
            return sklmInstance;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup createKeyGroup(KMTKeyGroup keyGroup) throws TklmDataStoreException {
        try {
            // Uses KeyGroupEntity.createKeyGroup, a different entity method from the create used
            // by addKeyGroup, and declares only TklmDataStoreException.
            return KeyGroupEntity.getInstance().createKeyGroup(keyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTKeyGroup updateKeyGroup(KMTKeyGroup keyGroup) throws TklmDataStoreException {
        return null;
    }

    public void importDeviceBasedKeyGroup(String importRootDir, String importFileName, Key exportKey, KLMDeviceType deviceType) throws TklmDataStoreException, KLMException {
        // Both helpers are fetched before the try; a null deviceType skips the master key checks
        // and imports with a null master key.
        DBExportImport dbexport = DBExportImport.getInstance();
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
        try {
            if (deviceType != null && deviceTypeEntity.isDGMKEnabled(deviceType.getInstanceId())) {
                // A pending master key refuses the import; this KLMException is not caught below
                // and reaches the caller unwrapped and unmarked, unlike the export path, which
                // wraps its pending error.
                if (deviceTypeEntity.isDGMKPending(deviceType.getInstanceId())) {
                    throw new KLMException("CTGKM3342E");
                }
                klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(deviceType.getInstanceId());
            }
            dbexport.importDeviceBasedKeyGroup(importRootDir, importFileName, exportKey, deviceType, klmDeviceTypeMasterKey);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public ImportConflicts getImportConflicts(SummaryManifest summaryManifest) throws TklmDataStoreException, KLMException {
        DBExportImport dbexport = DBExportImport.getInstance();
        try {
            // Compares the manifest's contents with the data store and returns the conflicts
            // found.
            return dbexport.getImportConflicts(summaryManifest);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest) throws TklmDataStoreException, KLMException {
        DBExportImport dbexport = DBExportImport.getInstance();
        try {
            // Change-set form of getImportConflicts for the same manifest type.
            return dbexport.getChangeSetImportConflicts(summaryManifest);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException {
        try {
            // Returns the handle as createAliasHandle produces it, replacing the argument
            // reference.
            aliasHandle = AliasHandleEntity.getInstance().createAliasHandle(aliasHandle);
            return aliasHandle;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public AliasHandle getAliasHandleByPrefix(String prefix) throws TklmDataStoreException {
        AliasHandle aliasHandle = null;
        try {
            // Looks an alias handle up by its prefix.
            aliasHandle = AliasHandleEntity.getInstance().getAliasHandleByPrefix(prefix);
            return aliasHandle;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public long updateAliasHandleCounterOffset(String prefix, long newCounterOffsetValue) throws TklmDataStoreException {
        long updatedValue = -1;
        try {
            // Returns the entity's resulting counter value; -1 is only the start value and is
            // never returned on the failure path, which rethrows.
            updatedValue = AliasHandleEntity.getInstance().updateAliasHandleCounterOffset(prefix, newCounterOffsetValue);
            return updatedValue;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException {
        long updatedValue = -1;
        try {
            // Sets the counter offset for the prefix to a fixed value and returns what the entity
            // reports.
            updatedValue = AliasHandleEntity.getInstance().setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
            return updatedValue;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void changeCertificateAlias(String oldAlias, String newAlias) throws TklmDataStoreException, KLMException {
        try {
            // Conflict resolution helper that moves a certificate from oldAlias to newAlias.
            ConflictResolutionEntity.getInstance().changeCertificateAlias(oldAlias, newAlias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public void renewUUID(String type, String oldUUID) throws TklmDataStoreException, KLMException {
        try {
            // type selects which kind of object gets a new UUID; the value is passed to
            // ConflictResolutionEntity as given.
            ConflictResolutionEntity.getInstance().renewUUID(type, oldUUID);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public void changeName(String type, String oldName, String newName) throws TklmDataStoreException, KLMException {
        try {
            // Renames an object of the given type from oldName to newName through
            // ConflictResolutionEntity.
            ConflictResolutionEntity.getInstance().changeName(type, oldName, newName);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public void renewKeyAlias(String oldAlias, String newAlias) throws TklmDataStoreException, KLMException {
        try {
            // Key counterpart of changeCertificateAlias.
            ConflictResolutionEntity.getInstance().renewKeyAlias(oldAlias, newAlias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public Collection<ConflictChange> getConflictChanges() throws TklmDataStoreException {
        try {
            // Returns every recorded conflict change.
            return ConflictChangeEntity.getInstance().getAll();
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public ConflictChange addConflictChange(ConflictChange change) throws TklmDataStoreException {
        try {
            // Stores one conflict change and returns what the entity created.
            return ConflictChangeEntity.getInstance().create(change);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public boolean checkKeyAliasExists(String alias) throws TklmDataStoreException {
        try {
            // A new KeyStoreRelation is built with its constructor on each call, whereas
            // getCertAliasbyCertId uses CertStoreRelation.getInstance.
            KeyStoreRelation keyStoreRelation = new KeyStoreRelation();
            return keyStoreRelation.checkAliasExists(alias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public boolean checkCertAliasExists(String alias) throws TklmDataStoreException {
        try {
            // Certificate counterpart of checkKeyAliasExists, again built with the constructor.
            CertStoreRelation certStoreRelation = new CertStoreRelation();
            return certStoreRelation.checkAliasExists(alias);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
        try {
            // Creates the summary entry for one export operation.
            return ExportKeyGroupSummaryEntity.getInstance().create(exportKeyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String exportUUID) throws TklmDataStoreException {
        try {
            // Same lookup call as getSummary below.
            return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateExportKeyGroupOperationEntry(String exportUUID, KMTExportKeyGroup exportKeyGroup) throws TklmDataStoreException {
        try {
            // exportUUID selects the entry and exportKeyGroup carries the new values.
            ExportKeyGroupSummaryEntity.getInstance().update(exportUUID, exportKeyGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntry() throws TklmDataStoreException {
        try {
            // Returns every export summary entry.
            return ExportKeyGroupSummaryEntity.getInstance().getAll();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTExportKeyGroup getSummary(String exportUUID) throws TklmDataStoreException {
        try {
            // Makes the same ExportKeyGroupSummaryEntity.lookup call as
            // searchExportKeyGroupOperationEntry.
            return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KMTMultiMasterInstance createInstanceEntry(KMTMultiMasterInstance multiMasterInstances) throws TklmDataStoreException {
        try {
            // Creates a multi-master instance record and returns the stored result.
            return MultiMasterInstanceEntity.getInstance().create(multiMasterInstances);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }


	// =====================================================================================================
	// Multi Master Support Start
	// ===================================================================================================== 


	/**
	 * @param instanceID
	 * @return instance of the KMTMultiMasterInstance
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstance lookupInstanceEntry(String instanceID) throws TklmDataStoreException {
		try
		{
			// Looks up one multi-master instance by its ID.
			return MultiMasterInstanceEntity.getInstance().lookup(instanceID);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public Collection<KMTMultiMasterInstance> getAllInstanceEntries() throws TklmDataStoreException {
		try
		{
			// Returns every multi-master instance record.
			return MultiMasterInstanceEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param instanceID
	 * @param inst
	 * @throws TklmDataStoreException
	 */
	public void updateInstanceEntry(String instanceID, KMTMultiMasterInstance inst) throws TklmDataStoreException {
		try
		{
			// instanceID selects the record and inst carries the new values.
			MultiMasterInstanceEntity.getInstance().update(instanceID, inst);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param status
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(KMTMultiMasterInstanceStatus status) throws TklmDataStoreException {
		try
		{
			// Creates a status record for an instance and returns what the entity stored.
			return MultiMasterInstanceStatusEntity.getInstance().create(status);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	 
	/**
	 * @param vaultStatusEntityUUID
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String vaultStatusEntityUUID) throws TklmDataStoreException {
		try
		{
			// Looks up one status record by its UUID.
			return MultiMasterInstanceStatusEntity.getInstance().lookup(vaultStatusEntityUUID);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatus() throws TklmDataStoreException {
		try
		{
			// Returns every instance status record.
			return MultiMasterInstanceStatusEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * @param msinstanceUUID
	 * @param inst
	 * @throws TklmDataStoreException
	 */
	public void updateInstanceStatusEntry(String msinstanceUUID, KMTMultiMasterInstanceStatus inst) throws TklmDataStoreException {
		try
		{
			// msinstanceUUID selects the status record and inst carries the new values.
			MultiMasterInstanceStatusEntity.getInstance().update(msinstanceUUID, inst);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}
	/**
	 * @param hardaType
	 * @return
	 * @throws TklmDataStoreException
	 */
	public KMTMultiMasterInstance getInstanceEntry(int hardaType) throws TklmDataStoreException {
		try
		{
			// hardaType is passed to getInstanceEntry as given.
			return MultiMasterInstanceEntity.getInstance().getInstanceEntry(hardaType);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		try
		{
			// Removes every instance record in one entity call.
			MultiMasterInstanceEntity.getInstance().deleteAllInstanceEntries();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	/**
	 * 
	 * @throws TklmDataStoreException
	 */
	public void deleteInstanceEntry(String instanceUUID) throws TklmDataStoreException {
		try
		{
			// Removes one instance record by UUID.
			MultiMasterInstanceEntity.getInstance().deleteInstanceEntry(instanceUUID);
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public List<KMTMultiMasterInstance> getInstancesForCluster(
			String clusterId) throws TklmDataStoreException {
		try {
			// Returns the instances recorded for one cluster ID.
			return MultiMasterInstanceEntity.getInstance().getInstancesForCluster(clusterId);

		} catch (TklmDataStoreException de) {
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus()
			throws TklmDataStoreException {
		try
		{
			// Returns combined detail and status entries for all nodes.
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesStatus();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}

	}

	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName) throws TklmDataStoreException {
		try {
			// Finds the instance whose address or host name matches ipHostName.
			return MultiMasterInstanceEntity.getInstance().getInstanceForIpHostName(ipHostName);
		} catch (TklmDataStoreException de) {
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}

	
	public int deleteTableData() throws TklmDataStoreException {
		// Returns the row count from Db2Backup.initializeBackupTable; 0 is only the start value
		// and is replaced before any normal return.
		int rowDeletedCount = 0;
		Db2Backup db2backup = Db2Backup.getInstance();
		try
			{
			rowDeletedCount = db2backup.initializeBackupTable();
			}
		catch (TklmDataStoreException tex) {
			mySessionCtx.setRollbackOnly();
			throw tex;
		}
		catch (KLMException e) {
			// Other KLMException failures are wrapped without marking rollback.
			throw new TklmDataStoreException(e);
		}
		
		return rowDeletedCount;
	}
	
	/**
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
		try
		{
			// Latest-only counterpart of getAllNodesStatus.
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesLatestStatus();
		}
		catch (TklmDataStoreException de)
		{
			mySessionCtx.setRollbackOnly();
			throw de;
		}
	}
	
	/**
	 * @param instanceId
	 * @return
	 * @throws TklmDataStoreException
	 */
	public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias(String instanceId, String alias) throws TklmDataStoreException {
		try {
			// Passes null as the first argument of getTrustoreForInstance; any KLMException caught
			// here marks rollback and is wrapped.
			return KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(null, instanceId, alias);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param agentEntity
	 * @throws TklmDataStoreException
	 */
	public void createAgentTruststoreEntry(TrustoreEntry agentEntity) throws TklmDataStoreException {
		try {
			// Passes null as the first argument of create, as the lookup above does.
			KMTMultiMasterAgentTrustoreEntity.getInstance().create(null, agentEntity);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * 
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<KMTMultiMasterInstanceStatus> getLatestRechableAgents(String subClusterId) throws TklmDataStoreException {
		try {
			// Returns the status records of reachable agents in one sub-cluster, wrapping any
			// KLMException.
			return MultiMasterInstanceStatusEntity.getInstance().getRechableNodes(subClusterId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getChangeSets() throws TklmDataStoreException {
		try {
			// Copies the entity's collection into a new ArrayList, so the caller gets a List it
			// can change without altering the entity's collection.
			return new ArrayList(ChangeSetEntity.getInstance().getAll());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {
		try {
			// Same copying rule as getChangeSets, for conflict change sets.
			return new ArrayList(ChangeSetEntity.getInstance().getConflictChangeSets());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	public List<KLMChangeSet> getDeleteConflictChangeSets() throws TklmDataStoreException {
		try {
			// Same copying rule again, for delete-conflict change sets.
			return new ArrayList(ChangeSetEntity.getInstance().getDeleteConflictChangeSets());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords()
			throws TklmDataStoreException {
		try {
			// Returned as the entity gives it, without the copy made by getChangeSets.
			return (ChangeSetEntity.getInstance().getCommitedChangeSetRecords());
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}

	/**
	 * @throws TklmDataStoreException
	 */
	public void deleteCommitedChangeSetRecords()
			throws TklmDataStoreException {
		try {
			// Removes the committed change-set records through ChangeSetEntity.
			ChangeSetEntity.getInstance().deleteCommitedChangeSetRecords();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}
	
	/**
	 * @param instanceID
	 * @throws TklmDataStoreException
	 */
	public void removeCertificateFromAgentTrusStore(String instanceID) throws TklmDataStoreException {
		try {
			// Removes the agent trust store entries kept for one instance ID.
			KMTMultiMasterAgentTrustoreEntity.getInstance().removeByInstanceId(instanceID);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param csRecordHolder
	 * @return
	 * @throws TklmDataStoreException
	 */
	public List<Record> getDetailledRecords(
			ChangeSetRecordHolder csRecordHolder)
			throws TklmDataStoreException {
		try {
			// Expands a record holder into its detailed records; mergeRecords then applies such a
			// list for an instance.
			return(ChangeSetEntity.getInstance().getDetailledRecords(csRecordHolder));
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param csDetailledRecords
	 * @param instance 
	 * @throws TklmDataStoreException
	 */
	public void mergeRecords(List<Record> csDetailledRecords, KMTMultiMasterInstance instance)
			throws TklmDataStoreException {
		try {
			// Applies the detailed records for the given instance; any KLMException marks rollback
			// and is wrapped.
			ChangeSetEntity.getInstance().mergeRecords(csDetailledRecords, instance);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}

	/**
	 * @param csRecordHolder
	 * @throws TklmDataStoreException
	 */
	public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
		try {
			// Deletes the change-set records that the holder identifies.
			ChangeSetEntity.getInstance().deleteChangeSetRecords(csRecordHolder);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}	
	}
	
    public Collection<KLMKey> getKeyMaterialByDeviceType(int deviceTypeId, String vaultId)
	    throws KLMException {
	// Reverses the usual wrapping: a TklmDataStoreException becomes a KLMException, and no
	// rollback is marked.
	Collection<KLMKey> keys = null;
	try {
	    KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
		    .getInstance();
	  
	    keys = keyMetaDataEntity
		    .getKeysMaterialByDeviceType(deviceTypeId);

	  
	} catch (TklmDataStoreException ex) {
	    throw new KLMException(ex);
	}
	return keys;
    }
    
/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			// Creates a device group master key entry and returns what the entity stored.
			return DeviceTypeEntity.getInstance().createNewDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			// Modifies an existing master key entry and returns the entity's result.
			return DeviceTypeEntity.getInstance().modifyDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	
	/**
     * @param klmDeviceTypeMasterKey
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			throws TklmDataStoreException {
		try {
			// Removes a master key entry and returns what the entity reports.
			return DeviceTypeEntity.getInstance().removeDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param uuid
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid) throws TklmDataStoreException {
		try {
			// Looks up a master key entry by UUID.
			return DeviceTypeEntity.getInstance().getDGMKEntry(uuid);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param dgId
     * @return
     * @throws TklmDataStoreException
     */
	public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int dgId) throws TklmDataStoreException {
		try {
			// Looks up the master key of a device group by the group's numeric ID.
			return DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(dgId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param dgId
     * @return
     * @throws TklmDataStoreException
     */
	public String getDGMKUUID(int dgId) throws TklmDataStoreException {
		try {
			// Returns only the master key UUID of the device group.
			return DeviceTypeEntity.getInstance().getDGMKUUID(dgId);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public void reloadDGMKCache() throws TklmDataStoreException {
		try {
			// Reloads the entity's master key cache, wrapping any KLMException.
			DeviceTypeEntity.getInstance().reloadDGMKCache();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}

	}

	public void clearDGMKCache() {
		// No checked failure and no rollback handling on this path.
		DeviceTypeEntity.getInstance().clearDGMKCache();
	}

	/**
     * @return
     * @throws TklmDataStoreException
     */
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation() throws TklmDataStoreException {
		try {
			// Returns the master key entries that the entity reports as due for rotation.
			return DeviceTypeEntity.getInstance().getDGMKDueForRotation();
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
     * @param devicetypeId
     * @param cipher
     * @param provider
     * @throws TklmDataStoreException
     */
	public void reencryptKeysForDeviceGroup(int devicetypeId, Cipher cipher,
		String provider) throws TklmDataStoreException {
		try {
		    // The supplied Cipher and provider name go to the entity unchanged; failures are
		    // wrapped without marking rollback.
		    DeviceTypeEntity.getInstance().reencryptKeysForDeviceGroup(
		    		devicetypeId, cipher, provider);
		} catch (KLMException e) {
		    throw new TklmDataStoreException(e);
		}
	
	}
	
	/**
	 * @param attrType
	 * @param attrvalue
	 * @return
	 * @throws TklmDataStoreException
	 */
	public int getDeviceTypeIdByAttribute(String attrType, String attrvalue) throws TklmDataStoreException {
		
		try {
			// Returns the single device type ID that searchByAttributeNameAndValue finds for the
			// pair.
			return DeviceTypeEntity.getInstance().searchByAttributeNameAndValue(attrType, attrvalue);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * @param arrKeyEncoded
	 * @param uuid
	 * @return decrypted byte array
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid) throws TklmDataStoreException {
		final String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		// A null UUID returns null without any decryption attempt.
		if(uuid != null) {
			KeyStoreRelation ksr = new KeyStoreRelation();
			// The key's store relations decide the device group; a null result sends the bytes to
			// the default EncryptionManager path.
			TklmKeyStoreRelation[] relation = ksr.lookupKeyId(uuid);
			if (relation == null) {
				return getDecryptedKey(arrKeyEncoded);
			} else {
				
				// Only the first relation in the array is consulted for the device type.
				int deviceType = relation[0].getDeviceType();
				DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
				Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
				// With the master key enabled, decryption is tried with the current key, then the
				// previous key, and finally the default manager; a key written under the group's
				// old master key, for example, fails the first attempt and succeeds on the second.
				if (isDGMKEnabled)
				{
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
					try
					{
						// A null master key entry makes getDec_dgmkCipher throw inside this try,
						// so it is handled like a failed decryption and falls through to the old
						// key.
						return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
					}
					catch (Exception dec)
					{
						debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
						// the current key failed, so try the previous device group master key
						klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
						if(klmDeviceTypeMasterKey != null) {
							try
							{
								return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
							}
							catch (Exception e)
							{
								debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
							}						
						}
					}
					
					// Reached when both master key attempts fail or no old key exists; an
					// EncryptionManager failure here surfaces as TklmDataStoreException.
					return (getDecryptedKey(arrKeyEncoded));
				}
				else if (devicetypeInsatance.isDGMKPending(deviceType))
				{	
					// A pending group tries its current master key and falls back to the default
					// manager on failure; if no master key entry exists, control leaves these
					// branches and the method returns null.
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
					if(klmDeviceTypeMasterKey != null){
						try
						{
							return(EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getDec_dgmkCipher()));
						}
						catch (Exception dec)
						{
							debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
							return (getDecryptedKey(arrKeyEncoded));
						}
					}
				}
				else
				{	
					// Groups with no master key state use the default manager.
					return (getDecryptedKey(arrKeyEncoded));
				}
			}
		}
		return null;

	}
	
	/**
	 * @param arrKeyEncoded
	 * @return decrypted byte array
	 * @throws TklmDataStoreException
	 */
	private byte[] getDecryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		final String methodName = "getDecryptedKey(byte[])";
		// Null input returns null; EncryptionManager failures are logged and wrapped in
		// TklmDataStoreException.
		if (arrKeyEncoded != null) {
			try {
				return EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			}
		}
		return null;
		
	}

	public void reencryptCertsForDeviceGroup(int deviceGroup,
			Cipher klmDeviceGroup, String provider)	throws TklmDataStoreException {
		try
		{
			// Certificate counterpart of reencryptKeysForDeviceGroup; failures are wrapped without
			// marking rollback.
			DeviceTypeEntity.getInstance().reencryptCertsForDeviceGroup(
		    		deviceGroup, klmDeviceGroup, provider); 
		}
		catch (KLMException e)
		{
			throw new TklmDataStoreException(e);
		}
	}
	
 
	public void updateObjectsOwnerValue(String systemName, String classlist)
    		throws TklmDataStoreException {
    	try {
			// Applies the same owner change to keys, certificates, opaque objects, secret data and
			// templates in that order; a failure in one stops the later ones and marks the shared
			// transaction rollback-only.
			KeyMetaDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			CertificateMetaDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipOpaqueObjectEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipSecretDataEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
			KmipTemplateEntity.getInstance().updateObjectsOwnerValue(systemName, classlist);
    	} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
	    }
	}

	public Collection<KLMCertificate> searchCertificatesByDeviceTypeAndAliasPrefix(
			int deviceType, String vaultUUID, String aliasPrefix)
			throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
			// Uses CertificateMetaDataSearch rather than CertificateMetaDataEntity; deviceType,
			// vaultUUID and aliasPrefix pass through unchanged.
			CertificateMetaDataSearch certMetaDataSearch = CertificateMetaDataSearch
					.getInstance();			
			result = certMetaDataSearch
					.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, vaultUUID, aliasPrefix);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}


    /**
     * This method adds/updates the device type attributes for the deviceTypeId passed.
     * 
     * @param deviceTypeId Integer, indicating the id of the device type.
     * @param attributes Properties indicating the attributes(name/value) pair to be added.
     * @throws TklmDataStoreException
     */
    public void updateDeviceTypeAttributes(int deviceTypeId, Properties attributes) throws TklmDataStoreException {
        try {
            // Any Exception, including a ClassCastException from a non-String key or a
            // NullPointerException from null attributes, marks rollback and is wrapped.
            Set<Object> keys = attributes.keySet();
            Iterator<Object> itr = keys.iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                // Each property becomes its own addDeviceTypeAttribute call, so two properties
                // make two calls; iteration order follows the Properties key set.
                DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, key,
                        attributes.getProperty(key));
            }
        } catch (Exception e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method removes the given List of attributes from the device type attributes
     * corresponding to the given deviceTypeId.
     * 
     * @param deviceTypeId Integer, indicating the id of the device type.
     * @param attributes List<String> indicating the List of attributes to be removed.
     * @throws TklmDataStoreException
     */
    public void removeDeviceTypeAttributes(int deviceTypeId, List<String> attributes) throws TklmDataStoreException {
        try {
            // A null list or any failure while removing marks rollback and is wrapped; attributes
            // are removed one call per name.
            Iterator<String> itr = attributes.iterator();
            while (itr.hasNext()) {
                DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, itr.next());
            }
        } catch (Exception e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method creates new MKM entries
     * 
     * @param kmtMasterKeyMgmt
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        try {
            // Creates the master key management entry and returns what the entity stored.
            return MasterKeyMgmtEntity.getInstance().createNewMKMEntry(kmtMasterKeyMgmt);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method updates the MKM entry
     * 
     * @param kmtMasterKeyMgmt
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        // No try here, so failures pass through unwrapped and without a rollback mark.
        return MasterKeyMgmtEntity.getInstance().updateMKMEntry(kmtMasterKeyMgmt);
    }

    /**
     * This method retrieves the MKM entry
     * 
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException {
        try {
            // Returns the current master key management entry.
            return MasterKeyMgmtEntity.getInstance().searchMKMEntry();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * The method retrieves the DB MKM entry based on the serial number
     * 
     * @param srNO
     * @return KMTMasterKeyMgmt
     * @throws TklmDataStoreException
     */
    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int srNO) throws TklmDataStoreException {
        try {
            // Looks up the master key management entry by serial number.
            return MasterKeyMgmtEntity.getInstance().searchMKMEntryWithSRNO(srNO);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method retrieves all the DEVICEGROUP UUIDs and MasterKeyMaterials.
     */
    public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
        try {
            // Wrapped without a rollback mark; updateDeviceGroupMasterKeyMaterial below writes
            // material back by device group UUID.
            return DeviceTypeEntity.getInstance().getAllWithDeviceGroupMasterKeyMaterial();
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method updates the master key material of the given device group.
     */
    public void updateDeviceGroupMasterKeyMaterial(String deviceGroupUUID, byte[] keyMaterial)
            throws TklmDataStoreException {
        try {
            // Writes the master key material of one device group, wrapping any KLMException
            // without a rollback mark.
            DeviceTypeEntity.getInstance().updateDeviceGroupMasterKeyMaterial(deviceGroupUUID, keyMaterial);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    /**
     * This method retrieves all the device ids that has the given attribute value pair
     * 
     * @param attributeName
     * @param attributeValue
     * @return the matching device type ids
     * @throws TklmDataStoreException
     */
    public Integer[] getDeviceTypeIdsByAttribute(String attributeName, String attributeValue)
            throws TklmDataStoreException {
        try {
            // Returns every device type ID that has the given attribute name and value.
            return DeviceTypeEntity.getInstance().searchDevicesForAttributes(attributeName, attributeValue);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateClientObjectsOwnerValue(String newThumbString, List<String> existingKeysList)
            throws TklmDataStoreException {
        try {
            // Forwards the new thumb string and the list of existing keys to
            // KeyMetaDataEntity.updateClientObjectsOwnerValue.
            KeyMetaDataEntity.getInstance().updateClientObjectsOwnerValue(newThumbString, existingKeysList);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public TklmCertStoreRelation[] getCertAliasbyCertId(String certUUID) throws TklmDataStoreException {
        // Returns the certificate store relations of one certificate UUID, with no rollback
        // handling.
        return CertStoreRelation.getInstance().lookupByCertId(certUUID);
    }

    public KLMKey getKeyMaterialByUUID(String uuID, ObjectType.ObjectTypes keyType)
            throws TklmDataStoreException {
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
        KLMKey keyobj = null;
        try {
            // keyType selects the object type for the UUID lookup.
            keyobj = keyEntity.getKeyMaterialByUUID(uuID, keyType);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return keyobj;
    }

    public Map<String, KLMClientPolicy> getAllPolicies() throws TklmDataStoreException {
        Map<String, KLMClientPolicy> map = null;
        ClientPolicyEntity appPolicyEntity = ClientPolicyEntity.getInstance();
        try {
            // Returns the map of client policies from ClientPolicyEntity.lookupAll.
            map = appPolicyEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return map;

    }

    public KLMClientPolicyAccess[] getPolicyAccessByEntity(String typeOfEntity) throws TklmDataStoreException {

        KLMClientPolicyAccess[] clientpolicyAccess = null;
        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            // Returns the policy access entries for one entity type.
            clientpolicyAccess = accessEntity.lookupByTypeofEntity(typeOfEntity);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return clientpolicyAccess;
    }

    public Collection<KLMClientPolicyAccess> getPolicyAccess() throws TklmDataStoreException {

        Collection<KLMClientPolicyAccess> clientPolicies = null;
        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            // Returns every policy access entry.
            clientPolicies = accessEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return clientPolicies;
    }

    public Collection<KLMClientUser> lookupClientByUser(String userId) throws TklmDataStoreException {
        Collection<KLMClientUser> users = null;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();

        try {
            // Returns the client-user records for one user ID.
            users = userEntity.lookupByUserId(userId);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return users;
    }

    public Collection<KLMClientUser> lookupUserByClient(String applicationId) throws TklmDataStoreException {
        Collection<KLMClientUser> users = null;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();

        try {
            // Returns the client-user records for one client.
            users = userEntity.lookupByClient(applicationId);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return users;
    }

    public void renameDeviceType(String oldName, String newName) throws TklmDataStoreException {
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KeyGroupEntity keyGroupEntity = KeyGroupEntity.getInstance();
        try {
            // The device type and the key group sharing its old name are renamed in that order; a
            // failure in either marks the transaction rollback-only, so a key group failure also
            // affects the device type rename already made in it.
            deviceTypeEntity.renameDeviceType(oldName, newName);
            keyGroupEntity.updateName(oldName, newName);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public KLMClientUser addUserToClient(KLMClientUser user) throws TklmDataStoreException {

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Returns the entity's result in place of the argument.
            user = userEntity.create(user);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return user;
    }

    public int deleteClientUserData(String client) throws TklmDataStoreException {
        int row = 0;
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Returns the number of rows the entity reports deleted for the client.
            row = userEntity.delete(client);

        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return row;
    }

    /*
     * This method returns whether KMS is connected to readOnly or not
     */
    public boolean isDBReadonly() throws TklmDataStoreException {
        final String methodName = "isDBReadonly()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // Asks the ConnectionFactory singleton whether its connection is to a read-only database
        // and logs the answer.
        boolean isReadOnly = ConnectionFactory.getInstance().isConnectedToReadonlyDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isReadOnly : " + isReadOnly);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isReadOnly;
    }

    public Map<String, byte[]> getAllKeysWithKeyMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Per-device-type form of getAllKeysWithKeyMaterial.
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial(deviceTypeId);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Per-device-type form of getAllCertsWithCertMaterial.
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial(deviceTypeId);
    }

    public String archiveDevAuditTable() throws TklmDataStoreException {
        String methodName = "archiveDevAuditTable(dbName, backupFilePath)";
        DBBackup db2Backup = DBBackup.getInstance();
        String archivedFileName = null;
        try {
            // Passes false to createArchiveForKMTDevAudit and returns the archive file name it
            // reports.
            archivedFileName = db2Backup.createArchiveForKMTDevAudit(false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return archivedFileName;
    }

    public void purgeDevAuditTable() throws TklmDataStoreException {
        String methodName = "purgeDevAuditTable(backupFilePath)";

        debug.entry("klmstoreapi", CLASS_NAME, methodName);

        Statement stmt = null;

        try {
            stmt = Utils.createStatement();
            // Removes every row of KMT_DEVAUDIT in one statement; any failure, including from
            // createStatement, is logged and wrapped without a rollback mark.
            stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT IMMEDIATE");
            debug.trace("klmstoreapi", CLASS_NAME, methodName, "Successfully truncated DevAudit Table");
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public KLMKey searchKeys(String keysUUID) throws TklmDataStoreException {
        KLMKey result = null;
        try {
            // Returns one key, looked up by UUID without its multi-value attributes.
            result = KeyMetaDataEntity.getInstance().lookupWithoutMultiValueAttributes(keysUUID);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return result;
    }

    public void commitChangeSet(ChangeSetContext changeSetContext) throws TklmDataStoreException {
        String methodName = "commitChangeSet(changeSetContext)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        try {
            KLMChangeSet changeSet = new KLMChangeSet();
            // The context's name fills both the referenced table name and the change set name.
            changeSet.setReferencedTableName(changeSetContext.getName());
            // Object type is stored as the enum constant's name and operation type as its ordinal,
            // so reordering that enum would change what stored ordinals mean.
            changeSet.setObjectType(changeSetContext.getObjectType().name());

            changeSet.setName(changeSetContext.getName());
            changeSet.setOperationType(changeSetContext.getOperationType().ordinal());

            final JSONObject jsonObj = changeSetContext.getJSONObject();

            // Without a JSON object the change set has no object map or referenced UUID; with one,
            // its text is stored as bytes in the platform default charset and its uuid field, if
            // any, becomes the referenced UUID.
            if (jsonObj != null) {
                changeSet.setReferencedObjectMap(changeSetContext.getJSONObject().toString().getBytes());
                changeSet.setReferencedUUID((String) jsonObj.get("uuid"));
            }
            // Any failure, including a null object or operation type in the context, is logged and
            // wrapped; rollback is not marked here.
            ChangeSetEntity.getInstance().createChangeSetEntity(changeSet);
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, methodName, e.getMessage());
            throw new TklmDataStoreException(e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    public DeleteConflicts getDeleteImportConflicts(JSONArray reqBody) throws TklmDataStoreException {
        DBExportImport dbexport = DBExportImport.getInstance();
        DeleteConflicts dc = null;
        try {
            // Any KLMException from the conflict check marks rollback and is wrapped.
            dc = dbexport.getDeleteImportConflicts(reqBody);
        } catch (KLMException tdse) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(tdse);
        }

        return dc;
    }

    public List<TrustoreEntry> getAllTrustoreEntities() throws TklmDataStoreException {
        try {
            // Returns every agent trust store entry.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustoreEntities();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException {
        try {
            // Returns the latest trust store entries for an instance, as the entity selects them.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getLatestTrustoreEntitiesForAnInstance();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public void deleteKeyMetabyUUID(KLMKey theKey, String principal, boolean mustExist) throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // principal and mustExist pass to deleteByUUID together with the whole key object, not
            // just its UUID.
            keyMetaDataEntity.deleteByUUID(theKey, principal, mustExist);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }
}
