package com.ibm.passwordrules;

/**
 * This OPTIONAL interface can be implemented as way of comparing a user-supplied password with a hashed
 * password value held in the password policy token. The idea is that the policy can store the hashed
 * value of the password, and this method can be used to hash the clear-text password supplied and
 * compare it with the stored value.  If the comparison succeeds, then the hashed value can be pushed into
 * the policy’s context info.
 */
public interface PasswordComparisonInterface {

	/**
	 * Hash the clear-text password supplied and compare it against hashValue.  Return true if equal and false
	 * otherwise.
	 * 
	 * @param password clear-text password
	 * @param hashValue hashed password value
	 * @return true or false
	 */
	public boolean hashAndCompare(String password, byte[] hashValue);
	
}
