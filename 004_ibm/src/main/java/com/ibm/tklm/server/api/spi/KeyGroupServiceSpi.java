/*
 * Declares, as an abstract KLMService, key-group operations. It covers creating groups, either
 * with members from a string list or from a KMTKeyGroup, adding and deleting groups and members,
 * looking groups up by key or name, and listing a group's members. All methods but
 * getKeyMaterialByDeviceType take the user session. That one looks up KLMKey material by alias1
 * and an int device type id.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KMTKeyGroupMember;
import com.ibm.tklm.server.api.KLMService;

import java.util.Collection;
import java.util.List;

/**
 * This interface describe the features for K2 KeyGroup in general
 * 
 */
public abstract class KeyGroupServiceSpi implements KLMService{
	
	public abstract KMTKeyGroup addKeyGroupWithMembers(KLMUserSession userSession, String name, int membersCnt, String keybatch, String creationTag, List<String> listKeyGroupMembers) throws KLMException ;
	
	public abstract KMTKeyGroupMember addKeyGroupMember(KLMUserSession userSession, String keyId, KMTKeyGroupMember member) throws KLMException;
	
	public abstract void deleteKeyGroup(KLMUserSession userSession, String KeyBatchUUID) throws KLMException;
	
	public abstract void deleteKeyGroupMember(KLMUserSession userSession, String keyId) throws KLMException;

	public abstract KMTKeyGroup searchKeyGroup(KLMUserSession userSession, String key) throws KLMException;
	
	public abstract KMTKeyGroup searchKeyGroupByName(KLMUserSession userSession, String name) throws KLMException ;
	
	/**
	 * Keyed by a KMIP UUID string, while deleteKeyGroup takes a KeyBatchUUID and searchKeyGroup a
	 * plain key string.
	 */
	public abstract List<KMTKeyGroupMember> getKeyGroupMembersForAKeyGroup(KLMUserSession userSession, String KMIPUuid) throws KLMException ;
	
	public abstract KMTKeyGroup addKeyGroup(KLMUserSession userSession, KMTKeyGroup keyGroup) throws KLMException;
	
	public abstract Collection<KLMKey> getKeyMaterialByDeviceType(String alias1, int dev_TYPE_ID) throws KLMException ;
	  
}
