/*
 * Holds the Digest attribute value as up to three tagged elements. Values come either from plain
 * arguments, where nulls are skipped, or from parsing a struct. checkAllFields requires only the
 * hashing algorithm. The struct form, hash, equality and text form each cover the fields in the
 * same order: algorithm, digest value, key format type.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * Digest attribute value of KMIP 1.1: the hashing algorithm, the digest value and the key format type the digest was computed on.
 */
public class Digestv11 extends KMIPAttributeValue {

	private KMIPDataEnumeration hashingAlgorithm;
	private KMIPDataOctetString digestValue;
	private KMIPDataEnumeration keyFormatType;

	/**
	 * Each non-null argument is wrapped under its tag; a null leaves that field absent.
	 */
	public Digestv11(Integer hashingAlgorithm, byte[] digestValue, Integer keyFormatType) {
		if (hashingAlgorithm != null)
			this.hashingAlgorithm = new KMIPDataEnumeration(4325432, hashingAlgorithm);
		if (digestValue != null)
			this.digestValue = new KMIPDataOctetString(4325429, digestValue);
		if (keyFormatType != null)
			this.keyFormatType = new KMIPDataEnumeration(0x420042, keyFormatType);
	}

	/**
	 * Parsing fills any of the three fields found and leaves the others null; it does not check
	 * which are present.
	 */
	public Digestv11(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		// A missing or empty child list fails at once with code 7, before any field is read.
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("Digestv11"));
		for (KMIPDataTypeObject dto : list) {
			if (dto == null) continue;
			int tag = dto.getTag();
			switch (tag) {
			case 4325432:
				// The field is written only when Utilities.writeValue allows it for the current
				// value and tag.
				if (Utilities.writeValue(hashingAlgorithm, tag))
					hashingAlgorithm = dto.getDataEnum(tag);
				break;
			case 4325429:
				if (Utilities.writeValue(digestValue, tag))
					digestValue = dto.getDataOctetString(tag);
				break;
			case 0x420042:
				if (Utilities.writeValue(keyFormatType, tag))
					keyFormatType = dto.getDataEnum(tag);
				break;
			default:
				// Unknown tags are handed to Utilities.handleUnrecognized under the name
				// Digestv11.
				Utilities.handleUnrecognized(dto, "Digestv11");
			}
		}
	}

	/**
	 * Only the hashing algorithm is required here, so a value with no digest or key format type
	 * passes.
	 */
	public void checkAllFields() throws KMIPException {
		if (hashingAlgorithm == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("Digestv11"));
	}

	public Integer getHashingAlgorithm() {
		return hashingAlgorithm != null ? hashingAlgorithm.getValue() : null;
	}

	/**
	 * Returns whatever the octet string element returns for its value, or null when the field is
	 * absent.
	 */
	public byte[] getDigestValue() {
		return digestValue != null ? digestValue.getValue() : null;
	}

	public Integer getKeyFormatType() {
		return keyFormatType != null ? keyFormatType.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData() {
		// Only the present fields are added; for example, a value built as (algorithm, null, null)
		// gives a struct with one child.
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		if (hashingAlgorithm != null) data.add(hashingAlgorithm);
		if (digestValue != null) data.add(digestValue);
		if (keyFormatType != null) data.add(keyFormatType);
		return data;
	}

	public int hashCode() {
		// A constant plus each present field's hash, so two values with the same fields hash
		// alike.
		int result = 976355;
		if (hashingAlgorithm != null) result += hashingAlgorithm.hashCode();
		if (digestValue != null) result += digestValue.hashCode();
		if (keyFormatType != null) result += keyFormatType.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Digestv11)) return false;
		Digestv11 rhs = (Digestv11) o;
		// All three fields must match through Utilities.equals; two absent fields are judged by
		// that method.
		return Utilities.equals(hashingAlgorithm, rhs.hashingAlgorithm) && Utilities.equals(digestValue, rhs.digestValue) && Utilities.equals(keyFormatType, rhs.keyFormatType);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		// Each field is printed under its own tag, in the same order as the struct.
		sb.append(Utilities.getVariableValueAsString(4325432, hashingAlgorithm));
		sb.append(Utilities.getVariableValueAsString(4325429, digestValue));
		sb.append(Utilities.getVariableValueAsString(0x420042, keyFormatType));
		return sb.toString();
	}
}
