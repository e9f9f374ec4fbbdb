/*
 * Shared base for the pending-device commands. Each constructor fills a static PendingAutoService
 * client the first time one succeeds, and two helpers turn a user-given device type name into a
 * family name. validateDeviceGroupName matches the five default types ignoring case and returns
 * their family names; any other name must be known to DeviceService and comes back unchanged.
 * validateFamilyDeviceGroupName accepts only the five defaults. A null name passes through both
 * helpers as null.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.PendingAutoService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

/**
 * Base class for commands that modify or list pending devices
 */
public abstract class AbstractPendingDeviceCommand extends AbstractTKLMCommand {

    /**
     * Shared by every subclass and instance; it stays null while getInstance keeps throwing, and
     * each new command retries until one call succeeds.
     */
    protected static PendingAutoService client = null;

    public AbstractPendingDeviceCommand(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
        if (client == null) {
            try {
                client = PendingAutoService.getInstance();
            } catch (KLMException e) {
                // The failure is kept in the inherited getSvcException field rather than thrown,
                // so construction still completes.
                getSvcException = e;
            }
        }
    }

    public AbstractPendingDeviceCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
        // Same lazy fill as the metadata constructor, so both construction paths leave either the
        // client set or the error recorded.
        if (client == null) {
            try {
                client = PendingAutoService.getInstance();
            } catch (KLMException e) {
                getSvcException = e;
            }
        }
    }

    /**
     * Verify a device type name parameter.
     * 
     * @return A valid name.
     */
    protected String validateDeviceGroupName(String deviceTypeName) throws KLMException {

        // If there wasn't a device type specified, return
        if (deviceTypeName == null)
            return null;

        // Example: an input that equals the DS8K default type name, in any case, returns the DS8K
        // family name, not the input text.
        if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
        }

        // check with core
        final DeviceService clientDev = DeviceService.getInstance();
        // Names outside the five defaults are checked with DeviceService; a match returns the
        // caller's own spelling, not a normalized name.
        KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeName);
        if (devType == null) {
            // Unknown type fails with CTGKM0830E, with the rejected name as its argument.
            throw new KLMException("CTGKM0830E", new Object[] { deviceTypeName });
        }

        return deviceTypeName;
    }

    /**
     * Verify a device type name parameter against the base device families.
     * 
     * @return The matching family name.
     */
    protected String validateFamilyDeviceGroupName(String deviceTypeName) throws KLMException {

        // If there wasn't a device type specified, return
        if (deviceTypeName == null)
            return null;

        if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
        } else if (deviceTypeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
            return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
        }

        // Unlike validateDeviceGroupName there is no DeviceService lookup here, so a name only
        // DeviceService knows is still rejected with CTGKM1135E.
        throw new KLMException("CTGKM1135E", new Object[] { deviceTypeName });
    }

}
