/*
 * Wraps one KLMDeviceType and names the resource after it.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.vobjects.KLMDeviceType;

/**
 * A device type (device group) as a resource of the authorization checks.
 */
public class KLMDeviceTypeObject implements KLMResource {

	static final long serialVersionUID = 1;

	private KLMDeviceType deviceType;

	public KLMDeviceTypeObject(KLMDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public KLMDeviceType getDeviceType() {
		return deviceType;
	}

	public String getResourceName() {
		// A null device type gives a null resource name rather than an exception.
		return deviceType == null ? null : deviceType.getName();
	}

}
