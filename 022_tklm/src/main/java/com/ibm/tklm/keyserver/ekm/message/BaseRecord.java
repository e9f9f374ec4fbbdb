package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;

/**
 * This is the base and abstract class of all authenticated mailbox messages.  The following information
 * is common to all objects of this type.
 * <ul>
 * <li>TYPE_REQUEST - The record is a request message
 * <li>TYPE_RESPONSE - The record is a response message
 * <li>STATUS_OK - The response indicates no errors
 * <li>STATUS_ERROR - The response indicates an error
 * <li>FLAG_SET - The flag indicates true
 * <li>FLAG_CLEAR - The flag indicates false
 * <li>MODE_NONE - No query mode is set
 * <li>MODE_SINGLE - Single Query Mode
 * <li>MODE_DOUBLE - Double Query Mode
 * <li>KIND_NONE - No record kind is set
 * <li>BITS_PER_BYTE - Bits per byte
 * </ul>
 * <p>
 * Instance variables -
 * <ul>
 * <li>magic - The magic number
 * <li>flags - The flags field
 * <li>length - The length of the record
 * <li>subVersion - The sub version field
 * </ul>
 * <p>
 * Methods -
 * <ul>
 * <li>getMagic() - Obtain the magic field of the header
 * <li>getFlags() - Obtain the flags
 * <li>getLength() - Obtain the length of the record
 * <li>padLeft() - Right justify string
 * <li>padCenter() - Center the string
 * <li>toHex() - Convert byte to hex string
 * <li>printTitle() - Print header record
 * <li>printIntHexLine() - Print int hex line
 * <li>printBytesLine() - Print byte array array with hex characters
 * <li>printBytesSummary() - Print byte array with hex characters
 * <li>printBitsLine() - Print byte representing bit flags
 * <li>printByteLine() - Print byte with column headers
 * <li>printShortLine() - Print column headers and short values
 * <li>printIntLine() - Print column headers and int values
 * <li>printLongLine() - Print column headers and long values
 * <li>toHexDump() - Generated a hex dump of the record
 * <li>traceIntBytes() - Trace the byte layout of an integer
 * </ul>
 */
public abstract class BaseRecord
{
    protected static final KMSDebug debugLog;

    
    /**
     * Request record type
     */
    public static final byte TYPE_REQUEST = 0x40;
    
    
    /**
     * Response record type
     */
    public static final byte TYPE_RESPONSE = 0x41;
    
	
    /**
     * Status OK
     */
    public static final byte STATUS_OK = 0x00;
    
    
    /**
     * Status Error
     */
    public static final byte STATUS_ERROR = (byte)0x01;
    
    
    /**
     * Field Set
     */
    public static final byte FLAG_SET = 0x01;
    
    
    /**
     * Field Clear
     */
    public static final byte FLAG_CLEAR = 0x00;
    
    
    /**
     * No mode
     */
    public static final int MODE_NONE = 0x00;
    
    
    /**
     * Single mode
     */
    public static final int MODE_SINGLE = 0x01;
    
    
    /**
     * Double mode
     */
    public static final int MODE_DOUBLE = 0x02;
    
    
    /**
     * No record type is set
     */
    public static final byte KIND_NONE = 0x00;
    
    
    /**
     * Bits per byte
     */
    public static final int BITS_PER_BYTE = 8;
    

    /**
     * Magic number for all records
     */
    protected byte magic;


    /**
     * Flags field
     */
    protected byte flags;


    /**
     * Lenth of the record
     */
    protected short length;


    protected byte subVersion;


    /**
     * Table of messages
     */
    private static final String[] messageTable;


    public static final String hexDigits;


