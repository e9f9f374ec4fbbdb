/*
 * Holds a key blob as a byte array laid out as a 4-byte count, then a 4-byte version, then an
 * encoded header body. One constructor builds the array from a header and two ints. The other
 * copies the given bytes and parses count, version and body back out of them. The getters return
 * the stored fields and log trace calls.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlob {

	byte[] data;
	BigInteger count;
	BigInteger version;
	EncodedHeader body = null;

	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * strings[18] becomes sourceName, and the other entries are the labels passed to the debug
	 * entry and exit calls.
	 */
	private final static String[] strings;
	private static String sourceName;

	// Decodes the string table used for trace output.
	static {
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int segmentLength = 5;
		int position = -1;
		int key = 59;
		boolean secondPart = false;
		while (true) {
			position++;
			// Each later segment's length is read from the character just before it, and the first
			// segment's length is set before the loop.
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 60;
						break;
				}
				// XORs each character with key XOR a mask that cycles through seven values by
				// index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first string is used up, the loop runs once more over a second string with
			// a new key and starting length, and ends when that string is used up.
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = 10;
			position = -1;
			key = 104;
			secondPart = true;
		}
		strings = decoded;
		sourceName = strings[18];
	}

	public KeyBlob(EncodedHeader paramEncodedHeader, int paramInt1, int paramInt2) throws KLMException {
		this.debug.entry(strings[0], sourceName, strings[1]);
		// The two ints become 4 bytes each, which fill data[0..3] and data[4..7]; this constructor
		// leaves the count and version fields unset.
		byte[] arrayOfByte1 = ByteUtils.intToBytes(paramInt1, 4);
		byte[] arrayOfByte2 = ByteUtils.intToBytes(paramInt2, 4);
		this.body = paramEncodedHeader;
		// For a 20-byte body, data is 28 bytes long and the body starts at offset 8.
		this.data = new byte[this.body.getLength() + 8];
		int i = 0;
		System.arraycopy(arrayOfByte1, 0, this.data, i, arrayOfByte1.length);
		i += arrayOfByte1.length;
		System.arraycopy(arrayOfByte2, 0, this.data, i, arrayOfByte2.length);
		i += arrayOfByte2.length;

		System.arraycopy(this.body.getBytes(), 0, this.data, i, this.body.getLength());

		this.body = paramEncodedHeader;
		this.debug.exit(strings[0], sourceName, strings[16]);
	}

	public KeyBlob(byte[] paramArrayOfByte) throws KLMException {
		this.debug.entry(strings[0], sourceName, strings[5]);
		// data keeps its own copy of the input, while parse reads the caller's array.
		this.data = new byte[paramArrayOfByte.length];
		System.arraycopy(paramArrayOfByte, 0, this.data, 0, paramArrayOfByte.length);
		parse(paramArrayOfByte);
		this.debug.exit(strings[0], sourceName, strings[12]);
	}

	/**
	 * Needs at least 8 bytes. Each 4-byte field is read as signed big-endian, so 00 00 00 05 gives
	 * 5 and FF FF FF FF gives -1.
	 */
	void parse(byte[] paramArrayOfByte) throws KLMException {
		this.debug.entry(strings[0], sourceName, strings[11]);

		byte[] arrayOfByte1 = new byte[4];
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte1, 0, 4);
		this.count = new BigInteger(arrayOfByte1);

		// Reusing the buffer is fine because count has already taken its value from the first four
		// bytes.
		System.arraycopy(paramArrayOfByte, 4, arrayOfByte1, 0, 4);
		this.version = new BigInteger(arrayOfByte1);

		this.body = new EncodedHeader(paramArrayOfByte, 8);
		this.debug.exit(strings[0], sourceName, strings[7]);
	}

	/**
	 * Returns the internal array itself, so a caller that writes to it changes this blob.
	 */
	public byte[] getData() {
		this.debug.entry(strings[0], sourceName, strings[17]);
		this.debug.entry(strings[0], sourceName, strings[2]);
		return this.data;
	}

	public EncodedHeader getBody() {
		this.debug.entry(strings[0], sourceName, strings[13]);
		this.debug.entry(strings[0], sourceName, strings[3]);
		return this.body;
	}

	public BigInteger getCount() {
		this.debug.entry(strings[0], sourceName, strings[14]);
		this.debug.entry(strings[0], sourceName, strings[4]);
		return this.count;
	}

	public BigInteger getVersion() {
		this.debug.entry(strings[0], sourceName, strings[8]);
		this.debug.entry(strings[0], sourceName, strings[6]);
		return this.version;
	}

	/**
	 * Adds the 8 count and version bytes to the body length, e.g. 28 for a 20-byte body.
	 */
	public int getLength() {
		this.debug.entry(strings[15], sourceName, strings[10]);
		this.debug.entry(strings[0], sourceName, strings[9]);
		return 8 + this.body.getLength();
	}
}
