package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.PasswordGeneratorInterface;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * 
 * Checks the length of the password to be within a certain range. Both ends of the range are inclusive.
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
 * - constrain(PasswordGeneratorInterface generator): Set the generator length from the range
 * - validate(String value, UserProfileContextInterface context): Validate that the length of the password is between min and max length
 * - join(RuleInterface rule): Join this rule with the one passed in, joining the constraints of each rule into a combined rule that enforces both. The state of this rule is altered by the join() method; the rule passed is unaltered.
 * - getMax(): Get the maximum value of the range
 * - getMin(): Get the minimum value of the range
 * 
 * @see LexicalRule
 */
public class LengthConstraint extends LexicalRule {

	private static final long serialVersionUID = -888011510806234230L;
	
	/** This is the unique identifier for a password too short error **/
	public static final String TOO_SHORT = "com.ibm.passwordrules.LengthConstraint.TOO_SHORT";
	
	/** This is the unique identifier for a password too long error **/
	public static final String TOO_LONG = "com.ibm.passwordrules.LengthConstraint.TOO_LONG";
	
	/** This is the unique identifier for incompatible password length restrictions **/
	public static final String INCOMPATIBLE_LENGTH_RESTRICTIONS = "com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS";

	/** The default length is 8 **/
	public static final int DEFAULT_LENGTH = 8;

	/**
	 * -1 on either bound means unlimited in validate and join. The defaults allow 0 to 8
	 * characters.
	 */
	private int min = 0;
	private int max = DEFAULT_LENGTH;

	/**
	 * This caps min, and only constrain enforces it. validate and join accept a larger min.
	 */
	private static final int MIN_LENGTH_RESTRICTION = 64;
	
	/**
	 * Default Constructor
	 */
	public LengthConstraint() {
	}
	
	/**
	 * Constructor with min and max length parameters. Both are inclusive.
	 * @param min the minimum validLength of the password
	 * @param max the maximum validLength of the password
	 */
	public LengthConstraint(int min, int max) {
		this.min = min;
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
	 * Returns the minimum validLength of the password.
	 * @return min the minimum validLength of the password
	 */
	public int getMin() {
		return min;
	}
	
	/**
	 * @see RuleInterface#constrain(PasswordGeneratorInterface)
	 */
	public void constrain(PasswordGeneratorInterface generator) {
		//the minimum restriction cannot be more than MIN_LENGTH_RESTRICTION
		if (min > MIN_LENGTH_RESTRICTION)
			throw new PasswordRulesRuntimeException("com.ibm.passwordrules.MIN_LENGTH_RESTRICTION_VIOLATION", new Object[]{String.valueOf(min), String.valueOf(MIN_LENGTH_RESTRICTION)});
		//if the max restriction is positive and less than MAX_INT, use this to set the generator length, 
		//otherwise use the min length if greater than DEFAULT_LENGTH, otherwise use DEFAULT_LENGTH
		if ((max > 0) && (max != Integer.MAX_VALUE))
			generator.setLength(max);
		else if (min > DEFAULT_LENGTH)
			generator.setLength(min);
		else
			generator.setLength(DEFAULT_LENGTH);
	}

	/**
	 * @see RuleInterface#validate(String, UserProfileContextInterface)
	 */
	public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
		//if the min and max restrictions are non-negative, test the length of the password compared to the restrictions
		boolean minOK =true;
		boolean maxOK =true;
		// Any negative bound disables that side of the check. min 0 has the same effect as no
		// minimum.
		if (min > -1)
			minOK = (password.length() >= min);
		if (max > -1)
			maxOK = (password.length() <= max);
		boolean result = minOK && maxOK;
		if (!minOK)
			throw new InvalidPasswordException(this, TOO_SHORT);
		if (!maxOK)
			throw new InvalidPasswordException(this, TOO_LONG);

		// Always true when reached, since every failure throws.
		return result;
	}

	/**
	 * @see RuleInterface#join(RuleInterface)
	 */
	public boolean join(RuleInterface port) throws IncompatibleRulesException {
		//The join only works on rules that are of the same type; an exception is thrown if the ranges do not overlap
		if (port instanceof LengthConstraint) {
			int newMax = ((LengthConstraint)port).getMax();
			int newMin = ((LengthConstraint)port).getMin();
			// Ranges must overlap. Example: 6..8 joined with 10..12 throws because 10 > 8. A -1
			// bound skips its side of the comparison.
			if ((newMax != -1 && newMax < min) || (max != -1 && newMin > max))
				throw new IncompatibleRulesException(this, port, INCOMPATIBLE_LENGTH_RESTRICTIONS);
			//Choose the highest minimum length.
			min = Math.max(min, newMin);
			//Choose the lowest maximum length.
			if (max > 0 && newMax > 0) {
				// A max of 0 or below counts as unset here. Examples: 8 and 12 give 8, -1 and 12
				// give 12, and 8 and -1 keep 8.
				max = Math.min(max, newMax);
			}
			else if (newMax > 0) {
				max = newMax;
			}
			return true;
		}
		// Rules requiring a minimum number of certain characters are not joined, but they are
		// incompatible if the maximum length cannot hold that many characters
		else if (port instanceof MinDistinctCharacters) {
			// Not merged. This only checks that max can hold the required count, e.g. max 6
			// against 8 distinct characters throws. Returning false keeps both rules active.
			int minDistinctChars = ((MinDistinctCharacters)port).getMin();
			if ((max != -1 && max < minDistinctChars))
				throw new IncompatibleRulesException(this, port, INCOMPATIBLE_LENGTH_RESTRICTIONS);
			return false;
		}
		else if (port instanceof MinDigitCharacters) {
			int minDigitChars = ((MinDigitCharacters)port).getMin();
			if ((max != -1 && max < minDigitChars))
				throw new IncompatibleRulesException(this, port, INCOMPATIBLE_LENGTH_RESTRICTIONS);
			return false;
		}
		else if (port instanceof MinAlphabeticCharacters) {
			int minAlphaChars = ((MinAlphabeticCharacters)port).getMin();
			if ((max != -1 && max < minAlphaChars))
				throw new IncompatibleRulesException(this, port, INCOMPATIBLE_LENGTH_RESTRICTIONS);
			return false;
		}
		// Any other rule type is ignored and stays separate.
		return false;
	}

}
