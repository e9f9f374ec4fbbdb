/*
 * Holds a MAC Verify response: the key identifier and the validity indicator as an enumeration. It
 * is built from values or parsed from a range of data objects, and written back in a fixed order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * MAC Verify response payload (KMIP 1.2): the key's unique identifier and the validity indicator.
 */
public class KMIPMACVerifyResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPMACVerifyResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * Kept as the enumeration object; getValidityIndicator unwraps it to an Integer, or returns
	 * null when it is absent.
	 */
	protected KMIPDataEnumeration validityIndicator;

	public KMIPMACVerifyResponse(String uniqueIdentifier, Integer validityIndicator) {
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
		// A null Integer leaves the indicator out entirely instead of writing an enumeration.
		if (validityIndicator != null)
			this.validityIndicator = new KMIPDataEnumeration(0x42009B, validityIndicator);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPMACVerifyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Consumes only v[index..size); entries outside the range are never looked at, and null
		// entries are skipped with a debug log.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x42009B:
				// Read through getDataEnum under tag 0x42009B; writeValue decides whether a value
				// already set is replaced.
				if (writeValue(validityIndicator, tag)) validityIndicator = o.getDataEnum(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	/**
	 * Identifier first, then indicator; fields still null are omitted.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (validityIndicator != null) o.add(validityIndicator);
		return o;
	}

	public int getOperation() {
		// Matches KMIPMACVerifyRequest and case 36 of the 1.2 payload parser, which builds this
		// class for responses.
		return 36;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPMACVerifyResponse { ");
		sb.append(Utilities.getVariableValueAsString(0x420094, uniqueIdentifier));
		sb.append(Utilities.getVariableValueAsString(0x42009B, validityIndicator));
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

	public Integer getValidityIndicator() {
		return validityIndicator == null ? null : validityIndicator.getValue();
	}

}
