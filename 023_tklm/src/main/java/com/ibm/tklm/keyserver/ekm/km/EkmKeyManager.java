/*
 * Keeps one shared entry point through which key-server requests reach the key store, group, key
 * operation, device, machine identity and pending-device services, plus a data store used for
 * device audit records. Device methods mostly take a serial number, turn it into bytes with
 * TKLMUtil.hexStringToByteArray and build a string from those bytes, then look the device entry up
 * before adding, updating or deleting it. Key-group methods find a group by name plus a
 * device-type id and then check or rotate through its keys. The service references are static
 * fields set by the private constructor, so every instance method depends on getInstance having
 * built the singleton. The static initializer fills the map-key constants and the indexed message
 * table before any method can run.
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
import com.ibm.tklm.common.vobjects.KLMGroup;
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

/*
 *	This class provide capability to manage the keystore
 */
public class EkmKeyManager {
	
	/**
	 * Shared service references stay null until the private constructor assigns them, and every
	 * instance method reads them through these static fields.
	 */
	static KeyStoreServiceImpl keyStoreService = null;
	static GroupService groupService = null;
	static KeyOperationService keyOperationService = null;
	static DeviceService deviceService = null;
	static MachineIdentityService machineIdentityService = null;
	static PendingAutoService pendingAutoService = null;
	
	static KMSDebug debug = KMSDebug.getInstance();
	static final String className = EkmKeyManager.class.getName();
	/**
	 * Built lazily by getInstance under the class lock, so later calls reuse the same object and
	 * the same service references.
	 */
	static EkmKeyManager instance = null;
	static final String logClass = EkmKeyManager.class.getName();
	/**
	 * Read only by createDeviceAudit, which writes audit records straight to the data store and
	 * does not go through a service.
	 */
	private DataStoreLocal dataStore = null;

	/**
	 * Keys that createDeviceAudit uses to read fields from the caller's attribute map; each one is
	 * assigned exactly once in the static initializer.
	 */
	public static final String wwnKey;
	public static final String serialNumberKey;
	public static final String volumeSerialNumberKey;
	public static final String keyAlias1Key;
	public static final String keyAlias2Key;
	public static final String timeStampKey;
	public static final String dkiKey;
	public static final String deviceTypeNameKey;
	public static final String attributesKey;

	/**
	 * Table of messages and names that every method reads by fixed index, so the order of entries
	 * must not change; it holds 66 entries and the highest index used is 65.
	 */
	private static final String[] strings;

	static {
		// the map keys are decoded first, then the message table
		deviceTypeNameKey = decode("");
		timeStampKey = decode("");
		serialNumberKey = decode("");
		volumeSerialNumberKey = decode("");
		attributesKey = decode("");
		keyAlias2Key = decode("");
		keyAlias1Key = decode("");
		dkiKey = decode("");
		wwnKey = decode("");

		// Each entry is passed through decode in array order, so strings[i] always corresponds to
		// encoded[i].
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		// The field is assigned only after the whole table has been decoded, so no method ever
		// sees a table that is partly filled.
		strings = decoded;
	}

	/**
	 * Static, so one lock serves all callers; it guards only the key-selection loop in
	 * getNextActiveKey.
	 */
	private static final Object lock = new Object();

	/**
	 * Seven device attribute names whose positions match the value array built in addDevice: slot
	 * 0 holds the encoded certificate, read from the map under the same strings[27] entry; slot 1
	 * holds the device UUID; slots 2 to 6 are copied from the map by name.
	 */
	private String[] attributeNames = {strings[27], strings[57], strings[55], strings[54],
			strings[59], strings[58], strings[56]};

	/*
	 * Reverses the XOR mask applied to the stored text
	 */
	private static String decode(String encoded) {
		// XORs each character with one of five masks picked by its index mod 5; for example, index
		// 7 gives 7 % 5 = 2 and uses mask 34, and index 5 wraps back to mask 126. XOR undoes
		// itself, so applying the same masks twice returns the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 106;
					break;
				default:
					mask = 95;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning returns the JVM's canonical instance, so equal decoded strings share a single
		// object.
		return new String(chars).intern();
	}
	
	/**
	 * Overwrites the static service fields. If any lookup throws, instance stays unset and the
	 * next getInstance call tries again.
	 */
	private EkmKeyManager() throws KLMException {
		dataStore = DataStoreLocator.getInstance();
		keyStoreService = new KeyStoreServiceImpl();
		groupService = ServiceFactory.getGroupService();
		keyOperationService = ServiceFactory.getKeyOperationService();
		deviceService = ServiceFactory.getDeviceService();
		machineIdentityService = ServiceFactory.getMachineIdentityService();
		pendingAutoService = ServiceFactory.getPendingAutoService();
	}

	/**
	 * create a instance of keymanager
	 * 
	 * @return keymanager
	 * @throws KLMException
	 */
	public static synchronized EkmKeyManager getInstance() throws KLMException {

		// The whole method is synchronized on the class, so two threads cannot both see null and
		// build two instances.
		if (instance == null) {
			instance = new EkmKeyManager();
		}
		return instance;
	}

