/*
 * Forwards pending-device and pending machine-device decisions to a PendingAutoService fetched in
 * the constructor, passing null as the session argument in every call. Device calls are keyed by a
 * device uuid, and machine-device calls by a relationship uuid plus, for accept and status checks,
 * the relationship object itself; int and boolean results are returned unchanged.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.server.api.PendingAutoService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.Collection;

/**
 * Delegates pending device operations to the PendingAutoService.
 */

public class PendingAutoServiceMBeanHelper {

	private static KMSDebug debug = KMSDebug.getDebug();
	private PendingAutoService pendingService;

	public PendingAutoServiceMBeanHelper() throws KLMException {
		// The trace pair brackets the service lookup, and the exit line, carrying this object's
		// toString value, is logged only when the lookup returns.
		debug.entry("klmmbean", "PendingAutoServiceMBeanImpl", "PendingAutoServiceMBeanImpl constructor");

		pendingService = ServiceFactory.getPendingAutoService();

		debug.exit("klmmbean", "PendingAutoServiceMBeanImpl",
				"PendingAutoServiceMBeanImpl constructor this is " + this.toString());
	}

	public Collection<KLMDevice> listPendingDevices(String deviceType) throws KLMException {
		return pendingService.listPendingDevices(null, deviceType);
	}

	public int acceptPendingDevice(String deviceUUID, String deviceType, String deviceText) throws KLMException {
		return pendingService.acceptPendingDevice(null, deviceUUID, deviceType, deviceText);
	}

	public int rejectPendingDevice(String deviceUUID) throws KLMException {
		return pendingService.rejectPendingDevice(null, deviceUUID);
	}

	public int setDevicePending(String deviceUUID, Boolean isPending) throws KLMException {
		// isPending is passed as a Boolean object rather than unboxed, so a null value is handed
		// to the service as is.
		return pendingService.setDevicePending(null, deviceUUID, isPending);
	}

	public boolean isDevicePending(String deviceUUID) throws KLMException {
		return pendingService.isDevicePending(null, deviceUUID);
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws KLMException {
		return pendingService.listPendingMachineDevices(null);
	}

	/**
	 * The relationship object and its uuid are both passed; the helper does not check that they
	 * refer to the same relationship.
	 */
	public int acceptPendingMachineDevice(KLMMachineDevice relationship, String KLMMachineDeviceUUID)
			throws KLMException {
		return pendingService.acceptPendingMachineDevice(null, relationship, KLMMachineDeviceUUID);
	}

	public int rejectPendingMachineDevice(String KLMMachineDeviceUUID) throws KLMException {
		return pendingService.rejectPendingMachineDevice(null, KLMMachineDeviceUUID);
	}

	public boolean isMachineDevicePending(KLMMachineDevice relationship, String KLMMachineDeviceUUID)
			throws KLMException {
		return pendingService.isMachineDevicePending(null, relationship, KLMMachineDeviceUUID);
	}
}
