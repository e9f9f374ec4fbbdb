/*
 * Builds and parses an encrypted record that carries other records as its payload. To send,
 * appendMessage serializes records into an internal buffer, and toBytes then uses that buffer as
 * plaintext: it sets the record length, encrypts with a fresh random IV through the
 * SessionContext, computes a checksum, and writes the base record bytes, IV, body and checksum. To
 * receive, the parsing constructor takes the type and length settings from a KeyProvider, then
 * reads the IV, body and checksum from the byte image, decrypts, and verifies the checksum against
 * the plaintext. Two message types are supported: one with block padding, and one that passes
 * header bytes to the cipher as additional data.
 */
package com.ibm.tklm.keyserver.ekm.message;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.SecureRandom;
import java.util.Random;

public class Messages extends EkmRecord2 {

	public static final boolean debugMode = true;
	public static final boolean strictChecks = true;
	private static final byte formatVersion = 1;
	private static final String CLASS_NAME;
	private static final Random random;
	private static final String[] strings;
	private KMSDebug logger = KMSDebug.getInstance();
	private int messageType;
	/**
	 * Key bytes passed as the key argument to encrypt and decrypt; readHeader may trim a suffix
	 * off the end of them.
	 */
	private byte[] encryptedData;
	private int signatureType;
	/**
	 * MAC key used by both computeChecksum and verifyChecksum over the plaintext.
	 */
	private byte[] key;
	private byte[] keySuffix;
	private int ivLength;
	private int bodyLength;
	private int checksumLength;
	private byte[] iv;
	private byte[] body;
	private byte[] checksum;
	private byte[] plainText;
	/**
	 * Kept as a signed byte; every use that needs a count masks it with 0xFF so values up to 255
	 * stay positive.
	 */
	private byte paddingLength;
	private int blockSize;
	/**
	 * Together with buffer, created only on the first appendMessage call; toBytes reads buffer, so
	 * at least one message must be appended before serializing.
	 */
	private DataOutputStream dataWriter;
	private ByteArrayOutputStream buffer;
	private SessionContext cryptoProvider;
	private EkmHeader2 header;

	/**
	 * Constructor for building an outgoing message: it copies the key arrays and reads the
	 * settings but parses no body.
	 */
	public Messages(SessionContext ekmSession, KeyProvider inputBuffer,
			byte[] senderId, byte[] performUsing, EkmHeader2 ekmHeader2)
			throws Exception {
		super();
		// readBody accepts only this flags value.
		this.flags = 0x01;
		this.encryptedData = senderId.clone();
		this.key = performUsing.clone();
		this.cryptoProvider = ekmSession;
		this.header = ekmHeader2;
		this.readHeader(inputBuffer);
	}

	/**
	 * Same as the parsing constructor with the record starting at offset zero of the input.
	 */
	public Messages(SessionContext ekmSession, byte[] inputBuffer,
			KeyProvider protectionInformation, byte[] senderId,
			byte[] performUsing, EkmHeader2 ekmHeader2) throws Exception {
		this(ekmSession, inputBuffer, 0, protectionInformation, senderId,
				performUsing, ekmHeader2);
	}

	/**
	 * Parsing constructor: the base class reads the record start, and readBody begins 4 bytes
	 * later, where the IV starts, since 4 bytes of base record precede it.
	 */
	public Messages(SessionContext ekmSession, byte[] inputBuffer,
			long startFrom, KeyProvider servlet, byte[] sender,
			byte[] useWithin, EkmHeader2 ekmHeader2) throws Exception {
		super(inputBuffer, startFrom);
		this.encryptedData = sender.clone();
		this.key = (useWithin.clone());
		this.cryptoProvider = ekmSession;
		this.header = ekmHeader2;
		this.readHeader(servlet);
		this.readBody(inputBuffer, startFrom + 4);
	}

