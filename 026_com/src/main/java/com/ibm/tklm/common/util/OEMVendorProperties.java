/*
 * Reads vendor settings from the resource bundle com.ibm.tklm.common.nls.vendordata once, when the
 * class is first initialized, and exposes them as public constants and static getters. The static
 * block first fills the constants, then builds two parallel device lists, a license-count flag and
 * an array of device group names from them; the getters only return these precomputed values.
 */
package com.ibm.tklm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public final class OEMVendorProperties {
    public static final ResourceBundle properties;
    public static final String usage_lto;
    public static final String usage_jag;
    public static final String usage_ds8k;
    public static final String device_lto;
    public static final String device_jag;
    public static final String device_ds8k;
    public static final String command_prefix;
    public static final String config_file_name;
    /**
     * Holds device values in the order lto, jag, ds8k; deviceTypeList holds the matching key names
     * at the same positions, so one index describes the same device in both lists.
     */
    private static final Collection deviceList = new ArrayList(3);
    private static final Collection deviceTypeList = new ArrayList(3);
    private static Boolean isLicenseEnabled;
    private static String[] licenseCountDeviceGroups;
    
    public static Collection getSupportedDevices() {
        return deviceList;
    }
    
    public static Collection getSupportedDeviceTypes() {
        return deviceTypeList;
    }
    
    public static String getPropertyValue(String key) {
        return OEMVendorProperties.properties.getString(key);
    }
    
    /**
     * The static block sets this flag to TRUE or FALSE on every path, so unboxing it here never
     * meets null.
     */
    public static boolean isLicenseEnabled() {
        return OEMVendorProperties.isLicenseEnabled;
    }
    
    /**
     * Returns the shared array itself, or null when the list is blank or has no names; writing
     * into it changes what later callers see.
     */
    public static String[] getLicenseCountDeviceTypes() {
        return OEMVendorProperties.licenseCountDeviceGroups;
    }
    
    static {
        // ResourceBundle.getString throws MissingResourceException for an absent key, so each key
        // read here must exist or class initialization fails.
        properties = ResourceBundle.getBundle("com.ibm.tklm.common.nls.vendordata");
        usage_lto = OEMVendorProperties.properties.getString("usage_lto");
        usage_jag = OEMVendorProperties.properties.getString("usage_jag");
        usage_ds8k = OEMVendorProperties.properties.getString("usage_ds8k");
        device_lto = OEMVendorProperties.properties.getString("device_lto");
        device_jag = OEMVendorProperties.properties.getString("device_jag");
        device_ds8k = OEMVendorProperties.properties.getString("device_ds8k");
        command_prefix = OEMVendorProperties.properties.getString("command_prefix");
        config_file_name = OEMVendorProperties.properties.getString("config_file_name");
        // A device whose value is empty is left out of both lists; for example, with device_jag
        // empty the lists hold two entries, lto then ds8k.
        if (OEMVendorProperties.device_lto != null && OEMVendorProperties.device_lto.length() != 0) {
            OEMVendorProperties.deviceList.add(OEMVendorProperties.device_lto);
            OEMVendorProperties.deviceTypeList.add("device_lto");
        }
        if (OEMVendorProperties.device_jag != null && OEMVendorProperties.device_jag.length() != 0) {
            OEMVendorProperties.deviceList.add(OEMVendorProperties.device_jag);
            OEMVendorProperties.deviceTypeList.add("device_jag");
        }
        if (OEMVendorProperties.device_ds8k != null && OEMVendorProperties.device_ds8k.length() != 0) {
            OEMVendorProperties.deviceList.add(OEMVendorProperties.device_ds8k);
            OEMVendorProperties.deviceTypeList.add("device_ds8k");
        }
        final String strValue = OEMVendorProperties.properties.getString("enableLicenseCount");
        if (strValue != null) {
            // Only the word true, in any letter case and with surrounding spaces, enables
            // counting; any other text gives FALSE.
            if (strValue.trim().equalsIgnoreCase("true")) {
                OEMVendorProperties.isLicenseEnabled = Boolean.TRUE;
            }
            else {
                OEMVendorProperties.isLicenseEnabled = Boolean.FALSE;
            }
        }
        else {
            OEMVendorProperties.isLicenseEnabled = Boolean.FALSE;
        }
        final String licenseGroups = OEMVendorProperties.properties.getString("licenseCountDeviceGroupList");
        if (licenseGroups != null) {
            final String list = licenseGroups.trim();
            if (list.length() > 0) {
                // StringTokenizer skips empty pieces but keeps blank ones, which become "" after
                // trim: "a,,b" gives {"a","b"}, "a, ,b" gives {"a","","b"}, and "," alone counts
                // zero tokens and leaves the array null.
                final StringTokenizer tokenizer = new StringTokenizer(list, ",");
                final int size = tokenizer.countTokens();
                if (size > 0) {
                    OEMVendorProperties.licenseCountDeviceGroups = new String[size];
                    int counter = 0;
                    while (tokenizer.hasMoreTokens()) {
                        OEMVendorProperties.licenseCountDeviceGroups[counter] = tokenizer.nextToken().trim();
                        ++counter;
                    }
                }
                else {
                    OEMVendorProperties.licenseCountDeviceGroups = null;
                }
            }
            else {
                OEMVendorProperties.licenseCountDeviceGroups = null;
            }
        }
        else {
            OEMVendorProperties.licenseCountDeviceGroups = null;
        }
    }
}
