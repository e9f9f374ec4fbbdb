/*
 * Reads and writes one data record of a key server message: a tag byte, three zero bytes and a
 * variable-length value, placed after the header that ProtocolElement handles. The byte-array
 * constructors let the superclass read its header first, which sets the flags and length fields
 * that parse4 then checks and uses to size the value. encode goes the other way: it sets length
 * from the value, asks the superclass for its header bytes and appends the record body. Each
 * method brackets its work with debugger entry and exit calls whose texts come from the shared
 * messages table.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DataRecord extends ProtocolElement {
	public final static byte VERSION = 0x01;
	public final static byte TYPE_TAG = 0x0b;
	private final static int FLAGS = 0x01;
	private final static short RESERVED = 0x0000;
	/**
	 * Counts the 4-byte element header plus the tag, the zero byte and the reserved short; length
	 * minus this gives the value size.
	 */
	private final static byte HEADER_LENGTH = 8;

	/**
	 * Filled once by the static block below and read at fixed positions for debug and error texts.
	 */
	private final static String[] messages;
	private static String className5;

	private KMSDebug debugger = KMSDebug.getInstance();

	private byte tag;
	private byte[] value;

	static {


		/* BEGIN DECRYPT CODE */
		{
			int N_decode = 0;
			String[] ss_decode = new String[35];
			String xx_decode = "";
			int len_decode = xx_decode.length();
			int step_decode = 8;
			int kk_decode = -1;
			int key_decode = 115;
			int u_decode = -1;
			String dd_decode;
			while (true) {
				kk_decode++;
				dd_decode = xx_decode.substring(kk_decode, kk_decode + step_decode);
				char[] b1 = dd_decode.toCharArray();
				int m_decode = 0;
				do {
					b1[m_decode] = (char)(b1[m_decode] ^ (key_decode ^ (new int[]{47,94,74,16,55,7,50})[m_decode % 7]));
					m_decode++;
				} while (m_decode < b1.length);
				ss_decode[N_decode++] = new String(b1).intern();
				kk_decode += step_decode;
				if (kk_decode < len_decode) {
					// the next chunk length is stored in the character that follows
					step_decode = xx_decode.charAt(kk_decode);
					continue;
				}
				if (u_decode == 0) {
					break;
				}
				// switch to the second packed block
				xx_decode = "";
				len_decode = xx_decode.length();
				step_decode = 8;
				kk_decode = -1;
				key_decode = 58;
				u_decode = 0;
			}
			messages = ss_decode;
			className5 = DataRecord.class.getName();
		}
		/* END DECRYPT CODE */


	}

	public DataRecord() throws Exception {
		debugger.entry(messages[3], className5, messages[2]);

		// parse4 accepts only flag value 1, so a record built here starts with that value.
		flags = FLAGS;

		debugger.exit(messages[3], className5, messages[2]);
	}

	public DataRecord(byte[] data) throws Exception {
		super(data);
		debugger.entry(messages[3], className5, messages[2]);

		// Offset 4 skips the element header that super(data) has already read.
		parse4(data, 4L);

		debugger.exit(messages[3], className5, messages[2]);
	}

	public DataRecord(byte[] data, long skipBytes) throws Exception {
		super(data, skipBytes);
		debugger.entry(messages[3], className5, messages[2]);

		// The 4 extra bytes step over the element header that sits after the caller's own skipped
		// prefix.
		parse4(data, (skipBytes + 4L));

		debugger.exit(messages[3], className5, messages[2]);
	}

	private void parse4(byte[] data, long skipBytes) throws Exception {
		/** Method Basics **/
		String sourceName = messages[25];
		/** Method Body **/
		debugger.entry(messages[3], className5, messages[14]);

		// flags was set by the superclass constructor from the header bytes.
		if (flags != 0x01) {
			throw new ProtocolException(SecureMessage.getFormattedString(
					messages[26], new Object[] { messages[2],
							messages[17] }), className5, sourceName,
					(byte) 127);
		}

		ByteArrayInputStream b_i = new ByteArrayInputStream(data);
		DataInputStream d_i = new DataInputStream(b_i);

		// skip returns fewer bytes when data is shorter than the offset, and that is reported as a
		// short message.
		long recordOffset = d_i.skip(skipBytes);
		if (recordOffset != skipBytes) {
			throw new ProtocolException(SecureMessage.getString(messages[15]),
					className5, sourceName,
					(byte) 80);
		}

		tag = d_i.readByte();
		if (tag != TYPE_TAG) {
			throw new ProtocolException(SecureMessage.getFormattedString(
					messages[26], new Object[] { messages[2],
							messages[8] }), className5, sourceName,
					(byte) 127);
		}

		// This byte and the short after it must both be zero.
		byte r = d_i.readByte();
		if (r != 0x00) {
			throw new ProtocolException(SecureMessage.getFormattedString(
					messages[26], new Object[] { messages[2],
							messages[27] }), className5, sourceName,
					(byte) 127);
		}

		int r2 = d_i.readShort();
		if (r2 != RESERVED) {
			throw new ProtocolException(SecureMessage.getFormattedString(
					messages[26], new Object[] { messages[2],
							messages[11] }), className5, sourceName,
					(byte) 127);
		}

		// Example: length 12 gives a 4-byte value; a length of 8 or less leaves no value and is
		// rejected.
		int dl = length - HEADER_LENGTH;

		if (dl < 1) {
			throw new ProtocolException(SecureMessage.getFormattedString(
					messages[26], new Object[] { messages[2],
							messages[18] }), className5, sourceName,
					(byte) 127);
		}

		value = new byte[dl];
		// ByteArrayInputStream returns fewer bytes, or -1, when data ends early, so the count
		// check catches truncated input.
		int vl = d_i.read(value, 0, dl);

		if (vl != dl) {
			throw new ProtocolException(SecureMessage.getString(messages[30]),
					className5, sourceName,
					(byte) 80);
		}

		debugger.exit(messages[3], className5, messages[14]);
	}

	public byte getTag() {
		debugger.entry(messages[3], className5, messages[16]);
		debugger.exit(messages[3], className5, messages[28]);
		return tag;
	}

	public void setTag(byte tg) {
		debugger.entry(messages[3], className5, messages[1]);
		this.tag = tg;
		debugger.exit(messages[3], className5, messages[10]);
	}

	public byte[] getValue() {
		debugger.entry(messages[3], className5, messages[21]);
		debugger.exit(messages[3], className5, messages[29]);
		// Returns the stored array itself, so changes made by the caller alter this record.
		return value;
	}

	public void setValue(byte[] d) {
		debugger.entry(messages[3], className5, messages[13]);
		this.value = d;
		debugger.exit(messages[3], className5, messages[20]);
	}

	@Override
	public byte[] encode() throws Exception {
		/** Method Basics **/
		String sourceName = messages[12];
		/** Method Body **/
		debugger.entry(messages[3], className5, messages[0]);

		// Length must be set before super.encode so the header carries the full size; the short
		// cast wraps once the value exceeds 32759 bytes.
		length = (short) (HEADER_LENGTH + (value == null ? 0 : value.length));

		ByteArrayOutputStream barr_o = new ByteArrayOutputStream();
		DataOutputStream d_o = new DataOutputStream(barr_o);

		byte[] header = super.encode();

		try {
			d_o.write(header);
			d_o.writeByte(tag);
			// The short and the byte here write the same three zero bytes that parse4 reads as a
			// byte and then a short.
			d_o.writeShort(RESERVED);
			d_o.writeByte(0);

			// A null value is rejected only after the header bytes went to the local buffer, which
			// is then dropped with the exception.
			if (value == null) {
				throw new ProtocolException(SecureMessage.getFormattedString(
						messages[6], new Object[] { messages[24],
								messages[32] }), className5, sourceName,
						(byte) 127);
			}
		} catch (Exception e) {
			throw e;
		}

		// DataOutputStream does not buffer, so writing straight to barr_o still puts the value
		// after the header.
		barr_o.write(value);

		debugger.exit(messages[3], className5, messages[0]);

		return barr_o.toByteArray();
	}

	@Override
	public void reset() {
		debugger.entry(messages[3], className5, messages[34]);
		BaseRecord.printTitle(messages[7]);
		debugger.exit(messages[3], className5, messages[31]);
	}

	@Override
	public void saveState() {
		debugger.entry(messages[4], className5, messages[22]);
		super.saveState();
		// Prints the body fields, each labelled with a byte position, after the superclass has
		// printed its header.
		BaseRecord.printByteLine(4, messages[23], tag);
		BaseRecord.printByteLine(5, messages[19], (byte) 0);
		BaseRecord.printByteLine(7, messages[33], (byte) 0);
		BaseRecord.printBytesSummary(8, messages[5], value);
		debugger.exit(messages[3], className5, messages[9]);
	}

	@Override
	public byte getChildType() {
		return 39;
	}
}
