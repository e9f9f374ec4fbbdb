/*
 * Reports which storage-device families and server features are set up on a key server, as
 * Properties of Boolean flags or copied configuration values. Most per-family methods read the
 * family's default device-type attributes through a DeviceService, turn the presence of certain
 * attributes and a numeric setting into flags, then scan every listed device for one whose base
 * family matches. The transport, SPIKE and KMIP methods copy entries from the shared Config, and
 * the initialization-state methods read flags from the EKMServer singleton. The static fields are
 * assigned by the constructor, so an instance must exist before any method runs. Every property
 * key is taken from a string table built once in the static initializer.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSStatusInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

public class KSStatusInterfaceImpl extends KSStatusInterface {
	/**
	 * Shared by all instances; each constructor call reassigns these through init, so the last
	 * instance built decides the values every instance uses.
	 */
	static KMSDebug debug;
	static Config config;
	static final String CLASSNAME;
	static DeviceService devService;
	static {
		// Decodes the string table from two packed parts of length-prefixed segments.
		String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment's length is the char value of a newline, which is 10; each later
		// length is read from the packed text itself.
		int segmentLength = '\n';
		int key = 123;
		// Starts at -1 because the loop increments before slicing: the first segment spans 0 to 9,
		// pos then moves to 10, the length is read there, and the next segment begins at 11,
		// skipping the prefix character.
		int pos = -1;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask depends on the position inside the segment and repeats every 7
				// characters, so index 8 uses the same mask as index 1; each character is XORed
				// with key combined with that mask.
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 19;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			// While packed text remains, the character at pos gives the next segment's length.
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			// The first part has run out, so the code switches once to the second part with its
			// own key and a first length of 26; lastPart ends the loop when that part runs out
			// too.
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = 26;
			key = 17;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
		CLASSNAME = decoded[34];
	}
	/**
	 * A blank final can be assigned in the static block above its declaration because the
	 * assignment uses the simple name.
	 */
	private static final String strings[];
	public KSStatusInterfaceImpl() throws KLMException{
		init();
	}
	
	/**
	 * The Config instance must be initialized from the config file before it is read elsewhere.
	 * Any failure is rethrown as a KLMException that carries only the localized message, so the
	 * original exception type is lost.
	 */
	private void init() throws KLMException {
		try {
			debug = KMSDebug.getInstance();
			config = Config.getInstance(strings[36]);
			config.init(TKLMUtil.getConfigFile());
			devService = ServiceFactory.getDeviceService();
		} catch (Exception e) {
			throw new KLMException(e.getLocalizedMessage());
		}
		
	}

	/**
	 * Two flags record whether each of two attributes of the default TS3592 type is present, even
	 * when the value is empty. The setting attribute is parsed as an int: when missing it becomes
	 * 0 and both setting flags are false, a value of 3 also leaves both false, and non-numeric
	 * text throws NumberFormatException.
	 */
	@Override
	public Properties getJagStatus(KLMUserSession userSession)
			throws KLMException {
		Properties jagDevType = devService
				.getDeviceTypeAttributes(userSession,
						KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
		String firstProperty = jagDevType
				.getProperty(strings[21]);
		String secondProperty = jagDevType
				.getProperty(strings[18]);

		boolean hasFirstProperty = firstProperty != null;
		boolean hasSecondProperty = secondProperty != null;

		String settingProperty = jagDevType
				.getProperty(strings[22]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;
		boolean hasDeviceOfFamily = false;
		Hashtable<String, String> type = new Hashtable<String, String>();
		type.put(strings[0],
				KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
		// Lists devices with a null filter. The loop keeps going after a match, so every device's
		// type is looked up, and devices whose type lookup returns null are skipped.
		Collection<KLMDevice> devices = devService.listDevices(userSession,
				(String) null);
		if (devices != null && !devices.isEmpty()) {
			for (KLMDevice device : devices) {
				int deviceType = device.getDeviceType();
				KLMDeviceType jagType = null;

				jagType = devService.lookupDeviceType(userSession, deviceType);
				if (jagType != null) {
					if (jagType
							.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592
							.ordinal()) {
						hasDeviceOfFamily = true;
					}
				}

			}
		}
		// Values are Boolean objects, not strings, so Properties.getProperty returns null for them
		// and callers must use get.
		Properties result = new Properties();
		result.put(strings[26], Boolean.valueOf(hasFirstProperty));
		result.put(strings[30], Boolean.valueOf(hasSecondProperty));
		result.put(strings[14], Boolean.valueOf(settingIsOne));
		result.put(strings[17], Boolean.valueOf(settingIsTwo));

		result.put(strings[35], Boolean.valueOf(hasDeviceOfFamily));
		return result;
	}

	/**
	 * Follows the same steps as getJagStatus for the DS8K default type and family. The two
	 * presence flags use their own output keys, while the setting and family flags share keys with
	 * the other families.
	 */
	@Override
	public Properties getDs8kStatus(KLMUserSession userSession)
			throws KLMException {
		Properties ds8kDevType = devService
				.getDeviceTypeAttributes(userSession,
						KLMDeviceType.DefaultDeviceType.DS8K.ordinal());
		String firstProperty = ds8kDevType
				.getProperty(strings[27]);
		String secondProperty = ds8kDevType
				.getProperty(strings[1]);

		boolean hasFirstProperty = firstProperty != null;
		boolean hasSecondProperty = secondProperty != null;

		String settingProperty = ds8kDevType
				.getProperty(strings[22]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;
		boolean hasDeviceOfFamily = false;
		Hashtable<String, String> type = new Hashtable<String, String>();
		type.put(strings[0],
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName());
		Collection<KLMDevice> devices = devService.listDevices(userSession,
				(String) null);
		if (devices != null && !devices.isEmpty()) {
			for (KLMDevice device : devices) {
				int deviceType = device.getDeviceType();
				KLMDeviceType jagType = null;

				jagType = devService.lookupDeviceType(userSession, deviceType);
				if (jagType != null) {
					if (jagType
							.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K
							.ordinal()) {
						hasDeviceOfFamily = true;
					}
				}

			}
		}
		Properties result = new Properties();
		result.put(strings[24], Boolean.valueOf(hasFirstProperty));
		result.put(strings[31], Boolean.valueOf(hasSecondProperty));
		result.put(strings[14], Boolean.valueOf(settingIsOne));
		result.put(strings[17], Boolean.valueOf(settingIsTwo));

		result.put(strings[35], Boolean.valueOf(hasDeviceOfFamily));
		return result;
	}

	/**
	 * Here an attribute counts as present only when it is non-null and non-empty, unlike the Jag
	 * and DS8K checks, where an empty value still counts.
	 */
	@Override
	public Properties getLTOStatus(KLMUserSession ksUserSession)
			throws KLMException {
		Properties ltoDevType = devService
				.getDeviceTypeAttributes(ksUserSession,
						KLMDeviceType.DefaultDeviceType.LTO.ordinal());

		String firstProperty = ltoDevType
				.getProperty(strings[7]);

		boolean hasFirstProperty;
		hasFirstProperty = ((firstProperty != null) && (firstProperty
				.toString().length() > 0));
		String settingProperty = ltoDevType
				.getProperty(strings[22]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;
		boolean hasDeviceOfFamily = false;
		Collection<KLMDevice> devices = devService.listDevices(ksUserSession,
				(String) null);
		if (devices != null && !devices.isEmpty()) {
			for (KLMDevice device : devices) {
				int deviceType = device.getDeviceType();
				KLMDeviceType jagType = null;

				jagType = devService.lookupDeviceType(ksUserSession, deviceType);
				if (jagType != null) {
					if (jagType
							.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO
							.ordinal()) {
						hasDeviceOfFamily = true;
					}
				}

			}
		}

		Properties result = new Properties();
		result.put(strings[4], Boolean.valueOf(hasFirstProperty));
		result.put(strings[14], Boolean.valueOf(settingIsOne));
		result.put(strings[17], Boolean.valueOf(settingIsTwo));

		result.put(strings[35], Boolean.valueOf(hasDeviceOfFamily));

		return result;
	}

	/**
	 * Uses the same rules as getLTOStatus, applied to the DS5K default type and family.
	 */
	@Override
	public Properties getDS5KStatus(KLMUserSession ksUserSession)
			throws KLMException {
		Properties ds5KDevType = devService
				.getDeviceTypeAttributes(ksUserSession,
						KLMDeviceType.DefaultDeviceType.DS5K.ordinal());

		String firstProperty;
		String settingProperty;
		firstProperty = ds5KDevType
				.getProperty(strings[9]);

		boolean hasFirstProperty;
		hasFirstProperty = ((firstProperty != null) && (firstProperty
				.toString().length() > 0));
		settingProperty = ds5KDevType
				.getProperty(strings[22]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;
		boolean hasDeviceOfFamily = false;

		Collection<KLMDevice> devices = devService.listDevices(ksUserSession,
				(String) null);
		if (devices != null && !devices.isEmpty()) {
			for (KLMDevice device : devices) {
				int deviceType = device.getDeviceType();
				KLMDeviceType jagType = null;

				jagType = devService.lookupDeviceType(ksUserSession, deviceType);
				if (jagType != null) {
					if (jagType
							.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K
							.ordinal()) {
						hasDeviceOfFamily = true;
					}
				}

			}
		}
		Properties result = new Properties();
		result.put(strings[13], Boolean.valueOf(hasFirstProperty));
		result.put(strings[14], Boolean.valueOf(settingIsOne));
		result.put(strings[17], Boolean.valueOf(settingIsTwo));

		result.put(strings[35], Boolean.valueOf(hasDeviceOfFamily));

		return result;
	}

	/**
	 * Reads its setting from a different attribute key than the other families. It produces no
	 * presence flags and writes its three flags under keys of its own.
	 */
	@Override
	public Properties getP2pStatus(KLMUserSession userSession)
			throws KLMException {
		Properties p2pDevType = devService.getDeviceTypeAttributes(
				userSession,
				KLMDeviceType.DefaultDeviceType.P2PToManyKeys.ordinal());
		String settingProperty = p2pDevType
				.getProperty(strings[29]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;
		boolean hasDeviceOfFamily = false;
		Hashtable<String, String> type = new Hashtable<String, String>();
		type.put(strings[23],
				KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName());
		Collection<KLMDevice> devices = devService.listDevices(userSession,
				(String) null);
		if (devices != null && !devices.isEmpty()) {
			for (KLMDevice device : devices) {
				int deviceType = device.getDeviceType();
				KLMDeviceType jagType = null;

				jagType = devService.lookupDeviceType(userSession, deviceType);
				if (jagType != null) {
					if (jagType
							.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
							.ordinal()) {
						hasDeviceOfFamily = true;
					}
				}
			}
		}
		Properties result = new Properties();
		result.put(strings[20], Boolean.valueOf(settingIsOne));
		result.put(strings[39], Boolean.valueOf(settingIsTwo));
		result.put(strings[15], Boolean.valueOf(hasDeviceOfFamily));

		return result;
	}

	/**
	 * Only the setting is reported; no device list is scanned, so the result never has a
	 * family-present flag.
	 */
	@Override
	public Properties getGpfsStatus(KLMUserSession userSession)
			throws KLMException {
		Properties gpfsDevType = devService
				.getDeviceTypeAttributes(
						userSession,
						KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys
								.ordinal());
		String settingProperty = gpfsDevType
				.getProperty(strings[37]);
		int setting = 0;
		if (settingProperty != null)
			setting = Integer.parseInt(settingProperty);
		boolean settingIsOne = setting == 1;
		boolean settingIsTwo = setting == 2;

		Properties result = new Properties();
		result.put(strings[14], Boolean.valueOf(settingIsOne));
		result.put(strings[17], Boolean.valueOf(settingIsTwo));
		return result;
	}

	@Override
	public boolean getKeyStoresInitializedState() throws KLMException {
		EKMServer instance = EKMServer.getInstance();

		// Only a flag value of exactly 1 counts as initialized; 0 or any other value gives false.
		if (instance.getEKMKeyStoresInitd() == 1) {
			return true;
		}

		return false;
	}

	@Override
	public boolean getSSLTransportsInitializedState() throws KLMException {
		EKMServer instance = EKMServer.getInstance();

		if (instance.getSslTransportStarted() == 1) {
			return true;
		}

		return false;

	}

	@Override
	public boolean getTCPTransportsInitializedState() throws KLMException {
		EKMServer instance = EKMServer.getInstance();

		if (instance.getTcpTransportStarted() == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Copies up to three config values, each under a different output key. Missing entries are
	 * left out, so the result can be empty.
	 */
	@Override
	public Properties getTransportProperties() throws KLMException {
		String firstValue = (String) config.get(strings[2]);
		String secondValue = (String) config.get(strings[19]);
		String thirdValue = (String) config.get(strings[12]);

		Properties properties = new Properties();

		if (firstValue != null)
			properties.put(strings[38], firstValue);

		if (secondValue != null)
			properties.put(strings[16], secondValue);

		if (thirdValue != null)
			properties.put(strings[28], thirdValue);

		return properties;
	}

	@Override
	public Properties getSPIKEStatus() throws KLMException {
		// Stores the value under the same key it was read from.
		String value = (String) config.get(strings[3]);

		Properties properties = new Properties();

		if (value != null)
			properties.put(strings[3], value);

		return properties;
	}

	@Override
	public Properties getSPIKEProperties() throws KLMException {
		// Reads a different config key than getSPIKEStatus but stores the value under the same
		// output key, so both results look alike to callers.
		String value = (String) config.get(strings[8]);

		Properties properties = new Properties();

		if (value != null)
			properties.put(strings[3], value);

		return properties;

	}

	@Override
	public boolean getKMIPStatus() throws KLMException {
		try {
			// Finds the class by name at run time and calls a public no-argument method on it;
			// passing null to invoke works only because the method is static.
			Class targetClass = Class.forName(strings[6]);
			java.lang.reflect.Method reflectedMethod = targetClass
					.getMethod(strings[10]);
			return ((Boolean) reflectedMethod.invoke(null)).booleanValue();
		} catch (Exception e) {
			debug.trace(strings[5], strings[32], strings[33], e);
			throw new KLMException(e.getMessage());
		}
	}

	@Override
	public Properties getKMIPProperties() throws KLMException {
		// The config key and the output key differ; an absent value leaves the result empty.
		String value = (String) config.get(strings[11]);

		Properties properties = new Properties();

		if (value != null)
			properties.put(strings[25], value);

		return properties;
	}

	/**
	 * Each no-argument overload delegates to its session form with a null session, which is then
	 * passed to every DeviceService call.
	 */
	@Override
	public Properties getJagStatus() throws KLMException {
		return getJagStatus(null);
	}

	@Override
	public Properties getLTOStatus() throws KLMException {
		return getLTOStatus(null);
	}

	@Override
	public Properties getDS5KStatus() throws KLMException {

		return getDS5KStatus(null);
	}

	@Override
	public Properties getDs8kStatus() throws KLMException {

		return getDs8kStatus(null);
	}

	@Override
	public Properties getP2pStatus() throws KLMException {
		return getP2pStatus(null);
	}

	@Override
	public Properties getGpfsStatus() throws KLMException {
		return getGpfsStatus(null);
	}

}
