/*
 * Wraps Java security services for the key server: message digests, symmetric key generation,
 * public-key wrapping and unwrapping of secret keys, public and secret key construction, signature
 * and MAC checks, symmetric encryption and decryption, PKCS#11 key destruction, and certificate
 * and private-key lookup in the data store. The constructor reads the manager's configuration once
 * to choose a provider name and whether key generation and unwrapping pass a parameter spec built
 * by reflection, and later calls read those fields. Many operations have two branches: when
 * useProvider is set they use the Provider object and lock on it, otherwise they look the service
 * up by providerName. Failures are logged through the exit trace with entries of the strings table
 * and rethrown, mostly as KLMException. Errors raised while obtaining a service have their stack
 * frames folded into the exception message.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * State is fixed once the constructor returns, and each call obtains its own MessageDigest,
 * Cipher, KeyGenerator, KeyFactory, Mac or Signature, so no engine state carries from one call
 * into the next.
 */
public class EkmCrypto {

    private KMSDebug logger = KMSDebug.getInstance();
    /**
     * Built in the static block by the same helper pair as the table and passed as the class label
     * to every logger call.
     */
    private static String className;
    /**
     * Holds log texts, method labels, configuration keys and algorithm names, and code refers to
     * them only by index, so reordering the initializer changes which key, provider or algorithm
     * each method uses.
     */
    private static final String[] strings;

    static {
        // Each entry goes through xorToChars and then xorToString, and its position in this list
        // fixes the index the methods below use.
        strings = new String[]{
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
                xorToString(xorToChars(""))};
        className = xorToString(xorToChars(""));
    }

    /**
     * Name for every by-name lookup, set by the constructor to strings[64] or strings[63].
     */
    String providerName = null;
    /**
     * Used only when useProvider is true, and the synchronized blocks lock on it, so it must be
     * non-null whenever that flag is set.
     */
    Provider provider = null;
    /**
     * Selects the branch in the dual-path methods: the Provider object under a lock when true, a
     * lookup by providerName when false.
     */
    boolean useProvider = false;
    /**
     * Consulted by generateKey and unwrapKey together with the provider name, and only those two
     * methods pass a parameter spec.
     */
    private boolean useParamSpec = false;
    /**
     * Read only by isReady.
     */
    private boolean ready = false;

    /**
     * Reads two configuration entries from the manager: one picks the provider name, the other
     * decides useParamSpec.
     */
    public EkmCrypto(EkmManager manager) throws KLMException {
        String sMethod = strings[62];
        logger.entry(strings[1], className, sMethod);

        // switch to the FIPS provider when configured, registering it if it is not installed yet
        String providerNameConfig = (String)manager.getConfig().get(strings[66]);

        // compareToIgnoreCase returning zero means equality ignoring case, and a missing entry
        // (null) falls to the else branch.
        if (providerNameConfig != null && providerNameConfig.compareToIgnoreCase(strings[65]) == 0) {
            providerName = strings[64];
            // Registers the FIPS provider only when nothing is installed under that name yet, so
            // building several instances adds no duplicates, and addProvider places it after the
            // providers already installed.
            if (Security.getProvider(providerName) == null) {
                IBMJCEFIPS fips = new IBMJCEFIPS();
                Security.addProvider(fips);
            }
        } else {
            providerName = strings[63];
        }

        String algorithmParameterSpecProvider = (String)manager.getConfig().get(strings[61]);
        // A missing setting becomes strings[60], so the comparison below never runs on null.
        if (algorithmParameterSpecProvider == null)
            algorithmParameterSpecProvider = strings[60];
        // When the configured value matches strings[59] in any letter case, useParamSpec becomes
        // true, and any other value turns it off.
        if (algorithmParameterSpecProvider.compareToIgnoreCase(strings[59]) == 0) {
            logger.trace(strings[1], className, sMethod, strings[58]);
            useParamSpec = true;
        } else {
            logger.trace(strings[1], className, sMethod, strings[57]);
            useParamSpec = false;
        }

        logger.exit(strings[1], className, sMethod);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Hashes plaintext[offset, offset+len) in one pass. For example, offset 4 and len 8 digest
     * bytes 4 through 11. If the chosen provider lacks the algorithm, it retries with the default
     * provider list.
     */
    public byte[] digest(String digestAlgorithm, byte[] plaintext, int offset, int len) throws KLMException {
        String sMethod = strings[47];
        byte[] res = null;

        if (useProvider) {
            // Every use of the shared Provider object in this class holds its lock, so calls on it
            // run one at a time.
            synchronized (provider) {
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance(digestAlgorithm, provider);
                } catch (NoSuchAlgorithmException e) {
                    // fall back to the default provider
                    try {
                        // Without a provider argument, the lookup takes the first registered
                        // provider, in preference order, that supports the algorithm.
                        md = MessageDigest.getInstance(digestAlgorithm);
                    } catch (NoSuchAlgorithmException e2) {
                        logger.exit(strings[1], className, sMethod, strings[0] + e2);
                        // The exception wraps the first failure e, while the exit log shows the
                        // second failure e2.
                        throw new KLMException(e);
                    }
                }
                md.update(plaintext, offset, len);
                res = md.digest();
            }
        } else {
            MessageDigest md = null;

            try {
                md = MessageDigest.getInstance(digestAlgorithm, providerName);
            } catch (Exception e) {
                logger.trace(strings[1], className, sMethod, strings[46] + e);
                // fall back to the default provider
                try {
                    md = MessageDigest.getInstance(digestAlgorithm);
                } catch (NoSuchAlgorithmException e2) {
                    logger.exit(strings[1], className, sMethod, strings[0] + e2);
                    throw new KLMException(e);
                }
            }
            md.update(plaintext, offset, len);
            res = md.digest();
        }

        return res;
    }

