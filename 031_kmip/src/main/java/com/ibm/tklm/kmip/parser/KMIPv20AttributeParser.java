/*
 * Parses KMIP v2.0 attributes into KMIPAttribute objects, naming each attribute from its element
 * tag rather than from a name field. Non-structure elements are wrapped as Primitive values.
 * Structures are dispatched by that tag name to their value classes, and names starting with x- or
 * y- become custom attribute structures. A vendor extension structure is flattened into a
 * vendor-prefixed name with a primitive value. Structures the parser does not recognize go to
 * handleUnrecognized.
 */
package com.ibm.tklm.kmip.parser;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.KMIPv20Config;
import com.ibm.tklm.kmip.attributes.AlternativeName;
import com.ibm.tklm.kmip.attributes.ApplicationSpecificID;
import com.ibm.tklm.kmip.attributes.CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.CertificateIssuer;
import com.ibm.tklm.kmip.attributes.CertificateSubject;
import com.ibm.tklm.kmip.attributes.CryptographicDomainParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CustomAttributeStructure;
import com.ibm.tklm.kmip.attributes.Digestv11;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.KMIPAttributeValue;
import com.ibm.tklm.kmip.attributes.KeyValueLocation;
import com.ibm.tklm.kmip.attributes.KeyValuePresent;
import com.ibm.tklm.kmip.attributes.Link;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.attributes.Primitive;
import com.ibm.tklm.kmip.attributes.RandomNumberGenerator;
import com.ibm.tklm.kmip.attributes.RevocationReason;
import com.ibm.tklm.kmip.attributes.UsageLimits;
import com.ibm.tklm.kmip.attributes.X509CertificateIdentifier;
import com.ibm.tklm.kmip.attributes.X509CertificateIssuer;
import com.ibm.tklm.kmip.attributes.X509CertificateSubject;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/** KMIP v2.0 attributes, including vendor identified attributes
 */
public class KMIPv20AttributeParser extends KMIPv14AttributeParser {
	
	private static Logger logger = Logger.getLogger(KMIPv20AttributeParser.class.getName());    

	public KMIPv20AttributeParser() {
		super();
	}
	
