/*
 * Adds the 1.2 payload forms on top of the 1.1 parser. When the 1.2 parser applies to the context,
 * Query and operations 31 to 39 map to a request or response class by direction. Every other
 * operation, or any context where 1.2 does not apply, goes to KMIPv11DefaultPayloadParser. The 1.3
 * parser extends this one, so its own forms are tried before these.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPMACRequest;
import com.ibm.tklm.kmip.payloads.KMIPMACResponse;
import com.ibm.tklm.kmip.payloads.KMIPMACVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPMACVerifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPRNGRetrieveRequest;
import com.ibm.tklm.kmip.payloads.KMIPRNGRetrieveResponse;
import com.ibm.tklm.kmip.payloads.KMIPRNGSeedRequest;
import com.ibm.tklm.kmip.payloads.KMIPRNGSeedResponse;
import com.ibm.tklm.kmip.payloads.KMIPSignRequest;
import com.ibm.tklm.kmip.payloads.KMIPSignResponse;
import com.ibm.tklm.kmip.payloads.KMIPSignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPSignatureVerifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12DecryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12DecryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12EncryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12HashRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12HashResponse;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv12QueryResponse;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Payload parser of KMIP 1.2: the cryptographic operations (Encrypt, Decrypt, Sign, Signature Verify, MAC, MAC Verify, RNG Retrieve, RNG Seed, Hash) and the 1.2 Query.
 * Operations of other versions go to the parser of the version before.
 */
public class KMIPv12DefaultPayloadParser extends KMIPv11DefaultPayloadParser {

	/**
	 * Compared with the context by useThisParserVersion on every call.
	 */
	private static final KMIPProtocolVersion PROTOCOL_VERSION_V12 = new KMIPProtocolVersion(1, 2);

	@Override
	public void init(Properties props) {
		// Only delegates, so the chain down to the base parser still receives the properties.
		super.init(props);
	}

	@Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		if (KMIPConfig.getInstance().useThisParserVersion(context, PROTOCOL_VERSION_V12)) {
			// The direction comes from the context alone; KMIPParser set it from the header before
			// parsing started.
			boolean isRequest = context.getIsRequest();
			switch (operation) {
			// Query is matched here as well as in 1.1, so under 1.2 the 1.2 classes take
			// precedence over the 1.1 ones.
			case 24:
				if (isRequest)
					return new KMIPv12QueryRequest(context, v, index, size);
				return new KMIPv12QueryResponse(context, v, index, size);
			case 31:
				if (isRequest)
					return new KMIPv12EncryptRequest(context, v, index, size);
				return new KMIPv12EncryptResponse(context, v, index, size);
			case 32:
				if (isRequest)
					return new KMIPv12DecryptRequest(context, v, index, size);
				return new KMIPv12DecryptResponse(context, v, index, size);
			// Operations 33 to 38 map to classes without a version prefix. The 1.3 parser replaces
			// 33, 34 and 35 with its own forms, while 36, 37 and 38 keep these.
			case 33:
				if (isRequest)
					return new KMIPSignRequest(context, v, index, size);
				return new KMIPSignResponse(context, v, index, size);
			case 34:
				if (isRequest)
					return new KMIPSignatureVerifyRequest(context, v, index, size);
				return new KMIPSignatureVerifyResponse(context, v, index, size);
			case 35:
				if (isRequest)
					return new KMIPMACRequest(context, v, index, size);
				return new KMIPMACResponse(context, v, index, size);
			case 36:
				if (isRequest)
					return new KMIPMACVerifyRequest(context, v, index, size);
				return new KMIPMACVerifyResponse(context, v, index, size);
			case 37:
				if (isRequest)
					return new KMIPRNGRetrieveRequest(context, v, index, size);
				return new KMIPRNGRetrieveResponse(context, v, index, size);
			case 38:
				if (isRequest)
					return new KMIPRNGSeedRequest(context, v, index, size);
				return new KMIPRNGSeedResponse(context, v, index, size);
			case 39:
				if (isRequest)
					return new KMIPv12HashRequest(context, v, index, size);
				return new KMIPv12HashResponse(context, v, index, size);
			default:
				break;
			}
		}
		// Operations with no case here, such as 8, 29 and 30, continue to the 1.1 checks.
		return super.parsePayload(context, operation, v, index, size);
	}
}
