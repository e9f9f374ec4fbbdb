/*
 * Sets or replaces attributes on an existing device group from a properties parameter.
 * doCmdExecute checks the keys against the inherited validAttributes set, then against the
 * attributes the group's type allows, in a full first pass, so an unknown key stops the command
 * before anything is written. A second pass trims and checks each value by key, lowers the case of
 * accepted values, and writes it through the client. An empty or absent attributes parameter
 * leaves the group unchanged and puts message CTGKM1138E in the result. A KLMException from any
 * step is stored on the result.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class DeviceGroupAttributeUpdate extends AbstractDeviceGroupCommand {
	public DeviceGroupAttributeUpdate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public DeviceGroupAttributeUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");		
		try {
			String name = getParameterStringRequiredNonBlank("name");
			Properties properties = getParameterProperties("attributes");			
			validatePropertyNames(properties, validAttributes, "attributes");
			boolean isUpdated = false;
			if(properties != null && !properties.isEmpty())
			{
				String validName = validateDeviceGroupName(name);
				KLMDeviceType devType = client.lookupDeviceType(validName);
				int devTypeInt = devType.getInstanceId();
				Map<String, Boolean> validDevAttributes = validDeviceAttributes(devType);			

				// This pass only checks keys, so a bad key fails before any write happens in the
				// second pass.
				for(Enumeration<?> propKeys = properties.keys(); propKeys.hasMoreElements(); ) 
				{
					String propKey = (String)propKeys.nextElement();

					if(! validDevAttributes.containsKey(propKey))
					{
						throw new KLMException(
								"CTGKS0073E", new Object[] {propKey, name});
					}
				}

				// Values are written one at a time. A bad value met midway throws after earlier
				// keys have already been written, and Properties enumerates keys in no fixed
				// order.
				for(Enumeration<?> propKeys = properties.keys(); propKeys.hasMoreElements(); ) 
				{
					String propKey = (String)propKeys.nextElement();
					String propValue = properties.getProperty(propKey);

					if(propValue != null){
						propValue = propValue.trim();
					}


					// Because of the trim above, a value such as " TRUE " is accepted here and
					// stored as "true".
					if(propKey.equals("enableKMIPDelete"))
					{
						if(!propValue.equalsIgnoreCase("true") && !propValue.equalsIgnoreCase("false"))
							throw new KLMException("CTGKM1144E");
						propValue = propValue.toLowerCase();
					}

					if(propKey.equals("device.enableMachineAffinity"))
					{
						if(!propValue.equalsIgnoreCase("true") && !propValue.equalsIgnoreCase("false"))
							throw new KLMException("CTGKM1148E");
						propValue = propValue.toLowerCase();
					} 
					// Only the strings 0, 1 and 2 are accepted; lowering the case leaves them
					// unchanged.
					if(propKey.equals("device.AutoPendingAutoDiscovery"))
					{
						if(!propValue.equalsIgnoreCase("0") && !propValue.equalsIgnoreCase("1") && !propValue.equalsIgnoreCase("2"))
							throw new KLMException("CTGKM1149E");
						propValue = propValue.toLowerCase();
					} 
					if(propKey.equals("AddNewCertsToPending"))
					{
						if(!propValue.equalsIgnoreCase("true") && !propValue.equalsIgnoreCase("false"))
						{
							String msg = "Invalid value for " ;
							throw new KLMException("CTGKM0630E", new Object[] {"AddNewCertsToPending", msg});
						}

						propValue = propValue.toLowerCase();
					}

					if(propKey.equals("device.tightenDS5KKeyAccess"))
					{
						if(!propValue.equalsIgnoreCase("true") && !propValue.equalsIgnoreCase("false"))
						{
							String msg = "Invalid value for " ;
							throw new KLMException("CTGKM0630E", new Object[] {"device.tightenDS5KKeyAccess", msg});
						}

						propValue = propValue.toLowerCase();
					}

					client.addDeviceTypeAttribute(devTypeInt, propKey, propValue);
				}
				isUpdated = true;
			}
			else{
				isUpdated = false;
			}
			// A successful update sets no result text; only the case with no attributes writes a
			// message.
			if(isUpdated == false){
				result.setResult(getMessage("CTGKM1138E", null));
			}
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", "DeviceUpdate", "doCmdExecute");
	}
}
