/*
 * Applies changes to stored key records in the KMT_KEY table, guarded by a version check. Both
 * public updates first read the current row through KeyMetaDataSearch.lookupForUpdate. They reject
 * negative, missing or stale requests, then write the changed columns and set the stored version
 * to one more than its old value. update can also rewrite the key-store relation, and it updates
 * multivalued attributes last; updateKeyMaterial writes only the given key bytes, a timestamp and
 * the new version.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.sql.Timestamp;
import java.util.Date;

class KeyMetaDataUpdate {
    private static final KMSDebug debug = KMSDebug.getDebug();
    public static final String className = KeyMetaDataUpdate.class.getName();
    private static KeyMetaDataUpdate theInstance = null;

    private KeyMetaDataUpdate() {
    }

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static KeyMetaDataUpdate getInstance() {
	if (theInstance == null) {
	    theInstance = new KeyMetaDataUpdate();
	}
	return theInstance;
    }

    public void update(String uuid, KLMKey key) throws TklmDataStoreException {
	debug.entry("klmstoreapi", className, "update(String, KLMKey)", new Object[] { uuid, key.toString() });
	int version = key.getVersion();
	if (version < 0) {
	    InvalidVersionException e = new InvalidVersionException();
	    e.setVersion(version);
	    throw e;
	}

	// Returns null when no key has this uuid, which is reported as ObjectDoesNotExistException
	// carrying the requested alias.
	KLMKey klmKey = lookupKeyForUpdate(uuid);
	if (klmKey == null) {
	    ObjectDoesNotExistException e = new ObjectDoesNotExistException();
	    e.setObjectUUID(uuid);
	    e.setObjectName(key.getAlias());
	    e.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
	    throw e;
	}

	int versionInDB = klmKey.getVersion();

	// A request may carry the stored version or a higher one. Example: stored 5 and request 4
	// throws; request 5 or 9 passes, and the row becomes version 6 in both cases.
	if (versionInDB > version) {
	    ConcurrentUpdateException e = new ConcurrentUpdateException();
	    e.setVersionInStore(versionInDB);
	    e.setVersionInUpdateRequest(version);
	    throw e;
	}

	int deviceType = key.getDeviceType();
	// A negative device type leaves the key-store relation untouched. Otherwise the alias and key
	// store id come from the request, falling back to the stored values when the request holds
	// null.
	if (deviceType >= 0) {
	    KLMKey kLMKey = KeyMetaDataSearch.getInstance().lookup(uuid);
	    String alias = kLMKey.getAlias();
	    String keyStoreId = kLMKey.getKeyStoreUuid();

	    TklmKeyStoreRelation tklmKSRelation = new TklmKeyStoreRelation();
	    if (key.getAlias() != null) {
		tklmKSRelation.setAlias(key.getAlias());
	    } else {
		tklmKSRelation.setAlias(alias);
	    }
	    if (key.getKeyStoreUuid() != null) {
		tklmKSRelation.setKeyStoreId(key.getKeyStoreUuid());
	    } else {
		tklmKSRelation.setKeyStoreId(keyStoreId);
	    }
	    tklmKSRelation.setUuid(uuid);
	    tklmKSRelation.setDeviceType(deviceType);
	    KeyStoreRelationUpdate.getInstance().update(tklmKSRelation);
	}

	// Sets the uuid on the caller's key because that key is passed to the KmipEntityUtils
	// attribute helpers.
	key.setUUID(uuid);

	NamedParameters params = detectChanges(key);
	// The row and its version are written only when at least one column changed. The caller's key
	// then gets the new version, while the multivalued attributes below are updated either way.
	if (params != null && params.size() > 0) {
	    int versionToUpdate = versionInDB + 1;
	    params.addParam("VERSION", Integer.valueOf(versionToUpdate));
	    NamedParameters wherePredicate = new NamedParameters();
	    wherePredicate.addParam("UUID", uuid);
	    Update update = new Update();
	    update.execute("KMT_KEY", "", params, wherePredicate);

	    key.setVersion(versionToUpdate);
	}

	KmipEntityUtils.updateMultivaluedAttributes(key);

	debug.exit("klmstoreapi", className, "update(String, KLMKey)");
    }

    /**
     * Stores keyMaterial exactly as passed in; unlike detectChanges, this method does not encrypt
     * the bytes itself.
     */
    public void updateKeyMaterial(String uuid, byte[] keyMaterial, int version) throws TklmDataStoreException {
	debug.entry("klmstoreapi", className, "updateKeyMaterial(uuid,keyMaaterial,version)");
	if (version < 0) {
	    InvalidVersionException e = new InvalidVersionException();
	    e.setVersion(version);
	    throw e;
	}
	KLMKey klmKey = lookupKeyForUpdate(uuid);
	if (klmKey == null) {
	    ObjectDoesNotExistException e = new ObjectDoesNotExistException();
	    e.setObjectUUID(uuid);
	    e.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEY);
	    throw e;
	}

	int versionInDB = klmKey.getVersion();

	if (versionInDB > version) {
	    ConcurrentUpdateException e = new ConcurrentUpdateException();
	    e.setVersionInStore(versionInDB);
	    e.setVersionInUpdateRequest(version);
	    throw e;
	}

	int newVersion = versionInDB + 1;

	NamedParameters wherePredicate = new NamedParameters();
	wherePredicate.addParam("UUID", uuid);

	NamedParameters params = new NamedParameters();
	params.addParam("KEY_DATA", keyMaterial);
	// Records the current time as the change date on every key-material write.
	params.addParam("LAST_CHANGED_DATE", new Timestamp(new Date().getTime()));
	params.addParam("VERSION", Integer.valueOf(newVersion));

	Update update = new Update();
	update.execute("KMT_KEY", "", params, wherePredicate);

	debug.exit("klmstoreapi", className, "updateKeyMaterial(uuid,keyMaaterial,version)");
    }

    /**
     * Collects only the fields the key actually sets, so a null field leaves its column unchanged.
     * A true empty-key-data flag takes precedence and writes SQL NULL to KEY_DATA. Otherwise the
     * encoded key material is encrypted before being stored.
     */
    private NamedParameters detectChanges(KLMKey key) throws TklmDataStoreException {
	debug.entry("klmstoreapi", className, "detectChanges(KLMKey)", new Object[] { key.toString() });
	NamedParameters params = new NamedParameters();

	if (key.getHashValue() != null) {
	    params.addParam("HASHVALUE", key.getHashValue());
	}

	if (key.getDescription() != null) {
	    params.addParam("DESCRIPTION", key.getDescription());
	}

	if (key.getEmptyKeyData()) {
	    params.addNullParam("KEY_DATA");
	} else if (key.getKeyMaterial() != null) {
	    byte[] keyData = key.getKeyMaterial().getEncoded();
	    if (keyData != null) {
		byte[] encrypted = null;
		try {
		    encrypted = EncryptionManager.getInstance().encrypt(keyData);
		} catch (EncryptionException e) {
		    debug.trace("klmstoreapi", className, "detectChanges(KLMKey)", e);
		    TklmDataStoreException ew = new TklmDataStoreException(e);
		    throw ew;
		}

		params.addParam("KEY_DATA", encrypted);
	    }
	}

	// A previous state of -1 means none was supplied, so PREVSTATE is left as stored.
	if (key.getPreviousState() != -1) {
	    params.addParam("PREVSTATE", Integer.valueOf(key.getPreviousState()));
	}

	KmipEntityUtils.appendSinglevaluedAttributes(params, key);
	debug.exit("klmstoreapi", className, "detectChanges(KLMKey)");
	return params;
    }

    private KLMKey lookupKeyForUpdate(String uuid) throws TklmDataStoreException {
	debug.entry("klmstoreapi", className, "lookupKeyForUpdate(String)", new Object[] { uuid });
	KLMKey klmKey = KeyMetaDataSearch.getInstance().lookupForUpdate(uuid);
	debug.exit("klmstoreapi", className, "lookupKeyForUpdate(String)", klmKey != null ? klmKey.toString() : null);
	return klmKey;
    }
}
