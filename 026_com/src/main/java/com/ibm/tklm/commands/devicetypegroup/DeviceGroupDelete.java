/*
 * Deletes one device type group, named by the "name" parameter, through the shared client. A group
 * is deleted only when two things hold: its name matches none of the built-in family names,
 * compared without regard to case, and a lookup by that name finds it. Every outcome puts one
 * message on the result, and a KLMException from the client is attached to the result instead.
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

/**
 * DeviceGroupDelete is used to manage cryptographic device types through the removal of an existing device type group.
 * 
 */
@ReadOnly
@DelModRestricted
public class DeviceGroupDelete extends AbstractDeviceGroupCommand {

	/**
	 * Instantiates a new device group delete.
	 * 
	 * @param metadata
	 * @throws CommandNotFoundException
	 */
	public DeviceGroupDelete(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	/**
	 * Instantiates a new device group delete.
	 * 
	 * @param cmdData
	 * @throws CommandNotFoundException
	 * @throws CommandLoadException
	 */
	public DeviceGroupDelete(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	/**
	 * Deletes a device type based on the name parameter.
	 */
	@Override
	public void doCmdExecute(CommandResultImpl result) {

		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {

			String deviceTypeName = getParameterString("name");

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "device group name = " + deviceTypeName);

			// The lookup runs before the protected-name check, so it happens even for names that
			// will then be refused.
			KLMDeviceType devType = client.lookupDeviceType(deviceTypeName);
			String resultMsg;

			// The protected-name check comes first, so a built-in family is never deleted, even
			// when it exists and the lookup found it.
			if (notFamilyGroup(deviceTypeName)) {
				// Family group cannot be removed
				if (devType != null) {
					// Deletion goes by the instance id of the object just looked up, not by the
					// name the user typed.
					client.deleteDeviceType(devType.getInstanceId());
					resultMsg = getMessage("CTGKM0001I", null);
				} else {
					resultMsg = getMessage("CTGKM3020E", new Object[] { deviceTypeName });
				}
			} else {
				resultMsg = getMessage("CTGKM1133E", null);
			}
			// Each of the three branches above assigns resultMsg, so a result message is always
			// set unless an exception skipped this line.
			result.setResult(resultMsg);

		} catch (KLMException e) {

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			// A failure in the lookup or the delete is recorded as the command's exception, and no
			// result message is set.
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	/**
	 * Returns false when the name equals, ignoring case, the device type name of any
	 * DefaultDeviceType constant listed below, and true otherwise. The list is closed: constants
	 * not named here, such as ManyDevicesToManyKeys and P2PToManyKeys, give true and can be
	 * deleted.
	 */
	private boolean notFamilyGroup(String deviceGroupFamily) {

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.LTO.getDeviceTypeName())) {
			// LTO cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.TS3592.getDeviceTypeName())) {
			// TS3592 cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.DS8K.getDeviceTypeName())) {
			// DS8K cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.DS5K.getDeviceTypeName())) {
			// DS5K cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.GENERIC.getDeviceTypeName())) {
			// GENERIC cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.SSL.getDeviceTypeName())) {
			// SSL cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName())) {
			// SSLClient cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.SYSLOG.getDeviceTypeName())) {
			// SYSLOG cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName())) {
			// SPIKE cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
			// SPIKEClient cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.CONFLICTED.getDeviceTypeName())) {
			// CONFLICTED cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
			// Unknown cannot be removed
			return false;
		}

		if (deviceGroupFamily.equalsIgnoreCase(DefaultDeviceType.UNSET.getDeviceTypeName())) {
			// UNSET cannot be removed
			return false;
		}

		// Reached only when no protected name matched.
		return true;

	}
}
