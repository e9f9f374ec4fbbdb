/*
 * Carries the length asked for in an RNG Retrieve request as one integer field under tag 0x4200C4.
 * The Integer constructor builds it for sending, and the list constructor reads it from decoded
 * objects between index and size. getKMIPDataTypeObjects and toOnelineString hand the same field
 * back for encoding and logging. The field is null until something sets it, so every reader must
 * allow for a missing length.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * RNG Retrieve request payload (KMIP 1.2): the number of random bytes wanted.
 */
public class KMIPRNGRetrieveRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPRNGRetrieveRequest.class.getName());

	/**
	 * The same tag, 0x4200C4, is used when building and when parsing, so an encoded request reads
	 * back into this field.
	 */
	protected KMIPDataInteger dataLength;

	public KMIPRNGRetrieveRequest(Integer dataLength) {
		if (dataLength != null)
			this.dataLength = new KMIPDataInteger(0x4200C4, dataLength);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPRNGRetrieveRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// A null slot in the list is logged and skipped instead of ending the parse.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x4200C4:
				// Whether a second 0x4200C4 replaces the first is left to writeValue; any other
				// tag goes to handleUnrecognized.
				if (writeValue(dataLength, tag)) dataLength = o.getDataInteger(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// With no length set this returns an empty list, not null.
		if (dataLength != null) o.add(dataLength);
		return o;
	}

	public int getOperation() {
		// The RNG Retrieve response returns the same 37, so isRequest, not this number, separates
		// the two.
		return 37;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPRNGRetrieveRequest { ");
		sb.append(Utilities.getVariableValueAsString(0x4200C4, dataLength));
		sb.append(" } ");
		return sb.toString();
	}

	/**
	 * Returns the stored integer, or null when the length was neither given nor parsed.
	 */
	public Integer getDataBytes() {
		return dataLength == null ? null : dataLength.getValue();
	}

}
