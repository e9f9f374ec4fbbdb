package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ChallengeBlock extends ProtocolElement
{
  private static final String CLASS_NAME = ChallengeBlock.class.getName();
  public static final int MIN_LENGTH = 16;
  public static final int MAX_LENGTH = 256;
  private static final int VERSION = 1;
  private byte[] data;

  public ChallengeBlock()
    throws Exception
  {
    this.flags = 1;
  }

  public ChallengeBlock(byte[] messageBytes)
    throws Exception
  {
    super(messageBytes);
    parse6(messageBytes, 4L);
  }

  public ChallengeBlock(byte[] messageBytes, long offset)
    throws Exception
  {
    super(messageBytes, offset);
    this.debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[3], String.valueOf(offset));
    parse6(messageBytes, 4L + offset);
  }
  private void parse6(byte[] messageBytes, long offset) throws Exception {
    String methodName = STRINGS[8];
    try
    {
      this.debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[17], String.valueOf(offset));

      if (this.flags != 1) {
        throw new ProtocolException(SecureMessage.getFormattedString(STRINGS[0], new Object[] { STRINGS[6], STRINGS[9] + this.flags }), CLASS_NAME, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    try {
      if (this.length - 4 < 16) {
        throw new ProtocolException(SecureMessage.getFormattedString(STRINGS[0], new Object[] { STRINGS[6], STRINGS[4] + (this.length - 4) }), CLASS_NAME, methodName, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    try {
      if (this.length - 4 > 256) {
        throw new ProtocolException(SecureMessage.getFormattedString(STRINGS[0], new Object[] { STRINGS[6], STRINGS[18] + (this.length - 4) }), CLASS_NAME, methodName, (byte)127);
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
      if (dis.skip(offset) != offset)
        throw new ProtocolException(SecureMessage.getString(STRINGS[16]), CLASS_NAME, methodName, (byte)80);
    }
    catch (Exception e)
    {
      throw e;
    }
    try
    {
      this.data = new byte[this.length - 4];
      if (dis.read(this.data, 0, this.data.length) < this.data.length)
        throw new ProtocolException(SecureMessage.getString(STRINGS[15]), CLASS_NAME, methodName, (byte)80);
    }
    catch (Exception e) {
      throw e;
    }
  }
  public void setData(byte[] dataIn) throws Exception {
    try {
      if ((dataIn.length < 16) || (dataIn.length > 256)) {
        throw new ProtocolException(SecureMessage.getFormattedString(STRINGS[12], new Object[] { STRINGS[5], STRINGS[13] + dataIn.length }), CLASS_NAME, STRINGS[7], (byte)127);
      }
    }
    catch (Exception e) {
      throw e;
    }
    this.data = dataIn;
  }

  public byte[] getData() {
    return this.data;
  }
  @Override
  public byte[] encode()
    throws Exception
  {
    this.debugLog.entry(STRINGS[19], CLASS_NAME, STRINGS[10]);
    this.length = (short)(4 + this.data.length);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    byte[] messageBytes = super.encode();
    try
    {
      dos.write(messageBytes);
      if (this.data == null) {
        throw new ProtocolException(STRINGS[14], CLASS_NAME, STRINGS[11], (byte)127);
      }
    }
    catch (Exception e) {
      throw e;
    }
    baos.write(this.data);
    byte[] ret = baos.toByteArray();
    try {
      if (this.debugLog.isOn(STRINGS[2]))
        this.debugLog.trace(STRINGS[2], CLASS_NAME, STRINGS[11], ret);
    }
    catch (Exception e) {
      throw e;
    }
    this.debugLog.exit(STRINGS[2], CLASS_NAME, STRINGS[11]);
    return ret;
  }

  @Override
  public byte getChildType() {
    return 40;
  }

  @Override
  public void reset() {
    RecordWriter.printTitle(STRINGS[20]);
  }

  @Override
  public void saveState() {
    super.saveState();
    RecordWriter.printBytesSummary(4, STRINGS[1], this.data);
  }

  private static final String[] STRINGS;

  static
  {
    String[] table = new String[21];
    int count = unpackStrings("", '\n', 1, table, 0);
    unpackStrings("", '\u0005', 97, table, count);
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

  private static int mask(int index)
  {
    switch (index % 7) {
      case 0:
        return 79;
      case 1:
        return 50;
      case 2:
        return 40;
      case 3:
        return 67;
      case 4:
        return 48;
      case 5:
        return 55;
      default:
        return 25;
    }
  }
}
