/*
 * Updates one existing key, named by its uuid, from an optional usage parameter and an optional
 * set of attributes. Each supplied value is written into an otherwise empty KLMKey template, and a
 * flag records that something was set. Only when the flag is true is the template sent to the
 * client's updateKey. Attribute names are checked against a fixed list first. Any rejected value
 * or failed lookup raises a KLMException, which is stored on the result and ends the run before
 * the update.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.GroupService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class KeyUpdate extends AbstractKeyCertCommand {

	
	/**
	 * The three attribute names accepted in the attributes parameter, passed to
	 * validatePropertyNames; every Boolean value is false.
	 */
	private static final Map<String,Boolean> validAttributes = new HashMap<String, Boolean>(4);
	static {
		validAttributes.put("compromised", false);
		validAttributes.put("information", false);
		validAttributes.put("groupName", false);
	}
		
	public KeyUpdate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public KeyUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void validate() throws CommandValidationException {
		super.validate();
	}

	
	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		
		try {
			
			String uuid = getParameterStringRequiredNonBlank("uuid");
			
			Properties attributes = getParameterProperties("attributes");
			validatePropertyNames(attributes, validAttributes, "attributes");
			
			String usage = getParameterString("usage"); 
			// A null from validateDeviceName skips the usage step. Otherwise the value is resolved
			// to a device type, and that type's instance id goes into the template.
			String usageSet = validateDeviceName(usage);
			
			KLMKey keyTemplate = new KLMKey();
			boolean updated = false;

			if (usageSet != null){
				DeviceService clientDev = DeviceService.getInstance();
				KLMDeviceType devType = clientDev.lookupDeviceType(usageSet);
				int devTypeInt = devType.getInstanceId();
				keyTemplate.setDeviceType(devTypeInt);
				updated = true;
				debug.trace("klmapi", CLASS_NAME, "doCmdExecute", "usage is set to: " + usage);
			}

			if (attributes != null) {
				String compromised = attributes.getProperty("compromised");
				if (compromised != null){
					// Only a case-insensitive y is accepted, and it stamps the current time as the
					// compromise date. Any other value, such as n, fails with CTGKM0750E.
					if ("y".equalsIgnoreCase(compromised)) {
						keyTemplate.setCompromiseDate(new Date());
						updated = true;
						debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "compromised date is set");
					}
					else {
						throw new KLMException("CTGKM0750E", new Object[]{compromised});
					}
				}
				String description = attributes.getProperty("information");
				// Any non-null information value, an empty one included, replaces the description.
				if (description != null){
					keyTemplate.setDescription(description);
					updated = true;
					debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "description is set to: " + description);

				}
				
				String groupName = attributes.getProperty("groupName"); 
				
				// A blank group name such as three spaces is ignored. A named group must exist,
				// and its uuid becomes the key's single group id.
				if (groupName != null && groupName.trim().length()>0){	
					debug.trace("klmcli",CLASS_NAME,"doCmdExecute","group name is " + groupName);
					KLMKeyGroup groupTemplate = new KLMKeyGroup();

					groupTemplate.setGroupName(groupName);
				
					GroupService clientGr;

					clientGr = GroupService.getInstance();
					KLMGroup group = clientGr.getGroup(groupTemplate);
					if (group == null) {
						throw new KLMException("CTGKM0562E", new Object[] { groupName });
					}
					ArrayList<String> groupIds = new ArrayList<String>();
					groupIds.add(group.getUuid());
					keyTemplate.setKeyGroupIDs(groupIds);
					updated = true;
					
				}
			}
			
			// When nothing was supplied there is no update call, and the result carries an
			// informational message instead. On a successful update no result text is set here.
			if (updated == false){
				//message
				String message = getMessage("CTGKM0509I", null);
				result.setResult(message);				
			}
			else { 
				client.updateKey(uuid, keyTemplate);
			}
		
				
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
