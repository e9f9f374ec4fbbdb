/*
 * Holds a link attribute value made of a link type enumeration and a linked object identifier
 * string, either of which may be absent after construction. It is built from Java values or parsed
 * from a struct by child tag. getKMIPData rebuilds a struct under the fixed tag that KMIPAttribute
 * reads attribute values from. The required fields are enforced only when checkAllFields runs,
 * which KMIPAttribute.checkAttributeValue calls.
 */
package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Link extends KMIPAttributeValue {
	private static Logger logger = Logger.getLogger(Link.class.getName());
	
	private KMIPDataEnumeration linkType;
	private KMIPDataTextString linkedObjectIdentifier;
	
	/**
	 * Null arguments leave the matching field unset instead of failing; checkAllFields reports
	 * them later.
	 */
	public Link(Integer linkType, String linkedObjectIdentifier) throws KMIPException {
		super();
		if (linkType != null) {
			this.linkType = new KMIPDataEnumeration(4325451, linkType);
		}
		if (linkedObjectIdentifier != null) {
			this.linkedObjectIdentifier = new KMIPDataTextString(4325452, linkedObjectIdentifier);
		}
	}
	
	/**
	 * Delegates to the struct constructor.
	 */
	public Link(ParsingContext context, KMIPDataStruct link) throws KMIPException {
		this(link);
	}

	/**
	 * A missing or empty child list raises KMIPException. If a tag appears twice, the later child
	 * overwrites the earlier one.
	 */
	public Link(KMIPDataStruct link) throws KMIPException
	{
		logger.debug(Messages.getString("Link.0"));
		ArrayList<KMIPDataTypeObject> children = link.getValue();
		if(children == null || children.size() == 0) {
			throw new KMIPException(7, KMIPText.getErrorStructureIsEmpty("KMIPText.FIELD_LINK"));
		}
		KMIPDataTypeObject parsedObject;
		for(int idx =0; idx < children.size(); idx++)
		{
			parsedObject = children.get(idx);
			if(parsedObject == null) {
				
				logger.debug(KMIPText.getParsedObjectIsNullText());
				continue;
			}
			
			int type = parsedObject.getTag();
			switch(type)
			{
				case 4325451:
					this.linkType = parsedObject.getDataEnum(type);
					break;
				case 4325452:
					this.linkedObjectIdentifier = parsedObject.getDataTextString(type);
					break;
					
				default:
					Utilities.handleUnrecognized(parsedObject, KMIPText.getFieldName("KMIPText.FIELD_LINK"));
					break;
			}
		}
	
	}

	
	public void checkAllFields() throws KMIPException {
		if(linkType == null) {
			throw new KMIPException(7,KMIPText.getErrorFieldIsNull("KMIPText.FIELD_LINK_TYPE"));
		}
		if(linkedObjectIdentifier == null) {
			throw new KMIPException(7,KMIPText.getErrorFieldIsNull("KMIPText.FIELD_LINKED_OBJECT_IDENTIFIER"));
		}
	}

	public String getLinkedObjectIdentifier() {
		if(linkedObjectIdentifier != null) {
			return linkedObjectIdentifier.getValue();
		}
		return null;
	}

	public Integer getLinkType() {
		if(linkType != null) {
			return linkType.getValue();
		}
		return null;
	}
	
	/**
	 * The fixed value tag is always used, so unlike Name a Link keeps no struct tag of its own.
	 */
	public KMIPDataTypeObject getKMIPData() {
		return new KMIPDataStruct(4325387, linkType, linkedObjectIdentifier);
	}

	@Override
	public String toOnelineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" - ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_LINK"));
		
		sb.append(" { ");
		sb.append(Utilities.getVariableValueAsString(4325451, linkType, ""));
		sb.append(Utilities.getVariableValueAsString(4325452, linkedObjectIdentifier));
		sb.append(" } ");
		return sb.toString();
	}
	
	/**
	 * Adds the hashes of the fields that are present to a fixed seed.
	 */
	public int hashCode() {
		int hash = 234981;
		if(linkedObjectIdentifier != null) {
			hash += linkedObjectIdentifier.hashCode();
		}
		if(linkType != null) {
			hash += linkType.hashCode();
		}
		return hash;
	}
	
	/**
	 * Compares the identifier first, then the link type, both through Utilities.equals.
	 */
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(obj instanceof Link) {
			Link lnk = (Link)obj;
			if(!Utilities.equals(linkedObjectIdentifier, lnk.linkedObjectIdentifier)) {
				return false;
			}
			return Utilities.equals(linkType, lnk.linkType);
		}
		else {
			return false;
		}
	}

}
