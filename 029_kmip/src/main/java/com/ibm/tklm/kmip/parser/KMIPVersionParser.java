/*
 * Builds the header's protocol version directly from the structure, passing the parsing context on
 * to KMIPProtocolVersion.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

/**
 * Reads the Protocol Version structure of a message header.
 */
public class KMIPVersionParser {

	public KMIPProtocolVersion parseVersion(ParsingContext context, KMIPDataStruct struct) throws KMIPException {
		return new KMIPProtocolVersion(context, struct);
	}
}
