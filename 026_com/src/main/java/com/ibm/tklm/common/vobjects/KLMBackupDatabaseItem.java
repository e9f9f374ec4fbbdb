/*
 * Describes the database entry of a backup: database type and version, backup timestamp,
 * roll-forward stop time, and the directory and file path of the backup image. The constructor
 * marks it as a DATABASE backup, and toString prints the type and version before the fields that
 * every item shares.
 */
package com.ibm.tklm.common.vobjects;

public class KLMBackupDatabaseItem extends KLMBackupItem {
	
	private static final long serialVersionUID = -2950045042987662770L;
	/**
	 * Matches names exactly and case-sensitively. Any unmatched name falls back to the first
	 * constant, and a null name throws NullPointerException.
	 */
	public enum DB_TYPE {DB2,ORACLE; public static DB_TYPE getDB_TYPE(String dbTypeName) {
		if (dbTypeName.equals(DB2.name())) return DB2;
		else if (dbTypeName.equals(ORACLE.name())) return ORACLE;
		return DB2;
	    }
	/**
	 * Looks up by position in declaration order: 0 and 1 give the two constants, and any other
	 * value throws ArrayIndexOutOfBoundsException.
	 */
	public static DB_TYPE getDB_TYPE(int ordinal) {
		return DB_TYPE.values()[ordinal];
	    }};
	
	private DB_TYPE databaseType = null; 
	/**
	 * The string fields start empty rather than null, while databaseType and dbVersion stay null
	 * until they are set.
	 */
	private String backupTimestamp = "";
	private String rollforwardStopTime = "";
	private String backupDirectoryPath = "";
	private String dbVersion = null;
	private String backupFilePath = "";

	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_DBTYPE       = "DBTYPE";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_DBVERSION    = "DBVERSION";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_TIMESTAMP    = "TIMESTAMP";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_ROLLFORWARD_STOPTIME    = "ROLLFORWARD_STOPTIME";
	public final static String MANIFEST_ATTRIBUTE_TKLM_BACKUP_ITEM_BACKUP_DIRECTORY    = "BACKUP_DIRECTORY";

	public KLMBackupDatabaseItem() {
		this.backupType = BACKUP_TYPE.DATABASE;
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

	public void setDBVersion(String version) {
		this.dbVersion = version;
	}

	public String getBackupTimestamp() {
		return backupTimestamp;
	}

	public void setBackupTimestamp(String backupTimestamp) {
		this.backupTimestamp = backupTimestamp;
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
	 * Checks only that a path is recorded, not that the file exists: a null, empty or
	 * whitespace-only path such as "  " gives false.
	 */
	public boolean isLocalBackupFilePathAccessible() {
		return backupFilePath != null && backupFilePath.trim().length() > 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\tKLMBackupDatabaseItem [");
		
		sb.append("\n\t databaseType = " + databaseType);
		sb.append("\n\t dbVersion = " + dbVersion);
		
		sb.append(super.toString());
		sb.append("\n\t]");
		
		return sb.toString();
	}

	public String getRollforwardStopTime() {
		return rollforwardStopTime;
	}

	public void setRollforwardStopTime(String rollforwardStopTime) {
		this.rollforwardStopTime = rollforwardStopTime;
	}
	
	
}
