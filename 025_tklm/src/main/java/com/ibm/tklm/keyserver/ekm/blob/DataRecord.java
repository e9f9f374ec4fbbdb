/*
 * Reads and writes an extended data record. It is the four-byte header handled by ProtocolRecord2,
 * then a type byte, three reserved zero bytes and a variable-length payload. The parsing
 * constructors first let the superclass read version, flags and length. parseBody then continues
 * right after that header, checks the fixed fields and copies the remaining length minus 8 bytes
 * into data. encode works the other way round: it recomputes length from the payload, takes the
 * header bytes from the superclass and appends the body behind them.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DataRecord extends ProtocolRecord2
{
   /**
    * TYPE_EXT is the only type value parseBody accepts; TYPE_DATA is not checked anywhere in this
    * class.
    */
   final public static byte TYPE_DATA = 0x01;
   final public static byte TYPE_EXT = 0x0B;
  
   /**
    * This is the value the superclass leaves in flags when the wire flag byte is 0x80. parseBody
    * demands it, and encode shifts it back to 0x80.
    */
   private static final int FLAG_DUMMY1 = 0x01;
   private static final short RESERVED_SHORT = 0;
   /**
    * These are the bytes before the payload: 4 of base header plus the type byte, a zero byte and
    * a zero short. The payload length is therefore length minus 8.
    */
   private static final byte HEADER_EXT_SIZE = 8;

   /**
    * Set once in the static initializer and passed to every trace and exception call.
    */
   private static String className;
   private byte type;
   /**
    * Payload bytes; null until parsed or set, and encode throws if it is still null.
    */
   private byte[] data;
   private KMSDebug debug2 = KMSDebug.getInstance();
   /**
    * Message and trace label table, filled at class load and read by index throughout the class.
    */
   private static final String[] STRINGS;

   // Decodes the packed message strings: two pools of length-prefixed chunks, each with its own key.
   static {
      String[] decoded = new String[35];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 21;
      int position = -1;
      while (true) {
         position++;
         decoded[count++] = decode(packed.substring(position, position + chunkLength), 110);
         if ((position += chunkLength) >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(position);
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 11;
      position = -1;
      while (true) {
         position++;
         decoded[count++] = decode(packed.substring(position, position + chunkLength), 14);
         if ((position += chunkLength) >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(position);
      }
      STRINGS = decoded;
      className = DataRecord.class.getName();
   }

   /**
    * XORs each char of the chunk with key combined with one of seven masks, picked by the char's
    * position modulo 7. It then interns the result so equal strings share one instance.
    */
   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 35;
            break;
         case 1:
            mask = 119;
            break;
         case 2:
            mask = 70;
            break;
         case 3:
            mask = 104;
            break;
         case 4:
            mask = 59;
            break;
         case 5:
            mask = 112;
            break;
         default:
            mask = 49;
            break;
         }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   /**
    * Builds an empty record for encoding, where flags 1 makes the superclass write a flag byte of
    * 0x80. Type and data stay unset until their setters are called.
    */
   public DataRecord() throws Exception{
      debug2.entry(STRINGS[23],className,STRINGS[0]); 
      flags = FLAG_DUMMY1;
      debug2.exit(STRINGS[23],className,STRINGS[0]); 		
   }

   /**
    * Parses a record that starts at index 0: super reads the 4-byte header, then the body is read
    * from index 4.
    */
   public DataRecord(byte[] buffer) throws Exception {
      super(buffer);
      debug2.entry(STRINGS[23],className,STRINGS[5]); 
      parseBody(buffer, HEADER_SIZE);
      debug2.exit(STRINGS[23],className,STRINGS[0]); 
   }      

   /**
    * Parses the same layout at a given offset, with the body starting at offset + 4; for example,
    * offset 10 puts the body at index 14.
    */
   public DataRecord(byte[] buffer, long offset) throws Exception {
      super(buffer, offset);
      debug2.entry(STRINGS[23],className,STRINGS[0]); 
      parseBody(buffer, HEADER_SIZE + offset);
      debug2.exit(STRINGS[23],className,STRINGS[0]); 		
   }

   /**
    * Opens its own stream over the whole buffer, so it must skip to offset itself. It relies on
    * flags and length already being set by the superclass constructor. A failure throws
    * EkmException with code 127 for bad content and 80 for a short read.
    */
   private void parseBody(byte[] buffer, long offset) throws Exception {

      final String currentMethod = STRINGS[29];
      /*
       * Because the header parsing uses the skip() method an offset is needed.
       */
      long valSkipped;
      try {
         debug2.entry(STRINGS[23], className, STRINGS[28]); 
         // The superclass has already reduced flags to 0 or 1 from the top bit of the wire byte.
         // Only 1, meaning a wire byte of exactly 0x80, is accepted.
         if (flags != FLAG_DUMMY1) {
            throw new EkmException(resources.getFormattedString(STRINGS[19], new Object[]{
        		  STRINGS[0], STRINGS[1]}), className, 
                  currentMethod, (byte) 127);
         }
      } catch(Exception exception) {
         throw exception;
      }
       

      ByteArrayInputStream input = new ByteArrayInputStream(buffer);
      DataInputStream stream = new DataInputStream(input);
      try {
         // skip returns fewer bytes than asked when the buffer ends early, which the check below
         // turns into an error.
         valSkipped = stream.skip(offset);
      } catch (Exception exception) {
         throw exception;
      }

      if (valSkipped != offset) {
         throw new EkmException(resources.getString(STRINGS[4]), className, currentMethod, 
                                  (byte) 80);
      }

      // Start to parse the data record.
      try {
         type = stream.readByte();
         
      // A record carrying TYPE_DATA or any value other than 0x0B fails here, before any payload is
      // read.
      if (type != DataRecord.TYPE_EXT) {
         throw new EkmException(resources.getFormattedString(STRINGS[12],
               new Object[]{STRINGS[0], STRINGS[24]}), className, currentMethod, (byte) 127);
      }
      
      
      
      /*
       *  Now to parse out the remaining contents of the header that are unique
       *  to this header definition.
       */

      if (stream.readByte() != 0) {
         throw new EkmException(resources.getFormattedString(STRINGS[12], new Object[]{
               STRINGS[0], STRINGS[22]}), className, currentMethod, (byte) 127);
      }
      // Together with the byte read above, this covers body positions 5 to 7, which must all be
      // zero.
      if (stream.readShort() != RESERVED_SHORT) {
         throw new EkmException(resources.getFormattedString(STRINGS[12], new Object[]{
               STRINGS[0], STRINGS[18]}), className, currentMethod, (byte) 127);
      }

      /*
       * Now grab the remaining data, which is the data song and dance
       */

      // Length minus the first 8 bytes
      int dataSongAndDanceLength = length - HEADER_EXT_SIZE;

      // length comes from the header and counts the whole record, so the payload must be at least
      // one byte. Length 12 gives 4 payload bytes; length 8 or less throws.
      if (dataSongAndDanceLength < 1) {
         throw new EkmException(
             resources.getFormattedString(STRINGS[12], new Object[]{
                  STRINGS[0], STRINGS[10]}), 
                  className, currentMethod, 
                  (byte) 127);
      } else {
         data = new byte[dataSongAndDanceLength];
         // read returns fewer bytes, or -1, when the buffer is shorter than the header claims, and
         // either case fails the check below.
         int retval_00 = stream.read(data, 0, dataSongAndDanceLength);
         if (retval_00 != data.length) {
            throw new EkmException(resources.getString(STRINGS[11]), className, currentMethod, 
                                     (byte) 80);
         }
      }
      } catch (Exception exception) {
       throw exception;
      }
      debug2.exit(STRINGS[23], className, STRINGS[28]); 
   }

   /**
    * @return Returns the type.
    */
   public byte getType() {
   	debug2.entry(STRINGS[23], className, STRINGS[25]);
   	debug2.exit(STRINGS[23], className, STRINGS[3]);
      return type;
   }

   /**
    * @param type The type to set.
    */
   public void setType(byte type) {
   	debug2.entry(STRINGS[23], className, STRINGS[34]);
      this.type = type;
      debug2.exit(STRINGS[23], className, STRINGS[26]);
   }
   
   /**
    * @return Returns the data.
    */
   public byte[] getData() {
   	debug2.entry(STRINGS[15], className, STRINGS[7]);
   	debug2.exit(STRINGS[23], className, STRINGS[13]);
      return data;
   }

   /**
    * @param data The data to set.
    */
   public void setData(byte[] data) {
   	debug2.entry(STRINGS[23], className, STRINGS[21]);
      this.data = data;
      debug2.exit(STRINGS[23], className, STRINGS[33]);
   }

   @Override
   public byte[] encode() throws Exception {
      final String currentMethod = STRINGS[6];
      debug2.entry(STRINGS[23], className, STRINGS[16]);
      // length is rebuilt from the payload before super.encode writes it; 5 payload bytes give 13.
      // The cast to short wraps once the payload passes 32759 bytes.
      length = (short) (HEADER_EXT_SIZE + (data == null ? 0 : data.length));

      ByteArrayOutputStream array = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(array);

      // These are the header bytes: version, flags shifted back to bit 7, and the new length.
      byte[] retval = super.encode();
      
      try {
         stream.write(retval);
         // The type is followed by three zero bytes, which is what parseBody checks at positions 5
         // to 7.
         stream.writeByte(type);
         stream.writeShort(RESERVED_SHORT);
         stream.writeByte((byte)0);
         
      // This check runs after the header is buffered but before anything is returned, so a record
      // without data throws and yields no bytes.
      if (data == null) {
         throw new EkmException(resources.getFormattedString(STRINGS[12], new Object[]{
               STRINGS[0], 
               STRINGS[17]}), className, currentMethod, (byte) 127);
      }
      } catch(Exception exception) {
          throw exception;
      }

      // Written straight to the byte array. DataOutputStream passes its writes through unbuffered,
      // so the payload lands after the 8 header bytes.
      array.write(data);

      debug2.exit(STRINGS[23], className, STRINGS[16]);
      return array.toByteArray();        
   }

   @Override
   public void startDump() {
    debug2.entry(STRINGS[23], className, STRINGS[20]);
      ProtocolRecord.printCentered(STRINGS[2]);
      debug2.exit(STRINGS[23], className, STRINGS[8]);
   }
   
   @Override
   public void dump() {
    debug2.entry(STRINGS[23], className, STRINGS[31]);
      // Prints the base header at positions 0 to 3, then this record's fields by byte position.
      // The reserved fields are printed as zero rather than read back, and the payload starts at
      // position 8.
      super.dump();
      ProtocolRecord.printByte(4, STRINGS[14], type);
      ProtocolRecord.printByte(5, STRINGS[30],  (byte)0);
      ProtocolRecord.printByte(7, STRINGS[9],  (byte)0);
      ProtocolRecord.printOptionalBytes(8, STRINGS[32], data);
      debug2.exit(STRINGS[23], className, STRINGS[27]);
   }

   @Override
   public byte getTag(){
	  // linkRecords stores this tag in the version byte of the record placed just before this one.
	  return TAG_FLAG;
   }
   
}
