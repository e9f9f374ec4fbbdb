/*
 * Reads and writes a binary key block laid out as a prefix of getPrefixLength bytes, a 28-byte
 * EkmHeader, and then a chain of typed records. Parsing checks the header flags and walks the
 * chain. The header's format type names the first record, each record's getType names the next,
 * and a type of 0 ends the chain. Each known record kind is kept in its own field, and CertRecord
 * entries collect in a list. Serializing needs the key, header and attribute records, links the
 * records with ProtocolElement.linkAll and writes the rebuilt header ahead of the payload.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyBlock
extends BinaryBlock {
    private static final int   DEFAULT_VALUE = 0;
    /**
     * The key, index, wrap and challenge records each hold at most one parsed record, because
     * parseRecords throws on a second record of the same type.
     */
    private EkmMessage2        keyRecord;
    private EkmIndexRecord     certificateRecord;
    private KeyWrapBlock       header;
    private ChallengeBlock     attribute;
    /**
     * A raw Vector of CertRecord that stays null until the first type-38 record is parsed or
     * addExtension is called.
     */
    private Vector             extensions;
    private static final String   CLASS_NAME;
    private static final String[] STRINGS;

    static {
        // Decode the string table: two packed strings made of length-prefixed, XOR-masked chunks
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk length is fixed here; each later chunk length is read from the character
        // that directly follows the previous chunk.
        char chunkLength = '\u0017';
        int index = -1;
        int xorKey = 3;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // Once the first packed string is used up, the loop restarts on the second one with
            // its own chunk length and key. The flag stops the loop after the second string.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            index = -1;
            xorKey = 24;
        }
        STRINGS = decoded;
        // CLASS_NAME is passed as the source name to every trace call and EkmException in this
        // class.
        CLASS_NAME = KeyBlock.class.getName();
    }

    /**
     * Sets the same header values that the parsing constructor demands: sealed 0, compressed 1 and
     * metadata length 0. Format type -127 makes a bare header point at a key record first.
     */
    public KeyBlock() {
        super();
        this.ekmHeader = new EkmHeader();
        this.ekmHeader.setFormatType((byte)-127);
        this.ekmHeader.setSealedFlag((byte)0);
        this.ekmHeader.setMetadataLength(0);
        this.ekmHeader.setCompressedFlag((byte)1);
    }

    /**
     * Parses a block that starts at the beginning of the array.
     */
    public KeyBlock(byte[] keyBytes) throws Exception {
        this(keyBytes, 0L);
    }

    public KeyBlock(byte[] keyBytes, long offset) throws Exception {
        super(keyBytes, offset);
        debug.trace(STRINGS[19], CLASS_NAME, STRINGS[5], String.valueOf(offset));
        // The header starts after the prefix that the superclass accounts for, not at offset
        // itself.
        this.ekmHeader = new EkmHeader(keyBytes, offset + getPrefixLength());
        // Any sealed, metadata-bearing or non-compressed block is rejected with code 127 before
        // any record is read.
        if (this.ekmHeader.getSealedFlag() != 0) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[7] + this.ekmHeader.getSealedFlag()}), CLASS_NAME, STRINGS[16], (byte)127);
        }
        if (this.ekmHeader.getCompressedFlag() != 1) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[3] + this.ekmHeader.getCompressedFlag()}), CLASS_NAME, STRINGS[16], (byte)127);
        }
        if (this.ekmHeader.getMetadataLength() != 0) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[10] + this.ekmHeader.getMetadataLength()}), CLASS_NAME, STRINGS[16], (byte)127);
        }
        // the records follow the 28-byte header
        this.parseRecords(keyBytes, offset + getPrefixLength() + 28L);
    }

    /**
     * Walks the record chain starting at offset. Each record's constructor parses itself from the
     * array at its own offset, and its length moves the cursor to the next record.
     */
    private void parseRecords(byte[] keyBytes, long offset) throws Exception {
        debug.trace(STRINGS[26], CLASS_NAME, STRINGS[9], String.valueOf(offset));
        // The payload length counts the 28-byte header, so only the remainder must be present. For
        // example, a payload length of 128 requires at least 100 bytes from offset to the end of
        // the array.
        if (keyBytes.length - offset < this.ekmHeader.getPayloadLength() - 28) {
            throw new EkmException(STRINGS[14], CLASS_NAME, STRINGS[0], (byte)80);
        }
        // The header's format type is the type of the first record; a value of 0 means the chain
        // is empty and nothing is parsed.
        byte type = this.ekmHeader.getFormatType();
        while (type != 0) {
            ProtocolElement element = null;
            switch (type) {
                case -127: {
                    if (this.keyRecord != null) {
                        throw new EkmException(messages.getFormattedString(STRINGS[11], new Object[]{STRINGS[16], STRINGS[1]}), CLASS_NAME, STRINGS[13], (byte)116);
                    }
                    this.keyRecord = new EkmMessage2(keyBytes, offset);
                    element = this.keyRecord;
                    break;
                }
                case -126: {
                    if (this.certificateRecord != null) {
                        throw new EkmException(messages.getFormattedString(STRINGS[25], new Object[]{STRINGS[16], STRINGS[15]}), CLASS_NAME, STRINGS[20], (byte)116);
                    }
                    this.certificateRecord = new EkmIndexRecord(keyBytes, offset);
                    element = this.certificateRecord;
                    break;
                }
                case 34: {
                    if (this.header != null) {
                        throw new EkmException(messages.getFormattedString(STRINGS[25], new Object[]{STRINGS[16], STRINGS[8]}), CLASS_NAME, STRINGS[20], (byte)116);
                    }
                    this.header = new KeyWrapBlock(keyBytes, offset);
                    element = this.header;
                    break;
                }
                case 40: {
                    if (this.attribute != null) {
                        throw new EkmException(messages.getFormattedString(STRINGS[25], new Object[]{STRINGS[16], STRINGS[17]}), CLASS_NAME, STRINGS[20], (byte)116);
                    }
                    this.attribute = new ChallengeBlock(keyBytes, offset);
                    element = this.attribute;
                    break;
                }
                // Type 38 may repeat, and each occurrence is appended in chain order.
                case 38: {
                    if (this.extensions == null) {
                        this.extensions = new Vector();
                    }
                    element = new CertRecord(keyBytes, offset);
                    this.extensions.add(element);
                    break;
                }
                // Unrecognised types are parsed only to learn their length and next type, and are
                // then dropped. One with flags equal to 1 is rejected with code 116.
                default: {
                    element = new ProtocolElement(keyBytes, offset);
                    if (element.flags == 1) {
                        throw new EkmException(messages.getFormattedString(STRINGS[18], new Object[]{STRINGS[22], STRINGS[21] + element.flags}), CLASS_NAME, STRINGS[20], (byte)116);
                    }
                    break;
                }
            }
            type = element.getType();
            // Masking keeps only the low 32 bits as a non-negative long, so a length whose top bit
            // is set still moves the cursor forward.
            offset += element.getLength() & 0xFFFFFFFFL;
        }
    }

    @Override
    public byte[] toBytes() throws Exception {
        debug.entry(STRINGS[19], CLASS_NAME, STRINGS[6]);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        Vector<ProtocolElement> list = new Vector<ProtocolElement>();
        if (this.keyRecord == null) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[12]}), CLASS_NAME, STRINGS[2], (byte)93);
        }
        list.add(this.keyRecord);
        if (this.certificateRecord != null) {
            list.add(this.certificateRecord);
        }
        if (this.header == null) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[4]}), CLASS_NAME, STRINGS[2], (byte)93);
        }
        list.add(this.header);
        if (this.attribute == null) {
            throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[]{STRINGS[16], STRINGS[24]}), CLASS_NAME, STRINGS[2], (byte)93);
        }
        list.add(this.attribute);
        if (this.extensions != null && this.extensions.size() > 0) {
            Object[] peers = this.extensions.toArray();
            for (int i = 0; i < peers.length; ++i) {
                list.add((CertRecord)peers[i]);
            }
        }
        // linkAll decides the final order; the first element's child type becomes the header's
        // format type, which a later parse reads as the first record type.
        ProtocolElement[] ordered = ProtocolElement.linkAll(list);
        this.ekmHeader.setFormatType(ordered[0].getChildType());
        for (int i = 0; i < ordered.length; ++i) {
            out.write(ordered[i].encode());
        }
        byte[] payload = byteArrayOutputStream.toByteArray();
        // The payload length is set before the header is encoded, because the header bytes must
        // carry it; 28 covers the header itself.
        this.ekmHeader.setPayloadLength(28 + payload.length);
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        DataOutputStream out2 = new DataOutputStream(byteArrayOutputStream2);
        out2.write(this.ekmHeader.toBytes());
        out2.write(payload);
        byte[] bytes = byteArrayOutputStream2.toByteArray();
        // Dumping the whole byte array happens only when tracing is enabled.
        if (debug.isOn(STRINGS[19])) {
            debug.trace(STRINGS[19], CLASS_NAME, STRINGS[2], bytes);
        }
        debug.exit(STRINGS[19], CLASS_NAME, STRINGS[2]);
        return bytes;
    }

    public EkmMessage2 getKeyRecord() {
        return this.keyRecord;
    }

    public void setKeyRecord(EkmMessage2 keyRecord) {
        this.keyRecord = keyRecord;
    }

    public EkmIndexRecord getCertificateRecord() {
        return this.certificateRecord;
    }

    public void setCertificateRecord(EkmIndexRecord certificateRecord) {
        this.certificateRecord = certificateRecord;
    }

    public KeyWrapBlock getHeader() {
        return this.header;
    }

    public void setHeader(KeyWrapBlock header) {
        this.header = header;
    }

    public ChallengeBlock getAttribute() {
        return this.attribute;
    }

    public void setAttribute(ChallengeBlock attribute) {
        this.attribute = attribute;
    }

    /**
     * Returns null if no extension list exists, and otherwise a new array holding the same
     * CertRecord references in insertion order.
     */
    public CertRecord[] getExtensions() {
        if (this.extensions == null) {
            return null;
        }
        if (this.extensions.size() == 0) {
            return new CertRecord[0];
        }
        Object[] peers = this.extensions.toArray();
        CertRecord[] output = new CertRecord[peers.length];
        for (int i = 0; i < output.length; ++i) {
            output[i] = (CertRecord)peers[i];
        }
        return output;
    }

    /**
     * Creates the list on first use. Duplicates and null are not checked here, but toBytes writes
     * every entry.
     */
    public void addExtension(CertRecord extension) {
        if (this.extensions == null) {
            this.extensions = new Vector();
        }
        this.extensions.add(extension);
    }

    /**
     * toBytes overwrites the format type from the linked records, so a value set here lasts only
     * until serialization.
     */
    public void setHeaderFlag(byte flag) {
        this.ekmHeader.setFormatType(flag);
    }

    /**
     * Forwards the value to the header's setKeyCount.
     */
    public void setHeaderVersion(int version) throws Exception {
        this.ekmHeader.setKeyCount(version);
    }

    /**
     * Forwards the value to the header's setAttributes.
     */
    public void setHeaderReserved(int reserved) throws Exception {
        this.ekmHeader.setAttributes(reserved);
    }

    @Override
    public void describe() {
        // Uses the class name as the label for the superclass dump.
        dump(CLASS_NAME);
    }

    @Override
    public void close() {
        super.close();
    }
}
