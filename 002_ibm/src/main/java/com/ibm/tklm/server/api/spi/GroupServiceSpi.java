/*
 * Abstract contract for group providers: creating, reading, listing, updating and deleting groups
 * and their entries, picking keys from key groups and counting the devices that reference a group.
 * Group and key group listings come in a plain form and in paged forms. The fullest paged forms
 * also take a sort column, a filter map, a needCount flag and a CountHolder. Most methods take the
 * caller's session and fail with KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Provider side of GroupService: groups and their members.
 */
public abstract class GroupServiceSpi implements KLMService {

	public abstract void createGroup(KLMUserSession user, KLMGroup group) throws KLMException;

	public abstract KLMGroup getGroup(KLMUserSession user, KLMGroup groupTemplate) throws KLMException;

	/**
	 * This overload adds offset and count to the form that takes only type and device type; the
	 * next one adds sorting, filters and counting on top.
	 */
	public abstract Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType, int offset, int count) throws KLMException;

	public abstract Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException;

	/**
	 * The entry is typed Object, so any kind of member can be passed, and the group is identified
	 * by a template rather than by its UUID.
	 */
	public abstract void addGroupEntry(KLMUserSession user, Object entry, KLMGroup groupTemplate) throws KLMException;

	public abstract void deleteGroup(KLMUserSession user, String uuid) throws KLMException;

	public abstract void deleteGroupEntry(KLMUserSession user, Object entry, KLMGroup groupTemplate) throws KLMException;

	/**
	 * Both key-picking methods declare NoKeyToServeException next to KLMException, so callers can
	 * catch the no-key case apart from other failures.
	 */
	public abstract KLMKey getNextKey(KLMUserSession user, KLMKeyGroup keyGroup) throws NoKeyToServeException, KLMException;

	public abstract KLMKey getToBeNextKey(KLMUserSession user, KLMKeyGroup keyGroup) throws NoKeyToServeException, KLMException;

	public abstract void updateGroupEntry(KLMUserSession user, String groupUuid, KLMGroup groupTemplate) throws KLMException;

	/**
	 * entries is a raw Collection, so the element type is not checked at compile time.
	 */
	public abstract void updateGroupEntries(KLMUserSession user, Collection entries, KLMGroup groupTemplate) throws KLMException;

	public abstract Collection<KLMGroup> getGroups(KLMUserSession user, int type, String deviceType) throws KLMException;

	public abstract Collection<KLMGroup> getGroupsWithoutMembers(KLMUserSession user, int type, String deviceType) throws KLMException;

	/**
	 * Key group listings take an int percentage next to the device type, in a plain form and a
	 * paged form.
	 */
	public abstract List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType) throws KLMException;

	public abstract List<KLMKeyGroup> getKeyGroups(KLMUserSession user, int percentage, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException;

	public abstract int countDevicesReferencingKeyGroup(KLMUserSession user,KLMGroup groupTemplate) throws KLMException;

	/**
	 * The only method here that takes no user session.
	 */
	public abstract boolean memberExists(String memberId, String groupId) throws KLMException;
}
