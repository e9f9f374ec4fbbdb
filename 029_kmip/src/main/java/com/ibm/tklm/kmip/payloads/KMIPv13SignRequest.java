/*
 * Carries the Sign request of KMIP 1.3, adding a correlation value and init and final flags to the
 * fields kept by KMIPSignRequest. An object is built either from caller values or from a parsed
 * list of tagged items. When parsing, the superclass constructor runs first and this class then
 * reads items up to size. getKMIPDataTypeObjects appends the three fields after the superclass
 * list, so the encoding holds the base sign fields first, then correlation value, init and final.
 * The getters turn absent fields into null or false.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Sign request payload of KMIP 1.3: adds the streaming fields.
 */
public class KMIPv13SignRequest extends KMIPSignRequest {

	private static Logger logger = Logger.getLogger(KMIPv13SignRequest.class.getName());

	/**
	 * Stays null when no correlation value was given or parsed; the two flags are always set by
	 * the value constructor but stay null after parsing when their tags are absent.
	 */
	protected KMIPDataOctetString correlationValue;
	protected KMIPDataBoolean initIndicator;
	protected KMIPDataBoolean finalIndicator;

	public KMIPv13SignRequest(String keyUuid, CryptographicParametersv12 aCParams, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator) {
		super(keyUuid, aCParams, data);
		// A null correlation value leaves the field null, so no item with tag 0x4200D6 is encoded.
		if (correlationValue != null)
			this.correlationValue = new KMIPDataOctetString(0x4200D6, correlationValue);
		this.initIndicator = new KMIPDataBoolean(0x4200D7, initIndicator);
		this.finalIndicator = new KMIPDataBoolean(0x4200D8, finalIndicator);
	}

	/**
	 * Reads v[index..size), after the fields of the superclass; tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPv13SignRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// Java passes index by value, so the loop below starts from the same index and also meets
		// the items of the superclass's tags, which fall to the default branch.
		super(context, v, index, size);
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null items are logged and skipped instead of failing the parse.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x4200D6:
				// The field is replaced only when writeValue returns true for it and this tag,
				// which decides what a repeated tag does.
				if (writeValue(correlationValue, tag)) correlationValue = o.getDataOctetString(tag);
				break;
			case 0x4200D7:
				if (writeValue(initIndicator, tag)) initIndicator = o.getDataBoolean(tag);
				break;
			case 0x4200D8:
				if (writeValue(finalIndicator, tag)) finalIndicator = o.getDataBoolean(tag);
				break;
			default:
				// Any other tag, including those the superclass reads, goes to handleUnrecognized,
				// which subclasses may override to claim more tags.
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Starts from the superclass list and appends to it, so the 1.3 fields always follow the
		// base sign fields.
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		if (correlationValue != null) o.add(correlationValue);
		if (initIndicator != null) o.add(initIndicator);
		if (finalIndicator != null) o.add(finalIndicator);
		return o;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv13SignRequest { ");
		sb.append(super.toOnelineString());
		sb.append(Utilities.getVariableValueAsString(0x4200D6, correlationValue));
		sb.append(Utilities.getVariableValueAsString(0x4200D7, initIndicator));
		sb.append(Utilities.getVariableValueAsString(0x4200D8, finalIndicator));
		sb.append(" } ");
		return sb.toString();
	}

	public byte[] getCorrelationValue() {
		return correlationValue == null ? null : correlationValue.getValue();
	}

	public boolean getInitIndicator() {
		// An absent indicator reads as false, so a parsed request without tag 0x4200D7 looks the
		// same to callers as one built with false.
		return initIndicator != null && initIndicator.getValue();
	}

	public boolean getFinalIndicator() {
		return finalIndicator != null && finalIndicator.getValue();
	}

}
