/*
 * Prints the attributes of one device group as label = value lines into a text result.
 * doCmdExecute resolves the name, searches with a template carrying only that name, and takes the
 * first match. displayDevice then writes selected extended properties through displayAttribute
 * into the instance field wtr, which doCmdExecute must set before displayDevice runs. Labels come
 * from the static labels map, built once from localized messages when the class loads. A few lines
 * always appear, while others appear only when the group's type allows the attribute or a value is
 * set.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class DeviceGroupAttributeList extends AbstractDeviceGroupCommand {

	/**
	 * Set fresh by each doCmdExecute call and shared with displayDevice and displayAttribute; it
	 * wraps an in-memory buffer whose contents become the result.
	 */
	private PrintWriter wtr = null;

	private static enum Labels {
		DEVICEGROUPUUID, DEVICEGROUPNAME, SYMMETRICKEYSET, DEFAULTALIAS1, DEFAULTALIAS2, SHORTNAME, LONGNAME, ROLENAME, AUTOPEND, FAMILY, KMIPDELETE, MACHINEAFFINITY, ADDNEWCERTSTOPENDING, TIGHTENDS5KKEYACCESS
	};

	/**
	 * Every enum constant gets an entry in the static block, so the capacity 10 is only an initial
	 * size and the map grows to hold all fourteen.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>(10);
	static {
		labels.put(Labels.DEVICEGROUPUUID, getMessage("CTGKM1100I", null));
		labels.put(Labels.DEVICEGROUPNAME, getMessage("CTGKM1112I", null));
		labels.put(Labels.SYMMETRICKEYSET, getMessage("CTGKM1113I", null));
		labels.put(Labels.DEFAULTALIAS1, getMessage("CTGKM1114I", null));
		labels.put(Labels.DEFAULTALIAS2, getMessage("CTGKM1115I", null));
		labels.put(Labels.SHORTNAME, getMessage("CTGKM1101I", null));
		labels.put(Labels.LONGNAME, getMessage("CTGKM1102I", null));
		labels.put(Labels.ROLENAME, getMessage("CTGKM1103I", null));
		labels.put(Labels.AUTOPEND, getMessage("CTGKM1104I", null));
		labels.put(Labels.FAMILY, getMessage("CTGKM1105I", null));
		labels.put(Labels.KMIPDELETE, getMessage("CTGKM1107I", null));
		labels.put(Labels.MACHINEAFFINITY, getMessage("CTGKM1705I", null));
		labels.put(Labels.ADDNEWCERTSTOPENDING, getMessage("CTGKM1708I", null));
		labels.put(Labels.TIGHTENDS5KKEYACCESS, "device.tightenDS5KKeyAccess"); // attribute name is used as its own label
	}


	public DeviceGroupAttributeList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public DeviceGroupAttributeList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		
		try {
			String deviceGroupName = getParameterStringRequiredNonBlank("name");
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute",
					"device group Name = " + deviceGroupName);

			KLMDeviceType deviceTypeTemplate = new KLMDeviceType();
			if(deviceGroupName != null)
			{
                deviceGroupName = validateDeviceGroupName(deviceGroupName);
				deviceTypeTemplate.setName(deviceGroupName);
			}
						
			KLMDeviceType deviceType = null;
			// Only the first element the collection yields is shown; if several groups match, the
			// rest are ignored, and a null or empty result leads to the not-found message.
			Collection<KLMDeviceType> deviceTypes = client.searchDeviceTypeByTemplate(deviceTypeTemplate);
			if(deviceTypes != null)
			{
				Iterator<KLMDeviceType> devIter = deviceTypes.iterator();
				if(devIter.hasNext())
				{
					deviceType = devIter.next();
				}
			}
			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);

			if (deviceType != null)
			{
				wtr.println(getMessage("CTGKM0001I", null));
				wtr.println();

				displayDevice(deviceType);
			}			
			else
			{
				// The not-found case is written as normal output rather than set as an exception,
				// so the command still returns a text result.
				wtr.println(getMessage("CTGKM0830E", new Object[] { deviceGroupName} ));
			}
			// Closing flushes the PrintWriter into chWtr, so toString sees every line written.
			wtr.close();
			result.setResult(chWtr.toString());

		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private void displayDevice(KLMDeviceType deviceType) {

		// A missing property set is replaced by an empty one so that each getProperty below
		// returns null instead of failing; such nulls print as the text "null".
		Properties devProps = deviceType.getExtendedProperties();

		if(devProps == null)
		{
			devProps = new Properties();
		}

		Map<String, Boolean> attributes = validDeviceAttributes(deviceType);

		// These three lines print unconditionally; every line after them depends on the attribute
		// map from validDeviceAttributes.
		displayAttribute(Labels.LONGNAME, devProps.getProperty("longName"));
		displayAttribute(Labels.SHORTNAME, devProps.getProperty("shortName"));
		displayAttribute(Labels.KMIPDELETE, devProps.getProperty("enableKMIPDelete"));

		if (attributes.containsKey("symmetricKeySet"))
			displayAttribute(Labels.SYMMETRICKEYSET,
					devProps.getProperty("symmetricKeySet"));

		if (attributes.containsKey("drive.default.alias1"))
			displayAttribute(Labels.DEFAULTALIAS1,
					devProps.getProperty("drive.default.alias1"));

		if (attributes.containsKey("drive.default.alias2"))
			displayAttribute(Labels.DEFAULTALIAS2,
					devProps.getProperty("drive.default.alias2"));

		if (attributes.containsKey("device.AutoPendingAutoDiscovery")) {

			String autopend = devProps.getProperty("device.AutoPendingAutoDiscovery");
			String value;

			// Normalizes the stored value: "1" and "2" print as they are, while a missing value,
			// "0" or anything else prints as 0. For example, a stored "3" shows as 0.
			if (autopend == null || autopend.equalsIgnoreCase("0")) {
				value = "0";
			}else if (autopend.equalsIgnoreCase("1")) {
				value = "1";
			}else if (autopend.equalsIgnoreCase("2")) {
				value = "2";
			}else {
				value = "0";
			}

			displayAttribute(Labels.AUTOPEND, value);
		}

		if(attributes.containsKey("device.enableMachineAffinity"))
			displayAttribute(Labels.MACHINEAFFINITY, devProps.getProperty("device.enableMachineAffinity"));
            
		String value= devProps.getProperty("AddNewCertsToPending");
        
		// These two lines need a non-empty stored value as well as an allowed attribute, so an
		// unset value prints nothing rather than "null".
		if(value != null && value.length() > 0 && attributes.containsKey("AddNewCertsToPending"))
			displayAttribute(Labels.ADDNEWCERTSTOPENDING, value);
        
		String tightDS5K = devProps.getProperty("device.tightenDS5KKeyAccess");
        
		if(tightDS5K != null && tightDS5K.length() > 0 && attributes.containsKey("device.tightenDS5KKeyAccess"))
			displayAttribute(Labels.TIGHTENDS5KKEYACCESS, devProps.getProperty("device.tightenDS5KKeyAccess"));
        
	}

	private void displayAttribute(Labels label, String value) {
		if (labels.containsKey(label)) {
			StringBuilder line = new StringBuilder();
			line.append(labels.get(label));
			line.append(" = ");
			line.append(value);
			wtr.println(line);
		} else {
			trace(Level.FINEST, "displayAttribute",
					"Label text not found for " + label);
		}
	}
}
