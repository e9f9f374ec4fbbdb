/*
 * Builds a data store error for a missing attribute instance, choosing the message by whether an
 * instance index is given and filling the message arguments in a fixed order.
 */
package com.ibm.tklm.common.exception.db.dao;

public class AttributeInstanceNotFoundException extends TklmDataStoreException {

	private static final long serialVersionUID = -1615466722562865100L;

	private static final String CTGKM0926E = "CTGKM0926E";
	private static final String CTGKM0927E = "CTGKM0927E";
	
	public AttributeInstanceNotFoundException(Integer instanceIndex, String uuid, String entityName, String attributeName, String operation) {
		// A null index selects CTGKM0926E and any index selects CTGKM0927E; both get a five-slot
		// argument array.
		super((instanceIndex == null) ? CTGKM0926E : CTGKM0927E, new String[5]);
		// Slots 0 to 3 take operation, uuid, entity and attribute; slot 4 gets the index only when
		// present, so index 3 puts "3" there while a null index leaves slot 4 null.
		int i = 0;
		args[i++] = operation;
		args[i++] = uuid;
		args[i++] = entityName;
		args[i++] = attributeName;
		if (instanceIndex != null)
			args[i++] = instanceIndex.toString();
	}
}
