/*
 * Carries a KMIP 1.3 MAC response: the base MAC response (key id and data) plus an optional
 * correlation value for a stream. It is built directly or parsed from a range of tagged objects,
 * and it serializes the correlation value after the superclass items.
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
 * MAC response payload of KMIP 1.3: adds the correlation value of a stream.
 */
public class KMIPv13MACResponse extends KMIPMACResponse {

	private static Logger logger = Logger.getLogger(KMIPv13MACResponse.class.getName());

	protected KMIPDataOctetString correlationValue;

	/**
	 * The correlation value is wrapped only when non-null; otherwise it is absent from the output
	 * and the getter returns null.
	 */
	public KMIPv13MACResponse(String keyUuid, byte[] data, byte[] correlationValue) {
		super(keyUuid, data);
		if (correlationValue != null)
			this.correlationValue = new KMIPDataOctetString(0x4200D6, correlationValue);
	}

	/**
	 * Reads v[index..size), after the fields of the superclass; tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPv13MACResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Scans the given range with a local index, logging and skipping null entries. Tags other
		// than the correlation value go to handleUnrecognized.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x4200D6:
				// The field is set only when writeValue, given its current value and the tag,
				// returns true.
				if (writeValue(correlationValue, tag)) correlationValue = o.getDataOctetString(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	/**
	 * The correlation value, when present, follows the superclass items.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		if (correlationValue != null) o.add(correlationValue);
		return o;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv13MACResponse { ");
		sb.append(super.toOnelineString());
		sb.append(Utilities.getVariableValueAsString(0x4200D6, correlationValue));
		sb.append(" } ");
		return sb.toString();
	}

	/**
	 * Returns the wrapped bytes, or null if none.
	 */
	public byte[] getCorrelationValue() {
		return correlationValue == null ? null : correlationValue.getValue();
	}

}
