/*
 * Builds and reads an encrypted record that carries other serialized messages. When sending,
 * messages passed to appendMessage are buffered; toBytes then sets the record length, encrypts the
 * buffer under keyData, computes a MAC under secondKey when algorithmId needs one, and writes the
 * base header, IV, ciphertext and MAC in that order. When receiving, the parsing constructor lets
 * the superclass read the base header, parseHeader takes mode, sizes and algorithm from
 * EkmKeyInfo, and parseBody reads IV, ciphertext and MAC, decrypts and then verifies. encrypt and
 * decrypt accept a padded block mode and an authenticated mode whose additional data is the key
 * block header followed by this record's header bytes, and throw on any other mode.
 */
package com.ibm.tklm.keyserver.ekm.header;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class DsaKey extends MessageHeader2 {
	public static final boolean ENABLE_CHECKS = true;
	/**
	 * When true, parseBody, encrypt and verifyMac write trace lines to debugLog.
	 */
	public static final boolean ENABLE_TRACE = true;

	private static final byte PROTOCOL_VERSION = 1;

	/** A descriptive name for this class, for debugging purposes. */
	private static final String CLASS_NAME = DsaKey.class.getName();
	/**
	 * Shared by all instances; every use synchronizes on it before calling nextBytes.
	 */
	private static final Random random = new SecureRandom();
	
	/**
	 * Cipher mode from EkmKeyInfo; encrypt and decrypt handle only the two values they test for.
	 */
	private int mode;
	/**
	 * Encryption key; after parseHeader it no longer includes any trailer bytes.
	 */
	private byte[] keyData;
	private int algorithmId;
	/**
	 * Key for the separate MAC used by computeMac and verifyMac.
	 */
	private byte[] secondKey;
	private byte[] trailer;
	
	/**
	 * Sizes from EkmKeyInfo, except payloadLength, which parseBody derives as the record length
	 * less 4 header bytes, the IV and the MAC.
	 */
	private int ivLength;
	private int payloadLength;
	private int macLength;
	
	private byte[] iv;
	private byte[] ciphertext;
	private byte[] mac;
	
	/**
	 * Held as a byte, so every use as a length masks it with 0xff to keep values 128 to 255
	 * positive.
	 */
	private byte padLength;
	private int blockSize;
	private byte[] plaintext;
	/**
	 * Collects appended messages; stays null until the first appendMessage call.
	 */
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	
	private CryptoEngine cryptoEngine;
	/**
	 * Its header bytes start the additional data in authenticated mode.
	 */
	private KeyBlock header;

	private KMSDebug debugLog = KMSDebug.getInstance();

	private static final String[] STRINGS;

	static {
		String[] table = new String[46];
		int count = unpack(table, 0, "", 10, 92);
		unpack(table, count, "", 7, 60);
		STRINGS = table;
	}

	/**
	 * Decodes a run of length-prefixed strings packed into one string and
	 * stores them in the table starting at the given index.
	 * 
	 * @return the index after the last stored string
	 */
	private static int unpack(String[] table, int index, String packed, int segmentLength, int mask) {
		// Each segment's chars are XORed with mask combined with a per-position key that repeats
		// every 7 positions; after a segment, the next char of packed gives the length of the
		// following segment, and the loop returns once the position reaches the end of packed.
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (mask ^ keyFor(i)));
			} while (++i < chars.length);
			table[index++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= packed.length()) {
				return index;
			}
			segmentLength = packed.charAt(pos);
			pos++;
		}
	}

	private static int keyFor(int position) {
		switch (position % 7) {
			case 0:
				return 97;
			case 1:
				return 110;
			case 2:
				return 5;
			case 3:
				return 83;
			case 4:
				return 58;
			case 5:
				return 123;
			default:
				return 125;
		}
	}
	
	/**
	 * Builds an outgoing record: critical is set to 1 and only header settings are read, while the
	 * body is produced later by toBytes.
	 */
	public DsaKey(CryptoEngine cryptoEngine,
			EkmKeyInfo info, byte[] keyData, byte[] secondKey,  KeyBlock keyBlock)
			throws Exception {
		critical = 0x1;
		// The key arrays are cloned so that the trailer split in parseHeader and later use never
		// touch the caller's arrays.
		this.keyData = keyData.clone();
		this.secondKey = secondKey.clone();
		this.cryptoEngine = cryptoEngine;
		this.header = keyBlock;
		
		parseHeader(info);
	}
	
	/**
	 * Parses from offset 0 of vectorBytes.
	 */
	public DsaKey(CryptoEngine cryptoEngine, byte[] vectorBytes,
			EkmKeyInfo info, byte[] keyData, byte[] secondKey,  KeyBlock keyBlock)
			throws Exception {
		this(cryptoEngine, vectorBytes, 0L, info, keyData, secondKey, keyBlock);
	}
	
	/**
	 * Initialize and parse an object reading values from a vector of serialized
	 * data
	 * 
	 * @param cryptoEngine
	 * @param vectorBytes
	 * @param parseOffset
	 * @param info
	 * @param keyData
	 * @param secondKey
	 * @param keyBlock
	 * @throws Exception
	 */
	public DsaKey(CryptoEngine cryptoEngine,
			byte[] vectorBytes,long parseOffset,
			EkmKeyInfo info, byte[] keyData, byte[] secondKey,  KeyBlock keyBlock)
			throws Exception {
		// The superclass reads the base header, including length, from vectorBytes.
		super(vectorBytes, parseOffset);

		this.keyData = keyData.clone();
		this.secondKey = secondKey.clone();
		this.cryptoEngine = cryptoEngine;
		this.header = keyBlock;
		
		parseHeader(info);
		// The body starts 4 bytes past parseOffset, the same 4 bytes that parseBody subtracts from
		// length.
		parseBody(vectorBytes, parseOffset + 4L);
	}

	private void parseHeader(EkmKeyInfo info)
		throws Exception
	{
		String methodName = STRINGS[39];
		this.mode = info.getMode();
		this.blockSize = info.getBlockSize();
		if( info.getTrailerLength() > 0 ) {
			if (keyData == null || keyData.length < 4) {
				throw new EkmException(
			          resources.getFormattedString(STRINGS[8],
			              new Object[] { STRINGS[25], STRINGS[29] }), 
			              CLASS_NAME, 
		        	      methodName, 
		        	      (byte) 126);
			}
			// split the trailing bytes off the key data
			byte[] tempKeyData = keyData;
			// The last trailerLength bytes of keyData become the trailer and the rest stays as the
			// key; for example 36 key bytes with a trailer length of 4 leave bytes 32 to 35 in
			// trailer and a 32-byte key.
			this.trailer = new byte[info.getTrailerLength()];
			System.arraycopy(tempKeyData, tempKeyData.length - trailer.length, this.trailer, 0, trailer.length);
			this.keyData = new byte[tempKeyData.length - trailer.length];
			System.arraycopy(tempKeyData, 0, this.keyData, 0, this.keyData.length);
		}
		
		this.ivLength = info.getIvLength();
		this.algorithmId = info.getAlgorithmId();
		this.macLength = info.getMacLength();
	}

	/**
	 * Reads the IV, ciphertext and MAC from the serialized data, decrypts the
	 * payload and verifies its MAC.
	 * 
	 * @param vectorBytes
	 * @param parseOffset
	 *        Offset from which to start the parsing loop
	 * @throws Exception
	 */
	private void parseBody(byte[] vectorBytes, long parseOffset)
		throws Exception
	{
		String methodName = STRINGS[15];
		// Parsing is refused unless critical is 1.
		if( critical != 1){
			throw new EkmException(
          resources.getFormattedString(STRINGS[8],
              new Object[] { STRINGS[24], STRINGS[12] }), 
              CLASS_NAME, 
      	      methodName, 
      	      (byte) 127); 
		}
		
		// Mode, key and algorithm must all be set; otherwise the else branch throws.
		if( mode != 0 && keyData != null && algorithmId != 0) {
			ByteArrayInputStream buffer = new ByteArrayInputStream(vectorBytes);
			DataInputStream input = new DataInputStream(buffer);

			// skip can return fewer bytes than requested when the input is short, which is treated
			// as truncated data.
			long skipped = input.skip(parseOffset);
			if (skipped != parseOffset)
			{
				throw new EkmException(resources.getString(STRINGS[30]),
						CLASS_NAME, methodName, (byte) 80);
			}
			
			this.iv = new byte[ivLength];
			if (input.read(iv, 0, iv.length) < iv.length)
			{
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, methodName, (byte) 80);
			}
			
			if (ENABLE_TRACE)
				debugLog.trace(STRINGS[33], CLASS_NAME, STRINGS[24],
						STRINGS[38] + ivLength + STRINGS[26]
								+ length + STRINGS[45] + payloadLength);

			// For example, length 84 with a 16-byte IV and a 32-byte MAC leaves a 32-byte payload;
			// a negative result means the lengths are inconsistent.
			payloadLength = this.length - 4 - ivLength - macLength;
			if (payloadLength < 0)
			{
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, methodName, (byte) 80);
			}
			
			ciphertext = new byte[payloadLength];
			if (input.read(ciphertext, 0, ciphertext.length) < payloadLength)
			{
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, methodName, (byte) 80);
			}
			
			mac = new byte[macLength];
			if (input.read(mac, 0, macLength) < macLength)
			{
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, methodName, (byte) 80);
			}

			// Decryption has to come first because the MAC is computed over the plaintext.
			decrypt();

			if (!verifyMac())
			{
				throw new EkmException(resources.getString(STRINGS[0]),
						CLASS_NAME, methodName, (byte) 118);
			}
		} else {
			throw new EkmException(
		          resources.getFormattedString(STRINGS[8],
		              new Object[] { STRINGS[24], STRINGS[13] }), 
		              CLASS_NAME, 
		              methodName, 
		              (byte) 126);
		}
	}

	/**
	 * Messages are appended in call order; toBytes reads buffer, so it needs at least one call
	 * here first.
	 */
	public void appendMessage(MessageHeader2 message) throws Exception {
		if (buffer == null) {
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
		}

		output.write(message.toBytes());
	}

	public byte[] getPlaintext() throws Exception {
		return plaintext;
	}

	private void encrypt() throws Exception {
		// padded block mode
		if (mode == -2147418100) {
			byte[] paddedData; 
			// With blockSize 16 and 20 plaintext bytes, 20 % 16 = 4 gives 12 pad bytes, and the
			// padded payload is 32 bytes.
			padLength = (byte) (blockSize - (plaintext.length % blockSize));
			if( padLength == 0) {
				paddedData = new byte[blockSize];
			} else {
				paddedData = new byte[padLength & 0xff];
			}
			for (int i = 0; i < paddedData.length - 1; i++) {
				paddedData[i] = (byte) (i+1);
			}

			// concatenate body with padding
			paddedData[paddedData.length - 1] = (byte) (paddedData.length - 1);
			byte[] concatPayload = new byte[plaintext.length + paddedData.length];
			System.arraycopy(plaintext, 0, concatPayload, 0, plaintext.length);
			System.arraycopy(paddedData, 0, concatPayload, plaintext.length, paddedData.length);
			
			iv = new byte[ivLength];

			synchronized (random)
			{
				random.nextBytes(iv);
			}

			if (ENABLE_TRACE)
				debugLog.trace(STRINGS[9], CLASS_NAME, STRINGS[6],
						STRINGS[4] + keyData.length);

			ciphertext = cryptoEngine.encrypt(BaseRecord.describeCode(mode),
					keyData, concatPayload, iv,
					null);
			return;
		}

		if (mode != -2147418092) {
			throw new EkmException( 
					resources.getFormattedString(STRINGS[8],
							new Object[] { STRINGS[44], STRINGS[10] + mode }), 
							CLASS_NAME, 
							STRINGS[44], 
	     				     (byte) 126);
		}

		// authenticated mode: the key block header and this header are the additional data
		ByteArrayOutputStream aadBuffer = new ByteArrayOutputStream();
		DataOutputStream aadOut = new DataOutputStream(aadBuffer);
		// The key block total length is 28 plus this record's length, which toBytes sets before
		// calling encrypt.
		header.setTotalLength(28 + this.length);
		byte[] aadPreamble = header.toHeaderBytes();
		aadOut.write(aadPreamble);

		byte[] aadContents = super.toBytes();
		aadOut.write(aadContents);

		byte[] aad = aadBuffer.toByteArray();

		iv = new byte[ivLength];

		synchronized (random)
		{
			random.nextBytes(iv);
		}

		ciphertext = cryptoEngine.encrypt(BaseRecord.describeCode(mode),
				keyData, plaintext, iv,
				aad);
		// The MAC field is macLength zero bytes here; computeMac leaves it as is for the algorithm
		// with no separate MAC.
		mac = new byte[macLength];
	}

	private void decrypt() throws Exception {
		if (mode == -2147418100) {
			byte[] paddedData = cryptoEngine.decrypt(BaseRecord.describeCode(
					mode), keyData, ciphertext, iv, null);
			// remove padding
			if (paddedData == null || paddedData.length == 0) {
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, STRINGS[21], (byte) 80);
			}
			// With the 32-byte example, the last byte 11 gives a plaintext of 32 - 1 - 11 = 20
			// bytes; a count larger than the bytes before it is rejected as bad data.
			padLength = paddedData[paddedData.length - 1];
			if ((padLength & 0xff) > paddedData.length - 1) {
				throw new EkmException(resources.getString(STRINGS[14]),
						CLASS_NAME, STRINGS[21], (byte) 80);
			}
			plaintext = new byte[paddedData.length - 1 - (padLength & 0xff)];
			System.arraycopy(paddedData, 0, plaintext, 0, plaintext.length);

		} else if (mode == -2147418092 && algorithmId == -268238847) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			output.write(header.toHeaderBytes());

			byte[] contentBytes = super.toBytes();
			output.write(contentBytes);

			byte[] aad = buffer.toByteArray();

			plaintext = cryptoEngine.decrypt(BaseRecord.describeCode(mode),
					keyData, ciphertext, iv, aad);
		} else {
			throw new EkmException( 
					resources.getFormattedString(STRINGS[8],
							new Object[] { STRINGS[3], STRINGS[16] + mode }), 
							CLASS_NAME, 
							STRINGS[21], 
	     				     (byte) 126);
		}
	}

	private void computeMac() throws Exception {
		String methodName = STRINGS[43];
		// No separate MAC for this algorithm; mac keeps the value set in encrypt.
		if (algorithmId == -268238847) {
			// no separate MAC
		} else if (algorithmId == -2147287026) {
			byte[] tempMac = cryptoEngine
					.computeMac(BaseRecord.describeCode(algorithmId),
							secondKey, plaintext, 0, plaintext.length);
			// A result longer than macLength is cut to its first macLength bytes, and a shorter
			// one throws.
			if (tempMac.length == macLength) {
				mac = tempMac;
			} else if (tempMac.length < macLength) {
				throw new EkmException( 
						resources.getFormattedString(STRINGS[8],
								new Object[] { STRINGS[11],
								STRINGS[20] + macLength + STRINGS[27] + tempMac.length }), 
								CLASS_NAME, 
								methodName, 
		     				     (byte) 127);
			} else {
				mac = new byte[macLength];
				System.arraycopy(tempMac, 0, mac, 0, macLength);
			}
		} else {
			throw new EkmException( 
					resources.getFormattedString(STRINGS[8],
							new Object[] { STRINGS[11], STRINGS[34] + algorithmId }), 
							CLASS_NAME, 
							methodName, 
	     				     (byte) 127);
		}
	}

	/**
	 * Recomputes the MAC over the decrypted plaintext with secondKey; a shorter result throws, a
	 * stored MAC of the wrong length returns false, and otherwise the first macLength bytes are
	 * compared with MessageDigest.isEqual.
	 */
	private boolean verifyMac() throws Exception {
		if (algorithmId == -2147287026) {
			byte[] tempMac = cryptoEngine.computeMac(BaseRecord.describeCode(algorithmId),
					secondKey, plaintext, 0, plaintext.length);

			if (tempMac.length < macLength) {
				throw new EkmException( 
						resources.getFormattedString(STRINGS[8],
								new Object[] { STRINGS[17],
								STRINGS[28] + macLength + STRINGS[36] + tempMac.length }), 
		    					CLASS_NAME, 
		    					STRINGS[37], 
     					     	(byte) 127);
			}
			if (macLength != mac.length) {
				if (ENABLE_TRACE)
					debugLog.trace(STRINGS[40], CLASS_NAME,
							STRINGS[37], 
							STRINGS[19]);
				return false;
			}

			boolean ok = MessageDigest.isEqual(Arrays.copyOf(tempMac, macLength), mac);
			if (ENABLE_TRACE)
				debugLog.trace(STRINGS[40], CLASS_NAME,
						STRINGS[37], 
						STRINGS[23]);
			return ok;
		} else if (algorithmId == -268238847) {
			// Returns true without a check for the algorithm with no separate MAC.
			return true;
		}

		throw new EkmException( 
				resources.getFormattedString(STRINGS[8],
						new Object[] { STRINGS[37], STRINGS[42] + algorithmId }), 
						CLASS_NAME, 
						STRINGS[37], 
     				     (byte) 126);
	}

	@Override
	public byte[] toBytes() throws Exception {
		// length is computed before encrypt, which uses it for the key block total length. With a
		// 16-byte IV, 20 plaintext bytes, 12 pad bytes and a 32-byte MAC, it is 4 + 16 + 20 + 12 +
		// 32 = 84; the cast to short wraps any value above 32767.
		plaintext = buffer.toByteArray();

		if (mode == -2147418100) {
			short delta = (short) (blockSize - (plaintext.length % blockSize));
			if(delta == 0) {
				delta = (short) blockSize;
			}
			this.length = (short) (4 + ivLength + plaintext.length + delta + macLength);
		} else if (mode == -2147418092) {
			this.length = (short) (4 + ivLength + plaintext.length + macLength);
		}

		encrypt();
		computeMac();

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);

		// Base header bytes come first, followed by IV, ciphertext and MAC, the order parseBody
		// reads them in.
		byte[] contentBytes = super.toBytes();
		output.write(contentBytes);

		if (iv == null) {
			throw new EkmException(resources
					.getFormattedString(STRINGS[22], new Object[] {
						STRINGS[1], STRINGS[7] }), CLASS_NAME,
					STRINGS[2], (byte) 127);
		}
		output.write(iv);

		if (ciphertext == null) {
			throw new EkmException(resources
					.getFormattedString(STRINGS[8], new Object[] {
						STRINGS[2], STRINGS[32] }), CLASS_NAME,
					STRINGS[2], (byte) 127);
		}
		output.write(ciphertext);

		if (mac == null)
		{
			throw new EkmException(resources
					.getFormattedString(STRINGS[8], new Object[] {
							STRINGS[2], STRINGS[35] }), CLASS_NAME,
							STRINGS[2], (byte) 127);
		}
		output.write(mac);
		return buffer.toByteArray();
	}

	@Override
	public void beginDump()
	{
		DumpableRecord.printTitle(STRINGS[5]);
	}

	@Override
	public void dumpFields()
	{
		super.dumpFields();
		// Offsets follow the layout written by toBytes: the IV at 4, then the ciphertext, then the
		// MAC; iv and ciphertext must be set.
		DumpableRecord.printBytesFieldIfSet(4, STRINGS[18], iv);
		DumpableRecord.printBytesFieldIfSet(iv.length + 4, STRINGS[31],
				ciphertext);
		DumpableRecord.printBytesFieldIfSet(ciphertext.length + iv.length + 4, 
				STRINGS[41], mac);
	}

	@Override
	public byte getType()
	{
		// Record type code returned for this class.
		return 46;
	}
}
