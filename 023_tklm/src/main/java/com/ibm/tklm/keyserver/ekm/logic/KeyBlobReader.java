/*
 * Parses a key blob byte array and checks it. The constructor keeps a private copy of the input
 * and passes the caller's array to parseAndVerify. parseAndVerify walks the blob with a running
 * index through a BlobReader header, a two-byte format tag, a two-byte size, an eight-byte salt,
 * the EkmPacket attributes and a KeyBlobHeader, whose verify call checks the payload region. The
 * parsed header and attributes stay in fields for the getters, and the getters and parsing methods
 * log paired debug entry and exit calls labelled from the string table built at class load.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

/**
 * Parses an encoded key blob and verifies it against its blob header.
 */
public class KeyBlobReader
{
	BigInteger modulus;

	BigInteger exponent;
	
	KeyHeader payload = null;
	BlobReader header;
	EkmPacket attributes;
	/**
	 * Eight bytes read from the blob straight after the size field; only parseAndVerify fills it.
	 */
	byte salt[];
	private KMSDebug debug = KMSDebug.getInstance();
	byte[] original; // copy of the stream the blob was parsed from
	/**
	 * Debug labels and the resource name, each produced at class initialisation by passing a
	 * literal through decryptChars and then decryptString.
	 */
	private static final String strings[] = {
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")), //$NON-NLS-1$
	};
    private static String source = KeyBlobReader.decryptString(KeyBlobReader.decryptChars(""));
	/**
	 * Declared after strings because static initialisers run in textual order; above it, strings
	 * would still be null when strings[13] is read.
	 */
	private static PropertyResource resources = new PropertyResource(strings[13]);


	BlobReader getHeader()
	{
		debug.entry(strings[1], source, strings[0]);
		debug.exit(strings[1], source, strings[0]);
		return header;
	}

	BigInteger getModulus()
	{
		debug.entry(strings[1], source, strings[12]);
		debug.exit(strings[1], source, strings[12]);
		return modulus;
	}

	BigInteger getExponent()
	{
		debug.entry(strings[1], source, strings[2]);
		debug.exit(strings[1], source, strings[2]);
		return exponent;
	}

	EkmPacket getAttributes()
	{
		debug.entry(strings[1], source, strings[3]);
		debug.exit(strings[1], source, strings[3]);
		return attributes;
	}
	
	int getLength()
	{
		debug.entry(strings[1], source, strings[4]);
		debug.exit(strings[1], source, strings[4]);
		return payload.getLength()+8;
	}
	/**
	 * Constructor builds object from formatted data and verifies it.
	 * 
	 * @param data
	 *            encoded blob
	 * @param crypto_device
	 *            device used for verification
	 * @throws KLMException
	 */
	KeyBlobReader(byte[] data,CryptoUtil crypto_device) throws KLMException
	{
		debug.entry(strings[1], source, strings[5]);
		
		// The copy is taken before parsing, so original keeps the bytes as passed in even if the
		// caller later changes its array.
		original = new byte[data.length];
		System.arraycopy(data, 0, original, 0, data.length);
		
		parseAndVerify(data,crypto_device);
		
		debug.exit(strings[1], source, strings[5]);
	}
	
    void parseAndVerify(byte blob[], CryptoUtil crypto_device) throws KLMException
    {
    	debug.entry(strings[1], source, strings[8]);

        int index = 0;
        
        header = new BlobReader( blob );
        // The header takes the first header.position() bytes, so parsing continues right after it.
        index += header.position();
        //check format tag
        if (!(blob[index] == (byte)0x21 && blob[index+1] == 0x00))
        {
        	// Reached when the two bytes after the header are not 0x21 then 0x00; the debug exit
        	// is logged before throwing so entry and exit stay paired.
        	String format = strings[10];
        	debug.exit(strings[1], source, strings[8], strings[6]);
        	throw new KLMException( 2, 1,
        		resources.getFormattedString( strings[11], new Object[] { format} ));
        }
        index+=2;
        byte temp[] = new byte[2];
        System.arraycopy(blob, index, temp, 0, 2);
        index+=2;
        // new BigInteger reads the two bytes as a signed big-endian value, so 0x01 0x00 gives 256
        // and 0xFF 0xFF gives -1.
        BigInteger payloadSize = new BigInteger(temp);
        salt = new byte[8];
        System.arraycopy(blob, index, salt, 0, 8);
        index+=8;
        // The attributes start right after the salt, and their buffer length moves the index to
        // where the KeyBlobHeader begins.
        attributes = new EkmPacket(blob, index, crypto_device);
        index+=attributes.getBufferLength();
        
        KeyBlobHeader kbheader = new KeyBlobHeader(blob, index);
        // Verification covers header.getSize() bytes from the fixed offset 8 of the blob, not from
        // the current index; a false result raises KLMException with codes 2 and 2.
        if (!kbheader.verify(blob, /*payloadStartIndex=*/8, /*payloadLength=*/header.getSize().intValue(), crypto_device)){
            debug.exit(strings[1], source, strings[8], strings[9]);        		
        	throw new KLMException( 2, 2, strings[7]);
        }
    	debug.exit(strings[1], source, strings[8]);
    }

	// Values shorter than two characters get their first character masked here
	private static char[] decryptChars(String value)
	{
		char[] chars = value.toCharArray();
		int length;
		// An array of two or more characters leaves on the first pass unchanged; a one-character
		// array falls through to the single-character mask below.
		do {
			length = chars.length;
			if (length >= 2)
				return chars;
		} while (length == 0);
		chars[0] ^= 0x3b;
		return chars;
	}

	// Masks every character with a repeating five-value key
	private static String decryptString(char[] chars)
	{
		int i = 0;
		do {
			int key;
			// The key cycles by i % 5 through 126, 74, 76, 14 and 59, so index 7 uses 7 % 5 = 2
			// and key 76; applying the same XOR twice restores a character.
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 59;
				break;
			}
			chars[i] ^= key;
			i++;
		} while (i < chars.length);
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}
}
