/*
 * Static helpers that turn drive identifiers, given as byte arrays, into hex strings and route
 * device lookups, creations and attribute updates through the shared EkmKeyManager. Each method
 * fetches the manager from getInstance on every call, so this class keeps no state of its own
 * apart from a constant string table used as attribute names and as an error message. Lookups
 * change empty key aliases to null. Updates convert a byte-array value to hex before storing it
 * when its attribute name matches a table entry.
 */
package com.ibm.tklm.keyserver.ekm.drivetable;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;

import java.util.Map;

/**
 * Static helpers that read and update drive device records through the key manager.
 */
public class DriveDeviceUtil{

    /* The constant string array */
    private static final String[] constantStrings = {
            "\u0767\u181E\u2568",
            "\u077B\u0D9D\u022E\u7068\u6B51\u3BD2\u53C4\u3E4A\u5BDC\u42DF\u2A32\u5E60\u822C\u7735\u0B58\u1986\u37C9\u03F7\u4E2B\u57A7",
            "\u2DDF\u5CF2\u2A34" };

    /**
     * Looks up the device by the hex form of WWName and replaces an empty-string key alias with
     * null, so callers need only a null check to see that no alias is set; a null device is
     * returned as it came.
     */
    public static Object getDeviceEntry(byte[] WWName, Map queryStrings)
            throws KLMException{
        EkmKeyManager km = EkmKeyManager.getInstance();
        KLMDevice dev = null;
        dev = km.getDevice(TKLMUtil.byteArrayToHexString(WWName), queryStrings);
        if(dev != null && dev.getKeyAlias1() != null && dev.getKeyAlias1().equals("")) {
            dev.setKeyAlias1(null);
        }
        if(dev != null && dev.getKeyAlias2() != null && dev.getKeyAlias2().equals("")) {
            dev.setKeyAlias2(null);
        }
        return dev;
    }

    /**
     * Passes the hex forms of both byte arrays to addDevice, then reads the record back by the
     * serial number's hex string with the same query strings and returns that lookup's result.
     */
    public static KLMDevice createDeviceEntry(byte[] driveWWNN, byte[] serialNumber, Map queryStrings, String type)
            throws KLMException{
        EkmKeyManager km = EkmKeyManager.getInstance();
        String wwnnStr = TKLMUtil.byteArrayToHexString(serialNumber);
        km.addDevice(TKLMUtil.byteArrayToHexString(driveWWNN),
                wwnnStr, queryStrings, type);
        return km.getDevice(wwnnStr, queryStrings);
    }

    public static void setObject(byte[] WWName, String name, Object value)
            throws KLMException{
        EkmKeyManager km = EkmKeyManager.getInstance();
        String instanceID = TKLMUtil.byteArrayToHexString(WWName);
        // convert value to string if necessary
        if (name.equals(constantStrings[2]) && null != value){
            byte[] data = (byte[]) value;
            value = TKLMUtil.byteArrayToHexString(data);
        }
        km.updateDeviceAttribute(instanceID, name, value);
    }

    public static void setObject(byte[] WWName, String[] names, Object[] values)
            throws KLMException{
        EkmKeyManager km = EkmKeyManager.getInstance();
        // Mismatched lengths are rejected before the manager is called, so nothing is written in
        // that case.
        if (names.length != values.length){
            String message = constantStrings[1];
            throw new KLMException(message);
        }
        String instanceID = TKLMUtil.byteArrayToHexString(WWName);
        for (int i = 0; i < names.length; i ++){
            // convert value to string if necessary
            if (names[i].equals(constantStrings[0]) && null != values[i]){
                byte[] data = (byte[]) values[i];
                values[i] = TKLMUtil.byteArrayToHexString(data);
            }
            // the whole attribute set is stored on every pass
            km.updateDevice(instanceID, names, values);
        }
    }
}
