/*
 * Extends the version 1.3 Signature Verify response. Its value constructor wraps the correlation
 * value again, and its parsing constructor rescans the parsed objects for a data tag. Encoding
 * appends the correlation value to the superclass list. The one-line string shows the identifier,
 * data, validity indicator and correlation value.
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
 * Represents the Signature Verify Response Payload.
 */
public class KMIPv14SignatureVerifyResponse extends KMIPv13SignatureVerifyResponse {
	
	private static Logger logger = Logger.getLogger(KMIPv14SignatureVerifyResponse.class.getName());

	/**
	 * A non-null correlation value is wrapped under the correlation-value tag. A null one leaves
	 * the field as the superclass constructor set it.
	 */
	public KMIPv14SignatureVerifyResponse(String keyUuid, byte[] data, int validity, byte[] aCorrelationValue) {
		super(keyUuid, data, validity, aCorrelationValue);	
		if (aCorrelationValue != null) {	
			this.correlationValue = new KMIPDataOctetString(4325590, aCorrelationValue);
		}
	}
	
	/**
	 * Returns null when no correlation value is held.
	 */
	@Override
	public byte[] getCorrelationValue() {
		byte[] answer = null;
		if (correlationValue != null) {
			answer = correlationValue.getValue();
		}
		return answer;
	}

	/**
	 * After the superclass parse, this loop restarts at the caller's index and takes only the data
	 * tag, subject to writeValue. Other non-null objects go to handleUnrecognized.
	 */
	public KMIPv14SignatureVerifyResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> objects,
			int index, int size) throws KMIPException {
		super(context, objects, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		int tag;
		KMIPDataTypeObject object;

		while (index < size) {
			object = objects.get(index++);

			if (object == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				tag = object.getTag();
				

				switch (tag) {
				case 4325570: // dataBytes
					if (writeValue(this.dataBytes, tag)) {
						this.dataBytes = object.getDataOctetString(tag);
					}
					break;
					
				default:
					this.handleUnrecognized(context, object);
				}
			}
		}
	}
	
	/**
	 * The correlation value is placed after all superclass entries.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = super.getKMIPDataTypeObjects();
		
		if (correlationValue != null) {
			objects.add(correlationValue);
		}
		
		return objects;
	}
	
	/**
	 * Returns 34, the same operation code as the Signature Verify request class.
	 */
	@Override
	public int getOperation() {
		return 34;
	}
	
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KMIPv14SignatureVerifyResponse.class.getSimpleName());
		sb.append(" { ");
		if (this.uniqueIdentifier != null) {
			sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));
		}
		if (this.dataBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325570, this.dataBytes));
		}
		if (this.validityIndicator != null) {
			sb.append(Utilities.getVariableValueAsString(4325531, this.validityIndicator));
		}
		if (this.correlationValue != null) {
			sb.append(Utilities.getVariableValueAsString(4325590, this.correlationValue));
		}
		sb.append(" } ");
		return sb.toString();
	}
}
