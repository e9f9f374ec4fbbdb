/*
 * Reports key server status, either as Properties maps or as booleans. For each device family it
 * reads that family's type attributes from a device service, turns some attributes into presence
 * flags and a primary/secondary device count, and scans all listed devices for one that belongs to
 * the family. Other methods read the start state of the key stores and transports from the server
 * singleton, copy transport, SPIKE and KMIP settings from the configuration, and get KMIP status
 * through a static method called by reflection. All keys and names come from a string table that
 * is built once, when the class loads. The constructor fills the static debug, config and device
 * service fields, so an instance must exist before any status method runs, and every new instance
 * reassigns those shared fields.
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

/**
 *
 * This is an implementation class to retrieve the key store server status
 *
 */
public class KSStatusInterfaceImpl extends KSStatusInterface {

    /**
     * Assigned in the static initializer from the string table, so it can only be set after the
     * table is built.
     */
    static final String CLASSNAME;

    /**
     * Static and shared by all instances; it stays null until the first constructor runs init and
     * is reassigned by each later construction.
     */
    static KMSDebug debug;

    /**
     * Loaded in init from the path that TKLMUtil.getConfigFile returns; the transport, SPIKE and
     * KMIP getters read their keys from it.
     */
    static Config config;

    /**
     * Obtained from ServiceFactory; each per-family status method uses it to read type attributes,
     * list devices and look up device types.
     */
    static DeviceService devService;

    /** Constant strings, decoded once when the class is loaded. */
    private static final String[] STRINGS;

    static {
        // Holds at most 40 entries, and the two unpack runs together must stay within that or an
        // ArrayIndexOutOfBoundsException is thrown. The second run starts at the index the first
        // one returns, so both runs fill one contiguous table.
        String[] decoded = new String[40];
        int count = unpack("", '\u001f', 22, decoded, 0);
        unpack("", '\u001a', 116, decoded, count);
        STRINGS = decoded;
        // Has to come after STRINGS is assigned, because it reads from the finished table.
        CLASSNAME = STRINGS[4];
    }

