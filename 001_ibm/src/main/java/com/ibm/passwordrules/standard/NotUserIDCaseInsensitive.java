package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the provisional password not contain
 * the user logon id (user id) as a substring, ignoring case.
 * 
 *
 */
public class NotUserIDCaseInsensitive extends BehavioralRule {
    
    private static final long serialVersionUID = 2034193919367767083L;

    /**
     * Uses the same message key as NotUserID, so both rules report a contained user ID the same
     * way.
     */
    public static final String UID_USED = "com.ibm.passwordrules.NotUserID.UID_USED"; 
    
    public NotUserIDCaseInsensitive() {
        super();
    }

    /**
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {
        // Without a context there is no user ID to compare, so the password passes.
        if (validationInfo != null) {

            String uid= validationInfo.getUserID();
            // case insensitive
            boolean tf = false;
            int containsTest = 0;
            // Both sides are lowered with the default locale, so ID "bob" rejects "xBoBx". Results
            // can differ between locales, and a null ID throws NullPointerException.
            containsTest = password.toLowerCase().indexOf(uid.toLowerCase()); 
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
        // Only joins its own type, so a case-sensitive NotUserID rule stays separate.
        if(rule instanceof NotUserIDCaseInsensitive) {
            return true;                
        }
        return false;        
    }
}
