package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

/**
 * Holds the policy of allowed entries.  The policy is built once from an OEM setting:
 * one value allows only the first entry, another allows all of them, and a list of
 * options allows each option that matches one of the known names.
 */
public class EkmCipherPolicy {

	private static int initCount;
	private static boolean parsed;
	private static KMSDebug debug;
	private static PropertyResource resources;
	private static EkmCipherPolicy instance;
	private final String logSource;
	private String oemSetting = null;
	private String pendingValue = null;
	
	public static final Vector validItems;
	
	public static final byte[] emptyMarker;
	public static final byte[] emptyTag;
	public static final byte[] emptyDefault;

	private static final String[] knownNames;

	private static final int STATE_UNSET = 0;
	private static final int STATE_SET   = 1;
	private static final int STATE_ALT   = 2;
	private static final int BYTE_MASK   = 0x00FF;

	private static byte[] activeFlags;
	public static final byte[] minimalFlags;
	public static final byte[] fullFlags;


	private EkmCipherPolicy() {
		logSource = stringTable[18];
	}


	/**
	 * Reads the OEM setting once and builds the policy from it.
	 */
	private EkmCipherPolicy(KMSDebug kmsdebug) {

		logSource = stringTable[9];
		debug = kmsdebug;
		
		if( initCount == 0 ) {

			initCount++;

			oemSetting = resources.getOemString(stringTable[25]);

			if( oemSetting.equalsIgnoreCase(stringTable[1]) ) {
				activeFlags = minimalFlags;
				return;
			}

			if( oemSetting.equalsIgnoreCase(stringTable[21]) ) {
				activeFlags = fullFlags;
				return;
			}

			if( oemSetting.equalsIgnoreCase(stringTable[42]) ) {
				return;
			}

			// A specific list of options: each one that matches a known name is allowed.
			parsed = true;

			String[] settings = oemSetting.split("");	
			for(int i = 0; i < settings.length; i++){ 
				settings[i] = settings[i].trim().toLowerCase();
				
				debug.trace(stringTable[28], stringTable[18], stringTable[10], settings[i]);
				debug.trace(stringTable[41], stringTable[18], stringTable[26], settings[i]);
				
				Integer index = findIndex(settings[i]);
				
				debug.trace(stringTable[41], stringTable[18], stringTable[15], index.toString());

				if( index < 16 ) {
					activeFlags[i] = STATE_SET;
					validItems.add(settings[i]);
				}
				else {
	        		debug.trace(stringTable[41], stringTable[18], stringTable[26], stringTable[12] + settings[i]);
				}
			}

		}

	}


	private Integer findIndex(String settings ) {

		debug.entry(stringTable[41], stringTable[18], stringTable[8]);
		int index = 0;

		for ( index = 0; index < knownNames.length; index++ ) {
	        if ( settings.equalsIgnoreCase(knownNames[index]) ) {
	        	Integer result = new Integer(index);
    			debug.trace(stringTable[41], stringTable[18], stringTable[13], stringTable[40] + result.toString());
	        	
	        	debug.exit(stringTable[41], stringTable[18], stringTable[13]);
	        	return result;
	        }
		}

		// Not found: the returned index equals the number of known names.
		Integer result = new Integer(index);
		debug.trace(stringTable[41], stringTable[18], stringTable[13], stringTable[19] + result.toString());

		debug.exit(stringTable[41], stringTable[18], stringTable[13]);
		return result;
	}


	/**
	 * Returns whether the entry with the given (unsigned) index is allowed by the current policy.
	 */
	public boolean isAllowed( byte cipherData, char[] derivedHeader ) {

		debug.entry(stringTable[41], stringTable[18], stringTable[4]);

		if( activeFlags == fullFlags ) {
			return true;
		}

		debug.trace(stringTable[41], stringTable[18], stringTable[22], stringTable[45] + cipherData);
		
		if ( toUnsigned(cipherData) >= activeFlags.length ) {
    		debug.trace(stringTable[41], stringTable[18], stringTable[22], stringTable[24] + activeFlags.length + stringTable[29] + toUnsigned(cipherData));
    		debug.trace(stringTable[41], stringTable[18], stringTable[22], stringTable[36]);
    		
        	debug.exit(stringTable[41], stringTable[18], stringTable[22]);
			return false;
		}

		if ( activeFlags[toUnsigned(cipherData)] == STATE_SET ) {
			debug.trace(stringTable[41], stringTable[18], stringTable[22], stringTable[30]);

			debug.exit(stringTable[41], stringTable[18], stringTable[22]);
			return true;
		}
		
		debug.trace(stringTable[41], stringTable[18], stringTable[22], stringTable[14]);

		debug.exit(stringTable[41], stringTable[18], stringTable[22]);
		return false;
	}
	
    /**
     * Sets the policy to allow every entry.
     */
    public void useFullFlags() {
    	activeFlags = fullFlags;
    }
    
    /**
     * Sets the policy to allow only the first entry.
     */
    public void useMinimalFlags() {
    	activeFlags = minimalFlags;
    }


