package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Defines the base record header structure, encoding and decoding.
 * Present to define the fixed length and component record type definition.
 * 
 */
public class BaseRecord {

    /* Record Type Definitions */
    public static final byte NONE_CODE = (byte)0x00;
    public static final byte FIRST_CODE = (byte)0x22;
    public static final byte SECOND_CODE = (byte)0x23;
    public static final byte THIRD_CODE = (byte)0x24;
    public static final byte FOURTH_CODE = (byte)0x25;
    public static final byte FIFTH_CODE = (byte)0x26;
    public static final byte SIXTH_CODE = (byte)0x27;
    
    public static final byte SEVENTH_CODE = (byte)0x28;
    public static final byte EIGHTH_CODE = (byte)0x29;
    public static final byte NINTH_CODE = (byte)0x2A;
    public static final byte TENTH_CODE = (byte)0x2B;
    public static final byte ELEVENTH_CODE = (byte)0x2E;
    
    public static final byte NEGATIVE_CODE_A = (byte)0x80;
    public static final byte NEGATIVE_CODE_B = (byte)0x81;
    public static final byte NEGATIVE_CODE_C = (byte)0x82;
    public static final byte NEGATIVE_CODE_D = (byte)0x83;

    /** Resource bundle exception messages **/
    protected PropertyResource resources = null;

    public static final byte ZERO_CODE = (byte)0x00;

    /** Debug instance **/
    protected static final KMSDebug debug = KMSDebug.getInstance();

    /** The length of the fixed header. **/
    protected static final int HEADER_LENGTH = 4;

    /** The record kind. */
    protected byte kind;

    /** The record version field. */
    protected byte version;

    /** The length of the records. */
    protected short length;

    /** The wrapped response flag. */
    protected byte flags;

    /** Required class name information. **/
    private static final String className;
    
    private static final String[] messages;

