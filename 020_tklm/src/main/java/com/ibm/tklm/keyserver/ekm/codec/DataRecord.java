package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Defines the Data record, encoding and decoding.
 * 
 */
public class DataRecord extends BaseRecord {

    /** The flag value of a basic data record. */
    public static final byte TYPE_BASIC = 0x01;

    /** The only accepted data record type. */
    public static final byte TYPE_PAYLOAD = (byte)0x0B;

    /** Defines the byte value for basic record. */
    private static final int VERSION_ONE = 0x1;

    /** Reserved. */
    private static final short RESERVED = 0;

    /** The fixed number of bytes for data record header. */
    private static final byte FIXED_HEADER_SIZE = DataRecord.HEADER_LENGTH + 4;

    /** Required class name information (for tracing.) **/
    private static String className3;

    /** The type of data record being sent. */
    private byte type;

    /** The data carried by the record. */
    private byte[] payload;
    
    private KMSDebug log = KMSDebug.getInstance();
    
    private static final String[] messages2;
    
    static {
        String[] s = new String[35];
        int i = 0;
        String data = "";
        int mlength = "".length();
        int perc = 10;
        int start = -1;
        int key = 110;
        boolean second = false;
        while (true) {
            start++;
            String temp = data.substring(start, start + perc);
            char[] chars = temp.toCharArray();
            int k = 0;
            // each character is xored with the key and a 7-step pattern
            do {
                chars[k] ^= key ^ (((k % 7) != 0) ? ((k % 7) != 1) ? ((k % 7) != 2) ? 
                        ((k % 7) != 3) ? ((k % 7) != 4) ? ((k % 7) != 5) ? 0x06 :
                        0x28 : 0x75 : 0x37 : 0x61 : 0x30 : 0x70);
                k++;
            } while (k < chars.length);
            s[i++] = new String(chars).intern();
            start += perc;
            if (start < mlength) {
                // the next chunk length precedes the chunk
                perc = data.charAt(start);
                continue;
            }
            if (second) {
                break;
            }
            data = "";
            mlength = "".length();
            perc = 13;
            start = -1;
            key = 28;
            second = true;
        }
        messages2 = s;
        className3 = DataRecord.class.getName();
    }

    /**
     * Constructs an empty data record.
     * 
     * @throws Exception The data stream encoding exception.
     */
    public DataRecord() throws Exception {
        log.entry(messages2[12], className3, messages2[31]);
        this.flags |= TYPE_BASIC;
        log.exit(messages2[12], className3, messages2[31]);
    }

    /**
     * Constructs a data record from the given byte array.
     * 
     * @param data The data for parsing is given as a byte array.
     * @throws Exception The data stream encoding exception.
     */
    public DataRecord(final byte[] data) throws Exception {
        super(data);
        log.entry(messages2[12], className3, messages2[31]);
        parsePayload(data, HEADER_LENGTH);
        log.exit(messages2[12], className3, messages2[31]);
    }

    /**
     * Constructs a data record from the given byte array at the given offset.
     * 
     * @param data The data for parsing is given as a byte array.
     * @param offset The offset where the data begin.
     * @throws Exception The data stream encoding exception.
     */
    public DataRecord(final byte[] data, long offset) throws Exception {
        super(data, offset);
        log.entry(messages2[6], className3, messages2[8]);
        parsePayload(data, offset + HEADER_LENGTH);
        log.exit(messages2[12], className3, messages2[31]);
    }

