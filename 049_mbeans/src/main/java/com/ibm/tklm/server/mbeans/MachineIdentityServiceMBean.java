/*
 * Declares management calls that link machines, identified by serial number, with devices. They
 * add, rename and delete machines, and add and remove devices. They also ask whether a
 * machine-device link exists or is pending, and list machines, devices and links by a search
 * string.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;

import java.util.Collection;

public interface MachineIdentityServiceMBean {

	public void addMachine(String SerialNumber, String DeviceName, String MachineId) throws KLMException;

	public void updateMachine(String OldSerialNumber, String NewSerialNumber, String NewDeviceName) throws KLMException;

	public void deleteMachine(String SerialNumber, String DeviceToRelease, String WorkloadPartition) throws KLMException;

	public void addDevice(String DeviceName, String Status, String SerialNumber, Boolean blnCheckOnly) throws KLMException;

	public void removeDevice(String DeviceName, String DevicePath, String SerialNumber) throws KLMException;

	/**
	 * These two queries take the same three keys as removeDevice, so one device is named the same
	 * way in all three calls.
	 */
	public boolean isMachineAffinity(String DeviceName, String DevicePath, String SerialNumber) throws KLMException;

	public boolean isRelationshipPending(String DeviceName, String DevicePath, String SerialNumber) throws KLMException;

	public Collection<KLMMachineIdentifier> listMachines(String SearchParameters) throws KLMException;

	public Collection<KLMDevice> listDevices(String SerialNumber, String SearchParameters) throws KLMException;

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String SearchParameters) throws KLMException;
}
