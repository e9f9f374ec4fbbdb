package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.KMIPBaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPBatchItemParser;
import com.ibm.tklm.kmip.parser.KMIPHeaderParser;
import com.ibm.tklm.kmip.parser.KMIPPayloadParserInterface;
import com.ibm.tklm.kmip.parser.KMIPv12AttributeParser;
import com.ibm.tklm.kmip.parser.KMIPv12BaseObjectParser;
import com.ibm.tklm.kmip.parser.KMIPv12DefaultPayloadParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

/**
 * Hands out the 1.2 parser classes when a context's protocol version is 1.2 or higher. For
 * anything lower it defers to KMIPv11Config, which keeps the older behaviour in one place.
 */
public class KMIPv12Config extends KMIPv11Config {

	/** 
	 * The default payload parser implementation is {@link KMIPv12DefaultPayloadParser}
	 */
	public static final String PAYLOAD_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv12DefaultPayloadParser";

	/** 
	 * The default base object parser implementation is {@link KMIPv12BaseObjectParser}
	 */
	public static final String BASE_OBJECT_PARSING_CLASS = "com.ibm.tklm.kmip.parser.KMIPv12BaseObjectParser";
	
	/** 
	 * The parser that handles the KMIP header structure.
	 */
	protected KMIPHeaderParser headerParserv2;
	
	/** 
	 * The parser that handles the KMIP Batch Item structure.
	 */
	protected KMIPBatchItemParser batchItemParserv2;
	
	/** 
	 * The parser that handles the KMIP Payload structure
	 */
	protected KMIPPayloadParserInterface payloadParserv2;
	
	/**
	 * An attribute value parser
	 */
	protected KMIPAttributeParser attributeValueParserv2;
	
	/** An instance of {@link com.ibm.tklm.kmip.util.Utilities}
	 * which is a factory for the default parsing implementation classes. 
	 */
	protected Utilities utilities;
	
	/**
	 * The lowest KMIPProtocolVersion for which this config returns its own parsers. 
	 */
	protected KMIPProtocolVersion protocolVersionv2 = new KMIPProtocolVersion(
			KMIPv12.VERSION_MAJOR,
			KMIPv12.VERSION_MINOR
			);

	/**
	 * No setup is needed because every parser field is filled on first use.
	 */
	public KMIPv12Config() {
		// default constructor
	}

	/**
	 * Checks whether the context's protocol version is 1.2 or later.
	 */
	@Override
	protected boolean getCurrentParserVersion(
			ParsingContext context) {

		boolean result = false;
		if (context != null) {
			// ">= 0" makes any later version also take the 1.2 parsers; for example, 1.3 qualifies
			// while 1.1 does not. A null context leaves the result false.
			result = context.getVersion().compareTo(protocolVersionv2) >= 0;
		}
		return result;
		
	}

	/**
	 * Returns the instance of the {@link KMIPBatchItemParser} implementation
	 * 
	 * @return an instance of {@link KMIPBatchItemParser}
	 */
	@Override
	public KMIPBatchItemParser getBatchItemParser(ParsingContext context)
			throws KMIPException {

		KMIPBatchItemParser result = null;

		// A null context or a version below 1.2 falls through to the superclass, so older requests
		// never receive the v2 instance.
		if (context != null && getCurrentParserVersion(context)) {
			if (batchItemParserv2 == null) {
				// The 1.2 path reuses the plain KMIPBatchItemParser class but keeps its own cached
				// instance, separate from the one the superclass holds.
				batchItemParserv2 = new KMIPBatchItemParser();
			}
			result = batchItemParserv2;
		} else {
			result = super.getBatchItemParser(context);
		}

		return result;
	}

	/**
	 * Returns the instance of the {@link KMIPAttributeParser} implementation for
	 * protocol version 1.2 and later
	 * 
	 * @return an instance of {@link KMIPAttributeParser}
	 */
	@Override
	public KMIPAttributeParser getAttributeParser(
			ParsingContext context) throws KMIPException {

		KMIPAttributeParser result = null;
		if (context != null && getCurrentParserVersion(context)) {
			if (attributeValueParserv2 == null) {
				// Created once and then shared by every later context at 1.2 or above.
				attributeValueParserv2 = new KMIPv12AttributeParser();
			}
			result = attributeValueParserv2;
		} else {
			result = super.getAttributeParser(context);
		}

		return result;
	}

	/**
	 * Returns the instance of the {@link KMIPPayloadParserInterface} implementation
	 * 
	 * @return an instance of {@link KMIPPayloadParserInterface}
	 */
	@Override
	public KMIPPayloadParserInterface getPayloadParser(ParsingContext context)
			throws KMIPException {

		KMIPPayloadParserInterface result = null;

		if (context != null && getCurrentParserVersion(context)) {
			if (payloadParserv2 == null) {
				payloadParserv2 = new KMIPv12DefaultPayloadParser();
			}
			return new KMIPv12DefaultPayloadParser();
		} else {
			result = super.getPayloadParser(context);
		}

		return result;
	}

	/**
	 * Returns the instance of the {@link KMIPBaseObjectParser} implementation
	 * 
	 * @return an instance of {@link KMIPBaseObjectParser}
	 */
	@Override
	public KMIPBaseObjectParser getBaseObjectParser(
			ParsingContext context) throws KMIPException {

		if (context != null && getCurrentParserVersion(context)) {
			// Each call builds a fresh KMIPv12BaseObjectParser. Nothing is cached on this path, so
			// no state carries over between calls.
			return new KMIPv12BaseObjectParser();
		} else {
			return super.getBaseObjectParser(context);
		}
	}

	/**
	 * Returns the instance of the {@link Utilities} helper class
	 */
	@Override
	public Utilities getUtilitiesInstance(ParsingContext context)
			throws KMIPException {
		
		// The Utilities instance is the same for every protocol version, so the context is not
		// consulted here.
		if (utilities == null) {
			utilities = Utilities.getInstance();
		}
		return utilities;
	}

	/**
	 * 
	 * @return <code>true</code> if this config should
	 *         return parsers supporting protocol version 1.2 or later.
	 */
	@Override
	public boolean useThisParserVersion(ParsingContext context) {

		// Uses the same 1.2-or-later rule as the getters, so this answer always agrees with which
		// parsers they return.
		return getCurrentParserVersion(context);
	}

	/**
	 * Returns the name of the default implementation class
	 * for the {@link KMIPPayloadParserInterface}
	 * 
	 * @return the name of the default implementation class
	 * for the {@link KMIPPayloadParserInterface}
	 */
	@Override
	protected String getDefaultPayloadParsingClassname() {
		// Overrides the superclass default so that the 1.2 payload parser class name is the one
		// reported.
		return PAYLOAD_PARSING_CLASS;
	}

	/**
	 * Returns the name of the default implementation class
	 * for the {@link KMIPBaseObjectParser}
	 * 
	 * @return the name of the default implementation class
	 * for the {@link KMIPBaseObjectParser}
	 */
	@Override
	protected String getDefaultBaseObjectParsingClassname() {
		// Overrides the superclass default so that the 1.2 base object parser class name is the
		// one reported.
		return BASE_OBJECT_PARSING_CLASS;
	}
}
