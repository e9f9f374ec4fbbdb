/*
 * Encodes and decodes a binary block laid out as a two-byte header fixed at 24 and 0, a two-byte
 * length, an embedded EkmMessage of that length, two unused bytes, a two-byte entry count, and
 * then the KeyRecord blobs end to end. The first constructor assembles this layout from alias, key
 * and attribute arrays. The second calls parse, which walks a caller's array from an offset and
 * bounds-checks each step through checkAvailable. Both fill the fields, plus a byte array holding
 * exactly the block's bytes, which the getters return.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyStoreBlock {

	byte[] header = new byte[2];

	BigInteger blockLength;

	EkmMessage block = null;

	BigInteger entryCount;

	/**
	 * One record per counted entry, in the order they appear in the encoded bytes.
	 */
	KeyRecord[] entries = null;

	BigInteger totalLength;

	/**
	 * The whole encoded block, from the header through the last record blob.
	 */
	byte[] data;

	private KMSDebug debug = KMSDebug.getInstance();

	private static final String[] strings;
	// decodes the two encoded string tables, the first with key 6, the second with key 105
	static {
		String[] decoded = new String[24];
		int index = 0;
		String encoded = "";
		int lastPosition = encoded.length();
		char inc = 7;
		int position = -1;
		int xor = 6;
		boolean secondPass = false;
		// Each round reads a run of inc characters and XORs each one with the pass key combined
		// with one of seven values chosen by k modulo 7. It then takes the next run length from
		// the character just after the run, until the table runs out.
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + inc)
					.toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 123;
					break;
				case 4:
					key = 16;
					break;
				case 5:
					key = 109;
					break;
				default:
					key = 25;
					break;
				}
				chars[k] = (char) (chars[k] ^ (xor ^ key));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			position += inc;
			if (position < lastPosition) {
				inc = encoded.charAt(position);
				continue;
			}
			if (secondPass) {
				break;
			}
			encoded = "";
			lastPosition = encoded.length();
			inc = 12;
			position = -1;
			xor = 105;
			secondPass = true;
		}
		strings = decoded;
	}

	private static String className = strings[2];

	// Constructors

	KeyStoreBlock(String[] aliases, byte[][] keys, byte[][] attributes,
			byte[] data, int version) throws KLMException {
		debug.entry(strings[11], className, strings[18]);

		header[0] = 24;
		header[1] = 0;

		if ((aliases == null) && (keys == null) && (attributes == null)) {
			entryCount = BigInteger.ZERO;
		} else if ((data != null) && (data.length == 1)) {
			entryCount = new BigInteger("");
		} else {
			entryCount = new BigInteger("");
		}

		// The alias, key and attribute arrays must each hold at least entryCount elements, because
		// the loop below indexes all three.
		entries = new KeyRecord[entryCount.intValue()];

		block = new EkmMessage(data, null, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, (byte) 0);

		blockLength = new BigInteger((new StringBuilder(String
				.valueOf(block.getEncodedLength()))).toString());

		debug.trace(strings[11], className, strings[17], strings[4] + blockLength);

		int length = 0;
		for (int i = 0; i < entryCount.intValue(); i++) {
			entries[i] = new KeyRecord(aliases[i], keys[i], attributes[i],
					version);
			length += entries[i].getTotalLength();
		}

		// The first 4 covers the header and length field, and the second 4 covers the two skipped
		// bytes and the count field; with no entries and a 10-byte message, length is 18.
		length = length + 4 + blockLength.intValue() + 4;

		totalLength = new BigInteger((new StringBuilder(String.valueOf(length)))
				.toString());

		this.data = new byte[length];

		int pointer = 0;
		this.data[pointer++] = header[0];
		this.data[pointer++] = header[1];

		System.arraycopy(ByteCodec.intToBytes(blockLength.intValue(), 2), 0, this.data,
				pointer, 2);
		pointer += 2;

		// An empty message contributes no bytes, so the entry-count field follows the length field
		// after only the two skipped bytes.
		if (blockLength.intValue() != 0) {
			System.arraycopy(block.getEncoded(), 0, this.data, pointer,
					blockLength.intValue());
			pointer += blockLength.intValue();
		}

		// two bytes are left zero before the entry count
		pointer += 2;

		System.arraycopy(ByteCodec.intToBytes(entryCount.intValue(), 2), 0, this.data,
				pointer, 2);
		pointer += 2;

		for (int j = 0; j < entryCount.intValue(); j++) {
			System.arraycopy(entries[j].getBlob(), 0, this.data, pointer,
					entries[j].getTotalLength());
			pointer += entries[j].getTotalLength();
		}
		debug.exit(strings[11], className, strings[15]);
	}

	KeyStoreBlock(byte[] data, int offset) throws KLMException {
		debug.entry(strings[11], className, strings[5]);
		parse(data, offset);
		debug.exit(strings[11], className, strings[19]);
	}

	void parse(byte[] data, int offset) throws KLMException {
		debug.entry(strings[11], className, strings[16]);
		int pointer = offset;
		checkAvailable(data, pointer, 2);
		System.arraycopy(data, pointer, header, 0, 2);

		pointer += 2;

		// Any other header fails before the length is read, with extra trace output only when
		// debug tracing is on.
		if ((header[0] != 24) || (header[1] != 0)) {
			if (debug.isOn(strings[11])) {
				debug.trace(strings[11], className, strings[9], strings[0]
						+ offset);
				debug.trace(strings[11], className, strings[9], header);

				debug.exit(strings[11], className, strings[9],
						strings[23]);
			}
			throw new KLMException(2, 1, strings[20]);
		}
		checkAvailable(data, pointer, 2);
		byte[] tempBytes = new byte[2];
		tempBytes[0] = data[pointer];
		pointer++;
		tempBytes[1] = data[pointer];
		pointer++;

		// The two bytes are read as a signed big-endian value, so 0x01 0x2C gives 300 and 0xFF
		// 0xFF gives -1, which the check below rejects.
		blockLength = new BigInteger(tempBytes);

		if (blockLength.intValue() < 0) {
			throw new KLMException(2, 1, strings[20]);
		}

		// With a zero length, block is not assigned here and stays null on a newly built instance.
		if (blockLength.intValue() > 0) {
			checkAvailable(data, pointer, blockLength.intValue());
			block = new EkmMessage(data, pointer, blockLength.intValue());
			pointer += blockLength.intValue();
		}

		// skip the two bytes before the entry count
		pointer += 2;

		checkAvailable(data, pointer, 2);
		tempBytes = new byte[2];
		tempBytes[0] = data[pointer];
		pointer++;
		tempBytes[1] = data[pointer];
		pointer++;

		entryCount = new BigInteger(tempBytes);

		if (entryCount.intValue() < 0) {
			throw new KLMException(2, 1, strings[20]);
		}

		entries = new KeyRecord[entryCount.intValue()];

		for (int i = 0; i < entries.length; i++) {
			// A zero count only confirms that pointer is not past the end before KeyRecord reads
			// from it; the record's own length is checked once it is known.
			checkAvailable(data, pointer, 0);
			entries[i] = new KeyRecord(data, pointer);
			checkAvailable(data, pointer, entries[i].getTotalLength());
			pointer += entries[i].getTotalLength();
		}

		checkAvailable(data, offset, pointer - offset);
		// totalLength counts the bytes consumed from offset, so a caller can step past this block
		// by adding it.
		totalLength = new BigInteger(new Integer(pointer - offset).toString());

		this.data = new byte[totalLength.intValue()];
		System.arraycopy(data, offset, this.data, 0, totalLength.intValue());
		debug.exit(strings[11], className, strings[9]);
	}

	private void checkAvailable(byte[] data, int pointer, int count)
			throws KLMException {
		// Comparing against data.length - count avoids the overflow pointer + count could hit;
		// with 10 bytes, pointer 8 passes for count 2 and fails for count 3.
		if (pointer < 0 || count < 0 || pointer > data.length - count) {
			throw new KLMException(2, 1, strings[20]);
		}
	}

	// ***************************************************************************
	// getter methods

	EkmMessage getBlock() {
		debug.entry(strings[11], className, strings[14]);
		debug.exit(strings[11], className, strings[7]);
		return block;
	}

	int getBlockLength() {
		debug.entry(strings[11], className, strings[22]);
		debug.exit(strings[11], className, strings[12]);
		return blockLength.intValue();
	}

	KeyRecord[] getEntries() {
		debug.entry(strings[11], className, strings[8]);
		debug.exit(strings[11], className, strings[3]);
		return entries;
	}

	int getDataLength() {
		debug.entry(strings[6], className, strings[10]);
		debug.exit(strings[11], className, strings[1]);
		return totalLength.intValue();
	}

	byte[] getData() {
		debug.entry(strings[11], className, strings[21]);
		debug.exit(strings[11], className, strings[13]);
		// Returns the internal array itself, so changes made by a caller show up in this object.
		return data;
	}
}
