/*
 * Re-encrypts a row's KEY_DATA. The Base64 text is decoded, decrypted with the given cipher
 * through the KEYSTORE encryptor, encrypted with the given key, and stored back as Base64.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * The DeviceGroupKeyDataModifier decrypts the KEY_DATA value of a row with the
 * cipher and encrypts it again with the key
 */
public class DeviceGroupKeyDataModifier implements RowModifier {
	private Key key;
	private Cipher dec_Cipher;
	BASE64Decoder dec = new BASE64Decoder();
	BASE64Encoder enc = new BASE64Encoder();

	public DeviceGroupKeyDataModifier(java.security.Key key, Cipher dec_cipher) {
		this.key = key;
		this.dec_Cipher = dec_cipher;
	}

	@Override
	public JSONObject modifyRow(JSONObject fieldsMap) throws KLMException, IOException {
		byte[] keydata = dec.decodeBuffer(fieldsMap.get("KEY_DATA").toString());
		byte[] decryptedData = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(keydata, dec_Cipher);
		byte[] encryptedData = EncryptionManager.encrypt(decryptedData, key);
		fieldsMap.put("KEY_DATA", enc.encode(encryptedData));
		return fieldsMap;
	}
}
