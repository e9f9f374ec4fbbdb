/*
 * Holds a shared per-mode access mask, a byte array indexed by an unsigned mode byte where the
 * value 1 grants access. The first getInstance call builds the single instance, which reads an OEM
 * string once: one value selects restrictedMask, another selects fullMask, and any other value
 * except a third one is split into tokens. Each token is matched against modeNames, and its index
 * is switched on in activeMask. checkAccess then consults that static mask, and enableAll and
 * restrict replace it. Static helpers convert between bytes and hexadecimal text.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

public class EkmConfig {

	private final String component;
	private static int initCount = 0;
	private static boolean parsed = false;
	private static KMSDebug debug = null;
	private static PropertyResource resource;
	static private EkmConfig instance = null;
	/**
	 * Every token accepted during parsing is appended here; the Vector is static, so getNames on
	 * any instance returns the same list.
	 */
	public static final Vector validNames = new Vector(20,20);
	public static final byte[] placeholderA = new byte[]{};
	public static final byte[] placeholderB = new byte[]{};
	public static final byte[] placeholderC = new byte[]{};
	private String oemValue = null;
	private String lastValue = null;
	/**
	 * The position of a name in this array is the activeMask index that the name enables.
	 */
	private static final String[] modeNames;
	private static final int levelNone=0;
	private static final int levelLow=1;
	private static final int levelHigh=2;
	private static final int byteMask = 255;
	/**
	 * Has 15 entries, and the first six are enabled by default; parsing sets further entries on
	 * this same array in place.
	 */
	private static byte[] activeMask = new byte[]{
		1,
		1,
		1,
		1,
		1,
		1,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
	};

	/**
	 * Only index 0 is enabled, since levelLow is 1 and levelNone is 0.
	 */
	public final static byte[] restrictedMask = new byte[]{
		// must be same length as activeMask
		levelLow,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
		levelNone,
	};

	/**
	 * checkAccess and isFullAccess compare activeMask to this array by reference, so an array that
	 * is merely filled with 1s does not count as full access.
	 */
	public final static byte[] fullMask = new byte[]{
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
		(byte)1,
	};

	private static final String[] stringTable;

	static {
		// The string table is stored in two encoded blocks; every entry is XOR-decoded with its block's key.
		String[] decoded = new String[46];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// The first chunk's length is fixed here; each later chunk's length is read from the
		// character that follows the previous chunk.
		char chunkLength = (char)5;
		int index = -1;
		int key = 50;
		boolean secondBlock = false;
		for (;;) {
			index++;
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mix;
				// The XOR value depends on both the block key and a seven-step cycle over the
				// character's position within its chunk.
				switch (pos % 7) {
					case 0: mix = 45; break;
					case 1: mix = 79; break;
					case 2: mix = 51; break;
					case 3: mix = 16; break;
					case 4: mix = 110; break;
					case 5: mix = 124; break;
					default: mix = 36; break;
				}
				chars[pos] = (char)(chars[pos] ^ (key ^ mix));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(index);
				continue;
			}
			// After the first block ends, the loop resets its state to the second block's text,
			// key and first chunk length, then stops when that block ends.
			if (secondBlock)
				break;
			secondBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = (char)46;
			index = -1;
			key = 112;
		}
		stringTable = decoded;
		resource = new PropertyResource(stringTable[26]);
		modeNames = new String[]{
			stringTable[39], // 0
			stringTable[4], // 1
			stringTable[33], // 2
			stringTable[31], // 3
			stringTable[37], // 4
			stringTable[16], // 5
			stringTable[14], // 6
			stringTable[13], // 7
			stringTable[11], // 8
			stringTable[17], // 9
			stringTable[34], // 10
			stringTable[40], // 11
			stringTable[9], // 12
			stringTable[3], // 13
			stringTable[15], // 14
			stringTable[18], // 15
			stringTable[36], // 16
		};
	}

	/**
	 * Unlike the other constructor, this one does not assign the static debug, which findModeIndex
	 * and checkAccess dereference.
	 */
	private EkmConfig() {
		this.component = stringTable[25];
		this.oemValue = null;
		this.lastValue = null;
	}

	private EkmConfig(KMSDebug sysDebug) {
		this.component = stringTable[28];
		this.oemValue = null;
		this.lastValue = null;
		debug = sysDebug;
		// Only the first construction reads the OEM value.
		if (initCount==0) {
			initCount++;
			this.oemValue = resource.getOemString(stringTable[20]);

			if (oemValue.equalsIgnoreCase(stringTable[45])) {
				activeMask = restrictedMask;
				return;
			}

			if (oemValue.equalsIgnoreCase(stringTable[32])) {
				activeMask = fullMask;
				return;
			}

			if (!oemValue.equalsIgnoreCase(stringTable[43])) {
				parsed = true;
				String[] tokens = oemValue.split("");
				for (int i=0; i < tokens.length; i++) {

					tokens[i] = tokens[i].trim().toLowerCase();
					debug.trace(stringTable[0], stringTable[25], stringTable[42], tokens[i]);
					debug.trace(stringTable[30], stringTable[25], stringTable[22], tokens[i]);

					Integer foundModeIndex = findModeIndex(tokens[i]);
					debug.trace(stringTable[30], stringTable[25], stringTable[8], foundModeIndex.toString());

					// findModeIndex returns modeNames.length (17) when no name matches, and the
					// mask has only 15 slots. Unknown tokens and names at positions 15 and 16 are
					// therefore traced and skipped. A match at position 3 sets activeMask[3] to 1.
					if (foundModeIndex.intValue() < activeMask.length) {
						activeMask[foundModeIndex.intValue()] = 1;
						validNames.add(tokens[i]);
					} else
						debug.trace(stringTable[30], stringTable[25], stringTable[22], stringTable[12] + tokens[i]);
				}
			}

		}
	}


	/**
	 * Does a case-insensitive linear search and returns the first matching position, or
	 * modeNames.length when nothing matches.
	 */
	private Integer findModeIndex(String theToken) {
		debug.entry(stringTable[30], stringTable[25], stringTable[2]);
		int i;
		for (i = 0; i < modeNames.length; i++) {
			if (theToken.equalsIgnoreCase(modeNames[i])) {
				Integer theIndex = new Integer(i);
				debug.trace(stringTable[30], stringTable[25], stringTable[19], stringTable[35] + theIndex.toString());
				debug.exit(stringTable[30], stringTable[25], stringTable[19]);
				return theIndex;
			}
		}
		Integer theIndex = new Integer(i);
		debug.trace(stringTable[30], stringTable[25], stringTable[19], stringTable[21] + theIndex.toString());
		debug.exit(stringTable[30], stringTable[25], stringTable[19]);
		return theIndex;
	}

	public boolean checkAccess(byte drivemode, char[] dmName) {
		debug.entry(stringTable[30], stringTable[25], stringTable[7]);
		if (activeMask==fullMask) {
			return true;
		}

		debug.trace(stringTable[30], stringTable[25], stringTable[5], stringTable[6] + drivemode);
		// The mode is treated as unsigned, so (byte)0xF0 becomes 240 and is rejected here instead
		// of being used as a negative index.
		if (toUnsigned(drivemode) >= activeMask.length) {
			debug.trace(stringTable[30], stringTable[25], stringTable[5], stringTable[41] + activeMask.length + stringTable[10] + toUnsigned(drivemode));
			debug.trace(stringTable[30], stringTable[25], stringTable[5], stringTable[44]);
			debug.exit(stringTable[30], stringTable[25], stringTable[5]);
			return false;
		}

		if (activeMask[toUnsigned(drivemode)]==1) {
			debug.trace(stringTable[30], stringTable[25], stringTable[5], stringTable[27]);
			debug.exit(stringTable[30], stringTable[25], stringTable[5]);
			return true;
		}

		debug.trace(stringTable[30], stringTable[25], stringTable[5], stringTable[1]);
		debug.exit(stringTable[30], stringTable[25], stringTable[5]);
		return false;
	}

	public void enableAll() {
		activeMask = fullMask;
	}

	public void restrict() {
		activeMask = restrictedMask;
	}

	/**
	 * Throws before any construction when debug is null. Later calls return the existing instance
	 * and ignore their argument.
	 */
	public static EkmConfig getInstance(KMSDebug debug ) throws KLMException {
		if (debug == null) { throw new KLMException(stringTable[38]); }
		if (instance==null)
		instance = new EkmConfig(debug);
		return instance;
	}
	public static int toUnsigned(byte data) {
		// Masking with 255 maps -1 to 255 and leaves 0 to 127 unchanged.
		return (int)data & byteMask;
	}
	public Vector getNames() { return EkmConfig.validNames; }
	public boolean isFullAccess() {
		if (activeMask==fullMask) {
			return true;
		}
		else
		return false;
	}
	public boolean isParsed() {
		if (this.parsed)
			return true;
		else
		return false;
	}


	/**
	 * A null array gives null. Each byte is masked to 0 to 255 and split into a high and low digit
	 * from a table entry, so 171 uses the digits at positions 10 and 11.
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes==null) return null;
		String digits = stringTable[29];
		StringBuffer buffer = new StringBuffer();

		for( int i=0; i<bytes.length; i++ ) {
			int bi = (bytes[i] & 0xFF);
			char c = digits.charAt(bi / 16);
			char d = digits.charAt(bi % 16);
			buffer.append(c);
			buffer.append(d);
		}

		return buffer.toString();
	}

	public static String bytesToHex(byte[] b) {
		char hexDigit[] = { '0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer buf = new StringBuffer(b.length * 2);
		for (int j = 0; j < b.length; j++) {
			// Uses an unsigned shift after masking, so byte -1 gives index 15 for both digits.
			buf.append(hexDigit[(b[j] & 0xf0) >>> 4]);
			buf.append(hexDigit[b[j] & 0x0f]);
		}
		return buf.toString();
	}

	public static byte[] hexToBytes(String s) throws NumberFormatException {
		int len = s.length();
		byte[] r = new byte[(len+1)/2];

		boolean even = true;
		byte marker = 0;
		int next = 0;
		// With an odd length, the first digit is taken as a low nibble with an implied leading
		// zero, so "1aF" gives {0x01, 0xAF}.
		if ((len % 2) == 1)
			even = false;

		for (int i=0; i<len; i++) {
			char c = s.charAt(i);
			int nibble;
			if (c >= '0' && c <= '9')
				nibble = c - '0';
			else if (c >= 'A' && c <= 'F')
				nibble = c - 'A' + 0x0A;
			else if (c >= 'a' && c <= 'f')
				nibble = c - 'a' + 0x0A;
			else throw new NumberFormatException(stringTable[23] +
					c + stringTable[24]);
			// A high nibble starts a new byte, and the following low nibble completes it and
			// stores it.
			if (even) marker = (byte)(nibble << 4);
			else {
				marker += (byte)nibble;
				r[next++] = marker;
			}
			even = !even;
		}
		return r;
	}

}
