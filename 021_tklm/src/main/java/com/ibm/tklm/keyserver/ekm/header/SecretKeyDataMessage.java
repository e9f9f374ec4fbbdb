/*
 * Carries a secret-key payload of 16 to 256 bytes after a parent header. Parsing lets the parent
 * read its part first, then parse checks the critical flag and the payload size implied by the
 * parent's length field. Only then does it copy the payload bytes that follow the four-byte parent
 * part. When sending, setData enforces the same size range, and toBytes recomputes the length
 * before the parent writes its part.
 */
package com.ibm.tklm.keyserver.ekm.header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SecretKeyDataMessage extends MessageHeader2 {
   /**
    * Inclusive bounds on the payload size, checked both by parse and by setData.
    */
   public static final int MIN_LENGTH = 16;
   public static final int MAX_LENGTH = 256;
   private static final String[] strings;
   private static final String className;
   private static final int VERSION = 1;
   /**
    * Key payload. It stays null until parse or setData fills it, and toBytes refuses to run while
    * it is null.
    */
   private byte[] data;

   /**
    * Outgoing messages are always marked critical, matching what parse requires on input.
    */
   public SecretKeyDataMessage() throws Exception {
      this.critical = 1;
   }

   /**
    * The payload begins four bytes after the parent header start.
    */
   public SecretKeyDataMessage(byte[] bytes) throws Exception {
      super(bytes);
      this.parse(bytes, 4L);
   }

   public SecretKeyDataMessage(byte[] bytes, long offset) throws Exception {
      super(bytes, offset);
      this.debug.trace(strings[18], className, strings[12], String.valueOf(offset));
      this.parse(bytes, offset + 4L);
   }

   /**
    * Every check comes before any payload bytes are read, so a malformed length fails with code
    * 127, while a short buffer fails with code 80.
    */
   private void parse(byte[] bytes, long offset) throws Exception {
      String methodName = strings[7];

      try {
         this.debug.trace(strings[15], className, strings[5], String.valueOf(offset));
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         if (this.critical != 1) {
            throw new EkmException(resources.getFormattedString(strings[1], new Object[]{strings[14], strings[10] + this.critical + ""}), className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         // The parent length includes its four header bytes. For example, a length of 20 gives a
         // 16-byte payload, the smallest accepted, while a length of 19 is rejected.
         if (this.length - 4 < 16) {
            throw new EkmException(resources.getFormattedString(strings[1], new Object[]{strings[14], strings[16] + (this.length - 4) + ""}), className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         if (this.length - 4 > 256) {
            throw new EkmException(resources.getFormattedString(strings[1], new Object[]{strings[14], strings[6] + (this.length - 4) + ""}), className, methodName, (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      ByteArrayInputStream input = new ByteArrayInputStream(bytes);
      DataInputStream dataInput = new DataInputStream(input);

      try {
         long skipped = dataInput.skip(offset);
         if (skipped != offset) {
            throw new EkmException(resources.getString(strings[2]), className, methodName, (byte)80);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      try {
         // The size follows from the length field already checked against the 16 to 256 range.
         this.data = new byte[this.length - 4];
         if (dataInput.read(this.data, 0, this.data.length) < this.data.length) {
            throw new EkmException(resources.getString(strings[20]), className, methodName, (byte)80);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }
   }

   /**
    * Rejects sizes outside 16 to 256 with code 127, leaving the previous payload in place.
    */
   public void setData(byte[] value) throws Exception {
      try {
         if (value.length < 16 || value.length > 256) {
            throw new EkmException(resources.getFormattedString(strings[8], new Object[]{strings[4], strings[19] + value.length}), className, strings[0], (byte)127);
         }

         // Stores the caller's array itself, so later changes to that array show up in toBytes
         // output.
         this.data = value;
      } catch (Exception e) {
         throw passThrough(e);
      }
   }

   /**
    * Record type code reported to the parent header for this class.
    */
   @Override
   public byte getType() {
      return 40;
   }

   public byte[] getData() {
      return this.data;
   }

   /**
    * Fails if no payload was set. Otherwise it writes the parent header, then the raw payload.
    */
   @Override
   public byte[] toBytes() throws Exception {
      this.debug.entry(strings[18], className, strings[13]);

      try {
         if (this.data == null) {
            throw new EkmException(strings[9], className, strings[3], (byte)127);
         }
      } catch (Exception e) {
         throw passThrough(e);
      }

      // Must run before super.toBytes so the parent writes the current size. For example, a
      // 32-byte key gives a length of 36.
      this.length = (short)(4 + this.data.length);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(output);
      byte[] header = super.toBytes();
      dataOutput.write(header);
      output.write(this.data);
      byte[] result = output.toByteArray();

      try {
         if (this.debug.isOn(strings[18])) {
            this.debug.trace(strings[18], className, strings[3], result);
         }

         this.debug.exit(strings[18], className, strings[3]);
         return result;
      } catch (Exception e) {
         throw passThrough(e);
      }
   }

   @Override
   public void beginDump() {
      DumpableRecord.printTitle(strings[11]);
   }

   /**
    * The payload is printed at offset 4, directly after the parent header fields.
    */
   @Override
   public void dumpFields() {
      super.dumpFields();
      DumpableRecord.printBytesFieldIfSet(4, strings[17], this.data);
   }

   /**
    * Returns the same exception, so the catch blocks rethrow it unchanged.
    */
   private static Exception passThrough(Exception e) {
      return e;
   }

   static {
      // Decodes the string table used for trace points and messages.
      String[] decoded = new String[21];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char segmentLength = '\f';
      int offset = -1;
      int seed = 107;
      boolean lastBlock = false;
      while (true) {
         offset++;
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int pos = 0;
         do {
            int key;
            switch (pos % 7) {
            case 0:
               key = 35;
               break;
            case 1:
               key = 78;
               break;
            case 2:
               key = 63;
               break;
            case 3:
               key = 108;
               break;
            case 4:
               key = 103;
               break;
            case 5:
               key = 1;
               break;
            default:
               key = 21;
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
         segmentLength = '\u0012';
         offset = -1;
         seed = 92;
         lastBlock = true;
      }

      strings = decoded;
      className = SecretKeyDataMessage.class.getName();
   }
}
