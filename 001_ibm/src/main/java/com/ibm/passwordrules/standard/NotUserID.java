/*
 * Rejects a password that contains the user's id as a case-sensitive substring, taking the id from
 * the validation context; with no context every password passes. Joining with another NotUserID
 * simply absorbs it.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the provisional password not contain
 * the user logon id (user id) as a substring.
 * 
 *
 */
public class NotUserID extends BehavioralRule {
    
    private static final long serialVersionUID = 1389435312317961409L;

    public static final String UID_USED = "com.ibm.passwordrules.NotUserID.UID_USED"; 
    
    public NotUserID() {
        super();
    }

    /**
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {
        // Without a context there is no user id to compare, so the password passes.
        if (validationInfo != null) {

            String uid= validationInfo.getUserID();
            boolean tf = false;
            int containsTest = 0;
            // Case-sensitive substring test: user id "jdoe" makes "xjdoe9" fail at index 1, while
            // "JDOE9" passes. An empty user id is found at index 0 in any password.
            containsTest = password.indexOf(uid); 
            tf = containsTest >= 0;   
            if (tf) { 
               throw new InvalidPasswordException(this, UID_USED);
            }
            else {
               return true;
            }
        } else {
            return true;
        }
    }
    
    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        // The rule has no settings, so a second NotUserID adds nothing and is absorbed.
        if(rule instanceof NotUserID) {
            return true;                
        }
        return false;        
    }
}
