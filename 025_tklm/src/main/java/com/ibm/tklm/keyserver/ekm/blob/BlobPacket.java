package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Models a protocol record carrying between MIN_LENGTH and MAX_LENGTH bytes of data.
 */
public class BlobPacket extends ProtocolRecord2
{
	public static final int	MIN_LENGTH	= 16;

	public static final int	MAX_LENGTH	= 256;

	// Class-level default version for records.
	private static final int	VERSION		= 1;

	// Data within this protocol record.
	private byte[]				data;

	private static final String	CLASS_NAME	= BlobPacket.class.getName();

	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static
	{
		String[] strings = new String[21];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 18;
		int key = 10;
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
						mask = 92;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 19;
						break;
					default:
						mask = 73;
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
			segmentLength = '\n';
			key = 121;
			position = -1;
		}
		STRINGS = strings;
	}

	/**
	 * Default constructor uses the default version.
	 */
	public BlobPacket() throws Exception
	{
		this.version = VERSION;
	}

	/**
	 * Constructs a BlobPacket using the given byte array.
	 * @param b byte[] to read.
	 */
	public BlobPacket(byte[] b) throws Exception
	{
		super(b);
		parse(b, 4L);
	}

	/**
	 * Constructs a BlobPacket using the given byte array, reading from the given offset.
	 * @param b byte[] to parse.
	 * @param offset offset to start reading from.
	 */
	public BlobPacket(byte[] b, long offset) throws Exception
	{
		super(b, offset);
		debug.trace(STRINGS[9], CLASS_NAME, STRINGS[7], String.valueOf(offset));
		parse(b, offset + 4L);
	}

	/**
	 * Parses the given byte[] into the fields represented by this protocol record, starting at the given offset.
	 * @param data data to parse.
	 * @param offset offset to start reading at.
	 */
	private void parse(byte[] data, long offset) throws Exception
	{
		String methodName;
		methodName = STRINGS[6];
		debug.trace(STRINGS[9], CLASS_NAME, STRINGS[13], String.valueOf(offset));

		if (version != VERSION)
		{
			throw new RecordException(SecureMessage.getFormattedString(STRINGS[8], new Object[] { STRINGS[2],
					STRINGS[16] + version }), CLASS_NAME, methodName, (byte)127);
		}

		if (length - 4 < MIN_LENGTH)
		{
			throw new RecordException(SecureMessage.getFormattedString(STRINGS[8], new Object[] { STRINGS[2],
					STRINGS[14] + (length - 4) }), CLASS_NAME, methodName,
					(byte)127);
		}

		if (length - 4 > MAX_LENGTH)
		{
			throw new RecordException(SecureMessage.getFormattedString(STRINGS[8], new Object[] { STRINGS[2],
					STRINGS[4] + (length - 4) }), CLASS_NAME, methodName,
					(byte)127);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		long l = dis.skip(offset);
		if (l != offset)
		{
			throw new RecordException(SecureMessage.getString(STRINGS[10]), CLASS_NAME, methodName,
					(byte)80);
		}

		this.data = new byte[length - 4];
		int bytesRead = dis.read(this.data, 0, this.data.length);
		if (bytesRead < this.data.length)
		{
			throw new RecordException(SecureMessage.getString(STRINGS[12]), CLASS_NAME, methodName,
					(byte)80);
		}
	}

	/**
	 * Sets the data following the header for this protocol record.
	 * @param data data to use.
	 */
	public void setData(byte[] data) throws Exception
	{
		if ((data.length < MIN_LENGTH) || (data.length > MAX_LENGTH))
		{
			throw new RecordException(SecureMessage.getFormattedString(
					STRINGS[19], new Object[] { STRINGS[15], STRINGS[0] + data.length }),
					CLASS_NAME, STRINGS[1], (byte)127);
		}
		this.data = data;
	}

	/**
	 * Returns the data for this protocol record.
	 * @return data for this protocol record.
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Encodes this protocol record to a byte[] and returns the encoded data.
	 * @return encoded protocol record.
	 */
	@Override
	public byte[] encode() throws Exception
	{
		final String entryPoint = STRINGS[5];
		final String methodName = STRINGS[18];
		debug.entry(entryPoint, CLASS_NAME, methodName);

		if (data == null)
		{
			throw new RecordException(STRINGS[20], CLASS_NAME,
					STRINGS[3], (byte)127);
		}

		length = (short)(4 + data.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] superdata = super.encode();
		dos.write(superdata);

		baos.write(data);

		byte[] retval = baos.toByteArray();

		if (debug.isOn(STRINGS[9]))
		{
			debug.trace(STRINGS[9], CLASS_NAME,
					STRINGS[3], retval);
		}

		debug.exit(STRINGS[9], CLASS_NAME, STRINGS[3]);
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
	 * For dumping data.
	 */
	@Override
	public void dump()
	{
		super.dump();
		DumpPrinter.printOptionalBytes(4, STRINGS[11], data);
	}

	/**
	 * Returns the tag used to identify this kind of protocol record.
	 * @return the tag used to identify this kind of protocol record.
	 */
	@Override
	public byte getTag()
	{
		return 40;
	}
}
