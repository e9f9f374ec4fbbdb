package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.OEMVendorProperties;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Data object for Device bean.
 */
public class KLMDevice implements Serializable {

    private static final long serialVersionUID = -8147638876519359987L;
    private static final String EXCPT_INVALID_DEVICE_TYPE = "CTGKM0630E";

    /** Attribute: [host address] */
    public static final String ATTRIBUTE_HOST_ADDRESS = "hostAddress";
    /** Attribute: [symbolic alias] */
    public static final String ATTRIBUTE_SYM_ALIAS = "symAlias";

    public static final String ATTRIBUTE_ALIAS_ONE = "aliasOne";
    public static final String ATTRIBUTE_ALIAS_TWO = "aliasTwo";
    /** Attribute: [drive serial number] */
    public static final String ATTRIBUTE_DEVICE_SERIAL_NUMBER = "serialNumber";
    /** Attribute: [drive world wide number] */
    public static final String ATTRIBUTE_WWN = "worldwideName";
    /** Attribute: [description] */
    public static final String ATTRIBUTE_DESCRIPTION = "description";
    /** Attribute: [device certificate] */
    public static final String ATTRIBUTE_DRIVE_CERT = "driveCert";
    /** Attribute: [device UUID] */
    public static final String ATTRIBUTE_DEVICE_UUID = "deviceUuid";
    /** Attribute: [device type] */
    public static final String ATTRIBUTE_DEVICE_TYPE = "deviceType";
    /** Attribute: [device class] */
    public static final String ATTRIBUTE_DEVICE_CLASS = "deviceClass";
    public static final String PENDING_AUTO = "autoPending";
    /** Attribute: [device text] */
    public static final String ATTRIBUTE_DEVICE_TEXT = "deviceText";
    /** Attribute: [pending operation] */
    public static final String ATTRIBUTE_DEVICE_PENDING = "devicePending";
    /** Attribute: Data Key Prefix */
    public static final String ATTRIBUTE_KEY_PREFIX = "keyPrefix";
    /** Attribute: Number of keys */
    public static final String ATTRIBUTE_NUM_KEYS = "numberOfKeys";
    /** Attribute: Machine ID */
    public static final String ATTRIBUTE_MACHINE_ID = "machineID";
    /** Attribute: Machine Text */
    public static final String ATTRIBUTE_MACHINE_TEXT = "machineText";

    // Available device type definitions for devices addressed using this
    // function
    public static final int DeviceType_UNKNOWN = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

    /**
     * These ints are enum ordinals, so reordering the enum constants changes every stored or
     * compared device type value.
     */
    public static final int DeviceType_JAG = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();

    public static final int DeviceType_LTO = KLMDeviceType.DefaultDeviceType.LTO.ordinal();

    public static final int DeviceType_DS8K = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();

    /**
     * DISK is an alias, so it holds the same int as DS8K and never names a separate type.
     */
    public static final int DeviceType_DISK = DeviceType_DS8K;

    /**
     * DS4K and DS5K hold the same value. It is taken from BaseDeviceFamily rather than
     * DefaultDeviceType like the constants above.
     */
    public static final int DeviceType_DS4K = KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();

    public static final int DeviceType_DS5K = KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();

    // Available device type definitions cross-reference between UI view and
    // function
    public static final String DevType_UNKNOWN = "UNKNOWN";

    /**
     * These names come from vendor properties and may be null or empty, which the static block
     * below checks before using them as keys.
     */
    public static final String DevType_JAG = OEMVendorProperties.device_jag;

    public static final String DevType_LTO = OEMVendorProperties.device_lto;

    public static final String DevType_DS8K = OEMVendorProperties.device_ds8k;

    public static final String DevType_DISK = DevType_DS8K;

    /**
     * This name is never put into either map, so looking it up by name gives DeviceType_UNKNOWN,
     * or an exception from the instance setter.
     */
    public static final String DevType_DS4K = "DS4K";

