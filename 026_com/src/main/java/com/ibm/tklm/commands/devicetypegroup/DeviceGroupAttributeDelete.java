/*
 * Removes one or more named attributes from an existing device group, reporting any failure
 * through the command result rather than by throwing. doCmdExecute reads the required name and
 * attribute parameters and resolves the group through the shared client. It checks the requested
 * names against the inherited validDeleteAttributes set and against the attributes the group's
 * type allows, then removes each one in turn. A KLMException from any step is caught and stored on
 * the result, so attributes removed before the failing one stay removed.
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

import java.util.Map;

@ReadOnly
@DelModRestricted
public class DeviceGroupAttributeDelete extends AbstractDeviceGroupCommand {
	
	public DeviceGroupAttributeDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public DeviceGroupAttributeDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		
		try {
			String name = getParameterStringRequiredNonBlank("name");
			String property = getParameterStringRequiredNonBlank("attribute");

			String validName = validateDeviceGroupName(name);
			KLMDeviceType devType = client.lookupDeviceType(validName);
			
			if (devType == null) {
				// A lookup that finds no group ends the command here, before any attribute name is
				// checked.
				throw new KLMException("CTGKM3020E", new Object[] {name});
			}
			
			// The attribute parameter is checked against validDeleteAttributes and comes back as
			// an array of names; null entries in it are skipped by the loop below.
			String[] validatedAttributes = validatePropertyNames(property,validDeleteAttributes, "attribute");

			Map<String, Boolean> validDevAttr = validDeviceAttributes(devType);

			for(String attribute : validatedAttributes){
				if (attribute != null) {
					debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "property is " + property);

					if(!validDevAttr.containsKey(attribute)) {
						throw new KLMException(
								"CTGKS0073E", new Object[] {attribute, name});
					}

					// These three attributes are refused even when the group allows them, each
					// with its own message. Because checks run per attribute, names earlier in the
					// list have already been removed when one of these is met.
					if(attribute.equalsIgnoreCase("enableKMIPDelete")) {
						throw new KLMException("CTGKM1143E");
					}

					if(attribute.equalsIgnoreCase("device.enableMachineAffinity")) {
						throw new KLMException("CTGKM1150E");
					}

					if(attribute.equalsIgnoreCase("device.AutoPendingAutoDiscovery")) {
						throw new KLMException("CTGKM1151E");
					}

					client.removeDeviceTypeAttribute(devType.getInstanceId(), attribute);
				}
			}
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", "DeviceUpdate", "doCmdExecute");
	}
}
