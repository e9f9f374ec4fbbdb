/*
 * Reads a JDBC password from the console while a Password$PasswordMask thread prints mask text,
 * then keeps it for getJdbcPassword. That getter returns null until readJdbcPassword runs, and
 * also when the read fails. The static block builds a two-entry table: entry 1 names the
 * PropertyResource bundle and entry 0 is the key for the prompt.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Password {
	private BufferedReader br = null;
	private String jdbcPassword = null;

	private String promptPassword(String prompt) {
		Password$PasswordMask pm = new Password$PasswordMask(this);
		pm.start();
		pm.setMask(true);
		System.out.print(prompt);
		String password = null;
		if (br == null)
			br = new BufferedReader(new InputStreamReader(System.in));
		try {
			password = br.readLine();
		} catch (IOException ioe) {
		}

		// The mask is turned off before the thread is stopped, and the loop then spins on isAlive
		// until the thread exits, so no mask text prints after the password is returned.
		pm.setMask(false);
		pm.setDone(true);

		// wait for the masking thread to finish
		while (pm.isAlive());

		return password;
	}

	public void readJdbcPassword() {		
		jdbcPassword = promptPassword(propertyResource.getString(encodedStrings[0]));
	}

	/**
	 * Returns jdbcPassword.
	 * 
	 * @return the JDBC password
	 */
	public String getJdbcPassword() {
		return jdbcPassword;
	}

	private static PropertyResource propertyResource = null;
	private static final String[] encodedStrings;

	static {
		String[] strings = new String[2];
		int index = 0;
		int state = -1;
		String encodedString = ""; //$NON-NLS-1$
		MAIN:
		for (;;) {
			final int state1 = state;
			final char[] encoded = encodedString.toCharArray();
			for (int i = 0, length = encoded.length; i < length; i++) {
				int key;
				switch (i % 5) {
					case 0: {
						key = 0x7F;
						break;
					}
					case 1: {
						key = 0x32;
						break;
					}
					case 2: {
						key = 0x74;
						break;
					}
					case 3: {
						key = 0x6A;
						break;
					}
					default: {
						key = 0x44;
					}
				}
				encoded[i] ^= key;
			}
			final String s = new String(encoded).intern();
			// The first pass has state -1 and hits default, which fills strings[0] and moves to
			// state 0; the second pass fills strings[1] and leaves MAIN.
			switch (state1) {
				default: {
					strings[index] = s;
					index = 1;
					encodedString = "";  //$NON-NLS-1$
					state = 0;
					continue;
				}
				case 0: {
					strings[index] = s;
					break MAIN;
				}
			}
		}
		encodedStrings = strings;
		propertyResource = new PropertyResource(
				encodedStrings[1]);
	}
}
