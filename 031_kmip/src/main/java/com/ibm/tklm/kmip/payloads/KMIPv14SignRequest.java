package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 * The Sign request payload is defined as follows
 * Structure requirements:
 * 		Request Payload Structure:
 *          Unique Identifier
 *          Cryptographic Parameters
 *      	Data
 *      	Digested Data
 * Notes: This parser doesn't enforce that only one of Data or Digested Data is present and
 *        simply accepts what is sent to it.
 *
 */

public class KMIPv14SignRequest extends KMIPv13SignRequest {
	private static Logger logger = Logger.getLogger(KMIPv14SignRequest.class.getName());

	protected KMIPDataOctetString digestDataBytes;

	public KMIPv14SignRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size)
			throws KMIPException {
		// The superclass parses the same objects first. Because index is passed by value, this
		// loop restarts at the same position and visits every object a second time.
		super(context, objects, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		KMIPDataTypeObject object;
		int tag;

		while (index < size) {
			object = objects.get(index++);

			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());	
			} else {
				tag = object.getTag();

				// Only digested data is taken here. Every other tag, including ones the superclass
				// already stored, goes to handleUnrecognized.
				switch (tag) {
				case 4325639: // digestDataBytes
					if (writeValue(this.digestDataBytes, tag)) {
						this.digestDataBytes = object.getDataOctetString(tag);
					}
					break;	
				default:
					this.handleUnrecognized(context, object);
				}
			}
		}
	}
	
	public byte[] getDigestDataBytes() {
		byte[] answer = null;
		// Null when no digested data was parsed.
		if (digestDataBytes!= null) {
			answer = digestDataBytes.getValue();
		}
		return answer;
	}
}
