/*
 * Produces a text status report of the key server from one status object fetched from the shared
 * client. doCmdExecute writes the report into an in-memory writer in a fixed order: keystore and
 * transport initialization states, then a block for each device family the status reports, then
 * transport listener settings, the IKEv2 server certificate alias, and finally KMIP port and
 * status. The resulting text becomes the command result. Each line goes through displayStatusLine,
 * which looks up the prompt text by message ID and prints "prompt = value";
 * displayStatusLineBoolean first maps a missing value to false. The wtr field is set at the start
 * of each run and used by both helpers.
 */
package com.ibm.tklm.commands.keyservergroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.TklmKeyServerStatus;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;

public class KeyServerStatus extends AbstractKeyServerCommand {

	/**
	 * Message IDs whose text is the prompt for each status line. displayStatusLine looks them up
	 * at print time, so a missing message drops that line.
	 */
	private static final String MSG_KEYSTORES_STATE                 = "CTGKM0810I";
	private static final String MSG_TCP_TRANSPORTS_STATE            = "CTGKM0811I";
	private static final String MSG_SSL_TRANSPORTS_STATE            = "CTGKM0812I";

	private static final String MSG_JAG_PRIMARY_CERT                = "CTGKM0813I";
	private static final String MSG_JAG_SECONDARY_CERT              = "CTGKM0814I";
	private static final String MSG_JAG_UNKNOWN_DEV_ACCEPTED        = "CTGKM0815I";
	private static final String MSG_JAG_UNKNOWN_DEV_PENDING 		= "CTGKM0849I";
	private static final String MSG_JAG_ANY_DEVICES_DEFINED         = "CTGKM0816I";
	
	private static final String MSG_DS8K_PRIMARY_CERT               = "CTGKM0823I";
	private static final String MSG_DS8K_SECONDARY_CERT             = "CTGKM0824I";
	private static final String MSG_DS8K_UNKNOWN_DEV_ACCEPTED       = "CTGKM0825I";
	private static final String MSG_DS8K_UNKNOWN_DEV_PENDING 		= "CTGKM0850I";
	private static final String MSG_DS8K_ANY_DEVICES_DEFINED        = "CTGKM0826I";

	private static final String MSG_LTO_DEFAULT_KEYGROUP_DEFINED    = "CTGKM0817I";
	private static final String MSG_LTO_UNKNOWN_DEV_ACCEPTED        = "CTGKM0818I";
	private static final String MSG_LTO_UNKNOWN_DEV_PENDING 		= "CTGKM0851I";
	private static final String MSG_LTO_ANY_DEVICES_DEFINED         = "CTGKM0819I";

	private static final String MSG_DS5K_DEFAULT_KEYGROUP_DEFINED  = "CTGKM0852I";
	private static final String MSG_DS5K_UNKNOWN_DEV_ACCEPTED      = "CTGKM0853I";
	private static final String MSG_DS5K_UNKNOWN_DEV_PENDING       = "CTGKM0854I";
	private static final String MSG_DS5K_ANY_DEVICES_DEFINED       = "CTGKM0855I";

	private static final String MSG_P2P_UNKNOWN_DEV_ACCEPTED        = "CTGKM3360I";
	private static final String MSG_P2P_UNKNOWN_DEV_PENDING 		= "CTGKM3361I";
	private static final String MSG_P2P_ANY_DEVICES_DEFINED         = "CTGKM3362I";

	private static final String MSG_GPFS_UNKNOWN_DEV_ACCEPTED        = "CTGKM3363I";
	private static final String MSG_GPFS_UNKNOWN_DEV_PENDING 		= "CTGKM3364I";

	private static final String MSG_TRANSPORT_TCP_PORT              = "CTGKM0820I";
	private static final String MSG_TRANSPORT_SSL_PORT              = "CTGKM0821I";
	private static final String MSG_TRANSPORT_SSL_CERT_ALIAS        = "CTGKM0822I";
	
	private static final String MSG_TRANSPORT_SPIKE_SERVER_CERT_ALIAS = "CTGKM0827I";
	
	private static final String MSG_KMIP_SSL_PORT                   = "CTGKM0856I";
	private static final String MSG_KMIP_STATUS                   = "CTGKM0857I";

