/*
 * Reports the status of the key server by reading device-type attributes, enrolled devices,
 * configuration entries and transport flags, and hands each answer back as a Properties map or a
 * boolean. The constructor calls init, which fills the static debug, config and devService fields;
 * every instance shares these, so an instance must be built before any method that reads them. The
 * device-status methods each ask devService for a device type's attributes, turn the mode
 * attribute into managed and unmanaged flags, then scan the enrolled devices for one of a matching
 * family. Lookup keys and result keys all come from the decodedStrings table built when the class
 * loads.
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
import java.util.Properties;

/**
 * Holds no instance state; every method works through the static fields set by init and the shared
 * decodedStrings table.
 */
public class KSStatusInterfaceImpl extends KSStatusInterface {
  final static String CLASSNAME = decodeString("");
  /**
   * Used only to trace the failure in getKMIPStatus; null until init runs.
   */
  static KMSDebug debug = null;
  /**
   * Read by the transport, SPIKE and KMIP property getters; null until init runs, so those getters
   * fail if called first.
   */
  static Config config = null;
  /**
   * Source of device-type attributes, device lists and type lookups for the device-status methods;
   * null until init runs.
   */
  static DeviceService devService = null;

  /**
   * Built once at class load, before any constructor runs; the device-status methods use index 5
   * as the name of the mode attribute and indexes 6, 4 and 3 as the managed, unmanaged and
   * enrolled result keys.
   */
  private static final String[] decodedStrings = decode_strings();

  static private String[] decode_strings() {
    String[] strings = new String[21];
    strings[0] = decodeString("");
    strings[1] = decodeString("");
    strings[2] = decodeString("");
    strings[3] = decodeString("");
    strings[4] = decodeString("");
    strings[5] = decodeString("");
    strings[6] = decodeString("");
    strings[7] = decodeString("");
    strings[8] = decodeString("");
    strings[9] = decodeString("");
    strings[10] = decodeString("");
    strings[11] = decodeString("");
    strings[12] = decodeString("");
    strings[13] = decodeString("");
    strings[14] = decodeString("");
    strings[15] = decodeString("");
    strings[16] = decodeString("");
    strings[17] = decodeString("");
    strings[18] = decodeString("");
    strings[19] = decodeString("");
    strings[20] = decodeString("");
    return strings;
  }

  // strings are XOR-obfuscated with a rotating five-value key; a string of at
  // most one character still goes through one round
  static private String decodeString(String encoded) {
    // Each character is XORed with one of five values picked by its position modulo 5, so a
    // character at index 0 and the same character at index 5 use the same value.
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int index = 0;
    do {
      char c = chars[index];
      switch (index % 5) {
      case 0:
        c = (char) (c ^ 0x73);
        break;

      case 1:
        c = (char) (c ^ 0x33);
        break;

      case 2:
        c = (char) (c ^ 0x69);
        break;

      case 3:
        c = (char) (c ^ 0x13);
        break;

      default:
        c = (char) (c ^ 0x45);
        break;
      }
      chars[index] = c;
      index++;
    } while (index < length);
    // Interning makes equal decoded strings one shared instance.
    return new String(chars).intern();
  }

  public KSStatusInterfaceImpl() throws KLMException {
    init();
  }

  /**
   * Config.getInstance must come before config.init(configFile) because init is called on the
   * instance it returns. Any exception becomes a KLMException that carries only the localized
   * message.
   */
  private void init() throws KLMException {
    try {
      debug = KMSDebug.getInstance();
      config = Config.getInstance(decodedStrings[8]);
      String configFile = TKLMUtil.getConfigFile();
      config.init(configFile);
      devService = ServiceFactory.getDeviceService();
    } catch (Exception e) {
      throw new KLMException(e.getLocalizedMessage());
    }
  }

