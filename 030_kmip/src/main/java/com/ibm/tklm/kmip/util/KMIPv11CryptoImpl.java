/*
 * Adds RSA key handling and PKCS#12 to the byte wrapping inherited from KMIPCryptoImpl, and hands
 * the wrapping and unwrapping of whole managed objects to CryptoUtilities. Format conversion rests
 * on a small DER toolkit at the end: header reads a tag and length, skip steps over one element,
 * der builds one element and concat joins byte arrays. deduceKey tries the encodings in a fixed
 * order, and produceTransparentKey builds on it. producePKCS8Bytes and produceX509Bytes wrap
 * PKCS#1 bytes in the outer structures the JCE key factory reads. The PKCS#12 methods work on an
 * in-memory keystore of type PKCS12 and turn any failure into KLMException.
 */
package com.ibm.tklm.kmip.util;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.PKCS12Object;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPrivateKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPublicKey;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;

/**
 * Cryptography of KMIP 1.1 and later: on top of key wrapping, the conversions between the RSA key
 * formats (PKCS#1, PKCS#8, X.509, transparent), PKCS#12 and the wrapping of whole key objects.
 */
public class KMIPv11CryptoImpl extends KMIPCryptoImpl {

	/** DER AlgorithmIdentifier of rsaEncryption (1.2.840.113549.1.1.1) with NULL parameters */
	private static final byte[] RSA_ALGORITHM = { 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86,
			(byte) 0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00 };

