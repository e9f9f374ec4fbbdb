package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.Iterator;
import java.util.List;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the password not be reversed.
 * 
 *
 */
public class NotReversed extends BehavioralRule {
   
    private static final long serialVersionUID = 4257018822669634545L;

    public static final String REUSED = "com.ibm.passwordrules.NotReversed.REUSED"; 

    // The historyLength defines how many of the most 
    // recent passwords in a user's password history that this will be validated against. 
    private int historyLength = 10; // history containing last 10 passwords

    /**
     * Create a new rule that will reject reused passwords. A history length
     * of 10 passwords is assumed. 
     */
    public NotReversed() {
        super();
    }

    /**
     * Create a new rule that will reject reused passwords.
     */
    public NotReversed(int historyLength) {
        super();
        // A history length of zero or less makes validate compare nothing.
        this.historyLength = historyLength;
    }
    
    public int getHistoryLength() { return historyLength; }
    
    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo)
        throws InvalidPasswordException {
        // A null context or a null history leaves nothing to compare, so the password passes.
        if (validationInfo != null) {
            List passwordlist = validationInfo.getPasswordHistory();
            if (passwordlist == null) {
                // user has no password history
                return true;
            }

            // Loop thru the password history list. A match is determined by hashAndCompare
            // against each stored reversed password hash.
            boolean isIn = false;
            // Only the first historyLength entries are compared, in the list's own order.
            Iterator<?> iter = passwordlist.iterator();

            PasswordHistoryItem phi;
            byte[] pbytes;

            // Null entries still use up a slot, and a shorter list ends the comparisons early.
            for (int i = 0; i < historyLength; ++i) {
                if (iter.hasNext()) {
                    // The raw list is cast per element, so a non-PasswordHistoryItem entry throws
                    // ClassCastException.
                    phi = (PasswordHistoryItem) iter.next();
                    if (phi != null) {
                        // The candidate is matched against each entry's reversed-password hash,
                        // not its plain hash.
                        pbytes = phi.getReversedPasswordHash();
                           if (hashAndCompare(password, pbytes)) {
                              // A hashAndCompare match. 
                              isIn = true;
                              break;
                           }
                           // else look in the rest of the ph list. 
                    } 
                }
            }
            if (isIn) {
                throw new InvalidPasswordException(this, REUSED);
            }
            return true;
        } 
        return true;
   }
    
    /**
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if(rule instanceof NotReversed) {
            int newHistoryLength = ((NotReversed) rule).getHistoryLength();
            // The history length of the join result is the longest of 
            // the history lengths being joined. 
            historyLength = Math.max(historyLength, newHistoryLength);
            return true;                
        }
        return false;        
    }

    /**
     * This class never reports a match, so validate only rejects when a subclass supplies the
     * comparison.
     */
    public boolean hashAndCompare (String password, byte[] pbytes) { return false; }
}
