package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

public abstract class EkmRecord implements Comparable
{
    protected PropertyResource resources;
    protected static final byte TYPE_ONE = 1;
    protected static final byte TYPE_TWO = 2;
    protected static final byte TYPE_THREE = 3;
    protected static final byte TYPE_FOUR = 4;
    protected static final byte TYPE_MINUS_SEVEN = -7;
    protected static final byte TYPE_MINUS_SIX = -6;
    public static final int CODE_KEY_NOT_FOUND = -2147418100;
    public static final short SIZE_SHORT_32 = 32;
    public static final int CODE_ALT_NOT_FOUND = -2147418092;
    public static final short SIZE_SHORT_16 = 16;
    public static final short SIZE_SHORT_4 = 4;
    public static final int CODE_BAD_LENGTH = -2147352571;
    public static final int CODE_BAD_FORMAT = -2147352569;
    public static final int CODE_BAD_VALUE = -2147287026;
    public static final int CODE_BAD_TYPE = -268238847;
    public static final int CODE_BAD_ALGORITHM = -2147221490;
    public static final int CODE_BAD_MODE = -2147221483;
    public static final int CODE_FLAG_SET_A = 16318465;
    public static final int CODE_FLAG_SET_B = 16318475;
    private static final String CLASS_NAME;
    protected static final KMSDebug debug;
    protected static final int[][] EMPTY_TABLE;
    protected static final short HEADER_LENGTH = 12;
    protected static final byte VERSION = 0;
    private static final int INT_SIZE = 4;
    protected byte type;
    protected int value;
    protected int extra;
    private static final String[] STRINGS;

    static {
        final String[] strings = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '!';
        int position = -1;
        int key = 35;
        boolean lastBlock = false;

        while (true) {
            position++;
            final char[] cypher = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            // each character is masked with the block key and a seven-step pattern
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 42;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 38;
                    break;
                }
                cypher[index] = (char) (cypher[index] ^ (key ^ mask));
                index++;
            } while (index < cypher.length);

