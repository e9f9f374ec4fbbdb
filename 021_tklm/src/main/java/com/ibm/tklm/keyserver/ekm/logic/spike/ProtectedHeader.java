/*
 * Parses a protected header from a received byte buffer and exposes its fixed fields and a derived
 * device type. The buffer constructor checks a two-byte start marker and a signed two-byte length,
 * then copies that many bytes, starting at the marker, into payload. parseFields then reads the
 * serial, device id, checksum and six single-byte fields at fixed offsets, and resolveDeviceType
 * maps class and subclass onto a known device type. The second constructor copies an existing
 * header, can increment the four bytes at offset 24, overwrites byte 28 and reparses the copy.
 * Getters return the internal arrays, not copies.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

// This class decodes the protected header. Basic data fields are
// obtained/set.
class ProtectedHeader{

    /**
     * Filled in place by parseFields; the getters hand out these same arrays, so callers share
     * them with this object.
     */
    byte[] serial = new byte[8];
    byte[] deviceId = new byte[12];
    byte[] checksum = new byte[4];
    /**
     * Header bytes 28 to 31, stored as signed Java bytes.
     */
    byte typeCode, subtype, modelCode, status;
    /**
     * Header bytes 32 and 33; resolveDeviceType switches on these to choose the device type.
     */
    byte deviceClass, deviceSubclass;
    byte[] payload;
    /**
     * Length declared in bytes 2 and 3. It counts from the start marker, so it covers the whole
     * header, start and length words included.
     */
    BigInteger payloadLength;
    private KMSDebug debug = KMSDebug.getInstance();
    private static String className;
    // Start word, length word, serial, device id, checksum and six one-byte fields.
    private static final int FIELDS_LENGTH = 4 + 8 + 12 + 4 + 6;
    
    /**
     * Until parseFields calls resolveDeviceType these describe an unknown device; setTypeResolved
     * and setDeviceTypeName can override the result afterwards.
     */
    boolean typeResolved = false;
    String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
    int deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

    // This creates a ProtectedHeader object given an existing one where
    // byte 28 is replaced with the given escapeValue. When the cmdCnt
    // flag is set, the command count embedded in the structure is incremented.
    ProtectedHeader( ProtectedHeader ph, byte escapeValue, boolean cmdCnt )
        throws KLMException {
        final String methodName = stringTable[11];
        debug.entry(methodName,className,stringTable[9]);
        // Requires ph to hold at least 34 payload bytes, as a header from the buffer constructor
        // does, because parseFields below reads offsets 0 to 33 of the copy.
        payloadLength = ph.getPayloadLengthBig();
        // Copying the payload keeps the increment and the byte 28 change from altering the payload
        // array of ph.
        payload = new byte [ph.getPayloadLength()];
        System.arraycopy(ph.getPayload(),0,payload,0,ph.getPayloadLength());
        if(cmdCnt){
            byte[] c = new byte[4];
            // Bytes 24 to 27 are the same bytes parseFields stores as checksum. BigInteger reads
            // them as a signed big-endian value, so FF FF FF FF is -1 and becomes 0. intValue
            // keeps the low 32 bits, so 7F FF FF FF plus one becomes Integer.MIN_VALUE.
            System.arraycopy(payload,24,c,0,c.length);
            BigInteger cbi = new BigInteger(c);
            cbi = cbi.add(BigInteger.ONE);
            int cbi2i = cbi.intValue();
            c = EkmSettings.intToFixedBytes(cbi2i,4);
            System.arraycopy(c,0,payload,24,4);
        }        
        // parseFields reads byte 28 as typeCode, so the escape value becomes getTypeCode of the
        // new header. Parsing must come after both writes so that the fields match the changed
        // payload.
        payload[28] = escapeValue;
        parseFields(payload,0);
        debug.exit(methodName, className, stringTable[13]);        
    }
    
    // Construct a representation of a SPIKE protected header obtained from
    // a buffer (such as a recv'ed byte array) beginning at the given offset.
    ProtectedHeader( byte[] p, int offset ) throws KLMException {
        final String methodName = stringTable[11];       
        debug.entry(methodName,className,stringTable[7]);        
        debug.trace(methodName,className,stringTable[0],stringTable[15]+offset);
        // At least four bytes must remain after offset so that the start marker and the length
        // word can be read.
        if ( p == null || offset < 0 || offset > p.length - 4 ) {
            throw malformedHeader();
        }
        // Test for magic identifier of start of protected header.
        if ( (p[offset]!=(byte)0x02) || (p[offset+1]!=(byte)0x00) ) {
            // A wrong marker is reported in the exit trace with both of its bytes before the
            // exception is thrown.
            debug.exit(methodName,className,stringTable[10],
                       stringTable[5]+p[offset]+p[offset+1]);
            throw new KLMException(2,
                                   1,
                                   stringTable[1],
                                   new Object[] {stringTable[3]});

        }
        // Read the two byte length that follows the start indicator.
        byte[] len = new byte[2];
        len[0] = p[offset+2]; // Hi order byte.
        len[1] = p[offset+3]; // Lo order byte.
        // The one-argument BigInteger constructor reads the bytes as signed two's complement. For
        // example 00 30 gives 48, but a high byte of 0x80 or more gives a negative value that the
        // check below rejects, so the largest length accepted is 32767.
        payloadLength = new BigInteger(len);        
        // Adjust the declared length before copying the payload.
        payloadLength = payloadLength.add(new BigInteger(""));
        // The length must fit in the bytes left after offset and be at least FIELDS_LENGTH, which
        // is 34, so both the copy and parseFields stay inside the buffer. For example, offset 10
        // in a 60-byte buffer allows lengths from 34 to 50.
        if ( payloadLength.signum() < 0
             || payloadLength.compareTo(BigInteger.valueOf(p.length - offset)) > 0
             || payloadLength.intValue() < FIELDS_LENGTH ) {
            throw malformedHeader();
        }
        payload = new byte [payloadLength.intValue()];
        // The copy starts at offset, not after the length word, so payload begins with the start
        // marker and the length word.
        System.arraycopy(p,offset,payload,0,payloadLength.intValue());
        // Parses the original buffer at offset. Those bytes equal payload from index 0, which is
        // the layout the copy constructor relies on when it parses payload at 0.
        parseFields(p,offset);
        debug.exit(methodName,className,stringTable[4]);        
    }
    
    /**
     * Builds the same exception as the bad start marker case, for the bounds and length checks.
     */
    private static KLMException malformedHeader() {
        return new KLMException(2,
                                1,
                                stringTable[1],
                                new Object[] {stringTable[3]});
    }

    // Parse out data fields for serial, checksum, etc. into member fields.
    void parseFields( byte[] p, int offset ){
        final String methodName = stringTable[11];   
        debug.entry(methodName,className,stringTable[17]);        
        // Obtain serial.
        int cursor = offset + 4; // Skip start and length words.
        System.arraycopy(p,cursor,serial,0,8);
        cursor += 8;
        System.arraycopy(p,cursor,deviceId,0,12);
        cursor += 12;
        System.arraycopy(p,cursor,checksum,0,4);
        cursor += 4;
        typeCode = p[cursor];
        ++cursor;
        subtype = p[cursor];
        ++cursor;
        modelCode = p[cursor];
        ++cursor;
        status = p[cursor];
        ++cursor;
        deviceClass = p[cursor];
        ++cursor;
        deviceSubclass = p[cursor];
        // The device type is worked out again on every parse, which discards any value set earlier
        // through setTypeResolved or setDeviceTypeName.
        resolveDeviceType();       
        debug.exit(methodName,className,stringTable[6]);        
    }

    // Obtain number of bytes in protected header structure.
    int getPayloadLength () {       
        // intValue is exact for lengths from the buffer constructor, which accepts at most 32767.
        return payloadLength.intValue();
    }
    // Same as above except data is returned in a big integer format.
    BigInteger getPayloadLengthBig() {
        return payloadLength;
    }
    // Obtain (8 byte) serial number.
    byte[] getSerial() {
        return serial;       
    }
    //Obtain (12 byte) device_id.
    byte[] getDeviceId() {
        return deviceId;        
    }
    
    // Obtain checksum as a sequence of four bytes.
    byte[] getChecksum() {
        final String methodName = stringTable[16];    
        debug.entry(methodName,className,stringTable[14]);
        debug.exit(stringTable[11], className, stringTable[12]);        
        return checksum;
    }

    // Obtain type field.
    byte getTypeCode() {
        return typeCode;
    }
    // Obtain subtype field.
    byte getSubtype() {
        return subtype;
    }

    // Obtain model code field.
    byte getModelCode() {
        return modelCode;
    }

    // Obtain status field.
    byte getStatus() {
        return status;
    }
    // Retrieve payload as a buffer containing the contents of the entire
    // protected header.
    byte[] getPayload() {        
        return payload;
    }
    
    // Obtain device class field.
    public byte getDeviceClass() {
        return deviceClass;
    }
    
    // Obtain device subclass field.
    public byte getDeviceSubclass() {
        return deviceSubclass;
    }
    
    /**
     * Name and flag are reset first. A class and subclass pair that matches no case therefore ends
     * with typeResolved false and the placeholder name, while deviceTypeOrdinal keeps its previous
     * value. For example, class 0x10 with subclass 0x21 gives LTO, class 0x11 gives LTO for any
     * subclass, class 0x20 with subclass 0x10 gives DS8K, and class 0x10 with subclass 0x30 stays
     * unresolved.
     */
    public void resolveDeviceType () {
        deviceTypeName = stringTable[8];
        typeResolved = false;
        switch (deviceClass) {
            // Only subclass 0x00 resolves here. It gives the unknown type but still sets
            // typeResolved to true.
            case 0x00: //Generic
                switch (deviceSubclass) {
                    case 0x00:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                        typeResolved = true;
                        break;
                    default:
                        break;
                };
                break;
            case 0x10: //TAPE
                switch (deviceSubclass) {
                    case 0x00:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
                        typeResolved = true;
                        break;
                    case 0x10:
                    case 0x11:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
                        typeResolved = true;
                        break;
                    case 0x20:
                    case 0x21:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
                        typeResolved = true;
                        break;
                    default:
                        break;
                };
                break;
            case 0x11: //LTO
                deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
                typeResolved = true;
                break;
            case 0x20: //DISK
                switch (deviceSubclass) {
                    case 0x00:
                    case 0x10:
                        deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
                        deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
                        typeResolved = true;
                        break;
                    default:
                        break;
                };
                break;
            case 0x21: //DS8K
                deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
                deviceTypeOrdinal = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
                typeResolved = true;
                break;
            default:
                break;
        }
    }
    
    public boolean isTypeResolved () {
        return typeResolved;
    }
    
    public void setTypeResolved (boolean isResolved) {
        typeResolved = isResolved;
    }
    
    public String getDeviceTypeName () {        
        return deviceTypeName;
    }
    
    public int getDeviceTypeOrdinal () {
        return deviceTypeOrdinal;
    }
    
    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }
    static final public String header;
    /**
     * Text looked up by index for trace messages, method names and exception arguments. The static
     * block below fills it once, and also sets header and className.
     */
    static private final String[] stringTable = new String[18];
    // Decode the string table from its two encoded parts.
    static {
        int stringTableIndex=0;
        int stringTableStringItemStartPosition=-1;
        String stringTableEncodedRawString="";
        int stringTableRawStringLength="".length();
        char stringTableDecode_c=20;
        String stringTableDecode_temp=null;
        int stringTableInCodeValue=53;
        boolean secondPart=false;
        while(true)
        {
            stringTableStringItemStartPosition++;
            char[] chars = stringTableEncodedRawString.substring(stringTableStringItemStartPosition,stringTableStringItemStartPosition+stringTableDecode_c).toCharArray();
            int i=0;
            do
            {
                int mask;
                switch(i%7)
                {
                  case 0:
                    mask= 113;
                    break;
                  case 1:
                    mask= 67;
                    break;
                  case 2:
                    mask= 33;
                    break;
                  case 3:
                    mask= 84;
                    break;
                  case 4:
                    mask= 69;
                    break;
                  case 5:
                    mask= 64;
                    break;
                  default:
                    mask= 25;
                    break;
                }
                chars[i]=(char)(chars[i]^(stringTableInCodeValue^mask));
                i++;
            }
            while(i<chars.length);
            stringTableDecode_temp=new String(chars).intern();
            stringTable[stringTableIndex++]=stringTableDecode_temp;
            stringTableStringItemStartPosition+=stringTableDecode_c;
            if(stringTableStringItemStartPosition<stringTableRawStringLength)
            {
                stringTableDecode_c=stringTableEncodedRawString.charAt(stringTableStringItemStartPosition);
                continue;
            }
            if(secondPart)
            {
                break;
            }
            secondPart=true;
            stringTableEncodedRawString="";
            stringTableRawStringLength="".length();
            stringTableDecode_c=5;
            stringTableStringItemStartPosition=-1;
            stringTableInCodeValue=14;
        }
        // header and className are assigned only after the table is filled, so both are ready once
        // class initialization finishes.
        header=stringTable[2];
        className=ProtectedHeader.class.getName();
    }
}
