/*
 * Accepts a pending device bound to a machine. From the required deviceUUID and at least one of
 * machineID or machineText, it builds a KLMMachineDevice whose key joins the device UUID and a
 * machine part with "#". Machine text longer than 96 chars is refused before anything is built.
 * The object and its key go to acceptPendingMachineDevice, whose int status picks the success or
 * failure message.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * Accept pending machine devices.
 */
@ReadOnly
public class PendingMachineDeviceAccept extends AbstractPendingDeviceCommand {

    public PendingMachineDeviceAccept(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public PendingMachineDeviceAccept(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {

            String deviceUUID = getParameterStringRequiredNonBlank("deviceUUID");

            String machID = getParameterString("machineID");
            String machineText = getParameterString("machineText");

            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Machine ID = " + machID + ": Machine Text = " + machineText);

            // Fails with CTGKM1401E only when Utils.isEmptyOrNull holds for both values; either
            // one alone is enough.
            if (Utils.isEmptyOrNull(machID) && Utils.isEmptyOrNull(machineText)) {
                throw new KLMException("CTGKM1401E", new Object[] { machID, machineText });
            }

            // validate machine text for length
            validateMachineText(machineText);

            // The device carries only its UUID; no other device field is set for the accept call.
            KLMDevice dev = new KLMDevice();
            dev.setDeviceUuid(deviceUUID);
            String machUUID = null;
            KLMMachineIdentifier mid = new KLMMachineIdentifier();
            // When both are given, both go into the identifier, but machineText is assigned last
            // and wins for the key. Example: device "d1", ID "M1", text "T1" gives key "d1#T1".
            if (machID != null) {
                mid.setMachineID(machID);
                machUUID = machID;
            }
            if (machineText != null) {
                mid.setMachineText(machineText);
                machUUID = machineText;
            }
            KLMMachineDevice machDev = new KLMMachineDevice();
            machDev.setDevice(dev);
            machDev.setMachineID(mid);
            // The same composite key is stored on the object and also passed separately to the
            // service.
            final String machDevUUID = deviceUUID + "#" + machUUID;
            machDev.setMachineDeviceUuid(machDevUUID);

            int success = client.acceptPendingMachineDevice(machDev, machDevUUID);
            String resultMsg = null;
            // Only status 0 counts as success; any other value gives CTGKM0002E.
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

    /**
     * Null text is allowed; text longer than 96 UTF-16 chars throws CTGKM1434E. It returns true
     * whenever it returns, and the caller ignores the value.
     */
    private boolean validateMachineText(String machineText) throws KLMException {
        if (machineText != null) {
            if (machineText.length() <= 96) {
                return true;
            } else {
                throw new KLMException("CTGKM1434E");
            }
        }
        return true;
    }

}
