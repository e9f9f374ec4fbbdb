/*
 * Answers questions about the database product through its JDBC metadata; a lazily created
 * singleton is its only state.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.DataBaseMetaData;

/**
 * Facts about the database system behind the store.
 */
public class SystemInfoSearch {

	private static SystemInfoSearch theInstance = null;

	private SystemInfoSearch() {
	}

	public static synchronized SystemInfoSearch getInstance() {
		if (theInstance == null) {
			theInstance = new SystemInfoSearch();
		}
		return theInstance;
	}

	/**
	 * The product version the database reports through its JDBC metadata.
	 */
	public String lookupDBVersion() throws TklmDataStoreException {
		// Passes straight to the shared DataBaseMetaData, and nothing is cached in this class.
		return DataBaseMetaData.getInstance().getProductVersion();
	}
}
