/*
 * Builds SQL fragments that restrict a query to given device types, either by type name or by
 * numeric id. The caller appends each fragment to a WHERE clause.
 */
package com.ibm.tklm.server.db.dao;

/**
 * Builds the device type part of a WHERE clause. Each filter starts with " AND " and is empty
 * when there is nothing to filter on.
 */
public class DeviceTypeSQLFactory {

	private static DeviceTypeSQLFactory theInstance = null;

	private DeviceTypeSQLFactory() {
	}

	public static synchronized DeviceTypeSQLFactory getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeSQLFactory();
		}
		return theInstance;
	}

	/**
	 * Filter on the NAME column of the device type table, which the query knows by tableAlias.
	 */
	public String getDeviceTypeFilter(String[] deviceTypeNames, String tableAlias) {
		if (deviceTypeNames == null || deviceTypeNames.length == 0) {
			return "";
		}
		return " AND " + tableAlias + ".NAME IN (" + SQLFactoryUtil.SqlOr(deviceTypeNames) + ")";
	}

	/**
	 * Filter on a device type id column, qualified by tableAlias when one is given.
	 */
	public String getDeviceTypeFilter(int[] deviceTypeIds, String tableAlias, String columnName) {
		if (deviceTypeIds == null || deviceTypeIds.length == 0) {
			return "";
		}
		// For ids {3, 7}, alias "d" and column DEVICETYPE, the result is " AND d.DEVICETYPE IN (3,
		// 7)". With a null alias it is " AND DEVICETYPE IN (3, 7)".
		StringBuffer buf = new StringBuffer(" AND ");
		if (tableAlias != null) {
			buf.append(tableAlias).append('.');
		}
		buf.append(columnName).append(" IN (");
		for (int i = 0; i < deviceTypeIds.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			// The ints are written as digits without quotes.
			buf.append(deviceTypeIds[i]);
		}
		return buf.append(')').toString();
	}
}
