/*
 * Extends the v1.3 payload parser with v1.4 payload classes for the Query, Sign and Signature
 * Verify operations. parsePayload takes these branches only when the global configuration says the
 * v1.4 parser applies to the context. Every other operation, and every operation when v1.4 is not
 * selected, falls through to the v1.3 parser.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv14Config;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPv14QueryRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14QueryResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14SignRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14SignResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14SignatureVerifyRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14SignatureVerifyResponse;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPv14DefaultPayloadParser extends KMIPv13DefaultPayloadParser {

	private static Logger logger = Logger.getLogger(KMIPv14DefaultPayloadParser.class.getName());

	@Override
	public void init(Properties props) {
		super.init(props);
	}	

	@Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int ii, int size) throws KMIPException {	
		// The context's request flag picks the request or response class. Both classes receive the
		// shared element list together with the current index and size to read from.
		if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv14Config.PROTOCOL_VERSION_V14)){
			boolean isRequest = context.getIsRequest();
			switch (operation) {
			// Query
			case 24:		
				logger.debug("Parsing KMIP v1.4 Query");
				return (isRequest) ? new KMIPv14QueryRequest(context, v, ii, size) : new KMIPv14QueryResponse(context, v, ii, size);
			// Sign
			case 33:		
				logger.debug("Parsing KMIP v1.4 Sign");
				return (isRequest) ? new KMIPv14SignRequest(context, v, ii, size) : new KMIPv14SignResponse(context, v, ii, size);
			// Signature Verify
			case 34:		
				logger.debug("Parsing KMIP v1.4 Signature verify");
				return (isRequest) ? new KMIPv14SignatureVerifyRequest(context, v, ii, size) : new KMIPv14SignatureVerifyResponse(context, v, ii, size);		
			default:
				break;
			}
		}
		// Reached for unlisted operations and whenever the configuration does not select v1.4
		// parsing for this context.
		return	super.parsePayload(context, operation, v, ii, size);			
		
	}

	
}
