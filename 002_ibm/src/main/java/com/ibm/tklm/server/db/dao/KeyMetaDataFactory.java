/*
 * Inserts a key's metadata row into KMT_KEY and, in most cases, a matching key-store relation. The
 * create method normalizes the alias and rejects one that equals a group name. It then resolves
 * the key store by UUID or by name, clears a key password that matches the store's password, and
 * builds the column map in getNamedParametersMap, which also encrypts the key material. After the
 * insert, the UUID and VERSION are copied back onto the key and addKeyStoreRelation writes the
 * relation row. The caller's KLMKey object is updated in place and returned.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.KeyGroupCannotBeKeyAliasException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmKeyStoreRelation;

import java.util.Collection;
import java.util.Iterator;

class KeyMetaDataFactory {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static KeyMetaDataFactory factory = null;
	private static final String className = KeyMetaDataFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	public static KeyMetaDataFactory getInstance() {
		if (factory == null) {
			factory = new KeyMetaDataFactory();
		}
		return factory;
	}

	/**
	 * A null key yields null without any database work; otherwise the same key object is returned
	 * with its alias, store fields, password, UUID and version possibly changed.
	 */
	KLMKey create(KLMKey key) throws TklmDataStoreException {
		String methodName = "create(KLMKey)";
		boolean addRelation = true;
		if (key == null)
			return null;
		debug.entry("klmstoreapi", className, "create(KLMKey)", key.toString());
		GroupSearch groupSearch = GroupSearch.getInstance();
		String alias = key.getAlias();
		if (alias != null) {
			// The alias is compared to group names in upper case but saved on the key in lower
			// case. For example, "Backup1" is checked as "BACKUP1" and stored as "backup1".
			alias = alias.toUpperCase();
			key.setAlias(alias.toLowerCase());
			Collection<KLMGroup> groups = groupSearch.searchByGroupName(alias);
			if (groups != null && groups.size() > 0) {
				Iterator<KLMGroup> it = groups.iterator();
				while (it.hasNext()) {
					KLMGroup group = it.next();
					// A result blocks the key only when its name exactly equals the upper-cased
					// alias; other search results are ignored.
					if (group.getGroupName().equals(alias)) {
						KeyGroupCannotBeKeyAliasException kgcke = new KeyGroupCannotBeKeyAliasException(
								new Object[] { alias });
						throw kgcke;
					}
				}					
			}
		}
		try {
			String keyStoreUuid = key.getKeyStoreUuid();
			String keyStoreName = key.getKeyStoreName();
			debug.trace("klmstoreapi", className, "create(KLMKey)",
					"The Key Store Uuid  = " + keyStoreUuid);

			// With neither a store UUID nor a store name there is nothing to attach the key to, so
			// the exception is raised with a null name.
			if (keyStoreUuid == null && keyStoreName == null) {
				debug.trace("klmstoreapi", className, "create(KLMKey)",
						"The key store meta data does not exist for the key store " + keyStoreName);
				ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
				odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
				odnee.setObjectName(keyStoreName);
				throw odnee;
			
			} else if (keyStoreUuid != null && "NO_KEY_MATERIAL".equalsIgnoreCase(keyStoreUuid)) {
				addRelation = false;
			}else {
				KeyStoreMetaDataEntity keyStoreMetaDataEntity = KeyStoreMetaDataEntity
						.getInstance();
				KLMKeyStore klmKeyStore = null;
				// Whichever store identifier is missing is filled in from the store found. After
				// this step the key carries both its store UUID and its store name, and
				// addKeyStoreRelation reads the UUID.
				if (keyStoreUuid != null) {
					klmKeyStore = keyStoreMetaDataEntity.lookup(keyStoreUuid);
					keyStoreName = klmKeyStore.getKeyStoreName();
					key.setKeyStoreName(keyStoreName);			
				} else {
					// Lookup the keyStore by name
					debug.trace("klmstoreapi", className, "create(KLMKey)",
							"SearchByName = " + keyStoreName);
					klmKeyStore = keyStoreMetaDataEntity
							.searchByName(keyStoreName);
					if (klmKeyStore == null) {
						ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
						odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
						odnee.setObjectName(keyStoreName);
						throw odnee;
					}
					keyStoreUuid = klmKeyStore.getKeyStoreUuid();
					key.setKeyStoreUuid(keyStoreUuid);
				}
				if (klmKeyStore == null) {
					ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
					odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.KEYSTORE);
					odnee.setObjectName(keyStoreName);
					throw odnee;
				}
				debug.trace("klmstoreapi", className, "create(KLMKey)",
						" The key store id where key will be stored "
								+ klmKeyStore.getKeyStoreUuid());
				char[] passwordKey = key.getPassword();
				char[] passwordKeyStore = klmKeyStore.getKeyStorePwd();
				// A key password identical to its store's password is cleared, so the relation row
				// gets a null password for this key.
				if (passwordKey != null
						&& String.valueOf(passwordKey).equals(
								String.valueOf(passwordKeyStore))) {
					debug.trace("klmstoreapi", className, "create(KLMKey)",
							"The key and keystore password are same. key password set to null");					
					key.setPassword(null);
				}
			}
			Insert insert = new Insert();
			// The parameters are built only after store resolution, so the row reflects the
			// resolved store fields.
			NamedParameters params = getNamedParametersMap(key);
			insert.execute("KMT_KEY", "", params);
			// The parameter map holds either the key's own UUID or a newly generated one, and
			// VERSION is always 0, so the key now matches the inserted row.
			key.setUUID((String) params.getParamValue("UUID"));
			key.setVersion((Integer) params.getParamValue("VERSION"));
		} catch (TklmDataStoreException tklmDataStoreException) {
			debug.trace("klmstoreapi", className, "create(KLMKey)",
					"tklmDataStoreException", tklmDataStoreException);
			throw tklmDataStoreException;
		}

		// The relation is written after the key row, so it references a UUID that already exists
		// in KMT_KEY.
		if (addRelation) addKeyStoreRelation(key);

		debug.exit("klmstoreapi", className, "create(KLMKey)", key == null ? null : key.toString());
		return key;
	}

	/**
	 * Optional columns are added only when their values are set, and PREVSTATE is added only when
	 * it is not -1. AUTOSTATECHANGE is always 1 and VERSION is always 0.
	 */
	private NamedParameters getNamedParametersMap(KLMKey key)
			throws TklmDataStoreException {
		String methodName = "getNamedParametersMap(KLMKey)";
		debug.entry("klmstoreapi", className, "getNamedParametersMap(KLMKey)");
		NamedParameters np = new NamedParameters();
		try {
			if (key.getUUID() != null) {
				np.addParam("UUID", key.getUUID());
			} else {
				// A failure from UUIDFactory is rethrown as TklmDataStoreException with the same
				// message.
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("KEY"));
			}
		} catch (KLMException ex) {
			throw new TklmDataStoreException(ex.getMessage());
		}
		np.addParam("AUTOSTATECHANGE", 1);
		if (key.getHashValue() != null) {
			np.addParam("HASHVALUE", key.getHashValue());
		}
		if (key.getDescription() != null) {
			np.addParam("DESCRIPTION", key.getDescription());
		}
		if (key.getKeyMaterial() != null) {
			int deviceType = key.getDeviceType();
			byte[] encrypted = null;
			byte[] arrKeyEncoded = key.getKeyMaterial().getEncoded();
			// A device type above 0 whose device-group master key is enabled is encrypted with
			// that master key's cipher through the KEYSTORE encryptor. Otherwise the default
			// EncryptionManager is used; for example, device type 0 goes straight to the default
			// without the enabled check.
			if(deviceType > 0 && DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType)){
				try {
					KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
					encrypted = EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getEnc_dgmkCipher());
				} catch (TklmDataStoreException tklm) {
					// A data-store error whose message contains CTGKM3304E falls back to the
					// default encryption. Any other data-store error is rethrown, and any other
					// exception is wrapped.
					if(tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")){
						encrypted = this.getEncryptedKey(arrKeyEncoded);
					} else {
						throw tklm;
					}
				} catch (Exception enc) {
					debug.trace("klmstoreapi", className, "getNamedParametersMap(KLMKey)",
							enc);
					throw new TklmDataStoreException(enc); 
				}
			}else {
				encrypted = this.getEncryptedKey(arrKeyEncoded);
			}
			
			np.addParam("KEY_DATA",encrypted);
		}
		if (key.getPreviousState() != -1) {
			np.addParam("PREVSTATE", key.getPreviousState());
		}
		if (key.getX509ExtSKI() != null) {
			np.addParam("X509EXT_SKI", key.getX509ExtSKI());
		}
		if (key.getSha1PubKeySKI() != null) {
			np.addParam("SHA1PUBKEY_SKI", key.getSha1PubKeySKI());
		}
		if(key.getKeyFormat() != null){
			// The format is stored as its enum ordinal, so reordering that enum's constants would
			// change how existing rows are read.
			np.addParam("FORMAT", key.getKeyFormat().ordinal());
		}
		if (key.getCreatedBy() != null) {
			np.addParam("CREATED_BY", key.getCreatedBy());
		}
		// Extra single-valued attributes from KmipEntityUtils are added to the same map before
		// VERSION.
		KmipEntityUtils.appendSinglevaluedAttributes(np, key);
		np.addParam("VERSION", 0);

		debug.exit("klmstoreapi", className ,"getNamedParametersMap(KLMKey)");
		return np;
	}

	/**
	 * The relation row links the key's UUID, alias and device type to its store UUID, with the
	 * password stored as a String or null.
	 */
	private void addKeyStoreRelation(KLMKey key) throws TklmDataStoreException {
		String methodName = "addKeyStoreRelation(KLMKey)";
		debug.entry("klmstoreapi", className ,"addKeyStoreRelation(KLMKey)");
		KeyStoreRelation keyStoreRelation = new KeyStoreRelation();
		TklmKeyStoreRelation tklmKeyStoreRelation = new TklmKeyStoreRelation();
		tklmKeyStoreRelation.setAlias(key.getAlias());
		tklmKeyStoreRelation.setKeyStoreId(key.getKeyStoreUuid());
		tklmKeyStoreRelation.setUuid(key.getUUID());
		tklmKeyStoreRelation.setDeviceType(key.getDeviceType());

		if (key.getPassword() != null) {
			tklmKeyStoreRelation.setPassword(new String(key.getPassword()));
		} else {
			tklmKeyStoreRelation.setPassword(null);
		}
		if (tklmKeyStoreRelation != null) {
			debug.trace("klmstoreapi", className, "addKeyStoreRelation(KLMKey)",
					tklmKeyStoreRelation.toString());
		}
		keyStoreRelation.create(tklmKeyStoreRelation);		
		debug.exit("klmstoreapi", className ,"addKeyStoreRelation(KLMKey)");
	}
	
	/**
	 * Null input returns null. Encryption failures are traced and wrapped in
	 * TklmDataStoreException.
	 */
	private byte[] getEncryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		String methodName = "getEncryptedKey(byte[])";
		if(arrKeyEncoded != null){			
			try {
				return EncryptionManager.getInstance()
						.encrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", className, methodName,
						e);
				 throw new TklmDataStoreException(e);
			} 
		}
		return null;
	}
}
