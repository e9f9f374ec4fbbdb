/*
 * Parses one key block out of a byte array. The block is a 16-byte header (2-byte version, 2-byte
 * length, 8-byte sequence number, a nibble byte, a kind byte and two skipped bytes) followed by
 * SpikeRecord attributes that fill the rest of the declared length. The constructor runs parse
 * once, which also keeps a copy of the whole block, declared length plus four bytes, in data. The
 * getters then read the parsed fields, and getAlias and getAliasBytes lazily pick the alias from
 * the attribute records. Debug calls use tag strings built by the two private string helpers.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;
import java.util.ArrayList;

class KeyBlock {
   byte[] version = new byte[2];
   BigInteger totalLength;
   BigInteger sequenceNumber;

   byte highNibble;
   byte lowNibble;
   byte kind;
   byte padding;
   byte[] data;
   BigInteger size;
   ArrayList attributes = new ArrayList();
   String alias;
   byte[] aliasBytes;
   private KMSDebug debug = KMSDebug.getInstance();
   private static String logTag = decodeChars(prepareChars(""));
   private static final String[] strings = new String[] {
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars("")),
      decodeChars(prepareChars(""))
   };

   KeyBlock(byte[] data, int offset) throws KLMException {
      this.debug.entry(strings[1], logTag, strings[5]);
      this.parse(data, offset);
      this.debug.exit(strings[1], logTag, strings[5]);
   }

   void parse(byte[] data, int offset) throws KLMException {
      int position = offset;
      this.debug.entry(strings[1], logTag, strings[4]);
      // Guarantees that the 16 fixed header bytes read below are in range before any index is
      // touched.
      if (offset < 0 || data.length - offset < 16) {
         this.debug.exit(strings[1], logTag, strings[4]);
         throw new KLMException(2, 1, strings[2]);
      }
      System.arraycopy(data, position, this.version, 0, 2);
      position += 2;
      // Only version bytes 0x00 0x21 are accepted; anything else raises the same error as a
      // truncated block.
      if (this.version[0] != 0 || this.version[1] != 33) {
         this.debug.exit(strings[1], logTag, strings[4], strings[3] + this.version[0] + this.version[1]);
         throw new KLMException(2, 1, strings[2]);
      } else {
         byte[] lengthBytes = new byte[2];
         lengthBytes[0] = data[position++];
         lengthBytes[1] = data[position++];
         // BigInteger reads the two bytes as a signed big-endian number, so 0x00 0x28 gives 40,
         // while a first byte of 0x80 or more gives a negative value that the next check rejects.
         this.totalLength = new BigInteger(lengthBytes);
         int blockLength = this.totalLength.intValue();
         // The block is later copied as length plus four bytes from offset, so this bound keeps
         // that copy inside data; for example, offset 0 and length 40 need at least 44 bytes.
         if (blockLength < 0 || blockLength > data.length - offset - 4) {
            this.debug.exit(strings[1], logTag, strings[4]);
            throw new KLMException(2, 1, strings[2]);
         }
         byte[] sequenceBytes = new byte[8];
         System.arraycopy(data, position, sequenceBytes, 0, 8);
         this.sequenceNumber = new BigInteger(sequenceBytes);
         position += 8;
         // The arithmetic shift keeps the sign, so byte 0xA5 gives 0xFA, not 0x0A. The left shift
         // below moves the low four bits up, so 0xA5 gives 0x50.
         this.highNibble = (byte)(data[position] >> 4);
         this.lowNibble = (byte)(data[position] << 4);
         ++position;
         this.kind = data[position];
         ++position;
         // Bytes 14 and 15 are skipped, leaving position at offset + 16, where the attribute
         // records start.
         ++position;
         ++position;
         SpikeRecord record;
         // The declared length is measured from the block start, so records are parsed until
         // position reaches offset + totalLength; a length of 16 or less yields no records.
         for(; position - offset < this.totalLength.intValue(); position += record.getEncodedLength()) {
            record = new SpikeRecord(data, position);
            // A non-positive record length would never advance position, so it is treated as
            // malformed instead of looping forever.
            if (record.getEncodedLength() <= 0) {
               this.debug.exit(strings[1], logTag, strings[4]);
               throw new KLMException(2, 1, strings[2]);
            }
            this.attributes.add(record);
         }

         this.debug.trace(strings[1], logTag, strings[4], strings[0] + this.attributes.size());
         // The stored size is the declared length plus four; that many bytes are copied into data,
         // and getSize returns this value.
         this.size = new BigInteger("" + (this.totalLength.intValue() + 4));
         this.data = new byte[this.size.intValue()];
         System.arraycopy(data, offset, this.data, 0, this.size.intValue());
         this.debug.exit(strings[1], logTag, strings[4]);
      }
   }

   int getSize() {
      return this.size.intValue();
   }

   byte[] getData() {
      return this.data;
   }

   ArrayList getAttributes() {
      return this.attributes;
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

   public BigInteger getSequenceNumber() {
      return this.sequenceNumber;
   }

   public String getAlias() {
      if (this.alias != null) {
         return this.alias;
      } else {
         if (this.attributes != null) {
            // There is no break, so when several type-1 records exist the last one wins. If none
            // exists, alias stays null and the scan repeats on every call.
            for(int index = 0; index < this.attributes.size(); ++index) {
               SpikeRecord record = (SpikeRecord)this.attributes.get(index);
               if (record.getType() == 1) {
                  this.alias = EkmSettings.toHexString(record.getData());
               }
            }
         }

         return this.alias;
      }
   }

   public byte[] getAliasBytes() {
      if (this.aliasBytes != null) {
         return this.aliasBytes;
      } else {
         if (this.attributes != null) {
            for(int index = 0; index < this.attributes.size(); ++index) {
               SpikeRecord record = (SpikeRecord)this.attributes.get(index);
               if (record.getType() == 1) {
                  this.aliasBytes = record.getData();
                  // Sets both the raw bytes and their hex form, so a later getAlias call returns
                  // the cached string; getAlias itself never fills aliasBytes.
                  this.alias = EkmSettings.toHexString(this.aliasBytes);
               }
            }
         }

         return this.aliasBytes;
      }
   }

   // First step of unmasking a string literal: single-character strings get their first character flipped.
   private static char[] prepareChars(String text) {
      char[] chars = text.toCharArray();
      int length;
      do {
         length = chars.length;
         // Strings of two or more characters pass through unchanged; a single character is XORed
         // with 9 before the rolling-key pass.
         if (length >= 2) {
            return chars;
         }
      } while (length == 0);
      chars[0] ^= 9;
      return chars;
   }

   // Second step of unmasking a string literal: XOR with a five-value rolling key.
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length > 1;

      while(true) {
         // The flag alternates between two steps: a check pass returns once index reaches length,
         // and otherwise the inner loop XORs character index with the key for index % 5 (index 3
         // gives 89) and sets the flag again.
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
            switch(index % 5) {
            case 0:
               key = 42;
               break;
            case 1:
               key = 105;
               break;
            case 2:
               key = 122;
               break;
            case 3:
               key = 89;
               break;
            default:
               key = 9;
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
}
