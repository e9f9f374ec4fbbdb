/*
 * Exception type for HW keystore migration errors that adds nothing to KLMException. Each
 * constructor forwards its arguments unchanged to the KLMException constructor with the same
 * parameters, so message handling and cause chaining are whatever KLMException provides.
 */
package com.ibm.tklm.common.exception.migration;

import com.ibm.tklm.common.exception.KLMException;

public class MigrateHWKeystoreException extends KLMException {

	public MigrateHWKeystoreException(){
		super();
	}
	
	public MigrateHWKeystoreException(String messageID){
		super(messageID);
	}
	
	public MigrateHWKeystoreException(String messageID, Object[] args){
		super(messageID, args);
	}
	
	public MigrateHWKeystoreException(String messageID, Throwable cause){
		super(messageID, cause);
	}

	public MigrateHWKeystoreException(String messageID, Object[] args, Throwable cause){
		super(messageID, args, cause);
	}

	public MigrateHWKeystoreException(Throwable cause){
		super(cause);
	}
	public MigrateHWKeystoreException(int major){
		super(major);
	}
	public MigrateHWKeystoreException(int major, int minor, String info){
		super(major, minor, info);
	}
	/**
	 * Raw message bytes and the name of their character encoding are passed on together, leaving
	 * any decoding to KLMException.
	 */
	public MigrateHWKeystoreException(byte message[], String encoding) {
		super(message, encoding);
	}
	public MigrateHWKeystoreException(String message, boolean parsed) {
		super(message, parsed);
	}

}