    /**
     * Produces a fresh secret key. It forces a 256-bit size for the strings[21] algorithm and, on
     * the by-name path, may hand the generator a parameter spec instead.
     */
    SecretKey generateKey(String keyAlgorithm) throws KLMException, NoSuchAlgorithmException {
        SecretKey key;

        if (useProvider) {
            synchronized (provider) {
                KeyGenerator keyGen;
                try {
                    keyGen = KeyGenerator.getInstance(keyAlgorithm, provider);
                } catch (NoSuchAlgorithmException e) {
                    logger.exit(strings[1], className, strings[11], strings[0] + e);
                    throw new NoSuchAlgorithmException(e.getMessage());
                } catch (Error err) {
                    String sError = null;
                    StackTraceElement[] elements = err.getStackTrace();
                    // Joins the frames one per line. Two frames a and b give "a\nb\n". With no
                    // frames, sError stays null and string concatenation turns it into the text
                    // "null".
                    for (int i = 0; i < elements.length; i++) {
                        if (sError == null) {
                            sError = elements[i].toString() + "\n";
                        } else {
                            sError = sError + elements[i].toString() + "\n";
                        }
                    }
                    logger.trace(strings[1], className, strings[15], strings[4] + sError);
                    logger.exit(strings[1], className, strings[15], strings[0] + err);
                    throw new NoSuchAlgorithmException(sError + "\n" + err.getMessage());
                }
                // Only the strings[21] algorithm is given a 256-bit size here. Others keep the
                // generator's default.
                if (keyGen.getAlgorithm().equals(strings[21])) {
                    keyGen.init(256);
                }
                key = keyGen.generateKey();
            }
        } else {
            KeyGenerator keyGen;
            try {
                keyGen = KeyGenerator.getInstance(keyAlgorithm, providerName);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[24], strings[0] + e);
                throw new NoSuchAlgorithmException(e.getMessage());
            } catch (Error err) {
                String sError = null;
                StackTraceElement[] elements = err.getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    if (sError == null) {
                        sError = elements[i].toString() + "\n";
                    } else {
                        sError = sError + elements[i].toString() + "\n";
                    }
                }
                logger.trace(strings[1], className, strings[27], strings[4] + sError);
                logger.exit(strings[1], className, strings[27], strings[0] + err.getMessage());
                throw new NoSuchAlgorithmException(sError + "\n" + err.getMessage());
            }

