package com.ibm.tklm.common.exception.db.dao;

/**
 * The exceptionType field defaults to 0, which equals DBNAME until setExceptionType is called.
 */
public class BackupException extends TklmDataStoreException {
	private static final long serialVersionUID = -7518449674491260656L;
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
	 /**
	  * These are per-instance fields, not static constants.
	  */
	 public int DBNAME = 0;
	 public int BACKUPDIR = 1;
	 public int INVALIDPATH = 2;
	 public int ONLINE_BACK_NOT_ENABLED = 3;
	 public int NODISKSPACE = 4;
}
