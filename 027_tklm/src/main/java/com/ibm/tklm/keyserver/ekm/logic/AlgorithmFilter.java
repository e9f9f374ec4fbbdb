package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;

import java.util.Vector;

/**
 * <p> The <code>AlgorithmFilter</code> class controls which algorithm codes are enabled.&nbsp; The setting is read
 * from the OEM properties when the single instance is first created, and it can be changed later with
 * <code>allowAll()</code> and <code>allowDefaultOnly()</code>. </p>
 */
public class AlgorithmFilter {

	// Table of decoded text literals.
	private static final String[] stringTable = new String[22];
	static {
		stringTable[0] = decodeString(toXorChars(""));
		stringTable[1] = decodeString(toXorChars(""));
		stringTable[2] = decodeString(toXorChars(""));
		stringTable[3] = decodeString(toXorChars(""));
		stringTable[4] = decodeString(toXorChars(""));
		stringTable[5] = decodeString(toXorChars(""));
		stringTable[6] = decodeString(toXorChars(""));
		stringTable[7] = decodeString(toXorChars(""));
		stringTable[8] = decodeString(toXorChars(""));
		stringTable[9] = decodeString(toXorChars(""));
		stringTable[10] = decodeString(toXorChars(""));
		stringTable[11] = decodeString(toXorChars(""));
		stringTable[12] = decodeString(toXorChars(""));
		stringTable[13] = decodeString(toXorChars(""));
		stringTable[14] = decodeString(toXorChars(""));
		stringTable[15] = decodeString(toXorChars(""));
		stringTable[16] = decodeString(toXorChars(""));
		stringTable[17] = decodeString(toXorChars(""));
		stringTable[18] = decodeString(toXorChars(""));
		stringTable[19] = decodeString(toXorChars(""));
		stringTable[20] = decodeString(toXorChars(""));
		stringTable[21] = decodeString(toXorChars(""));
	}

	// Class variables.
	private static int initCount = 0;
	private static boolean customized = false;
	private final String traceClass = stringTable[10];
	private static KMSDebug debug = null;
	private static PropertyResource resource = new PropertyResource(stringTable[21]);
	private static AlgorithmFilter instance = null;
	public static final Vector allowedNames = new Vector(20,20);
	public static final byte[] emptyBytesH = new byte[0];
	public static final byte[] emptyBytesI = new byte[0];
	public static final byte[] emptyBytesJ = new byte[0];

