/*
 * Holds the Alternative Name attribute value as two optional tagged elements. The constructors
 * only wrap the inputs they are given, and checkAllFields, called separately, enforces that both
 * are present. getKMIPData, equals, hashCode and toOnelineString all treat an absent field as
 * null.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Alternative Name attribute value (KMIP 1.2): a name and its type.
 */
public class AlternativeName extends KMIPAttributeValue {

	private KMIPDataTextString alternativeName;
	private KMIPDataEnumeration alternativeNameType;

	/**
	 * A null argument leaves its field unset instead of failing; checkAllFields rejects the result
	 * later.
	 */
	public AlternativeName(String alternativeName, Integer alternativeNameType) {
		if (alternativeName != null)
			this.alternativeName = new KMIPDataTextString(0x4200C0, alternativeName);
		if (alternativeNameType != null)
			this.alternativeNameType = new KMIPDataEnumeration(0x4200C1, alternativeNameType);
	}

	/**
	 * Parsing fills fields by tag and does not require both; completeness is left to
	 * checkAllFields.
	 */
	public AlternativeName(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// A missing or empty child list is rejected at once with code 7.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("AlternativeName"));
		for (KMIPDataTypeObject dto : list) {
			if (dto == null) continue;
			int tag = dto.getTag();
			switch (tag) {
			case 0x4200C0:
				// The field is replaced only when Utilities.writeValue allows it for the current
				// value and tag.
				if (Utilities.writeValue(alternativeName, tag))
					alternativeName = dto.getDataTextString(tag);
				break;
			case 0x4200C1:
				if (Utilities.writeValue(alternativeNameType, tag))
					alternativeNameType = dto.getDataEnum(tag);
				break;
			default:
				// Unknown tags are handed to Utilities.handleUnrecognized with this structure's
				// name, which decides whether to reject them.
				Utilities.handleUnrecognized(dto, "AlternativeName");
			}
		}
	}

	/**
	 * A missing name and a missing type give the same code and message, so the error does not say
	 * which one was absent.
	 */
	public void checkAllFields() throws KMIPException {
		if (alternativeName == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("AlternativeName"));
		if (alternativeNameType == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("AlternativeName"));
	}

	public String getAlternativeName() {
		return alternativeName != null ? alternativeName.getValue() : null;
	}

	public Integer getAlternativeNameType() {
		return alternativeNameType != null ? alternativeNameType.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData() {
		// Only the fields that are present are added; for example, a value built with a name and a
		// null type gives a struct with one child.
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		if (alternativeName != null) data.add(alternativeName);
		if (alternativeNameType != null) data.add(alternativeNameType);
		return data;
	}

	public int hashCode() {
		// The constant plus each present field's hash, so two values with the same fields hash
		// alike.
		int result = 758810;
		if (alternativeName != null) result += alternativeName.hashCode();
		if (alternativeNameType != null) result += alternativeNameType.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof AlternativeName)) return false;
		AlternativeName rhs = (AlternativeName) o;
		// Utilities.equals compares the fields in pairs; how it treats two nulls is up to that
		// method.
		return Utilities.equals(alternativeName, rhs.alternativeName) && Utilities.equals(alternativeNameType, rhs.alternativeNameType);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		// The name comes first, then the type, each printed under its own tag.
		sb.append(Utilities.getVariableValueAsString(0x4200C0, alternativeName));
		sb.append(Utilities.getVariableValueAsString(0x4200C1, alternativeNameType));
		return sb.toString();
	}
}
