package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * This class defines the fields associated with the various record headers in a
 * SPIKE type file
 */

public class RecordHeader {

    private KMSDebug debugLog = KMSDebug.getInstance();
    private static String className;
    
    BigInteger recordLength;
    byte recordType;
    byte[] rawData;
    byte[] serialNumber = new byte[8];
    byte[] flags = new byte[2];

    /*
     * Constructor - checks the record tag, copies the complete record and
     * parses its fields
     * 
     * @param zData The raw data to be parsed
     * @param offset Offset of the record within zData
     */
    public RecordHeader(byte[] zData, int offset) throws KLMException {
        debugLog.entry(strings[0], className, strings[5]);
        if (offset >= 0 && zData.length - offset >= 4
                && zData[offset] == 0x30
                && zData[offset + 1] == 0x10) {

            byte[] length = new byte[2];
            length[0] = zData[offset + 2];
            length[1] = zData[offset + 3];
            this.recordLength = new BigInteger(length);
            this.recordLength = this.recordLength.add(new BigInteger("") );
            int available = zData.length - offset;
            if (this.recordLength.signum() < 0
                    || this.recordLength.compareTo(BigInteger.valueOf(available)) > 0
                    || available < 20) {
                debugLog.trace(strings[0], className, strings[5], strings[4]);
                throw new KLMException(2, 1, strings[3], new Object[] { strings[2] });
            }
            rawData = new byte[recordLength.intValue()];
            System.arraycopy(zData, offset, rawData, 0, this.recordLength.intValue());
            parseFields(zData, offset + 4);
            debugLog.exit(strings[0], className, strings[5]);
        } else {
            debugLog.trace(strings[0], className, strings[5], strings[4]);
            throw new KLMException(2, 1, strings[3], new Object[] { strings[2] });
        }
    }

    /*
     * private void parseFields() This logic parses out the the various fields
     * within the record
     */

    private void parseFields(byte[] zData, int offset) throws KLMException {
        debugLog.entry(strings[0], className, strings[1]);

        int position = offset;

        System.arraycopy(zData, position, serialNumber, 0, 8);
        position += serialNumber.length;

        // Skip the next 32 bits
        position += 4;

        System.arraycopy(zData, position, flags, 0, 2);
        position += 2;

        // Skip one byte
        position++;

        // Read 8-bit for record type
        recordType = zData[position];

        debugLog.exit(strings[0], className, strings[1]);
    }

    /**
     * getRawData
     * 
     * @return bytes of complete record
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * getRecordType
     * 
     * @return Record type
     */
    public byte getRecordType() {
        return recordType;
    }

    /**
     * getRecordLength
     * 
     * @return length of the record
     */
    public int getRecordLength() {
        return recordLength.intValue();
    }    
    
    private static final String[] strings = new String[] {
    	/* 0 */ decodeString(xorChars("")),
    	/* 1 */ decodeString(xorChars("")),
    	/* 2 */ decodeString(xorChars("")),
    	/* 3 */ decodeString(xorChars("")),
    	/* 4 */ decodeString(xorChars("")),
    	/* 5 */ decodeString(xorChars("")),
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
		chars[0] ^= 27;
		return chars;
	}

	// XOR each character with a rotating five-value key
	private static String decodeString(final char[] input) {
		int index = 0;
		do {
			final int key;
			switch (index % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 32;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 27;
				break;
			}
			input[index] ^= key;
			index++;
		} while (index < input.length);
		return new String(input).intern();
	}


}
