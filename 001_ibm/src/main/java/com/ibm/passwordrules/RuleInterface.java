package com.ibm.passwordrules;

/**
 * A user-defined rule must implement this interface (conforming to the method signatures defined below). 
 * Please consult the javadoc for more detailed information on how to supply typical logic to be embedded
 * in a rule.
 */
public interface RuleInterface {

	/**
	 * Validate the supplied password against this rule, returning true if the password passes, throwing an
	 * exception if the password fails.
	 * 
	 * @param password password to be validated
	 * @param contextInfo information about the user performing the password altering operation
	 * @return true if the password is valid
	 * @throws InvalidPasswordException if the password is invalid
	 */
	public boolean validate(String password, UserProfileContextInterface contextInfo) throws InvalidPasswordException;

	/**
	 * Validate the supplied password against this rule, returning true if the password passes, false
	 * if the password fails. This method is considered “safe” because exceptions are eaten and
	 * never rethrown.
	 * 
	 * @param password password to be validated
	 * @param validationInfo information about the user performing the password altering operation
	 * @return true if the password is valid
	 */
	public boolean validateSafe(String password, UserProfileContextInterface validationInfo);
	
	/**
	 * Apply the constraints of this rule to the the password generator passed, but throw away any state information.
	 * This method is called so that a generator can take into account a maximum set of password rules asking it to generate a password.
	 * 
	 * @param generator password generator
	 */
	public void constrain(PasswordGeneratorInterface generator);
	
	/**
	 * Join this rule with the one passed in, joining the constraints of each rule into a combined rule that enforces 
	 * both. The state of this rule is altered by the join() method; the rule passed is unaltered.
	 * 
	 * @param join rule with which to combine this rule
	 * @return true if rules can be joined
	 * @throws IncompatibleRulesException if the rules are incompatible
	 */
	public boolean join(RuleInterface join) throws IncompatibleRulesException;

	/**
	 * Returns the parameter value associated with this rule.  This method can be used to return an internal
	 * parameter that may be stored as another type or as state in other ways.
	 * 
	 * @return internal parameter as a string
	 */
	public String getParameter();
	
	/**
	 * Sets the parameter on which this rule is constrained.  This is the external string representation of
	 * the internal state of the rule.  The format of the representation must match the value coded in the
	 * password policy token itself.  By encapsulating the internal state of the rule, the internals can be
	 * changed without changing the structure of the policy.
	 * 
	 * @param parameter string representation of rule constraining parameter
	 */
	public void setParameter(String parameter);
	
}
