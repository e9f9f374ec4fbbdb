/*
 * Models a multi-valued KMIP Alternative Name attribute whose entries each pair a name type with a
 * string name. Values enter through setValue, addEntry and addValue, and each checks that the
 * value is an AlternativeNameValue before passing it to MultiValuedAttribute. Any other value
 * makes it throw a RuntimeException carrying the localized CTGKM1547E message.
 * AlternativeNameValue maps KMIP integer codes and enum names onto AlternativeNameType. Equality,
 * hashing and ordering of the attribute are all built from its stored values list.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.Iterator;

public class AlternativeName extends MultiValuedAttribute
	implements Comparable<AlternativeName>, Serializable {

    private static final long serialVersionUID = 9089782112088389230L;

    public enum AlternativeNameType { 
    	UNUSED,
        TEXT,
        URI,
        OBJECT_SERIAL_NUMBER,
        EMAIL_ADDRESS,
        DNS_NAME,
		X500_DISTINGUISHED_NAME,
		IP_ADDRESS,
    	EXTENDED
    }
    
	public AlternativeName() {
		super(Types.ALTERNATIVE_NAME.getName(), true, true, true);
	}
	    
	public AlternativeName(AlternativeNameValue value) {
		this();
		setValue(value);
	}
	
	/**
	 * Stores the value as the first entry with a null index, replacing any existing first entry.
	 * It goes straight into the list, without the type check that setValue performs.
	 */
	public AlternativeName(Integer index, AlternativeNameValue value) {
	    this();
        if (values.size() == 0) {
            values.add(new IndexedAttributeValue(null, value));
        } else {
            values.set(0, new IndexedAttributeValue(null, value));
        }
	}
	
    /**
     * Converts the enum to its ordinal, so passing EXTENDED makes the int constructor of
     * AlternativeNameValue throw.
     */
    public AlternativeName(int index, AlternativeNameType nameType, String nameValue) {
        this(index, new AlternativeNameValue(nameType, nameValue));
    }
	
	/**
	 * The single-value form always targets position 0.
	 */
	@Override
	public void setValue(AttributeValueInterface value) {
		setValue(0, value);
	}

    @Override
    public void setValue(int index, AttributeValueInterface value) {
    
        // Null is refused as well, because instanceof is false for null. The rejected value's text
        // is appended to the class name in the message.
        if (!(value instanceof AlternativeNameValue)) {
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                        new Object[] { getClass().getSimpleName(), AlternativeNameValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.setValue(index, value);
    }
	
    public void addEntry(IndexedAttributeValue iav) {
        // A null entry is refused, as is any entry whose value has another type.
        if ((iav == null) || !(iav.getAVI() instanceof AlternativeNameValue)) {
            String value = iav != null ? iav.getAVI().toString() : null;
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                    new Object[] { getClass().getSimpleName(), AlternativeNameValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.addEntry(iav);
    }
    
    /**
     * Applies the same type check as addEntry, but to a bare value rather than an indexed entry.
     */
    public void addValue(AttributeValueInterface value) {
        if ((value == null) || !(value instanceof AlternativeNameValue)) {
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                        new Object[] { getClass().getSimpleName(), AlternativeNameValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }        
        super.addValue(value);
    }
	
	@Override
	public boolean equals(Object o) {
		boolean ans = false;
		// Two attributes are equal when their values lists are equal, and hashCode hashes that
		// same list so the two agree.
		if ((o != null) && (o instanceof AlternativeName)) {
			AlternativeName that = (AlternativeName) o;
			if (this.values.equals(that.values)) {
				ans = true;
			}
		}
		return ans;
	}

	/**
	 * Orders by entry count first, so an attribute with one entry sorts before one with two,
	 * giving -1. Equal counts are then compared pairwise by name, and the first non-zero result is
	 * returned. Compared with null, this attribute is reported as greater (1).
	 */
	public int compareTo(AlternativeName that) {
		int ans = 0;
		if (that == null) {
			ans = 1;
		} else {
			int thisCount = this.values.size();
			int thatCount = that.values.size();
			if (thisCount < thatCount) {
				ans = -1;
			} else if (thisCount > thatCount) {
				ans = 1;
			} else {
			    Iterator<IndexedAttributeValue> thisIter = values.iterator();
			    Iterator<IndexedAttributeValue> thatIter = that.values.iterator();
			    while (thisIter.hasNext()) {
					if (!thatIter.hasNext()) {
				    		ans = 1;
				    		break;
					}
				    AlternativeNameValue thisCV = (AlternativeNameValue) thisIter.next().getAVI();
				    AlternativeNameValue thatCV = (AlternativeNameValue) thatIter.next().getAVI();
				    ans = thisCV.compareTo(thatCV);
				    if (ans != 0) {
						break;
				    }
			    }
			}
		}
		return ans;
	}
	
	@Override
	public int hashCode() {
		return this.values.hashCode();
	}

	public static class AlternativeNameValue
		implements AttributeValueInterface, Serializable, Comparable<AlternativeNameValue> {

		private static final long serialVersionUID = -6130789361409617303L;
		
		private AlternativeNameType type;
		private String name;
		/**
		 * Holds the code as given. The int constructor keeps -1 as it is while mapping it to
		 * UNUSED, and the String constructor stores the type's ordinal.
		 */
		private int value = -1;
		
		public AlternativeNameValue(AlternativeNameType thisType, String thisValue) {
			this(thisType.ordinal(), thisValue);
		}
		
		/**
		 * Codes -1 and 0 map to UNUSED. Codes 1 through 7 index AlternativeNameType directly, so 5
		 * gives DNS_NAME. Code 8 (EXTENDED) and any other code outside that range throw a
		 * RuntimeException wrapping InvalidAttributeValueException.
		 */
		public AlternativeNameValue(int kmipValue, String name) {
		    value = kmipValue;
		    if (value == -1 || value == 0) {
		        type = AlternativeNameType.UNUSED;
		    } else if (kmipValue < 1 || kmipValue >= AlternativeNameType.EXTENDED.ordinal()) {
		        throw new RuntimeException(new InvalidAttributeValueException(Attribute.Types.ALTERNATIVE_NAME.name(), "ALTERNATIVE_NAME_TYPE"));
		    } else {
		        type = AlternativeNameType.values()[kmipValue];
		    }
		    this.name = name;
		}
		
		/**
		 * A null type name gives UNUSED with code 0. An unknown name makes valueOf throw
		 * IllegalArgumentException, and UNUSED or EXTENDED given by name are refused with a
		 * RuntimeException.
		 */
		public AlternativeNameValue(String typeName, String name) throws IllegalArgumentException {
            if(typeName == null){
                type = AlternativeNameType.UNUSED;
            } else {
                type = AlternativeNameType.valueOf(typeName);
                if(type == AlternativeNameType.UNUSED || type == AlternativeNameType.EXTENDED){
                    throw new RuntimeException(new InvalidValueException().getMessage());
                }
            }
            value = type.ordinal();
            this.name = name;
		}
		
		public AlternativeNameType getType() {
			return this.type;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public String getName() {
			return this.name;
		}
		
		/**
		 * The name is printed only when PropertyChecker.shouldDisplaySecretTags allows it;
		 * otherwise it is masked.
		 */
		@Override
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("Type=" + this.type);
			if(PropertyChecker.shouldDisplaySecretTags()){
				sb.append(" Value=" + this.name);
			} else {
				sb.append(" Value= ******");
			}
			return sb.toString();
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setType(AlternativeNameType nameType) {
			this.type = nameType;
		}
		
		/**
		 * Starts from a fixed seed and adds 31 times the hash of each non-null field. These are
		 * the same two fields that equals compares.
		 */
		@Override
		public int hashCode() {
			int hash = 181367;
			
			if (this.type != null) {
				hash += 31 * this.type.hashCode();
			}
			if (this.name != null) {
				hash += 31 * this.name.hashCode();
			}
			return hash;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean ans = false;
			if ((o != null) && (o instanceof AlternativeNameValue)) {
				AlternativeNameValue that = (AlternativeNameValue) o;
				if (this.type.equals(that.type) 
						&& this.name.equals(that.name)) {
					ans = true;
				}
			}
			return ans;
		}
		
		/**
		 * Orders by name alone; the type takes no part in the comparison.
		 */
		public int compareTo(AlternativeNameValue that) {
			int ans = 0;
			if (that == null) {
				ans = 1;
			} else {
				ans = this.getName().compareTo(that.getName());
			}
			return ans;
		}	
		
	}
 
	/**
	 * Writes each entry as a braced group holding INDEX, TYPE and VALUE subgroups separated by
	 * SPACE, with COMMA and SPACE between entries. The name is read through getName, so it does
	 * not pass through the masking in the value's own toString.
	 */
	@Override
	    public String toString() {
	        StringBuffer sb = new StringBuffer();
	
	        Iterator<IndexedAttributeValue> valuesIter = this.getIterator();
	        while (valuesIter.hasNext()) {
	            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
	            IndexedAttributeValue iav = valuesIter.next();
	            AlternativeNameValue value = (AlternativeNameValue) iav.getAVI();
	            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.INDEX.name() + KMIPAttributeSyntax.SPACE.value() + iav.getIndex() + KMIPAttributeSyntax.BRACE_CLOSE.value());
	            sb.append(KMIPAttributeSyntax.SPACE.value());
	            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.TYPE.name() + KMIPAttributeSyntax.SPACE.value() + value.getType().name() + KMIPAttributeSyntax.BRACE_CLOSE.value());
	            sb.append(KMIPAttributeSyntax.SPACE.value());
	            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.VALUE.name() + KMIPAttributeSyntax.SPACE.value() + value.getName() + KMIPAttributeSyntax.BRACE_CLOSE.value());
	            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
	            if (valuesIter.hasNext())
	                sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
	        }
		
		return sb.toString();
	}
}
