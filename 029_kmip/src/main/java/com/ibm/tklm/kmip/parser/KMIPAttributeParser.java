/*
 * Turns a parsed Attribute structure into a KMIPAttribute by reading its name, optional index and
 * value children and then building the value object. parseAttribute collects all children first
 * and only afterwards parses the value, because the value's class depends on the name, which may
 * arrive after the value. parseAttributeValue picks the class by exact name match, and
 * handleUnrecognized is the overridable step for names it does not know.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.CryptographicDomainParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CustomAttributeStructure;
import com.ibm.tklm.kmip.attributes.Digest;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.attributes.Primitive;
import com.ibm.tklm.kmip.attributes.RevocationReason;
import com.ibm.tklm.kmip.attributes.UsageLimits;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Reads an Attribute structure (name, optional index, value) of KMIP 1.0. The value's class is
 * chosen by the attribute name; version parsers add the attributes of their version.
 */
public class KMIPAttributeParser {

	private static Logger logger = Logger.getLogger(KMIPAttributeParser.class.getName());

	public KMIPAttribute parseAttribute(ParsingContext context, KMIPDataStruct attrStruct) throws KMIPException {
		if (attrStruct == null) {
			// Raises NullPointerException rather than KMIPException, unlike the empty case below.
			throw new NullPointerException(KMIPText.getErrorStructureIsNull("KMIPText.FIELD_ATTRIBUTE"));
		}
		ArrayList<KMIPDataTypeObject> children = attrStruct.getValue();
		if (children == null || children.size() == 0) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_ATTRIBUTE"));
		}
		KMIPDataTextString attributeName = null;
		KMIPDataInteger attributeIndex = null;
		KMIPDataTypeObject attrValueObj = null;
		for (KMIPDataTypeObject o : children) {
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			// A repeated name, index or value tag is passed to Utilities.writeValue with the value
			// already held; any other tag goes to the configured unknown-field handling.
			switch (tag) {
			case 4325386:
				if (Utilities.writeValue(attributeName, tag)) attributeName = o.getDataTextString(tag);
				break;
			case 4325385:
				if (Utilities.writeValue(attributeIndex, tag)) attributeIndex = o.getDataInteger(tag);
				break;
			case 4325387:
				if (Utilities.writeValue(attrValueObj, tag)) attrValueObj = o;
				break;
			default:
				KMIPConfig.getInstance().ignoreUnknownFields(context, o, KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE"));
				break;
			}
		}
		if (attributeName == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME"));
		}
		KMIPAttributeValue value = null;
		// A missing value child and a name with no matching class (when handleUnrecognized returns
		// normally) both leave value null, so both end in the same missing-value error below.
		if (attrValueObj != null) {
			value = parseAttributeValue(context, attributeName.getValue(), attrValueObj);
		}
		if (value == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"));
		}
		// The index is optional and passed as null when absent, not as zero.
		return new KMIPAttribute(attributeName.getValue(), attributeIndex == null ? null : attributeIndex.getValue(), value);
	}

	/**
	 * Anything other than a structure is a primitive value; a structure is read by the class of
	 * the attribute name.
	 */
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException {
		// The name is never consulted for non-structure values, so a known structured attribute
		// sent as a plain value is still wrapped as Primitive.
		if (o.getType() != 1) {
			return new Primitive(o);
		}
		KMIPDataStruct struct = o.getDataStruct(4325387);
		// Names are matched exactly and case-sensitively; "Application Specific Information" is
		// read by ApplicationSpecificID.
		if ("Application Specific Information".equals(name)) {
			return new ApplicationSpecificID(context, struct);
		} else if ("Certificate Issuer".equals(name)) {
			return new CertificateIssuer(context, struct);
		} else if ("Cryptographic Parameters".equals(name)) {
			return new CryptographicParameters(context, struct);
		} else if ("Cryptographic Domain Parameters".equals(name)) {
			return new CryptographicDomainParameters(context, struct);
		} else if ("Digest".equals(name)) {
			return new Digest(context, struct);
		} else if ("Name".equals(name)) {
			return new Name(context, struct);
		} else if ("Revocation Reason".equals(name)) {
			return new RevocationReason(context, struct);
		} else if ("Usage Limits".equals(name)) {
			return new UsageLimits(context, struct);
		} else if ("Link".equals(name)) {
			return new Link(context, struct);
		} else if ("Certificate Identifier".equals(name)) {
			return new CertificateIdentifier(context, struct);
		} else if ("Certificate Subject".equals(name)) {
			return new CertificateSubject(context, struct);
		} else if (name.startsWith("x-") || name.startsWith("y-")) {
			return new CustomAttributeStructure(context, struct);
		}
		// Returns null after the hook, which parseAttribute turns into a missing-value error.
		handleUnrecognized(context, name, o);
		return null;
	}

	/**
	 * An attribute name this version does not know: the configuration decides whether it is
	 * ignored.
	 */
	protected void handleUnrecognized(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException {
		// Being protected, this can be overridden; the base version defers wholly to KMIPConfig,
		// passing the context and the attribute name.
		KMIPConfig.getInstance().ignoreUnknownFields(context, o, name);
	}
}
