/*
 * Creates, deletes, reads and searches groups and their member rows. Group rows are written here
 * through Insert and Delete, member rows through addMembers and deleteMembers, while reads go to
 * GroupSearch and GroupMemberSearch and field changes go to GroupUpdate. Key groups carry their
 * key ids as members of the KEY member type, and populateMembers fills those ids into a key group
 * after a read. Deleting a group is a loop the caller drives: delete is called again and again
 * until it returns null. One lazily created instance is shared through the synchronized
 * getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Entry point for groups in KMT_GROUP and their members in KMT_GROUP_MEMBERS. Reads go to
 * GroupSearch and GroupMemberSearch, changes of group fields to GroupUpdate.
 */
public class GroupEntity extends TklmEntity {

	private static final String CLASS_NAME = GroupEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static GroupEntity theInstance = null;

	private GroupEntity() {
	}

	public static synchronized GroupEntity getInstance() {
		if (theInstance == null) {
			theInstance = new GroupEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the group with a new UUID, which is set on the group. The keys of a key group become
	 * its members in list order.
	 */
	public KLMGroup create(KLMGroup group) throws TklmDataStoreException {
		final String methodName = "create(KLMGroup)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, group);
		String uuid;
		try {
			// The UUID prefix is chosen by the object's class, so a KLMKeyGroup gets the key group
			// prefix and any other group the plain one.
			uuid = UUIDFactory.getInstance().createUUID(
					group instanceof KLMKeyGroup ? UUIDFactory.PREFIX_KEYGROUP : UUIDFactory.PREFIX_GROUP);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
		// One timestamp serves both as the default initialization date and as
		// LAST_UPDATE_TIMESTAMP, so a new group without a set date gets the two equal.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", uuid);
		params.addParam("GROUPTYPE", group.getType());
		params.addParam("GROUPNAME", group.getGroupName());
		params.addParam("INITIALIZATIONDATE",
				group.getInitializationDate() == null ? now : new Timestamp(group.getInitializationDate().getTime()));
		// Without an activation date no ACTIVATIONDATE parameter is sent at all.
		if (group.getActivationDate() != null) {
			params.addParam("ACTIVATIONDATE", new Timestamp(group.getActivationDate().getTime()));
		}
		params.addParam("ACTIVESTATEDURATION", group.getActiveStateDuration());
		params.addParam("VERSION", 0);
		params.addParam("DEVICE_TYPE_ID", group.getDeviceType());
		params.addParam("LAST_UPDATE_TIMESTAMP", now);
		List<String> keyIds = null;
		if (group instanceof KLMKeyGroup) {
			KLMKeyGroup keyGroup = (KLMKeyGroup) group;
			keyIds = keyGroup.getKeyIDs();
			// A key group starts with all its keys counted as unused: three key ids give KEYCOUNT
			// 3 and KEYUNUSED 3, and a null list gives 0 and 0.
			int keyCount = (keyIds == null) ? 0 : keyIds.size();
			params.addParam("KEYCOUNT", keyCount);
			params.addParam("KEYUNUSED", keyCount);
			if (keyGroup.getLastActiveMember() != null) {
				params.addParam("LASTACTIVEMEMBER", keyGroup.getLastActiveMember());
			}
		}
		// The group row is inserted before its members, and the UUID and version 0 are set on the
		// object only after the insert returns.
		new Insert().execute(GroupSearch.TABLE_NAME, "", params);
		group.setUuid(uuid);
		group.setVersion(0);
		if (keyIds != null) {
			// The member numbering starts at the count of members already stored under the new
			// UUID, so the keys get MEMSEQNO 0, 1, 2 and so on in list order.
			addMembers(keyIds, uuid, KLMGroup.MEMBER_TYPE.KEY.getMemberType());
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return group;
	}

	/**
	 * The callers call this until it gives null: while the group has members, their keys are
	 * deleted as destroyKey does (with the device check) and returned with the member rows gone;
	 * then the group itself is deleted and null is returned.
	 * 
	 * @throws ObjectDoesNotExistException
	 *             no group has the UUID
	 */
	public Collection<Object> delete(String groupId) throws TklmDataStoreException {
		final String methodName = "delete(groupId)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, groupId);
		Collection<Object> members = new ArrayList<Object>();
		// Every member id is tried as a key; ids for which lookup gives null are skipped, so their
		// member rows go without any object being deleted.
		for (String memberId : findAllMembers(groupId)) {
			KLMKey key = KeyMetaDataEntity.getInstance().lookup(memberId);
			if (key != null) {
				// The key is deleted by alias and key store name, taken from the looked-up key.
				KeyMetaDataEntity.getInstance().delete(key.getAlias(), key.getKeyStoreName(), true);
				members.add(key);
			}
		}
		Delete delete = new Delete();
		// All member rows of the group go on every call, of any member type.
		delete.delete(GroupMemberSearch.TABLE_NAME, "", "GROUPID", groupId);
		// While any key was deleted the group row stays and the keys are returned; the next call
		// finds no members and goes on to delete the group. A group with two keys thus needs two
		// calls: the first returns two keys, the second returns null.
		if (!members.isEmpty()) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, members);
			return members;
		}
		// Zero deleted rows means no group had the UUID; a group with no key members is deleted in
		// the first call.
		if (delete.delete(GroupSearch.TABLE_NAME, "", "UUID", groupId) == 0) {
			throw notFound(groupId);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, null);
		return null;
	}

	/**
	 * Appends the entities to the group, numbered after its last member.
	 */
	public void addMembers(Collection<String> entityIds, String groupId, int memberType) throws TklmDataStoreException {
		final String methodName = "addMembers(entityIds, groupId, memberType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, entityIds, groupId, memberType);
		// Numbering continues after all members of every type: with 3 members stored, new ones get
		// MEMSEQNO 3, 4 and so on. Existing membership is not checked, so an id passed twice is
		// inserted twice.
		int seqNo = findAllMembers(groupId).size();
		Insert insert = new Insert();
		for (String entityId : entityIds) {
			NamedParameters params = new NamedParameters();
			params.addParam("GROUPID", groupId);
			params.addParam("MEMBERID", entityId);
			params.addParam("MEMBERTYPE", memberType);
			// seqNo goes up once for each inserted row, in the iteration order of entityIds.
			params.addParam("MEMSEQNO", seqNo++);
			params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
			insert.execute(GroupMemberSearch.TABLE_NAME, "", params);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	public void deleteMembers(Collection<String> entityIds, String groupId, int memberType) throws TklmDataStoreException {
		final String methodName = "deleteMembers(entityIds, groupId, memberType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, entityIds, groupId, memberType);
		Delete delete = new Delete();
		for (String entityId : entityIds) {
			NamedParameters params = new NamedParameters();
			params.addParam("GROUPID", groupId);
			params.addParam("MEMBERID", entityId);
			params.addParam("MEMBERTYPE", memberType);
			// Each row is matched on group, member id and member type together; an id that is not
			// a member of that type deletes nothing.
			delete.deleteByANDFilter(GroupMemberSearch.TABLE_NAME, "", params);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * Ids of all members of the group, of any type, in member order.
	 */
	public Collection<String> findAllMembers(String groupId) throws TklmDataStoreException {
		List<String> members = new ArrayList<String>();
		// The result is grouped by member type in enum order, and each type is in MEMSEQNO order,
		// so member order holds only within one type.
		for (KLMGroup.MEMBER_TYPE type : KLMGroup.MEMBER_TYPE.values()) {
			members.addAll(GroupMemberSearch.getInstance().findMembers(groupId, type.getMemberType()));
		}
		return members;
	}

	public int getMemberCountInGroup(String groupId) throws TklmDataStoreException {
		return findAllMembers(groupId).size();
	}

	public boolean memberExists(String memberId, String groupId, int memberType) throws TklmDataStoreException {
		// Only members of the given type are searched, so an id stored under another type gives
		// false.
		return GroupMemberSearch.getInstance().findMembers(groupId, memberType).contains(memberId);
	}

	/**
	 * The group with the given UUID; a key group comes with the ids of its keys.
	 * 
	 * @throws ObjectDoesNotExistException
	 *             no group has the UUID
	 */
	public KLMGroup lookup(String groupId) throws TklmDataStoreException {
		KLMGroup group = GroupSearch.getInstance().lookup(groupId);
		// The UUID search came up empty, so the argument is tried as a group name, compared
		// without case, and the first match is taken.
		if (group == null) {
			// DeviceTypeEntity.countDevicesReferencingKeyGroup gives the group's name
			List<KLMGroup> named = GroupSearch.getInstance().searchByGroupName(groupId);
			group = named.isEmpty() ? null : named.get(0);
		}
		if (group == null) {
			throw notFound(groupId);
		}
		populateMembers(group);
		return group;
	}

	/**
	 * Unlike lookup(String) this finds groups by UUID only, with no fallback to the name.
	 */
	public KLMGroup lookup(String groupId, boolean populateMembers) throws TklmDataStoreException {
		KLMGroup group = GroupSearch.getInstance().lookup(groupId);
		if (group == null) {
			throw notFound(groupId);
		}
		if (populateMembers) {
			populateMembers(group);
		}
		return group;
	}

	public void update(String uuid, KLMGroup changes) throws TklmDataStoreException {
		GroupUpdate.getInstance().update(uuid, changes);
	}

	public Collection<KLMGroup> searchByTemplate(KLMGroup template, boolean populateMembers, String[] deviceTypeNames)
			throws TklmDataStoreException {
		// Device type names are turned into instance ids first; unknown names become -1 and stay
		// in the array.
		return populated(GroupSearch.getInstance().searchByTemplate(template, deviceTypeIds(deviceTypeNames)),
				populateMembers);
	}

	public Collection<KLMGroup> searchByTemplate(KLMGroup template, boolean populateMembers, String[] deviceTypeNames,
			int offset, int count) throws TklmDataStoreException {
		return populated(GroupSearch.getInstance().searchByTemplate(template, deviceTypeIds(deviceTypeNames), offset,
				count), populateMembers);
	}

	public Collection<KLMGroup> searchByTemplate(KLMGroup template, boolean populateMembers, String[] deviceTypeNames,
			int offset, int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws TklmDataStoreException {
		return populated(GroupSearch.getInstance().searchByTemplate(template, deviceTypeIds(deviceTypeNames), offset,
				count, sortCol, filters, needCount, cntHolder), populateMembers);
	}

	public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds) throws TklmDataStoreException {
		return GroupSearch.getInstance().searchKeyGroups(percentage, deviceTypeIds);
	}

	/**
	 * Page offset (counted from 1) of count key groups; with needCount the number of all matching
	 * key groups goes into cntHolder.
	 */
	public List<KLMKeyGroup> searchKeyGroups(int percentage, int[] deviceTypeIds, int offset, int count,
			String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws TklmDataStoreException {
		// All matching key groups are read and the page is cut in memory, so the count covers
		// every match before paging.
		List<KLMKeyGroup> all = searchKeyGroups(percentage, deviceTypeIds);
		if (needCount && cntHolder != null) {
			cntHolder.setCount(all.size());
		}
		// Pages count from 1: with 25 groups and count 10, offset 2 gives start 10 and end 20,
		// offset 3 gives 20 and 25, offset 4 gives 25 and 25, an empty list. Offsets 0 and below
		// are clamped to start 0.
		int start = Math.min(all.size(), Math.max(0, (offset - 1) * count));
		int end = Math.min(all.size(), start + count);
		// The sublist is copied so the caller gets a list of its own instead of a view of the full
		// result.
		return new ArrayList<KLMKeyGroup>(all.subList(start, end));
	}

	private Collection<KLMGroup> populated(List<KLMGroup> groups, boolean populateMembers)
			throws TklmDataStoreException {
		if (populateMembers) {
			for (KLMGroup group : groups) {
				populateMembers(group);
			}
		}
		// the callers take null for "no group found"
		return groups.isEmpty() ? null : groups;
	}

	private void populateMembers(KLMGroup group) throws TklmDataStoreException {
		// Only key groups get members filled in, and only those of the KEY type; other groups come
		// back as read.
		if (group instanceof KLMKeyGroup) {
			((KLMKeyGroup) group).setKeyIDs(GroupMemberSearch.getInstance().findMembers(group.getUuid(),
					KLMGroup.MEMBER_TYPE.KEY.getMemberType()));
		}
	}

	private static int[] deviceTypeIds(String[] deviceTypeNames) throws TklmDataStoreException {
		// A null name array stays null, which leaves the search without a device type limit.
		if (deviceTypeNames == null) {
			return null;
		}
		int[] ids = new int[deviceTypeNames.length];
		for (int i = 0; i < deviceTypeNames.length; i++) {
			// Names are trimmed and upper-cased before the lookup, so " abc " is looked up as
			// "ABC"; an unknown name keeps its place in the array as -1.
			KLMDeviceType deviceType = DeviceTypeSearch.getInstance().lookup(deviceTypeNames[i].trim().toUpperCase());
			ids[i] = (deviceType == null) ? -1 : deviceType.getInstanceId();
		}
		return ids;
	}

	/**
	 * Builds the not-found exception with the UUID and the GROUP object type; the callers throw
	 * it.
	 */
	private static ObjectDoesNotExistException notFound(String groupId) {
		ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
		odnee.setObjectUUID(groupId);
		odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.GROUP);
		return odnee;
	}
}
