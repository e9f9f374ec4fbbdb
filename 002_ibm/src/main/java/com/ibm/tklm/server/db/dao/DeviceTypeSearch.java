/*
 * Reads device types from KMT_DEVICE_TYPE, and counts the devices in KMT_DEVICE that refer to a
 * key, key group or certificate under a given type. Lookups and searches build a NamedParameters
 * filter or fixed SQL, get a result set from the jdbc Search helper and pass it to all. all maps
 * the rows, closes the set and then fills each type's extended attributes from
 * DeviceTypeAttribute. first reduces that list to one entry or null, and count reads the single
 * number of a COUNT query. One instance is shared through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads device types from KMT_DEVICE_TYPE, with their extended attributes from
 * KMT_DEVICE_TYPE_ATTRIBUTES. Every method closes its result set before returning.
 */
public class DeviceTypeSearch {

	private static final String CLASS_NAME = DeviceTypeSearch.class.getName();
	private static final String TABLE_NAME = "KMT_DEVICE_TYPE";

	/**
	 * The numeric type id is held in the UUID column. FOR UPDATE keeps the row locked until the
	 * surrounding transaction ends.
	 */
	private static final String LOOKUP_FOR_UPDATE = "SELECT * FROM KMT_DEVICE_TYPE WHERE UUID = ? FOR UPDATE";
	/**
	 * countDevicesReferencingCertificate adds its parameters in the same order as these markers:
	 * the type first, then the alias twice.
	 */
	private static final String COUNT_DEVICES_REFERENCING_CERTIFICATE = "SELECT COUNT(*) FROM KMT_DEVICE"
			+ " WHERE DEVICETYPE = ? AND (KEYALIAS1 = ? OR KEYALIAS2 = ?)";
	/**
	 * Shared by the key and key group counts, which both match the given name against SYMALIAS.
	 */
	private static final String COUNT_DEVICES_REFERENCING_SYMMETRIC_ALIAS = "SELECT COUNT(*) FROM KMT_DEVICE"
			+ " WHERE DEVICETYPE = ? AND SYMALIAS = ?";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static DeviceTypeSearch theInstance = null;

	private DeviceTypeSearch() {
	}

