package com.ibm.tklm.commands.defaultrollovergroup;

import com.ibm.tklm.commands.Utils;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.mbeanclient.KeyCertManagement;
import com.ibm.tklm.mbeanclient.KeyRollOverService;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Lists the system and partner default rollovers for a usage as label/value text. The list can be
 * narrowed by rollover UUID, by certificate alias, or by both.
 */
@DelModRestricted
public class CertDefaultRolloverList extends AbstractDefaultRolloverCommand {
	private static final String CLASS_NAME = CertDefaultRolloverList.class.getName();

	/**
	 * verbose and wtr are set in doCmdExecute and read by displayAttribute. labels, padLength and
	 * padChars below belong to each instance and are rebuilt on every run.
	 */
	private boolean verbose = false;
	private PrintWriter wtr = null;

	// Enumerate labels used for attributes of a certificate rollover
	private static enum Keys { CERTIFICATE_ROLLOVER_UUID, SYSTEM_DEFAULT, PARTNER_DEFAULT, EFFECTIVE_DATE };

	// Map to hold text for the labels used for display
	private final Map<Keys,String> labels = new HashMap<Keys,String>(4);
	// Length of longest label text.
	private int padLength=0;
	// array of spaces to pad labels
	private char[] padChars;

	private static final String HEADER_COUNT_MSG = "CTGKM0845I";

	public CertDefaultRolloverList(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public CertDefaultRolloverList(CommandData cmdData) 
	throws CommandNotFoundException, CommandLoadException	{
		super(cmdData);
	}

	@Override
	public void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");

		try	{
			// get input parameters
			String deviceType = getParameterStringRequiredNonBlank("usage");
			String rolloverUuid = getParameterString("uuid");
			String aliasName = getParameterString("name");
			verbose = getVerboseParameter();

			// validate inputs
			validateDeviceType(TS3592_BASE_FAMILY, deviceType);

			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", "certificate rollover UUID = " + rolloverUuid + ", alias name = " + aliasName + ", usage = " + deviceType + ", verbose = " + verbose);

			KeyCertManagement certManager = KeyCertManagement.getInstance();
			// This local shadows the shared static field and fetches the service directly. A
			// failure here ends the command through the catch.
			KeyRollOverService keyRolloverService = KeyRollOverService.getInstance();

			// retrieve system and partner default rollovers for the usage
			List<KLMKeyRollOver> rollovers = new ArrayList<KLMKeyRollOver>();

			// The usage goes to the service exactly as typed; only the validation above compares
			// it upper-cased.
			Collection<KLMKeyRollOver> defaultRollovers = keyRolloverService.listRollOvers("JAG_SYSTEM_DEFAULT_ROLLOVER", deviceType);
			Collection<KLMKeyRollOver> partnerRollovers = keyRolloverService.listRollOvers("JAG_SYSTEM_PARTNER_ROLLOVER", deviceType);

			// System defaults come first and partner defaults second, and the output keeps that
			// order.
			rollovers.addAll(defaultRollovers);
			rollovers.addAll(partnerRollovers);

			List<KLMKeyRollOver> filteredRollovers = new ArrayList<KLMKeyRollOver>();

			// filter rollovers
			if (!Utils.isEmptyOrNull(rolloverUuid) || !Utils.isEmptyOrNull(aliasName)) {

				for (KLMKeyRollOver rollover : rollovers) {
					String uuid = rollover.getUuid();

					String certUuid = rollover.getTargetUuid();
					// The certificate is looked up for every rollover, even when only a UUID
					// filter is given.
					KLMCertificate cert = certManager.searchCertificate(certUuid);
					String certName = cert.getAlias();

					if (!Utils.isEmptyOrNull(rolloverUuid) && !Utils.isEmptyOrNull(aliasName)) {
						// The UUID must match exactly while the alias ignores case. When both are
						// given, both must match.
						if (uuid.equals(rolloverUuid) && certName.equalsIgnoreCase(aliasName)) {
							filteredRollovers.add(rollover);
						}
					}
					else if (!Utils.isEmptyOrNull(rolloverUuid)) {
						if (uuid.equals(rolloverUuid)) {
							filteredRollovers.add(rollover);
						}
					}
					else if (!Utils.isEmptyOrNull(aliasName)) {
						if (certName.equalsIgnoreCase(aliasName)) {
							filteredRollovers.add(rollover);
						}
					} 
				}
			}
			else {
				filteredRollovers.addAll(rollovers);
			}

			// NLS text to be displayed
			labels.put(Keys.CERTIFICATE_ROLLOVER_UUID,      getMessage("CTGKM0840I", null));
			labels.put(Keys.SYSTEM_DEFAULT, 		    	getMessage("CTGKM0841I", new Object[] {deviceType}));
			labels.put(Keys.PARTNER_DEFAULT,           		getMessage("CTGKM0842I", new Object[] {deviceType}));
			labels.put(Keys.EFFECTIVE_DATE,                 getMessage("CTGKM0843I", null));

			// determine the padding width - longest label length, after multi-byte translation
			padLength = 0;
			for (String label : labels.values()) {
				if (label != null) {
					int length = Utils.charWidthLength(label);
					if (length > padLength) {
						padLength=length;
					}
				}
			}
			// increase padding to longest label plus two spaces
			padLength +=2;

			// array to hold padding spaces
			padChars = new char [padLength];
			Arrays.fill(padChars, ' ');		

			// CharArrayWriter will hold the output text
			CharArrayWriter chWtr = new CharArrayWriter();
			// print writer to handle printlning to char array writer
			wtr = new PrintWriter(chWtr);
			// tell the user command was completed
			wtr.println(getMessage("CTGKM0001I", null));

			// display count if verbose or zero count
			if (verbose || filteredRollovers.size() == 0)  {
				wtr.println(getMessage(HEADER_COUNT_MSG, new Object[] {filteredRollovers.size()}));
			}

			// finish displaying rollovers - if any
			for (KLMKeyRollOver rollover : filteredRollovers) {
				// A blank line separates the count header and each rollover block.
				wtr.println();
				certificateRollover(certManager, rollover);
			}

			// terminate with stream, this will flush the writer
			wtr.close();

			// pass back formatted output.
			result.setResult(chWtr.toString());
		}
		catch (KLMException e)	{
			debug.trace("klmcli", CLASS_NAME, "doCmdExecute", e);
			result.setException(e);
		}

		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}

