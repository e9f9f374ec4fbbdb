package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.LexicalRule;
import com.ibm.passwordrules.RuleInterface;
import com.ibm.passwordrules.UserProfileContextInterface;

/**
 * 
 * Checks the maximum sequential characters present in the password value.
 * 
 * Implements the following interfaces:
 * 
 * 1. RuleInterface - Standard password rule interface
 * 
 * Inherits the following methods from abstract class:
 * 
 * - validateSafe(String value, UserProfileContextInterface context)
 * - constrain(PasswordGeneratorInterface generator)
 * 
 * However, it also provides the following methods:
 * 
 * - validate(String value, UserProfileContextInterface context): Validate that the provided password does not contain too many sequential characters
 * - join(RuleInterface rule): Join this rule with the one passed in, joining the constraints of each rule into a combined rule that enforces both. The state of this rule is altered by the join() method; the rule passed is unaltered.
 * - getMax(): Get the maximum number of characters that can be sequential.
 * @see LexicalRule
 */
public class MaxSequentialCharacters extends LexicalRule {

	private static final long serialVersionUID = 3057899472457728129L;
	
	/** This is the unique identifier for a too many sequential restrictions violation**/
	public static final String TOO_MANY_SEQUENTIAL_CHARACTERS = "com.ibm.passwordrules.MaxSequentialCharacters.TOO_MANY_SEQUENTIAL_CHARACTERS";

	/**
	 * With the default 2, "aa" passes and "aaa" is rejected.
	 */
	private int max = DEFAULT_MAX_SEQUENTIAL_CHARACTERS;

	/**
	 * Default Constructor
	 */
	public MaxSequentialCharacters() {
	}

	/**
	 * Constructor with number of max sequential 
	 * at a time. The default is DEFAULT_MAX_SEQUENTIAL_CHARACTERS.
	 * @param max the maximum number of sequential characters
	 */
	public MaxSequentialCharacters(int max) {
		this.max = max;
	}

	/**
	 * Returns the maximum number of sequential characters allowed.
	 * @return max maximum number of sequential characters
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @see RuleInterface#validate(String, UserProfileContextInterface)
	 */
	public boolean validate(String password, UserProfileContextInterface validationInfo) throws InvalidPasswordException {
		//iterate through the charList of the password and count the number of repetitions.
		char[] charList = password.toCharArray();
		// Placeholder only; index 0 always overwrites it before the first comparison.
		char lastRead = 0;
		// Counts repeats after a run's first character, so a run of n identical characters reaches
		// n-1. Example with max 2: "aab" passes, and "aaab" fails at the third 'a'. max 1, 0 or
		// below all forbid any doubled character.
		int repeatCount = 0;
		// Only identical adjacent characters count; "abc" never trips this rule. Empty and
		// one-character passwords pass, and a null password throws NullPointerException.
		for (int index=0; index<charList.length; index++) {
			if (index == 0)
				lastRead = charList[0];
			else if (charList[index] == lastRead) {
				// If the current char is the same as the last read char, increment repeatCount
				repeatCount++;
				// repeatCount does not include the first occurrence, so reaching max means too many
				if (repeatCount >= max)
					//Throw an InvalidPasswordException with a message representing a too many sequential characters validation violation
					throw new InvalidPasswordException(this, TOO_MANY_SEQUENTIAL_CHARACTERS);
			}
			else {
				// If the current char is different, set lastRead, reset repeatCount to 0
				lastRead = charList[index];
				// Each new run starts counting from zero.
				repeatCount = 0;
			}
		}
		//If the password passes this check, it valid
		return true;
	}

	/**
	 * @see RuleInterface#join(RuleInterface)
	 */
	public boolean join(RuleInterface port) throws IncompatibleRulesException {
		//The join only works on rules that are of the same type
		if (port instanceof MaxSequentialCharacters) {
			// Simply set the new max to the lower of the two max values of the joined rules.
			int newMax = ((MaxSequentialCharacters)port).getMax();
			// The lower max is the stricter one, so keeping it satisfies both rules.
			max = Math.min(max, newMax);
			return true;
		}
		
		return false;
	}

}
