/*
 * Wraps a RecordSet in a record that starts with a 4-byte big-endian length. The parsing
 * constructor reads that length, checks it against the bytes that remain, parses the RecordSet
 * that follows and checks that its length agrees. encode() writes the length of the set's encoding
 * followed by the encoding, or only a zero length when there is no set. main runs a round trip of
 * encoding and parsing again, then compares the kinds.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LengthPrefixedRecord extends AbstractRecord {
	public static final int HEADER_SIZE = 4;

	/**
	 * May be null when built from a null set; encode then writes only a zero length, and
	 * getPayloadSize counts only the 4-byte prefix.
	 */
	protected RecordSet recordSet;

	public LengthPrefixedRecord(RecordSet rs) throws Exception {
		this.recordSet = rs;
	}

	public LengthPrefixedRecord(byte[] array) throws Exception {
		this(array, 0);
	}

	public LengthPrefixedRecord(byte[] array, int start) throws Exception {
		super(array, start);
		final String method = STRINGS[5];
		logger.entry(method, CLASS_NAME, STRINGS[11]);
		if (logger.isOn(STRINGS[4])) {
			final String method10 = STRINGS[4];
			byte[] data = new byte[HEADER_SIZE];
			System.arraycopy(array, start, data, 0, HEADER_SIZE);
			logger.trace(method10, CLASS_NAME, STRINGS[6], data);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(array);
		DataInputStream dais = new DataInputStream(bais);
		final String method49 = STRINGS[6];
		dais.skip(start);
		// The prefix must not exceed the bytes left after it; for a 20-byte array with start 0, a
		// prefix of 16 fits exactly, while 17 fails with code 80.
		int expectedLen = dais.readInt();
		try {
			if ((expectedLen & 0xffffffffL) > dais.available()) {
				throw new EkmException(messages.getString(STRINGS[8]), CLASS_NAME, method49, (byte) 80);
			}
		} catch (Exception e20) {
			throw wrapException(e20);
		}
		try {
			this.recordSet = new RecordSet(array, start + HEADER_SIZE);
		} catch (Exception e31) {
			throw wrapException(e31);
		}
		// The set's length is compared as an unsigned 16-bit value against the full prefix; a
		// mismatch fails with code 127.
		int realLen = recordSet.getLength() & 0xffff;
		try {
			if (realLen != expectedLen) {
				throw new EkmException(STRINGS[2] + expectedLen + STRINGS[9] + Integer.toString(recordSet.getLength()),
						CLASS_NAME, method49, (byte) 127);
			}
		} catch (Exception e42) {
			throw wrapException(e42);
		}
		logger.exit(STRINGS[4], CLASS_NAME, STRINGS[6]);
	}

	public RecordSet getRecord() {
		return recordSet;
	}

	@Override
	public int getPayloadSize() {
		return recordSet == null ? HEADER_SIZE : HEADER_SIZE + recordSet.getLength();
	}

	@Override
	public byte[] encode() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		if (recordSet != null) {
			// The prefix is the byte count of the set's encoding, and the parsing constructor
			// checks that count against recordSet.getLength().
			byte[] rsenc = recordSet.encode();
			dos.writeInt(rsenc.length);
			dos.write(rsenc);
		} else {
			dos.writeInt(0);
		}
		return baos.toByteArray();
	}

	@Override
	public void reset() {
		// Dumps the length field and the set's fields. Any failure, including a null recordSet, is
		// logged instead of thrown.
		super.reset();
		log(STRINGS[7]);
		try {
			byte[] payload = recordSet.encode();
			writeField(0, STRINGS[0], payload.length);
			recordSet.writeFields();
		} catch (Exception e23) {
			log(STRINGS[3]);
		}
		System.out.println();
	}

	/**
	 * Encodes the default RecordSet, parses the bytes again and prints one of two messages
	 * depending on whether both kinds match; any exception only prints a stack trace.
	 */
	public static void main(String[] args) {
		try {
			RecordSet rs = RecordSet.loadDefault();
			LengthPrefixedRecord lpr = new LengthPrefixedRecord(rs);
			String type1 = lpr.getKind();
			lpr.reset();
			LengthPrefixedRecord lprDup = new LengthPrefixedRecord(lpr.encode());
			String type2 = lprDup.getKind();
			try {
				lpr.reset();
				if (type1.equals(type2)) {
					System.out.println(STRINGS[1]);
				} else {
					System.out.println(STRINGS[10]);
				}
			} catch (Exception e21) {
				throw wrapException(e21);
			}
		} catch (Exception e32) {
			e32.printStackTrace();
		}
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

	private static final String CLASS_NAME;
	private static final String[] STRINGS;

	static {
		// decodes the class's string table from two length-prefixed encoded parts
		String[] tmp = new String[12];
		int cnt = 0;
		String encoded = "";
		int base = encoded.length();
		int len = 21;
		int pos = -1;
		int scrm = 31;
		boolean secondPart = false;
		while (true) {
			pos = pos + 1;
			String part = encoded.substring(pos, pos += len);
			char[] chars = part.toCharArray();
			int i = 0;
			int loc = chars.length;
			while (i < loc) {
				chars[i] ^= scrm;
				switch (i % 7) {
				case 0:
					chars[i] ^= 47;
					break;
				case 1:
					chars[i] ^= 73;
					break;
				case 2:
					chars[i] ^= 12;
					break;
				case 3:
					chars[i] ^= 21;
					break;
				case 4:
					chars[i] ^= 99;
					break;
				case 5:
					chars[i] ^= 58;
					break;
				default:
					chars[i] ^= 117;
				}
				i ++;
			}
			part = new String(chars).intern();
			tmp[cnt ++] = part;
			if (pos < base) {
				len = encoded.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			base = encoded.length();
			len = 12;
			pos = -1;
			scrm = 46;
			secondPart = true;
		}
		STRINGS = tmp;
		CLASS_NAME = LengthPrefixedRecord.class.getName();
	}
}
