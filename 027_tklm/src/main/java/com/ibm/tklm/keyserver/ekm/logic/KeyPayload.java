/*
 * Parses an optional payload from a byte array. After four ignored bytes it reads a two-byte
 * header and a two-byte signed length, then copies that many bytes as the payload. The payload is
 * read only when both header bytes are non-zero; otherwise it stays null, and callers of
 * getPayload get null.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyPayload {
  private KMSDebug debugLogger = KMSDebug.getInstance();

  private static String className = xorDecode(prepareChars(""));

  private static final String[] szXorKeyPayload = { xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")) };

  byte[] header = new byte[2];      // 2
  BigInteger length;               // 2
  /**
   * Stays null unless parse finds both header bytes non-zero.
   */
  byte[] payload = null;

  KeyPayload(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyPayload[0], className, szXorKeyPayload[4]);
    parse(bytesrc, offset);
    debugLogger.exit(szXorKeyPayload[0], className, szXorKeyPayload[4]);
  }

  void parse(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyPayload[0], className, szXorKeyPayload[3]);
    // The header sits at offset+4, the length at offset+6 and the payload from offset+8.
    int i = offset + 4;
    System.arraycopy(bytesrc, i, header, 0, 2);
    i += 2;
    byte[] len = new byte[2];
    len[0] = bytesrc[i++];
    len[1] = bytesrc[i++];
    length = new BigInteger(len);
    // Both bytes must be non-zero, so a header of 0x01 0x00 skips the payload just as 0x00 0x00
    // does.
    if (header[0] != 0x00 && header[1] != 0x00) {
      // The length is checked against the bytes left after the length field: at offset 0 in a
      // 30-byte array 22 remain, so a length of 16 is copied while 23, or any length with the high
      // bit set (read as negative), is rejected with code 14.
      if (length.intValue() < 0 || length.intValue() > bytesrc.length - i) {
        debugLogger.exit(szXorKeyPayload[0], className, szXorKeyPayload[3]);
        throw new KLMException(2, 14, szXorKeyPayload[3]);
      }
      payload = new byte[length.intValue()];
      System.arraycopy(bytesrc, i, payload, 0, length.intValue());
    }
    debugLogger.exit(szXorKeyPayload[0], className, szXorKeyPayload[3]);
  }

  byte[] getPayload() {
    debugLogger.entry(szXorKeyPayload[0], className, szXorKeyPayload[2]);
    debugLogger.exit(szXorKeyPayload[0], className, szXorKeyPayload[2]);
    return payload;
  }

  /**
   * Returns the internal two-byte array, not a copy.
   */
  byte[] getHeader() {
    debugLogger.entry(szXorKeyPayload[0], className, szXorKeyPayload[1]);
    debugLogger.exit(szXorKeyPayload[0], className, szXorKeyPayload[1]);
    return header;
  }

  // single-character strings get their only character masked first
  private static char[] prepareChars(String s) {
    char[] ac = s.toCharArray();
    // Only an input shorter than two chars is changed here, before the shared loop in xorDecode.
    if (ac.length < 2) {
      ac[0] ^= 0x55;
    }
    return ac;
  }

  // decodes a string constant with a repeating five-value xor mask
  private static String xorDecode(char[] ac) {
    for (int i = 0; i < ac.length; i++) {
      char c = ac[i];
      int i1;
      switch (i % 5) {
        case 0:
          i1 = 33;
          break;

        case 1:
          i1 = 1;
          break;

        case 2:
          i1 = 68;
          break;

        case 3:
          i1 = 76;
          break;

        default:
          i1 = 85;
          break;
      }
      // XOR is its own inverse, so the same loop both masks and unmasks a string.
      ac[i] = (char) (c ^ i1);
    }

    return new String(ac).intern();
  }
}
