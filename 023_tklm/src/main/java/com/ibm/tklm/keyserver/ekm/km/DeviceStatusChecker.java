/*
 * Decides whether a storage device reporting a serial number and world-wide name may register, and
 * answers with one of the RESULT codes. A lazily created singleton exposes registerDevice, which
 * asks EkmKeyManager for any known device and for an attribute of the device's type, then chooses
 * a branch. Depending on that branch it may accept a pending device, create a drive table entry or
 * write audit events. The static initializer fills the string table that every trace, audit and
 * message key comes from, so it must finish before any method runs.
 */
package com.ibm.tklm.keyserver.ekm.km;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;

import java.util.Hashtable;

// Referenced classes of package com.ibm.tklm.keyserver.ekm.km:
//            EkmKeyManager

public class DeviceStatusChecker
{
    /**
     * Set only by getInstance on its first call and kept for the life of the class.
     */
    static DeviceStatusChecker instance = null;
    private static KMSDebug debug = KMSDebug.getInstance();
    private static Audit audit = Audit.getInstance();
    private static PropertyResource resources;
    private static String traceComponent;
    public static final String NO_CHANGE = "";
    public static final String ID_PREFIX = "";
    private static final String instanceKey;
    private static final String statusLabel;
    public static final String EMPTY_VALUE = "";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_REJECTED = 3;
    public static final int RESULT_UNKNOWN = 4;

