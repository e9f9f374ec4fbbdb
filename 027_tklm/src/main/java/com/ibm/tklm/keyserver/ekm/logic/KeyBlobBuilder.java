/*
 * Builds a signed frame blob in a single pass run by the constructor. A new block header is
 * derived from the parsed header's block header with the given algorithm, and a FrameMessage is
 * built for the key type. Once the sizes are computed, BinaryParser supplies the leading bytes,
 * then eight fixed bytes and the frame follow, and a signature header over the signed span closes
 * the buffer. getBytes returns the finished buffer.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyBlobBuilder {
	private KMSDebug  debugLog           = KMSDebug.getInstance();

    private static String debugSource;

    private static final String[] strings;

    static {
        strings = new String[7];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        debugSource = decode(toChars(""));
    }

    BigInteger totalLength;
    BigInteger signedLength;
    KeyBlockHeader headerMessage = null;
    byte[] buffer;
    byte[] data;

    KeyBlobBuilder(BinaryParser head, byte algorithm, byte keyType, EkmCrypto cipher) throws KLMException {
    	debugLog.entry(strings[0], debugSource, strings[2]);
        build(head, algorithm, keyType, cipher);
        debugLog.exit(strings[0], debugSource, strings[2]);
    }

    void build(BinaryParser head, byte algorithm, byte keyType, EkmCrypto cipher) throws KLMException {
        int a0 = 0, a1 = 0;
    	debugLog.entry(strings[0], debugSource, strings[4]);
        FrameMessage fm = new FrameMessage(keyType);
        KeyBlockHeader msg = new KeyBlockHeader(head.getBlockHeader(), algorithm, true);

        // The signed span is the block header, the 8 fixed bytes and the frame. For example, a
        // 12-byte header and a 16-byte frame give 36.
        int offset = msg.getLength() + fm.getSize() + 8;
        signedLength = new BigInteger(""+offset);

        // The total adds 4 bytes plus the 1024 signature header, and the array gets 4 more for the
        // leading total length field.
        int totalLen = signedLength.intValue()+4+KeyHeader.headerLengthFor(1024);
        data = new byte[totalLen+4];

        // The leading header produced from msg and both lengths fills data up to its header
        // length, and writing resumes there.
        BinaryParser nhead = new BinaryParser(msg, totalLen, offset);
        System.arraycopy(nhead.getBytes(), 0, data, 0, nhead.getHeaderLength());
        offset = nhead.getHeaderLength();

        // Fixed bytes 0x20 0x10, then 0x00 0x14, two zero bytes skipped, then 0x00 0x10, which
        // makes the 8 counted in the signed length.
        data[offset++] = 32;
        data[offset++] = 16;
        data[offset++] = 0; data[offset++] = 20;
        offset+=2;
        data[offset++] = 0; data[offset++] = 16;

        System.arraycopy(fm.getFrame(), 0, data, offset, fm.getSize());
        offset+=fm.getSize();

        // signature over everything after the two length fields
        KeyHeader kh = new KeyHeader(data, 8, signedLength.intValue(), 1024, cipher);
        // The signature header goes straight after the frame, at the end of the signed span.
        System.arraycopy(kh.getHeaderBytes(), 0, data, offset, kh.getTotalLength());
        debugLog.exit(strings[0], debugSource, strings[4]);
    }

    BigInteger getTotalLength() {
    	debugLog.entry(strings[0], debugSource, strings[6]);
    	debugLog.exit(strings[0], debugSource, strings[6]);
        return totalLength;
    }

    BigInteger getSignedLength() {
    	debugLog.entry(strings[0], debugSource, strings[5]);
    	debugLog.exit(strings[0], debugSource, strings[5]);
        return signedLength;
    }

    int getHeaderLength() {
    	debugLog.entry(strings[0], debugSource, strings[1]);
    	debugLog.exit(strings[0], debugSource, strings[1]);
        return headerMessage.getLength()+8;
    }

    byte[] getBytes() {
    	debugLog.entry(strings[0], debugSource, strings[3]);
    	debugLog.exit(strings[0], debugSource, strings[3]);
        return data;
    }

    // single-character literals carry an extra mask on their only character
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
