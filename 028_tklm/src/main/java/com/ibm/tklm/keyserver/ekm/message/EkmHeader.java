/*
 * Reads and writes the fixed 16-byte header that comes before an EKM message. The byte-array
 * constructors first check that at least 16 bytes remain past the start offset. They then read a
 * magic version byte, type, a two-byte size, kind, a reserved byte, a four-byte length and two
 * more reserved bytes, and reject a wrong magic byte or any nonzero reserved byte with a
 * RecordException. toBytes writes the same 12 bytes in the same order and adds four zero padding
 * bytes only when hasPadding is set, giving 16. Messages and log labels are looked up in a string
 * table that the static initializer builds once through decodeEntry.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Representation of an EKM header at the front of the message.
 */
public class EkmHeader extends BaseRecord
{
	/**
	 * Full header size including padding: 12 field bytes plus 4 padding bytes. It is used both for
	 * the minimum-input check and by getHeaderSize.
	 */
	private static final int headerLength = 16;

	/**
	 * Expected first byte. Parsing rejects any other value, and the constructors that take no
	 * buffer store it as the version.
	 */
	private static final byte magic = (byte) 0xb5;
	private static final byte padByte = (byte) 0x00;

	protected static final byte version2 = 0x01;
	protected static final byte reserved = 0x00;

	/**
	 * Four-byte length field at offset 6, which toBytes writes unchanged and the parsing
	 * constructor reads back.
	 */
	protected int length;
	protected EkmHeader2 payload;

	private static final String className = EkmHeader.class.getName();
	private static final String[] stringTable;
	static
	{
		String [] table = new String[24];
		int index = 0;

		// The table is stored as two encoded blobs of length-prefixed segments
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 15;
		int position = -1;
		// Each pass decodes one segment, then reads the next segment's length from the character
		// right after it. The loop ends once the position reaches the end of the encoded text.
		while (true)
		{
			position++;
			table[index++] = decodeEntry(encoded.substring(position, position + segmentLength), 118);
			position += segmentLength;
			if (position >= encodedLength)
			{
				break;
			}
			segmentLength = encoded.charAt(position);
		}

		encoded = "";
		encodedLength = "".length();
		segmentLength = 10;
		position = -1;
		while (true)
		{
			position++;
			table[index++] = decodeEntry(encoded.substring(position, position + segmentLength), 86);
			position += segmentLength;
			if (position >= encodedLength)
			{
				break;
			}
			segmentLength = encoded.charAt(position);
		}

		stringTable = table;
	}

	//Padding to 16 byte length
	protected static final byte[] padding2 = new byte[4];
	/**
	 * When false, toBytes emits only the 12 field bytes, so its output is shorter than
	 * headerLength.
	 */
	protected boolean hasPadding = true;

	protected PropertyResource messages = new PropertyResource(stringTable[8]);


	/*
	  Construct an empty EKM header
	 */
	public EkmHeader()
	{
		version = magic;
		kind = 0;
	}

	/*
	  Construct an empty EKM header; the flag selects whether padding is written
	 */
	public EkmHeader(boolean isRequest)
	{
		// Replaces the resource set by the field initializer with the one named by a different
		// table entry.
		messages = new PropertyResource(stringTable[1]);
		version = magic;
		kind = 0;

		hasPadding = isRequest;
	}

	/**
	 * Constructor
	 *
	 * @param input  byte buffer with EKM message header
	 */
	public EkmHeader(byte[] input)
			throws Exception
	{
		this(input,0);
	}

