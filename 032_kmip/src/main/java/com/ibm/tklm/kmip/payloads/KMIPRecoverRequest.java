/*
 * Holds the optional unique identifier of a Recover request and converts it between a plain string
 * and a list of tagged objects. One constructor wraps a caller's string. The other walks tagList
 * from begin up to, but not including, end; it skips null entries and passes unknown tags to
 * handleUnrecognized. getKMIPDataTypeObjects returns an empty list when no identifier was set, and
 * toOnelineString prints the identifier through Utilities.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Payload of a Recover request. It optionally contains a Unique Identifier
 * referencing the object to be recovered.
 */
public class KMIPRecoverRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPRecoverRequest.class
			.getName());
	/**
	 * Stays null when the request names no object, so every reader of this field checks for null
	 * first.
	 */
	private KMIPDataTextString uniqueIdentifier;

	public KMIPRecoverRequest(String uniqueId) {
		if (uniqueId != null) { // optional field
			this.uniqueIdentifier = new KMIPDataTextString(
					4325524, uniqueId);
		}
	}

	public KMIPRecoverRequest(ArrayList<KMIPDataTypeObject> tagList, int begin,
			int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),
				isRequest()));
		int idx = begin;
		while (idx < end) {
			KMIPDataTypeObject parsedObject = tagList.get(idx++);
			if (parsedObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = parsedObject.getTag();
			switch (tag) {
			case 4325524: // unique identifier
				// The parsed value replaces the field only when writeValue, given the current
				// field and the tag, returns true.
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = parsedObject
							.getDataTextString(tag);
				}
				break;
			default: // unrecognized object
				handleUnrecognized(parsedObject);
				break;
			}
		}
	}

	public String getUniqueIdentifier() {
		// An absent identifier gives null here instead of an exception, unlike
		// KMIPRecoverResponse, where the identifier is required.
		if (this.uniqueIdentifier == null) {
			return null;
		}
		return this.uniqueIdentifier.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>(
				1);
		if (uniqueIdentifier != null) {
			// optional
			tagList.add(uniqueIdentifier);
		}
		return tagList;
	}

	@Override
	public int getOperation() {
		// Same operation code as KMIPRecoverResponse, so the request and its response report the
		// same operation.
		return 22;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("KMIPRecoverRequest");
		buffer.append(" { ");
		buffer.append(Utilities.getVariableValueAsString(
				4325524, uniqueIdentifier, ""));
		buffer.append(" } ");
		return buffer.toString();
	}
}
