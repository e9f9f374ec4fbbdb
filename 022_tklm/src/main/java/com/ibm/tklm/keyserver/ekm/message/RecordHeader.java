package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This object represents an mailbox hdeader.  The following information is common to
 * all objects of this type.
 * <ul>
 * <li>HEADER_SIZE - Size of the header in bytes
 * <li>MAGIC_BYTE - Magic number of the header
 * <li>DEFAULT_FLAGS - Default flags field
 * <li>DEFAULT_BUFFER_SIZE - Default mailbox buffer size
 * </ul>
 * <p>
 * Instance variables -
 * <ul>
 * <li>bufferSize - The mailbox buffer size
 * <li>hasPayload - Whether the payload is written after the header
 * <li>resources - The resource text.
 * </ul>
 * <p>
 * Methods -
 * <ul>
 * <li>RecordHeader() - These constructors create a records header.
 * <li>RecordHeader(byte[]) - These constructors decode a mailbox header that
 * has been read from a data stream.
 * <li>setBufferSize() - Set the mailbox buffer size field
 * <li>getBufferSize() - Get the mailbox buffer size field
 * <li>toBytes() - Return the record as a byte array.
 * <li>getHeaderLength() - Return the header length in bytes.
 * <li>getRecordLength() - Return the record length in bytes.
 * <li>printHeading() - Print header record 
 * <li>dump() - Debugging tool to display fields
 * </ul>
 */
public class RecordHeader extends BaseRecord
{
    /**
     * Size of the header in bytes
     */
    private static final int HEADER_SIZE = 16;
    
    
    /**
     * This is the mailbox magic field, that signifies a valid mailbox header.
     */
    private static final byte MAGIC_BYTE = (byte)0xA2;
    
    
    /**
     * Flags field
     */
    private static final byte DEFAULT_FLAGS = 0x00;
    
    
	/**
	 * Buffer size
	 */
	public static final int DEFAULT_BUFFER_SIZE = 16384;
    
    
	/**
	 * The payload field always an array of 4 bytes
	 */
	protected static final byte[] payload = new byte[4];

    
    /**
     * The mailbox buffer size
     */
    protected int bufferSize;

    
    /**
     * Whether the payload is written after the header
     */
    protected boolean hasPayload;

    
    /**
     * Object that has resource text, mapping resource numbers, to
     * text in a language specific manner.
     */
    protected PropertyResource resources;
    

    // Table of message text
    private static final String[] messageTable2;
    
    
    static
	{
        // There are 20 text literals, decoded from two packed sources
	    String[] table = new String[20];
        int dest = 0;
        String source = "";
        int sourceLength = source.length();
        char step = '\r';
        int position = -1;
        int seed = 28;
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
                        mask = 27;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 4;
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
            step = '\b';
            position = -1;
            seed = 102;
            lastSource = true;
        }

