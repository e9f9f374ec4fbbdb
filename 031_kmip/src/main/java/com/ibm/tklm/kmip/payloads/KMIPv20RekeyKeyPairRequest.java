/*
 * Carries the request to rekey a key pair: an identifier, an optional interval offset and up to
 * three attribute groups tagged 4325670, 4325671 and 4325672 for the common, private-key and
 * public-key sides. Callers either build it from plain values or let the parsing constructor fill
 * the same fields from a flat list of decoded objects. checkParsed validates whichever attribute
 * groups are present, and getKMIPDataTypeObjects emits the present fields in a fixed order for
 * encoding. Every field is optional, so each getter returns null when its part was not supplied.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20RekeyKeyPairRequest extends KMIPRequestPayload {

	static private Logger logger = Logger.getLogger(KMIPv20RekeyKeyPairRequest.class.getName());

	/**
	 * The fields are protected, so subclasses can read or fill them directly; each stays null
	 * until supplied.
	 */
	protected KMIPDataTextString uniqueIdentifier;
	protected KMIPDataInterval offset;
	protected KMIPAttributes commonAttributes;
	protected KMIPAttributes privateAttributes;
	protected KMIPAttributes publicAttributes;

	public KMIPv20RekeyKeyPairRequest(
		String privateKeyUniqueIdentifier,
		Integer aOffset,
		Name[] commonTemplates,
		KMIPAttribute[] aCommonAttributes,
		Name[] privateTemplates,
		KMIPAttribute[] aPrivateAttributes,
		Name[] publicTemplates,
		KMIPAttribute[] aPublicAttributes)
	{
		// Each argument is wrapped with its own tag only when it is non-null; a null argument
		// leaves the field null, which keeps it out of the encoded list and the log line.
		if (privateKeyUniqueIdentifier != null) uniqueIdentifier = new KMIPDataTextString(4325478, privateKeyUniqueIdentifier);
		if (aOffset != null) offset = new KMIPDataInterval(4325464, aOffset);
		// A group is created when either its template array or its attribute array is non-null,
		// but only the attribute array is handed to KMIPAttributes, so a call with templates alone
		// builds the group from a null attribute array.
		if ((commonTemplates != null) || (aCommonAttributes != null)) {
			commonAttributes = new KMIPAttributes(4325670, aCommonAttributes);
		}
		if ((privateTemplates != null) || (aPrivateAttributes != null)) {
			privateAttributes = new KMIPAttributes(4325671, aPrivateAttributes);
		}
		if ((publicTemplates != null) || (aPublicAttributes != null)) {
			publicAttributes = new KMIPAttributes(4325672, aPublicAttributes);
		}
	}

	public KMIPv20RekeyKeyPairRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Objects from index up to size, exclusive, are consumed in order; null entries are logged
		// and skipped, and any tag other than the five handled here goes to handleUnrecognized.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) { logger.debug(KMIPText.getParsedObjectIsNullText()); continue; }

			int tag = o.getTag();
			switch (tag) {
				case 4325478: if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag); break;
				case 4325464: if (writeValue(offset, tag)) offset = o.getDataInterval(tag); break;
				// Attribute groups arrive as structures, so each is rebuilt through KMIPAttributes
				// with the parsing context rather than taken as a plain value; as with the scalar
				// fields, writeValue decides whether the field is replaced.
				case 4325670: if (writeValue(commonAttributes, tag)) commonAttributes = new KMIPAttributes(context, o.getDataStruct(tag)); break;
				case 4325671: if (writeValue(privateAttributes, tag)) privateAttributes = new KMIPAttributes(context, o.getDataStruct(tag)); break;
				case 4325672: if (writeValue(publicAttributes, tag)) publicAttributes = new KMIPAttributes(context, o.getDataStruct(tag)); break;
				default: handleUnrecognized(context, o); break;
			}
		}
	}

	/**
	 * Nothing is required here: a payload with no attribute groups passes, and each present group
	 * is checked with Utilities.checkAttributes against this operation and the request direction.
	 */
	public void checkParsed() throws KMIPException {
		if (commonAttributes != null) {
			KMIPAttribute[] aCommonAttributes = commonAttributes.getAttributes();
			if (commonAttributes != null) Utilities.checkAttributes(getOperation(), isRequest(), aCommonAttributes);
		}
		if (privateAttributes != null) {
			KMIPAttribute[] aPrivateAttributes = privateAttributes.getAttributes();
			if (privateAttributes != null) Utilities.checkAttributes(getOperation(), isRequest(), aPrivateAttributes);
		}
		if (publicAttributes != null) {
			KMIPAttribute[] aPublicAttributes = publicAttributes.getAttributes();
			if (publicAttributes != null) Utilities.checkAttributes(getOperation(), isRequest(), aPublicAttributes);
		}
	}

	public String getPrivateKeyUniqueIdentifier() throws KMIPException {
		if (uniqueIdentifier == null) return null;
		return uniqueIdentifier.getValue();
	}

	public Integer getOffset() throws KMIPException {
		if (offset == null) return null;
		return offset.getValue();
	}

	public KMIPAttribute[] getCommonAttributes() throws KMIPException {
		if (commonAttributes == null) return null;
		return commonAttributes.getAttributes();
	}

	public KMIPAttribute[] getPrivateKeyAttributes() throws KMIPException {
		if (privateAttributes == null) return null;
		return privateAttributes.getAttributes();
	}

	public KMIPAttribute[] getPublicKeyAttributes() throws KMIPException {
		if (publicAttributes == null) return null;
		return publicAttributes.getAttributes();
	}

	/**
	 * The order of the adds fixes the list order: identifier, offset, then the common, private and
	 * public groups, each group converted to its data object first.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (offset != null) o.add(offset);
		if (commonAttributes != null) o.add(commonAttributes.getKMIPDataTypeObject());
		if (privateAttributes != null) o.add(privateAttributes.getKMIPDataTypeObject());
		if (publicAttributes != null) o.add(publicAttributes.getKMIPDataTypeObject());

		return o;
	}

	public int getOperation() {
		return 29;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20RekeyKeyPairRequest");
		sb.append(" { ");
		if (uniqueIdentifier != null) sb.append(Utilities.getVariableValueAsString(4325478, uniqueIdentifier));
		if (offset != null) sb.append(Utilities.getVariableValueAsString(4325464, offset));
		if (commonAttributes != null) sb.append(Utilities.getVariableValueAsString(4325670, commonAttributes.getKMIPDataTypeObject()));
		if (privateAttributes != null) sb.append(Utilities.getVariableValueAsString(4325671, privateAttributes.getKMIPDataTypeObject()));
		if (publicAttributes != null) sb.append(Utilities.getVariableValueAsString(4325672, publicAttributes.getKMIPDataTypeObject()));
		sb.append(" } ");
		return sb.toString();
	}
}
