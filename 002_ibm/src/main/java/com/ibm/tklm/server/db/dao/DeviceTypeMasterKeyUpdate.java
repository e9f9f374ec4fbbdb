/*
 * Writes changes to device type master key rows. update builds a column set from the fields the
 * caller filled in, encrypting a new key with EncryptionManager, runs an UPDATE filtered by UUID,
 * evicts the cache entry and re-reads the row through DeviceTypeMasterKeySearch. The returned
 * object therefore reflects the database, and the cache holds it again.
 * updateDeviceGroupMasterKeyMaterial writes KEY_DATA bytes exactly as given and does not touch the
 * cache. Both methods set LAST_UPDATE_TIMESTAMP to the current UTC time.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;
import java.util.Date;

public class DeviceTypeMasterKeyUpdate {

	  private static final String CLASS_NAME = DeviceTypeMasterKeyUpdate.class.getName();
	  private final KMSDebug debug = KMSDebug.getDebug();
	  private static DeviceTypeMasterKeyUpdate theInstance = null;

	  private DeviceTypeMasterKeyUpdate()
	  {
	  }

	  public static DeviceTypeMasterKeyUpdate getInstance()
	  {
	    if (theInstance == null) {
	      theInstance = new DeviceTypeMasterKeyUpdate();
	    }
	    return theInstance;
	  }

	  public KLMDeviceTypeMasterKey update(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey)
			    throws TklmDataStoreException
		  {
			    String methodName = "update(deviceTypeId, changes, replaceAllAttributes)";
			    debug.entry("klmstoreapi", CLASS_NAME, methodName);
			    
			    // Building the parameters also looks up the row, so an unknown UUID fails with
			    // ObjectDoesNotExistException before anything is written.
			    NamedParameters updateParams = lookupDGMKForUpdate(klmDeviceTypeMasterKey);
			    	
			    NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", klmDeviceTypeMasterKey.getUuid());

			    /**
			     * Do the Update
			     */
			    Update update = new Update();
			    update.execute("KMT_DEVICE_TYPE_MASTER_KEY", "", updateParams, filterParams);	    

			    /**
			     * The master key has been updated in KMT_DEVICE_TYPE_MASTER_KEY, delete it (immediately) from the cache
			     */
			    DeviceTypeMasterKeyCache.getInstance().deleteCachedObject(klmDeviceTypeMasterKey.getUuid());
				// The eviction must come first; otherwise getDGMKByUUID would return the stale
				// cached object instead of the updated row.
				klmDeviceTypeMasterKey = DeviceTypeMasterKeySearch.getInstance().getDGMKByUUID(klmDeviceTypeMasterKey.getUuid());

			    debug.exit("klmstoreapi", CLASS_NAME, methodName);
			    return klmDeviceTypeMasterKey;
		  }

		  /**
		   * Only fields set on the argument become columns: null strings and non-positive numbers
		   * are skipped, so those columns keep their values. Example: alias "a", key size 0 and
		   * rotation period 90 give ALIAS, ROTATION_PERIOD_DAYS and LAST_UPDATE_TIMESTAMP. As a
		   * result, a rotation period cannot be reset to 0 through this path.
		   */
		  private NamedParameters lookupDGMKForUpdate(KLMDeviceTypeMasterKey updateDeviceTypeMasterKey)
			    throws TklmDataStoreException
		  {
			  
		    String methodName = "lookupDGMKForUpdate(String)";
		    debug.entry("klmstoreapi", CLASS_NAME, "lookupDGMKForUpdate(String)", new Object[] { 
		    		updateDeviceTypeMasterKey});
		    
		    DeviceTypeMasterKeySearch search = DeviceTypeMasterKeySearch.getInstance();
			  // This lookup also loads the current row into the cache, and update evicts it again
			  // after writing.
			  KLMDeviceTypeMasterKey deviceTypeMasterKey = search.getDGMKByUUID(updateDeviceTypeMasterKey.getUuid());
			  
			  if (deviceTypeMasterKey == null)
			    {
			      ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			      odnee.setObjectUUID(updateDeviceTypeMasterKey.getUuid());
			      throw odnee;
			    }
		    // Build up the new set of values
		    NamedParameters np = new NamedParameters();
		    
		    if(updateDeviceTypeMasterKey.getAlias() != null){
		           np.addParam("ALIAS", updateDeviceTypeMasterKey.getAlias());
		    }
		    		    
		    if(updateDeviceTypeMasterKey.getKeyAlgorithm() != null){
		           np.addParam("KEY_ALGO", updateDeviceTypeMasterKey.getKeyAlgorithm());
		    }

		    if(updateDeviceTypeMasterKey.getKeySize() > 0){
		           np.addParam("KEY_SIZE", updateDeviceTypeMasterKey.getKeySize());
		    }
		    
		    if(updateDeviceTypeMasterKey.getRotationPeriod() > 0){
		           np.addParam("ROTATION_PERIOD_DAYS", updateDeviceTypeMasterKey.getRotationPeriod());
		    }
		    if(updateDeviceTypeMasterKey.getDgmkKey() != null){
		    	// The key's encoding is encrypted before it is stored, matching the decryption in
		    	// processResultSet. A key with no encoding leaves KEY_DATA unchanged.
		    	byte[] arrKeyEncoded = updateDeviceTypeMasterKey.getDgmkKey().getEncoded();
		    	if (arrKeyEncoded != null) {
		    		byte[] encrypted = null;
		    		try {
		    			encrypted = EncryptionManager.getInstance().encrypt(arrKeyEncoded);
		    		} catch (EncryptionException e) {
		    			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
		    			throw new TklmDataStoreException(e);
		    		}
		    		np.addParam("KEY_DATA", encrypted);
		    	}
		    }
		    // The timestamp is always added, so even an argument with no other fields set produces
		    // a one-column update.
		    Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		    np.addParam("LAST_UPDATE_TIMESTAMP", ts);
		    
		    debug.exit("klmstoreapi", CLASS_NAME, "lookupDGMKForUpdate(String)");
		    return np;
		  }
		  
		  /**
		   * Stores keyMaterial without encrypting it, so the caller must pass bytes already in the
		   * stored encrypted form that processResultSet decrypts. The cache is not evicted here,
		   * so a cached entry for this UUID keeps its earlier key until it is evicted or the cache
		   * is reloaded.
		   */
		  public void updateDeviceGroupMasterKeyMaterial(String uuid, byte[] keyMaterial) throws TklmDataStoreException {
			    String methodName = "updateDeviceGroupMasterKeyMaterial(uuid,keyMaaterial)";
			    debug.entry("klmstoreapi", CLASS_NAME, "updateDeviceGroupMasterKeyMaterial(uuid,keyMaaterial)");
			 
			    NamedParameters updateParams = new NamedParameters();
			    updateParams.addParam("KEY_DATA", keyMaterial);
			    updateParams.addParam("LAST_UPDATE_TIMESTAMP", TKLMUtil.formatDateToUTC(new Date()));
			    
			    NamedParameters filterParams = new NamedParameters();
			    filterParams.addParam("UUID", uuid);

			    /**
			     * Do the Update
			     */
			    Update update = new Update();
			    update.execute("KMT_DEVICE_TYPE_MASTER_KEY", "", updateParams, filterParams);	    
			    
			    debug.exit("klmstoreapi", CLASS_NAME, "updateDeviceGroupMasterKeyMaterial(uuid,keyMaaterial)");
	}

}
