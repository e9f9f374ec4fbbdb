package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

public class KeyBlob2 {
	byte header[] = new byte[2];
	
	/*
	 * Encoded length of the protection field.
	 */
	BigInteger protectionSize;
	
	/*
	 * Protection field of the blob.
	 */
	EkmMessage2 protection = null;
		
	/*
	 * Number of wrapped key entries in the blob.
	 */
	BigInteger entryCount;
	
	/*
	 * Wrapped key entries of the blob.
	 */
	WrappedKeyRecord entries[] = null;
	
	byte[] encoded;
	
	BigInteger encodedLength;
	
	private KMSDebug debug = KMSDebug.getInstance();

	private static String logSource;
	private static final String[] messages;

	// decodes the message table used for debug output
	static {
		String[] decoded = new String[24];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkSize = '\t';
		int off = -1;
		int key = 25;
		boolean secondSource = false;

		while (true) {
			off++;
			char[] chars = source.substring(off, off + chunkSize).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 53;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 5;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);

			decoded[count++] = new String(chars).intern();
			off += chunkSize;

			if (off < sourceLength) {
				chunkSize = source.charAt(off);
				continue;
			}

			if (secondSource) {
				break;
			}

			source = "";
			sourceLength = source.length();
			chunkSize = '\u0007';
			off = -1;
			key = 79;
			secondSource = true;
		}