  /**
   * Returns four Boolean flags for the LTO default device type: enabled, managed, unmanaged and
   * whether any enrolled device is of the LTO base family.
   */
  public Properties getLTOStatus(KLMUserSession session) throws KLMException {
    Properties ltoDeviceType = devService.getDeviceTypeAttributes(session,
        KLMDeviceType.DefaultDeviceType.LTO.ordinal());
    String ltoAttribute = ltoDeviceType.getProperty(decodedStrings[2]);
    boolean ltoEnabled = false;
    // An empty attribute counts as disabled here, so "" gives false and any non-empty value gives
    // true.
    if ((ltoAttribute == null || ltoAttribute.toString().length() <= 0))
      ltoEnabled = false;
    else
      ltoEnabled = true;
    String deviceMode = ltoDeviceType.getProperty(decodedStrings[5]);
    // A missing mode stays 0, so both flags are false; "1" gives managed, "2" gives unmanaged. A
    // value that is not a number makes Integer.parseInt throw NumberFormatException, which is not
    // caught here.
    int deviceModeValue = 0;
    if (deviceMode != null)
      deviceModeValue = Integer.parseInt(deviceMode);
    boolean ltoManaged = deviceModeValue == 1;
    boolean ltoUnmanaged = deviceModeValue == 2;
    boolean ltoEnrolled = false;
    // check whether any enrolled device belongs to the LTO family
    Collection<KLMDevice> ltoDevices = devService.listDevices(session, (String) null);
    if (ltoDevices != null && !ltoDevices.isEmpty()) {
      // The loop does not stop at the first match, so each returned device costs one
      // lookupDeviceType call even after ltoEnrolled is true.
      for (KLMDevice currLto : ltoDevices) {
        int devType = currLto.getDeviceType();
        KLMDeviceType devTypeDef = devService.lookupDeviceType(session,
            devType);
        if (devTypeDef != null && devTypeDef.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.LTO
            .ordinal()) {
          ltoEnrolled = true;
        }
      }
    }
    // The values are Boolean objects, so Properties.getProperty returns null for these keys and
    // callers must read them with get.
    Properties ltoProperties = new Properties();
    ltoProperties.put(decodedStrings[7], ltoEnabled);
    ltoProperties.put(decodedStrings[6], ltoManaged);
    ltoProperties.put(decodedStrings[4], ltoUnmanaged);
    ltoProperties.put(decodedStrings[3], ltoEnrolled);
    return ltoProperties;
  }

  /**
   * Works like getLTOStatus but tests the DS5K default type and the DS5K family, and uses the same
   * result keys, so the map does not say which family it describes.
   */
  public Properties getDS5KStatus(KLMUserSession session) throws KLMException {
    Properties ds5kDeviceType = devService.getDeviceTypeAttributes(session,
        KLMDeviceType.DefaultDeviceType.DS5K.ordinal());
    String ds5kAttribute = ds5kDeviceType.getProperty(decodedStrings[2]);
    boolean ds5kEnabled = false;
    if ((ds5kAttribute == null || ds5kAttribute.toString().length() <= 0))
      ds5kEnabled = false;
    else
      ds5kEnabled = true;
    String deviceMode = ds5kDeviceType.getProperty(decodedStrings[5]);
    int deviceModeValue = 0;
    if (deviceMode != null)
      deviceModeValue = Integer.parseInt(deviceMode);
    boolean ds5kManaged = deviceModeValue == 1;
    boolean ds5kUnmanaged = deviceModeValue == 2;
    boolean ds5kEnrolled = false;
    // check whether any enrolled device belongs to the DS5K family
    Collection<KLMDevice> ds5kDevices = devService.listDevices(session, (String) null);
    if (ds5kDevices != null && !ds5kDevices.isEmpty()) {
      for (KLMDevice currLto : ds5kDevices) {
        int devType = currLto.getDeviceType();
        KLMDeviceType devTypeDef = devService.lookupDeviceType(session,
            devType);
        if (devTypeDef != null && devTypeDef.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K
            .ordinal()) {
          ds5kEnrolled = true;
        }
      }
    }
    Properties ds5kProperties = new Properties();
    ds5kProperties.put(decodedStrings[7], ds5kEnabled);
    ds5kProperties.put(decodedStrings[6], ds5kManaged);
    ds5kProperties.put(decodedStrings[4], ds5kUnmanaged);
    ds5kProperties.put(decodedStrings[3], ds5kEnrolled);
    return ds5kProperties;
  }

