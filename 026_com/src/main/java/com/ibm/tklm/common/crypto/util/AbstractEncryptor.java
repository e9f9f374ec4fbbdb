/*
 * Provides the shared encrypt and decrypt logic for concrete encryptors, which supply init and
 * loadCipher. A caller must run reload with the cipher settings before any crypto call, because
 * every operation checks the initialized flag, and that flag is set only after init returns.
 * Byte-array encryption runs the cipher and then Base64-encodes the result into UTF-8 bytes, and
 * decryption undoes those steps in reverse order. The encrypt and decrypt Cipher objects are
 * loaded on first use, cached in fields and locked while in use. The stream methods pipe data
 * through CipherOutputStream or CipherInputStream and close both streams before returning.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.SmudgedBytes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

/**
 * Encapsulates the encryption of data.
 */
abstract class AbstractEncryptor implements IEncryptor {


    /**
     * Used as the fallback algorithm for generateSecretKey and as the fixed algorithm when
     * subclasses create a new master key.
     */
    public static final String ALGORITHM_AES       = "AES";

    /**
     * Kept as a String because it stands in for a missing Properties value and is parsed with
     * Integer.parseInt in generateSecretKey.
     */
    public static final String DEFAULT_ENCRYPTION_KEYSIZE      = "128";
    public static final String DEFAULT_ENCRYPTION_ALGORITHM    = ALGORITHM_AES;
    public static final String DEFAULT_DIGEST_ALGORITHM        = "SHA-256";    
    
    // KeyStore aliases
    protected static final String KEYSTORE_ALIAS               = "tklmcipherkey";
    /**
     * Alias of the staged replacement key, which lives beside KEYSTORE_ALIAS until a subclass
     * copies it over the current key.
     */
    protected static final String NEW_MASTERKEY_ALIAS          = "NewMasterKey";
    
    // Cipher configuration property names
    public static final String PROP_ENCRYPTION_ALGORITHM       = "tklm.encryption.algorithm";
    /**
     * Of these property names, only the algorithm and keysize names are read in this class, both
     * by generateSecretKey.
     */
    public static final String PROP_ENCRYPTION_KEYSTORE        = "tklm.encryption.keystore";
    public static final String PROP_ENCRYPTION_KEYSIZE         = "tklm.encryption.keysize";
    public static final String PROP_DIGEST_TYPE                = "tklm.encryption.passwordDigest";
    public static final String PROP_PBE_ALGORITHM              = "tklm.encryption.pbe.algorithm";
    
    // UTF-8 format
    protected static final String UTF8 = "UTF-8";
    
    protected static final String DELIMITER = ":";
    
    /**
     * Resolved from the runtime class, so trace output names the concrete subclass rather than
     * this abstract one.
     */
    protected String CLASS_NAME = getClass().getName();
    
    /**
     * Stays false from construction until reload finishes init, and every encrypt, decrypt and
     * stream method throws while it is false.
     */
    protected boolean initialized = false;
    
    /**
     * Starts as null and is filled by loadCipher(ENCRYPT_MODE) on first use, after which every
     * later call shares the same instance.
     */
    protected Cipher encCipher = null;
    
    /**
     * Filled lazily by loadCipher(DECRYPT_MODE) and shared by decrypt, decryptDataWithKey callers
     * and decryptStream.
     */
    protected Cipher decCipher = null;
    
    // cryptographic service provider name
    protected String provider = null;
    
    protected KMSDebug debug = KMSDebug.getDebug(); 
    
    /**
     * Leaves the encryptor unusable: cipherSettings is applied only later, through reload, so a
     * new object rejects all operations until then.
     */
    protected AbstractEncryptor(final Properties cipherSettings) throws EncryptionException {
        initialized = false; 
        encCipher = null;
        decCipher = null;
    }
    
    /**
     * The flag is cleared before init, so if init throws, the object stays marked uninitialized
     * and refuses work rather than running with half-applied settings.
     */
    void reload(final Properties cipherSettings) throws EncryptionException{
        initialized = false; 
        init(cipherSettings);
        initialized = true;
    }
    
    /**
     * Initialize the encryption engine
     * 
     * @param cipherSettings
     * @throws EncryptionException
     */
    abstract void init(Properties cipherSettings) throws EncryptionException;
    
    /**
     * Load the Cipher for the given mode
     * 
     * @param mode
     * @return
     * @throws EncryptionException
     */
    abstract Cipher loadCipher(int mode) throws EncryptionException;
    
    boolean isInitialized() {
        return this.initialized;
    }
    
