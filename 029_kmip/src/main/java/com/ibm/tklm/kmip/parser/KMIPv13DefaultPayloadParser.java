/*
 * Top of the payload parser chain: when the 1.3 parser applies, Query, Locate and operations 31 to
 * 35 and 39 get 1.3 classes by direction. Everything else descends through the 1.2 and 1.1 parsers
 * to KMIPDefaultPayloadParser. Each level tests its own version, so under 1.3 operations 36 to 38
 * still get whatever the 1.2 parser picks.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13EncryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13HashRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13HashResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13LocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13MACRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13MACResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13SignRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13SignResponse;
import com.ibm.tklm.kmip.payloads.KMIPv13SignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv13SignatureVerifyResponse;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Payload parser of KMIP 1.3: the streaming forms of the cryptographic operations, the paged Locate and the 1.3 Query.
 * Operations of other versions go to the parser of the version before.
 */
public class KMIPv13DefaultPayloadParser extends KMIPv12DefaultPayloadParser {

	/**
	 * Version passed to useThisParserVersion to gate every case below.
	 */
	private static final KMIPProtocolVersion PROTOCOL_VERSION_V13 = new KMIPProtocolVersion(1, 3);

	@Override
	public void init(Properties props) {
		// Only delegates down the chain.
		super.init(props);
	}

	@Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		if (KMIPConfig.getInstance().useThisParserVersion(context, PROTOCOL_VERSION_V13)) {
			// KMIPParser fixes the direction for each message before any payload is read.
			boolean isRequest = context.getIsRequest();
			switch (operation) {
			// Query is overridden at every level from 1.1 to 1.3, so the newest applying version
			// decides its form.
			case 24:
				if (isRequest)
					return new KMIPv13QueryRequest(context, v, index, size);
				return new KMIPv13QueryResponse(context, v, index, size);
			// Unlike 1.1, which only overrides the Locate request, this version supplies both
			// directions of Locate.
			case 8:
				if (isRequest)
					return new KMIPv13LocateRequest(context, v, index, size);
				return new KMIPv13LocateResponse(context, v, index, size);
			case 31:
				if (isRequest)
					return new KMIPv13EncryptRequest(context, v, index, size);
				return new KMIPv13EncryptResponse(context, v, index, size);
			case 32:
				if (isRequest)
					return new KMIPv13DecryptRequest(context, v, index, size);
				return new KMIPv13DecryptResponse(context, v, index, size);
			case 33:
				if (isRequest)
					return new KMIPv13SignRequest(context, v, index, size);
				return new KMIPv13SignResponse(context, v, index, size);
			case 34:
				if (isRequest)
					return new KMIPv13SignatureVerifyRequest(context, v, index, size);
				return new KMIPv13SignatureVerifyResponse(context, v, index, size);
			// Operations 36, 37 and 38 have no case here; under 1.3 they fall through to the 1.2
			// parser.
			case 35:
				if (isRequest)
					return new KMIPv13MACRequest(context, v, index, size);
				return new KMIPv13MACResponse(context, v, index, size);
			case 39:
				if (isRequest)
					return new KMIPv13HashRequest(context, v, index, size);
				return new KMIPv13HashResponse(context, v, index, size);
			default:
				break;
			}
		}
		// Reached for unmatched operations and whenever 1.3 does not apply; the 1.2 parser then
		// runs its own version test.
		return super.parsePayload(context, operation, v, index, size);
	}
}
