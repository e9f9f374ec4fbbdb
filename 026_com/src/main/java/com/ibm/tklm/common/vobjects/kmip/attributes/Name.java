/*
 * Models the KMIP Name attribute as a multi-valued list of NameValue entries, each pairing a
 * NameType with a name string. setValue, addEntry and addValue all reject anything other than a
 * NameValue by throwing a RuntimeException with the localized CTGKM1547E message. Names sort first
 * by entry count and then entry by entry on the name strings, while equality and hashing use the
 * whole value list. NameValue.toString hides the name unless PropertyChecker allows secret tags,
 * but the attribute's own toString prints names directly.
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

public class Name extends MultiValuedAttribute implements Serializable,
        Comparable<Name>
{

    private static final long serialVersionUID = 6118803013188167394L;
	

	/**
	 * The ordinals double as numeric type codes: UNUSED 0, TEXT 1, URI 2, EXTENDED 3.
	 */
	public static enum NameType {UNUSED, TEXT, URI, EXTENDED}; 

    public Name()
    {
        super(Attribute.Types.NAME.getName(), true, true, true);
    }

    /**
     * Stores the value at position 0 through the type-checked setValue.
     */
    public Name(NameValue nv)
    {
        this();
        setValue(nv);
    }

    /**
     * The index argument is not used. The value always goes into slot 0 with a null index, added
     * when the list is empty and replacing the first entry otherwise.
     */
    public Name(Integer index, NameValue nv)
    {
        this();
        if (values.size() == 0)
            values.add(new IndexedAttributeValue(null, nv));
        else
            values.set(0, new IndexedAttributeValue(null, nv));
    }

    /**
     * Goes through NameValue(NameType, String), so the type's ordinal is checked as a code: TEXT
     * or URI pass, UNUSED gives an untyped value, and EXTENDED throws.
     */
    public Name(int index, NameType nameType, String value)
    {
        this(Integer.valueOf(index), new NameValue(nameType, value));
    }

    @Override
    public void setValue(AttributeValueInterface value)
    {
        setValue(0, value);
    }

    @Override
    public void setValue(int index, AttributeValueInterface value)
    {
        if (!(value instanceof NameValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] {
                            getClass().getSimpleName(),
                            NameValue.class.getSimpleName()
                                    + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.setValue(index, value);
    }

    @Override
    public void addEntry(IndexedAttributeValue iav)
    {
        if (null == iav || (! (iav.getAVI() instanceof NameValue))) {
            String value = (null == iav) ? null : iav.getAVI().toString();
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E", new Object[] {getClass().getSimpleName(), NameValue.class.getSimpleName() + value});
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.addEntry(iav);
    };

    @Override
    public void addValue(AttributeValueInterface value)
    {
        // A null value fails the instanceof test as well, so null is rejected with the same
        // message.
        if (null == value || (! (value instanceof NameValue))) {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E", new Object[] {getClass().getSimpleName(), NameValue.class.getSimpleName() + value});
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.addValue(value);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean ans = false;
        // Compares the whole value lists, and hashCode below hashes the same list.
        if (null != o && o instanceof Name)
        {
            Name that = (Name) o;
            if (this.values.equals(that.values))
            {
                ans = true;
            }
        }
        return ans;
    }

    @Override
    public int compareTo(Name that)
    {
        int ans = 0;

        // A null argument sorts before this one, giving 1.
        if (null == that)
        {
            ans = 1;
        }
        else
        {
            // Fewer entries sort first, so one name against two names gives -1 without looking at
            // the strings. With equal counts, entries are compared pairwise in iteration order and
            // the first non-zero NameValue comparison decides, so ["alpha"] against ["beta"] gives
            // a negative result.
            int thisCount = this.values.size();
            int thatCount = that.values.size();
            if (thisCount < thatCount)
            {
                ans = -1;
                return ans;
            }
            if (thisCount > thatCount)
            {
                ans = 1;
                return ans;
            }

            Iterator<IndexedAttributeValue> thisIter = values.iterator();
            Iterator<IndexedAttributeValue> thatIter = that.values.iterator();
            while (thisIter.hasNext())
            {
                if (thatIter.hasNext() == false)
                {
                    ans = 1;
                    break;
                }
                else
                {
                    IndexedAttributeValue thisIAV = thisIter.next();
                    NameValue thisCV = (NameValue) thisIAV.getAVI();
                    IndexedAttributeValue thatIAV = thatIter.next();
                    NameValue thatCV = (NameValue) thatIAV.getAVI();

                    ans = thisCV.compareTo(thatCV);
                    if (ans != 0)
                    {
                        break;
                    }
                }
            }
        }

        return ans;
    }

    @Override
    public int hashCode()
    {
        return this.values.hashCode();
    }

    public static class NameValue
            implements
                AttributeValueInterface,
                Serializable,
                Comparable<NameValue>
    {

        private static final long serialVersionUID = 2247046634413628319L;

        private NameType type;
		private String name;
        private int value = -1;

        public NameValue(NameType type, String name)
        {
        	// Delegates with the type's ordinal as the code, so TEXT becomes 1 and is accepted,
        	// while EXTENDED becomes 3 and throws. A null type throws NullPointerException on
        	// ordinal().
        	this(type.ordinal(), name);
        }
        
        public NameValue(int kmipValue, String name)
        {
        	// The argument is kept as the code even when it is -1, so this path can leave value at
        	// -1 while the string constructor stores 0 for UNUSED. Codes other than -1 and 0 must
        	// be 1 or 2. Anything else, negatives included, throws, and valid codes index NameType
        	// directly.
        	this.value = kmipValue;
            if (this.value == -1 || this.value == 0)
                this.type = NameType.UNUSED;
            else if (kmipValue < 1 || kmipValue >= NameType.EXTENDED.ordinal())
                throw new RuntimeException(new InvalidAttributeValueException(
                        Attribute.Types.NAME.name(), "NAME_TYPE"));
            else
            	this.type = NameType.values()[kmipValue];
            this.name = name;
        }

        public NameValue(String type, String name)
                throws IllegalArgumentException
        {
            if (null == type)
                this.type = NameType.UNUSED;
            else
            {
            	// valueOf is case-sensitive: "TEXT" works and "text" throws
            	// IllegalArgumentException. UNUSED and EXTENDED are refused by name, and null
            	// yields UNUSED with code 0.
            	this.type = NameType.valueOf(type);
                if (this.type == NameType.UNUSED || this.type == NameType.EXTENDED)
                    throw new RuntimeException(new InvalidValueException().getMessage());
            }
            this.value = this.type.ordinal();
            this.name = name;
        }

        public NameType getType()
        {
            return this.type;
        }
        
        public int getValue()
        {
            return this.value;
        }

        public String getName()
        {
            return this.name;
        }


		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Type=" + this.type);
			// The name is shown only when PropertyChecker allows secret tags; otherwise a fixed
			// mask replaces it, as in "Type=TEXT Value= ******".
			if(PropertyChecker.shouldDisplaySecretTags())
				sb.append(" Value=" + this.name);
			else
				sb.append(" Value= ******");
			return sb.toString();
		}

        public void setName(String name)
        {
            this.name = name;
        }
        
        /**
         * Changes only the type; the numeric code set at construction stays, so getValue can
         * afterwards disagree with getType.
         */
        public void setType(NameType type)
        {
        	this.type = type;
        }

        @Override
        public int hashCode()
        {
            // Mixes in type and name, skipping whichever is null; the code in value is left out,
            // matching equals.
            int hash = 181367;
            if (null != this.type)
                hash += 31 * this.type.hashCode();
            if (null != this.name)
                hash += 31 * this.name.hashCode();
            return hash;
        }
        
        @Override
        public boolean equals(Object o)
        {
            boolean ans = false;
            if (null != o && o instanceof NameValue)
            {
                NameValue that = (NameValue) o;
                if (this.type.equals(that.type))
                    if (this.name.equals(that.name))
                            ans = true;
            }
            return ans;
          }

          @Override
          public int compareTo(NameValue that)
          {
              int ans = 0;
              // Orders by name string alone, so two values with different types but the same name
              // compare as 0 even though equals reports them as different.
              if (null == that)
                  ans = 1;
              else
                  ans = this.getName().compareTo(that.getName());
              return ans;
        }
    }

    @Override
    public String toString()
    {
        // Renders each entry as an outer brace group holding INDEX, TYPE and VALUE groups
        // separated by spaces, with a comma and space between entries; the name appears in full
        // here.
        StringBuffer sb = new StringBuffer();
        Iterator<IndexedAttributeValue> valuesIter = getIterator();
        while (valuesIter.hasNext())
        {
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
            IndexedAttributeValue iav = valuesIter.next();
            NameValue value = (NameValue) iav.getAVI();
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.INDEX.name()
                    + KMIPAttributeSyntax.SPACE.value()
                    + iav.getIndex()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.TYPE.name()
                    + KMIPAttributeSyntax.SPACE.value()
                    + value.getType().name()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.VALUE.name()
                    + KMIPAttributeSyntax.SPACE.value()
                    + value.getName()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());

            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            if (valuesIter.hasNext())
                sb.append(KMIPAttributeSyntax.COMMA.value()
                        + KMIPAttributeSyntax.SPACE.value());
        }
        return sb.toString();
    }

}
