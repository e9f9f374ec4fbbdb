/*
 * Stores the license count of a device group, inserting a KMT_LICENSE row or updating the existing
 * one.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;

/**
 * Entry point for the license counts of KMT_LICENSE, one row per device group.
 */
public class LicenseEntity extends TklmEntity {

	private static LicenseEntity theInstance = null;

	private LicenseEntity() {
	}

	public static synchronized LicenseEntity getInstance() {
		if (theInstance == null) {
			theInstance = new LicenseEntity();
		}
		return theInstance;
	}

	/**
	 * Stores the license of the device group: a new row when the group has none yet, else the set
	 * fields are written to its row.
	 */
	public void update(KLMLicenseInfo license) throws TklmDataStoreException {
		// The existence check keys on the device group number alone. A group that already has a
		// row goes to LicenseMetaDataUpdate; any other group goes to LicenseMetaDataFactory.
		if (LicenseMetaDataSearch.getInstance().lookup(license.getDeviceGroupInt()) == null) {
			LicenseMetaDataFactory.getInstance().create(license);
		} else {
			LicenseMetaDataUpdate.getInstance().update(license);
		}
	}
}
