/*
 * Reports whether a backup is running as text for the command framework. doCmdExecute queries the
 * parent's client and prints a message-key line, the boolean and a matching '=' underline into an
 * in-memory writer, which becomes the command result. On a KLMException nothing is printed and the
 * exception is set on the result.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.util.Arrays;

/**
 * This command is used to determine whether a backup is currently running.
 */
@RestrictAdministration
public class BackupIsRunning extends AbstractBackupCommand {

	public BackupIsRunning(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public BackupIsRunning(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {

			// If this call throws, the writer is never created and the result carries only the
			// exception.
			boolean isRunning = client.isBackupRunning();

			CharArrayWriter chWtr = new java.io.CharArrayWriter(40);
			java.io.PrintWriter wtr = new java.io.PrintWriter(chWtr);

			wtr.println(getMessage("CTGKM0001I", null));
			String hdr = String.valueOf(isRunning);

			wtr.println(isRunning);
			// Underline length follows the printed word, so true gives 4 characters and false
			// gives 5.
			char[] ul = new char[hdr.length()];
			Arrays.fill(ul, '=');
			wtr.println(ul);
			wtr.println();

			wtr.close();

			result.setResult(chWtr.toString());

		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
