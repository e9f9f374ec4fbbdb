/*
 * Builds a text report of machine devices waiting for approval, optionally filtered by machine ID
 * and machine text, both compared without regard to case. doCmdExecute fetches the pending list
 * from the client and checks the machine text length. It then writes a header and each matching
 * record into a buffered writer held in the wtr field. displayPendingList and displayAttribute
 * print through that same field, so they may run only after doCmdExecute has created it. Label
 * texts and the label column width are resolved once in static initializers. A KLMException stops
 * the run and is stored on the result in place of the report text.
 */
package com.ibm.tklm.commands.pendingdevicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Lists information about devices that need approval to access the TKLM server
 * before being added as clients.
 */

public class PendingMachineDeviceList extends AbstractPendingDeviceCommand {
	/**
	 * When true, displayAttribute pads each label out to a fixed column instead of writing " = "
	 * between label and value.
	 */
	private boolean verbose = false;
	/**
	 * Set fresh on each doCmdExecute run and shared with the display helpers that write into it.
	 */
	private PrintWriter wtr = null;
	
	private enum Labels {
		MACHINEID, MACHINEUUID, MACHINETEXT, SERIALNUMBER, DEVICEUUID, DEVICETEXT, PENDINGDATE
	}
	/**
	 * Localized label text per attribute; an entry may map to null, and displayAttribute then
	 * skips that attribute and only traces it.
	 */
	private final static Map<Labels, String> labels = new HashMap<Labels, String>(9);
	static {
		labels.put(Labels.MACHINEID, getMessage("CTGKM1413I", null));
		labels.put(Labels.MACHINEUUID, getMessage("CTGKM1414I", null));
		labels.put(Labels.MACHINETEXT, getMessage("CTGKM1415I", null));
		labels.put(Labels.SERIALNUMBER, getMessage("CTGKM0651I", null));
		labels.put(Labels.DEVICEUUID, getMessage("CTGKM0652I", null));
		labels.put(Labels.DEVICETEXT, getMessage("CTGKM1151I", null));
		labels.put(Labels.PENDINGDATE, getMessage("CTGKM1150I", null));
	}
	/**
	 * Display width of the widest label plus two spaces; for example, a widest label of width 12
	 * gives 14.
	 */
	private static int padLength = 0;
	static {
		// This block must run after the labels block above and before padChars is sized below,
		// because static initializers run in source order.
		for(String label : labels.values()) {
			if(label != null) {
				int aLength = Utils.charWidthLength(label);
				if(aLength > padLength) {
					padLength = aLength;
				}
			}
		}
		padLength += 2;
	}
	/**
	 * Sized from padLength, so this declaration has to stay after the block that computes it.
	 */
	private static final char [] padChars = new char[padLength];
	static {
		Arrays.fill(padChars, ' ');
	}
	private static final String HEADER_COUNT_MSG = "CTGKM1155I";

	
	
	public PendingMachineDeviceList(CommandMetadata cmdMeta)
			throws CommandNotFoundException {
		super(cmdMeta);
	}

	public PendingMachineDeviceList(CommandData commandData)
			throws CommandNotFoundException, CommandLoadException {
		super(commandData);
	}

