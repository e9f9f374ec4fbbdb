/*
 * Reads and writes one fixed-size record: the common record header handled by ProtocolRecord2,
 * followed by a 20-byte body made of a minor version, a type id, a format version and four ints
 * (record count, sequence, checksum, length). A record is either built blank with defaults or
 * parsed from a byte array, where parseHeader checks the inherited length and flags and then the
 * three constant prefix values before it reads the ints. encode writes the superclass bytes and
 * then the body in the same order parseHeader reads it, so the two must change together. dump
 * prints the fields with their byte offsets inside the record.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A record holding a record count, a sequence number, a checksum and a length
 * after the common record header.
 */
public class KeyRecord4 extends ProtocolRecord2 {
    /**
     * Assigned in the static initializer and passed as the class label to every trace call and
     * every EkmException thrown here.
     */
    private static final String CLASS_NAME;

    /**
     * Body int at record offset 12, written third-last by encode and settable through setSequence.
     */
    private int sequence;

    /**
     * Body int at record offset 8; it has no setter here, so a blank record encodes it as 0 and
     * only parsing changes it.
     */
    private int recordCount;

    private int length2;

    /**
     * Body int at record offset 16; as with recordCount, a blank record encodes 0 and no method
     * here computes or checks it.
     */
    private int checksum;

    private static final byte MINOR_VERSION = 1;

    private static final byte MAJOR_VERSION = 1;

    private static final byte TYPE_ID = 8;

    /**
     * Total record size as checked against the inherited length: the 4 bytes before the body plus
     * 1 + 1 + 2 + 4 * 4 = 20 body bytes gives 24, matching dump's last offset of 20 plus a 4-byte
     * int.
     */
    private static final short TAG_SIZE = 24;

    private static final short FORMAT_VERSION = 2;

