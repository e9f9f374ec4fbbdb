/*
 * Models the KMIP Application Specific Information attribute, a multi-valued attribute whose
 * entries are namespace and identifier pairs. Values enter through the constructors, setValue or
 * addEntry. Each rejects anything but an ApplicationSpecificInformationValue with a
 * RuntimeException carrying the localized CTGKM1547E message, before handing the value to
 * MultiValuedAttribute. Equality compares the stored values lists, while hashing and display both
 * go through toString.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeKeywords;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.MultiValuedAttribute;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.util.Iterator;

public class ApplicationSpecificInformation extends MultiValuedAttribute {
    
    private static final long serialVersionUID = 8092278855030934475L;

    public ApplicationSpecificInformation() {
        super(Types.APPLICATION_SPECIFIC_INFORMATION.getName(), false, true, true);
    }
    
    public ApplicationSpecificInformation(ApplicationSpecificInformationValue value) {
        this();
        setValue(value); 
    }
    
    /**
     * Builds one pair from the two strings and stores it as the first entry.
     */
    public ApplicationSpecificInformation(String namespace, String appSpecificInfo) {
        this(new ApplicationSpecificInformationValue(namespace, appSpecificInfo));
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
    
        if (!(value instanceof ApplicationSpecificInformationValue)) {
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                        new Object[] { getClass().getSimpleName(), ApplicationSpecificInformationValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.setValue(index, value);
    }

    public void addEntry(IndexedAttributeValue iav) {
        // A null entry is refused, as is any entry whose value has another type. The message
        // includes the rejected value's text.
        if ((iav == null) || !(iav.getAVI() instanceof ApplicationSpecificInformationValue)) {
            String value = iav != null ? iav.getAVI().toString() : null;
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                    new Object[] { getClass().getSimpleName(), ApplicationSpecificInformationValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        super.addEntry(iav);
    }

    @Override
    public boolean equals(Object o) {
        
        boolean ans = false;
        if ((o != null) && (o instanceof ApplicationSpecificInformation)) {
            ans = this.values.equals(((ApplicationSpecificInformation) o).values);
        }
        
        return ans;
    }

    /**
     * Hashes the rendered text, so two attributes whose entries render identically, indices
     * included, share a hash code.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    

    /**
     * Returns 0 for every argument, so any two attributes compare as equal in order.
     */
    public int compareTo(Attribute o) {
        return 0;
    }



    /**
     * Has no setters, so a pair keeps the namespace and identifier it was built with.
     */
    public static class ApplicationSpecificInformationValue implements AttributeValueInterface {

        private String ns;
        private String id;

        public ApplicationSpecificInformationValue(String namespace, String identifier) {       
            this.ns = namespace;
            this.id = identifier;
        }

        public String getNamespace() {
            return this.ns;
        }

        public String getIdentifier() {
            return this.id;
        }
        
        /**
         * Only checks the argument's type and throws a RuntimeException when it is not a pair; it
         * returns nothing.
         */
        public void isAppropriateType(AttributeValueInterface thatType) {
            if (!(thatType instanceof ApplicationSpecificInformationValue)) {
                throw new RuntimeException("value must be ApplicationSpecificIdentificationValue");
            }
        }

        @Override
        public boolean equals(Object o) {
            boolean ans = false;
            // Two pairs are equal only when both their identifier and their namespace match.
            if ((o != null) && (o instanceof ApplicationSpecificInformationValue) && this.id.equals(((ApplicationSpecificInformationValue) o).id) && this.ns.equals(((ApplicationSpecificInformationValue) o).ns)) {
                ans = true;
            }
            return ans;
        }


        /**
         * Adds 31 times the hash of each non-null field to a fixed seed. For example, a pair with
         * both fields null hashes to 342113.
         */
        @Override
        public int hashCode() {
            int hash = 342113;
            
            if (this.id != null) {
                hash += 31 * this.id.hashCode();
            }
            if (this.ns != null) {
                hash += 31 * this.ns.hashCode();
            }
            return hash;
        }


    }
    
    /**
     * Writes each entry as a braced group holding INDEX, NAMESPACE and VALUE subgroups separated
     * by SPACE, with COMMA and SPACE between entries. An attribute with no entries gives an empty
     * string.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        Iterator<IndexedAttributeValue> valuesIter = this.getIterator();
        while (valuesIter.hasNext()) {
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value());
            IndexedAttributeValue iav = valuesIter.next();
            ApplicationSpecificInformationValue value = (ApplicationSpecificInformationValue) iav.getAVI();
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.INDEX.name() + KMIPAttributeSyntax.SPACE.value() + iav.getIndex() + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.NAMESPACE.name() + KMIPAttributeSyntax.SPACE.value() + value.getNamespace() + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.SPACE.value());
            sb.append(KMIPAttributeSyntax.BRACE_OPEN.value() + KMIPAttributeKeywords.VALUE.name() + KMIPAttributeSyntax.SPACE.value() + value.getIdentifier() + KMIPAttributeSyntax.BRACE_CLOSE.value());
            sb.append(KMIPAttributeSyntax.BRACE_CLOSE.value());
            if (valuesIter.hasNext())
                sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
        }
        
        return sb.toString();
    }

}
