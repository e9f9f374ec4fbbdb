/*
 * Schedules a default rollover to a key group for an LTO-family usage. It reads usage,
 * keyGroupName and effectiveDate, checks the usage against the LTO base family, parses the date
 * and requires it to be today or later, then submits a single KLMKeyRollOver of type
 * LTO_DEFAULT_SYSTEM_ROLLOVER. There is no default-type parameter, so exactly one record is added
 * per run, and any KLMException is set on the result.
 */
package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Date;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class KeyGroupDefaultRolloverAdd extends AbstractDefaultRolloverCommand {
	private static final String CLASS_NAME = KeyGroupDefaultRolloverAdd.class.getName();

	private static final String EXCPT_INVALID_CURRENT_FUTURE_DATE = "CTGKM0837E";

	public KeyGroupDefaultRolloverAdd(CommandMetadata metadata)
	throws CommandNotFoundException {
		super(metadata);
	}

	public KeyGroupDefaultRolloverAdd(CommandData cmdData) 
	throws CommandNotFoundException, CommandLoadException	{
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try	{
			// get input parameters
			String deviceType = getParameterStringRequiredNonBlank("usage");
			String keyGroupName = getParameterStringRequiredNonBlank("keyGroupName");
			String effectiveDate = getParameterStringRequiredNonBlank("effectiveDate");

			// The usage is uppercased so the stored device type name and the validation use the
			// same form.
			deviceType = deviceType.toUpperCase();

			// validate inputs
			validateDeviceType(LTO_BASE_FAMILY, deviceType);

			Date rolloverDate = getRolloverDate(effectiveDate);
			// Today is accepted; only earlier days raise CTGKM0837E.
			if (!isRolloverCurrentOrFuture(rolloverDate)) {
				throw new KLMException(EXCPT_INVALID_CURRENT_FUTURE_DATE, new Object[] { effectiveDate });
			}

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "usage = " + deviceType + ", key group = "
					+ keyGroupName + ", effective date = " + effectiveDate);

			KLMKeyRollOver keyRollover = new KLMKeyRollOver();

			keyRollover.setDeviceTypeName(deviceType);
			keyRollover.setTargetName(keyGroupName);
			keyRollover.setEffectiveDate(rolloverDate);
			// The target is the key group name given by the user, and the type is fixed for this
			// command.
			keyRollover.setType("LTO_DEFAULT_SYSTEM_ROLLOVER");

			// A failure here is caught below and set on the result, so nothing is added.
			keyRolloverService.addRollOver(keyRollover);
		}
		catch (KLMException e)	{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
