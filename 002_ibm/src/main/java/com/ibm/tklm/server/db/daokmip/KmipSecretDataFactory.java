/*
 * Builds and inserts the database row for a new KMIP secret-data object, then writes its attribute
 * rows. register fills a NamedParameters map keyed by KmipSecretDataEntity's column names. It
 * generates a prefixed UUID when the object has none and encrypts any key password before storing
 * it as a string. After the main insert it sets the UUID on the object so the multivalued and
 * generic attribute writers can key their rows by it.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

class KmipSecretDataFactory {
	
    private static KmipSecretDataFactory factory = null;

    private static final String className = KmipSecretDataFactory.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Lazily creates the one factory instance on first call.
	 */
	public static KmipSecretDataFactory getInstance() {
		if (factory == null) {
			factory = new KmipSecretDataFactory();
		}
		return factory;
	}
	
	SecretData register(SecretData secretData) throws TklmDataStoreException {
		String methodName = "register(SecretData)";
		
		// A null argument returns null without touching the database.
		if (secretData == null) return null;
		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.entry("klmstoreapi", className,methodName, new Object[]{secretData});
		} else {
			debug.entry("klmstoreapi", className,methodName, new Object[]{"******"});
		}
		NamedParameters np = new NamedParameters();
		
		String uuid = secretData.getUUID();
		
		try {
			// The "K_SEC_DATA" prefix is what KmipSecretDataEntity.lookupUuid checks, so name
			// lookups find only generated or matching UUIDs. A UUIDFactory failure is rethrown as
			// a data-store exception with the same message.
			if (uuid == null) uuid = UUIDFactory.getInstance().createUUID("K_SEC_DATA");
		} catch (KLMException ex) {
			throw new TklmDataStoreException(ex.getMessage());
		}
		KeyFormat kf = secretData.getKeyFormat();
		if (kf != null) {
			// The enum's ordinal is stored, so reordering KeyFormat constants would change how
			// existing rows read back.
			np.addParam(KmipSecretDataEntity.COLUMN_FORMAT, kf.ordinal());
		}
		
		np.addParam(KmipSecretDataEntity.COLUMN_UUID, uuid);
		np.addParam(KmipSecretDataEntity.COLUMN_TYPE, secretData.getType());
		np.addParam(KmipSecretDataEntity.COLUMN_ALIAS, secretData.getAlias());
		np.addParam(KmipSecretDataEntity.COLUMN_KEYSTOREID, secretData.getKeyStoreId());
		// -1 means no previous state, and the column is then left out of the insert.
		if (secretData.getPreviousState() != - 1) {
			np.addParam(KmipSecretDataEntity.COLUMN_PREVSTATE, secretData.getPreviousState());
		}
		byte[] keyPwd = secretData.getKeyPasswordAsBytes();
		if (keyPwd != null) {
			int deviceType = secretData.getDeviceType();
			byte[] encrypted = null;
			byte[] arrKeyEncoded = secretData.getKeyPasswordAsBytes();
			// The device-type master key is used only for a positive device type whose group
			// master key is enabled; otherwise, or when that key cannot be found, the password is
			// encrypted by EncryptionManager.
			if (deviceType > 0 && DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType) ) {
					try {
						KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
						encrypted = EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(arrKeyEncoded, klmDeviceTypeMasterKey.getEnc_dgmkCipher());
					} catch(TklmDataStoreException tklm ) {
						// Only a data-store error with this message code switches to
						// EncryptionManager; any other one is rethrown, and any other exception is
						// wrapped after tracing.
						if (tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")) {
							// unable to find the dgmk, use kmip master key is ok
							encrypted = getEncryptedKey(arrKeyEncoded);
						} else {
							throw tklm;
						}
					} catch (Exception enc) {
						debug.trace("klmstoreapi", className, methodName, enc);
						throw new TklmDataStoreException(enc);
					}
						
			} else {
				encrypted = getEncryptedKey(arrKeyEncoded);
			}
			
			String encryptedKeyPwdS = null;
			try {
				// The encrypted bytes are stored as text; if decoding with UTF-8 throws, the
				// platform default charset is used.
				encryptedKeyPwdS =  new String(encrypted, "UTF-8");
			} catch ( Exception e ) {
				encryptedKeyPwdS =  new String(encrypted);
			}
			np.addParam(KmipSecretDataEntity.COLUMN_KEYPASSWORD, encryptedKeyPwdS);
		}
		
		// Every new secret-data record starts at version 0, which is also set on the returned
		// object.
		int sdVersion = 0;
		np.addParam(KmipSecretDataEntity.COLUMN_VERSION, sdVersion);
		
		np.addParam(KmipSecretDataEntity.COLUMN_DEVICE_TYPE_ID, secretData.getDeviceType());
		if ( secretData.getCreatedBy() != null ) {
			np.addParam(KmipSecretDataEntity.COLUMN_CREATED_BY , secretData.getCreatedBy());
		}
		KmipEntityUtils.appendSinglevaluedAttributes(np, secretData);
		
		Insert insert = new Insert();
		// The main row is inserted before the UUID is set on the object. The multivalued and
		// generic attribute writers below read that UUID, so setUUID must stay ahead of them.
		insert.execute(KmipSecretDataEntity.TABLE_NAME, "", np);
		
		secretData.setUUID(uuid);
		KmipEntityUtils.createMultivaluedAttributes(secretData);
		
		KmipAttributeEntity.getInstance().create(secretData);
		
		// Finally send the uuid & the version back to caller
		secretData.setUUID(uuid);
		secretData.setVersion(sdVersion);

		
		if (PropertyChecker.shouldDisplaySecretTags()) {
			debug.exit("klmstoreapi", className,methodName, (secretData == null) ? null : secretData.toString());
		} else {
			debug.exit("klmstoreapi", className,methodName, "******");
		}
		return secretData;
	}
	
	/**
	 * Returns null for null input. An EncryptionException is traced and rethrown wrapped in a
	 * TklmDataStoreException.
	 */
	private byte[] getEncryptedKey(byte[] arrKeyEncoded) throws TklmDataStoreException {
		String methodName = "getEncryptedKey(byte[])";
		if (arrKeyEncoded != null) {
			try {
				return EncryptionManager.getInstance().encrypt(arrKeyEncoded);
			} catch (EncryptionException e) {
				debug.trace("klmstoreapi", className, methodName, e);
				throw new TklmDataStoreException((Exception) e);
			}
		}
		return null;
	}

}
