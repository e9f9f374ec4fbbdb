/*
 * Reads one KMIP template, looked up by UUID. lookupByUuid fetches the matching row from
 * KmipTemplateEntity.TABLE_NAME. It copies version, algorithm and length only when the result set
 * has those columns, and hands the remaining single valued columns to KmipEntityUtils. It closes
 * the statement and result set before loading the multi valued attributes in a separate step.
 * COLUMN_ALGORITHM and COLUMN_CRYPTO_LENGTH are shared with KmipTemplateFactory, which writes
 * them.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Reads KMIP templates from KMT_KMIP_OBJECT_TEMPLATE together with their attributes.
 */
class KmipTemplateSearch {
	static final String COLUMN_ALGORITHM = "ALGORITHM";
	static final String COLUMN_CRYPTO_LENGTH = "CRYPTO_LENGTH";

	private static final String CLASS_NAME = KmipTemplateSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static KmipTemplateSearch theInstance = null;

	private KmipTemplateSearch() {
	}

	public static KmipTemplateSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KmipTemplateSearch();
		}
		return theInstance;
	}

	/**
	 * The template with the given UUID, or null if there is none.
	 */
	public KMIPTemplate lookupByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "lookupByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		KMIPTemplate result = null;
		// Matches on the UUID column alone. Only the first returned row is used.
		ResultSet rs = new Search().lookup(KmipTemplateEntity.TABLE_NAME, "", KmipTemplateEntity.COLUMN_UUID, uuid);
		try {
			// A null result set or no matching row leaves result null, so the method returns null.
			if (rs != null && rs.next()) {
				result = new KMIPTemplate();
				// Each optional field is read only if its column is present in this result set.
				Set<String> colNameSet = Utils.getColumnNameSet(rs);
				if (colNameSet.contains(KmipTemplateEntity.COLUMN_VERSION)) {
					result.setVersion(rs.getInt(KmipTemplateEntity.COLUMN_VERSION));
				}
				if (colNameSet.contains(COLUMN_ALGORITHM) && rs.getString(COLUMN_ALGORITHM) != null) {
					result.setAlgorithm(new Algorithm(rs.getString(COLUMN_ALGORITHM)));
				}
				// Checked through getObject because JDBC getInt returns 0 for SQL NULL. Without
				// this check, a NULL length would become Length(0).
				if (colNameSet.contains(COLUMN_CRYPTO_LENGTH) && rs.getObject(COLUMN_CRYPTO_LENGTH) != null) {
					result.setLength(new Length(rs.getInt(COLUMN_CRYPTO_LENGTH)));
				}
				KmipEntityUtils.appendSinglevaluedAttributes(rs, result, colNameSet);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement is closed first, then the result set. An SQLException while
					// closing is dropped.
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		// Multi valued attributes are loaded only after the result set is closed, and only when a
		// row was found.
		if (result != null) {
			KmipEntityUtils.appendMultivaluedAttributes(result);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}
}
