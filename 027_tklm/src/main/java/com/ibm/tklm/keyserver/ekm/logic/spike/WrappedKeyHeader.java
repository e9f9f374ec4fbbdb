/*
 * Represents a short header that starts with marker byte 0x55 and is either parsed from a byte
 * range or built from a key length. Both paths share one layout: the marker at byte 0, the header
 * type at byte 1, four skipped bytes, a two-byte key length at bytes 6 and 7, and a flag at byte
 * 8. The parsing constructor delegates to parse, which checks the marker before copying the range
 * into buffer. The building constructor writes the fields into a fresh buffer, and the getters
 * expose the results.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class WrappedKeyHeader {
   byte marker;
   byte headerType;
   BigInteger keyLength;
   byte flag;
   byte[] buffer;
   BigInteger size;
   private KMSDebug debug;
   private static String logTag;
   private static final String[] strings;

   /**
    * The caller supplies the header's byte length, which becomes size and the copied range; it is
    * not checked against the nine bytes parse reads.
    */
   WrappedKeyHeader(byte[] data, int offset, int length) throws KLMException {
      this.debug = KMSDebug.getInstance();
      this.debug.entry(strings[1], logTag, strings[11]);
      this.debug.trace(strings[1], logTag, strings[11], strings[6] + offset + strings[10] + length);
      this.parse(data, offset, length);
      this.debug.exit(strings[1], logTag, strings[11]);
   }

   WrappedKeyHeader(int keyLength) throws KLMException {
      this.debug = KMSDebug.getInstance();
      this.debug.entry(strings[1], logTag, strings[8]);
      this.keyLength = new BigInteger("" + keyLength);
      this.marker = 85;
      this.headerType = 16;
      this.flag = 0;
      // The buffer size comes from a stored numeric string. The writes below end at offset 9, so
      // that value must be at least 9.
      this.size = new BigInteger(strings[9]);
      this.buffer = new byte[this.size.intValue()];
      int offset = 0;
      this.buffer[offset] = this.marker;
      ++offset;
      this.buffer[offset] = this.headerType;
      ++offset;
      // Bytes 2 to 5 are left at zero; parse skips the same four bytes.
      offset += 4;
      System.arraycopy(EkmSettings.intToFixedBytes(keyLength, 2), 0, this.buffer, offset, 2);
      offset += 2;
      this.buffer[offset] = this.flag;
      ++offset;
      this.debug.exit(strings[1], logTag, strings[8]);
   }

   void parse(byte[] data, int offset, int length) throws KLMException {
      this.debug.entry(strings[1], logTag, strings[4]);
      // The marker is recorded before validation, so it reflects the input byte even when parse
      // throws.
      this.marker = data[offset];
      this.size = new BigInteger("" + length);
      this.debug.trace(strings[1], logTag, strings[4], strings[2] + this.size);
      int position = offset;
      // 0x55 is the only accepted marker. The check happens before anything is copied, so a
      // rejected header leaves buffer unset.
      if (data[offset] != 85) {
         this.debug.exit(strings[1], logTag, strings[4], strings[0]);
         throw new KLMException(2, 1, strings[7], new Object[]{strings[5]});
      } else {
         this.buffer = new byte[length];
         // Copies length bytes starting at offset; System.arraycopy throws
         // IndexOutOfBoundsException if that range does not fit in data.
         System.arraycopy(data, offset, this.buffer, 0, length);
         ++position;
         // The field reads below go to data, not to the copied buffer, so they use bytes offset +
         // 1 through offset + 8 whatever length is.
         this.headerType = data[position];
         ++position;
         position += 4;
         byte[] lengthBytes = new byte[2];
         lengthBytes[0] = data[position++];
         lengthBytes[1] = data[position++];
         // Signed big-endian value: 0x01 0x00 gives 256, while 0x80 0x00 gives -32768.
         this.keyLength = new BigInteger(lengthBytes);
         this.flag = data[position];
         ++position;
         // Position ends at offset + 9 after the flag byte, which is what this trace reports.
         this.debug.trace(strings[1], logTag, strings[4], strings[6] + offset + strings[3] + position);
         this.debug.exit(strings[1], logTag, strings[4]);
      }
   }

   int getSize() {
      // For a parsed header this is the length argument; for a built one it is the stored constant
      // size.
      return this.size.intValue();
   }

   byte[] getBuffer() {
      return this.buffer;
   }

   byte getMarker() {
      return this.marker;
   }

   int getKeyLength() {
      return this.keyLength.intValue();
   }

   byte getFlag() {
      return this.flag;
   }

   // First step of unmasking a string literal: single-character strings get their first character flipped.
   private static char[] prepareChars(String text) {
      char[] chars = text.toCharArray();
      int length;
      do {
         length = chars.length;
         if (length >= 2) {
            return chars;
         }
      } while (length == 0);
      // Single characters are XORed with 2 before the rolling pass; longer strings pass through
      // unchanged.
      chars[0] ^= 2;
      return chars;
   }

   // Second step of unmasking a string literal: XOR with a five-value rolling key.
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length > 1;

      while(true) {
         if (checkEnd) {
            if (length <= index) {
               return (new String(chars)).intern();
            }

            checkEnd = false;
            continue;
         }

         char[] target = chars;
         int position = index;

         while(true) {
            char current = target[position];
            int key;
            // The key for this class; for example, index 4 gives key 2, and index 5 wraps back to
            // 46.
            switch(index % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 23;
               break;
            case 2:
               key = 79;
               break;
            case 3:
               key = 45;
               break;
            default:
               key = 2;
            }

            target[position] = (char)(current ^ key);
            ++index;
            if (length != 0) {
               checkEnd = true;
               break;
            }

            target = chars;
            position = length;
         }
      }
   }

   static {
      strings = new String[] {
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars(""))
      };
      logTag = decodeChars(prepareChars(""));
   }
}
