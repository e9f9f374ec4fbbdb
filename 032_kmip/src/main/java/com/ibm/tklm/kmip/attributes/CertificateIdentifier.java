/*
 * Models a certificate attribute made of an issuer and a serial number, both held as tagged text
 * values. Instances come from plain strings, where null leaves a field unset, or from a parsed
 * struct whose members are matched by tag. Only the issuer is required, and only when
 * checkAllFields is called. getKMIPData writes the issuer before the serial number inside a struct
 * that carries the same outer tag used by the other attribute classes here.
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

public class CertificateIdentifier extends KMIPAttributeValue
{
	private static Logger logger = Logger.getLogger(CertificateIdentifier.class.getName());
	private KMIPDataTextString issuer;
	private KMIPDataTextString serialNumber;

	public CertificateIdentifier(String issuer, String serialNumber) throws KMIPException
	{
		if (issuer != null)
			this.issuer = new KMIPDataTextString(4325435, issuer);
		if (serialNumber != null)
			this.serialNumber = new KMIPDataTextString(4325511, serialNumber);
	}

	/**
	 * The context is not used; this defers to the struct constructor.
	 */
	public CertificateIdentifier(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public CertificateIdentifier(KMIPDataStruct data) throws KMIPException
	{
		logger.debug("Parsing Certificate Identifier attribute");
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		int size = 0;

		// An absent or empty member list is rejected with error code 7.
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
				case 4325435:
					// Assignment is gated by Utilities.writeValue on the current field value.
					// Unknown tags fall through to handleUnrecognized below.
					if (Utilities.writeValue(issuer, tag))
						issuer = dto.getDataTextString(tag);
					break;

				case 4325511:
					if (Utilities.writeValue(serialNumber, tag))
						serialNumber = dto.getDataTextString(tag);
					break;

				default:
					Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_CERTIFICATE_ISSUER")); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Only the issuer is validated, so an instance with no serial number still passes.
	 */
	public void checkAllFields() throws KMIPException
	{
		if (issuer == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_ISSUER")); //$NON-NLS-1$
	}

	public String getIssuer()
	{
		return issuer != null ? issuer.getValue() : null;
	}

	public String getSerialNumber()
	{
		return serialNumber != null ? serialNumber.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData()
	{
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		data.add(issuer);
		data.add(serialNumber);
		return data;
	}

	public int hashCode()
	{
		// Field hashes are added to the seed 5428917 rather than multiplied in. With both fields
		// null, the seed itself is returned.
		int result = 5428917;

		if (issuer != null)
			result += issuer.hashCode();

		if (serialNumber != null)
			result += serialNumber.hashCode();

		return result;
	}

	public boolean equals(Object anObject)
	{
		if (anObject == null)
			return false;

		if (anObject instanceof CertificateIdentifier) {
			CertificateIdentifier rhs = (CertificateIdentifier) anObject;

			if (!Utilities.equals(this.issuer, rhs.issuer))
				return false;

			return Utilities.equals(this.serialNumber, rhs.serialNumber);
		}

		return false;
	}

	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Utilities.getVariableValueAsString(4325435, issuer, ""));
		sb.append(Utilities.getVariableValueAsString(4325511, serialNumber));
		return sb.toString();
	}
}
