/*
 * Runs a two-argument command line whose first argument, compared without regard to case, selects
 * one of three commands from STRINGS. One command passes the second argument to the KEYSTORE
 * password handler and writes the returned string, as both file name and content, into the home
 * directory. The other two print the forward or reverse result of the handler the factory returns
 * for a null type. Any failure prints a stack trace and exits with -1.
 */
package com.ibm.tklm.obfuscation.utils;

import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.keyfile.Writers;
import com.ibm.tklm.obfuscation.password.PasswordHandler;
import com.ibm.tklm.obfuscation.password.PasswordType;

import java.io.File;

public class PasswordCli {

	public static void main(String[] args) {
		try {
			// A wrong argument count prints usage text and exits with -1 before args[0] is read.
			if (args.length != 2) {
				System.out.println(args);
				System.out.println(PasswordCli.STRINGS[4]);
				System.exit(-1);
			}
		} catch (Exception e) {
			throw e;
		}
		try {

			if (STRINGS[3].equalsIgnoreCase(args[0])) {

				String keystorePassword = args[1];

				Writers.op3();

				PasswordHandler handler = PasswordHandlerFactory.getInstance().getPasswordHandler(
						PasswordType.KEYSTORE);
				// The handler's result names the file and is also its content, so the path is the
				// home directory, a separator, that string and a fixed suffix.
				String keyfileName = handler.obfuscate(keystorePassword);
				CryptoFileUtils.writeFile(
						CryptoFileUtils.getHomeDirPath() + File.separator + keyfileName + ""
								+ STRINGS[2], keyfileName.getBytes());
			}
			// This is a separate if rather than an else-if, so after the keystore branch args[0]
			// is still tested against the two print commands.
			if (STRINGS[0].equalsIgnoreCase(args[0])) {

				PasswordHandler handler = PasswordHandlerFactory.getInstance()
						.getPasswordHandler(null);
				System.out.println(handler.obfuscate(args[1]));

			} else if (STRINGS[1].equalsIgnoreCase(args[0])) {

				PasswordHandler handler = PasswordHandlerFactory.getInstance()
						.getPasswordHandler(null);
				System.out.println(handler.deobfuscate(args[1]));
			}
		} catch (Exception e) {
			// Every failure in a command, including I/O errors from writeFile, ends with a stack
			// trace and exit status -1.
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private static final String[] STRINGS;

	// decodes the string table, first from one source and then from a second one
	static {
		// Decodes five table entries with the same loop and its own key.
		String[] as = new String[5];
		int i = 0;
		String s = "";
		int j = s.length();
		char c = '\007';
		int k = -1;
		boolean lastPart = false;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 93;
					break;
				case 4:
					key = 7;
					break;
				case 5:
					key = 26;
					break;
				default:
					key = 18;
					break;
				}
				ac[n] = (char) (ac[n] ^ key);
				n++;
			} while (n < ac.length);
			as[i++] = new String(ac).intern();
			k += c;
			if (k < j) {
				c = s.charAt(k);
			} else if (!lastPart) {
				s = "";
				j = s.length();
				c = '\004';
				k = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		STRINGS = as;
	}
}
