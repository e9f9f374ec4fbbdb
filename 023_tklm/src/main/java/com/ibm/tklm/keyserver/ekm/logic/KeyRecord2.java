/*
 * Reads one key record from a byte array. The layout is two skipped bytes, a flags byte, one more
 * byte, then two key blocks one after the other. The constructor parses at once, so the getters
 * return the fields that parse set. Every method wraps its work in debug entry and exit calls.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyRecord2 {

    private KMSDebug debug = KMSDebug.getInstance();

    KeyBlock header;
    KeyBlock trailer;

    byte flags;
    byte[] data;
    BigInteger length;

    private static String logClass;
    private static final String[] strings;

    static {
        strings = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
        logClass = decode(toChars(""));
    }

    /**
     * Parsing runs during construction, so if parse or a key block throws, no record object is
     * produced.
     */
    KeyRecord2(byte[] bytes, int offset) throws KLMException {
        debug.entry(strings[1], logClass, strings[0]);

        // Parses the given bytes.
        parse(bytes, offset);

        debug.exit(strings[1], logClass, strings[0]);
    }

    void parse(byte[] bytes, int offset) throws KLMException {
        int pos = 0;
        int n = offset;
        debug.entry(strings[1], logClass, strings[6]);

        // Skips two bytes; the flags byte follows.
        n += 2;
        // Keeps only the two lowest bits of the byte at offset + 2, so flags is always between 0
        // and 3.
        flags = (byte) (bytes[n] & 3);
        n++;
        // Steps past the flags byte and the byte after it, so the first key block starts at offset
        // + 4.
        n++;

        header = new KeyBlock(bytes, n);
        // The trailer begins right after the header; a 10-byte header puts it at offset + 14.
        n += header.getLength();
        trailer = new KeyBlock(bytes, n);

        // Four covers the two skipped bytes, the flags byte and the byte after it; with a 10-byte
        // header and a 6-byte trailer this gives 20, so offset + 20 is the first byte past this
        // record.
        int recordSize = 2 + 2 + header.getLength() + trailer.getLength();
        length = new BigInteger("" + recordSize);

        debug.exit(strings[1], logClass, strings[6]);
    }

    KeyBlock getHeader() {
        debug.entry(strings[1], logClass, strings[3]);

        debug.exit(strings[1], logClass, strings[3]);
        return header;
    }

    KeyBlock getTrailer() {
        debug.entry(strings[1], logClass, strings[2]);

        debug.exit(strings[1], logClass, strings[2]);
        return trailer;
    }

    byte getFlags() {
        debug.entry(strings[1], logClass, strings[5]);

        debug.exit(strings[1], logClass, strings[5]);
        return flags;
    }

    int getLength() {
        debug.entry(strings[1], logClass, strings[4]);

        debug.exit(strings[1], logClass, strings[4]);
        return length.intValue();
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes a masked string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }

}
