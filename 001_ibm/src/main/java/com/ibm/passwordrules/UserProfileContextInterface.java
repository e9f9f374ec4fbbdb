package com.ibm.passwordrules;

import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.util.List;

/**
 * Carries the per-user data a rule may consult: keyed values, password history, ID and name.
 * CaseRestricted, LengthConstraint, MaxLengthConstraint and MaxSequentialCharacters never read it
 * in validate.
 */
public interface UserProfileContextInterface {
	/**
	 * This method takes a key value and returns the object associated with it.  That is, the method keeps the
	 * specifics of particular user profile extensions hidden from the rules architecture (and push 
	 * responsibility for resolving the key into the actual storage location to the implementor of this
	 * interface method).
	 * 
	 * @param key key value
	 * @return object related to the key
	 */
	public Object getContext(String key);
	
	/**
	 * This method is used to retrieve the collection of previously held password values.
	 * 
	 * @return list of PasswordHistoryItem
	 */
	public List<PasswordHistoryItem> getPasswordHistory();

	/**
	 * Return User ID of user whose profile is specified by this context
	 * @return user ID
	 */
	public String getUserID();

	/**
	 * Return Name of user whose profile is specified by this context
	 * @return user name
	 */
	public String getUserName();
}
