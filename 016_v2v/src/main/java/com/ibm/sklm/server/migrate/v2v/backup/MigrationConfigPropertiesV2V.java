/*
 * Names the keys read from the migration backup and restore properties files, covering database
 * connection, thread count, batch size, logging, backup location and identity, keystore, server
 * home and user credentials. The interface only declares String constants. A value is found by
 * passing one of these names to a properties lookup such as MigrationConfigV2V.getProperty.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

public interface MigrationConfigPropertiesV2V {
	
	/**
	 * Up to MIGRATE_INSTANCE_ID each value is the same as its constant name, so the key in the
	 * file must be written in that exact upper case.
	 */
	public static final String DB_IP = "DB_IP";
	
	public static final String DB_PORT = "DB_PORT";
	
	public static final String DB_NAME = "DB_NAME";
	
	public static final String DB_USER = "DB_USER";
	
	public static final String DB_PASSWORD = "DB_PASSWORD";
	
	public static final String DB_TYPE = "DB_TYPE";
	
	public static final String DB_SCHEMA = "DB_SCHEMA";
	
	/**
	 * Values come back from a properties lookup as strings, so numeric settings such as
	 * THREAD_NUMBER, BATCH_SIZE and LOG_SIZE must be parsed by whoever reads them.
	 */
	public final static String THREAD_NUMBER = "THREAD_NUMBER";
	
	public final static String LOG_LEVEL = "LOG_LEVEL";	
	
	public final static String BATCH_SIZE = "BATCH_SIZE";	
	
	public final static String LOG_PATH = "LOG_PATH";
	
	public final static String LOG_SIZE = "LOG_SIZE";
	
	public static final String BACKUP_DIR = "BACKUP_DIR";
	
	public static final String BACKUP_ID = "BACKUP_ID";
	
	public static final String RESTORE_FILE = "RESTORE_FILE";
	
	public static final String BACKUP_DESC = "BACKUP_DESC";
	
	public static final String BACKUP_DB_DIR = "BACKUP_DB_DIR";
	
	public final static String BACKUP_PASSWORD = "BACKUP_PASSWORD";
	
	public final static String KLM_VERSION = "KLM_VERSION";
	
	public final static String KEYSTORE_FILE_PATH = "KEYSTORE_FILE_PATH";
	
	public final static String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";
	
	public final static String TKLM_TIP_HOME = "TKLM_TIP_HOME";
	
	public final static String TIP_USER = "TIP_USER";
	
	public final static String TIP_USER_PWD = "TIP_USER_PWD";
	
	public final static String WAS_HOME = "WAS_HOME";
	
	public final static String WAS_USER = "WAS_USER";
	
	public final static String WAS_USER_PWD = "WAS_USER_PWD";
	
	public final static String RESTORE_USER_ROLES = "RESTORE_USER_ROLES";
	
	public final static String RESTORE_CLEANUP_DIR = "RESTORE_CLEANUP_DIR";
	
	/**
	 * This key is mixed case, unlike the upper-case keys above it.
	 */
	public final static String WASUserID = "WASUserID";
		
	public final static String MIGRATE_INSTANCE_ID = "MIGRATE_INSTANCE_ID";
	
	/**
	 * From here on the key text no longer matches the constant name; the keys are lowercase or
	 * dotted names.
	 */
	public static final String PROP_PKCS11_CONFIG_FILE = "pkcs11_config";
	
	public static final String KEYSTOR_BACKUPKEY_ENC_PASSWORD = "tklm.backupkey.enc.password";
	public static final String KEYSTOR_BACKUPKEY_ENC_HSM_PIN = "tklm.backupkey.hsm.pin.obfuscated";
	public static final String KEYSTOR_BACKUPKEY_TRUSTSTORE_PASSWORD = "tklm.backupkey.ts.password";
	
	public static final String REPLICATION_BACKUPKEY_BACKUP_PASSWORD = "replication.backupkey.backup.password.Obfuscated";
	
}
