package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/**
 * Class for the object in the ISSUER_NAME field.
 */
public class IssuerName {

	/**
	 * TKLM debug object.
	 */
	private KMSDebug debug = KMSDebug.getInstance();
	
	private static String sourceTag;

	/**
	 * The tag associated with this object.
	 */
	byte tag;
	
	/**
	 * The key type byte of this object.
	 */
	byte keyType;

	/**
	 * The record length of this object.
	 */
	BigInteger recordLength;

	/**
	 * The stored data length and hashed length of this object.
	 */
	BigInteger dataLength;
	BigInteger hashedLength;
	
	/**
	 * The attributes of the object (DeviceRecord class).
	 */
	DeviceRecord attributes;

	/**
	 * The <code>ProtocolMessage</code> containing the key information
	 * associated with this object.
	 */
	ProtocolMessage keyInfo;

	/**
	 * The prefix: 0x21 followed by the key type.
	 */
	byte[] prefix = new byte[2];

	/**
	 * The length of the content in this <code>IssuerName</code>.
	 */
	BigInteger payloadLength;

	/**
	 * The payload. This will have a subclass depending on the type of object.
	 */
	Object body = null;

	/**
	 * The checksum for this object (<code>KeyHeader</code>).
	 */
	KeyHeader checksum;

	/**
	 * The encoded form of this <code>IssuerName</code>.
	 */
	byte[] encoded;

	/**
	 * The total length of this object.
	 */
	BigInteger totalLength;

	/**
	 * Single byte flag.
	 */
	byte flags;
	
	/**
	 * Single byte mode of operation
	 */
	byte mode;

	/**
	 * Has the <code>IssuerName</code> been fully loaded yet?
	 */
	boolean loaded = false;

