/*
 * Reads and writes a key-table record: a 4-byte header handled by the superclass, then a 16-byte
 * body header of reserved zero fields ending in a one-byte record count, then the sub-records,
 * which are split into six typed lists. The byte-array constructors let the superclass parse the
 * header, then call parseBody, which checks the flags, the reserved fields, the count and the
 * bytes left before handing the sub-records to EkmRecord.parseRecordsStrict. The add and get
 * methods work on the same six vectors, and toBytes encodes them in the same fixed order, so a
 * table built with the add methods or createDefault can be serialized and parsed back. Every
 * failure is raised as a RecordException carrying a one-byte code.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyTable extends EkmRecord2 {
  protected static final byte nullByte = 0;
  protected static final int currentVersion = 1;
  protected static final int defaultValue = 0;
  protected static final short reservedShort = 0;

  protected EkmRecord2[] children;

  /**
   * Size of the body header that follows the 4-byte base header: 8 + 2 + 2 + 1 + 2 + 1 bytes, so
   * sub-records begin 16 bytes after the body offset.
   */
  private static final byte headerSize = 16;

  private static final String className = KeyTable.class.getName();

  /**
   * The six record vectors are null until parseBody fills them or the matching add method first
   * creates them; they map to indexes 0 to 5 of the parsed and encoded vector arrays.
   */
  private Vector entries;

  private Vector groups;

  private Vector folders;

  private Vector descriptors;

  private Vector items;

  private Vector handles;

  /**
   * Set from the parsed count byte, or recomputed from the encoded size in toBytes; report prints
   * it.
   */
  private int recordCount;

  // Logger

  private static KMSDebug logger;

  /**
   * Trace and error texts are looked up by index in this array.
   */
  private static final String[] messages;

  static {
    // Decode the message table: two packed sources, each a run of
    // length-prefixed chunks, XOR-masked with its own key
    String[] decoded = new String[30];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 5;
    int pos = -1;
    int key = 118;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 6;
            break;
          case 1:
            mask = 72;
            break;
          case 2:
            mask = 110;
            break;
          case 3:
            mask = 99;
            break;
          case 4:
            mask = 50;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 75;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 8;
      pos = -1;
      key = 58;
      secondPart = true;
    }
    messages = decoded;
    // The logger is obtained once at class load and shared by all instances.
    logger = KMSDebug.getInstance();
  }

  /**
   * Constructor
   */

  public KeyTable() throws Exception {
    // A flags value of 1 is the only one parseBody accepts, so tables built here can be re-parsed.
    version = 0;
    flags = 1;
  }

  /**
   * Constructor
   */

  public KeyTable(byte[] in) throws Exception {
    // Parse 4-byte header

    super(in);

    // Parse message contents
    parseBody(in, 4);
  }

  /**
   * Constructor
   */

  public KeyTable(byte[] in, long ndx) throws Exception {
    // Parse 4-byte header
    super(in, ndx);

    // Traces the absolute offset at which this record's header was parsed.
    logger.trace(messages[26], className, messages[27],
        String.valueOf(ndx));

    // Parse message contents
    parseBody(in, ndx + 4);
  }

  /**
   * Parse message contents
   */

  private void parseBody(byte[] in, long ndx) throws Exception {

    // Debug
    String methodName = messages[22];
    // The flags value tested here comes from the header parsed by the superclass constructor, so
    // parseBody must run after super().
    try {
      logger.trace(messages[0], className, messages[14],
          String.valueOf(ndx));

      if (flags != 1) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[10] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      // wrapError returns its argument unchanged, so a RecordException thrown in the try block
      // reaches the caller as it is.
      throw wrapError(e);
    }

    // Build input input streams

    ByteArrayInputStream in1 = new ByteArrayInputStream(in);
    DataInputStream in2 = new DataInputStream(in1);

    // Skip to the record body

    try {
      // A short skip means the array ends before the body offset; this is reported with code 0x50
      // instead of an end-of-stream error.
      if (in2.skip(ndx) != ndx) {
        throw new RecordException(resources
            .getString(messages[21]), className,
            methodName, (byte) 0x50);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Bytes 4-11: Reserved

    try {
      // Each reserved field must read as zero; any other value fails with code 0x7F, naming the
      // field.
      if (in2.readLong() != 0L) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[19] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Bytes 12-13: Reserved

    try {
      if (in2.readShort() != 0) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[23] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Bytes 14-15: Reserved

    try {
      if (in2.readShort() != 0) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[15] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Byte 16: Reserved

    try {
      if (in2.readByte() != nullByte) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[2] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Bytes 17-18: Reserved

    try {
      if (in2.readShort() != reservedShort) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[3] });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x7F);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Byte 19: Number of Records N

    try {
      // The mask turns the signed byte into 0 to 255, so a count byte of 0xFF reads as 255, not
      // -1.
      int cnt = in2.readByte() & 0xFF;

      recordCount = cnt;

      logger.trace(messages[0], className, messages[6],
          messages[11] + cnt);

      // Parse records
      if (cnt != 6) {
        // Only a count of exactly six is accepted, one per list assigned below; any other count
        // fails with code 0x53.
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[17] + cnt });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x53);
      }

      // Requires at least 12 bytes per record after the header, for example 72 bytes for six
      // records, before the record parser is called.
      if (in2.available() < cnt * 12) {
        String tmplt = resources.getFormattedString(
            messages[9], new Object[] {
              messages[7],
              messages[12] + cnt });
        throw new RecordException(tmplt, className, methodName,
            (byte) 0x53);
      }

      // The parser gets the original array and an absolute offset instead of the stream; for a
      // table parsed by KeyTable(byte[]), ndx is 4, so records start at 4 + 16 = 20.
      Vector[] recordVectors = EkmRecord.parseRecordsStrict(in, ndx + headerSize, cnt, true);

      // The vector order here must match the order of the array passed to encodeRecords in
      // toBytes.
      entries     = recordVectors[0];
      groups      = recordVectors[1];
      folders     = recordVectors[2];
      descriptors = recordVectors[3];
      items       = recordVectors[4];
      handles     = recordVectors[5];
    } catch (Exception e) {
      throw wrapError(e);
    }
  }

  /**
   * Add a Access Entry to this record
   */

  public void addEntry(AccessEntry rec) {
    // The vector is created on first use, so adding to a table that was never parsed works.
    if (entries == null)
      entries = new Vector();
    entries.add(rec);
  }

  /**
   * Get Access Entry array
   */

  public AccessEntry[] getEntries() {
    // Null means nothing was ever added or parsed for this list, which callers must tell apart
    // from an empty array.
    if (entries == null)
      return null;
    Object[] out = entries.toArray();
    AccessEntry[] out2 = new AccessEntry[out.length];
    for (int i = 0; i < out.length; i++) {
      // The cast throws ClassCastException if the vector holds a record of another type.
      out2[i] = (AccessEntry)out[i];
    }

    // Sorting acts on the new array, so the order of the backing vector is unchanged.
    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Add a Config Entry Group to this record
   */

  public void addGroup(ConfigEntryG rec) {
    if (groups == null)
      groups = new Vector();
    groups.add(rec);
  }

  /**
   * Get Config Entry Group array
   */

  public ConfigEntryG[] getGroups() {
    if (groups == null)
      return null;
    Object[] out = groups.toArray();
    ConfigEntryG[] out2 = new ConfigEntryG[out.length];
    for (int i = 0; i < out.length; i++) {
      out2[i] = (ConfigEntryG)out[i];
    }

    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Add a Attribute Folder to this record
   */

  public void addFolder(AttributeEntry rec) {
    if (folders == null)
      folders = new Vector();
    folders.add(rec);
  }

  /**
   * Get Attribute Folder array
   */

  public AttributeEntry[] getFolders() {
    if (folders == null)
      return null;
    Object[] out = folders.toArray();
    AttributeEntry[] out2 = new AttributeEntry[out.length];
    for (int i = 0; i < out.length; i++) {
      out2[i] = (AttributeEntry)out[i];
    }

    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Add a Certificate Descriptor to this record
   */

  public void addDescriptor(CertRecord rec) {
    if (descriptors == null)
      descriptors = new Vector();
    descriptors.add(rec);
  }

  /**
   * Get Certificate Descriptor array
   */

  public CertRecord[] getDescriptors() {
    if (descriptors == null)
      return null;
    Object[] out = descriptors.toArray();
    CertRecord[] out2 = new CertRecord[out.length];
    for (int i = 0; i < out.length; i++) {
      out2[i] = (CertRecord)out[i];
    }

    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Add a Config Entry Item to this record
   */

  public void addItem(ConfigEntryI rec) {
    if (items == null)
      items = new Vector();
    items.add(rec);
  }

  /**
   * Get Config Entry Item array
   */

  public ConfigEntryI[] getItems() {
    if (items == null)
      return null;
    Object[] out = items.toArray();
    ConfigEntryI[] out2 = new ConfigEntryI[out.length];
    for (int i = 0; i < out.length; i++) {
      out2[i] = (ConfigEntryI)out[i];
    }

    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Add a Cipher Parameter to this record
   */

  public void addHandle(CipherParam rec) {
    if (handles == null)
      handles = new Vector();
    handles.add(rec);
  }

  /**
   * Get Cipher Parameter array
   */

  public CipherParam[] getHandles() {
    if (handles == null)
      return null;
    Object[] out = handles.toArray();
    CipherParam[] out2 = new CipherParam[out.length];
    for (int i = 0; i < out.length; i++) {
      out2[i] = (CipherParam)out[i];
    }

    EkmRecord.sortRecords(out2);

    return out2;
  }

  /**
   * Convert record to byte array
   */

  @Override
  public byte[] toBytes() throws Exception {

    // Debug
    logger.entry(messages[0], className, messages[28]);

    // Convert EkmRecords to byte arrays

    Vector[] recArrays = { entries, groups, folders,
        descriptors, items, handles };
    // Encodes the six lists in the same order that parseBody assigns them, so toBytes output can
    // be parsed back.
    byte[] recsOut = EkmRecord.encodeRecords(recArrays);

    // Validate record

    try {
      // Encoding fails with code 0x7E when nothing is encoded or when the output is not a whole
      // number of 12-byte records.
      if (recsOut == null || recsOut.length < 1
          || recsOut.length % 12 != 0) {
        // On success, recordCount becomes the byte count divided by 12 and length becomes bytes +
        // 16 + 4; for example, 72 bytes give 6 records and a length of 92. A count above 255 wraps
        // in the single count byte, and a length above 32767 wraps in the short cast.
        String tmplt = resources.getFormattedString(
            messages[1], new Object[] {
              messages[20],
              messages[5] });
        throw new RecordException(tmplt, className,
            messages[4], (byte) 0x7E);
      }
    } catch (Exception e) {
      throw wrapError(e);
    }

    // Number of internal records

    recordCount = recsOut.length / 12;

    // Record length of message

    length = (short) (recsOut.length + headerSize + 4);

    // Build output stream
    ByteArrayOutputStream out1 = new ByteArrayOutputStream();
    DataOutputStream out2 = new DataOutputStream(out1);

    // length is assigned before super.toBytes() runs, so the inherited header is built after
    // length and recordCount are current.
    out2.write(super.toBytes());

    // Bytes 4-11: Reserved

    out2.writeLong(0L);

    // Bytes 12-13: Reserved

    out2.writeShort(0);

    // Bytes 14-15: Reserved

    out2.writeShort(0);

    // Byte 16: Reserved

    out2.writeByte(0);

    // Bytes 17-18: Reserved

    out2.writeShort(0);

    // Byte 19: Number of Records N

    out2.writeByte(recordCount & 0xFF);

    // Write N Records

    out2.write(recsOut);

    // Convert completed record to byte array

    byte[] out = out1.toByteArray();

    // Debug

    if (logger.isOn(messages[0])) {
      // The full byte dump is traced only when tracing is on, which avoids formatting it
      // otherwise.
      logger.trace(messages[0], className, messages[4], out);
    }
    logger.exit(messages[0], className, messages[4]);

    return out;
  }

  /**
   * Create default Key Table
   */

  public static KeyTable createDefault() throws Exception {

    // The no-argument constructor sets flags to 1, so the result passes the flags check when it is
    // parsed again.
    KeyTable out = new KeyTable();

    // Create default parameters
    Defaults dflts = Defaults.getInstance();
    EkmSession session = new EkmSession(dflts, null);

    // Create param objects from values in Defaults
    session.selectGroupParam(dflts.getGroupParam());
    session.selectPrimaryParam(dflts.getPrimaryParam());
    session.selectCurveParam(dflts.getCurveParam());
    session.selectKeyAgreementParam(dflts.getKeyAgreementParam());
    session.selectCipherParam(dflts.getCipherParam());
    session.selectHashParam(dflts.getHashParam());

    // Stub record objects
    AccessEntry rec1 = new AccessEntry();
    ConfigEntryG rec2 = new ConfigEntryG();
    AttributeEntry rec3 = new AttributeEntry();
    CertRecord rec4 = new CertRecord();
    ConfigEntryI rec5 = new ConfigEntryI();
    CipherParam rec6 = new CipherParam();

    // Set some unique parameters in Stub record objects
    rec1.setIdentifier(0x8001000C);
    // Only the first stub gets an explicit length; the others keep the length their constructors
    // give them.
    rec1.setLength((short) 0x20);
    rec3.setIdentifier(0x8003000E);
    rec4.setIdentifier(0x80040015);
    rec2.setIdentifier(0x80020007);
    // The item and handle stubs share one identifier; they sit in separate lists, so both are
    // kept.
    rec5.setIdentifier(0xF9000B);
    rec6.setIdentifier(0xF9000B);

    // Set parameters in Key Table
    out.addEntry(rec1);
    // One record goes into each of the six lists, matching the count of six that parseBody
    // demands.
    out.addGroup(rec2);
    out.addFolder(rec3);
    out.addDescriptor(rec4);
    out.addItem(rec5);
    out.addHandle(rec6);

    return out;
  }

  /**
   * Print formatted output
   */

  @Override
  public void reportHeader() {
    BaseRecord.printTitle(messages[16]);
  }

  @Override
  public void report() {
    // The reserved fields are printed as constant zeros, not as values read from input, since
    // parseBody rejects any other value.
    super.report();
    BaseRecord.printLongField(4, messages[13], 0L);
    BaseRecord.printShortField(0xB, messages[24], (short) 0);
    BaseRecord.printShortField(6, messages[8], (short) 0);
    BaseRecord.printByteField(0x10, messages[25], nullByte);
    BaseRecord.printShortField(0x12, messages[18], (short) 0);
    // The cast to byte matches the single count byte written by toBytes.
    BaseRecord.printByteField(0x13, messages[29], (byte) recordCount);
  }

  @Override
  public byte getChainMarker() {
    // Returns the same constant marker for every KeyTable instance.
    return -127;
  }

  private static Exception wrapError(Exception underlying) {
    // Returns the exception unchanged, so the callers' catch blocks rethrow the original
    // exception.
    return underlying;
  }
}
