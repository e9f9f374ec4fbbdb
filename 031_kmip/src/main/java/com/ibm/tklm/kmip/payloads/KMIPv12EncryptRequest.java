/*
 * Models the Encrypt request payload as four TTLV fields: a unique identifier, cryptographic
 * parameters, the data and an IV/counter/nonce. One constructor builds it from caller values for
 * sending, and the other fills the same fields from a parsed object list. getKMIPDataTypeObjects
 * turns the fields back into an ordered list for encoding, and toOnelineString renders them for
 * logs. The getters unwrap the fields and return null for absent ones. Each field stays null
 * unless it is set, and each output method skips null fields.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * <pre>
 * The Encrypt request payload is defined as follows
 * Structure requirements:
 *      Request Payload STRUCTURE
 *          Unique Identifier is OPTIONAL
 *          Cryptographic Parameters is OPTIONAL
 *          Data is REQUIRED
 *          IV/Counter/Nonce is OPTIONAL
 *      The order of the fields is as listed above (supported by coder)
 * </pre>
 */
public class KMIPv12EncryptRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPv12EncryptRequest.class.getName());

	/**
	 * Each field holds the wrapped TTLV value, or null when the field was not given or not
	 * received.
	 */
	protected KMIPDataTextString uniqueIdentifier;
	protected CryptographicParameters cParams;
	protected KMIPDataOctetString dataBytes;
	protected KMIPDataOctetString ivCounterNonceBytes;

	protected KMIPv12EncryptRequest() {
	}

	/**
	 * Only data is mandatory here: a null data array is logged at debug level and thrown as a
	 * NullPointerException. A null key id, parameter set or IV just leaves that field null.
	 */
	public KMIPv12EncryptRequest(String keyUuid, CryptographicParameters aCParams, byte[] data, byte[] ivCounterNonce) {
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

		if (ivCounterNonce != null) {
			this.ivCounterNonceBytes = new KMIPDataOctetString(4325437, ivCounterNonce);
		}
	}

	/**
	 * Consumes objects from index up to size, logging and skipping null entries. A recognised tag
	 * is stored only when writeValue allows it for the field's current value. Parameters are
	 * always parsed as CryptographicParametersv12. Nothing here checks that the data field
	 * arrived.
	 */
	public KMIPv12EncryptRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> objects, int index, int size)
			throws KMIPException {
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
				case 4325419: // cParams
					if (writeValue(this.cParams, tag)) {
						this.cParams = new CryptographicParametersv12(context, object.getDataStruct(tag));
					}
					break;	
				case 4325570: // dataBytes
					if (writeValue(this.dataBytes, tag)) {
						this.dataBytes = object.getDataOctetString(tag);
					}
					break;	
				case 4325437: // ivCounterNonceBytes
					if (writeValue(this.ivCounterNonceBytes, tag)) {
						this.ivCounterNonceBytes = object.getDataOctetString(tag);
					}
					break;	
				case 4325524: // uniqueIdentifier
					if (writeValue(this.uniqueIdentifier, tag)) {
						this.uniqueIdentifier = object.getDataTextString(tag);
					}
					break;	
				default:
					// Any other tag goes to the shared unrecognised-field handling.
					this.handleUnrecognized(context, object);
				}
			}
		}
	}

	/**
	 * Builds the list in the structure's order (identifier, parameters, data, IV) and drops absent
	 * fields. A request made with only a key id and data gives two entries, identifier then data.
	 * Parameters are converted with getKMIPData before they are added.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();

		if (this.uniqueIdentifier != null) {
			objects.add(this.uniqueIdentifier);
		}
		if (this.cParams != null) {
			objects.add(this.cParams.getKMIPData());
		}
		if (this.dataBytes != null) {
			objects.add(this.dataBytes);
		}
		if (this.ivCounterNonceBytes != null) {
			objects.add(this.ivCounterNonceBytes);
		}

		return objects;
	}

	@Override
	public int getOperation() {
		return 31;
	}
	
	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KMIPv12EncryptRequest.class.getSimpleName());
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
		if (this.ivCounterNonceBytes != null) {
			sb.append(Utilities.getVariableValueAsString(4325437, this.ivCounterNonceBytes));
		}
		sb.append(" } ");
		return sb.toString();
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier != null ? uniqueIdentifier.getValue() : null;
	}

	public CryptographicParameters getCryptographicParameters() {
		return cParams;
	}
	
	public byte[] getDataBytes() {
		byte[] answer = null;
		if (dataBytes!= null) {
			answer = dataBytes.getValue();
		}
		return answer;
	}
	
	public byte[] getIvCounterNonce() {
		byte[] answer = null;
		if (ivCounterNonceBytes != null) {
			answer = ivCounterNonceBytes.getValue();
		}
		return answer;
	}
}
