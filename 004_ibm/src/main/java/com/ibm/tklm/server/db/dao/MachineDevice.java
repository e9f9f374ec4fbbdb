/*
 * Gives callers one entry point for rows of KMT_MACHINE_DEVICE, the table that links a device to a
 * machine. create and delete loop over a collection and pass each element to MachineDeviceFactory,
 * while lookup and the searches go straight to MachineDeviceSearch. The table and column name
 * constants declared here are shared with the factory and with MachineDeviceUpdate. Two static
 * helpers convert between java.util.Date and java.sql.Timestamp and pass null through unchanged.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MachineDevice {
    /**
     * Values stored in PENDINGAUTO. The factory and MachineDeviceUpdate write the same 1 and 0 as
     * literals rather than through these constants.
     */
    public static final int PENDING_AUTO_ON = 1;
    public static final int PENDING_AUTO_OFF = 0;

    public static final String TABLE_NAME = "KMT_MACHINE_DEVICE";

    public static final String COLUMN_DEVICEID = "DEVICEID";
    public static final String COLUMN_MACHINEID = "MACHINEID";    
    public static final String COLUMN_PENDINGAUTO = "PENDINGAUTO";
    public static final String COLUMN_PENDINGDATE = "PENDING_DATE";
    public static final String COLUMN_LASTUPDATETIMESTAMP = "LAST_UPDATE_TIMESTAMP";
    public static final String COLUMN_VERSION = "VERSION";

    private static final String CLASS_NAME = MachineDevice.class.getName();

    private final KMSDebug debug = KMSDebug.getDebug();

    /**
     * Returns a new list holding whatever the factory returned for each input, in input order. A
     * null element produces a null entry, because the factory returns null for it without
     * inserting anything. An empty input produces an empty list. If one insert throws, the loop
     * stops and the rows inserted before it stay written.
     */
    public Collection<KLMMachineDevice> create(Collection<KLMMachineDevice> deviceMachines) throws TklmDataStoreException {
        String methodName = "create(MachineDevice)";
        debug.entry("klmapi", CLASS_NAME, "create(MachineDevice)", new Object[] { deviceMachines });

        Collection<KLMMachineDevice> newDeviceMachines = new ArrayList<KLMMachineDevice>(deviceMachines.size());
        Iterator<KLMMachineDevice> iter = deviceMachines.iterator();
        while(iter.hasNext()) {
            KLMMachineDevice deviceMachine = iter.next();
            KLMMachineDevice newDeviceMachine = MachineDeviceFactory.getInstance().create(deviceMachine);
            newDeviceMachines.add(newDeviceMachine);
        }
        
        debug.exit("klmapi", CLASS_NAME, "create(MachineDevice)", newDeviceMachines);
        return newDeviceMachines;

    }
    
    /**
     * Adds up the row counts reported by each factory delete. For example, deleting three links
     * where one no longer exists returns 2. An empty collection returns 0.
     */
    public int delete(Collection<KLMMachineDevice> deviceMachines) throws TklmDataStoreException {
        String methodName  = "delete(MachineDevice)";
        debug.entry("klmapi", CLASS_NAME, "delete(MachineDevice)", new Object[] { deviceMachines });

        int count = 0;
        MachineDeviceFactory deviceMachineFactory = MachineDeviceFactory.getInstance();
        Iterator<KLMMachineDevice> iter = deviceMachines.iterator();
        while(iter.hasNext()) {
            KLMMachineDevice deviceMachine = iter.next();
            count += deviceMachineFactory.delete(deviceMachine);
        }
        debug.exit("klmapi", CLASS_NAME, "delete(MachineDevice)", new Object[] {count});
        return count;
    }

    /**
     * The search receives the machine id first and the device id second, which is the reverse of
     * this method's own parameter order.
     */
    public KLMMachineDevice lookup(String deviceId, String machineId) throws TklmDataStoreException {
        String methodName  = "lookup(deviceId, machineId)";
        debug.entry("klmapi", CLASS_NAME, "lookup(deviceId, machineId)", new Object[] { deviceId, machineId });

        MachineDeviceSearch search = MachineDeviceSearch.getInstance();
        KLMMachineDevice DeviceMachine = search.lookup(machineId, deviceId);
        debug.exit("klmapi", CLASS_NAME, "lookup(deviceId, machineId)", DeviceMachine);
        return DeviceMachine;
    }

    public Collection<KLMMachineDevice> searchByDeviceId(String deviceUUID) throws TklmDataStoreException {
        String methodName  = "searchByDeviceId()";
        debug.entry("klmapi", CLASS_NAME, "searchByDeviceId()", new Object[] { deviceUUID });

        MachineDeviceSearch search = MachineDeviceSearch.getInstance();
        Collection<KLMMachineDevice> machines = search.searchByDeviceId(deviceUUID);

        debug.exit("klmapi", CLASS_NAME, "searchByDeviceId()", machines);
        return machines;
    }

    public Collection<KLMMachineDevice> searchByMachineId(String macUUID) throws TklmDataStoreException {
        String methodName  = "searchByMachineId()";
        debug.entry("klmapi", CLASS_NAME, "searchByMachineId()", new Object[] { macUUID });

        MachineDeviceSearch search = MachineDeviceSearch.getInstance();
        Collection<KLMMachineDevice> devices = search.searchByMachineId(macUUID);

        debug.exit("klmapi", CLASS_NAME, "searchByMachineId()", devices);
        return devices;
    }

    /**
     * Passing true selects pending links and false selects non-pending ones; the filtering itself
     * is done inside MachineDeviceSearch.
     */
    public Collection<KLMMachineDevice> searchByPending(boolean pending) throws TklmDataStoreException {
        String methodName  = "searchByMachineId()";
        debug.entry("klmapi", CLASS_NAME, "searchByMachineId()", new Object[] { pending });

        MachineDeviceSearch search = MachineDeviceSearch.getInstance();
        Collection<KLMMachineDevice> devices = search.searchByPending(pending);

        debug.exit("klmapi", CLASS_NAME, "searchByMachineId()", devices);
        return devices;
    }
    /*
     *  Utility Method used to convert java.util.date to java.sql.Timestamp
     */
    protected static java.sql.Timestamp convertToTimestamp(java.util.Date date) {
        String methodName = "convertToTimeStamp (Date)";
        java.sql.Timestamp ts = null;
        KMSDebug debug = KMSDebug.getDebug();
        debug.entry("klmapi", CLASS_NAME, "convertToTimeStamp (Date)", new Object[] { date });
        // A null date returns null. Otherwise the millisecond count since the epoch is carried
        // over unchanged, with no time zone shift.
        if (date != null) {
            ts = new java.sql.Timestamp(date.getTime());
        }
        // The null test is on date rather than ts, which keeps toString from being called on a
        // null Timestamp.
        debug.exit("klmapi", CLASS_NAME, "convertToTimeStamp (Date)", date == null? null : ts.toString());
        return ts;
    }

    /*
     *  Utility Method used to convert java.sql.Timestamp to java.util.Date
     */
    protected static java.util.Date convertToDate(java.sql.Timestamp ts) {
        String methodName = "convertToDate (Timestamp)";
        java.util.Date date = null;
        KMSDebug debug = KMSDebug.getDebug();
        debug.entry("klmapi", CLASS_NAME, "convertToDate (Timestamp)", new Object[] { ts });
        // A null timestamp returns null. Otherwise the millisecond count is copied into a plain
        // Date.
        if(ts != null) {
            date = new java.util.Date(ts.getTime());
        }
        debug.exit("klmapi", CLASS_NAME, "convertToDate (Timestamp)", date == null? null : date.toString());
        return date;
    }
}
