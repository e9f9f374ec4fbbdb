package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.StringTokenizer;

/**
 * Rule that rejects a password containing any part of the user name (case-insensitive).
 */
public class NotUserNameCaseInsensitive extends BehavioralRule {

    /**
     * Resource Bundle Key value used when validation of a password/passphrase fails due to
     * inclusion of the user name.
     */
    public static final String USER_NAME_USED = "com.ibm.passwordrules.NotUserName.USER_NAME_USED";

    private static final long serialVersionUID = 5618690956653638852L;

    /**
     * Constructor.
     */
    public NotUserNameCaseInsensitive() {
    }

    /* (non-Javadoc)
     * @see com.ibm.passwordrules.BehavioralRule#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    @Override
    public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
        // With a null context the rule always passes. A null user name inside a non-null context
        // throws NullPointerException.
        if (validationInfo != null) {
            boolean found = false;

            String userName = validationInfo.getUserName();
            StringTokenizer tokenizer = new StringTokenizer(userName);
            while (tokenizer.hasMoreTokens()) {
                // Parts are lowercased with the default locale, so the length check below and the
                // match both work on the lowercased text.
                String elem = tokenizer.nextToken().toLowerCase();
                // Single-character parts are skipped so that an initial does not reject every
                // password containing that letter in either case.
                if (elem.length() <= 1) // ignore names only 1 character long
                    continue;
                // The password is lowercased the same way, so the part "smith" matches "SMITH99".
                // It is recomputed on each pass, but the result never changes between passes.
                int containsTest = password.toLowerCase().indexOf(elem);
                if (containsTest >= 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                throw new InvalidPasswordException(this, USER_NAME_USED);
            }
            return true;
        }
        return true;
    }

    /**
     * Joins with another rule; only another NotUserNameCaseInsensitive rule is absorbed.
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        // Only this class is absorbed. A NotUserName rule is not absorbed, so both the
        // case-sensitive and the case-insensitive check can be active together.
        if (rule instanceof NotUserNameCaseInsensitive) {
            return true;
        }
        return false;
    }
}
