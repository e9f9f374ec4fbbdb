/*
 * Inserts and removes rows that link a client UUID to a key or certificate UUID. The shared
 * instance holds no state, so create and delete act directly on the table. Each read method passes
 * its argument unchanged to the ClientKeyCertRelationSearch singleton.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Entry point for the links between clients and their keys or certificates in
 * KMT_CLIENT_KEY_CERT_LIST. Reads go to ClientKeyCertRelationSearch.
 */
public class ClientKeyCertRelation extends TklmEntity {

	static final String TABLE_NAME = "KMT_CLIENT_KEY_CERT_LIST";

	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls share one
	 * instance.
	 */
	private static ClientKeyCertRelation theInstance = null;

	private ClientKeyCertRelation() {
	}

	public static synchronized ClientKeyCertRelation getInstance() {
		if (theInstance == null) {
			theInstance = new ClientKeyCertRelation();
		}
		return theInstance;
	}

	public KLMClientKeyCertRelation create(KLMClientKeyCertRelation relation) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("CLIENT_UUID", relation.getClientUUID());
		params.addParam("KEYCERT_UUID", relation.getKeyCertUUID());
		// Optional columns are added only when set, so a null hash or null extra info leaves that
		// column out of the insert.
		if (relation.getKeyCertHash() != null) {
			params.addParam("KEYCERT_HASH", relation.getKeyCertHash());
		}
		if (relation.getAdditionalInfo1() != null) {
			params.addParam("ADD_COL_1", relation.getAdditionalInfo1());
		}
		if (relation.getAdditionalInfo2() != null) {
			params.addParam("ADD_COL_2", relation.getAdditionalInfo2());
		}
		// Stamped with the server clock at insert time.
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(TABLE_NAME, "", params);
		// Returns the same object it was given, and the timestamp is not set on it.
		return relation;
	}

	/**
	 * Removes every link of the client.
	 */
	public void delete(String clientUUID) throws TklmDataStoreException {
		// Only rows whose CLIENT_UUID matches are removed; other clients' links to the same key or
		// certificate remain.
		new Delete().delete(TABLE_NAME, "", "CLIENT_UUID", clientUUID);
	}

	/**
	 * The count comes from ClientKeyCertRelationSearch for the given key or certificate UUID.
	 */
	public int getClientCount(String keyCertUUID) throws TklmDataStoreException {
		return ClientKeyCertRelationSearch.getInstance().getClientCount(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchByClient(String clientUUID) throws TklmDataStoreException {
		return ClientKeyCertRelationSearch.getInstance().searchByClient(clientUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchByKeyCert(String keyCertUUID) throws TklmDataStoreException {
		return ClientKeyCertRelationSearch.getInstance().searchByKeyCert(keyCertUUID);
	}

	public Collection<KLMClientKeyCertRelation> searchClientKeyCertRelation(KLMClientKeyCertRelation template)
			throws TklmDataStoreException {
		return ClientKeyCertRelationSearch.getInstance().search(template);
	}
}
