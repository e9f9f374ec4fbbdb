/*
 * Deletes one secret data object through the inherited KMIP client, using the value of the
 * required uuid parameter. Any KLMException raised while reading that parameter or during the
 * delete is stored on the command result instead of being thrown.
 */
package com.ibm.tklm.commands.kmipcmdgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class SecretDataDelete extends AbstractKMIPCommand {

	private static final String CLASS_NAME = SecretDataDelete.class.getName();

	public SecretDataDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public SecretDataDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			String uuid = getParameterStringRequiredNonBlank("uuid");
			client.deleteSecretData(uuid);
		} catch (KLMException ex) {
			result.setException(ex);
		}
		// Runs after the catch, so the exit trace is written even when a KLMException was caught.
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}	
}
