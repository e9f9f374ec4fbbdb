package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPDerivationParameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPTemplateAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Derive Key request payload (operation 5). It names one or two source objects by unique
 * identifier, together with an object type, derivation method, derivation parameters and a
 * template attribute, all of which are required.
 */
public class KMIPDeriveKeyRequest extends KMIPRequestPayload {
	private static Logger logger = Logger.getLogger(KMIPDeriveKeyRequest.class.getName());
	
	private KMIPDataEnumeration		objectType;
	private KMIPDataTextString 		uniqueIdentifier1;
	private KMIPDataTextString 		uniqueIdentifier2;
	private KMIPDataEnumeration		derivationMethod;
	private KMIPDerivationParameters	derivationParameters;
	private KMIPTemplateAttribute	templateAttribute;
	
	
	/**
	 * Initializes a <code>KMIPDeriveKeyRequest</code> with data fields
	 * assigned based on the provided parameters.
	 * 
	 * @param objectType
	 * 		<br>An <code>int</code> value from {@link KMIPObjectType}.
	 * @param derivationMethod
	 * 		<br>An <code>int</code> value from {@link KMIPDerivationMethod}.
	 * @param derivationParameters
	 * 		<br>A {@link KMIPDerivationParameters}.
	 * @param templateNames
	 * 		<br>A <code>Name[]</code>. Must not be <code>null</code> only if
	 * 			<code>attributes</code> is <code>null</code>. 
	 * @param attributes
	 * 		<br>A <code>KMIPAttribute[]</code>. Must not be <code>null</code>
	 * 			only if <code>templateNames</code> is <code>null</code>.
	 * @param uniqueIdentifiers
	 * 		<br>One or two unique identifiers of the objects to derive from.
	 * @throws IllegalArgumentException
	 * 		<br>If any of the required attributes are invalid.
	 */
	public KMIPDeriveKeyRequest(int objectType, int derivationMethod, KMIPDerivationParameters derivationParameters,
								Name[] templateNames, KMIPAttribute[] attributes, String... uniqueIdentifiers) {
		
		// at least one and at most two unique identifiers are accepted
		if(uniqueIdentifiers == null || uniqueIdentifiers.length == 0) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "Derive key"));
		}
		else if(uniqueIdentifiers.length > 2) {
			throw new IllegalArgumentException((Messages.getString("KMIPCreateRequest.0")));
		}
		// These checks run in order, so with several problems the identifier count is reported
		// first, then missing parameters, then missing template data.
		if(derivationParameters == null) {
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_PARAMETERS"));
		}

		// At least one of templateNames and attributes must be non-null, and either alone is
		// enough. For example, templateNames null with a one-element attributes array passes.
		if(templateNames == null && attributes == null) {
			throw new IllegalArgumentException(Messages.getString("KMIPCreateRequest.0"));
		}

		this.objectType 		= new KMIPDataEnumeration(4325463, objectType);
		this.uniqueIdentifier1	= new KMIPDataTextString(4325524, uniqueIdentifiers[0]);
		// A second identifier is kept only when it is given and non-null, so passing ("a", null)
		// yields a request with one identifier.
		if(uniqueIdentifiers.length > 1 && uniqueIdentifiers[1] != null) {
			this.uniqueIdentifier2	= new KMIPDataTextString(4325524, uniqueIdentifiers[1]);
		}
		this.derivationMethod	= new KMIPDataEnumeration(4325425, derivationMethod);
		this.derivationParameters = derivationParameters;

		// Each non-null attribute is validated before the template is built, and null entries are
		// skipped. A KMIPException from validation is rethrown as IllegalArgumentException with
		// the original as its cause, because this constructor declares no checked exception.
		try {
			if(attributes != null) {
				for(int i=0; i<attributes.length; i++) {
					if(attributes[i] != null) attributes[i].checkAttributeValue();
				}
			}
		} catch(KMIPException e) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.getString("KMIPDeriveKeyRequest.5"), e.getMessage()), e);
		}

		templateAttribute = new KMIPTemplateAttribute(4325521, templateNames, attributes);
	}
	
	/**
	 * Creates a <code>KMIPDeriveKeyRequest</code> from the members of a
	 * <code>KMIPDataStruct</code>.
	 * 
	 * @param list
	 * 		<br>An <code>ArrayList<KMIPDataTypeObject></code> containing
	 * 		 	the members of a <code>KMIPDataStruct</code> representing a
	 * 			<code>DeriveKeyRequest</code>.
	 * @param start
	 * 		<br>An <code>int</code> representing the start offset in the <code>list</code>.
	 *		 	The first <code>KMIPDataTypeObject</code> in the list should be at this offset.
	 * @param end
	 * 		<br>An <code>int</code> representing the end offset (exclusive) in the <code>list</code>.
	 * @throws KMIPException
	 * 		<br>If a member cannot be parsed, if any required attributes
	 * 			are missing, or if more than two unique identifiers are included.
	 */
	public KMIPDeriveKeyRequest(ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException {
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		for(int i=start; i<end; i++)	{
			KMIPDataTypeObject obj = list.get(i);
			if(obj == null)	{
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			int tag = obj.getTag();
			switch(tag)	{
				case 4325463: if (writeValue(objectType, tag)) objectType = obj.getDataEnum(tag); break;
				// The identifier tag may appear at most twice. The first occurrence fills
				// uniqueIdentifier1, the second fills uniqueIdentifier2, and a third throws
				// KMIPException with code 7. Unlike the other fields, this path does not go
				// through writeValue.
				case 4325524:
					if (this.uniqueIdentifier1 == null) {
						this.uniqueIdentifier1 = obj.getDataTextString(tag);
					} else if (this.uniqueIdentifier2 == null) {
						this.uniqueIdentifier2 = obj.getDataTextString(tag);
					} else {
						throw new KMIPException(7, Messages.getString("KMIPCreateKeyPairRequest.0"));
					}
					break;
				case 4325425: if (writeValue(derivationMethod, tag)) derivationMethod = obj.getDataEnum(tag); break;
				// Derivation parameters and the template attribute are wrapped from their structs
				// as they are read. Any exception from that wrapping surfaces inside the loop,
				// before the required-field checks below.
				case 4325426: if (writeValue(this.derivationParameters, tag)) derivationParameters = new KMIPDerivationParameters(obj.getDataStruct(tag)); break;
				case 4325521: if (writeValue(templateAttribute, tag)) templateAttribute = new KMIPTemplateAttribute(obj.getDataStruct(tag)); break;
				default: 
					handleUnrecognized(obj);
			}
		}

		if(objectType == null)
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_OBJECT_TYPE"));

		if(uniqueIdentifier1 == null) {
			throw new KMIPException(7, MessageFormat.format(Messages.getString("KMIPCertifyResponse.0"), "Derive key"));
		}
		if(derivationMethod == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_METHOD"));
		}
		if(derivationParameters == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_DERIVATION_PARAMETERS"));
		}

		// Attribute values read from the wire get the same checkAttributeValue validation as in
		// the object constructor. Here, though, a failure propagates as a KMIPException unchanged.
		if(templateAttribute == null) {
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
		}
		else {
			KMIPAttribute[] attrs = templateAttribute.getAttributes();
			if(attrs != null) {
				for(int j=0; j<attrs.length; j++) {
					if(attrs[j] != null) 
						attrs[j].checkAttributeValue();
				}
			}
		}
	}
	
	/**
	 * Returns the <code>int</code> object type value.
	 * 
	 * @return
	 * 		<br>An <code>int</code> representing a {@link KMIPObjectType}.
	 */
	public int getObjectType() {
		return objectType.getValue();
	}
	
	/**
	 * Returns the <code>String[]</code> unique identifiers.
	 * 
	 * @return
	 * 		<br>A <code>String[]</code> representing the unique identifiers.  May
	 * 			be <code>null</code>.
	 */
	public String[] getUniqueIdentifiers() {
		// The result has one element when only one identifier is set and two when both are, in
		// stored order.
		if(uniqueIdentifier1 == null && uniqueIdentifier2 == null)
			return null;
		
		if(uniqueIdentifier1 != null && uniqueIdentifier2 != null) {
			return new String[] {uniqueIdentifier1.getValue(), uniqueIdentifier2.getValue()};
		}
		
		String[] ret = new String[1];
		if (uniqueIdentifier1 != null) {
			ret[0] = uniqueIdentifier1.getValue();
		} else {
			ret[0] = uniqueIdentifier2.getValue();
		}
		return ret;
	}
	
	/**
	 * Returns the <code>int</code> derivation method value.
	 * 
	 * @return
	 * 		<br>An <code>int</code> representing a {@link KMIPDerivationMethod}.
	 */
	public int getDerivationMethod() {
		return derivationMethod.getValue();
	}
	
	/**
	 * Returns the <code>KMIPDerivationParameters</code> derivation parameters
	 * value.
	 * 
	 * @return
	 * 		<br>A {@link KMIPDerivationParameters}.
	 */
	public KMIPDerivationParameters getDerivationParameters(){
		return derivationParameters;
	}
	
	/**
	 * Returns the <code>Name[]</code> template names.
	 *
	 * @return
	 * 		<br>A <code>Name[]</code> representing the template names. May
	 * 			be <code>null</code>.
	 * @throws KMIPException 
	 */
	public Name[] getTemplateNames() throws KMIPException {
		return templateAttribute.getTemplateNames();
	}
	
	/**
	 * Returns the <code>KMIPAttribute[]</code>.
	 * 
	 * @return
	 * 		<br>A <code>KMIPAttribute[]</code> representing the attributes.
	 * 			May be <code>null</code>.
	 * @throws KMIPException 
	 */
	public KMIPAttribute[] getAttributes() throws KMIPException{
		return templateAttribute.getAttributes();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getOperation()
	 */
	@Override
	public int getOperation() {
		return 5;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.kmip.payloads.KMIPRequestPayload#getKMIPDataTypeObjects()
	 */
	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Serialization order is object type, first identifier, optional second identifier,
		// method, parameters, template attribute. Parameters and template are dereferenced without
		// checks because both constructors require them.
		ArrayList<KMIPDataTypeObject> retlist = new ArrayList<KMIPDataTypeObject>();
		
		retlist.add(this.objectType);
		retlist.add(this.uniqueIdentifier1);
		if (this.uniqueIdentifier2 != null) {
			retlist.add(this.uniqueIdentifier2);
		}
		retlist.add(this.derivationMethod);
		retlist.add(this.derivationParameters.getKMIPDataTypeObject());
		retlist.add(this.templateAttribute.getKMIPDataTypeObject());

		return retlist;
	}

	@Override
	public String toOnelineString() {
		StringBuilder ret = new StringBuilder();
		String var = KMIPDeriveKeyRequest.class.getSimpleName();
		String ind = "";
		ret.append(var).append(" { ");
		// The log line lists the identifiers first, which differs from the serialization order in
		// getKMIPDataTypeObjects.
		ret.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier1, ind));
		if(uniqueIdentifier2 != null)
			ret.append(Utilities.getVariableValueAsString(4325524, uniqueIdentifier2));
		ret.append(Utilities.getVariableValueAsString(4325463, objectType));
		ret.append(Utilities.getVariableValueAsString(4325425, derivationMethod));
		ret.append(Utilities.getVariableValueAsString(4325426, this.derivationParameters.getKMIPDataTypeObject()));
		ret.append(Utilities.getVariableValueAsString(4325521, this.templateAttribute.getKMIPDataTypeObject()));
		ret.append(" } ");
		return ret.toString();
	}

}
