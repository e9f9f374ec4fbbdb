/*
 * Creates, changes, deletes and looks up devices in KMT_DEVICE, keeping a VERSION counter that
 * starts at 0 and rises by one on each update. Writes build NamedParameters column maps and hand
 * them to the jdbc Insert, Update and Delete helpers. Every read is passed on to a fresh
 * DeviceMetaDataSearch, and this class only turns a null result into ObjectDoesNotExistException
 * where a method promises that. update reads the current row before writing, because the new
 * version and the pending comparison come from it. One instance is shared through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.dao.jdbc.Update;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Entry point for devices in KMT_DEVICE. Reads go to DeviceMetaDataSearch.
 */
public class DeviceMetaDataEntity extends TklmEntity {

	private static final String CLASS_NAME = DeviceMetaDataEntity.class.getName();

	/**
	 * Any device row changed after the last backup, or any row at all when no backup date is
	 * recorded; the tables are joined without a join condition, so an empty KMT_BACKUP gives no row.
	 */
	private static final String EXIST_DEVICE_WITH_NO_BACKUP = "SELECT KMT_DEVICE.UUID FROM KMT_DEVICE, KMT_BACKUP"
			+ " WHERE ((KMT_BACKUP.LASTBACKUPDATE IS NULL) OR (KMT_DEVICE.LAST_UPDATE_TIMESTAMP > KMT_BACKUP.LASTBACKUPDATE))"
			+ " FETCH FIRST ROW ONLY";

	private final KMSDebug debug = KMSDebug.getDebug();
	/**
	 * Created lazily in the synchronized getInstance.
	 */
	private static DeviceMetaDataEntity theInstance = null;

	private DeviceMetaDataEntity() {
	}

	public static synchronized DeviceMetaDataEntity getInstance() {
		if (theInstance == null) {
			theInstance = new DeviceMetaDataEntity();
		}
		return theInstance;
	}

	/**
	 * Inserts the device with a new UUID, which is set on the device.
	 */
	public KLMDevice create(KLMDevice device) throws TklmDataStoreException {
		final String methodName = "create(KLMDevice)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, device);
		String uuid;
		try {
			// The new id carries the device prefix. A KLMException from the factory is wrapped, so
			// callers only deal with TklmDataStoreException.
			uuid = UUIDFactory.getInstance().createUUID(UUIDFactory.PREFIX_DEVICE);
		} catch (KLMException e) {
			throw new TklmDataStoreException(e);
		}
		NamedParameters params = new NamedParameters();
		params.addParam("UUID", uuid);
		params.addParam("DEVICETYPE", device.getDeviceType());
		params.addParam("ORIGDEVICETYPE", device.getOrigDeviceType());
		// Optional fields are added only when set, so an unset field is left out of the parameter
		// map instead of being passed as null.
		if (device.getSerialNumber() != null) {
			params.addParam("SERIALNO", device.getSerialNumber());
		}
		if (device.getWwn() != null) {
			params.addParam("WWN", device.getWwn());
		}
		if (device.getSymAlias() != null) {
			params.addParam("SYMALIAS", device.getSymAlias());
		}
		if (device.getDeviceCertificate() != null) {
			params.addParam("DEVICECERT", device.getDeviceCertificate());
		}
		if (device.getKeyAlias1() != null) {
			params.addParam("KEYALIAS1", device.getKeyAlias1());
		}
		if (device.getKeyAlias2() != null) {
			params.addParam("KEYALIAS2", device.getKeyAlias2());
		}
		if (device.getDescription() != null) {
			params.addParam("DESCRIPTION", device.getDescription());
		}
		if (device.getDeviceText() != null) {
			params.addParam("DEVICETEXT", device.getDeviceText());
		}
		// A new device always starts at version 0, and update counts up from there.
		params.addParam("VERSION", 0);
		// The pending flag is stored as 1 or 0, and read in DeviceMetaDataSearch treats only 1 as
		// pending.
		params.addParam("DEVICEPENDING", device.isPending() ? 1 : 0);
		if (device.getPendingDate() != null) {
			params.addParam("DEVICEPENDINGDATE", new Timestamp(device.getPendingDate().getTime()));
		}
		params.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		new Insert().execute(DeviceMetaDataSearch.TABLE_NAME, "", params);
		// UUID and version are set on the passed object only after the insert returns, so an
		// insert that throws leaves the device without an id.
		device.setDeviceUuid(uuid);
		device.setVersion(0);
		debug.exit("klmstoreapi", CLASS_NAME, methodName, uuid);
		return device;
	}

	/**
	 * @throws ObjectDoesNotExistException
	 *             no device has the UUID
	 */
	public void delete(String uuid) throws TklmDataStoreException {
		// A delete count of zero means no row had the UUID, which is reported as
		// ObjectDoesNotExistException.
		if (new Delete().delete(DeviceMetaDataSearch.TABLE_NAME, "", "UUID", uuid) == 0) {
			throw notFound(uuid);
		}
	}