	/**
	 * Class constructor. This will create the proper payload type based on
	 * the key type and then encode the whole object, followed by its
	 * <code>KeyHeader</code> checksum.
	 * 
	 * @param headerAttrs
	 * @param keyInfo 
	 * @param mdid
	 * @param names
	 * @param idlen
	 * @param idText
	 * @param kb
	 * @param unwrappedAESKeyFlag
	 * @param unwrappedAESKey
	 * @param unwrappedAESKeySize
	 * @param unwrappedAESKey2
	 * @param unwrappedDESKey 
	 * @param iv
	 * @param iv2
	 * @param challengeLength
	 * @param checkSum
	 * @param checkSum2
	 * @param encryptionAES 
	 * @throws KLMException
	 */
	IssuerName(DeviceRecord headerAttrs, ProtocolMessage keyInfo, byte mdid, String[] names,
			byte[][] idlen, byte[][] idText, KeyBlock kb, byte unwrappedAESKeyFlag,
			byte[] unwrappedAESKey, int unwrappedAESKeySize, byte[] unwrappedAESKey2, byte[] unwrappedDESKey, byte iv, byte iv2, byte challengeLength, byte checkSum, byte checkSum2, EkmCrypto encryptionAES)
			throws KLMException {

		debug.entry(strings[1], sourceTag, strings[8]);

		byte[] body;

		int payloadLength;
		int headerLength;

		// This is the size of the prefix (byte, short)
		headerLength = 2 + 2;
		
		boolean useHeader = true;
		
		// Type -2 records are written without the leading header
		if (mdid == -2)
			useHeader = false;
		
		// Create the attributes.
		attributes = new DeviceRecord(headerAttrs, iv, useHeader);

		headerLength += attributes.getLength();

		// Create the information.
		byte[] ki = new byte[keyInfo.getTotalLength()];
		System.arraycopy(keyInfo.getRaw(), 0, ki, 0, ki.length);
		
		ProtocolMessage temp = new ProtocolMessage(ki, 0);
		
		headerLength += temp.getTotalLength() + 4;
		
		// Create the body with the proper payload type.
		KeyMessage2 km2 = null;
		KeyPacket km3 = null;
		KeyEnvelope km4 = null;

		if (mdid == -31) {

			km4 = new KeyEnvelope(names, idlen, idText, kb, unwrappedAESKeyFlag, unwrappedAESKeySize, unwrappedAESKey2, unwrappedDESKey);
			headerLength += km4.getTotalLength();
			this.body = km4;

			body = km4.getBuffer();

		} else if (mdid == -32) {

			km2 = new KeyMessage2(names, idlen, idText, unwrappedAESKey, unwrappedAESKeySize, unwrappedAESKey2, unwrappedDESKey);

			headerLength += km2.getLength();
			this.body = km2;
			body = km2.getEncoded();

		} else if (mdid == -2) {
			km3 = new KeyPacket(iv2, challengeLength, checkSum, checkSum2);

			headerLength += km3.getTotalLength();
			this.body = km3;
			body = km3.getBuffer();

		} else {
			// Unknown pkt type

			debug.exit(strings[1], sourceTag, strings[8], strings[7]);
			throw new KLMException(2, 6, strings[9]);

		}
		
		
		// Calculate payload:
		// Payload is the header length minus the 4 bytes for the
		// prefix and the payload.length field.
		payloadLength = headerLength - 4;

		// Room for the checksum; larger when an EkmCrypto is given.
		if (encryptionAES == null) {
			headerLength += KeyHeader.headerLengthFor( 0 );
		} else {
			headerLength += KeyHeader.headerLengthFor( 0x0400 );			
		}
		
		// This 4 bytes is for the overall length at the start of the
		// object (short) plus the tag (byte) plus key type (byte).

		int realRecordLength = headerLength + 4;

		// Calculate the total length and then create the encoded stream.
		if (mdid == -2)
			encoded = new byte[headerLength + 4];
		else
			encoded = new byte[realRecordLength + 4];
		
		totalLength = new BigInteger("" + encoded.length);
		this.payloadLength = new BigInteger("" + body.length);
		hashedLength = new BigInteger("" + payloadLength);
		dataLength = new BigInteger("" + headerLength);
		recordLength = new BigInteger("" + realRecordLength);

		// Add the 'e' and the length.
		int offset = 0;
		this.tag = 37;
		this.keyType = mdid;
		this.prefix[0] = 33;
		this.prefix[1] = mdid;
		
		// Type -2 records get no 'e', key type and record length.
		if (mdid != -2) {
		
			encoded[offset++] = 101;
			
			// Add the key type
			encoded[offset++] = keyType;
	
			// Add the length.
			System.arraycopy(EkmSettings.intToFixedBytes(realRecordLength, 2), 0, encoded, offset, 2);
			offset += 2;
		}
		
		// Add the data length.
		System.arraycopy(EkmSettings.intToFixedBytes(headerLength, 4), 0, encoded, offset, 4);
		offset += 4;

		// Add the hashed length.
		System.arraycopy(EkmSettings.intToFixedBytes(payloadLength, 4), 0, encoded, offset, 4);
		offset += 4;

		// Add the attributes.
		System.arraycopy(attributes.getData(), 0, encoded, offset, attributes.getLength());
		offset += attributes.getLength();

		// Add the keyInfo
		System.arraycopy(ki, 0, encoded, offset, ki.length);
		offset += ki.length;

		// Add the prefix.
		encoded[offset++] = 33;
		encoded[offset++] = mdid;

		// Add the payload length.
		System.arraycopy(EkmSettings.intToFixedBytes(body.length, 2), 0, encoded, offset, 2);
		offset += 2;

		// Add the body.
		System.arraycopy(body, 0, encoded, offset, body.length);
		offset += body.length;

		KeyHeader kh = null;
		if (mdid == -2)
		{
			if(encryptionAES != null)
			{
				kh = new KeyHeader(encoded, 8, payloadLength, 0x0400, encryptionAES);

			}else{
				kh = new KeyHeader(encoded, 8, payloadLength, 0, encryptionAES);
			}
		}
		else
		{
			if(encryptionAES != null)
			{
				kh = new KeyHeader(encoded, 12, payloadLength, 0x0400, encryptionAES);
			}else{
				kh = new KeyHeader(encoded, 12, payloadLength, 0, encryptionAES);
			}
		}

		System.arraycopy(kh.getHeaderBytes(), 0, encoded, offset, kh.getTotalLength());

		debug.exit(strings[1], sourceTag, strings[8]);

	}

	/**
	 * Class constructor. Creates an <code>IssuerName</code> off of the 
	 * byte stream.
	 * 
	 * @param contents
	 *            The encoded form of the packet.
	 * 
	 * @param startOffset
	 *            The offset in the packet where this embedded packet starts.
	 * 
	 * @param decryptionAES
	 *            Passed on to the checksum verification.
	 * 
	 * @throws KLMException
	 *             Thrown if the data is incorrectly formatted or fails
	 *             verification.
	 */
	IssuerName(byte[] contents, int startOffset, EkmCrypto decryptionAES) throws KLMException {

		debug.entry(strings[1], sourceTag, strings[4]);

		parse(contents, startOffset, decryptionAES);

		debug.exit(strings[1], sourceTag, strings[4]);

	}

