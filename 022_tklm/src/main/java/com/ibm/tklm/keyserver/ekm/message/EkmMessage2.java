/*
 * Reads and writes one binary protocol message whose body follows the 4 bytes skipped past the
 * superclass header. The body is 15 reserved zero bytes, a one-byte record count, then fixed
 * 12-byte records. The parsing constructors call parse8, which checks the version flag and every
 * reserved field, requires exactly six records, and has ObjectRecord.parseRecords split them into
 * six vectors. The add and get methods fill and read those vectors, and encode writes the same
 * layout back out. The static block fills the STRINGS table, CLASS_NAME and log before any
 * constructor runs, so tracing and error text can use them.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class EkmMessage2 extends ProtocolElement {
	protected static final byte TAG_NONE = 0;

	protected static final int VERSION_ONE = 1;
	protected static final int RESERVED_ZERO = 0;
	protected static final short RESERVED_SHORT = 0;
	/**
	 * Declared for subclasses; no method shown here reads or writes it.
	 */
	protected ProtocolElement[] children;

	private static final byte BLOCK_SIZE = 16;
	private static final String CLASS_NAME;

	/**
	 * Each of these six vectors holds one group of records, in the order parseRecords returns them
	 * and encodeAll takes them; null means the group was never parsed or added to.
	 */
	private Vector items; // ExtensionEntry
	private Vector slots; // CurveParams
	private Vector tags; // CipherEntry
	private Vector links; // CipherEntryGroup
	private Vector refs; // CompressionEntry
	private Vector hashes; // CompressionEntryGroup
	/**
	 * Record count from the last parse or encode; saveState writes it out.
	 */
	private int count;

	private static KMSDebug log;

	/**
	 * Builds an empty message for encoding; every group stays null until an add method is called.
	 */
	public EkmMessage2() throws Exception {
		this.type = TAG_NONE;
		this.flags = VERSION_ONE;
		return;
	}

	/**
	 * Parses a message at the start of abData; the body begins 4 bytes in.
	 */
	public EkmMessage2(byte[] abData) throws Exception {
		super(abData);

		parse8(abData, 4);

		return;
	}

	/**
	 * Parses a message starting at lPosn inside a larger buffer; the body begins 4 bytes after
	 * lPosn.
	 */
	public EkmMessage2(byte[] abData, long lPosn) throws Exception {
		super(abData, lPosn);

		log.trace(STRINGS[6], CLASS_NAME, STRINGS[25], String.valueOf(lPosn));

		parse8(abData, lPosn + 4);

		return;
	}

	/**
	 * lPosn is the start of the body, not of the message; the fields are read in this fixed order
	 * and any non-zero reserved value stops parsing with a ProtocolException.
	 */
	private void parse8(byte[] abData, long lPosn) throws Exception {
		String sMethod = STRINGS[9];

		try {
			log.trace(STRINGS[14],
					CLASS_NAME,
					STRINGS[4],
					String.valueOf(lPosn));

			// The check uses the flags value held after the superclass constructor has run, before
			// any body byte is read.
			if (this.flags != VERSION_ONE) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[2], new Object[] {
								STRINGS[19], STRINGS[24]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		ByteArrayInputStream baInput = new ByteArrayInputStream(abData);
		DataInputStream diStream = new DataInputStream(baInput);

		try {
			// skip can return less than asked when the buffer is short, so a shorter skip means
			// the message is truncated.
			if (diStream.skip(lPosn) != lPosn) {
				throw new ProtocolException(messages.getString(STRINGS[5]),
						CLASS_NAME, sMethod,
						(byte) 80);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		try {
			// Reserved block: a long, two shorts, a byte and a short, 15 bytes in all, each of
			// which must be zero.
			if (diStream.readLong() != RESERVED_ZERO) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[23]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		try {
			if (diStream.readShort() != RESERVED_ZERO) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[22]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		try {
			if (diStream.readShort() != RESERVED_ZERO) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[0]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		try {
			if (diStream.readByte() != RESERVED_ZERO) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[8]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		try {
			if (diStream.readShort() != RESERVED_ZERO) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[29]
						}), CLASS_NAME,
						sMethod, (byte) 127);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		Vector[] avFingers;
		// The count is read unsigned, so a byte of 0xFF gives 255 rather than -1.
		int iCount = diStream.readByte() & 0xff;

		try {
			this.count = iCount;

			log.trace(STRINGS[6], CLASS_NAME, STRINGS[1], STRINGS[16]
					+ iCount);

			// Only a count of exactly 6 is accepted, one record for each of the six groups.
			if (iCount != 6) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[17]
								+ iCount
						}), CLASS_NAME,
						sMethod, (byte) 83);
			}
			// Six records of 12 bytes need at least 72 bytes left after the count byte, or parsing
			// stops here.
			if (diStream.available() < iCount * 12) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[11]
								+ iCount
						}), CLASS_NAME,
						sMethod, (byte) 83);
			}

			// Records start 16 bytes into the body: 15 reserved bytes plus the count byte.
			avFingers = ObjectRecord.parseRecords(abData, lPosn + 16, iCount,
					true);

			this.items = avFingers[0];
			this.slots = avFingers[1];
			this.tags = avFingers[2];
			this.links = avFingers[3];
			this.refs = avFingers[4];
			this.hashes = avFingers[5];
		} catch (Exception e) {
			throw wrapException(e);
		}

		return;
	}

	/**
	 * The vector is created on first use, so an add on a freshly built message works without
	 * setup.
	 */
	public void addItem(ExtensionEntry item) {
		if (this.items == null) {
			this.items = new Vector();
		}
		this.items.add(item);
	}

	/**
	 * Returns null if the group was never parsed or added to; otherwise it returns a new array
	 * that sortObjects sorts, leaving the vector's own order unchanged.
	 */
	public ExtensionEntry[] getItems() {
		if (this.items == null) {
			return null;
		}

		Object[] aoObjects = this.items.toArray();
		ExtensionEntry[] aEntries = new ExtensionEntry[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (ExtensionEntry)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	/**
	 * Same lazy creation as addItem, for the second group.
	 */
	public void addSlot(CurveParams slot) {
		if (this.slots == null) {
			this.slots = new Vector();
		}
		this.slots.add(slot);
	}

	/**
	 * Same copy-and-sort as getItems: null for a group never filled, otherwise a sorted new array.
	 */
	public CurveParams[] getSlots() {
		if (this.slots == null) {
			return null;
		}

		Object[] aoObjects = this.slots.toArray();
		CurveParams[] aEntries = new CurveParams[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (CurveParams)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	/**
	 * Same lazy creation as addItem, for the third group.
	 */
	public void addTag(CipherEntry tag) {
		if (this.tags == null) {
			this.tags = new Vector();
		}
		this.tags.add(tag);
	}

	/**
	 * Same copy-and-sort as getItems, for the third group.
	 */
	public CipherEntry[] getTags() {
		if (this.tags == null) {
			return null;
		}

		Object[] aoObjects = this.tags.toArray();
		CipherEntry[] aEntries = new CipherEntry[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (CipherEntry)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	/**
	 * Same lazy creation as addItem, for the fourth group.
	 */
	public void addLink(CipherEntryGroup link) {
		if (this.links == null) {
			this.links = new Vector();
		}
		this.links.add(link);
	}

	/**
	 * Same copy-and-sort as getItems, for the fourth group.
	 */
	public CipherEntryGroup[] getLinks() {
		if (this.links == null) {
			return null;
		}

		Object[] aoObjects = this.links.toArray();
		CipherEntryGroup[] aEntries = new CipherEntryGroup[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (CipherEntryGroup)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	/**
	 * Same lazy creation as addItem, for the fifth group.
	 */
	public void addRef(CompressionEntry ref) {
		if (this.refs == null) {
			this.refs = new Vector();
		}
		this.refs.add(ref);
	}

	/**
	 * Same copy-and-sort as getItems, for the fifth group.
	 */
	public CompressionEntry[] getRefs() {
		if (this.refs == null) {
			return null;
		}

		Object[] aoObjects = this.refs.toArray();
		CompressionEntry[] aEntries = new CompressionEntry[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (CompressionEntry)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	/**
	 * Same lazy creation as addItem, for the sixth group.
	 */
	public void addHash(CompressionEntryGroup hash) {
		if (this.hashes == null) {
			this.hashes = new Vector();
		}
		this.hashes.add(hash);
	}

	/**
	 * Same copy-and-sort as getItems, for the sixth group.
	 */
	public CompressionEntryGroup[] getHashes() {
		if (this.hashes == null) {
			return null;
		}

		Object[] aoObjects = this.hashes.toArray();
		CompressionEntryGroup[] aEntries = new CompressionEntryGroup[aoObjects.length];

		for (int i = 0; i < aoObjects.length; i++) {
			aEntries[i] = (CompressionEntryGroup)aoObjects[i];
		}

		ObjectRecord.sortObjects(aEntries);

		return aEntries;
	}

	@Override
	public byte[] encode() throws Exception {
		log.entry(STRINGS[6], CLASS_NAME, STRINGS[18]);

		// The six vectors are passed in the same order parse8 assigns them from parseRecords, so a
		// parsed message encodes back in group order.
		byte[] abChildren = ObjectRecord.encodeAll(new Vector[] {
				this.items, this.slots, this.tags, this.links, this.refs,
				this.hashes
		});
		int iCount;
		Exception e0;

		try {
			// The encoded records must be a non-empty whole number of 12-byte records; empty or
			// ragged output fails before anything is written.
			if (abChildren == null
					|| abChildren.length < 1
					|| abChildren.length % 12 != 0) {
				throw new ProtocolException(messages.getFormattedString(
						STRINGS[7], new Object[] {
								STRINGS[28], STRINGS[26]
						}), CLASS_NAME,
						STRINGS[27],
						(byte) 126);
			}

			// For example, 72 record bytes give a count of 6 and a length of 72 + 16 + 4 = 92.
			iCount = abChildren.length
					/ 12;
			this.count = iCount;
			// length must be set before super.encode() is called below, so the header carries the
			// new total.
			this.length = (short)(abChildren.length
					+ 16 + 4);
		} catch (Exception e) {
			throw wrapException(e);
		}

		ByteArrayOutputStream baOutput = new ByteArrayOutputStream();
		DataOutputStream doStream = new DataOutputStream(baOutput);

		// Write order mirrors parse8: header, the five reserved fields, the count byte, then the
		// records.
		doStream.write(super.encode());
		doStream.writeLong(RESERVED_ZERO);
		doStream.writeShort(RESERVED_ZERO);
		doStream.writeShort(RESERVED_ZERO);
		doStream.writeByte(RESERVED_ZERO);
		doStream.writeShort(RESERVED_ZERO);
		doStream.writeByte(iCount & 0xff);
		doStream.write(abChildren);

		byte[] abData = baOutput.toByteArray();

		try {
			if (log.isOn(STRINGS[6])) {
				log.trace(STRINGS[6], CLASS_NAME, STRINGS[27], abData);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}

		log.exit(STRINGS[6], CLASS_NAME, STRINGS[27]);

		return abData;
	}

	@Override
	public byte getChildType() {
		// Returns a fixed child type code for this message.
		return -127;
	}

	/**
	 * Builds a message with one record in each of the six groups, giving each a fixed id and
	 * giving the first record a length of 32.
	 */
	public static EkmMessage2 createDefault() throws Exception {
		EkmMessage2 message = new EkmMessage2();

		DefaultRecords defaults = DefaultRecords.getInstance();
		// The session is loaded with the six default parameter sets but is not attached to the
		// message.
		KeyExchangeSession session = new KeyExchangeSession(defaults, null);

		session.setModulusParams(defaults.getModulusParams());
		session.setPrimaryParams(defaults.getPrimaryParams());
		session.setPeerParams(defaults.getPeerParams());
		session.setCurveParams(defaults.getCurveParams());
		session.setKParams(defaults.getKParams());
		session.setMiscParams(defaults.getMiscParams());

		ExtensionEntry entry = new ExtensionEntry();
		CurveParams curve = new CurveParams();
		CipherEntry cipher = new CipherEntry();
		CipherEntryGroup group0 = new CipherEntryGroup();
		CompressionEntry ref = new CompressionEntry();
		CompressionEntryGroup group1 = new CompressionEntryGroup();

		entry.setId(-2147418100);
		entry.setLength((short) 32);

		cipher.setId(-2147287026);
		group0.setId(-2147221483);

		curve.setId(-2147352569);

		ref.setId(16318475);
		group1.setId(16318475);

		message.addItem(entry);
		message.addSlot(curve);
		message.addTag(cipher);
		message.addLink(group0);
		message.addRef(ref);
		message.addHash(group1);

		return message;
	}

	@Override
	public void reset() {
		RecordWriter.writeHeader(STRINGS[15]);

		return;
	}

	@Override
	public void saveState() {
		super.saveState();

		RecordWriter.writeField(4, STRINGS[3], 0L);
		RecordWriter.writeField(11, STRINGS[10], (short)0);
		RecordWriter.writeField(6, STRINGS[20], (short)0);
		RecordWriter.writeField(16, STRINGS[13], (byte)0);
		RecordWriter.writeField(18, STRINGS[12], (short)0);
		RecordWriter.writeField(19, STRINGS[21],
				(byte)this.count);

		return;
	}

	/**
	 * Returns the exception unchanged, so each catch block rethrows the original exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		// Fills the table's 30 slots in order; each chunk's length is the character just before
		// it.
		String[] strs = new String[30];
		int i = 0;
		String s = "";
		int l = s.length();

		int n = -1;
		char c = '\u0011';

		outer:
		while (true) {
			int key = 95;
			n++;
			String s1 = s.substring(n, n + c);
			int i1 = -1;

			while (true) {
				char[] achrs = s1.toCharArray();
				int r = achrs.length;
				int t = 0;

				do {
					char c1 = achrs[t];
					int i2;

					// Each character is XORed with the current key combined with one of seven
					// values chosen by its position modulo 7.
					switch (t % 7) {
					case 0:
						i2 = 35;
						break;

					case 1:
						i2 = 91;
						break;

					case 2:
						i2 = 126;
						break;

					case 3:
						i2 = 27;
						break;

					case 4:
						i2 = 17;
						break;

					case 5:
						i2 = 18;
						break;

					default:
						i2 = 72;
						break;
					}

					achrs[t] = (char)(c1 ^ (key ^ i2));
					t++;
				} while (t < r);

				String s2 = new String(achrs).intern();

				// i1 is -1 while chunks come from the first source, which is decoded with key 95;
				// it becomes 0 after switching to the second source, which is decoded with key
				// 115.
				switch (i1) {
				case 0:
					strs[i++] = s2;
					n += c;

					if (n < l) {
						c = s.charAt(n);

						break;
					}

					break outer;

				default:
					strs[i++] = s2;
					n += c;

					if (n < l) {
						c = s.charAt(n);

						continue outer;
					}

					s = "";
					l = s.length();
					c = ' ';
					n = -1;

					break;
				}

				key = 115;
				n++;
				s1 = s.substring(n, n + c);
				i1 = 0;
			}
		}

		// CLASS_NAME and log are assigned here, at the end of static setup, so they are ready
		// before any constructor or method uses them.
		STRINGS = strs;
		CLASS_NAME = EkmMessage2.class.getName();
		log = KMSDebug.getInstance();
	}
}
