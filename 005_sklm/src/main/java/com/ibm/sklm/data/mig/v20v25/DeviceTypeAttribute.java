/*
 * Read-only holder tying an attribute name and value to a device type name; the constructor sets
 * all three fields.
 */
package com.ibm.sklm.data.mig.v20v25;

public class DeviceTypeAttribute {

	private String deviceTypeName;
	private String attributeName;
	private String attributeValue;
	
	public DeviceTypeAttribute (String deviceTypeName, String attributeName, String attributeValue) {
		this.deviceTypeName = deviceTypeName;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}
	
	public String getDeviceTypeName() {
		return deviceTypeName;
	}
	
	public String getAttributeName() {
		return attributeName;
	}
	
	public String getAttributeValue() {
		return attributeValue;
	}
}
