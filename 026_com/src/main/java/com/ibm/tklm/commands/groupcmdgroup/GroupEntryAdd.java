/*
 * Adds one member to a group named by the name and type parameters. The entry parameter is a
 * property set whose type, uuid and alias values pick the member. The member is named either by
 * uuid or by alias plus key store name. Only key members are added: other member types parse but
 * are rejected by the switch. The built entry goes to the shared GroupService with a group
 * template holding the name, and any KLMException is put on the result.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Properties;

@ReadOnly
@DelModRestricted
public class GroupEntryAdd extends AbstractGroupCommand {

    public GroupEntryAdd(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public GroupEntryAdd(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);
    }

    @Override
    public void doCmdExecute(CommandResultImpl result) {
        
        final String METHOD_NAME = "doCmdExecute";
        debug.entry("klmcli", CLASS_NAME, METHOD_NAME);

        try {
            String groupName = getParameterStringRequiredNonBlank("name");
            validateGroupName(groupName);
            String groupType = getParameterStringRequiredNonBlank("type");
            Properties entryAttrs = getParameterProperties("entry");

            debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "group name = "+groupName+", group type = "+groupType+", entry = "+(entryAttrs == null ? "null" : entryAttrs.toString()));
            
            // The entry parameter is required; without it the command stops with "entry" as the
            // message argument.
            if(entryAttrs == null) {
                throw new KLMException("CTGKM0631E", new Object[] { "entry" });
            }

            KLMGroup groupTemplate = createGroupTemplate(groupType);
            groupTemplate.setGroupName(groupName);
            String entryType = entryAttrs.getProperty("type");
            String entryUuid = entryAttrs.getProperty("uuid");
            String entryAlias = entryAttrs.getProperty("alias");
            // The key store name is fixed here rather than read from the entry properties.
            String entryKsName = "defaultKeyStore";
            
            debug.trace("klmcli", CLASS_NAME, METHOD_NAME, "entry type = "+entryType+
                        "entry uuid = "+entryUuid+"entry alias = "+entryAlias+"entry keyStoreName = "+entryKsName);

            if(Utils.isEmptyOrNull(entryType)) {
                throw new KLMException("CTGKM0631E", new Object[] { "entry type" });
            }

            // Unknown type text fails here with the invalid entry type error; certificate, device
            // and group pass this step and are refused later by the switch.
            KLMGroup.MEMBER_TYPE memberType = getMemberType(entryType);
            
            // A uuid takes precedence: when it is present, the alias and key store name are
            // neither checked nor used.
            boolean entryUuidSpecified = !Utils.isEmptyOrNull(entryUuid);
            // check only when UUID is not specified            
            if ((memberType == KLMGroup.MEMBER_TYPE.KEY) && !entryUuidSpecified) {
                // Without a uuid, a key needs an alias. For example, an entry with type=key and
                // only alias=k1 builds a key named k1 in the fixed key store.
                if (Utils.isEmptyOrNull(entryAlias))
                    throw new KLMException(EXCPT_INVALID_KEYCERT_ENTRY_PARAM_COMBO, new Object[] { "entry alias"});
                
                if (Utils.isEmptyOrNull(entryKsName))
                    throw new KLMException(EXCPT_INVALID_KEYCERT_ENTRY_PARAM_COMBO, new Object[] { "entry keyStoreName"});
            }
            
            switch(memberType) {
            case KEY:
                KLMKey key = new KLMKey();
                if(entryUuidSpecified) {
                    key.setUUID(entryUuid);
                } else {
                    key.setAlias(entryAlias);
                    key.setKeyStoreName(entryKsName);
                }

                Object entry = key;
                // The template sent with the entry holds only the group name set above, on an
                // object of the requested group type.
                client.addGroupEntry(entry, groupTemplate);
                break;
                
            default:
                // Certificate, device and group members end here, with "entry " before the type
                // text in the message argument.
                throw new KLMException(EXCPT_INVALID_ENTRY_TYPE, new Object[] { "entry " + entryType });
            }
            
        } catch(KLMException e) {
        	debug.trace("klmcli", CLASS_NAME, METHOD_NAME, e);
            result.setException(e);
        }
        
        debug.exit("klmcli", CLASS_NAME, METHOD_NAME);
    }
}
