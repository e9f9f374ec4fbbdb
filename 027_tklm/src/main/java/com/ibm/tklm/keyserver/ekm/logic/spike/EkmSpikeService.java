/*
 * Supplies the protocol layer's ProtocolConfig callbacks by handing crypto work to an EkmCrypto
 * instance and trust checks to a SpikeCertificateValidator built from the EkmManager. Timeouts
 * come from Config entries and fall back to 300 when an entry is missing or can't be parsed.
 * loadCertificates reads the certificate alias from Config and keeps it in keyAlias.
 * encryptForCertificate depends on that field, so loadCertificates must run first on the same
 * instance. Log and error text comes from constants built once at class load by s2.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolConfig;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class EkmSpikeService implements ProtocolConfig {

	private KMSDebug debug = KMSDebug.getInstance();

	private static String logTag = s2("");

	private EkmCrypto logic;

	private EkmManager context;

	private Config config;

	String keyAlias;

	private SpikeCertificateValidator certificateValidator;

	private static final String certificateKey = s2("");

	private static final String readTimeoutKey = s2("");

	private static final String writeTimeoutKey = s2("");
	
	private static final String[] messages = {
		s2(""),
		s2(""),
		s2(""), 
		s2(""), 
		s2(""), 
		s2(""), 
		s2(""),
		s2(""),
		s2(""),
		s2(""),
		s2("")
	};
	
	/**
	 * Arrays of length zero, or of length two and more, come back unchanged. Only a
	 * single-character string has its one char XORed with 0x35 before fromXorChars applies the
	 * positional key.
	 */
	private static char[] toXorChars(String x) {
	    char[] ret = x.toCharArray();
	    if (ret.length >= 2) return ret;
	    if (ret.length == 0) return ret;
	    ret[0] ^= 0x35;
	    return ret;
	}
	
	private static String s2(String s) {
		return fromXorChars(toXorChars(s));
	}
	
	// XORs every character with a key that repeats every five positions
	private static String fromXorChars(char[] x) {
	    int index = 0;
	    do {
	        // The index % 5 here keeps the key cycling; for example, position 7 maps to 2 and is
	        // XORed with 1.
	        x[index] ^= xorFromIndex(index % 5);
	        index++;
	    } while (index < x.length);
	    // intern returns the pooled canonical instance, so equal results share one String.
	    return new String(x).intern();
	}
	
	/**
	 * Get the xor key for the given index.
	 * @param index the index to use.
	 * @returns the short xor key.
	 */
	private static short xorFromIndex(int index) {
	    switch (index) {
	        case 0:
	            return (short) 60;
	        case 1:
	            return (short) 73;
	        case 2:
	            return (short) 1;
	        case 3:
	            return (short) 55;
	        default:
	            return (short) 53;
	    }
	}

	/**
	 * Keeps the manager's Config reference for all later lookups and builds the validator from the
	 * same manager; the constructor declares KLMException.
	 */
	public EkmSpikeService(EkmCrypto logic, EkmManager context)
			throws KLMException {
		this.logic = logic;
		this.context = context;
		this.config = context.getConfig();
		this.certificateValidator = new SpikeCertificateValidator(context);
	}

	@Override
	public int getReadTimeout() {
		try {
			// A missing entry and a non-numeric one (NumberFormatException, caught below) both
			// give 300. A set value is multiplied by 60, so "5" yields 300 and "2" yields 120.
			String value = (String) config.get(readTimeoutKey);
			if (value == null) {
				return 300;
			} else {
				Integer iValue = new Integer(value);
				return iValue.intValue() * 60;
			}
		} catch (Exception e) {
			return 300;
		}
	}

	@Override
	public int getWriteTimeout() {
		try {
			// Same rule as the read timeout, against its own Config key.
			String value = (String) config.get(writeTimeoutKey);
			if (value == null) {
				return 300;
			} else {
				Integer iValue = new Integer(value);
				return iValue.intValue() * 60;
			}
		} catch (Exception e) {
			return 300;
		}
	}

	public int validateCertificate(Certificate certificate) {
		try {
			// Maps the validator's answer to status codes: 0 trusted, 3 not trusted, 1 when
			// validation throws KLMException. A non-X.509 certificate makes the cast throw
			// ClassCastException, which is not caught here.
			if (certificateValidator
					.isTrusted((X509Certificate) certificate) == true) {
				return 0;
			} else {
				return 3;
			}
		} catch (KLMException e) {
			return 1;
		}
	}

	@Override
	public int validateCertificates(Certificate[] certificates) {
		try {
			// The array cast succeeds only when the runtime array type is X509Certificate[] or a
			// subtype, not merely when every element is X.509. The return codes match
			// validateCertificate.
			if (certificateValidator
					.isTrustedChain((X509Certificate[]) certificates) == true) {
				return 0;
			} else {
				return 3;
			}
		} catch (KLMException e) {
			return 1;
		}
	}
	
	@Override
	public Certificate[] loadCertificates(byte[][] certificatesBytes)
			throws Exception {
		
		// The returned chain comes from the configured alias via EkmCrypto, not from
		// certificatesBytes. The alias is stored because encryptForCertificate signs with it, and
		// a missing entry fails here with KLMException.
		keyAlias = (String) config.get(certificateKey);
		if (keyAlias == null) {
			throw new KLMException(messages[7]);
		}
		return logic.getCertificateChain(keyAlias);
	}
		
	@Override
	public ArrayList listKeys() throws Exception {
		// Digests every certificate the validator loads and lets EkmCrypto build the returned
		// list.
		byte[][] certificatesBytes = certificateValidator.loadCertificateBytes();
		return logic.digestAll(certificatesBytes);
	}
	
	@Override
	public byte[] encrypt(String keyId, byte[] key, byte[] IV, byte[] data,
			byte[] authData) throws Exception {
		debug.entry(messages[2], logTag, messages[6]);
		String digest = keyId;
		
		if (keyId.indexOf("") != -1) {
			digest = keyId.substring(0, keyId.indexOf(""));
		}
		
		debug.trace(messages[2], logTag, messages[6], messages[5]+keyId+messages[4]+digest);
		
		// EkmCrypto receives both the full key id and the digest derived above.
		return logic.encrypt(keyId, key, digest, IV, data, authData);
	}

	@Override
	public byte[] decrypt(String keyId, byte[] key, byte[] IV, byte[] data,
			byte[] authData) throws Exception {
		debug.entry(messages[2], logTag, messages[3]);
		String digest = keyId;
		
		if (keyId.indexOf("") != -1) {
			digest = keyId.substring(0, keyId.indexOf(""));
		}
		
		debug.trace(messages[2], logTag, messages[3], messages[5]+keyId+messages[4]+digest);
		return logic.decrypt(keyId, key, digest, IV, data, authData);
	}

	@Override
	public byte[] encryptRange(String keyId, byte[] C, byte[] IV, int offset,
			int limit) throws Exception {
		// The returned bytes are the MAC that EkmCrypto computes from C and IV over offset and
		// limit.
		return logic.computeMac(keyId, C, IV, offset, limit);
	}

	@Override
	public byte[] encryptForCertificate(String keyId, byte[] dataToSign,
			Certificate certificate) throws Exception{
		// keyAlias is set only by loadCertificates, so calling this first throws. The signature
		// uses that alias, the manager's password and the given certificate.
		if (keyAlias == null) {
			throw new Exception(messages[8]);
		}
		
		debug.trace(messages[2], logTag, messages[9], messages[5]+keyId);
		return logic.sign(keyAlias, keyId, dataToSign, certificate, context.getPassword());
	}

	@Override
	public boolean verifySignature(String alg, byte[] signature,
			byte[] dataToSign, PublicKey key) throws Exception{
		// Arguments reach EkmCrypto in a different order: key, algorithm, data, then signature.
		return logic.verifySignature(key, alg, dataToSign, signature);
	}

	@Override
	public SecretKey createSecretKey(byte[] keyMaterial, String algorithm)
			throws Exception {
		debug.entry(messages[2], logTag, messages[10]+algorithm);
		// SecretKeySpec throws IllegalArgumentException for null or empty key material or a null
		// algorithm.
		return new SecretKeySpec(keyMaterial, algorithm);
	}
	
	@Override
	public boolean checkIssuer(byte algId, byte[] oid, Certificate cert) throws Exception {
		debug.entry(messages[2], logTag, messages[1]);
		
		// Only algorithm id 9 compares issuers; every other id is accepted without looking at the
		// certificate.
		if (algId == 9) {
			X500Principal principal = ((X509Certificate)cert).getIssuerX500Principal();
			X500Principal compare = null;
			try {
				// X500Principal parses oid as a DER-encoded distinguished name, and malformed
				// bytes are rethrown as an EkmException.
				compare = new X500Principal(oid);
			} catch (IllegalArgumentException e) {
				debug.trace(messages[2], logTag, messages[1], e);
				throw new EkmException (messages[0], (byte)0x74, 0x63);
			}
			// X500Principal equality compares canonical name forms, so only the whole issuer name
			// matches.
			if (principal.equals(compare)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
