/*
 * Holds string constants and two enums, ITEM_TYPE and BACKUP_TYPE, that code implementing or
 * importing this interface can share. The key-like constants and the fixed values are plain
 * compile-time strings with no behaviour. Each enum has a static lookup that turns a stored name
 * string back into a constant. Both lookups fall back to UNKNOWN instead of throwing when the name
 * is not recognised.
 */
package com.ibm.sklm.server.migrate.backup;

public interface BackupType {

    public static final String MANIFEST_ATTRIBUTE_TKLM_ITEM_TYPE = "ITEM-TYPE";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TYPE = "BACKUP-TYPE";

    public static final String MANIFEST_ATTRIBUTE_EXTRA_ATTR = "EXTRA_ATTR";

    public static final String MANIFEST_ATTRIBUTE_INTERNAL = "INTERNAL";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_FILE_PATH = "FILE-PATH";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OSTYPE = "SOURCE-OS-TYPE";

    public static final String MANIFEST_ATTRIBUTE_TKLM_INCREMENTAL_BACKUP_FROM_TIMESTAMP = "INCREMENTAL_BACKUP_FROM_TIMESTAMP";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_TIMESTAMP = "BACKUP_TIMESTAMP";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_SOURCE_OS_DESCRIPTION = "SOURCE-OS-DESCRIPTION";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_VERSION = "BACKUP-VERSION";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CRC32 = "BACKUP-CRC32";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_VERSION = "PRODUCT-VERSION";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_DESCRIPTION = "DESCRIPTION";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PRODUCT_HOME = "PRODUCT-HOME";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_CREATED_BY = "CREATED-BY";
    
    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PBE_ALGORITHM = "PBE_ALGORITHM";  
    
    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ALGORITHM = "ALGORITHM";    
    
    public static final String MANIFEST_ATTRIBUTE_TKLM_DB2INSTANCE = "DB2INSTANCE";
    
    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_PROCESS_TYPE = "BACKUP-PROCESS-TYPE";   
    
    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_IDENTIFIER = "BACKUP-IDENTIFIER";

    public static final String CONTENT = "TKLM BACKUP";

    public static final String INCREMENTAL_CONTENT = "TKLM INCREMENTAL BACKUP";

    public static final String AUTHOR = "IBM Tivoli";

    public static final String MANIFEST_VERSION = "1.0";

    public static final String BACKUP_VERSION = "1.0";

    public static final String BACKUP_STRATEGY_FULL = "FULL_BACKUP";

    public static final String BACKUP_STRATEGY_INCREMENTAL = "INCREMENTAL_BACKUP";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_SIZE = "FILE-SIZE";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_FILE_DATE = "FILE-DATE";

    public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ORIGINAL_FILE_PATH = "ORIGINAL-FILE-PATH";

    /**
     * The item usage type
     */
    public enum ITEM_TYPE {
        /**
         * UNKNOWN is never matched by name in getITEM_TYPE; it is only the fallback result, so
         * passing "UNKNOWN" also yields it.
         */
        UNKNOWN,
        KEYSTORE,
        CONFIG,
        ENC_PACKETS,
        META_DATA,
        /**
         * The lone semicolon closes the constant list so that the static method below can be
         * declared inside the enum.
         */
        ;

        /**
         * Tests exact, case-sensitive equality against each named constant in turn; unlike
         * valueOf, an unmatched string returns UNKNOWN instead of throwing, but a null argument
         * throws NullPointerException because equals is called on it.
         */
        public static ITEM_TYPE getITEM_TYPE(String itemTypeName) {

            if (itemTypeName.equals(ITEM_TYPE.KEYSTORE.name())) {
                return KEYSTORE;
            }

            if (itemTypeName.equals(ITEM_TYPE.CONFIG.name())) {
                return CONFIG;
            }

            if (itemTypeName.equals(ITEM_TYPE.ENC_PACKETS.name())) {
                return ENC_PACKETS;
            }

            if (itemTypeName.equals(ITEM_TYPE.META_DATA.name())) {
                return META_DATA;
            }

            // For example, "CONFIG" returns at the second check, while "config" or an empty string
            // matches nothing and reaches this line.
            return UNKNOWN;
        }
    }

    /**
     * The backup type
     */
    public enum BACKUP_TYPE {
        UNKNOWN,
        DATABASE,
        DATABASE_DEPENDENT,
        /**
         * The trailing comma before the semicolon is legal and adds no extra constant.
         */
        FILE,;

        /**
         * Works like getITEM_TYPE: for example, "FILE" returns FILE on the third check, "UNKNOWN"
         * or any other text falls through to UNKNOWN, and null throws NullPointerException.
         */
        public static BACKUP_TYPE getBACKUP_TYPE(String backupType) {

            if (backupType.equals(BACKUP_TYPE.DATABASE.name())) {
                return DATABASE;
            }

            if (backupType.equals(BACKUP_TYPE.DATABASE_DEPENDENT.name())) {
                return DATABASE_DEPENDENT;
            }

            if (backupType.equals(BACKUP_TYPE.FILE.name())) {
                return FILE;
            }

            return UNKNOWN;
        }
    }
}
