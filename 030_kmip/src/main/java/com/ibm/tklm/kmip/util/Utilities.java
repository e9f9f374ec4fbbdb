package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.DecoderException;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.proxy.KMIPAttributeContainerRequest;
import com.ibm.tklm.kmip.proxy.KMIPProxyException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Class of useful methods
 * 
 * 
 */
public class Utilities {
    // static variables

    /**
     * Logger instance
     */
    private static Logger logger = Logger.getLogger(Utilities.class.getName());
    
    private static boolean initLog = false;
    
    private static final String HEX = "0123456789ABCDEF";
    private static final String LOWERHEX = "0123456789abcdef";
    private static final String INDENT_INCREMENT = "  ";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * parseStep3 turns '+' into '_', so a compressed name never contains this separator, and
     * composite keys split cleanly at it.
     */
    private static final String NAME_SEPARATOR = "+";
    /* configuration files:
     * 
     * Start with a base properties file (V10BASE).
     * Add V11 version specific tags to a file with the V11ADD value, if
     * they are not present in V10BASE.
     * Add V12 version specific tags to a file with the V12ADD value, if
     * they are not present in V10BASE or V11ADD.
     */
	/**
	 * Base properties file name
	 */
    public static final String V10BASE = "tagsenums"; 
    /**
     * properties file type
     */
    public static final String FILETYPE = "properties"; 
    /**
     * V11ADD KMIP specification properties file name
     */
    public static final String V11ADD = V10BASE + "_v11";  
    /**
     * V12ADD KMIP specification properties file name
     */
    public static final String V12ADD = V10BASE + "_v12";  
    /**
     * All supported KMIP specification properties file names
     */
    public static final String[] FILES_SUPPORTED = { V10BASE + "." + FILETYPE,
    												 V11ADD + "." + FILETYPE,
    												 V12ADD + "." + FILETYPE };

    /**
     * Algorithm - DES
     */
    public static final String ALGORITHM_DES = "DES";
    /**
     * Algorithm - DESede
     */
    public static final String ALGORITHM_DESede = "DESede";
    /**
     * Algorithm - 3DES
     */
    public static final String ALGORITHM_3DES = "3DES";
    /**
     * Algorithm - AES
     */
    public static final String ALGORITHM_AES = "AES";
    /**
     * Algorithm - RSA
     */
    public static final String ALGORITHM_RSA = "RSA";
    /**
     * Algorithm - DSA
     */
    public static final String ALGORITHM_DSA = "DSA";
    /**
     * Algorithm - HMACSHA1
     */
    public static final String ALGORITHM_HMACSHA1 = "HMACSHA1";
    /**
     * Algorithm - HMACSHA2
     */
    public static final String ALGORITHM_HMACSHA2 = "HMACSHA2";
    /**
     * Algorithm - HMACSHA224
     */
    public static final String ALGORITHM_HMACSHA224 = "HMACSHA224";
    /**
     * Algorithm - HMACSHA256
     */
    public static final String ALGORITHM_HMACSHA256 = "HMACSHA256";
    /**
     * Algorithm - HMACSHA384
     */
    public static final String ALGORITHM_HMACSHA384 = "HMACSHA384";
    /**
     * Algorithm - HMACSHA5
     */
    public static final String ALGORITHM_HMACSHA5 = "HMACSHA5";
    /**
     * Algorithm - HMACSHA512
     */
    public static final String ALGORITHM_HMACSHA512 = "HMACSHA512";
    /**
     * Algorithm - HMACMD5
     */
    public static final String ALGORITHM_HMACMD5 = "HMACMD5";
    /**
     * Algorithm - DH
     */
    public static final String ALGORITHM_DH = "DH";    
    /**
     * Algorithm - ECDSA
     */
    public static final String ALGORITHM_ECDSA = "ECDSA";
    /**
     * Algorithm - ECDH
     */
    public static final String ALGORITHM_ECDH = "ECDH";
    /**
     * Algorithm - ECMQV
     */
    public static final String ALGORITHM_ECMQV = "ECMQV";    
    /**
     * Key Format - RAW
     */
    public static final String FORMAT_RAW = "RAW";
    /**
     * Key Format
     */
    public static final String FORMAT_PKCS1 = "PKCS1";
    /**
     * Key Format
     */
    public static final String FORMAT_PKCS_1 = "PKCS#1";
    /**
     * Key Format
     */
    public static final String FORMAT_PKCS8 = "PKCS8";
    /**
     * Key Format
     */
    public static final String FORMAT_PKCS_8 = "PKCS#8";
    /**
     * Key Format
     */
    public static final String FORMAT_X509 = "X.509";

    /*
     * POC related items
     */
    private static boolean pocFileError = false;
    
    // static members
    
    // classes or files used to parse the attributes from text or xml
    
    /**
     * Tag and enumeration keys mapped to their names
     */
    protected static Properties tagEnumsMap = null;
    /**
     * Same as tag Enum but stripped of punctuation and spaces,
     * e.g. "Pre-Active" becomes "PreActive".
     */
    protected static Properties compressedTagEnumsMap = null;
    /**
     * Tag name / value
     */
    protected static HashMap<String,Integer> mapTagNameToTag = null;
    /**
     * Bitmask name / value
     */
    protected static HashMap<String,Integer> mapMaskNameToMaskValue = null;
    /**
     * Int value of enumeration names
     */
    protected static HashMap<String,Integer> mapNameToIntValue = null;
    /**
     * Long value of enumeration names
     */
    protected static HashMap<String,Long> mapNameToLongValue = null;
    
    
    public static Utilities getInstance() {
    	return LazyHolder.INSTANCE;
    }
    
    /**
     * The JVM initializes the holder class once, on first use, so the single construction is
     * thread safe without locking. The line below calls getInstance while Utilities itself is
     * loading, so the instance is created as soon as the class loads.
     */
    private static class LazyHolder {
    	private static Utilities INSTANCE = new Utilities();
    }
   
    /**
     * This runs during the class's own static initialization, so every lookup map is built when
     * the class loads. The static fields set to null above must stay declared before this line.
     * Static initializers run in text order, so a "= null" placed after it would wipe the maps the
     * constructor has just filled. The logger must also be set before this line, because the
     * constructor uses it.
     */
    protected static Utilities utilities = Utilities.getInstance();
    
    final static char BLANK_CHAR = ' ';
    final static char UNDERSCORE_CHAR = '_';
    /**
     * This equals the not-found result of String.indexOf and lastIndexOf. parseStep4 also uses it
     * to mean "position not yet seen".
     */
    final static int INVALID_INT = -1;

	/**
	 * Singleton constructor. Loads the tag and enumeration properties and builds the lookup maps.
	 */
	@SuppressWarnings("null")
	private Utilities() {
		
        // Key prefixes whose hex suffix is a mask value
        String suffixesStringArr[] = new String[] {
        		    "CRYPTOGRAPHICUSAGEMASK",
        		    "STORAGESTATUSMASK"
        };

	    try {

	        tagEnumsMap = new Properties ();
	        compressedTagEnumsMap = new Properties ();
	        

	    	// All files go into one Properties object in FILES_SUPPORTED order. When a key appears
	    	// in more than one file, the value from the later file replaces the earlier one.
	    	for (int cnt = 0; cnt < FILES_SUPPORTED.length; cnt++) {
	        
	    		// Resource names are relative, so each file is looked up in this class's package
	    		// on the class path.
	    		InputStream inStream = this.getClass().getResourceAsStream(FILES_SUPPORTED[cnt]); 
	    		tagEnumsMap.load(inStream); 
	    		inStream.close();
	    	}

	    	mapTagNameToTag = new HashMap<String,Integer> ();
	    	mapMaskNameToMaskValue = new HashMap<String,Integer> ();
	    	mapNameToIntValue = new HashMap<String,Integer> ();
	    	mapNameToLongValue = new HashMap<String,Long> ();
	    	
	    	Iterator keyIter = tagEnumsMap.keySet().iterator(); 
	    	
	    	while (keyIter.hasNext()) { 
	                String key = (String) keyIter.next();
	                // Every key is mapped to a compressed form of its value, e.g. "Pre-Active"
	                // becomes "PreActive". getEnumerationAsString reads these entries by key.
	                compressedTagEnumsMap.put(key, parseSteps1Through6(tagEnumsMap.getProperty(key)).toString());

	                // Start, building up a map of the tag name to the tag value
	                
	                // Tag keys contain "TAG" followed by the hex value of the tag.

	                int tagIndex = key.lastIndexOf("TAG");
	                // Any key containing "TAG" is handled only in this branch. The continue below
	                // skips the mask and enumeration branches even when the suffix is not hex. For
	                // "TAG420008" the suffix "420008" gives 0x420008 (4325384), stored under the
	                // compressed name of the key's value.
	                if (tagIndex != INVALID_INT) {
	                	// get the hex string of the value
	                	Integer tagValue = null;
	                	String tagHexStr = key.substring(tagIndex + "TAG".length());
	                	try {
		                	if (tagHexStr.length() > 0) {
		                		// A suffix with non-hex characters, or one above 7FFFFFFF, throws
		                		// here, and the key adds nothing to the map.
		                		tagValue = Integer.valueOf(tagHexStr, 16);
		                	}
	                	} catch (NumberFormatException nfe) {
	                		// This isn't necessarily an error condition (i.e. TAGAUTHENTICATION matches TAGA)
	                		// We don't want to stop plowing through the records looking for a map anomaly.
	                	}
	                	// If we found that the approximate tag value was a number...
	                	// The hex value of the tag gives us the tag as a number 
	                	if (tagValue != null) {
		                	// get the name of the value
		                	String name = tagEnumsMap.getProperty(key);
		                	// Lookups must use the compressed name. When two keys compress to the
		                	// same name the later put wins, and Properties defines no iteration
		                	// order, so which value survives is not fixed.
		                	mapTagNameToTag.put(parseSteps1Through6(name).toString(), tagValue);
	                	}
	                	continue;
	                }	// end if key has the string "TAG"
	                
                    else {
	                	
	                	// Continue building up a map of the mask name to a mask value
        
						boolean found = false;
				    	// The hex value of the mask gives us the mask as a number 
	
						for (int ixx = 0; ixx < suffixesStringArr.length; ixx++) {
				                // The key form is "<suffix word><hex>", so
				                // "CRYPTOGRAPHICUSAGEMASK4" gives mask 4. If the text after the
				                // suffix word is not hex, found stays false and the key falls
				                // through to the enumeration split below.
				                int maskIndex = key.lastIndexOf(suffixesStringArr[ixx]);
				                if (maskIndex != INVALID_INT) {
				                	Integer maskValue = null;
				                	String maskHexStr = key.substring(maskIndex + suffixesStringArr[ixx].length());
				                	try {
					                	if (maskHexStr.length() > 0) {
				                				maskValue = Integer.valueOf(maskHexStr, 16);
					            			}
					            	
				                	} catch (NumberFormatException nfe) {
				                		// Not an error; the suffix may not be a hex value.
			                	}
				                	
			                	if (maskValue != null) {
				                	// get the name of the value
				                	String name = tagEnumsMap.getProperty(key);
				                	mapMaskNameToMaskValue.put(parseSteps1Through6(name).toString(), maskValue);
				                	found = true;
				                }	
				            }
						}
						
						// Only keys that are neither tags nor parsed masks reach this point.
						if (!found) {	

							// Split the key into its leading non-digit part and the hex value that follows
							int size = key.length();
			                // The split point is the first decimal digit: a key such as "ABC1F"
			                // splits into "ABC" and "1F". Keys with no digit at all are skipped.
			                int index = 0;
			                for (; index < size; index++) {
			                	if (Character.isDigit(key.charAt(index))) {
			                		break;
			                	}
			                }
			                if (index >= size) {
			                	continue;
			                }

			                String subName = key.substring(0, index);
			                String rest = key.substring(index);

			                if (rest.length() > 0) {
					                          
			                	Integer vint = null;
			                	Long vlong = null;
			                	try {
			                		// A value that fits a signed int goes to the int map.
			                		// "80000000" is 2147483648, which overflows Integer.valueOf
			                		// and lands in the long map. A value that fits neither, or
			                		// that holds letters beyond F, is only logged.
			                		vint = Integer.valueOf(rest, 16);
			                	} catch (NumberFormatException nfe) {
			                		try {
			                    		vlong = Long.valueOf(rest, 16);
			                    	} catch (NumberFormatException nfe1) {
			                    		logger.debug("could not parse..." + rest + "...as a number", nfe1);
			                    	}
			                	}
		                	
		                		// get the name of the value
		                		String name = tagEnumsMap.getProperty(key);
		                		// The composite key has the form "<compressed value>+<upper-cased
		                		// key prefix>", the same form the getIntValueFromName family
		                		// builds from groupName and enumerationName. Each entry goes into
		                		// only one of the two maps.
		                		key = parseSteps1Through6(name).toString() + NAME_SEPARATOR + subName.toUpperCase();
		                		if (vint != null) {
		                			mapNameToIntValue.put(key, vint);
		                		}
		                		else {
		                			if (vlong != null) {
		                				mapNameToLongValue.put(key, vlong);
		                			}
		                		}
			                }

	                    }	// end if no mask was found
                    }
	            }   // end for each key in the tagEnumsMap 

		    }catch (IOException ioe) {
		
		        // The IOException is rethrown unchecked because it happens inside class
		        // initialization. The first caller then sees ExceptionInInitializerError, and any
		        // later use of the class fails with NoClassDefFoundError.
		        RuntimeException newExc = new RuntimeException(ioe.fillInStackTrace());
		        logger.error("Error initializing Utilities class", ioe);
		        throw newExc;
		    }       
    }

