/*
 * Extends the version 1.3 Sign response with an optional digested-data field that is read by tag
 * during parsing. The superclass constructor parses first, and then this class walks the same
 * object range again. Encoding appends the correlation value to the superclass list. The one-line
 * string covers the identifier, data, digested data and correlation value.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Sign Response payload.
 * Structure Requirements:
 *      Response Payload Structure (supported by coder):
 *          Unique Identifier is REQUIRED
 *          Data is OPTIONAL
 *          DigestedData is OPTIONAL
 *          Signature Data is REQUIRED
 *          Correlation Value is OPTIONAL
 */
public class KMIPv14SignResponse extends KMIPv13SignResponse {
	private static Logger logger = Logger.getLogger(KMIPv14SignResponse.class.getName());

	
	/**
	 * Null until a digested-data tag is parsed; no constructor here sets it from caller values.
	 */
	protected KMIPDataOctetString digestDataBytes;

	/**
	 * index is a copy, so this loop rescans the range the superclass constructor already consumed.
	 * Only the digested-data tag is taken, and every other non-null object goes to
	 * handleUnrecognized.
	 */
	public KMIPv14SignResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size)
			throws KMIPException {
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

	/**
	 * The correlation value is appended after whatever the superclass list already holds, so it
	 * ends up last.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = super.getKMIPDataTypeObjects();

	
		if (this.correlationValue != null) {
			objects.add(this.correlationValue);
		}

		return objects;
	}	
	
	@Override
	public int getOperation() {
		return 33;
	}


	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KMIPv14SignResponse.class.getSimpleName());
		sb.append(" { ");
		if (this.uniqueIdentifier != null) {
			sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));
		}
		if (this.dataBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325570, this.dataBytes));
		}
		if (this.digestDataBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325639, this.digestDataBytes));
		}
		if (this.correlationValue != null) {
			sb.append(Utilities.getVariableValueAsString(4325590, this.correlationValue));
		}
		sb.append(" } ");
		return sb.toString();
	}
	
	/**
	 * Unwraps the correlation value, or returns null when none was set.
	 */
	@Override
	public byte[] getCorrelationValue() {
		byte[] answer = null;
		if (correlationValue != null) {
			answer = correlationValue.getValue();
		}
		return answer;
	}
}
