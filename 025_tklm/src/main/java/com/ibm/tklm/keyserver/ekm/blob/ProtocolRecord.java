/*
 * ProtocolRecord is the abstract base for protocol records, holding the common header fields type,
 * version, length and flags plus shared byte constants for types, flags and status. Subclasses
 * supply the header and data sizes, encode and validate. Static helpers print a console dump as
 * rows of a right-aligned offset, a centered description and a centered value, while toDumpString
 * lists every encoded byte and logInt traces an int as a hex dump. Separators, labels and the hex
 * digit string all come from the messageParms table built in the static initializer, which runs
 * before any helper can be called.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

public abstract class ProtocolRecord {
	/**
	 * Shared debug instance, assigned in the static initializer and also used by subclasses such
	 * as PayloadBlock for tracing.
	 */
	protected static final KMSDebug debug;

	public final static byte TYPE_REQUEST = (byte) 0x40;
	public final static byte TYPE_RESPONSE = (byte) 0x41;
	
	public final static byte FLAG_NONE = (byte) 0x00;
	public final static byte FLAG_SET = (byte) 0x01;

	public final static byte STATUS_OK = (byte) 0x01;
	public final static byte STATUS_FAIL = (byte) 0x00;
	
	public final static int LEVEL_NONE = 0;
	public final static int LEVEL_LOW = 1;
	public final static int LEVEL_HIGH = 2;

	public final static byte MODE_DEFAULT = (byte) 0;

	public final static int DEFAULT_WIDTH = 8;

	protected byte type;
	protected byte version;
	protected short length;
	protected byte flags;

	/**
	 * toHex indexes this string with values 0 to 15, so it must hold at least 16 characters.
	 */
	public final static String HEX_DIGITS;
	private static final String[] messageParms;

	static {
		String[] strings = new String[15];
		int count = 0;
		String[] encoded = { "", "" };
		int[] firstChunkLength = { 5, 9 };
		int[] seeds = { 5, 48 };
		int[] key = { 67, 37, 16, 110, 27, 67, 74 };

		// Each part holds length-prefixed chunks, XOR-masked with the part's seed and a 7-value key
		for (int part = 0; part < encoded.length; part++) {
			String data = encoded[part];
			int chunkLength = firstChunkLength[part];
			int index = -1;

			while (true) {
				index++;
				char[] chars = data.substring(index, index + chunkLength).toCharArray();

				for (int i = 0; i < chars.length; i++) {
					chars[i] = (char) (chars[i] ^ (seeds[part] ^ key[i % 7]));
				}

				strings[count++] = new String(chars).intern();

				index += chunkLength;
				if (index >= data.length()) {
					break;
				}
				chunkLength = data.charAt(index);
			}
		}

		messageParms = strings;

		// HEX_DIGITS can only be assigned after messageParms is filled, because it reads entry 10
		// of that table.
		HEX_DIGITS = messageParms[10];
		debug = KMSDebug.getInstance();
	}

	public abstract int getHeaderSize();

	public abstract int getDataSize();

	public abstract byte[] encode() throws Exception;

	public abstract void validate();

	public byte getType() {
		return type;
	}

	public byte getVersion() {
		return version;
	}

	public short getLength() {
		return length;
	}

	protected static String padLeft(String string, int width) {
		// If the string is already longer than width, spaces is negative, the loop does nothing
		// and the string is returned unchanged; for example "7" at width 5 becomes four spaces and
		// "7".
		int spaces = width - string.length();

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < spaces; i++) {
			sb.append(' ');
		}

		sb.append(string);

		return sb.toString();
	}

	protected static String padCenter(String string, int width) {
		int paddingSize = width - string.length();
		// With odd padding the extra space goes on the right: "ab" at width 7 gets 2 spaces before
		// and 3 after.
		int spaces1 = paddingSize / 2;
		int spaces2 = paddingSize - spaces1;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < spaces1; i++) {
			sb.append(' ');
		}

		sb.append(string);

		for (int i = 0; i < spaces2; i++) {
			sb.append(' ');
		}

		return sb.toString();
	}

	protected static String toHex(byte number) {
		// Masking turns a signed byte into 0 to 255, so -1 becomes 255, giving the high and low
		// digit indexes 15 and 15.
		int word = (int) number & 0xFF;
		StringBuffer sb = new StringBuffer();

		sb.append(messageParms[1]).append(
				messageParms[10].charAt(word / 16)).append(messageParms[10].charAt(word % 16));

		return sb.toString();
	}

	protected static void printCentered(String text) {
		System.out.print("");
		System.out.print(padCenter(text, 51));
		System.out.print("");
		System.out.println();
	}

	/**
	 * Each dump row is the offset right-aligned in 5 columns, the description centered in 30 and
	 * the value centered in 10, with messageParms[2] between the columns.
	 */
	protected static void printByte(int offset, String description, byte value) {
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(toHex(value), 10));
		System.out.print("");
		System.out.println();
	}

	protected static void printHexInt(int offset, String description, int number) {
		// The int is split into four bytes, most significant first; for 0x12345678, b1 is 0x12,
		// whose high nibble 1 is read from messageParms[9] and low nibble 2 from HEX_DIGITS.
		int b1 = (number >> 24) & 0xFF;
		int b2 = (number >> 16) & 0xFF;
		int b3 = (number >> 8) & 0xFF;
		int b4 = number & 0xFF;

		StringBuffer sb = new StringBuffer();

		sb.append(messageParms[12]).append(
				messageParms[9].charAt(b1 / 16)).append(
				HEX_DIGITS.charAt(b1 % 16));
		sb.append(messageParms[9].charAt(b2 / 16)).append(
				HEX_DIGITS.charAt(b2 % 16));
		sb.append(messageParms[9].charAt(b3 / 16)).append(
				HEX_DIGITS.charAt(b3 % 16));
		sb.append(messageParms[9].charAt(b4 / 16)).append(
				HEX_DIGITS.charAt(b4 % 16));

		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(sb.toString(), 10));
		System.out.print("");
		System.out.println();
	}

	/**
	 * The first byte gets the description row and each later byte gets its own row, labelled with
	 * messageParms[11] at offset + i; the array must hold at least one byte.
	 */
	protected static void printBytes(int offset, String description, byte[] bytes) {
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(toHex(bytes[0]), 10));
		System.out.print("");
		System.out.println();

		for (int i = 1; i < bytes.length; i++) {
			System.out.print("");
			System.out.print(padLeft("" + (offset + i), 5));
			System.out.print(messageParms[2]);
			System.out.print(padCenter(messageParms[11], 30));
			System.out.print(messageParms[2]);
			System.out.print(padCenter(toHex(bytes[i]), 10));
			System.out.print("");
			System.out.println();
		}
	}

	protected static void printOptionalBytes(int offset, String description,
			byte[] bytes) {
		// Null or empty input prints nothing; otherwise only the first and last bytes are shown,
		// so 5 bytes at offset 10 give rows for offsets 10 and 14.
		if ((bytes == null) || (bytes.length == 0)) {
			return;
		}

		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(toHex(bytes[0]), 10));
		System.out.print("");
		System.out.println();

		if (bytes.length > 1) {
			System.out.print("");
			System.out.print(padLeft("" + (offset + bytes.length - 1), 5));
			System.out.print(messageParms[2]);
			System.out.print(padCenter(messageParms[3], 30));
			System.out.print(messageParms[2]);
			System.out.print(padCenter(toHex(bytes[bytes.length - 1]), 10));
			System.out.print("");
			System.out.println();
		}
	}

	protected static void printFlags(int offset, String description, byte flags) {
		// Each set bit adds a decimal digit 1 in its position, so 0x05 prints as 101; leading zero
		// bits are dropped rather than printed as 00000101.
		int value = 0;

		// The byte is promoted to an int with sign extension, but masking with 0x80 still leaves a
		// positive 128 when the top bit is set.
		if ((flags & 0x80) > 0) {
			value += 10000000;
		}

		if ((flags & 0x40) > 0) {
			value += 1000000;
		}

		if ((flags & 0x20) > 0) {
			value += 100000;
		}

		if ((flags & 0x10) > 0) {
			value += 10000;
		}

		if ((flags & 0x08) > 0) {
			value += 1000;
		}

		if ((flags & 0x04) > 0) {
			value += 100;
		}

		if ((flags & 0x02) > 0) {
			value += 10;
		}

		if ((flags & 0x01) > 0) {
			++value;
		}

		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		// The first separator here is messageParms[5], not the messageParms[2] that the other row
		// printers use.
		System.out.print(messageParms[5]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(String.valueOf(value), 10));
		System.out.print("");
		System.out.println();
	}

	/**
	 * printShort, printInt and printLong all print the value in decimal in the same row layout.
	 */
	protected static void printShort(int offset, String description, short number) {
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(String.valueOf(number), 10));
		System.out.print("");
		System.out.println();
	}

	protected static void printInt(int offset, String description, int number) {
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(String.valueOf(number), 10));
		System.out.print("");
		System.out.println();
	}

	protected static void printLong(int offset, String description, long number) {
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(description, 30));
		System.out.print(messageParms[2]);
		System.out.print(padCenter(String.valueOf(number), 10));
		System.out.print("");
		System.out.println();
	}

	/**
	 * The record is encoded through the subclass's encode, then each byte gets its own line: its
	 * index padded to 4 columns, a separator, and the byte in hex.
	 */
	public String toDumpString() throws Exception {
		StringBuffer sb = new StringBuffer();
		byte[] buffer = encode();

		for (int index = 0; index < buffer.length; ++index) {
			sb.append("");
			sb.append(padLeft("" + index, 4));
			sb.append(messageParms[14]);
			sb.append(toHex(buffer[index]));
			sb.append("");
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * The value becomes a 4-byte array and is traced as a hex dump; any exception along the way is
	 * traced instead of being thrown to the caller.
	 */
	public static void logInt(String name, int value) {
		HexDumpEncoder hd = new HexDumpEncoder();

		try {
			byte[] buffer = SpikeLogic.IntToByteArray(value, 4);

			debug.trace(messageParms[7], messageParms[13],
					messageParms[8] + name, hd.encodeBuffer(buffer));
		} catch (Exception ex) {
			debug.trace(messageParms[0], messageParms[4],
					messageParms[6] + name, ex);
		}
	}

}
