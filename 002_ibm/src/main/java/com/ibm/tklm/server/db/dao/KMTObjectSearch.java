/*
 * Reads every row of the managed object table into KMTObject objects, with no filter, mapping
 * UUID, name, type, type table and one additional column. The result set comes from Search, is
 * read in one loop and is passed to TklmEntity.close in a finally block. One lazily created
 * instance is shared through the synchronized getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the managed objects of KMT_OBJECT.
 */
public class KMTObjectSearch {

	private static final String CLASS_NAME = KMTObjectSearch.class.getName();

	private final KMSDebug debug = KMSDebug.getDebug();
	private static KMTObjectSearch theInstance = null;

	private KMTObjectSearch() {
	}

	public static synchronized KMTObjectSearch getInstance() {
		if (theInstance == null) {
			theInstance = new KMTObjectSearch();
		}
		return theInstance;
	}

	public Collection<KMTObject> getAllObjects() throws TklmDataStoreException {
		final String methodName = "getAllObjects()";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		// searchAll with no condition, so every row comes back, in whatever order the result set
		// gives.
		ResultSet rs = new Search().searchAll("KMT_OBJECT", "");
		Collection<KMTObject> objects = new ArrayList<KMTObject>();
		try {
			// A null result set gives an empty collection.
			while (rs != null && rs.next()) {
				KMTObject object = new KMTObject();
				object.setUuid(rs.getString("UUID"));
				object.setName(rs.getString("NAME"));
				object.setType(rs.getInt("TYPE"));
				object.setTypeTable(rs.getString("TYPE_TABLE"));
				// Only the first additional column is read, and it is stored as column1.
				object.setColumn1(rs.getString("ADD_COL_1"));
				objects.add(object);
			}
		} catch (SQLException sqlException) {
			// Objects read before an SQL failure stay in the collection, which is still returned
			// if the handler returns.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Object count = " + objects.size());
		return objects;
	}
}
