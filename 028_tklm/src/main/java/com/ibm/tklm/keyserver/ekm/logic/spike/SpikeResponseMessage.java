package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeResponseMessage {

	byte[] magic = new byte[2];
	BigInteger length;
	byte type;
	byte version;
	byte[] nonce = new byte[4];
	BigInteger count;
	byte mode;
	byte flags;

	BigInteger totalLength;
	byte[] data;

	private KMSDebug debug =  KMSDebug.getInstance();

	/**
	 * Parses a response message and builds the response object
	 * 
	 * @param bytes
	 *            : completed by caller and includes whole message
	 * @param offset
	 *            : local offset of where the message starts
	 * @throws KLMException 
	 */
	SpikeResponseMessage(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[10], className, strings[23]);
		debug.trace(strings[10], className, strings[20], strings[2] + String.valueOf(offset));
		
		parse(bytes, offset);
		debug.exit(strings[10], className, strings[20]);
	}

	/**
	 * Builds a response object from the given header values
	 * 
	 * @throws KLMException
	 */
	SpikeResponseMessage(byte type, byte version, byte mode, byte flags) throws KLMException {
		debug.entry(strings[13], className, strings[14]);

		length = new BigInteger(strings[4]);
		count = new BigInteger(strings[17]);
		totalLength = new BigInteger((length.intValue() + 6) + "");
		data = new byte[totalLength.intValue()];
		int index = 0;

		magic[0] = (byte) 0x22;
		magic[1] = (byte) 0x00;
		this.type = type;
		this.mode = mode;
		this.flags = flags;
		this.version = version;

		System.arraycopy(magic, 0, data, index += 2, magic.length);

		data[index += 2] = 0x00;

		data[index += 1] = 0x12;

		data[index += 1] = type;

		data[index += 2] = this.version;

		data[index = index + 5] = 0x0a;

		data[index = index + 5] = this.mode;

		data[index += 1] = this.flags;

		debug.exit(strings[10], className, strings[12]);
	}

	/**
	 * Parse the bytes to construct SpikeResponseMessage object
	 * 
	 * @param bytes
	 *            - bytes holding the message
	 * @param offset
	 *            - start point of the bytes to parse
	 * @throws KLMException
	 */
	void parse(byte[] bytes, int offset) throws KLMException {
		int packetsize = 0;

		debug.entry(strings[10], className, strings[0]);

		System.arraycopy(bytes, offset += 2, magic, 0, (packetsize = 2));
		try {
			if (magic[0] != (byte) 0x22 || magic[1] != (byte) 0x00) {
				debug.exit(strings[10], className, strings[3], strings[24]);
				throw new KLMException(2, 1, strings[6], new Object[] {strings[1]});
			}
		} catch (KLMException ke) {
			throw ke;
		}

		// length
		byte[] lengthbyte = new byte[2];
		try {
			lengthbyte[0] = bytes[offset += packetsize];
			lengthbyte[1] = bytes[offset += 1];
			length = new BigInteger(lengthbyte);
			if (length.intValue() < 18) {
				debug.exit(strings[10], className, strings[3], strings[5]);
				throw new KLMException(2, 14, className + strings[15] + MessageCatalog.getBundle().getString(strings[11]));
			}
		} catch (KLMException ke) {
			throw ke;
		}
		// packet type

		try {
			type = bytes[offset += 1];
			if (type != (byte) (0x70)) {
				debug.exit(strings[10], className, strings[3], strings[22] + type);
				throw new KLMException(2, 21, className + strings[7] + MessageCatalog.getBundle().getString(strings[16]));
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
			count = new BigInteger(countbyte);
			if (count.intValue() < 10) {
				debug.trace(strings[10], className, strings[3], strings[18]);
				throw new KLMException(2, 21, className + strings[7] + MessageCatalog.getBundle().getString(strings[19]));
			}
		} catch (KLMException ke) {
			throw ke;
		}

		// skip reserved1
		offset += 1;

		// mode and flags
		mode = bytes[offset = offset + 4];
		flags = bytes[offset += 1];
		debug.trace(strings[10], className, strings[3], strings[9] + mode + strings[8] + flags);
		
		totalLength = new BigInteger((length.intValue() + 6) + "");
		if (totalLength.intValue() > bytes.length - (offset - 19)) {
			debug.exit(strings[10], className, strings[3], strings[5]);
			throw new KLMException(2, 14, className + strings[15] + MessageCatalog.getBundle().getString(strings[11]));
		}
		data = new byte[totalLength.intValue()];
		System.arraycopy(bytes, offset -= 19, data, 0, totalLength.intValue());

		debug.exit(strings[10], className, strings[3]);
	}

	byte getType() {
		return type;
	}

	byte getVersion() {
		return version;
	}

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
		String[] decoded = new String[25];
		int stringCount = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u0005';
		int position = -1;
		int key = 58;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 61;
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
			chunkLength = '\u001a';
			position = -1;
			key = 54;
			lastBlock = true;
		}
		strings = decoded;
		className = strings[21];
	}

}
