/*
 * Holds the string keys and fixed values that are written into and read from export manifests.
 * They are grouped as general export attributes, database backup attributes, key group attributes
 * and file item attributes. Two enums name the kinds of export and of exported item, and each has
 * a lookup that maps a stored name back to a constant.
 */
package com.ibm.sklm.server.export;

public interface ExportType {

	public static final String CONTENT = "SKLM EXPORT";
	/**
	 * The export format version; it is kept apart from MANIFEST_VERSION and BACKUP_VERSION,
	 * although all three are currently 1.0.
	 */
	public static final String EXPORT_VERSION = "1.0";
	public static final String MANIFEST_ATTRIBUTE_ITEM_TYPE = "ITEM-TYPE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_TYPE = "EXPORT-TYPE";
	public static final String MANIFEST_ATTRIBUTE_EXTRA_ATTR = "EXTRA_ATTR";
	public static final String MANIFEST_ATTRIBUTE_INTERNAL = "INTERNAL";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_UUID = "UUID";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_FILE_PATH = "FILE-PATH";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OSTYPE = "SOURCE-OS-TYPE";

	public static final String MANIFEST_ATTRIBUTE_EXPORT_TIMESTAMP = "EXPORT_TIMESTAMP";

	public static final String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OS_DESCRIPTION = "SOURCE-OS-DESCRIPTION";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_MACHINE_IP = "SOURCE-MACHINE-IP";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_VERSION = "EXPORT-VERSION";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_CRC32 = "EXPORT-CRC32";

	public static final String MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_VERSION = "PRODUCT-VERSION";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_DESCRIPTION = "DESCRIPTION";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_HOME = "PRODUCT-HOME";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_CREATED_BY = "CREATED-BY";

	public static final String MANIFEST_ATTRIBUTE_EXPORT_PBE_ALGORITHM = "PBE_ALGORITHM";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ALGORITHM = "ALGORITHM";

	public static final String MANIFEST_ATTRIBUTE_DB2INSTANCE = "DB2INSTANCE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_PROCESS_TYPE = "EXPORT-PROCESS-TYPE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_IDENTIFIER = "EXPORT-IDENTIFIER";

	public static final String AUTHOR = "Sample Vendor";
	public static final String MANIFEST_VERSION = "1.0";

	/**
	 * Version value for backups; the attribute keys after it describe one backed-up database item.
	 */
	public static final String BACKUP_VERSION = "1.0";
	// Database backup attributes
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_DBTYPE = "DBTYPE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_DBVERSION = "DBVERSION";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_TIMESTAMP = "TIMESTAMP";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_ROLLFORWARD_STOPTIME = "ROLLFORWARD_STOPTIME";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_BACKUP_DIRECTORY = "BACKUP_DIRECTORY";

	// attributes for keygroup
	
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_UUID="KEYGROUP_UUID";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_NAME="KEYGROUP_NAME";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_TYPE="KEYGROUP_TYPE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID="KEYGROUP_REF_ID";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_BASEFAMILY_ID="KEYGROUP_BASEFAMILY_ID";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_GROUP_MEMBERS="KEYGROUP_GROUP_MEMBERS";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_DESCRIPTION="KEYGROUP_DESCRIPTION";	
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST="KEYGROUP_DEVICES_LIST";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST="KEYGROUP_KEYS_LIST";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST="KEYGROUP_CERT_LIST";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST="KEYGROUP_LTOKEYGROUP_LIST";//name of the linked LTO keygroup 
	public static final String MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICETYPE_LIST="KEYGROUP_DEVICETYPE_LIST";



	// File item attributes
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_SIZE = "FILE-SIZE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_DATE = "FILE-DATE";
	public static final String MANIFEST_ATTRIBUTE_EXPORT_ITEM_ORIGINAL_FILE_PATH = "ORIGINAL-FILE-PATH";

	/**
	 * Kinds of export; UNKNOWN is what the lookup returns for any name that matches no other
	 * constant.
	 */
	public enum EXPORT_TYPE {
		UNKNOWN, DATABASE, DATABASE_DEPENDENT, FILE;

		/**
		 * Matches names exactly and case-sensitively: "FILE" gives FILE, "file" gives UNKNOWN. A
		 * null argument throws NullPointerException instead of returning UNKNOWN.
		 */
		public static EXPORT_TYPE getEXPORT_TYPE(String exportType) {
			if (exportType.equals(DATABASE.name()))
				return DATABASE;
			else if (exportType.equals(DATABASE_DEPENDENT.name()))
				return DATABASE_DEPENDENT;
			else if (exportType.equals(FILE.name()))
				return FILE;
			else
				return UNKNOWN;
		}
	};

	/**
	 * Kinds of exported item, read back through getITEM_TYPE.
	 */
	public enum ITEM_TYPE {
		UNKNOWN, KEYSTORE, CONFIG, KEYGROUP, SUMMARY, META_DATA;

		/**
		 * Unlike valueOf, an unmatched name yields UNKNOWN instead of throwing
		 * IllegalArgumentException; the comparison is exact and case-sensitive, and a null name
		 * throws NullPointerException.
		 */
		public static ITEM_TYPE getITEM_TYPE(String itemTypeName) {
			if (itemTypeName.equals(KEYSTORE.name()))
				return KEYSTORE;
			else if (itemTypeName.equals(CONFIG.name()))
				return CONFIG;
			else if (itemTypeName.equals(META_DATA.name()))
				return META_DATA;
			else if (itemTypeName.equals(KEYGROUP.name()))
				return KEYGROUP;
			else if (itemTypeName.equals(SUMMARY.name()))
				return SUMMARY;
			else
				return UNKNOWN;
		}
	};
}
