/*
 * Signs data and verifies signatures with a key fetched through the KMIP service, in one call or
 * across several. Both sign and verify go through start, which either resumes a parked Signature
 * or builds a new one from the key, and then feed the data to it. When finalIndicator is FALSE,
 * park stores the Signature in the shared pending map under a correlation value, and the caller
 * must send that value back with the next part. Otherwise the signature is produced or checked at
 * once. The pending map and the SecureRandom are shared by every request that goes through this
 * instance.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters.ParametersValue;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.concurrent.ConcurrentHashMap;

/**
 * KMIP Sign and Signature Verify over the JCE. The key is read through the KMIPService; the
 * signature algorithm is the hashing algorithm of the cryptographic parameters joined to the key's
 * algorithm, e.g. SHA256withRSA (SHA256 when no hashing algorithm is given). A multi-part request
 * keeps its Signature object under the correlation value handed back with the first part.
 */
public class KMIPSignService implements KLMService {

	/** Validity indicator values of a Signature Verify response */
	private static final int VALID = 1;
	/**
	 * INVALID also covers signature data that the verifier cannot parse; see verify.
	 */
	private static final int INVALID = 2;

	/**
	 * Keyed by the hex of the correlation value, so two arrays with the same bytes find the same
	 * entry. An entry is removed when the next part picks it up, and it is put back if that part
	 * is not final either.
	 */
	private final ConcurrentHashMap<String, Signature> pending = new ConcurrentHashMap<String, Signature>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * ServiceFactory creates the instance through this package-private constructor, without a
	 * provider.
	 */
	KMIPSignService() {
	}

	public SignResponse sign(String uniqueIdentifier, Parameters cryptoParams, byte[] data, KLMUserSession session) throws KLMException {
		// Single-shot form: with no correlation value and null indicators, start builds a new
		// Signature and the data is signed straight away.
		return sign(uniqueIdentifier, cryptoParams, data, null, null, null, session);
	}

