/*
 * Handles devices and machine-device relationships that await acceptance, passing each call
 * unchanged to the PendingAutoServiceSpi given at construction. No argument is checked and no
 * result is altered.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.PendingAutoServiceSpi;

import java.util.Collection;
import java.util.Map;

/**
 * Service front over PendingAutoServiceSpi; every method hands its arguments to the provider unchanged.
 */
public class PendingAutoService implements KLMService {

	/**
	 * Assigned once in the package-private constructor; ServiceFactory keeps one instance.
	 */
	private PendingAutoServiceSpi spi;

	PendingAutoService(PendingAutoServiceSpi spi) {
		this.spi = spi;
	}

	public Collection<KLMDevice> listPendingDevices(KLMUserSession user, String deviceType) throws KLMException {
		return spi.listPendingDevices(user, deviceType);
	}

	/**
	 * Offset, count, sort column, filters and count holder go to the provider unchanged; any count
	 * it records lands in the caller's holder.
	 */
	public Collection<KLMDevice> listPendingDevices(KLMUserSession user, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.listPendingDevices(user, deviceType, offset, count, sortCol, filters, needCount, cntHolder);
	}

	/**
	 * The int results of accept, reject and set calls come straight from the provider.
	 */
	public int acceptPendingDevice(KLMUserSession user, String deviceUUID, String deviceType, String deviceText) throws KLMException {
		return spi.acceptPendingDevice(user, deviceUUID, deviceType, deviceText);
	}

	public int rejectPendingDevice(KLMUserSession user, String deviceUUID) throws KLMException {
		return spi.rejectPendingDevice(user, deviceUUID);
	}

	/**
	 * isPending is a Boolean and may be null; it is passed on as given.
	 */
	public int setDevicePending(KLMUserSession user, String deviceUUID, Boolean isPending) throws KLMException {
		return spi.setDevicePending(user, deviceUUID, isPending);
	}

	public boolean isDevicePending(KLMUserSession user, String deviceUUID) throws KLMException {
		return spi.isDevicePending(user, deviceUUID);
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices(KLMUserSession user) throws KLMException {
		return spi.listPendingMachineDevices(user);
	}

	/**
	 * Both the relationship object and its UUID are passed; which one the provider uses is decided
	 * there.
	 */
	public int acceptPendingMachineDevice(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID) throws KLMException {
		return spi.acceptPendingMachineDevice(user, relationship, KLMMachineDeviceUUID);
	}

	public int rejectPendingMachineDevice(KLMUserSession user, String KLMMachineDeviceUUID) throws KLMException {
		return spi.rejectPendingMachineDevice(user, KLMMachineDeviceUUID);
	}

	public boolean isMachineDevicePending(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID) throws KLMException {
		return spi.isMachineDevicePending(user, relationship, KLMMachineDeviceUUID);
	}
}
