/*
 * Derives its key and salt from the password again on every loadCipher call, for the algorithm
 * named in the constructor. init only selects the provider and marks the encryptor ready.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryptor for PBEWithMD5AndDES. The 8-byte salt is taken from the MD5 digest of
 * the password, so the same password always gives the same key and salt.
 */
class PBEMD5EncryptorDecryptor extends AbstractEncryptor {

    /**
     * Changing the iteration count changes the derived cipher, so data encrypted before the change
     * could no longer be decrypted.
     */
    private static final int ITERATION_COUNT = 20;

    private char[] password = null;
    private String algorithm = null;

    PBEMD5EncryptorDecryptor(Properties cipherSettings, String password, String algorithm) throws EncryptionException {
        super(cipherSettings);
        this.password = password.toCharArray();
        this.algorithm = algorithm;
    }

    void init(Properties cipherSettings) throws EncryptionException {
        provider = EncryptionManager.DEFAULT_ENCRYPTION_PROVIDER;
        initialized = true;
    }

    /**
     * Any failure to build the key or the cipher is reported as CTGKM3321E with the algorithm.
     */
    Cipher loadCipher(int mode) throws EncryptionException {
        final String METHOD_NAME = "loadCipher(int mode)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        Cipher cipher = null;
        try {
            // An MD5 digest has 16 bytes, and only the first 8 are kept because PBEWithMD5AndDES
            // takes an 8-byte salt.
            byte[] salt = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(new String(password).getBytes(UTF8)), 8);
            // The key spec holds only the password, while the salt and iteration count reach the
            // cipher through the PBEParameterSpec.
            PBEKeySpec spec = new PBEKeySpec(password);
            SecretKey key = SecretKeyFactory.getInstance(algorithm, provider).generateSecret(spec);
            // This wipes the spec's copy of the password; the password field is kept for the next
            // call.
            spec.clearPassword();
            cipher = CryptoUtil.loadCipherObject(key, algorithm, mode, provider, new PBEParameterSpec(salt, ITERATION_COUNT));
        }
        catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while loading the PBE cipher", e);
            throw new EncryptionException(CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { algorithm }, e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return cipher;
    }

    /**
     * This returns the same type as PBEEncryptor, so getType alone does not tell the two apart.
     */
    public String getType() {
        return EncryptorFactory.PBE_ENCRYPTOR;
    }
}
