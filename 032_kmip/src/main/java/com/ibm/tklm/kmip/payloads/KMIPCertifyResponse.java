/*
 * Holds the Certify response payload: the unique identifier of the new certificate, plus an
 * optional template attribute with its attributes. The payload is built either from a string and
 * an attribute list when sending, or by walking a range of decoded elements when receiving. Both
 * paths end with a non-null identifier, or they throw a KMIPException with code 7.
 * getKMIPDataTypeObjects turns the fields back into an element list with the identifier first, and
 * toOnelineString renders them for logging.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Operation: Certify 
 * <br/>Response payload carrying the Unique Identifier of the created certificate object. 
 * <table border="1">
 * <tr><td>response payload<br/>UniqueIdentifier, <br/>Template-Attribute(optional)</td></tr>
 * </table>
 */
public class KMIPCertifyResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPCertifyResponse.class.getName());
	private KMIPDataTextString certificateID;
	private KMIPTemplateAttribute templateAttribute;

	/**
	 * @param certificateID java.lang.String
	 * @param certificateAttributes
	 * @throws KMIPException if certificateID is null. 
	 */
	public KMIPCertifyResponse(String certificateID, ArrayList<KMIPAttribute> certificateAttributes) throws KMIPException {
		// A null identifier is rejected before any field is set, so every object built here
		// carries one.
		if (certificateID == null) throw new KMIPException (7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "certificate")); //$NON-NLS-1$
		this.certificateID = new KMIPDataTextString(4325524, certificateID);
		if (certificateAttributes != null) {
			// The template carries no names, only the given attributes. An empty list still
			// creates a template, while null leaves the template out of the encoding.
			templateAttribute = new KMIPTemplateAttribute(4325521, null, certificateAttributes);
		}
	}

	/**
	 * @param data
	 * @param start
	 * @param end
	 * @throws KMIPException 
	 */
	public KMIPCertifyResponse (ArrayList<KMIPDataTypeObject> data, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest())); 
		// Walks the half-open range from start to end-1 of data, accepting elements in any order.
		// Null entries are logged and skipped.
		while (start < end) {
			KMIPDataTypeObject dto = data.get(start++);
			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				switch (dto.getTag()) {	
					case 4325521: // Template Attribute
						// writeValue gets the current field and the tag and decides whether this
						// element may set the field.
						if (writeValue(templateAttribute, 4325521)) {
							templateAttribute = new KMIPTemplateAttribute (dto.getDataStruct(4325521));}
						break;
					case 4325524: // Unique Identifier
						if (writeValue(certificateID, 4325524)) {
							certificateID = dto.getDataTextString(4325524);}
						break;
					default:		
						handleUnrecognized(dto);
						break;
				}		
			}
		}
		// The identifier is required. The template may be absent, in which case getAttributes
		// returns null.
		if (certificateID == null) throw new KMIPException (7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "certificate")); //$NON-NLS-1$
	}
	
	/**
	 * No null check is needed, because both constructors throw when the identifier is missing.
	 */
	public String getCertificateUniqueIdentifier(){
		return certificateID.getValue();
	}
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (templateAttribute != null)
			return templateAttribute.getAttributes();
		return null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
		ArrayList<KMIPDataTypeObject> payload = new ArrayList<KMIPDataTypeObject>(3);
		payload.add(certificateID);
		if (templateAttribute != null)
			payload.add(templateAttribute.getKMIPDataTypeObject());
		return payload;
	}

	/**
	 * @inheritDoc
	 * @return 6
	 */
	@Override
	public int getOperation() {return 0x06;}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append("KMIPCertifyResponse");
		sb.append(" { ");		
		sb.append(Utilities.getVariableValueAsString(4325524, certificateID));
		if (templateAttribute != null) {
			sb.append(Utilities.getVariableValueAsString(4325521, templateAttribute.getKMIPDataTypeObject()));
		} 
		sb.append(" } ");
		return sb.toString();
	}


}