    /**
     * Filled once by the static initializer with 36 entries; methods index it from 0 to 35 for
     * trace labels, message keys and message arguments.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] strings = new String[36];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        outer: while (true) {
            int key = 16;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 17;
                            break;
                        case 2:
                            mask = 56;
                            break;
                        case 3:
                            mask = 96;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 35;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        STRINGS = strings;
                        CLASS_NAME = KeyRecord4.class.getName();
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\t';
                        position = -1;
                        break;
                }
                key = 40;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * Create a new blank record.
     */
    public KeyRecord4() throws Exception {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[1]);
        // Sets the inherited flags and length to the same values parseHeader demands, so encoding
        // a blank record yields those header values.
        version = 0;
        flags = 1;
        length = TAG_SIZE;

        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[1]);
    }

    /**
     * Create a record and load it from a record found in a byte array.
     * 
     * @param _data is the data containing the record.
     */
    public KeyRecord4(byte[] _data) throws Exception {
        super(_data);
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[1]);

        // The body starts 4 bytes after the record start, which here is byte 4 of the array.
        parseHeader(_data, 4L);

        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[1]);
    }

    /**
     * Create a record and load it from a record found in a byte array. The
     * offset is the place where the record is located in the byte stream.
     * 
     * @param _data is the data containing the record.
     * @param _offset is the byte offset of the record.
     */
    public KeyRecord4(byte[] _data, long _offset) throws Exception {
        super(_data, _offset);
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[1]);

        // Same 4-byte step as the single-argument constructor, measured from the record's own
        // offset instead of from 0.
        parseHeader(_data, _offset + 4L);

        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[1]);
    }

    /**
     * Parse the fields of this record from a byte array.
     * 
     * @param _data is the data containing the record.
     * @param _offset is the byte offset of the fields.
     */
    private void parseHeader(byte[] _data, long _offset) throws Exception {
        String mn = STRINGS[26];

        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[21]);

        // Rejects a record whose header length is not exactly 24 before any body byte is read, so
        // a longer or shorter record fails even if its body would parse.
        if (length != TAG_SIZE) {
            throw new EkmException(resources.getFormattedString(STRINGS[33], new Object[] { STRINGS[27],
                    STRINGS[3] }), CLASS_NAME, mn, (byte) 127);
        }

        if (flags != 1) {
            throw new EkmException(resources.getFormattedString(STRINGS[19], new Object[] { STRINGS[1],
                    STRINGS[31] }), CLASS_NAME, mn, (byte) 127);
        }

        // A fresh stream over the whole array is used, so the offset is applied through skip
        // rather than being relative to where the superclass stopped reading.
        ByteArrayInputStream bais = new ByteArrayInputStream(_data);
        DataInputStream dis = new DataInputStream(bais);

        // If the array is shorter than the offset, skip returns fewer bytes and this fails with
        // code 80; a body cut short after the offset instead makes a later read throw
        // EOFException.
        if (dis.skip(_offset) != _offset) {
            throw new EkmException(STRINGS[17], CLASS_NAME, mn, (byte) 80);
        }

        // The three prefix values are compared in the order they sit in the body, so the first
        // mismatch decides which message is reported; each one uses code 127.
        if (MINOR_VERSION != dis.readByte()) {
            throw new EkmException(resources.getFormattedString(STRINGS[19], new Object[] { STRINGS[1],
                    STRINGS[28] }), CLASS_NAME, mn, (byte) 127);
        }

        if (TYPE_ID != dis.readByte()) {
            throw new EkmException(resources.getFormattedString(STRINGS[19], new Object[] { STRINGS[1],
                    STRINGS[4] }), CLASS_NAME, mn, (byte) 127);
        }

        if (FORMAT_VERSION != dis.readShort()) {
            throw new EkmException(resources.getFormattedString(STRINGS[19], new Object[] { STRINGS[1],
                    STRINGS[35] }), CLASS_NAME, mn, (byte) 127);
        }

        // Reads four big-endian ints in body order; none of them is range-checked, so any int
        // value is accepted.
        recordCount = dis.readInt();
        sequence = dis.readInt();
        checksum = dis.readInt();
        length2 = dis.readInt();

        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[21]);
    }

    /**
     * Set the sequence number.
     * 
     * @param _sequence is the sequence number.
     */
    public void setSequence(int _sequence) {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[32]);
        sequence = _sequence;
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[8]);
    }

    /**
     * Return the sequence number.
     * 
     * @return the sequence number.
     */
    public long getSequence() {
        // The int is widened to long on return, so a negative sequence stays negative, for example
        // -1 becomes -1L.
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[30]);
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[0]);
        return sequence;
    }

    /**
     * Set the length value held by this record.
     * 
     * @param _length is the length value.
     */
    public void setLength(int _length) {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[34]);
        // Sets only the body length field, not the inherited header length that parseHeader checks
        // against 24.
        length2 = _length;
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[6]);
    }

    /**
     * Get the length value held by this record.
     * 
     * @return the length value.
     */
    public long getLength2() {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[9]);
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[22]);
        return length2;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] encode() throws Exception {
        debug.entry(STRINGS[10], CLASS_NAME, STRINGS[15]);
        byte[] b;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The superclass bytes come first, so the body starts at whatever length super.encode
        // produces, which parsing expects to be 4 bytes.
        dos.write(super.encode());

        dos.writeByte(MINOR_VERSION);
        dos.writeByte(TYPE_ID);
        dos.writeShort(FORMAT_VERSION);
        dos.writeInt(recordCount);
        dos.writeInt(sequence);
        dos.writeInt(checksum);
        // With 4 header bytes the output is 24 bytes: prefix at 4 to 7, then recordCount,
        // sequence, checksum and length2 at 8, 12, 16 and 20.
        dos.writeInt(length2);

        b = baos.toByteArray();

        // The hex string is built only when tracing is on, which avoids formatting the whole array
        // otherwise.
        if (debug.isOn(STRINGS[16])) {
            debug.trace(STRINGS[16], CLASS_NAME, STRINGS[25], EkmSettings.toHexString(b));
        }

        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[25]);
        return b;
    }

    /** {@inheritDoc} */
    @Override
    public void startDump() {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[14]);
        ProtocolRecord.printCentered(STRINGS[5]);
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[20]);
    }

    /** {@inheritDoc} */
    @Override
    public void dump() {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[18]);
        super.dump();

        // The first argument is the field's byte offset within the record, matching the layout
        // encode writes; recordCount and checksum are not printed.
        ProtocolRecord.printByte(4, STRINGS[12], MINOR_VERSION);
        ProtocolRecord.printByte(5, STRINGS[7], TYPE_ID);
        ProtocolRecord.printShort(6, STRINGS[11], FORMAT_VERSION);
        ProtocolRecord.printLong(12, STRINGS[2], (long) sequence);
        ProtocolRecord.printLong(20, STRINGS[23], (long) length2);
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[13]);
    }

    /**
     * @return the tag of this record
     */
    @Override
    public byte getTag() {
        debug.entry(STRINGS[16], CLASS_NAME, STRINGS[29]);
        debug.exit(STRINGS[16], CLASS_NAME, STRINGS[24]);
        // The tag is a constant and does not depend on any field of the record.
        return 42;
    }
}