	/**
	 * Per-run writer over the report buffer, assigned in doCmdExecute before any display helper is
	 * called.
	 */
	private PrintWriter wtr = null;
	
	public KeyServerStatus(CommandMetadata cmd)
			throws CommandNotFoundException 
	{
		super(cmd);
	}

	public KeyServerStatus(CommandData cmdData)
			throws CommandNotFoundException, CommandLoadException
	{
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try 
		{
			// Every later section reads from this one status object, so the whole report reflects
			// a single call to the client.
			TklmKeyServerStatus status = client.getKeyServerStatus();
			
			CharArrayWriter chWtr = new CharArrayWriter(512);
			wtr = new PrintWriter(chWtr);
			
			wtr.println(getMessage("CTGKM0001I", null));
			wtr.println();
			displayStatusLineBoolean(MSG_KEYSTORES_STATE, status.getKeyStoresInitializedState());
			displayStatusLineBoolean(MSG_TCP_TRANSPORTS_STATE, status.getTCPTransportsInitializedState());
			displayStatusLineBoolean(MSG_SSL_TRANSPORTS_STATE, status.getSSLTransportsInitializedState());

			wtr.println();
			
			// A device family block is printed only when the status has properties for that
			// family. Each block ends with a blank line, and an absent family leaves no gap.
			Properties jagStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_JAG);
			if (jagStatus != null) {
				
				// Values are looked up by fixed key names. A key missing from the Properties gives
				// null, which displayStatusLineBoolean prints as false.
				displayStatusLineBoolean(MSG_JAG_PRIMARY_CERT, jagStatus.get("isPrimaryCertDefined"));
				displayStatusLineBoolean(MSG_JAG_SECONDARY_CERT, jagStatus.get("isSecondaryCertDefined"));
				displayStatusLineBoolean(MSG_JAG_UNKNOWN_DEV_ACCEPTED, jagStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_JAG_UNKNOWN_DEV_PENDING, jagStatus.get("isUnknownDrivesPendingAuto"));
				displayStatusLineBoolean(MSG_JAG_ANY_DEVICES_DEFINED, jagStatus.get("isDevicesDefined"));
				
				wtr.println();
			}

			Properties ltoStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_LTO);
			if (ltoStatus != null) {
				
				displayStatusLineBoolean(MSG_LTO_DEFAULT_KEYGROUP_DEFINED, ltoStatus.get("isDefaultKeyGroupDefined"));
				displayStatusLineBoolean(MSG_LTO_UNKNOWN_DEV_ACCEPTED, ltoStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_LTO_UNKNOWN_DEV_PENDING, ltoStatus.get("isUnknownDrivesPendingAuto"));
				displayStatusLineBoolean(MSG_LTO_ANY_DEVICES_DEFINED, ltoStatus.get("isDevicesDefined"));
				
				wtr.println();
			}

