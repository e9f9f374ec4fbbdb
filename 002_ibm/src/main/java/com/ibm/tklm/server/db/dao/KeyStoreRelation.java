package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.Timestamp;

/**
 * The relations between keys and key stores in KMT_KEYSTR_RN: one row per key, key store and
 * alias.
 */
public class KeyStoreRelation {

	public static final String TABLE_NAME = "KMT_KEYSTR_RN";
	public static final String COLUMN_KEYGUID = "UUID";
	public static final String COLUMN_KEYSTOREID = "KEYSTOREID";
	public static final String COLUMN_ALIAS = "ALIAS";
	public static final String COLUMN_KEYPASSWORD = "KEYPASSWORD";
	public static final String COLUMN_DEVICE_TYPE = "DEVICE_TYPE_ID";

	public void create(TklmKeyStoreRelation relation) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_KEYGUID, relation.getUuid());
		params.addParam(COLUMN_KEYSTOREID, relation.getKeyStoreId());
		params.addParam(COLUMN_ALIAS, relation.getAlias());
		if (relation.getPassword() != null) {
			params.addParam(COLUMN_KEYPASSWORD, relation.getPassword());
		}
		params.addParam(COLUMN_DEVICE_TYPE, relation.getDeviceType());
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(TABLE_NAME, "", params);
	}

	/**
	 * The relations of the key, or null when it is in no key store.
	 */
	public TklmKeyStoreRelation[] lookupKeyId(String keyId) throws TklmDataStoreException {
		return KeyStoreRelationSearch.getInstance().searchByKeyId(keyId);
	}

	/**
	 * True when some key store holds a key under the alias.
	 */
	public boolean checkAliasExists(String alias) throws TklmDataStoreException {
		return !KeyStoreRelationSearch.getInstance().searchByAlias(alias).isEmpty();
	}

	/**
	 * Removes every relation of the key.
	 */
	public void delete(String keyId) throws TklmDataStoreException {
		new Delete().delete(TABLE_NAME, "", COLUMN_KEYGUID, keyId);
	}

	/**
	 * Removes the relations with the alias in the named key store.
	 */
	public void delete(String alias, String keyStoreName) throws TklmDataStoreException {
		delete(alias, keyStoreName, null);
	}

	/**
	 * Removes the relation of the key with the alias in the named key store; a null key id removes
	 * those of every key.
	 */
	public void delete(String alias, String keyStoreName, String keyId) throws TklmDataStoreException {
		KLMKeyStore keyStore = KeyStoreMetaDataSearch.getInstance().searchByName(keyStoreName);
		if (keyStore == null) {
			return;
		}
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_ALIAS, alias);
		params.addParam(COLUMN_KEYSTOREID, keyStore.getKeyStoreUuid());
		if (keyId != null) {
			params.addParam(COLUMN_KEYGUID, keyId);
		}
		new Delete().deleteByANDFilter(TABLE_NAME, "", params);
	}
}
