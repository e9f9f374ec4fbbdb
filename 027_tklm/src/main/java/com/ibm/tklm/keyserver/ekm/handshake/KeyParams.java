/*
 * Holds the server's state for one key exchange and derives the session keys from it. A caller
 * fills it from the peer's hello, runs setCipherSuites, sets the server's ephemeral key pair, both
 * nonces and the peer's key share, then calls deriveKeys. The key getters return null until
 * deriveKeys has run. getCipherAlgorithm, computeDigest, deriveKeys, getUsage and getFlagsExtra
 * read the chosen records, so setCipherSuites must succeed first. Fields are plain and
 * unsynchronized.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.tklm.keyserver.ekm.header.EkmException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Vector;

import javax.crypto.KeyAgreement;

/**
 * The parameters and keys of one key exchange, seen from the server.
 * <p>
 * The algorithms are chosen from the peer's offer (see setCipherSuites): for each record type,
 * the first offered record whose value the server supports. The server supports the values that
 * DataRecord.describeCode names: the cipher TYPE1_VALUE_A (16 byte keys and blocks), the digest
 * TYPE2_VALUE_B (64 byte digest keys), the record MAC TYPE3_VALUE_A (64 byte MAC keys), the
 * elliptic curve group TYPE4_VALUE_B and the signature algorithm TYPE_NEG67_VALUE_B.
 * <p>
 * deriveKeys agrees a secret with the peer's key share (ECDH), takes a master secret as the MAC
 * (with the chosen digest) of that secret under the seed (the peer's nonce and the server's
 * nonce), and expands it into keys: MAC blocks of the seed and a counter, keyed by the master
 * secret. The keys are taken in this order: the peer's and the server's digest keys, the peer's
 * and the server's MAC keys, the peer's and the server's cipher keys, and an IV.
 */
public class KeyParams {
	/**
	 * The shown message classes cast this to a byte as their default version, and getMajorVersion
	 * always returns it, whatever the peer sent.
	 */
	static final int MAJOR_VERSION = 1;

	/**
	 * Row i lists the values accepted for chosen[i], so the rows must stay in the type order of
	 * the peer's offer. Rows 4 and 5 both accept TYPE_NEG67_VALUE_B, one for each side's signature
	 * algorithm. Adding a value to a row widens what is accepted, but preference still follows the
	 * peer's order.
	 */
	private static final int[][] SUPPORTED = { { DataRecord.TYPE1_VALUE_A }, { DataRecord.TYPE2_VALUE_B },
			{ DataRecord.TYPE3_VALUE_A }, { DataRecord.TYPE4_VALUE_B }, { DataRecord.TYPE_NEG67_VALUE_B },
			{ DataRecord.TYPE_NEG67_VALUE_B } };

	/**
	 * These lengths fix how much key material deriveKeys expands: 2*64 + 2*64 + 2*16 + 16 = 304
	 * bytes.
	 */
	private static final int KEY_LENGTH = 16;

	private static final int BLOCK_SIZE = 16;

	private static final int DIGEST_KEY_LENGTH = 64;

	private static final int MAC_KEY_LENGTH = 64;

	private static final String className = KeyParams.class.getName();

	private final Provider provider;

	private final ProtocolConfig cipher;

	private int sequenceNumber;

	private ECPrivateKey privateKey;

	private ECPublicKey publicKey;

	private BigInteger randomValue;

	private int clientVersion;

	/**
	 * Starts empty so getNonceSize returns 0, rather than throwing, before the peer's random value
	 * is set.
	 */
	private byte[] clientRandom = new byte[0];

	private byte[] sessionData;

	private byte compression;

	private byte[] extensions;

	/** The chosen records, by type: TYPE1, TYPE2, TYPE3, TYPE4, TYPE_NEG7, TYPE_NEG6. */
	private final DataRecord[] chosen = new DataRecord[SUPPORTED.length];

	private int minorVersion;

	private int sessionTimeout;

	private int sessionLimit;

	private byte[] nonce;

	private byte[] peerNonce;

	private byte[] peerKeyShare;

