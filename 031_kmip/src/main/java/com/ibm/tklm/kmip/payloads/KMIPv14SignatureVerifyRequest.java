/*
 * Extends the version 1.3 Signature Verify request with an optional digested-data field. The value
 * constructor hands every argument to the superclass and then wraps the key id, parameters, data
 * and signature again here. The parsing constructor lets the superclass parse first and then
 * rescans the range for the digested-data tag. Encoding appends the correlation value and the init
 * and final indicators to the superclass list. The getters unwrap fields and give null or false
 * when a field is absent.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Represents the Signature Verify Request Payload.
 */
public class KMIPv14SignatureVerifyRequest extends KMIPv13SignatureVerifyRequest {
	
	private static Logger logger = Logger.getLogger(KMIPv14SignatureVerifyRequest.class.getName());
	/**
	 * Set only by parsing, because the value constructor has no digested-data argument.
	 */
	private KMIPDataOctetString digestDataBytes;

	/**
	 * Data is required: after the superclass call, null data is logged at debug level and thrown
	 * as a NullPointerException. The correlation value and both indicators are left to the
	 * superclass constructor.
	 */
	public KMIPv14SignatureVerifyRequest(String keyUuid, CryptographicParametersv12 aCParams,
			byte[] data, byte[] signatureData, byte[] aCorrelationValue, boolean anInitIndicator, boolean anFinalIndicator) {
		super(keyUuid, aCParams, data, signatureData, aCorrelationValue, anInitIndicator, anFinalIndicator);
		if (keyUuid != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, keyUuid);
		}
		if (aCParams != null) {
			this.cParams = aCParams;
		}
		if (data == null) {
			RuntimeException re = new NullPointerException("need data");
			logger.debug(re);
			throw re;
		}
		this.dataBytes = new KMIPDataOctetString(4325570, data);
		if (signatureData != null) {
			this.signatureBytes = new KMIPDataOctetString(4325571, signatureData);
		}
	}

	public KMIPv14SignatureVerifyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects,
			int index, int size) throws KMIPException {
		super(context, objects, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		int tag;
		KMIPDataTypeObject object;

		// index still holds the caller's start value, so this walks the whole range again. Only
		// the digested-data tag is read, and all other non-null objects go to handleUnrecognized.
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
	 * After the superclass entries the order is correlation value, then init indicator, then final
	 * indicator, each added only when set.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = super.getKMIPDataTypeObjects();
		
		if (correlationValue != null) {
			objects.add(correlationValue);
		}
		
		if (initIndicator != null) {
			objects.add(initIndicator);
		}
		
		if (finalIndicator != null) {
			objects.add(finalIndicator);
		}
		return objects;
	}
	
	@Override
	public int getOperation() {
		return 34;
	}
	
	/**
	 * Lists every field of the payload, including digested data, each under its tag and only when
	 * it is non-null.
	 */
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KMIPv14SignatureVerifyRequest.class.getSimpleName());
		sb.append(" { ");
		if (this.uniqueIdentifier != null) {
			sb.append(Utilities.getVariableValueAsString(4325524, this.uniqueIdentifier));
		}
		if (this.cParams != null) {
			sb.append(Utilities.getVariableValueAsString(4325419, this.cParams.getKMIPData()));
		}
		if (this.dataBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325570, this.dataBytes));
		}
		if (this.digestDataBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325639, this.digestDataBytes));
		}
		if (this.signatureBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325571, this.signatureBytes));
		}
		if (this.correlationValue != null) {
			sb.append(Utilities.getVariableValueAsString(4325590, this.correlationValue));
		}
		if (this.initIndicator != null) {
			sb.append(Utilities.getVariableValueAsString(4325591, this.initIndicator));
		}
		if (this.finalIndicator != null) {
			sb.append(Utilities.getVariableValueAsString(4325592, this.finalIndicator));
		}
		sb.append(" } ");
		return sb.toString();
	}
	
	@Override
	public byte[] getCorrelationValue() {
		byte[] answer = null;
		if (correlationValue != null) {
			answer = correlationValue.getValue();
		}
		return answer;
	}
	
	/**
	 * An absent indicator reads as false, the same as an explicit false.
	 */
	@Override
	public boolean getInitIndicator() {
		boolean answer = false;
		if (initIndicator != null) {
			answer = initIndicator.getValue();
		}
		return answer;
	}
	
	@Override
	public boolean getFinalIndicator() {
		boolean answer = false;
		if (finalIndicator != null) {
			answer = finalIndicator.getValue();
		}
		return answer;
	}
	
	/**
	 * Returns the digested bytes, or null when that tag was not parsed.
	 */
	public byte[] getDigestedData() {
		byte[] answer = null;
		if (digestDataBytes != null) {
			answer = digestDataBytes.getValue();
		}
		return answer;
	}
}
