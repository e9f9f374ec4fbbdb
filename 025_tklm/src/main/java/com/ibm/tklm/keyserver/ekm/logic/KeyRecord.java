/*
 * Joins a KeyEnvelope and the KeyPayload that follows it into one byte sequence. Building creates
 * both parts from the name, metadata, key data and key type, then concatenates the envelope buffer
 * and the payload bytes. Parsing reads the envelope at the given offset and the payload right
 * after the envelope's total length, then forms the same concatenation. Getters return the parts
 * and the combined bytes, and every method records KMSDebug entry and exit traces using the static
 * message table.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord {
  /**
   * Leading part of the record; its total length decides where the payload starts.
   */
  KeyEnvelope envelope;

  KeyPayload payload;

  /**
   * Envelope buffer followed by payload bytes, sized from both lengths.
   */
  byte[] combined;

  BigInteger totalSize;

  private KMSDebug debug = KMSDebug.getInstance();

  /**
   * Decoded strings for trace arguments; logTag is entry 16.
   */
  private static final String[] messages;

  private static String logTag;

  // Decodes the message table: two parts of length-prefixed, XOR-masked strings.
  static {
    String[] result0 = new String[17];
    int n = 0;
    String back = "";
    int length = back.length();
    int size = 6;
    int pos = -1;
    int mask = 108;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = back.substring(pos, pos + size).toCharArray();
      int index = 0;
      do {
        int select;
        switch (index % 7) {
          case 0:
            select = 116;
            break;
          case 1:
            select = 4;
            break;
          case 2:
            select = 58;
            break;
          case 3:
            select = 105;
            break;
          case 4:
            select = 86;
            break;
          case 5:
            select = 25;
            break;
          default:
            select = 70;
            break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ select));
        index++;
      } while (index < chars.length);
      result0[n++] = new String(chars).intern();
      pos += size;
      if (pos < length) {
        size = back.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      back = "";
      length = back.length();
      size = 5;
      pos = -1;
      mask = 38;
      lastPart = true;
    }
    messages = result0;
    logTag = messages[16];
  }

  /**
   * Both parts receive the name and the metadata, but only the envelope receives the key data and
   * type. A 34-byte envelope and a 20-byte payload give a 54-byte combined array with the payload
   * starting at index 34.
   */
  KeyRecord(String name, byte[] metadata, byte[] keyData, int keyType) throws KLMException {
    debug.entry(messages[10], logTag, messages[7]);
    this.envelope = new KeyEnvelope(name, metadata, keyData, keyType);
    this.payload = new KeyPayload(name, metadata);
    this.combined = new byte[this.envelope.getTotalLength() + this.payload.getLength()];
    System.arraycopy(this.envelope.getBuffer(), 0, this.combined, 0, this.envelope
        .getTotalLength());
    System.arraycopy(this.payload.getBytes(), 0, this.combined, this.envelope.getTotalLength(), this.payload
        .getLength());
    debug.exit(messages[10], logTag, messages[2]);
  }

  KeyRecord(byte[] record, int offset) throws KLMException {
    debug.entry(messages[10], logTag, messages[12]);
    this.parse(record, offset);
    debug.exit(messages[10], logTag, messages[3]);
  }

  void parse(byte[] record, int offset) throws KLMException {
    debug.entry(messages[15], logTag, messages[9]);
    // An envelope that fails to parse throws KLMException here, before the offset moves or the
    // payload is read.
    this.envelope = new KeyEnvelope(record, offset);
    // The payload starts right after the envelope's total length.
    offset += this.envelope.getTotalLength();
    this.payload = new KeyPayload(record, offset);
    this.combined = new byte[this.envelope.getTotalLength() + this.payload.getLength()];
    System.arraycopy(this.envelope.getBuffer(), 0, this.combined, 0, this.envelope
        .getTotalLength());
    System.arraycopy(this.payload.getBytes(), 0, this.combined, this.envelope.getTotalLength(), this.payload
        .getLength());

    debug.exit(messages[10], logTag, messages[6]);
  }

  KeyEnvelope getEnvelope() {
    debug.entry(messages[10], logTag, messages[4]);
    debug.exit(messages[10], logTag, messages[14]);
    return this.envelope;
  }

  KeyPayload getPayload() {
    debug.entry(messages[10], logTag, messages[0]);
    debug.exit(messages[10], logTag, messages[8]);
    return this.payload;
  }

  /**
   * Recomputes the sum from both parts rather than reading combined.length.
   */
  int getTotalLength() {
    debug.entry(messages[10], logTag, messages[11]);
    debug.exit(messages[10], logTag, messages[13]);
    return this.payload.getLength() + this.envelope.getTotalLength();
  }

  /**
   * Returns the internal array, not a copy.
   */
  byte[] getCombined() {
    debug.entry(messages[10], logTag, messages[5]);
    debug.exit(messages[10], logTag, messages[1]);
    return this.combined;
  }

}
