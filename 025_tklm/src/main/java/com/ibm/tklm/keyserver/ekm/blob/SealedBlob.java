/*
 * Represents an encrypted EKM key record made of a base record, then an EkmHeader, then an
 * encrypted body. The parsing constructors check the inherited type and size codes and the
 * header's encrypted, compressed and payload-length fields. readRecords then walks a chain of
 * typed sub-records, first decrypting through SecureMessage when the header type is 46, and
 * accepts at most one type-42 trailer. encode goes the other way: SecureMessage encrypts the
 * trailer, and the base record bytes, header and ciphertext are written in that order. The
 * provider, key, keyBytes and authTag given to a constructor are kept for that decryption or
 * encryption.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class SealedBlob extends KeyRecord2
{
  /**
   * Equals the sizeCode that every constructor sets or requires.
   */
  private static final short SIZE_CODE = 260;
  private static final int FORMAT_CODE = 2;
  private Key2 key;
  private byte[] keyBytes;
  private byte[] authTag;
  /**
   * The single type-42 record of the chain; readRecords rejects a second one, and encode hands it
   * to SecureMessage to be encrypted.
   */
  private KeyRecord4 trailer3;
  /**
   * Cipher passed to SecureMessage both when decrypting in readRecords and when encrypting in
   * encode.
   */
  private BlockCipher provider;
  private static final String className4;
  /**
   * Filled by the static block; methods use its entries as method names and message parts for
   * RecordException.
   */
  private static final String[] strings3;
  
  /**
   * Fills strings3 from two packed tables, each read as consecutive segments. The first segment's
   * length is fixed here, each later one is given by the character just before it, and every
   * segment is passed through decode with its table's key.
   */
  static
  {
    String[] strings = new String[15];
    int count = 0;
    // first packed table; each segment is preceded by its length
    String packed = "";
    int packedLength = "".length();
    int segmentLength = 6;
    int pos = -1;
    for (;;)
    {
      // pos starts at -1 and is bumped before each read, which steps over the length character
      // that precedes every segment after the first.
      pos++;
      strings[count++] = decode(packed.substring(pos, pos + segmentLength), 19);
      pos += segmentLength;
      if (pos < packedLength)
      {
        segmentLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    // second packed table
    packed = "";
    packedLength = "".length();
    segmentLength = 18;
    pos = -1;
    for (;;)
    {
      pos++;
      strings[count++] = decode(packed.substring(pos, pos + segmentLength), 42);
      pos += segmentLength;
      if (pos < packedLength)
      {
        segmentLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    strings3 = strings;
    className4 = SealedBlob.class.getName();
  }
  
  /**
   * Builds a record for encoding. It sets the codes the parsing constructor later checks (65 and
   * 260) and a header marked encrypted, uncompressed, with payload length 2 and type 42, which
   * encode replaces with 46.
   */
  public SealedBlob(BlockCipher provider, Key2 key, byte[] keyBytes, byte[] authTag)
  {
    this.keyBytes = keyBytes;
    this.authTag = authTag;
    this.key = key;
    this.provider = provider;
    this.typeCode = 65;
    this.sizeCode = 260;
    this.header = new EkmHeader();
    this.header.setType((byte)42);
    this.header.setEncrypted((byte)1);
    this.header.setPayloadLength(2);
    this.header.setCompressed((byte)0);
  }
  
  /**
   * Same as the previous constructor, but passes includeTrailer to the base record.
   */
  public SealedBlob(BlockCipher provider, Key2 key, byte[] keyBytes, byte[] authTag, boolean includeTrailer)
  {
    super(includeTrailer);
    this.keyBytes = keyBytes;
    this.authTag = authTag;
    this.key = key;
    this.provider = provider;
    this.typeCode = 65;
    this.sizeCode = 260;
    this.header = new EkmHeader();
    this.header.setType((byte)42);
    this.header.setEncrypted((byte)1);
    this.header.setPayloadLength(2);
    this.header.setCompressed((byte)0);
  }
  
  public SealedBlob(BlockCipher provider, byte[] bytes, Key2 key, byte[] keyBytes, byte[] authTag)
    throws Exception
  {
    this(provider, bytes, 0L, key, keyBytes, authTag);
  }
  
  /**
   * Parses a record starting at pos; super reads the base fields, and each check below throws
   * RecordException with code 127 when a field differs from what the building constructors write.
   */
  public SealedBlob(BlockCipher provider, byte[] bytes, long pos, Key2 key, byte[] keyBytes, byte[] authTag)
    throws Exception
  {
    super(bytes, pos);
    String methodName = strings3[1];
    try
    {
      this.keyBytes = keyBytes;
      this.authTag = authTag;
      this.key = key;
      this.provider = provider;
      if (this.typeCode != 65) {
        throw new RecordException(PayloadBlock.getFormattedString(strings3[10], new Object[] { strings3[1], strings3[13] + this.typeCode }), className4, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    try
    {
      if (this.sizeCode != 260) {
        throw new RecordException(PayloadBlock.getFormattedString(strings3[11], new Object[] { strings3[1], strings3[12] + this.sizeCode }), className4, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    try
    {
      // The header is read directly after the base record's bytes.
      this.header = new EkmHeader(bytes, pos + getHeaderSize());
      if (this.header.getEncrypted() != 1) {
        throw new RecordException(PayloadBlock.getFormattedString(strings3[11], new Object[] { strings3[1], strings3[3] + this.header.getEncrypted() }), className4, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    try
    {
      if (this.header.getCompressed() != 0) {
        throw new RecordException(PayloadBlock.getFormattedString(strings3[11], new Object[] { strings3[1], strings3[0] + this.header.getCompressed() }), className4, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    try
    {
      if (this.header.getPayloadLength() != 2) {
        throw new RecordException(PayloadBlock.getFormattedString(strings3[11], new Object[] { strings3[1], strings3[7] + this.header.getPayloadLength() }), className4, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    // Sub-records start 28 bytes past the header start, the same 28 that encode adds to the
    // ciphertext length for the header's total length.
    readRecords(bytes, pos + getHeaderSize() + 28L);
  }
  
  private void readRecords(byte[] bytes, long pos)
    throws Exception
  {
    ProtocolRecord2 t = null;
    String methodName = strings3[8];
    
    byte type = this.header.getType();
    try
    {
      // Requires at least totalLength minus 28 bytes after pos; for example, a total length of 100
      // needs 72 remaining bytes, otherwise code 80 is thrown.
      if (bytes.length - pos < this.header.getTotalLength() - 28) {
        throw new RecordException(PayloadBlock.getString(strings3[6]), className4, methodName, (byte)80);
      }
    }
    catch (Exception e)
    {
      throw wrap(e);
    }
    // Type 46 marks an encrypted body, so parsing continues in the decrypted plaintext from offset
    // 0, with the type of its first record taken from SecureMessage.
    if (type == 46)
    {
      SecureMessage secureMsg = new SecureMessage(this.provider, bytes, pos, this.key, this.keyBytes, this.authTag, this.header);
      
      bytes = secureMsg.getPlaintext();
      pos = 0L;
      type = secureMsg.getNextType();
    }
    for (;;)
    {
      try
      {
        // Type 0 ends the chain.
        if (type == 0) {
          break;
        }
      }
      catch (Exception e1)
      {
        try
        {
          throw wrap(e1);
        }
        catch (Exception e2)
        {
          throw wrap(e2);
        }
      }
      switch (type)
      {
      case 42: 
        try
        {
          if (this.trailer3 != null) {
            throw new RecordException(PayloadBlock.getFormattedString(strings3[5], new Object[] { strings3[14], strings3[9] }), className4, methodName, (byte)116);
          }
        }
        catch (Exception e)
        {
          throw wrap(e);
        }
        this.trailer3 = new KeyRecord4(bytes, pos);
        t = this.trailer3;
        break;
      default: 
        t = new ProtocolRecord2(bytes, pos);
        try
        {
          // Generic records whose flag is 1 are rejected with code 116.
          if (t.flag == 1) {
            throw new RecordException(PayloadBlock.getFormattedString(strings3[2], new Object[] { strings3[1], strings3[4] }), className4, methodName, (byte)116);
          }
        }
        catch (Exception e)
        {
          throw wrap(e);
        }
      }
      // Each record names the type of the next one through getVersion, and its length is read as
      // unsigned, so a stored -1 advances pos by 4294967295 instead of moving it back.
      type = t.getVersion();
      pos += (t.getLength() & 0xFFFFFFFFL);
    }
  }
  
  @Override
  public byte[] encode()
    throws Exception
  {
    // The trailer is encrypted into the body, announced as next type 42; the header is then set to
    // type 46 and to a total length of 28 plus the ciphertext length, so a 64-byte ciphertext
    // gives 92.
    SecureMessage secure = new SecureMessage(this.provider, this.key, this.keyBytes, this.authTag, this.header);
    
    secure.setNextType((byte)42);
    secure.setTrailer(this.trailer3);
    byte[] encryptedContents = secure.encode();
    
    this.header.setType((byte)46);
    this.header.setTotalLength(28 + encryptedContents.length);
    
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    
    // Written in the order the parser reads: base record, header, then body.
    out.write(super.encode());
    out.write(this.header.toBytes());
    out.write(encryptedContents);
    
    return byteOut.toByteArray();
  }
  
  public KeyRecord4 getTrailer()
  {
    return this.trailer3;
  }
  
  public void setTrailer(KeyRecord4 t3)
  {
    this.trailer3 = t3;
  }
  
  public void setType(byte type)
  {
    this.header.setType(type);
  }
  
  public void setLevel(int level)
    throws Exception
  {
    this.header.setSize(level);
  }
  
  public void setFlags(int flags)
    throws Exception
  {
    this.header.setFlags(flags);
  }
  
  public void logName()
  {
    log(className4);
  }
  
  @Override
  public void validate()
  {
    super.validate();
  }
  
  /**
   * Returns the exception unchanged, so every catch that calls it rethrows the original exception.
   */
  private static Exception wrap(Exception e)
  {
    return e;
  }
  
  // XOR-decodes one segment of the packed string table
  private static String decode(String segment, int key)
  {
    // Each char is XORed with key ^ mask, and the mask cycles through seven values by index; with
    // key 19, index 8 uses 8 % 7 = 1, mask 7, so that char is XORed with 20.
    char[] chars = segment.toCharArray();
    int i = 0;
    do
    {
      int mask;
      switch (i % 7)
      {
      case 0: 
        mask = 53;
        break;
      case 1: 
        mask = 7;
        break;
      case 2: 
        mask = 26;
        break;
      case 3: 
        mask = 80;
        break;
      case 4: 
        mask = 104;
        break;
      case 5: 
        mask = 40;
        break;
      default: 
        mask = 41;
      }
      chars[i] = (char)(chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    // Results are interned, so equal segments share one String instance.
    return new String(chars).intern();
  }
}
