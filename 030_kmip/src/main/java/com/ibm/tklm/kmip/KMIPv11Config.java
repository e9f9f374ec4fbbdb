/*
 * Picks the version 1.1 parsers for any parsing context whose protocol version is 1.1 or higher.
 * For a lower version or a null context it falls back to the KMIPConfig parent. The batch-item and
 * attribute parsers are built on first use and then reused from fields. The payload and
 * base-object getters hand out a new parser on each call. The utilities instance is cached once
 * and shared whatever the context.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPBatchItemParser;
import com.ibm.tklm.kmip.parser.KMIPHeaderParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPv11AttributeParser;
import com.ibm.tklm.kmip.parser.KMIPv11BaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv11DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

public class KMIPv11Config extends KMIPConfig {
	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv11DefaultPayloadParser";
	public static final String BASE_OBJECT_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv11BaseObjectParser";

	protected KMIPHeaderParser headerParserv2;
	protected KMIPBatchItemParser batchItemParserv2;
	protected KMIPPayloadParserInterface payloadParserv2;
	protected KMIPAttributeParser attributeValueParserv2;
	protected Utilities utilities;
	protected KMIPProtocolVersion protocolVersionv2 = new KMIPProtocolVersion(1, 1);	/* Lowest version handled by the v1.1 parsers */

	/**
	 * True only when the context version compares at or above 1.1: for example 1.2 gives true and
	 * 1.0 gives false. A null context gives false, which routes every caller to the parent's
	 * parsers.
	 */
	protected boolean getCurrentParserVersion(ParsingContext cxt) {
		if (cxt != null) {
			return ((cxt.getVersion().compareTo(protocolVersionv2) >= 0));
		}
		return false;
	}

	@Override
	public KMIPBatchItemParser getBatchItemParser(ParsingContext cxt) throws KMIPException {
		if (cxt != null) {
			if (getCurrentParserVersion(cxt)) {
				// Built on the first 1.1 request; later calls with any context of 1.1 or higher
				// get this same object back.
				if (batchItemParserv2 == null) {
					batchItemParserv2 = new KMIPBatchItemParser();
				} 
				return batchItemParserv2;
			}
		}
		return super.getBatchItemParser(cxt);
	}

	@Override
	public KMIPAttributeParser getAttributeParser(ParsingContext cxt) throws KMIPException {
		if (cxt != null) {
			if (getCurrentParserVersion(cxt)) {
				if (attributeValueParserv2 == null) {
					attributeValueParserv2 = new KMIPv11AttributeParser();
				} 
				return attributeValueParserv2;
			}
		}
		return super.getAttributeParser(cxt);
	}
	
	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext cxt) throws KMIPException {
		if (cxt != null) {
			if (getCurrentParserVersion(cxt)) {
				if (payloadParserv2 == null) {
					payloadParserv2 = new KMIPv11DefaultPayloadParser();
				} 
				// Each call returns its own parser instance, not the one kept in the field.
				return new KMIPv11DefaultPayloadParser();
			}
		}
		return super.getPayloadParser(cxt);
	}
	
	@Override
	public KMIPBaseObjectParser getBaseObjectParser(ParsingContext cxt) throws KMIPException {
		if (cxt != null) {
			if (getCurrentParserVersion(cxt)) {
				return new KMIPv11BaseObjectParser();
			}
		}
		return super.getBaseObjectParser(cxt);
	}
	
	@Override
	public Utilities getUtilitiesInstance(ParsingContext cxt) throws KMIPException {
		// The context is not consulted, so every version shares the one Utilities instance.
		if (utilities == null) {
			utilities = Utilities.getInstance();
		}
		return utilities;
	}
	
	@Override
	public boolean useThisParserVersion(ParsingContext cxt) {
		// Uses the same at-or-above-1.1 test that the parser getters use.
		return getCurrentParserVersion(cxt);
	}

	@Override
	protected String getDefaultPayloadParsingClassname() {
		return PAYLOAD_PARSING_CLASS;
	}

	@Override
	protected String getDefaultBaseObjectParsingClassname() {
		return BASE_OBJECT_PARSING_CLASS;
	}

}
