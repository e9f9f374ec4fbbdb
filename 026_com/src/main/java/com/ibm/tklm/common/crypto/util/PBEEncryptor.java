/*
 * Builds encryption and decryption ciphers from a password alone, with no stored key. Every
 * loadCipher call derives the key again from the password and algorithm given to the constructor.
 * init only selects the provider and marks the encryptor ready.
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
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryptor. With a PBKDF2 algorithm (for example PBKDF2WithHmacSHA1) the
 * password gives an AES key of CryptoUtil.keyStrength bits; with any other name the algorithm is
 * taken as a PBE cipher (for example PBEWithMD5AndTripleDES). The salt is taken from the SHA-256
 * digest of the password, so the same password and algorithm always give the same key and data
 * encrypted by one instance can be decrypted by another.
 */
class PBEEncryptor extends AbstractEncryptor {

    /**
     * Both branches use this count. Changing it changes every derived key, so data encrypted
     * earlier could no longer be decrypted.
     */
    private static final int ITERATION_COUNT = 1000;
    private static final String PBKDF2_PREFIX = "PBKDF2";

    private char[] password = null;
    private String algorithm = null;

    PBEEncryptor(Properties cipherSettings, String password, String algorithm) throws EncryptionException {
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
            // The salt is the start of this digest: its first 16 bytes for PBKDF2, and its first 8
            // bytes for the PBE cipher branch.
            byte[] digest = MessageDigest.getInstance(DEFAULT_DIGEST_ALGORITHM).digest(new String(password).getBytes(UTF8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm, provider);
            // The prefix test ignores case, so a name such as pbkdf2WithHmacSHA256 also takes the
            // AES branch.
            if (algorithm.toUpperCase().startsWith(PBKDF2_PREFIX)) {
                // The key length in bits is CryptoUtil.keyStrength, so a value of 256 gives a
                // 32-byte AES key.
                PBEKeySpec spec = new PBEKeySpec(password, Arrays.copyOf(digest, 16), ITERATION_COUNT, CryptoUtil.keyStrength);
                SecretKey derived = factory.generateSecret(spec);
                // clearPassword wipes the spec's own copy of the password, while the password
                // field stays set for later calls.
                spec.clearPassword();
                // Rewrapping the derived bytes gives a key whose algorithm is AES, which the AES
                // cipher built by CryptoUtil accepts.
                SecretKey aesKey = new SecretKeySpec(derived.getEncoded(), ALGORITHM_AES);
                cipher = CryptoUtil.loadCipherObject(aesKey, mode, provider);
            } else {
                // Here the key spec carries only the password, and the salt and iteration count go
                // to the cipher as a PBEParameterSpec.
                PBEKeySpec spec = new PBEKeySpec(password);
                SecretKey pbeKey = factory.generateSecret(spec);
                spec.clearPassword();
                cipher = CryptoUtil.loadCipherObject(pbeKey, algorithm, mode, provider,
                        new PBEParameterSpec(Arrays.copyOf(digest, 8), ITERATION_COUNT));
            }
        }
        catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while loading the PBE cipher", e);
            throw new EncryptionException(CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { algorithm }, e);
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return cipher;
    }

    public String getType() {
        return EncryptorFactory.PBE_ENCRYPTOR;
    }
}
