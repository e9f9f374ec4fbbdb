/*
 * Stores and deletes device type master keys in KMT_DEVICE_TYPE_MASTER_KEY. create has
 * createNamedParametersMap turn the key object into column values, inserts them, then copies the
 * chosen UUID and creation date back onto the object it returns. remove deletes by UUID. It
 * returns null when the object has no UUID and throws ObjectDoesNotExistException when no row
 * matched. getInstance lazily builds one shared factory.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;

import java.sql.Timestamp;
import java.util.Date;

public class DeviceTypeMasterKeyFactory {

	private static DeviceTypeMasterKeyFactory factory = null;
	private static final String CLASS_NAME = DeviceTypeMasterKeyFactory.class.getName();
	private final KMSDebug debug;

	public DeviceTypeMasterKeyFactory() {

		debug = KMSDebug.getDebug();
	}

	public static DeviceTypeMasterKeyFactory getInstance() {
		if (factory == null) {
			factory = new DeviceTypeMasterKeyFactory();
		}
		return factory;
	}

	public KLMDeviceTypeMasterKey create(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException {
		String methodName  = "create(tklmDeviceTypeRelation)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmDeviceTypeMasterKey});
		Insert insert = new Insert();

		NamedParameters params = createNamedParametersMap(klmDeviceTypeMasterKey);
		insert.execute(DeviceTypeMasterKey.TABLE_NAME,"", params);

		// UUID is read back from the map because createNamedParametersMap may have generated it
		// when the object had none.
		klmDeviceTypeMasterKey.setUuid((String) params.getParamValue("UUID"));

		// The stored creation date is a UTC Timestamp, which the cast accepts since Timestamp
		// extends Date.
		klmDeviceTypeMasterKey.setCreation_date((Date) params.getParamValue(DeviceTypeMasterKey.COLUMN_CREATION_DATE));
		debug.exit("klmstoreapi", CLASS_NAME, methodName, klmDeviceTypeMasterKey);
		return klmDeviceTypeMasterKey;
	}

	private NamedParameters createNamedParametersMap(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException {
		String methodName = "createNamedParametersMap(klmDeviceTypeMasterKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmDeviceTypeMasterKey});

		NamedParameters np = new NamedParameters();

		// A UUID already on the object is kept; otherwise a new one is requested from UUIDFactory
		// with "KEY", and a failure there is rethrown as TklmDataStoreException carrying only its
		// message.
		if (klmDeviceTypeMasterKey.getUuid() != null) {
			np.addParam("UUID", klmDeviceTypeMasterKey.getUuid());
		} else {
			try {
				np.addParam("UUID", UUIDFactory.getInstance().createUUID("KEY"));
			} catch (KLMException ex) {
				throw new TklmDataStoreException(ex.getMessage());
			}
		}

		// Without an alias the generated UUID is used as alias
		if (klmDeviceTypeMasterKey.getAlias() != null) {
			np.addParam(DeviceTypeMasterKey.COLUMN_ALIAS, klmDeviceTypeMasterKey.getAlias());
		} else {
			// The alias falls back to whichever UUID was just put in the map, generated or
			// supplied.
			np.addParam(DeviceTypeMasterKey.COLUMN_ALIAS, (String) np.getParamValue("UUID"));
		}
		np.addParam(DeviceTypeMasterKey.COLUMN_KEY_ALGORITHM, klmDeviceTypeMasterKey.getKeyAlgorithm());
		np.addParam(DeviceTypeMasterKey.COLUMN_KEY_SIZE, klmDeviceTypeMasterKey.getKeySize());

		np.addParam(DeviceTypeMasterKey.COLUMN_ROTATION_PERIOD_DAYS, klmDeviceTypeMasterKey.getRotationPeriod());
        
		// KEY_DATA is set only when the object has a key with non-null encoded bytes; those bytes
		// are encrypted before storage, and an encryption failure is traced and rethrown as
		// TklmDataStoreException.
		if (klmDeviceTypeMasterKey.getDgmkKey() != null) {
			
			byte[] arrKeyEncoded = klmDeviceTypeMasterKey.getDgmkKey().getEncoded();
			
			if (arrKeyEncoded != null) {
				byte[] encrypted = null;
				try {
					encrypted = EncryptorFactory.getInstance().encrypt(arrKeyEncoded);
				} catch (EncryptionException e) {
					debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
					throw new TklmDataStoreException(e);
				}
				np.addParam(DeviceTypeMasterKey.COLUMN_KEY_DATA, encrypted);
			}			
		}
		
		// One timestamp serves both dates, so a key with no creation date gets equal creation and
		// last-update times.
		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		if (klmDeviceTypeMasterKey.getCreation_date() != null) {
			np.addParam(DeviceTypeMasterKey.COLUMN_CREATION_DATE, TKLMUtil.formatDateToUTC(klmDeviceTypeMasterKey.getCreation_date()));
		} else {
			np.addParam(DeviceTypeMasterKey.COLUMN_CREATION_DATE, ts);
		}
		np.addParam(DeviceTypeMasterKey.COLUMN_LAST_UPDATE_DATE, ts );

		debug.exit("klmstoreapi", CLASS_NAME, methodName, np);
		return np;
	}



	public KLMDeviceTypeMasterKey remove(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) throws TklmDataStoreException {
		String methodName = "delete(klmDeviceTypeMasterKey)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[]{klmDeviceTypeMasterKey.getUuid()});

		String uuid = klmDeviceTypeMasterKey.getUuid();
		// Without a UUID nothing is deleted and null is returned instead of the object.
		if (uuid == null) {
			debug.exit("klmstoreapi", CLASS_NAME, methodName, "Null Parameters");
			return null;
		}

		Delete delete = new Delete();
		// The delete matches on the UUID column and returns the number of rows removed; zero means
		// no such key, which is reported with its UUID attached.
		int count = delete.delete(DeviceTypeMasterKey.TABLE_NAME, "", "UUID", uuid);
		if (count==0) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectUUID(uuid);
			throw odnee;
		}

		debug.exit("klmstoreapi", CLASS_NAME, methodName, "true");
		return klmDeviceTypeMasterKey;
	}

}