	/**
	 * Perform the main business of the command.
	 */
	@Override
	public void doCmdExecute(CommandResultImpl cmdres) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			String machID = getParameterString("machineID");
			String machineText = getParameterString("machineText");
			
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "Machine ID = "+ machID + ": Machine Text = "+machineText);			

			Collection<KLMMachineDevice> pendinglist = client.listPendingMachineDevices();
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "found machineDeviceList with " + pendinglist.size() + "device(s).");
			
			// Throws CTGKM1434E for text over 96 characters, which also happens after the list has
			// already been fetched.
			validateMachineText(machineText);		
			
	 		CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "created print writer");
			
			// The success message heads the output even when no record matches a filter.
			wtr.println(getMessage("CTGKM0001I", null));
			
			//need to display a list of pending machine devices.
			int sizePendingList = pendinglist.size();
			// An empty list prints the count message with zero and no records.
			if (pendinglist != null && sizePendingList!=0) {
				for (KLMMachineDevice pending : pendinglist) {
					//machine id check
					if(machID != null && machID.length() > 0) {
						KLMMachineIdentifier machIDIN = pending.getMachineID();
						if(machIDIN!=null){
							if(machID.equalsIgnoreCase(machIDIN.getMachineID())){
								//if machine text is not null or empty, need to check whether or not match
								if (machineText!=null && (machineText.length() != 0)){
									// The ID matched but the text did not, so the whole command
									// fails and nothing printed so far reaches the result.
									if(machineText.equalsIgnoreCase(machIDIN.getMachineText()))
										displayPendingList(pending);
									else throw new KLMException("CTGKM1433E", new Object[] {machID, machineText});
								} else
									displayPendingList(pending);							
							} else {
								//machine id doesn't match; check whether machine text matches
								if(machineText!=null && machineText.equalsIgnoreCase(machIDIN.getMachineText()))
									throw new KLMException("CTGKM1433E", new Object[] {machID, machineText});
							}
						}										
					}
					else if(machineText != null && machineText.length() > 0) {
						// dont have machine ID Parameter so just check for machine text
						KLMMachineIdentifier machIDIN = pending.getMachineID();
						if(machIDIN!=null){
							if(machineText.equalsIgnoreCase(machIDIN.getMachineText())){					
								wtr.println();//need blank line between mach text-matched records								
								displayPendingList(pending);							
							}
						}						
					}
					else { //retrieving all sizes of pending machine list
						// Records without a machine identifier are left out of every mode.
						if(pending.getMachineID() != null) {
							wtr.println();//need blank line between 'all' records
							displayPendingList(pending);							
						}
					}				
				}//end for
			} else {
				//There are no devices to approve, so say it.
				String msg = getMessage(HEADER_COUNT_MSG,new Object[]{Integer.valueOf(sizePendingList)});
				wtr.println(msg);
			}

			wtr.close();
			cmdres.setResult(chWtr.toString());
		} catch (KLMException re) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", re);
			cmdres.setException(re);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	/**
	 * Prints one record, with the pending date first and only when it is present, then machine and
	 * device fields; it expects a device whenever a machine ID exists.
	 */
	private void displayPendingList(KLMMachineDevice pending){
		if(pending.getMachineID()!=null){
			KLMDevice dev = pending.getDevice();
			KLMMachineIdentifier mach = pending.getMachineID();
			// nls puts the appropriate format for different locales, date, time, etc
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.FULL);
			if(pending.getPendingDate()!=null){
				String normalizedDate = dateFormat.format(pending.getPendingDate());
				displayAttribute(Labels.PENDINGDATE, normalizedDate);
			}
			displayAttribute(Labels.MACHINEUUID, mach.getUuid());
			displayAttribute(Labels.MACHINEID, mach.getMachineID());
			displayAttribute(Labels.MACHINETEXT, mach.getMachineText());
			displayAttribute(Labels.DEVICEUUID, dev.getDeviceUuid());
			displayAttribute(Labels.SERIALNUMBER, dev.getSerialNumber());
			displayAttribute(Labels.DEVICETEXT, dev.getDeviceText());		
		}		
	}
	/**
	 * Writes "label = value", or with verbose on, the label padded to padLength. For example, with
	 * padLength 14 a label of width 10 gets 4 spaces. A null value prints as "null", and the extra
	 * 4 in the capacity covers that.
	 */
	private void displayAttribute(Labels label, String value) {
		String nlsLabel =labels.get(label);
		if(nlsLabel != null) {
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			if(verbose && line.length() < padLength) {
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		} else {
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}		
	}
	/**
	 * Throws for more than 96 characters; null or any shorter text returns true.
	 */
	private boolean validateMachineText(String machineText) throws KLMException{	
		if(machineText!=null){
			int mtLen = machineText.length();
			if(mtLen>96) 			
				throw new KLMException ("CTGKM1434E");
			else return true;
		}
		return true;
	}
}
