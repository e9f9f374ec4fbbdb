/*
 * Models the single-valued Never Extractable attribute, storing its boolean as the text "true" or
 * "false" inside a NeverExtractableValue. The constructor wraps the given flag and stores it
 * through setValue, which admits only that value type and keeps exactly one entry at slot 0.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class NeverExtractable extends Attribute implements Serializable
{

    private static final long serialVersionUID = -4565171196000927424L;

    public static final String NAME = "Never Extractable";
    private static final Boolean TRUE = true;
    private static final Boolean FALSE = false;

    public static final String TRUE_S = TRUE.toString();
    public static final String FALSE_S = FALSE.toString();
    
    /**
     * The Boolean is unboxed for the value's boolean parameter, so passing null throws
     * NullPointerException.
     */
    public NeverExtractable(Boolean Extractable)
    {
        super(NAME, false, true, true, false);
        setValue(new NeverExtractableValue(Extractable));
    }

    @Override
    public void setValue(AttributeValueInterface value)
    {
        if (!(value instanceof NeverExtractableValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E", new Object[] {getClass().getSimpleName(),
                            NeverExtractableValue.class.getSimpleName() + value});
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        // Adds the first entry when the list is empty and replaces it afterwards, so repeated
        // calls never grow the list; the entry index is always null.
        if (values.size() == 0)
            values.add(new IndexedAttributeValue(null, value));
        else
            values.set(0, new IndexedAttributeValue(null, value));
    }

    public boolean isNeverExtractable() {
        // Casts the stored value back to the nested type and compares its text against TRUE_S.
        return ((NeverExtractableValue) getValue()).getValue();
    }

    public static class NeverExtractableValue
            implements
                AttributeValueInterface
    {

        final String value_S;

        public NeverExtractableValue(boolean value)
        {
            this.value_S = value ? TRUE_S
                    : FALSE_S;
        }

        /**
         * 
         * @return Returns the value.
         */
        public boolean getValue()
        {
            return value_S.equals(
                    TRUE_S);
        }
    }


}
