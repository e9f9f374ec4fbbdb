/*
 * Wraps one PolicyBlock in a 4-byte big-endian length prefix, both when reading it from bytes and
 * when writing it back out. The parsing constructor reads the prefix and checks that it fits in
 * the remaining bytes. It then parses the payload just after the prefix and checks that the
 * payload's length agrees with the prefix. toBytes writes the serialized payload length and then
 * the payload bytes, and size() reports the prefix plus the payload length. The static message
 * table is filled when the class loads, before any constructor or report uses it.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 
 * This class is the wrapper for each 4 byte length prefixed block.
 * 
 */
public class LengthPrefixedBlock extends AbstractBlock {

	/**
	 * Width of the length prefix; both the payload offset and size() add it.
	 */
	public static final int HEADER_SIZE = 4;

	protected PolicyBlock payload;

	public LengthPrefixedBlock(PolicyBlock record) throws Exception {
		this.payload = record;
	}

	public LengthPrefixedBlock(byte[] source) throws Exception {
		this(source, 0);
	}

	public LengthPrefixedBlock(byte[] source, int offset) throws Exception {
		super(source, offset);

		logger.entry(messages[5], className, messages[6]);

		// The trace copies HEADER_SIZE bytes from offset, so the source must hold at least four
		// bytes there.
		if (logger.isOn(messages[2])) {
			byte[] bytes = new byte[HEADER_SIZE];
			System.arraycopy(source, offset, bytes, 0, HEADER_SIZE);
			logger.trace(messages[2], className, messages[0], bytes);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(source);
		DataInputStream s = new DataInputStream(bais);

		s.skip(offset);

		// skip moved the stream to offset, so this reads the prefix there as a big-endian int.
		int length = s.readInt();

		// check if the length is valid
		try {
			// The prefix is treated as unsigned: a prefix of 0xFFFFFFFF reads as -1 but compares
			// as 4294967295, so it is rejected instead of passing as negative; available() counts
			// only the bytes after the prefix.
			if (((long) length & 0xFFFFFFFFL) > s.available()) {
				// source is too small, there should be at least a length
				// bytes
				throw (new RecordException(resources.getString(messages[8]),
						className, messages[0], (byte) 80));
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			this.payload = new PolicyBlock(source, offset + HEADER_SIZE);

			// Only the low 16 bits of the payload length are compared, so a prefix of 300 matches
			// a payload length of 300, while any prefix above 65535 can never match.
			if ((payload.getLength() & 0xFFFF) != length) {
				throw (new RecordException(messages[9] + length
						+ messages[4]
						+ payload.getLength()
						+ "", className, messages[0], (byte) 127));
			}
		} catch (Exception e) {
			throw e;
		}
		logger.exit(messages[2], className, messages[0]);
	}

	public PolicyBlock getPayload() {
		return payload;
	}

	@Override
	public int size() {
		// With no payload the size is the prefix alone, which matches toBytes writing a zero
		// length.
		if (payload == null) {
			return HEADER_SIZE;
		} else {
			return HEADER_SIZE + payload.getLength();
		}
	}

	@Override
	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(baos);
		if (payload != null) {
			byte[] record_buf = payload.toBytes();
			// The prefix is the length of the serialized payload, while size() uses
			// payload.getLength(), so the two agree only when those lengths are equal.
			b.writeInt(record_buf.length);
			b.write(record_buf);
		} else {
			b.writeInt(0);
		}
		return baos.toByteArray();
	}
	
	@Override
	public void release() {
		super.release();
		printLine(messages[7]);
		try {
			// If payload is null, the resulting exception is caught here and only the fallback
			// line is printed.
			byte[] payload_b = payload.toBytes();
			printField(0, messages[10],
					payload_b.length);
			payload.report();
		} catch (Exception e) {
			printLine(messages[1]);
		}
		System.out.println();
	}

	/**
	 * Test method
	 */
	public static void main(String[] args) {
		// Round trip: builds from defaults, dumps the text, serializes, reparses and dumps again,
		// then prints one of two messages depending on whether the two dumps are equal.
		try {
			LengthPrefixedBlock lpe = new LengthPrefixedBlock(
					PolicyBlock.loadDefaults());
			String s1 = lpe.dump();
			lpe.release();
			String s2 = new LengthPrefixedBlock(lpe.toBytes()).dump();
			try {
				lpe.release();
				if (s1.equals(s2)) {
					System.out.println(messages[11]);
				} else {
					System.out.println(messages[3]);
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String[] messages;
	private static final String className;

	private static String[] decodeMessages()
	{
		String[] decoded = new String[12];
		// The second block continues filling the 12-slot table at the count the first call
		// returns.
		int count = decodeBlock(decoded, 0, "", (char) 24, 15);
		decodeBlock(decoded, count, "", (char) 21, 18);
		return decoded;
	}

	/*
	 * Splits an encoded block into chunks and unmasks each chunk into the
	 * table. The first chunk length is given; every later chunk is preceded
	 * by its length character.
	 */
	private static int decodeBlock(String[] table, int count, String block, char firstLength, int key)
	{
		int length = block.length();
		char chunkLength = firstLength;
		// pos starts at -1 so the first increment lands on 0; each later increment steps past the
		// length character read at the end of the previous chunk.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				// The mask index restarts at 0 for every chunk, and each character is XORed with
				// key ^ mask(index).
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = block.charAt(pos);
		}
	}

	private static int mask(int index)
	{
		// The mask values repeat every seven characters.
		switch (index % 7) {
		case 0:
			return 126;
		case 1:
			return 96;
		case 2:
			return 61;
		case 3:
			return 2;
		case 4:
			return 90;
		case 5:
			return 108;
		default:
			return 10;
		}
	}
	
	static {
		messages = decodeMessages();
		className = LengthPrefixedBlock.class.getName();
	}
	
}
