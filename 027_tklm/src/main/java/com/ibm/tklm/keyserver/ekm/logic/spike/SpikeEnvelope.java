/*
 * Serializes an issuer name and a message body into one byte array, with a nonce trailer computed
 * over most of the result. The constructor runs build at once, so data, totalLength and header are
 * filled before any getter is called. build lays out a SpikeMessage3 prefix from the KeyBlock2
 * header, then a fixed message block holding the body, then the encoding of a SpikeEnvelope2
 * computed over that array. The private static helpers turn constant strings into the labels
 * passed to the debug calls.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

class SpikeEnvelope {
    byte[] body;
    byte[] data;
    
    BigInteger length;
    // Length of the issuer name, block header and body
    BigInteger totalLength;
    
    // Used in getHeaderLength
    KeyBlock2 header=null;
 
    private KMSDebug debug = KMSDebug.getInstance();
    private static String tag;
    private static final String[] strings;
  
    /**
     * build is called from the constructor, so every SpikeEnvelope leaves construction fully
     * encoded; the trace reads body.length first, so a null body fails here before any layout
     * starts.
     */
    SpikeEnvelope(SpikeMessage3 issuerData, byte[] body, byte protocolId, EkmCrypto crypto) throws KLMException {
        debug.entry(strings[5], tag, strings[7]);
        debug.trace(strings[5], tag, strings[7], strings[6]+body.length);
        build(issuerData, body, protocolId, crypto);
        debug.exit(strings[5], tag, strings[7]);
    } 
    
    void build(SpikeMessage3 issuerDataLV, byte[] body, byte protocolId, EkmCrypto crypto) throws KLMException {
    	int headerLength = 0;
    	debug.entry(strings[5], tag, strings[1]);
		
		// Header: Issuer Name
        this.header = new KeyBlock2(issuerDataLV.getPayload(), protocolId, true);
        
        // Body, issuer name and 8 bytes of block header
        int len = body.length + this.header.getLength() + 8;
        // Compute Length
        totalLength = new BigInteger(""+len); 
        debug.trace(strings[5], tag, strings[1], strings[4]+totalLength.intValue());
        debug.trace(strings[5], tag, strings[1], strings[3]+SpikeEnvelope2.getHeaderLength(1073));

        // Worked example: a 10-byte body and a 6-byte header give len = 24, so messageBlockLen =
        // 28 plus the nonce size from getHeaderLength(1073); data then allocates 4 more bytes than
        // messageBlockLen.
        int messageBlockLen = totalLength.intValue() + 4 + SpikeEnvelope2.getHeaderLength(1073);
        data = new byte[4 + messageBlockLen];

        // Build SpikeMessage3: Issuer Name Length Value
        SpikeMessage3 write = new SpikeMessage3(header, messageBlockLen, len);
    	// The SpikeMessage3 bytes occupy the start of data, and index marks where the fixed
    	// message block begins.
    	System.arraycopy(write.getBytes(), 0, data, 0, write.getLength());
    	int index = write.getLength();
    	
    	// Build Message Block
    	byte[] writeData = data;
    	// writeData is the same array as data, not a copy, so every write below lands directly in
    	// data.
    	int writeIndex = index;
        
        // Value '20'
    	writeData[writeIndex] = (byte)0x20;
	    writeIndex = writeIndex + 1;
	    // Value '10'
	    writeData[writeIndex] = (byte)0x10;
	    writeIndex = writeIndex + 1;
	    // Message Block Length
	    byte[] messageLen = EkmSettings.intToFixedBytes(body.length + 4, 2);
        System.arraycopy(messageLen, 0, writeData, writeIndex, 2);
        writeIndex = writeIndex + 2;
        // Two zero bytes follow the 2-byte block length; they are written explicitly rather than
        // left to the array's default of zero.
        writeData[writeIndex] = (byte)0;
        writeIndex = writeIndex + 1;

        writeData[writeIndex] = (byte)0;
        writeIndex = writeIndex + 1;
        
        debug.trace(strings[5], tag, strings[1], strings[2]+writeIndex+strings[0]+body.length);
        
        // Body Length
        byte[] bodyLen = EkmSettings.intToFixedBytes(body.length, 2);
        System.arraycopy(bodyLen, 0, writeData, writeIndex, 2);
        writeIndex = writeIndex + 2;
        // From the 0x20 byte through the body length this block is 8 bytes plus the body, which
        // matches the 8 added into len.
        System.arraycopy(body, 0, data, writeIndex, body.length);
        writeIndex = writeIndex + body.length;
        

        // The nonce is computed over data from offset 8 for len bytes, using the header's flag.
        // Every byte in that range must already be written, so this step has to come after the
        // body copy.
        SpikeEnvelope2 nonce = new SpikeEnvelope2(writeData, 8, len, 1073,  crypto, header.getFlag2());
        
        // Copy in nonce data
        byte[] nonceBytes = nonce.getEncoded();
        // The nonce encoding is appended at writeIndex, into the space that getHeaderLength(1073)
        // added to messageBlockLen.
        System.arraycopy(nonceBytes, 0, data, writeIndex, nonce.getTotalLength());
        
    	debug.exit(strings[5], tag, strings[1]);
    }

	BigInteger getLength() {return length;}
	BigInteger getTotalLength() {return totalLength;}
    /**
     * Counts two 4-byte fields around the header; header is always non-null here because the
     * constructor runs build.
     */
    int getHeaderLength() {
    	// Issuer name plus 8 bytes
    	return 4 + header.getLength() + 4;
    }
    
    byte[] getData() {return data;}

    /**
     * Only a string shorter than two chars has its first char flipped; longer strings come back
     * unchanged, in the same array that toCharArray produced.
     */
    private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();
      char[] c = chars;
      int len = c.length;
      if (len < 2){
        c[0] ^= 0x13;
      }
      return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by the index mod 5, and returns an
     * interned String built from the result.
     */
    private static String xorString(char[] chars) {
      int len = chars.length;
      int i=0;
      int length=len;
      char[] c = chars;
      for(;;) {
      if(i<length){
          switch(i%0x5) {
            case 0x0:
              c[i] ^= 0x4c;
              break;
            case 0x1:
              c[i] ^= 0x4e;
              break;
            case 0x2:
              c[i] ^= 0xd;
              break;
            case 0x3:
              c[i] ^= 0x61;
              break;
            default: 
                  c[i] ^= 0x13;
              }
            i++;
      } else {
          break;
        }
      }
        return new String(c).intern();
    }

    static {
        // Each of the eight labels and the tag goes through xorChars and then xorString before it
        // is used in the debug calls.
        String[] clear = new String[8];
        clear[0] = xorString(xorChars("")); clear[1] = xorString(xorChars("")); clear[2] = xorString(xorChars("")); clear[3] = xorString(xorChars("")); clear[4] = xorString(xorChars("")); clear[5] = xorString(xorChars("")); clear[6] = xorString(xorChars("")); clear[7] = xorString(xorChars(""));
        strings = clear;
        tag = xorString(xorChars(""));
    }
}
