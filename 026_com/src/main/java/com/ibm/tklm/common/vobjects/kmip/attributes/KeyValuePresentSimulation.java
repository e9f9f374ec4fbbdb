/*
 * Models a custom server attribute under a fixed name that holds one boolean, stored as the text
 * "true" or "false". The string constructor accepts only those two exact spellings, and the
 * boolean constructor picks one of them. Reads go through the entry at index 0. Adding entries
 * throws, and setValue puts only a KeyValuePresentSimulationValue into slot 0, so the attribute
 * stays single-valued.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;

import java.io.Serializable;

public class KeyValuePresentSimulation extends CustomServer implements Serializable
{

    private static final long serialVersionUID = 2545667435618932693L;
    private static final String NAME = "y-KeyValuePresent";

    private static final Boolean TRUE = true;
    private static final Boolean FALSE = false;

    /**
     * Boolean.toString gives "true" and "false", and every string comparison in this file is
     * against these two constants.
     */
    public static final String TRUE_S = TRUE.toString();
    public static final String FALSE_S = FALSE.toString();

    public KeyValuePresentSimulation(String booleanValue)
    {
        super(NAME, booleanValue);
        validateValue(booleanValue);
    }

    public KeyValuePresentSimulation(boolean b)
    {
        super(NAME, b ? TRUE_S : FALSE_S);
    }

    public boolean isKeyValuePresent()
    {
        // Casts the slot-0 entry to the nested value type, the only type setValue admits.
        return ((KeyValuePresentSimulationValue) getValue()).getValue();
    }

    /**
     * Validate that the value is the String form of a boolean.
     * 
     * @param booleanValue
     *            String value.
     */
    private void validateValue(String booleanValue)
    {
        // Matching is exact and case-sensitive, so "TRUE" or " true" throw, and null throws
        // because equals on null is false. The check runs after the superclass has already
        // received the value.
        if (!TRUE_S.equals(booleanValue) && !FALSE_S.equals(booleanValue))
            throw new IllegalArgumentException();
    }

    /*
     * Catch calls to add extra values to this.
     */
    @Override
    public void addEntry(IndexedAttributeValue iav)
    {
        // Throws for any argument, null included, so no second value can be appended this way.
        throw new RuntimeException("KeyValuePresentSimulation not REALLY a multi-valued attribute");
    };

    @Override
    public AttributeValueInterface getValue()
    {
        return getValueAt(0);
    }

    @Override
    public void setValue(AttributeValueInterface value)
    {
        if (!(value instanceof KeyValuePresentSimulationValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] {
                            getClass().getSimpleName(),
                            KeyValuePresentSimulationValue.class.getSimpleName()
                                    + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        values.set(0, new IndexedAttributeValue(null, value));
    }

    public static class KeyValuePresentSimulationValue
            implements
                AttributeValueInterface
    {

        final String value_S;

        public KeyValuePresentSimulationValue(boolean value)
        {
            this.value_S = value ? TRUE_S : FALSE_S;
        }

        /**
         * 
         * @return Returns the value.
         */
        public boolean getValue()
        {
            return value_S.equals(TRUE_S);
        }
    }

}
