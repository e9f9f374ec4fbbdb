/*
 * Parses attribute values for protocol version 2.1 by passing every call on to the version 2.0
 * attribute parser, so its results match that parser for every input.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv21Config;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import org.apache.log4j.Logger;

public class KMIPv21AttributeParser extends KMIPv20AttributeParser {

	private static Logger logger = Logger.getLogger(KMIPv21AttributeParser.class.getName());

	@Override
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name, KMIPDataTypeObject o) throws KMIPException
	{
		if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv21Config.PROTOCOL_VERSION_V21)) {
			if (o != null && o.getType() == 1) {
				// no v2.1 specific handling; falls through to the v2.0 parser
			}
		}
		// Reached whatever the protocol version, the value's type or a null object; handling a
		// null object is left to the 2.0 parser.
		return super.parseAttributeValue(context, name, o);
	}

}
