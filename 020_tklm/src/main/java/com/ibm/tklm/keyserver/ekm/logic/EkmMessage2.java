/*
 * Builds and reads a binary message that carries an optional 12-byte IV and an optional 16-byte
 * tag. Each of these sits behind a two-byte header and a two-byte big-endian length. One
 * constructor assembles the bytes from the parts and checks their sizes. The other hands a byte
 * range to parse, which validates the headers and lengths and fills the same fields. After
 * construction the getters expose the fields; the IV bytes live in tagHeader, the IV length in iv,
 * and the tag header bytes in tagHeaderValue.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

class EkmMessage2 
{
	/**
	 * After parse each flag holds 0 or 1. The building constructor packs the four flags into the
	 * top four bits of the first encoded byte.
	 */
	byte firstFlag;
	byte secondFlag;
	byte thirdFlag;
	byte fourthFlag;
	byte type;

	byte[] ivHeader = new byte[2];
	/**
	 * Holds the IV length, not the IV bytes: 12 or 0 when built, and the decoded two-byte length
	 * when parsed.
	 */
	BigInteger iv;

	/**
	 * Holds the IV bytes themselves, which getIv returns.
	 */
	byte[] tagHeader;
	/**
	 * Header bytes 27,0 that mark the tag section; getTagHeader returns this array.
	 */
	byte[] tagHeaderValue = new byte[2];
	BigInteger tagLength;
	byte[] tag;

	byte encoded[];
	/**
	 * Total byte count of encoded, kept as a BigInteger and read back with intValue.
	 */
	BigInteger encodedLength;

	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * A null iv or tag is allowed and encodes as a zero-length section; a non-null one must be
	 * exactly 12 or 16 bytes.
	 */
	EkmMessage2(byte[] iv, byte[] tag, byte firstFlag, byte secondFlag, byte thirdFlag, byte fourthFlag, byte type) throws KLMException
	{
		debug.entry(strings[15], className, strings[12]);
		
		if (iv != null && iv.length != 12)
		{
			debug.exit(strings[15], className, strings[25], strings[34] + iv.length);		
			throw new KLMException(2, 3, strings[18]);
		}

		if (tag != null && tag.length != 16)
		{
			debug.exit(strings[15], className, strings[25], strings[21]);
			throw new KLMException(2, 4, strings[19]);
		}

		tagHeader = iv;
		this.tag = tag;
		this.firstFlag = firstFlag;
		this.secondFlag = secondFlag;
		this.thirdFlag = thirdFlag;
		this.fourthFlag = fourthFlag;
		this.type = type;

		ivHeader[0] = 26;
		ivHeader[1] = 0;

		// The 8 covers the flag byte, the type byte, two unused bytes, the IV header and the two
		// IV length bytes; the 4 added below cover the tag header and tag length. Example: a
		// 12-byte IV and 16-byte tag give 8+12+4+16 = 40, and both null give 12.
		int length = 8;
		if (iv == null)
		{
			this.iv = BigInteger.ZERO;
		}
		else
		{
			this.iv = new BigInteger(iv.length + "");
			length += iv.length;
		}

		length += (1 + 1 + 1 + 1);

		if (tag == null)
		{
			tagLength = BigInteger.ZERO;
		}
		else
		{
			tagLength = new BigInteger(tag.length + "");
			length += tag.length;
		}

		encodedLength = new BigInteger(length + "");

		encoded = new byte[encodedLength.intValue()];

		int index = 0;
		// Flags land in bits 7 to 4, so flags 1,0,1,0 give 0x80|0x20 = 0xA0; the low four bits
		// stay zero.
		encoded[index] = ((byte) ((firstFlag << 7) | (secondFlag << 6) | (thirdFlag << 5) | (fourthFlag << 4)));
		index++;

		encoded[index] = type;
		index++;

		// Bytes 2 and 3 are skipped and stay zero from array creation; parse skips them too.
		index += 2;
		System.arraycopy(ivHeader, 0, encoded, index, ivHeader.length);
		index += ivHeader.length;
		if (iv != null)
		{
			// Writes the big-endian IV length 0x000C, that is 12, matching the size check above.
			encoded[index] = 0;
			index++;
			encoded[index] = 0xC;
			index++;
			System.arraycopy(iv, 0, encoded, index, iv.length);
			index += iv.length;
		}
		else
		{
			encoded[index] = 0;
			index++;
			encoded[index] = 0x0;
			index++;
		}

		tagHeaderValue[0] = 27;
		tagHeaderValue[1] = 0;
		System.arraycopy(tagHeaderValue, 0, encoded, index, tagHeaderValue.length);
		index += tagHeaderValue.length;
		if (tag != null)
		{
			encoded[index] = 0;
			index++;
			// 0x10 is the tag length 16; nothing follows the tag, so index is not advanced after
			// the copy.
			encoded[index] = 0x10;
			index++;
			System.arraycopy(tag, 0, encoded, index, tag.length);
		}
		else
		{
			encoded[index] = 0;
			index++;
			encoded[index] = 0x0;
			index++;
		}
		debug.exit(strings[15], className, strings[25]);		
	}

	EkmMessage2(byte[] given, int givenOffset, int givenLength) throws KLMException
	{
		debug.entry(strings[15], className, strings[30]);
		parse(given, givenOffset, givenLength);
		debug.exit(strings[15], className, strings[13]);
	}

	/**
	 * This method parses the given message and populates the described bytes
	 * considering the parameters <code>givenOffset</code> and <code>givenLength</code>
	 * in order to take only the corresponding byte array segment.
	 * 
	 * @param	given
	 * 			a byte array containing the EKM message.
	 * 
	 * @param	givenOffset
	 * 			the start index from the byte array given to consider.
	 * 
	 * @param	givenLength
	 * 			the length in bytes from the offset of the byte array.
	 * 
	 * @throws	KLMException
	 *             if the IV header or the tag header is not in place.
	 * 
	 */
	void parse(byte[] given, int givenOffset, int givenLength) throws KLMException 
	{
		debug.entry(strings[15], className, strings[5]);
		// Rejects a null array, a negative offset, a range shorter than the 8 fixed bytes, or a
		// range running past the array end; the subtraction form avoids int overflow of
		// givenOffset + givenLength.
		if (given == null || givenOffset < 0 || givenLength < 8 || givenOffset > given.length - givenLength)
		{
			debug.exit(strings[15], className, strings[22], strings[1]);
			throw new KLMException(2, 1, strings[11]);
		}
		int end = givenOffset + givenLength;
		int index = givenOffset;
		// Each left shift moves one of the top four bits into bit 7 of the promoted int, then >>7
		// and &1 isolate it, so each flag ends up 0 or 1.
		firstFlag = ((byte)((given[index] >> 7) & 1));
		secondFlag = ((byte)(((given[index] << 1) >> 7) & 1));
		thirdFlag = ((byte)(((given[index] << 2) >> 7) & 1));
		fourthFlag = ((byte)(((given[index] << 3) >> 7) & 1));
		index++;
		type = given[index];
		index++;
		index += 2;
		System.arraycopy(given, index, ivHeader, 0, ivHeader.length);
		index+=ivHeader.length;
		if(ivHeader[0] != 26 || ivHeader[1] != 0) // check that the IV Header is in place.
		{
			debug.exit(strings[15], className, strings[22], strings[1]);
			throw new KLMException(2, 1, strings[11]);
		}
		else
		{
			byte[] b = new byte[2];
			b[0] = given[index];
			index++;
			b[1] = given[index];
			index++;
			// The two length bytes are read as a signed big-endian value, so lengths of 0x8000 and
			// above come out negative and are rejected below; the length must also fit in the
			// bytes left before end.
			iv = new BigInteger(b);
			if (iv.intValue() < 0 || iv.intValue() > end - index)
			{
				debug.exit(strings[15], className, strings[22], strings[1]);
				throw new KLMException(2, 1, strings[11]);
			}
			// A zero length yields an empty IV array rather than null.
			tagHeader = new byte[iv.intValue()];
			if (iv.intValue() != 0)
			{
				System.arraycopy(given, index, tagHeader, 0, tagHeader.length);
			}
			index += tagHeader.length;
		}

		// When givenOffset is 0, this means at least two bytes follow the IV; otherwise the tag
		// section is skipped and tag and tagLength are left unset.
		if (givenLength > (index+1))
		{
			// Four bytes are needed for the tag header and length before either is read.
			if (end - index < tagHeaderValue.length + 2)
			{
				debug.exit(strings[15], className, strings[22], strings[7]);
				throw new KLMException(2, 1, strings[35]);
			}
			System.arraycopy(given, index, tagHeaderValue , 0, tagHeaderValue.length);
			index+=tagHeaderValue.length;
			if(tagHeaderValue[0] != 27 || tagHeaderValue[1] != 0) //check that the Tag Header is in place.
			{
				debug.exit(strings[15], className, strings[22], strings[7]);
				throw new KLMException(2, 1, strings[35]);
			}
			else
			{
				byte[] b = new byte[2];
				b[0] = given[index];
				index++;
				b[1] = given[index];
				index++;
				tagLength = new BigInteger(b);
				if (tagLength.intValue() < 0 || tagLength.intValue() > end - index)
				{
					debug.exit(strings[15], className, strings[22], strings[7]);
					throw new KLMException(2, 1, strings[35]);
				}
				tag = new byte[tagLength.intValue()];
				if (tagLength.intValue() != 0)
				{
					System.arraycopy(given, index, tag, 0, tag.length);
				}
			}
		}

		// encoded becomes a copy of the whole given range, so getEncoded returns the received
		// bytes unchanged.
		encodedLength = new BigInteger(givenLength + "");
		encoded = new byte[encodedLength.intValue()];
		System.arraycopy(given, givenOffset, encoded, 0, encodedLength.intValue());

		debug.exit(strings[15], className, strings[22]);		
	}

	byte getFirstFlag()
	{
		debug.entry(strings[15], className, strings[31]);
		debug.exit(strings[15], className, strings[31]);				
		return firstFlag;
	}

	byte getSecondFlag()
	{
		debug.entry(strings[15], className, strings[27]);
		debug.exit(strings[15], className, strings[31]);				
		return secondFlag;
	}

	byte getThirdFlag()
	{
		debug.entry(strings[15], className, strings[32]);
		debug.exit(strings[15], className, strings[38]);				
		return thirdFlag;
	}

	byte getFourthFlag()
	{
		debug.entry(strings[15], className, strings[29]);
		debug.exit(strings[15], className, strings[14]);				
		return fourthFlag;
	}

	byte[] getIvHeader()
	{
		debug.entry(strings[15], className, strings[0]);
		debug.exit(strings[15], className, strings[10]);				
		// Returns the internal array itself, so a caller's writes change this object; the other
		// array getters do the same.
		return ivHeader;
	}

	int getIvLength()
	{
		debug.entry(strings[15], className, strings[24]);
		debug.exit(strings[15], className, strings[23]);				
		// Returns the IV length, not the IV.
		return iv.intValue();
	}

	byte[] getIv()
	{
		debug.entry(strings[15], className, strings[33]);
		debug.exit(strings[15], className, strings[37]);				
		// Returns the IV bytes stored in tagHeader, which is null when the message was built
		// without an IV.
		return tagHeader;
	}

	byte[] getTagHeader()
	{
		debug.entry(strings[15], className, strings[6]);
		debug.exit(strings[15], className, strings[39]);				
		// Returns the tag header bytes kept in tagHeaderValue.
		return tagHeaderValue;
	}


	int getTagLength()
	{
		debug.entry(strings[15], className, strings[36]);
		debug.exit(strings[15], className, strings[28]);				
		return tagLength.intValue();
	}

	byte[] getTag()
	{
		debug.entry(strings[15], className, strings[20]);
		debug.exit(strings[15], className, strings[40]);				
		return tag;
	}

	byte getType()
	{
		debug.entry(strings[15], className, strings[17]);
		debug.exit(strings[15], className, strings[4]);				
		return type;
	}

	int  getEncodedLength()
	{
		debug.entry(strings[8], className, strings[26]);
		debug.exit(strings[15], className, strings[2]);				
		return encodedLength.intValue();
	}

	byte[] getEncoded()
	{
		debug.entry(strings[15], className, strings[16]);
		debug.exit(strings[15], className, strings[9]);				
		return encoded;
	}

 

	private static String className;

	private static final String[] strings;

	// XORs every character with the key combined with a repeating 7-value mask
	private static String decode(String s, int key) {
		char[] array = s.toCharArray();
		int counter = 0;
		do {
			int mask;
			switch (counter % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 126;
					break;
			}
			array[counter] = (char) (array[counter] ^ (key ^ mask));
			counter++;
		} while (counter < array.length);
		// Interning returns the pooled instance, so equal results share one String.
		return new String(array).intern();
	}

	static {
		// The table holds 41 entries filled in order by count, and the debug calls index into it.
		String[] buffer = new String[41];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 10;
		int position = -1;
		int key = 12;
		boolean lastPart = false;
		// each segment is followed by the length of the next one
		while (true) {
			position++;
			buffer[count++] = decode(packed.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// Once the first packed text runs out, a second pass with its own key runs once, and
			// lastPart ends the loop after that pass.
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = 10;
			position = -1;
			key = 83;
			lastPart = true;
		}
		strings = buffer;
		// className is table entry 3 and is passed to every debug entry and exit call.
		className = strings[3];
	}
}
