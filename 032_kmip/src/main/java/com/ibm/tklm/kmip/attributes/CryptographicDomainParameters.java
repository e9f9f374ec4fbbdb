/*
 * Models domain parameters made of an integer length and an enumerated recommended curve, both of
 * them optional. Instances are built from boxed values, where null leaves a field unset, or from a
 * parsed struct whose members are matched by tag. checkAllFields imposes no requirement, so any
 * mix of set and unset fields is accepted. The getters unbox to Integer or return null, and equals
 * compares through those numeric values rather than through the wrapper objects.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CryptographicDomainParameters extends KMIPAttributeValue
{
	private static Logger logger = Logger.getLogger(CryptographicDomainParameters.class.getName());
	private KMIPDataInteger qLength;
	private KMIPDataEnumeration recommendedCurve;

	public CryptographicDomainParameters(Integer qLength, Integer recommendedCurve)
	{
		if (qLength != null)
			this.qLength = new KMIPDataInteger(4325491, qLength);
		if (recommendedCurve != null)
			this.recommendedCurve = new KMIPDataEnumeration(4325493, recommendedCurve);
	}

	/**
	 * The context is not used; this delegates to the struct constructor.
	 */
	public CryptographicDomainParameters(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public CryptographicDomainParameters(KMIPDataStruct data) throws KMIPException
	{
		logger.debug("Parsing Cryptographic Domain Parameters attribute");
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		int size = 0;

		// A struct with no members fails with error code 7.
		if (list == null || (size = list.size()) == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_CRYPTOGRAPHIC_PARAMETERS")); //$NON-NLS-1$

		int index = 0;

		while (index < size) {
			KMIPDataTypeObject dto = list.get(index++);

			if (dto == null)
				logger.debug(KMIPText.getParsedObjectIsNullText());
			else {
				int tag = dto.getTag();

				switch (tag) {
				case 4325491:
					// The integer and enumeration members are read with their matching typed
					// accessors. Utilities.writeValue decides whether a field is assigned given
					// its current value.
					if (Utilities.writeValue(qLength, tag))
						qLength = dto.getDataInteger(tag);
					break;

				case 4325493:
					if (Utilities.writeValue(recommendedCurve, tag))
						recommendedCurve = dto.getDataEnum(tag);
					break;

				default:
					Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_CRYPTOGRAPHIC_PARAMETERS")); //$NON-NLS-1$
				}
			}
		}
	}

	public void checkAllFields() throws KMIPException
	{
	}

	public Integer getQLength()
	{
		return qLength != null ? qLength.getValue() : null;
	}

	public Integer getRecommendedCurve()
	{
		return recommendedCurve != null ? recommendedCurve.getValue() : null;
	}

	public KMIPDataStruct getKMIPData()
	{
		KMIPDataStruct data = new KMIPDataStruct(4325387);
		data.add(qLength);
		data.add(recommendedCurve);

		return data;
	}

	public int hashCode()
	{
		// Adds the hash of each field that is present to the seed 7543127; with both fields null,
		// the seed is returned.
		int result = 7543127;
		if (qLength != null)
			result += qLength.hashCode();

		if (recommendedCurve != null)
			result += recommendedCurve.hashCode();

		return result;
	}

	public boolean equals(Object anObject)
	{
		if (anObject == null)
			return false;

		if (anObject instanceof CryptographicDomainParameters) {
			CryptographicDomainParameters rhs = (CryptographicDomainParameters) anObject;

			// A field matches when it is unset on both sides, or set on both sides with equal int
			// values. For example, a length of 256 against 256 matches, but 256 against null does
			// not.
			if (this.qLength == null) {
				if (rhs.getQLength() != null) {
					return false;
				}
			} else if (rhs.getQLength() == null || this.qLength.getValue() != rhs.getQLength().intValue()) {
				return false;
			}

			// The recommended curve is checked the same way, by numeric value.
			if (this.recommendedCurve == null) {
				if (rhs.getRecommendedCurve() != null) {
					return false;
				}
			} else if (rhs.getRecommendedCurve() == null || this.recommendedCurve.getValue() != rhs.getRecommendedCurve().intValue()) {
				return false;
			}

			return true;
		}

		return false;
	}

	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();

		// The output is " - ", then a message label, then both fields inside braces.
		sb.append(" - "); //$NON-NLS-1$
		sb.append(Messages.getString("CryptographicParameters.2")); //$NON-NLS-1$
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325491, qLength, ""));
		sb.append(Utilities.getVariableValueAsString(4325493, recommendedCurve));
		sb.append(" } ");

		return sb.toString();
	}
}
