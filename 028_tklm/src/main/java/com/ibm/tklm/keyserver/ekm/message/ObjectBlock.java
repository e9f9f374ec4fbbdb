/*
 * Builds and parses a block of type 46 whose records travel inside a SecureMessage. The parsing
 * constructor reads an EkmHeader2 and requires critical 0, extended 1 and an offset field equal to
 * FORMAT_VERSION. parseRecords then decrypts and walks the plaintext records, taking each record's
 * version as the flag of the next record and its length as the step to it. toBytes gathers the
 * key, index, data and footer records in that order, chains them and appends them to a new
 * SecureMessage. It then sets the header's type and length and puts the header in front. Both
 * directions use the session, key provider, wrapped key and MAC key given to the constructor.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Block whose records are carried inside a secure message: an extended header
 * followed by a chain of key, index, data and footer records.
 */
public class ObjectBlock extends AbstractBlock {

	/**
	 * Created only when the first data record arrives; until then it is null and getDataRecords
	 * returns null.
	 */
	private Vector dataRecords;

	private KeyProvider keyProvider;

	private byte[] wrappedKey;

	private byte[] macKey;
	
	private SessionContext session;

	private IssuerInfo keyRecord;

	private KeyTableRecord indexRecord;

	private PayloadRecord footerRecord;
	
	/**
	 * Written into the header's offset field when building and required to be equal to it when
	 * parsing.
	 */
	private static final int FORMAT_VERSION = 1;
	
	public ObjectBlock(SessionContext session, KeyProvider keyProvider, byte[] ivk, byte[] macKey) {
		this.wrappedKey = ivk;
		this.macKey = macKey;
		this.keyProvider = keyProvider;
		this.session = session;
		// These header values are the ones the parsing constructor demands, so bytes produced by
		// toBytes pass its checks.
		this.header = new EkmHeader2();
		this.header.setCritical((byte) 0);
		this.header.setOffset(FORMAT_VERSION);
		this.header.setExtended((byte) 1);
	}

	public ObjectBlock(SessionContext session, byte[] source, KeyProvider keyProvider, byte[] ivk, byte[] macKey) throws Exception {
		this(session, source, 0, keyProvider, ivk, macKey);
	}

	public ObjectBlock(SessionContext session, byte[] source, long offset, KeyProvider keyProvider, byte[] ivk, byte[] macKey) throws Exception {
		super(source, offset);
		this.wrappedKey = ivk;
		this.macKey = macKey;
		this.keyProvider = keyProvider;
		this.session = session;
		this.header = new EkmHeader2(source, offset + getHeaderOffset());
		// Checks run in order: critical flag, then extended flag, then format version; the first
		// failure throws.
		if (this.header.getCritical() != 0) {
			throw new RecordException(
					this.resources
							.getFormattedString(
									messages[17],
									new Object[] { messages[8],
									messages[20]
											+ this.header.getCritical() }),
					messages[15], messages[15], (byte) 127);
		}
		try {
			if (this.header.getExtended() != 1) {
				throw new RecordException(this.resources.getFormattedString(
						messages[18], new Object[] { messages[15],
						messages[4] + this.header.getExtended() }),
						messages[15], messages[15], (byte) 127);
			}
		} catch (Exception e) {
			throw e;
		}
		try {
			if (this.header.getOffset() != FORMAT_VERSION) {
				throw new RecordException(this.resources.getFormattedString(
						messages[18], new Object[] { messages[15],
						messages[0] + this.header.getOffset() }),
						messages[15], messages[15], (byte) 127);
			}
		} catch (Exception e) {
			throw e;
		}
		// Records start 28 bytes after the header position, matching the 28 that toBytes adds to
		// the header length.
		parseRecords(source, offset + getHeaderOffset() + 28);
	}

