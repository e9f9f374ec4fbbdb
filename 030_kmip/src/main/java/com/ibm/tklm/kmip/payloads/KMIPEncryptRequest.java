/*
 * Holds an optional text identifier, optional CryptographicParameters, required data bytes and
 * optional IV/counter/nonce bytes for operation code 31. Construction from Java values wraps each
 * value under a fixed tag; construction from a parsed slice matches objects by those same tags;
 * getKMIPDataTypeObjects returns the fields as a list for encoding. toOnelineString and the
 * getters read the fields without changing them and return null or skip output for any field left
 * unset.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPEncryptRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPEncryptRequest.class.getName());
	
	// Data member variables
	protected KMIPDataTextString uniqueIdentifier;
	protected CryptographicParameters cParams;
	/**
	 * Set by the first constructor in every case, but may stay null after parsing.
	 */
	protected KMIPDataOctetString dataBytes;
	protected KMIPDataOctetString ivCounterNonceBytes;
	
	/**
	 * The data array is required: if it is null the exception is logged at debug level and thrown,
	 * so no payload exists without data.
	 */
	public KMIPEncryptRequest(String id,
			CryptographicParameters params,
			byte[] data,
			byte[] ivCounterNonce) {
		
		if(id != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, id);
		}
		
		if(params != null) {
			this.cParams = params;
		}
		
		if(data == null) {
			NullPointerException ex = new NullPointerException("need data");
			logger.debug(ex);
			throw ex;
		}
		this.dataBytes = new KMIPDataOctetString(4325570, data);
		
		if(ivCounterNonce != null) {
			this.ivCounterNonceBytes = new KMIPDataOctetString(
					4325437, ivCounterNonce);
		}
	}
	
	public KMIPEncryptRequest(
			ParsingContext ctx,
			ArrayList<KMIPDataTypeObject> dto,
			int begin,
			int end) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// The increment sits in dto.get rather than the loop header so both the continue path and
		// the switch path advance exactly once per entry.
		for(int i = begin; i < end;) {
			
			KMIPDataTypeObject obj = dto.get(i++);
			if(obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = obj.getTag();
			
			switch(tag) {
			
			case 4325524: {
				// writeValue sees the field's current value, so whether a second object with this
				// tag replaces the first depends on its answer.
				if(this.writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = obj.getDataTextString(tag);
				}
				break;
			}
			
			case 4325419: {
				if(this.writeValue(this.cParams, tag)) {
					// The structure under this tag is handed with the context to
					// CryptographicParameters, which builds the nested parameters from it.
					this.cParams = new CryptographicParameters(ctx, obj.getDataStruct(tag));
				}
				break;
			}
			
			case 4325570: {
				if(this.writeValue(this.dataBytes, tag)) {
					this.dataBytes = obj.getDataOctetString(tag);
				}
				break;
			}
			
			case 4325437: {
				if(this.writeValue(this.ivCounterNonceBytes, tag)) {
					this.ivCounterNonceBytes = obj.getDataOctetString(tag);
				}
				break;
			}
			
			// Unknown tags are passed to handleUnrecognized rather than stored in a field.
			default: {
				this.handleUnrecognized(ctx, obj);
			}
			}
		}
	}
	
	/**
	 * Order is fixed as identifier, parameters, data, IV/counter/nonce; parameters are added
	 * through getKMIPData and any null field is omitted.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();
		
		if(this.uniqueIdentifier != null) {
			dto.add(this.uniqueIdentifier);
		}
		
		if(this.cParams != null) {
			dto.add(this.cParams.getKMIPData());
		}
		
		if(this.dataBytes != null) {
			dto.add(this.dataBytes);
		}
		
		if(this.ivCounterNonceBytes != null) {
			dto.add(this.ivCounterNonceBytes);
		}
		
		return dto;
	}

	@Override
	public int getOperation() {
		return 31;
	}

	@Override
	public String toOnelineString() {
		
		StringBuilder b = new StringBuilder();
		// Only the first field block appends to the initial empty var; the others reset it so each
		// field's text is appended once.
		String var = ""; //$NON-NLS-1$
		
		b.append("KMIPEncryptRequest"); //$NON-NLS-1$
		b.append(" { "); //$NON-NLS-1$
		
		if(this.uniqueIdentifier != null) {
			var += Utilities.getVariableValueAsString(
					4325524, this.uniqueIdentifier);
			b.append(var);
		}
		
		if(this.cParams != null) {
			var = ""; //$NON-NLS-1$
			var += Utilities.getVariableValueAsString(
					4325419, this.cParams.getKMIPData());
			b.append(var);
		}
		
		if(this.dataBytes != null) {
			var = ""; //$NON-NLS-1$
			var += Utilities.getVariableValueAsString(
					4325570, this.dataBytes);
			b.append(var);
		}
		
		if(this.ivCounterNonceBytes != null) {
			var = ""; //$NON-NLS-1$
			var += Utilities.getVariableValueAsString(
					4325437, this.ivCounterNonceBytes);
			b.append(var);
		}
		
		b.append(" } "); //$NON-NLS-1$
		
		return b.toString();
	}
	
	public String getUniqueIdentifier() {
		String id = null;
		if(this.uniqueIdentifier != null) {
			id = this.uniqueIdentifier.getValue();
		}
		return id;
	}
	
	public CryptographicParameters getCryptographicParameters() {
		return this.cParams;
	}
	
	public byte[] getDataBytes() {
		byte[] bits = null;
		if(this.dataBytes != null) {
			bits = this.dataBytes.getValue();
		}
		return bits;
	}
	
	public byte[] getIvCounterNonce() {
		byte[] bits = null;
		if(this.ivCounterNonceBytes != null) {
			bits = this.ivCounterNonceBytes.getValue();
		}
		return bits;
	}

}
