/*
 * Exception type for configuration migration failures that adds no state or behavior of its own.
 * Every constructor passes its arguments unchanged to the matching KLMException constructor.
 */
package com.ibm.tklm.common.exception.migration;

import com.ibm.tklm.common.exception.KLMException;

public class MigrateConfigException extends KLMException {

	public MigrateConfigException(){
		super();
	}
	
	public MigrateConfigException(String messageID){
		super(messageID);
	}
	
	public MigrateConfigException(String messageID, Object[] args){
		super(messageID, args);
	}
	
	public MigrateConfigException(String messageID, Throwable cause){
		super(messageID, cause);
	}

	public MigrateConfigException(String messageID, Object[] args, Throwable cause){
		super(messageID, args, cause);
	}

	public MigrateConfigException(Throwable cause){
		super(cause);
	}
	/**
	 * The int forms hand a numeric major code, or major and minor codes with free-text info,
	 * straight to KLMException with no range check here.
	 */
	public MigrateConfigException(int major){
		super(major);
	}
	public MigrateConfigException(int major, int minor, String info){
		super(major, minor, info);
	}
	public MigrateConfigException(byte message[], String encoding) {
		super(message, encoding);
	}
	public MigrateConfigException(String message, boolean parsed) {
		super(message, parsed);
	}

}
