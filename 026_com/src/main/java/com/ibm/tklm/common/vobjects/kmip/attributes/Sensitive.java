/*
 * Wraps one true/false flag as an attribute named "Sensitive". The constructor builds a
 * SensitiveValue and hands it to setValue, which keeps it as the only stored value, and
 * isSensitive reads it back through getValue. SensitiveValue holds the flag as the string TRUE_S
 * or FALSE_S.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

/**
 * A single-valued boolean attribute, fixed at construction through setValue.
 */
public class Sensitive extends Attribute implements Serializable  {

    private static final long serialVersionUID = -2740195316084217693L;

    public final static String NAME = "Sensitive";
    
    /**
     * These boxed constants exist only to derive the "true"/"false" strings below.
     */
    private final static Boolean TRUE = true;
    private final static Boolean FALSE = false;

    public final static String TRUE_S = TRUE.toString();

    public final static String FALSE_S = FALSE.toString();

    /**
     * Takes a boxed Boolean, but SensitiveValue takes a primitive, so a null argument fails with
     * NullPointerException while unboxing, before setValue runs.
     */
    public Sensitive(Boolean sensitive) {
        super(NAME, false, true, true, false);
        setValue(new SensitiveValue(sensitive));
    }
    

    /**
     * Rejects any value that is not a SensitiveValue, null included. At most one value is
     * kept, always at position 0, and a new value replaces the old.
     */
    public void setValue(AttributeValueInterface value) {
        
        if (!(value instanceof SensitiveValue)) {
            // The message arguments hold this class's simple name and the expected type's name
            // joined to the rejected value, which is "null" for a null argument. The localized
            // text is rethrown unchecked, so callers need no throws clause.
            GeneralFailureException exception = new GeneralFailureException("CTGKM1547E", 
                        new Object[] { getClass().getSimpleName(), SensitiveValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        // Each stored entry is an IndexedAttributeValue built with a null index.
        if (values.size() == 0) {
            values.add(new IndexedAttributeValue(null, value));
        } else {
            values.set(0, new IndexedAttributeValue(null, value));
        }
    }
    
    /**
     * Relies on setValue having admitted only SensitiveValue, so the cast holds.
     */
    public boolean isSensitive() {
        return ((SensitiveValue) getValue()).getValue();
    }


    public static class SensitiveValue implements AttributeValueInterface {

        /**
         * The flag is stored as its string form; getValue turns it back into a boolean by
         * comparing with TRUE_S.
         */
        final String value_S;

        public SensitiveValue(boolean value) {
            value_S = value ? TRUE_S : FALSE_S;
        }

        public boolean getValue() {
            // Any string other than TRUE_S reads as false, but the constructor stores only TRUE_S
            // or FALSE_S. For example, new SensitiveValue(true) stores "true" and getValue returns
            // true.
            return value_S.equals(TRUE_S);
        }
    }
}
