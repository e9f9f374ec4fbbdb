/*
 * Data store exception for backup failures that pairs a message ID, arguments and cause with an
 * integer category, set after construction, from the static codes below.
 */
package com.ibm.tklm.common.exception.db.dao;

public class BackupException extends TklmDataStoreException {
	private static final long serialVersionUID = -7518449674491260656L;
	/**
	 * Stays 0 unless setExceptionType is called, which matches DBNAME.
	 */
	private int exceptionType;
	 public BackupException(String messageID, Object[] args) {
	  	super(messageID, args);
	 }
	 public BackupException(String messageID) {
	  super(messageID);
	 }
	 public BackupException(String messageID, Exception ex, Object[] args) {
	  super(messageID, args, ex);
	 }
	 public int getExceptionType() {
	  return exceptionType;
	 }
	 public void setExceptionType(int exceptionType) {
	  this.exceptionType = exceptionType;
	 }
	 public static int DBNAME = 0;
	 public static int BACKUPDIR = 1;
	 public static int INVALIDPATH = 2;
	 public static int ONLINE_BACK_NOT_ENABLED = 3;
	 public static int NODISKSPACE = 4;
}
