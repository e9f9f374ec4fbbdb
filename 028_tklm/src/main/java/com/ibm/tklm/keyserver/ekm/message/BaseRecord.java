/*
 * Serves as the abstract base for binary message records, holding the shared version, type, size
 * and kind fields that subclasses fill and encode through toBytes. Its static helpers print one
 * record as a fixed-width table on standard output, each row being an offset right-aligned to 5
 * columns, a label centred in 30 and a value centred in 10. toHexDump lists the bytes toBytes
 * produces, and traceInt sends an int's hex dump to the shared logger. The static initializer must
 * finish first, because every helper reads the string table and logger it sets.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

public abstract class BaseRecord
{
	/**
	 * Text fragments the helpers pick by index, so the order in which chunks are decoded fixes
	 * what each index means.
	 */
	private static final String[] strings;
	/**
	 * Shares entry 5, which toHex and printHexIntField also index by a value from 0 to 15, so that
	 * entry needs at least 16 characters.
	 */
	public static final String padding;
	
	// Decodes the packed string table: each chunk is prefixed by its length and XOR-masked.
	static
	{
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 2;
		int pos = -1;
		int key = 25;
		boolean secondPart = false;
		for (;;)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
				case 0: 
					mask = 71;
					break;
				case 1: 
					mask = 99;
					break;
				case 2: 
					mask = 23;
					break;
				case 3: 
					mask = 85;
					break;
				case 4: 
					mask = 26;
					break;
				case 5: 
					mask = 110;
					break;
				default: 
					mask = 108;
					break;
				}
				// Each character is XORed with key^mask, with mask cycling every 7 positions
				// within the chunk; applying the same XOR again reverses it.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while (j < chars.length);
			// At most 15 entries fit; one more chunk would overflow the array.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength)
			{
				// The character right after a chunk gives the next chunk's length, so lengths and
				// text alternate in the packed form.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// Once the first packed text is used up, decoding moves to a second one with its own
			// key and a starting chunk length of 9; the loop ends when that one is used up too.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			pos = -1;
			key = 104;
			secondPart = true;
		}
		strings = decoded;
		padding = strings[5];
		// The logger is assigned here although it is declared further down, so it is set before
		// traceInt can run.
		logger = KMSDebug.getInstance();
	}
	
	protected static final KMSDebug logger;
	
	public static final byte ORIGIN_TAG = 64;
	public static final byte END_TAG = 65;
	
	public static final byte NULL_BYTE = 0;
	public static final byte ONE_BYTE = 1;
	public static final byte TRUE_BYTE = 1;
	public static final byte FALSE_BYTE = 0;
	
	public static final int ZERO_INT = 0;
	public static final int ONE_INT = 1;
	public static final int TWO_INT = 2;
	
	public static final byte NONE_BYTE = 0;
	
	public static final int SIZE_BYTES = 8;
	
	protected byte version;
	protected byte type;
	protected short size;
	protected byte kind;
	
	public byte getVersion()
	{
		return version;
	}
	
	public byte getType()
	{
		return type;
	}
	
	public short getSize()
	{
		return size;
	}
	
	/**
	 * Adds spaces on the left until the text fills the width; text already wider comes back
	 * unchanged, e.g. ("7", 5) gives four spaces then "7".
	 */
	protected static String padLeft(String text, int width)
	{
		int i = width - text.length();
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < i; j++) {
			buffer.append(' ');
		}
		buffer.append(text);
		return buffer.toString();
	}
	
	/**
	 * An odd amount of padding puts the extra space on the right: a 3-character text in width 10
	 * gets 3 spaces before it and 4 after.
	 */
	protected static String padCenter(String text, int width)
	{
		int i = width - text.length();
		int j = i / 2;
		int k = i - j;
		StringBuffer buffer = new StringBuffer();
		for (int m = 0; m < j; m++) {
			buffer.append(' ');
		}
		buffer.append(text);
		for (int m = 0; m < k; m++) {
			buffer.append(' ');
		}
		return buffer.toString();
	}
	
	protected static String toHex(byte value)
	{
		// Masking turns a negative byte into 128..255, e.g. -94 becomes 162, whose digits 10 and 2
		// are looked up in entry 5 behind the prefix from entry 7.
		int i = value & 0xFF;
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[7]);
		buffer.append(strings[5].charAt(i / 16));
		buffer.append(strings[5].charAt(i % 16));
		return buffer.toString();
	}
	
	protected static void printTitle(String title)
	{
		System.out.print("");
		System.out.print(padCenter(title, 51));
		System.out.print("");
		System.out.println();
	}
	
	protected static void printByteField(int offset, String label, byte value)
	{
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter(toHex(value), 10));
		System.out.print("");
		System.out.println();
	}
	
	/**
	 * Splits the int into four big-endian octets, e.g. 16384 gives 0, 0, 64, 0; each high digit
	 * comes from entry 14 and each low digit from entry 5.
	 */
	protected static void printHexIntField(int offset, String label, int value)
	{
		int[] octets = new int[4];
		octets[0] = ((value >> 24 & 0xFF));
		octets[1] = ((value >> 16 & 0xFF));
		octets[2] = ((value >> 8 & 0xFF));
		octets[3] = (value & 0xFF);
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(strings[0]);
		for (int i = 0; i < 4; i++)
		{
			buffer.append(strings[14].charAt(octets[i] / 16));
			buffer.append(strings[5].charAt(octets[i] % 16));
		}
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter(buffer.toString(), 10));
		System.out.print("");
		System.out.println();
	}
	
	/**
	 * The first row carries the label and every later byte gets its own row at the next offset
	 * under entry 9; the array must hold at least one byte, since data[0] is read unchecked.
	 */
	protected static void printByteArray(int offset, String label, byte[] data)
	{
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter(toHex(data[0]), 10));
		System.out.print("");
		System.out.println();
		for (int i = 1; i < data.length; i++)
		{
			System.out.print("");
			System.out.print(padLeft("" + (offset + i), 5));
			System.out.print(strings[4]);
			System.out.print(padCenter(strings[9], 30));
			System.out.print(strings[4]);
			System.out.print(padCenter(toHex(data[i]), 10));
			System.out.print("");
			System.out.println();
		}
	}
	
	/**
	 * Prints only the first and last byte, e.g. offset 16 with 4 bytes gives rows at 16 and 19;
	 * null or empty data prints nothing.
	 */
	protected static void printByteArraySummary(int offset, String label, byte[] data)
	{
		if ((data == null) || (data.length == 0)) {
			return;
		}
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter(toHex(data[0]), 10));
		System.out.print("");
		System.out.println();
		if (data.length > 1)
		{
			System.out.print("");
			System.out.print(padLeft("" + (offset + data.length - 1), 5));
			System.out.print(strings[4]);
			System.out.print(padCenter(strings[10], 30));
			System.out.print(strings[4]);
			System.out.print(padCenter(toHex(data[(data.length - 1)]), 10));
			System.out.print("");
			System.out.println();
		}
	}
	
	protected static void printFlagsField(int offset, String label, byte flags)
	{
		// Builds a decimal number whose digits mirror the bits, e.g. 0x05 becomes 101; leading
		// zero bits drop out of the number. A negative byte still passes the 0x80 test because
		// sign extension keeps that bit set.
		int i = 0;
		if ((flags & 0x80) > 0) {
			i += 10000000;
		}
		if ((flags & 0x40) > 0) {
			i += 1000000;
		}
		if ((flags & 0x20) > 0) {
			i += 100000;
		}
		if ((flags & 0x10) > 0) {
			i += 10000;
		}
		if ((flags & 0x8) > 0) {
			i += 1000;
		}
		if ((flags & 0x4) > 0) {
			i += 100;
		}
		if ((flags & 0x2) > 0) {
			i += 10;
		}
		if ((flags & 0x1) > 0) {
			i++;
		}
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[3]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter(""+ i, 10));
		System.out.print("");
		System.out.println();
	}
	
	protected static void printShortField(int offset, String label, short value)
	{
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter("" + value, 10));
		System.out.print("");
		System.out.println();
	}
	
	protected static void printIntField(int offset, String label, int value)
	{
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter("" + value, 10));
		System.out.print("");
		System.out.println();
	}
	
	protected static void printLongField(int offset, String label, long value)
	{
		System.out.print("");
		System.out.print(padLeft("" + offset, 5));
		System.out.print(strings[4]);
		System.out.print(padCenter(label, 30));
		System.out.print(strings[4]);
		System.out.print(padCenter("" + value, 10));
		System.out.print("");
		System.out.println();
	}
	
	/**
	 * Every byte of toBytes becomes one line with its index padded to 4 columns; exceptions from
	 * toBytes pass straight to the caller.
	 */
	public String toHexDump()
		throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		byte[] data = toBytes();
		for (int i = 0; i < data.length; i++)
		{
			buffer.append("");
			buffer.append(padLeft("" + i, 4));
			buffer.append(strings[2]);
			buffer.append(toHex(data[i]));
			buffer.append("");
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	/**
	 * Any failure while converting or encoding is logged together with the exception instead of
	 * being thrown.
	 */
	public static void traceInt(String message, int value)
	{
		HexDumpEncoder encoder = new HexDumpEncoder();
		try
		{
			byte[] data = SpikeLogic.IntToByteArray(value, 4);
			logger.trace(strings[6], strings[11], new StringBuilder().append(strings[8]).append(message).toString(), encoder.encodeBuffer(data));
		}
		catch (Exception e)
		{
			logger.trace(strings[1], strings[13], new StringBuilder().append(strings[12]).append(message).toString(), e);
		}
	}
	
	public abstract int getHeaderSize();
	
	public abstract int getEncodedSize();
	
	/**
	 * Subclasses supply the wire encoding, and toHexDump relies on it.
	 */
	public abstract byte[] toBytes()
		throws Exception;
	
	public abstract void printFields();
}
