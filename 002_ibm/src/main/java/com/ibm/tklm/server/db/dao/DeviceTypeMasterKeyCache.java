/*
 * Keeps device type master key objects in memory, keyed by string. The listener callbacks key each
 * object by its own UUID. The public get, set and delete methods take whatever key the caller
 * passes, so callers must use the UUID to reach the same entries. getInstance lazily creates one
 * shared cache.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;

import java.util.HashMap;
import java.util.Map;

public class DeviceTypeMasterKeyCache extends IDGMKCacheEventListener {

	private Map<String,KLMDeviceTypeMasterKey> dgmkCacheMap;
	
	private static DeviceTypeMasterKeyCache theInstance = null;
	
	private DeviceTypeMasterKeyCache() {
		dgmkCacheMap = new HashMap<String,KLMDeviceTypeMasterKey>();
	}
	
	public static DeviceTypeMasterKeyCache getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeMasterKeyCache();
		}
		return theInstance;
	}
	
	@Override
	void addDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) {
		dgmkCacheMap.put(klmDeviceTypeMasterKey.getUuid(), klmDeviceTypeMasterKey);
	}

	@Override
	void updateDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) {
		dgmkCacheMap.put(klmDeviceTypeMasterKey.getUuid(), klmDeviceTypeMasterKey);
	}

	@Override
	void deleteDGMK(KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) {
		dgmkCacheMap.remove(klmDeviceTypeMasterKey.getUuid());
	}

	public KLMDeviceTypeMasterKey getCachedObject(String key) {
		return dgmkCacheMap.get(key);
	}
	
	public void setCachedObject(String key, KLMDeviceTypeMasterKey klmDeviceTypeMasterKey) {
		dgmkCacheMap.put(key, klmDeviceTypeMasterKey);
	}
	
	public void deleteCachedObject(String key) {
		dgmkCacheMap.remove(key);
	}
	
	public void clearAllCache() {
		dgmkCacheMap = new HashMap<String,KLMDeviceTypeMasterKey>();
	}

}
