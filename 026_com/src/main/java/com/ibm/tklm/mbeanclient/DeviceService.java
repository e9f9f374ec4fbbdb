/*
 * Wraps the device operations of the service named "DeviceService" as typed Java methods: adding,
 * updating, deleting and listing devices, searching device audit records, and managing device
 * types and their attributes. Every method builds an operation name, an array of parameter type
 * names and a matching array of arguments, hands all three to the inherited invoke, and casts what
 * comes back to the declared return type. Overloads reuse one operation name and differ only in
 * their signature arrays. One shared instance, made on first use by getInstance, serves all
 * callers.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class DeviceService extends MBeanClient {

	private static final String SERVICE_NAME = "DeviceService";
	/**
	 * Set by getInstance on the first successful construction and returned to every later caller;
	 * stays null until then.
	 */
	private static DeviceService client = null;

	/**
	 * Private, so instances come only from getInstance; the service name is handed to the
	 * MBeanClient constructor.
	 */
	private DeviceService() throws KLMException {
		super(SERVICE_NAME);
	}

	/**
	 * The first call constructs the client and later calls return the same object; if the
	 * constructor throws KLMException, the field stays null and the next call tries again.
	 */
	public static DeviceService getInstance() throws KLMException {
		if (client == null)
			client = new DeviceService();
		return client;
	}

	public boolean deviceAdd(String deviceName, String deviceType,
			Properties attributes) throws KLMException {

		String opName = "deviceAdd";
		// Type names are listed in the same order as the params array below, each entry describing
		// the argument at the same position, so the two arrays must be changed together.
		String[] signature = new String[] { "java.lang.String",
				"java.lang.String", "java.util.Properties" };
		Object[] params = new Object[] { deviceName, deviceType, attributes };

		Boolean resultVal = (Boolean) invoke(opName, params, signature);
		// A null result is read as failure, so the method returns false rather than throwing; only
		// a Boolean.TRUE result yields true.
		return resultVal != null ? resultVal.booleanValue() : false;
	}

	public void deviceUpdate(String deviceUuid, KLMDevice deviceAttrs)
			throws KLMException {
		String opName = "deviceUpdate";

		String[] signature = new String[] { "java.lang.String",
				"com.ibm.tklm.common.vobjects.KLMDevice" };
		Object[] params = new Object[] { deviceUuid, deviceAttrs };

		// Any value the operation returns is discarded.
		invoke(opName, params, signature);
	}

	public boolean deviceDelete(String deviceUuid) throws KLMException {
		String opName = "deviceDelete";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { deviceUuid };

		Boolean resultVal = (Boolean) invoke(opName, params, signature);
		// Same null-as-false rule as deviceAdd.
		return resultVal != null ? resultVal.booleanValue() : false;
	}

	public Collection<KLMDevice> deviceList(String deviceUuid, String deviceType) throws KLMException {
		String opName = "deviceList";

		String[] signature = new String[] { "java.lang.String", "java.lang.String" };
		Object[] params = new Object[] { deviceUuid, deviceType };

		// Unchecked cast: element types are not checked here, so a wrong element type would
		// surface only when the caller reads an element.
		return (Collection<KLMDevice>)invoke(opName, params, signature);
	}

	public Collection<KLMDevice> deviceListIncludingUnknown(String deviceUuid, String deviceType) 
	throws KLMException 
	{
		String opName = "deviceListIncludingUnknown";

		String[] signature = new String[] { "java.lang.String", "java.lang.String" };
		Object[] params = new Object[] { deviceUuid, deviceType };

		// Takes the same two strings as deviceList but sends them under the operation name
		// deviceListIncludingUnknown.
		return (Collection<KLMDevice>)invoke(opName, params, signature);
	}

	/**
	 * Shares the deviceList operation name with the two-string form; only its single
	 * java.util.Properties signature entry tells the two apart.
	 */
	public Collection<KLMDevice> deviceList(Properties attributes)
	throws KLMException {

	String opName = "deviceList";

	String[] signature = new String[] { "java.util.Properties" };
	Object[] params = new Object[] { attributes };

	return (Collection<KLMDevice>) invoke(opName, params,
			signature);
}
	public Collection<KLMDeviceAudit> searchDeviceAudit(
			KLMDeviceAudit searchTemplate) throws KLMException {
		String opName = "searchDeviceAudit";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceAudit" };
		Object[] params = new Object[] { searchTemplate };

		return (Collection<KLMDeviceAudit>)invoke(opName, params, signature);
	}
	
	public Collection<KLMDeviceAudit> searchDeviceAudit(
			KLMDeviceAudit searchTemplate, int outputCount) throws KLMException {
		String opName = "searchDeviceAudit";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceAudit", "java.lang.Integer" };
		// The count is boxed to match the java.lang.Integer signature entry; that second entry is
		// what separates this overload from the one-argument search.
		Object[] params = new Object[] { searchTemplate, new Integer(outputCount) };

		return (Collection<KLMDeviceAudit>)invoke(opName, params, signature);
	}
	
	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(
			String deviceSerial) throws KLMException {
		String opName = "searchLatestDeviceAuditMetaForDevice";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { deviceSerial };

		return (Collection<KLMDeviceAudit>)invoke(opName, params, signature);
	}

	public KLMDeviceType createDeviceType(KLMDeviceType deviceType) 
	throws KLMException
	{
		String opName = "createDeviceType";
		
		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceType" };
		Object[] params = new Object[] { deviceType };

		return (KLMDeviceType)invoke(opName, params, signature);
	}
	
	/**
	 * The operation's return value, if any, is ignored.
	 */
	public void deleteDeviceType(int deviceTypeId) 
	throws KLMException
	{
		String opName = "deleteDeviceType";
		
		String[] signature = new String[] { "java.lang.Integer" };
		Object[] params = new Object[] { new Integer(deviceTypeId) };
		
		invoke(opName, params, signature);	}
	
	public KLMDeviceType lookupDeviceType(int deviceTypeId) 
	throws KLMException
	{
		String opName = "lookupDeviceType";
		
		String[] signature = new String[] { "java.lang.Integer" };
		Object[] params = new Object[] { new Integer(deviceTypeId) };

		return (KLMDeviceType)invoke(opName, params, signature);
	}
	
	/**
	 * Shares the lookupDeviceType operation name with the int overload; the java.lang.String
	 * signature selects this form.
	 */
	public KLMDeviceType lookupDeviceType(String deviceType)
	throws KLMException {
		String opName = "lookupDeviceType";

		String[] signature = new String[] { "java.lang.String" };
		Object[] params = new Object[] { deviceType };

		return (KLMDeviceType) invoke(opName, params,
				signature);
	}
	
	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(
			KLMDeviceType searchTemplate) throws KLMException {
		String opName = "searchDeviceTypeByTemplate";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceType" };
		Object[] params = new Object[] { searchTemplate };

		return (Collection<KLMDeviceType>)invoke(opName, params, signature);
	}

	/**
	 * Sends the same template argument as searchDeviceTypeByTemplate, but under the operation name
	 * getDeviceTypeByTemplate.
	 */
	public Collection<KLMDeviceType> getDeviceTypeByTemplate(
	KLMDeviceType searchTemplate) throws KLMException {
		String opName = "getDeviceTypeByTemplate";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceType" };
		Object[] params = new Object[] { searchTemplate };

		return (Collection<KLMDeviceType>)invoke(opName, params, signature);
	}	
	
	public Collection<KLMDeviceType> searchModifiableDeviceTypes(
	KLMDeviceType searchTemplate) throws KLMException {
		String opName = "searchModifiableDeviceTypes";

		String[] signature = new String[] { "com.ibm.tklm.common.vobjects.KLMDeviceType" };
		Object[] params = new Object[] { searchTemplate };

		return (Collection<KLMDeviceType>)invoke(opName, params, signature);
	}
	
	public int addDeviceTypeAttribute(int deviceTypeId, String attributeName, 
			String attributeValue)
	throws KLMException {
		String opName = "addDeviceTypeAttribute";

		String[] signature = new String[] { "java.lang.Integer", "java.lang.String", "java.lang.String" };
		Object[] params = new Object[] { new Integer(deviceTypeId), attributeName, attributeValue };

		// The Integer result is unboxed to int, so a null result raises NullPointerException here
		// instead of returning a value.
		return (Integer)invoke(opName, params, signature);
	}
	
	public int removeDeviceTypeAttribute(int deviceTypeId, String attributeName)
	throws KLMException {
		String opName = "removeDeviceTypeAttribute";

		String[] signature = new String[] { "java.lang.Integer", "java.lang.String" };
		Object[] params = new Object[] { new Integer(deviceTypeId), attributeName };

		// Same unboxing as addDeviceTypeAttribute: a null result throws NullPointerException.
		return (Integer)invoke(opName, params, signature);
	}	
	
	public Properties getDeviceTypeAttributes(int deviceTypeId)
	throws KLMException {
		String opName = "getDeviceTypeAttributes";

		String[] signature = new String[] { "java.lang.Integer" };
		Object[] params = new Object[] { new Integer(deviceTypeId) };

		// Returns the Properties produced by the operation, cast without further checks.
		return (Properties)invoke(opName, params, signature);
	}
	public List<KLMDeviceType> getDeviceFamilyList (int deviceFamilyType) throws KLMException {
		String opName = "getDeviceFamilyList";

		String[] signature = new String[] { "java.lang.Integer" };
		Object[] params = new Object[] { new Integer(deviceFamilyType) };

		// The result is cast to List, not Collection, so the operation must return a List or the
		// cast fails.
		return (List<KLMDeviceType>)invoke(opName, params, signature);
	}
}