  /**
   * Only the value 1 counts as initialized; 0 or any other value gives false.
   */
  public boolean getKeyStoresInitializedState() throws KLMException {
    boolean initState = false;
    EKMServer ekmServer = EKMServer.getInstance();
    if (ekmServer.getEKMKeyStoresInitd() == 1)
      initState = true;
    return initState;
  }

  /**
   * True only when the server reports exactly 1 for the SSL transport.
   */
  public boolean getSSLTransportsInitializedState() throws KLMException {
    boolean sslTransportRunnig = false;
    EKMServer ekmServer = EKMServer.getInstance();
    if (ekmServer.getSslTransportStarted() == 1)
      sslTransportRunnig = true;
    return sslTransportRunnig;
  }

  /**
   * True only when the server reports exactly 1 for the TCP transport.
   */
  public boolean getTCPTransportsInitializedState() throws KLMException {
    boolean tcpTransportRunnig = false;
    EKMServer ekmServer = EKMServer.getInstance();
    if (ekmServer.getTcpTransportStarted() == 1)
      tcpTransportRunnig = true;
    return tcpTransportRunnig;
  }

  /**
   * Copies three configuration entries under their own keys. Absent entries are left out because
   * Properties, being a Hashtable, throws NullPointerException on a null value.
   */
  public Properties getTransportProperties() throws KLMException {
    String firstTransportSetting = (String) config.get(decodedStrings[16]);
    String secondTransportSetting = (String) config.get(decodedStrings[15]);
    String thirdTransportSetting = (String) config.get(decodedStrings[14]);
    Properties transportProperties = new Properties();
    if (firstTransportSetting != null)
      transportProperties.put(decodedStrings[16], firstTransportSetting);
    if (secondTransportSetting != null)
      transportProperties.put(decodedStrings[15], secondTransportSetting);
    if (thirdTransportSetting != null)
      transportProperties.put(decodedStrings[14], thirdTransportSetting);
    return transportProperties;
  }

  /**
   * Returns a map holding the entry at index 0 under its own key, or an empty map when that entry
   * is absent.
   */
  public Properties getSPIKEStatus() throws KLMException {
    String spikeSetting = (String) config.get(decodedStrings[0]);
    Properties spikeProperties = new Properties();
    if (spikeSetting != null)
      spikeProperties.put(decodedStrings[0], spikeSetting);
    return spikeProperties;
  }

  /**
   * Loads the class named by index 19 through reflection, finds its public no-argument method
   * named by index 18 and invokes it with a null target, which works only for a static method
   * returning Boolean. Any failure, including a null result breaking the unboxing, is traced and
   * rethrown as KLMException.
   */
  public boolean getKMIPStatus() throws KLMException {
    try {
      Class<?> ksImplClass = Class.forName(decodedStrings[19].toString());
      Method ksStatusGetter = ksImplClass.getMethod(decodedStrings[18]);
      return (Boolean) ksStatusGetter.invoke(null);
    } catch (Exception e) {
      debug.trace(decodedStrings[17], CLASSNAME, decodedStrings[20], e);
      throw new KLMException(e.getMessage());
    }
  }

  public Properties getSPIKEProperties() throws KLMException {
    String spikeSetting = (String) config.get(decodedStrings[0]);
    Properties spikeProperties = new Properties();
    if (spikeSetting != null)
      spikeProperties.put(decodedStrings[0], spikeSetting);
    return spikeProperties;
  }

  /**
   * Same pattern as getSPIKEStatus, but for the entry at index 1.
   */
  public Properties getKMIPProperties() throws KLMException {
    String kmipSetting = (String) config.get(decodedStrings[1]);
    Properties kmipProperties = new Properties();
    if (kmipSetting != null)
      kmipProperties.put(decodedStrings[1], kmipSetting);
    return kmipProperties;
  }

