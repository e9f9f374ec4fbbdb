/*
 * Parses a block of signed entries out of a byte buffer, starting at a given offset. The
 * constructor runs parse at once, which reads the entry count and builds one SignedDataParser per
 * entry. Each entry starts where the previous one ended. Parse then keeps a copy of exactly the
 * bytes the block spans, and the getters return only what parse stored.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EntryBlock {

  BigInteger entryCount;
  SignedDataParser[] entries;
  byte[] data;
  BigInteger totalLength;


  private KMSDebug debug = KMSDebug.getInstance();
  private static String logTag;
  private static final String[] strings;

  /*
   * Packed structure: 2 bytes that are skipped, a 2-byte entry count, then the SignedDataParser
   * entries. totalLength covers all of these bytes.
   */

  EntryBlock(byte[] data, int offset) throws KLMException {
    debug.entry(strings[1], logTag, strings[5]);
    parse(data, offset);
    debug.exit(strings[1], logTag, strings[5]);
  }

  void parse(byte[] data, int offset) throws KLMException {
    debug.entry(strings[1], logTag, strings[0]);
    // Requires a non-negative offset and at least the 4 header bytes; without this check the two
    // header reads below could run past the array.
    if (offset < 0 || data.length - offset < 4) {
      throw new IllegalArgumentException("entry block header exceeds data length");
    }
    int localOffset = offset;
    localOffset += 2;
    int totalLen = 2;
    byte[] entryBytes = new byte[2];
    entryBytes[0] = data[localOffset++];
    entryBytes[1] = data[localOffset++];
    totalLen += 2;
    // The two bytes are read as a big-endian two's-complement number, so 0x00 0x03 gives 3
    // entries, while any first byte of 0x80 or higher gives a negative count that is rejected
    // next; the usable range is 0 to 32767.
    entryCount = new BigInteger(entryBytes);
    if (entryCount.signum() < 0) {
      throw new IllegalArgumentException("negative entry count: " + entryCount);
    }
    entries = new SignedDataParser[entryCount.intValue()];
    for (int i = 0; i < entryCount.intValue(); i++) {
      // parse the signedDataBytes
      entries[i] = new SignedDataParser(data, localOffset);
      int entryLen = entries[i].getTotalLength();
      // Each entry must fit in the bytes left after its start, which keeps localOffset inside data
      // and ensures the final copy of totalLen bytes does not overrun.
      if (entryLen < 0 || entryLen > data.length - localOffset) {
        throw new IllegalArgumentException("entry length exceeds data length");
      }
      // update the offset
      localOffset += entryLen;
      totalLen += entryLen;
    }
    // totalLen is 4 plus the entry lengths: two entries of 10 and 20 bytes give 34, and zero
    // entries give just 4.
    totalLength = new BigInteger("" + totalLen);
    this.data = new byte[totalLength.intValue()];
    System.arraycopy(data, offset, this.data, 0, totalLength.intValue());
    debug.exit(strings[1], logTag, strings[0]);
  }

  int getTotalLength() {
    debug.entry(strings[1], logTag, strings[3]);
    debug.exit(strings[1], logTag, strings[3]);
    return totalLength.intValue();
  }

  int getEntryCount() {
    debug.entry(strings[1], logTag, strings[6]);
    debug.exit(strings[1], logTag, strings[6]);
    return entryCount.intValue();
  }

  SignedDataParser[] getEntries() {
    debug.entry(strings[1], logTag, strings[2]);
    debug.exit(strings[1], logTag, strings[2]);
    return entries;
  }

  /**
   * Returns the stored array itself, not a copy, so a caller's changes are seen by this object.
   */
  byte[] getData() {
    debug.entry(strings[1], logTag, strings[4]);
    debug.exit(strings[1], logTag, strings[4]);
    return data;
  }

  private static char[] decodeToChars(String str) {
    char[] s = str.toCharArray();
    if (s.length < 2) {
      s[0] ^= 0x1f;
    }
    return s;
  }

  private static String decodeToString(char[] s) {
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 31;
          break;
      }
      s[i] ^= key;
      i++;
    } while (i < s.length);
    return new String(s).intern();
  }

  static {
    // Runs once at class load, before any constructor, so strings and logTag are set before the
    // first debug call uses them.
    strings = new String[] {
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
    };
    logTag = decodeToString(decodeToChars(""));
  }
}
