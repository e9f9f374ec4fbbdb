/*
 * Top of the attribute parser chain: under 1.4 it builds the 1.4 Cryptographic Parameters and the
 * Random Number Generator attribute, and passes everything else to the 1.2 parser.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv14Config;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv14;
import com.ibm.tklm.kmip.attributes.RandomNumberGenerator;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

/**
 * Attribute parser of KMIP 1.4: the 1.4 Cryptographic Parameters and the Random Number Generator attribute of 1.3.
 */
public class KMIPv14AttributeParser extends KMIPv12AttributeParser {

	@Override
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException {
		// Uses the shared KMIPv14Config constant instead of a local version field; a null value or
		// one not of type 1 goes straight to super.
		if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv14Config.PROTOCOL_VERSION_V14) && o != null && o.getType() == 1) {
			KMIPDataStruct struct = o.getDataStruct(4325387);
			if ("Cryptographic Parameters".equals(name)) {
				return new CryptographicParametersv14(context, struct);
			} else if ("Random Number Generator".equals(name)) {
				return new RandomNumberGenerator(context, struct);
			}
		}
		return super.parseAttributeValue(context, name, o);
	}
}