	private void parseRecords(byte[] s, long off) throws Exception {
		CertificateEntry centry = null;
		EkmRecord2 record = null;
		try {
			// The header length includes the 28 header bytes, so a length of 128 needs at least
			// 100 bytes from off onward.
			if (s.length - off < this.header.getLength() - 28) {
				throw new RecordException(this.resources.getString(messages[13]), className,
						messages[10], (byte) 80);
			}
		} catch (Exception e) {
			throw e;
		}
		// Only type 46 is parsed; any other type throws.
		if (this.header.getType() == 46) {
			SecureMessage sm = new SecureMessage(session, s, off, this.keyProvider, wrappedKey, macKey, header);
			byte[] record_buf = sm.getPlainText();
			long pos = 0;
			// Parsing ends when a flag of 0 is reached, either from the first flag or from a
			// record's getVersion().
			byte nextflag = sm.getFirstFlag();
			while (true) {
				try {
					if (nextflag == 0) {
						break;
					}
					switch (nextflag) {
					case -126:
						// Index, footer and key records may each appear at most once, and a second
						// one throws; certificate entries may repeat.
						if (indexRecord != null) {
							throw new RecordException(this.resources.getFormattedString(
									messages[16],
									new Object[] { messages[14],
									messages[15] }), className, messages[19], (byte) 116);
						}
						record = new KeyTableRecord(record_buf, pos);
						indexRecord = (KeyTableRecord) record;
						break;
					case 39:
						if (footerRecord != null) {
							throw new RecordException(this.resources.getFormattedString(
									messages[16],
									new Object[] { messages[7],
									messages[15] }), className, messages[19], (byte) 116);
						}
						record = new PayloadRecord(record_buf, pos); 
						footerRecord = (PayloadRecord) record;
						break;
					case 37:
						if (dataRecords == null) {
							dataRecords = new Vector();
						}
						centry = new CertificateEntry(record_buf, pos);
						record = centry;
						dataRecords.add(centry);
						break;
					case 36:
						if (keyRecord != null) {
							throw new RecordException(this.resources.getFormattedString(
									messages[6],
									new Object[] { messages[9],
									messages[15] }), className, messages[19], (byte) 116);
						}
						record = new IssuerInfo(record_buf, pos);
						keyRecord = (IssuerInfo) record;
						break;
					default:
						// Records with unknown flags are parsed generically and skipped, unless
						// their flags field is 1, which throws.
						record = new EkmRecord2(record_buf, pos);
						if (record.flags == 1) {
							throw new RecordException(resources.getFormattedString(
									messages[16], new Object[] { messages[15],
									messages[3] + record.flags }),
									className, messages[19], (byte) 116);
						}
						break;
					}
					/* increment byte position */
					nextflag = record.getVersion();
					// The length is added as unsigned, so records of 40 and then 60 bytes place
					// the third record at offset 100.
					pos += (record.getLength() & 0xFFFFFFFFL);
				} catch (Exception e) {
					throw e;
				}
			}
		} else {
			throw new RecordException(this.resources.getString(messages[12]), className,
					messages[19], (byte) 124);
		}
	} // parseRecords(byte[], long)