	/**
	 * Retrieve keystore password in the keystorename
	 * 
	 * @param keyStoreName
	 * @return keystore password
	 * @throws KLMException
	 */
	public String getKeyStorePassword(String keyStoreName) throws KLMException {
		// Rejects a null name before any lookup, rethrows service errors unchanged and returns the
		// keystore's stored password value as a new String.
		String methodName = strings[41];
		debug.entry(strings[5], className, methodName,
				new Object[] { keyStoreName });

		if (keyStoreName == null)
			throw new KLMException(strings[42]);

		KLMKeyStore keyStore = null;

		try {
			keyStore = keyStoreService.getKeyStoreByName(keyStoreName);
		} catch (KLMException e) {
			throw e;
		}
		return new String(keyStore.getKeyStorePwd());
	}
	
	/**
	 * Retrive keystore by keystore name
	 * 
	 * @param keyStoreName
	 * @return KLMKeystore
	 * @throws KLMException
	 */
	public KLMKeyStore getKeyStoreByName(String keyStoreName) throws KLMException {
		// Same name lookup as getKeyStorePassword, but it returns the whole keystore object.
		if (keyStoreName == null)
			throw new KLMException(strings[42]);

		KLMKeyStore keyStore = null;

		try {
			keyStore = keyStoreService.getKeyStoreByName(keyStoreName);
		} catch (KLMException e) {
			throw e;
		}
		return keyStore;
	}
	
	  /**
	   * Retrieve a keystore by keystore UUID 
	   * @param keyStoreUuid
	   * @return KLMKeyStore
	   * @throws KLMException
	   */
	  public KLMKeyStore getKeyStoreByUuid(String keyStoreUuid) throws KLMException {
		  
		    // A null UUID gets its own message entry, separate from the one used for a null name.
		    if (keyStoreUuid == null)
			    throw new KLMException(strings[38]);

		    KLMKeyStore keyStore = null;

		    try {
			    keyStore = keyStoreService.getKeyStoreByUuid(keyStoreUuid);
		    } catch (KLMException e) {
			      throw e;
		    }
		    return keyStore;   
	  }
	  
	  /**
	   * Resolves the keystore by name and returns only its UUID, copied into a new String.
	   */
	  public String getKeyStoreUuid(String keyStoreName) throws KLMException {
			if (keyStoreName == null)
				throw new KLMException(strings[42]);

			KLMKeyStore keyStore = null;

			try {
				keyStore = keyStoreService.getKeyStoreByName(keyStoreName);
			} catch (KLMException e) {
				throw e;
			}
			return new String(keyStore.getKeyStoreUuid());
	  }

	/**
	 * Find Key with alias and device serial
	 * 
	 * @param dskName
	 * @param alias
	 * @param serialNum
	 * @return
	 * @throws KLMException
	 */
	private KLMKey searchKeyByAlias(String dskName, String alias,
			int serialNum) throws KLMException {
		// Uses a probe key holding only alias and keystore name as the search template, and
		// requires exactly one match: a null result and a size other than one each throw with the
		// alias appended, so two keys sharing an alias give size 2 and fail.
		KLMKey key = new KLMKey();
		key.setAlias(alias);
		key.setKeyStoreName(dskName);
		Collection keyList = keyOperationService.searchKeys(null, key);

		KLMKey nextKey = null;

		if (keyList == null)
			throw new KLMException(strings[53] + alias);
		if (keyList.size() != 1)
			throw new KLMException(strings[52] + alias);
		else {
			Iterator iterator = keyList.iterator();
			nextKey = (KLMKey) iterator.next();
		}
		return nextKey;
	}

	/**
	 * Lookup by UUID alone; the first argument is passed as null, as in every other service call
	 * here.
	 */
	public KLMKey getKey(String keyUUID) throws KLMException {
		return keyOperationService.searchKey(null,keyUUID);
	}

	/**
	 * Restricts the search to key-type groups and passes filterRule to the group service
	 * unchanged.
	 */
	public Collection getGroups(String filterRule) throws KLMException {
		return groupService.getGroups(null,
								KLMGroup.GROUP_TYPE.KEY.getGroupType(),
								filterRule);
	}

	/**
	 * Returns group names in the order the service lists the groups; a null group list gives an
	 * empty list rather than null.
	 */
	public Collection getGroupNames(String filterRule) throws KLMException {
		Collection groupList = groupService.getGroups(null,
				KLMGroup.GROUP_TYPE.KEY.getGroupType(), filterRule);

		List nameList = new ArrayList();

		if (groupList != null) {
			Iterator iterator = groupList.iterator();

			while (iterator.hasNext()) {
				KLMGroup group = (KLMGroup) iterator.next();

				nameList.add(group.getGroupName());
			}
		}

		return nameList;
	}

