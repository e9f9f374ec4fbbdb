/*
 * Carries the request payload of operation code 7: a mandatory certificate request and its type,
 * plus an optional unique identifier, offset interval and template attribute of names and
 * attributes. The value constructor checks its arguments and wraps them in tagged data type
 * objects, throwing IllegalArgumentException on bad input. The parsing constructor reads the same
 * fields from a decoded item list and throws KMIPException when a mandatory field is missing or an
 * attribute fails its check. Both paths leave certificateRequestType and certificateRequest
 * non-null, which the getters and the encoder rely on.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRecertifyRequest extends KMIPRequestPayload {
	
	private static Logger logger = Logger.getLogger(KMIPRecertifyRequest.class.getName());
	private KMIPDataTextString uniqueIdentifier;	// Optional
	private KMIPDataEnumeration certificateRequestType;
	private KMIPDataOctetString certificateRequest;
	/**
	 * Optional; stays null unless an offset is supplied or parsed.
	 */
	private KMIPDataInterval offset;
	private KMIPTemplateAttribute templateAttribute;

	
	public KMIPRecertifyRequest(String uniqueIdentifier, int certificateRequestType,
			byte[] certificateRequest, Integer offset, Name[] names, KMIPAttribute[] attributes) {
		
		// The certificate request is the only argument rejected when null; the request type is a
		// primitive and so is always present.
		if (certificateRequest == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
		}
		if ( uniqueIdentifier != null ) { 
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		this.certificateRequest = new KMIPDataOctetString(4325400, certificateRequest);
		this.certificateRequestType = new KMIPDataEnumeration(4325401, certificateRequestType);
		if (offset != null)
			this.offset = new KMIPDataInterval(4325464, offset);
		// Each non-null attribute validates its own value. A KMIPException from that check is
		// rethrown as IllegalArgumentException carrying the original message and cause.
		try {
			if (attributes!=null) {
				for (int i=0; i<attributes.length; i++) {
					if (attributes[i]!=null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
		}
		catch(KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPPutRequest.12"), e.getMessage()), e); //$NON-NLS-1$
		}
		// A template attribute is built when either names or attributes is non-null, even if the
		// other is null.
		if (names!=null || attributes!=null) {
			this.templateAttribute = new KMIPTemplateAttribute(4325521, names, attributes);
		}
	}


	public KMIPRecertifyRequest(ArrayList<KMIPDataTypeObject> dtos, int i_object, int size) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));
		
		// Each of the five known tags is single-valued and assigned through writeValue; other tags
		// go to handleUnrecognized.
		while(i_object<size) {
			KMIPDataTypeObject dto = dtos.get(i_object++);
			if (dto==null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int dtTag = dto.getTag();
			switch(dtTag){
				case 4325524: // Unique Identifier
					if (writeValue(uniqueIdentifier, dtTag)) {
						uniqueIdentifier = dto.getDataTextString(dtTag);
					}
					break;
					
				case 4325401: // Certificate Request Type
					if (writeValue(certificateRequestType, dtTag)) {
						certificateRequestType = dto.getDataEnum(dtTag);
					}
					break;
					
				case 4325400: // Certificate Request
					if (writeValue(certificateRequest, dtTag)) {
						certificateRequest = dto.getDataOctetString(dtTag);
					}
					break;
					
				case 4325464: // Offset
					if (writeValue(offset, dtTag)) {
						offset = dto.getDataInterval(dtTag);
					}
					break;
					
				case 4325521: // Template-Attribute
					if (writeValue(templateAttribute, dtTag)) {
						templateAttribute = new KMIPTemplateAttribute(dto.getDataStruct(dtTag)) ;
					}
					break;
					
				default:
					handleUnrecognized(dto);	
			}	
		}
		// Mandatory fields are checked only after the whole list is read, so their position in the
		// payload does not matter.
		if (certificateRequestType==null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST_TYPE"));
		}
		if (certificateRequest==null) {
			throw new KMIPException(7, 
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
		}
		// Parsed attributes get the same value check as in the value constructor, but here a
		// failure propagates as KMIPException.
		if (templateAttribute!=null) {
			KMIPAttribute[] attrArray = templateAttribute.getAttributes();
			if (attrArray != null) {
				for (int i=0; i<attrArray.length; i++) {
					if (attrArray[i]!=null) {
						attrArray[i].checkAttributeValue();
					}
				}
			}
		}
	}

	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null)
			return null;
		return uniqueIdentifier.getValue();
	}

	/**
	 * No null check is needed, because both constructors ensure this field is set.
	 */
	public int getCertificateRequestType() {
		return certificateRequestType.getValue();
	}

	public byte[] getCertificateRequest() {
		return certificateRequest.getValue();
	}

	public Integer getOffset() {
		if (offset==null)
			return null;
		return offset.getValue();
	}
	
	/**
	 * Both template getters return null when no template attribute was given or parsed.
	 */
	public Name[] getTemplateNames() throws KMIPException {
		if (templateAttribute == null) 
			return null;
		return templateAttribute.getTemplateNames();		
	}

	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (templateAttribute == null) 
			return null;
		return templateAttribute.getAttributes();
	}

	/*
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		// Encoding order: identifier if present, request type, certificate request, offset if
		// present, then the template attribute converted back into a structure.
		ArrayList dtos = new ArrayList();
		if (uniqueIdentifier!=null)
			dtos.add(uniqueIdentifier);
		dtos.add(certificateRequestType);
		dtos.add(certificateRequest);
		if (offset!=null)
			dtos.add(offset);
		if (templateAttribute!=null)
			dtos.add(templateAttribute.getKMIPDataTypeObject());
		return dtos;
	}

	/*
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 7;
	}

	/*
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#toOnelineString()
	 */
	@Override
	public String toOnelineString() {
		StringBuilder s = new StringBuilder();
		s.append("KMIPRecertifyRequest");
		s.append(" { ");
		// The identifier may be null at this point, unlike the two mandatory fields that follow.
		s.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));  // optional
		s.append(Utilities.getVariableValueAsString(4325401, certificateRequestType));
		s.append(Utilities.getVariableValueAsString(4325400, certificateRequest));
		if (offset!=null)
			s.append(Utilities.getVariableValueAsString(4325464, offset));
		if (templateAttribute!=null)
			s.append(Utilities.getVariableValueAsString(4325521, templateAttribute.getKMIPDataTypeObject()));
		s.append(" } ");
		return s.toString();
	}

}
