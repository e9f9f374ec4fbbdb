package com.ibm.tklm.keyserver.ekm.protocol;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

/**
 *  Base of records that can print themselves as hex tables.
 */
public abstract class HexDumpable
{
    /**
     * Characters used for hex digits
     */
    public static final String label;

    public static final byte typeKeyBlob = 0x40;

    public static final byte typeSecret = 0x41;

    public static final byte flagNone = 0;

    public static final byte flagSet = 0x01;

    public static final byte statusOk = 0x01;

    public static final byte statusNone = 0x00;

	public static final int modeZero = 0;

	public static final int modeOne = 1;

	public static final int modeTwo = 2;

	public static final byte defaultMode = 0;
	
	public static final int defaultWidth = 8;

	/**
	 * Debug object used for tracing
	 */
	protected static final KMSDebug debugLog;
	
	protected byte headerType;

	protected byte version;

	protected short length;

	protected byte dataType;

	/* ------------------------------------------------------------------- */

	public byte getHeaderType()
	{
		return headerType;
	}

	public byte getVersion()
	{
		return version;
	}

	public short getLength()
	{
		return length;
	}

	/* ------------------------------------------------------------------- */

	public abstract int getCount();

	public abstract int getSize();

	/**
	 * @return this object as a byte array
	 */
	public abstract byte[] toBytes() throws Exception;

	public abstract void reset();

