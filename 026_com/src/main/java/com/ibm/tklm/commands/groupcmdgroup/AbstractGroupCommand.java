/*
 * Shared base for the group commands: it gives each subclass one GroupService client, builds the
 * group object a command works on, maps entry-type text to a member type, and checks group names
 * and device-type names. Both constructors fill the static client the first time any group command
 * is built. If GroupService.getInstance fails, the exception is kept in getSvcException and client
 * stays null, so the next construction tries again. The device-type helpers match the built-in
 * LTO, DS5K and GENERIC type names with no lookup, and only for other names ask DeviceService for
 * the registered type.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.commands.AbstractTKLMCommand;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.GroupService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;

public abstract class AbstractGroupCommand extends AbstractTKLMCommand {
	PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private static final String EXCPT_GROUP_TYPE_INVALID = "CTGKM0561E";
	protected static final String EXCPT_INVALID_ENTRY_TYPE = "CTGKM0701E";
	protected static final String EXCPT_INVALID_KEYCERT_ENTRY_PARAM_COMBO = "CTGKM0702E";
	protected static final String EXCPT_INVALID_DEVICE_ENTRY_PARAM_COMBO = "CTGKM0703E";
	//CTGKM0704E -- We don't support "\" character in group name.
	protected static GroupService client;
	
	/**
	 * Fills the shared client only while it is null, so later commands reuse the instance from the
	 * first successful call.
	 */
	public AbstractGroupCommand(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
        if(client == null) {
            try {
                client = GroupService.getInstance();
            } catch(KLMException e) {
                // A failed lookup is recorded rather than thrown, so construction still succeeds,
                // and client stays null for the next constructor to retry.
                getSvcException = e;
            }
        }
	}

	/**
	 * Same lazy client setup as the metadata constructor, for commands built from command data.
	 */
	public AbstractGroupCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
        if(client == null) {
            try {
                client = GroupService.getInstance();
            } catch(KLMException e) {
                getSvcException = e;
            }
        }
	}
	
	/**
	 * Gets the key group template object which includes
	 * the key group functionality.
	 */
	protected KLMGroup createGroupTemplate(String groupType) throws KLMException {
		// Only the key group type is known; the match ignores case, so "KeyGroup" also gives a new
		// KLMKeyGroup.
		if("keygroup".equalsIgnoreCase(groupType)) {
			return new KLMKeyGroup();
		}
		// Any other type ends here with the type text as the message argument; null also lands
		// here, because equalsIgnoreCase(null) is false.
		throw new KLMException(EXCPT_GROUP_TYPE_INVALID, new Object[] { groupType });
	}

	/**
	 * Get member type value
	 */
	protected static KLMGroup.MEMBER_TYPE getMemberType(String memberTypeName) throws KLMException {
		KLMGroup.MEMBER_TYPE memberType;
		// Each member type name is compared without case, in the order certificate, key, device,
		// group; a null name matches none of them and reaches the throw below.
		if(KLMGroup.MEMBER_TYPE.CERTIFICATE.getMemberTypeName().equalsIgnoreCase(memberTypeName)) {
			memberType = KLMGroup.MEMBER_TYPE.CERTIFICATE;

		} else if(KLMGroup.MEMBER_TYPE.KEY.getMemberTypeName().equalsIgnoreCase(memberTypeName)) {
			memberType = KLMGroup.MEMBER_TYPE.KEY;

		} else if(KLMGroup.MEMBER_TYPE.DEVICE.getMemberTypeName().equalsIgnoreCase(memberTypeName)) {
			memberType = KLMGroup.MEMBER_TYPE.DEVICE;

		} else if(KLMGroup.MEMBER_TYPE.GROUP.getMemberTypeName().equalsIgnoreCase(memberTypeName)) {
			memberType = KLMGroup.MEMBER_TYPE.GROUP;

		} else {
			throw new KLMException(EXCPT_INVALID_ENTRY_TYPE, new Object[] { memberTypeName });
		}
		return memberType;
	}
	
	protected void validateGroupName(String groupName) throws KLMException {
		// A null name passes this check. A 64-character name is accepted and a 65-character one is
		// rejected, with the name as the message argument.
		if(groupName != null && groupName.length() > 64) {
			throw new KLMException(getMessage("CTGKM0427E", new Object[] { groupName }));
		}
	}

	/**
	 * Turns a usage value into a name. The three built-in type names come back as their base
	 * family name. Any other name must be registered with DeviceService and belong to the LTO,
	 * DS5K or GENERIC family, and then comes back unchanged. Null means no usage and returns null.
	 */
	protected String validateKeyDeviceGroupName(String deviceType) throws KLMException {
		if(deviceType == null)
			return null;
		if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.LTO.getFamilyName();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.DS5K.getFamilyName();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName();
		}
		// Only names that are not built-in reach the lookup, so the built-in names need no
		// DeviceService call.
		DeviceService clientDev = DeviceService.getInstance();		
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
		// An unregistered name is rejected here, before its family is read.
		if (devType == null)
			throw new KLMException("CTGKM0830E", new Object[] { deviceType });
		int devFamilyType = devType.getBaseDeviceFamily();
		// The family is an int compared with the enum ordinals, so a registered type whose family
		// is not one of these three is refused.
		if(devFamilyType != KLMDeviceType.BaseDeviceFamily.LTO.ordinal() && devFamilyType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() && devFamilyType != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal())
			throw new KLMException("CTGKM1146E", new Object[] { deviceType });			

		return deviceType;
	}

	/**
	 * Same checks as validateKeyDeviceGroupName, but returns a number: the family ordinal for a
	 * built-in name, the registered instance id for any other name, and -1 for null.
	 */
	protected int validateKeyDeviceGroupNameInt(String deviceType) throws KLMException {
		if(deviceType == null)
			return -1;
		if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
		}
		DeviceService clientDev = DeviceService.getInstance();		
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
		if (devType == null)
			throw new KLMException("CTGKM0830E", new Object[] { deviceType });
		int devFamilyType = devType.getBaseDeviceFamily();
		if(devFamilyType != KLMDeviceType.BaseDeviceFamily.LTO.ordinal() && devFamilyType != KLMDeviceType.BaseDeviceFamily.DS5K.ordinal() && devFamilyType != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal())
			throw new KLMException("CTGKM1146E", new Object[] { deviceType });			
		return devType.getInstanceId();
	}

	/**
	 * Like validateKeyDeviceGroupNameInt but without the family check, so any registered device
	 * type gives its instance id and only an unregistered name fails.
	 */
	protected int devGroupNameToInt(String deviceType) throws KLMException {
		if(deviceType == null)
			return -1;
		
		if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.LTO.ordinal();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.DS5K.ordinal();
		} else if(deviceType.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName())) {
			return KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal();
		}
		DeviceService clientDev = DeviceService.getInstance();		
		KLMDeviceType devType = clientDev.lookupDeviceType(deviceType);
		if (devType == null)
			throw new KLMException("CTGKM0830E", new Object[] { deviceType });
		return devType.getInstanceId();
	}

}
