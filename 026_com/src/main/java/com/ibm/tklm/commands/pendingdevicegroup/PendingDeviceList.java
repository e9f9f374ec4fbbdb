/*
 * Lists pending devices, optionally limited to one base device family, and builds the output as
 * text in a CharArrayWriter that becomes the command result. doCmdExecute validates the usage
 * parameter against the family names, fetches the devices, and writes a status line. When verbose
 * mode is on or the list is empty, it also writes a count line, then calls displayDevice for each
 * device. displayDevice and displayAttribute write through the wtr field and read the verbose
 * field, so doCmdExecute must set both before they run. Labels are localized once in static
 * blocks, and the widest label sets the padding for aligned verbose output.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PendingDeviceList extends AbstractPendingDeviceCommand {

    /**
     * Set on each run from the verbose parameter. It widens which attributes print and switches
     * labels to padded alignment.
     */
    private boolean verbose = false;
    /**
     * Output writer for the current run; null until doCmdExecute creates it.
     */
    private PrintWriter wtr = null;

    public PendingDeviceList(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public PendingDeviceList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {

        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

        try {
            String deviceUsage = getParameterString("usage");
            // Only the five default device types are accepted here; a null usage passes through as
            // null to listPendingDevices.
            String deviceTypeSet = validateFamilyDeviceGroupName(deviceUsage);
            verbose = getVerboseParameter();

            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device group = " + deviceTypeSet);

            final Collection<KLMDevice> devices = client.listPendingDevices(deviceTypeSet);
            final CharArrayWriter chWtr = new CharArrayWriter();
            wtr = new PrintWriter(chWtr);
            wtr.println(getMessage("CTGKM0001I", null));

            // The count line prints in verbose mode or when nothing was found. Example: three
            // devices without verbose print only the status line and the device blocks; zero
            // devices print a count of 0.
            if (verbose || devices == null || devices.size() == 0) {
                wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] { devices == null ? 0 : devices.size() }));
            }

            // For each device in the collection, print out its information.
            if (devices != null) {
                for (KLMDevice device : devices) {
                    // A blank line precedes each device block.
                    wtr.println();
                    displayDevice(device);
                }
            }
            wtr.close();
            result.setResult(chWtr.toString());
        } catch (KLMException e) {
            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
            result.setException(e);
        }

        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

    private void displayDevice(KLMDevice device) {

        String description = device.getDescription();
        String devTypeStr = null;

        // A type of -1 skips the lookup, so the type attribute prints with a null value.
        int devtypeInt = device.getDeviceType();
        if (devtypeInt != -1) {
            try {
                final DeviceService clientDev = DeviceService.getInstance();
                KLMDeviceType devType = clientDev.lookupDeviceType(devtypeInt);
                if (devType != null) {
                    devTypeStr = devType.getName();
                }
            } catch (KLMException e) {
                // A lookup failure does not stop the listing: the exception goes into the
                // inherited field and this device's type stays null.
                super.getSvcException = e;
            }
        }

        String normalizedDate = null;
        if (device.getPendingDate() != null) {
            // Short date style with full time style, in the default locale.
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
            normalizedDate = dateFormat.format(device.getPendingDate());
        }
        String deviceText = device.getDeviceText();
        // Pending date and device text always print first, even when null.
        displayAttribute(Labels.PENDINGDATE, normalizedDate);
        displayAttribute(Labels.DEVICETEXT, deviceText);

        String wwn = device.getWwn();
        String symAlias = device.getSymAlias();

        String keyAlias1 = device.getKeyAlias1();
        String keyAlias2 = device.getKeyAlias2();
        // Certificate length in array elements, as text; "0" when there is no certificate, which
        // later suppresses that line.
        String certLengthVal = device.getDeviceCertificate() == null ? "0" : Integer.toString(device.getDeviceCertificate().length);

        // Optional attributes print in verbose mode or when they hold text, so verbose output
        // shows empty ones too.
        if (verbose || (description != null && description.length() > 0)) {
            displayAttribute(Labels.DESCRIPTION, description);
        }

        displayAttribute(Labels.SERIALNUMBER, device.getSerialNumber());
        displayAttribute(Labels.DEVICEUUID, device.getDeviceUuid());
        displayAttribute(Labels.DEVICETYPE, devTypeStr);

        if (verbose || (wwn != null && wwn.length() != 0)) {
            displayAttribute(Labels.WWN, wwn);
        }

        if (verbose || (symAlias != null && symAlias.length() != 0)) {
            displayAttribute(Labels.SYMALIAS, symAlias);
        }

        String hostAddr = device.getIpAddress();
        // The IP address differs from the other optional attributes: it needs verbose mode and a
        // non-empty value.
        if (verbose && (hostAddr != null && hostAddr.length() > 0) ) {
            displayAttribute(Labels.IPADDRESS, hostAddr);
        }

        if (verbose || (keyAlias1 != null && keyAlias1.length() != 0)) {
            displayAttribute(Labels.KEYALIAS1, keyAlias1);
        }

        if (verbose || (keyAlias2 != null && keyAlias2.length() != 0)) {
            displayAttribute(Labels.KEYALIAS2, keyAlias2);
        }

        // Certificate length prints only in verbose mode and only when it is not zero.
        if (verbose && !("0".equals(certLengthVal))) {
            displayAttribute(Labels.CERTLENGTH, certLengthVal);
        }
    }

    private final static String HEADER_COUNT_MSG = "CTGKM0649I";

    private enum Labels {
        DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2, CERTLENGTH, PENDINGDATE, DEVICETEXT
    };

    /**
     * Localized label per attribute, filled once at class load; a label whose message lookup gives
     * null is skipped by displayAttribute.
     */
    private final static Map<Labels, String> labels = new HashMap<Labels, String>(9);

    static {
        labels.put(Labels.DESCRIPTION, getMessage("CTGKM0650I", null));
        labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
        labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
        labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));
        labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
        labels.put(Labels.SYMALIAS, getMessage("CTGKM0655I", null));
        labels.put(Labels.IPADDRESS, getMessage("CTGKM0656I", null));
        labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
        labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
        labels.put(Labels.CERTLENGTH, getMessage("CTGKM0659I", null));
        labels.put(Labels.PENDINGDATE, getMessage("CTGKM1150I", null));
        labels.put(Labels.DEVICETEXT, getMessage("CTGKM1151I", null));
    }

    /**
     * Computed in the next static block, which reads the map filled by the block above, so the two
     * blocks must stay in this order.
     */
    private static int padLength = 0;
    private static final char[] padChars;
    static {
        for (String label : labels.values()) {
            if (label != null) {
                final int length = Utils.charWidthLength(label);
                if (length > padLength) {
                    padLength = length;
                }
            }
        }
        // The widest label's display width plus 2; for example, a widest width of 14 gives
        // padLength 16 and 16 spaces in padChars.
        padLength += 2;
        padChars = new char[padLength];
        Arrays.fill(padChars, ' ');
    }

    private void displayAttribute(Labels label, String value) {

        final String nlsLabel = labels.get(label);
        if (nlsLabel != null ) {

            // Combine the label + value in a buffer close to the exact final size

            final StringBuilder line = new StringBuilder(padLength+((value==null)?4:value.length()));
            line.append(nlsLabel);

            // align entries when verbose for multiple columns
            // check length for internationalized strings
            if (verbose && line.length() < padLength) {
                // Padding uses the label's display width, not its char count, so wide characters
                // still line up; a width of 10 with padLength 16 adds 6 spaces.
                line.append(padChars, 0, padLength-Utils.charWidthLength(nlsLabel));
            } else {
                // Non-verbose output joins label and value with " = ".
                line.append(" = ");
            }

            // A null value appends as the text "null".
            line.append(value);
            wtr.println(line);

        } else {
            // A missing label skips the whole line rather than printing a bare value.
            trace(Level.FINEST, "displayAttribute", "Label text not found for "+label);
        }

    }

}