	private int actionIdentifier;

	private byte[] seed;

	private byte[] salt;

	private byte[] iv;

	private byte[] peerDigestKey;

	private byte[] localDigestKey;

	private byte[] readMacKey;

	private byte[] writeMacKey;

	private byte[] readKey;

	private byte[] writeKey;

	/**
	 * @param provider the provider for the key agreement, or null for the installed providers
	 * @param cipher the key server's operations
	 */
	public KeyParams(Provider provider, ProtocolConfig cipher) {
		this.provider = provider;
		this.cipher = cipher;
	}

	public ProtocolConfig getCipher() {
		return cipher;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setPrivateKey(ECPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public void setPublicKey(ECPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/** The order of the ephemeral key's group: random values stay below it. */
	public BigInteger getMaximum() {
		// Needs setPublicKey first; otherwise this throws NullPointerException.
		return publicKey.getParams().getOrder();
	}

	public void setRandomValue(BigInteger randomValue) {
		this.randomValue = randomValue;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setClientRandom(byte[] clientRandom) {
		this.clientRandom = clientRandom;
	}

	public void setSessionData(byte[] sessionData) {
		this.sessionData = sessionData;
	}

	public void setCompression(byte compression) {
		this.compression = compression;
	}

	public void setExtensions(byte[] extensions) {
		this.extensions = extensions;
	}

	/**
	 * Chooses, for each record type, the first record of the peer's offer that the server
	 * supports.
	 *
	 * @param offered the peer's records by type, as DataRecord.parseRecordsChecked gives them
	 */
	public void setCipherSuites(Vector[] offered) throws Exception {
		for (int type = 0; type < SUPPORTED.length; type++) {
			// Cleared first, so a second call never keeps a choice from an earlier offer.
			chosen[type] = null;
			// A missing or too short offer leaves the type unchosen, and the check below reports
			// it.
			if (offered == null || type >= offered.length || offered[type] == null) {
				continue;
			}
			// The outer loop follows the peer's order, and the null test lets only the first match
			// stick. An offer of [unsupported, TYPE1_VALUE_A, TYPE1_VALUE_A] picks the second
			// record. Any element that is not a DataRecord throws ClassCastException.
			for (Object record : offered[type]) {
				for (int value : SUPPORTED[type]) {
					if (chosen[type] == null && ((DataRecord) record).getValue() == value) {
						chosen[type] = (DataRecord) record;
					}
				}
			}
		}
		for (int type = 0; type < chosen.length; type++) {
			// The first unchosen type aborts with an EkmException carrying its index as text, for
			// example "3" when no offered group is TYPE4_VALUE_B. Choices already made for the
			// other types stay in chosen.
			if (chosen[type] == null) {
				throw new EkmException(String.valueOf(type), className, "setCipherSuites", (byte) 87);
			}
		}
	}

	/** The chosen records, one in each vector, in type order. */
	public Vector[] getCipherSpec() {
		// Builds new vectors on each call. Before a successful setCipherSuites, each vector holds
		// a null.
		Vector[] spec = new Vector[chosen.length];
		for (int type = 0; type < chosen.length; type++) {
			spec[type] = new Vector();
			spec[type].add(chosen[type]);
		}
		return spec;
	}

	public DataRecord getProtocol() {
		return chosen[0];
	}

	/**
	 * Index 1 is the TYPE2 record that computeDigest uses; getDigest below returns index 2, the
	 * TYPE3 record.
	 */
	public DataRecord getAlgorithm() {
		return chosen[1];
	}

	public DataRecord getDigest() {
		return chosen[2];
	}

	public DataRecord getCurve() {
		return chosen[3];
	}

	public DataRecord getLocalSignatureAlgorithm() {
		return chosen[4];
	}

	public DataRecord getPeerSignatureAlgorithm() {
		return chosen[5];
	}

	/** The name of the cipher transformation. */
	public String getCipherAlgorithm() throws Exception {
		// Before setCipherSuites, chosen[0] is null and this throws NullPointerException.
		return DataRecord.describeCode(chosen[0].getValue());
	}

	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getSessionLimit() {
		return sessionLimit;
	}

	public void setSessionLimit(int sessionLimit) {
		this.sessionLimit = sessionLimit;
	}

	/** The length of the peer's random value: the server's nonce is sized after it. */
	public int getNonceSize() {
		// For example, a 32 byte peer random value gives 32.
		return clientRandom.length;
	}

	public byte[] getNonce() {
		return nonce;
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	public byte[] getPeerNonce() {
		return peerNonce;
	}

	public void setPeerNonce(byte[] peerNonce) {
		this.peerNonce = peerNonce;
	}

	public void setPeerKeyShare(byte[] peerKeyShare) {
		this.peerKeyShare = peerKeyShare;
	}

	public void setActionIdentifier(int actionIdentifier) {
		this.actionIdentifier = actionIdentifier;
	}

	/** The server's ephemeral public key as an uncompressed point (0x04, X, Y). */
	public byte[] getPublicKeyData() {
		ECParameterSpec params = publicKey.getParams();
		// The coordinate length in whole bytes. A 256-bit field gives (256 + 7) / 8 = 32, so the
		// point takes 65 bytes.
		int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
		byte[] data = new byte[1 + 2 * size];
		data[0] = 4;
		copyUnsigned(publicKey.getW().getAffineX(), data, 1, size);
		copyUnsigned(publicKey.getW().getAffineY(), data, 1 + size, size);
		return data;
	}

	private static void copyUnsigned(BigInteger value, byte[] target, int offset, int size) {
		byte[] bytes = value.toByteArray();
		// toByteArray is big-endian two's complement, so it can be one byte longer than size (a
		// leading zero sign byte) or shorter. A 33 byte result skips its first byte. A 31 byte
		// result lands in the last 31 bytes and leaves the first untouched, which is 0 in
		// getPublicKeyData's new array.
		int skip = bytes.length > size ? bytes.length - size : 0;
		System.arraycopy(bytes, skip, target, offset + size - (bytes.length - skip), bytes.length - skip);
	}

	/** The MAC (with the chosen digest) of the data, keyed by key. */
	public byte[] computeDigest(byte[] key, byte[] data, int offset, int length) throws Exception {
		return cipher.encryptRange(DataRecord.describeCode(chosen[1].getValue()), key, data, offset, length);
	}

	/**
	 * Agrees the secret with the peer's key share and derives the session's keys from it.
	 */
	public void deriveKeys() throws Exception {
		ECParameterSpec params = publicKey.getParams();
		int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
		// The peer's share must have the same uncompressed layout as getPublicKeyData on this
		// curve. Otherwise the EkmException reports its length, or 0 for null.
		if (peerKeyShare == null || peerKeyShare.length != 1 + 2 * size || peerKeyShare[0] != 4) {
			throw new EkmException(String.valueOf(peerKeyShare == null ? 0 : peerKeyShare.length), className,
					"deriveKeys", (byte) 85);
		}
		byte[] x = new byte[size];
		byte[] y = new byte[size];
		System.arraycopy(peerKeyShare, 1, x, 0, size);
		System.arraycopy(peerKeyShare, 1 + size, y, 0, size);
		// BigInteger(1, ...) reads each coordinate as unsigned, so a set top bit does not make it
		// negative.
		ECPublicKeySpec peerSpec = new ECPublicKeySpec(new ECPoint(new BigInteger(1, x), new BigInteger(1, y)),
				params);
		// A null provider falls back to the installed providers for both lookups.
		KeyFactory factory = provider == null ? KeyFactory.getInstance("EC") : KeyFactory.getInstance("EC", provider);
		KeyAgreement agreement = provider == null ? KeyAgreement.getInstance("ECDH")
				: KeyAgreement.getInstance("ECDH", provider);
		// The agreement is initialized with the server's private key before the peer's key is
		// supplied, so setPrivateKey must have been called.
		agreement.init(privateKey);
		agreement.doPhase(factory.generatePublic(peerSpec), true);
		byte[] secret = agreement.generateSecret();

		// The peer's nonce comes first, then the server's; swapping them changes every derived
		// key. Both must be set, or this throws NullPointerException.
		seed = new byte[peerNonce.length + nonce.length];
		System.arraycopy(peerNonce, 0, seed, 0, peerNonce.length);
		System.arraycopy(nonce, 0, seed, peerNonce.length, nonce.length);
		// The seed is the MAC key and the shared secret is the data, so the master secret depends
		// on both nonces and on the secret.
		salt = computeDigest(seed, secret, 0, secret.length);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int total = 2 * DIGEST_KEY_LENGTH + 2 * MAC_KEY_LENGTH + 2 * KEY_LENGTH + BLOCK_SIZE;
		byte[] block = new byte[seed.length + 1];
		System.arraycopy(seed, 0, block, 0, seed.length);
		// Each pass MACs the seed followed by a one byte counter, starting at 1, under the master
		// secret. If each MAC is 64 bytes, five passes give 320 bytes, of which 304 are used and
		// the last 16 are dropped.
		for (byte counter = 1; stream.size() < total; counter++) {
			block[seed.length] = counter;
			stream.write(computeDigest(salt, block, 0, block.length));
		}
		byte[] keys = stream.toByteArray();
		// Each at += runs before its slice, so the slices sit back to back at offsets 0, 64, 128,
		// 192, 256, 272 and 288, ending at 304. The read keys are the peer's and the write keys
		// are the server's.
		int at = 0;
		peerDigestKey = slice(keys, at, DIGEST_KEY_LENGTH);
		localDigestKey = slice(keys, at += DIGEST_KEY_LENGTH, DIGEST_KEY_LENGTH);
		readMacKey = slice(keys, at += DIGEST_KEY_LENGTH, MAC_KEY_LENGTH);
		writeMacKey = slice(keys, at += MAC_KEY_LENGTH, MAC_KEY_LENGTH);
		readKey = slice(keys, at += MAC_KEY_LENGTH, KEY_LENGTH);
		writeKey = slice(keys, at += KEY_LENGTH, KEY_LENGTH);
		iv = slice(keys, at += KEY_LENGTH, BLOCK_SIZE);
	}

	private static byte[] slice(byte[] bytes, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(bytes, offset, part, 0, length);
		return part;
	}

	public byte[] getPeerDigestKey() {
		return peerDigestKey;
	}

	public byte[] getLocalDigestKey() {
		return localDigestKey;
	}

	public byte[] getReadKey() {
		return readKey;
	}

	public byte[] getWriteKey() {
		return writeKey;
	}

	public byte[] getReadMacKey() {
		return readMacKey;
	}

	public byte[] getWriteMacKey() {
		return writeMacKey;
	}

	/** The master secret: the key under which a KeyBlob expands more key material. */
	public byte[] getSalt() {
		return salt;
	}

	/** The peer's nonce followed by the server's nonce. */
	public byte[] getSeed() {
		return seed;
	}

	public byte[] getIv() {
		return iv;
	}

	/** The type of the session's key: a secret key, 0. */
	public int getKeyType() {
		return 0;
	}

	public int getKeyLength() {
		return KEY_LENGTH;
	}

	/** The usage that the peer gave with the cipher record (its secondary value). */
	public int getUsage() {
		// Needs setCipherSuites first, since it reads the secondary value of the TYPE1 record.
		return chosen[0].getSecondary();
	}

	public short getBlockSize() {
		return BLOCK_SIZE;
	}

	/** The length of the key and MAC key that a KeyBlob derives. */
	public short getWrapLength() {
		return MAC_KEY_LENGTH;
	}

	/**
	 * The length of the implicit nonce that a cipher without a record MAC (TYPE1_VALUE_C with
	 * TYPE3_VALUE_B) adds to its key; 0 for the others.
	 */
	public short getFlagsExtra() {
		// Reads chosen[0] and chosen[2], so it too needs setCipherSuites first.
		return (short) (chosen[0].getValue() == DataRecord.TYPE1_VALUE_C
				&& chosen[2].getValue() == DataRecord.TYPE3_VALUE_B ? 4 : 0);
	}
}
