// Stand-in for com.ibm.security.krb5.internal.ktab.KeyTab (the maker's Kerberos library), written from its callers.
package com.ibm.security.krb5.internal.ktab;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A Kerberos keytab file. It is valid when it starts with the keytab version 0x0501 or 0x0502
 * and its entries (each a 4-byte length and that many bytes; a negative length marks a hole)
 * fill the file exactly.
 */
public class KeyTab {

	private final boolean valid;

	private KeyTab(File file) {
		valid = check(file);
	}

	public static KeyTab getInstance(File file) {
		return new KeyTab(file);
	}

	public boolean isValid() {
		return valid;
	}

	private static boolean check(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			int version = in.readUnsignedShort();
			if (version != 0x0501 && version != 0x0502) {
				return false;
			}
			long left = file.length() - 2;
			while (left > 0) {
				if (left < 4) {
					return false;
				}
				long size = Math.abs((long) in.readInt());
				left -= 4;
				if (size > left || in.skip(size) != size) {
					return false;
				}
				left -= size;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