    /**
     * Decodes a packed run of strings. The first segment has the given length,
     * every following segment is preceded by a char holding its length.
     *
     * @return the next free index in the output array
     */
    private static int unpack(String packed, int firstLength, int mask, String[] out, int count) {
        // Each segment's chars are XORed with mask ^ keyAt(i), where i restarts at 0 for every
        // segment, and the result is interned so equal constants share one instance.
        int length = packed.length();
        int segmentLength = firstLength;
        int index = -1;
        // The index starts at -1 and is incremented at the top of each pass. The first segment
        // therefore starts at 0, and each later segment starts one char past its length char.
        // Example: with firstLength 3, chars 0 to 2 form segment one and index becomes 3. If the
        // char at 3 holds 2, index moves to 4 and chars 4 and 5 form the next segment. Index then
        // becomes 6, and the method returns the count once 6 reaches the packed length.
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (mask ^ keyAt(i)));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            index += segmentLength;
            if (index >= length) {
                return count;
            }
            // A char is used directly as the length of the next segment, so one segment can be up
            // to 65535 chars long.
            segmentLength = packed.charAt(index);
        }
    }

    /**
     * Steps through seven fixed values by position mod 7, so positions 0 and 7 get the same key;
     * unpack combines that key with a mask that is fixed for each call.
     */
    private static int keyAt(int position) {
        switch (position % 7) {
            case 0:
                return 25;
            case 1:
                return 21;
            case 2:
                return 61;
            case 3:
                return 106;
            case 4:
                return 42;
            case 5:
                return 40;
            default:
                return 101;
        }
    }

    public KSStatusInterfaceImpl() throws KLMException {
        init();
    }

    /**
     * Any exception from these four steps, including a failure to read the configuration file, is
     * rethrown as a KLMException that carries only the localized message.
     */
    private void init() throws KLMException {
        try {
            debug = KMSDebug.getInstance();
            config = Config.getInstance(STRINGS[31]);
            config.init(TKLMUtil.getConfigFile());
            devService = ServiceFactory.getDeviceService();
        } catch (Exception e) {
            throw new KLMException(e.getLocalizedMessage());
        }
    }

    /**
     * Gets the properties for the KS JAG type security device.
     *
     * @param user the user session
     * @return the list of properties with the main JAG device properties
     * @throws KLMException
     */
    @Override
    public Properties getJagStatus(KLMUserSession user) throws KLMException {
        // Looks up the attributes of the family's default device type by its enum ordinal.
        Properties jagDevType = devService.getDeviceTypeAttributes(user,
                DefaultDeviceType.TS3592.ordinal());

        String user01sPath = jagDevType
                .getProperty(STRINGS[37]);
        String user00sPath = jagDevType
                .getProperty(STRINGS[1]);

        // These flags only test whether each path is present; the path values are not used
        // further. An empty string still counts as present, unlike in the LTO and DS5K methods,
        // which also require a non-empty value.
        boolean user01sState = user01sPath != null;
        boolean user00sState = user00sPath != null;

        String strNumJAGS = jagDevType
                .getProperty(STRINGS[0]);
        // A missing count stays 0, which leaves both flags false. A count of 1 sets primary, 2
        // sets primarySecondary, and 3 or more leaves both false. A non-numeric value throws
        // NumberFormatException out of the method.
        int numJagDevices = 0;
        if (strNumJAGS != null) {
            numJagDevices = Integer.parseInt(strNumJAGS);
        }

        boolean primary = numJagDevices == 1;
        boolean primarySecondary = numJagDevices == 2;
        boolean isTrgt = false;
        Hashtable<String, String> parms = new Hashtable<String, String>();
        parms.put(STRINGS[12], DefaultDeviceType.TS3592
                .getDeviceTypeName());
        // The list comes back unfiltered. Each device costs one type lookup, and the loop runs to
        // the end even after a match. Devices whose type lookup returns null are skipped, so
        // isTrgt stays false unless some device resolves to this base family.
        Collection<KLMDevice> domainDevices = devService.listDevices(user,
                null);
        if (domainDevices != null && !domainDevices.isEmpty()) {
            Iterator<KLMDevice> devIt = domainDevices.iterator();
            while (devIt.hasNext()) {
                KLMDevice device = devIt.next();
                int domainDevType = device.getDeviceType();
                KLMDeviceType devType = devService.lookupDeviceType(user,
                        domainDevType);
                if (devType != null
                        && devType.getBaseDeviceFamily() == BaseDeviceFamily.TS3592
                                .ordinal()) {
                    isTrgt = true;
                }
            }
        }
        // Values are stored as Boolean objects. Properties.getProperty returns null for non-String
        // values, so callers must read them with get.
        Properties p = new Properties();

        p.put(STRINGS[28], new Boolean(user01sState));
        p.put(STRINGS[3], new Boolean(user00sState));
        p.put(STRINGS[19], new Boolean(primary));
        p.put(STRINGS[32], new Boolean(
                primarySecondary));
        p.put(STRINGS[24], new Boolean(isTrgt));
        return p;

    }

    /**
     * Gets the properties for the KS DS8k type security device.
     *
     * @param User the user session
     * @return the list of properties with the main DS8k device properties
     * @throws KLMException
     */
    public Properties getDs8kStatus(KLMUserSession User) throws KLMException {
        // Follows the same pattern as getJagStatus, but reads different attribute keys and writes
        // different output keys. Its primary, primarySecondary and target keys are shared with the
        // LTO, DS5K, P2P and GPFS methods, so those entries have the same names in every result
        // map.
        Properties ds8kDevType = devService.getDeviceTypeAttributes(User,
                DefaultDeviceType.DS8K.ordinal());

        String adminAccntPath = ds8kDevType
                .getProperty(STRINGS[7]);
        String proxyPath = ds8kDevType
                .getProperty(STRINGS[25]);

        boolean isAdminAccnt = adminAccntPath != null;
        boolean isProxy = proxyPath != null;

        // This count key is also read by the LTO, DS5K and GPFS methods, while the JAG and P2P
        // methods each use their own key.
        String strNumDS8ks = ds8kDevType
                .getProperty(STRINGS[13]);
        int numDS8kDevices = 0;
        if (strNumDS8ks != null) {
            numDS8kDevices = Integer.parseInt(strNumDS8ks);
        }
        boolean primary = numDS8kDevices == 1;
        boolean primarySecondary = numDS8kDevices == 2;
        boolean isTrgt = false;
        Hashtable<String, String> parms = new Hashtable<String, String>();
        parms.put(STRINGS[30],
                DefaultDeviceType.DS8K.getDeviceTypeName());
        Collection<KLMDevice> domainDevices = devService.listDevices(User,
                null);
        if (domainDevices != null && !domainDevices.isEmpty()) {
            Iterator<KLMDevice> devIt = domainDevices.iterator();
            while (devIt.hasNext()) {
                KLMDevice device = devIt.next();
                int domainDevType = device.getDeviceType();
                KLMDeviceType devType = devService.lookupDeviceType(User,
                        domainDevType);
                // Matches on the base device family, so a device of any type derived from this
                // family counts.
                if (devType != null
                        && devType.getBaseDeviceFamily() == BaseDeviceFamily.DS8K.ordinal()) {
                    isTrgt = true;
                }
            }
        }
        Properties p = new Properties();
        p.put(STRINGS[9], new Boolean(isAdminAccnt));
        p.put(STRINGS[14], new Boolean(isProxy));
        p.put(STRINGS[34], new Boolean(primary));
        p.put(STRINGS[6], new Boolean(
                primarySecondary));
        p.put(STRINGS[15], new Boolean(isTrgt));
        return p;

    }

    /**
     * Gets the properties for the KS LTO type security device.
     *
     * @param User the user session
     * @return the list of properties with the main LTO device properties
     * @throws KLMException
     */
    public Properties getLTOStatus(KLMUserSession User) throws KLMException {
        Properties ltoDevType = devService.getDeviceTypeAttributes(User, DefaultDeviceType.LTO.ordinal());

        // The entry point counts as present only if it is non-null and has at least one char;
        // calling toString on a String returns the same string.
        String entryPT = ltoDevType.getProperty(STRINGS[36]);
        // Only KLMException is caught, and toThrowable returns it unchanged, so the method throws
        // the same object it would throw without the try. The attribute lookup above sits outside
        // the try and propagates in the same way.
        try {
			boolean isProxyAgent = !((entryPT == null) || (entryPT.toString().length() <= 0));

			String strNumLtos = ltoDevType.getProperty(STRINGS[13]);
			int numLtoDevices = 0;
			if (strNumLtos != null) {
				numLtoDevices = Integer.parseInt(strNumLtos);
			}
			boolean primary = numLtoDevices == 1;
			boolean primarySecondary = numLtoDevices == 2;
			boolean isTrgt = false;
			Collection<KLMDevice> domainDevices = devService.listDevices(User, null);
			if (domainDevices != null && !domainDevices.isEmpty()) {
				Iterator<KLMDevice> devIt = domainDevices.iterator();
				while (devIt.hasNext()) {
					KLMDevice device = devIt.next();
					int domainDevType = device.getDeviceType();
					KLMDeviceType devType = devService.lookupDeviceType(User,
							domainDevType);
					if (devType != null
							&& devType.getBaseDeviceFamily() == BaseDeviceFamily.LTO
									.ordinal()) {
						isTrgt = true;
					}
				}
			}
			Properties p = new Properties();
			p.put(STRINGS[21], new Boolean(
					isProxyAgent));
			p.put(STRINGS[34], new Boolean(primary));
			p.put(STRINGS[6], new Boolean(
					primarySecondary));
			p.put(STRINGS[15], new Boolean(isTrgt));
			return p;
		}  catch (KLMException e) {
			throw toThrowable(e);
		}

    }

    /**
     * Gets the properties for the KS DS5K type security device.
     *
     * @param User the user session
     * @return the list of properties with the main DS5K device properties
     * @throws KLMException
     */
    public Properties getDS5KStatus(KLMUserSession User) throws KLMException {
        // Reuses the LTO local names but holds the DS5K type's attributes. It reads its own
        // entry-point key and writes its own proxy-agent key, and all other output keys match the
        // LTO method.
        Properties ltoDevType = devService.getDeviceTypeAttributes(User, DefaultDeviceType.DS5K.ordinal());

        String entryPT = ltoDevType.getProperty(STRINGS[17]);
        try {
		boolean isProxyAgent = !((entryPT == null) || (entryPT.toString().length() <= 0));

			String strNumLtos = ltoDevType.getProperty(STRINGS[13]);
			int numLtoDevices = 0;
			if (strNumLtos != null) {
				numLtoDevices = Integer.parseInt(strNumLtos);
			}
			boolean primary = numLtoDevices == 1;
			boolean primarySecondary = numLtoDevices == 2;
			boolean isTrgt = false;
			Collection<KLMDevice> domainDevices = devService.listDevices(User, null);
			if (domainDevices != null && !domainDevices.isEmpty()) {
				Iterator<KLMDevice> devIt = domainDevices.iterator();
				while (devIt.hasNext()) {
					KLMDevice device = devIt.next();
					int domainDevType = device.getDeviceType();
					KLMDeviceType devType = devService.lookupDeviceType(User,
							domainDevType);
					if (devType != null
							&& devType.getBaseDeviceFamily() == BaseDeviceFamily.DS5K
									.ordinal()) {
						isTrgt = true;
					}
				}
			}
			Properties p = new Properties();
			p.put(STRINGS[20],
					new Boolean(isProxyAgent));
			p.put(STRINGS[34], new Boolean(primary));
			p.put(STRINGS[6], new Boolean(
					primarySecondary));
			p.put(STRINGS[15], new Boolean(isTrgt));
			return p;

		 }  catch (KLMException e) {
				throw toThrowable(e);
		}

    }

    /**
     * Gets the properties for the KS P2pToManyKeys type security device.
     *
     * @param User the user session
     * @return the list of properties with the main P2pToManyKeys device
     *         properties
     * @throws KLMException
     */
    public Properties getP2pStatus(KLMUserSession User) throws KLMException {
        // Returns no presence flags, only the count-derived flags and the target flag, and the
        // count is read from its own key.
        Properties p2pDevType = devService.getDeviceTypeAttributes(User,
                DefaultDeviceType.P2PToManyKeys.ordinal());


        String strNumP2Ps = p2pDevType
                .getProperty(STRINGS[16]);
        int numP2PDevices = 0;
        if (strNumP2Ps != null) {
            numP2PDevices = Integer.parseInt(strNumP2Ps);
        }
        boolean primary = numP2PDevices == 1;
        boolean primarySecondary = numP2PDevices == 2;
        boolean isTrgt = false;
        Hashtable<String, String> parms = new Hashtable<String, String>();
        parms.put(STRINGS[30],
                DefaultDeviceType.P2PToManyKeys.getDeviceTypeName());
        Collection<KLMDevice> domainDevices = devService.listDevices(User,
                null);
        if (domainDevices != null && !domainDevices.isEmpty()) {
            Iterator<KLMDevice> devIt = domainDevices.iterator();
            while (devIt.hasNext()) {
                KLMDevice device = devIt.next();
                int domainDevType = device.getDeviceType();
                KLMDeviceType devType = devService.lookupDeviceType(User,
                        domainDevType);
                if (devType != null
                        && devType.getBaseDeviceFamily() == BaseDeviceFamily.P2P_TO_MANY_KEYS
                                .ordinal()) {
                    isTrgt = true;
                }
            }
        }
        Properties p = new Properties();
        p.put(STRINGS[34], new Boolean(primary));
        p.put(STRINGS[6], new Boolean(
                primarySecondary));
        p.put(STRINGS[15], new Boolean(isTrgt));
        return p;

    }

    /**
     * Gets the properties for the KS Gpfs type security device.
     *
     * @param User the user session
     * @return the list of properties with the main GPFS device properties
     * @throws KLMException
     */
    public Properties getGpfsStatus(KLMUserSession User) throws KLMException {
        // Queries the ManyDevicesToManyKeys type and does not scan devices, so the result holds
        // only the two count-derived flags.
        Properties gpfsDevType = devService.getDeviceTypeAttributes(User,
                DefaultDeviceType.ManyDevicesToManyKeys.ordinal());

        String strNumGpfss = gpfsDevType
                .getProperty(STRINGS[13]);
        int numGpfsDevices = 0;
        if (strNumGpfss != null) {
            numGpfsDevices = Integer.parseInt(strNumGpfss);
        }
        boolean primary = numGpfsDevices == 1;
        boolean primarySecondary = numGpfsDevices == 2;
        Properties p = new Properties();
        p.put(STRINGS[34], new Boolean(primary));
        p.put(STRINGS[6], new Boolean(
                primarySecondary));
        return p;

    }

    /**
     * Gets the state of the Key Stores server
     *
     * @return true if the key stores are initialized
     * @throws KLMException
     */
    public boolean getKeyStoresInitializedState() throws KLMException {
        // Only the exact value 1 maps to true; 0, negative values and any other number give false.
        // EKMServer.getInstance is called outside the try.
        boolean result = false;
        EKMServer ksServer = EKMServer.getInstance();
        try {
            int isStoresStarted = ksServer.getEKMKeyStoresInitd();
            if (isStoresStarted == 1) {
                result = true;
            } else {
                result = false;
            }
            return result;
		} catch (KLMException e) {
			throw toThrowable(e);
		}

    }

    /**
     * Gets the state of the Key Store server SSL transports
     *
     * @return true if the SSL transports are started
     * @throws KLMException
     */
    public boolean getSSLTransportsInitializedState() throws KLMException {
        // Uses the same rule as the key store check: only a started value of exactly 1 returns
        // true.
        boolean result = false;
        EKMServer ksServer = EKMServer.getInstance();
        try {
            int isTransportsStarted = ksServer.getSslTransportStarted();


            if (isTransportsStarted == 1) {
                result = true;
            } else {
                result = false;
            }
            return result;
		} catch (KLMException e) {
			throw toThrowable(e);
		}

    }

     /**
     * Gets the state of the Key Store server TCP transports
     *
     * @return true if the TCP transports are started
     * @throws KLMException
     */
    public boolean getTCPTransportsInitializedState() throws KLMException {
        // Also maps 1 to true and every other value to false, here for the TCP transports.
        boolean result = false;
        EKMServer ksServer = EKMServer.getInstance();
        try {
			int isTransportsStarted = ksServer.getTcpTransportStarted();


            if (isTransportsStarted == 1) {
                result = true;
            } else {
                result = false;
            }
            return result;
		} catch (KLMException e) {
			throw toThrowable(e);
		}

    }

    @Override
    public Properties getTransportProperties() throws KLMException {

            // Each configuration value is cast to String, so a non-String value throws
            // ClassCastException. Keys with no value are left out of the result, so an empty map
            // means none of the three is set. The output keys differ from the configuration keys.
            String KSHost = (String) config
                    .get(STRINGS[11]);
            String SSLPort = (String) config
					.get(STRINGS[38]);
            String SSLTimeout = (String) config
					.get(STRINGS[22]);

            Properties p = new Properties();

			if (KSHost != null) {
				p.put(STRINGS[29], KSHost);
			}
			if (SSLPort != null) {
				p.put(STRINGS[10], SSLPort);
			}

			if (SSLTimeout != null) {
				p.put(STRINGS[27], SSLTimeout);
			}
			return p;

    }

    @Override
    public Properties getSPIKEStatus() throws KLMException {

            // The status is republished under the same output key that getSPIKEProperties writes,
            // so the two maps cannot be told apart by key alone.
            String spikeStatus = (String) config
                    .get(STRINGS[26]);

            Properties p = new Properties();

			if (spikeStatus != null) {
				p.put(STRINGS[33], spikeStatus);
			}

			 return p;

    }

    @Override
    public Properties getSPIKEProperties() throws KLMException {

            // Reads and writes the same key, so the value is copied through unchanged when it is
            // present.
            String spikeProps = (String) config
                    .get(STRINGS[33]);

            Properties p = new Properties();

			if (spikeProps != null) {
				p.put(STRINGS[33], spikeProps);
			}

			 return p;

    }

    @Override
    public boolean getKMIPStatus() throws KLMException {
        // The initial true is never returned: the reflective call either overwrites it or fails.
        Boolean ret = true;
        Object[] args = {};

        try {
            // Loads a class by name and invokes its public no-argument method with a null target,
            // so the method must be static. The result is cast to Boolean and unboxed on return. A
            // missing class or method, an invocation failure, a non-Boolean result or a null
            // result all land in the catch, are traced, and are rethrown with only the message.
            Class<?> addRegClazz = Class.forName(STRINGS[2]);
            Method mth = addRegClazz.getMethod(STRINGS[8], new Class[0]);
            ret = (Boolean)mth.invoke(null, args);
            return ret;
        } catch (Exception e) {
            KSStatusInterfaceImpl.debug.trace(STRINGS[23],
                    STRINGS[39], STRINGS[5], e);
            throw new KLMException(e.getMessage());
        }

    }

    @Override
    public Properties getKMIPProperties() throws KLMException {

            // Copies one configuration value into the result under a different key, and leaves the
            // map empty when the value is missing.
            String kmipSupport = (String) config
                    .get(STRINGS[18]);

            Properties p = new Properties();

			if (kmipSupport != null) {
				p.put(STRINGS[35], kmipSupport);
			}

			 return p;

    }

    @Override
    public Properties getJagStatus() throws KLMException {
        // Each no-argument overload passes a null session; how DeviceService treats a null user
        // decides what these overloads can see.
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

    /**
     * Returns its argument unchanged, so every catch block that calls it rethrows the original
     * exception object with its stack trace intact.
     */
    private static KLMException toThrowable(KLMException e)
    {
      return e;
    }
}
