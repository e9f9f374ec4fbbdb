/*
 * Applies changes to a device type row in KMT_DEVICE_TYPE under optimistic version control. Both
 * public methods follow the same order: reject a request version below -1, fetch the current row
 * through DeviceTypeSearch.lookupForUpdate, refuse if the stored version is newer, and then write
 * the row filtered on its UUID. The write stores the stored version plus one and the current UTC
 * timestamp. update first updates the extended attributes through DeviceTypeAttribute and then
 * writes the columns from detectChanges; updateDeviceName writes only the name columns.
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

class DeviceTypeUpdate
{

    private static final String CLASS_NAME = DeviceTypeUpdate.class.getName();
    private final KMSDebug debug = KMSDebug.getDebug();
    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static DeviceTypeUpdate theInstance = null;

    private DeviceTypeUpdate()
    {
    }

    public static DeviceTypeUpdate getInstance()
    {
        if ( theInstance == null ) {
            theInstance = new DeviceTypeUpdate();
        }
        return theInstance;
    }

    /**
     * Applies changes to the device type with id deviceTypeId; replaceAllAttributes is passed
     * unchanged to DeviceTypeAttribute.update. It throws InvalidVersionException,
     * ObjectDoesNotExistException or ConcurrentUpdateException before anything is written.
     */
    public void update(int deviceTypeId, KLMDeviceType changes,
            boolean replaceAllAttributes)
            throws TklmDataStoreException
    {
        String methodName = "update(deviceTypeId, changes, replaceAllAttributes)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] { deviceTypeId, changes, replaceAllAttributes });

        //  check version field is valid
        int versionInUpdateRequest = changes.getVersion();
        // A version of -1 means the caller skips the concurrency check; any value below that is
        // rejected before the lookup runs.
        if ( versionInUpdateRequest < -1 ) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }

        //  check device type exists and checks versions match
        KLMDeviceType currentDeviceType = lookupDeviceTypeForUpdate(deviceTypeId);
        if ( currentDeviceType == null ) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICETYPE);
            odnee.setObjectUUID(String.valueOf(deviceTypeId));
            throw odnee;
        }
        int versionInStore = currentDeviceType.getVersion();
        // The request fails only when the stored version is greater than the request version. For
        // example, with stored version 5, request 4 throws, while request 5 or -1 passes and
        // writes version 6.
        if ( ( versionInUpdateRequest > -1 ) &&
            (  versionInStore > versionInUpdateRequest) ) {
            //  Update request is not up to this version. There must be a concurrent update
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }

        // First update device extension attributes
        DeviceTypeAttribute dta = DeviceTypeAttribute.getInstance();
        dta.update(deviceTypeId,changes.getExtendedProperties(),replaceAllAttributes);

        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID",deviceTypeId);

        // The columns returned by detectChanges form the base set, and VERSION and
        // LAST_UPDATE_TIMESTAMP are added to them.
        NamedParameters updateParams = detectChanges(changes);

        // The new version comes from the stored value, not the request, so a request sent with -1
        // still produces the stored version plus one.
        int newVersion = versionInStore+1;
        updateParams.addParam("VERSION",newVersion);
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        updateParams.addParam("LAST_UPDATE_TIMESTAMP",ts);

        Update update = new Update();
        // Only the row whose UUID equals deviceTypeId receives the new column values.
        update.execute("KMT_DEVICE_TYPE","",updateParams,filterParams);

        // Writing the new version back into the caller's object lets the same object pass the
        // version check on a later update.
        changes.setVersion(newVersion);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

    /**
     * Returns a new NamedParameters with no entries; the changes argument is only logged, and its
     * toString is guarded so a null argument logs null.
     */
    private NamedParameters detectChanges(KLMDeviceType changes)
            throws TklmDataStoreException
    {
        String methodName = "detectChanges(KLMDeviceType)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] { (changes!=null?changes.toString():null)});

        NamedParameters np = new NamedParameters();

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
        return np;
    }

    /**
     * Delegates to DeviceTypeSearch.lookupForUpdate; a null result means no such device type, and
     * both callers turn it into ObjectDoesNotExistException.
     */
    private KLMDeviceType lookupDeviceTypeForUpdate(int uuid)
            throws TklmDataStoreException
    {
        String methodName = "lookupCertificateForUpdate(uuid)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName, new Object[] {
                uuid });
        KLMDeviceType deviceType = null;
        DeviceTypeSearch search = DeviceTypeSearch.getInstance();
        deviceType = search.lookupForUpdate(uuid);

        debug.exit("klmstoreapi", CLASS_NAME, methodName,
                (deviceType == null ? null : "Device Type = "
                        + deviceType.toString()));
        return deviceType;
    }

    /**
     * Renames the device type using the same version and existence checks as update, keyed by the
     * object's instance id. It does not touch the extended attributes, and it does not write the
     * new version back into deviceType.
     */
    public void updateDeviceName(KLMDeviceType deviceType, String newName)
            throws TklmDataStoreException
    {
        String methodName = "update(deviceTypeId, changes, replaceAllAttributes)";
        debug.entry("klmstoreapi", CLASS_NAME, methodName,
                new Object[] { deviceType, newName});


        //  check version field is valid
        int versionInUpdateRequest = deviceType.getVersion();
        if ( versionInUpdateRequest < -1 ) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }

        //  check device type exists and checks versions match
        KLMDeviceType currentDeviceType = lookupDeviceTypeForUpdate(deviceType.getInstanceId());
        if ( currentDeviceType == null ) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.DEVICETYPE);
            odnee.setObjectUUID(String.valueOf(deviceType.getInstanceId()));
            throw odnee;
        }
        int versionInStore = currentDeviceType.getVersion();
        if ( ( versionInUpdateRequest > -1 ) &&
            (  versionInStore > versionInUpdateRequest) ) {
            //  Update request is not up to this version. There must be a concurrent update
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }

        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID",deviceType.getInstanceId());

        NamedParameters updateParams = new NamedParameters();
        // NAME and ROLE_NAME both receive newName.
        updateParams.addParam("NAME",newName);
        updateParams.addParam("ROLE_NAME",newName);
        // For example, a stored version of 3 is written as 4 together with the new name.
        int newVersion = versionInStore + 1;
        updateParams.addParam("VERSION",newVersion);
        Timestamp ts = TKLMUtil.formatDateToUTC(new Date());
        updateParams.addParam("LAST_UPDATE_TIMESTAMP",ts);

        Update update = new Update();
        update.execute("KMT_DEVICE_TYPE","",updateParams,filterParams);

        debug.exit("klmstoreapi", CLASS_NAME, methodName);
    }

}
