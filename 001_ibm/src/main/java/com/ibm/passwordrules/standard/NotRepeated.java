package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.PasswordComparisonInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.Iterator;
import java.util.List;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that requires the password not be repeated over a
 * specified length of time / password history length.
 * 
 *
 */
public class NotRepeated extends BehavioralRule implements PasswordComparisonInterface {
   
    private static final long serialVersionUID = 8042727720378513539L;

    public static final String REUSED = "com.ibm.passwordrules.NotRepeated.REUSED"; 

    // The historyLength defines how many of the most recent passwords in a 
    // user's password history that this will be validated against. 
    private int historyLength = 10; // history containing last 10 passwords
    
    /**
     * Create a new rule that will reject reused passwords. A history length
     * of 10 passwords is assumed. 
     */
    public NotRepeated() {
        super();
    }

    /**
     * Create a new rule that will reject reused passwords.
     */
    public NotRepeated(int historyLength) {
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
            List<PasswordHistoryItem> passwordlist = validationInfo.getPasswordHistory();
            if (passwordlist == null) {
                // user has no password history
                return true;
            }

            // Loop thru the password history list. A match is determined by hashAndCompare
            // against each stored password hash.
            boolean isIn = false;
            // Only the first historyLength entries are compared. The list's own order decides
            // which passwords those are.
            Iterator<PasswordHistoryItem> iter = passwordlist.iterator();

            PasswordHistoryItem phi;
            byte[] pbytes;
            // Null entries still use up a slot, e.g. length 3 over [null, A, B] compares only A
            // and B. A shorter list simply ends the comparisons early.
            for (int i = 0; i < historyLength; ++i) {
                if (iter.hasNext()) {
                    phi = iter.next();
                    if (phi != null) {
                        pbytes = phi.getPasswordHash();
                           // The candidate is compared against stored hashes, and the first match
                           // stops the scan.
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
        if(rule instanceof NotRepeated) {
            int newHistoryLength = ((NotRepeated) rule).getHistoryLength();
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
