/*
 * Reads, checks, orders and writes fixed 12-byte record headers laid out as a one-byte type, a
 * one-byte version, a two-byte length, a 32-bit code and a 32-bit subcode, all big-endian.
 * parseRecords and parseLegacyRecords skip to an offset in a byte buffer and read count headers.
 * Each header goes to the record class chosen by its type byte and into a vector for that type,
 * and a header in the wrong place in the sequence stops the parse. compareTo orders records by
 * unsigned type, then code, then subcode; serializeAll uses that order to write sorted vectors
 * back out through toBytes. Messages and trace labels come from a static string table built when
 * the class loads.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 *
 *         This class defines the base record structure for supported TL/V
 *         formatted records.
 */

public abstract class BaseRecord implements Comparable {
    private static final String className = BaseRecord.class.getName();

    /**
     * The resources.
     */
    protected PropertyResource resources;

    /**
     * Type bytes that parseRecords dispatches on; 0xf9 and 0xfa are negative as Java bytes, so
     * every comparison of them against an int must mask with 0xff or cast back to byte.
     */
    protected static final byte TYPE_ONE = 1;
    protected static final byte TYPE_TWO = 2;
    protected static final byte TYPE_THREE = 3;
    protected static final byte TYPE_FOUR = 4;
    protected static final byte TYPE_MINUS_SEVEN = (byte) 0xf9;
    protected static final byte TYPE_MINUS_SIX = (byte) 0xfa;
    /**
     * Codes that isValid accepts, grouped by record type; the CODE_LEN values are small codes that
     * are also accepted for type one.
     */
    public static final int CODE_TYPE_1 = 0x8001000c;
    public static final short CODE_LEN_32 = 32;
    public static final int CODE_TYPE_1_ALT = 0x80010014;
    public static final short CODE_LEN_16 = 16;
    public static final short CODE_LEN_4 = 4;
    public static final int CODE_TYPE_3A = 0x80020005;
    public static final int CODE_TYPE_3B = 0x80020007;
    public static final int CODE_TYPE_4A = 0x8003000e;
    public static final int CODE_TYPE_4B = 0xf0030001;
    public static final int CODE_TYPE_5A = 0x8004000e;
    public static final int CODE_TYPE_5B = 0x80040015;
    public static final int CODE_TYPE_6A = 0x00f90001;
    public static final int CODE_TYPE_6B = 0x00f9000b;

    /**
     * Every header is exactly this many bytes: 1 type + 1 version + 2 length + 4 code + 4 subcode.
     */
    protected static final short HEADER_LENGTH = 12;

    protected static final byte VERSION = 0;

    /**
     * The code and subcode that follow the 4-byte prefix are each one word, so 8 bytes must remain
     * after the prefix.
     */
    private static final int WORD_SIZE = 4;

    /**
     * Signed byte as read from the wire; compareTo masks it to 0..255 so 0xf9 sorts as 249, not
     * -7.
     */
    protected byte type;

    protected int code;

    protected int subCode;

    protected static final int[][] _tables = new int[][]{};

    protected static final KMSDebug debug = KMSDebug.getInstance();

    private static final String _string = "";

    private static final int _length = _string.length();

    private static final String _string2 = "";

    private static final int _length2 = _string2.length();

    private static final int _threshold = 23;

    private static final int _size = 38;

    /**
     * Filled once during static initialisation, so _blockA and _decode run before any constructor
     * or parse method can index into it.
     */
    private static final String[] _strings = _blockA();

    // Builds the string table from two packed sources; each is a run of
    // chunks where every chunk after the first is preceded by its length.
    private static String[] _blockA() {
        // The two loops together fill up to _size slots in order; indexes used elsewhere in the
        // class refer to these positions.
        String[] stringArray = new String[_size];
        int pointer = 0;
        // The first chunk of the first source has a fixed length of 48 ('0'); the length of each
        // later chunk is read from the character just before it.
        int len = '0';
        int pos = -1;
        while (true) {
            // Step over the length character; on the first pass this moves pos from -1 to 0.
            pos++;
            stringArray[pointer++] = _decode(_string.substring(pos, pos + len), 105);
            if ((pos += len) >= _length)
                break;
            len = _string.charAt(pos);
        }
        // The second source uses a fixed first-chunk length of 23 and a different salt, and it
        // continues filling the array after the first source's entries.
        len = _threshold;
        pos = -1;
        while (true) {
            pos++;
            stringArray[pointer++] = _decode(_string2.substring(pos, pos + len), 6);
            if ((pos += len) >= _length2)
                break;
            len = _string2.charAt(pos);
        }
        return stringArray;
    }

