/*
 * Builds an encrypted key record: the constructor sets the record type and subtype, then
 * assembleRecord puts the MessageBlock header, a two-byte tag and a two-byte body length in front
 * of the body that buildPayload returns. The body is the key packet plus a fixed known-answer
 * pattern, encrypted with a secret key derived from the source KeyBlob, followed by a MAC made
 * with the same key. The result is held in record and length and read through getRecord and
 * getLength after construction.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;
import com.ibm.tklm.keyserver.ekm.protocol.KeyBlob;
import com.ibm.tklm.keyserver.ekm.protocol.MessageBlock;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

class EncryptedRecordBuilder
  extends MessageBlock
{
  /**
   * Total byte count of record, set once by assembleRecord during construction.
   */
  int length;
  /**
   * Two-byte tag written straight after the MessageBlock header; assembleRecord fills it with 0,
   * 17.
   */
  byte[] header = new byte[2];
  byte[] record;
  private static final byte RECORD_TYPE = 32;
  private static final byte RECORD_SUBTYPE = 17;
  /**
   * Count of ascending bytes in the known-answer pattern; with 10 the whole pattern is 12 bytes.
   */
  private static int katLength = 10;
  private KMSDebug debug = KMSDebug.getInstance();
  private static String logTag;
  
  EncryptedRecordBuilder(SpikeKeyBlob2 keyBlob, CryptoUtil crypto, KeyBlob sourceKeyBlob)
    throws KLMException
  {
    // These inherited fields are assigned before assembleRecord calls super.encodeHeader.
    this.recordType = RECORD_TYPE;
    this.recordSubtype = RECORD_SUBTYPE;
    this.debug.entry(MESSAGES[6], logTag, MESSAGES[10]);
    
    assembleRecord(keyBlob, crypto, sourceKeyBlob);
    
    this.debug.exit(MESSAGES[6], logTag, MESSAGES[10]);
  }
  
  private void assembleRecord(SpikeKeyBlob2 keyBlob, CryptoUtil crypto, KeyBlob sourceKeyBlob)
    throws KLMException
  {
    byte[] mbHeader = null;
    try
    {
      // Any failure while encoding the header is wrapped, so callers only see KLMException.
      mbHeader = super.encodeHeader();
    }
    catch (Exception e)
    {
      throw new KLMException(e);
    }
    byte[] body = buildPayload(keyBlob, crypto, sourceKeyBlob);
    
    // Layout is header, tag, length field, body, and the 4 covers the tag and length field; an
    // 8-byte header and a 60-byte body give 72.
    this.length = (4 + body.length + mbHeader.length);
    
    int offset = 0;
    this.record = new byte[this.length];
    System.arraycopy(mbHeader, 0, this.record, 0, mbHeader.length);
    offset += mbHeader.length;
    this.header[0] = 0;
    this.header[1] = 17;
    System.arraycopy(this.header, 0, this.record, offset, this.header.length);
    offset += this.header.length;
    
    // The length field is two bytes wide, so it can only hold body lengths up to 65535.
    byte[] length = RequestHandler.intToBytesSized(body.length, 2);
    System.arraycopy(length, 0, this.record, offset, 2);
    offset += 2;
    System.arraycopy(body, 0, this.record, offset, body.length);
    offset += body.length;
  }
  
  /**
   * Returns two zero bytes, S (4), V (8), encrypted[1] if present, encrypted[0] and the MAC, in
   * that order.
   */
  private byte[] buildPayload(SpikeKeyBlob2 blob, CryptoUtil crypto, KeyBlob blob2)
    throws KLMException
  {
    try
    {
      String method = MESSAGES[5];
      byte[] blobBytes = blob.getPacket();
      int blobByteLength = blobBytes.length;
      // Known-answer pattern appended to the packet: 1..n, n, 0
      byte[] Kat = new byte[katLength + 2];
      // Fills bytes 1 to 10, then the count 10, then a closing 0.
      for (int i = 0; i < katLength; i++) {
        Kat[i] = ((byte)(i + 1));
      }
      Kat[katLength] = ((byte)katLength);
      Kat[(katLength + 1)] = 0;
      byte[] toBeEncyrpted = new byte[blobByteLength + Kat.length];
      System.arraycopy(blobBytes, 0, toBeEncyrpted, 0, blobByteLength);
      System.arraycopy(Kat, 0, toBeEncyrpted, blobByteLength, Kat.length);
      
      byte[] S = null;
      byte[] V = null;
      // S is the last four of the eight bytes that encode the key length; V is the epoch plus one
      // in eight bytes, so epoch 0 gives 1.
      long L = blob2.getKeyLength();
      S = new byte[4];
      long chainLength = blob2.getEpoch() + 1L;
      BigInteger lenPrint = new BigInteger(L + "");
      try
      {
        byte[] L_array = RequestHandler.longToBytesSized(L, 8);
        
        this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[4] + L_array.length);
        
        System.arraycopy(L_array, 4, S, 0, 4);
        
        V = RequestHandler.longToBytesSized(chainLength, 8);
      }
      catch (Exception e)
      {
        this.debug.trace(MESSAGES[6], logTag, method, e);
        throw new KLMException(e);
      }
      this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[3] + blob2.getKeyClassName() + MESSAGES[2] + blob2.getKeyTypeName());
      
      byte[] V_key_sets = null;
      byte[][] encrypted = null;
      // The same derived key is used for both encryption and the MAC.
      SecretKey key = blob2.deriveSecretKey();
      try
      {
        encrypted = crypto.encryptWithIv(blob2.getKeyClassName(), key, toBeEncyrpted, false);
      }
      catch (KLMException e)
      {
        this.debug.trace(MESSAGES[6], logTag, method, e);
        throw e;
      }
      byte[] macData = null;
      try
      {
        // The MAC covers S, V, encrypted[1], then the plaintext packet and pattern rather than the
        // ciphertext; changing this update order changes the MAC value.
        Mac mac = Mac.getInstance(blob2.getKeyTypeName(), Crypto.getStaticProviderName());
        mac.init(key, null);
        mac.update(S);
        mac.update(V);
        if (encrypted[1] != null) {
          mac.update(encrypted[1]);
        }
        mac.update(blobBytes);
        mac.update(Kat);
        
        macData = mac.doFinal();
      }
      catch (Exception e)
      {
        this.debug.exit(MESSAGES[6], logTag, method, MESSAGES[1] + e);
        throw new KLMException(e.getMessage());
      }
      this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[0] + macData.length);
      this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[9] + encrypted[0].length);
      this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[8] + encrypted[1].length);
      
      // 14 is the two leading bytes plus S (4) plus V (8); with 16, 48 and 32 bytes for
      // encrypted[1], encrypted[0] and the MAC, U is 110 bytes.
      int totalLength = 14 + encrypted[1].length + encrypted[0].length + macData.length;
      this.debug.trace(MESSAGES[6], logTag, method, MESSAGES[7] + totalLength);
      
      byte[] U = new byte[totalLength];
      int offset = 0;
      // The first two bytes are skipped, so they keep the array's zero default.
      offset += 2;
      
      System.arraycopy(S, 0, U, offset, S.length);
      offset += S.length;
      
      System.arraycopy(V, 0, U, offset, 8);
      offset += 8;
      if (encrypted[1] != null)
      {
        System.arraycopy(encrypted[1], 0, U, offset, encrypted[1].length);
        offset += encrypted[1].length;
      }
      System.arraycopy(encrypted[0], 0, U, offset, encrypted[0].length);
      offset += encrypted[0].length;
      System.arraycopy(macData, 0, U, offset, macData.length);
      offset += macData.length;
      
      return U;
    }
    catch (Exception e)
    {
      this.debug.trace(MESSAGES[6], logTag, MESSAGES[5], e);
      throw new KLMException(e);
    }
  }
  
  int getLength()
  {
    return this.length;
  }
  
  /**
   * Returns the internal array itself, so changes made by callers show up in this object.
   */
  byte[] getRecord()
  {
    return this.record;
  }
  
  /**
   * Debug texts picked by index in the entry, exit and trace calls; filled once in the static
   * block.
   */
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
    chars[0] = ((char)(chars[0] ^ 0x34));
    return chars;
  }
  
  private static String decode(char[] chars)
  {
    int index = 0;
    do
    {
      chars[index] = ((char)(chars[index] ^ (index % 5 == 0 ? '#' : index % 5 == 1 ? 'I' : index % 5 == 2 ? 'z' : index % 5 == 3 ? 'b' : '4')));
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
      decode(toChars(""))
    };
    logTag = decode(toChars(""));
  }
}
