/*
 * Hands out random UUID strings, either plain or tagged with an entity-type prefix and a hyphen,
 * through one shared instance created on first use.
 */
package com.ibm.sklm.data.mig.common;

import java.util.UUID;

public class UUIDFactory {
	
	private static UUIDFactory factoryInst = null;
	
	public static final String PREFIX_CERTIFICATE = "CERTIFICATE";
	public static final String PREFIX_KEY = "KEY";
	public static final String PREFIX_KEYSTORE = "KEYSTORE";
	
	public static final String PREFIX_GROUP = "GROUP";
	public static final String PREFIX_KEYGROUP = "KEYGROUP";
	public static final String PREFIX_DEVICEGROUP = "DEVICEGROUP";
	
	public static final String PREFIX_DEVICE = "DEVICE";
	public static final String PREFIX_MACHINE = "MACHINE";
	
	public static final String PREFIX_DEVTYPEATTR = "DEVTYPEATTR";
	
	public static final String PREFIX_KMIP_TEMPLATE = "K_TEMPLATE";
	public static final String PREFIX_KMIP_NAME = "K_NAME";
	public static final String PREFIX_KMIP_SECRET_DATA = "K_SEC_DATA";
	public static final String ENTITY_TYPE_SEPARATOR_CHAR = "-"; 
		
	public static UUIDFactory getInstance(){
		if(factoryInst == null){
			factoryInst = new UUIDFactory();
		}
		
		return factoryInst;
	}
	
	public String createUUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * For example, createUUID(PREFIX_KEY) gives "KEY-" followed by a random 36-character UUID. A
	 * null prefix is written as "null" by the StringBuilder.
	 */
	public String createUUID(String prefix){
		UUID uuid = UUID.randomUUID();
		
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append(ENTITY_TYPE_SEPARATOR_CHAR).append(uuid.toString());
		return sb.toString();
	}
}
