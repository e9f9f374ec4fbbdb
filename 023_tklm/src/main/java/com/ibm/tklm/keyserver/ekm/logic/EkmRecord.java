/*
 * Reads a fixed-layout record that must begin with the bytes 0x02 0x00, followed by a signed
 * 2-byte length measured from the record start. The first constructor checks that prefix and the
 * length, then copies the whole record into payload and calls parse. The second constructor clones
 * another record's payload, may increment the 4-byte value at payload index 24, overwrites index
 * 28 and parses the clone again. parse fills the ID, tag, extra, code and device bytes, then calls
 * resolveDeviceType, which maps the type/subtype pair to a DefaultDeviceType name, ordinal and
 * recognized flag.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;

import java.math.BigInteger;

class EkmRecord {

	/**
	 * These arrays have fixed sizes, and parse overwrites their contents at offset+4, +12 and +24
	 * relative to the record start.
	 */
	byte[] keyId = new byte[8];
	byte[] tag = new byte[12];
	byte[] extra = new byte[4];
	/**
	 * parse reads these four bytes from offset+28 through offset+31 in order.
	 */
	byte code1, code2, code3, code4;
	byte deviceType, deviceSubtype;
	byte[] payload;
	BigInteger length;
	private KMSDebug logger = KMSDebug.getInstance();
	boolean recognized = false;
	/**
	 * These defaults stand until parse calls resolveDeviceType.
	 */
	String deviceTypeName = DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	int deviceTypeOrdinal = DefaultDeviceType.UNKNOWN.ordinal();
	public static final String defaultName;
	private static String sourceName;

	/**
	 * At least 4 bytes must exist from offset to read the prefix and length. parse later reads up
	 * to offset+33, and nothing here checks the length against that.
	 */
	EkmRecord(byte[] data, int offset) throws KLMException {

		logger.entry(strings[0], sourceName, strings[3]);

		if ((data[offset] != (byte) 0x02) || (data[offset + 1] != (byte) 0x00)) {

			logger.exit(strings[0], sourceName, strings[2], strings[1]);
			throw new KLMException(2, 1, strings[4]);

		}

		byte[] tempLength = { data[offset + 2], data[offset + 3] };

		// The two bytes form a signed big-endian value, so 0x00 0x40 gives 64. A high bit set in
		// the first byte gives a negative value, which is rejected below.
		length = new BigInteger(tempLength);

		length = length.add(new BigInteger(""));

		// This rejects negative lengths and any length longer than the bytes left from offset.
		if (length.signum() < 0 || length.compareTo(BigInteger.valueOf(data.length - offset)) > 0) {

			logger.exit(strings[0], sourceName, strings[2], strings[1]);
			throw new KLMException(2, 1, strings[4]);

		}

		// payload holds the whole record including its 4-byte prefix, because the copy starts at
		// offset.
		payload = new byte[length.intValue()];

		System.arraycopy(data, offset, payload, 0, length.intValue());

		// parse reads from the caller's array, not from payload.
		parse(data, offset);

		logger.exit(strings[0], sourceName, strings[3]);

	}

	/**
	 * The copy gets its own payload array, so the changes below leave the source record untouched.
	 * For example, with bumpKeySequence, a value of 5 at indices 24–27 becomes 6, and index 28
	 * then takes olmId.
	 */
	EkmRecord(EkmRecord record, byte olmId, boolean bumpKeySequence) throws KLMException {
		logger.entry(strings[0], sourceName, strings[17]);

		length = record.getLength();
		payload = new byte[record.getIntLength()];
		System.arraycopy(record.getPayload(), 0, payload, 0, record.getIntLength());
		if (bumpKeySequence) {
			byte[] tempSeq = new byte[4];
			// Indices 24–27 of the payload are the same bytes parse stores as extra.
			System.arraycopy(payload, 24, tempSeq, 0, tempSeq.length);
			// When the signed value is 0x7FFFFFFF, adding one and calling intValue wraps it to
			// -2147483648.
			int seq = new BigInteger(tempSeq).add(BigInteger.ONE).intValue();
			System.arraycopy(EkmSettings.intToFixedBytes(seq, 4), 0, payload, 24, 4);
		}
		// Index 28 is the byte parse reads into code1.
		payload[28] = olmId; // override OLM ID
		// Parsing the changed copy makes extra and code1 reflect the new sequence and olmId.
		parse(payload, 0);
		logger.exit(strings[0], sourceName, strings[17]);
	}

	/**
	 * Each field is read at offset+4 while offset moves past the previous field. This gives keyId
	 * at +4..+11, tag at +12..+23, extra at +24..+27, code1 to code4 at +28..+31, deviceType at
	 * +32 and deviceSubtype at +33.
	 */
	void parse(byte[] data, int offset) throws KLMException {

		logger.entry(strings[0], sourceName, strings[9]);

		System.arraycopy(data, offset + 4, this.keyId, 0, 8);

		offset += 8;

		System.arraycopy(data, offset + 4, this.tag, 0, 12);

		offset += 12;

		System.arraycopy(data, offset + 4, this.extra, 0, 4);

		offset += 4;

		this.code1 = data[offset + 4];

		offset += 1;

		this.code2 = data[offset + 4];

		offset += 1;

		this.code3 = data[offset + 4];

		offset += 1;

		this.code4 = data[offset + 4];

		offset += 1;

		deviceType = data[offset + 4];

		offset += 1;

		deviceSubtype = data[offset + 4];

		resolveDeviceType();

		logger.exit(strings[0], sourceName, strings[9], strings[8] + deviceTypeName);

	}

	int getIntLength() {

		logger.entry(strings[0], sourceName, strings[5]);

		logger.exit(strings[0], sourceName, strings[5]);

		return this.length.intValue();
	}

	BigInteger getLength() {

		logger.entry(strings[0], sourceName, strings[15]);

		logger.exit(strings[0], sourceName, strings[15]);

		return this.length;
	}

	byte[] getKeyId() {
		logger.entry(strings[0], sourceName, strings[10]);

		logger.exit(strings[0], sourceName, strings[10]);

		return this.keyId;

	}

	byte[] getTag() {

		logger.entry(strings[0], sourceName, strings[7]);

		logger.exit(strings[0], sourceName, strings[7]);

		return this.tag;
	}

	byte[] getExtra() {
		logger.entry(strings[0], sourceName, strings[12]);

		logger.exit(strings[0], sourceName, strings[12]);

		return this.extra;
	}

	/**
	 * The four getters named getCode3 to getCode6 return code1 to code4 in order, which are the
	 * bytes at offset+28 through offset+31.
	 */
	byte getCode3() {
		logger.entry(strings[0], sourceName, strings[16]);

		logger.exit(strings[0], sourceName, strings[16]);

		return this.code1;
	}

	byte getCode4() {
		logger.entry(strings[0], sourceName, strings[11]);

		logger.exit(strings[0], sourceName, strings[11]);

		return this.code2;
	}

	byte getCode5() {
		logger.entry(strings[0], sourceName, strings[13]);

		logger.exit(strings[0], sourceName, strings[13]);

		return this.code3;
	}

	byte getCode6() {

		logger.entry(strings[0], sourceName, strings[14]);

		logger.exit(strings[0], sourceName, strings[14]);

		return this.code4;

	}

	/**
	 * Returns the field itself, so changes a caller makes to it alter this record's payload.
	 */
	byte[] getPayload() {
		logger.entry(strings[0], sourceName, strings[6]);

		logger.exit(strings[0], sourceName, strings[6]);

		return this.payload;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public byte getDeviceSubtype() {
		return deviceSubtype;
	}

	/**
	 * Each call resets the name to defaultName and recognized to false, then sets both when the
	 * pair matches. Type 0x10 with subtype 0x10 or 0x11 gives TS3592, and subtype 0x20 or 0x21
	 * gives LTO. Type 0x20 with subtype 0x20 gives DS5K, and subtype 0x00 or 0x10 gives DS8K. Type
	 * 0x21 with subtype 0x21 gives DS5K. The pair 0x00/0x00, and type 0x10 with subtype 0x00, give
	 * UNKNOWN and still count as recognized.
	 */
	public void resolveDeviceType() {
		this.deviceTypeName = defaultName;
		this.recognized = false;
		// deviceTypeOrdinal is not reset. For an unmatched pair such as type 0x20 with subtype
		// 0x21, the ordinal keeps its earlier value while the name becomes defaultName.
		switch (deviceType) {
		case (byte) 0x10:
			switch (deviceSubtype) {
			case (byte) 0x10:
			case (byte) 0x11:
				this.deviceTypeName = DefaultDeviceType.TS3592.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.TS3592.ordinal();
				this.recognized = true;
				break;

			case (byte) 0x20:
			case (byte) 0x21:
				this.deviceTypeName = DefaultDeviceType.LTO.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.LTO.ordinal();
				this.recognized = true;
				break;
			case (byte) 0x0:
				this.deviceTypeName = DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.UNKNOWN.ordinal();
				this.recognized = true;
			}
			break;
		// Type 0x11 maps to LTO whatever the subtype.
		case (byte) 0x11:
			this.deviceTypeName = DefaultDeviceType.LTO.getDeviceTypeName();
			this.deviceTypeOrdinal = DefaultDeviceType.LTO.ordinal();
			this.recognized = true;
			break;
		case (byte) 0x20:
			switch (deviceSubtype) {
			case (byte) 0x20:
				this.deviceTypeName = DefaultDeviceType.DS5K.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.DS5K.ordinal();
				this.recognized = true;
				break;
			case (byte) 0x0:
			case (byte) 0x10:
				this.deviceTypeName = DefaultDeviceType.DS8K.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.DS8K.ordinal();
				this.recognized = true;
				break;
			}
			break;

		case (byte) 0x21:
			switch (deviceSubtype) {
			case (byte) 0x21:
				this.deviceTypeName = DefaultDeviceType.DS5K.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.DS5K.ordinal();
				this.recognized = true;
				break;
			}
			break;
		case (byte) 0x0:
			switch (deviceSubtype) {
			case (byte) 0x0:
				this.deviceTypeName = DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				this.deviceTypeOrdinal = DefaultDeviceType.UNKNOWN.ordinal();
				this.recognized = true;
				break;
			}
			break;
		}
	}

	public boolean isRecognized() {
		return recognized;
	}

	/**
	 * Both setters are overwritten by the next resolveDeviceType call, which parse makes on every
	 * run.
	 */
	public void setRecognized(boolean recognized) {
		this.recognized = recognized;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public int getDeviceTypeOrdinal() {
		return deviceTypeOrdinal;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	private static final String[] strings = new String[18];

	// decodes the obfuscated string table once when the class is loaded
	static {
		defaultName = charsToString(
				xorToChars(""));
		strings[17] = charsToString(
				xorToChars(""));
		strings[16] = charsToString(
				xorToChars(""));
		strings[15] = charsToString(
				xorToChars(""));
		strings[14] = charsToString(
				xorToChars(""));
		strings[13] = charsToString(
				xorToChars(""));
		strings[12] = charsToString(
				xorToChars(""));
		strings[11] = charsToString(
				xorToChars(""));
		strings[10] = charsToString(
				xorToChars(""));
		strings[9] = charsToString(
				xorToChars(""));
		strings[8] = charsToString(
				xorToChars(""));
		strings[7] = charsToString(
				xorToChars(""));
		strings[6] = charsToString(
				xorToChars(""));
		strings[5] = charsToString(
				xorToChars(""));
		strings[4] = charsToString(
				xorToChars(""));
		strings[3] = charsToString(
				xorToChars(""));
		strings[2] = charsToString(
				xorToChars(""));
		strings[1] = charsToString(
				xorToChars(""));
		strings[0] = charsToString(
				xorToChars(""));
		sourceName = charsToString(
				xorToChars(""));
	}
	// single-character strings get an extra XOR on their only character
	private static char[] xorToChars(String xorchars) {
		char[] chars = xorchars.toCharArray();
		if (chars.length < 2) {
			if (chars.length == 0)
				return chars;
			chars[0] ^= 101;
		}
		return chars;
	}
	/**
	 * Characters are XORed in place by position mod 5 with the keys 60, 87, 34, 79, 101. The
	 * result is interned.
	 */
	private static String charsToString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; ++i) {
			switch (i % 5) {
			case (0): {
				chars[i] ^= 60;
				continue;
			}
			case (1): {
				chars[i] ^= 87;
				continue;
			}
			case (2): {
				chars[i] ^= 34;
				continue;
			}
			case (3): {
				chars[i] ^= 79;
				continue;
			}
			default: {
				chars[i] ^= 101;
				continue;
			}
			}
		}
		return new String(chars).intern();
	}
	}
