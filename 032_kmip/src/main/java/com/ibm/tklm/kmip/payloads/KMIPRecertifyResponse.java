/*
 * Holds the response payload of operation code 7: the unique identifier of the resulting
 * certificate and an optional template attribute of attributes. Both the value constructor and the
 * parsing constructor throw KMIPException when the identifier is missing. As a result,
 * getCertificateUniqueIdentifier and the encoder can read it without a null check.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPRecertifyResponse extends KMIPResponsePayload {

	private static Logger logger = Logger.getLogger(KMIPRecertifyResponse.class.getName());
	
	private KMIPDataTextString certificateID;
	private KMIPTemplateAttribute templateAttribute;
	
	public KMIPRecertifyResponse(String certificateID, ArrayList<KMIPAttribute> newAttributes) throws KMIPException {
		
		if (certificateID == null) {
			throw new KMIPException(7, Messages.getString("KMIPRecertifyResponse.0"));
		}
		this.certificateID = new KMIPDataTextString(4325524, certificateID);
		
		if (newAttributes!=null) {
			// Names are passed as null, so the template carries only the given attributes; a null
			// list leaves the template unset.
			this.templateAttribute = new KMIPTemplateAttribute(4325521, null, newAttributes);
					
		}
		
	}
	
	public KMIPRecertifyResponse(ArrayList<KMIPDataTypeObject> dtos, int i_object, int size) throws KMIPException {
		
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), this.isRequest()));
		
		// Reads items from i_object up to size. Unique identifier and template attribute are each
		// single-valued, and any other tag goes to handleUnrecognized.
		while(i_object<size) {
			KMIPDataTypeObject dto = dtos.get(i_object++);
			if (dto==null){
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			int dtTag = dto.getTag();
			switch (dtTag) 
			{
				case 4325524: // Unique Identifier
					if (writeValue(certificateID, dtTag)) {
						certificateID = dto.getDataTextString(dtTag);
					}
					break;

				case 4325521: // Template-Attribute
					if (writeValue(templateAttribute, dtTag)) {
						templateAttribute = new KMIPTemplateAttribute(dto.getDataStruct(dtTag));					
					}
					break;
				
				default: 
					handleUnrecognized(dto);
			}
		}
		// The identifier check runs after the loop, so the identifier may appear anywhere in the
		// list.
		if (certificateID==null) {
			throw new KMIPException(7, Messages.getString("KMIPRecertifyResponse.0"));
		}
	}
	
	public String getCertificateUniqueIdentifier() {
		return certificateID.getValue();
	}

	/*
	 * @see com.ibm.tklm.kmip.payloads.KMIPPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList dtos = new ArrayList(3);
		// The identifier is always first, followed by the template attribute as a structure when
		// present.
		dtos.add(certificateID);
		if (templateAttribute!=null) {
			dtos.add(templateAttribute.getKMIPDataTypeObject());
		}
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
		s.append("KMIPRecertifyResponse");
		s.append(" { ");
		s.append(Utilities.getVariableValueAsString(4325524, certificateID));
		if (templateAttribute != null) {
			s.append(Utilities.getVariableValueAsString(4325521, templateAttribute.getKMIPDataTypeObject()));					
		}
		s.append(" } ");
		return s.toString();
	}

}
