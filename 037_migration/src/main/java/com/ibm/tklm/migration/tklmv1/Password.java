package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class reads passwords from the console
 */
public class Password {
	/**
	 * Created once and reused for every prompt, so input buffered by one readLine is not lost to a
	 * second reader wrapped around System.in.
	 */
	private BufferedReader br = null;
	private String jdbcPassword = null;
	private String oldTipPassword = null;
	private String newTipPassword = null;
	private String tklmAdminPassword = null;

	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
		
	/**
	 * Invoked to prompt a password
	 * 
	 * @param 	prompt
	 * 					the prompt of what the user should enter
	 * @return	the entered password
	 */
	private String promptPassword(String prompt) {
		// Returns null on IOException or at end of input; main rejects a null password.
		String password = null;
        
		// start PasswordMask to hide the echoed input while the user types
		PasswordMask pwMask = new PasswordMask();
        pwMask.start();
        // The mask thread is started before the prompt is printed so echoed characters are
        // overwritten from the first keystroke.
        pwMask.setMask(true);
        
        System.out.print(prompt);
        
        if (br == null)
        	br = new BufferedReader(new InputStreamReader(System.in));
        
        try {
			password = br.readLine();
		} catch (IOException e) {
			
		}

        // Masking is stopped and the thread is waited for before returning, so its output does not
        // mix with the next prompt.
        pwMask.setMask(false);
        pwMask.setDone(true);
        
        while (pwMask.isAlive()) {
        	
        }
        
		return password;
	}

	/**
	 * Repeatedly overwrites the last echoed character 
	 * on System.out with an asterisk
	 */
	class PasswordMask extends Thread {
		private volatile boolean done = false;
		private boolean mask = false;

		@Override
		public void run() {
			int priority = Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try {
				while (!done) {
					if (mask) {
						// "\010" is a backspace: each pass steps back one column and prints '*'
						// over the last echoed character, about once a millisecond at maximum
						// priority.
						System.out.print("\010*");
						try {
							Thread.currentThread().sleep(1);
						} catch (InterruptedException e) {

						}
					}
				}
			} finally {
				Thread.currentThread().setPriority(priority);
			}
		}

		public void destroy() {

		}

		void setDone(boolean d) {
			done = d;
		}

		void setMask(boolean m) {
			mask = m;
		}
	}
	
	public void readJdbcPassword() {
		jdbcPassword = promptPassword(pr.getString("CTGKS0206I"));
	}

	public void readOldTipPassword() {
		// Moves the cursor back over the '*' left by the previous prompt's mask thread.
		System.out.print("\010");
		oldTipPassword = promptPassword(pr.getString("CTGKS0207I"));
	}

	public void readNewTipPassword() {
		System.out.print("\010");
		newTipPassword = promptPassword(pr.getString("CTGKS0208I"));
	}

	public void readTklmAdminPassword() {
		System.out.print("\010");
		tklmAdminPassword = promptPassword(pr.getString("CTGKS0209I"));
	}

	/**
	 * @return the jdbcPassword
	 */
	public String getJdbcPassword() {
		return jdbcPassword;
	}

	/**
	 * @return the oldTipPassword
	 */
	public String getOldTipPassword() {
		return oldTipPassword;
	}

	/**
	 * @return the newTipPassword
	 */
	public String getNewTipPassword() {
		return newTipPassword;
	}

	/**
	 * @return the tklmAdminPassword
	 */
	public String getTklmAdminPassword() {
		return tklmAdminPassword;
	}
}
