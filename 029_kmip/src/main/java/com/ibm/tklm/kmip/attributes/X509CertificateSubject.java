/*
 * Holds a certificate subject as one distinguished name and an ordered list of alternative names,
 * each a tagged octet string. Values come from byte arrays or from a parsed structure, where the
 * distinguished name arrives as one 0x4200B4 child and alternative names as repeated 0x4200B3
 * children. checkAllFields requires only the distinguished name; alternative names stay optional.
 * The getters turn the wrapped objects back into byte arrays, and getKMIPData writes the
 * distinguished name first, then the alternative names in stored order.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

/**
 * X.509 Certificate Subject attribute value (KMIP 1.1): the DER-encoded distinguished name and any number of
 * DER-encoded alternative names.
 */
public class X509CertificateSubject extends KMIPAttributeValue {

	private KMIPDataOctetString distinguishedName;
	/**
	 * Either null or non-empty: both constructors create the list only when they have a name to
	 * add, so no value carries an empty list.
	 */
	private ArrayList<KMIPDataOctetString> alternativeNames;

	public X509CertificateSubject(byte[] distinguishedName, byte[][] alternativeNames) {
		if (distinguishedName != null)
			this.distinguishedName = new KMIPDataOctetString(0x4200B4, distinguishedName);
		// An empty array is treated like null and leaves the list unset.
		if (alternativeNames != null && alternativeNames.length > 0) {
			this.alternativeNames = new ArrayList<KMIPDataOctetString>(alternativeNames.length);
			for (byte[] an : alternativeNames)
				this.alternativeNames.add(new KMIPDataOctetString(0x4200B3, an));
		}
	}

	public X509CertificateSubject(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		if (list == null || list.size() == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("X.509 Certificate Subject"));
		for (KMIPDataTypeObject dto : list) {
			if (dto == null) continue;
			int tag = dto.getTag();
			switch (tag) {
			case 0x4200B4:
				if (Utilities.writeValue(distinguishedName, tag))
					distinguishedName = dto.getDataOctetString(tag);
				break;
			case 0x4200B3:
				// Alternative names may repeat; each occurrence is appended in the order read,
				// with no duplicate check.
				if (alternativeNames == null)
					alternativeNames = new ArrayList<KMIPDataOctetString>();
				alternativeNames.add(dto.getDataOctetString(tag));
				break;
			default:
				Utilities.handleUnrecognized(dto, "X.509 Certificate Subject");
			}
		}
	}

	public void checkAllFields() throws KMIPException {
		if (distinguishedName == null)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("X.509 Certificate Subject"));
	}

	public byte[] getSubjectDistringuishedName() {
		return distinguishedName != null ? distinguishedName.getValue() : null;
	}

	/**
	 * Returns null rather than an empty array when there are no alternative names. With two stored
	 * names the result is a two-element array holding each name's bytes in stored order.
	 */
	public byte[][] getSubjectAlternativeNames() {
		if (alternativeNames == null || alternativeNames.size() == 0)
			return null;
		byte[][] values = new byte[alternativeNames.size()][];
		for (int i = 0; i < values.length; i++)
			values[i] = alternativeNames.get(i).getValue();
		return values;
	}

	public KMIPDataTypeObject getKMIPData() {
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		data.add(distinguishedName);
		if (alternativeNames != null)
			for (KMIPDataOctetString an : alternativeNames)
				data.add(an);
		return data;
	}

	public int hashCode() {
		int result = 1242893;
		if (distinguishedName != null) result += distinguishedName.hashCode();
		if (alternativeNames != null) result += alternativeNames.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof X509CertificateSubject)) return false;
		X509CertificateSubject rhs = (X509CertificateSubject) o;
		return Utilities.equals(distinguishedName, rhs.distinguishedName) && Utilities.equals(alternativeNames, rhs.alternativeNames);
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Utilities.getVariableValueAsString(0x4200B4, distinguishedName, ""));
		if (alternativeNames != null)
			for (KMIPDataOctetString an : alternativeNames)
				sb.append(Utilities.getVariableValueAsString(0x4200B3, an));
		return sb.toString();
	}
}