	/**
	 * Class constructor. Creates an <code>IssuerName</code> off of a 
	 * byte stream that has no leading tag, key type and record length.
	 * 
	 * @param contents
	 *            The encoded form of the packet.
	 * 
	 * @param startOffset
	 *            The offset in the packet where this embedded packet starts.
	 * 
	 * @param isTpm
	 *            Only selects this form of the constructor.
	 * 
	 * @param decryptionAES
	 *            Passed on to the checksum verification.
	 * 
	 * @throws KLMException
	 *             Thrown if the data is incorrectly formatted or fails
	 *             verification.
	 */
	IssuerName(byte[] contents, int startOffset, boolean isTpm, EkmCrypto decryptionAES) throws KLMException {

		debug.entry(strings[1], sourceTag, strings[4]);

		parseUnversioned(contents, startOffset, decryptionAES);

		debug.exit(strings[1], sourceTag, strings[4]);

	}

	/**
	 * The common preparation to create the <code>IssuerName</code>. This
	 * preparation reads out the header for the object and then determines the
	 * specific type to be used for the payload. It will instantiate the
	 * specific subclass of body as well as calculate the sizes of the fields
	 * and the total size.
	 * 
	 * @param contents
	 *            The encoded form of the packet.
	 * 
	 * @param startOffset
	 *            The offset in the packet where this embedded packet starts.
	 * 
	 * @param decryptionAES
	 *            Passed on to the checksum verification.
	 * 
	 * @throws KLMException
	 *             Thrown if the data is incorrectly formatted or fails
	 *             verification.
	 */
	void parse(byte[] contents, int startOffset, EkmCrypto decryptionAES) throws KLMException {

		debug.entry(strings[1], sourceTag, strings[12]);
		
		int offset = startOffset;

		// Split the first byte into its two top bits and the tag.
		byte version = (byte) (contents[offset] >> 7);
		byte encrypted = (byte) (contents[offset] << 1 >> 7);
		tag = (byte) (contents[offset] & 0x3f);

		offset++;

		if ((version == 0) && (encrypted == 1)
				&& (tag == 37)) {

			// Read out the key type and the record length.
			keyType = contents[offset++];
			byte[] fslen = new byte[2];
			fslen[0] = contents[offset++];
			fslen[1] = contents[offset++];

			// Get the lengths and parse the information. The contents are
			// copied off so that the exact original binary stream is kept.
			recordLength = new BigInteger(fslen);
			totalLength = recordLength.add(new BigInteger(""));

			if (totalLength.signum() < 0
					|| totalLength.compareTo(BigInteger.valueOf(contents.length - startOffset)) > 0) {
				debug.exit(strings[1], sourceTag, strings[12],
						strings[17]);
				throw new KLMException(2, 1, strings[15]);
			}

			encoded = new byte[totalLength.intValue()];
			System.arraycopy(contents, startOffset, encoded, 0, totalLength
					.intValue());

			byte[] dataLen = new byte[4];
			dataLen[0] = contents[offset++];
			dataLen[1] = contents[offset++];
			dataLen[2] = contents[offset++];
			dataLen[3] = contents[offset++];
			dataLength = new BigInteger(dataLen);

			byte[] hashedLen = new byte[4];
			hashedLen[0] = contents[offset++];
			hashedLen[1] = contents[offset++];
			hashedLen[2] = contents[offset++];
			hashedLen[3] = contents[offset++];
			hashedLength = new BigInteger(hashedLen);

			attributes = new DeviceRecord(contents, offset);

			offset += attributes.getLength();

			keyInfo = new ProtocolMessage(contents, offset);
			offset+= keyInfo.getTotalLength();
			
			// Create the payload [byte prefix (0x21)][byte type][payload length]
			System.arraycopy(contents, offset, prefix, 0, 2); // add the prefix bytes
			offset += 2;

			byte[] len = new byte[2];
			len[0] = contents[offset++];
			len[1] = contents[offset++];
			payloadLength = new BigInteger(len);

			// Determine the type
			switch (prefix[1]) {
			case -42:
				body = new KeyMessageFooter(contents, offset);
				break;
			case -33:
				body = new KeyPayload(contents, offset);
				break;
			case -29:
				body = new EkmWrappedKey(contents, offset);
				break;
			case -18:
				body = new EkmKeyBlock(contents, offset);
				break;
			case -17:
				body = new EkmHeaderBlock(contents, offset);
				break;
			case -2:
				body = new KeyPacket(contents, offset);
				break;
			default:
				// Unknown pkt type
				debug.exit(strings[1], sourceTag, strings[12],
						strings[13]);
				throw new KLMException(2, 6, strings[13]);
			}

			offset += payloadLength.intValue();

			checksum = new KeyHeader(contents, offset);

			if (hashedLength.signum() < 0
					|| hashedLength.compareTo(BigInteger.valueOf(encoded.length - 12)) > 0) {
				debug.exit(strings[1], sourceTag, strings[12],
						strings[17]);
				throw new KLMException(2, 1, strings[15]);
			}

			// Verify the information here.
			if (!checksum.verify(encoded, 12, hashedLength.intValue(),
					decryptionAES)) {
				debug.exit(strings[1], sourceTag, strings[12], strings[11]);
				throw new KLMException(2, 2, strings[16]);
			}

		} else {

			// Error: not a valid stream.
			debug.exit(strings[1], sourceTag, strings[12],
					strings[17]);
			throw new KLMException(2, 1, strings[15]);
		}

		debug.exit(strings[1], sourceTag, strings[14]);

	}

