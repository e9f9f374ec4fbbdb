/*
 * Abstract contract for machine identities and their links to devices. A machine is addressed by
 * machineID together with machineText, or by machineUuid when it is updated or deleted, while
 * devices are addressed by UUID. Adding a device to a machine takes a pendingAuto flag, and one
 * overload also takes an acceptPendingDevices flag. Machine, device and affinity listings come in
 * plain and paged forms; the fullest forms also take a sort column, filters, needCount and a
 * CountHolder.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Collection;
import java.util.Map;

/**
 * Provider side of MachineIdentityService: machine identities and their devices.
 */
public abstract class MachineIdentityServiceSpi implements KLMService {

	public abstract void addMachine(KLMUserSession user, String machineID, String machineText, String familyType) throws KLMException;

	/**
	 * deleteMachine takes the UUID together with the ID and text.
	 */
	public abstract void deleteMachine(KLMUserSession user, String machineUuid, String machineID, String machineText) throws KLMException;

	public abstract void updateMachine(KLMUserSession user, String machineUuid, String machineText, String familyType) throws KLMException;

	public abstract void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws KLMException;

	public abstract void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto, boolean acceptPendingDevices) throws KLMException;

	public abstract void removeDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException;

	/**
	 * isMachineAffinity and isRelationshipPending both take the device UUID together with the
	 * machine's ID and text.
	 */
	public abstract boolean isMachineAffinity(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException;

	public abstract boolean isRelationshipPending(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException;

	public abstract Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText) throws KLMException;

	public abstract Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid) throws KLMException;

	/**
	 * The offset and count overloads of listDevices and listMachines take no sort or filter
	 * arguments.
	 */
	public abstract Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText, int offset, int count) throws KLMException;

	public abstract Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count) throws KLMException;

	public abstract Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException;

	public abstract Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException;
}
