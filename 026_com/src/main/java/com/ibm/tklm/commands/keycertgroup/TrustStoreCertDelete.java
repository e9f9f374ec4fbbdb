/*
 * Removes a trusted certificate by alias through the client and reports success with a message.
 * Any KLMException is stored on the result in place of text.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.logging.Level;

@ReadOnly
@DelModRestricted
public class TrustStoreCertDelete extends AbstractKeyCertCommand {

	public TrustStoreCertDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public TrustStoreCertDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {
			// The alias is the only parameter read, and it is required to be non-blank.
			String certAlias = getParameterStringRequiredNonBlank("alias");

			trace(Level.FINER, "doCmdExecute", "TrustStoreCertDelete: "
					+ ", alias=" + certAlias);

			// The success message is set only when this call returns normally. On failure the
			// catch below records the exception.
			client.deleteTrustedCertificate(certAlias);
			result.setResult(getMessage("CTGKM0001I", null));
		} catch (KLMException e) {
			// The exception is traced before being attached, so it reaches the debug log as well
			// as the caller.
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
