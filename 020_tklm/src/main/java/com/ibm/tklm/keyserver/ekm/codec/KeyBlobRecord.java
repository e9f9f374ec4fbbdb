/*
 * Reads and writes a binary record whose body is an encrypted container of nested sub-records. The
 * parsing constructors check the inherited version and type, then read a 28-byte tail header after
 * the base header and validate its flags. They then decrypt the body through EncryptedRecord and
 * walk the plaintext as a chain: each sub-record's version byte names the kind of the next one,
 * and its length gives the step. encode runs the reverse path, requiring every section before it
 * encrypts, stamps the tail's total length and writes base header, tail and ciphertext. The key
 * material given at construction is used for both directions.
 */
package com.ibm.tklm.keyserver.ekm.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Record holding an encrypted header section, data section, key entries,
 * certificate entries and footer.
 */
public class KeyBlobRecord extends HeaderRecord
{
	private static final short RECORD_TYPE = 0x0103;
	/**
	 * Serves two roles: shifted and OR'd with 1 it forms the header version ((0x01 << 6) | 0x01 =
	 * 0x41), and it is also the value the tail's data length must hold.
	 */
	private static final int RECORD_VERSION = 0x01;

	/**
	 * Stored as given and handed unchanged to EncryptedRecord when decrypting in parseSections and
	 * when encrypting in encode.
	 */
	private CryptoKey cryptoKey;
	private byte[] wrappedKey;
	private byte[] keyData;

	private HeaderSection headerSection;
	private KeyBlob dataSection;
	/**
	 * Both vectors are created lazily, so they stay null until the first entry is parsed or added;
	 * getters then return null and encode rejects the record.
	 */
	private Vector keyEntries;
	private Vector certEntries ;

	/**
	 * Only reachable through its getter and setter; neither parsing nor encode touches it.
	 */
	private Extension extension;

	private DataRecord footer;

	private ClientConfig tag;

	/**
	 * Builds an empty record for encoding; the sections must be set or added before encode
	 * succeeds.
	 */
	public KeyBlobRecord(final ClientConfig tag, final CryptoKey cryptoKey, final byte[] wrappedKey,
			final byte[] keyData)
	{
		super();
		this.wrappedKey = wrappedKey;
		this.keyData = keyData;
		this.cryptoKey = cryptoKey;
		this.tag = tag;

		this.version = (short) ((RECORD_VERSION << 6) | 0x01);
		this.type = RECORD_TYPE;

		// The preset values match exactly what the parsing constructor accepts, and type 46 is the
		// only tail type parseSections can decrypt.
		this.tail = new EkmHeader();
		this.tail.setWrapped((byte) 1);
		this.tail.setDataLength(RECORD_VERSION);
		this.tail.setCompressed((byte) 0);
		this.tail.setType((byte) 46);
	}

	/**
	 * Same setup as the first constructor except that bigEndian is passed to the super
	 * constructor; the tail block is duplicated, so a change to one must be mirrored in the other.
	 */
	public KeyBlobRecord(final ClientConfig tag, final CryptoKey cryptoKey, final byte[] wrappedKey,
			final byte[] keyData, final boolean bigEndian)
	{
		super(bigEndian);
		this.wrappedKey = wrappedKey;
		this.keyData = keyData;
		this.cryptoKey = cryptoKey;
		this.tag = tag;

		this.version = (short) ((RECORD_VERSION << 6) | 0x01);
		this.type = RECORD_TYPE;

		this.tail = new EkmHeader();
		this.tail.setWrapped((byte) 1);
		this.tail.setDataLength(RECORD_VERSION);
		this.tail.setCompressed((byte) 0);
		this.tail.setType((byte) 46);
	}

	public KeyBlobRecord(final ClientConfig tag, final byte[] rawData, final CryptoKey cryptoKey,
			final byte[] wrappedKey, final byte[] keyData) throws Exception
	{
		// Parses a record that starts at the first byte of rawData.
		this(tag, rawData, 0, cryptoKey, wrappedKey, keyData);
	}

