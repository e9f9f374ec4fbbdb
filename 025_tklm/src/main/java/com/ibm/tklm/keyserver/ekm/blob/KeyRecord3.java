package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Abstract superclass of all blob record types
 *
 */
public abstract class KeyRecord3 implements Comparable{ 

	static
	{
		// decode the packed string table: each segment is prefixed by its length and XOR-masked
		String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\r';
		int position = -1;
		int key = 81;
		boolean secondPart = false;
		while (true)
		{
			position++;
			String segment = packed.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 13;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0019';
			position = -1;
			key = 57;
		}
		strings = decoded;
		className = KeyRecord3.class.getName();
		debug = KMSDebug.getInstance();
		codeTable = new int[][] {};
	}
	
	/**
	 * For NLS
	 */
	protected PropertyResource resource;

	/**
	 * BLOB type value: common to all blob record types
	 */
	protected byte type;

	/**
	 * BLOB primary code value: common to all blob record types
	 */
	protected int primaryCode;

	/**
	 * BLOB secondary code value: common to all blob record types
	 */
	protected int secondaryCode;

	/**
	 * BLOB type codes: common to all blob record types
	 */
	protected final static byte TYPE_MINUS_SEVEN = (byte) -7;

	protected final static byte TYPE_MINUS_SIX = (byte) -6;

	protected final static byte TYPE_ONE = (byte) 1;

	protected final static byte TYPE_TWO = (byte) 2;

	protected final static byte TYPE_THREE = (byte) 3;

	protected final static byte TYPE_FOUR = (byte) 4;

	/**
	 * BLOB primary/secondary codes: common to blob algorithm attribute, config parameter sets and access
	 * records
	 */
	public final static int CODE_ONE = -2147418100;

	public final static short SIZE_32 = 32;

	public final static int CODE_TWO = -2147418092;

	public final static short SIZE_16 = 16;

	public final static short SIZE_4 = 4;

	public final static int CODE_THREE = -2147352571;

	public final static int CODE_FOUR = -2147352569;

	public final static int CODE_FIVE = -2147287026;

	public final static int CODE_SIX = -268238847;

	public final static int CODE_SEVEN = -2147221490;

	public final static int CODE_EIGHT = -2147221483;

	public final static int CODE_NINE = 16318465;

	public final static int CODE_TEN = 16318475;

	/** fully qualified class name **/
	private static final String className;

	/** used to perform debug traces **/
	protected static final KMSDebug debug;

	/**
	 * BLOB type and dependent primary and secondary codes table: common to all blob record types
	 */
	final static protected int[][] codeTable;

	/**********************
	 * BLOB RECORD CONSTANTS
	 **********************/

	/**
	 * BLOB record size: common to all blob record types
	 */
	protected final static short HEADER_LENGTH = 12;

	/**
	 * BLOB pad byte: common to all blob record types
	 */
	protected final static byte PAD_BYTE = (byte) 0;

	/**
	 * Offset of the primary code within a blob record
	 */
	private static final int PRIMARY_CODE_OFFSET = 4;

	/**
	 * Decoded string table
	 */
	private static final String[] strings;

	/**
	 * Default constructor
	 */
	public KeyRecord3()
	{
		resource = new PropertyResource(strings[12]);
		type = (byte) 0;
		primaryCode = 0;
		secondaryCode = 0;
	}

