/*
 * Wraps and unwraps KMIP key material with a wrapping key, using symmetric encryption, a MAC or
 * signature, or both, in the order set by the wrapping method code in the key wrapping data. wrap
 * and unwrap hand off to kmipEncrypt/kmipDecrypt and kmipMacSign/kmipVerifyMACSignature. These in
 * turn build a JCE Cipher through cipherProcess and getCipher, run the AES key wrap loop in
 * aesWrap/aesUnwrap, compute an HMAC in mac, or use a Signature in sign/verifySignature. The
 * KMIPKeyWrappingData object is shared state: it supplies the cryptographic parameters and IV, and
 * it receives any generated IV and the computed MAC/signature, so unwrap needs the wrapping data
 * that wrap filled in. An optional SecureRandom set through setSecureRandom is used only when
 * cipherProcess initializes a cipher.
 */
package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.decoder.Decoder;
import com.ibm.tklm.kmip.encoder.Encoder;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * KMIP Cryptographic implementation
 */
public class KMIPCryptoImpl implements KMIPCrypto {

    private static final Logger logger = Logger.getLogger(KMIPCryptoImpl.class.getName());

    /**
     * Default AES Key Wrapping IV (A6A6A6A6A6A6A6A6)
     */
    public static final long AES_KEYWRAP_IV = -6438275382588823898L;

    protected Encoder encoder;
    protected Decoder decoder;

    /**
     * Random source passed to Cipher.init in cipherProcess when non-null; when null the
     * three-argument init leaves randomness, such as a generated IV, to the provider. The AES key
     * wrap methods never read it.
     */
    protected SecureRandom cipherSecureRandom = null;

    /**
     * Wraps a key with the specified key and Key Wrapping Data
     * 
     * @param toWrap
     *            - the Key Value to Wrap in byte format
     * @param encryptionKey
     *            - encryption key
     * @param macSignatureKey
     *            - MAC/signature key
     * @param data
     *            - the initialized Key Wrapping Data
     * @return encrypted/MACed/signed key wrapping material
     */
    public byte[] wrap(
            byte[] toWrap,
            KMIPKey encryptionKey,
            KMIPKey macSignatureKey,
            KMIPKeyWrappingData data) throws NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            IllegalArgumentException, InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException,
            IllegalStateException, IllegalBlockSizeException,
            BadPaddingException, SignatureException, KMIPException {
        // The method code sets the order of the steps below: 1 encrypts only, 2 MACs or signs the
        // plain key only, 3 encrypts and then MACs the ciphertext, 4 MACs the plain key and then
        // encrypts the key with the MAC appended, and 5 is rejected before any work is done.
        int method = data.getWrappingMethod();
        if (method == 5) {
            throw new KMIPException(
                    5,
                    MessageFormat
                            .format(
                                    "The Wrapping Method is not supported: {0}",
                                    Utilities.getWrappingMethodAsString(method)));
        }

        // Stays null unless an encrypting method runs, so method 2 returns null and leaves its
        // result only in data's MAC/signature; a method code outside 1 to 5 also returns null
        // without changing data.
        byte[] wrappedKey = null;

        // kmipEncrypt may write a generated IV into data through cipherProcess, so the caller must
        // keep data with the wrapped bytes to be able to unwrap them.
        if (method == 1 || method == 3) {
            wrappedKey = kmipEncrypt(toWrap, encryptionKey, data);
        }

        byte[] macSignature = null;
        // For method 3 the MAC/signature covers the ciphertext, so this step must follow the
        // encryption; for methods 2 and 4 it covers the plain key bytes instead.
        if (method == 3) {
            macSignature = kmipMacSign(wrappedKey, macSignatureKey, data);
        } else if (method == 2
                || method == 4) {
            macSignature = kmipMacSign(toWrap, macSignatureKey, data);
        }

        /**
         * The calculated MAC/Signature is stored in the Key Wrapping Data.
         */
        if (macSignature != null) {
            data.setMACSignature(macSignature);
        }

        // For method 4 the MAC computed above is appended to the key and the combined bytes are
        // encrypted. Example: a 32-byte key with a 20-byte MAC gives 52 bytes to encrypt. The MAC
        // also stays in data, and unwrap relies on its length to cut the appended bytes back off.
        if (method == 4) {
            byte[] concatArray = CryptoUtilities.concatBytes(toWrap,
                    macSignature);
            wrappedKey = kmipEncrypt(concatArray, encryptionKey, data);
        }
        return wrappedKey;
    }

