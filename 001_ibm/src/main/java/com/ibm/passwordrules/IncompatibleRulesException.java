package com.ibm.passwordrules;

import com.ibm.passwordrules.standard.LengthConstraint;
import com.ibm.passwordrules.standard.MayNotContain;
import com.ibm.passwordrules.standard.MustContain;

/**
 * This exception should only be thrown when two Policy objects (and their associated Rule objects) are
 * found to be incompatible.  Incompatibility occurs when the application of both rules is an impossible 
 * condition.  For example one rule may require that passwords be at least 8 characters while another rule
 * requires that they be at most 6 characters.  In such a case, a password would need to be both at least 8 
 * characters and at most 6 characters, an impossibility.
 */
public class IncompatibleRulesException extends Exception {

	private static final long serialVersionUID = -8745619771184152852L;

	/**
	 * This is the reason key for the two-rule constructor, passed to super as the Throwable
	 * message.
	 */
	private static String INCOMPATIBLE_RULES = "com.ibm.passwordrules.IncompatibleRulesException.INCOMPATIBLE_RULES";
	private RuleInterface rule1 = null;
	private RuleInterface rule2 = null;
	/**
	 * With the two-rule constructor this stays "", and getMessage falls through to returning it.
	 */
	private String reason = "";
	
	/**
	 * Constructor with two rule and a string parameter.  The string is a UID string that identifies the nature
	 * of the incompatibility.
	 * 
	 * @param rule1
	 * @param rule2
	 * @param reason unique identifier which can be used to recover a localized message for the reason for the error 
	 */
	public IncompatibleRulesException(RuleInterface rule1, RuleInterface rule2, String reason) {
		// The reason key is also the Throwable message. Passing an explicit null cause means
		// initCause can no longer attach one later.
		super(reason, null);
		this.rule1 = rule1;
		this.rule2 = rule2;
		this.reason = reason;
	}

	/**
	 * Constructor with two rules as parameters.
	 * 
	 * @param rule1
	 * @param rule2
	 */
	public IncompatibleRulesException(RuleInterface rule1, RuleInterface rule2) {
		super(INCOMPATIBLE_RULES, null);
		this.rule1 = rule1;
		this.rule2 = rule2;
	}
	
	/**
	 * This method returns the first of the two incompatible rules.
	 * 
	 * @return first incompatible rule
	 */
	public RuleInterface getRule1() {
		return rule1;
	}

	/**
	 * This method returns the second of the two incompatible rules.
	 * 
	 * @return second incompatible rule
	 */
	public RuleInterface getRule2() {
		return rule2;
	}
	

	/**
	 * Returns the reason for the error
	 * 
	 * @return reason for error
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * Returns the message generated for this exception
	 * 
	 * @return error message
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// For this key both rules must be LengthConstraint, or the casts throw ClassCastException.
		// Example: rule1 6..8 and rule2 10..12 give "rule1=6->8,  rule2=10->12".
		if ((reason != null) && reason.equals("com.ibm.passwordrules.LengthConstraint.INCOMPATIBLE_LENGTH_RESTRICTIONS")) {
			int rule1length1 = ((LengthConstraint)rule1).getMin();
			int rule1length2 = ((LengthConstraint)rule1).getMax();		
			int rule2length1 = ((LengthConstraint)rule2).getMin();
			int rule2length2 = ((LengthConstraint)rule2).getMax();
			return "Password rule set contains incompatible length restrictions: " +
			"rule1=" + rule1length1 + "->" + rule1length2 + ",  rule2=" + rule2length1 + "->" + rule2length2;
		}
		else if ((reason != null) && reason.equals("com.ibm.passwordrules.MustContain.INCOMPATIBLE_CHARACTER_RESTRICTIONS")) {
			char[] requiredChars1 = null;
			char[] requiredChars2 = null;
			char[] invalidChars1 = null;
			char[] invalidChars2 = null;
			// Each rule fills at most one of its two arrays. A rule of any other type leaves both
			// null, which leads to the generic message.
			if (rule1 instanceof MustContain)
				requiredChars1 = ((MustContain)rule1).getCharList();
			else if (rule1 instanceof MayNotContain)
				invalidChars1 = ((MayNotContain)rule1).getCharList();
			if (rule2 instanceof MustContain)
				requiredChars2 = ((MustContain)rule2).getCharList();
			else if (rule2 instanceof MayNotContain)
				invalidChars2 = ((MayNotContain)rule2).getCharList();

			//TODO: need to make this language independent via a UID
			if ((requiredChars1 != null) && (requiredChars2 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars1 + ", required char set 2=" + requiredChars2;
			else if ((requiredChars2 != null) && (requiredChars1 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars2 + ", required char set 2=" + invalidChars1;
			else if ((requiredChars2 != null) && (requiredChars2 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars2 + ", required char set 2=" + invalidChars2;
			else if ((requiredChars1 != null) && (invalidChars1 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars1 + ", invalid char set 2=" + invalidChars1;
			else if ((requiredChars1 != null) && (requiredChars1 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars1 + ", required char set 2=" + invalidChars1;
			else if ((requiredChars2 != null) && (invalidChars1 != null))
			    return "Character sets in two password rules are incompatible: " +
			    "required char set 1=" + requiredChars2 + ", invalid char set 2=" + invalidChars1;
			else 
				return "Incompatible rules were detected in rules belonging to two different policies";
		}
		else
			return reason;
	}
}
