/*
 * Builds or reads one key header block: two header bytes (tag 0x10, then a subtype), a two-byte
 * length, then the key body. The four-argument constructor encodes a KeyEnvelope from the key
 * bytes plus either attributes or an alias, and lays header, length and envelope into data. The
 * other constructor calls parse, which validates the block in a raw buffer, copies it into data
 * and fills the key fields. For subtype 0x01 the fields come from a KeyEnvelope, and for 0x20 from
 * a raw AES key turned into a SecretKey. Every failure surfaces as a KLMException.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.provider.AESKeySpec;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

public class KeyHeader {

	/**
	 * Tag byte then subtype byte; the building constructor sets 0x10 and 0x01, and parse
	 * overwrites both from the input.
	 */
	byte[] header = new byte[2];
	/**
	 * Signed value of the two length bytes, set only by parse; the building constructor leaves it
	 * null.
	 */
	BigInteger length;
	byte[] data;
	SecretKey secretKey;
	byte[] keyBytes;
	String alias;
	byte[] attributes;
	int keyType;
	/**
	 * Byte count of data, returned by getLength and used by KeyRecord to find where the payload
	 * starts.
	 */
	BigInteger totalLength;

	private static String logClass;
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Filled once by the static block and indexed by position for every debug and exception
	 * string, so reordering entries changes the messages; entry 6 becomes logClass.
	 */
	private static final String[] lookupStrings;
	
	static {
		String[] decodedStrings = new String[28];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 3;
		int segmentKey = 80;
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
						mask = 75;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 118;
						break;
				}
				segment[charIndex] = (char) ( segment[charIndex] ^ ( segmentKey ^ mask ) );
				charIndex++;
			} while( charIndex < segment.length );
			decodedStrings[stringIndex++] = new String( segment ).intern();
			position += segmentLength;
			// A later segment's length is the character at position, and the position++ at the
			// loop top steps past it; when the first block runs out, the loop switches once to a
			// second block with its own length and key, then stops.
			if( position < encodedLength ) {
				segmentLength = encoded.charAt( position );
			}
			else if( !lastBlock ) {
				encoded = "";
				encodedLength = "".length();
				segmentLength = 10;
				segmentKey = 61;
				position = -1;
				lastBlock = true;
			}
			else {
				break;
			}
		}
		
		lookupStrings = decodedStrings;
		logClass = lookupStrings[6];
	}
	
	KeyHeader( String keyAlias, byte[] keyAttributes, byte[] rawKeyBytes, int rawKeyType ) throws KLMException {
		debug.entry( lookupStrings[7], logClass, lookupStrings[8] );
		byte[] aesKeyBytes;
		header[0] = 0x10;
		header[1] = (byte) 0x01;
		keyBytes = rawKeyBytes;
		keyType = rawKeyType;
		// Only one of alias and attributes is kept: non-null attributes win and alias stays null,
		// otherwise alias is kept and attributes stays null.
		if( keyAttributes == null ) {
			alias = keyAlias;
		}
		else {
			attributes = keyAttributes;
		}
		if( attributes != null ) {
			KeyEnvelope keyEnvelope = new KeyEnvelope( keyBytes, keyType, 0x00, null, attributes );
			aesKeyBytes = keyEnvelope.getEncoded();
		}
		else {
			KeyEnvelope keyEnvelope = new KeyEnvelope( keyBytes, keyType, 0x00, null, alias );
			aesKeyBytes = keyEnvelope.getEncoded();			
		}
		int aesKeyBytesLength = aesKeyBytes.length;
		// Four bytes of header and length precede the envelope, so a 40-byte envelope gives
		// 44-byte data with 40 written into bytes 2 and 3.
		int totalDataLength = aesKeyBytesLength + 4;
		data = new byte[totalDataLength];
		totalLength = new BigInteger( "" + totalDataLength );
		System.arraycopy( header, 0, data, 0, header.length );
		System.arraycopy( ByteCodec.intToBytes( aesKeyBytesLength, 2 ), 0, data, 2, 2 );
		System.arraycopy( aesKeyBytes, 0, data, 4, aesKeyBytes.length );
		debug.exit( lookupStrings[5], logClass, lookupStrings[10] );
	}

	KeyHeader( byte[] rawData, int currentIndex ) throws KLMException {
		debug.entry( lookupStrings[5], logClass, lookupStrings[26] );
		parse( rawData, currentIndex );
		debug.exit( lookupStrings[5], logClass, lookupStrings[23] );
	}

	/**
	 * Reads the block starting at currentIndex, while i tracks the read position past the header
	 * and length bytes.
	 */
	void parse( byte[] rawData, int currentIndex ) throws KLMException {
		int i = currentIndex;
		debug.entry( lookupStrings[5], logClass, lookupStrings[20] );
		// Requires at least four readable bytes from currentIndex so that both header bytes and
		// both length bytes exist.
		if( rawData == null || currentIndex < 0 || currentIndex > rawData.length - ( header.length + 2 ) ) {
			debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[16] );
			throw new KLMException( 2, 1, lookupStrings[15] );
		}
		System.arraycopy( rawData, i, header, 0, header.length );
		i = i + header.length;
		if( header[0] != 0x10 ) {
			debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[16] );
			throw new KLMException( 2, 1, lookupStrings[15] );
		}
		byte[] headerLength = new byte[2];
		headerLength[0] = rawData[i];
		i++;
		headerLength[1] = rawData[i];
		i++;
		// BigInteger reads the bytes as signed two's complement, so 0x01 0x2C gives 300, but 0x80
		// 0x00 gives -32768 and is rejected below.
		length = new BigInteger( headerLength );
		totalLength = length.add( new BigInteger( "" ) );
		// The body must fit in the bytes after the length field, and the whole block must fit in
		// the bytes from currentIndex.
		if( length.signum() < 0 || length.intValue() > rawData.length - i
				|| totalLength.signum() < 0 || totalLength.intValue() > rawData.length - currentIndex ) {
			debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[16] );
			throw new KLMException( 2, 1, lookupStrings[15] );
		}
		// Copies from currentIndex rather than i, so data starts with the header and length bytes.
		data = new byte[totalLength.intValue()];
		System.arraycopy( rawData, currentIndex, data, 0, totalLength.intValue() );
		// A zero length decodes nothing, leaving the key fields at their defaults.
		if( length.intValue() > 0 ) {
			if( header[1] == 0x01 ) {
				// The envelope decodes the body in place at i, and its key bytes, alias,
				// attributes and type become this header's fields.
				KeyEnvelope keyEnvelope = new KeyEnvelope( rawData, i, length.intValue() );
				keyBytes = keyEnvelope.getKeyBytes();
				alias = keyEnvelope.getAlias();
				attributes = keyEnvelope.getAttributes();
				keyType = keyEnvelope.getKeyType();
			}
			else if( header[1] == 0x20 && length.intValue() != 0 ) {
				byte[] aesKeyBytes = new byte[length.intValue()];
				System.arraycopy( rawData, i, aesKeyBytes, 0, aesKeyBytes.length );
				AESKeySpec aesKeySpec = null;
				try {
					aesKeySpec = new AESKeySpec( aesKeyBytes );
					SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance( lookupStrings[0], Crypto.getStaticProviderName() );
					secretKey = secretKeyFactory.generateSecret( aesKeySpec );
					// Type 2 is set only here, and only after the factory has produced a key.
					keyType = 2;
				}
				catch( NoSuchAlgorithmException e ) {
					debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[1] + e.getMessage() );
					throw new KLMException( 2, 5, e.getMessage() );
				}
				catch( InvalidKeyException e ) {
					debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[3] + e.getMessage() );
					throw new KLMException( 2, 5, e.getMessage() );
				}
				catch( InvalidKeySpecException e ) {
					debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[3] + e.getMessage() );
					throw new KLMException( 2, 5, e.getMessage() );
				}
				catch( NoSuchProviderException e ) {
					debug.exit( lookupStrings[5], logClass, lookupStrings[9], lookupStrings[3] + e.getMessage() );
					throw new KLMException( 2, 5, e.getMessage() );
				}
			}
		}
		debug.exit( lookupStrings[5], logClass, lookupStrings[9] );
	}

	SecretKey getSecretKey() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[14] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[27] );
		return secretKey;
	}
	
	byte[] getKeyBytes() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[24] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[22] );
		return keyBytes;
	}
	
	String getAlias() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[25] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[12] );
		return alias;
	}
	
	byte[] getAttributes() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[13] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[17] );
		return attributes;
	}
	
	int getKeyType() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[19] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[18] );
		return keyType;
	}
	
	/**
	 * Returns the full block size, header and length bytes included, not the body length held in
	 * length.
	 */
	int getLength() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[11] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[4] );
		return totalLength.intValue();
	}
	
	byte[] getData() {
		debug.entry( lookupStrings[5], logClass, lookupStrings[2] );
		debug.exit( lookupStrings[5], logClass, lookupStrings[21] );
		return data;
	}

}
