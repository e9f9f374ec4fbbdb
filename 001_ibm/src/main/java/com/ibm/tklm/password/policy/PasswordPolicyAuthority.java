/*
 * Checks and produces passwords against the password policy that PasswordPolicyDataStore returns
 * for a null key. generate and both validate methods fetch that policy, wrap its PasswordRulesInfo
 * in a RuleSet, and then either generate a password or check a candidate. Validation is skipped
 * when no policy exists or the policy is disabled. Once the rule set passes, validation also
 * demands at least one lowercase letter, one uppercase letter and one special character. Rule
 * failures reach the caller as a PasswordPolicyAuthorityException wrapping the underlying
 * exception.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.UserProfileContextInterface;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import com.ibm.passwordrules.standard.RuleSet;
import com.ibm.websphere.wim.ras.WIMLogger;

import java.util.logging.Logger;

public class PasswordPolicyAuthority {
		
	private static final String CLASSNAME = PasswordPolicyAuthority.class.getName();
	private static final Logger trcLogger = WIMLogger.getTraceLogger(CLASSNAME);
		
	/**
	 * Lazily created single instance returned by getInstance. The object holds no state of its
	 * own, so all behavior comes from the data store lookups.
	 */
	private static PasswordPolicyAuthority theInstance = null;
	
	public static PasswordPolicyAuthority getInstance () {
		
		if (theInstance == null) // multiple threads might execute this code
			theInstance = new PasswordPolicyAuthority();
		
		return theInstance;
	}
	
	private PasswordPolicyAuthority () {
		
	}
	
	/**
	 * Unlike validate, a missing policy is an error here, and the enabled flag is not checked.
	 * validatePasswordPolicy only logs a failed trial generation. A second RuleSet is then built,
	 * and its IterationsExceededException is the one that reaches the caller, wrapped.
	 */
	public String generate() throws PasswordPolicyAuthorityException {
		String METHODNAME = "generate";
		trcLogger.entering(CLASSNAME, METHODNAME);
		
		PasswordPolicy policy = PasswordPolicyDataStore.getInstance(null).lookup(null);
		if (policy == null) {
			throw new PasswordPolicyAuthorityException(new InvalidPasswordException(null, "PASSWORD_POLICY_NOT_FOUND"));
		}
		validatePasswordPolicy(policy);
		PasswordRulesInfo rules = policy.getPasswordRules();
		
		RuleSet ruleset = new RuleSet(rules);
		String password = null;
		try {
			password = ruleset.generate();
		} catch (IterationsExceededException ie) {
			throw new PasswordPolicyAuthorityException(ie);
		}
		
		trcLogger.exiting(CLASSNAME, METHODNAME);
		return password;
	}
	
	public void validate(String newPassword) throws PasswordPolicyAuthorityException {
		String METHODNAME = "validate(String newPassword)";
		trcLogger.entering(CLASSNAME, METHODNAME);
		
		PasswordPolicy policy = PasswordPolicyDataStore.getInstance(null).lookup(null);
		
		if (policy == null || !policy.isEnabled()) {
			return; // do not validate if the policy is not enabled.
		}
		
		// Runs a trial generation before validating. Its outcome only affects logging.
		validatePasswordPolicy(policy);
		PasswordRulesInfo rules = policy.getPasswordRules();
		RuleSet ruleset = new RuleSet(rules);
		// The three character checks throw PasswordPolicyAuthorityException, not
		// InvalidPasswordException, so they pass through this catch without being wrapped again.
		// The first check that fails decides which error the caller sees.
		try {
			ruleset.validate(newPassword, null);
			hasAnyLowerCaseCharacter(newPassword);
			hasAnyUpperCaseCharacter(newPassword);
			hasAnySpecialCharacter(newPassword);
		} catch (InvalidPasswordException ie) {
			throw new PasswordPolicyAuthorityException(ie);
		}
		
		
		trcLogger.exiting(CLASSNAME, METHODNAME);
	}
	
	// Checks that a password can be generated from the policy's rules.
	private void validatePasswordPolicy(PasswordPolicy policy) throws PasswordPolicyAuthorityException {
		// The generated password is not returned. On IterationsExceededException a warning with
		// the configured max length is logged and the method returns normally, so callers carry on
		// as if the policy could be used.
		PasswordRulesInfo rules = policy.getPasswordRules();
		RuleSet ruleset = new RuleSet(rules);
		String password = null;
		try {
			password = ruleset.generate();
		} catch (IterationsExceededException ie) {
			// Generation can fail when the maxLength value is fairly high. Log it as warning.
			trcLogger.warning("Unable to validate PasswordPolicy file. Can be because of max length:" + rules.getMaxLength() + " Detailed message :" + ie.getMessage());
		}

	}
	
	/**
	 * Passes accountInfo to the rule set, so rules that compare the password against the user's
	 * profile can use it. Unlike validate(String), no trial generation runs first.
	 */
	public void validate(UserProfileContextInterface accountInfo, String newPassword) throws PasswordPolicyAuthorityException {
		String METHODNAME = "validate(AccountContextInterface accountInfo, String newPassword)";
		trcLogger.entering(CLASSNAME, METHODNAME);
		
		PasswordPolicyDataStoreInterface passwordPolicyDataStore = PasswordPolicyDataStore.getInstance(null);
		
		PasswordPolicy policy = passwordPolicyDataStore.lookup(null);
		
		if (policy == null || !policy.isEnabled()) {
			return; // do not validate if the policy is not enabled.
		}
		
		PasswordRulesInfo rules = policy.getPasswordRules();
		
		RuleSet ruleset = new RuleSet(rules);
		
		try {
			ruleset.validate(newPassword, accountInfo);
		} catch (InvalidPasswordException ie) {
			throw new PasswordPolicyAuthorityException(ie);
		}
		
		hasAnyLowerCaseCharacter(newPassword);
		hasAnyUpperCaseCharacter(newPassword);
		hasAnySpecialCharacter(newPassword);
		
		trcLogger.exiting(CLASSNAME, METHODNAME);
	}
	
	
	/**
	 * Returns true or throws, never false, so callers rely only on the exception. An empty
	 * password throws. For example, "TEST@123" has no lowercase letter and throws
	 * PASSWORD_SHOULD_CONTAIN_LOWERCASE.
	 */
	private static boolean hasAnyLowerCaseCharacter(String password)
			throws PasswordPolicyAuthorityException {

		char[] passwordChars = password.toCharArray();
		for (char ch : passwordChars) {
			boolean isLowerCase = Character.isLetter(ch);
			if (isLowerCase && Character.isLowerCase(ch)) {
				return true;
			}
		}
		throw new PasswordPolicyAuthorityException(new InvalidPasswordException(null, "PASSWORD_SHOULD_CONTAIN_LOWERCASE"));
	}
	
	/**
	 * Same pattern for uppercase: "test@123" throws, while "tEst@123" passes when it reaches 'E'.
	 */
	private static boolean hasAnyUpperCaseCharacter(String password)
        throws PasswordPolicyAuthorityException {
		
		char[] passwordChars = password.toCharArray();   
		for(char ch : passwordChars) {
			boolean isUpperCase = Character.isLetter(ch);
			if(isUpperCase  && Character.isUpperCase(ch)) {
				return true;
			}
		}
		throw new PasswordPolicyAuthorityException(new InvalidPasswordException(null, "PASSWORD_SHOULD_CONTAIN_UPPERCASE"));
	}		 
	/**
	 * A character counts as special if it is not a letter, not a digit and not a Unicode space
	 * separator. So '@' or '-' count and ' ' does not. A tab counts, because Character.isSpaceChar
	 * returns false for it.
	 */
	private static boolean hasAnySpecialCharacter(String password) throws PasswordPolicyAuthorityException {
	
		char[] passwordChars = password.toCharArray();       
		for(char ch : passwordChars) {        
			boolean isAlphaNum = Character.isLetterOrDigit(ch);
			boolean isSpaceChar = Character.isSpaceChar(ch);
			if(!isAlphaNum && !isSpaceChar){
				return true;   
			}
		}
		throw new PasswordPolicyAuthorityException(new InvalidPasswordException(null, "PASSWORD_SHOULD_CONTAIN_SPECIALCHAR"));
	}
	
	public static void main(String[] args) {
		
		try {
			// "testPassword@123" meets all three character checks through 'e', 'P' and '@'. Any
			// exception printed therefore comes from the stored policy's rule set.
			PasswordPolicyAuthority.getInstance().validate("testPassword@123");
		} catch (PasswordPolicyAuthorityException e) {
			
			e.printStackTrace();
		}
	}

}
