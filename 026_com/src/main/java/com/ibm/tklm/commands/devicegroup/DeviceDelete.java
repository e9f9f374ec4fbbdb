package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Command to delete an existing device, identified by the --uuid parameter.
 */
@ReadOnly
@DelModRestricted
public class DeviceDelete extends AbstractDeviceCommand {

    /**
     * Constructs an object. Creates new DeviceDelete object.
     * 
     * @param metadata
     * @throws CommandNotFoundException
     */
    public DeviceDelete(CommandMetadata metadata) throws CommandNotFoundException {
	// The metadata form is passed straight to AbstractDeviceCommand, which holds all shared setup.
	super(metadata);
    }

    /**
     * Constructs an object. Creates new DeviceDelete object.
     * 
     * @param cmdData
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
    public DeviceDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
	super(cmdData);
    }

    /**
     * Execute the command. Parameters are in the CommandData object. This method requests the deletion of the device.
     * 
     * @param result
     *            Store the result information.
     */
    @Override
    public void doCmdExecute(CommandResultImpl result) {
	debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

	// The UUID is checked before the delete request, so a malformed value never reaches
	// client.deviceDelete.
	try {
	    // Get the parameter values
	    String deviceUuid = getParameterString("uuid");

	    debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device UUID = " + deviceUuid);

	    // Verify the device UUID - An exception is thrown if the format is not valid.
	    Utils.validateUuid(deviceUuid);

	    // Request to delete device
	    boolean success = client.deviceDelete(deviceUuid);

	    // Set the message describing whether device was successfully deleted
	    String resultMsg;
	    // A false return is still reported as a normal result with message CTGKM0002E, not as an
	    // exception.
	    if (success)
		resultMsg = this.getMessage("CTGKM0001I", null);
	    else
		resultMsg = this.getMessage("CTGKM0002E", null);

	    result.setResult(resultMsg);
	} catch (KLMException e) {
	    // A user error occurred
	    debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
	    // A KLMException is stored on the result rather than rethrown, so the command still
	    // returns normally.
	    result.setException(e);
	}
	// Runs after both success and a caught KLMException, keeping the entry and exit traces paired.
	debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

}
