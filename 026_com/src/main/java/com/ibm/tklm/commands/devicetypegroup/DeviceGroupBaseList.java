/*
 * Lists the base device families as a count header followed by one label = name line per family.
 * doCmdExecute fetches the families from the client with argument 0, writes into the instance
 * writer wtr, and returns the buffered text as the result. The static pad width is computed once
 * from the longest label, for the aligned layout displayAttribute uses when verbose is set;
 * otherwise each line joins label and value with " = ".
 */
package com.ibm.tklm.commands.devicetypegroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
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

public class DeviceGroupBaseList extends AbstractDeviceGroupCommand {
	private boolean verbose = false;
	private PrintWriter wtr = null;

	private static enum Labels {
		FAMILY
	};

	private final static Map<Labels, String> labels = new HashMap<Labels, String>(1);
	static {
		labels.put(Labels.FAMILY, getMessage("CTGKM1105I", null));
	}

	/**
	 * Becomes the longest label length plus two; a 6-character label gives 8, so padChars holds 8
	 * spaces. Static blocks run in textual order, so labels is filled before the block below reads
	 * it.
	 */
	private static int padLength = 0;
	private final static char[] padChars;
	static {
		for (String label : labels.values()) {
			if (label != null && label.length() > padLength) {
				padLength = label.length();
			}
		}
		padLength = padLength + 2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}

	public DeviceGroupBaseList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public DeviceGroupBaseList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	private static final String HEADER_COUNT_MSG = "CTGKM1128I";

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			Collection<KLMDeviceType> deviceTypes = client.getDeviceFamilyList(new Integer(0)); // get list of device families

			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);

			wtr.println(getMessage("CTGKM0001I", null));
			wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] { deviceTypes.size() } ));

			if (deviceTypes != null)
			{
				for (KLMDeviceType deviceType : deviceTypes)
				{
					wtr.println(); // blank line to separate entries
					displayDeviceType(deviceType);
				}
			}
			wtr.close();			

			result.setResult(chWtr.toString());
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private void displayDeviceType(KLMDeviceType deviceType) {
		displayAttribute(Labels.FAMILY, deviceType.getName());
	}

	private void displayAttribute(Labels label, String value) {
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			// Initial capacity only; a null value reserves room for four characters, the length of
			// the "null" text that StringBuilder appends.
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			// In the padded layout, spaces fill the line out to padLength, which leaves at least
			// two spaces between label and value.
			if (verbose && line.length() < padLength) {
				line.append(padChars, 0, padLength - nlsLabel.length());
			} else {
				line.append(" = ");
			}
			line.append(value);
			wtr.println(line);
		} else {
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
	}
}
