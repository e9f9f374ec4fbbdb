/*
 * Starts a new backup and reports its outcome as text. doCmdExecute reads the description,
 * directories, password and replica parameters and checks the password unless HSM is enabled. It
 * then calls the client's backup and maps the returned status to a message line prefixed with that
 * status in parentheses, followed by an '=' underline. A KLMException from any of these steps is
 * not set on the result as an exception; the failure message plus the exception's text become the
 * result instead, shown as status (1). isHSMEnabled wraps HSMUtil and treats a lookup failure as
 * disabled.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.logging.Level;

/**
 * This command is used to run a new backup.
 */
@RestrictAdministration
public class BackupRun extends AbstractBackupCommand {
	/**
	 * Message keys for each backup status; their text comes from the resource bundle created
	 * below.
	 */
	private final static String BACKUP_SUCCESSFUL = "CTGKM0901I";
	private final static String BACKUP_RESULT_UNKNOWN = "CTGKM0902I";
	private final static String BACKUP_UNSUCCESSFUL = "CTGKM0903I";
	private static final String BACKUP_PARTIAL_SUCCESS = "CTGKM0916W";
	private static final String INVALID_PASSWORD_LENGTH = "tklm.commands.description.backupPassword.invalid";
    private PropertyResource	resource = new PropertyResource("com.ibm.tklm.messages.");

    public BackupRun(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public BackupRun(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	@RestrictAdministration
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		// The writer is shared by the normal path and the error path, so it is created outside the
		// try; its size here is only a starting capacity and grows as text is written.
		CharArrayWriter chWtr = new java.io.CharArrayWriter(BACKUP_SUCCESSFUL.length());
		java.io.PrintWriter wtr = new java.io.PrintWriter(chWtr);
		String hdr = null;
		
		try {
			String description = getParameterStringNonBlank("description");
			String backupDirectory = getParameterStringNonBlank("backupDirectory");
			String databaseBackupDirectory = getParameterStringNonBlank("databaseBackupDirectory");
			String password = getOrigParameterString("password"); // don't
																	// trim or
																	// other
																	// modify
																	// this for
																	// user
																	// input
			Boolean replica = getReplicaParameter();
			
			// The check is skipped when HSM is enabled or no password was given; otherwise
			// surrounding spaces are removed and the trimmed value is passed to
			// Utils.checkBlankInput under the parameter name password.
			if (isHSMEnabled() || password == null) 
				; // do nothing 
			else {
				password = password.trim(); // enforce the cut off the begin and end empty space
				Utils.checkBlankInput(password, "password");
			}

			int status = client.backup(description, backupDirectory, databaseBackupDirectory, password, replica);
			// Statuses 0, 1, 2 and -1 each pick a message; any other value leaves hdr null and the
			// result is empty text. For example, status 2 yields "(2) " followed by the partial
			// success message.
			if (status == 0) {
				try {
					hdr = "(" + status +  ") " + resource.getFormattedString(BACKUP_SUCCESSFUL, null);
				} catch (MissingResourceException e) {
					trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + BACKUP_SUCCESSFUL);
				}
			} else if (status == 1) {
				try {
					hdr = "(" + status +  ") " + resource.getFormattedString(BACKUP_UNSUCCESSFUL, null);
				} catch (MissingResourceException e) {
					trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + BACKUP_UNSUCCESSFUL);
				}
            } else if (status == 2) {
				try {
					hdr = "(" + status +  ") " + resource.getFormattedString(BACKUP_PARTIAL_SUCCESS, null);
				} catch (MissingResourceException e) {
					trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + BACKUP_PARTIAL_SUCCESS);
				}
            } else if (status == -1) {
				try {
					hdr = "(" + status +  ") " + resource.getFormattedString(BACKUP_RESULT_UNKNOWN, null);
				} catch (MissingResourceException e) {
					trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + BACKUP_RESULT_UNKNOWN);
				}
			}
		
			if (hdr != null) {
				wtr.println(hdr);
				char[] ul = null;
				// With no newline in the header, lastIndexOf returns -1, so the underline is as
				// long as the whole header; only a header whose last newline sits at index 80 or
				// later gets a fixed 80-character underline.
				int l = hdr.lastIndexOf(0x0A);
				if (l < 80) ul = new char[hdr.length()];
				else ul = new char[80];
				
				Arrays.fill(ul, '=');
				wtr.println(ul);
				wtr.println();
			}
			wtr.close();

			result.setResult(chWtr.toString());
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);

			try {
				// The failure line always carries (1), whatever the cause, and the exception's
				// localized message follows on its own line.
				hdr = "(1) " + resource.getFormattedString(BACKUP_UNSUCCESSFUL, null);
				String errMsg = "\n" + e.getLocalizedMessage();
				hdr += errMsg;
				wtr.println(hdr);
				char[] ul = null;
				// errMsg begins with a newline, so l is at least 0; for a 9-character message with
				// no other newline the underline is 10 characters, counting that leading newline.
				int l = errMsg.lastIndexOf(0x0A);
				if (l < 80) ul = new char[errMsg.length()];
				else ul = new char[80];
				Arrays.fill(ul, '=');
				wtr.println(ul);
				wtr.println();
				wtr.close();

			} catch (MissingResourceException e1) {
				trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + BACKUP_UNSUCCESSFUL);
			}
			// The result is set even when the message key is missing, in which case it holds only
			// what was written before the exception, possibly nothing.
			result.setResult(chWtr.toString());
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	/**
	 * Checks if HSM is enabled
	 */
	private boolean isHSMEnabled() {
		debug.entry("klmcli", CLASS_NAME, "isHSMEnabled()");
		boolean isHSMEnabled = false;

		try {
			// A KLMException from HSMUtil is traced and false is returned, so doCmdExecute then
			// runs the password check.
			isHSMEnabled = HSMUtil.isHSMEnabled();
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "isHSMEnabled()", e.getMessage(), e);
		}

		debug.trace("klmcli", CLASS_NAME, "isHSMEnabled()", "isHSMEnabled=" + isHSMEnabled);

		return isHSMEnabled;
	}
}
