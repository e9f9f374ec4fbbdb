/*
 * Requires at least min different characters in a password, keeps the larger minimum when joined
 * with a like rule, and refuses to join with a LengthConstraint whose maximum is below min.
 * Nothing is added to a generator, so only validate enforces the rule.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.HashSet;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the specified minimum number of
 * distinct characters within a password.
 * 
 */
public class MinDistinctCharacters extends LexicalRule {
    
    private static final long serialVersionUID = 7124662810783002434L;

    private int min = 0;
    public static final String INSUFFICIENT_UNIQUE_CHARS ="com.ibm.passwordrules.MinDistinctCharacters.INSUFFICIENT_UNIQUE_CHARS"; 

    public MinDistinctCharacters(int min) {
        this.min = min;
    }
    
    public int getMin() { return min; }
    
    /**
     * Adds nothing to the generator; distinctness is checked only in validate.
     */
    public void constrain(PasswordGeneratorInterface generator) {
    }

    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {

       // Shortcut: fewer than min characters in total cannot include min distinct ones.
       if (password.length() < min) {
          throw new InvalidPasswordException(this, INSUFFICIENT_UNIQUE_CHARS);
       }
       HashSet<Character> charsFound = new HashSet<Character>(); 
       int numUnique = 0; 
       Character character;
       char[] passwordChars = password.toCharArray(); 
       for (int i = 0; i < passwordChars.length; i++) {
          character = new Character(passwordChars[i]);
          // numUnique grows only on the first sighting of each character, so it ends equal to the
          // set's size; e.g. "aabbc" yields 3. Characters compare by value and case, so 'A' and
          // 'a' count separately.
          if (!charsFound.contains(character)) {
             numUnique++;              
             charsFound.add(character); 
          }
       }
       if (numUnique < min) {
          throw new InvalidPasswordException(this, INSUFFICIENT_UNIQUE_CHARS);
       }
       return true;
    }

    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if(rule instanceof MinDistinctCharacters) {
            int newMin = ((MinDistinctCharacters) rule).getMin();
            // Keeps the stricter minimum, e.g. 5 and 3 give 5.
            min = Math.max(min, newMin);
            return true;
        } else if (rule instanceof LengthConstraint) {
            int maxLength = ((LengthConstraint) rule).getMax();
            // A maximum of -1 skips the check; max 4 with min 6 cannot be met and throws. A
            // compatible LengthConstraint stays a separate rule, so false is returned.
            if(maxLength != -1 && maxLength < min) {
                throw new IncompatibleRulesException(this, rule, "com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS");                
            }
        }
        return false;        
    }

}
