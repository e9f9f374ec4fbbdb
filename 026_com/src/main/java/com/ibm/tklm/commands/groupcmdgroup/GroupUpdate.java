/*
 * Changes an existing key group's name and usage. doCmdExecute reads a required usage plus name
 * and uuid, converts the usage to a device-type number, and sends a template typed as a key group
 * to client.updateGroupEntry for the group with that uuid. Any KLMException is attached to the
 * result instead of being thrown, and nothing is written to the result on success.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class GroupUpdate extends AbstractGroupCommand {

	public static final String CLASS_NAME = GroupUpdate.class.getName();

	public GroupUpdate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}
	
	public GroupUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	@Override
	public void doCmdExecute(CommandResultImpl result) {
		
		debug.entry("klmcli",CLASS_NAME, "doCmdExecute");
		
		try {
			String usage = getParameterStringRequiredNonBlank("usage");
			String name = getOrigParameterString("name");
			String uuid = getParameterString("uuid");
			
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "usage = " + usage
					+ ", name = " + name + ", uuid = " + uuid);
			
			// The usage name becomes the device-type number stored on the template.
			int deviceType = validateKeyDeviceGroupNameInt(usage);
			
			// Only the name, key type and device type are set; the template carries the new
			// values, while uuid picks which group to change.
			KLMGroup groupTemplate = new KLMGroup();
			groupTemplate.setGroupName(name);
			groupTemplate.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			groupTemplate.setDeviceType(deviceType);
			
			client.updateGroupEntry(uuid, groupTemplate);			
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
