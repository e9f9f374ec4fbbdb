/*
 * Holds an optional text identifier, optional CryptographicParameters, required data bytes and
 * optional IV/counter/nonce bytes for operation code 32. The first constructor wraps plain Java
 * values in tagged data objects, the second fills the same fields from a slice of already parsed
 * data objects, and getKMIPDataTypeObjects turns the fields back into a list. The remaining
 * methods only read the fields, so each must handle a field left null.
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

public class KMIPDecryptRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPDecryptRequest.class.getName());
	
	// Data member variables
	protected KMIPDataTextString uniqueIdentifier;
	protected CryptographicParameters cParams;
	/**
	 * Only the first constructor guarantees this is set; the parsing constructor leaves it null
	 * when the slice holds no object with its tag.
	 */
	protected KMIPDataOctetString dataBytes;
	protected KMIPDataOctetString ivCounterNonceBytes;
	
	/**
	 * A null id, params or ivCounterNonce leaves that field unset, but a null data array is logged
	 * at debug level and thrown as NullPointerException.
	 */
	public KMIPDecryptRequest(String id,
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
	
	public KMIPDecryptRequest(
			ParsingContext ctx, 
			ArrayList<KMIPDataTypeObject> dto,
			int begin,
			int end) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// The index is advanced inside dto.get, so the continue for a null entry still moves
		// forward; end is exclusive and both bounds must lie within dto, e.g. begin 2 and end 5
		// read entries 2, 3 and 4.
		for(int i = begin; i < end;) {
			
			KMIPDataTypeObject obj = dto.get(i++);
			if(obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = obj.getTag();
			
			switch(tag) {
			
			case 4325524: {
				// The field is assigned only when writeValue, given its current value and the tag,
				// returns true, so how a repeated tag is treated is decided there.
				if(this.writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = obj.getDataTextString(tag);
				}
				break;
			}
			
			case 4325419: {
				if(this.writeValue(this.cParams, tag)) {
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
			
			// Tags other than the four handled above go to handleUnrecognized along with the
			// context.
			default: {
				this.handleUnrecognized(ctx, obj);
			}
			}
		}
		
	}

	/**
	 * Emits set fields in a fixed order, identifier, parameters, data, IV/counter/nonce, skipping
	 * nulls, so a payload parsed from a slice without these tags yields an empty list.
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
		return 32;
	}

	@Override
	public String toOnelineString() {
		
		StringBuilder b = new StringBuilder();
		// var starts empty, so the first block appends directly; each later block clears it first
		// so earlier text is not repeated.
		String var = ""; //$NON-NLS-1$
		
		b.append("KMIPDecryptRequest"); //$NON-NLS-1$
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
