/*
 * Reads license rows from KMT_LICENSE, for one device group or for all, and completes each row
 * with data from other tables. read first copies the group number, license count and creation time
 * of every row and closes the result set. Only then does it look up each group's name through
 * DeviceTypeSearch and count its devices in KMT_DEVICE. Each license therefore costs two more
 * queries after the main one.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the license counts of KMT_LICENSE, each with the name of its device group and the number
 * of devices in it.
 */
public class LicenseMetaDataSearch {

	private static final String CLASS_NAME = LicenseMetaDataSearch.class.getName();
	static final String TABLE_NAME = "KMT_LICENSE";

	/**
	 * countDevices fills the single placeholder with the device group number.
	 */
	private static final String COUNT_DEVICES = "SELECT COUNT(*) FROM KMT_DEVICE WHERE DEVICETYPE = ?";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static LicenseMetaDataSearch theInstance = null;

	private LicenseMetaDataSearch() {
	}

	public static synchronized LicenseMetaDataSearch getInstance() {
		if (theInstance == null) {
			theInstance = new LicenseMetaDataSearch();
		}
		return theInstance;
	}

	/**
	 * The license of the device group, or null.
	 */
	public KLMLicenseInfo lookup(int deviceGroup) throws TklmDataStoreException {
		// Although the Search method is called searchByName, here it matches the DEVICETYPE column
		// against the group number.
		List<KLMLicenseInfo> licenses = read(new Search().searchByName(TABLE_NAME, "", "DEVICETYPE", deviceGroup),
				"lookup()");
		return licenses.isEmpty() ? null : licenses.get(0);
	}

	public List<KLMLicenseInfo> searchAll() throws TklmDataStoreException {
		return read(new Search().searchAll(TABLE_NAME, ""), "searchAll()");
	}

	private List<KLMLicenseInfo> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMLicenseInfo> licenses = new ArrayList<KLMLicenseInfo>();
		try {
			while (rs != null && rs.next()) {
				KLMLicenseInfo license = new KLMLicenseInfo();
				license.setDeviceGroupInt(rs.getInt("DEVICETYPE"));
				license.setNumberOfLicenses(rs.getInt("COUNT"));
				license.setCreationTime(rs.getTimestamp("CREATIONTIME"));
				licenses.add(license);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		// The device group and its devices are read after the result set is closed.
		for (KLMLicenseInfo license : licenses) {
			// A group with no device type row gets no name but still gets its device count.
			KLMDeviceType deviceType = DeviceTypeSearch.getInstance().lookup(license.getDeviceGroupInt());
			if (deviceType != null) {
				license.setDeviceGroupName(deviceType.getName());
			}
			license.setNumberOfDevices(countDevices(license.getDeviceGroupInt()));
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "License count = " + licenses.size());
		return licenses;
	}

	/**
	 * Returns 0 when the query gives no result set or no row. Example: a group with three
	 * KMT_DEVICE rows of that DEVICETYPE yields 3.
	 */
	private int countDevices(int deviceGroup) throws TklmDataStoreException {
		final String methodName = "countDevices(deviceGroup)";
		NamedParameters params = new NamedParameters();
		params.addParam("DEVICETYPE", deviceGroup);
		ResultSet rs = new Search().executeSQL(COUNT_DEVICES, params);
		int count = 0;
		try {
			if (rs != null && rs.next()) {
				// COUNT(*) has no column name in the query, so the value is read by position.
				count = rs.getInt(1);
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		return count;
	}
}
