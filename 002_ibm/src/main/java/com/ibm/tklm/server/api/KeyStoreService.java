/*
 * Contract for managing key stores. ServiceFactory hands out one KeyStoreServiceImpl object
 * directly as this type, without a wrapper.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.Collection;
import java.util.Set;

/**
 * Key store service: the key stores the server keeps its keys and certificates in.
 */
public interface KeyStoreService extends KLMService {

	/**
	 * Passwords are passed as char arrays. The longer overload adds a name and a user id.
	 */
	public KLMKeyStore addKeyStore(KLMUserSession user, String location, String type, char[] pwd) throws KLMException;

	public KLMKeyStore addKeyStore(KLMUserSession user, String location, String type, char[] pwd, String name, String userId) throws KLMException;

	/**
	 * Most queries come in pairs, with and without a user session. Whether the session changes the
	 * result is up to the implementation.
	 */
	public Collection<KLMKeyStore> listKeyStores() throws KLMException;

	public Collection<KLMKeyStore> listKeyStores(KLMUserSession user) throws KLMException;

	public Collection<KLMKeyStore> getKeyStoresInfo(KLMUserSession user) throws KLMException;

	public KLMKeyStore getKeyStoreByName(String name) throws KLMException;

	public KLMKeyStore getKeyStoreByName(KLMUserSession user, String name) throws KLMException;

	public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException;

	public KLMKeyStore getKeyStoreByUuid(KLMUserSession user, String uuid) throws KLMException;

	public void renameKeyStore(KLMUserSession user, String oldName, String newName) throws KLMException;

	/**
	 * The key store can be named by a string or passed as an object; both overloads take the old
	 * and the new password.
	 */
	public void changePassword(KLMUserSession user, String keyStore, char[] oldPwd, char[] newPwd) throws KLMException;

	public void changePassword(KLMUserSession user, KLMKeyStore keyStore, char[] oldPwd, char[] newPwd) throws KLMException;

	/**
	 * The boolean result comes from the implementation.
	 */
	public boolean removeKeyStore(KLMUserSession user, KLMKeyStore klmStore) throws KLMException;

	public Set<String> getValidKeyStoreTypes(KLMUserSession user);

	public void validateKeyStoreType(KLMUserSession user, String type, String location, String userId) throws KLMException;
}