    /**
     * Parses the arguments from the given data at the given offset.
     * 
     * @param data The data for parsing is given as a byte array.
     * @param offset The offset where the data begin.
     * @throws Exception The data stream encoding exception.
     */
    private void parsePayload(final byte[] data, long offset) throws Exception {
        final String method = messages2[29];
        try {
            log.entry(messages2[12], className3, messages2[23]);
            if (this.flags != TYPE_BASIC) {
                final String message =
                        resources.getFormattedString(messages2[0], new Object[]{messages2[31],
                                messages2[15]});
                throw new EkmException(message, className3, method, (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            if (dis.skip(offset) != offset) {
                final String message = resources.getString(messages2[5]);
                throw new EkmException(message, className3, method, (byte) 80);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        try {
            this.type = dis.readByte();
            if (this.type != TYPE_PAYLOAD) {
                final String message =
                        resources.getFormattedString(messages2[0], new Object[]{messages2[31],
                                messages2[28]});
                throw new EkmException(message, className3, method, (byte) 127);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        try {
            if (dis.readByte() != RESERVED) {
                final String message =
                        resources.getFormattedString(messages2[0], new Object[]{messages2[31],
                                messages2[13]});
                throw new EkmException(message, className3, method, (byte) 127);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        try {
            if (dis.readShort() != RESERVED) {
                final String message =
                        resources.getFormattedString(messages2[0], new Object[]{messages2[31],
                                messages2[24]});
                throw new EkmException(message, className3, method, (byte) 127);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        int size = this.length - FIXED_HEADER_SIZE;

        try {
            if (size < 1) {
                final String message =
                        resources.getFormattedString(messages2[0], new Object[]{messages2[31],
                                messages2[10]});
                throw new EkmException(message, className3, method, (byte) 127);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        try {
            this.payload = new byte[size];
            if (dis.read(this.payload, 0, payload.length) != this.payload.length) {
                final String message = resources.getString(messages2[4]);
                throw new EkmException(message, className3, method, (byte) 80);
            }
        } catch (Exception ioe) {
            throw ioe;
        }
        log.exit(messages2[12], className3, messages2[23]);
    }

    public byte getType() {
        log.entry(messages2[12], className3, messages2[25]);
        log.exit(messages2[12], className3, messages2[33]);
        return type;
    }

    public void setType(byte type) {
        log.entry(messages2[12], className3, messages2[19]);
        this.type = type;
        log.exit(messages2[12], className3, messages2[22]);
    }

    public byte[] getPayload() {
        log.entry(messages2[12], className3, messages2[2]);
        log.exit(messages2[12], className3, messages2[27]);
        return payload;
    }

    public void setPayload(byte[] payload) {
        log.entry(messages2[12], className3, messages2[21]);
        this.payload = payload;
        log.exit(messages2[12], className3, messages2[16]);
    }

    /**
     * Encodes the record header and payload.
     * 
     * @throws Exception The data stream encoding exception.
     */
    @Override
    public byte[] encode() throws Exception {
        final String method = messages2[3];
        log.entry(messages2[12], className3, messages2[26]);
        
        // a missing payload is reported below
        this.length = (short)((payload == null ? 0 : payload.length) + 8);
            
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // encodes the embedded base record
        byte[] base = super.encode();
        try {

            dos.write(base, 0, base.length);
            dos.writeByte(type);
            dos.writeShort(RESERVED);
            dos.writeByte(RESERVED);
            if(this.payload == null) {
                final String message =
                        resources.getFormattedString(messages2[9], new Object[]{messages2[31],
                                messages2[34]});
                throw new EkmException(message, className3, method, (byte) 127);                
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        baos.write(payload);

        log.exit(messages2[12], className3, messages2[26]);
        return baos.toByteArray();
    }

    @Override
    public void writeLog() {
        log.entry(messages2[12], className3, messages2[7]);
        PacketDumper.printTitle(messages2[11]);
        log.exit(messages2[12], className3, messages2[1]);
    }

    @Override
    public void writeFields() {
        log.entry(messages2[12], className3, messages2[20]);
        super.writeFields();
        PacketDumper.printByteField(4, messages2[32], type);
        PacketDumper.printByteField(5, messages2[17], (byte) 0);
        PacketDumper.printByteField(7, messages2[30], (byte) 0);
        PacketDumper.printByteArrayEnds(8, messages2[18], this.payload);
        log.exit(messages2[12], className3, messages2[14]);
    }

    @Override
    public byte getKind() {
        return BaseRecord.SIXTH_CODE;
    }
}
