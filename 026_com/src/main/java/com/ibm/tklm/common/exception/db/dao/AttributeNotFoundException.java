/*
 * Reports a missing or invalid data store attribute under message CTGKM1101E, keeping entity,
 * attribute and operation both as message arguments and as fields for an English debug string.
 */
package com.ibm.tklm.common.exception.db.dao;

public class AttributeNotFoundException extends TklmDataStoreException {

	private static final long serialVersionUID = -1615466722562865100L;

	String entityName = null;
	String attributeName = null;
	String operation = null;
	
	public AttributeNotFoundException(String entityName, String attributeName, String operation) {
		super("CTGKM1101E", new String[3]);
		this.entityName = entityName;
		this.attributeName = attributeName;
		this.operation = operation;
		// The message text is formatted against this order: entity, attribute, operation.
		args[0] = entityName;
		args[1] = attributeName;
		args[2] = operation;
	}

	/**
	 * Built from the stored fields alone, independent of the CTGKM1101E message text.
	 */
	public String getDebugMessage() {
		return "Required data store parameter " + attributeName + " is missing or invalid. Operation: " + operation +
		", Entity: " + entityName;
	}
}
