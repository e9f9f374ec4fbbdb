/*
 * Negotiates key-exchange settings and derives session values for a key-blob exchange. Each
 * setXxxParams picks the first locally configured entry that matches a peer candidate, rejects
 * unsupported ids and fills in lengths. agree or computeSecretFrom then yields sharedSecret.
 * deriveKeys expands it through the selected cipher into nonces, IVs and tags, and toParameters
 * packs the six selections for the caller. The ec and digest selections check each other, so
 * setDigestParams needs ecParams set first when it picks the id that checks the curve.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.crypto.provider.ECNamedCurve;
import com.ibm.crypto.provider.ECPublicKey;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

public class EcdhKeyExchange {
	/**
	 * Decoded once in the static block and indexed by position for trace keys, method names and
	 * message keys, so entry order matters.
	 */
	private static final String[] STRINGS;

	/**
	 * The named curve used when encoding our public key and decoding the peer's point.
	 */
	public static final String CURVE_NAME;

	// decodes the packed string table
	static {
		// Each chunk is preceded by one char giving its length; the first chunk's length is preset
		// in chunkLength and has no prefix.
		String[] strings = new String[79];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 85;
		boolean lastBlock = false;
		while (true) {
			position++;
			// position is advanced past the length char before the chunk is cut, so the substring
			// starts on the chunk's first character.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 28;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 67;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 33;
						break;
				}
				// Each char is XORed with the block key combined with one of seven masks chosen by
				// index modulo 7, so the same character decodes differently at different offsets.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance; count fixes the table index
			// each chunk lands in.
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// While data remains, the char at position is the next chunk's length; otherwise the
			// current block is finished.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// switch to the second packed block
			lastBlock = true;
			// The second block restarts at position -1 with its own first length and key, and its
			// strings continue the same table after the first block's entries.
			packed = "";
			packedLength = packed.length();
			chunkLength = '!';
			position = -1;
			key = 91;
		}
		STRINGS = strings;
		CURVE_NAME = STRINGS[8];
	}

	/**
	 * Supplies the local candidate lists that peer offers are matched against.
	 */
	private ConfigSource configSource;
	/**
	 * One flag per KeyRecord3.codeTable row, all set true by the constructor.
	 */
	private boolean[] usedFlags;
	private boolean initialized;
	private Key2 keyState;

	/**
	 * The six negotiated selections; each stays null until its setter finds a match, and
	 * toParameters requires all of them.
	 */
	private AlgorithmAttribute digestParams;
	private ConfigEntry ecParams;
	private CertRecord cipherParams;
	private AccessRecord modulusParams;
	private MacParams macParams;
	private LinkRecord paddingParams;

	/**
	 * Values for the modular-exponent path used by computeSharedSecret and computeSecretFrom;
	 * setModulusParams assigns them.
	 */
	private BigInteger generator;
	private BigInteger modulus;

	private ECPublicKey publicKey;
	private ECPrivateKey privateKey;

	/**
	 * Assigned by setExponent and used as the exponent in both modPow paths.
	 */
	private BigInteger privateExponent;
	/**
	 * Set by agree or computeSecretFrom; deriveKeys requires it.
	 */
	private byte[] sharedSecret;

	/**
	 * Their int encodings go into the counter block after the header.
	 */
	private int lengthA;
	private int lengthB;

	/**
	 * Concatenated as prefix then suffix to form header in deriveKeys.
	 */
	private byte[] prefix;
	private byte[] suffix;

	/**
	 * Everything from nonceA to tagB is filled by deriveKeys, reading in field order from one
	 * keystream.
	 */
	private byte[] nonceA;
	private byte[] nonceB;
	private byte[] nonceC;

	private byte[] ivA;
	private byte[] ivB;

	private byte[] tagA;
	private byte[] tagB;

	/**
	 * Only stored and returned for callers; no method here reads these.
	 */
	private int pendingLength;
	private int pendingCount;

	private short options;

	/**
	 * keyLength comes from setCipherParams, blockLength from setDigestParams; deriveKeys rejects
	 * some zero values.
	 */
	private short keyLength;
	private short blockLength;
	private short macLength;

	/**
	 * counterBlock is header, both lengths, then one byte whose value readBytes replaces with the
	 * counter.
	 */
	private byte[] header;
	private byte[] counterBlock;
	private int counter;

	/**
	 * A pipe pair that buffers keystream blocks written by readBytes until they are read out.
	 */
	private PipedInputStream pipeIn;
	private DataInputStream dataIn;
	private PipedOutputStream pipeOut;
	private DataOutputStream dataOut;

	private BlockCipher cipher;

	/**
	 * Every usedFlags entry starts true, so any later narrowing can only clear flags.
	 */
	public EcdhKeyExchange(ConfigSource configSource, BlockCipher cipher) {
		debug.entry(STRINGS[62], CLASS_NAME, CLASS_NAME);
		this.configSource = configSource;
		this.cipher = cipher;
		keyState = new Key2();
		usedFlags = new boolean[KeyRecord3.codeTable.length];
		for (int i = 0; i < usedFlags.length; i++)
			usedFlags[i] = true;
		debug.exit(STRINGS[62], CLASS_NAME, CLASS_NAME);
	}

	public Key2 getKeyState() {
		return keyState;
	}

	public ConfigEntry getEcParams() {
		return ecParams;
	}

	/**
	 * The ecCandidates null check runs after selectMatch, which returns null for null input, so a
	 * null list reaches its own exception.
	 */
	public void setEcParams(ConfigEntry[] ecCandidates) throws Exception {
		String methodName = STRINGS[78];
		ecParams = (ConfigEntry) selectMatch(configSource.getEcCandidates(), ecCandidates);
		if (ecCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[68], new Object[] {
					STRINGS[35], STRINGS[74] }), CLASS_NAME, methodName, (byte) 88);

		if (ecParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[37], STRINGS[10] }), CLASS_NAME, methodName, (byte) 87);

		int length = 0;
		int mac = 0;
		// For this id length is 8; mac stays 0 whether or not a digest is set, since the accepted
		// digest branch sets only length.
		if (ecParams.getId() == 0x80010014)
		{
			if (digestParams == null)
			{
				length = 8;
				mac = 0;
			}
			else if (digestParams.getId() == 0xF0030001)
			{
				length = 8;
			}
			else
				throw new RecordException(resources.getFormattedString(STRINGS[32], new Object[] {
						STRINGS[55], STRINGS[75] }), CLASS_NAME, methodName, (byte) 87);
		}
		else if (ecParams.getId() == 0x8001000C)
		{
			// The second id needs 16/16 and any digest other than 0xF0030001; setDigestParams
			// checks the same pairing from its side.
			if (digestParams == null || digestParams.getId() != 0xF0030001)
			{
				length = 16;
				mac = 16;
			}
			else
				throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
						STRINGS[33], STRINGS[53] }), CLASS_NAME, methodName, (byte) 87);
		}
		else
			throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
						STRINGS[33], STRINGS[11] + ecParams.getId() }), CLASS_NAME, methodName, (byte) 87);

		// Passes the ec id with the mac and length just worked out, e.g. id 0x8001000C gives mac
		// 16 and length 16.
		keyState.setParams(ecParams.getId(), mac, length);
	}

	/**
	 * Returns null on any null or empty list; otherwise scans centrals in order and returns the
	 * first candidate that compares equal, so local order decides ties.
	 */
	private KeyRecord3 selectMatch(KeyRecord3[] centrals, KeyRecord3[] candidates) {
		if (centrals == null || centrals.length == 0 || candidates == null || candidates.length == 0)
			return null;

		if (initialized)
		{
			// Folds the first candidate's type byte into a column index: values up to 4 stay, 0xF9
			// becomes 5, 0xFA becomes 6, other larger values drop by one.
			int code = candidates[0].type & 0xFF;
			if (code > 4)
			{
				if (code == 0xF9)
					code = 5;
				else if (code == 0xFA)
					code = 6;
				else if (code != 0)
					code--;
				else
					return null;
			}

			for (int i = 0; i < KeyRecord3.codeTable.length; i++)
			{
				// A flag stays true only while each call's candidates contain that row's code for
				// the column.
				if (usedFlags[i])
					usedFlags[i] = containsCode(KeyRecord3.codeTable[i][code], candidates);
			}

			return null;
		}

		// With local [P, Q] and peer [Q, P], P is returned, because the outer loop walks the local
		// list.
		for (int central = 0; central < centrals.length; central++)
			for (int candidate = 0; candidate < candidates.length; candidate++)
				if (centrals[central].compareTo(candidates[candidate]) == 0)
					return candidates[candidate];
		return null;
	}

	/**
	 * Linear scan; true on the first candidate whose primary code equals code, false for an empty
	 * array.
	 */
	private boolean containsCode(int code, KeyRecord3[] candidates) {
		for (int i = 0; i < candidates.length; i++)
		{
			if (code == candidates[i].getPrimaryCode())
				return true;
		}
		return false;
	}

	public CertRecord getCipherParams() {
		return cipherParams;
	}

	public void setCipherParams(CertRecord[] cipherCandidates) throws Exception {
		String methodName = STRINGS[71];
		cipherParams = (CertRecord) selectMatch(configSource.getCipherCandidates(), cipherCandidates);
		if (cipherCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[29], STRINGS[1] }), CLASS_NAME, methodName, (byte) 88);

		if (cipherParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[22], STRINGS[28] }), CLASS_NAME, methodName, (byte) 87);

		// Both accepted cipher ids set keyLength equal to macLength, 32 or 64; any other id
		// throws.
		if (cipherParams.getId() == 0x80020005)
		{
			macLength = 32;
			keyLength = macLength;
			return;
		}
		
		if (cipherParams.getId() == 0x80020007)
		{
			macLength = 64;
			keyLength = macLength;
			return;
		}
		
		throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
						STRINGS[22], STRINGS[28] + cipherParams.getId() }), CLASS_NAME, methodName, (byte) 87);
	}

	public AlgorithmAttribute getDigestParams() {
		return digestParams;
	}

	public void setDigestParams(AlgorithmAttribute[] digestCandidates) throws Exception {
		String methodName = STRINGS[9];
		digestParams = (AlgorithmAttribute) selectMatch(configSource.getDigestCandidates(), digestCandidates);
		if (digestCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[7], STRINGS[67] }), CLASS_NAME, methodName, (byte) 88);

		if (digestParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[67], STRINGS[52] }), CLASS_NAME, methodName, (byte) 87);

		int mac;
		// 0x8003000E sets blockLength 64; 0xF0030001 sets 0 and is refused when the curve id is
		// 0x8001000C. Both pass mac 32 to keyState.
		if (digestParams.getId() == 0x8003000E)
		{
			blockLength = 64;
			mac = 32;
		}
		else if (digestParams.getId() == 0xF0030001)
		{
			// Reads ecParams, so setEcParams must already have succeeded before this digest id can
			// be chosen.
			if (ecParams.getId() == 0x8001000C)
				throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
						STRINGS[67], STRINGS[54] }), CLASS_NAME, methodName, (byte) 126);
			blockLength = 0;
			mac = 32;
		}
		else
			throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
						STRINGS[67], STRINGS[73] + digestParams.getId() }), CLASS_NAME, methodName, (byte) 87);

		keyState.setParams(digestParams.getId(), mac);
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public AccessRecord getModulusParams() {
		return modulusParams;
	}

	public void setModulusParams(AccessRecord[] modulusCandidates) throws Exception {
		String methodName = STRINGS[70];
		modulusParams = (AccessRecord) selectMatch(configSource.getModulusCandidates(), modulusCandidates);
		if (modulusCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[51], STRINGS[19] }), CLASS_NAME, methodName, (byte) 88);

		if (modulusParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[26], STRINGS[50] }), CLASS_NAME, methodName, (byte) 87);

		// Only this one id is accepted; any other throws after the selection has been stored.
		if (modulusParams.getId() == 0x80040015)
		{
			generator = new BigInteger("");
			modulus = new BigInteger(1, AccessRecord.MODULUS_BYTES);
			return;
		}

		throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[26], STRINGS[4] + modulusParams.getId() }), CLASS_NAME, methodName, (byte) 87);
	}

	public MacParams getMacParams() {
		return macParams;
	}

	public void setMacParams(MacParams[] macCandidates) throws Exception {
		String methodName = STRINGS[64];
		macParams = (MacParams) selectMatch(configSource.getMacCandidates(), macCandidates);
		if (macCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[5], STRINGS[2] }), CLASS_NAME, methodName, (byte) 88);

		if (macParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[61], STRINGS[31] }), CLASS_NAME, methodName, (byte) 87);

		// Only this id is accepted; any other throws after macParams has been stored.
		if (macParams.getId() == 0x00F9000B)
			return;

		throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[61], STRINGS[15] + macParams.getId() }), CLASS_NAME, methodName, (byte) 87);
	}

	public LinkRecord getPaddingParams() {
		return paddingParams;
	}

	public void setPaddingParams(LinkRecord[] paddingCandidates) throws Exception {
		String methodName = STRINGS[23];
		paddingParams = (LinkRecord) selectMatch(configSource.getPaddingCandidates(), paddingCandidates);
		if (paddingCandidates == null)
			throw new RecordException(resources.getFormattedString(STRINGS[0], new Object[] {
					STRINGS[43], STRINGS[39] }), CLASS_NAME, methodName, (byte) 88);

		if (paddingParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[65], STRINGS[49] }), CLASS_NAME, methodName, (byte) 87);

		// Same single accepted id as the MAC selection; anything else throws after the selection
		// is stored.
		if (paddingParams.getId() == 0x00F9000B)
			return;

		throw new RecordException(resources.getFormattedString(STRINGS[58], new Object[] {
					STRINGS[65], STRINGS[76] + paddingParams.getId() }), CLASS_NAME, methodName, (byte) 87);
	}

	/**
	 * Produces length bytes of keystream by encrypting counterBlock under wrappedKey, bumping the
	 * counter before each block and queuing output in the pipe. Leftover bytes stay queued for the
	 * next call, so successive reads form one continuous stream.
	 */
	private byte[] readBytes(int length) throws Exception {
		if (pipeIn == null)
		{
			// The pipe is created on first use and kept, which lets surplus from one block carry
			// over to later reads.
			pipeIn = new PipedInputStream();
			pipeOut = new PipedOutputStream(pipeIn);
			dataIn = new DataInputStream(pipeIn);
			dataOut = new DataOutputStream(pipeOut);
		}

		if (dataIn.available() < length)
		{
			while (dataIn.available() < length)
			{
				counter++;
				// Only the last byte of counterBlock changes, and (byte) keeps the low 8 bits of
				// counter.
				counterBlock[counterBlock.length - 1] = (byte) counter;
			 	dataOut.write(cipher.transform(
			 		KeyRecord3.describeCode(cipherParams.getId()),
			 		wrappedKey, counterBlock, 0, counterBlock.length));
			}
		}

		byte[] bytes = new byte[length];
		dataIn.read(bytes);
		return bytes;
	}

	private byte[] wrappedKey;

	/**
	 * Needs prefix, suffix, sharedSecret, lengthA, lengthB and the cipher, ec and digest
	 * selections in place. It builds header and wrappedKey, fills counterBlock and then reads
	 * every nonce, IV and tag from the keystream.
	 */
	public void deriveKeys() throws Exception {
		String methodName = STRINGS[45];

		header = new byte[prefix.length + suffix.length];
		System.arraycopy(prefix, 0, header, 0, prefix.length);
		System.arraycopy(suffix, 0, header, prefix.length, suffix.length);

		// The key for the keystream comes from running sharedSecret through the selected cipher
		// together with header.
		wrappedKey = cipher.transform(
			KeyRecord3.describeCode(cipherParams.getId()), header, sharedSecret, 0, sharedSecret.length);

		byte[] sizeA = ByteUtil.toBytes(lengthA);
		byte[] sizeB = ByteUtil.toBytes(lengthB);
		// The extra trailing byte is the counter slot that readBytes overwrites.
		counterBlock = new byte[header.length + sizeA.length + sizeB.length + 1];
		System.arraycopy(header, 0, counterBlock, 0, header.length);
		System.arraycopy(sizeA, 0, counterBlock, header.length, sizeA.length);
		System.arraycopy(sizeB, 0, counterBlock, header.length + sizeA.length, sizeB.length);

		// keyLength 0 means no cipher was chosen; blockLength 0 is allowed only with digest
		// 0xF0030001, the digest that sets it to 0.
		if (keyLength == 0 || this.ecParams.getSize() == 0
		 || blockLength == 0 && digestParams.getId() != 0xF0030001)
			throw new RecordException(STRINGS[18], CLASS_NAME, methodName, (byte) 85);

		debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[63] + keyLength);
		debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[21] + blockLength);
		debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[56] + blockLength);

		// Read order fixes which keystream bytes each value gets; with keyLength 32 and
		// blockLength 64, nonceA takes bytes 0 to 31 and nonceB bytes 32 to 95.
		nonceA = readBytes(keyLength);
		nonceB = readBytes(blockLength);
		nonceC = readBytes(blockLength);

		// With this digest and curve pair, each IV is 4 bytes longer than the curve size and the
		// stage is 4; otherwise IVs equal the curve size and the stage is 0.
		if (digestParams.getId() == 0xF0030001 && this.ecParams.getId() == 0x80010014)
		{
			debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[46]);
  			debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[13]);
  			debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[66] + ConfigEntry.describeId(ecParams.getId()));
  			debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[40] + AlgorithmAttribute.describeId(digestParams.getId()));
  			
  			keyState.setStage(4);
  			
			ivA = readBytes(ecParams.getSize() + 4);
			ivB = readBytes(ecParams.getSize() + 4);
		}
  		else
  		{
  			debug.trace(STRINGS[62], CLASS_NAME, STRINGS[24], STRINGS[57]);
			keyState.setStage(0);
			ivA = readBytes(this.ecParams.getSize());
			ivB = readBytes(this.ecParams.getSize());
		}

		// Tags come last, each keyLength bytes long.
		tagA = readBytes(keyLength);
		tagB = readBytes(keyLength);

		if (debug.isOn(STRINGS[62]))
		{
		}
	}

	public void setExponent(BigInteger exponent) throws Exception {
		String methodName = STRINGS[6];

		// Compares only the low 16 bits of the modulus id; when they are 14 the exponent may not
		// exceed the value of MODULUS_BYTES, and equality is allowed.
		short modulusId = (short) (modulusParams.getId() & 0xFFFF);
		if (modulusId == 14)
		{
			BigInteger bound = new BigInteger(1, AccessRecord.MODULUS_BYTES);
			if (bound.compareTo(exponent) < 0)
				throw new RecordException(STRINGS[3], CLASS_NAME, methodName, (byte) 85);
		}
		
		privateExponent = exponent;
	}

	/**
	 * Writes an uncompressed point: 0x04, then X and Y each left-padded with zeros to the field
	 * width. For a 256-bit field, elementSize is (256+7)>>3 = 32 and the result is 65 bytes.
	 */
	public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
		int bitSize = curve.getField().getFieldSize();
		int elementSize = (bitSize + 7) >> 3;

		// toByteArray may add a leading zero sign byte, e.g. 33 bytes for a 32-byte value, so it
		// is stripped before the width check.
		byte[] x = stripLeadingZeros(point.getAffineX().toByteArray());
		byte[] y = stripLeadingZeros(point.getAffineY().toByteArray());

		if (x.length > elementSize || y.length > elementSize)
			throw new RuntimeException(STRINGS[48]);

		byte[] b = new byte[1 + elementSize * 2];
		b[0] = 4;

		// Copying to the end of each slot right-aligns the value; a 31-byte X lands at offset 2
		// after one zero byte.
		System.arraycopy(x, 0, b, 1 + elementSize - x.length, x.length);
		System.arraycopy(y, 0, b, b.length - y.length, y.length);

		return b;
	}

	/**
	 * Accepts only the uncompressed form at exactly 1 + 2·elementSize bytes and rejects points not
	 * on the curve before returning them.
	 */
	public static ECPoint decodePoint(byte[] b, EllipticCurve curve) throws IOException {
		if (b.length == 0 || b[0] != 4)
			throw new IOException(STRINGS[12]);

		int bitSize = curve.getField().getFieldSize();
		int elementSize = (bitSize + 7) >> 3;

		if (b.length != 1 + elementSize * 2)
			throw new IOException(STRINGS[25]);

		byte[] xb = new byte[elementSize];
		byte[] yb = new byte[elementSize];

		System.arraycopy(b, 1, xb, 0, elementSize);
		System.arraycopy(b, 1 + elementSize, yb, 0, elementSize);

		ECPoint point = new ECPoint(new BigInteger(1, xb), new BigInteger(1, yb));
		if (!isOnCurve(point, curve))
			throw new IOException("Point is not on the curve");

		return point;
	}

	/**
	 * Only prime-field curves are checked; for other field types this returns true. Coordinates
	 * must lie in [0, p) and satisfy y² = x³ + ax + b mod p, with the right side computed as ((x²
	 * + a)·x + b) mod p.
	 */
	private static boolean isOnCurve(ECPoint point, EllipticCurve curve) {
		if (!(curve.getField() instanceof ECFieldFp))
			return true;
		BigInteger p = ((ECFieldFp) curve.getField()).getP();
		BigInteger x = point.getAffineX();
		BigInteger y = point.getAffineY();
		if (x.signum() < 0 || y.signum() < 0 || x.compareTo(p) >= 0 || y.compareTo(p) >= 0)
			return false;
		BigInteger lhs = y.multiply(y).mod(p);
		BigInteger rhs = x.multiply(x).add(curve.getA()).multiply(x).add(curve.getB()).mod(p);
		return lhs.equals(rhs);
	}

	/**
	 * Removes leading zero bytes but always keeps at least the last byte, so {0,0,0} becomes {0};
	 * with no leading zero the same array is returned.
	 */
	static byte[] stripLeadingZeros(byte[] b) {
		int j;
		for (j = 0; j < b.length - 1; j++)
			if (b[j] != 0)
				break;

		if (j == 0)
			return b;

		byte[] b2 = new byte[b.length - j];
		System.arraycopy(b, j, b2, 0, b2.length);

		return b2;
	}

	/**
	 * Throws if setPublicKey was not called, then encodes the key's point with encodePoint against
	 * the curve named by STRINGS[8].
	 */
	public byte[] getPublicKeyBytes() throws Exception {
		String methodName = STRINGS[69];
		if (publicKey == null)
			throw new RecordException(resources.getFormattedString(STRINGS[14], new Object[] {
					STRINGS[60] }), CLASS_NAME, methodName, (byte) 85);

		ECPoint ecPoint = publicKey.getW();

		new ECGenParameterSpec(STRINGS[47]);
		ECParameterSpec ecParams = (new ECNamedCurve(STRINGS[8])).getECParameterSpec();
		byte[] encoded = encodePoint(ecPoint, ecParams.getCurve());

		debug.trace(STRINGS[42], CLASS_NAME, CLASS_NAME, STRINGS[77] + encoded.length);

		return encoded;
	}

	/**
	 * Returns generator raised to privateExponent mod modulus as bytes, after setModulusParams and
	 * setExponent have run; it does not change sharedSecret.
	 */
	public byte[] computeSharedSecret() throws Exception {
		String methodName = STRINGS[20];
		if (generator == null || privateExponent == null || modulus == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[27] }), CLASS_NAME, methodName, (byte) 85);

		BigInteger secret = generator.modPow(privateExponent, modulus);
		byte[] bytes = ByteUtil.toBytes(secret);

		return bytes;
	}

	/**
	 * Requires setPrivateKey first; the peer bytes are decoded and checked against our named curve
	 * before the agreement phase, and the result replaces sharedSecret.
	 */
	public void agree(byte[] peerKeyBytes) throws Exception {
		KeyAgreement keyAgreement = KeyAgreement.getInstance(STRINGS[36]);
		keyAgreement.init(privateKey);

		new ECGenParameterSpec(STRINGS[8]);
		ECNamedCurve myCurve = new ECNamedCurve(STRINGS[8]);

		ECParameterSpec ecParams = myCurve.getECParameterSpec();
		ECPoint ecPoint = decodePoint(peerKeyBytes, ecParams.getCurve());

		keyAgreement.doPhase(new ECPublicKey(ecPoint, myCurve.getECParameterSpec()), true);
		sharedSecret = keyAgreement.generateSecret();
	}

	/**
	 * Accepts only peer values strictly between 1 and modulus - 1, so 0, 1 and p - 1 are rejected,
	 * then stores other^privateExponent mod modulus as sharedSecret.
	 */
	public void computeSecretFrom(byte[] otherExponent) throws IOException {
		BigInteger other = new BigInteger(1, otherExponent);
		if (other.compareTo(BigInteger.ONE) <= 0 || other.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)
			throw new IOException("Peer public value is out of range");
		BigInteger secret = other.modPow(privateExponent, modulus);
		sharedSecret = ByteUtil.toBytes(secret);
	}

	/**
	 * Uses the same cipher selection and transform that deriveKeys uses for its keystream.
	 */
	public byte[] encrypt(byte[] cipherBlock, byte[] key, int offset, int length) throws Exception {
		return cipher.transform(KeyRecord3.describeCode(cipherParams.getId()), cipherBlock, key, offset, length);
	}

	public short getCurveLength() {
		return ecParams.getSize();
	}

	public short getKeyLength() {
		return keyLength;
	}

	public short getBlockLength() {
		return blockLength;
	}

	/**
	 * These getters return copies and throw if deriveKeys has not filled the field yet.
	 */
	public byte[] getNonceA() {
		return nonceA.clone();
	}

	public byte[] getNonceB() {
		return nonceB.clone();
	}

	public byte[] getNonceC() {
		return nonceC.clone();
	}

	public byte[] getIvA() {
		return ivA.clone();
	}

	public byte[] getIvB() {
		return ivB.clone();
	}

	public byte[] getTagA() {
		return tagA.clone();
	}

	public byte[] getTagB() {
		return tagB.clone();
	}

	public int getLengthA() {
		return lengthA;
	}

	public void setLengthA(int lengthA) {
		this.lengthA = lengthA;
	}

	public int getLengthB() {
		return lengthB;
	}

	public void setLengthB(int lengthB) {
		this.lengthB = lengthB;
	}

	public byte[] getPrefix() {
		return prefix.clone();
	}

	/**
	 * Copied on entry so later changes by the caller cannot alter the header built by deriveKeys.
	 */
	public void setPrefix(byte[] prefix) {
		this.prefix = prefix.clone();
	}

	public byte[] getSuffix() {
		return suffix.clone();
	}

	public void setSuffix(byte[] suffix) {
		this.suffix = suffix.clone();
	}

	public int getPendingLength() {
	  return pendingLength;
	}

	public void setPendingLength(int pendingLength) {
	  this.pendingLength = pendingLength;
	}

	public int getPendingCount() {
	  return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
	  this.pendingCount = pendingCount;
	}

	public short getOptions() {
		return options;
	}

	public void setOptions(short options) {
	  this.options = options;
	}
	
	/**
	 * Throws on the first of the six selections still null, checked in the same order they are
	 * added, then adds each to the helper through its own method.
	 */
	public KeyBlock2 toParameters() throws Exception {
		KeyBlock2 parameterHelper = new KeyBlock2();
		String methodName = STRINGS[30];

		if (ecParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[59] }), CLASS_NAME, methodName, (byte) 127);
		if (cipherParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[17] }), CLASS_NAME, methodName, (byte) 127);
		if (digestParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[72] }), CLASS_NAME, methodName, (byte) 127);
		if (modulusParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[38] }), CLASS_NAME, methodName, (byte) 127);
		if (macParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[34] }), CLASS_NAME, methodName, (byte) 127);
		if (paddingParams == null)
			throw new RecordException(resources.getFormattedString(STRINGS[16], new Object[] {
					STRINGS[41] }), CLASS_NAME, methodName, (byte) 127);

		parameterHelper.addExtension(ecParams);
		parameterHelper.addUsage(cipherParams);
		parameterHelper.addAlgorithm(digestParams);
		parameterHelper.addValidity(modulusParams);
		parameterHelper.addProtection(macParams);
		parameterHelper.addState(paddingParams);
		return parameterHelper;
	}

	public BlockCipher getCipher() {
		return cipher;
	}

	public void setPrivateKey(ECPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public void setPublicKey(ECPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Message bundle used to format every RecordException text in this class.
	 */
	protected PropertyResource resources = new PropertyResource(STRINGS[44]);

	/**
	 * the following constant is used for debug tracing
	 */
	private static final String CLASS_NAME = EcdhKeyExchange.class.getName();

	/**
	 * this field is used to access a debug instance for the class
	 */
	private KMSDebug debug = KMSDebug.getInstance();
}
