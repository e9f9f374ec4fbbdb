/*
 * Loads the Link attribute of one managed object. lookup filters LinkEntity.TABLE_NAME on the
 * object UUID and orders by index ascending. It rebuilds each row as an indexed LinkValue made
 * from the link type and target UUID, the same columns LinkFactory.create writes.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of LinkEntity.TABLE_NAME stored under an object uuid, in index order.
 */
class LinkSearch {
	private static final String CLASS_NAME = LinkSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static LinkSearch theInstance = null;

	private LinkSearch() {
	}

	public static LinkSearch getInstance() {
		if (theInstance == null) {
			theInstance = new LinkSearch();
		}
		return theInstance;
	}

	public Link lookup(String uuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });

		Link result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(LinkEntity.COLUMN_MANAGED_OBJECT_UUID, uuid);
		// Column and sort direction, passed as a pair so the rows come back in ascending index
		// order.
		String[] orderBy = { LinkEntity.COLUMN_INDEX, " ASC " };
		ResultSet rs = new Search().searchByANDFilter(LinkEntity.TABLE_NAME, null, params, orderBy, 0);
		try {
			while (rs != null && rs.next()) {
				// The Link is created on the first row, so an object with no link rows gets null
				// rather than an empty Link.
				if (result == null) {
					result = new Link();
				}
				// The index is read from the row rather than recounted, so entries keep the
				// indexes they were stored under.
				result.addEntry(new IndexedAttributeValue(rs.getInt(LinkEntity.COLUMN_INDEX),
						new Link.LinkValue(rs.getInt(LinkEntity.COLUMN_TYPE), rs.getString(LinkEntity.COLUMN_TARGET_UUID))));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// Closes the statement and then the result set. Errors while closing are
					// dropped.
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
