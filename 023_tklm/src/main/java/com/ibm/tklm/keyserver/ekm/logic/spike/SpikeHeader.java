/*
 * Builds and checks the fixed header record of a message. The four-argument constructor lays the
 * fields into a zero-filled raw array of length + 6 bytes. The (byte[], int) constructor delegates
 * to parse, which checks bounds, marker, length and count, fills the same fields, and copies the
 * header's bytes into raw. Both paths leave rawLength equal to length + 6, and the getters expose
 * the fields and raw afterwards.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
    Purpose
    Builds and parses the header record of a SPIKE message.
*/
class SpikeHeader
{ 
	byte[] marker = new byte[2];
  	BigInteger length;

  	byte type, flags;
  	byte[] serial = new byte[4];
  	BigInteger count;
  	byte status, reserved;
  	BigInteger rawLength;
  	byte[] raw;

	private KMSDebug logger = KMSDebug.getInstance(); 
  	
	private static final String strings[];
  	
	private static String tag;

	static
	{
		strings = new String[] {
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
			xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))
		};
		tag = xorToString(xorToChars(""));
	}

/**
    <p>   
    Constructor 
    Creates a header
  </p>
*/
	SpikeHeader(byte message_type, byte version, byte clonetype, byte action)
		throws KLMException {
		logger.entry(strings[5], tag, strings[14]);
		
  	  	// Length and count are parsed as decimal numbers from entries of the string table, not
  	  	// taken from the arguments.
  	  	length = new BigInteger(strings[13]);
  	  	count = new BigInteger(strings[12]);
  	  	
  	  	// Raw size is the header length plus 6
  	  	rawLength = new BigInteger((length.intValue() + 6) + "");
  	  	raw = new byte[rawLength.intValue()];
  	  	
  	  	marker[0] = (byte)34;
  	  	marker[1] = (byte)0;
  	  	type = message_type;
  		
  	  	status = clonetype;
  	  	reserved = action;
  	  	flags = version;

  	  	int off = 0;
  	  	
  	  	// Bytes 0 and 1 stay zero, and the marker 34, 0 goes at bytes 2 and 3, matching the check
  	  	// in parse.
  	  	off += 2;
  	  	System.arraycopy(marker, 0, raw, off, marker.length);
  	  	off += marker.length;
  	  	
  	  	// Bytes 4 and 5 hold 0 and 18, a two-byte length of 18, which is the smallest length parse
  	  	// accepts.
  	  	raw[off] = (byte)0;
    	off++;
    	
    	raw[off] = (byte)18;
    	off++;
    	
  		raw[off] = type; // Message type
  		off++;
  		// Byte 7 is left zero; parse skips the same byte.
  		off++;
  		
  		raw[off] = flags;
  		off++;
  		
  		off += 4;	// Skip serial
  		
  	  	// Count
  	  	raw[off] = (byte)10;
  	  	off ++;
  	  	off += 4;
  		
  	  	raw[off] = status;
  	  	off ++;

  	  	raw[off] = reserved;
  	  	off ++;

		logger.exit(strings[5], tag, strings[14]);
	}

/**
    <p>   
    Constructor 
 </p>
*/
	SpikeHeader(byte[] message, int offset) throws KLMException 
	{
		logger.entry(strings[5], tag, strings[11]);
		
	    parse(message, offset);
	    
		logger.exit(strings[5], tag, strings[11]);
	}

/**
    <p>   
    Parse payload
*/
	void parse(byte[] message, int offset) throws KLMException 
	{	
		logger.entry(strings[5], tag, strings[6]);
		
		int off = offset;
		
		// Only six bytes are certain here. The length check below then requires length + 6 bytes
		// from offset, at least 24, which covers every read up to offset + 19.
		if (offset < 0 || message.length - offset < 6)
		{
			logger.exit(strings[5], tag, strings[6], strings[4]);
			throw new KLMException(2, 1, 
					strings[3], new Object[] {strings[2]});
		}
		
		// Skip the first two bytes
		off+=2;
		System.arraycopy(message, off, marker, 0, 2);
		off+=2;
	
		if (marker[0] != (byte)34 || marker[1] != (byte)0)
		{
			logger.exit(strings[5], tag, strings[6], strings[4]);
			throw new KLMException(2, 1, 
					strings[3], new Object[] {strings[2]});
		}
	
	  	byte[] len = new byte[2];
  	  	len[0] = message[off];
    	off++;
    	len[1] = message[off];
    	off++;
    	
  	  	// BigInteger reads the two bytes as a big-endian signed value, so 0x00 0x12 gives 18,
  	  	// while a first byte of 0x80 or more gives a negative length that fails the check.
  	  	length = new BigInteger(len);
  	  	
  	  	if (length.intValue() < 18 || length.intValue() + 6 > message.length - offset)
  	  	{
			logger.exit(strings[5], tag, strings[6], strings[1]);
  	  		throw new KLMException(2, 14, tag + strings[0] +
  	  				MessageCatalog.getBundle().getString(strings[10]));
  	  	}

  		type = message[off]; // Message type
  		
  		// Type 0x40 is rejected with its own error before flags and the later fields are read.
  		if (type == (byte)0x40)
  		{
  			logger.exit(strings[5], tag, strings[6], strings[9]);
  			throw new KLMException(2, 21, tag + strings[0] +
  	  				MessageCatalog.getBundle().getString(strings[8]));
  		}
  		
  		off++;
  		off++;
  		// Low four bits, sign-extended
  		flags = (byte)((byte)(message[off] << 4) >> 4);
  		off++;
  		System.arraycopy(message, off, serial, 0, 4);
  		off += 4;
  		
  	  	len = new byte[1];
  	  	len[0] = message[off];
    	off ++;
    	
  	  	// The single count byte is signed too, so values of 0x80 and up are negative and fail the
  	  	// minimum of 10.
  	  	count = new BigInteger(len);
  	  	
  	  	if (count.intValue() < 10)
  	  	{
			logger.trace(strings[5], tag, strings[6], strings[7]);		
  	  		throw new KLMException(2, 21, tag + strings[0] +
  	  				MessageCatalog.getBundle().getString(strings[10]));
  	  	}
  	  	
  	  	off += 4;
  	  	
  	  	status = message[off];
  	  	off ++;

  	  	reserved = message[off];
  	  	off ++;

  	  	rawLength = new BigInteger((length.intValue() + 6) + "");
  	  	raw = new byte[rawLength.intValue()];
		// Raw receives the whole header from offset, including the two leading bytes skipped
		// above.
		System.arraycopy(message, offset, raw, 0, rawLength.intValue());
  	  	
		logger.exit(strings[5], tag, strings[6]);
	}
	
	byte getType() {
		return type;
	}

	byte getFlags() {
		return flags;
	}

	byte[] getSerial() {
		return serial;
	}
	
	byte getStatus() {
		return status;
	}
	
	byte getReserved() {
		return reserved;
	}
	
	int getRawLength() {
		return rawLength.intValue();
	}
	
	byte[] getRaw() {
		return raw;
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
        tmp[0] ^= 50;
        return tmp;
    }

    private static String xorToString(char[] tmp)
    {
        int l = tmp.length;
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 19; break;
                case 1: key = 62; break;
                case 2: key = 120; break;
                case 3: key = 65; break;
                default: key = 50;
            }
            tmp[i] = (char) (tmp[i] ^ key);
            i++;
        } while (i < l);
        return new String(tmp).intern();
    }
};
