/*
 * Carries a Signature Verify request: the key identifier, optional cryptographic parameters, the
 * data and the signature to check. The builder constructor wraps each non-null value with its tag.
 * The parsing constructor walks v[index..size), assigns each known tag to its field and hands the
 * rest to handleUnrecognized. getKMIPDataTypeObjects and toOnelineString go over the four fields
 * in one fixed order, and the getters return null for anything absent.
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
 * Signature Verify request payload (KMIP 1.2): the key's unique identifier, cryptographic parameters, the data and the signature.
 */
public class KMIPSignatureVerifyRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPSignatureVerifyRequest.class.getName());

	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * These parameters are parsed into an object of their own and turned back into tagged form
	 * only on output.
	 */
	protected CryptographicParametersv12 cParams;
	/**
	 * The data bytes use tag 0x4200C2 and the signature bytes use 0x4200C3, the same pairing as
	 * the Sign request data and the Sign response signature.
	 */
	protected KMIPDataOctetString dataBytes;
	protected KMIPDataOctetString signatureBytes;

	public KMIPSignatureVerifyRequest(String uniqueIdentifier, CryptographicParametersv12 cParams, byte[] dataBytes, byte[] signatureBytes) {
		if (uniqueIdentifier != null)
			this.uniqueIdentifier = new KMIPDataTextString(0x420094, uniqueIdentifier);
		// This is assigned directly; a null leaves the request without parameters.
		this.cParams = cParams;
		if (dataBytes != null)
			this.dataBytes = new KMIPDataOctetString(0x4200C2, dataBytes);
		// A zero-length signature array is non-null, so it is still wrapped and encoded.
		if (signatureBytes != null)
			this.signatureBytes = new KMIPDataOctetString(0x4200C3, signatureBytes);
	}

	/**
	 * Reads v[index..size); tags this payload does not hold go to handleUnrecognized.
	 */
	public KMIPSignatureVerifyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		while (index < size) {
			KMIPDataTypeObject o = v.get(index++);
			// Null entries are logged and skipped.
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int tag = o.getTag();
			switch (tag) {
			case 0x420094:
				// Each case assigns only when writeValue returns true for the current field and
				// tag, so writeValue alone decides how a tag repeated in the list is treated.
				if (writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);
				break;
			case 0x42002B:
				// The 0x42002B structure is parsed at once with the same context into
				// CryptographicParametersv12.
				if (writeValue(cParams, tag)) cParams = new CryptographicParametersv12(context, o.getDataStruct(tag));
				break;
			case 0x4200C2:
				if (writeValue(dataBytes, tag)) dataBytes = o.getDataOctetString(tag);
				break;
			case 0x4200C3:
				// Octet strings are told apart only by tag, so swapping 0x4200C2 and 0x4200C3 here
				// or in the builder would mix up data and signature.
				if (writeValue(signatureBytes, tag)) signatureBytes = o.getDataOctetString(tag);
				break;
			default:
				handleUnrecognized(context, o);
				break;
			}
		}
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		// The output order is identifier, parameters, data, signature, however the input was
		// ordered.
		if (uniqueIdentifier != null) o.add(uniqueIdentifier);
		if (cParams != null) o.add(cParams.getKMIPData());
		if (dataBytes != null) o.add(dataBytes);
		if (signatureBytes != null) o.add(signatureBytes);
		return o;
	}

	public int getOperation() {
		// KMIPSignatureVerifyResponse returns the same 34; isRequest separates the two.
		return 34;
	}

	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPSignatureVerifyRequest { ");
		sb.append(Utilities.getVariableValueAsString(0x420094, uniqueIdentifier));
		// The parameters are shown through their tagged form, and null is passed when they are
		// absent.
		sb.append(Utilities.getVariableValueAsString(0x42002B, cParams == null ? null : cParams.getKMIPData()));
		sb.append(Utilities.getVariableValueAsString(0x4200C2, dataBytes));
		sb.append(Utilities.getVariableValueAsString(0x4200C3, signatureBytes));
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier == null ? null : uniqueIdentifier.getValue();
	}

	/**
	 * Returns the parsed parameter object itself, not a copy.
	 */
	public CryptographicParametersv12 getCryptographicParameters() {
		return cParams;
	}

	public byte[] getDataBytes() {
		return dataBytes == null ? null : dataBytes.getValue();
	}

	/**
	 * Returns null when no signature was given or parsed.
	 */
	public byte[] getSignatureBytes() {
		return signatureBytes == null ? null : signatureBytes.getValue();
	}

}
