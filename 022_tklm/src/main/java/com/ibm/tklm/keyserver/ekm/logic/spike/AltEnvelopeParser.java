package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCryptoUtil;
import com.ibm.tklm.keyserver.ekm.message.Lookup;
import com.ibm.tklm.keyserver.ekm.message.ProtocolException;

import java.math.BigInteger;

public class AltEnvelopeParser {

   private KMSDebug debug = KMSDebug.getInstance();

   private static String className;

   private static final String[] strings;

   // builds the string table by XOR-decoding the packed literals
   static {
      String[] decoded = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\u0005';
      int pos = -1;
      chunks: while (true) {
         int key = 49;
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
                  mask = 31;
                  break;
               case 1:
                  mask = 2;
                  break;
               case 2:
                  mask = 25;
                  break;
               case 3:
                  mask = 47;
                  break;
               case 4:
                  mask = 90;
                  break;
               case 5:
                  mask = 13;
                  break;
               default:
                  mask = 84;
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
               className = strings[14];
               break chunks;
            default:
               decoded[count++] = s;
               if ((pos += partLength) < packedLength) {
                  partLength = packed.charAt(pos);
                  continue chunks;
               }
               packed = "";
               packedLength = "".length();
               partLength = '\u0013';
               pos = -1;
               break;
            }
            key = 54;
            pos++;
            part = packed.substring(pos, pos + partLength);
            mode = 0;
         }
      }
   }

   BigInteger headerLength;

   BigInteger trailerLength;

   Object payload = null;

   Header header = null;

   SpikeEnvelope parser;

   byte[] rawData;

   AltEnvelopeParser(byte[] buffer, EkmCryptoUtil cu, Lookup lookup, int protocol) throws ProtocolException, KLMException {
      debug.entry(strings[12], className, strings[11]);
      rawData = new byte[buffer.length];
      System.arraycopy(buffer, 0, rawData, 0, buffer.length);
      parse(buffer, cu, lookup, protocol);
      debug.exit(strings[2], className, strings[15]);
   }

   void parse(byte[] buffer, EkmCryptoUtil cu, Lookup lookup, int protocol) throws ProtocolException,
            KLMException {
      debug.entry(strings[2], className, strings[6]);

      byte[] tmp;
      int off;
      int off1;
      parser = new SpikeEnvelope(buffer);
      int offset = parser.getEncodedLength();
      try {
         header = parser.getBody();
         debug.trace(strings[2], className, strings[0], strings[8] + offset);
         checkRange(buffer, offset, 2);
         if (33 != buffer[offset] || 0 != buffer[offset + 1]) {
            debug.exit(strings[2], className, strings[0], strings[16]);
            throw new KLMException(2, 1, strings[7], new Object[] { strings[3] });
         }
         off = offset + 2;
         tmp = new byte[2];
         checkRange(buffer, off, tmp.length);
         System.arraycopy(buffer, off, tmp, 0, tmp.length);
         BigInteger bodyLength = new BigInteger(tmp);
         off1 = off + tmp.length;
         debug.trace(strings[2], className, strings[0], strings[5] + bodyLength.intValue());
         if (protocol == 33) {
            try {
               WrappedKey wk = new WrappedKey(buffer, off1);
               payload = (Object) wk;
               off1 += wk.getLength();
            } catch (KLMException ex) {
               debug.trace(strings[2], className, strings[0], ex);
               throw new KLMException(ex);
            }
         } else {
            checkRange(buffer, off1, bodyLength.intValue());
            try {
               lookup.read(buffer, off1);
               off1 += bodyLength.intValue();
               debug.trace(strings[2], className, strings[0], strings[1] + lookup.getResult());
            } catch (ProtocolException lex) {
               debug.trace(strings[2], className, strings[0], lex);
               throw lex;
            } catch (Exception ex) {
               debug.trace(strings[2], className, strings[0], ex);
               throw new KLMException(ex);
            }
         }
         SpikeMessage sm = null;

         // skip an optional 0x30 0x10 block before the MAC
         checkRange(buffer, off1, 2);
         if (48 == buffer[off1] && 16 == buffer[off1 + 1]) {
            debug.trace(strings[2], className, strings[0], strings[4]);
            SequenceReader sr = new SequenceReader(buffer, off1);
            off1 += sr.getLength();
            sm = new SpikeMessage(buffer, off1);
         } else {
            debug.trace(strings[2], className, strings[0], strings[10]);
            sm = new SpikeMessage(buffer, off1);
         }

         if (sm.verifyMac(buffer, 8,
                  parser.getSecondValue().intValue(), cu, header.getTrailer())) {

         } else {
            debug.exit(strings[2], className, strings[0], strings[9]);
            throw new KLMException(2, 2, ErrorCatalog.getInstance().getString(strings[13]));
         }
      } catch (KLMException kmse) {
         throw kmse;
      }
      debug.exit(strings[2], className, strings[0]);
   }

   private void checkRange(byte[] buffer, int off, int len) throws KLMException {
      if (off < 0 || len < 0 || off > buffer.length - len) {
         throw new KLMException(2, 1, strings[7], new Object[] { strings[3] });
      }
   }

   Object getPayload() {

      return payload;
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

   int getEncodedLength() {
      return header.getLength() + 8;
   }

}
