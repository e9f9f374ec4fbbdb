/*
 * Supplies shared plumbing for handshake records: static helpers that pad text and print one table
 * row per field (offset, centred label, value) to standard output, a line-per-byte hex dump built
 * from the subclass's getBytes, and the code that reads and writes the five-byte frame header
 * around a record body. readFrame fills the kind, version, recordLength and flags fields from
 * incoming bytes. writeFrame reads kind, version and flags back when it builds outgoing bytes, so
 * a subclass that parses and then re-emits keeps those header values. Bodies are built from
 * tag-length-value elements with writeElement.
 */
package com.ibm.tklm.keyserver.ekm.handshake;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for record dumps.
 */
public abstract class AbstractDumpRecord {
    
    /**
     * Separator and label pieces picked by index in the printers, dump and traceInt; indexes 0
     * through 6 are read, so the array must keep at least seven entries.
     */
    private static final String [] labels = { "", "", "", "", "", "", "" };
    
    /**
     * Indexed by nibble values 0 to 15 in formatByteHex and printHexIntRow.
     */
    public static final String HEX_DIGITS = "";
    
    public static final byte TYPE_BYTE_64 = 0x40;
    public static final byte TYPE_BYTE_65 = 0x41;
    
    public static final byte TYPE_NONE = 0x00;

    public static final byte TYPE_TRUE = 0x01;

    public static final byte FLAG_ONE = 0x01;

    public static final byte FLAG_ZERO = 0x00;

    public static final int LEVEL_NONE = 0;

    public static final int LEVEL_LOW = 1;

    public static final int LEVEL_HIGH = 2;

    public static final byte KIND_NONE = (byte) 0x00;

    public static final int DEFAULT_WIDTH = 8;

    /**
     * Shared tracer that traceInt writes to.
     */
    protected static final KMSDebug LOG = KMSDebug.getInstance();

    /**
     * Header fields shared by readFrame, which sets all four from the wire, and writeFrame, which
     * emits kind, version and flags and replaces recordLength with the new body's length.
     */
    protected byte kind;

    protected byte version;

    /**
     * Holds the body length as sent; values above 32767 read back negative as a short, so mask
     * with 0xFFFF, as readFrame does, to get the unsigned length.
     */
    protected short recordLength;

    protected byte flags;

    /**
     * Constructs instance.
     */
    public AbstractDumpRecord() {
    }

    // ////// All utils

