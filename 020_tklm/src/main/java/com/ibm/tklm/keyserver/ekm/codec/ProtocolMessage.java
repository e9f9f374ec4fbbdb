package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The Protocol Message payload consists of an EKM header followed by a chain
 * of records:
 * <ul>
 * <li/>Header Metadata
 * <li/>Key Record Table
 * <li/>Key Blob (optional)
 * <li/>Key Blob 2
 * <li/>Nonce Blob
 * </ul>
 */
public class ProtocolMessage extends HeaderRecord {

    /**
     * The constant used to identify the class in debug logs.
     */
    private static final String CLASS_NAME = ProtocolMessage.class.getName();

    /** The constant length of the protocol message payload. **/
    private static final short PROTOCOL_LENGTH = 258;

    /** Constant 0 flag value **/
    private static final int ZERO_FLAG = 0;

    // Class variables: Data members
    private MetadataBlock header;
    private KeyRecordTable attributes;
    private KeyBlob extension;
    private KeyBlob2 certificates;
    private NonceBlob trailer2;

    private KMSDebug debugLog = KMSDebug.getInstance();

    private static final String[] STRINGS;

    static {
        // Decode the string table from its two encoded blocks.
        String[] strings = new String[33];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 5;
        int position = -1;
        int key = 73;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 25;
            position = -1;
            key = 5;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * Instantiate a protocol message.
     * <p/>
     * Message is passed a byte array containing the encoded message payload.
     * A parsing of the constituent sub-fields is initiated during which these
     * records are checked for uniqueness and validity.
     * 
     * @param data
     *            Array of bytes containing the encoded message payload.
     * @exception Exception
     *                Thrown if an error occurs processing this message.
     */
    public ProtocolMessage(byte[] data) throws Exception {
        this(data, 0);
        this.debugLog.entry(STRINGS[0],
                CLASS_NAME, CLASS_NAME);
        this.debugLog.exit(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
    } // end ProtocolMessage

    public ProtocolMessage(byte[] data, long offset) throws Exception {
        super(data, offset);
        final String funcName = STRINGS[14];

        try {
            this.debugLog.entry(STRINGS[5],
                    CLASS_NAME, CLASS_NAME);

            if (type != 0x41) { // Sanity Check
                throw new EkmException(messages.getFormattedString(STRINGS[10],
                        new Object[] { STRINGS[26],
                                STRINGS[19] + this.type }),
                        funcName, funcName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        
        try {
            if (length != PROTOCOL_LENGTH) {
                throw new EkmException(messages.getFormattedString(STRINGS[24],
                        new Object[] { STRINGS[8],
                                STRINGS[22] + this.length }), CLASS_NAME,
                        funcName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        // Tail Section is an ekmHeader, required.
        tail = new EkmHeader(data, offset + this.getHeaderSize());
        long nAttrCount = tail.getAttrCount();

        try {
            if (nAttrCount != 0) {
                throw new EkmException(messages.getFormattedString(STRINGS[24],
                        new Object[] { STRINGS[14], STRINGS[17] }), CLASS_NAME,
                        funcName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        try {

            int nWrapped = tail.getWrapped();
            if (nWrapped != 0x01) {
                throw new EkmException(messages.getFormattedString(STRINGS[24],
                        new Object[] { STRINGS[8],
                                STRINGS[15] + nWrapped }),
                        funcName, funcName, (byte) 127);
            }

        } catch (Exception e) {
            throw wrapException(e);
        }

        try {
            // must be 0

            int nCompressed = tail.getCompressed();
            if (nCompressed != 0x00) {
                throw new EkmException(messages.getFormattedString(STRINGS[24],
                        new Object[] { STRINGS[8],
                                STRINGS[21] + nCompressed }), CLASS_NAME,
                        funcName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        try {
            long nDataLength = tail.getDataLength();
            if (nDataLength != 0) {
                throw new EkmException(messages.getFormattedString(STRINGS[24],
                        new Object[] { STRINGS[8],
                                STRINGS[2] + nDataLength }), CLASS_NAME,
                        funcName, (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        // To parse sections, skip the initial 0X1C header metadata
        parseSections(data, offset + this.getHeaderSize() + 28);
        this.debugLog.exit(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
    } // end ProtocolMessage


    /**
     * Create an empty ProtocolMessage with the default header values.
     * 
     * @exception Exception
     *                Thrown if an error occurs processing this message.
     */
    public ProtocolMessage() throws Exception {
        this.debugLog.entry(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
        this.type = 0x41;
        this.length = 0x0102;
        this.tail = new EkmHeader(); // Tail Section is an ekmHeader, required.
        tail.setAttrCount(0x00);
        tail.setWrapped((byte) 0x01);
        tail.setDataLength(0x00);
        tail.setCompressed((byte) 0x00);
        this.writeByte((byte) 0x83);
        this.debugLog.exit(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
    }

    /**
     * Create an empty ProtocolMessage with the default header values.
     * 
     * @exception Exception
     *                Thrown if an error occurs processing this message.
     */
    public ProtocolMessage(boolean noMetadata) throws Exception {
        super(noMetadata);
        this.debugLog.entry(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
        this.type = 0x41;
        this.length = 0x0102;
        this.tail = new EkmHeader(); // Tail Section is an ekmHeader, required.
        tail.setAttrCount(0x00);
        tail.setWrapped((byte) 0x01);
        tail.setDataLength(0x00);
        tail.setCompressed((byte) 0x00);
        this.writeByte((byte) 0x83);
        this.debugLog.exit(STRINGS[5],
                CLASS_NAME, CLASS_NAME);
    }


    /**
     * Validate and parse the sub-fields of the protocol message payload.
     * <p/>
     * Message is passed a byte array containing the sub-fields of the payload
     * and a staring offset. Each record is consumed by a class of matching
     * field type, after which the next record is fetched until a record type
     * of 0 is reached, or an error occurs. Where a matching field type is
     * fetched more than once, the message will be rejected. Unrecognized
     * records with a flag value of 1 are rejected as well.
     * 
     * @param data
     *            Array of bytes containing the encoded message payload.
     * @param offset
     *            32-bit unsigned start location of the first record of field.
     * @exception Exception
     *                Thrown if an error occurs processing this message.
     */
    private void parseSections(byte[] data, long offset) throws Exception {

        String funcName = STRINGS[29];
        BaseRecord secObj = null;

        byte byType = this.tail.getType();

        // Process each record field within associated containing field.
        for (;; offset += secObj.getLength() & 0xffffffffL, byType = secObj.getVersion()) {

            switch (byType) {

                case (byte) 0x81: // Key Record Table
                    try {
                        if (this.attributes != null) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[1],
                                    new Object[] { STRINGS[13],
                                            STRINGS[14] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    this.attributes = new KeyRecordTable(data, offset);
                    secObj = this.attributes; // Save new object to tuple.
                    break;

                case (byte) 0x83: // Header Metadata
                    try {
                        if (this.header != null) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[4],
                                    new Object[] { STRINGS[6],
                                            STRINGS[9] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    this.header = new MetadataBlock(data, offset);
                    secObj = this.header; // Save new object to tuple.
                    break;

                case (byte) 0x82: // Key Blob
                    try {
                        if (this.extension != null) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[1],
                                    new Object[] { STRINGS[3],
                                            STRINGS[14] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    this.extension = new KeyBlob(data, offset);
                    secObj = this.extension; // Save new object to tuple.
                    break;

                case 0x22: // Key Blob2
                    try {
                        if (this.certificates != null) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[1],
                                    new Object[] { STRINGS[7],
                                            STRINGS[14] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    this.certificates = new KeyBlob2(data, offset);
                    secObj = this.certificates; // Save new object to tuple.
                    break;

                case 0x00: // base record type 0 marks the end.
                    return;

                case 0x28: // Nonce Blob
                    try {
                        if (this.trailer2 != null) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[1],
                                    new Object[] { STRINGS[28],
                                            STRINGS[14] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    this.trailer2 = new NonceBlob(data, offset);
                    secObj = this.trailer2; // Save new object to tuple.
                    break;

                default: // Unrecognized field type
                    try {
                        secObj = new BaseRecord(data, offset);
                        if (secObj.flags == 1) {
                            throw new EkmException(messages.getFormattedString(
                                    STRINGS[30],
                                    new Object[] { STRINGS[14],
                                            STRINGS[12] }), CLASS_NAME,
                                    funcName, (byte) 116);
                        }

                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    break;
            }

        }

    } // end parseSections

    /**
     * Encode the Protocol Message.
     * <p/>
     * Message is passed nothing. Once all sub-fields are gathered and validated
     * this method can be invoked to construct a byte array from the header and
     * the sub-fields.
     *
     * @return byte[] Encoded object.
     */
    @Override
    public byte[] encode() throws Exception {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(bOut);
        final String funcName = STRINGS[18];

        // Write Message Header Metadata
        try {
            if (this.header == null) {
                throw new EkmException(messages.getFormattedString(STRINGS[20],
                        new Object[] { STRINGS[23],
                                STRINGS[31] }), CLASS_NAME, funcName,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            this.tail.setType((byte) 0x83);
            this.header.setType((byte) 0x81);
            dOut.write(this.header.encode()); // Fetch encoded base record.
        } catch (Exception e) {
            throw wrapException(e);
        }

        // Write Key Record Table and associated optional sections.
        try {
            if (this.attributes == null) {
                throw new EkmException(messages.getFormattedString(STRINGS[30],
                        new Object[] { STRINGS[32],
                                STRINGS[25] }), CLASS_NAME, funcName,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        try {
            if (this.extension != null) {
                this.attributes.setType((byte) 0x82);
            } else {
                this.attributes.setType((byte) 0x22);
            }
            dOut.write(this.attributes.encode()); // Fetch encoded base record.
            if (this.extension != null) {
                this.extension.setType((byte) 0x22);
                dOut.write(this.extension.encode()); // Fetch encoded base
                // record.
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        // Write Certificate Record Table and associated optional sections.
        try {
            if (this.certificates == null) {
                throw new EkmException(messages.getFormattedString(STRINGS[30],
                        new Object[] { STRINGS[32],
                                STRINGS[11] }), CLASS_NAME, funcName,
                        (byte) 116);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        certificates.setType((byte) 0x28);
        dOut.write(this.certificates.encode()); // Fetch encoded base
        // record.

        // Write Nonce and Tag Information Record Table.
        try {
            if (this.trailer2 == null) {
                throw new EkmException(messages.getFormattedString(STRINGS[30],
                        new Object[] { STRINGS[32],
                                STRINGS[27] }), CLASS_NAME, funcName,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }
        this.trailer2.setType((byte) 0x00); // No more records to follow.
        dOut.write(this.trailer2.encode()); // Fetch encoded base record.

        byte[] payloadArray = bOut.toByteArray();

        this.tail.setTotalLength(0x1c + payloadArray.length);
        byte[] headerArray = super.encode();

        ByteArrayOutputStream bOut2 = new ByteArrayOutputStream();
        DataOutputStream dOut2 = new DataOutputStream(bOut2);
        dOut2.write(headerArray);
        dOut2.write(this.tail.serialize());
        dOut2.write(payloadArray);

        return bOut2.toByteArray();
    } // end encode

    /**
     * Get the Header Metadata object.
     * 
     * @return MetadataBlock Header metadata object.
     */
    public MetadataBlock getHeader() {

        return this.header;

    } // end getHeader


    /**
     * Set the header object.
     * <p/>
     * Method is passed a Header metadata object to be referenced therein.
     * 
     * @param header
     *            Header metadata object.
     */
    public void setHeader(MetadataBlock header) {

        this.header = header;

    } // end setHeader

    /**
     * Get the attribute record table object.
     * 
     * @return KeyRecordTable Key Record Table object.
     */

    public KeyRecordTable getAttributes() {

        return this.attributes;

    } // end getAttributes


    /**
     * Set the encoded attribute record table object.
     * <p/>
     * Method is passed a Key Record Table object to be referenced therein.
     * 
     * @param attr
     *            Encoded Key Record Table object.
     */

    public void setAttributes(KeyRecordTable attr) {

        this.attributes = attr;

    } // end setAttributes


    /**
     * Get the Extension Key Blob.
     * 
     * @return KeyBlob Extension Key Blob object.
     */
    public KeyBlob getExtension() {

        return this.extension;

    } // end getExtension


    /**
     * Set the Extension object.
     * <p/>
     * Method is passed a Key Blob representing an encoded Extension Key Blob to
     * be referenced therein.
     * 
     * @param extension
     *            Encoded Extension.
     */
    public void setExtension(KeyBlob extension) {

        this.extension = extension;

    } // end setExtension

    /**
     * Get the Certificate Key Blob2.
     * 
     * @return KeyBlob2 Certificates Key Blob 2 object
     */
    public KeyBlob2 getCertificates() {

        return this.certificates;

    } // end getCertificates


    /**
     * Set the Certificates object.
     * <p/>
     * Method is passed a Key Blob2 representing an encoded Certificates Key
     * Blob2 to be referenced therein.
     * 
     * @param certificates
     *            Key Blob2 object representing decoded Certificates Blob
     */
    public void setCertificates(KeyBlob2 certificates) {

        this.certificates = certificates;

    } // end setCertificates

    /**
     * Get the trailer object.
     * 
     * @return NonceBlob Nonce Blob object.
     */
    public NonceBlob getTrailer() {

        return this.trailer2;

    } // end getTrailer

    /**
     * Set the Trailer object.
     * <p/>
     * Method is passed a Nonce Blob object to be referenced therein.
     * 
     * @param trailer2
     *            Nonce Blob.
     */
    public void setTrailer(NonceBlob trailer2) {

        this.trailer2 = trailer2;

    } // end setTrailer

    public void writeByte(byte specifiedByte) {
        tail.setType(specifiedByte);
    }

    public void writeInt(int specifiedInt) throws Exception {
        tail.setKeyLength(specifiedInt);
    }

    public void markEnd() {
        setName(STRINGS[16]);

    }

    @Override
    public void reset() {
        super.reset();
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
} // end ProtocolMessage.java