    /**
     * Returns a tag value based on the tag name.
     * 
     * @param tagName Tag name to find value
     * @return tag value
     */
    public Integer getTagValueFromTagName(String tagName) {
    	return mapTagNameToTag.get(tagName);
    }
    
    /**
     * Returns a tag value based on the tag name.
     * 
     * @param tagName Tag name to find value
     * @return tag value
     */
    public static Integer sGetTagValueFromTagName(String tagName) {
    	return Utilities.mapTagNameToTag.get(tagName);
    }

    /**
     * Returns a mask Value based on the mask name.
     * 
     * @param maskName Mask name to find value
     * @return mask value
     */
    public Integer getMaskValueFromMaskName(String maskName) {
    	return mapMaskNameToMaskValue.get(maskName);
    }

    /**
     * Returns a mask value based on the mask name.
     * 
     * @param maskName Mask name to find value
     * @return mask value
     */
    public static Integer sGetMaskValueFromMaskName(String maskName) {
    	return Utilities.mapMaskNameToMaskValue.get(maskName);
    }

    /**
     * Looks up the int value of an enumeration by its group name and enumeration name
     * @param groupName Kind of enumeration mask value
     * @param enumerationName known enumeration value name as it appears in config file
     * @return enumeration intValue value
     */
    public Integer getIntValueFromName(String groupName, String enumerationName) {
        String theName = groupName;
        if (enumerationName != null)
        {
        	// The instance lookups use enumerationName exactly as given, so it must already be
        	// upper case to match a key built in the constructor; the static variants upper-case
        	// it for the caller. A null enumerationName makes groupName the whole key.
        	theName = theName + utilities.NAME_SEPARATOR + enumerationName;
        }
        return mapNameToIntValue.get(theName);
    }

    /**
     * Looks up the long value of an enumeration by its group name and enumeration name
     * @param groupName Kind of enumeration mask value
     * @param enumerationName known enumeration value name as it appears in config file
     * @return enumeration longValue value
     */
    public Long getLongValueFromName(String groupName, String enumerationName) {
        String theName = groupName;
        if (enumerationName != null)
        {
        	theName = theName + utilities.NAME_SEPARATOR + enumerationName;
        }
        return mapNameToLongValue.get(theName);
    }

    /**
     * @param groupName Kind of enumeration mask value
     * @param enumerationName known enumeration value name as it appears in config file
     * @return int value
     */
    public static Integer sGetIntValueFromName(String groupName, String enumerationName) {
        String theName = groupName;
        if (enumerationName != null)
        {
        	// Upper-casing here matches the upper-cased key prefix stored by the constructor.
        	theName = theName + NAME_SEPARATOR + enumerationName.toUpperCase();
        }
        return Utilities.mapNameToIntValue.get(theName);
    }

    /**
     * @param groupName Kind of enumeration mask value
     * @param enumerationName known enumeration value name as it appears in config file
     * @return long value
     */
    public static Long sGetLongValueFromName(String groupName, String enumerationName) {
        String theName = groupName;
        if (enumerationName != null)
        {
        	theName = theName + NAME_SEPARATOR + enumerationName.toUpperCase();
        }
        return Utilities.mapNameToLongValue.get(theName);
    }

    /**
     * Looks the value up in the long map first, then in the int map.
     * @param groupName Kind of enumeration mask value
     * @param enumerationName known enumeration value name as it appears in config file
     * @return int or long value
     */
    public static Number sGetValueFromName(String groupName, String enumerationName) {
        String theName = groupName;
        if (enumerationName != null)
        {
        	theName = theName + NAME_SEPARATOR + enumerationName.toUpperCase();
        }
        // The long map is tried first. Since the constructor puts each entry in only one map, the
        // order matters only when two property keys collapse to the same composite key.
        Number number = Utilities.mapNameToLongValue.get(theName);
        if (number == null) {
        	number = Utilities.mapNameToIntValue.get(theName);
        }
        return number;
    }

    /**
     * Is the string null or ""
     * 
     * @param string Source string maybe containing a value
     * @return true if string is null or "", else false
     */
    public static boolean isEmpty(String string) {
        if(string == null)
            return true ;
        if("".equals(string))
            return true ;
        
        return false;
    }
    
    /**
     * Only the first call configures log4j; later calls and their properties are ignored for the
     * life of the class. The lock stops two concurrent first calls from both configuring.
     */
    public static synchronized void configLogging(Properties props) {
        // Configure logging
    	 if (!initLog) {
    		 PropertyConfigurator.configure(props);
    		 initLog = true;
    	 }
    }

    /**
     * See if a file exists.
     * Try relative to working directory if absolute path can't be found.
     * 
     * @param file Source file name
     * @return True if file exists, else false
     * @throws SecurityException
     */
    public static boolean fileExists(String file) throws SecurityException {
        
        if (file == null) {
            logger.error(Messages.getString("Utilities.473"));
            return false;
        }
        // try absolute path?
        File pathFile = new File(file);
      
        // The path is tried as given first, and a relative one resolves against the working
        // directory. Only when that fails is it retried under user.dir.
        if (pathFile.exists()) {
            return true;
        }
        
        // Try relative to working directory.
        String userDir = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        // Without both system properties there is no fallback path, so the result is false with an
        // error logged.
        if (userDir != null && fileSeparator != null) {
        
            String filePath = userDir + fileSeparator + file;
            logger.debug(MessageFormat.format(Messages.getString("Utilities.476"), filePath));
            File f = new File(filePath);
            return f.exists();
        }
        
        logger.error(Messages.getString("Utilities.477"));
        return false;
    }
    
    /**
     * Compares to objects
     * 
     * @param obj1 First object to compare
     * @param obj2 Second object to compare
     * @return True if the objects are equal, else false 
     */
    public static boolean equals(Object obj1, Object obj2) {
        // if obj1 not null use its equals
        if(obj1 != null) {
            // Null-safe: two nulls are equal, a null against a non-null is unequal, and otherwise
            // obj1's equals decides.
            return (obj1.equals(obj2)) ;
        }
        // reverse order
        else if(obj2 == null) {
            return true ;
        }
        // obj1 is null obj2 not null
        return false ;
        
    }
    
    /**
     * Compares two byte arrays element by element
     * 
     * @param bytes1
     * @param bytes2
     * @return true if both are null or have equal contents
     */
    public static boolean compareByteArray(byte[] bytes1, byte[] bytes2) {
        // Two nulls are equal, but a null and an empty array are not. Arrays of different length
        // are unequal without comparing contents.
        if (bytes1 == null && bytes2 == null) return true;
        if (bytes1 != null && bytes2 != null) {
            if (bytes1.length != bytes2.length) return false;
            for (int i = 0; i < bytes1.length; i++) {
                if (bytes1[i] != bytes2[i]) return false;
            }
            return true;
        }
        return false;
    } 
    
    public static String byteArrayToHexString(byte[] buf) {

        if (buf == null) return null;
        return byteArrayToHexString(buf,0,buf.length);

    }

    public static String byteArrayToHexString(byte[] buf, int offset,
            int length) {
        return byteArrayToHexString(buf, offset, length, false);
    }


    public static String byteArrayToLowerHexString(byte[] buf) {
        // buf must not be null here, because buf.length is read before the null check in the
        // method called.
        return byteArrayToHexString(buf, 0, buf.length, true);
    }

    /**
     * Converts a byte array to a string containing its hex representation.
     * 
     * @param buf
     *            The byte array.
     * @param offset
     *            Where to start with the byte array.
     * @param length
     *            How many bytes to convert.
     * @param lower
     *            Use lowercase hex digits.
     * @return The String of the hex bytes
     */
    public static String byteArrayToHexString(byte[] buf, int offset,
            int length, boolean lower) {

        if (buf == null) return null;

        String hex = HEX;
        if (lower) hex = LOWERHEX;
        StringBuilder bHex = new StringBuilder();

        // A length running past the end of buf is cut to the bytes available, so the output has at
        // most 2 * (buf.length - offset) characters.
        if (length > (buf.length - offset)) length = (buf.length - offset);

        for (int i = offset; i < offset + length; i++) {

            // Masking with 0xff turns a negative byte into 0..255, so the table index is never
            // negative. Byte 0xAB (-85) gives 171, and so the digits 'A' (171 / 16 = 10) and 'B'
            // (171 % 16 = 11).
            int bte = buf[i] & 0xff;

            // use hex table to get char value..
            char hi = hex.charAt(bte / 16);
            char lo = hex.charAt(bte % 16);

            bHex.append(hi);
            bHex.append(lo);

        }
        return bHex.toString();
    }

    /**
     * Converts a String of hex bytes into a byte array.
     * 
     * @param hexString
     *            The String with the hex bytes.
     * @return A byte array with the bytes.
     */

    public static byte[] hexStringToByteArray(String hexString) {
        return hexStringToByteArray(hexString, false);

    }

    /**
     * Null input gives an empty array, not null. With restrictCase only upper-case digits are
     * accepted, so "0a" throws; without it, "0aFF" gives {0x0A, (byte)0xFF}.
     */
    public static byte[] hexStringToByteArray(String hexString, boolean restrictCase) {

        byte hex[] = null;
        if (hexString != null) {// Can't be divided evenly by 2
            // An odd length throws before any byte is converted, so the pair loop never reads past
            // the end.
            if (hexString.length() % 2 != 0) {
                throw new IllegalArgumentException(MessageFormat.format("Length of input is not a multiple of 2: {0}",hexString.length()));
            }

            hex = new byte[hexString.length() / 2];
            int pos = 0;
            int hx = 0;
            // pull chars two at a time and convert to byte
            for (int i = 0; i < hexString.length();) {
                // first char
                hx = HEX.indexOf(hexString.charAt(i));

                if (hx == -1 && !restrictCase) hx = LOWERHEX.indexOf(hexString
                        .charAt(i));

                // second char
                int two = HEX.indexOf(hexString.charAt(i + 1));

                if (two == -1 && !restrictCase) 
                    two = LOWERHEX.indexOf(hexString.charAt(i + 1));
                
                if (hx == -1 || two == -1) {
                    throw new IllegalArgumentException(MessageFormat.format("Non-hex character in input: {0}",hexString));
                }
                // byteValue keeps the low 8 bits, so "FF" (255) is stored as -1.
                hex[pos] = Integer.valueOf((hx << 4) | two).byteValue();
                i = i + 2;
                pos = pos + 1;
            }
        } else
            hex = new byte[0];

        return hex;
    }

    public static String byteToHex(byte bte) {
        return numberToHex(bte,1,true);
    }

    public static String shortToHex(short shrt) {
        return numberToHex(shrt,2,true);
    }

    public static String intToHex(int i) {
        return numberToHex(i,4,true);
    }

    public static String longToHex(long ln) {
        return numberToHex(ln,8,true);
    }

    public static String numberToHex(long num, int size, boolean addPrefix) {
    	return numberToHex(num, size, addPrefix, false);
    }

    public static String byteToLowerHex(byte bte) {
    	return numberToHex(bte,1,true,true);
    }

    public static String shortToLowerHex(short shrt) {
    	return numberToHex(shrt,2,true,true);
    }

    public static String intToLowerHex(int i) {
    	return numberToHex(i,4,true,true);
    }

    public static String longToLowerHex(long ln) {
    	return numberToHex(ln,8,true,true);
    }

    /**
     * Emits the low size bytes, most significant first, and drops higher bytes.
     * numberToHex(0x420008, 3, false) gives "420008", and intToHex(-1) gives "0xFFFFFFFF".
     * byteToHex((byte)-1) gives "0xFF" because only one byte of the sign-extended value is read.
     */
    public static String numberToHex(long num, int size, boolean addPrefix, boolean lowercase) {
        String chars = "";
        String hex = HEX;
        if (lowercase) {
        	hex = LOWERHEX;
        }
        while (size > 0) {
            // The cast and mask pick the current lowest byte; the shift below moves the next byte
            // down.
            int val = (int)num & 0xff; 
            // use hex table to get char value..
            char hi = hex.charAt(val/16);
            char lo = hex.charAt(val%16);
            chars = String.valueOf(hi) + String.valueOf(lo) + chars;
            num = num >> 8;
            size--;
        }

        if (addPrefix) {
            return "0x" + chars;
        }
        else {
            return chars;
        }
    }
    
    /**
     * True when the bits selected by mask equal val. With val 0x80000000 and mask 0xf0000000 the
     * top hex digit must be exactly 8: 0x80000005 passes, while 0x90000000 and 0x00000005 do not.
     */
    public static boolean isExtension(int checkInt,int val,int mask) {
        boolean isExp = true;

        isExp = (checkInt & mask) == val;       

        return isExp;
    } 

