/*
 * Tops the config chain with KMIP 2.0, which has the same shape as the 1.4 level. Each parser
 * getter checks the context against 2.0 with useThisParserVersion and falls back to KMIPv14Config
 * when the check fails or the context is null. Payload and attribute parsers are cached per
 * config, while base object parsers are made anew on every call.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPv20AttributeParser;
import com.ibm.tklm.kmip.parser.KMIPv20BaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv20DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;

/**
 * Configuration of KMIP 2.0: contexts at version 2.0 or later get the 2.0 parsers.
 */
public class KMIPv20Config extends KMIPv14Config {

	public static final KMIPProtocolVersion PROTOCOL_VERSION_V20 = new KMIPProtocolVersion(2,0);

	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv20DefaultPayloadParser";
	public static final String BASE_OBJECT_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv20BaseObjectParser";

	/**
	 * Created on the first 2.0 request and then reused by this config.
	 */
	protected KMIPPayloadParserInterface payloadParserV20;
	/**
	 * Kept apart from the 1.4 attribute parser field, so a config that serves both versions holds
	 * one of each.
	 */
	protected KMIPAttributeParser attributeValueParserV20;

	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context) throws KMIPException {
		// This is the first check in the chain, so a context that fits 2.0 never reaches the 1.4
		// or 1.3 branches.
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V20)) {
			if (payloadParserV20 == null)
				payloadParserV20 = new KMIPv20DefaultPayloadParser();
			return payloadParserV20;
		}
		// A context the 2.0 check refuses is passed down to the 1.4 check and then further, until
		// some level accepts it.
		return super.getPayloadParser(context);
	}

	@Override
	public KMIPAttributeParser getAttributeParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V20)) {
			if (attributeValueParserV20 == null)
				attributeValueParserV20 = new KMIPv20AttributeParser();
			return attributeValueParserV20;
		}
		return super.getAttributeParser(context);
	}

	@Override
	public KMIPBaseObjectParser getBaseObjectParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V20)) {
			// A new base object parser on each call, as in KMIPv14Config.
			return new KMIPv20BaseObjectParser();
		}
		return super.getBaseObjectParser(context);
	}

	@Override
	protected String getDefaultBaseObjectParsingClassname() {
		// Overrides the 1.4 default, so the fallback class name is the 2.0 one.
		return BASE_OBJECT_PARSING_CLASS;
	}

	@Override
	protected String getDefaultPayloadParsingClassname() {
		return PAYLOAD_PARSING_CLASS;
	}

	@Override
	protected KMIPProtocolVersion getLocalVersion() {
		// Reported as this config's own version instead of 1.4.
		return PROTOCOL_VERSION_V20;
	}
}
