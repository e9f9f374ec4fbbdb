/*
 * Manages devices and machine-device relationships that wait for approval. It can list them,
 * accept them by clearing the pending flag, reject them by deleting them, and query or set the
 * pending state. Each public operation first checks the caller's permission through one shared
 * authorization service, using a resource built from a device type, and then reads or writes
 * through the data store from APIUtil. The accept and reject operations take a backup-restore read
 * lock plus device (and machine) write locks through KLMLock and release them in reverse order in
 * a finally block. Machine-device relationships are addressed by a composite id
 * "deviceUuid#machineUuid" that listPendingMachineDevices builds and the accept, reject and query
 * methods split apart. Rejecting a device of the DS5K base family also removes its key group, keys
 * and certificates.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.EntityDeleteException;
import com.ibm.tklm.common.exception.db.dao.GroupDeleteException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.PendingAutoServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements the pending-device SPI. The only per-instance state is the authorization service
 * fetched in the constructor, and every permission check in every method goes through it.
 */
public class PendingAutoServiceImpl extends PendingAutoServiceSpi {

    /**
     * Component name passed to most trace calls, so general service tracing can be told apart from
     * the lock tracing below.
     */
    private static final String CLASS = "klmapi";
    /**
     * Separate trace component used only for lock acquire/release messages and a few lookup steps,
     * so lock activity can be followed on its own.
     */
    private static final String KLMLOCKS = "KLMLOCKS";

    /**
     * Shared by all instances. Every method writes its entry, exit and trace messages through it,
     * tagged with className.
     */
    private static KMSDebug debug = APIUtil.getDebug();
    private static String className = PendingAutoServiceImpl.class.getName();
    /**
     * Stays null until the constructor assigns it. Any method called on an instance whose
     * constructor failed would have no service to check permissions with.
     */
    private AuthorizationService authService = null;

    public PendingAutoServiceImpl() throws KLMException {

        // Fetched before the entry trace, so if ServiceFactory throws, construction fails with a
        // KLMException and no entry or exit trace is written.
        authService = ServiceFactory.getAuthorizationService();
        debug.serviceEntry(CLASS, className, "PendingAutoServiceImpl()");

        debug.serviceExit(CLASS, className, "PendingAutoServiceImpl()");
    }

    /**
     * Resolves the set of device type names to search, then asks the data store for devices whose
     * pending flag is set within those types. With a named type, only that type's Device_List
     * permission is checked. With a null type, every type the caller may list is used.
     * Authorization failures are thrown before the try block, so they bypass the failure audit in
     * finally. Data store failures are audited as a failed "retrieve".
     */
    public Collection<KLMDevice> listPendingDevices(KLMUserSession user,String deviceType) throws KLMException {

        debug.serviceEntry(CLASS, className, "listPendingDevices");
        String deviceTypes[] = null;

        KLMException excpt = null;
        if (deviceType != null) {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);

            KLMResource res = new KLMDeviceTypeObject(dType);
            // The return value is ignored, so a denied permission can only stop the listing by
            // throwing.
            authService.checkPermission(user, KLMOperation.Device_List, res);
            deviceTypes = new String[1];
            deviceTypes[0] = deviceType;

        } else {
            Collection<KLMResource> resources = authService.getAccessibleResources(
                    user, KLMOperation.Device_List);
            if (resources == null || resources.isEmpty()) {
                throw new KLMAuthorizationException("CTGKM3033E");
            }
            // The array is sized to the resource collection and filled in iteration order. Each
            // resource is cast to KLMDeviceTypeObject, so a resource of any other KLMResource
            // subtype would raise a ClassCastException here.
            deviceTypes = new String[resources.size()];
            int i = 0;
            for (Iterator<KLMResource> it = resources.iterator(); it.hasNext(); ) {
                KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                String deviceTypeStr = dTypeObj.getDeviceType().getName();
                debug.trace(CLASS, className, "listPendingDevices",
                        "accessible device type name is " + deviceTypeStr);
                deviceTypes[i] = deviceTypeStr;
                i++;
            }
        }

