package com.ibm.tklm.common.exception.db.dao;

/**
 * Slot 0 holds the lowercased type name. Slot 1 is shared by the UUID and the name.
 */
public class ObjectDoesNotExistException extends TklmDataStoreException {

	private static final long serialVersionUID = -3153116766279523746L;

	private String objectUUID = null;
	private OBJECT_TYPE objectType = null;
	private String objectName = null;
	
	public ObjectDoesNotExistException() {
		super("CTGKM1100E", new String[2]);
	}
	
	
	
	public OBJECT_TYPE getObjectType() {
		return objectType;
	}

	/**
	 * A null type throws NullPointerException here. For example, KEYSTORE becomes "keystore" in
	 * the message.
	 */
	public void setObjectType(OBJECT_TYPE object_type) {
		this.objectType = object_type;
		// For 1100, let's pass a human readable text string to the formatted message/error text, instead of the object type (which is opaque to humans)
		args[0] = objectType.getObjectTypeName().toLowerCase();
	}

	public String getObjectUUID() {
		return objectUUID;
	}
	
	public void setObjectUUID(String objectUUID) {
		this.objectUUID = objectUUID;
		args[1] = objectUUID;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	/**
	 * Writes slot 1, the same slot as setObjectUUID, so whichever setter runs last decides the
	 * text.
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
		args[1] = objectName;
	}
}
