/*
 * Turns the members of a decoded payload structure into a typed request or response payload
 * object, picked by operation code and message direction. The `parse` method reads `isRequest()`
 * from the header and, for codes 1 to 28, constructs the matching payload class over the list
 * slice from `start` to `end` (exclusive). Codes 26 to 28 exist only as requests, so their
 * response direction is rejected with a `KMIPException`. Any other code goes to
 * `parseUnrecognized`, which logs and throws. The only shared state is the static logger.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Keeps no per-instance state, and `init` ignores its properties, so an instance can parse as soon
 * as it is constructed.
 */
public class KMIPDefaultPayloadParser implements KMIPPayloadParserInterface {
	/**
	 * Shared by all instances; within this class it is written to only when an operation code is
	 * unrecognized.
	 */
	private static Logger logger = Logger.getLogger(KMIPDefaultPayloadParser.class.getName());
	
	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayloadParserInterface#init(java.util.Properties)
	 */
	@Override
	public void init(Properties init_props) {
		// not used
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayloadParserInterface#parse(com.ibm.tklm.kmip.KMIPHeader, int, java.util.ArrayList, int, int)
	 */
	@Override
	public KMIPPayload parse(KMIPHeader header, int operation,
			ArrayList<KMIPDataTypeObject> list, int start, int end)
			throws KMIPException {
		
		// Every branch below either assigns this or throws, which satisfies Java's
		// definite-assignment check at the return.
		KMIPPayload retval;
		
		// Read once so that each case only has to choose between the Request and Response class
		// for the same code.
		boolean isRequest = header.isRequest();
		// operation codes as defined by KMIP
		switch(operation) {
		// Each payload constructor walks `list` from `start` up to `end` itself and throws
		// `KMIPException` on bad members. For example, operation 15 with a request header yields a
		// `KMIPDeleteAttributeRequest`, whose `getOperation()` also returns 15.
		case 1: if (isRequest) retval = new KMIPCreateRequest(list, start, end);
						else retval = new KMIPCreateResponse(list, start, end);
			break;
		case 2: if (isRequest) retval = new KMIPCreateKeyPairRequest(list, start, end);
						else retval = new KMIPCreateKeyPairResponse(list, start, end);
			break;
		case 3: if (isRequest) retval = new KMIPRegisterRequest(list, start, end);
						else retval = new KMIPRegisterResponse(list, start, end);
			break;
		case 4: if (isRequest) retval = new KMIPRekeyRequest(list, start, end);
						else retval = new KMIPRekeyResponse(list, start, end);
			break;
		case 5: if (isRequest) retval = new KMIPDeriveKeyRequest(list, start, end);
						else retval = new KMIPDeriveKeyResponse(list, start, end);
			break;
		case 6: if (isRequest) retval = new KMIPCertifyRequest(list, start, end);
						else retval = new KMIPCertifyResponse(list, start, end);
			break;
		case 7: if (isRequest) retval = new KMIPRecertifyRequest(list, start, end);
						else retval = new KMIPRecertifyResponse(list, start, end);
			break;
		case 8: if (isRequest) retval = new KMIPLocateRequest(list, start, end);
						else retval = new KMIPLocateResponse(list, start, end);
			break;
		case 9: if (isRequest) retval = new KMIPCheckRequest(list, start, end);
						else retval = new KMIPCheckResponse(list, start, end);
			break;
		case 10: if (isRequest) retval = new KMIPGetRequest(list, start, end);
						else retval = new KMIPGetResponse(list, start, end);
			break;
		case 11: if (isRequest) retval = new KMIPGetAttributesRequest(list, start, end);
						else retval = new KMIPGetAttributesResponse(list, start, end);
			break;
		case 12: if (isRequest) retval = new KMIPGetAttributeListRequest(list, start, end);
						else retval = new KMIPGetAttributeListResponse(list, start, end);
			break;
		case 13: if (isRequest) retval = new KMIPAddAttributeRequest(list, start, end);
						else retval = new KMIPAddAttributeResponse(list, start, end);
			break;
		case 14: if (isRequest) retval = new KMIPModifyAttributeRequest(list, start, end);
						else retval = new KMIPModifyAttributeResponse(list, start, end);
			break;
		case 15: if (isRequest) retval = new KMIPDeleteAttributeRequest(list, start, end);
						else retval = new KMIPDeleteAttributeResponse(list, start, end);
			break;
		case 16: if (isRequest) retval = new KMIPObtainLeaseRequest(list, start, end);
						else retval = new KMIPObtainLeaseResponse(list, start, end);
			break;
		case 17: if (isRequest) retval = new KMIPGetUsageAllocationRequest(list, start, end);
						else retval = new KMIPGetUsageAllocationResponse(list, start, end);
			break;
		case 18: if (isRequest) retval = new KMIPActivateRequest(list, start, end);
						else retval = new KMIPActivateResponse(list, start, end);
			break;
		case 19: if (isRequest) retval = new KMIPRevokeRequest(list, start, end);
						else retval = new KMIPRevokeResponse(list, start, end);
			break;
		case 20: if (isRequest) retval = new KMIPDestroyRequest(list, start, end);
						else retval = new KMIPDestroyResponse(list, start, end);
			break;
		case 21: if (isRequest) retval = new KMIPArchiveRequest(list, start, end);
						else retval = new KMIPArchiveResponse(list, start, end);
			break;
		case 22: if (isRequest) retval = new KMIPRecoverRequest(list, start, end);
						else retval = new KMIPRecoverResponse(list, start, end);
			break;
		case 23: if (isRequest) retval = new KMIPValidateRequest(list, start, end);
						else retval = new KMIPValidateResponse(list, start, end);
			break;
		case 24: if (isRequest) retval = new KMIPQueryRequest(list, start, end);
						else retval = new KMIPQueryResponse(list, start, end);
			break;
		case 25: if (isRequest) retval = new KMIPCancelRequest(list, start, end);
						else retval = new KMIPCancelResponse(list, start, end);
			break;
		// Codes 26, 27 and 28 have a request class only. Their response direction throws with
		// error code 4, and the message is formatted with the operation's name.
		case 26: if (isRequest) retval = new KMIPPollRequest(list, start, end);
				else throw new KMIPException(4, MessageFormat.format(Messages.getString("KMIPPayload.0"), "Poll Response"));
			break;
		case 27: if (isRequest) retval = new KMIPNotifyRequest(list, start, end);
				else throw new KMIPException(4, MessageFormat.format(Messages.getString("KMIPPayload.0"), "Notify Response"));
			break;
		case 28: if (isRequest) retval = new KMIPPutRequest(list, start, end);
				else throw new KMIPException(4, MessageFormat.format(Messages.getString("KMIPPayload.0"), "Put Response"));
			break;
		// Reached for 0, negative values and anything above 28. Because `parseUnrecognized` is
		// public, non-final and called through `this`, a subclass can override it to accept
		// further codes.
		default: retval = parseUnrecognized(header, operation, list, start, end);
		}
		
		// Null is never returned; unknown or unsupported input ends in an exception instead.
		return retval;
	}

	/**
	 * Handles an operation code this parser does not know: logs it and throws.
	 */
	public KMIPPayload parseUnrecognized(KMIPHeader header, int operation,
			ArrayList<KMIPDataTypeObject> list, int start, int end)
			throws KMIPException {
		// Used only for the log line below; the thrown exception carries neither the direction nor
		// the code.
		boolean isRequest = header.isRequest();
		// Logs the code in hex along with the direction, since this log entry is the only record
		// of which value was rejected.
		logger.error(MessageFormat.format(Messages.getString("KMIPPayload.3"), Utilities.intToHex(operation), isRequest));
		// Always throws, so the declared `KMIPPayload` return type serves only to let `parse`
		// assign the call's result.
		throw new KMIPException(4, Messages.getString("KMIPPayload.4"));
	}

}
