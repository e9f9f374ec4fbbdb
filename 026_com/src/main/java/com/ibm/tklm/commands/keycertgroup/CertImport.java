/*
 * Imports a certificate from a file into the key store named "defaultKeyStore" through the shared
 * client, taking a required file name and alias plus optional usage, format and device role. The
 * usage value is passed through validateCertDeviceName before use. On success the result holds
 * message CTGKM0001I; a KLMException is caught and stored on the result rather than thrown.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.Utils;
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
public class CertImport extends AbstractKeyCertCommand {
	

	public CertImport(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public CertImport(CommandData cmdData) throws CommandNotFoundException,
			CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			String certFileName = getParameterStringRequiredNonBlank("fileName");
			String certAlias = getParameterStringRequiredNonBlank("alias");
			String keyStoreAlias = "defaultKeyStore";
			String usage = getParameterString("usage");
			// getParameterString is used here rather than a required variant, so usage may be
			// absent and its validated form is handed on to the client as returned.
			String usageSet = this.validateCertDeviceName(usage);
			String fileFormat = getParameterStringNonBlank("format");
			String deviceRole = getParameterStringNonBlank("deviceRole");
			// When no format is given, the file is read as "Base64".
			if(fileFormat == null) {
				fileFormat = "Base64";
			}

			// Validate inputs
			Utils.checkBlankInput(certAlias, "alias");
			
			trace(Level.FINER, "doCmdExecute", "CertificateRequest: "
					+ "usage=" + usageSet + ", alias=" + certAlias
					+ ", keystoreName=" + keyStoreAlias + ", fileName="
					+ certFileName + ", format=" + fileFormat);

			// Argument order is file name, format, alias, key store, validated usage, then device
			// role.
			client.importCertificate(certFileName, fileFormat, certAlias,
					keyStoreAlias, usageSet, deviceRole);
			result.setResult(getMessage("CTGKM0001I", null));
		} catch (KLMException e) {
			// Catching the exception here lets the exit trace below run on both success and
			// failure.
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
