/*
 * Represents a fixed-layout key packet made of two leading bytes, the tag 0x22 0x00, a two-byte
 * signed length, type, flags, a four-byte sequence, a count byte, four skipped bytes, mode and
 * status. One constructor encodes a new packet from type, flags, mode and status into a buffer of
 * length plus six bytes. The other constructor parses and checks a packet found at an offset in a
 * byte array and keeps a copy of its raw bytes. Both paths use the same positions relative to the
 * packet start. Getters return the decoded fields and the raw buffer.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyPacket {
  private KMSDebug debugLogger = KMSDebug.getInstance();

  private static String className = xorDecode(prepareChars(""));

  /**
   * Labels for the debug logger; every logging call passes index 0 first and a per-method index
   * third.
   */
  private static final String[] szXorKeyPacket = { xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")),
      xorDecode(prepareChars("")), xorDecode(prepareChars("")), };

  byte[]            tag      = new byte[2]; // 2
  BigInteger        length;                 // 2
  byte              type;                   // 1

  byte              flags;                 // low four bits, sign-extended
  byte[]            sequence = new byte[4];
  BigInteger        count;
  byte              mode;
  byte              status;
  byte[]            buffer;                // this is used to hold the complete
                                            // buffer
  BigInteger        totalLength;

  KeyPacket(byte packetType, byte packetflags, byte packetmode,
            byte packetstatus) throws KLMException {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[3]);
    // The total is length plus six, covering the two leading bytes, the tag and the length field
    // ahead of the counted part.
    length = new BigInteger(szXorKeyPacket[2]);
    count = new BigInteger(szXorKeyPacket[1]);
    totalLength = new BigInteger((length.intValue() + 6) + (""));
    buffer = new byte[totalLength.intValue()];
    tag[0] = 0x22;
    tag[1] = 0x00;
    type = packetType;
    mode = packetmode;
    status = packetstatus;
    flags = packetflags;
    // Writing starts at index 2, so bytes 0 and 1 keep the zeros from array creation.
    int i = 2;
    System.arraycopy(tag, 0, buffer, i, tag.length);
    i += tag.length;
    // The encoded length field is always 0x0012 (18), the minimum that parse accepts, whatever
    // value the length field holds.
    buffer[i++] = 0x00;
    buffer[i++] = 0x12;
    buffer[i++] = packetType;
    // Byte 7 is skipped and stays zero.
    i++;
    buffer[i++] = flags;
    // The four sequence bytes are skipped and stay zero; the sequence field is never copied in.
    i += 4;
    // The count is written as 0x0a (10), the smallest count that parse accepts.
    buffer[i++] = 0x0a;
    i += 4;
    buffer[i++] = mode;
    // Status lands at index 19, so the buffer needs at least 20 bytes, which holds only when
    // length is at least 14.
    buffer[i] = status;
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[3]);
  }

  KeyPacket(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[12]);
    parse(bytesrc, offset);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[12]);
  }

  /**
   * Checks fields as it reads them and throws KLMException at the first failure: a wrong tag gives
   * code 1, a short or overlong length gives code 14, and type 0x40 or a count below 10 gives code
   * 21.
   */
  void parse(byte[] bytesrc, int offset) throws KLMException {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[8]);
    // The bytes at offset and offset+1 are skipped unread.
    int i = offset + 2;
    System.arraycopy(bytesrc, i, tag, 0, 2);
    i += 2;
    if (tag[0] != 34 || tag[1] != 0x00) {
      debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[8],
          szXorKeyPacket[6]);
      throw new KLMException(2, 1, szXorKeyPacket[6]);
    }
    byte[] len = new byte[2];
    len[0] = bytesrc[i++];
    len[1] = bytesrc[i++];
    length = new BigInteger(len);
    // Both length checks run before any field after the length is read; a length of at least 18
    // that fits means 24 or more bytes remain, which covers every read up to status at offset+19.
    if (length.intValue() < 0x12) {
      debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[8],
          szXorKeyPacket[5]);
      throw new KLMException(2, 14, szXorKeyPacket[5]);
    }
    if (length.intValue() + 6 > bytesrc.length - offset) {
      debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[8],
          szXorKeyPacket[5]);
      throw new KLMException(2, 14, szXorKeyPacket[5]);
    }
    type = bytesrc[i];
    if (type == 0x40) {
      debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[8],
          szXorKeyPacket[10]);
      throw new KLMException(2, 21, szXorKeyPacket[9]);
    }
    i++;
    i++;
    // Sign-extends the low four bits: 0x07 gives 7 and 0x0F gives -1.
    flags = (byte) (((byte) (bytesrc[i] << 4)) >> 4);
    i++;
    System.arraycopy(bytesrc, i, sequence, 0, 4);
    i += 4;
    byte[] cnt = new byte[1];
    cnt[0] = bytesrc[i++];
    // The single count byte is signed, so values from 0x80 up read as negative and fail the check
    // below, just as values under 10 do.
    count = new BigInteger(cnt);
    if (count.intValue() < 0x0a) {
      // This failure is logged with trace rather than exit before the throw.
      debugLogger.trace(szXorKeyPacket[0], className, szXorKeyPacket[8],
          szXorKeyPacket[7]);
      throw new KLMException(2, 21, szXorKeyPacket[7]);
    }
    // The four bytes after the count are skipped unread.
    i += 4;
    mode = bytesrc[i++];
    status = bytesrc[i++];
    totalLength = new BigInteger((length.intValue() + 6) + (""));
    buffer = new byte[totalLength.intValue()];
    // Copies length+6 bytes from offset, so buffer holds exactly this packet even when the source
    // array continues past it.
    System.arraycopy(bytesrc, offset, buffer, 0, totalLength.intValue());
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[8]);
  }

  // getters
  byte getType() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[17]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[17]);
    return type;
  }

  byte getFlags() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[13]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[13]);
    return flags;
  }

  /**
   * Returns the internal four-byte array, not a copy.
   */
  byte[] getSequence() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[15]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[15]);
    return sequence;
  }

  byte getMode() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[14]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[14]);
    return mode;
  }

  byte getStatus() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[4]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[4]);
    return status;
  }

  int getTotalLength() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[16]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[16]);
    return totalLength.intValue();
  }

  /**
   * Returns the internal array, so writes by a caller change this packet's stored bytes.
   */
  byte[] getBuffer() {
    debugLogger.entry(szXorKeyPacket[0], className, szXorKeyPacket[11]);
    debugLogger.exit(szXorKeyPacket[0], className, szXorKeyPacket[11]);
    return buffer;
  }

  // single-character strings get their only character masked first
  private static char[] prepareChars(String s) {
    char[] ac = s.toCharArray();
    // Only an input shorter than two chars is changed here, before the shared loop in xorDecode.
    if (ac.length < 2) {
      ac[0] ^= 0x20;
    }
    return ac;
  }

  // decodes a string constant with a repeating five-value xor mask
  private static String xorDecode(char[] ac) {
    for (int i = 0; i < ac.length; i++) {
      char c = ac[i];
      int i1;
      // The mask value is picked by position, and XOR is its own inverse, so the same loop both
      // masks and unmasks.
      switch (i % 5) {
        case 0:
          i1 = 111;
          break;

        case 1:
          i1 = 120;
          break;

        case 2:
          i1 = 108;
          break;

        case 3:
          i1 = 94;
          break;

        default:
          i1 = 32;
          break;
      }
      ac[i] = (char) (c ^ i1);
    }

    return new String(ac).intern();
  }
}
