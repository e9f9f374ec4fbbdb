/*
 * Command that reports license usage per device group. It checks the optional type parameter
 * against the device groups enabled for license counting, asks the shared client for license
 * records, and writes one aligned block per record into a character buffer that becomes the
 * result. The writer is held in an instance field so doCmdExecute and the display helpers write to
 * the same output; displayLicenseCount therefore only works after doCmdExecute has created it.
 * Label texts and the padding width are computed once in a static initializer.
 */
package com.ibm.tklm.commands.configgroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.OEMVendorProperties;
import com.ibm.tklm.common.vobjects.KLMLicenseInfo;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class LicenseCount extends AbstractConfigCommand{
	private PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	/**
	 * Set fresh on each run of doCmdExecute and used by the display methods until it is closed.
	 */
	private PrintWriter wtr = null;
	/**
	 * Internal enumeration to keep track of what labels should be added to the
	 * respective dialog.
	 */
	private enum Labels {
		DEVTYPE, NUMLIC, NUMDEV, CREATEDATE,
	};

	/**
	 * Localized label per attribute. A null text makes displayAttribute skip that attribute.
	 */
	private static final Map<Labels, String> labels;
	/**
	 * Width of the label column: the longest non-null label plus two, e.g. labels of 10, 14, 18
	 * and 22 characters give 24.
	 */
	private static int padLength;
	private static final char[] padChars;

	static {
		padLength = 0;
		labels = new HashMap<Labels, String>(4);
		labels.put(Labels.DEVTYPE, getMessage("CTGKM1903I", null));
		labels.put(Labels.NUMLIC, getMessage("CTGKM1904I", null));
		labels.put(Labels.NUMDEV, getMessage("CTGKM1905I", null));
		labels.put(Labels.CREATEDATE, getMessage("CTGKM1906I", null));

		// Null labels are ignored, so if all are null the width stays 0 before the extra 2 is
		// added.
		for (String label : labels.values()) {
			if (label != null && label.length() > padLength)
				padLength = label.length();
		}

		// pad length needs to account for blank space between label and data.
		padLength += 2;

		// A reusable run of spaces. displayAttribute copies only the part needed to reach the
		// column width.
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}

	private static final String HEADER_COUNT_MSG = "CTGKM1902I";

	private static final String LICENSE_EXCEEDED_MSG = "CTGKM1907I";	



	public LicenseCount(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public LicenseCount(CommandData cmdData) throws CommandNotFoundException,
	CommandLoadException {
		super(cmdData);
	}
	
	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		try {
			// The device group, if given, must be one enabled for license counting.
			String deviceGroup = getParameterString("type");
			// A null type passes when any group is enabled for counting, and it is handed on to
			// the client as null.
			boolean deviceGroupTest =  validateDeviceGroupName(deviceGroup);
			if(!deviceGroupTest){
				throw new KLMException("CTGKM1901E",new Object[]{deviceGroup});
			}
			Collection<KLMLicenseInfo> licenses = client.countLicense(deviceGroup);
			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);
			wtr.println(getMessage("CTGKM0001I", null));

			// No records prints a single header line with a count of zero.
			if (licenses == null || licenses.size() == 0) {
				wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] { 0 }));
			} else {
				for (KLMLicenseInfo license : licenses) {
					// A blank line separates each record's block from the previous output.
					wtr.println();
					displayLicenseCount(license);
				}
			}
			wtr.close();
			result.setResult(chWtr.toString());
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute",e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	private void displayLicenseCount(KLMLicenseInfo license) {
		Date createTime = license.getCreationTime();
		String devTypeName = license.getDeviceGroupName();
		int numDevices = license.getNumberOfDevices();
		int numLicenses =  license.getNumberOfLicenses();

		// When devices exceed licenses, a warning with both numbers precedes the block, e.g. 12
		// devices on 10 licenses.
		if(numDevices > numLicenses){
			wtr.println(getMessage(LICENSE_EXCEEDED_MSG, new Object[] { numDevices, numLicenses}));
			wtr.println();
		}
		// If the license group name is not defined then the name cannot be shown.
		if (devTypeName != null && devTypeName.length() != 0)
		{
			displayAttribute(Labels.DEVTYPE, devTypeName);
		}
		// Zero or negative counts are shown as "0".
		if(numLicenses > 0)
		{
			displayAttribute(Labels.NUMLIC, String.valueOf(numLicenses));
		}
		else
		{
			displayAttribute(Labels.NUMLIC, "0");

		}
		if(numDevices > 0)
		{
			displayAttribute(Labels.NUMDEV, String.valueOf(numDevices));
		}
		else
		{
			displayAttribute(Labels.NUMDEV, "0");
		}
		displayAttribute(Labels.CREATEDATE, getDateValue2(createTime));
	}

	private void displayAttribute(Labels label, String value){
		String nlsLabel = labels.get(label);
		// Only attributes with a label text are displayed.
		if (nlsLabel != null )
		{
			// The capacity guesses four characters for a null value, which StringBuilder appends
			// as "null".
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			// Labels shorter than the column are padded with spaces so values line up, e.g. a
			// 9-character label with width 24 gets 15 spaces. A label at or past the width is
			// followed by " = " instead.
			if(line.length() < padLength)
			{
				line.append(padChars, 0, padLength-nlsLabel.length());

			}
			else
				line.append(" = ");
			line.append(value);
			wtr.println(line);
		}
		else
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
	}
	/**
	 * Returns false whenever no device groups are enabled, and true for a null name when at least
	 * one is. Otherwise it returns true only for a case-insensitive match, e.g. "abc" matches
	 * "ABC".
	 */
	protected boolean validateDeviceGroupName(String deviceTypeName ) throws KLMException
	{

		String[] enabledDevGroups = OEMVendorProperties.getLicenseCountDeviceTypes();
	
		if(enabledDevGroups.length > 0)
		{
			if(deviceTypeName == null) return true;
			
			for(int i=0; i<enabledDevGroups.length; i++)
			{
				if(deviceTypeName.equalsIgnoreCase(enabledDevGroups[i])) return true;
			}
		}
		else
			return false;

		return false;
	}
	
	/**
	 * A null creation time is printed as the text "null". Otherwise the output is a short date
	 * with a full time in the default locale.
	 */
	private String getDateValue2(Date date){
		if(date==null)
			return "null";
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.FULL);
		return dateFormat.format(date);
	}
}
