package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.UserProfileContextInterface;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.util.Collection;
import java.util.List;

/**
 * Contract for persisting password policies and per-user password history. Checked failures are
 * reported as PasswordPolicyAuthorityException. Note the differing empty results: search by
 * template returns null when nothing matches, while search by user profile returns an empty
 * collection. lookup may also return null. An implementation that does not support an operation
 * may throw the unchecked UnsupportedOperationException, as the default file store does for both
 * searches and the history methods. Callers must be ready for that as well as for the declared
 * exception.
 */
public interface PasswordPolicyDataStoreInterface {

  /**
   * Stores a PasswordPolicy into a persistent store.<br>
   * <br>
   * 
   * @param policy
   *          - The PasswordPolicy object to store in the data store.<br>
   * <br>
   * @throws PasswordPolicyAuthorityException
   *           - Thrown for any general error encountered. If possible, the
   *           Exception contains detailed diagnostic information about the
   *           error that has been encountered.<br>
   *           <br>
   */
  void store(PasswordPolicy policy) throws PasswordPolicyAuthorityException;

  /**
   * Retrieve a PasswordPolicy that is stored in a persistent data store.<br>
   * <br>
   * 
   * @param uuid
   *          - The unique identifier of the PasswordPolicy to retrieve.<br>
   * <br>
   * @return A PasswordPolicy object, or null if no PasswordPolicy was found.<br>
   * <br>
   * @throws PasswordPolicyAuthorityException
   *           - Thrown for any general error encountered. If possible, the
   *           Exception contains detailed diagnostic information about the
   *           error that has been encountered.<br>
   *           <br>
   */
  PasswordPolicy lookup(String uuid) throws PasswordPolicyAuthorityException;

  /**
   * Searches a data store for a set of PasswordPolicies. The PasswordPolicy
   * object passed to this method in <i>templ</i> is used as a template to
   * search the data store. Properties of accountValidationInfo may be null.<br>
   * <br>
   * 
   * @param templ
   *          - Search template that contains PasswordPolicy properties to be
   *          used in searching for PasswordPolicy objects<br>
   * <br>
   * @return a Collection of PasswordPolicy objects, one for each of the
   *         PasswordPolicy objects found that match the search template, or
   *         null if no matches found.<br>
   * <br>
   * @throws PasswordPolicyAuthorityException
   */
  Collection<PasswordPolicy> search(PasswordPolicy templ)
      throws PasswordPolicyAuthorityException;

  /**
   * Searches a data store for a set of PasswordPolicies that apply to a given
   * user account. If no password policies are available, an empty Collection
   * will be returned.
   * 
   * @param accountValidationInfo
   * @return A populated collection of zero or more PasswordPolicy objects.
   * @throws PasswordPolicyAuthorityException
   */
  Collection<PasswordPolicy> search(
      UserProfileContextInterface accountValidationInfo)
      throws PasswordPolicyAuthorityException;

  /**
   * Removes a PasswordPolicy from a persistent data store.<br>
   * <br>
   * 
   * @param uuid
   *          - The unique identifier of the PasswordPolicy to remove.<br>
   * <br>
   * @throws PasswordPolicyAuthorityException
   *           - Thrown for any general error encountered. If possible, the
   *           Exception contains detailed diagnostic information about the
   *           error that has been encountered.<br>
   *           <br>
   */
  public void remove(String uuid) throws PasswordPolicyAuthorityException;

  /**
   * Adds a password to the password history for this DataStore under the
   * provided <i>userId</i>.
   * 
   * @param userId
   * @param password
   * @throws PasswordPolicyAuthorityException
   */
  void addPasswordToHistory(String userId, String password)
      throws PasswordPolicyAuthorityException;

  /**
   * Gets the historical passwords available for this user, and returns a list
   * of password history items. This is useful for the validation of password
   * policies that restrict the password history.
   * 
   * @param userId
   * @return A fully populated List of PasswordHistoryItem objects
   * @throws PasswordPolicyAuthorityException
   */
  List<PasswordHistoryItem> getHistoricalPasswords(String userId)
      throws PasswordPolicyAuthorityException;

}
