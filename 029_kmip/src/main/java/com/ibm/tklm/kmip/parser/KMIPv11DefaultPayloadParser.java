/*
 * Picks the payload class for an operation and direction. When the 1.1 parser applies to the
 * context, operations 24, 8, 29 and 30 get 1.1 classes, and anything not matched falls through to
 * KMIPDefaultPayloadParser. Later version parsers extend this one and call it through super, so
 * the newest matching version wins.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11DiscoverVersionsResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv11RekeyKeyPairResponse;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Payload parser of KMIP 1.1: Discover Versions, Re-key Key Pair and the 1.1 forms of Query and Locate.
 * Operations of other versions go to the parser of the version before.
 */
public class KMIPv11DefaultPayloadParser extends KMIPDefaultPayloadParser {

	private static final KMIPProtocolVersion PROTOCOL_VERSION_V11 = new KMIPProtocolVersion(1, 1);

	@Override
	public void init(Properties props) {
		// Only delegates; no 1.1-specific properties are read.
		super.init(props);
	}

	@Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		if (KMIPConfig.getInstance().useThisParserVersion(context, PROTOCOL_VERSION_V11)) {
			// Read once from the context, which KMIPParser sets from the header before any payload
			// is parsed.
			boolean isRequest = context.getIsRequest();
			switch (operation) {
			case 24:
				if (isRequest)
					return new KMIPv11QueryRequest(context, v, index, size);
				return new KMIPv11QueryResponse(context, v, index, size);
			case 8:
				if (isRequest)
					return new KMIPv11LocateRequest(context, v, index, size);
				// Locate has no 1.1 response form here, so a Locate response breaks out and is
				// read by the superclass.
				break;
			case 29:
				if (isRequest)
					return new KMIPv11RekeyKeyPairRequest(context, v, index, size);
				return new KMIPv11RekeyKeyPairResponse(context, v, index, size);
			case 30:
				if (isRequest)
					return new KMIPv11DiscoverVersionsRequest(context, v, index, size);
				return new KMIPv11DiscoverVersionsResponse(context, v, index, size);
			default:
				break;
			}
		}
		// Also reached when useThisParserVersion rejects 1.1 for this context.
		return super.parsePayload(context, operation, v, index, size);
	}
}
