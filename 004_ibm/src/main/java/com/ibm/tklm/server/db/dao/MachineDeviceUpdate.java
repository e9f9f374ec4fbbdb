/*
 * Applies changes to one machine-device link under optimistic version checking. update validates
 * its arguments, reads the current row through MachineDeviceSearch, and rejects a request whose
 * version is older than the stored one. It then writes the columns from detectChanges, with the
 * version raised by one and a new last update stamp. After the write, the new version is copied
 * back onto the caller's object so that object can be used for a following update.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;

public class MachineDeviceUpdate {

    private static final String CLASS_NAME = MachineDeviceUpdate.class.getName();
    
    private final KMSDebug debug = KMSDebug.getDebug();
    
    private static MachineDeviceUpdate theInstance = null;

    private MachineDeviceUpdate() {
    }

    /**
     * Creates the single instance on first use; the private constructor makes this the only way to
     * obtain one.
     */
    public static MachineDeviceUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new MachineDeviceUpdate();
        }
        return theInstance;
    }
    
    public void update(String machineUuid, String deviceUuid, KLMMachineDevice changes) throws TklmDataStoreException {
        String methodName = "update(uuid, KLMMachineDevice)";

        // If any argument is null, the method returns quietly without writing anything or
        // throwing.
        if (changes == null || machineUuid == null || deviceUuid == null) {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {"Null parameters"});
            debug.exit("klmstoreapi", CLASS_NAME, methodName);
            return;
        } else {
            debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] { machineUuid, deviceUuid, changes.toString()});
        }
        
        int versionInUpdateRequest = changes.getVersion();
        // Negative versions are refused before any database read takes place.
        if(versionInUpdateRequest < 0) { 
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }

        KLMMachineDevice currentMachine = lookupMachineDeviceForUpdate(machineUuid, deviceUuid);
        if(currentMachine == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICE);
            odnee.setObjectUUID(deviceUuid);
            throw odnee;
        }
        
        int versionInStore = currentMachine.getVersion();

        // Throw if version in store is newer than the update request object's version
        if(versionInStore > versionInUpdateRequest) {
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }
        
        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam(MachineDevice.COLUMN_DEVICEID, deviceUuid);
        filterParams.addParam(MachineDevice.COLUMN_MACHINEID, machineUuid);
        
        NamedParameters updateParams = detectChanges(changes);

        // The new version is derived from the stored value, not from the request. So a request
        // ahead of the store, for example 7 against 3, still writes 4.
        int newVersion = versionInStore + 1;
        updateParams.addParam(MachineDevice.COLUMN_VERSION, newVersion);
        java.sql.Timestamp ts = TKLMUtil.formatDateToUTC(new java.util.Date());
        updateParams.addParam(MachineDevice.COLUMN_LASTUPDATETIMESTAMP, ts);
        
        Update update = new Update();
        update.execute(MachineDevice.TABLE_NAME, "", updateParams, filterParams);
        changes.setVersion(newVersion);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }
    
    private KLMMachineDevice lookupMachineDeviceForUpdate(String machineId, String deviceId) throws TklmDataStoreException {
        
        MachineDeviceSearch search = MachineDeviceSearch.getInstance();
        return search.lookup(machineId, deviceId);
    }

    private NamedParameters detectChanges (KLMMachineDevice changes) throws TklmDataStoreException {
        String methodName = "detectChanges(KLMMachineDevice)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {(changes != null)? changes.toString() : null });
        NamedParameters np = new NamedParameters();

        // A null pending date keeps the stored date. PENDINGAUTO, however, is written on every
        // update, so the stored flag always takes the value from the changes object.
        if(changes.getPendingDate() != null) {
            java.sql.Timestamp ts = TKLMUtil.formatDateToUTC(changes.getPendingDate());
            np.addParam(MachineDevice.COLUMN_PENDINGDATE, ts);
        }

        np.addParam(MachineDevice.COLUMN_PENDINGAUTO, changes.isPending() ? 1 : 0);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return np;
    }
}
