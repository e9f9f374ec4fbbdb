package com.ibm.tklm.kmip.attributes;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPProtocolObject;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataBigInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataBoolean;
import com.ibm.tklm.kmip.datastructures.KMIPDataDateTime;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataInterval;
import com.ibm.tklm.kmip.datastructures.KMIPDataLongInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * <pre><b>Attribute
    The Attribute object is a structure used to send and receive
    attributes of the Managed Cryptographic Object.
    The Attribute structure contains the following fields:
        • Attribute Name, which is a text-string that is used to identify the
        attribute.
        • Attribute Index, an optional integer that is used to identify
        the ordering among multiple instances of the same attribute.
		<br><br>
        • Attribute Value, which is either a Primitive data type or Structured
        Attribute data type corresponding to the identified attribute.</b></pre>
    <pre>
    Attribute {
        Attribute Name (Attribute Name)
        Attribute Index (Attribute Index)
        Attribute Value (Attribute Value)
    }
    </pre>
 *
 */
public class KMIPAttribute implements Comparable<KMIPAttribute>, KMIPProtocolObject {
    private static Logger logger = Logger.getLogger(KMIPAttribute.class.getName());
    protected KMIPDataTextString attributeName; // required | Text String | Attribute Name
    protected KMIPDataInteger attributeIndex; // optional | Integer | Attribute Index
    protected KMIPAttributeValue attributeValue; // optional, allowed only for Notify request | Attribute Value

