/*
 * Acts as the entry point for storing, finding, updating and deleting secret data rows in the
 * KMT_KMIP_OBJECT_SECRET_DATA table, handing most of the work to the factory, search and update
 * singletons of the same package. A lookup by name first resolves a uuid through the object name
 * search. It keeps that uuid only when it carries the secret data prefix, then loads the full
 * record by uuid. Deletion removes each attached attribute set by uuid before removing the main
 * row. Updates pass through to the update class, which enforces the version checks.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.util.Map;

/**
 * The column names declared here are also used by the search and update classes to read and write
 * rows.
 */
public class KmipSecretDataEntity implements KmipEntityInterface {

	public static final String TABLE_NAME = "KMT_KMIP_OBJECT_SECRET_DATA";
	public static final String COLUMN_TYPE = "TYPE";	
	public static final String COLUMN_ALIAS = "ALIAS";
	public static final String COLUMN_KEYSTOREID = "KEYSTORE_UUID";
	public static final String COLUMN_KEYPASSWORD = "KEYPASSWORD";
	public static final String COLUMN_LEASE_TIME = "LEASE_TIME";	
	public static final String COLUMN_PREVSTATE = "PREVSTATE";
	public static final String COLUMN_FORMAT = "FORMAT";
	public static final String COLUMN_UUID = "UUID";
	public static final String COLUMN_OWNER = "OWNER";
	public static final String COLUMN_VERSION = "VERSION";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static KmipSecretDataEntity theInstance = null;

   private static final String CLASS_NAME = KmipSecretDataEntity.class.getName();
   private final KMSDebug debug = KMSDebug.getDebug();

	private KmipSecretDataEntity() {
	}

	public static final KmipSecretDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KmipSecretDataEntity();
		}
		return theInstance;
	}

	public SecretData register(SecretData data) throws TklmDataStoreException {
		return KmipSecretDataFactory.getInstance().register(data);
	}

	/**
	 * A null uuid deletes nothing. An attribute table is cleared only when the passed object holds
	 * that attribute, so rows for attributes missing from the object stay in place. The main row
	 * is removed last, after its dependents.
	 */
	public void delete(SecretData data) throws TklmDataStoreException {
		String uuid = data.getUUID();
		if (uuid != null) {
			if (data.getApplicationSpecificInformation() != null) {
				ApplicationSpecificInformationEntity.getInstance().deleteByUuid(
						uuid);
			}
			if (data.getObjectGroups() != null) {
				ObjectGroupEntity.getInstance().deleteByUuid(uuid);
			}
			if (data.getCustoms() != null) {
				CustomAttributeEntity.getInstance().deleteByUuid(uuid);
			}
			if (data.getNames() != null) {
				ObjectNameEntity.getInstance().deleteByUuid(uuid);
			}
			if (data.getDigest() != null) {
				DigestEntity.getInstance().deleteByUuid(uuid);
			}

			if (data.getLink() != null) {
				LinkEntity.getInstance().deleteByUuid(uuid);
			}

			if (data.getParameters() != null) {
				CryptoParametersEntity.getInstance().deleteByUuid(uuid);
			}

			Delete deleteSvc = new Delete();
			deleteSvc.delete(TABLE_NAME, null, COLUMN_UUID, uuid);
		}
	}

	/**
	 * An unknown or null lookup_type makes valueOf throw; the exception is swallowed and the
	 * lookup falls back to NAME. Every other valid type, not just a uuid type, goes to the uuid
	 * lookup.
	 */
	public SecretData lookup(String key, String lookup_type) throws TklmDataStoreException {
		LOOKUP_TYPE ltype = LOOKUP_TYPE.NAME;
		try {
			ltype = LOOKUP_TYPE.valueOf(lookup_type);
		} catch (Exception e){}

		return ltype == LOOKUP_TYPE.NAME ? lookupByName(key):lookupByUuid(key);
	}
	
	/**
	 * Returns null rather than throwing when no secret data uuid matches the name. The uuid lookup
	 * below still throws if the row itself is missing.
	 */
	public SecretData lookupByName(String name) throws TklmDataStoreException {
		final String method_name = "lookupByName(String)";
   	    debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {name});

   	    SecretData key = null;
		String uuid = lookupUuid(name);

		if (uuid != null) {
			key = KmipSecretDataSearch.getInstance().lookupByUuid(uuid);
		}
   	    debug.exit("klmstoreapi", CLASS_NAME, method_name, key);
		return key;
	}
	public SecretData lookupByUuid(String uuid) throws TklmDataStoreException {
		final String method_name = "lookupByUuid(String)";
   	    debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {uuid});

		SecretData data = KmipSecretDataSearch.getInstance().lookupByUuid(uuid);

   	    debug.exit("klmstoreapi", CLASS_NAME, method_name, data);
		return data;
	}
	/**
	 * A text name may belong to a key or to another object type, so the uuid is dropped unless it
	 * starts with the secret data prefix. For example, a name owned by a key yields null here.
	 */
	public String lookupUuid(String name) throws TklmDataStoreException {
		final String method_name = "lookupUuid(String)";
   	    debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {name});
		
		String uuid = ObjectNameSearch.getInstance().lookupByTextName(name);

		// filter out uuids for keys and other objects
		if (uuid != null && !uuid.startsWith("K_SEC_DATA")) {
			uuid = null;
		}

		debug.exit("klmstoreapi", CLASS_NAME, method_name, uuid);
		return uuid;
	}
	
    /**
     * A null uuid or null data returns quietly without touching the store.
     */
    public void update(String uuid, SecretData data)
			throws TklmDataStoreException {
		final String method_name = "update (String, SecretData)";
		   	    debug.entry("klmstoreapi", CLASS_NAME, method_name, new Object[] {uuid, data});
		
		if (uuid == null || data == null) {
			debug.exit("klmstoreapi", CLASS_NAME, method_name,
					"Null parameters");

			return;
		}

		KmipSecretDataUpdate.getInstance().update(uuid, data);

		debug.exit("klmstoreapi", CLASS_NAME, method_name);
		return;
	}

    /**
     * The map holds each uuid with its KEYPASSWORD value exactly as stored, without the decryption
     * that lookupByUuid applies.
     */
    public Map<String,String> getAllWithSecret() throws TklmDataStoreException {
	    final String method_name = "getAllWithSecret";
		debug.entry("klmstoreapi", CLASS_NAME, method_name);
    	
		return KmipSecretDataSearch.getInstance().getAllWithSecret();
	}
    
    /**
     * Throws unless version is at least the stored version. On success the stored version grows by
     * one, so a caller that reuses the same version a second time is rejected.
     */
    public void updateSecret(String uuid,String secret,int version) throws TklmDataStoreException {
	    final String method_name = "updateSecret";
		debug.entry("klmstoreapi", CLASS_NAME, method_name);
    	
		KmipSecretDataUpdate.getInstance().updateSecret(uuid,secret,version);
	}
}
