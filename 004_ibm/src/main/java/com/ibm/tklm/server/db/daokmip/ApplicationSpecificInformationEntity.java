/*
 * Stores, reads, updates and deletes the application specific information of a managed object in
 * table KMT_KMIP_ATTR_APPINFO, one row per managed object uuid and INDEX_ID. The class is a lazily
 * created singleton. Its create method hands the insert to ApplicationSpecificInformationFactory,
 * while lookup and the re-read at the end of update go through
 * ApplicationSpecificInformationSearch. Delete and update build their row filter with
 * getNamedParametersMap, so they touch only the row whose index equals that of the first entry of
 * the passed value; deleteByUuid removes every row of the object.
 */
package com.ibm.tklm.server.db.daokmip;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ApplicationSpecificInformation;
import com.ibm.tklm.server.db.dao.TklmEntity;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.util.Iterator;

public class ApplicationSpecificInformationEntity extends TklmEntity {

	public static final String TABLE_NAME = "KMT_KMIP_ATTR_APPINFO";
	
	public static final String COLUMN_MANAGED_OBJECT_UUID =     "MANAGED_OBJECT_UUID";
	public static final String COLUMN_APP_NAMESPACE = "APP_NAMESPACE";
	public static final String  COLUMN_APP_INFO = "APP_INFO";
	public static final String  COLUMN_INDEX = "INDEX_ID";
	public static final String COLUMN_LASTUPDATETIMESTAMP ="LAST_UPDATE_TIMESTAMP";
	private static final String CLASS_NAME = ApplicationSpecificInformationEntity.class
			.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ApplicationSpecificInformationEntity theInstance = null;


	private ApplicationSpecificInformationEntity() { }


	public static ApplicationSpecificInformationEntity getInstance() {
		if( theInstance == null ) {
			theInstance  = new ApplicationSpecificInformationEntity();
		}
		return theInstance;
	}



	public ApplicationSpecificInformation create(String objectUuid, ApplicationSpecificInformation appID ) throws TklmDataStoreException {
		final String methodName = "create(String, ApplicationSpecificInformation)";
	
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid , appID});
		// Index selection and retries happen in the factory, and the returned copy carries the
		// indices it actually used, so they can differ from those in appID.
		ApplicationSpecificInformation newAppID = ApplicationSpecificInformationFactory.getInstance().create(objectUuid,  appID);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, newAppID);

		return newAppID;

	}

	public ApplicationSpecificInformation lookup(String objectUuid)
			throws TklmDataStoreException {
		final String methodName = "lookup(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid });
		ApplicationSpecificInformation appID = ApplicationSpecificInformationSearch.getInstance().lookup(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, appID);
		return appID;
	}


	public void delete(String objectUuid, ApplicationSpecificInformation appID ) throws TklmDataStoreException{
		final String methodName = "delete(String, ApplicationSpecificInformation)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid , appID});
		Delete delete = new Delete();
		// Removes only the row matching the object uuid and the index of appID's first entry; any
		// further entries in appID play no part in the filter.
		delete.deleteByANDFilter(TABLE_NAME, null, getNamedParametersMap(objectUuid, appID));

		debug.exit("klmstoreapi", CLASS_NAME, methodName);

	}
	

	
	public ApplicationSpecificInformation update(String objectUuid, ApplicationSpecificInformation appID)
			throws TklmDataStoreException {
		final String methodName = "update(String, ApplicationSpecificInformation)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { objectUuid, appID});
		ApplicationSpecificInformation ans = null;

		// Retrieve the APP_INFO and APP_NAMESPACE to update in the DB

		NamedParameters updateThis = new NamedParameters();

		// The new values come from the entry at position 0, while the row to change is picked by
		// the index of the first entry the iterator returns.
		IndexedAttributeValue indexedAV = appID.getEntryAt(0);
		
		
		updateThis.addParam(COLUMN_APP_INFO, ((ApplicationSpecificInformation.ApplicationSpecificInformationValue)indexedAV.getAVI()).getIdentifier());
		updateThis.addParam(COLUMN_APP_NAMESPACE,((ApplicationSpecificInformation.ApplicationSpecificInformationValue)indexedAV.getAVI()).getNamespace());
	
		// updateThis supplies the new column values and the uuid plus index filter selects the
		// row; the LAST_UPDATE_TIMESTAMP column is not set here.
		new Update().execute(TABLE_NAME, null, updateThis, 
				getNamedParametersMap(objectUuid, appID));

		// The answer is read back from the table by uuid alone, not built from appID.
		ans =  ApplicationSpecificInformationSearch.getInstance().lookup(objectUuid);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, ans);
		return ans;
	}

	/**
	 * Deletes all application specific information rows of the given
	 * managed object uuid.
	 * 
	 * @param uuid
	 *            The uuid of the managed object whose rows get deleted.
	 * @throws TklmDataStoreException
	 */
	public void deleteByUuid(String uuid) throws TklmDataStoreException {
		final String methodName = "deleteByUuid(String)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { uuid });
		NamedParameters params = new NamedParameters();
		params.addParam(COLUMN_MANAGED_OBJECT_UUID, uuid);
		Delete delete = new Delete();
		delete.deleteByANDFilter(TABLE_NAME, null, params);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
	}


	/**
	 * Builds the AND filter MANAGED_OBJECT_UUID = objectUuid and INDEX_ID = index of appID's first
	 * entry. Example: a first entry with index 3 gives INDEX_ID 3, and a null index gives 0. next
	 * is called without a hasNext check, so appID needs at least one entry.
	 */
	private NamedParameters getNamedParametersMap(String objectUuid,
			ApplicationSpecificInformation appID) {

		final String methodName = "getNamedParametersMap(String, ApplicationSpecificInformation)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName);

		NamedParameters np = new NamedParameters();

		np.addParam(COLUMN_MANAGED_OBJECT_UUID, objectUuid);

		// Only the first entry's index is used
		Iterator<IndexedAttributeValue> iter = appID.getIterator();

		int index = 0;
		Integer indexI = (iter.next()).getIndex();
		if(indexI != null)
		{
			
			index = indexI.intValue();
			
		}
	
	
		np.addParam(COLUMN_INDEX, index);

		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return np;

	}


		
	

}
