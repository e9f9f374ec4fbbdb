/*
 * Parses a block holding a record count followed by that many DerKeyBlobParser records, read from
 * a byte array at a given offset, and keeps a copy of every byte the block spans. The constructor
 * runs parse once. The records are read back to back, and each one's getTotalLength moves the read
 * position to the next. The summed length then sizes the raw copy, so getLength and getData agree
 * on the block's extent.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmKeyBlock {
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
		};
		final String[] table = new String[packedStrings.length];
		for (int j=0;j<packedStrings.length;j++)
		{
			table[j] = decode(prepareChars(packedStrings[j]));
		}
		strings = table;
		className = decode(prepareChars(""));
	}
	

	BigInteger count;

	DerKeyBlobParser records[];
	
	BigInteger totalLength;

	byte[] rawBytes; 
	
	EkmKeyBlock(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[1],className,strings[2]); 
		
		this.parse(bytes, offset);
		
		debug.exit(strings[1],className,strings[2]);
	}
	
	void parse(byte[] bytes, int offset) throws KLMException {
		debug.entry(strings[1],className,strings[6]);

		int tempOffset = offset;
		tempOffset+=2;
		
		byte tempCountBytes[] = new byte[2];
		tempCountBytes[0]=bytes[tempOffset++];
		tempCountBytes[1]=bytes[tempOffset++];
		
		// BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x03 gives 3. A
		// count with the high bit set comes out negative, and the array allocation below then
		// throws NegativeArraySizeException.
		this.count = new BigInteger(tempCountBytes);
		this.records = new DerKeyBlobParser[this.count.intValue()];
		
		// Sum the length of each record, starting from 4 for the block header
		
		int tempTotalLength = 4;
		
		// With a count of zero no record is parsed, and the block is just its 4 header bytes.
		for (int i=0;i<this.count.intValue();i++) {
			this.records[i] = new DerKeyBlobParser(bytes, tempOffset);
			tempOffset+=this.records[i].getTotalLength();
			tempTotalLength+=this.records[i].getTotalLength();
		}
		
		this.totalLength = new BigInteger(tempTotalLength + "");
		
		this.rawBytes = new byte[this.totalLength.intValue()];
		// The copy starts at the original offset, header included: two records of 10 and 15 bytes
		// give 29 bytes starting at offset.
		System.arraycopy(bytes, offset, this.rawBytes, 0, totalLength.intValue());
		
		debug.exit(strings[1],className,strings[6]);
	}

	int getLength() {
		debug.entry(strings[1],className,strings[4]);
		debug.exit(strings[1],className,strings[4]);
		return this.totalLength.intValue();
	}
	
	int getCount() {
		debug.entry(strings[1],className,strings[0]);
		debug.exit(strings[1],className,strings[0]);
		return this.count.intValue();
	}
	
	DerKeyBlobParser[] getRecords() {
		debug.entry(strings[1],className,strings[3]);
		debug.exit(strings[1],className,strings[3]);
		return this.records;
	}
	
	byte[] getData() {
		debug.entry(strings[1],className,strings[5]);
		debug.exit(strings[1],className,strings[5]);
		return this.rawBytes;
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
		cs[0] ^= 3;
		return cs;
	}

	// XORs every character with a five-value repeating mask
	private static String decode(char[] cs) {
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 87;
					break;
				default:
					mask = 3;
					break;
			}
			cs[i] = (char) (cs[i] ^ mask);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}
}
