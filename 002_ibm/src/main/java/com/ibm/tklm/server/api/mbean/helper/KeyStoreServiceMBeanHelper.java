/*
 * Adapts string-based key store calls to KeyStoreService, passing a null session on each call and
 * converting passwords to char arrays. Most methods forward directly; updateKeyStore checks the
 * current password before it renames the store, changes its password, or both.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KeyStoreService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/** 
 * API for managing Key Stores.
 * 
 */

public class KeyStoreServiceMBeanHelper {

	private KeyStoreService service;

	public KeyStoreServiceMBeanHelper() throws KLMException {
		System.out.println("KeyStoreServiceMBeanImpl constructor");
		this.service = (KeyStoreService) ServiceFactory.getKeyStoreService();
	}

	public String addKeyStore(String location, String type, String password, String name, String userId)
			throws KLMException {
		System.out.println("KeyStoreServiceMBeanImpl addKeyStore");
		char[] pwd = null;
		if (password != null) {
			pwd = password.toCharArray();
		}
		// A null password reaches the service as a null array; the uuid of the returned store is
		// the result.
		KLMKeyStore store = this.service.addKeyStore((KLMUserSession) null, location, type, pwd, name, userId);
		return store.getKeyStoreUuid();
	}

	public Collection<KLMKeyStore> getKeyStores() throws KLMException {
		// With no service reference, the list methods return an empty list instead of calling
		// through.
		if (this.service == null) {
			return new ArrayList<KLMKeyStore>(0);
		}
		return this.service.listKeyStores((KLMUserSession) null);
	}

	public Collection<KLMKeyStore> getKeyStoresInfo() throws KLMException {
		if (this.service == null) {
			return new ArrayList<KLMKeyStore>(0);
		}
		return this.service.getKeyStoresInfo((KLMUserSession) null);
	}

	public KLMKeyStore getKeyStoreByName(String name) throws KLMException {
		return this.service.getKeyStoreByName((KLMUserSession) null, name);
	}

	public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException {
		return this.service.getKeyStoreByUuid((KLMUserSession) null, uuid);
	}

	public Boolean deleteKeyStoreByName(String name) throws KLMException {
		// Only the name is set on the probe object passed to removeKeyStore.
		KLMKeyStore store = new KLMKeyStore();
		store.setKeyStoreName(name);
		return this.service.removeKeyStore((KLMUserSession) null, store);
	}

	public void updateKeyStore(String storeName, KLMKeyStore newAttrs, String storePassword) throws KLMException {
		// All three arguments are required; any null one throws KLMException before the store is
		// read.
		if ((storeName == null) || (newAttrs == null) || (storePassword == null)) {
			throw new KLMException("CTGKM0560E", new Object[] { "storeName or newAttrs or storePwd" });
		}

		KLMKeyStore oldStore = this.service.getKeyStoreByName((KLMUserSession) null, storeName);
		if (oldStore == null) {
			throw new KLMException("CTGKM0558E", new Object[] { storeName });
		}
		char[] oldPwd = oldStore.getKeyStorePwd();
		char[] newPwd = storePassword.toCharArray();

		// Arrays.equals compares the arrays character by character; a null stored password never
		// matches the non-null supplied one.
		if (!Arrays.equals(oldPwd, newPwd)) {
			throw new KLMException("CTGKM0582E");
		}

		// The rename runs first, so a later password change must address the store by its new
		// name.
		if (newAttrs.getKeyStoreName() != null) {
			this.service.renameKeyStore(null, storeName, newAttrs.getKeyStoreName());
		}

		if ((newAttrs.getKeyStorePwd() != null) & (newAttrs.getKeyStoreName() == null)) {
			this.service.changePassword(null, storeName, oldPwd, newAttrs.getKeyStorePwd());
		}

		// For example, storeName "a" with new name "b" and a new password renames a to b, then
		// changes the password on "b" using the old password as the current one.
		if ((newAttrs.getKeyStorePwd() != null) & (newAttrs.getKeyStoreName() != null))
			this.service.changePassword(null, newAttrs.getKeyStoreName(), oldPwd, newAttrs.getKeyStorePwd());
	}

	public Set<String> getValidKeyStoreTypes() {
		return this.service.getValidKeyStoreTypes((KLMUserSession) null);
	}

	public void validateKeyStoreType(String type, String location, String userId) throws KLMException {
		this.service.validateKeyStoreType((KLMUserSession) null, type, location, userId);
	}
}
