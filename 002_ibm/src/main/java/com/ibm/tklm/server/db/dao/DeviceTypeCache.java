/*
 * Keeps all device types in memory as a map from id to type, loaded in one pass from
 * DeviceTypeSearch the first time any method needs it. Lookups and template searches scan that map
 * instead of querying the database. For that reason, code that changes device types must report
 * each change through onAdd, onDelete or onUpdate to keep the map current. Every method is
 * synchronized on the single instance, so loading and changes never overlap.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device types held in memory, keyed by id. The map is filled from the database on the first read
 * and kept current through onAdd, onDelete and onUpdate.
 */
public class DeviceTypeCache {

	private static DeviceTypeCache theInstance = null;

	/**
	 * Null until first use, meaning not yet loaded rather than empty.
	 */
	private Map<Integer, KLMDeviceType> deviceTypes = null;

	private DeviceTypeCache() {
	}

	public static synchronized DeviceTypeCache getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeCache();
		}
		return theInstance;
	}

	private synchronized Map<Integer, KLMDeviceType> getDeviceTypes() throws TklmDataStoreException {
		if (deviceTypes == null) {
			// The complete map is built before it is assigned. LinkedHashMap keeps the order in
			// which searchAll returned the types.
			Map<Integer, KLMDeviceType> loaded = new LinkedHashMap<Integer, KLMDeviceType>();
			for (KLMDeviceType deviceType : DeviceTypeSearch.getInstance().searchAll()) {
				loaded.put(deviceType.getInstanceId(), deviceType);
			}
			deviceTypes = loaded;
		}
		return deviceTypes;
	}

	public synchronized KLMDeviceType lookupById(int deviceTypeId) throws TklmDataStoreException {
		return getDeviceTypes().get(deviceTypeId);
	}

	/**
	 * The device type whose stored name equals the given one, or null.
	 */
	public synchronized KLMDeviceType lookupByName(String deviceTypeName) throws TklmDataStoreException {
		for (KLMDeviceType deviceType : getDeviceTypes().values()) {
			// An exact, case-sensitive comparison, unlike the trimmed upper-case lookup used for
			// device searches.
			if (deviceTypeName.equals(deviceType.getName())) {
				return deviceType;
			}
		}
		return null;
	}

	public synchronized Collection<KLMDeviceType> searchAll() throws TklmDataStoreException {
		// A copy, so callers cannot change the cache through the returned list.
		return new ArrayList<KLMDeviceType>(getDeviceTypes().values());
	}

	/**
	 * The device types matching every set name, role name and device group type of the template.
	 */
	public synchronized Collection<KLMDeviceType> searchByTemplate(KLMDeviceType template)
			throws TklmDataStoreException {
		Collection<KLMDeviceType> found = new ArrayList<KLMDeviceType>();
		for (KLMDeviceType deviceType : getDeviceTypes().values()) {
			if (matches(template.getName(), deviceType.getName())
					&& matches(template.getRoleName(), deviceType.getRoleName())
					&& matches(template.getDeviceGroupTypeName(), deviceType.getDeviceGroupTypeName())) {
				found.add(deviceType);
			}
		}
		return found;
	}

	private static boolean matches(String wanted, String value) {
		// A null template field matches any value. For example, a template with only a role name
		// set returns every type with that role.
		return wanted == null || wanted.equals(value);
	}

	public synchronized void onAdd(KLMDeviceType deviceType) throws TklmDataStoreException {
		getDeviceTypes().put(deviceType.getInstanceId(), deviceType);
	}

	public synchronized void onDelete(int deviceTypeId) throws TklmDataStoreException {
		getDeviceTypes().remove(deviceTypeId);
	}

	public synchronized void onUpdate(int deviceTypeId, KLMDeviceType deviceType) throws TklmDataStoreException {
		getDeviceTypes().put(deviceTypeId, deviceType);
	}
}
