/*
 * Wraps a lookup of a device type's attributes as a PrivilegedExceptionAction. run passes
 * deviceTypeId with a null first argument and returns the result as an Object for the caller to
 * cast.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.server.api.DeviceService;

import java.security.PrivilegedExceptionAction;

class DeviceTypePropertiesAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final DeviceService deviceService;
	final int deviceTypeId;

	DeviceTypePropertiesAction(KeyGroupManager owner, DeviceService deviceService, int deviceTypeId) {
		this.owner = owner;
		this.deviceService = deviceService;
		this.deviceTypeId = deviceTypeId;
	}

	@Override
	public Object run() throws Exception {
		return deviceService.getDeviceTypeAttributes(null, deviceTypeId);
	}
}
