/*
 * Runs a WWN comparison as a PrivilegedExceptionAction and returns the answer boxed as a Boolean.
 * The match ignores case, and a null wwn gives false without reading the device.
 */
package com.ibm.tklm.keyserver.ekm.keygroups;

import com.ibm.tklm.common.vobjects.KLMDevice;

import java.security.PrivilegedExceptionAction;

class DeviceWwnCheckAction implements PrivilegedExceptionAction<Object> {
	final KeyGroupManager owner;
	final KLMDevice device;
	final String wwn;

	DeviceWwnCheckAction(KeyGroupManager owner, KLMDevice device, String wwn) {
		this.owner = owner;
		this.device = device;
		this.wwn = wwn;
	}

	@Override
	public Object run() throws Exception {
		// the requesting drive's WWN must be the one stored for the device
		return Boolean.valueOf(wwn != null && wwn.equalsIgnoreCase(device.getWwn()));
	}
}
