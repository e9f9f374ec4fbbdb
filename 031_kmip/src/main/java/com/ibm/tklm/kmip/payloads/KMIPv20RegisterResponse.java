/*
 * Holds the single text identifier of a register response, either built from a string or read from
 * a list of parsed objects. The parsing constructor walks the list from index up to size. It keeps
 * the object tagged 4325524 and passes every other tag to handleUnrecognized. checkParsed then
 * rejects a payload that ended up without the identifier, and getKMIPDataTypeObjects and
 * toOnelineString turn the held field back into a list or a log line.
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

public class KMIPv20RegisterResponse extends KMIPRegisterResponse {

	static private Logger logger = Logger.getLogger(KMIPv20RegisterResponse.class.getName());

	private KMIPDataTextString uniqueIdentifier; 

	public KMIPv20RegisterResponse(String aUniqueIdentifier) throws KMIPException {
		// A null argument leaves the field unset, so a response built this way encodes to an empty
		// list and fails checkParsed.
		if (aUniqueIdentifier != null) uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
	}

	public KMIPv20RegisterResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) { logger.debug(KMIPText.getParsedObjectIsNullText()); continue; }
			int tag = o.getTag();
			switch (tag) {
				// The field is replaced only when writeValue, given its current value and the tag,
				// returns true.
				case 4325524: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag); break;
				default: handleUnrecognized(context, o); break;
			}
		}
	}

	public void checkParsed() throws KMIPException {
		if (uniqueIdentifier == null) throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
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

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20RegisterResponse");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier));
		sb.append(" } ");
		return sb.toString();
	}
}
