package com.ibm.passwordrules;

/**
 * This OPTIONAL interface can be implemented to provide a plug-in for a user-defined password dictionary.
 * This interface defines only one method, which returns a boolean true/false.
 */
public interface PasswordDictionaryInterface {

	/**
	 * This method must determine if the password supplied is present in the user-defined dictionary.  If so,
	 * the method should return true.  If not, the method should return false.
	 * 
	 * @param password password string
	 * @return true or false
	 */
	public boolean inDictionary(String password);
	
}
