/*
 * Server custom attribute named y-Fresh whose single entry carries a true/false flag. Both
 * constructors store the flag as the text "true" or "false" through CustomServer, and the String
 * constructor throws for any other text. addEntry always throws, and setValue replaces entry 0
 * with a FreshSimulationValue, so further entries cannot be added through these methods.
 */
package com.ibm.tklm.common.vobjects.kmip.attributes;

import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.vobjects.kmip.AttributeValueInterface;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;

import java.io.Serializable;

/**
 * Server custom attribute "y-Fresh" holding a boolean flag.
 * 
 *
 */
public class FreshSimulation extends CustomServer implements Serializable {

    private static final long serialVersionUID = -8559437497217876909L;

    private static final String NAME="y-Fresh";

    private static final Boolean TRUE = Boolean.valueOf(true);
    private static final Boolean FALSE = Boolean.valueOf(false);
    
    public static final String TRUE_S =  TRUE.toString();
    public static final String FALSE_S =  FALSE.toString();

	public FreshSimulation(String booleanValue)
	{ 
		super(NAME, booleanValue);
		// The check is exact and case-sensitive: "TRUE" or "yes" throw IllegalArgumentException
		// after the superclass has already built the entry.
		validateValue(booleanValue);
	}
	
    public FreshSimulation(boolean booleanValue) {
    	// A boolean maps straight to TRUE_S or FALSE_S, so no validation is needed.
    	super(NAME, ((booleanValue)?TRUE_S:FALSE_S));
	}

	public boolean isFresh() {
    	return ((FreshSimulationValue) this.getValue()).getValue();
    }
	
    private void validateValue(String booleanValue) {
		if(!TRUE_S.equals(booleanValue) && !FALSE_S.equals(booleanValue)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
    public void addEntry(IndexedAttributeValue value)
    {
    	// Always throws, whatever is passed, so no second entry can be added this way.
    	throw new RuntimeException("FreshSimulation not REALLY a multi-valued attribute");
    }

    @Override
	public AttributeValueInterface getValue()
    {
        // Reads entry 0 through MultiValuedAttribute rather than the inherited single-value
        // getter.
        return this.getValueAt(0);
    }

    @Override
    public void setValue(AttributeValueInterface value)
    {
        // Takes FreshSimulationValue rather than CustomValue, so this override replaces the
        // CustomValue check in Custom.setValue.
        if(!(value instanceof FreshSimulation.FreshSimulationValue))
        {
            GeneralFailureException exception = new GeneralFailureException(
                    "CTGKM1547E",
                    new Object[] { this.getClass().getSimpleName(),
                    FreshSimulation.FreshSimulationValue.class.getSimpleName() + value });
            throw new RuntimeException(exception.getLocalizedMessage());
        }
        // set(0, ...) needs an existing entry, which both constructors create.
        this.values.set(0, new IndexedAttributeValue(null, value));
    }

    public static class FreshSimulationValue implements AttributeValueInterface
    {
		final String value_S;

        public FreshSimulationValue(boolean value)  {
        	// Stores "true" or "false", and getValue returns true only for exactly TRUE_S.
        	value_S = value?FreshSimulation.TRUE_S:FreshSimulation.FALSE_S;
        }

        public boolean getValue()
        {
            return value_S.equals(FreshSimulation.TRUE_S);
        }
    }
}
