/*
 * Parses an envelope made of a 4-byte header followed by a single KeyBlock, and keeps a copy of
 * the envelope's bytes. The constructor calls parse at once, which skips the header and builds the
 * KeyBlock at offset plus 4. Parse then assembles this.data from the source buffer's header bytes
 * and the KeyBlock's own data, tracing each offset step and copy. getLength derives the length
 * from the body on first use and caches it.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyEnvelope {

  BigInteger length;
  KeyBlock body;
  byte[] data;

  /**
   * Static and assigned in the static initializer, which finishes before any constructor runs, so
   * the debug calls in the constructor and parse can rely on it.
   */
  private static KMSDebug debug;
  private static String tag;
  private static final String[] strings;

  KeyEnvelope(byte[] data, int offset) throws KLMException {
    debug.entry(strings[0], tag, strings[5]);
    parse(data, offset);
    debug.exit(strings[0], tag, strings[5]);
  }

  void parse(byte[] data, int offset) throws KLMException {
    int localOffset = offset;
    debug.entry(strings[0], tag, strings[11]);
    debug.trace(strings[0], tag, strings[11], strings[9]);
    debug.trace(strings[0], tag, strings[11], strings[7] + localOffset);
    localOffset += 2;
    debug.trace(strings[0], tag, strings[11], strings[7] + localOffset);
    localOffset += 2;
    debug.trace(strings[0], tag, strings[11], strings[7] + localOffset);
    debug.trace(strings[0], tag, strings[11], strings[6] + localOffset);
    debug.trace(strings[0], tag, strings[11], data);
    body = new KeyBlock(data, localOffset);
    // Total size is the 4 header bytes plus the key block, so a 20-byte block gives a 24-byte
    // envelope.
    int totalLen = 4 + body.getTotalLength();
    debug.trace(strings[0], tag, strings[11], strings[12] + totalLen);
    this.data = new byte[totalLen];
    // the 4 header bytes, followed by the key block's own bytes
    System.arraycopy(data, offset, this.data, 0, 4);
    debug.trace(strings[0], tag, strings[11], strings[10]);
    // The body part is taken from the KeyBlock's data, not from the source buffer, and
    // getTotalLength bytes are copied into positions 4 onward.
    System.arraycopy(body.getData(), 0, this.data, 4, body.getTotalLength());
    debug.trace(strings[0], tag, strings[11], strings[8]);
    debug.exit(strings[0], tag, strings[11]);
  }

  KeyBlock getBody() {
    debug.entry(strings[0], tag, strings[4]);
    debug.exit(strings[0], tag, strings[4]);
    return body;
  }

  int getLength() {
    debug.entry(strings[0], tag, strings[2]);
    // parse never sets length, so it is computed here on the first call, the same way parse sized
    // data, and reused on later calls.
    if (length == null) {
      int totalLen = 4 + body.getTotalLength();
      length = new BigInteger("" + totalLen);
    }
    debug.trace(strings[0], tag, strings[2], strings[1] + length.intValue());
    debug.exit(strings[0], tag, strings[2]);
    return length.intValue();
  }

  byte[] getData() {
    debug.entry(strings[0], tag, strings[3]);
    debug.exit(strings[0], tag, strings[3]);

    return data;
  }

  private static char[] decodeToChars(String str) {
    char[] s = str.toCharArray();
    if (s.length < 2) {
      s[0] ^= 0xa;
    }
    return s;
  }

  private static String decodeToString(char[] s) {
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 76;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 10;
          break;
      }
      s[i] ^= key;
      i++;
    } while (i < s.length);
    return new String(s).intern();
  }

  static {
    strings = new String[] {
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")),
      decodeToString(decodeToChars("")), };
    debug = KMSDebug.getInstance();
    tag = decodeToString(decodeToChars(""));
  }
}