    // Dictionary to link the two order of definitions
    private static final Map<String, Integer> deviceTypeIntMap = new HashMap<String, Integer>(4);
    /**
     * The reverse map allows one name per int. Where several names share an int, only one of them
     * survives.
     */
    private static final Map<Integer, String> deviceTypeStrMap = new HashMap<Integer, String>(4);
    static {
        // Initialize the map

        deviceTypeIntMap.put(DevType_UNKNOWN, DeviceType_UNKNOWN);
        // Skip vendor names that are null or empty, so neither null nor "" becomes a key. A
        // skipped type then cannot be resolved by name. Keys are stored as given, while lookups
        // upper-case the input, so a key with lower-case letters can never match.
        if (null != DevType_JAG && 0 != DevType_JAG.length()) {
            deviceTypeIntMap.put(DevType_JAG, DeviceType_JAG);
        }
        if (null != DevType_LTO && 0 != DevType_LTO.length()) {
            deviceTypeIntMap.put(DevType_LTO, DeviceType_LTO);
        }
        if (null != DevType_DS8K && 0 != DevType_DS8K.length()) {
            deviceTypeIntMap.put(DevType_DS8K, DeviceType_DS8K);
        }

        // Build the int-to-name map from the name map. The first name seen for each int wins, and
        // HashMap iteration order is unspecified.
        for (String devType : deviceTypeIntMap.keySet()) {
            Integer intType = deviceTypeIntMap.get(devType);
            if (!deviceTypeStrMap.containsKey(intType)) {
                deviceTypeStrMap.put(intType, devType);
            }
        }
    }

    public String getSymAlias() {
        return symAlias;
    }

    public void setSymAlias(String symAlias) {
        this.symAlias = symAlias;
    }

    private String deviceUuid = null; // device ID

    /**
     * -1 means no type is set. setDeviceType(String) also stores -1 for a null name.
     */
    private int deviceType = -1; // device type

    /**
     * Only setOrigDeviceType changes this. equals and hashCode ignore it.
     */
    private int origDeviceType = -1; // device type before being overwritten

    private KLMDeviceClass deviceClass = null;

    private String serialNumber = null; // device serial

    private String wwn = null; // device WWN

    private String symAlias = null; // device alias

    private String ipAddress = null; // IP address of the device

    private byte[] deviceCertificate = null; // certificate of the device

    private String attributes = null;

    private String keyAlias1 = null; // default key alias

    private String keyAlias2 = null; // default key alias

    private String description = null; // device description

    private Collection<String> groupIDs = null; // Group UUID Array

    private int version = -1;

    private boolean autoPend = false;

    private Date pendingDate = null;

    private String deviceText = null;

    /**
     * Returns the device Type
     * 
     * @return device type
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the orig device Type
     * 
     * @return original device type
     */
    public int getOrigDeviceType() {
        return origDeviceType;
    }

    /**
     * Set the deviceType
     * 
     * @param deviceType
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Set the original deviceType
     * 
     * @param deviceType
     */
    public void setOrigDeviceType(int deviceType) {
        this.origDeviceType = deviceType;
    }
    
    /**
     * Sets device type from its name. Unknown names are rejected.
     * 
     * @param deviceType device type name, may be null
     * @throws KLMException if the device type name is not known
     */
    public void setDeviceType(String deviceType) throws KLMException {
        // A null name stores -1. A known name matches without regard to case and stores its int.
        // Any other name throws, and the current type stays unchanged.
        int type = -1;
        if (null == deviceType) {
            type = -1;
        }
        else if (deviceTypeIntMap.containsKey(deviceType.toUpperCase())) {
            type = deviceTypeIntMap.get(deviceType.toUpperCase());
        }
        else {
            throw new KLMException(EXCPT_INVALID_DEVICE_TYPE, new Object[] { ATTRIBUTE_DEVICE_TYPE, deviceType });
        }
        this.deviceType = type;
    }

