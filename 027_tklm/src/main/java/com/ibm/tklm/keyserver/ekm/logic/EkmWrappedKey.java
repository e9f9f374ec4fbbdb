/*
 * Parses a wrapped key made of a four-byte header and a KeyBlock body from a byte array at a given
 * offset, and rebuilds its full byte image. The constructor runs parse once. parse logs offsets
 * and the input through trace calls, builds the body at offset+4, then assembles data from the
 * source header bytes and the body's own data. getLength derives the same size lazily from the
 * body and caches it.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmWrappedKey {
	/**
	 * This is static, so the static initializer and every instance share one KMSDebug; it is
	 * assigned after the strings table is built.
	 */
	private static KMSDebug debug;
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
		debug = KMSDebug.getInstance();
		className = decode(prepareChars(""));
	}


	/**
	 * A 4-byte header followed by a key block.
	 */

	KeyBlock body;
	
	/**
	 * This stays null until getLength first runs, because parse sizes data without setting it.
	 */
	BigInteger length;
	
	byte data[];
	
	EkmWrappedKey(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[2],className,strings[12]); 
		
		this.parse(bytes, offset);
		
		debug.exit(strings[2],className,strings[12]);
	}
	
	void parse(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[2],className,strings[8]); 
		
		int tempOffset = offset;

		debug.trace(strings[2],className,strings[8],strings[6]);
		debug.trace(strings[2],className,strings[8],strings[4]+offset);
		
		// first two header bytes
		tempOffset+=2;

		// next two header bytes
		
		debug.trace(strings[2],className,strings[8],strings[4]+tempOffset);
		tempOffset+=2;
		
		debug.trace(strings[2],className,strings[8],strings[4]+tempOffset);
		debug.trace(strings[2],className,strings[8],strings[10]+tempOffset);
		debug.trace(strings[2],className,strings[8],bytes);
		
		this.body = new KeyBlock(bytes, tempOffset);

		// A 32-byte body gives 36, which is also the size of data below.
		int tempLength = 4 + this.body.getLength();

		debug.trace(strings[2],className,strings[8],strings[9]+tempLength);
		
		this.data = new byte[tempLength];		
		System.arraycopy(bytes, offset, this.data, 0, 4);
		
		debug.trace(strings[2],className,strings[8],strings[7]);
		
		// The body bytes come from KeyBlock.getData rather than from the source array. That array
		// must therefore hold at least body.getLength bytes, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(this.body.getData(), 0, this.data, 4, this.body.getLength());
		
		debug.trace(strings[2],className,strings[8],strings[5]);
		
		debug.exit(strings[2],className,strings[8]);
	}
	
	KeyBlock getBody() {
		debug.entry(strings[2],className,strings[11]);
		debug.exit(strings[2],className,strings[11]);		
		return body;
	}

	int getLength() {
		debug.entry(strings[2],className,strings[1]); 
		
		// The length is computed once from the body and reused on later calls. It matches the size
		// of data, since both add 4 to the body length.
		if (length == null) {
			int tempLength = this.body.getLength() + 4;

			length = new BigInteger(tempLength + "");
		}

		debug.trace(strings[2],className,strings[1],strings[0]+length.intValue()); 
		
		debug.exit(strings[2],className,strings[1]);
		
		return length.intValue();
	}

	byte[] getData() {
		debug.entry(strings[2],className,strings[3]); 
		
		debug.exit(strings[2],className,strings[3]);
		
		return data;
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
		cs[0] ^= 0x42;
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
					mask = 18;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 106;
					break;
				default:
					mask = 66;
					break;
			}
			cs[i] = (char) (cs[i] ^ mask);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}
	
}
