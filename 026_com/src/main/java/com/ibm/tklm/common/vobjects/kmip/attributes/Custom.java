/*
 * Models user-defined attributes whose names start with the client prefix "x-" or the server
 * prefix "y-"; the constructor sets source from that prefix and rejects any other name. Each entry
 * is a CustomValue holding text plus a Type ordinal, and every way of storing an entry
 * (constructor, setValue, addEntry) checks for that class before handing it to
 * MultiValuedAttribute. Attributes order by name, then entry count, then entry text, and toString
 * writes the name and each entry's index, type and text in the brace syntax of
 * KMIPAttributeSyntax.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Iterator;

/**
 * Any arbitrarily named attributes 
 * which begin with a well known
 * prefix which could be in any
 * value format.
 *
 */

abstract public class Custom extends MultiValuedAttribute
    implements Comparable<Custom>
{
    private static final long serialVersionUID = -9119130276416133556L;


    /**
     * Where the attribute's name says it comes from; UNUSED is never assigned by the constructor.
     */
    public static enum Source { UNUSED, CLIENT_ATTRIBUTE, SERVER_ATTRIBUTE };

    /**
     * CustomValue stores the ordinal of these constants, and toString maps it back with
     * Type.values(), so the order of the constants must not change.
     */
    public static enum Type { UNUSED, JAVA_STRING, TTLV_TO_HEX_STRING };

    public static final String CLIENT_PREFIX = "x-";
    public static final String SERVER_PREFIX = "y-";

    protected Source source = null;
    /**
     * The prefix check is case-sensitive: "X-foo" matches neither prefix and throws
     * InvalidParameterException.
     */
    protected Custom(String name, boolean isServerModifiable, boolean isClientModifiable, boolean isClientDeletable)
    {
        super(name, isServerModifiable, isClientModifiable, isClientDeletable);
        if(name.startsWith(CLIENT_PREFIX))
        {
            source = Source.CLIENT_ATTRIBUTE;
        }
        else if(name.startsWith(SERVER_PREFIX))
        {
            source = Source.SERVER_ATTRIBUTE;
        }
        else
        {
            // the name must carry the client or the server prefix
            throw new InvalidParameterException();
        }
    }

    /**
     * The supplied value becomes entry 0, added when the list is empty and overwritten otherwise.
     */
    protected Custom(String name, CustomValue value, boolean isServerModifiable, boolean isClientModifiable, boolean isClientDeletable)
    {
        this(name, isServerModifiable, isClientModifiable, isClientDeletable);
        if(name == null || value == null)
        {
            throw new InvalidParameterException();
        }

        // this is kept in the MultiValuedAttribute's list at position 0
        if(this.values.size() == 0)  {
            this.values.add(new IndexedAttributeValue(null, value));
        } else {
            this.values.set(0, new IndexedAttributeValue(null, value));
        }
    }

    protected Custom(String name, String value, boolean isServerModifiable, boolean isClientModifiable, boolean isClientDeletable)
    {
        this(name, new CustomValue(value), isServerModifiable, isClientModifiable, isClientDeletable);
        if(name == null || value == null)
        {
            throw new InvalidParameterException();
        }
    }

    public Source getSource()
    {
        return source;
    }

    /**
     * The single-argument form always targets entry 0.
     */
    public void setValue(AttributeValueInterface value)
    {
        setValue(0, value);
    }

    /**
     * Refuses anything that is not a CustomValue, including null, with a RuntimeException before
     * MultiValuedAttribute sees it.
     */
    public void setValue(int index, AttributeValueInterface value)
    {
        if(!(value instanceof CustomValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    CustomValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }

        // at this point we know we have the correct subclass
        super.setValue(index, value);
    }

    /**
     * A null entry, or one whose value is not a CustomValue, is refused; for a null entry the
     * message shows the class name followed by "null".
     */
    public void addEntry(IndexedAttributeValue value)
    {
        if(value == null || !(value.getAVI() instanceof CustomValue))
        {
            String badVal = null;
            if(value != null)
            {
                badVal = value.getAVI().toString();
            }
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    CustomValue.class.getSimpleName() + badVal });
            throw new RuntimeException(exception.getLocalizedMessage());
        }

        // at this point we know we have the correct subclass
        super.addEntry(value);
    }

    /**
     * Two custom attributes are equal only when both the name and the full list of entries match.
     */
    public boolean equals(Object o)
    {
        boolean ans = false;

        if(o != null && o instanceof Custom)
        {
            Custom co = (Custom)o;
            if(this.attributeName.equals(co.attributeName))
            {
                ans = this.values.equals(co.values);
            }
        }

        return ans;
    }

    /**
     * A null argument sorts first. Same names then compare by count: two entries against three
     * gives -1. With equal counts the entries are compared pairwise in list order by text,
     * stopping at the first difference.
     */
    public int compareTo(Custom that)
    {
        int ans = 0;

        if(that == null)
        {
            ans = 1;
        }
        else
        {
            String thisString = this.attributeName;
            String thatString = that.getAttributeName();

            // Case-sensitive lexical comparison of the full names, prefix included.
            ans = thisString.compareTo(thatString);

            if(ans == 0)
            {
                int thisSize = values.size();
                int thatSize = that.values.size();

                if(thisSize < thatSize)
                {
                    ans = -1;
                }
                else if(thisSize > thatSize)
                {
                    ans = 1;
                }
                else
                {
                    Iterator<IndexedAttributeValue> thisIter = this.values.iterator();
                    Iterator<IndexedAttributeValue> thatIter = that.values.iterator();
                    while(thisIter.hasNext())
                    {
                        CustomValue thisCV = (CustomValue)(thisIter.next().getAVI());
                        CustomValue thatCV = (CustomValue)(thatIter.next().getAVI());
                        ans = thisCV.compareTo(thatCV);
                        if(ans != 0)
                        {
                            // quit as soon as we can
                            break;
                        }
                    }
                }
            }
        }

        return ans;
    }

    /**
     * Text plus the ordinal of its Type; the text is returned as is whatever the type.
     */
    public static class CustomValue implements Serializable, AttributeValueInterface,
    Comparable<CustomValue>
    {
        private static final long serialVersionUID = -3156660920380312870L;

        private String value;
        private int type;

        public CustomValue(Type type, String value)
        {
            this.value = value;
            this.type = type.ordinal();
        }
        public CustomValue(String value)
        {
            this(Type.JAVA_STRING, value);
        }

        public int getValueType()
        {
            return type;
        }

        public Object getValue()
        {
            return value;
        }

        public String getValueAsString()
        {
            return value;
        }

        public String toString()
        {
            return getValueAsString();
        }

        /**
         * Orders by text only and does not look at the type; a null argument sorts first.
         */
        public int compareTo(CustomValue that)
        {
            int ans = 0;
            if(that == null)
            {
                ans = 1;
            }
            else
            {
                ans = this.getValueAsString().compareTo(that.getValueAsString());
            }

            return ans;
        }

        /**
         * Equal only when the type ordinals and the texts both match.
         */
        public boolean equals(Object o)
        {
            boolean ans = false;
            if(o != null && o instanceof CustomValue)
            {
                if(this.type == ((CustomValue)o).type)
                {
                    ans = this.value.equals(((CustomValue)o).value);
                }
            }
            return ans;
        }

        /**
         * Adds the type ordinal and 31 times the text hash to a fixed base; a null text
         * contributes only the ordinal.
         */
        public int hashCode()
        {
            // initialize to something... anything...
            int hash = 567017;
            hash += type;

            if(this.value != null)
            {
                hash += (31 * value.hashCode());
            }
            return hash;
        }
    }

    /**
     * Writes the name, then the entries in one group. With two entries the result looks like
     * {{NAME x-a} {{{INDEX i} {TYPE JAVA_STRING} {VALUE v1}}, {{INDEX j} {TYPE JAVA_STRING} {VALUE
     * v2}}}}, while a single entry gets no extra group of its own.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());

        // NAME
        sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.NAME.name() +
                KMIPAttributeSyntax.SPACE.value() + this.getAttributeName() +
                KMIPAttributeSyntax.BRACE_CLOSE.value());
        sb.append(KMIPAttributeSyntax.SPACE.value());

        // VALUE(s)
        sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
        boolean multiValues = false;
        Iterator<IndexedAttributeValue> valuesIter = this.getIterator();
        while(valuesIter.hasNext())
        {
            IndexedAttributeValue iav = valuesIter.next();
            CustomValue value = (CustomValue)iav.getAVI();
            // Becomes true while another entry remains and stays true, so with two or more entries
            // every entry, the last included, is wrapped in its own group.
            if(valuesIter.hasNext())
            {
                // still in this loop, so we have or have had more than one
                multiValues = true;
            }

            if(multiValues)
            {
                sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
            }
            // VALUE Index
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.INDEX.name() +
                    KMIPAttributeSyntax.SPACE.value() + iav.getIndex() +
                    KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());

            // VALUE Type
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.TYPE.name() +
                    KMIPAttributeSyntax.SPACE.value() + Type.values()[value.type].toString() +
                    KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());

            // VALUE Value
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.VALUE.name() +
                    KMIPAttributeSyntax.SPACE.value() + value.getValueAsString() +
                    KMIPAttributeSyntax.BRACE_CLOSE.value());

            if(multiValues)
            {
                sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            }

            // The comma and space separate entries and are left off after the last one.
            if(valuesIter.hasNext())
            {
                // still in this loop, so we should add a comma and space

                sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
            }

        }

        sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());

        sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());

        return sb.toString();
    }
}