	/*
	 * get next active key in the special group
	 * 
	 */	
	public KLMKey getNextActiveKey(String groupName, String deviceTypeName) throws NoKeyToServeException, KLMException {
		// Builds a probe group of key type with the given name and the device-type id, fetches the
		// real group, and throws if the group is missing or has no key IDs. The bounded loop below
		// then picks the key.
		String methodName = strings[64];
		debug.entry(strings[10], logClass, methodName,
				new Object[] { groupName });

		KLMKeyGroup group = new KLMKeyGroup();
		group.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		group.setGroupName(groupName);
		KLMDeviceType deviceType = deviceService.lookupDeviceType(null, deviceTypeName);
		// An unknown device-type name maps to id -1, so the probe still runs and the group lookup
		// decides the outcome.
		if (deviceType != null ) {
			group.setDeviceType(deviceType.getInstanceId());
		} else {
			group.setDeviceType(-1);
		}

		group = (KLMKeyGroup) groupService.getGroup(null, group);			
		if (group == null)
			throw new KLMException(strings[62]);

		KLMKey key = null;

		List keyIDList = group.getKeyIDs();

		// Rejecting an empty key list here means the loop bound below is at least 1.
		if ((keyIDList == null) || (keyIDList.size() == 0))
			throw new KLMException(strings[61]);

		int count = 0;
		// Under the lock, asks the group service for the group's next key until one is ACTIVE or
		// LIMITED_ACTIVE or the number of calls equals the number of key IDs. With 3 IDs, a
		// deactivated first result gives count 1 and the loop goes on; an active second result
		// stops it at count 2.
		synchronized (lock) {
			do {
				key = groupService.getToBeNextKey(null, group);
	
				if (key == null)
					throw new KLMException(strings[65]);
	
				++count;
			} while (((key.getState() != KeyState.ACTIVE) && (key.getState() != KeyState.LIMITED_ACTIVE)) && (count < keyIDList.size()));
		}

		// When the capped loop ends without a usable key, the method returns null rather than
		// throwing, so callers must check for null.
		if ((key.getState() != KeyState.ACTIVE) && (key.getState() != KeyState.LIMITED_ACTIVE)) {
			debug.exit(strings[10], logClass,  methodName, strings[63]);
			return null;
		}
		debug.exit(strings[10], logClass, methodName, key.getAlias());

		return key;
	}

	/*
	 * check whether the key group exists for the device type
	 * 
	 */	
	public boolean hasKeyGroup(String groupName, String deviceTypeName) throws KLMException {
		// Looks up the group with the same name and device-type probe as getNextActiveKey; a found
		// group gives true and a missing one false, and service errors are traced and rethrown.
		String methodName = strings[51];
		try {
			KLMKeyGroup group = new KLMKeyGroup();
			group.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			group.setGroupName(groupName);
			
			KLMDeviceType deviceType = deviceService.lookupDeviceType(null, deviceTypeName);
			if (deviceType != null ) {
				group.setDeviceType(deviceType.getInstanceId());
			} else {
				group.setDeviceType(-1);
			}

			group = (KLMKeyGroup) groupService.getGroup(null, group);

			if(group != null)
			    return true;
		} catch (KLMException e) {
			debug.trace(strings[10], logClass,
					methodName, e);

			throw e;
		}

		return false;
	}
	
	/**
	 * Get key group with group name and its device type
	 * 
	 * @param groupName
	 * @param deviceTypeName
	 * @return
	 * @throws KLMException
	 */
	public KLMKeyGroup getKeyGroup(String groupName, String deviceTypeName) throws KLMException {
		// Returns null when no group matches, and in that case the exit trace is skipped.
		String methodName = strings[9];
		debug.entry(strings[10], logClass, methodName,
				new Object[] { groupName , deviceTypeName});

		try {
			KLMKeyGroup group = new KLMKeyGroup();
			group.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			group.setGroupName(groupName);
			KLMDeviceType deviceType = deviceService.lookupDeviceType(null, deviceTypeName);
			if (deviceType != null) {
				group.setDeviceType(deviceType.getInstanceId());
			} else {
				group.setDeviceType(-1);
			}

			group = (KLMKeyGroup) groupService.getGroup(null, group);

			if (group == null)
				return null;
			debug.exit(strings[10], logClass, methodName);

			return group;
		} catch (KLMException e) {
			debug.trace(strings[10], logClass,
					methodName, e);

			throw e;
		}
	}
	
	  /**
	   * Starts from the UNKNOWN default name, so an id with no matching device type still gives a
	   * non-null name.
	   */
	  public String getDeviceTypeName(int deviceTypeId) throws KLMException {
		    String methodName = strings[40];
		    debug.entry(strings[10], logClass, methodName);
		    try {
			      String name = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();
		
		    	  KLMDeviceType dt = deviceService.lookupDeviceType(null, deviceTypeId);
		    	  if(dt != null) {
		    		  name = dt.getName();
		    	  }
			      debug.exit(strings[10], logClass, methodName);
			      return name;
		    }	catch (KLMException e) {
			      debug.trace(strings[10], logClass, methodName, e);
			      throw e;
		    }
	  }
	  
	  public KLMDeviceType getDeviceType(String name) throws KLMException {
		  return deviceService.lookupDeviceType(null, name);
	  }
	