	/**
	 * Prints the rollover UUID, then the certificate alias under the system or partner label, then
	 * the effective date. The type is matched ignoring case, and an unknown type prints no alias
	 * line.
	 */
	private void certificateRollover(KeyCertManagement certManager, KLMKeyRollOver rollover) throws KLMException {
		String type = rollover.getType();

		String uuid = rollover.getTargetUuid();

		KLMCertificate cert = certManager.searchCertificate(uuid);
		String certName = cert.getAlias();

		displayAttribute(Keys.CERTIFICATE_ROLLOVER_UUID, rollover.getUuid());

		if ("JAG_SYSTEM_DEFAULT_ROLLOVER".equalsIgnoreCase(type)) {
			displayAttribute(Keys.SYSTEM_DEFAULT, certName);
		} else if ("JAG_SYSTEM_PARTNER_ROLLOVER".equalsIgnoreCase(type)) {
			displayAttribute(Keys.PARTNER_DEFAULT, certName);
		}

		displayAttribute(Keys.EFFECTIVE_DATE, getDateValue(rollover.getEffectiveDate()));
	}

	/**
	 * Add a attribute to the display buffer
	 * An attribute consists of a label explaining what is being displayed and the value for the label.
	 * @param label enum for the label text to be displayed
	 * @param value String with the value to be displayed for label
	 */
	private void displayAttribute(Keys label, String value){
		String nlsLabel = labels.get(label);
		if (nlsLabel != null) {
			// create a string buffer to hold the entire output text, sized to the paddinglength plus length of the value being displayed
			StringBuilder line = new StringBuilder(padLength+(value == null ? 4 : value.length()));
			line.append(nlsLabel);
			// append padding if verbose and label is less than padded length.
			if (verbose && line.length() < padLength) {
				// pad the label with spaces up to padLength
				line.append(padChars, 0,(padLength - Utils.charWidthLength(nlsLabel)));
			} else {
				// seperator " = ", with spaces before and after.
				line.append(" = ");
			}
			// Display value for the label
			line.append(value);
			// print line to buffer.
			wtr.println(line);
		}
		else {
			// A missing label only traces, and that attribute line is left out of the output.
			trace(Level.FINEST, "displayAttribute", "Label text not found for "+label);
		}
	}
}
