/*
 * Exception for database restore failures that passes a message ID, arguments and cause to
 * KLMException and adds an integer category from the constants below. Callers set the category
 * after construction with setExceptionType and read it with getExceptionType.
 */
package com.ibm.tklm.common.exception.db;

import com.ibm.tklm.common.exception.KLMException;

public class RestoreException extends KLMException {
	
	private static final long serialVersionUID = -7043601558828704845L;
	
	/**
	 * No constructor sets this, so until setExceptionType runs it holds 0, which reads as
	 * NULL_DBNAME_EX.
	 */
	private int exceptionType;
	public static final int NULL_DBNAME_EX = 0;
	public static final int NULL_BACKUPDIR_EX = 1;
	public static final int INVALIDPATH_EX = 2;
	public static final int RESTORE_EX = 3;
	public static final int NULL_DBINSTANCE_EX = 4;
	public static final int READ_TIP_PROPERTY_EX = 5;
	public static final int UNKNOWN_EX = 6;
	public static final int NULL_DB_INSTALL_DIR_EX = 7;
	public static final int NULL_DB_INSTHOME_EX = 8;
	public static final int NULL_TIMESTAMP_EX = 9;
	
	public RestoreException(String messageID, Object[] args) {
		super(messageID, args);
	}
	
	public RestoreException(String messageID) {
		super(messageID);
	}
	
	/**
	 * Takes the cause before the arguments but hands them to the parent as arguments first, then
	 * cause.
	 */
	public RestoreException(String messageID, Exception ex, Object[] args) {
		super(messageID, args, ex);
	}
	
	public RestoreException(String messageID, Exception ex) {
		super(messageID, ex);
	}
	
	public int getExceptionType() {
		return exceptionType;
	}
	
	public void setExceptionType(int exceptionType) {
		this.exceptionType = exceptionType;
	}
}
