/*
 * Command-line entry point that takes exactly one argument and prints it after a message. It then
 * calls Writers.op3, passes the argument to EncryptionPasswordHandler.operation1 and prints the
 * result after another message. Its four messages come from two packed segments unpacked in the
 * static block.
 */
package com.ibm.tklm.obfuscation.util;

import com.ibm.tklm.obfuscation.handlers.EncryptionPasswordHandler;
import com.ibm.tklm.obfuscation.operations.Writers;

public class PasswordTool {
	private static final String messages[] = new String[4];

	static {
		// The first call returns the next free index, so the second fills the remaining slots.
		int next = unpack("", '\u0014', messages, 0);
		unpack("", '\u001a', messages, next);
	}

	// Splits a packed string into length-prefixed segments and unmasks each one
	private static int unpack(String packed, int length, String[] out, int index) {
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ mask(i));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// Position-dependent XOR mask for the packed strings
	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 35;
		case 1:
			return 107;
		case 2:
			return 48;
		case 3:
			return 109;
		case 4:
			return 62;
		case 5:
			return 60;
		default:
			return 3;
		}
	}

    public static void main(String[] args) {
        EncryptionPasswordHandler handler =new EncryptionPasswordHandler();
        String password;
        String obfuscatedPassword;

        try{
            // Exits with status -1 unless exactly one argument is given, before args[0] is read.
            if(args.length == 0 || args.length > 1) {
                System.out.println(messages[1]);
                System.exit(-1);
            }
        }catch(Exception e){
            throw e;
        }
        password = args[0];
        System.out.println( messages[0] + password );
        try {
            Writers.op3();
            obfuscatedPassword = handler.operation1(password);
            System.out.println( messages[3] + obfuscatedPassword );
        } catch(Exception e) {
			// Any exception from op3 or operation1 prints this message and a stack trace, then
			// exits with -1.
			System.out.println(messages[2]);
			e.printStackTrace();
			System.exit(-1);
		}
	}

}
