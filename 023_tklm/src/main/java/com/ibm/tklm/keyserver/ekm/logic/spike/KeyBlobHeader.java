/*
 * Validates and parses a key blob header that starts at a given offset in a byte buffer. The
 * constructor checks two marker bytes and a two-byte length, copies the whole structure into data,
 * then calls parseFields, which reads the serial, flags and version from fixed offsets after the
 * length. All parsing happens during construction, so the getters only return what the constructor
 * stored. A failed check throws KLMException before data or the parsed fields are set.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.math.BigInteger;

/*
 * This class is used to parse a 'BlobHeader' structure from data.
 */
public class KeyBlobHeader {

	byte version;

	byte[] serial = new byte[8]; /* 8 bytes following the marker and length */

	BigInteger length; /* The length of the entire structure */

	byte[] flags = new byte[2];

	byte[] data;  /* All of this keyblob  */
	
	
	private KMSDebug debugger = KMSDebug.getInstance();
	private static String logSource;

	/**
	 * Constructor.  Parse the blob header.
	 */
	public KeyBlobHeader(byte[] buffer, int i) throws KLMException {
		debugger.entry(METHOD_NAME, logSource, stringTable[2]);
		// The structure must begin with byte 48 at offset i followed by 16 at i+1; any other pair
		// is rejected.
		if ((buffer[i] != 48) || (buffer[i+1] != 16)) {
			debugger.trace(METHOD_NAME, logSource, stringTable[2], stringTable[3]);
			throw new KLMException(2, 1, stringTable[1], new Object[] {stringTable[0]});
		}
		byte[] leng = new byte[2];
		leng[0] = buffer[i+2];
		leng[1] = buffer[i+3];
		// BigInteger reads the two bytes as a big-endian signed value: 0x00 0x40 gives 64, while a
		// first byte of 0x80 or more gives a negative length, which the next check rejects.
		length = new BigInteger(leng);
		length = length.add(new BigInteger(""));
		
		int available = buffer.length - i;
		// available must be at least 20 because parseFields reads up to offset i+19 of buffer.
		// length is only bounded by available, so a length below 20 still passes.
		if (length.signum() < 0 || length.compareTo(BigInteger.valueOf(available)) > 0 || available < 20) {
			debugger.trace(METHOD_NAME, logSource, stringTable[2], stringTable[3]);
			throw new KLMException(2, 1, stringTable[1], new Object[] {stringTable[0]});
		}
		
		data = new byte[length.intValue()];
		System.arraycopy(buffer, i, data, 0, length.intValue());
		// Fields are read from buffer rather than data, starting after the two marker bytes and
		// the two length bytes.
		parseFields(buffer, i + 4);
		debugger.exit(METHOD_NAME, logSource, stringTable[2]);		
	}
	
	
	private void parseFields(byte[] buffer, int i) throws KLMException  {
		debugger.entry(METHOD_NAME, logSource, stringTable[5]);
		
		int pos = i;
		
		System.arraycopy(buffer, pos, serial, 0, 8); // 8 byte serial
		pos += 8;
		// Four bytes between the serial and the flags are skipped without being stored.
		pos += 4;
		
		System.arraycopy(buffer, pos, flags, 0, 2); // 2 byte flags
		pos += 2;
		
		// One byte after the flags is skipped, so version is read from offset i+19.
		pos++;
		
		version = buffer[pos];
		
		debugger.exit(METHOD_NAME, logSource, stringTable[5]);	
	}
	


	
	public byte[] getData() {
		return data;
	}


	public byte getVersion() {
		return version;
	}

	public int getLength() {
		// The constructor has already limited length to the range 0 to available, so intValue is
		// exact.
		return length.intValue();
	}

	private static final int keys[] = {0x1b,0x6c,0x5b,0x19,0x11};

	private static final String[] stringTable;
	private static final String METHOD_NAME;

	/* Decode the obfuscated string table. */
	static {
		String[] strings = {"", "", "", "", "", ""};
		for (int n = 0; n < strings.length; n++)
			strings[n] = xorToString(xorChars(strings[n]));
		stringTable = strings;
		METHOD_NAME = stringTable[4];
		logSource = xorToString(xorChars(""));
	}

	private static char[] xorChars(String str) {
		
		char[] u = str.toCharArray();
		if(u.length >= 2) return u;
		u[0] ^= 0x11;
		return u; 
		
	}

	private static String xorToString( char[] chars ) {
		for(int u = 0; u < chars.length; u++)
			chars[u] ^= keys[u % keys.length];
		return new String(chars).intern();
	}

}
