/*
 * Lists secret data objects as labelled text lines, gathered in memory and returned as one result
 * string. The static initializer looks up a localized label for each Labels constant and sizes a
 * shared padding array from the widest label. doCmdExecute fetches the objects for an optional
 * uuid, writes a header line and a count line, then calls displaySecretData for each object, which
 * calls displayAttribute once per field. The writer and the verbose flag are instance fields set
 * at the start of doCmdExecute, so the display methods may only run after that.
 */
package com.ibm.tklm.commands.kmipcmdgroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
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
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class SecretDataList extends AbstractKMIPCommand {
	/**
	 * One constant per output field; each needs a label in the map below, or displayAttribute
	 * traces it and prints nothing for it.
	 */
	private enum Labels {
		UNIQUE_IDENTIFIER, CRYPTOGRAPHIC_LENGTH, OPERATION_POLICY_NAME, ACTIVATION_DATE, DEACTIVATION_DATE, CONTACT_INFORMATION, REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, OBJECT_GROUP, LINK, DIGEST, APP_SPECIFIC_INFO, CUSTOM_ATTRIBUTES, TYPE, ARCHIVE_DATE, INITIAL_DATE, LAST_CHANGED_DATE, DESTROY_DATE, COMPROMISE_OCCURRENCE_DATE, COMPROMISE_DATE, LEASE_TIME, STATE, OWNER
	};

	// map of labels to their message text, used to generate the output.
	private static final Map<Labels, String> labels = new HashMap<Labels, String> (24);

	// verbose header flag used for this instance only.
	private boolean verbose = false;

	/**
	 * Display width of the widest label plus two, computed once in the static block and shared by
	 * all instances; verbose lines pad every label out to this column.
	 */
	private static int padLength = 0;

	/**
	 * Holds padLength spaces; displayAttribute copies a prefix of it instead of building padding
	 * for each line.
	 */
	private static final char[] padChars; 

	private static final String CLASS_NAME = SecretDataList.class.getName();

	// formatted output writer.
	private PrintWriter wtr = null;

	static {

		// A label whose message lookup yields null is skipped when measuring the padding, and
		// displayAttribute then leaves that attribute out.
		labels.put(Labels.UNIQUE_IDENTIFIER, getMessage("CTGKM1600I", null));
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH, getMessage("CTGKM1601I", null));
		labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
                labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM1603I", null));
		labels.put(Labels.DEACTIVATION_DATE, getMessage("CTGKM1604I", null));
		labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, getMessage("CTGKM1614I", null));
		labels.put(Labels.ARCHIVE_DATE, getMessage("CTGKM1615I", null));
		labels.put(Labels.INITIAL_DATE, getMessage("CTGKM1616I", null));
		labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM1618I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, getMessage("CTGKM1619I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM1620I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
		labels.put(Labels.STATE, getMessage("CTGKM1622I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM1623I", null));

		// set label padding
		for (String label : labels.values()) {
			if (label != null) {
				// Width comes from Utils.charWidthLength, the same measure displayAttribute
				// subtracts when padding, so both sides use one unit.
				int length = Utils.charWidthLength(label);
				if (length > padLength) {
					padLength = length;
				}
			}
		}
		// The two extra columns keep a gap after the widest label: if the widest label measures
		// 20, padLength is 22, and a label measuring 15 gets 7 spaces, so its value starts at
		// column 22.
		padLength += 2;
		padChars = new char[padLength];
		Arrays.fill(padChars, ' ');
	}

	public SecretDataList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public SecretDataList(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		// Output is buffered in memory and handed to the result only at the end, so a KLMException
		// part way through leaves no partial listing.
		CharArrayWriter chWtr = new CharArrayWriter();
		wtr = new PrintWriter(chWtr);
		SecretData sData = null;

		try {
			debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

			// The optional getter is used here, so uuid may be null; it is passed unchanged to
			// getSecretDataList.
			String uuid = getParameterString("uuid");

			// Must be set before any display call, because both display methods read it to choose
			// fields and padding.
			verbose = getVerboseParameter();

			Collection<SecretData> sDataList = client.getSecretDataList(uuid);

			wtr.println(getMessage("CTGKM0001I", null));
			// The count comes from the collection size, so the returned collection must not be
			// null; an empty collection still produces both header lines.
			wtr.println(getMessage("CTGKM1518I", new Object[] { sDataList.size() }));

			Iterator<SecretData> iter = sDataList.iterator();

			while (iter.hasNext()) {
				sData = iter.next();
				// Each object's block begins with the blank line written inside displaySecretData.
				displaySecretData(sData);
			}

			result.setResult(chWtr.toString());

		} catch (KLMException ex) {
			// Only the exception reaches the result; anything already written to the buffer is
			// discarded.
			result.setException(ex);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	/**
	 * Display an individual secretdata.
	 * 
	 * @param sd
	 *            A single SecretData object.
	 */
	private void displaySecretData(SecretData sd) {
		debug.entry("klmcli", CLASS_NAME, "displaySecretData");

		wtr.println();

		// Unique identifier and type are printed in every mode; all other fields appear only when
		// verbose is set, giving two lines per object otherwise.
		displayAttribute(Labels.UNIQUE_IDENTIFIER, sd.getUUID());
		if (verbose) {
			displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, sd.getLength2());
			displayAttribute(Labels.OPERATION_POLICY_NAME, sd.getOperationPolicyName());
			displayAttribute(Labels.ACTIVATION_DATE, sd.getActivation());
			displayAttribute(Labels.DEACTIVATION_DATE, sd.getDeactivation());
			displayAttribute(Labels.CONTACT_INFORMATION, sd.getContactInformation());
			displayAttribute(Labels.REVOCATION_REASON, sd.getRevokeReason());
			displayAttribute(Labels.NAME, sd.getNames());
			displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, sd.getParameters());
			displayAttribute(Labels.OBJECT_GROUP, sd.getObjectGroups());
			displayAttribute(Labels.LINK, sd.getLink());
			displayAttribute(Labels.DIGEST, sd.getDigest());
			displayAttribute(Labels.APP_SPECIFIC_INFO, sd.getApplicationSpecificInformation());
			// The customs map is passed as is; displayAttribute joins its values because the label
			// is CUSTOM_ATTRIBUTES.
			displayAttribute(Labels.CUSTOM_ATTRIBUTES, sd.getCustoms());
		}

		// Wrapped in String.valueOf, so displayAttribute receives a String for this field.
		displayAttribute(Labels.TYPE, String.valueOf(sd.getTypeName()));

		if (verbose) {
			displayAttribute(Labels.ARCHIVE_DATE, sd.getArchive());
			displayAttribute(Labels.INITIAL_DATE, sd.getInitial());
			displayAttribute(Labels.LAST_CHANGED_DATE, sd.getLastChanged());
			displayAttribute(Labels.DESTROY_DATE, sd.getDestroy());
			displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, sd.getCompromiseOccurrence());
			displayAttribute(Labels.COMPROMISE_DATE, sd.getCompromise());
			displayAttribute(Labels.LEASE_TIME, sd.getLeaseTime());
			displayAttribute(Labels.STATE, sd.getState2());
			displayAttribute(Labels.OWNER, sd.getOwner());
		}

		debug.exit("klmcli", CLASS_NAME, "displaySecretData");
	}

	/**
	 * Pad out the label and value and print it.
	 * 
	 * @param label
	 *            The label to print.
	 * @param attr
	 *            The attribute value to print.
	 */
	private void displayAttribute(Labels label, Object attr) {
		// A null here means no label text was found; the value is still formatted and then dropped
		// in the else branch below.
		String labelString = labels.get(label);
		String value;

		if (attr == null) {
			// A null field still prints its label, followed by nothing.
			value = "";
		} else {
			// Format the Custom Attributes
			if (attr instanceof HashMap && (label == Labels.CUSTOM_ATTRIBUTES)) {
				// The joined form is used only when the value is a HashMap under this label; any
				// other type falls back to toString.
				StringBuffer sb = new StringBuffer();
				// The map's values must be Custom objects for this cast to hold during iteration.
				Iterator<Custom> iter = ((HashMap<String, Custom>) attr).values().iterator();
				while (iter.hasNext()) {
					sb.append(iter.next().toString());
					// The COMMA and SPACE syntax values go only between entries, so three customs
					// yield first, separator, second, separator, third, with none after the last.
					if (iter.hasNext()) {
						sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
					}
				}
				value = sb.toString();
			} else {
				value = attr.toString();
			}
		}

		if (labelString != null) {
			// The capacity is only a sizing hint; the builder grows if label and value exceed it.
			StringBuilder line = new StringBuilder(padLength + value.length());

			line.append(labelString);
			// Padding applies only in verbose mode and only when the label is shorter than
			// padLength; non-verbose output always joins label and value with " = ".
			if (verbose && (line.length() < padLength)) {
				// Appends padLength minus the label's display width in spaces, so values line up
				// at column padLength.
				line.append(padChars, 0, padLength - Utils.charWidthLength(labelString));
			} else {
				line.append(" = ");
			}

			line.append(value);

			wtr.println(line);
		} else {
			// The attribute is omitted from the output, and the only record is a FINEST trace.
			trace(Level.FINEST, "displayAttribute", "Label text not found for "+label);
		}
	}
}
