/*
 * Holds the names and strings shared by the version-to-version migration code. Table lists for
 * master data are kept for each release; the 2.6, 2.7, 3.0 and EKM 3.0 lists name the same six
 * tables. The 4.0 list adds the two client policy tables, and those two tables alone make up the
 * 2.7-to-4.0 list. The nested enums name the tables handled for each migration path, so the
 * constant names must match the database table names.
 */
package com.ibm.sklm.server.migrate.v2v.common;

/**
 * As members of an interface, every field here is implicitly public, static and final, and every
 * enum is implicitly static.
 */
public interface Constants {

	public static final int SECRET_DATA_NEW_FORMAT_VERSION = 100;

	// For masterData migration 2.6
	public static final String masterDataTablesFor26[] = {
			"KMT_KEYSTR", "KMT_METADATA", "KMT_TEMPL",
		    "KMT_DEVICE_TYPE", "KMT_DEVICE_TYPE_ATTRIBUTES",
			"KMT_BACKUP" };

	// For masterData migration 2.7
	public static final String masterDataTablesFor27[] = {
			"KMT_KEYSTR", "KMT_METADATA", "KMT_TEMPL",
		    "KMT_DEVICE_TYPE", "KMT_DEVICE_TYPE_ATTRIBUTES",
			"KMT_BACKUP" };

	// For masterData migration 3.0
	public static final String masterDataTablesFor30[] = {
			"KMT_KEYSTR", "KMT_METADATA", "KMT_TEMPL",
		    "KMT_DEVICE_TYPE", "KMT_DEVICE_TYPE_ATTRIBUTES",
			"KMT_BACKUP" };
	
	// For masterData migration 4.0
	public static final String masterDataTablesFor40[] = {
			"KMT_KEYSTR", "KMT_METADATA", "KMT_TEMPL",
		    "KMT_DEVICE_TYPE", "KMT_DEVICE_TYPE_ATTRIBUTES",
			"KMT_BACKUP","KMT_CLIENT_POLICY","KMT_CLIENT_POLICY_ACCESS" };
	
	// For masterData migration 2.7 to 4.0 
	public static final String masterDataTablesFor27_40[] = {
			"KMT_CLIENT_POLICY","KMT_CLIENT_POLICY_ACCESS" };	
	
	// For EKM masterData migration 3.0
			public static final String masterDataTablesFor30ForEKM[] = {
					"KMT_KEYSTR", "KMT_METADATA", "KMT_TEMPL",
				    "KMT_DEVICE_TYPE", "KMT_DEVICE_TYPE_ATTRIBUTES",
					"KMT_BACKUP" };

	/**
	 * This is the scheme prefix of a DB2 JDBC URL; the rest of the connection address is appended
	 * to it.
	 */
	public static final String JDBC_URL_PFX = "jdbc:db2://";
	/**
	 * This is the fully qualified name of the DB2 JCC driver, given as a string so the driver can
	 * be loaded by name.
	 */
	public static final String DB2_DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";

	/**
	 * The trailing space lets a table name be appended directly, for example "INSERT INTO " +
	 * "KMT_KEY" gives "INSERT INTO KMT_KEY".
	 */
	public static final String INSERT_SQL_START = "INSERT INTO ";
	public static final String COL_MEMSEQNO = "MEMSEQNO";
	public static final String COL_LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
	/**
	 * The list of KLM tables in the order that they are to be inserted.
	 */
	public static enum TGT_DB_TABLES {
		/**
		 * Per the enum's comment, the declaration order here is the insertion order, so moving a
		 * constant changes the order in which tables are written.
		 */
		KMT_BACKUP,
		KMT_CERPOLICY_RN,
		KMT_CERT,
		KMT_CERTSTR_RN,
		KMT_CLIENT,
		KMT_CLIENT_KEY_CERT_LIST,
		KMT_DEVAUDIT,
		KMT_DEVICE,
		KMT_DEVICE_TYPE,
		KMT_DEVICE_TYPE_ATTRIBUTES,
		KMT_GROUP,
		KMT_GROUP_MEMBERS,
		KMT_KEY,
		KMT_KEYPOLICY_RN,
		KMT_KEYSTR,
		KMT_KEYSTR_RN,
		KMT_KMIP_ATTR_APPINFO,
		KMT_KMIP_ATTR_CERTISSUER,
		KMT_KMIP_ATTR_CERTSUBJECT,
		KMT_KMIP_ATTR_CRYPTOPARAMS,
		KMT_KMIP_ATTR_CUSTOM,
		KMT_KMIP_ATTR_DIGEST,
		KMT_KMIP_ATTR_LINK,
		KMT_KMIP_ATTR_NAME,
		KMT_KMIP_ATTR_OBJECTGROUP,
		KMT_KMIP_GLOBAL_NAMES,
		KMT_KMIP_OBJECT_OPAQUE,
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_KMIP_OBJECT_TEMPLATE,
		KMT_LICENSE,
		KMT_MACHINE,
		KMT_MACHINE_DEVICE,
		KMT_METADATA,
		KMT_NOTIFICATIONS,
		KMT_NOTIFICATION_POLICY,
		KMT_POLICY,
		KMT_SCH_LMGR,
		KMT_SCH_LMPR,
		KMT_SCH_TASK,
		KMT_SCH_TREG,
		KMT_TEMPL,
		KMT_KMIP_CLIENT_ENCRYPT_DECRYPT,
		KMT_KEY_GROUPS,
		KMT_KEY_GROUP_MEMBERS,
		KMT_CFGT_INST_DETAILS,
		/**
		 * The trailing comma after the last constant is legal Java and adds nothing.
		 */
		KMT_ALIAS_HANDLE,
	}

