/*
 * Front end that hands out the password-policy store and forwards every policy and
 * password-history call to one shared backing store. getInstance accepts only a null class name,
 * which selects the default store. Any other name throws IllegalArgumentException. The object
 * returned is the backing store itself, and the private constructor means the forwarding methods
 * here run only on an instance created inside this class.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.UserProfileContextInterface;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.util.Collection;
import java.util.List;

public class PasswordPolicyDataStore implements PasswordPolicyDataStoreInterface {

	/**
	 * Shared by every caller. It is set only by getInstance(null) and stays null until that call
	 * is made.
	 */
	private static PasswordPolicyDataStoreInterface theInstance = null;


	/**
	 * Each call with null assigns the store returned by
	 * PasswordPolicyDataStoreDefault.getInstance() to the shared field again.
	 */
	public static PasswordPolicyDataStoreInterface getInstance(String className) {
		if (className==null){
			theInstance = PasswordPolicyDataStoreDefault.getInstance();
		}
		else{
			// Throws before the field is assigned, so a store chosen by an earlier call stays in
			// place.
			throw new IllegalArgumentException(className + " is not supported at this time");

		}
		return theInstance;
	}

	private PasswordPolicyDataStore() {

	}

	/**
	 * The forwarding methods depend on getInstance(null) having run first.
	 */
	public PasswordPolicy lookup(String uuid) throws PasswordPolicyAuthorityException {

		return theInstance.lookup(uuid);
	}

	public Collection<PasswordPolicy> search(PasswordPolicy templ) throws PasswordPolicyAuthorityException {
		return theInstance.search(templ);
	}

	public Collection<PasswordPolicy> search(UserProfileContextInterface accountValidationInfo) throws PasswordPolicyAuthorityException {
		return theInstance.search(accountValidationInfo);
	}


	public void store(PasswordPolicy policy) throws PasswordPolicyAuthorityException {
		theInstance.store(policy);
	}



	public void remove(String uuid) throws PasswordPolicyAuthorityException {
		theInstance.remove(uuid);
	}

	public void addPasswordToHistory(String userId, String password) throws PasswordPolicyAuthorityException {
		theInstance.addPasswordToHistory(userId, password);
	}

	public List<PasswordHistoryItem> getHistoricalPasswords(String userId) throws PasswordPolicyAuthorityException {
		return theInstance.getHistoricalPasswords(userId);
	}

}
