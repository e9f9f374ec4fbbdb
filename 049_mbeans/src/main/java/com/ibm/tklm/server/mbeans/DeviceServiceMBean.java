/*
 * Exposes devices, their audit records, and device types with their attributes for management;
 * lookups come in overloads by id or by name, and searches by template or by Properties criteria.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public interface DeviceServiceMBean {

	/**
	 * deviceAdd and deviceDelete return a boxed Boolean, so a caller must allow for null before
	 * unboxing.
	 */
	public Boolean deviceAdd(String uuid, String deviceType,Properties props) throws KLMException;

	public void deviceUpdate(String uuid, KLMDevice device) throws KLMException;

	public Boolean deviceDelete(String uuid) throws KLMException;

	public Collection<KLMDevice> deviceList(String uuid, String deviceType) throws KLMException;

	public Collection<KLMDevice> deviceListIncludingUnknown(String uuid, String deviceType) throws KLMException;

	/**
	 * Overloads deviceList by arity, so a one-argument call, null included, always picks this
	 * Properties form.
	 */
	public Collection<KLMDevice> deviceList(Properties searchCriteria) throws KLMException;

	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit template) throws KLMException;

	/**
	 * limitResults is a boxed Integer, so null may be passed.
	 */
	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit template, Integer limitResults) throws KLMException;

	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(String uuid) throws KLMException;

	public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws KLMException;

	public void deleteDeviceType(Integer deviceTypeId) throws KLMException;

	/**
	 * lookupDeviceType(null) does not compile, since null fits both the Integer and the String
	 * overload; cast the null to pick one.
	 */
	public KLMDeviceType lookupDeviceType(Integer deviceTypeId) throws KLMException;

	public KLMDeviceType lookupDeviceType(String deviceTypeName) throws KLMException;

	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType template) throws KLMException;

	public Collection<KLMDeviceType> getDeviceTypeByTemplate(KLMDeviceType template) throws KLMException;

	public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMDeviceType template) throws KLMException;

	/**
	 * Attribute add and remove report an int, and the attributes of a type come back together as
	 * Properties.
	 */
	public int addDeviceTypeAttribute(Integer deviceTypeId, String attributeName, String attributeValue) throws KLMException;

	public int removeDeviceTypeAttribute(Integer deviceTypeId, String attributeName) throws KLMException;

	public Properties getDeviceTypeAttributes(Integer deviceTypeId) throws KLMException;

	public List<KLMDeviceType> getDeviceFamilyList(Integer baseDeviceFamilyId) throws KLMException;
}
