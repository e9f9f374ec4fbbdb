/*
 * Declares, as an interface, the operations on per-device-type master keys. They read and change
 * key status, fetch a key's uuid or object, rotate keys on demand or when due, clear a cache,
 * re-encrypt every key from one Cipher to another, and list device types that are pending or
 * enabled. Device types are addressed by int id, and every method declares DGMKException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.DGMKException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import javax.crypto.Cipher;

public interface DeviceTypeKeySpi {

	Boolean getDGMKStatus(int devTypeId) throws DGMKException;

	void modifyDGMKStatus(int devTypeId, Boolean dgmkstatus,int action,String context,int opttype,KLMUserSession session) throws DGMKException;

	String getDGMKUUID(int devTypeId) throws DGMKException;

	KLMDeviceTypeMasterKey getDGMKObject(int devTypeId) throws DGMKException;

	void rotateDGMK(int devTypeId,boolean onDemand,KLMUserSession klmUserSession) throws DGMKException;
    
	void clearDGMKCache() throws DGMKException;
	
	void reencryptAllDGMK(Cipher oldCipher,Cipher newCipher) throws DGMKException;
  
	int autoRotateDueDGMK(KLMUserSession klmUserSession) throws DGMKException;
	
	Boolean getDGMKPendingStatus(int devTypeId) throws DGMKException;
	
	String pendingOperation(int devTypeId) throws DGMKException;
	
	KLMDeviceType[] getDGMKPendingDevice() throws DGMKException;
	
	KLMDeviceType[] getDGMKEnabledDevice() throws DGMKException;
	
}
