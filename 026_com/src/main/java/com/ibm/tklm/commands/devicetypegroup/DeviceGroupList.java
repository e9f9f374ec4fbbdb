/*
 * Builds a text listing of device type groups, which can be filtered by family and by name. The
 * static block resolves the label text once, when the class loads, and measures the widest label
 * to set the padding width. doCmdExecute checks the optional filters and puts them into a search
 * template. It then prints each match through displayDevice and displayAttribute into a
 * PrintWriter over a CharArrayWriter, and sets the collected text as the result. The verbose and
 * wtr fields are set in doCmdExecute before the display helpers run, and those helpers depend on
 * them.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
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
import java.util.Properties;
import java.util.logging.Level;

/**
 * DeviceGroupList is used to manage cryptographic device types through the listing of existing device type groups.
 * 
 */
public class DeviceGroupList extends AbstractDeviceGroupCommand {

	/**
	 * Set on each run from getVerboseParameter. It decides whether empty attributes are printed
	 * and whether labels are padded or joined with " = ".
	 */
	private boolean verbose = false;

	/**
	 * Created in doCmdExecute and used by both display helpers, so those helpers must run only
	 * after it has been assigned.
	 */
	private PrintWriter wtr = null;

	/** The nls labels. */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>(10);

	/** width to pad the attribute labels to for coordinating display output */
	private static int padLength = 0;

	/**
	 * use char array to pad display text with spaces set array size to largest attribute label for easy coordination
	 * and alignment
	 */
	private static final char[] padChars;

	/**
	 * Message key for the count footer, which is printed only in verbose mode.
	 */
	private static final String HEADER_COUNT_MSG = "CTGKM1128I";

	/**
	 * Keys into the labels map. Each one is tied to a message fetched in the static block.
	 */
	private enum Labels {
		DEVICEGROUPUUID, DEVICETYPE, SYMALIAS, KEYALIAS1, KEYALIAS2, SHORTNAME, LONGNAME, ROLENAME, AUTOPEND, FAMILY, KMIPDELETE, ADDNEWCERTSTOPENDING
	}

	static {
		labels.put(Labels.DEVICEGROUPUUID, getMessage("CTGKM1100I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM1112I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM1113I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM1114I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM1115I", null));
		labels.put(Labels.SHORTNAME, getMessage("CTGKM1101I", null));
		labels.put(Labels.LONGNAME, getMessage("CTGKM1102I", null));
		labels.put(Labels.ROLENAME, getMessage("CTGKM1103I", null));
		labels.put(Labels.AUTOPEND, getMessage("CTGKM1104I", null));
		labels.put(Labels.FAMILY, getMessage("CTGKM1105I", null));
		labels.put(Labels.KMIPDELETE, getMessage("CTGKM1107I", null));
		labels.put(Labels.ADDNEWCERTSTOPENDING, getMessage("CTGKM1708I", null));

		// to get the largest String length as padLength
		for (String label : labels.values()) {
			if (label != null) {
				// Width comes from Utils.charWidthLength, the same measure displayAttribute uses
				// to work out how many pad characters to add.
				int length = Utils.charWidthLength(label);
				if (length > padLength) {
					padLength = length;
				}
			}
		}

		// found the string that is the longest, now make padLength +2 to make some spacing
		padLength += 2;
		// Sized to padLength, so any label's padding slice fits inside it.
		padChars = new char[padLength];
		// pad char will be the space character
		Arrays.fill(padChars, ' ');
	} // end static