	/**
	 * Copies message type, block size, IV length, signature type and checksum length from the
	 * provider, which fixes how readBody splits the record and which cipher and MAC paths run.
	 */
	private void readHeader(KeyProvider parsingStructure) throws Exception {

		final String methodName = Messages.strings[27];

		/* initialize sub field results from the data buffer sub field data */
		messageType = parsingStructure.getMessageType();
		blockSize = parsingStructure.getBlockSize();
		int keySuffixLength = parsingStructure.getKeySuffixLength();
		if (keySuffixLength > 0) {
			byte[] useSender = this.encryptedData;
			if (useSender == null) {
				throw new RecordException(resources.getFormattedString(
						Messages.strings[31], new Object[] { Messages.strings[33],
						Messages.strings[14] }),
						Messages.CLASS_NAME, methodName, (byte) 126);
			}
			// Example: 20 key bytes with a suffix length of 4 give keySuffix as the last 4 bytes
			// and leave the first 16 bytes as the key.
			if (useSender.length >= 4) {
				// split the trailing suffix off the key material
				byte[] myImage = useSender;
				this.keySuffix = new byte[keySuffixLength];
				System.arraycopy(myImage, myImage.length
						- this.keySuffix.length, this.keySuffix, 0, this.keySuffix.length);
				this.encryptedData = new byte[myImage.length
						- this.keySuffix.length];
				System.arraycopy(myImage, 0, this.encryptedData, 0,
						this.encryptedData.length);
			} else {
				throw new RecordException(resources.getFormattedString(
						Messages.strings[31], new Object[] { Messages.strings[33],
						Messages.strings[14] }),
						Messages.CLASS_NAME, methodName, (byte) 126);
			}
		}
		this.ivLength = parsingStructure.getIvLength();
		this.signatureType = parsingStructure.getSignatureType();
		this.checksumLength = parsingStructure.getChecksumLength();
	}