    /**
     * Recovers the plain text password stored in a flat file.
     * 
     * @param passwd
     * @return
     * @throws Exception
     */
    protected String getDecryptedPasswordForFlatFile(String passwd) throws Exception {
        // Returns whatever SmudgedBytes.operation2 produces from the UTF-8 bytes of passwd; a null
        // passwd raises NullPointerException.
        return SmudgedBytes.operation2(passwd.getBytes(UTF8));
    }
    
    /**
     * Returns a string representation of the provider for debugging purposes
     * 
     * @return the provider's info string
     */
    public String getProviderInfo() throws EncryptionException {
        // Loads and caches the encrypt cipher when absent, so calling this also primes the cipher
        // that encrypt will later reuse.
        if ( encCipher == null ) {
            encCipher = loadCipher(Cipher.ENCRYPT_MODE);
        }

        return encCipher.getProvider().getInfo();
    }

    /**
     * Returns the cryptographic service provider (JCE implementation) used for cryptographic functions
     * 
     * @return the provider name
     * 
     */
    public String getProviderName() throws EncryptionException {
        // Shares the lazy load with getProviderInfo and encrypt, so only the first of these calls
        // pays for loadCipher.
        if ( encCipher == null ) {
            encCipher = loadCipher(Cipher.ENCRYPT_MODE);
        }

        return encCipher.getProvider().getName();
    }
    
    /**
     * <p>
     * Return the encrypted data.  Base64 encoding is applied to the
     * encrypted data.</p>
     * 
     */
    public byte[] encrypt( byte[] plainText ) 
        throws EncryptionException {
        final String METHOD_NAME = "encrypt(byte[])";
        
        byte[] encryptedText = null;
        
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        // A null input yields null rather than an exception, so callers must be ready to pass null
        // through.
        if (plainText == null) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NULL value supplied for encryption, returning NULL");
            return null;
        }
        
        // Loaded once and then reused, so any change to the key needs this field cleared or reload
        // handled by a subclass.
        if ( encCipher == null ) {
            encCipher = loadCipher(Cipher.ENCRYPT_MODE);
        }
        
        // The result is Base64 text encoded as UTF-8 bytes, not raw cipher bytes, and it must go
        // back through decrypt or decryptDataWithKey.
        encryptedText = encryptDataWithKey(plainText, encCipher);
        
