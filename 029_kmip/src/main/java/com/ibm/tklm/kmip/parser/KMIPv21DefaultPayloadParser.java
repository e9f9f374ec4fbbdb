/*
 * Provides the version 2.1 payload parser as a thin layer over the version 2.0 parser. The version
 * check and the switch on the operation code select no payload class, so every call ends in
 * super.parsePayload with its arguments unchanged.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPv21Config;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.payloads.KMIPPayload;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPv21DefaultPayloadParser extends KMIPv20DefaultPayloadParser {

    private static Logger logger = Logger.getLogger(KMIPv20DefaultPayloadParser.class.getName());

    @Override
    public void init(Properties props) {
        super.init(props);
	}

    @Override
	public KMIPPayload parsePayload(ParsingContext context, int operation, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
    	if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv21Config.PROTOCOL_VERSION_V21)) {
        	boolean isRequest = context.getIsRequest();
        	// no v2.1 specific payloads; everything is handled by the v2.0 parser
        	switch(operation) {
        	}
        }
        // Reached for every operation and every context, so parsing here behaves exactly like the
        // 2.0 parser.
        return super.parsePayload(context, operation, v, index, size);
    }
}
