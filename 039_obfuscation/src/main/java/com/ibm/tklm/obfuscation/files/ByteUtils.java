/*
 * Converts between values, byte arrays and text: big-endian packing of ints and longs,
 * concatenation, a two-characters-per-byte text form built through lookup tables, and Base64
 * through the com.ibm.misc encoder and decoder. The static block fills both lookup tables once,
 * before any method runs. toHexString maps bytes through tables[0], while fromHex searches
 * tables[1], which is also held as alphabet. FileUtils.randomHex renders random bytes through
 * toHex.
 */
package com.ibm.tklm.obfuscation.files;

import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;

import com.ibm.misc.BASE64Decoder;

public class ByteUtils {

	// Static Fields ---------------------------------------------------
	private final static String[] tables;
	/**
	 * Size of the array longToBytes returns; a long fills only the first 8 bytes, so the last 4
	 * are always zero.
	 */
	public final static int fixedLength = 12;
	private static final String alphabet;
	
	static {
		// Decode the string table: each XOR-masked chunk is preceded by its length
		String[] arrayOfString = new String[2];
		int index = 0;
		String str = "";
		int strLength = "".length();
		// Length of the first chunk; after each chunk, the char at the next position gives the
		// following chunk's length, and the loop ends once the position reaches the end of the
		// packed string.
		char chunkLength = '\u0010';
		int pos = -1;
		while (true) {
			pos++;
			char[] arrayOfChar = str.substring(pos, pos + chunkLength).toCharArray();

			for (int k = 0; k < arrayOfChar.length; k++) {
				int mask;
				// Each char is XORed with a mask picked by its index modulo 7, so the seven masks
				// repeat within a chunk and restart at each new chunk.
				switch (k % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 2;
					break;
				}
				arrayOfChar[k] = (char) (arrayOfChar[k] ^ mask);
			}

			String str2 = new String(
					arrayOfChar).intern();
			arrayOfString[index++] = str2;

			if ((pos += chunkLength) < strLength) {
				chunkLength = str.charAt(pos);
				continue;
			}
			break;
		}

		tables = arrayOfString;
		// Same table fromHex searches, kept under a second name.
		alphabet = tables[1];
	}
	
	

	public static byte[] intToBytes(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		
		buffer.putInt(value);
		
		return buffer.array();
	}
	
	/**
	 * For example, value 1 gives seven zero bytes, then 01, then four more zero bytes.
	 */
	public static byte[] longToBytes(long value) {
		ByteBuffer buffer = ByteBuffer.allocate(fixedLength);
		buffer.putLong(value);
		return buffer.array();
	}
	
	/**
	 * Holds all of a, then all of b; 2 and 3 bytes give 5.
	 */
	public static byte[] concatBytes(byte[] a, byte[] b) {
		return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
	}
	
	public static void printBits(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int bitCount=0;
		
		for (byte b : bytes) {			
			for(int i = 0; i < 8; i++) {
				try {	
					int bit = (b & 0x80);
					sb.append((bit == 0) ? '0' : '1');
					b <<= 1;

				} catch(IllegalArgumentException e) {
					throw e;
				}
			} // End Bit Loop
			
			bitCount = bitCount + 8;
			
			sb.append(' ');
			
		} // End Byte Loop		
		
	}
	
	public static int bytesToInt(byte[] bytes) {
		// Reads the first four bytes as big-endian; masking with 0xFF stops sign extension, so
		// {0,0,1,2} gives 258 and four 0xFF bytes give -1. The array needs at least four bytes.
		return ((bytes[3] & 0xFF) | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24);
	}
	
	
	public static String toHex(byte byteArrayToBeConverted[]) {

		return toHexString(byteArrayToBeConverted, 0, byteArrayToBeConverted.length);
	}
	
	 
	public static String toHexString(byte byteArrayToBeConverted[], int offset, int length) {

        int i, j, k;
        int x;

        try {
            if (byteArrayToBeConverted == null) {
                return null;
            }
            String table = tables[0];
            StringBuffer strb = new StringBuffer();
            // Clamps the length to the bytes left after offset, so an overlong length stops at the
            // array end.
            if (length > byteArrayToBeConverted.length - offset) {
                length = byteArrayToBeConverted.length - offset;
            }
            for (i = offset; i < offset + length; ++i) {
                x = (byteArrayToBeConverted[i] & 0xff);
                // Splits each byte into its high and low nibble and indexes tables[0] with each:
                // 0xAB is 171, giving indices 10 and 11, so the output has two chars per byte.
                j = (int) table.charAt(x / 16);
                k = (int) table.charAt(x % 16);
                strb.append((char) j);
                strb.append((char) k);
            }
            return strb.toString();
            
        } catch (IllegalArgumentException e) {
            throw e; 
        }
	}
	
	
	
	public static byte[] fromHex(String byteArrayToBeConverted) {

		int i = 0, j = 0;
		int x;
		byte b[];
		try {
			if (byteArrayToBeConverted == null) {
				return new byte[0];
			}
			// Two chars make one byte, so an odd length can't be split and is rejected; null input
			// gives an empty array instead.
			if (byteArrayToBeConverted.length() % 2 != 0) {
				throw new IllegalArgumentException();
			}
			b = new byte[byteArrayToBeConverted.length() / 2];
			while (i < byteArrayToBeConverted.length()) {
				// A char's position in tables[1] is its nibble value; the first char is shifted
				// into the high four bits, the second ORed into the low four, and the result is
				// cut to a byte.
				x = tables[1].indexOf(byteArrayToBeConverted.charAt(i));
				x <<= 4; // high nibble
				x |= tables[1].indexOf(byteArrayToBeConverted.charAt(i + 1));
				b[j] = new Integer(x).byteValue();
				i += 2;
				j++;
			}
			return b;
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}
	
	public static final String encodeBase64(byte[] bytes) {
        BASE64Encoder encoder = new BASE64Encoder();
        
        return encoder.encode(bytes);
	}
	
	 public static final byte[] decodeBase64(String str) throws IOException {
	        BASE64Decoder decoder = new BASE64Decoder();
	        return decoder.decodeBuffer(str);
	 	}

}
