/*
 * Exposes group and key-group operations to the management-bean layer by forwarding to a single
 * GroupService, passing null as the leading argument of every call. The getGroups and
 * getGroupsWithoutMembers methods first turn a case-insensitive "keygroup" or "devicegroup" string
 * into the numeric group type and reject any other text. Their one-argument forms pass null where
 * the two-argument forms pass the caller's device type. The key-serving and counting methods
 * delegate without tracing.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;
import java.util.List;

public class GroupServiceMBeanHelper {

    private static final String className = GroupServiceMBeanHelper.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Initialized as part of construction, before the empty constructor body runs, so a factory
     * failure stops the helper from being built.
     */
    private GroupService groupService = ServiceFactory.getGroupService();
    public static final String ID = "GroupServiceMBeanId";

    public GroupServiceMBeanHelper() throws KLMException {
    }

    public void createGroup(KLMGroup group) throws KLMException {
        debug.entry("klmmbean", className, "createGroup");
        groupService.createGroup(null, group);
        debug.exit("klmmbean", className, "createGroup");
    }

    public void addGroupEntry(Object entry, KLMGroup group) throws KLMException {
        debug.entry("klmmbean", className, "addGroupEntry");
        groupService.addGroupEntry(null, entry, group);
        debug.exit("klmmbean", className, "addGroupEntry");
    }

    public KLMGroup getGroup(KLMGroup group) throws KLMException {
        debug.entry("klmmbean", className, "getGroup");
        KLMGroup fetchedGroup = groupService.getGroup(null, group);
        debug.exit("klmmbean", className, "getGroup");
        return fetchedGroup;
    }

    /**
     * "KeyGroup" and "keygroup" both map to the key type; a null type throws NullPointerException
     * from equalsIgnoreCase before any lookup.
     */
    public Collection<KLMGroup> getGroups(String type) throws KLMException  {
        debug.entry("klmmbean", className, "getGroups");

        int groupType;
        if (type.equalsIgnoreCase("keygroup")) {
            groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType(); 
        } else if (type.equalsIgnoreCase("devicegroup")) {
            groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType(); 
        } else {
            // Any other string, such as "group", is rejected with this message code carrying the
            // text it was given.
            throw new KLMException("CTGKM0561E", new Object[] {type});
        }
        // Passes null as the device-type argument, where the two-argument overload passes the
        // caller's value.
        Collection<KLMGroup> groups = groupService.getGroups(null, groupType, null);

        debug.exit("klmmbean", className, "getGroups");
        return groups;
    }

    /**
     * Uses the same type mapping and rejection as getGroups but asks the service for groups
     * without their member entries.
     */
    public Collection<KLMGroup> getGroupsWithoutMembers(String type) throws KLMException {
        debug.entry("klmmbean", className, "getGroupsgetGroupsWithoutMembers");

        int groupType;
        if (type.equalsIgnoreCase("keygroup")) {
            groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType(); 
        } else if (type.equalsIgnoreCase("devicegroup")) {
            groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType(); 
        } else {
            throw new KLMException("CTGKM0561E", new Object[] {type});
        }
        Collection<KLMGroup> groups = groupService.getGroupsWithoutMembers(null, groupType, null);

        debug.exit("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
        return groups;
    }

    public void deleteGroupEntry(Object entry, KLMGroup group) throws KLMException {
        debug.entry("klmmbean", className, "deleteGroupEntry");
        groupService.deleteGroupEntry(null, entry, group);
        debug.exit("klmmbean", className, "deleteGroupEntry");        
    }

    /**
     * The raw Collection is passed through as-is; its element types are not checked here.
     */
    public void updateGroupEntries(Collection entries, KLMGroup group) throws KLMException {
        debug.entry("klmmbean", className, "updateGroupEntries");
        groupService.updateGroupEntries(null, entries, group);
        debug.exit("klmmbean", className, "updateGroupEntries");
    }

    public void deleteGroup(String groupUuid) throws KLMException {
        debug.entry("klmmbean", className, "deleteGroup");
        groupService.deleteGroup(null, groupUuid);
        debug.exit("klmmbean", className, "deleteGroup");
    }

    public void updateGroupEntry(String groupUuid,KLMGroup groupAttrs) throws KLMException {
        debug.entry("klmmbean", className, "updateGroupEntry");
        groupService.updateGroupEntry(null, groupUuid, groupAttrs);  
        debug.exit("klmmbean", className, "updateGroupEntry");
    }

    /**
     * Serves the next key for the given key group; NoKeyToServeException from the service reaches
     * the caller unchanged.
     */
    public KLMKey getNextKey( KLMKeyGroup lte )  throws NoKeyToServeException, KLMException{

        return groupService.getNextKey(null, lte);

    }

    /**
     * Forwards to a separate service query for the key that will be served next, with the same
     * exceptions.
     */
    public KLMKey getToBeNextKey( KLMKeyGroup lte )  throws NoKeyToServeException, KLMException{

        return groupService.getToBeNextKey(null, lte);
    }

    /**
     * Passes null as the device type, whereas the two-argument overload below forwards one.
     */
    public List<KLMKeyGroup> getKeyGroups( Integer minReplace ) throws KLMException {
        return groupService.getKeyGroups(null, minReplace, null);
    }
    
    /**
     * Get the groups for a particular device type.
     * @param type
     * @param deviceType
     * @return The groups.
     * @throws KLMException
     */
    public Collection<KLMGroup> getGroups(String type, String deviceType) throws KLMException  {
        debug.entry("klmmbean", className, "getGroups");

        int groupType;
        if (type.equalsIgnoreCase("keygroup")) {
            groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType(); 
        } else if (type.equalsIgnoreCase("devicegroup")) {
            groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType(); 
        } else {
            throw new KLMException("CTGKM0561E", new Object[] {type});
        }
        // Identical to the one-argument form except that deviceType is forwarded to the service.
        Collection<KLMGroup> groups = groupService.getGroups(null, groupType, deviceType);

        debug.exit("klmmbean", className, "getGroups");
        return groups;
    }

    /**
     * Get the groups without their members for a particular device type.
     * @param type
     * @param deviceType
     * @return the groups
     * @throws KLMException
     */
    public Collection<KLMGroup> getGroupsWithoutMembers(String type, String deviceType) throws KLMException {
        debug.entry("klmmbean", className, "getGroupsgetGroupsWithoutMembers");

        int groupType;
        if (type.equalsIgnoreCase("keygroup")) {
            groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType(); 
        } else if (type.equalsIgnoreCase("devicegroup")) {
            groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType(); 
        } else {
            throw new KLMException("CTGKM0561E", new Object[] {type});
        }
        // Same mapping as above, with the caller's device type passed through.
        Collection<KLMGroup> groups = groupService.getGroupsWithoutMembers(null, groupType, deviceType);

        debug.exit("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
        return groups;
    }
    /**
     * Get the key groups for a particular device type.
     * @param minReplace
     * @param deviceType
     * @return key groups
     * @throws KLMException
     */
    public List<KLMKeyGroup> getKeyGroups( Integer minReplace, String deviceType ) throws KLMException {
        // Forwards both the minReplace value and the device type unchanged.
        return groupService.getKeyGroups(null, minReplace, deviceType);
    }
    
    
    public int countDevicesReferencingKeyGroup( KLMGroup lte ) throws KLMException{
        // Returns the service's count directly, without tracing.
        return groupService.countDevicesReferencingKeyGroup(null, lte);
    }
}
