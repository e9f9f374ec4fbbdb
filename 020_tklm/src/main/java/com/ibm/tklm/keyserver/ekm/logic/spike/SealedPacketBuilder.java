package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.codec.HeaderRecord;
import com.ibm.tklm.keyserver.ekm.codec.SessionState;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

class SealedPacketBuilder extends HeaderRecord {

  int packetLength;
  byte[] tag = new byte[2];
  byte[] packet;
  private static final byte PROTOCOL_ID = (byte) 0x11;
  private static int saltLength = 10;
  private static final byte PADDING_SIZE = 32;
  private KMSDebug log = KMSDebug.getInstance();
  private static String className;
  private static final String[] STRINGS;

  // decodes the encoded string table used for trace output
  static {
    String[] table = new String[15];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0005';
    int pos = -1;
    int key = 66;
    boolean lastBlock = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 8;
            break;
          case 1:
            mask = 22;
            break;
          case 2:
            mask = 58;
            break;
          case 3:
            mask = 53;
            break;
          case 4:
            mask = 123;
            break;
          case 5:
            mask = 113;
            break;
          default:
            mask = 46;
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
      partLength = '\r';
      pos = -1;
      key = 127;
      lastBlock = true;
    }
    STRINGS = table;
    className = STRINGS[7];
  }

  SealedPacketBuilder(Payload payload, EkmCrypto crypto, SessionState session) throws KLMException {
    messageType = 32;
    messageSubtype = 17;
    log.entry(STRINGS[11], className, STRINGS[6]);

    build(payload, crypto, session);

    log.exit(STRINGS[0], className, STRINGS[1]);
  }

  private void build(Payload payload, EkmCrypto crypto, SessionState session) throws KLMException {
    byte[] headerBytes;
    try {
      headerBytes = super.encode();
    } catch (Exception e) {
      throw new KLMException(e);
    }
    byte[] macPacketBytes = buildMacPayload(payload, crypto, session);
    packetLength = headerBytes.length + macPacketBytes.length + 4;
    packet = new byte[packetLength];
    int ndx = 0;
    System.arraycopy(headerBytes, 0, packet, ndx, headerBytes.length);
    ndx += headerBytes.length;
    tag[0] = 0;
    tag[1] = PROTOCOL_ID;
    System.arraycopy(tag, 0, packet, ndx, tag.length);
    ndx += tag.length;
    System.arraycopy(ByteUtil.toBytes(macPacketBytes.length, 2), 0, packet, ndx, 2);
    ndx += 2;
    System.arraycopy(macPacketBytes, 0, packet, ndx, macPacketBytes.length);
    ndx += macPacketBytes.length;
  }

  private byte[] buildMacPayload(Payload payload, EkmCrypto crypto, SessionState session) throws KLMException {
    String id = STRINGS[5];
    try {
      // [0][0][first: 4 bytes][next: 8 bytes]{iv}[encrypted payload][mac]
      byte[] payloadBytes = payload.getBytes();
      int payloadLength = payloadBytes.length;

      // padding
      byte[] padding = new byte[saltLength + 2];
      int padNdx = 0;
      byte b = 1;
      for (int i = 0; i < saltLength; i++) {
        padding[padNdx++] = b++;
      }
      padding[padNdx++] = (byte) saltLength;
      padding[padNdx++] = (byte) 0;

      // now assemble without mac for encryption
      byte[] assembled = new byte[payloadLength + padding.length];
      int ndx = 0;
      System.arraycopy(payloadBytes, 0, assembled, ndx, payloadLength);
      ndx += payloadLength;
      System.arraycopy(padding, 0, assembled, ndx, padding.length);

      // encrypt
      byte[][] result = null;

      long first = session.getFirstSequence();
      byte[] firstBa = new byte[4];
      long next = session.getLastSequence() + 1;
      byte[] nextBytes = null;
      BigInteger bi = new BigInteger("" + first);
      try {
        byte[] ba = ByteUtil.toBytes(first, 8);
        log.trace(STRINGS[0], className, id, STRINGS[12] + ba.length);
        System.arraycopy(ba, 4, firstBa, 0, 4);
        nextBytes = ByteUtil.toBytes(next, 8);
      } catch (Exception e) {
        log.trace(STRINGS[0], className, id, e);
        throw new KLMException(e);
      }

      log.trace(STRINGS[0], className, id,
          STRINGS[4] + session.getCipherAlgorithm() + STRINGS[3] + session.getMacAlgorithm());

      result = null;
      SecretKey ekmKey = session.getSessionKey();
      try {
        result = crypto.encryptWithIv(session.getCipherAlgorithm(), ekmKey, assembled,
            false);
      } catch (KLMException e) {
        log.trace(STRINGS[0], className, id, e);
        throw e;
      }

      byte[] mac = null;
      try {
        Mac hMac = Mac.getInstance(session.getMacAlgorithm(), Crypto.getStaticProviderName());
        hMac.init(ekmKey, null);
        hMac.update(firstBa);
        hMac.update(nextBytes);
        if (result[1] != null) {
          hMac.update(result[1]);
        }
        hMac.update(payloadBytes);
        hMac.update(padding);
        mac = hMac.doFinal();
      } catch (Exception e) {
        log.exit(STRINGS[0], className, id, STRINGS[2] + e);
        throw new KLMException(e.getMessage());
      }
      log.trace(STRINGS[0], className, id, STRINGS[9] + mac.length);

      log.trace(STRINGS[0], className, id, STRINGS[13] + result[0].length);
      log.trace(STRINGS[0], className, id, STRINGS[8] + result[1].length);

      // assemble data
      ndx = 0;
      int dataLength = 14 + result[1].length + result[0].length + mac.length;
      log.trace(STRINGS[0], className, id, STRINGS[10] + dataLength);
      byte[] data = new byte[dataLength];
      data[ndx++] = 0;
      data[ndx++] = 0;
      System.arraycopy(firstBa, 0, data, ndx, 4);
      ndx += 4;
      System.arraycopy(nextBytes, 0, data, ndx, 8);
      ndx += 8;
      if (result[1] != null) {
        System.arraycopy(result[1], 0, data, ndx, result[1].length);
        ndx += result[1].length;
      }
      System.arraycopy(result[0], 0, data, ndx, result[0].length);
      ndx += result[0].length;
      System.arraycopy(mac, 0, data, ndx, mac.length);
      ndx += mac.length;

      return data;

    } catch (Exception ee) {
      log.trace(STRINGS[0], className, STRINGS[14], ee);
      throw new KLMException(ee);
    }

  }

  int getPacketLength() {
    return packetLength;
  }

  byte[] getPacket() {
    return packet;
  }

}
