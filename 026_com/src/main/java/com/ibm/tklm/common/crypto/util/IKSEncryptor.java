package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.util.EncryptionException;

import javax.crypto.SecretKey;

/**
 * The encryptor which uses key stores as storage. 
 */
public interface IKSEncryptor extends IEncryptor {

    /**
     * Creates the new master key which can be either used to add
     * to the keystore or either apply immediately.
     * @param keySize The size of the key. 
     * @throws EncryptionException if key generation fails.
     */
    public void createNewMasterKey(int keySize)
                                    throws EncryptionException;
    /**
     * Checks if new master key exist in the keystore or not.
     * @return true if new master key exist, false otherwise.
     */
    public boolean isNewMasterKeyExist();
    /**
     * Checks if the master key exist or not in the keystore.
     * @return true if master key exist, false otherwise.
     */
    public boolean isMasterKeyExist();
    /**
     * Returns the master key from the keystore.This should not be exposed
     * to callers. Applications are not supposed to have access to this.
     * @return The master key.
     * @throws EncryptionException if existing master key is not found in 
     * the keystore.
     */
    public SecretKey getMasterKey() throws EncryptionException;
    /**
     * Returns the new master key from the keystore.This should not be exposed
     * to callers. Applications are not supposed to have access to this.
     * @return The new master key.
     * @throws EncryptionException if existing new master key is not found in 
     * the keystore.
     */
    public SecretKey getNewMasterKey() throws EncryptionException;
    /**
     * Encrypts the plain text with new master key.
     * @param plainData The plain text data to be encrypted.
     * @return encrypted data
     * @throws EncryptionException if new master key is not found in 
     * the keystore.
     */
    public byte [] encryptWithNewMasterKey(byte[] plainData)throws EncryptionException;
    /**
     * Decrypts the input using new master key.
     * @param encData The encrypted data to be decrypted.
     * @return decrypted data
     * @throws EncryptionException if new master key is not found in 
     * the keystore.
     */
    public byte [] decryptWithNewMasterKey(byte[] encData)throws EncryptionException;
    /**
     * Applies new master key in the keystore.This should not be exposed
     * to callers. Applications are not supposed to have access to this.
     * @throws EncryptionException if new master key is not found in 
     * the keystore.
     */
    public void applyNewMasterKey() throws EncryptionException;  

    /**
     * Adds the new master key to the keystore
     * @throws EncryptionException if new master key is already existing 
     * in the keystore.
     */
    public void addMasterKeyToKS(SecretKey secretKey, boolean overwrite, String alias) throws EncryptionException; 

    /**
     * Makes a backup of the current tklm keystore and 
     * appends with the new mk alias.
     */
    public void backupKeystoreFile() throws EncryptionException ;
}
