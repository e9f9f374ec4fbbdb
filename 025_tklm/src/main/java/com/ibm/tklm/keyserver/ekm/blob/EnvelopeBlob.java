/*
 * Wraps a RecordSet2 in a 4-byte big-endian length prefix, both when reading and when writing. The
 * byte-array constructors read the prefix, check it against the bytes left in the buffer, parse
 * the record set that follows, and reject a mismatch between the prefix and the parsed record
 * length. encode does the reverse, writing the encoded record set's byte count and then its bytes.
 * main runs a round trip from a default record set through encode and back, then compares the two
 * descriptions.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EnvelopeBlob extends BaseRecord {

	/**
	 * Set by either constructor; encode writes a zero prefix when it is null, and getDataSize
	 * counts only the prefix then.
	 */
	protected RecordSet2 header2;
	/**
	 * Define the fixed portion of headers for common structure EnvelopeBlob
	 */
	public static final int HEADER_LENGTH = 4;

	private static final String CLASS_NAME;
	/**
	 * Filled once by the static block and then only read, by index, in the constructor, validate
	 * and main.
	 */
	private static final String[] STRINGS;

	static {
		// Unpack the message keys: length-prefixed, XOR-masked segments in two parts
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 5;
		int pos = -1;
		int mask = 32;
		boolean lastPart = false;
		// The first segment's length is the starting segmentLength; after that, the char right
		// after each segment gives the next one's length. When the first packed string runs out,
		// the loop switches once to the second string with its own mask and starting length, and
		// it stops when that one runs out. Entries go into decoded in order, so at most 12
		// segments fit.
		while (true) {
			pos++;
			decoded[count++] = unmask(packed.substring(pos, pos + segmentLength), mask);
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 5;
			pos = -1;
			mask = 126;
			lastPart = true;
		}
		STRINGS = decoded;
		CLASS_NAME = EnvelopeBlob.class.getName();
	}

	/**
	 * XORs each char with mask ^ key, where key cycles through a 7-entry table by index mod 7.
	 * Because it is a do-while loop, the segment must not be empty.
	 */
	private static String unmask(String segment, int mask) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 125;
					break;
				case 5:
					key = 81;
					break;
				default:
					key = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ (mask ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Keeps the given record set as is, without parsing or checking it.
	 */
	public EnvelopeBlob(RecordSet2 theBlob) throws Exception {
		super();
		header2 = theBlob;
	}

	public EnvelopeBlob(byte[] raw) throws Exception {
		this(raw, 0);
	}

	/**
	 * raw must hold at least offset + 4 bytes: the trace copy and readInt both read the prefix
	 * there.
	 */
	public EnvelopeBlob(byte[] raw, int offset) throws Exception {
		super(raw, offset);
		debug.entry(STRINGS[0], CLASS_NAME, STRINGS[1]);
		if (debug.isOn(STRINGS[10])) {
			byte[] slice = new byte[HEADER_LENGTH];
			System.arraycopy(raw, offset, slice, 0, HEADER_LENGTH);
			debug.trace(STRINGS[10], CLASS_NAME, STRINGS[7], slice);
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(raw);
		DataInputStream dis = new DataInputStream(bis);
		dis.skip((long) offset);

		// Read the length prefix
		int length = dis.readInt();

		// Does this object length match available bytes?
		try {
			// The prefix is read as unsigned and must not exceed the bytes after it. For example,
			// with a 100-byte raw and offset 0, available is 96, so 96 passes and 97 throws.
			if ((length & 0x0FFFFFFFFL) > dis.available()) 
				throw new RecordException(BlobPacket.getString(STRINGS[4]), CLASS_NAME, STRINGS[7], 
						(byte) 80); 
		} catch (Exception e) {
			throw asException(e);
		}

		// Is this length the same as encoded internally?
		try {
			header2 = new RecordSet2(raw, offset + HEADER_LENGTH);
			// Only the low 16 bits of the parsed record length are compared, so a prefix of 96
			// matches a record length of 96.
			if ((((int) header2.getRecordLength() ) & 0x0FFFF) != length) 
				throw new RecordException(STRINGS[2] + length + STRINGS[8] + header2.getRecordLength() + "", CLASS_NAME,
						STRINGS[7], (byte) 127);
		} catch (Exception e) {
			throw asException(e);
		}
		debug.exit(STRINGS[10], CLASS_NAME, STRINGS[7]);
	}

	public RecordSet2 getHeader2() {
		return header2;
	}

	@Override
	public int getDataSize() {
		// The 4 counts the length prefix that encode always writes.
		if (header2 == null) {
			return HEADER_LENGTH;
		} else {
			return HEADER_LENGTH + header2.getRecordLength();
		}
	}

	@Override
	public byte[] encode() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (header2 != null) {
			byte[] buf2 = header2.encode();
			// The prefix is the actual encoded byte count, not getRecordLength.
			dos.writeInt(buf2.length);
			dos.write(buf2);
		} else {
			dos.writeInt(0);
		}
		return bos.toByteArray();
	}

	@Override
	public void validate() {
		super.validate();
		printLine(STRINGS[6]);
		try {
			// A null header2 ends up here too: the NullPointerException is caught and the fallback
			// line is printed instead of the field dump.
			byte[] buf2 = header2.encode();
			printField(0, STRINGS[5], buf2.length);
			header2.dump();
		} catch (Exception e) {
			printLine(STRINGS[3]);
		}
		System.out.println();
	}

	public static void main(String[] args) {
		try {
			EnvelopeBlob blob = new EnvelopeBlob(RecordSet2.loadDefault());
			String original = blob.describe();
			blob.validate();
			EnvelopeBlob reloaded = new EnvelopeBlob(blob.encode());
			String dup = reloaded.describe();
			// Prints STRINGS[9] and returns when the reparsed description equals the first one;
			// otherwise execution falls through to STRINGS[11].
			try { blob.validate(); if (original.equals(dup)) { System.out.println(STRINGS[9]); return; } } catch (Exception e) { throw asException(e); }
			System.out.println(STRINGS[11]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns its argument unchanged, so each catch that uses it rethrows the same exception.
	 */
	private static Exception asException(Exception e){ return e; }
}
