/*
 * Reverses the export re-encryption for key and certificate rows. KEY_DATA is base64-decoded,
 * decrypted with the constructor's key, encrypted with the EncryptionManager instance, and stored
 * back as base64.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.IOException;
import java.security.Key;

public class KeyObjectDataModifier implements RowObjectModifier {

	BASE64Decoder dec = new BASE64Decoder();
	BASE64Encoder enc = new BASE64Encoder();

	private Key key;

	public KeyObjectDataModifier(Key key) {
		this.key = key;
	}

	public JSONObject modifyRow(JSONObject row, Object rowObject)
			throws KLMException, IOException {
		// Rows of any other type come back untouched, so KEY_DATA is read, and must be present,
		// only for KMTKEY and KMTCERT rows.
		if ((rowObject instanceof SKLMDB.KMTKEY.Row)
				|| (rowObject instanceof SKLMDB.KMTCERT.Row)) {
			byte[] keydata = dec.decodeBuffer(row.get("KEY_DATA").toString());
			byte[] decryptedData = EncryptionManager.decrypt(keydata, key);

			byte[] encryptedData = EncryptionManager.getInstance().encrypt(
					decryptedData);
			row.put("KEY_DATA", enc.encode(encryptedData));
		}
		return row;
	}

	public Key getKey() {
		return key;
	}

}