	/**
	 *  Pad a string on the left.
	 *
	 *@param  str    The string to be padded.
	 *@param  pad    Number of characters.
	 *@return        The padded string.
	 */
	protected static String padLeft(String str, int pad)
	{
		int length = pad - str.length();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; ++i)
		{
			buf.append(' ');
		}
		buf.append(str);
		return buf.toString();
	}

	/**
	 *  Center a string.
	 *
	 *@param  str    The string to be centered.
	 *@param  pad    Number of characters.
	 *@return        The centered string.
	 */
	protected static String padCenter(String str, int pad)
	{
		int length = pad - str.length();
		int length1 = length / 2;
		int length2 = length - length1;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length1; ++i)
		{
			buf.append(' ');
		}
		buf.append(str);
		for (int i = 0; i < length2; ++i)
		{
			buf.append(' ');
		}
		return buf.toString();
	}

	/**
	 *  Get hex representation for one byte.
	 *
	 *@param  b  The byte.
	 *@return    The hex string.
	 */
	protected static String hexByte(byte b)
	{
		int bb = b & 0xFF;
		StringBuffer buf = new StringBuffer();
		buf.append(strings[1]);
		buf.append(label.charAt(bb / 16));
		buf.append(label.charAt(bb % 16));
		return buf.toString();
	}

	/**
	 *  Print a string centered on a line.
	 *
	 *@param  str  The string to be printed.
	 */
	protected static void printSeparator(String str)
	{
		System.out.print("");
		System.out.print(padCenter(str, 51));
		System.out.print("");
		System.out.println();
	}

	/**
	 *  Print a byte row.
	 *
	 *@param  index  Row number.
	 *@param  name   Description of the row.
	 *@param  b         Byte to be printed.
	 */
	protected static void printByteRow(int index, String name, byte b)
	{
		System.out.print("");
		System.out.print(padLeft(index + "", 5));
		System.out.print(strings[0]);
		System.out.print(padCenter(name, 30));
		System.out.print(strings[0]);
		System.out.print(padCenter(hexByte(b), 10));
		System.out.print("");
		System.out.println();
	}

	/**
	 *  Print an integer row.
	 *
	 *@param  index  Row number.
	 *@param  name   Description of the row.
	 *@param  i         Integer to be printed.
	 */
	protected static void printIntHexRow(int index, String name, int i)
	{
		int length = 4;
		int[] ints = new int[length];
		ints[0] = (i >> 24) & 0xFF;
		ints[1] = (i >> 16) & 0xFF;
		ints[2] = (i >> 8) & 0xFF;
		ints[3] = (i >> 0) & 0xFF;
		StringBuffer buf = new StringBuffer();
		buf.append(strings[1]);
		for (int iloop = 0; iloop < length; ++iloop)
		{
			buf.append(label.charAt(ints[iloop] / 16));
			buf.append(label.charAt(ints[iloop] % 16));
		}
		System.out.print("");
		System.out.print(padLeft(index + "", 5));
		System.out.print(strings[0]);
		System.out.print(padCenter(name, 30));
		System.out.print(strings[0]);
		System.out.print(padCenter(buf.toString(), 10));
		System.out.print("");
		System.out.println();
	}

	/**
	 *  Print rows of byte array.
	 *
	 *@param linenum Line number.
	 *@param  key       Description of the row.
	 *@param  b         Byte array to be printed.
	 */
	protected static void printByteArrayRows(int linenum, String key, byte[] b)
	{
		// Print first line
		System.out.print("");
		System.out.print(padLeft(linenum + "", 5));
		System.out.print(strings[0]);
		System.out.print(padCenter(key, 30));
		System.out.print(strings[0]);
		System.out.print(padCenter(hexByte(b[0]), 10));
		System.out.print("");
		System.out.println();
		// Print following lines
        for (int i = 1; i < b.length; ++i)
        {
            System.out.print("");
            System.out.print(padLeft((linenum + i) + "", 5));
            System.out.print(strings[0]);
            System.out.print(padCenter(strings[3], 30));
            System.out.print(strings[0]);
            System.out.print(padCenter(hexByte(b[i]), 10));
            System.out.print("");
            System.out.println();
        }
    }

    /**
     * Print the first and the last row of a byte array.
     * 
     * @param linenum
     *            Line number.
     * @param key
     *            Description of the row.
     * @param b
     *            Byte array to be printed.
     */
    protected static void printNonEmptyByteArrayRows(int linenum, String key, byte[] b)
    {
        
        if (b == null || b.length == 0)
            return;
        
        // Print first line
        System.out.print("");
        System.out.print(padLeft(linenum + "", 5));
        System.out.print(strings[0]);
        System.out.print(padCenter(key, 30));
        System.out.print(strings[0]);
        System.out.print(padCenter(hexByte(b[0]), 10));
        System.out.print("");
        System.out.println();
        // Print last line
        if (b.length > 1)
        {
            System.out.print("");
            System.out.print(padLeft((linenum + b.length - 1) + "", 5));
            System.out.print(strings[0]);
            System.out.print(padCenter(strings[3], 30));
            System.out.print(strings[0]);
            System.out.print(padCenter(hexByte(b[b.length - 1]), 10));
            System.out.print("");
            System.out.println();
        }
    }

    /**
     * Print one flag row.
     * 
     * @param linenum
     *            Line number.
     * @param label
     *            Description of the row.
     * @param flag
     *            Flag to be printed.
     */
    protected static void printFlagsRow(int linenum, String label, byte flag)
    {
        int val = 0;
        if ((flag & 0x80) > 0)
            val += 10000000;
        if ((flag & 0x40) > 0)
            val += 1000000;
        if ((flag & 0x20) > 0)
            val += 100000;
        if ((flag & 0x10) > 0)
            val += 10000;
        if ((flag & 0x08) > 0)
            val += 1000;
        if ((flag & 0x04) > 0)
            val += 100;
        if ((flag & 0x02) > 0)
            val += 10;
        if ((flag & 0x01) > 0)
            val += 1;
        System.out.print("");
        System.out.print(padLeft(linenum + "", 5));
        System.out.print(strings[0]);
        System.out.print(padCenter(label, 30));
        System.out.print(strings[0]);
        System.out.print(padCenter(val + "", 10));
        System.out.print("");
        System.out.println();
    }

    /**
     * Print short integer row.
     * 
     * @param linenum
     *            Line number.
     * @param label
     *            Description of the row.
     * @param sh
     *            Short integer to be printed.
     */
    protected static void printShortRow(int linenum, String label, short sh)
    {
        System.out.print("");
        System.out.print(padLeft(linenum + "", 5));
        System.out.print(strings[0]);
        System.out.print(padCenter(label, 30));
        System.out.print(strings[0]);
        System.out.print(padCenter(sh + "", 10));
        System.out.print("");
        System.out.println();
    }

    /**
     * Print integer row.
     * 
     * @param linenum
     *            Line number.
     * @param label
     *            Description of the row.
     * @param i
     *            Integer to be printed.
     */
    protected static void printIntRow(int linenum, String label, int i)
    {
        System.out.print("");
        System.out.print(padLeft(linenum + "", 5));
        System.out.print(strings[0]);
        System.out.print(padCenter(label, 30));
        System.out.print(strings[0]);
        System.out.print(padCenter(i + "", 10));
        System.out.print("");
        System.out.println();
    }

    /**
     * Print long row.
     * 
     * @param linenum
     *            Line number.
     * @param label
     *            Description of the row.
     * @param l
     *            Long integer to be printed.
     */
    protected static void printLongRow(int linenum, String label, long l)
    {
        System.out.print("");
        System.out.print(padLeft(linenum + "", 5));
        System.out.print(strings[0]);
        System.out.print(padCenter(label, 30));
        System.out.print(strings[0]);
        System.out.print(padCenter(l + "", 10));
        System.out.print("");
        System.out.println();
    }

    /**
     * Hex dump the message.
     * 
     * @return The dumped hex.
     */
    public String dump() throws Exception
    {
        StringBuffer buf = new StringBuffer();
        byte[] bytes = toBytes();
        for (int i = 0; i < bytes.length; i++)
        {
            buf.append("");
            buf.append(padLeft(i + "", 4));
            buf.append(strings[2]);
            buf.append(hexByte(bytes[i]));
            buf.append("");
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Debug dump an int by converting it to a hex string.
     * 
     * @param header
     *            Header for the log.
     * @param key
     *            The int to be converted.
     */
    public static void debugDumpInt(String header, int key)
    {
        HexDumpEncoder hexDumper = new HexDumpEncoder();
        try
        {
            byte[] bytes = SpikeLogic.IntToByteArray(key, 4);
            debugLog.trace(strings[6], strings[5], strings[4] + header,
                    hexDumper.encodeBuffer(bytes));
        }
        catch (Exception e)
        {
            debugLog.trace(strings[6], strings[5], strings[4] + header, e);
        }
    }

    static
    {
        label = decode("");

        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;

        debugLog = KMSDebug.getInstance();
    }

    /**
     * Removes the mask from a stored string.
     */
    private static String decode(String value)
    {
        char[] data = value.toCharArray();
        int i = 0;
        do
        {
            int r;
            switch (i % 5)
            {
                case 0:
                    r = 38;
                    break;

                case 1:
                    r = 69;
                    break;

                case 2:
                    r = 83;
                    break;

                case 3:
                    r = 94;
                    break;

                default:
                    r = 64;
                    break;
            }

            data[i] = (char)(data[i] ^ r);
            i++;
        }
        while (i < data.length);

        return new String(data).intern();
    }

    private static final String[] strings;
    
}
