/*
 * Models device types: the nested BaseDeviceFamily and DefaultDeviceType enums map between display
 * names and integer IDs, and each KLMDeviceType instance carries one stored type's name, role,
 * group type, family ID, version and extra properties. Several family and type names are read from
 * the vendordata resource bundle once, when the class initializes, and are passed into the enum
 * constants' constructors. Both enums use a constant's ordinal as its ID. Each also keeps a static
 * name-to-ordinal map, built after all its constants exist, so lookups by name and lookups by ID
 * take different paths. An instance's derivedFrom field holds a BaseDeviceFamily ordinal, which
 * getBaseDeviceFamilyName turns back into a name.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class KLMDeviceType implements Serializable{

	private static final long serialVersionUID = 9017743368012751979L;

	public static final int DEVICE_TYPE_BASE = 0;
	
	public static final int DEVICE_TYPE_DERIVED = 1;
	
	public static final int DEVICE_TYPE_BASE_AND_DERIVED = 2;
	
	/**
	 * Loaded when KLMDeviceType initializes; a missing bundle, or a missing key in any of the
	 * getString calls below, throws MissingResourceException and fails class initialization.
	 */
	public static final ResourceBundle properties = ResourceBundle.getBundle("com.ibm.tklm.common.nls.vendordata");


	public enum DeviceGroupTypes {
		UNUSED, CLIENT
	}

	
	public static final String device_generic = KLMDeviceType.properties.getString("device_generic");
	public static final String device_lto = KLMDeviceType.properties.getString("device_lto");
	public static final String device_jag = KLMDeviceType.properties.getString("device_jag");
	public static final String device_ds8k = KLMDeviceType.properties.getString("device_ds8k");
	public static final String device_ds5k = KLMDeviceType.properties.getString("device_ds5k");
	/** Device name for GPFS objects **/
	public static final String device_many_devices_to_many_keys;
	
	public static final String p2p_devices_to_many_keys;
	
	public static final String device_internal = "INTERNAL";
	
	static {
		// Because these two blank finals are assigned in a static initializer rather than in their
		// declarations, they are not compile-time constants and are read at run time wherever they
		// are used.
		device_many_devices_to_many_keys = "GPFS";
		p2p_devices_to_many_keys = "PEER_TO_PEER";
	}
	
	/**
	 * Family IDs are ordinals: INTERNAL is 0, GENERIC is 5, the FILLER constants occupy 6 to 11
	 * and 13, MANY_DEVICES_TO_MANY_KEYS is 12 and P2P_TO_MANY_KEYS is 14. Inserting, removing or
	 * reordering a constant shifts every ID after it.
	 */
	public enum BaseDeviceFamily {
		INTERNAL(device_internal),
		TS3592(device_jag),
		LTO(device_lto),
		DS8K(device_ds8k),
		DS5K(device_ds5k),
		GENERIC(device_generic),
		FILLER6("filler6"),
		FILLER7("filler7"),
		FILLER8("filler8"),
		FILLER9("filler9"),
		FILLER10("filler10"),
		FILLER11("filler11"),
		/** GPFS, a many to many key to device mapping **/
		MANY_DEVICES_TO_MANY_KEYS(device_many_devices_to_many_keys),
		FILLER13("filler13"),
		/** p2p is another way of saying many keys to many devices **/
		P2P_TO_MANY_KEYS(p2p_devices_to_many_keys);


		public static final int INVALID_FAMILY_ID = -1;
		
		private String familyName = null;
		
		BaseDeviceFamily(String familyName){
			this.familyName = familyName;
		}
		
		public String getFamilyName(){
			return this.familyName;
		}
		
		/**
		 * Feeds getFamilyId and registers only the eight named families, not the FILLER constants;
		 * if two bundle names were equal, the later put would overwrite the earlier ID.
		 */
		private static Map<String, Integer> familyNamesMap = 
			new HashMap<String, Integer>(8);
		
		static{
			familyNamesMap.put(INTERNAL.familyName, INTERNAL.ordinal());
			familyNamesMap.put(TS3592.familyName, TS3592.ordinal());
			familyNamesMap.put(LTO.familyName, LTO.ordinal());
			familyNamesMap.put(DS8K.familyName, DS8K.ordinal());
			familyNamesMap.put(DS5K.familyName, DS5K.ordinal());
			familyNamesMap.put(GENERIC.familyName, GENERIC.ordinal());
			familyNamesMap.put(MANY_DEVICES_TO_MANY_KEYS.familyName, MANY_DEVICES_TO_MANY_KEYS.ordinal());
			familyNamesMap.put(P2P_TO_MANY_KEYS.familyName, P2P_TO_MANY_KEYS.ordinal());
		}
		
		/**
		 * Names that are unknown or null, including filler names, give -1; for example, the LTO
		 * bundle name gives 2 and "PEER_TO_PEER" gives 14.
		 */
		public static int getFamilyId(String familyName){
			if (familyNamesMap.containsKey(familyName)) {
				return familyNamesMap.get(familyName);
			}
			else
				return INVALID_FAMILY_ID;
		}
		
		/**
		 * Range-checks against values().length, so IDs 0 to 14 return that constant's name and
		 * filler IDs return their filler string (6 gives "filler6"), while -1 or 15 return null.
		 */
		public static String getFamilyName(int familyId){
			if (familyId >= 0 && familyId <= values().length-1){
				
				return values()[familyId].familyName;
			}
			else
				return null;
		}
		
	}
	
	
	
	/**
	 * Type IDs are also ordinals, but on a separate scale from family IDs: P2PToManyKeys is type
	 * 13 while its family P2P_TO_MANY_KEYS is family 14, and SYSLOG, listed last, is type 14. The
	 * third argument is a role name: null for UNKNOWN, UNSET and CONFLICTED, "CONFIG" for the SSL,
	 * IKEv2 and SYSLOG types, and the type name itself for device types.
	 */
	public enum DefaultDeviceType{
		UNKNOWN("UNKNOWN",BaseDeviceFamily.INTERNAL,null),
		TS3592(device_jag,BaseDeviceFamily.TS3592,device_jag),
		LTO(device_lto, BaseDeviceFamily.LTO,device_lto),
		DS8K(device_ds8k, BaseDeviceFamily.DS8K,device_ds8k),
		DS5K(device_ds5k, BaseDeviceFamily.DS5K,device_ds5k),
		GENERIC(device_generic, BaseDeviceFamily.GENERIC,device_generic),
		UNSET("UNSET", BaseDeviceFamily.INTERNAL,null),
		SSL("SSLSERVER", BaseDeviceFamily.INTERNAL,"CONFIG"),
		SSLClient("SSLCLIENT", BaseDeviceFamily.INTERNAL,"CONFIG"),
		SPIKE("IKEV2SERVER", BaseDeviceFamily.INTERNAL,"CONFIG"),
		SPIKEClient("IKEV2CLIENT", BaseDeviceFamily.INTERNAL,"CONFIG"),
		CONFLICTED("CONFLICTED", BaseDeviceFamily.INTERNAL,null),
		/** GPFS definition **/
		ManyDevicesToManyKeys(device_many_devices_to_many_keys, BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS, device_many_devices_to_many_keys),
		P2PToManyKeys(p2p_devices_to_many_keys, BaseDeviceFamily.P2P_TO_MANY_KEYS, p2p_devices_to_many_keys),
		SYSLOG("SYSLOG", BaseDeviceFamily.INTERNAL,"CONFIG")
		;
		
		private String deviceTypeName = null;
		
		private BaseDeviceFamily baseDeviceFamily = null;
		
		private String roleName = null;
				
		DefaultDeviceType(String deviceTypeName, BaseDeviceFamily baseDeviceFamily, String roleName){
			this.deviceTypeName = deviceTypeName;
			this.baseDeviceFamily = baseDeviceFamily;
			this.roleName = roleName;
		}
		
		public String getDeviceTypeName(){
			return this.deviceTypeName;
		}
		
		public BaseDeviceFamily getBaseDeviceFamily(){
			return this.baseDeviceFamily;
		}
		
		public String getRoleName(){
			return roleName;
		}
		
		/**
		 * All 15 constants are registered, keyed by deviceTypeName, so SSL is found under
		 * "SSLSERVER" rather than under its constant name.
		 */
		private static Map<String, Integer> basicFamilyNamesMap = 
			new HashMap<String, Integer>(15);			
		
		static{
			basicFamilyNamesMap.put(UNKNOWN.deviceTypeName, UNKNOWN.ordinal());
			basicFamilyNamesMap.put(TS3592.deviceTypeName, TS3592.ordinal());
			basicFamilyNamesMap.put(LTO.deviceTypeName, LTO.ordinal());
			basicFamilyNamesMap.put(DS8K.deviceTypeName, DS8K.ordinal());
			basicFamilyNamesMap.put(DS5K.deviceTypeName, DS5K.ordinal());
			basicFamilyNamesMap.put(GENERIC.deviceTypeName, GENERIC.ordinal());
			basicFamilyNamesMap.put(UNSET.deviceTypeName, UNSET.ordinal());
			basicFamilyNamesMap.put(SSL.deviceTypeName, SSL.ordinal());
			basicFamilyNamesMap.put(SSLClient.deviceTypeName, SSLClient.ordinal());
			basicFamilyNamesMap.put(SYSLOG.deviceTypeName, SYSLOG.ordinal());
			basicFamilyNamesMap.put(SPIKE.deviceTypeName, SPIKE.ordinal());
			basicFamilyNamesMap.put(SPIKEClient.deviceTypeName, SPIKEClient.ordinal());
			basicFamilyNamesMap.put(CONFLICTED.deviceTypeName, CONFLICTED.ordinal());
			basicFamilyNamesMap.put(ManyDevicesToManyKeys.deviceTypeName, ManyDevicesToManyKeys.ordinal());
			basicFamilyNamesMap.put(P2PToManyKeys.deviceTypeName, P2PToManyKeys.ordinal());

		}
		
		public static final int INVALID_DEVICE_TYPE_ID = -1;
		
		/**
		 * Unboxes a map hit; for example "SSLSERVER" gives 7, while an unregistered or null name
		 * gives -1.
		 */
		public static int getDefaultDeviceTypeId(String deviceTypeName){
			Integer deviceType = basicFamilyNamesMap.get(deviceTypeName);
			
			if (deviceType != null)
				return deviceType.intValue();
			else
				return INVALID_DEVICE_TYPE_ID;
		}
		
		/**
		 * For 0 to 14 returns the type's name, for example 14 gives "SYSLOG" and 0 gives
		 * "UNKNOWN"; any other value gives null.
		 */
		public static String getDefaultDeviceTypeName(int deviceTypeId){
			if (deviceTypeId >= 0 && deviceTypeId < values().length)
				return values()[deviceTypeId].deviceTypeName;
			else
				return null;
		}
	}
	

	/**
	 * -1 until set; hashCode returns this value alone.
	 */
	private int instanceId = -1;
	
	/**
	 * Holds a BaseDeviceFamily ordinal, read and written through getBaseDeviceFamily and
	 * setBaseDeviceFamily; -1 means unset.
	 */
	private int derivedFrom = -1;
	
	private String name = null;
	
	private String roleName = null;
	
	private String deviceGroupTypeName = null;
	
	private int version = -1;
	
	private Properties extendedProperties = null;
		
	public int getBaseDeviceFamily(){
		return derivedFrom;
	}
	
	/**
	 * Indexes BaseDeviceFamily.values() directly, without the range check that getFamilyName(int)
	 * makes, so derivedFrom must be 0 to 14; with the default -1 this throws
	 * ArrayIndexOutOfBoundsException. For 2 it returns the LTO bundle name.
	 */
	public String getBaseDeviceFamilyName(){
		return BaseDeviceFamily.values()[derivedFrom].getFamilyName();
	}
	
	/**
	 * Stores any int without a range check.
	 */
	public void setBaseDeviceFamily(int derivedFrom){
		this.derivedFrom = derivedFrom;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public int getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}
	
	public Properties getExtendedProperties() {
		return extendedProperties;
	}
	public void setExtendedProperties(Properties extendedProperties) {
		this.extendedProperties = extendedProperties;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Two instances are equal when name, roleName, deviceGroupTypeName and extendedProperties are
	 * each either null on both sides or equal by equals, and instanceId, derivedFrom and version
	 * all match. The null-mismatch checks run first, so the value comparisons below only run when
	 * both sides are non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		if (!(o instanceof KLMDeviceType))
			return false;
		
		KLMDeviceType comparable = (KLMDeviceType)o;
		
		if ((this.name == null) && (comparable.name != null))
			return false;
		
		if ((this.name != null) && (comparable.name == null))
			return false;
		
		if ((this.roleName == null) && (comparable.roleName != null))
			return false;
		
		if ((this.roleName != null) && (comparable.roleName == null))
			return false;
		
		if ((this.deviceGroupTypeName == null) && (comparable.deviceGroupTypeName != null))
			return false;
		
		if ((this.deviceGroupTypeName != null) && (comparable.deviceGroupTypeName == null))
			return false;
		
		if ((this.extendedProperties == null) && (comparable.extendedProperties != null))
			return false;
		
		if ((this.extendedProperties != null) && (comparable.extendedProperties == null))
			return false;
		
		boolean tf = true;
		
		if ((this.name != null) && (comparable.name != null))
			tf = this.name.equals(comparable.name);
		
		if (tf == false)
			return tf;
		
		if ((this.roleName != null) && (comparable.roleName != null))
			tf = this.roleName.equals(comparable.roleName);
		
		if (tf == false)
			return tf;
		
		if ((this.deviceGroupTypeName != null) && (comparable.deviceGroupTypeName != null))
			tf = this.deviceGroupTypeName.equals(comparable.deviceGroupTypeName);
		
		if (tf == false)
			return tf;
		
		// Properties compares key-value entries, so two separately built Properties objects with
		// the same entries count as equal.
		if ((this.extendedProperties != null) && (comparable.extendedProperties != null))
			tf = this.extendedProperties.equals(comparable.extendedProperties);
		
		if (tf == false)
			return tf;
		
		return ((this.instanceId == comparable.instanceId) 
				&& (this.derivedFrom == comparable.derivedFrom)
				&& (this.version == comparable.version));		
	}
	
	/**
	 * Equal objects share instanceId, so this stays consistent with equals; objects that differ
	 * only in other fields share a hash.
	 */
	@Override
	public int hashCode() {
		return instanceId;
	}
	
	@Override
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("KLMDeviceType [");
	    // Prints instanceId under the label uuid.
	    sb.append("\n  uuid = " + instanceId);
	    sb.append("\n  name = " + name);
	    sb.append("\n  derivedFrom = " + this.derivedFrom);
	    sb.append("\n  roleName = " + this.roleName);
	    sb.append("\n  deviceGroupTypeName = " + this.deviceGroupTypeName);
	    sb.append("\n\t  extendedProperties:");
	    if (this.extendedProperties != null) {
	    	// Entries come out in Properties hash order, not insertion order.
	    	for (Object key : this.extendedProperties.keySet()) {
	    		Object value = this.extendedProperties.get(key);
	    		sb.append("\n\t\t  " + key + "(" + value + ")");
	    	}
	    }
	    sb.append("\n  version = " + this.version);
	    sb.append("\n]");

	    return sb.toString();
	}

	public String getDeviceGroupTypeName() {
		return deviceGroupTypeName;
	}

	public void setDeviceGroupTypeName(String deviceGroupTypeName) {
		this.deviceGroupTypeName = deviceGroupTypeName;
	}
}
