package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

/**
 * Data record of type 4 whose secondary value must be zero.
 */
public class KeyBlobHeader extends DataRecord {
    private static final String [] encodedStrings = { "", "", "", "", "" };
    public static final short PROTOCOL_MAJOR = 14;

    public static final short PROTOCOL_MINOR = 21;

    protected static final byte[] headerPadding = EkmSettings.hexStringToBytes("");

    public static final byte HEADER_FLAG = 0x02;


    /**
     * Constructs instance.
     */
    public KeyBlobHeader() {
        type = 4;
    }

    /**
     * Constructs instance.
     * 
     * @param bytes
     *            Bytes from which to construct instance.
     * @throws Exception
     *             if deserialization fails.
     */
    public KeyBlobHeader(final byte[] bytes) throws Exception {
        super(bytes);

        // Perform additional validation.
        debug.trace(encodedStrings[3], encodedStrings[2], encodedStrings[1], EkmSettings.toHexString(bytes));
        final String stage = encodedStrings[1];
        if (type != 4) {
            String message = encodedStrings[0];
            throw new EkmException(message, encodedStrings[1], stage, (byte) 127);
        }
        if (secondary != 0) {
            String message = encodedStrings[4] + secondary;
            throw new EkmException(message, encodedStrings[1], stage, (byte) 127);
        }
    }

    public short getUnsignedLength() {
        return (short) ((value) & 0xFFFF);
    }
}