    /**
     * Each character is XORed with salt XOR a key that cycles through seven fixed values by index
     * modulo 7, so applying the same salt again restores the input; the result is interned so
     * equal entries share one instance.
     */
    private static String _decode(String substring, int salt) {
        char[] charArray = substring.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 65;
                    break;
                case 4:
                    key = 126;
                    break;
                case 5:
                    key = 59;
                    break;
                default:
                    key = 99;
            }
            charArray[index] = (char) (charArray[index] ^ (salt ^ key));
            index++;
        } while (index < charArray.length);
        return new String(charArray).intern();
    }

    /**
     * Builds an empty record with type, code and subcode zero, for subclasses that set their
     * fields before toBytes.
     */
    public BaseRecord() {
        resources = new PropertyResource(_strings[1]);
        type = 0;
        code = 0;
        subCode = 0;
    }

    /**
     * Parses one header and throws EkmException with code 127 for a structural fault or 126 for a
     * type and code pair that isValid rejects. The buffer must be exactly 12 bytes: for example, a
     * 16-byte buffer leaves 12 bytes after the 4-byte prefix, which fails the check for 8.
     */
    public BaseRecord(byte[] buf) throws Exception {

        resources = new PropertyResource(_strings[37]);

        String methodname = _strings[7];

        try {
            debug.entry(_strings[12], className, _strings[32]);
            if (debug.isOn(_strings[19]))
                debug.trace(_strings[19], className, _strings[32], buf);
        } catch (Exception e) {
            throw e;
        }

        ByteArrayInputStream bs = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bs);

        try {
            type = dis.readByte();
            // The version byte must be VERSION (0); the type byte read just before it is kept
            // without a check here and is judged later by isValid.
            if (VERSION != dis.readByte()) {
                String msg = _strings[35];
                throw new EkmException(msg, className, methodname,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            if (HEADER_LENGTH != dis.readShort()) // header is always 12 bytes
            {
                String msg = _strings[23];
                throw new EkmException(msg, className, methodname,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            // Only the rest of this buffer is counted, so trailing bytes are rejected rather than
            // ignored.
            if (dis.available() != WORD_SIZE * 2) {
                String msg = _strings[36];
                throw new EkmException(msg, className, methodname,
                        (byte) 127);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            code = dis.readInt();
            subCode = dis.readInt();
            // Runs after both words are read because the check needs type and code together; the
            // subcode is stored but not checked.
            if (!isValid()) {
                debug.trace(_strings[19], className, _strings[32], _strings[5]);
                throw new EkmException(_strings[0], className, methodname,
                        (byte) 126);
            }
        } catch (Exception e) {
            throw e;
        }
        debug.exit(_strings[19], className, _strings[32]);
    }

    /**
     * Accepts only the codes listed for the record's type. For example, type 2 accepts only
     * CODE_TYPE_3A or CODE_TYPE_3B, and any type byte outside the six known values falls to
     * default and returns false.
     */
    private boolean isValid() {
        String methodname = _strings[18];

        try {
            debug.entry(_strings[19], className, methodname);
            switch (type) {
                case TYPE_ONE:
                    if (code == CODE_TYPE_1 || code == CODE_LEN_32
                            || code == CODE_TYPE_1_ALT || code == CODE_LEN_16
                            || code == CODE_LEN_4)
                        return true;
                    break;
                case TYPE_TWO:
                    if (code == CODE_TYPE_3B || code == CODE_TYPE_3A)
                        return true;
                    break;

                case TYPE_THREE:
                    if (code == CODE_TYPE_4A || code == CODE_TYPE_4B)
                        return true;
                    break;

                case TYPE_FOUR:
                    if (code == CODE_TYPE_5A || code == CODE_TYPE_5B)
                        return true;
                    break;

                case TYPE_MINUS_SEVEN:
                case TYPE_MINUS_SIX:
                    if (code == CODE_TYPE_6A || code == CODE_TYPE_6B)
                        return true;
                    break;

                default:
                    break;
            }

        } catch (ClassCastException e) {
            throw e;
        }
        debug.exit(_strings[19], className, _strings[17]);
        return false;
    }

    public int getCode() {

        return code;
    }

    protected void setCode(int _code) {

        code = _code;
    }

    public int getSubCode() {

        return subCode;
    }

    protected void setSubCode(int _subCode) {

        subCode = _subCode;
    }

    public byte getType() {

        return type;
    }

    /**
     *
     * Compares this record based on the record type, code and subcode. The
     * comparison is transitive and antisymmetric. Thus all records of one type
     * come before the records of the other type.
     */

    @Override
    public int compareTo(Object obj) {
        BaseRecord rec;
        Integer mine, theirs;

        try {
            rec = (BaseRecord) obj;
        } catch (ClassCastException e) {
            throw e;
        }

        // Masking makes both values unsigned: type 0xf9 becomes 249, so it sorts after type 4
        // instead of before type 1.
        mine = new Integer((type & 0xff));
        theirs = new Integer((rec.getType() & 0xff));

        if (mine > theirs)
            return 1;
        if (mine < theirs)
            return -1;

        // same type. check codes

        Long myCode = new Long(code & 0xffffffffL);
        Long otherCode = new Long(rec.getCode() & 0xffffffffL);

        if (myCode > otherCode)
            return 1;
        if (myCode < otherCode)
            return -1;

        // same code. check subCodes

        Long mySubCode = new Long(subCode & 0xffffffffL);
        Long otherSubCode = new Long(rec.getSubCode() & 0xffffffffL);

        if (mySubCode > otherSubCode)
            return 1;
        if (mySubCode < otherSubCode)
            return -1;

        // Zero only when type, code and subcode all match, which is the case hasNoDuplicates and
        // sorting treat as equal.
        return 0;
    }

    /**
     * Compares this record with the record that is expected to follow it.
     * Returns 125 if the other record's type is not the one allowed to follow
     * this record's type; otherwise returns the result of compareTo.
     */

    public int compareOrdered(Object obj) {
        BaseRecord rec;
        Integer mine, theirs;

        try {
            rec = (BaseRecord) obj;
        } catch (ClassCastException e) {
            throw e;
        }

        mine = new Integer((type & 0xff));
        theirs = new Integer((rec.getType() & 0xff));

        switch (mine.intValue()) {
            case TYPE_MINUS_SEVEN:
                if ((byte) theirs.intValue() != TYPE_MINUS_SIX)
                    return 125;
                break;
            // Type 1 may only be followed by type 2, type 2 by type 3, type 3 by type 4, and type
            // 4 by 0xf9; the cast back to byte for type 4 lets the masked 249 match the signed
            // constant. Two records of the same type one after the other therefore also return
            // 125.
            case TYPE_ONE:
                if (theirs != TYPE_TWO)
                    return 125;
                break;
            case TYPE_TWO:
                if (theirs != TYPE_THREE)
                    return 125;
                break;
            case TYPE_THREE:
                if (theirs != TYPE_FOUR)
                    return 125;
                break;
            case TYPE_FOUR:
                if ((byte) theirs.intValue() != TYPE_MINUS_SEVEN)
                    return 125;
                break;
        }

        // Reached only when the successor type is allowed; because the successor type is then
        // higher, the unsigned type comparison in compareTo returns -1 for these four pairs.
        return compareTo(obj);
    }

    /**
     * Writes the vectors in slot order, each sorted by compareTo, so records group by slot and
     * ascend by type, code and subcode inside each group. Null slots, such as the ones
     * parseRecords leaves for absent types, are skipped, and every element must be a BaseRecord or
     * the cast throws.
     */
    protected static byte[] serializeAll(Vector[] array) throws Exception {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bs);

        int num = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null)
                continue;
            Object[] objArray = array[i].toArray();
            sortArray(objArray);
            for (int j = 0; j < objArray.length; j++, num++) {
                try {
                    dos.write(((BaseRecord) objArray[j]).toBytes());
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        return bs.toByteArray();
    }

    /**
     *
     * Sorts a given array if necessary.
     */
    public static void sortArray(Object[] objArray) {
        try {
            if (objArray == null || objArray.length <= 1)
                return;
        } catch (ClassCastException e) {
            throw e;
        }

        // Uses compareTo through Comparable, so every element must be a BaseRecord or sorting
        // throws ClassCastException.
        Arrays.sort(objArray);
    }

    /**
     * Checks only neighbouring pairs with equals, so a duplicate is found only when equal records
     * sit next to each other, for example after sortArray; null or single-element input counts as
     * having no duplicates.
     */
    public static boolean hasNoDuplicates(Object[] objArray) {
        try {
            if (objArray == null || objArray.length <= 1)
                return true;
        } catch (ClassCastException e) {
            throw e;
        }

        for (int i = 0; i < objArray.length - 1; i++) {
            if (objArray[i].equals(objArray[i + 1]))
                return false;
        }
        return true;
    }

    // parse a given array of bytes and return the array of record objects

    public static Vector[] parseRecords(byte[] headers, long offset, int count,
                                        boolean noCheck) throws Exception {
        String methodName = _strings[24];

        Vector aiks = null;
        Vector ciphers = null;
        Vector adsts = null;
        Vector audits = null;
        Vector suppList = null;
        Vector cmis = null;
        BaseRecord next = null;
        BaseRecord rec = null;
        byte[] headBuf = new byte[HEADER_LENGTH];

        ByteArrayInputStream bs = new ByteArrayInputStream(headers);
        DataInputStream dis = new DataInputStream(bs);

        try {
            // skip on a ByteArrayInputStream stops at the end of the data, so an offset past the
            // buffer gives a smaller count and is rejected here.
            if (dis.skip(offset) != offset) {
                String msg = _strings[26];
                throw new EkmException(msg, className, methodName,
                        (byte) 80);
            }
        } catch (Exception e) {
            throw e;
        }

        for (int i = 0, len = -1; i < count; i++) {
            try {
                // A single read from a ByteArrayInputStream returns fewer than 12 bytes only at
                // the end of the data, so a count larger than the headers that remain fails here.
                len = dis.read(headBuf, 0, headBuf.length);
                if (len < headBuf.length) {
                    String msg = _strings[8];
                    throw new EkmException(msg, className, methodName,
                            (byte) 80);
                }
            } catch (Exception e) {
                throw e;
            }

            byte type = headBuf[0];

            try {
                switch (type) {
                    case TYPE_ONE:
                        if (aiks == null) {
                            aiks = new Vector();
                        }
                        rec = new KeyEntry(headBuf);
                        aiks.add(rec);
                        break;

                    case TYPE_TWO:
                        if (ciphers == null) {
                            ciphers = new Vector();
                        }
                        rec = new CipherMode(headBuf);
                        ciphers.add(rec);
                        break;

                    case TYPE_THREE:
                        if (adsts == null) {
                            adsts = new Vector();
                        }
                        rec = new Digest(headBuf);
                        adsts.add(rec);
                        break;
                    case TYPE_FOUR:
                        if (audits == null) {
                            audits = new Vector();
                        }
                        rec = new ResponseHeader(headBuf);
                        audits.add(rec);
                        break;
                    case TYPE_MINUS_SEVEN:
                        if (suppList == null) {
                            suppList = new Vector();
                        }
                        rec = new AuthInfo(headBuf);
                        suppList.add(rec);
                        break;
                    case TYPE_MINUS_SIX:
                        if (cmis == null) {
                            cmis = new Vector();
                        }
                        rec = new AliasRecord(headBuf);
                        cmis.add(rec);
                        break;
                    default:
                        String msg = _strings[9] + type + "";

                        throw new EkmException(msg, className, methodName,
                                (byte) 126);
                }

            } catch (Exception e) {
                throw e;
            }
            // Each record is checked only against the one read just before it, so the rule applies
            // to adjacent pairs; any positive result from compareOrdered, including its 125,
            // rejects the sequence.
            if (next != null
                    && next.compareOrdered(rec) > 0) {
                String msg = _strings[3];
                throw new EkmException(msg, className, methodName,
                        (byte) 125);
            }
            next = rec;
        }

        Vector[] vectorArray = new Vector[6];
        vectorArray[0] = aiks;
        vectorArray[1] = ciphers;
        vectorArray[2] = adsts;
        vectorArray[3] = audits;
        vectorArray[4] = suppList;
        vectorArray[5] = cmis;
        return vectorArray;
    }

    /**
     * The older format allows only type 1 and type 3 records, and after the first record each one
     * must be type 3 following a type 1. As a result, at most two records can pass: the third
     * record's predecessor is type 3, which sends it to the error branch.
     */
    public static Vector[] parseLegacyRecords(byte[] headers, long offset,
                                              int count) throws Exception {
        String methodName = _strings[25];

        Vector aiks = null;
        Vector adsts = null;
        BaseRecord next = null;
        BaseRecord rec = null;
        byte[] headBuf = new byte[HEADER_LENGTH];

        ByteArrayInputStream bs = new ByteArrayInputStream(headers);
        DataInputStream dis = new DataInputStream(bs);

        try {
            if (dis.skip(offset) != offset) {
                String msg = _strings[15];
                throw new EkmException(msg, className, methodName,
                        (byte) 80);
            }
        } catch (Exception e) {
            throw e;
        }

        for (int i = 0, len = -1; i < count; i++) {
            try {
                len = dis.read(headBuf, 0, headBuf.length);
                if (len < headBuf.length) {
                    String msg = _strings[11];
                    throw new EkmException(msg, className, methodName,
                            (byte) 80);
                }
            } catch (Exception e) {
                throw e;
            }

            byte type = headBuf[0];

            try {
                switch (type) {
                    case TYPE_ONE:
                        if (aiks == null) {
                            aiks = new Vector();
                        }
                        rec = new KeyEntry(headBuf);
                        aiks.add(rec);
                        break;

                    case TYPE_THREE:
                        if (adsts == null) {
                            adsts = new Vector();
                        }
                        rec = new Digest(headBuf);
                        adsts.add(rec);
                        break;

                    default:
                        String msg = _strings[4] + type + "";

                        throw new EkmException(msg, className, methodName,
                                (byte) 126);
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (next != null) {
                    if (next.getType() == TYPE_ONE
                            && rec.getType() == TYPE_THREE) {
                        // A type 1 record always compares lower than a type 3 record in compareTo,
                        // so this test never throws; the type check around it does the work.
                        if (next.compareTo(rec) > 0) {
                            String msg = _strings[3];
                            throw new EkmException(msg, className,
                                    methodName, (byte) 125);
                        }
                    } else {
                        // Covers any pair other than type 1 followed by type 3, for example two
                        // type 1 records in a row.
                        String msg = _strings[34];
                        throw new EkmException(msg, className, methodName,
                                (byte) 125);
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            next = rec;
        }
        // Slot 0 holds type 1 records and slot 1 holds type 3 records; either slot may be null.
        Vector[] vectorArray = new Vector[2];
        vectorArray[0] = aiks;
        vectorArray[1] = adsts;
        return vectorArray;
    }

    /**
     * The argument is a record code, not a type byte. Only the listed codes are described:
     * CODE_TYPE_4B gives an empty string, CODE_TYPE_6B also prints a line to standard output, and
     * any other code throws with code 84.
     */
    public static String describeCode(int type) throws Exception {
        switch (type) {
            case CODE_TYPE_1:
                return _strings[29];
            case CODE_TYPE_4B:
                return "";

            case CODE_TYPE_3B:
                return _strings[22];

            case CODE_TYPE_4A:
                return _strings[16];

            case CODE_TYPE_6B:
                System.out.println(_strings[20]);
                return _strings[14];

            default:
                StringBuilder sb = new StringBuilder();
                String msg = sb.append(_strings[6]).append(type).append("")
                        .toString();
                throw new EkmException(msg, className, _strings[27],
                        (byte) 84);
        }

    }

    /**
     * Writes the same 12-byte big-endian layout that the byte-array constructor reads, so a
     * record's bytes can be parsed back by that constructor. Version and length come from the
     * class constants, not from the input the record was built from.
     */
    public byte[] toBytes() throws Exception {
        String methodName = _strings[13];

        debug.entry(_strings[19], className, methodName);

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bs);
        dos.writeByte(type);
        dos.writeByte(VERSION);
        dos.writeShort(HEADER_LENGTH);
        dos.writeInt(code);
        dos.writeInt(subCode);

        byte[] out = bs.toByteArray();

        try {
            if (debug.isOn(_strings[19]))
                debug.trace(_strings[19], className, _strings[31], out);
        } catch (Exception e) {
            throw e;
        }

        debug.exit(_strings[19], className, _strings[31]);
        return out;
    }

    public void writeHeader() {
        DumpableRecord.printTitle(_strings[21]);
    }

    /**
     * Prints each field at its byte offset in the header (0, 1, 2, 4, 8), matching the layout that
     * toBytes writes.
     */
    public void writeAll() {
        writeHeader();

        DumpableRecord.printByteField(0, _strings[10], type);
        DumpableRecord.printByteField(1, _strings[2], VERSION);
        DumpableRecord.printShortField(2, _strings[28], HEADER_LENGTH);
        DumpableRecord.printHexField(4, _strings[30], code);
        DumpableRecord.printHexField(8, _strings[33], subCode);
    }

}