	/**
	 * Writes the set fields of the changes and raises the version by one.
	 * 
	 * @throws ObjectDoesNotExistException
	 *             no device has the UUID
	 */
	public void update(String uuid, KLMDevice changes) throws TklmDataStoreException {
		final String methodName = "update(uuid, changes)";
		debug.entry("klmstoreapi", CLASS_NAME, methodName, uuid, changes);
		// Reads the row even when it is pending, so a pending device can still be updated and its
		// stored pending flag and version are known.
		KLMDevice current = new DeviceMetaDataSearch().lookup(uuid, true);
		if (current == null) {
			throw notFound(uuid);
		}
		NamedParameters updateParams = new NamedParameters();
		// -1 marks an unset device type in the changes object, so that value can never be written
		// through this method.
		if (changes.getDeviceType() != -1) {
			updateParams.addParam("DEVICETYPE", changes.getDeviceType());
		}
		if (changes.getOrigDeviceType() != -1) {
			updateParams.addParam("ORIGDEVICETYPE", changes.getOrigDeviceType());
		}
		if (changes.getSerialNumber() != null) {
			updateParams.addParam("SERIALNO", changes.getSerialNumber());
		}
		if (changes.getWwn() != null) {
			updateParams.addParam("WWN", changes.getWwn());
		}
		if (changes.getSymAlias() != null) {
			updateParams.addParam("SYMALIAS", changes.getSymAlias());
		}
		if (changes.getDeviceCertificate() != null) {
			updateParams.addParam("DEVICECERT", changes.getDeviceCertificate());
		}
		if (changes.getKeyAlias1() != null) {
			updateParams.addParam("KEYALIAS1", changes.getKeyAlias1());
		}
		if (changes.getKeyAlias2() != null) {
			updateParams.addParam("KEYALIAS2", changes.getKeyAlias2());
		}
		if (changes.getDescription() != null) {
			updateParams.addParam("DESCRIPTION", changes.getDescription());
		}
		if (changes.getDeviceText() != null) {
			updateParams.addParam("DEVICETEXT", changes.getDeviceText());
		}
		// The pending flag is a plain boolean with no unset value, so it is written only when it
		// differs from the stored one. For example, a stored pending device and changes that are
		// not pending writes 0.
		if (current.isPending() != changes.isPending()) {
			updateParams.addParam("DEVICEPENDING", changes.isPending() ? 1 : 0);
		}
		// A null pending date leaves the stored date as it is, so this method cannot clear it.
		if (changes.getPendingDate() != null) {
			updateParams.addParam("DEVICEPENDINGDATE", new Timestamp(changes.getPendingDate().getTime()));
		}
		// The new version comes from the row just read: stored version 3 is written as 4.
		updateParams.addParam("VERSION", current.getVersion() + 1);
		updateParams.addParam("LAST_UPDATE_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		NamedParameters filterParams = new NamedParameters();
		// Only the row with this UUID is changed, and the earlier lookup already showed that it
		// exists.
		filterParams.addParam("UUID", uuid);
		new Update().execute(DeviceMetaDataSearch.TABLE_NAME, "", updateParams, filterParams);
		debug.exit("klmstoreapi", CLASS_NAME, methodName);
	}

	/**
	 * @throws ObjectDoesNotExistException
	 *             no device has the UUID, or it is pending and includePending is false
	 */
	public KLMDevice lookup(String uuid, boolean includePending) throws TklmDataStoreException {
		KLMDevice device = new DeviceMetaDataSearch().lookup(uuid, includePending);
		if (device == null) {
			throw notFound(uuid);
		}
		return device;
	}

	/**
	 * Unlike lookup, this returns null when nothing matches instead of throwing.
	 */
	public KLMDevice lookupByAliasOne(String aliasOne, boolean includePending) throws TklmDataStoreException {
		return new DeviceMetaDataSearch().lookupByAliasOne(aliasOne, includePending);
	}

	/**
	 * Returns every matching row as a list, which is empty when none match, and applies no pending
	 * filter.
	 */
	public List<KLMDevice> lookupByWWN(String wwn) throws TklmDataStoreException {
		return new DeviceMetaDataSearch().lookupByWWN(wwn);
	}

	public Collection<KLMDevice> searchAll() throws TklmDataStoreException {
		return new DeviceMetaDataSearch().searchAll();
	}

	public Collection<KLMDevice> searchByTemplate(KLMDevice template) throws TklmDataStoreException {
		// Passes null type names, which deviceTypeIds in DeviceMetaDataSearch turns into a null id
		// array.
		return searchByTemplate(template, null);
	}

	public Collection<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames)
			throws TklmDataStoreException {
		return new DeviceMetaDataSearch().searchByTemplate(template, deviceTypeNames);
	}

	public Collection<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count)
			throws TklmDataStoreException {
		return new DeviceMetaDataSearch().searchByTemplate(template, deviceTypeNames, offset, count);
	}

	/**
	 * The paging, sorting, filter and count arguments are passed through unchanged, so any filling
	 * of the CountHolder happens in the search.
	 */
	public Collection<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count,
			String sortCol, Map filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		return new DeviceMetaDataSearch().searchByTemplate(template, deviceTypeNames, offset, count, sortCol, filters,
				needCount, cntHolder);
	}

	public Collection<KLMDevice> searchByTemplate(KLMDevice template, String[] deviceTypeNames, int offset, int count,
			String sortCol, Map filters, boolean needCount, CountHolder cntHolder, boolean caller)
			throws TklmDataStoreException {
		return new DeviceMetaDataSearch().searchByTemplate(template, deviceTypeNames, offset, count, sortCol, filters,
				needCount, cntHolder, caller);
	}

	public boolean existsDeviceWithNoBackup() throws TklmDataStoreException {
		// Checks the query above through the inherited exists helper.
		return exists(EXIST_DEVICE_WITH_NO_BACKUP, CLASS_NAME, "existsDeviceWithNoBackup()");
	}

	/**
	 * Builds the exception carrying the missing UUID and the DEVICE object type but does not throw
	 * it, so each caller throws it.
	 */
	private static ObjectDoesNotExistException notFound(String uuid) {
		ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
		odnee.setObjectUUID(uuid);
		odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICE);
		return odnee;
	}
}
