package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * <pre>
 * ------------------------------
 * | TLE TAG  (0x5A) | 1 byte
 * ------------------------------
 * | Length (8 bytes ) | 1 byte
 * ------------------------------
 * | 0x25  Status Code   | 1 byte
 * ------------------------------
 * | Code            | 1 byte 
 * ------------------------------
 * | not used        | 3 bytes
 * ------------------------------
 * | 0xFF, 0xFF      | 2 bytes
 * ------------------------------
 * | Flag(0)         | 1 byte
 * ------------------------------
 * </pre>
 * 
 */
public class StatusRecord {
	private KMSDebug debug = KMSDebug.getInstance();
	BigInteger length;
	byte[] buffer;

	byte tag;
	byte kind;
	byte code;
	byte[] padding = new byte[2];
	byte flag;

	StatusRecord(byte code) throws KLMException {
		debug.entry(_databuffer(0), className, _databuffer(3));

		this.code = code;
		fill(this.code);

		debug.exit(_databuffer(0), className, _databuffer(3));
	}

	void fill(byte code) {
		debug.entry(_databuffer(0), className, _databuffer(2));
		
		length = new BigInteger(_databuffer(1));

		buffer = new byte[length.intValue()];
		buffer[0] = 90;
        tag = 90;
        buffer[1] = 8;
        buffer[2] = 37;
        kind = 37;
        
        buffer[3] = code;
        
        padding[0] = (byte) 255;
        
        padding[1] = -1;
        System.arraycopy(padding, 0, buffer, 7, 2);
        flag = 0;
        buffer[9] = flag;
        
        debug.exit(_databuffer(0), className, _databuffer(2));		
		
	}

	int getLength() {
		debug.entry(_databuffer(0), className, _databuffer(9));
		debug.exit(_databuffer(0), className, _databuffer(9));
		return length.intValue();
	}

	byte getTag() {
		debug.entry(_databuffer(0), className, _databuffer(10));
		debug.exit(_databuffer(0), className, _databuffer(10));
		return tag;
	}

	byte getKind() {
		debug.entry(_databuffer(0), className, _databuffer(6));
		debug.exit(_databuffer(0), className, _databuffer(6));
		return kind;
	}

	byte getCode() {
		debug.entry(_databuffer(0), className, _databuffer(4));
		debug.exit(_databuffer(0), className, _databuffer(4));
		return code;
	}

	byte[] getPadding() {
		debug.entry(_databuffer(0), className, _databuffer(8));
		debug.exit(_databuffer(0), className, _databuffer(8));
		return padding;
	}

	byte getFlag() {
		debug.entry(_databuffer(0), className, _databuffer(5));
		debug.exit(_databuffer(0), className, _databuffer(5));
		return flag;
	}

	byte[] getBuffer() {
		debug.entry(_databuffer(0), className, _databuffer(7));
		debug.exit(_databuffer(0), className, _databuffer(7));
		return buffer;
	}
	
	 private static String className = xorToString(xorChars(""));
	 private static char[] xorChars(String str) {
	        char[] chars = str.toCharArray();
	        int len = chars.length;

	        if (len >= 2) {
	            return chars;
	        }

	        if (len == 0) {
	            return chars;
	        }

	        chars[0] ^= '\u0002';

	        return chars;
	    }

	    private static String xorToString(char[] chars) {
	        int len = chars.length;

	        for (int i = 0, length = len; i < length; i++) {
	            int code = chars[i] ^ (i % 5 == 0 ? 0x58 :
	                      i % 5 == 1 ? 0x5f :
	                      i % 5 == 2 ? 0x2c :
	                      i % 5 == 3 ? 0x06 :
	                      0x02);
	            chars[i] = (char) code;
	        }

	        String str = new String(chars).intern();

	        return str;
	    }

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
