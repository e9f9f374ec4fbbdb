/*
 * Attribute values are tried here first under 1.1 rules and otherwise passed up to
 * KMIPAttributeParser. Later version parsers reach this one through super.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.X509CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Attribute parser of KMIP 1.1: the 1.1 Digest (with its key format type) and the X.509 certificate attributes.
 */
public class KMIPv11AttributeParser extends KMIPAttributeParser {

	/**
	 * Version handed to useThisParserVersion to decide whether the 1.1 forms apply to the context.
	 */
	private static final KMIPProtocolVersion PROTOCOL_VERSION_V11 = new KMIPProtocolVersion(1, 1);

	@Override
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException {
		if (KMIPConfig.getInstance().useThisParserVersion(context, PROTOCOL_VERSION_V11) && o != null && o.getType() == 1) {
			// getDataStruct(4325387) runs before any name is compared, so it is called for every
			// non-null type-1 value under this version, including names that then fall through to
			// super.
			KMIPDataStruct struct = o.getDataStruct(4325387);
			if ("Digest".equals(name)) {
				return new Digestv11(context, struct);
			} else if ("X.509 Certificate Identifier".equals(name)) {
				return new X509CertificateIdentifier(context, struct);
			} else if ("X.509 Certificate Subject".equals(name)) {
				return new X509CertificateSubject(context, struct);
			} else if ("X.509 Certificate Issuer".equals(name)) {
				return new X509CertificateIssuer(context, struct);
			}
		}
		return super.parseAttributeValue(context, name, o);
	}
}