    static {
        String[] s = new String[26];
        int i = 0;
        String data = "";
        int mlength = "".length();
        int perc = 10;
        int start = -1;
        int key = 101;
        boolean second = false;
        while (true) {
            start++;
            String temp = data.substring(start, start + perc);
            char[] chars = temp.toCharArray();
            int k = 0;
            // each character is xored with the key and a 7-step pattern
            do {
                chars[k] ^= key ^ (((k % 7) != 0) ? ((k % 7) != 1) ? ((k % 7) != 2) ? 
                        ((k % 7) != 3) ? ((k % 7) != 4) ? ((k % 7) != 5) ? 0x02 :
                        0x3e : 0x72 : 0x63 : 0x60 : 0x22 : 0x2d);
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
            perc = 12;
            start = -1;
            key = 123;
            second = true;
        }
        messages = s;
        className = BaseRecord.class.getName();
    }
    
    /**
     * Constructs a BaseRecord instance (for extending).
     * 
     * @throws Exception The data stream encoding exception.
     */
    public BaseRecord() throws Exception {
        resources = new PropertyResource(messages[3]);
    }

    /**
     * Constructs a record from the given byte array and parses the header.
     * 
     * @param data The data for parsing is given as a byte array.
     * @throws Exception The data stream encoding exception.
     */
    public BaseRecord(final byte[] data) throws Exception {

        resources = new PropertyResource(messages[20]);
        parse(data,0);
    }

    /**
     * Constructs a record from the given byte array at the given offset.
     * 
     * @param data The data for parsing is given as a byte array.
     * @param offset The offset where the record begins.
     * @throws Exception The data stream encoding exception.
     */
    public BaseRecord(final byte[] data, long offset) throws Exception {
        resources = new PropertyResource(messages[3]);
        debug.trace(messages[4], className, messages[21], String.valueOf(offset));
        parse(data,offset);
    }

    /**
     * Parses the record header from the given byte array at the given offset.
     * 
     * @param data The data for parsing is given as a byte array.
     * @param offset The offset where the record begins.
     * @throws Exception The data stream encoding exception.
     */
    private void parse(final byte[] data, long offset) throws Exception {
    	debug.trace(messages[17], className, messages[9], String.valueOf(offset));
    	final String method = messages[18];
    	
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais); 

        try {
            if (dis.available() < HEADER_LENGTH + offset) {
                final String message = resources.getString(messages[25]);
                throw new EkmException(message, className, messages[15], (byte) 127);
            }
        } catch (Exception ioe) {
            throw ioe;
        }
        
        try {
            if (dis.skip(offset) != offset) {
                final String message = resources.getString(messages[12]);
                throw new EkmException(message, className, messages[15], (byte) 80);
            }
        } catch (Exception ioe) {
            throw ioe;
        }

        try {
            this.version = dis.readByte();
            this.flags = dis.readByte();
            this.length = dis.readShort();
            if (dis.available() < this.length - HEADER_LENGTH) {
                String message = resources.getString(messages[12]);
                throw new EkmException(message, className, messages[15], (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }
        try {
            if (debug.isOn(messages[4])) {
                traceData(this.getClass().getName(), data, (int) offset);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            if ((this.flags & 0x7F) != 0) {
                final String message =
                        resources.getFormattedString(messages[0], new Object[]{messages[14],
                                messages[23] + Integer.toHexString(this.flags)});
                throw new EkmException(message, className, method, (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }

        this.flags = (byte) ((this.flags & 0x80) >> 7);
        debug.exit(messages[4], className, messages[15]);
    }

    /**
     * Encodes the record header.
     * 
     * @throws Exception The data stream encoding exception.
     */
    public byte[] encode() throws Exception {
        debug.entry(messages[4], className, messages[8]);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);        
        dos.writeByte(this.version);
        // the flag is stored in the high bit of the flags byte
        dos.writeByte((byte)(this.flags << 7));
        dos.writeShort(this.length);
        debug.exit(messages[4], className, messages[19]);
        return baos.toByteArray();
    }

    /**
     * @param version the version to set
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * @return the version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * @return the length
     */
    public short getLength() {
        return length;
    }
    
    public byte getKind() {
        return BaseRecord.ZERO_CODE;
    }
    
    /**
     * Performs linking of list of records to determine subrecord version.
     * @param records - list of component records
     * @return the linked records
     */
    public static BaseRecord[] linkRecords(Vector records) {
    	
    	debug.entry(messages[4], className, messages[11]);
    	
    	if(records == null) {
    		return null;
    	}
    	
    	if (records.size() == 0) {
    		return new BaseRecord[0];
    	}
    	
    	Object[] allRecords = records.toArray();
    	
    	BaseRecord[] specialized = new BaseRecord[records.size()];
    	specialized[0] = (BaseRecord)allRecords[0];
    	
    	for(int i = 0; i < allRecords.length; i++) {
    		specialized[i] = (BaseRecord)allRecords[i];
    		
    		// special case for last, no link
    		if(i == allRecords.length - 1) {
    			specialized[i].setVersion(BaseRecord.ZERO_CODE);
    		} else {
    			// others link to next based on its kind
            	specialized[i+1] = (BaseRecord)allRecords[i+1];
        		specialized[i].setVersion(specialized[i+1].getKind());
    		}
    	}
    	
    	debug.entry(messages[4],className , messages[7]);
    	return specialized;
    }

    public String dump() throws Exception {

        StringBuffer sb = new StringBuffer();
        byte[] b = encode();

        for (int i = 0; i < b.length; i++) {
            String h = Integer.toHexString(b[i] & 0xFF);
            sb.append(i).append(messages[13]).append(h).append("\n");
        }

        return sb.toString();
    }

    public void writeLog() {
        PacketDumper.printTitle(messages[6]);
    }

    /**
     * Traces the record bytes that were decoded.
     * 
     * @param name The name of the source record decoder.
     * @param data The data from which the record was decoded.
     * @param offset The offset at which the decoder started.
     */
    protected void traceData(String name, byte data[], int offset) {
        debug.entry(messages[4], className, messages[1]);

        int datalength = (data.length - offset);
        if (this.length > datalength) {
            datalength = data.length - offset;
        } else {
            datalength = this.length;
        }
        byte[] trace = new byte[datalength];
        System.arraycopy(data, offset, trace, 0, trace.length);

        debug.trace(messages[4], className, messages[16],
                messages[2] + name);
        debug.trace(messages[4], className, messages[10], String.valueOf(offset));
        debug.trace(messages[4], className, messages[16], trace);
        debug.exit(messages[4], className, messages[16]);
    }

    public void writeFields()  {
        this.writeLog();
        PacketDumper.printByteField(0, messages[24], this.version);
        PacketDumper.printByteField(1, messages[22], (byte) (this.flags << 7));
        PacketDumper.printShortField(2, messages[5], this.length);
    }

}
