/*
 * Links a device, identified by the required deviceUUID parameter, to a machine given by a machine
 * ID, a descriptive text, or both, through the shared machine identity client. The call is
 * rejected with a CTGKM1401E KLMException when both machine values are null, and on success the
 * result is set to the CTGKM0001I message. Any KLMException is traced and then stored on the
 * result rather than thrown.
 */
package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**</br>
 * The purpose of this class is to add a machine-device relationship</br>
 *  */
@ReadOnly
public class MachineDeviceAdd  extends AbstractMachineDeviceCommand {		
		
	public MachineDeviceAdd(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);		
	}	
	
	public MachineDeviceAdd(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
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
			// Both machine values are read with the NonBlank getter, so either may come back null;
			// the check below requires at least one of them.
			machID = getParameterStringNonBlank("machineID");
			machineText = getParameterStringNonBlank("machineText");
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute",
					"Machine ID = " + machID + ": Machine Text = " + machineText);
			// check the parameter combinations
			if (!(machID != null || machineText != null)) {
				KLMException ex = new KLMException("CTGKM1401E", new Object[]{machID, machineText});
				throw ex;				
			}
			
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", 
					"Machine ID = " + machID  + ": Machine Text = " + machineText +
					": Device UUID = " + deviceUUID);
			// Either machine value may still be null here; addDevice receives both as read, along
			// with the fixed false flag.
			client.addDevice (deviceUUID, machID, machineText, false);
			
			resultMsg = getMessage("CTGKM0001I", null);
			result.setResult(resultMsg);
		} catch (KLMException ex) {
			// The exception is traced before it is stored, because the method returns normally in
			// both the success and failure paths.
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
			result.setException(ex);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