	@Override
	public byte[] toBytes() throws Exception { 
		logger.entry(messages[2], className, messages[1]);
		SecureMessage sm = new SecureMessage(session, this.keyProvider, this.wrappedKey, this.macKey, this.header);		
		Vector recordVector = new Vector();
		try {
			// Records are added in the order key, index, data and footer, and this is the order
			// that chain() links them in.
			if (keyRecord != null) {
				recordVector.add(keyRecord);
			}
		} catch (Exception e) {
			throw e;
		}
		try {
			if (indexRecord != null) {
				recordVector.add(indexRecord);
			}
		} catch (Exception e) {
			throw e;
		}
		if (dataRecords != null) {
			Object[] dr = dataRecords.toArray();
			for (int i = 0; i < dr.length; i++) {
				try {
					// Null entries in the data list are skipped rather than serialized.
					if (dr[i] != null) {
						recordVector.add((CertificateEntry) dr[i]);
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		try {
			if (footerRecord != null) {
				recordVector.add(footerRecord);
			}
		} catch (Exception e) {
			throw e;
		}
		EkmRecord2[] recordList = EkmRecord2.chain(recordVector);
		// The secure message takes its chain marker from the first record of the chained list.
		sm.setChainMarker(recordList[0].getChainMarker());
		try {
			for (int i = 0; i < recordList.length; i++) {
				sm.appendMessage(recordList[i]);
			}
		} catch (Exception e) {
			throw e;
		}
		byte[] sm_bytes = sm.toBytes();
		// Type and length are set only after encryption because the length depends on the
		// encrypted size: a 200-byte secure message gives a length of 228.
		this.header.setType((byte)46);
		this.header.setLength(28 + sm_bytes.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(baos);
		b.write(this.header.toBytes());
		b.write(sm_bytes);
		byte[] result = baos.toByteArray();
		try {
			if (logger.isOn(messages[5])) {
				logger.trace(
						messages[5],
						className,
						messages[11], result);
			}
		} catch (Exception e) {
			throw e;
		}
		logger.exit(messages[5], className,
				messages[11]);
		return result;
	} // toBytes()

	public PayloadRecord getFooterRecord() {
		return this.footerRecord;
	}

	public void setFooterRecord(PayloadRecord footerRecord) {
		this.footerRecord = footerRecord;
	}

	public IssuerInfo getKeyRecord() {
		return keyRecord;
	}

	public void setKeyRecord(IssuerInfo keyRecord) {
		this.keyRecord = keyRecord;
	}

	public KeyTableRecord getIndexRecord() {
		return indexRecord;
	}

	public void setIndexRecord(KeyTableRecord indexRecord) {
		this.indexRecord = indexRecord;
	}

	public CertificateEntry[] getDataRecords() {
		if (dataRecords == null) {
			return null;
		}
		// Returns a new array, so changing it does not alter the stored list, but the entries
		// themselves are shared.
		Object[] dr = dataRecords.toArray();
		CertificateEntry[] ret = new CertificateEntry[dr.length];
		for (int i = 0; i < dr.length; i++) {
			ret[i] = (CertificateEntry) dr[i];
		}
		return ret;
	}

	public void addDataRecord(CertificateEntry dataRecord) {
		if (dataRecords == null) {
			dataRecords = new Vector();
		}
		this.dataRecords.add(dataRecord);
	} // addDataRecord(CertificateEntry)

	public void setHeaderByte(byte headerByte) {
		// toBytes always overwrites the type with 46, so a value set here does not reach the
		// output.
		this.header.setType(headerByte);
	}

	public void setHeaderField(int headerField) throws Exception {
		this.header.setVersion(headerField);
	}

	public void setHeaderValue(int headerValue) throws Exception {
		this.header.setRecordCount(headerValue);
	}

	@Override
	public void check() {
		// Only prints the class name.
		printLine(className);
	}

	@Override
	public void release() {
		super.release();
	}
	
	private static final String[] messages;
	private static final String className;

	private static String[] decodeMessages()
	{
		String[] decoded = new String[21];
		// The second block continues filling the 21-slot table at the count the first call
		// returns.
		int count = decodeBlock(decoded, 0, "", (char) 11, 14);
		decodeBlock(decoded, count, "", (char) 13, 79);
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
		// pos starts at -1 so the first increment lands on 0; later increments step past each
		// chunk's length character.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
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
			return 10;
		case 1:
			return 68;
		case 2:
			return 108;
		case 3:
			return 9;
		case 4:
			return 109;
		case 5:
			return 127;
		default:
			return 122;
		}
	}
	
	static {
		// Runs when the class loads, so messages and className are set before any constructor or
		// logger call uses them.
		messages = decodeMessages();
		className = ObjectBlock.class.getName();
	}
	
} // class ObjectBlock