    /**
     * Unwrap the key with the specified key and Key Wrapping Data. Verify the
     * MAC/Signature, if present
     * 
     * @param toUnwrap
     * @param decryptionKey
     * @param macSignatureKey
     * @param data
     * @return
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws SignatureException
     * @throws KMIPException
     */
    public byte[] unwrap(
            byte[] toUnwrap,
            KMIPKey decryptionKey,
            KMIPKey macSignatureKey,
            KMIPKeyWrappingData data) throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeySpecException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            SignatureException, KMIPException {
        // The same method code drives unwrap as drove wrap, so data must be the wrapping data used
        // when the key was wrapped, including its IV and stored MAC/signature.
        int method = data.getWrappingMethod();

        // Filled only for methods 1, 3 and 4; for method 2 no decryption happens and this null is
        // what is returned after the MAC/signature check.
        byte[] decrypted = null;
        if (method == 1 || method == 3
                || method == 4) {
            decrypted = kmipDecrypt(toUnwrap, decryptionKey, data);
        }

        // For method 3 the MAC/signature was computed over the ciphertext, so it is checked
        // against toUnwrap rather than the decrypted bytes; a mismatch raises KMIPException code
        // 10 and the decrypted result is discarded.
        if (method == 3) {
            if (kmipVerifyMACSignature(toUnwrap, macSignatureKey, data)) {
                logger.debug("MAC/Signature verification successful");
            } else {
                throw new KMIPException(
                        10,
                        Messages.getString("KMIPCryptoImpl.1")); //$NON-NLS-1$
            }
        } else if (method == 2
                || method == 4) {
            // Method 2 checks the input as given, since it was never encrypted.
            byte[] macSigned = toUnwrap;
            if (method == 4) {
                byte[] appended = data.getMACSignature();
                // For method 4 the decrypted bytes are the key followed by the MAC, so only the
                // leading bytes, the total minus the stored MAC length, are checked. Example: 52
                // decrypted bytes and a 20-byte stored MAC leave 32 bytes to verify. With no
                // stored MAC nothing is subtracted.
                macSigned = CryptoUtilities.mostSignificantBytes(decrypted,
                        null, decrypted.length
                                - (appended != null ? appended.length : 0));
            }
            if (kmipVerifyMACSignature(macSigned, macSignatureKey, data)) {
                logger.debug("MAC/Signature verification successful");
            } else {
                throw new KMIPException(
                        10,
                        "KMIPCryptoImpl.2"); //$NON-NLS-1$
            }
        }

        /**
         * After successful decryption and signature verification, the signature
         * (if present) must be removed from the final unwrapped key
         */
        if (method == 4) {
            // Strips the trailing MAC/signature so only key material is returned, using the same
            // length calculation as the verification step so both agree on where the key ends.
            int signatureLength = 0;

            byte[] signature = data.getMACSignature();
            if (signature != null) {
                signatureLength = signature.length;
            }

            decrypted = CryptoUtilities.mostSignificantBytes(decrypted, null,
                    decrypted.length - signatureLength);
        }
        return decrypted;
    }

    /**
     * Returns the random source used by cipherProcess; null means none was set.
     */
    public SecureRandom getSecureRandom() {
        return cipherSecureRandom;
    }

    /**
     * Affects only later cipherProcess calls; passing null returns to the provider's own
     * randomness.
     */
    public void setSecureRandom(SecureRandom rand) {
        this.cipherSecureRandom = rand;
    }

    /**
     * Encrypt the value
     * 
     * @param toWrap
     * @param encryptionKey
     * @param data
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws IllegalArgumentException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws IllegalStateException
     * @throws KMIPException
     */
    public byte[] kmipEncrypt(byte[] toWrap, KMIPKey encryptionKey,
            KMIPKeyWrappingData data) throws NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            IllegalArgumentException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, IllegalStateException, KMIPException {
        // The algorithm and key format come from the wrapping key's own key block, while the block
        // cipher mode, padding and IV come from data.
        int cryptoAlg =
                encryptionKey.getKeyBlock().getCryptographicAlgorithm();
        int format = encryptionKey.getKeyBlock().getKeyFormatType();

        // Only key format type 1 is accepted, with its key material read as a raw octet string;
        // any other format raises KMIPException code 8.
        switch (format) {
        case 1:
            // A wrapping key that is itself still wrapped is refused, because its key material
            // would be ciphertext rather than usable key bytes.
            if (encryptionKey.getKeyBlock().getKeyWrappingData() != null) {
                throw new IllegalArgumentException(
                        "Wrapping key cannot be wrapped");
            }

            // The cast expects the key material of a format 1 key to be a KMIPDataOctetString; any
            // other type fails with ClassCastException.
            byte[] key =
                    ((KMIPDataOctetString) encryptionKey.getKeyBlock()
                            .getKeyValue().getkeyMaterial()).getValue();

            // data must carry encryption key cryptographic parameters; a null value fails as soon
            // as its mode is read.
            CryptographicParameters params =
                    data.getEncryptionKeyCryptographicParameters();
            Integer cipherMode = params.getBlockCipherMode();
            Integer paddingMethod = params.getPaddingMethod();
            // Read here only for the AES key wrap branch; cipherProcess reads the IV from data
            // itself.
            byte[] cipherInitValue = data.getIVCounterNonce();

            byte[] encrypted = null;
            switch (cryptoAlg) {
            case 1:
            case 2:
            case 3:
                // Algorithms 1 to 3 all need an explicit block cipher mode; a missing one raises
                // KMIPException code 7 before any cipher is built.
                if (cipherMode == null) {
                    throw new KMIPException(7,
                            Messages.getString("KmipCryptoImpl.3")); //$NON-NLS-1$
                }

                // Modes 1 to 6 take the generic JCE path, where cipherProcess builds a
                // transformation string; mode 13 uses the key wrap loop in aesWrap; every other
                // mode is rejected with code 5.
                switch (cipherMode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    encrypted =
                            cipherProcess(Cipher.ENCRYPT_MODE, cryptoAlg,
                                    cipherMode, paddingMethod, key, toWrap,
                                    data);
                    break;
                case 13:
                    // AES Key Wrap is only available for AES
                    if (cryptoAlg != 3) {
                        throw new KMIPException(5,
                                MessageFormat.format("KmipCryptoImpl.4", //$NON-NLS-1$
                                        Utilities.getBlockCipherMode(cipherMode)));
                    }
                    // The IV from data may be null or any length; aesWrap uses its default IV
                    // unless it is exactly 8 bytes, and it does not write the IV it used back into
                    // data.
                    encrypted =
                            aesWrap(toWrap, key, cipherInitValue, paddingMethod);
                    break;
                default:
                    throw new KMIPException(5,
                            MessageFormat.format("KmipCryptoImpl.5", //$NON-NLS-1$
                                    Utilities.getCryptoAlgorithm(cryptoAlg),
                                    Utilities.getBlockCipherMode(cipherMode)));
                }
                break;
            // Any algorithm other than 1, 2 or 3 is rejected with code 5 before the mode is looked
            // at.
            default:
                throw new KMIPException(
                        5,
                        MessageFormat
                                .format("KmipCryptoImpl.1", Utilities.getCryptoAlgorithm(cryptoAlg))); //$NON-NLS-1$
            }

            return encrypted;
        default:
            throw new KMIPException(
                    8,
                    MessageFormat
                            .format(
                                    "The key value type of the encryption key is not supported: {0}", format)); //$NON-NLS-1$
        }
    }

