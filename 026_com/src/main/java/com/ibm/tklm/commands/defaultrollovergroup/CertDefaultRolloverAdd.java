/*
 * Schedules a default-certificate rollover for a TS3592-family usage. It reads usage, alias,
 * certDefaultType and effectiveDate, validates each through the base-class helpers, and submits
 * one or two KLMKeyRollOver records to the shared keyRolloverService. Any validation or service
 * failure before the combined case ends the run with that KLMException set on the result.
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
public class CertDefaultRolloverAdd extends AbstractDefaultRolloverCommand {
	
	private static final String CLASS_NAME = CertDefaultRolloverAdd.class.getName();

	private static final String EXCPT_INVALID_CURRENT_FUTURE_DATE = "CTGKM0837E";

	public CertDefaultRolloverAdd(CommandMetadata metadata)
	throws CommandNotFoundException {
		super(metadata);
	}

	public CertDefaultRolloverAdd(CommandData cmdData) 
	throws CommandNotFoundException, CommandLoadException	{
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try	{
			// get input parameters
			String deviceType = getParameterStringRequiredNonBlank("usage");
			String certAlias = getParameterStringRequiredNonBlank("alias");
			String certDefaultType = getParameterStringRequiredNonBlank("certDefaultType");
			String effectiveDate = getParameterStringRequiredNonBlank("effectiveDate");

			// The usage is uppercased once here, so validation, tracing and the stored rollover
			// all use the same form.
			deviceType = deviceType.toUpperCase();

			// validate inputs
			validateDeviceType(TS3592_BASE_FAMILY, deviceType);

			validateCertDefaultType(certDefaultType, deviceType);

			Date rolloverDate = getRolloverDate(effectiveDate);
			// Today is accepted; only earlier days reach CTGKM0837E.
			if (!isRolloverCurrentOrFuture(rolloverDate)) {
				throw new KLMException(EXCPT_INVALID_CURRENT_FUTURE_DATE, new Object[] { effectiveDate });
			}

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "usage = " + deviceType + ", alias = "
					+ certAlias + ", cert default type = " + certDefaultType + ", effective date = "
					+ effectiveDate);

			KLMKeyRollOver keyRollover = new KLMKeyRollOver();
			keyRollover.setDeviceTypeName(deviceType);
			keyRollover.setTargetName(certAlias);
			keyRollover.setEffectiveDate(rolloverDate);

			// Code "1" adds a system default only and "2" a partner default only.
			// validateCertDefaultType has already rejected every other code, so exactly one branch
			// runs.
			if (certDefaultType.equals(SYSTEM_DEFAULT)) {
				keyRollover.setType("JAG_SYSTEM_DEFAULT_ROLLOVER");
				keyRolloverService.addRollOver(keyRollover);
			} else if (certDefaultType.equals(PARTNER_DEFAULT)) {
				keyRollover.setType("JAG_SYSTEM_PARTNER_ROLLOVER");
				keyRolloverService.addRollOver(keyRollover);
			} else if (certDefaultType.equals(SYSTEM_PARTNER_DEFAULT)) {
				// add both rollovers, collecting the error messages of either
				keyRollover.setType("JAG_SYSTEM_DEFAULT_ROLLOVER");
				// For "3" the same object is submitted twice and retyped in between. A failure of
				// the first add does not stop the second.
				String message = "";
				try {
					keyRolloverService.addRollOver(keyRollover);
				} catch (KLMException e) {
					message = e.getMessage();
				}

				keyRollover.setType("JAG_SYSTEM_PARTNER_ROLLOVER");
				try {
					keyRolloverService.addRollOver(keyRollover);
				} catch (KLMException e) {
					// The messages are merged as follows. If both adds fail with different text,
					// the two are joined by a newline; if both fail with the same text, it is kept
					// once; if only the second fails, its text stands alone.
					if (message.length() > 0 && !message.equals(e.getMessage())) {
						message = message + "\n" + e.getMessage();
					} else {
						message = e.getMessage();
					}
				}

				if (message.length() > 0) {
					// The combined failure is reported as a plain Throwable carrying only the
					// text, not the original KLMException objects.
					result.setException(new Throwable(message));
				}
			}
		}
		catch (KLMException e)	{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
