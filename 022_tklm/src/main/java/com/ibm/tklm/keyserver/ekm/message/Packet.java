/*
 * Packet reads and writes one framed message made of a KeyHeader prefix, an EkmHeader attributes
 * block and a chain of typed sections. The sections are a TimingRecord, an EkmMessage2, an
 * optional EkmIndexRecord, a KeyWrapBlock and a ChallengeBlock. Each section's type byte names the
 * type of the next section, and the attributes' format type names the first one. Parsing walks
 * that chain from the attributes until it reaches type 0. toBytes requires the sections to be set,
 * rewrites every link in a fixed order, and then writes the prefix, attributes and sections with
 * the payload length recomputed.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class Packet
  extends KeyHeader
{
  private static final String className = Packet.class.getName();
  private static final short PACKET_LENGTH = 258;
  private static final int FILLER = 0;
  /**
   * Section fields start null and are filled by parsing or by the setters. toBytes throws if
   * header, payload, index or tail is missing, while footer may stay null.
   */
  private TimingRecord header;
  private EkmMessage2 payload;
  private EkmIndexRecord footer;
  private KeyWrapBlock index;
  private ChallengeBlock tail;
  private KMSDebug debug = KMSDebug.getInstance();
  private static final String[] strings;
  
  // Decodes the message and trace strings from two encoded blocks, each with its own key
  static
  {
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 23;
    int position = -1;
    int key = 95;
    boolean lastBlock = false;
    while (true)
    {
      position++;
      // position was advanced past the length character, or from -1 to 0, so this reads exactly
      // chunkLength characters.
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do
      {
        int mask;
        // The mask cycles with the character index modulo 7 and is combined with the current
        // block's key before each XOR.
        switch (i % 7)
        {
        case 0: 
          mask = 90;
          break;
        case 1: 
          mask = 91;
          break;
        case 2: 
          mask = 94;
          break;
        case 3: 
          mask = 112;
          break;
        case 4: 
          mask = 93;
          break;
        case 5: 
          mask = 113;
          break;
        default: 
          mask = 9;
        }
        chars[i] = (char)(chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        // The character after a chunk holds the length of the next chunk. The loop's position++
        // then steps over it.
        chunkLength = data.charAt(position);
      }
      else if (lastBlock)
      {
        break;
      }
      else
      {
        // When the first block is used up, the second block is loaded with its own key and chunk
        // length. The lastBlock flag ends the loop once the second block is exhausted too.
        lastBlock = true;
        data = "";
        dataLength = "".length();
        chunkLength = 10;
        position = -1;
        key = 96;
      }
    }
    strings = decoded;
  }
  
  public Packet()
    throws Exception
  {
    this.debug.entry(strings[7], className, className);
    
    // These flag and length values are exactly what the parsing constructor checks for, so built
    // packets pass its validation.
    this.flags = 65;
    this.length = 258;
    
    this.attributes = new EkmHeader();
    this.attributes.setAttributes(0);
    this.attributes.setSealedFlag((byte)1);
    this.attributes.setMetadataLength(0);
    this.attributes.setCompressedFlag((byte)0);
    // Sets the attributes' format type, which is the first section's type, to the TimingRecord
    // code. It must run after attributes is assigned.
    writeByte((byte)-125);
    this.debug.exit(strings[7], className, className);
  }
  
  public Packet(boolean hashValidation)
    throws Exception
  {
    // Same defaults as the no-argument constructor, but the hash validation choice is passed to
    // KeyHeader.
    super(hashValidation);
    this.debug.entry(strings[7], className, className);
    
    this.flags = 65;
    this.length = 258;
    
    this.attributes = new EkmHeader();
    this.attributes.setAttributes(0);
    this.attributes.setSealedFlag((byte)1);
    this.attributes.setMetadataLength(0);
    this.attributes.setCompressedFlag((byte)0);
    writeByte((byte)-125);
    this.debug.exit(strings[7], className, className);
  }
  
  public Packet(byte[] buffer)
    throws Exception
  {
    // Delegates with offset 0, so all parsing and validation has finished before this entry trace
    // is written.
    this(buffer, 0L);
    this.debug.entry(strings[7], className, className);
    this.debug.exit(strings[7], className, className);
  }
  
  public Packet(byte[] buffer, long offset)
    throws Exception
  {
    super(buffer, offset);
    String eMethodName = strings[23];
    this.debug.entry(strings[15], className, className);
    // The header that KeyHeader reads must carry flags 65 and length 258. Otherwise a
    // ProtocolException with code 127 is thrown.
    if (this.flags != 65) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[24], new Object[] { strings[19], strings[32] + this.flags }), eMethodName, eMethodName, (byte)127);
    }
    if (this.length != 258) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[26], new Object[] { strings[17], strings[3] + this.length }), className, eMethodName, (byte)127);
    }
    // The attributes block starts immediately after the KeyHeader prefix. All four of its fields
    // must hold the defaults that the building constructors set.
    this.attributes = new EkmHeader(buffer, offset + 
      getHeaderLength());
    long tmpAttributes = this.attributes.getAttributes();
    if (tmpAttributes != 0L) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[26], new Object[] { strings[28], strings[20] }), className, eMethodName, (byte)127);
    }
    if (this.attributes.getSealedFlag() != 1) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[26], new Object[] { strings[17], strings[11] + 
      
        this.attributes.getSealedFlag() }), eMethodName, eMethodName, (byte)127);
    }
    if (this.attributes.getCompressedFlag() != 0) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[26], new Object[] { strings[17], strings[18] + 
      
        this.attributes.getCompressedFlag() }), className, eMethodName, (byte)127);
    }
    if (this.attributes.getMetadataLength() != 0) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[26], new Object[] { strings[17], strings[8] + 
      
        this.attributes.getMetadataLength() }), className, eMethodName, (byte)127);
    }
    // Sections begin 28 bytes after the attributes start. That is the same count toBytes adds to
    // the payload length ahead of the section bytes.
    parseSections(buffer, offset + getHeaderLength() + 28L);
    this.debug.exit(strings[7], className, className);
  }
  
  private void parseSections(byte[] buffer, long startOffset)
    throws Exception
  {
    String methodName = strings[1];
    ProtocolElement section = null;
    long currentOffset = startOffset;
    // Each parsed section's type byte selects the next case, so the sections are read in chain
    // order until one links to 0.
    for (byte blockType = this.attributes.getFormatType(); 
         blockType != 0; 
         blockType = section.getType())
    {
      long length = 0L;
      switch (blockType)
      {
      case -125: 
        // Each known section type may appear only once. A repeat throws with code 116 instead of
        // overwriting the earlier section.
        if (this.header != null) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[13], new Object[] { strings[14], strings[28] }), className, methodName, (byte)116);
        }
        this.header = new TimingRecord(buffer, currentOffset);
        length = this.header.getLength();
        section = this.header;
        break;
      case -127: 
        if (this.payload != null) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[16], new Object[] { strings[2], strings[28] }), className, methodName, (byte)116);
        }
        this.payload = new EkmMessage2(buffer, currentOffset);
        length = this.payload.getLength();
        section = this.payload;
        break;
      case -126: 
        if (this.footer != null) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[16], new Object[] { strings[30], strings[28] }), className, methodName, (byte)116);
        }
        this.footer = new EkmIndexRecord(buffer, currentOffset);
        length = this.footer.getLength();
        section = this.footer;
        break;
      case 34: 
        if (this.index != null) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[16], new Object[] { strings[4], strings[28] }), className, methodName, (byte)116);
        }
        this.index = new KeyWrapBlock(buffer, currentOffset);
        length = this.index.getLength();
        section = this.index;
        break;
      case 40: 
        if (this.tail != null) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[16], new Object[] { strings[25], strings[28] }), className, methodName, (byte)116);
        }
        this.tail = new ChallengeBlock(buffer, currentOffset);
        length = this.tail.getLength();
        section = this.tail;
        break;
      default: 
        // Unknown sections are skipped unless they are marked critical
        section = new ProtocolElement(buffer, currentOffset);
        if (section.critical == 1) {
          throw new ProtocolException(EkmDataRecord.getFormattedString(strings[31], new Object[] { strings[28], strings[27] }), className, methodName, (byte)116);
        }
        length = section.getLength();
      }
      // The mask keeps only the low 32 bits as an unsigned offset. For example, a length of -1
      // advances by 4294967295 rather than moving backwards.
      currentOffset += length & 0xFFFFFFFFL;
    }
  }
  
  @Override
  public byte[] toBytes()
    throws Exception
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(os);
    
    String methodName = strings[12];
    if (this.header == null) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[9], new Object[] { strings[10], strings[29] }), className, methodName, (byte)127);
    }
    // The links are rewritten here regardless of what setters or parsing left in them. Without a
    // footer the chain is -125, -127, 34, 40, 0. With a footer it is -125, -127, -126, 34, 40, 0,
    // which matches the parse cases.
    this.attributes.setFormatType((byte)-125);
    this.header.setType((byte)-127);
    dos.write(this.header.encode());
    if (this.payload == null) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[31], new Object[] { strings[21], strings[6] }), className, methodName, (byte)127);
    }
    // The payload links to the footer only when one is present. Otherwise it skips straight to the
    // KeyWrapBlock type.
    if (this.footer != null) {
      this.payload.setType((byte)-126);
    } else {
      this.payload.setType((byte)34);
    }
    dos.write(this.payload.encode());
    if (this.footer != null)
    {
      this.footer.setType((byte)34);
      dos.write(this.footer.encode());
    }
    if (this.index == null) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[31], new Object[] { strings[21], strings[0] }), className, methodName, (byte)116);
    }
    this.index.setType((byte)40);
    dos.write(this.index.encode());
    if (this.tail == null) {
      throw new ProtocolException(EkmDataRecord.getFormattedString(strings[31], new Object[] { strings[21], strings[22] }), className, methodName, (byte)127);
    }
    // Type 0 marks the ChallengeBlock as the last section, which ends the parse loop.
    this.tail.setType((byte)0);
    dos.write(this.tail.encode());
    
    byte[] buffer = os.toByteArray();
    // The payload length is set before super.toBytes and attributes.toBytes run, so both
    // serialized headers reflect the final section size.
    this.attributes.setPayloadLength(28 + buffer.length);
    byte[] hBuffer = super.toBytes();
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(o);
    d.write(hBuffer);
    d.write(this.attributes.toBytes());
    d.write(buffer);
    return o.toByteArray();
  }
  
  public TimingRecord getHeader()
  {
    return this.header;
  }
  
  public void setHeader(TimingRecord newHeader)
  {
    this.header = newHeader;
  }
  
  public EkmMessage2 getPayload()
  {
    return this.payload;
  }
  
  public void setPayload(EkmMessage2 newPayload)
  {
    this.payload = newPayload;
  }
  
  public EkmIndexRecord getFooter()
  {
    return this.footer;
  }
  
  public void setFooter(EkmIndexRecord newFooter)
  {
    this.footer = newFooter;
  }
  
  public KeyWrapBlock getIndex()
  {
    return this.index;
  }
  
  public void setIndex(KeyWrapBlock newIndex)
  {
    this.index = newIndex;
  }
  
  public ChallengeBlock getTail()
  {
    return this.tail;
  }
  
  public void setTail(ChallengeBlock newTail)
  {
    this.tail = newTail;
  }
  
  /**
   * Only records the given byte as the attributes' format type. Nothing is written to any stream.
   */
  public void writeByte(byte flag)
  {
    this.attributes.setFormatType(flag);
  }
  
  /**
   * Stores n as the attributes' key count.
   */
  public void writeInt(int n)
    throws Exception
  {
    this.attributes.setKeyCount(n);
  }
  
  public void reset()
  {
    String mName = strings[5];
    // Only prints a title through printTitle. No section fields are cleared.
    printTitle(mName);
  }
  
  @Override
  public void dump()
  {
    super.dump();
  }
}
