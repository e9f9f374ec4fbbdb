package com.ibm.tklm.kmip.util;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.proxy.KMIPAttributeContainerRequest;
import com.ibm.tklm.kmip.proxy.KMIPProxyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class contains a number of common utilities that may be used for various
 * purposes.
 */
public class Utilities {

   private static Logger logger = Logger.getLogger(Utilities.class.getName());
   private static boolean initLog = false;

   /**
    * Upper-case digits indexed by nibble value; hexStringToByteArray therefore reads only
    * upper-case input.
    */
   private static final String HEX = "0123456789ABCDEF";
   /**
    * Two spaces are added per depth level in the formatted dump.
    */
   private static final String INDENT_INCREMENT = "  ";
   public static final String ALGORITHM_DES = "DES";
   /**
    * DESede is the Java name accepted on input, while getCryptoAlgorithm returns 3DES for the same
    * value.
    */
   public static final String ALGORITHM_DESede = "DESede";
   public static final String ALGORITHM_3DES = "3DES";
   public static final String ALGORITHM_AES = "AES";
   public static final String ALGORITHM_RSA = "RSA";
   public static final String ALGORITHM_DSA = "DSA";
   public static final String ALGORITHM_HMACSHA1 = "HmacSHA1";
   /**
    * HmacSHA2 and HmacSHA5 are accepted only as input aliases by getCryptographicAlgorithm;
    * getCryptoAlgorithm never returns them.
    */
   public static final String ALGORITHM_HMACSHA2 = "HmacSHA2";
   public static final String ALGORITHM_HMACSHA256 = "HmacSHA256";
   public static final String ALGORITHM_HMACSHA5 = "HmacSHA5";
   public static final String ALGORITHM_HMACSHA512 = "HmacSHA512";
   public static final String ALGORITHM_HMACMD5 = "HmacMD5";
   public static final String ALGORITHM_DH = "DH";
   public static final String ALGORITHM_ECDSA = "ECDSA";
   public static final String ALGORITHM_ECDH = "ECDH";
   
   
   public static final String FORMAT_RAW = "RAW";
   public static final String FORMAT_PKCS8 = "PKCS8";
   /**
    * Both spellings map to the same format value in getKeyFormatType.
    */
   public static final String FORMAT_PKCS_8 = "PKCS#8";
   public static final String FORMAT_X509 = "X.509";
   
   /**
    * Checks if a string is null or empty.
    * 
    * @param value A string to be checked.
    * @return True if the string is null or empty.
    */
   public static boolean isEmpty(String value) {
      // Whitespace does not count as empty, so " " returns false.
      if ((value == null) || ("".equals(value))) {
         return true;
      }
      return false;
   }

   /**
    * Initializes log4j by reading in the properties specified by the argument.
    * Only the first call has an effect.
    * 
    * @param logProperties Properties to initialize the logging.
    */
   public static synchronized void configLogging(Properties logProperties) {
      // Synchronization keeps two threads from both configuring. Every later call is ignored, even
      // when it passes different properties.
      if (!initLog) {
         PropertyConfigurator.configure(logProperties);
         // The flag is set only after configure returns. A call that throws leaves the flag false,
         // so the next call tries again.
         initLog = true;
      }
   }

   /**
    * Checks if the file exists in the specified path. The method checks the
    * system property "user.dir" to create a full file name together with
    * name of the file. If the file is not found in that directory, this
    * method will return false.
    * 
    * @param filename The name of the file, may or may not include a relative path.
    * @return True if the file exists within the directory.
    * @throws SecurityException
    */
   public static boolean fileExists (String filename) throws SecurityException {

      // A null name is logged and reported as missing rather than thrown.
      if (filename == null) {
         logger.error( Messages.getString("Utilities.473") );
         return false;
      }

      // If file exists, return true
      if (new File(filename).exists()) {
         return true;
      }

      // Get the current directory specified by the application
      String userDir = System.getProperty("user.dir");
      // The fallback appends the name to user.dir, so a name that did not resolve as given is
      // tried once more from there.
      String fileSeparator = System.getProperty("file.separator");

      if ( (userDir != null) && (fileSeparator != null) ) {
         // Look for the file in the user.dir
         String tmpFile = userDir.concat(fileSeparator).concat(filename);
         logger.debug( MessageFormat.format( Messages.getString("Utilities.476"), tmpFile) );
         // Only this one extra location is checked; no other directories are searched.
         return new File(tmpFile).exists();
      }
      else {
         logger.error( Messages.getString("Utilities.477") );
         return false;
      }

   }
   
   /**
    * A generic compare method that can be used for Object.equal method 
    * if the value is an Object.  This method can handle null value.
    * 
    * @param obj1 The object to match
    * @param obj2 The object to match
    * @return true If the parameter matches the given parameter (obj2), if both are null, return true
    */
   public static boolean equals(Object obj1, Object obj2) {
      // Null-safe: two nulls are equal and one null is not. When obj1 is non-null, its own equals
      // decides.
      if (obj1 != null) return obj1.equals(obj2);
      if (obj2 == null) return true;
      return false;
   }

