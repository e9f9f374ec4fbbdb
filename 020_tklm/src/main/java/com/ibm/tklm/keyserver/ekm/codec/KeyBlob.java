/*
 * KeyBlob reads and writes a key blob body that follows the four-byte header handled by
 * BaseRecord. When parsing, a constructor lets the base class read the header and then calls
 * readBody, which checks the flags, reserved bytes, type and padding, copies the variable-length
 * data and passes the trailing bytes to EkmRecord.parseSimpleRecords to get the entry and column
 * vectors. When building, callers add entries and records and set the data; encode then serializes
 * both vectors, sets the total length, writes the base header and lays the body out in the same
 * order readBody expects.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyBlob extends BaseRecord {

	/**
	 * Parsing accepts only VERSION (129) here, and the no-argument constructor presets it to that
	 * value.
	 */
	private short type;
	/**
	 * Kept as a signed short but always read back through & 0xFFFF, so a stored -1 means 65535
	 * data bytes.
	 */
	private short dataLength;
	private byte[] data;
	/**
	 * Set only by readBody; encode derives its own count from the serialized records, so on a
	 * built blob this field stays 0 and writeFields prints 0.
	 */
	private int count; // always 2

	/**
	 * EntryRecord elements and ColumnRecord elements respectively; each stays null until parsing
	 * or the first add call.
	 */
	private Vector entries;
	private Vector records;

	private static final String CLASS_NAME = KeyBlob.class.getName();
	private static final byte FLAG_SET = 1;
	private static final byte FLAG_CLEAR = 0;
	private static final int NO_OFFSET = 0;
	public static final short VERSION = 129;
	/**
	 * Bytes of body that are not data or records: 8 reserved, 2 type and 2 length before the data,
	 * then 1 pad, 2 pad and 1 count after it.
	 */
	private static final byte HEADER_LENGTH2 = 16;
	/**
	 * Trace texts, message keys and field labels used throughout the class, filled once by the
	 * static initializer below.
	 */
	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] decoded = new String[35];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\n';
		int position = -1;
		int key = 12;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 92;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 79;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '\n';
			position = -1;
			key = 120;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	public KeyBlob() throws Exception {
		this.version = NO_OFFSET;
		this.flags = FLAG_SET;
		this.type = VERSION;
	}

	public KeyBlob(byte[] input) throws Exception {
		super(input);
		// The body starts right after the four header bytes at the start of the array.
		readBody(input, 4);
	}

	public KeyBlob(byte[] input, long offset) throws Exception {
		super(input, offset);
		debug.trace(STRINGS[32], CLASS_NAME, STRINGS[30], String.valueOf(offset));

		// the body starts four bytes after the offset
		readBody(input, 4 + offset);
	}

	/**
	 * Reads the key blob body starting at the given offset.
	 *
	 * @param input
	 * @param offset
	 *
	 * @throws Exception
	 */

	private void readBody(byte[] input, final long offset) throws Exception {
		/** KeyBlob Body **/

		try {
			String method = STRINGS[31];

			// check the flag
			debug.trace(STRINGS[8], CLASS_NAME, STRINGS[12], String.valueOf(offset));
			// Any flags value other than FLAG_SET (1) is rejected before any body byte is read.
			if (this.flags != FLAG_SET) {
				throw new EkmException(resources.getFormattedString(STRINGS[20],
				                                                    new Object[] { STRINGS[3],
				                                                    STRINGS[1] + this.flags }), CLASS_NAME, method, (byte) 127);
			}

			ByteArrayInputStream bib = new ByteArrayInputStream(input);
			DataInputStream dib = new DataInputStream(bib);

			// Skip the offset
			if (dib.skip(offset) < offset) {
				throw new EkmException(resources.getString(STRINGS[27]), CLASS_NAME, method, (byte) 80);
			}

			// reserved 8 bytes, must be zero
			if (dib.readLong() != 0L) {
				throw new EkmException(STRINGS[22], CLASS_NAME, method, (byte) 127);
			}

			// type
			this.type = dib.readShort();
			if (this.type != VERSION) {
				throw new EkmException(resources.getFormattedString(STRINGS[15],
				        new Object[] { STRINGS[4],
				        STRINGS[34] + this.type }), CLASS_NAME, method, (byte) 127);
			}

			// data length
			this.dataLength = dib.readShort();

			// A zero length reads no bytes and leaves data null.
			if ((this.dataLength & 0xFFFF) > 0) {
				this.data = new byte[(int) (this.dataLength & 0xFFFF)];

				// One read is enough because a ByteArrayInputStream hands over everything it has;
				// it is short only when the array ends early.
				if (dib.read(this.data, 0, this.data.length) < this.data.length) {
					throw new EkmException(resources.getString(STRINGS[0]), CLASS_NAME, method, (byte) 80);
				}

			}

			// pad - should be 0
			if (dib.readByte() != 0) {
				throw new EkmException(resources.getFormattedString(STRINGS[0],
				        new Object[] { STRINGS[4],
				        STRINGS[24] }),
				        CLASS_NAME,
				        method,
				        (byte) 127);
			}
			// pad - should be 0
			if (dib.readShort() != 0) {
				throw new EkmException(resources.getFormattedString(STRINGS[0],
				        new Object[] { STRINGS[4],
				        STRINGS[13] }),
				        CLASS_NAME,
				        method,
				        (byte) 127);
			}

			// record count
			this.count = dib.readByte() & 0xff;
			debug.trace(STRINGS[32], CLASS_NAME, STRINGS[28], STRINGS[6] + this.count);
			// Exactly two records are accepted; any other count ends at the throw after this
			// block.
			if (this.count == 2) {
				// The stream now sits at the first record, and each record takes 12 bytes, so at
				// least 24 bytes must remain.
				if (dib.available() < 12 * this.count) {
					throw new EkmException(resources.getString(STRINGS[2]), CLASS_NAME, method, (byte) 80);
				}

				// the records follow the 16 byte header and the data
				Vector[] master_key_blob_entries =
				        EkmRecord.parseSimpleRecords(input,
				            offset + KeyBlob.HEADER_LENGTH2 + (this.dataLength & 0xFFFF),
				            this.count);

				// Slot 0 of the returned pair holds the entries and slot 1 the column records.
				this.entries = master_key_blob_entries[0];
				this.records = master_key_blob_entries[1];

				if (this.entries == null || this.records == null) {
					throw new EkmException(resources.getFormattedString(STRINGS[33],
					        new Object[] { STRINGS[4],
					        STRINGS[29] }),
					        CLASS_NAME,
					        method,
					        (byte) 126);
				}
				return;
			}
			throw new EkmException(resources.getString(STRINGS[17]),
			        CLASS_NAME,
			        method,
			        (byte) 83);

		} catch (Exception ex) {
			// wrap hands back the same exception, so callers see the original EkmException or I/O
			// exception unchanged.
			throw wrap(ex);
		}
	}

	public void addEntry(EntryRecord entry) {
		if (this.entries == null) {
			this.entries = new Vector();
		}
		this.entries.add(entry);
	}

	/**
	 * Returns a new sorted array, leaving the vector's order untouched, and null rather than an
	 * empty array when nothing was parsed or added.
	 */
	public EntryRecord[] getEntries() {
		Object[] o;

		if (this.entries == null) {
			return null;
		}

		o = this.entries.toArray();
		EntryRecord[] r = new EntryRecord[o.length];
		for (int i = 0; i < o.length; i++) {
			r[i] = (EntryRecord) o[i];
		}

		EkmRecord.sortArray(r);

		return r;
	}

	public void addRecord(ColumnRecord record) {
		if (this.records == null) {
			this.records = new Vector();
		}
		this.records.add(record);
	}

	public ColumnRecord[] getRecords() {
		Object[] o;

		if (this.records == null) {
			return null;
		}

		o = this.records.toArray();
		ColumnRecord[] r = new ColumnRecord[o.length];
		for (int i = 0; i < o.length; i++) {
			r[i] = (ColumnRecord) o[i];
		}

		EkmRecord.sortArray(r);

		return r;
	}

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) throws Exception {

		try {

			// The length is written as an unsigned 16-bit field, so 65535 is the largest allowed;
			// for example 40000 is stored as the short -25536 and read back as 40000.
			if (data.length > 65535) {
				throw new EkmException(STRINGS[18] + data.length + "",
						CLASS_NAME,
						STRINGS[23],
						(byte) 127);
			}
			this.data = data;
			this.dataLength = (short) data.length;
		} catch (Exception ex) {
			throw wrap(ex);
		}
	}

	@Override
	public byte[] encode() throws Exception {
		//
		// Body fields
		//
		debug.entry(STRINGS[32],
		            CLASS_NAME,
		            STRINGS[10]);
		byte[] e_records = EkmRecord.serializeAll(new Vector[] { this.entries,
		        this.records
		});

		// The serialized records must form at least one whole 12-byte record, since the count
		// written below is the byte total divided by 12, e.g. 24 bytes gives 2.
		if (e_records == null || e_records.length < 1 || e_records.length % 12 != 0) {
			throw new EkmException(STRINGS[25],
			        CLASS_NAME,
			        STRINGS[21],
			        (byte) 126);
		}

		int count = e_records.length / 12;

		// body length: header, data, pad, record count and records
		this.length = (short) (KeyBlob.HEADER_LENGTH2 + this.dataLength + 3 + 1 + e_records.length);

		ByteArrayOutputStream bakshun = new ByteArrayOutputStream();
		DataOutputStream dakshun = new DataOutputStream(bakshun);

		byte[] ot = super.encode();

		// write the base record header
		dakshun.write(ot);

		// write the reserved bytes
		dakshun.writeLong(0L);

		// write the type
		dakshun.writeShort(this.type);

		// write the data length and data

		dakshun.writeShort(this.dataLength);
		// setData must have been called (or data parsed) before encode, otherwise encoding stops
		// here.
		if (this.data == null) {
			throw new EkmException(STRINGS[7],
			        CLASS_NAME,
			        STRINGS[21],
			        (byte) 127);
		}
		dakshun.write(this.data);

		// write the pad - 3 bytes
		dakshun.writeByte(0);
		dakshun.writeShort(0);

		// write record count
		dakshun.writeByte(count & 0xff);

		// write records
		dakshun.write(e_records);

		byte[] out = bakshun.toByteArray();

		if (this.debug.isOn(STRINGS[32]) ) {
			this.debug.trace(STRINGS[32], CLASS_NAME, STRINGS[21], out);
		}
		debug.exit(STRINGS[32],
		           CLASS_NAME,
		           STRINGS[21]);
		return out;
	}

	/**
	 * Creates a default key blob.
	 * @throws Exception
	 */
	public static KeyBlob createDefault() throws Exception {

		// The blob gets one entry and one column record but no data, so setData is needed before
		// encode succeeds.
		KeyBlob kb = new KeyBlob();

		EntryRecord trusted = new EntryRecord();

		ColumnRecord raw = new ColumnRecord();

		trusted.setKey(0x8001000C);
		trusted.setValue((short) 16);
		raw.setKey(0x8003000E);

		// Add records to package
		kb.addEntry(trusted);
		kb.addRecord(raw);

		return kb;
	}

	@Override
	public void writeLog() {
		PacketDumper.printTitle(STRINGS[19]);
	}

	/**
	 * Prints the body fields, including the padding bytes and the record
	 * count.
	 */
	@Override
	public void writeFields() {

		super.writeFields();

		PacketDumper.printShortField(12, STRINGS[5], this.type);

		PacketDumper.printShortField(14,
		        STRINGS[14],
		        this.dataLength);

		PacketDumper.printByteArrayEnds(16, STRINGS[26], this.data);

		// Offsets here count from the start of the record, four bytes earlier than the offsets
		// readBody works with.
		PacketDumper.printByteField(16
		        + (this.dataLength & 0xFFFF), STRINGS[9], (byte) 0);

		PacketDumper.printByteField(16
		        + (this.dataLength & 0xFFFF) + 2, STRINGS[11], (byte) 0);

		PacketDumper.printByteField(16
		        + (this.dataLength & 0xFFFF) + 3, STRINGS[16], (byte) this.count);
	}

	@Override
	public byte getKind() {
		return -126;
	}

	/**
	 * Only the type fields are compared; a null argument throws NullPointerException.
	 */
	public boolean hasSameType(KeyBlob other) {
	    if (this.type != other.getType()){
	    	return false;
	    }
		return true;
	}

	// returns the exception unchanged so it can be rethrown
	private static Exception wrap(Exception ex) {
		return ex;
	}

}
