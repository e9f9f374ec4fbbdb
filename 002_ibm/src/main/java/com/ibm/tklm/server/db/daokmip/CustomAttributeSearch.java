/*
 * Loads the custom attributes of a managed object, either one name or all of them. Both public
 * lookups build a filter and pass it to search, which runs one query sorted by index and groups
 * the rows by attribute name, so one Custom collects every indexed value stored for that name.
 * lookup returns the first group or null; lookupAllBy returns the whole list, empty when the
 * object has none.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomClient;
import com.ibm.tklm.common.vobjects.kmip.attributes.CustomServer;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Reads custom attributes back from KMT_KMIP_ATTR_CUSTOM. Names starting with "x-" are client
 * attributes, all others server attributes.
 */
class CustomAttributeSearch {
	private static final String CLASS_NAME = CustomAttributeSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static CustomAttributeSearch theInstance = null;

	private CustomAttributeSearch() {
	}

	public static CustomAttributeSearch getInstance() {
		if (theInstance == null) {
			theInstance = new CustomAttributeSearch();
		}
		return theInstance;
	}

	/**
	 * The named custom attribute of the object with all its values, or null if it has none.
	 */
	public Custom lookup(String objectUuid, String attrName) throws TklmDataStoreException {
		final String methodName = "lookup(String,String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, attrName });
		NamedParameters params = new NamedParameters();
		params.addParam(CustomAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		params.addParam(CustomAttributeEntity.COLUMN_ATTR_NAME, attrName);
		Collection<Custom> customs = search(params, methodName);
		// The filter includes the name, so search yields at most one group here.
		Custom result = customs.isEmpty() ? null : customs.iterator().next();
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	/**
	 * All custom attributes of the object, one Custom per attribute name.
	 */
	public Collection<Custom> lookupAllBy(String objectUuid) throws TklmDataStoreException {
		final String methodName = "lookupAllBy(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		NamedParameters params = new NamedParameters();
		params.addParam(CustomAttributeEntity.COLUMN_MANAGED_OBJECT_UUID, objectUuid);
		Collection<Custom> result = search(params, methodName);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, result);
		return result;
	}

	private Collection<Custom> search(NamedParameters params, String methodName) throws TklmDataStoreException {
		// A LinkedHashMap keeps the groups in the order their names first appear in the
		// index-sorted rows.
		LinkedHashMap<String, Custom> customs = new LinkedHashMap<String, Custom>();
		String[] orderBy = { CustomAttributeEntity.COLUMN_INDEX, " ASC " };
		ResultSet rs = new Search().searchByANDFilter(CustomAttributeEntity.TABLE_NAME, null, params, orderBy, 0);
		try {
			while (rs != null && rs.next()) {
				String name = rs.getString(CustomAttributeEntity.COLUMN_ATTR_NAME);
				Custom custom = customs.get(name);
				if (custom == null) {
					// The client or server subclass is chosen once, from the first row seen for
					// each name; later rows of that name only add entries.
					custom = name.startsWith("x-") ? new CustomClient(name) : new CustomServer(name);
					customs.put(name, custom);
				}
				// The type column holds the ordinal of Custom.Type, so reordering or inserting
				// constants in that enum changes how existing rows are read.
				Custom.Type type = Custom.Type.values()[rs.getInt(CustomAttributeEntity.COLUMN_TYPE)];
				custom.addEntry(new IndexedAttributeValue(rs.getInt(CustomAttributeEntity.COLUMN_INDEX),
						new Custom.CustomValue(type, rs.getString(CustomAttributeEntity.COLUMN_ATTR_VALUE))));
			}
		} catch (SQLException sqlException) {
			// If the handler returns, the groups read before the failure are still returned.
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		// Callers get a list of their own, detached from the map used while reading.
		return new ArrayList<Custom>(customs.values());
	}
}