    /**
     * Generates a long value of the date and time using KMIP date rules
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @param zoneOffset
     * @return seconds since the epoch
     * @throws Exception 
     */
    public static long getKMIPDateLong(int year, int month, int day, int hour, int minute, int second, String zoneOffset) throws Exception {
        
    	// The pieces are joined as "yyyyMMddHHmmss" followed by zoneOffset, which must be a
    	// numeric offset such as "+0000" or "-0500" so the Z pattern can parse it. For 2000-01-01
    	// 00:00:00 with "+0000" the text is "20000101000000+0000" and the result is 946684800.
    	String result = "";
        String tmp = "" + year;
        // Only the length of the decimal string is checked, so the year must print as four
        // characters.
        if(tmp.length() != 4) {
            throw new Exception(Messages.getString("Utilities.11"));
        }
        result = result + tmp;

        if(month < 1 || month > 12) {
            throw new Exception(Messages.getString("Utilities.12"));
        }
        tmp = "" + month;
        if(month < 10) {
            tmp = "0" + tmp;
        }
        result = result + tmp;

        // Day is range-checked without regard to the month, and the hour check below lets 24
        // through. SimpleDateFormat is lenient by default and rolls such values into the following
        // day or month.
        if(day < 1 || day > 31) {
            throw new Exception(Messages.getString("Utilities.15"));
        }
        tmp = "" + day;
        if(day < 10) {
            tmp = "0" + tmp;
        }
        result = result + tmp;

        if(hour < 0 || hour > 24) {
            throw new Exception(Messages.getString("Utilities.18"));
        }

        tmp = "" + hour;
        if(hour < 10) {
            tmp = "0" + tmp;
        }
        result = result + tmp;

        if(minute < 0 || minute > 59) {
            throw new Exception(Messages.getString("Utilities.21"));
        }
        tmp = "" + minute;
        if(minute < 10) {
            tmp = "0" + tmp;
        }
        result = result + tmp;

        if(second < 0 || second > 59) {
            throw new Exception(Messages.getString("Utilities.24"));
        }
        tmp = "" + second;
        if(second < 10) {
            tmp = "0" + tmp;
        }
        result = result + tmp;

        result = result + zoneOffset;
        // An unparsable zoneOffset raises ParseException, which leaves through the declared throws
        // Exception.
        java.util.Date currentTime = new java.text.SimpleDateFormat("yyyyMMddHHmmssZ").parse(result);
        
        // Milliseconds are cut to whole seconds since the epoch, the unit getKMIPDateAsString
        // takes.
        return currentTime.getTime()/1000;
    }
    
    public static String getKMIPDateAsString(long time) {
        StringBuilder b = new StringBuilder();
        b.append(longToHex(time));
        b.append("(");
        // time is in seconds, so it is scaled back to milliseconds for Date, which prints in the
        // default time zone.
        b.append(new java.util.Date(1000L * time));
        b.append(")");
        return b.toString();
    }

    /**
     * Returns " - name: value"
     * 
     * @param name Name of the variable to print
     * @param value Object value to print
     * @return String containing the name value string
     */
    public static String getVariableValueAsString(String name, KMIPDataTypeObject value) {
        return getVariableValueAsString(name, value, " - ");
    }

    public static String getVariableValueAsString(int tag, KMIPDataTypeObject value) {
        return getVariableValueAsString(tag, value, " - ");
    }
    
    /**
     * Returns "<separator>name: value" using the tag name
     * 
     * @param tag Tag of the variable to print
     * @param value Object value to print
     * @param separator Prefix of the string
     * @return String containing the name value string
     */
    public static String getVariableValueAsString(int tag, KMIPDataTypeObject value, String separator) {
        return getVariableValueAsString(Utilities.getTagAsString(tag),value,separator);
    }
    
    /**
     * Returns "<separator>name: value"
     * 
     * @param name Name of the variable to print
     * @param value Object value to print
     * @param separator Prefix of the string
     * @return String containing the name value string
     */
    public static String getVariableValueAsString(String name, KMIPDataTypeObject value, String separator) {
        StringBuilder buf = new StringBuilder();
        buf.append(separator);
        buf.append(name);
        buf.append(": ");
        if (value == null) {
            buf.append("null");
        } else {
            buf.append(value.toString());
        }
        return buf.toString();
    }
    
    /**
     * Ensure that the object type matches the tag of the managed object
     * 
     * @param objectType Sourced object type
     * @param algorithmType Tag of the managed object
     * @return if objectType and the tag match then true, else false
     */
    public static boolean checkCryptographicObjectType(int objectType, int algorithmType) {
        switch (objectType) {
        case 1:             
            // 4325395 is 0x420013, the tag getObjectTypeFromTag maps to 1. Every case here is the
            // reverse of that switch written in decimal (0x42008F is 4325519 for 2, and so on), so
            // the two must change together.
            if(4325395 != algorithmType) {
                return false;
            }
            break;
        case 2:             
            if(4325519 != algorithmType) {
                return false;
            }
            break;
        case 3:             
            if(4325485 != algorithmType) {
                return false;
            }
            break;
        case 4:             
            if(4325476 != algorithmType) {
                return false;
            }
            break;
        case 5:             
            if(4325513 != algorithmType) {
                return false;
            }
            break;
        case 6:             
            if(4325520 != algorithmType) {
                return false;
            }
            break;
        case 7:             
            if(4325509 != algorithmType) {
                return false;
            }
            break;
        case 8:             
            if(4325467 != algorithmType) {
                return false;
            }
            break;
        default:
            // An object type whose top hex digit is 8 passes with any algorithmType.
            if(isExtension(objectType,0x80000000,0xf0000000)) {
                logger.debug(MessageFormat.format(Messages.getString("Utilities.34"), Utilities.intToHex(objectType) ));
                return true;               
            } else {
            	logger.error(MessageFormat.format(Messages.getString("Utilities.35"), Utilities.intToHex(objectType), Utilities.intToHex(algorithmType) ));
                return false;
            }
        }
        
        return true;
    }

    /**
     * Check each attribute in the list
     * @param batchItemOperation
     * @param isTemplateUsed
     * @param attributes
     * @throws KMIPException
     */
    public static void checkAttributes(int batchItemOperation, boolean isTemplateUsed, ArrayList<KMIPAttribute> attributes) throws KMIPException {
    	
    	if (attributes != null && attributes.size() > 0) {
    		for (int cnt = 0; cnt < attributes.size(); cnt++) {
    			checkAttributes(batchItemOperation, isTemplateUsed, attributes.get(cnt));
    		}
    	}
    }

