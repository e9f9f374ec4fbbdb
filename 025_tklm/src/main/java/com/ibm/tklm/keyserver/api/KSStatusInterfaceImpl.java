/*
 * Reports key server status through the KSStatusInterface contract: debug settings for each device
 * family and whether any registered device belongs to that family, startup flags of the key
 * server, and transport, SPIKE and KMIP settings read from configuration. Building an instance
 * runs init, which fills the shared static debug, config and device service fields. The family,
 * transport, SPIKE and KMIP methods read those fields, so an instance must be built before these
 * methods are called. Each family status method fetches that family's type attributes from
 * DeviceService, derives Boolean flags from them, and then scans every listed device for a
 * matching base family. All property keys and names come from the static string table that is
 * built when the class loads.
 */
package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.ksinterface.KSStatusInterface;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.keyserver.ekm.EKMServer;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class KSStatusInterfaceImpl extends KSStatusInterface {
	/**
	 * These fields are shared by all instances, and every constructor call assigns them again
	 * through init, so the most recent construction sets them for every instance.
	 */
	static KMSDebug debug;
	static Config config;
	/**
	 * Assigned exactly once, inside the static initializer, from an entry of the string table.
	 */
	final static String CLASSNAME;
	static DeviceService devService;

	public KSStatusInterfaceImpl() throws KLMException {
		init();
	}

	/**
	 * The config singleton is fetched and loaded from the configuration file before the device
	 * service is requested, and any failure skips the remaining steps. Each exception is rethrown
	 * as a KLMException that carries only the localized message, so the original exception type is
	 * not passed on.
	 */
	private void init() throws KLMException {
		try {
			debug = KMSDebug.getInstance();
			//read config property file
			config = Config.getInstance(strings[10]);
			config.init(TKLMUtil.getConfigFile());

			devService = ServiceFactory.getDeviceService();

		} catch (Exception e) {
			throw new KLMException(e.getLocalizedMessage());
		}
	}

	/**
	 * Builds TS3592 status from two sources: the type attributes held for that family, and a scan
	 * of all registered devices.
	 */
	public Properties getJagStatus(final KLMUserSession session) throws KLMException {
		KLMDeviceType deviceType = null;
		Properties prop_device = devService.getDeviceTypeAttributes(session,
				DefaultDeviceType.TS3592.ordinal());

		// Each of these flags is true when its property is present at all, even with an empty
		// value.
		String jag_debug_mode = prop_device.getProperty(strings[13]);
		String techSupport_debug_mode = prop_device.getProperty(strings[1]);
        boolean isJagDebugEnabled = (jag_debug_mode != null) ? true : false;
        boolean isTechSupportEnabled = (techSupport_debug_mode != null) ? true : false;

		String debug_level = prop_device
				.getProperty(strings[12]);

		// A missing level counts as 0. A non-numeric value throws NumberFormatException out of the
		// method. For example, "2" gives isDebugLevel1 false and isDebugLevel2 true, while "0" or
		// "3" makes both false.
		int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;

		boolean isDeviceDefined = false;

		Hashtable<String, String> prop_keyclass = new Hashtable<String, String>();
		prop_keyclass.put(strings[30],
				DefaultDeviceType.TS3592.getDeviceTypeName());

		// The null filter lists every device, and each device's type is looked up one by one. The
		// flag is set if any device has the matching base family, and the loop still runs to the
		// end of the list.
		Collection<KLMDevice> devices = devService.listDevices(session, (String) null);

		if (devices != null && !devices.isEmpty()) {
			Iterator<KLMDevice> iterator = devices.iterator();
			while (iterator.hasNext()) {
				KLMDevice device = (KLMDevice) iterator.next();
				int deviceTypeName = device.getDeviceType();
				deviceType = devService.lookupDeviceType(session,
						deviceTypeName);
				if (deviceType != null
						&& deviceType.getBaseDeviceFamily() == BaseDeviceFamily.TS3592
								.ordinal()) {
					isDeviceDefined = true;
				}
			}
		}

		// The values are Boolean objects stored with put, so Properties.getProperty returns null
		// for them; callers must read them with get.
		Properties prop = new Properties();
		prop.put(strings[35],
				isJagDebugEnabled);
		prop.put(strings[37],
				isTechSupportEnabled);
		prop.put(strings[33], isDebugLevel1);
		prop.put(strings[9], isDebugLevel2);
		prop.put(strings[20], isDeviceDefined);
		return prop;
	}

	/**
	 * Returns the same exception unchanged, so throw passException(e) rethrows the original
	 * exception.
	 */
	private static KLMException passException(KLMException ex) {
		return ex;
	}

	/**
	 * Works like getJagStatus but for the DS8K family, with its own attribute keys. The level and
	 * device-defined output keys are the same ones used by the LTO, DS5K and P2P results.
	 */
	public Properties getDs8kStatus(final KLMUserSession session) throws KLMException {
		KLMDeviceType deviceType = null;
		Properties prop_device = devService.getDeviceTypeAttributes(session,
				DefaultDeviceType.DS8K.ordinal());
        String debug_mode = prop_device.getProperty(strings[28]);
        String techSupport_debug_mode = prop_device.getProperty(strings[19]);

		boolean isDebugMode = (debug_mode != null) ? true : false;
        boolean isTechSupportEnabled = (techSupport_debug_mode != null) ? true : false;

		String debug_level = prop_device
				.getProperty(strings[36]);

		int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;
		boolean isDeviceDefined = false;

		Hashtable<String, String> prop_keyclass = new Hashtable<String, String>();
		prop_keyclass.put(strings[6],
				DefaultDeviceType.DS8K.getDeviceTypeName());

		Collection<KLMDevice> devices = devService.listDevices(session, (String) null);

		if (devices != null && !devices.isEmpty()) {
			Iterator<KLMDevice> iterator = devices.iterator();
			while (iterator.hasNext()) {
				KLMDevice device = (KLMDevice) iterator.next();
				int deviceTypeName = device.getDeviceType();
				deviceType = devService.lookupDeviceType(session,
						deviceTypeName);
				if (deviceType != null
						&& deviceType.getBaseDeviceFamily() == BaseDeviceFamily.DS8K
								.ordinal()) {
					isDeviceDefined = true;
				}
			}
		}

		Properties prop = new Properties();
		prop.put(strings[15], isDebugMode);
		prop.put(strings[24],
				isTechSupportEnabled);
		prop.put(strings[7], isDebugLevel1);
		prop.put(strings[0], isDebugLevel2);
		prop.put(strings[2], isDeviceDefined);
		return prop;
	}

	public Properties getLTOStatus(final KLMUserSession session) throws KLMException {
		KLMDeviceType deviceType = null;
		Properties prop_device = devService.getDeviceTypeAttributes(session,
				DefaultDeviceType.LTO.ordinal());
		String debug_mode = prop_device
				.getProperty(strings[21]);
        // Here debug mode also requires a non-empty value, so an empty string counts as off,
        // unlike the presence-only check for TS3592 and DS8K.
        boolean isDebugMode=false;
		try {
			isDebugMode = (debug_mode != null && debug_mode.toString().length() > 0) ? true : false;
		} catch (KLMException e) {
			throw passException(e);
		}

		// Uses the same attribute key for the debug level as DS8K, DS5K and GPFS.
		String debug_level = prop_device
				.getProperty(strings[36]);

		int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;

		boolean isDeviceDefined = false;

		Collection<KLMDevice> devices = devService.listDevices(session, (String) null);

		if (devices != null && !devices.isEmpty()) {
			Iterator<KLMDevice> iterator = devices.iterator();
			while (iterator.hasNext()) {
				KLMDevice device = (KLMDevice) iterator.next();
				int deviceTypeName = device.getDeviceType();
				deviceType = devService.lookupDeviceType(session,
						deviceTypeName);
				if (deviceType != null
						&& deviceType.getBaseDeviceFamily() == BaseDeviceFamily.LTO
								.ordinal()) {
					isDeviceDefined = true;
				}
			}
		}
		Properties prop = new Properties();
		prop.put(strings[39], isDebugMode);
		prop.put(strings[7], isDebugLevel1);
		prop.put(strings[0], isDebugLevel2);
		prop.put(strings[2], isDeviceDefined);
		return prop;
	}

	/**
	 * Same steps as getLTOStatus for the DS5K family. Only the key of the debug-mode output
	 * differs.
	 */
	public Properties getDS5KStatus(final KLMUserSession session) throws KLMException {
		KLMDeviceType deviceType = null;
		Properties prop_device = devService.getDeviceTypeAttributes(session,
				DefaultDeviceType.DS5K.ordinal());
		String debug_mode = prop_device
				.getProperty(strings[31]);
        boolean isDebugMode=false;
		try {
			isDebugMode = (debug_mode != null && debug_mode.toString().length() > 0) ? true : false;
		} catch (KLMException e) {
			throw passException(e);
		}
		String debug_level = prop_device
				.getProperty(strings[36]);

		int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;

		boolean isDeviceDefined = false;

		Collection<KLMDevice> devices = devService.listDevices(session, (String) null);

		if (devices != null && !devices.isEmpty()) {
			Iterator<KLMDevice> iterator = devices.iterator();
			while (iterator.hasNext()) {
				KLMDevice device = (KLMDevice) iterator.next();
				int deviceTypeName = device.getDeviceType();
				deviceType = devService.lookupDeviceType(session,
						deviceTypeName);
				if (deviceType != null && deviceType.getBaseDeviceFamily() == BaseDeviceFamily.DS5K.ordinal()) {
					isDeviceDefined = true;
				}
			}
		}
		Properties prop = new Properties();
		prop.put(strings[3], isDebugMode);
		prop.put(strings[7], isDebugLevel1);
		prop.put(strings[0], isDebugLevel2);
		prop.put(strings[2], isDeviceDefined);
		return prop;
	}

	/**
	 * The result holds only the debug level flags and the device-defined flag; P2P has no
	 * debug-mode or tech support entries.
	 */
	public Properties getP2pStatus(final KLMUserSession session) throws KLMException {
		KLMDeviceType deviceType = null;
		Properties prop_device = devService
				.getDeviceTypeAttributes(session,
						DefaultDeviceType.P2PToManyKeys
								.ordinal());
        String debug_level = prop_device.getProperty(strings[11]); // debug Level
        int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;
		
		boolean isDeviceDefined = false;

		Hashtable<String, String> prop_keyclass = new Hashtable<String, String>();
		prop_keyclass.put(strings[6],DefaultDeviceType.P2PToManyKeys.getDeviceTypeName());

		Collection<KLMDevice> devices = devService.listDevices(session, (String) null);

		if (devices != null && !devices.isEmpty()) {
			Iterator<KLMDevice> iterator = devices.iterator();
			while (iterator.hasNext()) {
				KLMDevice device = (KLMDevice) iterator.next();
				int deviceTypeName = device.getDeviceType();
				deviceType = devService.lookupDeviceType(session,
						deviceTypeName);
				if (deviceType != null
						&& deviceType.getBaseDeviceFamily() == BaseDeviceFamily.P2P_TO_MANY_KEYS
								.ordinal()) {
					isDeviceDefined = true;
				}
			}
		}

		Properties prop = new Properties();
		prop.put(strings[7], isDebugLevel1);
		prop.put(strings[0], isDebugLevel2);
		prop.put(strings[2], isDeviceDefined);
		return prop;
	}

	/**
	 * Reports only the two debug level flags and does not scan devices, so the result never holds
	 * a device-defined entry.
	 */
	public Properties getGpfsStatus(final KLMUserSession session) throws KLMException {

		Properties prop_device = devService.getDeviceTypeAttributes(session,
				DefaultDeviceType.ManyDevicesToManyKeys.ordinal());
		String debug_level = prop_device
				.getProperty(strings[36]); // debug Level
		int debugLevel = 0;
		if (debug_level != null) {
			debugLevel = Integer.parseInt(debug_level);
		}
		boolean isDebugLevel1 = (debugLevel == 1) ? true : false;
		boolean isDebugLevel2 = (debugLevel == 2) ? true : false;

		Properties prop = new Properties();
		prop.put(strings[7], isDebugLevel1);
		prop.put(strings[0], isDebugLevel2);
		return prop;
	}

	/**
	 * Returns true only when the server reports exactly 1; any other value gives false.
	 */
	public boolean getKeyStoresInitializedState() throws KLMException {

		EKMServer server = EKMServer.getInstance();
		try {
			if (server.getEKMKeyStoresInitd() == 1) {
				return true;
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}
		return false;
	}

	/**
	 * The SSL transport counts as started only when the server's flag is exactly 1.
	 */
	public boolean getSSLTransportsInitializedState() throws KLMException {

		EKMServer server = EKMServer.getInstance();
		try {
			if (server.getSslTransportStarted() == 1) {
				return true;
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}
		return false;

	}

	/**
	 * The TCP transport counts as started only when the server's flag is exactly 1.
	 */
	public boolean getTCPTransportsInitializedState() throws KLMException {

		EKMServer server = EKMServer.getInstance();
		try {
			if (server.getTcpTransportStarted() == 1) {
				return true;
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}
		return false;

	}

	/**
	 * Copies the TCP, SSL and proxy port settings from config under output keys. Each null check
	 * is needed because a Hashtable rejects null values with NullPointerException, so a setting
	 * that is absent becomes a missing key rather than an entry.
	 */
	public Properties getTransportProperties() throws KLMException {

		String TCPPort = (String) config.get(strings[29]);
		String SSLPort = (String) config.get(strings[26]);
		String proxyPort = (String) config.get(strings[22]);
		Properties prop = new Properties();
		try {
			if (TCPPort != null) {
				prop.put(strings[14], TCPPort);
			}
		} catch (KLMException ex) {
			throw passException(ex);

		}

		try {
			if (SSLPort != null) {
				prop.put(strings[5], SSLPort);
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}

		try {
			if (proxyPort != null) {
				prop.put(strings[38], proxyPort);
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}
		return prop;
	}

	/**
	 * Reads and writes the same key, so the result is either empty or holds the single configured
	 * value.
	 */
	public Properties getSPIKEStatus() throws KLMException {
		String SPIKEValue = (String) config.get(strings[4]);
		Properties prop = new Properties();
		try {
			if (SPIKEValue != null) {
				prop.put(strings[4], SPIKEValue);
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}
		return prop;
	}

	/**
	 * Loads a class by name and calls a public no-argument method on it. Invoking with a null
	 * target needs that method to be static, and its result is cast to Boolean and unboxed. Any
	 * failure, such as a missing class or method or a null result, is traced and rethrown as a
	 * KLMException that carries only the message.
	 */
	public boolean getKMIPStatus() throws KLMException {
		try {
			Class kmipProperties = Class.forName(strings[32]);
			Method KMIP_STATUS = kmipProperties.getMethod(strings[25]);
			Object inputObject = null;
			return ((Boolean) KMIP_STATUS.invoke(inputObject));
		} catch (Exception ex) {
			debug.trace(strings[8], strings[18], strings[17], ex);
			throw new KLMException(ex.getMessage());
		}

	}

	/**
	 * Reads a different config key than getSPIKEStatus but writes its value under the same output
	 * key, so the two results cannot be told apart by key.
	 */
	public Properties getSPIKEProperties() throws KLMException {
		String SPIKEValue = (String) config.get(strings[34]);
		Properties prop = new Properties();
		try {
			if (SPIKEValue != null) {
				prop.put(strings[4], SPIKEValue);
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}

		return prop;
	}

	/**
	 * Puts the configured KMIP service value under its output key, or returns empty properties
	 * when no value is set.
	 */
	public Properties getKMIPProperties() throws KLMException {
		String KMIPService = (String) config.get(strings[23]);
		Properties prop = new Properties();
		try {
			if (KMIPService != null) {
				prop.put(strings[27], KMIPService);
			}
		} catch (KLMException ex) {
			throw passException(ex);
		}

		return prop;
	}

	/**
	 * The overloads without a session pass a null session to the method that takes one.
	 */
	public Properties getJagStatus() throws KLMException {
		return getJagStatus(null);
	}

	public Properties getLTOStatus() throws KLMException {
		return getJagStatus(null);
	}

	public Properties getDS5KStatus() throws KLMException {
		return getJagStatus(null);
	}

	public Properties getDs8kStatus() throws KLMException {
		return getJagStatus(null);
	}

	public Properties getP2pStatus() throws KLMException {
		return getP2pStatus((KLMUserSession)null);
	}

	public Properties getGpfsStatus() throws KLMException {
		return getGpfsStatus((KLMUserSession)null);
	}

	/**
	 * Holds 40 entries, filled by the static initializer below. Static initialization finishes
	 * before any constructor runs, so init can already read its entries.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table used for property keys and names
	static {
		// Reads each chunk's length from a char in the source, transforms every char of the chunk,
		// interns the result and stores it in the next slot. The first pass starts at stage -1
		// with key 3, and the second starts at stage 0 with key 52.
		String[] decoded = new String[40];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		// Length of the first chunk; the length of each later chunk is read from the source char
		// at the updated offset.
		char chunkLength = '\u001a';
		int offset = -1;
		outer: while (true) {
			int key = 3;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int roundKey = key;
				int pending;
				// A chunk of one char skips the initial end check and goes straight to the
				// transform step.
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int currentLimit = limit;
						char[] bufferRef = buffer;
						int roundKeyCopy = roundKey;
						limit = currentLimit;
						if (currentLimit <= position) {
							String value = new String(buffer).intern();
							int limitCopy = limit;
							// Stage -1 means the first source is being read; stage 0 means the
							// second. When the second source runs out, the array is published and
							// CLASSNAME is set.
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(offset);
										break;
									}
									strings = decoded;
									CLASSNAME = KSStatusInterfaceImpl.strings[16];
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(offset);
										continue outer;
									}
									// The first source is used up, so decoding switches to the
									// second source with a new first-chunk length, and key 52 is
									// applied below.
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '\u001d';
									offset = -1;
									break;
							}
							key = 52;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int mask = roundKey;
					char[] target = buffer;
					int index = position;
					while (true) {
						char[] targetChars = target;
						int targetIndex = index;
						int currentMask = mask;
						char original = target[index];
						int salt;
						// The salt cycles through seven values by the char's position within the
						// chunk.
						switch (position % 7) {
							case 0:
								salt = 110;
								break;
							case 1:
								salt = 60;
								break;
							case 2:
								salt = 76;
								break;
							case 3:
								salt = 8;
								break;
							case 4:
								salt = 104;
								break;
							case 5:
								salt = 103;
								break;
							default:
								salt = 127;
								break;
						}
						// Each char is XORed with the pass key combined with the salt, then the
						// position advances and control returns to the end-of-chunk check.
						targetChars[targetIndex] = (char) (original ^ (currentMask ^ salt));
						position++;
						if (roundKey != 0) {
							pending = 1;
							break;
						}
						mask = roundKey;
						target = buffer;
						index = roundKey;
					}
				}
			}
		}
	}
}
