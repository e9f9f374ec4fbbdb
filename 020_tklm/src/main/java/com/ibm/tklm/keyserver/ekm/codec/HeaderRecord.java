/*
 * Encodes and decodes a fixed header record. The packet constructor reads and checks big-endian
 * fields from a byte array at a given offset. The other constructors build a record in memory with
 * the magic version byte and zero flags, and encode writes the fields back out in the same order.
 * Each failed check becomes an EkmException whose text comes from a message resource and from a
 * string table built once when the class loads. The PacketDumper overrides report the sizes and
 * print each field at its byte offset.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

//
//---------------------------------------------------------------------------
//
//Description    : A header record of 16 bytes
//
//       |---------------------------------------------------------------|
//       |  byte   version (0xb5)                                        |
//       |  byte   type                                                  |
//       |  short  length                                                |
//       |  byte   flags                                                 |
//       |  byte   padding (0x00)                                        |
//       |  int    count                                                 |
//       |  byte   padding (0x00)                                        |
//       |  byte   padding (0x00)                                        |
//       |  4 bytes trailer (0x00), written only when includeTrailer     |
//       |---------------------------------------------------------------|
//
//---------------------------------------------------------------------------
//
public class HeaderRecord
	extends PacketDumper
{
	/**
	 * Checked before decoding and reported by getHeaderSize; encode produces this many bytes only
	 * with the trailer, 12 field bytes plus 4 trailer bytes.
	 */
	private static final int headerSize = 16;

	// /////////////////////////////////////////////////////////////////////////
	// data field constants
	// /////////////////////////////////////////////////////////////////////////

	private static final byte magic = (byte) 0xb5;
  /**
   * Every padding byte must equal this on decode, and it is written as this both on encode and in
   * the dump.
   */
  private static final byte padding = (byte) 0x00;

	// /////////////////////////////////////////////////////////////////////////
	// private statics and static fields
	// /////////////////////////////////////////////////////////////////////////

	private static final String className = HeaderRecord.class.getName();

	/**
	 * Table of interned strings, filled once at class load, that supplies resource names, message
	 * templates, field labels and logger arguments by index.
	 */
	private static final String[] strings3;
	static {
		// Holds up to 24 results; count is the next free slot.
		String[] decoded = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 5;
		int position = -1;
		int key = 13;
		boolean lastPart = false;
		// Each pass takes one segment of the packed text, transforms its characters and stores the
		// result. When the text runs out, a second text is processed once, with its own key and
		// first segment length, and then the loop ends.
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			// every character is xored with the key and a mask picked by its position
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 102;
					break;
				}
				// At index 0 with key 13 the combined value is 13 ^ 75 = 70; the masks repeat
				// every seven characters, so index 7 uses 75 again.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				// the character after a segment holds the length of the next one
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Marks the second text so that reaching its end stops the loop instead of starting
			// over.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\n';
			position = -1;
			key = 88;
		}
		// Assigned only after both texts are processed, so no code sees a partly filled table.
		strings3 = decoded;
	}

	// /////////////////////////////////////////////////////////////////////////
	// protected statics and static fields
	// /////////////////////////////////////////////////////////////////////////

	protected static final byte version2 = 0x01;
	protected static final byte flags2 = 0x00;

	/**
	 * Written as a four-byte signed big-endian int at bytes 6 to 9; setCount replaces it before
	 * encode.
	 */
	protected int count;
	protected EkmHeader tail;

	/**
	 * Four zero bytes appended by encode to bring the record to 16 bytes.
	 */
	protected static final byte[] trailer = new byte[] { 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Stays true unless the boolean constructor turns it off; decoding never changes it.
	 */
	protected boolean includeTrailer = true;

	protected PropertyResource messages;

	// /////////////////////////////////////////////////////////////////////////
	// constructors and initialization
	// /////////////////////////////////////////////////////////////////////////

	public HeaderRecord() {
		// Starts an outgoing record with the magic version and zero flags; type, length and count
		// are not set here.
		super();
		messages = new PropertyResource(strings3[8]);
		version = magic;
		flags = flags2;
	}

	public HeaderRecord(boolean includeTrailer_) {
		super();
		messages = new PropertyResource(strings3[20]);
		version = magic;
		flags = flags2;
		// When false, encode produces only the 12 field bytes.
		includeTrailer = includeTrailer_;
	}

	public HeaderRecord(byte[] packet) throws Exception {
		// Decodes from the start of the array.
		this(packet, 0);
	}

	public HeaderRecord(byte[] packet, long offset) throws Exception {
		super();
		messages = new PropertyResource(strings3[20]);
		String methodName = strings3[11];
		try {
			// Needs at least 16 bytes past the offset. A 20-byte packet at offset 8 leaves only
			// 12, so the call fails with code 0x78 and puts the remaining count in the message.
			if ((packet.length - offset) < headerSize) {
				String msgTemplate = strings3[9];
				String param = Long.toString(packet.length - offset);
				String message = messages.getFormattedString(msgTemplate, new Object[] { Long.valueOf(param) });
				throw new EkmException(message, className, methodName, (byte) 0x78);
			}
		} catch (Exception e) {
			// wrapError returns its argument, so the EkmException raised inside the try leaves
			// unchanged.
			throw wrapError(e);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(packet);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// skip may skip fewer bytes than asked; a short skip is reported with code 0x50 rather
			// than reading from the wrong place.
			if (dis.skip(offset) < offset) {
				String message = strings3[18];
				throw new EkmException(message, className, methodName, (byte) 0x50);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
		try {
			// The first byte must be the magic value; otherwise the call fails with code 0x79 and
			// the read value is appended to a label.
			version = dis.readByte();
			if (version != magic) {
				String msgTemplate1 = strings3[10];
				String msgTemplate2 = strings3[22];
				String msgTemplate = msgTemplate2;
				String param1 = msgTemplate1;
				String param2 = strings3[16] + version;
				String message = messages.getFormattedString(msgTemplate, new Object[] { param1, param2 });
				throw new EkmException(message, className, methodName, (byte) 0x79);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
		// These reads are not checked: type and flags take any value, and length is read as a
		// signed big-endian short.
		this.type = dis.readByte();
		this.length = dis.readShort();
		this.flags = dis.readByte();
		byte pad = dis.readByte();
		try {
			if (pad != padding) {
				String msgTemplate1 = strings3[10];
				String msgTemplate2 = strings3[3];
				String msgTemplate = msgTemplate2;
				String param1 = msgTemplate1;
				String param2 = strings3[12] + pad;
				String message = messages.getFormattedString(msgTemplate, new Object[] { param1, param2 });
				throw new EkmException(message, className, methodName, (byte) 0x79);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
		// Bytes 6 to 9, read as a signed big-endian int.
		this.count = dis.readInt();
		pad = dis.readByte();
		try {
			if (pad != padding) {
				String msgTemplate1 = strings3[10];
				String msgTemplate2 = strings3[3];
				String msgTemplate = msgTemplate2;
				String param1 = msgTemplate1;
				String param2 = strings3[14] + pad;
				String message = messages.getFormattedString(msgTemplate, new Object[] { param1, param2 });
				throw new EkmException(message, className, methodName, (byte) 0x79);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
		// This check reads byte 11, the last one read. The four trailer bytes after it are never
		// read or checked, though the size check counted them.
		try {
			pad = dis.readByte();
			if (pad != padding) { // 0x00
				String msgTemplate1 = strings3[10];
				String msgTemplate2 = strings3[3];
				String msgTemplate = msgTemplate2;
				String param1 = msgTemplate1;
				String param2 = strings3[7];
				String message = messages.getFormattedString(msgTemplate, new Object[] { param1, param2 });
				throw new EkmException(message, className, methodName, (byte) 0x79);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// public methods
	// /////////////////////////////////////////////////////////////////////////

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public EkmHeader getTail() {
		return tail;
	}

	// ////////////////////////////////////////////////////////////////////
	// encoding
	// ////////////////////////////////////////////////////////////////////

	@Override
	public byte[] encode()
		throws Exception
	{
		logger.entry(strings3[0], className, strings3[1]);

		// Field order must match the packet constructor's reads, since decoding checks the version
		// and each padding byte at fixed positions.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(version);
			dos.writeByte(type);
			dos.writeShort(length);
			dos.writeByte(flags);
			dos.writeByte(padding); // pad 1
			// A count of 3 is written as 00 00 00 03 at bytes 6 to 9.
			dos.writeInt(count);
			dos.writeByte(padding); // pad 2
			dos.writeByte(padding); // pad 3
			if (includeTrailer) {
				dos.write(trailer, 0, trailer.length);
			}
		} catch (Exception e) {
			throw wrapError(e);
		}
		byte[] packet = baos.toByteArray();

		try {
			// Traces the encoded bytes only when that logging level is on.
			if (logger.isOn(strings3[19])) logger.trace(strings3[19], className, strings3[15], packet);
		} catch (Exception e) {
			throw wrapError(e);
		}
		logger.exit(strings3[19], className, strings3[15]);

		return packet;
	}

	// ////////////////////////////////////////////////////////////////////
	// PacketDumper implementation
	// ////////////////////////////////////////////////////////////////////

	@Override
	public int getHeaderSize() {
		return headerSize;
	}

	@Override
	public int getPayloadSize() {
		// Adds the tail's data length to the 16 header bytes, or nothing when no tail is attached.
		return headerSize + ((tail == null) ? 0 : tail.getDataLength());
	}

	@Override
	public void reset() {
		// Prints each field at the byte offset it has in the encoded record. The three padding
		// bytes print the constant rather than the decoded bytes, which a successful decode has
		// already checked equal it.
		printTitle(className);
		printByteField(0, strings3[21], this.version);
		printByteField(1, strings3[17], this.type);
		printShortField(2, strings3[6], this.length);
		printByteField(4, strings3[23], this.flags);
		printByteField(5, strings3[5], padding);
		printDecimalField(6, strings3[2], this.count);
		printByteField(10, strings3[13], padding);
		printByteField(11, strings3[4], padding);
	}

	// //////////////////////////////////////////////////////////////////////
	// private methods
	// //////////////////////////////////////////////////////////////////////

	private static Exception wrapError(Exception e) {
		// Returns the exception unchanged, so callers rethrow the original object.
		return e;
	}

}
