/*
 * Reads and writes the fixed 28-byte header at the start of a key-server message, using big-endian
 * fields through DataInputStream and DataOutputStream. The array constructors call parse, which
 * skips to an offset and reads magic, key count, checksum, attributes and format type. It then
 * reads two flag bytes around a reserved byte, followed by the metadata and payload lengths. Bad
 * version nibbles, set reserved bits or too little input raise a ProtocolException. toBytes writes
 * the same fields back in the same order, rebuilding both flag bytes from the sealed and
 * compressed flags, and describe prints each field with its byte offset.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EkmHeader {
	private static final byte version = 2;
	private static final byte reserved1 = 0;
	private static final byte reserved2 = 0;
	private static final byte reserved3 = 0;
	private static final byte reserved4 = 0;
	private static final String className;
	/**
	 * Sum of the field widths read by parse: four 4-byte ints, four single bytes, then two more
	 * 4-byte ints (16 + 4 + 8 = 28).
	 */
	public static final int HEADER_LENGTH = 28;
	private static KMSDebug debug;
	private static PropertyResource resources;
	private int keyCount;
	private int attributes;
	private byte formatType;
	private byte sealedFlag;
	private byte compressedFlag;
	private int metadataLength;
	private int payloadLength;
	/**
	 * Only parse assigns magic and checksum, so a header built with the no-argument constructor
	 * writes zero for both in toBytes.
	 */
	private int magic;
	private int checksum;
	private static final String[] strings;
	static {
		// The string table is packed into two encoded literals; each segment is preceded by its length
		final String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\n';
		int position = -1;
		// The first literal is unmasked with key 101 and the second with key 36.
		int key = 101;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				final int mask;
				// The mask cycles through seven values by character index within a segment, so
				// index 7 reuses the mask of index 0.
				switch (index % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 124;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			// The character after each segment holds the length of the next segment, so reading
			// continues until the position passes the end of the literal.
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// After the first literal ends, the loop resets to the second one with its own key,
			// and it stops when the second one ends.
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\n';
			position = -1;
			key = 36;
		}
		strings = decoded;
		className = EkmHeader.class.getName();
		debug = KMSDebug.getInstance();
		// This resource bundle supplies the text of every ProtocolException raised in parse.
		resources = new PropertyResource(strings[3]);
	}
	public EkmHeader() {
	}
	public EkmHeader(byte[] message) throws Exception {
		parse(message, 0);
	}
	public EkmHeader(byte[] message, long offset) throws Exception {
		parse(message, offset);
	}
	private void parse(byte[] message, long offset) throws Exception {
		String methodName = strings[24];
		debug.entry(strings[20], className, strings[19]);
		if (debug.isOn(strings[20])) {
			// Trace at most one header's worth of the incoming bytes
			final int messageLength = message.length - (int)offset;
			final int length;
			if (HEADER_LENGTH > messageLength) {
				length = messageLength;
			} else {
				length = HEADER_LENGTH;
			}
			final byte[] display = new byte[length];
			System.arraycopy(message, (int)offset, display, 0, length);
			debug.trace(strings[20], className, strings[19], display);
		}
		final ByteArrayInputStream bais = new ByteArrayInputStream(message);
		final DataInputStream dis = new DataInputStream(bais);
		try {
			// skip returns fewer bytes than requested when the array is shorter than the offset,
			// so an offset past the end fails here.
			if (dis.skip(offset) != offset) {
				throw new ProtocolException(resources.getString(strings[11]), className, methodName, (byte) 80);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			// Requiring all 28 bytes before any read means none of the readInt or readByte calls
			// below can reach the end of the stream.
			if (bais.available() < EkmHeader.HEADER_LENGTH) {
				throw new ProtocolException(resources.getFormattedString(strings[18], new Object[] { strings[22], strings[10]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		final int magic = dis.readInt();
		this.magic = magic;
		final int keyCount = dis.readInt();
		this.keyCount = keyCount;
		final int checksum = dis.readInt();
		this.checksum = checksum;
		final int attributes = dis.readInt();
		this.attributes = attributes;
		final byte formatType = dis.readByte();
		this.formatType = formatType;
		final int flags1 = dis.readByte();
		try {
			// The high nibble of byte 17 must be 2, which is what toBytes writes (0x20).
			if ((flags1 >> 4 & 15) != 2) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[12]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			if ((flags1 & 15) != 0) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[1]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			// Byte 18 is reserved: it must be zero and is not stored.
			if (dis.readByte() != 0) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[2]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		// In byte 19, bits 5, 6, 3 and 1 must be clear, bit 4 is the sealed flag and bit 2 the
		// compressed flag, and bits 0 and 7 are not checked. For example, 0x14 gives sealed 1 and
		// compressed 1, while 0x08 is rejected.
		final int flags2 = dis.readByte();
		try {
			if ((flags2 >> 5 & 3) != 0) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[21]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			if ((flags2 >> 3 & 1) != 0) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[8]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			if ((flags2 & 2) != 0) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[14]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		try {
			this.sealedFlag = (byte)(flags2 >> 4 & 1);
			this.compressedFlag = (byte)(flags2 >> 2 & 1);
			final int metadataLength = dis.readInt();
			this.metadataLength = metadataLength;
			final int payloadLength = dis.readInt();
			this.payloadLength = payloadLength;
			// payloadLength counts the whole message, header included: a value of 100 needs at
			// least 72 bytes left after the 28 header bytes.
			if (bais.available() < this.payloadLength - EkmHeader.HEADER_LENGTH) {
				throw new ProtocolException(resources.getFormattedString(strings[30], new Object[] { strings[25], strings[13]}), className, methodName, (byte) 115);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		debug.exit(strings[20], className, strings[19]);
	}
	public int getKeyCount() {
		return this.keyCount;
	}
	public void setKeyCount(int keyCount) {
		this.keyCount = keyCount;
	}
	public int getAttributes() {
		return this.attributes;
	}
	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}
	public byte getFormatType() {
		return this.formatType;
	}
	public void setFormatType(byte formatType) {
		this.formatType = formatType;
	}
	public byte getSealedFlag() {
		return this.sealedFlag;
	}
	public void setSealedFlag(byte sealedFlag) {
		this.sealedFlag = sealedFlag;
	}
	public byte getCompressedFlag() {
		return this.compressedFlag;
	}
	public void setCompressedFlag(byte compressedFlag) {
		this.compressedFlag = compressedFlag;
	}
	public int getMetadataLength() {
		return this.metadataLength;
	}
	public void setMetadataLength(int metadataLength) {
		this.metadataLength = metadataLength;
	}
	public int getPayloadLength() {
		return this.payloadLength;
	}
	public void setPayloadLength(int payloadLength) {
		this.payloadLength = payloadLength;
	}
	public byte[] toBytes() throws Exception {
		debug.entry(strings[23], className, strings[7]);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(this.magic);
		dos.writeInt(this.keyCount);
		dos.writeInt(this.checksum);
		dos.writeInt(this.attributes);
		dos.writeByte(this.formatType);
		// 2 shifted into the high nibble with a zero low nibble gives 0x20 (32), which is the only
		// value parse accepts.
		int flags1 = 2;
		flags1 = (flags1 << 4 & 240 | reserved1 & 15);
		dos.writeByte(flags1);
		dos.writeByte(reserved2);
		int flags2 = reserved3;
		// Only the low bit of each flag is kept, so a sealed flag of 3 is written as bit 4 set,
		// the same as 1.
		flags2 = (flags2 | (compressedFlag & 1) << 2 | (sealedFlag & 1) << 4);
		dos.writeByte(flags2);
		dos.writeInt(this.metadataLength);
		dos.writeInt(this.payloadLength);
		// Always 28 bytes long, since every field written has a fixed width.
		final byte[] result = baos.toByteArray();
		try {
			if (debug.isOn(strings[20])) {
				debug.trace(strings[20], className, strings[28], result);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		debug.exit(strings[20], className, strings[28]);
		return result;
	}
	public void startDescription() {
		BaseRecord.printTitle(strings[15]);
	}
	/**
	 * The offsets match the positions toBytes writes. The flag bytes are rebuilt from the stored
	 * flags rather than taken from the parsed input, so unchecked input bits 0 and 7 never appear.
	 */
	public void describe() {
		startDescription();
		BaseRecord.printIntLine(0, strings[4], this.magic);
		BaseRecord.printIntLine(4, strings[5], this.keyCount);
		BaseRecord.printIntLine(8, strings[0], this.checksum);
		BaseRecord.printIntLine(12, strings[17], this.attributes);
		BaseRecord.printByteLine(16, strings[9], this.formatType);
		int flags1 = 2;
		flags1 = (flags1 << 4 & 240 | reserved1 & 15);
		BaseRecord.printByteLine(17, strings[16], (byte)flags1);
		BaseRecord.printByteLine(18, strings[26], reserved2);
		int flags2 = reserved3;
		flags2 = (flags2 | (compressedFlag & 1) << 2 | (sealedFlag & 1) << 4);
		BaseRecord.printBitsLine(19, strings[6], (byte)flags2);
		BaseRecord.printIntLine(20, strings[29], this.metadataLength);
		BaseRecord.printIntLine(24, strings[27], this.payloadLength);
	}
	/**
	 * Returns the exception unchanged, so each catch in parse and toBytes rethrows the original
	 * exception, including any ProtocolException raised inside its own try.
	 */
	private static Exception wrap(Exception e) {
		return e;
	}
}