    public byte[] kmipDecrypt(byte[] toUnwrap, KMIPKey decryptionKey,
            KMIPKeyWrappingData data) throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            KMIPException {
        // Decryption reads the cipher parameters before checking the key format, so a missing
        // parameter set in data fails here first.
        CryptographicParameters cp =
                data.getEncryptionKeyCryptographicParameters();

        Integer cipherMode = cp.getBlockCipherMode();
        Integer paddingMethod = cp.getPaddingMethod();

        int cryptoAlg =
                decryptionKey.getKeyBlock().getCryptographicAlgorithm();
        int format = decryptionKey.getKeyBlock().getKeyFormatType();

        switch (format) {
        case 1:
            // As in kmipEncrypt, only format type 1 keys that are not themselves wrapped are
            // accepted.
            if (decryptionKey.getKeyBlock().getKeyWrappingData() != null) {
                throw new IllegalArgumentException("KmipCryptoImpl.7"); //$NON-NLS-1$
            }

            byte[] decryptionKeyData =
                    ((KMIPDataOctetString) decryptionKey.getKeyBlock()
                            .getKeyValue().getkeyMaterial()).getValue();

            byte[] decrypted = null;
            // The key wrap path is taken only when the algorithm is 3 and the mode is 13; every
            // other combination goes to cipherProcess, and the JCE decides whether it is accepted.
            if (cryptoAlg == 3
                    && (cipherMode != null && cipherMode == 13)) {
                decrypted =
                        aesUnwrap(toUnwrap, decryptionKeyData,
                                data.getIVCounterNonce());
            } else {
                // Every exception from cipherProcess, whether bad padding from a wrong key or
                // altered ciphertext, an unknown transformation or a bad IV, is converted into
                // KMIPException code 5 naming the algorithm and mode, after its stack trace is
                // printed.
                try {
                    decrypted =
                            cipherProcess(Cipher.DECRYPT_MODE, cryptoAlg,
                                    cipherMode, paddingMethod,
                                    decryptionKeyData, toUnwrap, data);
                } catch (Exception e) {
                    e.printStackTrace();

                    throw new KMIPException(
                            5,
                            MessageFormat
                                    .format("The Wrapping Algorithm and/or Block Cipher Mode is not supported: {0}, {1}", //$NON-NLS-1$
                                            Utilities
                                                    .getCryptoAlgorithm(cryptoAlg),
                                            Utilities
                                                    .getBlockCipherMode(cipherMode)));
                }
            }
            return decrypted;
        default:
            throw new KMIPException(
                    8,
                    MessageFormat
                            .format(
                                    "KmipCryptoImpl.6", format)); //$NON-NLS-1$
        }
    }