	/**
	 * The preparation for a stream without the leading tag, key type and
	 * record length. Only a <code>KeyPacket</code> payload is accepted.
	 * 
	 * @param contents
	 *            The encoded form of the packet.
	 * 
	 * @param startOffset
	 *            The offset in the packet where this embedded packet starts.
	 * 
	 * @param decryptionAES
	 *            Passed on to the checksum verification.
	 * 
	 * @throws KLMException
	 *             Thrown if the data is incorrectly formatted or fails
	 *             verification.
	 */
	void parseUnversioned(byte[] contents, int startOffset, EkmCrypto decryptionAES) throws KLMException {

		debug.entry(strings[1], sourceTag, strings[23]);
		
		int offset = startOffset;

		// Unversioned form starts directly with the lengths:
		byte[] dataLen = new byte[4];
		dataLen[0] = contents[offset++];
		dataLen[1] = contents[offset++];
		dataLen[2] = contents[offset++];
		dataLen[3] = contents[offset++];
		dataLength = new BigInteger(dataLen);

		byte[] hashedLen = new byte[4];
		hashedLen[0] = contents[offset++];
		hashedLen[1] = contents[offset++];
		hashedLen[2] = contents[offset++];
		hashedLen[3] = contents[offset++];
		hashedLength = new BigInteger(hashedLen);
		
		totalLength = dataLength.add(new BigInteger(""));

		if (totalLength.signum() < 0
				|| totalLength.compareTo(BigInteger.valueOf(contents.length - startOffset)) > 0
				|| hashedLength.signum() < 0
				|| hashedLength.compareTo(totalLength.subtract(BigInteger.valueOf(8))) > 0) {
			debug.exit(strings[1], sourceTag, strings[23], strings[17]);
			throw new KLMException(2, 1, strings[15]);
		}

		encoded = new byte[totalLength.intValue()];
		System.arraycopy(contents, startOffset, encoded, 0, totalLength.intValue());
		
		attributes = new DeviceRecord(contents, offset);

		offset += attributes.getLength();

		keyInfo = new ProtocolMessage(contents, offset);
		offset+= keyInfo.getTotalLength();
		
		// Create the payload [byte prefix (0x21)][byte type][payload length][data]
		System.arraycopy(contents, offset, prefix, 0, 2); // add the prefix bytes
		offset += 2;

		byte[] len = new byte[2];
		len[0] = contents[offset++];
		len[1] = contents[offset++];
		payloadLength = new BigInteger(len);
		
		/* The payload must be a key packet */
		switch (prefix[1]) {
		case -2:
			body = new KeyPacket(contents, offset);
			break;
		default:
			// Unknown pkt type
			debug.exit(strings[1], sourceTag, strings[23],
					strings[13]);
			throw new KLMException(2, 6, strings[16]);
		}

		offset += payloadLength.intValue();

		checksum = new KeyHeader(contents, offset);

		// Verify the information here.
		if (!checksum.verify(encoded, 8, hashedLength.intValue(), decryptionAES)) {
			debug.exit(strings[1], sourceTag, strings[23], strings[11]);
			throw new KLMException(2, 2, strings[16]);
		}


		debug.exit(strings[1], sourceTag, strings[23]);

	}

