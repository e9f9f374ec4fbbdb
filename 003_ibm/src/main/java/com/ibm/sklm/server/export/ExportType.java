/*
 * Defines the fixed strings written into or read from an export manifest: attribute names such as
 * ITEM-TYPE, EXPORT-TYPE, UUID and the key group attributes, and fixed values for the content,
 * author, export, manifest and backup versions. Two nested enums name the kinds of export and the
 * kinds of item. Each enum has a static lookup that turns a stored name back into a constant and
 * falls back to UNKNOWN.
 */
package com.ibm.sklm.server.export;

/**
 * Fields in an interface are implicitly public, static and final, so every constant here is a
 * compile-time String whether or not it is marked public.
 */
public interface ExportType {
	String CONTENT = "SKLM EXPORT";

	String EXPORT_VERSION = "1.0";

	String MANIFEST_ATTRIBUTE_ITEM_TYPE = "ITEM-TYPE";

	String MANIFEST_ATTRIBUTE_EXPORT_TYPE = "EXPORT-TYPE";

	/**
	 * Attribute names mix hyphens and underscores, for example EXTRA_ATTR beside FILE-PATH, so
	 * readers must match each string exactly as written.
	 */
	public String MANIFEST_ATTRIBUTE_EXTRA_ATTR = "EXTRA_ATTR";

	public String MANIFEST_ATTRIBUTE_INTERNAL = "INTERNAL";

	public String MANIFEST_ATTRIBUTE_EXPORT_UUID = "UUID";

	public String MANIFEST_ATTRIBUTE_EXPORT_FILE_PATH = "FILE-PATH";

	public String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OSTYPE = "SOURCE-OS-TYPE";

	public String MANIFEST_ATTRIBUTE_EXPORT_TIMESTAMP = "EXPORT_TIMESTAMP";

	public String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OS_DESCRIPTION = "SOURCE-OS-DESCRIPTION";

	public String MANIFEST_ATTRIBUTE_EXPORT_SOURCE_MACHINE_IP = "SOURCE-MACHINE-IP";

	public String MANIFEST_ATTRIBUTE_EXPORT_VERSION = "EXPORT-VERSION";
	
	public String MANIFEST_ATTRIBUTE_EXPORT_CRC32 = "EXPORT-CRC32";
	
	public String MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_VERSION = "PRODUCT-VERSION";

	public String MANIFEST_ATTRIBUTE_EXPORT_DESCRIPTION = "DESCRIPTION";

	/**
	 * ISKLM product home
	 */
	public String MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_HOME = "PRODUCT-HOME";
	
	public String MANIFEST_ATTRIBUTE_EXPORT_CREATED_BY = "CREATED-BY";
	public String MANIFEST_ATTRIBUTE_EXPORT_PBE_ALGORITHM ="PBE_ALGORITHM"; 
	public String MANIFEST_ATTRIBUTE_EXPORT_ALGORITHM ="ALGORITHM"; 
	public String MANIFEST_ATTRIBUTE_DB2INSTANCE = "DB2INSTANCE";
	public String MANIFEST_ATTRIBUTE_EXPORT_PROCESS_TYPE = "EXPORT-PROCESS-TYPE";
	public String MANIFEST_ATTRIBUTE_EXPORT_IDENTIFIER = "EXPORT-IDENTIFIER";

	String AUTHOR = "IBM Tivoli";

	String MANIFEST_VERSION = "1.0";

	String BACKUP_VERSION = "1.0";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_DBTYPE = "DBTYPE";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_DBVERSION = "DBVERSION";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_TIMESTAMP = "TIMESTAMP";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_ROLLFORWARD_STOPTIME = "ROLLFORWARD_STOPTIME";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_BACKUP_DIRECTORY = "BACKUP_DIRECTORY";

	/**
	 * KeyGroup TIVOLIKEYGROUP Attribute Name Constants
	 * *******************************************************
	 */
	String MANIFEST_ATTRIBUTE_EXPORT_KG_UUID = "KEYGROUP_UUID";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_NAME = "KEYGROUP_NAME";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_TYPE = "KEYGROUP_TYPE";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID = "KEYGROUP_REF_ID";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_BASEFAMILY_ID = "KEYGROUP_BASEFAMILY_ID";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_GROUP_MEMBERS = "KEYGROUP_GROUP_MEMBERS";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_DESCRIPTION = "KEYGROUP_DESCRIPTION";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST = "KEYGROUP_DEVICES_LIST";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST = "KEYGROUP_KEYS_LIST";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST = "KEYGROUP_CERT_LIST";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST = "KEYGROUP_LTOKEYGROUP_LIST";

	String MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICETYPE_LIST = "KEYGROUP_DEVICETYPE_LIST";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_SIZE = "FILE-SIZE";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_DATE = "FILE-DATE";

	String MANIFEST_ATTRIBUTE_EXPORT_ITEM_ORIGINAL_FILE_PATH = "ORIGINAL-FILE-PATH";

	/**
	 * Kinds of export; the lookup returns UNKNOWN for any name it does not recognise.
	 */
	public enum EXPORT_TYPE {
		UNKNOWN, DATABASE, DATABASE_DEPENDENT, FILE;

		/**
		 * Compares the argument with the constant names exactly and with case: "FILE" gives FILE,
		 * while "file" or even "UNKNOWN" falls through to UNKNOWN. A null argument throws
		 * NullPointerException, because equals is called on it.
		 */
		public static EXPORT_TYPE getEXPORT_TYPE(String exportType) {
			if (exportType.equals(EXPORT_TYPE.DATABASE.name())) {
				return EXPORT_TYPE.DATABASE;
			} else if (exportType.equals(EXPORT_TYPE.DATABASE_DEPENDENT.name())) {
				return EXPORT_TYPE.DATABASE_DEPENDENT;
			} else if (exportType.equals(EXPORT_TYPE.FILE.name())) {
				return EXPORT_TYPE.FILE;
			} else {
				return EXPORT_TYPE.UNKNOWN;
			}
		}
	}

	/**
	 * Kinds of item an export can hold; the lookup below matches every constant except UNKNOWN by
	 * name.
	 */
	public enum ITEM_TYPE {
		UNKNOWN, KEYSTORE, CONFIG, KEYGROUP, SUMMARY, META_DATA, SCHEDULER;

		/**
		 * Uses the same rule as the export type lookup: only exact names match, so "SUMMARY" gives
		 * SUMMARY, "Summary" gives UNKNOWN, and null throws NullPointerException.
		 */
		public static ITEM_TYPE getITEM_TYPE(String itemTypeName) {
			if (itemTypeName.equals(ITEM_TYPE.KEYSTORE.name())) {
				return ITEM_TYPE.KEYSTORE;
			} else if (itemTypeName.equals(ITEM_TYPE.CONFIG.name())) {
				return ITEM_TYPE.CONFIG;
			} else if (itemTypeName.equals(ITEM_TYPE.META_DATA.name())) {
				return ITEM_TYPE.META_DATA;
			} else if (itemTypeName.equals(ITEM_TYPE.KEYGROUP.name())) {
				return ITEM_TYPE.KEYGROUP;
			} else if (itemTypeName.equals(ITEM_TYPE.SUMMARY.name())) {
				return ITEM_TYPE.SUMMARY;
			} else if (itemTypeName.equals(ITEM_TYPE.SCHEDULER.name())) {
				return ITEM_TYPE.SCHEDULER;
			} else {
				return ITEM_TYPE.UNKNOWN;
			}

		}
	}
	
}
