/*
 * Holds the state of one key-exchange session. It picks six parameter choices from lists the peer
 * offers, computes a shared secret by either modular exponentiation or elliptic-curve agreement,
 * and expands that secret into key material. Each set...Params method chooses an entry through
 * findMatch and fixes lengths or the cipher suite on cryptoKey, and createRecord packs the six
 * choices into an EkmMessage2. After computeSharedSecret or agreeSecret has stored the secret,
 * deriveKeys needs both nonces, sizeA, sizeB and the chosen parameters, and fills the key parts,
 * challenges and results from one HMAC-fed pipe. Message and error texts come from the strings
 * table built in the static initializer.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.crypto.provider.ECNamedCurve;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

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

	protected PropertyResource resource = null;
	private final static String className = KeyExchangeSession.class
			.getName();

	private KMSDebug debug = KMSDebug.getInstance();
	private DefaultRecords factory = null;

	/**
	 * Chooses how findMatch works: when true it narrows the matched flags and returns null, and
	 * when false it returns the first common entry.
	 */
	private boolean enabled = false;

	private ExtensionEntry primaryParams;
	private CipherEntry peerParams;
	private CipherEntryGroup modulusParams;
	private CurveParams curveParams;
	private CompressionEntry miscParams;
	private CompressionEntryGroup kParams;

	private BigInteger base;
	private BigInteger modulus;
	private ECPrivateKey privateKey;
	private ECPublicKey publicKey;
	private BigInteger exponent;
	private byte[] sharedSecret;

	/**
	 * HMAC key for every expansion block, set by deriveKeys from the nonces and the shared secret.
	 */
	private byte[] salt;

	private int sizeA;
	private int sizeB;

	private byte[] nonceA;
	private byte[] nonceB;

	private byte[] nonce;

	private byte[] keyPartA;
	private byte[] keyPartB;
	private byte[] keyPartC;

	private byte[] challengeA;
	private byte[] challengeB;
	private byte[] resultA;
	private byte[] resultB;

	private int rounds;
	private int roundsB;

	private short flagsA;
	/**
	 * Byte length of keyPartA, resultA and resultB, taken from the chosen curve parameters, 32 or
	 * 64.
	 */
	private short maxLength;
	private short ivLength;
	private short keyLength;

	/**
	 * Template for each expansion block: nonce, encoded sizeA, encoded sizeB, then one byte that
	 * readPipe overwrites with the counter.
	 */
	private byte[] buffer;

	private PipedInputStream pipeIn;
	private PipedOutputStream pipeOut;
	private DataInputStream dataIn;
	private DataOutputStream dataOut;

	/**
	 * Block counter for readPipe. It keeps rising across all reads of a session, so every block
	 * gets a different last byte until the byte cast wraps.
	 */
	private int counter;

	private CryptoContext crypto;

	private CryptoKey cryptoKey;

	/**
	 * One flag per row of ObjectRecord.EMPTY_INT_TABLE. The flags start true and are only ever
	 * cleared, so across calls they keep the rows whose tags appeared in every offered list.
	 */
	private boolean[] matched;

	public KeyExchangeSession(DefaultRecords factory, CryptoContext crypto) {
		super();

		resource = new PropertyResource(strings[21]);
		debug.entry(strings[31], className, className);

		this.factory = factory;
		this.crypto = crypto;
		this.cryptoKey = new CryptoKey();

		// Sized to the table rows so that findMatch can index matched and the table with the same
		// i.
		matched = new boolean[ObjectRecord.EMPTY_INT_TABLE.length];

		for (int i = 0; i < matched.length; i++)
			matched[i] = true;

		debug.exit(strings[56], className, className);
	}

	public CryptoKey getSessionState() {
		return cryptoKey;
	}

	public ExtensionEntry getPrimaryParams() {
		return primaryParams;
	}

	public void setPrimaryParams(ExtensionEntry[] options) throws Exception {
		final String methodName = strings[25];

		// findMatch runs before the null check, and it returns null for a null or empty list. A
		// missing list therefore still reaches the code-88 check below rather than failing inside
		// findMatch.
		primaryParams = (ExtensionEntry) findMatch(factory.getExtensionEntries(), options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[57], new Object[] { strings[41],
					strings[29] }),
					className, methodName, (byte) 88);

		if (primaryParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[2],
					strings[42] }),
					className, methodName,
					(byte) 87);

		int primaryLength;
		int secondaryLength;

		// The suite lengths depend on peerParams if it is already set. Id -2147418092 is accepted
		// only with no peer choice or with peer id -268238847. Id -2147418100 is accepted only
		// with any other peer choice. Calling setPeerParams first therefore enforces the pairing
		// from this side.
		if (primaryParams.getId() == -2147418092)
		{
			if (peerParams == null || peerParams.getId() == -268238847)
			{
				primaryLength = 8;
				secondaryLength = 0;
			}
			else
			{
				throw new ProtocolException(resource.getFormattedString(
						strings[20], new Object[] { strings[12],
						strings[6] }),
						className, methodName,
						(byte) 87);
			}
		}
		else if (primaryParams.getId() == -2147418100)
		{
			if (peerParams == null || peerParams.getId() != -268238847)
			{
				primaryLength = 16;
				secondaryLength = 16;
			}
			else
			{
				throw new ProtocolException(resource.getFormattedString(
						strings[13], new Object[] { strings[70],
						strings[55] }),
						className, methodName,
						(byte) 87);
			}
		}
		else
		{
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[70],
					strings[45] + primaryParams
							.getId() }),
					className, methodName,
					(byte) 87);
		}

		// The secondary length is passed before the primary one. For id -2147418100 this is
		// setCipherSuite(id, 16, 16), and for id -2147418092 it is (id, 0, 8).
		cryptoKey.setCipherSuite(primaryParams.getId(), secondaryLength, primaryLength);
	}

	/**
	 * Returns null when either array is null or empty. In the comparing mode, table order sets the
	 * preference: for table [P, Q] and list [Q, P], P is found first and the list's own P object
	 * is returned.
	 */
	private ObjectRecord findMatch(ObjectRecord[] table, ObjectRecord[] list) {
		if (table != null && table.length != 0 && list != null
				&& list.length != 0) {
			if (enabled) {
				// The first offered entry's major byte picks a column of EMPTY_INT_TABLE. Values
				// up to 4 are used as they stand, 249 maps to 5, 250 maps to 6, and any other
				// value above 4 drops by one, so 7 selects column 6.
				int major = list[0].major & 0xFF;

				if (major > 4)
				{
					if (major == 249)
					{
						major = 5;
					}
					else if (major == 250)
					{
						major = 6;
					}
					else if (major == 0)
					{
						return null;
					}
					else
					{
						major--;
					}
				}

				for (int i = 0; i < ObjectRecord.EMPTY_INT_TABLE.length; i++)
				{
					// Rows that already failed stay false. A row survives only if its tag for this
					// column matches the id of some entry in the list.
					if (matched[i])
						matched[i] = hasTag(
								ObjectRecord.EMPTY_INT_TABLE[i][major], list);
				}

			}
			else
			{
				for (int i = 0; i < table.length; i++)
				{
					for (int j = 0; j < list.length; j++)
					{
						if (table[i].compareTo(list[j]) == 0)
							return list[j];
					}
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Linear scan of the list by id. An empty list gives false.
	 */
	private boolean hasTag(int major, ObjectRecord[] list) {
		for (int i = 0; i < list.length; i++)
		{
			if (major == list[i].getId())
				return true;
		}

		return false;
	}

	public CurveParams getCurveParams() {
		return curveParams;
	}

	public void setCurveParams(CurveParams[] options) throws Exception {
		final String methodName = strings[72];

		curveParams = (CurveParams) findMatch(factory.getCurveParams(),
				options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[47],
					strings[30] }),
					className, methodName, (byte) 88);

		if (curveParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[4],
					strings[78] }),
					className, methodName,
					(byte) 87);

		// Fixes the expansion length: id -2147352571 gives 32 bytes and id -2147352569 gives 64.
		// Any other id is rejected, so maxLength is nonzero after a successful call.
		if (curveParams.getId() == -2147352571)
		{
			keyLength = (short) 32;
			maxLength = keyLength;
		}
		else if (curveParams.getId() == -2147352569)
		{
			keyLength = (short) 64;
			maxLength = keyLength;
		}
		else
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[4],
					strings[78] + curveParams.getId() }),
					className, methodName,
					(byte) 87);
	}

	public CipherEntry getPeerParams() {
		return peerParams;
	}

	public void setPeerParams(CipherEntry[] options) throws Exception {
		final String methodName = strings[69];

		peerParams = (CipherEntry) findMatch(factory.getCipherEntries(), options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[16],
					strings[14] }),
					className, methodName, (byte) 88);

		if (peerParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[14],
					strings[60] }),
					className, methodName,
					(byte) 87);

		// Id -2147287026 gives 64-byte keyPartB and keyPartC. Id -268238847 gives none. Both
		// record 32 as the key-exchange length on cryptoKey.
		if (peerParams.getId() == -2147287026)
		{
			ivLength = 64;
			cryptoKey.setKeyExchange(peerParams.getId(), 32);
		}
		else if (peerParams.getId() == -268238847)
		{
			// primaryParams is read here without a null check, so setPrimaryParams must already
			// have succeeded before this id is chosen. The pairing of this peer id with primary id
			// -2147418100 is rejected, matching the check in setPrimaryParams.
			if (primaryParams.getId() == -2147418100)
			{
				throw new ProtocolException(resource.getFormattedString(
						strings[13], new Object[] { strings[14],
						strings[51] }),
						className, methodName,
						(byte) 126);
			}
			else
			{
				ivLength = 0;
				cryptoKey.setKeyExchange(peerParams.getId(), 32);
			}
		}
		else
		{
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[14],
					strings[36] + peerParams.getId() }),
					className, methodName,
					(byte) 87);
		}
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public CipherEntryGroup getModulusParams() {
		return modulusParams;
	}

	public void setModulusParams(CipherEntryGroup[] options) throws Exception {
		final String methodName = strings[54];

		modulusParams = (CipherEntryGroup) findMatch(factory.getCipherEntryGroups(),
				options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[10],
					strings[59] }),
					className, methodName, (byte) 88);

		if (modulusParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[75],
					strings[8] }),
					className, methodName,
					(byte) 87);

		if (modulusParams.getId() == -2147221483)
		{

			base = new BigInteger("");
			// The modulus is read as an unsigned big-endian number, so a set top bit in
			// CipherEntryGroup.MODULUS does not make it negative.
			modulus = new BigInteger(1, CipherEntryGroup.MODULUS);
		}
		else
		{
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[75],
					strings[64] + modulusParams
							.getId() }),
					className, methodName,
					(byte) 87);
		}
	}

	public CompressionEntry getMiscParams() {
		return miscParams;
	}

	public void setMiscParams(CompressionEntry[] options) throws Exception {
		final String methodName = strings[62];

		miscParams = (CompressionEntry) findMatch(factory.getCompressionEntries(),
				options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[28],
					strings[18] }),
					className, methodName, (byte) 88);

		if (miscParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[19],
					strings[39] }),
					className, methodName,
					(byte) 87);

		// Only id 16318475 is accepted. The empty branch means the choice needs no further session
		// state.
		if (miscParams.getId() == 16318475)
		{

		}
		else
		{
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[19],
					strings[9] + miscParams.getId() }),
					className, methodName,
					(byte) 87);
		}
	}

	public CompressionEntryGroup getKParams() {
		return kParams;
	}

	public void setKParams(CompressionEntryGroup[] options) throws Exception {
		final String methodName = strings[22];

		kParams = (CompressionEntryGroup) findMatch(factory.getCompressionEntryGroups(),
				options);

		if (options == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[43], new Object[] { strings[35],
					strings[58] }),
					className, methodName, (byte) 88);

		if (kParams == null)
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[63],
					strings[23] }),
					className, methodName,
					(byte) 87);

		// Same single accepted id as setMiscParams, again with no state to set.
		if (kParams.getId() == 16318475)
		{
		}
		else
		{
			throw new ProtocolException(resource.getFormattedString(
					strings[13], new Object[] { strings[63],
					strings[48] + kParams.getId() }),
					className, methodName,
					(byte) 87);
		}
	}

	// fills the pipe with counter-indexed HMAC blocks until enough bytes are buffered
	private byte[] readPipe(int length) throws Exception {
		if (pipeIn == null) {
			pipeIn = new PipedInputStream();
			pipeOut = new PipedOutputStream(pipeIn);
			dataIn = new DataInputStream(pipeIn);
			dataOut = new DataOutputStream(pipeOut);
		}

		if (dataIn.available() < length) {
			while (dataIn.available() < length) {
				// Stamps the running counter into the last byte before each HMAC, so successive
				// blocks differ. If each HMAC output were 32 bytes, a 64-byte request from an
				// empty pipe would write two blocks with counter bytes 1 and 2.
				buffer[buffer.length - 1] = (byte) ++counter;
				dataOut.write(crypto.hmac(ObjectRecord
						.codeName(curveParams.getId()), salt,
						buffer, 0, buffer.length));
			}
		}

		// This local array shadows the field buffer, so the HMAC template is left unchanged.
		byte[] buffer = new byte[length];

		dataIn.read(buffer);

		return buffer;
	}

	/**
	 * Preconditions: both nonces, sizeA, sizeB, the shared secret and the primary, curve and peer
	 * choices must be set. The order of readPipe calls below is the layout of the output: each
	 * takes the next bytes of one stream, so reordering them changes every value after that point.
	 */
	public void deriveKeys() throws Exception {
		final String methodName = strings[17];

		nonce = new byte[nonceA.length + nonceB.length];

		System.arraycopy(nonceA, 0, nonce, 0, nonceA.length);
		System.arraycopy(nonceB, 0, nonce, nonceA.length, nonceB.length);

		// The HMAC algorithm name comes from the chosen curve parameters. The concatenated nonces
		// and the shared secret produce the salt that keys all later blocks.
		salt = crypto.hmac(ObjectRecord.codeName(curveParams.getId()),
				nonce, sharedSecret, 0, sharedSecret.length);

		byte[] sizeAs = ByteCodec.encodeInt(sizeA);
		byte[] sizeBs = ByteCodec.encodeInt(sizeB);

		// The extra final byte holds the block counter. For example, two 16-byte nonces and two
		// 4-byte encoded sizes would give a 41-byte template.
		buffer = new byte[nonce.length + sizeAs.length + sizeBs.length + 1];

		System.arraycopy(nonce, 0, buffer, 0, nonce.length);
		System.arraycopy(sizeAs, 0, buffer, nonce.length, sizeAs.length);
		System.arraycopy(sizeBs, 0, buffer, nonce.length + sizeAs.length,
				sizeBs.length);

		// Rejects missing lengths before any output is drawn. A zero ivLength is allowed only with
		// peer id -268238847, which sets it to zero on purpose.
		if (maxLength == 0 || primaryParams.getLength() == 0
				|| (ivLength == 0 && peerParams.getId() != -268238847))
		{
			throw new ProtocolException(strings[71],
					className, methodName,
					(byte) 85);
		}

		debug.trace(strings[56], className, strings[67],
				strings[61] + maxLength);
		debug.trace(strings[56], className, strings[67],
				strings[49] + ivLength);
		debug.trace(strings[56], className, strings[67],
				strings[3] + ivLength);

		keyPartA = readPipe(maxLength);
		keyPartB = readPipe(ivLength);
		keyPartC = readPipe(ivLength);

		// For this id pairing the session uses mode 4, and each challenge is 4 bytes longer than
		// the primary length. Other pairings use mode 0 with challenges exactly that length.
		if (peerParams.getId() == -268238847 &&
				primaryParams.getId() == -2147418092)
		{
			debug.trace(strings[56], className, strings[67],
					strings[34]);

			debug.trace(strings[56], className, strings[67],
					strings[27]);

			debug.trace(strings[56], className, strings[67],
					strings[52] +
							ExtensionEntry.nameOf(primaryParams
									.getId()));

			debug.trace(strings[56], className, strings[67],
					strings[73] +
							CipherEntry.nameOf(peerParams
									.getId()));

			cryptoKey.setMode(4);

			challengeA = readPipe(primaryParams.getLength() + 4);
			challengeB = readPipe(primaryParams.getLength() + 4);
		}
		else
		{
			debug.trace(strings[56], className, strings[67],
					strings[46]);

			cryptoKey.setMode(0);

			challengeA = readPipe(primaryParams.getLength());
			challengeB = readPipe(primaryParams.getLength());
		}

		resultA = readPipe(maxLength);
		resultB = readPipe(maxLength);

		if (debug.isOn(strings[56]))
		{
		}
	}

	/**
	 * When the low 16 bits of the group id equal 14, an exponent larger than the group modulus is
	 * rejected. An exponent equal to the modulus still passes, because only compareTo < 0 throws.
	 */
	public void setExponent(BigInteger exponent) throws Exception {
		final String methodName = strings[50];

		if ((short) (modulusParams.getId() & 0xFFFF) == 14) {
			BigInteger oldMax = new BigInteger(1, CipherEntryGroup.MODULUS);

			if (oldMax.compareTo(exponent) < 0) {
				throw new ProtocolException(
						strings[65],
						className, methodName,
						(byte) 85);
			}
		}

		this.exponent = exponent;
	}

	/**
	 * Writes the point as 4 followed by X and Y, each right-aligned in a fixed field width. For a
	 * 256-bit field, bytes = (256 + 7) >> 3 = 32 and the result has 65 bytes, with X ending at
	 * index 32 and Y ending at index 64.
	 */
	public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
		int bytes = curve.getField().getFieldSize() + 7 >> 3;

		// toByteArray may add a leading sign byte, so stripping it lets a coordinate that fills
		// the width still fit the length check below.
		byte[] xBytes = stripLeadingZeros(point.getAffineX().toByteArray());
		byte[] yBytes = stripLeadingZeros(point.getAffineY().toByteArray());

		if ((xBytes.length > bytes) || (yBytes.length > bytes)) {
			throw new RuntimeException(strings[26]);
		}

		byte[] encoded = new byte[1 + (bytes << 1)];

		encoded[0] = 4;
		System.arraycopy(xBytes, 0, encoded, bytes - xBytes.length + 1,
				xBytes.length);
		System.arraycopy(yBytes, 0, encoded, encoded.length - yBytes.length,
				yBytes.length);

		return encoded;
	}

	/**
	 * Reverses encodePoint. It accepts only a leading 4 and exactly 1 + 2 × width bytes, and reads
	 * each coordinate as unsigned.
	 */
	public static ECPoint decodePoint(byte[] encoded, EllipticCurve curve)
			throws IOException {
		if ((encoded.length == 0) || (encoded[0] != 4)) {
			throw new IOException(strings[77]);
		}

		int bytes = curve.getField().getFieldSize() + 7 >> 3;

		if (encoded.length != 1 + (bytes << 1)) {
			throw new IOException(strings[66]);
		}

		byte[] xBytes = new byte[bytes];
		byte[] yBytes = new byte[bytes];

		System.arraycopy(encoded, 1, xBytes, 0, bytes);
		System.arraycopy(encoded, 1 + bytes, yBytes, 0, bytes);

		return new ECPoint(new BigInteger(1, xBytes), new BigInteger(1, yBytes));
	}

	/**
	 * Removes leading zero bytes but always keeps the last byte: {0, 0, 5} becomes {5} and {0}
	 * stays {0}. The input array itself is returned when nothing is removed.
	 */
	static byte[] stripLeadingZeros(byte[] b) {
		int i = 0;

		while (i < b.length - 1) {
			if (b[i] != 0)
				break;

			i++;
		}

		if (i == 0) {
			return b;
		}

		byte[] c = new byte[b.length - i];

		System.arraycopy(b, i, c, 0, c.length);

		return c;
	}

	public byte[] encodePublicKey() throws Exception {
		final String methodName = strings[1];

		if (publicKey == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[74] }),
					className, methodName, (byte) 85);
		}

		// Encodes the public point on the curve named by strings entry 33 through encodePoint.
		// This is the same curve that agreeSecret decodes the peer's point with.
		ECPoint point = publicKey.getW();

		ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(strings[33]);

		ECNamedCurve namedCurve = new ECNamedCurve(
				strings[33]);

		EllipticCurve curve = namedCurve.getECParameterSpec().getCurve();

		byte[] bits = encodePoint(point, curve);

		debug.trace(strings[56], className, className,
				strings[44] + bits.length);

		return bits;
	}

	public byte[] generateSharedValue() throws Exception {
		final String methodName = strings[11];

		// Computes base^exponent mod modulus. It needs setModulusParams and setExponent to have
		// run first.
		if (base != null && exponent != null && modulus != null) {
			BigInteger prime = base.modPow(exponent, modulus);

			byte[] bits = ByteCodec.encodeBigInteger(prime);

			return bits;
		} else {
			throw new ProtocolException(resource.getFormattedString(
					strings[24], new Object[] { strings[0] }),
					className, methodName, (byte) 85);
		}
	}

	/**
	 * Completes the elliptic-curve agreement with the private key set by setPrivateKey and the
	 * peer's encoded point. It overwrites sharedSecret, the same field computeSharedSecret writes,
	 * so whichever runs last feeds deriveKeys.
	 */
	public void agreeSecret(byte[] keyData) throws Exception {
		KeyAgreement kEx = KeyAgreement.getInstance(strings[15]);

		kEx.init(privateKey);

		ECGenParameterSpec ecGenParameterSpec = new ECGenParameterSpec(strings[68]);

		ECNamedCurve namedCurve = new ECNamedCurve(
				strings[33]);

		EllipticCurve curve = namedCurve.getECParameterSpec().getCurve();

		ECPoint point = decodePoint(keyData, curve);

		kEx.doPhase(new ECPublicKey(point, namedCurve
				.getECParameterSpec()), true);

		sharedSecret = kEx.generateSecret();
	}

	public void computeSharedSecret(byte[] nSec) throws IOException {
		BigInteger wSec = new BigInteger(1, nSec);

		// Accepts only 1 < w < modulus − 1. With a modulus of 23, only 2 through 21 pass.
		if ((wSec.compareTo(BigInteger.ONE) <= 0)
				|| (wSec.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)) {
			throw new IOException("Peer public value is out of range");
		}

		BigInteger sSec = wSec.modPow(exponent, modulus);

		sharedSecret = ByteCodec.encodeBigInteger(sSec);
	}

	/**
	 * Passes its arguments straight to the context's HMAC, using the algorithm named by the chosen
	 * curve parameters, with the last two arguments as offset and length.
	 */
	public byte[] encryptBlock(byte[] secretI2, byte[] nonceS, int i, int round)
			throws Exception {
		return crypto.hmac(ObjectRecord.codeName(curveParams
				.getId()), secretI2, nonceS, i, round);
	}

	public short getPrimaryLength() {
		return primaryParams.getLength();
	}

	public short getFlagsMax() {
		return maxLength;
	}

	public short getIvLength() {
		return ivLength;
	}

	/**
	 * The key part, challenge and result getters return copies and need deriveKeys to have run,
	 * since the fields stay null until then.
	 */
	public byte[] getKeyPartA() {
		return (byte[]) keyPartA.clone();
	}

	public byte[] getKeyPartB() {
		return (byte[]) keyPartB.clone();
	}

	public byte[] getKeyPartC() {
		return (byte[]) keyPartC.clone();
	}

	public byte[] getChallengeA() {
		return (byte[]) challengeA.clone();
	}

	public byte[] getChallengeB() {
		return (byte[]) challengeB.clone();
	}

	public byte[] getResultA() {
		return (byte[]) resultA.clone();
	}

	public byte[] getResultB() {
		return (byte[]) resultB.clone();
	}

	public int getSizeA() {
		return sizeA;
	}

	public void setSizeA(int sizeA) {
		this.sizeA = sizeA;
	}

	public int getSizeB() {
		return sizeB;
	}

	public void setSizeB(int sizeB) {
		this.sizeB = sizeB;
	}

	public byte[] getNonceA() {
		return (byte[]) nonceA.clone();
	}

	/**
	 * The nonce setters store copies, so a caller cannot later change the bytes deriveKeys uses.
	 */
	public void setNonceA(byte[] nonceA) {
		this.nonceA = ((byte[]) nonceA.clone());
	}

	public byte[] getNonceB() {
		return (byte[]) nonceB.clone();
	}

	public void setNonceB(byte[] nonceB) {
		this.nonceB = ((byte[]) nonceB.clone());
	}

	public int getRounds() {
		return rounds;
	}

	public void setRounds(int rounds) {
		this.rounds = rounds;
	}

	public int getRoundsB() {
		return roundsB;
	}

	public void setRoundsB(int roundsB) {
		this.roundsB = roundsB;
	}

	public short getFlagsA() {
		return flagsA;
	}

	public void setFlagsA(short flagsA) {
		this.flagsA = flagsA;
	}

	/**
	 * Refuses to build a record until all six choices are set, using code 127. The checks run in
	 * the same order as the setters are listed.
	 */
	public EkmMessage2 createRecord() throws Exception {
		EkmMessage2 record = new EkmMessage2();
		final String methodName = strings[7];

		if (primaryParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[37] }),
					className, methodName,
					(byte) 127);
		}

		if (curveParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[40] }),
					className, methodName,
					(byte) 127);
		}

		if (peerParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[53] }),
					className, methodName,
					(byte) 127);
		}

		if (modulusParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[76] }),
					className, methodName,
					(byte) 127);
		}

		if (miscParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[5] }),
					className, methodName,
					(byte) 127);
		}

		if (kParams == null) {
			throw new ProtocolException(resource.getFormattedString(
					strings[32], new Object[] { strings[38] }),
					className, methodName,
					(byte) 127);
		}

		record.setExtensionEntry(primaryParams);
		record.setCurveParams(curveParams);
		record.setCipherEntry(peerParams);
		record.setCipherEntryGroup(modulusParams);
		record.setCompressionEntry(miscParams);
		record.setCompressionEntryGroup(kParams);

		return record;
	}

	public CryptoContext getCrypto() {
		return crypto;
	}

	public void setPrivateKey(ECPrivateKey key) {
		privateKey = key;
	}

	public void setPublicKey(ECPublicKey key) {
		publicKey = key;
	}

	private static final String[] strings;

	public static final String curveName;

	static {
		// Table of 79 texts indexed by the rest of the class, filled in order across both blocks.
		String[] decoded = new String[79];
		int count = 0;
		// two XOR-encoded blocks of length-prefixed segments, each with its own key
		String[] blocks = { "", "" };
		int[] keys = { 83, 74 };

		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = data.length();
			// The first segment is 10 characters long ('\n'). Each later segment's length is the
			// character just after the previous segment, which the pos++ at the top of the loop
			// then skips.
			int segmentLength = '\n';
			int pos = -1;

			while (true) {
				pos++;
				char[] chars = data.substring(pos, pos + segmentLength)
						.toCharArray();
				int k = 0;

				do {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 76;
						break;
					}
					// Each character is XORed with its block's key combined with a mask that
					// cycles through seven values by position in the segment.
					chars[k] = (char) (chars[k] ^ (keys[block] ^ mask));
					k++;
				} while (k < chars.length);

				// Interned so that equal texts share one instance.
				decoded[count++] = new String(chars).intern();

				// Decoding of a block ends when the position reaches or passes its end.
				if ((pos += segmentLength) >= length)
					break;

				segmentLength = data.charAt(pos);
			}
		}

		strings = decoded;
		// Exposes entry 33, the curve name that encodePublicKey and agreeSecret build their curve
		// from.
		curveName = strings[33];
	}

}
