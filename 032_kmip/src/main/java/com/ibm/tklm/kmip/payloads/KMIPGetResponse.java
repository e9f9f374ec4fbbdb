package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Get response payload. It carries the Object Type, the Unique Identifier and
 * the cryptographic object of the retrieved Managed Object. <br />
 * 
 * The Get Response payload is defined as follows: <br />
 * 
 * <pre>
 * Response Payload 
 *    Object Type - Required, 
 *    Unique Identifier - Required, 
 *    Cryptographic Object - Required 
 * </pre>
 * 
 */
public class KMIPGetResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPGetResponse.class.getName());

	/**
	 * cryptoObjectType indicates the object type of the object body; it must
	 * match the tag of cryptoObject. <br />
	 * uniqueIdentifier identifies the managed object. <br />
	 * cryptoObject is the structure of the returned object.
	 */
	private KMIPDataEnumeration cryptoObjectType = null;
	private KMIPDataTextString uniqueIdentifier = null;
	private KMIPDataStruct cryptoObject = null;

	/**
	 * @param cryptoObjectType
	 * @param uniqueIdentifier
	 * @param object
	 * @throws KMIPException
	 */
	public KMIPGetResponse(int cryptoObjectType, String uniqueIdentifier, KMIPManagedObject object)
			throws KMIPException {
		super();
		if (uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		if (object == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}
		this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);

		this.cryptoObject = object.getKMIPDataTypeObject();
		// Unlike the parsing constructor, this one never checks cryptoObjectType against the tag
		// of the object's struct, so callers must pass a matching pair.
		this.cryptoObjectType = new KMIPDataEnumeration(4325463,
				cryptoObjectType);
	}

	/**
	 * Parse a Get Response Payload
	 * 
	 * @param nestedObjects
	 * @param index
	 * @param length
	 * @throws KMIPException
	 */
	public KMIPGetResponse(ArrayList<KMIPDataTypeObject> nestedObjects, int index, int length) throws KMIPException {
		super();
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject current;
		int currentTag;
		while (index < length) {
			current = nestedObjects.get(index++);
			if (current == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				currentTag = current.getTag();
				switch (currentTag) {
				case 4325463:
					if (writeValue(this.cryptoObjectType, currentTag)) {
						this.cryptoObjectType = current.getDataEnum(currentTag);
					}
					break;
				case 4325524:
					if (writeValue(this.uniqueIdentifier, currentTag)) {
						this.uniqueIdentifier = current.getDataTextString(currentTag);
					}
					break;
				/** tags of the cryptographic object structures */
				case 4325395:
				case 4325467:
				case 4325476:
				case 4325485:
				case 4325509:
				case 4325513:
				case 4325519:
				case 4325520:
					// Any of these struct tags fills the single cryptoObject slot. writeValue
					// decides what happens when a second one arrives, and the stored tag is later
					// compared with cryptoObjectType.
					if (writeValue(this.cryptoObject, Messages.getString("KMIPGetResponse.0"))) {
						this.cryptoObject = current.getDataStruct(currentTag);
					}
					break;
				default:
					handleUnrecognized(current);
				}
			}
		}

		/** Check if all mandatory values have been specified */
		if (this.cryptoObjectType == null) {
			// The required fields are checked after the loop because they may arrive in any order.
			// These null checks must stay ahead of the type check below, which dereferences both
			// cryptoObjectType and cryptoObject.
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));
		}

		if (this.uniqueIdentifier == null) {
			throw new KMIPException(7,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER"));
		}

		if (this.cryptoObject == null) {
			throw new KMIPException(7, Messages.getString("KMIPGetResponse.1"));
		}

		/** check whether the crypto Object matches the type of the crypoObject */
		if (!Utilities.checkCryptographicObjectType(this.cryptoObjectType.getValue(), this.cryptoObject.getTag())) {
			throw new KMIPException(7, Messages.getString("KMIPGetResponse.2"));
		}
	}

	/**
	 * Unboxes without a null check; both constructors ensure the field is set.
	 */
	public int getCryptoObjectType() {
		return this.cryptoObjectType.getValue();
	}

	public String getUniqueIdentifier() {
		if (this.uniqueIdentifier == null) {
			return null;
		} else {
			return this.uniqueIdentifier.getValue();
		}
	}

	/**
	 * Returns the stored struct itself, so changes made through it alter what this payload
	 * encodes.
	 */
	public KMIPDataStruct getCryptoObject() {
		return this.cryptoObject;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
		// Encoded in the fixed order object type, identifier, crypto object.
		objects.add(this.cryptoObjectType);
		objects.add(this.uniqueIdentifier);
		objects.add(this.cryptoObject);
		return objects;
	}

	@Override
	public int getOperation() {
		// Must stay equal to the operation reported by KMIPGetRequest.
		return 10;
	}

	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append(KMIPGetResponse.class.getSimpleName()).append(" { ");
		s.append(Utilities.getVariableValueAsString(4325463,
				this.cryptoObjectType, ""));
		s.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));
		// The object's own tag is used because the struct may carry any of several tags.
		s.append(Utilities.getVariableValueAsString(this.cryptoObject.getTag(), this.cryptoObject));
		s.append(" } ");
		return s.toString();
	}
}
