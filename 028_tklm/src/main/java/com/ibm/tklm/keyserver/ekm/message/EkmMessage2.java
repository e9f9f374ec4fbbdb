package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 *
 * Key server message carrying a lifetime and an interval.
 * <P>
 * Byte layout: 0-3 base header, 4-6 reserved, 7 type, 8-11 lifetime,
 * 12-15 interval.
 *
 */
public class EkmMessage2
	extends EkmRecord2
{
	/*
	 * Constants
	 */
	protected static final byte VERSION = 1;
	protected static final short HEADER_LENGTH = 8 + 8;
	protected static final byte TYPE = 2;
	protected static final short RESERVED = 0;

	/*
	 * Fields
	 */
	protected int lifetime; // 4 bytes
	protected int interval; // 4 bytes

	/*
	 * <strong>------------------------------------ Attributes
	 * ------------------------------------</strong>
	 */
	private final static String className;
	private final static String m[];

	static
	{
		String[] strings = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0015';
		int index = -1;
		// the first packed string is decoded with key 21, the second with key 66
		int key = 21;
		boolean secondPass = false;
		while (true)
		{
			index++;
			strings[count++] = decode(packed.substring(index, index + partLength), key);
			if ((index += partLength) < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			if (secondPass)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\u0005';
			index = -1;
			key = 66;
			secondPass = true;
		}
		m = strings;
		className = EkmMessage2.class.getName();
	}

	private static String decode(
		String part,
		int key)
	{
		char[] chars = part.toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 20;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}

	/*
	 * Constructors
	 */
	public EkmMessage2()
		throws Exception
	{
		super();
		flags = VERSION;
		length = HEADER_LENGTH;
	}

	public EkmMessage2(
		byte[] p_bytes)
		throws Exception
	{
		super(p_bytes);
		parse2(p_bytes, 4);
	}

	public EkmMessage2(
		byte[] p_bytes,
		long p_start)
		throws Exception
	{
		super(p_bytes, p_start);
		parse2(p_bytes, p_start + 4);
	}

	private void parse2(
		byte[] p_bytes,
		long p_start)
		throws Exception
	{
		String sMethodName = m[23];
		try
		{
			/*
			 * <strong>1. Check the header.</strong>
			 */

			/* <strong>1.1 Check the version.</strong> */
			if (flags != VERSION)
			{
				throw new RecordException(Messages.getFormattedString(m[9],
					new Object[] { m[1], m[8] + flags }), className,
					sMethodName, (byte) 127);
			}

			/* <strong>1.2 Check the length.</strong> */
			if (length != HEADER_LENGTH)
			{
				throw new RecordException(Messages.getFormattedString(m[19],
					new Object[] { m[15], m[21] + length }), className,
					sMethodName, (byte) 127);
			}

			/*
			 * <strong>2. Parse the field values.</strong>
			 */

			ByteArrayInputStream bais = new ByteArrayInputStream(p_bytes);
			DataInputStream dis = new DataInputStream(bais);

			if (dis.skip(p_start) < p_start)
			{
				throw new RecordException(Messages.getString(m[7]), className,
					sMethodName, (byte) 80);
			}

			/* <strong>2.1. Check the reserved byte.</strong> */
			if (dis.readByte() != RESERVED)
			{
				throw new RecordException(Messages.getFormattedString(m[19],
					new Object[] { m[15], m[12] }), className, sMethodName,
					(byte) 127);
			}

			/* <strong>2.2. Check the reserved short.</strong> */
			if (dis.readShort() != RESERVED)
			{
				throw new RecordException(Messages.getFormattedString(m[19],
					new Object[] { m[15], m[3] }), className, sMethodName,
					(byte) 127);
			}

			/* <strong>2.3. Parse the type.</strong> */
			if (dis.readByte() != TYPE)
			{
				throw new RecordException(Messages.getFormattedString(m[19],
					new Object[] { m[15], m[13] }), className, sMethodName,
					(byte) 127);
			}

			/* <strong>2.4. Parse the lifetime and the interval.</strong> */
			lifetime = dis.readInt();
			interval = dis.readInt();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public int getLifetime()
	{
		return lifetime;
	}

	public void setLifetime(
		int lifetime)
	{
		this.lifetime = lifetime;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(
		int interval)
	{
		this.interval = interval;
	}

	/**
	 * Returns the byte array for this message.
	 *
	 * @return The message byte array.
	 */
	@Override
	public byte[] toBytes()
		throws Exception
	{
		debug.entry(m[11], className, m[17]);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] header = super.toBytes();
		debug.trace(m[22], className, m[16], m[20] + header.length);
		debug.trace(m[22], className, m[0], header);

		dos.write(header);
		dos.writeShort(RESERVED); // 2 bytes, 6
		dos.writeByte(RESERVED); // 1 bytes, 7
		dos.writeByte(TYPE); // 1 bytes, 8

		// values below 300 (as unsigned) are raised to 300
		lifetime = ((lifetime & 0x00000000ffffffffL) < 300L) ? 300
			: lifetime;
		dos.writeInt(lifetime); // 4 bytes, 12

		interval = ((interval & 0x00000000ffffffffL) < 300L) ? 300
			: interval;
		dos.writeInt(interval); // 4 bytes, 16

		byte[] data = baos.toByteArray();

		if (debug.isOn(m[22]))
		{
			debug.trace(m[22], className, m[2], data);
		}

		debug.exit(m[22], className, m[2]);

		return data;
	}

	/**
	 * Dumps the title of the record.
	 */
	@Override
	public void reportHeader()
	{
		RecordReporter.printTitle(m[18]);
	}

	@Override
	public void report()
	{
		super.report();
		RecordReporter.printByteField(4, m[5], (byte) 0);
		RecordReporter.printByteField(6, m[14], (byte) 0);
		RecordReporter.printByteField(7, m[6], TYPE); // must be 2
		RecordReporter.printIntField(8, m[4], lifetime);
		RecordReporter.printIntField(12, m[10], interval);
	}

	@Override
	public byte getChainMarker()
	{
		return (byte) 0x83; // 1000 0011
	}
}
