/*
 * Models a certificate issuer attribute: one distinguished-name text value plus zero or more
 * alternative-name text values, each with its own tag. The string constructor takes the
 * alternative names as varargs. The struct constructor collects them by tag and appends every one
 * in the order it appears. The list stays null until at least one alternative name is supplied,
 * and the getter, encoder and printer all treat a null list as having no names. checkAllFields
 * requires only the distinguished name.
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

public class CertificateIssuer extends KMIPAttributeValue
{
	private static Logger logger = Logger.getLogger(CertificateIssuer.class.getName());
	private KMIPDataTextString issuerDN;
	/**
	 * Stays null until the first alternative name arrives; neither constructor leaves it as an
	 * empty list.
	 */
	private ArrayList<KMIPDataTextString> issuerANs;

	public CertificateIssuer(String issuerDN, String... issuerANs) throws KMIPException
	{
		if (issuerDN != null)
			this.issuerDN = new KMIPDataTextString(4325399, issuerDN);

		// A call with no alternative names, such as new CertificateIssuer(dn), leaves the list
		// null rather than empty.
		if (issuerANs != null && issuerANs.length > 0) {
			this.issuerANs = new ArrayList<KMIPDataTextString>(issuerANs.length);

			for (int i = 0; i < issuerANs.length; i++) {
				this.issuerANs.add(new KMIPDataTextString(4325398, issuerANs[i]));
			}
		}
	}

	public CertificateIssuer(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public CertificateIssuer(KMIPDataStruct data) throws KMIPException
	{
		logger.debug(Messages.getString("CertificateIssuer.0")); //$NON-NLS-1$
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		int size = 0;

		// A null or empty member list fails with error code 7.
		if (list == null || (size = list.size()) == 0)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_ISSUER")); //$NON-NLS-1$

		int index = 0;

		while (index < size) {
			KMIPDataTypeObject dto = list.get(index++);

			if (dto == null)
				logger.debug(KMIPText.getParsedObjectIsNullText());
			else {
				int tag = dto.getTag();

				switch (tag) {

				case 4325399:
					if (Utilities.writeValue(issuerDN, tag))
						issuerDN = dto.getDataTextString(tag);
					break;

				// Unlike the distinguished name, alternative names bypass Utilities.writeValue.
				// Each occurrence is appended, so three such members produce a three-element list
				// in input order.
				case 4325398:
					if (issuerANs == null)
						issuerANs = new ArrayList<KMIPDataTextString>();
					KMIPDataTextString dts = dto.getDataTextString(tag);
					issuerANs.add(dts);
					break;

				default:
					Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_ISSUER")); //$NON-NLS-1$
				}
			}
		}
	}

	public void checkAllFields() throws KMIPException
	{
		if (issuerDN == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_ISSUER_DN")); //$NON-NLS-1$
	}

	public String getCertificateIssuerDistinguishedName()
	{
		return issuerDN != null ? issuerDN.getValue() : null;
	}

	public String[] getCertificateIssuerAlternativeNames()
	{
		// Returns null rather than an empty array when there are no names; otherwise the values
		// are copied out in list order.
		if (issuerANs == null || issuerANs.size() == 0)
			return null;

		String[] values = new String[issuerANs.size()];

		for (int i = 0; i < issuerANs.size(); i++) {
			values[i] = issuerANs.get(i).getValue();
		}

		return values;
	}

	public KMIPDataTypeObject getKMIPData()
	{
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		data.add(issuerDN);

		// Alternative names follow the distinguished name in the struct, in list order.
		if (issuerANs != null && issuerANs.size() > 0) {
			for (int i = 0; i < issuerANs.size(); i++) {
				data.add(issuerANs.get(i));
			}
		}

		return data;

	}

	public int hashCode()
	{
		// Component hashes are added to the seed 1242891. The list's own hashCode depends on
		// element order, so the same names in a different order usually hash differently.
		int result = 1242891;

		if (issuerDN != null)
			result += issuerDN.hashCode();
		if (issuerANs != null)
			result += issuerANs.hashCode();

		return result;
	}

	public boolean equals(Object anObject)
	{
		if (anObject == null)
			return false;

		if (anObject instanceof CertificateIssuer) {
			CertificateIssuer rhs = (CertificateIssuer) anObject;

			if (!Utilities.equals(this.issuerDN, rhs.issuerDN))
				return false;

			return Utilities.equals(this.issuerANs, rhs.issuerANs);
		}

		return false;
	}

	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(Utilities.getVariableValueAsString(4325399, issuerDN, ""));

		// Each alternative name is appended after the distinguished name, and a null list adds
		// nothing.
		if (issuerANs != null) {
			for (int i = 0; i < issuerANs.size(); i++) {
				sb.append(Utilities.getVariableValueAsString(4325398, issuerANs.get(i)));
			}
		}

		return sb.toString();
	}
}
