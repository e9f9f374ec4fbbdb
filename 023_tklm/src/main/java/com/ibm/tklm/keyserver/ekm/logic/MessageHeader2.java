/*
 * Encodes and decodes a fixed header: tag 85 (0x55), type 0x10, five skipped bytes, a two-byte
 * value and a trailer byte, ten bytes in all. The int constructor builds an outgoing header around
 * a response length. The array constructor hands off to parse, which rejects any tag other than 85
 * and then reads the fields. Every method brackets its work with entry and exit calls on the
 * shared debug instance. Callers read the result through the getters.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 *         <pre>
 * -------------------------------------
 * | Tag (0x55)     | 1 byte
 * -------------------------------------
 * | Type (0x10)    | 1 byte
 * -------------------------------------
 * | not used       | 5 bytes
 * -------------------------------------
 * | Value          | 2 bytes
 * -------------------------------------
 * | Trailer (0)    | 1 byte
 * -------------------------------------
 *         </pre>
 * 
 */
public class MessageHeader2 {
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * In parse this is the caller's length argument; in the response constructor it comes from
	 * _databuffer(10) and also sizes buffer.
	 */
	BigInteger length;
	/**
	 * Holds the header bytes: a copy of the parsed slice, or the bytes built by the response
	 * constructor.
	 */
	byte[] buffer;

	byte tag;
	byte type;
	/**
	 * Read as a signed two-byte big-endian number, so 0x01 0x2C gives 300 and 0xFF 0xFF gives -1.
	 */
	BigInteger value;
	byte trailer;

	MessageHeader2(byte[] in, int offset, int length) throws KLMException {
		debug.entry(_databuffer(1), className, _databuffer(0));
		parse(in, offset, length);
		debug.exit(_databuffer(1), className, _databuffer(0));
	}

	MessageHeader2(int response_length) throws KLMException {
		debug.entry(_databuffer(1), className, _databuffer(9));

		value = new BigInteger("" + response_length);
		tag = 85;
		type = 0x10;
		trailer = (byte) 0;
		length = new BigInteger(_databuffer(10));

		// Writes below reach index 9, so a length under 10 throws ArrayIndexOutOfBoundsException.
		buffer = new byte[length.intValue()];
		int pos = 0;
		buffer[pos++] = tag;
		buffer[pos++] = type;
		// bytes 2 to 6 are left unset
		pos += 5;

		// Fills offsets 7 and 8; the byte order is whatever EkmSettings.intToFixedBytes produces.
		System.arraycopy(EkmSettings.intToFixedBytes(response_length, 2), 0, buffer, pos, 2);
		pos += 2;
		buffer[pos++] = trailer;

		debug.exit(_databuffer(1), className, _databuffer(9));
	}

	void parse(byte[] buffer, int offset, int length) throws KLMException {
		debug.entry(_databuffer(1), className, _databuffer(8));

		int pos = offset;
		tag = buffer[pos];
		// Set before the tag check, so it keeps the new length even when the check throws.
		this.length = new BigInteger("" + length);
		if (buffer[pos] != 85) {
			debug.exit(_databuffer(1), className, _databuffer(8), _databuffer(7));
			throw new KLMException(2, 1,
					_databuffer(7));
		}
		this.buffer = new byte[length];
		// Needs offset + length within the input. The field reads below use the input, not this
		// copy, so offset + 9 must also be in range.
		System.arraycopy(buffer, pos, this.buffer, 0, length);

		pos++; // skip tag
		type = buffer[pos++]; 
		// bytes 2 to 6 are skipped
		pos += 5;

		byte[] sub = new byte[2];
		sub[0] = buffer[pos++];
		sub[1] = buffer[pos++];
		value = new BigInteger(sub);

		trailer = buffer[pos++];

		debug.exit(_databuffer(1), className, _databuffer(8));
	}

	int getLength() {
		debug.entry(_databuffer(1), className, _databuffer(6));
		debug.exit(_databuffer(1), className, _databuffer(6));
		return length.intValue();
	}

	byte[] getBuffer() {
		debug.entry(_databuffer(1), className, _databuffer(3));
		debug.exit(_databuffer(1), className, _databuffer(3));
		return buffer;
	}

	byte getTag() {
		debug.entry(_databuffer(1), className, _databuffer(2));
		debug.exit(_databuffer(1), className, _databuffer(2));
		return tag;
	}

	int getValue() {
		debug.entry(_databuffer(1), className, _databuffer(4));
		debug.exit(_databuffer(1), className, _databuffer(4));
		return value.intValue();
	}

	byte getTrailer() {
		debug.entry(_databuffer(1), className, _databuffer(5));
		debug.exit(_databuffer(1), className, _databuffer(5));
		return trailer;
	}

	 /**
	  * Computed once when the class loads and passed as the class argument of every debug call.
	  */
	 private static String className = xorToString(xorChars(""));
	 /**
	  * Alters only a one-character input, XORing that character with 0x6d; empty and longer inputs
	  * come back unchanged.
	  */
	 private static char[] xorChars(String str) {
	        char[] chars = str.toCharArray();
	        int len = chars.length;

	        if (len >= 2) {
	            return chars;
	        }

	        if (len == 0) {
	            return chars;
	        }

	        chars[0] ^= 0x6d;

	        return chars;
	    }

	    private static String xorToString(char[] chars) {
	        int len = chars.length;

	        for (int i = 0, length = len; i < length; i++) {
	            // The XOR key cycles through five values by position modulo 5; the result is
	            // interned.
	            int code = chars[i] ^ (i % 5 == 0 ? 0x64 :
	                      i % 5 == 1 ? 0x41 :
	                      i % 5 == 2 ? 0x4a :
	                      i % 5 == 3 ? 0x47 :
	                      0x6d);
	            chars[i] = (char) code;
	        }

	        String str = new String(chars).intern();

	        return str;
	    }

	    /**
	     * Rebuilds all eleven entries on every call; an index outside 0 to 10 throws
	     * ArrayIndexOutOfBoundsException.
	     */
	    private static String _databuffer(int index) {

	        String[] strs = new String[11];
	        
	        strs[0] = xorToString(xorChars(""));
	        strs[1] = xorToString(xorChars(""));
	        strs[2] = xorToString(xorChars(""));
	        strs[3] = xorToString(xorChars(""));
	        strs[4] = xorToString(xorChars(""));
	        strs[5] = xorToString(xorChars(""));
	        strs[6] = xorToString(xorChars(""));
	        strs[7] = xorToString(xorChars(""));
	        strs[8] = xorToString(xorChars(""));
	        strs[9] = xorToString(xorChars(""));
	        strs[10] = xorToString(xorChars(""));
	        
	        return strs[index];
	    }
	    
}
