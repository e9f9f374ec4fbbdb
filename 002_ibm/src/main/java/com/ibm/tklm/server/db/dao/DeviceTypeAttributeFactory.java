/*
 * Inserts one device type attribute row per call, holding a new UUID from UUIDFactory, the device
 * type id, the attribute name and value, and the write time. The column and table names come from
 * the constants of DeviceTypeAttribute. A single instance is shared through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.vobjects.TklmDeviceTypeAttribute;

import java.sql.Timestamp;

/**
 * Inserts rows of KMT_DEVICE_TYPE_ATTRIBUTES.
 */
public class DeviceTypeAttributeFactory {

	private static DeviceTypeAttributeFactory theInstance = null;

	private DeviceTypeAttributeFactory() {
	}

	public static synchronized DeviceTypeAttributeFactory getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeAttributeFactory();
		}
		return theInstance;
	}

	/**
	 * Inserts the attribute with a new UUID, which is set on the attribute.
	 */
	public TklmDeviceTypeAttribute create(TklmDeviceTypeAttribute attribute) throws TklmDataStoreException {
		// Unlike device ids, this UUID is created without a prefix.
		String uuid = UUIDFactory.getInstance().createUUID();
		NamedParameters params = new NamedParameters();
		params.addParam(DeviceTypeAttribute.COLUMN_UUID, uuid);
		params.addParam(DeviceTypeAttribute.COLUMN_DEVICE_TYPE_ID, attribute.getDeviceTypeId());
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRNAME, attribute.getAttributeName());
		params.addParam(DeviceTypeAttribute.COLUMN_ATTRVALUE, attribute.getAttributeValue());
		params.addParam(DeviceTypeAttribute.COLUMN_LASTUPDATETIMESTAMP, new Timestamp(System.currentTimeMillis()));
		new Insert().execute(DeviceTypeAttribute.TABLE_NAME, "", params);
		// The UUID is set on the attribute only after the insert returns, and the same object is
		// handed back.
		attribute.setUuid(uuid);
		return attribute;
	}
}