	/**
	 * The RSA key of PKCS#8, X.509, PKCS#1 private or PKCS#1 public bytes.
	 */
	public Key deduceKey(byte[] encoded) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		// NoSuchAlgorithmException propagates when no installed provider offers an RSA key
		// factory.
		KeyFactory kf = KeyFactory.getInstance("RSA");
		try {
			return kf.generatePrivate(new PKCS8EncodedKeySpec(encoded));
		} catch (InvalidKeySpecException e) {
			// not PKCS#8
		}
		try {
			return kf.generatePublic(new X509EncodedKeySpec(encoded));
		} catch (InvalidKeySpecException e) {
			// not X.509
		}
		// Bytes that fit neither wrapped form are taken as bare PKCS#1, wrapped first as a private
		// key and then, below, as a public key.
		try {
			return kf.generatePrivate(new PKCS8EncodedKeySpec(producePKCS8Bytes(encoded)));
		} catch (InvalidKeySpecException e) {
			// not PKCS#1 private
		}
		// This last attempt is not caught, so input that fits no form ends in
		// InvalidKeySpecException from the key factory.
		return kf.generatePublic(new X509EncodedKeySpec(produceX509Bytes(encoded)));
	}

	public Key deduceKey(KMIPTransparentRSAPrivateKey key) throws GeneralSecurityException {
		// RSAPrivateCrtKeySpec takes modulus, public exponent, private exponent, then p, q, the
		// two prime exponents and the CRT coefficient, and the arguments follow that order.
		return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(key.getModulus(),
				key.getPublicExponent(), key.getPrivateExponent(), key.getP(), key.getQ(), key.getPrimeExponentP(),
				key.getPrimeExponentQ(), key.getCRTCoefficient()));
	}

	public Key deduceKey(KMIPTransparentRSAPublicKey key) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
	}

	/**
	 * PKCS#8 bytes of PKCS#1 RSA private key bytes.
	 */
	public byte[] producePKCS8Bytes(byte[] pkcs1) {
		// Builds SEQUENCE { INTEGER 0, algorithm, OCTET STRING { pkcs1 } }; for a 1190-byte key
		// the OCTET STRING header is 04 82 04 A6.
		return der(0x30, concat(new byte[] { 0x02, 0x01, 0x00 }, RSA_ALGORITHM, der(0x04, pkcs1)));
	}

	public byte[] producePKCS8Bytes(RSAPrivateKey key) {
		// In the JCE, getEncoded of an RSA private key gives its PKCS#8 form, so no rebuilding is
		// needed.
		return key.getEncoded();
	}

	/**
	 * X.509 SubjectPublicKeyInfo bytes of PKCS#1 RSA public key bytes.
	 */
	public byte[] produceX509Bytes(byte[] pkcs1) {
		// The BIT STRING content starts with one zero byte, the count of unused bits, before the
		// PKCS#1 key.
		return der(0x30, concat(RSA_ALGORITHM, der(0x03, concat(new byte[] { 0 }, pkcs1))));
	}

	public byte[] produceX509Bytes(RSAPublicKey key) {
		// For an RSA public key, getEncoded gives the X.509 SubjectPublicKeyInfo form.
		return key.getEncoded();
	}

	/**
	 * The PKCS#1 key inside PKCS#8 (private) or X.509 (public) bytes.
	 */
	public byte[] producePKCS1Bytes(byte[] encoded) throws InvalidKeyException {
		// Only the start of the outer SEQUENCE's content is used, and the first element there
		// decides which branch runs.
		int[] outer = header(encoded, 0, 0x30);
		int pos = outer[0];
		if ((encoded[pos] & 0xFF) == 0x02) { // PKCS#8: version, algorithm, OCTET STRING
			// The two skips pass over the version and the algorithm, landing on the OCTET STRING
			// whose content is the PKCS#1 key.
			pos = skip(encoded, pos);
			pos = skip(encoded, pos);
			int[] key = header(encoded, pos, 0x04);
			return copy(encoded, key[0], key[1]);
		}
		pos = skip(encoded, pos); // X.509: algorithm, BIT STRING
		int[] key = header(encoded, pos, 0x03);
		// The leading unused-bits byte is dropped: for a header giving start 24 and length 271,
		// the key is the 270 bytes from position 25.
		return copy(encoded, key[0] + 1, key[1] - 1);
	}

	/**
	 * The transparent form of RSA private key bytes (PKCS#8 or PKCS#1).
	 */
	public KMIPTransparentKeyMaterial produceTransparentKey(byte[] encoded) throws InvalidKeyException, KMIPException {
		Key key;
		try {
			// deduceKey also accepts public encodings, which is why the key type is checked
			// afterwards.
			key = deduceKey(encoded);
		} catch (GeneralSecurityException e) {
			// Every security failure, including a missing RSA key factory, is reported as
			// InvalidKeyException with the cause kept.
			throw new InvalidKeyException(e);
		}
		// Only a CRT private key carries the primes and exponents the transparent form needs, so
		// public keys and non-CRT private keys are refused.
		if (!(key instanceof RSAPrivateCrtKey))
			throw new InvalidKeyException("not an RSA private key");
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
		// The transparent constructor takes the private exponent before the public one, the
		// reverse of the key spec order used in deduceKey.
		return new KMIPTransparentRSAPrivateKey(k.getModulus(), k.getPrivateExponent(), k.getPublicExponent(),
				k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
	}

	public byte[] pkcs12Encode(PrivateKey key, X509Certificate[] chain, String alias, char[] password) throws KLMException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// Loading with null input creates an empty keystore, and a keystore must be loaded
			// before any entry can be set.
			ks.load(null, null);
			ks.setKeyEntry(alias, key, password, chain);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The same password protects the key entry and the keystore as a whole.
			ks.store(out, password);
			return out.toByteArray();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	/**
	 * The private key and certificate chain stored under the alias, or under the first key entry
	 * when the alias is null or not there.
	 */
	public PKCS12Object pkcs12Decode(byte[] pkcs12, String alias, String password) throws KLMException {
		try {
			return decode(pkcs12, alias, password);
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	private PKCS12Object decode(byte[] pkcs12, String alias, String password) throws Exception {
		// A null password stays null instead of becoming an empty array, and the same pw is used
		// both to load the keystore and to read the key.
		char[] pw = password == null ? null : password.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(pkcs12), pw);
		PKCS12Object result = new PKCS12Object();
		// All aliases are recorded, certificate-only entries included, before the key alias is
		// chosen.
		result.setAliasList(ks.aliases());
		if (alias == null || !ks.isKeyEntry(alias)) {
			alias = null;
			for (String a : Collections.list(ks.aliases()))
				if (ks.isKeyEntry(a)) { alias = a; break; }
		}
		// When the keystore holds no key entry at all, alias stays null and the result carries
		// only the alias list.
		if (alias != null) {
			// A key protected by a password other than the keystore's fails here and surfaces as
			// KLMException.
			result.setPrivateKey((PrivateKey) ks.getKey(alias, pw));
			Certificate[] chain = ks.getCertificateChain(alias);
			result.setCertificateList(chain);
		}
		return result;
	}

	/**
	 * Wraps the key value of a key object; the attributes, when given, are wrapped with the key
	 * material.
	 */
	public KMIPManagedObject wrap(KMIPManagedObject object, KMIPKey encryptionKey, KMIPKey macSignatureKey,
			KMIPKeyWrappingData data, KMIPAttribute[] attributes) throws Exception {
		// Attributes are folded in only for KMIPKey objects with a non-empty array; any other
		// object, or no attributes, goes straight to CryptoUtilities below.
		if (attributes != null && attributes.length > 0 && object instanceof KMIPKey) {
			KMIPKey key = (KMIPKey) object;
			KMIPKeyBlock block = key.getKeyBlock();
			KMIPKeyValue value = block.getKeyValue();
			// Transparent material is kept as it is; otherwise the key material is cast to an
			// octet string, so any other material type throws ClassCastException.
			KMIPKeyValue withAttributes = value.getTransparentKeyMaterial() != null
					? new KMIPKeyValue(value.getTransparentKeyMaterial(), attributes)
					: new KMIPKeyValue(((KMIPDataOctetString) value.getkeyMaterial()).getValue(), attributes);
			// The wrap is applied to a new KMIPKey whose block pairs the original block with the
			// new key value, keeping the original type and identifier.
			KMIPKey copy = new KMIPKey(key.getObjectType(), key.getUniqueIdentifier(), new KMIPKeyBlock(block, withAttributes));
			return CryptoUtilities.wrap(copy, encryptionKey, macSignatureKey, data);
		}
		return CryptoUtilities.wrap(object, encryptionKey, macSignatureKey, data);
	}

	public KMIPManagedObject unwrap(KMIPManagedObject object, KMIPKey decryptionKey, KMIPKey macSignatureKey,
			KMIPKeyWrappingData data) throws Exception {
		return CryptoUtilities.unwrap(object, decryptionKey, macSignatureKey, data);
	}

	private static int[] header(byte[] b, int pos, int tag) throws InvalidKeyException {
		// Returns the content's start and length after checking that the tag at pos is the
		// expected one.
		if ((b[pos] & 0xFF) != tag)
			throw new InvalidKeyException("unexpected DER tag " + (b[pos] & 0xFF));
		int len = b[pos + 1] & 0xFF;
		int start = pos + 2;
		// A length byte below 0x80 is the length itself; above it, the low seven bits count the
		// length bytes that follow, so 82 01 0F gives n = 2, length 0x010F = 271 and content from
		// pos + 4.
		if (len > 0x80) {
			int n = len - 0x80;
			len = 0;
			for (int i = 0; i < n; i++) len = (len << 8) | (b[start + i] & 0xFF);
			start += n;
		}
		return new int[] { start, len };
	}

	private static int skip(byte[] b, int pos) throws InvalidKeyException {
		// Accepts whatever tag is at pos and returns the position just past that element's
		// content.
		int[] h = header(b, pos, b[pos] & 0xFF);
		return h[0] + h[1];
	}

	private static byte[] der(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			// Lengths of 0x80 and more use the long form with the fewest bytes, so 300 becomes 82
			// 01 2C.
			int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			out.write(0x80 + n);
			// ByteArrayOutputStream.write keeps only the low eight bits, so each shift emits one
			// length byte, most significant first.
			for (int i = n - 1; i >= 0; i--) out.write(len >> (8 * i));
		}
		out.write(content, 0, len);
		return out.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	/**
	 * Copies len bytes starting at from; a range past the end of b makes System.arraycopy throw,
	 * which is how truncated DER input surfaces from producePKCS1Bytes.
	 */
	private static byte[] copy(byte[] b, int from, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, from, r, 0, len);
		return r;
	}
}
