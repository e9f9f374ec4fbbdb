package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;

import java.util.Collection;

/**
 * Declares management calls for devices and machine devices waiting for approval. They list them,
 * accept them under a machine ID, reject them, mark a device pending and ask whether one is. The
 * accept, reject and set calls return an int result.
 */
public interface PendingAutoServiceMBean {

	public Collection<KLMDevice> listPendingDevices(String filter) throws KLMException;

	public int acceptPendingDevice(String deviceId, String path, String machineId) throws KLMException;

	public int rejectPendingDevice(String path) throws KLMException;

	public int setDevicePending(String deviceId, Boolean selected) throws KLMException;

	public boolean isDevicePending(String deviceId) throws KLMException;

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws KLMException;

	public int acceptPendingMachineDevice(KLMMachineDevice mdev, String machineId) throws KLMException;

	public int rejectPendingMachineDevice(String machineId) throws KLMException;

	public boolean isMachineDevicePending(KLMMachineDevice mdev, String status) throws KLMException;
}
