/*
 * Declares, as an abstract KLMService, key operations: generating single keys, batches and groups,
 * deleting and destroying keys, and searching and counting them. It also covers importing and
 * exporting secret and private keys, and the KMIP-style create, register, rekey, derive and
 * secret-data calls. Every method but registerWrapData takes the user session first. Most throw
 * KLMException, but rekey and derivekey throw KMIPException, and registerWrapData throws
 * KMIPException or TklmDataStoreException. Several searches return raw Collection or List types,
 * so callers must cast the elements.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This interface describe the features of key
 * 
 */

public abstract class KeyOperationServiceSpi implements KLMService{

	/**
	 * One of two generateKey forms: this one from an alias and a KLMTemplate, the other from a
	 * template name with algorithm and key size strings; both return a KeyOpStatus.
	 */
	public abstract KeyOpStatus generateKey(KLMUserSession userSession, String alias,
			KLMTemplate template, KLMKeyStore keystore) throws KLMException;


	public abstract KeyOpStatus generateKey(KLMUserSession userSession, String keyTemplate,
			String algorithm, String keySize, KLMKeyStore keystore) throws KLMException;

	
	/**
	 * Takes no keystore argument, unlike generateKey and generateKeys, and reports through a
	 * KeyGroupGenStatus.
	 */
	public abstract KeyGroupGenStatus generateKeyGroup(KLMUserSession userSession, String keyTemplate,
			String algorithm, String keySize, int keyCount, String groupName) throws KLMException;
	

	/**
	 * Creates keyCount keys under aliasPrefix in the given keystore but returns one KeyOpStatus
	 * for the whole batch.
	 */
	public abstract KeyOpStatus generateKeys(KLMUserSession userSession, String aliasPrefix,
			String algorithm, String keySize, int keyCount, KLMKeyStore keystore) throws KLMException;

	

	/**
	 * deleteKey and destroyKey each come in a UUID form and a KLMKey form. The KLMKey form of
	 * delete is a separately named method, deletKey, not an overload.
	 */
	public abstract void deleteKey(KLMUserSession userSession, String uuId) throws KLMException;

	
	public abstract void deletKey(KLMUserSession userSession, KLMKey key) throws KLMException;
	
	public abstract void destroyKey(KLMUserSession userSession, String uuId) throws KLMException;

	public abstract void destroyKey(KLMUserSession userSession, KLMKey key)throws KLMException;

	public abstract KLMKey searchKey(KLMUserSession userSession, String searchUUID) throws KLMException;

	/**
	 * Four searchKeys overloads: by clientId with a keystore, by KLMKey query, by clientId alone,
	 * and by KLMKey with index bounds. All return a raw Collection.
	 */
	public abstract Collection searchKeys(KLMUserSession userSession, String clientId,
			KLMKeyStore store) throws KLMException;

	
	public abstract Collection searchKeys(KLMUserSession userSession, KLMKey key) throws KLMException;

	
	public abstract Collection searchKeys(KLMUserSession userSession, String clientId) throws KLMException;

	
	public abstract void updateKey(KLMUserSession userSession, String keyId, KLMKey aKey) throws KLMException;

	
	/**
	 * Secret-key export takes a key password. Private-key export takes an alias name instead, and
	 * neither returns a value.
	 */
	public abstract void exportSecretKey(KLMUserSession userSession, String keyId, String keyPassword,
			KLMKeyStore exportKeyStore, String exportPath) throws KLMException;

	
	public abstract void exportPrivateKey(KLMUserSession userSession, String keyId,
			KLMKeyStore exportKeyStore, String aliasName, String exportPath) throws KLMException;

	
	public abstract void importKey(KLMUserSession userSession, KLMKeyStore sourceType,
			KLMKeyStore targetType,
			String password,
			KLMKey key) throws KLMException;

	
	/**
	 * The import password is a char array here, while the other import and export methods take
	 * passwords as Strings.
	 */
	public abstract void importPrivateKey(KLMUserSession userSession, KLMKeyStore keyStore,
			String importPath,
			char[] importKeyPassword, String importKeyType, String importKeyAlg) throws KLMException;

	
	/**
	 * Takes two passwords, certificatePassword and exportKeyPassword, and returns a KeyOpStatus,
	 * unlike the void importKey and importPrivateKey.
	 */
	public abstract KeyOpStatus importSecretKey(KLMUserSession userSession, KLMKeyStore type,
			String certificatePassword,
			String path,
			String keyName,
			String exportKeyPassword) throws KLMException;

