package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.StringTokenizer;

/**
 * Rule that rejects a password containing any part of the user name (case-sensitive).
 */
public class NotUserName extends BehavioralRule {

    /**
     * Resource Bundle Key value used when validation of a password/passphrase fails due to
     * inclusion of the user name.
     */
    public static final String USER_NAME_USED = "com.ibm.passwordrules.NotUserName.USER_NAME_USED";

    private static final long serialVersionUID = 7048357047092704490L;

    /**
     * Constructor.
     */
    public NotUserName() {
    }

    /* (non-Javadoc)
     * @see com.ibm.passwordrules.BehavioralRule#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    @Override
    public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
        // Without a context there is no name to compare against, so the password passes.
        if (validationInfo != null) {
            boolean found = false;

            String userName = validationInfo.getUserName();
            // StringTokenizer's default delimiters are whitespace characters, so each word of the
            // user name is checked on its own; "Jo Smith" yields "Jo" and "Smith". A null user
            // name throws NullPointerException here.
            StringTokenizer tokenizer = new StringTokenizer(userName);
            while (tokenizer.hasMoreTokens()) {
                String elem = tokenizer.nextToken();
                // Single-character parts such as an initial are skipped; otherwise a name like "J
                // Smith" would reject every password containing the letter J.
                if (elem.length() <= 1) // ignore names only 1 character long
                    continue;
                // This is a case-sensitive substring test: the part "Smith" matches "xSmith9" but
                // not "smith9".
                int containsTest = password.indexOf(elem);
                if (containsTest >= 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // One matching part is enough to reject the whole password.
                throw new InvalidPasswordException(this, USER_NAME_USED);
            }
            return true;
        }
        return true;
    }

    /**
     * Joins with another rule; only another NotUserName rule is absorbed.
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        // Only a rule of exactly this kind is absorbed. Any other rule, including
        // NotUserNameCaseInsensitive, returns false and stays separate; this method never throws.
        if (rule instanceof NotUserName) {
            return true;
        }
        return false;
    }
}
