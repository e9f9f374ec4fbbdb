/*
 * Stores, finds, updates and deletes KMIP secret-data objects through a lazily created singleton
 * that hands most work to companion search, update and factory singletons. Registration goes to
 * KmipSecretDataFactory. Deletion clears each attribute table by UUID, then the generic attribute
 * rows, then the secret-data row, and finally flags the shared KMT object record. A lookup takes
 * either a name or a UUID; a name is resolved through the object-name index and kept only if it
 * has the secret-data UUID prefix. A separate query reports whether any live secret data was added
 * after the last backup.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectGroup;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Digest;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.server.db.dao.KMTObjectEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class KmipSecretDataEntity implements KmipEntityInterface {

	/**
	 * Column names that KmipSecretDataFactory also uses as parameter keys when it builds the
	 * insert for this table.
	 */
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
	public static final String COLUMN_CREATED_BY = "CREATED_BY";
	public static final String COLUMN_DEVICE_TYPE_ID = "DEVICE_TYPE_ID";
	
	/**
	 * A row matches when the secret data is not destroyed and either no backup date is recorded or
	 * the object's INITIAL_DATE is after it; FETCH FIRST ROW ONLY stops the scan at the first
	 * match.
	 */
	private static final String EXIST_SECRETDATA_WITH_NO_BACKUP_SQL_QUERY="SELECT KMT_KMIP_OBJECT_SECRET_DATA.UUID FROM KMT_KMIP_OBJECT_SECRET_DATA, KMT_BACKUP " +
			"WHERE KMT_KMIP_OBJECT_SECRET_DATA.DESTROYDATE IS NULL AND ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_KMIP_OBJECT_SECRET_DATA.INITIAL_DATE > KMT_BACKUP.LASTBACKUPDATE)) FETCH FIRST ROW ONLY ";

	

	private static KmipSecretDataEntity theInstance = null;
	private final static String CLASS_NAME = KmipSecretDataEntity.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	
	private KmipSecretDataEntity() {
		// this should be a singleton
	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static final KmipSecretDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new KmipSecretDataEntity();
		}
		
		return theInstance;
	}
	
	
	/**
	 * The factory generates a UUID when the object has none, inserts the row and attributes, and
	 * returns the same object with its UUID set and version 0.
	 */
	public SecretData register(SecretData secretData) throws TklmDataStoreException {
		return KmipSecretDataFactory.getInstance().register(secretData);
	}
	
	/**
	 * An object with a null UUID is ignored. Each attribute table is cleared only when the object
	 * passed in carries that attribute, so the caller must pass a fully loaded object for every
	 * attribute row to be removed.
	 */
	public void delete(SecretData secretData) throws TklmDataStoreException {
		String myUuid = secretData.getUUID();
		if (myUuid != null) { 
			ApplicationSpecificInformation asi = secretData.getApplicationSpecificInformation();
			if (asi != null ) {
				ApplicationSpecificInformationEntity.getInstance().deleteByUuid(myUuid);

			}
			ObjectGroup og = secretData.getObjectGroups();
			if (og != null ) {
				ObjectGroupEntity.getInstance().deleteByUuid(myUuid);
								
			}
			HashMap<String, Custom> customs = secretData.getCustoms();
			if (customs != null ) {
				CustomAttributeEntity.getInstance().deleteByUuid(myUuid);
								
			}
			Name names = secretData.getNames();
			if (names != null ) {
				ObjectNameEntity.getInstance().deleteByUuid(myUuid);
			}
			AlternativeName altNames = secretData.getAlternativeNames();
			if (altNames != null ) {
				AlternativeNameEntity.getInstance().deleteByUuid(myUuid);
			}
			Digest digests = secretData.getDigest();
			if (digests != null) {
				DigestEntity.getInstance().deleteByUuid(myUuid);
			}
			Link links = secretData.getLink();
			if (links != null) {
				LinkEntity.getInstance().deleteByUuid(myUuid);
			}
			Parameters cryptoParams = secretData.getParameters();
			if (cryptoParams != null) {
				CryptoParametersEntity.getInstance().deleteByUuid(myUuid);
			}
			// The generic attribute rows and the main row are removed on every delete, after the
			// attribute-specific tables.
			KmipAttributeEntity.getInstance().deleteByUuid(myUuid);
			Delete delete = new Delete();
			delete.delete(KmipSecretDataEntity.TABLE_NAME, null, KmipSecretDataEntity.COLUMN_UUID, myUuid);
			
			// The shared KMT object record is kept; it is only updated with column1 set to "Y".
			deleteFromKMTObject(myUuid);
			
		}
	}
	
	private void deleteFromKMTObject(String keyUuid) {
		KMTObject objChanges = new KMTObject();
		objChanges.setColumn1("Y");
		KMTObjectEntity kmtObjEntity = KMTObjectEntity.getInstance();
		kmtObjEntity.update(keyUuid, objChanges);
	}
	
	/**
	 * If typeName is null or matches no LOOKUP_TYPE constant, valueOf throws and the default NAME
	 * is kept. So "UUID" searches by UUID, while "xyz" or null searches by name.
	 */
	public SecretData lookup(String value,  String typeName) throws TklmDataStoreException {
		KmipEntityInterface.LOOKUP_TYPE type = KmipEntityInterface.LOOKUP_TYPE.NAME;
		try {
			type = KmipEntityInterface.LOOKUP_TYPE.valueOf(typeName);
		} catch (Exception e) {
			// do nothing
		}
		
		// Any type other than NAME, not just UUID, is looked up by UUID.
		return (type == KmipEntityInterface.LOOKUP_TYPE.NAME ) ? lookupByName(value) : lookupByUuid(value);
	}

	public SecretData lookupByName(String name) throws TklmDataStoreException {
		String methodName = "lookupByName(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{name});
		SecretData secretData = null;
		// When the name is unknown or belongs to another kind of object, no UUID comes back and
		// null is returned without a search.
		String uuid = lookupUuid(name);
		if (uuid != null) {
			KmipSecretDataSearch search = KmipSecretDataSearch.getInstance();
			secretData = search.lookupByUuid(uuid);
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, secretData);
		return secretData;
	}

	/**
	 * This method retrieves secret data by uuid
	 * @param objectUuid
	 * @return SecretData
	 * @throws TklmDataStoreException
	 */
	public SecretData lookupByUuid(String objectUuid) throws TklmDataStoreException {
		String methodName = "lookupByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME,methodName, new Object[]{objectUuid});
		KmipSecretDataSearch search = KmipSecretDataSearch.getInstance();
		SecretData secretData = search.lookupByUuid(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, secretData);
		return secretData;
	}
	
	public String lookupUuid(String name) throws TklmDataStoreException {
		String methodName = "lookupUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME,methodName, new Object[]{name});
		ObjectNameSearch oSearch = ObjectNameSearch.getInstance();
		String uuid = oSearch.lookupByTextName(name);
		// Only UUIDs with the prefix that KmipSecretDataFactory gives generated secret-data UUIDs
		// are kept. A name that resolves to a UUID with another prefix yields null, so names of
		// other object kinds never match here.
		if ((uuid != null) && (!uuid.startsWith("K_SEC_DATA") )) {
			uuid = null;
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return uuid;
	}
	
	public void update(String uuid, SecretData changes) throws TklmDataStoreException {
		String methodName = "update (String, SecretData)";
		
		// The change set can hold the secret, so it is traced only when the property allows it;
		// otherwise a mask is logged.
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", CLASS_NAME,methodName, new Object[]{uuid, changes});
		} else {
			debug.entry("klmstoreapi", CLASS_NAME,methodName, new Object[]{uuid, "******"});
		}
		// With a null UUID or null changes, the method returns before any update is made.
		if ((uuid == null) || (changes == null)) {
			debug.exit("klmstoreapi", CLASS_NAME,methodName, "Null parameters");
			return;
		}
		KmipSecretDataUpdate update = KmipSecretDataUpdate.getInstance();
		update.update(uuid, changes);
		debug.exit("klmstoreapi", CLASS_NAME,methodName);
	}
	
	public Map<String, String> getAllWithSecret() throws TklmDataStoreException {
		String methodName = "getAllWithSecret";
		debug.entry("klmstoreapi", CLASS_NAME,methodName);
		return KmipSecretDataSearch.getInstance().getAllWithSecret();
	}
	public void updateSecret(String uuid, String secret, int version) throws TklmDataStoreException {
		String methodName = "updateSecret";
		debug.entry("klmstoreapi", CLASS_NAME,methodName);
		KmipSecretDataUpdate.getInstance().updateSecret(uuid, secret, version);
	}
	
	/**
	 * Returns true as soon as the query finds one row and false when it finds none or the search
	 * gives back no ResultSet.
	 */
	public boolean existSecretDataWithNoBackup()
	throws TklmDataStoreException {

		String methodName = "existSecretDataWithNoBackup ()";
        debug.entry("klmstoreapi", CLASS_NAME, methodName);
        boolean bReturn = false;
        Search search = new Search();
        String sql = EXIST_SECRETDATA_WITH_NO_BACKUP_SQL_QUERY;
        NamedParameters filterParams = new NamedParameters();
        ResultSet rs = search.executeSQL(sql, filterParams);
        if  ( rs == null)
        {
            return bReturn;
        }
        try
        {
            // A single next() is enough, because the query returns at most one row.
            bReturn = rs.next();
            
        }
        catch (SQLException sqlException)
        {
            // SQL errors go to the shared handler, and bReturn keeps its last value.
            Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    // The statement is closed before the ResultSet so that the statement the
                    // search created is also released.
                    rs.getStatement().close();
                    rs.close();
                    rs = null;
                }
            }
            catch (SQLException e)
            {
                Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, e);
            }
        }
        return bReturn;
	}
	

	/**
	 * Updates existing objects owner value
	 * @param oldThumb old thumb
	 * @param newThumb new thumb
	 * @throws TklmDataStoreException if update failed.
	 */
	public void updateObjectsOwnerValue (String oldThumb, String newThumb) throws TklmDataStoreException {
		KmipSecretDataUpdate.getInstance().updateObjectsOwnerValue(oldThumb,newThumb);
	}
	
	public Map<String, String> getAllWithSecret(int deviceTypeId) throws TklmDataStoreException {
		
		return KmipSecretDataSearch.getInstance().getAllWithSecret(deviceTypeId);
	}
	
	/**
	 * The type is parsed the same way as in lookup. On the name path the name is first resolved
	 * with lookupUuid, so the prefix filter applies, and the result may be null.
	 */
	public SecretData lookupForMetaData(String value, String typeName) throws TklmDataStoreException {
		LOOKUP_TYPE type = LOOKUP_TYPE.NAME;
		try {
			type = LOOKUP_TYPE.valueOf(typeName);
		} catch (Exception e) {
			// do nothing
		}
		if (type == LOOKUP_TYPE.NAME) {
			return KmipSecretDataSearch.getInstance().lookupForMetaData(lookupUuid(value));
		}
		
		return KmipSecretDataSearch.getInstance().lookupForMetaData(value);
	}
}
