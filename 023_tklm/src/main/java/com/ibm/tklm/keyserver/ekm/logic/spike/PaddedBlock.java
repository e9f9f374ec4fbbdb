/*
 * Extends BlockHeader to produce a 20-byte array. The superclass constructor has already built the
 * 16-byte header, and buildPadded copies it and appends four zero bytes. getHeaderSize is
 * overridden to report that padded size instead of the header size.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class PaddedBlock extends BlockHeader{
	byte[] paddedBytes;
	byte format;
	byte algorithm;
	byte mode;
	byte padding;
	byte[] prefixBytes = new byte[2];
	BigInteger keyLength;
	
	BigInteger paddedSize;
	BigInteger declaredSize;
	
    /**
     * This class keeps its own logger and tag because the superclass's logger and logTag are
     * private and not visible here.
     */
    private KMSDebug logger2 = KMSDebug.getInstance();

    private static String logTag2 = decodeString(toXorChars(""));
    
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")) };
	
	/**
	 * The implicit super() call runs first, so the header already exists when buildPadded reads
	 * it.
	 */
	PaddedBlock() throws KLMException {
        logger2.entry(strings[1], logTag2, strings[0]);

        buildPadded();

        logger2.exit(strings[1], logTag2, strings[0]);
	}
	
	void buildPadded() throws KLMException {
        logger2.entry(strings[1], logTag2, strings[2]);
	byte[] header = null;
		try {
			// A failure here is logged, then rethrown wrapped in KLMException.
			header = super.getHeader();
		} catch (Exception e) {
            logger2.trace(strings[1], logTag2, strings[2], e);
			throw new KLMException(e);
		}
		
		// With the 16-byte header, size is 16 + 4 = 20.
		int size = header.length + 4; // header followed by 4 zero bytes
		paddedSize = new BigInteger(""+size);
		paddedBytes = new byte[paddedSize.intValue()];
	    
		int offset = 0;
		System.arraycopy(header, 0, paddedBytes, offset, header.length);
	    offset+=header.length;
	    
	    int x = 0;
	    // Sets the four bytes after the header to zero, leaving offset at 20, the end of
	    // paddedBytes.
	    for (; x < 4;) {
	    	paddedBytes[offset++] = 0x00;
	    	x++;
	    }
	    
        logger2.exit(strings[1], logTag2, strings[2]);
	}
	
	/**
	 * Returns the padded size, 20, where BlockHeader returns 16. paddedSize is set only by
	 * buildPadded, which the constructor calls.
	 */
	@Override
	int getHeaderSize() {
		return paddedSize.intValue();
	}
	
	byte[] getPaddedBytes() {
		return paddedBytes;
	}
	
	public byte getFormat() {
		return format;
	}
	
	public byte getAlgorithm() {
		return algorithm;
	}
	
	public byte getMode() {
		return mode;
	}	
	
	public BigInteger getKeyLength() {
		return keyLength;
	}

    // first step of decoding an obfuscated string literal
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
