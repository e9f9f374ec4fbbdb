/*
 * Random-value and key-material helpers. Letter and digit strings draw characters from table
 * entries via SecureRandom; byte arrays of fixed or random length are passed through
 * ByteEncoder.mix or createBytes; copyRange copies a one-based inclusive range; generateSecretKey
 * uses KeyGenerator seeded by a SecureRandom of a table-named algorithm. The three public
 * constants are assigned from the table only after it is decoded at class load.
 */
package com.ibm.tklm.obfuscation.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.ibm.tklm.obfuscation.data.ByteRange;
import com.ibm.tklm.obfuscation.data.KeyIds;

public class RandomKeys {

	/**
	 * Holds strings[2], the same text randomLetters draws its characters from.
	 */
	public final static String  defaultCharset;
	/**
	 * Holds strings[3], the text randomDigits draws its characters from.
	 */
	public final static String  alphabetLower;
	/**
	 * Holds strings[8], the same text generateSecretKey passes to SecureRandom.getInstance.
	 */
	public final static String  alphabetDigits;
	
	private static final String[] strings;
	
	 /************************************************************************
     *                                                          *
     * G e n e r a t i o n     M e t h o d s      *
     *                                       *
     ************************************************************************/
    public static byte[] getPrefixedRandomBytes(KeyIds label) throws Exception{
    	// Picks a table prefix for K1 to K4 and appends seven random letters; any other label,
    	// null included, leaves value null, so concatenation yields "null" followed by the letters
    	// before encoding with the charset named by strings[10].
    	String value = null;
    	byte[] result = null;
    	String extra = randomLetters(7);
    	if( label == KeyIds.K4){
    		value = strings[9];
    	}else if (label == KeyIds.K1){
    		value = strings[7];
    	}else if (label == KeyIds.K2){
    		value = strings[1];
    	}else if (label == KeyIds.K3){
    		value = strings[5];
    	}
    	
    	value = value + extra;
    	try{
    		result = value.getBytes(strings[10]);
    	}catch (UnsupportedEncodingException e){
    		e.printStackTrace();
    		throw e;
    	}
    	return result;
    }

        /**
         * The span is computed in long so it cannot overflow int, then scaled by nextDouble in
         * [0,1) and truncated; randomBetween(1,77) has span 77 and yields 1 to 77 inclusive.
         */
        public static int randomBetween(int lower, int upper){
    	return (int) ( (long) (((long) upper - lower + 1L) * new Random().nextDouble()) + lower);
    }
       
    /**
     * Builds a digit string of 1 to 77 characters and returns its bytes in the platform default
     * charset.
     */
    public static byte[] randomStringBytes() throws Exception{
    	String value = randomDigits(RandomKeys.randomBetween(1,77));
    	ByteEncoder.encode(value.getBytes());
		byte[] bytes =  value.getBytes();
		return bytes;
    }
    
    public static byte[] randomEightBytes() {
    	byte[] sess = new byte[8];
		Random r = new SecureRandom();
    	r.nextBytes(sess);
		ByteEncoder.mix(sess);
		return sess;
    }
    
    /**
     * Length is drawn from 10 to 100 inclusive and passed to ByteEncoder.createBytes.
     */
    public static byte[] randomLengthBytes() throws Exception{
    	int length = RandomKeys.randomBetween(10,100);
    	return ByteEncoder.createBytes(length);
    }
    
    /** Create a byte array of between 1 and 78 bytes. */ 
    public static byte[] randomSizedBytes(){
    	int length = RandomKeys.randomBetween(1,78);
    	byte[] sess = new byte[length];
		Random r = new SecureRandom();
    	r.nextBytes(sess);
		ByteEncoder.mix(sess);
		return sess;
    }
    
	public static String getRangeText(ByteRange range) throws IOException
	{
		return ByteEncoder.encode(copyRange(range));
	}

	
    
	
	/**
	 * start and end are one-based and inclusive: start 3, end 5 gives size 3 and copies
	 * data[2..4]; start below 1 or end past the data throws IndexOutOfBoundsException, and end
	 * below start minus one throws NegativeArraySizeException.
	 */
	public static byte [] copyRange(ByteRange range) throws IOException
	{
		int size = range.getEnd() - range.getStart() + 1;
		byte [] data = range.getData();
		byte [] retValue = new byte[size];
		System.arraycopy(data,range.getStart() - 1, retValue, 0, size);
		return retValue ;
	}

    public static byte[] randomBytes(int bytes) throws Exception{
        byte[] encoded = new byte[bytes];
        // getInstance throws NoSuchAlgorithmException if the algorithm named by strings[4] is
        // unavailable.
        SecureRandom.getInstance(strings[4]).nextBytes(encoded);
        ByteEncoder.mix(encoded);
        return encoded;
    }

    public static byte[] generateSecretKey(String algorithm, int keySize) throws Exception {
    	SecureRandom seedRandom = SecureRandom.getInstance(strings[8]);
    	KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
    	// The key generator is seeded with the table-named SecureRandom rather than a default one;
    	// the caller's algorithm and keySize must be valid for KeyGenerator.
    	keyGen.init(keySize, seedRandom);     
    
    	SecretKey secretKey = keyGen.generateKey();
    	return secretKey.getEncoded();
    }
    
    /** Method to generate a string of length countLetters. */
    private static String randomLetters(int countLetters) {
    	
    	// The bound comes from strings[6]'s length but characters come from strings[2], so
    	// strings[2] must be at least that long; the do-while always emits one character, so 0
    	// still yields one letter, while 7 yields seven.
    	int countLetters_l =  countLetters;
       SecureRandom generator = new SecureRandom();
       StringBuilder stringBuilder = new StringBuilder();
       int i = 1;
       int MAX_CHAR = strings[6].length();
       do {
          stringBuilder.append(strings[2].charAt(generator.nextInt(MAX_CHAR)));
          i++;
       } while (i < countLetters_l + 1);
       return stringBuilder.toString();
    }
    
    /** Method to generate a string of length countLetters. */
    private static String randomDigits(int countLetters) {
       // Same shape as randomLetters: the bound is strings[0]'s length, characters come from
       // strings[3], and at least one digit is always produced.
       SecureRandom generator = new SecureRandom();
       StringBuilder stringBuilder = new StringBuilder();
       int i = 1;
       int MAX_CHAR = strings[0].length();
       do {
          stringBuilder.append(strings[3].charAt(generator.nextInt(MAX_CHAR)));
          i++;
       } while (i < countLetters + 1);
       return stringBuilder.toString();
    }
  
    // Decodes the string table: length-prefixed segments from two pools, each char XORed with a 7-entry key.
    static {
		String[] decoded = new String[11];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		char segmentLength = 62;
		boolean secondPool = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = pool.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 0x1e;
					break;
				default:
					mask = 0x5c;
					break;
				}
				chars[index] = (char) (chars[index] ^ mask);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position = position + segmentLength;
			if (position < poolLength) {
				segmentLength = pool.charAt(position);
			} else if (!secondPool) {
				pool = "";
				poolLength = pool.length();
				segmentLength = 3;
				position = -1;
				secondPool = true;
			} else {
				break;
			}
		}
		strings = decoded;
		// These assignments must follow the loop, since they read the decoded table.
		alphabetDigits = strings[8];
		alphabetLower = strings[3];
		defaultCharset = strings[2];
	}
}
