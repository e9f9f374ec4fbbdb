/*
 * Converts ints and longs to and from big-endian byte arrays, joins and zero-fills arrays, and
 * turns bytes into hex strings of two characters per byte and back. Base64 goes through the
 * com.ibm.misc codec classes. The hex alphabets come from the tables array, which the static block
 * fills through unpack, and unpack calls mask for every character. toHex delegates to toHexRange,
 * and fromHex maps each character back to its position in tables[0].
 */
package com.ibm.tklm.obfuscation.util;

import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.ibm.misc.BASE64Decoder;

/**
 * Utilities for the encoding and decoding for byte arrays to hexidecimal Strings or Base64 Strings
 */
public class ByteCodec {
	/**
	 * The static block fills this array; toHexRange reads index 1 and fromHex reads index 0.
	 */
	private static final String[] tables = new String[2];

	static {
		unpack("", '\u0010', tables, 0);
	}

	/**
	 * Static initializers run in source order, so this field reads tables[0] only after the static
	 * block above has run; declared earlier it would be null.
	 */
	private static final String table = tables[0];
	public static final int defaultSize = 12;

	// Splits a packed string into length-prefixed segments and unmasks each one
	private static int unpack(String packed, int length, String[] out, int index) {
		// The first segment uses the length passed in, and each later segment's length is the char
		// just before it. The return value is the next free slot, so a second call can continue
		// filling.
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask position restarts at 0 for each segment and repeats every 7 characters.
				chars[i] = (char) (chars[i] ^ mask(i));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// Position-dependent XOR mask for the packed strings
	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 115;
		case 1:
			return 68;
		case 2:
			return 64;
		case 3:
			return 23;
		case 4:
			return 38;
		case 5:
			return 94;
		default:
			return 76;
		}
	}
	
	public static byte[] intToBytes(int value) {
		ByteBuffer b = ByteBuffer.allocate(Integer.BYTES);
		b.putInt(value);
		return b.array();
	}
	
	public static byte[] longToBytes(long value) {
		// The long fills the first eight bytes; any further bytes of the defaultSize buffer stay
		// zero.
		ByteBuffer b = ByteBuffer.allocate(defaultSize);
		b.putLong(value);
		return b.array();
	}
	
	public static byte[] concatBytes(byte[] a, byte[] b) {
		ByteBuffer buffer = ByteBuffer.allocate(a.length + b.length);
		buffer.put(a).put(b);
		return buffer.array();
	}
	
	public static void printBits(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
        for (int aByte : bytes) {
            try {
                for (int i = 0; i < 8; i++) {
                    sb.append( (aByte & 128)==0 ? 0 : 1);
                    aByte <<= 1;
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
            count+=8;
            sb.append(' ');
        }
	}
	
	public static int bytesToInt(byte[] b) {
		// {0x01,0x02,0x03,0x04} gives 0x01020304; the 0xff masks stop negative bytes from
		// sign-extending into higher bits.
		return ((b[3] & 0xff) | (b[2] & 0xff) << 8 
				| (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24);
	}
	
	public static String toHex (byte buf []) {
		return toHexRange(buf, 0, buf.length);
	}
	
	public static String toHexRange (byte buf [], int offset, int length) {
	    try {
            if (buf == null) return null;
        } catch (IllegalArgumentException e) {
            throw e;
        }
        String hex = tables[1];
		StringBuffer sb = new StringBuffer();
	    // Clamps length so the loop stops at the end of buf.
	    if (length > (buf.length - offset))
	    	length = buf.length - offset;
		for (int i=offset; i < offset + length; i++) {
			int bcode = buf[i]&0xFF;
			// High nibble, then low nibble: 0xAB is 171, so indexes 10 and 11.
			char q = hex.charAt(bcode/16);
			char r = hex.charAt(bcode%16);
			sb.append(q);
			sb.append(r);
		}
		return sb.toString();
	}

	public static byte[] fromHex (String hexStr) {
        try {
		    // A null input yields an empty array, while toHexRange returns null for null. An odd
		    // length throws before anything is allocated.
		    if (hexStr == null) return new byte[0];
		    if (hexStr.length()%2 != 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e1) {
            try {
                throw e1;
            } catch (IllegalArgumentException e) {
                throw e;
            }
        }
	    byte b[] = new byte[hexStr.length()/2];
		int j = 0;
		for (int i=0; i<hexStr.length(); i+=2) {
			int first =  tables[0].indexOf(hexStr.charAt(i));
			first = first << 4;
			int second = tables[0].indexOf(hexStr.charAt(i+1));
			int value = first | second;
			b[j] = (new Integer(value)).byteValue();
			j++;
		}
		return b;
	}

	// overwrites the bytes with zeros
	public static void wipe(byte[] bytes) {
		Arrays.fill(bytes, (byte) 0);
	}

	public static final String toBase64(byte [] data) {
	    BASE64Encoder b = new BASE64Encoder();
	    return b.encode(data);
	}	

	public static final byte [] fromBase64 (String Value) throws IOException {
	    BASE64Decoder b = new BASE64Decoder();
	    return b.decodeBuffer(Value);
	}
}
