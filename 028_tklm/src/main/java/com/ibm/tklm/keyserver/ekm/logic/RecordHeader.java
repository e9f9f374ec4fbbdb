package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class RecordHeader {
   byte[] tag = new byte[2]; // 2 bytes
   BigInteger length; // 2 bytes
   byte type; // 1 byte
   byte flags; // 1 byte, low nibble
   byte[] counter = new byte[4]; // 4 bytes
   BigInteger keyId; // 1 byte
   byte reserved1; // 1 byte
   byte reserved2; // 1 byte

   byte[] buffer;
   BigInteger totalLength;

   private KMSDebug debugger= KMSDebug.getInstance();
   private static String __logClass;
   private static final String[] __messages;

   static {
      // Decodes the string table used by this class
      String[] decoded = new String[33];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u0005';
      int position = -1;
      decode: while (true) {
         int key = 59;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int stage = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               switch (index % 7) {
               case 0:
                  mask = 10;
                  break;
               case 1:
                  mask = 20;
                  break;
               case 2:
                  mask = 98;
                  break;
               case 3:
                  mask = 21;
                  break;
               case 4:
                  mask = 28;
                  break;
               case 5:
                  mask = 48;
                  break;
               default:
                  mask = 4;
                  break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            } while (index < chars.length);
            String value = new String(chars).intern();
            switch (stage) {
            case 0:
               decoded[count++] = value;
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
               }
               break decode;
            default:
               decoded[count++] = value;
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decode;
               }
               encoded = "";
               encodedLength = ""
                     .length();
               chunkLength = '\u0016';
               position = -1;
               break;
            }
            key = 117;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
      __messages = decoded;
      __logClass = __messages[29];
   }

   // ---------- RECORD HEADER -------------------------------//
   // +========+========+========+========+=======+========+==========+==========+========+============+============+
   // | (2)    | Tag (2)| Len (2)| Type   | (1)   | Flags  | Counter 4| Key Info | (4)    | Reserved 1 | Reserved 2 |
   // +========+========+========+========+=======+========+==========+==========+========+============+============+
   RecordHeader(byte type2, byte flags2, byte res1, byte res2) throws KLMException {

      debugger.entry(__messages[7], __logClass, __messages[24]);
      length = new BigInteger(__messages[26]);
      keyId = new BigInteger(__messages[4]);
      totalLength = new BigInteger("" + (length.intValue() + 6));
      buffer = new byte[totalLength.intValue()];

      int i_pos = 0;

      // Set Tag information
      tag[0] = 0x22;
      tag[1] = 0;

      type = type2;
      reserved1 = res1;
      reserved2 = res2;
      flags = flags2;

      // Copy tag information
      System.arraycopy(tag, 0, buffer, 2, tag.length);
      i_pos = 2 + tag.length;
      // Copy length information
      buffer[i_pos] = 0;
      i_pos += 1;
      buffer[i_pos] = 0x12;
      i_pos += 1;

      // Copy type
      buffer[i_pos] = type2;
      i_pos += 1;

      i_pos += 1;

      // Copy flags
      buffer[i_pos] = flags;
      i_pos += 1;

      // Counter stays zero

      i_pos += 4;

      // Copy keyid

      buffer[i_pos] = 0x0A;
      i_pos += 1;

      i_pos += 4;

      buffer[i_pos] = reserved1;
      i_pos += 1;

      buffer[i_pos] = reserved2;
      debugger.exit(__messages[7], __logClass, __messages[12]);
   }

   RecordHeader(byte[] buffer2, int i_pos) throws KLMException {
      debugger.entry(__messages[7], __logClass, __messages[1]);
      parse(buffer2, i_pos);
      debugger.exit(__messages[7], __logClass, __messages[23]);
   }

   void parse(byte[] buffer2, int i_pos) throws KLMException {
      debugger.entry(__messages[7], __logClass, __messages[32]);
      int p_pos = i_pos + 2;
      System.arraycopy(buffer2, p_pos, tag, 0, 2);
      p_pos += 2;
      if (tag[0] != 0x22 || tag[1] != 0) {
         debugger.exit(__messages[7], __logClass, __messages[0], __messages[2]);
         throw new KLMException(2, 1, __messages[19]);
      }
      byte[] tmp_len = new byte[2];
      tmp_len[0] = buffer2[p_pos++];
      tmp_len[1] = buffer2[p_pos++];
      length = new BigInteger(tmp_len);

      if (length.intValue() < 0x12
            || length.intValue() + 6 > buffer2.length - i_pos) {
         debugger.exit(__messages[7], __logClass, __messages[0],
               __messages[6]);
         throw new KLMException(2, 14, __messages[21]);
      }
      type = buffer2[p_pos++];
      if (type == 0x40) {
         debugger.exit(__messages[7], __logClass, __messages[0],
               __messages[13]);
         throw new KLMException(2, 21, __messages[16]);
      }
      p_pos += 1;
      flags = (byte) ((byte) (buffer2[p_pos] << 4) >> 4);
      p_pos += 1;
      System.arraycopy(buffer2, p_pos, counter, 0, 4);
      p_pos += 4;
      byte[] tmp_ki = new byte[1];
      tmp_ki[0] = buffer2[p_pos++];
      keyId = new BigInteger(tmp_ki);
      if (keyId.intValue() < 0x0A) {
         debugger.trace(__messages[7], __logClass, __messages[0],
               __messages[5]);
         throw new KLMException(2, 21, __messages[22]);
      }
      p_pos += 4;
      reserved1 = buffer2[p_pos++];
      reserved2 = buffer2[p_pos++];
      // record_bytes
      totalLength = new BigInteger("" + (length.intValue() + 6));
      buffer = new byte[totalLength.intValue()];
      System.arraycopy(buffer2, i_pos, buffer, 0, totalLength.intValue());
      debugger.exit(__messages[7], __logClass, __messages[0]);
   }

   byte getType() {
      debugger.entry(__messages[7], __logClass, __messages[20]);
      debugger.exit(__messages[7], __logClass, __messages[11]);
      return type;
   }

   byte getFlags() {debugger.entry(__messages[7], __logClass, __messages[15]);
      debugger.exit(__messages[7], __logClass, __messages[3]);
      return flags;
   }

   byte[] getCounter() {debugger.entry(__messages[7], __logClass, __messages[30]);
      debugger.exit(__messages[7], __logClass, __messages[14]);
      return counter;
   }

   byte getReserved1() {debugger.entry(__messages[27], __logClass, __messages[25]);
      debugger.exit(__messages[7], __logClass, __messages[31]);
      return reserved1;
   }

   byte getReserved2() {debugger.entry(__messages[7], __logClass, __messages[17]);
      debugger.exit(__messages[7], __logClass, __messages[18]);
      return reserved2;
   }

   int getLength() {
      debugger.entry(__messages[7], __logClass, __messages[9]);
      debugger.exit(__messages[7], __logClass, __messages[8]);
      return totalLength.intValue();
   }

   byte[] getBuffer() {debugger.entry(__messages[7], __logClass, __messages[28]);
      debugger.exit(__messages[7], __logClass, __messages[10]);
      return buffer;
   }
}
