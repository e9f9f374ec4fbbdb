package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

/*
 * Keeps track of which key types are enabled. The configured OEM value is read once
 * and turned into a mask that is indexed by the key type value.
 */

public class EkmKeyPolicy {
	private static KMSDebug debug;
	private static PropertyResource propertyResource;
	private static final String[] stringTable;
	private static EkmKeyPolicy instance;
	private final String component;
	// the configured key type names that were recognised
	public static final Vector keys;
	// activeMask contains an 1 in any position that KMS supports key type
	private static byte[] activeMask;
	private static int initCount;
	private static boolean parsed;
	private static final String[] keyTypeNames;
	public static final byte[] emptyBytesA;
	public static final byte[] emptyBytesB;
	public static final byte[] emptyBytesC;
	private String oemString;
	private String label;

	private static final int STATE_NONE = 0;
	private static final int STATE_ONE = 1;
	private static final int STATE_TWO = 2;
	private static final int BYTE_MASK = 255;

	public final static byte[] firstOnlyMask;
	public final static byte[] allOnesMask;

	// initialize the static read-only table
	static {
		// decode the string table; the first source uses key 18, the second key 13
		final String[] tempTable = new String[46];
		int writeTo = 0;
		String sourceString = "";
		int length = sourceString.length();
		char segmentLength = '\u0016';
		int counter = -1;
		int key = 18;
		boolean secondSource = false;

		while (true) {
			counter++;
			char[] charArray = sourceString.substring(counter, counter + segmentLength).toCharArray();
			int index = 0;
			do {
				int mix;
				switch (index % 7) {
					case 0:
						mix = 64;
						break;
					case 1:
						mix = 91;
						break;
					case 2:
						mix = 68;
						break;
					case 3:
						mix = 1;
						break;
					case 4:
						mix = 101;
						break;
					case 5:
						mix = 72;
						break;
					default:
						mix = 82;
						break;
				}
				charArray[index] = (char) (charArray[index] ^ (key ^ mix));
				index++;
			} while (index < charArray.length);
			tempTable[writeTo++] = new String(charArray).intern();

			if ((counter += segmentLength) < length) {
				segmentLength = sourceString.charAt(counter);
				continue;
			}
			if (secondSource) {
				break;
			}
			sourceString = "";
			length = sourceString.length();
			segmentLength = '.';
			counter = -1;
			key = 13;
			secondSource = true;
		}
		stringTable = tempTable;
		initCount = 0;
        parsed = false;
        debug = null;

		propertyResource = new PropertyResource(stringTable[1]);
		keys = new Vector(20, 20);
		emptyBytesA = new byte[]{};
		emptyBytesB = new byte[]{};
		emptyBytesC = new byte[]{};

		keyTypeNames = new String[] { stringTable[30],stringTable[27],stringTable[32],stringTable[38],
				stringTable[19],stringTable[3],stringTable[13],stringTable[28],
				stringTable[15],stringTable[17],stringTable[34],stringTable[4],stringTable[40],
				stringTable[37],stringTable[14],stringTable[23],stringTable[36]};

		activeMask = new byte[] { 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		firstOnlyMask = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		allOnesMask = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	}

	/* two constructors */
	private EkmKeyPolicy(){
		oemString = null;
		label = null;
		component = stringTable[35];
	}

	private EkmKeyPolicy(KMSDebug debugObj) {
		oemString = null;
		label = null;
		component = stringTable[45];
		debug = debugObj;
		if (initCount == 0) {
			int y;
			// count a copy
			initCount++;
			//read in the policy
			oemString = propertyResource.getOemString(stringTable[29]);
			if (oemString.equalsIgnoreCase(stringTable[11])) {
			    activeMask = firstOnlyMask;
				return;
			}
			if (oemString.equalsIgnoreCase(stringTable[9])) {
				activeMask = allOnesMask;
				return;
			}
			if (!oemString.equalsIgnoreCase(stringTable[5])) {
				// respond to each item in the allowed type list
				parsed = true;
				String[] allowedTypes = oemString.split("");
				// trim and lower case each allowed type
				for (y = 0; y < allowedTypes.length; y++) {
					allowedTypes[y] = allowedTypes[y].trim().toLowerCase();
					debug.trace(stringTable[12], stringTable[35], stringTable[24], allowedTypes[y]);
					debug.trace(stringTable[42], stringTable[35], stringTable[26], allowedTypes[y]);

					Integer keyIndex = this.findKeyTypeIndex(allowedTypes[y]);
					debug.trace(stringTable[42], stringTable[35], stringTable[20], keyIndex.toString());
					if (keyIndex.intValue() < this.activeMask.length){
						// this will be used in isEnabledFor()
						this.activeMask[keyIndex.intValue()] = 1;
						this.keys.add(allowedTypes[y]);
					} else {
						debug.trace(stringTable[42], stringTable[35], stringTable[26], stringTable[18]+allowedTypes[y]);
					}
				}
			}
		 }

	}

	private Integer findKeyTypeIndex(String key){
		debug.entry(stringTable[42], stringTable[35], stringTable[0]);
		int index = 0;

		// keyTypeNames is the hard-coded list of known key type names
		for (index = 0; index < keyTypeNames.length; index++) {
			if (key.equalsIgnoreCase(keyTypeNames[index] ) ) {
				Integer matches = new Integer( index);
				debug.trace(stringTable[42], stringTable[35], stringTable[8], stringTable[25]+ matches.toString());
				debug.exit(stringTable[42], stringTable[35], stringTable[8]);
				return matches;
			}
		}
		// default on failure
		Integer matches = new Integer( index);
		debug.trace(stringTable[42], stringTable[35], stringTable[8], stringTable[10]+ matches.toString());
		debug.exit(stringTable[42], stringTable[35], stringTable[8]);
		return matches;
	}

	/**
	 * Checks the position given by offset in activeMask to determine enabled/disabled state.
	 */
	public boolean  isEnabledFor(byte offset, char[] label){
		debug.entry(stringTable[42], stringTable[35], stringTable[41]);
		if(activeMask == allOnesMask){
			return true;
		}
		debug.trace(stringTable[42], stringTable[35], stringTable[6], stringTable[2]+offset);
		if(toUnsigned(offset) >= activeMask.length){
			debug.trace(stringTable[42], stringTable[35], stringTable[6], stringTable[22]+activeMask.length+stringTable[43]+toUnsigned(offset));
			debug.trace(stringTable[42], stringTable[35], stringTable[6], stringTable[44]);
			debug.exit(stringTable[42], stringTable[35], stringTable[6]);
			return false;
		}


		if(activeMask[toUnsigned(offset)] == 1){
			debug.trace(stringTable[42], stringTable[35], stringTable[6], stringTable[33]);
			debug.exit(stringTable[42], stringTable[35], stringTable[6]);
			return true;
		}

		debug.trace(stringTable[42], stringTable[35], stringTable[6], stringTable[7]);
		debug.exit(stringTable[42], stringTable[35], stringTable[6]);

		return false;
	}

	public void enableAll(){
		activeMask = allOnesMask;
		return;
	}

	public void disableAll(){
		activeMask = firstOnlyMask;
		return;
	}

	public static EkmKeyPolicy getInstance(KMSDebug debugObj) throws KLMException {
		if (debugObj == null) {
			throw new KLMException(stringTable[39]);
		}
		if (instance != null) {
			return instance;
		}
		instance = new EkmKeyPolicy(debugObj);
		return instance;
	}

	// given a signed byte, return the corresponding unsigned value as int
	// unsigned means java interprets the byte's sign bit as a value bit
	public static int toUnsigned(byte signed) {
		return ((int) (signed & BYTE_MASK));
	}


	public Vector getKeys() {
		return keys;
	}

	public boolean isAllEnabled(){
		if(this.activeMask == allOnesMask){
			return true;
		} else {
			return false;
		}
	}

	public boolean isParsed(){
		if(this.parsed == true){
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Routines for outputting a byte array into HEX format.
	 */
	public static String bytesToHex(byte[] byteArray){
		if(byteArray == null){
			return null;
		}

		String hexChars = stringTable[21];
		// StringBuffer is thread safe
		StringBuffer sb = new StringBuffer();

		for(int x = 0 ; x < byteArray.length ; x++ ){
			int scalar = 0xFF & byteArray[x];
			sb.append(hexChars.charAt(scalar / 16)).append(hexChars.charAt(scalar % 16));
		}
		return sb.toString();

	}

	public static String bytesToLowerHex(byte[] buf){
			final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        final StringBuffer appendable = new StringBuffer(2 * buf.length);
        for (int i= 0 ; i < buf.length ; i++) {
            appendable.append(digits[(0xF0 & buf[i]) >>> 4]);
            appendable.append(digits[0x0F & buf[i]]);
           }
        return appendable.toString();
}

	/**
	 * Convert a hexadecimal string to a byte array.
	 * For an odd length the first character is taken as a low nybble.
	 */
	public static byte[] hexToBytes(String hex) throws NumberFormatException {
		int count = hex.length();
		byte[] bytearray = new byte[(count+1)/2];
		boolean highNybble = (count % 2) != 1;
		byte accumulator = 0x00;
		int i = 0;
		for (int index=0; index<count; index++) {
			char nybble = hex.charAt(index);
			int decimal;
			// a nybble is four bits, and one hex character is one nybble
			if (nybble >= '0' && nybble <= '9') {
				decimal = nybble - '0';
			} else if (nybble >= 'A' && nybble <= 'F') {
				decimal = nybble - 'A' + 10;
			} else if (nybble >= 'a' && nybble <= 'f') {
				decimal = nybble - 'a' + 10;
			} else {
				throw new NumberFormatException(stringTable[16] + nybble + stringTable[31]);
			}
			if (highNybble) {
				accumulator = (byte)(decimal<<4);
			} else {
				accumulator += (byte)decimal;
				bytearray[i++] = accumulator;
			}
			highNybble = highNybble == false;
		}
		return bytearray;
	}

}
