/*
 * Exposes device and device-type management as a management bean by forwarding each call to a
 * DeviceService taken once from ServiceFactory, always passing null as the service's first
 * argument. Most methods only wrap the call in debug entry and exit tracing. deviceAdd flattens a
 * Properties object into parallel name and value arrays through createTypesValues. Both
 * deviceList(uuid, type) and deviceListIncludingUnknown filter on the client side: a uuid lookup
 * first, then a device-type check or a type listing, then an unfiltered listing when neither
 * filter was given.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.mbeans.DeviceServiceMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceServiceMBeanImpl extends RuntimeCollaborator implements DeviceServiceMBean{
    private static final String CLASS_NAME = DeviceServiceMBeanImpl.class.getName();
    private static final KMSDebug debug = KMSDebug.getDebug();

    	// Service layer.
    	private DeviceService deviceService = null;
    	
    	/**
    	 * Any KLMException raised while obtaining the service propagates out of the constructor,
    	 * so no half-built instance exists.
    	 */
    	public DeviceServiceMBeanImpl() throws KLMException {
    		// Create the service class.
    		deviceService = ServiceFactory.getDeviceService();			
    	}

    	@Override
    	public Boolean deviceAdd(String uuid, String deviceType,Properties props) throws KLMException {
		debug.entry("klmmbean", CLASS_NAME, "deviceAdd", new Object[] { uuid, deviceType });

            // A null props is treated as zero properties, so the arrays below are empty rather
            // than null and createTypesValues skips its loop.
            int propsCount = props == null ? 0 : props.size();
            // Creating arrays of attribute names and values as expected by addDevice method
            String types[] = new String[propsCount] ;
            // Both arrays are sized to exactly the property count, which createTypesValues relies
            // on. For example, props {a=1, b=2} yields types and values of length 2, in the order
            // keySet iterates, which Properties does not define.
            String values[] = new String[propsCount] ;

            // Transfer properties object into arrays.
            createTypesValues(props, types, values);

            // Add the device.
            boolean added = deviceService.addDevice(null, uuid, deviceType, types, values);

    		debug.exit("klmmbean", CLASS_NAME, "deviceAdd");
    		return added; 
    	}
    	
    	//
    	// Create the types and values arrays from the props object.
    	//
    	private void createTypesValues(Properties props, String[] types, Object[] values)
    	{
            if (props != null) {
                // keySet and get read only the entries stored directly in this Properties object;
                // defaults chained behind it are not copied, unlike getProperty.
                Iterator<Object> it = props.keySet().iterator();
                int count =0;
                for (; it.hasNext(); ) {
                    Object key = it.next();
                    types[count] = key.toString();
                    values[count] = props.get(key);
                    count++;
                }
            }
    	}

    	@Override
    	public void deviceUpdate(String uuid, KLMDevice device) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "deviceUpdate", new Object[] { uuid, device });
			// Plain delegation; any KLMException from the service reaches the caller unchanged.
			deviceService.updateDevice(null, uuid, device);
    		debug.exit("klmmbean", CLASS_NAME, "deviceUpdate");
    	}
       
    	@Override
    	public Boolean deviceDelete(String uuid) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "deviceDelete", new Object[] { uuid });
			// Returns whatever the service reports about the removal, boxed to Boolean.
			boolean removed = deviceService.deleteDevice(null, uuid);
    		debug.exit("klmmbean", CLASS_NAME, "deviceDelete");
    		return removed;
    	}
    	
    	// *****************************************************************
    	// Expected behavior of deviceList method.
    	//
    	// 	If both device uuid and device type parameters are specified
    	//  THEN return only a single device:    "uuid + device type
    	//  ELSE IF only uuid parameter is specified, return a single device: uuid only
    	//  ELSE IF only device name is specified return multiple lines (if many)
    	//  ELSE IF both parameters are nil, do a wild card search
    	// *****************************************************************
    	@Override
    	public Collection<KLMDevice> deviceList(String uuid, String deviceType) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "deviceList", new Object[] { uuid, deviceType });
    		    		
	    	debug.trace("klmmbean", CLASS_NAME, "deviceList", "deviceUuid=" + uuid + ", deviceType=" + deviceType);
    		
    		// Null means no filter has been applied yet. The later steps use null versus non-null
    		// to tell whether a uuid was given.
    		Collection<KLMDevice> deviceList = null;
    		
    		// Use device uuid first.
    		//
    		if ( null != uuid && 0 != uuid.trim().length())
    		{
    	    		deviceList = new ArrayList<KLMDevice>();
    	    		// A failed uuid lookup turns into an empty result instead of an error, and the
    	    		// type filter is skipped. For example, an unknown uuid with any type returns
    	    		// an empty list.
    	    		try {
    	    			KLMDevice device = deviceService.getDeviceByUuid(null, uuid);
    	    			deviceList.add(device);    	    			
    	    		} catch (KLMException e) {
    	    			deviceList.clear();
    	    			return deviceList;
    	    		}    			
    		}
    		
    		// Use device type second, further refining a uuid specific list if device by uuid was specified.
    		//
    		if ( null != deviceType && 0 != deviceType.trim().length())
    		{
    			// Get this devive type
    			KLMDeviceType klmDeviceType = deviceService.lookupDeviceType(null, deviceType);
    			// The type lookup is not wrapped in try/catch, unlike the uuid lookup, so an
    			// unknown type name makes the whole call throw. The instance id is what
    			// device.getDeviceType() is compared against.
    			int type = klmDeviceType.getInstanceId();
    			
    			if ( null != deviceList)   // NOT null when uuid a parameter
    			{
    				boolean isDeviceTypeMatch = false;
    				// The list holds at most the one device found by uuid, so this loop only
    				// checks whether that device has the requested type.
    				Iterator<KLMDevice> iter = deviceList.iterator(); 
    				while ( iter.hasNext())
    				{
    					KLMDevice device = iter.next();
    					if ( device.getDeviceType() == type)
    					{
    						isDeviceTypeMatch = true;
        	    			break;
    					}
    				}
    				
    				// When a match is not found, return an empty list
    				//
    				if ( false == isDeviceTypeMatch)
    				{
    	    			// A uuid match of the wrong type yields an empty list. For example, a uuid
    	    			// of a type-5 device requested with a type whose id is 7 returns nothing.
    	    			deviceList.clear();
	    	    		return deviceList;	    			
    				}
    			}	
    			else   //  If uuid was not specified ( no uuid match possible ), just set deviceList to a list for this device type
    			{
    				deviceList = deviceService.listDevices(null, deviceType);
    			}
    		}
    		
    		if ( null == deviceList )  // Neither uuid nor device type was specified, list without a filter
    		{
    			// deviceType is null or blank at this point and is passed to listDevices
    			// unchanged.
    			deviceList = deviceService.listDevices(null, deviceType);
    		}

			// When the uuid path succeeded, this reports 1, since the list holds the single
			// looked-up device.
			debug.trace("klmmbean", CLASS_NAME, "deviceList", "Returning " + deviceList.size() + " matching entries");
    		
    		debug.exit("klmmbean", CLASS_NAME, "deviceList");
    		return deviceList;
    	}

        /*
         * Like deviceList, but also includes devices of unknown type for tape device
         * families, and leaves out pending devices.
         */
        @Override
    	public Collection<KLMDevice> deviceListIncludingUnknown(String uuid, String deviceType) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", new Object[] { uuid, deviceType });
    		    		
	    	debug.trace("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", "deviceUuid=" + uuid + ", deviceType=" + deviceType);
    		
    		// Same staged uuid-then-type logic as deviceList, with different matching and listing
    		// rules for devices of UNKNOWN type.
    		Collection<KLMDevice> deviceList = null;
    		
    		// Use device uuid first.
    		//
    		if ( null != uuid && 0 != uuid.trim().length())
    		{
    	    		deviceList = new ArrayList<KLMDevice>();
    	    		try {
    	    			KLMDevice device = deviceService.getDeviceByUuid(null, uuid);
    	    			deviceList.add(device);    	    			
    	    		} catch (KLMException e) {
    	    			deviceList.clear();
    	    			return deviceList;
    	    		}    			
    		}
    		
    		// Use device type second, further refining a uuid specific list if device by uuid was specified.
    		//
    		if ( null != deviceType && 0 != deviceType.trim().length())
    		{
    			// Get this devive type
    			KLMDeviceType klmDeviceType = deviceService.lookupDeviceType(null, deviceType);
    			int type = klmDeviceType.getInstanceId();
    			
    			if ( null != deviceList)   // NOT null when uuid a parameter
    			{
    				boolean isDeviceTypeMatch = false;
    				Iterator<KLMDevice> iter = deviceList.iterator(); 
    				while ( iter.hasNext())
    				{
    					KLMDevice device = iter.next();
    					// A device of UNKNOWN type matches only when the requested type's base
    					// family is LTO or TS3592, compared by enum ordinal, so reordering either
    					// enum changes the result. Both branches break, so the first device
    					// decides.
    					if (device.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) {

    						if (KLMDeviceType.BaseDeviceFamily.LTO.ordinal() == klmDeviceType.getBaseDeviceFamily() ||
    						    KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == klmDeviceType.getBaseDeviceFamily() ) {
        						isDeviceTypeMatch = true;
        	    				break;
    						} else {
    							isDeviceTypeMatch = false;
    							break;
    						}						
    					}
    					// A device of known type matches only on an exact instance id, as in
    					// deviceList.
    					if ((device.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() ) && 
    							(device.getDeviceType() == type)){
    						isDeviceTypeMatch = true;
        	    			break;
    					}
    				}
    				
    				// When a match is not found, return an empty list
    				//
    				if ( false == isDeviceTypeMatch)
    				{
    	    			deviceList.clear();
	    	    		return deviceList;	    			
    				}
    			}	
    			else   //  If uuid was not specified ( no uuid match possible ), just set deviceList to a list for this device type
    			{
    				deviceList = deviceService.listDevices(null, deviceType);
    				// Add the unknown devices for tape device families
    				if (KLMDeviceType.BaseDeviceFamily.LTO.ordinal() == klmDeviceType.getBaseDeviceFamily() ||
						    KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() == klmDeviceType.getBaseDeviceFamily() ) {
    					// Unknown-type devices are fetched by the enum constant's name and
    					// appended. For example, requesting an LTO-family type returns that type's
    					// devices plus every UNKNOWN-type device. addAll requires the collection
    					// returned by listDevices to be modifiable.
    					deviceList.addAll(deviceService.listDevices(null, KLMDeviceType.DefaultDeviceType.UNKNOWN.name()));
    		    	}
    			}
    		}
    		
    		if ( null == deviceList )  // Neither uuid nor device type was specified, list without a filter plus unknown devices
    		{
    			deviceList = deviceService.listDevices(null, deviceType);
    			// With no filters, the result is the unfiltered listing followed by the UNKNOWN
    			// listing, joined with addAll on the service's collection.
    			deviceList.addAll(deviceService.listDevices(null, KLMDeviceType.DefaultDeviceType.UNKNOWN.name()));
    		}

    		// The pending filter applies on every path except the early empty returns. For
    		// example, five listed devices with two pending give three. A uuid match that is
    		// pending also yields an empty result.
    		Collection<KLMDevice> deviceListFiltered = new ArrayList<KLMDevice>();
    		
    		Iterator<KLMDevice> iterDevice = deviceList.iterator();
            while (iterDevice.hasNext()) {
                KLMDevice device=iterDevice.next();
                if(!device.isPending()){
                	deviceListFiltered.add(device);
                }
            }
    		
			debug.trace("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", "Returning " + deviceListFiltered.size() + " matching entries");
    		
    		debug.exit("klmmbean", CLASS_NAME, "deviceListIncludingUnknown");
    		return deviceListFiltered;
    	}
    	
    	

    	@Override
    	public Collection<KLMDevice> deviceList(Properties searchCriteria) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "deviceList", new Object[] { searchCriteria });
            Collection<KLMDevice> devices;
            // Null or empty criteria fall back to the two-argument listDevices with no type
            // filter.
            if (searchCriteria != null && searchCriteria.size() != 0) {
                // Keys are converted with toString while values keep their original objects. The
                // capacity is pre-sized to the entry count to avoid rehashing.
                Map<String,Object> criteria = new HashMap<String,Object>(searchCriteria.size());
                for (Map.Entry<Object,Object> entry : searchCriteria.entrySet()) {
                    criteria.put(entry.getKey().toString(), entry.getValue());
                }
                // The third argument is passed as null here.
                devices = deviceService.listDevices(null, criteria, null);
            } else {
                devices = deviceService.listDevices(null, null);
            }
    		debug.exit("klmmbean", CLASS_NAME, "deviceList");
    		return devices;
    	}
    	
    	@Override
    	public Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit template) throws KLMException {
    		// Callers of the one-argument form are capped at 2000 results through the overload
    		// below.
    		return searchDeviceAudit(template,new Integer(2000));	
    	}
    	
    	@Override
    	public  Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit template, Integer limitResults) throws KLMException{
    		debug.entry("klmmbean", CLASS_NAME, "searchDeviceAudit", new Object[] { template });
			// limitResults is unboxed, so a null limit throws NullPointerException before the
			// service is reached.
			Collection<KLMDeviceAudit> deviceAuditList = deviceService.searchDeviceAudit(null, template,limitResults.intValue());
    		debug.exit("klmmbean", CLASS_NAME, "searchDeviceAudit");
    		return deviceAuditList;
    	}    	

    	/*
    	 *	(non-Javadoc)
    	 * @see com.ibm.tklm.server.mbeans.DeviceServiceMBean#searchLatestDeviceAuditMetaForDevice(java.lang.String)
    	 */
    	@Override
    	public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(String uuid) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice", new Object[] {uuid});
    		Collection<KLMDeviceAudit> deviceList = deviceService.searchLatestDeviceAuditMetaForDevice(null, uuid);
    		debug.exit("klmmbean", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice");
    		return deviceList;
    	}
    	   	
    	@Override
    	public KLMDeviceType createDeviceType(KLMDeviceType deviceType) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "createDeviceType", new Object[] { deviceType });
    		KLMDeviceType deviceTypeFinal = deviceService.createDeviceType(null, deviceType);
    		debug.exit("klmmbean", CLASS_NAME, "createDeviceType");
    		return deviceTypeFinal;
    	}
    	
    	@Override
    	public void deleteDeviceType(Integer deviceTypeId) throws KLMException {
    		// deviceTypeId.intValue() in the trace call means a null id throws
    		// NullPointerException before any deletion is attempted.
    		debug.entry("klmmbean", CLASS_NAME, "deleteDeviceType", new Object[] { deviceTypeId.intValue() });
    			deviceService.deleteDeviceType(null, deviceTypeId, false);
    		debug.exit("klmmbean", CLASS_NAME, "deleteDeviceType");
    	}
    	
    	@Override
    	public KLMDeviceType lookupDeviceType(Integer deviceTypeId) throws KLMException {
    		// Same null rule: the id is unboxed for tracing before the lookup by numeric id.
    		debug.entry("klmmbean", CLASS_NAME, "lookupDeviceType", new Object[] { deviceTypeId.intValue() });
    			KLMDeviceType deviceType = deviceService.lookupDeviceType(null, deviceTypeId.intValue());
    		debug.exit("klmmbean", CLASS_NAME, "lookupDeviceType");
    		return deviceType;
    	}
    	    	
    	@Override
    	public KLMDeviceType lookupDeviceType(String deviceTypeName) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "lookupDeviceType", new Object[] { deviceTypeName });
    			KLMDeviceType deviceType = deviceService.lookupDeviceType(null, deviceTypeName);
    		debug.exit("klmmbean", CLASS_NAME, "lookupDeviceType");
    		return deviceType;
    	}
    	
    	@Override
    	public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType template) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "searchDeviceTypeByTemplate", new Object[] { template });
    		Collection<KLMDeviceType> deviceTypes = deviceService.searchDeviceTypeByTemplate(null, template);
    		debug.exit("klmmbean", CLASS_NAME, "searchDeviceTypeByTemplate");
    		return deviceTypes;
    	}
    	
    	@Override
    	public Collection<KLMDeviceType> getDeviceTypeByTemplate(KLMDeviceType template) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "getDeviceTypeByTemplate", new Object[] { template });
    		// Calls the same service method as searchDeviceTypeByTemplate, so both give identical
    		// results for the same template; only the trace names differ.
    		Collection<KLMDeviceType> deviceTypes = deviceService.searchDeviceTypeByTemplate(null, template);
    		debug.exit("klmmbean", CLASS_NAME, "getDeviceTypeByTemplate");
    		return deviceTypes;
    	}
    	
    	@Override
    	public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMDeviceType template) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "searchModifiableDeviceTypes", new Object[] { template });
    		Collection<KLMDeviceType> deviceTypes = deviceService.searchModifiableDeviceTypes(null, template);
    		debug.exit("klmmbean", CLASS_NAME, "searchModifiableDeviceTypes");
    		return deviceTypes;
    	}

    	@Override
    	public int addDeviceTypeAttribute(Integer deviceTypeId, String attributeName, String attributeValue) throws KLMException {
    		// A null deviceTypeId fails in this trace call, before the attribute is added.
    		debug.entry("klmmbean", CLASS_NAME, "addDeviceTypeAttribute", new Object[] { deviceTypeId.intValue(), attributeName });
    		debug.trace("klmmbean", CLASS_NAME, "addDeviceTypeAttribute", "deviceTypeId=" + deviceTypeId + ", attributeName=" + attributeName);
    		int added = deviceService.addDeviceTypeAttribute(null, deviceTypeId, attributeName, attributeValue);
    		debug.exit("klmmbean", CLASS_NAME, "addDeviceTypeAttribute");
    		return added; 
    	}
    	
    	@Override
    	public int removeDeviceTypeAttribute(Integer deviceTypeId, String attributeName) throws KLMException {
    		// A null deviceTypeId fails here as well, so no removal is attempted.
    		debug.entry("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute", new Object[] { deviceTypeId.intValue(), attributeName });
    		debug.trace("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute", "deviceTypeId=" + deviceTypeId + ", attributeName=" + attributeName);
    		int removed = deviceService.removeDeviceTypeAttribute(null, deviceTypeId, attributeName);
    		debug.exit("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute");
    		return removed; 
    	}
    	
    	@Override
    	public Properties getDeviceTypeAttributes(Integer deviceTypeId) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "getDeviceTypeAttributes", new Object[] { deviceTypeId.intValue() });
			// The Properties instance comes straight from the service and is returned as is.
			Properties props = deviceService.getDeviceTypeAttributes(null, deviceTypeId);			
    		debug.exit("klmmbean", CLASS_NAME, "getDeviceTypeAttributes");
    		return props;
    	}
    	
    	@Override
    	public List<KLMDeviceType> getDeviceFamilyList(Integer baseDeviceFamilyId) throws KLMException {
    		debug.entry("klmmbean", CLASS_NAME, "getDeviceFamilyList", new Object[] { baseDeviceFamilyId.intValue() });

    		// Unlike the other methods, the boxed family id is passed to the service without
    		// unboxing, but the trace call above has already unboxed it, so null still fails
    		// first.
    		List<KLMDeviceType> list = deviceService.getDeviceFamilyList(null, baseDeviceFamilyId);

    		debug.exit("klmmbean", CLASS_NAME, "getDeviceFamiliyList");
    		return list;
    	}
}