            strings[count++] = new String(cypher).intern();

            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }

            if (lastBlock) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            partLength = '\u0015';
            position = -1;
            key = 91;
            lastBlock = true;
        }

        STRINGS = strings;
        CLASS_NAME = EkmRecord.class.getName();
        debug = KMSDebug.getInstance();
        EMPTY_TABLE = new int[][]{};
    }

    public EkmRecord()
    {
        super();
        this.resources = new PropertyResource(STRINGS[ 4 ]);
        this.type = VERSION;
        this.value = 0;
        this.extra = 0;
    }

    public EkmRecord(final byte[] data) throws Exception {
        this.resources = new PropertyResource(STRINGS[28]);
        final String methodName = STRINGS[25];
        debug.entry(STRINGS[22], CLASS_NAME, STRINGS[10]);
        if (debug.isOn(STRINGS[22])) {
            debug.trace(STRINGS[22], CLASS_NAME, STRINGS[10], data);
        }

        final ByteArrayInputStream input = new ByteArrayInputStream(data);
        final DataInputStream dis = new DataInputStream(input);

        this.type = dis.readByte();
        if ((VERSION) != dis.readByte()) {
            throw new RecordException(STRINGS[17], CLASS_NAME, methodName, (byte) 127);
        }
        if ((HEADER_LENGTH) != dis.readShort()) {
            throw new RecordException(STRINGS[5], CLASS_NAME, methodName, (byte) 127);
        }
        if ((dis.available()) != 8) {
            throw new RecordException(STRINGS[37], CLASS_NAME, methodName, (byte) 127);
        }

            this.value = dis.readInt();
            this.extra = dis.readInt();
            if (!this.isValid()) {
                debug.trace(STRINGS[22], CLASS_NAME, STRINGS[10], STRINGS[3]);
                throw new RecordException(STRINGS[13], CLASS_NAME, methodName, (byte) 126);
            }

        debug.exit(STRINGS[22], CLASS_NAME, STRINGS[10]);

    }

    private boolean isValid() {
        debug.entry(STRINGS[12], CLASS_NAME, STRINGS[21]);

        switch (this.type) {
            case TYPE_ONE:
                return (this.value == (CODE_KEY_NOT_FOUND)) || (this.value == (SIZE_SHORT_32)) ||
                        (this.value == (CODE_ALT_NOT_FOUND)) || (this.value == (SIZE_SHORT_16)) ||
                        (this.value == (SIZE_SHORT_4));
            case TYPE_TWO:
            return this.value == (CODE_BAD_FORMAT) || this.value == (CODE_BAD_LENGTH);
        case TYPE_THREE:
            return this.value == (CODE_BAD_VALUE) || this.value == (CODE_BAD_TYPE);
        case TYPE_FOUR:
            return this.value == (CODE_BAD_ALGORITHM) || this.value == (CODE_BAD_MODE);
        case TYPE_MINUS_SEVEN:
        case TYPE_MINUS_SIX:
            return this.value == (CODE_FLAG_SET_A) || this.value == (CODE_FLAG_SET_B);
        default:
            debug.exit(STRINGS[22], CLASS_NAME, STRINGS[18]);
            return false;
        }
    }

    /**
     * Accesses the value of the value attribute for the record.
     *
     * @returns value The value as an int.
     */
    public int getValue()
    {
        return this.value;
    }

    /**
     * Sets the value of the value attribute for the record.
     *
     * @param value int the new value
     */
    protected void setValue(final int value ) {
        this.value = value;
    }

    /**
     * Accesses the value of the extra attribute for the record.
     *
     * @returns extra The extra bytes as an int.
     */
    public int getExtra()
    {
        return this.extra;
    }

    /**
     * Sets the value of the extra attribute for the record.
     *
     * @param extra int the new value
     */
    protected void setExtra(int extra )
    {
        this.extra = extra;
    }

    /**
     * Accesses the value of the type attribute for the record.
     *
     * @returns type The type as an byte.
     */
    public byte getType()
    {
        return this.type;
    }

    /**
     * Orders records by their unsigned type, then unsigned value, then unsigned extra.
     *
     * @param o the record to compare against
     * @return @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o)
    {
        final EkmRecord that = (EkmRecord) o;

        int thatType, thisType;

        thisType = (new Integer(this.type & 0xff)).intValue();
        thatType = (new Integer(that.getType() & 0xff)).intValue();
        if (thisType > thatType) {
            return 1;
        } else if (thisType < thatType) {
            return -1;
        }

        long thatValue, thisValue;
        thisValue = (new Long(this.value & 0xffffffffL )).longValue();
        thatValue = (new Long(that.getValue() & 0xffffffffL )).longValue();
        if (thisValue > thatValue) {
            return 1;
        } else if (thisValue < thatValue) {
            return -1;
        }

        long thatExtra, thisExtra;
        thisExtra = (new Long(this.extra & 0xffffffffL )).longValue();
        thatExtra = (new Long(that.getExtra() & 0xffffffffL )).longValue();
        if (thisExtra > thatExtra) {
            return 1;
        } else if (thisExtra < thatExtra) {
            return -1;
        }

        return 0;
    }

    /**
     * Compares this record against another, first checking the other record's type
     * against the type expected after this record's type.
     *
     * @param o The object to test against
     * @return 125 if the other record's type is not the expected one, otherwise calls compareTo()
     */
    public int compareToChecked(Object o)
    {
        final EkmRecord that = (EkmRecord) o;

        /* check the other type against the type expected to follow this one */
        switch ((new Integer(this.type & 0xff)).intValue()) {
        case TYPE_ONE:
            if ((new Integer(that.getType() & 0xff )).intValue() != 2) {
                return 125;
            }
            break;
        case TYPE_THREE:
            if ((new Integer(that.getType() & 0xff)).intValue() != 4) {
                return 125;
            }
            break;
        case TYPE_TWO:
            if ((new Integer(that.getType() & 0xff)).intValue() != 3) {
                return 125;
            }
            break;
        case TYPE_MINUS_SEVEN:
            if ((byte) (new Integer(that.getType() & 0xff)).intValue() != -6) {
                return 125;
            }
            break;
        case TYPE_FOUR:
            if ((byte) (new Integer(that.getType() & 0xff)).intValue() != -7) {
                return 125;
            }
            break;

        }

        return this.compareTo(that);
    }

    /**
     * Encodes the records held in an array of vectors into a byte array.
     *
     * @param recArray An array of vectors of records
     */
    protected static byte[] encodeRecords( Vector[] recArray ) throws Exception {
        EkmRecord rec;
        Object[] recs;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream uos = new DataOutputStream(baos);
        int counter = 0;

        for ( int j = 0; j < recArray.length ; j++ ) {

            if (recArray[ j ] == null) { continue; }
            recs = recArray[ j ].toArray();
            sortRecords(recs);

            for ( int i = 0; i < recs.length ; i++ ) {
                rec = (EkmRecord) recs[i];
                uos.write(rec.toBytes());
                counter++;
            }

        }

        return baos.toByteArray();
    }

    /**
     * Sorts the records when there are at least two of them.
     *
     * @param records The Objects to sort.
     */
    public static void sortRecords(final Object[] records)
    {
        if ((records != null) && (records.length > 1)) {
            Arrays.sort(records);
        }
        return;
    }

    /**
     * Checks that all neighbouring elements of the array are equal.
     *
     * @param records The Objects to search.
     */
    public static boolean isDistinct(final Object[] records)
    {
        if ((records == null) || (records.length <= 1)) {
            return true;
        }

        for (int i = 0; i < records.length - 1 ;i++) {
            if (!(records[i]).equals(records[i + 1])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Parses the records into vectors for the method.
     * Each record after the first must be a type three record following a type one
     * record, and must not be ordered before it.
     *
     * @param encoded The encoded records.
     * @param offset Where in the array the first record starts.
     * @param count How many records to parse.
     * @return vectors of AccessEntry and AttributeEntry records
     */
    public static Vector[] parseRecords(final byte[] encoded, final long offset, final int count) throws Exception {
        EkmRecord rec;
        int recCount;
        Vector entries, extensions;
        final String methodName = STRINGS[0];
        entries = extensions = null;
        int type;
        final byte[] data = new byte[HEADER_LENGTH];
        EkmRecord last = null;
        final ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        final DataInputStream uis = new DataInputStream(bais);

        if (uis.skip(offset) != offset) {
            throw new RecordException(STRINGS[23], CLASS_NAME, methodName, (byte) 80);
        }


        for (recCount = 0; recCount < count; recCount++) {
            if (uis.read(data, 0, data.length) < data.length) {
                throw new RecordException(STRINGS[32], CLASS_NAME, methodName, (byte) 80);
            }
            type = data[0];

            switch (type) {
            case TYPE_ONE:

                entries = entries != null ? entries : new Vector();
                entries.add(rec = new AccessEntry( data ));
                break;
            case TYPE_THREE:
                extensions = extensions != null ? extensions : new Vector();
                extensions.add(rec = new AttributeEntry( data ));
                break;
                default:
                    throw new RecordException(STRINGS[15] + type + "", CLASS_NAME, methodName, (byte) 126);
            }

            if (last != null) {

                if ((last.getType() != TYPE_ONE) || (rec.getType() != TYPE_THREE)) {
                    throw new RecordException(STRINGS[2], CLASS_NAME, methodName, (byte) 125);
                } else if (last.compareTo(rec) > 0) {
                    throw new RecordException(STRINGS[8], CLASS_NAME, methodName, (byte) 125);
                }
            }

            last = rec;
        }

        return new Vector[] { entries, extensions };
    }


    /**
     * Parses the records into vectors for the method.
     * Each record after the first is checked against the one before it with compareToChecked().
     *
     * @param encoded The encoded records.
     * @param offset Where in the array the first record starts.
     * @param count How many records to parse.
     * @return a Vector of EkmRecord arrays, in the order of the enclosed types.
     */
    public static Vector[] parseRecordsStrict(byte[] encoded, long offset, int count, boolean skipfail ) throws Exception {
        EkmRecord rec;
        int recCount;
        Vector entries, groupA, groupB, ekmSysG, ekmSysI, ckTemp;
        final String methodName = STRINGS[29];
        entries = groupA = groupB = ekmSysG = ekmSysI = ckTemp = null;
        int type;
        final byte[] data = new byte[HEADER_LENGTH];
        EkmRecord last = null;
        final ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        final DataInputStream uis = new DataInputStream(bais);

        if (uis.skip(offset) != offset) {
            throw new RecordException(STRINGS[31], CLASS_NAME, methodName, (byte) 80);
        }


        for (recCount = 0; recCount < count; recCount++) {
            if (uis.read(data, 0, data.length) < data.length) {
                throw new RecordException(STRINGS[11], CLASS_NAME, methodName, (byte) 80);
            }
            type = data[0];

            switch (type) {
            case TYPE_ONE:

                entries = entries != null ? entries : new Vector();
                entries.add(rec = new AccessEntry( data ));
                break;
            case TYPE_TWO:
                groupA = groupA != null ? groupA : new Vector();
                groupA.add(rec = new CipherParam( data ));
                break;
            case TYPE_THREE:
                groupB = groupB != null ? groupB : new Vector();
                groupB.add(rec = new AttributeEntry( data ));
                break;
            case TYPE_FOUR:
                ekmSysG = ekmSysG != null ? ekmSysG : new Vector();
                ekmSysG.add(rec = new ConfigEntryG( data ));
                break;
            case TYPE_MINUS_SEVEN:
                ekmSysI = ekmSysI != null ? ekmSysI : new Vector();
                ekmSysI.add(rec = new ConfigEntryI( data ));
                break;
            case TYPE_MINUS_SIX:
                ckTemp = ckTemp != null ? ckTemp : new Vector();
                ckTemp.add(rec = new CertRecord( data ));
                break;
            default:
                throw new RecordException(STRINGS[35] + type + "", CLASS_NAME, methodName, (byte) 126);
            }

            if (last != null) {

                if (last.compareToChecked(rec) > 0) {
                    throw new RecordException(STRINGS[8], CLASS_NAME, methodName, (byte) 125);
                }
            }

            last = rec;
        }

        return new Vector[] { entries, groupA, groupB, ekmSysG, ekmSysI, ckTemp };
    }

    /**
     * Describes the value attribute of the record.
     * @param code the code
     */
    public static String describeType( int code )
            throws Exception
    {
        switch (code) {
        case CODE_KEY_NOT_FOUND:
            return STRINGS[7];
        case CODE_BAD_FORMAT:
            return STRINGS[19];
        case CODE_BAD_VALUE:
            return STRINGS[26];
        case CODE_BAD_TYPE:
            return "";
        case CODE_FLAG_SET_B:
            System.out.println(STRINGS[33]);
            return STRINGS[9];
        }
        throw new RecordException(STRINGS[30] + code + "", CLASS_NAME, STRINGS[6], (byte) 84);
    }

    /**
     * Encodes the record in bytes.
     * Converts <code>this</code> Object to an array of bytes by using an <code>ByteArrayOutputStream</code> and an <code>DataOutputStream</code>.
     *
     * @return A byte array
     */
    public byte[] toBytes()
        throws Exception
    {
        final String methodName = STRINGS[1];
        debug.entry(STRINGS[22], CLASS_NAME, STRINGS[27]);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream uos = new DataOutputStream(baos);

        uos.writeByte(this.type);
        uos.writeByte(VERSION);
        uos.writeShort((HEADER_LENGTH));
        uos.writeInt(this.value);
        uos.writeInt(this.extra);

        byte[] myBytes = baos.toByteArray();

        if (debug.isOn(STRINGS[22])) {
            debug.trace(STRINGS[22], CLASS_NAME, methodName, myBytes);
        }

        debug.exit(STRINGS[22], CLASS_NAME, methodName);

        return myBytes;
    }

    public void clearState()
    {
        BaseRecord.printTitle(STRINGS[14]);
    }

    public void writeFields()
    {
        clearState();
        BaseRecord.printByteField(0, STRINGS[24], this.type);
        BaseRecord.printByteField(1, STRINGS[34], VERSION);
        BaseRecord.printShortField(2, STRINGS[36], HEADER_LENGTH);
        BaseRecord.printHexIntField(4, STRINGS[16], this.value);
        BaseRecord.printHexIntField(8, STRINGS[20], this.extra);
    }
}
