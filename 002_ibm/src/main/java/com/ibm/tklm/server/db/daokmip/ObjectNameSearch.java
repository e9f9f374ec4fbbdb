/*
 * Answers name queries over the two name tables. lookup joins the index table to the global names
 * on NAME_UUID to list one object's names in index order. lookupByTextName and lookupByName filter
 * the global names table alone, through lookupUuid, and return the owning object UUID from the
 * first matching row. Every result set passes through close, which also closes its statement. SQL
 * errors go to Utils.defaultSqlExceptionHandler.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads object names from KMT_KMIP_GLOBAL_NAMES and KMT_KMIP_ATTR_NAME.
 */
public class ObjectNameSearch {
	private static final String CLASS_NAME = ObjectNameSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static ObjectNameSearch theInstance = null;

	/**
	 * Join of the index table (alias N) and the global names table (alias G) on NAME_UUID. Its
	 * single placeholder is bound to the object UUID. The selected columns are read back by their
	 * bare names.
	 */
	private static final String LOOKUP_NAMES_SQL = "SELECT G." + ObjectNameEntity.COLUMN_NAME_TYPE + ", G."
			+ ObjectNameEntity.COLUMN_NAME_VALUE + ", N." + ObjectNameEntity.COLUMN_INDEX + " FROM "
			+ ObjectNameEntity.TABLE_NAME + " N, " + ObjectNameEntity.GLOBAL_NAMES_TABLE_NAME + " G WHERE N."
			+ ObjectNameEntity.COLUMN_NAME_UUID + " = G." + ObjectNameEntity.COLUMN_NAME_UUID + " AND N."
			+ ObjectNameEntity.COLUMN_MANAGED_OBJECT_UUID + " = ?"
			+ " ORDER BY N." + ObjectNameEntity.COLUMN_INDEX + " ASC";

	private ObjectNameSearch() { }

	public static ObjectNameSearch getInstance() {
		if (theInstance == null) {
			theInstance = new ObjectNameSearch();
		}
		return theInstance;
	}

	/**
	 * UUID of the object holding the given text name, or null if no object holds it.
	 */
	public String lookupByTextName(String name) throws TklmDataStoreException {
		final String methodName = "lookupByTextName(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { name });
		String uuid = null;
		// A null name skips the query and returns null.
		if (name != null) {
			NamedParameters params = new NamedParameters();
			// Filters on the text only, so a name of any type matches.
			params.addParam(ObjectNameEntity.COLUMN_NAME_VALUE, name);
			uuid = lookupUuid(params, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return uuid;
	}

	/**
	 * UUID of the object holding the first name value of the given Name, or null.
	 */
	public String lookupByName(Name name) throws TklmDataStoreException {
		final String methodName = "lookupByName(Name)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { name });
		String uuid = null;
		// Both text and type must match. The same text stored under another name type does not
		// match.
		if (name != null && name.getValue() != null) {
			Name.NameValue nv = (Name.NameValue) name.getValue();
			NamedParameters params = new NamedParameters();
			params.addParam(ObjectNameEntity.COLUMN_NAME_VALUE, nv.getName());
			params.addParam(ObjectNameEntity.COLUMN_NAME_TYPE, nv.getValue());
			uuid = lookupUuid(params, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return uuid;
	}

	/**
	 * All names of the object in index order, or null if it has none.
	 */
	public Name lookup(String objectUuid) throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		Name result = null;
		NamedParameters params = new NamedParameters();
		params.addParam(ObjectNameEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		// The single placeholder in LOOKUP_NAMES_SQL is bound from params.
		ResultSet rs = new Search().executeSQL(LOOKUP_NAMES_SQL, params);
		try {
			while (rs != null && rs.next()) {
				if (result == null) {
					// Created on the first row, so an object with no names gives null rather than
					// an empty Name.
					result = new Name();
				}
				result.addEntry(new IndexedAttributeValue(
						rs.getInt(ObjectNameEntity.COLUMN_INDEX),
						new Name.NameValue(rs.getInt(ObjectNameEntity.COLUMN_NAME_TYPE),
								rs.getString(ObjectNameEntity.COLUMN_NAME_VALUE))));
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			close(rs);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * AND filter on the given columns over the global names table. The query has no ordering, so
	 * when several objects hold a matching name, which UUID comes back depends on the row order
	 * the database returns.
	 */
	private String lookupUuid(NamedParameters params, String methodName) throws TklmDataStoreException {
		String uuid = null;
		ResultSet rs = new Search().searchByANDFilter(ObjectNameEntity.GLOBAL_NAMES_TABLE_NAME, null, params);
		try {
			// Only the first row is read; no rows gives null.
			if (rs != null && rs.next()) {
				uuid = rs.getString(ObjectNameEntity.COLUMN_MANAGED_OBJECT_UUID);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			close(rs);
		}
		return uuid;
	}

	/**
	 * Closes the statement and then the result set. An SQLException while closing is dropped, so
	 * it cannot replace the method's result or an earlier exception.
	 */
	private void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.getStatement().close();
				rs.close();
			}
		} catch (SQLException e) {
		}
	}
}
