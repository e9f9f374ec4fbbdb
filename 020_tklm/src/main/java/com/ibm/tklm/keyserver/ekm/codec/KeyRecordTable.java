/*
 * Reads and writes a table record that holds six typed record lists behind a fixed 16-byte header
 * of zero reserved fields and a one-byte record count. Decoding goes through readHeader, which
 * checks the flags set by the base class, verifies that each reserved field is zero, and requires
 * exactly six records. It then hands the rest to EkmRecord.parseRecords, whose six result vectors
 * fill the lists in order. To build a table by hand, callers use the add methods, and encode
 * serializes the six lists back in the same order behind the header. The get methods return sorted
 * typed copies, and createDefault assembles a table with one record of each type.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Each of the six lists stays null until its first add or a successful readHeader, and the getters
 * report that state as null instead of an empty array.
 */
public class KeyRecordTable extends BaseRecord {
   protected static final byte DEFAULT_FLAG = 0;
   protected static final int VERSION = 1;
   protected static final int NONE = 0;
   protected static final short RESERVED = 0;
   private static final byte ENTRY_TYPE = 16;
   private static final String CLASS_NAME = KeyRecordTable.class.getName();
   private static KMSDebug DEBUG = KMSDebug.getInstance();
   protected BaseRecord[] children;
   private Vector entries;
   private Vector groups;
   private Vector columns;
   private Vector indexes;
   private Vector links;
   private Vector labels;
   /**
    * Number of 12-byte records after the header: readHeader stores it from the wire, encode
    * recomputes it from the serialized length, and writeFields prints it.
    */
   private int count;

   /**
    * Sets flags to 1, the only flags value readHeader accepts, so a table built here and encoded
    * carries a header this class can read again.
    */
   public KeyRecordTable() throws Exception {
      this.version = 0;
      this.flags = 1;
   }

   /**
    * The base constructor reads the record from the start of message, and the table header is then
    * read from byte 4 onward.
    */
   public KeyRecordTable(byte[] message) throws Exception {
      super(message);
      this.readHeader(message, 4L);
   }

   /**
    * Same as the single-argument form but for a record starting at offset, with the table header
    * read from offset + 4.
    */
   public KeyRecordTable(byte[] message, long offset) throws Exception {
      super(message, offset);
      DEBUG.trace(STRING_TABLE[29], CLASS_NAME, STRING_TABLE[7], String.valueOf(offset));
      this.readHeader(message, offset + 4L);
   }

