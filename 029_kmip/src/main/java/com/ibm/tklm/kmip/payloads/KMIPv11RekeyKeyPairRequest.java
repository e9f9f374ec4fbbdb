/*
 * Holds a Re-key Key Pair request: the private key identifier, an optional interval offset and up
 * to three template-attribute groups (common, private key, public key). The value constructor
 * wraps each non-null argument in its tagged data object. The parsing constructor rebuilds the
 * same fields from a flat list of tagged elements. Getters unwrap back to plain values and return
 * null for absent parts, and getKMIPDataTypeObjects emits only the fields that are set, in a fixed
 * order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Re-key Key Pair request payload (KMIP 1.1): the private key to re-key, an optional offset and
 * optional common, private key and public key template-attributes.
 */
public class KMIPv11RekeyKeyPairRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv11RekeyKeyPairRequest.class.getName());

	/**
	 * Each field is null when absent; every getter and the serialiser test for null before use.
	 */
	protected KMIPDataTextString privateKeyUniqueIdentifier;
	protected KMIPDataInterval offset;
	protected KMIPTemplateAttribute commonKeySpecification;
	protected KMIPTemplateAttribute privateKeySpecification;
	protected KMIPTemplateAttribute publicKeySpecification;

	public KMIPv11RekeyKeyPairRequest(String privateKeyUniqueIdentifier, Integer offset,
			Name[] commonTemplateNames, KMIPAttribute[] commonAttributes, Name[] privateKeyTemplateNames,
			KMIPAttribute[] privateKeyAttributes, Name[] publicKeyTemplateNames, KMIPAttribute[] publicKeyAttributes) {
		// Null arguments leave the fields null, so a request built from all nulls serialises to an
		// empty list.
		if (privateKeyUniqueIdentifier != null)
			this.privateKeyUniqueIdentifier = new KMIPDataTextString(0x420066, privateKeyUniqueIdentifier);
		// The offset is an Integer so that null can mean no offset, which is distinct from zero.
		if (offset != null)
			this.offset = new KMIPDataInterval(0x420058, offset);
		// A group is built when either its names or its attributes are given. Passing only
		// attributes still yields a group, with null handed to KMIPTemplateAttribute for the
		// names.
		if (commonTemplateNames != null || commonAttributes != null)
			this.commonKeySpecification = new KMIPTemplateAttribute(0x42001F, commonTemplateNames, commonAttributes);
		if (privateKeyTemplateNames != null || privateKeyAttributes != null)
			this.privateKeySpecification = new KMIPTemplateAttribute(0x420065, privateKeyTemplateNames, privateKeyAttributes);
		if (publicKeyTemplateNames != null || publicKeyAttributes != null)
			this.publicKeySpecification = new KMIPTemplateAttribute(0x42006E, publicKeyTemplateNames, publicKeyAttributes);
	}

	/**
	 * Reads v[index..size) in a single pass; index is a parameter copy, so the caller's position
	 * is unchanged.
	 */
	public KMIPv11RekeyKeyPairRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null slots are skipped here without a log line.
			if (o == null) continue;
			int tag = o.getTag();
			switch (tag) {
			case 0x420066:
				// writeValue is given the field's current value, so how a repeated tag is treated
				// is decided there.
				if (writeValue(privateKeyUniqueIdentifier, tag)) privateKeyUniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x420058:
				if (writeValue(offset, tag)) offset = o.getDataInterval(tag);
				break;
			case 0x42001F:
				// The group is rebuilt from one structure holding both its names and attributes,
				// whereas the value constructor takes them as two arrays.
				if (writeValue(commonKeySpecification, tag)) commonKeySpecification = new KMIPTemplateAttribute(o.getDataStruct(tag));
				break;
			case 0x420065:
				if (writeValue(privateKeySpecification, tag)) privateKeySpecification = new KMIPTemplateAttribute(o.getDataStruct(tag));
				break;
			case 0x42006E:
				if (writeValue(publicKeySpecification, tag)) publicKeySpecification = new KMIPTemplateAttribute(o.getDataStruct(tag));
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	/**
	 * Returns the plain string, or null when no identifier was given or parsed.
	 */
	public String getPrivateKeyUniqueIdentifier() {
		return privateKeyUniqueIdentifier == null ? null : privateKeyUniqueIdentifier.getValue();
	}

	public Integer getOffset() {
		return offset == null ? null : offset.getValue();
	}

	/**
	 * Names and attributes are read out of the stored group on each call, which can throw
	 * KMIPException.
	 */
	public Name[] getCommonTemplateNames() throws KMIPException {
		return commonKeySpecification == null ? null : commonKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getCommonAttributes() throws KMIPException {
		return commonKeySpecification == null ? null : commonKeySpecification.getAttributes();
	}

	public Name[] getPrivateKeyTemplateNames() throws KMIPException {
		return privateKeySpecification == null ? null : privateKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getPrivateKeyAttributes() throws KMIPException {
		return privateKeySpecification == null ? null : privateKeySpecification.getAttributes();
	}

	public Name[] getPublicKeyTemplateNames() throws KMIPException {
		return publicKeySpecification == null ? null : publicKeySpecification.getTemplateNames();
	}

	public KMIPAttribute[] getPublicKeyAttributes() throws KMIPException {
		return publicKeySpecification == null ? null : publicKeySpecification.getAttributes();
	}

	/**
	 * The order is fixed as identifier, offset, common, private key, public key, whatever order
	 * the elements were parsed in.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (privateKeyUniqueIdentifier != null) o.add(privateKeyUniqueIdentifier);
		if (offset != null) o.add(offset);
		if (commonKeySpecification != null) o.add(commonKeySpecification.getKMIPDataTypeObject());
		if (privateKeySpecification != null) o.add(privateKeySpecification.getKMIPDataTypeObject());
		if (publicKeySpecification != null) o.add(publicKeySpecification.getKMIPDataTypeObject());
		return o;
	}

	/**
	 * Same code as KMIPv11RekeyKeyPairResponse returns, so request and response report one
	 * operation.
	 */
	public int getOperation() {
		return 29;
	}

	/**
	 * Only the identifier and the offset are printed; the template groups do not appear on this
	 * line.
	 */
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder("KMIPv11RekeyKeyPairRequest { ");
		sb.append(Utilities.getVariableValueAsString(0x420066, privateKeyUniqueIdentifier));
		sb.append(Utilities.getVariableValueAsString(0x420058, offset));
		return sb.append(" } ").toString();
	}
}
