/*
 * Contract of the chained payload parsers: init receives configuration properties, and
 * parsePayload reads the range v[index..size), where size is an end index, not a count.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Builds the payload of a batch item from the parsed objects v[index..size) of the operation, in
 * the protocol version and direction of the parsing context.
 */
public interface KMIPPayloadParserInterface {

	void init(Properties props);

	KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException;
}
