/*
 * Exposes device, device audit and device type operations by forwarding each call to the
 * DeviceServiceSpi supplied at construction and returning its result or exception. Arguments are
 * passed on as given, except that createDeviceType adds a fixed true flag. The instance keeps no
 * state besides that provider, so its methods may be called in any order. Only addDevice does work
 * of its own: it sets up a device change set context before delegating and clears it afterwards,
 * even when the provider throws.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.DeviceServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceService implements KLMService {
    /**
     * Does the actual work for every method below. It is set once by the constructor and never
     * reassigned here, so a null provider would only show up as a NullPointerException on the
     * first call.
     */
    private DeviceServiceSpi spi;

    /**
     * Package-private, so only code in com.ibm.tklm.server.api can build this wrapper around a
     * provider.
     */
    DeviceService(DeviceServiceSpi spi) {
        this.spi = spi;
    }

    @Override
    public boolean addDevice(KLMUserSession user, String deviceName, String deviceType, String[] attributeTypes, Object[] attributeValues) throws KLMException {
    	// Passed to both the initialize and the clear call, so that the two refer to the same
    	// operation.
    	final String method = "addDevice";
		// The change set context must be cleared again whatever the outcome
		try{
			// This sits inside the try, so clearCSContext still runs even when initialization
			// itself throws.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.DEVICE, method);
			// The provider's result is returned as is. A KLMException from the provider propagates
			// only after the finally block has cleared the context.
			return spi.addDevice(user, deviceName, deviceType, attributeTypes, attributeValues);
		}finally{
			ChangesetContextUtil.clearCSContext(method);
		}
    }

    @Override
    public boolean deleteDevice(KLMUserSession user, String deviceUuid) throws KLMException {
        // No change set context is set up here, unlike in addDevice; the provider receives the
        // call directly.
        return spi.deleteDevice(user, deviceUuid);
    }

    @Override
    public Collection<KLMDevice> listDevices(KLMUserSession user, Map<String, Object> attributes, String deviceType)
        throws KLMException {
        // Overloads differ only in how attributes are given: as a map here, or as parallel type
        // and value arrays in the next one.
        return spi.listDevices(user, attributes, deviceType);
    }

    @Override
    public Collection<KLMDevice> listDevices(KLMUserSession user, String[] attributeTypes, Object[] attributeValues,
        String deviceType) throws KLMException {
        return spi.listDevices(user, attributeTypes, attributeValues, deviceType);
    }

    @Override
    public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType) throws KLMException {
        return spi.listDevices(user, deviceType);
    }

    @Override
    public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType, int offset, int count)
        throws KLMException {
        // Offset and count are not checked here, so paging bounds and behaviour on negative or
        // zero values are left to the provider.
        return spi.listDevices(user, deviceType, offset, count);
    }

    @Override
    public Collection<KLMDevice> listDevices(KLMUserSession user, String deviceType, int offset, int count,
        String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
        // needCount and cntHolder go to the provider untouched; this method neither reads nor
        // fills the holder itself.
        return spi.listDevices(user, deviceType, offset, count, sortCol, filters, needCount, cntHolder);
    }

    @Override
    public boolean updateDevice(KLMUserSession user, String deviceUuid, String[] attributeTypes,
        Object[] attributeValues) throws KLMException {
        // This overload returns the provider's boolean, while the KLMDevice overload below returns
        // nothing.
        return spi.updateDevice(user, deviceUuid, attributeTypes, attributeValues);
    }

    @Override
    public void updateDevice(KLMUserSession user, String deviceUuid, KLMDevice deviceAttrs) throws KLMException {
        spi.updateDevice(user, deviceUuid, deviceAttrs);
    }

    @Override
    public boolean renameDevice(KLMUserSession user, String oldName, String newName) throws KLMException {
        // Both names are handed over unchanged; any check for an existing or duplicate name is up
        // to the provider.
        return spi.renameDevice(user, oldName, newName);
    }

    @Override
    public KLMDevice getDeviceByUuid(KLMUserSession user, String deviceUuid) throws KLMException {
        return spi.getDeviceByUuid(user, deviceUuid);
    }

    @Override
    public KLMDevice getDeviceByAlias1(KLMUserSession user, String aliasOne) throws KLMException {
        return spi.getDeviceByAlias1(user, aliasOne);
    }

    @Override
    public Object getDeviceEntry(KLMUserSession user, String name) throws KLMException {
        // Returns a plain Object, so callers must cast according to what the provider returns.
        return spi.getDeviceEntry(user, name);
    }

    @Override
    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate)
        throws KLMException {
        return spi.searchDeviceAudit(user, searchTemplate);
    }

    @Override
    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate, int offset,
        int count) throws KLMException {
        // Paged form of the template search; a plain Integer outputCount is taken by the overload
        // that follows.
        return spi.searchDeviceAudit(user, searchTemplate, offset, count);
    }

    @Override
    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession user, KLMDeviceAudit searchTemplate,
        Integer outputCount) throws KLMException {
        return spi.searchDeviceAudit(user, searchTemplate, outputCount);
    }

    @Override
    public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession user,
        String deviceSerialNumber) throws KLMException {
        return spi.searchLatestDeviceAuditMetaForDevice(user, deviceSerialNumber);
    }

    @Override
    public KLMDeviceType createDeviceType(KLMUserSession user, KLMDeviceType deviceType) throws KLMException {
        // The third argument is always true on this path, so callers of this API cannot set that
        // flag themselves.
        return spi.createDeviceType(user, deviceType, true);
    }

    @Override
    public void deleteDeviceType(KLMUserSession user, int deviceTypeId) throws KLMException {
        // Devices or attributes tied to the type are handled, if at all, by the provider.
        spi.deleteDeviceType(user, deviceTypeId);
    }

    @Override
    public KLMDeviceType lookupDeviceType(KLMUserSession user, int deviceTypeId) throws KLMException {
        return spi.lookupDeviceType(user, deviceTypeId);
    }

    @Override
    public KLMDeviceType lookupDeviceType(KLMUserSession user, String deviceType) throws KLMException {
        return spi.lookupDeviceType(user, deviceType);
    }

    @Override
    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate)
        throws KLMException {
        return spi.searchDeviceTypeByTemplate(user, searchTemplate);
    }
    
    @Override
    public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession user, KLMDeviceType searchTemplate)
            throws KLMException {
        return spi.searchModifiableDeviceTypes(user, searchTemplate);
    }

    @Override
    public int addDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String attributeName, String attributeValue)
        throws KLMException {
        // The int returned by the provider is passed back unchanged.
        return spi.addDeviceTypeAttribute(user, deviceTypeId, attributeName, attributeValue);
    }

    @Override
    public int removeDeviceTypeAttribute(KLMUserSession user, int deviceTypeId, String attributeName)
        throws KLMException {
        return spi.removeDeviceTypeAttribute(user, deviceTypeId, attributeName);
    }

    @Override
    public Properties getDeviceTypeAttributes(KLMUserSession user, int deviceTypeId) throws KLMException {
        // The attributes come back as a Properties object built by the provider.
        return spi.getDeviceTypeAttributes(user, deviceTypeId);
    }

    public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user, Integer deviceFamilyType) throws KLMException {
        return spi.getDeviceFamilyList(user, deviceFamilyType);
    }
    
    public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession user, Integer deviceFamilyType,int offset, int count, 
    		String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder,String typ, Collection excludedFamilies,Collection permissions) throws KLMException {
        // All eleven arguments, including the raw excludedFamilies and permissions collections, go
        // to the provider unchanged and in the same order.
        return spi.getDeviceFamilyList(user, deviceFamilyType,offset,count,sortCol,filters,needCount, cntHolder,typ,excludedFamilies,permissions);
    }

	@Override
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMUserSession user, KLMDeviceType searchTemplate, int offset, int count)
					throws KLMException {
		return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count);
	}

	@Override
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession user, KLMDeviceType searchTemplate,
	    int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
	    throws KLMException {
		// Sorting, filtering and counting are done entirely by the provider; this overload only
		// adds them to the paged search.
		return spi.searchDeviceTypeByTemplate(user, searchTemplate, offset, count, sortCol, filters, needCount, cntHolder);
	}

	@Override
	public boolean deleteDeviceByAliasOne(KLMUserSession userSession,
			String certAlias) throws KLMException{
		// certAlias is passed as the alias-one value that identifies the device to delete.
		return spi.deleteDeviceByAliasOne(userSession, certAlias);
	}
}
