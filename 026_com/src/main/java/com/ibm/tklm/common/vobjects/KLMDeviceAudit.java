/*
 * Holds one audit record for a device: its identifiers (uuid, serial number, volume serial number,
 * WWN), its two key aliases, a timestamp, before and after date strings, a data key identifier,
 * the device type name, free-form attributes and a KMIP client certificate UUID. Every field is a
 * plain get/set pair with no validation, so any of them may be null. toString gathers most fields
 * into a multi-line text and uses this instance's own formatter for the timestamp.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KLMDeviceAudit implements Serializable {
    /**
     * The pattern gives a 24-hour timestamp down to milliseconds, with year, month and day
     * separated by hyphens.
     */
    String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Built once per instance from pattern, so assigning a new pattern string afterwards does not
     * change this formatter. Neither field is transient, so both are serialized with each record.
     */
    SimpleDateFormat format = new SimpleDateFormat(pattern);

    private static final long serialVersionUID = -248192300769954080L;

    private String uuid = null; // device uuid
    private String serialNumber = null;
    private String volumeSerialNumber = null;
    private String wwn = null;
    private String keyAlias1 = null; // default key alias
    private String keyAlias2 = null; // default key alias
    private Date timeStamp;
    /**
     * The before and after dates are kept as strings rather than Date objects, and toString does
     * not print them.
     */
    private String dateBefore = null;
    private String dateAfter = null;
    private String dki = null;
    private String deviceTypeName = null;
    private String attributes = null;
    private String kmipClientCertUUID = null;

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getDki() {
        return dki;
    }

    public void setDki(String dki) {
        this.dki = dki;
    }

    public String getKeyAlias1() {
        return keyAlias1;
    }

    public void setKeyAlias1(String keyAlias1) {
        this.keyAlias1 = keyAlias1;
    }

    public String getKeyAlias2() {
        return keyAlias2;
    }

    public void setKeyAlias2(String keyAlias2) {
        this.keyAlias2 = keyAlias2;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String sn) {
        serialNumber = sn;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDateBefore() {
        return dateBefore;
    }

    public void setDateBefore(String dateBefore) {
        this.dateBefore = dateBefore;
    }

    public String getDateAfter() {
        return dateAfter;
    }

    public void setDateAfter(String dateAfter) {
        this.dateAfter = dateAfter;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVolumeSerialNumber() {
        return volumeSerialNumber;
    }

    public void setVolumeSerialNumber(String VSN) {
        volumeSerialNumber = VSN;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("KLMDeviceAudit [");
        sb.append("\n Device Uuid = " + uuid);
        sb.append("\n Serial Number = " + serialNumber);
        sb.append("\n Volume Serial Number = " + volumeSerialNumber);
        sb.append("\n World Wide Name (wwn) = " + wwn);
        sb.append("\n Key Alias 1 = " + keyAlias1);
        sb.append("\n Key Alias 2 = " + keyAlias2);
        // Only a non-null timestamp goes through the formatter. The other branch appends the
        // literal text "null" by string concatenation, so format is never called with null.
        if (null != timeStamp) {
            sb.append("\n TimeStamp = " + format.format(timeStamp));
        }
        else {
            sb.append("\n TimeStamp = " + timeStamp);
        }
        sb.append("\n Data Key Identifier (dki) = " + dki);
        sb.append("\n Attributes = " + attributes);
        sb.append("\n KMIP Client Certificate UUID = " + kmipClientCertUUID);
        sb.append("\n Device Type Name = " + deviceTypeName);
        sb.append("\n]");
        return sb.toString();
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getKmipClientCertUUID() {
        return kmipClientCertUUID;
    }

    public void setKmipClientCertUUID(String kmipClientCertUUID) {
        this.kmipClientCertUUID = kmipClientCertUUID;
    }

}
