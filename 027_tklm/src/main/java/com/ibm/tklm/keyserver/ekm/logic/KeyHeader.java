/*
 * Builds and parses a header made of two type bytes, a two-byte big-endian length and a data field
 * holding a digest or a MAC of a byte range. The first two constructors create a header from a
 * chunk count and a crypto provider. The third reads a header from a buffer at a given offset and
 * keeps its type, length and data for later checks. verify and verifyWithKey recompute the digest
 * or MAC over bytes the caller supplies and compare it with the parsed data. On an instance from
 * the first two constructors typeBytes stays zero, so verify takes its accept branch without
 * comparing anything.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyHeader {

  byte[] headerBytes;
  BigInteger totalLength;
  /**
   * Stays {0, 0} unless the parsing constructor fills it; verify and verifyWithKey branch on these
   * two bytes.
   */
  byte[] typeBytes = new byte[2];
  BigInteger dataLength;
  byte[] data;
  /**
   * Key for the MAC. The second constructor chooses it from mode, and verifyWithKey chooses it
   * again and overwrites it.
   */
  byte[] key = null;
  private KMSDebug logger = KMSDebug.getInstance();
  private static String className;

  /**
   * Builds a header only for 0 or 1024 chunks; any other count leaves headerBytes and totalLength
   * null, so getTotalLength would then throw NullPointerException.
   */
  KeyHeader(byte[] bytes, int offset, int length, int numberOfChunks,
      EkmCrypto digestProvider) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[10]);
    int count = 0;
    switch (numberOfChunks) {
    // Four zero bytes mean type 00 00 and length 0, the form that verify accepts without a digest.
    case 0:
      headerBytes = new byte[4];
      totalLength = new BigInteger("");
      break;
    case 1024:
      // Type 04 00 and length 0x0020 (32) fill indices 0 to 3, so the digest starts at count 4; a
      // 32-byte digest ends at index 35, matching headerLengthFor(1024) = 36.
      headerBytes = new byte[36];
      totalLength = new BigInteger(strings[8]);
      // type
      headerBytes[count] = (byte)0x04;
      count++;
      headerBytes[count] = (byte)0x00;
      count++;
      // length
      headerBytes[count] = (byte)0x00;
      count++;
      headerBytes[count] = (byte)0x20;
      count++;
      // data
      byte[] digest = digestProvider.digest(strings[22], bytes, offset, length);
      // The digest covers bytes[offset..offset+length). It must be at most 32 bytes, or arraycopy
      // throws IndexOutOfBoundsException.
      System.arraycopy(digest, 0, headerBytes, count, digest.length);
      break;
    default:
      break;
    }

    logger.exit(methodName, className, strings[10]);
  }

  /**
   * Builds the keyed header only for 1073 chunks; other counts leave every header field null. mode
   * must be non-null because it is unboxed with intValue.
   */
  KeyHeader(byte[] iv_ctx2, int offset, int length, int numberOfChunks,
      EkmCrypto digestProvider, Byte mode) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[10]);
    int count = 0;
    switch (numberOfChunks) {
    case 1073:
      // Modes 0, 1 and 2 pick the three fixed AlgorithmFilter arrays; any other value, e.g. 5,
      // uses hexToBytes of table entry 11.
      switch (mode.intValue()) {
      case 0x00:
        key = AlgorithmFilter.emptyBytesH;
        break;
      case 0x01:
        key = AlgorithmFilter.emptyBytesI;
        break;
      case 0x02:
        key = AlgorithmFilter.emptyBytesJ;
        break;
      default:
        key = AlgorithmFilter.hexToBytes(strings[11]);
        break;
      }

      headerBytes = new byte[36];
      totalLength = new BigInteger(strings[8]);
      // type
      headerBytes[count] = (byte)0x04;
      count++;
      // Type byte 0x31 is 49, the value that the parsing constructor and verifyWithKey test for;
      // the length field below holds 0x14 = 20.
      headerBytes[count] = (byte)0x31;
      count++;
      // length
      headerBytes[count] = (byte)0x00;
      count++;
      headerBytes[count] = (byte)0x14;
      count++;
      // data
      byte[] ikm2 = digestProvider.computeMac(strings[9], key, iv_ctx2, 0,
          key.length);
      System.arraycopy(ikm2, 0, headerBytes, count, ikm2.length);
      break;
    default:
      break;
    }

    logger.exit(methodName, className, strings[10]);
  }

  /**
   * Parses a header that starts at iv[length], so the parameter is an offset into iv, not a size;
   * iv needs four bytes from there plus dataLength bytes of data.
   */
  KeyHeader(byte[] iv, int length) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[3]);
    int count = length;
    // A zero type with a nonzero length field is rejected: 00 00 00 05 throws, while 00 00 00 00
    // passes as the empty header.
    if ((iv[length] == 0x00) && (iv[length + 1] == 0x00)
        && (((iv[length + 2] != 0x00) || (iv[length + 3] != 0x00)))) {
      logger.exit(methodName, className, strings[3], strings[7]);
      throw new KLMException(2, 1, strings[6]);
    }
    typeBytes[0] = iv[count];
    count++;
    typeBytes[1] = iv[count];
    count++;
    // Type 04 49 is the keyed header that the second constructor builds.
    if ((typeBytes[0] == 4) && (typeBytes[1] == 49)) {
      byte[] lengthBytes = new byte[2];
      lengthBytes[0] = iv[count];
      count++;
      lengthBytes[1] = iv[count];
      count++;
      // Signum 1 reads the two bytes as an unsigned number, so 0x00 0x14 gives 20 and 0xFF 0xFF
      // gives 65535 rather than a negative value.
      dataLength = new BigInteger(1, lengthBytes);
      // A zero length leaves data null.
      if (dataLength.intValue() != 0) {
        data = new byte[dataLength.intValue()];
        System.arraycopy(iv, count, data, 0, dataLength.intValue());
      }
      totalLength = dataLength.add(new BigInteger(""));
      headerBytes = new byte[totalLength.intValue()];
      // Copies totalLength bytes from the header's own offset, so headerBytes includes the four
      // type and length bytes before the data.
      System.arraycopy(iv, length, headerBytes, 0, totalLength.intValue());
      logger.exit(methodName, className, strings[3]);
    } else if (((typeBytes[0] == 4) || (typeBytes[0] == 0))
        && (typeBytes[1] <= 0)) {
      byte[] lengthBytes = new byte[2];
      lengthBytes[0] = iv[count];
      count++;
      lengthBytes[1] = iv[count];
      count++;
      dataLength = new BigInteger(1, lengthBytes);
      if (dataLength.intValue() != 0) {
        data = new byte[dataLength.intValue()];
        System.arraycopy(iv, count, data, 0, dataLength.intValue());
      }
      totalLength = dataLength.add(new BigInteger(""));
      headerBytes = new byte[totalLength.intValue()];
      System
          .arraycopy(iv, length, headerBytes, 0, totalLength.intValue());
      logger.exit(methodName, className, strings[3]);
    } else {
      logger.exit(methodName, className, strings[3], strings[5]);
      throw new KLMException(2, 20, strings[4]);
    }
  }

  int getTotalLength() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[2]);
    logger.exit(methodName, className, strings[2]);
    return this.totalLength.intValue();
  }

  byte[] getHeaderBytes() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[0]);
    logger.exit(methodName, className, strings[0]);
    return headerBytes;
  }

  /**
   * dataLength is set only by the parsing constructor, so on a built header this throws
   * NullPointerException.
   */
  int getDataLength() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[13]);
    logger.exit(methodName, className, strings[13]);
    return this.dataLength.intValue();
  }

  byte[] getTypeBytes() {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[12]);
    logger.exit(methodName, className, strings[12]);
    return typeBytes;
  }

  /**
   * Returns the size of the header that the first constructor builds: 4 for 0 chunks and 4 + 32 =
   * 36 for 1024. Any other count throws, including 1073, which only the second constructor
   * handles.
   */
  static int headerLengthFor(int numberOfChunks) throws KLMException {
    int length = 4;
    switch (numberOfChunks) {
    case 0:
      break;
    case 1024:
      length += 32;
      break;
    default:
      throw new KLMException(2, 20, strings[21]
              + numberOfChunks);
    }
    return length;
  }

  /**
   * Type 04 00 recomputes the digest and accepts only if its length and every byte match data.
   * Type 00 00 is accepted with no check, and any other type, including the keyed 04 49, is
   * rejected.
   */
  boolean verify(byte[] bytes, int offset, int length,
      EkmCrypto sha256DigestProvider) throws KLMException {
    String methodName = strings[1];
    boolean result = true;
    logger.entry(methodName, className, strings[15]);
    if ((typeBytes[0] == 4) && (typeBytes[1] == 0)) {
      byte[] digest = sha256DigestProvider.digest(strings[22], bytes, offset,
          length);
      // Checking the length first keeps the loop from reading past the end of data.
      if (digest.length != dataLength.intValue()) {
        logger.exit(methodName, className, strings[15], strings[20]);
        return false;
      }
      for (int i = 0; i < digest.length; i++) {
        if (digest[i] != this.data[i]) {
          result = false;
          break;
        }
      }
      if (!result) {
        logger.exit(methodName, className, strings[14], strings[20]);
      } else {
        logger.exit(methodName, className, strings[23], strings[25]);
      }
    } else if ((typeBytes[0] == 0) && (typeBytes[1] == 0)) {
      logger.exit(methodName, className, strings[24], strings[25]);
    } else {
      logger.exit(methodName, className, strings[15], strings[20]);
      result = false;
    }
    return result;
  }

  /**
   * Returns false for any type but 04 49. Otherwise it copies iv[offset..offset+length) into a
   * fresh array and has the provider check it against data, using the key chosen from mode as in
   * the second constructor.
   */
  boolean verifyWithKey(byte[] iv, int offset, int length,
      EkmCrypto hmacSHA256Provider, Byte mode) throws KLMException {
    String methodName = strings[1];
    logger.entry(methodName, className, strings[15]);

    boolean result = true;
    switch (mode.intValue()) {
    case 0x00:
      key = AlgorithmFilter.emptyBytesH;
      break;
    case 0x01:
      key = AlgorithmFilter.emptyBytesI;
      break;
    case 0x02:
      key = AlgorithmFilter.emptyBytesJ;
      break;
    default:
      key = AlgorithmFilter.hexToBytes(strings[11]);
      logger.trace(strings[19], className, strings[14], strings[18]);
      logger.trace(strings[19], className, strings[14], strings[17] + mode);
      break;
    }
    if ((typeBytes[0] == 4) && (typeBytes[1] == 49)) {
      logger.exit(methodName, className, strings[14],strings[16]);
      byte[] temp = new byte[length];
      System.arraycopy(iv, offset, temp, 0, length);
      result = hmacSHA256Provider.verifyMac(strings[9], key, temp, data);
    } else {
      logger.exit(methodName, className, strings[15], strings[20]);
      return false;
    }
    return result;
  }

  /**
   * Log-text table indexed by position; class initialization fills it before any constructor or
   * method can read it.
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
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
      decryptString(xorToChars("")),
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

    // className is the second argument of every logger call in this class.
    className = decryptString(xorToChars(""));
  }

  // First decoding step: single-character strings get their only char flipped
  private static char[] xorToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
      chars[0] ^= 0x38;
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
      // The key repeats every five characters, so index 7 uses the same key as index 2.
      switch (i % 5)
      {
        case 0:
          key = '|';
          break;
        case 1:
          key = 'N';
          break;
        case 2:
          key = '+';
          break;
        case 3:
          key = 's';
          break;
        default:
          key = '8';
          break;
      }

      decrypted[i] = (char)(data[i] ^ key);
    }
    // intern returns the pooled instance, so equal entries share one String object.
    return new String(decrypted).intern();
  }
}
