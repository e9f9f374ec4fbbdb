/*
 * Static helpers used by the encryptors: secret key generation, Cipher creation and setup, manual
 * 16-byte block padding, an AES-256 capability probe, and Base64 conversion. Each JCE failure is
 * traced and rethrown as EncryptionException carrying the original message. Every call to
 * loadCipherObject returns a new Cipher, so callers cache and lock instances themselves.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.EncryptionException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

/**
 * Common Cryptographic Utilities and Methods</p>
 * @see Cipher
 */
public class CryptoUtil {
    private static String CLASS_NAME = CryptoUtil.class.getName();
    
    private static KMSDebug debug = KMSDebug.getDebug();
        
    //padding length and salt iteration count
    private static final int padsize = 16;
    private static final int SALT_ITERATION_COUNT = 20;
    
    static int keyStrength = 256;
    
    /**
     * 
     * Generate a SecretKey for the specified algorithm
     * @param algo the algorithm to create the key 
     * @param keysize key length in bits
     * @param provider cryptographic service provider
     * 
     * @return SecretKey The SecretKey created
     * @throws EncryptionException
     * 
     */
    public static SecretKey generateSecretKey(final String algo, final int keysize, final String provider )
                    throws EncryptionException {
        
        final String METHOD_NAME = "generateSecretKey";     
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        
        KeyGenerator kg = null;
        SecretKey sKey = null;
        
        try {
            
                // A null or empty provider name makes getInstance throw IllegalArgumentException,
                // which the generic catch below wraps.
                kg = KeyGenerator.getInstance(algo, provider);
            
            // keysize is in bits; a size the algorithm does not accept, such as 100 for AES,
            // raises an exception that the generic catch wraps.
            kg.init(keysize); 
            sKey = kg.generateKey();
            
        } catch (NoSuchAlgorithmException ex ) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NoSuchAlgorithm", ex);
            throw new EncryptionException(ex.getMessage());
        } catch (NoSuchProviderException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NoSuchProvider", ex);
            throw new EncryptionException(ex.getMessage());
        }catch (Exception ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while key generation", ex);
            throw new EncryptionException(ex.getMessage());
        }

        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return sKey;
    }
    
    public static Cipher loadCipherObject(final Key key, final int mode, final String provider) 
                    throws EncryptionException {
        // The transformation is just the key algorithm, for example "AES", so the mode and padding
        // are the provider's defaults.
        String keyAlgo = key.getAlgorithm();
        return loadCipherObject(key, keyAlgo, mode, provider, null);
    }
    
    public static Cipher loadCipherObject(final Key key, final int mode, 
                    final String provider, final AlgorithmParameterSpec specs) 
                    throws EncryptionException {
        String keyAlgo = key.getAlgorithm();
        return loadCipherObject(key, keyAlgo, mode, provider, specs);
    }
    
    /**
     * Lets the caller pass a full transformation such as "AES/CBC/PKCS5Padding" instead of the
     * key's algorithm name.
     */
    public static Cipher loadCipherObject(final Key key, final String algorithm,
            final int mode, final String provider) throws EncryptionException {
        return loadCipherObject(key, algorithm, mode, provider, null);
    }
    
    /**
     * create and initialize a cipher object
     * @param key   secret key 
     * @param algorithm   encryption algorithm
     * @param mode   cipher mode: Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param provider   cryptographic service provider
     * @param specs    optional AlgorithmParameterSpec 
     * @return the initialized Cipher object
     * @throws EncryptionException if the cipher cannot be created or initialized
     */
    public static Cipher loadCipherObject( final Key key, final String algorithm,
                    final int mode, final String provider, final AlgorithmParameterSpec specs ) throws EncryptionException { 

        final String METHOD_NAME = "loadCipherObject()";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);
        
        Cipher cipher = null;
           
        try{
            cipher = Cipher.getInstance( algorithm, provider );
            
            // With no specs, the provider chooses any parameters it needs, which works for
            // encryption but cannot restore an IV when decrypting.
            if (specs == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, specs);
            }
            
        } catch (NoSuchAlgorithmException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NoSuchAlgorithm", ex);
            throw new EncryptionException(ex.getMessage());
        } catch (NoSuchProviderException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NoSuchProvider", ex);
            throw new EncryptionException(ex.getMessage());
        } catch (InvalidKeyException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Invalid Key error", ex);
            throw new EncryptionException(ex.getMessage());
        } catch (NoSuchPaddingException ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "NoSuchAlgorithm", ex);
            throw new EncryptionException(ex.getMessage());
        }catch (Exception ex) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error while creating cipher objects", ex);
            throw new EncryptionException(ex.getMessage());
        }
        
        debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
        return cipher;
        
    }
    
    /**
     * Number of padding bytes needed to reach a multiple of 16
     * @param len  input data length
     */
    private static int padLength( final int len ) {
        // The result is always between 1 and 16, never 0: a length of 20 gives 16 - 4 = 12, and a
        // length of 32 gives a whole extra block of 16.
        return padsize - (len % padsize);
    }
    
    /**
     * Pad a byte array to a multiple of 16
     * @param in  input data
     */
    public static byte[] pad( final byte[] in ) {
        if (in ==null) return null;
        int len = in.length;
        // The output length is always a multiple of 16 and is always longer than the input.
        byte[] out = new byte[(len + padLength(len))];
        System.arraycopy(in, 0, out, 0, in.length);
        // Each padding byte holds the padding count; for example, a 5-byte input is followed by
        // eleven bytes of value 11, giving 16 bytes in total.
        byte padding = (byte) (padsize - (len % padsize));
        for (int x = 0; x < padding; x++) {
            out[x + len] = padding;
        }
        return out;
    }

    /**   
     * Unpad a byte array 
     * @param in input data
     */
    public static byte[] unpad( final byte[] in ) {

        if (in == null) {
            debug.trace("klmstoreapi", CLASS_NAME, "unpad(byte[] in)", "Input is null");
            return null;
        }
        int len = in.length;
        // The last byte, read as unsigned, tells how many padding bytes to strip.
        byte lByte = in[len - 1];
        if ((lByte & 0xFF) >= 1 && (lByte & 0xFF) <= padsize) {
            // For example, a 16-byte input ending in four bytes of 0x04 gives pos 12, so the first
            // 12 bytes are returned.
            int pos = len - (lByte & 0xFF);
            for (int x = 0; x < (lByte & 0xFF); x++) {
                // Every trailing byte must equal the count; a single mismatch means the padding is
                // rejected and null is returned.
                if (in[pos + x] != lByte) {
                    debug.trace("klmstoreapi", CLASS_NAME, "unpad(byte[] in)", "Padding byte check failed");
                    return null;
                }
            }
            byte[] out = new byte[pos];
            System.arraycopy(in, 0, out, 0, pos);
            return out;
        } else {
            debug.trace("klmstoreapi", CLASS_NAME, "unpad(byte[] in)", "bad padding byte");
        }
        // Invalid padding returns null rather than throwing, so callers must check the result.
        return null;
    }
    
    /**
     * Test AES 256 algorithm supported or not
     * @param sProvider Cryptographic Service Provider
     * @return 
     *      true = AES 256 Supported
     *      false = AES 256 not Supported
     * 
     */
    public static boolean isAES256BitSupported(final String sProvider) {
        
        final String METHOD_NAME = "isAES256BitSupported()";
        debug.entry("klmstoreapi", CLASS_NAME, METHOD_NAME);

        try {
            
            // The probe generates a real 256-bit key and initializes a cipher with it, so any
            // refusal, including an unknown provider, yields false.
            KeyGenerator keygen = KeyGenerator.getInstance("AES", sProvider);
            keygen.init(256);
            SecretKey aesKey = keygen.generateKey();
            Cipher c = Cipher.getInstance(aesKey.getAlgorithm(), sProvider);
            c.init(Cipher.ENCRYPT_MODE, aesKey);
            debug.trace("klmstoreapi", CLASS_NAME, "isAES256BitSupported", "AES 256 bit supported");
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            return true;
        } catch (Exception e) {
            debug.trace("klmstoreapi", CLASS_NAME, "isAES256BitSupported", "AES 256 bit not supported");
            debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
            return false;
        }
    }
    
    public static final String base64Encode(final byte[] b) {
            
        // A new encoder is created on every call, so concurrent callers never share encoder state.
        BASE64Encoder encoder = new BASE64Encoder();
        
        debug.entry("klmstoreapi", CLASS_NAME, "base64Encode(byte[] b)");
        debug.exit("klmstoreapi", CLASS_NAME, "base64Encode(byte[] b)");
        
        return encoder.encode(b);
        
    }
    
    public static final byte[] base64Decode( final String s ) throws IOException {

        BASE64Decoder decoder = new BASE64Decoder();
        
        debug.entry("klmstoreapi", CLASS_NAME, "base64Decode(String s)");
        debug.exit("klmstoreapi", CLASS_NAME, "base64Decode(String s)");
        
        // An IOException from the decoder goes straight to the caller; decryptDataWithKey wraps it
        // as EncryptionException.
        return decoder.decodeBuffer( s );
    }

}
