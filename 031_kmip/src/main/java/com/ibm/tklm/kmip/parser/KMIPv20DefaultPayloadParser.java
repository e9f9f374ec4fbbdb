/*
 * Extends the v1.4 payload parser with v2.0 payload classes for the create, key pair, register,
 * attribute, locate, rekey, derive, certify and query operations. When the global configuration
 * selects the v2.0 parser for the context, parsePayload picks each operation's request or response
 * class by the context's request flag. All other operations, and all parsing when v2.0 is not
 * selected, go to the v1.4 parser, which can fall back further to v1.3. Each payload class reads
 * the shared element list from the given index up to size.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv20Config;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPv20AddAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20AddAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20CreateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20DeleteAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20DeleteAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20DeriveKeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20DeriveKeyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributeListRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributeListResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributesRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20GetAttributesResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20LocateRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20LocateResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20ModifyAttributeRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20ModifyAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RecertifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RecertifyResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RegisterRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RegisterResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyKeyPairRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyKeyPairResponse;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv20RekeyResponse;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPv20DefaultPayloadParser extends KMIPv14DefaultPayloadParser {

	private static Logger logger = Logger.getLogger(KMIPv20DefaultPayloadParser.class.getName());


	@Override
	public void init(Properties props) {
		// Adds no settings of its own; all configuration is handled by the parent chain.
		super.init(props);
	}	

	@Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int ii, int size) throws KMIPException {	
		if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv20Config.PROTOCOL_VERSION_V20)){

			// Read once for all cases: true builds the operation's Request class and false builds
			// its Response class.
			boolean isRequest = context.getIsRequest();
			// Query (24) is also handled by the v1.4 parser. Because this check runs before
			// delegating, the v2.0 Query class is used whenever v2.0 is selected.
			switch (operation) {
			// Create
			case 1:		
				logger.debug("Parsing KMIP v2.0 Create");
				return (isRequest) ? new KMIPv20CreateRequest(context, v, ii, size) : new KMIPv20CreateResponse(context, v, ii, size);	
			// Create Key Pair
			case 2:
				logger.debug("Parsing KMIP v2.0 Create Key Pair");
				return (isRequest) ? new KMIPv20CreateKeyPairRequest(context, v, ii, size) : new KMIPv20CreateKeyPairResponse(context, v, ii, size);	
			// Register
			case 3:
				logger.debug("Parsing KMIP v2.0 Register");
				return (isRequest) ? new KMIPv20RegisterRequest(context, v, ii, size) : new KMIPv20RegisterResponse(context, v, ii, size);	
			// Add Attribute
			case 13:
				logger.debug("Parsing KMIP v2.0 Add Attribute");
				return (isRequest) ? new KMIPv20AddAttributeRequest(context, v, ii, size) : new KMIPv20AddAttributeResponse(context, v, ii, size);				
			// Modify Attribute
			case 14:
				logger.debug("Parsing KMIP v2.0 Modify attribute");
				return (isRequest) ? new KMIPv20ModifyAttributeRequest(context, v, ii, size) : new KMIPv20ModifyAttributeResponse(context, v, ii, size);				
			// Delete Attribute
			case 15:
				logger.debug("Parsing KMIP v2.0 Delete attribute");
				return (isRequest) ? new KMIPv20DeleteAttributeRequest(context, v, ii, size) : new KMIPv20DeleteAttributeResponse(context, v, ii, size);				
			// Locate
			case 8:
				logger.debug("Parsing KMIP v2.0 Locate attribute");
				return (isRequest) ? new KMIPv20LocateRequest(context, v, ii, size) : new KMIPv20LocateResponse(context, v, ii, size);				
			// Get Attributes
			case 11:
				logger.debug("Parsing KMIP v2.0 Get Attributes attribute");
				return (isRequest) ? new KMIPv20GetAttributesRequest(context, v, ii, size) : new KMIPv20GetAttributesResponse(context, v, ii, size);				
			// Get Attribute List
			case 12:
				logger.debug("Parsing KMIP v2.0 Get Attribute List attribute");
				return (isRequest) ? new KMIPv20GetAttributeListRequest(context, v, ii, size) : new KMIPv20GetAttributeListResponse(context, v, ii, size);				
			// Re-key
			case 4:
				logger.debug("Parsing KMIP v2.0 Re-Key attribute");
				return (isRequest) ? new KMIPv20RekeyRequest(context, v, ii, size) : new KMIPv20RekeyResponse(context, v, ii, size);				
			// Re-key Key Pair
			case 29:
				logger.debug("Parsing KMIP v2.0 ReKey Key Pair attribute");
				return (isRequest) ? new KMIPv20RekeyKeyPairRequest(context, v, ii, size) : new KMIPv20RekeyKeyPairResponse(context, v, ii, size);	
			// Derive Key
			case 5:
				logger.debug("Parsing KMIP v2.0 Derive Key attribute");
				return (isRequest) ? new KMIPv20DeriveKeyRequest(context, v, ii, size) : new KMIPv20DeriveKeyResponse(context, v, ii, size);				
			// Certify
			case 6:
				logger.debug("Parsing KMIP v2.0 Certify");
				return (isRequest) ? new KMIPv20CertifyRequest(context, v, ii, size) : new KMIPv20CertifyResponse(context, v, ii, size);				
			// Re-certify
			case 7:
				logger.debug("Parsing KMIP v2.0 Re-Certify attribute");
				return (isRequest) ? new KMIPv20RecertifyRequest(context, v, ii, size) : new KMIPv20RecertifyResponse(context, v, ii, size);				
			// Query
			case 24:
				logger.debug("Parsing KMIP v2.0 Query");
				return (isRequest) ? new KMIPv20QueryRequest(context, v, ii, size) : new KMIPv20QueryResponse(context, v, ii, size);		
			default:
				break;
			}
		}
		// Reached for operations not listed here, such as Sign and Signature Verify, and whenever
		// v2.0 is not selected. Sign then gets its v1.4 class only if the configuration also
		// selects v1.4 for the same context; otherwise it falls through to v1.3.
		return	super.parsePayload(context, operation, v, ii, size);			

	}


}
