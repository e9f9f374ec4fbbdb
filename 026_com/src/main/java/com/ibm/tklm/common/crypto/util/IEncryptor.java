package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.util.EncryptionException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * 
 * This is the primary interface for password based byte level encryption and 
 * decryption.
 */
public interface IEncryptor {
    /**
     * Key used to retrieve the resource bundle message. 
     */
    public static final String CTGKM0650E_FILE_ENCRYPTION_ERROR  =  "CTGKM0650E";
    /**
     * Key used to retrieve the resource bundle message. 
     */
    public static final String CTGKM0651E_FILE_DECRYPTION_ERROR  =  "CTGKM0651E";
    /**
     * Key used to retrieve the resource bundle message. 
     */
    
    public static final String CTGKM3321E_LOAD_ENCRYPTOR_ERROR = "CTGKM3321E";
    /**
     * These are resource bundle message keys, and each value must match an entry in the bundle.
     * CTGKM3321E covers both an unknown encryptor type and a failed init.
     */
    public static final String CTGKM3322E_ENCRYPTION_ERROR = "CTGKM3322E";
    public static final String CTGKM3323E_DECRYPTION_ERROR = "CTGKM3323E";
    public static final String CTGKM3324E_NEW_MK_CREATION_ERROR = "CTGKM3324E";
    public static final String CTGKM3325E_APPLY_NEW_MK_ERROR = "CTGKM3325E";
    /**
     * The HSM encryptor raises this for any failure while loading the master key or building the
     * cipher.
     */
    public static final String CTGKM3326E_LOAD_MK_ERROR = "CTGKM3326E";
    public static final String CTGKM3332E_MK_OVERWRITE_ERROR = "CTGKM3332E";
    /** 
     * This method is used to encrypt the provided byte array using the underlying
     * key.
     * 
     * @param data The input data byte array which needs to be encrypted.
     * @return  The encrypted byte array.
     * @see {@link #decrypt(byte[])}
     * @throws EncryptionException if encryption fails.
     */
    
    public byte [] encrypt(byte[] data) throws EncryptionException;
    /**
     * This method is used to decrypt the input byte array using the key used for
     * encryption. 
     * 
     * @param encData The byte array to be decrypted.
     * @return The decrypted byte array.
     * @see {@link #encrypt(byte[])}
     * @throws EncryptionException 
     */
    public byte [] decrypt(byte[] encData) throws EncryptionException;

    /**
     * Encrypts the data from a stream using the underlying key.
     * 
     * @param in The input stream containing the data.
     * @param out The output stream which receives the encrypted data.
     * @see {@link #decryptStream(java.io.InputStream, java.io.OutputStream)}
     * @throws EncryptionException if the process fails.
     */
    public void encryptStream(InputStream in, OutputStream out)
                                    throws EncryptionException;
                                    
    /**
     * Decrypts the data from a stream using the underlying key.
     * 
     * @param in The input stream containing the encrypted data.
     * @param out The output stream which receives the decrypted data.
     * @see {@link #encryptStream(java.io.InputStream, java.io.OutputStream)}
     * @throws EncryptionException If decryption fails.
     */
    public void decryptStream(InputStream in, OutputStream out)
                                    throws EncryptionException;
                                    
    /**
     * Encrypt the plain byte data with the given Cipher object.
     * @param plainData The byte array to be encrypted.
     * @param encCipher The encryption cipher Cipher object.
     * @see {@link #decryptDataWithKey(byte[], Cipher)}
     * @return The encrypted byte data.
     * @throws EncryptionException 
     */
    public byte [] encryptDataWithKey (byte [] plainData, Cipher encCipher)
                                    throws EncryptionException;

    /**
     * Decrypt the encrypted byte array with the given Cipher object.
     * @param encData The data which needs to be decrypted.
     * @param decCipher The Cipher object to be used for decryption.
     * @return The decrypted byte data.
     * @see {@link #encryptDataWithKey(byte[], Cipher)}
     * @throws EncryptionException 
     */
    public byte [] decryptDataWithKey (byte [] encData, Cipher decCipher)
                                    throws EncryptionException;             
    public String getProviderInfo() throws EncryptionException;
    public String getProviderName() throws EncryptionException;
    /**
     * Returns one of the EncryptorFactory type names. The HSM encryptor returns HSM_ENCRYPTOR.
     */
    public String getType();
}
