/*
 * Reads and writes the fixed header of a key record, twelve bytes in order: a marker byte, flags,
 * a short length, a sub-version, a reserved zero, a four-byte data length and two more reserved
 * zeros. On output, four zero padding bytes may follow to reach the sixteen-byte header length.
 * The parsing constructor checks that sixteen bytes remain after the offset and skips to it. It
 * then reads the fields in wire order, rejecting a wrong marker or a nonzero reserved byte with a
 * ProtocolException. toBytes writes the same order, and dump prints each field at its byte offset.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyHeader extends BaseRecord {

    private static final int HEADER_LENGTH = 16;
    private static final byte MAGIC_NUMBER = (byte)0xb5;
    private static final byte RESERVED = (byte)0x0;
    protected static final byte VERSION = 1;
    protected static final byte FLAGS = 0;
    /**
     * Set by the parsing constructor or setDataLength; it is never checked against the buffer
     * size.
     */
    protected int dataLength;
    /**
     * A null value makes getRecordLength report just the header length.
     */
    protected EkmHeader attributes;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[24];
        // The second run fills the table from the index where the first run stopped.
        int count = decodeStrings("", 8, 5, strings, 0);
        decodeStrings("", 15, 32, strings, count);
        STRINGS = strings;
    }

    private static final String CLASS_NAME = KeyHeader.class.getName();
    protected static final byte[] PADDING = {0, 0, 0, 0};
    /**
     * When false, toBytes emits only the twelve field bytes, fewer than getHeaderLength reports.
     */
    protected boolean includePadding = true;
    protected PropertyResource messages;

    public KeyHeader() {
        messages = new PropertyResource(STRINGS[16]);
        magic = MAGIC_NUMBER;
        subVersion = 0;
    }

    public KeyHeader(boolean includePadding) {
        messages = new PropertyResource(STRINGS[19]);
        magic = MAGIC_NUMBER;
        subVersion = 0;
        this.includePadding = includePadding;
    }

    public KeyHeader(byte[] buffer) throws Exception {
        this(buffer, 0);
    }

    public KeyHeader(byte[] buffer, long offset) throws Exception {
        messages = new PropertyResource(STRINGS[19]);
        final String methodName = STRINGS[18];
        try {
            // All sixteen bytes, padding included, must remain even though only twelve are read.
            // An offset past the end also fails here because the difference goes negative.
            if ((buffer.length - offset) < HEADER_LENGTH) {
                throw new ProtocolException(messages.getFormattedString(STRINGS[15], new Object[] { Long.valueOf((buffer.length - offset)) }), CLASS_NAME, methodName, (byte) 120);
            }
        } catch (Exception e) {
            // wrapException returns its argument unchanged, so each catch rethrows the same
            // exception.
            throw wrapException(e);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(bais);
        long actual = 0L;
        try {
            actual = dis.skip(offset);
            // skip may move fewer bytes than requested, and a short skip is reported with code 80.
            if (actual < offset) {
                throw new ProtocolException(STRINGS[6], CLASS_NAME, methodName, (byte) 80);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            magic = dis.readByte();
            if (magic != MAGIC_NUMBER) {
                // The byte is signed, so a wire value of 0xB6 appears in the message as -74.
                Object[] parms = { STRINGS[14], STRINGS[4] + magic };
                throw new ProtocolException(messages.getFormattedString(STRINGS[13], parms), CLASS_NAME, methodName, (byte) 121);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        // Flags, length and sub-version are taken as read, big-endian, with no range checks.
        flags = dis.readByte();
        length = dis.readShort();
        subVersion = dis.readByte();
        byte reserved = dis.readByte();
        try {
            // Reserved bytes at offsets 5, 10 and 11 must all be zero, and each failure uses code
            // 121.
            if (reserved != RESERVED) {
                Object[] parms = { STRINGS[14], STRINGS[22] + reserved };
                throw new ProtocolException(messages.getFormattedString(STRINGS[7], parms), CLASS_NAME, methodName, (byte) 121);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        dataLength = dis.readInt();
        reserved = dis.readByte();
        try {
            if (reserved != RESERVED) {
                Object[] parms = { STRINGS[14], STRINGS[17] + reserved };
                throw new ProtocolException(messages.getFormattedString(STRINGS[7], parms), CLASS_NAME, methodName, (byte) 121);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        reserved = dis.readByte();
        try {
            if (RESERVED != reserved) {
                Object[] parms = { STRINGS[14], STRINGS[2] };
                throw new ProtocolException(messages.getFormattedString(STRINGS[7], parms), CLASS_NAME, methodName, (byte) 121);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDataLength() {
        return dataLength;
    }

    public EkmHeader getAttributes() {
        return attributes;
    }

    @Override
    public byte[] toBytes() throws Exception {
        debugLog.entry(STRINGS[12], CLASS_NAME, STRINGS[20]);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(magic);
            dos.writeByte(flags);
            // The inherited length value is written as is; nothing here recomputes it.
            dos.writeShort(length);
            dos.writeByte(subVersion);
            dos.writeByte(RESERVED);
            // DataOutputStream writes big-endian, so a dataLength of 300 becomes 00 00 01 2C at
            // offsets 6 to 9.
            dos.writeInt(dataLength);
            dos.writeByte(RESERVED);
            dos.writeByte(RESERVED);
            if (includePadding) dos.write(PADDING, 0, PADDING.length);
        } catch (Exception e) {
            throw wrapException(e);
        }
        byte[] b = baos.toByteArray();
        try {
            // The finished bytes are traced only when that debug channel is on.
            if (debugLog.isOn(STRINGS[9])) debugLog.trace(STRINGS[9], CLASS_NAME, STRINGS[3], b);
        } catch (Exception e) {
            throw wrapException(e);
        }
        debugLog.exit(STRINGS[9], CLASS_NAME, STRINGS[3]);
        return b;
    }

    @Override
    public int getHeaderLength() {
        return HEADER_LENGTH;
    }

    @Override
    public int getRecordLength() {
        if (attributes == null) return HEADER_LENGTH;
        // For example, attributes reporting 3 keys give 16 plus 3, or 19.
        return HEADER_LENGTH + attributes.getKeyCount();
    }

    @Override
    public void dump() {
        printTitle(CLASS_NAME);
        printByteLine(0, STRINGS[21], magic);
        printByteLine(1, STRINGS[5], flags);
        printShortLine(2, STRINGS[23], length);
        printByteLine(4, STRINGS[8], subVersion);
        // Offsets follow the write order in toBytes, and padding bytes 12 to 15 are not shown.
        printByteLine(5, STRINGS[11], RESERVED);
        printIntLine(6, STRINGS[10], dataLength);
        printByteLine(10, STRINGS[0], RESERVED);
        printByteLine(11, STRINGS[1], RESERVED);
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    // Rebuilds strings stored as length-prefixed runs of XOR-masked characters.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int index) {
        // Character i of each run is XORed with key XOR mask[i % 7], so the mask cycles every
        // seven characters and restarts with each run.
        int[] mask = {51, 61, 12, 77, 6, 95, 68};
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            target[index++] = new String(chars).intern();
            position += length;
            // A run ending exactly at the end of the data stops decoding, and the method returns
            // the next free slot in target.
            if (position >= data.length()) return index;
            // Each later run is preceded by one character whose code gives that run's length.
            length = data.charAt(position);
            position++;
        }
    }
}
