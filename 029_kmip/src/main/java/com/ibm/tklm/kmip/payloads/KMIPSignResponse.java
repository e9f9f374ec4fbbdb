/*
 * Carries a Sign response: the identifier of the key used and the signature bytes. It is built
 * from a String and a byte array, or read from v[index..size) of a decoded list.
 * getKMIPDataTypeObjects emits the identifier and then the signature, and the getters unwrap them.
 * Fields that were never supplied stay null and are left out of the encoding.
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
 * Sign response payload (KMIP 1.2): the signing key's unique identifier and the signature data.
 */
public class KMIPSignResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPSignResponse.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * The signature is tagged 0x4200C3, unlike the 0x4200C2 used for the data in KMIPSignRequest,
	 * so the two byte fields cannot be confused on the wire.
	 */
	protected KMIPDataOctetString dataBytes;

	public KMIPSignResponse(String uniqueIdentifier, byte[] dataBytes) {
		// Each argument is checked separately, so a response may carry an identifier without a
		// signature or the other way round.
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
		if (dataBytes != null)
			this.dataBytes = new KMIPDataOctetString(0x4200C3, dataBytes);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPSignResponse(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null slots are logged and skipped.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x4200C3:
				// The signature bytes are accepted only under 0x4200C3; an octet string under
				// 0x4200C2 goes to handleUnrecognized.
				if (writeValue(dataBytes, tag)) dataBytes = o.getDataOctetString(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// The identifier always comes first in the output, then the signature.
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (dataBytes != null) o.add(dataBytes);
		return o;
	}

	public int getOperation() {
		// KMIPSignRequest returns the same 33; isRequest, false here, separates them.
		return 33;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPSignResponse { ");
		sb.append(Utilities.getVariableValueAsString(0x420094, uniqueIdentifier));
		sb.append(Utilities.getVariableValueAsString(0x4200C3, dataBytes));
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

	/**
	 * Returns the signature bytes held under 0x4200C3, or null when there are none.
	 */
	public byte[] getData() {
		return dataBytes == null ? null : dataBytes.getValue();
	}

}