    // Utility function to pad a String to the left by spaces
    protected static String padLeft(final String string, final int width) {
        // A negative difference skips the loop, so a string already wider than width is returned
        // unchanged rather than cut; padLeft("42", 5) gives three spaces and then 42.
        int difference = width - string.length();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < difference; i++) {
            buffer.append(' ');
        }
        buffer.append(string);
        return buffer.toString();
    }

    // Utility function to pad a String to the center with spaces
    // If for instance the String is 9 chars long and padding to a width of
    // 20, it will add 5 spaces to the left and 6 spaces to the right
    protected static String padCenter(final String string, final int width) {
        int difference = width - string.length();

        // Integer division puts the smaller half on the left: difference 11 gives midx 5 and midy
        // 6. If the string is longer than width, both counts are zero or negative and the loops
        // add nothing.
        int midx = difference / 2;
        int midy = difference - midx;

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < midx; i++) {
            buffer.append(' ');
        }

        buffer.append(string);

        for (int i = 0; i < midy; i++) {
            buffer.append(' ');
        }

        return buffer.toString();
    }

    // //// Format utils
    protected static String formatByteHex(final byte input) {
        // Masking to 0..255 turns a negative byte such as -1 into 255 instead of a negative index;
        // x / 16 is the high nibble and x % 16 the low one, so 0xA7 looks up indexes 10 and 7.
        int x = 0xFF & input;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(HEX_DIGITS.charAt(x / 16));
        buffer.append(HEX_DIGITS.charAt(x % 16));
        return buffer.toString();
    }

    // //// printer utils

    protected static void printTitle(final String title) {
        System.out.print("");
        // The title is centred in a 51-character field between two fixed prints.
        System.out.print(padCenter(title, 51));
        System.out.print("");
        System.out.println();
    }

    /**
     * Each row printer uses the same layout: offset right-aligned in 5 characters, label centred
     * in 30, value centred in 10, then a line break.
     */
    protected static void printByteRow(final int offset, final String label, final byte value0) {
        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(formatByteHex(value0), 10));
        System.out.print("");

        System.out.println();

    }

    protected static void printHexIntRow(final int offset, final String label, final int height) {
        // Splits the int into four bytes, most significant first, so 0x12345678 yields 0x12, 0x34,
        // 0x56, 0x78 and prints as eight hex digits in that order; each byte is masked to 0..255,
        // so negative ints work too.
        int[] heights = new int[4];
        heights[0] = (height >> 24) & 0xFF;
        heights[1] = (height >> 16) & 0xFF;
        heights[2] = (height >> 8) & 0xFF;
        heights[3] = (height) & 0xFF;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        for (int i = 0; i < 4; i++) {
            buffer.append(HEX_DIGITS.charAt(heights[i] / 16));
            buffer.append(HEX_DIGITS.charAt(heights[i] % 16));
        }

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(buffer.toString(), 10));
        System.out.print("");

        System.out.println();

    }

    /**
     * Prints one row per byte: the first carries the label at offset and the rest use labels[2] at
     * offset + i, so 3 bytes at offset 20 print rows 20, 21 and 22. prop must hold at least one
     * byte because prop[0] is read unconditionally.
     */
    protected static void printByteArrayRows(final int offset, final String label, final byte[] prop) {

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(formatByteHex(prop[0]), 10));
        System.out.print("");

        System.out.println();

        for (int i = 1; i < prop.length; i++) {
            System.out.print("");
            System.out.print(padLeft(String.valueOf(offset + i), 5));
            System.out.print(labels[0]);

            System.out.print(padCenter(labels[2], 30));
            System.out.print(labels[0]);

            System.out.print(padCenter(formatByteHex(prop[i]), 10));
            System.out.print("");

            System.out.println();
        }

    }

    /**
     * Shorter form of printByteArrayRows that shows only the first and last byte. A null or empty
     * array prints nothing and one byte prints one row; offset 10 with four bytes prints rows 10
     * and 13.
     */
    protected static void printByteArrayEnds(final int offset, final String label, final byte[] prop) {

        if (prop != null && prop.length != 0) {
            System.out.print("");
            System.out.print(padLeft(String.valueOf(offset), 5));
            System.out.print(labels[0]);

            System.out.print(padCenter(label, 30));
            System.out.print(labels[0]);

            System.out.print(padCenter(formatByteHex(prop[0]), 10));
            System.out.print("");

            System.out.println();

            if (prop.length > 1) {
                System.out.print("");
                System.out.print(padLeft(String.valueOf(offset + prop.length - 1), 5));
                System.out.print(labels[0]);

                System.out.print(padCenter(labels[2], 30));
                System.out.print(labels[0]);

                System.out.print(padCenter(formatByteHex(prop[prop.length - 1]), 10));
                System.out.print("");

                System.out.println();
            }
        }
    }

    protected static void printBitsRow(final int offset, final String label, final byte input) {
        // Builds a decimal number whose digits copy the bits, so 0x05 prints 101 and 0xA0 prints
        // 10100000, with leading zero bits dropped. A negative byte sign-extends, but each mask
        // still picks only its own bit, so bit 7 is detected correctly.
        int value = 0;
        if ((input & 128) > 0) {
            value += 10000000;
        }
        if ((input & 64) > 0) {
            value += 1000000;
        }
        if ((input & 32) > 0) {
            value += 100000;
        }
        if ((input & 16) > 0) {
            value += 10000;
        }
        if ((input & 8) > 0) {
            value += 1000;
        }
        if ((input & 4) > 0) {
            value += 100;
        }
        if ((input & 2) > 0) {
            value += 10;
        }
        if ((input & 1) > 0) {
            value += 1;
        }

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(String.valueOf(value), 10));
        System.out.print("");

        System.out.println();
    }

    /**
     * Shows the signed decimal value, so a two-byte field above 32767 appears negative here.
     */
    protected static void printShortRow(final int offset, final String label, final short value) {

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(String.valueOf(value), 10));
        System.out.print("");

        System.out.println();
    }

    protected static void printIntRow(final int offset, final String label, final int value) {

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(String.valueOf(value), 10));
        System.out.print("");

        System.out.println();
    }

    protected static void printLongRow(final int offset, final String label, final long value) {

        System.out.print("");
        System.out.print(padLeft(String.valueOf(offset), 5));
        System.out.print(labels[0]);

        System.out.print(padCenter(label, 30));
        System.out.print(labels[0]);

        System.out.print(padCenter(String.valueOf(value), 10));
        System.out.print("");

        System.out.println();

    }

    /**
     * One line per byte of getBytes: the index padded to 4 characters, a separator, then
     * formatByteHex of that byte; an empty record gives an empty string.
     */
    public String dump() throws Exception {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes = getBytes();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append("");

            buffer.append(padLeft(String.valueOf(i), 4));
            buffer.append(labels[6]);

            buffer.append(AbstractDumpRecord.formatByteHex(bytes[i]));

            buffer.append("");

            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * Debug utility for tracing out an int value.
     * 
     * @param name
     *            Name of value.
     * @param value
     *            Value.
     */
    public static void traceInt(final String name, final int value) {
        // A fresh encoder is made on each call. The int is turned into a 4-byte array and traced
        // as a hex dump; if that throws, the catch traces the exception under the same name in
        // place of the dump.
        final HexDumpEncoder hde = new HexDumpEncoder();
        try {
            byte[] bytes = SpikeLogic.IntToByteArray(value, 4);
            LOG.trace(labels[5], labels[4], labels[3] + name, hde.encodeBuffer(bytes));
        } catch (Exception e) {
            LOG.trace(labels[5], labels[4], labels[3] + name, e);
        }
    }

    public byte getKind() {
        return kind;
    }

    public byte getVersion() {
        return version;
    }

    public short getRecordLength() {
        return recordLength;
    }

    // //// Message frame: kind, version, body length (2 bytes) and flags, then the body; the body
    // //// holds elements, each a tag (1 byte), a length (2 bytes) and the value.

    protected static final int TAG_VERSION = 1;
    /**
     * Tags are written as the first byte of each element by writeElement; values 1 to 11 all fit
     * in that byte.
     */
    protected static final int TAG_HEADER = 2;
    protected static final int TAG_CIPHER_SPEC = 3;
    protected static final int TAG_KEY_SHARE = 4;
    protected static final int TAG_NONCE = 5;
    protected static final int TAG_ISSUER = 6;
    protected static final int TAG_ACTION = 7;
    protected static final int TAG_CERTIFICATE = 8;
    protected static final int TAG_CHAIN = 9;
    protected static final int TAG_SIGNATURE = 10;
    protected static final int TAG_PAYLOAD = 11;

    /**
     * Reads the frame that starts at offset: sets kind, version, recordLength and flags and
     * returns the body.
     */
    protected byte[] readFrame(final byte[] bytes, final int offset) throws IOException {
        // Five header bytes are needed at offset; a null array, a negative offset or too-short
        // input is rejected with the offset as the message before any field is changed.
        if (bytes == null || offset < 0 || bytes.length - offset < 5) {
            throw new IOException(String.valueOf(offset));
        }
        kind = bytes[offset];
        version = bytes[offset + 1];
        // Big-endian two-byte length: bytes 0x01 0x2C give 300. The & 0xFF stops a high byte such
        // as 0x80 from sign-extending into the upper bits.
        recordLength = (short) (((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF));
        flags = bytes[offset + 4];
        // Unsigned view of the stored short: 0x80 0x00 is -32768 as a short but 32768 here. The
        // four header fields keep their new values even when the length check below throws.
        int length = recordLength & 0xFFFF;
        if (bytes.length - offset - 5 < length) {
            throw new IOException(String.valueOf(length));
        }
        byte[] body = new byte[length];
        // Only the body is copied; bytes after offset + 5 + length stay in the caller's array,
        // where a following frame can start.
        System.arraycopy(bytes, offset + 5, body, 0, length);
        return body;
    }

    /**
     * Puts the frame header (kind, version, the body's length and flags) before the body.
     */
    protected byte[] writeFrame(final byte[] body) {
        // recordLength is overwritten so getRecordLength matches what is emitted. The length goes
        // out big-endian in two bytes, the order readFrame decodes, so bodies up to 65535 bytes
        // round-trip.
        recordLength = (short) body.length;
        byte[] bytes = new byte[5 + body.length];
        bytes[0] = kind;
        bytes[1] = version;
        bytes[2] = (byte) (body.length >> 8);
        bytes[3] = (byte) body.length;
        bytes[4] = flags;
        System.arraycopy(body, 0, bytes, 5, body.length);
        return bytes;
    }

    protected static void writeElement(final DataOutputStream out, final int tag, final byte[] value)
            throws IOException {
        // writeByte keeps the low 8 bits of tag, and writeShort writes value.length big-endian in
        // two bytes; tag 5 with three value bytes writes 05 00 03 followed by the bytes.
        out.writeByte(tag);
        out.writeShort(value.length);
        out.write(value);
    }

    /**
     * Gets the record bytes.
     * 
     * @return Record bytes.
     */
    public abstract byte[] getBytes() throws Exception;

    public abstract int getOffset();

    public abstract int getLength();

    public abstract void validate();
}
