/*
 * Base class of the data store exceptions, adding no state of its own: each constructor forwards
 * its message ID, arguments, cause or message-with-flag straight to KLMException. Subclasses that
 * fill message arguments after construction write into the inherited args array. The nested
 * OBJECT_TYPE enum names the kinds of stored objects, each with a numeric code and an upper-case
 * name meant for error messages.
 */
package com.ibm.tklm.common.exception.db.dao;

import com.ibm.tklm.common.exception.KLMException;

public class TklmDataStoreException extends KLMException {

    private static final long serialVersionUID = 2622189360797935554L;

    
    /**
     * Codes run from 0 to 20 in declaration order, so each code as declared equals its constant's
     * ordinal().
     */
    public enum OBJECT_TYPE {
    	// Attributes:
    	// - a numeric value, representing the type
    	// - a human readable string representing the object type, for use in error messages
    	KEYSTORE(0, "KEYSTORE"),
    	KEY(1, "KEY"),
    	CERTIFICATE(2, "CERTIFICATE"),
    	DEVICE(3, "DEVICE"),
    	DEVICECLASS(4, "DEVICECLASS"),
    	GROUP(5, "GROUP"),
    	GROUPMEMBER(6, "GROUPMEMBER"),
    	TEMPLATE(7, "TEMPLATE"),
    	DEVICEAUDIT(8, "DEVICEAUDIT"),
    	DEVICETYPE(9, "DEVICETYPE"),
    	MACHINETYPE(10, "MACHINETYPE"),
    	LICENSE(11, "LICENSE"),
    	SECRET_DATA(12, "SECRET_DATA"),
    	KMIP_TEMPLATE(13, "KMIP_TEMPLATE"),
    	CLIENT(14, "CLIENT"),
    	CLIENTKEYCERT(15, "CLIENTKEYCERT"),
    	OBJECT(16, "OBJECT"),
    	OPAQUE_OBJECT(17, "OPAQUE_OBJECT"),
    	MACHINE_INSTANCE(18, "MACHINE_INSTANCE"),
    	APP_USER_GROUP(19, "APP_USER_GROUP"),
    	APP_ROLE(20, "APP_ROLE");
    	
    	/**
    	 * Enum constants are single shared instances, so the setters below change the code or name
    	 * for every user of that constant in the process.
    	 */
    	private int objectType = -1;
    	private String objectTypeName = null;
    	
    	OBJECT_TYPE(int objectType, String objectTypeName) {
    		this.objectType = objectType;
    		this.objectTypeName = objectTypeName;
    	}
    	
    	public int getObjectType() {
    		return objectType;
    	}
    	public void setObjectType(int objectType) {
    		this.objectType = objectType;
    	}
    	
    	public String getObjectTypeName() {
    		return objectTypeName;
    	}
    	public void setObjectTypeName(String objectTypeName) {
    		this.objectTypeName = objectTypeName;
    	}
    }

    
	/**
	 * Subclasses that declare no constructor, such as the version and type exceptions, are built
	 * through this one.
	 */
	public TklmDataStoreException() {}

	public TklmDataStoreException(String messageID, Object[] args, Throwable cause) {
		super(messageID, args, cause);
	}
	
	public TklmDataStoreException(String messageID, Object[] args) {
		super(messageID, args);
	}

	public TklmDataStoreException(String messageID, Throwable cause) {
		super(messageID, cause);
	}
	
	public TklmDataStoreException(String messageID) {
		super(messageID);
	}
	
	public TklmDataStoreException(Throwable cause) {
		super(cause);
	}
	
	public TklmDataStoreException(String message, boolean nls) {
		super(message, nls);
	}

}
