/*
 * Defines how a payload parser is set up and then used: it is configured through init with
 * Properties, and parse turns a slice of decoded objects into one KMIPPayload.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Builds the payload of a batch item from the parsed objects list[start..end) of the operation;
 * the header tells request from response.
 */
public interface KMIPPayloadParserInterface {

	void init(Properties props);

	/**
	 * end is exclusive, matching the half-open range in the interface comment, and any failure is
	 * reported as a KMIPException.
	 */
	KMIPPayload parse(KMIPHeader header, int operation, ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException;
}
