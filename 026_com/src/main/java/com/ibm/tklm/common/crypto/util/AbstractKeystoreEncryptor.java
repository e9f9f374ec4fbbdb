/*
 * Adds keystore-held master keys to the shared encryptor: the current key sits under
 * KEYSTORE_ALIAS and a staged replacement under NEW_MASTERKEY_ALIAS. Key rotation runs in order:
 * createNewMasterKey generates and stores the staged key, encryptWithNewMasterKey and
 * decryptWithNewMasterKey rewrap data with it, and applyNewMasterKey copies it over the current
 * alias and deletes the staged entry. Subclasses provide the keystore, cipherPassword, moveKeytoKS
 * and the alias-based loadCipher. Stream operations and some keystore operations are refused with
 * an exception.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.util.EncryptionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Low level encryptor for key material
 * 
 */
public abstract class AbstractKeystoreEncryptor extends AbstractEncryptor implements IKSEncryptor {
  
	// Cipher for new master key
    protected Cipher newEncCipher = null;
    
    /**
     * Cached decrypt cipher for the staged key, cleared by applyNewMasterKey once the staged entry
     * is deleted.
     */
    protected Cipher newDecCipher = null;

    /**
     * Set true by createNewMasterKey and false by applyNewMasterKey; isNewMasterKeyExist ignores
     * this field and asks the keystore directly.
     */
    protected boolean newMasterKeyExist;
    
    /**
     * The same password protects both the current and the staged key entries, for both reading and
     * writing.
     */
    protected char[] cipherPassword = null;
    
    /**
     * Must be set by a subclass before any of the master-key methods run, because they dereference
     * it without a null check.
     */
    protected KeyStore keystore = null;
    
    protected AbstractKeystoreEncryptor(final Properties cipherSettings) throws EncryptionException {
        super(cipherSettings);
        newEncCipher = null;
        newDecCipher = null;
    }
    
    /**
     * Copy the SecretKey to storage
     * @param ks
     * @param sKey
     * @param alias
     * @param password
     * @throws EncryptionException
     */
    abstract void moveKeytoKS(KeyStore ks, SecretKey sKey, String alias, char[] password) throws EncryptionException;
    
    /**
     * Loads the cipher object using the secret key of 'alias' from keystore in specified mode
     * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param alias
     * @return
     */
    abstract Cipher loadCipher(int mode, String alias) throws EncryptionException;
    
    /**
     * Encrypt the plain text data with 'new' master key
     * 
     * @param data
     * @return
     * @throws EncryptionException
     */
    public byte[] encryptWithNewMasterKey( byte[] data ) throws EncryptionException{
        // Loaded on first use from the staged alias and reused until applyNewMasterKey clears it.
        if ( newEncCipher == null ) {
            newEncCipher = loadCipher(Cipher.ENCRYPT_MODE, NEW_MASTERKEY_ALIAS);
        }
        
        // The output has the same Base64 form as encrypt, so it can be read back with
        // decryptWithNewMasterKey.
        return encryptDataWithKey(data, newEncCipher);
    }
    
    /**
     * Decrypt the cipher text data with 'new' master key
     * @param data
     * @return
     * @throws EncryptionException
     */
    public byte[] decryptWithNewMasterKey( byte[] data ) throws EncryptionException{
         // Load cipher if it has not be loaded
         if ( newDecCipher == null ) {
             newDecCipher = loadCipher(Cipher.DECRYPT_MODE, NEW_MASTERKEY_ALIAS);
         }
         
         // Passes through the shared initialization check and the null-input rule of
         // decryptDataWithKey.
         return decryptDataWithKey(data, newDecCipher);
    }
    

    /**
     * Check if 'new' master exist or not
     * @return
     */
    @Override
    public boolean isNewMasterKeyExist() {
    	
        try{
            // A KeyStoreException, such as one raised by a keystore that was never loaded, is
            // reported as no staged key.
            return keystore.containsAlias(NEW_MASTERKEY_ALIAS);
        }catch(KeyStoreException e){
            return false;
        }
    }
    
