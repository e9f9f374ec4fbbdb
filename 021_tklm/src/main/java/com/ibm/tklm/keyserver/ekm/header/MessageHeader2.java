package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class MessageHeader2 {
	// Tag values.
	public static final byte TAG_NONE = 0x00;
	public static final byte TAG_LINK = 0x22;
	public static final byte TAG_ITEM = 0x23;
	public static final byte TAG_ITEM_LIST = 0x24;
	public static final byte TAG_TEXT = 0x25;
	public static final byte TAG_BYTES = 0x26;
	public static final byte TAG_INT = 0x27;
	public static final byte TAG_LONG = 0x28;
	public static final byte TAG_BOOL = 0x29;
	public static final byte TAG_ENUM = 0x2A;
	public static final byte TAG_DATE = 0x2B;
	public static final byte TAG_END = 0x2E;
	
	public static final byte TAG_CRITICAL = (byte) 0x80;
	public static final byte TAG_OPTIONAL = (byte) 0x81;
	public static final byte TAG_REQUIRED = (byte) 0x82;
	public static final byte TAG_EXTENSION = (byte) 0x83;

	// Resource handler for error messages.
	protected PropertyResource resources;

	// Message header flags.
	public static final byte FLAG_NONE = 0;

	// Internal debugging configuration.
	protected static final KMSDebug debug = KMSDebug.getInstance();

	// Size of the header.
	protected static final int HEADER_SIZE = 4;

	// Fields.
	protected byte type;
	protected byte version;
	protected short length;
	protected byte critical; // After parsing, holds the criticality bit in the lowest bit.
    
	// Class name for debug messages. 
	private static final String className = MessageHeader2.class.getName();

	// Encoded strings used in this class.
	private static final String[] strings;

	static {
		String[] decoded = new String[26];
		int count = decodeStrings("", 10, 116, decoded, 0);
		decodeStrings("", 22, 73, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of an encoded string into the target array
	 * and returns the next free index.
	 */
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int next) {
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
						mask = 98;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 120;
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

	/**
	 * Constructor used when a new item is created.
	 */
	public MessageHeader2() throws Exception {
		super();
		resources = new PropertyResource(strings[18]);
	}
 
	/**
	 * Constructor that parses the header from the start of the byte array.
	 */
	public MessageHeader2(byte[] rawData) throws Exception {
		super();
		resources = new PropertyResource(strings[24]);
		parseBytes(rawData, 0);
	}

	/**
	 * Constructor that parses the header at the given offset of the byte array.
	 */
	public MessageHeader2(byte[] rawData, long offset) throws Exception {
		super();

		// Setup the error message resource handler.
		resources = new PropertyResource(strings[24]);

		debug.trace(strings[10], className, strings[1], String.valueOf(offset));

		parseBytes(rawData, offset);
	}

	/**
	 * Parses the raw data into a message header.
	 */
	private void parseBytes(byte[] rawData, long offset) throws Exception {
		debug.trace(strings[8], className, strings[19], String.valueOf(offset));

		String methodName = strings[13];

		ByteArrayInputStream bin = new ByteArrayInputStream(rawData);
		DataInputStream stream = new DataInputStream(bin);
		try {
			if (stream.available() < 0L + HEADER_SIZE + offset) {
				throw new EkmException(resources.getString(strings[14]), className, strings[6], (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError(ex);
		}
		try {
			long skipped = stream.skip(offset);
			if (skipped != offset) {
				throw new EkmException(resources.getString(strings[23]), className, strings[6], (byte) 80);
			}
		} catch (Exception ex) {
			throw wrapError(ex);
		}

		try {
			version = stream.readByte();
			critical = stream.readByte();
			length = stream.readShort();

			if (stream.available() < length - 4) {
				throw new EkmException(resources.getString(strings[23]), className, strings[6], (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError(ex);
		}

		try {
			if (debug.isOn(strings[10])) {
				traceBytes(this.getClass().getName(), rawData, (int) offset);
			}
		} catch (Exception ex) {
			throw wrapError(ex);
		}

		try {
			byte flag = (byte) (critical & 0x7f);

			if (flag != FLAG_NONE) {
				String value = Integer.toHexString(critical);
				throw new EkmException(resources.getFormattedString(strings[0], new Object[] { strings[7], strings[5] + value }), className, methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapError(ex);
		}
		critical = (byte) ((critical & 0x80) >> 7);

		debug.exit(strings[10], className, strings[6]);
	}

	/**
	 * Serializes the object into a byte array.
	 */
	public byte[] toBytes() throws Exception {
		debug.entry(strings[10], className, strings[2]);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		dos.writeByte(version);
		dos.writeByte(critical << 7);
		dos.writeShort(length);

		debug.exit(strings[10], className, strings[20]);

		return bos.toByteArray();
	}

	// --------------------------------------------------------------------------------
	// Getters & Setters

	/**
	 * Re-Sets the version field to the input value.
	 */
	public void setVersion(byte newVersion) {
		version = newVersion;
	}

	/**
	 * Returns the version field as a byte.
	 */
	public byte getVersion() {
		return version;

	}

	/**
	 * Returns the length field as a short.
	 */
	public short getLength() {
		return length;
	}
	
	// --------------------------------------------------------------------------------
	// Miscellaneous methods.

	/**
	 * Sets the version of each header in the chain to the type of the next one.
	 * The last one gets 0.
	 */
	public static MessageHeader2[] linkChain(Vector chain) {
		debug.entry(strings[10], className, strings[21]);

		if (chain == null) {
			return null;
		}
		else if (chain.size() == 0) {
			return new MessageHeader2[0];
		}

		Object[] obj = chain.toArray();
		MessageHeader2[] cList = new MessageHeader2[chain.size()];
		cList[0] = (MessageHeader2) obj[0]; 
		for (int i = 0; i < obj.length; i++) {
			cList[i] = (MessageHeader2) obj[i];

			if (i == obj.length - 1) {
				cList[i].setVersion((byte) 0);
			}
			else {
				cList[i + 1] = (MessageHeader2) obj[i + 1];
				cList[i].setVersion(cList[i + 1].getType());
			}
		}

		debug.entry(strings[10], className, strings[12]);

		return cList;
	}

	/**
	 * Returns a printout of the object in hex format.
	 */
	public String toHexDump() throws Exception {
		// Build a hex dump version of the object.
		StringBuffer rc = new StringBuffer();
		byte[] data = toBytes();

		for (int i = 0; i < data.length; i++) {
			String value = Integer.toHexString(data[i] & 255);
			rc.append(i);
			rc.append(strings[9]);
			rc.append(value);
			rc.append("\n");
		}

		return rc.toString();
	}

	public void beginDump() {
		DumpableRecord.printTitle(strings[25]);
	}

	/**
	 * Traces the raw bytes of this header, starting at the given offset.
	 */
	protected void traceBytes(String msgHeader, byte[] rawData, int offset) {
		debug.entry(strings[10], className, strings[4]);

		int copied = length;

		int available = rawData.length - offset;
		if (copied > available) {
			copied = available;
		}

		byte[] temp = new byte[copied];
		System.arraycopy(rawData, offset, temp, 0, copied);
		debug.trace(strings[10], className, strings[3], strings[11] + msgHeader);
		debug.trace(strings[10], className, strings[22], String.valueOf(offset));
		debug.trace(strings[10], className, strings[3], temp);

		debug.exit(strings[10], className, strings[3]);
	}	

	public byte getType() {
		return 0;
	}	

	public void dumpFields() {
		beginDump();		
		DumpableRecord.printByteField(0, strings[16], version);
		DumpableRecord.printByteField(1, strings[17], (byte) (critical << 7));
		DumpableRecord.printShortField(2, strings[15], length);
	}
	
	// Passes the exception on unchanged.
	private static Exception wrapError(Exception ex) {
		return ex;
	}	
}
