/*
 * Builds and reads a message with the same layout as the request. One constructor fills a new
 * buffer from type, version, status and code, and the other hands the bytes to parse, which
 * validates and unpacks them. parse accepts only type 0x70 and traces the offset, status and code.
 * Both paths set totalLength to messageLength plus 6 and size buffer from it. The static block
 * builds strings and logSource with prepareKey and decodeString, and all logging and exception
 * text reads from them.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeResponse {

	private KMSDebug debug = KMSDebug.getInstance();
	static private String logSource;

	byte type, version, status, code;
	/**
	 * parse overwrites signature and sessionId in place, while buffer gets a new array on each
	 * constructor or parse call.
	 */
	byte[] buffer, signature = new byte[2], sessionId = new byte[4];
	BigInteger totalLength, messageLength, sequence;

	static private final String[] strings = new String[18];

	static {
		strings[0] = decodeString(prepareKey(""));
		strings[1] = decodeString(prepareKey(""));
		strings[2] = decodeString(prepareKey(""));
		strings[3] = decodeString(prepareKey(""));
		strings[4] = decodeString(prepareKey(""));
		strings[5] = decodeString(prepareKey(""));
		strings[6] = decodeString(prepareKey(""));
		strings[7] = decodeString(prepareKey(""));
		strings[8] = decodeString(prepareKey(""));
		strings[9] = decodeString(prepareKey(""));
		strings[10] = decodeString(prepareKey(""));
		strings[11] = decodeString(prepareKey(""));
		strings[12] = decodeString(prepareKey(""));
		strings[13] = decodeString(prepareKey(""));
		strings[14] = decodeString(prepareKey(""));
		strings[15] = decodeString(prepareKey(""));
		strings[16] = decodeString(prepareKey(""));
		strings[17] = decodeString(prepareKey(""));

		logSource = decodeString(prepareKey(""));
	}

	SpikeResponse(byte type, byte version, byte status, byte code)
			throws KLMException {
		debug.entry(strings[2], logSource, strings[1]);

		// messageLength and sequence are parsed from strings entries as decimal text. Because
		// buffer must reach index 19, messageLength must be at least 14.
		this.messageLength = new BigInteger(strings[0]);
		this.sequence = new BigInteger(strings[3]);
		totalLength = new BigInteger(
				String.valueOf(messageLength.intValue() + 6));
		buffer = new byte[totalLength.intValue()];
		signature[0] = (byte) 0x22;
		signature[1] = (byte) 0x00;
		this.type = type;
		this.status = status;
		this.code = code;
		this.version = version;
		int index = 2;
		System.arraycopy(signature, 0, buffer, index, signature.length);
		index += signature.length;
		buffer[index++] = (byte) 0x00;
		buffer[index++] = (byte) 0x12;
		buffer[index++] = this.type;
		// mind the hole!
		index++;
		buffer[index++] = this.version;
		// mind the hole!
		index += 4;
		buffer[index++] = (byte) 0x0A;
		// mind the hole!
		index += 4;
		buffer[index++] = this.status;
		buffer[index] = this.code;

		debug.exit(strings[2], logSource, strings[1]);
		return;
	}

	SpikeResponse(byte[] validBytes, int offset) throws KLMException {
		debug.entry(strings[2], logSource, strings[17]);
		// Logs the offset before parse runs, so it is recorded even when parse throws.
		debug.trace(strings[2], logSource, strings[17], strings[16]
				+ String.valueOf(offset));

		parse(validBytes, offset);

		debug.exit(strings[2], logSource, strings[17]);
		return;
	}

	void parse(byte[] validBytes, int offset) throws KLMException {
		debug.entry(strings[2], logSource, strings[15]);

		// the signature follows the first two bytes of the message
		int index = offset + 2;
		System.arraycopy(validBytes, index, signature, 0, 2);
		index += 2;
		// A mismatch throws code 1. The copy above can already throw
		// ArrayIndexOutOfBoundsException when fewer than offset+4 bytes exist.
		if (signature[0] != (byte) 0x22 || signature[1] != (byte) 0x00) {
			debug.exit(strings[2], logSource, strings[15], strings[14]);
			throw new KLMException(2, 1, strings[13],
					new Object[] { strings[12] });
		}

		byte[] temp = new byte[2];
		temp[0] = validBytes[index++];
		temp[1] = validBytes[index++];
		messageLength = new BigInteger(temp);

		// A length below 18, or one whose message plus six header bytes overruns the array, throws
		// code 14; for example, 40 bytes at offset 10 allow lengths 18 to 24.
		if (messageLength.intValue() < 18
				|| messageLength.intValue() > validBytes.length - offset - 6) {
			debug.exit(strings[2], logSource, strings[15], strings[11]);
			MessageCatalog catalogue = MessageCatalog.getInstance();
			String message = logSource + strings[10]
					+ catalogue.getString(strings[9]);
			throw new KLMException(2, 14, message);
		}

		type = validBytes[index];
		// Every type other than 0x70 is rejected, and the bad value is appended to the exit
		// record.
		if (type != (byte) 0x70) {
			debug.exit(strings[2], logSource, strings[15], strings[8] + type);
			MessageCatalog catalogue = MessageCatalog.getInstance();
			String message = logSource + strings[10]
					+ catalogue.getString(strings[7]);
			throw new KLMException(2, 21, message);
		}
		index += 2;

		// Takes the low nibble, sign-extended: 0x09 gives -7, and 0x07 gives 7.
		byte shiftedVersion = (byte) (validBytes[index] << 4);
		this.version = (byte) (shiftedVersion >> 4);
		index++;

		System.arraycopy(validBytes, index, this.sessionId, 0, 4);
		index += 4;

		temp = new byte[1];
		temp[0] = validBytes[index++];
		sequence = new BigInteger(temp);

		// The sequence byte at offset+13 is signed, so values 0 to 9 and 0x80 to 0xFF throw code
		// 21 after a trace.
		if (sequence.intValue() < 10) {
			debug.trace(strings[2], logSource, strings[15], strings[6]);
			MessageCatalog catalogue = MessageCatalog.getInstance();
			String message = logSource + strings[10]
					+ catalogue.getString(strings[9]);
			throw new KLMException(2, 21, message);
		}

		// Skips offset+14 to offset+17. status and code sit at offset+18 and offset+19, inside the
		// 24-byte minimum that the length check ensures.
		index += 4;
		// mind the hole!
		status = validBytes[index++];
		code = validBytes[index++];
		debug.trace(strings[2], logSource, strings[15], strings[5] + status
				+ strings[4] + code);

		totalLength = new BigInteger(
				String.valueOf(messageLength.intValue() + 6));
		buffer = new byte[totalLength.intValue()];

		// Copies from offset rather than from the signature, so buffer keeps the two leading bytes
		// and has the same layout as the constructor's.
		System.arraycopy(validBytes, offset, buffer, 0, totalLength.intValue());

		debug.exit(strings[2], logSource, strings[15]);
		return;
	}

	byte getType() {
		return this.type;
	}

	byte getVersion() {
		return this.version;
	}

	/**
	 * Callers get the internal array here, and from getBuffer, rather than a copy.
	 */
	byte[] getSessionId() {
		return this.sessionId;
	}

	byte getStatus() {
		return this.status;
	}

	byte getCode() {
		return this.code;
	}

	int getTotalLength() {
		return this.totalLength.intValue();
	} // totalLength = messageLenght + 6

	byte[] getBuffer() {
		return this.buffer;
	}

	// Reverses the obfuscation applied to the string literals
	private static char[] prepareKey(String key) {
		// Only a single-character key changes, by XOR with 83; all other keys pass through
		// unchanged.
		char[] result = key.toCharArray();
		if (result.length < 2) {
			if (result.length == 0)
				return result;
			result[0] ^= 83;
			return result;
		}
		return result;
	}

	/**
	 * XORs each char in place with a value chosen by j % 5. The loop stops after one pass for keys
	 * of length 0 or 1 because flag is set, and interning lets equal results share one String.
	 */
	private static String decodeString(char[] key) {
		int n = 0;
		char[] aobj = key;
		int i = key.length;
		int j = 0;
		boolean flag = false;
		if (i <= 1)
			flag = true;
		do {
			if (j >= aobj.length)
				return (new String(key)).intern();
			switch (j % 5) {
			case 0:
				n = 35;
				break;

			case 1:
				n = 13;
				break;

			case 2:
				n = 120;
				break;

			case 3:
				n = 23;
				break;

			default:
				n = 83;
				break;
			}
			aobj[j] ^= n;
			j++;
		} while (!flag);
		return (new String(key)).intern();

	}
}
