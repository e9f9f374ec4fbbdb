/*
 * Provides the abstract base for packets that can encode themselves, plus static helpers that
 * print one field per console row: an offset column, a centred title column and a centred value
 * column. Each print helper builds its row from padLeft and padCenter, sized from FIELD_WIDTH, and
 * passes byte values through formatByte, which looks digits up in a table unmasked at class load.
 * The static initialiser must fill strings before CHAR_TABLE and logger are set, and every helper
 * reads strings, so none can run before class initialisation finishes. Subclasses supply encode,
 * which toDumpString turns into a per-byte listing.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

/**
 * Base of a packet with helpers that dump its fields to standard output in a
 * readable offset/title/content layout.
 */

public abstract class PacketDumper
{

    ///////////////////////////////////////////////
    //Constant Definition
    ///////////////////////////////////////////////
    public static final String CHAR_TABLE;
    public static final byte TAG_REQUEST = (byte) 0x40;
    public static final byte TAG_RESPONSE = (byte) 0x41;
    public static final byte STATUS_OK = (byte) 0x00;
    public static final byte STATUS_ERROR = (byte) 0x01;
    public static final byte FLAG_SET = (byte)0x01;
    public static final byte FLAG_CLEAR = (byte)0x00;
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final byte CODE_ZERO = (byte)0x00;
    /**
     * Base unit for every column width: offsets get 5 characters, titles 30, values 10, and block
     * titles 51.
     */
    public static final int FIELD_WIDTH = 8;

    ///////////////////////////////////////////////
    // logger
    ///////////////////////////////////////////////
    protected final static KMSDebug logger;

    ///////////////////////////////////////////////
    // Data Fields Definition
    ///////////////////////////////////////////////
    protected byte version;
    protected byte type;
    protected short length;
    protected byte flags;

    ///////////////////////////////////////////////
    // Abstract Methods Definition
    ///////////////////////////////////////////////
    public abstract byte[] encode() throws Exception;
    public abstract void reset();
    public abstract int getHeaderSize();
    public abstract int getPayloadSize();
	
    ///////////////////////////////////////////////
    // Accessor Methods Definition
    ///////////////////////////////////////////////
    public byte getVersion()
    {
        return version;
    }
    public byte getType()
    {
        return type;
    }
    public short getLength()
    {
        return length;
    }

    ///////////////////////////////////////////////
    // Display Helper Methods Definition
    ///////////////////////////////////////////////
    protected static String padLeft(String str, int size)
    {
        int padSize;
        StringBuffer sb = new StringBuffer();
		
        // If str is already size characters or longer, padSize is zero or negative and the loop
        // does not run, so str comes back unchanged and is never truncated.
        padSize = size - str.length();
        for (int i = 0; i < padSize; i++)
        {
            sb.append(' ');
        }
        sb.append(str);
		
        return sb.toString();
    }

    protected static String padCenter(String str, int size)
    {
        int totalPadSize;
        int leftPadSize;
        int rightPadSize;
        StringBuffer sb = new StringBuffer();
		
        totalPadSize = size - str.length();
        // Odd padding puts the extra space on the right: padCenter("ab", 5) gives total 3, left 1
        // and right 2.
        leftPadSize = totalPadSize / 2;
        rightPadSize = totalPadSize - leftPadSize;
        for (int i = 0; i < leftPadSize; i++)
        {
            sb.append(' ');
        }
        sb.append(str);
        for (int i = 0; i < rightPadSize; i++)
        {
            sb.append(' ');
        }
		
        return sb.toString();
    }
	
    protected static String formatByte(byte number)
    {
        int highBit;
        int lowBit;
		
        // Masking with 0xFF undoes sign extension so that negative bytes map into 0..255. For
        // example, (byte)0xFF gives 255, with high 15 and low 15, and 0x4A gives 74, with high 4
        // and low 10.
        int valueInt = ((int) number) & 0xFF;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
		
        highBit = valueInt / 16;
        lowBit = valueInt % 16;
		
        // Each nibble is used as an index into strings[12], so that table needs at least 16
        // characters.
        sb.append(strings[12].charAt(highBit));
        sb.append(strings[12].charAt(lowBit));
		
        return sb.toString();
    }

