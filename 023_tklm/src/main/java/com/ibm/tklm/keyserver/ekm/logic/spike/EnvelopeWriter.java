/*
 * Encodes a payload as a byte buffer with three parts. First comes an envelope built from a header
 * record. Next is a payload record: the bytes 0x20 0x10, a two-byte record length, two zero bytes,
 * the payload's own two-byte length and the payload. Last is a MAC packet computed over the buffer
 * from byte 8. The constructor runs encode at once, and callers read the result through getData
 * and the length getters.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/**
    Purpose
    Encodes a payload into a SPIKE message with a header record, a payload record and a MAC record.
*/
class EnvelopeWriter
{ 
	KeyBlobRecord header = null;
  	
	BigInteger totalLength;
	BigInteger payloadLength;
  	
  	byte[] payload;

	private KMSDebug logger = KMSDebug.getInstance(); 
  	
	private static final String strings[];
  	
	private static String tag;

	/**
	 * Fills the logging strings and tag when the class loads; each value passes through xorToChars
	 * and then xorToString.
	 */
	static
	{
		strings = new String[] {
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))
		};
		tag = xorToString(xorToChars(""));
	}
	
	EnvelopeWriter(MessageEnvelope o, byte[] payload, byte mode, CryptoUtil crypto) throws KLMException 
	{
		logger.entry(strings[1], tag, strings[6]);
  		    		
        logger.trace(strings[1], tag, strings[6], strings[7] + payload.length);

    	encode(o, payload, mode, crypto);
    	
		logger.exit(strings[1], tag, strings[6]);
	}

	void encode(MessageEnvelope msg, byte[] pl, byte mode, CryptoUtil crypto) throws KLMException
	{
		logger.entry(strings[1], tag, strings[3]);
		
		int size = 0;
  		
  		// The header's mode is reused at the end to compute the MAC, and getHeaderLength reads
  		// this record, so that getter needs encode to have run.
  		header = new KeyBlobRecord(msg.getBody(), mode, true);
  	  	// For example, a 10-byte payload and a 20-byte header give size 10 + 20 + 8 = 38; the same
  	  	// 8 is added again in getHeaderLength.
  	  	size += pl.length + header.getLength() + 8;
  	  	
  	  	payloadLength = new BigInteger(size + "");
  	  	
  	  	logger.trace(strings[1], tag, strings[3], strings[0] + payloadLength.intValue());

  	  	logger.trace(strings[1], tag, strings[3], strings[5] + WrappedKeyPacket.getHeaderSize(1073));

  	  	// Payload size plus the size prefix and the MAC record
  	  	int packetLength = payloadLength.intValue() + 4 + WrappedKeyPacket.getHeaderSize(1073);
  	  	data = new byte[packetLength + 4];

  	    MessageEnvelope r = new MessageEnvelope(header, packetLength, size);
  	    
  	    int off = 0;
  	    
  	    // The envelope encoding goes first, and its length sets where the payload record starts.
  	    System.arraycopy(r.getEncoded(), 0, data, 0, r.getLength());
  	    off += r.getLength();
  	    
  	    data[off] = (byte)0x20;
  	    off ++;

  	    data[off] = (byte)0x10;
  	    off++;
  	    
  	  	// The record length counts the payload plus four bytes, so a 10-byte payload writes 14
  	  	// here, in two bytes.
  	  	int totallength = pl.length + 4;
  	  	System.arraycopy(EkmSettings.intToFixedBytes(totallength, 2), 0, data, off, 2);
  	  	off += 2;
  	  	
  	    data[off] = (byte)0;
  	    off ++;
  	    
  	    data[off] = (byte)0;
  	    off ++;

  	    logger.trace(strings[1], tag, strings[3], strings[4] + off + strings[2] + pl.length);
  	    
  	  	System.arraycopy(EkmSettings.intToFixedBytes(pl.length, 2), 0, data, off, 2);
  	  	off += 2;
  	  	
  	  	System.arraycopy(pl, 0, data, off, pl.length);
  	  	
  	  	off += pl.length;

  	  	// The MAC covers size bytes starting at byte 8 of data and uses the header's mode; its
  	  	// packet is copied right after the payload.
  	  	WrappedKeyPacket packet = new WrappedKeyPacket(data, 8, size, 1073, crypto, header.getMode());
  		System.arraycopy(packet.getPacket(), 0, data, off, packet.getTotalLength());
  		
  		logger.exit(strings[1], tag, strings[3]);
	}
	
	BigInteger getTotalLength() {
		return totalLength;
	}
	
	BigInteger getPayloadLength() {
		return payloadLength;
	}
	
	int getHeaderLength() {
		return header.getLength() + 8;
	}

	byte[] getData() {
		return data;
	}
	
	byte[] data;

    // Single characters get the extra key; longer strings are returned as they are
    private static char[] xorToChars(String s)
    {
        char[] tmp = s.toCharArray();
        int length;
        do
        {
            length = tmp.length;
            if (length >= 2)
                return tmp;
        } while (length == 0);
        // Only a one-character array gets here, since longer arrays return inside the loop; that
        // character is XORed with 22.
        tmp[0] ^= 22;
        return tmp;
    }

    private static String xorToString(char[] tmp)
    {
        int l = tmp.length;
        int i = 0;
        do
        {
            int key;
            // Each character is XORed with one of five values chosen by its index modulo 5, so
            // index 7 uses 15; the result is interned.
            switch (i % 5)
            {
                case 0: key = 63; break;
                case 1: key = 102; break;
                case 2: key = 15; break;
                case 3: key = 74; break;
                default: key = 22;
            }
            tmp[i] = (char) (tmp[i] ^ key);
            i++;
        } while (i < l);
        return new String(tmp).intern();
    }
};
