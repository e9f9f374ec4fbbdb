/*
 * Adds KMIP 1.4 to the config chain, replacing the payload, attribute and base object parsers.
 * Each override first asks useThisParserVersion whether the context fits 1.4, and defers to
 * KMIPv13Config otherwise. Null contexts always defer, so they end up with whatever the lower
 * levels return. The default class names and the local version also move to 1.4.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPv14AttributeParser;
import com.ibm.tklm.kmip.parser.KMIPv14BaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv14DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;

/**
 * Configuration of KMIP 1.4: contexts at version 1.4 or later get the 1.4 parsers.
 */
public class KMIPv14Config extends KMIPv13Config {

	public static final KMIPProtocolVersion PROTOCOL_VERSION_V14 = new KMIPProtocolVersion(1,4);

	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv14DefaultPayloadParser";
	public static final String BASE_OBJECT_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv14BaseObjectParser";

	/**
	 * The payload and attribute parsers are created on first use and kept, so one config reuses a
	 * single instance of each.
	 */
	protected KMIPPayloadParserInterface payloadParserV14;
	protected KMIPAttributeParser attributeValueParserV14;

	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context) throws KMIPException {
		// Since KMIPv20Config checks for 2.0 before calling this method, a 2.0 context gets the
		// 2.0 parser and never reaches this branch.
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V14)) {
			if (payloadParserV14 == null)
				payloadParserV14 = new KMIPv14DefaultPayloadParser();
			return payloadParserV14;
		}
		// For example, a 1.3 context fails the 1.4 check here and gets the cached 1.3 payload
		// parser from KMIPv13Config.
		return super.getPayloadParser(context);
	}

	@Override
	public KMIPAttributeParser getAttributeParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V14)) {
			if (attributeValueParserV14 == null)
				attributeValueParserV14 = new KMIPv14AttributeParser();
			return attributeValueParserV14;
		}
		return super.getAttributeParser(context);
	}

	@Override
	public KMIPBaseObjectParser getBaseObjectParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V14)) {
			// A new base object parser is made on every call, unlike the cached payload and
			// attribute parsers.
			return new KMIPv14BaseObjectParser();
		}
		return super.getBaseObjectParser(context);
	}

	@Override
	protected String getDefaultBaseObjectParsingClassname() {
		// The class name used when no base object parser is named elsewhere; it matches the class
		// that getBaseObjectParser creates.
		return BASE_OBJECT_PARSING_CLASS;
	}

	@Override
	protected String getDefaultPayloadParsingClassname() {
		return PAYLOAD_PARSING_CLASS;
	}

	@Override
	protected KMIPProtocolVersion getLocalVersion() {
		// The version this level reports as its own, overriding the 1.3 value.
		return PROTOCOL_VERSION_V14;
	}
}
