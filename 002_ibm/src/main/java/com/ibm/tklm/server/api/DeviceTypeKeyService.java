/*
 * Forwards per-device-type DGMK operations to the DeviceTypeKeySpi supplied through the public
 * constructor: status and pending state, retrieval, rotation, cache clearing and re-encryption.
 * Every method is a single delegation with no change-set context. Every method declares
 * DGMKException rather than the KLMException used by the device and group services. Only
 * modifyDGMKStatus, rotateDGMK and autoRotateDueDGMK take a user session.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.DGMKException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.spi.DeviceTypeKeySpi;

import javax.crypto.Cipher;

public class DeviceTypeKeyService implements KLMService {

	private DeviceTypeKeySpi spi;
	
	public DeviceTypeKeyService(DeviceTypeKeySpi spi) {
		this.spi = spi;
	}

	/**
	 * Returns a boxed Boolean straight from the SPI, so a null result reaches the caller
	 * unchanged.
	 */
	public Boolean getDGMKStatus(int deviceTypeId) throws DGMKException {
		return spi.getDGMKStatus(deviceTypeId);
	}
	
	public void modifyDGMKStatus(int deviceTypeId, Boolean status, int rotationPeriod, String algorithm, int keySize, KLMUserSession userSession) throws DGMKException {
		spi.modifyDGMKStatus(deviceTypeId, status, rotationPeriod, algorithm, keySize, userSession);
	}

	// Retrieval of the DGMK UUID for a device type
	public String getDGMKUUID(int deviceTypeId) throws DGMKException {
		return spi.getDGMKUUID(deviceTypeId);
	}
	
	public KLMDeviceTypeMasterKey getDGMKObject(int deviceTypeId) throws DGMKException {
		return spi.getDGMKObject(deviceTypeId);
	}

	public void rotateDGMK(int deviceTypeId, boolean force, KLMUserSession userSession) throws DGMKException {
		spi.rotateDGMK(deviceTypeId, force, userSession);
	}

	public void clearDGMKCache() throws DGMKException {
		spi.clearDGMKCache();
	}

	/**
	 * Both Cipher objects are handed over exactly as supplied; this layer neither initializes nor
	 * checks them.
	 */
	public void reencryptAllDGMK(Cipher oldSMK, Cipher newSMK) throws DGMKException {
		spi.reencryptAllDGMK(oldSMK, newSMK);
	}

	public int autoRotateDueDGMK(KLMUserSession userSession) throws DGMKException {
		return spi.autoRotateDueDGMK(userSession);
	}

	public Boolean getDGMKPendingStatus(int deviceTypeId) throws DGMKException {
		return spi.getDGMKPendingStatus(deviceTypeId);
	}

	public String pendingOperation(int deviceTypeId) throws DGMKException {
		return spi.pendingOperation(deviceTypeId);
	}
	
	public KLMDeviceType[] getDGMKPendingDevice() throws DGMKException {
		return spi.getDGMKPendingDevice();
	}
	
	public KLMDeviceType[] getDGMKEnabledDevice() throws DGMKException {
		return spi.getDGMKEnabledDevice();
	}
}
