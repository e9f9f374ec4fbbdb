/*
 * Parses one fixed-layout response record out of a byte array at a given offset. The constructor
 * checks a two-byte 0x0D 0x01 marker, reads a two-byte body length and copies the whole record
 * into raw. For a 40-byte body it calls parse, which pulls out the type, the subtype, three flag
 * bits and a 32-byte payload, and decodeText then turns the payload into text. A zero-length body
 * leaves all parsed fields at their defaults.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class ResponseRecord {

	private KMSDebug debugLog = KMSDebug.getInstance();

	private static String className;

	byte[] raw;

	/**
	 * Fixed at 32 bytes and filled in place by parse, so the accepted body size of 40 depends on
	 * this length.
	 */
	byte[] payload = new byte[32];
	BigInteger totalLength;
	BigInteger bodyLength;
	byte msgType;
	byte msgSubtype;
	byte flagHigh, flagLow, flagMid;
	byte checksum;
	String text;

	ResponseRecord(byte[] b, int offset) throws KLMException {

		debugLog.entry(strings[5], className, strings[4]);

		// make sure the header is correct
		if ((b[offset] != 0x0D) || (b[offset + 1] != 0x01)) {
			debugLog.exit(strings[5], className, strings[3], strings[2] + b[offset] + b[offset + 1]);
			throw new KLMException(2, 1, strings[1], new Object[] { strings[0] });
		}

		byte[] buffer = new byte[2];
		buffer[0] = b[offset + 2];
		buffer[1] = b[offset + 3];

		// BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x28 gives 40,
		// while a first byte of 0x80 or more gives a negative length.
		bodyLength = new BigInteger(buffer);
		// The 4 extra bytes are the marker and the length bytes themselves, so a body of 40 gives
		// a record of 44.
		totalLength = new BigInteger("" + (bodyLength.intValue() + 4));
		debugLog.trace(strings[5], className, strings[9], strings[8] + bodyLength);

		raw = new byte[totalLength.intValue()];
		System.arraycopy(b, offset, raw, 0, totalLength.intValue());

		// An empty body returns early without the exit trace, leaving type and flags zero, the
		// payload all zeros and text null.
		if (bodyLength.intValue() == 0) {
			return;
		}

		else if (bodyLength.intValue() != 40) {
			debugLog.exit(strings[5], className, strings[9], strings[7]);
			throw new KLMException(2, 14, MessageCatalog.getBundle().getString(strings[6]));
		}
		else {
			parse(b, offset);
		}

		debugLog.exit(strings[5], className, strings[4]);
	}

	/**
	 * Walks the record from its start: marker at +0, length at +2, type at +4, subtype at +5, five
	 * reserved bytes at +6 to +10, flag byte at +11 and payload at +12 to +43, which is exactly
	 * the 4 + 40 bytes the constructor checked.
	 */
	void parse(byte[] b, int offset) throws KLMException {

		debugLog.entry(strings[5], className, strings[12]);

		byte[] buffer = new byte[2];
		buffer[0] = b[offset];
		offset++;
		buffer[1] = b[offset];
		offset++;

		if ((buffer[0] != 0x0D) | (buffer[1] != 0x01)) {
			debugLog.exit(strings[5], className, strings[11], strings[10] + buffer[0] + " " + buffer[1]);
			throw new KLMException(2, 1, strings[1], new Object[] { strings[0] });
		}

		// read the binary
		buffer = new byte[2];
		buffer[0] = b[offset];
		offset++;
		buffer[1] = b[offset];
		offset++;
		// body length already set

		msgType = b[offset];
		offset++;

		msgSubtype = b[offset];
		offset++;

		//reserved bytes
		offset += 5;

		// Bits 6, 5 and 4 of the flag byte give flagHigh, flagMid and flagLow; for example, 0x50
		// yields 1, 0 and 1.
		flagHigh = (byte) ((b[offset] >> 6) & 0x01);

		flagMid = (byte) ((b[offset] >> 5) & 0x01);

		flagLow = (byte) ((b[offset] >> 4) & 0x01);

		offset++;

		System.arraycopy(b, offset, payload, 0, payload.length);

		// convert to a string
		decodeText();

		debugLog.exit(strings[5], className, strings[12]);
	}

	/**
	 * An all-zero payload maps to a fixed text. Otherwise a flagLow of 1 tries one named charset
	 * first, then a second, then the platform default, while any other flagLow goes straight to
	 * the second charset and then the default, so a charset failure still leaves text set.
	 */
	private void decodeText() {
		if (payload != null) {
			// are all bytes zero?
			boolean allZeros = true;
			for (int i = 0; i < payload.length; i++) {
				if (payload[i] != (byte)0) {
					allZeros = false;
					break;
				}
			}
			if (allZeros) {
				text = strings[16];
				return;
			}

			if (flagLow == 1) {
				debugLog.trace(strings[5], className, strings[15], strings[14]);
				try {
					text = new String(payload, strings[13]);
				}
				catch (Exception e) {
					debugLog.trace(strings[5], className, strings[15], e);
					try {
						text = new String(payload, strings[17]);
					}
					catch (Exception e2) {
						text = new String(payload);
					}
				}
			}
			else {
				try {
					text = new String(payload, strings[17]);
				}
				catch (Exception e) {
					text = new String(payload);
				}
			}
		}
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getRaw() {
		return raw;
	}

	byte getMsgType() {
		return msgType;
	}

	byte getMsgSubtype() {
		return msgSubtype;
	}

	public byte getFlagLow() {
		return flagLow;
	}

	public void setFlagLow(byte flagLow) {
		this.flagLow = flagLow;
	}

	public byte getFlagMid() {
		return flagMid;
	}

	public void setFlagMid(byte flagMid) {
		this.flagMid = flagMid;
	}

	public byte getFlagHigh() {
		return flagHigh;
	}

	public void setFlagHigh(byte flagHigh) {
		this.flagHigh = flagHigh;
	}

	byte getChecksum() {
		return checksum;
	}

	byte[] getPayload() {
		return payload;
	}

	String getText() {
		return text;
	}

	private static final String[] strings;

	static {
		strings = new String[] {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
		};
		className = decode(toChars(""));
	}

	// strings are stored XOR-masked
	private static char[] toChars(String value) {
		// Values of two or more chars pass through untouched, while a single char gets one extra
		// XOR before decode.
		char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x14;
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys picked by index mod 5, so the sixth char
	 * reuses the first key, and then interns the result.
	 */
	private static String decode(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 117;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 20;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
