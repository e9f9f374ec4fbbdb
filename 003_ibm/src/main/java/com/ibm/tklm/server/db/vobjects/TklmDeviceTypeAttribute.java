/*
 * Holds one name/value attribute of a device type. The row has its own UUID and points at the
 * device type through an int id, which stays 0 until setDeviceTypeId runs. toString prints every
 * field, including the attribute value.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class TklmDeviceTypeAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private int deviceTypeId;
	private String attributeName;
	private String attributeValue;

	public TklmDeviceTypeAttribute() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String toString() {
		return "TklmDeviceTypeAttribute[uuid=" + uuid + ", deviceTypeId=" + deviceTypeId + ", attributeName=" + attributeName + ", attributeValue=" + attributeValue + "]";
	}
}
