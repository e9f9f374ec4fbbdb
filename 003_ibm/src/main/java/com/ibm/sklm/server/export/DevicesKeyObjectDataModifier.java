/*
 * Adds device type remapping on top of the parent's row modification. The parent's modifyRow runs
 * first and its result is returned. Rows of the key and certificate relation, group, device type
 * attribute, client and device tables get the new id written into the row that was passed in.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.io.IOException;
import java.security.Key;

/**
 * The DevicesKeyObjectDataModifier sets the updated device type id on device
 * related rows after the key data has been modified
 */
public class DevicesKeyObjectDataModifier extends KeyObjectDataModifier {

	private int updatedDeviceTypeId;

	public DevicesKeyObjectDataModifier(java.security.Key key, int updatedDeviceTypeId) {
		super(key);
		this.updatedDeviceTypeId = updatedDeviceTypeId;
	}

	@Override
	public JSONObject modifyRow(JSONObject row, Object rowObject) throws KLMException, IOException {
		JSONObject updatedRow = super.modifyRow(row, rowObject);
		// Each id is cast to short, so values above 32767 wrap: 40000 becomes -25536.
		if(rowObject instanceof SKLMDB.KMTKEYSTRRN.Row) {
			row.put("DEVICE_TYPE_ID", (short)this.updatedDeviceTypeId);
		}
		if(rowObject instanceof SKLMDB.KMTCERTSTRRN.Row) {
			row.put("DEVICE_TYPE_ID", (short)this.updatedDeviceTypeId);
		}
		if(rowObject instanceof SKLMDB.KMTGROUP.Row) {
			row.put("DEVICE_TYPE_ID", (short)this.updatedDeviceTypeId);
		}
		if(rowObject instanceof SKLMDB.KMTDEVICETYPEATTRIBUTES.Row) {
			row.put("DEVICE_TYPE_ID", (short)this.updatedDeviceTypeId);
			// A fresh DEVTYPEATTR UUID replaces the exported one for attribute rows.
			row.put("UUID", UUIDFactory.getInstance().createUUID("DEVTYPEATTR"));
		}
		if(rowObject instanceof SKLMDB.KMTCLIENT.Row) {
			row.put("DEV_TYPE_UUID", (short)this.updatedDeviceTypeId);
		}
		if(rowObject instanceof SKLMDB.KMTDEVICE.Row) {
			row.put("DEVICETYPE", (short)this.updatedDeviceTypeId);
		}
		return updatedRow;
	}
}
