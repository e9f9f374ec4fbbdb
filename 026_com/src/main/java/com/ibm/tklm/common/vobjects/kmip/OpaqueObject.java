/*
 * Carries a KMIP opaque object as raw bytes plus an optional Integer data type and a device type,
 * and the constructor fixes the inherited object type to OPAQUE_OBJECT.
 */
package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;

import java.io.Serializable;

public class OpaqueObject extends KMIPObject implements Serializable {
	
	private byte [] opaqueData;
	private Integer opaqueDataType;

	/**
	 * Stays -1 until setDeviceType is called, and no range is checked.
	 */
	private int deviceType = -1; 
	
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public OpaqueObject() {
		super();
		objectType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.OPAQUE_OBJECT));
	}
	
	/**
	 * Keeps the caller's array reference, so later edits to that array show through getOpaqueData.
	 */
	public void setOpaqueData(byte [] bytes) {
		opaqueData = bytes;
	}
	
	public void setOpaqueDataType(Integer dataType) {
		opaqueDataType = dataType;
	}

	public byte [] getOpaqueData() {
		return opaqueData;
	}
	
	public Integer getOpaqueDataType() {
		return opaqueDataType;
	}
}
