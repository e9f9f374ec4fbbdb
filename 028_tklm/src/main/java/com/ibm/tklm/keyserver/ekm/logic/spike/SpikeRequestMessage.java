/*
 * Reads and writes one fixed-layout message whose header fields sit at set offsets from its start.
 * The byte-array constructor hands the buffer to parse, which reads each field in order, rejects
 * the message through KLMException on a bad magic, length, type or count, then copies the whole
 * message into data. The header-value constructor writes the same offsets into a new zeroed buffer
 * instead. Getters expose the fields, and the static string table supplies every trace and error
 * text.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeRequestMessage {

	/**
	 * Expected to hold 0x22 then 0x00, checked by parse and written by the building constructor.
	 */
	byte[] magic = new byte[2];
	BigInteger length;
	byte type;
	byte version;
	byte[] nonce = new byte[4];
	BigInteger count;
	byte mode;
	byte flags;

	BigInteger totalLength;
	/**
	 * Whole raw message: length plus 6 bytes, starting at the message start rather than after the
	 * header.
	 */
	byte[] data;

	private KMSDebug debug =  KMSDebug.getInstance();
	
	/**
	 * Parses a request message and builds the request object
	 * 
	 * @param bytes : completed by caller and includes whole request message
	 * @param offset : local offset of where the request starts
	 * @throws KLMException 
	 */
	SpikeRequestMessage(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[1], className, strings[4]);
		
		parse(bytes, offset);
		debug.exit(strings[1], className, strings[12]);
	}
	
	/**
	 * Builds a message object from the given header values
	 * 
	 * @throws KLMException 
	 */
	SpikeRequestMessage(byte type, byte version, byte mode, byte flags) throws KLMException {
		debug.entry(strings[16], className, strings[21]);

		// The buffer written below is sized from this table value plus 6, so it must be at least
		// 20 for the write to offset 19 to fit.
		length = new BigInteger(strings[20]);
		count = new BigInteger(strings[13]);
		totalLength = new BigInteger((length.intValue() + 6) + "");
		data = new byte[totalLength.intValue()];
		int index = 0;

		magic[0] = (byte) 0x22;
		magic[1] = (byte) 0x00;
		this.type = type;
		this.mode = mode;
		this.flags = flags;
		this.version = version;

		// The writes below land at offsets 2-3 (magic), 4-5 (length 0x0012 = 18), 6 (type), 8
		// (version), 13 (count 0x0a = 10), 18 (mode) and 19 (flags), the same offsets parse reads.
		// Length 18 and count 10 are the smallest values parse accepts.
		System.arraycopy(magic, 0, data, index += 2, magic.length);

		data[index += 2] = 0x00;

		data[index += 1] = 0x12;

		data[index += 1] = type;

		data[index += 2] = this.version;

		data[index = index + 5] = 0x0a;

		data[index = index + 5] = this.mode;

		data[index += 1] = this.flags;

		debug.exit(strings[1], className, strings[17]);
	}

	/**
	 * Parse the bytes to construct SpikeRequestMessage object
	 * 
	 * @param bytes
	 *            - bytes holding the message
	 * @param offset
	 *            - start point of the bytes to parse
	 * @throws KLMException
	 */
	void parse(byte[] bytes, int offset) throws KLMException {
		int packetsize = 0;

		debug.entry(strings[1], className, strings[14]);

		// With start offset o, magic is read from o+2 and o+3, and offset now points at o+2.
		System.arraycopy(bytes, offset += 2, magic, 0, (packetsize = 2));
		try {
			if (magic[0] != (byte) 0x22 || magic[1] != (byte) 0x00) {
				debug.exit(strings[1], className, strings[10], strings[9]);
				throw new KLMException(2, 1, strings[0], new Object[] {strings[19]});
			}
		} catch (KLMException ke) {
			throw ke;
		}

		// length
		byte[] lengthbyte = new byte[2];
		try {
			lengthbyte[0] = bytes[offset += packetsize];
			lengthbyte[1] = bytes[offset += 1];
			// Two bytes read as a signed big-endian value, so 0x00,0x14 gives 20, while a first
			// byte of 0x80 or more gives a negative value that fails the check.
			length = new BigInteger(lengthbyte);
			if (length.intValue() < 18) {
				debug.exit(strings[1], className, strings[10], strings[11]);
				throw new KLMException(2, 14, className + strings[5] + MessageCatalog.getBundle().getString(strings[15]));
			}
		} catch (KLMException ke) {
			throw ke;
		}

		// packet type

		try {
			type = bytes[offset += 1];

			// Type 0x40 is refused here, and every other type is accepted.
			if (type == (byte) (0x40)) {
				debug.exit(strings[1], className, strings[10], strings[3]);
				throw new KLMException(2, 21, className + strings[2] + MessageCatalog.getBundle().getString(strings[6]));
			}

		} catch (KLMException ke) {
			throw ke;
		}

		// skip reserved
		offset += 1;

		// version: low nibble, sign-extended
		version = (byte) ((byte) (bytes[offset += 1] << 4) >> 4);

		// nonce
		System.arraycopy(bytes, offset += 1, nonce, 0, (packetsize = 4));

		// count
		byte[] countbyte = new byte[1];
		try {
			countbyte[0] = bytes[offset += packetsize];
			// A single signed byte, so values 0x80 and above are negative and rejected.
			count = new BigInteger(countbyte);
			if (count.intValue() < 10) {
				debug.trace(strings[1], className, strings[10], strings[7]);
				throw new KLMException(2, 21, className + strings[2] + MessageCatalog.getBundle().getString(strings[18]));
			}
		} catch (KLMException ke) {
			throw ke;
		}

		// skip reserved1
		offset += 1;

		// mode and flags
		mode = bytes[offset = offset + 4];
		flags = bytes[offset += 1];

		totalLength = new BigInteger((length.intValue() + 6) + "");
		// offset - 19 is back at o, so this demands length + 6 bytes from o to the end of the
		// buffer; for example, length 20 needs 26 bytes.
		if (totalLength.intValue() > bytes.length - (offset - 19)) {
			debug.exit(strings[1], className, strings[10], strings[11]);
			throw new KLMException(2, 14, className + strings[5] + MessageCatalog.getBundle().getString(strings[15]));
		}
		data = new byte[totalLength.intValue()];
		System.arraycopy(bytes, offset -= 19, data, 0, totalLength.intValue());

		debug.exit(strings[1], className, strings[10]);
	}

	byte getType() {
		return type;
	}

	byte getVersion() {
		return version;
	}

	/**
	 * Returns the field array itself, so a caller's changes show in this object.
	 */
	byte[] getNonce() {
		return nonce;
	}

	byte getMode() {
		return mode;
	}

	byte getFlags() {
		return flags;
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getData() {
		return data;
	}

	private static String className;
	private static final String[] strings;

	// Decrypts the string table used for trace and error messages.
	static {
		String[] decoded = new String[22];
		int stringCount = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\n';
		int position = -1;
		int key = 68;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 27;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[stringCount++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// second block of encrypted strings
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 2;
			position = -1;
			key = 55;
			lastBlock = true;
		}
		strings = decoded;
		// The class name used in all trace and error calls is taken from the decoded table.
		className = strings[8];
	}

}
