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
 * Each write or entity call is wrapped so that a TklmDataStoreException marks the container
 * transaction rollback-only before being rethrown. The caller gets the original exception and
 * nothing written in the transaction is committed. Calls outside such a try block pass their
 * exceptions on without that mark.
 */
public class DataStoreBean implements SessionBean  {
	/**
	 * Used only to mark the current transaction rollback-only on the error paths, so every catch
	 * block needs it to be non-null.
	 */
	private SessionContext mySessionCtx;

	public Collection<KLMDevice> searchDevicesMeta(KLMDevice searchTemplate, String[] deviceTypeNames,
			int offset, int count,String sortCol, Map filters,	boolean needCount, CountHolder cntHolder, boolean caller ) 
	throws TklmDataStoreException {
		Collection<KLMDevice> devices = null;
		try{
			DeviceMetaDataEntity deviceMetaDataEntity = DeviceMetaDataEntity.getInstance();
			// The entity always receives true as its last argument; the caller parameter is not
			// read.
			devices = deviceMetaDataEntity.searchByTemplate(searchTemplate, deviceTypeNames, offset, count, sortCol, filters, needCount, cntHolder, true);
			return devices;
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public int getKeyCountInKeyStore(String keystoreName, String keyAliasPattern, int[] keyState, String[] keyType, String[] deviceTypeNames)
	throws TklmDataStoreException {
		int count =-1;
		try{
			KeyMetaDataEntity kmde = KeyMetaDataEntity.getInstance();
			count = kmde.getKeyCountInKeyStore(keystoreName, keyAliasPattern,keyState, keyType, deviceTypeNames);
			return count;
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public void addMachine(String machineID, String machineText, String familyType) throws TklmDataStoreException{
		KLMMachineIdentifier mi = new KLMMachineIdentifier();
		mi.setMachineID(machineID);
		mi.setMachineText(machineText);
		// The stored family type is always 4, whatever familyType holds; the argument is never
		// read.
		int familyTypeInt = 4;
		mi.setFamilyType(familyTypeInt);
		try{
			MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
			mmde.create(mi);
		}
		catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * A non-null machineUuid is deleted directly and machineText is ignored. With a null uuid the
	 * machine is found by text, and only the first match is deleted. No match means nothing is
	 * deleted and no exception is thrown.
	 */
	public void deleteMachine(String machineUuid, String machineText) throws TklmDataStoreException{
		MachineMetaDataEntity mmde = MachineMetaDataEntity.getInstance();
		try{
			if(machineUuid == null){
				KLMMachineIdentifier mi = new KLMMachineIdentifier();
				mi.setMachineText(machineText);
				MachineMetaDataSearch mmds = MachineMetaDataSearch.getInstance();
				Collection<KLMMachineIdentifier> mir = mmds.searchByTemplate(mi);
				if(mir!=null && !mir.isEmpty()){
					Iterator miriter = mir.iterator();
					// Only the first element is used, so with several matches the choice follows
					// the order of the returned collection.
					KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
					mmde.delete(mirout.getUuid());
				}
			}else{
				mmde.delete(machineUuid);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Only non-null arguments are copied into the update record, and a family name that
	 * DeviceTypeEntity does not know leaves the family unset. If no machine exists for
	 * machineUuid, nothing is updated and the method returns normally.
	 */
	public void updateMachine(String machineUuid, String machineText,
			String familyType) throws TklmDataStoreException {

		MachineMetaDataUpdate mmdu = MachineMetaDataUpdate.getInstance();

		KLMMachineIdentifier machID = new KLMMachineIdentifier();
		machID.setUuid(machineUuid);
		if (machineText != null) {
			machID.setMachineText(machineText);
		}

		if (familyType != null) {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(familyType);
			if (type != null) {
				machID.setFamilyType(type.getInstanceId());
			}
		}
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		// This lookup runs outside the try block, so a failure here propagates without marking the
		// transaction rollback-only.
		KLMMachineIdentifier test = mds.lookup(machineUuid);
		try{
			if (test != null) {
				// The update record carries the version currently stored for the machine, not a
				// version supplied by the caller.
				int version = test.getVersion();
				machID.setVersion(version);
				mmdu.update(machineUuid, machID);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	/**
	 * The machine is resolved by machineID first; machineText is consulted only when machineID is
	 * null. If neither resolves, machUUID stays null and the link is still created with a null
	 * machine uuid.
	 */
	public void addDevice(String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws TklmDataStoreException{
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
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
		// pendingAuto marks the link pending and stamps the current time as its pending date;
		// otherwise the pending flag keeps the default of KLMMachineDevice.
		if(pendingAuto){
			kmd.setPending(true);
			kmd.setPendingDate(new Date());
		}
		if(pendingAuto){
			kmd.setPendingDate(new Date());
		}
		try{
			mdf.create(kmd);
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}

	}

	/**
	 * Resolves the machine the same way as addDevice. When no machine matches, no delete is
	 * attempted and the call is a no-op.
	 */
	public void removeDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceFactory mdf = MachineDeviceFactory.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		try{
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
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * Clears the pending flag on the machine/device link. The version written is the resolved
	 * machine record's version plus one, for example machine version 3 gives 4. When the machine
	 * does not resolve, nothing is updated.
	 */
	public void acceptDevice(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceUpdate mdu = MachineDeviceUpdate.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		KLMMachineIdentifier mirout = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		try{
			if(machUUID != null){
				int version = mirout.getVersion();
				KLMMachineDevice kmd = new KLMMachineDevice();
				kmd.setPending(false);
				kmd.setVersion(version+1);
				mdu.update(machUUID, deviceUuid, kmd);
			}
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	/**
	 * True only when a link row exists for the resolved machine and deviceUuid. If neither
	 * identifier resolves, lookup is still called with a null machine uuid.
	 */
	public boolean isMachineAffinity(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);
		if (kmd != null){
			return true;
		}else{
			return false;
		}
	}

	public Collection<KLMMachineDevice> listPendingMachineDevices() throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		return mdevs.searchByPending(true);
	}

	/**
	 * True only when the link exists and is flagged pending; a missing link and an accepted link
	 * both give false.
	 */
	public boolean isRelationshipPending(String deviceUuid, String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}
		KLMMachineDevice kmd = mdevs.lookup(machUUID, deviceUuid);

		if (kmd != null){
			if(kmd.isPending()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}


	/**
	 * A negative familyType and null or empty strings leave that field out of the search template,
	 * so it does not constrain the search.
	 */
	public Collection<KLMMachineIdentifier> lookupMachines(String machineID, String machineText, int familyType) throws TklmDataStoreException{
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

		return mds.searchByTemplate(machine);

	}

	/**
	 * A null or empty family lists every machine. An unknown family name returns null rather than
	 * an empty collection.
	 */
	public Collection<KLMMachineIdentifier> listMachines(String familyType) throws TklmDataStoreException{
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		if(familyType == null || "".equals(familyType)){
			return mds.searchAll();
		} else {
			KLMDeviceType type = DeviceTypeEntity.getInstance().lookup(
					familyType);
			if (type != null) {
				KLMMachineIdentifier machID = new KLMMachineIdentifier();
				machID.setFamilyType(type.getInstanceId());
				return mds.searchByTemplate(machID);
			} else {
				return null;
			}
		}

	}

	public KLMMachineIdentifier lookupMachine(String machineUUID) throws TklmDataStoreException{
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		return mds.lookup(machineUUID);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid) throws TklmDataStoreException{
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		return mds.findAllMachines(deviceUuid);
	}

	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,CountHolder cntHolder) throws TklmDataStoreException{
		MachineDeviceSearch mds = MachineDeviceSearch.getInstance();
		return mds.findAllMachines(deviceUuid,offset,count,sortCol,filters,needCount,cntHolder);
	}

	/**
	 * Returns null when both identifiers are null. If an identifier is given but matches no
	 * machine, findAllDevices is called with a null uuid.
	 */
	public Collection<KLMDevice> listDevices(String machineID, String machineText) throws TklmDataStoreException{
		MachineDeviceSearch mdevs = MachineDeviceSearch.getInstance();
		MachineMetaDataSearch mds = MachineMetaDataSearch.getInstance();
		String machUUID = null;
		if(machineID != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineID(machineID);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else if(machineText != null){
			KLMMachineIdentifier mid = new KLMMachineIdentifier();
			mid.setMachineText(machineText);
			Collection<KLMMachineIdentifier> midCol = mds.searchByTemplate(mid);
			if(midCol!=null && !midCol.isEmpty()){
				Iterator miriter = midCol.iterator();
				KLMMachineIdentifier mirout = (KLMMachineIdentifier) miriter.next();
				machUUID = mirout.getUuid();
			}
		}else{
			return null;
		}
		return mdevs.findAllDevices(machUUID);
	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType) throws TklmDataStoreException{
		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try{
			// The cast throws ClassCastException if the entity returns a List that is not an
			// ArrayList. The empty list created above is replaced either way.
			result = (ArrayList) dte.getDeviceFamilyList(deviceFamilyType);
			return result;
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
	}

	public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType, int offset, int count,
			String sortCol, Map<String,String> filters, boolean needCount,CountHolder cntHolder,String type, Collection excludedFamilies,Collection permissions) throws TklmDataStoreException{
		ArrayList<KLMDeviceType> result = new ArrayList<KLMDeviceType>();
		DeviceTypeEntity dte = DeviceTypeEntity.getInstance();
		try{
			result = (ArrayList) dte.getDeviceFamilyList(deviceFamilyType,offset,count,sortCol,filters,needCount,cntHolder, type, excludedFamilies, permissions);
			return result;
		}catch(TklmDataStoreException tdse){
			mySessionCtx.setRollbackOnly();
			throw tdse;
		}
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
	 * Returns license records, not a number. A null group returns all licenses. A known group
	 * returns a one-element collection holding its license. An unknown group, or a group with no
	 * license, returns null.
	 */
	public Collection<KLMLicenseInfo> countLicense(String deviceGroup)
			throws TklmDataStoreException {
		LicenseMetaDataSearch licenseSearch = LicenseMetaDataSearch.getInstance();
		try {
			if(deviceGroup != null){
				DeviceTypeEntity devTypeEntity = DeviceTypeEntity.getInstance();
				KLMDeviceType type = devTypeEntity.lookup(deviceGroup);
				if (type != null) {
					KLMLicenseInfo singleLicense = licenseSearch.lookup(type.getInstanceId());
					if (singleLicense != null) {
						Collection<KLMLicenseInfo> klmLicenses = new ArrayList<KLMLicenseInfo>();
						klmLicenses.add(singleLicense);
						return klmLicenses;
					}
				}
			}else {
				return licenseSearch.searchAll();
			}
		}
		catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
		return null;
	}

	public boolean existKeysWithNoBackup() throws TklmDataStoreException{
		KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
		try {
			return keyEntity.existKeysWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
	}

	public boolean existCertificatesWithNoBackup() throws TklmDataStoreException{
		CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
		try {
			return certEntity.existCertificatesWithNoBackup();
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;

		}
	}

	public boolean existObjectsWithNoBackup() throws TklmDataStoreException {
		try {
			// The || chain short-circuits: the first entity reporting unbacked objects ends the
			// check, so later entities are not queried. The order is devices, device types,
			// clients, then machines.
			boolean exists =
			DeviceMetaDataEntity.getInstance().existsDeviceWithNoBackup() ||
			DeviceTypeEntity.getInstance().existsDeviceTypeWithNoBackup()||
			ClientEntity.getInstance().existsClientWithNoBackup()|| MachineMetaDataEntity.getInstance().existsMachinesWithNoBackup();

			return exists;
		} catch (TklmDataStoreException ex) {
			mySessionCtx.setRollbackOnly();
			throw ex;
		}
	}

}
