/*
 * Parses a header made of two skipped bytes, a flag byte and one more skipped byte, followed by
 * two KeyBlocks laid end to end. The constructor calls parse at once. Parse decodes three flags
 * from the top bits of the flag byte and builds the first KeyBlock 4 bytes past offset. It builds
 * the second KeyBlock right after the first and records the combined length. The getters return
 * these parsed values unchanged.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class HeaderRecord {

      BigInteger length;
      KeyBlock first;
      KeyBlock second;
      byte topFlag;
      byte midFlag;
      byte lowFlag;
      byte[] data;

      private KMSDebug debug = KMSDebug.getInstance();
      private static String tag;
      private static final String[] strings;

      HeaderRecord(byte[] data, int offset) throws KLMException {
    debug.entry(strings[1], tag, strings[6]);
    parse(data, offset);
    debug.exit(strings[1], tag, strings[6]);
      }

      void parse(byte[] data, int offset) throws KLMException {
    debug.entry(strings[1], tag, strings[4]);
    int localOffset = offset;
    int bitVector;
    localOffset +=2;
    // The byte is sign-extended to int; the shifts below look only at its top three bits, so the
    // extension does not change the flags.
    bitVector = data[localOffset++];
    // flags are the top three bits of the flag byte; mid and low are sign-extended
    topFlag = (byte) ((bitVector >>> 7) & 0x01);
    // For flag byte 0xA0, topFlag is 1. A shift left by one puts bit 6 (0) on top, so midFlag is
    // 0, and a shift by two brings bit 5 (1) to the sign, so lowFlag is -1. topFlag is always 0 or
    // 1, and midFlag and lowFlag are always 0 or -1.
    midFlag = (byte) ((byte) (bitVector << 1) >> 7);
    lowFlag = (byte) ((byte) (bitVector << 2) >> 7);
    // Skips the byte after the flag byte, so the first key block starts 4 bytes past offset.
    localOffset++;

    first = new KeyBlock(data, localOffset);
    localOffset += first.getLength();
    second = new KeyBlock(data, localOffset);
    // getLength reports the 4 header bytes plus both key blocks, so blocks of 12 and 8 bytes give
    // 24.
    int totalLen = 4 + first.getLength() + second.getLength();
    length = new BigInteger("" + totalLen);
    debug.exit(strings[1], tag, strings[4]);
      }

      KeyBlock getFirst() {
    debug.entry(strings[1], tag, strings[2]);
    debug.exit(strings[1], tag, strings[2]);
    return first;
      }

      KeyBlock getSecond() {
    debug.entry(strings[1], tag, strings[0]);
    debug.exit(strings[1], tag, strings[0]);
    return second;
      }

      byte getTopFlag() {
    debug.entry(strings[1], tag, strings[3]);
    debug.exit(strings[1], tag, strings[3]);
    return topFlag;
      }

      byte getMidFlag() {
    debug.entry(strings[1], tag, strings[8]);
    debug.exit(strings[1], tag, strings[8]);
    return midFlag;
      }

      byte getLowFlag() {
    debug.entry(strings[1], tag, strings[5]);
    debug.exit(strings[1], tag, strings[5]);
    return lowFlag;
      }

      int getLength() {
    debug.entry(strings[1], tag, strings[7]);
    debug.exit(strings[1], tag, strings[7]);
    return length.intValue();
      }

      private static char[] decodeToChars(String str) {
    char[] s = str.toCharArray();
    if (s.length < 2) {
        s[0] ^= 0x57;
    }
    return s;
      }

      private static String decodeToString(char[] s) {
    int i = 0;
    do {
        int key;
        switch (i % 5) {
        case 0:
      key = 17;
      break;
        case 1:
      key = 84;
      break;
        case 2:
      key = 40;
      break;
        case 3:
      key = 82;
      break;
        default:
      key = 87;
      break;
        }
        s[i] ^= key;
        i++;
    } while (i < s.length);
    return new String(s).intern();
      }

      static {
    strings = new String[] { decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars("")), };
    tag = decodeToString(decodeToChars(""));
      }

}
