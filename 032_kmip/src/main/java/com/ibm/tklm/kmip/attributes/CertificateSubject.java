/*
 * Models a certificate subject attribute: a distinguished-name text value plus any number of
 * alternative-name text values, each tagged separately. It can be built from a distinguished name
 * and varargs alternative names, or parsed from a struct where members are matched by tag. A
 * repeated alternative-name tag accumulates entries, while the distinguished name goes through
 * Utilities.writeValue. The alternative-name list exists only once a name has been added, and
 * every reader of it treats null as none. Validation through checkAllFields requires only the
 * distinguished name.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CertificateSubject extends KMIPAttributeValue
{
	private static Logger logger = Logger.getLogger(CertificateSubject.class.getName());
	private KMIPDataTextString subjectDN;
	/**
	 * Null until an alternative name is added; neither constructor creates it empty.
	 */
	private ArrayList<KMIPDataTextString> subjectANs;

	public CertificateSubject(String subjectDN, String... subjectANs) throws KMIPException
	{
		if (subjectDN != null)
			this.subjectDN = new KMIPDataTextString(4325404, subjectDN);

		// With no varargs supplied, the list stays null, which
		// getCertificateSubjectAlternativeNames reports as null.
		if (subjectANs != null && subjectANs.length > 0) {
			this.subjectANs = new ArrayList<KMIPDataTextString>(subjectANs.length);

			for (int i = 0; i < subjectANs.length; i++) {
				this.subjectANs.add(new KMIPDataTextString(4325403, subjectANs[i]));
			}
		}
	}

	public CertificateSubject(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public CertificateSubject(KMIPDataStruct data) throws KMIPException
	{
		logger.debug(Messages.getString("CertificateSubject.0")); //$NON-NLS-1$
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		int size = 0;

		// An empty or missing member list is rejected with error code 7.
		if (list == null || (size = list.size()) == 0)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_SUBJECT")); //$NON-NLS-1$

		int index = 0;

		while (index < size) {
			KMIPDataTypeObject dto = list.get(index++);

			if (dto == null)
				logger.debug(KMIPText.getParsedObjectIsNullText());
			else {
				int tag = dto.getTag();

				switch (tag) {
				case 4325404:
					if (Utilities.writeValue(subjectDN, tag))
						subjectDN = dto.getDataTextString(tag);
					break;

				// Every alternative-name member is appended in input order. For example, two such
				// members followed by the distinguished name give a two-element list and a set
				// distinguished name.
				case 4325403:
					if (subjectANs == null)
						subjectANs = new ArrayList<KMIPDataTextString>();
					KMIPDataTextString dts = dto.getDataTextString(tag);
					subjectANs.add(dts);
					break;

				default:
					Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_SUBJECT")); //$NON-NLS-1$
				}
			}
		}
	}

	public void checkAllFields() throws KMIPException
	{
		if (subjectDN == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_SUBJECT_DN")); //$NON-NLS-1$
	}

	public String getCertificateSubjectDistinguishedName()
	{
		return subjectDN != null ? subjectDN.getValue() : null;
	}

	public String[] getCertificateSubjectAlternativeNames()
	{
		// Callers get null, not an empty array, when no alternative names exist.
		if (subjectANs == null || subjectANs.size() == 0)
			return null;

		String[] values = new String[subjectANs.size()];

		for (int i = 0; i < subjectANs.size(); i++) {
			values[i] = subjectANs.get(i).getValue();
		}

		return values;
	}

	public KMIPDataTypeObject getKMIPData()
	{
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		data.add(subjectDN);

		// The encoding places the distinguished name first, then each alternative name in list
		// order.
		if (subjectANs != null && subjectANs.size() > 0) {
			for (int i = 0; i < subjectANs.size(); i++) {
				data.add(subjectANs.get(i));
			}
		}

		return data;
	}

	public int hashCode()
	{
		// The seed 42891 is returned as is when both fields are null. Otherwise the component
		// hashes are summed onto it, and the list hash depends on element order.
		int result = 42891;
		if (subjectDN != null)
			result += subjectDN.hashCode();
		if (subjectANs != null)
			result += subjectANs.hashCode();

		return result;
	}

	public boolean equals(Object anObject)
	{
		if (anObject == null)
			return false;

		if (anObject instanceof CertificateSubject) {
			CertificateSubject rhs = (CertificateSubject) anObject;

			if (!Utilities.equals(this.subjectDN, rhs.subjectDN))
				return false;

			return Utilities.equals(this.subjectANs, rhs.subjectANs);
		}

		return false;
	}

	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(Utilities.getVariableValueAsString(4325404, subjectDN, ""));

		// Alternative names are printed after the distinguished name; a null list contributes
		// nothing.
		if (subjectANs != null) {
			for (int i = 0; i < subjectANs.size(); i++) {
				sb.append(Utilities.getVariableValueAsString(4325403, subjectANs.get(i)));
			}
		}

		return sb.toString();
	}
}
