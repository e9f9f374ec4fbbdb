package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeMessageHeader {
	
	byte[] header = new byte[2];
	BigInteger length;			
	byte type;
	byte version;
	byte[] token = new byte[4];	
	BigInteger count;			
	byte major;
	byte minor;
	byte[] buffer;
	
	BigInteger totalLength;
	
	/**
	 * The KMS debug engine
	 */
	private KMSDebug debug = KMSDebug.getInstance();	
	
	
	
	/**
	 * Constructor for piecing together the header from the inbound buffer
	 * @param buffer
	 * @param offset 
	 * @throws KLMException 
	 */
	SpikeMessageHeader(byte[] buffer, int offset) throws KLMException {
		
		debug.entry(STRINGS[9], logSource, STRINGS[17]);
		debug.trace(STRINGS[9], logSource, STRINGS[17], STRINGS[16] + String.valueOf(offset));
		
		parse(buffer, offset);
		
		debug.exit(STRINGS[9], logSource, STRINGS[17]);		
	}
	
	
	void parse(byte[] pBuffer, int offset) throws KLMException {
		int cursor = 0;
		
		debug.entry(STRINGS[9], logSource, STRINGS[2]);			
		
	//	Skip the 2-byte prefix ahead of the header:
		cursor = offset + 2;
		System.arraycopy(pBuffer, cursor, header, 0, header.length);
		
		cursor += header.length;
		if (header[0] != (byte) 0x22 || header[1] != (byte) 0x00) {
			debug.exit(STRINGS[9], logSource, STRINGS[2], STRINGS[1]);
			throw new KLMException(2, 1, STRINGS[0], new Object[] { STRINGS[12] });
		}
		
	//	Only interested in the  header fields:	 
		byte[] len = new byte[2];
		len[0] = pBuffer[cursor++];
		len[1] = pBuffer[cursor++];
		length = new BigInteger(len);
		if (length.intValue() < 0x12 || length.intValue() + 0x06 > pBuffer.length - offset) {
			debug.exit(STRINGS[9], logSource, STRINGS[2], STRINGS[11]);
			throw new KLMException(2, 14, logSource + STRINGS[10] 
				+ MessageCatalog.getBundle().getString(STRINGS[8]));	
		}
		
		//	Packet type is parameter #1
		type = pBuffer[cursor++];
		if (type != 0x70) {		
			debug.exit(STRINGS[9], logSource, STRINGS[2], STRINGS[6] + type);
			throw new KLMException(2, 21, logSource + STRINGS[10] 
					+ MessageCatalog.getBundle().getString(STRINGS[5]) );
		}
			
		cursor += 1;	// skip reserved
		
		//	Low nibble of next byte as version
		version = (byte) (pBuffer[cursor++] << 4);
		version = (byte) (version >> 4);
		
		System.arraycopy(pBuffer, cursor, token, 0, token.length);
		cursor += token.length;
		
		//	The count is single byte
		byte[] temp = new byte[1];
		temp[0] = pBuffer[cursor++];
		count = new BigInteger(temp);
		if (count.intValue() < 0x0A) {
			//TODO: What do we correlate count with?
			debug.trace(STRINGS[9], logSource, STRINGS[2], STRINGS[4]);
			throw new KLMException(2, 21, logSource + STRINGS[10] 
				+ MessageCatalog.getBundle().getString(STRINGS[8]) );
		}
				
		cursor += 4; 	// skip reserved
		major = pBuffer[cursor++];
		minor = pBuffer[cursor++];
		debug.trace(STRINGS[9], logSource, STRINGS[2], STRINGS[3] + major + STRINGS[7] + minor );
		
		//	Save the size of prefix plus message payload
		
		totalLength = new BigInteger(""+ (length.intValue() + 0x06) );
		
		buffer = new byte[totalLength.intValue()];
		System.arraycopy(pBuffer, offset, buffer, 0, totalLength.intValue());
		
		debug.exit(STRINGS[9], logSource, STRINGS[2]);	
	}
	
	
	/**
	 * Constructor used to build the header for outbound messages
	 * @param type of message
	 * @param version of message
	 * @param major 
	 * @param minor
	 * @throws KLMException 
	 */
	SpikeMessageHeader(byte type, byte version, byte major, byte minor) throws KLMException {
		
		debug.entry(STRINGS[9], logSource, STRINGS[13]);
		
		length = new BigInteger(STRINGS[15]);
		count = new BigInteger(STRINGS[14]);
		totalLength = new BigInteger(""+ (length.intValue() + 0x06) );

		buffer = new byte[totalLength.intValue()];
		header[0] = (byte) 0x22;
		header[1] = (byte) 0x00;
		
		this.type = type;				
		this.major = major;
		this.minor = minor;
		this.version = version;			
		int cursor = 0x02;

		System.arraycopy(header, 0, buffer, cursor, header.length);
		cursor += header.length;
		buffer[cursor++] = 0x00;

		buffer[cursor++] = 0x12;
		buffer[cursor++] = this.type;
		cursor++;

		buffer[cursor++] = this.version;
	//	Skip 4 bytes for the token
		cursor += 4;
		buffer[cursor++] = 0x0A;
		cursor += 1; 	// skip 1/4 reserved
		cursor++;		// skip 2/4 reserved
		cursor++;		// skip 3/4 reserved
		cursor++;		// skip 4/4 reserved
		buffer[cursor++] = this.major;
		buffer[cursor++] = this.minor;
		
		debug.exit(STRINGS[9], logSource, STRINGS[13]);	
		
	}
	
	byte getType() {
		return type;
	}
	
	byte getVersion() {
		return version;
	}
	
	byte[] getToken() {
		return token;
	}	

	byte getMajor() {
		return major;
	}

	byte getMinor() {
		return minor;
	}

	int getTotalLength() {
		return totalLength.intValue();
	}

	byte[] getBuffer() {
		return buffer;
	}
	
	/**
	 * The default source for message logging
	 */
	private static String logSource;
	
	/**
	 * Table of masked strings, unmasked when the class loads
	 */
	private static final String[] STRINGS;
	
	static {
		String[] masked = {
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		STRINGS = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			STRINGS[n] = unmask(prepare(masked[n]));
		}
		logSource = unmask(prepare(""));
	}
	
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		//	Single characters carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x45;
		}
		return chars;
	}
	
	private static String unmask(char[] chars) {
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 109;
				break;
			default:
				key = 69;
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

}
