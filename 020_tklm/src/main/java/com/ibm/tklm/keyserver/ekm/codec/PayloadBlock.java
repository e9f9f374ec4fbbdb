/*
 * Holds a record made of a 4-byte header region, left to the superclass, followed by an optional
 * raw payload, where length counts header plus payload. Parsing runs the superclass constructor
 * and then readPayload, which requires zero flags and reads length - 4 bytes after the header;
 * encode reverses this by appending the payload to the superclass's encoding. setPayload keeps
 * length in step with the payload, and writeFields prints the header fields, a block title and the
 * payload's first and last bytes. Message texts and trace labels come from a string table unmasked
 * at class load.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PayloadBlock extends BaseRecord
{

    ///////////////////////////////////////////////
    //Constant Definition
    ///////////////////////////////////////////////
    protected static final int DEFAULT_OFFSET = 0;

    protected byte [] payload;


    public PayloadBlock() throws Exception
    {
		
        // Builds an empty block with zero flags, no payload and length 4, which is the header size
        // alone.
        this.flags = 0x00;
        this.payload = null;
		
        this.length = (short)(4);
		
    }

    /*
     * create a payload block from byte stream data
     */
    public PayloadBlock(byte data[]) throws Exception
    {
  
        // readPayload relies on flags and length as left by the superclass constructor, so this
        // order cannot be swapped.
        super(data);
        readPayload(data, 4);

    }

    /*
     * create a payload block from byte stream data
     */
    public PayloadBlock(byte data[], long offset) throws Exception
    {
		
        super(data, offset);
        // The payload starts 4 bytes past the record's own offset; for example, offset 20 reads
        // the payload from 24.
        readPayload(data, offset + 4);

    }

    private void readPayload(byte data[], long offset) throws Exception
    {
		
        final String msgID = strings[1];
		
        try
        {
            // Any flags value other than zero is rejected with code 127 before any data is read.
            if(this.flags != 0x00)
            {
                String flagsString = strings[5] + flags;
                throw new EkmException(resources.getFormattedString(strings[2], new Object[] { strings[4], flagsString }), CLASS_NAME, msgID, (byte)127);
            }
        }
        catch (Exception e)
        {
            Exception s = e;
            throw wrapException(s);
        }
		
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dataInput = new DataInputStream(bais);
		
        try
        {
            // skip returns fewer than offset when data is shorter than that, which is reported
            // with code 80.
            if(dataInput.skip(offset) < offset)
            {
                throw new EkmException(resources.getString(strings[3]), CLASS_NAME, msgID, (byte)80);
            }
        }
        catch (Exception e)
        {
            Exception s = e;
            throw wrapException(s);
        }

        // length counts header and payload, so length 10 means 6 payload bytes. Length 4 or less
        // reads nothing and leaves payload as it was, which is null for a newly built object.
        int payloadSize = this.length - 4;
		
        try
        {
            if(payloadSize > 0)
            {
                payload = new byte [payloadSize];
				
                // A short read, when fewer bytes remain than length claims, fails with code 80.
                if(dataInput.read(payload, 0, payloadSize) < payloadSize)
                {
                    throw new EkmException(resources.getString(strings[8]), CLASS_NAME, msgID, (byte)80);
                }
            }
        }
        catch (Exception e)
        {
            Exception s = e;
            throw wrapException(s);
        }

    }

    public void setPayload(byte [] newPayload)
    {
		
        payload = newPayload;
		
        // Keeps length equal to header plus payload and stores the array reference as given. The
        // short cast wraps above 32763 payload bytes; for example, 32764 gives -32768.
        if( payload == null )
            length = (short)4;
        else length = (short) (4 + payload.length );
		
    }
	
    public byte [] getPayload()
    {
		
        // Returns the stored array itself, not a copy.
        return payload;
		
    }
	
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // encode()
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public byte[] encode() throws Exception {

		debug.entry(strings[10], CLASS_NAME, 
				strings[12]);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(baos);

		// Header bytes come first so the output has the layout readPayload parses: header, then
		// payload.
		byte [] data = super.encode();
		
		try
		{
			dataOutput.write(data);
			
			// The payload goes straight to baos. DataOutputStream keeps no buffer of its own, so
			// the header bytes are already in baos and the order is kept.
			if(payload != null)
				baos.write(payload);
		}
		
		catch(Exception e)
		{
			Exception s = e;
			throw wrapException(s);
		}

		byte [] encodedBytes = baos.toByteArray();

		try
		{
			// Encoded bytes are traced only when that debug category is on.
			if (debug.isOn(strings[11]))
            {
				debug.trace(
						strings[11], CLASS_NAME, strings[7], encodedBytes);
            }
		}
		
		catch(Exception e)
		{
			Exception s = e;
			throw wrapException(s);
		}

		debug.exit(strings[11], CLASS_NAME, 
				strings[7]);

		return encodedBytes;

    }

	@Override
	public void writeLog()
	{
        PacketDumper.printTitle(strings[6]);
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // writeFields()
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void writeFields()
    {
		
        super.writeFields();
		
        writeLog();
        // first and last payload byte; a block without payload has none to show
        if (payload != null && payload.length > 0)
        {
            PacketDumper.printByteField( 4, strings[9], payload[0] );
            // The last byte's offset is 4 + length - 1, so a 6-byte payload prints rows at 4 and
            // 9, and a one-byte payload prints the same byte twice at offset 4.
            PacketDumper.printByteField( 3 + payload.length, strings[0], payload[ payload.length - 1 ] );
        }
		
    }

	@Override
	public byte getKind()
	{
		// The kind is the character '+', which is 0x2B.
		return (byte)'+';
	}
	
    ///////////////////////////////////////////////
    // ***Helper Method Definition***
    ///////////////////////////////////////////////
	
    /////////////////////////////////////////////////////////////////////////////
    // wrapException
    /////////////////////////////////////////////////////////////////////////////
    private static Exception wrapException(Exception exc)
    {
      // Returns exc itself, so each caller rethrows the original exception unchanged.
      return exc;
    }
	
    private static final String CLASS_NAME;
    private static final String [] strings;
	
    // The strings are stored masked and are unmasked chunk by chunk.
    static
    {
        // Uses the same unmasking scheme as PacketDumper's table, with different keys, masks and
        // chunk lengths, and fills 13 entries.
        String [] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 3;
        int pos = -1;
        int key = 108;
        boolean lastPart = false;
        while (true)
        {
            pos++;
            char [] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 5;
            pos = -1;
            key = 31;
            lastPart = true;
        }
		
        strings = decoded;
        // CLASS_NAME is the fully qualified name of this class and is passed to each exception and
        // debug call here.
        CLASS_NAME = PayloadBlock.class.getName();
		
    }
	
}
