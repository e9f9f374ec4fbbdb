/*
 * Publishes machine identity and device operations as a WebSphere runtime MBean. Each method
 * passes its arguments straight to a MachineIdentityService fetched from ServiceFactory when the
 * MBean is built, with null as the first argument. No checks or conversions happen here, so
 * argument rules and error reporting belong to the service, and any KLMException it throws reaches
 * the MBean caller unchanged. Construction is traced through KMSDebug entry and exit calls under
 * the klmmbean component.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.MachineIdentityServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.Collection;

public class MachineIdentityServiceMBeanImpl extends RuntimeCollaborator implements MachineIdentityServiceMBean {
	private static final String	CLASS_NAME	= MachineIdentityServiceMBeanImpl.class
													.getName();
	private MachineIdentityService	machineIdentityService	= null;
	/**
	 * One debug instance is shared by all instances of this class.
	 */
	private static KMSDebug		    debug			= KMSDebug.getDebug();

	public MachineIdentityServiceMBeanImpl() throws KLMException {
		debug.entry("klmmbean", "MachineIdentityServiceMBeanImpl",
				"MachineIdentityServiceMBeanImpl constructor");
		// If the factory throws, the exit trace below is never written and the MBean is not
		// created.
		machineIdentityService = ServiceFactory.getMachineIdentityService();
		// The exit trace includes toString() so the created instance can be identified in the
		// trace output.
		debug.exit("klmmbean", "MachineIdentityServiceMBeanImpl",
				"MachineIdentityServiceMBeanImpl constructor this is " + toString());
	}

	@Override
	public void addMachine(String SerialNumber, String DeviceName, String MachineId) throws KLMException {
		machineIdentityService.addMachine(null, SerialNumber, DeviceName, MachineId);
		
	}

	@Override
	public void updateMachine(String OldSerialNumber,
			String NewSerialNumber, String NewDeviceName) throws KLMException {
		machineIdentityService.updateMachine(null, OldSerialNumber, NewSerialNumber, NewDeviceName);
	}

	@Override
	public void deleteMachine(String SerialNumber, String DeviceToRelease,
			String WorkloadPartition) throws KLMException {
		machineIdentityService.deleteMachine(null, SerialNumber, DeviceToRelease, WorkloadPartition);

	}

	@Override
	public void addDevice(String DeviceName, String Status, String SerialNumber,
			Boolean blnCheckOnly) throws KLMException {
		// blnCheckOnly is passed through as given, and what it changes is decided by the service.
		machineIdentityService.addDevice(null, DeviceName, Status, SerialNumber, blnCheckOnly);

	}

	@Override
	public void removeDevice(String DeviceName, String DevicePath, String SerialNumber)
			throws KLMException {
		machineIdentityService.removeDevice(null, DeviceName, DevicePath, SerialNumber);	
	}

	@Override
	public boolean isMachineAffinity(String DeviceName, String DevicePath,
			String SerialNumber) throws KLMException {
		// The boolean result comes straight from the service, with no caching in this class.
		return machineIdentityService.isMachineAffinity(null, DeviceName, DevicePath, SerialNumber);
	}

	@Override
	public boolean isRelationshipPending(String DeviceName,
			String DevicePath, String SerialNumber) throws KLMException {
		return machineIdentityService.isRelationshipPending(null, DeviceName, DevicePath, SerialNumber);
	}

	@Override
	public Collection<KLMMachineIdentifier> listMachines(String SearchParameters)
			throws KLMException {
		return machineIdentityService.listMachines(null, SearchParameters);
	}
	
	@Override
	public Collection<KLMDevice> listDevices(String SerialNumber, String SearchParameters) throws KLMException {	
		return machineIdentityService.listDevices(null, SerialNumber, SearchParameters);
	}
	
	/**
	 * Forwards the search string unchanged and returns the service's collection as is.
	 */
	public Collection<KLMMachineIdentifier> listMachinesAffinities(String SearchParameters) throws KLMException {	
		return machineIdentityService.listMachinesAffinities(null, SearchParameters);
	}
}
