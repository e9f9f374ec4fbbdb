/*
 * Names the configuration keys used by migration backup and restore, covering database connection
 * settings, log location and size, and backup directory, id, description, restore file and
 * password. Each value is the lookup key itself; no defaults or parsing live here.
 */
package com.ibm.sklm.server.migrate.backup;

public interface MigrationConfigProperties {
	public static final String DB_IP = "DB_IP";
	public static final String DB_PORT ="DB_PORT";
	public static final String DB_NAME ="DB_NAME";
	public static final String DB_USER = "DB_USER";
	public static final String DB_PASSWORD = "DB_PASSWORD";
	public static final String DB_TYPE = "DB_TYPE";
	public static final String DB_SCHEMA = "DB_SCHEMA";
	
	public static final String LOG_PATH = "LOG_PATH";
	public static final String LOG_SIZE = "LOG_SIZE";
	
	
	public static final String BACKUP_DIR ="BACKUP_DIR";
	public static final String BACKUP_ID ="BACKUP_ID";
	public static final String RESTORE_FILE = "RESTORE_FILE";
	public static final String BACKUP_DESC = "BACKUP_DESC";
	public static final String BACKUP_DB_DIR = "BACKUP_DB_DIR";
	public static final String BACKUP_PASSWORD="BACKUP_PASSWORD";
	
	/**
	 * Unlike the keys above, these values are dotted property names that differ from their
	 * constant names.
	 */
	public static final String KEYSTOR_BACKUPKEY_ENC_PASSWORD = "tklm.backupkey.enc.password";
	public static final String KEYSTOR_BACKUPKEY_ENC_HSM_PIN = "tklm.backupkey.hsm.pin.obfuscated";
	public static final String KEYSTOR_BACKUPKEY_TRUSTSTORE_PASSWORD = "tklm.backupkey.ts.password";
	public static final String REPLICATION_BACKUPKEY_BACKUP_PASSWORD = "replication.backupkey.backup.password.Obfuscated";
	public static final String MM_DATA_SYNC_BACKUP_PASSWORD = "tklm.data.synchronizing.backup.password";
}
