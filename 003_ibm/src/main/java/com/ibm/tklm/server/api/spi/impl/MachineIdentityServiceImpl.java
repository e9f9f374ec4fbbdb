/*
 * Manages machine identifiers and the links between machines and devices. Each public method first
 * validates its arguments, then resolves the machine or device through the DataStoreLocal from
 * APIUtil.getDataStore(), then runs an authorization check. Only after that does it pass the read
 * or write to the data store, recording debug traces and an audit event along the way. The
 * authorization step scans the user's accessible resources for the operation and takes the first
 * KLMDeviceTypeObject that matches the target family or type. It then checks permission against
 * that object's instance id, or against the family or type value itself when nothing matches.
 * Methods that touch a machine-device link add a second check against the device's own type.
 * Argument, lookup and permission checks all run before any data-store write, so a rejected
 * request changes no stored data.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.MachineIdentityServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MachineIdentityServiceImpl extends MachineIdentityServiceSpi {

	/**
	 * Shared tracer from APIUtil, used for the entry, exit and trace calls under the "klmapi"
	 * component.
	 */
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Fully qualified class name passed to every debug call so trace records name this class.
	 */
	private static String className = MachineIdentityServiceImpl.class.getName();
    /**
     * Fetched from ServiceFactory once per instance, when the field initializers run before the
     * constructor body. Every method uses it both to list accessible resources and to check
     * permissions.
     */
    private AuthorizationService authService = ServiceFactory.getAuthorizationService();

	/**
	 * The body only logs entry and exit; the authService initializer has already run by the time
	 * it executes.
	 */
	public MachineIdentityServiceImpl() throws KLMException {
		debug.serviceEntry("klmapi", className, "PendingAutoServiceImpl()");
		debug.serviceExit("klmapi", className, "PendingAutoServiceImpl()");
    }

	/**
	 * Adds machine identifier.
	 * 
	 * @param machineID as String
	 * @param machineText as String
	 * @return none.
	 * 
	 */
	@Override
	public void addMachine(KLMUserSession user, String machineID, String machineText, String familyType) throws KLMException {
		// Order of steps: require a family name, resolve it to a device type, authorize
		// Machine_Add on that family, then require a machine ID. After that it rejects a duplicate
		// ID, rejects duplicate non-empty text, and only then writes.
		debug.serviceEntry("klmapi", className, "addMachine", new Object[]{machineID, machineText});
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType dType = new KLMDeviceType();
		
		// lookupDeviceType(String) in this class throws CTGKM3020E for an unknown name, so an
		// unknown family stops here with that message.
		KLMDeviceType devGroup = null;
		if (null != familyType) {
			devGroup = this.lookupDeviceType(familyType);
		}
		else {
			// A null family is rejected with CTGKM3026E before any lookup or permission check is
			// made.
			throw new KLMException("CTGKM3026E", new Object[]{familyType});
		}

		if (devGroup != null) {
			
			// Holds the first accessible resource whose base family equals the requested family;
			// it stays null when nothing matches.
			KLMDeviceTypeObject found = null;
			
            // A null or empty result skips the scan entirely, so the check below falls back to the
            // family value.
            Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_Add);
            if ((testRes != null) && (testRes.isEmpty() == false)) {
                Iterator testIter = testRes.iterator();
                while (testIter.hasNext()) {
                    Object testObj = testIter.next();

                    // Entries that are not device-type objects are skipped, and the break keeps
                    // the first match in iteration order.
                    if (testObj instanceof KLMDeviceTypeObject) {
                        KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                        KLMDeviceType devType = testDevObj.getDeviceType();
                        if (devType.getBaseDeviceFamily() == devGroup.getBaseDeviceFamily()) {
                        	found = testDevObj;
                        	break;
                        }
                    }
                }
            }
            // Example: if the user may add machines for a device type with base family 3 and
            // instance id 17, and the requested family's base is 3, the check targets instance 17.
            // With no such entry it targets instance 3, the base family value itself.
            if (found != null) {
    			dType.setInstanceId(found.getDeviceType().getInstanceId());
            } else {
            	dType.setInstanceId(devGroup.getBaseDeviceFamily());
            }						
			
			KLMResource res = new KLMDeviceTypeObject(dType);
	        // The permission check comes before the null test on machineID, so a caller without
	        // Machine_Add permission is refused on permission even when no machine ID was given.
	        authService.checkPermission(user, KLMOperation.Machine_Add, res);
	        
			if (machineID == null) {
				// A missing machine ID is audited as a failed create, with the null ID as the
				// audit target, and rejected with CTGKM1400E.
				APIUtil.auditResourceMgmtEventFailure(this, "create", machineID, new KLMException());
				throw new KLMException("CTGKM1400E", new Object[]{machineID});
			}
			//Check for Machine-id and machine text
			Collection<KLMMachineIdentifier> devRet = dataStore.lookupMachines(machineID, null, -1);
			if (devRet != null && !devRet.isEmpty()) {
				APIUtil.auditResourceMgmtEventFailure(this, "create", machineText, new KLMException());
				throw new KLMException("CTGKM1426E", new Object[]{machineText});
			} else {
				// Machine text is optional. Only non-empty text is checked for uniqueness, so null
				// or "" skips the second search and two machines may both have no text.
				if(machineText != null && !machineText.equalsIgnoreCase("")) {
					Collection<KLMMachineIdentifier> devRet1 = dataStore.lookupMachines(null, machineText, -1);
					if (devRet1 != null && !devRet1.isEmpty()) {
						APIUtil.auditResourceMgmtEventFailure(this, "create", machineText, new KLMException());
						throw new KLMException("CTGKM1418E", new Object[]{machineText});
					}
				}
			}

			// Reached only after every check above has passed; a successful create is audited
			// under the machine ID.
			dataStore.addMachine(machineID, machineText, familyType);
			APIUtil.auditResourceMgmtEventSuccess(this, "create", machineID);
			debug.serviceExit("klmapi", className, "addMachine");
		}
		else {
			// Error for a family that resolved to no device type.
			throw new KLMException("CTGKM3020E", new Object[]{familyType});
		} 
	}

	/**
	 * Removes the specified machine.
	 * 
	 * @param machineID as String, machineText as String
	 * @return none.
	 * 
	 */
	@Override
	public void deleteMachine(KLMUserSession user, String machineUuid, String machineID, String machineText) throws KLMException {
		// The machine can be named by UUID, by ID, by text, or by any mix of these, but at least
		// one must be given. Otherwise CTGKM1401E is thrown without an audit entry.
		debug.serviceEntry("klmapi", className, "deleteMachine", new Object[]{machineUuid, machineText});
		if (machineUuid == null && machineText == null && machineID == null) {
			throw new KLMException("CTGKM1401E", new Object[]{machineUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType dType = new KLMDeviceType();		
		KLMMachineIdentifier mid = null;
		Collection<KLMMachineIdentifier> machID = null;
		// With a UUID, the stored machine must exist, or the failure is audited and CTGKM1408E is
		// thrown. Any ID or text also given must match the stored values, ignoring case, or
		// CTGKM1435E is thrown without an audit entry.
		if(machineUuid != null) {
			mid = dataStore.lookupMachine(machineUuid);
			if(mid == null) {
				APIUtil.auditResourceMgmtEventFailure(this, "delete", machineUuid, new KLMException());
				throw new KLMException("CTGKM1408E");

			} else if(machineID != null && (! machineID.equalsIgnoreCase(mid.getMachineID()))) {
				debug.trace("klmapi", className, "deleteMachine", "Machine ID=" + machineID + " does not match UUID=" +  machineUuid);
				throw new KLMException("CTGKM1435E");

			} else if(machineText != null && (! machineText.equalsIgnoreCase(mid.getMachineText()))) {
				debug.trace("klmapi", className, "deleteMachine", "Machine Text=" + machineText + " does not match UUID=" +  machineUuid);
				throw new KLMException("CTGKM1435E");
			}
			// The caller's ID and text are replaced by the stored values, so the device check and
			// delete below use what the store holds. Example: a stored ID "ABC" given as "abc"
			// passes the match test, and "ABC" is used from here on.
			machineID = mid.getMachineID();
			machineText = mid.getMachineText();

		} else {
			// Without a UUID, the machine is found by ID and/or text and the first result is
			// taken. Its UUID and text fill in, while machineID keeps the caller's value, which
			// may be null when only text was supplied.
			machID = dataStore.lookupMachines(machineID, machineText, -1);
			if (machID == null || machID.isEmpty()) {
				throw new KLMException("CTGKM1408E");
			}
			mid = machID.iterator().next();
			machineUuid = mid.getUuid();
			machineText = mid.getMachineText();
		}
		
		// Same first-match scan as in addMachine, but under Machine_Delete and compared against
		// the stored machine's family type.
		KLMDeviceTypeObject found = null;
		
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_Delete);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                    	found = testDevObj;
                    	break;
                    }
                }
            }
        }
        // The target is the matched resource's instance id, or the machine's family type when no
        // resource matched.
        if (found != null) {
			dType.setInstanceId(found.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(mid.getFamilyType());
        }						

        KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Machine_Delete, res);
        	
		// A machine that still has any linked device cannot be deleted. The listing uses the ID
		// and text resolved above, and the refusal is audited and raised as CTGKM1419E with the
		// UUID and text.
		Collection<KLMDevice> devices = dataStore.listDevices(machineID, machineText);
		if ((devices != null) && (devices.isEmpty() == false)) {
			APIUtil.auditResourceMgmtEventFailure(this, "delete", machineUuid, new KLMException());
			throw new KLMException("CTGKM1419E", new Object[]{machineUuid, machineText});
		}
		
		// Removes the machine by its resolved UUID and text.
		dataStore.deleteMachine(machineUuid, machineText);
		dataStore.deleteMachine(machineUuid, machineText);
		// A successful delete is audited under the UUID.
		APIUtil.auditResourceMgmtEventSuccess(this, "delete", machineUuid);
		debug.serviceExit("klmapi", className, "deleteMachine");
	}

	@Override
    public void updateMachine(KLMUserSession user, String machineUuid, String machineText, String familyType) throws KLMException {
        // Only the UUID identifies the machine here, so a null UUID is rejected with CTGKM1402E
        // before any lookup.
        debug.serviceEntry("klmapi", className, "updateMachine", new Object[]{machineUuid, machineText});
        if (machineUuid == null) {
            throw new KLMException("CTGKM1402E", new Object[]{machineUuid});
        }
        DataStoreLocal dataStore = APIUtil.getDataStore();
        KLMDeviceType dType = new KLMDeviceType();      
        KLMMachineIdentifier mid = null;
        // An unknown UUID yields CTGKM1417E without an audit entry.
        mid = dataStore.lookupMachine(machineUuid);
        if(mid == null) {
            throw new KLMException("CTGKM1417E", new Object[]{machineUuid});
        } 

        // First-match scan under Machine_Update against the machine's current family type, with
        // the same fallback to the family value when nothing matches.
        KLMDeviceTypeObject foundOne = null;
        
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_Update);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                        foundOne = testDevObj;
                        break;
                    }
                }
            }
        }
        if (foundOne != null) {
            dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
            dType.setInstanceId(mid.getFamilyType());
        }                       

        KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Machine_Update, res);

        // Holds the resolved device type for an optional new family; it stays null when familyType
        // is null.
        KLMDeviceType devType = null;

        // A non-null family must exist (CTGKM1403E) and have the DS5K base family, compared
        // through the enum ordinal (CTGKM1404E); both failures are audited. When both pass, a
        // second Machine_Update check runs against that type's instance id, reusing dType so it
        // now holds the new type.
        if (null != familyType) {
            devType = dataStore.lookupDeviceType(familyType);
            if (devType == null) {
                APIUtil.auditResourceMgmtEventFailure(this, "modify", familyType, new KLMException());
                throw new KLMException("CTGKM1403E", new Object[]{familyType});
            } else if (devType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()){
                APIUtil.auditResourceMgmtEventFailure(this, "modify", familyType, new KLMException());
                throw new KLMException("CTGKM1404E");
            } else {
                //Check whether the user has device type specific permission
                dType.setInstanceId(devType.getInstanceId());
                KLMResource res2 = new KLMDeviceTypeObject(dType);
                authService.checkPermission(user, KLMOperation.Machine_Update, res2);
            }
        }

		
        //Check for machine text
        if(machineText != null && !machineText.equalsIgnoreCase("")) {
            Collection<KLMMachineIdentifier> machRet = dataStore.lookupMachines(null, machineText, -1);
            if (machRet != null && !machRet.isEmpty())   {
			    KLMMachineIdentifier found = machRet.iterator().next();
			    if (!found.getUuid().equalsIgnoreCase(mid.getUuid())) {
			        APIUtil.auditResourceMgmtEventFailure(this, "create", machineText, new KLMException());
			        throw new KLMException("CTGKM1418E", new Object[]{machineText});
                   }
            }
        }


        
        
        // Reached only after the UUID, permission, family and text checks; a successful change is
        // audited under "modify" with the UUID.
        dataStore.updateMachine(machineUuid, machineText, null);
        APIUtil.auditResourceMgmtEventSuccess(this, "modify", machineUuid);
        debug.serviceExit("klmapi", className, "updateMachine");
    }



	@Override
    public void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws KLMException {
        // Delegates with acceptPendingDevices set to false, so a device in pending state is
        // refused through this overload.
        addDevice(user, deviceUuid, machineID, machineText, pendingAuto, false);
    }
	
	@Override
            public void addDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText, boolean pendingAuto, boolean acceptPendingDevices) throws KLMException {
                // Needs a machine ID or machine text, plus a device UUID. Unlike removeDevice,
                // these two argument failures are not audited.
                debug.serviceEntry("klmapi", className, "addDevice", new Object[]{machineID, machineText});
                if (machineID == null && machineText == null) {
                    throw new KLMException("CTGKM1401E", new Object[]{machineID});
                }
                if (deviceUuid == null) {
                    throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
                DataStoreLocal dataStore = APIUtil.getDataStore();
                KLMDevice dev = null;
                try {
                    // A device in pending state is refused with CTGKM1406E unless
                    // acceptPendingDevices is true.
                    dev = dataStore.lookupDevice(deviceUuid, true);
                    if (dev.isPending() && !acceptPendingDevices) {
                        APIUtil.auditResourceMgmtEventFailure(this, "create", deviceUuid, new KLMException());
                        throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
                    }
		} catch (TklmDataStoreException ex) {
                    // One data-store message id is rethrown unchanged. Every other data-store
                    // failure from the lookup is audited and turned into CTGKM1406E.
                    if (ex.getMessageID().equalsIgnoreCase("CTGKM0914W")) {
                        throw ex;
                    }
                    APIUtil.auditResourceMgmtEventFailure(this, "create", deviceUuid, new KLMException());
                    throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
		}

		// Only devices whose type has the DS5K base family, compared by ordinal, can be linked to
		// a machine; others fail with CTGKM1404E.
		KLMDeviceType devTypeDev = dataStore.lookupDeviceType(dev.getDeviceType());
        	if (devTypeDev.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			throw new KLMException("CTGKM1404E");
	
		}
		// The machine must exist; the first result of the ID/text search is used.
		Collection<KLMMachineIdentifier> machID = dataStore.lookupMachines(machineID, machineText, -1);
		if (machID == null || machID.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}
		
		KLMMachineIdentifier mid = machID.iterator().next();

		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceTypeObject foundOne = null;
		
        // Resources are listed for Machine_Add, but here they are matched by instance id against
        // the device's type rather than by base family.
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_Add);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getInstanceId() == dev.getDeviceType()) {
                    	foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        // A matched resource has an instance id equal to the device's type, so both branches set
        // the same instance id. Example: device type 12 gives a check on instance 12 either way.
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(dev.getDeviceType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        // Both permission checks use DeviceMachine_Add; the second is made explicitly against the
        // device's own type id.
        authService.checkPermission(user, KLMOperation.DeviceMachine_Add, res);
        
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceMachine_Add, res2);
        
		// An existing link between this device and machine is refused with CTGKM1427E. Otherwise
		// the link is stored with the pendingAuto flag.
		boolean isRelationship = dataStore.isMachineAffinity(deviceUuid, machineID, machineText);
		if(!isRelationship) {
			dataStore.addDevice(deviceUuid, machineID, machineText, pendingAuto);
			// Builds the audit detail from whichever identifiers were given. Example: ID "M1" and
			// text "lab" give "Machine ID:M1 Machine Text:lab". Text alone gives " Machine
			// Text:lab" with a leading space, and the event reads "Device UUID:<uuid> " followed
			// by that.
			String machinedata = "";
			if (machineID != null && !machineID.isEmpty()) {
				machinedata = "Machine ID:" + machineID;
			}
			if (machineText != null && !machineText.isEmpty()) {
				machinedata = machinedata + " Machine Text:" + machineText;
			}

			APIUtil.auditResourceMgmtEventSuccess(this, "create",
					"Device UUID:" + deviceUuid + " " + machinedata);
			debug.serviceExit("klmapi", className, "addDevice");
		} else {
			throw new KLMException("CTGKM1427E", new Object[] { machineID,
					deviceUuid, machineText });
		}
	}


	/**
	 * Removes device from specified machine.
	 * 
	 * @param deviceUuid as String, family (machineID or machineText) 
	 * @return none.
	 * 
	 */
	@Override
	public void removeDevice(KLMUserSession user, String deviceUuid, String machineID, String machineText) throws KLMException {
		// Unlike addDevice, a missing machine identifier or device UUID is audited as a failed
		// delete before the exception is thrown.
		debug.serviceEntry("klmapi", className, "removeDevice", new Object[]{machineID, machineText, deviceUuid});
		if (machineID == null && machineText == null) {
			APIUtil.auditResourceMgmtEventFailure(this, "delete", machineID, new KLMException());
			throw new KLMException("CTGKM1401E", new Object[]{machineID});
		}
		if (deviceUuid == null) {
			APIUtil.auditResourceMgmtEventFailure(this, "delete", deviceUuid, new KLMException());
			throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();

		KLMDevice dev = null;
		try {
			// Lookup failures get the same handling as in addDevice. The pending state is not
			// checked here, so a pending device can be unlinked.
			dev = dataStore.lookupDevice(deviceUuid, true);
		} catch (TklmDataStoreException ex) {

			if (ex.getMessageID().equalsIgnoreCase("CTGKM0914W")) {

				throw ex;

			}

			APIUtil.auditResourceMgmtEventFailure(this, "delete", deviceUuid,

				new KLMException());

			throw new KLMException("CTGKM1406E", new Object[] { deviceUuid });

		}
		 
		// The machine must exist (CTGKM1408E); the first result of the ID/text search is used.
		Collection<KLMMachineIdentifier> machIDs = dataStore.lookupMachines(machineID, machineText, -1);
		if (machIDs == null || machIDs.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}
		KLMMachineIdentifier mid = machIDs.iterator().next();
		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceTypeObject foundOne = null;
		
        // Resources for Machine_Delete are matched by instance id against the device's type. The
        // permission checks below then use DeviceMachine_Delete.
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_Delete);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getInstanceId() == dev.getDeviceType()) {
                    	foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(dev.getDeviceType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceMachine_Delete, res);
        
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceMachine_Delete, res2);
        
		// Only an existing link can be removed; otherwise CTGKM1436E is thrown with the device
		// UUID and machine ID, without an audit entry.
		boolean isRelationship = dataStore.isMachineAffinity(deviceUuid, machineID, machineText);
		if (isRelationship){
			dataStore.removeDevice(deviceUuid, machineID, machineText);

			APIUtil.auditResourceMgmtEventSuccess(this, "delete", deviceUuid);
			debug.serviceExit("klmapi", className, "removeDevice");
		} else {
			throw new KLMException("CTGKM1436E",new Object[] { deviceUuid, machineID });
		}
	}

	/**
	 * Validates machine-device relationship.
	 * 
	 * @param deviceUuid as String, family (machineID or machineText) 
	 * @return true if the device is related to the machine.
	 * 
	 */
	@Override
	public boolean isMachineAffinity(KLMUserSession user, String deviceUuid, String machineID, String machineText)  throws KLMException {
		// Validates the arguments, resolves the device and the machine, and checks
		// IsMachineAffinity permission twice. The first check is on the machine's family via the
		// resource scan, the second on the device's own type. It then returns the data store's
		// answer for the link.
		debug.serviceEntry("klmapi", className, "isMachineAffinity", new Object[]{machineID, machineText, deviceUuid});

		if (machineID == null && machineText == null) {
			throw new KLMException("CTGKM1401E", new Object[]{machineID});
		}
		if (deviceUuid == null) {
			throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDevice dev = null;
		try {
			dev = dataStore.lookupDevice(deviceUuid, true);
		} catch (TklmDataStoreException ex) {
			if (ex.getMessageID().equalsIgnoreCase("CTGKM0914W")) {
				throw ex;
			}
			throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
		}
		Collection<KLMMachineIdentifier> machID = dataStore.lookupMachines(machineID, machineText, -1);
		if (machID == null || machID.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}
		
		KLMMachineIdentifier mid = machID.iterator().next();

		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceTypeObject foundOne = null;
		
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.IsMachineAffinity);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    // Unlike addDevice and removeDevice, the scan here matches base family against
                    // the machine's family type, not instance id against the device type.
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                        foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(mid.getFamilyType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.IsMachineAffinity, res);
        
		// dType is reused, so the second check replaces the family-derived id with the device's
		// type id.
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.IsMachineAffinity, res2);
        

		// The exit trace and the success audit are both recorded before the data-store query in
		// the return statement runs.
		debug.serviceExit("klmapi", className, "isMachineAffinity");
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", deviceUuid);
		return dataStore.isMachineAffinity(deviceUuid, machineID, machineText);
	}

	@Override
	public boolean isRelationshipPending(KLMUserSession user, String deviceUuid, String machineID, String machineText)  throws KLMException {
		// Follows the same validation and two-check authorization as isMachineAffinity, under the
		// same IsMachineAffinity operation, and records no audit event.
		debug.serviceEntry("klmapi", className, "isRelationshipPending", new Object[]{machineID, machineText, deviceUuid});

		if (machineID == null && machineText == null) {
			throw new KLMException("CTGKM1401E", new Object[]{machineID});
		}
		if (deviceUuid == null) {
			throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();
		// This lookup has no handler around it: a null result becomes CTGKM1406E, and a data-store
		// exception passes out as thrown.
		KLMDevice dev = dataStore.lookupDevice(deviceUuid, true);
		if (dev == null) {
			throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
		}
		Collection<KLMMachineIdentifier> machID = dataStore.lookupMachines(machineID, machineText, -1);
		if (machID == null || machID.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}

		KLMMachineIdentifier mid = machID.iterator().next();

		KLMDeviceType dType = new KLMDeviceType();

		KLMDeviceTypeObject foundOne = null;

        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.IsMachineAffinity);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                        foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(mid.getFamilyType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.IsMachineAffinity, res);
        
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.IsMachineAffinity, res2);
        

		debug.serviceExit("klmapi", className, "isRelationshipPending");
		return dataStore.isRelationshipPending(deviceUuid, machineID, machineText);
	}


	/**
	 * Lists machines added for a specified family type.
	 *
	 * @param familyType as String
	 * @return Collection<Machineidentifier> machines.
	 * 
	 */
	@Override
	public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType) throws KLMException {
		// Resolves the family, authorizes Machine_List on it with the same first-match scan as
		// addMachine, and returns every machine stored for the family.
		debug.serviceEntry("klmapi", className, "listMachines", new Object[]{familyType});
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceType devGroup = null;
		if (null != familyType) {
			// The data store is queried directly rather than through the class helper, so an
			// unknown family returns null and reaches the CTGKM3020E branch below.
			devGroup = dataStore.lookupDeviceType(familyType);
		}
		else {
			throw new KLMException("CTGKM3026E", new Object[]{familyType});
		}

		if (devGroup != null) {
			
			KLMDeviceTypeObject foundOne = null;
			
			Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_List);
	        if ((testRes != null) && (testRes.isEmpty() == false)) {
	            Iterator testIter = testRes.iterator();
	            while (testIter.hasNext()) {
	                Object testObj = testIter.next();

	                if (testObj instanceof KLMDeviceTypeObject) {
	                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
	                    KLMDeviceType devType = testDevObj.getDeviceType();
	                    if (devType.getBaseDeviceFamily() == devGroup.getBaseDeviceFamily()) {
	                    	foundOne = testDevObj;
	                    	break;
	                    }
	                }
	            }
	        }
	        if (foundOne != null) {
				dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
	        } else {
	        	dType.setInstanceId(devGroup.getBaseDeviceFamily());
	        }						
			KLMResource res = new KLMDeviceTypeObject(dType);
	        authService.checkPermission(user, KLMOperation.Machine_List, res);
	        
			debug.serviceExit("klmapi", className, "listMachines");
			// The success audit is recorded before the list is fetched.
			APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", familyType);
	        
			// The family name is passed as given, not the resolved device type.
			return dataStore.listMachines(familyType);
			
		}
		else {
			throw new KLMException("CTGKM3020E", new Object[]{familyType});
		} 


	}

	/**
	 * Lists devices added for a specified machine
	 * 
	 * @param machineId as String, machineText as String
	 * @return Collection<Device> devices.
	 * 
	 */
	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText) throws KLMException {
		// The machine is resolved only to find its family type for the DeviceMachine_List check.
		// The listing itself is queried again by the caller's ID and text.
		debug.serviceEntry("klmapi", className, "listDevices", new Object[]{machineID, machineText});
		if (machineID == null && machineText == null) {
			throw new KLMException("CTGKM1401E", new Object[]{machineID});
		}

		DataStoreLocal dataStore = APIUtil.getDataStore();
		Collection<KLMMachineIdentifier> machIDs = dataStore.lookupMachines(machineID, machineText, -1);
		if (machIDs == null || machIDs.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}
		KLMMachineIdentifier mid = machIDs.iterator().next();
		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceTypeObject foundOne = null;
		
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.DeviceMachine_List);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                    	foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(mid.getFamilyType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceMachine_List, res);
        
		debug.serviceExit("klmapi", className, "listDevices");
		// The audit target is the machine ID, which is null when the caller gave only text.
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", machineID);

		return dataStore.listDevices(machineID, machineText);
	}

	/**
	 * Lists machines added to a specified device.
	 * 
	 * @param deviceUuid as String
	 * @return Collection<Machine> machines.
	 * 
	 */
	@Override
	public Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid) throws KLMException {
		// Needs only a device UUID. Permission is checked once, under MachineAffinity_List,
		// directly on the device's type id, with no resource scan.
		debug.serviceEntry("klmapi", className, "listMachinesAffinities", new Object[]{deviceUuid});

		if (deviceUuid == null) {
			throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();

		KLMDevice dev = null;
		try {
			// Only the one rethrown message id escapes unchanged; every other data-store failure
			// becomes CTGKM1406E, without an audit entry.
			dev = dataStore.lookupDevice(deviceUuid, true);
		} catch (TklmDataStoreException ex) {
			if (ex.getMessageID().equalsIgnoreCase("CTGKM0914W")) {
				throw ex;
			}
			throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
		}

		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.MachineAffinity_List, res2);

		debug.serviceExit("klmapi", className, "listMachinesAffinities");
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", deviceUuid);

		return dataStore.listMachinesAffinities(deviceUuid);

	}



	/**
	 * lookupDeviceType
	 * 
	 * 
	 */
	public KLMDeviceType lookupDeviceType(String deviceTypeName) throws KLMException {

		// Resolves a device type by name and turns a null result into CTGKM3020E, so callers never
		// get null back. addMachine relies on this.
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceTypeName);
		if (klmDeviceType == null) {
			throw new KLMException("CTGKM3020E", new Object[]{deviceTypeName});
		}

		return klmDeviceType;
	}
	
	/**
	 * The numeric form of the lookup: a null result becomes CTGKM3088E carrying the number.
	 */
	public KLMDeviceType lookupDeviceType(int deviceType) throws KLMException {

		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType klmDeviceType = dataStore.lookupDeviceType(deviceType);
		if (klmDeviceType == null) {
			throw new KLMException("CTGKM3088E", new Object[]{deviceType});
		}

		return klmDeviceType;
	}


	@Override
	public Collection<KLMDevice> listDevices(KLMUserSession user, String machineID, String machineText, int offset, int count) throws KLMException {
		// Same checks as the unpaged listDevices. offset and count are handed to the data store
		// unchanged, with no range check here.
		debug.serviceEntry("klmapi", className, "listDevices", new Object[]{machineID, machineText, offset, count});
		if (machineID == null && machineText == null) {
			throw new KLMException("CTGKM1401E", new Object[]{machineID});
		}

		DataStoreLocal dataStore = APIUtil.getDataStore();
		Collection<KLMMachineIdentifier> machIDs = dataStore.lookupMachines(machineID, machineText, -1);
		if (machIDs == null || machIDs.isEmpty()) {
			throw new KLMException("CTGKM1408E");
		}
		KLMMachineIdentifier mid = machIDs.iterator().next();
		KLMDeviceType dType = new KLMDeviceType();
		
		KLMDeviceTypeObject foundOne = null;
		
        Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.DeviceMachine_List);
        if ((testRes != null) && (testRes.isEmpty() == false)) {
            Iterator testIter = testRes.iterator();
            while (testIter.hasNext()) {
                Object testObj = testIter.next();

                if (testObj instanceof KLMDeviceTypeObject) {
                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                    KLMDeviceType devType = testDevObj.getDeviceType();
                    if (devType.getBaseDeviceFamily() == mid.getFamilyType()) {
                    	foundOne = testDevObj;
                    	break;
                    }
                }
            }
        }
        if (foundOne != null) {
			dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
        } else {
        	dType.setInstanceId(mid.getFamilyType());
        }						
		KLMResource res = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.DeviceMachine_List, res);
        
		debug.serviceExit("klmapi", className, "listDevices");
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", machineID);

		return dataStore.listDevices(machineID, machineText, offset, count);
	}

	@Override
	public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count) throws KLMException {
		// Paged form of listMachines. A null family is tested first and yields CTGKM3026E; an
		// unknown family yields CTGKM3020E from the nested else.
		debug.serviceEntry("klmapi", className, "listMachines", new Object[]{familyType, offset, count});
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType dType = new KLMDeviceType();
		
		if (null != familyType) {
			KLMDeviceType devGroup = dataStore.lookupDeviceType(familyType);
			if (devGroup != null) {
				
				KLMDeviceTypeObject foundOne = null;
				
				Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_List);
		        if ((testRes != null) && (testRes.isEmpty() == false)) {
		            Iterator testIter = testRes.iterator();
		            while (testIter.hasNext()) {
		                Object testObj = testIter.next();

		                if (testObj instanceof KLMDeviceTypeObject) {
		                    KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
		                    KLMDeviceType devType = testDevObj.getDeviceType();
		                    if (devType.getBaseDeviceFamily() == devGroup.getBaseDeviceFamily()) {
		                    	foundOne = testDevObj;
		                    	break;
		                    }
		                }
		            }
		        }
		        if (foundOne != null) {
					dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
		        } else {
		        	dType.setInstanceId(devGroup.getBaseDeviceFamily());
		        }						
				KLMResource res = new KLMDeviceTypeObject(dType);
		        authService.checkPermission(user, KLMOperation.Machine_List, res);
		        
				debug.serviceExit("klmapi", className, "listMachines");
				APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", familyType);
		        
				// offset and count are passed through unchanged to the data store.
				return dataStore.listMachines(familyType, offset, count);
				
			}
			else {
				throw new KLMException("CTGKM3020E", new Object[]{familyType});
			} 
		}
		else {
			throw new KLMException("CTGKM3026E", new Object[]{familyType});
		}

	}

	@Override
    public Collection<KLMMachineIdentifier> listMachines(KLMUserSession user, String familyType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
            // Same family resolution and Machine_List check as the other listMachines forms. The
            // paging, sort column, filters, count flag and count holder are all handed to the data
            // store as given.
            debug.serviceEntry("klmapi", className, "listMachines", new Object[]{familyType, offset, count});

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDeviceType dType = new KLMDeviceType();

            if (null != familyType) {
                KLMDeviceType devGroup = dataStore.lookupDeviceType(familyType);
                if (devGroup != null) {

                    KLMDeviceTypeObject foundOne = null;

                    Collection<KLMResource> testRes = authService.getAccessibleResources(user, KLMOperation.Machine_List);
                    if ((testRes != null) && (testRes.isEmpty() == false)) {
                        Iterator testIter = testRes.iterator();
                        while (testIter.hasNext()) {
                            Object testObj = testIter.next();

                            if (testObj instanceof KLMDeviceTypeObject) {
                                KLMDeviceTypeObject testDevObj = (KLMDeviceTypeObject)testObj;
                                KLMDeviceType devType = testDevObj.getDeviceType();
                                if (devType.getBaseDeviceFamily() == devGroup.getBaseDeviceFamily()) {
                                    foundOne = testDevObj;
                                    break;
                                }
                            }
                        }
                    }
                    if (foundOne != null) {
                        dType.setInstanceId(foundOne.getDeviceType().getInstanceId());
                    } else {
                        dType.setInstanceId(devGroup.getBaseDeviceFamily());
                    }						
                    KLMResource res = new KLMDeviceTypeObject(dType);
                    authService.checkPermission(user, KLMOperation.Machine_List, res);

                    debug.serviceExit("klmapi", className, "listMachines");
                    APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", familyType);

                    // Any filling of cntHolder happens inside the data store; nothing here reads
                    // or writes it.
                    return dataStore.listMachines(familyType, offset, count, sortCol, filters, needCount, cntHolder);

                } else {
                    throw new KLMException("CTGKM3020E", new Object[]{familyType});
                } 
            } else {
		throw new KLMException("CTGKM3026E", new Object[]{familyType});
            }
    }

	@Override
	public Collection<KLMMachineIdentifier> listMachinesAffinities(KLMUserSession user, String deviceUuid, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		// Same device resolution and single MachineAffinity_List check as the unpaged form.
		// Paging, sorting, filtering and count arguments are passed to the data store unchanged.
		debug.serviceEntry("klmapi", className, "listMachinesAffinities", new Object[]{deviceUuid});

		if (deviceUuid == null) {
			throw new KLMException("CTGKM1405E", new Object[]{deviceUuid});
		}
		DataStoreLocal dataStore = APIUtil.getDataStore();

		KLMDevice dev = null;
		try {
			dev = dataStore.lookupDevice(deviceUuid, true);
		} catch (TklmDataStoreException ex) {
			if (ex.getMessageID().equalsIgnoreCase("CTGKM0914W")) {
				throw ex;
			}
			throw new KLMException("CTGKM1406E", new Object[]{deviceUuid});
		}

		KLMDeviceType dType = new KLMDeviceType();
		dType.setInstanceId(dev.getDeviceType());
		KLMResource res2 = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.MachineAffinity_List, res2);

		debug.serviceExit("klmapi", className, "listMachinesAffinities");
		APIUtil.auditResourceMgmtEventSuccess(this, "retrieve", deviceUuid);

		// Returns the data store's result as is, with no further filtering by permission.
		return dataStore.listMachinesAffinities(deviceUuid, offset, count, sortCol, filters, needCount, cntHolder);

	}



}
