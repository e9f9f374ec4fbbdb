/*
 * Lays out an outgoing key-block message in one byte array: a total-length word, a body-length
 * word, a KeyBlobRecord rebuilt from the envelope's body, a field group holding the key block, and
 * finally a WrappedKeyPacket computed over the bytes that follow the two length words. build does
 * all of this in order, wraps the finished array in a MessageEnvelope and keeps both lengths as
 * BigIntegers for the getters.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class RecordBuilder
{
  MessageEnvelope body;
  KeyBlobRecord header;
  BigInteger totalLength;
  BigInteger bodyLength;
  byte[] encoded;
  private KMSDebug debug = KMSDebug.getInstance();
  private static String logTag;
  
  RecordBuilder(MessageEnvelope mbHeader, byte[] keyBlock, CryptoUtil crypto)
    throws KLMException
  {
    this.debug.entry(MESSAGES[1], logTag, MESSAGES[0]);
    
    build(mbHeader, keyBlock, crypto);
    
    this.debug.exit(MESSAGES[1], logTag, MESSAGES[0]);
  }
  
  void build(MessageEnvelope mbHeader, byte[] keyBlock, CryptoUtil crypto)
    throws KLMException
  {
    this.debug.entry(MESSAGES[4], logTag, MESSAGES[2]);
    
    int totalLength = 0;
    
    int mag_iter = 4;
    
    int keyBlockLength = 0;
    
    KeyBlobRecord tmp = mbHeader.getBody();
    // The record is rebuilt from the envelope's body with the arguments (byte)-95 and true; its
    // length and mode are used below.
    this.header = new KeyBlobRecord(tmp, (byte)-95, true);
    
    // Counts the first length word (4), the header, four two-byte fields (marker, group length,
    // reserved, key block length) and the key block.
    totalLength += mag_iter;
    totalLength += this.header.getLength();
    
    totalLength += 2;
    totalLength += 2;
    totalLength += 2;
    totalLength += 2;
    totalLength += keyBlock.length;
    
    // Leaves out the first length word; a 20-byte header and a 40-byte key block give totalLength
    // 72 and keyBlockLength 68.
    keyBlockLength = totalLength - 4;
    totalLength += WrappedKeyPacket.getHeaderSize(1073);
    
    // The extra 4 makes room for the second length word, so the array runs from the two length
    // words to the end of the wrapper.
    this.encoded = new byte[totalLength + 4];
    this.totalLength = new BigInteger(totalLength + "");
    this.bodyLength = new BigInteger(keyBlockLength + "");
    
    int offset = 0;
    
    System.arraycopy(EkmSettings.intToFixedBytes(totalLength, 4), 0, this.encoded, offset, 4);
    offset += 4;
    
    System.arraycopy(EkmSettings.intToFixedBytes(keyBlockLength, 4), 0, this.encoded, offset, 4);
    offset += 4;
    
    System.arraycopy(this.header.getData(), 0, this.encoded, offset, this.header.getLength());
    offset += this.header.getLength();
    
    this.encoded[(offset++)] = 32;
    this.encoded[(offset++)] = 32;
    
    // The group length counts the reserved field and the key block length field (2 each) plus the
    // key block itself.
    System.arraycopy(EkmSettings.intToFixedBytes(4 + keyBlock.length, 2), 0, this.encoded, offset, 2);
    
    offset += 2;
    
    // The reserved two bytes are skipped and keep the array's zero default.
    offset += 2;
    
    this.debug.trace(MESSAGES[4], logTag, MESSAGES[6], String.valueOf(offset));
    System.arraycopy(EkmSettings.intToFixedBytes(keyBlock.length, 2), 0, this.encoded, offset, 2);
    offset += 2;
    
    this.debug.trace(MESSAGES[4], logTag, MESSAGES[5], String.valueOf(offset));
    System.arraycopy(keyBlock, 0, this.encoded, offset, keyBlock.length);
    offset += keyBlock.length;
    
    // Must run after the key block is copied, since the wrapper is computed over encoded from
    // offset 8 for keyBlockLength bytes, which ends exactly at the current offset.
    WrappedKeyPacket wrapper = new WrappedKeyPacket(this.encoded, 8, keyBlockLength, 1073, crypto, this.header.getMode());
    
    this.debug.trace(MESSAGES[4], logTag, MESSAGES[3], String.valueOf(offset));
    // The wrapper packet must fit in the getHeaderSize(1073) bytes reserved at the end, or
    // arraycopy throws.
    System.arraycopy(wrapper.getPacket(), 0, this.encoded, offset, wrapper.getTotalLength());
    
    this.body = new MessageEnvelope(this.encoded);
    
    this.debug.exit(MESSAGES[4], logTag, MESSAGES[2]);
  }
  
  MessageEnvelope getBody()
  {
    return this.body;
  }
  
  BigInteger getTotalLength()
  {
    return this.totalLength;
  }
  
  BigInteger getBodyLength()
  {
    return this.bodyLength;
  }
  
  byte[] getEncoded()
  {
    return this.encoded;
  }
  
  int getLength()
  {
    // Equals totalLength plus 4.
    return this.encoded.length;
  }
  
  private static final String[] MESSAGES;
  
  private static char[] toChars(String text)
  {
    char[] chars = text.toCharArray();
    int length;
    do
    {
      length = chars.length;
      if (length >= 2) {
        return chars;
      }
    } while (length == 0);
    chars[0] = ((char)(chars[0] ^ 0x19));
    return chars;
  }
  
  private static String decode(char[] chars)
  {
    int index = 0;
    do
    {
      chars[index] = ((char)(chars[index] ^ (index % 5 == 0 ? 'S' : index % 5 == 1 ? '\'' : index % 5 == 2 ? 'r' : index % 5 == 3 ? 'i' : '\031')));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  static
  {
    MESSAGES = new String[] {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
    };
    logTag = decode(toChars(""));
  }
}
