package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.Set;

/**
 * Rule restricting a password to a given set of characters.
 */
public class RestrictedTo extends LexicalRule {

    /**
     * Resource Bundle Key value used when a restricted to rule conflicts with an existing RestrictedTo rule.
     */
    public static final String INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS = "com.ibm.passwordrules.RestrictedTo.INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS";
    /**
     * Resource Bundle Key values used when a restricted to rule is requested and the set of characters requested to
     * restrict to conflict with
     * the set supported by MustContain
     */
    public static final String MustContain_INCOMPATIBLE_CHARACTER_RESTRICTIONS = "com.ibm.passwordrules.MustContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS";
    /**
     * Resource Bundle Key values used when a restricted to rule is requested and the set of characters requested to
     * restrict to conflict with
     * the set supported by MayNotContain
     */
    public static final String MayNotContain_INCOMPATIBLE_CHARACTER_RESTRICTIONS = "com.ibm.passwordrules.MayNotContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS";
    /**
     * Resource Bundle Key values used when a restricted to rule is requested and the set of characters requested to be
     * restricted to conflict with
     * the set supported by StartsWithChar
     */
    public static final String INCOMPATIBLE_STARTS_WITH_RESTRICTIONS = "com.ibm.passwordrules.StartsWithChar.INCOMPATIBLE_STARTS_WITH_RESTRICTIONS";
    /**
     * Resource Bundle Key value used when validation of a password/passphrase fails due to
     * inclusion of invalid characters in the password.
     */
    public static final String INVALID_CHARACTERS_FOUND = "com.ibm.passwordrules.RestrictedTo.INVALID_CHARACTERS_FOUND";

    private static final long serialVersionUID = 5920202707143327898L;

    /**
     * Characters that can only be used in a password.
     */
    private char[] charList = null;

    /**
     * Constructor.
     * 
     * @param chars
     *            char[] - array of characters that are the only ones to be included in a password
     */
    public RestrictedTo(char[] chars) {
        // The array is kept by reference, so later changes to the caller's array change this rule.
        // If the array is null, validate throws NullPointerException.
        this.charList = chars;
    }

    /**
     * Constructor.
     * 
     * @param chars
     *            String - String containing characters that are the only ones to be included in a password
     */
    public RestrictedTo(String chars) {
        // A null string throws NullPointerException here.
        this.charList = chars.toCharArray();
    }

    /* (non-Javadoc)
     * @see com.ibm.passwordrules.LexicalRule#constrain(com.ibm.passwordrules.PasswordGeneratorInterface)
     */
    public void constrain(PasswordGeneratorInterface generator) {
        // The range starts at the first position and has no practical upper end, so the list
        // applies across the whole generated password.
        generator.setCharListAt(this.charList, 0, Integer.MAX_VALUE);
    }

    /* (non-Javadoc)
     * @see com.ibm.passwordrules.LexicalRule#validate(java.lang.String, com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
        // The list is rebuilt on each call so that String.indexOf can be used. Duplicate
        // characters in the list make no difference.
        String testString = new String(this.charList);

        // An empty password always passes. The check is per char and case-sensitive: with the list
        // "abc", the password "aA" fails on 'A'.
        for (int i = 0; i < password.length(); i++) {
            if (testString.indexOf(password.charAt(i)) == -1) {
                // password contains character not included in charList
                throw new InvalidPasswordException(this, INVALID_CHARACTERS_FOUND);
            }
        }
        return true;
    }

    /**
     * Get the character list.
     * 
     * @return char[] - array of characters that are the only ones to be used in the password
     */
    public char[] getCharList() {
        // This returns the internal array, so changes made to it alter the rule.
        return charList;
    }

    /**
     * Set the character list.
     * 
     * @param chars
     *            char[] - array of characters that are the only ones to be used in the password
     */
    public void setCharList(char[] chars) {
        // The new list replaces the old one without re-checking rules already joined.
        charList = chars;
    }

    /**
     * Joins with another rule. Another RestrictedTo rule is merged into this one by intersecting
     * the character lists; conflicting character rules raise an IncompatibleRulesException.
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if (rule instanceof RestrictedTo) {
            // Intersecting narrows this rule, and the other rule is absorbed by returning true.
            // For example, "abcd" and "cdef" leave c and d.
            char[] intersectList = intersection(charList, ((RestrictedTo) rule).getCharList());
            // A null or empty intersection means no password could satisfy both lists.
            if (intersectList == null || intersectList.length == 0) {
                // There is an error
                throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_RESTRICTED_TO_RESTRICTIONS);
            } else {
                charList = intersectList;
                return true;
            }
        } else if (rule instanceof MustContain) {
            // MustContain is only checked for overlap. The list is unchanged and the method
            // returns false, so both rules stay in force. For example, "abc" with "xyz" conflicts.
            char[] intersectList = intersection(charList, ((MustContain) rule).getCharList());
            if (intersectList == null || intersectList.length == 0) {
                // There is an error
                throw new IncompatibleRulesException(this, rule, MustContain_INCOMPATIBLE_CHARACTER_RESTRICTIONS);
            }
        } else if (rule instanceof MayNotContain) {
            // There is a conflict only when every allowed character is forbidden. Allowed "ab"
            // with forbidden "abc" conflicts, while allowed "abd" still leaves d.
            Set invalid = makeSet(((MayNotContain) rule).getCharList());
            Set allowed = makeSet(charList);
            // containsAll of an empty set is true, so an empty charList always conflicts here.
            if (invalid.containsAll(allowed)) {
                throw new IncompatibleRulesException(this, rule, MayNotContain_INCOMPATIBLE_CHARACTER_RESTRICTIONS);
            }
        } else if (rule instanceof StartsWithChar) {
            // At least one allowed character must also be a permitted first character.
            char[] intersectList = intersection(charList, ((StartsWithChar) rule).getCharList());
            if (intersectList == null || intersectList.length == 0) {
                // There is an error
                throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_STARTS_WITH_RESTRICTIONS);
            }
        }
        // Rules other than RestrictedTo are never absorbed, so the caller keeps them alongside
        // this one.
        return false;
    }
}
