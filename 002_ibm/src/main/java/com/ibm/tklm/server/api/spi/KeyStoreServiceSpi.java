/*
 * Abstract provider of key store handling: adding, generating, importing, listing, looking up,
 * renaming, saving, refreshing and deleting key stores, changing their passwords and checking
 * store types. It implements KeyStoreService rather than KLMService directly. Most operations come
 * in a short form and a longer form that also takes a store name, and for addKeyStore also a user
 * id.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KeyStoreService;

import java.util.Collection;
import java.util.Set;

/**
 * Provider side of KeyStoreService: the key stores the server keeps.
 */
public abstract class KeyStoreServiceSpi implements KeyStoreService {

	/**
	 * Passwords are char arrays throughout, the same form that APIUtil.validateKeyStorePassword
	 * takes.
	 */
	public abstract KLMKeyStore addKeyStore(KLMUserSession user, String location, String type, char[] pwd) throws KLMException;

	public abstract KLMKeyStore addKeyStore(KLMUserSession user, String location, String type, char[] pwd, String name, String userId) throws KLMException;

	public abstract KLMKeyStore generateKeyStore(KLMUserSession user, String URL, String type, char[] pwd) throws KLMException;

	public abstract KLMKeyStore generateKeyStore(KLMUserSession user, String URL, String type, char[] pwd, String name) throws KLMException;

	public abstract Collection<KLMKeyStore> listKeyStores(KLMUserSession user) throws KLMException;

	public abstract Collection<KLMKeyStore> getKeyStoresInfo(KLMUserSession user) throws KLMException;

	public abstract KLMKeyStore getKeyStoreByName(KLMUserSession user, String name) throws KLMException;

	public abstract KLMKeyStore getKeyStoreByUuid(KLMUserSession user, String uuid) throws KLMException;

	/**
	 * deleteKeyStore and removeKeyStore both take a KLMKeyStore object and both report a boolean.
	 */
	public abstract boolean deleteKeyStore(KLMUserSession user, KLMKeyStore keystore) throws KLMException;

	public abstract void refreshKeyStore(KLMUserSession user, KLMKeyStore keystore) throws KLMException;

	public abstract void saveKeyStore(KLMUserSession user, KLMKeyStore keystore) throws KLMException;

	public abstract void renameKeyStore(KLMUserSession user, String oldName, String newName) throws KLMException;

	/**
	 * changePassword identifies the store either by a name string or by a KLMKeyStore object.
	 */
	public abstract void changePassword(KLMUserSession user, String keyStore, char[] oldPwd, char[] newPwd) throws KLMException;

	public abstract void changePassword(KLMUserSession user, KLMKeyStore keyStore, char[] oldPwd, char[] newPwd) throws KLMException;

	public abstract void importKeyStore(KLMUserSession user, String URL, String type, char[] pwd) throws KLMException;

	public abstract void importKeyStore(KLMUserSession user, String URL, String type, char[] pwd, String name) throws KLMException;

	public abstract boolean removeKeyStore(KLMUserSession user, KLMKeyStore klmStore) throws KLMException;

	/**
	 * Unlike every other method here, this one declares no KLMException.
	 */
	public abstract Set<String> getValidKeyStoreTypes(KLMUserSession user);

	/**
	 * Takes a user session plus the same type, location and user id arguments as the static
	 * APIUtil.validateKeyStoreType.
	 */
	public abstract void validateKeyStoreType(KLMUserSession user, String type, String location, String userId) throws KLMException;
}