	/**
	 * Constructor with byte array input argument
	 * 
	 * @param argBytes
	 *            - byte array containing blob record to construct
	 * @throws RecordException
	 *             - in case of parsing or data error
	 * @throws Exception
	 *             - in case of unexpected error
	 */
	public KeyRecord3(byte[] argBytes) throws Exception
	{
		resource = new PropertyResource(strings[7]);
		String METHOD_NAME = strings[21];
		try
		{
			debug.entry(strings[33], className, strings[24]);
			if (debug.isOn(strings[33]))
				debug.trace(strings[33], className, strings[24], argBytes);
		}catch(Exception exception){
			throw toException(exception);
		}
		ByteArrayInputStream argByteArrayIn = new ByteArrayInputStream(argBytes);
		DataInputStream argDataIn = new DataInputStream(argByteArrayIn);

		// read and check BLOB type
		try
		{
			type = argDataIn.readByte();
			if (PAD_BYTE != argDataIn.readByte()){
				throw new RecordException(strings[8], className, METHOD_NAME, (byte) 127);
			}
			}catch(Exception exception){
				throw toException(exception);
			}

			// read and check blob size
			try
			{
				if (HEADER_LENGTH != argDataIn.readShort())
					throw new RecordException(strings[9], className, METHOD_NAME, (byte) 127);
			}catch(Exception exception){
				throw toException(exception);
			}

			// check enough bytes left for remaining fields
			try
			{
				if (argDataIn.available() != 8)
					throw new RecordException(strings[32], className, METHOD_NAME, (byte) 127);
			}catch(Exception exception){
				throw toException(exception);
			}

			// read and process primary code and secondary code
			try
			{
				primaryCode = argDataIn.readInt();
				secondaryCode = argDataIn.readInt();

				if (!this.isValid()){
					debug.trace(strings[33], className, strings[24], strings[13]);
					throw new RecordException(strings[29], className, METHOD_NAME, (byte) 126);
				}
				}catch(Exception exception){
					throw toException(exception);
				}
				debug.exit(strings[33], className, strings[24]);
					
		}

	private boolean isValid()
	{
		debug.entry(strings[35], className, strings[36]);
		try
		{
			switch (type)
			{
			case TYPE_ONE:
			{
				switch (primaryCode)
				{
				case CODE_ONE:
				case SIZE_32:
				case CODE_TWO:
				case SIZE_16:
				case SIZE_4:
					return true;
				default:
					break;
				}
			}
				break;
			case TYPE_TWO:
			{
				switch (primaryCode)
				{
				case CODE_THREE:
				case CODE_FOUR:
					return true;
				default:
					break;
				}
			}
				break;
			case TYPE_THREE:
			{
				switch (primaryCode)
				{
				case CODE_FIVE:
				case CODE_SIX:
					return true;
				default:
					break;
				}
			}
				break;
			case TYPE_FOUR:
			{
				switch (primaryCode)
				{
				case CODE_SEVEN:
				case CODE_EIGHT:
					return true;
				default:
					break;
				}
			}
				break;
			case TYPE_MINUS_SEVEN:
			case TYPE_MINUS_SIX:
			{
				switch (primaryCode)
				{
				case CODE_NINE:
				case CODE_TEN:
					return true;
				default:
					break;
				}
			}
				break;
			default:
				break;
			}
		}
		catch (ClassCastException exception)
		{
			throw toException(exception);
		}
		debug.exit(strings[33], className, strings[28]);
		return false;
	}

	/**
	 * Get for primary code
	 */
	public int getPrimaryCode()
	{
		return primaryCode;
	}

	/**
	 * Protected set for primary code
	 */
	protected void setPrimaryCode(int argCode)
	{
		primaryCode = argCode;
	}

	/**
	 * Get for secondary code
	 */
	public int getSecondaryCode()
	{
		return secondaryCode;
	}

	/**
	 * Protected set for secondary code
	 */
	protected void setSecondaryCode(int argCode)
	{
		secondaryCode = argCode;
	}

	/**
	 * Get for type
	 */
	public byte getType()
	{
		return type;
	}

