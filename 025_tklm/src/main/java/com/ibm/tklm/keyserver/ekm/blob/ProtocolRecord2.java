/*
 * Handles the four-byte header that DataRecord builds on: a version byte, a flags byte and a
 * big-endian short giving the whole record length. Parsing first checks that the buffer holds the
 * header and the length it announces, then reduces the flag byte to a single bit. encode writes
 * the fields back, shifting that bit to position 7. Subclasses parse their body after HEADER_SIZE
 * and override encode, dump and getTag. linkRecords chains a list of records by writing each next
 * record's tag into the version byte.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * This class implements a four-byte wire header consisting of the version
 * field, the flags for the record, and the length of the entire record.
 */
public class ProtocolRecord2 {

	private static final String className;
	/**
	 * Every constructor creates it before parsing, so that parse errors can be formatted.
	 */
	protected PropertyResource resources;
	protected static final KMSDebug debug;
	private static final String[] STRINGS;

	/**
	 * getTag returns one of these per class, and linkRecords copies it into the version byte of
	 * the preceding record.
	 */
	public static final byte TAG_NONE = (byte) 0x00;
	public static final byte TAG_ID = (byte) 0x22;
	public static final byte TAG_NAME = (byte) 0x23;
	public static final byte TAG_VALUE = (byte) 0x24;
	public static final byte TAG_TYPE = (byte) 0x25;
	public static final byte TAG_LENGTH = (byte) 0x26;
	public static final byte TAG_FLAG = (byte) 0x27;
	public static final byte TAG_ATTR = (byte) 0x28;
	public static final byte TAG_KEY = (byte) 0x29;
	public static final byte TAG_CHECKSUM = (byte) 0x2A;
	public static final byte TAG_DATE = (byte) 0x2B;
	public static final byte TAG_PAD = (byte) 0x2E;
	public static final byte TAG_ERROR = (byte) 0x80;
	public static final byte TAG_OK = (byte) 0x81;
	public static final byte TAG_WARN = (byte) 0x82;
	public static final byte TAG_INFO = (byte) 0x83;

	public static final byte TAG_ROOT = TAG_NONE;

	/**
	 * This is the size of version, flags and length together; subclass bodies start at offset +
	 * HEADER_SIZE.
	 */
	protected static final 
	int HEADER_SIZE = 4;

	/*
	 * Record instance tracking;
	 */
	protected
	byte tag;
	/**
	 * After parsing, this holds the raw first byte. linkRecords overwrites it with the next
	 * record's tag.
	 */
	protected
	byte version;
	/**
	 * Total record size in bytes including this header, read as a signed short.
	 */
	protected
	short length;
	/**
	 * After parsing, this is 0 or 1, the top bit of the wire byte; encode shifts it back to bit 7.
	 */
	protected
	byte flags;

