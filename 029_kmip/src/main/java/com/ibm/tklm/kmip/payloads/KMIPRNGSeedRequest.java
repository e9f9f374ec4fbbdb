/*
 * Carries the seed bytes of an RNG Seed request as one octet string under tag 0x4200C2. The
 * byte-array constructor prepares it for sending, and the list constructor picks it out of decoded
 * objects in v[index..size). getKMIPDataTypeObjects turns it back into the tagged list, and
 * getData unwraps it. Every path treats a null field as "no seed".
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
 * RNG Seed request payload (KMIP 1.2): the seed data.
 */
public class KMIPRNGSeedRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPRNGSeedRequest.class.getName());

	/**
	 * Tag 0x4200C2 is also used by the RNG Retrieve response, so only the payload class gives the
	 * bytes their meaning.
	 */
	protected KMIPDataOctetString dataBytes;

	public KMIPRNGSeedRequest(byte[] dataBytes) {
		// A zero-length array passes this check and is sent as an empty octet string.
		if (dataBytes != null)
			this.dataBytes = new KMIPDataOctetString(0x4200C2, dataBytes);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPRNGSeedRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null entries are logged at debug level and skipped, so a list with gaps still
			// parses.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x4200C2:
				// The field is replaced only if writeValue allows it for the current value and
				// tag.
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
		if (dataBytes != null) o.add(dataBytes);
		return o;
	}

	public int getOperation() {
		// KMIPRNGSeedResponse reports the same 38; the request and response roles come from
		// isRequest.
		return 38;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPRNGSeedRequest { ");
		sb.append(Utilities.getVariableValueAsString(0x4200C2, dataBytes));
		sb.append(" } ");
		return sb.toString();
	}

	/**
	 * Returns null when no seed was set.
	 */
	public byte[] getData() {
		return dataBytes == null ? null : dataBytes.getValue();
	}

}