	/**
	 * This method is used to compare this record with another, by unsigned type, primary code and
	 * secondary code.
	 */
	@Override
	public int compareTo(Object argObject)
	{
		int result;
		KeyRecord3 argKeyRecord;
		{
			try
			{
				argKeyRecord = (KeyRecord3) argObject;
			}catch(ClassCastException exception){
				throw exception;
			}

			// convert type to 'unsigned'
			Integer thisType = new Integer(type & 0xff);
			Integer argType = new Integer(argKeyRecord.getType() & 0xff);
			// compare type
			try
			{
				if (thisType > argType)
					return 1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}
			try
			{
				if (thisType < argType)
					return -1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}

			// type same; compare primary code

			// convert primary code to 'unsigned'
			Long thisPrimarycode = new Long(primaryCode & 0x00000000ffffffffL);
			Long argPrimarycode = new Long(argKeyRecord.getPrimaryCode() & 0x00000000ffffffffL);
			try
			{
				if (thisPrimarycode > argPrimarycode)
					return 1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}
			try
			{
				if (thisPrimarycode < argPrimarycode)
					return -1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}

			Long thisSecondarycode = new Long(secondaryCode & 0x00000000ffffffffL);
			Long argSecondarycode = new Long(argKeyRecord.getSecondaryCode() & 0x00000000ffffffffL);
			try
			{
				// primary code same; compare secondary code
				if (thisSecondarycode > argSecondarycode)
					return 1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}
			try
			{
				if (thisSecondarycode < argSecondarycode)
					return -1;
			}catch(ClassCastException exception){
				throw toException(exception);
			}

			result = 0;
		}
		return result;
	}

	// check order of items in blob record
	public int checkOrder(Object argObject)
	{
		KeyRecord3 argKeyRecord = (KeyRecord3) argObject;

		// convert type to 'unsigned'
		Integer thisType = new Integer(type & 0xff);
		Integer argType = new Integer(argKeyRecord.getType() & 0xff);

		// types out of order
		try
		{
			switch (thisType.intValue())
			{
			case TYPE_MINUS_SEVEN:
				if (argType.byteValue() != TYPE_MINUS_SIX)
					return 125;
				break;

			case TYPE_ONE:
				if (argType != TYPE_TWO)
					return 125;
				break;

			case TYPE_TWO:
				if (argType != TYPE_THREE)
					return 125;
				break;

			case TYPE_THREE:
				if (argType != TYPE_FOUR)
					return 125;
				break;

			case TYPE_FOUR:
				if (argType.byteValue() != TYPE_MINUS_SEVEN)
					return 125;
				break;

				default:
					break;
					
			}
		}catch(ClassCastException exception){
			throw toException(exception);
		}

		return compareTo(argObject);
	}

	/*****************************************
	 * STATIC METHODS
	 *****************************************/

	/**
	 * Serialize method to store a collection of vectors of BLOB records in binary format
	 * 
	 * @param argVectors
	 *            - vectors of records to store
	 * @throws Exception
	 */
	static protected byte[] serializeVectors(Vector[] argVectors) throws Exception
	{

		// set up output streams to hold the serialized records
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		int numberOfRecords = 0;

		// loop over vectors
		for (int i = 0; i < argVectors.length; i++)
		{
			try
			{
				if (argVectors[i] != null){
					// sort vector
					Object[] keyArray = argVectors[i].toArray();
					sort(keyArray);
					// get bytes for individual blob record and add all to output stream in correct
					// order
					for (int j = 0; j < keyArray.length; j++)
					{
						byte[] serializedBytes = ((KeyRecord3) keyArray[j]).encode();
						dout.write(serializedBytes);
						numberOfRecords++;
					}
				}
				}catch(Exception exception){
					throw toException(exception);
				}
		}
		// create and return bytes for blob

		return bout.toByteArray();
	}

	public static void sort(Object[] argArray)
	{
		try
		{
			if (argArray != null && argArray.length > 1){
				Arrays.sort(argArray);
			}
		}catch(ClassCastException exception){
			throw toException(exception);
		}
	}


	public static boolean isAllDistinct(Object[] argArray)
	{
		boolean bboolean;
		{
			if (argArray != null && argArray.length > 1){
				for (int i = 0; i < argArray.length - 1; i++)
					if (!argArray[i].equals(argArray[i + 1])){
						return false;
					}
			}
			bboolean = true;
		}
		return bboolean;
	}

