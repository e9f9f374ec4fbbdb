/*
 * Holds an optional text identifier and required data bytes for operation code 32, the same code
 * as the matching request. One constructor builds the fields from Java values, the other reads
 * them from a slice of parsed data objects, and getKMIPDataTypeObjects lists them back for output.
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

public class KMIPDecryptResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPDecryptResponse.class.getName());
	
	// Data member variables
	protected KMIPDataTextString uniqueIdentifier;
	protected KMIPDataOctetString dataBytes;
	
	/**
	 * A null id leaves the identifier unset; a null data array is logged at debug level and thrown
	 * as NullPointerException.
	 */
	public KMIPDecryptResponse(String id, byte[] data) {
		
		if(id != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, id);
		}
		
		if(data == null) {
			NullPointerException ex = new NullPointerException("need data");
			logger.debug(ex);
			throw ex;
		}
		this.dataBytes = new KMIPDataOctetString(4325570, data);
	}
	
	public KMIPDecryptResponse(
			ParsingContext ctx, 
			ArrayList<KMIPDataTypeObject> dto,
			int begin,
			int end) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// i is incremented inside dto.get, so skipping a null entry cannot loop forever; entries
		// from begin up to but not including end are read.
		for(int i = begin; i < end;) {
			
			KMIPDataTypeObject obj = dto.get(i++);
			if(obj == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int tag = obj.getTag();
			
			switch(tag) {
			
			case 4325524: {
				// Assignment happens only when writeValue accepts the current field value for this
				// tag.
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
			
			default: {
				this.handleUnrecognized(ctx, obj);
			}
			}
		}
	}
	
	/**
	 * Identifier comes before data, and a field still null after parsing is left out, giving an
	 * empty list when neither tag was present.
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
		
		return dto;
	}

	@Override
	public int getOperation() {
		return 32;
	}

	@Override
	public String toOnelineString() {
		
		StringBuilder b = new StringBuilder();
		String var = ""; //$NON-NLS-1$
		
		b.append("KMIPDecryptResponse"); //$NON-NLS-1$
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
		
		b.append(" } "); //$NON-NLS-1$
		
		return b.toString();
	}

}
