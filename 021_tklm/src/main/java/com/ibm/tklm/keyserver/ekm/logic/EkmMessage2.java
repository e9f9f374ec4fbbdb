package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage2 {

	 byte flag7;

	 byte flag6;

	 byte flag5;

	 byte flag4;

	 byte type;

	 byte[] headerTag = new byte[2];

	 BigInteger dataLength;

	 byte[] data;

	 byte[] extraTag = new byte[2];

	 BigInteger extraLength;

	 byte[] extra;

	 byte[] encoded;

	 BigInteger encodedLength;
	 
	private KMSDebug debug = KMSDebug.getInstance();

	private static String className;

	private static final String strings [];

	// Builds the string table from two packed, length-prefixed sections
	static {
		String[] decoded = new String[41];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 86;
		boolean secondSection = false;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondSection) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 85;
			secondSection = true;
		}
		strings = decoded;
		className = strings[40];
	}

	// XORs each character with the section key and a position-dependent mask
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 47;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Builds a message from its fields and encodes it.
	 */
	EkmMessage2(final byte data[], final byte extra[], final byte flag0, final byte flag1, final byte flag2,
			final byte flag3, final byte type ) throws KLMException {
		debug.entry(strings[36], className, strings[9]);
		
		if (data != null && data.length != 12)
		{
			debug.exit(strings[36], className,strings[29], strings[35] + data.length);
			throw new KLMException(2, 3, strings[2]);
		}
			
		if (extra != null && extra.length != 16 ) 
		{
			debug.exit(strings[36], className,strings[29], strings[10]);
			throw new KLMException(2, 4, strings[21]);
		}
		
		this.data = data;
		this.extra = extra;

		flag7 = flag0;
		flag6 = flag1;
		flag5 = flag2;
		flag4 = flag3;
		this.type = type;
		
		headerTag[0] = 26;
		headerTag[1] = 0;
	
		int size = 8;
		
		if (data == null)
			dataLength = BigInteger.ZERO;
		else {
			dataLength = new BigInteger(data.length + "");
			size += data.length;
		}	
				
		size += 4;
			
		if (extra == null)
			extraLength = BigInteger.ZERO;
		else {
			extraLength = new BigInteger(extra.length + "");
			size += extra.length;
		}
				
		encodedLength = new BigInteger(size + "");
		encoded = new byte[encodedLength.intValue()];
			
		int index = 0;
		
		encoded[index] = (byte) ((flag0 << 7) | (flag1 << 6) | (flag2 << 5) | (flag3 << 4));
		index++;
		
		encoded[index] = type;
		index++;
		
		index += 2;
		System.arraycopy(headerTag, 0, encoded, index, headerTag.length);
		index += headerTag.length;
		
		// get dataLength
		if(data != null)
		{
			encoded[index] = 0;
	        index++;
	        encoded[index] = (byte) (data.length);
	        index++;
	        
	        // get data
	        System.arraycopy(data, 0, encoded, index, data.length);
			index += data.length;
		}
		else
		{
			encoded[index] = 0;
	        index++;
	        encoded[index] = 0;
	        index++;
		}
		
		extraTag[0] = 27;
		extraTag[1] = 0;
		
		System.arraycopy(extraTag, 0, encoded, index, extraTag.length);
		index += extraTag.length;
		
		if(extra != null)
		{
			encoded[index] = 0;
	        index++;
	        encoded[index] = 16;
	        index++;
	        
	        // get extra
	        System.arraycopy(extra, 0, encoded, index, extra.length);
			
		}
		else
		{
			encoded[index] = 0;
	        index++;
	        encoded[index] = 0;
	        index++;
		}
		debug.exit(strings[36], className, strings[29]);
	}

	/**
	 * Builds a message by parsing an encoded buffer.
	 */
	EkmMessage2(final byte dataValue[], int start,int length) throws KLMException 
	{
		debug.entry(strings[36], className,  strings[28]);
		
		parse(dataValue,start,length);
		
		debug.exit(strings[36], className,  strings[27]);
	}
	
	/**
	 * Decodes the message fields from the buffer.
	 */
	void parse(final byte dataValue[],  int start, int length) throws KLMException
	{
		int index = start;
		debug.entry(strings[36], className, strings[14]);
		
		if (start < 0 || length < 0 || start > dataValue.length - length || dataValue.length - start < 8)
		{
			debug.exit(strings[36], className,strings[39], strings[3]);
			throw new KLMException(2, 1, strings[1]);
		}
		
		flag7 = (byte) (dataValue[index] >> 7 & 1);
		flag6 = (byte) (dataValue[index] << 1 >> 7 & 1);
		flag5 = (byte) (dataValue[index] << 2 >> 7 & 1);
		flag4 = (byte) (dataValue[index] << 3 >> 7 & 1);
		index++;
				
		type = dataValue[index];
		index++;
				
		index += 2;
			
		System.arraycopy(dataValue, index, headerTag, 0, headerTag.length);
		index += headerTag.length;

		
		if(headerTag[0] != 26 || headerTag[1] != 0)
		{
			debug.exit(strings[36], className,strings[39], strings[3]);
			throw new KLMException(2, 1, strings[1]);
		}

				
		// get dataSize
		byte tempBuf[] = new byte[2];
		tempBuf[0] = dataValue[index];
		index++;
		tempBuf[1] = dataValue[index];
		index++;
		dataLength = new BigInteger(1, tempBuf);
		
		if (dataLength.intValue() > dataValue.length - index)
		{
			debug.exit(strings[36], className,strings[39], strings[3]);
			throw new KLMException(2, 1, strings[1]);
		}
				
		// get data
		data = new byte[dataLength.intValue()];
		if(dataLength.intValue() != 0)
			System.arraycopy(dataValue, index, data, 0, data.length);
				
		index += dataLength.intValue();
				
		if (length > index+1) {
				
			if (dataValue.length - index < 4)
			{
				debug.exit(strings[36], className,strings[39], strings[23]);
				throw new KLMException(2, 1, strings[15]);
			}
				
			System.arraycopy(dataValue, index, extraTag, 0, extraTag.length);
			index += extraTag.length;
					
			if(extraTag[0] != 27 || headerTag[1] != 0)
			{
				debug.exit(strings[36], className,strings[39], strings[23]);
				throw new KLMException(2, 1, strings[15]);
			}

					
			// get extraSize
			byte buf[] = new byte[2];
			buf[0] = dataValue[index];
			index++;
			buf[1] = dataValue[index];
			index++;
			extraLength = new BigInteger(1, buf);
			
			if (extraLength.intValue() > dataValue.length - index)
			{
				debug.exit(strings[36], className,strings[39], strings[23]);
				throw new KLMException(2, 1, strings[15]);
			}
					
			extra = new byte[extraLength.intValue()];
			if(extraLength.intValue() != 0)
				System.arraycopy(dataValue, index, extra, 0, extra.length);
				
		} 

		encodedLength = new BigInteger(length+"");
		encoded = new byte[encodedLength.intValue()];
		System.arraycopy(dataValue, start, encoded, 0, encodedLength.intValue());
			
		debug.exit(strings[36], className, strings[39]);
	}
	
	
	byte getFlag7()
	{
		debug.entry(strings[36], className,strings[24]);
		debug.exit(strings[36], className, strings[24]);
		return flag7;
	}
	
	byte getFlag6(){
		debug.entry(strings[36], className,strings[20]);
		debug.exit(strings[36], className, strings[24]);
		return flag6;
	}

	byte getFlag5() {
		debug.entry(strings[36], className,strings[22]);
		debug.exit(strings[36], className, strings[6]);
		return flag5;
	}

	byte getFlag4() {
		debug.entry(strings[36], className,strings[30]);
		debug.exit(strings[36], className, strings[25]);
		return flag4;
	}

	byte[] getHeaderTag() {
		debug.entry(strings[36], className,strings[16]);
		debug.exit(strings[36], className, strings[0]);
		return headerTag;
	}

	int getDataLength() {
		debug.entry(strings[36], className,strings[11]);
		debug.exit(strings[36], className, strings[32]);
		return dataLength.intValue();
	}

	byte[] getData() {
		debug.entry(strings[36], className,strings[34]);
		debug.exit(strings[36], className, strings[12]);
		return data;
	}

	byte[] getExtraTag() {
		debug.entry(strings[36], className,strings[4]);
		debug.exit(strings[36], className, strings[31]);
		return extraTag;
	}

	int getExtraLength() {
		debug.entry(strings[5], className,strings[7]);
		debug.exit(strings[36], className, strings[33]);
		return extraLength.intValue();
	}

	byte[] getExtra() {
		debug.entry(strings[36], className,strings[19]);
		debug.exit(strings[36], className, strings[38]);
		return extra;
	}

	byte getType() {
		debug.entry(strings[36], className,strings[26]);
		debug.exit(strings[36], className, strings[18]);
		return type;
	}

	int getEncodedLength() {
		debug.entry(strings[36], className,strings[8]);
		debug.exit(strings[36], className, strings[37]);
		return encodedLength.intValue();
	}

	byte[] getEncoded() {
		debug.entry(strings[36], className,strings[13]);
		debug.exit(strings[36], className, strings[17]);
		return encoded;
	}


}
