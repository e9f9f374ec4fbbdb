/*
 * Reports whether any key or certificate lacks a backup. It asks the shared backup client a yes/no
 * question and prints a status message followed by one of two messages, CTGKM1304I when the answer
 * is false and CTGKM1305I when it is true. The output is built in an in-memory writer and set as
 * the command result; a KLMException is set on the result instead.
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
import java.io.PrintWriter;

@RestrictAdministration
public class BackupIsNeeded extends AbstractBackupCommand {

	/**
	 * Replaced with a new writer on every execution, so output from an earlier run is never
	 * reused.
	 */
	private PrintWriter wtr = null;
	/**
	 * Shadows the inherited CLASS_NAME, so this command's trace entries carry its own class name.
	 */
	private static final String CLASS_NAME = BackupIsNeeded.class.getName();

	/**
	 * @param cmdData
	 * @throws CommandNotFoundException
	 * @throws CommandLoadException
	 */
	public BackupIsNeeded(CommandData cmdData) throws CommandNotFoundException,
			CommandLoadException {
		super(cmdData);
	}

	/**
	 * @param cmdData
	 * @throws CommandNotFoundException
	 */
	public BackupIsNeeded(CommandMetadata cmdData)
			throws CommandNotFoundException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		CharArrayWriter chWtr = new CharArrayWriter();
		wtr = new PrintWriter(chWtr);

		try {
			boolean exists = client.existKeyCertWithNoBackup();
			wtr.println(getMessage("CTGKM0001I", null));
	    	// no key or certificate is missing from a backup
			if (!exists){
				wtr.println(getMessage("CTGKM1304I", null));
			}  else {
				wtr.println(getMessage("CTGKM1305I", null));
			}
			result.setResult(chWtr.toString());
		} catch (KLMException ex) {
			// On failure, nothing written so far is set as the result; only the exception is
			// recorded.
			result.setException(ex);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
