/*
 * Deletes one certificate rollover by UUID. It reads the required uuid parameter, checks its form
 * with Utils.validateUuid, and asks the shared keyRolloverService to delete a KLMKeyRollOver
 * carrying that UUID under the TS3592 base family. On success the result holds message CTGKM0001I;
 * any KLMException from validation or deletion is set on the result instead.
 */
package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class CertDefaultRolloverDelete extends AbstractDefaultRolloverCommand {

	private static final String CLASS_NAME = CertDefaultRolloverDelete.class.getName();

	public CertDefaultRolloverDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public CertDefaultRolloverDelete(CommandData cmdData)
	throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try {
			// get input parameters
			String rolloverUuid = getParameterStringRequiredNonBlank("uuid");

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "certificate rollover UUID = " + rolloverUuid);

			//validate UUID
			Utils.validateUuid(rolloverUuid);

			KLMKeyRollOver klmRollover = new KLMKeyRollOver();
			// Only the family id and the UUID are set; the record serves as the key identifying
			// which rollover to delete.
			klmRollover.setDeviceFamilyId(TS3592_BASE_FAMILY);
			klmRollover.setUuid(rolloverUuid);

			//delete certificate rollover
			keyRolloverService.deleteRollOver(klmRollover);

			// This is reached only when deleteRollOver returned without throwing.
			String resultMsg = getMessage("CTGKM0001I", null);
			result.setResult(resultMsg);
		}
		catch (KLMException e)	{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
