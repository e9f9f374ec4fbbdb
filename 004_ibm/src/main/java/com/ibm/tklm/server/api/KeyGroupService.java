/*
 * Manages key groups and their members through the KeyGroupServiceSpi given at construction. Each
 * method forwards its arguments unchanged and returns the spi's result, so checks and persistence
 * happen in the spi. Only getKeyMaterialByDeviceType runs without a user session.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.api.spi.KeyGroupServiceSpi;

import java.util.Collection;
import java.util.List;

public class KeyGroupService implements KLMService {

	/**
	 * Set once in the constructor; every method dereferences it.
	 */
	private KeyGroupServiceSpi spi;

	public KeyGroupService(KeyGroupServiceSpi spi) {
		this.spi = spi;
	}

	public KMTKeyGroup addKeyGroupWithMembers(KLMUserSession userSession,
			String keyGroupName, int keyGroupType, String description, String referenceId,
			List<String> strKeyGroupMembersUuid) throws KLMException {
		// The member identifiers are passed as a list of strings in the same call that creates the
		// group.
		return spi.addKeyGroupWithMembers(userSession, keyGroupName, keyGroupType, description, referenceId, strKeyGroupMembersUuid);
	}

	/**
	 * Despite the plural name, this forwards one KMTKeyGroupMember to spi.addKeyGroupMember for
	 * the given group.
	 */
	public KMTKeyGroupMember addKeyGroupMembers(KLMUserSession userSession,
			String groupId, KMTKeyGroupMember keyGroupMember)
			throws KLMException {
		return spi.addKeyGroupMember(userSession, groupId, keyGroupMember);
	}

	public void deleteKeyGroup(KLMUserSession userSession, String groupId)
			throws KLMException {
		spi.deleteKeyGroup(userSession, groupId);
	}

	/**
	 * Its only identifier argument, groupId, is what the spi receives.
	 */
	public void deleteKeyGroupMember(KLMUserSession userSession, String groupId)
			throws KLMException {
		spi.deleteKeyGroupMember(userSession, groupId);
	}

	public KMTKeyGroup searchKeyGroup(KLMUserSession userSession,
			String keyGroupUUID) throws KLMException {
		return spi.searchKeyGroup(userSession, keyGroupUUID);
	}

	public KMTKeyGroup searchKeyGroupByName(KLMUserSession userSession,
			String keyGroupName) throws KLMException {
		return spi.searchKeyGroupByName(userSession, keyGroupName);
	}

	public List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(
			KLMUserSession userSession, String groupId) throws KLMException {
		return spi.getKeyGroupMembersForAKeyGroup(userSession, groupId);
	}	

	public KMTKeyGroup addKeyGroup(KLMUserSession userSession,
			KMTKeyGroup kmtKeyGroup) throws KLMException {
		return spi.addKeyGroup(userSession, kmtKeyGroup);
	}

	/**
	 * Takes no user session and selects key material by key store name and numeric device type.
	 */
	public Collection<KLMKey> getKeyMaterialByDeviceType(String keyStoreName, int deviceType) throws KLMException {
		return spi.getKeyMaterialByDeviceType(keyStoreName, deviceType);
	}

}
