/*
 * Reads and writes a fixed 28-byte big-endian record header and checks its format. The byte-array
 * constructors call parse, which skips to the offset and confirms 28 bytes remain. It then reads
 * each field in order, rejects a wrong version or any set reserved bit with an EkmException, and
 * checks that the buffer holds the rest of the record. serialize writes the fields back in the
 * same order, rebuilding both flag bytes from constants and the two one-bit fields; dumpFields
 * prints the same layout with byte offsets.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A default-constructed header leaves every field zero; magic and checksum have no setters, so
 * they can only come from parse.
 */
public class EkmHeader {
   /* Header format version expected in the high nibble of the flags byte */
   private static final byte EXPECTED_VERSION = 2;
   /**
    * All four reserved values are zero; parse rejects a header whose reserved bits differ, and
    * serialize writes zero into those bits.
    */
   private static final byte RESERVED_1 = 0;
   private static final byte RESERVED_2 = 0;
   private static final byte RESERVED_3 = 0;
   private static final byte RESERVED_4 = 0;


   private static final String className;
   /**
    * 4 ints (16 bytes), type, flags, a reserved byte and the encoding-flags byte (4 bytes), then
    * dataLength and totalLength (8 bytes) give 28.
    */
   public static final int HEADER_SIZE = 28;
   private static KMSDebug debugLog;
   private static PropertyResource resources;

   private int magic;
   private int keyLength;
   private int checksum;
   private int attrCount;
   private byte type;
   private byte wrapped;
   private byte compressed;
   private int dataLength;
   private int totalLength;

   /**
    * Messages, field labels, log names and the resource bundle name are looked up by index in this
    * table, filled once in the static block.
    */
   private static final String[] strings;

