/*
 * Holds a MAC response payload made of the key identifier and the MAC bytes. It is built from
 * values or parsed from a range of data objects, and turned back into tagged objects for output.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * MAC response payload (KMIP 1.2): the key's unique identifier and the MAC data.
 */
public class KMIPMACResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPMACResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * Tagged 0x4200C6 in both constructors, the tag KMIPMACVerifyRequest also uses for its MAC
	 * bytes.
	 */
	protected KMIPDataOctetString macData;

	public KMIPMACResponse(String uniqueIdentifier, byte[] macData) {
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
		// A null array leaves the field null, so getData returns null and no object is written.
		if (macData != null)
			this.macData = new KMIPDataOctetString(0x4200C6, macData);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPMACResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// Consumes v[index..size) without changing the caller's index; size is an end index, so
		// index 2 and size 5 reads three entries.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				// writeValue guards each assignment, so it decides whether a repeated tag replaces
				// the earlier value.
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x4200C6:
				if (writeValue(macData, tag)) macData = o.getDataOctetString(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Always identifier before MAC data; absent fields are omitted, so an empty response
		// yields an empty list.
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (macData != null) o.add(macData);
		return o;
	}

	public int getOperation() {
		return 35;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPMACResponse { ");
		sb.append(Utilities.getVariableValueAsString(0x420094, uniqueIdentifier));
		sb.append(Utilities.getVariableValueAsString(0x4200C6, macData));
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

	public byte[] getData() {
		return macData == null ? null : macData.getValue();
	}

}
