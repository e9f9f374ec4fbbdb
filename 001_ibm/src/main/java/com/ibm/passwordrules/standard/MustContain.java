/*
 * Requires a password to contain at least one character from a configured list, offers that list
 * to a password generator, and merges or cross-checks itself against other character rules. join
 * may narrow charList when another MustContain is absorbed, which changes what validate and
 * constrain later use. Conflicts with MayNotContain or RestrictedTo throw
 * IncompatibleRulesException, while compatible pairs stay separate rules.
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
 * constraint that requires that certain restricted set of
 * characters be present within a password. 
 * 
 *
 */
public class MustContain extends LexicalRule {

    private static final long serialVersionUID = -8020627821513870663L;

    public static final String NO_REQUIRED_CHARACTERS_FOUND = "com.ibm.passwordrules.MustContain.NO_REQUIRED_CHARACTERS_FOUND"; 
    public static final String INCOMPATIBLE_CHARACTER_RESTRICTIONS = "com.ibm.passwordrules.MustContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS"; 

    private char[] charList = null;

    public MustContain(char[] charList) {
        this.charList = charList;
    }

    /**
     * Convenience form: "!@#" becomes {'!','@','#'}.
     */
    public MustContain(String charList) {
        this.charList = charList.toCharArray();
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
       // Passes as soon as one listed character is found, so a single match suffices; an empty
       // list falls through and always throws.
       for (int i = 0; i < charList.length; i++) {
          if (password.indexOf(charList[i]) != -1) {
             return true;
          }
       }
       throw new InvalidPasswordException(this, NO_REQUIRED_CHARACTERS_FOUND);
    }


    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#constrain(com.ibm.passwordrules.PasswordGeneratorInterface)
     */
    public void constrain(PasswordGeneratorInterface generator) {
        // Hands the required characters to the generator's addChars.
        generator.addChars(charList);
    }


    /*
     * (non-Javadoc)
     *
     * @see com.ibm.passwordrules.RuleInterface#join(com.ibm.passwordrules.RuleInterface)
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if (rule instanceof MustContain) {
           // Two requirement lists narrow to their shared characters, e.g. {a,b,c} and {b,c,d}
           // give {b,c}; an empty result means no character fits both, so the join throws.
           char[] intersectionList = intersection(charList, ((MustContain)rule).getCharList());
           if ((intersectionList != null) && (intersectionList.length != 0)) {
              charList = intersectionList; 
              return true;  
           }
           else {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }
        else if (rule instanceof MayNotContain) {
           Set<Character> invalid= makeSet(((MayNotContain)rule).getCharList());
           Set<Character> required = makeSet(charList);
           // Conflict only when every required character is also forbidden; otherwise control
           // reaches the final return false.
           if (invalid.containsAll(required)) {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
        }
        else if (rule instanceof RestrictedTo) {
           // Throws when none of the required characters is allowed by the restriction; with any
           // overlap both rules are kept and false is returned.
           char[] intersectList = intersection(charList, ((RestrictedTo)rule).getCharList());
           if ((intersectList == null) || (intersectList.length == 0))  {
              throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_CHARACTER_RESTRICTIONS);
           }
           else {
              return false; 
           }
        }
        else {
           return false;
        }
        return false; // if we get here, we didn't join.
    }
}
