/*
 * Command that accepts one pending device. It reads a required non-blank deviceUUID plus optional
 * usage and deviceText, passes all three to the shared PendingAutoService client, and turns the
 * returned status into a message. A KLMException is stored on the result instead of a message.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Accept pending devices.
 */
@ReadOnly
public class PendingDeviceAccept extends AbstractPendingDeviceCommand {

    public PendingDeviceAccept(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public PendingDeviceAccept(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {

            String deviceUUID = getParameterStringRequiredNonBlank("deviceUUID");
            // The usage parameter is not run through validateDeviceGroupName, so its case and
            // spelling reach the service unchanged.
            String deviceType = getParameterString("usage");
            String deviceText = getParameterString("deviceText");

            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device UUID = " + deviceUUID + ", device type = " + deviceType + ", device text = " + deviceText);

            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "ready to accept device");
            // Refusal is reported through this int status rather than an exception.
            int success = client.acceptPendingDevice(deviceUUID, deviceType, deviceText);
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "finished accepting device");
            String resultMsg;
            // Only 0 counts as success (CTGKM0001I); any other value gives CTGKM0002E.
            if (success == 0) {
                resultMsg = getMessage("CTGKM0001I", null);
            } else {
                resultMsg = getMessage("CTGKM0002E", null);
            }
            result.setResult(resultMsg);
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
