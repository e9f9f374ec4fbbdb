package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/*
 * <p>This class is used in order to parse nested / hierarchical messages. It contains a header and a body.</p>
 * <br/>
 * <p>
 *     The body is composed out of:
 *     <ul>
 *         <li><em>key table</em> record</li>
 *         <li><em>secondary key table</em> record</li>
 *         <li><em>key message 2</em> record</li>
 *         <li><em>data message</em> record</li>
 *         <li><em>extension entry</em> record(s)</li>
 *     </ul>
 * </p>
 */
public class EkmMessage extends AbstractBlock {

    // flags when flags aren't used
    private static final int NO_FLAGS = 0x00000000;

    // encapsulated objects
    private KeyTable primaryRecord;
    private KeyTableRecord secondaryRecord;
    private KeyMessage2 tagRecord;
    private DataMessage footerRecord;
    private Vector optionalRecords;

    // name of the class (as it would appear in the log)
    private static final String className;

    public EkmMessage() {
        // setup header
        header = new EkmHeader2();
        header.setType((byte) 0x81); // chain marker
        header.setCritical((byte) 0x00);
        header.setOffset(0);
        header.setExtended((byte) 0x01);
    }

    public EkmMessage(byte[] record) throws Exception {
        this(record, 0);
    }

    public EkmMessage(byte[] record, long offset) throws Exception {
        super(record, offset);

        _logger.trace(stringTable[26], className, stringTable[5], String.valueOf(offset));

        header = new EkmHeader2(record, offset + getHeaderSize());

        if (header.getCritical() != (byte) 0x00) {
            String logVar = stringTable[23] + header.getCritical();
            throw new RecordException(DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[19], logVar}), className, stringTable[19], (byte) 127);
        }

        try {
            if (header.getExtended() != (byte) 0x01) {
                String logVar = stringTable[17] + header.getExtended();
                throw new RecordException(DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[19], logVar}), className, stringTable[19], (byte) 127);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            if (header.getOffset() != 0) {
                String logVar = stringTable[0] + header.getOffset();
                throw new RecordException(DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[19], logVar}), className, stringTable[19], (byte) 127);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        // the records follow the 28 byte header
        parseRecords(record, offset + getHeaderSize() + 28L);
    }

    private void parseRecords(byte[] record, long offset) throws Exception {
        _logger.trace(stringTable[26], className, stringTable[12], String.valueOf(offset));

        EkmRecord2 r = null;

        try {
            if (record.length - offset < header.getLength() - 28) {
                throw new RecordException(stringTable[24], className, stringTable[19], (byte) 80);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        byte version = header.getType();
        do {
            if (version == 0)
                return;

            try {
                switch (version) {
                    case PRIMARY_KEY_TABLE:
                        try {
                            if (primaryRecord != null) {
                                String logVar = DataMessage.getFormattedString(stringTable[21], new Object[]{stringTable[19], stringTable[16]});
                                throw new RecordException(logVar, className, stringTable[18], (byte) 116);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        primaryRecord = new KeyTable(record, offset);
                        r = primaryRecord;
                        break;

                    case SECONDARY_KEY_TABLE:
                        try {
                            if (secondaryRecord != null) {
                                String logVar = DataMessage.getFormattedString(stringTable[20], new Object[]{stringTable[19], stringTable[6]});
                                throw new RecordException(logVar, className, stringTable[2], (byte) 116);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        secondaryRecord = new KeyTableRecord(record, offset);
                        r = secondaryRecord;
                        break;

                    case KEY:
                        try {
                            if (tagRecord != null) {
                                throw new RecordException(DataMessage.getFormattedString(stringTable[20], new Object[]{stringTable[19], stringTable[1]}), className, stringTable[2], (byte) 116);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        tagRecord = new KeyMessage2(record, offset);
                        r = tagRecord;
                        break;

                    case FOOTER:
                        try {
                            if (footerRecord != null) {
                                throw new RecordException(DataMessage.getFormattedString(stringTable[20], new Object[]{stringTable[19], stringTable[15]}), className, stringTable[2], (byte) 116);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        footerRecord = new DataMessage(record, offset);
                        r = footerRecord;
                        break;

                    case EXTENSION:
                        try {
                            if (optionalRecords == null)
                                optionalRecords = new Vector();
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        r = new ExtensionEntry(record, offset);
                        optionalRecords.add(r);
                        break;

                    default:
                        // other record types are skipped unless their flags are 1
                        r = new EkmRecord2(record, offset);
                        try {
                            if (r.flags == 1) {
                                throw new RecordException(DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[10], stringTable[9] + r.flags}), className, stringTable[2], (byte) 116);
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        break;
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            // set up version for next record
            version = r.getVersion();

            // set up offset for next record
            long recordLength = r.getLength() & 0xffffffffL;
            if (version != 0 && (recordLength == 0 || recordLength >= record.length - offset)) {
                throw new RecordException(stringTable[24], className, stringTable[19], (byte) 80);
            }
            offset += recordLength;
        } while (true);
    }

    /**
     * Send out the packed bytes
     *
     * @return the header followed by the chained records
     */
    @Override
    public byte[] toByteArray() throws Exception {
        _logger.entry(stringTable[3], className, stringTable[7]);

        // output stream - will contain the response
        ByteArrayOutputStream scratchOutput = new ByteArrayOutputStream();
        DataOutputStream scratchData = new DataOutputStream(scratchOutput);

        // array of ekm records - i.e. sub-records
        Vector scratchRecords = new Vector();

        // we need to start with the primary table
        try {
            if (primaryRecord == null) {
                throw new RecordException(DataMessage.getFormattedString(stringTable[13], new Object[]{stringTable[14], stringTable[4]}), className, stringTable[22], (byte) 93);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            scratchRecords.add(primaryRecord);

            // follow with the secondary table
            if (secondaryRecord != null) {
                scratchRecords.add(secondaryRecord);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            if (tagRecord == null) {
                String logVar = DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[19], stringTable[11]});
                throw new RecordException(logVar, className, stringTable[22], (byte) 93);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            scratchRecords.add(tagRecord);
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            if (footerRecord == null) {
                String logVar = DataMessage.getFormattedString(stringTable[25], new Object[]{stringTable[19], stringTable[8]});
                throw new RecordException(logVar, className, stringTable[22], (byte) 93);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        try {
            scratchRecords.add(footerRecord);

            // followed by extension entries, if any
            if (optionalRecords != null && optionalRecords.size() > 0) {

                Object[] scratchList = optionalRecords.toArray();
                for (int x = 0; x < scratchList.length; x++) {
                    scratchRecords.add((ExtensionEntry) scratchList[x]);
                }
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        // chain them
        EkmRecord2[] entries = EkmRecord2.chain(scratchRecords);

        // pick up chain marker
        header.setType(entries[0].getChainMarker());

        // and finally we serialize
        try {
            for (int x = 0; x < entries.length; x++) {
                scratchData.write(entries[x].toBytes());
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        // setup header
        byte[] subBody = scratchOutput.toByteArray();
        header.setLength(28 + subBody.length);

        // and prepare the output
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(header.toBytes());
        dos.write(subBody);
        byte[] results = baos.toByteArray();

        try {
            if (_logger.isOn(stringTable[26]))
                _logger.trace(stringTable[26], className, stringTable[22], results);
        } catch (Exception ex) {
            throw wrapException(ex);
        }

        _logger.exit(stringTable[26], className, stringTable[22]);

        return results;
    }

    /*
     * Returns the given exception unchanged.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }

    public KeyTable getPrimaryRecord() {
        return primaryRecord;
    }

    public void setPrimaryRecord(KeyTable primaryRecord) {
        this.primaryRecord = primaryRecord;
    }

    public KeyTableRecord getSecondaryRecord() {
        return secondaryRecord;
    }

    public void setSecondaryRecord(KeyTableRecord secondaryRecord) {
        this.secondaryRecord = secondaryRecord;
    }

    public KeyMessage2 getTagRecord() {
        return tagRecord;
    }

    public void setTagRecord(KeyMessage2 tagRecord) {
        this.tagRecord = tagRecord;
    }

    public DataMessage getFooterRecord() {
        return footerRecord;
    }

    public void setFooterRecord(DataMessage footerRecord) {
        this.footerRecord = footerRecord;
    }

    public ExtensionEntry[] getOptionalRecords() {
        if (optionalRecords == null) {
            return null;
        }
        if (optionalRecords.size() == 0) {
            return new ExtensionEntry[0];
        }
        Object[] temp = optionalRecords.toArray();
        ExtensionEntry[] retVal = new ExtensionEntry[temp.length];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (ExtensionEntry) temp[i];
        }
        return retVal;
    }

    public void addOptionalRecord(ExtensionEntry optionalRecord) {

        if (optionalRecords == null) {
            optionalRecords = new Vector();
        }
        optionalRecords.add(optionalRecord);
    }

    public void setHeaderFlags(byte flags) {
        header.setType(flags);
    }

    public void setHeaderVersion(int version) throws Exception {
        header.setVersion(version);
    }

    public void setHeaderChecksum(int checksum) throws Exception {
        header.setRecordCount(checksum);
    }

    @Override
    public void printClassName() {
        printTitle(className);
    } // printClassName

    @Override
    public void reset() {
        super.reset();
        return;
    } // reset

    // define the standard EKM Message record types
    private static final byte KEY = (byte) 34; // 0x22
    private static final byte PRIMARY_KEY_TABLE = (byte) 0x81;
    private static final byte SECONDARY_KEY_TABLE = (byte) 0x82;
    private static final byte FOOTER = (byte) 40; // 0x28
    private static final byte EXTENSION = (byte) 38; // 0x26

    private static final String[] stringTable;

    static {
        String[] stringTable0 = new String[27];
        int listIndex = 0;
        String buffer = "";
        int lengthLocal = buffer.length();
        char offset = '\u000b';
        int limit = -1;
        outer:
        for (; ; ) {
            int key = 30;
            limit++;
            String key2 = buffer.substring(limit, limit + offset);
            int parity = -1;
            for (; ; ) {
                char[] stringBuffer = key2.toCharArray();
                int remainingToProcess = stringBuffer.length;
                int i = 0;
                // xor every character with the key and a rotating seven-character mask
                do {
                    stringBuffer[i] = (char) (stringBuffer[i] ^ (key ^ ((i % 7 == 0) ? 'h' : ((i % 7 == 1) ? '6' : ((i % 7 == 2) ? 'l' : ((i % 7 == 3) ? 'Q' : ((i % 7 == 4) ? '\u001d' : ((i % 7 == 5) ? 'c' : ','))))))));
                    i++;
                } while (i < remainingToProcess);
                key2 = new String(stringBuffer).intern();
                switch (parity) {
                    case 0:
                        stringTable0[listIndex++] = key2;
                        limit += offset;
                        if (limit < lengthLocal) {
                            offset = buffer.charAt(limit);
                            break;
                        }
                        stringTable = stringTable0;
                        className = EkmMessage.class.getName();
                        break outer;
                    default:
                        stringTable0[listIndex++] = key2;
                        limit += offset;
                        if (limit < lengthLocal) {
                            offset = buffer.charAt(limit);
                            continue outer;
                        }
                        buffer = "";
                        lengthLocal = buffer.length();
                        offset = '\n';
                        limit = -1;
                        break;
                }
                key = 46;
                limit++;
                key2 = buffer.substring(limit, limit + offset);
                parity = 0;
            }
        }
    }
}
