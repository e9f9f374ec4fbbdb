package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Operation: Certify 
 * <br/>This operation requests that the server generate a Certificate object for a provided Public Key.  The request contains information about the type and desired contents of the 
 * Certificate to be returned, as well as information about the Public Key to be certified.
 * <table border="1">
 * <tr><td>request payload content<br/>Unique Identifier (Optional), <br/> Certificate Request Type (Required), <br/> Certificate Request (Required), <br/> Template Attribute (Optional)</td></tr>
 * </table>
 */
public class  KMIPCertifyRequest extends KMIPRequestPayload{
	private static Logger logger = Logger.getLogger(KMIPCertifyRequest.class.getName());
	/**The Unique Identifier of an object to be used to certify the Public Key.*/
	private KMIPDataTextString uniqueIdentifier;
	/**An indication of the type of certificate request.*/
	private KMIPDataEnumeration certificateRequestType;
	/**The certificate request itself, formatted as specified in Certificate Request Type.*/
	private KMIPDataOctetString certificateRequest;
	/**
	 * Contains only object attributes and MAY specify names for the new object.
	 */
	private KMIPTemplateAttribute templateAttribute;

	/**
	 * @param uniqueIdentifier java.lang.String
	 * @param certificateRequestType
	 * @param certificateRequest
	 * @param names
	 * @param attributes
	 */
	public KMIPCertifyRequest(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, Name[] names, KMIPAttribute[] attributes) {
		// The certificate request is required, so a null one is rejected before any field is
		// built; every other argument may be null.
		if (certificateRequest == null) throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));
		// The identifier field is set only when the string is given, so getKMIPDataTypeObjects
		// leaves it out otherwise.
		if (uniqueIdentifier != null) {
			this.uniqueIdentifier = new KMIPDataTextString(4325524, uniqueIdentifier);
		}
		this.certificateRequest = new KMIPDataOctetString(4325400, certificateRequest);
		this.certificateRequestType = new KMIPDataEnumeration(4325401, certificateRequestType);
		// Each given attribute is validated before the template is built, and null entries are
		// skipped. The checked KMIPException becomes an IllegalArgumentException because this
		// constructor declares none.
		try {
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					if (attributes[i] != null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
		} catch (KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPCertifyRequest.0"), e.getMessage()), e); //$NON-NLS-1$
		}
		// A template is built when either names or attributes is given; with both null the field
		// stays null and the payload leaves it out.
		if (names != null || attributes != null) {
			this.templateAttribute = new KMIPTemplateAttribute(4325521, names, attributes);
		}
	}	

	/**
	 * @param data
	 * @param start
	 * @param end
	 * @throws KMIPException 
	 */
	public KMIPCertifyRequest (ArrayList<KMIPDataTypeObject> data, int start, int end) throws KMIPException {
		// Reads data from start up to, but not including, end; the tags may come in any order.
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest())); 
		while (start < end) {
			KMIPDataTypeObject dto = data.get(start++);
			// Null entries are logged and skipped rather than ending the parse.
			if (dto == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
			} else {
				switch (dto.getTag()) {	
					case 4325524: // Unique Identifier
						// A field is assigned only when writeValue allows it for its current
						// value, so writeValue decides what a repeated tag does.
						if (writeValue(uniqueIdentifier, 4325524)) {
							this.uniqueIdentifier = dto.getDataTextString(4325524);}
						break;
					case 4325401: // Certificate Request Type
						if (writeValue(certificateRequestType, 4325401)) {
							this.certificateRequestType = dto.getDataEnum(4325401);}	
						break;
					case 4325400: // Certificate Request
						if (writeValue(certificateRequest, 4325400)) {
							this.certificateRequest = dto.getDataOctetString(4325400);}
						break;
					case 4325521: // Template Attribute
						if (writeValue(templateAttribute, 4325521)) {
							this.templateAttribute = new KMIPTemplateAttribute(dto.getDataStruct(4325521));}
						break;
					// Tags that do not belong to this payload are passed to handleUnrecognized.
					default:
						handleUnrecognized(dto);
						break;
				}		
			}
		}

		// Type and request are required. They are checked after the loop because either may arrive
		// last.
		if (certificateRequestType == null)	throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST_TYPE"));
		if (certificateRequest == null)	throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CERTIFICATE_REQUEST"));

		// Received attributes get the same check as in the other constructor, but here the
		// KMIPException propagates unchanged.
		if (templateAttribute != null) {
			KMIPAttribute[] attributes = templateAttribute.getAttributes();
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					if (attributes[i] != null) {
						attributes[i].checkAttributeValue();
					}
				}
			}
		}
	}
	
	public String getUniqueIdentifier() {
		if (uniqueIdentifier == null)
			return null;
		else 
			return uniqueIdentifier.getValue();
	}
	/**
	 * The type field is never null here, because both constructors set or require it.
	 */
	public int getCertificateRequestType() {
		return certificateRequestType.getValue();
	}
	public byte[] getCertificateRequest() {
		return certificateRequest.getValue();
	}
	public Name[] getTemplateNames() throws KMIPException {
		if (templateAttribute == null) return null;
		return templateAttribute.getTemplateNames();

	}
	public KMIPAttribute[] getAttributes() throws KMIPException {
		if (templateAttribute == null) return null;
		return templateAttribute.getAttributes();
	}
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// The output order is fixed as identifier, type, request, template, whatever order the
		// input had.
		ArrayList<KMIPDataTypeObject> payload = new ArrayList<KMIPDataTypeObject>();
		if (uniqueIdentifier != null)
			payload.add(uniqueIdentifier);
		payload.add(certificateRequestType);
		payload.add(certificateRequest );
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
		sb.append("KMIPCertifyRequest");
		sb.append(" { ");		
		sb.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier, ""));
		sb.append(Utilities.getVariableValueAsString(4325401, certificateRequestType));
		sb.append(Utilities.getVariableValueAsString(4325400, certificateRequest));
		if (templateAttribute != null) {
			sb.append(Utilities.getVariableValueAsString(4325521, templateAttribute.getKMIPDataTypeObject()));
		} 
		sb.append(" } ");
		return sb.toString();
	}

}
