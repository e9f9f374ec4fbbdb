/*
 * Reads and writes a key object: a header followed by a chain of typed records. The parsing
 * constructor checks three header fields and then walks the records that follow the header. The
 * header's type picks the first record, and each record names the type of the one after it. Key,
 * attribute, name and summary records are stored once each, and certificate entries are collected
 * in order. encode() gathers the stored records in a fixed order, links them and puts a header in
 * front whose total length covers the records plus 28 header bytes.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class KeyObject extends AbstractRecord {
	private KeyRecordTable keyBlock;
	private KeyBlob attributeBlock;
	private KeyBlob2 nameBlock;
	private NonceBlob summaryBlock;

	/**
	 * Holds CertEntry records in the order read or added; stays null until the first type-38
	 * record or the first addEntry call.
	 */
	private Vector entries;
	private static final int FORMAT_VERSION = 0;

	/**
	 * Builds an empty object for encoding, with compressed 1 and data length 0, the values the
	 * parsing constructor insists on; encode later replaces the type with the first record's kind.
	 */
	public KeyObject() {
		header = new EkmHeader();
		header.setType((byte) -127);
		header.setWrapped((byte) 0);
		header.setDataLength(0);
		header.setCompressed((byte) 1);
	}

	public KeyObject(byte[] blob) throws Exception {
		this(blob, 0L);
	}

	/**
	 * The header is read after getHeaderSize() bytes, and the records start 28 bytes beyond it,
	 * the same 28 that encode adds to the body length. A wrapped flag other than 0, a compressed
	 * flag other than 1 or a nonzero data length each fail with code 127 before any record is
	 * read.
	 */
	public KeyObject(byte[] blob, long offset) throws Exception {
		super(blob, offset);
		logger.trace(STRINGS[17], CLASS_NAME, STRINGS[7], String.valueOf(offset));
		header = new EkmHeader(blob, offset + getHeaderSize());
		final byte wrapped = header.getWrapped();
		final String method = STRINGS[22];
		if (wrapped != 0)
			throw new EkmException(
					messages.getFormattedString(STRINGS[8], new Object[] { method, STRINGS[20] + header.getWrapped() }),
					CLASS_NAME, method, (byte) 127);
		try {
			final byte compressed = header.getCompressed();
			if (compressed != 1)
				throw new EkmException(
						messages.getFormattedString(STRINGS[8], new Object[] { method, STRINGS[9] + header.getCompressed() }),
						CLASS_NAME, method, (byte) 127);
		} catch (Exception e40) {
			throw wrapException(e40);
		}
		try {
			if (header.getDataLength() != 0)
				throw new EkmException(
						messages.getFormattedString(STRINGS[8], new Object[] { method, STRINGS[3] + header.getDataLength() }),
						CLASS_NAME, method, (byte) 127);
		} catch (Exception e50) {
			throw wrapException(e50);
		}
		parseBlocks(blob, offset + getHeaderSize() + 28);
	}

	private void parseBlocks(byte[] blob, long offset) throws Exception {
		logger.trace(STRINGS[17], CLASS_NAME, STRINGS[2], String.valueOf(offset));
		BaseRecord element = null;
		try {
			// Fails with code 80 when fewer bytes remain than the total length minus the 28 header
			// bytes; for example a total of 128 at offset 60 in a 150-byte blob leaves 90, which
			// is less than 100.
			if (blob.length - offset < header.getTotalLength() - 28)
				throw new EkmException(STRINGS[1], CLASS_NAME, STRINGS[22], (byte) 80);
		} catch (Exception e27) {
			throw wrapException(e27);
		}
		// Each record's getVersion() gives the type of the next record, and type 0 ends the walk,
		// so the chain must end in a zero link.
		byte prevType = header.getType();
		while (true) {
			try {
				switch (prevType) {
				case 0:
					return;
				// Key, attribute, name and summary records may each appear once; a repeat fails
				// with code 116 instead of replacing the first one.
				case 34:
					try {
						if (nameBlock != null)
							throw new EkmException(messages.getFormattedString(STRINGS[5], new Object[] {
									STRINGS[22], STRINGS[0] }), CLASS_NAME, STRINGS[24], (byte) 116);
					} catch (Exception e66) {
						throw wrapException(e66);
					}
					element = (nameBlock = new KeyBlob2(blob, offset));
					break;

				case -127:
					try {
						if (keyBlock != null)
							throw new EkmException(messages.getFormattedString(STRINGS[23], new Object[] {
									STRINGS[22], STRINGS[15] }), CLASS_NAME, STRINGS[4], (byte) 116);
					} catch (Exception e83) {
						throw wrapException(e83);
					}
					element = (keyBlock = new KeyRecordTable(blob, offset));
					break;

				case -126:
					try {
						if (attributeBlock != null)
							throw new EkmException(messages.getFormattedString(STRINGS[5], new Object[] {
									STRINGS[22], STRINGS[11] }), CLASS_NAME, STRINGS[24], (byte) 116);
					} catch (Exception e100) {
						throw wrapException(e100);
					}
					element = (attributeBlock = new KeyBlob(blob, offset));
					break;

				case 40:
					try {
						if (summaryBlock != null)
							throw new EkmException(messages.getFormattedString(STRINGS[5], new Object[] {
									STRINGS[22], STRINGS[18] }), CLASS_NAME, STRINGS[24], (byte) 116);
					} catch (Exception e117) {
						throw wrapException(e117);
					}
					element = (summaryBlock = new NonceBlob(blob, offset));
					break;

				case 38:
					try {
						if (entries == null)
							entries = new Vector();
					} catch (Exception e123) {
						throw wrapException(e123);
					}
					element = new CertEntry(blob, offset);
					entries.add(element);
					break;

				default:
					// records of any other type are read and skipped
					element = new BaseRecord(blob, offset);
					// A record of an unhandled type with flags equal to 1 is rejected rather than
					// skipped.
					if (element.flags == 1)
						throw new EkmException(messages.getFormattedString(STRINGS[8],
								new Object[] { STRINGS[25], STRINGS[10] + element.flags }), CLASS_NAME, STRINGS[24],
								(byte) 116);
					break;
				}
			} catch (Exception e136) {
				throw wrapException(e136);
			}
			prevType = element.getVersion();
			// The length is read unsigned. A zero length would parse the same offset forever, and
			// a length past the end would overrun the blob, so both fail with code 80; for
			// example, length 70 at offset 40 of a 100-byte blob leaves only 60 bytes and is
			// rejected.
			long recordLength = element.getLength() & 0xffffffffL;
			if (recordLength == 0 || recordLength > blob.length - offset)
				throw new EkmException(STRINGS[1], CLASS_NAME, STRINGS[22], (byte) 80);
			offset += recordLength;
		}
	}

	/**
	 * Requires the key, name and summary blocks and fails with code 93 if any is missing.
	 * Otherwise it orders the records as key, the optional attribute block, name, summary, and
	 * then the entries in insertion order.
	 */
	@Override
	public byte[] encode() throws Exception {
		logger.entry(STRINGS[26], CLASS_NAME, STRINGS[12]);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		Vector slist = new Vector();
		try {
			if (keyBlock == null)
				throw new EkmException(messages.getFormattedString(STRINGS[13],
						new Object[] { STRINGS[6], STRINGS[19] }), CLASS_NAME, STRINGS[14], (byte) 93);
		} catch (Exception e38) {
			throw wrapException(e38);
		}
		try {
			slist.add(keyBlock);
			if (attributeBlock != null)
				slist.add(attributeBlock);
		} catch (Exception e52) {
			throw wrapException(e52);
		}
		try {
			if (nameBlock == null)
				throw new EkmException(messages.getFormattedString(STRINGS[8],
						new Object[] { STRINGS[22], STRINGS[21] }), CLASS_NAME, STRINGS[14],
						(byte) 93);
		} catch (Exception e70) {
			throw wrapException(e70);
		}
		try {
			slist.add(nameBlock);
			if (summaryBlock == null)
				throw new EkmException(messages.getFormattedString(STRINGS[8],
						new Object[] { STRINGS[22], STRINGS[16] }), CLASS_NAME, STRINGS[14],
						(byte) 93);
		} catch (Exception e88) {
			throw wrapException(e88);
		}
		try {
			slist.add(summaryBlock);
			if (entries != null && entries.size() > 0) {
				Object[] temp = entries.toArray();
				for (int i = 0; i < temp.length; i++) {
					slist.add((CertEntry) temp[i]);
				}
			}
		} catch (Exception e109) {
			throw wrapException(e109);
		}
		// The header type takes the kind of the first linked record, overriding any value set
		// through setHeaderFlag, so a later parse enters the loop at the key-table case.
		BaseRecord[] records = BaseRecord.linkRecords(slist);
		header.setType(records[0].getKind());
		try {
			for (int i = 0; i < records.length; i++) {
				dos.write(records[i].encode());
			}
		} catch (Exception e132) {
			throw wrapException(e132);
		}
		byte[] blob = baos.toByteArray();
		// The total length counts the 28 header bytes plus the encoded records; parseBlocks
		// subtracts those 28 again when it checks a blob.
		header.setTotalLength(28 + blob.length);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos2);
		dos2.write(header.serialize());
		dos2.write(blob);
		blob = baos2.toByteArray();
		try {
			if (logger.isOn(STRINGS[17])) {
				final String methodName = STRINGS[14];
				logger.trace(STRINGS[17], CLASS_NAME, methodName, blob);
			}
		} catch (Exception e158) {
			throw wrapException(e158);
		}
		logger.exit(STRINGS[17], CLASS_NAME, STRINGS[14]);
		return blob;
	}

	public KeyRecordTable getKeyBlock() {
		return keyBlock;
	}

	public void setKeyBlock(KeyRecordTable keyBlock) {
		this.keyBlock = keyBlock;
	}

	public KeyBlob getAttributeBlock() {
		return attributeBlock;
	}

	public void setAttributeBlock(KeyBlob attributeBlock) {
		this.attributeBlock = attributeBlock;
	}

	public KeyBlob2 getNameBlock() {
		return nameBlock;
	}

	public void setNameBlock(KeyBlob2 nameBlock) {
		this.nameBlock = nameBlock;
	}

	public NonceBlob getSummaryBlock() {
		return summaryBlock;
	}

	public void setSummaryBlock(NonceBlob summaryBlock) {
		this.summaryBlock = summaryBlock;
	}

	/**
	 * Returns null if no entry was ever added, and otherwise a new array in insertion order;
	 * changing the array does not change the stored list, though the CertEntry objects are the
	 * same ones.
	 */
	public CertEntry[] getEntries() {
		if (entries == null)
			return null;
		if (entries.size() == 0)
			return new CertEntry[0];
		Object[] temp = entries.toArray();
		CertEntry[] array = new CertEntry[temp.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = (CertEntry) temp[i];
		}
		return array;
	}

	public void addEntry(CertEntry ce) {
		if (entries == null)
			entries = new Vector();
		entries.add(ce);
	}

	/**
	 * encode overwrites the header type with the first record's kind, so this value only lasts
	 * until the next encode.
	 */
	public void setHeaderFlag(byte kind) {
		header.setType(kind);
	}

	public void setHeaderTag(int tag) throws Exception {
		header.setKeyLength(tag);
	}

	public void setHeaderSize(int keyCnt) throws Exception {
		header.setAttrCount(keyCnt);
	}

	@Override
	public void logError() {
		log(CLASS_NAME);
	}

	@Override
	public void reset() {
		super.reset();
	}

	private static final String CLASS_NAME;
	private static final String[] STRINGS;

	/**
	 * Returns its argument unchanged, so every catch that calls it rethrows the original
	 * exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	static {
		// decodes the class's string table from two length-prefixed encoded parts
		String[] tmp = new String[27];
		// Fills STRINGS, which holds the message keys, log names and message fragments used above,
		// before CLASS_NAME is set.
		int cnt = 0;
		String encoded = "";
		int base = encoded.length();
		int len = 19;
		int pos = -1;
		int scrm = 24;
		boolean secondPart = false;
		while (true) {
			pos = pos + 1;
			String part = encoded.substring(pos, pos += len);
			char[] chars = part.toCharArray();
			int i = 0;
			int loc = chars.length;
			while (i < loc) {
				// Each character is XORed with the part's key and then with one of seven constants
				// picked by its index modulo 7.
				chars[i] ^= scrm;
				switch (i % 7) {
				case 0:
					chars[i] ^= 124;
					break;
				case 1:
					chars[i] ^= 83;
					break;
				case 2:
					chars[i] ^= 70;
					break;
				case 3:
					chars[i] ^= 103;
					break;
				case 4:
					chars[i] ^= 26;
					break;
				case 5:
					chars[i] ^= 23;
					break;
				default:
					chars[i] ^= 104;
				}
				i ++;
			}
			part = new String(chars).intern();
			tmp[cnt ++] = part;
			// While input remains, the character after a part gives the length of the next part.
			if (pos < base) {
				len = encoded.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			base = encoded.length();
			len = 15;
			pos = -1;
			scrm = 4;
			secondPart = true;
		}
		STRINGS = tmp;
		CLASS_NAME = KeyObject.class.getName();
	}
}
