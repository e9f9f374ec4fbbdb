/*
 * Parses and rebuilds a four-byte record header made of a version byte, a flags byte and a
 * big-endian short length. parse skips to an offset, reads the three fields, checks that the data
 * holds the whole record and that the low seven flag bits are clear, then reduces flags to the
 * single high bit as 0 or 1. toBytes reverses this by shifting that bit back into place. chain
 * sets each record's version from the next record's chain marker. The trace, dump and report
 * helpers print the same fields, and every text key comes from a string table decoded once in the
 * static block.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class EkmRecord2 {

    public static final byte CODE_NONE = 0x00;
    public static final byte CODE_46 = 0x2e;
    public static final byte CODE_43 = 0x2b;
    public static final byte CODE_NEG128 = (byte)0x80;

    public static final byte CODE_42 = 0x2a;
    public static final byte CODE_41 = 0x29;
    public static final byte CODE_40 = 0x28;
    public static final byte CODE_39 = 0x27;
    public static final byte CODE_NEG127 = (byte)0x81;

    public static final byte CODE_38 = 0x26;
    public static final byte CODE_37 = 0x25;
    public static final byte CODE_NEG126 = (byte)0x82;
    public static final byte CODE_36 = 0x24;

    public static final byte CODE_35 = 0x23;
    public static final byte CODE_34 = 0x22;
    public static final byte CODE_NEG125 = (byte)0x83;

    /**
     * Message lookup table; the constructors fill it from entries of the decoded string table.
     */
    protected PropertyResource resources;

    public static final byte FLAG_NONE = 0x00;

    protected final static KMSDebug debug;

    /**
     * The version, flags and two length bytes; the length check in parse treats length as counting
     * this header too.
     */
    protected final static int HEADER_LENGTH = 4;

    protected byte kind;

    protected byte version;

    /**
     * Read as a signed short, so a length byte pair of 0xFFFF arrives here as -1.
     */
    protected short length;

    /**
     * After parse this holds 0 or 1 (the former high bit), not the raw wire byte.
     */
    protected byte flags;

    private static final String className;

    private static final String[] strings;
    static
    {
        // Decode the packed string table, then set up tracing
        String[] decoded = new String[26];
        int count = decodeBlock("", 10, 53, decoded, 0);
        decodeBlock("", 25, 6, decoded, count);
        strings = decoded;
        debug = KMSDebug.getInstance();
        className = EkmRecord2.class.getName();
    }

    // Each entry in a block is preceded by its length, except the first
    private static int decodeBlock(String block, int firstLength, int key, String[] out, int count) {
        int entryLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + entryLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            pos += entryLength;
            if (pos >= block.length())
                return count;
            entryLength = block.charAt(pos);
        }
    }

    /**
     * Mask indexed by the character's position within its entry, cycling with period seven.
     */
    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 30;
            case 1:
                return 113;
            case 2:
                return 11;
            case 3:
                return 12;
            case 4:
                return 9;
            case 5:
                return 56;
            default:
                return 68;
        }
    }

    public EkmRecord2(byte[] data) throws Exception {
        resources = new PropertyResource(strings[8]);
        parse(data, 0);
    }

    // Parses the header starting at the given offset
    public EkmRecord2(byte[] data, long offset) throws Exception {
        resources = new PropertyResource(strings[8]);

        debug.trace(strings[1], className, strings[15], "" + offset);

        parse(data, offset);
    }

    /**
     * Leaves every header field zero and reads no data.
     */
    public EkmRecord2() throws Exception {
        resources = new PropertyResource(strings[21]);
    }

    private void parse(byte[] data, long offset) throws Exception {

        debug.trace(strings[1], className, strings[2], "" + offset);

        String ReasonCode;

        ReasonCode = strings[19];

        // Before any read, ByteArrayInputStream.available() equals the full array length, which
        // the first check relies on.
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(in);

        // Bytes available??
        try {
            // Example: with a 9-byte array and offset 6, 9 < 4 + 6, so this fails with reason 0x7f
            // before any skip.
            if (input.available() < HEADER_LENGTH + offset)
                throw new EkmException(
                        resources.getString(strings[17]),
                        className, strings[18], (byte) 0x7f);
        } catch (Exception ex) {
            // wrap returns the exception unchanged, so the EkmException thrown just above reaches
            // the caller as is.
            throw wrap(ex);
        }

        // Skip to the offset
        try {
            if (input.skip(offset) != offset)
                throw new EkmException(
                        resources.getString(strings[9]),
                        className, strings[18], (byte) 0x50);
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // Get the header fields
        try {
            version = input.readByte();
            flags = input.readByte();
            // readShort reads two bytes big-endian, so the bytes 0x00 0x10 give a length of 16.
            length = input.readShort();
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // Bytes available??
        try {
            // Here available() is data.length - offset - 4, so the test amounts to requiring
            // data.length - offset >= length.
            if (input.available() < length - HEADER_LENGTH)
                throw new EkmException(
                        resources.getString(strings[9]),
                        className, strings[18], (byte) 0x7f);
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // Trace the record body when tracing is on
        try {
            if (debug.isOn(strings[1]))
                traceBody(getClass().getName(), data, (int) offset);
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // Verify that the remaining flags are zero
        try {
            // Example: a flags byte of 0x80 passes because 0x80 & 0x7f is 0, while 0x81 is
            // rejected and its hex value is put into the message.
            if ((flags & 0x7f) != 0x00)
                throw new EkmException(
                        resources.getFormattedString(strings[0], new Object[] {
						strings[22], strings[23] +
						                Integer.toHexString(flags) }),
                        className, ReasonCode, (byte) 0x7f);
        } catch (Exception ex) {
            throw wrap(ex);
        }

        // Keep only the high bit of the flags
        flags = (byte) ((flags & 0x80) >> 7);

        debug.exit(strings[1], className, strings[18]);

        return;
    }

    public byte[] toBytes() throws Exception {
        debug.entry(strings[11], className, strings[3]);

        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteout);

        output.writeByte(version);
        // Shifts the stored 0 or 1 back to the top bit, so 1 is written as 0x80, matching what
        // parse accepts.
        output.writeByte((byte) (flags << 7));
        output.writeShort(length);

        debug.exit(strings[1], className, strings[16]);

        return byteout.toByteArray();
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getVersion() {
        return version;
    }

    public short getLength() {
        return length;
    }

    public byte getChainMarker() {
        return EkmRecord2.CODE_NONE;
    }

    // Updates the chain markers in a vector of records
    public static EkmRecord2[] chain(Vector vector) {
        debug.entry(strings[1], className, strings[12]);

        if (vector == null)
            return null;

        if (vector.size() == 0)
            return new EkmRecord2[0];

        Object[] array = vector.toArray();

        EkmRecord2[] records = new EkmRecord2[vector.size()];

        records[0] = (EkmRecord2) array[0];

        // Each record takes the chain marker of the next one; the last gets none
        for (int i = 0; i < array.length; i++) {
            records[i] = (EkmRecord2) array[i];
            if (i == array.length - 1)
                records[i].setVersion(EkmRecord2.CODE_NONE);
            else {
                records[i + 1] = (EkmRecord2) array[i + 1];
                records[i].setVersion(records[i + 1].getChainMarker());
            }
        }

        debug.entry(strings[1], className, strings[13]);

        return records;
    }

    public String dump() throws Exception {
        StringBuffer out = new StringBuffer();

        byte[] bytes = toBytes();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff gives the unsigned value, so -128 prints as 80. There is no zero
            // padding, so 0x0a prints as a.
            String s = Integer.toHexString(bytes[i] & 0xff);
            out.append(i);
            out.append(strings[25]);
            out.append(s);
            out.append("\n");
        }

        return out.toString();
    }

    public void reportHeader() {
        BaseRecord.printTitle(strings[24]);
    }

    protected void traceBody(String identifier, byte[] data, int position) {
        debug.entry(strings[1], className, strings[14]);

        // Limits the copy to the bytes left after position. For example, length 20 with 30 bytes
        // of data at position 16 copies 14 bytes.
        int maxlength = data.length - position;

        int bodyLength;
        if (length > maxlength)
            bodyLength = maxlength;
        else
            bodyLength = length;

        byte[] body = new byte[bodyLength];

        System.arraycopy(data, position, body, 0, bodyLength);

        debug.trace(strings[1], className, strings[4], strings[20] + identifier);

        debug.trace(strings[1], className, strings[7], "" + position);

        debug.trace(strings[1], className, strings[4], body);

        debug.exit(strings[1], className, strings[4]);
    }

    public void report() {
        reportHeader();

        BaseRecord.printByteField(0, strings[5], version);
        // Prints the flags in their wire form, with the bit back in the top position, as toBytes
        // writes them.
        BaseRecord.printByteField(1, strings[6], (byte) (flags << 7));
        BaseRecord.printShortField(2, strings[10], length);
    }

    private static Exception wrap(Exception ex) {
        return ex;
    }
}
