/*
 * Exposes key management operations (generating keys and key groups, importing, exporting,
 * searching, counting, paging, rekeying, deriving and registering keys and secret data) as a thin
 * layer over a KeyOperationServiceSpi, which does the actual work. Each method calls the SPI
 * method of the same name and hands back whatever that call returns. The generating, importing,
 * adopting, creating, registering and rekeying methods first open a changeset context tagged with
 * an object type and the method's name, run the SPI call, then clear the context in a finally
 * block. Lookups, updates, deletes, exports, counts, releaseKeys and derivekey call the SPI with
 * no context set.
 */
package com.ibm.tklm.server.api;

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
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyOperationService implements KLMService {
	/**
	 * Set only by the constructor and never null-checked, so a null SPI surfaces as a
	 * NullPointerException on the first method call.
	 */
	private KeyOperationServiceSpi spi = null;

	/**
	 * Package-private, so only classes in com.ibm.tklm.server.api can create this service.
	 */
	KeyOperationService(KeyOperationServiceSpi spi) {
		this.spi = spi;
	}

	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			KLMTemplate keyTemplate, KLMKeyStore keyStore, String deviceType)
			throws KLMException {
		String method = "generateKey";

		try {
			// The context is opened before the SPI runs so the whole generation happens with it in
			// place, tagged OBJECT_TYPE.KEY and named after this method.
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.generateKey(user, applicationName, keyTemplate,
					keyStore);
		} finally {
			// Runs in finally, so the context is cleared whether the SPI returns or throws; the
			// name passed here must stay identical to the one given to initializeCSContext.
			ChangesetContextUtil.clearCSContext(method);

		}
	}

	/**
	 * Generates a single key into an existing key group under the given alias, rather than from a
	 * template.
	 */
	public KeyOpStatus generateKey(KLMUserSession user, String applicationName,
			String keyGroupID, String alias, KLMKeyStore keyStore)
			throws KLMException {
		String method = "generateKey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.generateKey(user, applicationName, keyGroupID, alias,
					keyStore);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * The target keystore is given by name here, while generateKeys takes a KLMKeyStore object.
	 */
	public KeyGroupGenStatus generateKeyGroup(KLMUserSession user,
			String appUsage, String groupName, String aliasPrefix,
			int numOfKeys, String keyStoreName) throws KLMException {
		String method = "generateKeyGroup";

		try {
			// Tagged KEYGROUPS rather than KEY, because this call creates a group as well as its
			// keys.
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEYGROUPS, method);
			return spi.generateKeyGroup(user, appUsage, groupName, aliasPrefix,
					numOfKeys, keyStoreName);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Generates numOfKeys keys into an existing group, with aliases built from aliasPrefix; unlike
	 * generateKeyGroup, the context here is tagged KEY.
	 */
	public KeyOpStatus generateKeys(KLMUserSession user,
			String applicationName, String keyGroupID, String aliasPrefix,
			int numOfKeys, KLMKeyStore keyStore) throws KLMException {
		String method = "generateKeys";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.generateKeys(user, applicationName, keyGroupID,
					aliasPrefix, numOfKeys, keyStore);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * Removes the key by UUID; no changeset context is opened, unlike the generating and importing
	 * methods.
	 */
	public void deleteKey(KLMUserSession user, String uuid) throws KLMException {
		spi.deleteKey(user, uuid);
	}

	public void destroyKey(KLMUserSession user, KLMKey key)
			throws KLMException {
		spi.destroyKey(user, key);
	}

	public KLMKey searchKey(KLMUserSession user, String UUID)
			throws KLMException {
		return spi.searchKey(user, UUID);
	}

	public Collection searchKeys(KLMUserSession user, String alias,
			KLMKeyStore keystore) throws KLMException {
		return spi.searchKeys(user, alias, keystore);
	}

	public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate)
			throws KLMException {
		return spi.searchKeys(user, keyTemplate);
	}

	/**
	 * The paged form of the template search; offset and count reach the SPI unchanged, so any
	 * range checking happens there.
	 */
	public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate,
			int offset, int count) throws KLMException {
		return spi.searchKeys(user, keyTemplate, offset, count);
	}

	/**
	 * The query text is passed to the SPI exactly as given, with no parsing or checking in this
	 * layer.
	 */
	public Collection searchKeys(KLMUserSession user,
			String queryStatement) throws KLMException {
		return spi.searchKeys(user, queryStatement);
	}

	public void updateKey(KLMUserSession user, String uuid,
			KLMKey keyTemplate) throws KLMException {
		spi.updateKey(user, uuid, keyTemplate);
	}

	public void exportSecretKey(KLMUserSession user, String alias,
			String keyAlias, KLMKeyStore keystore, String fileName)
			throws KLMException {
		spi.exportSecretKey(user, alias, keyAlias, keystore, fileName);
	}
	public void exportPrivateKey(KLMUserSession user, String alias,
			KLMKeyStore keystore, String fileName,String password)
			throws KLMException {
		spi.exportPrivateKey(user, alias, keystore, fileName,password);
	}
	/**
	 * Imports one key, identified by keyAlias, from originalKeyStore into destKeyStore, inside a
	 * KEY changeset context.
	 */
	public void importKey(KLMUserSession user, KLMKeyStore originalKeyStore,
			KLMKeyStore destKeyStore, String keyAlias, KLMKey key)
			throws KLMException {

		String method = "importKey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			spi.importKey(user, originalKeyStore, destKeyStore, keyAlias, key);

		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * The keyPwd array is handed to the SPI as is; it is neither copied nor cleared here.
	 */
	public void importPrivateKey(KLMUserSession user, KLMKeyStore keystore,
			String fileName, char[] keyPwd, String newAlias, String usage)
			throws KLMException {

		String method = "importPrivateKey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			spi.importPrivateKey(user, keystore, fileName, keyPwd, newAlias,
					usage);

		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * Shorter form that passes null for both oldAlias and newAlias, e.g. importSecretKey(u, ks,
	 * "k1", f, "app") becomes spi.importSecretKey(u, ks, "k1", f, null, null, "app").
	 */
	public KeyOpStatus importSecretKey(KLMUserSession user,
			KLMKeyStore keystore, String keyAlias, String fileName,
			String usage) throws KLMException {

		String method = "importSecretKey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.importSecretKey(user, keystore, keyAlias, fileName,
					null, null, usage);

		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	public KeyOpStatus importSecretKey(KLMUserSession user,
			KLMKeyStore keystore, String keyAlias, String fileName,
			String oldAlias, String newAlias, String usage)
			throws KLMException {

		String method = "importSecretKey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.importSecretKey(user, keystore, keyAlias, fileName,
					oldAlias, newAlias, usage);

		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * Runs the SPI's adoption of newKey in place of oldKey inside a KEY changeset context.
	 */
	public void adoptKey(KLMUserSession user, KLMKey oldKey, KLMKey newKey)
			throws KLMException {

		String method = "adoptKey";
		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			spi.adoptKey(user, oldKey, newKey);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public int getKeyCountInGroup(KLMUserSession user, String groupUuid,
			String prefix) throws KLMException {
		return spi.getKeyCountInGroup(user, groupUuid, prefix);
	}

	/**
	 * The keyState filter is a boxed Integer, so null can be passed through to the SPI.
	 */
	public int getKeyCountInStore(KLMUserSession user, String storeName,
			String keyType, Integer keyState, String prefix, String deviceType)
			throws KLMException {
		return spi.getKeyCountInStore(user, storeName, keyType, keyState,
				prefix, deviceType);
	}

	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int numOfKeys) throws KLMException {
		return spi.getKeysInGroup(user, groupUuid, prefix, numOfKeys);
	}

	/**
	 * The CountHolder and the isCntNeeded flag are handed to the SPI alongside offset and
	 * numOfKeys; how the holder is used is up to the SPI.
	 */
	public List getKeysInGroup(KLMUserSession user, String groupUuid,
			String prefix, int offset, int numOfKeys, boolean isCntNeeded,
			CountHolder countHolder) throws KLMException {
		return spi.getKeysInGroup(user, groupUuid, prefix, offset, numOfKeys,
				isCntNeeded, countHolder);
	}

	public List getKeysInStore(KLMUserSession user, String storeName,
			String keyType, Integer keyState, String prefix, int numOfKeys,
			String deviceType) throws KLMException {
		return spi
				.getKeysInStore(user, storeName, keyType, keyState, prefix, numOfKeys, deviceType);
	}

	public List getKeysInStore(KLMUserSession user, String storeName,
			String keyType, Integer keyState, String prefix, int offSet,
			int numOfKeys, String deviceType) throws KLMException {
		return spi.getKeysInStore(user, storeName, keyType, keyState, prefix, offSet, numOfKeys, deviceType);
	}

	/**
	 * The fullest listing form, adding a sort column and the optional total count to the offset
	 * and page size.
	 */
	public List getKeysInStore(KLMUserSession user, String storeName,
			String keyType, Integer keyState, String prefix, int offSet,
			int numOfKeys, String deviceType, String sortCol,
			boolean isCntNeeded, CountHolder countHolder) throws KLMException {
		return spi.getKeysInStore(user, storeName, keyType, keyState, prefix, offSet, numOfKeys, deviceType, sortCol, isCntNeeded, countHolder);
	}

	public int countDevicesReferencingKey(KLMUserSession user,
			KLMKey keyTemplate) throws KLMException {
		return spi.countDevicesReferencingKey(user, keyTemplate);
	}

	/**
	 * Returns the key together with its key material, unlike searchKey.
	 */
	public KLMKey getKeyWithKeyMaterial(KLMUserSession user, String uuid)
			throws KLMException {
		return spi.getKeyWithKeyMaterial(user, uuid);
	}

	/**
	 * Tagged UNDEFINED rather than KEY, the same tag register uses.
	 */
	public KLMKey create(KLMUserSession user, Attribute[] attrs,
			Name[] templateNames, KLMKeyStore ks, String applicationName,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String method = "create";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.UNDEFINED, method);
			return spi.create(user, attrs, templateNames, ks, applicationName,
					serverSuppliedAttrs);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	/**
	 * Although objectType is passed to the SPI, the changeset context is tagged UNDEFINED.
	 */
	public KLMKey register(KLMUserSession user,
			ObjectType.ObjectTypes objectType, Key key, int keyFormat,
			Attribute[] attrs, Name[] templateNames, KLMKeyStore ks,
			String applicationName, ArrayList<Attribute> serverSuppliedAttrs,
			byte[] digestableBytes) throws KLMException {
		String method = "register";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.UNDEFINED, method);
			return spi.register(user, objectType, key, keyFormat, attrs,
					templateNames, ks, applicationName, serverSuppliedAttrs,
					digestableBytes);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Tagged SECRETDATA, the same tag createSecret uses.
	 */
	public SecretData registerSecretData(KLMUserSession user,
			byte[] keyBytes, Attribute[] attrs, Name[] templateNames,
			KLMKeyStore ks, String applicationName, Integer secretDataType,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String method = "registerSecretData";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
			return spi.registerSecretData(user, keyBytes, attrs, templateNames,
					ks, applicationName, secretDataType, serverSuppliedAttrs);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	/**
	 * Returns an array of keys from the SPI; returnRefreshedKLMKeys is passed through to it.
	 */
	public KLMKey[] rekey(KLMUserSession context, KLMKey originalKey,
			Integer offset, Name[] templates, Attribute[] attributes,
			ArrayList<Attribute> serverSuppliedAttrs,
			boolean returnRefreshedKLMKeys) throws KLMException {

		String method = "rekey";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			return spi.rekey(context, originalKey, offset, templates,
					attributes, serverSuppliedAttrs, returnRefreshedKLMKeys);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

	public void releaseKeys(KLMUserSession user) throws KLMException {
		spi.releaseKeys(user);
	}

	/**
	 * Declares only KMIPException and opens no changeset context.
	 */
	public KLMKey derivekey(KLMUserSession usrSession,
			ObjectType.ObjectTypes cryptoObjectType, KMIPObject originalKey,
			int derivationMethod, Name[] vNames, Attribute[] tklmAttrs,
			ArrayList<Attribute> serverSuppliedAttrs, boolean returnRefreshedKey,
			byte[] derivationData, byte[] initializationVector, int iteration,
			byte[] salt, Parameters cryptoParam,String applicationName, KLMKeyStore ks)
			throws KMIPException {
		return spi.derivekey(usrSession, cryptoObjectType, originalKey,
				derivationMethod, vNames, tklmAttrs, serverSuppliedAttrs,
				derivationData, initializationVector, iteration, salt,
				cryptoParam,applicationName, ks);

	}

	/**
	 * Takes no user session, unlike the other operations here.
	 */
	public void registerWrapData(WrapData keyWrapData) throws KMIPException,
			TklmDataStoreException {
		String method = "registerWrapData";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEY, method);
			spi.registerWrapData(keyWrapData);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	public SecretData createSecret(KLMUserSession user, Attribute[] attrs,
			Name[] templateNames, KLMKeyStore ks, String applicationName,
			ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {
		String method = "createSecret";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
			return spi.createSecret(user, attrs, templateNames, ks,
					applicationName, serverSuppliedAttrs);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
	}

}
