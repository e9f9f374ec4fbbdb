/*
 * Declares, as an abstract KLMService, device operations: adding, updating, renaming and deleting
 * devices, and looking them up by UUID, alias1 or key. It also covers listing devices, searching
 * device audit records, and managing device types and their attributes. Each method takes the user
 * session and throws KLMException. Device attributes travel as separate name and value arrays in
 * some methods, and as a Map or a whole KLMDevice in others.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.rest.CountHolder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This interface describe the features of Device in general
 * 
 */

public abstract class DeviceServiceSpi implements KLMService{
	
	/**
	 * Names and values come as two separate arrays, so pairing each name with its value depends on
	 * matching positions in both arrays.
	 */
	public abstract boolean addDevice(KLMUserSession session, String deviceType, String alias, String[] attributeNames, Object[] attributeValues) throws KLMException;
	
	public abstract boolean deleteDevice(KLMUserSession session, String deviceId) throws KLMException;
	
	/**
	 * Two update forms: by device id with name and value arrays, returning a boolean, or by uuid
	 * with a whole KLMDevice, returning nothing.
	 */
	public abstract boolean updateDevice(KLMUserSession session, String deviceId, String[] attributeNames, Object[] attributeValues) throws KLMException;

	public abstract void updateDevice(KLMUserSession session, String uuid, KLMDevice device) throws KLMException;
	
	public abstract boolean renameDevice(KLMUserSession session, String deviceId, String newName) throws KLMException;
	
	public abstract KLMDevice getDeviceByUuid(KLMUserSession session, String Uuid) throws KLMException;
	
	public abstract KLMDevice getDeviceByAlias1(KLMUserSession session, String alias1) throws KLMException;
	
	public abstract KLMDevice getDeviceEntry(KLMUserSession session, String key) throws KLMException;
	
	/**
	 * Five listDevices overloads, all scoped by the forDevice string. Criteria come as two arrays,
	 * as a Map, not at all, with index bounds, or with ordering, filters and a CountHolder.
	 */
	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String[] paramNames, Object[] params, String forDevice) throws KLMException;
	
	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, Map<String, Object> param, String forDevice) throws KLMException;
	
	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String forDevice) throws KLMException;
	
	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String forDevice, int lastLength, int endLength) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String forDevice, int startIndex, int endIndex, String orderby, Map<String, String> filters, boolean asc, CountHolder count) throws KLMException;
	
	/**
	 * Uses a KLMDeviceAudit as the query; the overloads add index bounds or a boxed Integer
	 * status, which may be null.
	 */
	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession userSession, KLMDeviceAudit aKLMDeviceAudit) throws KLMException;
	
	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession userSession, KLMDeviceAudit aKLMDeviceAudit,int lastLength, int endLength) throws KLMException;
	
	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession userSession, KLMDeviceAudit aKLMDeviceAudit,Integer status)throws KLMException;

	/**
	 * Keys on a device serial number string rather than on a KLMDeviceAudit query.
	 */
	public abstract Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession userSession, String deviceSerialNumber) throws KLMException;
	
	/**
	 * isReplace is passed explicitly, so the caller, not the service signature, decides between
	 * creating a new type and replacing an existing one.
	 */
	public abstract KLMDeviceType createDeviceType(KLMUserSession userSession, KLMDeviceType deviceType, boolean isReplace)throws KLMException;
	
	public abstract void deleteDeviceType(KLMUserSession userSession, int typeID)throws KLMException;
	
	/**
	 * Device types are addressed by int id here and in deleteDeviceType, or by type name in the
	 * String overload below.
	 */
	public abstract KLMDeviceType lookupDeviceType(KLMUserSession userSession, int typeID) throws KLMException;
	
	public abstract KLMDeviceType lookupDeviceType(KLMUserSession userSession, String deviceType) throws KLMException;
	
	public abstract Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession userSession, KLMDeviceType deviceType) throws KLMException;
	
	public abstract Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession userSession, KLMDeviceType deviceType)throws KLMException;
	
	/**
	 * Both attribute add and remove return an int and address the type by int id.
	 * getDeviceTypeAttributes returns the attributes as a Properties object.
	 */
	public abstract int addDeviceTypeAttribute(KLMUserSession userSession, int deviceTypeId, String deviceTypeAttributesName, String deviceTypeAttributeValue)throws KLMException;
	
	public abstract int removeDeviceTypeAttribute(KLMUserSession userSession, int deviceTypeId,String deviceTypeAttributesName)throws KLMException;
	
	public abstract Properties getDeviceTypeAttributes(KLMUserSession userSession, int deviceTypeId) throws KLMException;
	
	public abstract List<KLMDeviceType> getDeviceFamilyList(KLMUserSession userSession, Integer filter) throws KLMException;
	
	/**
	 * include and exclude are raw Collections, so their element type is not checked at compile
	 * time. This overload also adds paging, ordering, filters, a CountHolder and a forDevice
	 * scope.
	 */
	public abstract List<KLMDeviceType> getDeviceFamilyList(KLMUserSession userSession, Integer filter, int startIndex, int endIndex, String orderby, Map<String, String> filters, boolean asc, CountHolder count, String forDevice, Collection include, Collection exclude) throws KLMException;

	/**
	 * Overloads of searchDeviceTypeByTemplate that add index bounds, or ordering, filters and a
	 * CountHolder.
	 */
	public abstract Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession userSession, KLMDeviceType deviceType, int lastLength, int endLength) throws KLMException;
	
	public abstract Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession userSession, KLMDeviceType deviceType, int startIndex, int endIndex, String orderby, Map<String, String> filters, boolean asc, CountHolder count) throws KLMException;

	public abstract boolean deleteDeviceByAliasOne(KLMUserSession userSession, String devAlias1)throws KLMException;
}
