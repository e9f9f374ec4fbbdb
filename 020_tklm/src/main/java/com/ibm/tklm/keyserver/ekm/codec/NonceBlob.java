package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NonceBlob extends BaseRecord {

    // Private constants
    public static final int MIN_LENGTH = 16;
    public static final int MAX_LENGTH = 256;

    private static final int VERSION = 1;

    private static final String CLASS_NAME = NonceBlob.class.getName();

    // Private data fields
    private byte[] data;

    // Constructors
    public NonceBlob() throws Exception {

        flags = VERSION;

    } // end constructor

    public NonceBlob(byte[] pktbuf) throws Exception {

        super(pktbuf);

        readFrom(pktbuf, 4); // part of this object, skip klength
                             // and
                             // dkind

    } // end constructor

    /*
     * Construct a NonceBlob from a byte array starting at any arbitrary
     * position in the array containing the encoded structure
     */
    public NonceBlob(byte[] pktbuf, long cursor) throws Exception {

        super(pktbuf, cursor);

        debug.trace(strings[10], CLASS_NAME, strings[6],
                String.valueOf(cursor));

        readFrom(pktbuf, cursor + 4);

    } // end constructor

    private void readFrom(byte[] pktbuf, long cursor) throws Exception {

        String methodName = strings[3];

        try {

            // Trace input values
            debug.trace(strings[19], CLASS_NAME, strings[5],
                    String.valueOf(cursor));

            // Validate input values
            if (flags != VERSION) {

                throw new EkmException(resources.getFormattedString(strings[14],
                        new Object[] { strings[18], strings[9] + flags }),
                        CLASS_NAME, methodName, (byte) 127);

            } // end if

            // Validate min length
            if ((length - 4) < MIN_LENGTH) {

                throw new EkmException(resources.getFormattedString(strings[14],
                        new Object[] { strings[18], strings[13] + (length - 4) }),
                        CLASS_NAME, methodName, (byte) 127);

            } // end if

            // Validate max length
            if ((length - 4) > MAX_LENGTH) {
                throw new EkmException(resources.getFormattedString(strings[14],
                        new Object[] { strings[18], strings[1] + (length - 4) }),
                        CLASS_NAME, methodName, (byte) 127);
            }

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Setup input stream
        ByteArrayInputStream bais = new ByteArrayInputStream(pktbuf);
        DataInputStream dis = new DataInputStream(bais);

        // Skip to starting point
        try {

            if (dis.skip(cursor) != cursor) {

                throw new EkmException(resources.getString(strings[4]),
                        CLASS_NAME, methodName, (byte) 80);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Extract values
        try {

            data = new byte[length - 4];

            if (dis.read(data, 0, data.length) < data.length) {

                throw new EkmException(resources.getString(strings[2]),
                        CLASS_NAME, methodName, (byte) 80);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

    } // end method readFrom

    // Getter/setter methods
    @Override
    public byte getKind() {

        // Return result
        return 40;

    } // end method getKind

    /**
     * @param data
     *            the data to set ranges from 16 bytes (128 bits) to 256 bytes
     *            (2048 bits)
     */
    public void setData(byte[] data) throws Exception {

        // Validate min length
        try {

            if (data.length < MIN_LENGTH) {

                throw new EkmException(resources.getFormattedString(strings[0],
                        new Object[] { strings[15],
                                strings[16] + data.length }),
                        CLASS_NAME, strings[8], (byte) 127);

            } // end if

            // Validate max length
            if (data.length > MAX_LENGTH) {

                throw new EkmException(resources.getFormattedString(strings[0],
                        new Object[] { strings[15],
                                strings[16] + data.length }),
                        CLASS_NAME, strings[8], (byte) 127);

            } // end if

            // Accept input
            this.data = data;

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

    } // end method setData

    /**
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    // Utility methods
    @Override
    @SuppressWarnings("resource")
    public byte[] encode() throws Exception {

        // OutputStream
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        // Trace input values
        debug.entry(strings[19], CLASS_NAME, strings[17]);

        // Partial length computations
        length = (short) (4 + data.length);

        // Setup streams
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        // Write superclass chunk
        byte[] rawData = super.encode();

        try {

            dos.write(rawData);

            // Verify required fields are present
            if (data == null) {

                throw new EkmException(strings[20], CLASS_NAME, strings[11],
                        (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // byteArray itself was already an Array
        baos.write(data);

        // Perform return processing
        byte[] answer = baos.toByteArray();

        try {

            if (debug.isOn(strings[19])) {

                debug.trace(strings[19], CLASS_NAME, strings[11], answer);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        debug.exit(strings[19], CLASS_NAME, strings[11]);

        // Return result
        return answer;

    } // end method encode

    // Debug/presentation methods
    @Override
    public void writeLog() {

        // Write to log
        PacketDumper.printTitle(strings[7]);

    } // end method writeLog

    @Override
    public void writeFields() {

        // Invoke superclass capability
        super.writeFields();

        // byteArrays are generally bulky and should be trimmed
        PacketDumper.printByteArrayEnds(4, strings[12], data);

    } // end method writeFields

    private static Exception wrapException(Exception ee) {

        return ee;

    } // end wrapException

    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\n';
        int position = -1;
        decode: while (true) {
            int key = 24;
            position++;
            String part = packed.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                // XOR each character with the key and a mask cycling over seven values
                do {
                    int mask;
                    switch (index % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 111;
                        break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += partLength) < packedLength) {
                    partLength = packed.charAt(position);
                    if (stage != 0) {
                        continue decode;
                    }
                } else if (stage == 0) {
                    strings = decoded;
                    break decode;
                } else {
                    packed = "";
                    packedLength = ""
                            .length();
                    partLength = '\u0005';
                    position = -1;
                }
                key = 10;
                position++;
                part = packed.substring(position, position + partLength);
                stage = 0;
            }
        }
    }
    private static final String[] strings;

}
