/*
 * Parses one response record from a byte array at a given offset. The constructor checks a
 * two-byte marker 0x0d 0x01, reads a two-byte length, copies the whole record into raw and, for a
 * 40-byte payload, calls readHeader. readHeader pulls out type, subtype, three flag bits and a
 * 32-byte digest, then decodeText turns the digest into text. A zero-length payload stops after
 * the copy, so the header fields stay 0, digest stays all zero and text stays null.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class SpikeResponse
{
	byte type, subtype;
	byte firstFlag, secondFlag, charsetFlag, reserved;
	byte[] digest = new byte[32];
	BigInteger totalLength, payloadLength;
	String text;
	byte[] raw;

	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;

	SpikeResponse(byte[] b, int offset) throws KLMException
	{
		debug.entry(strings[20], className, strings[10]);

		// Both marker bytes are read before any bounds check, so an offset within one byte of the
		// array end throws ArrayIndexOutOfBoundsException rather than KLMException.
		if(!(b[offset] == 0x0d) || !(b[offset+1] == 0x01))
		{
			debug.exit(strings[20], className, strings[14], strings[3]+b[offset]+b[offset+1]);
			throw new KLMException(2, 1, strings[18], new Object[] {strings[13] });			
		}

		byte[] l = new byte[2];
		l[0] = b[offset+2];
		l[1] = b[offset+3];

		// The two bytes are read as a big-endian signed value: 0x00 0x28 gives 40 and 0xFF 0xFF
		// gives -1. totalLength adds the 4 marker and length bytes, so 40 becomes 44.
		payloadLength = new BigInteger(l);
		totalLength = new BigInteger("" + (payloadLength.intValue()+4));

		debug.trace(strings[20], className, strings[25], strings[5] + payloadLength);

		// Rejects negative lengths and records that run past the end of b. With offset 10 in a
		// 50-byte array, 40 bytes remain, so a total of 44 throws.
		if(payloadLength.signum() < 0 || totalLength.intValue() > b.length - offset)
		{
			debug.exit(strings[20], className, strings[6], strings[24]);
			throw new KLMException(2, 14,  ErrorCatalog.getBundle().getString(strings[8]));
		}

		raw = new byte[totalLength.intValue()];

		System.arraycopy(b, offset, raw, 0, totalLength.intValue());

		// A record with an empty payload is exactly 4 bytes long and has no header to read.
		if(payloadLength.intValue() == 0) return;

		// 40 is the size readHeader consumes after the 4 leading bytes: type 1, subtype 1, skipped
		// 5, flag byte 1 and digest 32.
		if(payloadLength.intValue() != 40)
		{
			debug.exit(strings[20], className, strings[6], strings[24]);
			throw new KLMException(2, 14,  ErrorCatalog.getBundle().getString(strings[8]));
		}

		// readHeader starts again at offset and re-reads the marker and length, so it covers
		// exactly the 44 bytes bounds-checked above.
		readHeader(b, offset);

		debug.exit(strings[20], className, strings[9]);
	}

	void readHeader(byte[] b, int offset) throws KLMException
	{
		debug.entry(strings[19], className, strings[21]);

		byte[] x = new byte[2];

		x[0] = b[offset++];
		x[1] = b[offset++];

		// The non-short-circuit | evaluates both comparisons. Reached from the constructor, this
		// repeats a check that already passed.
		if( (x[0] != 0x0d) | (x[1] != 0x01))
		{
			debug.exit(strings[20], className, strings[22], strings[7]+x[0]+" "+x[1]);
			throw new KLMException(2, 1, strings[4], new Object[] { strings[23] });
		}

		// The length bytes are read again only to move offset forward; their value is not used.
		x = new byte[2];

		x[0] = b[offset++];
		x[1] = b[offset++];

		type = b[offset++];
		subtype = b[offset++];

		offset += 5; //skip the 5 bytes that come before the flags
		// Each flag is one of bits 6, 5 and 4 of a single byte, reduced to 0 or 1. For example,
		// 0x50 gives firstFlag 1, secondFlag 0 and charsetFlag 1.
		firstFlag = (byte)((b[offset] >> 6) & 0x01);
		secondFlag = (byte)((b[offset] >> 5) & 0x01);
		charsetFlag = (byte)((b[offset] >> 4) & 0x01);
		offset += 1;

		System.arraycopy(b, offset, digest, 0, digest.length);

		decodeText();

		debug.exit(strings[20], className, strings[15]);
	}

	/**
	 * If digest is all zero, text becomes a fixed table entry. Otherwise charsetFlag 1 picks one
	 * charset name from the table with a second as fallback, and any other flag value picks a
	 * third. Any decoding that throws falls back to the platform default charset.
	 */
	private void decodeText()
	{
		if(digest != null)
		{
			boolean empty = true;
			for(int i = 0; i < digest.length; i++)
			{
				if(digest[i] != 0)
				{
					empty = false;
					break;
				}
			}

			if(empty) //all the bytes in the digest field are actually 0 (null)
			{
				text = strings[16];
			}
			else
			{
				if(charsetFlag == 0x01)
				{
					debug.trace(strings[20], className, strings[0], strings[12]);

					try
					{
						text = new String(digest, strings[17]);
					}
					catch(Exception e)
					{
						debug.trace(strings[20], className, strings[1], e);

						try
						{
							text = new String(digest, strings[26]); 
						}
						catch(Exception f) { text = new String(digest); }
					}
				}
				else
				{
					try
					{
						text = new String(digest, strings[2]);
					}
					catch(Exception e) { text = new String(digest); }
				}
			}
		}
	}

	/**
	 * This equals the number of bytes copied into raw, which is how far a caller advances past
	 * this record.
	 */
	int getTotalLength() { return totalLength.intValue(); }

	byte[] getRaw() { return raw; }

	byte getType() { return type; }

	byte getSubtype() { return subtype; }

	public byte getCharsetFlag() {
		return charsetFlag;
	}

	public void setCharsetFlag(byte charsetFlag) {
		this.charsetFlag = charsetFlag;
	}

	public byte getSecondFlag() {
		return secondFlag;
	}

	public void setSecondFlag(byte secondFlag) {
		this.secondFlag = secondFlag;
	}

	public byte getFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(byte firstFlag) {
		this.firstFlag = firstFlag;
	}

	byte getReserved() { return reserved; }

	byte[] getDigest() { return digest; }

	String getText() { return text; }

	static final String[] strings;

	// decodes two segments of length-prefixed chunks, each with its own key
	static
	{
		// Each loop cuts stringData into chunks. The first chunk length is given, and every later
		// length is the char that follows the previous chunk. Each chunk is decoded with its
		// segment's key and stored in the next entry.
		String[] obfuscatedStrings = new String[27];
		int nextEntry = 0;

		String stringData = "";
		int dataLength = stringData.length();
		char chunkLength = '\u0011';
		int position = -1;
		while(true)
		{
			position++;
			obfuscatedStrings[nextEntry++] = decode(stringData.substring(position, position + chunkLength), 57);
			if((position += chunkLength) >= dataLength) break;
			chunkLength = stringData.charAt(position);
		}

		stringData = "";
		dataLength = stringData.length();
		chunkLength = '\f';
		position = -1;
		while(true)
		{
			position++;
			obfuscatedStrings[nextEntry++] = decode(stringData.substring(position, position + chunkLength), 75);
			if((position += chunkLength) >= dataLength) break;
			chunkLength = stringData.charAt(position);
		}

		strings = obfuscatedStrings;
		className = strings[11];
	}

	/**
	 * Each char is XORed with key XOR a mask chosen by its position modulo 7, so equal chunk and
	 * key always give the same interned string.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
			case 0:
				mask = 77;
				break;
			case 1:
				mask = 23;
				break;
			case 2:
				mask = 118;
				break;
			case 3:
				mask = 39;
				break;
			case 4:
				mask = 92;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 113;
				break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
