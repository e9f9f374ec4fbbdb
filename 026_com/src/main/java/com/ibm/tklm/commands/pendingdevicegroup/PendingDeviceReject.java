/*
 * Command that rejects one pending device by its required non-blank deviceUUID through the shared
 * PendingAutoService client. The int status picks the message: 0 gives CTGKM0001I and anything
 * else CTGKM0002E. A KLMException is placed on the result in place of a message.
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
 * Reject pending devices.
 */
@ReadOnly
public class PendingDeviceReject extends AbstractPendingDeviceCommand {

    public PendingDeviceReject(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public PendingDeviceReject(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {

        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {

            String deviceUUID = getParameterStringRequiredNonBlank("deviceUUID");

            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device UUID = " + deviceUUID);

            // Unlike accept, no usage or text is read; the UUID alone identifies the device to
            // reject.
            int success = client.rejectPendingDevice(deviceUUID);
            String resultMsg = null;
            if (success == 0) {
                resultMsg = getMessage("CTGKM0001I", null);
            } else {
                resultMsg = getMessage("CTGKM0002E", null);
            }
            result.setResult(resultMsg);
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            // The exception is traced and returned on the result, so the command never throws to
            // its caller.
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }
}
