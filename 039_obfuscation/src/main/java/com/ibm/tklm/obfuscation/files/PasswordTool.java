/*
 * Command-line entry point that takes exactly one argument and prints it after a table message. It
 * then calls Writers.op3, passes the argument to EncryptionPasswordHandler.operation1, and prints
 * the string returned. All console text comes from the messages table decoded in the static block.
 */
package com.ibm.tklm.obfuscation.files;

import com.ibm.tklm.obfuscation.handlers.EncryptionPasswordHandler;
import com.ibm.tklm.obfuscation.operations.Writers;

public class PasswordTool {
	private static final String[] messages;
	static {
		// Decode the string table: each XOR-masked chunk is preceded by its length;
		// the table is split over two packed strings
		String[] arrayOfString = new String[4];
		int index = 0;
		String str = "";
		int strLength = "".length();
		// Decodes two packed strings into four slots, using the same two-pass scheme as FileUtils
		// with this class's own masks.
		char chunkLength = '\u0013';
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] arrayOfChar = str.substring(pos, pos + chunkLength).toCharArray();

			for (int k = 0; k < arrayOfChar.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 19;
					break;
				}
				arrayOfChar[k] = (char) (arrayOfChar[k] ^ mask);
			}

			String str2 = new String(
					arrayOfChar).intern();
			arrayOfString[index++] = str2;

			if ((pos += chunkLength) < strLength) {
				chunkLength = str.charAt(pos);
				continue;
			}

			if (secondPart)
				break;

			str = "";
			strLength = "".length();
			chunkLength = 'D';
			pos = -1;
			secondPart = true;
		}

		messages = arrayOfString;
	}
	

	
	
	
	public static void main(String args[])
	{
		
		EncryptionPasswordHandler handler = new EncryptionPasswordHandler();
		
		String password = null;

		try {
			
			// Zero arguments, or more than one, prints the usage text and exits with -1 before
			// args[0] is read.
			if ((args.length == 0) || (args.length > 1)) {
				System.out.println(messages[2]);
				
				System.exit(-1);		
			}
					
			
			password = args[0];
			
			System.out.println(messages[3] + password);
			
			try {							
				// op3 runs before operation1; an exception from either prints a message and stack
				// trace, then exits with -1.
				Writers.op3();
				
				String encryptedPassword = handler.operation1(password);
				
				System.out
						.println(messages[0] + encryptedPassword);
				
			} catch (Exception e) {
				System.out.println(messages[1]);
				
				e.printStackTrace();
				
				System.exit(-1);

			}
			
		} catch (Exception e) {		
			throw e;

		}
		
	}

	
}
