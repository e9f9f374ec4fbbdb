/*
 * Parses a fixed-layout key block header: version bytes 2 and 0, a two-byte length, an 8-byte
 * salt, a 12-byte IV, a 4-byte checksum, then six single bytes, 34 bytes before any further data.
 * The byte-array constructor validates the version and length, keeps a copy of the header bytes
 * and calls parse to split out the fields. The copy constructor clones another header's bytes, can
 * increment the four bytes at offset 24, overwrites byte 28 and then re-parses, so every field
 * follows from the edited bytes. Byte 28 is the byte parse stores as kind.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

// KeyBlockHeader model

public class KeyBlockHeader {
	private static String logSource;
	private static final String[] STRINGS;
	/**
	 * Header length as read, plus the adjustment added in the byte-array constructor; it sets the
	 * size of bytes.
	 */
	BigInteger lengthValue;
	/**
	 * Raw header bytes, lengthValue long; the copy constructor edits and re-parses a clone of
	 * these.
	 */
	byte[] bytes;
	byte[] salt = new byte[8];
	byte[] iv = new byte[12];
	byte[] checksum = new byte[4];

	/**
	 * The six single-byte fields sit at offsets 28 to 33, in the order parse reads them.
	 */
	byte kind;
	byte flags;
	byte mode;
	byte reserved;
	byte count;
	byte extra;

	private KMSDebug logger = KMSDebug.getInstance();

	static {
		String[] table = new String[15];
		for (int index = 0; index < table.length; index++) {
			table[index] = unmask(toMaskedChars(""));
		}
		STRINGS = table;
		logSource = unmask(toMaskedChars(""));
	}

	// copy constructor that replaces the byte at offset 28 and optionally advances the counter

	public KeyBlockHeader(KeyBlockHeader controlMasterKeyBlockHeader,
			byte newMode, boolean advanceCounter) throws KLMException {
		logger.entry(STRINGS[1], logSource, STRINGS[8]);

		// The clone takes the source's length and is filled into a new array, so the source's
		// bytes are not changed.
		lengthValue = controlMasterKeyBlockHeader.getLengthValue();
		bytes = new byte[controlMasterKeyBlockHeader.getLength()];
		System.arraycopy(controlMasterKeyBlockHeader.getBytes(), 0, bytes, 0,
				controlMasterKeyBlockHeader.getLength());

		// Advance the counter as desired

		if (advanceCounter) {
			// Offsets 24 to 27 are the bytes parse stores as checksum; they are read as a signed
			// big-endian integer and incremented, so 00 00 00 05 becomes 6.
			byte[] oldCounter = new byte[4];
			System.arraycopy(bytes, 24, oldCounter, 0,
					oldCounter.length);
			BigInteger oldValue = new BigInteger(oldCounter);
			BigInteger value = oldValue.add(BigInteger.ONE);
			// intValue keeps the low 32 bits, so 0x7FFFFFFF plus one becomes -2147483648 before it
			// is written back as four bytes.
			int newInteger = value.intValue();
			byte[] newCounter = EkmSettings.intToFixedBytes(newInteger,
					4);
			System.arraycopy(newCounter, 0, bytes, 24,
					4);
		}

		// Replace the byte at offset 28

		bytes[28] = newMode;

		// Initialize

		parse(bytes, 0);

		logger.exit(STRINGS[1], logSource, STRINGS[8]);
	}

	// constructor

	public KeyBlockHeader(byte[] bytes, int start_pos) throws KLMException {
		logger.entry(STRINGS[1], logSource, STRINGS[7]);
		int index = start_pos;
		byte[] header_length_bytes;

		// 34 bytes are needed from start_pos: 4 for version and length, 8 salt, 12 IV, 4 checksum
		// and 6 single bytes; a null array or a negative start also fails.
		if ((bytes == null) || (index < 0)
				|| (bytes.length - index < 4 + 8 + 12 + 4 + 6)) {
			throw new KLMException(2, 1, STRINGS[6]);
		}

		if ((bytes[index] != 2)
				|| (bytes[index + 1] != 0)) {
			throw new KLMException(2, 1, STRINGS[6]);
		}

		header_length_bytes = new byte[2];
		header_length_bytes[0] = bytes[index + 2];
		header_length_bytes[1] = bytes[index + 3];
		// Signed big-endian read: 0x00 0x40 gives 64, while a set top bit yields a negative value
		// that is rejected below.
		lengthValue = new BigInteger(header_length_bytes);
		lengthValue = lengthValue.add(new BigInteger(""));

		// The adjusted length must be non-negative and must not run past the end of the input.
		if ((lengthValue.signum() < 0)
				|| (lengthValue.compareTo(BigInteger.valueOf(bytes.length - start_pos)) > 0)) {
			throw new KLMException(2, 1, STRINGS[6]);
		}

		this.bytes = new byte[lengthValue.intValue()];
		System.arraycopy(bytes, start_pos, this.bytes, 0, lengthValue.intValue());
		// Fields are parsed from the caller's array at start_pos, not from the copy; the 34-byte
		// check above keeps these reads in range.
		parse(bytes, start_pos);
		logger.exit(STRINGS[1], logSource, STRINGS[7]);
	}

	// parser

	void parse(byte[] bytes, int start_pos) {
		logger.entry(STRINGS[1], logSource, STRINGS[11]);
		// skip the two version bytes and the two length bytes
		int index = 4 + start_pos;

		// Offsets are fixed: salt at 4, IV at 12, checksum at 24, single bytes at 28 to 33. No
		// bounds are checked here, so callers must supply at least 34 bytes from start_pos.
		System.arraycopy(bytes, index, salt, 0, 8);
		index += 8;
		System.arraycopy(bytes, index, iv, 0, 12);
		index += 12;
		System.arraycopy(bytes, index, checksum, 0, 4);
		index += 4;
		kind = bytes[index++];
		flags = bytes[index++];
		mode = bytes[index++];
		reserved = bytes[index++];
		count = bytes[index++];
		extra = bytes[index];

		logger.exit(STRINGS[1], logSource, STRINGS[11]);
	}

	// accessors

	public int getLength() {
		logger.entry(STRINGS[1], logSource, STRINGS[0]);
		logger.exit(STRINGS[1], logSource, STRINGS[0]);
		return lengthValue.intValue();
	}

	/**
	 * Returns the same BigInteger the copy constructor reuses for its clone.
	 */
	public BigInteger getLengthValue() {
		logger.entry(STRINGS[1], logSource, STRINGS[13]);
		logger.exit(STRINGS[1], logSource, STRINGS[13]);
		return lengthValue;
	}

	/**
	 * The array accessors return internal arrays rather than copies, so a caller's changes alter
	 * this header.
	 */
	public byte[] getSalt() {
		logger.entry(STRINGS[1], logSource, STRINGS[4]);
		logger.exit(STRINGS[1], logSource, STRINGS[4]);
		return salt;
	}

	public byte[] getIv() {
		logger.entry(STRINGS[1], logSource, STRINGS[10]);
		logger.exit(STRINGS[1], logSource, STRINGS[10]);
		return iv;
	}

	public byte[] getChecksum() {
		logger.entry(STRINGS[1], logSource, STRINGS[14]);
		logger.exit(STRINGS[1], logSource, STRINGS[14]);
		return checksum;
	}

	public byte getKind() {
		logger.entry(STRINGS[1], logSource, STRINGS[2]);
		logger.exit(STRINGS[1], logSource, STRINGS[2]);
		return kind;
	}

	public byte getFlags() {
		logger.entry(STRINGS[1], logSource, STRINGS[12]);
		logger.exit(STRINGS[1], logSource, STRINGS[12]);
		return flags;
	}

	public byte getMode() {
		logger.entry(STRINGS[1], logSource, STRINGS[5]);
		logger.exit(STRINGS[1], logSource, STRINGS[5]);
		return mode;
	}

	public byte getReserved() {
		logger.entry(STRINGS[1], logSource, STRINGS[3]);
		logger.exit(STRINGS[1], logSource, STRINGS[3]);
		return reserved;
	}

	public byte[] getBytes() {
		logger.entry(STRINGS[1], logSource, STRINGS[9]);
		logger.exit(STRINGS[1], logSource, STRINGS[9]);
		return bytes;
	}

	/**
	 * Unlike the other accessors, getCount and getExtra make no logger calls.
	 */
	public byte getCount() {
		return count;
	}

	public byte getExtra() {
		return extra;
	}

	// a single-character string gets its character masked before decoding
	private static char[] toMaskedChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// A one-character input is XORed with 4 first; unmask then XORs position 0 with 20,
			// giving a net mask of 16.
			chars[0] ^= 4;
		}
		return chars;
	}

	// reverses the rolling XOR applied to the stored strings
	private static String unmask(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// The mask cycles by position: index 6 gives 6 % 5 = 1 and mask 51.
			switch (index % 5) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 51;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 82;
					break;
				default:
					mask = 4;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
