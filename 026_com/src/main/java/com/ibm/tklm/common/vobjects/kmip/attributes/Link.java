/*
 * Models the KMIP Link attribute as a multi-valued list whose entries are LinkValue pairs of link
 * type and linked object UUID. setValue in both forms and addEntry reject anything that is not a
 * LinkValue by throwing a RuntimeException carrying the localized CTGKM1547E message. LinkValue
 * maps a numeric code or an enum name to a LinkType and keeps that type's pseudo-ordinal as its
 * numeric value. Equality and hashing follow the stored value list, while toString renders every
 * entry as nested brace groups.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidAttributeValueException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;

import java.io.Serializable;
import java.util.Iterator;

public class Link extends MultiValuedAttribute implements Serializable
{

    private static final long serialVersionUID = -4801377825126399619L;

    public Link()
    {
        super(Attribute.Types.LINK.getName(), true, true, true);
    }

    /**
     * Stores the value at position 0 through the type-checked setValue.
     */
    public Link(LinkValue lv)
    {
        this();
        setValue(lv);
    }

    /**
     * The type string must be a LinkType constant name; the LinkValue string constructor decides
     * which names are refused.
     */
    public Link(String type, String uuid)
    {
        this(new LinkValue(type, uuid));
    }

    /**
     * Appends through addEntry with the caller's index instead of going through setValue.
     */
    public Link(Integer index, LinkValue lv)
    {
        this();
        addEntry(new IndexedAttributeValue(index, lv));

    }


    @Override
    public void setValue(AttributeValueInterface value)
    {
        setValue(0, value);
    }

    @Override
    public void setValue(int index, AttributeValueInterface value)
    {
        if (!(value instanceof LinkValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] {
                            getClass().getSimpleName(),
                            LinkValue.class.getSimpleName()
                                    + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.setValue(index, value);
    }

    @Override
    public void addEntry(IndexedAttributeValue iav)
    {
        if (null == iav || (! (iav.getAVI() instanceof LinkValue))) {
            String value = (null == iav) ? null : iav.getAVI().toString();
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E", new Object[] {getClass().getSimpleName(), LinkValue.class.getSimpleName() + value});
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.addEntry(iav);
    };

    @Override
    public boolean equals(Object o)
    {
        boolean ans = false;
        // Only the value lists decide equality, and hashCode below mixes in the same list, so
        // equal links hash alike.
        if (null != o && o instanceof Link)
            ans = values.equals(((Link) o).values);
        return ans;
    }

    @Override
    public int hashCode()
    {
        int hash = 13324;
        if (null != values)
            hash += values.hashCode();
        return hash;
    }

    /**
     * Returns 0 for every argument, so this ordering treats all attributes as equal.
     */
    public int compareTo(Attribute o)
    {
        return 0;
    }

    public static class LinkValue
            implements
                    AttributeValueInterface,
                    Serializable
    {

        private static final long serialVersionUID = 4138024602683394914L;
        private LinkType type;
        private int value = -1;
        private String uuid;

        public LinkValue(Integer kmipValue, String uuidAsString)
        {
            // Null, -1 and 0 all mean no type. Any other code must lie from 0x0101 up to, but not
            // including, the EXTENDED pseudo-ordinal. The enum is then indexed by code minus
            // 0x100, so 0x0101 selects the constant at position 1 and 0x0102 the one at position
            // 2.
            if (null == kmipValue || kmipValue == -1 || kmipValue == 0)
                type = LinkType.UNUSED;
            else if (kmipValue < 0x0101 || kmipValue >= LinkType.EXTENDED.getPseudoOrdinal())
                throw new RuntimeException(new InvalidAttributeValueException(
                        Attribute.Types.LINK.name(), "LINK_TYPE"));
            else
                type = LinkType.values()[kmipValue-0x100];
            // The stored code comes from the chosen type, not from the argument, so a null or -1
            // input ends up as UNUSED's pseudo-ordinal.
            value = type.getPseudoOrdinal();
            uuid = uuidAsString;
        }

        public LinkValue(String name, String uuidAsString)
                throws IllegalArgumentException
        {
            if (null == name)
                type = LinkType.UNUSED;
            else
            {
                // valueOf is case-sensitive and throws IllegalArgumentException for unknown names;
                // UNUSED and EXTENDED are known names but are refused just after.
                type = LinkType.valueOf(name);
                if (type == LinkType.UNUSED || type == LinkType.EXTENDED)
                    throw new RuntimeException(new InvalidValueException().getMessage());
            }
            value = type.getPseudoOrdinal();
            uuid = uuidAsString;
        }

        public String getUuidString()
        {
            return null == uuid ? null : uuid.toString();
        }

        public LinkType getLinkType()
        {
            return type;
        }

        public int getLinkValue()
        {
            return value;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean ans = false;
            if (null != o) {
                // Equality compares the UUID and the numeric code, the same two fields hashCode
                // mixes in.
                if (o instanceof LinkValue)
                    if (uuid.equals(((LinkValue) o).uuid))
                        if(this.value == ((LinkValue) o).value)
                            ans = true;
            }
            return ans;
        }

        @Override
        public int hashCode()
        {
            int hash = 377523;
            if (null != uuid)
                hash += 31 * uuid.hashCode();
            hash += 31 * value;
            return hash;
        }

        @Override
        public String toString()
        {
            // EXTENDED prints its code as hex with a 0x prefix, and every other type prints
            // through the enum's toString.
            if (this.type == LinkType.EXTENDED)
                return "0x" + Integer.toHexString(value);
            else
                return this.type.toString();
        }
    }

    @Override
    public String toString()
    {
        // Builds, for each entry, an outer brace group holding a TYPE group with the enum constant
        // name, a space, a LINKED_OBJECT_ID group with the UUID and a trailing space, with a comma
        // and space between entries. An empty list yields an empty string.
        StringBuffer sb = new StringBuffer();
        Iterator<IndexedAttributeValue> valuesIter = getIterator();
        while (valuesIter.hasNext())
        {
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
            IndexedAttributeValue iav = valuesIter.next();
            // The cast relies on setValue and addEntry having admitted only LinkValue entries.
            LinkValue value = (LinkValue) iav.getAVI();
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.TYPE.name()
                    + KMIPAttributeSyntax.SPACE.value()
                    + value.type.name()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value()
                    + KMIPAttributeKeywords.LINKED_OBJECT_ID.name()
                    + KMIPAttributeSyntax.SPACE.value()
                    + value.getUuidString()
                    + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());

            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            if (valuesIter.hasNext())
                sb.append(KMIPAttributeSyntax.COMMA.value()
                        + KMIPAttributeSyntax.SPACE.value());
        }
        return sb.toString();
    }
}