	// Instance variables.
	private String algorithmSetting = null;
	private String unusedText = null;
	private static final String[] algorithmNames = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		stringTable[4],
	};

	// Flag values.
	private static final int FLAG_CLEAR = 0x00;  // Flag bit is cleared.
	private static final int FLAG_SET = 0x01;    // Flag bit is set.
	private static final int FLAG_MIXED = 0x02;  // Mixed flag value.
	private static final int BYTE_MASK = 0xff;  // Mask bits to byte width.

	private static byte[] activeFlags = {
		FLAG_SET,    // Algorithm 00
		FLAG_SET,    // Algorithm 01
		FLAG_SET,    // Algorithm 02
		FLAG_SET,    // Algorithm 03
		FLAG_SET,    // Algorithm 04
		FLAG_SET,    // Algorithm 05
		FLAG_CLEAR,  // Algorithm 06
		FLAG_CLEAR,  // Algorithm 07
		FLAG_CLEAR,  // Algorithm 08
		FLAG_CLEAR,  // Algorithm 09
		FLAG_CLEAR,  // Algorithm 0a
		FLAG_CLEAR,  // Algorithm 0b
		FLAG_CLEAR,  // Algorithm 0c
		FLAG_CLEAR,  // Algorithm 0d
		FLAG_CLEAR,  // Algorithm 0e
	};
	public static final byte[] defaultFlags = {
		FLAG_SET,    // Algorithm 00
		FLAG_CLEAR,  // Algorithm 01
		FLAG_CLEAR,  // Algorithm 02
		FLAG_CLEAR,  // Algorithm 03
		FLAG_CLEAR,  // Algorithm 04
		FLAG_CLEAR,  // Algorithm 05
		FLAG_CLEAR,  // Algorithm 06
		FLAG_CLEAR,  // Algorithm 07
		FLAG_CLEAR,  // Algorithm 08
		FLAG_CLEAR,  // Algorithm 09
		FLAG_CLEAR,  // Algorithm 0a
		FLAG_CLEAR,  // Algorithm 0b
		FLAG_CLEAR,  // Algorithm 0c
		FLAG_CLEAR,  // Algorithm 0d
		FLAG_CLEAR,  // Algorithm 0e
	};
	public static final byte[] allowAllFlags = {
		FLAG_SET,    // Algorithm 00
		FLAG_SET,    // Algorithm 01
		FLAG_SET,    // Algorithm 02
		FLAG_SET,    // Algorithm 03
		FLAG_SET,    // Algorithm 04
		FLAG_SET,    // Algorithm 05
		FLAG_SET,    // Algorithm 06
		FLAG_SET,    // Algorithm 07
		FLAG_SET,    // Algorithm 08
		FLAG_SET,    // Algorithm 09
		FLAG_SET,    // Algorithm 0a
		FLAG_SET,    // Algorithm 0b
		FLAG_SET,    // Algorithm 0c
		FLAG_SET,    // Algorithm 0d
		FLAG_SET,    // Algorithm 0e
	};

	/**
	* Default constructor.
	*/
	private AlgorithmFilter () {
		return;
	}  // End of AlgorithmFilter().


	/**
	* Initializes an instance of <code>AlgorithmFilter</code> with a reference to
	* the <code>KMSDebug</code> object that will be used for trace output.
	* @param debug
	*/
	private AlgorithmFilter ( KMSDebug debug ) {
		this.debug = debug;

		// One-time initialization to read the configuration.
		if ( initCount==0 ) {
			initCount++;

			// Read the algorithm setting from configuration properties.
			algorithmSetting = resource.getOemString(stringTable[8]);
			if ( algorithmSetting.equalsIgnoreCase(stringTable[6]) ) {
				activeFlags = defaultFlags;
			} else if ( algorithmSetting.equalsIgnoreCase(stringTable[4]) ) {
				activeFlags = allowAllFlags;
			} else if ( !algorithmSetting.equalsIgnoreCase(stringTable[6]) ) {
				customized = true;
				// Customized list of algorithms to allow.
				String[] algorithmNames = algorithmSetting.split("");
				for ( int algorithm=0; algorithm < algorithmNames.length; algorithm++ ) {
					algorithmNames[algorithm] = algorithmNames[algorithm].trim().toLowerCase();
					debug.trace(stringTable[9],stringTable[10],stringTable[7],algorithmNames[algorithm]);
					debug.trace(stringTable[9],stringTable[10],stringTable[7],algorithmNames[algorithm]);
					Integer algorithmIndex = indexOfAlgorithm(algorithmNames[algorithm]);
					debug.trace(stringTable[9],stringTable[10],stringTable[5],algorithmIndex.toString());
					if ( algorithmIndex.intValue() < 0x10 ) {
						activeFlags[algorithm] = FLAG_SET;
						allowedNames.add(algorithmNames[algorithm]);
					} else {
						debug.trace(stringTable[9],stringTable[10],stringTable[7],stringTable[3] + algorithmNames[algorithm]);
					}
				}
			}
		}
	}  // End of AlgorithmFilter(KMSDebug).

	/**
	* Retrieves an index for <code>algorithm</code>.
	* The index pertains to the AlgorithmFilter.
	* @param algorithm The name of the algorithm.
	* @return An <code>Integer</code> object that identifies the index of the algorithm,
	* or the number of known names if the name is not known.
	*/
	private Integer indexOfAlgorithm ( String algorithm ) {
		debug.entry(stringTable[9],stringTable[10],stringTable[12]);
		int index = 0;
		for ( ; index < algorithmNames.length; index++ ) {
			if ( algorithm.equalsIgnoreCase(algorithmNames[index]) ) {
				Integer returnInt = new Integer(index);
				debug.trace(stringTable[9],stringTable[10],stringTable[12],stringTable[11] + returnInt.toString());
				debug.exit(stringTable[9],stringTable[10],stringTable[12]);
				return returnInt;
			}
		}
		Integer returnInt = new Integer(index);
		debug.trace(stringTable[9],stringTable[10],stringTable[12],stringTable[11] + returnInt.toString());
		debug.exit(stringTable[9],stringTable[10],stringTable[12]);
		return returnInt;
	}  // End of indexOfAlgorithm.


	/**
	 * <p> The <code>isEnabled()</code> method checks whether the algorithm is enabled in the filter. </p>
	 * <p><span class="heading">Parameters:</span></p> <ul> <li><code>byte algID</code> is the algorithm code.</li>
	 * <li><code>char[] password</code> is not used by the check.</li> </ul>
	*/
	public boolean isEnabled ( byte algID, char[] password ) {
		debug.entry(stringTable[9],stringTable[10],stringTable[18]);
		if ( activeFlags == allowAllFlags ) {
			return true;
		}
		debug.trace(stringTable[9],stringTable[10],stringTable[18],stringTable[16] + algID);
		if ( toUnsigned(algID) >= activeFlags.length ) {
			debug.trace(stringTable[9],stringTable[10],stringTable[18],stringTable[14] + activeFlags.length + stringTable[20] + toUnsigned(algID));
			debug.trace(stringTable[9],stringTable[10],stringTable[18],stringTable[19]);
			debug.exit(stringTable[9],stringTable[10],stringTable[18]);
			return false;
		}
		if ( activeFlags[toUnsigned(algID)]==FLAG_SET ) {
			debug.trace(stringTable[9],stringTable[10],stringTable[18],stringTable[17]);
			debug.exit(stringTable[9],stringTable[10],stringTable[18]);
			return true;
		} else {
			debug.trace(stringTable[9],stringTable[10],stringTable[18],stringTable[15]);
		}
		debug.exit(stringTable[9],stringTable[10],stringTable[18]);
		return false;
	}  // End of isEnabled().


	/**
	 * <p>The <code><strong>allowAll</strong></code> method enables all algorithms in the filter. </p>
	*/
	public void allowAll () {
		activeFlags = allowAllFlags;
		return;
	}

	/**
	 * <p>The <code><strong>allowDefaultOnly</strong></code> method restores the default algorithm filter. </p>
	*/
	public void allowDefaultOnly () {
		activeFlags = defaultFlags;
		return;
	}


	/*****************************************************
	* Methods for class controls.                        *
	*****************************************************/

	/**
	 * <br>Retrieves the instance of the <code>AlgorithmFilter</code> class and controls its configuration as a
	 * singleton.</br><br> </br><p>A reference to <code>debug</code> must be provided first, and then it is kept for
	 * the initialized instance. </p> <p><span class="heading">Parameters:</span></p> <ul> <li><code>KMSDebug
	 * debug</code> is a <code>KMSDebug</code> object that is used for trace output.</li> </ul>
	*/
	public static AlgorithmFilter getInstance ( KMSDebug debug ) throws KLMException {
		if ( debug==null ) {
			throw new KLMException(stringTable[0]);
		}
		if ( instance != null ) {
			return instance;
		}
		instance = new AlgorithmFilter(debug);
		return instance;
	}


	/**
	* Converts an 8-bit byte, which is stored as a signed integer, to an unsigned integer.
	*/
	public static int toUnsigned ( byte b ) {
		return (b & BYTE_MASK);
	}


	/**
	* Retrieves the list of allowed algorithms.
	*
	* @return Vector that contains the list of allowed algorithms.
	*/
	public Vector getAllowedNames() {
		return allowedNames;
	}


	/**
	* Indicates whether all algorithms are currently allowed.
	*/
	public boolean isAllowAll()
	{
		if ( activeFlags == allowAllFlags ) {
			return true;
		}
		return false;
	}


	/**
	* Indicates whether the configuration made a customized
	* setting for the <code>AlgorithmFilter</code>.
	*/
	public boolean isCustomized() {
		if ( customized ) {
			return true;
		}
		return false;
	}


	/**
	 * <p>The <code><strong>toHexString</strong></code> method converts the given byte array to the corresponding
	 * hex string. </p>
	*/
	public static String toHexString ( byte[] array ) {
		if ( array==null ) {
			return null;
		}
		String hexChars = stringTable[13];
		StringBuffer buff = new StringBuffer();
		for ( int c=0; c < array.length; c++ ) {
			int v = array[c] & 0xFF;
			buff.append( hexChars.charAt(v/16) );
			buff.append( hexChars.charAt(v%16) );
		}  // Put the byte as HIGH|low nibbles of hex characters.
		return buff.toString();
	}




	public static String bytesToHex(byte[] data) {
		char [] hexDigit = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		StringBuffer buf = new StringBuffer(data.length*2);
		for (int i = 0; i < data.length; i++) {
			buf.append(hexDigit[(data[i] & 0x00F0) >>> 4]);
			buf.append(hexDigit[data[i] & 0x000F]);
		}
		return buf.toString();
	}

	/**
	 * Converts hexadecimal data into its corresponding byte representation.
	 * @param hexadecimal the hexadecimal data to convert.
	 * @return the bytes stored in the hexadecimal data.
	 * @exception NumberFormatException if the provided data is not hexadecimal.
	 */
	public static byte[] hexToBytes(String hexadecimal) throws NumberFormatException {
		int i, j, nibble, len = hexadecimal.length(), hexDigit;
		byte[] bytes = new byte[(len+1)/2];
		byte currentByte;
		boolean even = true;

		if (len % 2 == 1) even = false;
		j = 0; currentByte = 0;
		for (i = 0; i < len; i++) {
			char c = hexadecimal.charAt(i);
			if (c < '0' || c > '9') {
				if (c < 'A' || c > 'F') {
					if (c < 'a' || c > 'f')
						throw new NumberFormatException(stringTable[2] + c + stringTable[1]);
					else {
						hexDigit = 'a' - 10;
					}
				} else {
					hexDigit = 'A' - 10;
				}
			} else {
				hexDigit = '0';
			}
			nibble = c - hexDigit;
			if (even) {
				currentByte = (byte)(nibble << 4);
			} else {
				currentByte += (byte)nibble;
				bytes[j++] = currentByte;
			}
			even = !even;
		}
		return bytes;
	}  // end of hexToBytes().


	private static char[] toXorChars ( String str ) {
		char[] buffer = str.toCharArray();
		while ( buffer.length<2 ) {
			if ( buffer.length==0 )  break;
			buffer[0] ^= 0x2f;  // Modify short strings by 1 byte.
			break;
		}
		return buffer;
	}

	private static String decodeString ( char[] buffer ) {
		for ( int c=0, cMax=buffer.length; c<cMax; c++ ) {
			// XOR each character with a key chosen by its position.
			int xOR = 0x2f;  // default
			switch ( c%5 ) {
				case 0:  xOR = 0x14;  break;
				case 1:  xOR = 0x7c;  break;
				case 2:  xOR = 0x2e;  break;
				case 3:  xOR = 0x6c;  break;
			}
			buffer[c] ^= xOR;
		}
		// Return the decoded text as an interned string.
		return new String(buffer).intern();
	}

}