	/**
	 * Returns the single instance, creating it on the first call.
	 */
	public static EkmCipherPolicy getInstance(KMSDebug sourceDebug) throws KLMException {

		if( sourceDebug == null ) {
			throw new KLMException(stringTable[17]);
		}
		else if( instance != null ) {
			return instance;
		}

		instance = new EkmCipherPolicy(sourceDebug);
		return instance;
	}


	public static int toUnsigned(byte aByte) {

		return aByte & BYTE_MASK;
	}


	/**
	 * Returns the options from the OEM setting that matched a known name.
	 */
	public Vector getValidItems() {
		return EkmCipherPolicy.validItems;
	}
	
	/**
	 * Returns true if all entries are currently allowed.
	 */
	public boolean isFullAllowed() {

		if(activeFlags == fullFlags)
			return true;
		
		return false;
	}
	
	/**
	 * Returns true if a list of options was parsed from the OEM setting.
	 */
	public boolean wasParsed() {
		
		if (parsed)
			return true;
		
		return false;
	}

	/**
	 * Converts each byte to two characters taken from a 16-character digit table.
	 */
	public static String toHexString(byte[] bytes) {

		if (bytes == null) {
			return null;
		}
		
		String digits = stringTable[43];
		StringBuffer strBuf = new StringBuffer();
		for(int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			char c1 = digits.charAt(v / 16);
			char c2 = digits.charAt(v % 16);
			strBuf.append(c1);
			strBuf.append(c2);
		}
		return strBuf.toString();
	}	
	
	public static String toHex(byte[] bytes) {

		final char[] hex = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		StringBuffer buff = new StringBuffer(bytes.length*2);
		for(int i = 0;i < bytes.length;i++) {
			buff.append(hex[(bytes[i] & 0xf0) >>> 4]);
			buff.append(hex[bytes[i] & 0x0f]);
		}
		return buff.toString();
	}
	


	/**
	 * Parses a string of hexadecimal digits into bytes; a string of odd length
	 * is read as if it had a leading zero.
	 */
	public static byte[] fromHex(String hex) throws NumberFormatException {

		int len = hex.length();
		byte[] buffer = new byte[(len + 1) / 2];
		boolean odd = true;
		int dig = 0;
		byte byt = 0;
		int idx = 0;
	
		if(len % 2 == 1) {
			odd = false;
		}
		
		for (int i = 0; i < len; i++) {
			char ch = hex.charAt(i);
			if (ch >= '0' && ch <= '9') {
				dig = ch - '0';
			}
			else if (ch >= 'A' && ch <= 'F') {
				dig = ch - 'A' + 10;
			}
			else if (ch >= 'a' && ch <= 'f') {
				dig = ch - 'a' + 10;
			}
			else
				throw new NumberFormatException(stringTable[11] + ch + stringTable[37]);
	
			if (odd) {
				byt = (byte) (dig << 4);
			}
			else {
				byt += (byte)dig;
				buffer[idx++] = byt;
			}
	
			odd = !odd;
		}
	
		return buffer;
	}

	private static final String[] stringTable;
	
	static {
		final char[] charTable = {'\u002e','\u006b','\u005a','\u0076','\u0032','\u0035','\u0008'};
		String[] stringArray = new String[46];
		int stringIndex = 0;

		// Two encoded blocks; within a block every piece after the first is preceded by its length.
		String data = "";
		int dataLength = "".length();
		int block = 8;
		int key = 10;
		int startIndex = -1;
		boolean lastBlock = false;
		
		translate: while( true ) {

			startIndex++;
			char[] encbyches = data.substring(startIndex, startIndex + block).toCharArray();

			int i = 0;
			do {
				encbyches[i] = (char)(encbyches[i] ^ (key ^ charTable[i % 7]));
				i++;
			} while( i < encbyches.length );

			stringArray[stringIndex++] = new String(encbyches).intern();

			startIndex += block;
			if ( startIndex < dataLength ) {
				block = data.charAt(startIndex);
				continue translate;
			}
			if ( lastBlock ) {
				break translate;
			}

			data = "";
			dataLength = "".length();
			block = 3;
			key = 47;
			startIndex = -1;
			lastBlock = true;
		}

		stringTable = stringArray;
		
		initCount = 0;
		parsed = false;
		debug = null;

		resources = new PropertyResource(stringTable[35]);
		validItems = new Vector(20,20);

		emptyMarker = new byte[] {};
		emptyTag    = new byte[] {};
		emptyDefault  = new byte[] {};

		knownNames = new String[] {
				stringTable[27], 
				stringTable[20],
				stringTable[2],
				stringTable[44],
				stringTable[32],
				stringTable[31],
				stringTable[5],
				stringTable[23],
				stringTable[6],
				stringTable[0],
				stringTable[34],
				stringTable[33],
				stringTable[39],
				stringTable[7],
				stringTable[16],
				stringTable[3],
				stringTable[38]
			};

		activeFlags = new byte[] {STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET};
		minimalFlags = new byte[] {STATE_SET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET,STATE_UNSET};
		fullFlags = new byte[] {STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET,STATE_SET};
		}
		
}
