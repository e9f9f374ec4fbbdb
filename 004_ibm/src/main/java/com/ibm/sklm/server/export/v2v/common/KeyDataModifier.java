/*
 * Re-encrypts the "keydata" field of an exported row: it decrypts the value with the shared
 * EncryptionManager, encrypts it again under the key given at construction, and writes it back.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.security.Key;
import java.util.Map;

public class KeyDataModifier implements RowModifier {

    private Key key;
    
    public KeyDataModifier(Key key) {
        this.key = key;
    }
    @Override
    public Map<String, Object> modifyRow(Map<String, Object> fieldsMap) throws KLMException {
        byte[] keydata = (byte [])fieldsMap.get("keydata");
        byte[] decryptedData = EncryptionManager.getInstance().decrypt(keydata);
        byte[] encryptedData = EncryptionManager.encrypt(decryptedData, key);
        // The caller's map is changed in place and also returned.
        fieldsMap.put("keydata", encryptedData);
        return fieldsMap;
    }

}
