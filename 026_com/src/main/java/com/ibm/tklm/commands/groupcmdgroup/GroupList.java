/*
 * Builds the text report for a group listing command. doCmdExecute reads the name, type, usage and
 * verbose parameters, then fetches either the one group matching a name-filled template or every
 * group of the type filtered by usage, and prints each through displayGroup. All output goes
 * through the shared wtr field, a PrintWriter over an in-memory buffer. doCmdExecute creates it
 * before any display method runs, and its text becomes the command result. Label texts and the
 * column width used by displayAttribute are computed once in the static initializer.
 */
package com.ibm.tklm.commands.groupcmdgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceGroup;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.mbeanclient.DeviceService;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GroupList extends AbstractGroupCommand {
	
	/**
	 * Set from the parameters on each run. displayAttribute reads it to choose column alignment
	 * over the " = " separator, so it must be set before any display call.
	 */
	private boolean verbose = false;
	
	/**
	 * Created in doCmdExecute for each run; every display method prints to it, so none of them may
	 * be called before it exists.
	 */
	private PrintWriter wtr = null;
	
	/**
	 * Localized label texts keyed by Labels, filled once below. A label whose message lookup
	 * yields null is skipped by displayAttribute.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>(14);
	/**
	 * Display width of the widest label plus two, so a verbose value column starts two spaces
	 * after the longest label; for example, a widest label of width 18 gives 20.
	 */
	private static int padLength = 0;
	/**
	 * Spaces of length padLength; displayAttribute copies a prefix of it to pad each label out to
	 * the value column.
	 */
	private static final char[] padChars;
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	
	static {
		labels.put(Labels.GROUPNAME, getMessage("CTGKM0686I", null));
		labels.put(Labels.GROUPTYPE, getMessage("CTGKM0687I", null));
		labels.put(Labels.GROUPUUID, getMessage("CTGKM0688I", null));
		labels.put(Labels.INITIALIZATION_DATE, getMessage("CTGKM0689I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0690I", null));
		labels.put(Labels.ACTIVE_STATE_DURATION, getMessage("CTGKM0691I", null));
		labels.put(Labels.NUMSUBGROUPS, getMessage("CTGKM0692I", null));
		labels.put(Labels.SUBGROUP_NAMES, getMessage("CTGKM0693I", null));
		labels.put(Labels.NUMDEVICEIDS, getMessage("CTGKM0694I", null));
		labels.put(Labels.DEVICEIDS, getMessage("CTGKM0695I", null));
		labels.put(Labels.NUMKEYIDS, getMessage("CTGKM0696I", null));
		labels.put(Labels.KEYIDS, getMessage("CTGKM0697I", null));
		labels.put(Labels.NUMCERTIDS, getMessage("CTGKM0698I", null));
		labels.put(Labels.CERTIDS, getMessage("CTGKM0699I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
		

		// Pad width is the widest label plus two spaces
		for (String label : labels.values()) {
			// Null labels are left out of the width calculation, matching displayAttribute, which
			// prints nothing for them.
			if (label != null) {
				// Width comes from Utils.charWidthLength, the same measure displayAttribute
				// subtracts when padding, so the label widths and the padding stay consistent.
				int length = Utils.charWidthLength(label);
				if (length > padLength) {
					padLength = length;
				}
			}
		}
		
		padLength += 2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}


	public GroupList(CommandMetadata metadata) throws CommandNotFoundException 
	{
		super(metadata);
	}
	
	public GroupList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}
	
	
	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		
		try {

			// A null name means none was given and selects the list-all branch below; a given name
			// is validated before anything is fetched.
			String groupName = getOrigParameterStringNonBlank("name");
			validateGroupName(groupName);

			String groupType = getParameterStringRequiredNonBlank("type");
			String usage = getParameterString("usage");
			// The validated usage, or null. It sets the template's device type when looking up by
			// name, and it is the filter passed to getGroups otherwise.
			String usageSet = validateKeyDeviceGroupName(usage);
			verbose = getVerboseParameter();
						
			
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "group name = " + groupName + ", group type = " + groupType + ", verbose = " + verbose);
			
			Collection<KLMGroup> groups = null;
			KLMGroup groupTemplate = super.createGroupTemplate(groupType);
			
			if (groupName != null) {
				groupTemplate.setGroupName(groupName);
				if (usageSet != null) {
					int devTypeInt = devGroupNameToInt(usageSet);
					groupTemplate.setDeviceType(devTypeInt);
				}
				KLMGroup group = client.getGroup(groupTemplate);
				if (group != null) {
					// Wrapping the single match in a list lets both branches feed the same loop;
					// when nothing matches, groups stays null and counts as zero.
					groups = Arrays.asList(group);
				}
			} else {
				groups = client.getGroups(groupType, usageSet);
			}
			
			
			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);
			wtr.println(getMessage("CTGKM0001I", null));

			
			int numGroups = (groups == null ? 0 : groups.size());
			
			// The count is printed in verbose mode, and also when nothing was found, so an empty
			// listing still says so.
			if (verbose || numGroups == 0) {
				wtr.println(getMessage("CTGKM0685I", new Object[] { numGroups }));
			}
			
			if (groups != null) {
				for (KLMGroup group : groups) {
					// A blank line separates each group's block from the one before it.
					wtr.println();
					displayGroup(group, verbose);
				}
			}
			
			// Closing flushes the writer, so the buffer holds all output before toString.
			wtr.close();
			
			result.setResult(chWtr.toString());
			
		} catch (KLMException e) {
			// A failure in any step, including validation, ends the listing; setResult is never
			// reached, so only the exception is returned.
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private enum Labels {
		GROUPNAME,
		GROUPTYPE,
		GROUPUUID,
		INITIALIZATION_DATE,
		ACTIVATION_DATE,
		ACTIVE_STATE_DURATION,
		NUMSUBGROUPS,
		SUBGROUP_NAMES,
		NUMDEVICEIDS,
		DEVICEIDS,
		NUMKEYIDS,
		KEYIDS,
		NUMCERTIDS,
		CERTIDS,
		USAGE
	}
	
	private void displayGroup(KLMGroup group, boolean verbose) throws KLMException {
		// Unknown type codes give null here. Such a group then shows its numeric type and only the
		// common attributes, because of the early return below.
		KLMGroup.GROUP_TYPE groupType =  KLMGroup.GROUP_TYPE.getGroupTypeVal(group.getType());		
		String groupTypeName = groupType == null ? Integer.toString(group.getType()) : groupType.getGroupTypeName(); 
		
		displayAttribute(Labels.GROUPNAME, group.getGroupName());
		displayAttribute(Labels.GROUPTYPE, groupTypeName);
		displayAttribute(Labels.GROUPUUID, group.getUuid());
		displayAttribute(Labels.INITIALIZATION_DATE, getDateValue(group.getInitializationDate()));		
		displayAttribute(Labels.ACTIVATION_DATE, getDateValue(group.getActivationDate()));
		
		Collection<String> subGroups = group.getSubGroups();
		int numSubGroups = (subGroups == null ? 0 : subGroups.size());
		// Subgroup lines appear only when the group has at least one subgroup.
		if (numSubGroups > 0) {
			displayAttribute(Labels.NUMSUBGROUPS, Integer.toString(numSubGroups));
			displayAttribute(Labels.SUBGROUP_NAMES, subGroups.toString());
		}
		
		if (groupType == null) {
			return;
		}
		switch (groupType) {
		  
		  case DEVICE:

			    // The cast relies on a group of DEVICE type being a KLMDeviceGroup.
			    KLMDeviceGroup deviceGroup = (KLMDeviceGroup) group;
				Collection<String> deviceIDs = deviceGroup.getDeviceIDs();
				int numDevices = (deviceIDs == null ? 0 : deviceIDs.size());
				// Device lines appear only when IDs exist; verbose mode looks each one up,
				// otherwise the raw ID list is printed.
				if (numDevices > 0) {
					displayAttribute(Labels.NUMDEVICEIDS, Integer.toString(numDevices));
				if (verbose) {
					displayVerboseDevices(deviceIDs);
				} else {
					displayAttribute(Labels.DEVICEIDS, deviceIDs.toString());
				}					

				}
				
				int devtypeInt = deviceGroup.getDeviceType();
				String devTypeStr = null;
				// -1 marks a group with no usage; otherwise the type code is resolved to its name.
				// A lookup failure is kept in getSvcException instead of stopping the listing.
				if (devtypeInt != -1){
					try{
			    		DeviceService clientDev  = DeviceService.getInstance();
			    		KLMDeviceType devType = clientDev.lookupDeviceType(devtypeInt);
			    		devTypeStr = devType.getName();				
						displayAttribute(Labels.USAGE, devTypeStr);
					} catch (KLMException e){
						super.getSvcException = e;
					}
				}
				

			break;

		case KEY:
			KLMKeyGroup keyGroup = (KLMKeyGroup) group;
						
			KeyCertManagement keyCertMgmt = null;
			keyCertMgmt = KeyCertManagement.getInstance();
			// The total is fetched first so the key fetch can be capped.
			int count=keyCertMgmt.getKeyCountInGroup(keyGroup.getUuid(), null);
			List keys=null;
			int keycount=0;
			// At most 2000 keys are fetched
			if (count>2000){
				// Example: a group of 3500 keys fetches 2000 with keycount 2000, while count keeps
				// 3500, so displayVerboseKeys can add its truncation note.
				keys=keyCertMgmt.getKeysInGroup(keyGroup.getUuid(),null,"2000");
				keycount=2000;
			}else{
				keys=keyCertMgmt.getKeysInGroup(keyGroup.getUuid(),null,Integer.toString(count));
				keycount =count;
			}
			
			if (keycount > 0) {
				if (verbose) {
					displayVerboseKeys(keys, count);
				} else {
					// Non-verbose mode prints only the key UUIDs, as one bracketed list.
					ArrayList keyIds = new ArrayList(keycount);
					for (int i=0; i<keycount; i++){
						keyIds.add(((KLMKey)keys.get(i)).getUUID());
					}
					displayAttribute(Labels.KEYIDS, keyIds.toString());
				}
			}

			Collection<String> certIDs = keyGroup.getCertIDs();
			int numCerts = (certIDs == null ? 0 : certIDs.size());
			if (numCerts > 0) {
				displayAttribute(Labels.NUMCERTIDS, Integer.toString(numCerts));
				if (verbose) {
					displayVerboseCerts(certIDs);
				} else {
					displayAttribute(Labels.CERTIDS, certIDs.toString());
				}
			}
			
			// Same usage lookup as for device groups, with the same -1 and failure handling.
			int keyGrpTypeInt = keyGroup.getDeviceType();
			String keyGrpTypeStr = null;
			if (keyGrpTypeInt != -1){
				try{
		    		DeviceService clientDev  = DeviceService.getInstance();
		    		KLMDeviceType devType = clientDev.lookupDeviceType(keyGrpTypeInt);
		    		keyGrpTypeStr = devType.getName();				
					displayAttribute(Labels.USAGE, keyGrpTypeStr);
				} catch (KLMException e){
					super.getSvcException = e;
				}
			}
		
			break;

		default:
			break;
		}
	}

	/**
	 * Resolves each device ID with deviceList and prints a numbered block of UUID, serial number
	 * and type. IDs whose lookup throws or returns nothing are skipped, so the [i] indexes count
	 * found devices rather than input positions. If no service instance is obtained, nothing is
	 * printed.
	 */
	private void displayVerboseDevices(Collection deviceIds) {
		DeviceService deviceClient = null;
		if (deviceClient == null) {
			try {
				deviceClient = DeviceService.getInstance();
			} catch (KLMException ex) {
				debug.trace("klmcli", CLASS_NAME, "displayVerboseDevices", ex);
			}
		}
		
		ArrayList<KLMDevice> devices = new ArrayList<KLMDevice>();
		
		if (deviceClient != null) {
			for (Iterator it=deviceIds.iterator(); it.hasNext();) {
				String uuid = (String)it.next();
				KLMDevice device = null;
				try {
					Collection devCol = deviceClient.deviceList(uuid, null);
					if ((devCol != null) && (devCol.size() > 0)) {
						// Only the first device returned for an ID is kept.
						device = (KLMDevice)devCol.iterator().next();
						devices.add(device);
					}
				} catch (KLMException ex) {
					debug.trace("klmcli", CLASS_NAME, "displayVerboseKeyAliases", ex);
				}
			}
		}
		
    	if ((devices != null) && (devices.size() > 0)) {		    			    					
    		StringBuilder line = new StringBuilder();
    		for (int i=0; i<devices.size(); i++) {		    						
    		    if (i==0) {
    				line.append(pr.getString("CTGKM0520I"));    				   				
    		    } else {
    			    line.append("\n" + pr.getString("CTGKM0520I"));    		    	    			    	    	    			    		    		
   		    	}
    		 
    		    // Indexes are zero-based; the first block is headed by the label followed by [0]:.
    		    line.append("["+i+"]:\n");
    		    line.append("  " + pr.getString("CTGKM0662I") + ": " + devices.get(i).getDeviceUuid());
    		    line.append("\n  " + pr.getString("CTGKM0651I") + ": " + devices.get(i).getSerialNumber());	    				   				     				   				    		
   				line.append("\n  " + pr.getString("CTGKM0653I") + ": " + KLMDevice.getDeviceType(devices.get(i).getDeviceType()));
    	    }
    		wtr.println(line);
      	}
	}

	/**
	 * Prints a numbered block per fetched key with its UUID and space-joined aliases and keystore
	 * names. count is the group's full key total, used only to decide whether to append the note
	 * that the list was cut at 2000.
	 */
	private void displayVerboseKeys(List keys, int count) {
		if ((keys != null) && (keys.size() > 0)) {		    			    					
    		StringBuilder line = new StringBuilder();
    		for (int i=0; i<keys.size(); i++) {
    			List aliases = ((KLMKey)keys.get(i)).getAliases();
    			List keyStoreNames = ((KLMKey)keys.get(i)).getKeyStoreNames();
    			String aliasesStr = "";
    			if (aliases != null) {
    				for( int j=0; j< aliases.size(); j++){
    					// Each alias is followed by one space, so a key with aliases a and b shows
    					// "a b "; no aliases gives an empty value.
    					aliasesStr += (aliases.get(j) + " "); 
    				}
    			}

    			String ksNameStr = "";
    			if (keyStoreNames != null) {
    				for (int k=0; k<keyStoreNames.size(); k++){
    					ksNameStr += (keyStoreNames.get(k) + " ");
    				}
    			}
    				
    		    if (i==0) {
    		    	line.append(pr.getString("CTGKM0517I"));    				   				
    		    } else {
    			    line.append("\n" + pr.getString("CTGKM0517I"));    		    	    			    	    	    			    		    		
    		    }
    		 
    		    line.append("["+i+"]:\n");
    		    line.append("  " + pr.getString("CTGKM0662I") + ": " + ((KLMKey)keys.get(i)).getUUID());
    		    line.append("\n  " + pr.getString("CTGKM0663I") + ": " + aliasesStr);
    	    	line.append("\n  " + pr.getString("CTGKM0667I") + ": " + ksNameStr);
    	    }
    		if (count > 2000) {
    			line.append("\n" + pr.getString("CTGKM0732I"));
    		}
    		wtr.println(line);
      	}

	}

	/**
	 * Looks up each certificate ID with searchCertificate and prints a block per result in the
	 * same layout as keys. IDs whose lookup throws are traced and left out, and if no client is
	 * obtained nothing is printed.
	 */
	private void displayVerboseCerts(Collection certIds) {
		KeyCertManagement certclient = null;
		try {
			certclient=KeyCertManagement.getInstance();
		}catch (KLMException ex) {
		    debug.trace("klmcli", CLASS_NAME, "displayVerboseCerts", ex);
		}
		
		ArrayList<KLMCertificate> certs = new ArrayList<KLMCertificate>();
		if (certclient != null) {
			for (Iterator it=certIds.iterator(); it.hasNext();) {
				String uuid = (String)it.next();
		        	KLMCertificate cert = null;
		        	try {
				    cert=certclient.searchCertificate(uuid);	
				    certs.add(cert);				    
				} catch (KLMException ex) {
				    debug.trace("klmcli", CLASS_NAME, "displayVerboseCerts", ex);
				}
			}
		}
		
     	if ((certs != null) && (certs.size() > 0)) {		    			    					
    	    StringBuilder line = new StringBuilder();
    	    for (int i=0; i<certs.size(); i++) {
    	    	List aliases = certs.get(i).getAliases();
    	    	List keyStoreNames = certs.get(i).getKeyStoreNames();
    	    	String aliasesStr = "";
    	    	if (aliases != null) {
    	    		for (int j=0; j<aliases.size(); j++) {
    	    			aliasesStr += (aliases.get(j) + " ");
    	    		}
    	    	}
    	    		
    	    	String ksNameStr = "";
    	    	if (keyStoreNames != null) {
    	    	    for (int k=0; k<keyStoreNames.size(); k++) {
    	    	    	ksNameStr += (keyStoreNames.get(k) + " ");    	    	    	
    	    	    }
    	    	}
    	    		
    	    	if (i==0) {
    	    	    line.append(pr.getString("CTGKM0518I"));    				   				
    	    	} else {
    	    		line.append("\n" + pr.getString("CTGKM0518I"));    		    	    			    	    	    			    		    		
    	    	}
    	    	 
    	    	line.append("["+i+"]:\n");
    	    	line.append("  " + pr.getString("CTGKM0662I") + ": " + certs.get(i).getUUID());
        	    line.append("\n  " + pr.getString("CTGKM0663I") + ": " + aliasesStr);
        	    line.append("\n  " + pr.getString("CTGKM0667I") + ": " + ksNameStr);
    	    }
    	    wtr.println(line);
      	}		
		
	}

	/**
	 * Prints one label-value line. In verbose mode the label is padded to padLength so values form
	 * a column; otherwise label and value are joined by " = ".
	 */
	private void displayAttribute(Labels label, String value) {
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			// Capacity allows four chars for a null value, the length of the text "null" that
			// append writes for it.
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			if (verbose && line.length() < padLength) {
				// Example: padLength 20 and a label of width 9 append 11 spaces, placing the value
				// at column 20.
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		} else {
			// A missing label is only traced, so that attribute is omitted from the output.
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
	}
	
}
