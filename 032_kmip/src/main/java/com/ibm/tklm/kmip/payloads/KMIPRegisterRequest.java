/*
 * Models a Register request: an object type, a template attribute made of template names and/or
 * attributes, and an optional managed object kept as its encoded struct. The public constructor
 * validates each non-null attribute and rethrows any KMIPException as IllegalArgumentException.
 * The parsing constructor reads a tag range, then requires the template attribute and the object
 * type, requires names or attributes inside it, and validates the attributes the same way. The
 * managed object is decoded only on demand, by getCryptographicObject, using the stored object
 * type.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRegisterRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPRegisterRequest.class
			.getName());

	/**
	 * Always set by the public constructor; after parsing, a missing type is rejected.
	 */
	private KMIPDataEnumeration cryptoObjectType;
	private KMIPTemplateAttribute templateAttribute;
	/**
	 * Stored in encoded form; because it can arrive under any of several tags, its own tag is used
	 * when printing.
	 */
	private KMIPDataStruct cryptoObject = null;

    /**
	 * 
	 * @param objectType
	 *            the object type
	 * @param templateNames
	 *            if both templateNames and attributes are null an
	 *            IllegalArgumentException is thrown
	 * @param attributes
	 *            if both templateNames and attributes are null an
	 *            IllegalArgumentException is thrown
	 * @param cryptoObject
	 *            - optional
	 */
	public KMIPRegisterRequest(int objectType, Name[] templateNames,
			KMIPAttribute[] attributes, KMIPManagedObject cryptoObject) {
		// Only both arrays being null is refused; an empty array still passes this check.
		if (templateNames == null && attributes == null) {
			throw new IllegalArgumentException(
					Messages.getString("KMIPCreateRequest.0")); //$NON-NLS-1$
		}

		this.cryptoObjectType = new KMIPDataEnumeration(4325463, objectType);

		// Any KMIPException raised in this block is rethrown as IllegalArgumentException, which
		// keeps the original as its cause, because this constructor declares no checked exception.
		try {
			// validate attributes (if any)
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// Null entries in the array are skipped, not rejected.
					if (attributes[i] != null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
			this.templateAttribute = new KMIPTemplateAttribute(
					4325521, templateNames, attributes);

			if (cryptoObject != null) {
				// Only the encoded struct is kept; getCryptographicObject rebuilds the managed
				// object from it.
				this.cryptoObject = cryptoObject
						.getKMIPDataTypeObject();
			}
		}
		catch (KMIPException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}

	}

	public KMIPRegisterRequest(ArrayList<KMIPDataTypeObject> tagList, int begin,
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
			case 4325463: // object type
				// Each field is assigned only when writeValue returns true for its current value
				// and tag.
				if (writeValue(this.cryptoObjectType, tag)) {
					this.cryptoObjectType = parsedObject.getDataEnum(tag);
				}
				break;
			case 4325521: // template attribute
				if (writeValue(this.templateAttribute, tag)) {
					this.templateAttribute = new KMIPTemplateAttribute(
							parsedObject
									.getDataStruct(tag));
				}
				break;
			// managed object structures
			case 4325395:
			case 4325467:
			case 4325476:
			case 4325485:
			case 4325509:
			case 4325513:
			case 4325519:
			case 4325520:
				if (writeValue(this.cryptoObject, Messages.getString("KMIPRegisterRequest.5"))) {
					this.cryptoObject = parsedObject
							.getDataStruct(tag);
				}
				break;
			default: // unrecognized object
				handleUnrecognized(parsedObject);
				break;
			}
		}

		// check fields
		if (this.templateAttribute == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
		}

		if (cryptoObjectType == null) {
			throw new KMIPException(7, KMIPText
					.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}

		// These checks repeat the public constructor's checks for decoded input, but here a
		// failure stays a KMIPException and is not converted.
		KMIPAttribute[] attributes = templateAttribute.getAttributes();
		Name[] templateNames = templateAttribute.getTemplateNames();
		// at least one of template names or attributes must be present
		if (templateNames == null && attributes == null) {
			throw new KMIPException(7,
					Messages.getString("KMIPCreateRequest.0"));
		}

		// validate attributes (if any)
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i] != null) {
					attributes[i].checkAttributeValue();
				}
			}
		}
	}
	
	public Integer getObjectType() {
		return this.cryptoObjectType.getValue();
	}

	/**
	 * @return null if not specified in payload
	 */
	public Name[] getTemplateNames() throws KMIPException {
		if (templateAttribute != null) {
			return templateAttribute.getTemplateNames();
		} else {
			return null;
		}
	}

	/**
	 * @return null if not specified in payload
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (templateAttribute != null) {
			return templateAttribute.getAttributes();
		} else {
			return null;
		}
	}

	/**
	 * @return null if not specified in payload
	 */
	/**
	 * For subclasses that read the payload themselves.
	 */
	protected KMIPRegisterRequest() {
	}

	/**
	 * @return the managed object being registered
	 */
	public KMIPManagedObject getManagedObject() throws KMIPException {
		// Same result as getCryptographicObject.
		return getCryptographicObject();
	}

	public KMIPManagedObject getCryptographicObject() throws KMIPException {
		// Returns null when the request carries no object; otherwise the stored struct is decoded
		// on each call, with the object type read from cryptoObjectType.
		if (cryptoObject == null) {
			return null;
		} else {
			return KMIPManagedObject.parse(getObjectType(), null,
					cryptoObject);
		}
	}
	
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		ArrayList<KMIPDataTypeObject> tagList = new ArrayList<KMIPDataTypeObject>();
		// Output order is object type, then template attribute, then the optional object.
		// templateAttribute is used without a null check, so it must have been set.
		tagList.add(cryptoObjectType);
		tagList.add(templateAttribute.getKMIPDataTypeObject());
		if (cryptoObject != null) {
			tagList.add(cryptoObject);
		}
		return tagList;
	}

	@Override
	public int getOperation() {
		return 3;
	}

	@Override
	public String toOnelineString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("KMIPRegisterRequest"); //$NON-NLS-1$
		buffer.append(" { "); //$NON-NLS-1$
		buffer
				.append(Utilities
						.getVariableValueAsString(4325463,
								cryptoObjectType, "")); //$NON-NLS-1$
		buffer.append(templateAttribute.toOnelineString());
		if (cryptoObject != null) {
			// The object's own tag labels it, because the field accepts several managed object
			// tags.
			buffer.append(Utilities.getVariableValueAsString(cryptoObject
					.getTag(), cryptoObject));
		}
		buffer.append(" } "); //$NON-NLS-1$
		return buffer.toString();
	}
}
