/*
 * Requires at least min letters in a password, keeps the larger minimum when joined with a like
 * rule, and refuses to join with a LengthConstraint whose maximum is below min. constrain leaves
 * the generator unchanged, so only validate enforces the count.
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
 * constraint that requires the specified minimum number of
 * alphabetic characters within a password.
 *
 */
public class MinAlphabeticCharacters extends LexicalRule {
    
    private static final long serialVersionUID = 154253636436601045L;

    private int min = 0;
    public static final String INSUFFICIENT_ALPHA_CHARS ="com.ibm.passwordrules.MinAlphabeticCharacters.INSUFFICIENT_ALPHA_CHARS"; 

    public MinAlphabeticCharacters(int min) {
        this.min = min;
    }
    
    public int getMin() { return min; }
    
    public void constrain(PasswordGeneratorInterface generator) {
        // XXX: add certain alpha characters?
    }

    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {

       // Shortcut: a password shorter than min cannot hold min letters, so it fails before
       // counting.
       if (password.length() < min) {
          throw new InvalidPasswordException(this, INSUFFICIENT_ALPHA_CHARS);
       }
       char[] passwordChars = password.toCharArray(); 
       int numAlpha = 0;
       for (int i = 0; i < passwordChars.length; i++) {
          // Character.isLetter counts any Unicode letter, not only A to Z; e.g. min 3 with "ab12c"
          // counts a, b and c and passes.
          if (Character.isLetter(passwordChars[i])) {
             numAlpha++;
          }
       }

       if (numAlpha < min)
          throw new InvalidPasswordException(this, INSUFFICIENT_ALPHA_CHARS);

        return true;
    }

    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if(rule instanceof MinAlphabeticCharacters) {
            int newMin = ((MinAlphabeticCharacters) rule).getMin();
            // Keeps the stricter of the two minimums, e.g. 2 and 4 give 4.
            min = Math.max(min, newMin);
            return true;
        } else if (rule instanceof LengthConstraint) {
            int maxLength = ((LengthConstraint) rule).getMax();
            // A maximum of -1 skips the check; otherwise max 8 with min 10 can never be met and
            // throws. A compatible LengthConstraint is not absorbed, so the method returns false.
            if(maxLength != -1 && maxLength < min) {
                throw new IncompatibleRulesException(this, rule, "com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS");                
            }
        }
        return false;        
    }
}
