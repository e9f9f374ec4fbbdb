/*
 * Holds a key and its alias, algorithm, size, rotation period and creation date, together with
 * encrypt and decrypt Cipher objects built from that key. Each cipher getter builds its Cipher on
 * first call from the current dgmkKey, through CryptoUtil.loadCipherObject with the
 * DEFAULT_ENCRYPTION_PROVIDER provider, then caches it for later calls. setDgmkKey therefore has
 * to be called before the first getter call.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.crypto.util.CryptoUtil;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.FipsOption;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.Serializable;
import java.security.Key;
import java.util.Date;

import javax.crypto.Cipher;

public class KLMDeviceTypeMasterKey implements Serializable {

    private static final long serialVersionUID       = 853186917144671437L;

    private String            uuid;
    private String            alias;
    private String            keyAlgorithm;
    private int               keySize;
    private Key               dgmkKey;
    private int               rotationPeriod;
    /**
     * Both caches start null and fill independently, either on first request or through their
     * setters.
     */
    private Cipher            enc_dgmkCipher         = null;
    private Cipher            dec_dgmkCipher         = null;
    private Date              creation_date;
    
    /**
     * Resolved once, at class initialization, by passing the configured JCE provider through
     * FipsOption.Provider; every lazily built cipher uses it.
     */
    public static final String DEFAULT_ENCRYPTION_PROVIDER             = FipsOption.Provider(TKLMUtil.getConfiguredJCEProvider());
    
    
    /**
	 * @return the creation_date
	 */
	public Date getCreation_date() {
		return creation_date;
	}

	/**
	 * @param creation_date the creation_date to set
	 */
	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}

	public String getUuid() {
        return uuid;
    }

    public void setUuid(
            String uuid) {
        this.uuid = uuid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(
            String alias) {
        this.alias = alias;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public void setKeyAlgorithm(
            String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(
            int size) {
        keySize = size;
    }

    public Key getDgmkKey() {
        return dgmkKey;
    }

    public void setDgmkKey(
            Key dgmkKey) {
        this.dgmkKey = dgmkKey;
    }

    public int getRotationPeriod() {
        return rotationPeriod;
    }

    public void setRotationPeriod(
            int rotationPeriod) {
        this.rotationPeriod = rotationPeriod;
    }

    /**
     * A later change to dgmkKey does not reach a cipher that is already cached; passing null to
     * setEnc_dgmkCipher makes the next call rebuild it from the current key. If loading throws
     * EncryptionException, the field stays null and the next call tries again.
     */
    public Cipher getEnc_dgmkCipher() throws EncryptionException {
        if (enc_dgmkCipher == null) {
            enc_dgmkCipher = CryptoUtil.loadCipherObject(dgmkKey, Cipher.ENCRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);
        }
        return enc_dgmkCipher;
    }

    public void setEnc_dgmkCipher(
            Cipher enc_dgmkCipher) {
        this.enc_dgmkCipher = enc_dgmkCipher;
    }
    
    /**
     * Same lazy build and caching as the encrypt getter, but in DECRYPT_MODE and with its own
     * cache.
     */
    public Cipher getDec_dgmkCipher() throws EncryptionException {
        if (dec_dgmkCipher == null) {
            dec_dgmkCipher = CryptoUtil.loadCipherObject(dgmkKey, Cipher.DECRYPT_MODE, DEFAULT_ENCRYPTION_PROVIDER);
        }
        return dec_dgmkCipher;
    }

    public void setDec_dgmkCipher(
            Cipher dec_dgmkCipher) {
        this.dec_dgmkCipher = dec_dgmkCipher;
    }
}
