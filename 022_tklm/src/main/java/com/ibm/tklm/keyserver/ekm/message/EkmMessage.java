/*
 * Builds and parses one kind of key-exchange message. The message is a base header (type code 65,
 * format code 0x0104), then an attribute header, then a chain of records. The parsing constructors
 * check the header fields one at a time, then readRecords walks the record chain, decrypting it
 * first through SecureMessage when the format type is 0x2E. toBytes does the reverse: it wraps the
 * single KeyRecord payload in a SecureMessage, marks the header as encrypted and writes header,
 * attributes and ciphertext. Both directions pass the same session, key provider, cipher key and
 * MAC key to SecureMessage, and payload must be set before toBytes is called.
 */
package com.ibm.tklm.keyserver.ekm.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EkmMessage extends KeyHeader {

	private static final short PROTOCOL_ID = (short)0x0104;
	private static final int FORMAT_VERSION = 2; 
	private byte[] cipherKey;
	private byte[] macKey;
	private CryptoKey keyProvider;
	/**
	 * Holds the single key record; it stays null until a 0x2A record is parsed or setPayload is
	 * called.
	 */
	private KeyRecord payload;
	private CryptoContext session;

	/**
	 * Constructor for outgoing messages: it stores the key material for toBytes and sets the
	 * defaults of format type 0x2A, sealed, metadata length FORMAT_VERSION and not compressed.
	 */
	public EkmMessage(CryptoContext session, CryptoKey keyProvider, byte[] cipherKey, byte[] macKey) {

		this.cipherKey = cipherKey;
		this.macKey = macKey;
		this.keyProvider = keyProvider;
		this.session = session;

		// set up the default values to send keys to the EKM
		typeCode = 65;
		formatCode = PROTOCOL_ID;
		attributes = new EkmHeader();
		attributes.setFormatType((byte) 0x2A);
		attributes.setSealedFlag((byte) 0x01);
		attributes.setMetadataLength(FORMAT_VERSION);
		attributes.setCompressedFlag((byte) 0x00);
	}

	public EkmMessage(CryptoContext session, CryptoKey keyProvider, byte[] cipherKey, byte[] macKey, boolean toMci) {
		// Same defaults as the four-argument constructor, but toMci is passed to the base header
		// constructor.
		super(toMci);

		this.cipherKey = cipherKey;
		this.macKey = macKey;
		this.keyProvider = keyProvider;
		this.session = session;

		// set up the default values to send keys to the EKM
		typeCode = 65;
		formatCode = PROTOCOL_ID;
		attributes = new EkmHeader();
		attributes.setFormatType((byte) 0x2A);
		attributes.setSealedFlag((byte) 0x01);
		attributes.setMetadataLength(FORMAT_VERSION);
		attributes.setCompressedFlag((byte) 0x00);
	}

	public EkmMessage(CryptoContext session, byte[] data, CryptoKey keyProvider, byte[] cipherKey, byte[] macKey) throws Exception {
		this(session, data, 0L, keyProvider, cipherKey, macKey);
	}

	public EkmMessage(CryptoContext session, byte[] data, long offset, CryptoKey keyProvider, byte[] cipherKey, byte[] macKey) throws Exception {
		// The base constructor parses the common header at offset, and the checks below reject
		// anything that is not this message kind.
		super(data, offset);

		java.lang.String method = messageStrings[8];

		// read data values from the EKM
		try {
			this.cipherKey = cipherKey;
			this.macKey = macKey;
			this.keyProvider = keyProvider;
			this.session = session;

			if (typeCode != 65)
				throw new ProtocolException(messages.getFormattedString(messageStrings[7], 
						new Object[] { messageStrings[0], messageStrings[3] + typeCode }), className3, method, (byte) 0x7f);
		} catch (final Exception t0) {
			throw wrap(t0);
		}

		try {
			if (formatCode != PROTOCOL_ID)
				throw new ProtocolException(messages.getFormattedString(messageStrings[1], 
						new Object[] { messageStrings[0], messageStrings[9] + formatCode }), className3, method, (byte) 0x7f);
		} catch (final Exception t1) {
			throw wrap(t1);
		}

		try {
			// The attribute header starts directly after the base header, so its offset is offset
			// + getHeaderLength().
			attributes = new EkmHeader(data, offset + getHeaderLength());
			if (attributes.getSealedFlag() != 0x01)
				throw new ProtocolException(messages.getFormattedString(messageStrings[1], 
						new Object[] { messageStrings[0], messageStrings[13] + attributes.getSealedFlag() }), className3, method,
						(byte) 0x7f);
		} catch (final Exception t2) {
			throw wrap(t2);
		}

		try {
			if (attributes.getCompressedFlag() != 0x00)
				throw new ProtocolException(messages.getFormattedString(messageStrings[1], 
						new Object[] { messageStrings[0], messageStrings[14] + attributes.getCompressedFlag() }), className3, method,
						(byte) 0x7f);
		} catch (final Exception t3) {
			throw wrap(t3);
		}

		try {
			// Metadata length must equal FORMAT_VERSION, which is 2, or a ProtocolException with
			// code 0x7f is raised.
			if (attributes.getMetadataLength() != FORMAT_VERSION)
				throw new ProtocolException(messages.getFormattedString(messageStrings[1], 
						new Object[] { messageStrings[0], messageStrings[4] + attributes.getMetadataLength() }), className3, method, (byte) 0x7f);
		} catch (final Exception t4) {
			throw wrap(t4);
		}

		// read the records that follow the header
		readRecords(data, offset + getHeaderLength() + 28L);
	}
	
	private void readRecords(byte[] message, long offset) throws Exception {

		byte type;
		java.lang.String method = messageStrings[10];
		type = attributes.getFormatType();

		try {
			// The payload length counts the 28 attribute bytes, so at least payloadLength − 28
			// bytes must remain after offset. For example, a payload length of 128 needs 100
			// bytes.
			if ((message.length - offset) < (attributes.getPayloadLength() - 28))
				throw new ProtocolException(messages.getString(messageStrings[11]), className3, method, (byte) 0x50);
		} catch (final Exception t0) {
			throw wrap(t0);
		}

		// test if this is an encrypted message and build the secure message fields
		if (type == 0x2E) {
			// SecureMessage decrypts the records using the session and keys, and the walk then
			// restarts at offset 0 of the plaintext, with the first record type taken from
			// msg.getType().
			final SecureMessage msg = new SecureMessage(session, message, offset, keyProvider, cipherKey, macKey, attributes);
			message = msg.getPlaintext();
			offset = 0L;

			// continue with the decrypted records
			type = msg.getType();
		}

		// process records until the terminating type 0x00
		ProtocolElement element = null;
		// Each record reports the type of the record after it, and type 0x00 ends the chain.
		while (type != 0x00) {
			
			// extract the record
			switch (type) {
			case 0x2A: // Key Record
				try {
					// Only one key record is allowed; a second one raises ProtocolException code
					// 0x74.
					if (payload != null)
						throw new ProtocolException(messages.getFormattedString(messageStrings[6], 
								new Object[] { messageStrings[12], messageStrings[0] }), className3, method, (byte) 0x74);
				} catch (final Exception t0) {
					throw wrap(t0);
				}
				payload = new KeyRecord(message, offset);
				element = payload;
				break;
			default:
				element = new ProtocolElement(message, offset);
				try {
					// An unknown record whose flags equal 0x01 is rejected, and any other unknown
					// record is skipped.
					if (element.flags == 0x01)
						throw new ProtocolException(messages.getFormattedString(messageStrings[5], 
								new Object[] { messageStrings[0], messageStrings[2] }), className3, method, (byte) 0x74);
				} catch (final Exception t0) {
					throw wrap(t0);
				}
				break;
			}

			// next record
			type = element.getType();
			// The length is masked to an unsigned 32-bit value, so a stored -1 advances by
			// 4294967295 instead of moving backwards.
			offset += element.getLength() & 0x00000000FFFFFFFFL;
		}
	}

	/**
	 * Encrypts the payload as a record of type 0x2A, then sets the header format type to 0x2E and
	 * the payload length to ciphertext length plus 28, matching the check in readRecords; a
	 * 100-byte ciphertext gives 128. The bytes are written as base header, attributes, then
	 * ciphertext, the order the parsing constructor reads them, and the attributes are written
	 * only after those two updates.
	 */
	@Override
	public byte[] toBytes() throws Exception {

		// the records are sent as one secure message
		final SecureMessage secureMessage = new SecureMessage(session, keyProvider, cipherKey, macKey, attributes);
		secureMessage.setType((byte) 0x2A);
		secureMessage.appendMessage(payload);
		final byte[] message = secureMessage.encode();

		// mark the header as carrying an encrypted payload
		attributes.setFormatType((byte) 0x2E);
		attributes.setPayloadLength(message.length + 28);

		// construct and return the message
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		dos.write(super.toBytes());
		dos.write(attributes.toBytes());
		dos.write(message);

		return baos.toByteArray();
	}

	public KeyRecord getPayload() {
		return this.payload;
	}

	public void setPayload(KeyRecord record) {
		this.payload = record;
	}

	/**
	 * Any value set here is replaced with 0x2E when toBytes runs.
	 */
	public void setFlag(byte flag) {
		attributes.setFormatType(flag);
	}

	public void setSize(int size) throws Exception {
		attributes.setKeyCount(size);
	}

	public void setCount(int count) throws Exception {
		attributes.setAttributes(count);
	}

	public void log() {
		printTitle(className3);
	}

	@Override
	public void dump() {
		super.dump();
	}


	private final static String[] messageStrings = decodeMessageStrings();
	private static final String className3 = EkmMessage.class.getName();

	/**
	 * Fills the 15-entry table used in exception messages, with the second call continuing at the
	 * index where the first one stopped.
	 */
	private static String[] decodeMessageStrings() {
		String[] strings = new String[15];
		int count = decodeChunks("", 11, 34, strings, 0);
		decodeChunks("", 6, 83, strings, count);
		return strings;
	}

	// each chunk is followed by a char giving the length of the next one;
	// chunk characters are XOR-masked with the key and a rolling table
	private static int decodeChunks(String data, int length, int key, String[] target, int index) {
		final int[] mask = { 69, 71, 118, 58, 117, 8, 101 };
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				// Returns the next free index so that a later call can append after it.
				return index;
			}
			length = data.charAt(position);
			position++;
		}
	}

	/**
	 * Returns the exception unchanged, so each catch block rethrows the original exception.
	 */
	private static Exception wrap(final Exception exception) {
		return exception;
	}

}
