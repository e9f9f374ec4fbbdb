/*
 * Re-encrypts the KEY_DATA field of an exported row: decodes the base64 text, decrypts it with the
 * EncryptionManager instance, encrypts it under the constructor's key, and encodes it again.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.IOException;
import java.security.Key;

public class KeyDataModifier implements RowModifier {

	BASE64Decoder dec = new BASE64Decoder();
	BASE64Encoder enc = new BASE64Encoder();

	private Key key;

	public KeyDataModifier(Key key) {
		this.key = key;
	}

	/**
	 * Each row must carry a non-null KEY_DATA, since toString is called on it. The same object is
	 * updated and returned.
	 */
	public JSONObject modifyRow(JSONObject fieldsMap) throws KLMException,
			IOException {
		byte[] keydata = dec.decodeBuffer(fieldsMap.get("KEY_DATA").toString());
		byte[] decryptedData = EncryptionManager.getInstance().decrypt(keydata);

		byte[] encryptedData = EncryptionManager.encrypt(decryptedData, key);
		fieldsMap.put("KEY_DATA", enc.encode(encryptedData));
		return fieldsMap;
	}

}
