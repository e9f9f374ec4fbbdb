/*
 * Declares the cryptographic operations the KMIP layer uses on keys. The two abstract methods wrap
 * and unwrap raw bytes, and every other method has a default that throws
 * UnsupportedOperationException. An implementation that covers only byte wrapping therefore needs
 * just two methods and fails at call time for the rest, while a fuller implementation overrides
 * the defaults. Callers must be ready for that unchecked exception from any default method the
 * active implementation leaves alone.
 */
package com.ibm.tklm.kmip.util;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.PKCS12Object;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPrivateKey;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentRSAPublicKey;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wraps and unwraps key values as the key wrapping data tells (encryption key, MAC/signature key,
 * wrapping method). The key format conversions, PKCS#12 and the wrapping of whole objects belong
 * to the KMIP 1.1 implementation; the 1.0 one refuses them.
 */
public interface KMIPCrypto {

	/**
	 * Both keys are passed together with the wrapping data, and the long throws list lets
	 * implementations pass JCE exceptions straight through instead of wrapping them.
	 */
	byte[] wrap(byte[] toWrap, KMIPKey encryptionKey, KMIPKey macSignatureKey, KMIPKeyWrappingData data)
			throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, IllegalArgumentException,
			InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException, SignatureException, KMIPException;

	/**
	 * Mirrors the byte wrap, with the same kinds of arguments and checked exceptions and the
	 * decryption key in the encryption key's place.
	 */
	byte[] unwrap(byte[] toUnwrap, KMIPKey decryptionKey, KMIPKey macSignatureKey, KMIPKeyWrappingData data)
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
			SignatureException, KMIPException;

	/**
	 * Wrapping and unwrapping of whole objects throw by default; the message names the KMIP
	 * version whose implementation supplies them.
	 */
	default KMIPManagedObject wrap(KMIPManagedObject object, KMIPKey encryptionKey, KMIPKey macSignatureKey,
			KMIPKeyWrappingData data, KMIPAttribute[] attributes) throws Exception {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default KMIPManagedObject unwrap(KMIPManagedObject object, KMIPKey decryptionKey, KMIPKey macSignatureKey,
			KMIPKeyWrappingData data) throws Exception {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	/**
	 * The three deduceKey overloads turn encoded bytes, a transparent RSA private key or a
	 * transparent RSA public key into a JCE Key.
	 */
	default Key deduceKey(byte[] encoded) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default Key deduceKey(KMIPTransparentRSAPrivateKey key) throws GeneralSecurityException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default Key deduceKey(KMIPTransparentRSAPublicKey key) throws GeneralSecurityException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	/**
	 * The byte overloads of the producer methods take PKCS#1 or encoded input, while the
	 * RSAPrivateKey and RSAPublicKey overloads start from JCE keys; by default each throws before
	 * any declared checked exception can arise.
	 */
	default byte[] producePKCS8Bytes(byte[] pkcs1) throws InvalidKeyException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default byte[] producePKCS8Bytes(RSAPrivateKey key) {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default byte[] produceX509Bytes(byte[] pkcs1) throws InvalidKeyException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default byte[] produceX509Bytes(RSAPublicKey key) {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default byte[] producePKCS1Bytes(byte[] encoded) throws InvalidKeyException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default KMIPTransparentKeyMaterial produceTransparentKey(byte[] encoded) throws InvalidKeyException, KMIPException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	/**
	 * Both PKCS#12 methods declare KLMException, so an implementation has to report keystore
	 * failures through it.
	 */
	default byte[] pkcs12Encode(PrivateKey key, X509Certificate[] chain, String alias, char[] password) throws KLMException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}

	default PKCS12Object pkcs12Decode(byte[] pkcs12, String alias, String password) throws KLMException {
		throw new UnsupportedOperationException("KMIP 1.1");
	}
}
