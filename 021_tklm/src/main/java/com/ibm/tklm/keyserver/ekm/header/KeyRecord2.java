/*
 * Models a key record made of an EkmHeader base, an EkmHeader2 sub-header held in payload, and a
 * chain of typed sections. The parsing constructor checks fixed header values, then readSections
 * walks the chain: the sub-header's type byte names the first section, and each section's own type
 * field names the next, until type 0. toBytes rebuilds the chain in a fixed order
 * (ProtocolSettings, ExtensionRecord2, an optional KeyTable, KeyAttributeMessage,
 * SecretKeyDataMessage), rewriting every link before writing. The no-argument and boolean
 * constructors preset exactly the values the parser checks, so once the sections are set, their
 * output can be read back.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class KeyRecord2 extends EkmHeader {
  /**
   * The five section slots. readSections fills each at most once, and toBytes needs all but
   * trailer to be set.
   */
  private ProtocolSettings header;
  private ExtensionRecord2 body;
  private KeyTable trailer;
  private KeyAttributeMessage index;
  private SecretKeyDataMessage footer;
  private static final short marker = 0x0102;
  private static final int reserved2 = 0;
  private static final String className;
  private KMSDebug debug = KMSDebug.getInstance();
  private static final String[] strings;

  // Decodes the message keys: the first block uses key 55, the second block key 13.
  static {
    final String[] decoded = new String[33];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char partLength = '\u0015';
    int position = -1;
    int key = 55;
    boolean lastBlock = false;
    while (true) {
      final char[] chars = encoded.substring(++position, position + partLength).toCharArray();
      int pos = 0;
      do {
        final int mask;
        switch (pos % 7) {
          case 0: {
            mask = 46;
            break;
          }
          case 1: {
            mask = 83;
            break;
          }
          case 2: {
            mask = 6;
            break;
          }
          case 3: {
            mask = 53;
            break;
          }
          case 4: {
            mask = 71;
            break;
          }
          case 5: {
            mask = 121;
            break;
          }
          default: {
            mask = 6;
            break;
          }
        }
        // Each character is XORed with the block key combined with a mask that repeats every seven
        // positions.
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += partLength) < encodedLength) {
        partLength = encoded.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0019';
      position = -1;
      key = 13;
      lastBlock = true;
    }
    strings = decoded;
    className = KeyRecord2.class.getName();
  }
  
  // Constructor

  public KeyRecord2() throws Exception {
    debug.entry(strings[13], className, KeyRecord2.className);
    // These are the values the parsing constructor requires: version 65, length 258, extent 0,
    // compressed 1, offset 0 and encrypted 0.
    this.version = 65;
    this.length = 258;
    this.payload = new EkmHeader2();
    this.payload.setExtent(0);
    this.payload.setCompressed((byte) 1);
    this.payload.setOffset(0);
    this.payload.setEncrypted((byte) 0);
    // Sets the sub-header type to 0x83, which is -125 as a signed byte: the ProtocolSettings case
    // in readSections, and the same value toBytes writes.
    this.putByte((byte)(0xFFFFFF83));
    this.debug.exit(strings[13], className, KeyRecord2.className);
  }
  
  // Constructor

  public KeyRecord2(boolean init) throws Exception {
    // Uses the same defaults as the no-argument constructor; only the base-class constructor
    // differs, since it receives init.
    super(init);
    debug.entry(strings[13], className, KeyRecord2.className);
    this.version = 65;
    this.length = 258;
    this.payload = new EkmHeader2();
    this.payload.setExtent(0);
    this.payload.setCompressed((byte) 1);
    this.payload.setOffset(0);
    this.payload.setEncrypted((byte) 0);
    this.putByte((byte)(0xFFFFFF83));
    debug.exit(strings[13], className, KeyRecord2.className);
  }
  
  // Constructor

  public KeyRecord2(final byte[] bytes) throws Exception {
    // Parses from the start of the array. The debug entry and exit are logged only after parsing
    // finishes, because this(...) must be the first statement.
    this(bytes, 0L);
    this.debug.entry(strings[13], KeyRecord2.className, KeyRecord2.className);
    this.debug.exit(strings[13], KeyRecord2.className, KeyRecord2.className);
  }
  
  // Constructor

  public KeyRecord2(final byte[] bytes, final long offset) throws Exception {
    // The checks below read version and length, which the base constructor has already filled from
    // the bytes.
    super(bytes, offset);
    final String string = KeyRecord2.strings[29];
    // Each try block throws an EkmException with code 127 on a mismatch. The catch returns it
    // unchanged through passThrough, so the first failing check ends construction.
    try {
      this.debug.entry(KeyRecord2.strings[24], KeyRecord2.className, KeyRecord2.className);
      if (this.version != 65) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[25], new Object[] { KeyRecord2.strings[26], KeyRecord2.strings[10] + this.version }), string, string, (byte)127);
      }
    }
    catch (final Exception ex) {
      throw passThrough(ex);
    }
    try {
      if (this.length != 258) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[11], new Object[] { KeyRecord2.strings[5], KeyRecord2.strings[3] + this.length }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex2) {
      throw passThrough(ex2);
    }
    // The sub-header starts right after the base header, at offset plus getSize().
    this.payload = new EkmHeader2(bytes, offset + this.getSize());
    final long extent = this.payload.getExtent();
    try {
      if (extent != 0L) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[11], new Object[] { KeyRecord2.strings[29], KeyRecord2.strings[6] }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex3) {
      throw passThrough(ex3);
    }
    try {
      if (this.payload.getCompressed() != 1) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[11], new Object[] { KeyRecord2.strings[5], KeyRecord2.strings[32] + this.payload.getCompressed() }), string, string, (byte)127);
      }
    }
    catch (final Exception ex4) {
      throw passThrough(ex4);
    }
    try {
      if (this.payload.getEncrypted() != 0) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[11], new Object[] { KeyRecord2.strings[5], KeyRecord2.strings[20] + this.payload.getEncrypted() }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex5) {
      throw passThrough(ex5);
    }
    try {
      if (this.payload.getOffset() != 0) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[11], new Object[] { KeyRecord2.strings[5], KeyRecord2.strings[30] + this.payload.getOffset() }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex6) {
      throw passThrough(ex6);
    }
    // Sections begin 28 bytes past the sub-header's start. toBytes counts the same 28 bytes ahead
    // of the section bytes in the total length.
    this.readSections(bytes, offset + this.getSize() + 28L);
    this.debug.exit(KeyRecord2.strings[13], KeyRecord2.className, KeyRecord2.className);
  }

  /**
   * Creates one object per section and follows the type links until a zero type. For example,
   * sub-header type -125 reads ProtocolSettings, whose next type -127 reads ExtensionRecord2, then
   * 34 reads KeyAttributeMessage, then 40 reads SecretKeyDataMessage, whose 0 stops the loop.
   */
  private void readSections(final byte[] array, long offset) throws Exception {
    final String string = KeyRecord2.strings[14];
    byte type = this.payload.getType();
    while (true) {
      final MessageHeader2 section;
      // Type 0 ends the chain. If the sub-header's type is already 0, no section is read and every
      // slot stays null.
      if (type == 0) {
        return;
      }
      switch (type) {
        case 40: {
          try {
            // A second section of an already-filled type is rejected with code 116 instead of
            // replacing the first.
            if (this.footer != null) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[18], new Object[] { KeyRecord2.strings[7], KeyRecord2.strings[29] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex) {
            throw passThrough(ex);
          }
          this.footer = new SecretKeyDataMessage(array, offset);
          section = this.footer;
          break;
        }
        case -125: {
          try {
            if (this.header != null) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[28], new Object[] { KeyRecord2.strings[0], KeyRecord2.strings[22] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex7) {
            throw passThrough(ex7);
          }
          this.header = new ProtocolSettings(array, offset);
          section = this.header;
          break;
        }
        case -126: {
          try {
            if (this.trailer != null) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[18], new Object[] { KeyRecord2.strings[16], KeyRecord2.strings[29] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex16) {
            throw passThrough(ex16);
          }
          this.trailer = new KeyTable(array, offset);
          section = this.trailer;
          break;
        }
        case -127: {
          try {
            if (this.body != null) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[18], new Object[] { KeyRecord2.strings[17], KeyRecord2.strings[29] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex17) {
            throw passThrough(ex17);
          }
          this.body = new ExtensionRecord2(array, offset);
          section = this.body;
          break;
        }
        case 34: {
          try {
            if (this.index != null) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[18], new Object[] { KeyRecord2.strings[1], KeyRecord2.strings[29] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex18) {
            throw passThrough(ex18);
          }
          this.index = new KeyAttributeMessage(array, offset);
          section = this.index;
          break;
        }
        default: {
          // An unknown type is parsed only as a generic header so that its length and next type
          // can be followed. A non-critical section is skipped; a critical flag of 1 aborts with
          // code 116.
          final MessageHeader2 messageHeader2 = new MessageHeader2(array, offset);
          try {
            if (messageHeader2.critical == 1) {
              throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[19], new Object[] { KeyRecord2.strings[29], KeyRecord2.strings[23] }), KeyRecord2.className, string, (byte)116);
            }
          }
          catch (final Exception ex3) {
            throw passThrough(ex3);
          }
          section = messageHeader2;
          break;
        }
      }
      type = section.getSectionType();
      // Masking keeps the low 32 bits as an unsigned count, so a length with the top bit set moves
      // the offset forward instead of going negative.
      offset += section.getLength() & 0xffffffffL;
    }
  }

  /**
   * Writes the sections into their own buffer first, because the sub-header's total length depends
   * on their size. The output is the base header bytes, then the sub-header, then the sections.
   * header, body, index and footer must be set or an EkmException is thrown. The held section
   * objects have their type fields overwritten to link them in order.
   */
  @Override
  public byte[] toBytes() throws Exception {
    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    final String string = KeyRecord2.strings[27];
    try {
      if (this.header == null) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[8], new Object[] { KeyRecord2.strings[15], KeyRecord2.strings[31] }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex) {
      throw passThrough(ex);
    }
    try {
      // Start of the chain: the sub-header names ProtocolSettings (-125), and ProtocolSettings
      // names ExtensionRecord2 (-127) as next.
      this.payload.setType((byte)(0xFFFFFF83));
      this.header.setSectionType((byte)(0xFFFFFF81));
      dataOutputStream.write(this.header.toBytes());
      if (this.body == null) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[8], new Object[] { KeyRecord2.strings[9], KeyRecord2.strings[2] }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex2) {
      throw passThrough(ex2);
    }
    try {
      // With a KeyTable present, the body links to it (-126) and the table links to
      // KeyAttributeMessage (34). Without one, the body links straight to 34.
      if (this.trailer != null) {
        this.body.setSectionType((byte)(0xFFFFFF82));
      }
      else {
        this.body.setSectionType((byte)34);
      }
    }
    catch (final Exception ex3) {
      throw passThrough(ex3);
    }
    try {
      dataOutputStream.write(this.body.toBytes());
      if (this.trailer != null) {
        this.trailer.setSectionType((byte)34);
        dataOutputStream.write(this.trailer.toBytes());
      }
    }
    catch (final Exception ex4) {
      throw passThrough(ex4);
    }
    try {
      if (this.index == null) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[8], new Object[] { KeyRecord2.strings[9], KeyRecord2.strings[12] }), KeyRecord2.className, string, (byte)116);
      }
    }
    catch (final Exception ex5) {
      throw passThrough(ex5);
    }
    try {
      // KeyAttributeMessage links to SecretKeyDataMessage (40), which ends the chain with type 0.
      this.index.setSectionType((byte)40);
      dataOutputStream.write(this.index.toBytes());
      if (this.footer == null) {
        throw new EkmException(MessageParser.getFormattedString(KeyRecord2.strings[8], new Object[] { KeyRecord2.strings[9], KeyRecord2.strings[21] }), KeyRecord2.className, string, (byte)127);
      }
    }
    catch (final Exception ex6) {
      throw passThrough(ex6);
    }
    this.footer.setSectionType((byte)0);
    dataOutputStream.write(this.footer.toBytes());
    final byte[] byteArray = byteArrayOutputStream.toByteArray();
    // The total length counts 28 bytes ahead of the sections plus the section bytes, so 100
    // section bytes give 128. It is set before payload.toBytes() below so that the written
    // sub-header carries it.
    this.payload.setTotalLength(24 + 4 + byteArray.length);
    final byte[] bytes = super.toBytes();
    final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
    final DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream2);
    dataOutputStream2.write(bytes);
    dataOutputStream2.write(this.payload.toBytes());
    dataOutputStream2.write(byteArray);
    return byteArrayOutputStream2.toByteArray();
  }

  public ProtocolSettings getHeader() {
    return this.header;
  }

  public void setHeader(final ProtocolSettings header) {
    this.header = header;
  }

  public ExtensionRecord2 getBody() {
    return this.body;
  }

  public void setBody(final ExtensionRecord2 body) {
    this.body = body;
  }

  public KeyTable getTrailer() {
    return this.trailer;
  }

  public void setTrailer(final KeyTable trailer) {
    this.trailer = trailer;
  }

  public KeyAttributeMessage getIndex() {
    return this.index;
  }

  public void setIndex(final KeyAttributeMessage index) {
    this.index = index;
  }

  public SecretKeyDataMessage getFooter() {
    return this.footer;
  }

  public void setFooter(final SecretKeyDataMessage footer) {
    this.footer = footer;
  }

  /**
   * Sets the sub-header's type byte, which readSections and toBytes treat as the type of the first
   * section.
   */
  public void putByte(final byte type) {
    this.payload.setType(type);
  }

  /**
   * Stores n as the sub-header's count; nothing in this class reads it back.
   */
  public void putInt(final int n) throws Exception {
    this.payload.setCount(n);
  }

  public void init() {
    this.printTitle(KeyRecord2.strings[4]);
  }

  @Override
  public void reset() {
    super.reset();
  }

  /**
   * Returns the same exception, so each catch block rethrows it unchanged.
   */
  private static Exception passThrough(final Exception ex) {
    return ex;
  }
}
