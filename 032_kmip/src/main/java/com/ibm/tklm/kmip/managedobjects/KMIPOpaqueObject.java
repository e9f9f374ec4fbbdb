/*
 * Holds an opaque object as a data type enumeration and a byte value, each under its own tag, and
 * converts them to and from a KMIPDataStruct with object type 8. The raw constructors wrap the
 * given values directly. The struct constructors call setOpaqueObject, which checks the outer tag,
 * reads the two fields in any order and requires both. getKMIPDataTypeObject rebuilds the struct
 * from the same two fields, type first.
 */
package com.ibm.tklm.kmip.managedobjects;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Opaque Object is a Managed Object holding an opaque data type and an
 * opaque data value.
 */
public class KMIPOpaqueObject extends KMIPManagedObject {

	private static Logger  logger = Logger.getLogger(KMIPOpaqueObject.class.getName());
	
	private KMIPDataEnumeration dataType;
	private KMIPDataOctetString dataValue;
	
	/**
	 * A null or empty value is only logged as a warning; the object is still built and wraps that
	 * value as given.
	 */
	public KMIPOpaqueObject(int opaqueDataType, byte[] opaqueDataValue) throws KMIPException {
		super(8);
		
		dataType = new KMIPDataEnumeration(4325465, opaqueDataType);
		
		if (opaqueDataValue == null || opaqueDataValue.length == 0) {
			logger.warn(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OPAQUE_DATA_VALUE"));
		}
		dataValue = new KMIPDataOctetString(4325466, opaqueDataValue);
	}
	
	/**
	 * Unlike the constructor without an identifier, this one rejects a null or empty identifier
	 * with a KMIPException before wrapping the values.
	 */
	public KMIPOpaqueObject(String uniqueIdentifier, int opaqueDataType, byte[] opaqueDataValue) throws KMIPException {
		super(8);
		
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_UNIQUE_IDENTIFIER")); //$NON-NLS-1$
		}
		this.uniqueIdentifier = uniqueIdentifier;
		
		dataType = new KMIPDataEnumeration(4325465, opaqueDataType);
		
		if (opaqueDataValue == null || opaqueDataValue.length == 0) {
			logger.warn(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OPAQUE_DATA_VALUE"));
		}
		dataValue = new KMIPDataOctetString(4325466, opaqueDataValue);
	}

	@SuppressWarnings("static-access")
	public KMIPOpaqueObject(KMIPDataStruct kmipOpaqueObject) throws KMIPException {
		super(8);
		
		setOpaqueObject(kmipOpaqueObject);
	}
	
	/**
	 * The identifier is stored as given, including null, and parsing then fills both fields.
	 */
	@SuppressWarnings("static-access")
	public KMIPOpaqueObject(String uniqueIdentifier, KMIPDataStruct kmipOpaqueObject) throws KMIPException {
		super(8);
		
		this.uniqueIdentifier = uniqueIdentifier;
		
		setOpaqueObject(kmipOpaqueObject);
	}

	@SuppressWarnings("static-access")
	protected void setOpaqueObject(KMIPDataStruct kmipOpaqueObject)
			throws KMIPException {
		
		// Only the tag that getTagFromObjectType gives for object type 8 is accepted; a struct
		// carrying the secret data tag, for example, is rejected here.
		if (kmipOpaqueObject.getTag() != 4325467) {
			throw new KMIPException(7, Messages.getString("KMIPOpaqueObject.0"));
		}
		
		ArrayList<KMIPDataTypeObject> values = kmipOpaqueObject.getValue();

        if ((values != null) && (values.size() != 0)) {
            int idx = 0;
            int length = values.size();

            while (idx < length) {
                KMIPDataTypeObject nextField = values.get(idx++);
                // Null list entries are logged at debug level and skipped.
                if (nextField == null) {
                    logger.debug(KMIPText.getParsedObjectIsNullText());
                    continue;
                }
                int tag = nextField.getTag();

                switch (tag) {
                case 4325465: {
					// Each field is taken from the entry only when Utilities.writeValue returns
					// true for the current value and the tag.
					if (Utilities.writeValue(this.dataType, tag)) {
						this.dataType = nextField.getDataEnum(tag);
					}
                    break;
                }
                case 4325466: {
					if (Utilities.writeValue(this.dataValue, tag)) {
						this.dataValue = nextField.getDataOctetString(tag);
					}
                    break;
                }
                default:
					// Other tags go to Utilities.handleUnrecognized with the opaque object field
					// name instead of being stored.
					Utilities.handleUnrecognized(nextField, KMIPText.getFieldName("KMIPText.FIELD_OPAQUE_OBJECT")); //$NON-NLS-1$
                    break;
                }
            }
            
            // Both fields are required after the loop; a struct holding only a value throws here,
            // naming the data type.
            if (this.dataType == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OPAQUE_DATA_TYPE")); //$NON-NLS-1$
			}
            if (this.dataValue == null) {
				throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OPAQUE_DATA_VALUE")); //$NON-NLS-1$
			}
		} else {
			// A null or empty field list fails as an empty structure.
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_OPAQUE_OBJECT")); //$NON-NLS-1$
		}
	}
	
	/**
	 * After a struct parse both wrappers are non-null, but a raw constructor may wrap a null or
	 * empty byte array that the value getter then returns.
	 */
	public int getOpaqueDataType() {
		return dataType.getValue();
	}

	public byte[] getOpaqueDataValue() {
		return dataValue.getValue();
	}

	@Override
	public KMIPDataStruct getKMIPDataTypeObject() {
		return new KMIPDataStruct(4325467, 
				dataType, 
				dataValue);
	}
	
	/**
	 * Renders the localized name and both fields inside braces through
	 * Utilities.getVariableValueAsString.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append(Messages.getString("KMIPOpaqueObject.1")); //$NON-NLS-1$
		result.append(" { "); //$NON-NLS-1$
		result.append(Utilities.getVariableValueAsString(4325465, dataType, "")); //$NON-NLS-1$
		result.append(Utilities.getVariableValueAsString(4325466, dataValue)); //$NON-NLS-1$
		result.append(" } "); //$NON-NLS-1$
		
		return result.toString();
	}
	
}
