/*
 * Declares what the handshake messages call on the key server. SignedMessage uses encrypt and
 * decrypt with a fresh 16 byte IV and null authData, and uses encryptRange to compute a MAC over
 * the IV followed by the cipher text. An implementation must therefore return the same MAC for the
 * same key and bytes, or open will reject what seal produced.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * What a key exchange session asks of the key server: its time limits, the certificates it
 * presents and trusts, and the cipher, MAC and signature operations done with the server's keys.
 */
public interface ProtocolConfig {

	/** Seconds that a session waits for the peer's next message. */
	int getReadTimeout();

	/** Seconds that a session may take to send its reply. */
	int getWriteTimeout();

	/** 0 when the chain is trusted, another value when it is not or cannot be checked. */
	int validateCertificates(Certificate[] certificates);

	/** The server's certificate chain, chosen for the peer's list of trusted certificate hashes. */
	Certificate[] loadCertificates(byte[][] certificatesBytes) throws Exception;

	/** The hashes of the public keys of the certificates that the server trusts. */
	ArrayList listKeys() throws Exception;

	/**
	 * Encrypts data under key with the given IV, keyId naming the algorithm; SignedMessage.seal
	 * always passes null authData.
	 */
	byte[] encrypt(String keyId, byte[] key, byte[] IV, byte[] data, byte[] authData) throws Exception;

	/**
	 * Reverses encrypt for the same algorithm, key and IV; SignedMessage.open calls it only after
	 * the MAC has matched.
	 */
	byte[] decrypt(String keyId, byte[] key, byte[] IV, byte[] data, byte[] authData) throws Exception;

	/** The MAC (named by keyId, keyed by C) of the given range of IV. */
	byte[] encryptRange(String keyId, byte[] C, byte[] IV, int offset, int limit) throws Exception;

	/** Signs the data with the private key that belongs to the certificate. */
	byte[] encryptForCertificate(String keyId, byte[] dataToSign, Certificate certificate) throws Exception;

	/**
	 * True when the signature over dataToSign verifies with key under the algorithm that alg
	 * names.
	 */
	boolean verifySignature(String alg, byte[] signature, byte[] dataToSign, PublicKey key) throws Exception;

	/**
	 * Builds a SecretKey of the named algorithm from raw key material.
	 */
	SecretKey createSecretKey(byte[] keyMaterial, String algorithm) throws Exception;

	/** Whether the certificate's issuer is the one named (for issuer type 9, a DER name). */
	boolean checkIssuer(byte algId, byte[] oid, Certificate cert) throws Exception;
}
