/*
 * Declares management calls that register, list, find, update and delete keystores. Lookup is by
 * name or by UUID, and a keystore type can be checked together with its password and location.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.util.Collection;
import java.util.Set;

public interface KeyStoreServiceMBean {

	public String addKeyStore(String name, String type, String password, String location, String options) throws KLMException;

	public Collection<KLMKeyStore> getKeyStores() throws KLMException;

	public Collection<KLMKeyStore> getKeyStoresInfo() throws KLMException;

	public KLMKeyStore getKeyStoreByName(String name) throws KLMException;

	public KLMKeyStore getKeyStoreByUuid(String uuid) throws KLMException;

	public Boolean deleteKeyStoreByName(String name) throws KLMException;

	public void updateKeyStore(String storeName, KLMKeyStore newAttrs, String storePwd) throws KLMException;

	/**
	 * The only method here that declares no checked exception.
	 */
	public Set<String> getValidKeyStoreTypes();

	public void validateKeyStoreType(String keyStoreType, String keyStorePwd, String keyStoreLocation) throws KLMException;
}
