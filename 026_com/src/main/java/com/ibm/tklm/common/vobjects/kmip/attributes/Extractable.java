/*
 * Single-valued boolean attribute named Extractable: the constructor wraps the flag in an
 * ExtractableValue, setValue keeps it as entry 0 of the inherited list, and isExtractable reads it
 * back. The flag is stored as the text of Boolean.toString and turned back into a boolean by
 * comparing with TRUE_S.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;

public class Extractable extends Attribute  implements Serializable {

	private static final long serialVersionUID = -3838084612004274973L;

	public static final String NAME = "Extractable";
	private static final Boolean TRUE = Boolean.valueOf(true);
	private static final Boolean FALSE = Boolean.valueOf(false);
	public static final String TRUE_S =  TRUE.toString();
	public static final String FALSE_S =  FALSE.toString();

	public Extractable(Boolean value) {
		// Flags in the positions AttributeDate uses: not server-modifiable, client-modifiable, not
		// client-deletable. A null Boolean throws NullPointerException when it is unboxed.
		super(NAME, false, true, true, false);
        setValue(new ExtractableValue(value.booleanValue()));
	}
	
    /**
     * Accepts only ExtractableValue; the first value is added and later ones overwrite entry 0.
     */
    public void setValue(AttributeValueInterface value)
    {
        if(!(value instanceof Extractable.ExtractableValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    Extractable.ExtractableValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }

        if(values.size() == 0)  {
            values.add(new IndexedAttributeValue(null, value));
        } else {
            values.set(0, new IndexedAttributeValue(null, value));
        }
    }	
	
	public boolean isExtractable() {
		return ((Extractable.ExtractableValue) this.getValue()).getValue();
	}

	public static class ExtractableValue implements AttributeValueInterface
    {
		final String value_S;

        public ExtractableValue(boolean value)  {
        	// Stores "true" or "false", and getValue returns true only for exactly TRUE_S.
        	value_S = value?Extractable.TRUE_S:Extractable.FALSE_S;
        }

        public boolean getValue()
        {
            return value_S.equals(Extractable.TRUE_S);
        }
    }
}
