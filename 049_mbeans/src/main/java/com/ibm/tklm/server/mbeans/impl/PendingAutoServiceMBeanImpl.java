/*
 * Makes pending device and pending machine-device operations available as a WebSphere runtime
 * MBean. The constructor gets a PendingAutoService from ServiceFactory and traces its entry and
 * exit with KMSDebug. Each method forwards its arguments to that service with null as the first
 * argument and returns the service's int, boolean or collection result unchanged. Device requests
 * are addressed by device id and path, and machine-device requests by a KLMMachineDevice or a
 * machine id.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.server.api.PendingAutoService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.PendingAutoServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;

public class PendingAutoServiceMBeanImpl extends RuntimeCollaborator implements PendingAutoServiceMBean {
	/**
	 * One debug instance is shared by all instances of this class.
	 */
	private static KMSDebug debug = KMSDebug.getDebug();
	private PendingAutoService	pendingService;
	
	public PendingAutoServiceMBeanImpl() throws KLMException {
		debug.entry("klmmbean", "PendingAutoServiceMBeanImpl",
				"PendingAutoServiceMBeanImpl constructor");
		// A KLMException here ends construction before the exit trace is written.
		pendingService = ServiceFactory.getPendingAutoService();
		debug.exit("klmmbean", "PendingAutoServiceMBeanImpl",
				"PendingAutoServiceMBeanImpl constructor this is " + toString());
	}
	
	@Override
	public Collection<KLMDevice> listPendingDevices(String filter) throws KLMException {
		return pendingService.listPendingDevices(null, filter);
	}
	@Override
	public int acceptPendingDevice(String deviceId, String path,
			String machineId) throws KLMException {
		// The int result belongs to the service and is passed back without interpretation.
		return pendingService.acceptPendingDevice(null, deviceId, path, machineId);
	}
	@Override
	public int rejectPendingDevice(String path) throws KLMException {
		return pendingService.rejectPendingDevice(null, path);
	}
	@Override
	public int setDevicePending(String deviceId, Boolean selected)
			throws KLMException {
		// The Boolean flag is handed on as an object, so a null value reaches the service
		// unchanged.
		return pendingService.setDevicePending(null, deviceId, selected);
	}
	@Override
	public boolean isDevicePending(String deviceId) throws KLMException {
		return pendingService.isDevicePending(null, deviceId);
	}
	@Override
	public Collection<KLMMachineDevice> listPendingMachineDevices() throws KLMException {
		return pendingService.listPendingMachineDevices(null);
	}
	@Override
	public int acceptPendingMachineDevice(KLMMachineDevice mdev,
			String machineId) throws KLMException {
		// The KLMMachineDevice is passed by reference to the service together with the machine id.
		return pendingService.acceptPendingMachineDevice(null, mdev, machineId);
	}
	@Override
	public int rejectPendingMachineDevice(String machineId) throws KLMException {
		return pendingService.rejectPendingMachineDevice(null, machineId);
	}
	@Override
	public boolean isMachineDevicePending(KLMMachineDevice mdev, String status) throws KLMException {
		return pendingService.isMachineDevicePending(null, mdev, status);
	}
}
