/*
 * Builds and checks the protection block that accompanies an EKM message: a 4-byte header (two
 * type bytes, then a two-byte big-endian length) followed by a digest or MAC. Two constructors
 * compute that block from message bytes through a CryptoProvider for protection schemes 1024
 * (digest) and 1073 (MAC), while the two-argument constructor parses a received block, keeping its
 * header, declared length and expected bytes. The verify methods rely on those parsed fields, so a
 * parsing constructor must run first. All log and algorithm strings come from a static table
 * filled once at class load.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class EkmMessage {
	/**
	 * Message-type bytes of a parsed block; the verify methods branch on this pair.
	 */
	byte[] header = new byte[2];
	/**
	 * Unsigned length read from the block's third and fourth bytes; it sizes the expected array.
	 */
	BigInteger expectedLength;
	/**
	 * Digest or MAC bytes carried in a parsed block; left null when the declared length is zero.
	 */
	byte[] expected;
	
	/**
	 * Full block bytes, header included, either built or copied from the input; stays null when
	 * the scheme or type matches no branch.
	 */
	byte[] buffer;
	BigInteger totalLength;
	
    private KMSDebug logger = KMSDebug.getInstance();
    private static String className;
	/**
	 * Key for MAC computation or checking; each MAC path reassigns it from keyMode, so it is
	 * shared mutable state across calls.
	 */
	byte[] key = null;
	private static final String[] strings;

	// the string table is kept XOR-scrambled in two blobs of length-prefixed chunks
	static {
		// Both decode calls fill this one 43-slot array; the second call starts writing at the
		// count returned by the first.
		String[] decoded = new String[43];
		int count = decodeStrings("", '\u0011', 50, decoded, 0);
		decodeStrings("", '%', 105, decoded, count);
		strings = decoded;
		className = strings[34];
	}

	/**
	 * Walks data as consecutive chunks and decodes each chunk into one interned string in target,
	 * returning the next free slot. The first chunk's length is given as firstLength; each later
	 * length is the char just before that chunk. Each char is XORed with seed ^ a mask chosen by
	 * its position within the chunk modulo 7.
	 */
	private static int decodeStrings(final String data, final int firstLength, final int seed,
			final String[] target, int count) {
		int position = 0;
		int chunkLength = firstLength;
		while (true) {
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 96;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets identical decoded strings share one instance.
			target[count++] = new String(chars).intern();
			position += chunkLength;
			// Stopping once position reaches the data's end means the final chunk carries no
			// trailing length char.
			if (position >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(position);
			position++;
		}
	}
	
	/**
	 * Builds an outgoing block for the digest scheme 1024 or the unprotected scheme 0; any other
	 * scheme leaves buffer and totalLength null.
	 */
	EkmMessage( final byte[] messageBytes,
					   final int offset, 
					   final int idLength, 
					   final int protectionScheme, 
		               final CryptoProvider crypto) 
	        throws KLMException {
		logger.entry(strings[26], className, strings[42]);
		
		int index = 0;
		
		// offset is the start of the data
		// protectionScheme is the protection scheme
		
		switch (protectionScheme) {
		
		case 1024:
			// 2 bytes of messageType, 2 bytes of length
			buffer = new byte[4 + 32];
			totalLength = new BigInteger(strings[16]);
			
			// length field is 32
			buffer[index]=0x04; index++;
			buffer[index]=0x00; index++;
			buffer[index]=0x00; index++;
			buffer[index]=0x20; index++;

			// 32 byte digest
			byte[] digest = crypto.computeDigest(strings[1], messageBytes, offset, idLength); 
			System.arraycopy(digest, 0, buffer, index, digest.length);
			break;
		
		case 0:
			try {
				if (protectionScheme == 0) {
					// 2 bytes of messageType, 2 bytes of length
					buffer = new byte[4];
					totalLength = new BigInteger("");
				}
				
			} catch (KLMException e) {
				throw wrapException(e);
			}
			break;				
		}

		logger.exit(strings[26], className, strings[42]);
	}

	/**
	 * Builds an outgoing MAC block for scheme 1073; key_mode selects the key and must be non-null,
	 * since the switch unboxes it. Any other scheme leaves buffer null.
	 */
	EkmMessage(final byte[] messageBytes, final int offset, final int length, 
			          final int protectionScheme, final CryptoProvider crypto, final Byte key_mode) 
			throws KLMException {
		try {
			logger.entry(strings[26], className, strings[24]);
		
			int index = 0;
			switch (protectionScheme) {
			case 1073:
				switch (key_mode) {
				case 0:
					key = KeyAllowList.emptyKeyBytes;
					break;
				case 1:
				 	key = KeyAllowList.emptyIdBytes;
					break;
				case 2:
					key = KeyAllowList.emptyDataBytes;
					break;
				default:
					key = KeyAllowList.hexToBytes(strings[4]);
					break;
				}
				
				// 2 bytes of messageType, 2 bytes of length
				buffer = new byte[4 + 32];
				totalLength = new BigInteger(strings[8]);
				
				// Type bytes 0x04 0x31 (0x31 is 49) match the branch the parsing constructor and
				// the keyed verify accept, and 0x00 0x14 declares a length of 20.
				buffer[index]=0x04; index++;
				buffer[index]=0x31; index++;
				buffer[index]=0x00; index++;
				buffer[index]=0x14; index++;

				final byte[] mac = crypto.computeMac(strings[9], key, messageBytes, offset, length);
				System.arraycopy(mac, 0, buffer, index, mac.length);
				break;
			}
		} catch (KLMException e) {
			throw wrapException(e);
		}

		logger.exit(strings[26], className, strings[42]);
	}
		

	/**
	 * Parses a received block starting at offset and keeps its type, declared length and expected
	 * bytes for the verify methods.
	 */
	EkmMessage( final byte[] messageBytes, final int offset ) throws KLMException {
	    logger.entry(strings[26], className, strings[10]);


	    /*
	     * A zero message type must come with a zero length
	     */
        try {
	    // Rejects a block whose type is 0/0 but whose length bytes are not both zero.
	    if (messageBytes[offset] == 0) {
		    if (messageBytes[offset + 1] == 0) {
		    	if (messageBytes[offset + 2] != 0 || messageBytes[offset + 3] != 0) {
					
		    		logger.exit(strings[26], className, strings[0], strings[30]);
		    		throw new KLMException (2, 1, strings[38]);
		    	} 
		    }
	    }
	    
        } catch (KLMException e) {
			throw wrapException(e);
		}

        int pointer = offset;
        try {
        header[0] = messageBytes[pointer];
        pointer++;
        header[1] = messageBytes[pointer];
        pointer++;
        
        } catch (KLMException e) {
        	throw wrapException(e);
        }
        // first two bytes are the message type
		if (header[0] == (byte) 4 &&  header[1] == (byte) 49) {
				byte[] realLength = new byte[2];
				try {
				realLength[0] = messageBytes[pointer];;
				pointer++;
				realLength[1] = messageBytes[pointer];
				pointer++;
				// The sign argument 1 reads the two bytes as unsigned big-endian, so 0x00 0x20
				// gives 32 and 0xFF 0xFF gives 65535 instead of a negative value.
				expectedLength = new BigInteger(1, realLength);

				if (expectedLength.intValue() != 0) {
					expected = new byte[expectedLength.intValue()];
					System.arraycopy(messageBytes, pointer, expected, 0, expectedLength.intValue());
				}
				} catch (KLMException e) {
		        	throw wrapException(e);
		        }

				totalLength = expectedLength.add(new BigInteger(""));
			
				buffer = new byte[totalLength.intValue()];
				// The copy starts at offset, not pointer, so buffer begins with the header bytes.
				System.arraycopy(messageBytes, offset, buffer, 0, totalLength.intValue());
			
		}

		else if (header[0] == (byte) 4 || header[0] == (byte) 0) {
			try {
				// Java bytes are signed, so this rejects second type bytes 0x01 to 0x7F, while
				// 0x80 to 0xFF are negative and pass.
				if (header[1] > (byte) 0) {
					logger.exit(strings[26], className, strings[0], strings[41]);	
					throw new KLMException (2, 20, strings[23]);
				}

			} catch (KLMException e) {
				throw wrapException(e);
			}
			byte[] realLength = new byte[2];
			try {
			realLength[0] = messageBytes[pointer];
			pointer++;
			realLength[1] = messageBytes[pointer];
			pointer++;
			expectedLength = new BigInteger(1, realLength);

			if (expectedLength.intValue() != 0) {
				expected = new byte[expectedLength.intValue()];
				System.arraycopy(messageBytes, pointer, expected, 0, expectedLength.intValue());
			}
			} catch (KLMException e) {
				throw wrapException(e);
			}

			totalLength = expectedLength.add(new BigInteger(""));
		
			buffer = new byte[totalLength.intValue()];
			System.arraycopy(messageBytes, offset, buffer, 0, totalLength.intValue());
		
		} else {

			logger.exit(strings[26], className, strings[0], strings[41]);				
			throw new KLMException (2, 20, strings[23]);
		}
		
	    logger.exit(strings[26], className, strings[0]);
	}
	
	/**
	 * Returns the derived block size; totalLength must have been set by a constructor.
	 */
	int getLength() {
	    logger.entry(strings[29], className, strings[25]);
	    logger.exit(strings[26], className, strings[2]);
		return totalLength.intValue();
	}

    /**
     * Returns the field itself, so changes by the caller alter this object's block.
     */
    byte[] getBuffer() {
	    logger.entry(strings[26], className, strings[36]);
	    logger.exit(strings[26], className, strings[13]);
		return buffer;
	}

    int getExpectedLength() {
	    logger.entry(strings[26], className, strings[6]);
	    logger.exit(strings[26], className, strings[21]);
		return expectedLength.intValue();
	}

    byte[] getHeader() {
	    logger.entry(strings[26], className, strings[40]);
	    logger.exit(strings[26], className, strings[37]);
		return header;
	}
	
	/**
	 * The size of the header for the given protection scheme
	 * 
	 * @param protectionScheme
	 * @return the header size in bytes
	 * @throws KLMException for an unknown protection scheme
	 */
	static int headerSizeFor(int protectionScheme) throws KLMException {
		int size = 0;

		// 2 bytes of messageType, 2 bytes of length
		size += 4;
		
		switch (protectionScheme) {
		
		case 1024:
			// 32 byte digest
			size += 32;
			break;

		case 0 :
			break;
			
		default:
			throw new KLMException (2, 20, strings[3] + protectionScheme);
		}

		return size;
	}

	/**
	 * Checks a digest-protected or unprotected block against the message bytes, using the header
	 * and expected bytes from the parsing constructor.
	 */
	boolean verify(final byte[] messageBuffer, final int offset, 
			final int length, final CryptoProvider crypto) 
			throws KLMException {
		try {
			logger.entry(strings[26], className, strings[22]);

			if (header[0] == (byte) 4 && header[1] == (byte) 0) {	
				
				byte[] digest = crypto.computeDigest(strings[5], messageBuffer, offset, length);
				
				// A digest whose length differs from the declared length fails at once, which also
				// keeps the loop below inside expected.
				if (digest.length == expectedLength.intValue()) {
					for (int i = 0; i < digest.length; i++) {
						if (digest[i] != expected[i]) {
							logger.exit(strings[26], className, strings[15], strings[33]);
							return false;
						}
					}
					
				} else {
					logger.exit(strings[26], className, strings[20], strings[31]);
					return false;
				}
				
			} else if (header[0] == (byte) 0 && header[1] == (byte) 0) {
				
				logger.exit(strings[26], className, strings[12], strings[28]);
				return true;
				
			} else {
				
				logger.exit(strings[26], className, strings[20], strings[31]);
				return false;
			}
		} catch (KLMException e) {
			throw wrapException(e);
		}
		
		// Reached only when every digest byte matched.
		logger.exit(strings[26], className, strings[11], strings[19]);
		return true;
	}


	/**
	 * Checks a MAC block (type 4/49) against length bytes from offset; keyMode picks the key and
	 * must be non-null because the switch unboxes it.
	 */
	boolean verify(final byte[] messageBuffer, final int offset,
			final int length, final CryptoProvider crypto, 
			final Byte keyMode) 
			throws KLMException {
		try {
			logger.entry(strings[26], className, strings[20]);

			switch (keyMode) {
			case 0:
				key = KeyAllowList.emptyKeyBytes;
				break;
			case 1:
				key = KeyAllowList.emptyIdBytes;
				break;
			case 2:
				key = KeyAllowList.emptyDataBytes;
				break;
			default:
				key = KeyAllowList.hexToBytes(strings[39]);
				logger.trace(strings[27], className, strings[14], strings[18]);
				logger.trace(strings[17], className, strings[14], strings[32] + keyMode);
				break;
			}

			
			if (header[0] == (byte) 4 && header[1] == (byte) 49) {	
				
				logger.exit(strings[26], className, strings[14], strings[7]);
				
				// The range is copied into its own array because verifyMac takes whole arrays
				// rather than an offset and length.
				byte[] thisMessage = new byte[length];		
				System.arraycopy(messageBuffer, offset, thisMessage, 0, length);
				
				return crypto.verifyMac(strings[35], key, thisMessage, expected);
			} else {
				
				logger.exit(strings[26], className, strings[20], strings[31]);
				return false;
			}
		} catch (KLMException e) {
			throw wrapException(e);
		}
	}

	// returns the exception unchanged
	private static KLMException wrapException(final KLMException e) {
		return e;
	}
}
