package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmResponseParser {

  private KMSDebug log = KMSDebug.getInstance();
  private static String className;
  private static final String[] STRINGS;

  byte[] raw;
  BigInteger totalLength;

  byte version;
  byte type;
  BigInteger payloadLength;
  byte[] flags = new byte[2];
  byte status;
  byte code;
  byte[] sequence = new byte[2];
  byte[] reserved = new byte[6];

  // decodes the encoded string table used for trace output
  static {
    String[] table = new String[31];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\t';
    int pos = -1;
    int key = 51;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 103;
            break;
          case 1:
            mask = 106;
            break;
          case 2:
            mask = 22;
            break;
          case 3:
            mask = 35;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 124;
            break;
          default:
            mask = 24;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      table[count++] = new String(chars).intern();
      if ((pos += partLength) < encodedLength) {
        partLength = encoded.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      partLength = '\u000b';
      pos = -1;
      key = 126;
      lastBlock = true;
    }
    STRINGS = table;
    className = STRINGS[1];
  }

  int getTotalLength() {
    log.entry(STRINGS[25], className, STRINGS[0]);
    log.exit(STRINGS[25], className, STRINGS[17]);
    return totalLength.intValue();
  }

  byte[] getRaw() {
    log.entry(STRINGS[25], className, STRINGS[9]);
    log.exit(STRINGS[25], className, STRINGS[19]);
    return raw;
  }

  EkmResponseParser(byte[] packet, int offset) throws KLMException {
    log.entry(STRINGS[25], className, STRINGS[22]);

    // ////////////////////// ensure packet is 0x0D 0 message-length ...
    if ((offset < 0) || (packet.length - offset < 4)) {
      log.exit(STRINGS[25], className, STRINGS[30], STRINGS[6]);
      throw new KLMException(2, 1, STRINGS[23]);
    }
    if ((packet[offset] != 13) || (packet[(offset + 1)] != 0)) {
      log.exit(STRINGS[25], className, STRINGS[30], STRINGS[6]);
      throw new KLMException(2, 1, STRINGS[23]);
    }

    byte[] lengthBytes = new byte[2];
    lengthBytes[0] = packet[(offset + 2)];
    lengthBytes[1] = packet[(offset + 3)];
    payloadLength = new BigInteger(1, lengthBytes);
    totalLength = new BigInteger("" + (payloadLength.intValue() + 4));

    if (totalLength.intValue() > packet.length - offset) {
      log.exit(STRINGS[25], className, STRINGS[30], STRINGS[6]);
      throw new KLMException(2, 1, STRINGS[23]);
    }

    raw = new byte[totalLength.intValue()];
    System.arraycopy(packet, offset, raw, 0, totalLength.intValue());

    // body can be empty
    if (payloadLength.intValue() == 0) {
      return;
    }
    // a non-empty body must be 16 bytes
    if (payloadLength.intValue() != 16) {
      log.exit(STRINGS[25], className, STRINGS[10], STRINGS[12]);
      throw new KLMException(2, 14, STRINGS[3]);
    }

    parseBody(packet, offset);

    log.exit(STRINGS[25], className, STRINGS[4]);
  }

  void parseBody(byte[] packet, int offset) throws KLMException {
    offset = offset + 4;
    log.entry(STRINGS[25], className, STRINGS[15]);

    version = packet[offset];
    offset++;
    type = packet[offset];
    offset++;
    System.arraycopy(packet, (offset + 2), flags, 0, 2);
    offset = offset + 4;
    status = packet[offset];
    offset++;
    code = packet[offset];
    offset++;
    System.arraycopy(packet, offset, sequence, 0, sequence.length);
    System.arraycopy(packet, (offset + 2), reserved, 0, reserved.length);

    log.exit(STRINGS[25], className, STRINGS[18]);
  }

  byte getVersion() {
    log.entry(STRINGS[25], className, STRINGS[2]);
    log.exit(STRINGS[25], className, STRINGS[14]);
    return version;
  }

  byte getType() {
    log.entry(STRINGS[25], className, STRINGS[11]);
    log.exit(STRINGS[25], className, STRINGS[7]);
    return type;
  }

  byte[] getFlags() {
    log.entry(STRINGS[25], className, STRINGS[27]);
    log.exit(STRINGS[25], className, STRINGS[16]);
    return flags;
  }

  byte getStatus() {
    log.entry(STRINGS[28], className, STRINGS[13]);
    log.exit(STRINGS[25], className, STRINGS[5]);
    return status;
  }

  byte getCode() {
    log.entry(STRINGS[25], className, STRINGS[26]);
    log.exit(STRINGS[25], className, STRINGS[21]);
    return code;
  }

  byte[] getSequence() {
    log.entry(STRINGS[25], className, STRINGS[20]);
    log.exit(STRINGS[25], className, STRINGS[8]);
    return sequence;
  }

  byte[] getReserved() {
    log.entry(STRINGS[25], className, STRINGS[29]);
    log.exit(STRINGS[25], className, STRINGS[24]);
    return reserved;
  }


}
