/*
 * Carries the unique identifier returned by a Recover operation; unlike in the request, it is
 * mandatory. Both constructors throw KMIPException with code 7 when the identifier is missing, so
 * no instance exists without it. Parsing walks the tag list from begin to end, skipping nulls and
 * keeping the identifier when writeValue allows. It sends any other tag to handleUnrecognized and
 * runs the null check only after the whole range has been read.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRecoverResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPRecoverResponse.class.getName());

	private KMIPDataTextString uniqueIdentifier;

	public KMIPRecoverResponse(String uniqueId) throws KMIPException {
		if (uniqueId == null) {
			// The string is rejected before any field is set, so a failed call leaves no partly
			// built payload.
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueId);
	}

	public KMIPRecoverResponse(ArrayList<KMIPDataTypeObject> tagList, int begin, int end)
			throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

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
				// The field is assigned only when writeValue returns true for its current value
				// and this tag.
				if (writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = parsedObject.getDataTextString(tag);
				}
				break;
			default: // unsupported object
				handleUnrecognized(parsedObject);
				break;
			}
		}

		// check fields
		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() {
		// No null check is needed, because neither constructor returns with this field left null.
		return this.uniqueIdentifier.getValue();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>(2);

		tagList.add(uniqueIdentifier);

		return tagList;
	}

	@Override
	public int getOperation() {
		return 22;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("KMIPRecoverResponse");
		buffer.append(" { ");
		buffer.append(Utilities.getVariableValueAsString(4325524,
				uniqueIdentifier));
		buffer.append(" } ");
		return buffer.toString();
	}
}
