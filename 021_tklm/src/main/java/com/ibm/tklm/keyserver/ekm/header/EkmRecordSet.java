/*
 * Holds six vectors of records (key entries, cipher modes, digests, response headers, auth infos
 * and alias records) and converts them to and from a byte layout that follows the MessageHeader2
 * header. Parsing expects the parent header, then a zero byte, a zero short and an unsigned record
 * count, and passes the 12-byte records after them to BaseRecord.parseRecords, which returns one
 * vector per kind. A set is built either by parsing or by the no-argument constructor plus the add
 * methods, as loadRegistry does from SecurityProfile defaults. toBytes serializes all six vectors
 * in the same order and recomputes count and length, while each getter returns a sorted typed
 * array.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class EkmRecordSet
  extends MessageHeader2
{
  protected static final byte FORMAT_VERSION = 1;
  protected static final short RESERVED = 0;
  private static final String CLASS_NAME;
  /**
   * Size of the block this class writes after the parent header: one zero byte, a zero short and
   * the count byte; the code uses the literal 4 for this.
   */
  private static final byte HEADER_SIZE2 = 4;
  private static final String[] STRINGS;
  /**
   * Set only by toBytes to the number of 12-byte records written, so dumpFields shows 0 until
   * toBytes has run.
   */
  private int count;
  protected MessageHeader2[] children;
  
  public EkmRecordSet()
    throws Exception
  {
    this.version = 0;
    // critical is 1 because parse rejects any other value.
    this.critical = 1;
  }
  
  public EkmRecordSet(byte[] bytes)
    throws Exception
  {
    super(bytes);
    // Offset 4 skips the parent header that super(bytes) read from the start of the array.
    parse(bytes, 4L);
  }
  
  public EkmRecordSet(byte[] bytes, long offset)
    throws Exception
  {
    super(bytes, offset);
    this.debug.trace(STRINGS[13], 
      CLASS_NAME, 
      STRINGS[26], 
      String.valueOf(offset) + STRINGS[14] + 4);
    // The class block starts 4 bytes past the parent header at the given offset.
    parse(bytes, offset + 4L);
  }
  
  private void parse(byte[] bytes, long offset)
    throws Exception
  {
    String cn = STRINGS[5];
    this.debug.trace(STRINGS[1], 
      CLASS_NAME, 
      STRINGS[25], 
      String.valueOf(offset));
    if (this.critical != 1) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[8], 
        new Object[] { STRINGS[18], 
        STRINGS[2] + this.critical }), 
        CLASS_NAME, cn, (byte)127);
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    DataInputStream dis = new DataInputStream(bais);
    // A short skip means the array ends before the offset, so there is nothing to parse.
    if (dis.skip(offset) != offset) {
      throw new EkmException(this.resources.getString(STRINGS[17]), 
        CLASS_NAME, cn, (byte)80);
    }
    // The reserved byte and the following short must both be zero, matching what toBytes writes.
    if (dis.readByte() != 0) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[11] }), 
        CLASS_NAME, cn, (byte)127);
    }
    if (dis.readShort() != 0) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[22] }), 
        CLASS_NAME, cn, (byte)127);
    }
    // Masking with 0xFF reads the count as unsigned, giving 0 to 255.
    int rsetCount = dis.readByte() & 0xFF;
    this.debug.trace(STRINGS[13], 
      CLASS_NAME, 
      STRINGS[21], 
      STRINGS[7] + rsetCount);
    // Parsing accepts exactly six records, even though toBytes allows up to 255.
    if (rsetCount != 6) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[19] + rsetCount }), 
        CLASS_NAME, cn, (byte)83);
    }
    // Each record takes 12 bytes, so a count of 6 needs at least 72 bytes left after the count
    // byte.
    if (dis.available() < rsetCount * 12) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[16] + rsetCount }), 
        CLASS_NAME, cn, (byte)83);
    }
    // offset + 4 steps past the zero byte, the zero short and the count byte to the first record.
    Vector[] recs = BaseRecord.parseRecords(bytes, offset + 4L, 
      rsetCount, false);
    // Vectors are taken by position, in the order toBytes passes them to serializeAll.
    this.entries = recs[0];
    this.groups = recs[1];
    this.links = recs[2];
    this.profiles = recs[3];
    this.servers = recs[4];
    this.clients = recs[5];
    // If any kind is missing from the parsed records, the whole set is rejected.
    if ((this.entries == null) || (this.groups == null) || 
      (this.links == null) || (this.profiles == null) || 
      (this.servers == null) || (this.clients == null)) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[10] + rsetCount }), 
        CLASS_NAME, cn, (byte)83);
    }
  }
  
  private Vector entries = null;
  private Vector groups = null;
  private Vector links = null;
  private Vector profiles = null;
  private Vector servers = null;
  private Vector clients = null;
  
  /**
   * The vector is created on first use and duplicates are not checked.
   */
  public void addEntry(KeyEntry entry)
  {
    if (this.entries == null) {
      this.entries = new Vector();
    }
    this.entries.add(entry);
  }
  
  /**
   * Returns null, not an empty array, when nothing was added or parsed. Otherwise it copies the
   * vector into a typed array and sorts that copy, so the vector's order is unchanged.
   */
  public KeyEntry[] getEntries()
  {
    if (this.entries == null) {
      return null;
    }
    Object[] objs = this.entries.toArray();
    KeyEntry[] ekmAlgs = new KeyEntry[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmAlgs[i] = ((KeyEntry)objs[i]);
    }
    BaseRecord.sortArray(ekmAlgs);
    return ekmAlgs;
  }
  
  /**
   * CipherMode records go into the groups vector, slot 1 in parse and toBytes.
   */
  public void addDevice(CipherMode alg)
  {
    if (this.groups == null) {
      this.groups = new Vector();
    }
    this.groups.add(alg);
  }
  
  public CipherMode[] getDevices()
  {
    if (this.groups == null) {
      return null;
    }
    Object[] objs = this.groups.toArray();
    CipherMode[] ekmModes = new CipherMode[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmModes[i] = ((CipherMode)objs[i]);
    }
    BaseRecord.sortArray(ekmModes);
    return ekmModes;
  }
  
  /**
   * Digest records go into the links vector, slot 2 in parse and toBytes.
   */
  public void addGroup(Digest hash)
  {
    if (this.links == null) {
      this.links = new Vector();
    }
    this.links.add(hash);
  }
  
  public Digest[] getGroups()
  {
    if (this.links == null) {
      return null;
    }
    Object[] objs = this.links.toArray();
    Digest[] ekmHashes = new Digest[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmHashes[i] = ((Digest)objs[i]);
    }
    BaseRecord.sortArray(ekmHashes);
    return ekmHashes;
  }
  
  public void addProfile(ResponseHeader pad)
  {
    if (this.profiles == null) {
      this.profiles = new Vector();
    }
    this.profiles.add(pad);
  }
  
  public ResponseHeader[] getProfiles()
  {
    if (this.profiles == null) {
      return null;
    }
    Object[] objs = this.profiles.toArray();
    ResponseHeader[] ekmPads = new ResponseHeader[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmPads[i] = ((ResponseHeader)objs[i]);
    }
    BaseRecord.sortArray(ekmPads);
    return ekmPads;
  }
  
  public void addServer(AuthInfo mac)
  {
    if (this.servers == null) {
      this.servers = new Vector();
    }
    this.servers.add(mac);
  }
  
  public AuthInfo[] getServers()
  {
    if (this.servers == null) {
      return null;
    }
    Object[] objs = this.servers.toArray();
    AuthInfo[] ekmMacs = new AuthInfo[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmMacs[i] = ((AuthInfo)objs[i]);
    }
    BaseRecord.sortArray(ekmMacs);
    return ekmMacs;
  }
  
  public void addClient(AliasRecord wrap)
  {
    if (this.clients == null) {
      this.clients = new Vector();
    }
    this.clients.add(wrap);
  }
  
  public AliasRecord[] getClients()
  {
    if (this.clients == null) {
      return null;
    }
    Object[] objs = this.clients.toArray();
    AliasRecord[] ekmClients = new AliasRecord[objs.length];
    for (int i = 0; i < objs.length; i++) {
      ekmClients[i] = ((AliasRecord)objs[i]);
    }
    BaseRecord.sortArray(ekmClients);
    return ekmClients;
  }
  
  @Override
  public byte[] toBytes()
    throws Exception
  {
    this.debug.entry(STRINGS[13], CLASS_NAME, STRINGS[4]);
    // The vectors are passed in slots 0 to 5, the same order parse assigns them, so each kind maps
    // back to its own vector when read.
    byte[] body = BaseRecord.serializeAll(new Vector[] { this.entries, 
      this.groups, this.links, this.profiles, this.servers, this.clients });
    // The body must hold at least one whole 12-byte record. For example, 72 bytes pass, while 0 or
    // 70 bytes are rejected.
    if ((body == null) || (body.length < 1) || (body.length % 12 != 0)) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[20] }), 
        CLASS_NAME, STRINGS[23], (byte)126);
    }
    this.count = (body.length / 12);
    // The count must fit in the single unsigned count byte.
    if (this.count > 255) {
      throw new EkmException(this.resources.getFormattedString(
        STRINGS[15], 
        new Object[] { STRINGS[12], STRINGS[24] + this.count }), 
        CLASS_NAME, STRINGS[23], (byte)126);
    }
    // Six records give 4 + 72 + 4 = 80. The sum is cast to short.
    this.length = ((short)(4 + body.length + 4));
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    // The parent header is serialized only after length is set, so it carries the new length.
    byte[] hdr = super.toBytes();
    dos.write(hdr);
    dos.writeByte(0);
    dos.writeShort(0);
    dos.writeByte(this.count & 0xFF);
    if (body.length > 0) {
      dos.write(body);
    }
    byte[] ba = baos.toByteArray();
    // The full byte array is traced only when that trace level is on.
    if (this.debug.isOn(STRINGS[13])) {
      this.debug.trace(STRINGS[13], CLASS_NAME, 
        STRINGS[23], ba);
    }
    this.debug.exit(STRINGS[13], CLASS_NAME, STRINGS[23]);
    return ba;
  }
  
  /**
   * Fills a new set from the SecurityProfile defaults. Algorithms go to entries, modes to
   * profiles, hashes to links, ciphers to groups, macs to servers and paddings to clients.
   */
  public static EkmRecordSet loadRegistry()
    throws Exception
  {
    EkmRecordSet result = new EkmRecordSet();
    SecurityProfile profile = SecurityProfile.createDefault();
    for (int i = 0; i < profile.getAlgorithms().length; i++) {
      result.addEntry(profile.getAlgorithms()[i]);
    }
    for (int i = 0; i < profile.getModes().length; i++) {
      result.addProfile(profile.getModes()[i]);
    }
    for (int i = 0; i < profile.getHashes().length; i++) {
      result.addGroup(profile.getHashes()[i]);
    }
    for (int i = 0; i < profile.getCiphers().length; i++) {
      result.addDevice(profile.getCiphers()[i]);
    }
    for (int i = 0; i < profile.getMacs().length; i++) {
      result.addServer(profile.getMacs()[i]);
    }
    for (int i = 0; i < profile.getPaddings().length; i++) {
      result.addClient(profile.getPaddings()[i]);
    }
    return result;
  }
  
  @Override
  public void beginDump()
  {
    DumpableRecord.printTitle(STRINGS[3]);
  }
  
  @Override
  public void dumpFields()
  {
    // Prints zero for the reserved byte and short rather than values read from input, and prints
    // count as last set by toBytes.
    super.dumpFields();DumpableRecord.printByteField(
      4, STRINGS[6], (byte)0);
    DumpableRecord.printByteField(6, STRINGS[9], 
      (byte)0);
    DumpableRecord.printByteField(7, STRINGS[0], 
      (byte)this.count);
  }
  
  @Override
  public byte getType()
  {
    // Byte.MIN_VALUE, -128, is the type code returned for this record.
    return Byte.MIN_VALUE;
  }
  
  static
  {
    // Decodes the string table: chunks of the first block with key 11,
    // then chunks of the second block with key 67.
    String[] decoded = new String[27];
    int next = 0;
    String blob = "";
    int blobLength = "".length();
    int chunkLength = 27;
    int pos = -1;
    int key = 11;
    boolean lastBlob = false;
    for (;;)
    {
      pos++;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
        case 0: 
          mask = 37;
          break;
        case 1: 
          mask = 48;
          break;
        case 2: 
          mask = 30;
          break;
        case 3: 
          mask = 73;
          break;
        case 4: 
          mask = 55;
          break;
        case 5: 
          mask = 32;
          break;
        default: 
          mask = 110;
        }
        chars[i] = ((char)(chars[i] ^ (key ^ mask)));
        i++;
      } while (i < chars.length);
      decoded[(next++)] = new String(chars).intern();
      if ((pos += chunkLength) < blobLength)
      {
        chunkLength = blob.charAt(pos);
      }
      else if (lastBlob)
      {
        break;
      }
      else
      {
        blob = "";
        blobLength = "".length();
        chunkLength = 29;
        pos = -1;
        key = 67;
        lastBlob = true;
      }
    }
    STRINGS = decoded;
    // The class name is used in every trace and exception raised by this class.
    CLASS_NAME = EkmRecordSet.class.getName();
  }
}