            // the parameter spec class is loaded by reflection for the configured providers
            AlgorithmParameterSpec spec = null;
            // A spec is built only when providerName matches strings[28] or strings[29] ignoring
            // case and useParamSpec is true. Otherwise spec stays null.
            if ((providerName.equalsIgnoreCase(strings[28]) || providerName.equalsIgnoreCase(strings[29])) && useParamSpec) {
                if (keyGen.getAlgorithm().equals(strings[21])) {
                    logger.trace(strings[1], className, strings[12], strings[13] + providerName);
                    try {
                        // For the strings[21] algorithm, the class named by strings[16] is
                        // constructed through its int constructor with 256. Any failure to load or
                        // construct it becomes KLMException.
                        Class<?> specClass = Class.forName(strings[16]);
                        Object[] args = {new Integer(256)};
                        spec = (AlgorithmParameterSpec) specClass.getConstructor(int.class).newInstance(args);
                    } catch (Exception e) {
                        logger.exit(strings[1], className, strings[18], strings[0] + e);
                        throw new KLMException(e);
                    }
                } else {
                    logger.trace(strings[1], className, strings[20], strings[23] + providerName);
                    try {
                        // Other algorithms use the no-argument constructor of the same class.
                        Class<?> specClass = Class.forName(strings[16]);
                        Object[] args = new Object[0];
                        spec = (AlgorithmParameterSpec) specClass.getConstructor().newInstance(args);
                    } catch (Exception e) {
                        logger.exit(strings[1], className, strings[26], strings[0] + e);
                        throw new KLMException(e);
                    }
                }
            }

