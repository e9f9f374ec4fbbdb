/*
 * Keeps a single text contact value, wrapped in ContactInformationValue, as entry 0 of the
 * inherited values list. The constructors add that entry directly and setValue replaces it, so
 * equals, hashCode and toString all work from the first entry. A String passed to the constructor
 * is wrapped before storage, and setValue refuses any other AttributeValueInterface type with a
 * RuntimeException.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * Information regarding the contact of an Object.  Since
 * there should only be one it is technically a single-valued
 * attribute, though it may have multiple types of contact
 * information in it.
 *
 */
public class ContactInformation extends Attribute
{
    private static final long serialVersionUID = 4382149213000551546L;

    public ContactInformation(ContactInformationValue value)
    {
        // The three true flags sit in the positions AttributeDate fills with server-modifiable,
        // client-modifiable and client-deletable.
        super(Types.CONTACT_INFORMATION.getName(), false, true, true, true);
        values.add(new IndexedAttributeValue(null, (AttributeValueInterface) value));
    }

    public ContactInformation(String contactInformation)
    {
        this(new ContactInformationValue(contactInformation));
    }

    /**
     * Only a ContactInformationValue is accepted; the first value is added and later ones
     * overwrite entry 0, since set(0, ...) needs an existing entry.
     */
    @Override
    public void setValue(AttributeValueInterface value)
    {
        if(!(value instanceof ContactInformationValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    ContactInformationValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }

        if(values.size() == 0)  {
            values.add(new IndexedAttributeValue(null, value));
        } else {
            values.set(0, new IndexedAttributeValue(null, value));
        }

    }

    @Override
    public boolean equals(Object o)
    {
        boolean answer = false;
        // Only the first entries are compared; an object of any other type gives false.
        if(o != null && o instanceof ContactInformation) {
            answer = this.values.get(0).equals(((ContactInformation)o).values.get(0));
        }
        return answer;
    }

    @Override
    public int hashCode()
    {
        int hash = 773265;

        if(this.values != null)
        {
            hash += (31 * (this.values.get(0)).hashCode());
        }

        return hash;
    }

    /**
     * Returns 0 for every argument, so these attributes have no ordering among themselves.
     */
    public int compareTo(Attribute o)
    {
        return 0;
    }

    public static class ContactInformationValue implements Serializable, AttributeValueInterface
    {
        private static final long serialVersionUID = -448041842181131410L;

        private String info;

        public ContactInformationValue(String info)
        {
            this.info = info;
        }

        public String getInfo()
        {
            return info;
        }

        /**
         * Two values match when their text is equal; any other type gives false.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean ans = false;
            if(o != null && o instanceof ContactInformationValue)
            {
                ans = this.info.equals(((ContactInformationValue)o).info);
            }
            return ans;
        }

        @Override
        public int hashCode()
        {
            int hash = 802187;

            if(this.info != null)
            {
                hash += (31 * this.info.hashCode());
            }

            return hash;
        }

    }

    /**
     * Returns the raw contact text of the stored value, with no name or brace syntax around it.
     */
    @Override
    public String toString()
    {
        return ((ContactInformationValue)this.getValue()).getInfo();
    }
}
