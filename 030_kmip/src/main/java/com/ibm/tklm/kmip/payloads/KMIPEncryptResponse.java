/*
 * Holds an optional text identifier, required data bytes and optional IV/counter/nonce bytes for
 * operation code 31, shared with the matching request. One constructor wraps Java values under
 * fixed tags, the other matches parsed data objects against those tags, and getKMIPDataTypeObjects
 * returns the set fields as a list. toOnelineString only reads the fields, printing each one that
 * is not null.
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

public class KMIPEncryptResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPEncryptResponse.class.getName());
	
	// Data member variables
	protected KMIPDataTextString uniqueIdentifier;
	/**
	 * Always set by the first constructor; the parsing constructor may leave it null if the slice
	 * lacks its tag.
	 */
	protected KMIPDataOctetString dataBytes;
	protected KMIPDataOctetString ivCounterNonceBytes;
	
	/**
	 * id and ivCounterNonce may be null and then leave their fields unset; a null data array is
	 * logged at debug level and thrown as NullPointerException.
	 */
	public KMIPEncryptResponse(String id,
			byte[] data,
			byte[] ivCounterNonce) {
		
		if(id != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, id);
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
	
	public KMIPEncryptResponse(
			ParsingContext ctx,
			ArrayList<KMIPDataTypeObject> dto,
			int begin,
			int end) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// Reads dto from begin up to end exclusive; advancing i inside dto.get keeps the
		// null-entry continue from repeating the same index.
		for(int i = begin; i < end;) {
			
			KMIPDataTypeObject obj = dto.get(i++);
			if(obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = obj.getTag();
			
			switch(tag) {
			
			case 4325524: {
				if(this.writeValue(this.uniqueIdentifier, tag)) {
					this.uniqueIdentifier = obj.getDataTextString(tag);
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
				// As with the other tags, the value is stored only when writeValue returns true
				// for the current field and tag.
				if(this.writeValue(this.ivCounterNonceBytes, tag)) {
					this.ivCounterNonceBytes = obj.getDataOctetString(tag);
				}
				break;
			}
			
			// Any other tag is passed with the context to handleUnrecognized.
			default: {
				this.handleUnrecognized(ctx, obj);
			}
			}
		}
	}
	
	/**
	 * Output order is identifier, data, then IV/counter/nonce, skipping nulls; a response built
	 * with a null ivCounterNonce yields two entries, or one if id was also null.
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
			throws KMIPException {
		
		ArrayList<KMIPDataTypeObject> dto = new ArrayList<KMIPDataTypeObject>();
		
		if(this.uniqueIdentifier != null) {
			dto.add(this.uniqueIdentifier);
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
		// var is appended to directly only for the identifier; later blocks clear it first so
		// earlier text is not repeated.
		String var = ""; //$NON-NLS-1$
		
		b.append("KMIPEncryptResponse"); //$NON-NLS-1$
		b.append(" { "); //$NON-NLS-1$
		
		if(this.uniqueIdentifier != null) {
			var += Utilities.getVariableValueAsString(
					4325524, this.uniqueIdentifier);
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

}
