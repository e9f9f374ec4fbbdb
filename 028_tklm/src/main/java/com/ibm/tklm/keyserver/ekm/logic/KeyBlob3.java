package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class KeyBlob3 {
   byte kind; // 1 byte, low two bits
   byte[] data;
   BigInteger size; // 2 bytes
   BigInteger totalSize;
   KeyParameters parameters;
   KeyBlob firstSegment;
   KeyBlob secondSegment;

   private KMSDebug debugger= KMSDebug.getInstance();
   private static String __logClass;
   private static final String[] __messages;

   static {
      // Decodes the string table used by this class
      String[] decoded = new String[23];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u0005';
      int position = -1;
      decode: while (true) {
         int key = 116;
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
                  mask = 80;
                  break;
               case 1:
                  mask = 75;
                  break;
               case 2:
                  mask = 97;
                  break;
               case 3:
                  mask = 70;
                  break;
               case 4:
                  mask = 124;
                  break;
               case 5:
                  mask = 13;
                  break;
               default:
                  mask = 43;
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
               chunkLength = '\u0012';
               position = -1;
               break;
            }
            key = 26;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
      __messages = decoded;
      __logClass = __messages[9];
   }

   // +========+==========+==========+==========+==========+
   // | Key Type | Key Size | Parameters | Segment1 | Segment2 |
   // +========+==========+==========+==========+==========+

   KeyBlob3(String[] alias, byte[][] zBytes, byte[][] xBytes, KeyBlob publicBlob,
         byte type, int randomRange, byte[] pBytes, byte[] gBytes)
         throws KLMException{
      debugger.entry(__messages[0], __logClass, __messages[1]);
      kind = type;
      this.firstSegment = publicBlob;
      size = new BigInteger("");
      parameters = new KeyParameters(pBytes, 2, 0, null, gBytes, publicBlob.getHeader()
            .getBuffer());
      byte[] param_bytes = parameters.getBytes();
      secondSegment = new KeyBlob(alias, zBytes, xBytes, publicBlob.getHeader()
            .getBuffer(), randomRange);
      int totalSize2=4 + param_bytes.length + secondSegment.getLength()
            + this.firstSegment.getLength();
      this.totalSize = new BigInteger(""
            + (totalSize2));
      this.data = new byte[totalSize2];
      int i_pos = 0;
      data[i_pos] = type;
      i_pos += 1;
      i_pos += 1;
      data[i_pos] = 0;
      i_pos += 1;
      data[i_pos] = 1;
      i_pos += 1;
      System.arraycopy(param_bytes, 0, data, i_pos, param_bytes.length);
      i_pos += param_bytes.length;
      System.arraycopy(this.firstSegment.getBytes(), 0, data, i_pos,
            this.firstSegment.getLength());
      i_pos += this.firstSegment.getLength();
      System.arraycopy(secondSegment.getBytes(), 0, data, i_pos,
            secondSegment.getLength());
      debugger.exit(__messages[0], __logClass, __messages[16]);
   }

   KeyBlob3(byte[] bytes, int pos) throws KLMException {
      debugger.entry(__messages[0], __logClass, __messages[3]);
      parse(bytes, pos);
      debugger.exit(__messages[0], __logClass, __messages[19]);
   }

   void parse(byte[] bytes, int pos) throws KLMException {
      debugger.entry(__messages[0], __logClass, __messages[8]);
      int i_pos = pos;
      kind = (byte) ((byte) (bytes[i_pos] << 6) >> 6);
      i_pos += 2;
      final byte[] temp = new byte[2];
      temp[0] = bytes[i_pos];
      i_pos += 1;
      temp[1] = bytes[i_pos];
      i_pos += 1;
      this.size = new BigInteger(temp);
      parameters = new KeyParameters(bytes, i_pos);
      i_pos += parameters.getLength();
      // Segment parsing
      firstSegment = new KeyBlob(bytes, i_pos);
      i_pos = i_pos + firstSegment.getLength();
      secondSegment = new KeyBlob(bytes, i_pos);
      int totalSize2=4 + parameters.getLength()
      + secondSegment.getLength() + firstSegment.getLength();
      this.totalSize = new BigInteger(""
            + totalSize2);
      this.data = new byte[totalSize2];
      System.arraycopy(bytes, pos, data, 0, totalSize2);
      debugger.exit(__messages[0], __logClass, __messages[18]);
   }

   int getTotalSize() {debugger.entry(__messages[0], __logClass, __messages[4]);
      debugger.exit(__messages[0], __logClass, __messages[22]);
      return totalSize.intValue();
   }

   byte[] getData() {debugger.entry(__messages[0], __logClass, __messages[5]);
      debugger.exit(__messages[0], __logClass, __messages[20]);
      return data;
   }

   int getSize() {debugger.entry(__messages[0], __logClass, __messages[11]);
      debugger.exit(__messages[0], __logClass, __messages[12]);
      return size.intValue();
   }

   KeyParameters getParameters() {debugger.entry(__messages[15], __logClass, __messages[13]);
      debugger.exit(__messages[0], __logClass, __messages[6]);
      return parameters;
   }

   KeyBlob getSecondSegment() {
      debugger.entry(__messages[0], __logClass, __messages[7]);
      debugger.exit(__messages[0], __logClass, __messages[2]);
      return secondSegment;
   }

   KeyBlob getFirstSegment() {
      debugger.entry(__messages[0], __logClass, __messages[21]);
      debugger.exit(__messages[0], __logClass, __messages[10]);
      return this.firstSegment;
   }

   byte getKind() {
      debugger.entry(__messages[0], __logClass, __messages[14]);
      debugger.exit(__messages[0], __logClass, __messages[17]);
      return this.kind;
   }
}
