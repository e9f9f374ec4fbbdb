/*
 * Restores from a backup file and reports the outcome as text, possibly restarting the application
 * server afterwards. doCmdExecute reads the required file path and the password, initializes the
 * configuration, and refuses to restore when the system is read-only. Otherwise it calls the
 * client's restore and maps the status to a message with the status in parentheses and an '='
 * underline. On success it restarts the server unless the configuration turns that off. A
 * KLMException becomes a failure message with the exception text; it is not set on the result as
 * an exception.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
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
 * This command is used to run a restore from a backup file.
 */
@DelModRestricted
@RestrictAdministration
@DualClusterRestricted
public class BackupRunRestore extends AbstractBackupCommand {
	private final static String RESTORE_SUCCESSFUL_AUTO = "CTGKM0904I";  // successful, will restart automatically
	private final static String RESTORE_SUCCESSFUL = "CTGKM0907I";  // successful, user must restart
	private final static String RESTORE_UNSUCCESSFUL = "CTGKM0906I";
	private final static String RESTORE_RESULT_UNKNOWN = "CTGKM0905I";
	// restore cannot run b/c appliance is in read-only mode
	private final static String RESTORE_UNSUCCESSFUL_SYSTEM_READONLY = "CTGKM2935E";
    private PropertyResource	resource = new PropertyResource("com.ibm.tklm.messages.");

	public BackupRunRestore(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}
	
	public BackupRunRestore(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	
	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		// The writer is created outside the try so the catch can write the failure text into the
		// same buffer.
		CharArrayWriter chWtr = new java.io.CharArrayWriter(RESTORE_SUCCESSFUL.length());
		java.io.PrintWriter wtr = new java.io.PrintWriter(chWtr);

		String hdr = null;
		try {
			String backupFilePath = getParameterStringRequiredNonBlank("backupFilePath");
			String password = getOrigParameterString("password"); // don't trim
																	// or other
																	// modify
																	// this for
																	// user
																	// input
			
			String autoStr = "true";
			Config config = null;
		
			// init is called on the shared Config instance before the read-only check and before
			// autoRestartAfterRestore is read below.
			config = Config.getInstance();
			config.init();
			
			// In read-only mode the client restore is never called, and the output is a (1) line
			// with the read-only message.
			if (PropertyChecker.isSystemReadOnly()) {
				try {
					hdr = "(1) " + resource.getFormattedString(RESTORE_UNSUCCESSFUL_SYSTEM_READONLY, null);
				} catch (MissingResourceException e) {
					trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + RESTORE_UNSUCCESSFUL_SYSTEM_READONLY);
				}
			} else {
				// Restart is on by default: only the value false, in any letter case, disables it,
				// and a missing entry keeps true.
				if (config.get("autoRestartAfterRestore") != null) {
					autoStr = (String) config.get("autoRestartAfterRestore");
				}
			
				// Statuses 0, 1 and -1 are mapped to messages; any other status leaves hdr null
				// and yields an empty result.
				int status = client.restore(backupFilePath, password);
				if (status == 0) {
					debug.trace("server", CLASS_NAME, "doCmdExecute", "autoRestartAfterRestore " + autoStr);
					try {
						if (autoStr.equalsIgnoreCase("false")) {
							// don't restart the server
							debug.trace("server", CLASS_NAME, "doCmdExecute", "Continuing - autoRestartAfterRestore is false");
							hdr = "(" + status +  ") " + resource.getFormattedString(RESTORE_SUCCESSFUL, null);
						} else {
							// The message is formatted before the restart, so a missing key here
							// throws MissingResourceException and the restart is skipped as well.
							hdr = "(" + status +  ") " + resource.getFormattedString(RESTORE_SUCCESSFUL_AUTO, null);
							debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Restarting Websphere server after successful restore.");
                            try {
                                // A restart failure is only traced; the success message is still
                                // returned.
                                RestartWebSphereServer.restart();
                            } catch (KLMException e) {
                                debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Error restrating server. " + e.getMessage());
                                // nothing we can do... Either we restarted, or we won't
                            }
						}
					} catch (MissingResourceException e) {
						trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + RESTORE_SUCCESSFUL);
					}
				} else if (status == 1) {
					try {
						hdr = "(" + status +  ") " + resource.getFormattedString(RESTORE_UNSUCCESSFUL, null);
					} catch (MissingResourceException e) {
						trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + RESTORE_UNSUCCESSFUL);
					}
				} else if (status == -1) {
					try {
						hdr = "(" + status +  ") " + resource.getFormattedString(RESTORE_RESULT_UNKNOWN, null);
					} catch (MissingResourceException e) {
						trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + RESTORE_RESULT_UNKNOWN);
					}
				}
			
			}
			
			if (hdr != null) {
				wtr.println(hdr);
				char[] ul = null;
				// The underline spans the whole header unless its last newline is at index 80 or
				// later, when it is fixed at 80; for example, "(0) " plus a 40-character message
				// with no newline gives 44 '=' characters.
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
				// Any KLMException, including one from reading the required file path, is reported
				// as status (1) with the exception's localized message on the next line; the
				// underline counts that message plus its leading newline.
				hdr = "(1) " + resource.getFormattedString(RESTORE_UNSUCCESSFUL, null);
				String errMsg = "\n" + e.getLocalizedMessage();
				hdr += errMsg;
				wtr.println(hdr);
				char[] ul = null;
				int l = errMsg.lastIndexOf(0x0A);
				if (l < 80) ul = new char[errMsg.length()];
				else ul = new char[80];
				Arrays.fill(ul, '=');
				wtr.println(ul);
				wtr.println();
				wtr.close();
				
			} catch (MissingResourceException e1) {
				trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + RESTORE_RESULT_UNKNOWN);
			}
			// The result is set even if the failure message key is missing; it then holds only
			// what was written before the exception.
			result.setResult(chWtr.toString());
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
