/*
 * Decides which numbered algorithms are permitted by keeping a process-wide table of 15 enable
 * bytes, chosen or built once from a configured property value. getInstance creates the single
 * instance; its constructor reads the property and either selects the default or all-enabled table
 * or parses a name list, mapping each name to a table index through indexOfAlgorithm. isAllowed
 * then reads a byte as an unsigned index into the active table, and allowAll and restrictToDefault
 * swap which table is active. The static block fills the string table and name list that every
 * method reads, and static helpers convert between bytes and hex text.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

public class CryptoPolicy {

	/**
	 * An instance field, so it is set after the static block has already filled strings.
	 */
	private final String className = strings[3];
	/**
	 * Counts constructor runs; only the first run reads the property and sets up the table.
	 */
	private static int initCount = 0;
	private static boolean customPolicy = false;
	private static KMSDebug debug = null;
	private static PropertyResource properties;
	private static CryptoPolicy instance = null;
	public static final Vector supportedNames = new Vector(20, 20);
	public static final byte[] noneFlags = { };
	public static final byte[] unusedFlags = { };
	public static final byte[] reservedFlags = { };
	private String policyValue = null;
	private String optionalName = null;
	private static final  String[] algorithmNames;
	private static final int MODE_NONE = 0;
	private static final int MODE_DEFAULT = 1;
	private static final int MODE_ALL = 2;
	private static final int MASK_BYTE = 0x00FF;
	/**
	 * One byte per algorithm index from 0 to 14, where 0x01 means enabled; the first six start
	 * enabled until the constructor replaces or edits this table.
	 */
	private  static byte activeFlags[] = new byte[] {
		0x01,0x01,0x01,0x01,0x01,0x01,0,0,0,0,0,0,0,0,0  };
		public static final byte[] defaultFlags = new byte[]{
			0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		public static final byte[] fullFlags = new byte[]{
			0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01};

		private static final String[] strings;

	private CryptoPolicy() {
	}

	private CryptoPolicy(KMSDebug debug) {

		this.debug = debug;
		if (initCount==0) {
			initCount++;
			// policyValue is one of two keywords selecting a whole table, or else a list of
			// algorithm names.
			policyValue = properties.getOemString(strings[9]);

			if (policyValue.equalsIgnoreCase(strings[7])) {
				activeFlags = defaultFlags;
			} else if (policyValue.equalsIgnoreCase(strings[5])) {
				activeFlags = fullFlags;
			} else {
				// parse the configured list of names
				if (!policyValue.equalsIgnoreCase(strings[7])) {
					CryptoPolicy.customPolicy = true;
					String[] supportedNames = policyValue.split("");
					for (int i=0; i<supportedNames.length; i++) {
						supportedNames[i] = supportedNames[i].trim().toLowerCase();
						debug.trace(strings[1],className,strings[8],supportedNames[i]);
						
						// look up the index of the name
						debug.trace(strings[1],className,strings[8],supportedNames[i]);
						// An unknown name returns algorithmNames.length, which is 17; that is at
						// least activeFlags.length (15), so it falls to the else branch and is
						// only traced.
						Integer nameID = indexOfAlgorithm(supportedNames[i]);
						debug.trace(strings[1],className,strings[6],nameID.toString());
						if (nameID.intValue() < activeFlags.length) {
							activeFlags[nameID.intValue()] = 0x01;
							// The local array shadows the field name, so this.supportedNames
							// reaches the static Vector that getSupportedNames returns.
							this.supportedNames.add(supportedNames[i]);
						} else {
							debug.trace(strings[1],className,strings[8],strings[10]+supportedNames[i]);
						}
					}
				}
			}
		} //if (initCount==0) 
	}

	/**
	 * Case-insensitive linear search; when nothing matches, the loop counter ends at
	 * algorithmNames.length and is returned as the not-found value.
	 */
	private Integer indexOfAlgorithm(String name) {
		final String thisMethod = strings[2];
		debug.entry(strings[1],className,thisMethod);
		int i=0;
		for (i=0; i<algorithmNames.length; i++)
			if (name.equalsIgnoreCase(algorithmNames[i])) {
				Integer index = new Integer(i);
				debug.trace(strings[1],className,thisMethod,strings[0] + index.toString());
				debug.exit(strings[1],className,thisMethod);
				return index;
			}

		Integer index = new Integer(i);
		debug.trace(strings[1],className,thisMethod,strings[0] + index.toString());
		debug.exit(strings[1],className,thisMethod);
		return index;
	}

	public boolean isAllowed(byte flag, char[] command) {
		final String thisMethod = strings[13];
		debug.entry(strings[1],className,thisMethod);
		// A reference comparison, so only the fullFlags array itself takes this early return; an
		// equal copy would not.
		if (activeFlags == fullFlags) {
			return true;
		}
		debug.trace(strings[1],className,thisMethod,strings[11]+flag);
		// The flag is read as 0 to 255, so (byte)0x85 becomes 133, which is at least 15 and is
		// refused instead of producing a negative index.
		if (CryptoPolicy.toUnsigned(flag)>=activeFlags.length) {
			debug.trace(strings[1],className,thisMethod,strings[16]+activeFlags.length+strings[15]+CryptoPolicy.toUnsigned(flag));
			debug.trace(strings[1],className,thisMethod,strings[14]);
			debug.exit(strings[1],className,thisMethod);
			return false;
		}
		if (activeFlags[CryptoPolicy.toUnsigned(flag)] == 0x01) {
			debug.trace(strings[1],className,thisMethod,strings[12]);
			debug.exit(strings[1],className,thisMethod);
			return true;
		}
		debug.trace(strings[1],className,thisMethod,strings[17]);
		debug.exit(strings[1],className,thisMethod);
		return false;
	}

	/**
	 * activeFlags is static, so this change applies to every caller of the shared instance.
	 */
	public void allowAll() {
		activeFlags = fullFlags;
	}

	public void restrictToDefault() {
		activeFlags = defaultFlags;
	}

	/**
	 * Builds the instance lazily on the first call; later calls return it and ignore their debug
	 * argument, but a null debug is rejected on every call.
	 */
	public static CryptoPolicy getInstance(KMSDebug debug) throws KLMException {
		if (debug == null) {
			throw new KLMException(strings[4]);
		}

		if (instance != null) {
			return instance;
		}
		instance = new CryptoPolicy(debug);
		return instance;
	}

	/**
	 * Masks off sign extension, for example (byte)-1 gives 255.
	 */
	public static int  toUnsigned(byte b) {
		return b & 0x00FF;
	}

	public Vector getSupportedNames() {
		return this.supportedNames;
	}

	public boolean isAllAllowed() {
		if(activeFlags == fullFlags) {
			return true;
		}
		return false;
	}

	public boolean isCustomPolicy() {
		if(customPolicy) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for null input; each byte picks two characters from the table at index/16 and
	 * index%16, so 0xAB (171) uses positions 10 and 11.
	 */
	public static String toHexString( byte b[] ) {
		if( b == null )
			return null;
		final String table = strings[20];
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < b.length; i++ ) {
			int index = CryptoPolicy.toUnsigned( b[i] );
			char c1 = table.charAt( index/16 );
			char c2 = table.charAt( index%16 );
			sb.append(c1);
			sb.append(c2);
		}
		return sb.toString();
	}

	/**
	 * Always lowercase, two digits per byte: {0x0F, (byte)0xA0} gives "0fa0".
	 */
	public static String bytesToHex(byte b[]) {

		char hexDigit[] = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};

		StringBuffer buf = new StringBuffer(b.length * 2);

		for (int j = 0; j < b.length; j++) {
			buf.append(hexDigit[(b[j] & 0xf0) >>> 4]);
			buf.append(hexDigit[b[j] & 0x0f]);
		}

		return buf.toString();
	}


	public static byte[] hexToBytes(String hexStringIn) throws NumberFormatException {
		boolean haveNibble = false;
		byte leftNibble = 0;
		byte nibble = 0;


		int hexStringLength = hexStringIn.length();
		// (n+1)/2 rounds up, so "abc" gets 2 bytes.
		byte bytes[] = new byte[(hexStringLength+1)/2];
		int index =0;
		// an odd length is read as if a '0' were added to the left side of hexStringIn
		if(hexStringLength%2==1){
			haveNibble=false;
		}		else{
			haveNibble=true;
		}
		for (int i=0; i<hexStringLength; i++) {
			char c = hexStringIn.charAt(i);

			if (c >= '0' && c <= '9') {
				nibble = (byte)(c - '0');
			} else if (c >= 'A' && c <= 'F') {
				nibble = (byte)((c - 'A') + 10);
			} else if (c >= 'a' && c <= 'f') {
				nibble = (byte)((c - 'a') + 10);
			} else {
				// Encountered an invalid character in the hex string.
				throw new NumberFormatException(strings[18] + c + strings[19]);
			}

			// When haveNibble is true the current digit is the high half. For "abc", 'a' alone
			// gives 0x0a, then 'b' and 'c' give 0xbc, producing {0x0a, 0xbc}.
			if (haveNibble) {
				leftNibble = (byte)(nibble << 4);
			} else {
				bytes[index++] = (byte)(leftNibble + nibble);
			}

			haveNibble = !haveNibble;
		}

		return bytes;
	}

	// strings of one char get their char xored with 0x26; an empty string never leaves the loop
	private static char[] toChars(String st){
		char[] p = st.toCharArray();
		int length;
		do {
			length = p.length;
			if (length >= 2)
				return p;
		} while (length == 0);
		p[0] = (char) (p[0] ^ 0x26);
		return p;
	}

	/**
	 * XORs each character with a key that repeats every five positions, then interns the result.
	 */
	private static String unscramble(char[] valor) {
		int i = 0;
		do {
			int fin;
			switch (i % 5) {
			case 0:
				fin = 48; //really fin = '0'
				break;
			case 1:
				fin = 79; //really fin = 'O'
				break;
			case 2:
				fin = 56; //really fin = '8'
				break;
			case 3:
				fin = 75; //really fin = 'K'
				break;
			default:
				fin = 38; //really fin = '&'
				break;
			}
			valor[i] = (char) (valor[i] ^ fin);
			i++;
		} while (i < valor.length);
		return new String(valor).intern();
	}

	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		String[] dec = new String[22];
		for (int pos = 0; pos < encoded.length; pos++) {
			dec[pos] = unscramble(toChars(encoded[pos]));
		}
		strings = dec;
		// Created after strings is filled, because its argument comes from that table.
		properties = new PropertyResource(strings[21]);

		String[] encodedNames = {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		String[] names = new String[17];
		for (int pos = 0; pos < encodedNames.length; pos++) {
			names[pos] = unscramble(toChars(encodedNames[pos]));
		}
		// The last name is the keyword that selects fullFlags; its index, 16, is outside
		// activeFlags, so listing it in a custom policy only produces a trace.
		names[16] = strings[5];
		algorithmNames = names;
	}
}
