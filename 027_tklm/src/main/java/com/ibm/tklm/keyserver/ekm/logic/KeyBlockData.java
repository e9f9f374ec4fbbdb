/*
 * Builds and reads a fixed binary block holding four flag bits, a type byte, an optional 12-byte
 * associated-data section and an optional 16-byte key section. The building constructor checks the
 * sizes, records the fields and lays everything out in the encoded array in one pass. The parsing
 * constructor delegates to parse, which reads the same layout back from a slice of a larger buffer
 * and bounds-checks each length before copying. Both paths leave encoded and encodedLength set.
 * The constructors, parse and the getters report entry and exit to the shared debug tracer, using
 * labels from a static string table.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyBlockData {
    byte flag7;
    byte flag6;
    byte flag5;
    byte flag4;
    byte type;
    byte[] typeTag = new byte[2];
    BigInteger aadLength;
    byte[] aad;
    byte[] secondTag = new byte[2];
    BigInteger keyLength;
    byte[] key;
    byte[] encoded;
    BigInteger encodedLength;
    private KMSDebug debug = KMSDebug.getInstance();
    private static String sourceName;
    /**
     * Labels passed to the debug tracer, filled once in the static block before any instance
     * exists.
     */
    private static final String[] sourceStrings;

    static {
        String[] encodedStrings = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decodedStrings = new String[21];
        for (int index = 0; index < decodedStrings.length; index++) {
            decodedStrings[index] = decodeChars(xorToChars(encodedStrings[index]));
        }
        sourceStrings = decodedStrings;
        sourceName = decodeChars(xorToChars(""));
    }

    /**
     * Accepts aad only as null or exactly 12 bytes and key only as null or exactly 16 bytes, and
     * any other size throws before a field is set. With both present, encoded is 8 + 12 + 4 + 16 =
     * 40 bytes; with both null it is 8 + 4 = 12.
     */
    KeyBlockData(byte[] aad, byte[] key, byte flag7, byte flag6, byte flag5, byte flag4, byte type) throws KLMException {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[7]);
        if (aad != null && aad.length != 12) {
            this.debug.exit(sourceStrings[1], sourceName, sourceStrings[7], sourceStrings[6] + aad.length);
            throw new KLMException(2, 3, sourceStrings[5]);
        }
        if (key != null && key.length != 16) {
            this.debug.exit(sourceStrings[1], sourceName, sourceStrings[7], sourceStrings[4]);
            throw new KLMException(2, 4, sourceStrings[4]);
        }
        // Starts with the fixed header: the flags byte, the type byte, two zero bytes, the
        // two-byte type tag and the two-byte aad length.
        int encodedLengthInt = 8;
        this.aad = aad;
        this.key = key;
        this.flag7 = flag7;
        this.flag6 = flag6;
        this.flag5 = flag5;
        this.flag4 = flag4;
        this.type = type;
        this.typeTag[0] = 26;
        this.typeTag[1] = 0;
        if (aad == null) {
            this.aadLength = BigInteger.ZERO;
        } else {
            this.aadLength = new BigInteger("" + aad.length);
            encodedLengthInt = 8 + aad.length;
        }
        // Adds the second tag and the two-byte key length, which are written even when key is
        // null.
        encodedLengthInt += 4;
        if (key == null) {
            this.keyLength = BigInteger.ZERO;
        } else {
            this.keyLength = new BigInteger("" + key.length);
            encodedLengthInt += key.length;
        }
        this.encodedLength = new BigInteger("" + encodedLengthInt);
        this.encoded = new byte[this.encodedLength.intValue()];
        int offset = 0;
        // Flags occupy the upper four bits of the first byte
        this.encoded[0] = (byte) ((flag7 << 7) | (flag6 << 6) | (flag5 << 5) | (flag4 << 4));
        // Each flag argument should be 0 or 1, since it is shifted without masking; flag4 = 2
        // would set bit 5 instead of bit 4.
        int offset2 = offset + 1;
        this.encoded[offset2] = type;
        // Bytes 2 and 3 are left zero
        int offset3 = offset2 + 1 + 2;
        // The type tag 26, 0 goes at bytes 4 and 5, and bytes 2 and 3 keep the zero that new
        // byte[] gives them.
        System.arraycopy(this.typeTag, 0, this.encoded, offset3, this.typeTag.length);
        int offset4 = offset3 + this.typeTag.length;
        // The aad length is written as two big-endian bytes. Because aad was checked to be 12
        // long, the high byte is 0 and the low byte is the literal 12, matching what parse reads
        // back.
        if (aad != null) {
            this.encoded[offset4] = 0;
            int offset5 = offset4 + 1;
            this.encoded[offset5] = 12;
            offset4 = offset5 + 1;
            System.arraycopy(aad, 0, this.encoded, offset4, aad.length);
            offset4 += aad.length;
        } else {
            // A null aad still writes a zero length, so the length field stays at bytes 6 and 7.
            this.encoded[offset4] = 0;
            int offset5 = offset4 + 1;
            this.encoded[offset5] = 0;
            offset4 = offset5 + 1;
        }
        // The second tag 27, 0 follows the aad, at byte 20 when aad is present and at byte 8 when
        // it is null.
        this.secondTag[0] = 27;
        this.secondTag[1] = 0;
        System.arraycopy(this.secondTag, 0, this.encoded, offset4, this.secondTag.length);
        int offset9 = offset4 + this.secondTag.length;
        // The key length mirrors the aad length: either 0, 16 with the key copied after it, or 0,
        // 0 with nothing after. In the 40-byte case the key fills bytes 24 to 39.
        if (key != null) {
            this.encoded[offset9] = 0;
            int offset10 = offset9 + 1;
            this.encoded[offset10] = 16;
            offset9 = offset10 + 1;
            System.arraycopy(key, 0, this.encoded, offset9, key.length);
        } else {
            this.encoded[offset9] = 0;
            int offset10 = offset9 + 1;
            this.encoded[offset10] = 0;
        }
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[7]);
    }

    /**
     * Rebuilds an instance from length bytes starting at offset in encoded, and any malformed
     * input surfaces as the KLMException thrown by parse.
     */
    KeyBlockData(byte[] encoded, int offset, int length) throws KLMException {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[20]);
        parse(encoded, offset, length);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[20]);
    }

    void parse(byte[] encoded, int offset, int length) throws KLMException {
        int offset2 = offset;
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[9]);
        // The first check keeps the whole slice inside the array. The second requires at least the
        // 8 header bytes, so the fixed reads below stay within the slice.
        checkBounds(offset, length, encoded.length);
        int end = offset + length;
        checkBounds(offset, 8, end);
        // Each flag is isolated by shifting its bit to bit 7 of the sign-extended byte, shifting
        // down by 7 and masking with 1. For 0x40, (64 << 1) >> 7 is 1, so flag6 is 1, while flag7
        // is 0.
        this.flag7 = (byte) ((encoded[offset2] >> 7) & 1);
        this.flag6 = (byte) (((encoded[offset2] << 1) >> 7) & 1);
        this.flag5 = (byte) (((encoded[offset2] << 2) >> 7) & 1);
        this.flag4 = (byte) (((encoded[offset2] << 3) >> 7) & 1);
        int offset3 = offset2 + 1;
        this.type = encoded[offset3];
        // Skips the two bytes at offsets 2 and 3 without checking their values.
        int offset4 = offset3 + 1 + 2;
        System.arraycopy(encoded, offset4, this.typeTag, 0, this.typeTag.length);
        int offset5 = offset4 + this.typeTag.length;
        // Only a block whose tag is 26, 0 is accepted; any other tag falls through to the
        // exception at the end.
        if (this.typeTag[0] == 26 && this.typeTag[1] == 0) {
            byte[] aadLengthBytes = new byte[2];
            int offset6 = offset5 + 1;
            aadLengthBytes[0] = encoded[offset5];
            int offset7 = offset6 + 1;
            aadLengthBytes[1] = encoded[offset6];
            // BigInteger reads the two bytes as a signed big-endian number. So 0, 12 gives 12,
            // while a high byte of 0x80 or more gives a negative count that checkBounds rejects.
            this.aadLength = new BigInteger(aadLengthBytes);
            checkBounds(offset7, this.aadLength.intValue(), end);
            this.aad = new byte[this.aadLength.intValue()];
            if (this.aadLength.intValue() != 0) {
                System.arraycopy(encoded, offset7, this.aad, 0, this.aad.length);
            }
            int offset8 = offset7 + this.aadLength.intValue();
            // The key section is read only when this test holds; otherwise secondTag stays 0, 0
            // and keyLength and key stay null.
            if (length > offset8 + 1) {
                // Four bytes cover the second tag and the key length before either is read.
                checkBounds(offset8, 4, end);
                System.arraycopy(encoded, offset8, this.secondTag, 0, this.secondTag.length);
                int offset9 = offset8 + this.secondTag.length;
                if (this.secondTag[0] != 27 || this.secondTag[1] != 0) {
                    this.debug.exit(sourceStrings[1], sourceName, sourceStrings[9], sourceStrings[10]);
                    throw new KLMException(2, 1, sourceStrings[10]);
                }
                byte[] keyLengthBytes = new byte[2];
                int offset10 = offset9 + 1;
                keyLengthBytes[0] = encoded[offset9];
                offset9 = offset10 + 1;
                keyLengthBytes[1] = encoded[offset10];
                this.keyLength = new BigInteger(keyLengthBytes);
                checkBounds(offset9, this.keyLength.intValue(), end);
                this.key = new byte[this.keyLength.intValue()];
                if (this.keyLength.intValue() != 0) {
                    System.arraycopy(encoded, offset9, this.key, 0, this.key.length);
                }
            }
            // encoded keeps a copy of the whole slice, so encodedLength is the given length rather
            // than the sum of the parsed sections.
            this.encodedLength = new BigInteger("" + length);
            this.encoded = new byte[this.encodedLength.intValue()];
            System.arraycopy(encoded, offset, this.encoded, 0, this.encodedLength.intValue());
            this.debug.exit(sourceStrings[1], sourceName, sourceStrings[9]);
            return;
        }
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[9], sourceStrings[8]);
        throw new KLMException(2, 1, sourceStrings[8]);
    }

    /**
     * Passes when count bytes starting at position fit before end. Comparing count with end -
     * position avoids the int overflow that position + count could hit; for example, position 30,
     * count 16, end 40 fails because 16 > 10. Negative counts come from the signed length fields.
     */
    private void checkBounds(int position, int count, int end) throws KLMException {
        if (position < 0 || count < 0 || count > end - position) {
            this.debug.exit(sourceStrings[1], sourceName, sourceStrings[9], sourceStrings[8]);
            throw new KLMException(2, 1, sourceStrings[8]);
        }
    }

    /**
     * Each getter traces entry and exit around a plain field read, and after parse the flag
     * getters yield 0 or 1.
     */
    byte getFlag7() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[16]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[16]);
        return this.flag7;
    }

    byte getFlag6() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[16]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[16]);
        return this.flag6;
    }

    byte getFlag5() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[19]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[19]);
        return this.flag5;
    }

    byte getFlag4() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[17]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[17]);
        return this.flag4;
    }

    /**
     * Array getters hand out the field arrays themselves rather than copies, so a caller that
     * changes them changes this object.
     */
    byte[] getTypeTag() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[18]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[18]);
        return this.typeTag;
    }

    /**
     * Length getters convert the stored BigInteger to an int.
     */
    int getAadLength() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[15]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[15]);
        return this.aadLength.intValue();
    }

    byte[] getAad() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[12]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[12]);
        return this.aad;
    }

    byte[] getSecondTag() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[11]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[11]);
        return this.secondTag;
    }

    int getKeyLength() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[14]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[14]);
        return this.keyLength.intValue();
    }

    byte[] getKey() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[3]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[3]);
        return this.key;
    }

    byte getType() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[0]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[0]);
        return this.type;
    }

    int getEncodedLength() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[13]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[13]);
        return this.encodedLength.intValue();
    }

    /**
     * After the building constructor this is the full laid-out block; after parse it is the copied
     * slice.
     */
    byte[] getEncoded() {
        this.debug.entry(sourceStrings[1], sourceName, sourceStrings[2]);
        this.debug.exit(sourceStrings[1], sourceName, sourceStrings[2]);
        return this.encoded;
    }

    // First stage of the string table decoding: single-character strings get their char xored
    private static char[] xorToChars(String str) {
        // Arrays of two or more chars come back unchanged, and a one-char array is altered in
        // place.
        char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] = (char) (chars[0] ^ '(');
        return chars;
    }

    // Second stage of the string table decoding: every char is xored with a rotating five-value key
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        int i = 0;
        do {
            // The key value is chosen by the char index modulo 5, so index 7 uses the same value
            // as index 2.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '-' : i % 5 == 1 ? 'w' : i % 5 == 2 ? 18 : i % 5 == 3 ? '~' : '('));
            i++;
        } while (i < length);
        // Interning lets equal decoded labels share one String instance.
        return new String(chars).intern();
    }
}
