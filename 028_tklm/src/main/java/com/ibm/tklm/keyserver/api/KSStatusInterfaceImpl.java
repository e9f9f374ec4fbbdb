/*
 * Reports the key server's device-family, transport and configuration status as Properties
 * objects. Each device-family method reads that family's device-type attributes through the device
 * service. It turns whether certain attributes are present, plus a numeric SSL setting, into
 * Boolean values, and scans every listed device to see whether any belongs to the family's base
 * family. Transport and key-store checks read integer flags from the EKMServer singleton, where
 * only 1 means ready. The service and config handles are static fields that the constructor
 * assigns, so an instance must be built before any status call. All keys come from a string table
 * filled by the static initializer.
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

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class KSStatusInterfaceImpl extends KSStatusInterface {
    
    /**
     * Lookup table for every attribute key, config key, output key and trace argument used below,
     * addressed by position; filled once when the class loads.
     */
    private static final String[] strings;
	
	/**
	 * Taken from entry 23 of the string table when the class loads.
	 */
	static final String CLASSNAME;
	/**
	 * Shared by all instances; every construction assigns it again through init.
	 */
	static KMSDebug debug;
	static Config config;

	/**
	 * Static and shared, so an instance built later replaces the handle for all callers.
	 */
	static DeviceService devService;
	
	/**
	 * Runs init so the static handles are set before any status method reads them.
	 */
	public KSStatusInterfaceImpl() throws KLMException {
		init();
	}

	/**
	 * Any failure here is rethrown as a KLMException that carries only the original exception's
	 * localized message.
	 */
	private void init() throws KLMException {
		try {
			debug = KMSDebug.getInstance();
			// The instance must be fetched before init loads it from the file that TKLMUtil names,
			// because the getters below read this loaded config.
			config = Config.getInstance(strings[35]);
			config.init(TKLMUtil.getConfigFile());
			devService = ServiceFactory.getDeviceService();
		} catch (Exception e) {
			throw new KLMException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * SSL works the same way in every family method: an attribute value of "1" gives sslOn true
	 * and sslOff false, and "2" gives the reverse. A missing attribute or any other number leaves
	 * both false. A non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	public Properties getJagStatus(KLMUserSession userSession) throws KLMException {
		
		Properties jag_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());

		String adNameExists = jag_config.getProperty(strings[10]);
		String sasl_user = jag_config.getProperty(strings[32]);
		
		// Only presence is tested, so an attribute stored with an empty value still counts as
		// present.
		boolean adNameBoolExists = (adNameExists != null);
		boolean sasl_user_exists = (sasl_user != null);
		
		String sslStatus = jag_config.getProperty(strings[14]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
		
		boolean sslOn = (sslSetting == 1);
		boolean sslOff = (sslSetting == 2);
		
		boolean statisticsEnabled = false;
		
		Hashtable<String, Object> enabledFilter = new Hashtable<String, Object>();
		
		enabledFilter.put(strings[39], KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
		
		// The loop below checks each returned device's family on its own, so the result does not
		// rest on how the service treats the null filter.
		Collection jagEntries = devService.listDevices(userSession, (String) null);
		
		try {
		
		if (jagEntries != null 
				&& !jagEntries.isEmpty()) {
			Iterator it = jagEntries.iterator();
			while (it.hasNext()) {
				KLMDevice dev = (KLMDevice) it.next();
				int devType = dev.getDeviceType();
				//Get to the current device type attributes
				
				KLMDeviceType devInfo = devService.lookupDeviceType(userSession, devType);
				// Once any device matches, the flag stays true, so the order of devices does not
				// matter. A device whose type lookup returns null is skipped, and a null or empty
				// list leaves the flag false.
				if (devInfo != null && devInfo.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
					statisticsEnabled = true;
				}
			}
		}
		
		
		} catch (KLMException e) {
			throw e;
		}
		
		// The values are stored with put as Boolean objects, so Properties.getProperty returns
		// null for these keys and callers must use get.
		Properties jagStatus = new Properties();
		
		jagStatus.put(strings[3], adNameBoolExists);
		jagStatus.put(strings[36], sasl_user_exists);
		
		jagStatus.put(strings[26], sslOn);
		jagStatus.put(strings[1], sslOff);

		jagStatus.put(strings[20], statisticsEnabled);
		
		return jagStatus;
	}


	/**
	 * Follows the same steps as getJagStatus for the DS8K type, but reads its own attribute keys
	 * and writes the presence flags under different output keys.
	 */
	public Properties getDs8kStatus(KLMUserSession userSession) throws KLMException {
		
		Properties jag_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.DS8K.ordinal());

		String adNameExists = jag_config.getProperty(strings[4]);
		String sasl_user = jag_config.getProperty(strings[28]);
		
		boolean adNameBoolExists = (adNameExists != null);
		boolean sasl_user_exists = (sasl_user != null);
		
		String sslStatus = jag_config.getProperty(strings[14]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
		
		boolean sslOn = (sslSetting == 1);
		boolean sslOff = (sslSetting == 2);
		
		boolean statisticsEnabled = false;
		
		Hashtable<String, Object> enabledFilter = new Hashtable<String, Object>();
		
		enabledFilter.put(strings[39], KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName());
		
		Collection jagEntries = devService.listDevices(userSession, (String) null);
		
		try {
		
		if (jagEntries != null 
				&& !jagEntries.isEmpty()) {
			Iterator it = jagEntries.iterator();
			while (it.hasNext()) {
				KLMDevice dev = (KLMDevice) it.next();
				int devType = dev.getDeviceType();
				//Get to the current device type attributes
				
				KLMDeviceType devInfo = devService.lookupDeviceType(userSession, devType);
				if (devInfo != null && devInfo.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
					statisticsEnabled = true;
				}
			}
		}
		
		} catch (KLMException e) {
			throw e;
		}
		
		Properties ds8kStatus = new Properties();
		
		ds8kStatus.put(strings[17], adNameBoolExists);
		ds8kStatus.put(strings[33], sasl_user_exists);
		ds8kStatus.put(strings[26], sslOn);
		ds8kStatus.put(strings[1], sslOff);
		ds8kStatus.put(strings[20], statisticsEnabled);
		
		return ds8kStatus;
	}

	
	/**
	 * For LTO, ad hoc mode needs a value that is present and non-empty, unlike the presence-only
	 * tests in the tape and DS8K methods. The statistics flag goes under entry 38 instead of entry
	 * 20.
	 */
	public Properties getLTOStatus(KLMUserSession userSession) throws KLMException {
		Properties lto_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.LTO.ordinal());
		
		Object obj = lto_config.getProperty(strings[16]);
		
		boolean useAdHoc = false;
		
		// Example: a missing value or "" gives false, and any value with at least one character
		// gives true.
		useAdHoc = (obj != null) && (obj.toString().length() > 0);
		
		String sslStatus = lto_config.getProperty(strings[14]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
			
		boolean sslAlways = (sslSetting == 1);
		boolean sslNever = (sslSetting == 2);
		
		boolean statisticsEnabled = false;
		
		Collection ltoEntries = devService.listDevices(userSession, (String) null);
		
		try {
			if (ltoEntries != null 
				&& !ltoEntries.isEmpty()) {
				Iterator it = ltoEntries.iterator();
				while (it.hasNext()) {
					KLMDevice dev = (KLMDevice) it.next();
					int devType = dev.getDeviceType();
					//Get to the current device type attributes
					KLMDeviceType devInfo = devService.lookupDeviceType(userSession, devType);
					if (devInfo != null 
							&& devInfo.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
						statisticsEnabled = true;
					}
				}
			}

		} catch (KLMException e) {
			throw e;
		}

		Properties lto_status = new Properties();
		
		lto_status.put(strings[30], useAdHoc);
		lto_status.put(strings[26], sslAlways);
		lto_status.put(strings[1], sslNever);
		lto_status.put(strings[38], statisticsEnabled);
		
		return lto_status;
	}


	/**
	 * Same as getLTOStatus, but uses the DS5K type, its own ad hoc key, and entry 20 for the
	 * statistics flag.
	 */
	public Properties getDS5KStatus(KLMUserSession userSession) throws KLMException {
		Properties ds5k_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.DS5K.ordinal());
		
		Object obj = ds5k_config.getProperty(strings[29]);
		
		boolean useAdHoc = false;
		
		useAdHoc = (obj != null) && (obj.toString().length() > 0);
		
		String sslStatus = ds5k_config.getProperty(strings[14]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
			
		boolean sslAlways = (sslSetting == 1);
		boolean sslNever = (sslSetting == 2);
		
		boolean statisticsEnabled = false;
		
		Collection ds5kEntries = devService.listDevices(userSession, (String) null);
		
		
		try {
			if (ds5kEntries != null 
				&& !ds5kEntries.isEmpty()) {
				Iterator it = ds5kEntries.iterator();
				while (it.hasNext()) {
					KLMDevice dev = (KLMDevice) it.next();
					int devType = dev.getDeviceType();
					//Get to the current device type attributes
					KLMDeviceType devInfo = devService.lookupDeviceType(userSession, devType);
					if (devInfo != null && devInfo.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
						statisticsEnabled = true;
					}
				}
			}

		
		} catch (KLMException e) {
			throw e;
		}

		Properties ds5k_status = new Properties();
		
		ds5k_status.put(strings[7], useAdHoc);
		ds5k_status.put(strings[26], sslAlways);
		ds5k_status.put(strings[1], sslNever);
		ds5k_status.put(strings[20], statisticsEnabled);
		
		return ds5k_status;
	}


	/**
	 * Reads SSL from a P2P-specific attribute key and reports no ad hoc or presence flags, only
	 * SSL and statistics.
	 */
	public Properties getP2pStatus(KLMUserSession userSession) throws KLMException {
		Properties p2p_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.P2PToManyKeys.ordinal());
		
		
		boolean statisticsEnabled = false;

		String sslStatus = p2p_config.getProperty(strings[27]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
		
		boolean sslAlways = (sslSetting == 1);
		boolean sslNever = (sslSetting == 2);
		
		Hashtable<String, Object> enabledFilter = new Hashtable<String, Object>();
		
		enabledFilter.put(strings[2], KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName());
		
		Collection p2pEntries = devService.listDevices(userSession, (String) null);
		
		
		try {
		
		if (p2pEntries != null 
				&& !p2pEntries.isEmpty()) {
			Iterator it = p2pEntries.iterator();
			while (it.hasNext()) {
				KLMDevice dev = (KLMDevice) it.next();
				int devType = dev.getDeviceType();
				//Get to the current device type attributes
				
				KLMDeviceType devInfo = devService.lookupDeviceType(userSession, devType);
				if (devInfo != null 
						&& devInfo.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
					statisticsEnabled = true;
				}
			}
		}		
		
		
		} catch (KLMException e) {
			throw e;
		}
		
		Properties p2p_status = new Properties();
		
		p2p_status.put(strings[26], sslAlways);
		p2p_status.put(strings[1], sslNever);
		p2p_status.put(strings[20], statisticsEnabled);
		
		return p2p_status;
	}


	/**
	 * Does no device scan. Only the two SSL flags are reported, under GPFS-specific output keys.
	 */
	public Properties getGpfsStatus(KLMUserSession userSession) throws KLMException {
		Properties gpfs_config = devService.getDeviceTypeAttributes(userSession, KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.ordinal());
		
		
		String sslStatus = gpfs_config.getProperty(strings[34]);
		int sslSetting = (sslStatus != null) ? Integer.parseInt(sslStatus) : 0;
		
		boolean sslAlways = (sslSetting == 1);
		boolean sslNever = (sslSetting == 2);
		
		Properties gpfs_status = new Properties();
		
		gpfs_status.put(strings[31], sslAlways);
		gpfs_status.put(strings[19], sslNever);
		
		return gpfs_status;
	}
	
	/**
	 * Returns true only when the flag is exactly 1. Example: 0 or 2 both give false.
	 */
	public boolean getTCPTransportsInitializedState() throws KLMException {

		EKMServer ekm = EKMServer.getInstance();

		int tcpStarted = 0;
		try {
			tcpStarted = ekm.getTcpTransportStarted();
			if (tcpStarted == 1) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * Same rule as the TCP check: only a flag value of 1 counts as started.
	 */
	public boolean getSSLTransportsInitializedState() throws KLMException {

		EKMServer ekm = EKMServer.getInstance();
		int sslStarted = 0;
		try {
			sslStarted = ekm.getSslTransportStarted();
			if (sslStarted == 1) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	
	/**
	 * True only when the server reports the key stores' flag as exactly 1.
	 */
	public boolean getKeyStoresInitializedState() throws KLMException {
		EKMServer ekm = EKMServer.getInstance();
		
		int keyStoresInitd = 0;
		try {
			keyStoresInitd = ekm.getEKMKeyStoresInitd();
			if (keyStoresInitd == 1) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	
	
	/**
	 * Each config entry is copied under a different output key, and absent entries are left out
	 * instead of being stored empty. A config value that is not a String would throw
	 * ClassCastException at these casts.
	 */
	public Properties getTransportProperties() throws KLMException {
		String REQUIRE_CLIENT_AUTH = (String) config.get(strings[12]);
		String NET_STACK_MIN_START = (String) config.get(strings[24]);
		String CA_TRUST_FILE = (String) config.get(strings[18]);
		
		Properties transport_properties = new Properties();
		
		if (REQUIRE_CLIENT_AUTH != null) {
			transport_properties.put(strings[15], REQUIRE_CLIENT_AUTH);
		}
		
		if (NET_STACK_MIN_START != null) {
			transport_properties.put(strings[21], NET_STACK_MIN_START);
		}
		
		if (CA_TRUST_FILE != null) {
			transport_properties.put(strings[8], CA_TRUST_FILE);
		}
		
		return transport_properties;
	}
	
	/**
	 * Uses the same table entry as both the config key and the output key. The result is empty
	 * when the config has no such entry.
	 */
	public Properties getSPIKEStatus() throws KLMException {
		String SPIKE_ENABLED = (String) config.get(strings[6]);
		
		Properties spke = new Properties();
		if (SPIKE_ENABLED != null) {
			spke.put(strings[6], SPIKE_ENABLED);
		}
		
		return spke;
	}
	
	
	/**
	 * Reads config entry 25 but stores it under entry 6, the same output key that getSPIKEStatus
	 * uses.
	 */
	public Properties getSPIKEProperties() throws KLMException {
		String SPIKE_PROPS = (String) config.get(strings[25]);
		
		Properties spke_props = new Properties();
		if (SPIKE_PROPS != null) {
			spke_props.put(strings[6], SPIKE_PROPS);
		}
		
		return spke_props;
	}

	
	/**
	 * Loads the class named by entry 13 and calls its no-argument method named by entry 11 with a
	 * null receiver, so that method must be static.
	 */
	public boolean getKMIPStatus() throws KLMException {
		try {
			
			Class<?> c = Class.forName(strings[13]);
			Method m = c.getMethod(strings[11], new Class[] {});
			Boolean status = (Boolean) m.invoke(null, new Object[] {});
			return status.booleanValue();
			
		} catch (Exception e) {
			debug.trace(strings[5], strings[9], strings[22], e);
			// Every failure is traced and then rethrown as KLMException with the original message.
			// This covers a missing class or method, an invocation error, a non-Boolean result
			// (ClassCastException) and a null result (NullPointerException from booleanValue).
			throw new KLMException(e.getMessage());
		}
	}
	
	
	public Properties getKMIPProperties() throws KLMException {
		// Absent config leaves the returned Properties empty.
		String KMIP_PROPS = (String) config.get(strings[0]);
		
		Properties kmip_props = new Properties();
		if (KMIP_PROPS != null) {
			kmip_props.put(strings[37], KMIP_PROPS);
		}
		
		return kmip_props;
	}
	
	
	/**
	 * The no-argument overloads pass a null session through to the device service calls.
	 */
	public Properties getJagStatus() throws KLMException {
		return getJagStatus(null);
	}

	public Properties getLTOStatus() throws KLMException {
	    return getLTOStatus(null);
	}
	
	public Properties getDS5KStatus() throws KLMException {
		return getDS5KStatus(null);
	}
	
	public Properties getDs8kStatus() throws KLMException {
		return getDs8kStatus(null);
	}

	public Properties getP2pStatus() throws KLMException {
		return getP2pStatus(null);
	}


	public Properties getGpfsStatus() throws KLMException {
		return getGpfsStatus(null);
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static KLMException wrapException(KLMException e) {
		    return  e;
	}

    // Decodes the packed string table: two packed blocks, each a sequence of
    // length-prefixed chunks XOR-ed with a per-block key and a 7-entry mask.
    static {
        // Holds 40 slots, one for each table entry.
        String[] decoded = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk's length is fixed. Each later length is read from the character just
        // before that chunk.
        int chunkLength = 21;
        // Starts at -1 because the loop increments pos before reading, so the first chunk begins
        // at 0.
        int pos = -1;
        int key = 80;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters. Example: character 0 of the first block is
                // XORed with 80 ^ 78 = 30, and in the second block with 110 ^ 78 = 32.
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in the order decoded, so a chunk's position in the packed text
            // fixes its table index.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // When data remain, pos now points at the next length character, and the pos++ at the
            // top of the loop steps past it.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The loop ends after the second block runs out. After the first block it falls
            // through and switches blocks.
            if (secondBlock) {
                break;
            }
            // Resets the position and sets the second block's own first length and key before
            // decoding resumes.
            packed = "";
            packedLength = "".length();
            chunkLength = 16;
            pos = -1;
            key = 110;
            secondBlock = true;
        }
        // Published only after both blocks are decoded, and CLASSNAME reads it next, so this order
        // must stay.
        strings = decoded;
        CLASSNAME = KSStatusInterfaceImpl.strings[23];
    }
}