  /**
   * Passes a null session on to getJagStatus(KLMUserSession).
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

  /**
   * Tests the TS3592 default type, but unlike getLTOStatus it records only whether two attributes
   * are present: an empty string counts as present, since only null gives false. The presence
   * flags are stored under keys 11 and 9, not under the attribute names 10 and 13.
   */
  public Properties getJagStatus(KLMUserSession session) throws KLMException {
    Properties devTypeDefinition = devService.getDeviceTypeAttributes(
        session, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
    String firstAttribute = devTypeDefinition.getProperty(decodedStrings[10]);
    String secondAttribute = devTypeDefinition.getProperty(decodedStrings[13]);

    boolean firstAttributePresent = (firstAttribute != null);
    boolean secondAttributePresent = (secondAttribute != null);

    String deviceMode = devTypeDefinition.getProperty(decodedStrings[5]);
    int deviceModeValue = 0;
    if (deviceMode != null)
      deviceModeValue = Integer.parseInt(deviceMode);

    boolean ts3592Managed = deviceModeValue == 1;
    boolean ts3592Unmanaged = deviceModeValue == 2;
    boolean ts3592Enrolled = false;
    Hashtable tapeFilter = new Hashtable();
    tapeFilter.put(decodedStrings[12],
        KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
    // check whether any enrolled device belongs to the TS3592 family
    Collection<KLMDevice> tsDevices = devService.listDevices(session, (String) null);
    if (tsDevices != null && !tsDevices.isEmpty()) {
      for (KLMDevice tsDevice : tsDevices) {
        int devType = tsDevice.getDeviceType();
        KLMDeviceType devTypeDef = devService.lookupDeviceType(session,
            devType);
        if (devTypeDef != null && devTypeDef.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592
            .ordinal()) {
          ts3592Enrolled = true;
        }
      }
    }
    // Keys 6, 4 and 3 match the LTO and DS5K maps, while keys 11 and 9 replace their enabled flag;
    // the values are Boolean objects and must be read with get.
    Properties tapeProperties = new Properties();
    tapeProperties.put(decodedStrings[11], firstAttributePresent);
    tapeProperties.put(decodedStrings[9], secondAttributePresent);
    tapeProperties.put(decodedStrings[6], ts3592Managed);
    tapeProperties.put(decodedStrings[4], ts3592Unmanaged);
    tapeProperties.put(decodedStrings[3], ts3592Enrolled);
    return tapeProperties;
  }

  /**
   * Same steps as getJagStatus(KLMUserSession), applied to the DS8K default type and the DS8K
   * family, with the same result keys.
   */
  public Properties getDs8kStatus(KLMUserSession session) throws KLMException {
    Properties devTypeDefinition = devService.getDeviceTypeAttributes(
        session, KLMDeviceType.DefaultDeviceType.DS8K.ordinal());
    String firstAttribute = devTypeDefinition.getProperty(decodedStrings[10]);
    String secondAttribute = devTypeDefinition.getProperty(decodedStrings[13]);

    boolean firstAttributePresent = (firstAttribute != null);
    boolean secondAttributePresent = (secondAttribute != null);

    String deviceMode = devTypeDefinition.getProperty(decodedStrings[5]);
    int deviceModeValue = 0;
    if (deviceMode != null)
      deviceModeValue = Integer.parseInt(deviceMode);

    boolean ds8kManaged = deviceModeValue == 1;
    boolean ds8kUnmanaged = deviceModeValue == 2;
    boolean ds8kEnrolled = false;
    Hashtable ds8kFilter = new Hashtable();
    ds8kFilter.put(decodedStrings[12],
        KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName());
    // check whether any enrolled device belongs to the DS8K family
    Collection<KLMDevice> ds8kDevices = devService.listDevices(session, (String) null);
    if (ds8kDevices != null && !ds8kDevices.isEmpty()) {
      for (KLMDevice ds8kDevice : ds8kDevices) {
        int devType = ds8kDevice.getDeviceType();
        KLMDeviceType devTypeDef = devService.lookupDeviceType(session,
            devType);
        if (devTypeDef != null && devTypeDef.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K
            .ordinal()) {
          ds8kEnrolled = true;
        }
      }
    }
    Properties ds8kProperties = new Properties();
    ds8kProperties.put(decodedStrings[11], firstAttributePresent);
    ds8kProperties.put(decodedStrings[9], secondAttributePresent);
    ds8kProperties.put(decodedStrings[6], ds8kManaged);
    ds8kProperties.put(decodedStrings[4], ds8kUnmanaged);
    ds8kProperties.put(decodedStrings[3], ds8kEnrolled);
    return ds8kProperties;
  }
}
