/*
 * Builds and reads tagged payload records: a type byte 25, a flag byte, a two-byte length and the
 * payload data. The string/byte constructor encodes either text (flag 16, or 20 when a byte array
 * is also given) or raw bytes (flag 18) into encoded. The offset constructor calls parse. parse
 * checks the type and flag, bounds-checks the declared length against the buffer, copies the
 * record into encoded, and decodes the data as text or bytes depending on the flag. The getters
 * expose the fields parse or the constructor filled in.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * <pre>
 * ------------------------------
 * |  Taged Payload Type       | 1 byte
 * ------------------------------
 * |  Payload Indicator Flags  | 1 byte
 * ------------------------------
 * | Payload Length            | 2 byte
 * ------------------------------
 * |        Payload Data       | variable length
 * ------------------------------
 * </pre>
 * 
 */
public class TaggedPayload {
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Index 0 is the type (always 25) and index 1 is the flag that says how the data is read.
	 */
	byte[] header = new byte[2];

	BigInteger payloadLength;
	/**
	 * In the built record this is payloadLength + 4: two header bytes, two length bytes, then the
	 * data.
	 */
	BigInteger totalLength;
	String text = null;
	byte[] bytes;
	byte[] encoded;

	/**
	 * A non-null text takes priority. When text is null, bytes must be non-null or bytes.length
	 * throws NullPointerException.
	 */
	public TaggedPayload(String text, byte[] bytes) throws KLMException {
		debug.entry(_databuffer(0), className, _databuffer(12));

		if (text != null) {
			header[0] = 25;

			// The bytes argument only picks the flag here; this branch neither stores nor encodes
			// it.
			if (bytes != null)
				header[1] = 20;
			else {
				header[1] = 16;
			}
			this.text = text;
			payloadLength = new BigInteger("" + text.length());
			// For text "abc", payloadLength is 3 and totalLength is 7: bytes 25, 16, the two
			// length bytes, then 'a', 'b', 'c'.
			totalLength = new BigInteger("" + (text.length() + 4));
			encoded = new byte[totalLength.intValue()];

			System.arraycopy(header, 0, encoded, 0, header.length);

			System.arraycopy(EkmSettings.intToFixedBytes(payloadLength.intValue(), 2), 0, encoded, 2, 2);
			try {
				// The copy takes text.length() bytes from the encoded string. If the named charset
				// is unsupported, it falls back to the platform default charset.
				System.arraycopy(text.getBytes(_databuffer(13)), 0, encoded, 2 + 2, text.length());
			} catch (UnsupportedEncodingException e) {
				System.arraycopy(text.getBytes(), 0, encoded, 2 + 2, text.length());
			}
		} else {
			header[0] = 25;

			header[1] = 18;
			this.bytes = bytes;
			payloadLength = new BigInteger("" + bytes.length);
			totalLength = new BigInteger("" + (bytes.length + 4));
			encoded = new byte[totalLength.intValue()];

			System.arraycopy(header, 0, encoded, 0, header.length);

			System.arraycopy(EkmSettings.intToFixedBytes(payloadLength.intValue(), 2), 0, encoded, 2, 2);

			System.arraycopy(bytes, 0, encoded, 2 + 2, bytes.length);
		}

		debug.exit(_databuffer(0), className, _databuffer(12));
	}

	/**
	 * Reads one record that starts at offset, so several records can be read from one buffer.
	 */
	public TaggedPayload(byte[] buffer, int offset) throws KLMException {
		debug.entry(_databuffer(0), className, _databuffer(2));
		
		parse(buffer, offset);

		debug.exit(_databuffer(0), className, _databuffer(2));
	}

