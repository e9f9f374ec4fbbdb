package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Models the protocol header of a protocol record.
 * <p>
 * The header contains a class attribute for the version of the protocol.  That version is hardcoded to
 * be version 1.
 * <p>
 * Implementation of the protocol record methods comes from ProtocolRecord2.
 */
public class ProtocolHeader extends ProtocolRecord2
{

	// Version is always hardcoded to be version 1.
	private static final byte	VERSION			= (byte)1;

	// Reserved is required always to be zero.
	private static final short	RESERVED 		= (short)0;

	// Size of this protocol header in bytes.
	private static final byte	HEADER_SIZE2 	= (byte)8;

	// Type of the protocol record.
	private short				type;

	// Data whose length shorter data is padded to for type 14 records.
	private byte[]				expectedData;

	// Protocol record data following the header.
	private byte[]				data;

	private static final String	CLASS_NAME		= ProtocolHeader.class.getName();

	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static
	{
		String[] strings = new String[26];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 8;
		int key = 87;
		boolean lastPart = false;
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 60;
						break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
				k++;
			}
			while (k < chars.length);
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			// The second encoded block uses another key.
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '"';
			key = 71;
			position = -1;
		}
		STRINGS = strings;
	}

	/**
	 * Constructs a protocol header using default values.
	 */
	public ProtocolHeader() throws Exception
	{
		version = VERSION;
	}

	/**
	 * Constructs a protocol header using the given byte[].
	 * @param b byte[] to read.
	 * @throws Exception
	 */
	public ProtocolHeader(byte[] b) throws Exception
	{
		super(b);
		parse(b, 4L);
	}

	/**
	 * Constructs a protocol header using the given byte[] and offset.
	 * @param b byte[] to read.
	 * @param offset offset to start reading data.
	 * @throws Exception
	 */
	public ProtocolHeader(byte[] b, long offset) throws Exception
	{
		super(b, offset);
		debug.trace(STRINGS[23], CLASS_NAME, STRINGS[2], String.valueOf(offset));
		parse(b, offset + 4L);
	}

	/**
	 * Parses the given byte[] at the given offset.
	 */
	private void parse(byte[] data, long offset) throws Exception
	{
		String methodName = null;
		methodName = STRINGS[14];
		
		debug.trace(STRINGS[18], CLASS_NAME, STRINGS[10], String.valueOf(offset));

		if (version != VERSION)
		{
			throw new RecordException(
					STRINGS[4],
					CLASS_NAME,
					methodName,
					(byte)127);
		}

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			long l = dis.skip(offset);
			if (l != offset)
			{
				throw new RecordException(
						STRINGS[6],
						CLASS_NAME,
						methodName,
						(byte)80);
			}

			type = dis.readShort();
			debug.trace(STRINGS[23], CLASS_NAME, STRINGS[13], String.valueOf(type));
			DumpPrinter.logInt(STRINGS[16], type);

			if ((type != 0x15))
			{
				throw new RecordException(
						STRINGS[12] + type + "",
						CLASS_NAME,
						methodName,
						(byte)127);
			}

			short reserved = dis.readShort();
			if (reserved != RESERVED)
			{
				throw new RecordException(
						STRINGS[19],
						CLASS_NAME,
						methodName,
						(byte)127);
			}

			int dataLength = length - HEADER_SIZE2;
			if (dataLength < 1)
			{
				throw new RecordException(
						STRINGS[21] + dataLength + "",
						CLASS_NAME,
						methodName,
						(byte)127);
			}

			this.data = new byte[dataLength];
			int bytesRead = dis.read(this.data, 0, dataLength);
			if (bytesRead < dataLength)
			{
				throw new RecordException(
						STRINGS[15],
						CLASS_NAME,
						methodName,
						(byte)80);
			}
		}
		catch(Exception t)
		{
			throw unwrap(t);
		}
	}

	/**
	 * Returns the protocol record type.
	 * @return protocol record type.
	 */
	public short getType()
	{
		return type;
	}

	/**
	 * Set the protocol record type.
	 * @param b protocol record type.
	 */
	public void setType(short b) throws Exception
	{
		String methodName = STRINGS[1];
		try
		{
			type = b;
			System.out.println(STRINGS[9] + ByteUtil.describe(b));
			switch (b)
			{
				case 14:
				{
					this.expectedData = AccessRecord.DEFAULT_DATA;
				}
				// falls through
				case 21:
				{
					if (data != null)
					{
						setData(data);
					}
					break;
				}

				default:
				{
					throw new RecordException(STRINGS[7] + b + "",
							CLASS_NAME,
							methodName,
							(byte)85);
				}
			}
		}
		catch(Exception t)
		{
			throw unwrap(t);
		}
	}

	/**
	 * Returns the data as byte[].
	 * @return data as byte[].
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Sets the data following the protocol header.  For type 14 records, shorter data is left-padded
	 * with zeros to the length of the expected data.
	 * @param data data following the protocol header.
	 */
	public void setData(byte[] data) throws Exception
	{
		try
		{
			if (type == 14)
			{
				if (data.length == expectedData.length)
				{
					this.data = data;
					return;
				}

				if (data.length > expectedData.length)
				{
					throw new RecordException(STRINGS[24], CLASS_NAME, STRINGS[22], (byte)85);
				}

				this.data = new byte[expectedData.length];

				int padLength = expectedData.length - data.length;
				int length = this.data.length - padLength;
				System.arraycopy(data, 0, this.data, padLength, length);
				debug.trace(STRINGS[23], CLASS_NAME, STRINGS[3], String.valueOf(data.length));
			}
			else
			{
				this.data = data;
				debug.trace(STRINGS[23], CLASS_NAME, STRINGS[3], String.valueOf(data.length));
			}
		}
		catch(Exception t)
		{
			throw unwrap(t);
		}
	}

	/**
	 * Encodes this protocol record to a byte[] and returns the encoded data.
	 * @return encoded protocol record.
	 */
	@Override
	public byte[] encode() throws Exception
	{
		String methodName = null;
		final String entryPoint = STRINGS[23];
		methodName = STRINGS[0];

		try
		{
			debug.entry(entryPoint, CLASS_NAME, STRINGS[11]);
			if (data == null)
			{
				throw new RecordException(
						STRINGS[8],
						CLASS_NAME,
						STRINGS[0],
						(byte)127);
			}
		}
		catch(Exception t)
		{
			throw unwrap(t);
		}

		length = (short)(HEADER_SIZE2 + data.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] superdata = super.encode();
		dos.write(superdata);

		dos.writeShort(type);
		dos.writeShort(RESERVED);

		baos.write(data);

		byte[] retval = baos.toByteArray();
		try
		{
			if (debug.isOn(entryPoint))
			{
				debug.trace(entryPoint, CLASS_NAME, methodName, retval);
			}
		}
		catch(Exception t)
		{
			throw unwrap(t);
		}

		debug.exit(entryPoint, CLASS_NAME, methodName);
		return retval;
	}

	/**
	 * For dump().
	 */
	@Override
	public void startDump()
	{
		DumpPrinter.printCentered(STRINGS[17]);
	}

	/**
	 * Dumps the contents of this protocol record.
	 */
	@Override
	public void dump()
	{
		super.dump();

		DumpPrinter.printShort(4, STRINGS[25], (short)type);
		DumpPrinter.printShort(6, STRINGS[20], (short)0);
		DumpPrinter.printOptionalBytes(8, STRINGS[5], data);
	}

	/**
	 * Returns the tag used to identify protocol headers.
	 * @return the tag used to identify protocol headers.
	 */
	@Override
	public byte getTag()
	{
		return 34;
	}

	/**
	 * Returns the given exception unchanged, for rethrowing.
	 */
	private static Exception unwrap(Exception t)
	{
		return t;
	}
}
