/*
 * Parses one framed message from a byte buffer at a given offset. The frame starts with a
 * four-byte prefix: the first two bytes must be 13 and 0, and the next two give the body length.
 * The body is either empty or a 16-byte header. The constructor checks the prefix, copies prefix
 * plus body into raw, and calls parseHeader only for a 16-byte body; getters then return the
 * parsed fields, each wrapped in debug entry and exit calls. Every rejection records a debug exit
 * and throws KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class ProtocolMessage {	
	BigInteger mode;
	byte typeByte;
	byte subtype;
	/**
	 * sequence, nonce and tail keep fixed sizes of 2, 2 and 6 bytes; parseHeader fills them in
	 * place, and the getters return these arrays themselves, so callers share them.
	 */
	byte[] sequence = new byte[2];
	byte statusCode;
	byte flags;
	byte[] nonce = new byte[2];
	byte[] tail = new byte[6];
	byte[] raw;
	BigInteger totalLength;
	
	private KMSDebug debug = KMSDebug.getInstance();
	
	private static final String[] strings;
	
	private static String tag;
	
	static {
		String[] tmp = new String[18];
		tmp[0] = xorToString(xorToChars(""));
		tmp[1] = xorToString(xorToChars(""));
		tmp[2] = xorToString(xorToChars(""));
		tmp[3] = xorToString(xorToChars(""));
		tmp[4] = xorToString(xorToChars(""));
		tmp[5] = xorToString(xorToChars(""));
		tmp[6] = xorToString(xorToChars(""));
		tmp[7] = xorToString(xorToChars(""));
		tmp[8] = xorToString(xorToChars(""));
		tmp[9] = xorToString(xorToChars(""));
		tmp[10] = xorToString(xorToChars(""));
		tmp[11] = xorToString(xorToChars(""));
		tmp[12] = xorToString(xorToChars(""));
		tmp[13] = xorToString(xorToChars(""));
		tmp[14] = xorToString(xorToChars(""));
		tmp[15] = xorToString(xorToChars(""));
		tmp[16] = xorToString(xorToChars(""));
		tmp[17] = xorToString(xorToChars(""));
		strings = tmp;
		tag = xorToString(xorToChars(""));
	}
	
	// A single-character constant only has its first character XORed here.
	private static char[] xorToChars(String s) {
		char[] xorToCharsTmp = s.toCharArray();
		int length;
		do {
			length = xorToCharsTmp.length;
			if (length >= 2) {
				return xorToCharsTmp;
			}
		} while (length == 0);
		xorToCharsTmp[0] ^= 0x7a;
		return xorToCharsTmp;
	}

	// Reverses the XOR encoding of a string constant with a five-byte key.
	private static String xorToString(char[] s) {
		int j = 0;
		do {
			int i1;
			switch (j % 5) {
			case 0:
				i1 = 116;
				break;
			case 1:
				i1 = 62;
				break;
			case 2:
				i1 = 118;
				break;
			case 3:
				i1 = 57;
				break;
			default:
				i1 = 122;
				break;
			}
			s[j] = (char) (s[j] ^ i1);
			j++;
		} while (j < s.length);
		return new String(s).intern();
	}

	ProtocolMessage(byte[] msg, int offset) throws KLMException {
		debug.entry(strings[1], tag, strings[8]);
		// At least four bytes must remain from offset; with a 10-byte buffer, offsets 0 to 6 pass.
		if (msg == null || offset < 0 || offset > msg.length - 4) {
			debug.exit(strings[1], tag, strings[13], strings[11]);
			throw new KLMException(2, 1, strings[9]);
		}
		if (msg[offset] != 13 || msg[offset + 1] != 0) {
			debug.exit(strings[1], tag, strings[13], strings[11]);
			throw new KLMException(2, 1, strings[9]);
		}
		byte[] temp = new byte[2];
		temp[0] = msg[offset + 2];
		temp[1] = msg[offset + 3];
		// BigInteger reads the two bytes as a signed big-endian value: 0x00 0x10 gives 16, while
		// 0xFF 0xFF gives -1 and is rejected below.
		mode = new BigInteger(temp);
		// The body length must fit in the bytes left after the prefix, which keeps the copy into
		// raw in bounds.
		if (mode.intValue() < 0 || mode.intValue() > msg.length - offset - 4) {
			debug.exit(strings[1], tag, strings[13], strings[11]);
			throw new KLMException(2, 1, strings[9]);
		}
		// Prefix plus body; a 16-byte body gives 20.
		totalLength = new BigInteger("" + (mode.intValue() + 4));
		raw = new byte[totalLength.intValue()];
		System.arraycopy(msg, offset, raw, 0, totalLength.intValue());

		// A zero-length body is accepted as is, leaving the byte fields at zero and the arrays all
		// zero; any length other than 0 or 16 fails with code 14.
		if (mode.intValue() == 0) {
			return;
		} else if (mode.intValue() != 16) {
			debug.exit(strings[1], tag, strings[7], strings[12]);
			throw new KLMException(2, 14, strings[10]);
		}

		parseHeader(msg, offset);
		debug.exit(strings[1], tag, strings[8]);
	}

	/**
	 * Reads the 16 body bytes after the prefix: type at body offset 0, subtype at 1, sequence at 4
	 * and 5, status at 6, flags at 7, nonce at 8 and 9, and tail at 10 through 15. It does no
	 * bounds check itself and relies on the constructor having confirmed that offset + 20 bytes
	 * exist.
	 */
	void parseHeader(byte[] msg, int o) throws KLMException {
		o += 4;
		debug.entry(strings[1], tag, strings[17]);
		typeByte = msg[o++];
		subtype = msg[o++];
		// two bytes between the subtype and the sequence are skipped
		o += 2;
		System.arraycopy(msg, o, sequence, 0, 2);
		o += 2;
		statusCode = msg[o++];
		flags = msg[o++];
		System.arraycopy(msg, o, nonce, 0, nonce.length);
		// o still points at the nonce here, so the +2 skips past it to reach the tail.
		System.arraycopy(msg, o + 2, tail, 0, tail.length);
		debug.exit(strings[1], tag, strings[17]);
	}

	int getTotalLength() {
		debug.entry(strings[1], tag, strings[0]);
		debug.exit(strings[1], tag, strings[0]);
		// Always equals raw.length.
		return totalLength.intValue();
	}

	byte[] getRaw() {
		debug.entry(strings[1], tag, strings[15]);
		debug.exit(strings[1], tag, strings[15]);
		return raw;
	}

	byte getTypeByte() {
		debug.entry(strings[1], tag, strings[4]);
		debug.exit(strings[1], tag, strings[4]);
		return typeByte;
	}

	byte getSubtype() {
		debug.entry(strings[1], tag, strings[2]);
		debug.exit(strings[1], tag, strings[2]);
		return subtype;
	}

	byte[] getSequence() {
		debug.entry(strings[1], tag, strings[5]);
		debug.exit(strings[1], tag, strings[5]);
		return sequence;
	}

	byte getStatusCode() {
		debug.entry(strings[1], tag, strings[6]);
		debug.exit(strings[1], tag, strings[6]);
		return statusCode;
	}

	byte getFlags() {
		debug.entry(strings[1], tag, strings[14]);
		debug.exit(strings[1], tag, strings[14]);
		return flags;
	}

	byte[] getNonce() {
		debug.entry(strings[1], tag, strings[16]);
		debug.exit(strings[1], tag, strings[16]);
		return nonce;
	}

	byte[] getTail() {
		debug.entry(strings[1], tag, strings[3]);
		debug.exit(strings[1], tag, strings[3]);
		return tail;
	}

}
