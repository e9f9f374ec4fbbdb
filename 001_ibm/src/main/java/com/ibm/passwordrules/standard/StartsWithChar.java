package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

import java.util.Set;

/**
 * 
 * Rule enforcement is normally via the constrain method. This ensures any generated password will start with one of the characters listed.
 * 
 */
public class StartsWithChar extends LexicalRule {
    private static final long serialVersionUID = -6166450874915374500L;
	/**
	 * Exceptions explanation
	 */
	public final static String INCOMPATIBLE_STARTS_WITH_RESTRICTIONS = "com.ibm.passwordrules.StartsWithChar.INCOMPATIBLE_STARTS_WITH_RESTRICTIONS"; 
	public final static String REQUIRED_CHARACTERS_NOT_FOUND = "com.ibm.passwordrules.StartsWithChar.REQUIRED_CHARACTERS_NOT_FOUND";

	/**
	 * Array of characters
	 */
	private char[] charList = null;
	
	/**
	 * Constructor
	 * 
	 * @param charList
	 */
	public StartsWithChar(char[] charList){
		// Set field values
		this.charList = charList; 
	}

	/**
	 * Constructor
	 * 
	 * @param charList
	 */
	public StartsWithChar(String charList){
		// Set the field values
		this.charList = charList.toCharArray();
	}
  	
	/**
	 * Restricts the generator's first character to the character list.
	 * 
	 */
	public void constrain(PasswordGeneratorInterface generator){
		// Both position arguments are 0, so only the first character of a generated password is
		// limited to charList.
		generator.setCharListAt(this.charList, 0, 0);
	}
	
	/**
	 * Validates the password 
	 * 
	 * @param password
	 * @return boolean
	 */
	public boolean validate(String password,UserProfileContextInterface accountContext) throws InvalidPasswordException {

		// An empty password is rejected with InvalidPasswordException. Only the first
		// character is checked.
		String testString = new String(charList);
		
		// Make sure that it starts with a required character
		if (password.length() == 0 || testString.indexOf(password.charAt(0)) == -1){
			throw new InvalidPasswordException(this, REQUIRED_CHARACTERS_NOT_FOUND);
		}
		return true;

	}
	
	/**
	 * Get charList 
	 * 
	 * @return char[]
	 */
	public char[] getCharList() {
		// This returns the array itself, so changes made by the caller also change this rule.
		return this.charList;
	}

	public void setCharList(char[] charList) {
		this.charList = charList;
	}

    /**
     * Joins another rule into this one, checking that the rules are compatible.
     *
     * @param rule
     * @return boolean
     */
    public boolean join(RuleInterface rule) throws IncompatibleRulesException {
        if (rule instanceof StartsWithChar){
        	// Two StartsWithChar rules narrow this list to the shared characters. For example,
        	// "abc" joined with "bcd" leaves "bc". An empty result means no first character can
        	// satisfy both rules.
        	char[] intersectList = intersection(this.charList, ((StartsWithChar)rule).getCharList());
        	if ((intersectList==null)||(intersectList.length==0))
        		throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_STARTS_WITH_RESTRICTIONS);
        	else
        		this.charList = intersectList;
        	// True tells the caller the other rule is absorbed into this one.
        	return true;
        } else if (rule instanceof RestrictedTo){
        	// This only checks for overlap. charList stays unchanged and false is returned, so
        	// both rules stay in force.
        	char[] intersectList = intersection(this.charList, ((RestrictedTo) rule).getCharList());
        	if ((intersectList==null)||(intersectList.length==0))
        		throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_STARTS_WITH_RESTRICTIONS);
        } else if (rule instanceof MayNotContain){
            Set invalid = makeSet(((MayNotContain)rule).getCharList());
            Set startsWith = makeSet(this.charList);
            // This fails only when every allowed first character is forbidden. Starts-with "ab"
            // against may-not "abc" throws, while "ab" against "bxy" passes.
            if (invalid.containsAll(startsWith))
                throw new IncompatibleRulesException(this, rule, INCOMPATIBLE_STARTS_WITH_RESTRICTIONS);
        }
        // False is returned for any other rule type and for the RestrictedTo and MayNotContain
        // cases that pass.
        return false;
    }

}
