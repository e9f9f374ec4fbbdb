/*
 * Holds the string keys and fixed values written into or read from backup manifests, plus two
 * enums that turn a stored type name back into an enum constant. Each lookup compares the argument
 * against the constant names and falls back to UNKNOWN instead of throwing, as Enum.valueOf would.
 */
package com.ibm.sklm.server.migrate.backup;

public interface BackupType {

	/**
	 * Manifest attribute names, used as keys; the values stored under them are set elsewhere.
	 */
	static final String MANIFEST_ATTRIBUTE_TKLM_ITEM_TYPE = "ITEM-TYPE";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TYPE = "BACKUP-TYPE";
	static final String MANIFEST_ATTRIBUTE_EXTRA_ATTR = "EXTRA_ATTR";
	static final String MANIFEST_ATTRIBUTE_INTERNAL = "INTERNAL";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_FILE_PATH = "FILE-PATH";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OSTYPE = "SOURCE-OS-TYPE";
	static final String MANIFEST_ATTRIBUTE_TKLM_INCREMENTAL_BACKUP_FROM_TIMESTAMP = "INCREMENTAL_BACKUP_FROM_TIMESTAMP";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TIMESTAMP = "BACKUP_TIMESTAMP";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OS_DESCRIPTION = "SOURCE-OS-DESCRIPTION";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_VERSION = "BACKUP-VERSION";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CRC32 = "BACKUP-CRC32";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_VERSION = "PRODUCT-VERSION";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_DESCRIPTION = "DESCRIPTION";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_HOME = "PRODUCT-HOME";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CREATED_BY = "CREATED-BY";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PBE_ALGORITHM = "PBE_ALGORITHM";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ALGORITHM = "ALGORITHM";
	static final String MANIFEST_ATTRIBUTE_TKLM_DB2INSTANCE = "DB2INSTANCE";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PROCESS_TYPE = "BACKUP-PROCESS-TYPE";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_IDENTIFIER = "BACKUP-IDENTIFIER";
	
	
	/**
	 * Fixed content values that tell a full backup apart from an incremental one.
	 */
	static final String CONTENT = "TKLM BACKUP";
	static final String INCREMENTAL_CONTENT = "TKLM INCREMENTAL BACKUP";
	static final String AUTHOR = "IBM Tivoli";
	static final String MANIFEST_VERSION = "1.0";
	static final String BACKUP_VERSION = "1.0";
	


	/**
	 * Strategy names for full versus incremental backups, kept separate from the content values
	 * above.
	 */
	static final String BACKUP_STRATEGY_FULL = "FULL_BACKUP";
	static final String BACKUP_STRATEGY_INCREMENTAL = "INCREMENTAL_BACKUP";

	
	/**
	 * Attribute names that describe one archived file rather than the whole backup.
	 */
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_SIZE = "FILE-SIZE";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_DATE = "FILE-DATE";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ORIGINAL_FILE_PATH = "ORIGINAL-FILE-PATH";
	static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_USERS = "TKLM-USERS";
	
	public static enum ITEM_TYPE {
		UNKNOWN, KEYSTORE, CONFIG, ENC_PACKETS, META_DATA, SCHEDULER;

		/**
		 * The match is exact and case-sensitive, so "keystore" maps to UNKNOWN. A null argument
		 * throws NullPointerException because equals is called on it.
		 */
		public static ITEM_TYPE getITEM_TYPE(String itemTypeName) {
			if (itemTypeName.equals(ITEM_TYPE.KEYSTORE.name())) {
				return KEYSTORE;
			} else if (itemTypeName.equals(ITEM_TYPE.CONFIG.name())) {
				return CONFIG;
			} else if (itemTypeName.equals(ITEM_TYPE.ENC_PACKETS.name())) {
				return ENC_PACKETS;
			} else if (itemTypeName.equals(ITEM_TYPE.META_DATA.name())) {
				return META_DATA;
			} else if (itemTypeName.equals(ITEM_TYPE.SCHEDULER.name())) {
				return SCHEDULER;
			}
			// Any unmatched name ends here, including the literal "UNKNOWN".
			return UNKNOWN;
		}
	}
	
	public static enum BACKUP_TYPE {
		UNKNOWN, DATABASE, DATABASE_DEPENDENT, FILE;

		/**
		 * Follows the same rules as the item lookup: "FILE" gives FILE, "file" gives UNKNOWN, and
		 * null throws NullPointerException.
		 */
		public static BACKUP_TYPE getBACKUP_TYPE(String backupType) {
			if (backupType.equals(BACKUP_TYPE.DATABASE.name())) {
				return DATABASE;
			} else if (backupType.equals(BACKUP_TYPE.DATABASE_DEPENDENT.name())) {
				return DATABASE_DEPENDENT;
			} else if (backupType.equals(BACKUP_TYPE.FILE.name())) {
				return FILE;
			}
			return UNKNOWN;
		}
	}

}
