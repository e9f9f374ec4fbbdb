/*
 * Holds the request payload of a key-pair creation, made of up to three template-attribute
 * structures: one shared by both keys, one for the private key and one for the public key. It is
 * built either from caller arrays, which are validated and then wrapped, or by parsing a slice of
 * a decoded item list. After parsing, every attribute is validated and the presence rule is
 * checked. getKMIPDataTypeObjects and toOnelineString walk the same three fields in the same
 * order, skipping any that are null, and each getter returns null for an absent structure.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPCreateKeyPairRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPCreateKeyPairRequest.class.getName());

	// Template-attribute structures: attributes common to both keys,
	// attributes of the private key and attributes of the public key.
	private KMIPTemplateAttribute commonKeySpecification;
	private KMIPTemplateAttribute privateKeySpecification;
	private KMIPTemplateAttribute publicKeySpecification;

	/**
	 * Validates every non-null attribute in the three arrays first, so a bad value fails before
	 * any structure is built; a null array or a null element is skipped. A KMIPException from a
	 * check is rethrown as IllegalArgumentException with the same message and cause, since this
	 * constructor declares no checked exception.
	 */
	public KMIPCreateKeyPairRequest(Name[] commonKeyTemplateNames, KMIPAttribute[] commonKeyAttributes, Name[] privateKeyTemplateNames, KMIPAttribute[] privateKeyAttributes,
			Name[] publicKeyTemplateNames, KMIPAttribute[] publicKeyAttributes) {

		// validate all the attribute values
		try {
			if (commonKeyAttributes != null) {
				for (int iCount = 0; iCount < commonKeyAttributes.length; iCount++) {
					if (commonKeyAttributes[iCount] != null) {
						commonKeyAttributes[iCount].checkAttributeValue();
					}
				}
			}
			if (privateKeyAttributes != null) {
				for (int iCount = 0; iCount < privateKeyAttributes.length; iCount++) {
					if (privateKeyAttributes[iCount] != null) {
						privateKeyAttributes[iCount].checkAttributeValue();
					}
				}
			}
			if (publicKeyAttributes != null) {
				for (int iCount = 0; iCount < publicKeyAttributes.length; iCount++) {
					if (publicKeyAttributes[iCount] != null) {
						publicKeyAttributes[iCount].checkAttributeValue();
					}
				}
			}
		} catch (KMIPException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}

		// A structure is created only when its names or its attributes are non-null; with both
		// null the field stays null, and that structure is left out of the encoding and the
		// one-line string.
		if (commonKeyTemplateNames != null || commonKeyAttributes != null) {
			this.commonKeySpecification = new KMIPTemplateAttribute(4325407, commonKeyTemplateNames, commonKeyAttributes);
		}
		if (privateKeyTemplateNames != null || privateKeyAttributes != null) {
			this.privateKeySpecification = new KMIPTemplateAttribute(4325477, privateKeyTemplateNames, privateKeyAttributes);
		}
		if (publicKeyTemplateNames != null || publicKeyAttributes != null) {
			this.publicKeySpecification = new KMIPTemplateAttribute(4325486, publicKeyTemplateNames, publicKeyAttributes);
		}
	}

	/**
	 * Parses entries of dto from iListIndex up to but not including iListCount; the index is a
	 * local copy, so the caller's value is unchanged. Null entries are logged and skipped, and
	 * tags other than the three structure tags go to handleUnrecognized.
	 */
	public KMIPCreateKeyPairRequest(ArrayList<KMIPDataTypeObject> dto, int iListIndex, int iListCount) throws KMIPException {

		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		// parse the parameters in the request
		while (iListIndex < iListCount) {
			KMIPDataTypeObject dataStruct = dto.get(iListIndex++);
			if (dataStruct == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = dataStruct.getTag();

			switch (tag) {
			case 4325407:
				// The structure is replaced only when writeValue returns true for the current
				// field and tag; the same test guards the private and public cases below.
				if (writeValue(this.commonKeySpecification, tag)) {
					this.commonKeySpecification = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			case 4325477:
				if (writeValue(this.privateKeySpecification, tag)) {
					this.privateKeySpecification = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			case 4325486:
				if (writeValue(this.publicKeySpecification, tag)) {
					this.publicKeySpecification = new KMIPTemplateAttribute(dataStruct.getDataStruct(tag));
				}
				break;

			default:
				handleUnrecognized(dataStruct);
				break;
			} // switch
		} // while

		// Attribute values are checked only after the loop, once every structure has been read; a
		// failing check throws KMIPException out of this constructor.
		if (this.commonKeySpecification != null) {
			KMIPAttribute[] attributes = this.commonKeySpecification.getAttributes();
			if (attributes != null) {
				for (int iCount = 0; iCount < attributes.length; iCount++) {
					if (attributes[iCount] != null) {
						attributes[iCount].checkAttributeValue();
					}
				}
			}
		}

		if (this.privateKeySpecification != null) {
			KMIPAttribute[] attributes = this.privateKeySpecification.getAttributes();
			if (attributes != null) {
				for (int iCount = 0; iCount < attributes.length; iCount++) {
					if (attributes[iCount] != null) {
						attributes[iCount].checkAttributeValue();
					}
				}
			}
		}

		if (this.publicKeySpecification != null) {
			KMIPAttribute[] attributes = this.publicKeySpecification.getAttributes();
			if (attributes != null) {
				for (int iCount = 0; iCount < attributes.length; iCount++) {
					if (attributes[iCount] != null) {
						attributes[iCount].checkAttributeValue();
					}
				}
			}
		}

		// check the request data for correctness
		if (this.commonKeySpecification == null && (this.privateKeySpecification == null || this.publicKeySpecification == null)) {
			// Rejects a request with no common structure unless both key structures exist. For
			// example, private alone throws, while common alone, or private plus public with no
			// common, passes.
			throw new KMIPException(7, Messages.getString("KMIPCreateKeyPairRequest.0")); //$NON-NLS-1$
		}
	}

	/**
	 * Each getter returns null when its structure was never set, and otherwise whatever the
	 * structure returns for its names or attributes.
	 */
	public Name[] getCommonTemplateNames() throws KMIPException {
		if (this.commonKeySpecification == null) {
			return null;
		}
		return this.commonKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getCommonAttributes() throws KMIPException {
		if (this.commonKeySpecification == null) {
			return null;
		}
		return this.commonKeySpecification.getAttributes();
	}

	public Name[] getPrivateKeyTemplateNames() throws KMIPException {
		if (this.privateKeySpecification == null) {
			return null;
		}
		return this.privateKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getPrivateKeyAttributes() throws KMIPException {
		if (this.privateKeySpecification == null) {
			return null;
		}
		return this.privateKeySpecification.getAttributes();
	}

	public Name[] getPublicKeyTemplateNames() throws KMIPException {
		if (this.publicKeySpecification == null) {
			return null;
		}
		return this.publicKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getPublicKeyAttributes() throws KMIPException {
		if (this.publicKeySpecification == null) {
			return null;
		}
		return this.publicKeySpecification.getAttributes();
	}

	/**
	 * Emits the present structures in the order common, private, public; absent ones add nothing,
	 * so the list holds zero to three items.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();
		if (this.commonKeySpecification != null) {
			dto.add(this.commonKeySpecification.getKMIPDataTypeObject());
		}

		if (this.privateKeySpecification != null) {
			dto.add(this.privateKeySpecification.getKMIPDataTypeObject());
		}

		if (this.publicKeySpecification != null) {
			dto.add(this.publicKeySpecification.getKMIPDataTypeObject());
		}

		return dto;
	}

	/**
	 * Returns 2, the same value the key-pair response returns.
	 */
	@Override
	public int getOperation() {
		return 2;
	}

	/**
	 * Builds a single line with the class name and each present structure, rendered by Utilities
	 * under its tag, in the same order as the encoding.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder stringBuff = new StringBuilder();
		stringBuff.append(KMIPCreateKeyPairRequest.class.getSimpleName());
		stringBuff.append(" { ");

		if (this.commonKeySpecification != null) {
			stringBuff.append(Utilities.getVariableValueAsString(4325407, this.commonKeySpecification.getKMIPDataTypeObject()));
		}

		if (this.privateKeySpecification != null) {
			stringBuff.append(Utilities.getVariableValueAsString(4325477, this.privateKeySpecification.getKMIPDataTypeObject()));
		}

		if (this.publicKeySpecification != null) {
			stringBuff.append(Utilities.getVariableValueAsString(4325486, this.publicKeySpecification.getKMIPDataTypeObject()));
		}

		stringBuff.append(" } "); //$NON-NLS-1$

		return stringBuff.toString();
	}
}
