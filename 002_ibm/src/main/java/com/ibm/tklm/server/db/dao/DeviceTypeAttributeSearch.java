/*
 * Reads rows of the device type attribute table through the JDBC Search helper and turns each
 * ResultSet into TklmDeviceTypeAttribute objects. Each query method builds NamedParameters as an
 * AND filter, runs it, and passes the ResultSet to one of two private converters. Both converters
 * close the result set and its statement in a finally block. processResultSet keys its map by
 * attribute name and processResultSetForAttributes by device type id, so rows sharing a key
 * collapse to the last one read. Most public searches report an empty result as null or -1 rather
 * than an empty map.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DeviceTypeAttributeSearch {
	private static final String CLASS_NAME = DeviceTypeAttributeSearch.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Set on the first getInstance call; the private constructor leaves getInstance as the only
	 * way to get an instance.
	 */
	private static DeviceTypeAttributeSearch theInstance = null;

	private DeviceTypeAttributeSearch() {
	}

	public static DeviceTypeAttributeSearch getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeAttributeSearch();
		}
		return theInstance;

	}

	/**
	 * Finds a row by UUID and returns its attribute, or null when the UUID is null or no row
	 * matches.
	 */
	public TklmDeviceTypeAttribute lookup(String attrUuid) throws TklmDataStoreException {
		final String methodName = "searchById (keyStoreId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { attrUuid });

		// validity check
		if (attrUuid == null)
			return null;
		Search search = new Search();
		ResultSet rs = search.searchByName(DeviceTypeAttribute.TABLE_NAME, "", DeviceTypeAttribute.COLUMN_UUID, attrUuid);
		Map<String, TklmDeviceTypeAttribute> attrs = processResultSet(rs);
		TklmDeviceTypeAttribute attr = null;
		if (attrs != null && attrs.size() > 0) {
			// Only one is expected
			attr = attrs.values().iterator().next();
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, attrs);
		return attr;
	}

	/**
	 * Returns all attributes of one device type keyed by name, or null when it has none, so
	 * callers must check for null.
	 */
	public Map<String, TklmDeviceTypeAttribute> searchByDeviceTypeId(int deviceTypeId) throws TklmDataStoreException {
		final String methodName = "searchByKeyId (String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID, deviceTypeId);
		ResultSet rs = search.searchByANDFilter(DeviceTypeAttribute.TABLE_NAME, "", params);
		Map<String, TklmDeviceTypeAttribute> attributes = processResultSet(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		if ((attributes == null) || (attributes.size() == 0)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, attributes);
		return attributes;
	}

	/**
	 * Because the filter fixes both id and name and the map is keyed by name, the result holds at
	 * most one entry.
	 */
	public Map<String, TklmDeviceTypeAttribute> searchByDeviceTypeIdAndName(int deviceTypeId, String attrName)
			throws TklmDataStoreException {
		final String methodName = "searchByDeviceTypeIdAndName (deviceTypeId, attrName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, attrName });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID, deviceTypeId);
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRNAME, attrName);
		ResultSet rs = search.searchByANDFilter(DeviceTypeAttribute.TABLE_NAME, "", params);
		Map<String, TklmDeviceTypeAttribute> attributes = processResultSet(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		if ((attributes == null) || (attributes.size() == 0)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, attributes);
		return attributes;
	}

	/**
	 * Each row becomes one TklmDeviceTypeAttribute. Storing by name means that a second row with
	 * the same name replaces the first, and iteration order follows the HashMap, not the query.
	 */
	private Map<String, TklmDeviceTypeAttribute> processResultSet(ResultSet rs) throws TklmDataStoreException {
		final String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Map<String, TklmDeviceTypeAttribute> attributes = null;
		try {
			attributes = new HashMap<String, TklmDeviceTypeAttribute>();
			while (rs.next()) {
				TklmDeviceTypeAttribute attr = new TklmDeviceTypeAttribute();
				attr.setDeviceTypeId(rs.getInt(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID));
				String attrName = rs.getString(DeviceTypeAttribute.COLUMN_ATTRNAME);
				attr.setAttributeName(attrName);
				attr.setAttributeValue(rs.getString(DeviceTypeAttribute.COLUMN_ATTRVALUE));
				attr.setUuid(rs.getString(DeviceTypeAttribute.COLUMN_UUID));
				attributes.put(attrName, attr);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					// The statement that produced the result set is closed here too, after all
					// rows have been read.
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		return attributes;
	}

	/**
	 * Same conversion as processResultSet, but keyed by device type id. One entry is kept per
	 * device type, and a later row for the same id replaces an earlier one.
	 */
	private Map<Integer, TklmDeviceTypeAttribute> processResultSetForAttributes(ResultSet rs) throws TklmDataStoreException {
		final String methodName = "processResultSet(rs)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		Map<Integer, TklmDeviceTypeAttribute> attributes = null;
		try {
			attributes = new HashMap<Integer, TklmDeviceTypeAttribute>();
			while (rs.next()) {
				TklmDeviceTypeAttribute attr = new TklmDeviceTypeAttribute();
				int deviceId = rs.getInt(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID);
				attr.setDeviceTypeId(deviceId);
				attr.setAttributeName(rs.getString(DeviceTypeAttribute.COLUMN_ATTRNAME));
				attr.setAttributeValue(rs.getString(DeviceTypeAttribute.COLUMN_ATTRVALUE));
				attr.setUuid(rs.getString(DeviceTypeAttribute.COLUMN_UUID));
				attributes.put(deviceId, attr);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			try {
				if (rs != null) {
					rs.getStatement().close();
					rs.close();
					rs = null;
				}
			} catch (SQLException sqlException) {
				Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
			}
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		return attributes;
	}

	/*
	 * Search for unique attribute and return deviceTypeId associated with this attribute. 
	 * This assumes that "attrName" is unique.
	 */
	public int searchByAttributeNameAndValue(String attrName, String attrValue) throws TklmDataStoreException {
		final String methodName = "searchByAttributeName(attrName)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { attrName });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRNAME, attrName);
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRVALUE, attrValue);
		ResultSet rs = search.searchByANDFilter(DeviceTypeAttribute.TABLE_NAME, "", params);
		Map<String, TklmDeviceTypeAttribute> attributes = processResultSet(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		if ((attributes == null) || (attributes.size() == 0)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return -1;
		}
		// The map key is the attribute name, and every row here has the filtered name, so this get
		// reads the single entry the map holds.
		TklmDeviceTypeAttribute attr = attributes.get(attrName);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, attributes);
		return attr.getDeviceTypeId();
	}

	/*
	 * Search for all devices that have attribute name and value and return deviceIds associated 
	 * with this attribute. This call will return an array of deviceIds that have the same
	 * attribute-value.
	 */
	public Integer[] searchDevicesForAttributes(String attrName, String attrValue) throws TklmDataStoreException {
		final String methodName = "searchDevicesForAttributes(String,String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { attrName, attrValue });
		Search search = new Search();
		NamedParameters params = new NamedParameters();
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRNAME, attrName);
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRVALUE, attrValue);
		ResultSet rs = search.searchByANDFilter(DeviceTypeAttribute.TABLE_NAME, "", params);
		// This converter keys by device type id, so every matching device type stays distinct
		// instead of collapsing by name.
		Map<Integer, TklmDeviceTypeAttribute> attributes = processResultSetForAttributes(rs);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, new Object[] { attributes });
		if ((attributes == null) || (attributes.size() == 0)) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
			return null;
		}
		ArrayList<Integer> devices = new ArrayList<Integer>();
		Iterator<TklmDeviceTypeAttribute> itr = attributes.values().iterator();
		while(itr.hasNext()){
			TklmDeviceTypeAttribute attr = itr.next();
			devices.add(attr.getDeviceTypeId());
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, attributes);
		// The list is copied into an array sized to its contents.
		return devices.toArray(new Integer[devices.size()]);
	}
}
