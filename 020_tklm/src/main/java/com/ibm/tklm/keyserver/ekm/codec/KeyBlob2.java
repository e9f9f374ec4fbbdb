package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyBlob2 extends BaseRecord {

    // Private constants
    private static final byte VERSION = (byte) 0x01;
    private static final short RESERVED = (short) 0x0000;
    private static final byte HEADER_SIZE = (byte) 0x08; // including length,
                                                            // datakind(4)
    private static final String CLASS_NAME = KeyBlob2.class.getName();

    // Private data fields
    private short type;
    private byte[] expected;
    private byte[] payload;

    // Constructors
    public KeyBlob2() throws Exception {

        flags = VERSION;

    } // end constructor

    public KeyBlob2(byte[] pktbuf) throws Exception {

        super(pktbuf);
        readFrom(pktbuf, HEADER_SIZE / 2); // part of this object, skip
                                              // length and kind

    } // end constructor

    /*
     * Construct a KeyBlob2 from a byte array starting at any arbitrary position in the
     * array containing the encoded structure
     */
    public KeyBlob2(byte[] pktbuf, long cursor) throws Exception {

        super(pktbuf, cursor);

        debug.trace(strings[8], CLASS_NAME, strings[11],
                String.valueOf(cursor));

        readFrom(pktbuf, cursor + HEADER_SIZE / 2);

    } // end constructor

    private void readFrom(byte[] pktbuf, long cursor) throws Exception {

        String methodName = strings[18];

        try {

            // Trace input values
            debug.trace(strings[21], CLASS_NAME, strings[3],
                        String.valueOf(cursor));

            // Validate input values
            if (flags != VERSION) {

                throw new EkmException(strings[0],
                                       CLASS_NAME, methodName,
                                       (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Setup input stream
        ByteArrayInputStream bais = new ByteArrayInputStream(pktbuf);
        DataInputStream dis = new DataInputStream(bais);

        // Skip to starting point
        try {

            if (dis.skip(cursor) != cursor) {

                throw new EkmException(strings[4], CLASS_NAME, methodName, (byte) 80);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Extract values
        try {

            type = dis.readShort(); // 0
            debug.trace(strings[21], CLASS_NAME, strings[7],
                        String.valueOf(type));

            PacketDumper.traceInteger(strings[1], type);

            if (type != 21) {

                throw new EkmException(strings[5] + type + "", CLASS_NAME, methodName, (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        try {

            if (dis.readShort() != RESERVED) {

                throw new EkmException(strings[6], CLASS_NAME, methodName, (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Extract values
        int payloadLen = length - HEADER_SIZE;

        // Validate for sanity
        try {

            if (payloadLen < 1) {

                throw new EkmException(strings[23] + payloadLen + "", CLASS_NAME, methodName, (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        try {

            payload = new byte[payloadLen];

            if (dis.read(payload, 0, payloadLen) < payloadLen) {

                throw new EkmException(strings[9], CLASS_NAME, methodName, (byte) 80);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

    } // end method readFrom

    // Getter/setter methods
    @Override
    public byte getKind() {

        // Return result
        return 34;

    } // end method getKind

    public short getType() {

        // Return result
        return type;

    } // end method getType

    public void setType(short newType) throws Exception {

        // Set accessible and local fields
        try {

            type = newType;
            System.out.println(strings[24] + ByteUtil.formatShort(newType));

            // Handle type-specific reactions
            switch (newType) {

            case 14:

                // This type pads its payload to the template length
                expected = AttributeEntry.ID_TEMPLATE;

                if (payload != null) {

                    setPayload(payload);

                } // end if

                break;

            case 21:

                if (payload != null) {

                    setPayload(payload);

                } // end if

                break;

            default:

                throw new EkmException(strings[16] +
                newType + "",
                CLASS_NAME, strings[19], (byte) 85);

            } // end switch

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

    } // end method setType

    public byte[] getPayload() {

        // Return results
        return payload;

    } // end method getPayload

    public void setPayload(byte[] newPayload) throws Exception {

        // Handle type-specific reactions
        try {

            if (type == 14) {

                // Make sure the payload is the expected size
                if (newPayload.length < expected.length) {

                    byte[] temp = new byte[expected.length];
                    // Compute offset of payload bytes in new payload array
                    int payOffset = expected.length - newPayload.length;
                    // Compute length of payload in new payload array
                    int payLength = temp.length - payOffset;

                    // Put payload in array with offset
                    System.arraycopy(newPayload, 0, temp, payOffset, payLength);

                    // Store that as local copy
                    payload = temp;

                } else {

                    if (newPayload.length > expected.length) {

                        throw new EkmException(strings[20],
                                               CLASS_NAME, strings[17],
                                               (byte) 85);

                    } else {

                        // Store newPayload directly
                        payload = newPayload;
                        return;

                    } // end if

                } // end if

            } else {

                // All others just store it
                payload = newPayload;

            } // end if

            // Trace results
            debug.trace(strings[21], CLASS_NAME, strings[2],
                        String.valueOf(newPayload.length));

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

    } // end method setPayload

    // Utility methods
    @Override
    public byte[] encode() throws Exception {

        // OutputStream
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        // Trace input values
        try {

            debug.entry(strings[21], CLASS_NAME, strings[15]);

            // Verify required fields are present
            if (payload == null) {

                throw new EkmException(strings[10],
                                       CLASS_NAME, strings[25],
                                       (byte) 127);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        // Partial length computations
        length = (short) (HEADER_SIZE + payload.length);

        // Setup streams
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        // Write superclass chunk
        dos.write(super.encode());

        // Write unique header chunk
        dos.writeShort(type);
        dos.writeShort(RESERVED); // Reserved

        // byteArray itself was already an Array
        baos.write(payload);

        // Perform return processing
        byte[] answer = baos.toByteArray();

        try {

            if (debug.isOn(strings[21])) {

                debug.trace(strings[21], CLASS_NAME, strings[25], answer);

            } // end if

        } catch (Exception e) {

            throw wrapException(e);

        } // end try

        debug.exit(strings[21], CLASS_NAME, strings[25]);

        // Return result
        return answer;

    } // end method encode

    // Debug/presentation methods
    @Override
    public void writeLog() {

        // Write to log
        PacketDumper.printTitle(strings[13]);

    } // end method writeLog

    @Override
    public void writeFields() {

        // Invoke superclass capability
        super.writeFields();

        // Display local fields
        PacketDumper.printShortField(4, strings[12], type);
        PacketDumper.printShortField(6, strings[22], RESERVED);

        // byteArrays are generally bulky and should be trimmed
        PacketDumper.printByteArrayEnds(8, strings[14], payload);

    } // end method writeFields

    private static Exception wrapException(Exception ee) {

        return ee;

    } // end wrapException

    static {
        String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u001d';
        int position = -1;
        decode: while (true) {
            int key = 125;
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
                        mask = 64;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 95;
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
                    partLength = '\u0011';
                    position = -1;
                }
                key = 43;
                position++;
                part = packed.substring(position, position + partLength);
                stage = 0;
            }
        }
    }

    private static final String[] strings;
}
