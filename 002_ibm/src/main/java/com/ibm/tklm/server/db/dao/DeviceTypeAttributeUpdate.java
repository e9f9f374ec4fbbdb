/*
 * Overwrites the value of the attribute row with the given UUID and stamps the row's last update
 * time, leaving its name and device type id as they are.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;

/**
 * Changes the value of one row of KMT_DEVICE_TYPE_ATTRIBUTES.
 */
public class DeviceTypeAttributeUpdate {

	private static DeviceTypeAttributeUpdate theInstance = null;

	private DeviceTypeAttributeUpdate() {
	}

	public static synchronized DeviceTypeAttributeUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeAttributeUpdate();
		}
		return theInstance;
	}

	public void update(String attrUuid, String attrValue) throws TklmDataStoreException {
		NamedParameters updateParams = new NamedParameters();
		updateParams.addParam(DeviceTypeAttribute.COLUMN_ATTRVALUE, attrValue);
		updateParams.addParam(DeviceTypeAttribute.COLUMN_LASTUPDATETIMESTAMP, new Timestamp(System.currentTimeMillis()));
		NamedParameters filterParams = new NamedParameters();
		// The row is chosen by its UUID alone, and the result of the update is not checked, so no
		// missing-row error is raised here.
		filterParams.addParam(DeviceTypeAttribute.COLUMN_UUID, attrUuid);
		new Update().execute(DeviceTypeAttribute.TABLE_NAME, "", updateParams, filterParams);
	}
}
