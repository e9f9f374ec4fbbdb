package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**<br>
 * The purpose of this class is to delete an existing machine-device relationship:<br>
 *<br>
 * Usage under WebSphere wsadmin environment:<br>
 *<br>
 *	$AdminTask MachineDeviceDelete <br>
 *  { Option }<br>
 * <br>
 *<br>
 * Option:<br>
 *	-deviceUUID <string> [-machineID <string>] [-machineText <string>]
 *<br>
 *<br>
 *  where:<br>
 *  -deviceUUID&nbsp;  Device UUID string<br>
 *  [-machineID]&nbsp;   Machine identification string<br>
 *  [-machineText]&nbsp; Machine descriptive text string<br>
 *<br>
 * Either [-machineID] or [-machineText] option must be specified<br>
 *<br>
 *<br>
 * Sample:<br>
 *<br>
 * 1) $AdminTask MachineDeviceDelete {-deviceUUID 504912184bc5bbd290f114a0215cd4c118af29eb -machineID 504912184bc5bbd290f114a0215cd4c118af29eb}
 * 2) $AdminTask MachineDeviceDelete {-deviceUUID 504912184bc5bbd290f114a0215cd4c118af29eb -machineText Machine x Description}
 *<br>
 */
@ReadOnly
@DelModRestricted
public class MachineDeviceDelete  extends AbstractMachineDeviceCommand {
	

	public MachineDeviceDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}
	
	public MachineDeviceDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		String machID;
		String machineText;
		String resultMsg;
		try {									
			String deviceUUID = getParameterStringRequiredNonBlank("deviceUUID");
			// This code neither trims nor blank-checks these values. Only null counts as missing
			// in the check below.
			machID = getParameterString("machineID");
			machineText = getParameterString("machineText");
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", 
					"Device ID = " + deviceUUID + ": Machine Text = " + machineText + ": Machine ID = " + machID);
			// check the parameter combinations
			if (!(machineText != null || machID != null)) {
				KLMException ex = new KLMException("CTGKM1401E", new Object[]{deviceUUID, machineText});
				throw ex;				
			}

			// Nothing is set on the result unless removeDevice returns normally or throws
			// KLMException. The success message follows only a normal return.
			client.removeDevice(deviceUUID, machID, machineText);
			resultMsg = getMessage("CTGKM0001I", null);
			result.setResult(resultMsg);
		} catch (KLMException ex) {
			// On failure the exception is traced and set on the result, and no result text is set.
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
			result.setException(ex);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
