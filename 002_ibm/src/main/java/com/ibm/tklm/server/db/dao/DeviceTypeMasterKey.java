/*
 * Holds the table and column names for stored device type master keys; the factory uses these
 * constants as named-parameter keys when building rows.
 */
package com.ibm.tklm.server.db.dao;

public class DeviceTypeMasterKey  extends TklmEntity {

	public static final String TABLE_NAME = "KMT_DEVICE_TYPE_MASTER_KEY";
	public static final String COLUMN_ALIAS = "ALIAS";
	public static final String COLUMN_KEY_ALGORITHM = "KEY_ALGO";
	public static final String COLUMN_KEY_SIZE = "KEY_SIZE";
	public static final String COLUMN_KEY_DATA = "KEY_DATA";
	public static final String COLUMN_ROTATION_PERIOD_DAYS = "ROTATION_PERIOD_DAYS";
	public static final String COLUMN_CREATION_DATE = "CREATION_DATE";
	public static final String COLUMN_LAST_UPDATE_DATE = "LAST_UPDATE_TIMESTAMP";
}
