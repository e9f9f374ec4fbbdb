/*
 * Holds one data block that begins with the byte 0x55. The block is either read from a larger
 * buffer by parse or built fresh from a two-byte length value. Both paths use the same layout:
 * magic at offset 0, version at 1, four bytes left alone at 2-5, length at 6-7 and flags at 8. The
 * strings table supplies only the logging arguments and the exception text.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class DataBlock {
	byte magic;
	BigInteger length;
	byte flags;
	byte[] data;
	byte version;

	BigInteger totalSize;
	
    private KMSDebug logger = KMSDebug.getInstance();

    private static String logTag = decodeString(toXorChars(""));

    
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")) };



    /**
     * Here x is the total block size, and parse copies all x bytes starting at offset.
     */
    DataBlock(byte[] data, int offset, int x) throws KLMException {
        logger.entry(strings[7], logTag, strings[11]);
        logger.trace(strings[7], logTag, strings[11],
            strings[4] + String.valueOf(offset) + strings[10] + String.valueOf(x));
        parse(data, offset, x);
        logger.exit(strings[7], logTag, strings[11]);
    }

    /**
     * Builds a block whose length field is x and whose array size is the number parsed from
     * strings[9].
     */
    DataBlock(int x) throws KLMException {
        logger.entry(strings[7], logTag, strings[8]);

        length = new BigInteger(""+x);
    	magic = (byte) 0x55;
    	version = (byte) 0x10;
    	flags = 0x00;
    	
        totalSize = new BigInteger(strings[9]);
    	data = new byte[totalSize.intValue()];
    	
    	// roll the data and stuff it in
    	int offset = 0;
    	data[offset++] = magic;
    	data[offset++] = version;
    	// Offsets 2-5 are left zero, matching the four bytes that parse skips.
    	offset += 4;
    	// The length goes in as two bytes from EkmSettings.intToFixedBytes, at the same offset
    	// parse reads it from.
    	System.arraycopy(EkmSettings.intToFixedBytes(x,2), 0, data, offset, 2);
    	offset+=2;
    	data[offset++] = flags;
    	
        logger.exit(strings[7], logTag, strings[8]);
	}

    void parse(byte[] data, int offset, int x) throws KLMException {
        logger.entry(strings[7], logTag, strings[2]);

        // magic is stored before the check, so when the check fails the field already holds the
        // bad byte, and the exception ends construction.
        this.magic = data[offset];
        totalSize = new BigInteger("" + x);
        logger.trace(strings[7], logTag, strings[2], strings[0] + totalSize);

        int preOffset = offset;

        if (data[offset] != 0x55) {
            logger.exit(strings[7], logTag, strings[2], strings[6]);
            throw new KLMException(2, 1, strings[5], new Object[] { strings[3] });
        }

        this.data = new byte[x];
        // this.data keeps the full block, header bytes included, from offset up to offset + x.
        System.arraycopy(data, offset, this.data, 0, x);

        offset++;
        this.version = data[offset];
        offset++;

        offset += 4;

        byte[] l = new byte[2];
        l[0] = data[offset];
        offset ++;
        l[1] = data[offset];
		offset ++;
        // BigInteger reads the two bytes as a signed big-endian value: 0x01 0x00 gives 256, while
        // 0xFF 0xFF gives -1, which getLength then returns as -1.
        this.length = new BigInteger(l);
        this.flags = data[offset++];

        // The trace reports the start offset and the offset just past the nine header bytes, that
        // is preOffset + 9.
        logger.trace(strings[7], logTag, strings[2], strings[4] + preOffset + strings[1] + offset);

        logger.exit(strings[7], logTag, strings[2]);
    }

	/**
	 * Returns x from parse, or the strings[9] number when the block was built by the other
	 * constructor.
	 */
	int getTotalSize() {
		return totalSize.intValue();
	}

	byte[] getData() {
		return data;
	}
	byte getMagic() {
		return magic;
	}

	int getLength() {
		return length.intValue();
	}

	byte getFlags() {
		return flags;
	}

    // first step of decoding an obfuscated string literal
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
