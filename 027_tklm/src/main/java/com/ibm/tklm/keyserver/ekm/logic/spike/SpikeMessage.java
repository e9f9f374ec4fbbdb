/*
 * Encodes outbound key-server messages and decodes and checks inbound client messages. build
 * writes a 4-byte message length and a 4-byte payload length, the issuer name, and a
 * tag-length-value key block from SpikeMessage2, then appends a SpikeEnvelope2 nonce computed over
 * the payload. parse reads the same layout back through SpikeMessage3 and checks the 33/0xfe tag.
 * It lets SpikeMessage2 fill the ProtocolSession and then verifies the nonce, throwing
 * KLMException on a wrong tag or a failed check. Both paths end with reader set over the message
 * bytes.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

public class SpikeMessage {
	SpikeMessage3 reader;
	BigInteger totalLength;
	BigInteger payloadLength;
	/**
	 * header is assigned only in parse, so it stays null for messages made by build.
	 */
	KeyBlock2 header=null;
	SpikeMessage2 keyBlock;
	byte[] data;
 
  private KMSDebug debug = KMSDebug.getInstance();
  private static String tag;
	private static final String[] strings;
	
	// Creates a message to send to a client
	SpikeMessage(KeyBlock2 issuerName, SpikeMessage4 extension, SpikeResponse2 initialPayload, 
	                 byte kmsId, byte keyServerId, byte keyServerMajor, byte keyServerMinor,  EkmCrypto clientCrypto) throws KLMException {
		  // Outbound path: build fills data, totalLength, payloadLength, keyBlock and reader
		  // before the constructor returns.
		  debug.entry(strings[4], tag, strings[3]);
	    build(issuerName, extension, initialPayload, kmsId, keyServerId, keyServerMajor, keyServerMinor, clientCrypto);
	    debug.entry(strings[4], tag, strings[2]);
	}
	
	// Creates a message from a client
	SpikeMessage(byte[] arr, EkmCrypto keyServerCrypto, ProtocolSession session) throws KLMException {
	    debug.entry(strings[0], tag, strings[5]);
	    // The caller's bytes are copied into data so getData does not depend on later changes to
	    // arr; parse still reads arr itself.
	    this.data = new byte[arr.length];
	    System.arraycopy(arr, 0, data, 0, arr.length);
	    parse(arr, keyServerCrypto, session);
	    debug.exit(strings[0], tag, strings[5]);
	}
	
    void build(KeyBlock2 issuerName, SpikeMessage4 extension, SpikeResponse2 initialPayload,
               byte keyServerId, byte protocolId, byte majorVersion, byte minorVersion, EkmCrypto client) throws KLMException {
	    debug.entry(strings[0], tag, strings[1]);
    	byte keyBlockTag = 0 ;
    	byte keyBlockVersionMajor = 0 ;
    	byte keyBlockVersionMinor = 0 ;
    	// 33 is both the tag byte written ahead of the key block and the value passed to
    	// SpikeMessage2; parse expects the same 33.
    	byte algorithmExponent = 33;

      // Build Envelope
      int length = 0;
	  KeyBlock2 issuerNameA = new KeyBlock2(issuerName, (byte)33, false);
      // The extra 4 accounts for the payload-length field at offsets 4 to 7, which payloadLength
      // later subtracts again.
      length += 4 + issuerNameA.getLength();

    	byte keyServer = 0;
    	// keyServer becomes 112 when either version byte is non-zero, and stays 0 only when both
    	// are zero.
    	if(majorVersion != 0 || minorVersion != 0) {
    		keyServer = 112;
    	}

	    // Build KeyBlock
      keyBlock = new SpikeMessage2(extension, initialPayload, keyServerId, algorithmExponent, keyServer, protocolId, majorVersion, minorVersion, client);
      // The 2 + 2 cover the tag pair and the 2-byte length field that come before the key block
      // data.
      length += 2 + 2 + keyBlock.getDataLength();

      // Payload: issuer name and key block, following the two 4-byte length fields
      int payloadLength = length - 4;
      
      // Build Nonce
      length += SpikeEnvelope2.getHeaderLength(1073);
      
      // Worked example: a 10-byte issuer name and 20 bytes of key block data give length 38 and
      // payloadLength 34, which is 10 + 4 + 20 counted from offset 8; messageBlockLen is 38 plus
      // the nonce size, and data is 4 bytes larger.
      int messageBlockLen = length;
      data = new byte[4 + messageBlockLen];
      
      totalLength = BigInteger.valueOf(messageBlockLen);
      this.payloadLength = BigInteger.valueOf(payloadLength);
      
      // Message Length
      byte[] totalLen = EkmSettings.intToFixedBytes(messageBlockLen, 4);
      // The leading 4-byte length holds messageBlockLen, which leaves out these 4 bytes
      // themselves.
      System.arraycopy(totalLen, 0, data, 0, 4);
      
      // Payload Length
      byte[] payloadLengthBytes = EkmSettings.intToFixedBytes(payloadLength, 4);
      System.arraycopy(payloadLengthBytes, 0, data, 4, 4);
      
      // Issuer Name
      System.arraycopy(issuerNameA.getData(), 0, data, 8, issuerNameA.getLength());
      
      // keyBlock: TAG-LENGTH-VALUE
      int index = 8 + issuerNameA.getLength();
      
      data[index]     = algorithmExponent;
      data[index + 1] = (byte)(0xfe);
      index = index + 2;
      
      // keyLen counts the tag pair and the length field as well as the data, so with 20 data bytes
      // it is 24.
      int keyLen = 4 + keyBlock.getDataLength();
      
      byte[] keyBlockLen = EkmSettings.intToFixedBytes(keyLen, 2);
      
      System.arraycopy(keyBlockLen, 0, data, index, 2);
      index = index + 2;
      
      byte[] signValue = keyBlock.getData();
      int signingValueLen = keyBlock.getDataLength();
      
      System.arraycopy(signValue, 0, data, index, signingValueLen);
      
	  index = index + signingValueLen;     
      
      // The nonce covers the payload, starting after the two length fields
      byte[] nonceData = data;
      // The nonce covers data from offset 8 for payloadLength bytes, so the issuer name and key
      // block must be written first. Its encoding goes at index, right after the key block.
      SpikeEnvelope2 nonce = new SpikeEnvelope2(nonceData, 8, payloadLength, 1073, client, issuerNameA.getFlag2());
      
      byte[] nonceBytes = nonce.getEncoded();
      System.arraycopy(nonceBytes, 0, data, index, nonce.getTotalLength());
      
      // Wrapping the finished bytes in SpikeMessage3 gives getReader the same view for built and
      // parsed messages.
      reader = new SpikeMessage3(data);
      debug.exit(strings[0], tag, strings[1]);
    	}

    
  	
    void parse(byte[] data, EkmCrypto serverCrypto, ProtocolSession protocolSession) throws KLMException {
        // Parse the key block and populate the ProtocolSession,
        // then verify the nonce
      debug.entry(strings[0], tag, strings[15]);
    	debug.entry(strings[4], tag, strings[14]+data.length);
        reader = new SpikeMessage3(data);
        // header comes from the parsed prefix, and index points just past it, where the key block
        // tag is expected.
        this.header = reader.getPayload();
        int index = reader.getLength();
        debug.trace(strings[0], tag, strings[15], strings[13]+index);
        // A message is accepted only with the tag pair 33 then 0xfe; anything else goes to the
        // else branch and raises KLMException with codes 2 and 1.
        if(data[index] == 33 && data[index + 1] == (byte)(0xfe) ) {
            index += 2;
        byte[] payloadLengthBytes = new byte[2];
        System.arraycopy(data, index, payloadLengthBytes, 0, 2);
        // new BigInteger(byte[]) reads the two bytes as a signed two's-complement value.
        BigInteger payloadLengthBig = new BigInteger(payloadLengthBytes);
        index += 2;

        // Build Keyblock
    	keyBlock = new SpikeMessage2(data, index, true, serverCrypto, protocolSession);
    	
    	// Build Nonce LV
        index +=  keyBlock.getDataLength();
        // The nonce encoding is read from the byte directly after the key block data.
        SpikeEnvelope2 nonce = new SpikeEnvelope2(data, index);
        
        // Validate Nonce LV: 
        boolean nonceValidated =  nonce.verifyPayload(data, 8, reader.getSessionId().intValue(), serverCrypto, header.getFlag2());
            if(!nonceValidated) {
            	debug.trace(strings[0], tag, strings[9], strings[8]);
               debug.exit(strings[0], tag, strings[7]);
            	throw new KLMException(2, 2, MessageCatalog.getInstance().getString(strings[6]));
            }
        } else {
            debug.trace(strings[0], tag, strings[15], strings[12]+data[index]+""+data[index + 1]);
            debug.exit(strings[0], tag, strings[15]);
           throw new KLMException(2, 1, strings[11], new Object[] { strings[10] });
           
        }
      debug.exit(strings[0], tag, strings[15]);
    }

    SpikeMessage3 getReader() {return reader;}
	BigInteger getTotalLength() {return totalLength;}
	BigInteger getPayloadLength() {return payloadLength;}
	SpikeMessage2 getKeyBlock() {return keyBlock;}
	byte[] getData() {return data;}
    /**
     * header is set only by parse, so this result applies only to messages built from client
     * bytes.
     */
    int getHeaderLength() {
    	 	return 4 + header.getLength() + 4;
    }
    
	/**
	 * Only a string shorter than two chars has its first char flipped; longer strings come back
	 * unchanged.
	 */
	private static char[] xorChars(String s) {
	  char[] chars = s.toCharArray();
	  char[] c = chars;
	  int len = c.length;
	  if (len < 2){
	    c[0] ^= 0x54;
		}
      return chars;
	}
	
	/**
	 * XORs each char in place with one of five keys chosen by the index mod 5, then interns the
	 * result.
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
	    			c[i] ^= 0x16;
	    			break;
	    		case 0x1:
	    			c[i] ^= 0x4C;
	    			break;
	    		case 0x2:
	    			c[i] ^= 0x78;
	    			break;
	    		case 0x3:
	    			c[i] ^= 0x50;
	    			break;
	    		default: 
	        			c[i] ^= 0x54;
	    			}
	    		i++;
    	} else {
    		break;
    		}
      }
        return new String(c).intern();
	}

	static {
		// Each of the sixteen labels and the tag is produced through xorChars and xorString; they
		// feed the debug calls and the KLMException arguments above.
		String[] clear = new String[16];
        clear[0] = xorString(xorChars("")); clear[1] = xorString(xorChars("")); clear[2] = xorString(xorChars("")); clear[3] = xorString(xorChars("")); clear[4] = xorString(xorChars("")); clear[5] = xorString(xorChars("")); clear[6] = xorString(xorChars("")); clear[7] = xorString(xorChars("")); clear[8] = xorString(xorChars("")); clear[9] = xorString(xorChars("")); clear[10] = xorString(xorChars("")); clear[11] = xorString(xorChars("")); clear[12] = xorString(xorChars("")); clear[13] = xorString(xorChars("")); clear[14] = xorString(xorChars("")); clear[15] = xorString(xorChars(""));
        strings = clear;
        tag = xorString(xorChars(""));
	}
}
