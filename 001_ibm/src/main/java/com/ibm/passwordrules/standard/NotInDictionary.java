package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the password not found in a dictionary.
 * The case-sensitivity and other details of the match are implementation
 * dependent.
 *
 */
public class NotInDictionary extends BehavioralRule {

    private static final long serialVersionUID = -5622648403756146482L;
    public static final String FOUND_IN_DICTIONARY = "com.ibm.passwordrules.NotInDictionary.FOUND_IN_DICTIONARY"; 

    private static final String CLASS_NAME = NotInDictionary.class.getName();

    
    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {
      // Case handling and other match details come wholly from the shared PasswordDictionary
      // instance.
      if (inDictionary(password)) {
         throw new InvalidPasswordException(this, FOUND_IN_DICTIONARY);
      }
      return true;
    }


    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        // Two dictionary rules check the same thing, so one simply absorbs the other.
        if(rule instanceof NotInDictionary) {
            return true;
        }
        return false;        
    }


    public boolean inDictionary(String password) {
       // The initial value is always overwritten. The result is exactly the shared dictionary's
       // answer.
       boolean found = true; 
       // look through the dictionary
       if (PasswordDictionary.getInstance().inDictionary(password)) {
          found = true; 
       }
       else {
          found = false; 
       }
       return found;
    }

}
