/*
 * Builds a fixed 16-byte block header whose fields all come from constants in the constructor, so
 * every instance carries the same bytes. The constructor fills the buffer field by field with a
 * moving offset. getBuffer hands back that array itself, and getHeaderLength reports 16, which the
 * padding subclass overrides after appending its own bytes. A static initializer fills the log
 * tag.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class BlockHeader {
   protected static final byte headerType = 32;
   protected static final byte payloadType = 33;
   private static final byte reserved = 0;
   private static final int headerSize = 16;
   protected static final byte[] trailer = new byte[4];
   private static final byte markerValue = -94;
   public static final int typeCode = 32;
   protected byte marker;
   protected byte subtype;
   protected short formatId;
   protected byte flags;
   protected int length;
   byte[] buffer;
   private KMSDebug debug;
   private static String logTag;

   /**
    * Layout produced: byte 0 marker 0xA2, byte 1 subtype 32, bytes 2-3 format id 33, byte 4 flags,
    * byte 5 left zero, bytes 6-9 length 32, byte 10 left zero, byte 11 zero, and bytes 12-15 the
    * trailer bytes. The offset ends at exactly 16, the buffer size.
    */
   public BlockHeader() throws KLMException {
      this.debug = KMSDebug.getInstance();
      this.subtype = 32;
      this.formatId = 33;
      this.marker = -94;
      this.flags = 0;
      this.length = 32;
      this.buffer = new byte[16];
      int offset = 0;
      this.buffer[offset] = this.marker;
      ++offset;
      this.buffer[offset] = this.subtype;
      ++offset;
      System.arraycopy(EkmSettings.intToFixedBytes(this.formatId, 2), 0, this.buffer, offset, 2);
      offset += 2;
      this.buffer[offset] = this.flags;
      ++offset;
      // Skips byte 5 without writing it, so it keeps the zero from array allocation.
      ++offset;
      new BigInteger("" + this.length);
      System.arraycopy(EkmSettings.intToFixedBytes(this.length, 4), 0, this.buffer, offset, 4);
      offset += 4;
      // Skips byte 10; byte 11 is then written explicitly with zero.
      ++offset;
      this.buffer[offset] = 0;
      ++offset;
      // The trailer must stay four bytes long, since 12 + 4 fills the 16-byte buffer exactly and
      // anything longer would overrun it.
      System.arraycopy(trailer, 0, this.buffer, offset, trailer.length);
      offset += trailer.length;
   }

   byte[] getBuffer() {
      return this.buffer;
   }

   int getHeaderLength() {
      // Matches the buffer size built above; PaddedBlock overrides this with its padded length.
      return 16;
   }

   static {
      // Unmasks the log tag literal with a five-value rolling XOR key.
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length > 1;

      while(true) {
         if (!checkEnd) {
            char[] target = chars;
            int position = index;

            while(true) {
               char current = target[position];
               int key;
               // The key cycles with period five; for example index 7 gives 7 % 5 = 2 and key 101.
               switch(index % 5) {
               case 0:
                  key = 41;
                  break;
               case 1:
                  key = 90;
                  break;
               case 2:
                  key = 101;
                  break;
               case 3:
                  key = 113;
                  break;
               default:
                  key = 82;
               }

               target[position] = (char)(current ^ key);
               ++index;
               // Each pass transforms one character and then returns to the outer loop, which
               // stops once index reaches the array length.
               if (length != 0) {
                  break;
               }

               target = chars;
               position = length;
            }

            checkEnd = true;
            continue;
         }

         if (length <= index) {
            logTag = (new String(chars)).intern();
            break;
         }

         checkEnd = false;
      }
   }
}