    /**
     * Check each attribute; an attribute without a value is only allowed for operation 27 with isTemplateUsed set
     * @param batchItemOperation
     * @param isTemplateUsed
     * @param attributes
     * @throws KMIPException
     */
    public static void checkAttributes(int batchItemOperation, boolean isTemplateUsed, KMIPAttribute... attributes) throws KMIPException {

    	if (attributes != null && attributes.length > 0) {
    		for (int cnt = 0; cnt < attributes.length; cnt++) {
    			if (attributes[cnt] != null) {
    				// An attribute that carries a value is checked by the attribute itself. Null
    				// entries in the array are skipped.
    				if (attributes[cnt].getValue() != null) {
    					attributes[cnt].checkParsed();
    				}
    				else {
    					// An attribute without a value is accepted only when a template is used
    					// and the operation is 27. Any other combination raises error 7.
    					if (!isTemplateUsed || 27 != batchItemOperation) {
    						throw new KMIPException(7, Messages.getString("Utilities.537"));
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Return the error reason based on the given value
     * 
     * @param errorReason Code to find error reason
     * @return The error reason as a String
     */
    public static String getErrorReason(int errorReason) {
        switch(errorReason) { 
        case 1:
            return Messages.getString("Utilities.43");
        case 2:
            return Messages.getString("Utilities.48");
        case 3:
            return Messages.getString("Utilities.36");
        case 4:
            return Messages.getString("Utilities.42");
        case 5:
            return Messages.getString("Utilities.46");
        case 6:
            return Messages.getString("Utilities.44");
        case 7:
            return Messages.getString("Utilities.41");
        case 8:
            return Messages.getString("Utilities.38");
        case 9:
            return Messages.getString("Utilities.45");
        case 10:
            return Messages.getString("Utilities.37");
        case 11:
            return Messages.getString("Utilities.40");
        case 12:
            return Messages.getString("Utilities.47");
        case 13:
            return Messages.getString("Utilities.478");
        case 14:
            return Messages.getString("Utilities.479");
        case 256:
            return Messages.getString("Utilities.39");
        default:
            // Unknown reasons still give a message carrying the code in hex.
            return MessageFormat.format(Messages.getString("Utilities.49"), Utilities.intToHex(errorReason));
        }        
    }
    
    /**
     * Depending on KMIPMessage settings, the method throws a KMIPException or logs the
     * unrecognized element with error level.
     *
     * @param value The value in the element
     * @param key The key in the element
     * @throws KMIPException Depends on KMIPMessage.ignoreUnknownObjects
     */
    public static void handleUnrecognized(KMIPDataTypeObject value, String key) throws KMIPException {
        String s = null;
        if (value != null) s = value.toString();
        if (KMIPMessage.isIgnoreUnknownObjects()) {
            logger.error(MessageFormat.format(Messages.getString("Utilities.54"), key, s));
        } else throw new KMIPException(7, MessageFormat.format(Messages.getString("Utilities.53"), key, s));
    }

    /**
     * Used to determine if not null values should be overwritten if the parser is forgiving
     * 
     * @param value Value to replace
     * @param tag Tag of the value to log why it is overwritten
     * @return true to overwrite the old value, otherwise false
     * @throws KMIPException
     */
    public static boolean writeValue(Object value, int tag) throws KMIPException {
        if(value == null) {
            return true;
        }
        return writeValue(value, Utilities.getTagAsString(tag)); 
    }
    
    /**
     * Used to determine if not null values should be overwritten if the parser is forgiving
     * 
     * @param value Value to replace
     * @param name Name of the value to log why it is overwritten
     * @return true to overwrite the old value, otherwise false
     */
    public static boolean writeValue(Object value, String name) throws KMIPException {
        if(value == null) {
            return true;
        }
        
        // Strict parsing rejects any second value for a field with error 7. Forgiving parsing logs
        // and returns the overwrite setting, so the caller either keeps or replaces the old value.
        // A null old value is always replaceable.
        if(!KMIPMessage.isForgivingParse()) {
            throw new KMIPException(7,MessageFormat.format(Messages.getString("Utilities.50"), name));
        }
        
        boolean writeValue = KMIPMessage.isOverwriteOldValue();
        if(writeValue) {
            logger.error(MessageFormat.format(Messages.getString("Utilities.51"), name));
        } else {
            logger.error(MessageFormat.format(Messages.getString("Utilities.52"), name));
        }
        
        return writeValue;
    }
    
    /**
     * Format the KMIPDataTypeObject of Tag (description), Type (description) and value
     * 
     * @param value KMIPDataTypeObject to print
     * @param level Level of indent to use
     * @return formatted string of the KMIPDataTypeObject
     */
    public static String formatKMIPDataTypeObjectOutput(KMIPDataTypeObject value, int level) {
        // Null gives null. Every call starts a new line, so the output begins with a line
        // separator.
        if (value == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        
        String indent = "";
        // Negative levels are treated as 0, and each level adds two spaces of indent.
        if (level < 0) {
            level = 0;
        }
        
        for (int cnt = 0; cnt < level; cnt++) {
            indent += INDENT_INCREMENT;
        }
        buf.append(LINE_SEPARATOR);
        buf.append(indent);

        if (value instanceof KMIPDataStruct) {
            ArrayList<KMIPDataTypeObject> children = ((KMIPDataStruct)value).getValue();
            buf.append(toStringKMIPDataTypeObjectFormat(value.getTag(),value.getType()));
            
            if (children != null && children.size() > 0) {
            	
                // Structures with tag 0x420008 go through the attribute formatter so that
                // enumeration values inside them get names. Other structures recurse one level
                // deeper for each child.
                if (value.getTag() == 0x420008) {
                	buf.append(formatKMIPDataTypeObjectAttributeOutput(children, level));
                }
                else {
	                for (int cnt = 0; cnt < children.size(); cnt++) {
	                    buf.append(formatKMIPDataTypeObjectOutput(children.get(cnt), level + 1));
	                }
	            }
            }
            else {
                // A structure with no children prints "null" after its header.
                buf.append("null");
            }
        } else { // not a structure
        	
            buf.append(value.toString());
        }

        return buf.toString();
    }
    
    /**
     * Formats the children of an attribute structure one level deeper than the structure itself.
     */
    private static String formatKMIPDataTypeObjectAttributeOutput(ArrayList<KMIPDataTypeObject> childValues, int level) {

		StringBuilder buf = new StringBuilder();
		String attributeName = null;
		
        for (int cnt = 0; cnt < childValues.size(); cnt++) {
            KMIPDataTypeObject dataObject = childValues.get(cnt);
            byte type = dataObject.getType();
            int tag = dataObject.getTag();
            
            // A 0x42000A text-string child names the attribute, and the name is kept for all later
            // siblings. A 0x42000B value is decoded only when a name came before it in the list.
            if (tag == 0x42000A && type == 0x07 && dataObject instanceof KMIPDataTextString) {
            	attributeName = ((KMIPDataTextString)dataObject).getValue();
            	buf.append(formatKMIPDataTypeObjectOutput(dataObject, level + 1));
            }
            else if (tag == 0x42000B && attributeName != null) {
            	Integer iValue = null;
            	// Type 5 values are decoded for any attribute name; type 2 integers are decoded
            	// only for "Cryptographic Usage Mask".
            	if (type == 5 && dataObject instanceof KMIPDataEnumeration) {
                	iValue = ((KMIPDataEnumeration)dataObject).getValue();
            	}
            	else if (type == 2 && dataObject instanceof KMIPDataInteger && attributeName.equals("Cryptographic Usage Mask")) {
            		iValue = ((KMIPDataInteger)dataObject).getValue();
            	}
            	
            	if (iValue != null) {
                	buf.append(toStringKMIPDataTypeObjectFormat(0x42000B,type, level + 1));

                	buf.append(Utilities.intToHex(iValue));
                	String attributeAsString = Utilities.getAttributeEnumerationAsString(iValue.intValue(), attributeName);
                	if (attributeAsString != null) {
                		buf.append(" (");
                		buf.append(attributeAsString);
                		buf.append(")");
                	}
            	}
            	else {
                	// Values that cannot be decoded are printed as ordinary children.
                	buf.append(formatKMIPDataTypeObjectOutput(dataObject, level + 1));
            	}
            }
            else {
                buf.append(formatKMIPDataTypeObjectOutput(dataObject, level + 1));
            }
        }

		return buf.toString();
	}

	/**
     * Generates the string of "Tag: <tag> Type: <type> Value: " 
     * 
     * @param tag Tag to print
     * @param type Type to print
     * @return String containing the above format
     */
    public static String toStringKMIPDataTypeObjectFormat(int tag, byte type) {
        StringBuilder buf = new StringBuilder();

        buf.append(Messages.getString("Utilities.60"));
        buf.append(": ");
        buf.append(Utilities.getTagAsStringAndHex(tag));

        buf.append(", ");
        buf.append(Messages.getString("Utilities.63"));        
        buf.append(": ");
        buf.append(Utilities.getTypeAsString(type));
        
        buf.append(", ");
        buf.append(Messages.getString("Utilities.66"));
        buf.append(": ");
        return buf.toString();
    }

    /**
     * Generates that indented (level) string of "Tag: <tag> Type: <type> Value: " 
     * 
     * @param tag Tag to print
     * @param type Type to print
     * @param level Level to indent the string
     * @return String containing the above format
     */
    public static String toStringKMIPDataTypeObjectFormat(int tag, byte type, int level) {
        StringBuilder buf = new StringBuilder();
        buf.append(LINE_SEPARATOR);
        if(level >= 0) {
            for(int cnt = 0; cnt < level; cnt++) {
                 buf.append(INDENT_INCREMENT);
            }
        }
        buf.append(toStringKMIPDataTypeObjectFormat(tag, type));
        return buf.toString();        
    }

    /**
     * Formats the value of the object, adding the enumeration or bitmask names where the tag has them
     * @param dataTypeObject
     * @return the formatted value
     */
    public static String getFormattedValue(KMIPDataTypeObject dataTypeObject)
    {
    	if (dataTypeObject == null) return "";
        StringBuilder value = new StringBuilder();
        int tag = dataTypeObject.getTag();

        boolean isEnum = dataTypeObject instanceof KMIPDataEnumeration;
        // The key uses the tag's low three bytes without a prefix, so tag 0x42002C checks
        // "BITMASK42002C". A bitmask tag whose object is neither Enumeration nor Integer is logged
        // and gives null, while a null object gives "".
        if ( isEnum
           || (utilities.tagEnumsMap.getProperty( MessageFormat.format( "BITMASK{0}", Utilities.numberToHex(tag, 3, false) ) ) != null) ) {
        	int iValue;
        	if (isEnum) {
        		iValue = ((KMIPDataEnumeration)dataTypeObject).getValue();
        	}
        	else {
        		if (dataTypeObject instanceof KMIPDataInteger) {
        			iValue = ((KMIPDataInteger)dataTypeObject).getValue();
        		}
        		else {
        			logger.error(MessageFormat.format("Bitmask value is not of type Enumeration of Integer: {0}",getTypeAsString(dataTypeObject.getType())));
        			return null;
        		}
        	}
            String theEnum = getEnumerationAsString(tag, iValue);
            value.append(Utilities.intToHex(iValue));
            if (theEnum != null){
            	value.append(" (");
            	value.append(theEnum);
            	value.append(")");
            }

        }
        else
        {
        	 value.append(dataTypeObject.getValueAsString());
        }
        
    	return value.toString();
    }
    
    
    /**
     * Uses the Tag and Enumeration value passed to generate
     * a string for the enumeration.
     * 
     * @param tag Tag value to find associated enum
     * @param enumValue Enumeration value
     * @return Enumeration name or null
     */
    public static String getEnumerationAsString(int tag, int enumValue) {
        String enumeration = null;
        String valString = "";

        // Attribute values carry a different enumeration for each attribute name, so they are
        // decoded through getAttributeEnumerationAsString instead.
        if (tag == 0x42000B) { // AttributeValue 
        	
        	// We do not know how to deal with this since it is a complex construct so...
        	return null;
        }
        
        String tagString = numberToHex(tag, 3, false);
        String name = MessageFormat.format("ENUMTAG{0}",tagString);
        
        if (name == null) {
            String output = getTagAsString(tag);
            enumeration = MessageFormat.format("Unknown Enumeration: {0} (0x{1})",output,tagString);
        }
        else {

	        // The ENUMTAG entry's value names a key prefix. The enumeration name is then read from
	        // compressedTagEnumsMap under that prefix followed by eight upper-case hex digits: for
	        // prefix P and value 4 the key is "P00000004".
	        enumeration = tagEnumsMap.getProperty(name);
	        valString = Utilities.numberToHex(enumValue, 4, false);;

	        if (enumeration != null) {
	        	enumeration = compressedTagEnumsMap.getProperty(MessageFormat.format("{0}{1}",enumeration,valString));
	        }
            
	        if (enumeration == null) {
	        	
		        name = MessageFormat.format("BITMASK{0}",tagString);
		        
		        // The bitmask path calls getBitmaskValue, which calls back into this method once
		        // per set bit. A single-bit value without its own entry under the ENUMTAG prefix
		        // is not sent there again, and is reported as unknown below.
		        if (tagEnumsMap.getProperty(name) != null && Integer.bitCount(enumValue) > 1) {
		        	// we are dealing with bitmask.. the key was found
		        	enumeration = getBitmaskValue(tag, enumValue);
		        }

		        if (enumeration == null) {
		            
		            String output = getTagAsString(tag);
		            String extensionStr = "";
		            // Bit 31 set marks a vendor extension value. The text still includes the hex
		            // value.
		            if ((0x80000000 & enumValue) != 0) {
		            	extensionStr = "Vendor Extension ";
		            }
		            
		            enumeration = MessageFormat.format("{0}{1} enumeration value unknown: 0x{2}",extensionStr,output,valString);				            					            		
		        }	// if enumeration is unknown
            }	// if enumeration is still unknown
    	}	// if tag value is known
    	
    	return enumeration;
	}
    
    /**
     * Uses the Enumeration value passed to generate a string for the enumeration.
     * @param enumValue Enumeration
     * @param attrName
     * @return Enumeration name or null
     */
    public static String getAttributeEnumerationAsString(int enumValue, String attrName) {
    	String attrNameKey = null;
    	String enumeration = null;
    	
    	if (attrName == null) {
    		logger.debug("Attribute Name is null");
    		return null;
    	}
    	// "Cryptographic Usage Mask" becomes "CRYPTOGRAPHICUSAGEMASK" and is looked up as
    	// "ATTRIBUTECRYPTOGRAPHICUSAGEMASK". That entry's value must be the tag in hex.
    	attrNameKey = attrName.replace(" ","").toUpperCase();
    	
    	String tagValue = utilities.tagEnumsMap.getProperty(MessageFormat.format("ATTRIBUTE{0}",attrNameKey));
    	if (tagValue == null) {
    		logger.error(MessageFormat.format("Tag unknown for Attribute Name: {0} ({1})",attrName,attrNameKey));
    		return null;
    	}
    	
    	Integer tag = null;

    	try {
			// parseInt with radix 16 rejects a "0x" prefix; such a value is logged and the method
			// returns null.
			tag = Integer.parseInt(tagValue,16);
		} catch (NumberFormatException e) {
    		logger.error(MessageFormat.format("Invalid tag value: {0}",tagValue));
    		return null; 
		}
    	
    	enumeration = utilities.getEnumerationAsString(tag.intValue(), enumValue);
    	
    	return enumeration;
	}

    /**
     * Returns the payload of a response with a single batch item
     * @param message
     * @param expectedOperation
     * @return the response payload
     * @throws KMIPCheckException 
     * @throws KMIPPendingException 
     * @throws KMIPProxyException 
     */
    public static KMIPResponsePayload getSingleBatchItemPayload(KMIPMessage message, int expectedOperation) throws KMIPCheckException, KMIPPendingException, KMIPProxyException {
    	
    	KMIPResponsePayload result = checkSingleBatchItemPayload(message, expectedOperation);
    	// A success with no payload is an error for this caller, while
    	// isStatusOfSingleBatchItemSuccess accepts it.
    	if (result == null) {
    		throw new KMIPProxyException(1, Messages.getString("Utilities.72"), message);
    	}
    	return result;
	}

    /**
     * Used by the proxy class when only the status of the proxy result is important
     * @param expectedOperation
     * @param message
     * @return
     * @throws KMIPProxyException
     * @throws KMIPPendingException
     * @throws KMIPCheckException
     */
    public static boolean isStatusOfSingleBatchItemSuccess(int expectedOperation, KMIPMessage message) throws KMIPProxyException, KMIPPendingException, KMIPCheckException {
    	
        // Every failure surfaces as an exception from the check. Reaching the return means status
        // 0 with a matching or empty payload.
        checkSingleBatchItemPayload(message, expectedOperation);
    	return true;
	}

    /**
     * Tests to see if the message if a properly formatted response for a single batch item.
     * Any layer will stop processing and generate an exception if issues are found.
     * @param message
     * @param operation
     * @return
     * @throws KMIPPendingException 
     * @throws KMIPCheckException 
     * @throws KMIPProxyException 
     */
    private static KMIPResponsePayload checkSingleBatchItemPayload(KMIPMessage message, int operation) throws KMIPPendingException, KMIPCheckException, KMIPProxyException {

    	// Checks run in a fixed order, and the first problem found decides the exception: null
    	// message (1), request instead of response (5), more than one batch item (11), missing
    	// status (5).
    	if (message == null) {
    		throw new KMIPProxyException(1, Messages.getString("Utilities.73"));
    	}
    	
    	try {
			if (message.isRequest()) {
				throw new KMIPProxyException(5, MessageFormat.format(Messages.getString("Utilities.74"), message));
			}
		} catch (KMIPException e) {
			throw new KMIPProxyException(4, e.getMessage(), message, e);
		}
    	ArrayList<KMIPBatchItem> batchItems = message.getBatchItems();
    	if (batchItems != null && batchItems.size() > 0) {
        	if (batchItems.size() > 1) {
        		throw new KMIPProxyException(11, Messages.getString("Utilities.75"),message);
        	}
        	KMIPBatchItem batchItem = batchItems.get(0);

        	Integer status = batchItem.getResultStatus();
        	if (status == null) {
        		throw new KMIPProxyException(5, "Result Status not set");
        	}
        	
        	// Status 0 returns the payload, 2 raises KMIPPendingException, 1 raises a failure, and
        	// any other value raises code 5.
        	switch(status.intValue()) {
            case 0:
                KMIPResponsePayload payload = (KMIPResponsePayload)batchItem.getPayload();
                
                if (payload == null) {
                	return null;
                }
                else if (payload.getOperation() == operation) {
                	return payload;
                }
                else {
                	throw new KMIPProxyException(11, MessageFormat.format(Messages.getString("Utilities.76"), message));
                }
            case 2:
                throw new KMIPPendingException(new KMIPPendingResponse(batchItem));
            case 1:
            	boolean throwException = true;
            	try {
                	// Only operation 9 with a KMIPCheckResponse payload skips the generic failure
                	// below and raises KMIPCheckException with the usage count, mask and lease
                	// time. A KMIPException raised inside this block is wrapped with code 5.
                	if (operation == 9) {
	            		KMIPPayload pl = batchItem.getPayload();
                		if (pl instanceof KMIPCheckResponse) {
	            			throwException = false;
		            		KMIPCheckResponse cr = (KMIPCheckResponse)pl;
		    				throw new KMIPCheckException(cr.getUsageLimitsCurrentCount(), cr.getCryptographicUsageMask(), cr.getLeaseTime(),cr.getResultMessage());
	            		}
                	}
            	}
            	catch (KMIPException kmipE) {
                	throw new KMIPProxyException(5, MessageFormat.format(Messages.getString("Utilities.467"),kmipE.getMessage()), message, kmipE);
            	}
                
            	if (throwException) {
                	// The server's result reason and message are kept in the cause, so callers can
                	// read them from the proxy exception.
                	KMIPException kmipException = new KMIPException(batchItem.getResultReason(), batchItem.getResultMessage());
                	throw new KMIPProxyException(4, MessageFormat.format(Messages.getString("Utilities.468"),batchItem.getResultMessage()), message, kmipException);
            	}
            default:
            	throw new KMIPProxyException(5, Messages.getString("Utilities.77"));
            }
        }	// end result has no batch items
    	// Reached only when the response has no batch items.
    	throw new KMIPProxyException(5, Messages.getString("Utilities.78"), message);
	}
    
    /**
     * This method is used for asynchronous responses. If a batch item has been received with a
     * PENDING status value, it can be checked with a later DISCOVER message to see if the original
     * uniqueMessageIdValue batch item has completed. If so, its status will be either SUCCESS
     * or FAILURE. This method extracts the newly-obtained batch item result from the
     * response messsage if it exists.
     * 
     * @param discoverySuccess  - the response to the DISCOVER message asking for the batch item result
     * @param uniqueMessageIdValue - the unique ID of batch item results that are still pending.
     * 
     * @return KMIPPayload - the result of the batch item - a response payload if the operation
     *        were successful, or an error response otherwise.
     * 
     * @throws KMIPException 
     */
    public static KMIPResponsePayload getResponse(KMIPMessage discoverySuccess, byte[] uniqueMessageIdValue) throws KMIPException{

		// The ID is required. compareByteArray treats two nulls as equal, so a null ID would match
		// items that carry no ID.
		if (uniqueMessageIdValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_MESSAGE_ID"));
		}
		
		if (discoverySuccess.isRequest()) {
			throw new KMIPException(7, Messages.getString("Utilities.456"));
		}
		
		ArrayList<KMIPBatchItem> batchItems = discoverySuccess.getBatchItems();
		
		if (batchItems == null || batchItems.size() <= 0) {
			throw new KMIPException(4, "No batch items in message");
		}
		
        // The first batch item whose ID equals the given one decides the result; null items are
        // skipped.
        for (int cntBatchItems = 0; cntBatchItems < batchItems.size(); cntBatchItems++) {
            KMIPBatchItem line = batchItems.get(cntBatchItems);
            if (line == null) {
                // no information here yet, or we are not interested.
            } else if (compareByteArray(uniqueMessageIdValue,line.getUniqueMessageID())) {

            	int batchItemResultStatus = line.getResultStatus();
            	switch(batchItemResultStatus){
            	case 0:
            		 return (KMIPResponsePayload)line.getPayload();
            	case 1:
            		 // A failure is returned as an error response instead of being thrown, so
            		 // callers must check the payload type.
            		 return new KMIPErrorResponse(line.getOperation(),line.getResultReason(),line.getResultMessage()) ;
            	case 2:
           		 	return new KMIPPendingResponse(line);
            	default:
               		logger.error(MessageFormat.format(Messages.getString("Utilities.457"), Utilities.intToHex(batchItemResultStatus)));
            		throw new KMIPException(line.getResultReason(),line.getResultMessage());
            	}
            }
        }

        // no response we were looking for was found
        logger.error(Messages.getString("Utilities.458"));
        // Null means no batch item carried the ID.
        return null;
    }

    public static boolean loadProperties(Properties properties, String filePath) {
        if(isEmpty(filePath)){
            return false;
        }
        
        if (!fileExists(filePath)) {
            return(false);
        }
        
        FileInputStream propStream = null;
        try {
        
            File file = new File(filePath);
            String canonicalPath = file.getCanonicalPath();
            logger.debug(MessageFormat.format(Messages.getString("Utilities.79"), canonicalPath));
            logger.debug(MessageFormat.format(Messages.getString("Utilities.80"), Boolean.valueOf(file.isAbsolute()) ));

            // if the passed file was not an absolute path
            // make it absolute
            if (!file.isAbsolute()) {
                // A relative path is opened under user.dir, matching the fallback in fileExists;
                // canonicalPath then holds that joined path.
                canonicalPath = System.getProperties().getProperty("user.dir") + File.separator + filePath;
            }
            
            propStream = new FileInputStream(canonicalPath);
            properties.load(propStream);
            
            logger.debug(MessageFormat.format(Messages.getString("Utilities.82"), canonicalPath));
            return true;
            
        } catch (Exception ex) {
            // Any failure is logged and reported as false. The stream is closed in finally either
            // way.
            logger.error(MessageFormat.format(Messages.getString("Utilities.83"), filePath), ex);
            return false;
        } finally {
	    	if (propStream != null) {
		    	try {
		    		propStream.close();
		    	} catch (IOException e) {
		    		logger.error(Messages.getString("Utilities.84"));
		    	}
	    	}
        }
    }
    
    public static int getObjectTypeFromTag(int tag) throws KMIPException {
        // This is the inverse of the decimal cases in checkCryptographicObjectType. A tag not
        // listed raises error 256.
        switch(tag) {
            case 0x420013:
                return 1;
            case 0x42005B:
                return 8;
            case 0x420064:
                return 4;
            case 0x42006D:
                return 3;
            case 0x420085:
                return 7;
            case 0x420089:
                return 5;
            case 0x42008F:
                return 2;
            case 0x420090:
                return 6;
        }
        throw new KMIPException(256,MessageFormat.format(Messages.getString("KMIPManagedObject.2"),Utilities.intToHex(tag)));
    }
    
    /**
     * Translate bitmask value into a list of enumeration name strings that are separated
     * by ", "
     * @param tag
     * @param value
     * @return a comma separated list of enumeration name strings or null
     */
    public static String getBitmaskValue(int tag, int value) {
    	
    	ArrayList<String> enumerations = new ArrayList<String>();
    	int bitmaskAsInt = value;
        int bitmaskEnum = 0x00000001;
        String tagAsString = Utilities.getTagAsString(tag);
        
        // Bits are read from the lowest up, and bitmaskEnum holds the single-bit value for the
        // current position. A value of 5 gives the names for 1 and 4, joined by ", " in that
        // order.
        while (bitmaskAsInt != 0) {
            if ((bitmaskAsInt & 0x00000001) != 0) {
            	
            	String tmpValue = getEnumerationAsString(tag, bitmaskEnum);
            	if (tmpValue == null) {
            		String bitmaskHexStr = Utilities.numberToHex(bitmaskEnum,8,true);
                	tmpValue = MessageFormat.format("Unknown ({0})", bitmaskHexStr);
            		logger.error(MessageFormat.format("{0} value not defined: {1}",tagAsString, bitmaskHexStr));
            	}

            	enumerations.add(tmpValue);
        	}
            bitmaskAsInt = bitmaskAsInt>>>1;
            bitmaskEnum = bitmaskEnum<<1;
        }
    	
        // A value of 0 has no set bits and gives null.
        if (enumerations.size() == 0) {
        	return null;
        }

        StringBuilder theEnumeration = null;
        for (int cnt = 0; cnt < enumerations.size(); cnt++) {
        	
        	if (theEnumeration == null) {
        		theEnumeration = new StringBuilder();
        	}
        	else {
        		theEnumeration.append(", ");
        	}
        	theEnumeration.append(enumerations.get(cnt));
        }
        
        return theEnumeration.toString();
    }
    
    /**
     * Translate bitmask value into an enumeration name string that are
     * separated by ", "
     * 
     * @param cryptographicUsageMask masked value to decode
     * @return A string of enumeration names for bit positions set in the value
     */
    public static String getUsage(int cryptographicUsageMask) {

    	ArrayList<String> cryptographicUsageMaskStr = new ArrayList<String>();

        String str = null;
        int cryptoUsageVal = cryptographicUsageMask;
        int tag = 0x00000001;
        
        while (cryptoUsageVal != 0) {
            if ((cryptoUsageVal & 0x00000001) != 0) {
            	// Each set bit is named through the 0x42002C enumeration, so 0x0C gives the names
            	// of 0x04 and 0x08 in that order.
            	str = getEnumerationAsString(0x42002C, tag);
            	if (str == null) {

            		String hexStr = Utilities.numberToHex(tag,8,true);
                	str = MessageFormat.format("Unknown ({0})", hexStr);
            		logger.error(MessageFormat.format("Cryptographic Usage Mask value not defined: {0}",hexStr));
            	}
            	
            	cryptographicUsageMaskStr.add(str);
            }
            cryptoUsageVal = cryptoUsageVal>>>1;
            tag = tag<<1;
        }

        // Zero gives null, not an empty string.
        if (cryptographicUsageMaskStr.size() == 0) {
        	return null;
        }

        StringBuilder cryptographicUsageMaskStrBldr = null;
        for (int cnt = 0; cnt < cryptographicUsageMaskStr.size(); cnt++) {
        	
        	if (cryptographicUsageMaskStrBldr == null) {
        		cryptographicUsageMaskStrBldr = new StringBuilder();
        	}
        	else {
        		cryptographicUsageMaskStrBldr.append(", ");
        	}
        	cryptographicUsageMaskStrBldr.append(cryptographicUsageMaskStr.get(cnt));
        }
        
        return cryptographicUsageMaskStrBldr.toString();
    }

    /**
     * Translates a combination of storage status values into a string
     * @param status
     * @return
     */
    public static String getStorageStatus(int status) {
        
        ArrayList<String> values = new ArrayList<String>();
        
        // Bits 1 and 2 are named independently, so 3 lists both.
        if ((status & 1) == 1) {
            values.add(Messages.getString("Utilities.96"));
        }
        if ((status & 2) == 2) {
            values.add(Messages.getString("Utilities.97"));
        }
        // With val 0 and mask 0xffff the test passes whenever the low 16 bits are all zero, e.g.
        // 0x00010000.
        if (Utilities.isExtension(status, 0, 0xffff)) {
            values.add(MessageFormat.format(Messages.getString("Utilities.98"), Utilities.intToHex(status)));
        }
        
        // Empty string when no test matched.
        if (values.size() == 0) {
        	return "";
        }

        StringBuilder valueString = null;
        for (int cnt = 0; cnt < values.size(); cnt++) {
        	
        	if (valueString == null) {
        		valueString = new StringBuilder();
        	}
        	else {
        		valueString.append(", ");
        	}
        	valueString.append(values.get(cnt));
        }
        
        return valueString.toString();
    }
    
    /**
     * Return the tag name followed by its hex value
     * @param tag
     * @return
     */
    public static String getTagAsStringAndHex(int tag) {
        // For example, 0x420008 gives "<name> (0x420008)".
        return getTagAsString(tag) + " (" + numberToHex(tag, 3, true) + ")";
    }
    
    /**
     * Format the given tag into a human readable string
     * 
     * @param tag
     * @return
     */
    public static String getTagAsString(int tag) {

        // Only the low three bytes form the key, so 0x01420008 looks up the same "TAG420008" as
        // 0x420008. Unknown tags give "Unknown tag", never null.
        String tagName = MessageFormat.format("TAG{0}",Utilities.numberToHex(tag,3,false));
        String returnTagNameString = tagEnumsMap.getProperty(tagName);
        if (returnTagNameString == null) {
            returnTagNameString = "Unknown tag";
        }
    	return returnTagNameString;
    }
    
    /**
     * Format the given type into a human readable string
     * 
     * @param type
     * @return
     */
    public static String getTypeAsString(byte type) {
        String typeStr = Utilities.byteToHex(type);
        
        switch(type) {
            case 1:
                return MessageFormat.format(Messages.getString("Utilities.1"), typeStr);
            case 2:
                return MessageFormat.format(Messages.getString("Utilities.10"), typeStr);
            case 3:
                return MessageFormat.format(Messages.getString("Utilities.9"), typeStr);
            case 4:
                return MessageFormat.format(Messages.getString("Utilities.8"), typeStr);
            case 5:
                return MessageFormat.format(Messages.getString("Utilities.7"), typeStr);
            case 6:
                return MessageFormat.format(Messages.getString("Utilities.6"), typeStr);
            case 7:
                return MessageFormat.format(Messages.getString("Utilities.5"), typeStr);
            case 8:
                return MessageFormat.format(Messages.getString("Utilities.4"), typeStr);
            case 9:
                return MessageFormat.format(Messages.getString("Utilities.3"), typeStr);
            case 10:
                return MessageFormat.format(Messages.getString("Utilities.2"), typeStr);
            default:
                return MessageFormat.format(Messages.getString("Utilities.0"), typeStr);
        }
    } 
    
    /**
     * Return the string value of the given KMIP cryptographic algorithm
     * 
     * @param algorithm KMIP enumeration value of the algorithm
     * 
     * @return The algorithm name as a String
     */
    /**
     * The JCA message digest name of a KMIP Hashing Algorithm, or null for one the JCA has no
     * name for.
     */
    public static String getHashingAlgorithm(int hashingAlgorithm) {
        switch (hashingAlgorithm) {
            case 1: return "MD2";
            case 3: return "MD5";
            case 4: return "SHA-1";
            case 5: return "SHA-224";
            case 6: return "SHA-256";
            case 7: return "SHA-384";
            case 8: return "SHA-512";
            case 12: return "SHA-512/224";
            case 13: return "SHA-512/256";
            case 14: return "SHA3-224";
            case 15: return "SHA3-256";
            case 16: return "SHA3-384";
            case 17: return "SHA3-512";
            default: return null;
        }
    }

    public static String getCryptoAlgorithm (int algorithm) {
        switch(algorithm) {
            case 1:
                return ALGORITHM_DES;
            case 2:
                return ALGORITHM_3DES;
            case 3:
                return ALGORITHM_AES;
            case 4:
                return ALGORITHM_RSA;
            case 5:
                return ALGORITHM_DSA;
            case 6:
                return ALGORITHM_ECDSA;
            case 7:
                return ALGORITHM_HMACSHA1;
            case 8:
                return ALGORITHM_HMACSHA224;
            case 9:
                return ALGORITHM_HMACSHA256;
            case 10:
                return ALGORITHM_HMACSHA384;
            case 11:
                return ALGORITHM_HMACSHA512;
            case 12:
                return ALGORITHM_HMACMD5;
            case 13:
                return ALGORITHM_DH;
            case 14:
                return ALGORITHM_ECDH;
            case 15:
                return ALGORITHM_ECMQV;
        }

        // An extension value gets a generated name. Unlike the other name lookups here, an unknown
        // value returns null.
        if(isExtension(algorithm,0x80000000,0xf0000000)) {
            logger.debug(MessageFormat.format(Messages.getString("Utilities.282"),Utilities.intToHex(algorithm)));
            return MessageFormat.format(Messages.getString("Utilities.283"),Utilities.intToHex(algorithm));
        }

        logger.error(MessageFormat.format(Messages.getString("Utilities.284"),Utilities.intToHex(algorithm)));
        
        return null;
    }

    public static int getCryptographicAlgorithm (String cypAlgorithmString) throws KMIPException {

    	if(cypAlgorithmString == null){
    		throw new KMIPException(256,Messages.getString("Utilities.480"));
    	}
    	
        // The names ALGORITHM_AES through ALGORITHM_DSA must match case exactly, while the HMAC,
        // DH and ECDH names below are compared ignoring case.
        if (ALGORITHM_AES.equals(cypAlgorithmString)) {		// "AES"
			return 3;
		}
		if (ALGORITHM_RSA.equals(cypAlgorithmString)) {		// "RSA"
			return 4;
		}
		
        if(ALGORITHM_DESede.equals(cypAlgorithmString) || ALGORITHM_3DES.equals(cypAlgorithmString)){
        	// DESede/3DES...
        	return 2;
        }
        if((ALGORITHM_DES.equals(cypAlgorithmString))){
        		return 1;
        }
		if (ALGORITHM_DSA.equals(cypAlgorithmString)) {		// "DSA"
			return 5;
		}
		
		//ECDSA
		if(Messages.getString("Utilities.481").equals(cypAlgorithmString)){
			// ECDSA is matched against a message resource string, not against ALGORITHM_ECDSA.
			return 6;
		}
				
		// HMACSHA1, HMACSHA256, HMACSHA5, HMACMD5
        if (ALGORITHM_HMACSHA1.toLowerCase().equals(cypAlgorithmString.toLowerCase())) {
			return 7;
		}
        // HMACSHA2 is an alias for HMACSHA256 (9), and HMACSHA5 is an alias for HMACSHA512 (11).
        if (ALGORITHM_HMACSHA256.toLowerCase().equals(cypAlgorithmString.toLowerCase()) || 
        		ALGORITHM_HMACSHA2.toLowerCase().equals(cypAlgorithmString.toLowerCase())
        		) {
			return 9;
		}
        if (ALGORITHM_HMACSHA512.toLowerCase().equals(cypAlgorithmString.toLowerCase())
        		||
        	ALGORITHM_HMACSHA5.toLowerCase().equals(cypAlgorithmString.toLowerCase())	
        		) {
			return 11;
		}
        if (ALGORITHM_HMACMD5.toLowerCase().equals(cypAlgorithmString.toLowerCase())) {
			return 12;
		}

		// Key agreement
        if (ALGORITHM_DH.toLowerCase().equals(cypAlgorithmString.toLowerCase())) {
			return 13;
		}
        if (ALGORITHM_ECDH.toLowerCase().equals(cypAlgorithmString.toLowerCase())) {
			return 14;
		}

        // The names getCryptoAlgorithm returns for 8, 10 and 15 are not matched above and end here
        // with error 256.
        logger.error(MessageFormat.format(Messages.getString("Utilities.493"), cypAlgorithmString));
        throw new KMIPException(256,MessageFormat.format(Messages.getString("Utilities.494"), cypAlgorithmString));
    }
    
    public static int getKeyFormatType(String keyFormatTypeString) throws InvalidAlgorithmParameterException {

        // Only RAW is compared ignoring case; the PKCS and X.509 spellings must match exactly.
        // keyFormatTypeString must not be null.
        if (FORMAT_RAW.toLowerCase().equals(keyFormatTypeString.toLowerCase())) {
			return 1;
		}
        if (FORMAT_PKCS8.equals(keyFormatTypeString) ||
        		FORMAT_PKCS_8.equals(keyFormatTypeString)) {
			return 4;
		} else if (FORMAT_PKCS1.equals(keyFormatTypeString) ||
        		FORMAT_PKCS_1.equals(keyFormatTypeString)) {
			return 3;
		} else if (FORMAT_X509.equals(keyFormatTypeString)) {
			return 5;
		}
		throw new InvalidAlgorithmParameterException(MessageFormat.format(Messages.getString("Utilities.485"), keyFormatTypeString));
    }

    /**
     * Return the string value of the builtin block cipher mode
     * 
     * @param mode KMIP BlockCipherMode Value
     * @return The String Value of the mode
     */
    public static String getBlockCipherMode(Integer mode) {

    	if (mode == null) {
    		return null;
    	}
        switch(mode.intValue()) {
            case 1:
                return Messages.getString("Utilities.423");
            case 2:
                return Messages.getString("Utilities.424");
            case 3:
                return Messages.getString("Utilities.425");
            case 4:
                return Messages.getString("Utilities.426");
            case 5:
                return Messages.getString("Utilities.427");
            case 6:
                return Messages.getString("Utilities.428");
            case 7:
                return Messages.getString("Utilities.429");
            case 8:
                return Messages.getString("Utilities.430");
            case 9:
                return Messages.getString("Utilities.431");
            case 10:
                return Messages.getString("Utilities.432");
            // Modes 11 and 12 have no case and go through the extension test below like any
            // unlisted value.
            case 13:
                return Messages.getString("Utilities.433");
            case 14:
                return Messages.getString("Utilities.486");
            case 15:
                return Messages.getString("Utilities.487");
            case 16:
                return Messages.getString("Utilities.488");
            case 17:
                return Messages.getString("Utilities.489");                
            
        }

        // An unknown mode returns "" after logging, while a null mode returns null.
        if((mode & 0xf0000000) == 0x80000000) {
            return Messages.getString("Utilities.434");
        }
        
        logger.error(MessageFormat.format(Messages.getString("Utilities.435"), Utilities.intToHex(mode)));
        
        return "";
    }
    
   /**
     * Return the string value of the given operation
     * @param operation
     * @return
     */
    /**
     * The value of an enumeration entry of the tag tables, e.g. "OPERATION0000001F".
     */
    public static String getOperationvalue(String key) {
        return tagEnumsMap.getProperty(key);
    }

    public static String getOperationAsString(int operation) {
        
        switch(operation) {
            case 1:
                return Messages.getString("Utilities.285");
            case 2:
                return Messages.getString("Utilities.286");
            case 3:
                return Messages.getString("Utilities.287");
            case 4:
                return Messages.getString("Utilities.288");
            case 5:
                return Messages.getString("Utilities.289");
            case 6:
                return Messages.getString("Utilities.290");
            case 7:
                return Messages.getString("Utilities.291");
            case 8:
                return Messages.getString("Utilities.292");
            case 9:
                return Messages.getString("Utilities.293");
            case 10:
                return Messages.getString("Utilities.294");
            case 11:
                return Messages.getString("Utilities.295");
            case 12:
                return Messages.getString("Utilities.296");
            case 13:
                return Messages.getString("Utilities.297");
            case 14:
                return Messages.getString("Utilities.298");
            case 15:
                return Messages.getString("Utilities.299");
            case 16:
            	return Messages.getString("Utilities.300");
            case 17:
            	return Messages.getString("Utilities.301");
            case 18:
            	return Messages.getString("Utilities.302");
            case 19:
            	return Messages.getString("Utilities.303");
            case 20:
                return Messages.getString("Utilities.304");
            case 21:
                return Messages.getString("Utilities.305");
            case 22:
                return Messages.getString("Utilities.306");
            case 23:
                return Messages.getString("Utilities.307");
            case 24:
                return Messages.getString("Utilities.308");
            case 25:
                return Messages.getString("Utilities.309");
            case 26:
                return Messages.getString("Utilities.310");
            case 27:
                return Messages.getString("Utilities.311");
            case 28:
                return Messages.getString("Utilities.312");
        }
        
        // A top hex digit of 8 marks a vendor extension. Any other unlisted value is logged and
        // gives "".
        if((operation & 0xf0000000 ) == 0x80000000) {
            return Messages.getString("Utilities.313");
            
        }
        
        logger.error(MessageFormat.format(Messages.getString("Utilities.314"), Utilities.intToHex(operation)));
        
        return "";
    }

    /**
     * Return the string value of the given object type
     * @param objectType
     * @return
     */
    public static String getObjectTypeAsString(int objectType) {

        switch(objectType) {
            case 1:
                return Messages.getString("Utilities.316");
            case 2:
                return Messages.getString("Utilities.317");
            case 3:
                return Messages.getString("Utilities.318");
            case 4:
                return Messages.getString("Utilities.319");
            case 5:
                return Messages.getString("Utilities.320");
            case 6:
                return Messages.getString("Utilities.321");
            case 7:
                return Messages.getString("Utilities.323");
            case 8:
                return Messages.getString("Utilities.324");
        }
        
        if(isExtension(objectType,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.325");
        }
        
        logger.error(MessageFormat.format(Messages.getString("Utilities.326"), Utilities.intToHex(objectType)));
        
        return "";
    }
    
    /**
     * Return the string value of the padding method
     * 
     * @param method
     * @return
     */
    public static String getPaddingMethodAsString(int method) {
        
        switch(method) {
            case 1:
                return Messages.getString("Utilities.437");
            case 2:
                return Messages.getString("Utilities.438");
            case 3:
                return Messages.getString("Utilities.439");
            case 4:
                return Messages.getString("Utilities.440");
            case 5:
            	return Messages.getString("Utilities.441");
            case 6:
            	return Messages.getString("Utilities.442");
            case 7:
                return Messages.getString("Utilities.443");
            case 8:
                return Messages.getString("Utilities.444");
            case 9:
            	return Messages.getString("Utilities.490");
            case 10:
            	return Messages.getString("Utilities.491");
        }
        
        if(Utilities.isExtension(method,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.445");
        }

        logger.error(MessageFormat.format(Messages.getString("Utilities.446"), Utilities.intToHex(method)));
            
        return "";
    }
    
    /**
     * Return the string value of the wrapping method
     *  
     * @param method
     * @return
     */
    public static String getWrappingMethodAsString(int method) {
        
        switch(method) {
            case 1:
                return Messages.getString("Utilities.448");
            case 2:
                return Messages.getString("Utilities.450");
            case 3:
                return Messages.getString("Utilities.449");
            case 4:
                return Messages.getString("Utilities.451");
            case 5:
                return Messages.getString("Utilities.452");
        }
        
        if(Utilities.isExtension(method,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.454");
        }

        logger.error(MessageFormat.format(Messages.getString("Utilities.455"), Utilities.intToHex(method)));
            
        return "";
    }
    
    /**
     * Return the string value of the given certificate type
     * 
     * @param type
     * @return
     */
    public static String getCertificateTypeAsString(int type) {

        switch(type) {
            case 1:
                return Messages.getString("Utilities.328");
            case 2:
                return Messages.getString("Utilities.329");
        }
        
        if(isExtension(type,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.330");
        }
        
        logger.error(MessageFormat.format(Messages.getString("Utilities.331"), Utilities.intToHex(type)));
        
        return "";
    }

    
    /**
     * Return the string for the given format type
     * @param format
     */
    public static String getKeyFormatTypeAsString(int format) {
        
        switch(format) {
            case 1:
                return Messages.getString("Utilities.338");
            case 2:
                return Messages.getString("Utilities.339");
            case 3:
                return Messages.getString("Utilities.340");
            case 4:
                return Messages.getString("Utilities.341");
            case 5:
            	return Messages.getString("Utilities.492");
            case 7:
                return Messages.getString("Utilities.342");
            case 8:
                return Messages.getString("Utilities.343");
            case 9:
                return Messages.getString("Utilities.344");
            case 10:
                return Messages.getString("Utilities.345");
            case 11:
                return Messages.getString("Utilities.346");
            case 12:
                return Messages.getString("Utilities.347");
            case 13:
                return Messages.getString("Utilities.348");
            case 14:
                return Messages.getString("Utilities.349");                
            case 15:
                return Messages.getString("Utilities.350");
            case 16:
                return Messages.getString("Utilities.351");
            case 17:
                return Messages.getString("Utilities.352");
        }
        
        if(Utilities.isExtension(format,0x80000000,0xf0000000)) {
            return MessageFormat.format(Messages.getString("Utilities.353"), Utilities.intToHex(format));
        }
        
        // Unknown formats still get a text holding the hex value rather than "".
        logger.error(MessageFormat.format(Messages.getString("Utilities.354"), Utilities.intToHex(format)));
        return MessageFormat.format(Messages.getString("Utilities.355"), Utilities.intToHex(format));
        
    }
    
    /**
     * Return the string for the given KMIP Cancellation Result
     * 
     * @param result 
     * @return String representation of the Cancellation Result
     */
    public static String getCancellationResultAsString(int result) {

        switch(result) {
            case 1:
                return Messages.getString("Utilities.378");
            case 2:
                return Messages.getString("Utilities.379");
            case 3:
                return Messages.getString("Utilities.380");
            case 4:
                return Messages.getString("Utilities.381");
            case 5:
                return Messages.getString("Utilities.382");
        }
        
        if(Utilities.isExtension(result,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.383");
        }
        
        logger.error(MessageFormat.format(Messages.getString("Utilities.384"), Utilities.intToHex(result)));
        
        return "";
    }
    
    /**
     * Return the string for the given Revocation Reason
     * 
     * @param reason
     * @return
     */
    public static String getRevocationReasonAsString(int reason) {
        
        switch(reason) {
            case 1:
                return Messages.getString("Utilities.495");
            case 2:
                return Messages.getString("Utilities.386");
            case 3:
                return Messages.getString("Utilities.387");
            case 4:
                return Messages.getString("Utilities.388");
            case 5:
                return Messages.getString("Utilities.389");
            case 6:
                return Messages.getString("Utilities.390");
            case 7:
                return Messages.getString("Utilities.392");
        }

        if(isExtension(reason,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.395");
        }
            
        logger.error(MessageFormat.format(Messages.getString("Utilities.396"),Utilities.intToHex(reason)));
        
        return "";
    }
    
    /**
     * Return the string for the given state
     * @param state
     * @return
     */
    public static String getStateAsString(int state) {
        switch(state) {
            case 1:
                return Messages.getString("Utilities.398");               
            case 2:
                return Messages.getString("Utilities.399");
            case 3:
                return Messages.getString("Utilities.400");
            case 4:
                return Messages.getString("Utilities.401");
            case 5:
                return Messages.getString("Utilities.402");
            case 6:
                return Messages.getString("Utilities.403");
        }
        
        // There is no extension check here: every unlisted state is logged and gives "".
        logger.error(MessageFormat.format(Messages.getString("Utilities.404"),Utilities.intToHex(state)));
        
        return "";
    }

    /**
     * Return the string for the given link type
     * @param link
     * @return
     */
    public static String getLinkTypeAsString(int link) {
        
        switch(link) {
            // Link types start at 257 (0x101).
            case 257:
                return Messages.getString("Utilities.406");
            case 258:
                return Messages.getString("Utilities.407");
            case 259:
                return Messages.getString("Utilities.408");
            case 260:
                return Messages.getString("Utilities.409");
            case 261:
                return Messages.getString("Utilities.410");
            case 262:
                return Messages.getString("Utilities.411");
            case 263:
                return Messages.getString("Utilities.412");
        }
            
        if(Utilities.isExtension(link,0x80000000,0xf0000000)) {
            return Messages.getString("Utilities.413");
        }
            
        logger.error(MessageFormat.format(Messages.getString("Utilities.414"),Utilities.intToHex(link)));
        
        return "";
    }
    
    public static int[] toIntArray(String[] stringArray) throws Exception {

        if (stringArray == null) {
        	return null;
        }
        
        if (stringArray.length == 0) {
        	return new int[0];
        }
    	int[] array = new int[stringArray.length];
        
        for(int cnt = 0; cnt < stringArray.length; cnt++) {
            // Each entry is parsed as decimal. A bad entry throws NumberFormatException, and no
            // array is returned.
            array[cnt] = Integer.parseInt(stringArray[cnt]);
        }
        
        return array;
    }
    
    public static void debugCertificates(Certificate[] certArray) {
        if(certArray != null) {
            logger.debug(MessageFormat.format(Messages.getString("Utilities.416"),Integer.valueOf(certArray.length)));
            for(int cnt = 0; cnt < certArray.length; cnt++) {
                if(certArray[cnt] != null) {
                    logger.debug(MessageFormat.format(Messages.getString("Utilities.417"), Integer.valueOf(cnt) ));
                    if(certArray[cnt] instanceof X509Certificate) {
                        logger.debug(MessageFormat.format(Messages.getString("Utilities.418"),
                                         ((X509Certificate)certArray[cnt]).getSubjectX500Principal().getName() ));
                        logger.debug(MessageFormat.format(Messages.getString("Utilities.419"),
                                        ((X509Certificate)certArray[cnt]).getIssuerX500Principal().getName() ));
                        logger.debug(MessageFormat.format(Messages.getString("Utilities.420"),
                                         ((X509Certificate)certArray[cnt]).getSerialNumber().toString() ));
                    } else {
                        logger.debug(MessageFormat.format(Messages.getString("Utilities.421"),
                                          Integer.valueOf(cnt) ));
                        logger.debug(certArray[cnt].toString());
                    }
                }
            }
        } else {
            logger.debug(Messages.getString("Utilities.422"));
        }
    }
    
    public static KMIPAttribute[] getAttributes(Integer objectType, Integer length, Integer algorithm, String[] names,
    		int[] indexes, final String[] groups, final String[] appIds, final String[] appsData, final String[] subFormat,
    		final String[] subFormatType, Date activationDate, Date processStartDate, Date protectStopDate, Date deactivationDate, Integer usageMask, final String contactInformation) throws Exception {

    	KMIPAttributeContainerRequest attributeRequest = new KMIPAttributeContainerRequest();
    	
    	attributeRequest.addObjectType(objectType);
    	attributeRequest.addLength(length);
    	attributeRequest.addAlgorithm(algorithm);
    	
    	if (names != null) {
    		for (int cnt = 0; cnt < names.length; cnt++) {
    			String name = names[cnt];
    			Integer index = null;
                // Names and indexes pair by position. Names beyond the end of indexes are added
                // without an index.
                if (indexes != null && indexes.length > cnt) {
                	index = indexes[cnt];
                }
    			if (index != null) {
    				attributeRequest.addName(name, index);
    			}
    			else {
    				attributeRequest.addName(name);
    			}
    		}
    	}

    	if (groups != null) {
    		for (int cnt = 0; cnt < groups.length; cnt++) {
    			attributeRequest.addGroup(groups[cnt]);
    		}
    	}
    	
    	if (appIds != null) {
    		for (int cnt = 0; cnt < appIds.length; cnt++) {
    			String appId = appIds[cnt];
    			String appData = null;
                 // Application IDs pair with appsData by position, and a pair is added only when
                 // both sides are non-null.
                 if (appsData != null && appsData.length > cnt) {
                 	appData = appsData[cnt];
                 }
    			if (appId != null && appData != null) {
    				attributeRequest.addApplicationSpecificID(appId,appData);
    			}
    		}
    	}

    	attributeRequest.addUsageMask(usageMask);
    	attributeRequest.addContactInformation(contactInformation);
    	
    	if (activationDate != null) {
    		// Dates are passed as milliseconds since the epoch, from Date.getTime.
    		attributeRequest.addActivationDate(activationDate.getTime());
    	}
    	if (processStartDate != null) {
    		attributeRequest.addProcessStartDate(processStartDate.getTime());
    	}
    	if (protectStopDate != null) {
    		attributeRequest.addProtectStopDate(protectStopDate.getTime());
    	}
    	if (deactivationDate != null) {
    		attributeRequest.addDeactivationDate(deactivationDate.getTime());
    	}
    	
    	return attributeRequest.getAttributes();
    }
    
    public static String getHTMLBody(String htmlWithBodyTags) {
    	return null;
    }

    
    public static String removeHTMLTags(String html) {

        StringBuilder desc = new StringBuilder();

        boolean isTag = false;

        // Everything from '<' through the next '>' is dropped: "a<b>c" gives "ac", and an unclosed
        // '<' drops the rest of the text.
        for (int cnt = 0; cnt < html.length(); cnt++) {

            if (isTag) {
                // keep going and skip this character until '>'
                if (html.charAt(cnt) == '>') {
                    isTag = false;
                }
            }
            else {
            	// If this just became a tag...
                if (html.charAt(cnt) == '<') {
                	isTag = true;
                	continue;
                }
            	desc.append(html.charAt(cnt));
            }
        }

        return desc.toString();
    }

    public static byte[] getUnsignedBytes(BigInteger bigInt) {

    	if (bigInt == null) {
    		logger.error("BigInteger value is null");
    		return null;
    	}
    	
        // toByteArray gives the minimal two's-complement form, so 255 comes back as {0x00,
        // (byte)0xFF}, and negative values keep their sign bits.
        return bigInt.toByteArray();
    }
      
    public static int compareVersion(int me_ver_major, int me_ver_minor,
                                              int other_ver_major, int other_ver_minor) {

        int result = 0;

        // The major version decides first, then the minor: (1,2) against (1,1) gives 1, and (1,9)
        // against (2,0) gives -1.
        if(me_ver_major == other_ver_major && me_ver_minor == other_ver_minor) {
            return result;
        }
            
        if(me_ver_major > other_ver_major) {
            return 1;
        } 
        
        if(me_ver_major < other_ver_major) {
            return -1;
        }
        
        if(me_ver_minor > other_ver_minor) {
            return 1;
        }
            
        return -1;
    }
    
    /**
     * Breaks a string into lines of at most 78 bytes.
     * @param stringValue
     * @return lines delimited by the line separator, or the original string
     *         if it is null, short enough, or cannot be converted.
     */
    public static String to80CharLines(String stringValue) {

    	// The short-string test counts chars, but the chunks count UTF-8 bytes. 200 ASCII
    	// characters give lines of 78, 78 and 44.
    	int breakAtXChars = 78;
        try {
            // If the line is less than breakAtXChars... or null..don't break it.
            if (stringValue == null || stringValue.length() <= breakAtXChars)
            {
                return stringValue;
            }
            
            // Convert the string into bytes for counting etc.
	        ByteArrayInputStream bais = new ByteArrayInputStream(stringValue.getBytes("UTF-8"));
	        DataInputStream dis = new DataInputStream(bais);
	
	        StringBuilder buf = null;
	        while (bais.available() > 0) {
	            if (buf == null) {
	                buf = new StringBuilder();
	            }
	            else {
	                buf.append(LINE_SEPARATOR);
	            }
	            
	            int bytesLeft = bais.available();
	            if (bytesLeft > breakAtXChars) {
	            	bytesLeft = breakAtXChars;
	            }

	            byte[] bytes = new byte[bytesLeft];
	            readBytes(bytes, bytesLeft, dis);
	            buf.append(new String(bytes, "UTF-8"));
	        }
	
	        return buf.toString();
        }
        catch (Exception e) {
        	// Any failure returns the input unchanged.
        	logger.error(MessageFormat.format("Error converting string to {1} char lines, returning original string ({0})",e.getMessage(),breakAtXChars), e);
        	return stringValue;
        }
    }

    static private void readBytes(byte buf[], int numBytes, DataInputStream dis)
    		throws IOException, DecoderException {
        int bytesRead = 0;
        int bytesLeft = numBytes;
        try {
	        while (true) {
	            // read may return fewer bytes than asked, so the loop keeps filling buf from
	            // bytesRead until numBytes have arrived. End of stream throws EOFException. A
	            // request for 0 bytes returns at once.
	            int tmp = dis.read(buf, bytesRead, bytesLeft); 
	            if(tmp == -1) {
	                throw new EOFException("EOF: No more bytes to read");
	            }
	            if(bytesLeft == tmp) {
	                return;
	            }
	            bytesRead += tmp;
	            bytesLeft -= tmp;
	            if (tmp == -1) {
	                break;
	            }
	        }
	        throw new DecoderException(MessageFormat.format("Error reading bytes (length: {0})",Integer.valueOf(bytesLeft)));
        } catch (IndexOutOfBoundsException e) {
            logger.error(MessageFormat.format("Internal error reading bytes! (buffer size: {0}, offset: {1}, length: {2}", 
            		Integer.valueOf(buf.length),
            		Integer.valueOf(bytesRead), 
            		Integer.valueOf(bytesLeft)), e);
            throw e;
        }
    }
    
    public static void leastSignificantBytes(byte[] source, byte[] destination
    		, int numBytes) {
    	if (source == null) {
    		throw new IllegalArgumentException("Source is null");
    	}
    	if (destination == null || destination.length < numBytes) {
    		throw new IllegalArgumentException(MessageFormat.format("Destination is smaller than count (destination.length == {0}, count == {1})"
    				,Integer.valueOf(destination.length), Integer.valueOf(numBytes)));
    	}
    	
    	for (int cnt = 0; cnt < numBytes; cnt++) {
    		// Right-aligned copy: the last numBytes of source go to the last numBytes of
    		// destination. Positions before the start of source are skipped and leave destination
    		// unchanged, so source {1,2,3} into a 4-byte destination with numBytes 4 gives
    		// {d0,1,2,3}.
    		int sourcePos = source.length - numBytes + cnt;
    		int destPos = destination.length - numBytes + cnt;
    		if (sourcePos < 0 || destPos < 0) {
    			continue;
    		}
    		destination[destPos] = source[sourcePos];
    	}
    }

    public static byte[] mostSignificantBytes(byte[] source, byte[] destination
    		, int numBytes) {
    	if (source == null) {
    		throw new IllegalArgumentException("Source is null");
    	}
    	// Left-aligned copy of the first numBytes. A null or short destination is replaced by a
    	// new array, so callers must use the returned array. A short source leaves the remaining
    	// bytes as they were.
    	if (destination == null) {
    		destination = new byte[numBytes];
    	}
    	else if (destination.length < numBytes) {
			logger.error("Destination is smaller than count, creating new destination array");
    		destination = new byte[numBytes];
    	}

    	for (int cnt = 0; cnt < numBytes; cnt++) {
    		if (cnt < source.length && cnt < destination.length) {
    			destination[cnt] = source[cnt];
    		}
    	}
    	
    	return destination;
    }

    public static byte[] longToByteArray(long longValue) {
    	byte[] value = null;
    	
    	value = new byte[Long.BYTES];
    	long mask = 0xff;
    	for (int cnt = 0; cnt < Long.BYTES; cnt++) {
    		// Big-endian order: 0x0102 gives {0,0,0,0,0,0,1,2}.
    		value[cnt] = (byte)((longValue >> (((Long.BYTES - 1) - cnt)*8)) & mask);
    	}

    	return value;
    }

    /**
     * Returns a new byte array holding left followed by right.
     * @param left
     * @param right
     * @return the concatenated bytes, or null if both are null
     */
    public static byte[] concatBytes(byte[] left, byte[] right) {
    	// The result is always a new array, except null when both inputs are null. When one side
    	// is null, the result is a copy of the other.
    	if (left == null && right == null) {
            return null;
    	}
    	else if (right == null) {
    		return copyOfByteArray(left,null);
    	}
    	else if (left == null) {
    		return copyOfByteArray(right,null);
    	}
    	
    	byte[] result = new byte[left.length + right.length];
		// copyOfByteArray fills the first left.length bytes, and the loop appends right after
		// them.
		result = copyOfByteArray(left,result);
		
    	for (int cnt = left.length; cnt < result.length; cnt++) {
    		result[cnt] = right[cnt - left.length];
    	}

    	return result;
    }
    
    public static byte[] copyOfByteArray(byte[] source, byte[] destination) {
    	// We do not have a source and cannot copy into any destination
    	if (source == null) {
    		return null;
    	}
    	
    	// Source exists, destination doesn't. Create the destination exactly the size of source.
    	if (destination == null) {
    		// When destination is larger than source, bytes past source.length are left as they
    		// were. The returned array may be a new one.
    		destination = new byte[source.length];
    	}
    	else if (destination.length < source.length) {
			logger.debug("Supplied destination is smaller than source, creating new destination array");
			// We will create a new destination array to be the same size of source so we can copy source in.
    		destination = new byte[source.length];
    	}

    	for (int cnt = 0; cnt < source.length; cnt++) {
			destination[cnt] = source[cnt];
    	}
    	
    	return destination;
    }
    
    public static void writeLog(String Filename,String Msg){
		
		
		try {
			
			

			File file = new File(Filename);
			// Appends to the file, encoding Msg in the platform default charset. Only the first
			// failure is reported on stderr for the life of the class.
			FileOutputStream fs1=new FileOutputStream(file, true);
			BufferedOutputStream b=new BufferedOutputStream(fs1);
			b.write(Msg.getBytes());
			b.flush();
			fs1.close();
			
		} catch (Exception ex) {
			if (pocFileError == false) {
				pocFileError = true;
				System.err.println(MessageFormat.format("Error writing to file {0}", Filename));
			}
		}
        
	}

    /**
     * Replace parentheses with blanks.
     */
	public static CharSequence parseStep1(CharSequence in) {
	    final CharSequence out;
	    if (null != in) {
	        boolean change = false;
	        // A StringBuilder argument is modified in place and its text returned as a String.
	        // Other inputs are copied, and when nothing changed the input itself comes back. The
	        // same holds for parseStep2 and parseStep3.
	        StringBuilder work =  (in instanceof StringBuilder) ? (StringBuilder) in : new StringBuilder(in);
			final int length = in.length();
			for (int i = 0; i < length; i++) {
				if (work.charAt(i) == '(') {
					// Parentheses become blanks so that parseStep3 keeps them as word breaks
					// instead of underscores: "Foo (Bar)" ends up as "FooBar".
					work.setCharAt(i, BLANK_CHAR);
					change = true;
				} else if (work.charAt(i) == ')') {
					work.setCharAt(i, BLANK_CHAR);
					change = true;
				}
			}
			out = (change) ? work.toString() : in;
		}else{
			out = in;
		}
		return out;
	}

	/**
	 * Step 2. Replace a non-word character with a blank when it is followed by a letter
	 * and then a lowercase letter, e.g. "Pre-Active" becomes "Pre Active".
	 * 
	 * @param in
	 * @return
	 */
	public static CharSequence parseStep2(CharSequence in) {
	    final CharSequence out;
		if (null != in) {
	        boolean change = false;
	        StringBuilder work =  (in instanceof StringBuilder) ? (StringBuilder) in : new StringBuilder(in);
	        final int length = work.length();

			for (int i = 0; i < length; i++) {
	            char charAt = work.charAt(i);
	            // This needs two characters after i. "Pre-Active" becomes "Pre Active", but
	            // "RSA-PSS" keeps its hyphen here because 'S' is not lower case, and parseStep3
	            // then makes it "RSA_PSS".
	            if (!('_' == charAt || Character.isLetterOrDigit(charAt))
	                  && i < length -2
	               ) {
                    if (   Character.isLetter(work.charAt(i + 1))
                        && Character.isLowerCase(work.charAt(i + 2))
                       ) {
                            work.setCharAt(i, BLANK_CHAR);
                            change = true;
                        }
	            }
	        }
			
			out = (change) ? work.toString() : in;
		}else {
			out = in;
		}
		
    	return out;
	}

    
    /**
     * Replace characters that are neither whitespace, letters, digits nor underscores with underscores.
     */
    public static CharSequence parseStep3(CharSequence in)
    {
        final CharSequence out;
        if (null != in) {
            boolean change = false;
            StringBuilder work =  (in instanceof StringBuilder) ? (StringBuilder) in : new StringBuilder(in);
            int length = work.length();
            for (int i = 0; i < length; i++) {
            	char c = work.charAt(i);
                // Whitespace is kept because capitalizeFirstLettersAndCompress splits on it after
                // parseStep4.
                if (false == (Character.isWhitespace(c) || Character.isLetterOrDigit(c) || '_' == c)) {
                    work.setCharAt(i, UNDERSCORE_CHAR);
                    change = true;
                }
            }
            out = (change) ? work.toString() : in;
        }else {
            out = in;
        }
        return out;
        
    }

    /**
     * If the text begins with a number directly followed by a word, swap the number and the word.
     * Otherwise the text is returned as is.
     * @param in
     * @return
     */
    public static CharSequence parseStep4(CharSequence in) {
    	
    	final CharSequence out;
        if (null != in) {
            StringBuilder work =  (in instanceof StringBuilder) ? (StringBuilder) in : new StringBuilder(in);
            
    		final int length = work.length();

            int nStartNumber = INVALID_INT;
            int myStartWord = INVALID_INT;
            int myEndNumber = INVALID_INT;
            
            // The word ends at the end of the text unless whitespace follows it.
            int myEndWord = length;

	        // Only the first token is examined. A leading letter stops the scan at once, digits
	        // followed directly by letters form the number and the word, and whitespace ends the
	        // word. Leading whitespace is skipped. "3 DES" has whitespace before any letter and is
	        // left unchanged.
	        for (int i = 0; i < length; i++) {
	            int cp = work.codePointAt(i);
	            if (Character.isWhitespace(cp)) {
	                if (INVALID_INT != nStartNumber || INVALID_INT != myStartWord) {
	                    if (INVALID_INT != nStartNumber && INVALID_INT != myStartWord) {
	                        myEndWord = i;
	                    	break;
	                    } else {
	                    	nStartNumber = INVALID_INT;
	                    	myStartWord = INVALID_INT;
	                    	break;
	                    }
	                }

	            } else if (Character.isLetter(cp)) {
	                
	                if (INVALID_INT != nStartNumber) {
	                    if (INVALID_INT == myEndNumber) {myEndNumber = i;}
	                    if (INVALID_INT == myStartWord) {myStartWord = i;}
	                } else {break;}
	               }
	             else if (Character.isDigit(cp)) {
	                if (INVALID_INT == myStartWord && INVALID_INT == nStartNumber) {nStartNumber = i;}
	            }
	        }	// end for each character

	        // "3DES" becomes "DES3", and "3DES Key" becomes "DES3 Key".
	        if (INVALID_INT != nStartNumber && INVALID_INT != myStartWord) {
	        	// We have a number followed by a word to swap
	            swizzle(work, nStartNumber, myEndNumber, myStartWord,
	                    myEndWord);
	            out = work.toString();
	        }
	        else {
	        	out = in;
	        }        
        } else{
        	out = in;        	
        }
        
        return out;        
    }
    
    /**
     * Moves the text [n2, m2) to n1 and puts [n1, m1) right after it; this requires n1 <= m1 <= n2
     * <= m2. Any text between m1 and n2 ends up after both pieces, so the result is a plain swap
     * only when m1 == n2, which is what parseStep4 always passes. A StringBuilder argument is
     * changed in place and returned.
     */
    public static CharSequence swizzle(CharSequence sequence, int n1, int m1, int n2, int m2) {
    	final CharSequence out;
		if (null != sequence) {
            final StringBuilder work =  (sequence instanceof StringBuilder) ? (StringBuilder) sequence : new StringBuilder(sequence);
	
			final CharSequence cs1 = work.subSequence(n1, m1);
			final CharSequence cs2 = work.subSequence(n2, m2);
	
			work.delete(n1, m1);
			final int len1 = m1 - n1;
			final int len2 = m2 - n2;
			// After the first delete, everything past m1 has moved left by len1, so the second
			// range is shifted by the same amount.
			work.delete(n2 - len1, m2 - len1);
			work.insert(n1, cs2);
			work.insert(n1 + len2, cs1);
			out = work;
		}else{
			out = sequence;
		}
		return out;
	}
    
	public static CharSequence capitalizeFirstLettersAndCompress(CharSequence in) {
		final CharSequence out;

		StringBuilder work = (in instanceof StringBuilder) ? (StringBuilder) in : new StringBuilder(in);
		String strInput = new String(work);
		// Splitting on single whitespace characters leaves empty parts for runs of blanks, and
		// these are skipped. Each part's first letter is upper-cased and the parts are joined with
		// no separator, so "key wrap" gives "KeyWrap". The result is always a StringBuilder.
		final String[] parts = strInput.split("\\s");
		if (null != parts && parts.length > 0) {
			work = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].length() > 0) {
					char first = parts[i].charAt(0);
					if (Character.isLowerCase(first)) {
						work.append(Character.toUpperCase(first));
						if (parts[i].length() >= 1) {
							work.append(parts[i].substring(1));
						}
					} else {
						work.append(parts[i]);
					}
				}	// end if part has more than nothing in it
			}	// end for each token until white space is encounted
		}	// end if input string exists
		out = work;

		return out;
	}
    
    /**
     * Applies parseStep1 through parseStep4 and then capitalizeFirstLettersAndCompress
     * @param in
     * @return the compressed name
     */
    public static CharSequence parseSteps1Through6(CharSequence in){
    	// Order matters here. Parentheses, and a hyphen before a lower-case word, must become
    	// blanks before parseStep3 turns the remaining punctuation into underscores. parseStep4
    	// needs those blanks to find the end of a leading word, and
    	// capitalizeFirstLettersAndCompress then removes them. "Cryptographic Usage Mask" gives
    	// "CryptographicUsageMask". The names stored in the lookup maps are in this form.
    	CharSequence output = Utilities.parseStep1(in);
    	output = parseStep2(output);
    	output = parseStep3(output);
    	output = parseStep4(output);
    	output = capitalizeFirstLettersAndCompress(output);
    	return output;
	}
    
    
}
