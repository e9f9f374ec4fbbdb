/*
 * Requires at least min decimal digits in a password, offers the ten ASCII digits to a generator,
 * keeps the larger minimum when joined with a like rule, and refuses to join with a
 * LengthConstraint whose maximum is below min.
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
 * decimal digits within a password.
 *
 */
public class MinDigitCharacters extends LexicalRule {
    
    private static final long serialVersionUID = 1446576913577756280L;

    private int min = 0;
    public static final String INSUFFICIENT_DIGIT_CHARS ="com.ibm.passwordrules.MinDigitCharacters.INSUFFICIENT_DIGIT_CHARS"; 

    public MinDigitCharacters(int min) {
        this.min = min;
    }
    
    public int getMin() { return min; }
    
    public void constrain(PasswordGeneratorInterface generator) {
        // Only ASCII digits are offered to the generator, while validate counts every character
        // Character.isDigit accepts, which includes non-ASCII decimal digits.
        char[] digits = {'0','1','2','3','4','5','6','7','8','9'};
        generator.addChars(digits);
    }

    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {

       // Shortcut: a password shorter than min cannot hold min digits, so it fails before
       // counting.
       if (password.length() < min) {
          throw new InvalidPasswordException(this, INSUFFICIENT_DIGIT_CHARS);
       }
       char[] passwordChars = password.toCharArray(); 
       int numDigit = 0;
       for (int i = 0; i < passwordChars.length; i++) {
          if (Character.isDigit(passwordChars[i])) {
             numDigit++;
          }
       }

       // Example: min 2 with "a1b2" counts 2 digits and passes; "a1bc" counts 1 and throws.
       if (numDigit < min)
          throw new InvalidPasswordException(this, INSUFFICIENT_DIGIT_CHARS);

        return true;
    }

    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if(rule instanceof MinDigitCharacters) {
            int newMin = ((MinDigitCharacters) rule).getMin();
            // Keeps the stricter of the two minimums, e.g. 1 and 3 give 3.
            min = Math.max(min, newMin);
            return true;
        } else if (rule instanceof LengthConstraint) {
            int maxLength = ((LengthConstraint) rule).getMax();
            // A maximum of -1 skips the check; otherwise max 6 with min 7 can never be met and
            // throws. A compatible LengthConstraint is not absorbed, so false is returned.
            if(maxLength != -1 && maxLength < min) {
                throw new IncompatibleRulesException(this, rule, "com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS");                
            }
        }
        return false;        
    }

}