	/**
	 * Parses an EKM header starting at the given offset of the buffer
	 */
	public EkmHeader(byte[] input, long position)
			throws Exception
	{
		final String methodName = stringTable[23];

		try
		{
			// Example: a 20-byte buffer with position 8 leaves 12 bytes, which is below 16, so the
			// error reports 12. Only 12 bytes are read after this check, so the last four bytes of
			// the header are never examined.
			if (input.length - position < headerLength)
			{
				String errMsg = messages.getFormattedString(stringTable[22], new Object[] {Long.valueOf(input.length - position)});
				throw new RecordException(errMsg,className,methodName, (byte) 0x78);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(input);
		DataInputStream dataInputStream = new DataInputStream(byteStream);

		try
		{
			// skip can return fewer bytes than requested, and a short skip means the offset lies
			// past the end of the data.
			if (dataInputStream.skip(position) < position)
			{
				throw new RecordException(stringTable[7],className,methodName, (byte) 0x50);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		try
		{
			version = dataInputStream.readByte();

			if (version != (byte) 0xb5)
			{
				String errMsg = messages.getFormattedString(stringTable[13], new Object[] {stringTable[11], stringTable[4] + version});
				throw new RecordException(errMsg,className,methodName, (byte) 0x79);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		// These reads have no surrounding try block, so their IOExceptions reach the caller
		// directly.
		type = dataInputStream.readByte();
		size = dataInputStream.readShort();
		kind = dataInputStream.readByte();

		try
		{
			byte reserved = dataInputStream.readByte();

			if (reserved != 0)
			{
				String errMsg = messages.getFormattedString(stringTable[16], new Object[] {stringTable[11], stringTable[18] + reserved});
				throw new RecordException(errMsg,className,methodName, (byte) 0x79);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		length = dataInputStream.readInt();

		try
		{
			byte reserved2 = dataInputStream.readByte();

			if (reserved2 != 0)
			{
				String errMsg = messages.getFormattedString(stringTable[16], new Object[] {stringTable[11], stringTable[0] + reserved2});
				throw new RecordException(errMsg,className,methodName, (byte) 0x79);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		try
		{
			byte reserved3 = dataInputStream.readByte();

			if (0 != reserved3)
			{
				String errMsg = messages.getFormattedString(stringTable[16], new Object[] {stringTable[11], stringTable[3]});
				throw new RecordException(errMsg,className,methodName, (byte) 0x79);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		return;
	}


	public void setLength(int input)
	{
		length = input;
	}


	public int getLength()
	{
		return length;
	}


	public EkmHeader2 getPayload()
	{
		return payload;
	}


	/**
	 * Method to get bytes
	 */
	@Override
	public byte[] toBytes()
			throws Exception
	{
		final String methodName = stringTable[9];

		logger.entry(stringTable[15],className,stringTable[12]);

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteStream);

		try
		{
			dataOutputStream.writeByte(version);
			dataOutputStream.writeByte(type);
			dataOutputStream.writeShort(size);
			dataOutputStream.writeByte(kind);
			// The constant zero is written for every reserved byte, whatever value was parsed.
			dataOutputStream.writeByte(reserved);
			dataOutputStream.writeInt(length);
			dataOutputStream.writeByte(reserved);
			dataOutputStream.writeByte(reserved);

			if (hasPadding)
			{
				// The four zero bytes bring the output from 12 to 16 bytes.
				dataOutputStream.write(padding2,0,padding2.length);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		byte[] data = byteStream.toByteArray();

		try
		{
			if (logger.isOn(stringTable[6]))
			{
				logger.trace(stringTable[6],className,methodName,data);
			}
		}
		catch (Exception e)
		{
			throw wrapException(e);
		}

		logger.exit(stringTable[6],className,methodName);

		return data;
	}


	@Override
	public int getHeaderSize()
	{
		return headerLength;
	}


	@Override
	public int getEncodedSize()
	{
		// With no payload the size is just the 16-byte header; otherwise the payload's own length
		// is added.
		return (payload == null) ? headerLength : headerLength + payload.getLength();
	}


	@Override
	public void printFields()
	{
		printTitle(className);
		// The first argument of each call is the field's byte offset in the encoded header,
		// matching the write order in toBytes.
		printByteField(0,stringTable[5],version);
		printByteField(1,stringTable[19],type);
		printShortField(2,stringTable[10],size);
		printByteField(4,stringTable[2],kind);
		printByteField(5,stringTable[20],reserved);
		printIntField(6,stringTable[14],length);
		printByteField(10,stringTable[17],reserved);
		printByteField(11,stringTable[21],reserved);
	}


	private static Exception wrapException(Exception exception)
    {
		// Returns the exception unchanged, so callers rethrow the original object.
		return exception;
    }


	/*
	  Reverses the XOR encoding of one string table entry
	 */
	private static String decodeEntry(String encoded, int seed)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;

		do
		{
			int mask;
			// Each character is XORed with the seed combined with one of seven masks, chosen by
			// its position modulo 7. Applying the same operation again restores the input.
			switch (index % 7)
			{
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 11;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		}
		while (index < chars.length);

		// Interning lets equal table entries share one instance.
		return new String(chars).intern();
	}
}
