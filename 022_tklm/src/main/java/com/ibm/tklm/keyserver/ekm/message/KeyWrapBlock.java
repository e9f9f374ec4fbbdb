/*
 * Reads and writes a protocol element made of the 4-byte base header, a 2-byte sub-type, a 2-byte
 * reserved word that must be zero, and a variable-length payload. The byte-array constructors let
 * the superclass read the base header, then parse5 checks flags, sub-type and reserved word and
 * copies the rest into data. For building, setType should come before setData: type 14 installs a
 * fixed-size template that setData pads shorter values up to. encode recomputes the length from
 * the payload before writing the header, sub-type, reserved word and payload.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.logic.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyWrapBlock extends ProtocolElement
{
  private static final String CLASS_NAME = KeyWrapBlock.class.getName();
  private static final byte VERSION = 1;
  /**
   * The literal 8 used for parsing and encoding is the 4 base-header bytes plus the type2 and
   * reserved shorts.
   */
  private static final byte HEADER_SIZE2 = 8;
  private static final short RESERVED = 0;
  private short type2;
  /**
   * Set only by setType(14); its length fixes the payload size for that type.
   */
  private byte[] template;
  private byte[] data;

  public KeyWrapBlock()
    throws Exception
  {
    this.flags = 1;
  }

  public KeyWrapBlock(byte[] messageBytes)
    throws Exception
  {
    super(messageBytes);
    // Offset 4 skips the base header the superclass has already consumed.
    parse5(messageBytes, 4L);
  }

  public KeyWrapBlock(byte[] messageBytes, long offset)
    throws Exception
  {
    super(messageBytes, offset);
    this.debugLog.trace(STRINGS[16], CLASS_NAME, STRINGS[1], String.valueOf(offset));
    parse5(messageBytes, 4L + offset);
  }
  private void parse5(byte[] messageBytes, long offset) throws Exception {
    String methodName = STRINGS[20];
    try
    {
      this.debugLog.trace(STRINGS[11], CLASS_NAME, STRINGS[12], String.valueOf(offset));

      // Flags must be 1, the same value the no-argument constructor sets.
      if (this.flags != 1) {
        throw new ProtocolException(STRINGS[9], CLASS_NAME, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
    DataInputStream dis = new DataInputStream(bais);
    try
    {
      // A short skip means the array ends before the block starts.
      if (dis.skip(offset) != offset)
        throw new ProtocolException(STRINGS[2], CLASS_NAME, methodName, (byte)80);
    }
    catch (Exception e)
    {
      throw e;
    }
    try
    {
      this.type2 = dis.readShort();
      this.debugLog.trace(STRINGS[11], CLASS_NAME, STRINGS[23], String.valueOf(this.type2));
      RecordWriter.traceIntBytes(STRINGS[6], this.type2);
      // Parsing accepts only type 21, so a parsed block never has a template and never takes the
      // padding path in setData.
      if (this.type2 != 21)
        throw new ProtocolException(STRINGS[22] + this.type2, CLASS_NAME, methodName, (byte)127);
    }
    catch (Exception e)
    {
      throw e;
    }
    try
    {
      if (dis.readShort() != 0)
        throw new ProtocolException(STRINGS[15], CLASS_NAME, methodName, (byte)127);
    }
    catch (Exception e) {
      throw e;
    }
    // The payload is whatever the declared length leaves after the 8 header bytes; for example,
    // length 40 gives 32 payload bytes, while length 8 or less is rejected.
    int dataLength = this.length - 8;
    try {
      if (dataLength < 1) throw new ProtocolException(STRINGS[17] + dataLength, CLASS_NAME, methodName, (byte)127);
    }
    catch (Exception e) {
      throw e;
    }
    try {
      this.data = new byte[dataLength];
      // A single read that returns fewer bytes than the declared payload means the message was
      // truncated.
      if (dis.read(this.data, 0, dataLength) < dataLength)
        throw new ProtocolException(STRINGS[8], CLASS_NAME, methodName, (byte)80);
    }
    catch (Exception e) {
      throw e;
    }
  }
  public short getType2() {
    return this.type2;
  }
  public void setType(short newType) throws Exception {
    try {
      this.type2 = newType;
      System.out.println(STRINGS[24] + ByteCodec.format(newType));
      // Existing data is passed through setData again so it is padded or rejected against the new
      // template.
      if (newType == 14) {
        this.template = CipherEntryGroup.KEY_TEMPLATE;
        if (this.data == null) return;
        setData(this.data); return;
      }
      if (newType == 21) {
        if (this.data == null) return;
        setData(this.data);
        return;
      }
    }
    catch (Exception e) {
      throw e;
    }
    // Any type other than 14 or 21 throws, but type2 has already taken the rejected value.
    throw new ProtocolException(STRINGS[0] + newType, CLASS_NAME, STRINGS[21], (byte)85);
  }

  public byte[] getData() {
    return this.data;
  }
  public void setData(byte[] dataIn)
    throws Exception
  {
    try
    {
      // Types other than 14 store the caller's array as given, with no length check.
      if (this.type2 == 14) {
        if (dataIn.length == this.template.length) {
          this.data = dataIn;
          return;
        }
        if (dataIn.length > this.template.length) {
          throw new ProtocolException(STRINGS[18], CLASS_NAME, STRINGS[14], (byte)85);
        }
        // Right-align the shorter value in a template-sized buffer
        this.data = new byte[this.template.length];
        // The new array starts zero-filled, so the value ends up behind leading zero bytes; a
        // 30-byte value with a 32-byte template gets offset 2 and copies 30 bytes.
        int offset = this.template.length - dataIn.length;
        int rLength = this.data.length - offset;
        System.arraycopy(dataIn, 0, this.data, offset, rLength);
        this.debugLog.trace(STRINGS[11], CLASS_NAME, STRINGS[3], String.valueOf(dataIn.length));
        return;
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    this.data = dataIn;
    this.debugLog.trace(STRINGS[11], CLASS_NAME, STRINGS[3], String.valueOf(dataIn.length));
  }
  @Override
  public byte[] encode()
    throws Exception
  {
    this.debugLog.entry(STRINGS[11], CLASS_NAME, STRINGS[19]);
    try
    {
      // encode needs data to be set first, either by setData or by parsing.
      if (this.data == null) {
        throw new ProtocolException(STRINGS[4], CLASS_NAME, STRINGS[13], (byte)127);
      }
    }
    catch (Exception e) {
      throw e;
    }
    // The length is written as a short and counts the full 8-byte header; a 32-byte payload gives
    // 40.
    this.length = (short)(this.data.length + 8);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.write(super.encode());
    dos.writeShort(this.type2);
    dos.writeShort(0);
    baos.write(this.data);
    byte[] ret = baos.toByteArray();
    try
    {
      if (this.debugLog.isOn(STRINGS[11]))
        this.debugLog.trace(STRINGS[11], CLASS_NAME, STRINGS[13], ret);
    }
    catch (Exception e)
    {
      throw e;
    }
    this.debugLog.exit(STRINGS[11], CLASS_NAME, STRINGS[13]);
    return ret;
  }

  @Override
  public byte getChildType() {
    return 34;
  }

  @Override
  public void reset() {
    RecordWriter.printTitle(STRINGS[7]);
  }

  @Override
  public void saveState() {
    super.saveState();
    RecordWriter.printShortLine(4, STRINGS[25], this.type2);
    // The reserved word is always printed as 0 because only zero is accepted or written.
    RecordWriter.printShortLine(6, STRINGS[10], (short)0);
    RecordWriter.printBytesSummary(8, STRINGS[5], this.data);
  }

  private static final String[] STRINGS;

  static
  {
    String[] table = new String[26];
    // Two packed segments fill one table; the second call starts where the first one's count
    // ended.
    int count = unpackStrings("", '$', 63, table, 0);
    unpackStrings("", '\u0011', 115, table, count);
    STRINGS = table;
  }

  // Each packed entry is XOR-masked; every entry after the first is preceded by a char holding its length.
  private static int unpackStrings(String packed, int firstLength, int seed, String[] table, int count)
  {
    int pos = 0;
    int len = firstLength;
    while (true) {
      char[] chars = packed.substring(pos, pos + len).toCharArray();
      int i = 0;
      do {
        chars[i] = (char)(chars[i] ^ (seed ^ mask(i)));
        i++;
      } while (i < chars.length);
      table[count++] = new String(chars).intern();
      pos += len;
      if (pos >= packed.length()) {
        return count;
      }
      len = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * The mask repeats every 7 characters, so character i and character i+7 get the same mask.
   */
  private static int mask(int index)
  {
    switch (index % 7) {
      case 0:
        return 110;
      case 1:
        return 123;
      case 2:
        return 114;
      case 3:
        return 92;
      case 4:
        return 27;
      case 5:
        return 101;
      default:
        return 14;
    }
  }
}
