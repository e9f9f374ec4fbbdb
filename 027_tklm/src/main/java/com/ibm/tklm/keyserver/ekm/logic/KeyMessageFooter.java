/*
 * Parses a key message footer from a buffer at an offset. It reads two type bits from the byte
 * after two leading bytes, skips one more byte, then reads two KeyBlocks back to back. The footer
 * length is four plus both block lengths. The getters return the parsed parts, and each call to
 * the constructor, parse or a getter logs entry and exit with strings from a table built at class
 * load.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyMessageFooter {

	private KMSDebug logger = KMSDebug.getInstance();
	private static String debugTag;
	private static final String[] langStrings;
	static {
		// The same state machine as in the message class fills seven slots; case 5 fills slot 6,
		// publishes the array and sets debugTag.
		String[] strings = new String[7];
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

	// raw footer bytes; parsing leaves them unset
	byte[] data;
	
	// the length of the footer
	BigInteger length;
	
	// the two type bits
	byte typeBits;
	
	// the primary and secondary blocks of attribute values
	KeyBlock primaryFields;
	KeyBlock secondaryFields;
	
	/* the parsing constructor */
	KeyMessageFooter (byte[] keyMessageFooter, int index) throws KLMException {
		// All log calls here pass langStrings[1] first, and the third argument picks the method's
		// entry.
		logger.entry(langStrings[1], debugTag, langStrings[5]);
		parse(keyMessageFooter, index);
		logger.exit(langStrings[1], debugTag, langStrings[5]);
	}
	
	/* parse a key message footer */
	void parse(byte[] keyMessageFooter, int index) throws KLMException {
		logger.entry(langStrings[1], debugTag, langStrings[6]);
		
		// read the bits byte, which follows two leading bytes
		int length_new1 = 0;
    index += 2;
    // The mask keeps only the two lowest bits, so 0xFE gives 2 and 0x83 gives 3.
    typeBits = (byte) (keyMessageFooter[index++] & 0x03);
    
    // one byte is skipped
    ++index;      
    
    // read the 2 blocks
    primaryFields = new KeyBlock(keyMessageFooter, index);
    index += primaryFields.getLength();
    // The secondary block begins right after the primary one, so its offset depends on the primary
    // length read first.
    secondaryFields = new KeyBlock(keyMessageFooter, index);
    // The four bytes are the two leading bytes, the type byte and the skipped byte; blocks of 10
    // and 12 bytes give 26.
    length_new1 = 4 + primaryFields.getLength()+secondaryFields.getLength();
    length = new BigInteger("" + length_new1);
    logger.exit(langStrings[1], debugTag, langStrings[6]);
	}

	KeyBlock getPrimaryFields() {
		logger.entry(langStrings[1], debugTag, langStrings[3]);
		logger.exit(langStrings[1], debugTag, langStrings[3]);
		return primaryFields;
	}
	
	KeyBlock getSecondaryFields() {
		logger.entry(langStrings[1], debugTag, langStrings[0]);
		logger.exit(langStrings[1], debugTag, langStrings[0]);
		return secondaryFields;
	}
	
	byte getTypeBits() {
		logger.entry(langStrings[1], debugTag, langStrings[4]);
		logger.exit(langStrings[1], debugTag, langStrings[4]);
		return typeBits;
	}
	
	int getLength() {
		logger.entry(langStrings[1], debugTag, langStrings[2]);
		logger.exit(langStrings[1], debugTag, langStrings[2]);
		return length.intValue();
	}

	private static char[] decodeChars(String str) {
		final char[] input = str.toCharArray();
		final int size = input.length;
		// an empty input never leaves this loop
		do {
			if (size >= 2)
				return input;
		} while (size == 0);
		// A single character is XORed with 0x63; longer inputs come back unchanged.
		input[0] ^= 0x63;
		return input;
	}

	/**
	 * Each character is XORed with one of five keys chosen by position mod 5, and the interned
	 * string is returned.
	 */
	private static String decodeString(char[] input) {
		final int size = input.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 17;
				break;
			default:
				key = 99;
				break;
			}
			input[i] = (char) (input[i] ^ key);
			i++;
		} while (i < size);
		return new String(input).intern();
	}
}
