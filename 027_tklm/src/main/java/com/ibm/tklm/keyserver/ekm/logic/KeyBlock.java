/*
 * Encodes and decodes a key block laid out as a two-byte version (0x18, 0x00), a two-byte header
 * length, the header bytes, two unused bytes, a two-byte entry count, then each KeyRecord's
 * encoding back to back. The first constructor builds the header and records from key arrays and
 * writes them into data in that order. The second constructor calls parse, which walks the same
 * layout from an offset, checks the sizes with requireFormat and keeps a copy of only the bytes it
 * consumed. The accessors return the fields that either path fills.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

@SuppressWarnings("unused")

// KeyBlock model

public class KeyBlock {
	/**
	 * Second argument to every logger call, produced by unmask in the static block.
	 */
	private static String logSource;
	/**
	 * Thirteen strings for logger calls and exception text; index 1 is the first argument of each
	 * logger call and index 9 is the message of each format error.
	 */
	private static final String[] STRINGS;
	byte[] version = new byte[2]; // byte 1: 0x18 byte 2: 0x00
	BigInteger headerLength;
	KeyBlockData header = null;
	BigInteger entryCount;
	KeyRecord[] entries = null;
	/**
	 * The complete encoded block; when parsed, a copy of only the consumed span rather than the
	 * whole input array.
	 */
	byte[] data;
	/**
	 * Byte count of data, which a caller can add to an offset to step past this block.
	 */
	BigInteger length;
	private KMSDebug logger = KMSDebug.getInstance();

	static {
		String[] table = new String[13];
		for (int index = 0; index < table.length; index++) {
			table[index] = unmask(toMaskedChars(""));
		}
		STRINGS = table;
		logSource = unmask(toMaskedChars(""));
	}

	// constructor

	KeyBlock(String[] restKeys, byte[][] keks, byte[][] ieks, byte[] header, int bits) throws KLMException {
		logger.entry(STRINGS[1], logSource, STRINGS[5]);
		int totalCount = 0, i, entryCountValue;

		version[0] = (byte)0x18;
		version[1] = 0x00;

		// With all three arrays null there are no entries, so the record loops never index them;
		// otherwise restKeys, keks and ieks are read at the same index, and each needs at least
		// entryCount elements.
		if ((restKeys == null) && (keks == null) && (ieks == null)) {
			entryCount = BigInteger.ZERO;
		} else if ((header != null) && (header.length == 1)) {
			entryCount = new BigInteger("");
		} else {
			entryCount = new BigInteger("");
		}

		entryCountValue = entryCount.intValue();

		entries = new KeyRecord[entryCountValue];

		// Only the header bytes are supplied; the other arguments are fixed to null and zero
		// bytes, and the resulting encoded length decides whether header bytes are written below.
		this.header = new KeyBlockData(header, null, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00);
		headerLength = new BigInteger(this.header.getEncodedLength() + "");

		logger.trace(STRINGS[1], logSource, STRINGS[6], STRINGS[4] + headerLength);

		for (i=0; i<entryCountValue; i++) {
			entries[i] = new KeyRecord(restKeys[i], keks[i], ieks[i], bits);
			totalCount += entries[i].getTotalLength();
		}

		int index = 0;
		// Version, header length, header, gap, count, then records: a 10-byte header with two
		// 40-byte records gives 2+2+10+2+2+80 = 98.
		int lengthValue = 2 + 2 + headerLength.intValue() + 2 + 2 + totalCount;

		length = new BigInteger(lengthValue + "");

		data = new byte[lengthValue];

		data[index++] = (byte)0x18;
		data[index++] = (byte)0x00;
		System.arraycopy(EkmSettings.intToFixedBytes(headerLength.intValue(), 2), 0, data, index, 2);
		index += 2;

		// A zero header length writes nothing here, so the gap directly follows the length field.
		if (headerLength.intValue() != 0) {
			System.arraycopy(this.header.getEncoded(), 0, data, index, headerLength.intValue());
			index += headerLength.intValue();
		}

		// two bytes between the header and the entry count are left unset
		index += 2;

		// The skipped gap bytes stay zero because a new Java array is zero-filled; parse skips the
		// same two bytes, so both sides agree on offsets.
		byte[] entryCountBytes = EkmSettings.intToFixedBytes(entryCountValue, 2);

		System.arraycopy(entryCountBytes, 0, data, index, 2);
		index += 2;

		// Records are laid end to end, each taking getTotalLength bytes, which matches the sum
		// used for lengthValue.
		for (i=0; i<entryCountValue; i++) {
			System.arraycopy(entries[i].getEncoded(), 0, data, index, entries[i].getTotalLength());
			index += entries[i].getTotalLength();
		}

		logger.exit(STRINGS[1], logSource, STRINGS[5]);
	}

	// constructor

	KeyBlock(byte[] data, int offset) throws KLMException {
		logger.entry(STRINGS[1], logSource, STRINGS[8]);
		parse(data, offset);
		logger.exit(STRINGS[1], logSource, STRINGS[8]);
	}

	// Parser

	void parse(byte[] data, int offset) throws KLMException {
		logger.entry(STRINGS[1], logSource, STRINGS[11]);

		byte[] header_length_bytes;
		byte[] entry_count_bytes;
		int start_pos = offset;
		// At least four bytes must follow offset for the version and header length; a null array
		// or a negative offset fails here as a format error.
		requireFormat(data != null && offset >= 0 && offset <= data.length - 4);
		System.arraycopy(data, start_pos, version, 0, 2);
		start_pos += 2;

		if ((version[0] == 0x18) && (version[1] == 0x00)) {
			header_length_bytes = new byte[2];
			header_length_bytes[0] = data[start_pos++];
			header_length_bytes[1] = data[start_pos++];
			// BigInteger reads the two bytes as signed big-endian: 0x00 0x20 gives 32, while 0x80
			// 0x00 gives -32768 and is rejected below.
			headerLength = new BigInteger(header_length_bytes);
			// The header must also leave four bytes after it for the gap and the entry count, so
			// the direct reads below stay in range.
			requireFormat(headerLength.signum() >= 0
					&& headerLength.intValue() <= data.length - start_pos - 4);

			if (headerLength.intValue() > 0) {
				header = new KeyBlockData(data, start_pos, headerLength.intValue());
				start_pos += headerLength.intValue();
			}

			// skip the two bytes between the header and the entry count
			start_pos += 2;

			entry_count_bytes = new byte[2];
			entry_count_bytes[0] = data[start_pos++];
			entry_count_bytes[1] = data[start_pos++];
			// Uses the same signed reading as the header length, so a count with its top bit set
			// is rejected.
			entryCount = new BigInteger(entry_count_bytes);
			requireFormat(entryCount.signum() >= 0);
			entries = new KeyRecord[entryCount.intValue()];

			for (int i=0; i<entries.length; i++) {
				// Each record must start inside data; whether the whole record fits is left to
				// KeyRecord.
				requireFormat(start_pos >= offset && start_pos < data.length);
				entries[i] = new KeyRecord(data, start_pos);
				start_pos += entries[i].getTotalLength();
			}

			requireFormat(start_pos >= offset && start_pos <= data.length);
			// The length is the number of bytes consumed from offset, not the size of the input
			// array.
			length = new BigInteger(new Integer(start_pos-offset).toString());
			this.data = new byte[length.intValue()];
			System.arraycopy(data, offset, this.data, 0, length.intValue());
			logger.exit(STRINGS[1], logSource, STRINGS[11]);
		} else {
			// Tracing happens only when logging is on, but the exception is thrown either way.
			if (logger.isOn(STRINGS[1])) {
				logger.trace(STRINGS[1], logSource, STRINGS[11], STRINGS[10] + offset);
				logger.trace(STRINGS[1], logSource, STRINGS[11], version);
				logger.exit(STRINGS[1], logSource, STRINGS[11], STRINGS[9]);
			}
			throw new KLMException(2, 1, STRINGS[9]);
		}
	}

	// accessors

	KeyBlockData getHeader() {
		// Stays null for a parsed block whose header length was zero.
		logger.entry(STRINGS[1], logSource, STRINGS[3]);
		logger.exit(STRINGS[1], logSource, STRINGS[3]);
		return header;
	}

	int getHeaderLength() {
		logger.entry(STRINGS[1], logSource, STRINGS[7]);
		logger.exit(STRINGS[1], logSource, STRINGS[7]);
		return headerLength.intValue();
	}

	KeyRecord[] getEntries() {
		// Returns the internal array rather than a copy, so a caller's changes alter this block;
		// getData behaves the same way.
		logger.entry(STRINGS[1], logSource, STRINGS[2]);
		logger.exit(STRINGS[1], logSource, STRINGS[2]);
		return entries;
	}

	int getLength() {
		logger.entry(STRINGS[1], logSource, STRINGS[0]);
		logger.exit(STRINGS[1], logSource, STRINGS[0]);
		return length.intValue();
	}

	byte[] getData() {
		logger.entry(STRINGS[1], logSource, STRINGS[12]);
		logger.exit(STRINGS[1], logSource, STRINGS[12]);
		return data;
	}

	// rejects a key block whose encoded sizes do not fit the supplied bytes
	private static void requireFormat(boolean condition) throws KLMException {
		// Throws the same exception code and message as an unrecognised version.
		if (!condition) {
			throw new KLMException(2, 1, STRINGS[9]);
		}
	}

	// a single-character string gets its character masked before decoding
	private static char[] toMaskedChars(String text) {
		// Only a one-character input gets an extra XOR with 0x4b; unmask then XORs position 0 with
		// 47, giving a net mask of 0x64.
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4b;
		}
		return chars;
	}

	// reverses the rolling XOR applied to the stored strings
	private static String unmask(char[] chars) {
		// The mask cycles by position: index 7 gives 7 % 5 = 2 and is XORed with 92.
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 96;
					break;
				default:
					mask = 75;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
