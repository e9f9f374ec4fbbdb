/*
 * Wraps JCE operations for the key server: digests, secret-key generation, RSA key wrap and
 * unwrap, public-key and secret-key factories, signature checks, MACs, symmetric encryption,
 * certificate lookup by alias and signing. The constructor reads two configuration values that fix
 * the provider name and the FIPS flag, and later calls consult these fields without changing them.
 * When hasProvider is true, each provider-aware method uses the Provider object and synchronizes
 * on it; otherwise it looks the algorithm up by provider name. Failures are logged through the
 * debug log and rethrown as KLMException, and digest, generateSecretKey and unwrapKey have extra
 * fallback or reflective paths.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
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

public class EkmCrypto {

    /**
     * Shared debug logger; every error path writes an exit trace through it before throwing.
     */
    private KMSDebug debugLog = KMSDebug.getInstance();
    /**
     * Set once in the static initializer from the string table, so it is available before any
     * instance exists.
     */
    private static String logTag;
    /**
     * Chosen in the constructor and used by every lookup that passes a provider name; destroyKey,
     * unwrapKey and generateSecretKey also compare it against table entries to pick
     * provider-specific steps.
     */
    String providerName = null;

    /**
     * Provider object used by the hasProvider branches; those branches lock on it, so it must be
     * non-null whenever hasProvider is true.
     */
    Provider provider = null;
    /**
     * Selects between the Provider-object branches (synchronized) and the provider-name branches
     * in each crypto method.
     */
    boolean hasProvider = false;

    /**
     * Set by the constructor from configuration; it only changes behaviour in generateSecretKey
     * and unwrapKey, and only for two provider names.
     */
    private boolean fipsEnabled = false;
    /**
     * Read by isReady; no method shown here assigns it.
     */
    private boolean ready = false;

    /**
     * Holds the 88 entries built by readStrings; all log tags, algorithm names, configuration keys
     * and messages are indexed from it.
     */
    private static final String[] strings;

    public EkmCrypto(EkmKeyServer ekmServerLogic) throws KLMException {

        // The first configuration lookup chooses the provider: a matching value selects the
        // configured FIPS JCE provider and asks TKLMUtil for it, and any other value, including a
        // missing one, selects a fixed table name.
        debugLog.entry(strings[67], logTag, strings[36]);

        String mode = (String) ekmServerLogic.getConfig().get(strings[12]);

        if (mode != null
                && mode.compareToIgnoreCase(strings[54]) == 0) {

            providerName = TKLMUtil.getConfiguredJCEFipsProvider();
            TKLMUtil.getProvider(providerName);

        } else {
            providerName = strings[43];

        }

        // The second configuration value sets fipsEnabled; when it is absent a table default is
        // used, so the compare below never sees null.
        String sMode = (String) ekmServerLogic.getConfig().get(strings[11]);
        if (sMode == null) {

            sMode = strings[19];
        }

        if (sMode.compareToIgnoreCase(strings[58]) == 0) {
            debugLog.trace(strings[67], logTag, strings[25], strings[49]);
            fipsEnabled = true;
        } else {
            debugLog.trace(strings[67], logTag, strings[25], strings[62]);
            fipsEnabled = false;
        }

        debugLog.exit(strings[67], logTag, strings[25]);
    }

    /**
     * Hashes len bytes of tmp from off and returns the digest. Both branches fall back to the
     * JVM's default provider lookup when the preferred source fails. A failed fallback throws a
     * KLMException that wraps the first exception, not the fallback's.
     */
    public byte[] digest(String alg, byte[] tmp, int off, int len)
            throws KLMException {

        byte[] digest = null;

        MessageDigest sha1 = null;

        if (hasProvider) {

            synchronized (provider) {

                try {
                    // Only NoSuchAlgorithmException is caught here, so only a missing algorithm
                    // triggers the default-provider retry.
                    sha1 = MessageDigest.getInstance(alg, provider);

                } catch (NoSuchAlgorithmException e) {

                    try {
                        sha1 = MessageDigest.getInstance(alg);

                    } catch (NoSuchAlgorithmException e1) {
                        debugLog.exit(strings[67], logTag, strings[53], strings[69] + e1);
                        throw new KLMException(e);
                    }

                }

                sha1.update(tmp, off, len);

                digest = sha1.digest();
            }
        } else {

            try {
                // Any exception triggers the retry here, including a provider name that is not
                // installed.
                sha1 = MessageDigest.getInstance(alg, providerName);

            } catch (Exception e) {

                debugLog.trace(strings[67], logTag, strings[38], strings[68] + e);

                try {
                    sha1 = MessageDigest.getInstance(alg);

                } catch (NoSuchAlgorithmException e1) {
                    debugLog.exit(strings[67], logTag, strings[38], strings[69] + e1);
                    throw new KLMException(e);
                }

            }

            sha1.update(tmp, off, len);

            digest = sha1.digest();

        }

        return digest;

    }

    /**
     * Creates a fresh secret key for the algorithm. A lookup failure, including a thrown Error, is
     * turned into NoSuchAlgorithmException; in the Error case the message carries the full stack
     * trace, one frame per line. Key size comes from the rules below or, when none applies, from
     * the provider default.
     */
    SecretKey generateSecretKey(String algorithm) throws KLMException, NoSuchAlgorithmException {

        SecretKey secretKey = null;

        if (hasProvider) {

            synchronized (provider) {

                KeyGenerator kgen = null;

                try {
                    kgen = KeyGenerator.getInstance(algorithm, provider);

                } catch (NoSuchAlgorithmException e) {

                    debugLog.exit(strings[67], logTag, strings[60], strings[69] + e);
                    throw new NoSuchAlgorithmException(e.getMessage());

                } catch (Error er) {
                    String msg = null;

                    StackTraceElement[] ste = er.getStackTrace();
                    // Joins every stack frame into one newline-separated string so the trace is
                    // kept in both the log and the rethrown exception message.
                    for (int i = 0; i < ste.length; i++) {

                        if (msg == null) {

                            msg = ste[i].toString() + "\n";

                        } else {

                            msg = msg + ste[i].toString() + "\n";
                        }
                    }

                    debugLog.trace(strings[67], logTag, strings[8], strings[0] + msg);

                    debugLog.exit(strings[67], logTag, strings[87], strings[69] + er);
                    throw new NoSuchAlgorithmException(msg + "\n" + er.getMessage());
                }

                // Only one algorithm name gets an explicit 256-bit size in this branch; all others
                // keep the provider default.
                if (kgen.getAlgorithm().equals(strings[45])) {

                    kgen.init(256);

                }

                secretKey = kgen.generateKey();
            }

        } else {

            KeyGenerator kgen = null;

            try {

                kgen = KeyGenerator.getInstance(algorithm, providerName);

            } catch (Exception e) {

                debugLog.exit(strings[67], logTag, strings[75], strings[69] + e);
                throw new NoSuchAlgorithmException(e.getMessage());

            } catch (Error er) {
                String msg = null;

                StackTraceElement[] ste = er.getStackTrace();
                for (int i = 0; i < ste.length; i++) {

                    if (msg == null) {

                        msg = ste[i].toString() + "\n";

                    } else {

                        msg = msg + ste[i].toString() + "\n";
                    }
                }

                debugLog.trace(strings[67], logTag, strings[10], strings[56] + msg);

                debugLog.exit(strings[67], logTag, strings[46], strings[69] + er.getMessage());
                throw new NoSuchAlgorithmException(msg + "\n" + er.getMessage());
            }

            AlgorithmParameterSpec aps = null;

            // For two provider names in FIPS mode, the key generator is given a parameter spec
            // built by reflection, so those provider classes are only needed at run time when this
            // branch runs.
            if (providerName.equalsIgnoreCase(strings[64])
                    || providerName.equalsIgnoreCase(strings[41])) {

                if (fipsEnabled) {

                    if (kgen.getAlgorithm().equals(strings[78])) {

                        debugLog.trace(strings[67], logTag, strings[23], strings[50] + providerName);

                        try {
                            // This spec class takes the key size as an int constructor argument,
                            // here 256; any reflection failure becomes a KLMException.
                            Class<?> vc = Class.forName(strings[7]);
                            Object[] parms1 = new Object[] {
                                    new Integer(256)
                            };

                            aps = (AlgorithmParameterSpec) vc.getConstructor(Integer.TYPE)
                                    .newInstance(parms1);

                        } catch (Exception ee) {
                            debugLog.exit(strings[67], logTag, strings[72], strings[69] + ee);
                            throw new KLMException(ee);
                        }

                    } else {

                        debugLog.trace(strings[67], logTag, strings[59], strings[63] + providerName);

                        try {
                            // For every other algorithm a different spec class is built with its
                            // no-argument constructor.
                            Class<?> vc = Class.forName(strings[33]);
                            Object[] parms1 = new Object[0];
                            aps = (AlgorithmParameterSpec) vc.getConstructor(new Class[0])
                                    .newInstance(parms1);

                        } catch (Exception ee) {
                            debugLog.exit(strings[67], logTag, strings[71], strings[69] + ee);
                            throw new KLMException(ee);
                        }

                    }
                }
            }

            if (aps != null) {

                try {
                    // The null second argument is the SecureRandom, leaving randomness to the
                    // provider.
                    kgen.init(aps, null);
                } catch (InvalidAlgorithmParameterException e) {
                    debugLog.exit(strings[67], logTag, strings[29], strings[69] + e);
                    throw new KLMException(e);
                }

            } else {

                // Without a spec, the same 256-bit rule as the provider branch applies to that one
                // algorithm name.
                if (kgen.getAlgorithm().equals(strings[78])) {

                    debugLog.trace(strings[67], logTag, strings[37], strings[24] + providerName);

                    kgen.init(256);

                } else {

                    debugLog.trace(strings[67], logTag, strings[84], strings[48] + providerName);
                }
            }

            secretKey = kgen.generateKey();

        }

        return secretKey;
    }

    /**
     * Wraps one secret key under each public key and returns the results in input order, so entry
     * i belongs to publicKeys[i]. An empty array gives an empty result. Any failure aborts the
     * whole batch with no partial result.
     */
    public byte[][] wrapKeys(PublicKey[] publicKeys, SecretKey secretKey)
            throws KLMException {

        byte[][] wrappedKeyByte = new byte[publicKeys.length][];

        if (hasProvider) {

            synchronized (provider) {

                Cipher wrapCipher = null;

                try {
                    wrapCipher = Cipher.getInstance(strings[4], provider);

                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[65], strings[69] + e);
                    throw new KLMException(e.getMessage());
                } catch (Error er) {
                    String msg = null;

                    StackTraceElement[] ste = er.getStackTrace();
                    for (int i = 0; i < ste.length; i++) {

                        if (msg == null) {

                            msg = ste[i].toString() + "\n";

                        } else {

                            msg = msg + ste[i].toString() + "\n";
                        }
                    }

                    debugLog.trace(strings[67], logTag, strings[18], strings[56] + msg);

                    debugLog.exit(strings[67], logTag, strings[70], strings[69]
                                                                               + er.getMessage());
                    throw new KLMException(msg + "\n" + er.getMessage());
                }

                try {

                    for (int i = 0; i < publicKeys.length; i++) {

                        // One Cipher instance is reused; re-initializing it for each key resets it
                        // before the next wrap.
                        wrapCipher.init(Cipher.WRAP_MODE, publicKeys[i]);

                        byte[] b = wrapCipher.wrap(secretKey);

                        wrappedKeyByte[i] = b;
                    }
                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[28], strings[69]
                                                                               + e);
                    throw new KLMException(e.getMessage());
                }

            }

        } else {

            Cipher wrapCipher = null;

            try {
                wrapCipher = Cipher.getInstance(strings[4], providerName);

            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[22], strings[69] + e);
                throw new KLMException(e.getMessage());
            } catch (Error er) {
                String msg = null;

                StackTraceElement[] ste = er.getStackTrace();
                for (int i = 0; i < ste.length; i++) {

                    if (msg == null) {

                        msg = ste[i].toString() + "\n";

                    } else {

                        msg = msg + ste[i].toString() + "\n";
                    }
                }

                debugLog.trace(strings[67], logTag, strings[51], strings[56] + msg);

                debugLog.exit(strings[67], logTag, strings[73], strings[69]
                                                                           + er.getMessage());
                throw new KLMException(msg + "\n" + er.getMessage());
            }

            try {

                for (int i = 0; i < publicKeys.length; i++) {

                    wrapCipher.init(Cipher.WRAP_MODE, publicKeys[i]);

                    byte[] b = wrapCipher.wrap(secretKey);

                    wrappedKeyByte[i] = b;
                }
            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[30], strings[69]
                                                                           + e);
                throw new KLMException(e.getMessage());
            }
        }

        return wrappedKeyByte;
    }

    /**
     * Recovers a secret key of the named algorithm from wrapped bytes with the private key. Lookup
     * and unwrap failures both surface as KLMException, and a result that is not a SecretKey fails
     * the cast inside the try and is reported the same way.
     */
    public SecretKey unwrapKey(byte[] wrappedKeyBytes, PrivateKey privateKey,
            String algorithm) throws KLMException {

        SecretKey secretKey = null;

        if (hasProvider) {

            synchronized (provider) {

                Cipher unwrapCipher = null;

                try {
                    unwrapCipher = Cipher.getInstance(strings[3], provider);
                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[15], strings[69] + e);
                    throw new KLMException(e.getMessage());
                } catch (Error er) {
                    String msg = null;

                    StackTraceElement[] ste = er.getStackTrace();
                    for (int i = 0; i < ste.length; i++) {

                        if (msg == null) {

                            msg = ste[i].toString() + "\n";

                        } else {

                            msg = msg + ste[i].toString() + "\n";
                        }
                    }

                    debugLog.trace(strings[67], logTag, strings[6], strings[56] + msg);

                    debugLog.exit(strings[67], logTag, strings[79], strings[69] + er);
                    throw new KLMException(msg + "\n" + er.getMessage());
                }

                try {

                    unwrapCipher.init(Cipher.UNWRAP_MODE, privateKey);

                    secretKey = (SecretKey) unwrapCipher.unwrap(wrappedKeyBytes,
                            algorithm, Cipher.SECRET_KEY);

                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[16], strings[69] + e);
                    throw new KLMException(e.getMessage());
                }

            }

        } else {

            Cipher unwrapCipher = null;

            try {
                unwrapCipher = Cipher.getInstance(strings[4], providerName);
            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[66], strings[69] + e);
                throw new KLMException(e.getMessage());
            } catch (Error er) {
                String msg = null;

                StackTraceElement[] ste = er.getStackTrace();
                for (int i = 0; i < ste.length; i++) {

                    if (msg == null) {

                        msg = ste[i].toString() + "\n";

                    } else {

                        msg = msg + ste[i].toString() + "\n";
                    }
                }

                debugLog.trace(strings[67], logTag, strings[47], strings[56] + msg);

                debugLog.exit(strings[67], logTag, strings[40], strings[69] + er.getMessage());
                throw new KLMException(msg + "\n" + er.getMessage());
            }

            try {
                // For two provider names in FIPS mode, the unwrap cipher is initialized with a
                // reflectively built no-argument parameter spec and a null SecureRandom; every
                // other case uses the plain two-argument init.
                if (providerName.equalsIgnoreCase(strings[34])
                        || providerName.equalsIgnoreCase(strings[13])) {

                    if ((fipsEnabled) == true) {

                        debugLog.trace(strings[67], logTag, strings[31], strings[77]);

                        Class<?> vc = Class.forName(strings[33]);
                        Object[] parms1 = new Object[0];
                        AlgorithmParameterSpec aps = (AlgorithmParameterSpec) vc.getConstructor(new Class[0])
                                .newInstance(parms1);

                        unwrapCipher.init(Cipher.UNWRAP_MODE, privateKey, aps, null);

                    } else {

                        unwrapCipher.init(Cipher.UNWRAP_MODE, privateKey);
                    }

                } else {
                    unwrapCipher.init(Cipher.UNWRAP_MODE, privateKey);
                }

                secretKey = (SecretKey) unwrapCipher.unwrap(wrappedKeyBytes,
                        algorithm, Cipher.SECRET_KEY);

            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[61], strings[69] + e);
                throw new KLMException(e.getMessage());
            }

        }

        return secretKey;

    }

    /**
     * Builds an RSA public key from X.509-encoded bytes using the same table algorithm name as key
     * wrapping. A key of another type fails the cast and is rethrown as KLMException.
     */
    RSAPublicKey generatePublicKey(X509EncodedKeySpec pubKeySpec) throws KLMException {

        RSAPublicKey rsaPublicKey = null;

        if (hasProvider) {

            synchronized (provider) {

                try {
                    KeyFactory keyFactory = KeyFactory.getInstance(strings[4], provider);
                    rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[52], strings[69] + e);
                    throw new KLMException(e.getMessage());
                }

            }

        } else {

            try {
                KeyFactory keyFactory = KeyFactory.getInstance(strings[4], providerName);
                rsaPublicKey = (RSAPublicKey) keyFactory
                        .generatePublic(pubKeySpec);
            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[82], strings[69] + e);
                throw new KLMException(e.getMessage());
            }
        }

        return rsaPublicKey;

    }

    /**
     * Turns a raw key spec into a provider key through a SecretKeyFactory for the given algorithm
     * name, so the key can then be used with that provider.
     */
    SecretKey generateSecret2(String keTagid, SecretKeySpec secretSpec) throws KLMException {

        SecretKey secretKey = null;

        if (hasProvider) {

            synchronized (provider) {

                try {

                    SecretKeyFactory skf = SecretKeyFactory.getInstance(keTagid, provider);
                    secretKey = skf.generateSecret(secretSpec);
                } catch (Exception e) {
                    debugLog.exit(strings[2], logTag, strings[86], strings[26] + e);
                    throw new KLMException(e.getMessage());
                }

            }

        } else {

            try {

                SecretKeyFactory skf = SecretKeyFactory.getInstance(keTagid, providerName);
                secretKey = skf.generateSecret(secretSpec);
            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[44], strings[69] + e);
                throw new KLMException(e.getMessage());
            }
        }

        return secretKey;
    }

    /**
     * Returns the name fixed by the constructor.
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * Returns the verify result, so a signature that doesn't match gives false; an unknown
     * algorithm, an unusable key or a malformed signature throws KLMException.
     */
    public boolean verifySignature(PublicKey publicKey, String signatureName,
            byte[] signature, byte[] tbsChallenge) throws KLMException {

        boolean signatureIsValid = false;

        if (hasProvider) {

            synchronized (provider) {

                try {
                    Signature mySignature = Signature.getInstance(signatureName,
                            provider);

                    mySignature.initVerify(publicKey);
                    mySignature.update(tbsChallenge);
                    signatureIsValid = mySignature.verify(signature);

                } catch (Exception e) {
                    debugLog.exit(strings[67], logTag, strings[9], strings[69] + e);
                    throw new KLMException(e.getMessage());
                }

            }

        } else {

            try {
                Signature mySignature = Signature.getInstance(signatureName,
                        providerName);

                mySignature.initVerify(publicKey);
                mySignature.update(tbsChallenge);
                signatureIsValid = mySignature.verify(signature);

            } catch (Exception e) {
                debugLog.exit(strings[67], logTag, strings[80], strings[69] + e);
                throw new KLMException(e.getMessage());
            }

        }
        return signatureIsValid;

    }

    /**
     * Computes a MAC over len bytes of tmp from off, using alg as both the key algorithm and the
     * MAC algorithm. The default provider lookup is always used here, whatever providerName or
     * hasProvider say.
     */
    public byte[] computeMac(String alg, byte[] macSecretKey, byte[] tmp,
            int off, int len) throws KLMException {

        byte[] mac = null;

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(macSecretKey, alg);

            Mac macObj = Mac.getInstance(alg);

            macObj.init(secretKeySpec, null);
            macObj.update(tmp, off, len);

            mac = macObj.doFinal();

        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[14], strings[69] + e);
            throw new KLMException(e.getMessage());
        }

        return mac;
    }

    /**
     * Recomputes a MAC over all of tmp with a fixed table algorithm rather than a caller-chosen
     * one, then compares it with the supplied value. It returns true only on an exact match.
     */
    public boolean verifyMac(String alg, byte[] macSecretKey, byte[] tmp,
            byte[] mac) throws KLMException {

        boolean macIsValid = false;

        byte[] mac2 = null;

        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(macSecretKey,
                    strings[55]);
            Mac macObj = Mac.getInstance(strings[20]);

            macObj.init(secretKeySpec, null);
            macObj.update(tmp);

            mac2 = macObj.doFinal();

            // MessageDigest.isEqual compares the two arrays in full.
            if ((MessageDigest.isEqual(mac, mac2)) != true) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[42], strings[69] + e);
            throw new KLMException(e.getMessage());
        }
    }

    /**
     * Encrypts theData and returns a two-element array: index 0 holds the ciphertext, index 1 the
     * IV the cipher chose during init. Both are copied into new arrays.
     */
    public byte[][] encryptWithIv(String keType, SecretKey key, byte[] theData,
            boolean needsPadding) throws KLMException {

        byte[][] twoByteDiffHolder = new byte[2][];
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(keType, providerName);
        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[39], strings[69] + e);
            throw new KLMException(e.getMessage());
        } catch (Error er) {
            String msg = null;

            StackTraceElement[] ste = er.getStackTrace();
            for (int i = 0; i < ste.length; i++) {

                if (msg == null) {

                    msg = ste[i].toString() + "\n";

                } else {

                    msg = msg + ste[i].toString() + "\n";
                }
            }

            debugLog.trace(strings[67], logTag, strings[27], strings[56] + msg);

            debugLog.exit(strings[67], logTag, strings[17], strings[69] + er.getMessage());
            throw new KLMException(msg + "\n" + er.getMessage());
        }

        byte[] dataToEncrypt = null;
        byte[] paddingBytes = null;

        if (needsPadding) {
            int totalLength = 0;
            int numBytesOfData = theData.length;
            // Rounds the length up to a multiple of 16. For 20 bytes, 20 % 16 = 4 and (16 - 4) %
            // 16 = 12, so 12 padding bytes are added to reach 32. For 32 or 0 bytes the result is
            // 0 and nothing is added.
            int remainder = (16 - numBytesOfData % 16) % 16;

            if (remainder != 0) {
                paddingBytes = new byte[remainder];

                byte numBytes = 1;

                // Padding bytes count up from 1 and the last byte is set to 0; for 12 bytes that
                // gives 1 through 11, then 0.
                for (int i = 0; i < paddingBytes.length - 1; i++, numBytes++) {
                    paddingBytes[i] = numBytes;
                }

                paddingBytes[paddingBytes.length - 1] = 0;
            }

            totalLength = remainder + theData.length;

            dataToEncrypt = new byte[totalLength];

            try {

                System.arraycopy(theData, 0, dataToEncrypt, 0, theData.length);

                if (remainder != 0) {

                    System.arraycopy(paddingBytes, 0, dataToEncrypt, theData.length,
                            paddingBytes.length);
                }

            } catch (Exception e) {
                throw e;
            }

        } else {

            // Without padding the data is copied unchanged, so the cipher's own padding setting
            // decides whether an uneven length is accepted.
            dataToEncrypt = new byte[theData.length];

            System.arraycopy(theData, 0, dataToEncrypt, 0, theData.length);

        }

        byte[] encryptedData = null;
        byte[] ivData = null;

        try {
            // No IV is passed, so the cipher generates one, and getIV below reads it back for the
            // caller.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedData = cipher.doFinal(dataToEncrypt);
            ivData = cipher.getIV();
        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[85], strings[69] + e);
            throw new KLMException(e.getMessage());
        }

        twoByteDiffHolder[0] = new byte[encryptedData.length];
        twoByteDiffHolder[1] = new byte[ivData.length];

        System.arraycopy(encryptedData, 0, twoByteDiffHolder[0], 0,
                encryptedData.length);

        System.arraycopy(ivData, 0, twoByteDiffHolder[1], 0, ivData.length);

        return twoByteDiffHolder;

    }

    /**
     * For one provider name, frees the key's underlying object when it is not a token object, so
     * only session-scoped keys are destroyed. Other providers are left alone, and a key of another
     * class fails the cast and is rethrown as KLMException.
     */
    void destroyKey(SecretKey key) throws KLMException {

        try {
            if (providerName.equalsIgnoreCase(strings[76])) {

                try {

                    PKCS11Key p11Key = (PKCS11Key) key;

                    if (!(p11Key).getToken()) {
                        p11Key.getObject().destroy();
                    }

                } catch (Exception e) {
                    throw e;
                }

            }

        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[35], strings[69]
                                                                         + e);
            throw new KLMException(e.getMessage());
        }
    }

    /**
     * Encrypts through cipherOperation with a caller-given transformation, raw key bytes, IV and
     * optional extra input.
     */
    public byte[] encrypt(String keType, byte[] byteKey, String algorithm,
            byte[] tmp, byte[] iv, byte[] aek) throws Exception {

        return cipherOperation(keType, Cipher.ENCRYPT_MODE, byteKey, algorithm, tmp, iv, aek);

    }

    /**
     * Mirror of encrypt using DECRYPT_MODE; the same arguments must be given to reverse an encrypt
     * call.
     */
    public byte[] decrypt(String keType, byte[] byteKey, String algorithm,
            byte[] tmp, byte[] iv, byte[] aek) throws Exception {

        return cipherOperation(keType, Cipher.DECRYPT_MODE, byteKey, algorithm, tmp, iv, aek);

    }

    /**
     * Shared body of encrypt and decrypt. It builds a key from the raw bytes and the algorithm
     * name, needs a non-null IV, and always uses the provider name rather than the Provider
     * object.
     */
    protected byte[] cipherOperation(String keType, int mode, byte[] byteKey, String algorithm,
            byte[] tmp, byte[] iv, byte[] aek) throws Exception {

        String keAlgorithm = strings[57];

        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(keType, providerName);

        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[21], strings[69] + e);
            throw new KLMException(e.getMessage());
        } catch (Error er) {
            String msg = null;

            StackTraceElement[] ste = er.getStackTrace();
            for (int i = 0; i < ste.length; i++) {

                if (msg == null) {

                    msg = ste[i].toString() + "\n";

                } else {

                    msg = msg + ste[i].toString() + "\n";
                }
            }

            debugLog.trace(strings[67], logTag, strings[74], strings[56] + msg);

            debugLog.exit(strings[67], logTag, strings[32], strings[69] + er.getMessage());
            throw new KLMException(msg + "\n" + er.getMessage());
        }

        try {

            SecretKeySpec key = new SecretKeySpec(byteKey, algorithm);

            IvParameterSpec iVps = new IvParameterSpec(iv);

            try {
                cipher.init(mode, key, iVps);
                // When aek is given it goes through update before tmp, so it enters the cipher
                // state first; only doFinal's output on tmp is returned.
                if (aek != null) {
                    cipher.update(aek);
                }
            } catch (Exception e) {
                throw e;
            }

            return cipher.doFinal(tmp);
        } catch (Exception e) {
            debugLog.exit(strings[67], logTag, strings[81], strings[69] + e);
            throw new KLMException(e.getMessage());
        }

    }

    /**
     * Despite the name it returns digests, not certificates: one table-chosen digest per input
     * array, kept in input order.
     */
    public ArrayList getCertificatesByAliases(byte[][] encryptedAliases) throws Exception {
        ArrayList<byte[]> returnValue = new ArrayList<byte[]>();

        for (int i = 0; i < encryptedAliases.length; i++) {

            byte[] tmp = encryptedAliases[i];

            byte[] sha1 = digest(strings[5], tmp, 0, tmp.length);

            returnValue.add(sha1);

        }

        return returnValue;

    }

    /**
     * A null alias is rejected at once; otherwise the data store's certificate for the alias is
     * returned as a one-element array.
     */
    public Certificate[] getCertificateByAlias(String alias) throws Exception {

        try {
            if (alias == null) {
                throw new KLMException(strings[1]);
            }
        } catch (Exception e) {
            throw e;
        }

        Certificate[] encodedCerts = new Certificate[1];

        Certificate cert = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
        encodedCerts[0] = cert;

        return encodedCerts;
    }

    /**
     * Returns null for a null or empty list. Otherwise certificates are fetched one by one in list
     * order, each element cast to String.
     */
    public Certificate[] getCertificatesByAliases(ArrayList aliases) throws Exception {

        try {
            if (aliases == null || aliases.size() < 1) {
                return null;
            }
        } catch (Exception e) {
            throw e;
        }

        Certificate[] encodedCerts = new Certificate[aliases.size()];

        try {
            for (int i = 0; i < aliases.size(); i++) {
                Certificate cert = APIUtil.getDataStore().getCertificateMaterialByAlias((String) aliases.get(i)).getCertificateMaterial();
                encodedCerts[i] = cert;
            }
        } catch (Exception e) {
            throw e;
        }
        return encodedCerts;
    }

    /**
     * Byte-by-byte equality that treats any null, even two nulls, as unequal, and stops at the
     * first difference.
     */
    private boolean bytesEqual(byte[] a, byte[] b) {

        if ((a == null) || (b == null)) {
            return false;
        }

        if (a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {

            if (a[i] != b[i]) {

                return false;
            }
        }

        return true;
    }

    /**
     * Signs text with the first private-key entry the data store returns for the alias, using the
     * default provider lookup for the algorithm.
     */
    public byte[] sign(String alias, String sigAlgorithm, byte[] text, Certificate cert, char[] serverJKSPswd) throws Exception {

        Signature sig = Signature.getInstance(sigAlgorithm);

        sig.initSign((PrivateKey) APIUtil.getDataStore().getKeyMaterialByAlias(alias, ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial());
        sig.update(text);

        return sig.sign();
    }

    /**
     * Reports the ready field.
     */
    public boolean isReady() {

        return this.ready;

    }

    // Decodes the encoded string table.
    private static final String[] readStrings() {

        // Builds the fixed 88-entry table in two passes of the loop below, each pass with its own
        // starting piece length and key.
        String[] strings = new String[88];

        int stringPtr = 0;

        String currentString = "";
        int currentStringLength = currentString.length();

        int operatorType = 13;
        int xorKey = 13;
        boolean lastBlock = false;
        int i = -1;

        // Each piece is operatorType characters long, and the character that follows it gives the
        // length of the next piece. When the current text runs out, the second pass starts, and
        // after that pass the loop ends.
        main_loop: while (true) {

            i++;
            String currentOperator = currentString.substring(i, i + operatorType);

            char[] charArray = currentOperator.toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                // Each character is XORed with the pass key combined with one of seven masks,
                // chosen by the character's position mod 7.
                charArray[j] = (char) (charArray[j] ^ (xorKey ^ mask));
                j++;
            } while (j < charArray.length);

            // Entries are interned, so equal strings share one instance.
            strings[stringPtr++] = new String(charArray).intern();

            i += operatorType;
            if (i < currentStringLength) {
                operatorType = currentString.charAt(i);
                continue main_loop;
            }

            if (lastBlock) {
                break main_loop;
            }

            currentString = "";
            currentStringLength = currentString.length();

            operatorType = 17;
            xorKey = 6;
            lastBlock = true;
            i = -1;

        }

        return strings;
    }

    static {
        // The table must be built before logTag and before any constructor or method, since each
        // of them indexes into it.
        strings = readStrings();
        logTag = strings[83];
    }
}
