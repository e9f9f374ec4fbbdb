/*
 * Encodes and decodes a full message made of a header record, a payload record and a MAC.
 * initialize builds a four-byte total length, a four-byte payload length, the body record, the
 * marker 0x21 0xFE, a two-byte length and the SpikeMessage2 body, then appends a MAC over the
 * bytes from offset 8. parse walks a received buffer the same way through MessageEnvelope, the
 * marker check, SpikeMessage2 and WrappedKeyPacket, and throws if the MAC does not verify. A
 * successful call of either one sets reader.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;
import com.ibm.tklm.keyserver.ekm.protocol.KeyExchangeHandler;

import java.math.BigInteger;

/**
    Purpose
    SpikeMessage encodes and decodes SPIKE messages. An encoded SPIKE message has three records:
	1) Header Record, 2) Payload Record and 3) MAC Record.
*/
public class SpikeMessage
{ 
	/**
	 * Set only by parse, so getHeaderLength needs a parsed message.
	 */
	KeyBlobRecord header = null;

   	SpikeMessage2 body;
  	MessageEnvelope reader;
  	byte[] data;
  	
	/**
	 * Set only by initialize.
	 */
	BigInteger totalLength;
	BigInteger payloadLength;
  	
	private KMSDebug logger = KMSDebug.getInstance();	    
	private static final String strings[];
	private static String tag;

	static
	{
		strings = new String[] {
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))
		};
		tag = xorToString(xorToChars(""));
	}

/**
    <p>   
    Constructor	   
    Constructs a SPIKE message.
 </p>
*/
	SpikeMessage(KeyBlobRecord key, DeviceMessage packet, ResponseRecord record, byte errorCode, byte errorCode2, byte reason, byte error, CryptoUtil crypto)
		throws KLMException {
		logger.entry(strings[0], tag, strings[2]);
		
	    initialize(key, packet, record, errorCode, errorCode2, reason, error, crypto);
	    
	    logger.entry(strings[0], tag, strings[1]);
	}

/**
    <p>   
    Constructor when converting from raw bytes
 </p>
*/
	SpikeMessage(byte[] buffer, CryptoUtil crypto, KeyExchangeHandler selector)
        throws KLMException 
	{
		logger.entry(strings[8], tag, strings[14]);
		
		// Data keeps a copy of the caller's buffer, while parse reads the buffer itself.
		data = new byte[buffer.length];
		
		System.arraycopy(buffer, 0, data, 0, buffer.length);
        
        parse(buffer, crypto, selector);
        
		logger.exit(strings[8], tag, strings[14]);
	}

/**
    <p>   
    Initialize
 </p>
*/	
	void initialize(KeyBlobRecord key, DeviceMessage packet, ResponseRecord record, byte message, byte message2, byte reason, byte error, CryptoUtil crypto)
		throws KLMException
	{
		logger.entry(strings[8], tag, strings[15]);
		
		int size = 0;
		int offset  = size;
		offset += 4;
		KeyBlobRecord bodyrecord = new KeyBlobRecord(key, (byte)33, false);
		offset += bodyrecord.getLength();
		offset += 2;
		offset += 2;
		
		// Any nonzero reason or error passes 0x70 to the body instead of 0.
		if (reason != 0 || error != 0)
			size = 0x70;
		
		body = new SpikeMessage2(packet, record, message, (byte)33, (byte)size, message2, reason, error, crypto);
		offset += body.getTotalSize();
		
		// For example, a 20-byte body record and a 30-byte body give offset 4 + 20 + 2 + 2 + 30 =
		// 58 and pl = 54. The buffer then has 58 + H + 4 bytes, where H is the MAC header size.
		int pl = offset - 4;
		offset += WrappedKeyPacket.getHeaderSize(1073);

		data = new byte[offset + 4];
		
		// Set up total packet size and payload size in header
		totalLength = new BigInteger(offset + "");
		payloadLength = new BigInteger(pl + "");
		
		int off = 0;
		
		// Offset now includes the MAC size, so this field counts every byte after itself, while pl
		// counts the bytes from index 8 up to the MAC: 62 - 8 = 54 in the example.
		System.arraycopy(RequestHandler.intToBytesSized(offset, 4), 0, data, off, 4);
		off += 4;
		System.arraycopy(RequestHandler.intToBytesSized(pl, 4), 0, data, off, 4);
		off += 4;
		System.arraycopy(bodyrecord.getData(), 0, data, off, bodyrecord.getLength());
		off += bodyrecord.getLength();
		// 0x21 0xFE marks the payload record
		data[off] = (byte)0x21;
		off ++;
		data[off] = (byte)0xFE;
		off++;

		// The record length is the body size plus four, for the marker and length bytes
		// themselves, which is 34 in the example above.
		int bobidoo = 4 + body.getTotalSize();
		System.arraycopy(RequestHandler.intToBytesSized(bobidoo, 2), 0, data, off, 2);
		off += 2;
		
		// Add body here
		System.arraycopy(body.getData(), 0, data, off, body.getTotalSize());
		off += body.getTotalSize();
		
		// The MAC covers pl bytes from index 8, ending exactly where its packet is written, and
		// uses the body record's mode.
		WrappedKeyPacket tmppacket = new WrappedKeyPacket(data, 8, pl, 1073, crypto, bodyrecord.getMode());

		System.arraycopy(tmppacket.getPacket(), 0, data, off, tmppacket.getTotalLength());
		
		// The finished buffer is read again so that getReader works for built messages as it does
		// for parsed ones.
		reader = new MessageEnvelope(data);
		
		logger.exit(strings[8], tag, strings[15]);
		
	}

