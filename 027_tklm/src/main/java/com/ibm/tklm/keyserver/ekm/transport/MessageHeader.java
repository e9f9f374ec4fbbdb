package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.exception.KLMException;

/**
 * MessageHeader defines the header of a KLM Transport message. A KLM Transport message is comprised
 * of a 5 byte MessageHeader followed by an arbitrary length of bytes long Message Body.
 * <p>
 * A message header is comprised of 1 byte of message version followed by 2 bytes of message type
 * followed by 2 bytes of message subtype.
 */
public class MessageHeader
{
	private static final String[] strings = decryptStrings(new String[] 
	    { "", "", "", "", "", "", "" });
	/**
	 * Length of an encoded header in bytes.
	 */
	public static final int HEADER_SIZE = 5;
	/**
	 * All Tape Drive related messages.
	 */
	public static final short TAPE_DRIVE_MAJOR_TYPE = 0x01;

	/**
	 * Tape drive minor type.
	 */
	public static final short TAPE_DRIVE_MINOR_TYPE_SPIKE = 0x01;

	/**
	 * All administative messages including configuration.
	 */
	public static final short ADMIN_MAJOR_TYPE = 0x10;

	/**
	 * All console related messages.
	 */
	public static final short CLI_MAJOR_TYPE = 0x11;
	
	/**
	 * CLI Request Subtype.
	 */
	public static final short CLI_MINOR_TYPE = 0x01;
	
	/**
	 * Merge reconfiguration message.
	 */
	public static final short ADMIN_MINOR_TYPE_CONFIG_MERGE = 0x01;
	/**
	 * Standard reconfiguration message.
	 */
	public static final short ADMIN_MINOR_TYPE_CONFIG_REWRITE = 0x02;
	/**
	 * Merge drive table message.
	 */
	public static final short ADMIN_MINOR_TYPE_DRIVETABLE_MERGE = 0x03;
	/**
	 * Standard drive table rewrite messages.
	 */
	public static final short ADMIN_MINOR_TYPE_DRIVETABLE_REWRITE = 0x04;
	/**
	 * Requests the client ekm id.
	 */
	public static final short ADMIN_MINOR_TYPE_EKMID_REQUEST = 0x05;
	/**
	 * Response to the client ekm id containing the KLM Ekm Id.
	 */
	public static final short ADMIN_MINOR_TYPE_EKMID_RESPONSE = 0x06;
	/**
	 * MessageHeader version.
	 */
	public static final byte FIRST_VERSION = 0x01;

	private byte version;
	private short majorType;
	private short minorType;
	
	/**
	 * Constructs message header
	 * 
	 * @param version
	 * @param majorType
	 * @param minorType
	 */
	public MessageHeader(byte version, short majorType, short minorType)
	{
		this.version = version;
		this.majorType = majorType;
		this.minorType = minorType;
	}

	/**
	 * Constructs message header from an array of bytes assuming that the first byte of the
	 * byte[] is the header's version. 
	 * 
	 * @param header
	 * @throws KLMException
	 */
	public MessageHeader(byte[] header) throws KLMException
	{
		if(header.length < 5)
		{
			throw new KLMException(strings[0]);
		}
		
		this.version = header[0];
		if(this.version != MessageHeader.FIRST_VERSION)
		{
			throw new  KLMException(strings[1]);
		}
		this.majorType = (short)((header[1] << 8) & 0xFF | header[2] & 0xFF);
		if(majorType == MessageHeader.TAPE_DRIVE_MAJOR_TYPE 
				|| majorType == MessageHeader.ADMIN_MAJOR_TYPE
			    || majorType == MessageHeader.CLI_MAJOR_TYPE)
		{
			this.minorType = (short)((header[3] << 8) & 0xFF | header[4] & 0xFF);
		}
		else
		{
			throw new KLMException(strings[1]);
		}
	}

	/**
	 * Returns the message Version.
	 * 
	 * @return
	 */
	public byte getVersion()
	{
		return version;
	}

	/**
	 * Returns the message major type.
	 * 
	 * @return
	 */
	public short getMajorType()
	{
		return majorType;
	}

	/**
	 * Returns the message minor type.
	 * 
	 * @return
	 */
	public short getMinorType()
	{
		return minorType;
	}

	/**
	 * Returns a header byte[]
	 * 
	 * @return
	 */
	public byte[] getHeader()
	{
		byte[] header = new byte[5];
		
		header[0] = version;
		header[1] = (byte)(getMajorType() >>> 8 & 0xFF);
		header[2] = (byte)(getMajorType()  & 0xFF);
		header[3] = (byte)(getMinorType() >>> 8 & 0xFF);
		header[4] = (byte)(getMinorType()  & 0xFF);
		
		return header;
	}
	
	public static String typeToString(short type)
	{
		switch(type)
		{
			case (short)1:
				return strings[5];
			case (short)2:
				return strings[4];
			case (short)3:
				return strings[3];
			case (short)4:
				return strings[2];
			default:
				return strings[6];
		}
	}

	// Each character is XORed with a key that repeats every five characters.
	private static String[] decryptStrings(String[] strings)
	{
	    for(int i=0; i < strings.length; i++)
	    {
	        char[] chars = strings[i].toCharArray();
	        for(int j=0; j < chars.length; j++)
	        {
	            int key;
	            switch(j % 5)
	            {
	                case 0:
	                    key = 37;
	                    break;
	                case 1:
	                    key = 41;
	                    break;
	                case 2:
	                    key = 21;
	                    break;
	                case 3:
	                    key = 113;
	                    break;
	                default:
	                    key = 43;
	                    break;
	            }
	            chars[j] ^= key;
	        }
	        strings[i] = new String(chars).intern();
	    }
	    return strings;
	}
}
