/*
 * Models a version 2.0 add-attribute request made of an optional unique identifier and one
 * attribute. The parsing constructor reads both from tagged decoded objects and fetches the
 * attribute parser from KMIPConfig only when an attribute entry appears. checkParsed must then be
 * called to require that an attribute is present and carries no index. getKMIPDataTypeObjects
 * rebuilds the wire form by wrapping the attribute's version 2.0 encoding in a structure under the
 * same tag the parser reads.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.KMIPAttributeParser;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPv20AddAttributeRequest extends KMIPRequestPayload {

    private static Logger logger = Logger.getLogger(KMIPv20AddAttributeRequest.class.getName());

    /**
     * Optional: checkParsed does not require it, and getUniqueIdentifier returns null when it is
     * absent.
     */
    protected KMIPDataTextString uniqueIdentifier;
	protected KMIPAttribute attribute;

    public KMIPv20AddAttributeRequest(String aUniqueIdentifier, KMIPAttribute aAttribute) {
    	if (aUniqueIdentifier != null) {
    		this.uniqueIdentifier = new KMIPDataTextString(4325524, aUniqueIdentifier);
    	}
    	this.attribute = aAttribute;
    }

    /**
     * No superclass constructor is called explicitly, so inherited state comes from the
     * no-argument one; parsing fills both fields from the entries between index and size.
     */
    public KMIPv20AddAttributeRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException
    {
    	logger.debug(KMIPText.getPayloadParsingLogText(getOperation(),isRequest()));
		// Kept across loop iterations so the parser is looked up at most once per request, and not
		// at all when no attribute entry appears.
		KMIPAttributeParser attributeParser = null;
        while(index < size) {
        	KMIPDataTypeObject o = v.get(index++);
        	if (o == null) {
        		logger.debug(KMIPText.getParsedObjectIsNullText());
        		continue;
        	}
        	int tag = o.getTag();
    		switch(tag) {
    		case 4325524:
    			if (writeValue(uniqueIdentifier,tag)) {
    				uniqueIdentifier = o.getDataTextString(tag);
    			}
    			break;
    		case 4325693:
    			// The attribute structure is parsed only when writeValue allows writing the field
    			// in its current state.
    			if (writeValue(attribute,tag)) {
					if (attributeParser == null) {
						attributeParser = KMIPConfig.getInstance().getAttributeParser(context);
					}
    				attribute = attributeParser.parseAttribute(context, o.getDataStruct(tag));
    			}
    			break;
    		// Any other tag is handed to handleUnrecognized along with the context.
    		default:
    			handleUnrecognized(context, o);
    			break;

    		}
        }
    }

	/**
	 * Rejects with error code 7 a request that has no attribute, or whose attribute has an index,
	 * before letting the attribute validate itself. For example, an attribute whose index is 0
	 * still fails the second check, because the index is non-null.
	 */
	public void checkParsed() throws KMIPException {
    	if (this.attribute == null) {
    		throw new KMIPException(7, "Attribute is not specified");
    	}
    	if (this.attribute.getIndex() != null) {
    		throw new KMIPException(7, "Attribute Index may not be specified in an Add Attribute request.");
    	}
    	
    	this.attribute.checkParsed();
    }

    public String getUniqueIdentifier() {
    	if (uniqueIdentifier == null) {
    		return null;
    	}
    	return uniqueIdentifier.getValue();
    }
    
	/**
	 * Returns the attribute as stored, which can be null if checkParsed has not run.
	 */
	public KMIPAttribute getAttribute() throws KMIPException {
    	return this.attribute;
	}
	
    /**
     * Builds a new list on each call: the identifier first if set, then a new structure holding
     * the attribute's version 2.0 form.
     */
    public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException {
        ArrayList<KMIPDataTypeObject> objects = new ArrayList<KMIPDataTypeObject>();
        if (uniqueIdentifier != null) {
        	objects.add(uniqueIdentifier);
        }
    	if (this.attribute != null) {
			KMIPDataStruct currentAttribute = new KMIPDataStruct(4325693);
			currentAttribute.add(attribute.getv20Attribute());
			objects.add(currentAttribute);
    	}
    	return objects;
    }

	public int getOperation() {
        return 13;
    }
    
    /**
     * The identifier entry is appended even when it is unset, through the three-argument overload,
     * while the attribute entry appears only when it is non-null.
     */
    public String toOnelineString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("KMIPv20AddAttributeRequest");
    	sb.append(" { ");
    	sb.append(Utilities.getVariableValueAsString(4325524,uniqueIdentifier,""));
    	if (attribute != null) {
    		sb.append(Utilities.getVariableValueAsString(4325384, attribute.getAttributeStruct()));
    	}
    	sb.append(" } ");
    	return sb.toString();
    }
    
}
