/*
 * Adds a device type rewrite to the key-object re-encryption. After the parent has re-encrypted
 * key and certificate rows, rows of several device-related tables get their device type field set
 * to the id given at construction. The id is stored as an int but written as a short, so values
 * outside -32768 to 32767 wrap; for example, 40000 is written as -25536.
 */
package com.ibm.sklm.server.export;

import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.security.Key;

import javax.crypto.Cipher;

public class DevicesDeviceGroupKeyObjectDataModifier extends DeviceGroupKeyObjectDataModifier {

	private int updatedDeviceTypeId;

	public DevicesDeviceGroupKeyObjectDataModifier(Key key, Cipher dec_cipher, int updatedDeviceTypeId) {
		super(key, dec_cipher);
		this.updatedDeviceTypeId = updatedDeviceTypeId;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object modifyRow(Object row) throws KLMException {

		// The parent returns the same object it was given, so the fields set on row below also
		// change updatedRow.
		Object updatedRow = super.modifyRow(row);

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTKEYSTRRN.Row) {
			JAXBHelper.setField(row, "devicetypeid", (short) updatedDeviceTypeId);
		}

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTCERTSTRRN.Row) {
			JAXBHelper.setField(row, "devicetypeid", (short) updatedDeviceTypeId);
		}

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTGROUP.Row) {
			JAXBHelper.setField(row, "devicetypeid", (short) updatedDeviceTypeId);
		}

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTDEVICETYPEATTRIBUTES.Row) {
			JAXBHelper.setField(row, "devicetypeid", (short) updatedDeviceTypeId);
			// Each attribute row that passes through also gets a new UUID from the factory.
			JAXBHelper.setField(row, "uuid", UUIDFactory.getInstance().createUUID("DEVTYPEATTR"));
		}

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTCLIENT.Row) {
			// Client rows keep the device type in the devtypeuuid field, and device rows below use
			// devicetype; the other tables use devicetypeid.
			JAXBHelper.setField(row, "devtypeuuid", (short) updatedDeviceTypeId);
		}

		if (updatedRow instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTDEVICE.Row) {
			JAXBHelper.setField(row, "devicetype", (short) updatedDeviceTypeId);
		}

		return updatedRow;

	}

}
