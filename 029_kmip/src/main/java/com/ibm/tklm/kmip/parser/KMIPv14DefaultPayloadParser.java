/*
 * Routes payload parsing for protocol version 1.4 to classes that model version 1.4 operations,
 * and otherwise falls back to the version 1.3 parser it extends. When the shared KMIPConfig says
 * the context should use the 1.4 parser, the operation code and the context's request flag choose
 * a request or response class. That class then parses the given slice of decoded objects itself.
 * Any operation without a case, or any context not on version 1.4, goes to super.parsePayload, so
 * other operations are covered by the parent chain.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv14Config;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;
import com.ibm.tklm.kmip.payloads.KMIPv13DecryptResponse;
import com.ibm.tklm.kmip.payloads.KMIPv14EncryptRequest;
import com.ibm.tklm.kmip.payloads.KMIPv14EncryptResponse;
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
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
    	if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv14Config.PROTOCOL_VERSION_V14)) {
        	boolean isRequest = context.getIsRequest();
        	// Each case returns directly, so no case falls through, and an operation code without
        	// a case leaves the switch and reaches the fallback below.
        	switch(operation) {
        	case 24:
				logger.debug("Parsing KMIP v1.4 Query");
				if (isRequest) {
					return new KMIPv14QueryRequest(context, v, index, size);
				}
				return new KMIPv14QueryResponse(context, v, index, size);
        	case 31:
				logger.debug("Parsing KMIP v1.4 Encrypt");
				if (isRequest) {
					return new KMIPv14EncryptRequest(context, v, index, size);
				}
				return new KMIPv14EncryptResponse(context, v, index, size);
        	case 32:
				logger.debug("Parsing KMIP v1.4 Decrypt");
				if (isRequest) {
					return new KMIPv14DecryptRequest(context, v, index, size);
				}
				// Only the request side of decrypt has a 1.4 class here; decrypt responses are
				// parsed with the 1.3 response class even in a 1.4 context.
				return new KMIPv13DecryptResponse(context, v, index, size);
			case 33:
				logger.debug("Parsing KMIP v1.4 Sign");
				if (isRequest) {
					return new KMIPv14SignRequest(context, v, index, size);
				}
				return new KMIPv14SignResponse(context, v, index, size);
			case 34:
				logger.debug("Parsing KMIP v1.4 Signature verify");
				if (isRequest) {
					return new KMIPv14SignatureVerifyRequest(context, v, index, size);
				}
				return new KMIPv14SignatureVerifyResponse(context, v, index, size);
        	}
        }
        return super.parsePayload(context, operation, v, index, size);
    }
}
