/*
 * Describes a device class with two strings, a device type id and a class name, plus a nested enum
 * that lists the known classes. toString prints both strings on separate lines.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * data model to define the device Class
 * 
 * Usage: KLMDeviceClass.DeviceTypeClass ... ...
 */
public class KLMDeviceClass implements Serializable {
    private static final long serialVersionUID = 3774477444428283338L;

    /**
     * Enum for device Class
     */
    public static enum DeviceTypeClass {
        /**
         * The enum is not tied to the fields: deviceTypeClassName is a free String, and nothing
         * here checks it against these constants.
         */
        TAPE, DISK, SERVER, DESKTOP, LAPTOP, APPLICATION
    }

    private String deviceTypeId = null;

    private String deviceTypeClassName = null;

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeClassName() {
        return deviceTypeClassName;
    }

    public void setDeviceTypeClassName(String deviceTypeClassName) {
        this.deviceTypeClassName = deviceTypeClassName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("KLMDeviceClass [");
        sb.append("\n deviceTypeId = " + deviceTypeId);
        sb.append("\n deviceTypeClassName = " + deviceTypeClassName);
        sb.append("\n]");
        return sb.toString();
    }
}
