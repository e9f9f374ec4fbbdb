/*
 * Builds and parses a key message: a flag byte, a two-byte code, an envelope header and a block of
 * key fields, all held in one byte array. The building constructor composes the flag byte from
 * three parts, creates an EnvelopeHeader and a KeyBlock from the caller's arrays, and copies their
 * bytes after a four-byte prefix. The parsing constructor reads the same parts back from a buffer
 * at a given offset. Both paths set length to four plus the header and block lengths and fill
 * encoded, which the getters expose along with the parsed parts. Constructors, parse and every
 * getter log entry and exit through the shared debug instance, using strings from a table filled
 * once at class load.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/* A key message comprises a flag byte indicating the presence and version of
 * the message followed by its (two byte) code and content */

class KeyMessage2 {

	private KMSDebug logger = KMSDebug.getInstance();
	private static String debugTag;
	private static final String[] langStrings;
	static {
		// The loop runs as a small state machine: each pass decodes encodedString through
		// decodeChars and then decodeString, stores the result in the current slot, and moves to
		// the next slot and state. State starts at -1, so the default case fills slot 0 first.
		// Case 10 fills slot 11, publishes the array and sets debugTag before leaving the loop.
		String[] strings = new String[12];
		String[] target = strings;
		int slot = 0;
		String encodedString = "";
		int state = -1;
		while (true) {
			String decoded = decodeString(decodeChars(encodedString));
			switch (state) {
			case 0:
				target[slot] = decoded;
				target = strings;
				slot = 2;
				encodedString = "";
				state = 1;
				continue;
			case 1:
				target[slot] = decoded;
				target = strings;
				slot = 3;
				encodedString = "";
				state = 2;
				continue;
			case 2:
				target[slot] = decoded;
				target = strings;
				slot = 4;
				encodedString = "";
				state = 3;
				continue;
			case 3:
				target[slot] = decoded;
				target = strings;
				slot = 5;
				encodedString = "";
				state = 4;
				continue;
			case 4:
				target[slot] = decoded;
				target = strings;
				slot = 6;
				encodedString = "";
				state = 5;
				continue;
			case 5:
				target[slot] = decoded;
				target = strings;
				slot = 7;
				encodedString = "";
				state = 6;
				continue;
			case 6:
				target[slot] = decoded;
				target = strings;
				slot = 8;
				encodedString = "";
				state = 7;
				continue;
			case 7:
				target[slot] = decoded;
				target = strings;
				slot = 9;
				encodedString = "";
				state = 8;
				continue;
			case 8:
				target[slot] = decoded;
				target = strings;
				slot = 10;
				encodedString = "";
				state = 9;
				continue;
			case 9:
				target[slot] = decoded;
				target = strings;
				slot = 11;
				encodedString = "";
				state = 10;
				continue;
			case 10:
				target[slot] = decoded;
				langStrings = strings;
				debugTag = decodeString(decodeChars(""));
				break;
			default:
				target[slot] = decoded;
				target = strings;
				slot = 1;
				encodedString = "";
				state = 0;
				continue;
			}
			break;
		}
	}

	// the encoded message
	byte[] encoded;

	// the flag byte and the flags it combines
	byte flags;      // flag byte
	byte criticalFlag;
	byte reservedFlag;
	byte versionBits;
	
	// the length of the message
	BigInteger length;
	
	// two bytes identifying this message type
	BigInteger code;
	
	// two blocks of attribute values comprising a header and the content
	EnvelopeHeader header;
	KeyBlock fields;

	/* the constructor */
	KeyMessage2(String[] symkeyfields, byte[][] fields, byte[][] values, 
	        byte[] serlNum, int parsetype, 
	        byte[] schemaGUID, byte[] versionGUID) throws KLMException {
	    
		// Every log call in this class passes langStrings[0] first; the third argument indexes a
		// per-method entry.
		logger.entry(langStrings[0], debugTag, langStrings[2]);
		this.criticalFlag = 0x00;
		this.reservedFlag = 0x00;
		this.versionBits = 0x00;
		
		// generate the flag byte
		this.flags = (byte)((criticalFlag<<7) | (reservedFlag<<6) | versionBits);
		
		// allocate the 2 byte code
		code = new BigInteger("");

		// build the message
		header = new EnvelopeHeader(schemaGUID, 2, 0, null, versionGUID, serlNum);
		byte[] headerBytes = header.getBuffer();
		
		this.fields = new KeyBlock(symkeyfields, fields, values, serlNum, parsetype);
		// The four extra bytes cover the flag byte, the byte left zero and the two code bytes; a
		// 20-byte header and a 30-byte block give 54.
		int length_new1 = 4 + headerBytes.length + this.fields.getLength();
		length = new BigInteger("" + length_new1);
		
		// now create and fill the message; byte 1 is left zero
		this.encoded = new byte[length_new1];
		int index = 0;
		encoded[index] = flags;
		// Skipping index 1 leaves it zero from allocation, and bytes 2 and 3 are then written as
		// 0x00 and 0x01.
		index += 2;
		encoded[index++] = 0;
		encoded[index++] = 1;
		System.arraycopy(headerBytes, 0, encoded, index, 
				headerBytes.length);
		index += headerBytes.length;
		// The block is copied directly after the header, so the copy order must match the length
		// sum.
		System.arraycopy(this.fields.getData(), 0, encoded, index, 
				this.fields.getLength());
		logger.exit(langStrings[0], debugTag, langStrings[2]);
	}
	
