/*
 * Reports that a certificate is still attached to devices. The message ID and arguments go to
 * TklmDataStoreException at construction, and the setters then attach the object type, the
 * object's UUID and the devices that hold it.
 */
package com.ibm.tklm.common.exception.db.dao;

import com.ibm.tklm.common.vobjects.KLMDevice;

import java.util.Collection;

/**
 * A certificate cannot be removed while a device still uses it.
 */
public class CertificateAttachedToDeviceException extends TklmDataStoreException {

	private static final long serialVersionUID = 1L;

	public CertificateAttachedToDeviceException(String messageID, Object[] args) {
		super(messageID, args);
	}

	private OBJECT_TYPE objectType = null;
	private String objectUUID = null;
	/**
	 * The caller's collection is stored as given, not copied, so later changes to it show here
	 * too.
	 */
	private Collection<KLMDevice> devicesAttached = null;

	public void setObjectType(OBJECT_TYPE objectType) {
		this.objectType = objectType;
	}

	public void setObjectUUID(String objectUUID) {
		this.objectUUID = objectUUID;
	}

	public void setDevicesAttached(Collection<KLMDevice> devicesAttached) {
		this.devicesAttached = devicesAttached;
	}
}
