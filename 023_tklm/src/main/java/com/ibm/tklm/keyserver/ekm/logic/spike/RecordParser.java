/*
 * Parses and checks an incoming message: reads a MessageEnvelope from the front, requires the
 * marker bytes 33, 0, then reads a two-byte length. Message type 33 is parsed as a KeyBlock kept
 * as the extension; any other type goes to the KeyExchangeHandler. An optional KeyBlobHeader
 * marked 48, 16 is skipped, and the trailing WrappedKeyPacket must pass verifyMac. A bad marker or
 * a failed MAC ends in KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.protocol.EkmException;
import com.ibm.tklm.keyserver.ekm.protocol.KeyExchangeHandler;

import java.math.BigInteger;

public class RecordParser
{
  byte[] data;
  MessageEnvelope body;
  KeyBlobRecord header = null;
  BigInteger totalLength;
  BigInteger bodyLength;
  Object extension = null;
  private KMSDebug debug = KMSDebug.getInstance();
  private static String logTag;
  
  RecordParser(byte[] rawData, CryptoUtil crypto, KeyExchangeHandler keHandler, int messageType)
    throws EkmException, KLMException
  {
    this.debug.entry(MESSAGES[1], logTag, MESSAGES[0]);
    
    // Keeps its own copy of the input, while parse reads rawData directly.
    this.data = new byte[rawData.length];
    System.arraycopy(rawData, 0, this.data, 0, rawData.length);
    
    parse(rawData, crypto, keHandler, messageType);
    
    this.debug.exit(MESSAGES[1], logTag, MESSAGES[0]);
  }
  
  void parse(byte[] input, CryptoUtil crypto, KeyExchangeHandler keHandler, int messageType)
    throws EkmException, KLMException
  {
    this.debug.entry(MESSAGES[1], logTag, MESSAGES[2]);
    
    int offset = 0;
    
    this.body = new MessageEnvelope(input);
    offset += this.body.getLength();
    
    this.header = this.body.getBody();
    
    this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[12] + offset);
    // Anything other than 33 followed by 0 at this point is rejected before any further parsing.
    if ((input[offset] != 33) || (input[(offset + 1)] != 0))
    {
      this.debug.exit(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[11]);
      throw new KLMException(2, 1, MESSAGES[10], new Object[] { MESSAGES[9] });
    }
    offset += 2;
    
    byte[] tmp = new byte[2];
    System.arraycopy(input, offset, tmp, 0, 2);
    // BigInteger reads the two bytes as a signed value: 0x01 0x2C gives 300, but anything from
    // 0x80 0x00 upward comes out negative.
    BigInteger length = new BigInteger(tmp);
    offset += 2;
    this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[8] + length.intValue());
    // For type 33 the offset moves by the KeyBlock's own size; for other types it moves by the
    // length just read.
    if (messageType == 33)
    {
      try
      {
        KeyBlock keyBlock = new KeyBlock(input, offset);
        this.extension = keyBlock;
        offset += keyBlock.getTotalSize();
      }
      catch (KLMException ke)
      {
        this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], ke);
        throw new KLMException(ke);
      }
    }
    else
    {
      try
      {
        keHandler.processMessage(input, offset);
        offset += length.intValue();
        this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[7] + keHandler.getKeyIndex());
      }
      catch (EkmException e)
      {
        this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], e);
        throw e;
      }
      catch (Exception e)
      {
        this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], e);
        throw new KLMException(e);
      }
    }
    // A KeyBlobHeader here is optional and only skipped over; its contents are not kept.
    if ((input[offset] == 48) && (input[(offset + 1)] == 16))
    {
      this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[6]);
      KeyBlobHeader kbh = new KeyBlobHeader(input, offset);
      offset += kbh.getLength();
    }
    else
    {
      this.debug.trace(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[5]);
    }
    WrappedKeyPacket wkp = new WrappedKeyPacket(input, offset);
    
    // The MAC is checked from offset 8 over the envelope's second value, matching the offset 8 and
    // keyBlockLength span that RecordBuilder passes to WrappedKeyPacket.
    if (!wkp.verifyMac(input, 8, this.body.getSecondValue().intValue(), crypto, this.header.getMode()))
    {
      this.debug.exit(MESSAGES[1], logTag, MESSAGES[2], MESSAGES[4]);
      throw new KLMException(2, 2, SpikeSession.getInstance().getString(MESSAGES[3]));
    }
    this.debug.exit(MESSAGES[1], logTag, MESSAGES[2]);
  }
  
  /**
   * Holds a KeyBlock only after a type-33 message; otherwise it stays null.
   */
  Object getExtension()
  {
    return this.extension;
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
  
  /**
   * Adds the two four-byte length words that come before the header.
   */
  int getHeaderLength()
  {
    return this.header.getLength() + 8;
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
    chars[0] = ((char)(chars[0] ^ 0x4A));
    return chars;
  }
  
  private static String decode(char[] chars)
  {
    int index = 0;
    do
    {
      chars[index] = ((char)(chars[index] ^ (index % 5 == 0 ? '%' : index % 5 == 1 ? '4' : index % 5 == 2 ? ';' : index % 5 == 3 ? '\036' : 'J')));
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
