/*
 * Adds device type remapping to the key and certificate re-encryption. After the parent has
 * rewritten KEY_DATA, rows of the key and certificate relation, group, device type attribute,
 * client and device tables get the new device type id, each in its own column.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * The DevicesDeviceGroupKeyObjectDataModifier sets the updated device type id
 * on device related rows after the key data has been modified
 */
public class DevicesDeviceGroupKeyObjectDataModifier extends DeviceGroupKeyObjectDataModifier {

	private int updatedDeviceTypeId;

	/**
	 * The cipher goes to the parent, which uses it to encrypt KEY_DATA.
	 */
	public DevicesDeviceGroupKeyObjectDataModifier(java.security.Key key, Cipher dec_cipher, int updatedDeviceTypeId) {
		super(key, dec_cipher);
		this.updatedDeviceTypeId = updatedDeviceTypeId;
	}

	@Override
	public JSONObject modifyRow(JSONObject row, Object rowObject) throws KLMException, IOException {
		JSONObject updatedRow = super.modifyRow(row, rowObject);
		if(rowObject instanceof SKLMDB.KMTKEYSTRRN.Row) {
			// The id is stored as a short, so it must fit that range: 40000 would become -25536.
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
			// Attribute rows also receive a newly generated UUID in place of the exported one.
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