	public SignResponse sign(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] correlationValue,
			Boolean initIndicator, Boolean finalIndicator, KLMUserSession session) throws KLMException {
		try {
			// Key lookup and key-type problems raise KLMException directly. JCE failures are
			// GeneralSecurityException and are wrapped below.
			Signature signature = start(uniqueIdentifier, cryptoParams, correlationValue, initIndicator, true, session);
			if (data != null) {
				signature.update(data);
			}
			// Only an explicit FALSE keeps the operation open; null or TRUE finishes it, so a
			// one-part request needs no indicators.
			if (Boolean.FALSE.equals(finalIndicator)) {
				// The response carries no signature, only the correlation value for the next part.
				// A value supplied by the caller is reused as it is.
				return new SignResponse(uniqueIdentifier, null, park(correlationValue, signature));
			}
			// sign() both produces the signature and resets the Signature object. Nothing stays
			// parked for a finished request.
			return new SignResponse(uniqueIdentifier, signature.sign());
		} catch (GeneralSecurityException e) {
			throw new KLMException("Signing of data failed", e);
		}
	}

	public SignVerifyResponse verify(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] signatureData,
			KLMUserSession session) throws KLMException {
		// Single-shot form, like the short sign overload.
		return verify(uniqueIdentifier, cryptoParams, data, signatureData, null, null, null, session);
	}

	public SignVerifyResponse verify(String uniqueIdentifier, Parameters cryptoParams, byte[] data, byte[] signatureData,
			byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator, KLMUserSession session) throws KLMException {
		try {
			Signature signature = start(uniqueIdentifier, cryptoParams, correlationValue, initIndicator, false, session);
			if (data != null) {
				signature.update(data);
			}
			if (Boolean.FALSE.equals(finalIndicator)) {
				// Here the validity argument is 3 rather than VALID or INVALID, and the Signature
				// is parked until a later part finishes it.
				return new SignVerifyResponse(uniqueIdentifier, null, 3, park(correlationValue, signature));
			}
			// Checked only on the final part, so earlier parts may leave the signature data out.
			if (signatureData == null) {
				throw new KLMException("Signature Data is missing");
			}
			boolean valid;
			try {
				// A malformed signature makes verify throw SignatureException. That is caught here
				// and reported as INVALID instead of failing the request.
				valid = signature.verify(signatureData);
			} catch (java.security.SignatureException e) {
				valid = false;
			}
			return new SignVerifyResponse(uniqueIdentifier, null, valid ? VALID : INVALID);
		} catch (GeneralSecurityException e) {
			throw new KLMException("Verification of signature failed", e);
		}
	}

	/**
	 * Gives the Signature of a pending multi-part request, or a new one set up with the key.
	 */
	private Signature start(String uniqueIdentifier, Parameters cryptoParams, byte[] correlationValue,
			Boolean initIndicator, boolean forSigning, KLMUserSession session) throws KLMException, GeneralSecurityException {
		// A correlation value without a TRUE initIndicator marks a continuation: the identifier
		// and parameters of this call are ignored, and the parked Signature is taken out of the
		// map. With initIndicator TRUE, a new operation starts even when a correlation value is
		// given.
		if (correlationValue != null && !Boolean.TRUE.equals(initIndicator)) {
			Signature signature = pending.remove(toHex(correlationValue));
			if (signature == null) {
				throw new KLMException("No pending operation for the correlation value");
			}
			return signature;
		}
		// The identifier is required only when a new operation starts, not on a continuation.
		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KLMException("Unique Identifier is missing");
		}
		KMIPObject object = ServiceFactory.getKMIPService().get(uniqueIdentifier, session);
		if (!(object instanceof KLMKey)) {
			throw new KLMException("Unique Identifier specified is not for a Key");
		}
		Key key = ((KLMKey) object).getKeyMaterial();
		// If the JCE has no provider for the built name, getInstance throws
		// NoSuchAlgorithmException, which the caller wraps in a KLMException.
		Signature signature = Signature.getInstance(algorithm(cryptoParams, key));
		if (forSigning) {
			// Signing needs the private half of a key pair and verifying the public half. A key
			// that is neither fails both checks.
			if (!(key instanceof PrivateKey)) {
				throw new KLMException("Unique Identifier specified is not for a private key");
			}
			signature.initSign((PrivateKey) key);
		} else {
			if (!(key instanceof PublicKey)) {
				throw new KLMException("Unique Identifier specified is not for a public key");
			}
			signature.initVerify((PublicKey) key);
		}
		return signature;
	}

	private static String algorithm(Parameters cryptoParams, Key key) {
		// Used when no parameters are given or when they carry no hashing algorithm.
		String hash = "SHA256";
		String keyAlgorithm = key.getAlgorithm();
		// Only the first value of the parameters is read; any further values are ignored.
		if (cryptoParams != null && cryptoParams.size() > 0) {
			ParametersValue value = (ParametersValue) cryptoParams.getValueAt(0);
			if (value.getHash() != null) {
				hash = value.getHash().getType().name();
			}
			if (value.getCrypto() != null) {
				// A cryptographic algorithm in the parameters replaces the key's own algorithm
				// name.
				keyAlgorithm = value.getCrypto().getType().name();
			}
		}
		// The JCE names EC signatures with ECDSA. For example, SHA384 with an EC key gives
		// SHA384withECDSA, and no parameters with an RSA key gives SHA256withRSA.
		if ("EC".equals(keyAlgorithm)) {
			keyAlgorithm = "ECDSA";
		}
		return hash + "with" + keyAlgorithm;
	}

	/**
	 * Keeps the Signature of a request that is not finished, under the given correlation value or
	 * a new random one, and gives that value back.
	 */
	private byte[] park(byte[] correlationValue, Signature signature) {
		if (correlationValue == null) {
			// A new operation with no caller value gets 16 random bytes, which become a
			// 32-character hex key.
			correlationValue = new byte[16];
			random.nextBytes(correlationValue);
		}
		// An existing entry under the same value is replaced.
		pending.put(toHex(correlationValue), signature);
		return correlationValue;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two lower-case hex digits per byte, including negative bytes; for example {0x0a,
			// (byte) 0xff} gives "0aff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