	/**
	 * Main parsing method to parse blob into constituent records
	 * 
	 * @param argBlob
	 *            - BLOB record bytes
	 * @param argOffset
	 *            - offset within BLOB where data records begin
	 * @param argRecordCount
	 *            - number of data records in BLOB
	 * @return record vectors by type: config, cert, algattr, access, mac, link
	 * @throws RecordException
	 *             - in case of parsing or data error
	 * @throws Exception
	 *             - in case of unexpected error
	 */
	public static Vector[] parseOrderedRecords(byte[] argBlob, long argOffset, int argRecordCount,
			boolean algStartsBeforeMac) throws Exception
	{
		String METHOD_NAME = strings[20];
		Vector configVector = null;
		Vector certVector = null;
		Vector algattrVector = null;
		Vector accessVector = null;
		Vector macVector = null;
		Vector linkVector = null;
		KeyRecord3 keyRecord = null;
		KeyRecord3 previousKeyRecord = null;
		byte[] header = new byte[HEADER_LENGTH];
		ByteArrayInputStream readStream = new ByteArrayInputStream(argBlob);
		DataInputStream in = new DataInputStream(readStream);
		try
{
	if (in.skip(argOffset) != argOffset){
		throw new RecordException(strings[19], className, METHOD_NAME, (byte) 80);
		}}catch(Exception exception){
		throw toException(exception);
		}
		for (int i = 0; i < argRecordCount; i++)
		{
		try
		{
			int readSize = in.read(header, 0, header.length);
			if (readSize < header.length){
				throw new RecordException(strings[4], className, METHOD_NAME, (byte) 80);
			}
		}catch(Exception exception){
			throw toException(exception);
		}
			switch (header[0])
			{
			case TYPE_ONE:
				if (configVector == null){
					configVector = new Vector();
				}
				keyRecord = new ConfigEntry(header);
				configVector.add(keyRecord);
				break;
			case TYPE_TWO:
				if (certVector == null){
					certVector = new Vector();
				}
				keyRecord = new CertificateRecord(header);
				certVector.add(keyRecord);
				break;
			case TYPE_THREE:
				if (algattrVector == null){
					algattrVector = new Vector();
				}
				keyRecord = new AlgorithmAttribute(header);
				algattrVector.add(keyRecord);
				break;
			case TYPE_FOUR:
				if (accessVector == null){
					accessVector = new Vector();
				}
				keyRecord = new AccessRecord(header);
				accessVector.add(keyRecord);
				break;
			case TYPE_MINUS_SEVEN:
				if (macVector == null){
					macVector = new Vector();
				}
				keyRecord = new MacParams(header);
				macVector.add(keyRecord);
				break;
			case TYPE_MINUS_SIX:
				if (linkVector == null){
					linkVector = new Vector();
				}
				keyRecord = new LinkRecord(header);
				linkVector.add(keyRecord);
				break;
			default:
				throw new RecordException(strings[37] + header[0] + "", className, METHOD_NAME,
						(byte) 126);
			}
			try
			{
				// make sure records in correct order
				if (previousKeyRecord != null && previousKeyRecord.checkOrder(keyRecord) > 0){
					throw new RecordException(strings[15], className, METHOD_NAME, (byte) 125);
				}
		}catch(Exception exception){
			throw toException(exception);
		}previousKeyRecord = keyRecord;
	}
	return new Vector[]
	{ configVector, certVector, algattrVector, accessVector, macVector, linkVector };
	}
	
