/*
 * Inserts and deletes single rows of the machine-device table. create turns a KLMMachineDevice
 * into named column values through getNamedParametersMap and passes them to an Insert. delete
 * removes the row whose device id and machine id both match. Table and column names come from
 * MachineDevice, and getInstance hands out one lazily created instance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.server.db.dao.jdbc.Delete;
import com.ibm.tklm.server.db.dao.jdbc.Insert;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

public class MachineDeviceFactory {
    
    private final KMSDebug debug = KMSDebug.getDebug();
    private static final String CLASS_NAME = MachineDeviceFactory.class.getName();
    
    private static MachineDeviceFactory factory = null;
    
    public static MachineDeviceFactory getInstance() {
        
        if(factory == null) {
            factory = new MachineDeviceFactory();
        }
        
        return factory;
    }

    /**
     * A null argument is not treated as an error: nothing is inserted and null is returned, which
     * MachineDevice.create then places in its result list. On success the argument itself is
     * returned unchanged, so its version and timestamps are not refreshed from the values that
     * were written.
     */
    public KLMMachineDevice create(KLMMachineDevice deviceMachine) throws TklmDataStoreException {

        String methodName = "create(KLMMachineDevice)";
        debug.entry("klmapi", CLASS_NAME, "create(KLMMachineDevice)", new Object[] { deviceMachine });

        // object should not be null
        if(deviceMachine == null) {
            debug.exit("klmapi", CLASS_NAME, "create(KLMMachineDevice)", "Null Usage Relation");
            return null;
        }
        
        Insert insert = new Insert();
        NamedParameters params = getNamedParametersMap(deviceMachine);
        insert.execute(MachineDevice.TABLE_NAME, "", params);
        
        debug.exit("klmapi", CLASS_NAME, "create(KLMMachineDevice)");
        
        return deviceMachine;
    }
    
    /**
     * Both ids must match (an AND filter), so only the link between that particular device and
     * that particular machine is removed. The returned count is whatever the Delete reports.
     */
    public int delete(KLMMachineDevice deviceMachine) throws TklmDataStoreException {
        
        String methodName = "delete(deviceId, machineId)";
        debug.entry("klmapi", CLASS_NAME, "delete(deviceId, machineId)", new Object[] { deviceMachine.getDevice().getDeviceUuid(), deviceMachine.getMachineID().getMachineID() });

        Delete delete = new Delete();
        NamedParameters namedParams = new NamedParameters();
        namedParams.addParam(MachineDevice.COLUMN_DEVICEID, deviceMachine.getDevice().getDeviceUuid());        
        namedParams.addParam(MachineDevice.COLUMN_MACHINEID, deviceMachine.getMachineID().getUuid());        
        
        int count = delete.deleteByANDFilter(MachineDevice.TABLE_NAME, "", namedParams);
        
        debug.exit("klmapi", CLASS_NAME, "delete(deviceId, machineId)", new Object[] { count });

        return count;
    }
    
    private NamedParameters getNamedParametersMap (KLMMachineDevice deviceMachine) {
        String methodName = "getNamedParametersMap (MachineDevice)";
        debug.entry("klmapi", CLASS_NAME, "getNamedParametersMap (MachineDevice)", new Object[] { deviceMachine });

        NamedParameters np = new NamedParameters();

        np.addParam(MachineDevice.COLUMN_DEVICEID, deviceMachine.getDevice().getDeviceUuid());        
        np.addParam(MachineDevice.COLUMN_MACHINEID, deviceMachine.getMachineID().getUuid());        

        //Format pending date as a UTC timestamp
        java.sql.Timestamp ts = TKLMUtil.formatDateToUTC(deviceMachine.getPendingDate());
        // The pending flag is stored as 1 or 0. The version is written exactly as it is set on the
        // object, so a new link starts at whatever version the caller assigned.
        np.addParam(MachineDevice.COLUMN_PENDINGDATE, ts);
        np.addParam(MachineDevice.COLUMN_PENDINGAUTO, deviceMachine.isPending()? 1 : 0);
        np.addParam(MachineDevice.COLUMN_VERSION, deviceMachine.getVersion());
        
	    // The last update stamp is read from the clock at this point and is not taken from the
	    // object.
	    ts = TKLMUtil.formatDateToUTC(new java.util.Date());
        np.addParam(MachineDevice.COLUMN_LASTUPDATETIMESTAMP, ts);
        
        debug.exit("klmapi", CLASS_NAME, "getNamedParametersMap (MachineDevice)", np.toString());

        return np;
    }
}
