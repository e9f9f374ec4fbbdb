/*
 * PayloadBlock is a record made of a 4-byte header, handled by the superclass, followed by
 * optional raw payload bytes, and its length field counts both. The parsing constructors let the
 * superclass read the header first, then readPayload rejects any nonzero flags, skips to the
 * payload start and copies length - 4 bytes. setPayload keeps length in step with the payload, and
 * encode writes the header bytes followed by the payload. Message texts come from a table built in
 * the static initializer.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import com.ibm.tklm.keyserver.ekm.header.EkmException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PayloadBlock extends ProtocolRecord2 {
	protected byte[] payload;
	private final static String[] messageParms;
	final private static String CLASS_NAME;

	protected final static int NO_OFFSET = 0;

	public PayloadBlock() throws Exception {
		flags = 0x00;
		payload = null;
		// A new block is header only, so its length is just the 4 header bytes.
		length = 4;
	}

	public PayloadBlock(byte[] buffer) throws Exception {
		super(buffer);

		readPayload(buffer, 4);
	}
	
	public PayloadBlock(byte[] buffer, long offset) throws Exception {
		super(buffer, offset);

		// The payload starts 4 bytes past the record's own start offset, after its header.
		readPayload(buffer, offset + 4);
	}

	private void readPayload(byte[] buffer, long offset) throws Exception {
		String methodName = messageParms[4];
		
		try {
			// The flags are the ones set by the superclass constructor; any nonzero value is
			// refused with code 127 before the buffer is read.
			if (flags != 0x00) {
				throw new EkmException(resources.getFormattedString(
						messageParms[8], new Object[] { messageParms[9],
								messageParms[12] + flags }), CLASS_NAME,
						methodName, (byte) 127);
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);

		try {
			// skip returns fewer bytes than asked when the buffer is shorter than offset, and that
			// is reported as a truncated record.
			if (dis.skip(offset) < offset) {
				throw new EkmException(
						resources.getString(messageParms[10]), CLASS_NAME,
						methodName, (byte) 80);
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}

		// For example, a length of 20 gives 16 payload bytes; a length of 4 or less leaves payload
		// at its default null.
		int payloadSize = length - 4;
		try {
			// Payload size may be 0 if only header was sent
			if (payloadSize <= 0) {
				return;
			}

			payload = new byte[payloadSize];

			// On a byte-array stream one read returns every remaining byte up to payloadSize, so a
			// short count means the buffer ended before the declared length.
			if (dis.read(payload, 0, payloadSize) < payloadSize) {
				throw new EkmException(
						resources.getString(messageParms[2]), CLASS_NAME,
						methodName, (byte) 80);
			}

		} catch (Exception ex) {
			throw wrapException(ex);
		}
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;

		if (payload == null) {
			length = 4;
		} else {
			// For example, a 10-byte payload gives a length of 14.
			length = (short) (4 + payload.length);
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public byte getTag() {
		return (byte) 0x2B;
	}

	@Override
	public byte[] encode() throws Exception {
		debug.entry(messageParms[7], CLASS_NAME, messageParms[1]);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// DataOutputStream writes straight through to baos, so the header bytes are in place
			// before the payload is appended directly to baos.
			dos.write(super.encode());

			if (payload != null) {
				baos.write(payload);
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}

		byte[] buffer = baos.toByteArray();

		try {
			if (debug.isOn(messageParms[3])) {
				debug.trace(messageParms[3], CLASS_NAME, messageParms[6], buffer);
			}
		} catch (Exception ex) {
			throw wrapException(ex);
		}

		debug.exit(messageParms[3], CLASS_NAME, messageParms[6]);

		return buffer;
	}

	@Override
	public void startDump() {
		ProtocolRecord.printCentered(messageParms[0]);
	}

	@Override
	public void dump() {
		super.dump();

		startDump();

		// This needs a non-null, non-empty payload; with 16 payload bytes, rows are printed for
		// offsets 4 and 19.
		ProtocolRecord.printByte(4, messageParms[5], payload[0]);
		ProtocolRecord.printByte(3 + payload.length, messageParms[11],
				payload[payload.length - 1]);
	}

	private static Exception wrapException(Exception ex) {
		// The exception is returned unchanged, so each catch block rethrows the original
		// exception.
		return ex;
	}

	static {
		String[] strings = new String[13];
		int count = 0;
		String[] encoded = { "", "" };
		int[] firstChunkLength = { 28, 3 };
		int[] seeds = { 51, 103 };
		int[] key = { 103, 81, 79, 119, 118, 116, 69 };

		// Each part holds length-prefixed chunks, XOR-masked with the part's seed and a 7-value key
		for (int part = 0; part < encoded.length; part++) {
			String data = encoded[part];
			int chunkLength = firstChunkLength[part];
			int index = -1;

			while (true) {
				index++;
				char[] chars = data.substring(index, index + chunkLength).toCharArray();

				for (int i = 0; i < chars.length; i++) {
					chars[i] = (char) (chars[i] ^ (seeds[part] ^ key[i % 7]));
				}

				strings[count++] = new String(chars).intern();

				index += chunkLength;
				if (index >= data.length()) {
					break;
				}
				// The character after each chunk gives the length of the next chunk.
				chunkLength = data.charAt(index);
			}
		}

		messageParms = strings;

		CLASS_NAME = com.ibm.tklm.keyserver.ekm.blob.PayloadBlock.class
				.getName();
	}
}
