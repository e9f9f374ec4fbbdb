package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Command to update an existing device. The device attributes that can be updated are description, aliasOne, aliasTwo, symAlias,
 * worldwideName, deviceText and serialNumber. The device type can be changed with the --type parameter.
 */
@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class DeviceUpdate extends AbstractDeviceCommand {
    /**
     * The keys are the only attribute names accepted by validatePropertyNames for --attributes.
     */
    private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>();
    static {
	validAttributes.put("description", Boolean.valueOf(false));
	validAttributes.put("aliasOne", Boolean.valueOf(false));
	validAttributes.put("aliasTwo", Boolean.valueOf(false));
	validAttributes.put("symAlias", Boolean.valueOf(false));	
	validAttributes.put("worldwideName", Boolean.valueOf(false));
	validAttributes.put("deviceText", Boolean.valueOf(false));
	validAttributes.put("serialNumber", Boolean.valueOf(false));  
    }

    /**
     * Constructs an object. Creates new DeviceUpdate object.
     * 
     * @param metadata
     * @throws CommandNotFoundException
     */
    public DeviceUpdate(CommandMetadata metadata) throws CommandNotFoundException {
	super(metadata);
    }

    /**
     * Constructs an object. Creates new DeviceUpdate object.
     * 
     * @param cmdData
     * @throws CommandNotFoundException
     * @throws CommandLoadException
     */
    public DeviceUpdate(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
	super(cmdData);
    }

    /**
     * Execute the command. Parameters are in the CommandData object.
     * 
     * @param result
     *            Store the result information.
     */
    @Override
    public void doCmdExecute(CommandResultImpl result) {
	debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

	// The UUID is required, non-blank and format-checked before any attributes or type are read,
	// so a bad UUID fails first.
	try {
	    // Get the parameter values
	    String uuid = getParameterStringRequiredNonBlank("uuid");

	    // Verify the device UUID - An exception is thrown if the format is not valid.
	    Utils.validateUuid(uuid);

	    // Null when --attributes is not given; the type change can still apply without it.
	    Properties properties = getParameterProperties("attributes");

	    String deviceType = getParameterString("type");
	    
	    String deviceTypeSet = validateDeviceGroupName(deviceType);
	    
	    // If supplied, verify the update properties are valid
	    validatePropertyNames(properties, validAttributes, "attributes");	   
	    	    	    
	    // The device with the properties to be updated
	    KLMDevice klmDevice = new KLMDevice();
	    // When true, only the update request is sent and no result message is set here. When
	    // false, no request is sent and CTGKM0509I is returned.
	    boolean isUpdated = false;

	    if (properties != null) {
		String description = properties.getProperty("description");
		String aliasOne = properties.getProperty("aliasOne");
		String aliasTwo = properties.getProperty("aliasTwo");
		String symAlias = properties.getProperty("symAlias");
		String wwn = properties.getProperty("worldwideName");
		String serialNumber = properties.getProperty("serialNumber");
		String deviceText = properties.getProperty("deviceText");
		
		// Any supplied value, even an empty one, counts as an update; attributes that are left out
		// stay unset on klmDevice.
		if (description != null) {		    
		    klmDevice.setDescription(description);
		    isUpdated = true;
		}
		if (aliasOne != null) {		    
		    klmDevice.setKeyAlias1(aliasOne);
		    isUpdated = true;
		}
		if (aliasTwo != null) {		    
		    klmDevice.setKeyAlias2(aliasTwo);
		    isUpdated = true;
		}
		if (symAlias != null) {		    
		    klmDevice.setSymAlias(symAlias);
		    isUpdated = true;
		}
		if (wwn != null) {		    
		    klmDevice.setWwn(wwn);
		    isUpdated = true;
		}
		if (serialNumber != null) {		    
		    klmDevice.setSerialNumber(serialNumber);
		    isUpdated = true;
		}
		if (deviceText != null) {		    
		    klmDevice.setDeviceText(deviceText);
		    isUpdated = true;
		}
	    }
	    // A type change alone is enough to send the update.
	    if(deviceTypeSet != null)
	    {
		
		// look up the device type to get its instance id
		
		DeviceService clientDev = DeviceService.getInstance();
		// The name is turned into the type's instance id, which is what KLMDevice stores.
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceTypeSet);
		int devTypeInt = devType.getInstanceId();
		klmDevice.setDeviceType(devTypeInt);
		
		debug.trace("klmapi", CLASS_NAME, "doCmdExecute", "usage is set to: "+ deviceTypeSet);
		
		isUpdated = true;

	    }
	    
	    // If nothing was set for the device properties, display a message instead of saying it was successful
	    if (isUpdated) 
		client.deviceUpdate(uuid, klmDevice);
	    else
		// Say nothing is updated and exit
		result.setResult(this.getMessage("CTGKM0509I", null));

	} catch (KLMException e) {
	    // A user error occurred
	    debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
	    result.setException(e);
	}
	debug.exit("klmcli", "DeviceUpdate", "doCmdExecute");
    }

   
}
