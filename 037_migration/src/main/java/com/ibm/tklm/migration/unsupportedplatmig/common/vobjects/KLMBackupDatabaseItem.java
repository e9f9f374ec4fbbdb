/*
 * Describes the database part of a backup: the database kind, its version, the backup timestamp,
 * the rollforward stop time and where the backup is stored. The constructor marks it as a DATABASE
 * item, so KLMBackup.getAllFileItems skips it.
 */
package com.ibm.tklm.migration.unsupportedplatmig.common.vobjects;

public class KLMBackupDatabaseItem extends KLMBackupItem {

	private static final long serialVersionUID = -2950045042987662770L;
	
	public static enum DB_TYPE{DB2,ORACLE;
		/**
		 * Matching is exact and case-sensitive: "ORACLE" gives ORACLE, but "oracle" or any other
		 * unmatched text falls back to DB2 rather than failing. A null argument throws
		 * NullPointerException because equals is called on it.
		 */
		public static DB_TYPE getDB_TYPE(String db_type)
		{
			if(db_type.equals(DB2.name()))
				return DB2;
			else if(db_type.equals(ORACLE.name()))
				return ORACLE;
			else 
				return DB2;
		}
		
		/**
		 * Maps by ordinal position: 0 gives DB2, 1 gives ORACLE, and any other value throws
		 * ArrayIndexOutOfBoundsException. Reordering the constants would change which stored
		 * number maps to which type.
		 */
		public static DB_TYPE getDB_TYPE(int db_type)
		{
			return DB_TYPE.values()[db_type];
		}
	};
	
	private DB_TYPE databaseType = null;
	/**
	 * These strings default to empty rather than null, unlike databaseType and dbVersion, so their
	 * getters return "" on a fresh item.
	 */
	private String backupTimestamp = "";
	private String rollforwardStopTime = "";
	private String backupDirectoryPath = "";
	private String dbVersion = null;
	private String backupFilePath = "";
	
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_DBTYPE = "DBTYPE";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_DBVERSION = "DBVERSION";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_TIMESTAMP = "TIMESTAMP";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ROLLFORWARD_STOPTIME= "ROLLFORWARD_STOPTIME";
	public static final String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_BACKUP_DIRECTORY = "BACKUP_DIRECTORY";
	
	
	public KLMBackupDatabaseItem() {
		super();
		backupType = BACKUP_TYPE.DATABASE;
	}
	
	public DB_TYPE getDatabaseType() {
		return databaseType;
	}
	public void setDatabaseType(DB_TYPE databaseType) {
		this.databaseType = databaseType;
	}
	public String getDBVersion() {
		return dbVersion;
	}
	public void setDBVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
	public String getBackupTimestamp() {
		return backupTimestamp;
	}
	public void setBackupTimestamp(String timestamp) {
		this.backupTimestamp = timestamp;
	}
	public String getBackupDirectoryPath() {
		return backupDirectoryPath;
	}
	public void setBackupDirectoryPath(String backupDirectoryPath) {
		this.backupDirectoryPath = backupDirectoryPath;
	}
	
	public String getBackupFilePath() {
		return backupFilePath;
	}

	public void setBackupFilePath(String backupFilePath) {
		this.backupFilePath = backupFilePath;
	}

	/**
	 * True only when the path is non-null and still has text after trimming: the default "" and a
	 * value of "   " both give false.
	 */
	public boolean isLocalBackupFilePathAccessible(){
		return (backupFilePath != null && backupFilePath.trim().length() > 0);
	}
	
	@Override
	public String toString() {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("\n\tKLMBackupDatabaseItem [");
		sbBuffer.append("\n\t databaseType = " + databaseType);
		sbBuffer.append("\n\t backupDirectoryPath = " + backupDirectoryPath);
		sbBuffer.append("\n\t backupTimestamp = " + backupTimestamp);
		sbBuffer.append("\n\t dbVersion = " + dbVersion);
		sbBuffer.append(super.toString());
		sbBuffer.append("\n\t]");
		return sbBuffer.toString();
	}

	public String getRollforwardStopTime() {
		return rollforwardStopTime;
	}

	public void setRollforwardStopTime(String rollforwardStopTime) {
		this.rollforwardStopTime = rollforwardStopTime;
	}
	
}