	public KeyBlobRecord(final ClientConfig tag, final byte[] rawData, final long offset, final CryptoKey cryptoKey,
			final byte[] wrappedKey, final byte[] keyData) throws Exception
	{
		// The super constructor reads the base header at offset and fills version and type, which
		// are checked below before anything else is read.
		super(rawData, offset);

		final String methodName = STRINGS[7];

		this.wrappedKey = wrappedKey;
		this.keyData = keyData;
		this.cryptoKey = cryptoKey;
		this.tag = tag;


		if (this.version != ((RECORD_VERSION << 6) | 0x01)) {
			throw new EkmException(messages.getFormattedString(STRINGS[12],new Object[]{STRINGS[20],STRINGS[9] + version}), className2, methodName,
					(byte) 0x7f);
		}


		if (this.type != RECORD_TYPE) {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[16],STRINGS[17] + type}), className2, methodName,
					(byte) 0x7f);
		}

		// The tail sits directly after the base header, whose size comes from getHeaderSize().
		this.tail = new EkmHeader(rawData, offset + getHeaderSize());
		if (this.tail.getWrapped() != 1) {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[15] + tail.getWrapped()}), className2, methodName,
					(byte) 0x7f);
		}

		if (this.tail.getCompressed() != 0) {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[4] + tail.getCompressed()}), className2, methodName,
					(byte) 0x7f);
		}

		if (this.tail.getDataLength() != RECORD_VERSION) {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[5] + tail.getDataLength()}), className2, methodName,
					(byte) 0x7f);
		}

		// The encrypted body starts 28 bytes past the tail, the tail's fixed size; with a base
		// header of H bytes at offset 0 the body begins at H + 28.
		parseSections(rawData, offset + getHeaderSize() + 28);
	}

	private void parseSections(final byte[] rawData, final long offset) throws Exception
	{
		final String methodName = STRINGS[8];

		final byte tailType = this.tail.getType();

		// Total length counts the 28-byte tail plus the encrypted body, as encode sets it, so at
		// least totalLength - 28 bytes must remain after offset; otherwise the data is treated as
		// truncated with code 0x50.
		if (rawData.length - offset < this.tail.getTotalLength() - 28) {
			throw new EkmException(messages.getString(STRINGS[24]), className2, methodName, (byte) 0x50);
		}

		final byte[] clear;
		final EncryptedRecord encrypted;

		// Only tail type 46 is handled; any other type fails with code 0x7c before any decryption
		// happens.
		switch (tailType)
		{
			case 46:
			{
				encrypted = new EncryptedRecord(tag, rawData, offset, this.cryptoKey, this.wrappedKey, this.keyData,
						this.tail);
				clear = encrypted.getPlainText();
				break;
			}
			default:
			{
				throw new EkmException(messages.getString(STRINGS[21]), className2, methodName, (byte) 0x7c);
			}
		}

		final byte[] buf = clear;
		long index = 0;

		// The wrapper's version byte names the kind of the first sub-record; a kind of 0 ends the
		// walk, so an empty body parses with no sections.
		byte dataType = encrypted.getVersion();

		BaseRecord bRec;
		while (dataType != 0)
		{

			switch (dataType)
			{
				case 35:
				{
					// Header section, data section and footer may each occur once; a second
					// occurrence throws instead of overwriting the first.
					if (headerSection != null) {
						throw new EkmException(messages.getFormattedString(STRINGS[0],new Object[]{STRINGS[22],STRINGS[20]}), className2, methodName,
								(byte) 't');
					}
					this.headerSection = new HeaderSection(buf, index);
					bRec = this.headerSection;

					break;
				}
				// dataType is a byte, so this case matches the unsigned byte value 0x82.
				case -126:
				{
					if (this.dataSection != null) {
						throw new EkmException(messages.getFormattedString(STRINGS[14],new Object[]{STRINGS[11],STRINGS[20]}), className2,
								methodName, (byte) 0x7f);
					}
					this.dataSection = new KeyBlob(buf, index);
					bRec = this.dataSection;

					break;
				}
				case 37:
				{
					// Key entries, parsed as CertificateData, and cert entries may repeat and are
					// kept in the order they appear.
					if (this.keyEntries == null) {
						this.keyEntries = new Vector();
					}
					bRec = new CertificateData(buf, index);
					this.keyEntries.add(bRec);
					break;
				}
				case 38:
				{
					if (this.certEntries == null) {
						this.certEntries = new Vector();
					}
					bRec = new CertEntry(buf, index);
					this.certEntries.add(bRec);
					break;
				}
				case 39:
				{
					if (footer != null) {
						throw new EkmException(messages.getFormattedString(STRINGS[14],new Object[]{STRINGS[1],STRINGS[20]}), className2,
								methodName, (byte) 0x7f);
					}
					footer = new DataRecord(buf, index);
					bRec = footer;

					break;
				}
				default:
				{
					// Unknown kinds are parsed generically and skipped, except when their flags
					// equal 1, which rejects the whole record.
					bRec = new BaseRecord(buf, index);
					if (bRec.flags == 1) {
						throw new EkmException(STRINGS[3], className2, methodName, (byte) 't');
					}

					break;
				}
			}
			// A zero-length record that still names a successor would leave index unchanged and
			// loop forever, so it is rejected; a zero length is tolerated only on the last record.
			if (bRec.getLength() == 0 && bRec.getVersion() != 0) {
				throw new EkmException(messages.getString(STRINGS[24]), className2, methodName, (byte) 0x50);
			}
			// The mask reads the length as an unsigned 32-bit value, so a negative int such as -1
			// advances index by 4294967295 instead of stepping backwards.
			index += 0xFFFFFFFFL & bRec.getLength();
			dataType = bRec.getVersion();
		}
	}

	@Override
	public byte[] encode() throws Exception
	{

		final String methodName = STRINGS[19];
		final Vector list = new Vector();

		// Built from the same key material and tail as parsing uses, so the tail's type and flags
		// steer the encryption.
		final EncryptedRecord encrypted = new EncryptedRecord(tag, cryptoKey, wrappedKey, keyData, tail);

		if (this.headerSection != null) {
			list.add(this.headerSection);
		} else {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[23]}), className2, methodName,
					(byte) 0x7f);
		}

		if (this.dataSection != null) {
			list.add(this.dataSection);
		} else {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[18]}), className2, methodName,
					(byte) 0x7f);
		}

		// Key entries only have to exist and may be empty, whereas cert entries must hold at least
		// one element.
		if (this.keyEntries != null) {
			final Object[] keyList = this.keyEntries.toArray();
			for (int i = 0; i < keyList.length; ++i) {
				list.add((CertificateData) keyList[i]);
			}
		} else {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[6]}), className2, methodName,
					(byte) 0x7f);
		}

		if (this.certEntries != null && this.certEntries.size() > 0) {
			final Object[] certList = this.certEntries.toArray();
			for (int i = 0; i < certList.length; ++i) {
				list.add((CertEntry) certList[i]);
			}
		} else {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[13]}), className2, methodName,
					(byte) 0x7f);
		}

		if (this.footer != null) {
			list.add(this.footer);
		} else {
			throw new EkmException(messages.getFormattedString(STRINGS[2],new Object[]{STRINGS[20],STRINGS[10]}), className2, methodName,
					(byte) 0x7f);
		}
		// The list order, header, data, key entries, cert entries, footer, is the order the parts
		// are appended to the encrypted wrapper.
		final BaseRecord[] baseRecords = BaseRecord.linkRecords(list);

		// The first record's kind is handed to the wrapper before any part is appended.
		encrypted.readHeader(baseRecords[0].getKind());

		for (int i = 0; i < baseRecords.length; ++i) {
			encrypted.appendPart(baseRecords[i]);
		}

		final byte[] encData = encrypted.encode();

		// Must be set before the tail is serialized below; adding 28 keeps it consistent with the
		// length check in parseSections.
		this.tail.setTotalLength(encData.length + 28);

		final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		final DataOutputStream dataStream = new DataOutputStream(bStream);

		// Base header, tail, then ciphertext: the same layout the parsing constructor reads back
		// through its offsets.
		dataStream.write(super.encode());
		dataStream.write(this.tail.serialize());
		dataStream.write(encData);

		return bStream.toByteArray();
	}

	public DataRecord getFooter()
	{
		return this.footer;
	}

	public void setFooter(final DataRecord footer)
	{
		this.footer = footer;
	}

	public HeaderSection getHeaderSection()
	{
		return this.headerSection;
	}

	public void setHeaderSection(final HeaderSection headerSection)
	{
		this.headerSection = headerSection;
	}

	public KeyBlob getDataSection()
	{
		return this.dataSection;
	}

	public void setDataSection(final KeyBlob dataSection)
	{
		this.dataSection = dataSection;
	}

	/**
	 * Returns a new typed array on each call; changing it does not change the stored entries.
	 */
	public CertificateData[] getKeyEntries()
	{
		if (this.keyEntries == null) {
			return null;
		}

		final Object[] list = this.keyEntries.toArray();

		final CertificateData[] keys = new CertificateData[list.length];

		for (int i = 0; i < list.length; ++i) {
			keys[i] = (CertificateData) list[i];
		}

		return keys;
	}

	public void addKeyEntry(final CertificateData entry)
	{
		if (this.keyEntries == null) {
			this.keyEntries = new Vector();
		}

		this.keyEntries.add(entry);
	}

	public CertEntry[] getCertEntries()
	{
		if (this.certEntries == null) {
			return null;
		}

		final Object[] list = this.certEntries.toArray();

		final CertEntry[] results = new CertEntry[list.length];

		for (int i = 0; i < list.length; ++i) {
			results[i] = (CertEntry) list[i];
		}

		return results;
	}

	public void addCertEntry(final CertEntry entry)
	{
		if (this.certEntries == null) {
			this.certEntries = new Vector();
		}

		this.certEntries.add(entry);
	}

	public Extension getExtension()
	{
		return this.extension;
	}

	public void setExtension(final Extension extension)
	{
		this.extension = extension;
	}

	/**
	 * Overwrites the tail type; any value other than 46 makes parseSections reject data encoded
	 * with that tail.
	 */
	public void writeByte(final byte value)
	{
		this.tail.setType(value);
	}

	public void writeInt(final int value) throws Exception
	{
		this.tail.setKeyLength(value);
	}

	public void writeShort(final int value) throws Exception
	{
		this.tail.setAttrCount(value);
	}

	public void fail()
	{
		dump(className2);
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	/**
	 * Returns the given exception unchanged.
	 */
	@SuppressWarnings("unused")
	private static Exception wrap(final Exception exception)
	{
		return exception;
	}

	private static final String className2;
	private static final String[] STRINGS;

	// Decodes the string table: two packed strings of length-prefixed segments,
	// each segment XOR-ed with a per-part key and a 7-entry mask cycle.
	static
	{
		final String[] strings = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\n';
		int position = -1;
		int key = 85;
		boolean lastPart = false;

		while (true)
		{
			// position starts at -1 so the first increment lands on index 0; later increments step
			// over the length character that precedes each segment.
			position++;
			final char[] chars = packed.substring(position, position + segmentLength).toCharArray();

			int charIndex = 0;
			do
			{
				final int mask;

				switch (charIndex % 7)
				{
					case 0:
						mask = 47;
						break;

					case 1:
						mask = 95;
						break;

					case 2:
						mask = 54;
						break;

					case 3:
						mask = 24;
						break;

					case 4:
						mask = 60;
						break;

					case 5:
						mask = 39;
						break;

					default:
						mask = 35;
						break;
				}
				// Each character is XOR'd with the part key combined with the cyclic mask;
				// applying the same step twice restores the input.
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);

			strings[count++] = new String(chars).intern();

			// After a segment, the character at the new position holds the next segment's length;
			// once a packed string is exhausted, the second one is processed with its own key.
			if ((position += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			// continue with the second packed string and its key
			packed = "";
			packedLength = packed.length();
			segmentLength = ' ';
			position = -1;
			key = 23;
			lastPart = true;
		}

		STRINGS = strings;
		// Used as the class name in every EkmException this class throws.
		className2 = KeyBlobRecord.class.getName();
	}
}
