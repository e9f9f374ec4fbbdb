/*
 * Abstract contract for devices and machine-device links that await acceptance: listing them,
 * accepting or rejecting them, marking a device pending, asking whether one is pending, and
 * looking up device types. Accept, reject and setDevicePending report an int rather than a
 * boolean.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Collection;
import java.util.Map;

/**
 * Provider side of PendingAutoService: pending devices and machine devices.
 */
public abstract class PendingAutoServiceSpi implements KLMService {

	public abstract Collection<KLMDevice> listPendingDevices(KLMUserSession user,String deviceType) throws KLMException;

	/**
	 * The paged listing adds offset, count, sort column, filters, needCount and a CountHolder to
	 * the plain one.
	 */
	public abstract Collection<KLMDevice> listPendingDevices(KLMUserSession user,String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException;

	public abstract int acceptPendingDevice(KLMUserSession user, String deviceUUID, String deviceType, String deviceText) throws KLMException;

	public abstract int rejectPendingDevice(KLMUserSession user, String deviceUUID) throws KLMException;

	/**
	 * isPending is a boxed Boolean, so null can be passed.
	 */
	public abstract int setDevicePending(KLMUserSession user, String deviceUUID, Boolean isPending) throws KLMException;

	public abstract boolean isDevicePending(KLMUserSession user, String deviceUUID) throws KLMException;

	public abstract Collection<KLMMachineDevice> listPendingMachineDevices(KLMUserSession user) throws KLMException;

	/**
	 * A machine-device link is given both as an object and as a UUID string.
	 */
	public abstract int acceptPendingMachineDevice(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID) throws KLMException;

	public abstract int rejectPendingMachineDevice(KLMUserSession user, String KLMMachineDeviceUUID) throws KLMException;

	public abstract boolean isMachineDevicePending(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID) throws KLMException;

	/**
	 * Device types are looked up either by name or by int, and neither lookup takes a user
	 * session.
	 */
	public abstract KLMDeviceType lookupDeviceType(String deviceTypeName) throws KLMException;

	public abstract KLMDeviceType lookupDeviceType(int deviceType) throws KLMException;
}
