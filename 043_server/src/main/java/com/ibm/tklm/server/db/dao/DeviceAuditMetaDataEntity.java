package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.server.db.dao.jdbc.Delete;

import java.sql.Timestamp;
import java.util.Collection;

/**
 *  A class that provides an interface to the classes that execute
 *  data base operations for a KLMDeviceAudit records in the Key Lifemanager database.
 */
public class DeviceAuditMetaDataEntity extends TklmEntity{

	/**
	 * Table and column names are shared with DeviceAuditMetaDataFactory, which inserts by these
	 * names.
	 */
	public static final String TABLE_NAME = "KMT_DEVAUDIT";
	public static final String COLUMN_SERIALNO = "SERIALNO";
	public static final String COLUMN_VOLSERIALNO = "VOLSERIALNO";
	public static final String COLUMN_WWN = "WWN";
	public static final String COLUMN_KEYALIAS1 = "KEYALIAS1";
	public static final String COLUMN_KEYALIAS2 = "KEYALIAS2";
	public static final String COLUMN_TIME_STAMP = "TIME_STAMP";
	public static final String COLUMN_DKI = "DKI";
	public static final String COLUMN_EXTATTR = "EXTATTR";
	public static final String COLUMN_DEVICE_TYPE_NAME = "DEVICE_TYPE_NAME";
	public static final String COLUMN_KMIP_CLIENT_CERT_UUID = "KMIP_CLIENT_CERT_UUID";
	
	private static final String CLASS_NAME = DeviceAuditMetaDataEntity.class.getName();
	
	private final KMSDebug debug = KMSDebug.getDebug();

	private static DeviceAuditMetaDataEntity theInstance = null;
	   
	/** Prevent constructor from being invoked by anyone other than the getInstance() method. */
	private DeviceAuditMetaDataEntity()
	{
	}
	
	/**
	 * Return the single instance of the DAO class.
	 * @return <code>DAO</code>
	 **/
	public static DeviceAuditMetaDataEntity getInstance(){
		// Created on the first call and reused by every later call.
		if (theInstance == null){
			theInstance = new DeviceAuditMetaDataEntity();
		}
		return theInstance;
	}
	
	/**
	 * Method that creates a new KLMDeviceAudit record.
	 * @param audit record to create
	 * @throws TklmDataStoreException
	 */
	public KLMDeviceAudit create(KLMDeviceAudit audit) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "create(KLMDeviceAudit)", new Object[]{((audit != null) ? audit.toString() : null)});
		// A null record returns null without touching the database.
		if (!(audit == null)) {
			// The factory returns the same instance it was given, now carrying its generated UUID.
			// That is why the exit trace logs the argument.
			KLMDeviceAudit deviceAudit = DeviceAuditMetaDataFactory.getInstance().create(audit);
			this.debug.exit( "klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "create(KLMDeviceAudit)", audit.toString());
			return deviceAudit;
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "create(KLMDeviceAudit)", null);
			return null;
		}
	}
	
	/**
	 * Method that deletes a KLMDeviceAudit record.
	 * @param deviceAuditId
	 * @throws TklmDataStoreException
	 */
	public void delete(String deviceAuditId) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "delete(deviceAuditId)", new Object[]{deviceAuditId});
		// A null id is a silent no-op. A non-null id that matches no UUID row raises
		// ObjectDoesNotExistException instead.
		if( deviceAuditId != null ) {
			int rows = new Delete().delete(DeviceAuditMetaDataEntity.TABLE_NAME, "", "UUID", deviceAuditId);
			if (rows == 0) {
				ObjectDoesNotExistException ex = new ObjectDoesNotExistException();
				ex.setObjectUUID(deviceAuditId);
				ex.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICEAUDIT);
				throw ex;
			}
			this.debug.exit( "klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "delete(deviceAuditId)");
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "delete(deviceAuditId)", null);
		}
	}

	/**
	 * Method that returns a KLMDeviceAudit record.
	 * @param deviceAuditId
	 * @throws TklmDataStoreException
	 */
	public KLMDeviceAudit lookup(String deviceAuditId) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "lookup(deviceAuditId)", new Object[]{deviceAuditId});
		// A null id returns null without a database read. Otherwise the search result is returned
		// as is.
		if (deviceAuditId != null) {
			KLMDeviceAudit deviceAudit = DeviceAuditMetaDataSearch.getInstance().lookup(deviceAuditId);
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "lookup(deviceAuditId)", deviceAudit);
			return deviceAudit;
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "lookup(deviceAuditId)", null);
			return null;
		}
	}

	/**
	 * Method that searches and returns a collection of KLMDeviceAudit records.
	 * @param audit the template object to use in the search
	 * @param max the maximum number of rows to return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMDeviceAudit> searchByTemplate(KLMDeviceAudit audit, int max) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()");
		// A null template returns null rather than an empty collection, so callers must check for
		// null.
		if( audit != null ) {
		    Collection searchByTemplate = DeviceAuditMetaDataSearch.getInstance().searchByTemplate(audit, max);
			this.debug.exit( "klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()");
			return searchByTemplate;
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()", null);
			return null;
		}
	}

	/**
	 * Method that searches and returns a collection of KLMDeviceAudit records.
	 * @param audit the template object to use in the search
	 * @param firstResult the first result to return
	 * @param max the maximum number of rows to return
	 * @throws TklmDataStoreException
	 */
	public Collection<KLMDeviceAudit> searchByTemplate(KLMDeviceAudit audit, int firstResult, int max) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()");
		// A null template returns null here too. firstResult and max are passed through unchecked.
		if( audit != null ) {
		    Collection searchByTemplate = DeviceAuditMetaDataSearch.getInstance().searchByTemplate(audit, firstResult, max);
			this.debug.exit( "klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()");
			return searchByTemplate;
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "searchByTemplate()", null);
			return null;
		}
	}

	/**
	 * Routine to return records of the latest key used by for a device id
	 * @param deviceId the serial number of a device
	 * @return collection of records where (time_stamp == max and serialno == deviceId)
	 */
	public Collection<KLMDeviceAudit> getLatestKeyForDevice(String deviceId) throws TklmDataStoreException{
		this.debug.entry("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "getLatestKeyForDevice()");
		// An empty device id is treated like null and returns null instead of querying.
		if( deviceId != null && !"".equals(deviceId)){
			Collection collection = DeviceAuditMetaDataSearch.getInstance().getLatestKeyForDevice(deviceId);
			this.debug.exit( "klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "getLatestKeyForDevice()");
			return collection;
		} else {
			this.debug.exit("klmstoreapi", DeviceAuditMetaDataEntity.CLASS_NAME, "getLatestKeyForDevice()", null);
			return null;
		}
	}
	
	/**
	 * This method returns the last used date for a given device ID and key alias combination   
	 * @param deviceId 
	 * @param aliasId
	 * @return the last used date of that key used on that device
	 * @throws TklmDataStoreException
	 */
	public Timestamp getLastUsedDate(String deviceId, String aliasId) throws TklmDataStoreException {
		// No argument check here. Null ids are passed straight to the search.
		return DeviceAuditMetaDataSearch.getInstance().getLastUsedDate(deviceId, aliasId);
		
	}

}