    /**
     * Print the title of a block.
     */
    protected static void printTitle(String str)
    {
        String prefix = "";
		
        System.out.print(prefix);
        System.out.print(padCenter(str, FIELD_WIDTH * 6 + 3));
        System.out.print(prefix);
        System.out.println();
    }

    /**
     * Print a one-byte field with hexadecimal format.
     */
    protected static void printByteField(int offset, String title, byte value)
    {
        String prefix = "";
		
        System.out.print(prefix);
        // The offset is right-aligned in 5 characters; wider numbers print in full and push the
        // rest of the row to the right.
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(formatByte(value), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }

    /**
     * Print an integer field, formatted byte by byte from its four bytes.
     */
    protected static void printHexIntField(int offset, String title, int intValue)
    {
        String prefix = "";
        // Splits intValue into its four bytes, most significant first. For example, 0x01020304
        // gives {1, 2, 3, 4}, and a negative int still yields values in 0..255 because each byte
        // is masked.
        int [] number = { (intValue >> 24) & 0xFF,
			(intValue >> 16) & 0xFF,
			(intValue >> 8) & 0xFF,
			intValue & 0xFF
		};
        StringBuffer sb = new StringBuffer();
        int highBit;
        int lowBit;
		
        sb.append(strings[14]);
        for (int i = 0; i < 4; i++)
        {
            // The high nibble is looked up in strings[3] and the low nibble in strings[12], giving
            // two characters per byte and eight in all after the strings[14] prefix.
            highBit = number[i] / 16;
            lowBit = number[i] % 16;
            sb.append(strings[3].charAt(highBit));
            sb.append(strings[12].charAt(lowBit));
        }
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[6]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(sb.toString(), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }

    /**
     * Print a multi-byte (byte) array: its first byte under the title, then
     * every following byte.
     */
    protected static void printByteArray(int offset, String title,
		byte[] values)
    {
        String prefix = "";
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        // values must be non-null and non-empty, because values[0] is read with no check; an empty
        // array throws ArrayIndexOutOfBoundsException.
        System.out.print(padCenter(formatByte(values[0]), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
		
        // Each later byte gets its own row at offset + i, with strings[11] in the title column
        // instead of the title.
        for (int i = 1; i < values.length; i++)
        {
            System.out.print(prefix);
            System.out.print(padLeft("" + (offset + i), FIELD_WIDTH - 3));
            System.out.print(strings[13]);
            System.out.print(padCenter(strings[11], FIELD_WIDTH * 3 + 6));
            System.out.print(strings[13]);
            System.out.print(padCenter(formatByte(values[i]),
			FIELD_WIDTH + 2));
            System.out.print(prefix);
            System.out.println();
        }
    }

    /**
     * Print a multi-byte (byte) array. Only print its first and last byte.
     */
    protected static void printByteArrayEnds(int offset, String title,
		byte[] values)
    {
        String prefix = "";
		
        // Null or empty arrays print nothing.
        if ( values == null || values.length == 0 )
            return;
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(formatByte(values[0]), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();

        // A one-byte array prints only the first row. Otherwise the last byte is shown at offset +
        // length - 1 with strings[5] as its title; for example, offset 10 with 4 bytes gives rows
        // 10 and 13.
        if ( values.length > 1 )
        {
            System.out.print(prefix);
            System.out.print(padLeft("" + (offset + values.length - 1),
			FIELD_WIDTH - 3));
            System.out.print(strings[13]);
            System.out.print(padCenter(strings[5], FIELD_WIDTH * 3 + 6));
            System.out.print(strings[13]);
            System.out.print(padCenter(formatByte(values[values.length - 1]),
			FIELD_WIDTH + 2));
            System.out.print(prefix);
            System.out.println();
        }
    }
	

    /**
     * Print a byte field as its eight bits, shown as the decimal digits of a
     * number (leading zero bits are dropped).
     */
    protected static void printFlagsField(int offset, String title, byte value)
    {
        String prefix = "";
        // Each mask tests one bit of the sign-extended byte. For negative values the mask still
        // leaves only that bit, so the > 0 checks below also hold for bit 7.
        int bit7 = (value & 0x80);
        int bit6 = (value & 0x40);
        int bit5 = (value & 0x20);
        int bit4 = (value & 0x10);
        int bit3 = (value & 0x08);
        int bit2 = (value & 0x04);
        int bit1 = (value & 0x02);
        int bit0 = (value & 0x01);
        // Each set bit adds its power of ten, so the decimal digits read as the bit pattern: 0x81
        // gives 10000001, 0x05 gives 101 and 0x00 gives 0.
        int result = 0;
		
        if (bit7 > 0)
        {
            result += 10000000;
        }
        if (bit6 > 0)
        {
            result += 1000000;
        }
        if (bit5 > 0)
        {
            result += 100000;
        }
        if (bit4 > 0)
        {
            result += 10000;
        }
        if (bit3 > 0)
        {
            result += 1000;
        }
        if (bit2 > 0)
        {
            result += 100;
        }
        if (bit1 > 0)
        {
            result += 10;
        }
        if (bit0 > 0)
        {
            result += 1;
        }
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(String.valueOf(result), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }

    protected static void printShortField(int offset, String title, short value)
    {
        String prefix = "";
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        // The value is printed as a signed decimal, so a field holding 0xFFFF shows as -1.
        System.out.print(padCenter(String.valueOf(value), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }
	
    protected static void printDecimalField(int offset, String title, int value)
    {
        String prefix = "";
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(String.valueOf(value), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }
	
    protected static void printLongField(int offset, String title, long value)
    {
        String prefix = "";
		
        System.out.print(prefix);
        System.out.print(padLeft("" + offset, FIELD_WIDTH - 3));
        System.out.print(strings[13]);
        System.out.print(padCenter(title, FIELD_WIDTH * 3 + 6));
        System.out.print(strings[13]);
        System.out.print(padCenter(String.valueOf(value), FIELD_WIDTH + 2));
        System.out.print(prefix);
        System.out.println();
    }
	
    public static void traceInteger(String msg, int value)
    {
        // Converts value to four bytes through SpikeLogic.IntToByteArray and traces their hex dump
        // after msg. Any exception from the conversion or encoding is traced instead of thrown.
        HexDumpEncoder hde = new HexDumpEncoder();
		
        try
        {
            byte [] valueFromInt = SpikeLogic.IntToByteArray(value, 4);
			
            logger.trace(strings[10], strings[7],
			strings[9] + msg, hde.encodeBuffer(valueFromInt));
        }
        catch (Exception e)
        {
            logger.trace(strings[8], strings[2],
			strings[0] + msg, e);
        }
		
    }

    public String toDumpString() throws Exception
    {
        // Calls encode once and lists each byte on its own line: its index right-aligned in 4
        // characters, the strings[4] separator, then the formatted byte. Exceptions from encode
        // propagate to the caller, and an empty encoding yields an empty string.
        byte[] bytes;
        StringBuffer sb = new StringBuffer();
		bytes = encode();
        for (int i = 0; i < bytes.length; i++)
        {
            sb.append("");
            sb.append(padLeft("" + i, 4));
            sb.append(strings[4]);
            sb.append(formatByte(bytes[i]));
            sb.append("");
            sb.append("\n");
        }
		
        return sb.toString();
    }

    /**
     * Text table filled only by the static initialiser below and indexed by the display and trace
     * helpers.
     */
    private static final String [] strings;
	
    // The strings are stored masked and are unmasked chunk by chunk.
    static
    {
        String [] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 9;
        int pos = -1;
        int key = 122;
        boolean lastPart = false;
        while (true)
        {
            // Each pass takes chunkLength characters starting at pos + 1 and unmasks them into the
            // next entry of decoded. The length of the following chunk is read from the character
            // right after the current chunk.
            pos++;
            char [] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the position inside the chunk and is combined
                // with the current key, so the same character decodes differently by position and
                // by part.
                switch (index % 7)
                {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // pos += chunkLength moves onto the length character; while it lies inside packed,
            // that character's code becomes the next chunk length.
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            // Once the first packed string runs out, the loop restarts on a second one with its
            // own key and first chunk length. lastPart makes the second exhaustion end the loop.
            packed = "";
            packedLength = "".length();
            chunkLength = 3;
            pos = -1;
            key = 73;
            lastPart = true;
        }
		
        strings = decoded;
        // CHAR_TABLE exposes the same table that formatByte uses for digits, so it can only be set
        // once strings is filled.
        CHAR_TABLE = strings[12];
        logger = KMSDebug.getInstance();
		
    }
	
}
