/*
 * Rejects passwords shorter than min, passes min to a generator as its length, and merges with
 * another minimum-length rule by keeping the larger value.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires a mninimum length for the password.
 *
 *
 */
public class MinLengthConstraint extends LexicalRule {

    private static final long serialVersionUID = 3726081452620594176L;
    public static final String TOO_SHORT = "com.ibm.passwordrules.LengthConstraint.TOO_SHORT"; 
    /**
     * The default of 0 from the no-argument constructor accepts any length, including the empty
     * string.
     */
    private int min = 0;

    public MinLengthConstraint() {
        super();
    }

    public MinLengthConstraint(int min) {
        super();
        this.min = min;
    }
    
    public int getMin() { return min; }
    
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#constrain(com.ibm.passwordrules.PasswordGeneratorInterface)
     */
    public void constrain(PasswordGeneratorInterface generator) {
        // A negative min leaves the generator's length untouched; 0 or more is passed through.
        if(min > -1) {
            generator.setLength(min);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#validate(java.lang.String,
     *      com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {

        // Example: min 8 rejects "abc1234" (length 7) and accepts "abcd1234"; reaching the return
        // means minOK is true.
        boolean minOK = password.length() >= min;
        if(!minOK) {
            throw new InvalidPasswordException(this, TOO_SHORT);
        }
        return minOK;
    }

    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        // Only another MinLengthConstraint is absorbed, keeping the larger minimum; every other
        // rule type is left to the caller as a separate rule.
        if(rule instanceof MinLengthConstraint) {
            int newMin = ((MinLengthConstraint) rule).getMin();
            min = Math.max(min, newMin);
            return true;
        }
        return false;        
    }
}
