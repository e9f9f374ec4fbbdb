package com.ibm.tklm.commands.machineaffinitygroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**<br>
	 * The purpose of this command is to list devices matching a machine ID or description:<br>
	 *<br>
	 * Usage under WebSphere wsadmin environment:<br>
	 *<br>
	 *	$AdminTask MachineDeviceList<br>
		{ Option }<br>
		<br>
		Option:<br>
		{ -machineID <string> [-verbose <boolean>]} |<br>
		{ -machineText <string> [-verbose <boolean>] }<br>
		<br>
		where:<br>
		[-machineID]&nbsp;   Machine identification string<br>
		[-machineText]&nbsp; Machine descriptive text string<br>
		[-verbose]&nbsp;	 Verbose mode lists all attributes of the devices<br>
		<br>
		At least one of [-machineID] or [-machineText] must be specified<br>
		<br>
		Sample:<br>
		1. $AdminTask MachineDeviceList {-machineID 2016041201}<br>
		2. $AdminTask MachineDeviceList {-machineText MACHINE-A}<br>
		
	 */
public class MachineDeviceList  extends AbstractMachineDeviceCommand {
	/**
	 * Set on each execute and read by displayDevice and displayAttribute.
	 */
	private boolean verbose = false;
	private PrintWriter wtr = null;
	// create a map of labels to their message text.
	private static final Map<Labels, String>labels = new HashMap<Labels, String>(9);
	/**
	 * Shared by all instances. It is set once in the static block to the widest label width plus
	 * 2.
	 */
	private static int padLength = 0;
	private static final char[] padChars; 
	/**
	 * Printed with no arguments, and only when no device matches.
	 */
	private static final String HEADER_COUNT_MSG = "CTGKM1412I";
	
    private enum Labels{DESCRIPTION, SERIALNUMBER, DEVICEUUID, DEVICETYPE, WWN, SYMALIAS, IPADDRESS, KEYALIAS1, KEYALIAS2, CERTLENGTH}
    
	static { 
    	// create the map of message text
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0650I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETYPE, getMessage("CTGKM0653I", null));
		labels.put(Labels.WWN, getMessage("CTGKM0654I", null));
		labels.put(Labels.SYMALIAS, getMessage("CTGKM0655I", null));
    	labels.put(Labels.IPADDRESS, getMessage("CTGKM0656I", null));
		labels.put(Labels.KEYALIAS1, getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, getMessage("CTGKM0658I", null));
		labels.put(Labels.CERTLENGTH, getMessage("CTGKM0659I", null));
		