	/**
	 * Returns the tag of this.
	 * 
	 * @return The tag of this.
	 */
	byte getTag() {
		debug.entry(strings[1], sourceTag, strings[3]);
		debug.exit(strings[1], sourceTag, strings[3]);
		return this.tag;
	}

	/**
	 * Returns the tag of this.
	 * 
	 * @return The tag of this.
	 */
	byte getEncodedTag() {
		debug.entry(strings[1], sourceTag, strings[24]);
		debug.exit(strings[1], sourceTag, strings[24]);
		return this.tag;
	}

	/**
	 * Returns the record length for this.
	 * 
	 * @return The record length for this.
	 */
	int getRecordLength() {
		debug.entry(strings[1], sourceTag, strings[2]);
		debug.exit(strings[1], sourceTag, strings[2]);
		return this.recordLength.intValue();
	}

	/**
	 * Returns the data length for this.
	 * 
	 * @return The data length for this.
	 */
	int getDataLength() {
		debug.entry(strings[1], sourceTag, strings[20]);
		debug.exit(strings[1], sourceTag, strings[20]);
		return this.dataLength.intValue();
	}

	/**
	 * Returns the hashed length for this.
	 * 
	 * @return The hashed length this.
	 */
	int getHashedLength() {
		debug.entry(strings[1], sourceTag, strings[22]);
		debug.exit(strings[1], sourceTag, strings[22]);
		return this.hashedLength.intValue();
	}

	/**
	 * Returns the attributes of this.
	 * 
	 * @return The attributes of this.
	 */
	DeviceRecord getAttributes() {
		debug.entry(strings[1], sourceTag, strings[19]);
		debug.exit(strings[1], sourceTag, strings[19]);
		return this.attributes;
	}

	/**
	 * @return the keyInfo
	 */
	ProtocolMessage getKeyInfo() {
		debug.entry(strings[1], sourceTag, strings[5]);
		debug.exit(strings[1], sourceTag, strings[5]);
		return keyInfo;
	}

	/**
	 * Returns the prefix for this.
	 * 
	 * @return The prefix for this.
	 */
	byte[] getPrefix() {
		debug.entry(strings[1], sourceTag, strings[0]);
		debug.exit(strings[1], sourceTag, strings[0]);
		return this.prefix;
	}

	/**
	 * Returns the body for this. The returned object must be casted
	 * into the proper object based on the type of this object.
	 * 
	 * @return The body for this.
	 */
	Object getBody() {
		debug.entry(strings[1], sourceTag, strings[10]);
		debug.exit(strings[1], sourceTag, strings[10]);
		return this.body;
	}

	/**
	 * Returns the length of the payload for this.
	 * 
	 * @return The length of the payload for this.
	 */
	int getPayloadLength() {
		debug.entry(strings[1], sourceTag, strings[6]);
		debug.exit(strings[1], sourceTag, strings[6]);
		return this.payloadLength.intValue();
	}

	/**
	 * Returns the total length for this.
	 * 
	 * @return The total length for this.
	 */
	int getTotalLength() {
		debug.entry(strings[1], sourceTag, strings[21]);
		debug.exit(strings[1], sourceTag, strings[21]);
		return this.totalLength.intValue();
	}

	/**
	 * Returns the array of encoded data for this.
	 * 
	 * @return The array of encoded data for this.
	 */
	byte[] getEncoded() {
		debug.entry(strings[1], sourceTag, strings[18]);
		debug.exit(strings[1], sourceTag, strings[18]);
		return this.encoded;
	}

	private static final String[] strings;
	static {
		String[] raw = { "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strs = new String[25];
		for (int n = 0; n < strs.length; n++) {
			strs[n] = decode(toChars(raw[n]));
		}
		strings = strs;
		sourceTag = decode(toChars(""));
	}

	/**
	 * First step of the string decoding: a single character is XORed
	 * with 0x38; an empty string never leaves the loop.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x38;
		return chars;
	}

	/**
	 * Second step of the string decoding: XORs every character with a
	 * repeating five-value key.
	 */
	private static String decode(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 54;
				break;
			case 1:
				key = 6;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 105;
				break;
			default:
				key = 56;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
