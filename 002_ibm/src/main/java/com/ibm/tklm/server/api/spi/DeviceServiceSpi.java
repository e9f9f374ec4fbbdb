/*
 * Defines the device contract. It adds, updates, renames and deletes devices, looks them up by
 * uuid, alias or WWN string, lists them through several query forms and searches device audit
 * records. It also manages device types, their attributes and family lists. Methods take a
 * KLMUserSession and declare KLMException. Many come as overload families that run from unpaged,
 * to paged, to paged with sort column, filter map, direction and a CountHolder.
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

public abstract class DeviceServiceSpi implements KLMService{

	/**
	 * Attribute names and values are passed as a String array and an Object array rather than a
	 * map.
	 */
	public abstract boolean addDevice(KLMUserSession session, String deviceName,String deviceType, String[] attribute, Object[] value) throws KLMException;

	public abstract boolean deleteDevice(KLMUserSession session, String wwn) throws KLMException;

	/**
	 * Two update forms: this one addresses the device by wwn and returns a boolean, and the next
	 * by uuid with a KLMDevice template and returns nothing.
	 */
	public abstract boolean updateDevice(KLMUserSession session, String wwn, String[] attribute, Object[] value) throws KLMException;

	public abstract void updateDevice(KLMUserSession session, String uuid, KLMDevice utpl) throws KLMException;

	public abstract boolean renameDevice(KLMUserSession session, String oldWwn, String newWwn) throws KLMException;

	public abstract KLMDevice getDeviceByUuid(KLMUserSession session, String wwn) throws KLMException;

	public abstract KLMDevice getDeviceByAlias1(KLMUserSession session,String alias1) throws KLMException;

	public abstract KLMDevice getDeviceEntry(KLMUserSession session, String wwn) throws KLMException;

	/**
	 * Five listDevices overloads take, in turn: attribute and value arrays with a class name, a
	 * query map with a class name, a single uuid, a uniqueID with start and limit, and the same
	 * with sort column, filter, direction and CountHolder.
	 */
	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String[] attributes, Object[] values, String className) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession session,Map<String, Object> searchquery, String className) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession session,String uuid) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String uniqueID,int start, int limit) throws KLMException;

	public abstract Collection<KLMDevice> listDevices(KLMUserSession session, String uniqueID,int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;

	/**
	 * Three audit searches: this unpaged one, one paged by start and limit, and one taking a boxed
	 * Integer limit that may be null.
	 */
	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session, KLMDeviceAudit template) throws KLMException;

	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session, KLMDeviceAudit template,int start, int limit) throws KLMException;

	public abstract Collection<KLMDeviceAudit> searchDeviceAudit(KLMUserSession session, KLMDeviceAudit template,Integer limit) throws KLMException;

	public abstract Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(KLMUserSession session, String uuid) throws KLMException;

	/**
	 * Creating and deleting a device type both carry a force flag whose effect is set by the
	 * implementation.
	 */
	public abstract KLMDeviceType createDeviceType(KLMUserSession session,KLMDeviceType deviceType, boolean force) throws KLMException;

	public abstract void deleteDeviceType(KLMUserSession session,int deviceTypeId, boolean force) throws KLMException;

	/**
	 * Device types are looked up either by int id or, in the next overload, by name.
	 */
	public abstract KLMDeviceType lookupDeviceType(KLMUserSession session,int devTypeId) throws KLMException;

	public abstract KLMDeviceType lookupDeviceType(KLMUserSession session,String name) throws KLMException;

	public abstract Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession session,KLMDeviceType deviceType) throws KLMException;

	public abstract Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMUserSession session, KLMDeviceType template) throws KLMException;

	/**
	 * Adding and removing an attribute return an int rather than a boolean, and
	 * getDeviceTypeAttributes returns the attribute set as java.util.Properties.
	 */
	public abstract int addDeviceTypeAttribute(KLMUserSession session,int devTypeId, String property,String propertyValue) throws KLMException;

	public abstract int removeDeviceTypeAttribute(KLMUserSession session,int devTypeId, String property) throws KLMException;

	public abstract Properties getDeviceTypeAttributes(KLMUserSession session,int devTypeId) throws KLMException;

	/**
	 * familyId is a boxed Integer and may be null; the paged overload also takes a name and raw
	 * include and exclude id collections whose element types are unchecked.
	 */
	public abstract List<KLMDeviceType> getDeviceFamilyList(KLMUserSession session, Integer familyId) throws KLMException;

	public abstract List<KLMDeviceType> getDeviceFamilyList(KLMUserSession session, Integer familyId, int start, int limit, String column, Map<String, String> filter, boolean asc, CountHolder count, String sName, Collection includesIds, Collection excludeIds) throws KLMException;

	/**
	 * Pages by lastIndex and pageSize rather than the start and limit used by the device listings.
	 */
	public abstract  Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession session, KLMDeviceType deviceType, int lastIndex, int pageSize) throws KLMException;

	public abstract  Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMUserSession session, KLMDeviceType deviceType, int lastIndex, int pageSize,String column,Map<String, String> filter, boolean asc, CountHolder count) throws KLMException;

	/**
	 * Deletes by an alias string and reports a boolean, unlike deleteDeviceType, which returns
	 * nothing.
	 */
	public abstract boolean deleteP2PDeviceByAliasOne(KLMUserSession session,String alias) throws KLMException;
	
	// get device objects by WWN
	public abstract List<KLMDevice> getDeviceByWWN(KLMUserSession session, String querywwn) throws KLMException;
}
