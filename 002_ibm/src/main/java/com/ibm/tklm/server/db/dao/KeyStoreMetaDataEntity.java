/*
 * Writes key stores into KMT_KEYSTR and passes reads on to KeyStoreMetaDataSearch. create assigns
 * a fresh key store UUID and version 0. update first looks the store up, so an unknown UUID fails
 * before anything is written, and then writes only the non-null fields with the version raised by
 * one. delete and lookup turn a miss into ObjectDoesNotExistException, while searchByName returns
 * null instead. Every write stamps LAST_UPDATE_TIMESTAMP with the current time.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;

/**
 * Entry point for key stores in KMT_KEYSTR. Reads go to KeyStoreMetaDataSearch.
 */
public class KeyStoreMetaDataEntity extends TklmEntity {

	private static final String CLASS_NAME = KeyStoreMetaDataEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static KeyStoreMetaDataEntity theInstance = null;

	private KeyStoreMetaDataEntity() {
	}

	/**
	 * Synchronized lazy creation; all callers share one instance.
	 */
	public static synchronized KeyStoreMetaDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KeyStoreMetaDataEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the key store with a new UUID, which is set on the key store.
	 */
	public KLMKeyStore create(KLMKeyStore keyStore) throws TklmDataStoreException {
		final String methodName = "create(KLMKeyStore)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, keyStore.getKeyStoreName());
		String uuid;
		// A failure of the UUID factory is wrapped, so callers see only TklmDataStoreException,
		// and no insert is attempted.
		try {
			uuid = UUIDFactory.getInstance().createUUID(UUIDFactory.PREFIX_KEYSTORE);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", uuid);
		params.addParam("KEYSTORELOCATION", keyStore.getKeyStoreLocation());
		// The password and user id are left out of the insert when null, so those columns get the
		// table default for an omitted column. The character array is turned into a String for
		// storage.
		if (keyStore.getKeyStorePwd() != null) {
			params.addParam("KEYSTOREPWD", new String(keyStore.getKeyStorePwd()));
		}
		params.addParam("KEYSTORETYPE", keyStore.getKeyStoreType());
		params.addParam("KEYSTORENAME", keyStore.getKeyStoreName());
		if (keyStore.getUserId() != null) {
			params.addParam("USERID", keyStore.getUserId());
		}
		// A new key store always starts at version 0; update raises the version from the value it
		// reads back.
		params.addParam("VERSION", 0);
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(KeyStoreMetaDataSearch.TABLE_NAME, "", params);
		// The UUID and version are set on the caller's object only after the insert call returns,
		// so if the insert throws, the object is left unchanged.
		keyStore.setKeyStoreUuid(uuid);
		keyStore.setVersion(0);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return keyStore;
	}

	/**
	 * Deletes the key store of the given name.
	 * 
	 * @throws ObjectDoesNotExistException
	 *             no key store has the name
	 */
	public void delete(String keyStoreName) throws TklmDataStoreException {
		// The row count from Delete decides the outcome; zero deleted rows means no key store had
		// the name. Example: deleting "ks1" when no row has that KEYSTORENAME returns 0 and throws
		// an exception that carries the name, not a UUID.
		if (new Delete().delete(KeyStoreMetaDataSearch.TABLE_NAME, "", "KEYSTORENAME", keyStoreName) == 0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectName(keyStoreName);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
			throw odnee;
		}
	}

	/**
	 * @throws ObjectDoesNotExistException
	 *             no key store has the UUID
	 */
	public KLMKeyStore lookup(String keyStoreUuid) throws TklmDataStoreException {
		// A null UUID makes the search return null, so this throws with a null object UUID.
		KLMKeyStore keyStore = KeyStoreMetaDataSearch.getInstance().lookup(keyStoreUuid);
		if (keyStore == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(keyStoreUuid);
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
			throw odnee;
		}
		return keyStore;
	}

	/**
	 * The key store of the given name, or null.
	 */
	public KLMKeyStore searchByName(String keyStoreName) throws TklmDataStoreException {
		return KeyStoreMetaDataSearch.getInstance().searchByName(keyStoreName);
	}

	public KLMKeyStore[] searchAll() throws TklmDataStoreException {
		return KeyStoreMetaDataSearch.getInstance().searchAll();
	}

	/**
	 * Writes the set fields of the changes and raises the version by one.
	 * 
	 * @throws ObjectDoesNotExistException
	 *             no key store has the UUID
	 */
	public void update(String keyStoreUuid, KLMKeyStore changes) throws TklmDataStoreException {
		// The lookup both checks that the store exists and supplies the current version. Example:
		// a store at version 3 is written back with VERSION 4.
		KLMKeyStore current = lookup(keyStoreUuid);
		NamedParameters updateParams = new NamedParameters();
		if (changes.getKeyStoreLocation() != null) {
			updateParams.addParam("KEYSTORELOCATION", changes.getKeyStoreLocation());
		}
		if (changes.getKeyStorePwd() != null) {
			updateParams.addParam("KEYSTOREPWD", new String(changes.getKeyStorePwd()));
		}
		if (changes.getKeyStoreType() != null) {
			updateParams.addParam("KEYSTORETYPE", changes.getKeyStoreType());
		}
		if (changes.getKeyStoreName() != null) {
			updateParams.addParam("KEYSTORENAME", changes.getKeyStoreName());
		}
		if (changes.getUserId() != null) {
			updateParams.addParam("USERID", changes.getUserId());
		}
		// Version and timestamp are written even when no field of changes is set, so an empty
		// changes object still raises the version.
		updateParams.addParam("VERSION", current.getVersion() + 1);
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam("UUID", keyStoreUuid);
		// The UUID filter limits the update to the row that lookup found.
		new Update().execute(KeyStoreMetaDataSearch.TABLE_NAME, "", updateParams, filterParams);
	}
}