/**
    <p>   
    Parse received packet. It fills the fields just like the constructor above
 </p>
*/
	void parse(byte[] d, CryptoUtil crypto, KeyExchangeHandler selector) throws KLMException 
	{
		logger.entry(strings[8], tag, strings[12]);
		
		logger.entry(strings[0], tag, strings[11] + d.length);		

		// Read header
		reader = new MessageEnvelope(d);
		header = reader.getBody();
		int offset = reader.getLength();
			
		logger.trace(strings[8], tag, strings[12], strings[10] + offset);
		
		// At least four bytes must follow the envelope, for the marker and the body length.
		if (offset < 0 || d.length - offset < 4)
		{
			logger.exit(strings[8], tag, strings[12]);
			
			throw new KLMException(2, 1, strings[4], new Object[] {strings[3]});
		}
		
		if (d[offset] != (byte)0x21 || d[offset + 1] != (byte)0xFE)
		{
			logger.trace(strings[8], tag, strings[12], strings[5] + d[offset] + "" + d[offset + 1]);
			logger.exit(strings[8], tag, strings[12]);		
			
			throw new KLMException(2, 1, strings[4], new Object[] {strings[3]});
		}	
	
		offset += 2;

		// fetch body length
		byte[] len = new byte[2];
	
		System.arraycopy(d, offset, len, 0, 2);
		BigInteger bl = new BigInteger(len);
		offset += 2;

		// read body into body
		body = new SpikeMessage2(d, offset, true, crypto, selector);
		// The body's own size, not the length field read above, decides where the MAC starts.
		offset += body.getTotalSize();
			
		// read and verify mac
		WrappedKeyPacket packet = new WrappedKeyPacket(d, offset);
		
		// Verification starts at byte 8 as initialize does, takes the envelope's second value as
		// the length, and uses the header's mode.
		if (!packet.verifyMac(d, 8, reader.getSecondValue().intValue(), crypto, header.getMode()))
		{
			logger.trace(strings[8], tag, strings[13], strings[9]);
			logger.exit(strings[8], tag, strings[7]);
			throw new KLMException(2, 2, SpikeSession.getMessages().getString(strings[6]));
		}
		
		logger.exit(strings[8], tag, strings[12]);
	}
		
	MessageEnvelope getReader() {
		return reader ;
	}

	BigInteger getTotalLength() {
		return totalLength;
	}
	
	BigInteger getPayloadLength() {
		return payloadLength;
	}
		
	SpikeMessage2 getBody() {
		return body;
	}
	
	byte[] getData() {
		return data;
	}
	
	int getHeaderLength() {
		return header.getLength() + 8;
	}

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
        // Only a one-character array gets here; it is XORed with 19.
        tmp[0] ^= 19;
        return tmp;
    }

    private static String xorToString(char[] tmp)
    {
        int l = tmp.length;
        int i = 0;
        do
        {
            int key;
            // Characters are XORed with one of five values chosen by index modulo 5, so index 6
            // uses 25, and the result is interned.
            switch (i % 5)
            {
                case 0: key = 7; break;
                case 1: key = 25; break;
                case 2: key = 109; break;
                case 3: key = 81; break;
                default: key = 19;
            }
            tmp[i] = (char) (tmp[i] ^ key);
            i++;
        } while (i < l);
        return new String(tmp).intern();
    }
};
