/*
 * Manages machines, devices and their relationships by passing each call unchanged to the
 * MachineIdentityServiceSpi given at construction. No argument is checked here, and the provider's
 * results and KLMException reach the caller as they are. ServiceFactory keeps one instance, so all
 * callers share one provider.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.MachineIdentityServiceSpi;

import java.util.Collection;
import java.util.Map;

/**
 * Service front over MachineIdentityServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class MachineIdentityService implements KLMService {

	/**
	 * Assigned once in the constructor and never replaced.
	 */
	private MachineIdentityServiceSpi spi;

	/**
	 * Package-private, so instances are made inside this package, as ServiceFactory does.
	 */
	MachineIdentityService(MachineIdentityServiceSpi spi) {
		this.spi = spi;
	}

	public void addMachine(KLMUserSession user, String machineID, String machineText, String familyType) throws KLMException {
		spi.addMachine(user, machineID, machineText, familyType);
	}

	public void deleteMachine(KLMUserSession user, String machineUuid, String machineID, String machineText) throws KLMException {
		spi.deleteMachine(user, machineUuid, machineID, machineText);
	}

	public void updateMachine(KLMUserSession user, String machineUuid, String machineText, String familyType) throws KLMException {
		spi.updateMachine(user, machineUuid, machineText, familyType);
	}

	/**
	 * This overload calls the provider's five-argument addDevice; it does not supply a value for
	 * acceptPendingDevices itself.
	 */
	public void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws KLMException {
		spi.addDevice(user, deviceUuid, machineID, machineText, pendingAuto);
	}

	/**
	 * acceptPendingDevices is passed through as given; what it changes is decided by the provider.
	 */
	public void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto, boolean acceptPendingDevices) throws KLMException {
		spi.addDevice(user, deviceUuid, machineID, machineText, pendingAuto, acceptPendingDevices);
	}

	public void removeDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException {
		spi.removeDevice(user, deviceUuid, machineID, machineText);
	}

	/**
	 * The boolean comes straight from the provider; no default applies when lookups find nothing
	 * here.
	 */
	public boolean isMachineAffinity(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException {
		return spi.isMachineAffinity(user, deviceUuid, machineID, machineText);
	}

	public boolean isRelationshipPending(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException {
		return spi.isRelationshipPending(user, deviceUuid, machineID, machineText);
	}

	public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType) throws KLMException {
		return spi.listMachines(user, familyType);
	}

	public Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText) throws KLMException {
		return spi.listDevices(user, machineID, machineText);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid) throws KLMException {
		return spi.listMachinesAffinities(user, deviceUuid);
	}

	/**
	 * The paged overloads pass offset and count unchecked, so zero or negative values reach the
	 * provider as given.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText, int offset, int count) throws KLMException {
		return spi.listDevices(user, machineID, machineText, offset, count);
	}

	public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count) throws KLMException {
		return spi.listMachines(user, familyType, offset, count);
	}

	/**
	 * sortCol, filters, needCount and the CountHolder all go to the provider unchanged. Any count
	 * the provider records is set on the caller's holder object.
	 */
	public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.listMachines(user, familyType, offset, count, sortCol, filters, needCount, cntHolder);
	}

	/**
	 * Paged and filtered form of the affinity listing for one device, with the same pass-through
	 * of sort, filters and count holder.
	 */
	public Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.listMachinesAffinities(user, deviceUuid, offset, count, sortCol, filters, needCount, cntHolder);
	}
}
