/*
 * Models an extension header record that can be parsed from a byte array or built up in memory and
 * serialized back. The common header comes first and is read and written by the superclass. A
 * 16-byte fixed part follows it, made of an 8-byte zero long, three reserved shorts around a zero
 * byte, and a one-byte record count. After that come the 12-byte record references. Parsing checks
 * every fixed field and then hands the references to BaseRecord.parseRecords, which fills six
 * typed vectors. Building instead goes through the no-argument constructor and the add methods,
 * and toBytes re-derives the count and the length from the serialized records.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class ExtensionRecord2 extends MessageHeader2 {

	protected static final byte FLAG_DEFAULT = 0x00;
	protected static final int SUPPORTED_VERSION = 1;

	/**
	 * Position of the first of the six vectors returned by BaseRecord.parseRecords; the other five
	 * follow it in order.
	 */
	protected static final int BASE_INDEX = 0;

	/**
	 * Value that every reserved short must hold when parsed, and the value written for each one on
	 * output.
	 */
	protected static final short RESERVED_SHORT = 0x0000;

	protected MessageHeader2 children[];

	/* Size of the fixed part of this record that follows the common header */
	private static final byte EXTENSION_HEADER_SIZE = 16;

	private static final String className;

	private Vector entries;
	private Vector labels;
	private Vector digests;
	private Vector links;
	private Vector markers;
	private Vector grants;

	/**
	 * Number of record references, set by readHeader from the count byte and by toBytes from the
	 * serialized size.
	 */
	private int count;

	private static KMSDebug logger;

	/**
	 * Table of message, method and field text used for trace output, errors and dumps, filled once
	 * by the static initializer.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[30];
		int decodedCount = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '.';
		int position = -1;
		int key = 81;
		boolean secondBlock = false;
		// Each pass takes one chunk and XORs every character with the key combined with one of
		// seven masks, picked by the character's index modulo 7. The result is interned into the
		// next slot. The character right after a chunk gives the length of the next chunk.
		for (;;) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 0b00001011;
						break;
					case 1:
						mask = 0b00000111;
						break;
					case 2:
						mask = 0b00001110;
						break;
					case 3:
						mask = 0b01111111;
						break;
					case 4:
						mask = 0b01011010;
						break;
					case 5:
						mask = 0b00001001;
						break;
					default:
						mask = 0b01011010;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[decodedCount++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the first block runs out, the loop restarts once on the second block with its
			// own key and first-chunk length; the flag ends the loop after that block.
			if (secondBlock) {
				break;
			}
			/* switch over to the second block of packed strings */
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001b';
			position = -1;
			key = 17;
			secondBlock = true;
		}
		strings = decoded;
		className = ExtensionRecord2.class.getName();
		logger = KMSDebug.getInstance();
	}

	public ExtensionRecord2() throws Exception {
		// Setting critical to 1 matches the value readHeader requires, so a record built here and
		// serialized can be parsed again.
		this.version = 0;
		this.critical = 1;
	}

	public ExtensionRecord2(byte[] input) throws Exception {
		super(input);
		// The superclass consumes the 4-byte common header, so the fixed part starts 4 bytes in.
		readHeader(input, 4L);
	}

	public ExtensionRecord2(byte[] input, long offset) throws Exception {
		super(input, offset);
		logger.trace(strings[1], className, strings[16],
				String.valueOf(offset));
		readHeader(input, offset + 4L);
	}

	/*
	 * Reads the reserved fields and the record count starting at offset, then
	 * parses the record references that follow.
	 */
	private void readHeader(byte[] input, long offset) throws Exception {
		String methodName = strings[13];
		logger.trace(strings[15], className, strings[9], String
				.valueOf(offset));
		try {
			// critical is set by the superclass constructor from the header bytes; any value other
			// than 1 rejects the record with code 127.
			if (this.critical != 1) {
				throw new EkmException(
						this.resources
								.getFormattedString(
										strings[22],
										new Object[] {
												strings[25],
												strings[11]}),
						className, methodName, (byte) 127);

			}
		} catch (Exception e) {
			// toException returns its argument unchanged, so each catch rethrows the same
			// exception, including stream errors such as reading past the end.
			throw toException(e);
		}
		ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
				input);

		DataInputStream datainputstream = new DataInputStream(
				bytearrayinputstream);

		try {
			// A short skip means the array ends before the fixed part; this is reported with code
			// 80.
			if (datainputstream.skip(offset) != offset) {
				throw new EkmException(this.resources
						.getString(strings[20]), className, methodName,
						(byte) 80);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		try {
			if (datainputstream.readLong() != 0L) {
				throw new EkmException(
						this.resources.getFormattedString(strings[22],
								new Object[] { strings[25],
										strings[5] }), className,
						methodName, (byte) 127);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		try {
			int value = datainputstream.readShort();
			if (value != RESERVED_SHORT) {
				throw new EkmException(this.resources.getFormattedString(
						strings[22], new Object[] { strings[25],
								strings[17] }), className, methodName,
						(byte) 127);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		try {
			int value = datainputstream.readShort();
			if (value != RESERVED_SHORT) {
				throw new EkmException(this.resources.getFormattedString(
						strings[22], new Object[] { strings[25],
								strings[3] }), className, methodName,
						(byte) 127);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		try {
			byte value = datainputstream.readByte();
			if (value != 0) {
				throw new EkmException(this.resources.getFormattedString(
						strings[22], new Object[] { strings[25],
								strings[7] }), className, methodName,
						(byte) 127);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		try {
			int value = datainputstream.readShort();
			if (value != RESERVED_SHORT) {
				throw new EkmException(this.resources.getFormattedString(
						strings[22], new Object[] { strings[25],
								strings[14] }), className, methodName,
						(byte) 127);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		// The count byte is masked so it reads as 0 to 255 rather than a signed value.
		int recordCount = datainputstream.readByte() & 0xff;
		this.count = recordCount;
		logger.trace(strings[15], className, strings[23],
				strings[21] + recordCount);
		try {
			// Parsing accepts exactly six references, one for each of the six vectors filled
			// below.
			if (recordCount != 6) {

				throw new EkmException(this.resources
						.getFormattedString(strings[22], new Object[] {
								strings[25],
								strings[4] + recordCount }),
						className, methodName, (byte) 83);

			}
		} catch (Exception e) {
			throw toException(e);
		}
		/* each record reference takes 12 bytes */
		if (datainputstream.available() < recordCount * 12) {
			throw new EkmException(this.resources.getFormattedString(
					strings[22], new Object[] { strings[25],
							strings[12] + recordCount }), className, methodName,
					(byte) 83);
		}
		// The references start right after the 16-byte fixed part.
		Vector[] vector = BaseRecord.parseRecords(input,
				offset + EXTENSION_HEADER_SIZE, recordCount, true);
		this.entries = vector[BASE_INDEX];
		this.labels = vector[BASE_INDEX + 1];
		this.digests = vector[BASE_INDEX + 2];
		this.links = vector[BASE_INDEX + 3];
		this.markers = vector[BASE_INDEX + 4];
		this.grants = vector[BASE_INDEX + 5];
	}

	/**
	 * Creates the vector lazily on the first add, so a getter returns null until something has
	 * been added or parsed.
	 */
	public void addEntry(KeyEntry input) {
		if (this.entries == null) {
			this.entries = new Vector();
		}
		this.entries.add(input);
	}

	/**
	 * Returns null when no entries were ever parsed or added. Otherwise it copies the vector into
	 * a typed array and sorts only that array, leaving the stored order unchanged. The other five
	 * getters follow the same pattern.
	 */
	public KeyEntry[] getEntries() {
		if (this.entries == null) {
			return null;
		}
		Object[] tempArray = this.entries.toArray();
		KeyEntry entries[] = new KeyEntry[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			entries[z] = (KeyEntry) tempArray[z];
		}
		BaseRecord.sortArray(entries);
		return entries;
	}

	public void addLabel(CipherMode input) {
		if (this.labels == null) {
			this.labels = new Vector();
		}
		this.labels.add(input);
	}

	public CipherMode[] getLabels() {
		if (this.labels == null) {
			return null;
		}
		Object[] tempArray = this.labels.toArray();
		CipherMode labels[] = new CipherMode[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			labels[z] = (CipherMode) tempArray[z];
		}
		BaseRecord.sortArray(labels);
		return labels;
	}

	public void addDigest(Digest input) {
		if (this.digests == null) {
			this.digests = new Vector();
		}
		this.digests.add(input);
	}

	public Digest[] getDigests() {
		if (this.digests == null) {
			return null;
		}
		Object[] tempArray = this.digests.toArray();
		Digest digests[] = new Digest[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			digests[z] = (Digest) tempArray[z];
		}
		BaseRecord.sortArray(digests);
		return digests;
	}

	public void addLink(ResponseHeader input) {
		if (this.links == null) {
			this.links = new Vector();
		}
		this.links.add(input);
	}

	public ResponseHeader[] getLinks() {
		if (this.links == null) {
			return null;
		}
		Object[] tempArray = this.links.toArray();
		ResponseHeader links[] = new ResponseHeader[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			links[z] = (ResponseHeader) tempArray[z];
		}
		BaseRecord.sortArray(links);
		return links;
	}

	public void addMarker(AuthInfo input) {
		if (this.markers == null) {
			this.markers = new Vector();
		}
		this.markers.add(input);
	}

	public AuthInfo[] getMarkers() {
		if (this.markers == null) {
			return null;
		}
		Object[] tempArray = this.markers.toArray();
		AuthInfo markers[] = new AuthInfo[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			markers[z] = (AuthInfo) tempArray[z];
		}
		BaseRecord.sortArray(markers);
		return markers;
	}

	public void addGrant(AliasRecord input) {
		if (this.grants == null) {
			this.grants = new Vector();
		}
		this.grants.add(input);
	}

	public AliasRecord[] getGrants() {
		if (this.grants == null) {
			return null;
		}
		Object[] tempArray = this.grants.toArray();
		AliasRecord grants[] = new AliasRecord[tempArray.length];
		for (int z = 0; z < tempArray.length; z++) {
			grants[z] = (AliasRecord) tempArray[z];
		}
		BaseRecord.sortArray(grants);
		return grants;
	}

	@Override
	public byte[] toBytes() throws Exception {
		logger.entry(strings[15], className, strings[6]);
		byte temp[] = BaseRecord.serializeAll(new Vector[] { entries, labels,
				digests, links, markers, grants });

		// Every reference serializes to 12 bytes, so an empty or ragged result cannot be written;
		// it is rejected with code 126.
		if ((temp == null) || (temp.length < 1)
				|| (temp.length % 12 != 0)) {
			throw new EkmException(this.resources.getFormattedString(
					strings[27], new Object[] { strings[19],
							strings[8] }), className, strings[10],
					(byte) 126);
		}
		// For example, six records give 72 bytes, a count of 6 and a length of 72 + 16 + 4 = 92.
		this.count = temp.length / 12;
		// length must be set before super.toBytes() below, so that the common header carries the
		// new total.
		this.length = (short) (temp.length + EXTENSION_HEADER_SIZE + 4);
		ByteArrayOutputStream barray = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(barray);
		dOut.write(super.toBytes());
		// The fields are written in the same order and with the same zero values that readHeader
		// checks.
		dOut.writeLong(0L);
		dOut.writeShort(RESERVED_SHORT);
		dOut.writeShort(RESERVED_SHORT);
		dOut.writeByte(0);
		dOut.writeShort(RESERVED_SHORT);
		// Only the low 8 bits of the count fit in its one-byte field.
		dOut.writeByte(this.count & 0xff);
		dOut.write(temp);
		byte[] result = barray.toByteArray();
		// The byte dump is traced only when tracing is on for this component, which skips
		// formatting the array otherwise.
		if (logger.isOn(strings[15])) {
			logger.trace(strings[15], className, strings[10], result);
		}
		logger.exit(strings[15], className, strings[10]);
		return result;
	}

	/**
	 * Creates an extension record holding one record of each of the six
	 * record types.
	 */
	public static ExtensionRecord2 createDefault() throws Exception {
		// The no-argument constructor sets critical to 1, so toBytes on this result writes a
		// header that readHeader accepts.
		ExtensionRecord2 result = new ExtensionRecord2();
		SecurityProfile profile = SecurityProfile.createDefault();
		KeyExchangeSession session = new KeyExchangeSession(profile, null);
		session.selectDomainParams(profile.getAlgorithms());
		session.selectKeyType(profile.getHashes());
		session.selectSymmetricKeyType(profile.getCiphers());
		session.selectSecondaryKeyType(profile.getModes());
		session.selectMacType(profile.getMacs());
		session.selectAuthType(profile.getPaddings());
		KeyEntry entry1 = new KeyEntry();
		CipherMode cipherMode = new CipherMode();
		Digest digest = new Digest();
		ResponseHeader response = new ResponseHeader();
		AuthInfo authInfo = new AuthInfo();
		AliasRecord aliasRecord = new AliasRecord();
		entry1.setValue(-2147418100);
		entry1.setSize((short) 32);
		digest.setValue(-2147287026);
		response.setValue(-2147221483);

		cipherMode
				.setValue(-2147352569);
		authInfo
				.setValue(16318475);
		aliasRecord
				.setValue(16318475);
		// Adding exactly one record of each of the six kinds gives the six references that
		// readHeader requires when the output is parsed back.
		result.addEntry(entry1);
		result.addLabel(cipherMode);
		result.addDigest(digest);
		result.addLink(response);
		result.addMarker(authInfo);
		result.addGrant(aliasRecord);
		return result;
	}

	/* If there is a title for the dump, print it */
	@Override
	public void beginDump() {
		DumpableRecord.printTitle(strings[0]);
	}

	@Override
	public void dumpFields() {
		// The reserved fields are printed as the constants the parser demands, not as read values;
		// only the count comes from this instance.
		super.dumpFields();
		DumpableRecord.printLongField(4, strings[18],
				0L);
		DumpableRecord.printShortField(11,
				strings[24], RESERVED_SHORT);
		DumpableRecord.printShortField(6,
				strings[26], RESERVED_SHORT);
		DumpableRecord.printByteField(16,
				strings[29], (byte) 0);
		DumpableRecord.printShortField(18,
				strings[2], RESERVED_SHORT);
		DumpableRecord.printByteField(19, strings[28],
				(byte) this.count);
	}

	@Override
	public byte getType() {
		// Every instance reports this fixed type byte.
		return -127;
	}

	/**
	 * Returns the exception as it is, with no wrapping.
	 */
	private static Exception toException(Exception e) {
		return e;
	}

}
