package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PayloadRecord extends EkmRecord2 {

	public static final byte TYPE_VERSION = (byte) 0x01;
	public static final byte TYPE_TAG = (byte) 0x0B;

	private static final int FLAG_NONE2 = 0x01;
	private static final short RESERVED_SHORT = (short) 0x0000;
	private static final byte HEADER_LENGTH2 = 8;

	private byte type;
	private byte[] data;

	private KMSDebug debug2 = KMSDebug.getInstance();

	/*
	 * Creates a new record to be filled in and serialized.
	 */
	public PayloadRecord() throws Exception {
		debug2.entry(messages[0], className5, messages[8]);
		this.flags = FLAG_NONE2;
		debug2.exit(messages[25], className5, messages[26]);
	}

	/*
	 * Used when parsing records
	 */
	public PayloadRecord(byte[] source) throws Exception {
		super(source);
		debug2.entry(messages[25], className5, messages[26]);
		parse4(source, 4L);
		debug2.exit(messages[25], className5, messages[26]);
	}

	public PayloadRecord(byte[] source, long offset) throws Exception {
		super(source, offset);
		debug2.entry(messages[25], className5, messages[26]);
		parse4(source, offset + 4L);
		debug2.exit(messages[25], className5, messages[26]);
	}

	private void parse4(final byte[] source, final long offset) throws Exception {

		String methodName = messages[12];

		try {
			debug2.entry(messages[25], className5, messages[17]);

			if (flags != FLAG_NONE2) {
				String message = resources.getFormattedString(messages[1], new Object[]{messages[26], messages[30]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}

		} catch (Exception e) {
			throw wrap4(e);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(source);
		DataInputStream in = new DataInputStream(bais);

		try {
			if (in.skip(offset) != offset) {
				throw new EkmException(resources.getString(messages[5]), className5, methodName, (byte) 80);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		try {
			type = in.readByte();
			if (type != TYPE_TAG) {
				String message = resources.getFormattedString(messages[1], new Object[]{messages[26], messages[34]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		try {
			byte reserved = in.readByte();
			if (reserved != 0) {
				String message = resources.getFormattedString(messages[1], new Object[]{messages[26], messages[24]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		try {
			short reserved = in.readShort();
			if (reserved != RESERVED_SHORT) {
				String message = resources.getFormattedString(messages[1], new Object[]{messages[26], messages[31]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		int dataLength = (this.length - HEADER_LENGTH2);

		try {
			if (dataLength < 1) {
				String message = resources.getFormattedString(messages[1], new Object[]{messages[26], messages[22]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		try {
			this.data = new byte[dataLength];
			if (in.read(data, 0, dataLength) != dataLength) {
				throw new EkmException(resources.getString(messages[6]), className5, methodName, (byte) 80);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		debug2.exit(messages[25], className5, messages[17]);
	}

	public byte getType() {
		debug2.entry(messages[25], className5, messages[21]);
		debug2.exit(messages[25], className5, messages[10]);
		return this.type;
	}

	public void setType(byte type) {
		debug2.entry(messages[25], className5, messages[33]);
		this.type = type;
		debug2.exit(messages[25], className5, messages[11]);
	}

	public byte[] getData() {
		debug2.entry(messages[25], className5, messages[14]);
		debug2.exit(messages[25], className5, messages[15]);
		return this.data;
	}

	public void setData(byte[] data) {
		debug2.entry(messages[25], className5, messages[4]);
		this.data = data;
		debug2.exit(messages[25], className5, messages[16]);
	}

	@Override
	public byte[] toBytes() throws Exception {

		String methodName = messages[28];

		debug2.entry(messages[25], className5, messages[7]);

		this.length = (short) (HEADER_LENGTH2 + (this.data == null ? 0 : this.data.length));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		byte[] record = super.toBytes();

		try {
			out.write(record);
			out.writeByte(type);
			out.writeShort(RESERVED_SHORT);
			out.writeByte(0);

			if (data == null) {
				String message = resources.getFormattedString(messages[2], new Object[]{messages[26], messages[29]});
				throw new EkmException(message, className5, methodName, (byte) 127);
			}
		} catch (Exception e) {
			throw wrap4(e);
		}

		baos.write(data);

		debug2.exit(messages[25], className5, messages[7]);
		return baos.toByteArray();
	}

	@Override
	public void reportHeader() {
		debug2.entry(messages[25], className5, messages[3]);
		BaseRecord.printTitle(messages[27]);
		debug2.exit(messages[25], className5, messages[20]);
	}

	@Override
	public void report() {
		debug2.entry(messages[25], className5, messages[13]);
		super.report();
		BaseRecord.printByteField(4, messages[23], type);
		BaseRecord.printByteField(5, messages[19], (byte) 0);
		BaseRecord.printByteField(7, messages[18], (byte) 0);
		BaseRecord.printByteArraySummary(8, messages[9], data);
		debug2.exit(messages[25], className5, messages[32]);
	}

	@Override
	public byte getChainMarker() {
		return 39;
	}

	private static Exception wrap4(Exception e) {
		return(e);
	}

	private static final String[] messages;

	private static String className5;

	/*
	 * Decodes the string table: each packed string holds chunks, every chunk
	 * prefixed by its length; the first chunk's length is given up front.
	 */
	static {
		String[] table = new String[35];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 26;
		boolean lastSegment = false;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			table[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastSegment) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\r';
			pos = -1;
			key = 79;
			lastSegment = true;
		}
		messages = table;
		className5 = PayloadRecord.class.getName();
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 27;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
