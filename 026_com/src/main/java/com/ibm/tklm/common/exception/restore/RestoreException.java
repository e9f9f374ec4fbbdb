/*
 * Exception for restore failures that adds an integer category to KLMException. Constructors only
 * pass the message, arguments and cause on; the category is written and read separately through
 * setExceptionType and getExceptionType.
 */
package com.ibm.tklm.common.exception.restore;

import com.ibm.tklm.common.exception.KLMException;

public class RestoreException extends KLMException{

	private static final long serialVersionUID = -7043601558828704845L;

	/**
	 * The ten codes 0 to 9 are public instance fields rather than statics, so they are read from
	 * an exception object, e.g. ex.NULL_DBNAME_EX, and compared with getExceptionType().
	 */
	public int NULL_DBNAME_EX = 0;
	
	public int NULL_BACKUPDIR_EX = 1;
	
	public int INVALIDPATH_EX = 2;
	
	public int RESTORE_EX = 3;
	
	public int NULL_DBINSTANCE_EX = 4;
	
	public int READ_TIP_PROPERTY_EX = 5;
	
	public int UNKNOWN_EX = 6;
	
	public int NULL_DB_INSTALL_DIR_EX = 7;
	
	public int NULL_DB_INSTHOME_EX = 8;
	
	public int NULL_TIMESTAMP_EX = 9;

	/**
	 * No constructor sets this, so it stays 0, the same value as NULL_DBNAME_EX, until
	 * setExceptionType is called.
	 */
	private int exceptionType;

	public RestoreException(String message, Object[] msgArgs){
		
		super(message, msgArgs);
		
	}
	
	public RestoreException(String message){
		
		super(message);
	}
	
	/**
	 * nestedException comes before msgArgs here but is moved to last place in the super call to
	 * match KLMException's order.
	 */
	public RestoreException(String message, Exception nestedException, Object[] msgArgs){
		
		super(message, msgArgs, nestedException);
		
	}
	
	public RestoreException(String message, Exception nestedException){
		
		super(message, nestedException);
		
	}
	
	public int getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(int exceptionType) {
		this.exceptionType = exceptionType;
	}
	
}
