/*
 * Creates a new device group under a named base family, with optional attributes. doCmdExecute
 * checks the form of the group name, resolves the family name and refuses the DS8K family. It then
 * checks and normalizes the attributes parameter before building a KLMDeviceType whose name and
 * role name are both the group name. The client's create call decides the result text: the success
 * message if it returns an object, the error message if it returns null. A KLMException from any
 * step is stored on the result instead of propagating.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@ReadOnly
@DelModRestricted
public class DeviceGroupCreate extends AbstractDeviceGroupCommand {
	public DeviceGroupCreate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public DeviceGroupCreate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {			
			String deviceGroupName = getParameterStringRequiredNonBlank("name");
			String deviceGroupFamily = getParameterStringRequiredNonBlank("deviceFamily");

			// validateName signals a bad name by returning -1 rather than by throwing.
			if( validateName(deviceGroupName) == -1)
			{
				throw new KLMException("CTGKM1139E", new Object[] { deviceGroupName });
			}

			String validatedGroupName = validateFamilyDeviceGroupName(deviceGroupFamily);

			if(validatedGroupName.equals(KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName())){
				throw new KLMException("CTGKM1140E", new Object[] { deviceGroupFamily });
			}

			Properties attributes = getParameterProperties("attributes");			
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute",
					"device Group Name = " + deviceGroupName + ", device group family = " + deviceGroupFamily + ", attributes = " + attributes);

			if(attributes != null && !attributes.isEmpty())
			{
				// Only these four attribute names are accepted at creation; the Boolean values are
				// not read here.
				Map<String, Boolean> createAttributes = new HashMap<String, Boolean>();
				createAttributes.put("shortName", Boolean.valueOf(false));
				createAttributes.put("longName", Boolean.valueOf(false));
				createAttributes.put("enableKMIPDelete", Boolean.valueOf(false));
				createAttributes.put("device.enableMachineAffinity", Boolean.valueOf(false));
				validatePropertyNames(attributes, createAttributes, "attributes");

				String mAffinity = attributes.getProperty("device.enableMachineAffinity");

				// Machine affinity may only be given for the DS5K family; for any other family it
				// is refused with the same unknown-attribute message used by the other commands.
				if((mAffinity != null) && !validatedGroupName.equals(KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName()))
				{
					throw new KLMException("CTGKS0073E", new Object[] {"device.enableMachineAffinity", validatedGroupName});
				}

				if(mAffinity != null)
				{
					mAffinity = mAffinity.trim();
					if(!mAffinity.equalsIgnoreCase("true") && !mAffinity.equalsIgnoreCase("false"))
						throw new KLMException("CTGKM1148E");

					attributes.setProperty("device.enableMachineAffinity", mAffinity.toLowerCase());
				} else if(validatedGroupName.equals(KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName()))
				{
					attributes.setProperty("device.enableMachineAffinity", "false");
				}

				String propValue = attributes.getProperty("enableKMIPDelete");
				debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "attributes" + attributes + ", kmipDelete=" + propValue);
				if(propValue != null) {
					propValue = propValue.trim();
					if(!propValue.equalsIgnoreCase("true") && !propValue.equalsIgnoreCase("false"))
					{
						throw new KLMException("CTGKM1144E");
					}
					attributes.setProperty("enableKMIPDelete", propValue.toLowerCase());
				}
				else
				{
					// When attributes are given, enableKMIPDelete is always stored and defaults to
					// false; when none are given, no defaults are added at all.
					attributes.setProperty("enableKMIPDelete", "false");
				}
			}

			KLMDeviceType newType = new KLMDeviceType();
			// attributes can be null here when no attributes parameter was given.
			newType.setExtendedProperties(attributes);
			newType.setName(deviceGroupName);
			newType.setRoleName(deviceGroupName);
			newType.setBaseDeviceFamily(getBaseFamily(deviceGroupFamily));
			KLMDeviceType newTypeReturn = client.createDeviceType(newType);
			String resultMsg;
			if(newTypeReturn != null)
			{
				resultMsg = getMessage("CTGKM0001I", null);
			}
			else
				resultMsg = getMessage("CTGKM0002E", null);
			result.setResult(resultMsg);
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private int validateName(String deviceGroupName)
	{
		// A name must start with a letter or underscore followed by up to 127 letters, digits or
		// underscores, so 1 to 128 characters, and "_" alone is refused. For example, "_a" and
		// "Tape1" pass, while "1Tape" and "my-group" fail.
		if(!deviceGroupName.matches("[a-zA-Z_]([a-zA-Z_0-9]{0,127})") || deviceGroupName.equals("_"))
		{
			return -1;
		}
		return 1;
	}
}
