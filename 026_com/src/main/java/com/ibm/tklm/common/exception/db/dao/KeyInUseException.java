/*
 * Data store exception with no state of its own, distinguished only by type.
 */
package com.ibm.tklm.common.exception.db.dao;

public class KeyInUseException extends TklmDataStoreException {
	
	private static final long serialVersionUID = -1003260533520407783L;
}