	void parse(byte[] buffer, int offset) throws KLMException {
		debug.entry(_databuffer(0), className, _databuffer(9));
		
		int pos = offset;
		// Throws ArrayIndexOutOfBoundsException if offset + 1 is past the end of the buffer.
		System.arraycopy(buffer, pos, header, 0, header.length);
		pos += header.length;

		// Accepts only type 25 with a flag of 0, 16, 18, 20, 48 or 49; anything else is rejected
		// with KLMException(2, 1).
		if ((header[0] != 25)
				|| ((header[1] != 0) && (header[1] != 16) && (header[1] != 18) && (header[1] != 20) && (header[1] != 48) && (header[1] != 49))) {

			debug.exit(_databuffer(0), className, _databuffer(9), _databuffer(7));
			throw new KLMException(2, 1,
					_databuffer(11));
		}
		byte[] sub = new byte[2];
		sub[0] = buffer[(pos++)];
		sub[1] = buffer[(pos++)];
		// The two bytes are read as signed big-endian, so 0x00 0x05 gives 5, while 0x80 0x00 and
		// above go negative and are rejected below.
		payloadLength = new BigInteger(sub);
		totalLength = payloadLength.add(new BigInteger(""));
		// The long casts keep offset or pos plus a length from wrapping past Integer.MAX_VALUE.
		// For a length of 5 read at offset 0, pos is 4, so the buffer needs at least 9 bytes.
		if ((payloadLength.signum() < 0) || (totalLength.signum() < 0)
				|| ((long) offset + totalLength.longValue() > buffer.length)
				|| ((long) pos + payloadLength.longValue() > buffer.length)) {
			debug.exit(_databuffer(0), className, _databuffer(9), _databuffer(7));
			throw new KLMException(2, 1,
					_databuffer(11));
		}
		encoded = new byte[totalLength.intValue()];
		// The copy starts at offset, so encoded includes the header and length bytes, not just the
		// data.
		System.arraycopy(buffer, offset, encoded, 0, totalLength.intValue());
		// A zero length, or flag 0, leaves both text and bytes null.
		if (payloadLength.intValue() > 0)
			if ((header[1] == 16) || (header[1] == 20) || (header[1] == 48) || (header[1] == 49)) {
				try {
					text = new String(buffer, pos, payloadLength.intValue(), _databuffer(10));
				} catch (UnsupportedEncodingException e) {
					debug.exit(_databuffer(0), className, _databuffer(8), _databuffer(6) + e.getMessage());
					// A charset failure here is reported as KLMException code 99 carrying the
					// exception message.
					throw new KLMException(2, 99, e.getMessage());
				}
			} else if (header[1] == 18) {
				bytes = new byte[payloadLength.intValue()];
				System.arraycopy(buffer, pos, bytes, 0, bytes.length);
			}

		debug.exit(_databuffer(0), className, _databuffer(9));
		
	}

	String getText() {
		debug.entry(_databuffer(0), className, _databuffer(14));
		debug.exit(_databuffer(0), className, _databuffer(14));
		// Null unless the record carried text.
		return text;
	}

	byte[] getBytes() {
		debug.entry(_databuffer(0), className, _databuffer(3));
		debug.exit(_databuffer(0), className, _databuffer(3));
		// Null unless the record had flag 18 or came from the raw-bytes constructor.
		return bytes;
	}

	byte[] getHeader() {
		debug.entry(_databuffer(0), className, _databuffer(5));
		debug.exit(_databuffer(0), className, _databuffer(5));
		return header;
	}

	int getTotalLength() {
		debug.entry(_databuffer(0), className, _databuffer(4));
		debug.exit(_databuffer(0), className, _databuffer(4));
		return totalLength.intValue();
	}

	byte[] getEncoded() {
		debug.entry(_databuffer(0), className, _databuffer(1));
		debug.exit(_databuffer(0), className, _databuffer(1));
		// Returns the field array itself, so a caller's changes reach this object.
		return encoded;
	}

	private static String className = xorToString(xorChars(""));

	/**
	 * Alters only a one-character input, XORing it with 'r'; empty and longer inputs come back
	 * unchanged.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		int len = chars.length;

		if (len >= 2) {
			return chars;
		}

		if (len == 0) {
			return chars;
		}

		chars[0] ^= 'r';

		return chars;
	}

	private static String xorToString(char[] chars) {
		int len = chars.length;

		for (int i = 0, length = len; i < length; i++) {
			int code = chars[i] ^ (i % 5 == 0 ? 0x3c :
				  i % 5 == 1 ? 0x2b :
					  i % 5 == 2 ? 0x7b :
						  i % 5 == 3 ? 0x41 :
							  0x72);
			chars[i] = (char) code;
		}

		String str = new String(chars).intern();

		return str;
	}

	/**
	 * Rebuilds all fifteen entries on every call; an index outside 0 to 14 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String _databuffer(int index) {

		String[] strs = new String[15];
		
		strs[0] = xorToString(xorChars(""));
		strs[1] = xorToString(xorChars(""));
		strs[2] = xorToString(xorChars(""));
		strs[3] = xorToString(xorChars(""));
		strs[4] = xorToString(xorChars(""));
		strs[5] = xorToString(xorChars(""));
		strs[6] = xorToString(xorChars(""));
		strs[7] = xorToString(xorChars(""));
		strs[8] = xorToString(xorChars(""));
		strs[9] = xorToString(xorChars(""));
		strs[10] = xorToString(xorChars(""));
		strs[11] = xorToString(xorChars(""));
		strs[12] = xorToString(xorChars(""));
		strs[13] = xorToString(xorChars(""));
		strs[14] = xorToString(xorChars(""));
		
		return strs[index];
	}
}