        return encryptedText;
    }
    

    /**
     * <p>
     * Return the decrypted data.</p>
     * 
     */
    public byte[] decrypt( byte[] encryptedText ) 
        throws EncryptionException {
        final String METHOD_NAME = "decrypt(byte[])";
       
        byte[] plainText = null;
        
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        if (encryptedText == null) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NULL value supplied for decryption, returning NULL");
            return null;
        }
        
        // Loaded lazily in the same way as encCipher, but kept as a separate instance because a
        // Cipher is initialized for one mode only.
        if ( decCipher == null ) {
            decCipher = loadCipher(Cipher.DECRYPT_MODE);
        }
        
        plainText = decryptDataWithKey(encryptedText, decCipher);
       
        // A null result here is treated as a failure, so decrypt never returns null for non-null
        // input.
        if (plainText == null) {
            throw new EncryptionException("Decrypted data is null");
        }
        
        return plainText;
    }
    
    /**
     * Encrypt the plain text data using the key provided.
     * @param plainText
     * @param encryptionCipher
     * @return
     * @throws EncryptionException
     */
    public byte[] encryptDataWithKey(byte[] plainText, Cipher encryptionCipher) 
            throws EncryptionException {
        final String METHOD_NAME = "encryptDataWithKey(byte[] plainText, Cipher encryptionCipher) ";
        byte[] encryptedBytes = null;
        String encodedString = null;
        Exception error = null;
        
        // Also checked here because subclasses call this method directly with their own ciphers,
        // bypassing encrypt.
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        if (plainText == null) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NULL value supplied for encryption, returning NULL");
            return null;
        }
        
        if ( encryptionCipher == null ) {
            String message = "NULL Cipher object supplied for encryption.";
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, message);
            throw new EncryptionException(message);
        }
        
        // The lock is needed because a Cipher keeps internal state during doFinal, and cached
        // instances are shared across threads, so two callers using one cipher at the same time
        // would corrupt each other's output.
        synchronized( encryptionCipher  ) {
            try {
                // doFinal processes the whole array, then resets the cipher to its initialized
                // state, which is what allows the cached object to be used again on the next call.
                encryptedBytes = encryptionCipher.doFinal( plainText );
                // For example, 16 bytes of cipher text become 24 Base64 characters (ceil(16/3)*4),
                // and so 24 UTF-8 bytes are returned.
                encodedString = CryptoUtil.base64Encode(encryptedBytes);
                encryptedBytes = encodedString.getBytes(UTF8);
            }
            catch (Exception ex) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Unable to encrypt data", ex);
                error = ex;
            }
        }
        
        // Exception thrown outside of synch block so we release
        // the lock on the Cipher object
        if (error != null) {
            // The cause and its message are kept inside an EncryptionException built from the
            // message key, so callers see a single exception type.
            EncryptionException ex = new EncryptionException("CTGKM3322E",new Object[] {error.getMessage()},error);
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while encrypt data", error);
            throw ex;
        }
        
        return encryptedBytes;
    }
    
    /**
     * Decrypt the Base64 encoded encrypted data using the cipher provided.
     * @param encryptedText
     * @param decryptionCipher
     * @return
     * @throws EncryptionException
     */
    public byte[] decryptDataWithKey(byte[] encryptedText, Cipher decryptionCipher) 
            throws EncryptionException {
        final String METHOD_NAME = "decryptDataWithKey(byte[] encryptedText, Cipher decryptionCipher)";
        
        byte[] plainBytes = null;
        Exception error = null;
        String encryptedString = null;
        byte[] encryptedBytes = null;
        
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        if (encryptedText == null) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NULL value supplied for decryption, returning NULL");
            return null;
        }
        
        if ( decryptionCipher == null ) {
            String message = "NULL Cipher object supplied for decryption.";
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, message);
            throw new EncryptionException(message);
        }
        
        // The lock guards the shared decrypt cipher for the same reason as in encryptDataWithKey.
        synchronized ( decryptionCipher ) {
            try {
                // This reverses encryptDataWithKey: the bytes are read as UTF-8 text and
                // Base64-decoded before deciphering, so input that is not in that Base64 form
                // fails during decoding or doFinal.
                encryptedString = new String(encryptedText, UTF8);
                encryptedBytes = CryptoUtil.base64Decode(encryptedString);

                // A wrong key or damaged data usually surfaces here as a padding or block-size
                // exception, which is then wrapped after the lock is released.
                plainBytes = decryptionCipher.doFinal(encryptedBytes);
            }
            catch (Exception ex) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Unable to decrypt data", ex);
                error = ex;
            }
        }
        
        // Exception thrown outside of synch block so we release
        // the lock on the Cipher object
        if (error != null) {
            EncryptionException ex = new EncryptionException("CTGKM3323E",new Object[] {error.getMessage()},error);
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while decrypting data", error);
            throw ex;
        }
        
        return plainBytes;
    }
    
    /**
     * Encrypts data in InputStream and written the encrypted data in OutputStream, DO NOT USE IT FOR
     * SMALL DATA
     * NOTE: Both streams are closed by this function
     * @param inDataStream InputStream containing un-encrypted data
     * @param outDataStream OutputStream contains encrypted data
     * @throws EncryptionException
     * 
     */
    public void encryptStream(InputStream inDataStream, OutputStream outDataStream)
                                                            throws EncryptionException {
        final String METHOD_NAME = "encryptStream(InputStream inDataStream, OutputStream outDataStream)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        
        BufferedOutputStream bos = null;
        // The input stream is wrapped before the initialization check, so if the check fails it
        // throws with that stream still open.
        BufferedInputStream bis = new BufferedInputStream(inDataStream);
        CipherOutputStream cos = null;
        IOException closeError = null;
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        
        if (encCipher == null) {
            encCipher = loadCipher(Cipher.ENCRYPT_MODE);
        }

        // The lock is held for the entire stream, so other encrypt calls that share encCipher wait
        // until the whole copy and close have finished.
        synchronized(encCipher) {
                try {
                    //initialize the CipherOutput Streams with output stream and Cipher
                    cos = new CipherOutputStream(outDataStream, encCipher);
                    bos = new BufferedOutputStream(cos);
                    // transfer bytes from the input stream to the cipher output stream.
                    int bytesRead = 0;
                    // Data is read in 1 KB chunks; a 2500-byte input takes three reads of 1024,
                    // 1024 and 452 bytes, and then a -1.
                    byte buffer[] = new byte[1024];

                    // The loop stops only when read returns -1 at end of stream.
                    while ((bytesRead = bis.read(buffer)) >= 0) {
                        cos.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Error while encrypting data stream.", e);
                    debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
                    // This is thrown from inside the catch block, but the finally block below
                    // still runs, so both streams are closed before the exception leaves.
                    throw new EncryptionException("CTGKM0650E",new Object[] {e.getMessage()},e);
                }finally{
                    try {
                        if (cos != null) {
                            // Closing the CipherOutputStream runs doFinal and writes the last
                            // padded block, so a failure here is kept and reported rather than
                            // ignored.
                            cos.flush();
                            cos.close();
                        }
                    } catch (IOException e) {
                        closeError = e;
                    }
                    try {
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                        }
                    } catch (IOException e) {
                        // Failures while closing the buffer or the input are only printed, not
                        // raised, because by this point the cipher output has already been
                        // finalized.
                        e.printStackTrace();
                    }
                    try {
                        // also closes the supplied input stream
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }// End bracket for the synchronized block
        // A failed close of cos means the final block may not have been written, so the method
        // raises it once the lock has been released.
        if (closeError != null) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Error while encrypting data stream.", closeError);
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            throw new EncryptionException("CTGKM0650E",new Object[] {closeError.getMessage()},closeError);
        }
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
    }

    /**
     * Decrypts data in InputStream and written the decrypted data in OutputStream, DO NOT USE IT FOR
     * SMALL DATA
     * NOTE: Both streams are closed by this function
     * @param inDataStream
     * @param outDataStream
     * @throws EncryptionException
     */
    public void decryptStream(InputStream inDataStream, OutputStream outDataStream)
                                                            throws EncryptionException {
        final String METHOD_NAME = "decryptStream(InputStream inDataStream, OutputStream outDataStream)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        
        BufferedInputStream bis = null;
        // The output is wrapped before the initialization check, so if the check fails it throws
        // with that stream still open.
        BufferedOutputStream bos = new BufferedOutputStream(outDataStream);
        CipherInputStream cis = null;
        IOException closeError = null;
        if (!isInitialized()) {
            throw new EncryptionException("Encryptor object is not initialized.");
        }
        if (decCipher == null) {
            decCipher = loadCipher(Cipher.DECRYPT_MODE);
        }

        // The decrypt cipher stays locked until the whole stream has been read and closed.
        synchronized( decCipher ){
        try {
            //initialize the CipherInput Stream with input stream and Cipher
            cis = new CipherInputStream(inDataStream, decCipher);
            bis = new BufferedInputStream(cis);
            // transfer bytes from the cipher input stream to the output stream.
            int bytesRead = 0;
            byte buffer[] = new byte[1024];

            // CipherInputStream returns -1 only after the underlying input ends and the cipher has
            // been finalized, so the loop also consumes the last padded block.
            while ((bytesRead = bis.read(buffer)) >= 0) {
                bos.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Error while decrypting data stream.", e);
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            throw new EncryptionException("CTGKM0651E",new Object[] {e.getMessage()},e);
        }finally{
            try {
                // The buffered output is flushed first so that every decrypted byte reaches
                // outDataStream, and a failure here is raised after the lock is released.
                bos.flush();
                bos.close();
            } catch (IOException e) {
                closeError = e;
            }
            try {
                if (cis != null) {
                    // Closing the CipherInputStream also closes the supplied inDataStream.
                    cis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }
        if (closeError != null) {
            debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, "Error while decrypting data stream.", closeError);
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            throw new EncryptionException("CTGKM0651E",new Object[] {closeError.getMessage()},closeError);
        }
        debug.exit("klmstoreapi", CLASS_NAME, "decrypt(final FileInputStream fis, FileOutputStream fos, char[] password, String pbeAlgorithm)");
    }
    
    /**
     * Generate a SecretKey object for the specified encryption algorithm
     * @param cipherSettings
     * @param provider
     * @return
     * @throws EncryptionException
     */
    protected SecretKey generateSecretKey(final Properties cipherSettings, final String provider) throws EncryptionException {
        final String METHOD_NAME = "generateSecretKey(Properties)";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        SecretKey sKey = null;
        // Missing properties fall back to defaults: with empty settings this generates an AES key
        // of 128 bits.
        String create_algorithm= cipherSettings.getProperty(PROP_ENCRYPTION_ALGORITHM);
        String create_keysize= cipherSettings.getProperty(PROP_ENCRYPTION_KEYSIZE);
        if (create_keysize == null) {
            create_keysize = DEFAULT_ENCRYPTION_KEYSIZE;
        }
        if (create_algorithm == null) {
        	create_algorithm = DEFAULT_ENCRYPTION_ALGORITHM;
        }
        // A non-numeric keysize value raises NumberFormatException here instead of
        // EncryptionException.
        sKey = CryptoUtil.generateSecretKey(create_algorithm, Integer.parseInt(create_keysize), provider);
        return sKey;

    }

}