	@Override
	//this method reads one attribute from an attribute structure 
	public KMIPAttribute parseAttribute(ParsingContext context, KMIPDataStruct attrStruct) throws KMIPException {

		// A null structure throws NullPointerException, and a null or empty child list throws
		// KMIPException. Otherwise each non-null child is parsed in turn, and only the last result
		// is returned. If every child is null, the result is null.
		if (attrStruct == null) {
			throw new NullPointerException( KMIPText.getErrorStructureIsNull("KMIPText.FIELD_ATTRIBUTE"));
		}
		KMIPAttribute attribute = null;
		ArrayList<KMIPDataTypeObject> v = attrStruct.getValue();
		
		if (v == null || v.size() == 0) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_ATTRIBUTE"));
		} else {
			int ii = 0;
			KMIPDataTypeObject o;
			while (ii < v.size()) {
				o = v.get(ii++);
				if (o == null) {
					logger.debug(KMIPText.getParsedObjectIsNullText());
					continue;
				}
				// o is declared as KMIPDataTypeObject, so this call resolves to the private
				// overload below, not back to this method.
				attribute = parseAttribute( context, o);
			}			
		}	
		return attribute;
	}

	/**
	 * Returns null for a null element. Element type 1 is handled as a structure, and any other
	 * type is wrapped unchanged in a Primitive under its tag name.
	 */
	private KMIPAttribute parseAttribute(ParsingContext context, KMIPDataTypeObject o) throws KMIPException {
		
		if (o == null ){
			return null;
		}		
		KMIPAttribute attribute = null;
		KMIPAttributeValue value = null;
		String name;
		
		// anything but a structure is kept as a primitive value
		if (o.getType() != 1){
			name =  Utilities.getTagAsString(o.getTag());
			value = new Primitive(o);
		
		} else {
		
			name =  Utilities.getTagAsString(o.getTag());
			// The inner structure is read through the same tag that the vendor extension branch
			// below reads as the attribute value.
			KMIPDataStruct struct = o.getDataStruct(4325387);
			if ("Application Specific Information".equals(name)) {
				value = new ApplicationSpecificID(context, struct);
			} else if ("Cryptographic Parameters".equals(name)) {
				value = new CryptographicParameters(context, struct);
			} else if ("Cryptographic Domain Parameters".equals(name)) {
				value = new CryptographicDomainParameters(context, struct);
			} else if ("Digest".equals(name)) {
				value = new Digestv11(context, struct);
			} else if ("Name".equals(name)) {
				value = new Name(context, struct);
			} else if ("Revocation Reason".equals(name)) {
				value = new RevocationReason(context, struct);
			} else if ("Usage Limits".equals(name)) {
				value = new UsageLimits(context, struct);
			} else if ("Link".equals(name)) {
				value = new Link(context, struct);			
			} else if ("X.509 Certificate Identifier".equals(name)) {
				value = new X509CertificateIdentifier(context, struct);
			} else if ("X.509 Certificate Subject".equals(name)) {
				value = new X509CertificateSubject(context, struct);
			} else if ("X.509 Certificate Issuer".equals(name)) {
				value = new X509CertificateIssuer(context, struct);
			} else if ("Certificate Identifier".equals(name)) {
				value = new CertificateIdentifier(context, struct);
			} else if ("Certificate Subject".equals(name)) {
				value = new CertificateSubject(context, struct);
			} else if ("Certificate Issuer".equals(name)) {
				value = new CertificateIssuer(context, struct);
			} else if (name.startsWith("x-") || name.startsWith("y-")) {
				value = new CustomAttributeStructure(context, struct);				
			} else if ("Key Value Location".equals(name)) {
				value = new KeyValueLocation(context, struct);
			} else if ("Key Value Present".equals(name)) {
				value = new KeyValuePresent(context, struct);
			} else if ("Alternative Name".equals(name)) {
				value = new AlternativeName(context, struct);
			} else if ("Random Number Generator".equals(name)) {
				value = new RandomNumberGenerator(context, struct);
			} else if (o.getTag() == 4325384) {
				//vendor extension attribute: named as vendor identification + "-" + attribute name
				ArrayList<KMIPDataTypeObject> v = struct.getValue();
				String vendorId = null;
				String attrName = null;
				KMIPDataTypeObject attrValue = null;			

				// Children may come in any order. A repeated tag keeps its last value, and other
				// tags are ignored. For example, a vendor id ven and an attribute name color
				// produce the name ven-color.
				for (int i = 0; i < v.size(); i++) {

				 	KMIPDataTypeObject kdto = v.get(i);

				 	switch(kdto.getTag()){
					// Attribute Name
					case 4325386:
					 	attrName = kdto.getValueAsString();
					 	break;
					// Attribute Value
					case 4325387:
					 	attrValue = kdto;
					 	break;					
					// Vendor Identification
					case 4325533:
					 	vendorId = kdto.getValueAsString();
						break;
					default:
						break;
					}
				}
				// Returns straight away with a Primitive over the whole value element, skipping
				// the common construction at the end of the method.
				attribute = new KMIPAttribute(vendorId+"-"+attrName, null, new Primitive(attrValue));
				return attribute; 
			}
			
			else {
				// value stays null on this path, so unless handleUnrecognized throws, the
				// attribute built below carries only the name.
				handleUnrecognized(context, name, o);
			}
		}
		attribute = new KMIPAttribute(name, null, value);	
		return attribute;
	}

	@Override
	public KMIPAttributeValue parseAttributeValue(ParsingContext context, String name,
			KMIPDataTypeObject o) throws KMIPException {
		
		if (KMIPConfig.getInstance().useThisParserVersion(context, KMIPv20Config.PROTOCOL_VERSION_V20 )
				&& o != null && o.getType() == 1) {
		}
		return super.parseAttributeValue(context, name, o);
		  
	}
	

}
