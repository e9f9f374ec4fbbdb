/*
 * Updates one certificate, chosen by its uuid, from an "attributes" parameter (compromised,
 * information, trusted) and an optional usage. Attribute names are checked against
 * validAttributes, then each value found is copied onto a fresh KLMCertificate. Usage is turned
 * into a device type instance id through DeviceService. The built object goes to
 * client.updateCertificate, and the result ends with an updated or no-update message. Any
 * KLMException from validation, lookup or the client is stored on the result.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@ReadOnly
@DelModRestricted
@DualClusterRestricted
public class CertUpdate extends AbstractKeyCertCommand {

	private static final String EXCPT_INVALID_COMPROMISE_VALUE = "CTGKM0750E";
	private static final String MSG_UPDATED = "CTGKM0508I";
	private static final String MSG_NO_UPDATE = "CTGKM0509I";

	/**
	 * Keys are the three attribute names accepted in "attributes"; the map is static, so it is
	 * shared by every command instance.
	 */
	private static final Map<String, Boolean> validAttributes = new HashMap<String, Boolean>(4);
	static {
		validAttributes.put("compromised", false);
		validAttributes.put("information", false);
		validAttributes.put("trusted", false);		
	}
	
	public CertUpdate(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}
	
	public CertUpdate(CommandData cmdData) throws CommandNotFoundException,
			CommandLoadException {
		super(cmdData);
	}
	
	@Override
	public void doCmdExecute(CommandResultImpl result)  {
		
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		
		try {
			String uuid = getUuidParameter("uuid", true);
			Properties properties = getParameterProperties("attributes");
			String usage = getParameterString("usage");
			String usageSet = this.validateCertDeviceName(usage);
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", validAttributes.get("trusted").toString());
			validAttributes.put("trusted", false);
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", validAttributes.get("trusted").toString());
			validatePropertyNames(properties, validAttributes, "attributes");
			boolean updated = false;

			if ( properties != null ) {
				KLMCertificate certAttrs = new KLMCertificate();
				String compromised = properties.getProperty("compromised");
				String description = properties.getProperty("information");
				
				String trusted = properties.getProperty("trusted");

				if (compromised != null) {
					// Marking a certificate compromised and trusted in the same call is rejected
					// before any field is set.
					if(compromised.equalsIgnoreCase("y") && trusted != null && trusted.equalsIgnoreCase("y")) {
						throw new KLMException("CTGKM0751E");
					}
					// "y" is the one accepted compromised value, in any case; "n" or any other
					// value raises CTGKM0750E carrying that value. The compromise date is stamped
					// with the current time.
					if (compromised.equalsIgnoreCase("y")) {
						certAttrs.setCompromiseDate(new Date());
						updated = true;
						debug.trace("klmapi", CLASS_NAME, "doCmdExecute",
								"compromised date is set");
					} else {
						throw new KLMException(
								EXCPT_INVALID_COMPROMISE_VALUE,
								new Object[]{compromised});
					}
				}

				if (description != null) {
					certAttrs.setDescription(description);
					updated = true;
					debug.trace("klmapi", CLASS_NAME, "doCmdExecute",
							"description is set to: " + description);
				}
	
				// The device type is looked up by the validated usage, and its instance id is
				// stored on the certificate.
				if(usageSet!=null) {
	
					DeviceService clientDev = DeviceService.getInstance();
					KLMDeviceType devType = clientDev.lookupDeviceType(usageSet);
					int devTypeInt = devType.getInstanceId();
		
					certAttrs.setDeviceType(devTypeInt);
					updated = true;
					debug.trace("klmapi", CLASS_NAME, "doCmdExecute",
							"usage is set to: " +usage);
		
				}
		
				// "y" and "n", in any case, map to TRUSTED and NOT_TRUSTED; anything else raises
				// CTGKM0752E with the given value.
				if (trusted != null) {
					if (trusted.equalsIgnoreCase("y")) {
						certAttrs.setTrusted(KLMCertificate.TRUSTED);
					} else if (trusted.equalsIgnoreCase("n")) {
						certAttrs
								.setTrusted(KLMCertificate.NOT_TRUSTED);
					} else {
						throw new KLMException(
								"CTGKM0752E",
								new Object[]{trusted});
					}
					updated = true;
					debug.trace("klmapi", CLASS_NAME, "doCmdExecute",
							"trusted is set to: " + trusted);
				}
	
				// This call runs even if no attribute was set. For example, with empty attributes
				// and no usage, an empty certificate is sent and the updated message is later
				// replaced by the no-update message.
				client.updateCertificate(uuid, certAttrs);
				
				result.setResult(getMessage(MSG_UPDATED, null));
			} else {
				// Without attributes, usage alone still causes an update; with neither, nothing is
				// sent to the client.
				if(usageSet!=null) {
					KLMCertificate certAttrs = new KLMCertificate();
					DeviceService clientDev = DeviceService.getInstance();
					KLMDeviceType devType = clientDev.lookupDeviceType(usageSet);
					int devTypeInt = devType.getInstanceId();
					
					certAttrs.setDeviceType(devTypeInt);
					updated = true;
					debug.trace("klmapi", CLASS_NAME, "doCmdExecute",
							"usage is set to: " +usage);
					
					client.updateCertificate(uuid, certAttrs);
					result.setResult(getMessage(MSG_UPDATED, null));
				}
				
			}
			
			// updated stays false when no field was set, so this message overwrites any updated
			// message set above.
			if ( !updated ) {
				result.setResult(getMessage(MSG_NO_UPDATE, null));
			}
			
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

}
