/*
 * Rejects passwords that contain any character from a configured list, removes those characters
 * from a password generator's pool, and merges or cross-checks itself against other character
 * rules. validate and constrain both read charList, which join may replace with a combined list
 * when another MayNotContain is absorbed, so joins must happen before validation or generation to
 * take effect. Conflicts with MustContain, RestrictedTo and StartsWithChar raise
 * IncompatibleRulesException when every character those rules name is forbidden here.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.Set;

/**
 * Determines whether a provisional password is compliant with a
 * constraint that places a restriction of the occurrence of a
 * set of characters within a password.
 *
 */
public class MayNotContain extends LexicalRule {

    private static final long serialVersionUID = -8325981214470775956L;

    public static final String INVALID_CHARACTER = "com.ibm.passwordrules.MayNotContain.INVALID_CHARACTER"; 
    public static final String INCOMPATIBLE_CHARACTER_RESTRICTIONS = "com.ibm.passwordrules.MayNotContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS"; 

    /**
     * Forbidden characters; the constructor and setter store the caller's array reference as
     * given.
     */
    private char[] charList = null;

    public MayNotContain(char[] charList) {
        this.charList = charList;
    }

    public char[] getCharList() { return charList; }
    
    public void setCharList(char[] charList) {
        this.charList = charList;
    }
    

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#validate(java.lang.String,
     *      com.ibm.passwordrules.UserProfileContextInterface)
     */
    public boolean validate(String password, UserProfileContextInterface validationInfo)
            throws InvalidPasswordException {

        // One indexOf scan per forbidden character; an empty list passes every password. Example:
        // list {'@','#'} with password "a#b" finds '#' at index 1 and throws.
        for (int i = 0; i < charList.length; i++) {
           if (password.indexOf(charList[i]) != -1) { // if present fail
              throw new InvalidPasswordException(this, INVALID_CHARACTER);
           }
        } 
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#constrain(com.ibm.passwordrules.PasswordGeneratorInterface)
     */
    public void constrain(PasswordGeneratorInterface generator) {
        generator.removeChars(charList);
    }


    /**
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if (rule instanceof MayNotContain) {
           // Two forbidden lists combine: the list returned by union replaces this one and the
           // other rule counts as absorbed, signalled by returning true.
           char[] unionList = union(charList, ((MayNotContain)rule).getCharList());
           if ((unionList != null) && (unionList.length != 0)) {
              charList = unionList;
              return true;
           } 
           else {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }
        else if (rule instanceof MustContain) {
           Set<Character> required = makeSet(((MustContain)rule).getCharList());
           Set<Character> invalid= makeSet(charList);
           // Conflict only when every required character is forbidden; e.g. forbidden {a,b,c} with
           // required {a,b} throws, while required {a,z} leaves z usable and falls through to
           // return false.
           if (invalid.containsAll(required)) {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }
        else if (rule instanceof RestrictedTo) {
           Set <Character> allowed = makeSet(((RestrictedTo)rule).getCharList());
           Set <Character> invalid= makeSet(charList);
           if (invalid.containsAll(allowed)) {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }
        else if (rule instanceof StartsWithChar) {
           Set <Character> startsWith = makeSet(((StartsWithChar)rule).getCharList());
           Set <Character> invalid= makeSet(charList);
           if (invalid.containsAll(startsWith)) {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }

        // False tells the caller this rule did not absorb the other, including the compatible
        // cross-rule cases above.
        return false;
    }

}
