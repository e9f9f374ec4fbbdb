/*
 * Creates a group from the name, type and optional usage parameters. The name is checked for
 * length and then for a backslash. The usage is validated through the base class before the group
 * object is built. With a usage, the group gets the instance id of the looked-up device type, and
 * the finished object goes to the shared GroupService. A KLMException from any step is logged and
 * set on the result instead of being thrown.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
public class GroupCreate extends AbstractGroupCommand {

    public GroupCreate(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public GroupCreate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        
        final String METHOD_NAME = "doCmdExecute";
        debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

        try {
        	String groupName = getParameterStringRequiredNonBlank("name");
        	validateGroupName(groupName);
        	// Runs after the length check, so a name that is both too long and holds a backslash
        	// reports the length error.
        	validateGroupNameSlash(groupName);
        	
        	String groupType = getParameterStringRequiredNonBlank("type");
        	String usage = getParameterString("usage");
        	// For a built-in type name this gives the family name that is looked up below; for
        	// other names it gives the name itself. An unknown or wrong-family usage fails here,
        	// before any group is built.
        	String usageSet = validateKeyDeviceGroupName(usage);
        	
        	debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "group name = "+groupName+", group type = "+groupType);
        	
        	KLMGroup groupTemplate = createGroupTemplate(groupType);
        	groupTemplate.setGroupName(groupName);
        	// When the usage parameter is absent, no device type is set on the template.
        	if ( usage != null ) {
        		DeviceService clientDev = DeviceService.getInstance();
        		KLMDeviceType devType = clientDev.lookupDeviceType(usageSet);
        		int devTypeInt = devType.getInstanceId();
        		groupTemplate.setDeviceType(devTypeInt);
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "usage is set to: "+usage);
        	}
        	client.createGroup(groupTemplate);
        	
        } catch(KLMException e) {
        	debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
            result.setException(e);
        }
        
        debug.exit("klmcli", CLASS_NAME, METHOD_NAME);
    }
    
    /*
     * Group names may not contain a backslash.
     */
    private void validateGroupNameSlash(String groupName) throws KLMException {
        // A single backslash anywhere in the name fails; the Java literal "\\" is one character.
        if (groupName.indexOf("\\") != -1) {
            throw new KLMException("CTGKM0704E");
        }
    }        
}
