/*
 * Parses a binary response into a header, a wrapped key block, an 8-byte nonce and a certificate
 * message, then checks a trailing envelope against the header's session id and flag. The
 * constructor copies the input and parses at once, so the getters return the parsed parts once
 * construction succeeds. Parsing walks a single offset through the bytes, each part's length
 * deciding where the next begins. A missing marker or a failed envelope check throws KLMException,
 * and the remaining parts are then left unset.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;

import java.math.BigInteger;

public class SpikeResponseParser {

	KeyBlock2 section = null;
	private KMSDebug debug = KMSDebug.getInstance();
	private static String className;
	private static final String[] strings;
	/**
	 * Private copy of the response as given, returned by getRaw.
	 */
	byte[] raw = null;
	SpikeMessage3 header = null;
	BigInteger number1 = null;
	BigInteger number2 = null;

	WrappedKeyHeader keyBlock = null;
	SpikeMessage2 certificate = null;
	byte[] nonce = null;

	static {
		strings = new String[] {
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask(""))
		};
		className = decode(unmask(""));
	}
	
	/**
	 * A layout or verification error surfaces as KLMException from here, so no half-parsed parser
	 * escapes construction.
	 */
	SpikeResponseParser(byte[] response, EkmCrypto crypto, ProtocolSession session) throws KLMException {
		debug.entry(strings[16], className, strings[17]);
		
		raw = new byte[response.length];
		System.arraycopy(response, 0, raw, 0, response.length);
		
		parse(response, crypto, session);
		debug.exit(strings[16], className, strings[17]);
	}
	
	void parse(byte[] raw, EkmCrypto crypto, ProtocolSession session) throws KLMException {
		debug.entry(strings[16], className, strings[15]);
		header = new SpikeMessage3(raw);
		
		// Parsing resumes right after the header, at the length the header reports.
		int offset = header.getLength();
		
		debug.trace(strings[16], className, strings[15], strings[14] + offset);
		// Example: header length 10 puts the two 32 bytes at 10 and 11; the unused word sits at
		// 12–13, two more bytes are skipped, and the key-block length is read from 16–17.
		if(raw[offset]==(byte)32 && raw[offset+1] == (byte)32) {
			offset = offset +2;
			byte[] word = new byte[2];
			System.arraycopy(raw, offset, word, 0, 2);
			// this word is read but its value is not kept
			new BigInteger(word);
			offset = offset + 2 + 2;
			word = new byte[2];
			System.arraycopy(raw, offset, word, 0, 2);
			// A two-byte array gives a signed big-endian value: bytes 0x00 0x28 yield 40, while a
			// first byte with its high bit set yields a negative length.
			BigInteger keyBlockLength = new BigInteger(word);
			offset = offset + 2;
			
			debug.trace(strings[10], className, strings[15], strings[9] + offset);
			debug.trace(strings[10], className, strings[15], strings[8] + keyBlockLength.intValue());
			keyBlock = new WrappedKeyHeader(raw, offset, keyBlockLength.intValue());
			
			// Continuing the example, a key-block length of 40 starting at 18 places the nonce at
			// 58–65 and the certificate message at 66.
			offset = offset + keyBlockLength.intValue();
			
			debug.trace(strings[10], className, strings[15], strings[7] + offset);
			nonce = new byte[8];
			System.arraycopy(raw, offset, nonce, 0, 8);
			
			offset = offset + 8;
			debug.trace(strings[10], className, strings[15], strings[6] + offset);
			
			certificate = new SpikeMessage2(raw, offset, crypto, session);
			
			// The certificate message reports its own data length, which moves the offset to what
			// follows it.
			offset = offset + certificate.getDataLength();
			
			SpikeEnvelope2 envelope;
			
			// An optional section begins with bytes 48 and 16; example: at offset 100 its length
			// is read from 102–103, and a value of 20 starts the envelope at 124.
			if(raw[offset]==(byte)48 && raw[offset + 1] == (byte)16) {
				debug.trace(strings[16], className, strings[15], strings[5]);
				offset = offset + 2;
				word = new byte[2];
				System.arraycopy(raw, offset, word, 0, 2);
				offset = offset + 2;
				BigInteger sectionLength = new BigInteger(word);
				
				debug.trace(strings[16], className, strings[15], strings[4] + sectionLength.intValue());
				
				envelope = new SpikeEnvelope2(raw, offset + sectionLength.intValue());
			} else {
				envelope = new SpikeEnvelope2(raw, offset);
			}
			
			// Header, key block, nonce and certificate are already assigned when this check fails,
			// but the throw still aborts construction.
			if(!envelope.verifyPayload(raw, 8, header.getSessionId().intValue(), crypto, header.payload.getFlag2())) {
				debug.trace(strings[16], className, strings[15], strings[3] + header.payload.getFlag2());
				debug.trace(strings[16], className, strings[15], strings[2]);
				throw new KLMException(2, 2, MessageCatalog.getInstance().getString(strings[1]));
			}
			debug.exit(strings[16], className, strings[0]);
		} else {
			debug.trace(strings[16], className, strings[15], strings[13]);
			// Without the 32, 32 marker nothing after the header is parsed.
			throw new KLMException(2, 1, strings[12], new Object[] { strings[11] });
		}
		debug.exit(strings[16], className, strings[15]);
	}

	SpikeMessage3 getHeader() {
		return header;
	}

	BigInteger getNumber1() {
		return number1;
	}
	
	BigInteger getNumber2() {
		return number2;
	}
	
	WrappedKeyHeader getKeyBlock() {
		return keyBlock;
	}
	
	SpikeMessage2 getCertificate() {
		return certificate;
	}

	byte[] getNonce() {
		return nonce;
	}

	byte[] getRaw() {
		return raw;
	}

	int getTotalLength() {
		return section.getLength() + 8;
		
	}

	// First step of decoding a masked literal: a single-character literal gets an extra mask.
	private static char[] unmask(String masked) {
		char[] chars = masked.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x70;
		}
		return chars;
	}

	// Second step of decoding a masked literal: XOR with the repeating key.
	private static String decode(char[] chars) {
		// The key repeats every five characters, so position 7 uses the same key as position 2.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 112;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
