/*
 * Reads and writes a protected-data header record: a parent header, then a two-byte sub-type, a
 * two-byte reserved word that must be zero, then a payload that fills the rest of the record. The
 * byte-array constructors let the parent parse its part, then call parse, which checks the
 * critical flag, sub-type and reserved word, and reads the payload whose size comes from the
 * parent's length field. When building a record, call setType before setData, because type 14
 * left-pads the payload to a fixed length. toBytes recomputes the length before writing the parent
 * part, so a record it writes can be parsed back.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ProtectedHeader extends MessageHeader2 {
   private static final String[] strings;
   private static final String className;
   private static final byte VERSION = 1;
   private static final short RESERVED = 0;
   private static final byte HEADER_LENGTH = 8;
   /**
    * Sub-type word. parse accepts only 21, while setType accepts 14 or 21. Type 14 switches
    * setData into fixed-length padding mode.
    */
   private short type2;
   /**
    * Set only by setType(14). Only its length is used, as the target size for setData. With type
    * 14 it must be set before setData runs.
    */
   private byte[] expectedData;
   private byte[] data;

   /**
    * Records built for sending are always marked critical, which parse also demands of received
    * ones.
    */
   public ProtectedHeader() throws Exception {
      this.critical = 1;
   }

   /**
    * The payload fields start four bytes past the start of the parent header, so parse skips those
    * four bytes.
    */
   public ProtectedHeader(byte[] bytes) throws Exception {
      super(bytes);
      this.parse(bytes, 4L);
   }

   /**
    * The record may sit inside a larger buffer. The parent reads at offset, and this header's own
    * fields begin four bytes later.
    */
   public ProtectedHeader(byte[] bytes, long offset) throws Exception {
      super(bytes, offset);
      this.debug.trace(strings[9], className, strings[1], String.valueOf(offset));
      this.parse(bytes, offset + 4L);
   }

   /**
    * Throws an EkmException with code 127 for bad field values and code 80 when the buffer is too
    * short. Fields are read in wire order, so the checks must stay in this sequence.
    */
   private void parse(byte[] bytes, long offset) throws Exception {
      String methodName = strings[22];

      try {
         this.debug.trace(strings[10], className, strings[20], String.valueOf(offset));
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         // Relies on the parent constructor having already read the critical flag from the same
         // bytes.
         if (this.critical != 1) {
            throw new EkmException(strings[6], className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      ByteArrayInputStream input = new ByteArrayInputStream(bytes);
      DataInputStream dataInput = new DataInputStream(input);

      try {
         // A DataInputStream over a byte array skips fewer bytes only when the buffer ends early,
         // which is reported as a truncation.
         long skipped = dataInput.skip(offset);
         if (skipped != offset) {
            throw new EkmException(strings[4], className, methodName, (byte)80);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         this.type2 = dataInput.readShort();
         this.debug.trace(strings[10], className, strings[23], String.valueOf(this.type2));
         DumpableRecord.traceInt(strings[5], this.type2);
         // Only sub-type 21 is accepted on input, even though setType also allows 14.
         if (this.type2 != 21) {
            throw new EkmException(strings[21] + this.type2 + "", className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         // Reserved word. Any nonzero value rejects the record.
         if (dataInput.readShort() != 0) {
            throw new EkmException(strings[24], className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      // The parent length counts the whole record, including the eight header bytes. For example,
      // a length of 40 gives a 32-byte payload. A length of 8 or less is rejected, because an
      // empty payload is not allowed.
      int dataLength = this.length - 8;
      if (dataLength < 1) {
         throw new EkmException(strings[25] + dataLength + "", className, methodName, (byte)127);
      } else {
         this.data = new byte[dataLength];
         // A short read means the buffer holds fewer bytes than the length field claims.
         if (dataInput.read(this.data, 0, dataLength) < dataLength) {
            throw new EkmException(strings[8], className, methodName, (byte)80);
         }
      }
   }

   public short getType2() {
      return this.type2;
   }

   /**
    * Re-applies any payload already stored, so switching to 14 pads an earlier shorter value. Any
    * type other than 14 or 21 throws with code 85.
    */
   public void setType(short type) throws Exception {
      try {
         this.type2 = type;
         System.out.println(strings[14] + ByteUtils.format(type));
         switch(type) {
         case 14:
            this.expectedData = ResponseHeader.TABLE;
            if (this.data != null) {
               this.setData(this.data);
            }
            break;
         case 21:
            if (this.data != null) {
               this.setData(this.data);
            }
            break;
         default:
            throw new EkmException(strings[13] + type + "", className, strings[2], (byte)85);
         }

      } catch (Exception e) {
         throw passThrough(e);
      }
   }

   public byte[] getData() {
      return this.data;
   }

   /**
    * For any type but 14 the array is stored as given, with no size check. For type 14 the size
    * must not exceed expectedData's length.
    */
   public void setData(byte[] value) throws Exception {
      try {
         if (this.type2 != 14) {
            this.data = value;
            this.debug.trace(strings[10], className, strings[18], String.valueOf(value.length));
            return;
         }

         int padding;
         // An exact-size value is stored without copying.
         if (value.length == this.expectedData.length) {
            this.data = value;
            return;
         }

         if (value.length > this.expectedData.length) {
            throw new EkmException(strings[16], className, strings[11], (byte)85);
         }

         // Shorter values are left-padded with zeros to the expected length.
         this.data = new byte[this.expectedData.length];
         // Example: with a 16-byte target and a 10-byte value, padding is 6 and copyLength is 10.
         // The value lands in data[6..15], and data[0..5] stays zero.
         padding = this.expectedData.length - value.length;
         int copyLength = this.data.length - padding;
         System.arraycopy(value, 0, this.data, padding, copyLength);
         this.debug.trace(strings[10], className, strings[18], String.valueOf(value.length));
      } catch (Exception e) {
         throw passThrough(e);
      }
   }

   /**
    * Record type code reported to the parent header for this class.
    */
   @Override
   public byte getType() {
      return 34;
   }

   /**
    * Fails with code 127 if no payload was set. It updates the length field first, so
    * super.toBytes writes the current size. For example, a 20-byte payload gives a length of 28.
    */
   @Override
   public byte[] toBytes() throws Exception {
      try {
         this.debug.entry(strings[10], className, strings[19]);
         if (this.data == null) {
            throw new EkmException(strings[0], className, strings[7], (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      this.length = (short)(8 + this.data.length);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(output);
      // The parent bytes come first, followed by sub-type, reserved zero and payload, matching the
      // order parse reads them.
      dataOutput.write(super.toBytes());
      dataOutput.writeShort(this.type2);
      dataOutput.writeShort(0);
      output.write(this.data);
      byte[] result = output.toByteArray();

      try {
         if (this.debug.isOn(strings[10])) {
            this.debug.trace(strings[10], className, strings[7], result);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      this.debug.exit(strings[10], className, strings[7]);
      return result;
   }

   @Override
   public void beginDump() {
      DumpableRecord.printTitle(strings[17]);
   }

   /**
    * The printed offsets 4, 6 and 8 match the byte positions of sub-type, reserved word and
    * payload. The reserved value is printed as a constant, since parse rejects anything else.
    */
   @Override
   public void dumpFields() {
      super.dumpFields();
      DumpableRecord.printShortField(4, strings[3], this.type2);
      DumpableRecord.printShortField(6, strings[15], (short)0);
      DumpableRecord.printBytesFieldIfSet(8, strings[12], this.data);
   }

   /**
    * Returns the same exception, so each catch block rethrows it unchanged.
    */
   private static Exception passThrough(Exception e) {
      return e;
   }

   static {
      // Decodes the string table used for trace points and messages.
      String[] decoded = new String[26];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char segmentLength = '(';
      int offset = -1;
      int seed = 48;
      boolean lastBlock = false;
      while (true) {
         offset++;
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int pos = 0;
         do {
            int key;
            switch (pos % 7) {
            case 0:
               key = 36;
               break;
            case 1:
               key = 106;
               break;
            case 2:
               key = 95;
               break;
            case 3:
               key = 14;
               break;
            case 4:
               key = 92;
               break;
            case 5:
               key = 28;
               break;
            default:
               key = 38;
            }

            chars[pos] = (char)(chars[pos] ^ (seed ^ key));
            pos++;
         } while (pos < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((offset += segmentLength) < encodedLength) {
            segmentLength = encoded.charAt(offset);
            continue;
         }

         if (lastBlock) {
            break;
         }

         encoded = "";
         encodedLength = "".length();
         segmentLength = '!';
         offset = -1;
         seed = 37;
         lastBlock = true;
      }

      strings = decoded;
      className = ProtectedHeader.class.getName();
   }
}