    /**
     * Calculates the MAC/Signature of the provided data using the specified key
     * and Key Wrapping Data
     * 
     * @param toMacSign
     *            - the byte representation of the key material. When the
     *            wrapping method encrypts before MACing/signing, this is the
     *            result of the encryption step.
     * @param signatureKey
     *            - the key used to calculate the MAC or the signature
     * @param data
     *            - the Key Wrapping Data, one of the fields of the KeyBlock
     * @return the MAC or the signature of the toMacSign data
     */
    public byte[] kmipMacSign(byte[] toMacSign, KMIPKey signatureKey,
            KMIPKeyWrappingData data) throws KMIPException,
            NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeySpecException, SignatureException, InvalidKeyException {
        // Padding for the MAC/signature input comes from data's MAC/signature key parameters; when
        // they are absent, or name no padding, the input is used unpadded.
        CryptographicParameters params =
                data.getMacSignatureKeyCryptographicParameters();
        Integer paddingMethod = null;
        if (params != null) {
            paddingMethod = params.getPaddingMethod();
        }

        /**
         * The Cryptographic Algorithm of the MAC/signature is taken from the
         * signatureKey argument.
         */
        int cryptoAlg =
                signatureKey.getKeyBlock().getCryptographicAlgorithm();

        byte[] input = null;
        if (paddingMethod != null) {
            /**
             * Pad the input when a padding method is specified for the
             * MAC/signature key.
             */
            int blockSize = getPaddingBlockSize(cryptoAlg);
            // Example: with a padding method set, and getPaddingBlockSize returning 8, a 20-byte
            // input is padded by CryptoUtilities.pad to an 8-byte boundary under that padding
            // code.
            input =
                    CryptoUtilities.pad(toMacSign, paddingMethod.intValue(),
                            blockSize);
        } else {
            input = CryptoUtilities.copyOfByteArray(toMacSign, null);
        }

        // The key's object type picks the operation: type 4 keys are decoded as PKCS#8 private
        // keys and sign, type 2 keys become raw secret keys for an HMAC, and any other type raises
        // KMIPException code 10.
        int objectType = signatureKey.getObjectType();
        switch (objectType) {
        case 4:
            return sign(cryptoAlg, input, (PrivateKey) getKey(
                    signatureKey.getObjectType(),
                    signatureKey.getKeyBlock().getCryptographicAlgorithm(),
                    ((KMIPDataOctetString) signatureKey.getKeyBlock()
                            .getKeyValue().getkeyMaterial()).getValue()));
        case 2:
            return mac(
                    cryptoAlg,
                    input,
                    getKey(
                            signatureKey.getObjectType(),
                            signatureKey.getKeyBlock()
                                    .getCryptographicAlgorithm(),
                            ((KMIPDataOctetString) signatureKey.getKeyBlock()
                                    .getKeyValue().getkeyMaterial()).getValue()));
        default:
            throw new KMIPException(
                    10,
                    "MAC/Signing not supported for object type: " + Utilities.getObjectTypeAsString(objectType)); //$NON-NLS-1$
        }
    }

    /**
     * Verifies the MAC/Signature of the provided data using the specified key
     * and Key Wrapping Data
     * 
     * @param data
     *            - the data whose MAC/Signature is verified
     * @param signatureKey
     *            - the key used to calculate the MAC or the signature
     * @param keyWrappingData
     *            - the Key Wrapping Data structure which includes the
     *            MAC/Signature value
     * @return true - if the signature/MAC successfully verified
     */
    public boolean kmipVerifyMACSignature(byte[] data, KMIPKey signatureKey,
            KMIPKeyWrappingData keyWrappingData) throws KMIPException,
            BadPaddingException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidKeyException, SignatureException {
        // Verification rebuilds the input exactly as kmipMacSign did, with the same padding method
        // and block size, so both sides must see identical parameters for the check to pass.
        CryptographicParameters params =
                keyWrappingData.getMacSignatureKeyCryptographicParameters();
        Integer paddingMethod = null;
        if (params != null) {
            paddingMethod = params.getPaddingMethod();
        }

        int cryptoAlg =
                signatureKey.getKeyBlock().getCryptographicAlgorithm();

        byte[] input = CryptoUtilities.copyOfByteArray(data, null);
        if (paddingMethod != null) {
            input =
                    CryptoUtilities.pad(input, paddingMethod.intValue(),
                            getPaddingBlockSize(cryptoAlg));
        }

        // Verification takes a type 3 key, decoded as an X.509 public key, where signing used a
        // type 4 private key; type 2 secret keys are used on both sides.
        switch (signatureKey.getObjectType()) {
        case 3:
            Key k = getKey(
                    signatureKey.getObjectType(),
                    signatureKey.getKeyBlock().getCryptographicAlgorithm(),
                    ((KMIPDataOctetString) signatureKey.getKeyBlock()
                            .getKeyValue().getkeyMaterial()).getValue());
            // verifySignature throws KMIPException when data holds no signature, instead of
            // returning false.
            return verifySignature(cryptoAlg, input,
                    keyWrappingData.getMACSignature(), (PublicKey) k);
        case 2:
            Key k2 =
                    getKey(
                            signatureKey.getObjectType(),
                            signatureKey.getKeyBlock()
                                    .getCryptographicAlgorithm(),
                            ((KMIPDataOctetString) signatureKey.getKeyBlock()
                                    .getKeyValue().getkeyMaterial()).getValue());
            byte[] hash = mac(cryptoAlg, input, k2);
            byte[] originalHash = keyWrappingData.getMACSignature();
            // The boolean goes back to unwrap, which turns false into KMIPException code 10.
            return Utilities.compareByteArray(hash, originalHash);
        default:
            throw new KMIPException(
                    5,
                    "The MAC/Signature could not be verified since the MAC key type was not supported"); //$NON-NLS-1$
        }
    }

    /**
     * 
     * Provides encryption and decryption using various supported modes.
     * 
     * @param cipherMode
     *            - Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param cryptoAlg
     *            - Cryptographic Algorithm from CryptographicAlgorithm
     *            enumeration
     * @param blockCipherMode
     *            - Block Cipher Mode, may be null
     * @param paddingMethod
     *            - applies to the plaintext and indicates padding base on block
     *            boundary
     * @param key
     *            - byte representation of the encryption or decryption key
     * @param input
     *            - byte representation of the data to be encrypted or decrypted
     * @param d
     *            - Key Wrapping Data holding the Initialization Value; a
     *            generated IV is stored there if none was provided
     * @return encrypted or decrypted value
     */
    public byte[] cipherProcess(int cipherMode, int cryptoAlg,
            Integer blockCipherMode, Integer paddingMethod, byte[] key,
            byte[] input, KMIPKeyWrappingData d)
            throws NoSuchAlgorithmException, KMIPException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        // The IV is read from d on every call; when it is null the cipher is initialized without
        // one, and the IV it generates is written back to d below.
        byte[] cipherInitValue = d.getIVCounterNonce();

