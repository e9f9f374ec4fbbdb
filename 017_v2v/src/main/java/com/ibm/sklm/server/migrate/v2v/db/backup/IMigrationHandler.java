/*
 * Defines what a version-to-version migration must supply: the source and target versions, which
 * tables to skip, per-table data and restore handlers, and steps that migrate the truststore,
 * configuration, replication configuration and user roles into a duplicate table directory. It
 * also exposes profile, cell, admin user and password property names and values, and a fixed
 * restore order for v30 in sequenceOfRestorev30, next to getVersionSpecificRestoreTablesOrder for
 * an implementation's own order.
 */
package com.ibm.sklm.server.migrate.v2v.db.backup;

import com.ibm.sklm.server.migrate.v2v.common.ITableDataHandler;
import com.ibm.sklm.server.migrate.v2v.common.ITableRestoreDataHandler;
import com.ibm.tklm.common.exception.KLMException;

public interface IMigrationHandler {

	// Target and source tklm versions
	public static String tklmTargetVersion = null;
	/**
	 * Fields declared in an interface are implicitly public static final, so this field and
	 * tklmTargetVersion are constants that stay null and cannot be assigned at run time.
	 */
	public static String tklmSourceVersion = null;

	public String getSourceVersion();

	public String getTargetVersion();

	public boolean skipTable(String tableName);

	/**
	 * getDataHandler and getRestoreDataHandler both resolve a handler by table name; the restore
	 * one returns the ITableRestoreDataHandler type with its pre- and post-restore hooks.
	 */
	public ITableDataHandler getDataHandler(String tableName);

	public ITableRestoreDataHandler getRestoreDataHandler(String tableName);

	public void migrateTruststore(String bundleFilePath, String tklmTabDuplDir) throws Exception;

	public void migrateSKLMConfigData(String pathToSource, String tklmTabDuplDir) throws KLMException;

	public void migrateSKLMReplicationConfigData(String pathToSource, String tklmTabDuplDir) throws KLMException;

	public void migrateUserRoles(String bundleFilePath, String tklmTabDuplDir) throws Exception;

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
	 * The interface's own ordering, sequenceOfRestorev30, starts with KMT_TEMPL and ends with
	 * KMT_CFGT_INSTDETAILS; as an interface field its reference is final, but its array elements
	 * can still be replaced.
	 */
	public String[] getVersionSpecificRestoreTablesOrder();

	public String[] getMasterTableDetails();

	// Order in which the tables are restored
	public static String sequenceOfRestorev30[] = { "KMT_TEMPL",
			"KMT_SCH_LMGR", "KMT_SCH_LMPR", "KMT_SCH_TASK", "KMT_SCH_TREG", "KMT_METADATA",
			"KMT_NOTIFICATION_POLICY", "KMT_POLICY",
			"KMT_LICENSE", "KMT_BACKUP", "KMT_DEVAUDIT", "KMT_MACHINE",

			"KMT_DEVICE", "KMT_KEYPOLICY_RN", "KMT_CERPOLICY_RN", "KMT_KMIP_OBJECT_OPAQUE",
			"KMT_KMIP_ATTR_OBJECTGROUP", "KMT_KMIP_ATTR_CRYPTOPARAMS", "KMT_KMIP_ATTR_CUSTOM",
			"KMT_KMIP_ATTR_DIGEST", "KMT_KMIP_ATTR_LINK", "KMT_KMIP_ATTR_ALTERNATIVE_NAME",
			"KMT_KMIP_ATTR_APPINFO",

			"KMT_KMIP_OBJECT_TEMPLATE", "KMT_KMIP_GLOBAL_NAMES", "KMT_CERT", "KMT_KEY", "KMT_DEVICE_TYPE", "KMT_KEYSTR",

			"KMT_MACHINE_DEVICE", "KMT_KMIP_OBJECT_TEMPLATE_BODY", "KMT_KMIP_ATTR_NAME", "KMT_KMIP_ATTR_CERTISSUER",
			"KMT_KMIP_ATTR_CERTSUBJECT",

			"KMT_KEYSTR_RN", "KMT_CLIENT", "KMT_DEVICE_TYPE_ATTRIBUTES", "KMT_CERTSTR_RN",
			"KMT_GROUP", "KMT_KMIP_OBJECT_SECRET_DATA", "KMT_OBJECT", "KMT_OBJECT_CLIENT_RN",

			"KMT_NOTIFICATIONS",

			"KMT_CLIENT_KEY_CERT_LIST", "KMT_GROUP_MEMBERS", "KMT_CFGT_INSTDETAILS"

	};

}
