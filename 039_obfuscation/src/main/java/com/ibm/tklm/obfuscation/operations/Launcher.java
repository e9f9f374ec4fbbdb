/*
 * Command-line entry point that runs one command per call, chosen by comparing the first argument
 * with two names unmasked at class load: one rewrites the key files through Writers.op3, the other
 * passes a password to the keystore handler and prints its result. The result becomes the process
 * exit status: 0 on success, -2 or -3 when the chosen step throws, 1 after usage text.
 */
package com.ibm.tklm.obfuscation.operations;

import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

@SuppressWarnings("nls")
public class Launcher {

	/**
	 * Set only by the static initializer, which runs before main, so the equals checks in main
	 * always see decoded names.
	 */
	private static String keyFilesCommand;
	private static String passwordCommand;
	private static final String messages[];

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first packed chunk; after each chunk, the character that follows it gives
		// the next length.
		char chunkLength = 'a';
		int offset = -1;
		outer: while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int limit = chars.length;
			int pos = 0;
			boolean checkEnd = limit > 1;
			while (true) {
				// Steps alternate: unmask the character at pos, then set checkEnd to test whether
				// the whole chunk is done.
				if (!checkEnd) {
					// unmask one character with a repeating seven-value xor key
					char[] target = chars;
					int index = pos;
					while (true) {
						char ch = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 2;
								break;
							case 1:
								mask = 52;
								break;
							case 2:
								mask = 55;
								break;
							case 3:
								mask = 78;
								break;
							case 4:
								mask = 72;
								break;
							case 5:
								mask = 121;
								break;
							default:
								mask = 66;
								break;
						}
						target[index] = (char) (ch ^ mask);
						pos++;
						// Since limit is nonzero here, the loop stops after one character.
						if (limit != 0) {
							break;
						}
						target = chars;
						index = limit;
					}
					checkEnd = true;
					continue;
				}
				if (limit <= pos) {
					decoded[count++] = new String(chars).intern();
					if ((offset += chunkLength) < packedLength) {
						chunkLength = packed.charAt(offset);
						break;
					}
					break outer;
				}
				checkEnd = false;
			}
		}
		messages = decoded;
		// Index 0 holds the usage text that exitWithUsage prints.
		keyFilesCommand = messages[1];
		passwordCommand = messages[2];
	}
			
	private int writeKeyFiles(){
		
		int _retCode = 0;
		
		try {			        	
        	Writers.op3();
		} catch (Exception e) {
			// Any failure is reduced to -2; the exception itself is dropped.
			_retCode = -2;
		} 
		
		return _retCode;
	}
	
	private int storePassword( String passwordFromProtocol ){
		int _retCode = 0;        
		try {
			String digest = PasswordHandlerFactory.getInstance().getPasswordHandler(PasswordHandlerType.KEYSTORE)
					.operation1(passwordFromProtocol);
			System.out.println(digest);
			_retCode = 0;
		}catch( Exception ax ) {
			_retCode = -3;
		}
		
		return _retCode;
	}
	
	/**
	 * Exit with proper usage code.
	 */
	public static void exitWithUsage() {
		
		System.out.println(messages[0]);
		System.exit(1);
	}
	
	/**
	 * Executes one command at a time: the first command recreates the key files
	 * in the data directory, the second stores the given password to the keystore.
	 * @param args the command, followed by the password for the second command
	 */
	public static void main(String[] args){
		int _retCode = 0;
		Launcher _launcher = null;
		String _cmd = null;
		
		_launcher = new Launcher();
        
		// exitWithUsage ends the process, so args[0] below is reached only when an argument
		// exists.
		if( args == null || args.length < 1)
			exitWithUsage();
        
		_cmd = args[0];			
		
		if( _cmd.equals(keyFilesCommand)){
			_retCode = _launcher.writeKeyFiles();
		} else if( _cmd.equals(passwordCommand)){
			if(args.length < 2)
			exitWithUsage();
			
			// The password is trimmed, so surrounding spaces do not reach the handler.
			_retCode = _launcher.storePassword(args[1].trim());
			
		} else {
			_retCode = 1;
			exitWithUsage();
		}				
		
		System.exit(_retCode);		
    }
	
}
