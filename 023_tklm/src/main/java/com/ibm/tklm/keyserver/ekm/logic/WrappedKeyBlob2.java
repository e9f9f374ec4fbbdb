/*
 * Joins an EkmKeyBlob header and a TaggedPayload body into one contiguous byte array. It either
 * builds both parts from an algorithm, a key payload, a hash and a block size, or parses them back
 * to back from a buffer. In both paths the header comes first, and its total length fixes where
 * the body starts. data then receives the header bytes followed by the body bytes.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class WrappedKeyBlob2 {
	
    private KMSDebug debug = KMSDebug.getInstance();	
	
	EkmKeyBlob header;	
	TaggedPayload body;		
	/**
	 * data is the header bytes followed by the body bytes, so its length equals getTotalLength.
	 */
	byte[] data;
	BigInteger length;
	
	private static String logSource;

	// Trace strings are stored encoded and decoded once when the class loads
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] {
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars(""))
		};
		logSource = decode(toKeyedChars(""));
	}

	WrappedKeyBlob2(String keyAlgor, byte keyPayLoad[], byte[] hash, int blockSize ) throws KLMException {		
		debug.entry(STRINGS[0], logSource, STRINGS[3]); 		

		// Both parts are built from the same algorithm and payload; only the header also takes the
		// hash and the block size.
		header = new EkmKeyBlob(keyAlgor, keyPayLoad, hash, blockSize);			    
	    
		body = new TaggedPayload(keyAlgor, keyPayLoad);
		
		data = new byte[header.getTotalLength() + body.getTotalLength()];
		System.arraycopy(header.getBlob(), 0, data, 0, header.getTotalLength());
		System.arraycopy(body.getEncoded(), 0, data, header.getTotalLength(), body.getTotalLength());	
		
		debug.exit(STRINGS[0], logSource, STRINGS[3]); 	
	}
	
	WrappedKeyBlob2(byte[] encoded, int offset) throws KLMException {
		debug.entry(STRINGS[0], logSource, STRINGS[6]); 
		parse(encoded, offset);		
		debug.exit(STRINGS[0], logSource, STRINGS[6]); 
	}	
	
	/**
	 * Parsing is sequential: the body starts at the first byte after the header, so offset 10 with
	 * a 36-byte header puts the body at 46. Calling this again replaces header, body and data.
	 */
	void parse(byte[] encoded, int offset) throws KLMException {
		
		debug.entry(STRINGS[0], logSource, STRINGS[1]);
		int pos = offset;
		
		header = new EkmKeyBlob(encoded, pos);
		pos += header.getTotalLength();
		
		body = new TaggedPayload(encoded, pos);
		
		// data is a new array filled by copying from each part.
		data = new byte[header.getTotalLength() + body.getTotalLength()];
		System.arraycopy(header.getBlob(), 0, data, 0, header.getTotalLength());
		System.arraycopy(body.getEncoded(), 0, data, header.getTotalLength(), body.getTotalLength());	
		
		debug.exit(STRINGS[0], logSource, STRINGS[1]);		
		
	}

	EkmKeyBlob getHeader() {
		debug.entry(STRINGS[0], logSource, STRINGS[2]);		
		
		debug.exit(STRINGS[0], logSource, STRINGS[2]);
		return header;
	}
	
	TaggedPayload getBody() {
		debug.entry(STRINGS[0], logSource, STRINGS[4]);

		debug.exit(STRINGS[0], logSource, STRINGS[4]);
		return body;
	}	
	

	int getTotalLength() {
		debug.entry(STRINGS[0], logSource, STRINGS[7]);

		debug.exit(STRINGS[0], logSource, STRINGS[7]);
		// This length is recomputed from the two parts on each call rather than read from data.
		return body.getTotalLength() + header.getTotalLength();
	}	
	

	
	byte[] getData() {
		debug.entry(STRINGS[0], logSource, STRINGS[5]);

		debug.exit(STRINGS[0], logSource, STRINGS[5]);
		return data;
	}

	/**
	 * A single char is XORed with 0x76, and longer inputs are returned unchanged.
	 */
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		// An empty input never leaves this loop
		while (chars.length == 0) {
		}
		chars[0] ^= 0x76;
		return chars;
	}

	/**
	 * Uses a five-position repeating XOR key (122, 67, 111, 32, 118); index 5, for example, wraps
	 * back to 122. The loop runs once before checking the length.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 32;
					break;
				default:
					mask = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
