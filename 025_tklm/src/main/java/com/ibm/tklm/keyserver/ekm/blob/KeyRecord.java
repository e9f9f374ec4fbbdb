/*
 * Reads and writes one tagged key record of a binary protocol, built on top of the base record's
 * header. Parsing first checks the header flags. It then reads fixed fields in order: a zero long,
 * version 129, an unsigned data length with its bytes, reserved zeros, and a count that must be 2.
 * It passes the remaining 12-byte items to KeyRecord3, which splits them into config entries and
 * algorithm attributes. Encoding runs the same way in reverse, and a record built in code needs
 * setData before encode because encode refuses null data.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyRecord
  extends ProtocolRecord2
{
  private static final byte RESERVED_BYTE = 0;
  private static final byte EXPECTED_FLAGS = 1;
  private static final int RESERVED_INT = 0;
  private static final byte HEADER_LENGTH = 16;
  public static final short VERSION = 129;
  private static final String className = KeyRecord.class.getName();
  /**
   * Holds ConfigEntry objects, and the next field holds AlgorithmAttribute objects; parse fills
   * both from KeyRecord3's result, the add methods append to them, and encode serializes them
   * together in this order.
   */
  private Vector entries;
  private Vector attributes;
  private short version2;
  /**
   * Stored as a signed short but read through & 0xFFFF everywhere, so a 65535-byte payload is held
   * here as -1.
   */
  private short dataLength;
  private byte[] data;
  /**
   * Only parse sets this, so a record built in code dumps a count of 0.
   */
  private int count;
  private static final String[] strings;
  
  static
  {
    String[] decoded = new String[35];
    int index = 0;
    index = decodeSegment(decoded, index, "", '\u0015', 66);
    decodeSegment(decoded, index, "", '\u0013', 34);
    strings = decoded;
  }
  
  /**
   * Splits a packed segment into strings; the first length is passed in, every
   * following length is the character right after the previous string.
   */
  private static int decodeSegment(String[] target, int index, String packed, int firstLength, int key)
  {
    int length = firstLength;
    int pos = -1;
    while (true)
    {
      pos++;
      target[index++] = decode(packed.substring(pos, pos + length), key);
      pos += length;
      if (pos >= packed.length()) {
        return index;
      }
      length = packed.charAt(pos);
    }
  }
  
  /**
   * XORs each char with the key combined with a mask picked by its position modulo 7, then interns
   * the result.
   */
  private static String decode(String value, int key)
  {
    char[] chars = value.toCharArray();
    int pos = 0;
    do
    {
      int mask;
      switch (pos % 7)
      {
      case 0:
        mask = 24;
        break;
      case 1:
        mask = 10;
        break;
      case 2:
        mask = 6;
        break;
      case 3:
        mask = 2;
        break;
      case 4:
        mask = 33;
        break;
      case 5:
        mask = 51;
        break;
      default:
        mask = 110;
        break;
      }
      chars[pos] = (char)(chars[pos] ^ (key ^ mask));
      pos++;
    } while (pos < chars.length);
    return new String(chars).intern();
  }
  
  public KeyRecord()
    throws Exception
  {
    // Flags 1 and version2 129 are the values parse accepts, so a built record carries the same
    // header values a parsed one must have.
    this.version = 0;
    this.flags = 1;
    this.version2 = 129;
  }
  
  public KeyRecord(byte[] bytes)
    throws Exception
  {
    super(bytes);
    // This class's own fields start four bytes past the record start, which is also the origin of
    // dump's offsets 12 and 14.
    parse(bytes, 4L);
  }
  
  public KeyRecord(byte[] bytes, long offset)
    throws Exception
  {
    super(bytes, offset);
    this.debug.trace(strings[19], className, strings[16], String.valueOf(offset));
    parse(bytes, offset + 4L);
  }
  
  /**
   * Each failed check throws a RecordException, which passThrough rethrows unchanged, so the first
   * failure ends parsing and leaves earlier fields already assigned.
   */
  private void parse(byte[] bytes, long offset)
    throws Exception
  {
    String methodName = strings[5];
    try
    {
      this.debug.trace(strings[19], className, strings[0], String.valueOf(offset));
      if (this.flags != 1) {
        throw new RecordException(this.resources.getFormattedString(strings[21], new Object[] { strings[23], strings[18] + this.flags }), className, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
    DataInputStream in = new DataInputStream(byteStream);
    try
    {
      // skip can return less than asked, so a buffer shorter than offset is reported as truncated
      // instead of being read from the wrong place.
      if (in.skip(offset) < offset) {
        throw new RecordException(this.resources.getString(strings[28]), className, methodName, (byte)80);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      long l = in.readLong();
      if (l != 0L) {
        throw new RecordException(strings[15], className, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      this.version2 = in.readShort();
      if (this.version2 != 129) {
        throw new RecordException(this.resources.getFormattedString(strings[20], new Object[] { strings[27], strings[29] + this.version2 }), className, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      this.dataLength = in.readShort();
      // The length is unsigned, so a stored 0x8000 gives a 32768-byte buffer, and 0 leaves data
      // null.
      if ((this.dataLength & 0xFFFF) > 0)
      {
        this.data = new byte[this.dataLength & 0xFFFF];
        // A short read here means the input ended inside the data.
        if (in.read(this.data, 0, this.data.length) < this.data.length) {
          throw new RecordException(this.resources.getString(strings[32]), className, methodName, (byte)80);
        }
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      byte b1 = in.readByte();
      if (b1 != 0) {
        throw new RecordException(this.resources.getFormattedString(strings[32], new Object[] { strings[27], strings[10] }), className, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      short s = in.readShort();
      if (s != 0) {
        throw new RecordException(this.resources.getFormattedString(strings[32], new Object[] { strings[27], strings[31] }), className, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      this.count = (in.readByte() & 0xFF);
      this.debug.trace(strings[19], className, strings[12], strings[33] + this.count);
      if (this.count != 2) {
        throw new RecordException(this.resources.getString(strings[8]), className, methodName, (byte)83);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    try
    {
      // Each item takes 12 bytes, so a count of 2 needs at least 24 bytes left.
      if (in.available() < this.count * 12) {
        throw new RecordException(this.resources.getString(strings[26]), className, methodName, (byte)80);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    // Items start 16 bytes plus the data length past offset: 8 + 2 + 2 fixed bytes, then the data,
    // then 1 + 2 + 1 bytes of reserved fields and count; with 32 data bytes this is offset + 48.
    Vector[] vectors = KeyRecord3.parseRecords(bytes, offset + 16L + (this.dataLength & 0xFFFF), this.count);
    try
    {
      this.entries = vectors[0];
      this.attributes = vectors[1];
      // Both lists must come back non-null, otherwise the record is refused.
      if ((this.entries == null) || (this.attributes == null)) {
        throw new RecordException(this.resources.getFormattedString(strings[4], new Object[] { strings[27], strings[6] }), className, methodName, (byte)126);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
  }
  
  public void addEntry(ConfigEntry entry)
  {
    if (this.entries == null) {
      this.entries = new Vector();
    }
    this.entries.add(entry);
  }
  
  /**
   * Returns null when nothing was parsed or added; otherwise returns a new array ordered by
   * KeyRecord3.sort rather than by insertion.
   */
  public ConfigEntry[] getEntries()
  {
    if (this.entries == null) {
      return null;
    }
    Object[] items = this.entries.toArray();
    ConfigEntry[] result = new ConfigEntry[items.length];
    for (int j = 0; j < items.length; j++) {
      result[j] = ((ConfigEntry)items[j]);
    }
    KeyRecord3.sort(result);
    return result;
  }
  
  public void addAttribute(AlgorithmAttribute attribute)
  {
    if (this.attributes == null) {
      this.attributes = new Vector();
    }
    this.attributes.add(attribute);
  }
  
  /**
   * Behaves like getEntries but for attributes: null when empty, otherwise a sorted array.
   */
  public AlgorithmAttribute[] getAttributes()
  {
    if (this.attributes == null) {
      return null;
    }
    Object[] items = this.attributes.toArray();
    AlgorithmAttribute[] result = new AlgorithmAttribute[items.length];
    for (int j = 0; j < items.length; j++) {
      result[j] = ((AlgorithmAttribute)items[j]);
    }
    KeyRecord3.sort(result);
    return result;
  }
  
  public short getVersion2()
  {
    return this.version2;
  }
  
  /**
   * Sets version2, the field parse requires to be 129 and encode writes; the base version is not
   * touched.
   */
  public void setVersion(short value)
  {
    this.version2 = value;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  /**
   * Capped at 65535 so the length fits the unsigned two-byte field; a null array fails on its
   * length, and that exception is rethrown.
   */
  public void setData(byte[] bytes)
    throws Exception
  {
    try
    {
      if (bytes.length > 65535) {
        throw new RecordException(strings[22] + bytes.length, className, strings[3], (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    this.data = bytes;
    // 65535 casts to -1 here, and every reader masks it back to 65535.
    this.dataLength = ((short)bytes.length);
  }
  
  @Override
  public byte[] encode()
    throws Exception
  {
    this.debug.entry(strings[24], className, strings[13]);
    Vector[] vectors = { this.entries, this.attributes };
    byte[] records = KeyRecord3.serializeVectors(vectors);
    // KeyRecord3 must return at least one whole 12-byte item; an empty or ragged result is
    // refused.
    if ((records == null) || (records.length < 1) || (records.length % 12 != 0)) {
      throw new RecordException(strings[7], className, strings[9], (byte)126);
    }
    int recordCount = records.length / 12;
    // For example, 16 data bytes and two items give 16 + 16 + 3 + 1 + 24 = 60; this is set before
    // the base header is encoded.
    this.length = ((short)(16 + this.dataLength + 3 + 1 + records.length));
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteStream);
    byte[] header = super.encode();
    try
    {
      out.write(header);
      out.writeLong(0L);
      out.writeShort(this.version2);
      out.writeShort(this.dataLength);
      // The fixed fields are already buffered at this point, but the exception stops encode before
      // anything is returned, so a record without data never encodes.
      if (this.data == null) {
        throw new RecordException(strings[14], className, strings[9], (byte)127);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    out.write(this.data);
    // The reserved byte and short, then the count byte, follow the same order parse checks.
    out.writeByte(0);
    out.writeShort(0);
    // Only the low eight bits are written, and parse accepts a count of 2 only.
    out.writeByte(recordCount & 0xFF);
    out.write(records);
    byte[] result = byteStream.toByteArray();
    try
    {
      if (this.debug.isOn(strings[19])) {
        this.debug.trace(strings[19], className, strings[9], result);
      }
    }
    catch (Exception e)
    {
      throw passThrough(e);
    }
    this.debug.exit(strings[19], className, strings[9]);
    return result;
  }
  
  /**
   * Adds one entry of length 16 and one attribute so that encode's item check has input; data
   * stays null, so setData must be called before encode.
   */
  public static KeyRecord createDefault()
    throws Exception
  {
    KeyRecord record = new KeyRecord();
    ConfigEntry entry = new ConfigEntry();
    AlgorithmAttribute attribute = new AlgorithmAttribute();
    entry.setType(-2147418100);
    entry.setLength((short)16);
    attribute.setType(-2147287026);
    record.addEntry(entry);
    record.addAttribute(attribute);
    return record;
  }
  
  @Override
  public void startDump()
  {
    ProtocolRecord.printCentered(strings[30]);
  }
  
  @Override
  public void dump()
  {
    super.dump();
    ProtocolRecord.printShort(12, strings[25], this.version2);
    ProtocolRecord.printShort(14, strings[1], this.dataLength);
    ProtocolRecord.printOptionalBytes(16, strings[34], this.data);
    // Offsets are counted from the record start: the reserved byte sits at 16 plus the data length
    // and the count at 19 plus it; reserved values are printed as 0, not read back.
    ProtocolRecord.printByte(16 + (this.dataLength & 0xFFFF), strings[11], (byte)0);
    int j = 16 + (this.dataLength & 0xFFFF) + 2;
    ProtocolRecord.printByte(j, strings[17], (byte)0);
    j++;
    ProtocolRecord.printByte(j, strings[2], (byte)this.count);
  }
  
  @Override
  public byte getTag()
  {
    return -126;
  }
  
  /**
   * Compares version2 only; a null argument throws NullPointerException.
   */
  public boolean hasSameVersion(KeyRecord other)
  {
    if (this.version2 != other.getVersion2()) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns its argument unchanged, so every catch in this class rethrows the original exception.
   */
  private static Exception passThrough(Exception e)
  {
    return e;
  }
}
