package com.ibm.passwordrules;

import java.io.Serializable;

/**
 * A Behavioral rule is a rule that is defined in terms of runtime behavior, not in terms of instrinsic
 * properties of the password itself.  The rule’s validate() method returns a true/false result, with the
 * possibility of an exception being thrown.  An example of a Behavioral rule is a rule that prevents password
 * guessing by disabling a userID after more than a certain number of invalid passwords are submitted.  
 */
public abstract class BehavioralRule implements RuleInterface, Cloneable, Serializable  {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8886669679339952935L;

	/**
	 * @see RuleInterface#validate(String, UserProfileContextInterface)
	 */
	public boolean validate(String password, UserProfileContextInterface contextInfo) throws InvalidPasswordException {
		// The default accepts every password. Subclasses override this with their runtime check.
		return true;
	}

	/**
	 * BehavioralRules do not combine; the join method returns false.
	 *   
	 * @see RuleInterface#join(RuleInterface)
	 */
	public boolean join(RuleInterface port) throws IncompatibleRulesException {
		// False means "not merged", so the caller keeps both rules separately. This base never
		// raises IncompatibleRulesException.
		return false;
	}

	/**
	 * This method is a no-op in the context of a behavioral rule.
	 * 
	 * @see RuleInterface#constrain(PasswordGeneratorInterface)
	 */
	public void constrain(PasswordGeneratorInterface generator) {
	}

	/**
	 * @see RuleInterface#validateSafe(String, UserProfileContextInterface)
	 */
	public boolean validateSafe(String password, UserProfileContextInterface validationInfo) {
		try {
			// Any exception, including runtime ones from an override, becomes false. Callers
			// cannot tell a rejection from an error.
			return validate(password, validationInfo);
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * This method has no significance within the context of a standard password rule.  This method
	 * will throw a RuntimeException.
	 * @see RuleInterface#getParameter()
	 */
	public String getParameter() {
		// A subclass that does not override this throws on every call.
		throw new RuntimeException("This method in is not valid in the context of this class!\n" +
				"Each standard rule class has its own method for getting constraining parameter value."); 
	}
	
	/**
	 * This method has no significance within the context of a standard password rule.  This method
	 * will throw a RuntimeException.
	 * @see RuleInterface#setParameter(String)
	 */
	public void setParameter(String intRepresentation) {
		throw new RuntimeException("This method in is not valid in the context of this class!\n" +
				"Each standard rule class has its own method for setting constraining parameter value.");
}

}
