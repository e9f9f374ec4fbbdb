/*
 * Parses and rebuilds a fixed-layout device record that starts with the marker bytes 0x02 0x00 and
 * a 2-byte length, followed by an 8-byte session id, a 12-byte nonce, a 4-byte counter, four flag
 * bytes, and the family and model bytes. One constructor reads the record from a received buffer
 * after bounds checks. The other copies an existing record's bytes, optionally increments its
 * counter, and stamps a request type. Both constructors end in parseFields, which fills the field
 * arrays and then calls resolveDeviceType to map the family and model bytes to a device type name
 * and ordinal.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.math.BigInteger;

class DeviceRecord {
	private KMSDebug debug = KMSDebug.getInstance();
	private static String logSource;
	private static final String[] STRINGS;

	/**
	 * These fixed sizes set the record offsets: session id at 4..11, nonce at 12..23, counter at
	 * 24..27, flags at 28..31, family at 32 and model at 33, which makes 34 bytes in all.
	 */
	byte[] sessionId = new byte[8];
	byte[] nonce = new byte[12];
	byte[] counter = new byte[4];
	byte flagsA;
	byte flagsB;
	byte flagsC;
	byte flagsD;
	byte deviceFamily;
	byte deviceModel;
	/**
	 * Raw record bytes, holding totalLength bytes; getData returns this array itself, so a caller
	 * that writes into it changes the record.
	 */
	byte[] data;
	/**
	 * Signed value of the two length bytes. A value with the high bit set comes out negative, so
	 * fits rejects it.
	 */
	BigInteger totalLength;
	/**
	 * Set only by resolveDeviceType or setTypeResolved. It is false whenever the family/model pair
	 * matches no case.
	 */
	boolean typeResolved = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
			.getDeviceTypeName();
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
	/**
	 * Assigned once in the static block; resolveDeviceType uses it as the name for an unmatched
	 * family/model pair.
	 */
	public static final String defaultDeviceName;

	/**
	 * Copies dreq's first getLength() bytes, so dreq must hold at least that many bytes in its
	 * data.
	 */
	DeviceRecord(DeviceRecord dreq, byte reqType, boolean a2usePrevious)
			throws KLMException {
		debug.entry(STRINGS[0], logSource, STRINGS[17]);
		totalLength = dreq.getTotalLength();
		data = new byte[dreq.getLength()];
		System.arraycopy(dreq.getData(), 0, data, 0, dreq.getLength());
		if (a2usePrevious) {
			// increment the 4-byte counter at offset 24
			byte[] ctr = new byte[4];
			System.arraycopy(data, 24, ctr, 0, ctr.length);
			// The counter is read as a signed big-endian int and increased by one. For example, 00
			// 00 00 FF gives 255, which becomes 256, and FF FF FF FF gives -1, which becomes 0.
			// The result is written back through EkmSettings.intToFixedBytes.
			int newctr = (new BigInteger(ctr)).add(BigInteger.ONE).intValue();
			System.arraycopy(EkmSettings.intToFixedBytes(newctr, 4), 0, data,
					24, 4);

		}
		// Offset 28 is the first flag byte, so reqType replaces what parseFields later reports as
		// flagsA.
		data[28] = reqType;
		// Parsing reads the modified copy, so the fields reflect the new counter and request type
		// rather than dreq's values.
		parseFields(data, 0);
		debug.exit(STRINGS[0], logSource, STRINGS[17]);
	}

	DeviceRecord(byte[] rb, int index) throws KLMException {
		debug.entry(STRINGS[0], logSource, STRINGS[14]);
		// At least four bytes must be present at index: the two marker bytes plus the two length
		// bytes.
		if (!fits(rb, index, 4) || rb[index] != (byte) 0x02
				|| rb[index + 1] != (byte) 0x00) {
			debug.exit(STRINGS[0], logSource, STRINGS[13], STRINGS[12]);
			throw new KLMException(2, 1, STRINGS[11]);
		}
		byte[] len = new byte[2];
		len[0] = rb[index + 2];
		len[1] = rb[index + 3];
		totalLength = new BigInteger(len);
		totalLength = new BigInteger(totalLength.toString()).add(new BigInteger(
				""));
		// For example, length bytes 00 22 give 34 and 80 00 give -32768; the negative value fails
		// the fits check below.
		int length = totalLength.intValue();
		// 4 + 8 + 12 + 4 + 6 = 34, the number of bytes parseFields reads from index.
		int fieldsLength = 4 + sessionId.length + nonce.length + counter.length + 6;
		// Both checks run against rb, because parseFields reads rb rather than data. A declared
		// length below 34 is accepted as long as rb itself holds 34 bytes.
		if (!fits(rb, index, length) || !fits(rb, index, fieldsLength)) {
			debug.exit(STRINGS[0], logSource, STRINGS[13], STRINGS[12]);
			throw new KLMException(2, 1, STRINGS[11]);
		}
		data = new byte[length];
		System.arraycopy(rb, index, data, 0, length);
		parseFields(rb, index);
		debug.exit(STRINGS[0], logSource, STRINGS[14]);
	}

	// reads 8 + 12 + 4 bytes, four flag bytes, then device family and model
	void parseFields(byte[] rb, int index) throws KLMException {
		debug.entry(STRINGS[0], logSource, STRINGS[5]);
		index += 4; // skip over length + 02 00
		System.arraycopy(rb, index, sessionId, 0, sessionId.length);
		index += sessionId.length;
		System.arraycopy(rb, index, nonce, 0, nonce.length);
		index += nonce.length;
		System.arraycopy(rb, index, counter, 0, counter.length);
		index += counter.length;
		// With index starting at the record start, these reads cover offsets 28 through 33.
		flagsA = rb[index++];
		flagsB = rb[index++];
		flagsC = rb[index++];
		flagsD = rb[index++];
		deviceFamily = rb[index++];
		deviceModel = rb[index++];
		// Resolving on every parse keeps the type name and ordinal in step with the latest family
		// and model bytes.
		resolveDeviceType();
		debug.exit(STRINGS[0], logSource, STRINGS[5], STRINGS[4] + deviceTypeName);
	}

	/**
	 * Returns totalLength as an int; the copy constructor uses it to size and fill its copy of
	 * data.
	 */
	int getLength() {
		debug.entry(STRINGS[0], logSource, STRINGS[15]);
		debug.exit(STRINGS[0], logSource, STRINGS[15]);
		return totalLength.intValue();
	}

	BigInteger getTotalLength() {
		debug.entry(STRINGS[0], logSource, STRINGS[9]);
		debug.exit(STRINGS[0], logSource, STRINGS[9]);
		return totalLength;
	}

	byte[] getSessionId() {
		debug.entry(STRINGS[0], logSource, STRINGS[2]);
		debug.exit(STRINGS[0], logSource, STRINGS[2]);
		return sessionId;
	}

	byte[] getNonce() {
		debug.entry(STRINGS[0], logSource, STRINGS[7]);
		debug.exit(STRINGS[0], logSource, STRINGS[7]);
		return nonce;
	}

	byte[] getCounter() {
		debug.entry(STRINGS[0], logSource, STRINGS[10]);
		debug.exit(STRINGS[0], logSource, STRINGS[10]);
		return counter;
	}

	byte getFlagsA() {
		debug.entry(STRINGS[0], logSource, STRINGS[16]);
		debug.exit(STRINGS[0], logSource, STRINGS[16]);
		return flagsA;
	}

	byte getFlagsB() {
		debug.entry(STRINGS[0], logSource, STRINGS[8]);
		debug.exit(STRINGS[0], logSource, STRINGS[8]);
		return flagsB;
	}

	byte getFlagsC() {
		debug.entry(STRINGS[0], logSource, STRINGS[3]);
		debug.exit(STRINGS[0], logSource, STRINGS[3]);
		return flagsC;
	}

	byte getFlagsD() {
		debug.entry(STRINGS[0], logSource, STRINGS[1]);
		debug.exit(STRINGS[0], logSource, STRINGS[1]);
		return flagsD;
	}

	byte[] getData() {
		debug.entry(STRINGS[0], logSource, STRINGS[6]);
		debug.exit(STRINGS[0], logSource, STRINGS[6]);
		return data;
	}

	public byte getDeviceFamily() {
		return deviceFamily;
	}

	public byte getDeviceModel() {
		return deviceModel;
	}

	/*
	 * Maps the device family and model bytes to a default device type.
	 */
	public void resolveDeviceType() {

		/* Set type to default */
		deviceTypeName = DeviceRecord.defaultDeviceName;
		// The ordinal is not reset here. When no case matches, it keeps its earlier value, which
		// is the UNKNOWN ordinal on a fresh record.
		typeResolved = false;

		// Family 0x00 resolves only with model 0x00. Family 0x10 resolves for models 0x00, 0x10,
		// 0x11, 0x20 and 0x21. Family 0x20 resolves for models 0x00, 0x10 and 0x20, and family
		// 0x21 only for model 0x21. For example, family 0x10 with model 0x30 falls through and
		// stays unresolved.
		switch (deviceFamily) {
		case 0x00: {
			switch (deviceModel) {
			case 0x00: {
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				typeResolved = true;
				break;
			}
			}
			break;
		}
		case 0x10: {
			switch (deviceModel) {
			case 0x00: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN
						.ordinal();
				break;
			}
			case 0x10:
			case 0x11: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592
						.ordinal();
				break;
			}
			case 0x20: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO
						.ordinal();
				break;
			}
			case 0x21: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO
						.ordinal();
				break;
			}
			}
			break;
		}
		// Family 0x11 resolves for every model byte and maps to the same type as family 0x10 with
		// model 0x20 or 0x21.
		case 0x11: {
			typeResolved = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO
					.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		}
		case 0x20: {
			switch (deviceModel) {
			case 0x00:
			case 0x10: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K
						.ordinal();
				break;
			}
			case 0x20: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K
						.ordinal();
				break;
			}
			}
			break;
		}
		// Maps to the same type as family 0x20 with model 0x20.
		case 0x21: {
			switch (deviceModel) {
			case 0x21: {
				typeResolved = true;
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K
						.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS5K
						.ordinal();
				break;
			}
			}
			break;
		}
		}
	}

	public boolean isTypeResolved() {
		return typeResolved;
	}

	/**
	 * Lets a caller override the resolution result. A later call to parseFields or
	 * resolveDeviceType overwrites both this flag and the name.
	 */
	public void setTypeResolved(boolean typeResolved) {
		this.typeResolved = typeResolved;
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

	/**
	 * Compares length against buf.length - offset instead of adding offset and length, so a large
	 * length cannot overflow int. For example, a 40-byte buffer with offset 10 and length 34 fails
	 * because 34 > 30.
	 */
	private static boolean fits(byte[] buf, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= buf.length
				&& length <= buf.length - offset;
	}

	// a single-character string has its character masked here
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		while (chars.length == 0) {
			// an empty string never leaves this loop
		}
		chars[0] ^= 0x2d;
		return chars;
	}

	// xors each character with a five-value rotating key
	private static String unmask(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 34;
				break;
			default:
				key = 45;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// The static initializer runs before any instance exists, so defaultDeviceName, the
		// STRINGS table and logSource are ready for the constructors' entry/exit traces and
		// exception messages.
		defaultDeviceName = unmask(toChars(""));
		String[] strings = new String[18];
		strings[0] = unmask(toChars(""));
		strings[1] = unmask(toChars(""));
		strings[2] = unmask(toChars(""));
		strings[3] = unmask(toChars(""));
		strings[4] = unmask(toChars(""));
		strings[5] = unmask(toChars(""));
		strings[6] = unmask(toChars(""));
		strings[7] = unmask(toChars(""));
		strings[8] = unmask(toChars(""));
		strings[9] = unmask(toChars(""));
		strings[10] = unmask(toChars(""));
		strings[11] = unmask(toChars(""));
		strings[12] = unmask(toChars(""));
		strings[13] = unmask(toChars(""));
		strings[14] = unmask(toChars(""));
		strings[15] = unmask(toChars(""));
		strings[16] = unmask(toChars(""));
		strings[17] = unmask(toChars(""));
		STRINGS = strings;
		logSource = unmask(toChars(""));
	}
}