    static
    {
        // There are 15 text literals, decoded from two packed sources
        String[] table = new String[15];
        int dest = 0;
        String source = "";
        int sourceLength = source.length();
        char step = '\t';
        int position = -1;
        int seed = 9;
        boolean lastSource = false;

        while (true)
        {
            position++;
            char[] buffer = source.substring(position, position + step).toCharArray();
            int idx = 0;

            do
            {
                int mask;

                switch (idx % 7)
                {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 17;
                        break;
                }

                buffer[idx] = (char) (buffer[idx] ^ (seed ^ mask));
                idx++;
            }
            while (idx < buffer.length);

            table[dest++] = new String(buffer).intern();

            if ((position += step) < sourceLength)
            {
                step = source.charAt(position);
                continue;
            }

            if (lastSource)
            {
                break;
            }

            // Switch to the second packed source
            source = "";
            sourceLength = source.length();
            step = '\u0003';
            position = -1;
            seed = 75;
            lastSource = true;
        }

        messageTable = table;
        hexDigits = messageTable[2];
        debugLog = KMSDebug.getInstance();
    }
    
    
	/**
	 * Obtain the magic field of the header
	 * 
	 * @return byte - The byte value of the magic field of the header
	 */
	public byte getMagic()
	{
	    return magic;
	}


    /**
     * Obtain the flags
     * 
     * @return byte - The byte value of the flags field of the header
     */
    public byte getFlags()
    {
        return flags;
    }


    /**
     * Obtain the length of the record
     * 
     * @return short - The short int value of the record length
     */
    public short getLength()
    {
        return length;
    }
    

    /**
     * Right justify string
     * 
     * @return String - A right justified string
     */
    protected static String padLeft(String token, int length)
    {
        int count = length - token.length();
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < count; ++i)
        {
            buffer.append(' ');
        }