	/**
	 * Reads IV, body and checksum in that order from one stream, so each read starts where the
	 * previous ended; the settings from readHeader must already be in place.
	 */
	private void readBody(byte[] recordImage, long positionInBuffer)
			throws Exception {

		final String methodName = Messages.strings[10];

		// embedded messages have flags set to 1 with everything else non-zero
		if (this.flags != 0x01) {
			throw new RecordException(resources.getFormattedString(
					Messages.strings[19], new Object[] { Messages.strings[29], Messages.strings[20] }),
					Messages.CLASS_NAME, methodName, (byte) 127);
		}

		// A zero message type, missing key or zero signature type is rejected before any bytes are
		// read.
		if (this.messageType == 0) {
			throw new RecordException(resources.getFormattedString(
					Messages.strings[19], new Object[] { Messages.strings[29], Messages.strings[6] }),
					Messages.CLASS_NAME, methodName, (byte) 126);
		}
		if (this.encryptedData == null) {
			throw new RecordException(resources.getFormattedString(
					Messages.strings[19], new Object[] { Messages.strings[29], Messages.strings[6] }),
					Messages.CLASS_NAME, methodName, (byte) 126);
		}
		if (this.signatureType == 0) {
			throw new RecordException(resources.getFormattedString(
					Messages.strings[19], new Object[] { Messages.strings[29], Messages.strings[6] }),
					Messages.CLASS_NAME, methodName, (byte) 126);
		}

		ByteArrayInputStream recordBuffer = new ByteArrayInputStream(
				recordImage);
		DataInputStream readPointer = new DataInputStream(recordBuffer);

		// get to the iv position
		try {
			// skip may move fewer bytes than asked when the image is too short; that case is
			// treated as a truncated record.
			if (readPointer.skip(positionInBuffer) != positionInBuffer) {
				throw new RecordException(resources.getString(
						Messages.strings[21]), Messages.CLASS_NAME, methodName,
						(byte) 80);
			}
		} catch (Exception exc) {
			throw exc;
		}

		try {
			this.iv = new byte[this.ivLength];
			// A short read means the image ends before the field does, so parsing stops with an
			// error rather than using a partly filled array.
			if (readPointer.read(this.iv, 0, this.iv.length) < this.iv.length) {
				throw new RecordException(resources.getString(
						Messages.strings[25]), Messages.CLASS_NAME, methodName,
						(byte) 80);
			}
		} catch (Exception exc) {
			throw exc;
		}

		// get the body
		try {
			this.logger.trace(Messages.strings[44], Messages.CLASS_NAME, Messages.strings[29],
					Messages.strings[11]
									  + this.ivLength
									  + Messages.strings[22]
												  + this.length
												  + Messages.strings[35]
														  + this.bodyLength);
			// The body is whatever the record length leaves after the 4-byte base record, the IV
			// and the checksum; for example a length of 64 with a 16-byte IV and 20-byte checksum
			// gives 64 - 4 - 16 - 20 = 24 body bytes.
			this.bodyLength = this.length - 4 - this.ivLength
					- this.checksumLength;
			this.body = new byte[this.bodyLength];

			if (readPointer.read(this.body, 0, this.body.length) < this.bodyLength) {
				throw new RecordException(resources.getString(
						Messages.strings[25]), Messages.CLASS_NAME, methodName,
						(byte) 80);
			}
		} catch (Exception exc) {
			throw exc;
		}

		// get the checksum
		try {
			this.checksum = new byte[this.checksumLength];
			if (readPointer.read(this.checksum, 0, this.checksumLength) < this.checksumLength) {
				throw new RecordException(resources.getString(
						Messages.strings[25]), Messages.CLASS_NAME, methodName,
						(byte) 80);
			}
		} catch (Exception exc) {
			throw exc;
		}

		try {
			// Decryption must run first because the checksum is computed over the plaintext, not
			// over the encrypted body.
			decryptPayload();
			if (!this.verifyChecksum()) {
				throw new RecordException(
						resources.getString(Messages.strings[26]),
						Messages.CLASS_NAME, methodName, (byte) 118);
			}
		} catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Each call appends the record's serialized bytes after those already buffered, so the payload
	 * keeps the order of the calls.
	 */
	public void appendMessage(EkmRecord2 msg) throws Exception {
		try {
			if (this.buffer == null) {
				this.buffer = new ByteArrayOutputStream();
				this.dataWriter = new DataOutputStream(this.buffer);
			}
		} catch (Exception exc) {
			throw exc;
		}

		this.dataWriter.write(msg.toBytes());
	}

	/**
	 * Set by decryptPayload when parsing and by toBytes when building.
	 */
	public byte[] getPlainText() throws Exception {
		return this.plainText;
	}

	/**
	 * turns this.plainText into this.body, building the IV along the way
	 */
	private void encryptPayload() throws Exception {
		byte[] addlHeader = null;
		if (this.messageType == -2147418100) {
			// Padding fills up to the next block boundary and a full block is added when the
			// plaintext already ends on one; for example 20 bytes with a block size of 16 give 16
			// - 4 = 12 pad bytes.
			this.paddingLength = (byte) (this.blockSize - (this.plainText.length % this.blockSize));
			byte[] pad = new byte[
			                      (this.paddingLength == 0)
			                      ? this.blockSize : (this.paddingLength & 0xFF)];
			// Pad bytes count up from 1 and the last byte holds the pad length minus one; with 12
			// pad bytes they are 1 through 11 followed by 11, and decryptPayload removes 11 + 1 =
			// 12 bytes.
			for( int ex = 0; ex < pad.length - 1; ex++ ) {
				pad[ex] = (byte) (ex + 1);
			}
			pad[pad.length - 1] = (byte) (pad.length - 1);

			byte[] inBuf = new byte[this.plainText.length + pad.length];

			System.arraycopy(this.plainText, 0, inBuf, 0,
					this.plainText.length);
			System.arraycopy(pad, 0, inBuf, this.plainText.length,
					pad.length);

			this.iv = new byte[this.ivLength];
			// The SecureRandom is one instance shared by all messages, so access to it is
			// synchronized.
			synchronized (Messages.random) {
				Messages.random.nextBytes(this.iv);
			}

			this.logger.trace(
					Messages.strings[40],
					Messages.CLASS_NAME,
					Messages.strings[38],
					Messages.strings[2]
											   + this.encryptedData.length);

			this.body = this.cryptoProvider.encrypt(EkmRecord.describeType(this.messageType), this.encryptedData, inBuf, this.iv, null);
		} else if (this.messageType == -2147418092) {
			ByteArrayOutputStream headerWriter = new ByteArrayOutputStream();
			DataOutputStream temp = new DataOutputStream(
					headerWriter);
			// The header length is set before it is serialized because the header and base record
			// bytes become the additional data; decryption must rebuild exactly the same bytes or
			// the cipher call will not match.
			this.header.setLength(28 + this.length);
			temp.write(this.header.toBytes());
			temp.write(super.toBytes());
			addlHeader = headerWriter.toByteArray();
			this.iv = new byte[this.ivLength];
			synchronized (Messages.random) {
				Messages.random.nextBytes(this.iv);
			}
			this.body = this.cryptoProvider.encrypt(EkmRecord.describeType(this.messageType), this.encryptedData, this.plainText, this.iv, addlHeader);
			// A zero-filled checksum of the configured length, which computeChecksum replaces only
			// when the MAC signature type is used.
			this.checksum = new byte[this.checksumLength];
		} else {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[4], Messages.strings[12]
									+ this.messageType }),
									Messages.CLASS_NAME, Messages.strings[4], (byte) 126);
		}
	}

	/**
	 * turns this.body back into this.plainText
	 */
	private void decryptPayload() throws Exception {

		if (this.messageType == -2147418100) {
			byte[] outBuf = this.cryptoProvider.decrypt(EkmRecord.describeType(this.messageType), this.encryptedData, this.body, this.iv, null);
			// The last byte holds the pad length minus one, so that byte plus the pad bytes before
			// it are dropped to recover the plaintext.
			paddingLength = outBuf[outBuf.length - 1];
			this.plainText = new byte[outBuf.length - 1 - (paddingLength & 0xFF)];
			System.arraycopy(outBuf, 0, this.plainText, 0, this.plainText.length);
		} else if ((this.messageType == -2147418092)
				&& (this.signatureType == -268238847)) {
			ByteArrayOutputStream headerWriter = new ByteArrayOutputStream();
			DataOutputStream temp = new DataOutputStream(
					headerWriter);
			temp.write(this.header.toBytes());
			temp.write(super.toBytes());
			byte[] addlHeader = headerWriter.toByteArray();
			this.plainText = this.cryptoProvider.decrypt(EkmRecord.describeType(this.messageType), this.encryptedData, this.body, this.iv, addlHeader);
		} else {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[24], Messages.strings[41]
									+ this.messageType }),
									Messages.CLASS_NAME, Messages.strings[15], (byte) 126);
		}
	}

	/**
	 * With the MAC signature type the digest is taken over the plaintext and cut down to
	 * checksumLength when longer; for example a 32-byte digest with checksumLength 20 keeps its
	 * first 20 bytes, and a shorter digest is an error.
	 */
	private void computeChecksum() throws Exception {
		final String methodName = Messages.strings[5];

		if (this.signatureType == -268238847) {
			return;
		} else if (this.signatureType == -2147287026) {
			byte[] digest = this.cryptoProvider.computeMac(EkmRecord.describeType(this.signatureType), this.key, this.plainText, 0, this.plainText.length);

			if (digest.length == this.checksumLength) {
				this.checksum = digest;
				return;
			}

			if (digest.length < this.checksumLength) {
				throw new RecordException(
						resources.getFormattedString(Messages.strings[19],
								new Object[] { Messages.strings[0], Messages.strings[16]
										+ this.checksumLength + Messages.strings[9]
												+ digest.length }), Messages.CLASS_NAME, methodName,
												(byte) 127);
			}

			this.checksum = new byte[this.checksumLength];
			System.arraycopy(digest, 0, this.checksum, 0, this.checksumLength);

		} else {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[0], Messages.strings[13]
									+ this.signatureType }), Messages.CLASS_NAME, methodName,
									(byte) 127);
		}
	}

	/**
	 * Recomputes the MAC over the decrypted plaintext and compares its leading bytes with the
	 * received checksum, stopping at the first difference; a received checksum of the wrong length
	 * yields false.
	 */
	private boolean verifyChecksum() throws Exception {
		final String methodName = Messages.strings[28];

		if (this.signatureType == -2147287026) {
			byte[] digest = this.cryptoProvider.computeMac(EkmRecord.describeType(this.signatureType), this.key, this.plainText, 0, this.plainText.length);

			if (digest.length < this.checksumLength) {
				throw new RecordException(
						resources.getFormattedString(Messages.strings[19],
								new Object[] { Messages.strings[32], Messages.strings[42]
										+ this.checksumLength + Messages.strings[8]
												+ digest.length }), Messages.CLASS_NAME, methodName,
												(byte) 127);
			}

			// check lengths first
			if (this.checksumLength == this.checksum.length) {
				boolean match = true;

				for (int i = 0; i < this.checksum.length; i++) {
					if (digest[i] != this.checksum[i]) {
						match = false;
						break;
					}
				}

				this.logger.trace(Messages.strings[39],
						Messages.CLASS_NAME, methodName, Messages.strings[45]);

				return match;
			} else {
				this.logger.trace(Messages.strings[39],
						Messages.CLASS_NAME, methodName, Messages.strings[23]);

				return false;
			}

		} else if (this.signatureType == -268238847) {
			// do nothing
			return true;
		}

		throw new RecordException(
				resources.getFormattedString(Messages.strings[19],
						new Object[] { Messages.strings[28], Messages.strings[43]
								+ this.signatureType }), Messages.CLASS_NAME, methodName,
								(byte) 126);
	}

	/**
	 * Sets the length before encrypting, because the additional-data path serializes the base
	 * record, and that includes the length; for the padded type, 20 plaintext bytes with a block
	 * size of 16, a 16-byte IV and a 20-byte checksum give 20 + 4 + 16 + 20 + 12 = 72.
	 */
	@Override
	public byte[] toBytes() throws Exception {
		this.plainText = this.buffer.toByteArray();

		if (messageType == -2147418100) {
			short padding = (short) (blockSize - (this.plainText.length % blockSize) == 0
				? blockSize : blockSize - (this.plainText.length % blockSize));
			this.length = (short) (this.plainText.length + 4
					+ this.ivLength + this.checksumLength + padding);
		} else if (messageType == -2147418092) {
			this.length = (short) (4 + this.ivLength
					+ this.plainText.length + this.checksumLength);
		}

		this.encryptPayload();
		// Runs after encryptPayload because encryptPayload may assign a zero-filled checksum; in
		// the other order that would overwrite the computed MAC.
		this.computeChecksum();

		ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream();
		DataOutputStream recordWriter = new DataOutputStream(recordBuffer);

		recordWriter.write(super.toBytes());

		// Fields are written in the same order readBody reads them: IV, body, then checksum.
		if (this.iv == null) {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[7], Messages.strings[37] }),
							Messages.CLASS_NAME, Messages.strings[36], (byte) 127);
		}
		recordWriter.write(this.iv);

		if (this.body == null) {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[36], Messages.strings[1] }),
							Messages.CLASS_NAME, Messages.strings[36], (byte) 127);
		}
		recordWriter.write(this.body);

		if (this.checksum == null) {
			throw new RecordException(
					resources.getFormattedString(Messages.strings[19],
							new Object[] { Messages.strings[36], Messages.strings[30] }),
							Messages.CLASS_NAME, Messages.strings[36], (byte) 127);
		}
		recordWriter.write(this.checksum);

		return recordBuffer.toByteArray();
	}

	@Override
	public void reportHeader() {
		BaseRecord.printTitle(Messages.strings[17]);
	}

	@Override
	public void report() {
		super.report();
		// The offsets follow the layout of the record: IV after the 4 base bytes, body after the
		// IV, checksum after the body.
		BaseRecord.printByteArraySummary(4, Messages.strings[3], this.iv);
		BaseRecord.printByteArraySummary(4 + this.iv.length, Messages.strings[34],
				this.body);
		BaseRecord.printByteArraySummary(
				4 + this.iv.length + this.body.length,
				Messages.strings[18], this.checksum);
	}

	@Override
	public byte getChainMarker() {
		return '.';
	}

	// decodes the length-prefixed, XOR-masked string table
	static {
		// Fills strings, which supplies message keys, method names and trace text by index
		// throughout the class, and only afterwards assigns CLASS_NAME and the SecureRandom shared
		// for IV generation.
		String[] decoded = new String[46];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 7;
		int position = -1;
		boolean lastPart = false;
		int[] mask = { 90, 57, 110, 23, 21, 83, 58 };
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				chars[i] ^= (char) (26 ^ mask[i % 7]);
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = 5;
			position = -1;
			lastPart = true;
		}
		strings = decoded;
		CLASS_NAME = Messages.class.getName();
		random = new SecureRandom();
	}
}
