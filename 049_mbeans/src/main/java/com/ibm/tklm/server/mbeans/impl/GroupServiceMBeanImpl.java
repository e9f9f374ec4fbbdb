/*
 * Exposes key-group and device-group operations as a management bean by forwarding each call to a
 * GroupService, always passing null as the service's first argument. The four group-listing
 * methods first convert a type name, "keygroup" or "devicegroup" in any letter case, into a
 * KLMGroup group-type code and reject any other name with KLMException CTGKM0561E. Mutating and
 * listing calls are wrapped in debug entry and exit tracing. The key-serving, key-group and
 * reference-count calls forward with no tracing.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.GroupServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;
import java.util.List;

public class GroupServiceMBeanImpl extends RuntimeCollaborator implements GroupServiceMBean {
	private static final String className = GroupServiceMBeanImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
    /**
     * Initialized as part of instance creation, before the empty constructor body runs, so every
     * method uses the service the factory returned at that moment.
     */
    private GroupService groupService = ServiceFactory.getGroupService();
	
	public static final String ID = "GroupServiceMBeanId";
	
	public GroupServiceMBeanImpl() throws KLMException {
	}

	@Override
	public void createGroup(KLMGroup group) throws KLMException {
		debug.entry("klmmbean", className, "createGroup");
		groupService.createGroup(null, group);
		debug.exit("klmmbean", className, "createGroup");
		
	}

	@Override
	public void addGroupEntry(Object entryObj, KLMGroup group)
		throws KLMException {
		debug.entry("klmmbean", className, "addGroupEntry");
		
		groupService.addGroupEntry(null, entryObj, group);
		
		debug.exit("klmmbean", className, "addGroupEntry");	
	}
	
	@Override
	public void deleteGroupEntry(Object entry, KLMGroup group) throws KLMException{
		debug.entry("klmmbean", className, "deleteGroupEntry");
		groupService.deleteGroupEntry(null, entry, group);
		debug.exit("klmmbean", className, "deleteGroupEntry");
	}

	@Override
	public void updateGroupEntries(Collection toBeUpdated, KLMGroup group) throws KLMException {
		debug.entry("klmmbean", className, "updateGroupEntries");
		groupService.updateGroupEntries(null, toBeUpdated, group);
		debug.exit("klmmbean", className, "updateGroupEntries");
	}

	@Override
	public void deleteGroup(String groupName) throws KLMException {
		debug.entry("klmmbean", className, "deleteGroup");
		groupService.deleteGroup(null, groupName);
		debug.exit("klmmbean", className, "deleteGroup");
	}

	@Override
	public void updateGroupEntry(String alias, KLMGroup group)
			throws KLMException {
		debug.entry("klmmbean", className, "updateGroupEntry");
		groupService.updateGroupEntry(null, alias, group);
		debug.exit("klmmbean", className, "updateGroupEntry");
		
	}
	

	@Override
	public KLMGroup getGroup(KLMGroup group) throws KLMException {
		
		debug.entry("klmmbean", className, "getGroup");
		
    		KLMGroup groups = groupService.getGroup(null, group);
		
		debug.exit("klmmbean", className, "getGroup");
		
		return groups;
	
	}

	@Override
	public Collection<KLMGroup> getGroups(String typeName) throws KLMException {
		debug.entry("klmmbean", className, "getGroups");
		int groupType; 
		// The match ignores case, so "KeyGroup" and "KEYGROUP" both select key groups. A null
		// typeName throws NullPointerException here rather than the CTGKM0561E error.
		if (typeName.equalsIgnoreCase("keygroup"))
			groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType();
		else if (typeName.equalsIgnoreCase("devicegroup"))
			groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
		else
			throw new KLMException("CTGKM0561E", new Object[]{typeName});
		
		// The null third argument means no name filter; the two-argument overload passes its name
		// in that position instead.
		Collection<KLMGroup> groups = groupService.getGroups(null, groupType, null);
		
		debug.exit("klmmbean", className, "getGroups");
		
		return groups;
		
	}
	
	@Override
	public Collection<KLMGroup> getGroupsWithoutMembers(String typeName) throws KLMException {
		debug.entry("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
		int groupType; 
		// The same type-name mapping is repeated in all four listing methods, so adding or
		// renaming an accepted type name requires changing each copy.
		if (typeName.equalsIgnoreCase("keygroup"))
			groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType();
		else if (typeName.equalsIgnoreCase("devicegroup"))
			groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
		else
			throw new KLMException("CTGKM0561E", new Object[]{typeName});
		
		// Same filter rule as getGroups, but calls the service method that returns groups without
		// their members.
		Collection<KLMGroup> groups = groupService.getGroupsWithoutMembers(null, groupType, null);
		
		debug.exit("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
		
		return groups;
		
	}
	

    @Override
    public KLMKey getNextKey(KLMKeyGroup group) throws NoKeyToServeException, KLMException {
        // No tracing here. NoKeyToServeException and other KLMException failures from the service
        // reach the caller unchanged.
        return groupService.getNextKey(null, group) ;
    }

    @Override
    public KLMKey getToBeNextKey(KLMKeyGroup group) throws NoKeyToServeException, KLMException {
        return groupService.getToBeNextKey(null, group) ;
    }

    @Override
    public List<KLMKeyGroup> getKeyGroups(Integer groupType) throws KLMException {
        // The null third argument is the same position the two-argument overload fills with
        // shortName.
        return groupService.getKeyGroups(null, groupType, null);
    }

     

	@Override
	public Collection<KLMGroup> getGroups(String typeName, String name)
			throws KLMException {
		debug.entry("klmmbean", className, "getGroups");
		int groupType; 
		if (typeName.equalsIgnoreCase("keygroup"))
			groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType();
		else if (typeName.equalsIgnoreCase("devicegroup"))
			groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
		else
			throw new KLMException("CTGKM0561E", new Object[]{typeName});
		
		// The name passed as the third argument narrows the result within the chosen group type.
		Collection<KLMGroup> groups = groupService.getGroups(null, groupType, name);
				
		debug.exit("klmmbean", className, "getGroups");
		
		return groups;
	}
	
	@Override
	public Collection<KLMGroup> getGroupsWithoutMembers(String typeName, String name)
			throws KLMException {
		debug.entry("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
		int groupType; 
		if (typeName.equalsIgnoreCase("keygroup"))
			groupType = KLMGroup.GROUP_TYPE.KEY.getGroupType();
		else if (typeName.equalsIgnoreCase("devicegroup"))
			groupType = KLMGroup.GROUP_TYPE.DEVICE.getGroupType();
		else
			throw new KLMException("CTGKM0561E", new Object[]{typeName});
		
		Collection<KLMGroup> groups = groupService.getGroupsWithoutMembers(null, groupType, name);
				
		debug.exit("klmmbean", className, "getGroupsgetGroupsWithoutMembers");
		
		return groups;
	}
	
	@Override
    public List<KLMKeyGroup> getKeyGroups(Integer groupType, String shortName) throws KLMException {
        return groupService.getKeyGroups(null, groupType, shortName);
    }
	

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.GroupServiceMBean#countDevicesReferencingKeyGroup(com.ibm.tklm.common.vobjects.KLMGroup)
	 */
	@Override
	public int countDevicesReferencingKeyGroup(KLMGroup kg) throws KLMException {
		// The count comes directly from the service, with no tracing.
		return groupService.countDevicesReferencingKeyGroup(null, kg) ;
	}



}