	/**
	 * Custom data tables for 2.0 to 2.5 migration.
	 */

	public static enum V20TOV25_CUSTOM_DATA_TABLES
	{
		KMT_CLIENT,
		KMT_CLIENT_KEY_CERT_LIST,
		KMT_NOTIFICATIONS,
		KMT_NOTIFICATION_POLICY,
		KMT_DEVICE_TYPE,
		KMT_CERT,
		KMT_KEY,
		KMT_DEVICE_TYPE_ATTRIBUTES,
		KMT_GROUP_MEMBERS,
		KMT_KMIP_ATTR_DIGEST,
		KMT_CERTSTR_RN,
		KMT_KEYSTR_RN,
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_SCH_TASK,
		KMT_KMIP_OBJECT_TEMPLATE,
		KMT_DEVAUDIT
	}

	/**
	 * These are the three tables that need custom handling when moving from 2.5 to 2.6.
	 */
	public static enum V25TOV26_CUSTOM_DATA_TABLES
	{
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_SCH_TASK,
		KMT_CLIENT
	}

	/**
	 * This keeps the 2.6 set and adds key groups and crypto parameters.
	 */
	public static enum V25TOV27_CUSTOM_DATA_TABLES
	{
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_KEY_GROUPS,
		KMT_SCH_TASK,
		KMT_CLIENT,
		KMT_KMIP_ATTR_CRYPTOPARAMS
	}

	/**
	 * This contains the whole 2.5-to-2.7 set plus KMT_KEY, KMT_CERT, KMT_KMIP_OBJECT_OPAQUE and
	 * KMT_DEVICE_TYPE.
	 */
	public static enum V25TOV40_CUSTOM_DATA_TABLES
	{
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_KEY_GROUPS,
		KMT_SCH_TASK,
		KMT_CLIENT,
		KMT_KMIP_ATTR_CRYPTOPARAMS,
		KMT_KEY,
		KMT_CERT,
		KMT_KMIP_OBJECT_OPAQUE,
		KMT_DEVICE_TYPE
	}

	/**
	 * Only the scheduler task table needs custom handling between 2.6 and 2.7.
	 */
	public static enum V26TOV27_CUSTOM_DATA_TABLES
	{
		KMT_SCH_TASK
	}
	
	/**
	 * Custom data tables for 1.0 to 2.5 migration.
	 */
	public static enum V10TOV25_CUSTOM_DATA_TABLES {
		KMT_BAKCUP,
		KMT_CERT,
		KMT_CERTSTR_RN,
		KMT_CLIENT,
		KMT_CLIENT_KEY_CERT_LIST,
		KMT_DEVAUDIT,
		KMT_DEVICE,
		KMT_DEVICE_TYPE,
		KMT_DEVICE_TYPE_ATTRIBUTES,
		KMT_GROUP,
		KMT_GROUP_MEMBERS,
		KMT_KEY,
		KMT_KEYSTR_RN,
		KMT_KMIP_ATTR_APPINFO,
		KMT_KMIP_ATTR_CERTISSUER,
		KMT_KMIP_ATTR_CERTSUBJECT,
		KMT_KMIP_ATTR_CRYPTOPARAMS,
		KMT_KMIP_ATTR_CUSTOM,
		KMT_KMIP_ATTR_DIGEST,
		KMT_KMIP_ATTR_LINK,
		KMT_KMIP_ATTR_NAME,
		KMT_KMIP_ATTR_OBJECTGROUP,
		KMT_KMIP_GLOBAL_NAMES,
		KMT_KMIP_OBJECT_OPAQUE,
		KMT_KMIP_OBJECT_SECRET_DATA,
		KMT_KMIP_OBJECT_TEMPLATE,
		KMT_KMIP_OBJECT_TEMPLATE_BODY,
		KMT_LICENSE,
		KMT_MACHINE,
		KMT_MACHINE_DEVICE,
		KMT_NOTIFICATIONS,
		KMT_NOTIFICATION_POLICY,
		KMT_SCH_TASK,
	}
}