		messages = decoded;
		logSource = messages[7];
	}
	
	KeyBlob2(String[] alias, byte[][] type, byte[][] keys, byte[] tpmWrappedEk, int flags) throws KLMException {
		debug.entry(messages[4], logSource,
								messages[6]);
		header[0] = 24;
		header[1] = 0;
		if (alias == null && type == null && keys == null) {
			entryCount = BigInteger.ZERO;
		}
		else {
			if (tpmWrappedEk == null || tpmWrappedEk.length != 1) {
				entryCount = new BigInteger("");
			}
			else {
				entryCount = new BigInteger("");
			}
		}
			
		entries = new WrappedKeyRecord[entryCount.intValue()];		
		
		protection = new EkmMessage2(tpmWrappedEk, null, (byte)0,
				(byte)0, (byte)0, (byte)0, (byte)0);	
		protectionSize = new BigInteger(""+protection.getEncodedLength());

		debug.trace(messages[4], logSource,
				messages[16], messages[11]+protectionSize);
		
		int inLen = 0;
		for (int i=0; i<entryCount.intValue(); i++) {
			entries[i] = new WrappedKeyRecord(alias[i], type[i], keys[i], flags);
			inLen = inLen + entries[i].getTotalLength();
		}
		
		int fullLen = 2 /*format*/ + 2 + protectionSize.intValue() /* protection length+contents */ + 2 /* reserved */ + 2  /* entry_count */ + inLen;
				
		encodedLength = new BigInteger(""+fullLen);
		encoded = new byte[fullLen];
		
		int idx = 0;
		encoded[idx] = header[0];
		idx++;
		encoded[idx] = header[1];
		idx++;
		
		/*
		 * encode protection fields
		 */
		System.arraycopy(ByteUtils.encodeInt(protectionSize.intValue(), 2), 0, encoded, idx, 2);
		idx += 2;
		if (protectionSize.intValue() != 0) {
			System.arraycopy(protection.getEncoded(), 0, encoded, idx, protectionSize.intValue());
			idx += protectionSize.intValue();
		}
		// two reserved bytes, left zero
		idx += 2;
		
		/*
		 * now, move to encode entries
		 */
		System.arraycopy(ByteUtils.encodeInt(entryCount.intValue(), 2), 0, encoded, idx, 2);
		idx+=2;
		for (int i=0; i< entryCount.intValue(); i++) {
			System.arraycopy(entries[i].getEncoded(), 0, encoded, idx, entries[i].getTotalLength());
			idx = idx + entries[i].getTotalLength();
		}

		debug.exit(messages[4], logSource,
				messages[18]);
	}
	
	KeyBlob2(byte[] encoded, int offset) throws KLMException {
		debug.entry(messages[4], logSource,
								messages[5]);
		parse(encoded, offset); 
		debug.exit(messages[4], logSource,
								messages[1]);
	}
	
	/**
	 * This method parse the incoming data into KeyBlob2 object.
	 * 
	 * @param data source bytes
	 * @param index offset of the blob within data
	 * @throws KLMException if the header bytes do not match
	 */
	void parse(byte[] data, int index) throws KLMException {
		debug.entry(messages[21], logSource,
								messages[15]);

		int idx = index;
		
		checkAvailable(data, idx, 2);
		System.arraycopy(data, idx, header, 0, 2);
		idx = idx + 2;
		if (!(header[0] == 24 && header[1] == 0)) {
			if (
										(debug.isOn(messages[4]))) {
				debug.trace(messages[4], logSource,
										messages[2], messages[22]+index);
				debug.trace(messages[4], logSource,
										messages[2], header);
				debug.exit(messages[4], logSource,
										messages[2], messages[14]);
			}
			throw new KLMException(2, 1, messages[8]);
		}
				
		checkAvailable(data, idx, 2);
		byte[] tmpBytes = new byte[2];
		tmpBytes[0] = data[idx];
		idx++;
		tmpBytes[1] = data[idx];
		idx++;
		protectionSize = new BigInteger(tmpBytes);
		checkAvailable(data, idx, protectionSize.intValue());

		if (protectionSize.intValue() > 0) {
			protection = new EkmMessage2(data, idx, protectionSize.intValue());
			idx = idx + protectionSize.intValue();
		}
		// skip two reserved bytes
		idx = idx + 2;
		
		int offset;
		
		checkAvailable(data, idx, 4);
		byte[] tmp0 = new byte[2];
		tmp0[0] = data[idx];
		idx++;
		tmp0[1] = data[idx];
		idx++;
		entryCount = new BigInteger(tmp0);
		if (entryCount.signum() < 0) {
			throw new KLMException(2, 1, messages[8]);
		}
		this.entries = new WrappedKeyRecord[entryCount.intValue()];
		for (int i=0; i<this.entries.length; i++) {
			checkAvailable(data, idx, 1);
			this.entries[i] = new WrappedKeyRecord(data, idx);
			int entryLength = this.entries[i].getTotalLength();
			checkAvailable(data, idx, entryLength);
			idx = idx + entryLength;
		}
		offset = idx;
			
		encodedLength = new BigInteger(new Integer((offset-index)).toString());
		encoded = new byte[encodedLength.intValue()];
		System.arraycopy(data, index, encoded,0, encodedLength.intValue());
		debug.exit(messages[4], logSource,
								messages[2]);
	}
	
	private void checkAvailable(byte[] data, int idx, int len) throws KLMException {
		if (len < 0 || idx < 0 || idx > data.length - len) {
			throw new KLMException(2, 1, messages[8]);
		}
	}
	
	EkmMessage2 getProtection() {
		debug.entry(messages[4], logSource,
								messages[3]);
		debug.exit(messages[4], logSource,
								messages[19]);
		return this.protection;
	}
	
	int getProtectionSize() {
		debug.entry(messages[4], logSource,
								messages[9]);
		debug.exit(messages[4], logSource,
								messages[13]);
		return this.protectionSize.intValue();
	}
		
	WrappedKeyRecord[] getEntries() {
		debug.entry(messages[4], logSource,
								messages[10]);
		debug.exit(messages[4], logSource,
								messages[20]);
		return this.entries;
	}
	
	int getEncodedLength() {
		debug.entry(messages[4], logSource,
								messages[0]);
		debug.exit(messages[4], logSource,
								messages[17]);
		return this.encodedLength.intValue();
	}
	
	byte[] getEncoded() {
		debug.entry(messages[4], logSource,
								messages[23]);
		debug.exit(messages[4], logSource,
								messages[12]);
	    return encoded;
	}
}