    /**
     * Constructor.
     *
     * @param aAttributeName
     * @param aAttributeIndex
     * @param aAttributeValue
     * @throws KMIPException
     */
    public KMIPAttribute(String aAttributeName, Integer aAttributeIndex, KMIPAttributeValue aAttributeValue)
            throws KMIPException {
        // A null name leaves the field null. checkParsed rejects that later instead of the
        // constructor.
        if (aAttributeName != null) {
            // Attribute Name tag
            attributeName = new KMIPDataTextString(4325386, aAttributeName);
        }
        if (aAttributeIndex != null) {
            // Attribute Index tag
            attributeIndex = new KMIPDataInteger(4325385, aAttributeIndex);
        }
        // Value is optional and only allowed in Notify
        // Clients should check for
        // null before sending
        if (aAttributeValue == null) {
            // A missing value is logged at debug level and not rejected. The object is still built
            // so that Notify requests can carry name-only attributes.
            logger.debug(MessageFormat.format("Warning, {0} - only allowed in Notify request", //$NON-NLS-1$
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"))); //$NON-NLS-1$
        }
        attributeValue = aAttributeValue;
    }

    /**
     * @param aAttributeName
     * @param aAttributeIndex
     * @param aAttributeValueData
     */
    /**
     * Reads an Attribute structure with the attribute parser of the configuration.
     */
    public KMIPAttribute(KMIPDataStruct attribute) throws KMIPException {
        this(KMIPConfig.getInstance().getAttributeParser(null).parseAttribute(null, attribute));
    }

    private KMIPAttribute(KMIPAttribute parsed) {
        this.attributeName = parsed.attributeName;
        this.attributeIndex = parsed.attributeIndex;
        this.attributeValue = parsed.attributeValue;
    }

    public KMIPAttribute(String aAttributeName, Integer aAttributeIndex, KMIPDataTypeObject aAttributeValueData) {
        if (aAttributeName != null) {
            attributeName = new KMIPDataTextString(4325386, aAttributeName);
        }
        if (aAttributeIndex != null) {
            attributeIndex = new KMIPDataInteger(4325385, aAttributeIndex);
        }
        // Value is optional and only allowed in Notify
        // Clients should check for
        // null before sending
        if (aAttributeValueData == null) {
            logger.debug(MessageFormat.format("Warning, {0} - only allowed in Notify request", //$NON-NLS-1$
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_VALUE"))); //$NON-NLS-1$
        } else {
            // Wrap the plain data into a Primitive value
            attributeValue = new Primitive(aAttributeValueData);
        }

    }

    @Override
    public void checkParsed() throws KMIPException {
        // Attribute name is required, value and index are
        // optional
        if (attributeName == null) {
            throw new KMIPException(7,
                    KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ATTRIBUTE_NAME")); //$NON-NLS-1$
        }
        // Only the name is mandatory here. A present value must still pass its own field checks.
        if (attributeValue != null) {
            // checkAllFields will throw if something wrong
            attributeValue.checkAllFields();
        }

    }

    /**
     * @param aIndex
     */
    public void setIndex(Integer aIndex) {
        // Passing null removes the index, so the struct and equals treat it as absent, the same as
        // index 0.
        if (aIndex == null) {
            attributeIndex = null;
        } else {
            attributeIndex = new KMIPDataInteger(4325385, aIndex);
        }
    }

    public Integer getIndex() {
        if (attributeIndex == null) {
            return null;
        }
        // Returns null rather than 0 when no index is set, unlike equals and compareTo, which
        // treat absence as 0.
        return attributeIndex.getValue();
    }

    public String getName() {
        return attributeName.getValue();
    }

    /**
     * @return Attribute Value
     */
    public KMIPAttributeValue getValue() {
        return attributeValue;
    }

    /**
     * @return structure
     */
    public KMIPDataStruct getAttributeStruct() {
        // Attribute tag
        KMIPDataStruct s = new KMIPDataStruct(4325384);
        // Fields are added in name, index, value order, which is the layout shown in the class
        // description.
        s.add(attributeName);
        s.add(attributeIndex); // Could be null
        if (attributeValue != null) {
            // DT could be null
            s.add(attributeValue.getKMIPData());
        }
        return s;
    }
    /**
     * This only applies to Version 2.0+
     **/
    public KMIPDataTypeObject getv20Attribute() {
    	
    	// The type checks below call getKMIPData on this value, so every branch expects a value to
    	// be set.
    	KMIPAttributeValue attrvalue = this.getValue();
		
		// Vendor-specific names take priority over the type dispatch below. The name is split at
		// the first hyphen only, so "x-Foo-Bar" becomes vendor "x" and name "Foo-Bar". The result
		// is a structure holding vendor, name and value, whatever the value's type.
		if(this.getName().contains("-")){
			String str[];
            String delimiter = "-"; //$NON-NLS-1$
            // splits the name into vendor id and attribute name at the first hyphen
            str = this.getName().split(delimiter,2);
            // Vendor Identification tag
            KMIPDataTextString vendorID = new KMIPDataTextString(4325533, str[0]);
            KMIPDataTextString attrName = new KMIPDataTextString(4325386, str[1]);
            KMIPDataStruct s = new KMIPDataStruct(4325384);
            s.add(vendorID);
            s.add(attrName);
            s.add(this.attributeValue.getKMIPData());
        	return s;
		}
		
		// Enumeration
		if(attrvalue.getKMIPData().getType() == 5){
    		// Each typed branch looks up the tag from the name as normalised by
    		// parseSteps1Through6. It then rebuilds the value under that tag, so the result
    		// carries the attribute's own tag rather than the Attribute Value tag. The cast to
    		// Primitive means these branches need a Primitive value.
    		return  new KMIPDataEnumeration(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()), ((KMIPDataEnumeration)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
    	
		// Integer
		if(attrvalue.getKMIPData().getType() == 2){
    		return  new KMIPDataInteger(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()), ((KMIPDataInteger)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Text String
		if(attrvalue.getKMIPData().getType() == 7){
    		return  new KMIPDataTextString(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()), ((KMIPDataTextString)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Boolean
		if(attrvalue.getKMIPData().getType() == 6){
    		return  new KMIPDataBoolean(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()),((KMIPDataBoolean)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Big Integer
		if(attrvalue.getKMIPData().getType() == 4){
    		// These constructors take a plain int, so the looked-up tag is unboxed with
    		// intValue().
    		return  new KMIPDataBigInteger(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()).intValue(), ((KMIPDataBigInteger)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Date-Time
		if(attrvalue.getKMIPData().getType() == 9){
    		return  new KMIPDataDateTime(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()).intValue(), ((KMIPDataDateTime)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Interval
		if(attrvalue.getKMIPData().getType() == 10){
    		return  new KMIPDataInterval(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()),((KMIPDataInterval)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Octet String
		if(attrvalue.getKMIPData().getType() == 8){
    		return  new KMIPDataOctetString(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()), ((KMIPDataOctetString)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Structure
		if(attrvalue.getKMIPData().getType() == 1){
    		// Unlike the other branches, this one reads the data without casting to Primitive, so
    		// a non-Primitive structured value also works here.
    		return  new KMIPDataStruct(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()).intValue(),((KMIPDataStruct)(this.attributeValue.getKMIPData())).getValue());		
    	}
		
		// Long Integer
		if(attrvalue.getKMIPData().getType() == 3){
    		return  new KMIPDataLongInteger(Utilities.sGetTagValueFromTagName((Utilities.parseSteps1Through6(getName())).toString()), ((KMIPDataLongInteger)((Primitive)this.attributeValue).getKMIPData()).getValue());		
    	}
		
		// Reached only when the value's type code matches none of the branches above.
		return null;
    }

    // Text output:
    // Attribute {
    // Attribute Name(Attribute Name)
    // Attribute Index (Attribute Index)
    // Attribute Value (Attribute Value)
    public String toOnelineString() {
        StringBuilder sb = new StringBuilder();
        sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE")); //$NON-NLS-1$
        sb.append(" { "); //$NON-NLS-1$

        sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_NAME")); //$NON-NLS-1$
        sb.append(": "); //$NON-NLS-1$
        sb.append(attributeName); // could be null

        if (attributeIndex != null) {
            sb.append(" - "); //$NON-NLS-1$
            sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_INDEX")); //$NON-NLS-1$
            sb.append(": "); //$NON-NLS-1$
            sb.append(attributeIndex);
        }

        if (attributeValue != null) {
            sb.append(" - "); //$NON-NLS-1$
            sb.append(KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE")); //$NON-NLS-1$
            sb.append(": "); //$NON-NLS-1$
            sb.append(attributeValue.toString()); // could be null
            if ("Cryptographic Usage Mask".equals(attributeName.getValue())) { //$NON-NLS-1$
                // The cast requires this attribute's value to be a Primitive integer. The mask is
                // then shown in hex, followed by its usage description when one is found.
                int usage = ((KMIPDataInteger) (((Primitive) attributeValue).getKMIPData())).getValue();
                sb.append(Utilities.intToHex(usage));
                String s = Utilities.getUsage(usage);
                if (s != null) {
                    sb.append(" ("); //$NON-NLS-1$
                    sb.append(s);
                    sb.append(")"); //$NON-NLS-1$
                }
            }

        }
        sb.append(" } "); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public String toString() {
        return this.toString(0);
    }

    public String toString(int level) {
        try {
            // Falls back to the one-line form when structured formatting throws, so toString never
            // propagates the error.
            return Utilities.formatKMIPDataTypeObjectOutput(getAttributeStruct(), level);
        } catch (Exception e) {
            logger.error(Messages.getString("KMIPAttribute.12"), e); //$NON-NLS-1$
        }
        return toOnelineString();
    }

    @Override
    public int hashCode() {
        // The name's hash is always included. Index and value contribute only when present.
        int hash = 82123;
        hash += attributeName.hashCode();
        // attribute index could be null
        if (attributeIndex != null) {
            hash += attributeIndex.hashCode();
        }
        // The value could be null
        if (attributeValue != null) {
            hash += attributeValue.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof KMIPAttribute) {
            KMIPAttribute a = (KMIPAttribute) o;
            if (attributeName == null) {
                if (a.getName() != null) {
                    return false;
                }
            } else {
                // Names are compared by their string value, not by the wrapping data object.
                if (!(attributeName.getValue().equals(a.getName()))) {
                    return false;
                }
            }
            // A missing index counts as zero, so an attribute without an index equals the same
            // attribute with index 0. This matches the ordering in compareTo.
            int thisIndex = 0;
            int thatIndex = 0;

            if (this.attributeIndex != null) {
                thisIndex = this.attributeIndex.getValue();
            }
            if (a.attributeIndex != null) {
                thatIndex = a.attributeIndex.getValue();
            }
            if (thisIndex != thatIndex) {
                return false;
            }
            // The value could be null
            if (this.attributeValue == null) {
                return a.getValue() == null;
            }
            return this.attributeValue.equals(a.getValue());
        } else {
            return false;
        }

    }

    /**
     * @return the only valid data
     * @throws KMIPException
     */
    private KMIPDataTypeObject getPrimitiveKMIPDataTypeObject() throws KMIPException {
        // Only Primitive values carry a single data object. Any other value kind fails here before
        // the type check in the getters.
        if (attributeValue instanceof Primitive) {
            return ((Primitive) attributeValue).getKMIPData();
        }
        throw new KMIPException(7,
                MessageFormat.format(Messages.getString("KMIPAttribute.1"), KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param type
     * @return
     */
    private String getErrorString(byte type) {
        // Chooses a message that omits the name when none is set, so the error text can still be
        // built for nameless attributes.
        if (attributeName == null) {
            return MessageFormat.format(Messages.getString("KMIPAttribute.13"), //$NON-NLS-1$
                    KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"), Utilities.getTypeAsString(type)); //$NON-NLS-1$
        }
        return MessageFormat.format(Messages.getString("KMIPAttribute.14"), //$NON-NLS-1$
                KMIPText.getFieldName("KMIPText.FIELD_ATTRIBUTE_VALUE"), attributeName.getValue(), Utilities.getTypeAsString(type)); //$NON-NLS-1$
    }

    public KMIPDataBoolean getValueDataBoolean() throws KMIPException {
        // No value gives null rather than an exception. A value of a different type throws,
        // reporting the expected type.
        if (attributeValue == null) {
            return null;
        }
        // Throws if the value is not a Primitive, before the Boolean check runs.
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataBoolean) {
            return (KMIPDataBoolean) o;
        }
        throw new KMIPException(7, getErrorString((byte) 6));
    }

    public KMIPDataDateTime getValueDataDateTime() throws KMIPException {
        if (attributeValue == null) {
            return null;
        }
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataDateTime) {
            return (KMIPDataDateTime) o;
        }
        throw new KMIPException(7, getErrorString((byte) 9));
    }

    public KMIPDataInteger getValueDataInteger() throws KMIPException {
        if (attributeValue == null) {
            return null;
        }
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataInteger) {
            return (KMIPDataInteger) o;
        }

        throw new KMIPException(7, getErrorString((byte) 2));
    }

    public KMIPDataInterval getValueDataInterval() throws KMIPException {
        if (attributeValue == null) {
            return null;
        }
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataInterval) {
            return (KMIPDataInterval) o;
        }
        throw new KMIPException(7, getErrorString((byte) 10));
    }

    public KMIPDataEnumeration getValueDataEnumeration() throws KMIPException {
        if (attributeValue == null) {
            return null;
        }
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataEnumeration) {
            return (KMIPDataEnumeration) o;
        }
        throw new KMIPException(7, getErrorString((byte) 5));
    }

    public KMIPDataTextString getValueDataTextString() throws KMIPException {
        if (attributeValue == null) {
            return null;
        }
        KMIPDataTypeObject o = getPrimitiveKMIPDataTypeObject();
        if (o instanceof KMIPDataTextString) {
            return (KMIPDataTextString) o;
        }
        throw new KMIPException(7, getErrorString((byte) 7));
    }

    @Override
    public int compareTo(KMIPAttribute o) {
        if (o == null) {
            throw new NullPointerException(Messages.getString("KMIPAttribute.15")); //$NON-NLS-1$
        }
        // sort by name first
        int name = this.attributeName.getValue().compareTo(o.attributeName.getValue());
        if (name != 0) {
            return name;
        }
        // a missing index counts as zero
        Integer i1 = this.attributeIndex == null ? null : this.attributeIndex.getValue();
        Integer i2 = o.attributeIndex == null ? null : o.attributeIndex.getValue();
        if (i1 == null) {
            i1 = 0;
        }
        if (i2 == null) {
            i2 = 0;
        }
        return i1.compareTo(i2);
    }

    /**
     * Checks that the attribute value has all its required fields.
     */
    public void checkAttributeValue() throws KMIPException {
        if (attributeValue != null) {
            attributeValue.checkAllFields();
        }
    }

    @Override
    public void checkInput() throws IllegalArgumentException {
        try {
            checkParsed();
        } catch (KMIPException e) {
            // Only the message is carried over. The KMIPException itself is not attached as the
            // cause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void handleUnrecognized(ParsingContext context, KMIPDataTypeObject unknown, String object) throws KMIPException {
        KMIPConfig config = KMIPConfig.getInstance();
        // Handling of unknown fields is decided by the shared configuration instance, not by this
        // class.
        config.ignoreUnknownFields(context, unknown, object);
    }
}
