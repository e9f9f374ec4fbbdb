/*
 * Command-line entry that takes exactly two arguments: a mode word matched case-insensitively
 * against table entries, and a password. One mode calls Writers.op3, encrypts with the KEYSTORE
 * handler, and writes the digest into a file in the keystore directory whose name is built from
 * that digest. Two other modes encrypt or decrypt with the handler the factory returns for a null
 * type and print the result. Any exception prints its trace and exits with -1.
 */
package com.ibm.tklm.obfuscation.utils;

import com.ibm.tklm.obfuscation.handlers.HandlerType;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.store.Writers;

import java.io.File;

public class PasswordTool {

    private final static String[] strings;
    
	public static void main(java.lang.String[] parameters) {
		try {
			
			if (parameters.length != 2){
				// Printing the array shows its type and hash code, not the arguments, before the
				// usage text and exit -1.
				System.out.println(parameters); 
				System.out.println(strings[0]);
				System.exit(-1);
			}
			
			if(strings[4].equalsIgnoreCase(parameters[0]) ){

				String password = parameters[1];
				Writers.op3(); 
				PasswordHandler encoder = com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory.getInstance().getPasswordHandler(HandlerType.KEYSTORE);
				String digest = encoder.encrypt(password);
				// Both the file name and its contents are the digest; the contents are its bytes
				// in the platform default charset.
				FileUtils.writeBytes(FileUtils.getKeystoreDir() + File.separator + digest + "" + strings[2] , digest.getBytes());				
			
			}
			
			

			// A separate if chain, so the keystore mode check above does not stop these matches
			// from being tested.
			if(strings[1].equalsIgnoreCase(parameters[0]) ){

				String password = parameters[1];
				PasswordHandler encoder = com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory.getInstance().getPasswordHandler(null);
				String digest = encoder.encrypt(password);
		
				System.out.println( digest);
			
			} else if(strings[3].equalsIgnoreCase(parameters[0]) ){

				String password = parameters[1];
				PasswordHandler encoder = com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory.getInstance().getPasswordHandler(null);
				String decoded  = encoder.decrypt(password);
		
				System.out.println(decoded);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

		
	
	}
    
    // Decodes the string table: length-prefixed segments from two pools, each char XORed with a 7-entry key.
    static {
		String[] decoded = new String[5];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		// Fixed length of the first segment; later lengths come from the pool itself.
		char segmentLength = 121;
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
					mask = 7;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 0x46;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 0x2a;
					break;
				case 5:
					mask = 0x24;
					break;
				default:
					mask = 0x48;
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
				segmentLength = 7;
				position = -1;
				secondPool = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