    /**
     * Lenient form of the setter. Null gives -1, but an unrecognised name gives DeviceType_UNKNOWN
     * instead of throwing. For example, "unknown" upper-cases to the "UNKNOWN" key and returns
     * DeviceType_UNKNOWN.
     */
    public static int getDeviceType(String deviceType) {
        int type = -1;
        if (null == deviceType) {
            type = -1;
        }
        else if (deviceTypeIntMap.containsKey(deviceType.toUpperCase())) {
            type = deviceTypeIntMap.get(deviceType.toUpperCase());
        }
        else {
            type = DeviceType_UNKNOWN;
        }

        return type;
    }

    /**
     * Any int without a name, including -1, comes back as "UNKNOWN".
     */
    public static String getDeviceType(int deviceType) {
        String devType = deviceTypeStrMap.get(deviceType);
        if (devType == null) {
            devType = DevType_UNKNOWN;
        }
        return devType;
    }
    
    /**
     * A null name maps to -1, so this is true for null only when no type is set. Any unrecognised
     * name matches a device whose type is DeviceType_UNKNOWN.
     */
    public boolean isDeviceType(String deviceType) {
    	
    	int deviceTypeInt = KLMDevice.getDeviceType(deviceType);
    	
    	return this.getDeviceType() == deviceTypeInt ;
    	
    }

    /**
     * Returns the IP address of the device
     * 
     * @return IP address of the device
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Set the IP address of the device
     * 
     * @param ipAddress
     *            IP address of the device
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Returns the device serial number
     * 
     * @return device serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Set the device serial number reported by device
     * 
     * @param serialNumber
     *            device serial number
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Get device UUID. This function is same as getDeviceUuid().
     * 
     * @see #getDeviceUuid()
     * @return device identifier
     */
    public String getUuid() {
        return getDeviceUuid();
    }

    /**
     * Set device UUID. This function is same as setDeviceUuid().
     * 
     * @param uuid
     *            device UUID
     * @see #getDeviceUuid()
     */
    public void setUuid(String uuid) {
        setDeviceUuid(uuid);
    }

    /**
     * Get device worldwide name
     * 
     * @return device WWN
     */
    public String getWwn() {
        return wwn;
    }

    /**
     * Set device WWN
     * 
     * @param wwn
     *            device WWN
     */
    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    /**
     * Get version number
     * 
     * @return version number
     */
    public int getVersion() {
        return version;
    }

    /**
     * Set version number
     * 
     * @param pVersion
     *            version number
     */
    public void setVersion(int pVersion) {
        version = pVersion;
    }

    /**
     * is device pending?
     * 
     * @return true if Pending
     */
    public boolean isPending() {
        // The pending flag is the autoPend field.
        return autoPend;
    }

    /**
     * set pending status of the device
     * 
     * @param pPending
     *            true if pending
     */
    public void setPending(boolean pPending) {
        autoPend = pPending;
    }

    /**
     * get pending date
     * 
     * @return pending date
     */
    public Date getPendingDate() {
        return pendingDate;
    }

    /**
     * Set pending date
     * 
     * @param pPendingDate
     *            pending date
     */
    public void setPendingDate(Date pPendingDate) {
        pendingDate = pPendingDate;
    }

    /**
     * Get device attributes
     * 
     * @return device parameters
     */
    public String getAttributes() {
        return attributes;
    }

    /**
     * Set device attributes
     * 
     * @param pAttributes
     *            device attributes
     */
    public void setAttributes(String pAttributes) {
        attributes = pAttributes;
    }

    /**
     * get device Certificate
     * 
     * @return device certificate
     */
    public byte[] getDeviceCertificate() {
        return deviceCertificate;
    }

