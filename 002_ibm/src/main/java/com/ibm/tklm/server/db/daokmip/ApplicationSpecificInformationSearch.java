/*
 * Loads the application specific information attribute of one managed object. lookup filters the
 * attribute table on the uuid, sorts by the index column and folds every row into one
 * ApplicationSpecificInformation, each entry keeping its stored index with its namespace and info
 * text. getInstance hands out one shared instance, created on the first call, that keeps no state
 * between lookups.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of ApplicationSpecificInformationEntity.TABLE_NAME stored under an object uuid, in index order.
 */
class ApplicationSpecificInformationSearch {
	private static final String CLASS_NAME = ApplicationSpecificInformationSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static ApplicationSpecificInformationSearch theInstance = null;

	private ApplicationSpecificInformationSearch() {
	}

	public static ApplicationSpecificInformationSearch getInstance() {
		if (theInstance == null) {
			theInstance = new ApplicationSpecificInformationSearch();
		}
		return theInstance;
	}

	public ApplicationSpecificInformation lookup(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		ApplicationSpecificInformation result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(ApplicationSpecificInformationEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
		// Sorting ascending on the index column adds entries in their stored order; rows with
		// index 2, 0, 1 are added as 0, 1, 2.
		String[] orderBy = { ApplicationSpecificInformationEntity.COLUMN_INDEX, " ASC " };
		ResultSet rs = new Search().searchByANDFilter(ApplicationSpecificInformationEntity.TABLE_NAME, null, params, orderBy, 0);
		try {
			while (rs != null && rs.next()) {
				// The result is created on the first row only, so an object with no rows gets null
				// rather than an empty attribute.
				if (result == null) {
					result = new ApplicationSpecificInformation();
				}
				result.addEntry(new IndexedAttributeValue(rs.getInt(ApplicationSpecificInformationEntity.COLUMN_INDEX),
						new ApplicationSpecificInformation.ApplicationSpecificInformationValue(
								rs.getString(ApplicationSpecificInformationEntity.COLUMN_APP_NAMESPACE),
								rs.getString(ApplicationSpecificInformationEntity.COLUMN_APP_INFO))));
			}
		} catch (SQLException sqlException) {
			// If the handler returns instead of throwing, the entries read before the failure are
			// still returned.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement behind the result set is closed too; errors while closing are
					// ignored so they can't replace the result.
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
