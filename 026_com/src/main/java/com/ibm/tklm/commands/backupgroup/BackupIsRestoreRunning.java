/*
 * Reports whether a restore is running, as a short text result for the command framework.
 * doCmdExecute asks the shared client, then writes a message-key line, the boolean value and an
 * underline of '=' into an in-memory writer and stores that text as the command result. A
 * KLMException is traced and set on the result as an exception instead.
 */
package com.ibm.tklm.commands.backupgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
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
 * This command is used to determine whether a restore is currently running.
 */
@DelModRestricted
@DualClusterRestricted
@RestrictAdministration
public class BackupIsRestoreRunning extends AbstractBackupCommand {

	public BackupIsRestoreRunning(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public BackupIsRestoreRunning(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {

			// The answer comes from the client held by the parent command class; a KLMException
			// here skips all output and goes straight to the catch.
			boolean isRunning = client.isRestoreRunning();

			CharArrayWriter chWtr = new java.io.CharArrayWriter(40);
			java.io.PrintWriter wtr = new java.io.PrintWriter(chWtr);

			wtr.println(getMessage("CTGKM0001I", null));
			String hdr = String.valueOf(isRunning);

			wtr.println(isRunning);
			// The underline matches the printed value: 4 '=' characters for true, 5 for false.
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
