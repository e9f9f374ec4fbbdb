/*
 * Joins a KeyHeader and a KeyPayload into one contiguous blob, header bytes first and payload
 * bytes right after. Building passes the alias, attributes and key to both parts and concatenates
 * their data. Parsing reads the header at the given offset and starts the payload where the
 * header's length says it ends. The two parts are kept alongside the blob for callers.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyRecord {

	KeyHeader keyHeader;
	KeyPayload keyPayload;
	byte[] blob;
	BigInteger size;

	private static String logClass;
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Filled once by the static block; every debug string here is taken from it by index, and
	 * entry 1 becomes logClass.
	 */
	private static final String[] lookupStrings;
	
	static {
		String[] decodedStrings = new String[17];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 10;
		int segmentKey = 31;
		int position = -1;
		boolean lastBlock = false;
		// Every segment after the first is preceded by its length; each character is xored
		// with the block key and a rotating seven-entry mask
		while( true ) {
			position++;
			char[] segment = encoded.substring( position, position + segmentLength ).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch( charIndex % 7 ) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 74;
						break;
				}
				segment[charIndex] = (char) ( segment[charIndex] ^ ( segmentKey ^ mask ) );
				charIndex++;
			} while( charIndex < segment.length );
			decodedStrings[stringIndex++] = new String( segment ).intern();
			position += segmentLength;
			if( position < encodedLength ) {
				segmentLength = encoded.charAt( position );
			}
			else if( !lastBlock ) {
				encoded = "";
				encodedLength = "".length();
				segmentLength = 5;
				segmentKey = 65;
				position = -1;
				lastBlock = true;
			}
			else {
				break;
			}
		}
		
		lookupStrings = decodedStrings;
		logClass = lookupStrings[1];
	}
	
	/**
	 * The same alias and attributes go to both the header and the payload, so both parts carry the
	 * key's identity.
	 */
	KeyRecord( String alias, byte[] attributes, byte[] rawKeyBytes, int rawType ) throws KLMException {
		debug.entry( lookupStrings[10], logClass, lookupStrings[12] );
		keyHeader = new KeyHeader( alias, attributes, rawKeyBytes, rawType );
		keyPayload = new KeyPayload( alias, attributes );

		// With a 44-byte header and a 20-byte payload, the blob is 64 bytes and the payload is
		// copied starting at offset 44.
		int blobLength = keyHeader.getLength() + keyPayload.getLength();
		blob = new byte[blobLength];
		System.arraycopy( keyHeader.getData(), 0, blob, 0, keyHeader.getLength() );
		System.arraycopy( keyPayload.getData(), 0, blob, keyHeader.getLength(), keyPayload.getLength() );
		debug.exit( lookupStrings[10], logClass, lookupStrings[11] );
	}

	KeyRecord( byte[] rawData, int currentIndex ) throws KLMException {
		debug.entry( lookupStrings[10], logClass, lookupStrings[3] );
		parse( rawData, currentIndex );
		debug.exit( lookupStrings[10], logClass, lookupStrings[16] );
	}

	/**
	 * Order matters: the payload offset is only known after the header has parsed and reported its
	 * length.
	 */
	void parse( byte[] rawData, int current ) throws KLMException {
		int i = current;
		debug.entry( lookupStrings[15], logClass, lookupStrings[9] );
		keyHeader = new KeyHeader( rawData, i );
		// Any KLMException from the header stops parsing before the payload is read.
		i = i + keyHeader.getLength();
		keyPayload = new KeyPayload( rawData, i );
		blob = new byte[keyHeader.getLength() + keyPayload.getLength()];
		System.arraycopy( keyHeader.getData(), 0, blob, 0, keyHeader.getLength() );
		System.arraycopy( keyPayload.getData(), 0, blob, keyHeader.getLength(), keyPayload.getLength() );
		debug.exit( lookupStrings[10], logClass, lookupStrings[6] );
	}

	KeyHeader getHeader() {
		debug.entry( lookupStrings[10], logClass, lookupStrings[14] );
		debug.exit( lookupStrings[10], logClass, lookupStrings[7] );
		return keyHeader;
	}
	
	KeyPayload getPayload() {
		debug.entry( lookupStrings[10], logClass, lookupStrings[5] );
		debug.exit( lookupStrings[10], logClass, lookupStrings[8] );
		return keyPayload;
	}
	
	/**
	 * Recomputes the sum from both parts each call instead of reading the blob's length.
	 */
	int getTotalLength() {
		debug.entry( lookupStrings[10], logClass, lookupStrings[4] );
		debug.exit( lookupStrings[10], logClass, lookupStrings[13] );
		return keyPayload.getLength() + keyHeader.getLength();
	}
	
	byte[] getBlob() {
		debug.entry( lookupStrings[10], logClass, lookupStrings[2] );
		debug.exit( lookupStrings[10], logClass, lookupStrings[0] );
		return blob;
	}

}
