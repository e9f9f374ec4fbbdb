/*
 * Base for records that carry a DataBlock header and a PropertyResource used to format messages,
 * with subclasses supplying encode. The data size it reports is the header's total length, or zero
 * when no header is set. validate first calls reset and then has the header write its fields, so a
 * subclass that overrides reset changes what validate prints.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.common.nls.PropertyResource;

public abstract class BaseRecord extends ProtocolRecord {
  
  private static final String[] messages;
  
  private static final int ZERO = 0;
  
  /**
   * Type tags shared with subclasses; nothing in this class reads them.
   */
  protected static final byte TYPE_KEY  = 0;
  protected static final byte TYPE_CERT = 1;

  protected DataBlock        header;
  protected PropertyResource resource;
  
  public BaseRecord () {
    super ();
    resource = new PropertyResource (messages [1]);
  }
  
  public BaseRecord (byte[] data) throws Exception {
    this (data, ZERO);
  }
  
  /**
   * The no-argument constructor and this one both build the resource from entries of the static
   * string table, which the static initializer fills once at class load, before any constructor
   * runs.
   */
  public BaseRecord (byte[] data, long offset) throws Exception {
    resource = new PropertyResource (messages [2]);
  }
  
  @Override
  public abstract byte[] encode () throws Exception;
  
  @Override
  public int getHeaderSize () {
    // A zero header size means subclasses read their header DataBlock starting right at the offset
    // they are given.
    return 0;
  }
  
  @Override
  public int getDataSize () {
    return (header == null) ? ZERO : header.getTotalLength ();
  }
  
  public DataBlock getHeader () {
    return header;
  }

  public void reset () {
    printCentered (messages [0]);
  }
  
  @Override
  public void validate () {
    reset ();
    if (header != null) {
      header.writeFields ();
    }
  }
  
  // Decode the string table: each segment is preceded by its length character.
  static {
    String[] temp = new String[3];
    int anchor = 0;
    String token = "";
    int tokenLength = token.length ();
    char max = 19;
    int base = -1;
    while (true) {
      base++;
      char[] data = token.substring (base, base + max).toCharArray ();
      int ii = 0;
      do {
        int mask;
        switch (ii % 7) {
          case 0: mask = 97; break;
          case 1: mask = 81; break;
          case 2: mask = 126; break;
          case 3: mask = 95; break;
          case 4: mask = 79; break;
          case 5: mask = 107; break;
          default: mask = 37;
        }
        data [ii] = (char) (data [ii] ^ (2 ^ mask));
        ii++;
      } while (ii < data.length);
      temp [anchor++] = new String (data).intern ();
      if ((base += max) >= tokenLength) break;
      max = token.charAt (base);
    }
    messages = temp;
  }
  
}
