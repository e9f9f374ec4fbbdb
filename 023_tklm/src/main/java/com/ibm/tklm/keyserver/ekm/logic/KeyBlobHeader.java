/*
 * Builds and parses a small header that sits in front of key data. The header is two type bytes, a
 * two-byte big-endian length, then either a digest of the data or an HMAC over it. Two
 * constructors build the header from a block mode: mode 1024 stores a digest and mode 1073 stores
 * an HMAC whose key depends on keyIndex. The third constructor reads a header from a buffer at an
 * offset and keeps its type, length and trailing bytes. verify and verifyWithKey later recompute
 * the digest or MAC over supplied data and compare it with those stored bytes.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlobHeader {

    private KMSDebug debug = KMSDebug.getInstance();
	
	//First 2 bytes of the blob
	byte header[] = new byte[2];
	/**
	 * Holds the two length bytes read as an unsigned big-endian number; only the parsing
	 * constructor sets it, so getLength and both verify methods need a parsed instance.
	 */
	BigInteger length;
	/**
	 * Holds the bytes that follow the 4-byte prefix, length bytes long, when a header is parsed;
	 * it stays null when the length is zero.
	 */
	byte[] data;
	/**
	 * Holds the full header: built in place by the first two constructors, or copied out of the
	 * input buffer, prefix included, by the parser.
	 */
	byte[] encoded;
	BigInteger encodedLength;
	/**
	 * Holds the MAC key chosen from keyIndex: 0, 1 and 2 map to CryptoPolicy constants, and any
	 * other index maps to a value from the string table.
	 */
	byte[] key = null;
	
	private static String logSource;

	// Trace and error strings are stored encoded and decoded once when the class loads
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] {
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars(""))
		};
		logSource = decode(toKeyedChars(""));
	}

	/**
	 * For blockMode 1024 this builds 04 00, length 0x0020 (32), then the digest of buffSize bytes
	 * of keyFiles from buffOffset, which fills the 36-byte array. Mode 0 gives an all-zero 4-byte
	 * array, and any other mode leaves encoded null; header stays 00 00 in every case.
	 */
	KeyBlobHeader(byte[] keyFiles, int buffOffset, int buffSize, int blockMode, CryptoUtil cryptoUtil) throws KLMException {		
		debug.entry(STRINGS[1], logSource, STRINGS[4]); 	
	    int pos = 0;

		if (blockMode == 1024) {
			encoded = new byte[36];
			encodedLength = new BigInteger(STRINGS[2]);
			
			// Header bytes
		    encoded[pos++] = (byte) 0x04;	
		    encoded[pos++] = (byte) 0x00;	
			// Length of the digest that follows
		    encoded[pos++] = (byte) 0x00;			    
		    encoded[pos++] = (byte) 0x20;
		    
		    // The digest must fit the 32 bytes after the prefix, or arraycopy throws.
		    byte[] hash = cryptoUtil.digest(STRINGS[7], keyFiles, buffOffset, buffSize);
		    System.arraycopy(hash, 0, encoded,pos,hash.length);			
		    
		}
		else if (blockMode == 0) {
			encoded = new byte[4];
			encodedLength = new BigInteger("");
		}
		debug.exit(STRINGS[1], logSource, STRINGS[4]); 	
	}
	
	/**
	 * Only blockMode 1073 fills anything: 04 31, length 0x0014 (20), then the HMAC of the slice.
	 * The array is still 36 bytes, so a 20-byte MAC leaves the last 12 bytes zero. Type 0x31 is
	 * the 49 that the parser and verifyWithKey check for.
	 */
	KeyBlobHeader(byte[] decodedKeyBlob, int buffOffset, int buffSize, int blockMode, CryptoUtil cryptoUtil, Byte keyIndex) throws KLMException {		
		debug.entry(STRINGS[1], logSource, STRINGS[4]); 	
	    int pos = 0;
	    
	    if (blockMode == 1073) {
	    	
	        switch (keyIndex.intValue()) {
	            case 0: 
	                this.key = CryptoPolicy.noneFlags;
	                break;
	            case 1:
	                this.key = CryptoPolicy.unusedFlags;
	                break;
	            case 2:
	                this.key = CryptoPolicy.reservedFlags;
	                break;
	            default: this.key = CryptoPolicy.hexToBytes(STRINGS[5]);
	        }   	    	
	    	
			encoded = new byte[36];
			encodedLength = new BigInteger(STRINGS[2]);
			
			// Header bytes
		    encoded[pos++] = (byte) 0x04;	
		    encoded[pos++] = (byte) 0x31;	
			// Length of the MAC that follows
		    encoded[pos++] = (byte) 0x00;			    
		    encoded[pos++] = (byte) 0x14;
		    
		    byte[] hmac = cryptoUtil.hmac(STRINGS[3], this.key, decodedKeyBlob, buffOffset, buffSize);
		    System.arraycopy(hmac, 0, encoded,pos,hmac.length);			
		    
		}
		debug.exit(STRINGS[1], logSource, STRINGS[4]); 	
	}	
	
	/**
	 * Reads two type bytes, a two-byte length and that many data bytes starting at offset. It
	 * accepts type 04 31, or 04 or 00 followed by a second byte that is zero or negative as a
	 * signed byte (0x80 to 0xFF); any other type throws error 20.
	 */
	KeyBlobHeader(byte[] encoded, int offset) throws KLMException {
		debug.entry(STRINGS[1], logSource, STRINGS[21]); 
		int pos = offset;
	    
		//Reject a zero header that is followed by a nonzero length
		if( (encoded[offset] == 0) && (encoded[offset+1] == 0) && ((encoded[offset+2] != 0) || (encoded[offset+3] != 0)) ) {
			debug.exit(STRINGS[1], logSource, STRINGS[21], STRINGS[25]); 
			// This case uses error code 1, distinct from code 20, which is thrown for an unknown
			// type.
			throw new KLMException(2, 1, STRINGS[24]);			
		}
		
	    header[0] = encoded[pos++];
	    header[1] = encoded[pos++];
		
		if( (header[0] == 4) && (header[1] == 49) ) { //0x04 0x31 header
			byte len[] = new byte[2];
		    len[0] = encoded[pos++];
		    len[1] = encoded[pos++];
			// For example, bytes 00 20 give length 32; signum 1 keeps a length such as 0x80 0x00
			// positive (32768).
			length = new BigInteger(1, len);
						
			//Data			
			if( length.intValue() != 0 ) {				
				// The buffer must hold length bytes after pos, or arraycopy throws.
				data = new byte[length.intValue()];
				System.arraycopy(encoded, pos, data, 0, length.intValue());		
			}
			
			encodedLength = length.add(new BigInteger(""));				
			this.encoded = new byte[encodedLength.intValue()];
			// The copy starts at offset, so the stored bytes begin with the type and length
			// prefix.
			System.arraycopy(encoded, offset, this.encoded, 0, encodedLength.intValue());									
			
		} else if ( ( (header[0] == 4) || (header[0] == 0) ) && (header[1] <= 0) ) { //0x04 or 0x00 header with a non-positive second byte
			byte len[] = new byte[2];
		    len[0] = encoded[pos++];
		    len[1] = encoded[pos++];
			length = new BigInteger(1, len);
						
			//Data			
			if( length.intValue() != 0 ) {				
				data = new byte[length.intValue()];
				System.arraycopy(encoded, pos, data, 0, length.intValue());		
			}
			
			encodedLength = length.add(new BigInteger(""));				
			this.encoded = new byte[encodedLength.intValue()];
			System.arraycopy(encoded, offset, this.encoded, 0, encodedLength.intValue());		
			
		} else { //Bad format
			debug.exit(STRINGS[1], logSource, STRINGS[21], STRINGS[23]); 
			throw new KLMException(2, 20, STRINGS[22]);
		}		
		debug.exit(STRINGS[1], logSource, STRINGS[21]);
	}	
	
	
	int getEncodedLength() {
		debug.entry(STRINGS[1], logSource, STRINGS[15]);

		debug.exit(STRINGS[1], logSource, STRINGS[15]);
		return encodedLength.intValue();
	}	
	

	byte[] getEncoded() {	
		debug.entry(STRINGS[1], logSource, STRINGS[6]);

		debug.exit(STRINGS[1], logSource, STRINGS[6]);
		return encoded;
	}	
	
	
	int getLength() {
		debug.entry(STRINGS[1], logSource, STRINGS[0]);

		debug.exit(STRINGS[1], logSource, STRINGS[0]);
		return length.intValue();
	}
	
	byte[] getHeader() {
		debug.entry(STRINGS[1], logSource, STRINGS[14]);
		
		debug.exit(STRINGS[1], logSource, STRINGS[14]);
		return header;
	}
	
	
	/**
	 * Gives the size of a built header: 4 prefix bytes plus 32 for mode 1024 (36 in total), or 4
	 * for mode 0. Any other mode, 1073 included, throws error 20 with the mode appended to the
	 * message.
	 */
	static int headerLength(int blockMode) throws KLMException {
		
		int headerLength = 4;
		switch(blockMode) {
			case 1024:
				headerLength += 32;
				break;
			case 0:
				break;
			default:
				throw new KLMException(2, 20, STRINGS[16] + blockMode);
		}
		return headerLength;
	}
	
	
	/**
	 * For type 04 00 it recomputes the digest over authSize bytes from authOffset and returns true
	 * only if the digest size equals length and every byte matches data. Type 00 00 carries no
	 * digest and passes, while any other type, 04 31 included, fails.
	 */
	boolean verify(byte deKeyFiles[], int authOffset, int authSize, CryptoUtil cryptoUtil) throws KLMException {
		debug.entry(STRINGS[1], logSource, STRINGS[12]);
		
		if(header[0] == 4 && header[1] == 0) {
			byte[] authKeyFiles = cryptoUtil.digest(STRINGS[7], deKeyFiles, authOffset, authSize);
			if (authKeyFiles.length != length.intValue()) {
				debug.exit(STRINGS[1], logSource, STRINGS[12], STRINGS[9]);
				return false;
			}
			
			// The loop returns at the first differing byte; the size check above keeps idx inside
			// data.
			for (int idx=0; idx < authKeyFiles.length; idx++) {
				if(authKeyFiles[idx] != data[idx]) {
					debug.exit(STRINGS[1], logSource, STRINGS[10], STRINGS[9]);
					return false;
				}
			}
			debug.exit(STRINGS[1], logSource, STRINGS[8], STRINGS[13]);
			return true;
		} else if(header[0] == 0 && header[1] == 0) { //no hash value present
			debug.exit(STRINGS[1], logSource, STRINGS[11], STRINGS[13]);
			return true;
		}
		debug.exit(STRINGS[1], logSource, STRINGS[12], STRINGS[9]);
		return false;
	}
	
	/**
	 * Chooses the MAC key from keyIndex the same way as the HMAC constructor and keeps it in key.
	 * For a parsed 04 31 header it checks the MAC stored in data through verifyMac; any other type
	 * returns false.
	 */
	boolean verifyWithKey(byte deKeyFiles[], int authOffset, int authSize, CryptoUtil cryptoUtil, Byte keyIndex) throws KLMException {
		debug.entry(STRINGS[1], logSource, STRINGS[12]);

		switch (keyIndex.intValue()) {
			case 0:
				this.key = CryptoPolicy.noneFlags;
				break;
			case 1:
				this.key = CryptoPolicy.unusedFlags;
				break;
			case 2:
				this.key = CryptoPolicy.reservedFlags;
				break;
			default: 
				this.key = CryptoPolicy.hexToBytes(STRINGS[5]);
				// This default case also traces the unexpected keyIndex value.
				debug.trace(STRINGS[20], logSource, STRINGS[10], STRINGS[19]);

				debug.trace(STRINGS[20], logSource, STRINGS[10], STRINGS[18] + keyIndex);
				break;
		}   	    		
		
		if(header[0] == 4 && header[1] == 49) { //0x04 0x31 header carries an HMAC
			debug.exit(STRINGS[1], logSource, STRINGS[10], STRINGS[17]);
			// The slice is copied out so the MAC is checked over exactly authSize bytes.
			byte[] authKeyFiles = new byte [authSize];
			System.arraycopy(deKeyFiles, authOffset, authKeyFiles, 0, authSize);
			return cryptoUtil.verifyMac(STRINGS[3], this.key, authKeyFiles, this.data);
		}
		debug.exit(STRINGS[1], logSource, STRINGS[12], STRINGS[9]);
		return false;
	}

	/**
	 * Inputs of two or more chars come back unchanged; a single char is XORed with 0x42 before
	 * decode.
	 */
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		// An empty input never leaves this loop
		while (chars.length == 0) {
		}
		chars[0] ^= 0x42;
		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (107, 96, 82, 70, 66)
	 * and returns the interned string; index 7, for example, uses 7 % 5 = 2, which is mask 82. The
	 * do-while touches index 0 before checking the length.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 70;
					break;
				default:
					mask = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
