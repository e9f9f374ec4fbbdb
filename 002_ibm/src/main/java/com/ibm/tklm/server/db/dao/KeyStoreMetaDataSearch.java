/*
 * Reads key stores from KMT_KEYSTR by UUID, by name or all at once. Each public method runs a
 * query through Search and passes the result set to read. read builds one KLMKeyStore per row,
 * including its version, and closes the set. The single-result methods return the first row or
 * null, and searchAll turns the list into an array.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads key stores from KMT_KEYSTR. Every method closes its result set before returning.
 */
public class KeyStoreMetaDataSearch {

	private static final String CLASS_NAME = KeyStoreMetaDataSearch.class.getName();
	/**
	 * KeyStoreMetaDataEntity writes to the table named here.
	 */
	static final String TABLE_NAME = "KMT_KEYSTR";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static KeyStoreMetaDataSearch theInstance = null;

	private KeyStoreMetaDataSearch() {
	}

	public static synchronized KeyStoreMetaDataSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KeyStoreMetaDataSearch();
		}
		return theInstance;
	}

	/**
	 * The key store with the given UUID, or null (also for a null UUID, as a destroyed key has).
	 */
	public KLMKeyStore lookup(String keyStoreUuid) throws TklmDataStoreException {
		// Returning before the query means a null UUID never reaches Search.
		if (keyStoreUuid == null) {
			return null;
		}
		List<KLMKeyStore> stores = read(new Search().lookup(TABLE_NAME, "", "UUID", keyStoreUuid), "lookup()");
		return stores.isEmpty() ? null : stores.get(0);
	}

	/**
	 * The key store with the given name, or null.
	 */
	public KLMKeyStore searchByName(String keyStoreName) throws TklmDataStoreException {
		List<KLMKeyStore> stores = read(new Search().searchByName(TABLE_NAME, "", "KEYSTORENAME", keyStoreName),
				"searchByName()");
		return stores.isEmpty() ? null : stores.get(0);
	}

	public KLMKeyStore[] searchAll() throws TklmDataStoreException {
		List<KLMKeyStore> stores = read(new Search().searchAll(TABLE_NAME, ""), "searchAll()");
		// An empty table gives an empty array, never null.
		return stores.toArray(new KLMKeyStore[stores.size()]);
	}

	private List<KLMKeyStore> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMKeyStore> stores = new ArrayList<KLMKeyStore>();
		try {
			while (rs != null && rs.next()) {
				// A null password column stays null rather than becoming an empty array. Any other
				// value is copied into a new char array.
				String password = rs.getString("KEYSTOREPWD");
				KLMKeyStore store = new KLMKeyStore(rs.getString("UUID"), rs.getString("KEYSTORELOCATION"),
						password == null ? null : password.toCharArray(), rs.getString("KEYSTORETYPE"),
						rs.getString("KEYSTORENAME"), rs.getString("USERID"));
				store.setVersion(rs.getInt("VERSION"));
				stores.add(store);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Key store count = " + stores.size());
		return stores;
	}
}
