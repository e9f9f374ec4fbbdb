/*
 * Lists the backups in a directory as a text command result. doCmdExecute reads the optional
 * backupDirectory and verbose parameters and asks the client for the backups. It then writes a
 * header with the count and the directory searched, and prints each backup either in its full
 * string form or as one pipe-separated line. Timestamps are parsed and reformatted in the default
 * locale's short date and full time style before printing. A KLMException from the parameters or
 * the client sets the exception on the result, and no text is returned.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMBackup;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.logging.Level;

/**
 * This command returns a list of existing backups.
 */
@RestrictAdministration
public class BackupList extends AbstractBackupCommand {
	/**
	 * Message key for the header line, formatted with the entry count as its only argument.
	 */
	private final static String INFO_FOUND_COUNT = "CTGKM0900I";
	
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
    /**
     * Configuration key read for the default backup directory when none is given on the command.
     */
    private static final String TKLM_BACKUP_DIR = "tklm.backup.dir";

	public BackupList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public BackupList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {

			String backupDirectory = getParameterStringNonBlank("backupDirectory");
			boolean verbose = getVerboseParameter();

			Collection<KLMBackup> backupSet = client.listBackups(backupDirectory);
			int numEntries = backupSet.size();

			// Starts at 40 characters per entry; with no backups the capacity is zero and grows as
			// the header is written.
			CharArrayWriter chWtr = new java.io.CharArrayWriter(numEntries * 40);
			java.io.PrintWriter wtr = new java.io.PrintWriter(chWtr);

			wtr.println(getMessage("CTGKM0001I", null));
			
            // The header is printed only when its message key resolves; if the key is missing, the
            // count, directory and underline are all skipped and the listing still follows.
            try {
                String hdr = resource.getFormattedString(INFO_FOUND_COUNT, new Object[] { Integer.toString(numEntries) });
                // The directory shown falls back first to the configured value and then to a
                // backup folder under the product root, so with neither a parameter nor a config
                // entry it is TKLM_ROOT, the separator and backup.
                if (backupDirectory == null) {
                    // load global configuration and use the directory
                    Config c = Config.getInstance();
                    backupDirectory = (String) c.get(TKLM_BACKUP_DIR);  //$NON-NLS-1$
                }
                if (backupDirectory == null) {
                    backupDirectory = TKLMUtil.TKLM_ROOT + File.separator + "backup";
                }
                hdr = hdr + " (" + backupDirectory + ")";
                wtr.println(hdr);
                char[] ul = new char[hdr.length()];
                Arrays.fill(ul, '=');
                wtr.println(ul);
                wtr.println();
            } catch (MissingResourceException e) {
                trace(Level.FINE, "doCmdExecute", "Message key missing from resource file: " + INFO_FOUND_COUNT);
            }

			for (KLMBackup backup : backupSet) {
				String createdTimestamp = backup.getTimestamp();

				DateFormat dateFormat = null;
				try {
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
					// If the stored timestamp does not parse in this style, the ParseException
					// leaves createdTimestamp as the original string, so the entry still prints.
					long timeInMilliSecs = dateFormat.parse(createdTimestamp).getTime();

					Date backupDate = new Date(timeInMilliSecs + 15 + 16);
					dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
					createdTimestamp = dateFormat.format(backupDate);
					
				} catch (ParseException e) {
					debug.trace("console", CLASS_NAME, "getBackups", "Unable to parse date: " + backup.getTimestamp());
				}

				if (verbose) {
					// Verbose output uses the backup's toString, so the reformatted timestamp is
					// written back into the object first; this changes the object returned by the
					// client.
					backup.setTimestamp(createdTimestamp);

					String value = backup.toString();
					wtr.println("\n\n\n");
					wtr.println(value);
				} else {
					String filePath = backup.getBackupFilePath();
					// The short form shows only the file name, without its directory.
					File f = new File(filePath);
					String fileName = f.getName();

					String osDesc = backup.getSourceOSDescription();
					String createdBy = backup.getCreatedBy();
					String descr = backup.getDescription();
					wtr.println(fileName + "  |  " + createdTimestamp + "  |  " + createdBy + "  |  " + descr + "  |  " + osDesc);
				}
			}

			wtr.close();

			result.setResult(chWtr.toString());

		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