	/**
	 * A null group and an empty key list each end in a trace and false. Otherwise each key ID is
	 * fetched in turn and the first ACTIVE or LIMITED_ACTIVE key returns true.
	 */
	public boolean hasActiveKey(KLMKeyGroup group) throws KLMException {
		debug.entry(strings[10], logClass, strings[35]);

		if (group == null)
			debug.trace(strings[10], logClass,
					strings[35], strings[45]); 
		else {
			List keyIDList = group.getKeyIDs();

			if ((keyIDList == null) || (keyIDList.size() == 0))
				debug.trace(strings[10], logClass, 
						strings[35],
						strings[44]);
			else {
				Iterator iterator = keyIDList.iterator();

				while (iterator.hasNext()) {
					String keyUUID = (String) iterator.next();
					// One service lookup per key ID until a match, so the cost grows with the size
					// of the group when no key is active.
					KLMKey key = keyOperationService.searchKey(null, keyUUID);

					debug.trace(strings[10], logClass, strings[35], 
									strings[43] + key.getUUID() + strings[47]
											+ key.getAlias() + strings[46] + key.getState());

					if ((key.getState() == KeyState.ACTIVE) || (key.getState() == KeyState.LIMITED_ACTIVE)) {
						debug.trace(strings[10], logClass, strings[35],
								strings[34] + group.getGroupName());
						return true;
					}
				}

				debug.exit(strings[10], logClass, strings[35], strings[33]);
			}
		}
		return false;
	}

	/**
	 * Resolves the group with the same name and device-type probe used elsewhere, then runs the
	 * same active-key scan as hasActiveKey; a missing group gives false rather than an exception.
	 */
	public boolean hasActiveKeyByName(String groupName, String deviceTypeName) throws KLMException {
		debug.entry(strings[10], logClass, strings[35]);
		
		KLMKeyGroup group = new KLMKeyGroup();
		group.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
		group.setGroupName(groupName);
		KLMDeviceType deviceType = deviceService.lookupDeviceType(null,
				deviceTypeName);
		if (deviceType != null) {
			group.setDeviceType(deviceType.getInstanceId());
		} else {
			group.setDeviceType(-1);
		}
		group = (KLMKeyGroup) groupService.getGroup(null, group);
		if (group == null) {
			return false;
		}
		List keyIDList = group.getKeyIDs();

		if ((keyIDList == null) || (keyIDList.size() == 0)) {
			return false;
		}

		for (int i = 0; i < keyIDList.size(); ++i) {
			String keyString = (String) keyIDList.get(i);
			KLMKey key = keyOperationService.searchKey(null, keyString);
			
			if ((key.getState() == KeyState.ACTIVE) || (key.getState() == KeyState.LIMITED_ACTIVE)) {
						debug.trace(strings[10],
								logClass, strings[35],
								strings[34]
										+ groupName);
						return true;
			}
		}
		
		debug.exit(strings[10], logClass,
				strings[35],
				strings[33]);
		return false;
	}

	/**
	 * Converts the serial through TKLMUtil.hexStringToByteArray and builds a string from the bytes
	 * with the charset named by strings[3]. A DeviceNotFoundException gives null, while any other
	 * KLMException is traced and rethrown.
	 */
	public KLMDevice getDevice(String serialNumber,
			Map<Object, Object> attributes) throws KLMException {
		KLMDevice klmDevice = null;

		if (serialNumber == null)
			throw new KLMException(strings[8]);

		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);

