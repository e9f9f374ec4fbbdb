/*
 * Puts the key server's key store, group, key, device, machine-identity and pending-approval
 * services behind one lazily created singleton that serves keys to devices. The first call to
 * getInstance fills the shared static service references that every method reads, so no method
 * works until that call has run. Most device methods take a hex WWN, turn it into bytes and then
 * into a string, and use that string to look up, add, update or delete the device entry. Key
 * serving finds a group by name and device type, then steps through the group's rotation under one
 * static lock until it reaches an active or limited-active key. A static initializer fills the
 * string table, the map-key constants and the debug logger before any instance exists.
 */
package com.ibm.tklm.keyserver.ekm.km;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.DeviceNotFoundException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMGroup.GROUP_TYPE;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.PendingAutoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.KeyStoreServiceImpl;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EkmKeyManager {

	/**
	 * These service references are static but are assigned only by the private constructor, so
	 * they stay null until getInstance has run once.
	 */
	static KeyStoreServiceImpl keyStoreService = null;
	static GroupService groupService = null;
	static KeyOperationService keyOperationService = null;
	static DeviceService deviceService = null;
	static MachineIdentityService machineIdentityService = null;
	static PendingAutoService pendingAutoService = null;
	/**
	 * Assigned at the end of the static initializer, so logging calls made by instance methods
	 * always see a logger.
	 */
	static KMSDebug debugLog;
	final static String ownerClassName = EkmKeyManager.class.getName();
	/**
	 * Holds the single instance; getInstance creates it on first use.
	 */
	static EkmKeyManager instance = null;

	/**
	 * These map keys are final and are assigned only in the static initializer from the same table
	 * as strings. addDeviceAudit uses them to read fields out of a drive map.
	 */
	public final static String serialNumberKey;
	public final static String wwnKey;
	public final static String volumeSerialNumberKey;
	public final static String keyAlias1Key;
	public final static String keyAlias2Key;
	public final static String timeStampKey;
	public final static String dkiKey;
	public final static String deviceTypeNameKey;
	public final static String attributesKey;

	/**
	 * Filled by the constructor from APIUtil and used only by addDeviceAudit to write audit
	 * records.
	 */
	private DataStoreLocal dataStore = null;

	/**
	 * The constructor has a side effect: it replaces every static service reference. It is private
	 * so that only getInstance can call it, and that happens once.
	 */
	private EkmKeyManager() throws KLMException {
		dataStore = APIUtil.getDataStore();
		keyStoreService = new KeyStoreServiceImpl();
		groupService = ServiceFactory.getGroupService();
		keyOperationService = ServiceFactory.getKeyOperationService();
		deviceService = ServiceFactory.getDeviceService();
		machineIdentityService = ServiceFactory.getMachineIdentityService();
		pendingAutoService = ServiceFactory.getPendingAutoService();
	}

	/**
	 * The method is synchronized so that two threads racing on the first call cannot both build an
	 * instance and overwrite the static services twice. A KLMException from a service lookup
	 * propagates out, and instance stays null, so the next call tries again.
	 */
	public static synchronized EkmKeyManager getInstance() throws KLMException {
		if (instance == null) {
			instance = new EkmKeyManager();
		}
		return instance;
	}

	/**
	 * Rejects a null name before the lookup. It then builds a new String from the key store's
	 * password value; a key store that is not found surfaces as the KLMException raised by the
	 * store service.
	 */
	public String getKeyStorePassword(String keyStoreName) throws KLMException {
		final String methodName = strings[65];
		debugLog.entry(strings[1], ownerClassName, methodName,
				new Object[] { keyStoreName });
		if (keyStoreName == null) {
			throw new KLMException(strings[0]);
		}
		KLMKeyStore keyStore = null;
		try {
			keyStore = keyStoreService.getKeyStoreByName(keyStoreName);
		} catch (KLMException e) {
			throw e;
		}
		return new String(keyStore.getKeyStorePwd());
	}

	/**
	 * Thin null-checked pass-through to the key store service; any KLMException it raises is
	 * rethrown unchanged.
	 */
	public KLMKeyStore getKeyStoreByName(String keyStoreName)
			throws KLMException {
		if (keyStoreName == null) {
			throw new KLMException(strings[0]);
		}
		try {
			return keyStoreService.getKeyStoreByName(keyStoreName);
		} catch (KLMException e) {
			throw e;
		}
	}

	/**
	 * Same as getKeyStoreByName, but looks the store up by UUID and uses a different table entry
	 * for the null-argument exception.
	 */
	public KLMKeyStore getKeyStoreByUuid(String keyStoreUuid)
			throws KLMException {
		if (keyStoreUuid == null) {
			throw new KLMException(strings[13]);
		}
		try {
			return keyStoreService.getKeyStoreByUuid(keyStoreUuid);
		} catch (KLMException e) {
			throw e;
		}
	}

	/**
	 * Looks the store up by name and returns its UUID as a new String, so callers needing only the
	 * UUID skip handling the KLMKeyStore.
	 */
	public String getKeyStoreUuid(String keyStoreName) throws KLMException {
		if (keyStoreName == null) {
			throw new KLMException(strings[0]);
		}
		try {
			KLMKeyStore keyStore = keyStoreService
					.getKeyStoreByName(keyStoreName);
			return new String(keyStore.getKeyStoreUuid());
		} catch (KLMException e) {
			throw e;
		}
	}

	/**
	 * Searches the named key store for keys whose alias equals deviceTypeName. The keyIndex
	 * argument takes no part in the search. A null result and any count other than one both fail:
	 * zero matches and two or more matches each throw, so the caller gets exactly one key or an
	 * exception.
	 */
	private KLMKey findUniqueKey(String keyStoreName, String deviceTypeName,
			int keyIndex) throws KLMException {
		String alias = deviceTypeName;
		KLMKey search = new KLMKey();
		search.setAlias(alias);
		search.setKeyStoreName(keyStoreName);

		Collection<KLMKey> keys = keyOperationService.searchKeys(null, search);
		if (keys == null) {
			throw new KLMException(strings[36] + alias);
		}
		if (keys.size() != 1) {
			throw new KLMException(strings[35] + alias);
		}

		return keys.iterator().next();
	}

	/**
	 * Passes a null first argument to searchKey, as every other service call in this class does.
	 */
	public KLMKey getKeyByUuid(String keyUuid) throws KLMException {
		return keyOperationService.searchKey(null, keyUuid);

	}

	/**
	 * Returns groups of the KEY group type that match the filter string, as the group service
	 * gives them.
	 */
	public Collection getKeyGroups(String groupFilters) throws KLMException {
		return groupService.getGroups(null, GROUP_TYPE.KEY.getGroupType(),
				groupFilters);
	}

	/**
	 * Collects only the group names. A null service result gives an empty list, not null, so
	 * callers can iterate without a check.
	 */
	public Collection getKeyGroupNames(String groupFilters) throws KLMException {
		Collection<KLMGroup> groups = groupService.getGroups(null,
				GROUP_TYPE.KEY.getGroupType(), groupFilters);
		List groupNames = new ArrayList();
		if (groups != null) {
			Iterator<KLMGroup> iterator = groups.iterator();
			while (iterator.hasNext()) {
				KLMGroup group = iterator.next();
				groupNames.add(group.getGroupName());
			}
		}
		return groupNames;
	}

	/**
	 * Builds a filter from the group name, the KEY type and the device type's instance id; an
	 * unknown device type becomes -1. It then asks the group service for the next key in rotation,
	 * and an empty group or a missing group throws. Inside the lock it keeps calling
	 * getToBeNextKey until it gets an ACTIVE or LIMITED_ACTIVE key, or has made as many attempts
	 * as the group has key IDs. Example: with three keys where the first two returned are
	 * inactive, the third call returns an active key. If all three are inactive, it returns null.
	 */
	public KLMKey getNextKeyToServe(String keyGroupName, String deviceTypeName)
			throws NoKeyToServeException, KLMException {

		final String methodName = strings[9];
		debugLog.entry(strings[7], logClassName, methodName,
				new Object[] { keyGroupName });
		KLMKeyGroup filter = new KLMKeyGroup();
		filter.setType(GROUP_TYPE.KEY.getGroupType());
		filter.setGroupName(keyGroupName);
		KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
				deviceTypeName);
		if (deviceType != null) {
			filter.setDeviceType(deviceType.getInstanceId());
		} else {
			// -1 is passed when the device type name is not known to the device service, so the
			// group lookup still runs with that value.
			filter.setDeviceType(-1);
		}
		KLMKeyGroup keyGroup = (KLMKeyGroup) groupService.getGroup(null, filter);

		if (keyGroup == null)
			throw new KLMException(strings[6]);

		// The size of this list caps the number of rotation attempts below, so that a group
		// holding no active key cannot loop forever.
		List keys = keyGroup.getKeyIDs();

		if (keys == null || keys.size() == 0)
			throw new KLMException(strings[5]);

		KLMKey key = null;

		int keysChecked = 0;

		// The lock is a static object shared by every caller, so rotation steps from concurrent
		// requests do not interleave and each request advances the group's rotation on its own.
		synchronized (lock) { // Serialize access to key groups
			do {
				key = groupService.getToBeNextKey(null, keyGroup);
				if (key == null) {
					// A null from the rotation throws instead of returning null, which keeps
					// "service gave nothing" apart from "no active key found".
					throw new KLMException(strings[10]);
				}

				keysChecked++;

			} while ((key.getState() != KeyState.ACTIVE && key.getState() != KeyState.LIMITED_ACTIVE)
					&& (keysChecked < keys.size()));
		}

		// This check is needed again because the loop also ends when it runs out of attempts,
		// leaving an inactive key in hand.
		if (key.getState() == KeyState.ACTIVE
				|| key.getState() == KeyState.LIMITED_ACTIVE) {
			debugLog.exit(strings[7], logClassName, methodName, key.getAlias());
			return key;
		}

		debugLog.exit(strings[7], logClassName, methodName, strings[8]);
		return null;
	}

	/**
	 * Resolves the group with the same filter rules as getNextKeyToServe and reports only whether
	 * it exists. Service failures are traced and rethrown.
	 */
	public boolean keyGroupExists(String keyGroupName, String deviceTypeName)
			throws KLMException {
		final String methodName = strings[11];
		try {
			KLMKeyGroup filter = new KLMKeyGroup();
			filter.setType(GROUP_TYPE.KEY.getGroupType());
			filter.setGroupName(keyGroupName);
			KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
					deviceTypeName);
			if (deviceType != null) {
				filter.setDeviceType(deviceType.getInstanceId());
			} else {
				filter.setDeviceType(-1);
			}
			KLMKeyGroup keyGroup = (KLMKeyGroup) groupService.getGroup(null,
					filter);

			if (keyGroup != null) {
				return true;
			}
			return false;
		} catch (KLMException e) {
			debugLog.trace(strings[7], logClassName, methodName, e);
			throw e;
		}
	}

	/**
	 * Same lookup as keyGroupExists, but returns the group itself or null. The exit trace is
	 * written only when a group is found.
	 */
	public KLMKeyGroup getKeyGroup(String keyGroupName, String deviceTypeName)
			throws KLMException {
		final String methodName = strings[59];
		debugLog.entry(strings[7], logClassName, methodName,
				new Object[] { keyGroupName, deviceTypeName });
		try {
			KLMKeyGroup filter = new KLMKeyGroup();
			filter.setType(GROUP_TYPE.KEY.getGroupType());
			filter.setGroupName(keyGroupName);
			KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
					deviceTypeName);
			if (deviceType != null) {
				filter.setDeviceType(deviceType.getInstanceId());
			} else {
				filter.setDeviceType(-1);
			}

			KLMKeyGroup keyGroup = (KLMKeyGroup) groupService.getGroup(null,
					filter);

			if (keyGroup != null) {
				debugLog.exit(strings[7], logClassName, methodName);
				return keyGroup;
			}
			return null;
		} catch (KLMException e) {
			debugLog.trace(strings[7], logClassName, methodName, e);
			throw e;
		}
	}

	/**
	 * Starts from the UNKNOWN default device type's name and replaces it only when the id
	 * resolves, so an unknown id returns that default name rather than null.
	 */
	public String getDeviceTypeName(int deviceTypeID) throws KLMException {
		final String methodName = strings[12];
		debugLog.entry(strings[7], logClassName, methodName);
		try {
			String name = DefaultDeviceType.UNKNOWN.getDeviceTypeName();
			KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
					deviceTypeID);
			if (deviceType != null) {
				name = deviceType.getName();
			}
			debugLog.exit(strings[7], logClassName, methodName);
			return name;
		} catch (KLMException e) {
			debugLog.trace(strings[7], logClassName, methodName, e);
			throw e;
		}
	}

	/**
	 * Returns whatever the device service gives for the name, including null for an unknown type.
	 */
	public KLMDeviceType getDeviceType(String deviceTypeName)
			throws KLMException {
		return deviceService.lookupDeviceType(null, deviceTypeName);
	}

	/**
	 * A null group, a group with no key IDs, and a group whose keys are all inactive each return
	 * false, each after its own trace. For every key ID it fetches the key and traces the UUID,
	 * alias and state. It returns true at the first ACTIVE or LIMITED_ACTIVE key.
	 */
	public boolean hasActiveKey(KLMKeyGroup keyGroup) throws KLMException {
		final String methodName = strings[24];
		debugLog.entry(strings[7], logClassName, strings[24]);

		if (keyGroup == null) {
			debugLog.trace(strings[7], logClassName, strings[24],
					strings[22]);
			return false;
		}
		List keys = keyGroup.getKeyIDs();
		if (keys != null && keys.size() != 0) {
			Iterator keysIt = keys.iterator();
			while (keysIt.hasNext()) {
				String id = (String) keysIt.next();
				KLMKey key = keyOperationService.searchKey(null, id);
				debugLog.trace(strings[7], logClassName,
						strings[24],
						new StringBuilder(strings[18])
								.append(key.getUUID()).append(strings[25])
								.append(key.getAlias()).append(strings[23])
								.append(key.getState()).toString());
				if (key.getState() == KeyState.ACTIVE
						|| key.getState() == KeyState.LIMITED_ACTIVE) {
					debugLog.trace(strings[7], logClassName, strings[24],
							new StringBuilder(strings[21]).append(
									keyGroup.getGroupName()).toString());
					return true;
				}
			}
			debugLog.exit(strings[7], logClassName, strings[24], strings[19]);
			return false;
		}
		debugLog.trace(strings[7], logClassName, strings[24],
				strings[20]);
		return false;
	}

	/**
	 * Does the same check as hasActiveKey, but first resolves the group from its name and device
	 * type with the shared filter rules. A missing or empty group returns false without a trace.
	 */
	public boolean groupHasActiveKey(String keyGroupName, String deviceTypeName)
			throws KLMException {
		final String methodName = strings[24];
		debugLog.entry(strings[7], logClassName, strings[24]);
		KLMKey key = null;
		KLMKeyGroup filter = new KLMKeyGroup();
		filter.setType(GROUP_TYPE.KEY.getGroupType());
		filter.setGroupName(keyGroupName);
		KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
				deviceTypeName);
		if (deviceType != null) {
			filter.setDeviceType(deviceType.getInstanceId());
		} else {
			filter.setDeviceType(-1);
		}
		KLMKeyGroup group = (KLMKeyGroup) groupService.getGroup(null, filter);

		if (group == null) {
			return false;
		}
		List keys = group.getKeyIDs();

		if (keys == null || keys.size() == 0) {
			return false;
		}

		for (int i = 0; i < keys.size(); i++) {
			String id = (String) keys.get(i);
			// The fetched key's state is read without a null check.
			key = keyOperationService.searchKey(null, id);

			if (key.getState() == KeyState.ACTIVE
					|| key.getState() == KeyState.LIMITED_ACTIVE) {
				debugLog.trace(strings[7], logClassName, strings[24],
						new StringBuilder(strings[21]).append(
								keyGroupName).toString());
				return true;
			}
		}
		debugLog.exit(strings[7], logClassName, strings[24], strings[19]);
		return false;
	}

	/**
	 * The drive map argument is not read. The hex WWN is turned into bytes and then into a string
	 * before the lookup. A DeviceNotFoundException is caught first and becomes a null return; any
	 * other KLMException is traced and rethrown.
	 */
	public KLMDevice getDevice(String hexWWN, Map<Object, Object> drive)
			throws KLMException {

		KLMDevice klmDevice = null;

		if (hexWWN == null)
			throw new KLMException(strings[15]);

		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(hexWWN);
		String wwn = null;
		try {
			// Decodes with the charset named by a table entry. If that throws for any reason, it
			// falls back to the platform default charset, so the lookup key can depend on the
			// platform when the named charset cannot be used.
			wwn = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwn = new String(wwnBytes);
		}
		try {
			debugLog.trace(strings[1], ownerClassName,
					strings[64],
					strings[63]);
			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwn);
		} catch (DeviceNotFoundException p) {
			debugLog.trace(strings[1], ownerClassName,
					strings[64], p);
			klmDevice = null;
		} catch (KLMException k) {
			debugLog.trace(strings[1], ownerClassName,
					strings[64], k);
			klmDevice = null;
			throw k;
		}

		return klmDevice;
	}

	/**
	 * Takes a WWN that has already been converted, so it skips hex decoding. As in getDevice, a
	 * not-found device becomes null and other failures propagate.
	 */
	public KLMDevice findDevice(String wwn) throws KLMException {
		KLMDevice klmDevice = null;

		if (wwn == null)
			throw new KLMException(strings[15]);

		try {
			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwn);
		} catch (DeviceNotFoundException p) {
			klmDevice = null;
		} catch (KLMException k) {
			throw k;
		}
		return klmDevice;
	}

	/**
	 * Converts the hex WWN the same way as getDevice. Unlike getDevice, it does not catch
	 * DeviceNotFoundException. A null entry, or a false result from deleteDevice, throws with the
	 * converted WWN as the message parameter.
	 */
	public void deleteDevice(String hexWWN) throws KLMException {

		final String methodName = strings[44];
		if (hexWWN == null)
			throw new KLMException(strings[15]);

		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(hexWWN);
		String wwn = null;
		try {
			wwn = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwn = new String(wwnBytes);
		}

		Object[] params = { wwn };
		KLMDevice klmDevice = null;
		klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwn);
		if (klmDevice == null) {
			throw new KLMException(strings[45],
					params);
		}
		try {
			if (!deviceService.deleteDevice(null, klmDevice.getDeviceUuid())) {
				throw new KLMException(strings[45], params);
			}
		} catch (KLMException k) {
			throw k;
		}

	}

	/**
	 * A null map is a silent no-op, while a map without a serial-number entry throws. Every other
	 * field is read from the map with a cast, so a value of the wrong type raises
	 * ClassCastException. Failures from the data store are printed and rethrown.
	 */
	public void addDeviceAudit(Map thisDrive) throws KLMException {
		if (thisDrive == null) {
			return;
		}

		String serialNumber = (String) thisDrive.get(serialNumberKey);
		if (serialNumber == null) {
			throw new KLMException(strings[15]);
		}

		KLMDeviceAudit auditEntry = new KLMDeviceAudit();
		auditEntry.setSerialNumber(serialNumber);
		auditEntry.setDki((String) thisDrive.get(dkiKey));
		auditEntry.setKeyAlias1((String) thisDrive.get(keyAlias1Key));
		auditEntry.setKeyAlias2((String) thisDrive.get(keyAlias2Key));
		auditEntry.setAttributes((String) thisDrive.get(attributesKey));
		auditEntry.setVolumeSerialNumber((String) thisDrive
				.get(volumeSerialNumberKey));
		// Both of these setters and the earlier setSerialNumber call take their values straight
		// from the map, and this later setSerialNumber call replaces the earlier value.
		auditEntry.setSerialNumber((String) thisDrive.get(wwnKey));
		auditEntry.setWwn((String) thisDrive.get(serialNumberKey));
		auditEntry.setTimeStamp((Timestamp) thisDrive.get(timeStampKey));
		auditEntry.setDeviceTypeName((String) thisDrive.get(deviceTypeNameKey));

		try {
			dataStore.createDeviceAuditMeta(auditEntry);
		} catch (KLMException LME) {
			LME.printStackTrace();
			throw LME;
		}
	}

	/**
	 * An instance field initializer can read the static strings table because static
	 * initialization finishes before any instance is constructed. The order is positional: index 0
	 * pairs with the certificate value and index 1 with the key group name in addDevice.
	 */
	private String[] attributeNames = { strings[55],
			strings[53],
			strings[51],
			strings[50],
			strings[56],
			strings[54],
			strings[52] };

	/**
	 * Builds a value array parallel to attributeNames. Slot 1 holds the group name. Slot 0 holds
	 * the DER encoding of the certificate stored under the first attribute name. Slots 2 to 6 are
	 * copied from params by name. With null params only slot 1 is set. The device is added only
	 * when no entry exists for the converted WWN, so a second call with the same WWN leaves the
	 * existing device untouched.
	 */
	public void addDevice(String keyGroupName, String wwn, Map params,
			String deviceTypeName) throws KLMException {

		String[] addAttributeNames = null;
		Object[] addAttributeValues = null;
		final String methodName = strings[62];
		debugLog.entry(strings[1], ownerClassName, methodName);
		Object[] finalAttrValues = new Object[attributeNames.length];
		KLMDevice klmDevice = null;

		if (wwn == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[61]);
			throw new KLMException(strings[15]);
		}

		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(wwn);
		String wwnReal = null;
		try {
			wwnReal = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwnReal = new String(wwnBytes);
		}
		debugLog.trace(strings[1], ownerClassName, methodName, wwnReal);
		debugLog.trace(strings[1], ownerClassName, methodName, wwnReal);
		finalAttrValues[1] = keyGroupName;
		if (params != null) {
			debugLog.trace(strings[1], ownerClassName, methodName,
					params.toString());
			X509Certificate cert = null;
			cert = (X509Certificate) params.get(com.ibm.tklm.keyserver.ekm.km.EkmKeyManager.strings[55]);

			if (cert != null) {
				try {
					finalAttrValues[0] = cert.getEncoded();
				} catch (CertificateEncodingException e) {
					// An encoding failure is reported with the original hex WWN, not the converted
					// one.
					throw new KLMException(strings[60],
							new Object[] { wwn });
				}
			}

			for (int i = 2; i < attributeNames.length; i++) {
				// Each value is cast to String, so a non-String value under one of these names
				// raises ClassCastException.
				finalAttrValues[i] = (String) params.get(attributeNames[i]);
			}
		}

		klmDevice = null;
		try {
			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwnReal);
		} catch (DeviceNotFoundException p) {
			klmDevice = null;
		}

		// DeviceNotFoundException and a null result both lead here, so the add happens in either
		// case.
		if (klmDevice == null) {
			deviceService.addDevice(null, wwnReal, deviceTypeName, attributeNames,
					finalAttrValues);
		}
		debugLog.exit(strings[1], methodName, ownerClassName);
	}

	/**
	 * Converts a single attribute before updating. A non-null value under the certificate
	 * attribute name is stored as its DER bytes, a non-null value under one other name is cast to
	 * String, and anything else, including null, is passed through. The device must already exist,
	 * or the call throws with the converted WWN.
	 */
	public void updateDeviceAttribute(String hexWWN, String attributeName,
			Object attributeValue) throws KLMException {
		final String methodName = strings[42];
		if (hexWWN == null) {
			debugLog.entry(strings[1], ownerClassName, methodName,
					new Object[] { strings[40] });
			throw new KLMException(strings[15]);
		}

		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(hexWWN);
		String wwn = null;
		try {
			wwn = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwn = new String(wwnBytes);
		}
		debugLog.entry(strings[1], ownerClassName, methodName,
				new Object[] { wwn, attributeName });
		KLMDevice klmDevice = null;
		String[] attrNames = { attributeName };
		Object[] attrValues = new Object[1];
		X509Certificate cert = null;
		// attributeName is dereferenced here, so a null name raises NullPointerException.
		if (attributeName.equals(strings[39])
				&& attributeValue != null) {
			cert = (X509Certificate) attributeValue;
			try {
				attrValues[0] = cert.getEncoded();
			} catch (CertificateEncodingException e) {
				throw new KLMException(strings[38],
						new Object[] { hexWWN });
			}
		} else if (attributeName.equals(strings[43])
				&& attributeValue != null) {
			attrValues[0] = (String) attributeValue;
		} else {
			attrValues[0] = attributeValue;
		}

		klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwn);
		Object[] params = { wwn };
		if (klmDevice == null) {
			throw new KLMException(strings[41],
					params);
		}

		deviceService.updateDevice(null, klmDevice.getDeviceUuid(), attrNames,
				attrValues);
		debugLog.exit(strings[1], ownerClassName, methodName);
	}

	/**
	 * Traces every name and value pair first, then converts the hex WWN. It requires the names and
	 * values arrays to have the same length, then applies the per-attribute conversion used by
	 * updateDeviceAttribute to each pair. Finally it updates the existing device in one call and
	 * throws when the converted WWN has no entry.
	 */
	public void updateDevice(String hexWWN, String[] addAttributeNames,
			Object[] addAttributeValues) throws KLMException {

		final String methodName = strings[49];
		for (int i = 0; i < addAttributeNames.length; i++) {
			debugLog.trace(
					strings[1],
					ownerClassName,
					methodName,
					new StringBuilder(strings[48]).append(addAttributeNames[i])
							.append(strings[47]).append(addAttributeValues[i])
							.toString());
		}
		if (hexWWN == null) {
			debugLog.entry(strings[1], ownerClassName, methodName,
					new Object[] { strings[40] });
			throw new KLMException(strings[15]);
		}
		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(hexWWN);
		String wwn = null;
		try {
			wwn = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwn = new String(wwnBytes);
		}
		debugLog.entry(strings[1], ownerClassName, methodName,
				new Object[] { wwn, Integer.valueOf(addAttributeNames.length) });
		KLMDevice klmDevice = null;
		// Allocated from the values length, so the conversion loop below runs only after the
		// length check.
		Object[] attrValues = new Object[addAttributeValues.length];
		if (addAttributeNames.length != addAttributeValues.length) {
			throw new KLMException(strings[46]);
		}
		X509Certificate cert = null;
		for (int i = 0; i < addAttributeNames.length; i++) {
			if (addAttributeNames[i].equals(strings[39])
					&& addAttributeValues[i] != null) {
				cert = (X509Certificate) addAttributeValues[i];
				try {
					attrValues[i] = cert.getEncoded();
				} catch (CertificateEncodingException e) {
					throw new KLMException(strings[38],
							new Object[] { hexWWN });
				}
			} else if (addAttributeNames[i].equals(strings[43])
					&& addAttributeValues[i] != null) {
				attrValues[i] = (String) addAttributeValues[i];
			} else {
				attrValues[i] = addAttributeValues[i];
			}
		}

		klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, wwn);
		Object[] parms = { wwn };
		if (klmDevice == null) {
			throw new KLMException(strings[41],
					parms);
		}
		deviceService.updateDevice(null, klmDevice.getDeviceUuid(),
				addAttributeNames, attrValues);
		debugLog.exit(strings[1], ownerClassName, methodName);
	}

	/**
	 * The host argument is ignored; removal is the same as deleteDevice.
	 */
	public void removeDevice(String hexWWN, String host) throws KLMException {
		deleteDevice(hexWWN);
	}

	/**
	 * Returns null both when the device type has no attribute set and when the named property is
	 * absent.
	 */
	public String getDeviceTypeAttribute(String attributeName, int deviceTypeID)
			throws KLMException {
		String attributeValue = null;
		Properties attrs = deviceService.getDeviceTypeAttributes(null,
				deviceTypeID);
		if (attrs != null) {
			attributeValue = attrs.getProperty(attributeName);
		}
		return attributeValue;
	}

	/**
	 * Only a null machine ID is rejected. Other KLMExceptions from the identity service propagate
	 * unchanged.
	 */
	public void addMachine(String machineID, String machineText)
			throws KLMException {
		final String methodName = strings[3];
		debugLog.entry(strings[1], ownerClassName, methodName);

		if (machineID == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[14]);
			throw new KLMException(strings[15]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		try {
			machineIdentityService.addMachine(null, machineID, null,
					machineText);
		} catch (KLMException k) {
			throw k;
		}
		debugLog.exit(strings[1], methodName, ownerClassName);
	}

	/**
	 * Asks the service for machines filtered by machineText, then returns the first one whose
	 * machine ID equals the argument, ignoring case. No candidates, or no match, returns null.
	 */
	public KLMMachineIdentifier findMachine(String machineID, String machineText)
			throws KLMException {
		final String methodName = strings[32];
		debugLog.entry(strings[1], ownerClassName, methodName);

		KLMMachineIdentifier returnValue = null;

		if (machineID == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[14]);
			throw new KLMException(strings[15]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		Collection<KLMMachineIdentifier> machines = null;
		machines = machineIdentityService.listMachines(null, machineText);

		if (machines != null && !machines.isEmpty()) {
			Iterator<KLMMachineIdentifier> machinesIt = machines.iterator();

			while (machinesIt.hasNext()) {
				KLMMachineIdentifier machID = machinesIt.next();

				debugLog.trace(
						strings[1],
						ownerClassName,
						methodName,
						new StringBuilder(strings[34]).append(
								machID.getMachineID()).append("")
								.append(machineID).toString());
				if (machID.getMachineID().equalsIgnoreCase(machineID)) {
					debugLog.trace(
							strings[1],
							ownerClassName,
							methodName,
							new StringBuilder()
									.append(strings[33])
									.append(machID.getMachineID()).append("")
									.append(machineID).toString());
					return machID;
				}
			}
		} else {
			debugLog.exit(strings[1], methodName, ownerClassName);
			return null;
		}

		return returnValue;
	}

	/**
	 * Requires a device UUID and at least one of machineID or machineText. The answer comes
	 * straight from the identity service.
	 */
	public boolean isMachineAffinity(String deviceUUID, String machineID,
			String machineText) throws KLMException {
		final String methodName = strings[3];
		debugLog.entry(strings[1], ownerClassName, methodName);

		boolean returnValue = false;

		if (deviceUUID == null || (machineID == null && machineText == null)) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		returnValue = machineIdentityService.isMachineAffinity(null, deviceUUID,
				machineID, machineText);

		return returnValue;
	}

	/**
	 * Uses the same argument rule as isMachineAffinity and asks the identity service whether the
	 * device-machine relationship is still pending.
	 */
	public boolean isRelationshipPending(String deviceUUID, String machineID,
			String machineText) throws KLMException {
		final String methodName = strings[3];
		debugLog.entry(strings[1], ownerClassName, methodName);

		boolean returnValue = false;

		if (deviceUUID == null || (machineID == null && machineText == null)) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		try {
			returnValue = machineIdentityService.isRelationshipPending(null,
					deviceUUID, machineID, machineText);
		} catch (KLMException de) {
			throw de;
		}

		return returnValue;
	}

	/**
	 * Lists pending devices for the machine and returns the first whose serial number equals the
	 * converted WWN, ignoring case; otherwise it returns null.
	 */
	public KLMDevice findPendingDevice(String wwn, String machineID)
			throws KLMException {
		final String methodName = strings[58];
		debugLog.entry(strings[1], ownerClassName, methodName);

		KLMDevice returnValue = null;
		if (wwn == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}
		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(wwn);
		String wwnReal = null;
		try {
			wwnReal = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwnReal = new String(wwnBytes);
		}
		debugLog.trace(strings[1], ownerClassName, methodName, wwnReal);
		Collection<KLMDevice> pendingDevs = pendingAutoService
				.listPendingDevices(null, machineID);

		if (pendingDevs != null && !pendingDevs.isEmpty()) {
			debugLog.trace(strings[1], ownerClassName, methodName,
					strings[57]);
			Iterator<KLMDevice> it = pendingDevs.iterator();
			while (it.hasNext()) {
				KLMDevice device = it.next();
				if (device.getSerialNumber().equalsIgnoreCase(wwnReal)) {
					return device;
				}
			}
		} else {
			return null;
		}

		return returnValue;
	}

	/**
	 * Scans every pending machine-device pair and skips pairs that lack a device or a machine
	 * identifier. It returns true at the first device whose serial number matches the converted
	 * WWN, ignoring case.
	 */
	public boolean hasPendingMachineDevice(String wwn) throws KLMException {
		final String methodName = strings[17];
		debugLog.entry(strings[1], ownerClassName, methodName);

		boolean returnValue = false;
		if (wwn == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}
		byte[] wwnBytes = TKLMUtil.hexStringToByteArray(wwn);
		String wwnReal = null;
		try {
			wwnReal = new String(wwnBytes, strings[16]);
		} catch (Exception e) {
			wwnReal = new String(wwnBytes);
		}
		debugLog.trace(strings[1], ownerClassName, methodName, wwnReal);
		Collection<KLMMachineDevice> pendMachineDevs = pendingAutoService
				.listPendingMachineDevices(null);

		if (pendMachineDevs != null && !pendMachineDevs.isEmpty()) {
			Iterator<KLMMachineDevice> it = pendMachineDevs.iterator();
			while (it.hasNext()) {
				KLMMachineDevice machdev = it.next();
				KLMDevice dev = machdev.getDevice();
				KLMMachineIdentifier machineID = machdev.getMachineID();
				if (dev != null && machineID != null) {
					if (dev.getSerialNumber().equalsIgnoreCase(wwnReal)) {
						return true;
					}
				}
			}
		} else {
			return false;
		}

		return returnValue;
	}

	/**
	 * The WWN is passed to the service as given, without hex conversion, unlike most other device
	 * methods.
	 */
	public void acceptPendingDevice(String wwn) throws KLMException {
		final String methodName = strings[37];
		debugLog.entry(strings[1], ownerClassName, methodName);

		if (wwn == null) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, wwn);
		pendingAutoService.acceptPendingDevice(null, wwn, null, null);
	}

	/**
	 * Checks affinity first and adds the device-machine link only when none exists, so repeated
	 * calls do not create duplicate links. The last argument passed to addDevice is always true.
	 */
	public void addMachineDevice(String deviceUUID, String machineID,
			String machineText, boolean deleteFlag) throws KLMException {
		final String methodName = strings[3];
		debugLog.entry(strings[1], ownerClassName, methodName);

		if (deviceUUID == null || (machineID == null && machineText == null)) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		if (!machineIdentityService.isMachineAffinity(null, deviceUUID,
				machineID, machineText)) {
			machineIdentityService.addDevice(null, deviceUUID, machineID,
					machineText, deleteFlag, true);
		}
	}

	/**
	 * Returns -1 when the device has no affinity with the machine; otherwise it returns the
	 * service's result. When both machineID and machineText are given, machineText wins for the
	 * composite UUID. Example: device "D1", ID "M1" and no text gives "D1M1", while adding text
	 * "T1" gives "D1T1".
	 */
	public int acceptPendingMachineDevice(String deviceUUID, String machineID,
			String machineText) throws KLMException {
		final String methodName = strings[31];
		debugLog.entry(strings[1], ownerClassName, methodName);

		if (deviceUUID == null || (machineID == null && machineText == null)) {
			debugLog.exit(strings[1], ownerClassName, methodName,
					strings[2]);
			throw new KLMException(strings[4]);
		}

		debugLog.trace(strings[1], ownerClassName, methodName, machineID);
		if (machineIdentityService.isMachineAffinity(null, deviceUUID,
				machineID, machineText)) {

			KLMDevice dev = new KLMDevice();
			dev.setDeviceUuid(deviceUUID);
			KLMMachineIdentifier machID = new KLMMachineIdentifier();
			String tmpMachineID = null;
			if (machineID != null) {
				machID.setMachineID(machineID);
				tmpMachineID = machineID;
			}
			if (machineText != null) {
				machID.setMachineText(machineText);
				tmpMachineID = machineText;
			}
			KLMMachineDevice machdev = new KLMMachineDevice();
			machdev.setDevice(dev);
			machdev.setMachineID(machID);
			String tmpUUID = deviceUUID + "" + tmpMachineID;
			machdev.setMachineDeviceUuid(tmpUUID);

			return pendingAutoService.acceptPendingMachineDevice(
					null, machdev, tmpUUID);
		} else {
			return -1;
		}

	}

	/**
	 * Validates the three names in order, each failure naming the missing argument. It then finds
	 * the single key in the store whose alias equals the device type name and records that key's
	 * UUID as the group's last active member. The update object carries only the group name and
	 * that UUID.
	 */
	public void updateGroupLastActiveMember(String keyGroupName,
			String deviceTypeName, int keyMaterialIX, String keyStoreName)
			throws KLMException {
		final String methodName = strings[26];
		debugLog.entry(strings[1], ownerClassName, methodName);

		if (keyGroupName == null) {
			throw new KLMException(strings[30],
					new Object[] { strings[29] });
		}

		if (deviceTypeName == null) {
			throw new KLMException(strings[30],
					new Object[] { strings[28] });
		}

		if (keyStoreName == null) {
			throw new KLMException(strings[30],
					new Object[] { strings[27] });
		}

		KLMKey key = findUniqueKey(keyStoreName, deviceTypeName, keyMaterialIX);

		KLMKeyGroup group = new KLMKeyGroup();
		group.setGroupName(keyGroupName);
		group.setLastActiveMember(key.getUUID());

		groupService.updateGroupEntry(null, null, group);

		debugLog.exit(strings[1], ownerClassName, methodName);
	}

	/**
	 * Static, so getNextKeyToServe calls on any instance share the same lock.
	 */
	private static final Object lock = new Object();
	final static String logClassName = EkmKeyManager.class.getName();
	/**
	 * Filled once by the static initializer; every index used in this class, the highest being 65,
	 * falls within its 66 entries.
	 */
	private static final String[] strings;

	// Reverses the XOR encoding applied to the string table.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 120;
				break;
			case 1:
				mask = 87;
				break;
			case 2:
				mask = 72;
				break;
			case 3:
				mask = 1;
				break;
			default:
				mask = 65;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// The map-key constants are assigned before the table, and debugLog is assigned last, once
		// every string the logging calls use exists.
		String[] decoded = new String[66];
		keyAlias2Key = decode("");
		keyAlias1Key = decode("");
		dkiKey = decode("");
		serialNumberKey = decode("");
		deviceTypeNameKey = decode("");
		timeStampKey = decode("");
		wwnKey = decode("");
		volumeSerialNumberKey = decode("");
		attributesKey = decode("");
		for (int index = 0; index < decoded.length; index++) {
			decoded[index] = decode("");
		}
		strings = decoded;
		debugLog = KMSDebug.getInstance();
	}

}
