/*
 * Reads the affinities between machines and devices from KMT_MACHINE_DEVICE, by machine, by
 * device, by pending flag, or by both ids. read copies each row's own columns, keeps the two ids
 * aside and closes the result set. It then fills in the full machine through MachineMetaDataSearch
 * and the device through DeviceMetaDataSearch. The findAll methods build on these searches to list
 * only the devices or only the machines. Their paged forms cut the full list in memory with page.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Search;
import com.ibm.tklm.server.db.dao.jdbc.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the machine to device affinities of KMT_MACHINE_DEVICE, with the machine and the device
 * of each row. Every method closes its result set before returning.
 */
public class MachineDeviceSearch {

	private static final String CLASS_NAME = MachineDeviceSearch.class.getName();
	static final String TABLE_NAME = "KMT_MACHINE_DEVICE";

	private final KMSDebug debug = KMSDebug.getDebug();
	private static MachineDeviceSearch theInstance = null;

	private MachineDeviceSearch() {
	}

	public static synchronized MachineDeviceSearch getInstance() {
		if (theInstance == null) {
			theInstance = new MachineDeviceSearch();
		}
		return theInstance;
	}

	/**
	 * The affinity of the machine and the device, or null.
	 */
	public KLMMachineDevice lookup(String machineUuid, String deviceUuid) throws TklmDataStoreException {
		NamedParameters params = new NamedParameters();
		params.addParam("MACHINEID", machineUuid);
		params.addParam("DEVICEID", deviceUuid);
		// Both ids are joined with AND in one filter, and the first matching row is returned.
		List<KLMMachineDevice> found = read(new Search().searchByANDFilter(TABLE_NAME, "", params), "lookup()");
		return found.isEmpty() ? null : found.get(0);
	}

	public List<KLMMachineDevice> searchByDeviceId(String deviceUuid) throws TklmDataStoreException {
		return read(new Search().searchByName(TABLE_NAME, "", "DEVICEID", deviceUuid), "searchByDeviceId()");
	}

	public List<KLMMachineDevice> searchByMachineId(String machineUuid) throws TklmDataStoreException {
		return read(new Search().searchByName(TABLE_NAME, "", "MACHINEID", machineUuid), "searchByMachineId()");
	}

	public List<KLMMachineDevice> searchByPending(boolean pending) throws TklmDataStoreException {
		// The pending flag is stored as an integer, 1 for true and 0 for false, matching how read
		// decodes PENDINGAUTO.
		return read(new Search().searchByName(TABLE_NAME, "", "PENDINGAUTO", pending ? 1 : 0), "searchByPending()");
	}

	/**
	 * The devices with an affinity to the machine.
	 */
	public List<KLMDevice> findAllDevices(String machineUuid) throws TklmDataStoreException {
		List<KLMDevice> devices = new ArrayList<KLMDevice>();
		// Rows whose device lookup returned null are skipped, so the list can be shorter than the
		// number of affinity rows.
		for (KLMMachineDevice machineDevice : searchByMachineId(machineUuid)) {
			if (machineDevice.getDevice() != null) {
				devices.add(machineDevice.getDevice());
			}
		}
		return devices;
	}

	/**
	 * Page offset (counted from 1) of count devices with an affinity to the machine.
	 */
	public List<KLMDevice> findAllDevices(String machineUuid, int offset, int count) throws TklmDataStoreException {
		// The whole list is read before the page is cut, so every page costs a full read of the
		// machine's affinities.
		return page(findAllDevices(machineUuid), offset, count);
	}

	/**
	 * The machines with an affinity to the device.
	 */
	public List<KLMMachineIdentifier> findAllMachines(String deviceUuid) throws TklmDataStoreException {
		List<KLMMachineIdentifier> machines = new ArrayList<KLMMachineIdentifier>();
		for (KLMMachineDevice machineDevice : searchByDeviceId(deviceUuid)) {
			// As with devices, rows whose machine lookup returned null are left out.
			if (machineDevice.getMachineID() != null) {
				machines.add(machineDevice.getMachineID());
			}
		}
		return machines;
	}

	/**
	 * Page offset (counted from 1) of count machines with an affinity to the device; with
	 * needCount the number of all of them goes into cntHolder.
	 */
	public List<KLMMachineIdentifier> findAllMachines(String deviceUuid, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws TklmDataStoreException {
		// The count is taken from the full list before paging, so it reports all machines, not the
		// page size. Example: 25 machines with offset 3 and count 10 set the count to 25 and
		// return the last 5.
		List<KLMMachineIdentifier> machines = findAllMachines(deviceUuid);
		if (needCount && cntHolder != null) {
			cntHolder.setCount(machines.size());
		}
		return page(machines, offset, count);
	}

	/**
	 * Offsets count from 1. Example: 25 items, offset 3, count 10: start = min(25, max(0, 20)) =
	 * 20 and end = min(25, 30) = 25, so items 20 to 24 are returned. An offset of 0 or less clamps
	 * start to 0, and an offset past the end gives start = size and an empty list. The sublist is
	 * copied into a new ArrayList, so the result does not share the full list.
	 */
	private static <T> List<T> page(List<T> all, int offset, int count) {
		int start = Math.min(all.size(), Math.max(0, (offset - 1) * count));
		int end = Math.min(all.size(), start + count);
		return new ArrayList<T>(all.subList(start, end));
	}

	private List<KLMMachineDevice> read(ResultSet rs, String methodName) throws TklmDataStoreException {
		debug.entry("klmstoreapi", CLASS_NAME, methodName);
		List<KLMMachineDevice> found = new ArrayList<KLMMachineDevice>();
		// ids holds the machine and device id of each row at the same index as its entry in found;
		// the loop below relies on that pairing.
		List<String[]> ids = new ArrayList<String[]>();
		try {
			while (rs != null && rs.next()) {
				KLMMachineDevice machineDevice = new KLMMachineDevice();
				// Any PENDINGAUTO value other than 1 counts as not pending.
				machineDevice.setPending(rs.getInt("PENDINGAUTO") == 1);
				machineDevice.setPendingDate(rs.getTimestamp("PENDING_DATE"));
				machineDevice.setVersion(rs.getInt("VERSION"));
				found.add(machineDevice);
				ids.add(new String[] { rs.getString("MACHINEID"), rs.getString("DEVICEID") });
			}
		} catch (SQLException sqlException) {
			Utils.defaultSqlExceptionHandler(CLASS_NAME, methodName, sqlException);
		} finally {
			TklmEntity.close(rs, CLASS_NAME, methodName);
		}
		// The machine and the device are read after the result set is closed.
		DeviceMetaDataSearch deviceSearch = new DeviceMetaDataSearch();
		// Each row costs two more queries, one for the machine and one for the device, so the
		// number of queries grows with the number of rows.
		for (int i = 0; i < found.size(); i++) {
			found.get(i).setMachineID(MachineMetaDataSearch.getInstance().lookup(ids.get(i)[0]));
			// The true argument is passed to DeviceMetaDataSearch.lookup as given.
			found.get(i).setDevice(deviceSearch.lookup(ids.get(i)[1], true));
		}
		debug.exit("klmstoreapi", CLASS_NAME, methodName, "Affinity count = " + found.size());
		return found;
	}
}
