/*
 * Reads and writes a payload message: the parent's four-byte header, a four-byte payload header,
 * then the payload bytes. When parsing, the parent constructor runs first and fills version,
 * critical and length, and then parsePayload reads from four bytes past the header start and
 * checks each field against fixed values. When serializing, length is recomputed from the payload,
 * the parent writes its header, and the payload header and payload are appended. Most methods are
 * wrapped in entry and exit traces through a per-instance debug handle, and message text comes
 * from a string table built once when the class loads.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PayloadMessage extends MessageHeader2 {
	public static final byte VERSION = 0x01;
	public static final byte TYPE_PAYLOAD = 0x0B;

	private static final int REVISION = 0x01;
	private static final short RESERVED = 0x0000;
	/**
	 * Byte count of both headers together: length minus this gives the payload size, and payload
	 * size plus this gives length.
	 */
	private static final byte HEADER_LENGTH = (byte) 0x08;

	private static String className = PayloadMessage.class.getName();
	private byte payloadType;
	private byte[] payload;
	private KMSDebug debug2 = KMSDebug.getInstance();

	// Encoded strings used by this class.
	private static final String[] strings;

	static {
		// Sized to hold the chunks from both decode calls; the second call starts writing at the
		// index the first call returns.
		String[] decoded = new String[35];
		int count = decodeStrings("", 33, 60, decoded, 0);
		decodeStrings("", 10, 109, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of an encoded string into the target array
	 * and returns the next free index.
	 */
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int next) {
		// The first chunk's length is firstLength, and each later chunk's length is read from the
		// char just before that chunk; every char is XORed with key XOR a mask picked by its index
		// modulo 7, and the method returns once the position reaches the end of the packed text.
		int packedLength = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 106;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			target[next++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength) {
				return next;
			}
			chunkLength = packed.charAt(position);
		}
	}

	public PayloadMessage() throws Exception {
		super();
		debug2.entry(strings[27], className, strings[2]);

		// A new message is critical by default; toBytes shifts this bit up to 0x80 in the second
		// header byte.
		this.critical = 0x01;

		debug2.exit(strings[27], className, strings[2]);
	}

	public PayloadMessage(byte[] rawData) throws Exception {
		super(rawData);
		debug2.entry(strings[27], className, strings[2]);

		// Starts four bytes in, past the header the parent constructor has already read.
		parsePayload(rawData, 4);

		debug2.exit(strings[27], className, strings[2]);
	}

	public PayloadMessage(byte[] rawData, long offset) throws Exception {
		super(rawData, offset);
		debug2.entry(strings[27], className, strings[9]);

		parsePayload(rawData, offset + 4);

		debug2.exit(strings[27], className, strings[2]);
	}

	private void parsePayload(byte[] rawData, long offset) throws Exception {
		String methodName = strings[22];

		try {
			debug2.entry(strings[27], className, strings[28]);

			// The parent parse has already shifted the flag byte down to its top bit, so a message
			// with that bit cleared is rejected here.
			if (critical != (byte) 0x01) {
				throw new EkmException(resources.getFormattedString(strings[7], new Object[] { strings[2],
						strings[14] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		// This is a fresh stream over the whole array, so the offset has to be skipped again; a
		// short skip fails.
		ByteArrayInputStream bin = new ByteArrayInputStream(rawData);
		DataInputStream dis = new DataInputStream(bin);
		try {
			long skipped = dis.skip(offset);
			if (skipped != offset) {
				throw new EkmException(resources.getString(strings[25]), className, methodName, (byte) 80);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		try {
			payloadType = dis.readByte();
			if (payloadType != TYPE_PAYLOAD) {
				throw new EkmException(resources.getFormattedString(strings[34], new Object[] { strings[2],
						strings[16] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		try {
			// The byte after the payload type must be zero, and the two bytes after it must equal
			// RESERVED.
			final byte revision = dis.readByte();
			if (revision != 0) {
				throw new EkmException(resources.getFormattedString(strings[34], new Object[] { strings[2],
						strings[13] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		try {
			final short reserved = dis.readShort();
			if (reserved != RESERVED) {
				throw new EkmException(resources.getFormattedString(strings[34], new Object[] { strings[2],
						strings[3] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		// Example: length 16 gives 8 payload bytes; a length of 8 or less gives zero or a negative
		// value, which is rejected, so a parsed payload always holds at least one byte.
		int payloadLen = length - HEADER_LENGTH;
		try {
			if (payloadLen < 1) {
				throw new EkmException(resources.getFormattedString(strings[34], new Object[] { strings[2],
						strings[6] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		try {
			payload = new byte[payloadLen];
			// A single read call; if the array ends before payloadLen bytes are read, an error is
			// raised.
			int readBytes = dis.read(payload, 0, payloadLen);
			if (readBytes != payloadLen) {
				throw new EkmException(resources.getString(strings[5]), className, methodName, (byte) 80);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}

		debug2.exit(strings[27], className, strings[28]);
	}

	// --------------------------------------------------------------------------------
	// Getters & Setters

	/**
	 * Returns the payload type.
	 */
	public byte getPayloadType() {
		debug2.entry(strings[27], className, strings[8]);

		debug2.exit(strings[27], className, strings[20]);

		return payloadType;
	}

	/**
	 * Sets the payload type.
	 */
	public void setPayloadType(byte newPayloadType) {
		debug2.entry(strings[27], className, strings[12]);

		payloadType = newPayloadType;

		debug2.exit(strings[27], className, strings[24]);
	}

	/**
	 * Returns the payload as a byte array.
	 */
	public byte[] getPayload() {
		debug2.entry(strings[26], className, strings[18]);

		debug2.exit(strings[27], className, strings[17]);

		return payload;
	}

	/**
	 * Re-sets the "payload" field to the supplied byte array. No checking of
	 * the original data is done in this method.
	 */
	public void setPayload(byte[] newPayload) {
		debug2.entry(strings[27], className, strings[15]);

		payload = newPayload;

		debug2.exit(strings[27], className, strings[19]);
	}

	// --------------------------------------------------------------------------------
	// Methods to handle the data object.

	/**
	 * Serializes the object into a byte array.
	 */
	@Override
	public byte[] toBytes() throws Exception {
		String methodName = strings[4];
		debug2.entry(strings[27], className, strings[10]);

		// Example: a 5-byte payload gives length 13, which matches the 4+1+2+1+5 bytes written
		// below; this is set before super.toBytes so that the parent header carries the new
		// length.
		length = (short) (HEADER_LENGTH + payload.length);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		byte[] temp = super.toBytes();
		try {
			dos.write(temp);
			// Fields are written in this order: payloadType, a two-byte zero, then a one-byte
			// zero.
			dos.writeByte(payloadType);
			dos.writeShort(RESERVED);
			dos.writeByte(0);
			if (payload == null) {
				throw new EkmException(resources.getFormattedString(strings[34], new Object[] { strings[2],
						strings[11] }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError2(ex);
		}
		// The payload goes straight into the byte buffer; dos has no buffer of its own, so the
		// bytes stay in order behind the header.
		bos.write(payload);

		debug2.exit(strings[27], className, strings[10]);

		return bos.toByteArray();
	}

	@Override
	public void beginDump() {
		debug2.entry(strings[27], className, strings[31]);

		DumpableRecord.printTitle(strings[0]);

		debug2.exit(strings[27], className, strings[33]);
	}

	@Override
	public void dumpFields() {
		debug2.entry(strings[27], className, strings[23]);

		super.dumpFields();

		// Offsets 4, 5, 7 and 8 continue the parent's fields at 0 to 2, following the serialized
		// layout.
		DumpableRecord.printByteField(4, strings[1], payloadType);
		DumpableRecord.printByteField(5, strings[32], (byte) 0x00);
		DumpableRecord.printByteField(7, strings[29], (byte) 0x00);
		DumpableRecord.printBytesFieldIfSet(8, strings[30], payload);

		debug2.exit(strings[27], className, strings[21]);
	}

	@Override
	public byte getType() {
		// MessageHeader2.linkChain stores this value as the version of the header that comes
		// before this one in a chain.
		return MessageHeader2.TAG_INT;
	}

	// Passes the exception on unchanged.
	private static Exception wrapError2(Exception ex) {
		return ex;
	}		
}