    @Override
    public boolean isMasterKeyExist() {
    	
        try{
            // The same check as isNewMasterKeyExist, run against the current master key alias.
            return keystore.containsAlias(KEYSTORE_ALIAS);
        }catch(KeyStoreException e){
            return false;
        }
    }

    /**
     * Create a new SecretKey and keep it in the keystore with alias 'NewMasterKey'
     * @param keySize
     * @throws EncryptionException
     */
    public void createNewMasterKey(int keySize) throws EncryptionException{
        final String METHOD_NAME = "createNewMasterKey(keySize)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        Key tmpKey = null;
        SecretKey sKey = null;
        
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        try{
            // An existing staged key is kept rather than replaced, so calling this again is
            // harmless and keySize is then ignored.
            tmpKey = keystore.getKey(NEW_MASTERKEY_ALIAS, cipherPassword);
            if (tmpKey != null) {
                debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Key With alias '" + NEW_MASTERKEY_ALIAS + "' already exists...");
            }
            if(tmpKey==null){
                // Always generates an AES key, whatever algorithm the cipher settings name.
                sKey = CryptoUtil.generateSecretKey(ALGORITHM_AES, keySize, provider);
                debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Created a new Master Key - Key Algorithm: "+ sKey.getAlgorithm());
                moveKeytoKS(keystore, sKey, NEW_MASTERKEY_ALIAS, cipherPassword);
            }
            // Set true whether the key was just created or was already present.
            this.newMasterKeyExist = true;
        }catch(Exception e){
        	debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Error while creating new master key: ",e);
            // Only the message of the original exception is passed on; its type and stack are
            // visible only in the trace.
            throw new EncryptionException(e.getMessage());
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
       
    }
    
    /**
     * Use the 'new' master to override the current 'master' key
     * @throws EncryptionException
     */
    public void applyNewMasterKey() throws EncryptionException{
        final String METHOD_NAME = "applyNewMasterKey()";
        SecretKey newMasterKey = null;
        try{
            // Get 'new' Master Key
            newMasterKey = (SecretKey) keystore.getKey(NEW_MASTERKEY_ALIAS, cipherPassword);
            // Use the same master key copy name with the 'master' key
            keystore.setKeyEntry(KEYSTORE_ALIAS, newMasterKey, cipherPassword, null);
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Updated Master Key - Key Algorithm: "+ newMasterKey.getAlgorithm());
            // Delete the 'new' master key
            if(keystore.containsAlias(NEW_MASTERKEY_ALIAS)){
                keystore.deleteEntry(NEW_MASTERKEY_ALIAS);
                this.newMasterKeyExist = false;
                newEncCipher = null;
                newDecCipher = null;
            }
        }catch(Exception e){
        	debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Erro wnule applying new MasterKey",e);
            throw new EncryptionException(e.getMessage());
        }
    }

	/**
	 * Stream encryption is not supported by Keystore based encryptors; always throws.
	 * @param inDataStream
	 * @param outDataStream
	 * @throws EncryptionException
	 */
	public void encryptStream(InputStream inDataStream, OutputStream outDataStream)
							throws EncryptionException{
	    throw new EncryptionException("This operation is not supported by Keystore based encryptors");
	}

	/**
	 * Stream decryption is not supported by Keystore based encryptors; always throws.
	 * @param inDataStream
	 * @param outDataStream
	 * @throws EncryptionException
	 */
	public void decryptStream(InputStream inDataStream, OutputStream outDataStream) 
							throws EncryptionException{
	    throw new EncryptionException("This operation is not supported by Keystore based encryptors");
	}
	
   /**
     * Not supported by this encryptor; always throws.
     * @param sKey SecretKey
     * @param forceOverwrite boolean to over write master key if true
     * @param alias
     * @throws EncryptionException always
     */
	public void addMasterKeyToKS(SecretKey sKey, boolean forceOverwrite, String alias) 
							throws EncryptionException{
	    throw new EncryptionException("This operation is not supported by HSM based encryptors");
	}

	/**
     * Not supported by this encryptor; always throws.
     * @throws EncryptionException always
     */
	public void backupKeystoreFile() throws EncryptionException{
	    throw new EncryptionException("This operation is not supported by HSM based encryptors");
	}
}