	public abstract void adoptKey(KLMUserSession session, KLMKey parentKey,KLMKey childKey) throws KLMException;

	
	/**
	 * Group and store counts return an int. The store count takes boxed state, which may be null,
	 * plus makeup and owner strings.
	 */
	public abstract int getKeyCountInGroup(KLMUserSession userSession, String name,
			String template) throws KLMException;

	
	public abstract int getKeyCountInStore(KLMUserSession userSession, String keystoreType,
			String template,
			Integer state,
			String makeup,
			String owner) throws KLMException;
	
	 
	/**
	 * Two getKeysInGroup forms; the second adds a start index, a merge flag and a CountHolder.
	 */
	public abstract List getKeysInGroup(KLMUserSession userSession, String startOfName,
			String name,
			int index) throws KLMException;
	
	 public abstract List getKeysInGroup(KLMUserSession userSession, String startOfName,
				String name,
				int index, int start, boolean merge, CountHolder holder) throws KLMException;

	/**
	 * Three getKeysInStore overloads with growing argument lists; the longest adds an end string,
	 * a merge flag and a CountHolder.
	 */
	public abstract List getKeysInStore(KLMUserSession userSession, String startOfName,
			String name,
			Integer index,
			String states,
			int index_2,
			String parameters) throws KLMException;
	
	public abstract int countDevicesReferencingKey(KLMUserSession userSession, KLMKey key) throws KLMException;
	
	/**
	 * Unlike searchKey, whose name does not say so, this method names key material in its result
	 * explicitly.
	 */
	public abstract KLMKey getKeyWithKeyMaterial(KLMUserSession userSession, String uuid) throws KLMException;
	
	/**
	 * Same parameter list as createSecret, which returns SecretData instead of a KLMKey.
	 */
	public abstract KLMKey create(KLMUserSession userSession, Attribute[] utils,
			Name[] arrays,
			KLMKeyStore original,
			String aliasName,
			ArrayList<Attribute> mapList) throws KLMException;

	/**
	 * Registers a java.security.Key of the given ObjectTypes kind, together with an int length,
	 * attributes, names, keystore, alias, extra attribute list and a byte array.
	 */
	public abstract KLMKey register(KLMUserSession userSession, ObjectType.ObjectTypes objectType,
			Key keyObject,
			int largeKeyLength,
			Attribute[] attributes,
			Name[] arrays,
			KLMKeyStore keypwd,
			String aliasName,
			ArrayList<Attribute> mapList,
			byte[] tableOfKeysByte) throws KLMException;

	public abstract SecretData registerSecretData(KLMUserSession userSession, byte[] grid,
			Attribute[] utils,
			 Name[] arrays,
			KLMKeyStore handle,
			String aliasName,
			Integer message,
			ArrayList<Attribute> mapList) throws KLMException;
	
	/**
	 * Returns an array of KLMKey rather than one key and throws KMIPException instead of
	 * KLMException.
	 */
	public abstract KLMKey[] rekey(KLMUserSession userSession, KLMKey key,
			 Integer text,
			 Name[] arrays,
			Attribute[] utils,
			ArrayList<Attribute> mapList,
			 boolean maxChannelsToBeSent) throws KMIPException;

	public abstract void releaseKeys(KLMUserSession userSession) throws KLMException;


	public abstract List getKeysInStore(KLMUserSession userSession, String startOfName,
			String name,
			Integer size,
			String states,
			int index,
			int index_two,
			String parameters) throws KLMException;


	public abstract List getKeysInStore(KLMUserSession userSession, String startOfName,
			String name,
			Integer size,
			String states,
			int index,
			int index_two,
			String parameters,
			String end,
			boolean merge,
			CountHolder holder) throws KLMException;
	
	public abstract Collection searchKeys(KLMUserSession userSession, KLMKey key,
			int index, int last) throws KLMException;
	
	
	/**
	 * Throws KMIPException instead of KLMException. It takes the source as a KMIPObject, plus
	 * three byte arrays, a crypto Parameters object and the target keystore.
	 */
	public abstract KLMKey derivekey(KLMUserSession userSession, ObjectType.ObjectTypes objectType,
			KMIPObject key,
			Integer size,
			Name[] temp,
			Attribute[] pc,
			ArrayList<Attribute> mapList,
			byte[] message,
			byte[] file,
			int index,
			byte[] endRow,
			Parameters settings,
			String length,
			KLMKeyStore keypwd) throws KMIPException;

	/**
	 * The only method here without a user session; it returns a String and can fail with either
	 * KMIPException or TklmDataStoreException.
	 */
	public abstract String registerWrapData(WrapData wrapData) throws KMIPException, TklmDataStoreException;
	
	public abstract SecretData createSecret(KLMUserSession userSession, Attribute[] utils,
			Name[] arrays,
			KLMKeyStore handle,
			String aliasName,
			ArrayList<Attribute> mapList) throws KLMException;
	
}