	/**
	 * Instantiates a new device group list.
	 * 
	 * @param metadata
	 * @throws CommandNotFoundException
	 */
	public DeviceGroupList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	/**
	 * Instantiates a new device group list.
	 * 
	 * @param cmdData
	 * @throws CommandNotFoundException
	 * @throws CommandLoadException
	 */
	public DeviceGroupList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	/**
	 * The doCmdExecute method is used to list a device type by family and optionally by name.
	 */
	@Override
	public void doCmdExecute(CommandResultImpl result) {

		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {

			// Both parameters are optional. A null value means no filter of that kind.
			String deviceGroupFamily = getParameterString("deviceFamily");
			String deviceGroupName = getParameterString("name");

			KLMDeviceType deviceTypeTemplate = new KLMDeviceType();

			if (deviceGroupFamily != null) {
				DeviceService clientDev = DeviceService.getInstance();

				KLMDeviceType devType = clientDev.lookupDeviceType(deviceGroupFamily);

				if (devType == null) {
					throw new KLMException("CTGKM1135E", new Object[] { deviceGroupFamily });
				}

				int deviceTypeId = devType.getInstanceId();
				int deviceTypeFamilyId = devType.getBaseDeviceFamily();

				// Only a family root record is accepted: its base family id must be positive and
				// equal its own instance id. For example, a type with id 5 whose base family is 2
				// is rejected with CTGKM1135E, the same error as an unknown name.
				if (deviceTypeFamilyId <= 0 || deviceTypeId != deviceTypeFamilyId) {
					throw new KLMException("CTGKM1135E", new Object[] { deviceGroupFamily });
				}

				// Putting the family id into the template limits the search to members of that
				// family.
				deviceTypeTemplate.setBaseDeviceFamily(deviceTypeFamilyId);
			}

			if (deviceGroupName != null) {
				// The name is replaced by the value validateDeviceGroupName returns before it goes
				// into the template.
				deviceGroupName = validateDeviceGroupName(deviceGroupName);

				deviceTypeTemplate.setName(deviceGroupName);
			}

			verbose = getVerboseParameter();

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device group family= " + deviceGroupFamily + ", verbose = " + verbose);

			Collection<KLMDeviceType> deviceTypes = client.searchDeviceTypeByTemplate(deviceTypeTemplate);

			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);

			// This header line is always printed, even when nothing matches.
			wtr.println(getMessage("CTGKM0001I", null));

			// Show the device types in the desired format
			int numberDev = 0;
			if (deviceTypes != null) {
				for (KLMDeviceType deviceType : deviceTypes) {
					// Filter out all unassigned device types (BaseDeviceFamily = 0) from list display.
					if (deviceType.getBaseDeviceFamily() != 0) {
						wtr.println();
						displayDevice(deviceType);
						numberDev++;
					}
				}
			}
			// The footer needs both verbose mode and a non-null search result. It shows 0 when
			// every entry was filtered out.
			if (verbose) {
				if (deviceTypes != null) {
					wtr.println();
					wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] { numberDev }));
				}
			}

			// Closing flushes the writer, so chWtr.toString() holds all of the output.
			wtr.close();

			result.setResult(chWtr.toString());

		} catch (KLMException e) {

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private void displayDevice(KLMDeviceType deviceType) {

		// The instance id turned into decimal text is never null or empty, so the Uuid line at 372
		// always prints.
		String UUID = new Integer(deviceType.getInstanceId()).toString();
		String devTypeName = deviceType.getName();
		int devFamily = deviceType.getBaseDeviceFamily();
		String devFamilyStr = getFamilyString(devFamily);
		// A family that getFamilyString does not map prints nothing more for this entry, although
		// the caller has already written a blank line.
		if (devFamilyStr == null) {
			return;
		}
		wtr.println();
		Properties devProps = deviceType.getExtendedProperties();
		// The role name is copied into the properties so it is read together with the other
		// attributes below.
		devProps.put("roleName", deviceType.getRoleName()); // Add role name attribute
		String symAlias = null;
		String keyAlias1 = null;
		String keyAlias2 = null;
		String shortName = null;
		String longName = null;
		String roleName = null;
		String autoPend = null;
		String kmipDelete = null;
		String addNewCertToPending = null;

		if (devProps != null) {
			symAlias = devProps.getProperty("symmetricKeySet");
			keyAlias1 = devProps.getProperty("drive.default.alias1");
			keyAlias2 = devProps.getProperty("drive.default.alias2");
			shortName = devProps.getProperty("shortName");
			longName = devProps.getProperty("longName");
			roleName = devProps.getProperty("roleName");
			autoPend = devProps.getProperty("device.AutoPendingAutoDiscovery");
			kmipDelete = devProps.getProperty("enableKMIPDelete");
			addNewCertToPending = devProps.getProperty("AddNewCertsToPending");
		}

		// Each optional attribute prints when verbose is on, even if its value is null, or
		// otherwise only when its value is non-empty.
		if (verbose || UUID != null && UUID.length() > 0) {
			displayAttribute(Labels.DEVICEGROUPUUID, UUID);
		}
		displayAttribute(Labels.DEVICETYPE, devTypeName);
		displayAttribute(Labels.FAMILY, devFamilyStr);
		if (verbose || symAlias != null && symAlias.length() > 0) {
			displayAttribute(Labels.SYMALIAS, symAlias);
		}
		if (verbose || keyAlias1 != null && keyAlias1.length() > 0) {
			displayAttribute(Labels.KEYALIAS1, keyAlias1);
		}
		if (verbose || keyAlias2 != null && keyAlias2.length() > 0) {
			displayAttribute(Labels.KEYALIAS2, keyAlias2);
		}
		if (verbose || shortName != null && shortName.length() > 0) {
			displayAttribute(Labels.SHORTNAME, shortName);
		}
		if (verbose || longName != null && longName.length() > 0) {
			displayAttribute(Labels.LONGNAME, longName);
		}
		if (verbose || roleName != null && roleName.length() > 0) {
			displayAttribute(Labels.ROLENAME, roleName);
		}
		if (verbose || autoPend != null && autoPend.length() > 0) {
			String type = null;
			// The value is normalised for display: "1" and "2" pass through unchanged, while null,
			// "0" or anything else shows as "0". For example, "5" displays as "0".
			if (autoPend == null || autoPend.equalsIgnoreCase("0")) {
				type = "0";
			} else if (autoPend.equalsIgnoreCase("1")) {
				type = "1";
			} else if (autoPend.equalsIgnoreCase("2")) {
				type = "2";
			} else {
				type = "0";
			}
			displayAttribute(Labels.AUTOPEND, type);
		}
		if (verbose || kmipDelete != null && kmipDelete.length() > 0) {
			displayAttribute(Labels.KMIPDELETE, kmipDelete);
		}
		if (verbose || addNewCertToPending != null && addNewCertToPending.length() > 0) {
			displayAttribute(Labels.ADDNEWCERTSTOPENDING, addNewCertToPending);
		}
	}

	private void displayAttribute(Labels label, String value) {
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			// The extra 4 in the capacity covers the text "null", which StringBuilder.append
			// writes for a null value.
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			// In verbose mode a short label is padded with spaces out to padLength columns. For
			// example, a label of width 10 with padLength 22 gets 12 spaces. Otherwise the label
			// and value are joined with " = ".
			if (verbose && line.length() < padLength) {

				// pad the space
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		} else {
			// An attribute with no label text is only traced at FINEST level and is left out of
			// the output.
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
	}

	/**
	 * Compares the id with the ordinals of the BaseDeviceFamily constants and returns the matching
	 * default type name. Any other value, including 0, gives null.
	 */
	private String getFamilyString(int deviceGroupFamily) {

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
			return DefaultDeviceType.LTO.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
			return DefaultDeviceType.TS3592.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
			return DefaultDeviceType.DS8K.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			return DefaultDeviceType.DS5K.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
			return DefaultDeviceType.GENERIC.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()) {
			return DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName();
		}

		if (deviceGroupFamily == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			return DefaultDeviceType.P2PToManyKeys.getDeviceTypeName();
		}

		return null;
	}
}
