/*
 * Joins a WrappedKey header and a TextMessage body into one byte array, header first. One
 * constructor builds both parts from a cipher name, key and iv. The other parses both parts from a
 * buffer and reads the body right after the header. Both paths assemble encoded the same way, and
 * getTotalLength sums the lengths of the two parts.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord {

  /**
   * Header part, copied to the start of encoded; its total length decides where the body begins.
   */
  WrappedKey keyHeader;
  TextMessage keyBody;
  byte[] encoded;
  BigInteger count;
  private KMSDebug logger = KMSDebug.getInstance();
  private static String className;

  /**
   * The header is built from all four arguments, but the body only from cipherName and key.
   */
  KeyRecord(String cipherName, byte[] key, byte[] iv, int mode)
      throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[3]);
    keyHeader = new WrappedKey(cipherName, key, iv, mode);
    keyBody = new TextMessage(cipherName, key);
    // encoded is sized to header plus body; a 36-byte header and a 20-byte body give 56 bytes,
    // with the body starting at index 36.
    encoded = new byte[keyHeader.getTotalLength() + keyBody.getTotalLength()];
    System.arraycopy(keyHeader.getEncoded(), 0, encoded, 0,
        keyHeader.getTotalLength());
    System.arraycopy(keyBody.getMessage(), 0, encoded,
        keyHeader.getTotalLength(), keyBody.getTotalLength());
    logger.exit(methodName, className, strings[3]);
  }

  /**
   * length is the offset in iv where the record begins.
   */
  KeyRecord(byte[] iv, int length) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[7]);
    parse(iv, length);
    logger.exit(methodName, className, strings[7]);
  }

  /**
   * Parses the header at offset length and the body at length plus the header's total length, so a
   * wrong header length shifts the body. The call replaces all three fields.
   */
  void parse(byte[] iv, int length) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[6]);
    keyHeader = new WrappedKey(iv, length);
    keyBody = new TextMessage(iv, length + keyHeader.getTotalLength());
    encoded = new byte[keyHeader.getTotalLength() + keyBody.getTotalLength()];
    System.arraycopy(keyHeader.getEncoded(), 0, encoded, 0,
        keyHeader.getTotalLength());
    System.arraycopy(keyBody.getMessage(), 0, encoded,
        keyHeader.getTotalLength(), keyBody.getTotalLength());
    logger.exit(methodName, className, strings[6]);
  }

  WrappedKey getKeyHeader() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[5]);
    logger.exit(methodName, className, strings[5]);
    return this.keyHeader;
  }

  TextMessage getKeyBody() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[0]);
    logger.exit(methodName, className, strings[0]);
    return this.keyBody;
  }

  /**
   * Sums the lengths of the two parts rather than reading encoded.length.
   */
  int getTotalLength() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[2]);
    logger.exit(methodName, className, strings[2]);
    return keyBody.getTotalLength() + keyHeader.getTotalLength();
  }

  /**
   * Returns the internal array itself, so changes a caller makes appear in later calls.
   */
  byte[] getEncoded() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[4]);
    logger.exit(methodName, className, strings[4]);
    return encoded;
  }

  /**
   * Log-text table that the static block fills during class initialization.
   */
  private static final String[] strings;
  static
  {
    String[] rawStrings =
    {
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars(""))
    };

    strings = rawStrings;

    className = decryptString(xorToChars(""));
  }

  // First decoding step: single-character strings get their only char flipped
  private static char[] xorToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
      chars[0] ^= 0x65;
    }
    return chars;
  }

  // Second decoding step: XOR each char with a five-char rolling key
  private static String decryptString(char[] data)
  {
    char[] decrypted = new char[data.length];

    for (int i = 0; i < decrypted.length; i++)
    {
      char key;
      switch (i % 5)
      {
        // Index 5 wraps back to the key used for index 0.
        case 0:
          key = '%';
          break;
        case 1:
          key = '_';
          break;
        case 2:
          key = 'm';
          break;
        case 3:
          key = 'u';
          break;
        default:
          key = 'e';
          break;
      }

      decrypted[i] = (char)(data[i] ^ key);
    }
    return new String(decrypted).intern();
  }
}
