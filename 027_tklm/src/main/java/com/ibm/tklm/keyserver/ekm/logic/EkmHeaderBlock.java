/*
 * Parses a fixed-layout header from a byte array at a given offset: two skipped bytes, one flag
 * byte, one more skipped byte, then two KeyBlock structures laid end to end. The constructor runs
 * parse once, so every getter reads fields set there. Each getter and parse wrap their work in
 * debug entry and exit calls, using the strings table built in the static block. getLength reports
 * the four header bytes plus both KeyBlock lengths, which lets a caller step past this block in a
 * larger buffer.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmHeaderBlock {
	private KMSDebug debug = KMSDebug.getInstance();
	
	private static String className;
	private static final String[] strings;
	static
	{
		final String[] packedStrings = {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
		};
		final String[] table = new String[packedStrings.length];
		for (int j=0;j<packedStrings.length;j++)
		{
			table[j] = decode(prepareChars(packedStrings[j]));
		}
		strings = table;
		className = decode(prepareChars(""));
	}
	
	KeyBlock first;
	KeyBlock second;
	
	BigInteger totalLength;
	byte [] data;
	
	EkmHeaderBlock(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[0],EkmHeaderBlock.className,strings[3]);
		
		this.parse(bytes, offset);
		
		debug.exit(strings[0],EkmHeaderBlock.className,strings[3]);
	}
	
	void parse(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[0],EkmHeaderBlock.className,strings[8]);
		
		int tempOffset = offset;
		tempOffset+=2;
		
		// Flag bits 7, 6 and 5
		this.bit7Flag = (byte) ((bytes[tempOffset] >>> 7) & 0x0001);// bit7 
		// This is a signed shift of the byte after moving it left by one, so it yields 0 when bit
		// 6 is clear and -1 (not 1) when it is set. bit5Flag follows the same rule, while bit7Flag
		// above uses an unsigned shift and a mask to give 0 or 1.
		this.bit6Flag = (byte) ((byte) (bytes[tempOffset] << 1) >> 7);
		this.bit5Flag = (byte) ((byte) (bytes[tempOffset] << 2) >> 7);
		
		tempOffset++;
		tempOffset++;
		
		// The first block starts four bytes past offset and the second starts right after it:
		// offset 10 with a 20-byte first block puts the second at 34.
		this.first = new KeyBlock(bytes, tempOffset);
		tempOffset = tempOffset + this.first.getLength();
		
		this.second = new KeyBlock(bytes, tempOffset);
		
		// This is the total span in bytes: blocks of 20 and 12 bytes give 36.
		int tempLength = 4 + this.first.getLength() + this.second.getLength();
		this.totalLength = new BigInteger(tempLength + "");
		
		debug.exit(strings[0],EkmHeaderBlock.className,strings[8]);
	}

	KeyBlock getFirst() {
		debug.entry(strings[0],className,strings[7]);
		debug.exit(strings[0],className,strings[7]);
		return this.first;
	}
	
	KeyBlock getSecond() {
		debug.entry(strings[0],className,strings[2]);
		debug.exit(strings[0],className,strings[2]);
		return this.second;
	}
	
	byte bit7Flag;
	byte bit6Flag;
	byte bit5Flag;
	
	
	byte getFlagA() {
		debug.entry(strings[0],className,strings[6]);
		debug.exit(strings[0],className,strings[6]);
		return this.bit7Flag;
	}
	
	byte getFlagB() {
		debug.entry(strings[0],className,strings[1]);
		debug.exit(strings[0],className,strings[1]);
		return this.bit6Flag;
	}
	
	byte getFlagC() {
		debug.entry(strings[0],className,strings[4]);
		debug.exit(strings[0],className,strings[4]);
		return this.bit5Flag;
	}
	
	
	int getLength() {
		debug.entry(strings[0],className,strings[5]);
		debug.exit(strings[0],className,strings[5]);
		return this.totalLength.intValue();
	}

	// Masks the first character of one-character strings; longer ones are returned unchanged
	private static char[] prepareChars(String s) {
		char[] cs = s.toCharArray();
		int length;
		do {
			length = cs.length;
			if (length >= 2) {
				return cs;
			}
		} while (length == 0);
		cs[0] ^= 0x24;
		return cs;
	}

	// XORs every character with a five-value repeating mask
	private static String decode(char[] cs) {
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 30;
					break;
				default:
					mask = 36;
					break;
			}
			cs[i] = (char) (cs[i] ^ mask);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}

}