    /**
     * Set device certificate
     * 
     * @param deviceCertificate
     */
    public void setDeviceCertificate(byte[] deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    /**
     * Get first alias of current device key
     * 
     * @return Key alias1 of a device
     */
    public String getKeyAlias1() {
        return keyAlias1;
    }

    /**
     * Set primary alias of the key
     * 
     * @param pKeyAlias1
     *            alias of the device
     */
    public void setKeyAlias1(String pKeyAlias1) {
        keyAlias1 = pKeyAlias1;
    }

    /**
     * Alias number 2
     * 
     * @return second key alias
     */
    public String getKeyAlias2() {
        return keyAlias2;
    }

    /**
     * Alias to second key
     * 
     * @param pKeyAlias2
     *            second alias key
     */
    public void setKeyAlias2(String pKeyAlias2) {
        keyAlias2 = pKeyAlias2;
    }

    /**
     * Get device UUID
     * 
     * @return device ID
     */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Set device UUID
     * 
     * @param pDeviceUuid
     *            device ID
     */
    public void setDeviceUuid(String pDeviceUuid) {
        deviceUuid = pDeviceUuid;
    }

    /**
     * get device interpretable name
     * 
     * @return Device's name
     */
    public String getDeviceText() {
        return deviceText;
    }

    /**
     * Set device descriptive name
     * 
     * @param pDeviceText
     *            Device's Name
     */
    public void setDeviceText(String pDeviceText) {
        deviceText = pDeviceText;
    }

    /**
     * Get groups associated with the device
     * 
     * @return Group associated
     */
    public Collection<String> getGroupIDs() {
        return groupIDs;
    }

    /**
     * Set groups associated with the device
     * 
     * @param pGroupIDs
     *            Associated Groups
     */
    public void setGroupIDs(Collection<String> pGroupIDs) {
        groupIDs = pGroupIDs;
    }

    /**
     * return device class
     * 
     * @return KLMDeviceClass object, maybe null
     */
    public KLMDeviceClass getDeviceClass() {
        return deviceClass;
    }

    /**
     * Set device class object.
     * 
     * @param deviceClass
     */
    public void setDeviceClass(KLMDeviceClass deviceClass) {
        this.deviceClass = deviceClass;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The certificate is reported by its length only, with 0 for null, so its bytes never
        // reach the text.
        StringBuffer sb = new StringBuffer();
        sb.append("KLMDevice [");
        sb.append("\n deviceUuid = " + deviceUuid);
        sb.append("\n deviceTypeId = " + deviceType);
        sb.append("\n serialNumber = " + serialNumber);
        sb.append("\n wwn = " + wwn);
        sb.append("\n symAlias = " + symAlias);
        sb.append("\n ipAddress = " + ipAddress);
        sb.append("\n deviceCertificate, length = "
                + (null == deviceCertificate ? 0 : deviceCertificate.length));
        sb.append("\n attributes = " + attributes);
        sb.append("\n keyAlias1 = " + keyAlias1);
        sb.append("\n keyAlias2 = " + keyAlias2);
        sb.append("\n deviceTypeInstance = " + deviceType);
        sb.append("\n original deviceTypeInstance = " + origDeviceType);
        if (null != groupIDs) {
            sb.append("\n group IDs = ").append(groupIDs.toString());
        }

        sb.append("\n version = " + version);
        sb.append("\n]");
        return sb.toString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        description = pDescription;
    }

    @Override
    public boolean equals(Object srcKLMDevice) {
        // Devices match on deviceUuid when both have one. Otherwise they match on serialNumber
        // when both have one. Otherwise only the same instance is equal.
        KLMDevice against = (KLMDevice) srcKLMDevice;
        if (deviceUuid != null && against.deviceUuid != null) {
            return deviceUuid.equals(against.deviceUuid);
        }
        else if (serialNumber != null && against.serialNumber != null) {
            return serialNumber.equals(against.serialNumber);
        }
        return super.equals(srcKLMDevice);

    }

    @Override
    public int hashCode() {
        // The combined hash is used only when both deviceUuid and serialNumber are set. Otherwise
        // the identity hash is used.
        if (deviceUuid != null && serialNumber != null) {
            return (deviceUuid + serialNumber).hashCode();
        }
        return super.hashCode();
    }
}
