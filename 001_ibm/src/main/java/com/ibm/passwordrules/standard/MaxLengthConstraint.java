package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * 
 * Checks the length of the password is not MORE than a maximum length value.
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
 * - constrain(PasswordGeneratorInterface generator): Set the generator length to the maximum length
 * - validate(String value, UserProfileContextInterface context): Validate that the length of the password is shorter than or equal to a maximum length
 * - join(RuleInterface rule): Join this rule with the one passed in, joining the constraints of each rule into a combined rule that enforces both. The state of this rule is altered by the join() method; the rule passed is unaltered.
 * - getMax(): Get the maximum value of the range
 * 
 * @see LexicalRule
 */
public class MaxLengthConstraint extends LexicalRule {

	private static final long serialVersionUID = -4758248152930277810L;

	/** This is the unique identifier for a password too long error **/
	public static final String TOO_LONG = "com.ibm.passwordrules.MaxLengthConstraint.TOO_LONG";

	/**
	 * Integer.MAX_VALUE means no limit, and constrain then leaves the generator length alone.
	 */
	private int max = Integer.MAX_VALUE;
	
	/**
	 * Default Constructor
	 */
	public MaxLengthConstraint() {
	}
	
	/**
	 * Constructor with only max length parameter
	 * @param max the maximum validLength of the password
	 */
	public MaxLengthConstraint(int max) {
		this.max = max;
	}
	
	/**
	 * Returns the maximum validLength of the password.
	 * @return max the maximum validLength of the password
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * @see RuleInterface#constrain(PasswordGeneratorInterface)
	 */
	public void constrain(PasswordGeneratorInterface generator) {
		//if the max restriction is positive and less than MAX_INT, use this to set the generator length, 
		//otherwise leave the generator length unchanged

		if ((max > 0) && (max != Integer.MAX_VALUE))
			generator.setLength(max);
	}

	/**
	 * @see RuleInterface#validate(String, UserProfileContextInterface)
	 */
	public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
		//test the length of the password against the max restriction

		boolean maxOK = (password.length() <= max);
		// Unlike LengthConstraint, -1 is not "unlimited" here. Any negative max rejects every
		// password, even "".
		if (!maxOK)
			throw new InvalidPasswordException(this, TOO_LONG);

		return maxOK;
	}

	/**
	 * @see RuleInterface#join(RuleInterface)
	 */
	public boolean join(RuleInterface port) throws IncompatibleRulesException {
		//The join only works on rules that are of the same type
		if (port instanceof MaxLengthConstraint) {
			// Keeping the smaller max satisfies both rules. Example: 16 joined with 12 gives 12,
			// and joining with the default MAX_VALUE changes nothing.
			int newMax = ((MaxLengthConstraint)port).getMax();
			//Choose the lowest maximum length.
			max = Math.min(max, newMax);
			return true;
		}
		
		// LengthConstraint is not combined here, so both rules apply independently.
		return false;
	}

}
