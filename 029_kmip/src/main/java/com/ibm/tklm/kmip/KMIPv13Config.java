/*
 * Adds KMIP 1.3 to the chain of config classes. Each override first asks useThisParserVersion
 * whether the context fits 1.3; if it does not, or the context is null, it defers to
 * KMIPv12Config. Only the payload parser is replaced at this level.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;

import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;

import com.ibm.tklm.kmip.parser.KMIPv13DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;

/**
 * Configuration of KMIP 1.3: contexts at version 1.3 or later get the 1.3 parsers.
 */
public class KMIPv13Config extends KMIPv12Config {

	public static final KMIPProtocolVersion PROTOCOL_VERSION_V13 = new KMIPProtocolVersion(1,3);

	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv13DefaultPayloadParser";

	/**
	 * Created on the first 1.3 request and then reused by this config for every later one.
	 */
	protected KMIPPayloadParserInterface payloadParserV13;

	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V13)) {
			if (payloadParserV13 == null)
				payloadParserV13 = new KMIPv13DefaultPayloadParser();
			return payloadParserV13;
		}
		// Null contexts and contexts the version check refuses get the 1.2 chain's parser.
		return super.getPayloadParser(context);
	}

	@Override
	protected String getDefaultPayloadParsingClassname() {
		// Overrides the inherited default so the class name given for payload parsing is the 1.3
		// one.
		return PAYLOAD_PARSING_CLASS;
	}

	@Override
	protected KMIPProtocolVersion getLocalVersion() {
		// The version this level reports as its own.
		return PROTOCOL_VERSION_V13;
	}
}
