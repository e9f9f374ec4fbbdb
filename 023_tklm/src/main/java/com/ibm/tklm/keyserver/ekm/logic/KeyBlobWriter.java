/*
 * Builds and parses key blobs in the layout whose format tag is 0x21 0xFE. The first constructor
 * fills encoded with a BlobReader header, the tag, a two-byte attributes length, the EkmPacket
 * attributes and a KeyBlobHeader computed over the bytes from offset 8, sized for 1024 when a
 * crypto device is given and 0 otherwise. The second constructor copies an existing blob into
 * encoded and runs parseAndVerify, which walks the same layout and rejects a wrong tag or a failed
 * KeyBlobHeader check with KLMException. Getters return the stored fields inside paired debug
 * entry and exit calls.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.math.BigInteger;

public class KeyBlobWriter
{
	BigInteger modulus;

	BigInteger exponent;
	
	KeyHeader payload = null;
	BlobReader header;
	EkmPacket attributes;
	/**
	 * Holds the whole blob: assembled by the first constructor, or a copy of the input in the
	 * second.
	 */
	byte[] encoded;
	/**
	 * Set only by the building constructor, to the full buffer size maxOutLen.
	 */
	BigInteger length;
	private KMSDebug debug = KMSDebug.getInstance();
	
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
		decryptString(decryptChars("")), //$NON-NLS-1$
		decryptString(decryptChars("")) //$NON-NLS-1$
	};
	private static String source = KeyBlobWriter.decryptString(KeyBlobWriter.decryptChars(""));
	/**
	 * Must follow strings, since static initialisers run in textual order and strings[15] is read
	 * here.
	 */
	private static PropertyResource resources = new PropertyResource(strings[15]);

	
	
	byte[] getEncoded() {
		debug.entry(strings[1], source, strings[14]);
		debug.exit(strings[1], source, strings[14]);
		return encoded;
	}

	BlobReader getHeader()
	{
		debug.entry(strings[1], source, strings[6]);
		debug.exit(strings[1], source, strings[6]);
		return header;
	}

	

	BigInteger getModulus()
	{
		debug.entry(strings[1], source, strings[4]);
		debug.exit(strings[1], source, strings[4]);
		return modulus;
	}

	BigInteger getExponent()
	{
		debug.entry(strings[1], source, strings[5]);
		debug.exit(strings[1], source, strings[5]);
		return exponent;
	}

	EkmPacket getAttributes()
	{
		debug.entry(strings[1], source, strings[7]);
		debug.exit(strings[1], source, strings[7]);
		return attributes;
	}
	
	int getLength()
	{
		debug.entry(strings[1], source, strings[0]);
		debug.exit(strings[1], source, strings[0]);
		// Adds 8 to the KeyHeader length; payload is assigned only by the building constructor.
		return payload.getLength()+8;
	}

	/**
	 * Constructor builds the encoded blob from the given key header and record.
	 * 
	 * @throws KLMException
	 */
	KeyBlobWriter(KeyHeader clientKeyHeader, EkmRecord record, KeyBlockHeader keyHeader, byte esMasterKeyHandle, byte exportInd, byte permanent, byte deviceCheck, byte source, CryptoUtil crypto_device)
	throws KLMException {
		// The byte parameter named source hides the static field, so the debug label is qualified
		// with the class name here.
		debug.entry(strings[1], KeyBlobWriter.source, strings[3]);
		// The attributes come from the record and key block header, with the export, permanent,
		// device-check and source flags; the other options are passed as null or zero.
		attributes = new EkmPacket(record, keyHeader, esMasterKeyHandle, (String[])null, (byte[][])null, (byte[][]) 
				null, (byte[])null, (byte)0x00, (byte[])null, 0, (byte[])null, (byte[])null, (byte)0x00, 
				exportInd, permanent, deviceCheck, source, crypto_device);
		
		// Buffer size is attributes + 8 + 4 + client header + blob header; for example, attributes
		// 100 and client header 20 give 132 plus headerLength(0), or plus headerLength(1024) with
		// a crypto device.
		int maxOutLen = 0;
		if (crypto_device == null) 
			maxOutLen = attributes.getBufferLength() + 8 + 4 + clientKeyHeader.getLength() + KeyBlobHeader.headerLength(0);
		else
			maxOutLen = attributes.getBufferLength() + 8 + 4 + clientKeyHeader.getLength() + KeyBlobHeader.headerLength(1024);
		
		// Payload length is attributes + client header + 4; with the numbers above that is 124.
		int payLoadLen = attributes.getBufferLength() + clientKeyHeader.getLength()+4;
		// Built through the decimal string of maxOutLen, so 532 becomes BigInteger 532.
		length = new BigInteger((maxOutLen) + "");
		encoded = new byte[maxOutLen];
		
		int on = 0;
		
		payload = new KeyHeader(clientKeyHeader,(byte)0x00,false);
		
		// BlobReader gets the total size minus 4 and the payload length, and only its first
		// header.position() bytes are copied into the blob.
		header = new BlobReader(payload,maxOutLen-4,payLoadLen);
		System.arraycopy( header.getBytes(), 0, encoded, on, header.position() );
		on += header.position(); 
		byte[] tempByte = new byte[1];
		// Writes the format tag 0x21 0xFE that parseAndVerify checks.
		encoded[on++] = 0x21;
		tempByte[0] = (byte)0xFE;
		encoded[on++] = tempByte[0];
		// The attributes length is written as two bytes, the field parseAndVerify later reads back
		// into a BigInteger.
		System.arraycopy(RequestHandler.intToBytesSized(attributes.getBufferLength(), 2),0,encoded,on,2);
		on += 2;
		System.arraycopy(attributes.getBuffer(),0,encoded,on,attributes.getBufferLength());
		on += attributes.getBufferLength();
		KeyBlobHeader blobHdr = null;
		// The blob header is computed over payLoadLen bytes of encoded from offset 8, so the tag,
		// length and attributes must already be in place; its 0 or 1024 matches the headerLength
		// argument that reserved its space in maxOutLen.
		if (crypto_device == null) 
			blobHdr = new KeyBlobHeader(encoded, 8,
					payLoadLen, 0, crypto_device);
		else 
			blobHdr = new KeyBlobHeader(encoded, 8,
				payLoadLen, 1024, crypto_device);
		// Append the blob header after the attributes
		System.arraycopy(blobHdr.getEncoded(), 0, encoded, on, blobHdr.getEncodedLength());
		
		debug.exit(strings[1], KeyBlobWriter.source, strings[3]);
        	
	
	}

	/**
	 * Constructor builds object from formatted data and verifies it.
	 * 
	 * @param data
	 * @param crypto_device
	 * @throws KLMException
	 */
	KeyBlobWriter(byte[] data,CryptoUtil crypto_device) throws KLMException
	{
		debug.entry(strings[1], source, strings[2]);
		
		// The copy is kept in encoded so getEncoded returns the blob as passed in.
		encoded = new byte[data.length];
		System.arraycopy(data, 0, encoded, 0, data.length);
		
		parseAndVerify(data,crypto_device);
		
		debug.exit(strings[1], source, strings[2]);
	}
	
	void parseAndVerify(byte blob[], CryptoUtil crypto_device) throws KLMException
    {
    	debug.entry(strings[1], source, strings[8]);

        int index = 0;
        
        header = new BlobReader( blob );
        index += header.position();
        //check format tag
        if (!(blob[index] == (byte)0x21 && blob[index+1] == (byte)0xFE))
        {
        	// Reached when the two bytes after the header are not 0x21 then 0xFE; the exit is
        	// logged before throwing so debug traces stay paired.
        	String format = strings[10];
        	debug.exit(strings[1], source, strings[8], strings[12]);
        	throw new KLMException( 2, 1,
        		resources.getFormattedString( strings[11], new Object[] { format} ));
        }
        index+=2;
        byte temp[] = new byte[2];
        System.arraycopy(blob, index, temp, 0, 2);
        index+=2;
        // Read as a signed big-endian number: 0x00 0x64 gives 100.
        BigInteger payloadSizeWithTail = new BigInteger(temp);
                      
        // Unlike the KeyBlobReader layout, no eight-byte salt comes before the attributes; they
        // start right after the size field.
        attributes = new EkmPacket(blob, index, false, crypto_device);
        index+=attributes.getBufferLength();
        
        KeyBlobHeader kbheader = new KeyBlobHeader(blob, index);
        // As in building, verification spans header.getSize() bytes from offset 8, the same range
        // the blob header was computed over.
        boolean ok = kbheader.verify(blob, /*payloadStartIndex=*/8, /*payloadLength=*/header.getSize().intValue(), crypto_device);
        if (!ok){
            debug.exit(strings[1], source, strings[8], strings[9]);        		
        	throw new KLMException( 2, 2, strings[13]);
        }
    	debug.exit(strings[1], source, strings[8]);
    }

	// Values shorter than two characters get their first character masked here
	private static char[] decryptChars(String value)
	{
		char[] chars = value.toCharArray();
		int length;
		do {
			length = chars.length;
			// An array of two or more characters returns unchanged on the first pass; only a
			// one-character array reaches the mask below.
			if (length >= 2)
				return chars;
		} while (length == 0);
		chars[0] ^= 0x61;
		return chars;
	}

	// Masks every character with a repeating five-value key
	private static String decryptString(char[] chars)
	{
		int i = 0;
		do {
			int key;
			// The key cycles by i % 5 through 94, 84, 78, 92 and 97, so index 9 uses 9 % 5 = 4 and
			// key 97; XOR with the same key undoes itself.
			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 97;
				break;
			}
			chars[i] ^= key;
			i++;
		} while (i < chars.length);
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}
}
