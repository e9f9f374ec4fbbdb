/*
 * Builds a fixed key blob template in memory for a given key type. The constructor stores the type
 * and calls buildTemplate, which allocates buffer with a size parsed from stringTable and writes
 * fixed bytes into its first ten positions. The tag, marker, filler and terminator fields hold
 * copies of the values written into buffer, so the field getters and getBuffer agree.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlobTemplate {
	
	BigInteger size;
	
	byte tag; /* always 0x5a */
	
	byte marker; /* always 0x25 */
	
	byte code; /* key type */
    
	byte filler[] = new byte[2]; /* always 0xff, 0xff */
    
	byte terminator; /* always 0x00 */
	
	byte[] buffer;
	
	private KMSDebug debugger = KMSDebug.getInstance();
	private static String logSource;
	
	/*
	 * Constructor 
	 * Get key type
	 */
	KeyBlobTemplate(byte keyType) throws KLMException {
		
		debugger.entry(METHOD_NAME, logSource, stringTable[3]);
		
		code = keyType;
		
		buildTemplate(code);
		
		debugger.exit(METHOD_NAME, logSource, stringTable[3]);
		
	}
	
	/*
	 * Build the template from fields
	 */
	void buildTemplate(byte code) {
		
		debugger.entry(METHOD_NAME, logSource, stringTable[2]);
		
		size = new BigInteger(stringTable[1]);
		
		// The size must be at least 10 because the last write below is to index 9. Bytes 4 to 6
		// are never written and stay 0 from array allocation.
		buffer = new byte[size.intValue()]; 
		
		buffer[0] = 90;
		tag = 90;
		
		// Byte 1 is fixed at 8 and has no matching field.
		buffer[1] = 8;
		
		buffer[2] = 37;
		marker = 37;
		
		buffer[3] = code;
	    
		// The byte value -1 is 0xFF, which matches the field comment; both bytes are copied to
		// indices 7 and 8 of buffer.
		filler[0] = -1;
		filler[1] = -1;
		System.arraycopy(filler, 0, buffer, 7, 2); 
		
        terminator = 0;
        buffer[9] = terminator;
        
		debugger.exit(METHOD_NAME, logSource, stringTable[2]);
	}

	/**
	 * Returns the size parsed in buildTemplate, which is also the length of buffer.
	 */
	int getSize() {
		return size.intValue();
	}

	byte getTag() {
		return tag;
	}

	byte getMarker() {
		return marker;
	}

	byte getCode() {
		return code;
	}

	byte[] getFiller() {
		return filler;
	}

	byte getTerminator() {
		return terminator;
	}

	byte[] getBuffer() {
		return buffer;
	}
	
	private static final int keys[] = {0x22,0x10,0x11,0x37,0x57};

	private static final String[] stringTable;
	private static final String METHOD_NAME;

	/* Decode the obfuscated string table. */
	static {
		String[] strings = {"", "", "", ""};
		for (int n = 0; n < strings.length; n++)
			strings[n] = xorToString(xorChars(strings[n]));
		stringTable = strings;
		METHOD_NAME = stringTable[0];
		logSource = xorToString(xorChars(""));
	}

	private static char[] xorChars(String str) {
		
		char[] u = str.toCharArray();
		if(u.length >= 2) return u;
		u[0] ^= 0x57;
		return u; 
		
	}

	private static String xorToString( char[] chars ) {
		for(int u = 0; u < chars.length; u++)
			chars[u] ^= keys[u % keys.length];
		return new String(chars).intern();
	}

}
