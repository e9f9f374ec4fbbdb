/*
 * Element and attribute names of the password rule set XML. PasswordRuleSetSAXParser compares each
 * element's local name against these values, so changing one changes which files it accepts.
 */
package com.ibm.tklm.password.policy;

class PasswordRuleSetXMLTags {
	public static final String PASSWORD_RULE_SET = "PasswordRuleSet";
	public static final String LENGTH_CONSTRAINT = "LengthConstraint";
	public static final String MIN_LENGTH_CONSTRAINT = "MinLengthConstraint";
	public static final String MAX_LENGTH_CONSTRAINT = "MaxLengthConstraint";
	public static final String MAX_SEQUENTIAL_CHARS = "MaxSequentialChars";
	public static final String MIN_DISTINCT_CHARS = "MinDistinctChars";
	public static final String MAY_NOT_CONTAIN = "MayNotContain";
	public static final String MUST_CONTAIN = "MustContain";
	public static final String RESTRICTED_TO = "RestrictedTo";
	public static final String STARTS_WITH = "StartsWith";
	public static final String NOT_REPEATED = "NotRepeated";
	public static final String NOT_REVERSED = "NotReversed";
	/**
	 * These four elements carry no attributes. Their presence alone sets the matching allowance to
	 * false, as NOT_IN_DICTIONARY does for dictionary words.
	 */
	public static final String NOT_USER_ID = "NotUserID";
	public static final String NOT_USER_NAME = "NotUserName";
	public static final String NOT_USER_ID_CASE_INSENSITIVE = "NotUserIDCaseInsensitive";
	public static final String NOT_USER_NAME_CASE_INSENSITIVE = "NotUserNameCaseInsensitive";
	/**
	 * Its Min and Max are read with Long.decode and then narrowed to int.
	 */
	public static final String VALIDITY_PERIOD = "ValidityPeriod";
	/**
	 * MAX, MIN, CHAR_LIST and HISTORY_COUNT name attributes read from constraint elements, not
	 * elements.
	 */
	public static final String MAX = "Max";
	public static final String MIN = "Min";
	public static final String CHAR_LIST = "CharList";
	public static final String HISTORY_COUNT = "HistoryCount";
	public static final String CASE_CHECK = "CaseCheck";
	public static final String NOT_IN_DICTIONARY = "NotInDictionary";
	public static final String MIN_ALPHABETICS = "MinAlphabeticCharacters";
	public static final String MIN_DIGITS = "MinDigitCharacters";
	/**
	 * The trimmed text content becomes the rule value, keyed by the CUSTOM_RULE_NAME attribute, in
	 * addCustomRule.
	 */
	public static final String CUSTOM_RULE = "CustomRule";
	public static final String RULE_SET_VERSION = "version";
	public static final String CUSTOM_RULE_NAME = "name";
}
