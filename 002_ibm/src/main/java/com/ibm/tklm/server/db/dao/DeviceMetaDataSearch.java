/*
 * Reads devices from KMT_DEVICE and maps each row to a KLMDevice. Every public method asks the
 * jdbc Search helper for a result set and passes it to read, which copies the columns, closes the
 * set and returns the list. Lookups then pick an entry and apply the pending rule. Template
 * searches turn the set fields of a device into column conditions, and device type names into
 * numeric ids through DeviceTypeSearch, before calling Search. Instances keep no query state, and
 * callers create a new one per call.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads devices from KMT_DEVICE. Every method closes its result set before returning.
 */
public class DeviceMetaDataSearch {

	private static final String CLASS_NAME = DeviceMetaDataSearch.class.getName();
	static final String TABLE_NAME = "KMT_DEVICE";

	private final KMSDebug debug = KMSDebug.getDebug();

	public DeviceMetaDataSearch() {
	}

	/**
	 * The device with the given UUID, or null. A pending device is returned only when
	 * includePending is true.
	 */
	public KLMDevice lookup(String deviceId, boolean includePending) throws TklmDataStoreException {
		// Only the first row is used, so a pending first row gives null when includePending is
		// false, even if other rows match.
		List<KLMDevice> devices = read(new Search().lookup(TABLE_NAME, "", "UUID", deviceId), "lookup()");
		if (devices.isEmpty() || (!includePending && devices.get(0).isPending())) {
			return null;
		}
		return devices.get(0);
	}

	/**
	 * The first device with the given first key alias, or null. A pending device is returned only
	 * when includePending is true.
	 */
	public KLMDevice lookupByAliasOne(String aliasOne, boolean includePending) throws TklmDataStoreException {
		// Pending devices are skipped when includePending is false, so the first active match is
		// returned. For example, rows [pending A, active B] give B.
		for (KLMDevice device : read(new Search().searchByName(TABLE_NAME, "", "KEYALIAS1", aliasOne),
				"lookupByAliasOne()")) {
			if (includePending || !device.isPending()) {
				return device;
			}
		}
		return null;
	}

	public List<KLMDevice> lookupByWWN(String wwn) throws TklmDataStoreException {
		return read(new Search().searchByName(TABLE_NAME, "", "WWN", wwn), "lookupByWWN()");
	}

	public List<KLMDevice> searchAll() throws TklmDataStoreException {
		return read(new Search().searchAll(TABLE_NAME, ""), "searchAll()");
	}

	/**
	 * Devices matching the set fields of the template, limited to the named device types when
	 * deviceTypeNames is not null.
	 */
	public List<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames) throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template),
				deviceTypeIds(deviceTypeNames), "DEVICETYPE"), "searchByTemplate()");
	}

	public List<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template),
				deviceTypeIds(deviceTypeNames), "DEVICETYPE", offset, count), "searchByTemplate(offset, count)");
	}

	public List<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count,
			String sortCol, Map filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template),
				deviceTypeIds(deviceTypeNames), "DEVICETYPE", offset, count, sortCol, filters, needCount, cntHolder),
				"searchByTemplate(offset, count, ...)");
	}

	public List<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count,
			String sortCol, Map filters, boolean needCount, CountHolder cntHolder, boolean caller)
			throws TklmDataStoreException {
		return read(new Search().searchByANDFilter(TABLE_NAME, "", templateParams(template),
				deviceTypeIds(deviceTypeNames), "DEVICETYPE", offset, count, sortCol, filters, needCount, cntHolder,
				caller), "searchByTemplate(offset, count, ..., caller)");
	}

	/**
	 * A null template yields no column conditions at all.
	 */
	private NamedParameters templateParams(KLMDevice template) {
		NamedParameters params = new NamedParameters();
		if (template == null) {
			return params;
		}
		if (template.getDeviceUuid() != null) {
			params.addParam("UUID", template.getDeviceUuid());
		}
		// -1 means the device type is not set in the template.
		if (template.getDeviceType() != -1) {
			params.addParam("DEVICETYPE", template.getDeviceType());
		}
		if (template.getSerialNumber() != null) {
			params.addParam("SERIALNO", template.getSerialNumber());
		}
		if (template.getWwn() != null) {
			params.addParam("WWN", template.getWwn());
		}
		if (template.getSymAlias() != null) {
			params.addParam("SYMALIAS", template.getSymAlias());
		}
		if (template.getKeyAlias1() != null) {
			params.addParam("KEYALIAS1", template.getKeyAlias1());
		}
		if (template.getKeyAlias2() != null) {
			params.addParam("KEYALIAS2", template.getKeyAlias2());
		}
		if (template.getDescription() != null) {
			params.addParam("DESCRIPTION", template.getDescription());
		}
		if (template.getDeviceText() != null) {
			params.addParam("DEVICETEXT", template.getDeviceText());
		}
		// Only a pending template adds a condition. A template that is not pending matches pending
		// and active devices alike, because false cannot be told apart from unset.
		if (template.isPending()) {
			params.addParam("DEVICEPENDING", 1);
		}
		return params;
	}

	/**
	 * A null name array gives null. Otherwise each name is trimmed and upper-cased before lookup,
	 * so " abc " is looked up as "ABC". An unknown name yields -1 in its slot, so the array keeps
	 * one entry per name.
	 */
	private static int[] deviceTypeIds(String[] deviceTypeNames) throws TklmDataStoreException {
		if (deviceTypeNames == null) {
			return null;
		}
		int[] ids = new int[deviceTypeNames.length];
		for (int i = 0; i < deviceTypeNames.length; i++) {
			// Each name costs one database query through DeviceTypeSearch instead of a read from
			// the in-memory DeviceTypeCache.
			KLMDeviceType deviceType = DeviceTypeSearch.getInstance().lookup(deviceTypeNames[i].trim().toUpperCase());
			ids[i] = (deviceType == null) ? -1 : deviceType.getInstanceId();
		}
		return ids;
	}

	private List<KLMDevice> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMDevice> devices = new ArrayList<KLMDevice>();
		try {
			// A null result set reads as no rows.
			while (rs != null && rs.next()) {
				KLMDevice device = new KLMDevice();
				device.setDeviceUuid(rs.getString("UUID"));
				device.setDeviceType(rs.getInt("DEVICETYPE"));
				device.setOrigDeviceType(rs.getInt("ORIGDEVICETYPE"));
				device.setSerialNumber(rs.getString("SERIALNO"));
				device.setWwn(rs.getString("WWN"));
				device.setSymAlias(rs.getString("SYMALIAS"));
				// The certificate column is read as raw bytes.
				device.setDeviceCertificate(rs.getBytes("DEVICECERT"));
				device.setKeyAlias1(rs.getString("KEYALIAS1"));
				device.setKeyAlias2(rs.getString("KEYALIAS2"));
				device.setDescription(rs.getString("DESCRIPTION"));
				device.setVersion(rs.getInt("VERSION"));
				device.setDeviceText(rs.getString("DEVICETEXT"));
				// Any stored value other than 1 reads as not pending.
				device.setPending(rs.getInt("DEVICEPENDING") == 1);
				Timestamp pendingDate = rs.getTimestamp("DEVICEPENDINGDATE");
				device.setPendingDate(pendingDate);
				devices.add(device);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			// Placed in finally so the failure path closes the set too.
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Device count = " + devices.size());
		return devices;
	}
}
