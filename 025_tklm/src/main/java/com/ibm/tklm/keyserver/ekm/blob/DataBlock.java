/*
 * Reads and writes a fixed 28-byte block header. The two byte-array constructors call parse, which
 * skips to an offset, checks that a whole header remains, reads four big-endian ints, a type byte,
 * a version byte and a bitmap byte, and rejects bad version or reserved bits with EkmException. It
 * then reads the payload and total lengths. toBytes writes the same layout back from the fields,
 * and writeFields prints it through ProtocolRecord with each field's byte offset. Message keys,
 * trace names and the resource name all come from the strings table built in the static
 * initializer, so every method depends on class initialization having finished.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DataBlock
{
	// Components of the DataBlock, all 8-bit types.
	private static final byte VERSION = (byte) 0x02;
	private static final byte RESERVED1 = (byte) 0x00;
	private static final byte RESERVED2 = (byte) 0x00;
	private static final byte RESERVED3 = (byte) 0x00;
	private static final byte RESERVED4 = (byte) 0x00;

	private static final String className;
	/**
	 * Four leading ints (16 bytes), four single bytes (4) and two trailing ints (8) make 28,
	 * matching the offsets 0 to 24 that writeFields prints.
	 */
	public static final int HEADER_LENGTH = 28;

	private static KMSDebug debug;
	private static PropertyResource messages;

	// Field declarations.
	private int size;
	private int flags;
	private byte type;
	private byte encrypted;
	private byte compressed;
	private int payloadLength;
	private int totalLength;
	/**
	 * Sequence and checksum have no setters; only parse assigns them, and toBytes writes them at
	 * offsets 0 and 8.
	 */
	private int sequence;
	private int checksum;

	private static final String[] strings;

	public DataBlock()
	{
	}

	public DataBlock(byte[] buf) throws Exception
	{
		// Offset 0 means the header must begin at the first byte of buf.
		parse(buf, 0L);
	}

	public DataBlock(byte[] buf, long pos) throws Exception
	{
		parse(buf, pos);
	}

	/**
	 * Parses and validates the header that starts at the given offset of the buffer.
	 */
	private void parse(byte[] buf, long pos) throws Exception
	{
		String methodName = strings[19];
		debug.entry(strings[21], className, strings[1]);

		if (debug.isOn(strings[15]))
		{
			int nb = buf.length - (int) pos;
			// The trace sample holds at most one header's worth of bytes, or fewer when the buffer
			// ends sooner.
			byte[] sample = new byte[(nb < HEADER_LENGTH) ? nb : HEADER_LENGTH];
			System.arraycopy(buf, (int) pos, sample, 0, sample.length);
			debug.trace(strings[15], className, strings[1], sample);
		}

		// Prepare to parse the byte stream.
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);

		//////////////////////////////////////////////////////////////////
		//
		// Skip the designated number of bytes in the stream.
		//
		try
		{
			// skip returns fewer bytes than requested when pos passes the end of the buffer. For
			// example, a 10-byte buffer with pos 12 skips only 10, and that is reported as an
			// error.
			if (dis.skip(pos) != pos)
			{
				throw new EkmException(messages.getString(strings[7]), className, methodName, (byte) 80);
			}
		} catch (Exception ex)
		{
			// toException returns its argument unchanged, so the EkmException raised above reaches
			// the caller as is.
			throw toException(ex);
		}

		//////////////////////////////////////////////////////////////////
		//
		// Verify the buffer is long enough to hold the header.
		//
		try
		{
			// After the skip, available() is buf.length minus pos. A 40-byte buffer at pos 20
			// leaves 20, which is under 28 and is rejected.
			if (bais.available() < HEADER_LENGTH)
			{
				throw new EkmException(messages.getFormattedString(strings[26], new Object[] { strings[24], strings[25] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		// The wire order is sequence, size, checksum, flags, which differs from the field
		// declaration order. The length check above guarantees these reads cannot run out of data.
		sequence = dis.readInt();
		size = dis.readInt();
		checksum = dis.readInt();
		flags = dis.readInt();

		//////////////////////////////////////////////////////////////////
		//
		// Read the type.
		//
		type = dis.readByte();

		//////////////////////////////////////////////////////////////////
		//
		// Verify the version.  The version is always fixed at 0x2.
		//
		byte aux = dis.readByte();

		try
		{
			// The upper nibble of byte 17 holds the version. A valid byte is 0x20: nibble 2 and a
			// zero lower nibble.
			if (((aux >> 4) & 0x0F) != VERSION)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[20] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		try
		{
			if ((aux & (0x0F)) != RESERVED1)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[16] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		//////////////////////////////////////////////////////////////////
		//
		// Verify the reserved2 field is 0x00.  This field is unused.
		//
		try
		{
			if (dis.readByte() != RESERVED2)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[0] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		aux = dis.readByte();

		//////////////////////////////////////////////////////////////////
		//
		// Verify bits 5 and 6 of the reserved3 field are set to 00.
		//
		try
		{
			// Bits 5 and 6 of byte 19 must both be clear. For example, 0x60 gives (0x60 >> 5) & 3
			// = 3 and is rejected.
			if (((aux >> 5) & 0x03) != RESERVED3)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[4] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		//////////////////////////////////////////////////////////////////
		//
		// Verify bit 3 of the reserved3 field is set to 0.
		//
		try
		{
			if (((aux >> 3) & 0x01) != 0)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[22] }), className,
						methodName, (byte) 115);
			}
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		//////////////////////////////////////////////////////////////////
		//
		// Verify bit 1 of the reserved3 field is set to 0.
		//
		try
		{
			if ((aux & 0x02) != 0)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[10] }), className,
						methodName, (byte) 115);
			}

		} catch (Exception ex)
		{
			throw toException(ex);
		}

		try
		{
			// Interpret the bitmap.
			encrypted = (byte) ((aux >> 4) & 0x01);
			compressed = (byte) ((aux >> 2) & 0x01);

			payloadLength = dis.readInt();
			totalLength = dis.readInt();

			// totalLength counts the header too, so only totalLength minus 28 bytes must still
			// follow. For example, totalLength 100 needs at least 72 more bytes.
			if (bais.available() < totalLength - HEADER_LENGTH)
			{
				throw new EkmException(messages.getFormattedString(strings[28], new Object[] { strings[3], strings[23] }), className,
						methodName, (byte) 115);
			}

		} catch (Exception ex)
		{
			throw toException(ex);
		}

		debug.exit(strings[15], className, strings[1]);
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public byte getType()
	{
		return type;
	}

	public void setType(byte type)
	{
		this.type = type;
	}

	public byte getEncrypted()
	{
		return encrypted;
	}

	public void setEncrypted(byte encrypted)
	{
		this.encrypted = encrypted;
	}

	public byte getCompressed()
	{
		return compressed;
	}

	public void setCompressed(byte compressed)
	{
		this.compressed = compressed;
	}

	public int getPayloadLength()
	{
		return payloadLength;
	}

	public void setPayloadLength(int payloadLength)
	{
		this.payloadLength = payloadLength;
	}

	public int getTotalLength()
	{
		return totalLength;
	}

	public void setTotalLength(int totalLength)
	{
		this.totalLength = totalLength;
	}

	/**
	 * Serializes the header fields into their wire format.
	 * 
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] toBytes() throws Exception
	{
		debug.entry(strings[15], className, strings[17]);

		byte[] buf = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeInt(sequence);
		dos.writeInt(size);
		dos.writeInt(checksum);
		dos.writeInt(flags);
		dos.writeByte(type);

		// Byte 17 is rebuilt from the constants as version 2 in the upper nibble, giving 0x20,
		// which is exactly what parse accepts.
		byte aux = 0x00;

		aux |= ((VERSION) & 0x0F) << 4;
		aux |= ((RESERVED1) & 0x0F);
		dos.writeByte(aux);

		dos.writeByte(RESERVED2);

		aux = 0x00;
		// The reserved bits are written as zero, so only the two flags can be set. encrypted = 1
		// and compressed = 1 give 0x14, which parse reads back unchanged.
		aux |= ((RESERVED3) & 0x03) << 5;
		aux |= ((compressed) & 0x01) << 2;
		aux |= ((encrypted) & 0x01) << 4;

		dos.writeByte(aux);

		dos.writeInt(payloadLength);
		dos.writeInt(totalLength);

		buf = baos.toByteArray();

		try
		{
			if (debug.isOn(strings[15]))
				debug.trace(strings[15], className, strings[29], buf);
		} catch (Exception ex)
		{
			throw toException(ex);
		}

		debug.exit(strings[15], className, strings[29]);
		return buf;
	}

	/***************************************************************
	 * The following methods print the Data Block information in a
	 * human-readable format.
	 **************************************************************/

	public void clear()
	{
		// Prints a centered title line before the field dump; writeFields calls it first.
		ProtocolRecord.printCentered(strings[13]);
	}

	public void writeFields()
	{
		clear();
		ProtocolRecord.printInt(0, strings[14], sequence);
		ProtocolRecord.printInt(4, strings[2], size);
		ProtocolRecord.printInt(8, strings[12], checksum);
		ProtocolRecord.printInt(12, strings[27], flags);
		ProtocolRecord.printByte(16, strings[30], type);

		// The starting value 0x20 ORed with the version shift (also 0x20) stays 0x20, the same
		// byte 17 that toBytes writes.
		byte aux = 0x20;
		aux |= ((VERSION) & 0x0F) << 4;
		aux |= ((RESERVED1) & 0x0F);
		ProtocolRecord.printByte(17, strings[11], aux);

		ProtocolRecord.printByte(18, strings[8], RESERVED2);

		aux = 0x00;
		aux |= ((RESERVED3) & 0x03) << 5;
		aux |= ((compressed) & 0x01) << 2;
		aux |= ((encrypted) & 0x01) << 4;

		ProtocolRecord.printFlags(19, strings[9], aux);
		ProtocolRecord.printInt(20, strings[18], payloadLength);
		ProtocolRecord.printInt(24, strings[5], totalLength);
	}

	private static Exception toException(Exception e)
	{
		return e;
	}

	static
	{

		// Each decoded chunk fills the next slot in order, and the rest of the class reads the
		// table by fixed index.
		String[] decoded = new String[31];
		int count = 0;

		String data = "";
		int limit = "".length();
		char chunkLength = '\r';
		int pos = -1;
		int key = 10;
		boolean secondPart = false;
		for (;;)
		{
			pos++;
			// Each chunk runs from just after its length character for chunkLength characters.
			// Within the chunk, every character is XORed with key XOR one of seven masks, chosen
			// by its position modulo 7.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do
			{
				int mask;
				switch (idx % 7)
				{
				case 0:
					mask = 0x4e;
					break;

				case 1:
					mask = 0x4d;
					break;

				case 2:
					mask = 0x36;
					break;

				case 3:
					mask = 0x42;
					break;

				case 4:
					mask = 0x2c;
					break;

				case 5:
					mask = 0x6c;
					break;

				default:
					mask = 0x26;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The character right after a chunk gives the next chunk's length. When the segment is
			// used up, the loop moves to the second segment with a new key and starting length,
			// and stops after finishing that one.
			if (pos < limit)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			// Continue with the second encoded segment, which uses another key.
			data = "";
			limit = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 67;
			secondPart = true;
		}
		// strings must be assigned before messages, because the resource name is strings[6]. debug
		// must be set before any parse or toBytes call can trace.
		strings = decoded;
		className = DataBlock.class.getName();
		debug = KMSDebug.getInstance();
		messages = new PropertyResource(strings[6]);
	}

}
