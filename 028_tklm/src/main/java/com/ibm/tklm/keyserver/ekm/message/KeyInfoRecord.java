/*
 * Represents a fixed 24-byte record that follows the base header handled by EkmRecord2 and carries
 * four 4-byte integers: algorithm, key count, flags2 and key length. The byte-array constructors
 * let the superclass read the header fields first, then parse5 checks that length and flags match
 * this record's layout. It then checks the tag, type and revision bytes and reads the integers
 * big-endian through DataInputStream. toBytes writes the superclass bytes followed by the same
 * layout in the same order, so parsing accepts output built by the no-argument constructor. Only
 * key count and key length have accessors; algorithm and flags2 are kept only so they can be read
 * and written back.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.ByteFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyInfoRecord extends EkmRecord2 {


    //----------------------------------------------------------------------------
    // Private instance fields
    //----------------------------------------------------------------------------
    private int keyCount;   // 4-byte integer
    /**
     * Although declared second, this is the last integer on the wire, at offset 20; keyCount sits
     * at offset 12.
     */
    private int keyLength;  // 4-byte integer
    /**
     * Read and written first among the integers, at offset 8. It has no accessor and is not shown
     * by report.
     */
    private int algorithm;  // 4-byte integer
    /**
     * Read and written at offset 16, between keyCount and keyLength. It has no accessor and is not
     * shown by report.
     */
    private int flags2;     // 4-byte integer

    //----------------------------------------------------------------------------
    // Private class fields
    //----------------------------------------------------------------------------
    private final static String CLASS_NAME = KeyInfoRecord.class.getName();
    private static final String[] STRINGS;
    private static final short REVISION = 2;
    private static final byte FORMAT_VERSION = 1;
    /**
     * Total bytes covered by this record, starting at the record start: 4 header bytes, 1 tag
     * byte, 1 type byte, 2 revision bytes and four ints give 4+1+1+2+16 = 24.
     */
    private static final short HEADER_LENGTH3 = 24;
    private static final byte RECORD_TYPE = 8;
    private static final byte VERSION_TAG = 1;

    /**
     *
     */
    public KeyInfoRecord()
            throws Exception
    {
        super();
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[27]);
        // These header values match what parse5 demands (flags equal to FORMAT_VERSION, length
        // 24), so bytes from toBytes on a fresh instance parse back without a RecordException.
        super.version = 0;
        super.flags = FORMAT_VERSION;
        super.length = HEADER_LENGTH3;
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[27]);
    }

    /**
     *
     * @param source
     */
    public KeyInfoRecord(byte[] source)
            throws Exception
    {
        super(source);
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[27]);
        // Offset 4 skips the base header bytes, so the tag byte is expected at index 4 of source.
        parse5(source, 4L);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[27]);
    }

    /**
     * 
     * @param source
     * @param cursor
     */
    public KeyInfoRecord(byte[] source, long cursor)
            throws Exception
    {
        super(source, cursor);
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[22]);
        // Same as the single-argument form, but the record starts at cursor inside a larger
        // buffer. For example, cursor 10 places the tag byte at index 14.
        parse5(source, cursor+4L);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[27]);
    }

    private void parse5(byte[] source, long cursor)
            throws Exception
    {
        final String METHOD_NAME = STRINGS[20];
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[3]);
        // length and flags are superclass fields, so this check relies on the superclass
        // constructor having already filled them from source.
        if (length != HEADER_LENGTH3)
            throw new RecordException(
                    Messages.getFormattedString(
                            STRINGS[26],
                            new Object[]{STRINGS[27], STRINGS[13]}),
                    CLASS_NAME, METHOD_NAME, (byte) 127);
        if(flags != FORMAT_VERSION)
            throw new RecordException(
                    Messages.getFormattedString(
                            STRINGS[24],
                            new Object[]{STRINGS[27], STRINGS[4]}),
                    CLASS_NAME, METHOD_NAME, (byte) 127);
        ByteArrayInputStream bais = new ByteArrayInputStream(source);
        DataInputStream dis = new DataInputStream(bais);
        // skip returns fewer bytes than asked when source is shorter than cursor. That case is
        // rejected with code 80 rather than 127, which the other format errors use.
        if (dis.skip(cursor) != cursor)
            throw new RecordException(STRINGS[35],
                    CLASS_NAME, METHOD_NAME, (byte) 80);
        // The tag, type and revision are checked in wire order before any data field is read. A
        // mismatch stops parsing, so no integer field is assigned from a bad record.
        if (VERSION_TAG != dis.readByte())
            throw new RecordException(
                    Messages.getFormattedString(
                            STRINGS[24],
                            new Object[]{STRINGS[27], STRINGS[21]}),
                    CLASS_NAME, METHOD_NAME, (byte) 127);
        if (RECORD_TYPE != dis.readByte())
            throw new RecordException(
                    Messages.getFormattedString(
                            STRINGS[24],
                            new Object[]{STRINGS[27], STRINGS[1]}),
                    CLASS_NAME, METHOD_NAME, (byte) 127);
        if (REVISION != dis.readShort())
            throw new RecordException(
                    Messages.getFormattedString(
                            STRINGS[24],
                            new Object[]{STRINGS[27], STRINGS[32]}),
                    CLASS_NAME, METHOD_NAME, (byte) 127);
        // The four readInt calls must stay in the same order as the writeInt calls in toBytes. If
        // the source ends early, DataInputStream throws EOFException instead of returning partial
        // values.
        algorithm = dis.readInt();
        keyCount = dis.readInt();
        flags2 = dis.readInt();
        keyLength = dis.readInt();
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[3]);
    }

    /**
     * Sets the keyCount
     * @param keyCount
     */
    public void setKeyCount(final int keyCount) {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[15]);
        this.keyCount = keyCount;
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[0]);
    }


    /**
     * Returns the keyCount
     * @return
     */
    public long getKeyCount() {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[29]);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[34]);
        return keyCount;
    }

    /**
     * Sets the keyLength
     * @param keyLength
     */
    public void setKeyLength(final int keyLength) {
        debug.entry(STRINGS[28], CLASS_NAME, STRINGS[18]);
        this.keyLength = keyLength;
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[6]);
    }


    /**
     * Returns the keyLength
     * @return
     */
    public long getKeyLength() {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[7]);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[23]);
        return keyLength;
    }

    /**
     * Returns a marshaled representation of this instance
     * @return A byte array containing a marshaled representation of this instance
     * @throws Exception
     */
    @Override
    public byte[] toBytes()
            throws Exception
    {
        final String METHOD_NAME = STRINGS[19];
        debug.entry(STRINGS[5], CLASS_NAME, METHOD_NAME);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteArrayOutputStream);
        // The superclass bytes come first, so the tag byte lands at offset 4 when those bytes are
        // the 4-byte header that the parse offset assumes.
        stream.write(super.toBytes());
        stream.writeByte(VERSION_TAG);
        stream.writeByte(RECORD_TYPE);
        stream.writeShort(REVISION);
        stream.writeInt(algorithm);
        stream.writeInt(keyCount);
        stream.writeInt(flags2);
        stream.writeInt(keyLength);
        byte[] representation = byteArrayOutputStream.toByteArray();

        // The hex formatting of the whole array is done only when tracing is on, which avoids the
        // cost on every call.
        if (debug.isOn(STRINGS[5])) {
            debug.trace(STRINGS[5], CLASS_NAME, STRINGS[30], ByteFormatter.format(representation));
        }

        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[30]);
        return representation;
    }
    
    /**
     *
     */
    @Override
    public void reportHeader() {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[8]);
        RecordPrinter.printTitle(STRINGS[17]);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[9]);
    }

    /**
     *
     */
    @Override
    public void report() {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[31]);
        super.report();
        // The first arguments are byte offsets within the record and match the parse layout: tag
        // 4, type 5, revision 6, key count 12, key length 20.
        RecordPrinter.printByteField(4, STRINGS[14], VERSION_TAG);
        RecordPrinter.printByteField(5, STRINGS[11], RECORD_TYPE);
        RecordPrinter.printShortField(6, STRINGS[33], REVISION);
        RecordPrinter.printLongField(12, STRINGS[16], (long) keyCount);
        RecordPrinter.printLongField(20, STRINGS[12], (long) keyLength);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[25]);
    }

    /**
     * Returns the chain marker of this record.
     *
     * @return Always '*'
     */
    @Override
    public byte getChainMarker() {
        debug.entry(STRINGS[5], CLASS_NAME, STRINGS[2]);
        debug.exit(STRINGS[5], CLASS_NAME, STRINGS[10]);
        // The char '*' is narrowed to byte, giving the value 42.
        return '*';
    }

    //--------------------------------------------------------------------------
    // Initial settings for private static fields
    //--------------------------------------------------------------------------
    static {
        // Decode the packed string table: each part is XOR-ed with a key
        // and a seven-step mask, and is preceded by its length
        String[] strings = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\t';
        int position = -1;
        nextPart:
        while (true) {
            // Key 42 is used for every part taken from the first packed string.
            int key = 42;
            String part = packed.substring(++position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 67;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 29;
                            break;
                        case 5:
                            mask = 109;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String decoded = new String(chars).intern();
                // Stage -1 means parts come from the first packed string. When it runs out,
                // position, length and packed are reset, the key becomes 50 and stage 0 reads the
                // second string. After stage 0 runs out, the table is published and the loop ends.
                switch (stage) {
                    case 0:
                        strings[count++] = decoded;
                        // Each part's length is stored as the single char just before it. That
                        // char is read here, and the next substring starts one position after it.
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            break;
                        }
                        STRINGS = strings;
                        break nextPart;
                    default:
                        strings[count++] = decoded;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            continue nextPart;
                        }
                        packed = "";
                        packedLength = "".length();
                        partLength = '\t';
                        position = -1;
                        break;
                }
                key = 50;
                part = packed.substring(++position, position + partLength);
                stage = 0;
            }
        }
    }
    // [end of static initializer]

}
