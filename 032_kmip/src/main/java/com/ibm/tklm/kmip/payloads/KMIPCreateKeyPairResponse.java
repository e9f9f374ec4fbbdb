package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Payload of a create-key-pair response: two unique identifiers under the same tag, plus optional
 * private and public attribute specs.
 */
public class KMIPCreateKeyPairResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPCreateKeyPairResponse.class.getName());
	private KMIPDataTextString uniqueIdentifierPublic;
	private KMIPDataTextString uniqueIdentifierPrivate;
	private KMIPTemplateAttribute privateKeySpec;
	private KMIPTemplateAttribute publicKeySpec;

	/**
	 * Arguments come private first, then public, the same as the encoded order. Both
	 * identifiers are required. A null or empty attribute list leaves the matching spec null
	 * instead of creating an empty one.
	 */
	public KMIPCreateKeyPairResponse(String uniqueIdentifierPrivate, String uniqueIdentifierPublic, ArrayList<KMIPAttribute> privateKeyAttributes, ArrayList<KMIPAttribute> publicKeyAttributes)
			throws KMIPException {

		// check that both unique identifiers are present
		if (uniqueIdentifierPublic == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "public key")); //$NON-NLS-1$
		}

		if (uniqueIdentifierPrivate == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "private key")); //$NON-NLS-1$
		}

		// Both identifiers share one tag, so only their position in the encoding tells them apart.
		this.uniqueIdentifierPublic = new KMIPDataTextString(4325524, uniqueIdentifierPublic);
		this.uniqueIdentifierPrivate = new KMIPDataTextString(4325524, uniqueIdentifierPrivate);

		if (privateKeyAttributes != null && privateKeyAttributes.size() > 0) {
			this.privateKeySpec = new KMIPTemplateAttribute(4325477, null, privateKeyAttributes);
		}

		if (publicKeyAttributes != null && publicKeyAttributes.size() > 0) {
			this.publicKeySpec = new KMIPTemplateAttribute(4325486, null, publicKeyAttributes);
		}
	}

	public KMIPCreateKeyPairResponse(ArrayList<KMIPDataTypeObject> dto, int iListIndex, int iListCount) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// parse the parameters in the response
		while (iListIndex < iListCount) {
			KMIPDataTypeObject dataStruct = dto.get(iListIndex++);
			if (dataStruct == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = dataStruct.getTag();

			switch (tag) {
			case 4325524:
				// the first unique identifier is the private key's, the second the public key's
				if (uniqueIdentifierPrivate == null) {
					uniqueIdentifierPrivate = dataStruct.getDataTextString(tag);
				} else if (uniqueIdentifierPublic == null) {
					uniqueIdentifierPublic = dataStruct.getDataTextString(tag);
				} else {
					// A third identifier is rejected rather than overwriting either of the first
					// two.
					throw new KMIPException(7, Messages.getString("KMIPCreateKeyPairResponse.2")); //$NON-NLS-1$
				}
				break;

			case 4325477:
				if (writeValue(privateKeySpec, tag)) {
					privateKeySpec = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			case 4325486:
				if (writeValue(publicKeySpec, tag)) {
					publicKeySpec = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			default:
				handleUnrecognized(dataStruct);
				break;
			} // switch
		} // while

		// check the uniqueIdentifier data
		if (uniqueIdentifierPublic == null) {
			// These checks run after the loop because an identifier may be followed by any other
			// field. A list with a single identifier sets only the private one and fails at the
			// public check.
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "public key")); //$NON-NLS-1$
		}

		if (uniqueIdentifierPrivate == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "private key")); //$NON-NLS-1$
		}
	}

	/**
	 * Never null after either constructor, so no null check is needed; the same holds for the
	 * private identifier.
	 */
	public String getPublicKeyUniqueIdentifier() {
		return uniqueIdentifierPublic.getValue();
	}
	
	public String getPrivateKeyUniqueIdentifier() {
		return uniqueIdentifierPrivate.getValue();
	}

	/**
	 * Returns null, not an empty array, when no spec was parsed or the list given was empty.
	 */
	public KMIPAttribute[] getPublicKeyAttributes() throws KMIPException {
		if (publicKeySpec == null) {
			return null;
		}
		return publicKeySpec.getAttributes();
	}
	
	public KMIPAttribute[] getPrivateKeyAttributes() throws KMIPException {
		if (privateKeySpec == null) {
			return null;
		}
		return privateKeySpec.getAttributes();
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();

		// Private must be written first, since the parser takes the first identifier as private.
		// Swapping these two lines would swap the keys on a round trip.
		dto.add(this.uniqueIdentifierPrivate);
		dto.add(this.uniqueIdentifierPublic);

		if (privateKeySpec != null) {
			dto.add(privateKeySpec.getKMIPDataTypeObject());
		}

		if (publicKeySpec != null) {
			dto.add(publicKeySpec.getKMIPDataTypeObject());
		}

		return dto;
	}

	@Override
	public int getOperation() {
		return 2;
	}

	@Override
	public String toOnelineString() {
		StringBuilder stringBuff = new StringBuilder();
		stringBuff.append(KMIPCreateKeyPairResponse.class.getSimpleName());
		stringBuff.append(" { ");

		stringBuff.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifierPublic));
		stringBuff.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifierPrivate));

		if (privateKeySpec != null) {
			stringBuff.append(Utilities.getVariableValueAsString(4325477, privateKeySpec.getKMIPDataTypeObject()));
		}
		
		if (publicKeySpec != null) {
			stringBuff.append(Utilities.getVariableValueAsString(4325486, publicKeySpec.getKMIPDataTypeObject()));
		}

		stringBuff.append(" } "); //$NON-NLS-1$

		return stringBuff.toString();
	}
}
