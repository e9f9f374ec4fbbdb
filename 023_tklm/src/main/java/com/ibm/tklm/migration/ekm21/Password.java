/*
 * Prompts on the console for a JDBC password, running a PasswordMask thread while a line is read
 * from System.in, and stores the result for getJdbcPassword. The prompt text comes from a
 * PropertyResource whose resource name and message key are decoded once in the static initializer.
 * Until readJdbcPassword has run, getJdbcPassword returns null.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings({"unused","rawtypes"})
	public class Password  {

		private BufferedReader br = null;

		private String jdbcPassword = null;
		
		private static PropertyResource messageProperties;
		private static final String [] messageKeys;
		
		private String promptPassword(String prompt) {
			String password = null;
			PasswordMask pwdMask = new PasswordMask();
			// The mask thread is started before the prompt is printed, so it is already running
			// when reading begins.
			pwdMask.start();
			pwdMask.setMask(true);
			System.out.print(prompt);

			// Created on first use and reused by later prompts on the same Password instance.
			if(br == null)
				br = new BufferedReader(new InputStreamReader(System.in));
			try {
				// Returns null at end of input; an IOException also leaves password null.
				password = br.readLine();
			} catch(IOException e) {
			}
			pwdMask.setMask(false);
			pwdMask.setDone(true);
			// Spins until the mask thread has exited, so its printing has stopped before the
			// password is returned.
			while(pwdMask.isAlive()){}
			return password;		
		}
		/*
		 * interactively reads in the jdbc password
		 */
		public void readJdbcPassword() {
			jdbcPassword = promptPassword(messageProperties.getString(messageKeys[0]));
	    }
		public String getJdbcPassword() {
			return jdbcPassword;	
		}

		// The message keys are stored encoded; the second one names the message resource.
		static {
			String s[] = new String[2];
			s[0] = fromXorChars("".toCharArray());
			s[1] = fromXorChars("".toCharArray());
			messageKeys = s;
			messageProperties = new PropertyResource(messageKeys[1]);
		}
	
		// Each character is XORed with a key repeating every five positions.
		private static String fromXorChars(char xorData[])
		{
			int k = xorData.length;
			for (int i = 0; i < k; i++)
			{
				int key;
				switch(i % 5)
				{
				case 0:
					key = 108;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 64;
					break;
				}
				xorData[i] = (char)(xorData[i] ^ key);
			}
			return new String(xorData).intern();
		}
	}
