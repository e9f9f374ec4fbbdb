/*
 * Parses and rebuilds a record set: a fixed header followed by a chain of tagged records. The
 * parsing constructor checks the header flags and then walks the chain. Each record gives the tag
 * of the next one, until a zero tag ends it. Key record, attributes, blob header and resource each
 * occur at most once; KeyBlock entries collect in optionals; any other tag is skipped unless it is
 * marked critical. encode checks that the required records are present, links them in a fixed
 * order, and prepends the header with the recomputed total length.
 */
package com.ibm.tklm.keyserver.ekm.blob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class RecordSet extends BaseRecord {

	/**
	 * Used by getOptionals as the empty-size value.
	 */
	private static final int NONE = 0;

	/**
	 * These four fields are set either by parseRecords or by their setters, and a second record
	 * with the same tag during parsing throws code 116.
	 */
	private KeyBlock2 keyRecord;
	private KeyRecord attributes;
	private TypedPacket blobHeader;
	private BlobPacket resource2;
	private Vector optionals;

	private static final String CLASS_NAME;
	private static final String[] STRINGS;

	static {
		// Unpack the message keys: length-prefixed, XOR-masked segments in two parts
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 18;
		int pos = -1;
		int mask = 93;
		boolean lastPart = false;
		// Segment lengths come from the starting segmentLength and then from the char after each
		// segment. After the first packed string, the loop switches once to the second with mask
		// 69 and a starting length of 10. decoded holds at most 27 entries.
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
			segmentLength = 10;
			pos = -1;
			mask = 69;
			lastPart = true;
		}
		STRINGS = decoded;
		CLASS_NAME = RecordSet.class.getName();
	}

	/**
	 * Same scheme as the other record classes, with its own 7-entry key table: each char is XORed
	 * with mask ^ key for its index mod 7, and the segment must be non-empty.
	 */
	private static String unmask(String segment, int mask) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 124;
					break;
				case 4:
					key = 108;
					break;
				case 5:
					key = 53;
					break;
				default:
					key = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ (mask ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Sets the header to the only flag values the parsing constructor accepts: not encrypted,
	 * compressed 1 and payload length 0.
	 */
	public RecordSet() {
		header = new EkmHeader();
		header.setType((byte) 0x81);
		header.setEncrypted((byte) 0x0);
		header.setPayloadLength(0);
		header.setCompressed((byte) 0x1);
	}

	public RecordSet(byte[] buf) throws Exception {
		this(buf, 0L);
	}

	public RecordSet(byte[] buf, long offs) throws Exception {
		super(buf, offs);
		debug.trace(STRINGS[2], CLASS_NAME, STRINGS[5], String.valueOf(offs));
		// The header sits after the base record's own header bytes, and the records start 28 bytes
		// after it.
		header = new EkmHeader(buf, offs + getHeaderSize());

		// Any encrypted, non-compressed or non-zero-payload header is rejected with code 127
		// before any record is read.
		if (header.getEncrypted() != (byte) 0x0) 
			throw new RecordException(BlobPacket
					.getFormattedString(STRINGS[26], 
							new Object[] {STRINGS[8],
								      STRINGS[22] + header.getEncrypted()}),
					CLASS_NAME, STRINGS[8], (byte) 127);
		try { if (header.getCompressed() != (byte) 0x1)  throw new RecordException(BlobPacket.getFormattedString(STRINGS[26], new Object[] { STRINGS[8], STRINGS[12] + header.getCompressed()}), CLASS_NAME, STRINGS[8], (byte) 127); } catch (Exception e) { throw asException(e); }
		try { if (header.getPayloadLength() != (byte) 0x0)  throw new RecordException(BlobPacket.getFormattedString(STRINGS[26], new Object[] { STRINGS[8], STRINGS[13] + header.getPayloadLength() }), CLASS_NAME, STRINGS[8], (byte) 127); } catch (Exception e) { throw asException(e); }
		parseRecords(buf, offs + getHeaderSize() + 28L);
	}

	private void parseRecords(byte[] buf, long offs) throws Exception {
		debug.trace(STRINGS[2], CLASS_NAME, STRINGS[18], String.valueOf(offs));
		ProtocolRecord2 type = null;
		// offs already points past the 28-byte header, so the remaining bytes must cover
		// totalLength - 28. For example, a total length of 128 needs at least 100 bytes left.
		try { if (buf.length - offs < header.getTotalLength() - 28)  throw new RecordException(STRINGS[17], CLASS_NAME, STRINGS[8], (byte) 80); } catch (Exception e) { throw asException(e); }
		// The header's type is the tag of the first record in the chain.
		byte value = header.getType();

		// Advance over available records; parse based on record type
		while (true) {
			// A zero tag ends the chain, which also covers an empty set.
			if (value == (int) 0x0) break ;
			switch (value) {
				case (byte) 0x81: // keyRecord.
					try {
						if (keyRecord != null)  {
							throw new RecordException(
									BlobPacket.getFormattedString(STRINGS[25],
											new Object[]{ STRINGS[8],
												      STRINGS[9]}),
									CLASS_NAME,
									STRINGS[10],
									(byte) 116);
						}
					} catch (Exception e) {
						throw asException(e);
					}

					keyRecord = new KeyBlock2(buf, offs);
					type = keyRecord;
					break;

				case (byte) 0x82: // attributes.
					try {
						if (attributes != null)  {
							throw new RecordException(
									BlobPacket.getFormattedString(STRINGS[21],
										new Object[]{STRINGS[8],
											 STRINGS[3]}),
									CLASS_NAME, STRINGS[6], (byte) 116);
						}
					} catch (Exception e) {
						throw asException(e);
					}
					attributes = new KeyRecord(buf, offs);
					type = attributes;
					break;

				case (byte) 0x22: // blobHeader.
					try {
						if (blobHeader != null)  {
							throw new RecordException(
									BlobPacket.getFormattedString(STRINGS[21],
										new Object[]{STRINGS[8],
											 STRINGS[19]}),
									CLASS_NAME,
									STRINGS[6],
									(byte) 116);
						}
					} catch (Exception e) {
						throw asException(e);
					}
					blobHeader = new TypedPacket(buf, offs);
					type = blobHeader;
					break;

				case (byte) 0x28: // resource2.
					try {
						if (resource2 != null)  {
							throw new RecordException(
									BlobPacket
										.getFormattedString(
										  STRINGS[21], new Object[] {
											STRINGS[8],
											STRINGS[15] }),
										CLASS_NAME, STRINGS[6], (byte) 116);
						}
					} catch (Exception e) {
						throw asException(e);
					}
					resource2 = new BlobPacket(buf, offs);
					type = resource2;
					break;

				case (byte) 0x26: // optionals (KeyBlock).
					try {
						// The vector is created lazily, so optionals stays null when no KeyBlock
						// record appears.
						if (optionals == null) { optionals = new Vector(); }
					} catch (Exception e) {
						throw asException(e);
					}
					type = new KeyBlock(buf, offs);
					optionals.add(type);
					break;
				default: // any other record type; rejected when marked critical
					type = new ProtocolRecord2(buf, offs);
					try {
						// Non-critical records of unknown tags are parsed only to learn their
						// length and next tag; they are then discarded.
						if (type.critical == 1) {
							throw new RecordException(
									BlobPacket.getFormattedString(STRINGS[26],
										new Object[]{STRINGS[20],
											 STRINGS[4] + type.critical}),
									CLASS_NAME, STRINGS[6], (byte) 116);
						}
					} catch (Exception e) {
						throw asException(e);
					}
					break;
			}

			// Grab the next header type
			value = type.getVersion();
			// The length is taken as unsigned 32-bit, so the offset only moves forward.
			offs += type.getLength() & 0x0FFFFFFFFL;
		}
	}

	@Override
	public byte[] encode() throws Exception {
		debug.entry(STRINGS[16], CLASS_NAME, STRINGS[23]);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ProtocolRecord2[] recs = {};
		Vector vec = new Vector();
		// keyRecord, blobHeader and resource2 are required, and a missing one throws code 93;
		// attributes and optionals may be absent.
		try { if (keyRecord == null)  throw new RecordException(BlobPacket.getFormattedString(STRINGS[24], new Object[] {STRINGS[14], STRINGS[7] }), CLASS_NAME, STRINGS[11], (byte) 93); } catch (Exception e) { throw asException(e); }
		try { vec.add(keyRecord);  if (attributes != null) {
				vec.add(attributes);
			} } catch (Exception e) { throw asException(e); }

		try { if (blobHeader == null)  throw new RecordException(BlobPacket.getFormattedString(STRINGS[26], new Object[] {STRINGS[8], STRINGS[1]}), CLASS_NAME, STRINGS[11], (byte) 93); } catch (Exception e) { throw asException(e); }
		try { vec.add(blobHeader);  if (resource2 == null)  throw new RecordException(
							BlobPacket.getFormattedString(STRINGS[26],
								new Object[] {
									STRINGS[8],
									STRINGS[0]}),
							CLASS_NAME,
							STRINGS[11],
							(byte) 93);

				vec.add(resource2);  if (optionals != null && optionals.size() > 0) {	Object[] objs = optionals.toArray(); for (int i = 0; i < objs.length; i++) { vec.add((KeyBlock) objs[i]); } } } catch (Exception e) { throw asException(e); }

		// The output order is fixed: key record, attributes if set, blob header, resource, and
		// then the optionals in insertion order, whatever order they were parsed in.
		recs = ProtocolRecord2.linkRecords(vec);
		// Chains the header to the first linked record, which overwrites any value set through
		// setMarker.
		header.setType(recs[0].getTag());
		try { for (int i = 0; i < recs.length; i++) { dos.write(recs[i].encode()); } } catch (Exception e) { throw asException(e); }
		byte[] newBuf = bos.toByteArray();
		// For example, 40 bytes of records give a total length of 68, matching the 28 that
		// parseRecords subtracts.
		header.setTotalLength(newBuf.length + 28);
		ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(bos2);
		dos2.write(header.toBytes());
		dos2.write(newBuf);
		newBuf = bos2.toByteArray();
		try { if (debug.isOn(STRINGS[2])) { debug.trace(STRINGS[2], CLASS_NAME, STRINGS[11], newBuf); } } catch (Exception e) { throw asException(e); }
		debug.exit(STRINGS[2], CLASS_NAME, STRINGS[11]);
		return newBuf;
	}

	/** getKeyRecord */
	public KeyBlock2 getKeyRecord() { return keyRecord; }
	/** setKeyRecord */
	public void setKeyRecord(KeyBlock2 r) { keyRecord = r; }

	/** getAttributes */
	public KeyRecord getAttributes() { return attributes; }
	/** setAttributes */
	public void setAttributes(KeyRecord a) { attributes = a; }

	/** getBlobHeader */
	public TypedPacket getBlobHeader() { return blobHeader; }
	/** setBlobHeader */
	public void setBlobHeader(TypedPacket h) { blobHeader = h; }

	/** getResource */
	public BlobPacket getResource() { return resource2; }
	/** setResource */
	public void setResource(BlobPacket r) { resource2 = r; }

	/** getOptionals */
	public KeyBlock[] getOptionals() {
		// Returns null if no optional was ever added, otherwise a new array that holds the same
		// KeyBlock objects, so reordering it leaves the set unchanged.
		if (optionals == null) { return null; }
			if (optionals.size() == NONE) return new KeyBlock[0];
			Object[] objs = optionals.toArray();
			KeyBlock[] recs = new KeyBlock[objs.length];

			for (int i = 0; i < recs.length; i++) {
				recs[i] = (KeyBlock) objs[i];
			}
			return recs;
	}
	/** addOptional */
	public void addOptional(KeyBlock r) {
		if (optionals == null) {
			optionals = new Vector();
		}
		optionals.add(r);
	}
	/** setMarker */
	public void setMarker(byte type) {
		// encode replaces this with the first record's tag, so the value only lasts until the next
		// encode.
		header.setType(type);
	}
	/** setSequence */
	public void setSequence(int seq) throws Exception {
		header.setSize(seq);
	}
	/** setChecksum */
	public void setChecksum(int cksum) throws Exception {
		header.setFlags(cksum);
	}

	@Override
	public void reset() {
		// Only prints the class name; no parsed records are cleared.
		printLine(CLASS_NAME);
	}

	@Override
	public void validate() {
		super.validate();
	}
	/**
	 * Returns its argument unchanged; the surrounding catches rethrow the original exception.
	 */
	private static Exception asException(Exception e){ return e; }
}
