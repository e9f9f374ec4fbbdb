package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This response returns the unique identifier of the object that was archived.
 * 
 * Response Payload structure:
 * <ListOf>
 * <KMIPResponsePayload>
 * <UniqueIdentifier>
 * 
 */
public class KMIPArchiveResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPArchiveResponse.class.getName());

	// the identifier of the archived object
	private KMIPDataTextString uniqueIdentifier;

	/**
	 * KMIPArchiveResponse Constructor.
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the object being archived.
	 */
	public KMIPArchiveResponse(String uniqueIdentifier) throws KMIPException {
		// A response must carry the identifier, so a null identifier throws KMIPException with
		// code 7 before any field is set.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		} else {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
	}

	/**
	 * KMIPArchiveResponse Constructor for parsing a read response.
	 * 
	 * @param objectList
	 * @param startIdx
	 * @param endIdx
	 * @throws KMIPException
	 */
	public KMIPArchiveResponse(ArrayList<KMIPDataTypeObject> objectList, int startIdx, int endIdx)
			throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Reads entries from startIdx up to but not including endIdx. The index advances on fetch,
		// and null entries are logged and skipped.
		for (int i = startIdx; i < endIdx;) {
			KMIPDataTypeObject tempObject = objectList.get(i++);
			if (tempObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int objectTag = tempObject.getTag();
			switch (objectTag) {
			case 4325524: // Unique Identifier
				// The parsed value replaces the field only when writeValue allows it for this tag.
				if (writeValue(uniqueIdentifier, objectTag)) {
					this.uniqueIdentifier = tempObject.getDataTextString(objectTag);
				}
				break;
			default:
				handleUnrecognized(tempObject);
				break;
			}
		}
		// The check runs after the loop, so the identifier may sit anywhere in the range. A
		// response without it is rejected.
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}
	}

	public String getUniqueIdentifier() {
		// Needs no null check because both constructors guarantee the field is set.
		return uniqueIdentifier.getValue();
	}

	@Override
	public int getOperation() {
		// Archive
		return 21;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objectList = new ArrayList<KMIPDataTypeObject>();
		// Always exactly one element, since uniqueIdentifier is never null here.
		objectList.add(uniqueIdentifier);
		return objectList;
	}

	/**
	 * Produce a one line description of this object suitable for logging.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPArchiveResponse"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();
	}
}
