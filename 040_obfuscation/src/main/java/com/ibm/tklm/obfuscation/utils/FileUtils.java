/*
 * Static helpers for random values, directory lookups, privileged file opening and writing, and
 * building directory and config paths from an environment variable or system property. The three
 * open methods run a privileged action and either return the stream it produced or throw the
 * IOException it returned instead, and both writeBytes overloads go through openOutputStream.
 * hasKeystoreFile and hasConfigFile combine getKeystoreDir with the two lookup methods: a missing
 * directory setting throws, while a failed lookup just reports false. Every message, key, folder
 * name and suffix comes from the strings table that the static initializer fills when the class
 * loads.
 */
package com.ibm.tklm.obfuscation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FileUtils {

	/**
	 * Set once by the static block; each method uses a fixed index into it, so the order of
	 * decoded entries must not change.
	 */
	private final static String[] strings;

	/**
	 * length counts random bytes before ByteEncoder turns them into text, so the returned string's
	 * length depends on that encoding; a negative length throws NegativeArraySizeException.
	 */
	public static String randomString(int length){
		byte [] temp = new byte[length];
		SecureRandom r = null;
		r = new SecureRandom();
		r.nextBytes(temp);
		
		return ByteEncoder.encode(temp);
		
	}
	
	/**
	 * Matches absolute paths case-insensitively and keeps overwriting result, so it returns the
	 * last match in listFiles order (which is unspecified) or null; when the path is not a
	 * directory, listFiles returns null and the loop throws NullPointerException.
	 */
	public static File  findFileBySuffix(String directoryName, String suffix) throws Exception{

		File directory = new File(directoryName);
		// get all the files from a directory
		File[] fList = directory.listFiles();
		File result = null;
		 try {
				for (int i = 0; i < fList.length ; i++) {
			    	if(fList[i].getAbsolutePath().toLowerCase().endsWith(suffix.toLowerCase()) ){
			    	 result = fList[i];
			    	
			    	}
				}
		 }catch(Exception ex){
			 throw ex;
		 }
		return result;
	}
	
	/**
	 * Unlike findFileBySuffix, a null listing is tolerated; returns the first entry SuffixFilter
	 * accepts, or null when nothing is accepted.
	 */
	public static File  findFirstFile(String directoryName, String pattern) throws Exception{
		File results = null;
		File directory = new File(directoryName);
		// get all the files from a directory
		File[] files = directory.listFiles(new SuffixFilter(pattern));
		 try {
			if(files != null && files.length> 0) {
				results = files[0];
			}
		 }catch(Exception ex){
			 throw ex;
		 }
		return results;
	}
	
	/**
	 * Each delete result is ignored and the method returns null in every case, so callers learn
	 * nothing about which files went.
	 */
	public static File  deleteMatchingFiles(String directoryName, String pattern) throws Exception{
		File results = null;
		File directory = new File(directoryName);
		// get all the files from a directory
		File[] files = directory.listFiles(new PatternFilter(pattern));
		 try {
			if(files != null && files.length> 0) {
				for(File file : files){
					file.delete();
				}
			}
		 }catch(Exception ex){
			 throw ex;
		 }
		return results;
	}

	/**
	 * doPrivileged hands back either the reader or the exception that ReaderAction caught; any
	 * non-reader result is cast to IOException and thrown.
	 */
	public static BufferedReader openReader(File file) throws IOException{
		Object result = null;
		result = AccessController.doPrivileged(new ReaderAction(file));
		if (result instanceof BufferedReader)
			return (BufferedReader) result;
		else
			throw (IOException) result;
	}

	/**
	 * Same reader-or-exception contract as openReader, with WriterAction producing the stream.
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		Object result = AccessController.doPrivileged(new WriterAction(file));
		if (result instanceof FileOutputStream)
			return (FileOutputStream) result;
		else
			throw (IOException) result;
	}
	
	/**
	 * Same contract again, with InputAction producing a FileInputStream.
	 */
	public static FileInputStream openInputStream(File file) throws IOException {
		Object result = AccessController.doPrivileged(new InputAction(file));
		if (result instanceof FileInputStream)
			return (FileInputStream) result;
		else
			throw (IOException) result;
	}

	
	/**
	 * On a write failure it prints the file name and trace, then wraps the cause in a new
	 * IOException; the finally block closes only an opened stream and only logs a close failure,
	 * so it never replaces the write's outcome.
	 */
	public static void  writeBytes(String fileName, byte[] content) throws IOException{
		FileOutputStream output  = null;
		Object result = null;
		try{
			output = openOutputStream(new File(fileName));
			output.write(content);
			output.flush();
		}catch(IOException io){
			System.out.println(strings[11] + fileName);
			io.printStackTrace();
			throw new IOException(strings[9], io );
		}
		finally{
			if(output != null )
				try {
					output.close();
				} catch (IOException e) {
					//We will swallow this one.
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Same flow as the String overload, but messages use file.getName() and different table
	 * entries.
	 */
	public static void  writeBytes(File file, byte[] content) throws IOException{
		FileOutputStream output  = null;
		try{
			output = openOutputStream(file);
			output.write(content);
			output.flush();
		}catch(IOException io){
			System.out.println(strings[0] + file.getName());
			io.printStackTrace();
			throw new IOException(strings[4], io );
		}
		finally{
			if(output != null )
				try {
					output.close();
				} catch (IOException e) {
					//We will swallow this one.
					e.printStackTrace();
				}
		}
	}
	/**
	 * The environment variable wins; the system property with the same key is only a fallback, and
	 * when both are absent a message is printed and an Exception thrown before any path is built.
	 */
	public static String getKeystoreDir() throws Exception{
		//get it as an environment variable
		String result = System.getenv(strings[13]);
		if(result == null){
			result = System.getProperty(strings[13]);
		}
		try{
			if(result == null){
				System.out.println(strings[15]);
				throw new Exception(strings[1]);
			}
		}catch(Exception e){
			throw e;
		}
		return result + File.separator + strings[14]; 
	}
	
	/**
	 * The environment key is strings[2], but the fallback property uses strings[13], the key
	 * getKeystoreDir reads; the result joins the home value with three fixed folder or file names.
	 */
	public static String getConfigPath() throws Exception{
		String tklm_home = System.getenv(strings[2]);
		if(tklm_home == null){
			tklm_home = System.getProperty(strings[13]);
		}
		try{
		if(tklm_home == null){
			System.out.println(strings[10]);
			throw new Exception ( strings[8]);
		}}catch(Exception e){
			throw e;
		}
		return tklm_home + File.separator + strings[3] + File.separator + strings[7] + File.separator + strings[12];
	}
	
	/**
	 * A missing directory setting still throws from getKeystoreDir; only errors from the lookup
	 * itself are swallowed.
	 */
	public static boolean hasKeystoreFile() throws Exception{
		String digest = getKeystoreDir();
		File keystoreFile = null;
		try{
			keystoreFile = findFileBySuffix(digest, strings[6]);
		}catch(Exception e){
			//we will eat this exception; a failed lookup counts as no file.
		}
		return (keystoreFile != null) ;
	}
	
	/**
	 * Looks in the same keystore directory as hasKeystoreFile, but takes the first entry
	 * SuffixFilter accepts for strings[5].
	 */
	public static boolean hasConfigFile() throws Exception{
		String digest = getKeystoreDir();
		File configFile = null;
		try{
			configFile=  findFirstFile(digest, strings[5]);
		}catch(Exception e){
			//we will eat this exception; a failed lookup counts as no file.
		}
		return (configFile != null) ;
	}

	/**
	 * Five random bytes are packed big-endian into the low 40 bits, so bytes 00 00 00 00 05 give
	 * 0x5; OR-ing the constant then forces bit 40 and several bits just below it, giving
	 * 0x15E00000005 here and keeping every result between 0x15E00000000 and 0x1FFFFFFFFFF.
	 */
	public static long randomLongId()  {
		byte[] bytes = new byte[5];
		SecureRandom r = new SecureRandom();
		r.nextBytes(bytes);
		
		long value = 0;
		for (int i = 0; i < bytes.length; i++)
		{
		   value = (value << 8) | (bytes[i] & 0xff);
		}
		value |= 0x0000015e00000000L;
		if(value < 0) value = randomLongId();
		
		return value;
	}
	
	
	/**
	 * year is 31,536,000,000 ms and modify is any int, so modify 2 gives now plus 63,072,000,002
	 * ms; only a negative sum triggers a fresh recursive draw.
	 */
	public static long randomFutureTime() throws NoSuchAlgorithmException{
		long year = 1000L * 60 * 60 * 24 * 365;
		long modify = (new SecureRandom().nextInt());
		long multiple = modify % 10;
		long value = System.currentTimeMillis() + (year * modify) + modify;
		if(value < 0) value = randomFutureTime();
		return value;
	}
	
	// Decodes the string table: length-prefixed segments from two pools, each char XORed with a 7-entry key.
	static {
		String[] decoded = new String[16];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		// Fixes the first segment's length; later lengths are read from the char that follows each
		// segment.
		char segmentLength = 30;
		boolean secondPool = false;
		// Starting at -1 lets the position++ at the loop top land on 0 for the first segment and
		// step past each length char afterwards.
		int position = -1;
		while (true) {
			position++;
			char[] chars = pool.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The seven-entry key cycle restarts at index 0 for every segment.
				switch (index % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 74;
					break;
				}
				chars[index] = (char) (chars[index] ^ mask);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position = position + segmentLength;
			// Switches to the second pool once, with its own first length, and stops after the
			// second pool ends.
			if (position < poolLength) {
				segmentLength = pool.charAt(position);
			} else if (!secondPool) {
				pool = "";
				poolLength = pool.length();
				segmentLength = 13;
				position = -1;
				secondPool = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}
	
}
