package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class ProtocolElement {
	public static final byte CODE_NONE = 0;
	public static final byte CODE_BASE = 34;
	public static final byte CODE_COUNT = 35;
	public static final byte CODE_DATA = 36;
	public static final byte CODE_END = 37;
	public static final byte CODE_FLAG = 38;
	public static final byte CODE_GROUP = 39;
	public static final byte CODE_HEADER = 40;
	public static final byte CODE_ITEM = 41;
	public static final byte CODE_JOB = 42;
	public static final byte CODE_KEY = 43;
	public static final byte CODE_LENGTH = 46;
	public static final byte CODE_MARK = -128;
	public static final byte CODE_NAME = -127;
	public static final byte CODE_OPTION = -126;
	public static final byte CODE_PAD = -125;

	protected PropertyResource messages;

	public static final byte CODE_ROOT = (byte) 0x00;

	protected static final KMSDebug debugLog;

	protected static final int HEADER_SIZE = 4;

	protected byte reserved;
	protected byte type;
	protected short length;
	protected byte flags;

	private static final String className;

	public ProtocolElement() throws Exception {
		messages = new PropertyResource(lookupStrings[9]);
	}

	public ProtocolElement(byte[] data) throws Exception {
		messages = new PropertyResource(lookupStrings[9]);
		parse(data, 0);
	}

	public ProtocolElement(byte[] data, long offset) throws Exception {
		messages = new PropertyResource(lookupStrings[13]);
		debugLog.trace(lookupStrings[2], className, lookupStrings[17],
				String.valueOf(offset));
		parse(data, offset);
	}

	private void parse(byte[] data, long offset) throws Exception {
		debugLog.trace(lookupStrings[2], className, lookupStrings[20],
				String.valueOf(offset));
		String sourceMethod = lookupStrings[25];

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);

		try {
			if (dis.available() < (HEADER_SIZE + offset))
				throw new ProtocolException(
						messages.getString(lookupStrings[1]),
						className, lookupStrings[24],
						(byte) 127);
		} catch (Exception e) {
			throw wrap(e);
		}

		try {
			if (dis.skip(offset) != offset)
				throw new ProtocolException(
						messages.getString(lookupStrings[15]), className,
						lookupStrings[24], (byte) 80);
		} catch (Exception e) {
			throw wrap(e);
		}

		try {
			type = dis.readByte();
			flags = dis.readByte();
			length = dis.readShort();

			if (dis.available() < length - HEADER_SIZE)
				throw new ProtocolException(
						messages.getString(lookupStrings[15]), className,
						lookupStrings[24], (byte) 127);
		} catch (Exception e) {
			throw wrap(e);
		}

		try {
			if (debugLog.isOn(lookupStrings[2])) {
				traceBytes(this.getClass().getName(), data, (int) offset);
			}
		} catch (Exception e) {
			throw wrap(e);
		}

		try {
			if ((flags & 127) != 0) {
				Object[] args = new Object[2];
				args[0] = lookupStrings[5];
				args[1] = lookupStrings[14]
						+ Integer.toHexString(flags);
				throw new ProtocolException(
						messages.getFormattedString(lookupStrings[22],
								args), className, sourceMethod,
						(byte) 127);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
		flags = (byte) ((flags & 128) >> 7); // store just the flag

		debugLog.exit(lookupStrings[2], className, lookupStrings[24]);
	}

	public byte[] encode() throws Exception {
		debugLog.entry(lookupStrings[2], className, lookupStrings[16]);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		dos.writeByte(type);
		dos.writeByte((flags << 7));
		dos.writeShort(length);

		debugLog.exit(lookupStrings[2], className, lookupStrings[19]);

		return bos.toByteArray();
	}

	public void setType(byte newValue) {
		this.type = newValue;
	}

	public byte getType() {
		return type;
	}

	public short getLength() {
		return length;
	}

	public byte getChildType() {
		return CODE_NONE;
	}

	public static ProtocolElement[] linkAll(Vector peVector) {
		debugLog.entry(lookupStrings[2], className, lookupStrings[21]);

		if (peVector == null)
			return null; // nothing to do
		else if (peVector.size() == 0)
			return new ProtocolElement[0]; // return empty array

		Object[] objArray = peVector.toArray();
		ProtocolElement[] peArray = new ProtocolElement[peVector.size()];

		peArray[0] = (ProtocolElement) objArray[0];

		for (int i = 0; i < objArray.length; i++) {
			peArray[i] = (ProtocolElement) objArray[i];

			if (i == objArray.length - 1) {
				peArray[i].setType(CODE_NONE);
			} else {
				peArray[i + 1] = (ProtocolElement) objArray[i + 1];
				peArray[i].setType(peArray[i + 1].getChildType());
			}
		}

		debugLog.entry(lookupStrings[2], className, lookupStrings[23]);

		return peArray;
	}

	public String toHexString() throws Exception {
		StringBuffer output = new StringBuffer();
		byte[] byteArray = encode();

		for (int i = 0; i < byteArray.length; i++) {
			String temp = Integer.toHexString(byteArray[i] & 0xff);
			output.append(i);
			output.append(lookupStrings[6]);
			output.append(temp);
			output.append("\n");
		}

		return output.toString();
	}

	public void reset() {
		RecordWriter.printTitle(lookupStrings[4]);
	}

	protected void traceBytes(String root, byte[] buffer, int offset) {
		debugLog.entry(lookupStrings[12], className, lookupStrings[3]);

		// copy at most the element's length from the remaining buffer
		int len = (buffer.length - offset);
		if (length < len)
			len = length;
		byte[] byteArray = new byte[len];
		System.arraycopy(buffer, offset, byteArray, 0, len);

		debugLog.trace(lookupStrings[2], className, lookupStrings[18],
				lookupStrings[11] + root);
		debugLog.trace(lookupStrings[2], className, lookupStrings[7],
				String.valueOf(offset));
		debugLog.trace(lookupStrings[2], className, lookupStrings[18],
				byteArray);
		debugLog.exit(lookupStrings[2], className, lookupStrings[18]);
	}

	public void saveState() {
		reset();
		RecordWriter.printByteLine(0, lookupStrings[10], type);
		RecordWriter.printByteLine(1, lookupStrings[0], (byte) (flags << 7));
		RecordWriter.printShortLine(2, lookupStrings[8], length);
	}

	private static Exception wrap(Exception e) {
		return e;
	}

	private static final String[] lookupStrings;
	static {
		// decode two length-prefixed blobs of XOR-masked strings
		String[] s = new String[26];
		int idx = 0;
		String temp = "";
		int strLen = temp.length();
		char c = '\u0004';
		int pos = -1;
		int xor = 60;
		boolean secondBlob = false;

		while (true) {
			pos++;
			char[] b = temp.substring(pos, pos + c).toCharArray();
			int decode = 0;
			do {
				int mask;
				switch (decode % 7) {
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 103;
					break;
				}
				b[decode] = (char) (b[decode] ^ (xor ^ mask));
				decode++;
			} while (decode < b.length);

			s[idx++] = new String(b).intern();

			if ((pos += c) < strLen) {
				c = temp.charAt(pos);
				continue;
			}
			if (secondBlob)
				break;

			secondBlob = true;
			temp = "";
			strLen = "".length();
			c = '\n';
			pos = -1;
			xor = 38;
		}

		lookupStrings = s;
		debugLog = KMSDebug.getInstance();
		className = ProtocolElement.class.getName();
	}
} // end of ProtocolElement
