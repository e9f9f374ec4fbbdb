/*
 * Imports a certificate file through the client as a trusted certificate under a given alias, and
 * reports success with a message. A KLMException is stored on the result instead.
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
public class TrustStoreCertAdd extends AbstractKeyCertCommand {

	public TrustStoreCertAdd(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public TrustStoreCertAdd(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {
			String certFileName = getParameterStringRequiredNonBlank("fileName");
			String certAlias = getParameterStringRequiredNonBlank("alias");
			// File name and alias are required. Format is optional and falls back to Base64 when
			// the getter returns null.
			String fileFormat = getParameterStringNonBlank("format");
			if (fileFormat == null) fileFormat = "Base64";

			// The parameters are traced at FINER before the import, so they are visible even if
			// the import fails.
			trace(Level.FINER, "doCmdExecute", "TrustStoreCertAdd: "
					+ ", alias=" + certAlias
					+ ", fileName=" + certFileName
					+ ", format=" + fileFormat);

			client.importTrustedCertificate(certFileName, fileFormat, certAlias);
			// The result text is set only after the import call returns without a KLMException.
			result.setResult(getMessage("CTGKM0001I", null));
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