        try {

            DataStoreLocal dataStore = APIUtil.getDataStore();
            // This device object serves as the search template. Only its pending flag is set, so
            // the search selects pending devices within deviceTypes.
            KLMDevice device = new KLMDevice();
            device.setPending(true);
            Collection<KLMDevice> result = dataStore.searchDevicesMeta(device,deviceTypes);
            // A null result from the data store is replaced by an empty list, so the size trace
            // below and the caller never see null.
            if (result == null) {
                result = new ArrayList<KLMDevice>(0);
            }

            debug.trace(CLASS, className, "listPendingDevices",
                    "searchAllDevices found " + result.size() + " devices");
            // The audited resource is the deviceType argument, which is null when all accessible
            // types were searched.
            APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", deviceType);
            return result;
        } catch (KLMException e) {
            // Remembering the exception lets the finally block decide whether to write the failure
            // audit. On a failure path, serviceExit is traced twice: once here and once in
            // finally.
            excpt = e;
            debug.serviceExit(CLASS, className, "listPendingDevices",
                    "Error listing all devices: " + e.getMessage());
            throw e;
        } finally {
            if (excpt != null) {
                debug.trace(CLASS, className, "listPendingDevices", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "retrieve", deviceType,
                        excpt);
            }
            debug.serviceExit(CLASS, className, "listPendingDevices");
        }


    }

    /**
     * Paged and filtered version of the listing above, with identical authorization and type-scope
     * resolution. offset, count, sortCol, filters, needCount and cntHolder are handed unchanged to
     * the data store together with a literal true. Any counting or paging behaviour therefore
     * comes from searchDevicesMeta, not from this method.
     */
    public Collection<KLMDevice> listPendingDevices(KLMUserSession user,String deviceType, int offset,
                                                    int count,
                                                    String sortCol,
                                                    Map<String, String> filters,
                                                    boolean needCount,
                                                    CountHolder cntHolder)
            throws KLMException {
        // The entry trace names the parameter signature rather than the method name. Note this
        // when searching traces for this overload.
        debug.serviceEntry(CLASS, className,
                "KLMUserSession,String , int , int , String , Map<String,String> , boolean , CountHolder ");

        String[] deviceTypes = null;

        KLMException excpt = null;

        if (deviceType != null) {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setName(deviceType);

            KLMResource res = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Device_List, res);
            deviceTypes = new String[1];
            deviceTypes[0] = deviceType;

        } else {
            // As in the unpaged version, a null or empty set of accessible types is rejected as an
            // authorization failure before any data store call.
            Collection<KLMResource> resources = authService.getAccessibleResources
                    (user, KLMOperation.Device_List);
            if (resources == null || resources.isEmpty()) {
                throw new KLMAuthorizationException("CTGKM3033E");
            }
            deviceTypes = new String[resources.size()];
            int i = 0;
            for (Iterator<KLMResource> it = resources.iterator(); it.hasNext(); ) {
                KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                String deviceTypeStr = dTypeObj.getDeviceType().getName();
                debug.trace(CLASS, className, "listPendingDevices",
                        "accessible device type name is " + deviceTypeStr);
                deviceTypes[i] = deviceTypeStr;
                i++;
            }
        }

        try {

            DataStoreLocal dataStore = APIUtil.getDataStore();

            KLMDevice device = new KLMDevice();
            device.setPending(true);

            // The same pending-only template is used here, so the filters map narrows results
            // further inside the already pending, type-limited set.
            Collection<KLMDevice> result = dataStore.searchDevicesMeta(device, deviceTypes,
                    offset, count,
                    sortCol, filters, needCount, cntHolder, true);
            if (result == null) {
                result = new ArrayList<KLMDevice>(0);
            }

            debug.trace(CLASS, className, "listPendingDevices",
                    "searchAllDevices found " + result.size() + " devices");
            APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", deviceType);
            return result;
        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "listPendingDevices",
                    "Error listing all devices: " + e.getMessage());
            throw e;
        } finally {
            if (excpt != null) {
                debug.trace(CLASS, className, "listPendingDevices", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "retrieve", deviceType,
                        excpt);
            }
            debug.serviceExit(CLASS, className, "listPendingDevices");
        }
    }

    /**
     * Accepts a single pending device by writing a partial update that clears its pending flag,
     * optionally changes its type within the same base family, and optionally sets a DS5K device
     * text. The steps run in this order: null check, lookup, lock, text length check, pending
     * check, type and permission checks, text uniqueness check, then the versioned update. It
     * returns 0 on success; every failure is thrown as a KLMException and audited as a failed
     * "modify".
     */
    public int acceptPendingDevice(KLMUserSession user, String deviceUUID, String deviceType, String deviceText)
            throws KLMException {
        debug.serviceEntry(CLASS, className, "acceptPendingDevice");

        KLMException excpt = null;
        boolean locksacquired = false;

        try {
            // The null check sits inside the try, so unlike the listing methods, this failure goes
            // through the catch and is audited.
            if (deviceUUID == null) {
                throw new KLMException("CTGKM0560E", new Object[]{"device uuid"});
            }

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDevice device = null;
            // Carries only the fields to change (type, text, pending, version) to
            // updateDeviceMeta. The looked-up device is only read, never modified.
            KLMDevice deviceAttrs = new KLMDevice();


            if (deviceUUID != null) {
                device = dataStore.lookupDevice(deviceUUID, true);
            }
            if (device == null) {
                throw new KLMException("CTGKM0569E", new Object[]{deviceUUID});
            }
            debug.trace(CLASS, className, "acceptPendingDevice",
                    "device type will be updated ");

            // The device lookup above runs before any lock is held. The pending check is
            // deliberately made after the locks are taken, so it sees state protected by the
            // device write lock.
            debug.trace(KLMLOCKS, className, "acceptPendingDevice",
                    "acquire locks");

            // Lock acquisition failure of any kind becomes a KLMException. Because locksacquired
            // is still false at that point, the finally block does not try to unlock locks that
            // were never taken.
            try {
                KLMLock.tryLocks(
                        new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.deviceWriteLock});
            } catch (Exception e) {
                debug.trace(CLASS, className, "acceptPendingDevice", e);
                throw new KLMException("CTGKM3101E");
            }
            // Set only after tryLocks returns normally. The finally block relies on this flag to
            // pair every acquisition with exactly one unlock.
            locksacquired = true;
            if (deviceText != null) {
                // For a DS5K-family device, this rejects text longer than 96 characters. The
                // family is judged from the device's stored type, not from the deviceType
                // argument.
                validateDeviceTextForDS5k(device, deviceText);
            }

            // A device that has already been accepted cannot be accepted again. Its uuid is
            // reported in the exception.
            if (!device.isPending()) {
                throw new KLMException("CTGKM1425E", new Object[]{deviceUUID});
            }

            if (deviceType != null) {

                // lookupDeviceType(String) throws for an unknown name, so a bad type name fails
                // here with the same message key used in the branch below.
                KLMDeviceType devType = lookupDeviceType(deviceType);

                if (devType == null) {
                    throw new KLMException("CTGKM3020E", new Object[]{deviceType});
                } else {
                    // The permission resource is keyed by instance id, and the caller needs both
                    // Device_Add and Device_Update on the requested target type.
                    int devTypeInt = devType.getInstanceId();
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(devTypeInt);

                    KLMResource res = new KLMDeviceTypeObject(dType);
                    authService.checkPermission(user, KLMOperation.Device_Add, res);
                    authService.checkPermission(user, KLMOperation.Device_Update, res);
                    // Compares the base device family of the requested type with that of the
                    // device's current type. For example, moving between two types of the same
                    // family passes, while a type from another family fails with both type names
                    // in the message.
                    KLMDeviceType devType2 = lookupDeviceType(device.getDeviceType());
                    if (devType.getBaseDeviceFamily() != devType2.getBaseDeviceFamily()) {
                        throw new KLMException("CTGKM1129E", new Object[]{devType2.getName(), devType.getName()});
                    }
                    // An instance id of -1 leaves the type out of deviceAttrs, so the stored type
                    // is kept. Any other id becomes the device's new type.
                    if (devTypeInt != -1) {
                        deviceAttrs.setDeviceType(devTypeInt);
                        debug.trace(CLASS, className, "acceptPendingDevice",
                                "device type is updated to:" + deviceType);
                    } else {
                        debug.trace(CLASS, className, "acceptPendingDevice",
                                "device type is not updated");
                    }
                }
            } else {
                // With no type given, the current type is checked for both permissions and written
                // back unchanged into deviceAttrs.
                int devTypeInt = device.getDeviceType();
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt);

                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Device_Add, res);
                authService.checkPermission(user, KLMOperation.Device_Update, res);
                deviceAttrs.setDeviceType(devTypeInt);
                debug.trace(CLASS, className, "acceptPendingDevice",
                        "device type is not updated");

            }

            // Device text is accepted only for DS5K-family devices, judged from the device's
            // current stored type. For any other family the call fails with "deviceText" named in
            // the message.
            if (deviceText != null) {
                // device text is only allowed for DS5K devices and must be unique
                KLMDeviceType devType = lookupDeviceType(device.getDeviceType());
                if (devType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                    throw new KLMException("CTGKM1423E", new Object[]{"deviceText"});
                } else {
                    KLMDevice searchDevice = new KLMDevice();
                    searchDevice.setDeviceText(deviceText);
                    // Searches by text alone. Only the first match is compared, case-insensitively
                    // by uuid, so a device that already owns this text may keep it, while text
                    // owned by a different device is refused.
                    Collection<KLMDevice> results = dataStore.searchDevicesMeta(searchDevice);
                    if (results != null && !results.isEmpty()) {
                        KLMDevice found = results.iterator().next();
                        if (!found.getDeviceUuid().equalsIgnoreCase(deviceUUID)) {
                            throw new KLMException("CTGKM1420E");
                        }
                    }
                }
                if (deviceText != null) {
                    deviceAttrs.setDeviceText(deviceText);
                }
            }

            // The pending flag goes false in the same update that applies any type or text change.
            deviceAttrs.setPending(false);
            deviceAttrs.setVersion(device.getVersion());

            // This trace shows the stored version, because the increment below has not happened
            // yet.
            debug.trace(CLASS, className, "acceptPendingDevice", deviceAttrs.toString());
            int version = device.getVersion();
            // The update carries the stored version plus one. For example, a device read at
            // version 4 is written with version 5.
            deviceAttrs.setVersion(version + 1);
            dataStore.updateDeviceMeta(deviceUUID, deviceAttrs);
            APIUtil.auditResourceMgmtEventSuccess(this, "modify", deviceUUID);
            return 0;

        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "acceptPendingDevice",
                    "Error accept pending devices: " + e.getMessage());
            throw e;
        } finally {
            // Locks are released in the reverse of their acquisition order: device write lock
            // first, then the backup-restore read lock.
            if (locksacquired) {
                debug.trace(KLMLOCKS, className, "acceptPendingDevice",
                        "release locks");
                KLMLock.unlock(new KLMLock[]{
                        KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
            }
            if (excpt != null) {
                debug.trace(CLASS, className, "acceptPendingDevice", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "modify", deviceUUID,
                        excpt);
            }

            debug.serviceExit(CLASS, className, "acceptPendingDevice");
        }

    }

    /**
     * Rejects a pending device. It removes any pending machine relationships of that device,
     * deletes the device, and for a DS5K-family device deletes its key group afterwards. It
     * returns 0 on success. The permission required is Device_Add on the device's current type,
     * checked only after the locks are held.
     */
    public int rejectPendingDevice(KLMUserSession user, String deviceUUID)
            throws KLMException {
        debug.serviceEntry(CLASS, className, "rejectPendingDevice");

        KLMException excpt = null;
        boolean locksacquired = false;

        try {
            // Inside the try, so a null uuid is audited as a failed "delete".
            if (deviceUUID == null) {
                throw new KLMException("CTGKM0560E", new Object[]{"device uuid"});
            }

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDevice device = null;


            if (deviceUUID != null) {
                debug.trace(KLMLOCKS, className, "rejectPendingDevice",
                        "TEST 1 DEVICEUUID IS NOT NULL" + deviceUUID);
                device = dataStore.lookupDevice(deviceUUID, true);
            }

            if (device == null) {
                debug.trace(KLMLOCKS, className, "rejectPendingDevice",
                        "TEST 2 DEVICE IS NULL");
                throw new KLMException("CTGKM0569E", new Object[]{deviceUUID});
            }

            debug.trace(KLMLOCKS, className, "rejectPendingDevice",
                    "TEST 3 DEVICE IS NOT NULL");

            debug.trace(CLASS, className, "rejectPendingDevice", "device will be removed ");

            // Pending is checked before the locks are taken. A device that is not pending is
            // refused without locking.
            if (!device.isPending()) {
                throw new KLMException("CTGKM1425E", new Object[]{deviceUUID});
            }


            debug.trace(KLMLOCKS, className, "rejectPendingDevice",
                    "acquire locks");

            // Takes the same two locks as acceptPendingDevice and in the same order, which keeps
            // lock ordering consistent between accept and reject.
            try {
                KLMLock.tryLocks(
                        new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.deviceWriteLock});
            } catch (Exception e) {
                debug.trace(CLASS, className, "rejectPendingDevice", e);
                throw new KLMException("CTGKM3101E");
            }

            locksacquired = true;
            int devTypeInt = (device.getDeviceType());
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(devTypeInt);

            KLMResource res = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Device_Add, res);
            // All pending machine-device relationships are fetched and filtered here. Only those
            // whose device uuid matches deviceUUID, case-insensitively, are removed, each by its
            // machine id.
            Collection<KLMMachineDevice> mechDevList = dataStore.listPendingMachineDevices();
            // Nothing to remove when the list is null or empty. The device itself is still deleted
            // below.
            if (mechDevList == null || (mechDevList != null && mechDevList.isEmpty())) {

            } else {
                Iterator mechDevIter = mechDevList.iterator();
                while (mechDevIter.hasNext()) {
                    KLMMachineDevice mechDevIn = (KLMMachineDevice) mechDevIter.next();
                    if (mechDevIn.isPending()) {
                        KLMDevice dev = mechDevIn.getDevice();
                        String devUUID = dev.getDeviceUuid();
                        if (deviceUUID.equalsIgnoreCase(devUUID)) {
                            KLMMachineIdentifier machID = mechDevIn.getMachineID();
                            String machIDStr = machID.getMachineID();
                            dataStore.removeDevice(deviceUUID, machIDStr, null);
                        }
                    }
                }
            }

            // The type is looked up before the device is deleted. Its base family decides whether
            // the DS5K key group cleanup runs afterwards.
            KLMDeviceType devTypeTest = APIUtil.getDataStore().lookupDeviceType(device.getDeviceType());

            if (!device.isPending()) {
                throw new KLMException("CTGKM1425E", new Object[]{deviceUUID});
            }
            dataStore.deleteDevice(deviceUUID);
            // Success is audited before the group cleanup. If deleteGroupForDS5K then throws, the
            // catch also records a failed "delete", even though the device row is already gone.
            APIUtil.auditResourceMgmtEventSuccess(this, "delete", deviceUUID);
            if (devTypeTest.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                deleteGroupForDS5K(device);
            }
            return 0;
        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "rejectPendingDevice",
                    "Error rejecting pending devices: " + e.getMessage());
            throw e;
        } finally {
            if (locksacquired) {
                debug.trace(KLMLOCKS, className, "acceptPendingDevice",
                        "release locks");
                KLMLock.unlock(new KLMLock[]{
                        KLMLock.deviceWriteLock, KLMLock.backupRestoreReadLock});
            }
            if (excpt != null) {
                debug.trace(CLASS, className, "rejectPendingDevice", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "delete", deviceUUID,
                        excpt);
            }

            debug.serviceExit(CLASS, className, "rejectPendingDevice");
        }
    }

    /**
     * Writes the given pending value onto a device. It takes no locks and has no entry or exit
     * trace, and it requires only Device_Update on the device's current type. Because it has no
     * try/finally, each failure path writes its own failure audit, using a bare KLMException,
     * before throwing.
     */
    public int setDevicePending(KLMUserSession user, String deviceUUID, Boolean isPending)
            throws KLMException {
        DataStoreLocal dataStore = APIUtil.getDataStore();
        KLMDevice testDev = null;
        if (deviceUUID != null) {

            testDev = dataStore.lookupDevice(deviceUUID, true);
            if (testDev == null) {
                APIUtil.auditResourceMgmtEventFailure(this, "modify", deviceUUID,
                        new KLMException());
                throw new KLMException("CTGKM0569E", new Object[]{deviceUUID});
            }
            int devTypeInt = (testDev.getDeviceType());
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(devTypeInt);

            KLMResource res = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Device_Update, res);
            debug.trace(CLASS, className, "setDevicePending",
                    "device will be set autopending false and updated");
            // The whole looked-up record is sent back with its version raised by one, so every
            // other stored field is rewritten as read. For example, version 2 is written as 3.
            int version = testDev.getVersion();
            testDev.setVersion(version + 1);
            testDev.setPending(isPending);
            dataStore.updateDeviceMeta(deviceUUID, testDev);
            APIUtil.auditResourceMgmtEventSuccess(this, "modify", deviceUUID);
            return 0;
        } else {
            APIUtil.auditResourceMgmtEventFailure(this, "modify", deviceUUID,
                    new KLMException());
            throw new KLMException("CTGKM0560E", new Object[]{"device uuid"});
        }
    }

    /**
     * Reports whether a device is pending. A missing device or a null uuid raises a KLMException.
     * Device_List permission is checked only when the device is pending, so a device that is not
     * pending returns false without any permission check.
     */
    public boolean isDevicePending(KLMUserSession user, String deviceUUID) throws KLMException {
        DataStoreLocal dataStore = APIUtil.getDataStore();
        Boolean pending = false;
        KLMDevice testDev = null;

        if (deviceUUID != null) {
            testDev = dataStore.lookupDevice(deviceUUID, true);

            if (testDev == null) {
                throw new KLMException("CTGKM0569E", new Object[]{deviceUUID});
            }
            if (testDev.isPending()) {
                int devTypeInt = (testDev.getDeviceType());
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt);

                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Device_List, res);
                pending = true;
            }
            return pending;
        } else {
            throw new KLMException("CTGKM0560E", new Object[]{"device uuid"});
        }
    }

    /**
     * Lists pending machine-device relationships and gives each a composite id. A null set of
     * accessible DeviceMachine_List resources is an authorization failure, while an empty set
     * returns an empty list without touching the data store. Data store failures are audited
     * through the failure helper before being rethrown.
     */
    public Collection<KLMMachineDevice> listPendingMachineDevices(KLMUserSession user) throws KLMException {
        debug.serviceEntry(CLASS, className, "listPendingMachineDevices");
        KLMException excpt = null;

        Collection<KLMResource> resources = authService.getAccessibleResources(
                user, KLMOperation.DeviceMachine_List);
        if (resources == null) {
            throw new KLMAuthorizationException("CTGKM3033E");
        }
        if (resources.isEmpty()) {
            return new ArrayList<KLMMachineDevice>(0);
        }

        try {

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDevice device = new KLMDevice();
            device.setPending(true);
            Collection<KLMMachineDevice> result = new ArrayList<KLMMachineDevice>(0);

            // The list from the data store is filtered once more on the per-relationship pending
            // flag before anything is returned.
            Collection<KLMMachineDevice> mechDevList = dataStore.listPendingMachineDevices();
            if (mechDevList == null || (mechDevList != null) && mechDevList.isEmpty()) {
            } else {
                Iterator mechDevIter = mechDevList.iterator();
                while (mechDevIter.hasNext()) {
                    KLMMachineDevice mechDevIn = (KLMMachineDevice) mechDevIter.next();
                    if (mechDevIn.isPending()) {
                        KLMDevice dev = mechDevIn.getDevice();
                        KLMMachineIdentifier mechDev = mechDevIn.getMachineID();
                        String devUUID = dev.getDeviceUuid();
                        String mechDevUUID = mechDev.getUuid();
                        // The composite id joins the device uuid and the machine identifier's uuid
                        // with "#". For example, device "d1" and machine "m7" give "d1#m7". The
                        // accept, reject and query methods split it on that character, so a uuid
                        // containing "#" would yield a different token count.
                        String UUID = devUUID + "#" + mechDevUUID;
                        mechDevIn.setMachineDeviceUuid(UUID);
                        result.add(mechDevIn);
                    }
                }
            }

            debug.trace(CLASS, className, "listPendingMachineDevices", "searchAllDevices found " + result.size() +
                    " devices");
            APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", (String) null);
            return result;
        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "listPendingMachineDevices",
                    "Error listing all devices: " + e.getMessage());
            throw e;
        } finally {
            if (excpt != null) {
                debug.trace(CLASS, className, "listPendingMachineDevices", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "delete", (String) null, excpt);
            }
            debug.serviceExit(CLASS, className, "listPendingMachineDevices");
        }
    }

    /**
     * Accepts a pending device or machine-device relationship in one of three shapes. If
     * relationship has a device but no machine id, that device is created or updated as not
     * pending. If it has both, the pending relationship is accepted. If relationship is null,
     * KLMMachineDeviceUUID is treated as a plain device uuid or as a composite "device#machine"
     * id. A relationship with no device returns 1 with no change; every other success returns 0.
     */
    public int acceptPendingMachineDevice(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID)
            throws KLMException {
        debug.serviceEntry(CLASS, className, "acceptPendingMachineDevice");

        KLMException excpt = null;

        try {
            if (KLMMachineDeviceUUID == null) {
                throw new KLMException("CTGKM0560E", new Object[]{"machine device uuid"});
            }

            debug.trace(KLMLOCKS, className, "acceptPendingMachineDevice",
                    "acquire locks");

            try {
                // Three locks are taken here, the machine write lock between the backup-restore
                // read lock and the device write lock. This call comes before the inner try, so if
                // it fails, the inner finally that unlocks never runs.
                KLMLock.tryLocks(
                        new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.machineWriteLock, KLMLock.deviceWriteLock});
            } catch (Exception e) {
                debug.trace(CLASS, className, "acceptPendingMachineDevice", e);
                throw new KLMException("CTGKM3101E");
            }

            try {
                // Case with a device but no machine id. The relationship's device object is marked
                // not pending and then written as given, so the caller controls its other fields.
                if (relationship != null && relationship.getDevice() != null && relationship.getMachineID() == null) {

                    DataStoreLocal dataStore = APIUtil.getDataStore();
                    KLMDevice device = relationship.getDevice();
                    device.setPending(false);


                    //this will be the machineDevice UUID
                    KLMDevice testDev = null;
                    if (KLMMachineDeviceUUID != null) {
                        try {

                            // Any lookup exception is swallowed and treated as "no such device",
                            // which sends the flow to the create path.
                            testDev = dataStore.lookupDevice(KLMMachineDeviceUUID, true);
                        } catch (Exception exc) {
                            testDev = null;
                        }
                    }
                    if (testDev == null) { // new device: create it
                        // For a new device, the permission is checked against the type carried by
                        // the caller's device object, because nothing is stored yet.
                        int devTypeInt = (device.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);
                        dataStore.createDeviceMeta(device);
                    } else { // existing device: update it


                        int devTypeInt = (testDev.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);
                        // Read again to get the current version. The caller's device is written
                        // with that version plus one.
                        KLMDevice devOrig = dataStore.lookupDevice(KLMMachineDeviceUUID, true);
                        if (devOrig == null) {
                            throw new KLMException("CTGKM0202E", new Object[]{KLMMachineDeviceUUID});
                        }

                        int version = devOrig.getVersion();
                        device.setVersion(version + 1);
                        debug.trace(CLASS, className, "acceptPendingMachineDevice",
                                "device will be set autopending false and updated");
                        dataStore.updateDeviceMeta(KLMMachineDeviceUUID, device);
                    }
                    APIUtil.auditResourceMgmtEventSuccess(this, "modify", KLMMachineDeviceUUID);
                    return 0;

                } else if (relationship != null && relationship.getDevice() != null && relationship.getMachineID() != null) {

                    DataStoreLocal dataStore = APIUtil.getDataStore();
                    KLMDevice dev = relationship.getDevice();
                    // The device is read only for its version and type. The caller's device object
                    // gets the stored version plus one and is what gets written.
                    KLMDevice devOrig = dataStore.lookupDevice(dev.getDeviceUuid(), true);
                    int version = devOrig.getVersion();
                    dev.setVersion(version + 1);

                    KLMMachineIdentifier mid = relationship.getMachineID();
                    // The trailing -1 is passed as given. Only emptiness of the result is used, to
                    // refuse relationships whose machine is unknown.
                    Collection<KLMMachineIdentifier> machineCol = dataStore.lookupMachines(mid.getMachineID(),
                            mid.getMachineText(), -1);

                    if (machineCol != null && !machineCol.isEmpty()) {
                        int devTypeInt = (devOrig.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);
                        boolean tester =
                                dataStore.isRelationshipPending(dev.getDeviceUuid(), mid.getMachineID(),
                                        mid.getMachineText());

                        // The device update (pending false) and acceptDevice run only when the
                        // data store still reports this device-machine pair as pending.
                        if (tester) {
                            dev.setPending(false);
                            dataStore.updateDeviceMeta(dev.getDeviceUuid(), dev);
                            dataStore.acceptDevice(dev.getDeviceUuid(), mid.getMachineID(), mid.getMachineText());
                        } else {
                            throw new KLMException("CTGKM1425E", new Object[]{dev.getDeviceUuid()});
                        }
                        String devTypeStr = null;
                        // A family type of -1 skips the type-name lookup. The resolved name is
                        // used only to decide whether the machine record is updated.
                        if (mid.getFamilyType() != -1) {
                            KLMDeviceType devType = dataStore.lookupDeviceType(mid.getFamilyType());
                            if (devType != null) {
                                devTypeStr = devType.getName();
                            }
                        }
                        // The machine record is left alone only when neither a type name was
                        // resolved nor any machine text was supplied. Otherwise its text is
                        // written with the machine text, which may be null.
                        if (devTypeStr == null && mid.getMachineText() == null) {

                        } else {
                            dataStore.updateMachine(mid.getUuid(), mid.getMachineText(), null);
                        }

                        debug.trace(CLASS, className, "acceptPendingMachineDevice",
                                "machine relationship will be accepted ");
                        APIUtil.auditResourceMgmtEventSuccess(this, "modify", KLMMachineDeviceUUID);
                        return 0;
                    } else {
                        throw new KLMException("CTGKM1408E");
                    }


                } else if (relationship == null) {

                    DataStoreLocal dataStore = APIUtil.getDataStore();

                    KLMDevice testDev = null;
                    if (KLMMachineDeviceUUID != null) {
                        try {
                            testDev = dataStore.lookupDevice(KLMMachineDeviceUUID, true);

                        } catch (Exception exc) {
                            testDev = null;
                        }
                    }

                    if (testDev != null) { // transitive device
                        int devTypeInt = (testDev.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);

                        // A plain device that is already accepted is refused. Otherwise its full
                        // record is written back with pending false and the version raised by one.
                        if (!testDev.isPending()) {
                            throw new KLMException("CTGKM1425E", new Object[]{KLMMachineDeviceUUID});
                        }
                        debug.trace(CLASS, className, "acceptPendingMachineDevice",
                                "device will be set autopending false ");
                        testDev.setPending(false);
                        int version = testDev.getVersion();
                        testDev.setVersion(version + 1);
                        dataStore.updateDeviceMeta(KLMMachineDeviceUUID, testDev);
                    } else {
                        debug.trace(CLASS, className, "acceptPendingMachineDevice",
                                "mach/Dev UUID: " + KLMMachineDeviceUUID);
                        StringTokenizer tokenizer = new StringTokenizer(KLMMachineDeviceUUID, "#");
                        String deviceUUID = null;
                        String machineUUID = null;
                        // Only an id with exactly two "#"-separated tokens fills both uuids. With
                        // any other count, both stay null and the lookups below receive null.
                        if (tokenizer.countTokens() == 2) {
                            deviceUUID = tokenizer.nextToken();
                            machineUUID = tokenizer.nextToken();
                        }

                        // The second token is a machine identifier uuid, resolved to its machine
                        // id for the relationship checks. An unknown machine fails with a
                        // KLMException.
                        KLMMachineIdentifier machDev = dataStore.lookupMachine(machineUUID);
                        String machID = null;

                        if (machDev != null) {
                            machID = machDev.getMachineID();
                        } else {
                            throw new KLMException("CTGKM1408E");
                        }
                        // The relationship must still be pending under (device uuid, machine id,
                        // null text); otherwise both values go into the exception message.
                        boolean tester = dataStore.isRelationshipPending(deviceUUID, machID, null);
                        if (tester) {

                        } else {
                            throw new KLMException("CTGKM1425E", new Object[]{deviceUUID, machID});
                        }

                        KLMDevice inDev = null;
                        try {
                            inDev = dataStore.lookupDevice(deviceUUID, true);
                        } catch (Exception exc) {
                            inDev = null;
                        }

                        int devTypeInt = (inDev.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);
                        // The device's own pending flag is cleared, through a partial record
                        // carrying only pending and the next version, only if it is still pending.
                        // The relationship is accepted either way.
                        if (inDev != null && inDev.isPending()) {
                            KLMDevice updateDev = new KLMDevice();
                            updateDev.setPending(false);
                            int version = inDev.getVersion();
                            updateDev.setVersion(version + 1);
                            dataStore.updateDeviceMeta(deviceUUID, updateDev);
                        }
                        dataStore.acceptDevice(deviceUUID, machID, null);

                        debug.trace(CLASS, className, "acceptPendingMachineDevice",
                                "machine relationship will be accepted ");
                    }
                    APIUtil.auditResourceMgmtEventSuccess(this, "modify", KLMMachineDeviceUUID);
                    return 0;

                } else {
                    // Reached when a relationship object is given but has no device. Success is
                    // audited and 1 is returned, with no data changed.
                    APIUtil.auditResourceMgmtEventSuccess(this, "modify", KLMMachineDeviceUUID);
                    return 1;
                }

            } finally {
                // The inner finally releases the three locks in reverse order on every path after
                // they were acquired, including the early returns above.
                debug.trace(KLMLOCKS, className, "acceptPendingMachineDevice", "release locks");
                KLMLock.unlock(
                        new KLMLock[]{KLMLock.deviceWriteLock, KLMLock.machineWriteLock, KLMLock.backupRestoreReadLock});
            }

        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "acceptPendingMachineDevice",
                    "Error acceptPendingMachineDevice: " + e.getMessage());
            throw e;
        } finally {

            if (excpt != null) {
                debug.trace(CLASS, className, "acceptPendingMachineDevice", excpt);
                // Failures of this accept are audited under the "create" action.
                APIUtil.auditResourceMgmtEventFailure(this, "create", KLMMachineDeviceUUID,
                        excpt);
            }
            debug.serviceExit(CLASS, className, "acceptPendingMachineDevice");
        }
    }

    /**
     * Rejects either a pending device, when KLMMachineDeviceUUID names a device, or a pending
     * relationship given as "device#machine". It requires Device_Add on the device's type. For a
     * relationship, it deletes the device too if the device itself is still pending, and runs the
     * DS5K key group cleanup when the device's family is DS5K. It returns 0 on success.
     */
    public int rejectPendingMachineDevice(KLMUserSession user, String KLMMachineDeviceUUID)
            throws KLMException {
        debug.serviceEntry(CLASS, className, "rejectPendingMachineDevice");

        KLMException excpt = null;
        boolean locksacquired = false;

        try {
            if (KLMMachineDeviceUUID == null) {
                throw new KLMException("CTGKM0560E", new Object[]{"machine device uuid"});
            }

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDevice testDev = null;

            if (KLMMachineDeviceUUID != null) {
                try {

                    // Looked up before the locks are taken. Any exception is treated as "not a
                    // device", which selects the composite-id path.
                    testDev = dataStore.lookupDevice(KLMMachineDeviceUUID, true);
                } catch (Exception exc) {
                    testDev = null;
                }
            }
            debug.trace(KLMLOCKS, className, "rejectPendingMachineDevice",
                    "acquire locks");

            try {
                KLMLock.tryLocks(
                        new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.machineWriteLock, KLMLock.deviceWriteLock});
            } catch (Exception e) {
                debug.trace(KLMLOCKS, className, "rejectPendingMachineDevice", e);
                throw new KLMException("CTGKM3101E");
            }

            // From here on, the finally block releases all three locks in reverse order.
            locksacquired = true;

            if (testDev == null) {
                // Only two "#"-separated tokens fill both uuids. With any other count, deviceUUID
                // stays null and the device lookup below decides the outcome.
                StringTokenizer tokenizer = new StringTokenizer(KLMMachineDeviceUUID, "#");
                String deviceUUID = null;
                String machineUUID = null;
                if (tokenizer.countTokens() == 2) {
                    deviceUUID = tokenizer.nextToken();
                    machineUUID = tokenizer.nextToken();
                }

                // For a composite id, the device named by the first token must exist, and its
                // stored type drives the permission check.
                KLMDevice testDev1 = dataStore.lookupDevice(deviceUUID, true);
                if (testDev1 == null) {
                    throw new KLMException("CTGKM0202E", new Object[]{deviceUUID});
                }
                int devTypeInt = (testDev1.getDeviceType());
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt);
                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Device_Add, res);
                KLMMachineIdentifier machDev = dataStore.lookupMachine(machineUUID);
                String machID = null;
                if (machDev != null) {
                    machID = machDev.getMachineID();
                    try {

                        // First attempt: the machine id is passed as the second argument with null
                        // as the third. The catch below also receives the KLMException thrown here
                        // when the relationship is not pending, so a relationship that fails this
                        // check is tried again with the machine id passed as the third argument
                        // instead. Only if that second check also fails is the device reported as
                        // not pending.
                        boolean tester = dataStore.isRelationshipPending(deviceUUID, machID, null);
                        if (!tester) {
                            throw new KLMException("CTGKM1425E", new Object[]{deviceUUID});
                        } else {
                            dataStore.removeDevice(deviceUUID, machID, null);
                        }
                    } catch (Exception exc) {


                        boolean tester = dataStore.isRelationshipPending(deviceUUID, null, machID);

                        if (!tester) {
                            throw new KLMException("CTGKM1425E", new Object[]{deviceUUID});
                        } else {
                            dataStore.removeDevice(deviceUUID, null, machID);
                        }

                    }
                    // The relationship is removed in any case. The device record itself is deleted
                    // only while the device is still pending, so an accepted device survives the
                    // removal of one of its pending relationships.
                    if (testDev1.isPending()) {
                        KLMDeviceType devTypeTest = APIUtil.getDataStore().lookupDeviceType(testDev1.getDeviceType());
                        dataStore.deleteDevice(testDev1.getDeviceUuid());
                        if (devTypeTest.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                            deleteGroupForDS5K(testDev1);
                        }
                    }
                    // Success is audited with the device uuid from the composite id, not with the
                    // composite id itself.
                    APIUtil.auditResourceMgmtEventSuccess(this, "delete", testDev1.getDeviceUuid());
                    return 0;
                } else {
                    throw new KLMException("CTGKM1408E");
                }
            } else {
                // Plain-device path. After the permission check and pending check, the device is
                // deleted by the given uuid, and the DS5K group cleanup follows for that family.
                int devTypeInt = (testDev.getDeviceType());
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt);

                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Device_Add, res);

                debug.trace(CLASS, className, "rejectPendingMachineDevice",
                        "device will be deleted");

                if (!testDev.isPending()) {
                    throw new KLMException("CTGKM1425E", new Object[]{KLMMachineDeviceUUID});
                }
                // The type is resolved before deleteDevice, and its base family decides whether
                // deleteGroupForDS5K runs afterwards.
                KLMDeviceType devTypeTest = APIUtil.getDataStore().lookupDeviceType(testDev.getDeviceType());

                dataStore.deleteDevice(KLMMachineDeviceUUID);
                if (devTypeTest.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                    deleteGroupForDS5K(testDev);
                }
                APIUtil.auditResourceMgmtEventSuccess(this, "delete", KLMMachineDeviceUUID);
                return 0;
            }
        } catch (KLMException e) {
            excpt = e;
            debug.serviceExit(CLASS, className, "rejectPendingMachineDevice",
                    "Error rejectPendingMachineDevice: " + e.getMessage());
            throw e;
        } finally {
            if (locksacquired) {
                debug.trace(KLMLOCKS, className, "rejectPendingMachineDevice",
                        "release locks");
                KLMLock.unlock(new KLMLock[]{
                        KLMLock.deviceWriteLock, KLMLock.machineWriteLock, KLMLock.backupRestoreReadLock});
            }
            if (excpt != null) {
                debug.trace(CLASS, className, "rejectPendingMachineDevice", excpt);
                APIUtil.auditResourceMgmtEventFailure(this, "delete", KLMMachineDeviceUUID,
                        excpt);
            }
            debug.serviceExit(CLASS, className, "rejectPendingMachineDevice");
        }

    }

    /**
     * Answers whether a device-machine relationship is pending. It does not lock, and it checks
     * Device_Add on the device's type whenever a device is found. A relationship object missing
     * either its device or its machine id, and a null composite id, both give false. With a
     * composite id, true needs exactly two tokens, a known machine, and a pending relationship for
     * that machine's id.
     */
    public boolean isMachineDevicePending(KLMUserSession user, KLMMachineDevice relationship, String KLMMachineDeviceUUID)
            throws KLMException {
        debug.serviceEntry(CLASS, className, "isMachineDevicePending");
        DataStoreLocal dataStore = APIUtil.getDataStore();

        if (relationship != null) {
            KLMMachineIdentifier mid = relationship.getMachineID();
            KLMDevice dev = relationship.getDevice();
            if (dev != null && mid != null) {
                String deviceUuid = dev.getDeviceUuid();
                String machineID = mid.getMachineID();
                String machineText = mid.getMachineText();
                KLMDevice testDev = dataStore.lookupDevice(deviceUuid, true);
                int devTypeInt = (testDev.getDeviceType());
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt);

                KLMResource res = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Device_Add, res);
                debug.serviceExit(CLASS, className, "isMachineDevicePending");
                // The relationship's machine text takes part in the pending check here, unlike the
                // composite-id path, which passes null for it.
                return dataStore.isRelationshipPending(deviceUuid, machineID, machineText);
            } else {
                debug.serviceExit(CLASS, className, "isMachineDevicePending");
                return false;
            }
        } else {
            if (KLMMachineDeviceUUID != null) {
                StringTokenizer tokenizer = new StringTokenizer(KLMMachineDeviceUUID, "#");
                String deviceUUID = null;
                String machineID = null;
                if (tokenizer.countTokens() == 2) {
                    deviceUUID = tokenizer.nextToken();
                    machineID = tokenizer.nextToken();
                }
                // Both tokens are present only when the id splits into exactly two parts. In that
                // case the permission is checked only if the device exists, while the machine
                // lookup and pending check run regardless.
                if (deviceUUID != null && machineID != null) {
                    KLMDevice pendingDev = dataStore.lookupDevice(deviceUUID, true);
                    if (pendingDev != null) {
                        int devTypeInt = (pendingDev.getDeviceType());
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt);

                        KLMResource res = new KLMDeviceTypeObject(dType);
                        authService.checkPermission(user, KLMOperation.Device_Add, res);
                    }
                    KLMMachineIdentifier machDev = dataStore.lookupMachine(machineID);
                    debug.serviceExit(CLASS, className, "isMachineDevicePending");
                    return machDev != null
                            && dataStore.isRelationshipPending(deviceUUID, machDev.getMachineID(), null);
                } else {
                    // This branch returns false in any case. The lookup serves only to decide
                    // whether a permission check is made first.
                    KLMDevice testDev = dataStore.lookupDevice(deviceUUID, true);
                    if (testDev == null) {
                        return false;
                    }
                    int devTypeInt = (testDev.getDeviceType());
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(devTypeInt);

                    KLMResource res = new KLMDeviceTypeObject(dType);
                    authService.checkPermission(user, KLMOperation.Device_Add, res);
                    debug.serviceExit(CLASS, className, "isMachineDevicePending");
                    return false;
                }
            } else {

                debug.serviceExit(CLASS, className, "isMachineDevicePending");
                return false;
            }
        }
    }

    /**
     * Converts a missing type into a KLMException, so callers such as acceptPendingDevice can use
     * the result without a null check.
     */
    public KLMDeviceType lookupDeviceType(String deviceTypeName)
            throws KLMException {
        DataStoreLocal dataStore = APIUtil.getDataStore();

        KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceTypeName);

        if (klmDeviceType == null) {
            throw new KLMException("CTGKM3020E", new Object[]{deviceTypeName});
        }

        return klmDeviceType;

    }

    /**
     * Numeric-id counterpart of the lookup above, used for stored device type ids. A missing type
     * raises a KLMException carrying the id.
     */
    public KLMDeviceType lookupDeviceType(int deviceType)
            throws KLMException {
        DataStoreLocal dataStore = APIUtil.getDataStore();

        KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceType);

        if (klmDeviceType == null) {
            throw new KLMException("CTGKM3088E", new Object[]{deviceType});
        }

        return klmDeviceType;

    }

    /**
     * Removes the key group associated with a DS5K-family device, together with its keys and any
     * certificates stored under the keys' aliases. The group is found by KEY group type, the
     * device's sym alias as group name, and the device's type. Only the first match is used. Each
     * deletion failure is audited against the group uuid before being rethrown, either unchanged
     * or as a new KLMException.
     */
    private void deleteGroupForDS5K(KLMDevice device) throws KLMException {
        debug.serviceEntry(CLASS, className, "deleteGroupForDS5K(KLMDevice)");
        KLMGroup search = new KLMGroup();
        KLMGroup group = null;
        search.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
        search.setGroupName(device.getSymAlias());
        search.setDeviceType(device.getDeviceType());
        // No matching group means nothing is deleted and nothing is audited. Only the entry and
        // exit traces are written.
        Collection<KLMGroup> temp = APIUtil.getDataStore().searchGroups(search, true);

        if (temp != null && !temp.isEmpty()) {
            Iterator it = temp.iterator();
            group = (KLMGroup) it.next();
            debug.trace(CLASS, className, "deleteGroupForDS5K", "Find the group " + group.getGroupName());
            String groupUuid = group.getUuid();
            Collection result = null;

            // deleteGroup is called repeatedly on the same group until it returns null, and each
            // call yields a batch of deleted entries to clean up. An empty but non-null batch also
            // repeats the call.
            do {
                try {
                    result = APIUtil.getDataStore().deleteGroup(groupUuid);
                    debug.trace(CLASS, className, "deleteGroupForDS5K", "group uuid " + groupUuid +
                            ", device sym alias " + device.getSymAlias() +
                            ", device type" + device.getDeviceType());
                } catch (KeyAttachedToDeviceException ex) {
                    debug.trace(CLASS, className, "deleteGroupForDS5K", ex);
                    APIUtil.auditResourceMgmtEventFailure(this, "delete", groupUuid, ex);
                    throw ex;
                } catch (GroupDeleteException ex) {
                    debug.trace(CLASS, className, "deleteGroupForDS5K", ex);
                    APIUtil.auditResourceMgmtEventFailure(this, "delete", groupUuid, ex);
                    KLMException ex2 = new KLMException("CTGKM0436E");
                    throw ex2;
                } catch (EntityDeleteException ex) {
                    debug.trace(CLASS, className, "deleteGroupForDS5K", ex);
                    APIUtil.auditResourceMgmtEventFailure(this, "delete", groupUuid, ex);
                    KLMException ex2 = new KLMException("CTGKM0437E");
                    throw ex2;
                } catch (TklmDataStoreException ex) {
                    debug.trace(CLASS, className, "deleteGroupForDS5K", ex);
                    APIUtil.auditResourceMgmtEventFailure(this, "delete", groupUuid, ex);
                    throw ex;
                }
                // if no more entries, result will be null
                if (result != null && result.size() > 0) {
                    debug.trace(CLASS, className, "deleteGroupForDS5K", "deleted one or more entries in the group");
                    // process each entries
                    Iterator iter = result.iterator();
                    // Holds the key store of the previous key in this batch. It is looked up again
                    // only when the store name changes, compared case-insensitively. For example,
                    // keys from stores A, A, B cause two lookups. It is reset for every batch and
                    // used only in the trace.
                    KLMKeyStore store = null;
                    while (iter.hasNext()) {
                        Object entry = iter.next();
                        // Entries that are not KLMKey instances are skipped, with no cleanup.
                        if (entry instanceof KLMKey) {
                            KLMKey deletedKey = (KLMKey) entry;
                            debug.trace(CLASS, className, "deleteGroupForDS5K", "deleted KLMKey=" + deletedKey);
                            if (store == null) {
                                KLMKeyStore klmStore = new KLMKeyStore();
                                klmStore.setKeyStoreName(deletedKey.getKeyStoreName());
                                store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
                            } else {
                                // if store is not null, let's see if we already have the key store
                                if (!store.getKeyStoreName().equalsIgnoreCase(deletedKey.getKeyStoreName())) {
                                    KLMKeyStore klmStore = new KLMKeyStore();
                                    klmStore.setKeyStoreName(deletedKey.getKeyStoreName());
                                    store = APIUtil.getKeyStore(APIUtil.getDataStore(), klmStore);
                                }
                            }
                            debug.trace(CLASS, className, "deleteGroupForDS5K", "key store is " + store);
                            // look up a certificate stored under the key's alias
                            KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByAlias(deletedKey.getAlias(), deletedKey.getKeyStoreName());
                            if (klmCert != null) {
                                debug.trace(CLASS, className, "deleteGroupForDS5K", "this entry has certificate chain");
                                try {
                                    // A failure to delete the certificate metadata is only traced,
                                    // so key material removal continues for this entry.
                                    APIUtil.getDataStore().deleteCertificateMeta(deletedKey.getAlias(), deletedKey.getKeyStoreName(), true);
                                } catch (KLMException ex) {
                                    debug.trace(CLASS, className, "deleteGroupForDS5K", ex);
                                }
                            } else {
                                debug.trace(CLASS, className, "deleteGroupForDS5K", "this entry does not have certificate chain");
                            }

                            if (entry != null) {
                                debug.trace(CLASS, className, "deleteGroupForDS5K", "delete key");
                                // Key material is removed by the key's uuid after the metadata
                                // steps above.
                                APIUtil.getDataStore().removeKeyMaterial(deletedKey.getUUID());
                            }
                            if (klmCert != null) {
                                debug.trace(CLASS, className, "deleteGroupForDS5K", "delete certificate");
                                // Certificate material is removed under the key's uuid, not under
                                // a certificate id.
                                APIUtil.getDataStore().removeCertificateMaterial(deletedKey.getUUID());
                            }
                        }

                    }

                }

            } while (result != null);
            debug.trace(CLASS, className, "deleteGroupForDS5K", "deleted the key group UUID :" + groupUuid);
            // The audited resource here is a descriptive message containing the group uuid, not
            // the bare uuid.
            APIUtil.auditResourceMgmtEventSuccess(this, "delete", "deleted the key group UUID :" + groupUuid);
        }
        debug.serviceExit(CLASS, className, "deleteGroupForDS5K(KLMDevice)");
    }

    /**
     * Enforces the length limit on device text for DS5K-family devices, where more than 96
     * characters fails with a KLMException. lookupDeviceType throws for an unknown stored type
     * before any check. Other families pass here, and acceptPendingDevice refuses text for them
     * later.
     */
    private void validateDeviceTextForDS5k(KLMDevice device, String devText) throws KLMException {
        KLMDeviceType oDevType = lookupDeviceType(device.getDeviceType());
        if (device != null && oDevType != null) {
            if (oDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
                // String.length counts UTF-16 code units, so the 96 limit is in code units, not
                // bytes or visible characters.
                if (devText.length() > 96) {
                    throw new KLMException("CTGKM1701E");
                }
            }
        }
    }

}
