/*
 * Checks that a RuleSet built from PasswordRulesInfo applies both standard rules and a custom rule
 * given by class name. Each failing password goes through the reason helper, which asserts that
 * validate throws InvalidPasswordException and returns its reason. Each case is therefore
 * identified by the rule that rejected it.
 */
package com.ibm.passwordrules.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.passwordrules.BehavioralRule;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.List;

import org.junit.jupiter.api.Test;

class RuleSetTest {

    /** A custom rule, built by class name: the password must contain its parameter. */
    public static class MustContainParameter extends BehavioralRule {
        /**
         * Set by setParameter from the configured value; validate would throw NullPointerException
         * if it were still null.
         */
        private String parameter;

        @Override
        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        @Override
        public boolean validate(String password, UserProfileContextInterface contextInfo) throws InvalidPasswordException {
            if (!password.contains(parameter)) {
                // The reason carries the parameter, so with "Z" it reads MISSING_Z, which the test
                // compares.
                throw new InvalidPasswordException(this, "MISSING_" + parameter);
            }
            return true;
        }
    }

    private static UserProfileContextInterface user(String uid) {
        return new UserProfileContextInterface() {
            // Only the user ID is filled in, since the user-ID rule is the only one that needs it;
            // the other members return null.
            public Object getContext(String key) { return null; }
            public List<PasswordHistoryItem> getPasswordHistory() { return null; }
            public String getUserID() { return uid; }
            public String getUserName() { return null; }
        };
    }

    private static String reason(RuleSet rules, String password) {
        return assertThrows(InvalidPasswordException.class, () -> rules.validate(password, user("bob"))).getReason();
    }

    @Test
    void standardAndCustomRulesAreApplied() throws Exception {
        PasswordRulesInfo info = new PasswordRulesInfo();
        info.setAllowUserID(false);
        info.setMaxSequentialCharacters(2);
        info.addCustomRule(MustContainParameter.class.getName(), "Z");
        RuleSet rules = new RuleSet(info);

        // "xbobZ" contains the user ID bob.
        assertEquals(NotUserID.UID_USED, reason(rules, "xbobZ"));
        // "aaabZ" starts with three a's, more than the limit of 2.
        assertEquals(MaxSequentialCharacters.TOO_MANY_SEQUENTIAL_CHARACTERS, reason(rules, "aaabZ"));
        // "aabc" passes the standard rules, so only the custom rule's missing Z rejects it.
        assertEquals("MISSING_Z", reason(rules, "aabc"));
        // "aabcZ" breaks no rule, so validate returns true instead of throwing.
        assertTrue(rules.validate("aabcZ", user("bob")));
    }
}