   /**
    * Compares two byte arrays element by element.
    * 
    * @param b1 The first array
    * @param b2 The second array
    * @return True if both are null or both have the same content.
    */
   public static boolean compareByteArray(byte[] b1, byte[] b2) {
      // Same rule as java.util.Arrays.equals: two nulls are equal, null and non-null are not, and
      // an empty array equals only another empty array.
      if ((b1 == null) && (b2 == null)) return true;
      if ((b1 != null) && (b2 != null)) {
         if (b1.length != b2.length) return false;
         for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) return false;
         }
         return true;
      }
      return false;
   }

   /*
    * Convert a ByteArray to Hex String
    */
   public static String byteArrayToHexString(byte[] b) {
       // Null maps to null here, whereas hexStringToByteArray maps null to an empty array.
       if (b == null) return null;
       return byteArrayToHexString(b, 0, b.length);
   }
   
   /*
    * Convert a ByteArray to Hex String
    */
   public static String byteArrayToHexString(byte[] b, int offset, int length) {
	   if (b == null) return null;
	   StringBuilder sb = new StringBuilder();
	   // length is clamped to what remains after offset, so an over-long length stops at the array
	   // end. An offset at or past the end produces an empty string.
	   int iLen = b.length - offset;
	   if (length > iLen) length = iLen;
	   for (int i = offset; i < offset + length; i++) {
		   // Masking with 0xff turns a signed byte into 0..255 before the nibbles are split. For
		   // example, {0x0A, (byte)0xFF} becomes "0AFF".
		   int v = b[i] & 0xff;
		   char h = HEX.charAt(v / 16);
		   char l = HEX.charAt(v % 16);
		   sb.append(h).append(l);
	   }
	   return sb.toString();
   }
   
   /*
    * Convert Hex String to ByteArray
    */
   public static byte[] hexStringToByteArray(String hex) {
       byte []b;
       if (hex != null) {
           // Two digits form one byte, so an odd length cannot be decoded and throws
           // IllegalArgumentException.
           if (hex.length() % 2 != 0) throw new IllegalArgumentException();
           b = new byte[hex.length() / 2];
           for (int i = 0, j =0; i < hex.length(); i+=2, j++) {
            // Digits are looked up in HEX, which holds only upper-case characters. For example,
            // "0AFF" decodes to {0x0A, (byte)0xFF}.
            int h = HEX.indexOf(hex.charAt(i)) << 4;
            int l = HEX.indexOf(hex.charAt(i+1));
            // byteValue keeps the low eight bits, so 0xFF is stored as -1.
            b[j] = Integer.valueOf(h | l).byteValue();
           }
       } else {
           // Null input yields an empty array rather than null.
           b = new byte[0];
       }
       return b;
   }
   
   /**
    * To Hex with 0x prefix
    *  
    * @param b
    * @return Hex in string with 0x prefix
    */
   public static String byteToHex(byte b) {
         return numberToHex(b, 1);
   }
   
   /**
    * To Hex with 0x prefix
    *  
    * @param s
    * @return Hex in string with 0x prefix
    */
   public static String shortToHex(short s) {
         return numberToHex(s, 2);
   }
   
   /**
    * To Hex with 0x prefix
    *  
    * @param i
    * @return Hex in string with 0x prefix
    */
   public static String intToHex(int i) {
      return numberToHex(i, 4);
   }
   
   /**
    * To Hex with 0x prefix
    *  
    * @param l
    * @return Hex in string with 0x prefix
    */
   public static String longToHex(long l) {
      return numberToHex(l, 8);
   }

   /**
    * This function converts long and int to string value
    * with hex prefix
    * @param value The number to convert
    * @param size The number of low-order bytes to output
    * @return Hex in string with 0x prefix
    */
   private static String numberToHex(long value, int size) {

      String sRet = "";
      // Each pass takes one low-order byte and prepends it, so the most significant requested byte
      // ends up first. Bytes above size are dropped. For example, numberToHex(0x12345, 2) gives
      // "0x2345" and intToHex(0x1A2B) gives "0x00001A2B".
      for (; size > 0; size--) {
         // The cast binds before the mask, so val is always 0..255 and indexes HEX even for
         // negative input. For example, byteToHex((byte)-1) yields "0xFF".
         int val = (int)value & 0xff;
         char h = HEX.charAt(val / 16);
         char l = HEX.charAt(val % 16);
         sRet = String.valueOf(h) + String.valueOf(l) + sRet;
         // The arithmetic shift refills with sign bits. Those bits never appear, because only size
         // bytes are ever emitted.
         value = value >> 8; // shift 8 bits
      }
      // Output always has exactly two digits per requested byte, with leading zeros kept.
      return "0x" + sRet;
   }

   /**
    * Compares the value to the pattern specified by orig and mask.
    * 
    * @param value The value to be checked.
    * @param orig The original pattern to be compared.
    * @param mask The mask used to check the value.
    * @return True if the masked value matches the pattern.
    */
   public static boolean isExtension(int value, int orig, int mask) {
      // Example with mask 0xF0000000 and orig Integer.MIN_VALUE: 0x80000005 matches, while
      // 0x90000000 and 0x00000005 do not.
      return (value & mask) == orig;
   }
   
   /**
    * Convert an integer value into KMIP date time format.
    * When calling this method, the value of month starts at 1 (Jan).
    * 
    * e.g. To create a date time for July 1, 2010 2:00 PM, do 
    * getKMIPDateLong(2010, 7, 1, 14, 00, 00, "GMT");
    *  
    * @param year Year of the date
    * @param month The month, where the month starts at 1. 
    * @param day
    * @param hour
    * @param min
    * @param sec
    * @param timeZone
    * @return The date time in KMIP format (seconds).
    */
   public static long getKMIPDateLong(int year, int month, int day, int hour, 
         int min, int sec, String timeZone) throws Exception {
      
      // Verify data
      String sYear = "" + year;
      // The year must print as exactly four characters. 2010 passes; 999 and 10000 do not.
      if (sYear.length() != 4) {
         throw new Exception(Messages.getString("Utilities.11"));
      }
      
      if ( (month < 1) || (month > 12) ) {
         throw new Exception(Messages.getString("Utilities.12"));
      }
      
      String sMonth = month + "";
      // Each field is zero-padded to two digits so the string lines up with the fixed-width
      // pattern below. For example, month 7 becomes "07".
      if (month < 10) {
         sMonth = "0" + sMonth;
      }
      
      // Day is checked only against 1..31, not against the month. The default lenient
      // SimpleDateFormat rolls an impossible date forward, so February 31, 2010 parses as March 3,
      // 2010.
      if ( (day < 1) || (day > 31) ) {
         throw new Exception(Messages.getString("Utilities.15"));
      }
      
      String sDay = day + "";
      if (day < 10) {
         sDay = "0" + sDay;
      }
            
      // Hours 0 through 24 pass this check. With lenient parsing, hour 24 becomes 00 of the
      // following day.
      if ( (hour < 0) || (hour > 24) ) {
         throw new Exception(Messages.getString("Utilities.18"));
      }
      String sHour = hour + "";
      if (hour < 10) {
         sHour = "0" + sHour;
      }
            
      if ( (min < 0) || (min > 59) ) {
         throw new Exception(Messages.getString("Utilities.21"));
      }
      String sMin = min + "";
      if (min < 10) {
         sMin = "0" + sMin;
      }
            
      if ( (sec < 0) || (sec > 59) ) {
         throw new Exception(Messages.getString("Utilities.24"));
      }
      String sSec = sec + "";
      if (sec < 10) {
         sSec = "0" + sSec;
      }
      
      // Determine time zone
      String sTimeZone = timeZone;
      
      // For the documented example this builds "20100701140000GMT".
      String sR = sYear + sMonth + sDay + sHour + sMin + sSec + sTimeZone;
      // When parsing, pattern letter Z accepts an offset such as "+0100" or a general zone such as
      // "GMT". A null timeZone is appended as "null", and parse then throws ParseException. The
      // result is whole seconds since the epoch; the July 1, 2010 14:00 GMT example gives
      // 1277992800.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
      
      // getTime method returns millisecond.  Convert it to second.
      return sdf.parse(sR).getTime() / 1000;
      
   }
   
   /** 
    * Convert long value to String in KMIP format.
    * 
    * @param kmipDate Long value for KMIP Date Time
    * @return String value for KMIP Date Time
    */
   public static String getKMIPDateAsString(long kmipDate) {
      StringBuilder sb = new StringBuilder();
      // kmipDate is in seconds and is scaled to milliseconds for Date, which prints in the JVM
      // default time zone. For example, 1277992800 shows as "0x000000004C2C9F60" followed by the
      // local date in parentheses.
      sb.append(longToHex(kmipDate)).append("(").append(new Date(kmipDate * 1000)).append(")");
      return sb.toString();
   }

   /**
    * Returns a String that represents a member variable of this class.
    * Use this method to create string in a consistent way.
    * The string has following format.
    *    [separator][keyword]: [value]
    *    where the [separator] default value is " - ".
    * 
    * @param keyword The name of the data or the label
    * @param value The value being stored
    * @return The value in page string format.
    */
   public static String getVariableValueAsString(String keyword, KMIPDataTypeObject value) {
      return getVariableValueAsString(keyword, value, " - ");
   }
   
   /**
    * Returns a String that represents a member variable of this class.
    * Use this method to create string in a consistent way.
    * The string has following format.
    *    [separator][keyword]: [value]
    *    where the [separator] default value is " - ".
    * 
    * @param keywordTagIndex TagIndex for which the name will be determined.
    * @param value The value being stored
    * @return The value in page string format.
    */
   public static String getVariableValueAsString(int keywordTagIndex, KMIPDataTypeObject value) {
      return getVariableValueAsString(keywordTagIndex, value, " - ");
   }
   
   /**
    * Returns a String that represents a member variable of this class.
    * Use this method to create string in a consistent way.
    * The string has following format.
    *    [separator][keyword]: [value]
    * 
    * @param keywordTagIndex TagIndex for which the name will be determined.
    * @param value The value being stored
    * @param separator The string placed in front of the keyword.
    * @return The value in page string format.
    */
   public static String getVariableValueAsString(int keywordTagIndex, KMIPDataTypeObject value, String separator) {
      return getVariableValueAsString(getTagAsString(keywordTagIndex), value, separator);
   }

   /**
    * Returns a String that represents a member variable of this class.
    * Use this method to create string in a consistent way.
    * The string has following format.
    *    [separator][keyword]: [value]
    * 
    * @param keyword The name of the data or the label
    * @param value The value being stored
    * @param separator The string placed in front of the keyword.
    * @return The value in page string format.
    */
   public static String getVariableValueAsString(String keyword, KMIPDataTypeObject value, String separator) {
      StringBuilder sb = new StringBuilder();
      sb.append(separator).append(keyword).append(": ");
      // A null value prints as the text "null", for example " - Name: null".
      if (value != null) {
         sb.append(value.toString());
      } else {
         sb.append("null");
      }
      return sb.toString();
   }

   /**
    * Verify the object type that is being processed.
    * 
    * @param type Object type value.
    * @param tagIndex Tag of the object.
    * @return True if the value matches the tag
    */
   public static boolean checkCryptographicObjectType(int type, int tagIndex) {

      // Every branch below assigns bRet, so this initial true is never returned unchanged.
      boolean bRet = true;
      switch (type) {

         case 1:
            bRet = (4325395 == tagIndex);
            break;
         case 2:
            bRet = (4325519 == tagIndex);
            break;
         case 3:
            bRet = (4325485 == tagIndex);
            break;
         case 4:
            bRet = (4325476 == tagIndex);
            break;
         case 5:
            bRet = (4325513 == tagIndex);
            break;
         case 6:
            bRet = (4325520 == tagIndex);
            break;
         case 7:
            bRet = (4325509 == tagIndex);
            break;
         case 8:
            bRet = (4325467 == tagIndex);
            break;         
         default:
            // -268435456 is the mask 0xF0000000. Types whose top four bits are 0x8
            // (0x80000000..0x8FFFFFFF) are accepted for any tag, while any other unlisted type
            // fails the check.
            if (isExtension(type, Integer.MIN_VALUE, -268435456)) {
               bRet = true;
               logger.debug( MessageFormat.format(Messages.getString("Utilities.34"), Utilities.intToHex(type)) );
            }
            else {               
               bRet = false;
               logger.error(
                     MessageFormat.format(Messages.getString("Utilities.35"), Utilities.intToHex(type), Utilities.intToHex(tagIndex)) );
            }
      }
      
      return bRet;

   }
   
   /**
    * Return an error or reason code.
    * 
    * @param errorCode Numeric index of the code
    * @return Textual description of the error condition.
    */
   public static String getErrorReason(int errorCode) {
      switch (errorCode) {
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
            
         case 256:
            return Messages.getString("Utilities.39");
            
         case 13:
            return Messages.getString("Utilities.478");
            
         case 14:
            return Messages.getString("Utilities.479");
            
         default:
            // Unlisted codes are not rejected; their hex value is embedded in a generic message.
            return MessageFormat.format(Messages.getString("Utilities.49"), Utilities.intToHex(errorCode));
      }
   }

   /**
    * Determines true or false for this object variable is writable depending on the 
    * following code.
    * - forgiving parse, overwrite old value, throws exception
    *   false                false              true
    *   false                true               true
    *   true                 false              false
    *   true                 true               true
    *   
    * @param value The value to be checked.
    * @param tag Object or attribute tag for which the name will be determined.
    * @return True if the value can be written to the object.  
    * @throws KMIPException Depends on KMIPMessage.forgivingParse and KMIPMessage.overwriteOldValue
    */
   public static boolean writeValue(Object value, int tag) throws KMIPException {
      // A null value means nothing has been set yet, so writing is always allowed. Neither flag
      // nor the tag lookup is consulted.
      if (value == null) return true;
      return writeValue(value, getTagAsString(tag));  
   }
   
   /**
    * Determines true or false for this object variable is writable depending on the 
    * following code.
    * - forgiving parse, overwrite old value, throws exception
    *   false                false              true
    *   false                true               true
    *   true                 false              false
    *   true                 true               true
    *   
    * @param value The value to be checked.
    * @param key The name of the data or the label
    * @return True if the value can be written to the object.  
    * @throws KMIPException Depends on KMIPMessage.forgivingParse and KMIPMessage.overwriteOldValue
    */
   public static boolean writeValue(Object value, String key) throws KMIPException {
      if (value == null) return true;
      // With forgiving parse, the overwrite flag alone decides and the clash is still logged at
      // error level. Without forgiving parse, writing over an existing value is rejected with code
      // 7.
      if (KMIPMessage.isForgivingParse()) {
         boolean b = KMIPMessage.isOverwriteOldValue();
         if (b) logger.error( MessageFormat.format(Messages.getString("Utilities.51"), key) );
         else logger.error( MessageFormat.format(Messages.getString("Utilities.52"), key) );
         return b;
      } else throw new KMIPException(7, 
            MessageFormat.format(Messages.getString("Utilities.50"), key) );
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
      // When unknown objects are ignored, the element is only logged; otherwise parsing stops with
      // code 7. A null value appears as null in either message.
      if (KMIPMessage.isIgnoreUnknownObjects()) {
         logger.error( MessageFormat.format( Messages.getString("Utilities.54"), 
               key, s ) );
      } else throw new KMIPException(7, 
            MessageFormat.format(Messages.getString("Utilities.53"), 
                  key, s ) );
   }

   /**
    * Handles input value and output the String for this class in formatted KMIP message.
    * The method traverse each element recursively if the value is a KMIPDataStruct. 
    * 
    * The string is formatted with indentation:
    *    Tag: [tag], Type: [type], Value: [value]
    *    
    * @param value The value to be formatted.
    * @param depth The number of indent in the text for output.  
    *       Output has "  " in each depth.
    * @return The value of the element with the pretty format.
    */
   public static String formatKMIPDataTypeObjectOutput(KMIPDataTypeObject value, int depth) {

      // Null yields null here, unlike getFormattedValue, which yields an empty string.
      if (value == null) return null;
      StringBuilder sb = new StringBuilder();

      String indent = "";
      // Create indentation
      if (depth < 0) depth = 0;
      for (int count = 0; count < depth; count++) {
         indent += INDENT_INCREMENT;
      }
      
      // Output indented space
      sb.append("\n");
      // Every element, nested ones included, starts on a new line indented two spaces per depth,
      // so the result always begins with a newline.
      sb.append(indent);

      if (value instanceof KMIPDataStruct) {

         ArrayList lStructure = ((KMIPDataStruct)value).getValue();
         sb.append(Utilities.toStringKMIPDataTypeObjectFormat(value.getTag(), value.getType()));
         // A struct with a null or empty child list prints its prefix followed by "null".
         if ((lStructure != null) && (lStructure.size() > 0)) {
            // Attributes are printed with their enumeration values resolved
            if (value.getTag() == 4325384) {
               sb.append(formatKMIPDataTypeObjectAttributeOutput(lStructure, depth));
            }
            else {
               for (int i = 0; i < lStructure.size(); i++) {
                  // Children are printed one level deeper, so recursion depth follows the nesting
                  // of the message.
                  sb.append(formatKMIPDataTypeObjectOutput((KMIPDataTypeObject)lStructure.get(i), depth + 1));
               }
            }
         }
         else {
            sb.append("null");
         }
      }
      else {
         sb.append(value.toString());
      }
      return sb.toString();
   }
   
   /**
    * Output attributes with pretty print.
    * 
    * @param value All elements within the attribute (KMIPDataStruct)
    * @param depth The depth of the attribute within KMIPDataStruct
    * @return String expression of the attribute in formatted KMIP string.
    */
   private static String formatKMIPDataTypeObjectAttributeOutput(ArrayList<KMIPDataTypeObject> value, int depth) {
      StringBuilder sb = new StringBuilder();

      // attrName holds the most recent name element so that the value element after it can be
      // decoded by name. A value element seen before any name is printed unconverted.
      String attrName = null;

      for (int j = 0; j < value.size(); j++) {
         KMIPDataTypeObject oTmpDT = (KMIPDataTypeObject)value.get(j);
         byte oType = oTmpDT.getType();
         int oTag = oTmpDT.getTag();
         if ( (oTag == 4325386) && (oType == 7) &&
               (oTmpDT instanceof KMIPDataTextString)
            ) {
               attrName = ((KMIPDataTextString)oTmpDT).getValue();
               sb.append(formatKMIPDataTypeObjectOutput(oTmpDT, depth + 1));
         }
         else if ( (oTag == 4325387) && (attrName != null) ){
            Integer intValue = null;
            // Enumerations are converted for every attribute name. Plain integers are converted
            // only for the usage mask, whose bits getUsage names.
            if ((oType == 5) && (oTmpDT instanceof KMIPDataEnumeration)) {
               intValue = ((KMIPDataEnumeration)oTmpDT).getValue();
            }
            else if ( (oType == 2) &&
                      (oTmpDT instanceof KMIPDataInteger) &&
                      (attrName.equals("Cryptographic Usage Mask"))
                    ){
               intValue = ((KMIPDataInteger)oTmpDT).getValue();
            }
            
            if (intValue != null) {
               int tmpIntValue = intValue.intValue();
               // Builds the same indented prefix the generic path would print, then shows the
               // value in hex. The decoded name follows in parentheses when one exists.
               sb.append(toStringKMIPDataTypeObjectFormat(4325387, oType, depth + 1));              
               sb.append(intToHex(tmpIntValue));
               
               String convertedValue = getAttributeEnumerationAsString(intValue, attrName);
               if (convertedValue != null) { // Display the value in English as a comment.
                  sb.append(" (").append(convertedValue).append(")");
               }
            }
            else {
               sb.append(formatKMIPDataTypeObjectOutput(oTmpDT, depth + 1));
            }
         }
         else {
            sb.append(formatKMIPDataTypeObjectOutput(oTmpDT, depth + 1));
         }
      }
      return sb.toString();
   }
   
   /**
    * Return formatted expression for a value with tag, type in consistent way.
    * 
    * @param tagIndex Tag of the value.
    * @param type Type of the value.
    * @return The "Tag: ..., Type: ..., Value: " prefix.
    */
   public static String toStringKMIPDataTypeObjectFormat(int tagIndex, byte type){
      
      StringBuilder sb = new StringBuilder();
      // The labels come from the message bundle. The result ends after the value label, so the
      // caller appends the value itself.
      sb.append(Messages.getString("Utilities.60")).append(": ");
      sb.append(getTagAsStringAndHex(tagIndex)).append(", ");            

      sb.append(Messages.getString("Utilities.63")).append(": ");
      sb.append(getTypeAsString(type)).append(", ");            

      sb.append(Messages.getString("Utilities.66")).append(": ");

      return sb.toString();      
   }

   /**
    * Override the method with depth and create new line at the beginning.
    * 
    * @param tagIndex Tag of the value.
    * @param type Type of the value.
    * @param depth Number of indent with INDENT_INCREMENT
    * @return The indented "Tag: ..., Type: ..., Value: " prefix.
    */
   public static String toStringKMIPDataTypeObjectFormat(int tagIndex, byte type, int depth){
      StringBuilder sb = new StringBuilder();
      sb.append("\n");
      // A negative depth gives no indentation but still the leading newline.
      if (depth >= 0) { // Attach spaces as indentation
         for (int count = 0; count < depth; count++) {
            sb.append(INDENT_INCREMENT);
         }
      }

      sb.append(toStringKMIPDataTypeObjectFormat(tagIndex, type));

      return sb.toString();      
   }

   /**
    * Retrieve a formatted expression of the object output.  The output can be used
    * for {@link#toString}.
    * 
    * @param value The values that were stored as key.
    * @return Return the value in string.  For known enumerations, the name is appended in parenthesis.
    */
   public static String getFormattedValue( KMIPDataTypeObject value ) {      

      // Null gives an empty string, so callers can append the result directly.
      if (value == null) return "";
         
      StringBuilder sb = new StringBuilder();
      sb.append(value.getValueAsString());

      int tmpTagIndex = value.getTag();
      // This case list must stay in step with getEnumerationAsString. A tag added there but not
      // here is never decoded in formatted output.
      switch (tmpTagIndex) {
         case 4325394:
         case 4325416:
         case 4325451:
         case 4325460:
         case 4325463:
         case 4325468:
         case 4325502:
         case 4325503:
         case 4325506:
         case 4325517:            
            // Append enumeration string in parenthesis
            if (value instanceof KMIPDataEnumeration) {
               // Only KMIPDataEnumeration values are decoded. Other data types carrying these tags
               // get no suffix.
               int iEnum = ((KMIPDataEnumeration)value).getValue();            
               String s = getEnumerationAsString(tmpTagIndex, iEnum);
               if (s != null) {
                  sb.append(" (").append(s).append(")");
               }
            }
            break;
      }
      return sb.toString();
   }

   
   /**
    * Retrieve enumeration for the tag index value as a string.
    * 
    * @param tagIndex Index of the tag value.
    * @param enumeration Enumeration value.
    * @return String value of the expressed
    */
   public static String getEnumerationAsString(int tagIndex, int enumeration) {
      switch (tagIndex) {
         case 4325394:
            return getCancellationResultAsString(enumeration);
         case 4325416:
            return getCryptoAlgorithm(enumeration);
         case 4325451:
            return getLinkTypeAsString(enumeration);
         case 4325460:
            return getNameTypeAsString(enumeration);
         case 4325463:
            return getObjectTypeAsString(enumeration);
         case 4325468:
            return getOperationAsString(enumeration);
         case 4325503:
            return getResultStatusAsString(enumeration);
         case 4325502:
            return getResultReasonAsString(enumeration);
         case 4325506:
            return getRevocationReasonAsString(enumeration);
         case 4325517:
            return getStateAsString(enumeration);
         default:
            // Do nothing
      }
      // Tags without a mapping return null, which getFormattedValue treats as no suffix.
      return null;
   }
   
   /**
    * Return enumeration string of an attribute value depending on attribute name.
    * This method will not return a string if the value is not an enumeration based
    * on the attribute name.
    * 
    * @param value Enumeration value of the attribute
    * @param attrName Name of the attribute
    * @return The enumeration value as a String
    */
   public static String getAttributeEnumerationAsString(int value, String attrName) {
            
      if (attrName == null) return null;
      
      // Names are matched exactly and case-sensitively; any other attribute name returns null.
      if ("Cryptographic Algorithm".equals(attrName)) {
         return getCryptoAlgorithm(value);
      } else if ("Certificate Type".equals(attrName)) {
         return getCertificateTypeAsString(value);
      } else if ("Object Type".equals(attrName)) {
         return getObjectTypeAsString(value);
      } else if ("State".equals(attrName)) {
         return getStateAsString(value);
      } else if ("Cryptographic Usage Mask".equals(attrName)) {
         return getUsage(value);
      }
      return null;
   }

   /**
    * Retrieve the payload of the single batch item in the response.
    * An exception will be thrown for error, pending, check, or a missing payload.
    * 
    * @param kmipResp The response message from KMIP Server
    * @param expectedOperation The operation the payload must belong to
    * @return The payload of the batch item
    * @throws KMIPProxyException A KMIPProxyException is thrown when the batch is not valid.
    */
   public static KMIPResponsePayload getSingleBatchItemPayload(KMIPMessage kmipResp,
         int expectedOperation) throws KMIPCheckException, KMIPPendingException, KMIPProxyException {

      KMIPResponsePayload kmipPayload = checkSingleBatchItemPayload(kmipResp, expectedOperation);
      // A success without a payload is turned into code 1 here, so this method never returns null.
      if (kmipPayload == null) {
         throw new KMIPProxyException(1,
               Messages.getString("Utilities.72"), kmipResp);
      }
      return kmipPayload;
   }

   public static boolean isStatusOfSingleBatchItemSuccess(int expectedOperation, KMIPMessage kmipResp)
         throws KMIPProxyException, KMIPPendingException, KMIPCheckException {
      // This method either returns true or throws; false is never returned. A success without a
      // payload still counts as success.
      checkSingleBatchItemPayload(kmipResp, expectedOperation);
      return true;
   }

   private static KMIPResponsePayload checkSingleBatchItemPayload(KMIPMessage kmipResp,
         int expectedOperation) throws KMIPPendingException, KMIPCheckException, KMIPProxyException {
		// A null response is rejected with code 1, the same code getSingleBatchItemPayload uses
		// for a success without a payload.
		if (kmipResp == null) {
	         throw new KMIPProxyException(1,
	        		 Messages.getString("Utilities.73"));
	      }
	      
	      // Check if the response is request
		try {
			// A message built as a request carries no results, so it is rejected before the batch
			// list is read.
			if (kmipResp.isRequest()) {
				throw new KMIPProxyException(5,
						MessageFormat.format(Messages.getString("Utilities.74"), kmipResp));
			}
		} catch (KMIPException ke) {
			// A failure while deciding whether the message is a request is wrapped as code 4, with
			// the original exception as cause.
			throw new KMIPProxyException(4, ke.getMessage(), kmipResp, ke);
		}
	      
		// based on status, get the payload and check for error.
		ArrayList lBatchItem = kmipResp.getBatchItems();
	    // A missing batch list is code 5, the same code used for an unreadable result status.
	    if (lBatchItem == null) {
	    	throw new KMIPProxyException(5, 
	    			Messages.getString("Utilities.78"), kmipResp);
	    }

	    // Exactly one batch item is expected here. A response that carries none or several is
	    // rejected with code 11, so a caller never reads only the first and misses the rest.
	    if (lBatchItem.size() != 1) {
	       throw new KMIPProxyException(11, 
	             Messages.getString("Utilities.75"), kmipResp );
	    }

	    KMIPBatchItem oBatchItem = (KMIPBatchItem)lBatchItem.get(0);
	    int status;
		try {
			status = oBatchItem.getResultStatus();
		} catch (KMIPException ke) {
			throw new KMIPProxyException(5, 
					MessageFormat.format(Messages.getString("Utilities.465"), ke.getMessage()), kmipResp, ke);
		}
		
	    // Status 0 returns the payload, 2 throws KMIPPendingException and 1 throws a failure. Any
	    // other status leaves the switch and reaches the code-5 exception at the end.
	    switch (status) {
	      case 0:
	         // Check if it is an expected operation response in the payload.

	         KMIPResponsePayload respPayload = (KMIPResponsePayload)oBatchItem.getPayload();
	         // A successful item with no payload returns null. getSingleBatchItemPayload turns
	         // that null into an exception, while isStatusOfSingleBatchItemSuccess treats it as
	         // success.
	         if (respPayload != null) {    
	            // The payload must belong to the operation the caller sent. A mismatch is reported
	            // with code 11, the same code used for a batch with several items.
	            if ((respPayload).getOperation() != expectedOperation) {                  
	                  // Response is a mismatch or not valid request
	                  throw new KMIPProxyException(11,
	                        MessageFormat.format(Messages.getString("Utilities.76"), kmipResp));
	               }
	            return respPayload;
	          }
	         // The status succeeded but there is no payload
	         return null;   
	      // Pending is reported by exception here, whereas getResponse returns a
	      // KMIPPendingResponse for the same status.
	      case 2:
	         // Throw Pending
	         throw new KMIPPendingException(new KMIPPendingResponse(oBatchItem));
	      case 1:
	         // A failed Check operation is reported as a check exception
	           if (expectedOperation == 9) {
	              // For expected operation 9 the failed payload is cast to KMIPCheckResponse. Its
	              // identifier, usage limits, mask and lease time are carried in a
	              // KMIPCheckException instead of a generic failure.
	              KMIPCheckResponse kmipCheckResp = (KMIPCheckResponse)oBatchItem.getPayload();
	              try {
	                 throw new KMIPCheckException(kmipCheckResp.getUniqueIdentifier(), 
	                       kmipCheckResp.getUsageLimitsByteCount(), 
	                       kmipCheckResp.getUsageLimitsObjectCount(), 
	                       kmipCheckResp.getCryptographicUsageMask(), 
	                       kmipCheckResp.getLeaseTime());
	              } catch (KMIPException e) {
	  	            // Reading the check fields can itself fail. That failure is wrapped as code 5,
	  	            // with the original exception kept as the cause.
	  	            throw new KMIPProxyException(5,
	  	                  MessageFormat.format(Messages.getString("Utilities.467"), e.getMessage()), kmipResp, e);
	  	          }	              
	           }
	           // If the result reason or message cannot be read, the exception raised while
	           // reading it becomes the cause in place of the server's error.
	           KMIPException e1 = null;
	           try {
	              e1 = new KMIPException(oBatchItem.getResultReason(), oBatchItem.getResultMessage());
	           } catch (KMIPException e) {
	              e1 = e;
	           }
	           // The outer exception always uses code 4. The server's result reason survives only
	           // as the code of the nested cause.
	           throw new KMIPProxyException(4,
	              MessageFormat.format(Messages.getString("Utilities.468"), oBatchItem.getResultMessage()), kmipResp, e1);
	    }
	    // Reached only for a result status other than 0, 1 or 2, because every branch of the
	    // switch returns or throws.
	    throw new KMIPProxyException(5, 
	    		Messages.getString("Utilities.77") );
	}
   /**
    * Retrieve KMIPResponsePayload of the batch for given unique message ID.
    * 
    * @param kmipResp The response message from KMIP Server
    * @param uniqueMessageId The unique message ID of the response.
    * @return The KMIPResponsePayload.  The payload will be KMIPErrorResponse for error.
    * @throws KMIPException A KMIPException is thrown when the request is not valid.
    */
   public static KMIPResponsePayload getResponse(KMIPMessage kmipResp, byte[] uniqueMessageId)
         throws KMIPException {

      // Check inputs
      if (uniqueMessageId == null) {
         throw new KMIPException(7,
               KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_MESSAGE_ID"));
      }

      // Check if the response is request
      if (kmipResp.isRequest()) {
         throw new KMIPException(7, Messages.getString("Utilities.456")); 
      }
      
      // based on status, get the payload and check for error.
      ArrayList lBatchItem = kmipResp.getBatchItems();
      // With no batch items, the header's own result status decides which error is raised. This
      // branch never returns; every path through it throws.
      if ((lBatchItem == null) || (lBatchItem.size() <= 0)) {
         logger.error( KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM") );
         
         // Check if it has error at KMIPHeader
         KMIPHeader kmipHeader = kmipResp.getHeader();
         if (kmipHeader == null) {
            throw new KMIPException(7,
                  KMIPText.getErrorFieldIsNull("KMIPText.FIELD_HEADER"));            
         }
         
         Integer resultStatus = kmipHeader.getResultStatus();
         if (resultStatus == null) {
            throw new KMIPException(7, 
                  KMIPText.getErrorFieldIsNull("KMIPText.FIELD_RESULT_STATUS"));
         }
         int resultStatusValue = resultStatus.intValue();
         // A header-level failure (status 1) keeps the server's result reason as the exception
         // code. Every other header outcome, success included, is reported with code 7.
         if (resultStatusValue == 1) {
            Integer resultReason = kmipHeader.getResultReason();
            if (resultReason == null) {
               throw new KMIPException(7, 
                     KMIPText.getErrorFieldIsNull("KMIPText.FIELD_RESULT_REASON"));
            }
            throw new KMIPException(resultReason.intValue(), 
                  kmipHeader.getResultMessage());
         } 
         else if (resultStatusValue == 0) {
            throw new KMIPException(7, 
                  MessageFormat.format(Messages.getString("Utilities.469"), 
                        KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM"), kmipResp.toString()) );
         }
         else if (resultStatusValue == 2) {
            throw new KMIPException(7, 
                  MessageFormat.format(Messages.getString("Utilities.459"), kmipResp.toString()) );
         }
         throw new KMIPException(7, 
               MessageFormat.format(Messages.getString("Utilities.460"), kmipResp.toString() ) );
     }

      // Look for the batch item with the given unique message ID.
      // For Pending, create a new pending payload and send it back.
      // For failure, return an error payload.
      for (int i = 0; i < lBatchItem.size(); i++) {
         // Items are searched in order and the first whose unique message ID matches is used. Null
         // items are skipped, and an item whose ID is null never matches the non-null ID checked
         // above.
         KMIPBatchItem batchItem = (KMIPBatchItem)lBatchItem.get(i);
         if (batchItem == null) continue;

         // If the unique message ID matches, return it.
         if (compareByteArray(uniqueMessageId, batchItem.getUniqueMessageID()) ) {
            // Unlike checkSingleBatchItemPayload, pending and failed items come back as payload
            // objects rather than exceptions. The caller has to test the class of the returned
            // payload.
            int resultStatus = batchItem.getResultStatus();
            switch (resultStatus) {
               case 0:
                  // May return null when a successful item carries no payload.
                  return (KMIPResponsePayload)batchItem.getPayload();
               case 2:
                  return new KMIPPendingResponse(batchItem);
               case 1:
                  return new KMIPErrorResponse(batchItem.getOperation(), 
                        batchItem.getResultReason(), batchItem.getResultMessage());
               default:
                  logger.error( MessageFormat.format( Messages.getString("Utilities.457"), 
                        Utilities.intToHex(resultStatus)) );
                  // An unlisted status is thrown with the item's own result reason as the
                  // exception code.
                  throw new KMIPException(batchItem.getResultReason(), batchItem.getResultMessage());               
            }
         }
      }

      // When no item matches the ID, null is returned instead of an exception, so callers must
      // check for it.
      logger.error( Messages.getString("Utilities.458") );
      return null;

   }
   
   /**
    * Load properties from a file.  
    * A relative file name is resolved against the "user.dir" system property.
    *  
    * @param properties The properties to store the loaded file values.
    * @param propertyFileName File name, absolute or relative
    * @return True if successful
    */
   public static boolean loadProperties(Properties properties, String propertyFileName) {
      
      FileInputStream fis = null;
      try {
         File myFile = new File(propertyFileName);
         // The canonical path is only logged; the file actually opened is chosen below.
         String fileName = myFile.getCanonicalPath();
         logger.debug(MessageFormat.format(Messages.getString("Utilities.79"), fileName));
         boolean isAbs = myFile.isAbsolute();
         logger.debug(MessageFormat.format(Messages.getString("Utilities.80"), isAbs));
         // A relative name is opened as user.dir plus the name as given, not from the canonical
         // path computed above.
         if (!isAbs) {
            String userDir = System.getProperties().getProperty("user.dir");
            fileName = userDir + File.separator + propertyFileName;
         }
         fis = new FileInputStream(fileName);
         properties.load(fis);
         logger.debug(MessageFormat.format(Messages.getString("Utilities.82"), fileName));
      } catch (Exception ioe) {
         // Any failure is logged and reported as false rather than thrown. That includes a null
         // file name or null properties.
         logger.error(MessageFormat.format(Messages.getString("Utilities.83"), propertyFileName), ioe);
         return false;
      } finally {
         // The stream is closed on every path. A close failure is logged without changing the
         // result.
         if (fis != null) {
            try {
               fis.close();
            } catch (IOException e) {
               logger.error(Messages.getString("Utilities.84"));
            }
         }
      }
      return true;
   }
   
   /**
    * Return formatted string to represent the usage converted from Integer.
    * 
    * @param usage Integer value for usage that got converted from byte[].
    * @return Formatted string of the usage value. 
    */
   public static String getUsage(int usage) {
      ArrayList<String> l = new ArrayList<String>();
      // Names are listed in the order of these checks, not in bit order. For example, 0x0C yields
      // the entries for 4 and then 8, joined by ", ".
      if ((usage & 4) == 4) l.add(Messages.getString("Utilities.85"));
      if ((usage & 8) == 8) l.add(Messages.getString("Utilities.86"));
      if ((usage & 0x200) == 0x200) l.add(Messages.getString("Utilities.87"));
      if ((usage & 0x40) == 0x40) l.add(Messages.getString("Utilities.88"));
      if ((usage & 0x80) == 0x80) l.add(Messages.getString("Utilities.89"));
      if ((usage & 1) == 1) l.add(Messages.getString("Utilities.90"));
      if ((usage & 0x20) == 0x20) l.add(Messages.getString("Utilities.91"));
      if ((usage & 2) == 2) l.add(Messages.getString("Utilities.92"));
      if ((usage & 0x10) == 0x10) l.add(Messages.getString("Utilities.93"));
      
      // Check for extension
      if (Utilities.isExtension(usage, 0, 1048575)) {
         // Reached when none of the low 20 bits (1048575 = 0xFFFFF) are set. That includes a usage
         // of 0 as well as values such as 0x00100000.
         l.add( MessageFormat.format(Messages.getString("Utilities.94"), Utilities.intToHex(usage)));
      }
      
      // A value whose set bits all lie outside the nine named ones but inside the low 20 leaves
      // the list empty and returns null. An example is 0x100.
      if (l.size() == 0) return null;
      
      StringBuilder sb = null;
      for (int i = 0; i < l.size(); i++) {
        if (sb == null) sb = new StringBuilder();
        else sb.append(", ");
        sb.append((String)l.get(i));
      }
      
      return sb.toString();
      
   }

   /**
    * Return storage status in String.
    * 
    * @param storageStatus Integer value for storage status that got converted from byte[].
    * @return Formatted string of the storage status.
    */
   public static String getStorageStatus(int storageStatus) {
      ArrayList<String> l = new ArrayList<String>();
      if ((storageStatus & 1) == 1) l.add(Messages.getString("Utilities.96"));
      if ((storageStatus & 2) == 2) l.add(Messages.getString("Utilities.97"));
      
      // Check for extension
      if (Utilities.isExtension(storageStatus, 0, 65535)) {
         // Reached when the low 16 bits (65535 = 0xFFFF) are all zero, which includes a status of
         // 0.
         l.add( MessageFormat.format(Messages.getString("Utilities.98"), Utilities.intToHex(storageStatus) ) );
      }
      
      // Returns an empty string when nothing matched, for example status 4, whereas getUsage
      // returns null in that case.
      if (l.size() == 0) return "";
      StringBuilder sb = null;
      for (int i = 0; i < l.size(); i++) {
         if (sb == null) sb = new StringBuilder();
         else sb.append(", ");
         sb.append((String)l.get(i));
      }
      
      return sb.toString();
      
   }
   
   /**
    * Retrieve a string expression of given tagIndex in the object value.
    * The returned string will has tag and hex value.  If tag is not found, it
    * will have tag label as unknown.
    * 
    * @param tagIndex Tag value to be converted to String
    * @return String description of the tag in the object.
    */
   public static String getTagAsStringAndHex(int tagIndex) {
      String tagName = getTagAsString(tagIndex);
      // Only the low three bytes of the tag are printed. For example, 0x00123456 shows as
      // "(0x123456)".
      return tagName + " (" + numberToHex(tagIndex, 3) + ")";
   } 

   /**
    * Retrieve a string expression of given tagIndex in the object value.
    * If tag is not found, it will have tag label as unknown.
    * 
    * @param tagIndex Tag value to be converted to String
    * @return String description of the tag.
    */
   public static String getTagAsString(int tagIndex) {

      switch (tagIndex) {
         case 4325377:
            return Messages.getString("Utilities.103");
         case 4325378:
            return Messages.getString("Utilities.104");
         case 4325379:
            return Messages.getString("Utilities.105");
         case 4325380:
            return Messages.getString("Utilities.106");
         case 4325381:
            return Messages.getString("Utilities.107");
         case 4325382:
            return Messages.getString("Utilities.108");
         case 4325383:
            return Messages.getString("Utilities.109");
         case 4325384:
            return Messages.getString("Utilities.110");
         case 4325385:
            return Messages.getString("Utilities.111");
         case 4325386:
            return Messages.getString("Utilities.112");
         case 4325387:
            return Messages.getString("Utilities.113");
         case 4325388:
            return Messages.getString("Utilities.114");
         case 4325389:
            return Messages.getString("Utilities.115");
         case 4325390:
            return Messages.getString("Utilities.116");
         case 4325391:
            return Messages.getString("Utilities.117");
         case 4325392:
            return Messages.getString("Utilities.118");
         case 4325393:
            return Messages.getString("Utilities.119");
         case 4325394:
            return Messages.getString("Utilities.120");
         case 4325395:
            return Messages.getString("Utilities.121");
         case 4325397:
            return Messages.getString("Utilities.122");
         case 4325398:
            return Messages.getString(Messages.getString("Utilities.496"));
         case 4325399:
            return Messages.getString(Messages.getString("Utilities.497"));
         case 4325400:
            return Messages.getString("Utilities.123");
         case 4325401:
            return Messages.getString("Utilities.124");
         case 4325402:
            return Messages.getString("Utilities.125");
         case 4325403:
            return Messages.getString("Utilities.126");
         case 4325404:
            return Messages.getString("Utilities.127");
         case 4325405:
            return Messages.getString("Utilities.128");
         case 4325406:
            return Messages.getString("Utilities.129");
         case 4325407:
            return Messages.getString("Utilities.130");
         case 4325408:
            return Messages.getString("Utilities.131");
         case 4325409:
            return Messages.getString("Utilities.132");
         case 4325410:
            return Messages.getString("Utilities.133");
         case 4325411:
            return Messages.getString("Utilities.134");
         case 4325412:
            return Messages.getString("Utilities.135");
         case 4325413:
            return Messages.getString("Utilities.136");
         case 4325414:
            return Messages.getString("Utilities.137");
         case 4325415:
            return Messages.getString("Utilities.138");
         case 4325416:
            return Messages.getString("Utilities.139");
         case 4325418:
            return Messages.getString("Utilities.140");
         case 4325419:
            return Messages.getString("Utilities.141");
         case 4325420:
            return Messages.getString("Utilities.142");
         case 4325421:
            return Messages.getString("Utilities.143");
         case 4325422:
            return Messages.getString("Utilities.144");
         case 4325423:
            return Messages.getString("Utilities.145");
         case 4325424:
            return Messages.getString("Utilities.146");         
         case 4325425:
            return Messages.getString("Utilities.147");
         case 4325426:
            return Messages.getString("Utilities.148");
         case 4325427:
            return Messages.getString("Utilities.149");
         case 4325428:
            return Messages.getString("Utilities.150");
         case 4325429:
            return Messages.getString("Utilities.151");
         case 4325430:
            return Messages.getString("Utilities.152");
         case 4325431:
            return Messages.getString("Utilities.153");
         case 4325432:
            return Messages.getString("Utilities.154");
         case 4325433:
            return Messages.getString("Utilities.155");
         case 4325434:
            return Messages.getString("Utilities.156");
         case 4325435:
            return Messages.getString("Utilities.157");
         case 4325436:
            return Messages.getString("Utilities.158");
         case 4325437:
            return Messages.getString("Utilities.159");
         case 4325438:
            return Messages.getString("Utilities.160");
         case 4325439:
            return Messages.getString("Utilities.161");
         case 4325440:
            return Messages.getString("Utilities.162");
         case 4325442:
            return Messages.getString("Utilities.166");
         case 4325443:
            return Messages.getString("Utilities.163");
         case 4325444:
            return Messages.getString("Utilities.164");
         case 4325445:
            return Messages.getString("Utilities.165");
         case 4325446:
            return Messages.getString("Utilities.167");
         case 4325447:
            return Messages.getString("Utilities.168");
         case 4325448:
            return Messages.getString("Utilities.169");
         case 4325449:
            return Messages.getString("Utilities.170");
         case 4325450:
            return Messages.getString("Utilities.171");
         case 4325451:
            return Messages.getString("Utilities.172");
         case 4325452:
            return Messages.getString("Utilities.173");
         case 4325453:
            return Messages.getString("Utilities.174");
         case 4325454:
            return Messages.getString("Utilities.175");
         case 4325455:
            return Messages.getString("Utilities.176");
         case 4325456:
            return Messages.getString("Utilities.177");
         case 4325457:
            return Messages.getString("Utilities.178");
         case 4325458:
            return Messages.getString("Utilities.179");
         case 4325459:
            return Messages.getString("Utilities.180");
         case 4325460:
            return Messages.getString("Utilities.181");
         case 4325461:
            return Messages.getString("Utilities.182");
         case 4325462:
            return Messages.getString("Utilities.183");
         case 4325463:
            return Messages.getString("Utilities.184");
         case 4325464:
            return Messages.getString("Utilities.185");
         case 4325465:
            return Messages.getString("Utilities.186");   
         case 4325466:
            return Messages.getString("Utilities.187");   
         case 4325467:
            return Messages.getString("Utilities.188");
         case 4325468:
            return Messages.getString("Utilities.189");
         case 4325469:
            return Messages.getString("Utilities.190");
         case 4325470:
            return Messages.getString("Utilities.191");
         case 4325471:
            return Messages.getString("Utilities.192");
         case 4325472:
            return Messages.getString("Utilities.194");
         case 4325473:
            return Messages.getString("Utilities.195");
         case 4325474:
            return Messages.getString("Utilities.196");
         case 4325475:
            return Messages.getString("Utilities.197");   
         case 4325476:
            return Messages.getString("Utilities.198");
         case 4325477:
            return Messages.getString("Utilities.199");
         case 4325478:
            return Messages.getString("Utilities.200");
         case 4325479:
            return Messages.getString("Utilities.201");
         case 4325480:
            return Messages.getString("Utilities.202");
         case 4325481:
            return Messages.getString("Utilities.203");
         case 4325482:
            return Messages.getString("Utilities.204");  
         case 4325483:
            return Messages.getString("Utilities.205");
         case 4325484:
            return Messages.getString("Utilities.206");
         case 4325485:
            return Messages.getString("Utilities.207");
         case 4325486:
            return Messages.getString("Utilities.208");
         case 4325487:
            return Messages.getString("Utilities.209");
         case 4325488:
            return Messages.getString("Utilities.210");
         case 4325489:
            return Messages.getString("Utilities.211");
         case 4325490:
            return Messages.getString("Utilities.212");
         case 4325491:
        	 return Messages.getString(Messages.getString("Utilities.498"));
         case 4325492:
            return Messages.getString("Utilities.213");
         case 4325493:
            return Messages.getString("Utilities.214");
         case 4325494:
            return Messages.getString("Utilities.215");
         case 4325495:
            return Messages.getString("Utilities.216");
         case 4325496:
            return Messages.getString("Utilities.217");
         case 4325497:
            return Messages.getString("Utilities.218");
         case 4325498:
            return Messages.getString("Utilities.219");
         case 4325499:
            return Messages.getString("Utilities.220");
         case 4325500:
            return Messages.getString("Utilities.221"); 
         case 4325501:
            return Messages.getString("Utilities.222");   
         case 4325502:
            return Messages.getString("Utilities.223");   
         case 4325503:
            return Messages.getString("Utilities.224");
         case 4325504:
            return Messages.getString("Utilities.225"); 
         case 4325505:
            return Messages.getString("Utilities.226"); 
         case 4325506:
            return Messages.getString("Utilities.227");
         case 4325507:
            return Messages.getString("Utilities.228");
         case 4325508:
            return Messages.getString("Utilities.229");
         case 4325509:
            return Messages.getString("Utilities.230");
         case 4325510:
            return Messages.getString("Utilities.231");
         case 4325511:
            return Messages.getString("Utilities.232");
         case 4325512:
            return Messages.getString("Utilities.233");
         case 4325513:
            return Messages.getString("Utilities.234");
         case 4325514:
            return Messages.getString("Utilities.235");
         case 4325515:
            return Messages.getString("Utilities.236");
         case 4325516:
            return Messages.getString("Utilities.237");
         case 4325517:
            return Messages.getString("Utilities.238");
         case 4325518:
            return Messages.getString("Utilities.239");
         case 4325519:
            return Messages.getString("Utilities.240");
         case 4325520:
            return Messages.getString("Utilities.241");
         case 4325521:
            return Messages.getString("Utilities.243");
         case 4325522:
            return Messages.getString("Utilities.244");
         case 4325523:
            return Messages.getString("Utilities.246");
         case 4325524:
            return Messages.getString("Utilities.245");
         case 4325525:
            return Messages.getString("Utilities.247");
         case 4325526:
            return Messages.getString("Utilities.248");
         case 4325527:
            return Messages.getString("Utilities.249");
         case 4325528:
            return Messages.getString("Utilities.250");
         case 4325529:
            return Messages.getString("Utilities.251");
         case 4325530:
            return Messages.getString("Utilities.252");
         case 4325531:
            return Messages.getString("Utilities.253");
         case 4325532:
            return Messages.getString("Utilities.254");
         case 4325533:
            return Messages.getString("Utilities.255");
         case 4325534:
            return Messages.getString("Utilities.256");
         case 4325535:
            return Messages.getString("Utilities.257");
         case 4325536:
            return Messages.getString("Utilities.258");             
         default:
          // Unlisted tags return the bundle's unknown label rather than null, so callers can
          // always print the result.
          return Messages.getString("Utilities.259");
      }

   }

   public static String getTypeAsString(byte type){

      // The hex form is inserted into every message, known type or not. For example, type 7
      // contributes "0x07".
      String typeStr = Utilities.byteToHex(type);
      switch (type) {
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
    * Return the algorithm as a string.
    * 
    * @param cryptoAlgorithm Crypto algorithm of the object.
    * @return The algorithm name if the algorithm is a common predefined type.
    */
   public static String getCryptoAlgorithm(int cryptoAlgorithm) {
      switch (cryptoAlgorithm) {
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
         case 9:
            return ALGORITHM_HMACSHA256;
         case 11:
            return ALGORITHM_HMACSHA512;
         case 12:
            return ALGORITHM_HMACMD5;
         case 13:
            return ALGORITHM_DH;
         case 14:
            return ALGORITHM_ECDH;
         default:
            // Extension values, those with top nibble 0x8, get a generic label that includes their
            // hex value.
            if (Utilities.isExtension(cryptoAlgorithm, Integer.MIN_VALUE, -268435456)) {
               logger.debug(MessageFormat.format(Messages.getString("Utilities.282"), Utilities.intToHex(cryptoAlgorithm) ) );
               return MessageFormat.format(Messages.getString("Utilities.283"), Utilities.intToHex(cryptoAlgorithm));
            }
            else {
               logger.error(MessageFormat.format(Messages.getString("Utilities.284"), Utilities.intToHex(cryptoAlgorithm)) );
               // Unlisted values outside the extension range return null here. Most other lookups
               // in this class return an empty string instead.
               return null;
            }
      }
   }


   /**
    * Return the algorithm value.
    * 
    * @param algoName Name of the algorithm.
    * @return The value of the algorithm.
    * @throws KMIPException the algorithm is null or not supported
    */
   public static int getCryptographicAlgorithm(String algoName) throws KMIPException {

      // A null name and an unmatched name both raise code 256.
      if (algoName == null) {
         throw new KMIPException(256, Messages.getString("Utilities.480"));
      }
      
      // Some algorithms have different name in Java from KMIP, but same mechanisms
      if (ALGORITHM_AES.equals(algoName)) return 3;
      if (ALGORITHM_RSA.equals(algoName)) return 4;
      // Both the Java name DESede and 3DES map to 2, but getCryptoAlgorithm maps 2 back to 3DES
      // only.
      if (ALGORITHM_DESede.equals(algoName) || ALGORITHM_3DES.equals(algoName)) return 2;
      if (ALGORITHM_DES.equals(algoName)) return 1;
      if (ALGORITHM_DSA.equals(algoName)) return 5;
      if (Messages.getString("Utilities.481").equals(algoName)) return 6;
      // From here on, names are compared ignoring case, while the checks above are case-sensitive.
      // So "aes" is rejected and "hmacsha1" is accepted.
      if (ALGORITHM_HMACSHA1.toLowerCase().equals(algoName.toLowerCase())) return 7;
      // HmacSHA2 is accepted as an alias for 9 and HmacSHA5 for 11. The reverse lookup returns the
      // full names.
      if (ALGORITHM_HMACSHA256.toLowerCase().equals(algoName.toLowerCase()) ||
          ALGORITHM_HMACSHA2.toLowerCase().equals(algoName.toLowerCase())) {
          return 9;
      }

      if (ALGORITHM_HMACSHA512.toLowerCase().equals(algoName.toLowerCase()) ||
          ALGORITHM_HMACSHA5.toLowerCase().equals(algoName.toLowerCase())) {
          return 11;
      }
      if (ALGORITHM_HMACMD5.toLowerCase().equals(algoName.toLowerCase())) return 12;
      if (ALGORITHM_DH.toLowerCase().equals(algoName.toLowerCase())) return 13;
      if (ALGORITHM_ECDH.toLowerCase().equals(algoName.toLowerCase())) return 14;

      logger.error( MessageFormat.format( Messages.getString("Utilities.493"), algoName) );
      throw new KMIPException(256, 
            MessageFormat.format(Messages.getString("Utilities.494"), algoName));

   }

   
   /**
    * Return the key format value.
    * 
    * @param formatName name of the key format
    * @return The key format type.
    * @throws InvalidAlgorithmParameterException Key format is not recognized.
    */
   public static int getKeyFormatType(String formatName) throws InvalidAlgorithmParameterException {
      // Matching is exact and case-sensitive, and PKCS8 and PKCS#8 both give 4. A null name
      // matches nothing and ends in the exception below.
      if (Utilities.FORMAT_RAW.equals(formatName)) return 1;
      if (Utilities.FORMAT_PKCS8.equals(formatName) || Utilities.FORMAT_PKCS_8.equals(formatName)) {
         return 4;
      }
      if (Utilities.FORMAT_X509.equals(formatName)) return 5;
      
      throw new InvalidAlgorithmParameterException(
            MessageFormat.format(Messages.getString("Utilities.485"), formatName));
      
   }

   
   /**
    * Gets block cipher mode in String.
    * 
    * @param cipherMode Cipher mode.
    * @return The cipher mode as a string.
    */
   public static String getBlockCipherMode (Integer cipherMode) {
      // This check must come before the switch. The switch unboxes cipherMode and would throw
      // NullPointerException on null.
      if (cipherMode == null) return null;

      switch (cipherMode) {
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
         default:
            // Same test as isExtension with mask 0xF0000000 and orig Integer.MIN_VALUE.
            if ( (cipherMode.intValue() & 0xf0000000) == Integer.MIN_VALUE) {
               return Messages.getString("Utilities.434");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.435"), Utilities.intToHex(cipherMode.intValue()) ) );
               // Unknown non-extension modes yield an empty string, not null.
               return "";
            }
      }

   }
   
   
   /**
    * Return the operation name in String.
    * 
    * @param operation Operation code defined.
    * @return Return the name of the KMIP operation
    */
   public static String getOperationAsString(int operation) {

      switch (operation) {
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
         default:
            // Same test as isExtension with mask 0xF0000000 and orig Integer.MIN_VALUE.
            if ( ( operation & 0xf0000000) == Integer.MIN_VALUE) {
               return Messages.getString("Utilities.313");
            }
            else {
               logger.error( MessageFormat.format(Messages.getString("Utilities.314"), Utilities.intToHex(operation) ) );
               return "";
            }
      }

   }

   /**
    * Return the object name in String.
    * 
    * @param objectType Type of the object
    * @return Return the object name in String.
    */
   public static String getObjectTypeAsString(int objectType) {

      switch (objectType) {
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
         default:
            if (isExtension(objectType, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.325");
            }
            else {
               logger.error( MessageFormat.format(Messages.getString("Utilities.326"), Utilities.intToHex(objectType) ) );
               return "";
            }
      }
      
   }

   /**
    * Return padding methods in String.
    * 
    * @param paddingMethod Padding method code defined.
    * @return String value of the padding method
    */
   public static String getPaddingMethodAsString (int paddingMethod) {

      switch (paddingMethod) {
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
         default:
            if (isExtension(paddingMethod, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.445");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.446"), Utilities.intToHex(paddingMethod) ) );
               return "";
            }
      }
      
   }

   /**
    * Return wrapping method in String
    * 
    * @param wrappingMethod Wrapping method code defined.
    * @return String value of the wrapping method.  Empty if the wrapping method is not recognized.
    */
   public static String getWrappingMethodAsString (int wrappingMethod) {

      switch (wrappingMethod) {
         case 1:
            return Messages.getString("Utilities.448");
         case 3:
            return Messages.getString("Utilities.449");
         case 2:
            return Messages.getString("Utilities.450");
         case 4:
            return Messages.getString("Utilities.451");
         case 5:
        	return Messages.getString("Utilities.452");
         default:
            if (isExtension(wrappingMethod, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.454");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.455"), Utilities.intToHex(wrappingMethod) ) );
               return "";
            }
      }
   }
   
   /**
    * Retrieve a string expression of a value for the specified certificate type.
    * 
    * @param certificateType category of the certificate
    * @return String expression of the certificate type.
    */
   public static String getCertificateTypeAsString (int certificateType) {

      switch (certificateType) {
         case 1:
            return Messages.getString("Utilities.328");
         case 2:
            return Messages.getString("Utilities.329");
         default:
            if (isExtension(certificateType, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.330");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.331"), Utilities.intToHex(certificateType) ) );
               return "";
            }
      }
   }

   /**
    * Retrieve a string expression of a value for the specified name type.
    * 
    * @param nameType The type of the name 
    * @return Textual description of the name type
    */
   private static String getNameTypeAsString(int nameType) {
      switch (nameType) {
         case 1:
            return Messages.getString("Utilities.333");
         case 2:
            return Messages.getString("Utilities.334");
         default:
            if (isExtension(nameType, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.335");
            }
            else {
               // The value is passed as a number, so MessageFormat prints it in decimal with
               // locale grouping, for example "1,234". The sibling lookups use hex.
               logger.error( MessageFormat.format(Messages.getString("Utilities.336"), nameType) );
               return "";
            }
      }
   }

   /**
    * Retrieve a string expression of a value for the specified key format type.
    * 
    * @param formatType type of the key format.
    * @return Textual description of the key format type.
    */
   public static String getKeyFormatTypeAsString(int formatType) {
      switch (formatType) {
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
         default:
            if (isExtension(formatType, Integer.MIN_VALUE, -268435456)) {
               return MessageFormat.format(Messages.getString("Utilities.353"), Utilities.intToHex(formatType));
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.354"), Utilities.intToHex(formatType) ) );
               // Unlike the sibling lookups, an unknown format still returns a message containing
               // its hex value rather than an empty string.
               return MessageFormat.format( Messages.getString("Utilities.355"), Utilities.intToHex(formatType) );
            }
      }
   }
   
   /**
    * Return result status as a string if status is recognized.
    * 
    * @param resultStatus Result status value
    * @return Result status value in String.  Empty if unrecognized
    */
   private static String getResultStatusAsString(int resultStatus) {
      switch (resultStatus) {
         case 0:
            return Messages.getString("Utilities.356");
         case 1:
            return Messages.getString("Utilities.357");
         case 2:
            return Messages.getString("Utilities.358");
         default:
            // There is no extension range here. Every unlisted value is logged as an error and
            // returns an empty string.
            logger.error( MessageFormat.format(Messages.getString("Utilities.359"), Utilities.intToHex(resultStatus)) );
            return "";
      }
   }
   
   /**
    * Return result reason as a string if reason is recognized.
    * 
    * @param resultReason Result reason value
    * @return Result reason value in String.  
    */
   private static String getResultReasonAsString(int resultReason) {
      
      switch (resultReason) {
         case 1:
            return Messages.getString("Utilities.361");
         case 2:
            return Messages.getString("Utilities.362");
         case 3:
            return Messages.getString("Utilities.363");
         case 4:
            return Messages.getString("Utilities.364");
         case 5:
            return Messages.getString("Utilities.365");
         case 6:
            return Messages.getString("Utilities.366");
         case 7:
            return Messages.getString("Utilities.367");
         case 8:
            return Messages.getString("Utilities.368");
         case 9:
            return Messages.getString("Utilities.369");
         case 10:
            return Messages.getString("Utilities.370");
         case 12:
            return Messages.getString("Utilities.371");
         case 11:
            return Messages.getString("Utilities.372");
         case 13:
            return Messages.getString("Utilities.373");
         case 256:
            return Messages.getString("Utilities.374");
         default:
            if (isExtension(resultReason, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.375");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.376"), Utilities.intToHex(resultReason) ) );
               return "";
            }
      }
   }

	public static String getCancellationResultAsString(int cancellationResult) {

      switch (cancellationResult) {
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
       default:
          if (isExtension(cancellationResult, Integer.MIN_VALUE, -268435456)) {
             return Messages.getString("Utilities.383");
          }
          else {
             logger.error( MessageFormat.format( Messages.getString("Utilities.384"), Utilities.intToHex(cancellationResult) ) );
             return "";
          }
      }
	}
   
	
	   /**
	    * Return the revocation reason in String value
	    * 
	    * @param reason Revocation reason value for the Certificate or Key.
	    * @return String value of the revocation reason.
	    */
	   public static String getRevocationReasonAsString(int reason) {
	      switch (reason) {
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
         default:
            if (isExtension(reason, Integer.MIN_VALUE, -268435456)) {
               return Messages.getString("Utilities.395");
            }
            else {
               logger.error( MessageFormat.format( Messages.getString("Utilities.396"), Utilities.intToHex(reason) ) );
               return "";
            }
      }

	   }
	   
	   /**
	    * Determine the value of the state value and a translated value.
	    * 
	    * @param state State value
	    * @return Description of the state as a String
	    */
	   public static String getStateAsString(int state) {
	      switch (state) {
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
	         default:
	            // There is no extension range here. Every unlisted state is logged as an error and
	            // returns an empty string.
	            logger.error( MessageFormat.format(Messages.getString("Utilities.404"), Utilities.intToHex(state) ) );
	            return "";
	        }
	   }
	   
	   /**
	    * Return link type as string.
	    * 
	    * @param linkType Link type 
	    * @return String expression of the link type.
	    */
	   public static String getLinkTypeAsString(int linkType) {
	      
	      // Listed link types start at 257, so values 1 through 256 fall to the default branch.
	      switch (linkType) {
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
	         default:
	            if (isExtension(linkType, Integer.MIN_VALUE, -268435456)) {
	               return Messages.getString("Utilities.413");
	            }
	            else {
	               logger.error( MessageFormat.format(Messages.getString("Utilities.414"), Utilities.intToHex(linkType) ) );
	               return "";
	            }
	      }
	   }
   
   /**
    * Return integer array from string array.
    * If array is null, the return is also null.
    * @param args Strings holding decimal integers
    * @return The parsed integers
    */
   public static int[] toIntArray(String[] args) throws Exception {
      if (args == null) return null;
      
      // An empty input gives an empty array, while a null input gives null.
      if (args.length == 0) return new int[0];
      
      int[] iRet = new int[args.length];
      for (int i = 0; i < args.length; i++) {
         // Only decimal text is accepted. A null or non-numeric element throws
         // NumberFormatException, and no partial array is returned.
         iRet[i] = Integer.parseInt(args[i]);
      }
      
      return iRet;
   }
   
   /**
    * Print out the elements in the cert chain.
    * 
    * @param chain Certificate chain array typically retrieved from KeyStore.
    */
   public static void debugCertificates(Certificate[] chain) {

      if (chain != null) {
         logger.debug( MessageFormat.format(Messages.getString("Utilities.416"), chain.length) );
         for (int i = 0; i < chain.length; i++){
            // Null entries are skipped but keep their index, so the positions logged match the
            // array.
            if (chain[i] == null) continue;
            logger.debug( MessageFormat.format(Messages.getString("Utilities.417"), i) );
            // Subject, issuer and serial are logged only for X.509 entries; others are logged
            // through toString.
            if (chain[i] instanceof X509Certificate) {
               logger.debug( MessageFormat.format(Messages.getString("Utilities.418"), 
                     ((X509Certificate)chain[i]).getSubjectX500Principal().getName()) );
               logger.debug( MessageFormat.format(Messages.getString("Utilities.419"), 
                     ((X509Certificate)chain[i]).getIssuerX500Principal().getName()) );
               logger.debug( MessageFormat.format(Messages.getString("Utilities.420"), 
                     ((X509Certificate)chain[i]).getSerialNumber().toString()) );
            }
            else {
               logger.debug( MessageFormat.format(Messages.getString("Utilities.421"), i) );
               logger.debug(chain[i].toString());
            }
         } 
      }
      else {
         logger.debug( Messages.getString("Utilities.422") );
      }
   }
   
      public static KMIPAttribute[] getAttributes (Integer objectType, Integer length, Integer cryptoAlgorithm,
         String[] attribName, int[] attribNameType, String[] objectGroup,  String[] appNamespace,
         String[] appDatas,  String[] certItems, String[] certValues, Date activationDate, Date processStart,
         Date protectStop, Date deactivation, Integer cryptoUsageMask, String sCI) throws Exception {
      
      KMIPAttributeContainerRequest request = new KMIPAttributeContainerRequest();
      request.addObjectType(objectType);
      request.addLength(length);
      request.addAlgorithm(cryptoAlgorithm);
      if (attribName != null) {
         for (int i = 0; i < attribName.length; i++) {
            String name = attribName[i];
            Integer type = null;
            // Name types pair with names by index. A missing or too-short type array falls back to
            // the single-argument addName.
            if ( (attribNameType != null) && (attribNameType.length > i)) type = attribNameType[i];
            if (type != null) request.addName(name, type);
            else request.addName(name);
         }
      }
      
      if (objectGroup != null) {
         for (int i = 0; i < objectGroup.length; i++){
            request.addGroup(objectGroup[i]);
         }
      }
      
      if (appNamespace != null){
         for (int i = 0; i < appNamespace.length; i++) {
            String ns = appNamespace[i];
            String data = null;
            if ( (appDatas != null) && (appDatas.length > i) ){
               data = appDatas[i];
            }
            // Namespaces and data pair by index. A pair with either side null, or a namespace with
            // no matching data entry, is skipped.
            if ( (ns != null) && (data != null)){
               request.addApplicationSpecificID(ns, data);
            }
         }
      }   
            
      request.addUsageMask(cryptoUsageMask);      
      request.addContactInformation(sCI);
      
      // Dates are passed as epoch milliseconds from getTime, and only when present.
      if (activationDate != null) request.addActivationDate(activationDate.getTime());
      if (processStart != null) request.addProcessStartDate(processStart.getTime());
      if (protectStop != null) request.addProtectStopDate(protectStop.getTime());
      if (deactivation != null) request.addDeactivationDate(deactivation.getTime());

      return request.getAttributes();
         
   }

   // Not implemented; always returns null.
   public static String getHTMLBody(String body){
      return null;
   }
   
   /**
    * Remove HTML tags to make the HTML flat string
    */
   public static String removeHTMLTags (String body) {
      StringBuilder sOut = new StringBuilder();
      // 0 = text, 1 = inside a tag
      int htmlState = 0;
      // A null body throws NullPointerException.
      for (int i = 0; i < body.length(); i++) {
         if (htmlState == 0) {
            // Everything from '<' to the next '>' is dropped, so "a<b>c</b>" becomes "ac". An
            // unclosed '<' drops the rest of the string.
            if (body.charAt(i) == '<') {
               htmlState = 1;
            }
            else {
               // A '>' outside a tag is ordinary text and is kept. Character entities are copied
               // unchanged.
               sOut.append(body.charAt(i));
            }
         }
         else { // Do not append data in tag
            if (body.charAt(i) == '>') htmlState = 0;
         }
      }
      
      return sOut.toString();
   }
   
}
