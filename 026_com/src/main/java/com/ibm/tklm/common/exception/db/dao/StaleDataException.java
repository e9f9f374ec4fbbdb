/*
 * Data store exception with no state of its own, distinguished only by type.
 */
package com.ibm.tklm.common.exception.db.dao;

public class StaleDataException extends TklmDataStoreException {

	private static final long serialVersionUID = 3698010657094402364L;
    
}