	// Decodes the packed message strings: two pools of length-prefixed chunks, each with its own key.
	static {
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int position = -1;
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 68);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = 12;
		position = -1;
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 7);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		STRINGS = decoded;
		debug = KMSDebug.getInstance();
		className = ProtocolRecord2.class.getName();
	}

	/**
	 * XORs each char with key combined with a mask that cycles over seven values by position, then
	 * interns the result.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 55;
				break;
			case 2:
				mask = 74;
				break;
			case 3:
				mask = 52;
				break;
			case 4:
				mask = 17;
				break;
			case 5:
				mask = 66;
				break;
			default:
				mask = 46;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Leaves version, flags and length at zero for a record that will be filled in and encoded.
	 */
	public ProtocolRecord2() throws Exception {
		resources = new PropertyResource(STRINGS[9]);
	}
	
	public ProtocolRecord2(byte[] buffer) throws Exception {
		resources = new PropertyResource(STRINGS[9]);
		parseRecord(buffer, 0);
	}

	public ProtocolRecord2(byte[] buffer, long offset) throws Exception {
		resources = new PropertyResource(STRINGS[8]);
		debug.trace(STRINGS[16], className, STRINGS[10], String.valueOf(offset));
		parseRecord(buffer, offset);
	}

	private void parseRecord(byte[] buffer, long offset) throws Exception {

		debug.trace(STRINGS[16], className, STRINGS[0], String.valueOf(offset));
		String currentMethod = STRINGS[19];

		// available() on a fresh ByteArrayInputStream is the whole buffer length, so the first
		// check needs offset + 4 bytes. A 3-byte buffer at offset 0 throws code 127.
		ByteArrayInputStream input = new ByteArrayInputStream(buffer);
		DataInputStream stream = new DataInputStream(input);

		// See if we have enough to skip over.
		if (stream.available() < (offset + HEADER_SIZE)) {
			throw new EkmException(resources.getString(STRINGS[20]), className, STRINGS[21], (byte) 127);
		}

		if (stream.skip(offset) != offset) {
			throw new EkmException(resources.getString(STRINGS[6]), className, STRINGS[21], (byte) 80);
		}

		version = stream.readByte();
		flags = stream.readByte();
		length = stream.readShort();
		// The rest of the record must also fit. With a 20-byte buffer, offset 0 and length 12, 16
		// bytes remain against 8 needed.
		if (stream.available() < (length - HEADER_SIZE)) {
			throw new EkmException(resources.getString(STRINGS[6]), className, STRINGS[21], (byte) 127);
		}

		// Print out the byte number and all the bytes it consists.
		if (debug.isOn(STRINGS[16])) {
			traceBody(this.getClass().getName(), buffer, (int)offset);
		}

		// Only the top bit may be set: 0x80 and 0x00 pass, while 0x81 throws.
		if ((flags & 0x7F) != 0) {
			throw new EkmException(resources.getFormattedString(STRINGS[25],
					new Object[] { STRINGS[5],
					STRINGS[13] + Integer.toHexString(flags) }), className, currentMethod, (byte) 127);
		}

		// flags & 0x80 is computed as an int, so a wire byte of 0x80 becomes 128 and then 1, and
		// 0x00 stays 0.
		flags = (byte) ((flags & 0x80) >> 7);

		debug.exit(STRINGS[16], className, STRINGS[21]);
	}

	public byte[] encode() throws Exception {

		debug.entry(STRINGS[14], className, STRINGS[12]);

		ByteArrayOutputStream array = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(array);
		stream.writeByte(version);
		// flags << 7 turns 1 into 128, and writeByte keeps only the low 8 bits, giving 0x80 again.
		stream.writeByte(flags << 7);
		// Written high byte first, which is the order readShort expects in parseRecord.
		stream.writeShort(length);
		debug.exit(STRINGS[16], className, STRINGS[15]);
		return array.toByteArray();
	}

	/**
	 * Sets the version.
	 * @param version The version to set.
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * @return Returns the version.
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * @return Returns the length.
	 */
	public short getLength() {
		return length;
	}

	/**
	 * Returns null for a null list and an empty array for an empty one. Each element must be a
	 * ProtocolRecord2, or the cast throws ClassCastException.
	 */
	static public ProtocolRecord2[] linkRecords(Vector records) {
		debug.entry(STRINGS[16], className, STRINGS[3]);

		if (records == null) {
			return null;
		}

		if (records.size() == 0) {
			return new ProtocolRecord2[0];
		}

		Object[] objects = records.toArray();
		ProtocolRecord2[] result = new ProtocolRecord2[records.size()];
		result[0] = (ProtocolRecord2) objects[0];

		// For records A, B, C: A's version becomes B's tag, B's becomes C's, and C's becomes
		// TAG_NONE.
		for (int i = 0; i < objects.length; i++) {
			result[i] = (ProtocolRecord2) objects[i];
			if (i == objects.length - 1) {
				result[i].setVersion(TAG_NONE);
			} else {
				result[i + 1] = (ProtocolRecord2) objects[i + 1];
				result[i].setVersion(result[i + 1].getTag());
			}
		}
		// This closing trace call sits before the return; the null and empty early returns skip
		// it.
		debug.entry(STRINGS[16], className, STRINGS[22]);
		return result;

	}

	/**
	 * Encodes the record and lists one line per byte: the index, a separator and the hex value.
	 */
	public String describe() throws Exception {

		StringBuffer sb = new StringBuffer();
		String temp;
		byte[] b = encode();
		int i = 0;

		for(i=0; i < b.length; i++)
		{
			// Masking with 0xff stops sign extension, so byte 0x80 prints as 80 instead of
			// ffffff80. Values below 0x10 print without a leading zero, so 0x0B prints as b.
			temp = Integer.toHexString((int)b[i]&0x000000ff);
			sb.append(i);
			sb.append(STRINGS[1]);
			sb.append(temp);
			sb.append("\n");
		}
		return sb.toString();
	}

	public void startDump() {
		ProtocolRecord.printCentered(STRINGS[2]);
	}

	/**
	 * Copies the lesser of the bytes left after nExtract and the parsed length. For example, a
	 * 20-byte buffer at offset 4 with length 12 traces 12 bytes.
	 */
	protected void traceBody(String theClass, byte[] voBytes, int nExtract){
		debug.entry(STRINGS[16], className, STRINGS[18]);

		int nStartByte = voBytes.length;
		nStartByte = nStartByte - nExtract;
		if (nStartByte > length){
			nStartByte = length;
		}
		byte[] oBytesTrace = new byte[nStartByte];
		System.arraycopy(voBytes, nExtract, oBytesTrace, 0, oBytesTrace.length);
		debug.trace(STRINGS[16], className, STRINGS[4], STRINGS[17] + theClass); 

		debug.trace(STRINGS[16], className, STRINGS[7], String.valueOf(nExtract));

		debug.trace(STRINGS[16], className, STRINGS[4], oBytesTrace);		
		debug.exit(STRINGS[16], className, STRINGS[4]);
	}

	/**
	 * Subclasses override this; linkRecords reads it to fill the version byte of the preceding
	 * record.
	 */
	public byte getTag(){
		return TAG_NONE;
	}

	public void dump() {
		startDump();
		ProtocolRecord.printByte(0, STRINGS[24], version);

		// flags is shifted back so the printed value matches the wire byte, 0x80 or 0x00.
		ProtocolRecord.printByte(1, STRINGS[11], (byte) (flags << 7));

		ProtocolRecord.printShort(2, STRINGS[23], length);
	}

}
