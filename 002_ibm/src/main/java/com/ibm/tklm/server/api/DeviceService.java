/*
 * Exposes device and device-type operations by forwarding each request, with its user session, to
 * the DeviceServiceSpi given at construction. Most methods are plain pass-throughs. The add,
 * create and delete methods also wrap the SPI call in a change-set context from
 * ChangesetContextUtil. That context is initialized before the call and cleared in a finally
 * block. The delete methods also call commit after the SPI returns, so their order is initialize,
 * SPI work, commit, then clear; an exception from the SPI skips the commit but still reaches the
 * clear.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMChangeSet;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.cs.Device;
import com.ibm.tklm.common.vobjects.cs.DeviceType;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.DeviceServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceService implements KLMService {

	/**
	 * Set once by the constructor and never reassigned; every public method delegates to it, so a
	 * null value here shows up as a NullPointerException on the first call rather than at
	 * construction.
	 */
	private DeviceServiceSpi spi;
	
	/**
	 * Package-private, so instances can only be created from classes in com.ibm.tklm.server.api.
	 */
	DeviceService(DeviceServiceSpi spi) {
		this.spi = spi;
	}
	
	// Main Device Operations
	public boolean addDevice(KLMUserSession user, String deviceName, String deviceType, String[] attributeTypes, Object[] attributeValues) throws KLMException {
		// The same method label is passed to both initialize and clear, tying the two calls to one
		// operation; unlike the delete methods, no commit call is made on this path.
		String method = "addDevice"; 		
		try {
			// Opened before the SPI call so the insert runs with a DEVICE change-set context in
			// place; the finally block clears it whether the SPI returns true, returns false or
			// throws.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method);
			return spi.addDevice(user, deviceName, deviceType, attributeTypes, attributeValues);
		} finally {
			ChangesetContextUtil.clearCSContext(method);			
		}		
	}
	
	public boolean deleteDevice(KLMUserSession user, String deviceUuid) throws KLMException {
				
		String method = "deleteDevice";
		
		try {
			
			// The Device is built from the UUID alone, and its JSON form is what the change-set
			// context receives as the deleted object; no lookup of the device happens in this
			// method.
			Device device = new Device(deviceUuid);
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method, device.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			boolean deviceDeleteStatus = spi.deleteDevice(user, deviceUuid);
			// Reached whenever the SPI call returns without throwing, including when it returns
			// false, so a false delete status is still followed by a commit.
			ChangesetContextUtil.commit();
			return deviceDeleteStatus;
			
		} finally {
			ChangesetContextUtil.clearCSContext(method);			
		}
	}
	
	/**
	 * This and the following list, update, rename and lookup methods are direct pass-throughs with
	 * no change-set context; offset, count, sortCol, filters, needCount and the CountHolder all go
	 * to the SPI unchanged.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession user, Map<String, Object> attributes, String deviceType) throws KLMException {
		return spi.listDevices(user, attributes, deviceType);
	}
	
	public Collection<KLMDevice> listDevices(KLMUserSession user, String[] attributeTypes, Object[] attributeValues, String deviceType) throws KLMException {
		return spi.listDevices(user, attributeTypes, attributeValues, deviceType);
	}
	
	public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType) throws KLMException {
		return spi.listDevices(user, deviceType);
	}
	
	public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType, int offset, int count) throws KLMException {
		return spi.listDevices(user, deviceType, offset, count);
	}
	
	public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.listDevices(user, deviceType, offset, count, sortCol, filters, needCount, cntHolder);
	}
	
	public boolean updateDevice(KLMUserSession user, String deviceUuid, String[] attributeTypes, Object[] attributeValues) throws KLMException {
		return spi.updateDevice(user, deviceUuid, attributeTypes, attributeValues);
	}
	
	/**
	 * Unlike the array-based overload above, this variant returns nothing, so a caller learns of
	 * failure only through KLMException.
	 */
	public void updateDevice(KLMUserSession user, String deviceUuid, KLMDevice deviceAttrs) throws KLMException {		
		spi.updateDevice(user, deviceUuid, deviceAttrs);
	}	
	
	public boolean renameDevice(KLMUserSession user, String oldName, String newName) throws KLMException {
		return spi.renameDevice(user, oldName, newName);
	}
		
	// Device Lookup Operations
	public KLMDevice getDeviceByUuid(KLMUserSession user, String deviceUuid) throws KLMException {
		return spi.getDeviceByUuid(user, deviceUuid);
	}
	
	public KLMDevice getDeviceByAlias1(KLMUserSession user, String aliasOne) throws KLMException {
		return spi.getDeviceByAlias1(user, aliasOne);
	}
	
	public List<KLMDevice> getDeviceByWWN(KLMUserSession user, String wwn) throws KLMException {
		return spi.getDeviceByWWN(user, wwn);
	}
	
	public Object getDeviceEntry(KLMUserSession user, String name) throws KLMException {
		return spi.getDeviceEntry(user, name);
	}
	
	// Device Audits
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate) throws KLMException {
		// The three searchDeviceAudit overloads differ only in how results are bounded: not at
		// all, by offset plus count, or by a single Integer outputCount, each forwarded as given.
		return spi.searchDeviceAudit(user, searchTemplate);
		
	}
	
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate, int offset, int count) throws KLMException {
		return spi.searchDeviceAudit(user, searchTemplate, offset, count);
	}
	
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate, Integer outputCount) throws KLMException {
		return spi.searchDeviceAudit(user, searchTemplate, outputCount);
	}
	
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession user, String deviceSerialNumber) throws KLMException {
		return spi.searchLatestDeviceAuditMetaForDevice(user, deviceSerialNumber);
	}
	
	// Device Type Operations
	public KLMDeviceType createDeviceType(KLMUserSession user, KLMDeviceType deviceType) throws KLMException {
		
		String method = "createDeviceType"; 		
		try {
			// Runs the create inside a DEVICETYPE context; the literal true is forwarded as the
			// SPI's third argument, and, as with addDevice, no commit is issued here.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICETYPE, method);
			return spi.createDeviceType(user, deviceType, true);	
		} finally {
			ChangesetContextUtil.clearCSContext(method);			
		}		
	}
	
	public void deleteDeviceType(KLMUserSession user, int deviceTypeId, boolean force) throws KLMException {
		
		String method = "deleteDeviceType"; 		
		try {					
			// String concatenation turns the int id into the string the DeviceType constructor
			// takes, so 42 becomes "42".
			DeviceType deviceType = new DeviceType("" + deviceTypeId);
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICETYPE, method, deviceType.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);			
			// The force flag is forwarded untouched; the commit on the next line runs only if this
			// call does not throw.
			spi.deleteDeviceType(user, deviceTypeId, force);
			ChangesetContextUtil.commit();			
		} finally {
			ChangesetContextUtil.clearCSContext(method);			
		}		
	}
	
	/**
	 * Two lookup overloads, one keyed by numeric id and one by type name, both forwarded directly.
	 */
	public KLMDeviceType lookupDeviceType(KLMUserSession user, int deviceTypeId) throws KLMException {
		return spi.lookupDeviceType(user, deviceTypeId);
		
	}
	
	public KLMDeviceType lookupDeviceType(KLMUserSession user, String deviceType) throws KLMException {
		return spi.lookupDeviceType(user, deviceType);
		
	}

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate) throws KLMException {
		return spi.searchDeviceTypeByTemplate(user, searchTemplate);
	}
	
	public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession user, KLMDeviceType searchTemplate) throws KLMException {
		return spi.searchModifiableDeviceTypes(user, searchTemplate);
	}
	
	public int addDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String attributeName, String attributeValue) throws KLMException {
		return spi.addDeviceTypeAttribute(user, deviceTypeId, attributeName, attributeValue);
	}
	
	public int removeDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String attributeName) throws KLMException {
		return spi.removeDeviceTypeAttribute(user, deviceTypeId, attributeName);
	}
	
	public Properties getDeviceTypeAttributes(KLMUserSession user, int deviceTypeId) throws KLMException {
		return spi.getDeviceTypeAttributes(user, deviceTypeId);
	}

	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user, Integer deviceFamilyType) throws KLMException {			
		return spi.getDeviceFamilyList(user, deviceFamilyType);		
	}
	
	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user, Integer deviceFamilyType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder, String typ, Collection excludedFamilies, Collection permissions) throws KLMException {			
		// The long form forwards paging, sorting, filtering and counting arguments plus typ,
		// excludedFamilies and permissions; the raw Collection parameters get no element checks at
		// this layer.
		return spi.getDeviceFamilyList(user, deviceFamilyType, offset, count, sortCol, filters, needCount, cntHolder, typ, excludedFamilies, permissions);		
	}

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate, int offset, int count) throws KLMException {
		return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count);
	}
	
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
	}

	/**
	 * Overrides a method declared in the KLMService supertype, the only supertype this class
	 * names.
	 */
	@Override
	public boolean deleteDeviceByAliasOne(KLMUserSession userSession,
			String certAlias) throws KLMException {
		
		String method = "deleteDeviceByAliasOne";
		
		try {
			
			// The (String) cast selects the String constructor for the null argument; with no
			// UUID, the alias set on the next line is what identifies this device to the
			// change-set context.
			Device device = new Device((String)null);
			device.setAlias1(certAlias);
			
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method, device.toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			boolean deviceDeleteStatus = spi.deleteDeviceByAliasOne(userSession, certAlias);
			// Same ordering as deleteDevice: the commit follows only a non-throwing SPI return,
			// and the clear always runs in the finally block.
			ChangesetContextUtil.commit();
			return deviceDeleteStatus;
			
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		
	}

}
