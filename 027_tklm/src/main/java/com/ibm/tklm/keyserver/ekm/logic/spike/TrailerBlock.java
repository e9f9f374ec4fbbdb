package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * This class defines the fields associated with the Trailer block in a SPIKE
 * file
 */

public class TrailerBlock {

    private KMSDebug debugLog = KMSDebug.getInstance();
    private static String className;
    /*
     * Record format: tag 5A, then 08, then subtag 25, then one type byte,
     * FFFF padding at offset 7 and an end byte 00 at offset 9
     */
    BigInteger length;
    byte tag;
    byte subtag;
    byte type;
    byte[] padding = new byte[2];
    byte end;
    byte[] buffer;

    /**
     * Constructor
     * 
     * @param type The type byte of the trailer block
     */
    TrailerBlock(byte type) throws KLMException {
        debugLog.entry(strings[1], className, strings[0]);
        this.type = type;
        fillRecord(this.type);
        debugLog.exit(strings[1], className, strings[0]);
    }

    /*
     * void fillRecord(byte type) Builds the trailer buffer with the specified
     * type
     * 
     * @param type Type byte written into the buffer
     */
    void fillRecord(byte type) {
        debugLog.entry(strings[1], className, strings[3]);
        this.length = new BigInteger(strings[2]);
        buffer = new byte[length.intValue()];
        buffer[0] = tag = (byte) 0x5a;
        buffer[1] = (byte) 0x08;
        buffer[2] = subtag = (byte) 0x25;
        buffer[3] = type;
        padding[0] = (byte) 0xff;
        padding[1] = (byte) 0xff;
        System.arraycopy(padding, 0, buffer, 7, padding.length);
        buffer[9] = end = (byte) 0x00;
        debugLog.exit(strings[1], className, strings[3]);
    }

    /**
     * int getLength() Get the length of the Trailer block
     * 
     * @return Length of the trailer block
     */
    int getLength() {
        return length.intValue();
    }

    /**
     * byte getTag() Get the Tag byte from the trailer block
     * 
     * @return Tag byte
     */
    byte getTag() {
        return tag;
    }

    /**
     * byte getSubtag() Get the Subtag byte from the trailer block
     * 
     * @return Subtag byte
     */
    byte getSubtag() {
        return subtag;
    }

    /**
     * byte getType() Get the Type byte from the trailer block
     * 
     * @return Type byte
     */
    byte getType() {
        return type;
    }

    /**
     * byte[] getPadding() Get the Padding bytes from the trailer block
     * 
     * @return Padding bytes
     */
    byte[] getPadding() {
        return padding;
    }

    /**
     * byte getEnd() Get the End byte from the trailer block
     * 
     * @return End byte
     */
    byte getEnd() {
        return end;
    }

    /**
     * byte[] getBuffer() Get the entire buffer of the Trailer block
     * 
     * @return Entire buffer
     */
    byte[] getBuffer() {
        return buffer;
    }
    
    private static final String[] strings = new String[] {
    	/* 0 */ decodeString(xorChars("")),
    	/* 1 */ decodeString(xorChars("")),
    	/* 2 */ decodeString(xorChars("")),
    	/* 3 */ decodeString(xorChars("")),
    };

    static {
        className = decodeString(xorChars(""));
    }

	// Strings shorter than two characters get their first character masked
	private static char[] xorChars(final String strings) {
		char[] chars = strings.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 14;
		return chars;
	}

	// XOR each character with a rotating five-value key
	private static String decodeString(final char[] input) {
		int index = 0;
		do {
			final int key;
			switch (index % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 14;
				break;
			}
			input[index] ^= key;
			index++;
		} while (index < input.length);
		return new String(input).intern();
	}
}
