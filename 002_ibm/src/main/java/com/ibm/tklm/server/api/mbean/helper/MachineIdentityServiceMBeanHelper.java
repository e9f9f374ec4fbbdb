/*
 * Forwards machine and device affinity operations to a MachineIdentityService obtained in the
 * constructor, passing a null session as the first argument of every call. Results and exceptions
 * from the service pass back unchanged, and arguments are forwarded in order without checks; only
 * addDevice alters one, by unboxing pendingAuto.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.MachineIdentityService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;

public class MachineIdentityServiceMBeanHelper {
	private static final String CLASS_NAME = MachineIdentityServiceMBeanHelper.class.getName();
	/**
	 * Assigned once by the constructor; each method depends on it.
	 */
	private MachineIdentityService machineIdentityService = null;
	private static KMSDebug debug = KMSDebug.getDebug();

	public MachineIdentityServiceMBeanHelper() throws KLMException {
		// Entry and exit traces bracket the service lookup; the exit trace includes this object's
		// toString value and is skipped if the lookup throws.
		debug.entry("klmmbean", "MachineIdentityServiceMBeanImpl", "MachineIdentityServiceMBeanImpl constructor");
		machineIdentityService = ServiceFactory.getMachineIdentityService();
		debug.exit("klmmbean", "MachineIdentityServiceMBeanImpl",
				"MachineIdentityServiceMBeanImpl constructor this is " + toString());
	}

	public void addMachine(String machineID, String machineText, String familyType) throws KLMException {
		machineIdentityService.addMachine(null, machineID, machineText, familyType);
	}

	public void updateMachine(String machineID, String machineText, String familyType) throws KLMException {
		machineIdentityService.updateMachine(null, machineID, machineText, familyType);
	}

	/**
	 * Removal takes the machine uuid as well as its id and text; all three are forwarded as given.
	 */
	public void deleteMachine(String machineUuid, String machineID, String machineText) throws KLMException {
		machineIdentityService.deleteMachine(null, machineUuid, machineID, machineText);
	}

	public void addDevice(String deviceUuid, String machineID, String machineText, Boolean pendingAuto)
			throws KLMException {
		// pendingAuto is unboxed here, so a null Boolean throws NullPointerException before the
		// service is reached.
		machineIdentityService.addDevice(null, deviceUuid, machineID, machineText, pendingAuto.booleanValue());
	}

	public void removeDevice(String deviceUuid, String machineID, String machineText) throws KLMException {
		machineIdentityService.removeDevice(null, deviceUuid, machineID, machineText);
	}

	/**
	 * The boolean results of this method and isRelationshipPending come straight from the service
	 * for the given device and machine pair.
	 */
	public boolean isMachineAffinity(String deviceUuid, String machineID, String machineText) throws KLMException {
		return machineIdentityService.isMachineAffinity(null, deviceUuid, machineID, machineText);
	}

	public boolean isRelationshipPending(String deviceUuid, String machineID, String machineText)
			throws KLMException {
		return machineIdentityService.isRelationshipPending(null, deviceUuid, machineID, machineText);
	}

	public Collection<KLMMachineIdentifier> listMachines(String familyType) throws KLMException {
		return machineIdentityService.listMachines(null, familyType);
	}

	public Collection<KLMDevice> listDevices(String machineID, String machineText) throws KLMException {
		return machineIdentityService.listDevices(null, machineID, machineText);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid) throws KLMException {
		return machineIdentityService.listMachinesAffinities(null, deviceUuid);
	}
}
