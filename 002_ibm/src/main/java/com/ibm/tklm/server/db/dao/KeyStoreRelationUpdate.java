/*
 * Rewrites the key store, alias and device type of the key store relation rows of one key, matched
 * by the key UUID, and stamps them with the current time. All three values are written on every
 * call, with no check for unset fields.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.Timestamp;

/**
 * Rewrites the key store relation of a key: its key store, alias and device type.
 */
public class KeyStoreRelationUpdate {

	private static KeyStoreRelationUpdate theInstance = null;

	private KeyStoreRelationUpdate() {
	}

	public static synchronized KeyStoreRelationUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new KeyStoreRelationUpdate();
		}
		return theInstance;
	}

	public void update(TklmKeyStoreRelation relation) throws TklmDataStoreException {
		NamedParameters updateParams = new NamedParameters();
		// Column names come from KeyStoreRelation, the same constants that class uses for its
		// table.
		updateParams.addParam(KeyStoreRelation.COLUMN_KEYSTOREID, relation.getKeyStoreId());
		updateParams.addParam(KeyStoreRelation.COLUMN_ALIAS, relation.getAlias());
		updateParams.addParam(KeyStoreRelation.COLUMN_DEVICE_TYPE, relation.getDeviceType());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		NamedParameters filterParams = new NamedParameters();
		// The key UUID is the only filter, so every relation row with that key UUID gets the new
		// values.
		filterParams.addParam(KeyStoreRelation.COLUMN_KEYGUID, relation.getUuid());
		new Update().execute(KeyStoreRelation.TABLE_NAME, "", updateParams, filterParams);
	}
}
