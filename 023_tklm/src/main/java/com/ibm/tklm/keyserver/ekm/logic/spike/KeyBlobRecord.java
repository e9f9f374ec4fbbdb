package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.math.BigInteger;

/*
 * This class is used to parse a 'BlobRecord' structure from data.
 */
public class KeyBlobRecord {
	
	byte type;

	byte mode;

	byte flagsA; /* The first flags byte */

	byte flagsB; /* The second flags byte */

	byte status;

	byte reserved;

	byte[] nonce = new byte[8];

	byte[] payload = new byte[12];  /* 12 byte key data */

	byte[] data; /* All of this blobrecord */

	BigInteger length;

	byte[] checksum = new byte[4];
	
	private KMSDebug debugger = KMSDebug.getInstance();
	private static String logSource;
	

	/**
	 * Copy constructor. Copies the record data, optionally increments the
	 * 4 byte counter at offset 24 and sets the status byte.
	 * 
	 * @param obj record to copy
	 * @param status new status byte
	 * @param copyCounter whether to increment the counter
	 */
	public KeyBlobRecord (KeyBlobRecord obj, byte status, boolean copyCounter) throws KLMException {
		debugger.entry(METHOD_NAME, logSource, stringTable[0]);
		
		//Copy all content from parameter object
		length = obj.getLengthValue();
		data = new byte[obj.getLength()];
		System.arraycopy(obj.getData(), 0, data, 0, obj.getLength());
		
		if (copyCounter) {
			byte[] sourceBytes = new byte[4];
			System.arraycopy(data, 24, sourceBytes, 0, sourceBytes.length);			
			BigInteger sourceCounter = new BigInteger(sourceBytes);
			byte[] counterBytes = EkmSettings.intToFixedBytes(sourceCounter.add(BigInteger.ONE).intValue(), 4); 
			System.arraycopy(counterBytes, 0, data, 24, 4); // 4 byte counter only when copying counter.
		}
		data[28] = status;
		
		parseFields(data, 0);
		debugger.exit(METHOD_NAME, logSource, stringTable[0]);	
	}
	

	/**
	 * Constructor.  Parse the blob record.
	 * 
	 * @param buffer
	 * @param i
	 * @throws KLMException 
	 */
	public KeyBlobRecord(byte[] buffer, int i) throws KLMException {
		debugger.entry(METHOD_NAME, logSource, stringTable[5]);
		if ((buffer[i] != 2) || (buffer[i+1] != 0)) {
			debugger.trace(METHOD_NAME, logSource, stringTable[0], stringTable[4]);
			throw new KLMException(2, 1, stringTable[3], new Object[] {stringTable[1]});
		}
		byte[] leng = new byte[2];
		leng[0] = buffer[i+2];
		leng[1] = buffer[i+3];
		length = new BigInteger(leng);
		length = length.add(new BigInteger(""));
		
		if (length.compareTo(BigInteger.valueOf(34)) < 0 || length.compareTo(BigInteger.valueOf(buffer.length - i)) > 0) {
			debugger.trace(METHOD_NAME, logSource, stringTable[0], stringTable[4]);
			throw new KLMException(2, 1, stringTable[3], new Object[] {stringTable[1]});
		}
		
		data = new byte[length.intValue()];
		System.arraycopy(buffer, i, data, 0, length.intValue());
		parseFields(buffer, i);
		debugger.exit(METHOD_NAME, logSource, stringTable[5]);	
	}
	
	
	public void parseFields(byte[] buffer, int i) {
		debugger.entry(METHOD_NAME, logSource, stringTable[7]);
		
		int pos = i + 4; /* Skip the id marker and the length marker */
		
		System.arraycopy(buffer, pos, nonce, 0, 8); // 8 byte nonce
		pos +=8;
		
		System.arraycopy(buffer, pos, payload, 0, 12); // 12 byte keydata
		pos += 12;
		
		System.arraycopy(buffer, pos, checksum, 0, 4); // 4 byte checksum
		
		pos +=4;
	    
		type = buffer[pos++];
		
		mode = buffer[pos++];
		
		flagsA = buffer[pos++];
		
		flagsB = buffer[pos++];
		
		status = buffer[pos++];
		
		reserved = buffer[pos];
		
		debugger.exit(METHOD_NAME, logSource, stringTable[7]);
	}
	

	public int getLength() {
		return length.intValue();
	}
	public BigInteger getLengthValue() {
		return length;
	}
	public byte[] getNonce() {
		return nonce;
	}


	public byte[] getPayload() {
		debugger.entry(METHOD_NAME, logSource, stringTable[8]);
		debugger.exit(METHOD_NAME, logSource, stringTable[8]);
		return payload;
	}


	public byte[] getChecksum() {
		debugger.entry(METHOD_NAME, logSource, stringTable[6]);
		
		debugger.exit(METHOD_NAME, logSource, stringTable[6]);
		return checksum;
	}


	public byte getType() {
		return type;
	}


	public byte getMode() {
		return mode;
	}


	public byte getFlagsA() {
		return flagsA;
	}


	public byte getFlagsB() {
		return flagsB;
	}
	
	public byte[] getData() {
		return data;
	}


	public byte getStatus() {
		return status;
	}


	public byte getReserved() {
		return reserved;
	}
	
	private static final int keys[] = {0x25,0x70,0x38,0x5c,0x6a};

	private static final String[] stringTable;
	private static final String METHOD_NAME;

	/* Decode the obfuscated string table. */
	static {
		String[] strings = {"", "", "", "", "", "", "", "", ""};
		for (int n = 0; n < strings.length; n++)
			strings[n] = xorToString(xorChars(strings[n]));
		stringTable = strings;
		METHOD_NAME = stringTable[2];
		logSource = xorToString(xorChars(""));
	}

	private static char[] xorChars(String str) {
		
		char[] u = str.toCharArray();
		if(u.length >= 2) return u;
		u[0] ^= 0x6a;
		return u; 
		
	}

	private static String xorToString( char[] chars ) {
		for(int u = 0; u < chars.length; u++)
			chars[u] ^= keys[u % keys.length];
		return new String(chars).intern();
	}

}
