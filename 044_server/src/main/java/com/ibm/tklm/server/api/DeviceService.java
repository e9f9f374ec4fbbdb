/*
 * Exposes device and device-type operations by passing each call to the DeviceServiceSpi it was
 * built with and returning that result unchanged. Operations that change stored data are run
 * inside a change-set context: initialize it with an object type and the method name, call the
 * SPI, and clear it in a finally block. The delete paths also pass a JSON snapshot of the object
 * being removed, tagged SERVICE_DELETE, and commit the change set only after the SPI call returns
 * normally. Lookups, listings, updates, renames and audit searches do not touch the change-set
 * context.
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
	 * Every public method forwards to this SPI; it is set once by the constructor and never
	 * replaced here.
	 */
	private DeviceServiceSpi spi;
			
	
    /**
     * Package-private, so only classes in this package can create the service and choose its SPI.
     */
    DeviceService(
			DeviceServiceSpi spi) {
		super();
		this.spi = spi;
	}

    
	/**
	 * Only initializes and clears the change-set context; no commit is called in this method. The
	 * name and type are passed as given, and the two attribute arrays are forwarded as parallel
	 * arrays.
	 */
	public boolean addDevice(KLMUserSession user, String deviceName, String deviceType, String[] attributeTypes, Object[] attributeValues) throws KLMException {
		String method = "addDevice";		
		 try {
			// Must run before the SPI call so that writes made by the SPI are recorded under the
			// DEVICE object type and this method's name.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method);
			return spi.addDevice(user, deviceName, deviceType, attributeTypes, attributeValues);
		 }
		 finally {
			 // Runs on success and on exception, so a failed add never leaves a context behind for
			 // the next call on this thread of work.
			 ChangesetContextUtil.clearCSContext(method);			
		 }
	}
    
    
    
	public boolean deleteDevice(KLMUserSession user, String deviceUuid) throws KLMException{
		String method = "deleteDevice";
		 try {
			 // The snapshot carries only the UUID, built through Device, so the change set records
			 // which device was removed before it is gone.
			 ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method, new Device(deviceUuid).toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			 boolean deviceDeleteStatus = spi.deleteDevice(user, deviceUuid);
			 // Reached only if the SPI delete returned without throwing; a false status is still
			 // committed.
			 ChangesetContextUtil.commit();
			 return deviceDeleteStatus;
		 }
		 finally {
			 ChangesetContextUtil.clearCSContext(method);			
		 }
	}
    
    
	public Collection<KLMDevice> listDevices(KLMUserSession user,
			Map<String, Object> attributes, String deviceType)
			throws KLMException {
		return spi.listDevices(user, attributes, deviceType);
	}
    
    
    public Collection<KLMDevice> listDevices(KLMUserSession user, String[] attributeTypes, Object[] attributeValues, String deviceType) throws KLMException{
    	return spi.listDevices(user, attributeTypes, attributeValues, deviceType);
    }
    
    public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType) throws KLMException{
    	return spi.listDevices(user, deviceType);
    }

	public Collection<KLMDevice> listDevices(KLMUserSession user,
			String deviceType, int offset, int count) throws KLMException {
		return spi.listDevices(user, deviceType, offset, count);
	}

	/**
	 * Paged, sorted and filtered listing; offset, count, sort column, filters, needCount and the
	 * CountHolder are forwarded untouched, so their meaning is whatever the SPI gives them.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession user,
			String deviceType, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		return spi.listDevices(user, deviceType, offset, count, sortCol, filters, needCount, cntHolder);
	}
    
	/**
	 * Unlike add and delete, updates and renames run without any change-set context in this class.
	 */
	public boolean updateDevice(KLMUserSession user, String deviceUuid, String[] attributeTypes, Object[] attributeValues) throws KLMException{
		return spi.updateDevice(user,  deviceUuid,  attributeTypes,  attributeValues);
		
	}
	public void updateDevice(KLMUserSession user, String deviceUuid, KLMDevice deviceAttrs) throws KLMException {
		spi.updateDevice(user, deviceUuid, deviceAttrs);
	}
    
    public boolean renameDevice(KLMUserSession user, String oldName, String newName)throws KLMException{
    	return spi.renameDevice(user, oldName, newName);
    }
    
    public KLMDevice getDeviceByUuid(KLMUserSession user, String deviceUuid) throws KLMException{
    	return spi.getDeviceByUuid(user, deviceUuid);
    }
    
    public KLMDevice getDeviceByAlias1(KLMUserSession user, String aliasOne) throws KLMException{
    	return spi.getDeviceByAlias1(user, aliasOne);
    }
    /**
     * Returns a list because several devices may share one WWN.
     */
    public List<KLMDevice> getDeviceByWWN(KLMUserSession user, String wwn) throws KLMException{
    	return spi.getDeviceByWWN(user,wwn);
    }
    public Object getDeviceEntry(KLMUserSession user, String name) throws KLMException{
    	return spi.getDeviceEntry(user, name);
    }
    
    /* ********************************************************************************
     * Device Auditing
     * ********************************************************************************/
    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate) throws KLMException{
        return spi.searchDeviceAudit(user, searchTemplate);
    }

	/**
	 * Paged form of the audit search above; offset and count go to the SPI unchanged.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user,
			KLMDeviceAudit searchTemplate, int offset, int count)
			throws KLMException {
		return spi.searchDeviceAudit(user, searchTemplate, offset, count);
	}
    
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user,
			KLMDeviceAudit searchTemplate, Integer outputCount)
			throws KLMException {
		return spi.searchDeviceAudit(user, searchTemplate, outputCount);
	}

    public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession user,
                                                     String deviceSerialNumber) throws KLMException{
    	return spi.searchLatestDeviceAuditMetaForDevice(user, deviceSerialNumber);
    }
    
	public KLMDeviceType createDeviceType(KLMUserSession user, KLMDeviceType deviceType) throws KLMException {
		String method = "createDeviceType";
		try {
			// Uses the DEVICETYPE object type rather than DEVICE, so type changes are grouped
			// separately from device changes.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICETYPE, method);
			// The third argument is always true from this entry point.
			return spi.createDeviceType(user, deviceType, true);			
		}
		finally {
			ChangesetContextUtil.clearCSContext(method);			
		}
	}
    
	public void deleteDeviceType(KLMUserSession user, int deviceTypeId, boolean force) throws KLMException {
		String method = "deleteDeviceType";
		try {
			// The int id is turned into a string for the snapshot, so id 7 becomes "7".
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICETYPE, method, new DeviceType("" + deviceTypeId).toJSONObject(), KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			spi.deleteDeviceType(user, deviceTypeId, force);
			// Committed only when the SPI delete did not throw; the force flag is handed to the
			// SPI unchanged.
			ChangesetContextUtil.commit();			
		}
		finally {
			ChangesetContextUtil.clearCSContext(method);			
		}		
	}
    
    public KLMDeviceType lookupDeviceType(KLMUserSession user, int deviceTypeId) throws KLMException{
    	return spi.lookupDeviceType(user, deviceTypeId);
    }
    
    public KLMDeviceType lookupDeviceType(KLMUserSession user, String uniqueName) throws KLMException{
    	return spi.lookupDeviceType(user, uniqueName);
    }
    
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate) throws KLMException{
    	return spi.searchDeviceTypeByTemplate(user, searchTemplate);
    }
    
    public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession user, KLMDeviceType searchTemplate) throws KLMException{
    	return spi.searchModifiableDeviceTypes(user, searchTemplate);
    }
    
    public int addDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String name, String value) throws KLMException{
    	return spi.addDeviceTypeAttribute(user, deviceTypeId, name, value);
    }
    
    public int removeDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String attributeName)
            throws KLMException{
    	return spi.removeDeviceTypeAttribute(user, deviceTypeId, attributeName);
    }
    
    public Properties getDeviceTypeAttributes(KLMUserSession user, int deviceTypeId) throws KLMException{
    	return spi.getDeviceTypeAttributes(user, deviceTypeId);
    }

    public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user, Integer deviceFamilyType)
            throws KLMException{
    	return spi.getDeviceFamilyList(user, deviceFamilyType);
    }

	/**
	 * Forwards all eleven arguments in order; typ, excludedFamilies and permissions are raw types
	 * here and are not checked or copied.
	 */
	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user,
			Integer deviceFamilyType, int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder, String typ, Collection excludedFamilies, Collection permissions)
			throws KLMException {
		return spi.getDeviceFamilyList(user, deviceFamilyType, offset, count, sortCol, filters, needCount, cntHolder, typ, excludedFamilies, permissions);
	}
	
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate, 
            int offset,
            int count)throws KLMException{
    	return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count);
    }

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate, int offset,
			int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)throws KLMException {
		return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
	}

	public boolean deleteP2PDeviceByAliasOne(KLMUserSession userSession, String certAlias) throws KLMException {
		String method = "deleteP2PDeviceByAliasOne";
		try{
			// Only the alias is known on this path, so the snapshot device has a null UUID and
			// carries the alias instead.
			Device device = new Device((String) null);
			device.setAlias1(certAlias);
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method, device.toJSONObject(),KLMChangeSet.CHANGE_OPERATION_TYPE.SERVICE_DELETE);
			boolean deviceDeleteStatus = spi.deleteP2PDeviceByAliasOne(userSession, certAlias);
			// Same commit rule as deleteDevice: committed after the SPI returns, whatever boolean
			// it gives.
			ChangesetContextUtil.commit();
			return deviceDeleteStatus;
		}
		 finally {
			 ChangesetContextUtil.clearCSContext(method);			
		 }
	}
    
}
