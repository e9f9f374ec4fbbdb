package com.ibm.tklm.server.db.ejb;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.ClientEntity;
import com.ibm.tklm.server.db.dao.DeviceMetaDataEntity;
import com.ibm.tklm.server.db.dao.DeviceTypeEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;
import com.ibm.tklm.server.db.dao.LicenseEntity;
import com.ibm.tklm.server.db.dao.LicenseMetaDataSearch;
import com.ibm.tklm.server.db.dao.MachineDeviceFactory;
import com.ibm.tklm.server.db.dao.MachineDeviceSearch;
import com.ibm.tklm.server.db.dao.MachineDeviceUpdate;
import com.ibm.tklm.server.db.dao.MachineMetaDataEntity;
import com.ibm.tklm.server.db.dao.MachineMetaDataSearch;
import com.ibm.tklm.server.db.dao.MachineMetaDataUpdate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean that forwards each call to a data-store singleton. When a call throws
 * TklmDataStoreException, it marks the container transaction rollback-only before rethrowing, so
 * earlier writes in the same transaction are not committed.
 */
public class DataStoreBean implements SessionBean {
	private SessionContext mySessionCtx;

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames,
			int offset, int count, String sortCol, Map filters, boolean needCount, 
			CountHolder cntHolder, boolean caller) throws TklmDataStoreException {

		Collection<KLMDevice> devices = null;

		try {
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity
					.getInstance();
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate,
					deviceTypeNames, offset, count, sortCol, filters, needCount, 
					cntHolder, true);

		} catch (TklmDataStoreException tdse) {
			// Marks the transaction rollback-only before rethrowing, so the caller's transaction
			// cannot commit after the failure. Every catch block in this bean follows the same
			// pattern.
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return devices;
	}

	public int getKeyCountInKeyStore(String keystoreName,
			String keyAliasPattern, int[] keyState,
			String[] keyType, String[] deviceTypeNames)
			throws TklmDataStoreException {
		int count = -1;
		try {
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			count = kmde.getKeyCountInKeyStore(keystoreName, keyAliasPattern,
					keyState, keyType, deviceTypeNames);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return count;
	}

	public void addMachine(String machineID, String machineText,
			String familyType) throws TklmDataStoreException {
		KLMMachineIdentifier mi = new KLMMachineIdentifier();
		mi.setMachineID(machineID);
		mi.setMachineText(machineText);
		
		// The familyType argument is ignored; a fixed family is assigned
		int familyTypeInt = 4;

		mi.setFamilyType(familyTypeInt);
		try {
			MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
			mmde.create(mi);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	/**
	 * A non-null machineUuid is deleted directly and machineText is ignored. With a null UUID, the
	 * machine is resolved by text and the first match from the search is deleted. If nothing
	 * matches, nothing is deleted and no exception is thrown.
	 */
	public void deleteMachine(String machineUuid, String machineText)
			throws TklmDataStoreException {
		MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
		try {
			if (machineUuid == null) {
				KLMMachineIdentifier mi = new KLMMachineIdentifier();
				mi.setMachineText(machineText);
				MachineMetaDataSearch mmds = MachineMetaDataSearch.getInstance();
				Collection<KLMMachineIdentifier> mir = mmds.searchByTemplate(mi);
				if (mir != null && !mir.isEmpty()) {
					Iterator miriter = mir.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					mmde.delete(mirout.getUuid());
				}
			} else {
				mmde.delete(machineUuid);
			}
			
			} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Only the fields given as non-null are set on the update template. A familyType name that
	 * does not resolve to a device type leaves the family unchanged.
	 */
	public void updateMachine(String machineUuid, String machineText,
			String familyType) throws TklmDataStoreException {
		MachineMetaDataUpdate mmdu = MachineMetaDataUpdate.getInstance();
		KLMMachineIdentifier machID = new KLMMachineIdentifier();
		int version = 0;
		machID.setUuid(machineUuid);
		
		if (machineText != null) {
			machID.setMachineText(machineText);
		}

		if (familyType != null) {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				machID.setFamilyType(type.getInstanceId());
			}
		}
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// This lookup runs outside the try block, so a failure here is rethrown without marking
		// the transaction rollback-only.
		KLMMachineIdentifier test = mds.lookup(machineUuid);
		try {
			// An unknown machineUuid makes the call a silent no-op. Otherwise the stored version
			// is copied onto the update template before it is passed on.
			if (test != null) {
				version = test.getVersion();
				machID.setVersion(version);
				mmdu.update(machineUuid, machID);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}
	
	/**
	 * The machine is resolved by machineID when that is non-null, and by machineText only when
	 * machineID is null. When several machines match, the first one the iterator returns is used.
	 * If neither identifier resolves, the relationship is still created with a null machine UUID.
	 */
	public void addDevice(String deviceUuid, String machineID,
			String machineText, boolean pendingAuto) throws TklmDataStoreException {
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol!= null && !midCol.isEmpty()) { 
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		KLMMachineDevice kmd = new KLMMachineDevice();
		KLMDevice dev = new KLMDevice();
		KLMMachineIdentifier mach = new KLMMachineIdentifier();
		dev.setDeviceUuid(deviceUuid);
		mach.setUuid(machUUID);
		kmd.setMachineID(mach);
		kmd.setDevice(dev);
		// Only relationships created with pendingAuto set are marked pending and get a pending
		// date. Otherwise the pending fields are left at their defaults.
		if (pendingAuto){
			kmd.setPending(true);
			kmd.setPendingDate(new Date());
		}

		if (pendingAuto){
			kmd.setPendingDate(new Date());
		}

		try {
			mdf.create(kmd);

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	/**
	 * Machine resolution follows the same rule as addDevice: machineID first, then machineText,
	 * then the first match.
	 */
	public void removeDevice(String deviceUuid, String machineID, String machineText)
	throws TklmDataStoreException {
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol!= null && !midCol.isEmpty()) { 
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		try {
			// If no machine is resolved, nothing is deleted and no exception is thrown.
			if(machUUID != null){
				KLMMachineDevice kmd = new KLMMachineDevice();
				KLMDevice dev = new KLMDevice();
				KLMMachineIdentifier mach = new KLMMachineIdentifier();
				dev.setDeviceUuid(deviceUuid);
				mach.setUuid(machUUID);
				kmd.setMachineID(mach);
				kmd.setDevice(dev);

				mdf.delete(kmd);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * The pending flag is cleared on the machine/device relationship. If no machine is resolved,
	 * the call does nothing.
	 */
	public void acceptDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException {
		MachineDeviceUpdate mdu = MachineDeviceUpdate.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		KLMMachineIdentifier mirout = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		try {
			if (machUUID != null){
				// The new version is taken from the resolved machine record, not from the
				// relationship. For example, a machine at version 3 writes version 4.
				int version = mirout.getVersion();
				KLMMachineDevice kmd = new KLMMachineDevice();
				kmd.setPending(false);
				kmd.setVersion(version + 1);
				mdu.update(machUUID, deviceUuid, kmd);
			}

		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Returns true whenever a relationship row exists, pending or not. machUUID stays null when
	 * neither identifier is given or nothing matches, and that null is passed to lookup as is.
	 */
	public boolean isMachineAffinity(String deviceUuid, String machineID,
			String machineText) throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		if (kmd != null) {
			return true;
		} else {
			return false;
		}
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		return mdevs.searchByPending(true);
	}

	/**
	 * Returns true only when the relationship exists and is flagged pending. A missing
	 * relationship gives false, the same as an accepted one.
	 */
	public boolean isRelationshipPending(String deviceUuid, String machineID,
			String machineText) throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol!= null && !midCol.isEmpty()) { 
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
		
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		if (kmd != null) {
			if (kmd.isPending()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * A negative familyType leaves the family out of the template, so it does not filter. Null and
	 * empty strings are treated alike, and either one leaves that field unfiltered.
	 */
	public Collection<KLMMachineIdentifier> lookupMachines(String machineID,
			String machineText, int familyType) throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		KLMMachineIdentifier machine = new KLMMachineIdentifier();
		if (familyType >= 0) {
			machine.setFamilyType(familyType);
		}
		if (machineID != null && !"".equals(machineID)) {
			machine.setMachineID(machineID);
		}
		if (machineText != null && !"".equals(machineText)) {
			machine.setMachineText(machineText);
		}
		return (mds.searchByTemplate(machine));

	}

	/**
	 * A null or empty family name returns every machine. A name that matches no device type
	 * returns null rather than an empty collection.
	 */
	public Collection<KLMMachineIdentifier> listMachines(String familyType)
	throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		if (familyType != null && !"".equals(familyType)) {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
				return (mds.searchByTemplate(machID));
			} else {
				return null;
			}
		} else {
			return mds.searchAll();
		}
	}

	public KLMMachineIdentifier lookupMachine(String machineUUID)
	throws TklmDataStoreException {
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		return mds.lookup(machineUUID);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(
			String deviceUuid) throws TklmDataStoreException {
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		return (mds.findAllMachines(deviceUuid));
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid,
								int offset, int count, String sortCol, Map<String, String> filters, 
								boolean needCount, CountHolder cntHolder) 
								throws TklmDataStoreException {
		
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		return (mds.findAllMachines(deviceUuid, offset, count, sortCol, filters, needCount, cntHolder));
	}

	/**
	 * Returns null only when both identifiers are null. If machineID is given but matches no
	 * machine, findAllDevices is still called, with a null machine UUID.
	 */
	public Collection<KLMDevice> listDevices(String machineID, String machineText)
	throws TklmDataStoreException {
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if (machineID != null) {
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if (midCol != null && !midCol.isEmpty()) {
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		} else 
			if (machineText != null) {
				KLMMachineIdentifier mid = new KLMMachineIdentifier();
				mid.setMachineText(machineText);
				Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
				if (midCol != null && !midCol.isEmpty()) {
					Iterator miriter = midCol.iterator();
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					machUUID = mirout.getUuid();
				}
			}
			else {
				return null;
			}

		return (mdevs.findAllDevices(machUUID));

	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType)
	throws TklmDataStoreException {

		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();

		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try {
			// The entity's result is cast to ArrayList. Any other List type would throw
			// ClassCastException here. The ArrayList created above is only a placeholder that this
			// assignment replaces.
			result = (ArrayList<KLMDeviceType>) dte.getDeviceFamilyList(deviceFamilyType);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	
	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType, int offset, int count,
			String sortCol, Map<String, String> filters, boolean needCount, 
			CountHolder cntHolder, String type, Collection excludedFamilies, Collection permissions) 
				throws TklmDataStoreException {

		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();

		try {
			// The same ArrayList cast rule applies to the paged variant.
			result = (ArrayList<KLMDeviceType>) dte.getDeviceFamilyList(deviceFamilyType,
					offset, count, sortCol, filters, needCount, cntHolder, type, 
					excludedFamilies, permissions);
		} catch (TklmDataStoreException tdse) {
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
		return result;
	}
	

	public void importLicense(KLMLicenseInfo licenseInfo)
			throws TklmDataStoreException {
		LicenseEntity licenseEntity = LicenseEntity.getInstance();
		try {
			licenseEntity.update(licenseInfo);
			
		} catch (TklmDataStoreException ex) {
				mySessionCtx.setRollbackOnly();
			throw ex;
		}
		
	}

	/**
	 * A null deviceGroup returns all licenses. A group name with no device type, or a device type
	 * with no license, returns null. Otherwise the result is a one-element list.
	 */
	public Collection<KLMLicenseInfo> countLicense(String deviceGroup)
			throws TklmDataStoreException {
		LicenseMetaDataSearch licenseSearch = LicenseMetaDataSearch.getInstance();
		try {
			if(deviceGroup != null) {
				DeviceTypeEntity devTypeEntity = DeviceTypeEntity.getInstance();
				KLMDeviceType type = devTypeEntity.lookup(deviceGroup);
				if (type == null) {
					return null;
				} else {
					KLMLicenseInfo singleLicense = licenseSearch.lookup(type.getInstanceId());
					if (singleLicense == null) {
						return null;
					} else {
						 
						Collection<KLMLicenseInfo> klmLicenses = new ArrayList<KLMLicenseInfo>();
						klmLicenses.add(singleLicense);
						return klmLicenses;
					}
					
				}
						
			} else {
				return licenseSearch.searchAll();
			}
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}
	
	public boolean existKeysWithNoBackup() throws TklmDataStoreException {
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.existKeysWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException {
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.existCertificatesWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}
	
    /**
     * The || operators short-circuit. Checks run in order (devices, device types, clients,
     * machines) and stop at the first entity that reports an object with no backup.
     */
    public boolean existObjectsWithNoBackup() throws TklmDataStoreException {
    	try
        {
    		// A failure in any one check rethrows after the transaction is marked rollback-only,
    		// and the later checks are skipped.
    		boolean exists =
    				DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup() 
    				|| DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup()
    				|| ClientEntity.getInstance().existsClientWithNoBackup()
    				|| MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup();
           return exists;
        }
        catch( TklmDataStoreException ex )
        {
           mySessionCtx.setRollbackOnly();
           throw ex;
        }    	
    }
}
