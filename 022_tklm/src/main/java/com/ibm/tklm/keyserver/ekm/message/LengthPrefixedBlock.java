/*
 * Wraps a RecordTable in a block whose first four bytes hold the table's encoded length as a
 * big-endian int. One constructor takes an existing table. The byte-array constructors let
 * BinaryBlock read its state, then read the length at the offset, check that enough bytes follow,
 * parse the table right after the header and compare its length with the prefix. toBytes goes the
 * other way, writing the length and then payload.encode(), or a zero length when there is no
 * table. A static initializer fills the messages table used for trace, error and diagnostic text,
 * and main round-trips a default table and compares text forms.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A record table preceded by a four-byte length.
 */
public class LengthPrefixedBlock
    extends BinaryBlock
{

    /* ----------------------------------------
     * Constants.
     * ---------------------------------------- */

    /** Number of octets in record header. */
    public static final int HEADER_SIZE = 4;

    private final static String CLASS_NAME = LengthPrefixedBlock.class
        .getName();

    // Message table, decoded in the static block below.
    final static private String[] messages;

    // Decode the packed message strings.
    static
    {

        // Room for twelve entries; count is the index of the next free slot, advanced once per
        // decoded chunk.
        String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk in this part; each later chunk's length is read from the
        // character just before it.
        int chunkLength = 22;
        // Starts at -1 because every pass increments position first; after the first chunk this
        // skips the length character that precedes each chunk.
        int position = -1;
        // Base key for this part, combined per character with one of seven constants.
        int key_beacon = 62;
        boolean secondPart = false;
        while (true)
        {

            position++;
            char[] chars = encoded.substring(position, position + chunkLength)
                .toCharArray();
            int i = 0;
            do
            {

                int key = key_beacon;
                // The constant is chosen by the character's index modulo 7, so the key pattern
                // repeats every seven characters within a chunk.
                switch(i % 7)
                {

                case 0:
                    key = key ^ 0x2d;
                    break;
                case 1:
                    key = key ^ 0x38;
                    break;
                case 2:
                    key = key ^ 0x41;
                    break;
                case 3:
                    key = key ^ 0x24;
                    break;
                case 4:
                    key = key ^ 0x11;
                    break;
                case 5:
                    key = key ^ 0x25;
                    break;
                default:
                    key = key ^ 0x35;
                    break;
                }
                chars[i] = (char) (key ^ chars[i]);
                i++;

            }
            while (i < chars.length);
            // Interned so equal entries share one String instance.
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            // position now points at the next chunk's length character, if one is left in the
            // current part.
            if (position < encodedLength)
            {
                // Each further chunk is preceded by its length.
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the current part is used up, either stop (second part done) or reset position,
            // length and base key for the second part.
            if (secondPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 26;
            position = -1;
            key_beacon = 123;
            secondPart = true;

        }
        messages = decoded;

    }

    /* ----------------------------------------
     * Member variables.
     * ---------------------------------------- */

    /**
     * The record table that follows the length.
     */
    protected RecordTable       payload;

    /* ----------------------------------------
     * Constructors.
     * ---------------------------------------- */

    /**
     * Construct a block around the given record table.
     */
    public LengthPrefixedBlock(RecordTable payload)
        throws Exception
    {
        // Stores the caller's table reference; the no-argument BinaryBlock constructor runs
        // implicitly.
        this.payload = payload;
    }

    /**
     * Reconstruct a block from its byte array form.
     */
    public LengthPrefixedBlock(byte[] data)
        throws Exception
    {
        this (data, 0);
    }

    /**
     * Segmented deserialization constructor.
     */
    public LengthPrefixedBlock(byte[] data, int offset)
        throws Exception
    {

        super(data,offset);

        debugLog.entry(messages[5], CLASS_NAME, messages[2]);

        // The four header bytes are copied only for tracing; arraycopy throws if fewer than four
        // bytes follow the offset.
        if (debugLog.isOn(messages[9]))
            {

                byte[] trace = new byte[HEADER_SIZE];
                System.arraycopy(data, offset, trace, 0, HEADER_SIZE);
                debugLog.trace(messages[9], CLASS_NAME, messages[8],
                               trace);

            }

        // Read our length.
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream segment = new DataInputStream(input);
        segment.skip(offset);
        // Big-endian read of the prefix; bytes 00 00 01 2C give 300.
        int userLength = segment.readInt();
        try
            {

                // Masking with 0xFFFFFFFFL compares the prefix as unsigned, so a negative int such
                // as -1 counts as 4294967295 and fails instead of passing; available() is what
                // remains after the header.
                if ((userLength & 0xFFFFFFFFL) > segment.available())
                    {
                        throw new ProtocolException(
                                                    this.resources
                                                        .getString(messages[11]),
                                                    CLASS_NAME,
                                                    messages[8],
                                                    (byte) 80);

                    }

            }
        catch (Exception exception52)
            {
                throw Unwrap(exception52);
            }

        try
            {

                // The table starts immediately after the four-byte prefix.
                payload = new RecordTable(data, offset + HEADER_SIZE);

                // Check our length.
                if ((payload.getLength() & 0xFFFF) != userLength)
                    {
                        // Reached when the low 16 bits of the parsed table's length differ from
                        // the prefix; a prefix of 300 needs a table reporting 300.
                        throw new ProtocolException(messages[3] + userLength
                            + messages[4] + payload.getLength() + "",
                            CLASS_NAME, messages[8], (byte) 127);

                    }

            }
        catch (Exception exception74)
            {
                throw Unwrap(exception74);
            }

        debugLog.exit(messages[9], CLASS_NAME, messages[8]);

    }

    /* ----------------------------------------
     * Conversion utility methods.
     * ---------------------------------------- */

    public RecordTable getPayload()
    {
        // Returns the held reference, not a copy.
        return payload;
    }

    @Override
    public int length2()
    {

        // With no table only the header counts, matching the four zero bytes toBytes writes in
        // that case.
        if (payload == null)
            return HEADER_SIZE;
        else
            return HEADER_SIZE + payload.getLength();

    }

    /**
     * Convert to a compact byte array representation.
     */
    @Override
    public byte[] toBytes()
        throws Exception
    {

        // Create the output stream.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(output);

        // The prefix is taken from the encoded bytes themselves, so it always equals the number of
        // table bytes that follow.
        if (payload != null)
            {

                byte[] bytes = payload.encode();

                // Write the length, then the encoded table.
                stream.writeInt(bytes.length);
                stream.write(bytes);

            } else
            {
                // No table yields a four-byte block holding a zero length.
                stream.writeInt(0);
            }
        // Return the output byte array.
        return (output.toByteArray());

    }

    /* ----------------------------------------
     * Diagnostic methods.
     * ---------------------------------------- */

    /**
     * Dump the contents of this object.
     */
    @Override
    public void dump()
    {

        super.dump();

        // Display the table.
        printTitle(messages[10]);
        try
            {

                // Encoding is done only to report its size; if payload is null or encoding fails,
                // the catch prints the alternate title instead.
                byte[] container = payload.encode();
                printIntLine(0, messages[6], container.length);
                payload.saveState();

            }
        catch (Exception exception122)
            {
                printTitle(messages[0]);
            }

        System.out.println();

    }

    /**
     * Diagnostic driver method.
     */
    public static void main(String[] args)
    {

        try
            {

                LengthPrefixedBlock source, resurrected;

                // Create and dump a block.
                source = new LengthPrefixedBlock(RecordTable.fromDefaults());
                // Text is captured before encoding so it can be compared with the decoded copy.
                String sourceText = source.toText();

                source.dump();

                // Encode the block and decode it again.
                resurrected = new LengthPrefixedBlock(
                                                      source.toBytes());

                String resurrectedText = resurrected.toText();
                try
                    {
                        source.dump();
                    }
                catch (Exception exception34)
                    {
                        throw Unwrap(exception34);
                    }
                // Compare the text forms.
                if (sourceText.equals(resurrectedText))
                    System.out.println(messages[7]);
                else
                    System.out.println(messages[1]);

            }
        catch (Exception  exception)
            {
                exception.printStackTrace();
            }

    }

    /**
     * Return the given exception unchanged.
     */
    static private Exception Unwrap(Exception trial)
    {
        // Used in each catch so exceptions propagate unchanged.
        return trial;
    }

}
