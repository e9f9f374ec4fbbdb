/*
 * Contract a version-specific migration handler fulfils. It reports source and target versions and
 * decides per table whether to skip it. It supplies the handlers that back up and restore each
 * table's data. It migrates the truststore, SKLM config, replication config and user roles from a
 * restore work path to a work path. It exposes the profile, cell and admin property names and
 * values, and re-encrypts stored passwords between the packets and the backup key.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.tklm.common.exception.KLMException;

import java.security.Key;

public interface IMigrationHandler {

	/**
	 * Interface fields are implicitly static and final, so this stays null; the per-version value
	 * comes from getPBEAlgorithmForSourceVersion.
	 */
	public static String PBE_ALGORITHM = null;
	/**
	 * Table names in restore order for this layout; the order is fixed here, while
	 * getVersionSpecificRestoreTablesOrder lets each handler supply its own.
	 */
	public static final String[] sequenceOfRestorev30 = { "KMT_TEMPL", "KMT_SCH_LMGR", "KMT_SCH_LMPR", "KMT_SCH_TASK",
			"KMT_SCH_TREG", "KMT_METADATA", "KMT_NOTIFICATION_POLICY", "KMT_POLICY", "KMT_LICENSE", "KMT_BACKUP",
			"KMT_DEVAUDIT", "KMT_MACHINE", "KMT_DEVICE", "KMT_KEYPOLICY_RN", "KMT_CERPOLICY_RN",
			"KMT_KMIP_OBJECT_OPAQUE", "KMT_KMIP_ATTR_OBJECTGROUP", "KMT_KMIP_ATTR_CRYPTOPARAMS",
			"KMT_KMIP_ATTR_CUSTOM", "KMT_KMIP_ATTR_DIGEST", "KMT_KMIP_ATTR_LINK", "KMT_KMIP_ATTR_ALTERNATIVE_NAME",
			"KMT_KMIP_ATTR_APPINFO", "KMT_KMIP_OBJECT_TEMPLATE", "KMT_KMIP_GLOBAL_NAMES", "KMT_CERT", "KMT_KEY",
			"KMT_DEVICE_TYPE", "KMT_KEYSTR", "KMT_MACHINE_DEVICE", "KMT_KMIP_OBJECT_TEMPLATE_BODY",
			"KMT_KMIP_ATTR_NAME", "KMT_KMIP_ATTR_CERTISSUER", "KMT_KMIP_ATTR_CERTSUBJECT", "KMT_KEYSTR_RN",
			"KMT_CLIENT", "KMT_DEVICE_TYPE_ATTRIBUTES", "KMT_CERTSTR_RN", "KMT_GROUP",
			"KMT_KMIP_OBJECT_SECRET_DATA", "KMT_OBJECT", "KMT_OBJECT_CLIENT_RN", "KMT_NOTIFICATIONS",
			"KMT_CLIENT_KEY_CERT_LIST", "KMT_GROUP_MEMBERS", "KMT_CFGT_INSTDETAILS", "KMT_MASTER_KEY_MGMT",
			"KMT_DEVICE_TYPE_MASTER_KEY", "KMT_CLIENT_POLICY", "KMT_CLIENT_POLICY_ACCESS" };
	public static final String tklmTargetVersion = "SKLM_V41";
	/**
	 * Also implicitly final and null; getSourceVersion is the per-handler value.
	 */
	public static final String tklmSourceVersion = null;

	public String getSourceVersion();

	public String getTargetVersion();

	/**
	 * Returns true for tables the handler leaves out of backup and restore.
	 */
	public boolean skipTable(String table);

	/**
	 * Handler that reads a table's data for backup; getRestoreDataHandler is its restore-side
	 * counterpart.
	 */
	public ITableDataHandler getDataHandler(String table);

	public ITableRestoreDataHandler getRestoreDataHandler(String table);
	
	public void migrateTruststore(String restoreWorkPathFile,
			String workPathFile) throws Exception ;
	
	public void migrateSKLMConfigData(String restoreWorkPathFile,
			String workPathFile) throws KLMException ;

	public void migrateSKLMReplicationConfigData(String restoreWorkPathFile,
			String workPathFile) throws KLMException;
	
	public void migrateUserRoles(String restoreWorkPathFile,
			String workPathFile) throws Exception ;
	
	public String getDB2DetailsDir();

	public String getProfilename();

	public String getRestoreProfilename();

	public String getCellname();

	public String getRestoreCellname();

	public String getAdminUserPropertyValue();

	public String getAdminUserProperty();

	public String getDefaultAdminUser();

	public String getAdminUserPwdPropertyValue();

	public String getAdminUserPwdProperty();

	public String getRestoreAdminUserPwdProperty();

	public String getBackupFileNamePrefix();

	public String getInstallWASUserIdProperty();

	public String getInstallWASUserIdValue();

	public String getRestoreAdminUserPwdPropertyValue();

	/**
	 * The order in which a handler restores tables, which the restore loop follows.
	 */
	public String[] getVersionSpecificRestoreTablesOrder();
	
	public String[] getMasterTableDetails();

	/**
	 * Both password methods take the backup key and password; the method names give the direction
	 * of re-encryption.
	 */
	public void decryptPasswordsWithPackets_EncryptPasswordsWithBackupKey(Key backupKey, char[] backupPwd)
			throws KLMException;

	public void decryptPasswordsWithBackupKey_EncryptPasswordsWithPackets(Key backupKey, char[] backupPwd)
			throws KLMException;

	public String getPBEAlgorithmForSourceVersion();

}