	public static Vector[] parseRecords(byte[] argBytes, long argOffset, int argRecordCount) throws Exception
	{
		String METHOD_NAME = strings[30];

		Vector configVector = null, algthVector= null;
		KeyRecord3 keyRecord = null;
		KeyRecord3 previousKeyRecord = null;
		byte[] header = new byte[HEADER_LENGTH];
		ByteArrayInputStream readStream = new ByteArrayInputStream(argBytes);
		DataInputStream in = new DataInputStream(readStream);
		
		try{
		if(in.skip(argOffset)!=argOffset){
			throw new RecordException(strings[11], className, METHOD_NAME, (byte)80);
		}
	}catch(Exception exception)
	{throw toException(exception);}
	
		for(int i=0;i<argRecordCount;i++){
			try{
				int readSize=in.read(header, 0, header.length);
				if(readSize<header.length){
					throw new RecordException(strings[16], className, METHOD_NAME, (byte)80);
				}
			}catch(Exception exception){
				throw toException(exception);
			}
			
			switch(header[0]){
			case TYPE_ONE:
				if(configVector==null){
					configVector = new Vector();
				}
				keyRecord = new ConfigEntry(header);
				configVector.add(keyRecord);
				break;
			case TYPE_THREE:
				if(algthVector==null){
					algthVector = new Vector();
				}
				keyRecord = new AlgorithmAttribute(header);
				algthVector.add(keyRecord);
				break;
			default:
				throw new RecordException(strings[5] + header[0] + "", className, METHOD_NAME, (byte)126);
			}

			try{
				// a config entry must be followed by an algorithm attribute, in order
				if(previousKeyRecord!=null){
					if(previousKeyRecord.getType()!=TYPE_ONE || keyRecord.getType()!=TYPE_THREE
							|| previousKeyRecord.compareTo(keyRecord)>0){
						throw new RecordException(strings[1], className, METHOD_NAME, (byte)125);
					}
				}
			}catch(Exception exception){
				throw toException(exception);
			}
			previousKeyRecord = keyRecord;
		}
		return new Vector[]
		{ configVector, algthVector };
	}

	public static String describeCode(int argCode) throws Exception
	{
		String result = null;
		switch (argCode)
		{
		case CODE_ONE:
			result = strings[31];
			break;
		case CODE_FOUR:
			result = strings[17];
			break;
		case CODE_FIVE:
			result = strings[10];
			break;
		case CODE_SIX:
			result = "";
			break;
		case CODE_TEN:
			System.out.println(strings[34]);
			result = strings[0];
			break;
		default:
			StringBuilder builder = new StringBuilder();
			throw new RecordException(builder.append(strings[27]).append(argCode).append("").toString(),
					className, strings[22], (byte) 84);
		}

		return result;
	}

	/**
	 * Get record bytes in binary format
	 * 
	 * @return bytes
	 * @throws Exception
	 *             - in case of unexpected error
	 */
	public byte[] encode() throws Exception
	{
		debug.entry(strings[33], className, strings[2]);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);

		// write blob BLOB type bytes
		dout.writeByte(type);
		dout.writeByte(PAD_BYTE);

		// write length of blob record
		dout.writeShort(HEADER_LENGTH);

		// write blob primary and secondary codes
		dout.writeInt(primaryCode);
		dout.writeInt(secondaryCode);
		byte[] result = bout.toByteArray();

		try
		{
			if (debug.isOn(strings[33]))
				debug.trace(strings[33], className, strings[23], result);
		}
		catch (Exception exception)
		{
			throw toException(exception);
		}
		debug.exit(strings[33], className, strings[23]);
		return result;
	}

	// debug printout of the data members
	public void writeHeader()
	{
		ProtocolRecord.printCentered(strings[14]);
	}

	public void writeFields()
	{
		writeHeader();

		ProtocolRecord.printByte(0, strings[18], type);
		ProtocolRecord.printByte(1, strings[25], PAD_BYTE);
		ProtocolRecord.printShort(2, strings[6], HEADER_LENGTH);
		ProtocolRecord.printHexInt(4, strings[26], primaryCode);
		ProtocolRecord.printHexInt(8, strings[3], secondaryCode);
	}

	private static <T extends Exception> T toException(T exception)
	{
		return exception;
	}
}
