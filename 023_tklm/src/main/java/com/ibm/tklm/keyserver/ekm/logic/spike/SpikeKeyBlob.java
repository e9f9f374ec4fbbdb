/*
 * Parses a SPIKE key blob from a byte message and keeps its parts for the getters. The constructor
 * copies the input and then parses it. Parsing moves one running offset forward through the
 * message: the envelope, a 0x20 0x20 marker, four bytes it steps over, a two-byte key size, the
 * wrapped key, an 8-byte salt, the algorithm block and an optional length-prefixed block. It then
 * reads the wrapped key packet and checks its MAC using values taken from the envelope. A missing
 * marker or a failed MAC makes parsing throw KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.protocol.KeyExchangeHandler;

import java.math.BigInteger;

/**
 * Key blob parsed from a SPIKE message: envelope, wrapped key data, salt,
 * algorithm block and a MAC-checked trailer.
 */

public class SpikeKeyBlob {
    /**
     * Parsed first; its length gives the offset where the rest of the blob begins, and it also
     * supplies the MAC length and key.
     */
    MessageEnvelope derReader;
    BigInteger modulus;
    BigInteger exponent;
    KeyBlobRecord header = null;
    DataBlock keyData;
    SpikeMessage2 algorithmId;
    byte[] salt;
    /**
     * A copy of the constructor input, made before parsing, so later changes to the caller's array
     * do not reach it.
     */
    byte[] encoded;    
    private KMSDebug debug = KMSDebug.getInstance();    
    /**
     * Positional table of trace texts and message keys used by parse; indices are referenced
     * directly.
     */
    private static final String[] strings = {
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private static String className = decodeString(decodeChars(""));

   /**
    * If parse throws, the KLMException propagates and no instance is created.
    */
   SpikeKeyBlob(byte[] input, CryptoUtil os, KeyExchangeHandler ekm)
         throws KLMException {
      final String methodName = strings[0];
      debug.entry(strings[1], className, methodName);

      encoded = new byte[input.length];
      System.arraycopy(input, 0, encoded, 0, input.length);
      parse(input, os, ekm);

      debug.exit(strings[1], className, methodName);
   }

   void parse(byte[] input, CryptoUtil os, KeyExchangeHandler ekm)
         throws KLMException {
      final String methodName = strings[11];
      debug.entry(strings[1], className, methodName);

      int totalSize = 0;
      derReader = new MessageEnvelope(input);
      totalSize = derReader.getLength();
      debug.trace(strings[1], className, methodName, strings[10] + totalSize);

      // With envelope length L, the marker sits at L and L+1, the steps below reach the size field
      // at L+6..L+7, and the key data starts at L+8. An offset past the end of the array throws
      // ArrayIndexOutOfBoundsException instead of KLMException.
      if (input[totalSize] == (byte) 0x20 && input[totalSize + 1] == (byte) 0x20) {
         totalSize += 2;

         byte[] timeBytes = new byte[2];
         System.arraycopy(input, totalSize, timeBytes, 0, 2);
         new BigInteger(timeBytes);
         // skip the time bytes and two more bytes before the key blob size
         totalSize += 4;

         byte[] keyBytes = new byte[2];
         System.arraycopy(input, totalSize, keyBytes, 0, 2);
         // BigInteger reads the two bytes as signed two's complement: 0x01 0x00 gives 256 and 0x80
         // 0x00 gives -32768.
         BigInteger keyBlobSize = new BigInteger(keyBytes);
         totalSize += 2;

         debug.trace(strings[6], className, methodName, strings[5] + totalSize);
         debug.trace(strings[6], className, methodName, strings[4] + keyBlobSize.intValue());

         // get the wrapped key
         keyData = new DataBlock(input, totalSize, keyBlobSize.intValue());
         // Advances past the wrapped key, so the salt starts right after it.
         totalSize += keyBlobSize.intValue();

         debug.trace(strings[6], className, methodName, strings[3] + totalSize);

         // get salt
         salt = new byte[8];
         System.arraycopy(input, totalSize, salt, 0, 8);
         totalSize += 8;

         debug.trace(strings[6], className, methodName, strings[2] + totalSize);
         // get the algorithm id
         algorithmId = new SpikeMessage2(input, totalSize, os, ekm);
         // The algorithm block reports its own size, which moves the offset to the optional
         // marker.
         totalSize += algorithmId.getTotalSize();

         // an optional length-prefixed block may precede the wrapped key packet
         WrappedKeyPacket pkg = null;

         // The bytes 0x30 0x10 mark an optional block: for 0x30 0x10 0x00 0x04 the offset moves 2
         // + 2 + 4 = 8 bytes before the packet.
         if (input[totalSize] == (byte) 0x30
               && input[totalSize + 1] == (byte) 0x10) {
            debug.trace(strings[1], className, methodName, strings[17]);

            totalSize += 2;
            byte[] lengthBytes = new byte[2];
            System.arraycopy(input, totalSize, lengthBytes, 0, 2);
            totalSize += 2;
            BigInteger dataLength = new BigInteger(lengthBytes);
            debug.trace(strings[1], className, methodName, strings[16]
                  + dataLength.intValue());
            totalSize += dataLength.intValue();

            pkg = new WrappedKeyPacket(input, totalSize);

         } else {
            pkg = new WrappedKeyPacket(input, totalSize);
         }

         // The MAC covers input from offset 8 for the length in the envelope's second value, keyed
         // by the envelope payload's MAC key.
         boolean validMac = pkg.verifyMac(input, 8, derReader
               .getSecondValue().intValue(), os, derReader.payload.getMacKey());
         if (!validMac) {
            // MAC check failed; do not process.
            debug.trace(strings[1], className, methodName, strings[15] + derReader.payload.getMacKey());
            debug.trace(strings[1], className, methodName, strings[14]);
            // A failed MAC raises codes 2, 2 with a localized text from SpikeSession's message
            // bundle, so no parts of the blob are used.
            throw new KLMException(2, 2, SpikeSession.getMessages().getString(strings[13]));
         } 

      } else {
         debug.trace(strings[1], className, methodName, strings[9]);
         // Without the marker the blob is refused with codes 2, 1.
         throw new KLMException(2, 1, strings[8], new Object[]{strings[7]});
      }

      debug.exit(strings[1], className, strings[12]);
      debug.exit(strings[1], className, methodName);
   }


   MessageEnvelope getReader() {
      return derReader;
   }

   BigInteger getModulus() {
      return modulus;
   }

   BigInteger getExponent() {
      return exponent;
   }

   DataBlock getKeyData() {
      return keyData;
   }

   SpikeMessage2 getAlgorithmId() {
      return algorithmId;
   }

   byte[] getSalt() {
      return salt;
   }

   byte[] getEncoded() {
      return encoded;
   }

   int getHeaderLength() {
      return header.getLength() + 8;
   }
   
   /**
    * Arrays of two or more characters pass through unchanged; a single character is XORed with
    * 0x3f here, and decodeString then XORs index 0 with 0x3a, a net mask of 0x05.
    */
   private static char[] decodeChars(String string) {
      int len;
      
      char argv[] = string.toCharArray();
      
      do {
         len = argv.length;
         if (len >= 2) {
            return argv;
         }
      } while (len == 0);
      
      // a single character is only masked with the last key
      argv[0] = (char) (argv[0] ^ 0x3f);
      return argv;
   }


   /**
    * Masks each character in place with one of five XOR keys chosen by index mod 5, then interns
    * the result.
    */
   private static String decodeString(char argv[]) {
      char retChars[] = argv;
      int len = argv.length;
      int i = 0;
      do
      {
         char ch = retChars[i];
         switch (i % 5)
         {
            case 0: // '\0'
               ch = (char)(ch ^ 0x3a);
               break;

            case 1: // '\001'
               ch = (char)(ch ^ 0x64);
               break;

            case 2: // '\002'
               ch = (char)(ch ^ 0x4b);
               break;

            case 3: // '\003'
               ch = (char)(ch ^ 0x35);
               break;

            default:
               ch = (char)(ch ^ 0x3f);
               break;
         }
         
         // Writes back into the caller's array, so the argument itself is changed.
         retChars[i] = ch;
         i++;
      } while (i < len);
      
      String retString = (new String(retChars)).intern();
      return retString;
   }

}
