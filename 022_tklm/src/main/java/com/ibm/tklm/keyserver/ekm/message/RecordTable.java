/*
 * Reads and writes a record table: a protocol element whose body is a 4-byte table header followed
 * by fixed 12-byte records, which are split into six typed item lists. Parsing runs from the
 * constructors through parseTable, which checks the flags and header fields and then hands the
 * record bytes to ObjectRecord.parseRecords. Building runs the other way: callers fill the lists
 * through the add methods (or fromDefaults), and encode serialises them with
 * ObjectRecord.encodeAll behind the parent header. The getters return sorted typed copies of the
 * lists.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class RecordTable
  extends ProtocolElement
{
  protected static final byte VERSION = 1;
  protected static final short RESERVED = 0;
  private static final String CLASS_NAME;
  protected ProtocolElement[] children;
  /**
   * Size of the element header that precedes the table header; the parsing constructors add it to
   * the start offset.
   */
  private static final byte HEADER_LENGTH = 4;
  /**
   * The six item lists stay null until parsed or first added to; the getters report null in that
   * state. Their order E, F, G, D, I, H matches the slot order used by parseRecords and encodeAll.
   */
  private Vector typeEItems;
  private Vector typeFItems;
  private Vector typeGItems;
  private Vector typeDItems;
  private Vector typeIItems;
  private Vector typeHItems;
  /**
   * Set only by encode, so it stays 0 after parsing or adding items until encode has run.
   */
  private int entryCount;
  private static final String[] ProvFW;
  
  /**
   * Starts an empty table for building; flags 1 is the only value parseTable accepts, so encoded
   * output stays parseable.
   */
  public RecordTable()
    throws Exception
  {
    this.type = 0;
    this.flags = 1;
  }
  
  /**
   * The element begins at byte 0, so the table header starts at byte 4.
   */
  public RecordTable(byte[] data)
    throws Exception
  {
    super(data);
    parseTable(data, 4L);
  }
  
  /**
   * The element begins at offset, so the table header starts at offset + 4, the end of the element
   * header.
   */
  public RecordTable(byte[] data, long offset)
    throws Exception
  {
    super(data, offset);
    this.debugLog.trace(ProvFW[16], CLASS_NAME, ProvFW[23], String.valueOf(offset) + ProvFW[25] + 4);
    
    parseTable(data, offset + 4L);
  }
  
  /**
   * offset points at the table header, not the element header. Layout: one byte that must be 0, a
   * short that must be 0, then an unsigned record count. Each failed check throws a
   * ProtocolException with error code 127 (bad field), 80 (short stream) or 83 (bad count or
   * records).
   */
  private void parseTable(byte[] data, long offset)
    throws Exception
  {
    String method = ProvFW[24];
    try
    {
      this.debugLog.trace(ProvFW[16], CLASS_NAME, ProvFW[11], String.valueOf(offset));
      // flags was set by the superclass constructor from the element header before this runs.
      if (this.flags != 1) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[10] + this.flags }), CLASS_NAME, method, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteStream);
    try
    {
      // skip can return less than requested near the end of the array, so a short skip means the
      // data is shorter than offset.
      if (in.skip(offset) != offset) {
        throw new ProtocolException(this.messages.getString(ProvFW[17]), CLASS_NAME, method, (byte)80);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      if (in.readByte() != 0) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[3] }), CLASS_NAME, method, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      if (in.readShort() != 0) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[19] }), CLASS_NAME, method, (byte)127);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    // Masking with 0xFF reads the count as 0..255 rather than a signed byte.
    int count = in.readByte() & 0xFF;
    try
    {
      this.debugLog.trace(ProvFW[16], CLASS_NAME, ProvFW[12], ProvFW[21] + count);
      // Only a count of exactly 6 is accepted. For 6, at least 6 * 12 = 72 bytes must remain after
      // the count byte.
      if (count == 6)
      {
        if (in.available() < count * 12) {
          throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[8] + count }), CLASS_NAME, method, (byte)83);
        }
      }
      else {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[22] + count }), CLASS_NAME, method, (byte)83);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      // The records start 4 bytes past the table header (byte, short, count). parseRecords returns
      // one Vector per item type, and a null in any of the six slots is treated as malformed
      // input.
      Vector[] records = ObjectRecord.parseRecords(data, offset + 4L, count, false);
      
      this.typeEItems = records[0];
      this.typeFItems = records[1];
      this.typeGItems = records[2];
      this.typeDItems = records[3];
      this.typeIItems = records[4];
      this.typeHItems = records[5];
      if ((this.typeEItems == null) || (this.typeFItems == null) || (this.typeGItems == null) || (this.typeDItems == null) || (this.typeIItems == null) || (this.typeHItems == null)) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[6] + count }), CLASS_NAME, method, (byte)83);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
  }
  
  /**
   * Creates the list on first use; entries are appended, and duplicates are kept.
   */
  public void addTypeEItem(ExtensionEntry entry)
  {
    if (this.typeEItems == null) {
      this.typeEItems = new Vector();
    }
    this.typeEItems.add(entry);
  }
  
  /**
   * Builds a fresh typed array from the list and sorts that array, so the stored Vector keeps its
   * insertion order. Returns null if nothing was ever parsed or added.
   */
  public ExtensionEntry[] getTypeEItems()
  {
    if (this.typeEItems == null) {
      return null;
    }
    Object[] items = this.typeEItems.toArray();
    ExtensionEntry[] entries = new ExtensionEntry[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((ExtensionEntry)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  /**
   * Same lazy creation and append behaviour as addTypeEItem, for the type G list.
   */
  public void addTypeGItem(CurveParams params)
  {
    if (this.typeGItems == null) {
      this.typeGItems = new Vector();
    }
    this.typeGItems.add(params);
  }
  
  /**
   * Same copy-then-sort approach as getTypeEItems; null when the list was never created.
   */
  public CurveParams[] getTypeGItems()
  {
    if (this.typeGItems == null) {
      return null;
    }
    Object[] items = this.typeGItems.toArray();
    CurveParams[] entries = new CurveParams[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((CurveParams)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  public void addTypeFItem(CipherEntry entry)
  {
    if (this.typeFItems == null) {
      this.typeFItems = new Vector();
    }
    this.typeFItems.add(entry);
  }
  
  public CipherEntry[] getTypeFItems()
  {
    if (this.typeFItems == null) {
      return null;
    }
    Object[] items = this.typeFItems.toArray();
    CipherEntry[] entries = new CipherEntry[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((CipherEntry)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  public void addTypeDItem(CipherEntryGroup group)
  {
    if (this.typeDItems == null) {
      this.typeDItems = new Vector();
    }
    this.typeDItems.add(group);
  }
  
  /**
   * Sorts a copied array, so repeated calls do not reorder the stored groups.
   */
  public CipherEntryGroup[] getTypeDItems()
  {
    if (this.typeDItems == null) {
      return null;
    }
    Object[] items = this.typeDItems.toArray();
    CipherEntryGroup[] entries = new CipherEntryGroup[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((CipherEntryGroup)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  public void addTypeIItem(CompressionEntry entry)
  {
    if (this.typeIItems == null) {
      this.typeIItems = new Vector();
    }
    this.typeIItems.add(entry);
  }
  
  public CompressionEntry[] getTypeIItems()
  {
    if (this.typeIItems == null) {
      return null;
    }
    Object[] items = this.typeIItems.toArray();
    CompressionEntry[] entries = new CompressionEntry[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((CompressionEntry)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  public void addTypeHItem(CompressionEntryGroup group)
  {
    if (this.typeHItems == null) {
      this.typeHItems = new Vector();
    }
    this.typeHItems.add(group);
  }
  
  public CompressionEntryGroup[] getTypeHItems()
  {
    if (this.typeHItems == null) {
      return null;
    }
    Object[] items = this.typeHItems.toArray();
    CompressionEntryGroup[] entries = new CompressionEntryGroup[items.length];
    for (int i = 0; i < items.length; i++) {
      entries[i] = ((CompressionEntryGroup)items[i]);
    }
    ObjectRecord.sortObjects(entries);
    
    return entries;
  }
  
  /**
   * Computes the body before writing anything, because the element length and entry count must be
   * known before the header is produced.
   */
  @Override
  public byte[] encode()
    throws Exception
  {
    this.debugLog.entry(ProvFW[7], CLASS_NAME, ProvFW[15]);
    byte[] records;
    try
    {
      records = ObjectRecord.encodeAll(new Vector[] { this.typeEItems, this.typeFItems, this.typeGItems, this.typeDItems, this.typeIItems, this.typeHItems });
      // Every record is 12 bytes, so an empty result or a length that is not a multiple of 12 is
      // rejected with code 126.
      if ((records == null) || (records.length < 1) || (records.length % 12 != 0)) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[14], new Object[] { ProvFW[5], ProvFW[9] }), CLASS_NAME, ProvFW[20], (byte)126);
      }
      // For example, 72 bytes of records give entryCount 6.
      this.entryCount = (records.length / 12);
      // The count is written as a single unsigned byte, so more than 255 records cannot be
      // represented.
      if (this.entryCount > 255) {
        throw new ProtocolException(this.messages.getFormattedString(ProvFW[0], new Object[] { ProvFW[13], ProvFW[1] + this.entryCount }), CLASS_NAME, ProvFW[20], (byte)126);
      }
      // Element header (4) + table header (4) + records. With 72 record bytes the length is 80.
      // The 255-record cap keeps the length at most 8 + 3060 = 3068, which fits in a short.
      this.length = ((short)(4 + 4 + records.length));
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteStream);
    // Runs after this.length is assigned, so the parent's header encoding sees the updated length.
    byte[] encoded = super.encode();
    try
    {
      out.write(encoded);
      
      // Writes the same 0 byte, 0 short and count layout that parseTable checks.
      out.writeByte(0);
      out.writeShort(0);
      out.writeByte(this.entryCount & 0xFF);
      if (records.length > 0) {
        out.write(records);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    encoded = byteStream.toByteArray();
    if (this.debugLog.isOn(ProvFW[16])) {
      this.debugLog.trace(ProvFW[16], CLASS_NAME, ProvFW[20], encoded);
    }
    this.debugLog.exit(ProvFW[16], CLASS_NAME, ProvFW[20]);
    
    return encoded;
  }
  
  /**
   * Builds a table holding every entry from the DefaultRecords singleton, filling each of the six
   * lists in turn. Each loop fetches its defaults array again on every pass.
   */
  public static RecordTable fromDefaults()
    throws Exception
  {
    RecordTable table = new RecordTable();
    
    DefaultRecords defaults = DefaultRecords.getInstance();
    try
    {
      for (int i = 0; i < defaults.getExtensionEntries().length; i++) {
        table.addTypeEItem(defaults.getExtensionEntries()[i]);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      for (int i = 0; i < defaults.getCipherEntries().length; i++) {
        table.addTypeFItem(defaults.getCipherEntries()[i]);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      for (int i = 0; i < defaults.getCurveParams().length; i++) {
        table.addTypeGItem(defaults.getCurveParams()[i]);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      for (int i = 0; i < defaults.getCipherEntryGroups().length; i++) {
        table.addTypeDItem(defaults.getCipherEntryGroups()[i]);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      for (int i = 0; i < defaults.getCompressionEntries().length; i++) {
        table.addTypeIItem(defaults.getCompressionEntries()[i]);
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    try
    {
      for (int i = 0; i < defaults.getCompressionEntryGroups().length; i++) {
        table.addTypeHItem(defaults.getCompressionEntryGroups()[i]);
      }
      return table;
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
  }
  
  @Override
  public void reset()
  {
    // Only describes the element; it does not clear the item lists or entryCount.
    ElementDescriber.describeElement(ProvFW[2]);
  }
  
  @Override
  public void saveState()
  {
    // Field 7 reports entryCount, which reflects the last encode call, or 0 if encode has not run.
    super.saveState();
    ElementDescriber.describeField(4, ProvFW[18], (byte)0);
    ElementDescriber.describeField(6, ProvFW[26], (byte)0);
    ElementDescriber.describeField(7, ProvFW[4], (byte)this.entryCount);
  }
  
  @Override
  public byte getChildType()
  {
    // Returns -128 as the child type.
    return Byte.MIN_VALUE;
  }
  
  /**
   * Fills the 27-entry ProvFW table that the methods above pass as trace and message arguments,
   * then sets CLASS_NAME for the log calls.
   */
  static
  {
    String[] strings = new String[27];
    int count = 0;
    // strings are packed in two batches; each chunk is preceded by its length and masked with the batch key
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 10;
    int key = 3;
    int pos = -1;
    boolean lastBatch = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int n = 0;
      do
      {
        int mask;
        switch (n % 7)
        {
        case 0: 
          mask = 11;
          break;
        case 1: 
          mask = 83;
          break;
        case 2: 
          mask = 127;
          break;
        case 3: 
          mask = 88;
          break;
        case 4: 
          mask = 76;
          break;
        case 5: 
          mask = 31;
          break;
        default: 
          mask = 92;
        }
        chars[n] = ((char)(chars[n] ^ (key ^ mask)));
        n++;
      } while (n < chars.length);
      strings[(count++)] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
      }
      else
      {
        if (lastBatch) {
          break;
        }
        lastBatch = true;
        packed = "";
        packedLength = "".length();
        chunkLength = 18;
        key = 125;
        pos = -1;
      }
    }
    ProvFW = strings;
    CLASS_NAME = RecordTable.class.getName();
  }
  
  /**
   * Returns the exception it is given unchanged, so each catch block rethrows the original
   * exception.
   */
  private static Exception wrapException(Exception e)
  {
    return e;
  }
}