			Properties ds5kStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_DS5K);
			if (ds5kStatus != null) {
				
				displayStatusLineBoolean(MSG_DS5K_UNKNOWN_DEV_ACCEPTED, ds5kStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_DS5K_UNKNOWN_DEV_PENDING, ds5kStatus.get("isUnknownDrivesPendingAuto"));
				displayStatusLineBoolean(MSG_DS5K_ANY_DEVICES_DEFINED, ds5kStatus.get("isDevicesDefined"));
				
				wtr.println();
			}
						
			Properties ds8kStatus = status.getDeviceTypeStatus(KLMDevice.DeviceType_DISK);
			if (ds8kStatus != null) {
				
				displayStatusLineBoolean(MSG_DS8K_UNKNOWN_DEV_ACCEPTED, ds8kStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_DS8K_UNKNOWN_DEV_PENDING, ds8kStatus.get("isUnknownDrivesPendingAuto"));
				displayStatusLineBoolean(MSG_DS8K_ANY_DEVICES_DEFINED, ds8kStatus.get("isDevicesDefined"));
				
				wtr.println();
			}

			// These two families are looked up by the ordinal of their BaseDeviceFamily constant
			// rather than a KLMDevice constant. Reordering that enum therefore changes which
			// status is fetched.
			Properties p2pStatus = status.getDeviceTypeStatus(KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal());
			if (p2pStatus != null) {
				
				displayStatusLineBoolean(MSG_P2P_UNKNOWN_DEV_ACCEPTED, p2pStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_P2P_UNKNOWN_DEV_PENDING, p2pStatus.get("isUnknownDrivesPendingAuto"));
				displayStatusLineBoolean(MSG_P2P_ANY_DEVICES_DEFINED, p2pStatus.get("isDevicesDefined"));
				
				wtr.println();
			}
			
			Properties gpfsStatus = status.getDeviceTypeStatus(KLMDeviceType.BaseDeviceFamily.MANY_DEVICES_TO_MANY_KEYS.ordinal());
			if (gpfsStatus != null) {
				
				// This family's block has no devices-defined line, only the two unknown-device
				// flags.
				displayStatusLineBoolean(MSG_GPFS_UNKNOWN_DEV_ACCEPTED, gpfsStatus.get("isUnknownDrivesAccepted"));
				displayStatusLineBoolean(MSG_GPFS_UNKNOWN_DEV_PENDING, gpfsStatus.get("isUnknownDrivesPendingAuto"));
				
				wtr.println();
			}
			
			Properties transportProps = status.getTransportProperties();
			
			// Each transport, IKEv2 and KMIP setting is printed only when its key is present,
			// using the raw value from the properties. Unlike the boolean lines, an absent setting
			// is omitted rather than shown as false.
			if (transportProps.containsKey("TransportListener.tcp.port")) {
				displayStatusLine(MSG_TRANSPORT_TCP_PORT, transportProps.get("TransportListener.tcp.port"));
			}
			if (transportProps.containsKey("TransportListener.ssl.port")) {
				displayStatusLine(MSG_TRANSPORT_SSL_PORT, transportProps.get("TransportListener.ssl.port"));
			}
			if (transportProps.containsKey("config.keystore.ssl.certalias")) {
				displayStatusLine(MSG_TRANSPORT_SSL_CERT_ALIAS, transportProps.get("config.keystore.ssl.certalias"));
			}

			// The blank separator lines between these sections are written even when a section
			// printed nothing.
			wtr.println();
			
			Properties spikeProps = status.getSpikeProperties();
			if (spikeProps.containsKey("config.keystore.IKEV2SERVER.certalias")) {
				displayStatusLine(MSG_TRANSPORT_SPIKE_SERVER_CERT_ALIAS, spikeProps.get("config.keystore.IKEV2SERVER.certalias"));
			}
			
			wtr.println();
			Properties kmipProps = status.getKMIPProperties();
			if (kmipProps.containsKey("KMIPListener.ssl.port")) {
				displayStatusLine(MSG_KMIP_SSL_PORT, kmipProps.get("KMIPListener.ssl.port"));
				
			}
			
			// The KMIP status goes through the boolean helper, so a null status shows as false.
			displayStatusLineBoolean(MSG_KMIP_STATUS, status.getKMIPStatus());
			wtr.println();
			
			// Closing flushes the PrintWriter into chWtr before its text is read. On KLMException
			// no text result is set, and the exception is returned instead.
			wtr.close();

			result.setResult(chWtr.toString());
		}
		catch (KLMException e) 
		{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
	
	
	/**
	 * Maps a missing flag to the string "false" so boolean lines never show null. A non-null value
	 * is printed as it is, through its toString.
	 */
	private void displayStatusLineBoolean(String promptMessageID, Object valueObj) {
		if (valueObj == null) {
			valueObj = Boolean.FALSE.toString();
		}
		displayStatusLine(promptMessageID, valueObj);
	}

	/**
	 * Prints "prompt = value", and a null value prints as "null". If the message lookup yields
	 * null, the line is skipped and only a FINEST trace records it, so the report silently loses
	 * that line.
	 */
	private void displayStatusLine(String promptMessageID, Object valueObj) {
		String promptText = getMessage(promptMessageID, null);
		if(promptText != null) {
			wtr.print(getMessage(promptMessageID, null));
			wtr.print(" = ");
			wtr.println(valueObj == null  ?  "null" : valueObj);
		}
		else {
			trace(Level.FINEST, "displayStatusLine", "Label text not found for " + promptMessageID);
		}
	}

}