        buffer.append(token);
        return buffer.toString();
    }
    

    /**
     * Center the string
     * 
     * @return String - A centered string
     */
    protected static String padCenter(String token, int length)
    {
        int count = (length - token.length()) / 2;
        int extra = count + ((length - token.length()) % 2);
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < count; ++i)
        {
            buffer.append(' ');
        }

        buffer.append(token);
        
        for (int i = 0; i < extra; ++i)
        {
            buffer.append(' ');
        }

        return buffer.toString();
    }
    

    /**
     * Convert byte to hex string
     * 
     * @return String - A hex string
     */
    protected static String toHex(byte byteVal)
    {
        int temp = byteVal & 0xFF;
        StringBuffer buffer = new StringBuffer();

        buffer.append(messageTable[10]);
        buffer.append(messageTable[12].charAt(temp / 16));
        buffer.append(messageTable[2].charAt(temp % 16));
        return buffer.toString();
    }


    /**
     * Print header record
     */
    protected static void printTitle(String message)
    {
        int width = 51;

        System.out.print("");
        System.out.print(padCenter(message, width));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print int hex line
     */
    protected static void printIntHexLine(int offset, String message, int intVal)
    {
        int width = 8;
        StringBuffer buffer = new StringBuffer();
        int[] b = new int[4];

        b[0] = (intVal >> 24) & 0xFF;
        b[1] = (intVal >> 16) & 0xFF;
        b[2] = (intVal >> 8) & 0xFF;
        b[3] = intVal & 0xFF;

        buffer.append(messageTable[9]);

        for (int i = 0; i < 4; ++i)
        {
            buffer.append(messageTable[2].charAt(b[i] / 16));
            buffer.append(messageTable[2].charAt(b[i] % 16));
        }

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(buffer.toString(), width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print byte array array with hex characters
     */
    protected static void printBytesLine(int offset, String message, byte[] bytes)
    {
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(toHex(bytes[0]), width + 2));
        System.out.print("");
        System.out.println();

        for (int i = 1; i < bytes.length; ++i)
        {
            System.out.print("");
            System.out.print(padLeft("" + (offset + i), 5));
            System.out.print(messageTable[3]);
            System.out.print(padCenter(messageTable[11], 30));
            System.out.print(messageTable[3]);
            System.out.print(padCenter(toHex(bytes[i]), width + 2));
            System.out.print("");
            System.out.println();
        }
    }


    /**
     * Print byte array with hex characters
     */
    protected static void printBytesSummary(int offset, String message, byte[] bytes)
    {
        if (bytes == null)
        {
            return;
        }
        
        if (bytes.length == 0)
        {
            return;
        }
        
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(toHex(bytes[0]), width + 2));
        System.out.print("");
        System.out.println();
        
        if (bytes.length > 1)
        {
            System.out.print("");
            System.out.print(padLeft("" + (offset + bytes.length - 1), 5));
            System.out.print(messageTable[3]);
            System.out.print(padCenter(messageTable[13], 30));
            System.out.print(messageTable[3]);
            System.out.print(padCenter(toHex(bytes[bytes.length - 1]), width + 2));
                System.out.print("");
            System.out.println();
        }
    }

            
    /**
     * Print byte representing bit flags
     */
    protected static void printBitsLine(int offset, String message, byte byteVal)
    {
        int width = 8;
        int value = 0;

        if ((byteVal & 0x80) > 0) value = value + 10000000;
        if ((byteVal & 0x40) > 0) value = value + 1000000;
        if ((byteVal & 0x20) > 0) value = value + 100000;
        if ((byteVal & 0x10) > 0) value = value + 10000;
        if ((byteVal & 0x08) > 0) value = value + 1000;
        if ((byteVal & 0x04) > 0) value = value + 100;
        if ((byteVal & 0x02) > 0) value = value + 10;
        if ((byteVal & 0x01) > 0) value++;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter("" + value, width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print byte with column headers
     */
    protected static void printByteLine(int offset, String message, byte byteVal)
    {
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[4]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(toHex(byteVal), width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print column headers and short values
     */
    protected static void printShortLine(int offset, String message, short shortVal)
    {
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter("" + shortVal, width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print column headers and int values
     */
    protected static void printIntLine(int offset, String message, int intVal)
    {
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter("" + intVal, width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Print column headers and long values
     */
    protected static void printLongLine(int offset, String message, long longVal)
    {
        int width = 8;

        System.out.print("");
        System.out.print(padLeft("" + offset, 5));
        System.out.print(messageTable[3]);
        System.out.print(padCenter(message, 30));
        System.out.print(messageTable[3]);
        System.out.print(padCenter("" + longVal, width + 2));
        System.out.print("");
        System.out.println();
    }


    /**
     * Generated a hex dump of the record
     */
    public String toHexDump()
        throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        byte[] record = toBytes();

        for (int i = 0; i < record.length; ++i)
        {
            buffer.append("");
            buffer.append(padLeft("" + i, 4));
            buffer.append(messageTable[6]);
            buffer.append(toHex(record[i]));
            buffer.append("");
            buffer.append("\n");
        }

        return buffer.toString();
    }
    

   /**
     * Return the record as a byte array
     *
     * @return byte[] - The serialized record
     */
    public abstract byte[] toBytes()
        throws Exception;


    /**
     * Return the header length in bytes
     *
     * @return int - The header length
     */
    public abstract int getHeaderLength();


    /**
     * Return the record length in bytes
     *
     * @return int - The record length
     */
    public abstract int getRecordLength();


    /**
     * Dump header record 
     */
    public abstract void dump();


    /**
     * Trace the byte layout of an integer.
     */
    public static void traceIntBytes(String name, int value)
    {
        HexDumpEncoder dumper= new HexDumpEncoder();
        
        try
        {
        byte[] tmp = SpikeLogic.IntToByteArray(value, 4);            
        debugLog.trace(messageTable[5], messageTable[8], messageTable[0] + name, dumper.encodeBuffer(tmp));
        
        }
        catch (Exception exception)
        {
            debugLog.trace(messageTable[7], messageTable[14], messageTable[1] + name, exception); 
        }           
    } 
}
