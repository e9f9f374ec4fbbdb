/*
 * Re-encrypts the keydata value of a row map. The bytes are decrypted by the keystore encryptor
 * with the given cipher, then encrypted again with the given key, and the map is updated in place
 * and returned.
 */
package com.ibm.sklm.server.export;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.security.Key;
import java.util.Map;

import javax.crypto.Cipher;

public class DeviceGroupKeyDataModifier implements RowModifier {

	private Key key = null;
	private Cipher dec_Cipher = null;

	public DeviceGroupKeyDataModifier(Key key, Cipher dec_cipher) {
		this.key = key;
		this.dec_Cipher = dec_cipher;
	}

	@Override
	public Map<String, Object> modifyRow(Map<String, Object> fieldsMap) throws KLMException {
		// Assumes keydata holds a byte array; any other value type fails this cast.
		byte[] keydata = (byte[]) fieldsMap.get("keydata");
		byte[] decryptedData = EncryptorFactory.getInstance("KEYSTORE").decryptDataWithKey(keydata,
				dec_Cipher);

		byte[] encryptedData = EncryptionManager.encrypt(decryptedData, this.key);

		fieldsMap.put("keydata", encryptedData);

		return fieldsMap;

	}

}