    private DeviceStatusChecker()
        throws KLMException
    {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DeviceStatusChecker getInstance()
        throws KLMException
    {
        if(instance == null)
            instance = new DeviceStatusChecker();
        return instance;
    }

    /**
     * Returns 0, 1, 2 or 3 as defined by the RESULT constants; any exception raised inside the try
     * block becomes 2.
     */
    public int registerDevice(String deviceType, String serialNumber, byte[] world_wide_name, String encrypInit, String encrypReady, String encrypNotInit)
    {
        String methodName = stringTable[22];
        debug.trace(stringTable[26], traceComponent, methodName, stringTable[29] + deviceType);
        debug.trace(stringTable[26], traceComponent, methodName, stringTable[1] + serialNumber);
        int requestGroup = 0;
        int requestSubGroup = 0;
        int requestAction = 0;
        // Replaces the static audit field on every call, and that field is shared by all threads
        // using this class.
        audit = TKLMUtil.getAudit();
        // Both conversions use the platform default charset and run before the try block, so a
        // null serialNumber or world_wide_name throws out of the method instead of returning 2.
        byte serial[] = serialNumber.getBytes();
        String unknownSerial = new String(world_wide_name);
        String rawSerial = unknownSerial + serialNumber;
        KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();
        try
        {
            // isAllZero returns false when every byte is zero
            if(serial.length == 12 && !isAllZero(serial))
            {
                String uknoownDeviceName = unknownSerial + stringTable[4];
                debug.trace(stringTable[26], traceComponent, stringTable[7], stringTable[11] + uknoownDeviceName);
                if(audit.isOn(stringTable[15], stringTable[19]))
                {
                    Runtime_Event event = new Runtime_Event(this, stringTable[21], resources.getString(stringTable[25]) + " " + resources.getFormattedString(stringTable[0], new Object[] {
                        serialNumber, unknownSerial
                    }), true);
                    event.setAuditMsg(stringTable[7]);
                    audit.record(event);
                    return 3;
                }
            }
            // The device lookup and the type attribute are both read before branching; if
            // getDeviceType returns null, the resulting exception is caught and the result is 2.
            EkmKeyManager kmInstance = EkmKeyManager.getInstance();
            KLMDevice device = kmInstance.getDeviceBySerial(serialNumber);
            int instanceId = kmInstance.getDeviceType(deviceType).getInstanceId();
            String encryptMethod = kmInstance.getDeviceTypeAttribute(instanceKey, instanceId);
            // The attribute is tested against three constants in order and the first match wins; a
            // null attribute, or one matching none of them, reaches the final else and returns 2.
            if(encryptMethod != null && encryptMethod.equalsIgnoreCase(""))
            {
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[10]);
                // A known device that is not pending returns 0; a missing or pending device is
                // traced, audited as a failure and answered with 1.
                if(device != null && !device.isPending())
                    if(device.isPending())
                        return 1;
                    else
                        return 0;
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[14]);
                TKLMUtil.writeAuditRuntimeFailEvent(this, resources.getFormattedString(stringTable[18], new Object[] {
                    serialNumber, TKLMUtil.byteArrayToHexString(world_wide_name)
                }), null);
                return 1;
            }
            if(encryptMethod != null && encryptMethod.equalsIgnoreCase(""))
            {
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[24]);
                boolean isPendingDevice = true;
                // Only an unknown serial needs work here, and a device already on record returns 0
                // at the end of this branch.
                if(device == null)
                {
                    debug.trace(stringTable[26], traceComponent, methodName, stringTable[28]);
                    // The hex text is built from the serial bytes, not from the world-wide name,
                    // despite the variable name, and the pending lookup uses it as its key.
                    String wwnHex = TKLMUtil.byteArrayToHexString(serial);
                    KLMDevice device2 = kmInstance.getPendingDevice(wwnHex, deviceType);
                    if(device2 != null)
                    {
                        // A pending match is accepted before returning 0; a match that is no
                        // longer pending also returns 0.
                        if(device2.isPending())
                            kmInstance.acceptPendingDevice(device2.getDeviceUuid());
                        return 0;
                    }
                    // Without any match a drive table entry is created with no attributes; its
                    // return value is ignored, and 0 is reported after an audit event.
                    DriveTable.createDeviceEntry(world_wide_name, serial, null, deviceType);
                    TKLMUtil.writeAuditRuntimeFailEvent(this, resources.getFormattedString(stringTable[0], new Object[] {
                        serialNumber, TKLMUtil.byteArrayToHexString(world_wide_name)
                    }), null);
                    return 0;
                }
                return 0;
            }
            if(encryptMethod != null && encryptMethod.equalsIgnoreCase(""))
            {
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[3]);
                // A device already on record answers 1 while pending and 0 once accepted, with
                // nothing created.
                if(device != null)
                {
                    debug.trace(stringTable[26], traceComponent, methodName, stringTable[6]);
                    if(device.isPending())
                        return 1;
                    else
                        return 0;
                }
                boolean isPendingDevice = true;
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[9]);
                String wwnHex = TKLMUtil.byteArrayToHexString(serial);
                KLMDevice device2 = kmInstance.getPendingDevice(wwnHex, deviceType);
                if(device2 == null)
                {
                    debug.trace(stringTable[26], traceComponent, methodName, stringTable[13]);
                    Hashtable attrs = new Hashtable();
                    attrs.put(stringTable[17], stringTable[20]);
                    // Creates an entry carrying a single attribute; if creation returns null, the
                    // pending lookup is repeated in case the entry was stored anyway.
                    device2 = DriveTable.createDeviceEntry(world_wide_name, serial, attrs, deviceType);
                    if(device2 == null)
                        device2 = kmInstance.getPendingDevice(wwnHex, deviceType);
                    if(device2 != null)
                    {
                        String failMsg = resources.getString(stringTable[23]) + stringTable[27] + serialNumber + stringTable[30] + TKLMUtil.byteArrayToHexString(world_wide_name);
                        debug.trace(stringTable[26], traceComponent, methodName, stringTable[2]);
                        TKLMUtil.writeAuditRuntimeFailEvent(this, failMsg, null);
                    }
                }
                // 2 means no entry could be found or created, and 1 means a pending entry exists
                // that is still awaiting acceptance.
                if(device2 == null)
                {
                    debug.trace(stringTable[26], traceComponent, methodName, stringTable[5]);
                    return 2;
                } else
                {
                    return 1;
                }
            } else
            {
                // Reached for a null attribute or one matching none of the three constants; the
                // failure is audited and 2 is returned.
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[8]);
                String msg = resources.getString(stringTable[23]) + stringTable[27] + serialNumber + stringTable[30] + TKLMUtil.byteArrayToHexString(world_wide_name);
                debug.trace(stringTable[26], traceComponent, methodName, stringTable[12]);
                TKLMUtil.writeAuditRuntimeFailEvent(this, msg, null);
                return 2;
            }
        }
        catch(Exception e)
        {
            // Catches every exception, including those from EkmKeyManager and DriveTable, logs it,
            // and reports it as 2.
            debug.trace(stringTable[26], traceComponent, methodName, e);
            TKLMUtil.writeAuditRuntimeFailEvent(this, stringTable[16], e);
            return 2;
        }
    }

    /**
     * Stops at the first non-zero byte and returns true when one is found; an empty array returns
     * false, the same as an all-zero one.
     */
    public static boolean isAllZero(byte serialNumble[])
    {
        boolean isAllZero = true;
        for(int i = 0; i < serialNumble.length; i++)
            if(serialNumble[i] != 0)
            {
                isAllZero = false;
                break;
            }

        if(isAllZero)
            return false;
        else
            return true;
    }

    // First decoding step: a single-character string has its character XORed with 0x2c
    private static char[] decode(String v)
    {
        char ac[] = v.toCharArray();
        // Strings of any other length pass through unchanged, so only the second step alters them.
        if(ac.length == 1)
            ac[0] ^= 0x2c;
        return ac;
    }

    // Second decoding step: each character is XORed with a repeating five-value key
    private static String decode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            // The index modulo 5 picks the key, so the five keys repeat every five characters;
            // because XOR is its own inverse, running this step again restores the input.
            switch(i % 5)
            {
            case 0:
                key = 76;
                break;

            case 1:
                key = 79;
                break;

            case 2:
                key = 32;
                break;

            case 3:
                key = 15;
                break;

            default:
                key = 44;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return (new String(ac)).intern();
    }

    private static final String stringTable[];

    static 
    {
        statusLabel = decode(decode(""));
        instanceKey = decode(decode(""));
        // The table holds 32 entries, and registerDevice and the resource lookup use indices 0
        // through 31.
        String strTab[] = new String[32];
        for(int i = 0; i < strTab.length; i++)
            strTab[i] = decode(decode(""));
        stringTable = strTab;
        // Must follow the assignment of stringTable, since the resource name is read from its last
        // entry.
        resources = new PropertyResource(stringTable[31]);
        traceComponent = decode(decode(""));
    }
}
