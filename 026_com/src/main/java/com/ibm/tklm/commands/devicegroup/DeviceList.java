package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.GroupService;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Command to list existing devices. The devices can be restricted by the --uuid parameter and by the --type parameter.
 * With the verbose parameter, the number of devices and more attributes are displayed.
 */

public class DeviceList extends AbstractDeviceCommand {
    /** The -verbose parameter */
    private boolean verbose = false;

    /** The object for writing output */
    private PrintWriter wtr = null;

    /** Define the Labels enum */
    private enum Labels {
	/**
	 * Enum order does not set the output order; displayDevice decides the order and which labels
	 * appear.
	 */
	DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2, CERTLENGTH, DEVICETEXT, CURRENTKEY
    };

    /**
     * The capacity of 12 matches the twelve Labels constants.
     */
    private static final Map<Labels, String> labels = new HashMap<Labels, String>(12);

    /**
     * Shared by all instances and set once in the static block: the widest label width plus two.
     */
    private static int padLength = 0;

    /** Use to pad names and align columns. */
    private static final char[] padChars;

    private static final String HEADER_COUNT_MSG = "CTGKM0649I";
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
	labels.put(Labels.DEVICETEXT, getMessage("CTGKM1421I", null));
	labels.put(Labels.CURRENTKEY, getMessage("CTGKM1424I", null));

