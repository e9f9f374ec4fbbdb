/*
 * Negotiates a key-exchange session with a peer and derives the keying material the session uses.
 * Each select method intersects the peer's offered records with the local SecurityProfile lists
 * through findMatchingCurve, then checks the result against a fixed set of accepted ids and
 * records lengths in the fields and in the EkmKeyInfo tracker. After the selections, nonces and a
 * shared secret (from the EC key agreement or the modPow path) are set, deriveKeys turns them into
 * a keystream through the CryptoEngine and a pipe, and slices it into seven values in a fixed
 * order. createSessionState requires all six selections and packages them into one record.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.crypto.provider.ECNamedCurve;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

public class KeyExchangeSession {
	
	/**
	 * Message bundle used to format every EkmException text in this class, named by a decoded
	 * table entry.
	 */
	protected PropertyResource messages = new PropertyResource(KeyExchangeSession.strings[27]);

	private KMSDebug debugLog = KMSDebug.getInstance();
	
	/**
	 * Local capability lists; each select method matches the peer's offer against one of its
	 * getters.
	 */
	private SecurityProfile keySource = null;

	/**
	 * When true, findMatchingCurve narrows candidateValid instead of returning a match.
	 */
	private boolean cacheEnabled = false;
	
	/**
	 * Selected key record; its id picks the key length and bits passed to stateTracker, and its
	 * getLength sizes encryptedA and encryptedB in deriveKeys.
	 */
	private KeyEntry selectedKeyType = null;
	
	private Digest symmetricKeyType = null;

    private ResponseHeader domainParams = null;

	private AliasRecord macType = null;
	
	private CipherMode secondaryKeyType = null;
	
	private AuthInfo authType = null;
	
	/**
	 * Generator and prime for the modPow path, set together by selectDomainParams.
	 */
	private BigInteger base = null;

	private BigInteger modulus = null;

	private ECPrivateKey privateKey = null;
	
	private ECPublicKey publicKey = null;
	
	private BigInteger privateExponent = null;
	
	/**
	 * Secret from deriveSharedSecret or setSharedSecretFromPublic; deriveKeys feeds it to the
	 * cipher engine with the combined nonce to form wrapKey.
	 */
	private byte[] sharedSecret = null;

	/**
	 * Key for every keystream block that readPipeBytes produces.
	 */
	private byte[] wrapKey = null;
	
	private int protocolVersion;
	
	private int sequenceNumber;

	private byte[] clientNonce = null;
	
	private byte[] serverNonce = null;
	
	/**
	 * clientNonce followed by serverNonce, built in deriveKeys; it also starts every streamBlock.
	 */
	private byte[] combinedNonce = null;

	private byte[] randomX = null;
	
	private byte[] randomY = null;
	
	private byte[] randomZ = null;
	
	private byte[] encryptedA = null;

	private byte[] encryptedB = null;

	private byte[] encryptedC = null;

	private byte[] encryptedD = null;
	
	/**
	 * Plain counters held for callers; nothing in this class reads them.
	 */
	private int entryCount;
	
	private int entryLimit;
	
	private short flagsA;
	
	/**
	 * Set with keyBits to 32 or 64 by selectSecondaryKeyType; sizes randomX, encryptedC and
	 * encryptedD, and zero makes deriveKeys fail.
	 */
	private short headerLength;

	/**
	 * Set to 64 or 0 by selectSymmetricKeyType; sizes randomY and randomZ.
	 */
	private short trailerLength;
	
	private short keyBits;

	/**
	 * Counter block for the keystream: combined nonce, protocol version bytes, sequence bytes,
	 * then one byte that readPipeBytes overwrites with the block counter.
	 */
	private byte[] streamBlock;
	
	/**
	 * Pipe pair created on first use in readPipeBytes; generated blocks are written to dataOut and
	 * requested slices are read back from dataIn, so leftover bytes carry over to the next slice.
	 */
	private PipedInputStream pipeIn;
	
	private PipedOutputStream pipeOut;
	
	private DataInputStream dataIn;
	
	private DataOutputStream dataOut;
	
	/**
	 * Incremented before each block; only its low byte is stored, so the 256th block writes 0
	 * again.
	 */
	private int blockCounter;
	
	private CryptoEngine cipherEngine;
	
	private EkmKeyInfo stateTracker;
	
	/**
	 * One flag per BaseRecord table, all true at construction; the cached matching path clears a
	 * table's flag once the peer's list lacks that table's code.
	 */
	private boolean[] candidateValid;
	
	private static final String[] strings;
	
	public static final String curveName;
	private static final String className;

	static {
		// Two unpack calls fill one 79-entry table; the second starts at the index the first
		// returns, so the entries stay contiguous and index-stable for every strings[n] lookup.
		String[] table = new String[79];
		int count = unpack(table, 0, "", '\u0015', 46);
		unpack(table, count, "", '\u0016', 50);
		strings = table;
		curveName = strings[18];
		className = KeyExchangeSession.class.getName();
	}
	
    public KeyExchangeSession(SecurityProfile security, CryptoEngine engine) {
    	debugLog.entry(strings[61], className, className);		
    	keySource = security;
    	cipherEngine = engine;
    	stateTracker = new EkmKeyInfo();
    	candidateValid = new boolean[BaseRecord.tables.length];
    	for (int i = 0; i < candidateValid.length; i++) {
    		candidateValid[i] = true;
    	}    	
		debugLog.exit(strings[61], className, className);
    }
    
    public EkmKeyInfo getStateTracker() {
    	return stateTracker;
    }
    
    public KeyEntry getSelectedKeyType() {
		return selectedKeyType;
	}

	/**
	 * Picks the key type and records its length and bits; symmetricKeyType may already be set, and
	 * when it is, only certain pairings are accepted.
	 */
	public void selectKeyType(KeyEntry[] supported)
			throws Exception {
		final String location = strings[39];
		// findMatchingCurve returns null for a null list, so the null check on supported below can
		// safely come after the call.
		selectedKeyType = (KeyEntry) findMatchingCurve(keySource.getAlgorithms(), supported);
		if (supported == null) {
			throw new EkmException(messages.getFormattedString(strings[7], new Object[] {strings[4], strings[78]}),
					className, location, (byte) 88);
		}
		if (selectedKeyType == null) {
			throw new EkmException(messages.getFormattedString(strings[7], new Object[] {strings[58], strings[55]}),
					className, location, (byte) 87);
		}
		// These locals shadow the keyBits field, which this method leaves alone; one id gives
		// length 0 and 8 bits, the other length 16 and 16 bits.
		int keyBits, keyLength;
		if (selectedKeyType.getId() == -2147418092) {
			if (symmetricKeyType == null || symmetricKeyType.getId() == -268238847) {
				keyLength = 0;
				keyBits = 8;
			} else {
				throw new EkmException(
						messages.getFormattedString(strings[13],
								new Object[] {strings[3], strings[63]}),
						className, location, (byte) 87);
			}
		} else if (selectedKeyType.getId() == -2147418100) {
			if (symmetricKeyType == null || symmetricKeyType.getId() != -268238847) {
				keyLength = 16;
				keyBits = 16;
			} else {
				throw new EkmException(
						messages.getFormattedString(strings[13],
								new Object[] {strings[36], strings[57]}),
						className, location, (byte) 87);
			}
		} else {
			throw new EkmException(
					messages.getFormattedString(strings[13],
							new Object[] {strings[36], strings[68] + selectedKeyType.getId()}),
					className, location, (byte) 87);
		}
		stateTracker.setSelection(selectedKeyType.getId(), keyLength, keyBits);
	}
	
	/**
	 * Plain path: walks ownList in order and returns the first peer record that compares equal, so
	 * local preference order decides ties, for example own [A, B] against peer [B, A] yields A.
	 */
	private BaseRecord findMatchingCurve(BaseRecord[] ownList, BaseRecord[] theirList) {
		if (ownList == null || ownList.length == 0 || theirList == null || theirList.length == 0) {
			return null;
		}
		if (cacheEnabled) {
			// Maps the first peer record's low type byte to a table column: 0 to 4 are kept, 249
			// becomes 5, 250 becomes 6, and other values drop by one, so 7 becomes column 6.
			int code = theirList[0].type & 0xff;
			if (code <= 4) {
				// small codes are used as table columns directly
			} else if (code == 249) {
				code = 5;
			} else if (code == 250) {
				code = 6;
			} else if (code != 0) {
				code--;
			} else {
				return null;
			}
			// Tables already ruled out are not re-tested, so a table stays out once cleared; this
			// path ends by returning null.
			for (int i = 0; i < BaseRecord.tables.length; i++) {
				if (candidateValid[i]) {
					candidateValid[i] = containsCurveCode(BaseRecord.tables[i][code], theirList);
				}
			}
		} else {
			for (int i = 0; i < ownList.length; i++) {
				for (int j = 0; j < theirList.length; j++) {
					if (ownList[i].compareTo(theirList[j]) == 0) {
						return theirList[j];
					}
				}
			}
		}
		return null;
	}
	
	private boolean containsCurveCode(int code, BaseRecord[] list) {
		for (int i = 0; i < list.length; i++) {
			if (code == list[i].getId()) {
				return true;
			}
		}
		return false;
	}
	
	public CipherMode getSecondaryKeyType() {
		return secondaryKeyType;
	}
	
	/**
	 * Accepts one of two modes and sets keyBits and headerLength together to 32 or 64; deriveKeys
	 * and readPipeBytes later use this mode's code for every engine call.
	 */
	public void selectSecondaryKeyType(CipherMode[] supported) throws Exception {
		final String location = strings[5];
		secondaryKeyType = (CipherMode) findMatchingCurve(keySource.getModes(), supported);
		if (supported == null) {
			throw new EkmException(messages.getFormattedString(strings[7], new Object[] {strings[77], strings[43]}),
					className, location, (byte) 88);
		}
		if (secondaryKeyType == null) {
			throw new EkmException(
						messages.getFormattedString(strings[7], new Object[] {strings[19], strings[20]}),
						className, location, (byte) 87);
		}
		if (secondaryKeyType.getId() == -2147352571) {
			keyBits = 32;headerLength = keyBits;
		} else if (secondaryKeyType.getId() == -2147352569) {
			keyBits = 64;headerLength = keyBits;
		} else {
			throw new EkmException(
						messages.getFormattedString(strings[13], new Object[] {strings[19], strings[20] + secondaryKeyType.getId()}),
						className, location, (byte) 87);
		}
	}
	
	public Digest getSymmetricKeyType() {
		return symmetricKeyType;
	}
	
	/**
	 * Accepts one of two digests: one gives a 64-byte trailer, the other none; both report 32 bits
	 * to stateTracker.
	 */
	public void selectSymmetricKeyType(Digest[] supported) throws Exception {
		final String location = strings[52];
		symmetricKeyType = (Digest) findMatchingCurve(keySource.getHashes(), supported);
		if (supported == null) {
			throw new EkmException(
					messages.getFormattedString(strings[45], new Object[] {strings[35], strings[29]}),
					className, location, (byte) 88);
		}
		if (symmetricKeyType == null) {
			throw new EkmException(
					messages.getFormattedString(strings[7], new Object[] {strings[29], strings[38]}),
					className, location, (byte) 87);
		}
		int keyBits;
		if (symmetricKeyType.getId() == -2147287026) {
			trailerLength = 64;	
			keyBits = 32;
		} else if (symmetricKeyType.getId() == -268238847) {
			// Reads selectedKeyType, so selectKeyType must run before this method when the peer
			// picks the no-trailer digest; that digest is refused together with the 16-byte key
			// type.
			if (selectedKeyType.getId() == -2147418100) {
				throw new EkmException(
						messages.getFormattedString(strings[31],
								new Object[] {strings[29], strings[73]}),
						className, location, (byte) 126);
			}
			trailerLength = 0;
			keyBits = 32;
		} else {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[29], strings[9] + symmetricKeyType.getId()}),
					className, location, (byte) 87);
		}
		stateTracker.setDigestSelection(symmetricKeyType.getId(), keyBits);
	}
	
	public BigInteger getModulus() {
		return modulus;
	}
		
	public ResponseHeader getDomainParams() {
		return domainParams;
	}
	
	/**
	 * Only one domain id is accepted; the modulus is read from ResponseHeader.TABLE as an unsigned
	 * big-endian number.
	 */
	public void selectDomainParams(ResponseHeader[] supported) throws Exception {
		final String location = strings[56];
		domainParams = (ResponseHeader) findMatchingCurve(keySource.getCiphers(), supported);
		if (supported == null) {
			throw new EkmException(
					messages.getFormattedString(strings[7], new Object[] {strings[0], strings[54]}),
					className, location, (byte) 88);
		}
		if (domainParams == null) {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[12], strings[8]}),
					className, location, (byte) 87);
		}
		if (domainParams.getId() == -2147221483) {
			base = new BigInteger("");
			modulus = new BigInteger(1, ResponseHeader.TABLE);
		} else {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[12], strings[48] + domainParams.getId()}),
					className, location, (byte) 87);
		}
	}
	
	public AuthInfo getAuthType() {
		return authType;
	}
	
	/**
	 * Only one id is accepted for the auth type, the same value selectMacType requires of its
	 * record.
	 */
	public void selectAuthType(AuthInfo[] supported) throws Exception {
		final String location = strings[72];
		authType = (AuthInfo) findMatchingCurve(keySource.getMacs(), supported);
		if (supported == null) {
			throw new EkmException(
					messages.getFormattedString(strings[7], new Object[] {strings[71], strings[53]}),
					className, location, (byte) 88);
		}
		if (authType == null) {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[44], strings[65]}),
					className, location, (byte) 87);
		}
		if (authType.getId() != 16318475) {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[44], strings[69] + authType.getId()}),
					className, location, (byte) 87);
		}
	}

	public AliasRecord getMacType() {
		return macType;
	}
	
	public void selectMacType(AliasRecord[] supported) throws Exception {
		final String location = strings[24];
		macType = (AliasRecord) findMatchingCurve(keySource.getPaddings(), supported);
		if (supported == null) {
			throw new EkmException(
					messages.getFormattedString(strings[7], new Object[] {strings[2], strings[67]}),
					className, location, (byte) 88);
		}
		if (macType == null) {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[75], strings[41]}),
					className, location, (byte) 87);
		}
		if (macType.getId() != 16318475) {
			throw new EkmException(
					messages.getFormattedString(strings[13], new Object[] {strings[75], strings[34] + macType.getId()}),
					className, location, (byte) 87);
		}
	}
	
	/**
	 * Runs the cipher in counter mode: while fewer than count bytes are buffered, it bumps the
	 * counter byte, encrypts streamBlock with wrapKey and appends the block to the pipe, then
	 * takes count bytes off the front.
	 */
	private byte[] readPipeBytes(int count) throws Exception {
		if (pipeIn == null) {
			pipeIn = new PipedInputStream();
			pipeOut = new PipedOutputStream(pipeIn);
			dataIn = new DataInputStream(pipeIn);
			dataOut = new DataOutputStream(pipeOut);
		}
		while (dataIn.available() < count) {
			streamBlock[streamBlock.length - 1] = (byte) (++blockCounter);
			dataOut.write(cipherEngine.transform(
					BaseRecord.describeCode(secondaryKeyType.getId()),
					wrapKey, streamBlock, 0, streamBlock.length));
		}
		byte[] bytes = new byte[count];
		dataIn.read(bytes);
		return bytes;
	}
	
	/**
	 * Needs both nonces, the shared secret, protocol version and sequence number already set, plus
	 * the key, mode and digest selections; each read takes the next bytes of one continuing
	 * keystream, so the slice order fixes every value.
	 */
	public void deriveKeys() throws Exception {
		final String location = strings[10];
		combinedNonce = new byte[clientNonce.length + serverNonce.length];
		System.arraycopy(clientNonce, 0, combinedNonce, 0, clientNonce.length);
		System.arraycopy(serverNonce, 0, combinedNonce, clientNonce.length, serverNonce.length);
		wrapKey = cipherEngine.transform(
				BaseRecord.describeCode(secondaryKeyType.getId()),
				combinedNonce, sharedSecret, 0, sharedSecret.length);
		byte[] protocolBytes = ByteUtils.intToBytes(protocolVersion);
		byte[] sequenceBytes = ByteUtils.intToBytes(sequenceNumber);
		streamBlock = new byte[combinedNonce.length + protocolBytes.length + sequenceBytes.length + 1];
		System.arraycopy(combinedNonce, 0, streamBlock, 0, combinedNonce.length);
		System.arraycopy(protocolBytes, 0, streamBlock, combinedNonce.length, protocolBytes.length);
		System.arraycopy(sequenceBytes, 0, streamBlock, combinedNonce.length + protocolBytes.length, sequenceBytes.length);
		// headerLength stays 0 until selectSecondaryKeyType succeeds, so this rejects a session
		// whose mode or key length is missing.
		if ((headerLength == 0) || (selectedKeyType.getLength() == 0)) {
			throw new EkmException(
					strings[14],
					className, location, (byte) 85);
		}
		// Both outcomes of selectSymmetricKeyType pass this test: a 64-byte trailer or the
		// no-trailer digest.
		if ((trailerLength != 0) || (symmetricKeyType.getId() == -268238847)) {
			debugLog.trace(strings[15], className, strings[50], strings[40] + headerLength);
			debugLog.trace(strings[61], className, strings[50], strings[70] + trailerLength);
			debugLog.trace(strings[61], className, strings[50], strings[21] + trailerLength);
			// With a 32-byte header and 64-byte trailer this consumes 32 + 64 + 64 = 160 keystream
			// bytes before the encrypted values.
			randomX = readPipeBytes((int) headerLength);
			randomY = readPipeBytes((int) trailerLength);
			randomZ = readPipeBytes((int) trailerLength);
			// For that key and digest pairing, mode 4 is recorded and A and B each take the key
			// length plus 4 bytes; otherwise mode 0 and the plain key length.
			if ((symmetricKeyType.getId() == -268238847) && (selectedKeyType.getId() == -2147418092)) {
				debugLog.trace(strings[61], className, strings[50], strings[17]);
				debugLog.trace(strings[61], className, strings[50], strings[32]);
				debugLog.trace(strings[61], className, strings[50], strings[30] + KeyEntry.describeId(selectedKeyType.getId()));
				debugLog.trace(strings[61], className, strings[50], strings[60] + Digest.describeId(symmetricKeyType.getId()));
				stateTracker.setMode(4);
				encryptedA = readPipeBytes(selectedKeyType.getLength() + 4);
				encryptedB = readPipeBytes(selectedKeyType.getLength() + 4);
			} else {
				debugLog.trace(strings[61], className, strings[50], strings[6]);
				stateTracker.setMode(0);
				encryptedA = readPipeBytes(selectedKeyType.getLength());
				encryptedB = readPipeBytes(selectedKeyType.getLength());
			}
			encryptedC = readPipeBytes(headerLength);
			encryptedD = readPipeBytes(headerLength);
			if (debugLog.isOn(strings[61])) {
			}
		} else {
			throw new EkmException(
					strings[14],
					className, location, (byte) 85);
		}
	}
	
	/**
	 * When the low 16 bits of the domain id equal 14, an exponent above the TABLE value is
	 * refused; an equal value is allowed.
	 */
	public void setPrivateExponent(BigInteger privateExponent) throws Exception {
		final String location = strings[59];
		if ((short) (domainParams.getId() & 0xffff) == 14) {
			BigInteger ceiling = new BigInteger(1, ResponseHeader.TABLE);
			if (ceiling.compareTo(privateExponent) < 0) {
				throw new EkmException(
						strings[46],
						className, location, (byte) 85);
			}
		}
		this.privateExponent = privateExponent;
	}
	
	/**
	 * Builds the uncompressed encoding 0x04, X, Y, with each coordinate left-padded to the field
	 * byte size; a 256-bit field gives (256 + 7) >> 3 = 32, so 65 bytes.
	 */
	public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
		int fieldSize = (curve.getField().getFieldSize() + 7) >> 3;
		// toByteArray can add a sign byte, so a 32-byte coordinate may arrive as 33 bytes;
		// stripping it lets the length check below pass.
		byte[] xBytes = stripLeadingZeros(point.getAffineX().toByteArray());
		byte[] yBytes = stripLeadingZeros(point.getAffineY().toByteArray());
		if ((xBytes.length > fieldSize) || (yBytes.length > fieldSize)) {
			throw new RuntimeException(strings[26]);
		}
		byte[] result = new byte[1 + 2 * fieldSize];
		result[0] = 4;
		System.arraycopy(xBytes, 0, result, fieldSize - xBytes.length + 1, xBytes.length);
		System.arraycopy(yBytes, 0, result, result.length - yBytes.length, yBytes.length);
		return result;
	}
	
	/**
	 * Reverses encodePoint: it requires the 0x04 prefix and exactly 1 + 2 * fieldSize bytes, then
	 * reads both coordinates as unsigned numbers.
	 */
	public static ECPoint decodePoint(byte[] encoded, EllipticCurve curve) throws IOException {
		if ((encoded.length == 0) || (encoded[0] != 4)) {
			throw new IOException(strings[66]);
		}
		int fieldSize = (curve.getField().getFieldSize() + 7) >> 3;
		if (encoded.length != 1 + 2 * fieldSize) {
			throw new IOException(strings[62]);
		}
		byte[] xBytes = new byte[fieldSize];
		byte[] yBytes = new byte[fieldSize];
		System.arraycopy(encoded, 1, xBytes, 0, fieldSize);
		System.arraycopy(encoded, 1 + fieldSize, yBytes, 0, fieldSize);
		return new ECPoint(new BigInteger(1, xBytes), new BigInteger(1, yBytes));
	}
	
	/**
	 * Drops leading zero bytes but always keeps the last byte, so {0, 0, 5} becomes {5} and {0, 0}
	 * becomes {0}; an input with no leading zero is returned as the same array.
	 */
	static byte[] stripLeadingZeros(byte[] bytes) {
		int i;
		for (i = 0; i < (bytes.length - 1); i++) {
			if (bytes[i] != 0) {
				break;
			}
		}
		if (i == 0) {
			return bytes;
		}
		byte[] result = new byte[bytes.length - i];
		System.arraycopy(bytes, i, result, 0, result.length);
		return result;
	}
	
	/**
	 * Needs setPublicKey first; the point is encoded on the named curve from entry 18.
	 */
	public byte[] encodePublicKey() throws Exception {
		final String location = strings[28];
		if (publicKey == null) {
			throw new EkmException(
					messages.getFormattedString(strings[16], new Object[] {strings[37]}),
					className, location, (byte) 85);
		}
    	ECPoint point = publicKey.getW();
		ECGenParameterSpec curveSpec = new ECGenParameterSpec(strings[49]);
		ECNamedCurve curve = new ECNamedCurve(strings[18]);
		byte[] bytes = encodePoint(point, curve.getECParameterSpec().getCurve());
		debugLog.trace(strings[61], className, className, strings[74] + bytes.length);
		return bytes;
	}

	/**
	 * Computes base^privateExponent mod modulus, so it needs selectDomainParams and
	 * setPrivateExponent first.
	 */
	public byte[] computePublicValue() throws Exception {
		final String location = strings[42];
		if ((base == null) || (privateExponent == null) || (modulus == null)) {
			throw new EkmException(
					messages.getFormattedString(strings[16], new Object[] {strings[64]}),
					className, location, (byte) 85);
		}
		return ByteUtils.toBytes(base.modPow(privateExponent, modulus));
	}
	
	/**
	 * Needs setPrivateKey first; the peer bytes must be an uncompressed point on curve 18, as
	 * decodePoint checks the prefix and length.
	 */
	public void deriveSharedSecret(byte[] publicBytes) throws Exception {
		KeyAgreement keyAgreement = KeyAgreement.getInstance(strings[25]);
		keyAgreement.init(privateKey);
		ECGenParameterSpec curveSpec = new ECGenParameterSpec(strings[18]);
		ECNamedCurve curve = new ECNamedCurve(strings[18]);
		ECPoint point = decodePoint(publicBytes, curve.getECParameterSpec().getCurve());
		ECPublicKey remoteKey = new ECPublicKey(point, curve.getECParameterSpec());
		keyAgreement.doPhase(remoteKey, true);
		sharedSecret = keyAgreement.generateSecret();
	}
	
	/**
	 * Accepts only 1 < y < p - 1, so with p = 23 the values 2 to 21 pass; the secret is then
	 * y^privateExponent mod p.
	 */
	public void setSharedSecretFromPublic(byte[] publicBytes) throws IOException {
		BigInteger publicValue = new BigInteger(1, publicBytes);
		if ((publicValue.compareTo(BigInteger.ONE) <= 0)
				|| (publicValue.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)) {
			throw new IOException("Peer public value is out of range");
		}
		sharedSecret = ByteUtils.toBytes(publicValue.modPow(
				privateExponent, modulus));
	}
	
	/**
	 * Encrypts under the negotiated mode, so selectSecondaryKeyType must have run.
	 */
	public byte[] encryptBlock(byte[] key , byte[] clear, int offset, int count) throws Exception {
		return cipherEngine.transform(BaseRecord.describeCode(secondaryKeyType.getId()),
				key, clear, offset, count);
	}

	/**
	 * Returns the selected key's length, not its id.
	 */
	public short getKeyTypeCode() {
		return selectedKeyType.getLength();
	}
	
	public short getHeaderLength() {
		return headerLength;
	}
	
	public short getTrailerLength() {
		return trailerLength;
	}
	
	/**
	 * These getters return copies so callers cannot change the derived values; each throws if
	 * deriveKeys has not set the field.
	 */
	public byte[] getRandomX() {
		return (byte[]) randomX.clone();
	}

	public byte[] getRandomY() {
		return (byte[]) randomY.clone();
	}

	public byte[] getRandomZ() {
		return (byte[]) randomZ.clone();
	}
	
	public byte[] getEncryptedA() {
		return (byte[]) encryptedA.clone();
	}

	public byte[] getEncryptedB() {
		return (byte[]) encryptedB.clone();
	}

	public byte[] getEncryptedC() {
		return (byte[]) encryptedC.clone();
	}

	public byte[] getEncryptedD() {
		return (byte[]) encryptedD.clone();
	}
	
	public int getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(int version) {
		this.protocolVersion = version;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	public void setSequenceNumber(int sequence) {
		this.sequenceNumber = sequence;
	}
	
	public byte[] getClientNonce() {
		return (byte[]) clientNonce.clone();
	}
	
	/**
	 * The nonce setters store copies, so later changes to the caller's array do not affect
	 * deriveKeys; a null argument throws on clone.
	 */
	public void setClientNonce(byte[] nonce) {
		clientNonce = (byte[]) nonce.clone();
	}
	
	public byte[] getServerNonce() {
		return (byte[]) serverNonce.clone();
	}
	
	public void setServerNonce(byte[] nonce) {
		serverNonce = (byte[]) nonce.clone();
	}
	
	public int getEntryCount() {
    	return entryCount;
    }
	
	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}
	
    public int getEntryLimit() {
    	return entryLimit;
    }
    
    public void setEntryLimit(int entryLimit) {
    	this.entryLimit = entryLimit;
    }
    
    public short getFlagsA() {
    	return flagsA;
    }
    
    public void setFlagsA(short flagsA) {
    	this.flagsA = flagsA;
    }

    /**
     * Each of the six selections must be made before this is called, or it throws with code 127;
     * the entries are then added in a fixed order, one per selection.
     */
    public ExtensionRecord2 createSessionState() throws Exception {
    	ExtensionRecord2 sessionState = new ExtensionRecord2();
		final String location = strings[76];
		if (selectedKeyType == null) {
			throw new EkmException(messages.getFormattedString(strings[33], new Object[] {strings[47]}),
					className, location, (byte) 127);
		}
		if (secondaryKeyType == null) {
			throw new EkmException(messages.getFormattedString(strings[16], new Object[] {strings[11]}),
					className, location, (byte) 127);
		}
		if (symmetricKeyType == null) {
			throw new EkmException(messages.getFormattedString(strings[16], new Object[] {strings[51]}),
					className, location, (byte) 127);
		}
		if (domainParams == null) {
			throw new EkmException(messages.getFormattedString(strings[16], new Object[] {strings[1]}),
					className, location, (byte) 127);
		}
		if (authType == null) {
			throw new EkmException(messages.getFormattedString(strings[16], new Object[] {strings[22]}),
					className, location, (byte) 127);
		}
		if (macType == null) {
			throw new EkmException(messages.getFormattedString(strings[16], new Object[] {strings[23]}),
					className, location, (byte) 127);
		}
		sessionState.addEntry(selectedKeyType);
		sessionState.addLabel(secondaryKeyType);
		sessionState.addDigest(symmetricKeyType);
		sessionState.addLink(domainParams);
		sessionState.addMarker(authType);
		sessionState.addGrant(macType);
		return sessionState;
	}
	
    public CryptoEngine getCipherEngine() {
    	return cipherEngine;
    }
    
    public void setPrivateKey(ECPrivateKey key) {
    	privateKey = key;
    }
    
    public void setPublicKey(ECPublicKey key) {
		publicKey = key;
	}

	/**
	 * Splits a packed string into chunks, each following chunk prefixed by its
	 * length character, unmasks every chunk and stores it from the given index on.
	 * Returns the index after the last stored entry.
	 */
	private static int unpack(String[] table, int index, String packed, int firstLength, int seed) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			table[index++] = unmask(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * XOR is its own inverse, so applying the same position key and seed restores each character;
	 * results are interned.
	 */
	private static String unmask(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = unmask(i, chars[i], seed);
		}
		return new String(chars).intern();
	}

	/**
	 * The key repeats every seven positions, so position 8 uses the same key as position 1, and it
	 * is combined with the seed before the XOR.
	 */
	private static char unmask(int idx, char data, int seed) {
		int key;
		switch (idx % 7) {
			case 0: key = 0x0C; break;
			case 1: key = 0x30; break;
			case 2: key = 0x54; break;
			case 3: key = 0x06; break;
			case 4: key = 0x42; break;
			case 5: key = 0x61; break;
			default: key = 0x63; break;
		}
		return (char) (data ^ (seed ^ key));
	}
}
