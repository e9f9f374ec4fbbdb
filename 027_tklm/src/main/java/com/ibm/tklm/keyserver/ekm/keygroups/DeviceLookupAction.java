/*
 * Wraps a device lookup by serial number as a PrivilegedExceptionAction. run returns
 * getDeviceEntry's result as an Object for the caller to cast, and any exception passes through.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.server.api.DeviceService;

import java.security.PrivilegedExceptionAction;

class DeviceLookupAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final DeviceService deviceService;
	final String serialNumber;

	DeviceLookupAction(KeyGroupManager owner, DeviceService deviceService, String serialNumber) {
		this.owner = owner;
		this.deviceService = deviceService;
		this.serialNumber = serialNumber;
	}

	@Override
	public Object run() throws Exception {
		return deviceService.getDeviceEntry(null, serialNumber);
	}
}