	public static synchronized DeviceTypeSearch getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeSearch();
		}
		return theInstance;
	}

	/**
	 * The device type with the given id, or null.
	 */
	public KLMDeviceType lookup(int deviceTypeId) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		// The numeric type id is stored in the UUID column, and all reads it back with getInt.
		params.addParam("UUID", deviceTypeId);
		return first(new Search().searchByANDFilter(TABLE_NAME, "", params), "lookup(int)");
	}

	/**
	 * The device type with the given name as stored (upper case), or null.
	 */
	public KLMDeviceType lookup(String deviceTypeName) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		// Matched as given, with no trimming or case change here, so callers pass the stored
		// upper-case form, as deviceTypeIds in DeviceMetaDataSearch does.
		params.addParam("NAME", deviceTypeName);
		return first(new Search().searchByANDFilter(TABLE_NAME, "", params), "lookup(String)");
	}

	/**
	 * The device type with the given id, with its row locked for update, or null.
	 */
	public KLMDeviceType lookupForUpdate(int deviceTypeId) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", deviceTypeId);
		return first(new Search().executeSQL(LOOKUP_FOR_UPDATE, params), "lookupForUpdate(int)");
	}

	public Collection<KLMDeviceType> searchAll() throws TklmDataStoreException {
		return all(new Search().searchAll(TABLE_NAME, ""), "searchAll()");
	}

	/**
	 * All arguments are passed through to Search unchanged. Every returned row still goes through
	 * all, so attributes are loaded for each one.
	 */
	public Collection<KLMDeviceType> searchAll(int offset, int count, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder, String type, Collection excludedFamilies, Collection permissions)
			throws TklmDataStoreException {
		return all(new Search().searchAll(TABLE_NAME, "", offset, count, sortCol, filters, needCount, cntHolder, type,
				excludedFamilies, permissions), "searchAll(offset, count, ...)");
	}

	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType template) throws TklmDataStoreException {
		return all(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template)), "searchByTemplate()");
	}

	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType template, int offset, int count)
			throws TklmDataStoreException {
		return all(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), offset, count),
				"searchByTemplate(offset, count)");
	}

	public Collection<KLMDeviceType> searchByTemplate(KLMDeviceType template, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		return all(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template), offset, count, sortCol,
				filters, needCount, cntHolder), "searchByTemplate(offset, count, ...)");
	}

	/**
	 * Devices of the device type that use the certificate alias as one of their two key aliases.
	 */
	public int countDevicesReferencingCertificate(String certAlias, int deviceTypeId) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("DEVICETYPE", deviceTypeId);
		params.addParam("KEYALIAS1", certAlias);
		// The same alias fills both key alias markers, so a device is counted once even when both
		// of its aliases match.
		params.addParam("KEYALIAS2", certAlias);
		return count(COUNT_DEVICES_REFERENCING_CERTIFICATE, params, "countDevicesReferencingCertificate");
	}

	/**
	 * Devices of the device type whose symmetric alias is the key alias.
	 */
	public int countDevicesReferencingKey(String keyAlias, int deviceTypeId) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("DEVICETYPE", deviceTypeId);
		params.addParam("SYMALIAS", keyAlias);
		return count(COUNT_DEVICES_REFERENCING_SYMMETRIC_ALIAS, params, "countDevicesReferencingKey");
	}

	/**
	 * Devices of the device type whose symmetric alias names the key group.
	 */
	public int countDevicesReferencingKeyGroup(String keyGroupName, int deviceTypeId) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("DEVICETYPE", deviceTypeId);
		params.addParam("SYMALIAS", keyGroupName);
		// Uses the same SYMALIAS query as countDevicesReferencingKey, so a key and a key group
		// with the same name give the same count.
		return count(COUNT_DEVICES_REFERENCING_SYMMETRIC_ALIAS, params, "countDevicesReferencingKeyGroup");
	}

	/**
	 * The template is dereferenced at once, so it must not be null. Unset names are null, and an
	 * unset base family is -1.
	 */
	private NamedParameters templateParams(KLMDeviceType template) {
		NamedParameters params = new NamedParameters();
		if (template.getName() != null) {
			params.addParam("NAME", template.getName());
		}
		if (template.getRoleName() != null) {
			params.addParam("ROLE_NAME", template.getRoleName());
		}
		if (template.getDeviceGroupTypeName() != null) {
			params.addParam("DEVICE_GROUP_TYPE", template.getDeviceGroupTypeName());
		}
		// -1 marks an unset base family.
		if (template.getBaseDeviceFamily() != -1) {
			params.addParam("BASE_FAMILY_ID", template.getBaseDeviceFamily());
		}
		return params;
	}

	private int count(String sql, NamedParameters params, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		ResultSet rs = new Search().executeSQL(sql, params);
		int count = 0;
		try {
			// A COUNT query without grouping returns exactly one row, and a null set or a missing
			// row leaves the count at 0.
			if (rs != null && rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, count);
		return count;
	}

	private KLMDeviceType first(ResultSet rs, String methodName) throws TklmDataStoreException {
		List<KLMDeviceType> deviceTypes = all(rs, methodName);
		// Rows past the first are still read and get their attributes loaded before they are
		// dropped.
		return deviceTypes.isEmpty() ? null : deviceTypes.get(0);
	}

	private List<KLMDeviceType> all(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMDeviceType> deviceTypes = new ArrayList<KLMDeviceType>();
		try {
			while (rs != null && rs.next()) {
				KLMDeviceType deviceType = new KLMDeviceType();
				// The UUID column is read as an int and becomes the instance id that
				// DeviceTypeCache uses as its map key.
				deviceType.setInstanceId(rs.getInt("UUID"));
				deviceType.setBaseDeviceFamily(rs.getInt("BASE_FAMILY_ID"));
				deviceType.setName(rs.getString("NAME"));
				deviceType.setRoleName(rs.getString("ROLE_NAME"));
				deviceType.setVersion(rs.getInt("VERSION"));
				deviceType.setDeviceGroupTypeName(rs.getString("DEVICE_GROUP_TYPE"));
				deviceTypes.add(deviceType);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		// The attributes are read after the result set is closed, one query per device type.
		for (KLMDeviceType deviceType : deviceTypes) {
			deviceType.setExtendedProperties(
					DeviceTypeAttribute.getInstance().searchByInstanceId(deviceType.getInstanceId()));
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Device type count = " + deviceTypes.size());
		return deviceTypes;
	}
}
