/*
 * Exposes device, device-audit and device-type operations through one class by forwarding each
 * call, with its arguments unchanged, to the DeviceServiceSpi given at construction. No method
 * adds checks, conversion or caching. Results, null returns and KLMExceptions therefore come
 * straight from the SPI implementation. The overloads of listDevices, searchDeviceAudit,
 * searchDeviceTypeByTemplate and getDeviceFamilyList differ only in which filtering, paging,
 * sorting and counting parameters they pass through.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.DeviceServiceSpi;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceService implements KLMService{
	/**
	 * The only state, set once in the constructor and read by every method; a null SPI shows up as
	 * a NullPointerException on the first call, not at construction.
	 */
	private DeviceServiceSpi spi;
	
	/**
	 * Package-private, so only code in com.ibm.tklm.server.api can create an instance; the same
	 * SPI instance then serves every call.
	 */
	DeviceService( DeviceServiceSpi spi ){
		this.spi = spi;
	}
	
	/**
	 * Attribute names and values arrive as parallel arrays, and any pairing or length check is
	 * left to the SPI; the boolean is the SPI's own result.
	 */
	public boolean addDevice(KLMUserSession session, String uuid,
			String familyName, String[] attributeNames, Object[] attributeValues)
			throws KLMException {
		return spi.addDevice(session, uuid, familyName, attributeNames, attributeValues);
	}

	public boolean deleteDevice(KLMUserSession session, String uuid)
			throws KLMException {
		return spi.deleteDevice(session, uuid);
	}

	/**
	 * The range filter is a map from attribute to value, and trueIfUnknown stays a String that is
	 * passed on without being parsed here.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession session,
			Map<String, Object> rangeAttributes, String trueIfUnknown) throws KLMException {
		return spi.listDevices(session, rangeAttributes, trueIfUnknown);
	}


		
	/**
	 * Takes the same kind of filter as the map form, but as parallel ranges and rangeValues
	 * arrays.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession session,
			String[] ranges, Object[] rangeValues, String trueIfUnknown)
			throws KLMException {
		return spi.listDevices(session, ranges, rangeValues, trueIfUnknown);
	}

	public Collection<KLMDevice> listDevices(KLMUserSession session,
			String name) throws KLMException {
		return spi.listDevices(session, name);
	}
	
	/**
	 * Paged form: offset and limit reach the SPI without bounds checks, so zero or negative values
	 * mean whatever the SPI makes of them.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession session,
            String primaryRangeAttr, int offset, int limit) throws KLMException{
	    return spi.listDevices(session, primaryRangeAttr, offset, limit);
	}

	/**
	 * Paged and sorted form; countHolder is only passed through for the SPI to use, and nothing
	 * here reads or fills it.
	 */
	public Collection<KLMDevice> listDevices(KLMUserSession session, String primaryRangeAttr, 
			int offset, int limit, 
			String sortField, Map<String,String> sortFilterInfo, boolean dateFlag, CountHolder countHolder)
			throws KLMException {
		return spi.listDevices(session, primaryRangeAttr, offset, limit, sortField, sortFilterInfo, dateFlag, countHolder);
	}


	/**
	 * Attribute-array update that returns the SPI's boolean, unlike the op-and-device overload
	 * below, which returns nothing.
	 */
	public boolean updateDevice(KLMUserSession session, String uuid,
			String[] attributeNames, Object[] attributeValues)
			throws KLMException {
		return spi.updateDevice(session, uuid, attributeNames, attributeValues);
	}

	public void updateDevice(KLMUserSession session, String op, KLMDevice device) throws KLMException{
		spi.updateDevice(session, op, device);
	}
	public boolean renameDevice(KLMUserSession session, String oldUuid,
			String newUuid) throws KLMException {
		return spi.renameDevice(session, oldUuid, newUuid);
	}

	public KLMDevice getDeviceByUuid(KLMUserSession session, String uuid)
			throws KLMException {
		return spi.getDeviceByUuid(session, uuid);
	}

	/**
	 * Returns the SPI's untyped entry for the uuid, whereas getDeviceByUuid returns a typed
	 * KLMDevice.
	 */
	public Object getDeviceEntry(KLMUserSession session, String uuid)
			throws KLMException {
		return spi.getDeviceEntry( session, uuid );
	}

	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session,
			KLMDeviceAudit deviceAuditTemplate) throws KLMException
	{
		return spi.searchDeviceAudit(session, deviceAuditTemplate);
	}

	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session,
			KLMDeviceAudit deviceAuditTemplate, int offset, int limit)
			throws KLMException {
		return spi.searchDeviceAudit(session, deviceAuditTemplate, offset, limit);
	}

    /**
     * A separate overload from the int offset/limit form; a null Integer limit reaches the SPI as
     * null, since it is not unboxed here.
     */
    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session,
			KLMDeviceAudit deviceAuditTemplate, Integer limit)
			throws KLMException
	{
		return spi.searchDeviceAudit(session, deviceAuditTemplate, limit);
	}

	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			KLMUserSession session, String deviceName) throws KLMException {
		return spi.searchLatestDeviceAuditMetaForDevice(session, deviceName);
	}

	public KLMDeviceType createDeviceType(KLMUserSession session,
			KLMDeviceType deviceType) throws KLMException {
		return spi.createDeviceType(session, deviceType);
	}

	/**
	 * Returns nothing, so the only failure signal the caller sees is a KLMException from the SPI.
	 */
	public void deleteDeviceType(KLMUserSession session, int typeId)
			throws KLMException {
		spi.deleteDeviceType(session, typeId);
	}

	public KLMDeviceType lookupDeviceType(KLMUserSession session, int id)
			throws KLMException {
		return spi.lookupDeviceType(session, id);
	}

	public KLMDeviceType lookupDeviceType(KLMUserSession session, String name)
			throws KLMException {
		return spi.lookupDeviceType(session, name);
	}

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMUserSession session, KLMDeviceType deviceTypeTemplate)
			throws KLMException {
		return spi.searchDeviceTypeByTemplate(session, deviceTypeTemplate);
	}
	
	public Collection<KLMDeviceType> searchModifiableDeviceTypes(
			KLMUserSession session, KLMDeviceType deviceTypeTemplate) throws KLMException {
		return spi.searchModifiableDeviceTypes(session, deviceTypeTemplate);
	}

	public int addDeviceTypeAttribute(KLMUserSession session, int typeId,
			String name, String value) throws KLMException {

		return spi.addDeviceTypeAttribute(session, typeId, name, value);
	}

	public int removeDeviceTypeAttribute(KLMUserSession session, int typeId,
			String name) throws KLMException {
		return spi.removeDeviceTypeAttribute(session, typeId, name);
	}

	public Properties getDeviceTypeAttributes(KLMUserSession session, int typeId)
			throws KLMException {
		return spi.getDeviceTypeAttributes(session, typeId);
	}

	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession session, Integer familyId)
			throws KLMException {
		return spi.getDeviceFamilyList(session, familyId);
	}
	
	/**
	 * The widest family query: hsmIp and two raw Collection filters are added on top of paging and
	 * sorting, and their element types are not checked at compile time.
	 */
	public List<KLMDeviceType> getDeviceFamilyList(KLMUserSession session, Integer familyId,
            int offset, int limit,
            String sortField, Map<String,String> sortFilterInfo, boolean dateFlag, CountHolder countHolder
            ,String hsmIp,Collection deviceTypeList,Collection filterTklmDeviceTypeList)
            throws KLMException {
        return spi.getDeviceFamilyList(session, familyId,offset,limit,sortField,sortFilterInfo,dateFlag,countHolder,hsmIp,
        deviceTypeList,filterTklmDeviceTypeList);
    }

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMUserSession session, KLMDeviceType deviceTypeTemplate, int offset, int limit)
			throws KLMException {
		return spi.searchDeviceTypeByTemplate(session, deviceTypeTemplate, offset, limit);
	}
	
	/**
	 * Template search with the same paging, sorting and count parameters as the sorted listDevices
	 * form.
	 */
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession session, KLMDeviceType template, 
			int offset, int limit, String sortField, Map<String,String> sortFilterInfo, boolean dateFlag, CountHolder countHolder)
	            throws KLMException {
		return spi.searchDeviceTypeByTemplate(session, template, offset, limit, sortField, sortFilterInfo, dateFlag, countHolder);
	}



}
