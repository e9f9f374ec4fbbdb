/*
 * Reverses the DeviceGroupKeyDataModifier step for row objects. For key and certificate rows,
 * keydata is decrypted with the given key and re-encrypted by the keystore encryptor with the
 * given cipher. The row object is changed in place and returned, and rows of any other type pass
 * through unchanged.
 */
package com.ibm.sklm.server.export;

import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.sklm.server.migrate.helper.JAXBHelper;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.security.Key;

import javax.crypto.Cipher;

public class DeviceGroupKeyObjectDataModifier implements RowObjectModifier {

	private Key key = null;
	private Cipher enc_Cipher = null;

	public DeviceGroupKeyObjectDataModifier(Key key, Cipher enc_cipher) {
		this.key = key;
		this.enc_Cipher = enc_cipher;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object modifyRow(Object row) throws KLMException {
		// Only these two row types carry keydata that is converted here.
		if (row instanceof SKLMDB.KMTKEY.Row || row instanceof com.ibm.sklm.server.migrate.db.schema.SKLMDB.KMTCERT.Row) {
			byte[] keydata = (byte[]) JAXBHelper.getField(row, "keydata");
			byte[] decryptedData = EncryptionManager.decrypt(keydata, this.key);
			byte[] encryptedData = EncryptorFactory.getInstance("KEYSTORE")
					.encryptDataWithKey(decryptedData, enc_Cipher);
			JAXBHelper.setField(row, "keydata", encryptedData);
		}

		return row;

	}

}
