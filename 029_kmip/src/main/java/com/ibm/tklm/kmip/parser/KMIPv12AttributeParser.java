/*
 * Extends the 1.1 attribute parser: under 1.2 it claims four attribute names and hands every other
 * name, type or version to KMIPv11AttributeParser. Because Cryptographic Parameters is matched
 * here, the older forms of it are reached only when 1.2 does not apply.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.attributes.AlternativeName;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.attributes.KeyValueLocation;
import com.ibm.tklm.kmip.attributes.KeyValuePresent;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Attribute parser of KMIP 1.2: Alternative Name, Key Value Present and Key Value Location, and the 1.2 Cryptographic Parameters.
 */
public class KMIPv12AttributeParser extends KMIPv11AttributeParser {

	/**
	 * Version tested against the context before any 1.2 form is used.
	 */
	private static final KMIPProtocolVersion PROTOCOL_VERSION_V12 = new KMIPProtocolVersion(1, 2);

	@Override
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException {
		// Names are compared exactly and case-sensitively; a null name or a value not of type 1
		// goes straight to super.
		if (KMIPConfig.getInstance().useThisParserVersion(context, PROTOCOL_VERSION_V12) && o != null && o.getType() == 1) {
			KMIPDataStruct struct = o.getDataStruct(4325387);
			if ("Alternative Name".equals(name)) {
				return new AlternativeName(context, struct);
			} else if ("Key Value Present".equals(name)) {
				return new KeyValuePresent(context, struct);
			} else if ("Key Value Location".equals(name)) {
				return new KeyValueLocation(context, struct);
			} else if ("Cryptographic Parameters".equals(name)) {
				return new CryptographicParametersv12(context, struct);
			}
		}
		return super.parseAttributeValue(context, name, o);
	}
}
