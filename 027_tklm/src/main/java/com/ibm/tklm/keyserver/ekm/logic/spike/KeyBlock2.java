package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/**
 * This class defines the fields associated with a key block
 */

public class KeyBlock2 {

    private KMSDebug debugLog = KMSDebug.getInstance();
    private static String className;

    BigInteger length;
    byte[] nonce = new byte[8];
    byte[] iv = new byte[12];
    byte[] counter = new byte[4];
    byte flag1;
    byte flag2;
    byte flag3;
    byte flag4;
    byte flag5;
    byte flag6;
    byte[] data;

	/**
	 * Construct the key block from a buffer.
	 * 
	 * @param buffer
	 *            Record data
	 * @param offset
	 *            Current record offset
	 * @throws KLMException
	 *             Throws when record data is not valid.
	 */
    public KeyBlock2(byte[] buffer, int offset) throws KLMException {
        debugLog.entry(strings[0], className, strings[2]);

        // Check the tag bytes of the record
		if (offset < 0 || buffer.length - offset < 4
				|| buffer[offset] != 2
				|| buffer[offset + 1] != 0) {
			debugLog.trace(strings[0], className, strings[3], strings[6]);
			throw new KLMException(2, 1, strings[5],
					new Object[] { strings[4] });
		}

		// Determine the length of the record
		byte[] lengthArray = new byte[2];
		lengthArray[0] =
				buffer[offset + 2];
		lengthArray[1] =
				buffer[offset + 3];
		this.length = new BigInteger(lengthArray);
		this.length = this.length.add(new BigInteger(""));

		// The record must hold its own fields and lie within the buffer
		if (this.length.compareTo(BigInteger.valueOf(34)) < 0
				|| this.length.compareTo(BigInteger.valueOf(buffer.length - offset)) > 0) {
			debugLog.trace(strings[0], className, strings[3], strings[6]);
			throw new KLMException(2, 1, strings[5],
					new Object[] { strings[4] });
		}

		// Copy the record data
		data = new byte[length.intValue()];
		System.arraycopy(buffer, offset, data, 0, length.intValue());

        // Parse the individual record fields
		parseFields(buffer, offset);

        debugLog.exit(strings[0], className, strings[2]);

    }

    /**
     * @param existingKeyBlock
     * @param flag6Value
     * @param incrementCounter
     * @throws KLMException 
     */
	public KeyBlock2(KeyBlock2 existingKeyBlock, byte flag6Value,
			boolean incrementCounter) throws KLMException {
        debugLog.entry(strings[0], className, strings[3]);

        // Set up the length for the new key block
        length = existingKeyBlock.getLengthValue();

        // copy the data of the existing key block
        data = new byte[existingKeyBlock.getLength()];
        System.arraycopy(existingKeyBlock.getData(), 0, data, 0, existingKeyBlock.getLength());

		// if we need to increment counter, we do so
		if (incrementCounter) {
			// the counter is read as a 4-byte integer and written back incremented
			byte[] currentCounter = new byte[4];
			System.arraycopy(data, 24, currentCounter, 0, currentCounter.length);

			BigInteger bint = new BigInteger(currentCounter);
			bint = bint.add(BigInteger.ONE);
			byte[] newCounter = EkmSettings.intToFixedBytes(bint.intValue(), 4);
			System.arraycopy(newCounter, 0, data, 24, 4);
		}

		// Overwrite the byte at offset 28
		data[28] = flag6Value;
         
        parseFields(data, 0);

        debugLog.exit(strings[0], className, strings[3]);

    }

	/**
	 * Parse the individual record fields
	 * 
	 * @param buffer
	 * @param offset
	 */
    public void parseFields(byte[] buffer, int offset) {
        debugLog.entry(strings[0], className, strings[8]);

		// Fields start 4 bytes past the offset
		int offsetCounter = offset + 4;

		// nonce is next - 8 bytes
		System.arraycopy(buffer, offsetCounter, nonce, 0, 8);
		offsetCounter += 8;

		// Next set of fields is the IV
		System.arraycopy(buffer, offsetCounter, iv, 0, 12);
		offsetCounter += 12;

		// then the counter
		System.arraycopy(buffer, offsetCounter, counter, 0, 4);
		offsetCounter += 4;

		// and flag 1
		flag1 = buffer[offsetCounter];
		offsetCounter++;

		// and flag 2
		flag2 = buffer[offsetCounter];
		offsetCounter++;

		// and flag 3
		flag3 = buffer[offsetCounter];
		offsetCounter++;

		// and flag 4
		flag4 = buffer[offsetCounter];
		offsetCounter++;

		// and flag 5
		flag5 = buffer[offsetCounter];
		offsetCounter++;

		// and flag 6
		flag6 = buffer[offsetCounter];

        debugLog.exit(strings[0], className, strings[8]);
    }

    /**
     * getLength
     * 
     * @return length of this Block
     */
    public int getLength() {
        return length.intValue();
    }

	/**
	 * getLengthValue
	 * 
	 * @return length of this Block
	 */
    public BigInteger getLengthValue() {
        return length;
    }

    /**
     * Return a byte array of the nonce
     */
    public byte[] getNonce() {
        return nonce;
    }

    /**
     * Return a byte array of the IV
     */
    public byte[] getIv() {
        debugLog.entry(strings[0], className, strings[1]);

        debugLog.exit(strings[0], className, strings[1]);

        return iv;
    }

    /**
     * Return a byte array of the counter
     */
    public byte[] getCounter() {
        debugLog.entry(strings[0], className, strings[7]);

        debugLog.exit(strings[0], className, strings[7]);

        return counter;
    }

    /**
     * Return flag1
     */
    public byte getFlag1() {
        return flag1;
    }

    /**
     * Return flag2
     */
    public byte getFlag2() {
        return flag2;
    }

    /**
     * Return flag3
     */
    public byte getFlag3() {
        return flag3;
    }

    /**
     * Return flag4
     */
    public byte getFlag4() {
        return flag4;
    }

    /**
     * Get raw data of complete KeyBlock2
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Return flag5
     */
    public byte getFlag5() {
        return flag5;
    }

    /**
     * Return flag6
     */
    public byte getFlag6() {
        return flag6;
    }    
    
    private static final String[] strings = new String[] {
    	/* 0 */ decodeString(xorChars("")),
    	/* 1 */ decodeString(xorChars("")),
    	/* 2 */ decodeString(xorChars("")),
    	/* 3 */ decodeString(xorChars("")),
    	/* 4 */ decodeString(xorChars("")),
    	/* 5 */ decodeString(xorChars("")),
    	/* 6 */ decodeString(xorChars("")),
    	/* 7 */ decodeString(xorChars("")),
    	/* 8 */ decodeString(xorChars("")),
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
		chars[0] ^= 17;
		return chars;
	}

	// XOR each character with a rotating five-value key
	private static String decodeString(final char[] input) {
		int index = 0;
		do {
			final int key;
			switch (index % 5) {
			case 0:
				key = 105;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 17;
				break;
			}
			input[index] ^= key;
			index++;
		} while (index < input.length);
		return new String(input).intern();
	}
}
