/*
 * Holds an ordered list of KMIP attributes under one tag. The list is built either from attribute
 * objects the caller supplies or by parsing a decoded data structure, and it can be turned back
 * into a data structure for encoding. Parsing walks the structure's children in order and hands
 * each one to parseAttribute. That method picks a value class from the child's tag name, or falls
 * back to a primitive or vendor-named attribute. The tag read during parsing, or given to a
 * constructor, becomes the tag of the structure that getKMIPDataTypeObject builds, so a parsed
 * object re-encodes under the same tag.
 */
package com.ibm.tklm.kmip.baseobjects;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPProtocolObject;
import com.ibm.tklm.kmip.KMIPText;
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
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPAttributes implements KMIPProtocolObject {
	private static Logger logger = Logger.getLogger(KMIPAttributes.class
			.getName());

	/**
	 * Tag of the enclosing structure. Each constructor sets it once, and it is read only when the
	 * output structure is built.
	 */
	private int tag;

	/**
	 * Stays null when a non-parsing constructor receives no attributes; getAttributes and
	 * getKMIPDataTypeObject both allow for that.
	 */
	private ArrayList<KMIPAttribute> attributes;

	/**
	 * Null entries in the array are dropped. A null or empty array leaves the list null.
	 */
	public KMIPAttributes(int aTag, KMIPAttribute[] newAttributes) {
		tag = aTag;
		addAttribute(newAttributes);
	}

	public KMIPAttributes(ParsingContext context, KMIPDataStruct dataStruct)
			throws KMIPException {
		// A null structure is rejected at once instead of producing an empty attribute set.
		if (dataStruct == null) {
			throw new KMIPException(7,
					KMIPText.getErrorStructureIsNull("KMIPText.FIELD_TEMPLATE_ATTRIBUTE"));
		}

		tag = dataStruct.getTag();
		ArrayList<KMIPDataTypeObject> values = dataStruct.getValue();
		int index = 0;
		int size = 0;
		// A structure with no child list parses to an empty, non-null attribute list.
		if (values != null) {
			size = values.size();
		}

		KMIPAttributeParser attributeParser = null;

		// The list is created before the loop, so even zero children leave attributes non-null,
		// unlike the other constructors.
		attributes = new ArrayList<KMIPAttribute>();
		while (index < size) {
			KMIPDataTypeObject dataObject = values.get(index++);
			// Null children are logged and skipped, so the list can be shorter than the child
			// count. The remaining children keep their order.
			if (dataObject == null) {
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}

			attributes.add(parseAttribute(context, dataObject));
		}
	}

	/**
	 * Maps one decoded child to an attribute. Non-structures become primitives named from their
	 * tag. Structures are matched by tag name against known attribute types, and the inner
	 * structure under tag 4325387 is passed to the chosen value class.
	 */
	private KMIPAttribute parseAttribute(ParsingContext context,
			KMIPDataTypeObject o) throws KMIPException {
		if (o == null) {
			return null;
		}

		// type 1 is a structure; anything else is a primitive value
		if (o.getType() != 1) {
			String name = Utilities.getTagAsString(o.getTag());
			return new KMIPAttribute(name, null, new Primitive(o));
		}

		String name = Utilities.getTagAsString(o.getTag());
		KMIPAttributeValue value = null;

		// The inner structure is fetched before the name checks because every structure branch
		// below reads from it.
		KMIPDataStruct struct = o.getDataStruct(4325387);
		if ("Application Specific Information".equals(name)) {
			value = new ApplicationSpecificID(context, struct);
		} else if ("Cryptographic Parameters".equals(name)) {
			value = new CryptographicParameters(context, struct);
		} else if ("Cryptographic Domain Parameters"
				.equals(name)) {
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
		}

		else if ("Key Value Location".equals(name)) {
			value = new KeyValueLocation(context, struct);
		}

		else if ("Key Value Present".equals(name)) {
			value = new KeyValuePresent(context, struct);
		} else if ("Alternative Name".equals(name)) {
			value = new AlternativeName(context, struct);
		} else if ("Random Number Generator".equals(name)) {
			value = new RandomNumberGenerator(context, struct);
		}

		else {
			// otherwise a generic attribute structure is read as a
			// vendor-named attribute.
			if (o.getTag() == 4325384) {
				ArrayList<KMIPDataTypeObject> values = struct.getValue();
				String vendorId = null;
				String attrName = null;
				KMIPDataTypeObject attrValue = null;
				for (int i = 0; i < values.size(); i++) {
					KMIPDataTypeObject kdto = values.get(i);
					switch (kdto.getTag()) {
					case 4325386:
						attrName = kdto.getValueAsString();
						break;
					case 4325387:
						attrValue = kdto;
						break;
					case 4325533:
						vendorId = kdto.getValueAsString();
						break;
					default:
						break;
					}
				}
				return new KMIPAttribute(vendorId + "-" + attrName, null,
						new Primitive(attrValue));
			} else {
				// Leaves the outcome to the shared configuration's handling of unknown fields. If
				// that call returns, value is still null and the attribute below is built without
				// a value.
				handleUnrecognized(context, o, name);
			}
		}

		return new KMIPAttribute(name, null, value);
	}

	/**
	 * Unlike the array form, this keeps null elements of the list.
	 */
	public KMIPAttributes(int tagAttribute,
			ArrayList<KMIPAttribute> newAttributes) throws KMIPException {
		tag = tagAttribute;
		addAttribute(newAttributes);
	}

	/**
	 * Returns a fresh array copy, or null instead of an empty array when there are no attributes.
	 */
	public KMIPAttribute[] getAttributes() {
		if (attributes != null && attributes.size() != 0) {
			return attributes.toArray(new KMIPAttribute[attributes.size()]);
		}
		return null;
	}

	/**
	 * Returns the live list itself, so changes made through it affect later encoding.
	 */
	public ArrayList<KMIPAttribute> getAttr() {
		return attributes;
	}

	/**
	 * Replaces the current list with a copy of the given one rather than appending to it. Null or
	 * empty input leaves the current list unchanged.
	 */
	public void addAttribute(ArrayList<KMIPAttribute> aAttributes)
			throws KMIPException {
		if (aAttributes != null && aAttributes.size() > 0) {
			attributes = new ArrayList<KMIPAttribute>(aAttributes.size());
			for (int i = 0; i < aAttributes.size(); i++) {
				attributes.add(aAttributes.get(i));
			}
		}
	}

	/**
	 * Also replaces rather than appends, skipping null elements. An array holding only nulls
	 * therefore leaves an empty list, while a null or empty array keeps the previous one.
	 */
	public void addAttribute(KMIPAttribute... aAttributes) {
		if (aAttributes != null && aAttributes.length > 0) {
			attributes = new ArrayList<KMIPAttribute>(aAttributes.length);
			for (int i = 0; i < aAttributes.length; i++) {
				if (aAttributes[i] != null) {
					attributes.add(aAttributes[i]);
				}
			}
		}
	}

	@Override
	public void checkInput() throws IllegalArgumentException {

	}

	@Override
	public void checkParsed() throws KMIPException {

	}

	@Override
	public void handleUnrecognized(ParsingContext context,
			KMIPDataTypeObject unknown, String object) throws KMIPException {
		KMIPConfig config = KMIPConfig.getInstance();
		config.ignoreUnknownFields(context, unknown, object);
	}

	public KMIPDataStruct getKMIPDataTypeObject() {

		// Each attribute adds the value returned by its getv20Attribute, in list order. A null
		// list yields a structure carrying only the tag.
		KMIPDataStruct dataStruct = new KMIPDataStruct(tag);
		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				dataStruct.add(attributes.get(i).getv20Attribute());
			}
		}

		return dataStruct;
	}

	public char[] toOnelineString() {

		return "".toCharArray();
	}

}
