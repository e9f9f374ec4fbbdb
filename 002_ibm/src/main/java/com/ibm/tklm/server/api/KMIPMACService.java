/*
 * Computes and checks MACs for KMIP requests. start either resumes a parked Mac or builds a JCE
 * Mac keyed with material read through KMIPService.get. mac then feeds the data and either
 * finishes or parks the Mac under a correlation value. The pending map is the only state shared
 * across calls, so each later part must send the correlation value returned by the part before it.
 * macVerify reuses the single-part path.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.MACVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.ParametersValue;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * KMIP MAC and MAC Verify over the JCE. The key is read through the KMIPService; the MAC algorithm
 * is the cryptographic algorithm of the parameters when it is an HMAC, else Hmac joined to their
 * hashing algorithm, else the key's own algorithm. A multi-part request keeps its Mac object under
 * the correlation value handed back with the first part.
 */
public class KMIPMACService implements KLMService {

	/** Validity indicator values of a MAC Verify response */
	private static final int VALID = 1;
	/**
	 * Results of the verify comparison: 1 when the computed MAC matches the supplied one, 2
	 * otherwise.
	 */
	private static final int INVALID = 2;

	/**
	 * Keyed by the correlation value in lowercase hex. An entry left by a request that never sends
	 * a final part stays here.
	 */
	private final ConcurrentHashMap<String, Mac> pending = new ConcurrentHashMap<String, Mac>();
	private final SecureRandom random = new SecureRandom();

	KMIPMACService() {
	}

	public MACResponse mac(String uniqueIdentifier, Parameters cryptoParams, byte[] data, KLMUserSession session) throws KLMException {
		// Single-part form: no correlation value and no indicators, so the Mac is always built
		// fresh and always finished.
		return mac(uniqueIdentifier, cryptoParams, data, null, null, null, session);
	}

	public MACResponse mac(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] correlationValue,
			Boolean initIndicator, Boolean finalIndicator, KLMUserSession session) throws KLMException {
		try {
			Mac mac = start(uniqueIdentifier, cryptoParams, correlationValue, initIndicator, session);
			if (data != null) {
				mac.update(data);
			}
			// Only an explicit FALSE keeps the operation open. A null indicator counts as final,
			// so a caller that sends no indicator gets the MAC at once.
			if (Boolean.FALSE.equals(finalIndicator)) {
				// The response holds no MAC data, only the correlation value the next part must
				// send.
				return new MACResponse(uniqueIdentifier, null, park(correlationValue, mac));
			}
			return new MACResponse(uniqueIdentifier, mac.doFinal());
		} catch (GeneralSecurityException e) {
			throw new KLMException("Generation of mac on data failed", e);
		}
	}

	public MACVerifyResponse macVerify(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] macData,
			KLMUserSession session) throws KLMException {
		if (macData == null) {
			throw new KLMException("MAC Data is missing");
		}
		MACResponse computed = mac(uniqueIdentifier, cryptoParams, data, session);
		// MessageDigest.isEqual takes time that does not depend on where the arrays differ, and it
		// returns false when their lengths differ.
		boolean valid = MessageDigest.isEqual(computed.getData(), macData);
		return new MACVerifyResponse(uniqueIdentifier, valid ? VALID : INVALID);
	}

	private Mac start(String uniqueIdentifier, Parameters cryptoParams, byte[] correlationValue,
			Boolean initIndicator, KLMUserSession session) throws KLMException, GeneralSecurityException {
		// A correlation value without initIndicator TRUE means a later part. The parked Mac is
		// removed, so each value works once until park stores it again. With initIndicator TRUE a
		// new Mac is built even when a value is given, and park then reuses that value.
		if (correlationValue != null && !Boolean.TRUE.equals(initIndicator)) {
			Mac mac = pending.remove(toHex(correlationValue));
			if (mac == null) {
				throw new KLMException("No pending operation for the correlation value");
			}
			return mac;
		}
		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KLMException("Unique Identifier is missing");
		}
		KMIPObject object = ServiceFactory.getKMIPService().get(uniqueIdentifier, session);
		if (!(object instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}
		Key key = ((KLMKey) object).getKeyMaterial();
		if (key == null || key.getEncoded() == null) {
			throw new KLMException("Material not found, key seems to be destroyed");
		}
		String algorithm = algorithm(cryptoParams, key);
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key.getEncoded(), algorithm));
		return mac;
	}

	/**
	 * For example, a crypto type HmacSHA256 gives "HmacSHA256", and a hash type named SHA256 with
	 * no HMAC crypto type also gives "HmacSHA256". With no parameters, the key's own algorithm is
	 * used. Only the first parameter entry is read.
	 */
	private static String algorithm(Parameters cryptoParams, Key key) {
		if (cryptoParams != null && cryptoParams.size() > 0) {
			ParametersValue value = (ParametersValue) cryptoParams.getValueAt(0);
			if (value.getCrypto() != null && value.getCrypto().getType().name().startsWith("Hmac")) {
				return value.getCrypto().getType().name();
			}
			if (value.getHash() != null) {
				return "Hmac" + value.getHash().getType().name();
			}
		}
		return key.getAlgorithm();
	}

	private byte[] park(byte[] correlationValue, Mac mac) {
		if (correlationValue == null) {
			// With no value yet, 16 random bytes are made; they go back to the caller as the
			// handle for the next part.
			correlationValue = new byte[16];
			random.nextBytes(correlationValue);
		}
		pending.put(toHex(correlationValue), mac);
		return correlationValue;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two lowercase digits per byte, e.g. byte -1 gives "ff", so 16 bytes make a
			// 32-character key.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
