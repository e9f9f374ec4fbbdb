/*
 * Searches device audit records that match filters taken from the command parameters and renders
 * them as a text report. doCmdExecute turns the parameters into a KLMDeviceAudit template and runs
 * client.searchDeviceAudit, capped by an output count. It writes a header, each record and any
 * limit warning into an in-memory writer, and that text becomes the command result.
 * displayDeviceAudit and displayAttribute share the wtr and verbose fields, which doCmdExecute
 * sets first, so those helpers only work during an execution. Label texts and the padded column
 * width are computed once in static initializers, and any KLMException is set on the result
 * instead of being thrown.
 */
package com.ibm.tklm.commands.devicegroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ServedDataList extends AbstractDeviceCommand {
	
	/**
	 * Reset from the verbose parameter on each execution. When true, every optional field is
	 * printed and labels are padded into a column instead of joined to the value with " = ".
	 */
	boolean verbose = false;
	/**
	 * Created fresh in doCmdExecute over a CharArrayWriter and written to by displayAttribute, so
	 * it stays null until an execution reaches the output stage.
	 */
	private PrintWriter wtr = null;
	/**
	 * Filled once in the static block below from getMessage lookups. A label that comes back null
	 * is ignored when the width is measured and is skipped when lines are printed.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>(9);
	private static final String HEADER_COUNT_MSG = "CTGKM0770I";
	private static final String RESULTS_OVER_LIMIT = "CTGKM0776W";
	
	private enum Labels {
		DEVICEUUID, 
		SERIALNUMBER, 
		VOLUME_SERIAL_NUMBER, 
		WWN, 
		KEYALIAS1, 
		KEYALIAS2, 
		TIMESTAMP, 
		DKI, 
		ATTRIBUTES,
		DEVICEGROUPNAME, 
		KMIPCLIENTCERTUUID
	}
	
	static  {
		labels.put(Labels.DEVICEUUID, 					getMessage("CTGKM0652I", null));
		labels.put(Labels.SERIALNUMBER, 				getMessage("CTGKM0651I", null));
		labels.put(Labels.VOLUME_SERIAL_NUMBER, 		getMessage("CTGKM0771I", null));
		labels.put(Labels.WWN, 							getMessage("CTGKM0654I", null));
		labels.put(Labels.KEYALIAS1, 					getMessage("CTGKM0657I", null));
		labels.put(Labels.KEYALIAS2, 					getMessage("CTGKM0658I", null));
		labels.put(Labels.TIMESTAMP, 					getMessage("CTGKM0772I", null));
		labels.put(Labels.DKI, 							getMessage("CTGKM0773I", null));
		labels.put(Labels.ATTRIBUTES, 					getMessage("CTGKM0774I", null));
		labels.put(Labels.DEVICEGROUPNAME, 				getMessage("CTGKM1112I", null));
		labels.put(Labels.KMIPCLIENTCERTUUID, 			getMessage("CTGKM6050I", null));
	};
		
	/**
	 * Its zero initializer runs before the static block below because static initializers run in
	 * textual order, and the same order guarantees that labels is already filled when the widths
	 * are measured.
	 */
	private static int padLength = 0;
	private static final char padChars[];
	static {
		for (String label : labels.values()) {
			if (label != null) {
				int length = Utils.charWidthLength(label);
				if (length > padLength) padLength = length;
			}
		}
		// Example: if the widest label measures 18 by Utils.charWidthLength, padLength becomes 20
		// and padChars holds 20 spaces, which is enough padding for any label.
		padLength = padLength +2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}

	/**
	 * @param metadata
	 * @throws CommandNotFoundException
	 */
	public ServedDataList(CommandMetadata metadata)
			throws CommandNotFoundException {
		super(metadata);
	}

	/**
	 * @param cmdData
	 * @throws CommandNotFoundException
	 * @throws CommandLoadException
	 */
	public ServedDataList(CommandData cmdData)
			throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		
        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
        
        try {
			// Every filter is optional; only non-empty values are copied into the template further
			// down.
			final String attrName					= getParameterString("attributeName");
			final String attrValue					= getParameterString("attributeValue");
			final String volumeSerialNumber 		= getParameterString("volser");
			final String deviceSerialNumber 		= getParameterString("serialNumber");
			final String kmipClientCertId        	= getParameterString("kmipClientCertUUID");
			verbose									= this.getVerboseParameter();
			final String usage                		= this.getParameterString("usage");
			// The usage value is normalized through validateDeviceGroupName before it becomes the
			// template's device type name, and that call may fail with a KLMException.
			final String deviceTypeSet				= this.validateDeviceGroupName(usage);
			// Dates are read twice: the parsed Date values are used only for the ordering check,
			// while the raw strings are what the template carries.
			final Date ddateAfter 					= this.getParameterDate("dateAfter");
			final Date ddateBefore 					= this.getParameterDate("dateBefore");
			final String dateAfter                	= this.getParameterString("dateAfter");
			final String dateBefore               	= this.getParameterString("dateBefore");
			Integer outputCount						= this.getParameterInteger("outputCount");
			// outputCount sets both the search limit and the display cap. When absent it becomes
			// 2000 and a negative value is rejected. A value of 0 is passed to the search as is
			// but disables the over-limit handling below.
			int outputCountValue					= 2000;
			if (null == outputCount) {
				outputCount = new Integer(2000);
			} else if (outputCount.intValue() < 0) {
	           	throw new KLMException("CTGKM0630E", new Object[]{"outputCount", outputCount});
			} else {
				outputCountValue = outputCount.intValue();
			}
			final KLMDeviceAudit auditTemplate = new KLMDeviceAudit();
			
			// Only alias1, alias2 or dki, in any case, can be filtered on; any other non-empty
			// name fails with CTGKM0630E.
			if (!Utils.isEmptyOrNull(attrName)) {
				if ("alias1".equalsIgnoreCase(attrName)) {
					auditTemplate.setKeyAlias1(attrValue);
				} else if ("alias2".equalsIgnoreCase(attrName)) {
					auditTemplate.setKeyAlias2(attrValue);
				} else if ("dki".equalsIgnoreCase(attrName)) {
					auditTemplate.setDki(attrValue);
	           	} else {
	           		throw new KLMException("CTGKM0630E", new Object[]{"attributeName", attrName});
	           	}
			}
			
			if (!Utils.isEmptyOrNull(volumeSerialNumber)) {
				auditTemplate.setVolumeSerialNumber(volumeSerialNumber);
			}
			
			if (!Utils.isEmptyOrNull(deviceTypeSet)) {
				auditTemplate.setDeviceTypeName(deviceTypeSet);
			}
			
			// The range check applies only when both bounds are given and fails if the start lies
			// after the end; a single bound passes through unchecked.
			if (ddateAfter != null && ddateBefore != null) {
				if (ddateAfter.after(ddateBefore)) {
					throw new KLMException("CTGKM1936E");
				}
			}
			auditTemplate.setDateBefore(dateBefore);
			auditTemplate.setDateAfter(dateAfter);
			
			if (!Utils.isEmptyOrNull(kmipClientCertId)) {
				auditTemplate.setKmipClientCertUUID(kmipClientCertId);
			}
			
			if (!Utils.isEmptyOrNull(deviceSerialNumber)) {
				auditTemplate.setSerialNumber(deviceSerialNumber);
			}
			
			Collection<KLMDeviceAudit> devicesAudit = client
			.searchDeviceAudit(auditTemplate, outputCount.intValue());
			
			CharArrayWriter chWtr = new CharArrayWriter();
			wtr = new PrintWriter(chWtr);
			wtr.println(getMessage("CTGKM0001I", null));
			// numOutput counts down the records still to print. Example: with outputCount 5 and 7
			// results, the warning prints, then 5 records, then the warning again. With 3 results,
			// the count header shows 3 and all 3 records print.
			int numOutput = devicesAudit.size();
			if ( outputCountValue > 0 && devicesAudit.size() > outputCountValue) {
				wtr.println(getMessage(RESULTS_OVER_LIMIT, new Object[]{outputCountValue}));
				numOutput = outputCountValue;
			} else {
				wtr.println(getMessage(HEADER_COUNT_MSG, new Object[]{devicesAudit.size()}));
			}
			for (KLMDeviceAudit devAudit : devicesAudit) {
				wtr.println();
				displayDeviceAudit(devAudit);
				// When no cap applies, numOutput equals the result size, so this break only fires
				// at the last record.
				if (--numOutput == 0) break;
			}
			if (outputCountValue > 0 && devicesAudit.size() > outputCountValue) {
				wtr.println();
				wtr.println(getMessage(RESULTS_OVER_LIMIT, new Object[]{outputCountValue}));
			}
			// Closing flushes the PrintWriter into chWtr, which has to happen before its text is
			// taken as the result.
			wtr.close();
			result.setResult(chWtr.toString());
		} catch (KLMException e) {
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
	
	/**
	 * UUID, serial number, volume serial number and timestamp always print. Every other field
	 * prints only in verbose mode or when it holds a non-empty value.
	 */
	private void displayDeviceAudit(KLMDeviceAudit devAudit) {
		String wwn = devAudit.getWwn();
		String keyAlias1 = devAudit.getKeyAlias1();
		String keyAlias2 = devAudit.getKeyAlias2();
		String dki = devAudit.getDki();
		String attributes = devAudit.getAttributes();
		String deviceGroupName = devAudit.getDeviceTypeName();
		String kmipClientCertUUID = devAudit.getKmipClientCertUUID();
		displayAttribute(Labels.DEVICEUUID, devAudit.getUuid());
		displayAttribute(Labels.SERIALNUMBER, devAudit.getSerialNumber());
		displayAttribute(Labels.VOLUME_SERIAL_NUMBER, devAudit.getVolumeSerialNumber());
		if (verbose || (wwn != null && wwn.length() != 0)) 
			displayAttribute(Labels.WWN, devAudit.getWwn());
		if (verbose || (keyAlias1 != null && keyAlias1.length() != 0)) 
			displayAttribute(Labels.KEYALIAS1, devAudit.getKeyAlias1());
		if (verbose || (keyAlias2 != null && keyAlias2.length() != 0)) 
			displayAttribute(Labels.KEYALIAS2, devAudit.getKeyAlias2());
		displayAttribute(Labels.TIMESTAMP, getDateTimeValue(devAudit.getTimeStamp()));
		if (verbose || (dki != null && dki.length() != 0)) 
			displayAttribute(Labels.DKI, dki);
		if (verbose || (attributes != null && attributes.length() != 0)) 
			displayAttribute(Labels.ATTRIBUTES, attributes);
		if (verbose || (deviceGroupName != null && deviceGroupName.length() != 0))
			displayAttribute(Labels.DEVICEGROUPNAME, deviceGroupName);
		if (verbose || (kmipClientCertUUID != null && kmipClientCertUUID.length() != 0))
			displayAttribute(Labels.KMIPCLIENTCERTUUID, kmipClientCertUUID);

	}
	
	/**
	 * Writes one label-and-value line to wtr. In verbose mode, a label shorter than padLength is
	 * followed by padLength minus its display width in spaces. Example: padLength 20 and a label
	 * of width 12 get 8 spaces. A null value is appended as the text "null", which the extra 4 in
	 * the capacity covers.
	 */
	private void displayAttribute(Labels label, String value)
	{
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			StringBuilder line = new StringBuilder(padLength + (value == null ? 4 : value.length()));
			line.append(nlsLabel);
			if (verbose && line.length() < padLength) 
				line.append(padChars, 0, padLength - Utils.charWidthLength(nlsLabel));
			else line.append(" = ");
			line.append(value);
			wtr.println(line);
		} else {
			// A label with no text drops the whole line, and the drop is only traced.
			trace(Level.FINEST, "displayAttribute", "Label text not found for " + label);
		}
	}
}
