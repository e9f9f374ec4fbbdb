/*
 * Builds or parses a fixed-layout header record whose byte length is always its two-byte data
 * length plus 6. The first constructor writes constants and the given type, count and flag bytes
 * at fixed positions into a new array. The second constructor hands a buffer to parse, which reads
 * the same positions, rejects bad values with KLMException, and copies the raw record into data.
 * Every method logs entry and exit through KMSDebug using entries of the static string table,
 * which the class's static initializer fills before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmHeader {

    /**
     * Record bytes 2 and 3; parse throws unless they are 0x22 and 0x00.
     */
    byte[] header = new byte[2];

    /**
     * Taken from record bytes 4 and 5 when parsed; the record is this value plus 6 bytes long.
     */
    BigInteger dataLength;

    byte type;

    byte count;

    /**
     * Parse fills this from record bytes 9 to 12; the building constructor reserves those four
     * bytes without writing them.
     */
    byte[] salt = new byte[4];

    /**
     * One signed byte at record offset 13; parse requires at least 10.
     */
    BigInteger threshold;

    byte flagA;

    byte flagB;

    BigInteger totalSize;

    /**
     * The whole record, totalSize bytes, starting two bytes before the marker.
     */
    byte[] data;

    private KMSDebug debug = KMSDebug.getInstance();

    private static final String strings[];

    private static String logClass;

    EkmHeader(byte type, byte count, byte flagA, byte flagB)
            throws KLMException {
        debug.entry(strings[3], logClass, strings[2]);

        // The record size comes from table entry 31, and the writes below reach index 19, so that
        // value must be at least 14.
        dataLength = new BigInteger(strings[31]);
        threshold = new BigInteger(strings[5]);

        totalSize = new BigInteger("" + (dataLength.intValue() + 6));

        data = new byte[totalSize.intValue()];

        header[0] = 0x022;
        header[1] = 0x000;

        this.type = type;
        this.flagA = flagA;
        this.flagB = flagB;
        this.count = count;

        // Starting at 2 leaves bytes 0 and 1 zero; the marker then goes to 2–3, 0x00 0x12 to 4–5,
        // type to 6, count to 8 (7 skipped), 0x0A to 13 after the salt gap, and the flags to 18
        // and 19 after four skipped bytes.
        int offset = 2;

        System.arraycopy(header, 0, data, offset, header.length);
        offset += header.length;
        data[offset++] = 0;
        data[offset++] = 0x12;
        data[offset++] = type;
        offset++;
        data[offset++] = this.count;

        offset += (salt.length);

        data[offset++] = 0xa;

        offset += 4;

        data[offset++] = this.flagA;
        data[offset++] = this.flagB;

        debug.exit(strings[3], logClass, strings[28]);
    }

    EkmHeader(byte[] buffer, int offset) throws KLMException {

        debug.entry(strings[3], logClass, strings[30]);

        parse(buffer, offset);

        debug.exit(strings[3], logClass, strings[25]);
    }

    /**
     * The offset is the record's first byte, and the checks run in the order marker, length, type,
     * threshold, available size, so the first failure decides the exception; the fields read end
     * at offset + 20.
     */
    void parse(byte[] buffer, int offset) throws KLMException {

        debug.entry(strings[3], logClass, strings[13]);

        offset += 2;
        System.arraycopy(buffer, offset, header, 0, header.length);
        offset += header.length;

        if ((header[0] != 0x22) || (header[1] != 0)) {

            debug.exit(strings[3], logClass, strings[7], strings[21]);

            throw new KLMException(2, 1, strings[17]);
        }

        byte[] temp = new byte[2];

        temp[0] = buffer[offset++];
        temp[1] = buffer[offset++];

        // Two bytes form a signed big-endian value: 0x00 0x18 gives 24, and a set high bit gives a
        // negative number that the next check rejects.
        this.dataLength = new BigInteger(temp);

        if (this.dataLength.intValue() < 0x12) {

            debug.exit(strings[3], logClass, strings[7], strings[18]);

            throw new KLMException(2, 14, strings[14]);
        }
        this.type = buffer[offset++];

        if (this.type == 0x40) {

            debug.exit(strings[3], logClass, strings[7], strings[4]);
            throw new KLMException(2, 21, strings[32]);
        }

        offset++;

        // Example: 0x07 gives 7, 0x0F gives -1, and 0x1A gives -6, since 0xA0 as a byte is -96 and
        // shifting right by 4 keeps the sign.
        byte countByte = buffer[offset++];

        // keep only the low nibble, sign-extended
        this.count = (byte) ((byte) (countByte << 4) >> 4);

        System.arraycopy(buffer, offset, salt, 0, salt.length);

        offset += salt.length;

        temp = new byte[1];
        temp[0] = buffer[offset++];

        // A single byte is read as signed, so 0x80 to 0xFF are negative and fail the check
        // together with 0 to 9.
        this.threshold = new BigInteger(temp);

        if (this.threshold.intValue() < 0x0A) {

            debug.trace(strings[3], logClass, strings[7], strings[27]);

            throw new KLMException(2, 21, strings[24]);

        }

        // Bytes 14 to 17 are skipped, and after the two flags the offset sits 20 bytes past the
        // record start.
        offset += 4;
        this.flagA = buffer[offset++];
        this.flagB = buffer[offset++];

        this.totalSize = new BigInteger("" + (dataLength.intValue() + 6));

        // Subtracting 20 gives back the record start; with a 30-byte buffer at start 0, a length
        // of 0x12 gives 24 and passes, while 0x20 gives 38 and throws.
        if (totalSize.intValue() > buffer.length - (offset - 20)) {

            debug.exit(strings[3], logClass, strings[7], strings[18]);

            throw new KLMException(2, 14, strings[14]);
        }

        data = new byte[totalSize.intValue()];

        // The copy includes the two leading bytes, so data has the same layout the building
        // constructor produces.
        System.arraycopy(buffer, offset - 20, data, 0, totalSize.intValue());

        debug.exit(strings[3], logClass, strings[7]);
    }

    byte getType() {

        debug.entry(strings[3], logClass, strings[29]);
        debug.exit(strings[3], logClass, strings[10]);
        return type;
    }

    byte getCount() {

        debug.entry(strings[3], logClass, strings[26]);
        debug.exit(strings[3], logClass, strings[19]);
        return count;
    }

    /**
     * The field array itself is returned, so changes by the caller show up in this header; getData
     * behaves the same way.
     */
    byte[] getSalt() {
        debug.entry(strings[3], logClass, strings[12]);
        debug.exit(strings[3], logClass, strings[6]);
        return salt;
    }

    byte getFlagA() {
        debug.entry(strings[3], logClass, strings[8]);

        debug.exit(strings[3], logClass, strings[22]);
        return flagA;
    }

    byte getFlagB() {

        debug.entry(strings[3], logClass, strings[15]);
        debug.exit(strings[3], logClass, strings[0]);
        return flagB;
    }

    /**
     * Always dataLength + 6, fixed when the header is built or parsed.
     */
    int getSize() {

        debug.entry(strings[3], logClass, strings[20]);
        debug.exit(strings[3], logClass, strings[1]);

        return totalSize.intValue();
    }

    byte[] getData() {

        debug.entry(strings[9], logClass, strings[23]);
        debug.exit(strings[3], logClass, strings[11]);

        return data;
    }

    // decodes the string table: chunks XORed with a key and a 7-step mask
    static {
        // The table has room for 33 entries; more chunks than that would overflow the index.
        String[] decoded = new String[33];
        int index = 0;
        String s = "";
        int length = s.length();
        // Only the first chunk's length is set here; each later length is the character just
        // before its chunk.
        char chunkLength = '\037';
        int pos = -1;
        decode:
        while (true) {
            // Chunks from the first source use key 14, and from the second source key 107.
            int key = 14;
            pos++;
            String chunk = s.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 49;
                        break;
                    }
                    // The mask cycles by position within the chunk, so equal characters at
                    // positions 0 and 7 get the same mask and other positions get different ones.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                String value = new String(chars).intern();
                if (mode == 0) {
                    decoded[index++] = value;
                    if ((pos += chunkLength) >= length) {
                        // The table and logClass are set before any constructor can run, because
                        // static initialization completes first.
                        strings = decoded;
                        logClass = strings[16];
                        break decode;
                    }
                    chunkLength = s.charAt(pos);
                } else {
                    decoded[index++] = value;
                    if ((pos += chunkLength) < length) {
                        chunkLength = s.charAt(pos);
                        continue decode;
                    }
                    // Once the first source is used up, decoding moves to the second source; a pos
                    // of -1 makes the following increment land on index 0.
                    s = "";
                    length = s.length();
                    chunkLength = '\002';
                    pos = -1;
                }
                key = 107;
                pos++;
                chunk = s.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
