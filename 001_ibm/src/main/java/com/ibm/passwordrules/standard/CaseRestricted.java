package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * 
 * Checks case (upper or lower) of provided password and validates that it is within configured constraints.
 * 
 * Implements the following interfaces:
 * 
 * 1. RuleInterface - Standard password rule interface
 * 
 * Inherits the following methods from abstract class:
 * 
 * - validateSafe(String value, UserProfileContextInterface context)
 * 
 * However, it also provides the following methods:
 * 
 * - validate(String value, UserProfileContextInterface context)
 * - constrain(PasswordGeneratorInterface generator)
 * - join(RuleInterface rule)
 * - getRestriction(): Get the case restriction that is being applied to password definition. Valid values are:
 * 	- UPPER_CASE_ONLY 
 *  - LOWER_CASE_ONLY
 * @see LexicalRule 
 */
public class CaseRestricted extends LexicalRule {

	private static final long serialVersionUID = 6474171768240533403L;

	/** This is the unique identifier for an upper case validation violation **/
	public static final String UPPER_CASE_VIOLATION = "com.ibm.passwordrules.CaseRestricted.UPPER_CASE_VIOLATION";

	/** This is the unique identifier for an lower case validation violation **/
	public static final String LOWER_CASE_VIOLATION = "com.ibm.passwordrules.CaseRestricted.LOWER_CASE_VIOLATION";

	/** This is the unique identifier for a character restrictions incompatible with other rules **/
	public static final String INCOMPATIBLE_CASE_RESTRICTIONS = "com.ibm.passwordrules.CaseRestricted.INCOMPATIBLE_CASE_RESTRICTIONS";
	
	/**
	 * The only constructor always overwrites this default. Any int other than the two constants
	 * makes the rule accept every password and leave the generator unchanged.
	 */
	private int restriction = UPPER_CASE_ONLY;

	/**
	 * This is the constructor with an int flag indicating whether the case restriction applies to upper case, or lower case.
	 * @param restriction indicator of case restriction
	 */
	public CaseRestricted(int restriction) {
		this.restriction = restriction;
	}
	
	/**
	 * Returns UPPER_CASE_ONLY or LOWER_CASE_ONLY, depending on the case of this restriction.
	 * @return UPPER_CASE_ONLY or LOWER_CASE_ONLY
	 */
	public int getRestriction() {
		return restriction;
	}
	
	/**
	 * This method constrains the password generator to use only uppercase or lowercase characters.
	 * 
	 * @see RuleInterface#constrain(PasswordGeneratorInterface)
	 */
	public void constrain(PasswordGeneratorInterface generator) {
		//Constrain the generator by ensuring only those values match the case of the restriction are used.
		switch (restriction) {
			case UPPER_CASE_ONLY:	
				// The generator decides what "allow all upper case" does to its current list. This
				// rule only issues the call.
				generator.allUpperCase();
				break;
			case LOWER_CASE_ONLY:
				generator.allLowerCase();
				break;
			default:
				//Do Nothing
				break;
		}	
	}

	/**
	 * @see RuleInterface#validate(String, UserProfileContextInterface)
	 */
	public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
		//Note the case of the password, if the case does not equal the restriction, throw the appropriate exception
		switch (restriction) {
			case UPPER_CASE_ONLY:	
				// Compares the whole string with its upper-cased form, so digits and symbols pass
				// and only a character with a distinct upper case fails. toUpperCase uses the
				// default locale. A null password throws NullPointerException.
				if (password.toUpperCase().equals(password))
					return true;
				else
					throw new InvalidPasswordException(this, LOWER_CASE_VIOLATION);
			// Mirror of the upper-case branch. A rejection here is reported as
			// UPPER_CASE_VIOLATION.
			case LOWER_CASE_ONLY:
				if (password.toLowerCase().equals(password))
					return true;
				else 
					throw new InvalidPasswordException(this, UPPER_CASE_VIOLATION);
			default:
				//Do Nothing!
					break;
		}	
		// Reached only for a restriction value that is neither constant.
		return true;
	}

	/**
	 * @see RuleInterface#join(RuleInterface)
	 */
	public boolean join(RuleInterface port) throws IncompatibleRulesException {
		//The join can only be successful if the rules are the same
		if (port instanceof CaseRestricted) {
			// An identical restriction joins with no change of state. Opposite restrictions raise
			// INCOMPATIBLE_CASE_RESTRICTIONS.
			if (restriction == ((CaseRestricted)port).getRestriction())
				return true;

			throw new IncompatibleRulesException(this, port, INCOMPATIBLE_CASE_RESTRICTIONS);	
		}

		// Other rule types are neither merged nor checked for conflict.
		return false;
	}

}
