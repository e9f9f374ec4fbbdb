/*
 * Holds the one identifier a Put response carries and converts it between a Java String and the
 * flat list of tagged objects used for encoding. One constructor builds it from a String. The
 * other walks a slice of an already decoded list and keeps the object tagged 0x420094.
 * getKMIPDataTypeObjects and toOnelineString read the same field back, and a missing identifier
 * stays null in all of them.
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

/**
 * Put response payload: the unique identifier of the object put.
 */
public class KMIPPutResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPPutResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifier;

	public KMIPPutResponse(String uniqueIdentifier) {
		// A null argument leaves the field unset, so the encoded list later comes out empty.
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPPutResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// index is a copy of the argument, so advancing it never moves the caller's position;
		// entries at size or beyond are not read.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				// The field is assigned only when writeValue returns true, so writeValue decides
				// what happens to a repeated 0x420094.
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		return o;
	}

	public int getOperation() {
		// The value is a constant, which lets the parsing constructor log it before any field is
		// set.
		return 28;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPPutResponse { ");
		sb.append(Utilities.getVariableValueAsString(0x420094, uniqueIdentifier));
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

}
