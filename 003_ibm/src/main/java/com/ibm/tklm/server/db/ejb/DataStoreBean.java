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

/**
 * Session bean in front of the data-store entities. Every method follows one pattern: get the
 * entity singleton, delegate to it, and on TklmDataStoreException mark the container transaction
 * rollback-only before rethrowing, so other writes in the same transaction are not committed.
 * Other KLMExceptions are wrapped in TklmDataStoreException and leave the transaction unmarked.
 */
public class DataStoreBean implements SessionBean {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	private KMSDebug debug = KMSDebug.getDebug();

	private static final long serialVersionUID = -5210773340843262141L;

	private static final String KEY_TYPE_IDENTIFER_SYMMETRIC = "SYMMETRIC";

	private SessionContext mySessionCtx;

	public void addGroupMembers(Collection<String> entityIds, String groupId,
			int memberType) throws TklmDataStoreException {
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.addMembers(entityIds, groupId, memberType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	public String backup(String backupDirectory, String backupFileName)
			throws TklmDataStoreException {
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// This is a full backup. The incremental variant below passes the same arguments plus
			// true and a start time.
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
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// incrementFromTime is handed to the backup as the point the increment starts from.
			return db2Backup.backupDatabase(backupDirectory, backupFileName,
					false, null, "", true, incrementFromTime);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * This overload uses Db2Backup rather than DBBackup and returns a KLMBackupDatabaseItem
	 * instead of a String.
	 */
	public KLMBackupDatabaseItem backup(String backupDirectory)
			throws TklmDataStoreException {
		KLMBackupDatabaseItem backDbItem = null;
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

		DBExportImport dbexport = DBExportImport.getInstance();
		DeviceTypeEntity deviceTypeEntity = DeviceTypeEntity.getInstance();

		try {
			KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = null;
			// keyGroupId must parse as a decimal int, for example "12". A non-numeric id throws
			// NumberFormatException, which neither catch clause below handles.
			int deviceId = Integer.parseInt(keyGroupId);
			KLMDeviceType devType = deviceTypeEntity.lookup(deviceId);

			// The master key stays null unless DGMK is enabled for this device type. If it is
			// enabled but still pending, the export is refused.
			if (deviceTypeEntity.isDGMKEnabled(deviceId)) {
				if (deviceTypeEntity.isDGMKPending(deviceId)) {
					// This KLMException is caught below and rethrown wrapped in
					// TklmDataStoreException, without marking the transaction for rollback.
					throw new KLMException("CTGKM3343E");
				}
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
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// restrictAccess is a static flag on ConnectionFactory. Clearing it affects every
			// connection user in the process until it is set back to true after the delete
			// returns.
			ConnectionFactory.restrictAccess = false;
			db2Backup.deleteDataFromTables(restoreDir, restoreFile, false, conn);
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public void deleteDataFromTables(String restoreDir, String restoreFile,
			String klmVersion) throws TklmDataStoreException {

		try {
			// This is the same static flag. It stays false through both the reflective lookup and
			// the delete.
			ConnectionFactory.restrictAccess = false;

			// The provider is found by class name at run time through getInstance below. A missing
			// class or a failing factory therefore arrives as a wrapped KLMException, not a
			// data-store error, and does not mark the transaction for rollback.
			IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");

			db2backupInterface.deleteDataFromTables(restoreDir, restoreFile,
					klmVersion, false);
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public void restoreDatabase(String restoreDir, String restoreFile,
			String klmVersion) throws TklmDataStoreException {

		try {
			// This is the same static flag. It stays false through both the reflective lookup and
			// the restore.
			ConnectionFactory.restrictAccess = false;
			IDBBackupV2V db2backupInterface = (IDBBackupV2V) getInstance("com.ibm.sklm.server.migrate.v2v.db.backup.DBBackupV2V");

			db2backupInterface.restoreDatabase(restoreDir, restoreFile,
					klmVersion, false);
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	// Loads the provider class by name and calls its static getInstance()
	private static Object getInstance(String providerClass)
			throws KLMException {
		Class classObj = null;

		try {
			classObj = Class.forName(providerClass);
		} catch (ClassNotFoundException ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}

		Object obj = null;
		try {
			// getMethod finds only public methods, and invoking with a null target works only for
			// a static method. The provider class must therefore expose a public static
			// no-argument getInstance.
			Method method = classObj.getMethod("getInstance");
			obj = method.invoke(null, (Object[]) null);
		} catch (Exception ex) {
			throw (KLMException) new KLMException().initCause(ex);
		}
		return obj;
	}

	public void restore(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// The static access flag is lifted while the full restore runs.
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreDatabase(restoreDir, restoreFile, false, null, "");
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public void restoreIncrementalBackup(String restoreDir, String restoreFile)
			throws TklmDataStoreException {
		DBBackup db2Backup = DBBackup.getInstance();

		try {
			// The static access flag is lifted while the incremental restore runs.
			ConnectionFactory.restrictAccess = false;
			db2Backup.restoreIncrementalDatabaseBackup(restoreDir, restoreFile,
					false, null, "");
			ConnectionFactory.restrictAccess = true;
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
	}

	public String getLastKeyAlias(String keyAliasPattern)
			throws TklmDataStoreException {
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
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			deviceMetaDataEntity.create(device);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The UUID is read from the passed object after create, so it is whatever create left on
		// it. A null device returns null as long as create did not throw.
		if (device != null) {
			return device.getDeviceUuid();
		}
		return null;
	}

	public String createGroup(KLMGroup group) throws TklmDataStoreException {
		try {
			GroupEntity ge = GroupEntity.getInstance();
			ge.create(group);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The UUID is read from the group after create. A null group returns null if create did
		// not throw.
		if (group != null) {
			return group.getUuid();
		}
		return null;
	}

	public String createKeyStoreMeta(KLMKeyStore klmKeyStore)
			throws TklmDataStoreException {
		try {
			KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
					.getInstance();
			keyStoreMetaDataEntity.create(klmKeyStore);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		// The UUID is read from the key store after create. A null key store returns null if
		// create did not throw.
		if (klmKeyStore != null) {
			return klmKeyStore.getKeyStoreUuid();
		}
		return null;
	}

	public String createTemplateMeta(KLMTemplate klmTemplate)
			throws TklmDataStoreException {
		try {
			throw new UnsupportedOperationException("Unimplemented method");
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteCertificateMeta(String uuid)
			throws TklmDataStoreException {
		try {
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
			certMetaDataEntity.updateAliasOfCertificateForCertUUID(certUUID,
					aliasToSet);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void deleteDevice(String uuid) throws TklmDataStoreException {
		try {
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
			// The caller receives whatever member collection the entity reports for the deleted
			// group.
			members = groupEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return members;
	}

	public void deleteKeyMeta(String uuid) throws TklmDataStoreException {
		try {
			KeyMetaDataEntity keyMetaDataEntity = KeyMetaDataEntity
					.getInstance();
			keyMetaDataEntity.delete(uuid);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * soft is passed to the entity's delete unchanged. The single-argument overload above leaves
	 * the choice to the entity.
	 */
	public void deleteKeyMeta(String uuid, boolean soft)
			throws TklmDataStoreException {
		try {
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
			keyStoreMetaDataEntity.delete(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Nothing is acquired or released in the lifecycle callbacks. The only state used across calls
	 * is the session context.
	 */
	public void ejbActivate() {
	}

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
			klmKeyStore = keyStoreMetaDataEntity.searchByName(keyStoreName);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

		return klmKeyStore;
	}

	/**
	 * This returns the same context the methods use to mark rollback.
	 */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public KLMCertificate lookupCertificateByAlias(String certAlias,
			String keyStoreName) throws TklmDataStoreException {
		KLMCertificate klmCert = null;
		try {
			CertificateMetaDataEntity certMetaDataEntity = CertificateMetaDataEntity
					.getInstance();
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
			klmDevice = deviceMetaDataEntity.lookupByAliasOne(aliasOne, true);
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
			devices = deviceMetaDataEntity.searchAll();
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

}