        messageTable2 = table;
    }   


    /**
     * Default constructor
     */
    public RecordHeader()
    {
        super();
        hasPayload = true;
        resources = new PropertyResource(messageTable2[4]);
        this.magic = MAGIC_BYTE;
        this.subVersion = (byte)0x00;
        this.bufferSize = DEFAULT_BUFFER_SIZE;        
    }


    /**
     *  This is the constructor for creating records used by the records buffer.
     *  It selects whether the payload is written after the header.
     */
    public RecordHeader(boolean bHasPayload)
    {
        super();
        hasPayload = true;
        resources = new PropertyResource(messageTable2[4]);
        this.magic = MAGIC_BYTE;
        this.subVersion = (byte)0x00;
        this.bufferSize = DEFAULT_BUFFER_SIZE;
        hasPayload = bHasPayload;
    }
    
    
    /**
     * This is the constructor for creating records from data read from
     * a stream.
     */
    public RecordHeader (byte[] buffer)
		throws Exception
    {
		this (buffer, 0);
    }
    
    
    /**
     * This is the a constructor for creating records from data read from
     * a stream.
     */
    public RecordHeader(byte[] buffer, long index)
		throws Exception
    {
        super();
        hasPayload = true;
        resources = new PropertyResource(messageTable2[13]);
		
		if ((buffer.length - index) < HEADER_SIZE) 
        {
		    throw new ProtocolException(resources.getFormattedString(messageTable2[11], 
		        new Object[] { new Long((long)(buffer.length - index))}), messageTable2[9], messageTable2[9], (byte)0x78);
        }
	     
		ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
		DataInputStream inputStream = new DataInputStream(byteStream); 
		
		try { if (inputStream.skip(index) != index) 
		    throw new ProtocolException(messageTable2[12], messageTable2[9], messageTable2[9], (byte)0x50); } 
		catch (Exception exception) { throw unwrap(exception); }
	
		try { this.magic = inputStream.readByte(); 
		    if (this.magic != MAGIC_BYTE)
            {
                throw new ProtocolException(resources.getFormattedString(messageTable2[7], 
                    new Object[] { messageTable2[9], messageTable2[2] }), messageTable2[9], messageTable2[9], (byte)0x7F); } } 
		catch (Exception exception) { throw unwrap(exception); }
		
        this.flags = inputStream.readByte();
        this.length = inputStream.readShort(); 
        this.subVersion = inputStream.readByte(); 
        byte filler1 = inputStream.readByte(); 
        
		try { if (filler1 != 0) 
		    throw new ProtocolException(resources.getFormattedString(messageTable2[15], 
		        new Object[] { messageTable2[9], messageTable2[10] + filler1 }), 
		        messageTable2[9], messageTable2[9], (byte)0x7F); } 
		catch (Exception exception) { throw unwrap(exception); }

        this.bufferSize = inputStream.readInt(); 
        byte filler2 = inputStream.readByte(); 
        
		try { if (filler2 != 0) 
		    throw new ProtocolException(resources.getFormattedString(messageTable2[15], 
		        new Object[] { messageTable2[9], messageTable2[14] + filler2 }), 
		        messageTable2[9], messageTable2[9], (byte)0x7F); } 
		catch (Exception exception) { throw unwrap(exception); }

		try { byte filled1 = inputStream.readByte(); 
		    if (filled1 != 0) 
		    throw new ProtocolException(resources.getFormattedString(messageTable2[15], 
		        new Object[] { messageTable2[9], messageTable2[0] }), 
		        (byte)0x7F); } 
		catch (Exception exception) { throw unwrap(exception); }
	}	
	
		
 	/**
     * Set the mailbox buffer size field
	 */
	public void setBufferSize(int value)
	{
		this.bufferSize = value;
	}

	
    /**
     * Get the mailbox buffer size field
     */
    public int getBufferSize()
    {
        return this.bufferSize;
    }
	
	
    /**
	 * Return the record as a byte array
	 *
	 * @return byte[] - The serialized header
	 */
    @Override
    public byte[] toBytes()
       throws Exception

    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(byteStream); 
	
        try 
        { 
            outputStream.writeByte(this.magic);
            outputStream.writeByte(this.flags);
            outputStream.writeShort(this.length);
            outputStream.writeByte(this.subVersion);
            outputStream.writeByte((byte)0x00);
            outputStream.writeInt(this.bufferSize);
            outputStream.writeByte((byte)0x00);
            outputStream.writeByte((byte)0x00);
            
 			if (hasPayload)
            {
                outputStream.write(payload, 0, payload.length);
			} 
		}   
        catch (Exception exception) 
        { 
            throw unwrap(exception); 
        }
	
		return byteStream.toByteArray();
    }
    

    /**
     * Return the header length in bytes
     *
     * @return int - The header length
     */
    @Override
    public int getHeaderLength()
    {
        return HEADER_SIZE;
    }


    /**
	 * Return the record length in bytes
	 *
	 * @return int - The record length
     */
   @Override
   public int getRecordLength()
    {
        return HEADER_SIZE;
    }


    /**
     * Print header record 
     */
    public void printHeading()
    {
        printTitle(messageTable2[5]);
    }


    /**
     * Dump header record
     */
    @Override
    public void dump()
    {
        printHeading();
        printByteLine( 0, messageTable2[19], this.magic);
        printByteLine( 1, messageTable2[8], this.flags);
        printShortLine(2, messageTable2[1], this.length);
        printByteLine( 4, messageTable2[17], this.subVersion);
        printByteLine( 5, messageTable2[3], (byte)0x00);
        printIntLine( 6, messageTable2[16], this.bufferSize);
        printByteLine(10, messageTable2[18], (byte)0x00);
        printByteLine(11, messageTable2[6], (byte)0x00);
    }

    
	private static Exception unwrap(Exception exception) 
	{
		return exception;
	}
}
