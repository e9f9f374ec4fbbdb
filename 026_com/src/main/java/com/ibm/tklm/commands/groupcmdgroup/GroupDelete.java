/*
 * Deletes one group, named by its uuid parameter, through the shared GroupService client. A
 * missing or blank uuid, or a KLMException from deleteGroup, is logged and set on the result
 * rather than thrown. Entry and exit are traced in both cases.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

@ReadOnly
@DelModRestricted
public class GroupDelete extends AbstractGroupCommand {

    public GroupDelete(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }
    
    public GroupDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        
        final String METHOD_NAME = "doCmdExecute";
        debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

        try {
            String groupUuid = getParameterStringRequiredNonBlank("uuid");        
            debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "group UUID = "+groupUuid);

            // The uuid goes to the service as given; this command does not check here whether the
            // group exists.
            client.deleteGroup(groupUuid);

        } catch(KLMException e) {
        	debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
            result.setException(e);
        }
        
        debug.exit("klmcli", CLASS_NAME, METHOD_NAME);
    }
}
