package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.message.Lookup;

import java.math.BigInteger;

public class EnvelopeParser {

   private KMSDebug debug = KMSDebug.getInstance();

   private static String className;

   private static final String[] strings;

   // builds the string table by XOR-decoding the packed literals
   static {
      String[] decoded = new String[23];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\u0010';
      int pos = -1;
      chunks: while (true) {
         int key = 97;
         pos++;
         String part = packed.substring(pos, pos + partLength);
         int mode = -1;
         while (true) {
            char[] chars = part.toCharArray();
            int n = 0;
            do {
               int mask;
               switch (n % 7) {
               case 0:
                  mask = 92;
                  break;
               case 1:
                  mask = 122;
                  break;
               case 2:
                  mask = 118;
                  break;
               case 3:
                  mask = 53;
                  break;
               case 4:
                  mask = 27;
                  break;
               case 5:
                  mask = 77;
                  break;
               default:
                  mask = 70;
                  break;
               }
               chars[n] = (char) (chars[n] ^ (key ^ mask));
               n++;
            } while (n < chars.length);
            String s = new String(chars).intern();
            switch (mode) {
            case 0:
               decoded[count++] = s;
               if ((pos += partLength) < packedLength) {
                  partLength = packed.charAt(pos);
                  break;
               }
               strings = decoded;
               className = strings[12];
               break chunks;
            default:
               decoded[count++] = s;
               if ((pos += partLength) < packedLength) {
                  partLength = packed.charAt(pos);
                  continue chunks;
               }
               packed = "";
               packedLength = "".length();
               partLength = '\u0005';
               pos = -1;
               break;
            }
            key = 73;
            pos++;
            part = packed.substring(pos, pos + partLength);
            mode = 0;
         }
      }
   }

   BigInteger headerLength;

   BigInteger trailerLength;

   KeyInfo keyInfo;

   SpikeRecord payload;

   byte[] nonce;

   Header header = null;

   SpikeEnvelope parser;

   byte[] rawData;

   EnvelopeParser(byte[] buffer, EkmCryptoUtil cu, Lookup lookup) throws KLMException {
      debug.entry(strings[14], className, strings[4]);
      rawData = new byte[buffer.length];
      System.arraycopy(buffer, 0, rawData, 0, buffer.length);
      parse(buffer, cu, lookup);
      debug.exit(strings[21], className, strings[13]);
   }

   void parse(byte[] buffer, EkmCryptoUtil cu, Lookup lookup) throws KLMException {
      debug.entry(strings[21], className, strings[11]);

      byte[] tmp;
      BigInteger keyLength;
      int off;
      int off1;
      parser = new SpikeEnvelope(buffer);
      int offset = parser.getEncodedLength();
      try {
         debug.trace(strings[21], className, strings[7], strings[18] + offset);
         checkRange(buffer, offset, 2);
         if (32 != buffer[offset] || 32 != buffer[offset + 1]) {
            debug.trace(strings[21], className, strings[7], strings[2]);
            throw new KLMException(2, 1, strings[10], new Object[] { strings[1] });
         }
         off = offset + 2;
         tmp = new byte[2];
         checkRange(buffer, off, tmp.length);
         System.arraycopy(buffer, off, tmp, 0, tmp.length);
         // length field is read but not kept
         new BigInteger(tmp);
         off1 = off + tmp.length + 2;
         tmp = new byte[2];
         checkRange(buffer, off1, tmp.length);
         System.arraycopy(buffer, off1, tmp, 0, tmp.length);
         keyLength = new BigInteger(tmp);
         off1 += tmp.length;
         debug.trace(strings[15], className, strings[7], strings[9] + off1);
         debug.trace(strings[8], className, strings[7], strings[20] + keyLength.intValue());
         checkRange(buffer, off1, keyLength.intValue());
         keyInfo = new KeyInfo(buffer, off1, keyLength.intValue());
         off1 += keyLength.intValue();
         debug.trace(strings[8], className, strings[7], strings[16] + off1);
         nonce = new byte[8];
         checkRange(buffer, off1, nonce.length);
         System.arraycopy(buffer, off1, nonce, 0, nonce.length);
         off1 += nonce.length;
         debug.trace(strings[8], className, strings[7], strings[6] + off1);
         payload = new SpikeRecord(buffer, off1, cu, lookup);
         off1 += payload.getBodyLength();
         SpikeMessage msg = null;
         checkRange(buffer, off1, 2);
         if (48 == buffer[off1] && 16 == buffer[off1 + 1]) {
            debug.trace(strings[21], className, strings[7], strings[3]);
            off = off1 + 2;
            tmp = new byte[2];
            checkRange(buffer, off, tmp.length);
            System.arraycopy(buffer, off, tmp, 0, tmp.length);
            off += tmp.length;
            BigInteger blockLength = new BigInteger(tmp);
            debug.trace(strings[21], className, strings[7], strings[0] + blockLength.intValue());
            checkRange(buffer, off, blockLength.intValue());
            msg = new SpikeMessage(buffer, off + blockLength.intValue());
         } else {
            msg = new SpikeMessage(buffer, off1);
         }
         if (msg.verifyMac(buffer, 8,
                  parser.getSecondValue().intValue(), cu, parser.body.getTrailer())) {

         } else {
            debug.trace(strings[21], className, strings[7], strings[19] + parser.body.getTrailer());
            debug.trace(strings[21], className, strings[7], strings[5]);
            throw new KLMException(2, 2, ErrorCatalog.getInstance().getString(strings[17]));
         }
      } catch (KLMException kmse) {
         throw kmse;
      }
      debug.exit(strings[21], className, strings[22]);
      debug.exit(strings[21], className, strings[7]);
   }

   private void checkRange(byte[] buffer, int off, int len) throws KLMException {
      if (off < 0 || len < 0 || off > buffer.length - len) {
         throw new KLMException(2, 1, strings[10], new Object[] { strings[1] });
      }
   }

   SpikeEnvelope getParser() {
      return parser;
   }

   BigInteger getHeaderLength() {
      return headerLength;
   }

   BigInteger getTrailerLength() {
      return trailerLength;
   }

   KeyInfo getKeyInfo() {
      return keyInfo;
   }

   SpikeRecord getPayload() {
      return payload;
   }

   byte[] getNonce() {
      return nonce;
   }

   byte[] getRawData() {
      return rawData;
   }

   int getEncodedLength() {
      return header.getLength() + 8;
   }

}
