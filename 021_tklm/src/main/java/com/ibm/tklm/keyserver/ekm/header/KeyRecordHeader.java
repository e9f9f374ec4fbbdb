package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.keyserver.ekm.logic.EkmSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyRecordHeader extends MessageHeader2
{
	private final static String className;
	private static final byte formatVersion = 1;
	private static final byte flagByte = 1;
	private static final byte typeTag = 8;
	private static final short shortTag = 2;
	private static final short recordSize = 24;

	private int count;
	private int kind;
	private int limit;
	private int size;

	private static final String[] strings;

	static
	{
		// Decodes the packed string table used for trace and message text
		String[] decoded = new String[36];
		int stored = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		outer: while (true)
		{
			int xorKey = 95;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				boolean checkEnd = charCount > 1;
				while (true)
				{
					if (checkEnd)
					{
						if (charCount <= index)
						{
							String value = new String(chars).intern();
							switch (stage)
							{
								case 0:
									decoded[stored++] = value;
									if ((position += chunkLength) < packedLength)
									{
										chunkLength = packed.charAt(position);
										break;
									}
									strings = decoded;
									className = KeyRecordHeader.class.getName();
									break outer;
								default:
									decoded[stored++] = value;
									if ((position += chunkLength) < packedLength)
									{
										chunkLength = packed.charAt(position);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u000e';
									position = -1;
									break;
							}
							xorKey = 14;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 81;
							break;
						case 3:
							mask = 106;
							break;
						case 4:
							mask = 83;
							break;
						case 5:
							mask = 35;
							break;
						default:
							mask = 85;
							break;
					}
					chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
					index++;
					checkEnd = true;
				}
			}
		}
	}

	public KeyRecordHeader() throws Exception
	{
		this.debug.entry(strings[21], className, strings[24]);
		super.version = 0;
		super.critical = 1;
		super.length = 24;
		this.debug.exit(strings[30], className, strings[7]);
	}

	public KeyRecordHeader(byte[] data) throws Exception
	{
		super(data);
		this.debug.entry(strings[30], className, strings[7]);

		readHeader(data, 4L);
		this.debug.exit(strings[30], className, strings[7]);
	}

	public KeyRecordHeader(byte[] data, long offset) throws Exception
	{
		super(data, offset);
		this.debug.entry(strings[30], className, strings[7]);

		readHeader(data, offset + 4L);
		this.debug.exit(strings[30], className, strings[7]);
	}

	private void readHeader(byte[] data, long offset) throws Exception
	{
		String methodName = strings[25];
		try
		{
			this.debug.entry(strings[30], className, strings[5]);

			if (super.length != 24)
			{
				throw new EkmException(
						resources.getFormattedString(strings[16], new Object[] { strings[7], strings[6] }),
								className, methodName, (byte) 127);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		try
		{
			if (super.critical != 1)
			{
				throw new EkmException(
						resources.getFormattedString(strings[3], new Object[] { strings[7],
								strings[22] }), className, methodName, (byte) 127);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(byteStream);

		try
		{
			if (input.skip(offset) != offset)
			{
				throw new EkmException(strings[2], className, methodName, (byte) 80);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		try
		{
			if (formatVersion != input.readByte())
			{
				throw new EkmException(
						resources.getFormattedString(strings[3], new Object[] { strings[7],
								strings[20] }), className, methodName, (byte) 127);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		try
		{
			if (typeTag != input.readByte())
			{
				throw new EkmException(
						resources.getFormattedString(strings[3], new Object[] { strings[7],
								strings[26] }), className, methodName, (byte) 127);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		try
		{
			if (input.readShort() != 2)
			{
				throw new EkmException(
						resources.getFormattedString(strings[3], new Object[] { strings[7],
								strings[34] }), className, methodName, (byte) 127);
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}

		this.kind = input.readInt();
		this.size = input.readInt();
		this.count = input.readInt();
		this.limit = input.readInt();
		this.debug.exit(strings[30], className, strings[5]);
	}

	public void setSize(int value)
	{
		this.debug.entry(strings[30], className, strings[13]);
		this.size = value;
		this.debug.exit(strings[30], className, strings[29]);
	}

	public long getSize()
	{
		this.debug.entry(strings[30], className, strings[33]);
		this.debug.exit(strings[30], className, strings[4]);
		return this.size;
	}

	public void setLimit(int value)
	{
		this.debug.entry(strings[30], className, strings[10]);
		this.limit = value;
		this.debug.exit(strings[30], className, strings[14]);
	}

	public long getLimit()
	{
		this.debug.entry(strings[30], className, strings[32]);
		this.debug.exit(strings[30], className, strings[23]);
		return this.limit;
	}

	@Override
	public byte[] toBytes() throws Exception
	{
		this.debug.entry(strings[30], className, strings[17]);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);
		output.write(super.toBytes());
		output.writeByte(1);
		output.writeByte(8);
		output.writeShort(2);
		output.writeInt(this.kind);
		output.writeInt(this.size);
		output.writeInt(this.count);
		output.writeInt(this.limit);
		byte[] bytes = byteStream.toByteArray();
		try
		{
			if (this.debug.isOn(strings[30]))
			{
				this.debug.trace(strings[30], className, strings[12], EkmSettings.toHexString(bytes));
			}
		}
		catch (Exception exception)
		{
			throw wrapException(exception);
		}
		this.debug.exit(strings[30], className, strings[12]);
		return bytes;
	}

	@Override
	public void beginDump()
	{
		this.debug.entry(strings[30], className, strings[8]);
		DumpableRecord.printTitle(strings[11]);
		this.debug.exit(strings[30], className, strings[0]);
	}

	@Override
	public void dumpFields()
	{
		this.debug.entry(strings[30], className, strings[28]);
		super.dumpFields();
		DumpableRecord.printByteField(4, strings[1], (byte) 1);
		DumpableRecord.printByteField(5, strings[27], (byte) 8);
		DumpableRecord.printShortField(6, strings[9], (short) 2);
		DumpableRecord.printLongField(12, strings[18], this.size);
		DumpableRecord.printLongField(20, strings[31], this.limit);
		this.debug.exit(strings[30], className, strings[19]);
	}

	@Override
	public byte getType()
	{
		this.debug.entry(strings[30], className, strings[15]);
		this.debug.exit(strings[30], className, strings[35]);
		return 42;
	}

	// Passes the exception through unchanged
	private static Exception wrapException(Exception exception)
	{
		return exception;
	}
}
