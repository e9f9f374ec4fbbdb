/*
 * Shared base for the key and certificate commands. When the class loads, it builds static lookup
 * tables of accepted attribute names and enum values; on first construction it obtains two shared
 * service clients. It also offers checks that turn a user-supplied device type into a canonical
 * name or reject it. The tables are HashMaps used as sets: only the keys matter and every value is
 * null. Each device check first compares the input, ignoring case, with built-in device types,
 * then falls back to a DeviceService lookup of a custom type whose base family decides acceptance,
 * throwing KLMException with a message code on rejection.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.enums.AttributeCmdName;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.ParameterTypes;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.KMIPService;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

import java.util.HashMap;

public abstract class AbstractKeyCertCommand extends AbstractTKLMCommand {

	/**
	 * Shared by every instance and subclass; set by the first construction whose getInstance
	 * succeeds, and left null after a failure so that a later construction tries again.
	 */
	protected static KeyCertManagement client = null;
	protected static KMIPService kmipClient = null;

	/**
	 * Enum constant name skipped, ignoring case, when the mode, padding, hash, role and link
	 * tables are built.
	 */
	protected static final String UNUSED = "UNUSED";
	protected static final String OP_ADD = "add";
	protected static final String OP_DELETE = "delete";
    protected static final String OP_UPDATE = "update";
    protected static final String DATE_FORMAT = "yyyy-MM-dd";

    // note: certificates do not need/have values for some attributes...have a different set of valid check attributes
    protected static HashMap<String, Object> validKeyCmdAttrNames = new HashMap<String, Object>(AttributeCmdName.values().length);
    /**
     * Seven attribute command names accepted for certificates; a subset of validKeyCmdAttrNames,
     * which holds every AttributeCmdName.
     */
    protected static HashMap<String, Object> validCertCmdAttrNames;
    protected static HashMap<String, Object> validModes;
    protected static HashMap<String, Object> validPads;
    protected static HashMap<String, Object> validHashes;
    protected static HashMap<String, Object> validRoles;
    protected static HashMap<String, Object> validLinks;
    /**
     * Attribute command names that may carry more than one value: the certificate set without
     * CONTACT_INFORMATION, six names in all.
     */
    protected static HashMap<String, Object> multiValuedCmdAttrNames;
    /**
     * KMIP attribute keywords whose values are enum names: mode, pad, hash, role and type.
     */
    protected static HashMap<String, Object> enumKeys;

    static {
        // Keys come from cmdName(), while the mode, padding, hash, role and link tables below are
        // keyed by the enum constant name().
        for (AttributeCmdName vAttr : AttributeCmdName.values()) {
            validKeyCmdAttrNames.put(vAttr.cmdName(), null);
        }

        validCertCmdAttrNames = new HashMap<String, Object>(7);
        validCertCmdAttrNames.put(AttributeCmdName.NAME.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.CRYPTO_PARAMS.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.OBJECT_GROUP.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.LINK.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.CONTACT_INFORMATION.cmdName(), null);
        validCertCmdAttrNames.put(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName(), null);

        // Capacity is the constant count minus one for the UNUSED entry. Each of these five tables
        // holds every constant name except UNUSED; for example, an enum with constants UNUSED, A
        // and B gives the keys A and B.
        validModes = new HashMap<String, Object>(ParameterTypes.BlockCipherModeType.values().length - 1);
        for (ParameterTypes.BlockCipherModeType mode : ParameterTypes.BlockCipherModeType.values()) {
            if (!mode.name().equalsIgnoreCase(UNUSED)) {
                validModes.put(mode.name(), null);
            }
        }

        validPads = new HashMap<String, Object>(ParameterTypes.PaddingType.values().length - 1);
        for (ParameterTypes.PaddingType pad : ParameterTypes.PaddingType.values()) {
            if (!pad.name().equalsIgnoreCase(UNUSED)) {
                validPads.put(pad.name(), null);
            }
        }

        validHashes = new HashMap<String, Object>(ParameterTypes.HashAlgorithmType.values().length - 1);
        for (ParameterTypes.HashAlgorithmType hash : ParameterTypes.HashAlgorithmType.values()) {
            if (!hash.name().equalsIgnoreCase(UNUSED)) {
                validHashes.put(hash.name(), null);
            }
        }

        validRoles = new HashMap<String, Object>(ParameterTypes.RoleType.values().length - 1);
        for (ParameterTypes.RoleType role : ParameterTypes.RoleType.values()) {
            if (!role.name().equalsIgnoreCase(UNUSED)) {
                validRoles.put(role.name(), null);
            }
        }

        validLinks = new HashMap<String, Object>(LinkType.values().length - 1);
        for (LinkType link : LinkType.values()) {
            if (!link.name().equalsIgnoreCase(UNUSED)) {
                validLinks.put(link.name(), null);
            }
        }

        multiValuedCmdAttrNames = new HashMap<String, Object>(6);
        multiValuedCmdAttrNames.put(AttributeCmdName.APPLICATION_SPECIFIC_INFORMATION.cmdName(), null);
        multiValuedCmdAttrNames.put(AttributeCmdName.CRYPTO_PARAMS.cmdName(), null);
        multiValuedCmdAttrNames.put(AttributeCmdName.CUSTOM_ATTRIBUTES.cmdName(), null);
        multiValuedCmdAttrNames.put(AttributeCmdName.LINK.cmdName(), null);
        multiValuedCmdAttrNames.put(AttributeCmdName.NAME.cmdName(), null);
        multiValuedCmdAttrNames.put(AttributeCmdName.OBJECT_GROUP.cmdName(), null);

        enumKeys = new HashMap<String, Object>(5);
        enumKeys.put(KMIPAttributeKeywords.MODE.name(), null);
        enumKeys.put(KMIPAttributeKeywords.PAD.name(), null);
        enumKeys.put(KMIPAttributeKeywords.HASH.name(), null);
        enumKeys.put(KMIPAttributeKeywords.ROLE.name(), null);
        enumKeys.put(KMIPAttributeKeywords.TYPE.name(), null);
    }

    /**
     * Fetches both clients independently, so a failure of one does not stop the other. If both
     * fail, getSvcException ends up holding the KMIPService exception, because that assignment
     * runs last. Neither failure makes the constructor throw.
     */
    public AbstractKeyCertCommand(CommandMetadata metadata) throws CommandNotFoundException {
        super(metadata);

        if (client == null) {
            try {
                client = KeyCertManagement.getInstance();
            } catch (KLMException ex) {
                getSvcException = ex;
            }
        }

        if (kmipClient == null) {
            try {
                kmipClient = KMIPService.getInstance();
            } catch (KLMException ex) {
                getSvcException = ex;
            }
        }
    }

    /**
     * Same two-client setup as the metadata constructor, for a command built from command data.
     */
    public AbstractKeyCertCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
        super(cmdData);

        if (client == null) {
            try {
                client = KeyCertManagement.getInstance();
            } catch (KLMException ex) {
                getSvcException = ex;
            }
        }

        if (kmipClient == null) {
            try {
                kmipClient = KMIPService.getInstance();
            } catch (KLMException ex) {
                getSvcException = ex;
            }
        }
    }

    /**
     * Certificate-side device check; a null type passes through as null.
     */
    protected String validateCertDeviceName(String deviceType) throws KLMException {
        if (deviceType == null) {
            return null;
        }

        // SSL also accepts the spelling SSL SERVER, and each built-in match returns the canonical
        // spelling rather than the user's casing.
        if (deviceType.equalsIgnoreCase(DefaultDeviceType.SSL.getDeviceTypeName()) || deviceType.equalsIgnoreCase("SSL SERVER")) {
        	return DefaultDeviceType.SSL.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName())) {
            return DefaultDeviceType.SSLClient.getDeviceTypeName();
    	} else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SYSLOG.getDeviceTypeName())) {
            return DefaultDeviceType.SYSLOG.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName())) {
        	return DefaultDeviceType.SPIKE.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
        	return DefaultDeviceType.SPIKEClient.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
            // For TS3592, DS8K, ManyDevicesToManyKeys and P2PToManyKeys, the family name is
            // returned rather than the device type name.
            return BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return BaseDeviceFamily.DS8K.getFamilyName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName())) {
        	return BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.getFamilyName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.P2PToManyKeys.getDeviceTypeName())) {
        	return BaseDeviceFamily.P2P_TO_MANY_KEYS.getFamilyName();
        } else if ((deviceType.equalsIgnoreCase("DS8K") || deviceType.equalsIgnoreCase("DS8000")) &&  DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return DefaultDeviceType.DS8K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return DefaultDeviceType.GENERIC.getDeviceTypeName();
        }

        // Not a built-in name, so a custom device type is looked up; an unknown name throws
        // CTGKM0830E.
        DeviceService clientDev = DeviceService.getInstance();
        KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
        if (devType == null) {
            throw new KLMException("CTGKM0830E", new Object[] {deviceType});
        }

        // The base family is an int compared with enum ordinals, so the order of the
        // BaseDeviceFamily constants decides which custom types pass.
        int devFamilyType = devType.getBaseDeviceFamily();
        if (devFamilyType == BaseDeviceFamily.TS3592.ordinal() ||
        		devFamilyType == BaseDeviceFamily.DS8K.ordinal() ||
        		devFamilyType == BaseDeviceFamily.GENERIC.ordinal() ||  
        		devFamilyType == BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() ||
        		devFamilyType == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
            // An accepted custom type is returned exactly as typed, not normalized; any other
            // family throws CTGKM1147E.
            return deviceType;
        } else {
            throw new KLMException("CTGKM1147E", new Object[] {deviceType});
        }
    }

    /**
     * Works like validateCertDeviceName but also accepts LTO and DS5K. It returns the device type
     * name, not the family name, for ManyDevicesToManyKeys and has no built-in P2PToManyKeys
     * match, though a custom P2P family still passes. A custom type outside the allowed families
     * fails with CTGKM1162E.
     */
    protected String validateDeviceProtocolName(String deviceType) throws KLMException {
        if (deviceType == null) {
            return null;
        }

        if (deviceType.equalsIgnoreCase(DefaultDeviceType.SSL.getDeviceTypeName()) || deviceType.equalsIgnoreCase("SSL SERVER")) {
        	return DefaultDeviceType.SSL.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName())) {
            return DefaultDeviceType.SSLClient.getDeviceTypeName();
    	} else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SYSLOG.getDeviceTypeName())) {
            return DefaultDeviceType.SYSLOG.getDeviceTypeName();
    	} else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName())) {
        	return DefaultDeviceType.SPIKE.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
        	return DefaultDeviceType.SPIKEClient.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
            return BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return BaseDeviceFamily.DS8K.getFamilyName();
        } else if ((deviceType.equalsIgnoreCase("DS8K") || deviceType.equalsIgnoreCase("DS8000")) &&  DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return DefaultDeviceType.DS8K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return DefaultDeviceType.GENERIC.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
        	return DefaultDeviceType.LTO.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return DefaultDeviceType.DS5K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName())) {
        	return DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName();
        }

        // Fallback lookup for custom device types; an unknown name throws CTGKM0830E.
        DeviceService clientDev = DeviceService.getInstance();
        KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
        if (devType == null) {
            throw new KLMException("CTGKM0830E", new Object[] {deviceType});
        }

        // Allowed custom families: TS3592, DS8K, GENERIC, LTO, DS5K, MANY_DEVICES_TO_MANY_KEYS and
        // P2P_TO_MANY_KEYS, compared by ordinal.
        int devFamilyType = devType.getBaseDeviceFamily();
        if (devFamilyType == BaseDeviceFamily.TS3592.ordinal()
        		    || devFamilyType == BaseDeviceFamily.DS8K.ordinal()
                || devFamilyType == BaseDeviceFamily.GENERIC.ordinal()
        		    || devFamilyType == BaseDeviceFamily.LTO.ordinal()
        		    || devFamilyType == BaseDeviceFamily.DS5K.ordinal()
        		    || devFamilyType == BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() 
			        || devFamilyType == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
      		   return deviceType;
        } else {
            throw new KLMException("CTGKM1162E", new Object[] {deviceType});
        }
    }
  
    /**
     * Narrowest built-in list: TS3592, DS8K, GENERIC, LTO and DS5K. Unlike the other checks, any
     * custom type that the lookup finds is accepted whatever its family, and only an unknown name
     * fails, with CTGKM0830E. Null input returns null.
     */
    protected String validateDeviceName(String deviceType) throws KLMException {
        if (deviceType == null) {
            return null;
        }

        if (deviceType.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
            // TS3592 and DS8K map to their family names; the other built-ins return their device
            // type names.
            return BaseDeviceFamily.TS3592.getFamilyName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())) {
            return BaseDeviceFamily.DS8K.getFamilyName();
        } else if ((deviceType.equalsIgnoreCase("DS8K") || deviceType.equalsIgnoreCase("DS8000")) &&  DefaultDeviceType.DS8K.getDeviceTypeName().equals("DS8000")) {
            return DefaultDeviceType.DS8K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return DefaultDeviceType.GENERIC.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
        	return DefaultDeviceType.LTO.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return DefaultDeviceType.DS5K.getDeviceTypeName();
        }

        DeviceService clientDev = DeviceService.getInstance();
        KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
        if (devType == null) {
            throw new KLMException("CTGKM0830E", new Object[] {deviceType});
        }
   	   // The found custom type is returned as typed, with no family check.
   	   return deviceType;
    }
    
    /**
     * Key-side check: built-in LTO, DS5K, GENERIC and ManyDevicesToManyKeys return their canonical
     * device type names, and null returns null.
     */
    protected String validateKeyDeviceName(String deviceType) throws KLMException {
    if (deviceType == null) {
        return null;
    }

        if (deviceType.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
        	return DefaultDeviceType.LTO.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
            return DefaultDeviceType.DS5K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase("DS5000") &&  DefaultDeviceType.DS5K.getDeviceTypeName().equals("DS5000")) {
            return DefaultDeviceType.DS5K.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
            return DefaultDeviceType.GENERIC.getDeviceTypeName();
        } else if (deviceType.equalsIgnoreCase(DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName())) {
        	return DefaultDeviceType.ManyDevicesToManyKeys.getDeviceTypeName();
        }
        // Custom types are looked up as in the other checks; an unknown name throws CTGKM0830E.
        DeviceService clientDev = DeviceService.getInstance();
        KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
        if (devType == null) {
            throw new KLMException("CTGKM0830E", new Object[] {deviceType});
        }

        // A custom type must belong to LTO, DS5K, GENERIC, MANY_DEVICES_TO_MANY_KEYS or
        // P2P_TO_MANY_KEYS, else CTGKM1146E; an accepted one is returned as typed.
        int devFamilyType = devType.getBaseDeviceFamily();
        if (devFamilyType == BaseDeviceFamily.LTO.ordinal()
        		|| devFamilyType == BaseDeviceFamily.DS5K.ordinal()
        		|| devFamilyType == BaseDeviceFamily.GENERIC.ordinal() || 
        		devFamilyType == BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal() ||
        		devFamilyType == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
            return deviceType;
        } else {
            throw new KLMException("CTGKM1146E", new Object[] {deviceType});
        }
    }

    /**
     * Rejects an alias that contains a backslash or a forward slash, both with CTGKM0928E, and
     * returns normally otherwise. A null alias throws NullPointerException from indexOf. For
     * example, a\b fails at the first check and a/b at the second.
     */
    protected void validateAliasSlash(String alias) throws KLMException {
        if (alias.indexOf("\\") != -1) {
            throw new KLMException("CTGKM0928E");
        }

        if (alias.indexOf('/') != -1) {
            throw new KLMException("CTGKM0928E");
        }
    }
}
