/*
 * Extends the fixed 16-byte block header by copying it into a new array with four zero bytes
 * appended, giving a 20-byte buffer. The superclass constructor builds the header first. This
 * constructor then calls pad, which reads the header through getBuffer. getPayload returns the
 * padded array, and getHeaderLength is overridden to report its length. The remaining getters
 * return fields declared in this class. Debug tags come from the two string helpers, run in the
 * static block.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class PaddedBlock extends BlockHeader {
   byte[] version = new byte[2];
   BigInteger reserved2;
   BigInteger serial;

   byte highNibble;
   byte lowNibble;
   byte kind;
   byte spare;
   byte[] paddedBuffer;
   BigInteger paddedLength;
   private KMSDebug debug;
   private static String logTag;
   private static final String[] strings;

   PaddedBlock() throws KLMException {
      this.debug = KMSDebug.getInstance();
      this.debug.entry(strings[1], logTag, strings[0]);
      // Runs after BlockHeader's constructor has filled the header, so pad sees the complete 16
      // bytes.
      this.pad();
      this.debug.exit(strings[1], logTag, strings[0]);
   }

   void pad() throws KLMException {
      this.debug.entry(strings[1], logTag, strings[2]);

      byte[] header;
      // Any exception while fetching the header is logged and rethrown wrapped in KLMException,
      // the only checked type pad declares.
      try {
    	  header = super.getBuffer();
      } catch (Exception ex) {
         this.debug.trace(strings[1], logTag, strings[2], ex);
         throw new KLMException(ex);
      }

      // The length is the header length plus four, 16 + 4 = 20 with the header built by the
      // superclass.
      this.paddedLength = new BigInteger("" + (header.length + 4));
      this.paddedBuffer = new byte[this.paddedLength.intValue()];
      int offset = 0;
      System.arraycopy(header, 0, this.paddedBuffer, 0, header.length);
      offset += header.length;

      // Appends the four zero bytes after the copied header, filling offsets 16 to 19.
      for(int index = 0; index < 4; ++index) {
         this.paddedBuffer[offset++] = 0;
      }

      this.debug.exit(strings[1], logTag, strings[2]);
   }

   @Override
   int getHeaderLength() {
      return this.paddedLength.intValue();
   }

   byte[] getPayload() {
      return this.paddedBuffer;
   }

   public byte getKind() {
      return this.kind;
   }

   public byte getHighNibble() {
      return this.highNibble;
   }

   public byte getLowNibble() {
      return this.lowNibble;
   }

   public BigInteger getSerial() {
      return this.serial;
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
      // Single-character strings are XORed with 0x49 before decodeChars; longer strings pass
      // through unchanged.
      chars[0] ^= 0x49;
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
            // The rolling key for this class; for example, index 6 gives 6 % 5 = 1 and key 71.
            switch(index % 5) {
            case 0:
               key = 102;
               break;
            case 1:
               key = 71;
               break;
            case 2:
               key = 114;
               break;
            case 3:
               key = 118;
               break;
            default:
               key = 73;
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
      // Runs at class initialization, after BlockHeader's static setup and before the constructor
      // reads strings and logTag.
      strings = new String[] {
         decodeChars(prepareChars("")),
         decodeChars(prepareChars("")),
         decodeChars(prepareChars(""))
      };
      logTag = decodeChars(prepareChars(""));
   }
}
