/*
 * Data store exception with no state, whose simple name matches
 * java.lang.UnsupportedOperationException, so the imports in each caller decide which one is
 * meant.
 */
package com.ibm.tklm.common.exception.db.dao;

public class UnsupportedOperationException extends TklmDataStoreException {

	private static final long serialVersionUID = -1140852985520053298L;

}
