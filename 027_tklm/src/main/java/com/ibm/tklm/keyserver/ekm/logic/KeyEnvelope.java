/*
 * Holds one key envelope as a byte buffer made of four lead bytes, an envelope header and two key
 * blocks. The building constructor makes the header and the second block from its arguments and
 * reuses the given block as the first one. It then lays all of them end to end in buffer. The
 * parsing path reads the kind, a two-byte size, the header and both blocks in order, each part
 * starting where the previous one ended, and keeps a copy of the span they cover. Getters expose
 * the parsed parts, the lengths and the raw buffer.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyEnvelope {
  private KMSDebug                     debugLogger = KMSDebug.getInstance();

  private static String                className = xorDecode(prepareChars(""));

  /**
   * Labels for the debug logger, built once at class load; every logging call passes index 1 first
   * and a per-method index third.
   */
  private static final String[]        szXorKeyEnvelope = { xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")) };

  byte                                 kind;         // low two bits of the
                                                      // first byte
  BigInteger                           size;
  EnvelopeHeader                       headerPart;
  KeyBlock                             firstBlock;
  KeyBlock                             secondBlock;
  byte[]                               buffer;       // this is used to hold
                                                      // the complete buffer
  BigInteger                           totalLength;

  KeyEnvelope(String[] keycontent, byte[][] publicrefs, byte[][] privaterefs, KeyBlock kb, byte keyFormat, int keyring,
              byte[] t, byte[] i) throws KLMException {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[4]);
    kind = keyFormat;
    firstBlock = kb;
    size = new BigInteger("");
    // The header is built from t and the first block's type tag, and t is then replaced by the
    // header's own bytes, so the length sum and the copy below use the encoded header rather than
    // the raw input.
    headerPart = new EnvelopeHeader(t, 2, 0, null, i, kb.getHeader().getTypeTag());
    t = headerPart.getBuffer();
    // The second block takes the same type tag as the first, so both blocks of one envelope share
    // it.
    secondBlock = new KeyBlock(keycontent, publicrefs, privaterefs, kb.getHeader().getTypeTag(), keyring);

    // Four lead bytes plus the three parts; for example, a 20-byte header with blocks of 40 and 60
    // bytes gives 124.
    int totalLength1 = 4 + t.length + secondBlock.getLength() + firstBlock.getLength();

    totalLength = new BigInteger(totalLength1 + (""));
    buffer = new byte[totalLength1];

    int pos = 0;
    // Lead layout: byte 0 holds the format, byte 1 is skipped and keeps the zero from array
    // creation, and bytes 2 and 3 hold 0x00 0x01.
    buffer[pos++] = keyFormat;
    pos++;
    buffer[pos++] = 0x00;
    buffer[pos++] = 0x01;
    System.arraycopy(t, 0, buffer, pos, t.length);
    pos += t.length;
    // The first block is copied before the second, the same order in which parse reads them.
    System.arraycopy(firstBlock.getData(), 0, buffer, pos, firstBlock.getLength());
    pos += firstBlock.getLength();
    System.arraycopy(secondBlock.getData(), 0, buffer, pos, secondBlock.getLength());
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[4]);
  }

  KeyEnvelope(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[2]);
    parse(bytesrc, offset);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[2]);
  }

  /**
   * Fills every field from the source, replacing anything already set; the nested header and block
   * parsers read the source before the length check below, so that check guards only the final
   * copy.
   */
  void parse(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[9]);
    int i = offset;
    byte kt = bytesrc[i];
    // Shifting left 6 and back right 6 through a byte keeps the low two bits sign-extended from
    // bit 1: a first byte of 0x01 gives 1, 0x02 gives -2 and 0x03 gives -1.
    kind = (byte) (((byte) (bytesrc[i] << 6)) >> 6);
    i += 1;
    byte[] len = new byte[2];
    len[0] = bytesrc[i++];
    len[1] = bytesrc[i++];
    // BigInteger reads the two bytes as a signed big-endian number, so 0x01 0x2C gives 300 and
    // 0xFF 0xFF gives -1.
    size = new BigInteger(len);
    // The header starts right after the size, and each later part starts where the previous part's
    // getLength ends.
    headerPart = new EnvelopeHeader(bytesrc, i);
    i += headerPart.getLength();
    firstBlock = new KeyBlock(bytesrc, i);
    i += firstBlock.getLength();
    secondBlock = new KeyBlock(bytesrc, i);

    int totalLength1 = 4 + headerPart.getLength() + secondBlock.getLength() + firstBlock.getLength();
    // A negative sum, or one that runs past the end of the source, is rejected with error (2, 14)
    // before anything is copied.
    if (totalLength1 < 0 || totalLength1 > bytesrc.length - offset) {
      debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[9]);
      throw new KLMException(2, 14, szXorKeyEnvelope[9]);
    }

    totalLength = new BigInteger(totalLength1 + (""));
    buffer = new byte[totalLength1];

    int pos = 0;
    // buffer keeps the raw source bytes starting at offset, not a re-encoding of the parsed parts.
    System.arraycopy(bytesrc, offset, buffer, 0, totalLength1);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[9]);
  }

  /**
   * The value came from an int sum, so intValue returns it unchanged.
   */
  int getTotalLength() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[8]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[8]);
    return totalLength.intValue();
  }

  /**
   * Returns the internal array itself, so a caller that writes to it changes this envelope's
   * bytes.
   */
  byte[] getBuffer() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[5]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[5]);
    return buffer;
  }

  /**
   * A parsed size comes from two signed bytes, so it lies in -32768..32767.
   */
  int getSize() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[6]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[6]);
    return size.intValue();
  }

  EnvelopeHeader getHeaderPart() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[3]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[3]);
    return headerPart;
  }

  KeyBlock getSecondBlock() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[10]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[10]);
    return secondBlock;
  }

  KeyBlock getFirstBlock() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[7]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[7]);
    return firstBlock;
  }

  byte getKind() {
    debugLogger.entry(szXorKeyEnvelope[1], className, szXorKeyEnvelope[0]);
    debugLogger.exit(szXorKeyEnvelope[1], className, szXorKeyEnvelope[0]);
    return kind;
  }

  // single-character strings get their only character masked first
  private static char[] prepareChars(String s) {
    char[] ac = s.toCharArray();
    // Only an input shorter than two chars is changed here: its first char is XORed before the
    // shared loop in xorDecode runs over it.
    if (ac.length < 2) {
      ac[0] ^= 0xd;
    }
    return ac;
  }

  // decodes a string constant with a repeating five-value xor mask
  private static String xorDecode(char[] ac) {
    for (int i = 0; i < ac.length; i++) {
      char c = ac[i];
      int i1;
      // The mask value is picked by position, and XOR is its own inverse, so running the same loop
      // over its own output gives back the input.
      switch (i % 5) {
        case 0:
          i1 = 101;
          break;

        case 1:
          i1 = 24;
          break;

        case 2:
          i1 = 20;
          break;

        case 3:
          i1 = 112;
          break;

        default:
          i1 = 13;
          break;
      }
      ac[i] = (char) (c ^ i1);
    }

    // Interning makes equal decoded strings share one instance.
    return new String(ac).intern();
  }
}
