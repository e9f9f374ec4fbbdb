/*
 * Models an attribute made of two text values, an application name and an application identifier,
 * each stored with its own tag. Instances come from plain strings, where a null argument leaves
 * that field unset, or from a parsed struct whose members are matched to fields by tag. Neither
 * constructor requires both fields; checkAllFields is where both are demanded. getKMIPData wraps
 * the two fields back into a struct, and equals and hashCode both look at the same two fields, so
 * a built instance and a parsed one compare equal when their values match.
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

public class ApplicationSpecificID extends KMIPAttributeValue
{
	private static Logger logger = Logger.getLogger(ApplicationSpecificID.class.getName());
	private KMIPDataTextString applicationName;
	private KMIPDataTextString applicationIdentifier;

	public ApplicationSpecificID(String applicationName, String applicationIdentifier)
	{
		if (applicationName != null)
			this.applicationName = new KMIPDataTextString(4325379, applicationName);
		if (applicationIdentifier != null)
			this.applicationIdentifier = new KMIPDataTextString(4325378, applicationIdentifier);
	}

	/**
	 * The parsing context is not used; parsing is the same as in the struct-only constructor.
	 */
	public ApplicationSpecificID(ParsingContext context, KMIPDataStruct data) throws KMIPException {
		this(data);
	}

	public ApplicationSpecificID(KMIPDataStruct data) throws KMIPException
	{
		logger.debug(Messages.getString("ApplicationSpecificID.0")); //$NON-NLS-1$
		ArrayList<KMIPDataTypeObject> list = data.getValue();
		int size = 0;

		// A null or empty member list fails with error code 7 before any field is touched; size is
		// assigned inside the condition so the loop below can reuse it.
		if (list == null || (size = list.size()) == 0)
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_APPLICATION_SPECIFIC_ID")); //$NON-NLS-1$

		int index = 0;

		while (index < size) {
			KMIPDataTypeObject dto = list.get(index++);

			// Null members are logged and skipped instead of failing the whole parse.
			if (dto == null)
				logger.debug(KMIPText.getParsedObjectIsNullText());
			else {
				int tag = dto.getTag();

				switch (tag) {
				case 4325379:
					// The field is assigned only when Utilities.writeValue allows it given the
					// current value, so how a repeated tag is handled depends on that helper.
					if (Utilities.writeValue(applicationName, tag))
						applicationName = dto.getDataTextString(tag);
					break;

				case 4325378:
					if (Utilities.writeValue(applicationIdentifier, tag))
						applicationIdentifier = dto.getDataTextString(tag);
					break;

				// Any other tag goes to Utilities.handleUnrecognized along with this attribute's
				// field name.
				default:
					Utilities.handleUnrecognized(dto, KMIPText.getFieldName("KMIPText.FIELD_APPLICATION_SPECIFIC_ID")); //$NON-NLS-1$
				}
			}
		}
	}

	public void checkAllFields() throws KMIPException
	{
		if (applicationName == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_APPLICATION_NAME")); //$NON-NLS-1$

		if (applicationIdentifier == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_APPLICATION_IDENTIFIER")); //$NON-NLS-1$
	}

	public String getApplicationName()
	{
		return applicationName != null ? applicationName.getValue() : null;
	}

	public String getApplicationIdentifier()
	{
		return applicationIdentifier != null ? applicationIdentifier.getValue() : null;
	}

	public KMIPDataTypeObject getKMIPData()
	{
		return new KMIPDataStruct(4325387, applicationName, applicationIdentifier);
	}

	public int hashCode()
	{
		// With both fields null the result is just the seed 397567. Each field that is present is
		// folded in as 31 * result + hash, so the name is weighted differently from the
		// identifier.
		int result = 397567;

		if (applicationName != null)
			result = 31 * result + applicationName.hashCode();

		if (applicationIdentifier != null)
			result = 31 * result + applicationIdentifier.hashCode();

		return result;
	}

	public boolean equals(Object anObject)
	{
		if (anObject == null)
			return false;

		if (anObject instanceof ApplicationSpecificID) {
			ApplicationSpecificID rhs = (ApplicationSpecificID) anObject;

			if (!Utilities.equals(this.applicationName, rhs.applicationName))
				return false;

			return Utilities.equals(this.applicationIdentifier, rhs.applicationIdentifier);
		}
		return false;
	}

	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Utilities.getVariableValueAsString(4325379, applicationName, ""));
		sb.append(Utilities.getVariableValueAsString(4325378, applicationIdentifier));
		return sb.toString();
	}
}
