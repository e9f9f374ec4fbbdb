/*
 * Reads and writes a record-set message made of the base record header, a 4-byte header (reserved
 * byte, reserved short, count byte) and then a run of 12-byte records sorted into six typed lists.
 * The parsing constructors check the flags, the reserved fields, a count of exactly 6 and the
 * available length, then hand the body to EkmRecord.parseRecords and require all six lists to come
 * back. encode goes the other way: EkmRecord.serializeAll flattens the six lists, the size is
 * validated, length and count are set, and the base header is written before this class's own
 * header. loadDefault builds a set from the ProtocolSettings singleton, and log and trace texts
 * come from a STRINGS table filled once in the static initializer.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public class RecordSet extends BaseRecord
{
    // parse2 requires the flags to equal this value, and the no-argument constructor sets it so
    // that a newly built set has the same flags a parsed one must carry.
    protected static final byte TYPE_VERSION = 0x01;

    // Written as a byte and as a short in encode and checked in both places in parse2, so the 3
    // reserved bytes are always zero on the wire.
    protected static final short RESERVED = 0x0000;

    protected BaseRecord[] subRecords;

    // Size of this class's own header: 1 reserved byte, 1 reserved short (2 bytes) and 1 count
    // byte.
    private static final byte HEADER_SIZE = 4;

    // The six lists are kept in the fixed order entry, group, field, data, index, header; parse2
    // reads records[0..5] and encode passes them to serializeAll in that same order, so the two
    // must stay aligned.
    private Vector entryList;

    private Vector groupList;

    private Vector fieldList;

    private Vector dataList;

    private Vector indexList;

    private Vector headerList;

    private static final String CLASS_NAME = RecordSet.class.getName();

    // Set only by encode, to the number of 12-byte records; a parsed set keeps 0 here until encode
    // runs, and writeFields prints whatever is stored.
    private int count;

    /* text table decoded from two packed blobs
     */
    private static final String[] STRINGS;

    static {
        // Both unpack calls write into this one 27-slot array, and the second starts at the slot
        // the first returns, so the indexes used by STRINGS[n] depend on this order.
        String[] table = new String[27];
        int next = unpack("", 5, 49, table, 0);
        unpack("", 8, 10, table, next);
        STRINGS = table;
    }

    /* splits a blob of length-prefixed segments and XOR-decodes each one into table,
       returns the next free slot
     */
    private static int unpack(String blob, int firstLength, int key, String[] table, int next)
    {
        // Only the first segment's length comes from the caller; after each segment the char at
        // pos gives the next segment's length, and pos is advanced past that char by the pos++ at
        // the top of the loop.
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the key combined with a mask that depends on its
                // position in the segment, so the same char decodes differently at different
                // positions; for example, i = 9 uses mask(2) = 35.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            table[next++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= blob.length())
                return next;
            segmentLength = blob.charAt(pos);
        }
    }

    // Returns a repeating sequence with period 7, chosen by index % 7.
    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 76;
            case 1:
                return 56;
            case 2:
                return 35;
            case 3:
                return 70;
            case 4:
                return 28;
            case 5:
                return 111;
            default:
                return 79;
        }
    }

    // Builds an empty set for encoding; all lists stay null until the add methods or loadDefault
    // fill them.
    public RecordSet()
        throws Exception
    {
        super();
        this.version = 0;
        this.flags = TYPE_VERSION;
    }

    /* body starts after the 4-byte header
     */
    public RecordSet(byte[] buffer)
        throws Exception
    {
        // The flags checked in parse2 are whatever the superclass constructor left, so parse2 must
        // run after super(buffer).
        super(buffer);
        parse2(buffer, HEADER_SIZE);
    }

    /* body starts after the 4-byte header that follows offset
     */
    public RecordSet(byte[] buffer, long offset)
        throws Exception
    {
        super(buffer, offset);
        debug.trace(STRINGS[0], CLASS_NAME, STRINGS[3], offset + STRINGS[2] + HEADER_SIZE);
        parse2(buffer, offset + HEADER_SIZE);
    }

    // offset points at the reserved byte of this class's header, so records start HEADER_SIZE
    // bytes later; for example, with offset 4 the reserved fields and count sit at bytes 4 to 7
    // and the records start at byte 8.
    private void parse2(byte[] buffer, long offset)
        throws Exception
    {
        final String METHOD_NAME = STRINGS[12];
        String thisMessage = null;
        int headerCount = 0;

        try {
            debug.trace(STRINGS[18], CLASS_NAME, STRINGS[20], Long.toString(offset));
            // A mismatched flags value is rejected before any bytes are read.
            if (flags != TYPE_VERSION) {
                thisMessage = resources.getFormattedString(STRINGS[14], new Object[] {
                        STRINGS[6], STRINGS[7] + this.flags
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 127);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        DataInputStream data = new DataInputStream(in);
        try {
            // skip returning fewer bytes than asked means the buffer ends before offset.
            if (data.skip(offset) != offset) {
                thisMessage = resources.getString(STRINGS[5]);
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 80);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            // The byte is widened to int and compared with 0, so any nonzero value, including a
            // negative one, fails.
            byte rsv1 = data.readByte();
            if (rsv1 != RESERVED) {
                thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[8]
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 127);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            short rsv2 = data.readShort();
            if (rsv2 != RESERVED) {
                thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[23]
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 127);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            headerCount = data.readByte();
            // readByte is signed, so masking maps it to 0..255; for example, 0x86 reads as -122
            // and becomes 134.
            headerCount &= 0xFF;
            debug.trace(STRINGS[0], CLASS_NAME, STRINGS[13], STRINGS[15] + headerCount);
            // Only a count of exactly 6 is accepted, one record list per slot in records[0..5].
            switch (headerCount)
            {
                default:
                    thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                            STRINGS[11], STRINGS[24] + headerCount
                    });
                    throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 83);
                case 6:
                    break;
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            // Needs 6 * 12 = 72 bytes left after the count byte; the stream has already consumed
            // the reserved fields and the count here.
            if (data.available() < (headerCount * 12)) {
                thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[4] + headerCount
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 83);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        // The records are parsed from the original buffer, not from the stream, so the start is
        // offset + HEADER_SIZE again to land just past the count byte.
        Vector records[] = EkmRecord.parseRecords(buffer, offset + HEADER_SIZE, headerCount, false);
        try {
            this.entryList = records[0];
            this.groupList = records[1];
            this.fieldList = records[2];
            this.dataList = records[3];
            this.indexList = records[4];
            this.headerList = records[5];
            // Each of the six lists must be present; the first null one raises the error and the
            // later checks are not reached.
            if (this.entryList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
            if (this.groupList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
            if (this.fieldList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
            if (this.dataList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
            if (this.indexList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
            if (this.headerList == null)
                throw new EkmException(resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[9] + headerCount
                }), CLASS_NAME, METHOD_NAME, (byte) 83);
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    // Creates the list lazily on first add; duplicates are kept, because Vector.add does not
    // reject them.
    public void addEntry(EntryRecord entry)
    {
        if (this.entryList == null)
            this.entryList = new Vector();
        this.entryList.add(entry);
    }

    // Returns null, not an empty array, when no entry was ever added or parsed, so callers must
    // check for null.
    public EntryRecord[] getEntries()
    {
        if (this.entryList == null) return null;
        Object[] oArray = this.entryList.toArray();
        EntryRecord[] entrys = new EntryRecord[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            entrys[i] = (EntryRecord) oArray[i];
        // The sort is applied to the new array only; the stored Vector keeps its insertion order,
        // which is the order serializeAll receives in encode.
        EkmRecord.sortArray(entrys);
        return entrys;
    }

    public void addGroup(GroupRecord group)
    {
        if (this.groupList == null)
            this.groupList = new Vector();
        this.groupList.add(group);
    }

    // Same pattern as getEntries: null when the list is absent, otherwise a sorted typed copy.
    public GroupRecord[] getGroups()
    {
        if (this.groupList == null) return null;
        Object[] oArray = this.groupList.toArray();
        GroupRecord[] groups = new GroupRecord[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            groups[i] = (GroupRecord) oArray[i];
        EkmRecord.sortArray(groups);
        return groups;
    }

    public void addField(ColumnRecord field)
    {
        if (this.fieldList == null)
            this.fieldList = new Vector();
        this.fieldList.add(field);
    }

    // Same pattern as getEntries for field records.
    public ColumnRecord[] getFields()
    {
        if (this.fieldList == null) return null;
        Object[] oArray = this.fieldList.toArray();
        ColumnRecord[] fields = new ColumnRecord[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            fields[i] = (ColumnRecord) oArray[i];
        EkmRecord.sortArray(fields);
        return fields;
    }

    public void addData(AttributeEntry data)
    {
        if (this.dataList == null)
            this.dataList = new Vector();
        this.dataList.add(data);
    }

    // Same pattern as getEntries for attribute data.
    public AttributeEntry[] getData()
    {
        if (this.dataList == null) return null;
        Object[] oArray = this.dataList.toArray();
        AttributeEntry[] d = new AttributeEntry[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            d[i] = (AttributeEntry) oArray[i];
        EkmRecord.sortArray(d);
        return d;
    }

    public void addIndex(ChainEntry index)
    {
        if (this.indexList == null)
            this.indexList = new Vector();
        this.indexList.add(index);
    }

    // Same pattern as getEntries for chain indexes.
    public ChainEntry[] getIndexes()
    {
        if (this.indexList == null) return null;
        Object[] oArray = this.indexList.toArray();
        ChainEntry[] indxs = new ChainEntry[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            indxs[i] = (ChainEntry) oArray[i];
        EkmRecord.sortArray(indxs);
        return indxs;
    }

    public void addHeader(HeaderRecord2 header)
    {
        if (this.headerList == null)
            this.headerList = new Vector();
        this.headerList.add(header);
    }

    // Same pattern as getEntries for header records.
    public HeaderRecord2[] getHeaders()
    {
        if (this.headerList == null) return null;
        Object[] oArray = this.headerList.toArray();
        HeaderRecord2[] headers = new HeaderRecord2[oArray.length];
        for (int i = 0; i < oArray.length; i++)
            headers[i] = (HeaderRecord2) oArray[i];
        EkmRecord.sortArray(headers);
        return headers;
    }

    @Override
    public byte[] encode()
        throws Exception
    {
        final String METHOD_NAME = STRINGS[16];
        String thisMessage = null;
        byte[] rVal = null;
        debug.entry(STRINGS[0], CLASS_NAME, STRINGS[25]);
        // The list order here has to match the records[] order used in parse2.
        byte[] recordsValue = EkmRecord.serializeAll(new Vector[] {
                this.entryList, this.groupList, this.fieldList, this.dataList, this.indexList,
                this.headerList
        });
        try {
            // The output must be non-empty and a whole number of 12-byte records; for example, 72
            // bytes passes, while 70 bytes or no output fails.
            if ((recordsValue == null) || (recordsValue.length < 1) || (recordsValue.length % 12 != 0)) {
                thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[19]
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 126);
            }
            this.count = recordsValue.length / 12;
            // The count is written as a single byte in this class's header, so more than 255
            // records cannot be encoded.
            if (this.count > 255) {
                thisMessage = resources.getFormattedString(STRINGS[1], new Object[] {
                        STRINGS[11], STRINGS[22] + this.count
                });
                throw new EkmException(thisMessage, CLASS_NAME, METHOD_NAME, (byte) 126);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        // length is set before super.encode() is called, so the base header written there carries
        // it; for 72 bytes of records it is 72 + 4 + 4 = 80.
        this.length = (short) (recordsValue.length + (4 +
                HEADER_SIZE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        byte[] tlv = super.encode();
        try {
            data.write(tlv);
            data.writeByte(RESERVED);
            data.writeShort(RESERVED);
            // count has already been checked to be at most 255, so masking keeps it unchanged.
            data.writeByte(count & 0xFF);
            if (recordsValue.length > 0)
                data.write(recordsValue);
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        rVal = out.toByteArray();
        if (debug.isOn(STRINGS[0]))
            debug.trace(STRINGS[0], CLASS_NAME, METHOD_NAME, rVal);
        debug.exit(STRINGS[0], CLASS_NAME, METHOD_NAME);
        return rVal;
    }

    // Copies the six default arrays from ProtocolSettings into a new set in the same order that
    // encode serializes them.
    public static RecordSet loadDefault()
        throws Exception
    {
        RecordSet rVal = new RecordSet();
        ProtocolSettings pp = ProtocolSettings.getInstance();
        try {
            // The getter is called again on every pass, both for the bound and for the element,
            // rather than being read once.
            for (int i = 0; i < pp.getEntries().length; i++) {
                rVal.addEntry(pp.getEntries()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            for (int i = 0; i < pp.getGroups().length; i++) {
                rVal.addGroup(pp.getGroups()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            for (int i = 0; i < pp.getColumns().length; i++) {
                rVal.addField(pp.getColumns()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            for (int i = 0; i < pp.getAttributes().length; i++) {
                rVal.addData(pp.getAttributes()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            for (int i = 0; i < pp.getChains().length; i++) {
                rVal.addIndex(pp.getChains()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        try {
            for (int i = 0; i < pp.getHeaders().length; i++) {
                rVal.addHeader(pp.getHeaders()[i]);
            }
        }
        catch (Exception ex) {
            throw wrapException(ex);
        }
        return rVal;
    }

    @Override
    public void writeLog()
    {
        PacketDumper.printTitle(STRINGS[17]);
    }

    @Override
    public void writeFields()
    {
        // The base fields are printed first, then this class's header at positions 4, 6 and 7,
        // which match the reserved byte, the reserved short and the count byte.
        super.writeFields();
        PacketDumper.printByteField(4, STRINGS[26], (byte) RESERVED);
        PacketDumper.printByteField(6, STRINGS[21], (byte) RESERVED);
        PacketDumper.printByteField(7, STRINGS[10], (byte) count);
    }

    @Override
    public byte getKind()
    {
        // As a byte, -128 is 0x80.
        return -128;
    }

    // Returns its argument unchanged, so each catch block that uses it rethrows the original
    // exception with its type and stack trace intact.
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }

}
