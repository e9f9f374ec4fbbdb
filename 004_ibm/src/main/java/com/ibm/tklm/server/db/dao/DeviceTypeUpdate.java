/*
 * Applies a versioned update to one stored device type. update checks the request's version, loads
 * the current record through lookupDeviceTypeForUpdate, and rejects a request whose version is
 * older than the stored one. It then updates the extended attributes through DeviceTypeAttribute.
 * Last, it writes the incremented version and a UTC timestamp to the KMT_DEVICE_TYPE row whose
 * UUID matches the id.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;
import java.util.Date;

@SuppressWarnings("nls")
class DeviceTypeUpdate {
	private static final String CLASS_NAME = DeviceTypeUpdate.class.getName();
	private final KMSDebug debug = KMSDebug.getDebug();
	private static DeviceTypeUpdate theInstance = null;

	private DeviceTypeUpdate() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DeviceTypeUpdate getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceTypeUpdate();
		}
		return theInstance;
	}

	public void update(int deviceTypeId, KLMDeviceType changes, boolean replaceAllAttributes)
			throws TklmDataStoreException {
		final String methodName = "update(deviceTypeId, changes, replaceAllAttributes)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { deviceTypeId, changes,
				Boolean.valueOf(replaceAllAttributes) });

		int versionInUpdateRequest = changes.getVersion();
		// A version of -1 skips the concurrency check below, and any value under -1 is refused;
		// for example, -2 throws InvalidVersionException carrying -2.
		if (versionInUpdateRequest < -1) {
			InvalidVersionException ive = new InvalidVersionException();
			ive.setVersion(versionInUpdateRequest);
			throw ive;
		}

		KLMDeviceType currentDeviceType = lookupDeviceTypeForUpdate(deviceTypeId);
		if (currentDeviceType == null) {
			ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
			odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICETYPE);
			odnee.setObjectUUID(String.valueOf(deviceTypeId));
			throw odnee;
		}

		int versionInStore = currentDeviceType.getVersion();
		// Only a request version lower than the stored one fails: with 5 stored, a request of 4
		// throws ConcurrentUpdateException, while 5, 6 or -1 pass.
		if ((versionInUpdateRequest > -1) && (versionInStore > versionInUpdateRequest)) {
			ConcurrentUpdateException cue = new ConcurrentUpdateException();
			cue.setVersionInStore(versionInStore);
			cue.setVersionInUpdateRequest(versionInUpdateRequest);
			throw cue;
		}

		DeviceTypeAttribute dta = DeviceTypeAttribute.getInstance();
		// Attributes are written before the main row, so if this throws, the row keeps its old
		// version.
		dta.update(deviceTypeId, changes.getExtendedProperties(), replaceAllAttributes);

		NamedParameters filterParams = new NamedParameters();
		filterParams.addParam("UUID", String.valueOf(deviceTypeId));

		// As shown, detectChanges adds no columns, so the row update sets only VERSION and
		// LAST_UPDATE_TIMESTAMP.
		NamedParameters updateParams = detectChanges(changes);

		// The new version is derived from the stored value, not the requested one: with 5 stored
		// and a request of -1, the row becomes 6.
		int newVersion = versionInStore + 1;
		updateParams.addParam("VERSION", newVersion);

		Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", ts);

		Update update = new Update();
		update.execute("KMT_DEVICE_TYPE", "", updateParams, filterParams);

		// Hands the new version back to the caller, so a later update that reuses this object
		// passes the version check.
		changes.setVersion(newVersion);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	private NamedParameters detectChanges(KLMDeviceType changes) throws TklmDataStoreException {
		final String methodName = "detectChanges(KLMDeviceType)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { changes != null ? changes.toString()
				: null });
		NamedParameters np = new NamedParameters();
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
		return np;
	}

	/**
	 * Returns null when no device type has this id, and update turns that into
	 * ObjectDoesNotExistException.
	 */
	private KLMDeviceType lookupDeviceTypeForUpdate(int uuid) throws TklmDataStoreException {
		final String methodName = "lookupCertificateForUpdate(uuid)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { Integer.valueOf(uuid) });

		DeviceTypeSearch search = DeviceTypeSearch.getInstance();

		KLMDeviceType deviceType = search.lookupForUpdate(uuid);

		debug.exit("klmstoreapi", CLASS_NAME, methodName, deviceType == null ? null : "Device Type = "
				+ deviceType.toString());

		return deviceType;
	}
}