   /*
    * Decodes the class's string table at class load, then sets up the
    * debug log and message resources.
    */
   static {
      String[] decoded = new String[31];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 17;
      int position = -1;
      int key = 56;
      boolean lastBlock = false;
      // Each pass decodes one chunk; the char just after a chunk gives the next chunk's length,
      // and once a block is used up a second block with its own starting length and key is decoded
      // before the loop stops.
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 85;
                  break;
               case 1:
                  mask = 14;
                  break;
               case 2:
                  mask = 75;
                  break;
               case 3:
                  mask = 79;
                  break;
               case 4:
                  mask = 15;
                  break;
               case 5:
                  mask = 23;
                  break;
               default:
                  mask = 89;
                  break;
            }
            // Each char is XORed with the block key combined with one of seven masks, chosen by
            // the char's position modulo 7.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength) {
            chunkLength = packed.charAt(position);
         } else if (lastBlock) {
            break;
         } else {
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 13;
            position = -1;
            key = 80;
         }
      }
      strings = decoded;
      className = EkmHeader.class.getName();
      debugLog = KMSDebug.getInstance();
      resources = new PropertyResource(strings[13]);
   }


   public EkmHeader() {

   }

   /**
    * Parses from the start of the buffer; any format error is thrown from here, so a half-built
    * header is never returned.
    */
   public EkmHeader(byte[] buffer) throws Exception {
      this(buffer, 0);
   }

   public EkmHeader(byte[] buffer, long offset) throws Exception {
      parse(buffer, offset);
   }

   private void parse(byte[] buffer, long offset) throws Exception {
      final String METHOD_NAME = strings[11];
      
      debugLog.entry(strings[17], className, strings[21]);
      if (debugLog.isOn(strings[30])) {
         byte[] data;

         // Only up to HEADER_SIZE bytes from the offset are copied for the trace, fewer if the
         // buffer ends sooner.
         int len = buffer.length-(int)offset;
         if (EkmHeader.HEADER_SIZE > len) {
            data = new byte[len];
         } else {
            data = new byte[EkmHeader.HEADER_SIZE];
         }
         System.arraycopy(buffer, (int)offset, data, 0, data.length);
         debugLog.trace(strings[30], className, strings[21], data);
      }

      ByteArrayInputStream biStream = new ByteArrayInputStream(buffer);
      DataInputStream dis = new DataInputStream(biStream);
      try {
         // skip returns fewer bytes than asked when the offset lies past the end of the buffer,
         // and that case is reported as an error.
         if (dis.skip(offset) != offset) {
            throw new EkmException(resources.getString(strings[19]), className, METHOD_NAME, (byte) 80);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         // At least the 28 header bytes must remain after the offset before any field is read.
         if (biStream.available() < HEADER_SIZE) {
            throw new EkmException(resources.getFormattedString(strings[18], new Object[] {strings[8], strings[26]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      magic = dis.readInt();
      keyLength = dis.readInt();
      checksum = dis.readInt();
      attrCount = dis.readInt();
      type = dis.readByte();
      // The high nibble of this byte is the format version and the low nibble must be zero; for
      // example 0x20 passes and 0x21 or 0x30 fails.
      byte flags = dis.readByte();

      try {
         if (((flags >> 4) & 0x0F) != EXPECTED_VERSION) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[3]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         // The mask keeps only the low nibble, so the sign extension of a negative byte cannot
         // change the result.
         if ((flags & 0x0F) != RESERVED_1) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[28]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (dis.readByte() != RESERVED_2) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[23]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      // In this byte bits 5 and 6, bit 3 and bit 1 must be clear; bit 4 is the wrapped flag and
      // bit 2 the compressed flag, and bits 7 and 0 are not checked.
      byte encFlags = dis.readByte();
      try {
         if (((encFlags >> 5) & 0x03) != RESERVED_3) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[4]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (((encFlags >> 3) & 0x01) != RESERVED_4) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[14]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if ((encFlags & 0x02) != 0) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[6]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         // Each flag is stored as 0 or 1; for example encFlags 0x14 gives wrapped 1 and compressed
         // 1, and 0x10 gives wrapped 1 and compressed 0.
         wrapped = (byte)((encFlags >> 4) & 0x01);
         compressed = (byte)((encFlags >> 2) & 0x01);
         dataLength = dis.readInt();
         totalLength = dis.readInt();
         // totalLength counts the header too, so for totalLength 100 at least 72 bytes must follow
         // the header in the buffer.
         if (biStream.available() < totalLength-HEADER_SIZE) {
            throw new EkmException(resources.getFormattedString(strings[12], new Object[] {strings[25], strings[22]}), className, METHOD_NAME, (byte) 115);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }
      debugLog.exit(strings[30], className, strings[21]);
   }


   public int getKeyLength() {
      return keyLength;
   }

   public void setKeyLength(int keyLength) {
      this.keyLength = keyLength;
   }

   public int getAttrCount() {
      return attrCount;
   }

   public void setAttrCount(int attrCount) {
      this.attrCount = attrCount;
   }

   public byte getType() {
      return type;
   }

   public void setType(byte type) {
      this.type = type;
   }

   public byte getWrapped() {
      return wrapped;
   }

   public void setWrapped(byte encrypted) {
      this.wrapped = encrypted;
   }

   public byte getCompressed() {
      return compressed;
   }

   public void setCompressed(byte compressed) {
      this.compressed = compressed;
   }

   public int getDataLength() {
      return dataLength;
   }

   public void setDataLength(int dataLength) {
      this.dataLength = dataLength;
   }

   public int getTotalLength() {
      return totalLength;
   }

   public void setTotalLength(int totalLength) {
      this.totalLength = totalLength;
   }

   /**
    * Output is always exactly HEADER_SIZE bytes, in the order parse reads them, so
    * parse(serialize()) gives back the same field values.
    */
   public byte[] serialize() throws Exception {
      final String METHOD_NAME = strings[5];
      
      debugLog.entry(strings[30], className, METHOD_NAME);
      ByteArrayOutputStream boStream = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(boStream);

      dos.writeInt(magic);
      dos.writeInt(keyLength);
      dos.writeInt(checksum);
      dos.writeInt(attrCount);
      dos.writeByte(type);
      // Writes version 2 in the high nibble, giving 0x20, with the low reserved nibble zero.
      dos.writeByte((byte)((EXPECTED_VERSION << 4) & 0xF0));
      dos.writeByte(RESERVED_2);
      // Only the lowest bit of wrapped and compressed survives the masks; wrapped 1 with
      // compressed 0 gives 0x10, while a wrapped value of 2 would be written as 0.
      dos.writeByte((byte)(((RESERVED_3 << 5) & 0x60) |
                           ((RESERVED_4 << 3) & 0x08) |
                           ((wrapped << 4) & 0x10) |
                           ((compressed << 2) & 0x04)));
      dos.writeInt(dataLength);
      dos.writeInt(totalLength);

      byte[] data = boStream.toByteArray();
      if (debugLog.isOn(strings[30]))
         debugLog.trace(strings[30], className, strings[10], data);
      debugLog.exit(strings[30], className, strings[10]);

      return data;
   }

   public void dump() {
      PacketDumper.printTitle(strings[0]);
   }

   /**
    * The offsets passed for each field match the byte positions that parse reads and serialize
    * writes, and both flag bytes are rebuilt here the same way serialize builds them.
    */
   public void dumpFields() {
      dump();
      PacketDumper.printDecimalField(0,strings[24],magic);
      PacketDumper.printDecimalField(4,strings[9],keyLength);
      PacketDumper.printDecimalField(8,strings[1],checksum);
      PacketDumper.printDecimalField(12,strings[29],attrCount);
      PacketDumper.printByteField(16,strings[2],type);
      PacketDumper.printByteField(17,strings[27],(byte)((EXPECTED_VERSION << 4) & 0xF0));
      PacketDumper.printByteField(18,strings[7],RESERVED_2);
      PacketDumper.printFlagsField(19,strings[16],(byte)(((RESERVED_3 << 5) & 0x60) |
                                                 ((RESERVED_4 << 3) & 0x08) |
                                                 ((wrapped << 4) & 0x10) |
                                                 ((compressed << 2) & 0x04)));
      PacketDumper.printDecimalField(20,strings[15],dataLength);
      PacketDumper.printDecimalField(24,strings[20],totalLength);
   }
   
   /**
    * Returns the exception unchanged, so each try/catch around a check rethrows the EkmException
    * or I/O error as it was thrown.
    */
   private static Exception wrapException(Exception e) {
      return(e);
   }

}
