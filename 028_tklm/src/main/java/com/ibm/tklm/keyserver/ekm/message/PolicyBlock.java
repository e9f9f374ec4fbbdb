/*
 * Models one policy record whose body holds six typed chains of sub-records: access, value,
 * attribute, certificate, link and cipher-parameter entries. A block is filled either by parsing
 * bytes through the constructors into parseBody, or by the add methods (loadDefaults feeds them
 * from Defaults). toBytes writes the header from the superclass, a four-byte body header and the
 * encoded chains in the same fixed order parseBody assigns them. Each getter returns a fresh array
 * copied from its chain and sorted by EkmRecord.sortRecords.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class PolicyBlock extends EkmRecord2
{
  protected static final byte TYPE_CODE = 1;

  protected static final short RESERVED = 0;

  private static final String CLASS_NAME;

  protected EkmRecord2[] children;

  /**
   * Size of the body header: one reserved byte, one reserved short and one unsigned count byte, 1
   * + 2 + 1 = 4.
   */
  private static final byte HEADER_SIZE = 4;

  /**
   * The six chains stay null until parsing assigns them or the matching add method first runs; the
   * getters pass that null through.
   */
  private Vector keyItems;
  private Vector valueItems;
  private Vector tagItems;
  private Vector groupItems;
  private Vector linkItems;
  private Vector ruleItems;

  /**
   * Set only by toBytes, so a fresh or parsed block holds 0 here until toBytes has run.
   */
  private int entryCount;

  private static final String[] STRINGS;

  static
  {
    String[] decoded = new String[27];
    int count = 0;
    // two encoded blobs, each a sequence of length-prefixed chunks
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u001d';
    int pos = -1;
    int key = 53;
    boolean secondBlob = false;
    while (true)
    {
      pos++;
      String chunk = blob.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 67;
            break;
          case 2:
            mask = 56;
            break;
          case 3:
            mask = 40;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 46;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < blobLength)
      {
        chunkLength = blob.charAt(pos);
        continue;
      }
      if (secondBlob) break;
      secondBlob = true;
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0012';
      pos = -1;
      key = 62;
    }
    // Trace labels, method names and message keys used throughout the class are looked up by index
    // in this array.
    STRINGS = decoded;
    CLASS_NAME = PolicyBlock.class.getName();
  }

  /**
   * Flags are set to 1 because parseBody rejects any other value.
   */
  public PolicyBlock() throws Exception
  {
    this.version = 0;
    this.flags = 1;
  }

  /**
   * Body parsing starts HEADER_SIZE bytes into the array.
   */
  public PolicyBlock(byte[] bytes) throws Exception
  {
    super(bytes);
    parseBody(bytes, HEADER_SIZE);
  }

  public PolicyBlock(byte[] bytes, long offset) throws Exception
  {
    super(bytes, offset);
    // The traced text combines the starting offset with HEADER_SIZE, the step parseBody is then
    // given.
    debug.trace(STRINGS[19], CLASS_NAME, STRINGS[22], String.valueOf(offset) + STRINGS[25] + HEADER_SIZE);
    parseBody(bytes, offset + HEADER_SIZE);
  }

  /**
   * Validates the body header at offset and loads the six chains; any mismatch throws
   * RecordException, so a block never ends up with only some chains set by this path.
   */
  private void parseBody(byte[] bytes, long offset) throws Exception
  {
    String MN = STRINGS[13];
    debug.trace(STRINGS[9], CLASS_NAME, STRINGS[7], String.valueOf(offset));

    if (this.flags != 1) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[12] + this.flags }), CLASS_NAME, MN, (byte) 127); }

    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    DataInputStream dis = new DataInputStream(bis);

    // A short skip means the array ends before offset.
    if (dis.skip(offset) != offset) { throw new RecordException(this.resources.getString(STRINGS[11]), CLASS_NAME, MN, (byte) 80); }

    if (dis.readByte() != PolicyBlock.RESERVED) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[8] }), CLASS_NAME, MN, (byte) 127); }

    if (dis.readShort() != PolicyBlock.RESERVED) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[10] }), CLASS_NAME, MN, (byte) 127); }

    int chainItemLength = 12;

    // get unsigned byte
    int chainCount = (dis.readByte() & 0xff);
    debug.trace(STRINGS[9], CLASS_NAME, STRINGS[2], STRINGS[23] + chainCount);
    // Only a count of exactly 6 is accepted, one per chain type; any other value goes to the final
    // else.
    if (chainCount == 6)
    { // 6 types supported
      // check lengths
      int expectedLength = chainCount * chainItemLength;
      if (dis.available() < expectedLength) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[15] + chainCount }), CLASS_NAME, MN, (byte) 83); }
      // Records are read from just past the 4-byte body header, and the result order maps index 0
      // to key items through index 5 to rule items, matching the order toBytes encodes.
      Vector[] chains = EkmRecord.parseRecordsStrict(bytes, offset + HEADER_SIZE, chainCount, false);
      this.keyItems   = chains[0];
      this.valueItems = chains[1];
      this.tagItems   = chains[2];
      this.groupItems = chains[3];
      this.linkItems  = chains[4];
      this.ruleItems  = chains[5];

      // every chain must be present
      if (this.keyItems == null || this.valueItems == null || this.tagItems == null || this.groupItems == null || this.linkItems == null || this.ruleItems == null) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[4] + chainCount }), CLASS_NAME, MN, (byte) 83); }
    } else { // unknown format
      throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[16] + chainCount }), CLASS_NAME, MN, (byte) 83); }
  }

  /**
   * Creates the chain on first use, so a block built by the default constructor needs no setup
   * first; the other add methods follow the same pattern.
   */
  public void addKeyItem(AccessEntry set)
  {
    if (this.keyItems == null) this.keyItems = new Vector();
    this.keyItems.add(set);
  }

  /**
   * The Vector itself is not reordered: sorting applies to the new array only, while the elements
   * are the same objects the chain holds. The other getters work the same way for their own chain
   * and type.
   */
  public AccessEntry[] getKeyItems()
  {
    if (this.keyItems == null) return null;

    Object[] temp = this.keyItems.toArray();
    AccessEntry[] elements = new AccessEntry[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (AccessEntry) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  public void addValueItem(ValueEntry set)
  {
    if (this.valueItems == null) this.valueItems = new Vector();
    this.valueItems.add(set);
  }

  public ValueEntry[] getValueItems()
  {
    if (this.valueItems == null) return null;

    Object[] temp = this.valueItems.toArray();
    ValueEntry[] elements = new ValueEntry[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (ValueEntry) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  public void addTagItem(AttributeEntry set)
  {
    if (this.tagItems == null) this.tagItems = new Vector();
    this.tagItems.add(set);
  }

  public AttributeEntry[] getTagItems()
  {
    if (this.tagItems == null) return null;

    Object[] temp = this.tagItems.toArray();
    AttributeEntry[] elements = new AttributeEntry[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (AttributeEntry) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  public void addGroupItem(CertRecord set)
  {
    if (this.groupItems == null) this.groupItems = new Vector();
    this.groupItems.add(set);
  }

  public CertRecord[] getGroupItems()
  {
    if (this.groupItems == null) return null;

    Object[] temp = this.groupItems.toArray();
    CertRecord[] elements = new CertRecord[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (CertRecord) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  public void addLinkItem(LinkEntry set)
  {
    if (this.linkItems == null) this.linkItems = new Vector();
    this.linkItems.add(set);
  }

  public LinkEntry[] getLinkItems()
  {
    if (this.linkItems == null) return null;

    Object[] temp = this.linkItems.toArray();
    LinkEntry[] elements = new LinkEntry[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (LinkEntry) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  public void addRuleItem(CipherParam set)
  {
    if (this.ruleItems == null) this.ruleItems = new Vector();
    this.ruleItems.add(set);
  }

  public CipherParam[] getRuleItems()
  {
    if (this.ruleItems == null) return null;

    Object[] temp = this.ruleItems.toArray();
    CipherParam[] elements = new CipherParam[temp.length];
    for (int i = 0; i < temp.length; i++)
    {
      elements[i] = (CipherParam) temp[i];
    }
    EkmRecord.sortRecords(elements);
    return elements;
  }

  @Override
  public byte[] toBytes() throws Exception
  {
    String MN = STRINGS[14];
    debug.entry(STRINGS[9], CLASS_NAME, STRINGS[1]);

    // Chain order here must match the indices parseBody reads back.
    byte[] body = EkmRecord.encodeRecords(new Vector[] { this.keyItems, this.valueItems, this.tagItems, this.groupItems, this.linkItems, this.ruleItems });

    int chainItemLength = 12;

    // check lengths
    if ((body == null) || (body.length < 1) || (body.length % chainItemLength != 0)) { throw new RecordException(this.resources.getFormattedString(STRINGS[21], new Object[] { STRINGS[0], STRINGS[26] }), CLASS_NAME, MN, (byte) 126); }

    // A 72-byte body gives 72 / 12 = 6, which is written as the count byte.
    this.entryCount = (body.length / chainItemLength);
    // The count is written as one byte and read back unsigned by the parser, so 255 is the largest
    // value that fits.
    if (this.entryCount > 255) { throw new RecordException(this.resources.getFormattedString(STRINGS[17], new Object[] { STRINGS[18], STRINGS[3] + this.entryCount }), CLASS_NAME, MN, (byte) 126); }
    // Body plus the 4-byte body header plus 4 more; for a 72-byte body this is 72 + 4 + 4 = 80.
    this.length = (short) (body.length + HEADER_SIZE + 4);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);

    // Called after length is assigned, so the header bytes are produced from the updated length.
    byte[] header = super.toBytes();
    dos.write(header);
    dos.writeByte(RESERVED);
    dos.writeShort(RESERVED);
    dos.writeByte((int) (this.entryCount & 0xff));
    if (body.length > 0) dos.write(body);

    byte[] tBytes = bos.toByteArray();

    // The byte dump is only built when this trace component is on.
    if (debug.isOn(STRINGS[9]))
    {
      debug.trace(STRINGS[9], CLASS_NAME, MN, tBytes);
    }

    debug.exit(STRINGS[9], CLASS_NAME, MN);
    return tBytes;
  }

  /**
   * Each chain is filled in the order of the matching Defaults array; the cross-chain order of the
   * loops does not matter because every type has its own chain, and the getters sort anyway.
   */
  public static PolicyBlock loadDefaults() throws Exception
  {
    PolicyBlock record = new PolicyBlock();

    Defaults s = Defaults.getInstance();

    // The Defaults getter is called again on each pass, both for the bound and for the element.
    for (int i = 0; i < s.getAccessEntries().length; i++)
      record.addKeyItem(s.getAccessEntries()[i]);

    for (int i = 0; i < s.getCertRecords().length; i++)
      record.addGroupItem(s.getCertRecords()[i]);

    for (int i = 0; i < s.getValueEntries().length; i++)
      record.addValueItem(s.getValueEntries()[i]);

    for (int i = 0; i < s.getAttributeEntries().length; i++)
      record.addTagItem(s.getAttributeEntries()[i]);

    for (int i = 0; i < s.getLinkEntries().length; i++)
      record.addLinkItem(s.getLinkEntries()[i]);

    for (int i = 0; i < s.getCipherParams().length; i++)
      record.addRuleItem(s.getCipherParams()[i]);

    return record;
  }

  @Override
  public void reportHeader()
  {
    BaseRecord.printTitle(STRINGS[24]);
  }

  @Override
  public void report()
  {
    super.report();
    // Prints the reserved byte at offset 4, the reserved short at offset 6 and the count byte at
    // offset 7. The reserved fields print the constant, not the parsed bytes, and the count shows
    // entryCount, which stays 0 until toBytes runs.
    BaseRecord.printByteField(4, STRINGS[20], (byte) RESERVED);
    BaseRecord.printByteField(6, STRINGS[6], (byte) RESERVED);
    BaseRecord.printByteField(7, STRINGS[5], (byte) this.entryCount);
  }

  @Override
  public byte getChainMarker()
  {
    // -128 as a signed byte is the bit pattern 0x80.
    return -128;
  }
}
