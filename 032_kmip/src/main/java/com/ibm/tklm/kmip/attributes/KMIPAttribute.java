/*
 * Represents one KMIP attribute as a name, an optional index and a value. It is built either from
 * Java values or by parsing a decoded struct, and getAttributeStruct turns it back into a struct.
 * When parsing, it walks the struct's children by tag and then lets getAttributeValue choose the
 * value class. A non-struct value becomes a Primitive. A struct value is dispatched on the
 * attribute name to a typed class such as Name or Link, or to CustomAttributeStructure for names
 * starting with "x-" or "y-". The typed getters return the wrapped value only when it is a
 * Primitive of the requested type; otherwise they throw KMIPException. Ordering uses name then
 * index, while equality also compares the value.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPAttribute implements Comparable<KMIPAttribute> {
	private static Logger logger = Logger.getLogger(KMIPAttribute.class.getName());

	private KMIPDataTextString attributeName;
	private KMIPDataInteger attributeIndex;
	private KMIPAttributeValue attributeValue;

	/**
	 * Builds an attribute from an already typed value. A missing name or value raises
	 * KMIPException with code 7. A null index leaves attributeIndex null, which getIndex reports
	 * as null and compareTo treats as 0.
	 */
	public KMIPAttribute(String attributeName, Integer attributeIndex, KMIPAttributeValue attributeValue) throws KMIPException {

		if (attributeName == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}
		this.attributeName = new KMIPDataTextString(4325386, attributeName);

		if (attributeIndex != null) {
			this.attributeIndex = new KMIPDataInteger(4325385, attributeIndex);
		}

		if (attributeValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}
		this.attributeValue = attributeValue;

	}

	/**
	 * 
	 * Add a Primitive attribute value for the attribute
	 * 
	 * Warning: calling this method results in a Primitive object representing the value.  It is the
	 * caller's responsibility to ensure that the object passed to this method is the correct value 
	 * type.
	 *  
	 * @param attributeName
	 */

	public KMIPAttribute(String attributeName, Integer attributeIndex, KMIPDataTypeObject attributeValue) {

		// Unlike the constructor above, a missing name or value here raises an unchecked
		// NullPointerException rather than KMIPException.
		if (attributeName == null) {
			throw new NullPointerException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}
		this.attributeName = new KMIPDataTextString(4325386, attributeName);

		if (attributeIndex != null) {
			this.attributeIndex = new KMIPDataInteger(4325385, attributeIndex);
		}

		if (attributeValue == null) {
			throw new NullPointerException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}
		// Wrapping the value in Primitive is what lets the typed getters such as
		// getValueDataInteger return it later, and what lets toOnelineString cast it in the
		// usage-mask case.
		this.attributeValue = new Primitive(attributeValue);

	}

	/**
	 * Rebuilds an attribute from a decoded struct by matching children on their tags. Null
	 * children are skipped with a debug log, and unknown tags go to Utilities.handleUnrecognized.
	 * The value child is held raw until the loop ends, because choosing its class needs the name,
	 * which may appear after it.
	 */
	public KMIPAttribute(KMIPDataStruct attribute) throws KMIPException, NullPointerException {
		KMIPDataTypeObject attrValueObj = null;
		KMIPDataTypeObject parsedObject;

		if (attribute == null) {
			throw new NullPointerException(KMIPText.getErrorStructureIsNull("KMIPText.FIELD_ATTRIBUTE"));
		}

		ArrayList<KMIPDataTypeObject> children = attribute.getValue();
		if (children == null || children.size() == 0) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_ATTRIBUTE"));
		}
		for (int idx = 0; idx < children.size(); idx++) {
			parsedObject = children.get(idx);
			if (parsedObject == null) {

				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tagValue = parsedObject.getTag();
			switch (tagValue) {
			case 4325386:
				// Whether a repeated name child replaces an earlier one is decided by
				// Utilities.writeValue, which receives the current field and the tag.
				if (Utilities.writeValue(attributeName, tagValue)) {
					attributeName = parsedObject.getDataTextString(tagValue);
				}
				break;
			case 4325385:
				if (Utilities.writeValue(attributeIndex, tagValue)) {
					attributeIndex = parsedObject.getDataInteger(tagValue);
				}
				break;
			case 4325387:
				// The error prefix includes the attribute name only when the name child came
				// before the value child; otherwise it holds just the field name.
				String errorPrefix = KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE");
				if (attributeName != null) {
					errorPrefix = Messages.getString("KMIPAttribute.2") + errorPrefix + attributeName.getValue();
				}

				if (Utilities.writeValue(attrValueObj, errorPrefix)) {
					attrValueObj = parsedObject;
				}

				break;
			default:
				Utilities.handleUnrecognized(parsedObject, KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE"));
				break;
			}
		}
		// The name is checked before the value because getAttributeValue needs the name to pick
		// the value class.
		if (attributeName == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}
		if (attrValueObj != null) {
			this.attributeValue = getAttributeValue(attributeName.getValue(), attrValueObj);
		}

		// This is reached only when no value child was present, since getAttributeValue either
		// returns an object or throws.
		if (attributeValue == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}

	}

	/**
	 * Check the required fields of the attribute value, if one is set
	 * 
	 * @throws KMIPException
	 */
	public void checkAttributeValue() throws KMIPException {
		// Parsing does not check required subfields, so callers run this after construction. For a
		// Link value, it fails unless both the link type and the linked object identifier are set.
		if (attributeValue != null) {
			attributeValue.checkAllFields();
		}

	}

	/**
	 * Replaces the index; passing null clears it, so getIndex returns null and compareTo then
	 * ranks the attribute as index 0.
	 */
	public void setIndex(Integer index) {
		/* A null index removes the index */

		if (index == null) {
			attributeIndex = null;
		} else {
			attributeIndex = new KMIPDataInteger(4325385, index);
		}
	}

	public Integer getIndex() {
		if (attributeIndex == null) {
			return null;
		}
		return attributeIndex.getValue();
	}

	public String getName() {
		return attributeName.getValue();
	}

	public KMIPAttributeValue getValue() {
		return attributeValue;
	}

	/**
	 * Children are added in name, index, value order, and attributeIndex is passed even when it is
	 * null.
	 */
	public KMIPDataStruct getAttributeStruct() {
		KMIPDataStruct attribute = new KMIPDataStruct(4325384);
		attribute.add(attributeName);
		attribute.add(attributeIndex);
		if (attributeValue != null) {
			attribute.add(attributeValue.getKMIPData());
		}

		return attribute;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE"));
		sb.append(" { ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_NAME"));
		sb.append(": ");
		sb.append(attributeName);
		if (attributeIndex != null) {
			sb.append(" - ");
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_INDEX"));
			sb.append(": ");
			sb.append(attributeIndex);
		}

		if (attributeValue != null) {
			sb.append(" - ");
			sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"));
			sb.append(": ");
			sb.append(attributeValue.toString());
			// This branch requires the value to be a Primitive wrapping a KMIPDataInteger. The hex
			// form of the mask and the Utilities.getUsage text are appended after the normal value
			// text, and the text part is left out when getUsage returns null.
			if ("Cryptographic Usage Mask".equals(attributeName.getValue())) {
				int usage = ((KMIPDataInteger) ((Primitive) attributeValue).getKMIPData()).getValue();
				sb.append(Utilities.intToHex(usage));
				String text = Utilities.getUsage(usage);
				if (text != null) {
					sb.append(" (");
					sb.append(text);
					sb.append(")");
				}
			}
		}

		sb.append(" } ");
		return sb.toString();
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Formatting the full struct is tried first; any exception is logged and the single-line form
	 * is returned instead.
	 */
	public String toString(int tabs) {
		try {
			return Utilities.formatKMIPDataTypeObjectOutput(getAttributeStruct(), tabs);
		} catch (Exception e) {
			logger.error(Messages.getString("KMIPAttribute.12"), e);
		}
		
		return toOnelineString();
	}

	/**
	 * Adds the hash of each non-null field to a fixed seed; the name is always included.
	 */
	public int hashCode() {
		int hash = 82123;

		hash += attributeName.hashCode();
		if (attributeIndex != null) {
			hash += attributeIndex.hashCode();
		}
		if (attributeValue != null) {
			hash += attributeValue.hashCode();
		}
		return hash;
	}

	/**
	 * Compares the name strings, then the index values, then the values through
	 * KMIPAttributeValue.equals. A null index matches only another null index, so index 0 and no
	 * index are unequal here even though compareTo ranks them as equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof KMIPAttribute) {
			KMIPAttribute attributeObj = (KMIPAttribute) obj;
			if (attributeName == null) {
				if (attributeObj.getName() != null) {
					return false;
				}
			} else {
				if (!attributeName.getValue().equals(attributeObj.getName())) {
					return false;
				}
			}
			if (attributeIndex == null) {
				if (attributeObj.getIndex() != null) {
					return false;
				}
			} else {
				// After the null check the indexes are compared as int values, so two separately
				// built KMIPDataInteger objects holding the same number match.
				if (attributeObj.getIndex() == null || attributeIndex.getValue() != attributeObj.getIndex().intValue()) {
					return false;
				}
			}
			if (attributeValue == null) {
				if (attributeObj.getValue() != null) {
					return false;
				}
			} else if (!attributeValue.equals(attributeObj.getValue())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dispatch uses the exact, case-sensitive name. For example, a struct value under "Link"
	 * becomes a Link and one under "x-Color" becomes a CustomAttributeStructure. A struct under
	 * any other unlisted name raises KMIPException.
	 */
	private static KMIPAttributeValue getAttributeValue(String attrName, KMIPDataTypeObject attrValueObj) throws KMIPException {

		/* Anything other than a structure is a primitive value */
		if (attrValueObj.getType() != 1) {
			return new Primitive(attrValueObj);
		}

		// The struct is read with the same value tag that the parsing constructor matched for the
		// value child.
		KMIPDataStruct structObj = attrValueObj.getDataStruct(4325387);

		if ("Application Specific Information".equals(attrName)) {
			return new ApplicationSpecificID(structObj);
		} else if ("Certificate Issuer".equals(attrName)) {
			return new CertificateIssuer(structObj);
		} else if ("Cryptographic Parameters".equals(attrName)) {
			return new CryptographicParameters(structObj);
		} else if ("Cryptographic Domain Parameters".equals(attrName)) {
			return new CryptographicDomainParameters(structObj);
		} else if ("Digest".equals(attrName)) {
			return new Digest(structObj);
		} else if ("Name".equals(attrName)) {
			return new Name(structObj);
		} else if ("Revocation Reason".equals(attrName)) {
			return new RevocationReason(structObj);
		} else if ("Usage Limits".equals(attrName)) {
			return new UsageLimits(structObj);
		} else if ("Link".equals(attrName)) {
			return new Link(structObj);
		} else if ("Certificate Identifier".equals(attrName)) {
			return new CertificateIdentifier(structObj);
		} else if ("Certificate Subject".equals(attrName)) {
			return new CertificateSubject(structObj);
		} else if (attrName.startsWith("x-") || attrName.startsWith("y-")) {
			return new CustomAttributeStructure(structObj);
		} else {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPAttribute.0"), attrName));
		}
	}

	/**
	 * 
	 * Get the KMIPDataTypeObject for the value if it's a Primitive attribute
	 * type.
	 * 
	 * @return The KMIPDataTypeObject for the attribute if it's Primitive
	 * @throws KMIPException
	 *             If the attribute type is not Primitive
	 */
	private KMIPDataTypeObject getPrimitiveKMIPDataTypeObject() throws KMIPException {
		// The typed getters below share this check, so each fails with the same KMIPException when
		// the value is a structured type such as Name.
		if (attributeValue instanceof Primitive) {
			return ((Primitive) attributeValue).getKMIPData();
		}
		throw new KMIPException(7,
				MessageFormat.format(Messages.getString("KMIPAttribute.1"), KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE")));
	}

	/**
	 * Builds the type-mismatch message, naming the attribute when it is known; the byte is passed
	 * to Utilities.getTypeAsString to describe the expected type.
	 */
	private String getErrorString(byte type) {
		if (attributeName == null) {
			return MessageFormat.format(Messages.getString("KMIPAttribute.13"), KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"),
					Utilities.getTypeAsString(type));
		} else {
			return MessageFormat.format(Messages.getString("KMIPAttribute.14"), KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"),
					attributeName.getValue(), Utilities.getTypeAsString(type));
		}

	}

	/**
	 * 
	 * @return The boolean value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataBoolean getValueDataBoolean() throws KMIPException {
		// For example, a Primitive holding a KMIPDataInteger makes this method throw with the
		// message from getErrorString, while getValueDataInteger returns that same object
		// normally.
		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataBoolean) {
			return (KMIPDataBoolean) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 6));

	}

	/**
	 * 
	 * @return The DateTime value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataDateTime getValueDataDateTime() throws KMIPException {
		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataDateTime) {
			return (KMIPDataDateTime) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 9));
	}

	/**
	 * 
	 * @return The integer value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataInteger getValueDataInteger() throws KMIPException {

		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataInteger) {
			return (KMIPDataInteger) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 2));
	}

	/**
	 * 
	 * @return The interval value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataInterval getValueDataInterval() throws KMIPException {
		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataInterval) {
			return (KMIPDataInterval) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 10));
	}

	/**
	 * 
	 * @return The enumeration value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataEnumeration getValueDataEnumeration() throws KMIPException {

		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataEnumeration) {
			return (KMIPDataEnumeration) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 5));
	}

	/**
	 * 
	 * @return The Text String value for the attribute
	 * @throws KMIPException
	 */
	public KMIPDataTextString getValueDataTextString() throws KMIPException {
		KMIPDataTypeObject obj = getPrimitiveKMIPDataTypeObject();
		if (obj instanceof KMIPDataTextString) {
			return (KMIPDataTextString) obj;
		}
		throw new KMIPException(7, getErrorString((byte) 7));

	}

	/**
	 * Compare this object by name and index
	 * 
	 * @param attr
	 * @return
	 */
	@Override
	public int compareTo(KMIPAttribute attr) {
		// A null argument raises NullPointerException with a message from the bundle instead of
		// failing on the field access below.
		if (attr == null) {
			throw new NullPointerException(Messages.getString("KMIPAttribute.15"));
		}

		int result;

		// Names are compared with String.compareTo, so ordering is case-sensitive and follows
		// character codes; only equal names go on to the index comparison.
		result = attributeName.getValue().compareTo(attr.attributeName.getValue());
		if (result != 0) {
			return result;
		}
		Integer index = getIndex();
		Integer attrIndex = attr.getIndex();

		// A missing index counts as 0. For example, "Name" with no index and "Name" with index 0
		// compare as 0, while "Name" with index 1 sorts after both.
		if (index == null) {
			index = 0;
		}
		if (attrIndex == null) {
			attrIndex = 0;
		}
		return index.compareTo(attrIndex);

	}
}
