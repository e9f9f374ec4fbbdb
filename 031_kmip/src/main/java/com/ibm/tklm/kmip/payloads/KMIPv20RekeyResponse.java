/*
 * Carries the single identifier returned by a rekey operation, built from a string or parsed from
 * a list of decoded objects. Parsing keeps the object tagged 4325524 and sends every other tag to
 * handleUnrecognized. checkParsed rejects the result with code 7 if no identifier arrived.
 * getKMIPDataTypeObjects returns a list holding that identifier, or an empty list when it is
 * absent.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20RekeyResponse extends KMIPResponsePayload {

	static private Logger logger = Logger.getLogger(KMIPv20RekeyResponse.class.getName());

	private KMIPDataTextString uniqueIdentifier; 

	/**
	 * A null argument is accepted here and leaves the field unset, so such a response fails only
	 * later, in checkParsed.
	 */
	public KMIPv20RekeyResponse(String aUniqueIdentifier) throws KMIPException {
		if (aUniqueIdentifier != null) uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
	}

	public KMIPv20RekeyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Consumes entries from index up to size, exclusive; null entries are logged and skipped
		// rather than treated as errors.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o ==null) { logger.debug(KMIPText.getParsedObjectIsNullText()); continue; }
			int tag = o.getTag();
			switch (tag) {
				case 4325524: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);break;
				default: handleUnrecognized(context, o); break;
			}
		}
	}

	public void checkParsed() throws KMIPException {
		if (uniqueIdentifier == null) throw new KMIPException(7,KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
	}

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null) return null;
		return uniqueIdentifier.getValue();
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		return o;
	}

	public int getOperation() {
		return 4;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20RekeyResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
		sb.append(" } ");
		return sb.toString();
	}
}
