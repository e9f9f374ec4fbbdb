/*
 * Converts a fixed 28-byte big-endian key block header between a byte array and field values, and
 * prints it as a labelled record. Parsing reads four ints, a type byte, a format byte, a hop byte,
 * a flags byte and two more ints. It throws an EkmException when the format nibble or any checked
 * reserved bits differ from the class constants, or when too few bytes remain. toBytes writes the
 * same layout back from the fields, placing the constant format and reserved values that parsing
 * requires. The static initializer must fill the message key table before debug tracing and
 * message lookups can work.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class KeyBlock {
	private static final String className;
	public static final int HEADER_SIZE = 28;
	private static KMSDebug debug;
	private int count;
	private int extent;
	private byte type;
	private byte compressed;
	private byte encrypted;
	private int offset;
	private int totalLength;
	private int signature;
	private int timestamp;
	private static final byte reservedByte1 = 0;
	private static final byte reservedByte2 = 0;
	private static final byte reservedByte3 = 0;
	private static final byte reservedByte4 = 0;
	private static final byte formatVersion = 2;
	private static PropertyResource messages;
	private static final String[] strings;

	public KeyBlock() {
	}

	/**
	 * Parses a header at the start of data and throws if fewer than 28 bytes are present or a
	 * check fails.
	 */
	public KeyBlock(byte data[]) throws Exception {
		this.parse(data, 0L);
	}

	/**
	 * Here offset is the byte position in data where the header begins, not the offset field
	 * stored inside the header.
	 */
	public KeyBlock(byte data[], long offset) throws Exception {
		this.parse(data, offset);
	}

	/**
	 * Fields are read in wire order, so each check runs only after every byte before it has been
	 * consumed.
	 */
	private void parse(byte data[], long offset) throws Exception {
		final String method = strings[0];
		debug.entry(strings[10], className, strings[26]);
		if (debug.isOn(strings[21])) {
			final int dataLength = data.length;
			// At most 28 bytes are traced: a 20-byte array at offset 0 traces all 20, and the
			// length check below then rejects it.
			final int nbytes = (HEADER_SIZE > dataLength - (int) offset) ? (dataLength - (int) offset) : HEADER_SIZE;
			final byte headerBytes[] = new byte[nbytes];
			System.arraycopy(data, (int) offset, headerBytes, 0, nbytes);
			debug.trace(strings[21], className, strings[26], headerBytes);
		}

		final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		final DataInputStream dis = new DataInputStream(byteArrayInputStream);
		// ByteArrayInputStream.skip returns fewer bytes than asked when offset runs past the end,
		// for example 40 for offset 50 on a 40-byte array, and that case is rejected here.
		if (dis.skip(offset) != offset) {
			throw new EkmException(messages.getString(strings[29]), className, method, (byte) 80);
		}

		// All 28 header bytes must remain after the skip, so the reads below cannot reach end of
		// stream.
		if (byteArrayInputStream.available() < HEADER_SIZE) {
			throw new EkmException(messages.getFormattedString(strings[27],
					new Object[] { strings[3], strings[20] }), className, method, (byte) 115);
		}
		this.signature = dis.readInt();
		this.count = dis.readInt();
		this.timestamp = dis.readInt();
		this.extent = dis.readInt();
		this.type = dis.readByte();

		// The high nibble of this byte must equal 2 and the low nibble must be 0, which matches
		// the 0x20 that toBytes writes.
		byte b = dis.readByte();
		int reserved = (b >> 4) & 0xF;
		if (reserved != formatVersion) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[28] }), className, method, (byte) 115);
		}

		int formatVersion = b & 0xF;
		if (formatVersion != reservedByte1) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[4] }), className, method, (byte) 115);
		}

		// This byte must be zero.
		byte hopCount = dis.readByte();
		if (hopCount != reservedByte2) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[13] }), className, method, (byte) 115);
		}

		// In the flags byte, bits 6-5, bit 3 and bit 1 must be zero, while bits 7 and 0 are not
		// checked.
		b = dis.readByte();
		reserved = (b >> 5) & 0x3;
		if (reserved != reservedByte3) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[11] }), className, method, (byte) 115);
		}

		reserved = (b >> 3) & 0x1;
		if (reserved != reservedByte4) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[16] }), className, method, (byte) 115);
		}

		reserved = (b >> 1) & 0x1;
		if (reserved != reservedByte2) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[1] }), className, method, (byte) 115);
		}

		// Bit 4 carries compressed and bit 2 carries encrypted, each stored as 0 or 1.
		this.compressed = (byte) ((b >> 4) & 0x1);
		this.encrypted = (byte) ((b >> 2) & 0x1);
		this.offset = dis.readInt();
		this.totalLength = dis.readInt();
		// totalLength counts the header plus what follows it, so the bytes left after the header
		// must cover totalLength minus 28. With 100 bytes at offset 0, totalLength 100 passes
		// because 72 bytes remain, and 101 fails.
		if (byteArrayInputStream.available() < (this.totalLength - HEADER_SIZE)) {
			throw new EkmException(messages.getFormattedString(strings[30],
					new Object[] { strings[22], strings[24] }), className, method, (byte) 115);
		}
		debug.exit(strings[21], className, strings[26]);
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getExtent() {
		return this.extent;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	public byte getType() {
		return this.type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getCompressed() {
		return this.compressed;
	}

	public void setCompressed(byte compressed) {
		this.compressed = compressed;
	}

	public byte getEncrypted() {
		return this.encrypted;
	}

	public void setEncrypted(byte encrypted) {
		this.encrypted = encrypted;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int p_offset) {
		offset = p_offset;
	}

	public int getTotalLength() {
		return this.totalLength;
	}

	public void setTotalLength(int p_totalLength) {
		totalLength = p_totalLength;
	}

	/**
	 * Always yields 28 bytes; signature and timestamp have no setters, so on a default-constructed
	 * block they are written as 0.
	 */
	public byte[] toBytes() throws Exception {
		final String method = strings[2];
		debug.entry(strings[21], className, method);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
		dos.writeInt(this.signature);
		dos.writeInt(this.count);
		dos.writeInt(this.timestamp);
		dos.writeInt(this.extent);
		dos.writeByte(this.type);

		// Shifting 2 into the high nibble gives 0x20.
		final byte formatByte = formatVersion << 4 | 0;
		dos.writeByte(formatByte);

		dos.writeByte(reservedByte2);

		// Only the low bit of compressed and encrypted is kept, so both set gives 0x10 | 0x04 =
		// 0x14; the reserved terms all contribute zero.
		byte b = (byte) ((reservedByte3 & 0x3) << 5 | (reservedByte4 & 0x1) << 3 | (reservedByte2 & 0x1) << 1
				| (this.compressed & 0x1) << 4 | (this.encrypted & 0x1) << 2);
		dos.writeByte(b);
		dos.writeInt(this.offset);
		dos.writeInt(this.totalLength);
		final byte rtn[] = byteArrayOutputStream.toByteArray();
		if (debug.isOn(strings[21]) == true) {
			debug.trace(strings[21], className, strings[17], rtn);
		}
		debug.exit(strings[21], className, strings[17]);
		return rtn;
	}

	public void beginWrite() {
		DumpableRecord.printTitle(strings[19]);
	}

	/**
	 * Prints the title first, then each field through DumpableRecord, rebuilding the flags byte
	 * the same way toBytes does.
	 */
	public void writeFields() {
		beginWrite();
		DumpableRecord.printIntField(0, strings[9], this.signature);
		DumpableRecord.printIntField(4, strings[25], this.count);
		DumpableRecord.printIntField(8, strings[14], this.timestamp);
		DumpableRecord.printIntField(11, strings[12], this.extent);
		DumpableRecord.printByteField(16, strings[18], this.type);
		final byte hopCount = 32;
		DumpableRecord.printByteField(17, strings[23], hopCount);
		final byte diagByte = reservedByte1;
		DumpableRecord.printByteField(18, strings[15], diagByte);
		final byte b = (byte) ((reservedByte3 & 0x3) << 5 | (reservedByte4 & 0x1) << 3 | (reservedByte2 & 0x1) << 1
				| (this.compressed & 0x1) << 4 | (this.encrypted & 0x1) << 2);
		DumpableRecord.printFlagsField(19, strings[7], b);
		DumpableRecord.printIntField(20, strings[5], this.offset);
		DumpableRecord.printIntField(24, strings[6], this.totalLength);
	}

	// Decodes the message keys from two packed blocks of length-prefixed segments;
	// the first block is XORed with key 82, the second with key 70.
	static {
		// Holds 31 entries, and the rest of the class reads indexes 0 to 30.
		final String decoded[] = new String[31];
		int decodedCount = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\n';
		int position = -1;
		int key = 82;
		boolean secondBlock = false;
		// Each pass decodes one segment; the character just after a segment gives the next
		// segment's length, and the increment at the top steps past that length character.
		while (true) {
			position++;
			String segment = packed.substring(position, position + segmentLength);
			char chars[] = segment.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character index and is combined with the
				// block key before the XOR.
				switch (index % 7) {
				case 0:
					mask = 123;
					break;

				case 1:
					mask = 82;
					break;

				case 2:
					mask = 54;
					break;

				case 3:
					mask = 27;
					break;

				case 4:
					mask = 56;
					break;

				case 5:
					mask = 38;
					break;

				default:
					mask = 41;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[decodedCount++] = new String(chars).intern();
			// When the first block is used up, the state resets to the start of the second block;
			// once the second block is done, the loop ends.
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
			} else if (!secondBlock) {
				packed = "";
				packedLength = "".length();
				segmentLength = '\n';
				position = -1;
				key = 70;
				secondBlock = true;
			} else {
				break;
			}
		}
		// strings must be assigned before messages is built, since the PropertyResource takes
		// strings[8]; parse and toBytes then rely on debug and messages being set here.
		strings = decoded;
		className = KeyBlock.class.getName();
		debug = KMSDebug.getInstance();
		messages = new PropertyResource(strings[8]);
	}
}
