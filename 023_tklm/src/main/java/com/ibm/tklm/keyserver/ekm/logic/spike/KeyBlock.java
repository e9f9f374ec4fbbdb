/*
 * Parses one key block from a byte buffer at a given offset. It reads a two-byte marker that must
 * be 0x00 0x21, a two-byte body length, an eight-byte sequence number, a type byte split into two
 * halves, a flags byte and two skipped bytes. After those sixteen bytes it reads TaggedBlock
 * entries until the consumed bytes reach the body length, then keeps a copy of the block's raw
 * bytes. getName and getNameBytes later search those entries for type 0x01 and cache what they
 * find.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;

import java.math.BigInteger;
import java.util.ArrayList;

class KeyBlock {
    BigInteger bodyLength;
    byte[] header = new byte[2];
    BigInteger sequenceNumber;
    byte typeHigh;
    byte typeLow;
    byte flags;
    byte reserved;
    BigInteger totalSize;
    byte[] rawBytes;
    ArrayList entries = new ArrayList();
    String name;
    byte[] nameBytes;

    private KMSDebug logger = KMSDebug.getInstance();

    private static String logTag = decodeString(toXorChars(""));

    private static final String[] strings = new String[] { decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")) };


    /**
     * All parsing happens in the constructor, so a malformed buffer throws KLMException and no
     * object is returned.
     */
    KeyBlock(byte[] data, int offset) throws KLMException {
        logger.entry(strings[1], logTag, strings[5]);
        parse(data, offset);
        logger.exit(strings[1], logTag, strings[5]);
    }

    void parse(byte[] bytes, int offset) throws KLMException {
        logger.entry(strings[1], logTag, strings[4]);

        int preOffset = offset;

        System.arraycopy(bytes, offset, header, 0, 2);
        int x = 0;

        offset += 2;

        // 0x21 is the same value as BlockHeader's defaultTypeId.
        if (header[x] != 0 || header[1] != 0x21) {
            logger.exit(strings[1], logTag, strings[4], strings[3] + header[x] + header[1]);
            throw new KLMException(2, 1, strings[2]);
        }

        byte[] ll = new byte[2];
        ll[x++] = bytes[offset++];
        ll[x++] = bytes[offset++];
        bodyLength = new BigInteger(ll);
        // Rejects a negative length, and any length whose block of bodyLength + 4 bytes would run
        // past the buffer end; this also keeps the rawBytes copy below in bounds. Example:
        // preOffset 10 in a 50-byte buffer leaves 40 bytes, so bodyLength 36 passes and 37 throws.
        if (bodyLength.signum() < 0 || bodyLength.intValue() + 4 > bytes.length - preOffset) {
            throw new KLMException(2, 1, strings[2]);
        }

        byte[] tmp = new byte[8];
        x = 0;
        System.arraycopy(bytes, offset, tmp, x, 8);
        sequenceNumber = new BigInteger(tmp);
        offset += 8;
        // The shift works on the sign-extended int: byte 0xA5 gives typeHigh 0xFA, not 0x0A, and
        // typeLow 0x50, which is the low nibble moved to the top half.
        typeHigh = (byte) (bytes[offset] >> 4);
        typeLow = (byte) (bytes[offset] << 4);
        offset++;
        flags = bytes[offset++];
        // These two skipped bytes bring the fixed part to sixteen bytes.
        offset++;
        offset++;

        // The consumed count is measured from preOffset, so it includes the sixteen fixed bytes.
        while (offset - preOffset < bodyLength.intValue()) {
            TaggedBlock entry = new TaggedBlock(bytes, offset);
            // A size of zero or less would leave offset unchanged or move it backwards, so the
            // loop would never end; such an entry is rejected instead.
            if (entry.getSize() <= 0) {
                throw new KLMException(2, 1, strings[2]);
            }
            entries.add(entry);
            offset += entry.getSize();
        }
        logger.trace(strings[1], logTag, strings[4], strings[0] + entries.size());

        // Example: bodyLength 40 gives totalSize 44, and rawBytes receives the 44 bytes starting
        // at preOffset; x is 0 again because of the reset above.
        totalSize = new BigInteger("" + (bodyLength.intValue() + 4));
        rawBytes = new byte[totalSize.intValue()];
        System.arraycopy(bytes, preOffset, rawBytes, x, totalSize.intValue());

        logger.exit(strings[1], logTag, strings[4]);
    }

    int getTotalSize() {
        return totalSize.intValue();
    }

    byte[] getRawBytes() {
        return rawBytes;
    }

    ArrayList getEntries() {
        return entries;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getTypeHigh() {
        return typeHigh;
    }

    public byte getTypeLow() {
        return typeLow;
    }

    public BigInteger getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * The loop does not stop at the first match, so when several entries have type 0x01, the last
     * one sets name. If none matches, null is returned and the search repeats on every call.
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        if (entries == null) {
            return name;
        }
        for (int i = 0; i < entries.size(); i++) {
            TaggedBlock t = (TaggedBlock) entries.get(i);
            if (t.getType() == 0x01) {
                byte[] b2 = t.getData();
                name = RequestHandler.toHexString(b2);
            }
        }
        return name;
    }

    /**
     * Returns the matching entry's data array itself and also fills name, so a later getName call
     * returns at once.
     */
    public byte[] getNameBytes() {
        if (nameBytes != null) {
            return nameBytes;
        }
        if (entries == null) {
            return nameBytes;
        }
        for (int i = 0; i < entries.size(); i++) {
            TaggedBlock t = (TaggedBlock) entries.get(i);
            if (t.getType() == 0x01) {
                byte[] b2 = t.getData();
                nameBytes = b2;
                name = RequestHandler.toHexString(b2);
            }
        }
        return nameBytes;
    }

    // first step of decoding an obfuscated string literal
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