   /**
    * offset points past the base record's first four bytes. The header is 16 bytes: an 8-byte
    * long, two shorts, a byte, a short and the count byte, and all but the count must be zero.
    * Each check throws an EkmException carrying a byte code and goes through wrapException, so the
    * first failing field ends the read.
    */
   private void readHeader(byte[] message, long offset) throws Exception {
      String method = STRING_TABLE[12];

      try {
         DEBUG.trace(STRING_TABLE[14], CLASS_NAME, STRING_TABLE[26], String.valueOf(offset));
         // flags was filled in by the base constructor before this runs, and any value other than
         // 1 fails before any header byte is read.
         if (this.flags != 1) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[23], new Object[]{STRING_TABLE[24], STRING_TABLE[25]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      ByteArrayInputStream input = new ByteArrayInputStream(message);
      DataInputStream data = new DataInputStream(input);

      try {
         // The stream reads from the start of message, so it must skip to offset; a short skip
         // means the array ends before the header.
         if (data.skip(offset) != offset) {
            throw new EkmException(this.resources.getString(STRING_TABLE[5]), CLASS_NAME, method, (byte)80);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (data.readLong() != 0L) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[3]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (data.readShort() != 0) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[20]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (data.readShort() != 0) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[0]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (data.readByte() != 0) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[11]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (data.readShort() != 0) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[13]}), CLASS_NAME, method, (byte)127);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      // Masking with 255 reads the count as unsigned, 0 to 255, rather than as a negative byte.
      int count = data.readByte() & 255;

      try {
         this.count = count;
         DEBUG.trace(STRING_TABLE[29], CLASS_NAME, STRING_TABLE[17], STRING_TABLE[22] + count);
         // Only a count of exactly six is accepted, one for each list assigned below.
         if (count != 6) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[16] + count}), CLASS_NAME, method, (byte)83);
         }

         // After the 16 header bytes the stream must still hold count * 12 bytes, so with six
         // records at least 72 bytes must remain.
         if (data.available() < count * 12) {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[28] + count}), CLASS_NAME, method, (byte)83);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      // Parsing restarts from message at offset + 16, apart from the stream, and the six vectors
      // map by position to entries, groups, columns, indexes, links and labels.
      Vector[] vectors = EkmRecord.parseRecords(message, offset + 16L, count, true);
      this.entries = vectors[0];
      this.groups = vectors[1];
      this.columns = vectors[2];
      this.indexes = vectors[3];
      this.links = vectors[4];
      this.labels = vectors[5];
   }

   /**
    * Creates the list on first use; duplicates are kept, since Vector.add does not check for them.
    */
   public void addEntry(EntryRecord item) {
      if (this.entries == null) {
         this.entries = new Vector();
      }

      this.entries.add(item);
   }

   /**
    * Copies the list into a typed array and sorts that array with EkmRecord.sortArray, leaving the
    * stored order untouched, so each call returns a new array. The other five getters follow the
    * same pattern.
    */
   public EntryRecord[] getEntries() {
      if (this.entries == null) {
         return null;
      } else {
         Object[] objects = this.entries.toArray();
         EntryRecord[] result = new EntryRecord[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (EntryRecord)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   public void addGroup(GroupRecord item) {
      if (this.groups == null) {
         this.groups = new Vector();
      }

      this.groups.add(item);
   }

   public GroupRecord[] getGroups() {
      if (this.groups == null) {
         return null;
      } else {
         Object[] objects = this.groups.toArray();
         GroupRecord[] result = new GroupRecord[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (GroupRecord)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   public void addColumn(ColumnRecord item) {
      if (this.columns == null) {
         this.columns = new Vector();
      }

      this.columns.add(item);
   }

   public ColumnRecord[] getColumns() {
      if (this.columns == null) {
         return null;
      } else {
         Object[] objects = this.columns.toArray();
         ColumnRecord[] result = new ColumnRecord[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (ColumnRecord)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   public void addIndex(AttributeEntry item) {
      if (this.indexes == null) {
         this.indexes = new Vector();
      }

      this.indexes.add(item);
   }

   public AttributeEntry[] getIndexes() {
      if (this.indexes == null) {
         return null;
      } else {
         Object[] objects = this.indexes.toArray();
         AttributeEntry[] result = new AttributeEntry[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (AttributeEntry)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   public void addLink(ChainEntry item) {
      if (this.links == null) {
         this.links = new Vector();
      }

      this.links.add(item);
   }

   public ChainEntry[] getLinks() {
      if (this.links == null) {
         return null;
      } else {
         Object[] objects = this.links.toArray();
         ChainEntry[] result = new ChainEntry[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (ChainEntry)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   public void addLabel(HeaderRecord2 item) {
      if (this.labels == null) {
         this.labels = new Vector();
      }

      this.labels.add(item);
   }

   public HeaderRecord2[] getLabels() {
      if (this.labels == null) {
         return null;
      } else {
         Object[] objects = this.labels.toArray();
         HeaderRecord2[] result = new HeaderRecord2[objects.length];

         for(int index = 0; index < objects.length; ++index) {
            result[index] = (HeaderRecord2)objects[index];
         }

         EkmRecord.sortArray(result);
         return result;
      }
   }

   @Override
   public byte[] encode() throws Exception {
      DEBUG.entry(STRING_TABLE[29], CLASS_NAME, STRING_TABLE[8]);
      // The vector order here must match the order readHeader assigns from parseRecords, or a
      // round trip would swap lists.
      byte[] result = EkmRecord.serializeAll(new Vector[]{this.entries, this.groups, this.columns, this.indexes, this.links, this.labels});

      try {
         // The serialized body must be non-empty and a whole number of 12-byte records, or encode
         // throws. For example, 72 bytes gives count 6 and length 72 + 16 + 4 = 92.
         if (result != null && result.length >= 1 && result.length % 12 == 0) {
            this.count = result.length / 12;
            // The 16 is the table header and the 4 the base bytes that readHeader skips, and the
            // cast to short wraps totals above 32767. this.length is assigned before
            // super.encode() runs, so the base encoding sees the new total.
            this.length = (short)(result.length + 16 + 4);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(output);
            data.write(super.encode());
            // These writes mirror the reserved fields readHeader checks, with the same order and
            // widths.
            data.writeLong(0L);
            data.writeShort(0);
            data.writeShort(0);
            data.writeByte(0);
            data.writeShort(0);
            // Only the low eight bits of count are written, while readHeader accepts only a count
            // of six.
            data.writeByte(this.count & 255);
            data.write(result);
            result = output.toByteArray();
         } else {
            throw new EkmException(this.resources.getFormattedString(STRING_TABLE[10], new Object[]{STRING_TABLE[19], STRING_TABLE[2]}), CLASS_NAME, STRING_TABLE[4], (byte)126);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         // The byte dump is only traced when tracing for this component is on.
         if (DEBUG.isOn(STRING_TABLE[29])) {
            DEBUG.trace(STRING_TABLE[29], CLASS_NAME, STRING_TABLE[4], result);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      DEBUG.exit(STRING_TABLE[29], CLASS_NAME, STRING_TABLE[4]);
      return result;
   }

   @Override
   public byte getKind() {
      return -127;
   }

   /**
    * Builds a table with one record in each list. A HandshakeContext is given the six settings
    * from the ProtocolSettings singleton and is not kept in the table. The record ids are fixed
    * constants, and the chain and label records share the same id.
    */
   public static KeyRecordTable createDefault() throws Exception {
      KeyRecordTable table = new KeyRecordTable();
      ProtocolSettings settings = ProtocolSettings.getInstance();
      HandshakeContext hsc = new HandshakeContext(settings, null);
      hsc.apply(settings.getEntrySetting());
      hsc.apply(settings.getGroupSetting());
      hsc.apply(settings.getColumnSetting());
      hsc.apply(settings.getIndexSetting());
      hsc.apply(settings.getLinkSetting());
      hsc.apply(settings.getLabelSetting());
      EntryRecord entry = new EntryRecord();
      GroupRecord group = new GroupRecord();
      ColumnRecord column = new ColumnRecord();
      AttributeEntry attribute = new AttributeEntry();
      ChainEntry chain = new ChainEntry();
      HeaderRecord2 link = new HeaderRecord2();
      entry.setId(-2147418100);
      // Only the entry record gets an explicit length.
      entry.setLength((short)32);
      column.setId(-2147287026);
      attribute.setId(-2147221483);
      group.setId(-2147352569);
      chain.setId(16318475);
      link.setId(16318475);
      table.addEntry(entry);
      table.addGroup(group);
      table.addColumn(column);
      table.addIndex(attribute);
      table.addLink(chain);
      table.addLabel(link);
      return table;
   }

   @Override
   public void writeLog() {
      PacketDumper.printTitle(STRING_TABLE[1]);
   }

   @Override
   public void writeFields() {
      super.writeFields();
      // The reserved fields are printed as constant zeros, the only values readHeader accepts, and
      // count is the one field taken from state.
      PacketDumper.printLongField(4, STRING_TABLE[15], 0L);
      PacketDumper.printShortField(11, STRING_TABLE[9], (short)0);
      PacketDumper.printShortField(6, STRING_TABLE[18], (short)0);
      PacketDumper.printByteField(16, STRING_TABLE[21], (byte)0);
      PacketDumper.printShortField(18, STRING_TABLE[27], (short)0);
      PacketDumper.printByteField(19, STRING_TABLE[6], (byte)this.count);
   }

   /**
    * Returns its argument unchanged, so each catch block rethrows the original exception.
    */
   private static Exception wrapException(Exception e) {
      return e;
   }

   private static final String[] STRING_TABLE;

   // Decodes the string table from two encoded parts; each chunk is followed by the length of the next one.
   static {
      // The table has 30 slots, matching the highest index, 29, used above.
      String[] table = new String[30];
      int tableIndex = 0;
      String encoded = "";
      int encodedLength = "".length();
      int chunkLength = 17;
      int position = -1;
      int seed = 109;
      boolean lastPart = false;

      while (true) {
         position++;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int charIndex = 0;

         do {
            int mask;
            switch (charIndex % 7) {
            case 0:
               mask = 46;
               break;
            case 1:
               mask = 45;
               break;
            case 2:
               mask = 82;
               break;
            case 3:
               mask = 42;
               break;
            case 4:
               mask = 123;
               break;
            case 5:
               mask = 96;
               break;
            default:
               mask = 123;
               break;
            }

            // Each character is XORed with the part's seed combined with a mask chosen by the
            // character's position modulo 7.
            chars[charIndex] = (char)(chars[charIndex] ^ (seed ^ mask));
            charIndex++;
         } while (charIndex < chars.length);

         table[tableIndex++] = new String(chars).intern();
         // After each chunk, the next character gives the length of the following chunk. When a
         // part runs out, the second part is loaded once, and the loop ends after it.
         if ((position += chunkLength) < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         if (lastPart) {
            break;
         }

         encoded = "";
         encodedLength = "".length();
         chunkLength = 27;
         position = -1;
         seed = 90;
         lastPart = true;
      }

      STRING_TABLE = table;
   }
}
