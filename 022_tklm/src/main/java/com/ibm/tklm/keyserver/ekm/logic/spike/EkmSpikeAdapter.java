/*
 * Adapts an EKM key-server session to the CryptoContext interface, handing certificate, wrapping,
 * derivation, rewrap and signature work to an EkmCryptoUtil and certificate checks to a
 * SpikeCertificateValidator. A static initializer fills a shared string table once per class load,
 * and methods take their config keys, trace labels and error messages from it by index.
 * getCertificateChain stores the key alias read from config in an instance field, and
 * rewrapPrivateKey refuses to run until that field is set, so the chain must be fetched first on
 * the same instance. Timeout and interval settings are read in minutes and returned in seconds.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.message.CryptoContext;
import com.ibm.tklm.keyserver.ekm.message.ProtocolException;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class EkmSpikeAdapter implements CryptoContext {

    private EkmCryptoUtil spikeLogic;
    private EkmKeyServer session;
    private Config config;
    private KMSDebug debug = KMSDebug.getInstance();
    private static String className;
    String keyAlias;
    private SpikeCertificateValidator certValidator;

    private static final String ekmEntryName;
    private static final String ekmGroupName;
    private static final String ekmTagName;
    private static final String[] stringTable;

    static {
        // Holds 24 entries filled in order by the two loops below, so every index used later
        // depends on the order of the chunks in both blobs.
        String[] table = new String[24];
        int count = 0;

        // Each blob is a sequence of encoded strings, each preceded by its length
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 5;
        int pos = -1;
        // Reads the blob as length-prefixed chunks: each pass decodes chunkLength characters
        // starting just after the prefix, then takes the next character's code as the following
        // chunk's length.
        do {
            pos++;
            table[count++] = decode(encoded.substring(pos, pos + chunkLength), 76);
            pos += chunkLength;
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
            }
        } while (pos < length);

        encoded = "";
        length = encoded.length();
        chunkLength = '%';
        pos = -1;
        do {
            pos++;
            // The second blob uses key 28 where the first used 76, and it continues filling the
            // table where the first loop stopped.
            table[count++] = decode(encoded.substring(pos, pos + chunkLength), 28);
            pos += chunkLength;
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
            }
        } while (pos < length);

        // These constants are fixed indexes into the table, so reordering its entries would change
        // their values.
        stringTable = table;
        ekmGroupName = stringTable[13];
        ekmTagName = stringTable[8];
        ekmEntryName = stringTable[5];
        className = stringTable[12];
    }

    /**
     * XORs each character with key XOR a mask picked by its position mod 7; for example, with key
     * 76 the character at position 0 is XORed with 76 ^ 24 = 84. Applying the same key twice
     * restores the input, and the result is interned.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 34;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public EkmSpikeAdapter(EkmCryptoUtil spikeLogic, EkmKeyServer session) throws KLMException {
        this.spikeLogic = spikeLogic;
        this.session = session;
        this.config = session.getConfig();
        // The validator is built from the same session this adapter wraps.
        certValidator = new SpikeCertificateValidator(session);
    }

    @Override
    public int getTimeoutSeconds() {
        // Falls back to 300 seconds when the setting is missing, not an integer, or not a String;
        // otherwise it is read as minutes, so "10" gives 600.
        int ret = 300;
        try {
            String incoming = (String) config.get(stringTable[6]);
            if (incoming == null) {
                ret = 300;
            } else {
                ret = new Integer(incoming).intValue();
                ret *= 60;
            }
        } catch (Exception e) {
            ret = 300;
        }
        return ret;
    }

    @Override
    public int getIntervalSeconds() {
        // Same rules as getTimeoutSeconds but for a different config key: missing or unparsable
        // values give 300, and "2" gives 120.
        int ret = 300;
        try {
            String incoming = (String) config.get(stringTable[4]);
            if (incoming == null) {
                ret = 300;
            } else {
                ret = new Integer(incoming).intValue();
                ret *= 60;
            }
        } catch (Exception e) {
            ret = 300;
        }
        return ret;
    }

    /**
     * Result codes: 0 when the validator accepts, 3 when it rejects, 1 when it throws
     * KLMException; a certificate that is not X509 raises an uncaught ClassCastException.
     */
    public int validateCertificate(Certificate cert) {
        try {
            if (certValidator.validate((X509Certificate) cert)) {
                return 0;
            } else {
                return 3;
            }
        } catch (KLMException e) {
            return 1;
        }
    }

    @Override
    public int validateCertificateChain(Certificate[] chain) {
        try {
            // The array cast needs an array whose runtime type is X509Certificate[]; a plain
            // Certificate[] fails with ClassCastException even if every element is X509.
            if (certValidator.validateChain((X509Certificate[]) chain)) {
                return 0;
            } else {
                return 3;
            }
        } catch (KLMException e) {
            return 1;
        }
    }

    @Override
    public Certificate[] getCertificateChain(byte[][] certs) throws Exception {

        try {
            // Keeps the alias in a field for later rewrapPrivateKey calls; a missing alias raises
            // KLMException, which the catch passes on unchanged.
            keyAlias = (String) config.get(stringTable[22]);
            if (keyAlias == null) {
                throw new KLMException(stringTable[20]);
            }
        } catch (Exception e) {
            throw e;
        }
        return spikeLogic.getCertificateChain(keyAlias);
    }

    @Override
    public ArrayList getCertificates() throws Exception {
        // Takes the encoded certificates held by the validator and decodes them into certificate
        // objects through spikeLogic.
        byte[][] certs = certValidator.getEncodedCertificates();
        return spikeLogic.decodeCertificates(certs);
    }

    @Override
    public byte[] wrapData(String name, byte[] data, byte[] iv, byte[] context, byte[] entry) throws Exception {
        debug.entry(stringTable[0], className
                , stringTable[2]);

        // Key id is the name cut at the first occurrence of the separator, or the whole name when
        // it is absent; the full name is still passed alongside it.
        String keyid = name;
        if (name.indexOf("") != -1) {
            keyid = name.substring(0, name.indexOf(""));
        }

        debug.trace(stringTable[0], className
                , stringTable[18], stringTable[1] + name + stringTable[21] + keyid);
        return spikeLogic.wrapData(name, data, keyid, iv, context, entry);
    }

    @Override
    public byte[] unwrapData(String name, byte[] data, byte[] iv, byte[] context, byte[] entry) throws Exception {
        debug.entry(stringTable[0], className
                , stringTable[7]);

        // Splits the key id the same way as wrapData, so wrapping and unwrapping resolve the same
        // key for a given name.
        String keyid = name;
        if (name.indexOf("") != -1) {
            keyid = name.substring(0, name.indexOf(""));
        }

        debug.trace(stringTable[0], className, stringTable[17], stringTable[3] + name + stringTable[16] + keyid);
        return spikeLogic.unwrapData(name, data, keyid, iv, context, entry);
    }

    @Override
    public byte[] deriveKey(String name, byte[] wrappedKey, byte[] context, int derivationPurpose, int keyLength) throws Exception {

        return spikeLogic.deriveKey(name, wrappedKey, context, derivationPurpose, keyLength);
    }

    @Override
    public byte[] rewrapPrivateKey(String name, byte[] wrappedPrivateKey, Certificate sendTo) throws Exception {

        try {
            // keyAlias is only set by getCertificateChain, so calling this first fails here.
            if (keyAlias == null) {
                throw new Exception(stringTable[10]);
            }
        } catch (Exception e) {
            throw e;
        }
        debug.trace(stringTable[0], className, stringTable[14], stringTable[3] + name);

        // Passes the session context so the rewrapped key is bound to the current session.
        return spikeLogic.rewrapPrivateKey(keyAlias, name, wrappedPrivateKey, sendTo, session.getSessionContext());
    }

    @Override
    public boolean verifySignature(String name, byte[] parms, byte[] wrappedKey, PublicKey ourCert) throws Exception {

        // Note the argument order: spikeLogic expects the public key first and the parameters
        // last.
        return spikeLogic.verifySignature(ourCert, name, wrappedKey, parms);
    }

    @Override
    public SecretKey createSecretKey(byte[] keyData, String keyAlg) throws Exception {

        debug.entry(stringTable[0], className, stringTable[23] + keyAlg);

        // SecretKeySpec throws IllegalArgumentException when keyData or keyAlg is null or keyData
        // is empty.
        SecretKey key = new SecretKeySpec(keyData, keyAlg);
        return key;
    }

    @Override
    public boolean validateAuthToken(byte wrappedKeyFormatType, byte[] authTokenData, Certificate certificate) throws Exception {

        debug.entry(stringTable[11], className
                , stringTable[9]);

        // Only format type 9 carries an auth token to check; every other format is accepted
        // without inspecting the token.
        if (wrappedKeyFormatType == 9) {

            // A certificate that is not X509 causes a ClassCastException here that reaches the
            // caller.
            X500Principal issDN = ((X509Certificate) certificate).getIssuerX500Principal(); // Get Issuer DN

            // Form and Get our X500Principal from the authtoken
            X500Principal sharedDN = null;
            try {
                // Expects the token bytes to be a DER-encoded distinguished name; bytes that fail
                // to parse become a ProtocolException with fixed codes.
                sharedDN = new X500Principal(authTokenData);
            } catch (IllegalArgumentException e) {
                debug.trace(stringTable[0], className, stringTable[15], e);
                throw new ProtocolException(stringTable[19], (byte) 116, 99);
            }
            try {
                // Do the compare
                if (issDN.equals(sharedDN)) {
                    return true;
                } else {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
        } else {
            return true;
        }
    }
}
