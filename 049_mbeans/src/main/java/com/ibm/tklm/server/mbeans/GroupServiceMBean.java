/*
 * Declares the group operations a management client can call: creating and deleting groups,
 * adding, updating and removing their entries, reading groups with or without members, and
 * choosing keys from key groups. Entries are passed as Object or a raw Collection, so the
 * interface puts no type bound on them. Every method can throw KLMException.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;

import java.util.Collection;
import java.util.List;

public interface GroupServiceMBean {

	/**
	 * Lookups come in pairs, a type name alone or a type name plus a name, and each has a variant
	 * that leaves members out.
	 */
	public void createGroup(KLMGroup group) throws KLMException;

	public void addGroupEntry(Object entryObj, KLMGroup group) throws KLMException;

	public void deleteGroupEntry(Object entry, KLMGroup group) throws KLMException;

	public void updateGroupEntries(Collection toBeUpdated, KLMGroup group) throws KLMException;

	public void deleteGroup(String groupName) throws KLMException;

	public void updateGroupEntry(String alias, KLMGroup group) throws KLMException;

	public KLMGroup getGroup(KLMGroup group) throws KLMException;

	public Collection<KLMGroup> getGroups(String typeName) throws KLMException;

	public Collection<KLMGroup> getGroupsWithoutMembers(String typeName) throws KLMException;

	/**
	 * The two key-serving methods also declare NoKeyToServeException, so callers can handle the
	 * no-key case apart from other failures.
	 */
	public KLMKey getNextKey(KLMKeyGroup group) throws NoKeyToServeException, KLMException;

	public KLMKey getToBeNextKey(KLMKeyGroup group) throws NoKeyToServeException, KLMException;

	public List<KLMKeyGroup> getKeyGroups(Integer groupType) throws KLMException;

	public Collection<KLMGroup> getGroups(String typeName, String name) throws KLMException;

	public Collection<KLMGroup> getGroupsWithoutMembers(String typeName, String name) throws KLMException;

	public List<KLMKeyGroup> getKeyGroups(Integer groupType, String shortName) throws KLMException;

	public int countDevicesReferencingKeyGroup(KLMGroup kg) throws KLMException;
}
