/*
 * Base class for binary header records that serialize themselves through toBytes() and print
 * fixed-width tables of their fields to standard output. Subclasses supply the byte layout, type
 * code and size, while the shared kind, version, length and flags fields carry the common header
 * values. A static block fills the TEXTS table before anything else, and every formatting helper
 * below reads separators, prefixes and digit sets from it, so no helper may run before class
 * initialization finishes. dumpHex and traceInt are the only non-static output paths: one lists
 * each serialized byte, the other sends a four-byte hex dump to the trace logger.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

public abstract class DumpableRecord
{
	/**
	 * Looked up by nibble value 0 to 15 in toHex and printHexField, so it must hold at least
	 * sixteen characters.
	 */
	public static final String	HEX_DIGITS;

	public static final byte	TAG_BASE		= 64;
	public static final byte	TAG_DATA		= 65;

	public static final byte	TYPE_NONE		= 0;
	public static final byte	TYPE_ONE		= 0 + 1;

	public static final byte	VERSION_ONE		= 0 + 1;
	public static final byte	VERSION_NONE	= 0;

	public static final int 	LEVEL_NONE		= 00;
	public static final int 	LEVEL_ONE		= 00 + 1;
	public static final int 	LEVEL_TWO		= 00 + 2;

	public static final byte	FLAG_NONE		= 0;

	public static final int		WIDTH_DEFAULT	= 8;

	protected static final KMSDebug LOGGER;

	/**
	 * Header fields shared by every subclass; subclasses keep length equal to the full serialized
	 * size, header included.
	 */
	protected byte	kind;
	protected byte	version;
	protected short	length;
	protected byte	flags;

	public abstract int getType();

	public abstract int getSize();

	public abstract void reset();

	public abstract byte[] toBytes() throws Exception;

	public byte getKind()
	{
		return this.kind;
	}

	public byte getVersion()
	{
		return this.version;
	}

	public short getLength()
	{
		return this.length;
	}

	private static final String[] TEXTS;

	// Decodes the string table.
	static
	{
		// Each pass XORs one chunk with the seed combined with a mask chosen by position modulo 7,
		// interns the result, then reads the next chunk's length from the character just after the
		// chunk. When one source runs out, the loop switches once to a second source with its own
		// seed and starting chunk length, and the last flag then ends the loop.
		String[] lStrings = new String[15];
		int lCount = 0;
		String lSource = "";
		int lSourceLength = "".length();
		int lChunkLength = 16;
		int lIndex = -1;
		int lSeed = 32;
		boolean lLastSource = false;

		while (true)
		{
			lIndex++;
			char[] lChars = lSource.substring(lIndex, lIndex + lChunkLength).toCharArray();
			int i = 0;

			do
			{
				int lMask;

				switch (i % 7)
				{
					case 0:
						lMask = 21;
						break;
					case 1:
						lMask = 127;
						break;
					case 2:
						lMask = 105;
						break;
					case 3:
						lMask = 93;
						break;
					case 4:
						lMask = 91;
						break;
					case 5:
						lMask = 38;
						break;
					default:
						lMask = 31;
						break;
				}	//	switch

				lChars[i] = (char) (lChars[i] ^ (lSeed ^ lMask));
				i++;
			}
			while (i < lChars.length);

			lStrings[lCount++] = new String(lChars).intern();

			lIndex += lChunkLength;

			if (lIndex < lSourceLength)
			{
				lChunkLength = lSource.charAt(lIndex);
				continue;
			}	//	if

			if (lLastSource)
				break;

			lSource = "";
			lSourceLength = "".length();
			lChunkLength = 2;
			lIndex = -1;
			lSeed = 22;
			lLastSource = true;
		}	//	while

		TEXTS = lStrings;
		HEX_DIGITS = TEXTS[0];
		LOGGER = KMSDebug.getInstance();
	}

	/**
	 * Pads with leading spaces only; a string already wider than pWidth is returned whole, since a
	 * negative count skips the loop.
	 */
	protected static String padLeft(String pPaddee, int pWidth)
	{
		int lNumChars = pWidth - pPaddee.length();

		StringBuffer lStringBuffer = new StringBuffer();

		for (int i = 0; i < lNumChars; i++)
			lStringBuffer.append(' ');

		lStringBuffer.append(pPaddee);

		return lStringBuffer.toString();
	}	//	padLeft

	protected static String padCenter(String pPaddee, int pWidth)
	{
		// When the spare width is odd the extra space goes on the right: "abc" in width 10 leaves
		// 7, split 3 left and 4 right.
		int lNumChars = pWidth - pPaddee.length();

		int lNumLeftChars = lNumChars / 2;
		int lNumRightChars = lNumChars - lNumLeftChars;

		StringBuffer lStringBuffer = new StringBuffer();

		for (int i = 0; i < lNumLeftChars; i++)
			lStringBuffer.append(' ');

		lStringBuffer.append(pPaddee);

		for (int i = 0; i < lNumRightChars; i++)
			lStringBuffer.append(' ');

		return lStringBuffer.toString();
	}	//	padCenter

	protected static String toHex(byte pValue)
	{
		// Masking with 255 turns a negative byte into 0 to 255, so -1 becomes 255 and prints the
		// digits at index 15 twice after the TEXTS[12] prefix.
		int lValue = pValue & 255;

		StringBuffer lStringBuffer = new StringBuffer();

		lStringBuffer.append(TEXTS[12]);
		lStringBuffer.append(HEX_DIGITS.charAt(lValue / 16));
		lStringBuffer.append(HEX_DIGITS.charAt(lValue % 16));

		return lStringBuffer.toString();
	}	//	toHex

	protected static void printTitle(String pTitle)
	{
		System.out.print("");
		System.out.print(padCenter(pTitle, 51));
		System.out.print("");
		System.out.println();
	}	//	printTitle

	/**
	 * Every print*Field helper emits the same row shape: offset right-aligned in 5 columns, a
	 * separator, the title centred in 30, a separator, the value centred in 10.
	 */
	protected static void printByteField(int pOffset, String pTitle, byte pValue)
	{
		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(toHex(pValue), 10));
		System.out.print("");
		System.out.println();
	}	//	printByteField

	protected static void printHexField(int pOffset, String pTitle, int pValue)
	{
		// Splits the int into four unsigned bytes, most significant first; each byte's high nibble
		// is looked up in TEXTS[14] and its low nibble in HEX_DIGITS.
		int[] lBytes = new int[4];

		lBytes[0] = pValue >> 24 & 255;
		lBytes[1] = pValue >> 16 & 255;
		lBytes[2] = pValue >> 8 & 255;
		lBytes[3] = pValue & 255;

		StringBuffer lStringBuffer = new StringBuffer();
		lStringBuffer.append(TEXTS[3]);

		for (int i = 0; i < 4; i++)
		{
			int lValue = lBytes[i];
			lStringBuffer.append(TEXTS[14].charAt(lValue / 16));
			lStringBuffer.append(HEX_DIGITS.charAt(lValue % 16));
		}	//	for

		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(lStringBuffer.toString(), 10));
		System.out.print("");
		System.out.println();
	}	//	printHexField

	/**
	 * Reads pData[0] before any check, so the array must hold at least one byte; the rows after
	 * the first show the offset plus index and use TEXTS[4] as their title.
	 */
	protected static void printBytesField(int pOffset, String pTitle, byte[] pData)
	{
		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[2]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(toHex(pData[0]), 10));
		System.out.print("");
		System.out.println();

		for (int i = 1; i < pData.length; i++)
		{
			System.out.print("");
			System.out.print(padLeft("" + (pOffset + i), 5));
			System.out.print(TEXTS[7]);
			System.out.print(padCenter(TEXTS[4], 30));
			System.out.print(TEXTS[7]);
			System.out.print(padCenter(toHex(pData[i]), 10));
			System.out.print("");
			System.out.println();
		}	//	for
	}	//	printBytesField

	/**
	 * Prints only the first and last bytes; a 5-byte array at offset 4 gives rows at offsets 4 and
	 * 8, and an empty or null array prints nothing.
	 */
	protected static void printBytesFieldIfSet(int pOffset, String pTitle, byte[] pData)
	{
		if (pData == null || pData.length == 0)
			return;

		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(toHex(pData[0]), 10));
		System.out.print("");
		System.out.println();

		if (pData.length > 1)
		{
			System.out.print("");
			System.out.print(padLeft("" + (pOffset + pData.length - 1), 5));
			System.out.print(TEXTS[7]);
			System.out.print(padCenter(TEXTS[6], 30));
			System.out.print(TEXTS[7]);
			System.out.print(padCenter(toHex(pData[pData.length - 1]), 10));
			System.out.print("");
			System.out.println();
		}	//	if
	}	//	printBytesFieldIfSet

	protected static void printFlagsField(int pOffset, String pTitle, byte pValue)
	{
		// Builds a decimal number whose digits mirror the eight bits, so 0x85 prints as 10000101
		// and 0x05 as 101 because leading zeros drop.
		int lValue = 0;

		if ((pValue & 1 << 7) > 0)
			lValue += 10000000;

		if ((pValue & 1 << 6) > 0)
			lValue += 1000000;

		if ((pValue & 1 << 5) > 0)
			lValue += 100000;

		if ((pValue & 1 << 4) > 0)
			lValue += 10000;

		if ((pValue & 1 << 3) > 0)
			lValue += 1000;

		if ((pValue & 1 << 2) > 0)
			lValue += 100;

		if ((pValue & 1 << 1) > 0)
			lValue += 10;

		if ((pValue & 1 << 0) > 0)
			lValue += 1;

		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(String.valueOf(lValue), 10));
		System.out.print("");
		System.out.println();
	}	//	printFlagsField

	protected static void printShortField(int pOffset, String pTitle, short pValue)
	{
		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(String.valueOf(pValue), 10));
		System.out.print("");
		System.out.println();
	}	//	printShortField

	protected static void printIntField(int pOffset, String pTitle, int pValue)
	{
		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(String.valueOf(pValue), 10));
		System.out.print("");
		System.out.println();
	}	//	printIntField

	protected static void printLongField(int pOffset, String pTitle, long pValue)
	{
		System.out.print("");
		System.out.print(padLeft("" + pOffset, 5));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(pTitle, 30));
		System.out.print(TEXTS[7]);
		System.out.print(padCenter(String.valueOf(pValue), 10));
		System.out.print("");
		System.out.println();
	}	//	printLongField

	// One line per byte of toBytes(): offset and hex value.
	public String dumpHex() throws Exception
	{
		StringBuffer lStringBuffer = new StringBuffer();
		byte[] lBytes = toBytes();

		for (int i = 0; i < lBytes.length; i++)
		{
			lStringBuffer.append("");
			lStringBuffer.append(padLeft("" + i, 4));
			lStringBuffer.append(TEXTS[13]);
			lStringBuffer.append(toHex(lBytes[i]));
			lStringBuffer.append("");
			lStringBuffer.append("\n");
		}	//	for

		return lStringBuffer.toString();
	}	//	dumpHex

	public static void traceInt(String pLabel, int pValue)
	{
		// Any exception from the conversion or the encoding is logged through the second trace
		// call and not rethrown, so tracing never interrupts the caller.
		HexDumpEncoder lEncoder = new HexDumpEncoder();

		try
		{
			byte[] lByteArray = SpikeLogic.IntToByteArray(pValue, 4);
			LOGGER.trace(TEXTS[5], TEXTS[1], TEXTS[11] + pLabel, lEncoder.encodeBuffer(lByteArray));
		}	//	try
		catch (Exception e)
		{
			LOGGER.trace(TEXTS[10], TEXTS[8], TEXTS[9] + pLabel, e);
		}	//	catch
	}	//	traceInt

}	//	DumpableRecord
