/*
 * Wraps the payloads package's parser so that it can be used through the parser package's own
 * interface.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Payload parser of KMIP 1.0, the base of the version parsers: the 1.0 payloads are built by the
 * payloads package's parser. Batch items call it through parse(header, ...), which sets up the
 * parsing context and goes through parsePayload, so version parsers handle their own operations
 * first.
 */
public class KMIPDefaultPayloadParser implements KMIPPayloadParserInterface, com.ibm.tklm.kmip.payloads.KMIPPayloadParserInterface {

	/**
	 * Both init and parsePayload go to this one instance, so settings given to init apply to every
	 * later parse.
	 */
	private com.ibm.tklm.kmip.payloads.KMIPDefaultPayloadParser v10Parser = new com.ibm.tklm.kmip.payloads.KMIPDefaultPayloadParser();

	public void init(Properties props) {
		v10Parser.init(props);
	}

	public KMIPPayload parse(KMIPHeader header, int operation, ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException {
		// The context is taken from configuration for this header and marked as request or
		// response before parsing starts.
		ParsingContext context = KMIPConfig.getInstance().getParsingContext(header);
		context.setIsRequest(header.isRequest());
		return parsePayload(context, operation, list, start, end);
	}

	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// Uses the header held by the context rather than taking a header argument.
		return v10Parser.parse(context.getHeader(), operation, v, index, size);
	}
}
