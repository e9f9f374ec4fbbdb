/*
 * Rejects one pending machine device by sending the client a key built from two required,
 * non-blank parameters. The key is the device UUID and the machine UUID joined by "#". A return
 * code of zero gives the success message and any other code gives a general error message. A
 * KLMException is stored on the result instead.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
public class PendingMachineDeviceReject extends AbstractPendingDeviceCommand {

	public PendingMachineDeviceReject(CommandMetadata cmdMeta)
			throws CommandNotFoundException {
		super(cmdMeta);
	}

	public PendingMachineDeviceReject(CommandData commandData)
			throws CommandNotFoundException, CommandLoadException {
		super(commandData);
	}

	/**
	 * Perform the main business of the command.
	 */
	@Override
	public void doCmdExecute(CommandResultImpl cmdres) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			int remserror = 0;
			String deviceUUID = getParameterStringRequiredNonBlank("deviceUUID");
			String machID = getParameterStringRequiredNonBlank("machineUUID");
			 
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Machine ID = "+ machID);
			// For example, device "D1" and machine "M1" give the key "D1#M1".
			String machDevUUID = deviceUUID + "#" + machID;
			remserror = client.rejectPendingMachineDevice(machDevUUID);
			String outstring;
			// Only zero counts as success; every nonzero code maps to the same error text.
			if (remserror == 0) 
				outstring = getMessage("CTGKM0001I", null); 	
			else 
				outstring = getMessage("CTGKM0002E", null);
			
			cmdres.setResult(outstring);
		} catch (KLMException re) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", re);
			cmdres.setException(re);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}	
}
