/*
 * Exposes the key manager's persistent store to callers through one EJB session bean. Nearly every
 * public method gets a singleton entity, search or helper object through its getInstance() method,
 * passes the arguments on unchanged and returns the result as it is. The common failure rule works
 * like this: a TklmDataStoreException marks the container transaction rollback-only through the
 * context that setSessionContext stored, and is then rethrown. Other KLMException failures are
 * usually wrapped in a TklmDataStoreException, some of them with rollback marking and some
 * without. Backup and restore calls clear the static ConnectionFactory.restrictAccess flag and set
 * it back in a finally block. Machine and device link methods first resolve a machine UUID from a
 * machine ID or text. getKeyMaterial runs paged SQL itself and decrypts each key through a chain
 * of fallbacks.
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
import com.ibm.tklm.server.db.dao.SKLMInstanceEntity;
import com.ibm.tklm.server.db.vobjects.ConflictChange;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;
import java.sql.Timestamp;
import javax.crypto.spec.SecretKeySpec;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceDetailsStatus;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstanceStatus;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.cs.ChangeSetRecordHolder;
import com.ibm.tklm.common.vobjects.cs.Record;
import com.ibm.tklm.server.db.dao.ChangeSetEntity;
import com.ibm.tklm.server.db.dao.KMTMultiMasterAgentTrustoreEntity;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceEntity;
import com.ibm.tklm.server.db.dao.MultiMasterInstanceStatusEntity;
import com.ibm.tklm.server.db.daokmip.KmipOpaqueObjectEntity;
import com.ibm.tklm.server.db.daokmip.KmipSecretDataEntity;
import com.ibm.tklm.server.db.daokmip.KmipTemplateEntity;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;
import javax.crypto.Cipher;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMAppRole;
import com.ibm.tklm.common.vobjects.KLMAppUserDetails;
import com.ibm.tklm.common.vobjects.KLMClientPolicy;
import com.ibm.tklm.common.vobjects.KLMClientPolicyAccess;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMNameDescription;
import com.ibm.tklm.common.vobjects.KMTMasterKeyMgmt;
import com.ibm.tklm.common.vobjects.cs.DeleteConflicts;
import com.ibm.tklm.server.db.dao.AppRoleEntity;
import com.ibm.tklm.server.db.dao.AppRoleMember;
import com.ibm.tklm.server.db.dao.AppUserGroupEntity;
import com.ibm.tklm.server.db.dao.AppUserGroupMember;
import com.ibm.tklm.server.db.dao.ClientPolicyAccessEntity;
import com.ibm.tklm.server.db.dao.ClientPolicyEntity;
import com.ibm.tklm.server.db.dao.ClientUsersEntity;
import com.ibm.tklm.server.db.dao.MasterKeyMgmtEntity;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.wsspi.security.registry.RegistryHelper;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import com.ibm.tklm.common.vobjects.KLMAppRoleDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroup;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupDetails;
import com.ibm.tklm.common.vobjects.KLMAppUserGroupProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserProfile;
import com.ibm.tklm.common.vobjects.KLMAppUserRoleDetails;
import java.util.Arrays;

public class DataStoreBean implements SessionBean {

	/**
	 * Source label passed to every debug entry, exit and trace call in this bean. It is read from
	 * the runtime class, so an instance of a subclass would report the subclass name, not
	 * DataStoreBean.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Debug facility obtained once for each bean instance. Calls pass a component tag
	 * ("klmstoreapi" or "klmapi"), the class name and a method label, so trace output can be
	 * filtered by component.
	 */
	private KMSDebug debug = KMSDebug.getDebug();

	private static final long serialVersionUID = -5210773340843262141L;

	private static final String KEY_TYPE_IDENTIFER_SYMMETRIC = "SYMMETRIC";

	/**
	 * Context the container supplies through setSessionContext. Every catch block that calls
	 * setRollbackOnly depends on it, so it must be set before any business method fails. It stays
	 * null until the container makes that call.
	 */
	private SessionContext mySessionCtx;

	public void addGroupMembers(Collection<String> entityIds, String groupId,
			int memberType) throws TklmDataStoreException {
		// Member IDs, group ID and member type go to GroupEntity.addMembers as given. A failure
		// during the add marks the whole container transaction for rollback, so members already
		// inserted by this call are not committed.
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.addMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			// setRollbackOnly only flags the transaction and does not throw, so the original
			// exception is rethrown next and the caller still sees the store error. The same
			// two-step pattern recurs throughout the bean.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public String backup(String backupDirectory, String backupFileName)
			throws TklmDataStoreException {
		// Full database backup through DBBackup. The method returns the string
		// DBBackup.backupDatabase produces. The literal arguments false, null and the empty string
		// pass to the helper unchanged.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			return db2Backup.backupDatabase(backupDirectory, backupFileName,
					false, null, "");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public String incrementalBackup(String backupDirectory,
			String backupFileName, Date incrementFromTime)
			throws TklmDataStoreException {
		// Same backup call as the full variant with two more arguments, true and
		// incrementFromTime, which select the backupDatabase overload that takes a starting time.
		// The time passes through as given, including null.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			return db2Backup.backupDatabase(backupDirectory, backupFileName,
					false, null, "", true, incrementFromTime);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public KLMBackupDatabaseItem backup(String backupDirectory)
			throws TklmDataStoreException {
		KLMBackupDatabaseItem backDbItem = null;
		// Backup through the Db2Backup helper instead of DBBackup, returning the item that helper
		// builds. Only the store exception is handled, because the method's throws clause admits
		// no other checked exception from that call.
		Db2Backup db2Backup = Db2Backup.getInstance();

		try {
			backDbItem = db2Backup.backup(backupDirectory);
			return backDbItem;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KeyGroupDBManifestInfo exportDeviceBasedKeyGroup(
			String exportRootDir, String exportFileName, String keyGroupId,
			Key exportKey) throws TklmDataStoreException, KLMException {

		// Exports the keys of one device type. keyGroupId must be the device type ID in decimal: a
		// non-numeric string makes Integer.parseInt throw NumberFormatException, which is not
		// caught here and reaches the caller unwrapped.
		DBExportImport dbexport = DBExportImport.getInstance();
		DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();

		try {
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
			int deviceId = Integer.parseInt(keyGroupId);
			KLMDeviceType devType = deviceTypeEntity.lookup(deviceId);

			// A DGMK is looked up only for device types with DGMK enabled. For other types
			// klmDeviceTypeMasterKey stays null and the export receives null for it.
			if (deviceTypeEntity.isDGMKEnabled(deviceId)) {
				if (deviceTypeEntity.isDGMKPending(deviceId)) {
					// Refusal while isDGMKPending reports true. This new KLMException is not a
					// TklmDataStoreException, so it falls to the second catch below and reaches
					// the caller wrapped, with no rollback marking.
					throw new KLMException("CTGKM3343E");
				}
				// keyGroupId is parsed again here. It is the same string as above, so the lookup
				// uses the same ID that isDGMKEnabled checked.
				klmDeviceTypeMasterKey = deviceTypeEntity
						.getDGMKByDeviceTypeId(Integer.parseInt(keyGroupId));
			}
			return dbexport.exportDeviceBasedKeyGroup(exportRootDir,
					exportFileName, devType, exportKey, klmDeviceTypeMasterKey);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public void deleteDataFromTables(String restoreDir, String restoreFile,
			Connection conn) throws TklmDataStoreException {
		// Clears tables for a restore over a connection that the caller supplies and passes
		// through to DBBackup, instead of one this bean opens.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// restrictAccess is a static flag on ConnectionFactory. Clearing it affects every
			// connection user in the process until it is set back to true once the delete
			// finishes.
			ConnectionFactory.restrictAccess = false;
			db2Backup.deleteDataFromTables(restoreDir, restoreFile, false, conn);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			// Runs whether the delete succeeds or fails, so an exception cannot leave
			// restrictAccess false after this method returns.
			ConnectionFactory.restrictAccess = true;
		}
	}

	public void deleteDataFromTables(String restoreDir, String restoreFile,
			String klmVersion) throws TklmDataStoreException {

		try {
			// Cleared before the reflective load, so even a class-loading failure goes through the
			// finally block that sets the flag back to true.
			ConnectionFactory.restrictAccess = false;

			// The helper is loaded by class name through getInstance(String) and cast to
			// IDBBackupV2V, so this bean needs no compile-time reference to that class. A missing
			// class or a failing getInstance call arrives as a KLMException and is wrapped below.
			// A class that does not implement the interface throws ClassCastException instead.
			IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");

			// The klmVersion string and the fixed false flag pass to the versioned helper
			// unchanged. The helper's own overload chooses what to do for that version.
			db2backupInterface.deleteDataFromTables(restoreDir, restoreFile,
					klmVersion, false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion) throws TklmDataStoreException {

		try {
			ConnectionFactory.restrictAccess = false;
			// Same reflective load as the versioned delete above. restrictAccess stays false until
			// the finally block runs, whatever the outcome of the restore.
			IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");

			db2backupInterface.restoreDatabase(restoreDir, restoreFile,
					klmVersion, false);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	// Loads the provider class by name and calls its static getInstance()
	private static Object getInstance(String providerClass)
			throws KLMException {
		Class classObj = null;

		try {
			classObj = Class.forName(providerClass);
		} catch (ClassNotFoundException ex) {
			// initCause returns Throwable, so the result is cast back to KLMException before it is
			// thrown. The ClassNotFoundException stays reachable as the cause for diagnosis.
			throw (KLMException) new KLMException().initCause(ex);
		}

		Object obj = null;
		try {
			// getMethod finds only a public getInstance method with no parameters. invoke with a
			// null receiver works only when that method is static; otherwise invoke throws, and
			// the catch below wraps the failure like any other.
			Method method = classObj.getMethod("getInstance");
			// A null argument array is accepted for a method with no parameters and is treated
			// like an empty one.
			obj = method.invoke(null, (Object[]) null);
		} catch (Exception ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}
		return obj;
	}

	public void restore(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		// Full restore from the named backup file through DBBackup, with restrictAccess cleared
		// only for the duration of the call.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreDatabase(restoreDir, restoreFile, false, null, "");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	public void restoreIncrementalBackup(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		// Restore of an incremental backup file. The flag handling and failure rules match restore
		// above.
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreIncrementalDatabaseBackup(restoreDir, restoreFile,
					false, null, "");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			ConnectionFactory.restrictAccess = true;
		}
	}

	public String getLastKeyAlias(String keyAliasPattern)
			throws TklmDataStoreException {
		// Returns the alias KeyMetaDataEntity reports as last for the pattern, or null if it gives
		// null. Matching rules and what counts as last belong to that entity.
		KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
		String lastKeyAlias = null;

		try {
			lastKeyAlias = kmde.getLastKeyAlias(keyAliasPattern);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return lastKeyAlias;
	}

	public String createDeviceMeta(KLMDevice device)
			throws TklmDataStoreException {
		try {
			// Creates the device metadata record from the given object.
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			deviceMetaDataEntity.create(device);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The UUID is read from the same object after create returns, so any UUID that create sets
		// on it is included. A null device skips the read and returns null.
		if (device != null) {
			return device.getDeviceUuid();
		}
		return null;
	}

	public String createGroup(KLMGroup group) throws TklmDataStoreException {
		try {
			// Creates the group record. The UUID is then read from the passed object, as in
			// createDeviceMeta.
			GroupEntity ge = GroupEntity.getInstance();
			ge.create(group);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		if (group != null) {
			return group.getUuid();
		}
		return null;
	}

	public String createKeyStoreMeta(KLMKeyStore klmKeyStore)
			throws TklmDataStoreException {
		try {
			// Creates the key store record. The key store UUID is then read from the passed
			// object, and null is returned for a null argument.
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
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

	public String createTemplateMeta(KLMTemplate klmTemplate)
			throws TklmDataStoreException {
		try {
			// Unlike the other create methods, the template entity's own return value is passed
			// back directly, not read from the argument.
			return TemplateMetaDataEntity.getInstance().create(klmTemplate);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteCertificateMeta(String uuid)
			throws TklmDataStoreException {
		try {
			// Deletes one certificate's metadata by UUID.
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			certMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteCertificateMeta(String certAlias, String keyStoreName,
			boolean isDeviceCheckRequired) throws TklmDataStoreException {
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			// Delete by alias and key store name. The isDeviceCheckRequired flag passes to the
			// entity unchanged, and its effect is decided there.
			certMetaDataEntity.delete(certAlias, keyStoreName,
					isDeviceCheckRequired);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateAliasForCertificate(String certUUID, String aliasToSet)
			throws TklmDataStoreException {
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			// Renames the alias of the certificate with the given UUID in a single entity call.
			certMetaDataEntity.updateAliasOfCertificateForCertUUID(certUUID,
					aliasToSet);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteDevice(String uuid) throws TklmDataStoreException {
		try {
			// Deletes the device metadata record with the given UUID.
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			deviceMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public Collection<Object> deleteGroup(String uuid)
			throws TklmDataStoreException {
		Collection<Object> members = null;
		try {
			GroupEntity groupEntity = GroupEntity.getInstance();
			// Returns the collection that GroupEntity.delete gives back for the deleted group, or
			// null when it returns null.
			members = groupEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	public void deleteKeyMeta(String uuid) throws TklmDataStoreException {
		try {
			// Deletes the key metadata by UUID with the entity's default delete.
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			keyMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteKeyMeta(String uuid, boolean soft)
			throws TklmDataStoreException {
		try {
			// The soft flag passes through unchanged, selecting the entity's two-argument delete.
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			keyMetaDataEntity.delete(uuid, soft);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteKeyMeta(String keyAlias, String keyStoreName,
			boolean isDeviceCheckRequired) throws TklmDataStoreException {
		try {
			// Delete by alias within a named key store. isDeviceCheckRequired passes through
			// unchanged, as for certificates.
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			keyMetaDataEntity.delete(keyAlias, keyStoreName,
					isDeviceCheckRequired);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
			// Deletes the key store metadata by name, not UUID.
			keyStoreMetaDataEntity.delete(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * The bean keeps only the context, the debug handle and its class name, so activation,
	 * passivation and removal have nothing to release or restore.
	 */
	public void ejbActivate() {
	}

	/**
	 * Declares TklmDataStoreException but does no work, so creating an instance cannot fail here.
	 */
	public void ejbCreate() throws CreateException, TklmDataStoreException {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public KLMKeyStore getKeyStoreMeta(String keyStoreName)
			throws TklmDataStoreException {
		KLMKeyStore klmKeyStore = null;
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
			// Looks the key store up by name through searchByName, while lookupKeyStore below
			// looks one up by ID.
			klmKeyStore = keyStoreMetaDataEntity.searchByName(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	public SessionContext getSessionContext() {
		// Returns the context the container set, or null before setSessionContext runs.
		return mySessionCtx;
	}

	public KLMCertificate lookupCertificateByAlias(String certAlias,
			String keyStoreName) throws TklmDataStoreException {
		KLMCertificate klmCert = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			// Certificate lookup by alias within a named key store, returned as the entity gives
			// it, possibly null.
			klmCert = certMetaDataEntity.lookupCertificateByAlias(certAlias,
					keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmCert;
	}

	// Lookup by Cert Alias and DeviceType
	public KLMCertificate lookupCertificateByAliasAndDeviceTypeId(
			String certAlias, int deviceTypeId) throws TklmDataStoreException {
		KLMCertificate klmCert = null;
		try {

			// Same alias lookup, scoped by numeric device type ID instead of key store name.
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			klmCert = certMetaDataEntity.lookupCertificateByAliasAndDeviceType(
					certAlias, deviceTypeId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmCert;
	}

	public KLMCertificate lookupCertificateByUUID(String certUUID,
			String keyStoreName) throws TklmDataStoreException {
		KLMCertificate klmCert = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			// The lookup goes by certificate UUID alone through CertificateMetaDataEntity.lookup.
			klmCert = certMetaDataEntity.lookup(certUUID);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmCert;
	}

	public KLMDevice lookupDevice(String deviceId, boolean includePending)
			throws TklmDataStoreException {
		KLMDevice klmDevice = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			// includePending passes through unchanged, so the entity decides whether pending
			// devices are returned.
			klmDevice = deviceMetaDataEntity.lookup(deviceId, includePending);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmDevice;
	}

	public KLMDevice lookupDeviceByAlias1(String aliasOne,
			boolean includePending) throws TklmDataStoreException {
		KLMDevice klmDevice = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			// Lookup by the device's first alias field. includePending behaves as in lookupDevice.
			klmDevice = deviceMetaDataEntity.lookupByAliasOne(aliasOne, includePending);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmDevice;
	}

	public List<KLMDevice> lookupDeviceByWWN(String wwn)
			throws TklmDataStoreException {
		List<KLMDevice> klmDevices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			// Returns a list because the entity's WWN lookup yields a list of devices. Zero, one
			// or more matches come back as the entity returns them.
			klmDevices = deviceMetaDataEntity.lookupByWWN(wwn);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmDevices;
	}

	public KLMKey[] lookupKeyByAlias(String keyAlias, String keyStoreName)
			throws TklmDataStoreException {
		KLMKey[] klmKey = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			// Alias lookup inside one key store that returns an array, as the entity produces it.
			klmKey = keyMetaDataEntity.lookupKeyByAlias(keyAlias, keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKey;
	}

	public KLMKeyStore lookupKeyStore(String keyStoreId)
			throws TklmDataStoreException {
		KLMKeyStore klmKeyStore = null;
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
			// Key store lookup by ID. The by-name variant is getKeyStoreMeta above.
			klmKeyStore = keyStoreMetaDataEntity.lookup(keyStoreId);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeyStore;
	}

	public void removeGroupMembers(Collection<String> entityIds, String groupId,
			int memberType) throws TklmDataStoreException {
		try {
			GroupEntity ge = GroupEntity.getInstance();
			// Removes the given member IDs of the given member type from the group. Rollback
			// marking covers any partial removal.
			ge.deleteMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KLMKeyStore[] searchAllKeyStoreMeta() throws TklmDataStoreException {
		KLMKeyStore[] klmKeyStore = null;
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
			// Returns every key store record as an array, in the order the entity returns them.
			klmKeyStore = keyStoreMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return klmKeyStore;
	}

	public Collection<KLMDevice> searchAllDevices()
			throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			// Unfiltered list of all device metadata records.
			devices = deviceMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

    
    /**
     * 
     * @param searchTemplate
     * @return
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate)        
        throws TklmDataStoreException
    {
    	Collection<KLMDevice> result = null;
    	try {
            // Passes to the two-argument overload with no device type filter. That overload marks
            // the transaction rollback-only before rethrowing, so this catch marks it again, which
            // has no further effect.
            result = searchDevicesMeta(searchTemplate, null);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
		return result;
	}

	public KLMCertificate[] searchCertChainMeta(KLMKey privateKey)
        throws TklmDataStoreException
    {
        // A null key becomes a null UUID, which the String overload answers with an empty array
        // instead of an exception.
        return searchCertChainMeta(privateKey == null ? null : privateKey.getUUID());
    }

	/**
	 * The certificates of the private key with the given UUID, found through its links; an empty
	 * array when there is none.
	 */
	public KLMCertificate[] searchCertChainMeta(String privateKeyUUID)
        throws TklmDataStoreException
    {
        if (privateKeyUUID == null) {
            return new KLMCertificate[0];
        }
        try {
            // The lookup passes a null key store name. The array built from it holds zero or one
            // certificate, never more, however long the key's real chain is.
            KLMCertificate cert = CertificateMetaDataEntity.getInstance().lookupCertificateByPrivateKey(
                    privateKeyUUID, null);
            return cert == null ? new KLMCertificate[0] : new KLMCertificate[] { cert };
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

	public KLMCertificate searchCertificateMeta(String certificateAlias,
            KLMKeyStore keyStore)
        throws TklmDataStoreException
    {
        // A null key store becomes a null store name for the alias lookup, which leaves the
        // scoping to CertificateMetaDataEntity.
        return lookupCertificateByAlias(certificateAlias, keyStore == null ? null : keyStore.getKeyStoreName());
    }

	/**
	 * The certificates of the alias with their certificate material.
	 */
	public KLMCertificate[] searchCertificates(String certificateAlias)
        throws TklmDataStoreException
    {
        // Metadata search first, through the String overload. That overload returns an empty array
        // rather than null, so the loop below needs no null check.
        KLMCertificate[] certs = searchCertificatesMeta(certificateAlias);
        try {
            CertificateMetaDataEntity entity = CertificateMetaDataEntity.getInstance();
            for (KLMCertificate cert : certs) {
                // One material lookup for each certificate, by alias, so n matches cost n plus one
                // entity calls. Because the lookup takes only the alias, every certificate sharing
                // that alias receives the material this call returns for it.
                KLMCertificate withMaterial = entity.getCertificateMaterialByAlias(cert.getAlias());
                // A null material result leaves the certificate's existing material field as it
                // is, without error.
                if (withMaterial != null) {
                    cert.setCertificateMaterial(withMaterial.getCertificateMaterial());
                }
            }
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return certs;
    }

    /**
     * Retrieve a list of Certificate VOs from DPM based on the given Certificate
     * Template.
     * 
     * @param certificateTemplate
     *   A "template" Certificate.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A certificate 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     *    
     * @return
     *   A collection of Certificate objects.
     * 
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate)
        throws TklmDataStoreException
    {
		Collection<KLMCertificate> result = null;
		try {
		    // Passes to the overload that takes device type names, with null for no filter. The
		    // inner method has already marked rollback before this catch sees the exception.
		    result = searchCertificatesMeta(certificateTemplate, null);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
		return result;
    }
    
    /**
     * Retrieve a list of ClientCertificate VOs from DPM based on the given Certificate
     * Template.
     * 
     * @param clientCertTemplate
     *   A "template" Certificate.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A certificate 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     *   
     * @return
     *   A collection of ClientCertificate objects.
     * 
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate)
			throws TklmDataStoreException {

		Collection<KLMClientCertificate> result = null;
		try {
			// Same delegation for client certificates, with a null device type filter.
			result = searchClientCertificatesMeta(clientCertTemplate, null);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}



    public Collection<KLMClientCertificate> searchClientCertificatesMeta(
    		KLMClientCertificate clientCertTemplate, int offset, int count,
            String sortCol, Map<String, String> filters,
            boolean needCount, CountHolder cntHolder)
     throws TklmDataStoreException	{
		Collection<KLMClientCertificate> result = null;
		try {
			// Paged client certificate search with no device type filter. needCount and cntHolder
			// pass through unchanged, so any total lands in the holder the caller gave, not in the
			// return value.
			result = searchClientCertificatesMeta(clientCertTemplate, null,
					offset, count, sortCol, filters, needCount, cntHolder);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}
	


	/**
	 * The certificates of the alias, in any key store; an empty array when there is none.
	 */
	public KLMCertificate[] searchCertificatesMeta(String certificateAlias)
        throws TklmDataStoreException
    {
        // Only the alias is set on the template. Every other field keeps the value the no-argument
        // KLMCertificate constructor gave it, and the entity treats those values according to its
        // own matching rules.
        KLMCertificate template = new KLMCertificate();
        template.setAlias(certificateAlias);
        Collection<KLMCertificate> found = searchCertificatesMeta(template);
        // A null collection becomes an empty array. toArray with an array of the right size fills
        // it in the collection's iteration order.
        return found == null ? new KLMCertificate[0] : found.toArray(new KLMCertificate[found.size()]);
    }
    

    /**
     * Return a list of key objects for given key alias within a key store.  If
     * the keyAlias is given, the results are limited to the matching name.  The
     * keyStoreName and the keyName are not treated as patterns.
     * 
     * @param keyStoreName
     *   The name of the key store to search for key objects.
     * 
     * @param keyAlias
     *   The alias to filter the results.
     * 
     * @param keyState
     *    The state of key being searched in the keystore. (refer SecurityKeyLifeCycleState)
     *    Sometimes the value -1 is passed to indicate a wild card search 
     *    (any state of keys included in the result set).
     * @return
     *   A collection of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *   If an non-recoverable error occurs during this method.
     **/
	public Collection<KLMKey> searchKeysInKeyStore(String keyStoreName,
    		                                       String keyAlias,
    		                                       int keyState) throws TklmDataStoreException {
		Collection<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // keyState is a single int here. The overloads below accept arrays of states and types
            // instead.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmKeys;
    }

    /**
     * Return a list of key objects for given key alias within a key store.  If
     * the keyAlias is given, the results are limited to the matching name.  If it is
     * set to null, all key objects are included in the result set.  
     * 
     * @param keyStoreName
     *    The name of the key store to search for key objects.
     * 
     * @param keyAlias
     *    The alias to filter the results.
     * 
     * @param keyState
     *    The states of keys being searched in the keystore. (refer SecurityKeyLifeCycleState)
     *  
     * @param keyType
     *    The key types to filter the results.
     *    
     * @param numOfKeys 
     *    upper limit for the number of keys returned from the search. 
     * 
     * @return
     *    A list of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, 
                                   			 int[] keyState, String[] keyType, int numOfKeys) 
                                   			 	throws TklmDataStoreException {	
        List<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Passes no device type names and false as the last flag. The alias-pattern methods
            // further down set that flag to true, so here keyAlias is matched as given.
            klmKeys = keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, 
                    keyState, keyType, numOfKeys, null, false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmKeys;
    }
    

    /**
     * Returns a list of certificate objects based on keystore, cert_alias or
     * state.
     * 
     * @param keyStoreName Name of keystore
     * @param certAlias Name of the certificate
     * @param certState state of certificate (refer to SecurityCertLifeCycleState)
     * @return list of KLMCertificate objects
     * @throws TklmDataStoreException 
     */
	public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, 
            										        String certAlias, 
            										        int certState) throws TklmDataStoreException {
		Collection<KLMCertificate> result = null;
		try {
		    // Passes to the four-argument overload with a null device type filter. That overload
		    // also marks rollback on failure.
		    result = searchCertsInKeyStore(keyStoreName, certAlias, certState, null);
		} catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
		return result;
    }
    
    /**
     * Retrieve a list of KLMKeyMeta VOs from DPM based on the given KLMKeyMeta
     * Template.
     * 
     * @param keyTemplate
     *   A "template" KLMKeyMeta.  Attributes in this template represent
     *   attribute values to match.  Null attribute values in the template 
     *   should be ignored. One exception is that the state attribute must 
     *   always be provided in the tamplate and use for searching.  A KLMKeyMeta 
     *   attribute with a sentinel value of -1 indicates a wildcard search 
     *   (i.e., the state is not taken into account).
     * 
     * @return
     *   A collection of KLMKeyMeta objects.
     *   
     * @throws TklmDataStoreException
     *   If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate) throws TklmDataStoreException
    {
    	Collection<KLMKey> result = null;
    	try {
            // Template key search with no device type filter, through the two-argument overload.
            result = searchKeysMeta(keyTemplate, null);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	return result;
    }
    

	public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate,
            int offset,
            int count) 
    	throws TklmDataStoreException 
    {
    	Collection<KLMKey> result = null;
    	try {
            // Paged template search. offset and count pass through with a null device type filter.
            result = searchKeysMeta(keyTemplate, null, offset, count);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	
		return result;
    }
    
	public Collection<KLMKey> searchKeysMeta(final KLMKey keyTemplate,
                                            final String[] deviceTypeNames,
			                                final int offset,
			                                final int count) 
	throws TklmDataStoreException
	{
        Collection<KLMKey> klmKeys = null;
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Template, device type names and paging all go to the entity's four-argument
            // searchKeyByTemplate in one call.
            klmKeys = keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames,offset, count);
        } catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
        }
        return klmKeys;
    }
    

    
    /**
     * Retrieve a collection of KLMGroup VOs from DPM
     * based on the given KLMGroup template.
     * @param groupTemplate
     *    A "template" KLMGroup object.  Attributes in this template represent
     *    attribute values to match.
     *    
     * @param populateMembers
     *    This flag determines whether any members should be attached to the
     *    KLMGroup object(s).
     *        
     * @return
     *    A set of KLMGroup objects.
     *    
     * @throws TklmDataStoreException
     *    If an unrecoverable error occurs during this method.
     **/
	public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers)  
	    throws TklmDataStoreException
    {
        Collection<KLMGroup> klmGroup = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Passes a null device type filter. Group members are attached only when
            // populateMembers is true, as the entity decides.
            klmGroup = groupEntity.searchByTemplate(groupTemplate, populateMembers, null);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        return klmGroup;
    }
    
    /**
     * Return a list of key objects that belong to a group.
     * 
     * @param groupId
     *           The unique id of the group.
     *           
     * @param aliasPrefix
     *           An optional field to limit the resultset by key alias.
     *           
     * @param numOfKeys
     *           The maximum number of keys to return.
     *           
     * @return
     *    A list of KLMKey objects.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int numOfKeys)
                throws TklmDataStoreException {        
        List<KLMKey> members = null;
        try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            // Key listing by group with an optional alias prefix and a maximum count, all passed
            // through unchanged.
            members = kmde.searchKeysInGroup(groupId, aliasPrefix, numOfKeys);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        } 
        return members;      
    }
    
    public List<KLMKey> searchKeysInGroup(String groupId, String aliasPrefix, int offset,
    							int numOfKeys, boolean needCount, CountHolder cntHolder)
    			throws TklmDataStoreException {
    	
    	List<KLMKey> members = null;
    	try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            // Paged variant. offset and numOfKeys page the list, while needCount and cntHolder
            // pass through so the entity can report a total in the holder.
            members = kmde.searchKeysInGroup(groupId, aliasPrefix, offset, numOfKeys, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        } 
    	
        return members;   
    	
    }

    
    public Boolean isOneKeyInNonCompromisedState(String groupId, int numOfKeys)
            throws TklmDataStoreException {        
        // The FALSE start value is replaced by the entity's answer on success. On failure the
        // method throws, so the initial value is never what a failure returns.
        Boolean isOneKeyInNonCompromisedState = Boolean.FALSE;
        try {
            KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
            isOneKeyInNonCompromisedState = kmde.isOneKeyInNonCompromisedState(groupId, numOfKeys);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        return isOneKeyInNonCompromisedState;
    }
    
    /**
     * Return the members of a group.
     * 
     * @param groupId
     *           The unique id of the group.
     *           
     * @return
     *    A collection of member ids.
     * 
     * @throws TklmDataStoreException
     *    If an non-recoverable error occurs during this method.
     **/
    public Collection<String> findGroupMembers(String groupId) throws TklmDataStoreException {
        
        Collection<String> members = null;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Returns the member IDs that GroupEntity.findAllMembers finds for the group.
            members = groupEntity.findAllMembers(groupId);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
        
        return members;
    }
    
    public int getKeyCountInGroup(String groupId, String aliasPrefix) throws TklmDataStoreException {
        int count = 0;
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Counts the group's members through getMemberCountInGroup, passing only the group ID.
            count = groupEntity.getMemberCountInGroup(groupId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        
        return count;
    }

    
    /**
     * Retrieve a KLMGroup VO from DPM by its unique Id.
     * 
     * @param groupId
     *    The group uuid
     * @return
     *    An instance of KLMGroup.
     *    
     * @throws TklmDataStoreException
     *    If an unrecoverable error occurs during this method.
     **/
    public KLMGroup lookupGroup(String groupId) throws TklmDataStoreException
    {
    	KLMGroup group = null;
    	try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Single group lookup by UUID, returned as the entity gives it.
            group = groupEntity.lookup(groupId);
    	} catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	
    	return group;
    }

    
	public void updateGroup(String uuid, KLMGroup groupChanges)
	        throws TklmDataStoreException
    {
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // Applies the change object to the group with the given UUID in one entity call.
            ge.update(uuid, groupChanges);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }


	/**
	 * The templates of the name and type (either may be null to match all); an empty array when
	 * there is none.
	 */
	public KLMTemplate[] searchTemplateMeta(String parameterName, String parameterType) 
        throws TklmDataStoreException
    {
        try {
            // Returns the entity's array directly. Both parameters pass through as given,
            // including null.
            return TemplateMetaDataEntity.getInstance().search(parameterName, parameterType);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }

	public TklmTemplate searchTemplateMetaByName(String tempName) 
        throws TklmDataStoreException
    {
        TklmTemplate klmTemplate = null;
        try {
            TemplateMetaDataEntity templateMetaDataEntity = TemplateMetaDataEntity.getInstance();
            // Looks the template up by name and returns the server-side TklmTemplate form rather
            // than KLMTemplate.
            klmTemplate = templateMetaDataEntity.searchByName(tempName);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }    	
        return klmTemplate;
    }
    

    // Ejb call backs ++
    public void setSessionContext(SessionContext ctx)
    {
        // The container calls this before any business method. Every setRollbackOnly call in the
        // bean relies on this assignment.
        mySessionCtx = ctx;
    }    
    // Ejb call backs -- 
    
 	public String testA(String msg) {
        // Echo with no store access. It returns the label, the server's current time in
        // Date.toString form and the message, for example "testA: <time>, message: hi".
        return "testA: " + new Date().toString() + ", message: "+msg;
    }

 	public String testB(String msg)
    {
        // Same echo as testA with the label testB. It never touches the database.
        return "testB: " + new Date().toString() + ", message: "+msg;
    }
    
    /**
     * This method will update the certificate meta data with the
     * changes provided by the certificateChanges parameter.
     * @param uuid
     * @param certificateChanges
     * @throws TklmDataStoreException
     */
    public void updateCertificateMeta(String uuid, KLMCertificate certificateChanges)
        throws TklmDataStoreException
    {
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // Applies the changes to the certificate with that UUID. The change object's contents
            // are interpreted by CertificateMetaDataEntity.update.
            cmde.update(uuid, certificateChanges);            
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }

    
	/**
	 * Applies the changes to every certificate that matches the template; one status for each
	 * certificate updated. The method declares no checked exception, so a store failure marks
	 * the transaction rollback-only and reaches the caller as an EJBException.
	 */
	public TklmStoreStatus[] updateCertificatesMeta(KLMCertificate certificateTemplate,
            KLMCertificate certificateModifiedAttrs)
    {
        try {
            // The template search runs through searchCertificatesMeta, which marks rollback itself
            // on failure before this catch converts the exception to EJBException.
            Collection<KLMCertificate> found = searchCertificatesMeta(certificateTemplate);
            List<TklmStoreStatus> statuses = new ArrayList<TklmStoreStatus>();
            if (found != null) {
                CertificateMetaDataEntity entity = CertificateMetaDataEntity.getInstance();
                for (KLMCertificate cert : found) {
                    // Every match is updated by its own UUID with the same change object, so all
                    // matches receive identical changes. A failure part way through stops the
                    // loop, and the rollback marking covers the updates already made.
                    entity.update(cert.getUUID(), certificateModifiedAttrs);
                    // Each status is default-constructed and carries nothing from its update, so
                    // the array length is the only information it holds. For example, three
                    // matching certificates give an array of three statuses.
                    statuses.add(new TklmStoreStatus());
                }
            }
            return statuses.toArray(new TklmStoreStatus[statuses.size()]);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw new javax.ejb.EJBException(tdse);
        }
    }

    /**
     * This method will update the key meta data with the
     * changes provided by the KeyChanges parameter.
     * @param uuid
     * @param keyChanges
     * @throws TklmDataStoreException
     */
    public void updateKeyMeta(String uuid, KLMKey keyChanges)
    	throws TklmDataStoreException
    {
    	try {
            KeyMetaDataEntity cmde = KeyMetaDataEntity.getInstance();
            // Applies the key change object to the key with that UUID through
            // KeyMetaDataEntity.update.
            cmde.update(uuid, keyChanges);            
    	} catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    }
    
    
    /**
     * This method will update the keystore meta data with the
     * changes provided by the KeyStoreChanges parameter.
     * @param uuid
     * @param keyStoreChanges
     * @throws TklmDataStoreException
     */
    public void updateKeyStoreMeta(String uuid, KLMKeyStore keyStoreChanges)
        throws TklmDataStoreException
    {
        try {
            KeyStoreMetaDataEntity cmde = KeyStoreMetaDataEntity.getInstance();
            // Applies the changes to the key store with that UUID.
            cmde.update(uuid, keyStoreChanges);
        } catch (TklmDataStoreException tdse) {
        	mySessionCtx.setRollbackOnly();
        	throw tdse;
        }
    }
    
    /**
     * This method will update the device meta data with the
     * changes provided by the deviceChanges parameter.
     * @param uuid
     * @param deviceChanges
     * @throws TklmDataStoreException
     */
    public void updateDeviceMeta(String uuid, KLMDevice deviceChanges)
    throws TklmDataStoreException
    {
    	try {
            DeviceMetaDataEntity cmde = DeviceMetaDataEntity.getInstance();
            // Applies the changes to the device with that UUID.
            cmde.update(uuid, deviceChanges);            
    	} catch (TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    }
    
    public void updateTemplateMeta(KLMTemplate kLMTemplate)
            throws TklmDataStoreException {
        try {
            // Updates the template identified inside the object itself, since no separate ID is
            // passed.
            TemplateMetaDataEntity.getInstance().update(kLMTemplate);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Creates and stores a DeviceAuditMeta object.
     *
     * @param  deviceAudit    The device audit object
     * @return the uuid of the device audit, or null if none was given
     *
     * @throws TklmDataStoreException If an unrecoverable error occurs during this method.
     **/
    public String createDeviceAuditMeta( KLMDeviceAudit deviceAudit )
    throws TklmDataStoreException
    {
    	try 			
    	{
    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
    		// Creates the audit record from the passed object.
    		deviceAuditMetaDataEntity.create( deviceAudit );
    	}
    	catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}

    	// The UUID is read from the passed object after create, as for devices and groups, and
    	// null is returned for a null argument.
    	if ( deviceAudit != null ) return deviceAudit.getUuid();
    	else return null;
    }


    /**
     * This method will lookup the device audit meta data based on UUID
     * @param deviceAuditId
     * @throws TklmDataStoreException
     */
    public KLMDeviceAudit lookupDeviceAuditMeta( String deviceAuditId )
    throws TklmDataStoreException	{
    	KLMDeviceAudit klmDeviceAudit = null;
    	try {
    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
    		// Single audit record lookup by UUID.
    		klmDeviceAudit = deviceAuditMetaDataEntity.lookup(deviceAuditId);
    	} 	catch(TklmDataStoreException tdse) {
    		mySessionCtx.setRollbackOnly();
    		throw tdse;
    	}
    	return klmDeviceAudit;
    }
	/*
	 * This method will return a list of DeviceAuditMeta objects based on the search template,
	 * limited to 2000 records.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate) throws TklmDataStoreException{
		// Boxed because the two-argument overload takes an Integer, which it unboxes again.
		return searchDeviceAuditMeta(searchTemplate, Integer.valueOf(2000));

	}
	
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate, Integer outputCount) throws TklmDataStoreException{
	        Collection<KLMDeviceAudit> deviceAudits = null;
	        try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            // outputCount is unboxed here, so a null count throws NullPointerException before
	            // the entity is called. That exception is not caught and gets no rollback marking.
	            deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(searchTemplate, outputCount.intValue());
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	        return deviceAudits;	
	}
	
	
	public Collection<KLMDeviceAudit> searchDeviceAuditMeta(KLMDeviceAudit searchTemplate, int offset, int count) throws TklmDataStoreException{
	        Collection<KLMDeviceAudit> deviceAudits = null;
	        try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            // Paging by offset and count instead of a cap, passed straight to the entity's
	            // three-argument search.
	            deviceAudits = deviceAuditMetaDataEntity.searchByTemplate(searchTemplate, offset, count);
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	        return deviceAudits;
	}
	
	/**
	 *  This method will delete the DeviceAuditMeta based on uuid
	 */
	public void deleteDeviceAuditMeta(String uuid) throws TklmDataStoreException {
	     try {
	            DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
	            // Deletes one audit record by UUID.
	            deviceAuditMetaDataEntity.delete( uuid );            
	        } catch (TklmDataStoreException tdse) {
	        	mySessionCtx.setRollbackOnly();
	        	throw tdse;
	        }
	}

	
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceSerialNumber) throws TklmDataStoreException {
		        Collection<KLMDeviceAudit> result = null;
		    	try {
		    		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
		    		// Asks the entity for the latest audit entries of the given device serial
		    		// number and returns its collection unchanged.
		    		result = deviceAuditMetaDataEntity.getLatestKeyForDevice(deviceSerialNumber);
		    	} 	catch(TklmDataStoreException tdse) {
		    		mySessionCtx.setRollbackOnly();
		    		throw tdse;
		    	}
		    	return result;
	}
	
	
	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern, int[] keyState, String [] keyType) throws TklmDataStoreException{
		// The -1 start value is never returned: success returns the five-argument overload's
		// count, and failure throws. That overload is called with a null device type filter.
		int count = -1;
		try{
			count = getKeyCountInKeyStore(keystoreName, keyAliasPattern,  keyState,  keyType, null);
		}
		catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}
	
	/*
	 * This method will find those certificates which are going to be expired.
	 */
	public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner, Integer notify, int numOfCerts, String deviceTypeName)
            throws TklmDataStoreException {
		List<KLMCertificate> certList = null;
		try{
			 CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
			 // Single device type name variant. The overload further down takes an array of names
			 // for the same search.
			 certList = cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeName);
		} catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly(); // Rollback this transaction.
			throw tdse;
		}
		return certList;
	}
	
    /* Search and return a list of identical key groups.
    */
    public List<KLMKeyGroup> searchKeyGroups(int percentage) throws TklmDataStoreException{
		// Passes to the paged-free overload with a null device type ID filter.
		return searchKeyGroups(percentage, null);
	}
	
	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName, String attributeValue) throws TklmDataStoreException{
		// -1 is only the start value. Success returns the entity's int, and failure throws, so
		// callers never see -1 from this method itself.
		int result = -1;
		try {
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, attributeName, attributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public int addDeviceTypeAttribute(int deviceTypeId, int version, String attributeName, String attributeValue) throws TklmDataStoreException{
		int result = -1;
		try {
			// Same add with an explicit version, selecting the entity's four-argument overload.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, version, attributeName, attributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public void updateDeviceTypeAttribute(int deviceTypeId, String attributeName, String newAttributeValue) throws TklmDataStoreException{
		try {
			 // Replaces the value of one named attribute of the device type.
			 com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().updateDeviceTypeAttribute(deviceTypeId, attributeName, newAttributeValue);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName) throws TklmDataStoreException{
		int result = -1;
		try {
			// Removes one attribute by name and returns the entity's int result.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, attributeName);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public int removeDeviceTypeAttribute(int deviceTypeId, int version, String attributeName) throws TklmDataStoreException {
		int result = -1;
		try {
			// Removal with an explicit version, passed through to the matching entity overload.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, version, attributeName);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

	public Properties getDeviceTypeAttributes(int deviceTypeId) throws TklmDataStoreException {
		Properties result = null;
		try {
			// Returns the device type's attributes as a Properties object built by the entity.
			result = com.ibm.tklm.server.db.dao.DeviceTypeEntity.getInstance().getDeviceTypeAttributes(deviceTypeId);
		}catch(TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}

// Session bean delegating each data store call to the matching entity and
// rolling back the session on data store failures.

    /**
     * Create the given device type
     *
     * @param deviceType The device type to create
     * @return The created device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws TklmDataStoreException {

        try {
            // Returns the device type the entity gives back from create, not the argument object.
            return DeviceTypeEntity.getInstance().create(deviceType);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Delete the given device type
     *
     * @param deviceTypeId The device type id to delete
     */
    public void deleteDeviceType(int deviceTypeId) throws TklmDataStoreException {
        try {
            // Deletes by numeric device type ID.
            DeviceTypeEntity.getInstance().delete(deviceTypeId);
            return;
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Look up device type by id
     *
     * @param deviceTypeId The device type id to look up
     * @return The looked up device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType lookupDeviceType(int deviceTypeId) throws TklmDataStoreException {
        try {
            // The int overload looks up by ID, while the String overload below looks up by name.
            return DeviceTypeEntity.getInstance().lookup(deviceTypeId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Look up device type by name
     *
     * @param deviceType The device type name to look up
     * @return The looked up device type
     * @throws TklmDataStoreException in case of error condition
     */
    public KLMDeviceType lookupDeviceType(String deviceType) throws TklmDataStoreException {
        try {
            // Lookup by device type name, returning null or the type as the entity gives it.
            return DeviceTypeEntity.getInstance().lookup(deviceType);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search all device types matching the template.
     *
     * @param searchTemplate
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate)
            throws TklmDataStoreException {
        try {
            // Template search without paging.
            return DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device types matching the template.
     *
     * @param searchTemplate
     * @param offset
     * @param count
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset,
                                                                int count) throws TklmDataStoreException {
        try {
            // Template search paged by offset and count.
            return DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate,
                    offset, count);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device types matching the template.
     *
     * @param searchTemplate
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of device types matching search
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate, int offset,
                                                                int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {

        try {
            // Full search with sort column, filter map and optional total through cntHolder, all
            // passed through unchanged.
            return DeviceTypeEntity.getInstance().searchByTemplate(searchTemplate,
                    offset, count, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException in case of error condition
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate)
            throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Searches certificates that have a private key, with a null device type filter.
            return certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(
                    certificateTemplate, null);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Count number of devices referencing the input alias
     *
     * @return Number of devices referencing the alias
     * @throws TklmDataStoreException in case of error condition
     */
    public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
        try {
            // Counts devices of the device type that refer to the certificate alias, as
            // DeviceTypeEntity computes it.
            return DeviceTypeEntity.getInstance().countDevicesReferencingCertificate(certAlias, deviceTypeId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Count number of devices referencing the input alias
     *
     * @return Number of devices referencing the alias
     * @throws TklmDataStoreException in case of error condition
     */
    public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
        try {
            // Same count for a key alias.
            return DeviceTypeEntity.getInstance().countDevicesReferencingKey(keyAlias, deviceTypeId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Return the number of devices that are in the specified key group name for the specified device type
     *
     * @param keyGroupName The key group name to search device against
     * @param deviceTypeId The device type id
     * @throws TklmDataStoreException
     */

    public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
        try {
            // Same count for a key group name.
            return DeviceTypeEntity.getInstance().countDevicesReferencingKeyGroup(keyGroupName, deviceTypeId);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates by filter
     * 
     * @param searchParams search parameters
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams)
            throws TklmDataStoreException {
        try {
            // Filter search driven entirely by the TklmSearchParameters object.
            return CertificateMetaDataEntity.getInstance().searchByFilter(searchParams);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates in keystore by given meta data
     * 
     * @param keyStoreName
     * @param certAlias
     * @param certState
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertsInKeyStore(String keyStoreName, String certAlias, int certState,
            String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certificateMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Certificate search scoped by key store, alias, state and an optional device type
            // filter.
            return certificateMetaDataEntity.searchCertsInKeyStore(keyStoreName, certAlias, certState,
                    deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Template search with an optional device type filter. The shorter overloads above
            // pass null here.
            return certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search client certificates by given meta data
     *
     * @param clientCertTemplate
     * @param deviceTypeNames
     * @return Collection of KLMClientCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Client certificate template search with an optional device type filter.
            return certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search client certificates by given meta data
     * 
     * @param clientCertTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of KLMClientCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMClientCertificate> searchClientCertificatesMeta(KLMClientCertificate clientCertTemplate,
            String[] deviceTypeNames, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        final String METHOD_NAME = "searchClientCertificatesMeta";
        // The entry trace records the device type names, offset, count, sort column and filters.
        // The template and the count flags are left out.
        debug.entry("klmapi", CLASS_NAME, METHOD_NAME, new Object[] { deviceTypeNames, offset, count, sortCol, filters });
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            return certMetaDataEntity.searchClientCertificateByTemplate(clientCertTemplate, deviceTypeNames,
                    offset, count, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Private-key certificate search with a device type filter.
            return certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @param offSet
     * @param numRecords
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames, int offSet, int numRecords) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Same search paged by offSet and numRecords.
            return certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames, offSet, numRecords);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates with private key by given meta data
     * 
     * @param certificateTemplate
     * @param deviceTypeNames
     * @param offSet
     * @param numRecords
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of KLMCertificate
     * @throws TklmDataStoreException
     */
    public Collection<KLMCertificate> searchCertificatesMetaWithPrivateKey(KLMCertificate certificateTemplate,
            String[] deviceTypeNames, int offSet, int numRecords, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Full private-key certificate search with sort, filters and optional total, all
            // passed through.
            return certMetaDataEntity.searchCertificateWithPrivateKeyByTemplate(certificateTemplate,
                    deviceTypeNames, offSet, numRecords, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates to be expired within the given date range
     * 
     * @param startDate
     * @param endDate
     * @param owner
     * @param notify
     * @param numOfCerts
     * @param deviceTypeNames
     * @return List of KLMCertificate
     * @throws TklmDataStoreException
     */
    public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate, String owner,
            Integer notify, int numOfCerts, String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // Array form of the device type filter. The single-name overload above passes one
            // String instead.
            return cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search certificates to be expired within the given date range
     * 
     * @param startDate
     * @param endDate
     * @param owner
     * @param notify
     * @param numOfCerts
     * @param deviceTypeNames
     * @param offset
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return List of KLMCertificate
     * @throws TklmDataStoreException
     */
    public List<KLMCertificate> searchToBeExpiredCertificates(Date startDate, Date endDate,
            String owner, Integer notify, int numOfCerts, String[] deviceTypeNames, int offset,
            String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
        try {
            CertificateMetaDataEntity cmde = CertificateMetaDataEntity.getInstance();
            // Paged and sorted expiry search. numOfCerts and offset both go to the entity
            // unchanged.
            return cmde.searchToBeExpiredCertificate(startDate, endDate, owner, notify, numOfCerts, deviceTypeNames,
                    offset, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given meta data
     * 
     * @param keyStoreName
     * @param keyAlias
     * @param keyState
     * @param keyType
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStore(String keyStoreName, String keyAlias, int[] keyState, String[] keyType,
            int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // false as the last flag keeps keyAlias an exact alias. The pattern variants below
            // differ only by passing true.
            return keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAlias, keyState, keyType,
                    numOfKeys, deviceTypeNames, false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int numOfKeys, String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // true as the last flag marks keyAliasPattern as a pattern. Apart from that flag, this
            // is the same call as searchKeysInKeyStore above.
            return keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, numOfKeys, deviceTypeNames, true);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param offSet
     * @param numOfKeys
     * @param deviceTypeNames
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames)
            throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Adds offSet ahead of numOfKeys, selecting the entity's paged overload, with the
            // pattern flag still true.
            return keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, offSet, numOfKeys, deviceTypeNames, true);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search keys in the key store by given key alias pattern
     * 
     * @param keyStoreName
     * @param keyAliasPattern
     * @param keyState
     * @param keyType
     * @param offSet
     * @param numOfKeys
     * @param deviceTypeNames
     * @param sortCol
     * @param needCount
     * @param cntHolder
     * @return List of KLMKey objects
     * @throws TklmDataStoreException
     */
    public List<KLMKey> searchKeysInKeyStoreUsingAliasPattern(String keyStoreName, String keyAliasPattern,
            int[] keyState, String[] keyType, int offSet, int numOfKeys, String[] deviceTypeNames, String sortCol, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Paged pattern search that also passes a sort column and the optional total holder.
            return keyMetaDataEntity.searchKeysInKeyStore(keyStoreName, keyAliasPattern, keyState,
                    keyType, offSet, numOfKeys, deviceTypeNames, true, sortCol, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search meta data of keys by given key template
     * 
     * @return Collection of keys
     * @throws TklmDataStoreException
     */
    public Collection<KLMKey> searchKeysMeta(KLMKey keyTemplate, String[] deviceTypeNames) throws TklmDataStoreException {
        try {
            KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
            // Template key search with a device type filter and no paging.
            return keyMetaDataEntity.searchKeyByTemplate(keyTemplate, deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search key groups by given range of usage
     * 
     * @param percentage
     * @param deviceTypeIds
     * @return List of key groups
     * @throws TklmDataStoreException
     */
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // Key group search by usage percentage, optionally limited to the given device type
            // IDs.
            return ge.searchKeyGroups(percentage, deviceTypeIds);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search key groups by given range of usage
     * 
     * @param percentage
     * @param deviceTypeIds
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return List of key groups
     * @throws TklmDataStoreException
     */
    public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds, int offset, int count,
            String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        try {
            GroupEntity ge = GroupEntity.getInstance();
            // Paged, sorted and filtered key group search with an optional total.
            return ge.searchKeyGroups(percentage, deviceTypeIds, offset, count, sortCol,
                    filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames)
            throws TklmDataStoreException {
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Template group search with a device type filter and optional member population.
            return groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
            int offset, int count) throws TklmDataStoreException {
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Same search paged by offset and count.
            return groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames, offset, count);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search group by given meta data
     * 
     * @param groupTemplate
     * @param populateMembers
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of groups
     * @throws TklmDataStoreException
     */
    public Collection<KLMGroup> searchGroups(KLMGroup groupTemplate, boolean populateMembers, String[] deviceTypeNames,
            int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
            CountHolder cntHolder) throws TklmDataStoreException {
        try {
            GroupEntity groupEntity = GroupEntity.getInstance();
            // Same search with sort column, filters and optional total added.
            return groupEntity.searchByTemplate(groupTemplate, populateMembers,
                    deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames)
            throws TklmDataStoreException {
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // Template device search with an optional device type filter.
            return deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
            int count) throws TklmDataStoreException {
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // Same device search paged by offset and count.
            return deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames,
                    offset, count);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }

    /**
     * Search device meta data based on KLMDevice template
     * 
     * @param searchTemplate
     * @param deviceTypeNames
     * @param offset
     * @param count
     * @param sortCol
     * @param filters
     * @param needCount
     * @param cntHolder
     * @return Collection of devices
     * @throws TklmDataStoreException
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames, int offset,
            int count, String sortCol, Map filters, boolean needCount, CountHolder cntHolder)
            throws TklmDataStoreException {
        try {
            DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
            // Raw Map filters pass through, hence the suppressed unchecked and rawtypes warnings
            // on this method.
            return deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames,
                    offset, count, sortCol, filters, needCount, cntHolder);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
    }




	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames,
			int offset, int count,String sortCol, Map filters,	boolean needCount, CountHolder cntHolder, boolean caller ) 
	throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try{
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// Adds a ninth, boolean argument to the entity search. From this method the entity
			// receives true for it in every call.
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder, true);
			return devices;
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern, int[] keyState, String[] keyType, String[] deviceTypeNames)
	throws TklmDataStoreException {
		int count =-1;
		try{
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			// Key count within a key store for an alias pattern, states, types and an optional
			// device type filter.
			count = kmde.getKeyCountInKeyStore(keystoreName, keyAliasPattern,keyState, keyType, deviceTypeNames);
			return count;
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void addMachine(String machineID, String machineText, String familyType) throws TklmDataStoreException{
		// Builds a machine identifier from the ID and text and stores it through
		// MachineMetaDataEntity.create.
		KLMMachineIdentifier mi = new KLMMachineIdentifier();
		mi.setMachineID(machineID);
		mi.setMachineText(machineText);
		int familyTypeInt = 4;
		mi.setFamilyType(familyTypeInt);
		try{
			MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
			mmde.create(mi);
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteMachine(String machineUuid, String machineText) throws TklmDataStoreException{
		MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
		try{
			// With a UUID, the record is deleted directly. Without one, the machine is found by
			// its text, and only the first match is deleted, so machines sharing the text lose one
			// record per call. Nothing is deleted when there is no match.
			if(machineUuid == null){
				KLMMachineIdentifier mi = new KLMMachineIdentifier();
				mi.setMachineText(machineText);
				MachineMetaDataSearch mmds = MachineMetaDataSearch.getInstance();
				Collection<KLMMachineIdentifier> mir = mmds.searchByTemplate(mi);
				if(mir!=null && !mir.isEmpty()){
					Iterator miriter = mir.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					mmde.delete(mirout.getUuid());
				}
			}else{
				mmde.delete(machineUuid);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void updateMachine(String machineUuid, String machineText,
			String familyType) throws TklmDataStoreException {

		// Builds a change object carrying the UUID and only the fields supplied. A null text or
		// family leaves that field unset on the change object.
		MachineMetaDataUpdate mmdu = MachineMetaDataUpdate.getInstance();

		KLMMachineIdentifier machID = new KLMMachineIdentifier();
		machID.setUuid(machineUuid);
		if (machineText != null) {
			machID.setMachineText(machineText);
		}

		if (familyType != null) {
			// The family name is turned into the device type's instance ID. An unknown name leaves
			// the family unset instead of failing.
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if (type != null) {
				machID.setFamilyType(type.getInstanceId());
			}
		}
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// These lookups run outside the try block, so their store failures propagate without
		// rollback marking.
		KLMMachineIdentifier test = mds.lookup(machineUuid);
		try{
			// The stored record's version is copied into the change object before the update. When
			// no machine has the UUID, nothing is updated and no error is raised.
			if (test != null) {
				int version = test.getVersion();
				machID.setVersion(version);
				mmdu.update(machineUuid, machID);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void addDevice(String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws TklmDataStoreException{
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// The machine is resolved by ID when one is given, and by text only when the ID is null.
		// The first search match is used in both cases.
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		KLMMachineDevice kmd = new KLMMachineDevice();
		KLMDevice dev = new KLMDevice();
		// If neither ID nor text resolves a machine, machUUID stays null and the link is still
		// created with a null machine UUID.
		KLMMachineIdentifier mach = new KLMMachineIdentifier();
		dev.setDeviceUuid(deviceUuid);
		mach.setUuid(machUUID);
		kmd.setMachineID(mach);
		kmd.setDevice(dev);
		// pendingAuto marks the link as pending and stamps it with the current time.
		if(pendingAuto){
			kmd.setPending(true);
			kmd.setPendingDate(new Date());
		}
		if(pendingAuto){
			kmd.setPendingDate(new Date());
		}
		try{
			mdf.create(kmd);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public void removeDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		try{
			// Without a resolved machine, nothing is deleted and no error is raised.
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
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Clears the pending flag on the machine/device link. The version sent with the update is the
	 * resolved machine record's version plus one, for example machine version 3 gives 4. When the
	 * machine does not resolve, nothing is updated.
	 */
	public void acceptDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceUpdate mdu = MachineDeviceUpdate.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Kept alongside the UUID because its version is needed to build the update below.
		KLMMachineIdentifier mirout = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		try{
			if(machUUID != null){
				int version = mirout.getVersion();
				KLMMachineDevice kmd = new KLMMachineDevice();
				// Only the pending flag and the version are set. The link itself is addressed by
				// the machine UUID and device UUID passed to update.
				kmd.setPending(false);
				kmd.setVersion(version+1);
				mdu.update(machUUID, deviceUuid, kmd);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public boolean isMachineAffinity(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Machine resolution as in addDevice: by ID first, by text only when the ID is null, using
		// the first match.
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		// An unresolved machine leaves machUUID null, and the link lookup still runs with it. This
		// method has no try block, so failures propagate without rollback marking.
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);
		if (kmd != null){
			return true;
		}else{
			return false;
		}
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		// Lists every machine-device link whose pending flag is set.
		return mdevs.searchByPending(true);
	}

	public boolean isRelationshipPending(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		// Link lookup for the resolved machine and the device.
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		// true only when the link exists and is flagged pending. A missing link gives false, not
		// an error.
		if (kmd != null){
			if(kmd.isPending()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}


	public Collection<KLMMachineIdentifier> lookupMachines(String machineID, String machineText, int familyType) throws TklmDataStoreException{
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		KLMMachineIdentifier machine = new KLMMachineIdentifier();
		// Only the supplied criteria go into the template: a negative familyType and null or empty
		// strings leave the field unset. For example, lookupMachines(null, "", -1) searches with
		// an empty template.
		if (familyType >= 0) {
			machine.setFamilyType(familyType);
		}
		if (machineID != null && !"".equals(machineID)) {
			machine.setMachineID(machineID);
		}
		if (machineText != null && !"".equals(machineText)) {
			machine.setMachineText(machineText);
		}

		return mds.searchByTemplate(machine);

	}

	public Collection<KLMMachineIdentifier> listMachines(String familyType) throws TklmDataStoreException{
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// A null or empty family name lists every machine. A name that matches no device type
		// returns null rather than an empty collection.
		if(familyType == null || "".equals(familyType)){
			return mds.searchAll();
		} else {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				// Otherwise machines are matched by the device type's instance ID, not its name.
				machID.setFamilyType(type.getInstanceId());
				return mds.searchByTemplate(machID);
			} else {
				return null;
			}
		}

	}

	public KLMMachineIdentifier lookupMachine(String machineUUID) throws TklmDataStoreException{
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// Single machine lookup by UUID. There is no try block, so failures propagate as they are.
		return mds.lookup(machineUUID);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid) throws TklmDataStoreException{
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		// Lists the machines linked to the device UUID.
		return mds.findAllMachines(deviceUuid);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,CountHolder cntHolder) throws TklmDataStoreException{
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		// Paged, sorted and filtered form of the same listing, with an optional total.
		return mds.findAllMachines(deviceUuid,offset,count,sortCol,filters,needCount,cntHolder);
	}

	public Collection<KLMDevice> listDevices(String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		// Machine resolution as above. When both ID and text are null, the method returns null
		// before any device search.
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else{
			return null;
		}
		// When an ID or text is given but matches no machine, findAllDevices still runs with a
		// null machine UUID.
		return mdevs.findAllDevices(machUUID);
	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType) throws TklmDataStoreException{
		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try{
			// The entity's list is cast to ArrayList, so the entity must return an ArrayList
			// instance or a ClassCastException follows.
			result = (ArrayList) dte.getDeviceFamilyList(deviceFamilyType);
			return result;
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,CountHolder cntHolder,String type, Collection excludedFamilies,Collection permissions) throws TklmDataStoreException{
		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try{
			// Same cast requirement for the paged, filtered form. The type, the excluded families
			// and the permissions pass through unchanged.
			result = (ArrayList) dte.getDeviceFamilyList(deviceFamilyType,offset,count,sortCol,filters,needCount,cntHolder, type, excludedFamilies, permissions);
			return result;
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void importLicense(KLMLicenseInfo licenseInfo)
			throws TklmDataStoreException {
		LicenseEntity licenseEntity = LicenseEntity.getInstance();

		try {
			// A license import is carried out as an update of the license record through
			// LicenseEntity.update.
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
			// A null group returns every license. A named group returns a one-element collection
			// holding that device type's license.
			if(deviceGroup != null){
				DeviceTypeEntity devTypeEntity = DeviceTypeEntity.getInstance();
				KLMDeviceType type = devTypeEntity.lookup(deviceGroup);
				if (type != null) {
					KLMLicenseInfo singleLicense = licenseSearch.lookup(type.getInstanceId());
					if (singleLicense != null) {
						Collection<KLMLicenseInfo> klmLicenses = new ArrayList<KLMLicenseInfo>();
						klmLicenses.add(singleLicense);
						return klmLicenses;
					}
				}
			}else {
				return licenseSearch.searchAll();
			}
		}
		catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
		// Reached when the named group is unknown or has no license, so those cases return null
		// rather than an empty collection.
		return null;
	}

	public boolean existKeysWithNoBackup() throws TklmDataStoreException{
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			// Asks KeyMetaDataEntity whether any key is flagged as having no backup.
			return keyEntity.existKeysWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
	}

	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException{
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			// Same check for certificates.
			return certEntity.existCertificatesWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
	}

	public boolean existObjectsWithNoBackup() throws TklmDataStoreException {
		try {
			// Short-circuit OR: devices, device types, clients and machines are checked in that
			// order, and the checks stop at the first true. For example, a device without backup
			// means clients are never queried.
			return DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup() ||
			DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup()||
			ClientEntity.getInstance().existsClientWithNoBackup()|| MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}


    
    public Boolean isIncrementalBackupRequired() throws TklmDataStoreException {
        
        // Reads the three static flags kept by the Insert, Update and Delete helpers. The result
        // is null only when all three are null.
        if (Insert.isDBUpdatedAfterIncrementalBackup() == null && Update.isDBUpdatedAfterIncrementalBackup() == null
                && Delete.isDBUpdatedAfterIncrementalBackup() == null) {
            return null;
        } else {

            // Otherwise true when any flag is TRUE, so a null flag counts as false once another is
            // set. For example, Insert null, Update FALSE and Delete null give false, while Insert
            // null, Update null and Delete TRUE give true.
            return (Boolean.TRUE.equals(Insert.isDBUpdatedAfterIncrementalBackup())
                    || Boolean.TRUE.equals(Update.isDBUpdatedAfterIncrementalBackup())
                    || Boolean.TRUE.equals(Delete.isDBUpdatedAfterIncrementalBackup()));

        }
    }
    
    public Date getLastBackupDate() throws TklmDataStoreException{
        Db2Backup backup=Db2Backup.getInstance();
        try{
           // Returns the last backup date that Db2Backup keeps.
           return backup.getLastBackupDate();
        }catch(TklmDataStoreException ex){
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void updateLastBackupDate(Date lastBackupDate) throws TklmDataStoreException{
        Db2Backup backup=Db2Backup.getInstance();
        try{
           // Stores the given date as the last backup date through Db2Backup.
           backup.updateLastBackupDate(lastBackupDate);
        }catch(TklmDataStoreException ex){
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void updateSchedulerTask(TaskStatus taskStatus) throws TklmDataStoreException {
        // Only the task ID is taken from the status object. There is no try block, so store
        // failures propagate unchanged and without rollback marking.
        SchedulerTaskDataUpdate.getInstance().update(taskStatus.getTaskId());
    }
    
    public void updateSchedulerTaskUpdateTime(TaskStatus taskStatus) throws TklmDataStoreException {
        // Same task-ID-only call, updating that task's update time.
        SchedulerTaskDataUpdate.getInstance().updateSchedulerTaskUpdateTime(taskStatus.getTaskId());
    }
    
    public void updateChangeSetFordelete(TaskStatus taskStatus) throws KLMException {
        // Same pattern, declaring the broader KLMException.
        SchedulerTaskDataUpdate.getInstance().updateChangeSetFordelete(taskStatus.getTaskId());
    }
    
    public String lookupDBVersion() throws TklmDataStoreException {
        // Returns the database version string read by SystemInfoSearch.
        return SystemInfoSearch.getInstance().lookupDBVersion();
    }
    
    public KLMCertificate getCertificateMaterialByAlias(String alias) throws TklmDataStoreException{
        CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();

        try {
            // Certificate with its material, found by alias.
            return certEntity.getCertificateMaterialByAlias(alias);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public KLMKey[] getKeyMaterialByAlias(String alias, ObjectType.ObjectTypes keyType) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            // Keys with material for an alias, narrowed by the KMIP object type.
            return keyEntity.getKeyMaterialByAlias(alias,keyType);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public void removeKeyMaterial(String uuid) throws TklmDataStoreException {
        // look up the key in the destroyed state, else in the limited active state
    	KLMKey keyTemplate = new KLMKey();
    	keyTemplate.setUUID(uuid);
    	keyTemplate.setState(KeyState.DESTROYED);
    	// searchKeysMeta's result is used without a null check, so this method relies on the
    	// entity returning an empty collection when nothing matches.
    	Collection<KLMKey> thisKeys = searchKeysMeta(keyTemplate);
    	KLMKey thisKey = null;
    	if (!thisKeys.isEmpty()) {
    		thisKey = thisKeys.iterator().next();
    	} else {
    		keyTemplate.setState(KeyState.LIMITED_ACTIVE);
    		thisKeys = searchKeysMeta(keyTemplate);
    		if (!thisKeys.isEmpty()) {
        		thisKey = thisKeys.iterator().next();
        	}
    	}
    	
    	// A key found in neither state is left untouched, without error.
    	if (thisKey != null) {
    		KLMKey keyChanges = new KLMKey();
    		// The change object carries the version just read and the empty-key-data flag. The
    		// update therefore applies to the record as it stood at that version.
    		keyChanges.setVersion(thisKey.getVersion());
    		keyChanges.setEmptyKeyData(true);
    		updateKeyMeta(uuid, keyChanges);
    	}        
    }
    
    public void removeCertificateMaterial(String uuid) throws TklmDataStoreException {

    	KLMCertificate certTemplate = new KLMCertificate();
    	certTemplate.setUUID(uuid);
    	// Only the DESTROYED state is searched, and it is set on the certificate template with the
    	// key state constant. A certificate in any other state is left untouched.
    	certTemplate.setState(KeyState.DESTROYED);
    	Collection<KLMCertificate> thisCerts = searchCertificatesMeta(certTemplate);
    	// The first match is used. An empty result leaves thisCert null and skips the update.
    	KLMCertificate thisCert = thisCerts.isEmpty() ? null : thisCerts.iterator().next();
    	
    	if (thisCert != null) {
    		KLMCertificate certChanges = new KLMCertificate();
    		// Same change object shape as for keys: the version read and the empty-key-data flag.
    		certChanges.setVersion(thisCert.getVersion());
    		certChanges.setEmptyKeyData(true);
    		updateCertificateMeta(uuid, certChanges);
    	}
    }

    public Collection<KLMDevice> listDevices(String machineID,
			String machineText,
			int offset,int count) throws TklmDataStoreException{
		
		MachineDeviceSearch mdevs=MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();

		String machUUID=null;
		// Same resolution rules as the unpaged listDevices: by ID first, then by text, and null
		// when both are null.
		if(machineID != null){
			KLMMachineIdentifier mid=new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol =mds.searchByTemplate(mid);
			if(midCol != null && !midCol.isEmpty()){
				Iterator miriter=midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID=mirout.getUuid();
			}
		}else{
			if(machineText != null){
				KLMMachineIdentifier mid=new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol =mds.searchByTemplate(mid);
				if(midCol != null && !midCol.isEmpty()){
					Iterator miriter=midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID=mirout.getUuid();
				}
				
			}else{
				// both machine Id and machine text are null
				return null;
			}
		}
		
		// The paging arguments go to the device search only, not to the machine resolution above.
		return mdevs.findAllDevices(machUUID, offset, count);
	}
    
    
    public KLMKey getKeyMaterialBySKI(KLMKey keyWithSki) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            // Key with material found through the SKI carried on the passed key.
            return keyEntity.getKeyMaterialBySKI(keyWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public String getAliasBySKI(KLMKey keyWithSki) throws TklmDataStoreException{
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            // Alias of the key matching the SKI on the passed key.
            return keyEntity.getAliasBySKI(keyWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }
    
    public KLMCertificate geCertificateMaterialBySKI(KLMCertificate certWithSki) throws TklmDataStoreException{
        CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();

        try {
            // Certificate with its material found through the SKI on the passed certificate.
            return certEntity.getCertificateMaterialBySKI(certWithSki);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count) 
			throws TklmDataStoreException {
	
		MachineMetaDataSearch mds=MachineMetaDataSearch.getInstance();
	
		// A null or empty family returns every machine through searchAll, without applying offset
		// or count. Only the named-family path is paged.
		if ((familyType==null) || ("".equals(familyType))) {
			return mds.searchAll();
		} else {
			// first look up the family type for the real deviceTypeID
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if(type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
		
				return mds.searchByTemplate(machID, offset, count);
			} else {
				return null;
			}
		}
    }
	
	public Collection<KLMMachineIdentifier> listMachines(String familyType, int offset, int count, String sortCol,
           Map<String, String> filters,
           boolean needCount,
           CountHolder cntHolder) throws TklmDataStoreException {
		MachineMetaDataSearch mds=MachineMetaDataSearch.getInstance();
	
		// As in the three-argument form, the all-machines path ignores offset, count, sort,
		// filters and cntHolder. They apply only when a family name is given.
		if ((familyType==null) || ("".equals(familyType))) {
			return mds.searchAll();
		} else {
			// first look up the family type for the real deviceTypeID
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if(type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
		
				return mds.searchByTemplate(machID, offset, count, sortCol, filters, needCount, cntHolder);
			} else {
				return null;
			}
		}
    }
    
    
    public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate, int offset, int count) throws TklmDataStoreException {
		
		Collection<KLMCertificate> result =null;
		try{
			// The cast selects the overload that takes device type names and passes none.
			result= searchCertificatesMeta(certificateTemplate,(String[])null, offset, count);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
															 String deviceTypeNames[], int offset, int count) throws TklmDataStoreException {
		
		Collection<KLMCertificate> result =null;
		try{
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// Paged template search with an optional device type filter.
			result= certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	/*
	 * needCount is true if we want to retrieve the count of rows with the filter criteria
	 * sortCol is the column name to be sorted on
	 * filters is a map containing attribute to filter on and the filter pattern
	 */
	public Collection<KLMCertificate> searchCertificatesMeta(KLMCertificate certificateTemplate,
			 String deviceTypeNames[], int offset, int count, String sortCol,
             Map<String, String> filters,
             boolean needCount,
             CountHolder cntHolder) throws TklmDataStoreException {
	
		Collection<KLMCertificate> result =null;
		try{
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
			// Full search: the sort column, filter map and count holder pass through as the
			// comment above describes.
			result= certMetaDataEntity.searchCertificateByTemplate(certificateTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;	
	}
	
	public KLMClient getClient(String host, int port) throws TklmDataStoreException {
	   // Client lookup by host and port. This and the other client readers have no try block, so
	   // failures propagate without rollback marking.
	   return ClientEntity.getInstance().lookup(host, port);
	}

    public void updateClientName(String UUID, String clientName) throws TklmDataStoreException {
        // Renames the client with the given UUID.
        ClientEntity.getInstance().updateClientName(UUID, clientName);
    }
	
	public Collection<KLMClient> getClientList()throws TklmDataStoreException {
		// Unfiltered list of all clients.
		return ClientEntity.getInstance().getAll();
	}
	public Collection<KLMClient> getClientList(KLMClient clientTemplate, int offset, int count, Map<String, String> filters, boolean needCount, CountHolder cntHolder)throws TklmDataStoreException {
		// Template-filtered, paged client list with an optional total.
		return ClientEntity.getInstance().getAll(clientTemplate, offset, count, filters, needCount, cntHolder);
	}

	public Collection<KLMClient> searchClient(KLMClient client)throws TklmDataStoreException {
			// Template search returning the matching clients.
			return ClientEntity.getInstance().searchClient(client);
		}
	public KLMClient addClient(KLMClient client) throws TklmDataStoreException {
		try{
			// Returns the client object the entity gives back from create.
			return ClientEntity.getInstance().create(client);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public void deleteClient(String uuid) throws TklmDataStoreException {
		try{
			// Deletes the client with that UUID.
			ClientEntity.getInstance().delete(uuid);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public KLMClientKeyCertRelation addClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException{
		try{
			// Makes the add idempotent: existing relations for the key or certificate UUID are
			// fetched first, so adding the same pair twice returns the stored relation instead of
			// inserting a duplicate.
			Collection<KLMClientKeyCertRelation> allClientsCertRelations = ClientKeyCertRelationSearch.getInstance().searchByKeyCert(clientKeyCertRelation.getKeyCertUUID());

			for (KLMClientKeyCertRelation clientRel: allClientsCertRelations){
				// Client UUIDs are compared ignoring case. A stored relation needs a non-null
				// client UUID, otherwise equalsIgnoreCase throws NullPointerException, while a
				// null client UUID in the argument simply never matches.
				if (clientRel.getClientUUID().equalsIgnoreCase(clientKeyCertRelation.getClientUUID()))
					return clientRel; // Entry already exists. Return it.
			}

			return ClientKeyCertRelation.getInstance().create(clientKeyCertRelation);
		}catch(TklmDataStoreException e){
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public int getClientCount(String keyCertUUID) throws TklmDataStoreException{
		// Number of clients related to the key or certificate UUID.
		return ClientKeyCertRelation.getInstance().getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByClient(String clientUUID)throws TklmDataStoreException{
		// All relations of one client.
		return  ClientKeyCertRelation.getInstance().searchByClient(clientUUID);
	}
	
	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelationByKeyCert(String keyCertUUID)throws TklmDataStoreException{
		// All relations of one key or certificate.
		return  ClientKeyCertRelation.getInstance().searchByKeyCert(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation clientKeyCertRelation) throws TklmDataStoreException{
		// Relations matching the template relation.
		return ClientKeyCertRelation.getInstance().searchClientKeyCertRelation(clientKeyCertRelation);
	}
	
	
	public boolean memberExists(String memberId, String groupId)throws TklmDataStoreException {
		// Checks membership with the fixed member type 1 passed to GroupEntity, so it answers only
		// for members stored under that type.
		return GroupEntity.getInstance().memberExists(memberId, groupId, 1);
	}
	
	public List<KLMKey> getKeyMaterial(String usageSet, Integer offsetInt, Integer countInt) throws TklmDataStoreException,
	TklmStoreSqlException {
	
	    // Method label used in traces and in the SQL error handler calls.
	    final String METHOD_NAME = "getKeyMaterial";
	    PreparedStatement st = null;
	    ResultSet rs = null;
	    PreparedStatement st1 = null;
	    ResultSet rs1 = null;
	    
	  String uuid = null;
	  // The device type name is bound as a parameter, so it never becomes part of the SQL text.
	  String sql1 = "SELECT UUID FROM KMT_DEVICE_TYPE WHERE NAME = ?";
	    
	    List<KLMKey> klmKeyList = new ArrayList<KLMKey>();
	    
	    try {
	        
	    try {
	            
	        // Borrows a connection through the helper below. The statement stays open until the
	        // finally block closes it through its result set.
	        st = prepareStatement(sql1);
	        st.setString(1, usageSet);
	        
	        debug.trace("klmstoreapi",
	                CLASS_NAME,
	                METHOD_NAME,
	                "selectCmd=" + sql1);
	        
	        rs = st.executeQuery();
	    } catch (SQLException sqlException) {
	        // On failure the handler is called and the statement closed here. Its own close
	        // failure goes to the same handler.
	        Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
	        if (st != null) {
	            try {
	                st.close();
	            } catch (SQLException sql1Exception) {
	                Utils.defaultSqlExceptionHandler(CLASS_NAME,
	                        METHOD_NAME,
	                        sql1Exception);
	            }
	        }
	    }
	    
	    // If several device types share the name, the last row's UUID is kept. With no row, uuid
	    // stays null and the key query is bound with null, which under SQL equality matches no
	    // row.
	    while(rs.next()){
	    uuid = rs.getString("UUID");
	    
	    
	    }
	    
	    try {
	        
	        String sql2 = "SELECT t1.UUID, t1.ALGORITHM, t1.LENGTH, t1.KEY_DATA FROM KMT_KEY t1, KMT_KEYSTR_RN t2  WHERE t1.UUID = t2.UUID AND t2.DEVICE_TYPE_ID = ?";
            // page through the rows: offsetInt is the 1-based page number, countInt the page size
            int startRowNum = (offsetInt-1)*countInt;
            // Example: page 3 with size 10 gives startRowNum 20 and endRowNum 30. The inner query
            // fetches the first 30 rows, ROW_NUMBER numbers them 1 to 30, and the outer filter
            // keeps rows 21 to 30.
            int endRowNum = offsetInt*countInt;
            // The two row bounds are placed in the SQL text as integers, and the device type
            // remains the only bound parameter. OVER() has no ordering, so rows are numbered in
            // whatever order the database returns them.
            String pagingSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER() AS ROW_NUM, INNER_TABLE.* FROM("+sql2+"  FETCH FIRST "+ endRowNum+" ROWS ONLY) AS INNER_TABLE) AS OUTER_TABLE WHERE OUTER_TABLE.ROW_NUM > "+startRowNum;
            st1 = prepareStatement(pagingSQL);
            // Only parameter 1 exists in the paged SQL, and it comes from the inner query text
            // sql2.
            st1.setString(1, uuid);
            
            // The trace shows the unpaged sql2, not the paging wrapper that actually runs.
            debug.trace("klmstoreapi",
                    CLASS_NAME,
                    METHOD_NAME,
                    "selectCmd=" + sql2);
            
            rs1 = st1.executeQuery();
        } catch (SQLException sqlException) {
            Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);
            if (st1 != null) {
                try {
                    st1.close();
                } catch (SQLException sql1Exception) {
                    Utils.defaultSqlExceptionHandler(CLASS_NAME,
                            METHOD_NAME,
                            sql1Exception);
                }
            }
        }
        
        // Each row becomes a KLMKey through processKeyRow, which decrypts KEY_DATA when present.
        // The list keeps the order of the page.
        while(rs1.next()){
    KLMKey key = null;
            key =processKeyRow(rs1);
            klmKeyList.add(key);
        }
    } catch (SQLException sqlException) {
        Utils.defaultSqlExceptionHandler(CLASS_NAME, METHOD_NAME, sqlException);

    } finally {
    // Each statement is closed through its result set, then the result set itself. Both are closed
    // here because the success path leaves them open.
    try {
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
	
	private PreparedStatement prepareStatement(String sql) throws SQLException, TklmDataStoreException,
	TklmStoreSqlException {
	    // Creates a Statement from Utils only to reach its connection. The SQL is prepared on that
	    // connection.
	    Statement base = Utils.createStatement();
	    try {
	        return base.getConnection().prepareStatement(sql);
	    } finally {
	        // Closing the helper Statement does not close its connection, so the returned
	        // PreparedStatement stays usable. The caller must close it.
	        base.close();
	    }
	}
	

/*
 * Session bean that reads key rows and manages key groups, aliases, conflicts
 * and export/import operations, delegating each call to its entity and marking
 * the transaction for rollback on failure.
 */

	/**
	 * This method implements a utility method to extract a KLMKey from a ResultSet
	 * @param rs , ResultSet
	 * @return An KLMKey
	 * @throws TklmDataStoreException , TklmDataStoreException
	 * @throws SQLException , SQLException
	 */
	private KLMKey processKeyRow(ResultSet rs) throws TklmDataStoreException, SQLException {

		// Method label for the entry and exit traces.
		final String methodName = "processKeyRow(ResultSet)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		KLMKey klmKey = new KLMKey();
		try{

			// KEY_DATA decides the branch: non-null bytes are decrypted and wrapped as key
			// material, while null produces a metadata-only key.
			byte[] arrKeyEnc = rs.getBytes("KEY_DATA");

			if (arrKeyEnc != null) {  // symmetric
				String uuid = rs.getString("UUID");
				byte[] decrypted = null;
				// The UUID is needed because decryption looks up the key's device type and its
				// DGMK. See getDecryptedKey(byte[], String).
				decrypted = this.getDecryptedKey(arrKeyEnc, uuid);

				String strKeyAlg = rs.getString("ALGORITHM");
				int length = rs.getInt("LENGTH");
				// Every row that has material is treated as symmetric. getKeyFromEncodedBytes
				// builds a SecretKeySpec for any type name containing SYMMETRIC.
				String keyType = "SYMMETRIC_KEY";

				Key key = this.getKeyFromEncodedBytes(keyType, strKeyAlg, decrypted);
				klmKey.setKeyMaterial(key);

				klmKey.setLength(length);
				klmKey.setUUID(uuid);
				// Here the algorithm is set from a String, while the branch without material wraps
				// it in an Algorithm object instead.
				klmKey.setAlgorithm(strKeyAlg);
			} else { // no key material stored
				String strKeyAlg = rs.getString("ALGORITHM");
				// A null ALGORITHM column leaves the key's algorithm unset rather than building an
				// Algorithm from null.
				if(strKeyAlg != null) {
					Algorithm algorithm = new Algorithm(strKeyAlg);
					klmKey.setAlgorithm(algorithm);
				}

				// getInt returns 0 for an SQL NULL length, so a missing length becomes 0.
				int length = rs.getInt("LENGTH");
				klmKey.setLength(length);
				String uuid = rs.getString("UUID");
				klmKey.setUUID(uuid);
			}
		}catch (SQLException sqle){

			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqle);
		}

		// The exit trace logs the key through toString, which runs for keys with and without
		// material.
		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmKey.toString());

		return klmKey;
	}

	private Key getKeyFromEncodedBytes(String keyType, String algorithm, byte[] encodedBytes) throws TklmDataStoreException {
		final String methodName = "getKeyFromEncodedBytes";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		Key key = null;

		// The type check ignores case and needs only the substring SYMMETRIC. Any other type
		// returns null.
		if(keyType.toUpperCase().contains("SYMMETRIC")){
			// SecretKeySpec throws IllegalArgumentException for a null or empty byte array or a
			// null algorithm, so an empty decryption result fails here.
			key = new SecretKeySpec(encodedBytes, algorithm);
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

		return key;
	}

	public Timestamp getLastUsedDate (String alias, String uuid) throws TklmDataStoreException{
		DeviceAuditMetaDataEntity deviceAuditMetaDataEntity = DeviceAuditMetaDataEntity.getInstance();
		// Last-used timestamp from the device audit records for the alias and UUID. There is no
		// try block, so failures propagate without rollback marking.
		return deviceAuditMetaDataEntity.getLastUsedDate(alias, uuid);
	}
	
	public Map<String,byte[]> getAllKeysWithKeyMaterial() throws TklmDataStoreException{
		// Returns the entity's map of every key that has material. There is no rollback handling.
		return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial();
	}

	public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
		// Writes new material for one key. The version passes through with the bytes for the
		// entity to apply.
		KeyMetaDataEntity.getInstance().updateKeyMaterial(uuid, keyMaterial, version);
	}
	
	public Map<String, byte[]> getAllCertsWithCertMaterial() throws TklmDataStoreException{
		// Returns the entity's map of every certificate that has material.
		return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial();
	}

	public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version) throws TklmDataStoreException {
		// Writes new material for one certificate, passing the version through.
		CertificateMetaDataEntity.getInstance().updateCertificateMaterial(uuid, certMaterial, version);
	}
	/*
	 * KMIP objects
	 */
	public KMTObject addKMTObject(KMTObject kmtObject) throws TklmDataStoreException {
		try {
			// Returns the stored object as the entity gives it back from create.
			return KMTObjectEntity.getInstance().create(kmtObject);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public KMTObjectToClientRelation addKMTObjectToClientRelation(KMTObjectToClientRelation objectToClient) throws TklmDataStoreException {
		try {
			// Creates the object-to-client relation and returns the entity's result.
			return KMTObjectToClientRelationEntity.getInstance().create(objectToClient);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid) throws TklmDataStoreException {
		// All objects related to one client, in a single holder object.
		return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid);
	}

	public KMTObjectToClient getAllKMTObjectsToAClient(String client_uuid, KMTObject kmtTemplate, int offset, int count, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// Template-filtered, paged form of the same lookup, with an optional total.
		return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsToAClient(client_uuid, kmtTemplate, offset, count, needCount, cntHolder);
	}
	public KMTObjectToClient getAllKMTObjectsContainingSpecificPatternsToAClient(String client_uuid, String namePattern, String uuidPattern) throws TklmDataStoreException {
		// Objects of one client whose name or UUID contains the given patterns, as the entity
		// matches them.
		return KMTObjectToClientRelationEntity.getInstance().getAllKMTObjectsContainingSpecificPatternsToAClient(client_uuid, namePattern, uuidPattern);
	}
	public KLMClient getClientToAnObject(String objectUUID) throws TklmDataStoreException {
		// The client an object belongs to, by object UUID.
		return KMTObjectToClientRelationEntity.getInstance().getClientToAnObject(objectUUID);
	}
	public Integer getObjectCountsToAClient(String clientUUID, KMTObjectTypeEnum objectType) throws TklmDataStoreException, KLMException {
		// Count of one object type for a client. KLMException is declared and passes through
		// unwrapped.
		return KMTObjectToClientRelationEntity.getInstance().getObjectsCountToAClient(clientUUID, objectType);
	}
	public Collection<KMTObjectToClient> searchClient(KMTObjectToClient objToClientParam) throws TklmDataStoreException{
		// Template search over object-to-client relations.
		return KMTObjectToClientRelationEntity.getInstance().searchClient(objToClientParam);
	}
	
	public Collection<KMTObject> getObjects() throws TklmDataStoreException {
		// Every stored object, read without rollback handling.
		return KMTObjectEntity.getInstance().getAllObjects();
	}
	public void deleteObject(String objUuid) throws TklmDataStoreException  {
		try {
			// Deletes the object by UUID, with rollback marking on failure.
			KMTObjectEntity.getInstance().delete(objUuid);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}
	public void deleteClientCert(String clientUUID) throws TklmDataStoreException  {
		try {
			// Deletes the key and certificate relations of the given client UUID through
			// ClientKeyCertRelation.
			ClientKeyCertRelation.getInstance().delete(clientUUID);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}
	
	public KMTKeyGroup addKeyGroup(KMTKeyGroup keyGroup) throws SQLException, KLMException {
		try {
			// Declares SQLException and KLMException. Only the store exception gets rollback
			// marking, and the others propagate unchanged.
			return KeyGroupEntity.getInstance().create(keyGroup);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	public void deleteKeyGroup(String groupId) throws TklmDataStoreException, SQLException {
		try {
			// Deletes the key group by ID. SQLException propagates without rollback marking.
			KeyGroupEntity.getInstance().delete(groupId);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	public KMTKeyGroupMember addKeyGroupMember(String groupId, KMTKeyGroupMember keyGroupMember) throws TklmDataStoreException {
		try {
			// Adds one member under the given group ID and returns the stored member.
			return KeyGroupMembersEntity.getInstance().create(groupId, keyGroupMember);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public void deleteKeyGroupMembers(String groupId) throws TklmDataStoreException {
		try {
			// Deletes every member row of the group ID, not a single member.
			KeyGroupMembersEntity.getInstance().delete(groupId);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	public KMTKeyGroup searchKeyGroup(String keyGroupId) throws TklmDataStoreException {
		try {
			// Key group lookup by UUID.
			return KeyGroupEntity.getInstance().lookup(keyGroupId);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	public KMTKeyGroup searchKeyGroupByName(String keyGroupName) throws TklmDataStoreException {
		try {
			// Key group lookup by name.
			return KeyGroupEntity.getInstance().lookupByName(keyGroupName);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public int getKeyGroupType(String groupUuid) throws TklmDataStoreException {
		try {
			// Returns the group's type as the int the entity stores.
			return KeyGroupEntity.getInstance().getKeyGroupType(groupUuid);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(String groupUuid) throws TklmDataStoreException {
		try {
			// All members of the group, as a list.
			return KeyGroupMembersEntity.getInstance().findAllMembers(groupUuid);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}
	
	public SKLMInstance createSKLMInstance(SKLMInstance sklmInstance)
			throws TklmDataStoreException {
		try {
			// The entity's own return value is discarded, and the argument object is returned
			// instead.
			SKLMInstanceEntity.getInstance().createSKLMInstance(sklmInstance);
			return sklmInstance;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public KMTKeyGroup createKeyGroup(KMTKeyGroup keyGroup)
			throws TklmDataStoreException {
		try {
			// Creates through createKeyGroup, returning the entity's result. addKeyGroup above
			// uses the entity's create method instead.
			return KeyGroupEntity.getInstance().createKeyGroup(keyGroup);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public KMTKeyGroup updateKeyGroup(KMTKeyGroup keyGroup)
			throws TklmDataStoreException {
		// Not implemented; always returns null

		return null;
	}

	public void importDeviceBasedKeyGroup(String importRootDir,
			String importFileName, Key exportKey, KLMDeviceType deviceType)
					throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();
		DeviceTypeEntity deviceTypeEntity =
				DeviceTypeEntity.getInstance();
		KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;

		try
		{
			// Mirror of the export check: a null device type skips the DGMK check and imports with
			// a null master key.
			if (deviceType != null && deviceTypeEntity.isDGMKEnabled(deviceType.getInstanceId())){
				if (deviceTypeEntity.isDGMKPending(deviceType.getInstanceId())) {
					// This KLMException is not caught by the handler below, so it leaves the
					// method unwrapped and without rollback marking.
					throw new KLMException("CTGKM3342E"); // a pending DGMK exists
				}else {
					// With DGMK enabled and nothing pending, the current DGMK is handed to the
					// import.
					klmDeviceTypeMasterKey = deviceTypeEntity.getDGMKByDeviceTypeId(deviceType.getInstanceId());
				}
			}			

			dbexport.importDeviceBasedKeyGroup(importRootDir,
					importFileName, exportKey, deviceType, klmDeviceTypeMasterKey);

		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public ImportConflicts getImportConflicts(SummaryManifest summaryManifest)
			throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();

		try
		{
			// Collects the conflicts an import described by the manifest would cause.
			return dbexport.getImportConflicts(summaryManifest);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public ImportConflicts getChangeSetImportConflicts(SummaryManifest summaryManifest)
			throws TklmDataStoreException, KLMException {

		DBExportImport dbexport = DBExportImport.getInstance();

		try
		{
			// Same conflict collection for a change-set import.
			return dbexport.getChangeSetImportConflicts(summaryManifest);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public AliasHandle createAliasHandle(AliasHandle aliasHandle) throws TklmDataStoreException{
		try {
			// The parameter is reassigned to the entity's result, so the handle returned is the
			// one createAliasHandle gives back, not necessarily the object passed in.
			aliasHandle =  AliasHandleEntity.getInstance().createAliasHandle(aliasHandle);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return aliasHandle;
	}

	public AliasHandle getAliasHandleByPrefix(String prefix) throws TklmDataStoreException{
		AliasHandle aliasHandle = null;
		try {
			// Handle lookup by alias prefix, null when the entity finds none.
			aliasHandle =  AliasHandleEntity.getInstance().getAliasHandleByPrefix(prefix);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return aliasHandle;
	}

	public long updateAliasHandleCounterOffset(String prefix, long newCounterOffsetValue) throws TklmDataStoreException{
		// -1 is only the start value. Success returns the entity's value, and failure throws.
		long updatedValue = -1;
		try {
			// Passes the prefix and the new offset to updateAliasHandleCounterOffset and returns
			// the value that method reports.
			updatedValue =  AliasHandleEntity.getInstance().updateAliasHandleCounterOffset(prefix, newCounterOffsetValue);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return updatedValue;
	}

	public long setAliasHandleCounterOffset(String prefix, long staticCounterOffsetValue) throws TklmDataStoreException{
		long updatedValue = -1;
		try {
			// Calls setAliasHandleCounterOffset instead of the update method and returns its
			// result, with the same -1 start value rule.
			updatedValue =  AliasHandleEntity.getInstance().setAliasHandleCounterOffset(prefix, staticCounterOffsetValue);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return updatedValue;
	}

	public void changeCertificateAlias(String oldAlias, String newAlias)
			throws TklmDataStoreException, KLMException {
		try
		{
			// Changes a certificate alias while resolving import conflicts.
			ConflictResolutionEntity 
				.getInstance().changeCertificateAlias(oldAlias, newAlias);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void renewUUID(String type, String oldUUID) throws TklmDataStoreException,
			KLMException {
		try
		{
			// Assigns a new UUID to the object of the given type that has the old UUID.
			ConflictResolutionEntity.getInstance().renewUUID(type, oldUUID);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
	}

	public void changeName(String type, String oldName, String newName)
			throws TklmDataStoreException, KLMException {
		try
		{
			// Renames an object of the given type from the old name to the new name.
			ConflictResolutionEntity
				.getInstance().changeName(type, oldName, newName);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void renewKeyAlias(String oldAlias, String newAlias)
			throws TklmDataStoreException, KLMException {
		try
		{
			// Changes a key alias from the old alias to the new one.
			ConflictResolutionEntity
				.getInstance().renewKeyAlias(oldAlias, newAlias);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		
	}

	public Collection<ConflictChange> getConflictChanges()
			throws TklmDataStoreException {
		try
		{
			// All recorded conflict changes.
			return ConflictChangeEntity.getInstance().getAll();
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public ConflictChange addConflictChange(ConflictChange change)
			throws TklmDataStoreException {

		try
		{
			// Records one conflict change and returns the stored record.
			return ConflictChangeEntity.getInstance().create(change);
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}


	public boolean checkKeyAliasExists(String alias) throws TklmDataStoreException {
		try {		
			// A new KeyStoreRelation is built for each call rather than taken from a getInstance
			// singleton.
			KeyStoreRelation keyStoreRelation = new KeyStoreRelation();
			return keyStoreRelation.checkAliasExists(alias);	
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}


	public boolean checkCertAliasExists(String alias)
			throws TklmDataStoreException {
		try {		
			// Same per-call construction for the certificate store relation.
			CertStoreRelation certStoreRelation = new CertStoreRelation();
			return certStoreRelation.checkAliasExists(alias);	
		}
		catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	public KMTExportKeyGroup createExportKeyGroupOperationEntry(KMTExportKeyGroup exportKeyGroup)
			throws TklmDataStoreException {
		try {
			// Records an export operation and returns the stored summary.
			return ExportKeyGroupSummaryEntity.getInstance().create(exportKeyGroup);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KMTExportKeyGroup searchExportKeyGroupOperationEntry(String exportUUID)
			throws TklmDataStoreException {
		try {
			// Export summary lookup by export UUID.
			return ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public void updateExportKeyGroupOperationEntry(String exportUUID, KMTExportKeyGroup exportKeyGroup)
			throws TklmDataStoreException {
		try {
			// Applies changes to the export summary with that UUID.
			ExportKeyGroupSummaryEntity.getInstance().update(exportUUID, exportKeyGroup);
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}

	}

	public Collection<KMTExportKeyGroup> getAllExportKeyGroupOperationEntry() throws TklmDataStoreException {
		try {
			// All export summaries.
			return ExportKeyGroupSummaryEntity.getInstance().getAll();
		} catch (TklmDataStoreException e) { 
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KMTExportKeyGroup getSummary(String exportUUID) throws TklmDataStoreException {
		try {
		// The same lookup as searchExportKeyGroupOperationEntry under another name.
		return 	ExportKeyGroupSummaryEntity.getInstance().lookup(exportUUID);
		}catch(TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}


	
	public KMTMultiMasterInstance createInstanceEntry(
			KMTMultiMasterInstance multiMasterInstances)
			throws TklmDataStoreException {
        try {
			// Creates a multi-master instance record and returns the stored form.
			return MultiMasterInstanceEntity.getInstance().create(multiMasterInstances);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstance lookupInstanceEntry(
			String instanceId) throws TklmDataStoreException {
        try {
			// Instance lookup by instance ID.
			return MultiMasterInstanceEntity.getInstance().lookup(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	public Collection<KMTMultiMasterInstance> getAllInstanceEntries() throws TklmDataStoreException {
        try {
			// All instance records.
			return MultiMasterInstanceEntity.getInstance().getAll();
		} catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
		}
	}

	public void updateInstanceEntry(String instanceId,
			KMTMultiMasterInstance multiMasterInstanceChanges)
			throws TklmDataStoreException {
		try {
			// Applies changes to the instance with that ID.
			MultiMasterInstanceEntity.getInstance().update(instanceId, multiMasterInstanceChanges);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
		
	}

	public KMTMultiMasterInstanceStatus createInstanceStatusEntry(
			KMTMultiMasterInstanceStatus multiMasterInstanceStatus)
			throws TklmDataStoreException {
        try {
			// Creates an instance status record.
			return MultiMasterInstanceStatusEntity.getInstance().create(multiMasterInstanceStatus);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstanceStatus lookupInstanceStatus(String instanceId)
			throws TklmDataStoreException {
        try {
			// Status lookup by instance ID.
			return MultiMasterInstanceStatusEntity.getInstance().lookup(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatusOfType(String service) throws TklmDataStoreException {
		try {
			// Status records filtered by the service string.
			return MultiMasterInstanceStatusEntity.getInstance().getAllInstanceStatusOfType(service);
        } catch (TklmDataStoreException e) {
        mySessionCtx.setRollbackOnly();
        throw e;
        }        
	}
	
	public Collection<KMTMultiMasterInstanceStatus> getAllInstanceStatus() throws TklmDataStoreException {
		try {
			// Every status record.
			return MultiMasterInstanceStatusEntity.getInstance().getAll();
        } catch (TklmDataStoreException e) {
        mySessionCtx.setRollbackOnly();
        throw e;
        }        
	}

	public void updateInstanceStatusEntry(String instanceId,
			KMTMultiMasterInstanceStatus multiMasterInstanceStatusChanges)
			throws TklmDataStoreException {
		try {
			// Applies changes to the status of the instance with that ID.
			MultiMasterInstanceStatusEntity.getInstance().update(instanceId, multiMasterInstanceStatusChanges);
		} catch (TklmDataStoreException e) {
			mySessionCtx.setRollbackOnly();
			throw e;
		}
	}

	public KMTMultiMasterInstance getInstanceEntry(int hadrType) throws TklmDataStoreException {
		try {
			// Instance lookup by the int hadrType value, passed through unchanged.
			return MultiMasterInstanceEntity.getInstance().getInstanceEntry(hadrType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public void deleteAllInstanceEntries() throws TklmDataStoreException {
		try {
			// Removes every instance record in one call.
			MultiMasterInstanceEntity.getInstance().deleteAllInstanceEntries();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }		
	}

	public void deleteInstanceEntry(String instanceId) throws TklmDataStoreException {
		try {
			// Removes one instance record by ID.
			MultiMasterInstanceEntity.getInstance().deleteInstanceEntry(instanceId);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public List<KMTMultiMasterInstance> getInstancesForCluster(String clusterName)
			throws TklmDataStoreException {
		try {
			// Instances belonging to the named cluster.
			return MultiMasterInstanceEntity.getInstance().getInstancesForCluster(clusterName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesStatus() throws TklmDataStoreException {
		try {
			// Detailed status for all nodes.
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesStatus();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public KMTMultiMasterInstance getInstanceForIpHostName(String ipHostName)
			throws TklmDataStoreException {
		try {
			// Instance whose IP address or host name equals the given string.
			return MultiMasterInstanceEntity.getInstance().getInstanceForIpHostName(ipHostName);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}

	public int deleteTableData() throws TklmDataStoreException {
		Db2Backup db2backup = Db2Backup.getInstance();
		try {
			// Returns the int from Db2Backup.initializeBackupTable. Other KLMException failures
			// are wrapped without rollback marking.
			return db2backup.initializeBackupTable();
		} catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public List<KMTMultiMasterInstanceDetailsStatus> getAllNodesLatestStatus() throws TklmDataStoreException {
		try {
			// Latest detailed status for each node.
			return MultiMasterInstanceStatusEntity.getInstance().getAllNodesLatestStatus();
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
	}
	
	public TrustoreEntry getAgentTrustoreEntryForInstanceWithAlias (String instId, String alias) throws TklmDataStoreException {
        try {
			// Null goes in the first position, and the instance ID and alias select the entry.
			// KLMException failures are wrapped after rollback marking.
			return KMTMultiMasterAgentTrustoreEntity.getInstance().getTrustoreForInstance(null, instId, alias);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void createAgentTruststoreEntry(TrustoreEntry entry) throws TklmDataStoreException {
		try {
			// Null goes in the first position, as in the lookup above.
			KMTMultiMasterAgentTrustoreEntity.getInstance().create(null, entry);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KMTMultiMasterInstanceStatus> getLatestRechableAgents(String instanceId) throws TklmDataStoreException {
		try {
			// Status records of the reachable nodes for the instance.
			return MultiMasterInstanceStatusEntity.getInstance().getRechableNodes(instanceId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getChangeSets() throws TklmDataStoreException {
		try {
			// Copies the entity's collection into a new ArrayList, so the caller gets a List that
			// can be changed without touching the entity's collection.
			return new ArrayList<>(ChangeSetEntity.getInstance().getAll());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<KLMChangeSet> getConflictChangeSets() throws TklmDataStoreException {
		try {
			// Same copy for the change sets marked as conflicts.
			return new ArrayList<>(ChangeSetEntity.getInstance().getConflictChangeSets());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<KLMChangeSet> getDeleteConflictChangeSets() throws TklmDataStoreException {
		try {
			// Same copy for the delete-conflict change sets.
			return new ArrayList<>(ChangeSetEntity.getInstance().getDeleteConflictChangeSets());
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public List<ChangeSetRecordHolder> getCommitedChangeSetRecords() throws TklmDataStoreException {
		try{
			// Committed change-set records, returned as the entity's list without copying.
			return ChangeSetEntity.getInstance().getCommitedChangeSetRecords();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public void deleteCommitedChangeSetRecords() throws TklmDataStoreException {
		try{
			// Removes all committed change-set records.
			ChangeSetEntity.getInstance().deleteCommitedChangeSetRecords();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void removeCertificateFromAgentTrusStore(String instanceId) throws TklmDataStoreException {
		try {
			// Removes the truststore entries of the given instance ID.
			KMTMultiMasterAgentTrustoreEntity.getInstance().removeByInstanceId(instanceId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public List<Record> getDetailledRecords(
			ChangeSetRecordHolder csRecordHolder)
			throws TklmDataStoreException {
		try {
			// Expands one record holder into its detailed records.
			return ChangeSetEntity.getInstance().getDetailledRecords(csRecordHolder);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public void mergeRecords(List<Record> records, KMTMultiMasterInstance instance) throws TklmDataStoreException {
		try{
			// Merges the records, passing along the instance they came from.
			ChangeSetEntity.getInstance().mergeRecords(records, instance);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	public void deleteChangeSetRecords(ChangeSetRecordHolder csRecordHolder) throws TklmDataStoreException {
		try{
			// Deletes the records of the given holder.
			ChangeSetEntity.getInstance().deleteChangeSetRecords(csRecordHolder);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public Collection<KLMKey> getKeyMaterialByDeviceType(int deviceType, String keyStoreName) throws KLMException{
		Collection<KLMKey> keys = null;
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// Only deviceType reaches the entity. Store failures are converted the other way, into
			// KLMException, with no rollback marking.
			keys = keyMetaDataEntity.getKeysMaterialByDeviceType(deviceType);				
		} catch (TklmDataStoreException ex) {
			throw new KLMException(ex);
		}
		return keys;
	}
	
	public KLMDeviceTypeMasterKey createNewDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			// Creates a DGMK entry and returns the entity's stored form.
			return DeviceTypeEntity.getInstance().createNewDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey modifyDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			// Modifies the DGMK entry described by the argument.
			return DeviceTypeEntity.getInstance().modifyDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey removeDGMKEntry(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException{
		try {
			// Removes the DGMK entry described by the argument and returns the entity's result.
			return DeviceTypeEntity.getInstance().removeDGMKEntry(klmDeviceTypeMasterKey);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey getDGMKEntry(String uuid) throws TklmDataStoreException{
		try {
			// DGMK entry lookup by its UUID.
			return DeviceTypeEntity.getInstance().getDGMKEntry(uuid);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public KLMDeviceTypeMasterKey getDGMKEntryByDeviceId(int deviceTypeId) throws TklmDataStoreException{
		try {
			// Current DGMK for the device type ID. getDecryptedKey uses the same lookup.
			return DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceTypeId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public String getDGMKUUID(int deviceTypeId) throws TklmDataStoreException{
		try {
			// UUID of the device type's DGMK.
			return DeviceTypeEntity.getInstance().getDGMKUUID(deviceTypeId);
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void reloadDGMKCache() throws TklmDataStoreException{
		try {
			// Reloads the DGMK cache held by DeviceTypeEntity.
			DeviceTypeEntity.getInstance().reloadDGMKCache();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void clearDGMKCache(){
			// Clears that cache. There is no exception handling, so unchecked failures propagate.
			DeviceTypeEntity.getInstance().clearDGMKCache();
	}
	
	public Collection<KLMDeviceTypeMasterKey> getDGMKDueForRotation() throws TklmDataStoreException{
		try {
			// DGMK entries the entity reports as due for rotation.
			return DeviceTypeEntity.getInstance().getDGMKDueForRotation();
		} catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}

	public void reencryptKeysForDeviceGroup (int deviceTypeId, Cipher newKey, String newProvider) throws TklmDataStoreException {
		try {
			// Re-encrypts the group's keys with the new cipher and provider. Failures are wrapped
			// without rollback marking.
			DeviceTypeEntity.getInstance().reencryptKeysForDeviceGroup(deviceTypeId, newKey, newProvider);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public int getDeviceTypeIdByAttribute(String attrName, String attrValue) throws TklmDataStoreException {
		try {
			// Device type ID whose attribute has the given name and value.
			return DeviceTypeEntity.getInstance().searchByAttributeNameAndValue(attrName, attrValue);
		} catch (KLMException e) {
			mySessionCtx.setRollbackOnly();
			throw new TklmDataStoreException(e);
		}
	}
	
	// Decrypts with the device group master key when one applies, falling back to the
	// previous group key and then to the master encryption key.
	private byte[] getDecryptedKey(byte[] arrKeyEncoded, String uuid) throws TklmDataStoreException {
		String methodName = "getDecryptedKey(arrKeyEncoded,uuid)";
		byte[] secret = null;

		// A null uuid skips every path below and returns null.
		if( uuid != null ) {
			KeyStoreRelation ksr = new KeyStoreRelation();
			TklmKeyStoreRelation relation[] = ksr.lookupKeyId(uuid);
			// Without a key-store relation there is no device type to consult, so the bytes go
			// straight to the one-argument EncryptionManager path.
			if(relation== null ){
				secret = this.getDecryptedKey(arrKeyEncoded);
				return secret;
			}
			
			// Only the first relation's device type is used, so a key related to several key
			// stores is decrypted with the first one's DGMK.
			int deviceType = relation[0].getDeviceType(); 
			DeviceTypeEntity devicetypeInsatance = DeviceTypeEntity.getInstance();
			Boolean isDGMKEnabled = devicetypeInsatance.isDGMKEnabled(deviceType);
			if (isDGMKEnabled) {
				KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
                Cipher cipher = null;
				try {
					// The current DGMK is tried first. Any exception, including a null DGMK record
					// reaching getDec_dgmkCipher, falls through to the catch below.
					cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
					secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, cipher);
					return secret;
				} catch (Exception dec) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
					// Second attempt with the previous DGMK. If that fails too, or no previous
					// DGMK exists, the EncryptionManager path decides the result.
					klmDeviceTypeMasterKey = devicetypeInsatance.getOldDGMKByDeviceTypeId(deviceType);
					if (klmDeviceTypeMasterKey != null) {
						try {
							cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
							secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded, cipher);
							return secret;
						} catch (Exception e) {
							debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
							secret = this.getDecryptedKey(arrKeyEncoded);
							return secret;
						}
					}
					else {
						secret = this.getDecryptedKey(arrKeyEncoded);
						return secret;
					}
				}
			} else if (devicetypeInsatance.isDGMKPending(deviceType)){
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = devicetypeInsatance.getDGMKByDeviceTypeId(deviceType);
                // With a pending type and no DGMK record, nothing is tried here and the method
                // returns null from its last line.
                if (klmDeviceTypeMasterKey != null) {
                    Cipher cipher = null;
                    try {
                        cipher = klmDeviceTypeMasterKey.getDec_dgmkCipher();
                      secret = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(arrKeyEncoded,
                                cipher);
                      return secret;
                    } catch (Exception dec) {
                        debug.trace("klmstoreapi", CLASS_NAME, methodName, dec);
						secret = this.getDecryptedKey(arrKeyEncoded);
						return secret;
                    }
                }
			} else {
				// Neither enabled nor pending: only the EncryptionManager path applies.
				secret = this.getDecryptedKey(arrKeyEncoded);
				return secret;
			}
		}
		// Reached only with a null uuid or a pending type that has no DGMK record, so secret is
		// still null here.
		return secret;
	}
	
	private byte[] getDecryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		String methodName = "getDecryptedKey(byte[])";
		byte[] secret = null;
		// Null input returns null without calling EncryptionManager.
		if (arrKeyEncoded != null) {
			try {
				secret = EncryptionManager.getInstance().decrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				// A decryption failure here is traced and wrapped. This is the only decrypt path
				// whose failure reaches the caller, because the DGMK attempts fall back to it
				// instead.
				throw new TklmDataStoreException(e);
			}
		}
		return secret;
	}

	public void reencryptCertsForDeviceGroup(int deviceTypeId,
			Cipher newKey, String newProvider) throws TklmDataStoreException {
		try {
			// Certificate counterpart of reencryptKeysForDeviceGroup, with the same wrapping and
			// no rollback marking.
			DeviceTypeEntity.getInstance().reencryptCertsForDeviceGroup(deviceTypeId, newKey, newProvider);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException {
		
		try {
			// Owner values move from the old thumb to the new one across keys, certificates,
			// opaque objects, secret data and templates, in that order. A failure stops the
			// remaining updates and marks the whole transaction rollback-only.
			KeyMetaDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			CertificateMetaDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipOpaqueObjectEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipSecretDataEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
			KmipTemplateEntity.getInstance().updateObjectsOwnerValue(oldThumb, newThumb);
		} catch (TklmDataStoreException tdse) {
	        mySessionCtx.setRollbackOnly();
	        throw tdse;
		}
		
	}




    public void updateDeviceTypeAttributes(int deviceTypeId, Properties attributes) throws TklmDataStoreException {

        try{
            // Each property is stored through addDeviceTypeAttribute, one entity call per key, and
            // the entity decides what an add does for an existing name.
            Set<Object> keys = attributes.keySet();
            Iterator<Object> itr = keys.iterator();
            while(itr.hasNext()){
                // Keys are cast to String, so a non-String key throws ClassCastException. The
                // catch-all below wraps that, a null Properties object and store exceptions alike
                // in a new TklmDataStoreException after rollback marking.
                String key = (String)itr.next();
                DeviceTypeEntity.getInstance().addDeviceTypeAttribute(deviceTypeId, key, attributes.getProperty(key));
            }

        }catch(Exception e){
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    public void removeDeviceTypeAttributes(int deviceTypeId, List<String> attributes) throws TklmDataStoreException {

        try{
            // One removal call per name, in list order. Any failure stops the loop and is wrapped
            // after rollback marking.
            Iterator<String> itr = attributes.iterator();
            while(itr.hasNext()){
                DeviceTypeEntity.getInstance().removeDeviceTypeAttribute(deviceTypeId, itr.next());
            }

        }catch(Exception e){
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    public KMTMasterKeyMgmt createNewMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        try {
            // Creates a master key management entry and returns the stored form.
            return MasterKeyMgmtEntity.getInstance().createNewMKMEntry(kmtMasterKeyMgmt);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }

    }

    public KMTMasterKeyMgmt updateMKMEntry(KMTMasterKeyMgmt kmtMasterKeyMgmt) throws TklmDataStoreException {
        // Update with no try block, so failures propagate without rollback marking.
        return MasterKeyMgmtEntity.getInstance().updateMKMEntry(kmtMasterKeyMgmt);
    }

    public KMTMasterKeyMgmt searchMKMEntry() throws TklmDataStoreException {

        try {
            // The entity's master key management entry, returned as it is.
            return MasterKeyMgmtEntity.getInstance().searchMKMEntry();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }


    }

    public KMTMasterKeyMgmt searchMKMEntryWITHSRNO(int srNo) throws TklmDataStoreException {
        try {
            // Entry lookup by serial number.
            return MasterKeyMgmtEntity.getInstance().searchMKMEntryWithSRNO(srNo);
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }



    public Map<String, byte[]> getAllWithDeviceGroupMasterKeyMaterial() throws TklmDataStoreException {
        try {
            // Map of the DGMK material the entity holds. Failures are wrapped without rollback
            // marking.
            return DeviceTypeEntity.getInstance().getAllWithDeviceGroupMasterKeyMaterial();
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateDeviceGroupMasterKeyMaterial(String uuid, byte[] keyMaterial) throws TklmDataStoreException {
        try {
            // Writes new material for one DGMK entry.
            DeviceTypeEntity.getInstance().updateDeviceGroupMasterKeyMaterial(uuid, keyMaterial);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public Integer[] getDeviceTypeIdsByAttribute(String attrName, String attrValue) throws TklmDataStoreException {
        try {
            // All device type IDs whose attribute has the given name and value.
            // getDeviceTypeIdByAttribute above returns a single int.
            return DeviceTypeEntity.getInstance().searchDevicesForAttributes(attrName, attrValue);
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }
    }

    public void updateClientObjectsOwnerValue(String newThumbString, List<String> uuidList) throws TklmDataStoreException  {

        try {
            // Sets the new owner value on the objects listed by UUID.
            KeyMetaDataEntity.getInstance().updateClientObjectsOwnerValue(newThumbString, uuidList);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }

    }


    public TklmCertStoreRelation[] getCertAliasbyCertId(String uuid) throws TklmDataStoreException {
        // Certificate store relations for a certificate UUID, with no rollback handling.
        return CertStoreRelation.getInstance().lookupByCertId(uuid);
    }

    public KLMKey getKeyMaterialByUUID(String uuid, ObjectType.ObjectTypes keyType) throws TklmDataStoreException {
        KLMKey kmlKey = null;

        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();

        try {
            // Key with material by UUID, narrowed by the KMIP object type.
            kmlKey = keyEntity.getKeyMaterialByUUID(uuid, keyType);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
        return kmlKey;
    }

    public Map<String, KLMClientPolicy> getAllPolicies() throws TklmDataStoreException {
        Map<String, KLMClientPolicy> policies = null;

        ClientPolicyEntity appPolicyEntity = ClientPolicyEntity.getInstance();
        try {
            // All client policies as a map, as the entity builds it.
            policies = appPolicyEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policies;
    }

    public KLMClientPolicyAccess[] getPolicyAccessByEntity(String typeOfEntity) throws TklmDataStoreException {
        KLMClientPolicyAccess[] policyAccess = null;

        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            // Policy access rows for one type of entity.
            policyAccess = accessEntity.lookupByTypeofEntity(typeOfEntity);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policyAccess;
    }

    public Collection<KLMClientPolicyAccess> getPolicyAccess() throws TklmDataStoreException {
        Collection<KLMClientPolicyAccess> policyAccess = null;

        ClientPolicyAccessEntity accessEntity = ClientPolicyAccessEntity.getInstance();
        try {
            // All policy access rows.
            policyAccess = accessEntity.lookupAll();
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return policyAccess;
    }

    public Collection<KLMClientUser> lookupClientByUser(String user) throws TklmDataStoreException {
        Collection<KLMClientUser> clients = null;

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Clients related to one user ID.
            clients = userEntity.lookupByUserId(user);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return clients;
    }

    public Collection<KLMClientUser> lookupUserByClient(String applicationId) throws TklmDataStoreException {
        Collection<KLMClientUser> user = null;

        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Users related to one client ID.
            user = userEntity.lookupByClient(applicationId);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

        return user;
    }

    public void renameDeviceType(String oldName, String newName) throws TklmDataStoreException {
        DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();
        KeyGroupEntity keyGroupEntity = KeyGroupEntity.getInstance();
        try {
            // The device type is renamed first, then the key group with the old name is given the
            // new name. If the second step fails, rollback marking covers the first.
            deviceTypeEntity.renameDeviceType(oldName, newName);
            keyGroupEntity.updateName(oldName, newName);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }

    }


    public KLMClientUser addUserToClient(KLMClientUser cUser) throws TklmDataStoreException {
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Creates the client-user link and returns the stored form.
            return userEntity.create(cUser);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public int deleteClientUserData(String uuid) throws TklmDataStoreException {
        ClientUsersEntity userEntity = ClientUsersEntity.getInstance();
        try {
            // Deletes the client-user row and returns the entity's int result.
            return userEntity.delete(uuid);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public boolean isDBReadonly() throws TklmDataStoreException {
        String methodName = "isDBReadonly()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // Reads the read-only state from ConnectionFactory and traces the answer.
        boolean isReadOnly = ConnectionFactory.getInstance().isConnectedToReadonlyDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isReadOnly : " + isReadOnly);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isReadOnly;
    }
    
    public boolean isConnectedToDB() throws TklmDataStoreException {
        String methodName = "isConnectedToDB()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        // Reads the connection state from ConnectionFactory and traces the answer.
        boolean isConnectedToDB = ConnectionFactory.getInstance().isConnectedToDB();
        debug.trace("klmstoreapi", CLASS_NAME, methodName, "isConnectedToDB : " + isConnectedToDB);
        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return isConnectedToDB;
    }

    public Map<String, byte[]> getAllKeysWithKeyMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Key material map limited to one device type ID.
        return KeyMetaDataEntity.getInstance().getAllWithKeyMaterial(deviceTypeId);
    }

    public Map<String, byte[]> getAllCertsWithCertMaterial(int deviceTypeId) throws TklmDataStoreException {
        // Certificate material map limited to one device type ID.
        return CertificateMetaDataEntity.getInstance().getAllWithCertificateMaterial(deviceTypeId);
    }

    public String archiveDevAuditTable() throws TklmDataStoreException {
        String methodName = "archiveDevAuditTable(dbName, backupFilePath)";

        DBBackup db2Backup = DBBackup.getInstance();

        String archivedFileName = null;
        try {
            // Archives the device audit table through DBBackup with the literal false and returns
            // the file name it reports.
            archivedFileName = db2Backup.createArchiveForKMTDevAudit(false);
        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        } catch (KLMException e) {
            throw new TklmDataStoreException(e);
        }


        debug.exit("klmstoreapi", CLASS_NAME, "archiveDevAuditTable(dbName, backupFilePath)");
        return archivedFileName;
    }

    public void purgeDevAuditTable() throws TklmDataStoreException {
        String methodName = "purgeDevAuditTable(backupFilePath)";
        debug.entry("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)");
        Statement stmt = null;
        try {
            // A plain Statement from Utils runs the TRUNCATE. There is no rollback marking on
            // failure.
            stmt = Utils.createStatement();
            // PostgreSQL in a container takes TRUNCATE without IMMEDIATE
            if (PropertyChecker.isRunningInContainer() && System.getenv("DB_TYPE").equalsIgnoreCase("postgres")) {
                stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT");
            } else {
                stmt.executeUpdate("TRUNCATE TABLE KMT_DEVAUDIT IMMEDIATE");
            }
            debug.trace("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)",
                    "Successfully truncated DevAudit Table");

        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)", e.getMessage());
            throw new TklmDataStoreException(e);
        }

        debug.exit("klmstoreapi", CLASS_NAME, "purgeDevAuditTable(backupFilePath)");
    }

    public KLMKey searchKeys(String uuid) throws TklmDataStoreException {

        KLMKey result = null;

        try {
            // Single key lookup by UUID through lookupWithoutMultiValueAttributes.
            result = KeyMetaDataEntity.getInstance().lookupWithoutMultiValueAttributes(uuid);

        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }

        return result;
    }

    public void commitChangeSet(ChangeSetContext changeSetContext) throws TklmDataStoreException {
        String methodName = "commitChangeSet(changeSetContext)";

        debug.entry("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");

        try {
            KLMChangeSet changeSet = new KLMChangeSet();
            // The context name fills both the referenced table name and the change-set name.
            changeSet.setReferencedTableName(changeSetContext.getName());
            // The object type is stored by enum name but the operation type by ordinal, so
            // reordering the operation-type enum would change the stored numbers.
            changeSet.setObjectType(changeSetContext.getObjectType().name());
            changeSet.setName(changeSetContext.getName());
            changeSet.setOperationType(changeSetContext.getOperationType().ordinal());
            JSONObject jsonObj = changeSetContext.getJSONObject();
            if(jsonObj != null){
                // The JSON text is stored as bytes in the platform default charset. Its uuid
                // member is cast to String, so a non-String value throws ClassCastException, which
                // is wrapped below.
                changeSet.setReferencedObjectMap(changeSetContext.getJSONObject().toString().getBytes());
                changeSet.setReferencedUUID((String) jsonObj.get("uuid"));
            }

            // A failure anywhere in this method is wrapped by the catch-all without rollback
            // marking.
            ChangeSetEntity.getInstance().createChangeSetEntity(changeSet);

            debug.exit("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)", e.getMessage());
            throw new TklmDataStoreException(e);
        }

        debug.exit("klmstoreapi", CLASS_NAME, "commitChangeSet(changeSetContext)");
    }

    public DeleteConflicts getDeleteImportConflicts(
            JSONArray reqBody) throws TklmDataStoreException {

        DBExportImport dbexport = DBExportImport.getInstance();

        DeleteConflicts delConflicts = null;
        try {
            // Delete conflicts for the JSON request body. KLMException failures are wrapped after
            // rollback marking.
            delConflicts = dbexport.getDeleteImportConflicts(reqBody);
        } catch (KLMException tdse) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(tdse);
        }

        return delConflicts;
    }

	public Collection<KLMAppRole> getAllApplicationRoles() throws TklmDataStoreException{
		try {
			// All application roles. This method and the role-map readers below wrap failures
			// without rollback marking.
			return AppRoleEntity.getInstance().getAll();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getUserRoles() throws TklmDataStoreException{
		try {
			// Map from user to that user's role names, as AppRoleMember builds it.
			return AppRoleMember.getInstance().getUserRoles();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getGroupRoles() throws TklmDataStoreException{
		try {
			// Map from group to that group's role names.
			return AppRoleMember.getInstance().getGroupRoles();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getRoleUsers() throws TklmDataStoreException{
		try {
			// Map from role to its user names.
			return AppRoleMember.getInstance().getRoleUsers();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public HashMap<String, List<String>> getRolesGroups() throws TklmDataStoreException{
		try {
			// Map from role to its group names.
			return AppRoleMember.getInstance().getRolesGroups();
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public List<String> getSKLMAuthenticationServiceProvidersUsers(String name, boolean partialsearch) throws TklmDataStoreException{
		// Builds the registry search pattern: null becomes "*", and a partial search wraps the
		// lowercased name in asterisks.
		if (name == null) {
			name = "*";
		} else {
			if (partialsearch) {
				name = "*" + name.toLowerCase() + "*";
			} 
		}
		// The trim happens after the wrap, so only outer spaces go. For example, " Ann " with
		// partialsearch gives "* ann *", while without it gives "Ann" with its case kept.
		name=name.trim();
		try {
			// At most 100 users come back from the registry. Registry failures of either kind are
			// wrapped.
			return RegistryHelper.getUserRegistry(null).getUsers(name, 100).getList();
		} catch (RemoteException e) {
			throw new TklmDataStoreException(e);
		} catch (WSSecurityException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public List<String> getUsersList() throws TklmDataStoreException{
		List<String> ret;
		try {
			// The list from getUsers is extended in place, so it must be modifiable.
			ret = AppRoleMember.getInstance().getUsers();
			List<String> users=AppUserGroupMember.getInstance().getAllUniqueUserNames();
			// Users found only through groups are appended after the role users. Duplicates are
			// skipped with contains, so the cost grows with the product of the two list sizes.
			for (String user:users)
				if (!ret.contains(user))
					ret.add(user);
			return ret;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}

	public List<KLMAppUserDetails> getUsers(String sort) throws TklmDataStoreException{
		try {
			// The map returned by getAllUsersAndRoles is changed in place as the merged result.
			Map<String,KLMAppUserDetails> appUserDetails = AppRoleMember.getInstance().getAllUsersAndRoles();
			Map<String,KLMAppUserDetails> appUserGroupsDetails = AppUserGroupEntity.getInstance().getAllUsersAndGroups();
			for (KLMAppUserDetails user: appUserGroupsDetails.values()){
				// Users found only through groups are added. Users in both maps keep their role
				// details and take the group list.
				if (!appUserDetails.containsKey(user.getName()))
					appUserDetails.put(user.getName(), user);
				else
					appUserDetails.get(user.getName()).setGroups(user.getGroups());
			}

			List<KLMAppUserDetails> ret = new ArrayList<KLMAppUserDetails>();
			List<String> userNames = new ArrayList<String>(appUserDetails.keySet());
			// Null or any sort value containing ASC gives ascending name order, and anything else
			// gives descending. For example, "DESC" contains no "ASC" and sorts descending.
			if (sort != null && (sort == null || !sort.contains("ASC")))
				Collections.sort(userNames, Collections.reverseOrder());
			else
				Collections.sort(userNames);

			// Both admin names are read once, before the loop.
			String sklmAdminLdap=getAdminUserName("LDAP");
			String sklmAdminFile=getAdminUserName("FILE");
			for (String user: userNames){
				// A user counts as default when the name equals either admin name, ignoring case.
				appUserDetails.get(user).setIsDefault(appUserDetails.get(user).getName().equalsIgnoreCase(sklmAdminLdap)
						|| appUserDetails.get(user).getName().equalsIgnoreCase(sklmAdminFile)
						);
				ret.add(appUserDetails.get(user));
			}
			return ret;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}

	public List<KLMNameDescription> getRoles(String sort) throws TklmDataStoreException{
		try {
			List<KLMNameDescription> roles = new ArrayList<KLMNameDescription>();
			for (KLMAppRole temp: AppRoleEntity.getInstance().getAll()){
				KLMNameDescription ret = new KLMNameDescription();
				// A null description becomes an empty string. The group and role association
				// methods below do not apply that default.
				ret.setDescription(temp.getDescription()==null?"":temp.getDescription());
				ret.setName(temp.getName());
				ret.setIsDefault(temp.getIsDefault());
				roles.add(ret);
			}
			// Same sort rule as getUsers. Sorting needs KLMNameDescription to be Comparable and
			// uses its natural ordering.
			if (sort != null && (sort == null || !sort.contains("ASC")))
				Collections.sort(roles, Collections.reverseOrder());
			else
				Collections.sort(roles);

			return roles;
		} catch(TklmDataStoreException e){
			throw e;
		}
	}





    public List<KLMAppUserGroupDetails> getAppUserGroups(String sort)
            throws TklmDataStoreException {
        try {
            Map<String, List<String>> groupsWithRoles = AppRoleMember.getInstance().getGroupRoles();
            Map<String, KLMAppUserGroupDetails> retGroupsmap = new HashMap<String, KLMAppUserGroupDetails>();
            for (KLMAppUserGroup temp : AppUserGroupEntity.getInstance().getAll()) {
                KLMAppUserGroupDetails group = new KLMAppUserGroupDetails();
                group.setDescription(temp.getDescription());
                group.setName(temp.getName());
                group.setIsDefault(temp.getIsDefault());
                // Groups are keyed by name. If two groups share a name, the later one replaces the
                // earlier.
                retGroupsmap.put(temp.getName(), group);
            }
            for (String groupname : groupsWithRoles.keySet()) {
                // Every group that has roles must also appear in the group list, otherwise get
                // returns null and setRoles throws NullPointerException.
                retGroupsmap.get(groupname).setRoles(groupsWithRoles.get(groupname));
            }
            List<KLMAppUserGroupDetails> groups = new ArrayList<KLMAppUserGroupDetails>();
            List<String> groupName = new ArrayList<String>(retGroupsmap.keySet());
            // Same sort outcome as getUsers, written the other way round: null or a value
            // containing ASC sorts ascending.
            if (sort == null || (sort != null && sort.contains("ASC"))) {
                Collections.sort(groupName);
            } else {
                Collections.sort(groupName, Collections.reverseOrder());
            }
            for (String group : groupName) {
                groups.add(retGroupsmap.get(group));
            }

            return groups;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void createAppUserGroup(KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
        try {
            // Creates the application user group.
            AppUserGroupEntity.getInstance().create(appUserGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateAppUserGroup(String oldName, KLMAppUserGroup appUserGroup) throws TklmDataStoreException {
        try {
            // Updates the group found by its old name with the new values.
            AppUserGroupEntity.getInstance().update(oldName, appUserGroup);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteAppUserGroup(String name) throws TklmDataStoreException {
        try {
            // Deletes the group by name.
            AppUserGroupEntity.getInstance().delete(name);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void createRole(KLMAppRole appRole) throws TklmDataStoreException {
        try {
            // A role may only take the name of an existing device type. Names are compared
            // exactly, with case.
            Collection<KLMDeviceType> deviceTypes = DeviceTypeEntity.getInstance().searchAll();
            boolean deviceTypeExists = false;
            for (KLMDeviceType devicetype : deviceTypes) {
                if (appRole.getName().compareTo(devicetype.getName()) == 0) {
                    deviceTypeExists = true;
                }
            }
            if (!deviceTypeExists) {
                // Raised with the role name when no device type matches. Rollback marking follows
                // in the catch below.
                throw new TklmDataStoreException("CTGKM5007E", new Object[]{appRole.getName()});
            }
            AppRoleEntity.getInstance().create(appRole);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void deleteRole(String name) throws TklmDataStoreException {
        try {
            // Deletes the role by name.
            AppRoleEntity.getInstance().delete(name);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppUserGroupProfile getGroupAssociations(String name) throws TklmDataStoreException {
        try {
            // searchByName must find the group, otherwise the next lines throw
            // NullPointerException, which is not caught.
            KLMAppUserGroup group = AppUserGroupEntity.getInstance().searchByName(name);
            KLMAppUserGroupProfile appUserGroupDetails = new KLMAppUserGroupProfile();
            appUserGroupDetails.setName(group.getName());
            appUserGroupDetails.setDescription(group.getDescription());
            // Default here means the group UUID starts with "0000". getAppUserGroups instead takes
            // the flag stored on the group.
            appUserGroupDetails.setIsDefault(group.getUUID().startsWith("0000"));
            appUserGroupDetails.setUsers(AppUserGroupMember.getInstance().getUsersOfGroupUUID(group.getUUID()));
            List<KLMAppRole> kLMAppRole = AppRoleEntity.getInstance().getRolesForMember(group.getUUID());
            List<KLMNameDescription> roles = new ArrayList<KLMNameDescription>();
            for (KLMAppRole temp : kLMAppRole) {
                KLMNameDescription ret = new KLMNameDescription();
                ret.setDescription(temp.getDescription());
                ret.setName(temp.getName());
                ret.setIsDefault(temp.getIsDefault());
                roles.add(ret);
            }
            appUserGroupDetails.setRoles(roles);
            return appUserGroupDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppRoleDetails getRolesAssociations(String name) throws TklmDataStoreException {
        try {
            // The role must exist by name, as in getGroupAssociations. Its default flag is derived
            // from the "0000" UUID prefix in the same way.
            KLMAppRole role = AppRoleEntity.getInstance().searchByName(name);
            KLMAppRoleDetails appRoleDetails = new KLMAppRoleDetails();
            appRoleDetails.setName(role.getName());
            appRoleDetails.setIsDefault(role.getUUID().startsWith("0000"));
            appRoleDetails.setDescription(role.getDescription());
            appRoleDetails.setUsers(AppRoleMember.getInstance().getUsers(role.getUUID()));
            List<KLMAppUserGroup> kLMAppgroups = AppUserGroupEntity.getInstance().getGroupsForRole(role.getUUID());
            List<KLMNameDescription> groups = new ArrayList<KLMNameDescription>();
            for (KLMAppUserGroup temp : kLMAppgroups) {
                KLMNameDescription ret = new KLMNameDescription();
                ret.setDescription(temp.getDescription());
                ret.setName(temp.getName());
                groups.add(ret);
            }
            appRoleDetails.setGroups(groups);
            return appRoleDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public Collection<String> getRoleUsers(String roleName)
            throws TklmDataStoreException {
        try {
            // The role's UUID is resolved by name first, so an unknown role name throws
            // NullPointerException before the member query.
            return AppRoleMember.getInstance().getUsersWithRoleAndUserWithrolebyGroupAssignment(AppRoleEntity.getInstance().searchByName(roleName).getUUID());
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public KLMAppUserProfile getUserAssociations(String name) throws TklmDataStoreException {
        try {
            // The name is lowercased first, so the default check, the lookups and the returned
            // profile all use the lowercase form.
            name = name.toLowerCase();
            KLMAppUserProfile appUserDetails = new KLMAppUserProfile();
            appUserDetails.setName(name);
            if (name.equalsIgnoreCase(getAdminUserName("LDAP")) || name.equalsIgnoreCase(getAdminUserName("FILE"))) {
                appUserDetails.setIsDefault(true);
            } else {
                appUserDetails.setIsDefault(false);
            }
            List<KLMAppUserRoleDetails> appUserRoleDetails = AppRoleMember.getInstance().getAllUserRoles(name);
            appUserDetails.setRoles(appUserRoleDetails);
            List<KLMAppUserGroupDetails> kLMAppgroups = AppUserGroupEntity.getInstance().getGroupsForUserId(name);
            // A user with neither direct roles nor groups raises CTGKM3040E with the lowercased
            // name.
            if (appUserRoleDetails.size() == 0 && kLMAppgroups.size() == 0) {
                throw new TklmDataStoreException("CTGKM3040E", new Object[]{name});
            }
            appUserDetails.setGroups(kLMAppgroups);
            return appUserDetails;
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addGroupUsers(String groupName, String userName) throws TklmDataStoreException {
        try {
            // User names are stored lowercased. The group name is used as given.
            AppUserGroupMember.getInstance().create(groupName, userName.toLowerCase());
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeGroupUsers(String groupName, String userName) throws TklmDataStoreException {
        try {
            // Removal uses the same lowercased user name, so it matches rows created by
            // addGroupUsers.
            AppUserGroupMember.getInstance().delete(groupName, userName.toLowerCase());
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRoleToUser(String roleName, String userName) throws TklmDataStoreException {
        try {
            // 1 as the last argument for users. addRoleToGroup passes 0 for groups.
            AppRoleMember.getInstance().create(roleName, userName.toLowerCase(), 1);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRemoveRoleToUser(String[] roleNames, String userName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
        try {
            // Makes the user's direct roles exactly the requested set. If nothing changes,
            // CTGKM5009E is raised and the transaction marked rollback-only.
            List<KLMAppUserRoleDetails> existingroles = AppRoleMember.getInstance().getAllUserRoles(userName.toLowerCase());
            List<String> inputlist = Arrays.asList(roleNames);
            List<String> existingRolelist = new ArrayList<String>();
            boolean changeDetected = false;
            for (KLMAppUserRoleDetails existingRole : existingroles) {
                // Roles held through a group are skipped, so they are neither removed nor counted
                // as held directly.
                if ("group".equalsIgnoreCase(existingRole.getRoleAssignment())) {
                    continue;
                }
                if (!inputlist.contains(existingRole.getName())) {
                    // These helper calls mark rollback themselves on failure. The catch here marks
                    // it again and rethrows.
                    removeRoleFromUser(existingRole.getName(), userName);
                    changeDetected = true;
                }
                // Only direct roles go into this list. For example, holding A directly and B
                // through a group, a request for {B, C} removes A and adds both B and C directly.
                existingRolelist.add(existingRole.getName());
            }
            for (String role : inputlist) {
                if (!existingRolelist.contains(role)) {
                    addRoleToUser(role, userName);
                    changeDetected = true;
                }
            }
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRemoveRoleFromGroup(String[] roleNames, String groupName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRoleToUser");
        try {
            // The group must exist by name, otherwise group.getUUID throws NullPointerException.
            KLMAppUserGroup group = AppUserGroupEntity.getInstance().searchByName(groupName);
            List<String> existingroles = AppRoleMember.getInstance().getAllGroupRoles(group.getUUID());
            List<String> inputlist = Arrays.asList(roleNames);
            boolean changeDetected = false;
            // Group roles are plain names with no assignment kind, so every stored role is
            // compared with the request.
            for (String existingRole : existingroles) {
                if (!inputlist.contains(existingRole)) {
                    removeRoleFromGroup(existingRole, groupName);
                    changeDetected = true;
                }
            }
            for (String role : inputlist) {
                if (!existingroles.contains(role)) {
                    addRoleToGroup(role, groupName);
                    changeDetected = true;
                }
            }
            // CTGKM5009E when the requested roles equal the stored ones, with rollback marking.
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRemoveGroupsToUser(String[] groupNames, String userName) throws TklmDataStoreException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addRemoveGroupsToUser");
        try {
            // Stored groups of the lowercased user. The requested names are compared with them
            // exactly.
            List<String> existinggroups = AppUserGroupMember.getInstance().getGroupsOfUser(userName.toLowerCase());
            List<String> inputlist = Arrays.asList(groupNames);
            boolean changeDetected = false;
            for (String existingGroup : existinggroups) {
                if (!inputlist.contains(existingGroup)) {
                    removeGroupUsers(existingGroup, userName);
                    changeDetected = true;
                }
            }
            for (String group : inputlist) {
                if (!existinggroups.contains(group)) {
                    addGroupUsers(group, userName);
                    changeDetected = true;
                }
            }
            // CTGKM5009E when the requested groups equal the stored ones.
            if (changeDetected == false) {
                throw new TklmDataStoreException("CTGKM5009E");
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeRoleFromUser(String roleName, String userName) throws TklmDataStoreException {
        try {
            // Deletes with 1 as the last argument, matching the rows addRoleToUser creates.
            AppRoleMember.getInstance().delete(roleName, userName.toLowerCase(), 1);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addRoleToGroup(String roleName, String groupName) throws TklmDataStoreException {
        try {
            // 0 as the last argument for group role assignments.
            AppRoleMember.getInstance().create(roleName, groupName, 0);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeRoleFromGroup(String roleName, String groupName) throws TklmDataStoreException {
        try {
            // Deletes with 0, matching the rows addRoleToGroup creates.
            AppRoleMember.getInstance().delete(roleName, groupName, 0);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeSKLMUserRoles(String userName) throws TklmDataStoreException {
        try {
            userName = userName.toLowerCase();
            // The LDAP and FILE admin names are refused with CTGKM5005E before anything is
            // deleted.
            if (userName.equalsIgnoreCase(getAdminUserName("LDAP")) || userName.equalsIgnoreCase(getAdminUserName("FILE"))) {
                throw new TklmDataStoreException("CTGKM5005E", new Object[]{userName});
            }
            boolean enteryDeleted = false;
            // Both deletions run before the check, so direct roles and group memberships are each
            // removed when present.
            boolean enteryDeletedDirectRole = AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            boolean enteryDeletedGroupRole = AppUserGroupMember.getInstance().delete(null, userName);
            enteryDeleted = (enteryDeletedDirectRole || enteryDeletedGroupRole);
            // CTGKM3040E only when neither deletion removed anything.
            if (!enteryDeleted) {
                throw new TklmDataStoreException("CTGKM3040E", new Object[]{userName});
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void removeSKLMUserAdminRoles(String userName) throws TklmDataStoreException {
        try {
            userName = userName.toLowerCase();
            boolean enteryDeleted = false;
            // Same removal without the admin-name guard. The group delete gets true as its third
            // argument.
            boolean enteryDeletedDirectRole = AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            boolean enteryDeletedGroupRole = AppUserGroupMember.getInstance().delete(null, userName, true);
            enteryDeleted = (enteryDeletedDirectRole || enteryDeletedGroupRole);
            if (!enteryDeleted) {
                throw new TklmDataStoreException("CTGKM3040E",
                        new Object[]{userName});
            }
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public String getAdminUserName(String authSource)
            throws TklmDataStoreException {
        try {
            // Admin user name for the given authentication source string, such as "LDAP" or
            // "FILE".
            return AppRoleMember.getInstance().getAdminUserName(authSource);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateAppUserName(String newUserName, String oldUserName, String authType) throws TklmDataStoreException {
        try {
            // Order matters: the old name's roles and group memberships are removed before admin
            // entries for the new name are created in both tables.
            AppRoleMember.getInstance().removeAllRolesFrommember(oldUserName);
            AppUserGroupMember.getInstance().delete(null, oldUserName, true);
            AppRoleMember.getInstance().createAdminUser(newUserName, authType);
            AppUserGroupMember.getInstance().createAdminUser(newUserName, authType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void addAppAdminUser(String userName, String authType) throws TklmDataStoreException {
        try {
            // Same sequence on one name, so any existing entries for that user are replaced by
            // fresh admin entries.
            AppRoleMember.getInstance().removeAllRolesFrommember(userName);
            AppUserGroupMember.getInstance().delete(null, userName, true);
            AppRoleMember.getInstance().createAdminUser(userName, authType);
            AppUserGroupMember.getInstance().createAdminUser(userName, authType);
        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateTaskUpdateTime() throws TklmDataStoreException {
        try {
            // Updates the scheduler task timestamp.
            SchedulerTaskDataUpdate.getInstance().updateTimestamp();
        } catch (TklmDataStoreException ae) {
            mySessionCtx.setRollbackOnly();
            throw ae;
        }
    }

    public List<TrustoreEntry> getAllTrustoreEntities() throws TklmDataStoreException {
        try {
            // All agent truststore entries. KLMException failures are wrapped after rollback
            // marking.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getAllTrustoreEntities();
        } catch (KLMException e) {
            mySessionCtx.setRollbackOnly();
            throw new TklmDataStoreException(e);
        }
    }

    public List<TrustoreEntry> getLatestTrustoreEntitiesForAnInstance() throws TklmDataStoreException {
        try {
            // Latest truststore entries, with store failures rethrown after rollback marking.
            return KMTMultiMasterAgentTrustoreEntity.getInstance().getLatestTrustoreEntitiesForAnInstance();

        } catch (TklmDataStoreException e) {
            mySessionCtx.setRollbackOnly();
            throw e;
        }
    }

    public void updateClientGroupRelationship(KLMClient client) throws TklmDataStoreException {
        // Updates the client's group link. There is no try block, so failures propagate without
        // rollback marking.
        ClientEntity.getInstance().updateClientGroupRelationship(client);
    }

    public Collection<KLMClient> getClientsAssociatedWithGroup(String groupUUID) throws TklmDataStoreException {
        try {
            // Clients that belong to the group UUID.
            return ClientEntity.getInstance().lookupByGroupId(groupUUID);
        } catch (TklmDataStoreException ex) {
            mySessionCtx.setRollbackOnly();
            throw ex;
        }
    }

    public boolean checkKMIPClientPermission(String certUUID, String resOwner) throws TklmDataStoreException {
        // Permission check for a KMIP client certificate against a resource owner.
        return ClientEntity.getInstance().checkKMIPClientPermission(certUUID, resOwner);
    }

    public boolean checkRESTClientPermission(String username, String resOwner) throws TklmDataStoreException {
        // Permission check for a REST user name against a resource owner.
        return ClientEntity.getInstance().checkRESTClientPermission(username, resOwner);
    }

    public KLMClient lookupByGroupName(String groupName) throws TklmDataStoreException {
        // Client looked up by group name.
        return ClientEntity.getInstance().lookupByGroupName(groupName);
    }

    public KLMCertificate lookupCertificateByPrivateKey(String privateKeyUUID, String keyStoreName) throws TklmDataStoreException {
        KLMCertificate klmCert = null;
        try {
            CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity.getInstance();
            // Certificate of the private key, optionally scoped by key store name.
            // searchCertChainMeta passes null for the store.
            klmCert = certMetaDataEntity.lookupCertificateByPrivateKey(privateKeyUUID, keyStoreName);

        } catch (TklmDataStoreException tdse) {
            mySessionCtx.setRollbackOnly();
            throw tdse;
        }
        return klmCert;
    }

	public KLMGroup searchKeyGroupByUuid(String groupId) throws TklmDataStoreException {
		try {
			// Returns a KLMGroup from KeyGroupMembersEntity.lookup, unlike searchKeyGroup, which
			// returns a KMTKeyGroup from KeyGroupEntity.
			return KeyGroupMembersEntity.getInstance().lookup(groupId);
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
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
			// Certificates of a device type and vault UUID whose alias begins with the prefix, as
			// the entity matches it.
			result = certMetaDataEntity
					.searchCertificatesByDeviceTypeAndAliasPrefix(deviceType, vaultUUID, aliasPrefix);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return result;
	}

	public void deleteKeyMetabyUUID(KLMKey theKey, String principal, boolean mustExist) throws TklmDataStoreException {
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity.getInstance();
			// The key object, principal and mustExist flag go to deleteByUUID unchanged, and the
			// entity decides what a missing key means.
			keyMetaDataEntity.deleteByUUID(theKey, principal, mustExist);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

}
