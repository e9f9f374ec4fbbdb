/*
 * Holds the request payload for operation code 6: an optional text identifier, a required
 * request-type enumeration, required request bytes and an optional attribute structure, each under
 * its own tag. Callers either build it from plain values, which are wrapped into data objects
 * before checkInput runs, or parse it from a list of data objects in any order. checkParsed
 * enforces the required fields and validates the attributes against this operation. The getters
 * unwrap values to plain Java types, and getKMIPDataTypeObjects emits the fields in a fixed order.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPAttributes;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20CertifyRequest extends KMIPRequestPayload {

	private static Logger logger = Logger.getLogger(KMIPv20CertifyRequest.class.getName());

	/**
	 * These fields are protected, so subclasses can read or replace them directly; each stays null
	 * when its input was absent.
	 */
	protected KMIPDataTextString uniqueIdentifier;
	protected KMIPDataEnumeration  certificateRequestType;
	protected KMIPDataOctetString certificateRequest;          
	protected KMIPAttributes Attributes;
	
	public KMIPv20CertifyRequest(String aUniqueIdentifier, Integer certReqType, byte[] aCertificateRequest, KMIPAttribute[] attributes) {
		super();	
		
		// Each argument is wrapped only when it is non-null. A null type or null request bytes
		// leaves that field null, which makes checkParsed fail.
		if(aUniqueIdentifier != null)  uniqueIdentifier     = new KMIPDataTextString(4325524, aUniqueIdentifier);
		if(aCertificateRequest != null) certificateRequest    = new KMIPDataOctetString (4325400, aCertificateRequest);
		if(certReqType != null) certificateRequestType = new KMIPDataEnumeration (4325401, certReqType);
		if(attributes   != null) Attributes           = new KMIPAttributes ( 4325669, attributes);
		
		// Runs only after all four fields are assigned, so it sees their final state.
		checkInput();
	}

	public KMIPv20CertifyRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// Walks v from index to size (exclusive). Each case writes only its own field, so the
		// order of tags in the input does not matter.
		while(index < size){
			KMIPDataTypeObject o = v.get(index++);
			if (o == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = o.getTag();
			switch(tag){				                        		            
				case 4325524:			
						if(writeValue(uniqueIdentifier, tag)) uniqueIdentifier = o.getDataTextString(tag);					
						break;
				case 4325400:
					if(writeValue(certificateRequest, tag)) certificateRequest = o.getDataOctetString(tag); // field is required			
					break;
			    case 4325401:
				    if(writeValue(certificateRequestType, tag)) certificateRequestType = o.getDataEnum(tag); // field is required				
					break;
				case 4325669:    								              
						// The attribute structure is rebuilt from the nested struct using the same
						// parsing context, and only when writeValue accepts the write.
						if (writeValue(Attributes, tag)) Attributes = new KMIPAttributes (context, o.getDataStruct(tag));
						break;
				default:
					handleUnrecognized(context, o);
			}
		}
					
		return;
	}
	
	@Override
	public void checkParsed() throws KMIPException {
		
		// Both required fields are checked before the attributes, so a request missing either one
		// fails with code 7 without its attributes being validated. The identifier is not checked
		// and may be absent.
		if(certificateRequestType == null)
			throw new KMIPException( 7,  KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST_TYPE"));
		if(certificateRequest == null)
			throw new KMIPException( 7,  KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
		
		if (Attributes != null) {
			KMIPAttribute[] attributes = Attributes.getAttributes();
			// Attributes are validated against this payload's operation code and request
			// direction. A structure holding no attribute array is skipped.
			if (attributes != null) Utilities.checkAttributes(getOperation(),isRequest(), attributes);
		}
		
		return;
	}
	
	public String getUniqueIdentifier() {
		if(uniqueIdentifier == null) return null;
		return uniqueIdentifier.getValue();
	}
	
	public Integer getCertificateRequestType() {
		if(certificateRequestType == null) return null;
		return certificateRequestType.getValue();
	}
	
	public byte[] getCertificateRequest() {
		if(certificateRequest == null) return null;
		return certificateRequest.getValue(); 
	}
	
    /**
	 * @throws KMIPException 
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (Attributes == null) return null;
		return Attributes.getAttributes();
	}	
	
	@Override
	public int getOperation(){
		
		return 6;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Fields are emitted as identifier, request type, request bytes, then attributes, which is
		// not the order of the parsing switch cases; absent fields are left out.
		ArrayList<KMIPDataTypeObject> o = new ArrayList<KMIPDataTypeObject>();
		if(uniqueIdentifier != null)      o.add(uniqueIdentifier);
		if(certificateRequestType != null) o.add(certificateRequestType);
		if(certificateRequest != null)    o.add(certificateRequest);
		if(Attributes != null)            o.add(Attributes.getKMIPDataTypeObject());
		return o;
	}

	@Override
	public String toOnelineString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPv20CertifyRequest");
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
		sb.append(Utilities.getVariableValueAsString(4325401, certificateRequestType));
		sb.append(Utilities.getVariableValueAsString(4325400, certificateRequest));
		// The null check is needed here because the structure must exist before its data object
		// can be fetched; the other fields are passed directly.
		if (Attributes != null)	sb.append(Utilities.getVariableValueAsString(4325669, Attributes.getKMIPDataTypeObject()));
		sb.append(" } ");
		return sb.toString();
	}
}