		String deviceSerialNumber = null;
		// new String(bytes, charsetName) throws UnsupportedEncodingException for an unsupported
		// charset name, and the catch then falls back to the platform default charset.
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}

		try {
			debug.trace(strings[5], className,
					strings[49], strings[48]);

			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, deviceSerialNumber);
		} catch (DeviceNotFoundException e) {
			debug.trace(strings[5], className,
					strings[49], e);
			klmDevice = null;
		} catch (KLMException e) {
			debug.trace(strings[5], className,
					strings[49], e);
			klmDevice = null;
			throw e;
		}

		return klmDevice;
	}

	/**
	 * Unlike getDevice, the serial is used exactly as given, with no hex-to-byte step.
	 */
	public KLMDevice getDeviceBySerial(String serialNumber) throws KLMException {
		KLMDevice klmDevice = null;

		if (serialNumber == null)
			throw new KLMException(strings[8]);

		String deviceSerialNumber = serialNumber;
		
		try {
			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, deviceSerialNumber);
		} catch (DeviceNotFoundException e) {
			klmDevice = null;
		} catch (KLMException e) {
			klmDevice = null;
			throw e;
		}

		return klmDevice;
	}

	/**
	 * Converts the serial the same way as getDevice, but lets a not-found exception from the
	 * lookup propagate. A null entry, or false from the delete call, throws with the converted
	 * serial as the message argument.
	 */
	public void deleteDevice(String serialNumber) throws KLMException {
		String methodName = strings[37];

		if (serialNumber == null)
			throw new KLMException(strings[8]);

		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);
		String deviceSerialNumber = null;
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}
		
		KLMDevice device = (KLMDevice) deviceService.getDeviceEntry(null, deviceSerialNumber);

		
      if(device == null) {  
			  	throw new KLMException(strings[36],
					new Object[] { deviceSerialNumber });
      }
      
		try {
			boolean deleted = deviceService.deleteDevice(null, device.getDeviceUuid());
			
			if(!deleted){
				throw new KLMException(strings[36],
						new Object[] { deviceSerialNumber });
			}
		} catch (KLMException e) {
			throw e;
		}
	}

	/**
	 * A null map does nothing. A missing wwn entry throws before any record is built; every other
	 * field is optional and copied as whatever the map holds.
	 */
	public void createDeviceAudit(Map attributes)
			throws KLMException {
		if (attributes == null)
			return;

		String wwn = (String) attributes.get(wwnKey);

		if (wwn == null) {
			throw new KLMException(strings[8]);
		}

		String dki = null;
		String koc1 = null;
		String koc2 = null;

		KLMDeviceAudit keyServerEntity = new KLMDeviceAudit();

		// The serial number field is set again later from the serialNumberKey entry, and that
		// later value is the one stored.
		keyServerEntity.setSerialNumber(wwn);

		dki = (String) attributes.get(dkiKey);
		keyServerEntity.setDki(dki);

		koc1 = (String) attributes.get(keyAlias1Key);
		keyServerEntity.setKeyAlias1(koc1);

		koc2 = (String) attributes.get(keyAlias2Key);
		keyServerEntity.setKeyAlias2(koc2);

		String attributesValue = (String) attributes.get(attributesKey);
		keyServerEntity.setAttributes(attributesValue);

		String volumeSerialNumber = (String) attributes.get(volumeSerialNumberKey);
		keyServerEntity.setVolumeSerialNumber(volumeSerialNumber);

		String deviceSerialNumber = (String) attributes.get(serialNumberKey);
		keyServerEntity.setSerialNumber(deviceSerialNumber);

		String deviceWWN = (String) attributes.get(wwnKey);
		keyServerEntity.setWwn(deviceWWN);

		// The map value must be a java.sql.Timestamp or null, or this cast throws
		// ClassCastException.
		java.sql.Timestamp timeStamp = (Timestamp) attributes.get(timeStampKey);
		keyServerEntity.setTimeStamp(timeStamp);

		String deviceTypeName = (String) attributes.get(deviceTypeNameKey);
		keyServerEntity.setDeviceTypeName(deviceTypeName);

		try {
			// Prints the stack trace, then rethrows so the caller still sees the failure.
			dataStore.createDeviceAuditMeta(keyServerEntity);
		} catch (KLMException e) {
			e.printStackTrace();

			throw e;
		}
	}

	/**
	 * Converts the serial, fills a value array that lines up with attributeNames and adds the
	 * device only when no entry exists yet. An existing device is left unchanged and no error is
	 * raised.
	 */
	public void addDevice(String deviceUUID, String serialNumber,
			Map attributes, String dskName) throws KLMException {
		Object[] emptyObjectValues = new Object[0];
		String[] emptyObjectNames = new String[0];
		String methodName = strings[26];
		// Sized from attributeNames, so values and names always have the same length when passed
		// to deviceService.addDevice.
		Object[] attributeValues = new Object[attributeNames.length];
		debug.entry(strings[5], className, methodName);
		if (serialNumber == null)
			{
				debug.exit(strings[5], className, methodName, strings[25]);
			throw new KLMException(strings[8]);
			}
		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);
		String deviceSerialNumber = null;
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}
		debug.trace(strings[5], className, methodName, deviceSerialNumber );

		debug.trace(strings[5], className, methodName, deviceSerialNumber);
		// Slot 1 always gets the device UUID, even when attributes is null.
		attributeValues[1] = deviceUUID;
		if (attributes != null) {
			debug.trace(strings[5], className, methodName, attributes.toString());
			X509Certificate certificate = (X509Certificate) attributes.get(strings[27]);
			if (certificate != null) {
				try {
					// getEncoded gives the certificate's DER bytes; an encoding failure becomes a
					// KLMException carrying the original hex serial.
					attributeValues[0] = certificate.getEncoded();
				} catch (CertificateEncodingException e) {
					throw new KLMException(strings[28], new Object[] { serialNumber });
				}
			}
			// Starts at 2 because slots 0 and 1 are already filled; any non-String value under
			// these names throws ClassCastException.
			for(int i =2; i < attributeNames.length; i++) {
				attributeValues[i] = (String) attributes.get(attributeNames[i]);
			}

		}
		KLMDevice klmDevice = null;
		// A DeviceNotFoundException counts as absent, while other KLMExceptions propagate and no
		// device is added.
		try {
			klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, deviceSerialNumber);
		} catch (DeviceNotFoundException e) {
			klmDevice = null;
		}
		if (klmDevice == null) {
					deviceService.addDevice(null, deviceSerialNumber, dskName, attributeNames, attributeValues);
		}
		debug.exit(strings[5], methodName, className);
	}


	/**
	 * Updates one attribute. A non-null value for the strings[23] name is stored as encoded
	 * certificate bytes, a non-null value for the strings[21] name is cast to String, and any
	 * other value, including null, is passed as given.
	 */
	public void updateDevice(String serialNumber, String attributeName, Object attributeValue)
			throws KLMException {
		String methodName = strings[50];

		if (serialNumber == null) {
			debug.entry(strings[5], className,
					methodName, new Object[] { strings[24] });
			throw new KLMException(strings[8]);
		}
		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);
		String deviceSerialNumber = null;
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}

		debug.entry(strings[5], className, methodName,
				new Object[] { deviceSerialNumber, attributeName });

		X509Certificate certificate = null;
		Object[] attributeValues = new Object[1];

		// This local array hides the field of the same name, so the update sends only this single
		// name.
		String[] attributeNames = new String[1];
		attributeNames[0] = attributeName;
		if (attributeName.equals(strings[23])
				&& attributeValue != null) {
			certificate = (X509Certificate) attributeValue;
			try {
				attributeValues[0] = certificate.getEncoded();
			} catch (CertificateEncodingException e) {
				throw new KLMException(strings[22], new Object[] { serialNumber });
			}
		} else if (attributeName.equals(strings[21]) && attributeValue != null)
			attributeValues[0] = (String) attributeValue;
		else
			attributeValues[0] = attributeValue;
		
       // The device must already exist; a null entry throws with the converted serial, and the
       // update is keyed by the entry's UUID.
       KLMDevice klmDevice = (KLMDevice) deviceService.getDeviceEntry(null, deviceSerialNumber);
       
       if(klmDevice == null) {  
   			throw new KLMException(strings[20],	new Object[] { deviceSerialNumber });
       }
       
			deviceService.updateDevice(null, klmDevice.getDeviceUuid(), attributeNames, attributeValues);
		debug.exit(strings[5], className, methodName);
	}


	/**
	 * Multi-attribute form of updateDevice: each value gets the same certificate or String
	 * handling, and then the device entry is updated in one call.
	 */
	public void updateDeviceAttributes(String serialNumber, String[] attributeNames,
			Object[] attributeValues) throws KLMException {
		String methodName = strings[19];

		for (int i = 0; i < attributeNames.length; ++i) {
			debug.trace(strings[5], className,
					methodName, strings[18] + attributeNames[i] + 
									strings[17] + attributeValues[i]);
		}

		if (serialNumber == null) {
			debug.entry(strings[5], className,
					methodName, new Object[] { strings[24] });
			throw new KLMException(strings[8]);
		}

		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);

		String deviceSerialNumber = null;
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}
		
		debug.entry(strings[5], className, methodName,
				new Object[] { deviceSerialNumber,
						Integer.valueOf(attributeNames.length) });

		Object[] klmAttributeValues = new Object[attributeValues.length];

		// Name and value arrays must pair up; for example, 2 names and 3 values throw here before
		// any conversion or lookup.
		if (attributeNames.length != attributeValues.length) {
			throw new KLMException(strings[16]);
		}
		X509Certificate certificate = null;
		// Index i of klmAttributeValues always matches attributeNames[i], because the service
		// takes them as parallel arrays.
		for (int i = 0; i < attributeNames.length; ++i) {
			if (attributeNames[i].equals(strings[23])
					&& attributeValues[i] != null) {
				certificate = (X509Certificate) attributeValues[i];
				try {
					klmAttributeValues[i] = certificate.getEncoded();
				} catch (CertificateEncodingException e) {
					throw new KLMException(strings[22], new Object[] { serialNumber });
				}

			} else if (attributeNames[i].equals(strings[21])
					&& attributeValues[i] != null)
				klmAttributeValues[i] = (String) attributeValues[i];
			else
				klmAttributeValues[i] = attributeValues[i];
		}

		 // A null entry throws with the converted serial, so only existing devices are updated.
		 KLMDevice klmDevice = (KLMDevice) deviceService.getDeviceEntry(null,
				deviceSerialNumber);
			
			if(klmDevice == null) {
				throw new KLMException(
						strings[20],
						new Object[] { deviceSerialNumber });
			}

			deviceService.updateDevice(null, klmDevice.getDeviceUuid(), attributeNames, klmAttributeValues);
		debug.exit(strings[5], className, methodName);
	}
	
	  /**
	   * Deletion is keyed by serial number alone and goes through deleteDevice's conversion and
	   * checks.
	   */
	  public void removeDevice(String serialNumber, String dskName) throws KLMException {
		    deleteDevice(serialNumber);
	  }
	
	/**
	 * Returns null both when the device type has no properties and when the key is absent from
	 * them.
	 */
	public String getDeviceTypeAttribute(String key, int deviceType) throws KLMException {
		 String value = null;
		 Properties properties = deviceService.getDeviceTypeAttributes(null, deviceType);
		 if(properties!= null)
		     value = properties.getProperty(key);
		 return value;
	}
	
	/**
	 * 
	 * Add a machine into database. 
	 * 
	 * @param hostName host name
	 * @param description machine description
	 * @throws KLMException 
	 */
	
	public void addMachine(String hostName, String description) throws KLMException {

		// A null hostName throws before any service call; otherwise the machine is registered with
		// null as the third argument.
		String methodName = strings[7];
		debug.entry(strings[5], className, methodName);
		
		if (hostName == null) {
			debug.exit(strings[5], className, methodName, strings[6]);
			throw new KLMException(strings[8]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
		  machineIdentityService.addMachine(null, hostName, null, description);
		debug.exit(strings[5], methodName, className);
	}
	

	/**
	 * 
	 *  Find a machine by its host name.
	 *  
	 * @param hostName host name
	 * @param description machine description
	 * @return the matching machine, or null
	 * @throws KLMException
	 */
	
	public KLMMachineIdentifier getMachine(String hostName, String description) throws KLMException {

		// Lists machines filtered by description, then returns the first whose machine ID equals
		// hostName ignoring case; an empty list and no match each give null.
		String methodName = strings[32];
		debug.entry(strings[5], className, methodName);
		
		KLMMachineIdentifier ret = null;
		
		if (hostName == null) {
			debug.exit(strings[5], className, methodName, strings[6]);
			throw new KLMException(strings[8]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
        Collection<KLMMachineIdentifier> machineAffinities = machineIdentityService.listMachines(null, description);
  	  
        if ((machineAffinities == null) || machineAffinities.isEmpty()){		  
  		  debug.exit(strings[5], methodName, className);
  		  return ret;        
		  }
        
        for (KLMMachineIdentifier machineID : machineAffinities) {
	          debug.trace(strings[5], className, methodName, strings[31] + machineID.getMachineID() + "" + hostName);
	          // Case-insensitive, so a stored ID "HOST1" matches a hostName of "host1".
	          if (machineID.getMachineID().equalsIgnoreCase(hostName)) {
	            debug.trace(strings[5], className, methodName, strings[30] + machineID.getMachineID() + "" + hostName);
	            ret = (KLMMachineIdentifier)machineID;
	          break;
	          }
	  	}
		
		return ret;
	}


	
	/**
	 * @param serialNumber
	 * @param hostName
	 * @return
	 * @throws KLMException
	 */
	public boolean isMachineAffinity(String serialNumber, String hostName, String description) throws KLMException {
		// Requires a serial and at least one of hostName and description. The serial goes to the
		// service exactly as given, with no hex conversion.
		String methodName = strings[7];
		debug.entry(strings[5], className, methodName);
		
		if (serialNumber == null || (hostName == null && description == null)) {
			debug.exit(strings[5], className, methodName, strings[0]);
			throw new KLMException(strings[4]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
		return machineIdentityService.isMachineAffinity(null, serialNumber, hostName, description);
	}

	
	/**
	 * @param serialNumber
	 * @param hostName
	 * @return
	 * @throws KLMException
	 */
	public boolean isRelationshipPending(String serialNumber, String hostName, String description) throws KLMException {
		// Same preconditions as isMachineAffinity; the service decides whether the pair is still
		// pending.
		String methodName = strings[7];
		debug.entry(strings[5], className, methodName);
		
		if (serialNumber == null || (hostName == null && description == null)) {
			debug.exit(strings[5], className, methodName, strings[0]);
			throw new KLMException(strings[4]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
		return machineIdentityService.isRelationshipPending(null, serialNumber, hostName, description);
	}

	
	/**
	 * @param serialNumber
	 * @param description
	 * @return
	 * @throws KLMException
	 */
	public KLMDevice getPendingDevice(String serialNumber, String description) throws KLMException {
		// Converts the hex serial, lists pending devices filtered by description and returns the
		// first whose serial matches ignoring case; an empty list and no match each give null.
		String methodName = strings[2];
		debug.entry(strings[5], className, methodName);
		
		if (serialNumber == null) {
			debug.exit(strings[5], className, methodName, strings[0]);
			throw new KLMException(strings[4]);
		}

		byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);

		String deviceSerialNumber = null;
		try {
			deviceSerialNumber = new String(byteDeviceSerialNumber,
					strings[3]);
		} catch (Exception e) {
			deviceSerialNumber = new String(byteDeviceSerialNumber);
		}
		debug.trace(strings[5], className, methodName, deviceSerialNumber);
		
		Collection <KLMDevice> pendingDevices = pendingAutoService.listPendingDevices(null, description);

		if (pendingDevices == null || pendingDevices.isEmpty()) {
			return null;
		}

		KLMDevice ret = null;
		
		debug.trace(strings[5], className, methodName, strings[1]);
		
		for(KLMDevice d : pendingDevices){
			if(d.getSerialNumber().equalsIgnoreCase(deviceSerialNumber)){
				ret = d;
				break;
			}
		}

		return ret;
	}
	
	  /**
	   * Converts the serial and checks the pending machine-device pairs; the answer is true only
	   * when some pair holds both a device and a machine and its device serial matches ignoring
	   * case.
	   */
	  public boolean hasPendingMachineDevice(String serialNumber)
			    throws KLMException
			  {
			    String methodName = strings[29];
			    debug.entry(strings[5], className, methodName);
			    if (serialNumber == null) {
			      debug.exit(strings[5], className, methodName, strings[0]);
			      throw new KLMException(strings[4]);
			    }

			    byte[] byteDeviceSerialNumber = TKLMUtil.hexStringToByteArray(serialNumber);

			    String deviceSerialNumber = null;
			    try {
			      deviceSerialNumber = new String(byteDeviceSerialNumber, strings[3]);
			    } catch (Exception e) {
			      deviceSerialNumber = new String(byteDeviceSerialNumber);
			    }
			    debug.trace(strings[5], className, methodName, deviceSerialNumber);

			    Collection<KLMMachineDevice> pendingDevices = pendingAutoService.listPendingMachineDevices(null);

			    if (pendingDevices == null || pendingDevices.isEmpty()) {
			      return false;
			    }

			    KLMDevice pendingDevice = null;
			    KLMMachineIdentifier pendingMachine = null;

			    for (KLMMachineDevice md : pendingDevices) {
			      pendingDevice = md.getDevice();
			      pendingMachine = md.getMachineID();

			      // Pairs missing either side are skipped, so they never count as a match.
			      if((pendingDevice == null) || (pendingMachine == null)) {
			        continue;
			      }

			      if(pendingDevice.getSerialNumber().equalsIgnoreCase(deviceSerialNumber)) {
			        return true;
			      }
			    }

			    return false;
			  }

	  /**
	   * The serial is passed on unconverted, and the last two service arguments are null.
	   */
	  public void acceptPendingDevice(String serialNumber)
			    throws KLMException
			  {
			    String methodName = strings[60];
			    debug.entry(strings[5], className, methodName);
			    if (serialNumber == null) {
			      debug.exit(strings[5], className, methodName, strings[0]);
			      throw new KLMException(strings[4]);
			    }
			    debug.trace(strings[5], className, methodName, serialNumber);

			    pendingAutoService.acceptPendingDevice(null, serialNumber, null, null);
			  }

	
	/**
	 * @param serialNumber
	 * @param hostName
	 * @throws KLMException
	 */
	public void addDeviceAffinity(String serialNumber, String hostName, String description, boolean egress) throws KLMException {

		// Adds the affinity only when the service reports none, so repeating the call does not add
		// a second one; the final argument is always true.
		String methodName = strings[7];
		debug.entry(strings[5], className, methodName);
		
		if (serialNumber == null || (hostName == null && description == null)) {
			debug.exit(strings[5], className, methodName, strings[0]);
			throw new KLMException(strings[4]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
		boolean machineAvailable = machineIdentityService.isMachineAffinity(null, serialNumber, hostName, description);

        if(!machineAvailable){
        	machineIdentityService.addDevice(null, serialNumber, hostName, description, egress, true);
        }
	}

	
	/**
	 * @param serialNumber
	 * @param hostName
	 * @throws KLMException
	 */
	public int acceptPendingMachineDevice(String serialNumber, String hostName, String description) throws KLMException {

		// Returns -1 without calling the accept service unless an affinity already exists;
		// otherwise it returns the service's result.
		String methodName = strings[39];
		debug.entry(strings[5], className, methodName);
		
		if (serialNumber == null || (hostName == null && description == null)) {
			debug.exit(strings[5], className, methodName, strings[0]);
			throw new KLMException(strings[4]);
		}
		debug.trace(strings[5], className, methodName, hostName);
		
		boolean machineAvailable = machineIdentityService.isMachineAffinity(null, serialNumber, hostName, description);
        
		int ret = -1;

        if(machineAvailable){
         
              KLMDevice d = new KLMDevice();
              d.setDeviceUuid(serialNumber);

              KLMMachineIdentifier machineIdentifier = new KLMMachineIdentifier();

              String machineIdentifierStr = null;

              if(hostName != null){
            	  machineIdentifier.setMachineID(hostName);
            	  machineIdentifierStr = hostName;
              }
              
              // When both are given, both fields are set, but description replaces hostName in the
              // identifier string used for the UUID.
              if(description != null) {
            	  machineIdentifier.setMachineText(description);
            	  machineIdentifierStr = description;
              }
              
              
              KLMMachineDevice md =  new KLMMachineDevice();              
              md.setDevice(d);     
              md.setMachineID(machineIdentifier);
              
              // Built by concatenation; for example, serial "ABC" with host "h1" and description
              // "d1" gives "ABCd1". The precondition above makes sure at least one part is
              // non-null.
              String machineDeviceUuid = serialNumber + machineIdentifierStr;
              
              md.setMachineDeviceUuid(machineDeviceUuid);
              
              ret = pendingAutoService.acceptPendingMachineDevice(null, md, machineDeviceUuid);
        }   
        
	    return ret;
	}

		/**
		 * Checks that group name, key alias and keystore name are all present, resolves the alias
		 * to exactly one key, and records that key's UUID as the group's last active member.
		 */
		public void updateGroupLastActiveMember(String groupName, String key, int serialNumber,
			String keyStoreName) throws KLMException {
		String methodName = strings[11];
		debug.entry(strings[5], className, methodName);

		if (groupName == null)
			throw new KLMException(strings[15],
					new Object[] { strings[14] });

		if (key == null) {
			throw new KLMException(strings[15],
					new Object[] { strings[13] });
		}

		if (keyStoreName == null)
			throw new KLMException(strings[15],
					new Object[] { strings[12] });

		// Throws unless the alias matches exactly one key in the named keystore, so a duplicate
		// alias stops the update here.
		KLMKey klmKey = searchKeyByAlias(keyStoreName, key, serialNumber);
		
		// The probe carries only the group name and the new member UUID, and the group service
		// applies the update from it.
		KLMKeyGroup group = new KLMKeyGroup();
		group.setGroupName(groupName);
		group.setLastActiveMember(klmKey.getUUID());
		
		groupService.updateGroupEntry(null, null, group);
		debug.exit(strings[5], className, methodName);
	}

}
