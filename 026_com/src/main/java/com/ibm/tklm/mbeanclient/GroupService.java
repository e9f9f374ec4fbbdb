/*
 * Client for group operations of the service named "GroupService": creating, reading, updating and
 * deleting groups and their entries, choosing keys from key groups, and counting devices that
 * reference a key group. Each method pairs an operation name with an array of parameter type names
 * and a matching argument array, calls the inherited invoke and casts the result. Overloads share
 * an operation name and differ only by signature. getInstance keeps one lazily created instance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;

import java.util.Collection;
import java.util.List;

public class GroupService extends MBeanClient {
	private static final String SERVICE_NAME = "GroupService";
	/**
	 * Set on the first successful getInstance call and shared by every caller afterwards.
	 */
	private static GroupService client = null;

	private GroupService() throws KLMException {
		super(SERVICE_NAME);
	}

	public static GroupService getInstance() throws KLMException {
		// If the constructor throws, client stays null and the next call tries again.
		if (client == null)
			client = new GroupService();
		return client;
	}

	public void createGroup(KLMGroup group) throws KLMException {

		String opName = "createGroup";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { group };

		invoke(opName, params, signature);
	}

	/**
	 * The entry is declared as java.lang.Object in the signature, so entries of any type go
	 * through this one operation.
	 */
	public void addGroupEntry(Object entry, KLMGroup group)
			throws KLMException {

		String opName = "addGroupEntry";

		String[] signature = new String[] { "java.lang.Object", "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { entry, group };

		invoke(opName, params, signature);
		
	}
	
	/**
	 * The argument acts as a template; the single group the operation returns is cast to KLMGroup.
	 */
	public KLMGroup getGroup( KLMGroup groupTemplate ) throws KLMException {
		String opName = "getGroup";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { groupTemplate };

		return (KLMGroup) invoke(opName, params, signature);
	}

	public Collection<KLMGroup> getGroups( String type ) throws KLMException {
		String opName = "getGroups";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { type };

		return (Collection<KLMGroup>) invoke(opName, params, signature);
	}
	
	public Collection<KLMGroup> getGroupsWithoutMembers( String type ) throws KLMException {
		String opName = "getGroupsWithoutMembers";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { type };

		return (Collection<KLMGroup>) invoke(opName, params, signature);
	}

	/**
	 * Overload of getGroups told apart from the one-string form by its second java.lang.String
	 * signature entry.
	 */
	public Collection<KLMGroup> getGroups( String type, String devicetype ) throws KLMException {
		String opName = "getGroups";

		String[] signature = new String[] { "java.lang.String", "java.lang.String" };
		Object[] params = new Object[] { type, devicetype };

		return (Collection<KLMGroup>) invoke(opName, params, signature);
	}
	
	/**
	 * Same pairing as the two-string getGroups, under the getGroupsWithoutMembers operation name.
	 */
	public Collection<KLMGroup> getGroupsWithoutMembers( String type, String devicetype ) throws KLMException {
		String opName = "getGroupsWithoutMembers";

		String[] signature = new String[] { "java.lang.String", "java.lang.String" };
		Object[] params = new Object[] { type, devicetype };

		return (Collection<KLMGroup>) invoke(opName, params, signature);
	}
	
	/**
	 * Like addGroupEntry, the entry is declared as java.lang.Object, so any entry type is
	 * accepted.
	 */
	public void deleteGroupEntry(Object entry, KLMGroup groupTemplate) throws KLMException {

		String opName = "deleteGroupEntry";

		String[] signature = new String[] { "java.lang.Object", "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { entry, groupTemplate };

		invoke(opName, params, signature);
	}

	/**
	 * The whole entries collection goes as one argument declared as java.util.Collection; warnings
	 * about the generic collection are suppressed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void updateGroupEntries(Collection<Object> entries, KLMGroup group)
			throws KLMException{
		
		String opName = "updateGroupEntries";

		String[] signature = new String[] { "java.util.Collection", "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { entries, group };

		invoke(opName, params, signature);
		
	}
	
	/**
	 * The group is sent both as a uuid string and as a KLMGroup object, in that order.
	 */
	public void updateGroupEntry(String groupUuid, KLMGroup group)
	throws KLMException {
		String opName = "updateGroupEntry";

		String[] signature = new String[] { "java.lang.String", "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { groupUuid, group };

		invoke(opName, params, signature);

	}


	public void deleteGroup(String groupUuid)
	throws KLMException {
		String opName = "deleteGroup";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { groupUuid };

		invoke(opName, params, signature);

	}
	
	/**
	 * Declares NoKeyToServeException alongside KLMException so callers can catch that case
	 * separately.
	 */
	public KLMKey getToBeNextKey(KLMKeyGroup group)
			throws NoKeyToServeException, KLMException {

		String opName = "getToBeNextKey";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMKeyGroup" };
		Object[] params = new Object[] { group };
		return (KLMKey) invoke(opName, params, signature);
	}
	
	/**
	 * Same argument and signature as getToBeNextKey; only the operation name differs.
	 */
	public KLMKey getNextKey(KLMKeyGroup group) throws NoKeyToServeException,
			KLMException {

		String opName = "getNextKey";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMKeyGroup" };
		Object[] params = new Object[] { group };
		return (KLMKey) invoke(opName, params, signature);
	}
	
	public List<KLMKeyGroup> getKeyGroups(int percentage) throws KLMException {

		String opName = "getKeyGroups";

		String[] signature = new String[] { "java.lang.Integer" };
		// percentage is boxed to match the java.lang.Integer signature entry.
		Object[] params = new Object[] { new Integer( percentage ) };
		return (List<KLMKeyGroup>) invoke(opName, params, signature);
	}
	
	/**
	 * Overload of getKeyGroups selected by the extra java.lang.String signature entry for
	 * deviceType.
	 */
	public List<KLMKeyGroup> getKeyGroups(int percentage, String deviceType) throws KLMException {
		String opName = "getKeyGroups";

		String[] signature = new String[] { "java.lang.Integer", "java.lang.String"};
		Object[] params = new Object[] { new Integer( percentage ), deviceType}; 

		return (List<KLMKeyGroup>) invoke(opName, params, signature);
	}
	
	public int countDevicesReferencingKeyGroup(KLMGroup groupTemplate) throws KLMException {
		String opName = "countDevicesReferencingKeyGroup";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMGroup" };
		Object[] params = new Object[] { groupTemplate };

		// The Integer result is unboxed, so a null result throws NullPointerException.
		return (Integer)invoke(opName, params, signature);
	}
}