        String algorithm = Utilities.getCryptoAlgorithm(cryptoAlg);
        byte[] inputData = input;

        // Set only when the requested padding had to be replaced with NoPadding, so the decrypt
        // path knows to strip padding itself.
        boolean removePadding = false;

        Cipher c = null;
        try {
            // NoSuchPaddingException comes from two sources: getPaddingMethod for padding codes it
            // cannot name, and Cipher.getInstance for transformations no installed provider
            // offers. Either one leads to the retry below.
            c = getCipher(cipherMode, cryptoAlg, blockCipherMode, paddingMethod);
        } catch (NoSuchPaddingException e) {
            // Without a padding method there is nothing to emulate, so the failure is reported as
            // KMIPException code 10.
            if (paddingMethod == null) {
                throw new KMIPException(
                        10,
                        "No Padding Method specified and algorithm requires a padding method");
            }
            // reattempt with no padding. need to pad since the cipher does not
            // pad
            c = getCipher(cipherMode, cryptoAlg, blockCipherMode,
                    1);
            // The retry asks for padding code 1, which getPaddingMethod maps to NoPadding and
            // which also meets getCipher's rule that algorithm 3 needs a padding method. Example:
            // padding code 2 has no name in getPaddingMethod, so on encrypt the input is padded
            // here to a multiple of 8 bytes before the unpadded cipher runs.
            removePadding = true;
            // Only encryption pads the input in advance; on decryption the padding is removed
            // after doFinal.
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                int blockSize = getPaddingBlockSize(cryptoAlg);
                inputData =
                        CryptoUtilities.pad(input, paddingMethod, blockSize);
            }
        }

        logger.debug(MessageFormat.format("Using Cipher Provider: {0}", c
                .getProvider().toString()));
        logger.debug(MessageFormat.format("Using Cipher algorithm: {0}",
                c.getAlgorithm()));

        // The key bytes are paired with the algorithm name from Utilities, and the JCE checks
        // their length against that algorithm when init runs.
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        IvParameterSpec spec = null;
        // A supplied IV is passed through unchanged; its length must suit the chosen mode or init
        // throws InvalidAlgorithmParameterException.
        if (cipherInitValue != null) {
            spec = new IvParameterSpec(cipherInitValue);
        }

        logger.debug(MessageFormat.format("Max allowed key length: {0}", //$NON-NLS-1$
                Cipher.getMaxAllowedKeyLength(Utilities
                        .getCryptoAlgorithm(cryptoAlg))));

        /**
         * If a random instance has been provided, use it when initializing the
         * Cipher.
         */
        if (cipherSecureRandom != null) {
            c.init(cipherMode, keySpec, spec, cipherSecureRandom);
        } else {
            c.init(cipherMode, keySpec, spec);
        }
        // The whole input is processed in a single doFinal call, and the cipher object is not kept
        // between calls.
        byte[] out = c.doFinal(inputData);

        // After init, getIV returns the IV the cipher generated, or null for modes that use none,
        // and this stored value is what a later decryption reads from d.
        if (spec == null) {
            /**
             * if no initialization value was provided, a new IV should have
             * been generated.
             */
            d.setIVCounterNonce(c.getIV());
        }

        if (cipherMode == Cipher.DECRYPT_MODE && removePadding == true) {
            /**
             * If the algorithm didn't support the padding, then the cipher
             * could not be initialized. The padding is not removed so remove it
             * manually.
             */
            out = CryptoUtilities.unPad(out, paddingMethod);
        }

        return out;
    }

    /**
     * 
     * Wrap encryption using AES Key Wrapping.
     * 
     * AES Key Wrapping may be used to wrap Key Material. Key Wrapping is used
     * to protect key material in untrusted storage.
     * 
     * @param plainText
     *            - byte representation of the data to be encrypted
     * @param kek
     *            - key encryption key used to encrypt the plainText
     * @param iv
     *            - initialization vector, or null to use default IV
     * @param paddingMethod
     *            - describes the padding method used, if required
     * @return encrypted value
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws IllegalArgumentException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws IllegalStateException
     */
    public byte[] aesWrap(byte[] plainText, byte[] kek, byte[] iv,
            Integer paddingMethod) throws NoSuchPaddingException,
            NoSuchAlgorithmException, NoSuchProviderException,
            IllegalArgumentException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, IllegalStateException {
        if (plainText == null) {
            throw new IllegalArgumentException("Plaintext is null");
        }

        // Padding uses getPaddingBlockSize, which is 8 for every algorithm, matching the 64-bit
        // units the key wrap loop works in.
        byte[] padded = plainText;
        if (paddingMethod != null) {
            int blockSize =
                    getPaddingBlockSize(3);
            padded =
                    CryptoUtilities.pad(plainText, paddingMethod.intValue(),
                            blockSize);
        }

        // Without a padding method the plaintext must already be a multiple of 8 bytes. Example: a
        // 20-byte key with no padding method is rejected here, while 16-byte and 32-byte keys
        // pass.
        if (padded.length % 8 != 0) {
            throw new IllegalArgumentException(
                    "Ciphertext is not a multiple of 64 bits, padding required");
        }

        logger.debug(MessageFormat.format("plaintext length (bits): {0}",
                padded.length * 8));
        logger.debug(MessageFormat.format("kek length (bits): {0}",
                kek.length * 8));

        SecretKeySpec keySpec = new SecretKeySpec(kek, "AES");

        /**
         * The input is split into n 64-bit blocks R[0..n-1]. A is the 64-bit
         * register, initialized with the IV. The output consists of A followed
         * by the n wrapped blocks.
         */

        byte[] A = null;
        // 0. The initial value
        if (iv != null) {
            // A supplied IV is used only if it is exactly 8 bytes; any other length is logged and
            // replaced by the default integrity value below.
            if (iv.length == 8) {
                A = CryptoUtilities.copyOfByteArray(iv, null);
            } else {
                logger
                        .debug("Invalid length of specified IV, must be 64 bits long - using default IV");
            }
        }
        if (A == null) {
            A = CryptoUtilities.longToByteArray(AES_KEYWRAP_IV); // A6A6A6A6A6A6A6A6
        }
        IvParameterSpec spec = new IvParameterSpec(A);

        // 1. Initialization
        int n = padded.length / 8;

        // R holds the n 8-byte blocks of the padded plaintext. Example: a 32-byte key gives n = 4,
        // blocks R[0] to R[3].
        byte[][] R = new byte[n][];
        for (int i = 0; i < n; i++) {
            R[i] = new byte[8];
            for (int j = 0; j < 8; j++) {
                R[i][j] = padded[i * 8 + j];
            }
        }

        // The cipher is requested from a fixed named provider, so aesWrap throws
        // NoSuchProviderException wherever that provider is not installed, whatever provider
        // getCipher would choose.
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding", "IBMJCE");
        logger.debug(MessageFormat.format("Max allowed key length: {0}",
                Cipher.getMaxAllowedKeyLength("AES")));

        c.init(Cipher.ENCRYPT_MODE, keySpec, spec);

        // 2. The calculation steps
        byte[] B;

        // Six passes over all n blocks make 6n block encryptions in total. Example: with n = 4 the
        // counter t runs from 1 to 24.
        for (int j = 0; j < 6; j++) {

            for (int i = 0; i < n; i++) {
                // Each step encrypts the 16-byte concatenation of A and R[i]; the high 8 bytes
                // feed the new A and the low 8 bytes replace R[i].
                B =
                        CryptoUtilities.mostSignificantBytes(c.doFinal(CryptoUtilities.concatBytes(A, R[i])), null, 16);

                // The integer t is set to (n*j)+i+1
                byte[] t = CryptoUtilities.longToByteArray(n * j + (i + 1));
                byte[] msb =
                        CryptoUtilities.mostSignificantBytes(B, null, 8);
                for (int k = 0; k < 8; k++) {
                    // A is overwritten in place, byte by byte, with the high half of B XOR the
                    // 8-byte counter t.
                    A[k] = (byte) (msb[k] ^ t[k]);
                }

                // The return value is ignored, so the low half of B reaches R[i] only through the
                // destination argument.
                CryptoUtilities.leastSignificantBytes(B, R[i], 8);
            }
        }

        // 3. Output the results
        byte[] OK = new byte[(1 + R.length) * 8];
        // The output is A followed by every R block, 8 bytes longer than the padded input.
        // Example: 32 bytes of key material wrap to 40 bytes.
        OK = CryptoUtilities.copyOfByteArray(A, OK);

        for (int i = 0; i < R.length; i++) {
            for (int j = 0; j < R[i].length; j++) {
                OK[8 + i * 8 + j] = R[i][j];
            }
        }
        return OK;
    }

    /**
     * 
     * Unwrap decryption using AES Key Wrapping.
     * 
     * @param cipherText
     *            - byte representation of the data to be decrypted
     * @param kek
     *            - key encryption key used to decrypt the cipherText
     * @param IV
     *            - initialization vector, or null to use default IV
     * @return decrypted value
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     */
    public byte[] aesUnwrap(byte[] cipherText, byte[] kek, byte[] IV)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException {
        if (cipherText == null) {
            throw new IllegalArgumentException("Ciphertext is null");
        }

        // Wrapped data is always A plus whole 8-byte blocks, so any other length is rejected
        // before decryption.
        if (cipherText.length % 8 != 0) {
            throw new IllegalArgumentException(
                    "Ciphertext is not a multiple of 64 bits");
        }

        logger.debug(MessageFormat.format("plaintext length (bits): {0}",
                cipherText.length * 8));
        logger.debug(MessageFormat.format("kek length (bits): {0}",
                kek.length * 8));

        SecretKeySpec keySpec = new SecretKeySpec(kek, "AES");

        // 0. The initial value
        if (IV == null || IV.length != 8) {
            // Unlike aesWrap, an IV of the wrong length is replaced without a log entry; the same
            // value is both the cipher parameter and the expected integrity check at the end, so
            // it must equal what aesWrap used.
            IV = CryptoUtilities.longToByteArray(AES_KEYWRAP_IV); // A6A6A6A6A6A6A6A6
        }

        IvParameterSpec spec = new IvParameterSpec(IV);

        // 1. Initialize variables - Input the ciphertext
        byte[] A = CryptoUtilities.mostSignificantBytes(cipherText, null, 8);
        logger.debug(MessageFormat.format("A: {0}",
                Utilities.byteArrayToHexString(A)));

        // n counts the data blocks after the leading 8-byte A. Example: 40 bytes of input give n =
        // 4.
        int n = cipherText.length / 8 - 1;

        byte[][] R = new byte[n][];
        for (int i = 0; i < R.length; i++) {
            R[i] = new byte[8];
            for (int j = 0; j < 8; j++) {
                R[i][j] = cipherText[8 + i * 8 + j];
            }
        }

        Cipher c = Cipher.getInstance("AES/ECB/NoPadding", "IBMJCE");
        logger.debug(MessageFormat.format("Max allowed key length: {0}",
                Cipher.getMaxAllowedKeyLength("AES")));

        c.init(Cipher.DECRYPT_MODE, keySpec, spec);

        // 2. The calculation steps
        byte[] B;
        // Holds A XOR t for the current step and is reused by every iteration.
        byte[] xor = new byte[8];

        // The passes run in the reverse order of aesWrap, j from 5 down to 0 and i from n - 1 down
        // to 0, so t counts down from 6n to 1 and each wrap step is undone in turn. Example: with
        // n = 4 the first step uses t = 24.
        for (int j = 5; j >= 0; j--) {
            for (int i = n - 1; i >= 0; i--) {
                byte[] t = CryptoUtilities.longToByteArray(n * j + (i + 1));
                for (int k = 0; k < 8; k++) {
                    xor[k] = (byte) (A[k] ^ t[k]);
                }

                // Each step decrypts the 16-byte block made of (A XOR t) followed by R[i]; the
                // high 8 bytes become the new A and the low 8 bytes replace R[i].
                B =
                        CryptoUtilities.mostSignificantBytes(c.doFinal(CryptoUtilities.concatBytes(xor, R[i])), null, 16);

                A = CryptoUtilities.mostSignificantBytes(B, A, 8);
                CryptoUtilities.leastSignificantBytes(B, R[i], 8);
            }
        }

        // 3. Output the results
        if (!Utilities.compareByteArray(IV, A)) {
            // A final A that differs from the IV means the key, IV or ciphertext do not match. The
            // resulting BadPaddingException passes through kmipDecrypt unchanged, because that
            // call sits outside kmipDecrypt's try block.
            logger.error("IV values do not match, expected: "
                    + Utilities.byteArrayToHexString(IV) + ", received: "
                    + Utilities.byteArrayToHexString(A));
            throw new BadPaddingException(
                    "AES key unwrap integrity check failed: IV values do not match");
        }

        // Only the R blocks are returned; A is dropped and no padding is removed here, so any
        // padding aesWrap added stays in the result.
        byte[] OK = new byte[R.length * 8];
        for (int i = 0; i < R.length; i++) {
            for (int j = 0; j < R[i].length; j++) {
                OK[i * 8 + j] = R[i][j];
            }
        }
        return OK;
    }

    /**
     * Sign the data using the specified private key.
     * 
     * @param cryptoAlg
     *            - hashing algorithm value
     * @param data
     *            - data to sign
     * @param key
     *            - private key used to sign the data
     * @return signature
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws KMIPException
     */
    public byte[] sign(int cryptoAlg, byte[] data, PrivateKey key)
            throws NoSuchAlgorithmException, InvalidKeyException,
            SignatureException, KMIPException {
        // The JCA signature name is built from cryptoAlg and the key's own algorithm name; see
        // getSignatureAlgorithm.
        String algorithm = getSignatureAlgorithm(cryptoAlg, key);

        // Signature.getInstance searches providers in the default order, and
        // NoSuchAlgorithmException propagates when none supports the combined name.
        Signature sig = Signature.getInstance(algorithm);
        sig.initSign(key);
        sig.update(data);
        return sig.sign();
    }

    /**
     * Verify the signature using the specified public key
     * 
     * @param cryptoAlg
     *            - hashing algorithm value
     * @param data
     *            - data to verify
     * @param signature
     *            - signature
     * @param key
     *            - public key used to verify the signature
     * @throws KMIPException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public boolean verifySignature(int cryptoAlg, byte[] data,
            byte[] signature, PublicKey key) throws KMIPException,
            NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // A missing stored signature is treated as an error with code 10, not as a failed check.
        if (signature == null) {
            throw new KMIPException(
                    10,
                    "The Key Wrapping Data does not contain the MAC/Signature");
        }

        String algorithm = getSignatureAlgorithm(cryptoAlg, key);
        Signature sig = Signature.getInstance(algorithm);
        sig.initVerify(key);
        sig.update(data);
        return sig.verify(signature);
    }

    public String getSignatureAlgorithm(int cryptoAlg, Key key)
            throws KMIPException {
        String hashing = null;

        // cryptoAlg chooses only the digest half of the name; codes other than 1, 3, 4, 6, 7 and 8
        // raise KMIPException code 10.
        switch (cryptoAlg) {
        case 1:
            hashing = "MD2";
            break;
        case 3:
            hashing = "MD5";
            break;
        case 4:
            hashing = "SHA";
            break;
        case 6:
            hashing = "SHA256";
            break;
        case 7:
            hashing = "SHA384";
            break;
        case 8:
            hashing = "SHA512";
            break;
        default:
            throw new KMIPException(
                    10,
                    "Hashing algorithm not supported: " + Utilities.intToHex(cryptoAlg)); //$NON-NLS-1$
        }
        // Example: code 6 with a key whose getAlgorithm is RSA yields SHA256withRSA, and code 4
        // with the same key yields SHAwithRSA.
        return hashing + "with" + key.getAlgorithm();
    }

    public Cipher getCipher(int cipherMode, int cryptoAlg,
            Integer blockCipherMode, Integer paddingMethod)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            KMIPException {
        // Only algorithm 3 must name both a mode and a padding; other algorithms may omit either
        // and get the provider's defaults.
        switch (cryptoAlg) {
        case 3:
            /**
             * AES requires both the block cipher mode and the padding method
             * to be specified.
             */
            if (blockCipherMode == null || paddingMethod == null) {
                throw new KMIPException(7,
                        "Block Cipher Mode and Padding Method must both be specified for AES"); //$NON-NLS-1$
            }
            break;
        }

        String cipher = Utilities.getCryptoAlgorithm(cryptoAlg);
        // The transformation string grows in steps: algorithm name, then /mode, then /padding, for
        // example name/mode/PKCS5Padding for padding code 3. A padding given without a mode is
        // ignored, and an unmapped padding code throws NoSuchPaddingException for cipherProcess to
        // handle.
        if (blockCipherMode != null) {
            cipher =
                    cipher + "/"
                            + Utilities.getBlockCipherMode(blockCipherMode);
            if (paddingMethod != null) {
                cipher =
                        cipher + "/" + getPaddingMethod(paddingMethod);
                return Cipher.getInstance(cipher);
            }

            return Cipher.getInstance(cipher);
        } else {
            return Cipher.getInstance(cipher);
        }
    }

    /**
     * Calculates the MAC of the data using the specified message
     * authentication code - Hash based.
     * 
     * @param cryptoAlg
     * @param input
     * @param key
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws KMIPException
     */
    public byte[] mac(int cryptoAlg, byte[] input, Key key)
            throws NoSuchAlgorithmException, InvalidKeyException, KMIPException {
        Mac m = null;
        // Only codes 7, 9, 11 and 12 select an HMAC; the code passed in by kmipMacSign and
        // kmipVerifyMACSignature is the MAC key's own cryptographic algorithm.
        switch (cryptoAlg) {
        case 7:
            m = Mac.getInstance("HmacSHA1");
            break;
        case 9:
            m = Mac.getInstance("HmacSHA256");
            break;
        case 11:
            m = Mac.getInstance("HmacSHA512");
            break;
        case 12:
            m = Mac.getInstance("HmacMD5");
            break;
        default:
            break;
        }

        // An unmatched code leaves m null and falls through to KMIPException code 10.
        if (m != null) {
            m.init(key);
            m.update(input);
            return m.doFinal();
        }

        throw new KMIPException(
                10,
                "The requested MAC/Signature algorithm is not supported");
    }

    /**
     * type follows the KMIP object type: 2 uses the raw bytes as a secret key, 3 decodes X.509
     * public key bytes and 4 decodes PKCS#8 private key bytes, each with the algorithm name
     * Utilities gives for cryptoAlg. Any other type raises code 10, and that message shows the
     * algorithm name.
     */
    public Key getKey(int type, int cryptoAlg, byte[] keyData)
            throws NoSuchAlgorithmException, InvalidKeySpecException,
            KMIPException {

        String key = Utilities.getCryptoAlgorithm(cryptoAlg);
        switch (type) {
        case 2:
            return new SecretKeySpec(keyData, key);
        case 3:
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyData);
            KeyFactory f = KeyFactory.getInstance(key);
            return f.generatePublic(spec);
        case 4:
            PKCS8EncodedKeySpec spec2 = new PKCS8EncodedKeySpec(keyData);
            return KeyFactory.getInstance(key).generatePrivate(spec2);
        default:
            throw new KMIPException(
                    10,
                        "Key type not supported: " + key);
        }
    }
    
    /**
     * Returns 8 for every cryptoAlg, so every padding step in this class, the AES paths included,
     * pads to 8-byte boundaries.
     */
    public int getPaddingBlockSize(int cryptoAlg) {
        return 8;
    }
    
    /**
     * Maps padding codes to JCE padding names: null gives null, and unmapped codes such as 2, 5 or
     * 6 throw NoSuchPaddingException, which cipherProcess takes as its cue to pad by hand.
     */
    public String getPaddingMethod(Integer paddingMethod) throws NoSuchPaddingException {
        if (paddingMethod == null)
            return null;

        switch (paddingMethod) {
        case 1:
            return "NoPadding";
        case 3:
            return "PKCS5Padding";
        case 4:
            return "SSL3Padding";
        case 7:
            return "ISO10126Padding";
        case 8:
            return "PKCS1Padding";
        }

        throw new NoSuchPaddingException(
                "The padding method is not supported: " + Utilities.getPaddingMethodAsString(paddingMethod)); //$NON-NLS-1$
    }
    
}
