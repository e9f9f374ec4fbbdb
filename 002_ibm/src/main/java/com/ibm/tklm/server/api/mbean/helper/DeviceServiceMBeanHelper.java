/*
 * Exposes device and device-type operations to the management-bean layer by forwarding each call
 * to one DeviceService obtained when the helper is built, wrapping most calls in entry and exit
 * tracing. Every service call passes null as its leading argument. Most methods are thin
 * pass-throughs. The two UUID-and-type listing methods hold the real logic: a UUID narrows the
 * result to at most one device, a type name then filters that device or selects a type-wide
 * listing, and the fallback lists without a type. The UNKNOWN-aware variant also merges UNKNOWN
 * devices and drops pending ones.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceServiceMBeanHelper {
     
    final static private String CLASS_NAME = DeviceServiceMBeanHelper.class
            .getName();

    final static private KMSDebug debug = KMSDebug.getDebug();

    /**
     * Assigned once in the constructor and shared by every method; no method reassigns it.
     */
    private DeviceService deviceService = null;  
    
    public DeviceServiceMBeanHelper() throws KLMException {
        // A KLMException from the factory propagates, so no helper exists without a service to
        // delegate to.
        deviceService = ServiceFactory.getDeviceService(); 
    }

    public Boolean deviceAdd(String deviceSerialNumber,
            String deviceType, Properties attributes) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "deviceAdd", new Object[] {
                deviceSerialNumber, deviceType });
        // Null attributes become zero-length arrays, so addDevice always receives arrays and never
        // nulls.
        int attrsSize = attributes == null ? 0 : attributes.size();
        // create the input attributeTypes and attributeValues using properties that were passed in
        String attributeTypes[] = new String[attrsSize];
        // Sized like attributeTypes so that index i pairs the i-th attribute name with its value.
        Object attributeValues[] = new String[attrsSize];
        // Fills both arrays in place; it must run before addDevice reads them.
        createTypesValues( attributes, attributeTypes, attributeValues);        
        // The primitive result is boxed to Boolean on return.
        boolean result = deviceService.addDevice(null,
				deviceSerialNumber, deviceType,attributeTypes,attributeValues);
        debug.exit("klmmbean", CLASS_NAME, "deviceAdd");
        return result;
    }
    /**
     * Walks the key set once, writing each key's string form and its value at the same index so
     * names and values stay paired. Both arrays must hold at least attributes.size() slots. Order
     * follows the key set's iteration order, so {a=1, b=2} may yield types [b, a] with values [2,
     * 1], still aligned. Null attributes leave the arrays untouched.
     */
    private void createTypesValues(Properties attributes, String attributeTypes[], Object attributeValues[]) {
        if (attributes != null) {
            int idx = 0;
            for (Object key: attributes.keySet()) {
                attributeTypes[idx] = key.toString();
                // Hashtable get reads only the object's own entries, and keySet lists only those,
                // so any defaults chained into the Properties are not passed on.
                attributeValues[idx] = attributes.get(key);
                idx++;
            }
        }
    }
    /** 
     * @param deviceUuid the device UUID
     * @param deviceAttrs the device attributes
     * @throws KLMException if a problem occurs
     */
    public void deviceUpdate(String deviceUuid, 
            KLMDevice deviceAttrs) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "deviceUpdate", new Object[]{
                deviceUuid, deviceAttrs });
        // Forwards the UUID and the replacement attribute object unchanged; the service decides
        // which fields are applied.
        deviceService.updateDevice(null, deviceUuid, deviceAttrs);
        debug.exit("klmmbean", CLASS_NAME, "deviceUpdate");
    }

    /**
     * @param deviceUuid the device UUID
     * @return true if deleted, false if not
     * @throws KLMException if a problem occurs.
     */
    public Boolean deviceDelete(String deviceUuid) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "deviceDelete", new Object[]{
                deviceUuid });
        // The boolean from the service is returned as-is, boxed.
        boolean result = deviceService.deleteDevice(null, deviceUuid);
        debug.exit("klmmbean", CLASS_NAME, "deviceDelete");
        return result; 
    }
    
    /**
     * @param deviceUuid the device UUID
     * @param deviceType the device type
     * @return the collection of KLMDevices
     * @throws KLMException if a problem occurs
     */
    public Collection<KLMDevice> deviceList(String deviceUuid, String deviceType)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "deviceList", new Object[]{
                deviceUuid, deviceType });
        debug.trace("klmmbean", CLASS_NAME, "deviceList", "deviceUuid=" + deviceUuid + ", deviceType=" + deviceType);
        Collection<KLMDevice> result = null;
        // A blank UUID such as "  " is treated like null, so the UUID step is skipped.
        if (deviceUuid != null && deviceUuid.trim().length() != 0) {
            result = new ArrayList<KLMDevice>();
            try {
                // A failed UUID lookup is turned into an empty collection rather than an
                // exception, so an unknown UUID reads as no match.
                KLMDevice device = deviceService.getDeviceByUuid(null, deviceUuid);
                result.add(device);
            } catch (KLMException ex) {
                // No matching entries found.  Don't return any
                result.clear();
                return result;
            }
        }
        // A blank type name is treated like null, leaving result as the UUID step set it.
        if (deviceType != null && deviceType.trim().length() != 0) {
            // Unlike the UUID lookup, a failure resolving the type name propagates to the caller.
            KLMDeviceType devType = deviceService.lookupDeviceType(null, deviceType);
            int devTypeId = devType.getInstanceId();
            // Non-null here only when the UUID step ran, so the result holds exactly one device.
            if (result != null) {
                // The UUID was specified.  Make sure the one object that was returned matches
                // the device type specified
                Iterator it = result.iterator();
                if (it.hasNext()) {
                    KLMDevice device = (KLMDevice) it.next();
                    // Compares the device's stored type id with the looked-up type's instance id;
                    // for example, a device with type 5 against a requested type with id 7 yields
                    // an empty collection.
                    if (device.getDeviceType() != devTypeId) {
                        // The UUID and device type do not match.  
                        result.clear();
                        return result;
                    }
                } 
            } else {
                // With no UUID, the service itself filters by the type name.
                result = deviceService.listDevices(null, deviceType);
            }
        }
        // Reached only when neither filter was usable, so deviceType here is null or blank and is
        // passed on unchanged.
        if (result == null) {
            // Neither deviceUuid or deviceType were specified.  List all objects
            result = deviceService.listDevices(null, deviceType);
        }

        debug.trace("klmmbean", CLASS_NAME, "deviceList", "Returning " + result.size() + " matching entries");
        debug.exit("klmmbean", CLASS_NAME, "deviceList");
        return result;
    }
    
    /**
     * This method handles the unknown device type specifically.
     * @param deviceUuid the device UUID
     * @param deviceType the device type
     * @return the collection of KLMDevices
     * @throws KLMException if a problem occurs
     */
    public Collection<KLMDevice> deviceListIncludingUnknown(String deviceUuid, String deviceType)
            throws KLMException {
        // Follows the same UUID-then-type flow as deviceList but treats UNKNOWN devices as
        // matching the LTO and TS3592 base families, and removes pending devices from every
        // non-empty result.
        debug.entry("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", new Object[]{
                deviceUuid, deviceType });
        debug.trace("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", "deviceUuid=" + deviceUuid + ", deviceType=" + deviceType);
        Collection<KLMDevice> result = null;
        if (deviceUuid != null && deviceUuid.trim().length() != 0) {
            result = new ArrayList<KLMDevice>();
            try {
                KLMDevice device = deviceService.getDeviceByUuid(null, deviceUuid);
                result.add(device);
            } catch (KLMException ex) {
                // No matching entries found.  Don't return any
                result.clear();
                // As in deviceList, a failed UUID lookup returns an empty collection instead of
                // throwing.
                return result;
            }
        }
        if (deviceType != null && deviceType.trim().length() != 0) {
            KLMDeviceType devType = deviceService.lookupDeviceType(null, deviceType);
            int devTypeId = devType.getInstanceId();
            if (result != null) {
                // The UUID was specified.  Make sure the one object that was returned matches
                // the device type specified
                Iterator it = result.iterator();
                if (it.hasNext()) {
                    KLMDevice device = (KLMDevice) it.next();
                    // An UNKNOWN device survives only when the requested type's base family is LTO
                    // or TS3592; for example, an UNKNOWN device queried with an LTO-family type is
                    // kept, while the same device queried with any other family yields an empty
                    // collection.
                    if (device.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() && 
                            KLMDeviceType.BaseDeviceFamily.LTO.ordinal() != devType.getBaseDeviceFamily() &&
                            KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() !=  devType.getBaseDeviceFamily()) {
                        // The UUID and device type do not match.  
                        result.clear();
                        return result;
                    } else if (device.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal() &&
                            device.getDeviceType() != devTypeId) {
                        // The UUID and device type do not match.  
                        result.clear();
                        return result;                        
                    }

                } 
            } else {
                // Type-wide listing; for the two tape families this collection is then extended
                // with the UNKNOWN devices.
                result = deviceService.listDevices(null, deviceType);
                if (KLMDeviceType.BaseDeviceFamily.LTO.ordinal() == devType.getBaseDeviceFamily() ||
                        KLMDeviceType.BaseDeviceFamily.TS3592.ordinal() ==  devType.getBaseDeviceFamily()) {
                    // This is an LTO or TS3592 device.  Also add devices of type 'UNKNOWN'
                    Collection<KLMDevice> unknownDevices = deviceService.listDevices(null, KLMDeviceType.DefaultDeviceType.UNKNOWN.name());
                    // Appends into the collection that listDevices returned, so that collection
                    // must accept additions.
                    result.addAll(unknownDevices);
                }
            }
        }
        // Neither filter applied: the listing made with the null or blank type name is joined by
        // every device listed under the UNKNOWN type name.
        if (result == null) {
            // Neither deviceUuid or deviceType were specified.  List all objects
            result = deviceService.listDevices(null, deviceType);
            Collection<KLMDevice> unknownDevices = deviceService.listDevices(null, KLMDeviceType.DefaultDeviceType.UNKNOWN.name());
            result.addAll(unknownDevices);
        }

        /*
         * All devices in pending state are not to be listed.
         */
        final Collection<KLMDevice> nonPendingResult = new ArrayList<KLMDevice>();
        // Applies to every path that reaches this point, including the UUID-only and merged
        // listings; the early returns above skip it but return empty collections anyway.
        for (final KLMDevice klmDevice : result) {
            if (klmDevice.isPending() == false) {
                nonPendingResult.add(klmDevice);
            }
        }
        debug.trace("klmmbean", CLASS_NAME, "deviceListIncludingUnknown", "Returning " + nonPendingResult.size() + " matching entries");
        debug.exit("klmmbean", CLASS_NAME, "deviceListIncludingUnknown");

        return nonPendingResult;
    }

    /**
     * Null or empty properties list all devices; otherwise the properties become an attribute map
     * that the service matches devices against.
     */
    public Collection<KLMDevice> deviceList(Properties attributeProps)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "deviceList", new Object[] {
                attributeProps });
        Collection <KLMDevice> devices;
        if (attributeProps == null || attributeProps.size() == 0) {
            devices = deviceService.listDevices(null, null);
        } else {
            // Keys are converted to strings and values copied as-is; the map is pre-sized to the
            // property count.
            Map<String,Object> attrsMap= new HashMap<String,Object>(attributeProps.size());
            for (final Map.Entry<Object, Object> entry : attributeProps.entrySet()) {
                attrsMap.put(entry.getKey().toString(), entry.getValue());
            }
            // The attribute map goes in the middle position, with null passed after it.
            devices=deviceService.listDevices(null,  attrsMap, null);
        }        
        debug.exit("klmmbean", CLASS_NAME, "deviceList");
        return devices;
    }

    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit searchTemplate)
            throws KLMException  {
        // Applies a default cap of 2000 audit records.
        return searchDeviceAudit(searchTemplate, Integer.valueOf(2000));
    }

    public Collection<KLMDeviceAudit> searchDeviceAudit(KLMDeviceAudit searchTemplate, Integer outputCount)
            throws KLMException  {
        debug.entry("klmmbean", CLASS_NAME, "searchDeviceAudit", new Object[] {
                searchTemplate });
        // Integer.valueOf unboxes outputCount first, so a null count throws NullPointerException
        // before the service is called.
        Collection<KLMDeviceAudit> result = deviceService.searchDeviceAudit(null, searchTemplate, Integer.valueOf(outputCount));
        debug.exit("klmmbean", CLASS_NAME, "searchDeviceAudit");
        return result;
    }

    public Collection<KLMDeviceAudit> searchLatestDeviceAuditMetaForDevice(String deviceSerialNumber)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice", new Object[] {
                deviceSerialNumber });
        // Delegates the serial-number search straight to the service with no filtering of its own.
        Collection<KLMDeviceAudit> result = deviceService.searchLatestDeviceAuditMetaForDevice(null, deviceSerialNumber);
        debug.exit("klmmbean", CLASS_NAME, "searchLatestDeviceAuditMetaForDevice");
        return result;
    }

    public KLMDeviceType createDeviceType(KLMDeviceType deviceType)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "createDeviceType", new Object[] {
                deviceType });
        // Returns the type object produced by the service, which may differ from the one passed
        // in.
        KLMDeviceType result = deviceService.createDeviceType(null, deviceType);
        debug.exit("klmmbean", CLASS_NAME, "createDeviceType");
        return result;
        
    }

    public void deleteDeviceType(Integer deviceTypeId)
            throws KLMException {
        // Calling intValue for the trace means a null id throws NullPointerException before any
        // service call.
        debug.entry("klmmbean", CLASS_NAME, "deleteDeviceType", new Object[] {
                deviceTypeId.intValue() });
        // Always passes false as the third argument; callers cannot change it here.
        deviceService.deleteDeviceType(null, deviceTypeId, false);
        debug.exit("klmmbean", CLASS_NAME, "deleteDeviceType");
    }
    
    public KLMDeviceType lookupDeviceType(Integer deviceTypeId)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "lookupDeviceType", new Object[] {
                deviceTypeId.intValue() });
        // Resolves by numeric id, while the overload below resolves by name through the same
        // service.
        KLMDeviceType result = deviceService.lookupDeviceType(null, deviceTypeId.intValue());
        debug.exit("klmmbean", CLASS_NAME, "lookupDeviceType");
        return result;
    }
    
    public KLMDeviceType lookupDeviceType(String deviceType)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "lookupDeviceType", new Object[] {
                deviceType });
        KLMDeviceType result = deviceService.lookupDeviceType(null, deviceType);
        debug.exit("klmmbean", CLASS_NAME, "lookupDeviceType");
        return result;
    }

    public Collection<KLMDeviceType> searchDeviceTypeByTemplate(KLMDeviceType searchTemplate)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "searchDeviceTypeByTemplate", new Object[] {
                searchTemplate });
        Collection<KLMDeviceType> result = deviceService.searchDeviceTypeByTemplate(null, searchTemplate);
        debug.exit("klmmbean", CLASS_NAME, "searchDeviceTypeByTemplate");
        return result;
    }
 
    public Collection<KLMDeviceType> getDeviceTypeByTemplate(KLMDeviceType searchTemplate)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "getDeviceTypeByTemplate", new Object[] {
                searchTemplate });
        // Makes the same service call as searchDeviceTypeByTemplate; the two differ only in the
        // traced method name.
        Collection<KLMDeviceType> result = deviceService.searchDeviceTypeByTemplate(null, searchTemplate);
        debug.exit("klmmbean", CLASS_NAME, "getDeviceTypeByTemplate");
        return result;
    }

    public Collection<KLMDeviceType> searchModifiableDeviceTypes(KLMDeviceType searchTemplate)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "searchModifiableDeviceTypes", new Object[] {
                searchTemplate });
        // Delegates to a separate service query rather than the plain template search.
        Collection<KLMDeviceType> result = deviceService.searchModifiableDeviceTypes(null, searchTemplate);
        debug.exit("klmmbean", CLASS_NAME, "searchModifiableDeviceTypes");
        return result;
    }

    public int addDeviceTypeAttribute(Integer deviceTypeId, String attributeName,
            String attributeValue) throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "addDeviceTypeAttribute", new Object[] {
                deviceTypeId.intValue(), attributeName });
        debug.trace("klmmbean", CLASS_NAME, "addDeviceTypeAttribute", "deviceTypeId=" + deviceTypeId.intValue() + ", attributeName=" + attributeName);
        // Returns the service's int result unchanged; the value is only traced, not read here.
        int result = deviceService.addDeviceTypeAttribute(null, deviceTypeId, attributeName, attributeValue);
        debug.exit("klmmbean", CLASS_NAME, "addDeviceTypeAttribute");
        return result;
    }

    public int removeDeviceTypeAttribute(Integer deviceTypeId, String attributeName)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute", new Object[] {
                deviceTypeId.intValue(), attributeName });
        debug.trace("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute", "deviceTypeId=" + deviceTypeId.intValue() + ", attributeName=" + attributeName);
        // As with adding, the int result comes straight from the service.
        int result = deviceService.removeDeviceTypeAttribute(null, deviceTypeId, attributeName);
        debug.exit("klmmbean", CLASS_NAME, "removeDeviceTypeAttribute");
        return result;
    }

    public Properties getDeviceTypeAttributes(Integer deviceTypeId)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "getDeviceTypeAttributes", new Object[] {
                deviceTypeId.intValue() });
        // The Properties object is the service's own return value, not rebuilt here.
        Properties result = deviceService.getDeviceTypeAttributes(null, deviceTypeId);
        debug.exit("klmmbean", CLASS_NAME, "getDeviceTypeAttributes");
        return result;
    }

    public List<KLMDeviceType> getDeviceFamilyList(Integer deviceFamilyType)
            throws KLMException {
        debug.entry("klmmbean", CLASS_NAME, "getDeviceFamilyList", new Object[] {
                deviceFamilyType.intValue() });
        // Passes the family number through unchanged; a null family throws in the trace call above
        // first.
        List<KLMDeviceType> result = deviceService.getDeviceFamilyList(null, deviceFamilyType);
        debug.exit("klmmbean", CLASS_NAME, "getDeviceFamilyList");
        return result;
    }

}