	// Labels whose message is null are skipped here and are never printed by displayAttribute.
	for (String label : labels.values()) {
	    if (label != null) {
		// Uses the same width measure that displayAttribute uses when padding, so the value
		// columns line up.
		int length = Utils.charWidthLength(label);
		if (length > padLength)
		    padLength = length;
	    }
	}
	// Two extra columns leave a gap after the widest label; for example, a widest width of 14
	// gives padLength 16 and 16 spaces in padChars.
	padLength += 2;
	padChars = new char[padLength];
	Arrays.fill(padChars, ' ');

    }

    /**
     * Constructs an object. Creates new DeviceList object.
     * 
     * @param metadata
     * @throws CommandNotFoundException
     */
    public DeviceList(CommandMetadata metadata) throws CommandNotFoundException {
	super(metadata);
    }

    /**
     * Constructs an object. Creates new DeviceList object.
     * 
     * @param cmdData
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
    public DeviceList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
	super(cmdData);
    }

    /**
     * Execute the command. Parameters are in the CommandData object.
     * 
     * @param result
     *            Store the result information.
     */
    @Override
    public void doCmdExecute(CommandResultImpl result) {
	debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

	try {
	    // Get the parameter values
	    String deviceUuid = getParameterString("uuid");

	    String deviceType = getParameterString("type");

	    // The validated type name, not the raw parameter, is what filters the device list.
	    String deviceTypeSet = validateDeviceGroupName(deviceType);

	    verbose = getVerboseParameter();

	    debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device UUID = " + deviceUuid + ", device type = " + deviceType
		    + ", verbose = " + verbose);

	    // Request to list device
	    Collection<KLMDevice> devices = client.deviceListIncludingUnknown(deviceUuid, deviceTypeSet);

	    // Write output to the in-memory result
	    CharArrayWriter chWtr = new CharArrayWriter();
	    // displayDevice and displayAttribute write through this field, so it must be set before
	    // the loop runs.
	    wtr = new PrintWriter(chWtr);

	    wtr.println(getMessage("CTGKM0001I", null)); // --- The command ran successfully

	    // Display the device count when verbose or when no device was found
	    if (verbose || devices.size() == 0)
		wtr.println(this.getMessage(HEADER_COUNT_MSG, new Object[] { Integer.valueOf(devices.size()) }));

	    for (KLMDevice device : devices) {
		// A blank line comes before each device block, including the first, separating it from the
		// header lines.
		wtr.println();
		displayDevice(device);
	    }

	    // Closed before toString so the full text is in chWtr when it is stored as the result.
	    wtr.close();
	    result.setResult(chWtr.toString());
	} catch (KLMException e) {
	    // A user error occurred
	    debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
	    result.setException(e);
	}
	debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
    }

    /**
     * Display the attributes of a device.
     * 
     * @param device
     *            The device
     */
    private void displayDevice(KLMDevice device) {
	String description = device.getDescription();
	String devTypeStr = null; // default 
	int devtypeInt = device.getDeviceType();
	KLMDeviceType devType = null; // in case call fails
	String currentKey = null;
	boolean isDs5k = false;
	// A type of -1 skips the lookup, so the type name prints as empty and no DS5K-only attributes
	// are shown.
	if (devtypeInt != -1) {
	    try {
		// get device name from type

		DeviceService clientDev = DeviceService.getInstance();
		devType = clientDev.lookupDeviceType(devtypeInt);

		if (devType != null) {

		    devTypeStr = devType.getName();

		    // Get the current key - only DS5K support lastActiveKeyId
		    if (devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			isDs5k = true;
			String keyGroupName = device.getSymAlias();
			// For DS5K devices the symAlias is used as the key group name; without it currentKey
			// stays null.
			if (keyGroupName != null) {
			    GroupService groupService = GroupService.getInstance();
			    KLMKeyGroup groupTemplate = new KLMKeyGroup();
			    groupTemplate.setGroupName(keyGroupName);

			    KLMKeyGroup klmGroup = (KLMKeyGroup) groupService.getGroup(groupTemplate);

			    String keyGroupId = "";
			    if (klmGroup != null) {
				keyGroupId = klmGroup.getUuid();
				String keyId = klmGroup.getLastActiveMember();
				KeyCertManagement keyCertManagement = KeyCertManagement.getInstance();
				KLMKey klmKey = keyCertManagement.searchKey(keyId);
				if (klmKey != null)
				    currentKey = klmKey.getAlias();
			    }
			}
		    }

		}
	    } catch (KLMException e) {
		// the device type stays unknown; keep the exception
		getSvcException = e;
	    }
	}
	String wwn = device.getWwn();
	String symAlias = device.getSymAlias();
	String keyAlias1 = device.getKeyAlias1();
	String keyAlias2 = device.getKeyAlias2();
	String deviceText = device.getDeviceText();
	// A missing certificate counts as length "0", which keeps the certificate length line hidden.
	String certLengthVal = device.getDeviceCertificate() == null ? "0" : Integer.toString(device.getDeviceCertificate().length);

	// In verbose mode the description line appears even when the value is null or empty.
	if (verbose || description != null && description.length() > 0)
	    displayAttribute(Labels.DESCRIPTION, description);

	// Serial number, UUID and type are always shown, with an empty string in place of null.
	displayAttribute(Labels.SERIALNUMBER, device.getSerialNumber() != null ? device.getSerialNumber() : "");
	displayAttribute(Labels.DEVICEUUID, device.getDeviceUuid() != null ? device.getDeviceUuid() : "");
	displayAttribute(Labels.DEVICETYPE, devTypeStr != null ? devTypeStr : "");

	// The device text appears for DS5K types whatever the verbose setting.
	if (devType != null && devType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
	    displayAttribute(Labels.DEVICETEXT, deviceText != null ? deviceText : "");
	}

	if (verbose || wwn != null && wwn.length() != 0)
	    displayAttribute(Labels.WWN, wwn);

	if (verbose || symAlias != null && symAlias.length() != 0)
	    displayAttribute(Labels.SYMALIAS, symAlias);

	// The IP address is the only optional field that stays hidden in verbose mode when it is
	// empty.
	String hostAddr = device.getIpAddress();
	// only display this if not empty and verbose
	if (verbose && hostAddr != null && hostAddr.length() > 0)
	    displayAttribute(Labels.IPADDRESS, hostAddr);

	if (verbose || keyAlias1 != null && keyAlias1.length() != 0)
	    displayAttribute(Labels.KEYALIAS1, keyAlias1);

	if (verbose || keyAlias2 != null && keyAlias2.length() != 0)
	    displayAttribute(Labels.KEYALIAS2, keyAlias2);

	if (verbose && !"0".equals(certLengthVal))
	    displayAttribute(Labels.CERTLENGTH, certLengthVal);
	
	// A DS5K device whose current key was not found still gets this line, with a null value.
	if (verbose && isDs5k)
	    displayAttribute(Labels.CURRENTKEY, currentKey);

    }

    /**
     * Display the given label and value.
     * 
     * @param label
     *            The label
     * @param value
     *            The value
     */
    private void displayAttribute(Labels label, String value) {
	String nlsLabel = labels.get(label);
	if (nlsLabel != null) {
	    // The extra 4 covers a null value, which StringBuilder appends as the text "null".
	    StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
	    line.append(nlsLabel);
	    // Only verbose output pads; a label 10 wide with padLength 16 gets 6 spaces, so the value
	    // starts at column 16. Otherwise " = " separates label and value.
	    if (verbose && line.length() < padLength)
		line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
	    else
		line.append(" = "); //$NON-NLS-1$
	    line.append(value);
	    wtr.println(line);
	} else {
	    // A label with no message text drops the whole line instead of printing a bare value.
	    trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
	}
    }

}
