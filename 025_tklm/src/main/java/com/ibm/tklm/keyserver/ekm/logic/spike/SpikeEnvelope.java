/*
 * Builds an encoded SPIKE key record. The inherited record encoding comes first, followed by a
 * 4-byte header and an encrypted, MACed envelope. The constructor sets the inherited version and
 * length fields, then assemble encodes the base record and calls buildEnvelope. buildEnvelope pads
 * the payload with a fixed filler and encrypts it with the key from KeyParams. It then computes a
 * MAC under that same key over sequence bytes, the extra cipher output, the plaintext and the
 * filler. The result is exposed through getData and getLength3.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.blob.KeyParams;
import com.ibm.tklm.keyserver.ekm.blob.KeyRecord2;
import com.ibm.tklm.keyserver.ekm.logic.ByteUtil;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;
import com.ibm.tklm.server.api.spi.impl.Crypto;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

class SpikeEnvelope extends KeyRecord2 {

	/**
	 * Stored in the inherited length field before the base record is encoded.
	 */
	private static final byte typeCode = 0x20;
	private static final byte versionCode = 0x11;
	
	byte[] header = new byte[2];

	// total length of the encoded record
	int length3;

	byte[] encoded;

	private static int nonceLength = 10;

	private KMSDebug debug5 = KMSDebug.getInstance();

	// builds the encrypted envelope and appends it to the encoded record
	SpikeEnvelope(Payload payload, CryptoHelper cryptoHelper, KeyParams keyParams) throws KLMException {
		debug5.entry(_blobStrings(9), className7, _blobStrings(5));

		// Both fields are set before assemble, which calls the base encode.
		version = versionCode;
		length = typeCode;

		assemble(payload, cryptoHelper, keyParams);
		
		debug5.exit(_blobStrings(9), className7, _blobStrings(8));

	}
	
	private void assemble(Payload payload, CryptoHelper cryptoHelper, KeyParams keyParams) throws KLMException {
		byte[] body;

		try {
			body = super.encode();
		} catch (Exception e1) {
			throw new KLMException(e1);
		}

		byte[] envelopeBody = buildEnvelope(payload, cryptoHelper, keyParams);

		// The extra 4 covers header (2) and length field (2); e.g. a 20-byte body and 98-byte
		// envelope give 122.
		length3 = envelopeBody.length + body.length + 4;
		
		encoded = new byte[length3];

		int l = 0;
		System.arraycopy(body, 0, encoded, l, body.length);

		l = l + body.length;
		// The first header byte is zero and the second is the version code.
		header[0] = 0;
		header[1] = versionCode;
		
		System.arraycopy(header, 0, encoded, l, header.length);

		l = l + header.length;
		// The envelope length takes exactly two bytes, so an envelope must stay under 65536 bytes
		// to be represented.
		System.arraycopy(ByteUtil.toBytes(envelopeBody.length, 2), 0, encoded, l, 2);

		l = l + 2;
		System.arraycopy(envelopeBody, 0, encoded, l, envelopeBody.length);

		l = l + envelopeBody.length;

	}

	private byte[] buildEnvelope(Payload payload, CryptoHelper cryptoHelper, KeyParams keyParams) throws KLMException {

		SecretKey aesKey;

		try {

			String methodName = _blobStrings(6);
			// Example: a 30-byte payload plus the 12-byte filler 01..0A, 0A, 00 gives a 42-byte
			// plaintext.
			byte[] messagePlaintext = payload.getBytes();
			int wrapperSize = messagePlaintext.length;
			
			// filler bytes 1..n, followed by n and a zero byte
			byte[] nonceAndLength = new byte[nonceLength + 2];
			byte fillValue = 1;
			
			for (int r = 0; r < nonceLength; r++) {
				nonceAndLength[r] = fillValue++;
			}

			nonceAndLength[nonceLength] = (byte)nonceLength;
			nonceAndLength[nonceLength + 1] = (byte)0;
			

			byte[] msgAndNonce = new byte[messagePlaintext.length + nonceAndLength.length];
			System.arraycopy(messagePlaintext, 0, msgAndNonce, 0, wrapperSize);
			System.arraycopy(nonceAndLength, 0, msgAndNonce, wrapperSize, nonceAndLength.length);

			// Two values go into the envelope: bytes 4..7 of the 8-byte sequence number, and the
			// 8-byte encoding of counter + 1.
			long sequenceStart = keyParams.getSequenceNumber();

			byte[] sequenceInFourBytes = new byte[4]; 
			byte[] encodedSequence = null;

			long sequenceEnd = keyParams.getCounter() + 1L;

			String seqLongString = "" + sequenceStart;
			BigInteger seqInt = new BigInteger(seqLongString);

			try {

				encodedSequence = ByteUtil.toBytes(sequenceStart, 8);
				debug5.trace(_blobStrings(4), className7, methodName, _blobStrings(7) + encodedSequence.length);

				// only the low four bytes of the sequence number are used
				System.arraycopy(encodedSequence, 4, sequenceInFourBytes, 0, 4);

				// encodedSequence now holds counter + 1, which is what the MAC and the buffer use.
				encodedSequence = ByteUtil.toBytes(sequenceEnd, 8);

			} catch (Exception e1) {
				debug5.trace(_blobStrings(9), className7, methodName, e1);
				throw new KLMException(e1);
			}
			debug5.trace(_blobStrings(9), className7, methodName, _blobStrings(13) + keyParams.getCipherAlgorithm() + _blobStrings(0) + keyParams.getMacAlgorithm());

			aesKey = null;

			byte[][] encrypted = null;
			aesKey = keyParams.getSecretKey();
			
			try {
				// encrypted[0] is written as the ciphertext. encrypted[1], when non-null, is MACed
				// and placed ahead of it.
				encrypted = cryptoHelper.encryptWithKey(keyParams.getCipherAlgorithm(), aesKey, msgAndNonce, false);
				
			} catch (KLMException e1) {
				debug5.trace(_blobStrings(9), className7, methodName, e1);
				throw e1;
			}
			
			byte[] macValue = null;
			
			try {
				// The MAC uses the same secret key as the encryption. Its input order is the 4
				// sequence bytes, the 8 counter bytes, encrypted[1], the payload and the filler.
				Mac mac = Mac.getInstance(keyParams.getMacAlgorithm(), Crypto.getStaticProviderName());

				try {
					mac.init(aesKey, null);

					mac.update(sequenceInFourBytes);
					mac.update(encodedSequence);

					if(encrypted[1] != null)
						mac.update(encrypted[1]);

				} catch (Exception e) {
					throw e;
				}
					
				// actual MAC calc
				mac.update(messagePlaintext);
				mac.update(nonceAndLength);
				macValue = mac.doFinal();
				
			} catch (Exception e) {
				debug5.exit(_blobStrings(9), className7, methodName, _blobStrings(11) + e);
				throw new KLMException(e.getMessage());
			}

			debug5.trace(_blobStrings(9), className7, methodName, _blobStrings(14) + macValue.length);
			debug5.trace(_blobStrings(9), className7, methodName, _blobStrings(2) + encrypted[0].length);
			debug5.trace(_blobStrings(9), className7, methodName, _blobStrings(3) + encrypted[1].length);

			// The trailing 8 is the counter field. Example: 16-byte encrypted[1], 48-byte
			// ciphertext and 20-byte MAC give 2+4+16+48+20+8 = 98.
			int bufferLength = 2 + 4 + encrypted[1].length + encrypted[0].length + macValue.length + 8;
			debug5.trace(_blobStrings(9), className7, methodName, _blobStrings(1) + bufferLength);

			byte[] buffer = new byte[bufferLength];

			// the first two bytes stay zero
			int l = 0;

			// Layout: 2 zero bytes, 4 sequence bytes, 8 counter bytes, encrypted[1], ciphertext,
			// MAC.
			l = l + 2;
			System.arraycopy(sequenceInFourBytes, 0, buffer, l, 4);

			l = l + 4;
			System.arraycopy(encodedSequence, 0, buffer, l, 8);

			l = l + 8;
			if(encrypted[1] != null) {
				System.arraycopy(encrypted[1], 0, buffer, l, encrypted[1].length);
				l = l + encrypted[1].length;
			} 

			System.arraycopy(encrypted[0], 0, buffer, l, encrypted[0].length);
			l = l + encrypted[0].length;

			System.arraycopy(macValue, 0, buffer, l, macValue.length);
			l = l + macValue.length;

			return buffer;
		} catch (Exception e) {
			debug5.trace(_blobStrings(9), className7, _blobStrings(12), e);
			throw new KLMException(e);
		}

	}

	/**
	 * Set by the constructor; equals getData().length.
	 */
	int getLength3() {
		return length3;
	}

	byte[] getData() {
		return encoded;
	}

	static private String _blobStrings(int index) {
		return _strings[index];
	}

	static private String className7;
	static private final String[] _strings;

	static {

		// Fills the 15-entry debug-string table with the same XOR scheme, using key 60 and then
		// key 21. Entry 10 becomes the class label used in debug calls.
		String[] strings = new String[15];
		int count = 0;
		String cryptoBytes = "";
		int maxLen = "".length();
		int partLen = 19;
		int off = -1;
		int key = 60;
		boolean secondBlob = false;

		while (true) {
			off++;
			char[] buffer = cryptoBytes.substring(off, off + partLen).toCharArray();
			int localOff = 0;

			// each char is xored with the key and a value cycling with its position
			do {
				int mask;
				switch (localOff % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 105;
					break;
				}
				buffer[localOff] = (char) (buffer[localOff] ^ (key ^ mask));
				localOff++;
			} while (localOff < buffer.length);

			strings[count++] = new String(buffer).intern();

			off += partLen;
			if (off < maxLen) {
				partLen = cryptoBytes.charAt(off);
			} else if (!secondBlob) {
				cryptoBytes = "";
				maxLen = "".length();
				partLen = 23;
				off = -1;
				key = 21;
				secondBlob = true;
			} else {
				break;
			}
		}

		_strings = strings;
		className7 = _strings[10];
	}

}
