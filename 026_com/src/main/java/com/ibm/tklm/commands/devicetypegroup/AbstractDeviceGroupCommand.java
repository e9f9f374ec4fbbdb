/*
 * Provides the shared DeviceService client for device group commands and checks that turn
 * user-supplied group names and attribute lists into validated values. Constructors obtain the
 * client once for the whole class and record a failure in getSvcException instead of throwing.
 * Default device types are recognized by comparing names case-insensitively with
 * KLMDeviceType.DefaultDeviceType, and other names are looked up through DeviceService. Attribute
 * strings are checked against a set of property names, either one of the static sets or one built
 * per device type by validDeviceAttributes.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractDeviceGroupCommand extends AbstractTKLMCommand{
	
	protected static final String NAME = "name";
	protected static final String ATTRIB = "attributes";
	protected static final String DEVFAM = "deviceFamily";
	protected static final String ROLENAME = "roleName";
	/**
	 * Static, so one instance is shared by every command. While it is still null, each constructor
	 * tries DeviceService.getInstance() again.
	 */
	static DeviceService client = null;
	
	/**
	 * Only the keys matter to validatePropertyNames, which uses containsKey and keySet; the false
	 * values are never read there.
	 */
	protected static final Map<String,Boolean> validAttributes = new HashMap<String, Boolean>();
		static {
		validAttributes.put("symmetricKeySet",false);
		validAttributes.put("drive.default.alias1",false);
		validAttributes.put("drive.default.alias2",false);
		validAttributes.put("shortName", false);
		validAttributes.put("longName", false);
		validAttributes.put("device.AutoPendingAutoDiscovery",false);
		validAttributes.put("device.enableMachineAffinity",false);
		validAttributes.put("enableKMIPDelete",false);
		validAttributes.put("AddNewCertsToPending",false);
		validAttributes.put("device.tightenDS5KKeyAccess",false);
	}

	/**
	 * A six-name subset of validAttributes. It leaves out the auto-pending discovery, machine
	 * affinity, KMIP delete and pending-certificate settings.
	 */
	protected static final Map<String,Boolean> validDeleteAttributes = new HashMap<String, Boolean>();

	static {
		validDeleteAttributes.put("symmetricKeySet", false);
		validDeleteAttributes.put("drive.default.alias1", false);
		validDeleteAttributes.put("drive.default.alias2", false);
		validDeleteAttributes.put("shortName", false);
		validDeleteAttributes.put("longName", false);
		validDeleteAttributes.put("device.tightenDS5KKeyAccess", false);
	}

	public AbstractDeviceGroupCommand(CommandMetadata metadata)
			throws CommandNotFoundException {
		super(metadata);
		// A failed lookup leaves client null and keeps the exception, so the next command
		// constructed tries again.
		if(client == null){
			try{
				client = DeviceService.getInstance();
			}catch(KLMException e){
				getSvcException = e;
			}
		}
	}

	/**
	 * Builds the attribute names allowed for one device type. It starts with five common names,
	 * including roleName, which validAttributes lacks, and adds extras chosen by the base family
	 * ordinal. Example: a TS3592 type gets the five plus drive.default.alias1 and
	 * drive.default.alias2, while a family not matched below gets only the five. A null type
	 * yields null.
	 */
	protected Map<String,Boolean> validDeviceAttributes(KLMDeviceType deviceType){ 
		if(deviceType==null) return null;
		
	
		Map<String, Boolean> attributes = new HashMap<String, Boolean>(validAttributes.size());
		attributes.put("longName", false);
		attributes.put("shortName", false);
		attributes.put("roleName", false);
		attributes.put("enableKMIPDelete",false);
		attributes.put("device.AutoPendingAutoDiscovery",false);
		
		deviceType.getInstanceId();
		int devBaseInt = deviceType.getBaseDeviceFamily();
	
		if (devBaseInt == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {
				
			attributes.put("symmetricKeySet",false);
				
		}
	
		if (devBaseInt == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {
			
				attributes.put("device.enableMachineAffinity",false);
				attributes.put("device.tightenDS5KKeyAccess",false);
		}
		if (devBaseInt == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
			
				attributes.put("drive.default.alias1",false);
				attributes.put("drive.default.alias2",false);
		}
		
		if (devBaseInt == KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal()){ 
			attributes.put("AddNewCertsToPending",false);
		}
		
		if (devBaseInt == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){ 
			attributes.put("AddNewCertsToPending",false);
		}
		
	
		return attributes;
		
	}

	public AbstractDeviceGroupCommand(CommandData cmdData)
			throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
		if(client == null){
			try{
				client = DeviceService.getInstance();
			}catch(KLMException e){
				getSvcException = e;
			}
		}
	}


	/**
	 * Resolves a name to its base family ordinal. Default type names match in any case without a
	 * service call. Other names go through a fresh DeviceService.getInstance() lookup and fail
	 * with CTGKM1135E if unknown. The name must be non-null, because the first comparison calls a
	 * method on it.
	 */
	protected int getBaseFamily(String deviceTypeName) throws KLMException {
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
		
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
		// The short DS8K spelling is accepted only when the default DS8K type name is DS8000.
		if (deviceTypeName.equalsIgnoreCase("DS8K") && 
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000"))
			return KLMDeviceType.BaseDeviceFamily.DS8K.ordinal();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.TS3592
						.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.TS3592.ordinal();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC
						.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
		
		DeviceService clientDev = DeviceService.getInstance();
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeName);
	
		if (devType == null) 
			throw new KLMException("CTGKM1135E", 
					new Object[] { deviceTypeName });

		return devType.getBaseDeviceFamily();
	}



	/**
	 *	This method parses the attribute string provided in a unified manner to the callers of this method.  
	 *
	 */
	protected String[] validatePropertyNames( String attr, Map<String,Boolean> validAttributeNames,String attrName) throws KLMException {
				
		//	Define and compile the attribute pattern expression.
		Map<String,String> validatedAttributes = new HashMap<String,String>();
					
		String attrPattern = "\\{.+?\\}";
		
		// matches() needs the whole string to fit. Because the trailing +? applies only to the
		// closing brace, any text that starts with "{", ends with "}" and has a character between
		// them passes. A null or non-matching value fails with CTGKM0635E.
		if(attr != null && attr.matches(attrPattern+"+?")){
						
			Pattern pattern = Pattern.compile(attrPattern);
			
		//	Find one or more than one attributes provided.
			Matcher matcher = pattern.matcher(attr);
							
			// find() extracts each shortest brace-delimited run. Example: "{shortName}{longName}"
			// yields shortName and longName, and each is checked. The first unknown name fails
			// with CTGKM0633E, which lists the accepted names.
			while (matcher.find()){
						
			//	For each attribute, get the property name then lookup if the property provided is a valid property. 
				String attribute = matcher.group();
				attribute = attribute.substring(1,attribute.length()-1);
				
				if (!validAttributeNames.containsKey(attribute)){                                                        
					throw new KLMException("CTGKM0633E", 
							new Object[] { attrName, attribute , validAttributeNames.keySet() });
				}
				
				// Keying by name means a repeated attribute is returned once, and the array order
				// follows the HashMap rather than the input.
				validatedAttributes.put(attribute, null);
			}						
		}else{
			//	Throw a KLMException since the attr parameter does not follow pattern expression.
			//	Please check help for the command to identify the proper format of 
			//	the attr string.
			throw new KLMException("CTGKM0635E");
		}		
	
		
		int size = validatedAttributes.size();
		return validatedAttributes.keySet().toArray(new String[size]);
	
	}	
	
	/**
	 * Converts short names for default device types to long names
	 *
	 *  */
	protected String validateDeviceGroupName(String deviceTypeName)
			throws KLMException {
	
		// A null name returns null, so an omitted parameter stays unset. Default type names in any
		// case are replaced by their family name, and both DS8K and DS8000 are accepted when the
		// default DS8K type name is DS8000.
		if (deviceTypeName == null)
			return null;
		
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		if ((deviceTypeName.equalsIgnoreCase("DS8K") || deviceTypeName.equalsIgnoreCase("DS8000")) && 
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000"))
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();

		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC
						.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();

		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.getFamilyName();
		
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName();
		
		// Any other name must exist through DeviceService and have a base family value other than
		// 0, otherwise it fails with CTGKM0830E. A valid custom name is returned exactly as given.
		DeviceService clientDev = DeviceService.getInstance();
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeName);
		
		if (devType == null) 
			throw new KLMException("CTGKM0830E",
                    new Object[] { deviceTypeName });

		if (devType.getBaseDeviceFamily() == 0)
			throw new KLMException("CTGKM0830E", 
					new Object[] { deviceTypeName });

		return  deviceTypeName;
	}

	/**
	 * Not all device types are valid for add device group command
     * The utility method 
     * converts short names for default device types to long names
	 *
	 *  */
	protected String validateFamilyDeviceGroupName(String deviceTypeName)
			throws KLMException {

		// Uses the same mapping as validateDeviceGroupName but makes no service lookup. Any name
		// that is not a default type fails with CTGKM1135E.
		if (deviceTypeName == null)
			return null;
		
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();
		if ((deviceTypeName.equalsIgnoreCase("DS8K") || deviceTypeName.equalsIgnoreCase("DS8000")) && 
				KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000"))
			return KLMDeviceType.BaseDeviceFamily.DS8K.getFamilyName();

		if (deviceTypeName.equalsIgnoreCase(
				KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.TS3592.getFamilyName();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC
						.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();

		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.getFamilyName();
		
		if (deviceTypeName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.P2PToManyKeys.getDeviceTypeName()))
			return KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName();
		
		throw new KLMException("CTGKM1135E", new Object[] { deviceTypeName });
	}

}
