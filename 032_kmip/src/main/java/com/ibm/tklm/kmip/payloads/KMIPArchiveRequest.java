package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Archive request/response pair is used to ask the key management system
 * to archive an object.
 * 
 * Request Payload structure:
 * <ListOf>
 * <KMIPRequestPayload>
 * <UniqueIdentifier>
 * 
 */
public class KMIPArchiveRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPArchiveRequest.class.getName());
	// Uniquely identifies the object being archived.
	private KMIPDataTextString uniqueIdentifier;

	/**
	 * KMIPArchiveRequest Constructor
	 * 
	 * @param uniqueIdentifier
	 *            The unique identifier of the object being archived.
	 */
	public KMIPArchiveRequest(String uniqueIdentifier) {
		// OPTIONAL.uniqueIdentifier
		if (uniqueIdentifier != null) {
			// A null identifier leaves the field unset, so the encoded payload carries no Unique
			// Identifier and getUniqueIdentifier returns null.
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
	}

	/**
	 * KMIPArchiveRequest Constructor for parsing a read request.
	 * 
	 * @param objectList
	 * @param startIdx
	 * @param endIdx
	 * @throws KMIPException
	 */
	public KMIPArchiveRequest(ArrayList<KMIPDataTypeObject> objectList, int startIdx, int endIdx)
			throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// Reads entries from startIdx up to but not including endIdx. The index advances on fetch,
		// so skipping a null entry cannot loop forever. No required-field check follows, so a
		// missing identifier is accepted.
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
				if (writeValue(this.uniqueIdentifier, objectTag)) {
					this.uniqueIdentifier = tempObject.getDataTextString(objectTag);
				}
				break;

			default:
				handleUnrecognized(tempObject);
				break;
			}
		}
	}

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null) {
			return null;
		} else {
			return uniqueIdentifier.getValue();
		}
	}

	@Override
	public int getOperation() {
		// Archive
		return 21;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// The payload holds at most the identifier. When the identifier is absent, the list is
		// empty.
		ArrayList<KMIPDataTypeObject> objectList = new ArrayList<KMIPDataTypeObject>(1);
		if (uniqueIdentifier != null) {
			objectList.add(uniqueIdentifier);
		}
		return objectList;
	}

	/**
	 * Produce a one line description of this object suitable for logging.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPArchiveRequest"); //$NON-NLS-1$
		sb.append(" { "); //$NON-NLS-1$
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, "")); //$NON-NLS-1$
		sb.append(" } "); //$NON-NLS-1$
		return sb.toString();
	}
}
