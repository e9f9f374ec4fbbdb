/*
 * Removes one member from a group named by the name and type parameters. Unlike adding, the entry
 * must give both a type and a uuid, and naming a key by alias is not offered. Only key members are
 * removed; the entry is sent as a key holding just the uuid, with a template naming the group.
 * Errors are traced at FINEST with their message and set on the result rather than thrown.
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
import java.util.logging.Level;

@ReadOnly
@DelModRestricted
public class GroupEntryDelete extends AbstractGroupCommand {

    public GroupEntryDelete(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);
    }

    public GroupEntryDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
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
            // The entry parameter must be present before any of its properties are read.
            if(entryAttrs == null) {
                throw new KLMException("CTGKM0631E", new Object[] { "entry" });
            }

            // The group type is checked before the entry properties, so a bad group type is
            // reported even when the entry is also incomplete.
            KLMGroup groupTemplate = createGroupTemplate(groupType);
            groupTemplate.setGroupName(groupName);

            String entryUuid = entryAttrs.getProperty("uuid");
            String entryType = entryAttrs.getProperty("type");

            // Type is checked before uuid, so an entry with neither reports the missing type.
            if(Utils.isEmptyOrNull(entryType)){
                throw new KLMException("CTGKM0631E", new Object[] { "entry type" });
            }

            if(Utils.isEmptyOrNull(entryUuid)) {
                throw new KLMException("CTGKM0631E", new Object[] { "entry uuid" });
            }

            trace(Level.FINEST, METHOD_NAME, "group name = " + groupName + ", group type = " + groupType + "; deleting entry type = " + entryType + ", entry UUID = " + entryUuid);

            // Unknown type text fails here; certificate, device and group pass this step and fail
            // in the switch below.
            KLMGroup.MEMBER_TYPE memberType = getMemberType(entryType);

            switch(memberType) {
            case KEY:
                KLMKey key = new KLMKey();
                // Only the uuid identifies the key to remove.
                key.setUUID(entryUuid);

                Object entry = key;
                client.deleteGroupEntry(entry, groupTemplate);
                break;
            default:
                // Unlike the add command, the raw type text is the message argument, with no
                // "entry " prefix.
                throw new KLMException(EXCPT_INVALID_ENTRY_TYPE, new Object[] { entryType });
            }

        }catch(KLMException e) {
            trace(Level.FINEST, METHOD_NAME, e.getMessage(), e);
            result.setException(e);
        }
        debug.exit("klmcli", CLASS_NAME, METHOD_NAME);
    }

}