	/* the parsing constructor */
	KeyMessage2 (byte[] keyMessage, int index) throws KLMException {
		logger.entry(langStrings[0], debugTag, langStrings[8]);
		parse(keyMessage, index);
		logger.exit(langStrings[0], debugTag, langStrings[8]);
	}
	
	/* parse a key message */
	void parse(byte[] keyMessage, int index) throws KLMException {
		logger.entry(langStrings[0], debugTag, langStrings[5]);
		// read the flag byte, which follows two leading bytes
		int pos = index + 2;
		byte flag = keyMessage[pos];
		// The shift is arithmetic on the signed byte, so a set bit 7 yields -1 rather than 1; 0x83
		// gives -1.
		this.criticalFlag = (byte)(flag >> 7);
		this.reservedFlag = (byte)((flag << 1) >> 7);
		// Shifting left by five and back keeps the low three bits as a signed value from -4 to 3;
		// 0x83 gives 3, while 0x07 gives -1.
		this.versionBits = (byte)((byte)(keyMessage[pos] << 5) >> 5);
		pos++;
		
		// read the 2 byte message code
		byte[] codeBytes = new byte[]{keyMessage[pos++], keyMessage[pos++]};
		// BigInteger reads the two bytes as signed big-endian, so 0x00 0x01 gives 1 and 0x80 0x00
		// gives -32768.
		code = new BigInteger(codeBytes);
		
		// read the rest
		header = new EnvelopeHeader(keyMessage, pos);
		// Advancing by the header's own length makes the KeyBlock start right after it.
		pos += header.getLength();
		fields = new KeyBlock(keyMessage, pos);
		int length_new1 = 4 + header.getLength() + fields.getLength();
		length = new BigInteger("" + length_new1);

		// now extract the message
		this.encoded = new byte[length_new1];
		// The copy starts at the caller's index, not at pos, so encoded holds the whole message; a
		// buffer shorter than index plus length throws IndexOutOfBoundsException.
		System.arraycopy(keyMessage, index, encoded, 0, length_new1);
		logger.exit(langStrings[0], debugTag, langStrings[5]);
	}

	int getLength() {
		logger.entry(langStrings[0], debugTag, langStrings[3]);
		logger.exit(langStrings[0], debugTag, langStrings[3]);
		return length.intValue();
	}
	
	byte[] getEncoded() {
		logger.entry(langStrings[0], debugTag, langStrings[10]);
		logger.exit(langStrings[0], debugTag, langStrings[10]);
		// The internal array is returned directly, so changes by the caller show up in this
		// object.
		return encoded;
	}
	
	int getCode() {
		logger.entry(langStrings[0], debugTag, langStrings[11]);
		logger.exit(langStrings[0], debugTag, langStrings[11]);
		return code.intValue();
	}
	
	EnvelopeHeader getHeader() {
		logger.entry(langStrings[0], debugTag, langStrings[9]);
		logger.exit(langStrings[0], debugTag, langStrings[9]);
		return header;
	}
	
	KeyBlock getFields() {
		logger.entry(langStrings[0], debugTag, langStrings[4]);
		logger.exit(langStrings[0], debugTag, langStrings[4]);
		return fields;
	}
	
	byte getCriticalFlag() {
		logger.entry(langStrings[0], debugTag, langStrings[1]);
		logger.exit(langStrings[0], debugTag, langStrings[1]);
		return criticalFlag;
	}
	
	byte getReservedFlag() {
		logger.entry(langStrings[0], debugTag, langStrings[6]);
		logger.exit(langStrings[0], debugTag, langStrings[6]);
		return reservedFlag;
	}
	
	byte getVersionBits() {
		logger.entry(langStrings[0], debugTag, langStrings[7]);
		logger.exit(langStrings[0], debugTag, langStrings[7]);
		return versionBits;
	}

	/**
	 * Inputs of two or more characters come back unchanged; a single character is XORed with 0x01.
	 */
	private static char[] decodeChars(String str) {
		final char[] input = str.toCharArray();
		final int size = input.length;
		// an empty input never leaves this loop
		do {
			if (size >= 2)
				return input;
		} while (size == 0);
		input[0] ^= 0x01;
		return input;
	}

	/**
	 * Each character is XORed with one of five keys picked by its position mod 5, and the result
	 * is interned.
	 */
	private static String decodeString(char[] input) {
		final int size = input.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 61;
				break;
			case 1:
				key = 6;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 1;
				break;
			}
			input[i] = (char) (input[i] ^ key);
			i++;
		} while (i < size);
		return new String(input).intern();
	}
}
