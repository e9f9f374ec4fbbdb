/*
 * Re-encrypts KEY_DATA in the direction opposite to the row modifier above. The value is decrypted
 * with the key through EncryptionManager, then encrypted with the cipher through the KEYSTORE
 * encryptor, and stored back as Base64.
 */
package com.ibm.sklm.server.export;

import com.ibm.json.java.JSONObject;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * The DeviceGroupKeyObjectDataModifier decrypts the KEY_DATA value of key and
 * certificate rows with the key and encrypts it again with the cipher
 */
public class DeviceGroupKeyObjectDataModifier implements RowObjectModifier {
	private Key key;
	private Cipher enc_Cipher;
	BASE64Decoder dec = new BASE64Decoder();
	BASE64Encoder enc = new BASE64Encoder();

	public DeviceGroupKeyObjectDataModifier(java.security.Key key, Cipher enc_cipher) {
		this.key = key;
		this.enc_Cipher = enc_cipher;
	}

	@SuppressWarnings("deprecation")
	@Override
	public JSONObject modifyRow(JSONObject row, Object rowObject) throws KLMException, IOException {
		if(rowObject instanceof SKLMDB.KMTKEY.Row || rowObject instanceof SKLMDB.KMTCERT.Row){
		byte[] keydata = dec.decodeBuffer(row.get("KEY_DATA").toString());
		byte[] decryptedData = EncryptionManager.decrypt(keydata, key);
		byte[] encryptedData = EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(decryptedData, enc_Cipher);
		row.put("KEY_DATA", enc.encode(encryptedData));
		}
		return row;
	}
}
