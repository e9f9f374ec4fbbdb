/*
 * Holds a Hash request: version-1.2 cryptographic parameters and the data to hash, both optional.
 * The value constructor stores the parameters as given and wraps non-null data in a tagged octet
 * string. The parsing constructor fills both from tagged elements. getKMIPDataTypeObjects writes
 * the parameters before the data.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Hash request payload (KMIP 1.2): cryptographic parameters and the data to hash.
 */
public class KMIPv12HashRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv12HashRequest.class.getName());

	protected CryptographicParametersv12 cParams;
	protected KMIPDataOctetString dataBytes;

	public KMIPv12HashRequest(CryptographicParametersv12 cParams, byte[] dataBytes) {
		// The parameters are stored as given, null included; only the data is wrapped.
		this.cParams = cParams;
		if (dataBytes != null)
			this.dataBytes = new KMIPDataOctetString(0x4200C2, dataBytes);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPv12HashRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		// index is a parameter copy, so the caller's position is unchanged.
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// A null slot is logged and skipped instead of failing the parse.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x42002B:
				// The structure is parsed with the same context; writeValue, given the value
				// already held, decides on a repeat.
				if (writeValue(cParams, tag)) cParams = new CryptographicParametersv12(context, o.getDataStruct(tag));
				break;
			case 0x4200C2:
				if (writeValue(dataBytes, tag)) dataBytes = o.getDataOctetString(tag);
				break;
			default:
				// No identifier tag is read here, so a unique-identifier element goes to
				// handleUnrecognized like any other foreign tag.
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	/**
	 * The parameters come before the data; absent fields are omitted.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if (cParams != null) o.add(cParams.getKMIPData());
		if (dataBytes != null) o.add(dataBytes);
		return o;
	}

	/**
	 * Same code as KMIPv12HashResponse, so request and response report one operation.
	 */
	public int getOperation() {
		return 39;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv12HashRequest { ");
		// The parameters are printed in their KMIPData form, and null is passed on when they are
		// absent.
		sb.append(Utilities.getVariableValueAsString(0x42002B, cParams == null ? null : cParams.getKMIPData()));
		sb.append(Utilities.getVariableValueAsString(0x4200C2, dataBytes));
		sb.append(" } ");
		return sb.toString();
	}

	public CryptographicParametersv12 getCryptographicParameters() {
		return cParams;
	}

	public byte[] getDataBytes() {
		return dataBytes == null ? null : dataBytes.getValue();
	}

}
