/*
 * Parses and holds one binary record whose fixed 34-byte header is version bytes 2 and 0, a
 * two-byte length, an 8-byte key id, a 12-byte IV, a 4-byte tag, four flag bytes, a device type
 * byte and a subtype byte. One constructor checks and copies a record out of a larger buffer at an
 * offset. The other clones an existing record, can add one to the tag, and overwrites the first
 * flag byte. Both constructors end in parseHeader, which fills the header fields and calls
 * resolveDeviceType to map the type and subtype bytes to a device type name and ordinal.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class DeviceRecord {
	byte[] keyId = new byte[8];
	byte[] iv = new byte[12];
	byte[] tag = new byte[4];
	byte flags1;
	byte flags2;
	byte flags3;
	byte flags4;
	byte deviceType;
	byte deviceSubtype;
	/**
	 * Whole record, header included, copied so it holds exactly length bytes.
	 */
	byte[] data;
	BigInteger length;
	private KMSDebug logger = KMSDebug.getInstance();
	private static String className = DeviceRecord.class.getName();
	/**
	 * 34 = 4 (version and length) + 8 + 12 + 4 + 4 flag bytes + 2 type bytes.
	 */
	private static final int HEADER_LENGTH = 34;

	boolean known = false;
	String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
	/**
	 * These defaults hold until resolveDeviceType runs. That method does not reset the ordinal, so
	 * for an unmatched type the previous ordinal stays.
	 */
	int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

	public static final String LABEL;
	private static final String[] STRINGS;

	// Decodes the packed string table, first part with key 21, second part with key 19.
	static {
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0012';
		int pos = -1;
		int key = 21;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 120;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// The char that follows each chunk gives the length of the next chunk; decoding stops
			// once pos passes the end of the packed text.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 19;
			secondPart = true;
		}
		STRINGS = decoded;
		LABEL = STRINGS[2];
	}

	/**
	 * The record being cloned must have data at least getLength() bytes long. Its length is reused
	 * unchanged.
	 */
	DeviceRecord(DeviceRecord record, byte deviceFamily, boolean increment)
			throws com.ibm.tklm.common.exception.KLMException {
		logger.entry(STRINGS[12], className, STRINGS[3]);

		length = record.getLengthValue();
		data = new byte[record.getLength()];
		System.arraycopy(record.getData(), 0, data, 0, record.getLength());
		if (increment) {
			// increment the four-byte value at offset 24 by one
			byte[] catVer = new byte[4];
			// The four bytes at offset 24 are the tag field; they are read as a signed big-endian
			// value, so 00 00 00 05 becomes 6 and FF FF FF FF (-1) becomes 0.
			System.arraycopy(data, 24, catVer, 0, catVer.length);
			System.arraycopy(EkmSettings.intToFixedBytes(new BigInteger(catVer).add(new BigInteger("1")).intValue(), 4), 0, data, 24, 4);
		}
		// Offset 28 is flags1, so the new family byte shows up in getFlags1 after the reparse
		// below.
		data[28] = deviceFamily;

		parseHeader(data, 0);
		logger.exit(STRINGS[8], className, STRINGS[0]);
	}

	DeviceRecord(byte[] input, int offset) throws com.ibm.tklm.common.exception.KLMException {
		logger.entry(STRINGS[8], className, STRINGS[15]);
		logger.trace(STRINGS[8], className, STRINGS[6], STRINGS[1] + offset);
		// Rejects buffers that cannot hold even the fixed header from offset onward, before any
		// byte is read.
		if (input == null || offset < 0 || input.length - offset < HEADER_LENGTH) {
			logger.exit(STRINGS[8], className, STRINGS[14]);
			throw new KLMException(2, 1,
					STRINGS[7], new Object[] { STRINGS[5] });
		}
		if (input[offset] != 2 || input[offset + 1] != 0) {
			logger.exit(STRINGS[8], className, STRINGS[14],
					STRINGS[11] + input[offset] + input[offset + 1]);
			throw new KLMException(2, 1,
					STRINGS[7], new Object[] { STRINGS[5] });
		}

		// Length is bytes 2 and 3 as a signed big-endian number; 0x00 0x40 gives 64, while a first
		// byte of 0x80 or above is negative and fails the minimum check.
		byte[] inputLength = { input[offset + 2], input[offset + 3] };
		length = new BigInteger(inputLength);
		length = length.add(new BigInteger(""));
		// The length must cover at least the header and must not run past the end of input; for
		// example, with 100 bytes and offset 80, only lengths from 34 to 20 pass, so that input is
		// rejected.
		if (length.compareTo(BigInteger.valueOf(HEADER_LENGTH)) < 0
				|| length.compareTo(BigInteger.valueOf(input.length - offset)) > 0) {
			logger.exit(STRINGS[8], className, STRINGS[14]);
			throw new KLMException(2, 1,
					STRINGS[7], new Object[] { STRINGS[5] });
		}

		data = new byte[length.intValue()];
		System.arraycopy(input, offset, data, 0, length.intValue());
		// Parses from input rather than data; the bytes are the same, since data was just copied
		// from that offset.
		parseHeader(input, offset);
		logger.exit(STRINGS[8], className, STRINGS[4]);
	}

	void parseHeader(byte[] input, int offset) {
		logger.entry(STRINGS[8], className, STRINGS[13]);
		// Skips the two version bytes and the two length bytes.
		offset += 4;
		System.arraycopy(input, offset, keyId, 0, 8);
		offset += 8;
		System.arraycopy(input, offset, iv, 0, 12);
		offset += 12;
		System.arraycopy(input, offset, tag, 0, 4);
		offset += 4;
		flags1 = input[offset++];
		flags2 = input[offset++];
		flags3 = input[offset++];
		flags4 = input[offset++];
		deviceType = input[offset++];
		deviceSubtype = input[offset++];
		resolveDeviceType();
		logger.exit(STRINGS[8], className, STRINGS[9]);
	}

	int getLength() {
		return length.intValue();
	}

	BigInteger getLengthValue() {
		return length;
	}

	/**
	 * These getters return the internal arrays themselves, so writes by a caller change this
	 * record.
	 */
	byte[] getKeyId() {
		return keyId;
	}

	byte[] getIv() {
		return iv;
	}

	byte[] getTag() {
		logger.entry(STRINGS[8], className, STRINGS[10]);
		logger.exit(STRINGS[8], className, STRINGS[16]);
		return tag;
	}

	byte getFlags1() {
		return flags1;
	}

	byte getFlags2() {
		return flags2;
	}

	byte getFlags3() {
		return flags3;
	}

	byte getFlags4() {
		return flags4;
	}

	byte[] getData() {
		return data;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public byte getDeviceSubtype() {
		return deviceSubtype;
	}

	/**
	 * Known pairs: type 0 with subtype 0 is UNKNOWN; type 16 with subtype 0 is UNKNOWN, with 16 or
	 * 17 it is TS3592, with 32 or 33 it is LTO; type 17 with any subtype is LTO; type 32 with
	 * subtype 0 or 16 is DS8K; type 33 with any subtype is DS8K.
	 */
	public void resolveDeviceType() {
		// Any other pair keeps this name and known=false; for example, type 16 with subtype 1
		// matches no inner case.
		deviceTypeName = STRINGS[17];
		known = false;
		switch (deviceType) {
		case 0:
			switch (deviceSubtype) {
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				known = true;
				break;
			}
			break;
		case 16:
			switch (deviceSubtype) {
			case 0:
				deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
				known = true;
				break;
			case 16:
				known = true;
				// Fallthrough
			case 17:
				if (!known) {
					known = true;
				}
				deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				break;
			case 32:
				known = true;
			case 33:
				if (!known) {
					known = true;
				}
				deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				break;
			}
			break;

		case 17:
			known = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
			break;
		case 32:
			switch (deviceSubtype) {
			case 16:
				known = true;
				// Intentional case flow through.
			case 0:
				if (!known) {
					known = true;
				}
				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
				deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
				break;
			}
			break;
		case 33:
			known = true;
			deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
			deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
			break;
		}
	}

	public boolean isKnown() {
		return known;
	}

	/**
	 * Overrides set here last only until the next parseHeader or resolveDeviceType call, which
	 * sets the name and known flag again.
	 */
	public void setKnown(boolean known) {
		this.known = known;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public int getDeviceTypeOrdinal() {
		return this.deviceTypeOrdinal;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

}