            if (spec != null) {
                try {
                    // When a spec exists, it sets up the generator and no explicit key size is
                    // applied.
                    keyGen.init(spec, null);
                } catch (InvalidAlgorithmParameterException e) {
                    logger.exit(strings[1], className, strings[14], strings[0] + e);
                    throw new KLMException(e);
                }
            } else if (keyGen.getAlgorithm().equals(strings[21])) {
                logger.trace(strings[1], className, strings[17], strings[19] + providerName);
                keyGen.init(256);
            } else {
                logger.trace(strings[1], className, strings[22], strings[25] + providerName);
            }
            key = keyGen.generateKey();
        }
        return key;
    }

    /**
     * Wraps one secret key under each public key with the strings[10] cipher. Row i of the result
     * belongs to publicKeys[i], and an empty array yields an empty result.
     */
    public byte[][] wrapKeys(PublicKey[] publicKeys, SecretKey key) throws KLMException {
        byte[][] wrapped = new byte[publicKeys.length][];

        if (useProvider) {
            synchronized (provider) {
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance(strings[10], provider);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[9], strings[0] + e);
                    throw new KLMException(e.getMessage());
                } catch (Error err) {
                    String sError = null;
                    StackTraceElement[] elements = err.getStackTrace();
                    for (int i = 0; i < elements.length; i++) {
                        if (sError == null) {
                            sError = elements[i].toString() + "\n";
                        } else {
                            sError = sError + elements[i].toString() + "\n";
                        }
                    }
                    logger.trace(strings[1], className, strings[7], strings[4] + sError);
                    logger.exit(strings[1], className, strings[7], strings[0] + err.getMessage());
                    throw new KLMException(sError + "\n" + err.getMessage());
                }
                for (int i = 0; i < publicKeys.length; i++) {
                    try {
                        // Re-initializing for each key makes every row depend only on its own
                        // public key. A failure on any key throws and discards the rows already
                        // made.
                        cipher.init(Cipher.WRAP_MODE, publicKeys[i]);
                        wrapped[i] = cipher.wrap(key);
                    } catch (Exception e) {
                        logger.exit(strings[1], className, strings[8], strings[0] + e);
                        throw new KLMException(e.getMessage());
                    }
                }
            }
        } else {
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(strings[10], providerName);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[6], strings[0] + e);
                throw new KLMException(e.getMessage());
            } catch (Error err) {
                String sError = null;
                StackTraceElement[] elements = err.getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    if (sError == null) {
                        sError = elements[i].toString() + "\n";
                    } else {
                        sError = sError + elements[i].toString() + "\n";
                    }
                }
                logger.trace(strings[1], className, strings[5], strings[4] + sError);
                logger.exit(strings[1], className, strings[5], strings[0] + err.getMessage());
                throw new KLMException(sError + "\n" + err.getMessage());
            }
            for (int i = 0; i < publicKeys.length; i++) {
                try {
                    cipher.init(Cipher.WRAP_MODE, publicKeys[i]);
                    wrapped[i] = cipher.wrap(key);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[3], strings[0] + e);
                    throw new KLMException(e.getMessage());
                }
            }
        }
        return wrapped;
    }

    /**
     * Recovers a secret key from wrappedKey with the private key, naming the result with
     * keyAlgorithm.
     */
    public SecretKey unwrapKey(byte[] wrappedKey, PrivateKey key, String keyAlgorithm) throws KLMException {
        SecretKey unwrapped;

        if (useProvider) {
            synchronized (provider) {
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance(strings[10], provider);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[36], strings[0] + e);
                    throw new KLMException(e.getMessage());
                } catch (Error err) {
                    String sError = null;
                    StackTraceElement[] elements = err.getStackTrace();
                    for (int i = 0; i < elements.length; i++) {
                        if (sError == null) {
                            sError = elements[i].toString() + "\n";
                        } else {
                            sError = sError + elements[i].toString() + "\n";
                        }
                    }
                    logger.trace(strings[1], className, strings[42], strings[4] + sError);
                    logger.exit(strings[1], className, strings[42], strings[0] + err);
                    throw new KLMException(sError + "\n" + err.getMessage());
                }
                try {
                    cipher.init(Cipher.UNWRAP_MODE, key);
                    // Cipher.SECRET_KEY makes unwrap return a Key, which is cast to SecretKey.
                    unwrapped = (SecretKey) cipher.unwrap(wrappedKey, keyAlgorithm, Cipher.SECRET_KEY);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[41], strings[0] + e);
                    throw new KLMException(e.getMessage());
                }
            }
        } else {
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(strings[10], providerName);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[40], strings[0] + e);
                throw new KLMException(e.getMessage());
            } catch (Error err) {
                String sError = null;
                StackTraceElement[] elements = err.getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    if (sError == null) {
                        sError = elements[i].toString() + "\n";
                    } else {
                        sError = sError + elements[i].toString() + "\n";
                    }
                }
                logger.trace(strings[1], className, strings[39], strings[4] + sError);
                logger.exit(strings[1], className, strings[39], strings[0] + err.getMessage());
                throw new KLMException(sError + "\n" + err.getMessage());
            }
            try {
                // && binds tighter than ||, so this reads as (neither strings[28] nor strings[29])
                // or !useParamSpec. The spec path is taken only for those providers with
                // useParamSpec set, the same test generateKey uses.
                if (!providerName.equalsIgnoreCase(strings[28]) && !providerName.equalsIgnoreCase(strings[29]) || !useParamSpec) {
                    cipher.init(Cipher.UNWRAP_MODE, key);
                } else {
                    logger.trace(strings[1], className, strings[38], strings[37]);
                    Class<?> specClass = Class.forName(strings[16]);
                    Object[] args = new Object[0];
                    // Passes a no-argument instance of the strings[16] class and a null random
                    // source. Reflection failures land in the catch below as KLMException.
                    cipher.init(Cipher.UNWRAP_MODE, key, (AlgorithmParameterSpec) specClass.getConstructor().newInstance(args), null);
                }
                unwrapped = (SecretKey) cipher.unwrap(wrappedKey, keyAlgorithm, Cipher.SECRET_KEY);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[35], strings[0] + e);
                throw new KLMException(e.getMessage());
            }
        }
        return unwrapped;
    }

    /**
     * Builds a public key from its X.509 encoding with the KeyFactory named by strings[10], the
     * same table entry used as the cipher name for wrapping. A key that is not an RSAPublicKey
     * fails the cast and is reported as KLMException.
     */
    RSAPublicKey generatePublicKey(X509EncodedKeySpec keySpec) throws KLMException {
        RSAPublicKey key;

        if (useProvider) {
            synchronized (provider) {
                try {
                    key = (RSAPublicKey) KeyFactory.getInstance(strings[10], provider).generatePublic(keySpec);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[45], strings[0] + e);
                    throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                key = (RSAPublicKey) KeyFactory.getInstance(strings[10], providerName).generatePublic(keySpec);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[44], strings[0] + e);
                throw new KLMException(e.getMessage());
            }
        }
        return key;
    }

    /**
     * Turns raw key bytes in keySpec into a provider key through SecretKeyFactory for
     * keyAlgorithm. Only the exception message survives in the KLMException.
     */
    SecretKey generateSecretKey(String keyAlgorithm, SecretKeySpec keySpec) throws KLMException {
        SecretKey key;

        if (useProvider) {
            synchronized (provider) {
                try {
                    key = SecretKeyFactory.getInstance(keyAlgorithm, provider).generateSecret(keySpec);
                } catch (Exception e) {
                    logger.exit(strings[1], className, strings[55], strings[0] + e);
                    throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                key = SecretKeyFactory.getInstance(keyAlgorithm, providerName).generateSecret(keySpec);
            } catch (Exception e) {
                logger.exit(strings[1], className, strings[56], strings[0] + e);
                throw new KLMException(e.getMessage());
            }
        }
        return key;
    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Returns false when the signature does not match. Failures in getInstance, initVerify, update
     * or verify, including a malformed signature, throw KLMException instead.
     */
    public boolean verifySignature(PublicKey key, String sigAlgor, byte[] signature, byte[] message)
            throws KLMException {
        String sMethod = strings[2];
        boolean result = false;

        if (useProvider) {
            synchronized (provider) {
                try {
                    Signature sig = Signature.getInstance(sigAlgor, provider);
                    sig.initVerify(key);
                    sig.update(message);
                    result = sig.verify(signature);
                } catch (Exception e) {
                    logger.exit(strings[1], className, sMethod, strings[0] + e);
                    throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                Signature sig = Signature.getInstance(sigAlgor, providerName);
                sig.initVerify(key);
                sig.update(message);
                result = sig.verify(signature);
            } catch (Exception e) {
                logger.exit(strings[1], className, sMethod, strings[0] + e);
                throw new KLMException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Computes a MAC over message[offset, offset+len). Unlike the dual-path methods, it takes the
     * algorithm from the default provider list and ignores providerName, with macAlgor naming both
     * the key spec and the Mac.
     */
    public byte[] computeMac(String macAlgor, byte[] authKey, byte[] message, int offset, int len) throws KLMException {
        String sMethod = strings[30];
        byte[] res = null;

        Mac mac;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(authKey, macAlgor);
            mac = Mac.getInstance(macAlgor);
            mac.init(secretKey, null);
            mac.update(message, offset, len);
            res = mac.doFinal();
        } catch (Exception e) {
            logger.exit(strings[1], className, sMethod, strings[0] + e);
            throw new KLMException(e.getMessage());
        }
        return res;
    }

    /**
     * Recomputes a MAC over the whole message with the Mac named by strings[49] and a key spec
     * labelled strings[50], then compares it with mac.
     */
    public boolean verifyMac(String macAlgor, byte[] authKey, byte[] message, byte[] mac) throws KLMException {
        String sMethod = strings[51];
        boolean result = false;

        Mac computedMac;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(authKey, strings[50]);
            computedMac = Mac.getInstance(strings[49]);
            computedMac.init(secretKey, null);
            computedMac.update(message);
            byte[] computed = computedMac.doFinal();

            // MessageDigest.isEqual is true only when both arrays have the same length and bytes,
            // so result is true exactly then.
            if (!MessageDigest.isEqual(mac, computed)) {
                result = false;
            } else
                result = true;
        } catch (Exception e) {
            logger.exit(strings[1], className, sMethod, strings[0] + e);
            throw new KLMException(e.getMessage());
        }

        return result;
    }

    /**
     * Encrypts with a cipher looked up by providerName and returns two arrays: ct[0] holds the
     * ciphertext and ct[1] the IV the cipher chose.
     */
    public byte[][] encryptWithIv(String cryptoAlgor, SecretKey key, byte[] plaintext, boolean restorePlaintext) throws KLMException {
        byte[][] ct = new byte[2][];

        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(cryptoAlgor, providerName);
        } catch (Exception e) {
            logger.exit(strings[1], className, strings[34], strings[0] + e);
            throw new KLMException(e.getMessage());
        } catch (Error err) {
            String sError = null;
            StackTraceElement[] elements = err.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                if (sError == null) {
                    sError = elements[i].toString() + "\n";
                } else {
                    sError = sError + elements[i].toString() + "\n";
                }
            }
            logger.trace(strings[1], className, strings[33], strings[4] + sError);
            logger.exit(strings[1], className, strings[33], strings[0] + err.getMessage());
            throw new KLMException(sError + "\n" + err.getMessage());
        }

        // a padded copy is built here and given to the cipher below
        if (restorePlaintext == true) {
            int origBlkSize = plaintext.length;
            // Counts the bytes needed to reach a multiple of 16. Length 20 gives (16 - 4) % 16 =
            // 12 bytes, for 32 in all. Lengths 32 and 0 give 0, and no padding is added.
            int bytesInLastPartialBlock = (16 - origBlkSize % 16) % 16;

            byte[] padding = null;

            if (bytesInLastPartialBlock != 0) {
                padding = new byte[bytesInLastPartialBlock];
                byte nextVal = 1;
                // The padding runs 1, 2, 3 and so on and always ends with 0. For 12 bytes that is
                // 1 through 11 then 0, and for 1 byte it is just 0.
                for (int i = 0; i < bytesInLastPartialBlock - 1; i++) {
                    padding[i] = nextVal++;
                }
                padding[bytesInLastPartialBlock - 1] = 0;
            }

            byte[] paddedPlaintext = new byte[origBlkSize + bytesInLastPartialBlock];
            System.arraycopy(plaintext, 0, paddedPlaintext, 0, origBlkSize);

            if (bytesInLastPartialBlock != 0) {
                System.arraycopy(padding, 0, paddedPlaintext, origBlkSize, bytesInLastPartialBlock);
            }
            // Only the local reference changes, so the caller's array is left as it was.
            plaintext = paddedPlaintext;
        } else {
            System.arraycopy(plaintext, 0, new byte[plaintext.length], 0, plaintext.length);
        }

        byte[] results = null;
        byte[] iv = null;
        try {
            // No IV is passed, so the cipher generates its own and getIV hands it back for ct[1].
            cipher.init(Cipher.ENCRYPT_MODE, key);
            results = cipher.doFinal(plaintext);
            iv = cipher.getIV();
        } catch (Exception e) {
            logger.exit(strings[1], className, strings[3], strings[0] + e);
            throw new KLMException(e.getMessage());
        }

        // The ciphertext and IV are copied into new arrays before being returned.
        ct[0] = new byte[results.length];
        ct[1] = new byte[iv.length];
        System.arraycopy(results, 0, ct[0], 0, results.length);
        System.arraycopy(iv, 0, ct[1], 0, iv.length);

        return ct;
    }

    /**
     * Short-circuit evaluation means the PKCS11Key casts happen only when providerName matches
     * strings[31]. Then a non-token (session) key has its object destroyed, a token key is left
     * alone, and a key of another type fails the cast and is reported as KLMException. For other
     * providers, nothing happens.
     */
    void destroyKey(SecretKey key) throws KLMException {
        try {
            // only session keys of the PKCS#11 provider are destroyed
            if (providerName.equalsIgnoreCase(strings[31]) && !((PKCS11Key) key).getToken()) {
                ((PKCS11Key) key).getObject().destroy();
            }
        } catch (Exception e) {
            logger.exit(strings[1], className, strings[32], strings[0] + e);
            throw new KLMException(e.getMessage());
        }
    }

    /**
     * Delegates to doCipher in DECRYPT_MODE, and the argument named pt is the data that gets
     * decrypted.
     */
    public byte[] decrypt(String transform, byte[] key, String algo, byte[] pt, byte[] iv, byte[] aad)
            throws Exception {
        return doCipher(transform, Cipher.DECRYPT_MODE, key, algo, pt, iv, aad);
    }

    /**
     * Delegates to doCipher in ENCRYPT_MODE, and the argument named ct is the input that gets
     * encrypted.
     */
    public byte[] encrypt(String transform, byte[] key, String algo, byte[] ct, byte[] iv, byte[] aad)
            throws Exception {

        return doCipher(transform, Cipher.ENCRYPT_MODE, key, algo, ct, iv, aad);
    }

    /**
     * Builds a SecretKeySpec from the raw key bytes and an IvParameterSpec from iv, then runs the
     * transformation obtained by providerName. Any failure during init, update or doFinal is
     * reported as KLMException carrying only the message.
     */
    protected byte[] doCipher(
            String transformation, int mode, byte[] key, String keyalgo, byte[] data, byte[] iv, byte[] aad)
            throws Exception {

        String sMethod = strings[54];
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(transformation, providerName);
        } catch (Exception e) {
            logger.exit(strings[1], className, sMethod, strings[0] + e);
            throw new KLMException(e.getMessage());
        } catch (Error err) {
            String sError = null;
            StackTraceElement[] elements = err.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                if (sError == null) {
                    sError = elements[i].toString() + "\n";
                } else {
                    sError = sError + elements[i].toString() + "\n";
                }
            }
            logger.trace(strings[1], className, strings[53], strings[4] + sError);
            logger.exit(strings[1], className, strings[53], strings[0] + err.getMessage());
            throw new KLMException(sError + "\n" + err.getMessage());
        }

        byte[] ret = null;

        try {
            cipher.init(mode, new SecretKeySpec(key, keyalgo), new IvParameterSpec(iv));
            // When aad is given, it is fed through update before doFinal runs on data. A null aad
            // skips this step.
            if (aad != null) {
                cipher.update(aad);
            }
            ret = cipher.doFinal(data);

        } catch (Exception e) {
            logger.exit(strings[1], className, strings[52], strings[0] + e);
            throw new KLMException(e.getMessage());
        }

        return ret;
    }

    /**
     * Returns a raw ArrayList of byte[] digests computed with the strings[48] algorithm, in the
     * same order as chunks. An empty input gives an empty list.
     */
    public ArrayList digestAll(byte[][] chunks) throws Exception {
        ArrayList digestChunks = new ArrayList();
        byte[] chunk = null;
        for (int i = 0; i < chunks.length; i++) {
            chunk = this.digest(strings[48], chunks[i], 0, chunks[i].length);
            digestChunks.add(chunk);

        }
        return digestChunks;
    }

    /**
     * A null alias raises KLMException with the strings[43] message. Otherwise the result always
     * holds exactly one certificate, taken from the data store entry for that alias.
     */
    public Certificate[] getCertificateChain(String alias) throws Exception {
        Certificate[] certs = null;
        if (alias == null) {
            KLMException e = new KLMException(strings[43]);
            throw e;
        }
        certs = new Certificate[1];
        certs[0] = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
        return certs;
    }

    /**
     * Null or empty input returns null rather than an empty array. Otherwise certs[i] is the
     * certificate stored under aliases.get(i), looked up one alias at a time.
     */
    public Certificate[] getCertificatesByAliases(ArrayList aliases) throws Exception {
        if (aliases == null || aliases.size() < 1)
            return null;
        Certificate[] certs = new Certificate[aliases.size()];
        for (int i = 0; i < aliases.size(); i++) {
            certs[i] = APIUtil.getDataStore().getCertificateMaterialByAlias((String) aliases.get(i))
                    .getCertificateMaterial();
        }
        return certs;
    }

    /**
     * Compares byte by byte after checking lengths. Either argument being null gives false, even
     * when both are null.
     */
    private boolean arraysEqual(byte[] b1, byte[] b2) {
        if (b1 == null || b2 == null)
            return false;
        if (b1.length != b2.length)
            return false;
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }

    /**
     * Signs the storePassword bytes with a Signature from the default provider list. The private
     * key is the key material at position 0 of the PRIVATE_KEY entries the data store returns for
     * storeName.
     */
    public byte[] sign(String storeName, String signingAlgorithm, byte[] storePassword, Certificate cert, char[] keyPassword) throws Exception {
        Signature sig = null;

        sig = Signature.getInstance(signingAlgorithm);
        PrivateKey key = (PrivateKey)APIUtil.getDataStore().getKeyMaterialByAlias(storeName, ObjectType.ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();

        sig.initSign(key);
        sig.update(storePassword);
        return sig.sign();
    }

    /**
     * XORs the character at index i with one of five fixed values chosen by i mod 5, then interns
     * the result. For example, index 7 gives 7 mod 5 = 2, so it is XORed with 67.
     */
    private static String xorToString(char[] array) {
        int i = 0;
        int length = array.length;
        // The trigger makes the first pass only check for the end when there are two or more
        // characters. After each XOR it is set again, so the next pass checks i against length
        // before touching the array.
        boolean trigger = (length > 1);
        while (true) {
            if (trigger) {
                if (length <= i)
                    return new String(array).intern();
                trigger = false;
                continue;
            }
            array[i] = (char)(array[i] ^ (i % 5 == 0 ? 43 : i % 5 == 1 ? 60 : i % 5 == 2 ? 67 : i % 5 == 3 ? 15 : 52));
            ++i;
            trigger = (length != 0);
        }
    }

    /**
     * Strings of two or more characters come back unchanged as a char array, and a single
     * character is first XORed with 52.
     */
    private static char[] xorToChars(String string) {
        char[] array = string.toCharArray();
        int length;
        do {
            length = array.length;
            if (length >= 2)
                return array;
        } while (length == 0);
        array[0] = (char)(array[0] ^ 52);
        return array;
    }
}
