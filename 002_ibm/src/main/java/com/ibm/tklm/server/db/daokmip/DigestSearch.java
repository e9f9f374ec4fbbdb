/*
 * Loads the digest attribute of one managed object. lookup reads the rows under the uuid in
 * ascending index order and adds one indexed DigestValue per row, made of the hashing algorithm,
 * the digest bytes converted back from hex and the key format. It returns null when the object has
 * no rows.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of DigestEntity.TABLE_NAME stored under an object uuid, in index order.
 */
class DigestSearch {
	private static final String CLASS_NAME = DigestSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static DigestSearch theInstance = null;

	private DigestSearch() {
	}

	public static DigestSearch getInstance() {
		if (theInstance == null) {
			theInstance = new DigestSearch();
		}
		return theInstance;
	}

	public Digest lookup(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		Digest result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(DigestEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
		String[] orderBy = { DigestEntity.COLUMN_INDEX, " ASC " };
		// Ordering by index keeps each entry at the position it was stored with.
		ResultSet rs = new Search().searchByANDFilter(DigestEntity.TABLE_NAME, null, params, orderBy, 0);
		try {
			while (rs != null && rs.next()) {
				// Created on the first row only, so no rows means a null result rather than an
				// empty Digest.
				if (result == null) {
					result = new Digest();
				}
				// The digest is stored as a hex string by Digest.toHexString, see DigestFactory.
				result.addEntry(new IndexedAttributeValue(rs.getInt(DigestEntity.COLUMN_INDEX),
						new Digest.DigestValue(rs.getInt(DigestEntity.COLUMN_HASHING_ALGORITHM),
								Digest.toHexBytes(rs.getString(DigestEntity.COLUMN_DIGEST_VALUE)),
								rs.getInt(DigestEntity.COLUMN_KEY_FORMAT))));
			}
		} catch (SQLException sqlException) {
			// If the handler returns, any entries read before the failure are kept.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is closed through the result set as well; close errors are
					// swallowed.
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
}
