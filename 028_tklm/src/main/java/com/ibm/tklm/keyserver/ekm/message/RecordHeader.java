/*
 * Reads, builds and writes the 16-byte record header: version, type, a two-byte size, kind, one
 * zero byte, a four-byte window and two zero bytes, followed by an optional four-byte trailer. The
 * parsing constructor rejects short input, a wrong version or any non-zero reserved byte by
 * throwing EkmException. The other constructors set defaults, and toBytes writes the fields back
 * in the order they were read. printFields shows the same layout at offsets 0 to 11.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordHeader
  extends BaseRecord
{
  private static final String[] strings;
  private static final int HEADER_LENGTH = 16;
  /**
   * This is the only version the parser accepts, and the default constructors assign the same
   * value as a literal.
   */
  private static final byte MAGIC = -94;
  private static final byte RESERVED_BYTE = 0;
  public static final int DEFAULT_WINDOW = 16384;
  protected int window;
  /**
   * A new byte array starts as all zeros, so by default every header shares the same four zero
   * bytes.
   */
  protected static final byte[] trailer = new byte[4];
  protected boolean hasTrailer = true;
  protected PropertyResource resources;
  
  // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked.
  static
  {
    String[] decoded = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\n';
    int pos = -1;
    int key = 105;
    boolean secondPart = false;
    for (;;)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0: 
          mask = 41;
          break;
        case 1: 
          mask = 91;
          break;
        case 2: 
          mask = 48;
          break;
        case 3: 
          mask = 8;
          break;
        case 4: 
          mask = 27;
          break;
        case 5: 
          mask = 22;
          break;
        default: 
          mask = 67;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      }
      while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\017';
      pos = -1;
      key = 126;
      secondPart = true;
    }
    strings = decoded;
  }
  
  /**
   * Type and size keep their default of zero until a subclass sets them.
   */
  public RecordHeader()
  {
    this.resources = new PropertyResource(strings[4]);
    this.version = -94;
    this.kind = 0;
    this.window = 16384;
  }
  
  /**
   * Without the trailer toBytes returns 12 bytes, while getEncodedSize still reports 16.
   */
  public RecordHeader(boolean hasTrailer)
  {
    this.resources = new PropertyResource(strings[4]);
    this.version = -94;
    this.kind = 0;
    this.window = 16384;
    
    this.hasTrailer = hasTrailer;
  }
  
  public RecordHeader(byte[] data)
    throws Exception
  {
    this(data, 0L);
  }
  
  public RecordHeader(byte[] data, long offset)
    throws Exception
  {
    this.resources = new PropertyResource(strings[6]);
    // Needs 16 bytes from the offset although only 12 are read, e.g. a 20-byte array at offset 6
    // leaves 14 and is rejected.
    if (data.length - offset < 16L) {
      throw new EkmException(this.resources.getFormattedString(strings[0], new Object[] { Long.valueOf(data.length - offset) }), strings[17], strings[3], (byte)120);
    }
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteStream);
    // The skip must cover the whole offset, or the fields would be read from the wrong position.
    if (in.skip(offset) != offset) {
      throw new EkmException(strings[2], strings[3], strings[3], (byte)80);
    }
    this.version = in.readByte();
    // Any version other than -94 is rejected before the remaining fields are read.
    if (this.version != -94) {
      throw new EkmException(this.resources.getFormattedString(strings[7], new Object[] { strings[3], strings[10] }), strings[3], strings[3], (byte)127);
    }
    this.type = in.readByte();
    // DataInputStream reads the size, and later the window, in big-endian order.
    this.size = in.readShort();
    this.kind = in.readByte();
    byte b = in.readByte();
    // Each of the three reserved bytes must be zero, or the header is rejected with code 127.
    if (b != 0) {
      throw new EkmException(this.resources.getFormattedString(strings[11], new Object[] { strings[3], strings[18] + b }), strings[3], strings[3], (byte)127);
    }
    this.window = in.readInt();
    b = in.readByte();
    if (b != 0) {
      throw new EkmException(this.resources.getFormattedString(strings[11], new Object[] { strings[3], strings[15] + b }), strings[3], strings[3], (byte)127);
    }
    b = in.readByte();
    if (0 != b) {
      throw new EkmException(this.resources.getFormattedString(strings[11], new Object[] { strings[3], strings[12] }), (byte)127);
    }
  }
  
  public void setWindow(int window)
  {
    this.window = window;
  }
  
  public int getWindow()
  {
    return this.window;
  }
  
  @Override
  public byte[] toBytes()
    throws Exception
  {
    // Writes the fields in the same big-endian order the parsing constructor reads them, with the
    // reserved bytes written as zero.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteStream);
    out.writeByte(this.version);
    out.writeByte(this.type);
    out.writeShort(this.size);
    out.writeByte(this.kind);
    out.writeByte(0);
    out.writeInt(this.window);
    out.writeByte(0);
    out.writeByte(0);
    if (this.hasTrailer) {
      out.write(trailer, 0, trailer.length);
    }
    return byteStream.toByteArray();
  }
  
  @Override
  public int getHeaderSize()
  {
    // Stays at 16 whatever hasTrailer is set to.
    return 16;
  }
  
  @Override
  public int getEncodedSize()
  {
    return 16;
  }
  
  public void printTitle()
  {
    printTitle(strings[3]);
  }
  
  @Override
  public void printFields()
  {
    printTitle();
    printByteField(0, strings[1], this.version);
    printByteField(1, strings[14], this.type);
    printShortField(2, strings[13], this.size);
    printByteField(4, strings[19], this.kind);
    printByteField(5, strings[8], (byte)0);
    printIntField(6, strings[5], this.window);
    printByteField(10, strings[16], (byte)0);
    printByteField(11, strings[9], (byte)0);
  }
}
