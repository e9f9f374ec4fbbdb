package com.ibm.tklm.keyserver.ekm.protocol;

import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;

/**
 * <p>
 * Record parsed from a chunk of type 4.
 * </p>
 */
public class ResponseHeader extends KeyRecord
{
    public static final short maxLength = 14;
    public static final short minLength = 21;
    protected static final byte[] defaultData;
    public static final byte typeCode = 2;
    
    /**
     * Creates a ResponseHeader object.
     */
    public ResponseHeader()
    {
        type = 4;
    }
    
    /**
     * Creates a ResponseHeader object from a serialized chunk.
     * 
     * @param bytes Array containing serialized object.
     *
     * @throws Exception Chunk is not of type 4 or its extra field is not zero.
     */
    public ResponseHeader(byte[] bytes) throws Exception
    {
        super(bytes);
        
        debug.trace(strings[0], strings[4], strings[3],
            RequestHandler.toHexString(bytes));
        
        final String source = strings[3];
        
        if (type != 4)
        {
            throw new EkmException(strings[2], strings[3], source, 
                (byte) 127);
        }
        if (extra != 0)
        {
            throw new EkmException(strings[1] + extra + "", strings[3],
                source, (byte) 127);
        }
    }
    
    /**
     * Low 16 bits of the attribute field.
     * 
     * @return Low 16 bits of the attributes
     */
    public short getWordLength()
    {
        return (short) (attributes & 0x0000FFFFL);
    }
    
    static
    {
        String[] v1 = new String[5];
        v1[0] = decodeString(decodeChars(""));
        v1[1] = decodeString(decodeChars(""));
        v1[2] = decodeString(decodeChars(""));
        v1[3] = decodeString(decodeChars(""));
        v1[4] = decodeString(decodeChars(""));
        strings = v1;
        defaultData = RequestHandler.hexToBytes(decodeString(decodeChars("")));
    }
    
    /**
     * First step of removing the string mask: a string shorter than two
     * characters gets its first character unmasked here.
     */
    private static char[] decodeChars(String value)
    {
        char[] data = value.toCharArray();
        
        if (data.length < 2)
        {
            data[0] ^= 0x4a;
        }
        
        return data;
    }
    
    private static String decodeString(char[] data)
    {
        int k = 0;
        do
        {
            int r;
            switch (k % 5)
            {
                case 0:
                    r = 62;
                    break;
                    
                case 1:
                    r = 96;
                    break;
                    
                case 2:
                    r = 77;
                    break;
                    
                case 3:
                    r = 126;
                    break;
                    
                default:
                    r = 74;
                    break;
            }
            
            data[k] = (char)(data[k] ^ r);
            k++;
        }
        while (k < data.length);
        
        return new String(data).intern();
    }
    
    private static final String[] strings;
}