		// set label padding
		for(String label: labels.values()) {
			// A null label is left out of the width and never printed. displayAttribute only
			// traces it.
			if(label != null) {
				int length = Utils.charWidthLength(label);
				if(length > padLength) {
					padLength = length;
				}
			}
		}
		// Two extra columns separate the widest label from its value. A widest width of 18 gives
		// 20.
		padLength+=2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');						
    }
	



	public MachineDeviceList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public MachineDeviceList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");											
		try {									
			String machID = getParameterString("machineID");
			String machineText = getParameterString("machineText");
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", 
					"Machine Text = " + machineText + ": Machine ID = " + machID);
			// check the parameter combinations
			if (machineText != null) {
				machineText = machineText.trim();
				if (machineText.equalsIgnoreCase(""))
					machineText = null;
			}
			if (machID != null)	{ 
				machID = machID.trim();				
				if (machID.equalsIgnoreCase("")) 
					machID = null;				
			}
			
			// Runs after trimming, so whitespace-only input fails here with CTGKM1401E before
			// verbose is read or the client is called.
			if (!(machineText != null || machID != null)) {
				KLMException ex = new KLMException("CTGKM1401E", new Object[]{machineText, machID});
				throw ex;				
			}
			
			verbose = getVerboseParameter();
			Collection<KLMDevice> devices = client.listDevices (machID, machineText);
			
			// create a regular (char based) writer so we can manipulate the data written to it.
			CharArrayWriter chWtr = new CharArrayWriter();
			// use a print writer to write to the character based writer.
			wtr = new PrintWriter(chWtr);
			
			// 	Print out a success message on the regular writer.
			wtr.println(this.getMessage("CTGKM0001I", null));
			// A null collection and an empty one both produce the no-devices message.
			if (devices == null || devices.size() == 0)
				wtr.println(this.getMessage(HEADER_COUNT_MSG, new Object[] {}));
			else 
				for (KLMDevice device : devices) {
					// A blank line precedes each device.
					wtr.println();
					displayDevice(device);
				}
					
			// The text stays readable through chWtr after close.
			wtr.close();
			
			// and set the result to the regular char writer.
			result.setResult(chWtr.toString());
		} catch (KLMException ex) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
			result.setException(ex);
		}
		
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");		
	}
	
	
	/**
	 * Display an individual device object to the wtr.
	 * @param device - A single device object
	 */
	private void displayDevice(KLMDevice device) {
		String description = device.getDescription();
		String devTypeStr = null;
		int devtypeInt = device.getDeviceType();
		// -1 skips the type lookup. A failed lookup is stored in getSvcException rather than
		// thrown, so the device still prints with a null type.
		if (devtypeInt != -1) {
			try {
				DeviceService clientDev = DeviceService.getInstance();
				KLMDeviceType devType = clientDev.lookupDeviceType(devtypeInt);
				if (devType != null)
					devTypeStr = devType.getName();
			} catch (KLMException ex) {
				this.getSvcException = ex;
			}
		}
		String wwn = device.getWwn();
		String symAlias =  device.getSymAlias();
		String keyAlias1 = device.getKeyAlias1();
		String keyAlias2 = device.getKeyAlias2();
		// This is the certificate array length, or "0" when there is no certificate. A "0" is
		// never printed.
		String certLengthVal = ((device.getDeviceCertificate() == null) ? "0" : Integer.toString(device.getDeviceCertificate().length));
		
		// Serial number, UUID and type always print. In non-verbose mode the other fields print
		// only when non-empty. In verbose mode they print even when null or empty.
		if (verbose || ((description != null) && (description.length() > 0)))
			displayAttribute(Labels.DESCRIPTION, description);
		displayAttribute(Labels.SERIALNUMBER, device.getSerialNumber());
		displayAttribute(Labels.DEVICEUUID, device.getDeviceUuid());		
		displayAttribute(Labels.DEVICETYPE, devTypeStr);		
		if (verbose || ((wwn != null) && (wwn.length() != 0)))
			displayAttribute(Labels.WWN, wwn);
		if (verbose || ((symAlias != null) && (symAlias.length() != 0)))
			displayAttribute(Labels.SYMALIAS, symAlias);
		String hostAddr = device.getIpAddress();
		// Unlike the other optional fields, the IP address needs verbose mode and a non-empty
		// value.
		if (verbose && (hostAddr != null) && (hostAddr.length() > 0))
				displayAttribute(Labels.IPADDRESS, hostAddr);
		if (verbose || ((keyAlias1 != null) && (keyAlias1.length() != 0)))
			displayAttribute(Labels.KEYALIAS1, keyAlias1);
		if (verbose || ((keyAlias2 != null) && (keyAlias2.length() != 0)))
			displayAttribute(Labels.KEYALIAS2, keyAlias2);
		if (verbose && !"0".equals(certLengthVal))
			displayAttribute(Labels.CERTLENGTH, certLengthVal);
	} // end displayDevice
	
	
	/**
	 * Print out the label and data on the same line, padded to the max width + 2 
	 * @param label The label to print
	 * @param value The value to print
	 */
	private void displayAttribute(Labels label, String value) {
		String nlsLabel = labels.get(label);
		if(nlsLabel != null) {
			// 4 is the length of "null", which append writes for a null value.
			StringBuilder line = new StringBuilder(padLength + ((value == null) ?  4 : value.length()));
			line.append(nlsLabel);
			// The pad is padLength minus the label width. For example, width 10 with padLength 20
			// appends 10 spaces.
			if(verbose && (line.length() < padLength)) { // only apply padding if verbose option is set and if there is enough room to add padding.
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		} else {
			this.trace(Level.FINEST, "displayAttribute", "Label text not found for "+label); 
		}	
	}
}
