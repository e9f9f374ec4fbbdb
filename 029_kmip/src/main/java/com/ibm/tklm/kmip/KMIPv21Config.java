/*
 * Configuration for KMIP 2.1. It extends the 2.0 configuration and, in each parser getter, uses
 * the 2.1 parser when the context's version is at least 2.1; for earlier versions or a null
 * context it calls the superclass. Its local version is 2.1, so contexts it builds are stamped
 * 2.1.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPBatchItemParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPv20BaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv21AttributeParser;
import com.ibm.tklm.kmip.parser.KMIPv21DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

public class KMIPv21Config extends KMIPv20Config {

	/**
	 * The threshold passed to useThisParserVersion in every override below.
	 */
	public static final KMIPProtocolVersion PROTOCOL_VERSION_V21 = new KMIPProtocolVersion(2,1);

	protected KMIPBatchItemParser batchItemParserv21;
	protected KMIPPayloadParserInterface payloadParserv21;
	protected KMIPAttributeParser attributeValueParserv21;
	/**
	 * Hides the field of the same name declared in KMIPConfig, so code in this class that refers
	 * to utilities sees this field.
	 */
	protected Utilities utilities;


	@Override
	public KMIPBatchItemParser getBatchItemParser(ParsingContext context) throws KMIPException {
		// A 2.1 context uses the cached batch item parser below, while a 2.0 context falls through
		// to KMIPv20Config.
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V21)) {
			if (batchItemParserv21 == null) 
				batchItemParserv21 = new KMIPBatchItemParser();
			return batchItemParserv21;
		}
		return super.getBatchItemParser(context);
	}

	@Override
	public KMIPAttributeParser getAttributeParser(ParsingContext context) throws KMIPException {
		if (context  != null && useThisParserVersion(context, PROTOCOL_VERSION_V21)) {
			if (attributeValueParserv21 == null)
				attributeValueParserv21 = new KMIPv21AttributeParser();
			return attributeValueParserv21;
		}
		return super.getAttributeParser(context);
	}

	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V21)) {
			if (payloadParserv21 == null)
				payloadParserv21 = new KMIPv21DefaultPayloadParser();
			// On the 2.1 path, a new KMIPv21DefaultPayloadParser is returned on each call.
			return new KMIPv21DefaultPayloadParser();
		}
		return super.getPayloadParser(context);
	}

	@Override
	public KMIPBaseObjectParser getBaseObjectParser(ParsingContext context) throws KMIPException {
		if (context != null && useThisParserVersion(context, PROTOCOL_VERSION_V21)) {
			// Contexts at 2.1 or above get a new KMIPv20BaseObjectParser on each call, with no
			// caching.
			return new KMIPv20BaseObjectParser();
		}
		
		return super.getBaseObjectParser(context);
	}

	@Override
	protected KMIPProtocolVersion getLocalVersion() {
		// Used by getParsingContext and by the unknown-field version check in KMIPConfig.
		return PROTOCOL_VERSION_V21;
	}


}
